package com.youdao.vocabulary.event;

/**
 * 生词本通知更新
 */

public class VocabUpdateEvent {}

package com.youdao.vocabulary.event;

/**
 * 生词本当前标记生词本同步完成
 */

public class VocabFinishFlagSynEvent {
}

package com.youdao.mdict.models;

public class WendaAnswerInfo {
}

package com.youdao.mdict.infoline.model;

public class SimplePurchaseItem {
}

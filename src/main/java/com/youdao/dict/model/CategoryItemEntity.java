package com.youdao.dict.model;

/**
 * One child entry of a CategoryBean as Gson reads it; no caller reads its fields yet.
 */
public class CategoryItemEntity {
}

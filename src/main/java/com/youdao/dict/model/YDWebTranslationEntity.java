package com.youdao.dict.model;

import java.io.Serializable;

/**
 * One translation: the text given, the translated text and the code of the translating engine
 * (0 success).
 */
public class YDWebTranslationEntity implements Serializable {
    public String input = null;
    public String output = null;
    public int code;
}

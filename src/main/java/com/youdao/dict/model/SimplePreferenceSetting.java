package com.youdao.dict.model;

/**
 * Class used to describe a simple preference setting
 * 
 * @see PreferenceSetting
 */
public class SimplePreferenceSetting extends BasicPreferenceSetting {
}

package com.youdao.dict.model;

/**
 * What every preference setting has: the key it is stored under, its title and summary on the
 * settings page, and the default value as a string.
 *
 * @see com.youdao.dict.env.PreferenceSetting
 */
public class BasicPreferenceSetting {
    private String key;
    private String title;
    private String summary;
    private String defaultValue;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getDefaultValue() {
        return defaultValue;
    }

    public void setDefaultValue(String defaultValue) {
        this.defaultValue = defaultValue;
    }
}

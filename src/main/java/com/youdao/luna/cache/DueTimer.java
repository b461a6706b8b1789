/*
 * Lifetime tags for cache entries, each carrying a numeric code; getByTime maps a stored code
 * string back to its tag.
 */
package com.youdao.luna.cache;

public enum DueTimer {
    Once(-1),  //默认一次性,适用于搜索页面 从哪里进的搜索页，从哪里出去机会被清除
    AppOnce(-2),    //整个app生命周期有效,当app完全退出后清除
    NEVER(-4), // 永不过期
    CustomTime(0); //自定义生命周期


    private long time;

    DueTimer(long time) {
        this.time = time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public boolean match(DueTimer timer, String time) {
        return timer.getTimeString().equals(time);
    }

    public String getTimeString() {
        return String.valueOf(time);
    }

    public long getTime() {
        return this.time;
    }

    /**
     * 指定value只是 cache 中保存的 value,而不是实际的时间
     *
     * @param value cacheTime
     * @return DueTimer
     */
    public static DueTimer getByTime(String value) {
        for (DueTimer timer : values()) {
            if (timer.getTimeString().equals(value)) {
                return timer;
            }
        }
        // Any unmatched code, such as "3600", is parsed into the single shared CustomTime
        // constant, so later calls overwrite it; a non-numeric value throws NumberFormatException.
        CustomTime.setTime(Long.parseLong(value));
        return CustomTime;
    }


}

/*
 * Carries a target alpha value, left at -1 when not set.
 */
package com.youdao.dict.event;

public class ArtTabVisibleChangeEvent {
    public float toAlpha = -1;
}

/*
 * Declares getName, which EntranceEntity implements with its name.
 */
package com.youdao.dict.model;

public interface EntranceName {
    /**
     * @return 名称
     */
    String getName();
}

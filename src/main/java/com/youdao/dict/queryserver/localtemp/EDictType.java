/*
 * Integer identifiers for the direction of a local dictionary lookup.
 */
package com.youdao.dict.queryserver.localtemp;

public class EDictType {
    public static final int ENG2CHN = 0;  // 英汉字典
    public static final int CHN2ENG = 1;  // 汉英字典
    public static final int TIBET2CHN = 2; //藏汉
    public static final int CHN2TIBET = 3; //汉藏

}

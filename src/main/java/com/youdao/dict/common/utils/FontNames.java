/*
 * Holds font name strings as public static, non-final fields for other code to read.
 */
package com.youdao.dict.common.utils;

public class FontNames {
    public static String HELVETICA_NEUE = "HelveticaNeueCEThin";
    public static String ROBOTO_SLAB_REGULAR = "RobotoSlabRegular";
    public static String ROBOTO_SLAB_BLOD = "RobotoSlabBold";
    public static String LIN_LINBERTINE = "LinLibertine_R";
    public static String SEGOEUI = "segoeui";
    public static String NOTOSANS_REGULAR = "NotoSans-Regular";
}

/*
 * Gathers six font names as public static string fields, so callers refer to each font through one
 * named field.
 */
package com.youdao.qanda.common;

public class FontNames {
    public static String HELVETICA_NEUE = "HelveticaNeueCEThin";
    public static String NOTOSANS_REGULAR = "NotoSans-Regular";
    public static String SEGOEUI = "segoeui";
    public static String ROBOTO_SLAB_REGULAR = "RobotoSlabRegular";
    public static String ROBOTO_SLAB_BLOD = "RobotoSlabBold";
    public static String LIN_LINBERTINE = "LinLibertine_R";
}

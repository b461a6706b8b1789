/*
 * Turns an int into Chinese numerals by pairing each non-zero digit with its place unit. Example:
 * 305 gives 三百 then 五, so 三百五. An input of 0 gives an empty string.
 */
package com.youdao.mdict.tools;

public class NumericConvertUtils {
	
	static String[] UNITS = {"", "十", "百", "千","万" ,"十", "百", "千", "亿"};
    static String[] CHINESE_NUMERIC = {"一", "二", "三", "四", "五",
                                  "六", "七", "八", "九"};
    
    public static String toChinese(int number){
        final String str = String.valueOf(number);
        
        final char[] ch = str.toCharArray();
        final int maxindex = ch.length;
        StringBuilder builder = new StringBuilder();
        if(maxindex == 2){
            for(int i = maxindex - 1, j = 0; i >= 0; i--, j++){
                if(ch[j] != '0'){
                    // For two-digit numbers, a leading 1 is written as the unit alone: 15 gives
                    // 十五.
                    if(j == 0 && ch[j] == '1'){
                        builder.append(UNITS[i]);
                    }else{
                        // ch[j] - '1' maps the digits '1' to '9' onto indexes 0 to 8.
                        builder.append(CHINESE_NUMERIC[ch[j] - '1'] + UNITS[i]);
                    }
                }
            }
        }else{
            for(int i = maxindex - 1, j = 0; i >= 0; i--, j++){
                if(ch[j] != '0'){
                    builder.append(CHINESE_NUMERIC[ch[j] - '1'] + UNITS[i]);
                }else if(i == 4 && !str.substring(Math.max(0, j - 3), j).matches("0*")){
                    builder.append(UNITS[i]);
                }
            }
        }
        
        return builder.toString();
    }
}

/*
 * Turns cache keys into MD5 hex strings.
 */
package com.youdao.luna.cache;

import java.security.MessageDigest;

public class Util {

    /**
     * 需要做缓存的key在这里转换为MD5字符串,失败时返回原字符串
     *
     * @param str 原字符串
     * @return 转换后的字符串
     */
    public static String getMD5ForString(String str) {
        try {
            // Create MD5 Hash
            MessageDigest digest = java.security.MessageDigest.getInstance("MD5");
            digest.update(str.getBytes());
            byte messageDigest[] = digest.digest();

            // Create Hex String
            StringBuilder hexString = new StringBuilder();
            for (byte aMessageDigest : messageDigest)
                hexString.append(String.format("%02x", 0xFF & aMessageDigest));
            return hexString.toString();

        } catch (Exception e) {
        }
        // Reached only if hashing throws, in which case the key is used unchanged.
        return str;
    }


}

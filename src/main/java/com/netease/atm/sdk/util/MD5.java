/*
 * Computes MD5 digests of byte arrays, either as the raw 16 bytes or as a 32-character lowercase
 * hex string. Both methods print the stack trace and return null instead of throwing when digest
 * creation fails.
 */
package com.netease.atm.sdk.util;

import java.security.MessageDigest;

public final class MD5 {

    /**
     * Lookup table that maps a 4-bit value to its lowercase hex character.
     */
    public static final char[] hexDigitalArray = {
            '0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
            'a', 'b', 'c', 'd', 'e', 'f'
    };

    /**
     * Not instantiable; the class offers only static methods.
     */
    private MD5() {
    }

    /**
     * 计算 MD5 摘要值
     *
     * @param dataByteArray 数据的字节形式
     * @return 返回数据的 MD5 摘要字符串形式值
     */
    public static String getMessageDigest(byte[] dataByteArray) {
        try {
            MessageDigest messageDigest =
                    MessageDigest.getInstance("MD5");

            messageDigest.update(dataByteArray);

            byte[] byteArray = messageDigest.digest();

            int digitCount = byteArray.length;
            // Two hex characters per byte, so the 16 digest bytes give 32 characters.
            char[] resultByteArray = new char[digitCount << 1];

            for (int i = 0, j = 0; i < digitCount; i++) {
                int b = byteArray[i];
                // The high nibble comes first. Byte 0xA3 becomes int -93 after sign extension; (b
                // >>> 4) & 0xf gives 0xa and b & 0xf gives 3, so the output is "a3". The mask
                // discards the sign-extended bits.
                resultByteArray[j++] = hexDigitalArray[(b >>> 4) & 0xf];
                resultByteArray[j++] = hexDigitalArray[b & 0xf];
            }

            return new String(resultByteArray);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 计算 MD5 摘要值
     *
     * @param dataByteArray 数据的字节形式
     * @return 返回数据的 MD5 摘要字节形式值
     */
    public static byte[] getRawDigest(byte[] dataByteArray) {
        byte[] resultByteArray;

        try {
            MessageDigest messageDigest =
                    MessageDigest.getInstance("MD5");

            messageDigest.update(dataByteArray);

            resultByteArray = messageDigest.digest();
        } catch (Exception e) {
            e.printStackTrace();
            resultByteArray = null;
        }

        return resultByteArray;
    }

}

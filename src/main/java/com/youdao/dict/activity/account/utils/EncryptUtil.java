/*
 * Provides public-key RSA encryption and conversion between raw bytes and lowercase ASCII hex
 * bytes.
 */
package com.youdao.dict.activity.account.utils;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

public class EncryptUtil {

    private final static String HEX_DIGITS_STR = "0123456789abcdef";
    private final static byte[] HEX_DIGITS = {
        '0', '1', '2', '3', '4', '5',
        '6', '7', '8', '9', 'a', 'b',
        'c', 'd', 'e', 'f'
    };

    /**
     * Expects pubKey to be an X.509-encoded RSA public key. With NoPadding, rawContent must not
     * exceed the modulus length, and the output is always one modulus-sized block.
     */
    public static byte[] rsa(byte[] rawContent, byte[] pubKey) throws Exception {
        X509EncodedKeySpec x509KeySpec = new X509EncodedKeySpec(pubKey);
        KeyFactory keyFactory = KeyFactory.getInstance("RSA");
        PublicKey publicKey = keyFactory.generatePublic(x509KeySpec);
        Cipher cipher = Cipher.getInstance("RSA/ECB/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, publicKey);
        return cipher.doFinal(rawContent);
    }

    /**
     * Each byte becomes two ASCII digits, high nibble first; for example 0xA5 becomes 'a','5', so
     * the output is twice the input length.
     */
    public static byte[] hexEncode(byte[] srcBytes) {
        int len = srcBytes.length;
        byte[] dstBytes = new byte[len << 1];
        for (int i = 0, j = 0; i < len; i++) {
            dstBytes[j++] = HEX_DIGITS[(srcBytes[i] & 0xf0) >>> 4];
            dstBytes[j++] = HEX_DIGITS[srcBytes[i] & 0xf];
        }
        return dstBytes;
    }

    /**
     * Reverses hexEncode for lowercase digits; for example 'a','5' gives 10<<4|5, which is 0xA5.
     * With an odd-length input the last byte is ignored.
     */
    public static byte[] hexDecode(byte[] srcBytes) {
        int len = srcBytes.length;
        byte[] dstBytes = new byte[len >> 1];
        for (int i = 0; i < len / 2; i ++) {
            byte highByte = (byte) HEX_DIGITS_STR.indexOf(srcBytes[i * 2]);
            byte lowByte = (byte) HEX_DIGITS_STR.indexOf(srcBytes[i*2+1]);
            dstBytes[i] = (byte) ((highByte << 4) | lowByte);
        }
        return dstBytes;
    }
}

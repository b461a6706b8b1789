package com.youdao.dict.neteaseappexchange;

import android.util.Base64;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts the exchange reports: AES with the MD5 digest of the shared key as the 128-bit key,
 * the result in Base64.
 */
public class AESUtils {

    private static final AESUtils sInstance = new AESUtils();

    public static AESUtils getInstance() {
        return sInstance;
    }

    public String encrypt(String text, String key) throws Exception {
        byte[] keyBytes = MessageDigest.getInstance("MD5").digest(key.getBytes("UTF-8"));
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(keyBytes, "AES"));
        return Base64.encodeToString(cipher.doFinal(text.getBytes("UTF-8")), Base64.NO_WRAP);
    }
}

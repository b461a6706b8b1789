package com.youdao.bisheng.utils;

import java.security.InvalidKeyException;

/**
 * 加密工具
 * RSA of the login data: the login server hands out only the public exponent ("pc"); the modulus
 * of its key is named nowhere in the code, so no key can be built and the encryption fails, as it
 * does without the key, and with it the login.
 */
public class EncryptionUtils {

    public static byte[] rsa(byte[] data, byte[] exponent) throws InvalidKeyException {
        throw new InvalidKeyException("no modulus for the login server's RSA key");
    }
}

/*
 * Computes a file's MD5 as lowercase hex, used to compare downloads with a server-supplied hash.
 */
package com.youdao.dict.resourcemanager.core.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.security.MessageDigest;

public class MD5Util {
    
    /**
     * Reads the file in 8192-byte blocks. It returns null on any failure, including a missing file
     * or a null argument, instead of throwing.
     */
    public static String getMd5ByFile(File file) {
        String ret = null;
        FileInputStream fin = null;
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            fin = new FileInputStream(file);
            byte[] buffer = new byte[8192];
            int len = 0;
            while ((len = fin.read(buffer)) != -1) {
                md.update(buffer, 0, len);
            }
            ret = byteArrayToHexString(md.digest());
        } catch (FileNotFoundException e) {
            ret = null;
        } catch (IOException e) {
            ret = null;
        } catch (Exception e) {
            ret = null;
        } finally {
            if (fin != null) {
                try {
                    fin.close();
                } catch (IOException e) {
                    LogUtils.e(e.toString());
                }
            }
        }
        return ret;
    }
    
    public static String byteArrayToHexString(byte[] array) {
        if (array == null) {
            return "";
        }
        
        StringBuffer sb = new StringBuffer();
        for (byte b : array) {
            // Masking turns a signed byte into 0–255. For example, -1 becomes 255, giving ff.
            int v = b & 0xFF;
            // Pads single digits, so 10 becomes 0a and every byte yields two characters, which
            // makes a 32-character MD5 string.
            if (v < 16) {
                sb.append("0");
            }
            sb.append(Integer.toHexString(v));
        }
        return sb.toString();
    }
}

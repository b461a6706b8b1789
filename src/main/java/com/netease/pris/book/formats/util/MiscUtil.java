package com.netease.pris.book.formats.util;

import com.netease.pris.book.natives.NEFile;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class MiscUtil {

    /**
     * The path of the file's directory with its trailing '/', against which the file's hrefs resolve.
     */
    public static String htmlDirectoryPrefix(NEFile file) {
        String path = file.getPath();
        int idx = Math.max(path.lastIndexOf('/'), path.lastIndexOf(':'));
        return idx >= 0 ? path.substring(0, idx + 1) : "";
    }

    /**
     * Decodes the %XX escapes of an href.
     */
    public static String decodeHtmlReference(String name) {
        try {
            return URLDecoder.decode(name.replace("+", "%2B"), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return name;
        } catch (IllegalArgumentException e) {
            return name;
        }
    }
}

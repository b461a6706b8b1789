package com.netease.pris.util;

import java.io.File;

public class FileUtils {

    /**
     * The hidden directory beside path that holds its unfolded content: "/b/book" gives "/b/.book".
     */
    public static String doChangeDirectoryHide(String path) {
        File file = new File(path);
        String name = file.getName();
        if (name.startsWith(".")) {
            return path;
        }
        String parent = file.getParent();
        return parent == null ? "." + name : parent + File.separator + "." + name;
    }
}

// Stand-in for the maker's SDK (com.youdao.ysdk), which no registry serves.
// Replaces com.youdao.ysdk.network.Downloader: fetches a URL into a file.
package com.youdao.ysdk.network;

import java.io.File;
import java.io.IOException;

public interface Downloader {

    /** Writes the body of url to file; a failed status throws NetworkException. */
    void download(String url, File file) throws IOException;
}

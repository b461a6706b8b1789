// Stand-in for the ABBYY mobile OCR engine (com.abbyy.mobile.ocr4.DirectoryDataSource, not served by any registry):
// data files in a directory.
package com.abbyy.mobile.ocr4;

public class DirectoryDataSource implements DataSource {
    private final String directory;

    public DirectoryDataSource(String directory) {
        this.directory = directory;
    }
}

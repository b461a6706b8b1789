// Stand-in for the ABBYY mobile OCR engine (com.abbyy.mobile.ocr4.FileLicense, not served by any registry): a licence
// file of the app. No licence can be checked here, so the stand-in refuses every licence.
package com.abbyy.mobile.ocr4;

public class FileLicense {
    private final DataSource dataSource;
    private final String fileName;
    private final String applicationId;

    public FileLicense(DataSource dataSource, String fileName, String applicationId) {
        this.dataSource = dataSource;
        this.fileName = fileName;
        this.applicationId = applicationId;
    }

    /** Always false: the licence is refused. */
    public boolean isValid() {
        return false;
    }
}

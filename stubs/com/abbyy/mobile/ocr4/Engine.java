// Stand-in for the ABBYY mobile OCR engine (com.abbyy.mobile.ocr4.Engine, not served by any registry). The engine's
// native library is not here and its licence check stays in force: createInstance refuses every licence
// (LicenseException), so no engine is ever made and getInstance stays null.
package com.abbyy.mobile.ocr4;

import java.util.List;

public class Engine {
    private static Engine instance;

    public static class DataFilesExtensions {
        private final String dictionary;
        private final String keyboard;
        private final String patterns;

        public DataFilesExtensions(String dictionary, String keyboard, String patterns) {
            this.dictionary = dictionary;
            this.keyboard = keyboard;
            this.patterns = patterns;
        }
    }

    public static class LicenseException extends RuntimeException {
        public LicenseException(String message) {
            super(message);
        }
    }

    private Engine() {
    }

    public static Engine getInstance() {
        return instance;
    }

    /** The native engine is not part of the stand-in: nothing is loaded. */
    public static void loadNativeLibrary(String path) {
    }

    public static Engine createInstance(List<DataSource> dataSources, FileLicense license,
                                        DataFilesExtensions extensions) {
        if (!license.isValid()) {
            throw new LicenseException("OCR engine licence refused");
        }
        instance = new Engine();
        return instance;
    }

    public RecognitionManager getRecognitionManager(RecognitionConfiguration configuration) {
        return new RecognitionManager(configuration);
    }
}

// Stand-in for the ABBYY mobile OCR engine (com.abbyy.mobile.ocr4.RecognitionLanguage, not served by any registry).
package com.abbyy.mobile.ocr4;

public enum RecognitionLanguage {
    English(true);

    private final boolean europeanPatterns;

    RecognitionLanguage(boolean europeanPatterns) {
        this.europeanPatterns = europeanPatterns;
    }

    public boolean needEuropeanPatterns() {
        return europeanPatterns;
    }
}

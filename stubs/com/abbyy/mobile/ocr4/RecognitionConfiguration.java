// Stand-in for the ABBYY mobile OCR engine (com.abbyy.mobile.ocr4.RecognitionConfiguration, not served by any
// registry): recognition settings.
package com.abbyy.mobile.ocr4;

import java.util.Set;

public class RecognitionConfiguration {
    public enum RecognitionMode {
        FAST, FULL
    }

    private int imageResolution;
    private int imageProcessingOptions;
    private Set<RecognitionLanguage> recognitionLanguages;
    private RecognitionMode recognitionMode = RecognitionMode.FULL;

    public void setImageResolution(int imageResolution) {
        this.imageResolution = imageResolution;
    }

    public void setImageProcessingOptions(int imageProcessingOptions) {
        this.imageProcessingOptions = imageProcessingOptions;
    }

    public void setRecognitionLanguages(Set<RecognitionLanguage> recognitionLanguages) {
        this.recognitionLanguages = recognitionLanguages;
    }

    public void setRecognitionMode(RecognitionMode recognitionMode) {
        this.recognitionMode = recognitionMode;
    }
}

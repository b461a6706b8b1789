// Stand-in for the ABBYY mobile OCR engine (com.abbyy.mobile.ocr4.RecognitionFailedException, not served by any registry).
package com.abbyy.mobile.ocr4;

public class RecognitionFailedException extends Exception {
    public RecognitionFailedException(String message) {
        super(message);
    }
}

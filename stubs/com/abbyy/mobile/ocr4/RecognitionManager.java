// Stand-in for the ABBYY mobile OCR engine (com.abbyy.mobile.ocr4.RecognitionManager, not served by any registry).
// Only a licensed Engine makes one, and the stand-in licenses none; recognition fails as the engine is not here.
package com.abbyy.mobile.ocr4;

import android.graphics.Bitmap;

import com.abbyy.mobile.ocr4.layout.MocrLayout;
import com.abbyy.mobile.ocr4.layout.MocrPrebuiltLayoutInfo;

import java.io.IOException;

public class RecognitionManager {
    public enum RotationType {
        NO_ROTATION, CLOCKWISE, COUNTERCLOCKWISE, UPSIDE_DOWN
    }

    public interface RecognitionCallback {
        boolean onRecognitionProgress(int percentage, int warningCode);

        void onPrebuiltWordsInfoReady(MocrPrebuiltLayoutInfo info);

        void onRotationTypeDetected(RotationType rotationType);
    }

    private final RecognitionConfiguration configuration;

    RecognitionManager(RecognitionConfiguration configuration) {
        this.configuration = configuration;
    }

    public RecognitionConfiguration getRecognitionConfiguration() {
        return configuration;
    }

    public MocrLayout recognizeText(Bitmap image, RecognitionCallback callback)
            throws RecognitionFailedException, IOException {
        throw new RecognitionFailedException("OCR engine not available");
    }
}

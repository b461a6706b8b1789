package com.youdao.dict.common.ocr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.graphics.Bitmap;

import com.youdao.dict.common.utils.PreferenceUtil;
import com.youdao.dict.common.utils.RunTimeLogger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/**
 * With the OCR engine's files in place, the engine's licence is refused: no recognizer is made, and a camera
 * frame's OCR job ends as a failure with no word.
 */
@RunWith(RobolectricTestRunner.class)
public class OcrLicenceTest {

    @Test
    public void aRefusedLicenceLeavesOcrFailing() {
        Context context = RuntimeEnvironment.getApplication();
        File libs = new File(context.getFilesDir(), "ocr");
        libs.mkdirs();
        PreferenceUtil.putString("ocr_libs_path", libs.getAbsolutePath());
        OCREngine.getInstance().initOCREngine(context);

        // a camera frame: CameraManager opens its log entry, then the frame's OCR job runs
        RunTimeLogger.getRunTimeLogger().ocrStart();
        OCRJobRunnable job = new OCRJobRunnable();
        job.setPara(Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888));
        job.run();
        OCRResult result = (OCRResult) job.getResult();
        assertEquals(OCRResult.RESULT_TYPE.FAIL, result.getResultType());
        assertNull(result.getResult());
        assertFalse(result.isInLocalDict());
    }
}

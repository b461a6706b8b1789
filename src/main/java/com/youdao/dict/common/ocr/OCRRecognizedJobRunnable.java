/*
 * Runs layout recognition on the bitmap given as this runnable's parameter and logs the elapsed
 * seconds under the "Abby" tag. It hands the MocrLayout back through setResult without any
 * dictionary processing.
 */
package com.youdao.dict.common.ocr;

import android.graphics.Bitmap;

import com.abbyy.mobile.ocr4.layout.MocrLayout;
import com.youdao.common.log.YLog;
import com.youdao.dict.controller.UIOperateController;
import com.youdao.dict.model.YDLocalDictEntity;
import com.youdao.dict.queryserver.LocalQueryServer;
import com.youdao.dict.queryserver.QueryServerManager;

import java.util.Locale;

public class OCRRecognizedJobRunnable extends UIOperateController.DictRunnable {

	/**
	 * 在此时间（毫秒）内返回的无效结果不会被清空
	 */
	public static final int FIRST_OCR_TIME_LIMIT = 2000;

	private LocalQueryServer queryServer;

	@Override
	public void run() {
		long startTime = System.currentTimeMillis();
		Bitmap img = (Bitmap) getPara();
		System.currentTimeMillis();
		MocrLayout result = OCREngine.getInstance().doOCRPhotoRegonized(img);

		// Converts milliseconds to seconds. Locale.US keeps the decimal point a dot, so 1234 ms
		// logs "abby consume time : 1.23".
		float length = (float) (System.currentTimeMillis() - startTime)
		                / (float) (1000);
		String consumeTime = String.format(Locale.US, "abby consume time : %.2f", length);
		YLog.d("Abby", consumeTime);
		setResult(result);
	}

	/**
	 * Same lookup as in OCRJobRunnable. The server is fetched lazily, and the method returns true
	 * only for a non-null, non-empty entity.
	 */
	private boolean isInLocalDict(String word) {
		if (queryServer == null) {
			queryServer = QueryServerManager.getLocalQueryServer();
		}
		YDLocalDictEntity result = queryServer.queryWord(word);
		return result != null && !result.isEmpty();
	}
}

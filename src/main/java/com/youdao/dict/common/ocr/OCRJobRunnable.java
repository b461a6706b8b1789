/*
 * Runs OCR on the bitmap given as this runnable's parameter and returns the OCRResult through
 * setResult. For a successful word it tries the local dictionary with the word as read, then its
 * stem, then the stem plus 'e' when stemmer.hasDup() is true. The first hit replaces the text.
 * Each path records on the RunTimeLogger whether a translation exists. Invalid results that return
 * quickly stay unchanged, and all other outcomes clear the text.
 */
package com.youdao.dict.common.ocr;

import android.graphics.Bitmap;

import com.youdao.dict.common.utils.RunTimeLogger;
import com.youdao.dict.controller.UIOperateController;
import com.youdao.dict.model.YDLocalDictEntity;
import com.youdao.dict.parser.DictWordStemmer;
import com.youdao.dict.queryserver.LocalQueryServer;
import com.youdao.dict.queryserver.QueryServerManager;

public class OCRJobRunnable extends UIOperateController.DictRunnable {

	/**
	 * 在此时间（毫秒）内返回的无效结果不会被清空
	 */
	public static final int FIRST_OCR_TIME_LIMIT = 2000; 

	/**
	 * Fetched lazily on the first lookup and reused for later lookups by this runnable.
	 */
	private LocalQueryServer queryServer;

	@Override
	public void run() {
		Bitmap img = (Bitmap) getPara();
		// 记录ocr引擎处理的时间
		long time = System.currentTimeMillis();
		OCRResult result = OCREngine.getInstance().doOCR(img);
		// Measures only the doOCR call, in milliseconds. Example: an INVALID result after 1500 ms
		// is kept, and one after 2500 ms is cleared.
		time = System.currentTimeMillis() - time;
		if(result.getResultType() == OCRResult.RESULT_TYPE.SUCESS) {
			//首先在本地词典中查询
			if(isInLocalDict(result.getResult())) {
				result.setIsInLocalDict(true);
				RunTimeLogger.getRunTimeLogger().setHasTrans(true);
			} else {
				// 首先尝试原词形，第二次用词根检索
				DictWordStemmer stemmer = new DictWordStemmer(new String(result.getResult()));
				// 词形还原后的词若在本地词典中命中，则使用还原后的词
				if (stemmer.toString().equals(result.getResult())
				        || !isInLocalDict(stemmer.toString())) {
					if (stemmer.hasDup()
                            && isInLocalDict(stemmer.toString() + 'e')) {
						// 短词根检索命中，端上查询
						result.setResult(stemmer.toString() + 'e');
						result.setIsInLocalDict(true);
						RunTimeLogger.getRunTimeLogger().setHasTrans(true);
					} else {
						result.setIsInLocalDict(false);
						RunTimeLogger.getRunTimeLogger().setHasTrans(false);
					}
				} else {
					result.setResult(stemmer.toString());
					result.setIsInLocalDict(true);
					RunTimeLogger.getRunTimeLogger().setHasTrans(true);
				}
			}
		} else if (result.getResultType() == OCRResult.RESULT_TYPE.INVALID
		        && time < FIRST_OCR_TIME_LIMIT) {
			//在时间限制内返回的无效结果保持原样
		} else {
			// The result type is left unchanged, and only the text and the dictionary flag are
			// reset.
			result.setResult(null);
			result.setIsInLocalDict(false);
			RunTimeLogger.getRunTimeLogger().setHasTrans(false);
		}
		setResult(result);
	}

	/**
	 * True only when the query returns a non-null, non-empty entity.
	 */
	private boolean isInLocalDict(String word) {
		if (queryServer == null) {
			queryServer = QueryServerManager.getLocalQueryServer();
		}
		YDLocalDictEntity result = queryServer.queryWord(word);
		return result != null && !result.isEmpty();
	}
}

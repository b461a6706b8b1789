/*
 * Builds a JSON object of at most two spelling corrections, {"typo":[{"word":..,"trans":..}]}.
 * Candidates come from the native typo list and are checked against the local dictionary. Returns
 * null when the query is empty or no correction is found.
 */
package com.youdao.dict.queryserver.typo;

import android.text.TextUtils;

import com.youdao.dict.model.YDLocalDictEntity;
import com.youdao.dict.queryserver.TyposQueryInterface;
import com.youdao.dict.queryserver.local.LocalDictParser;
import com.youdao.dict.queryserver.local.SYDDictResult;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class TyposQueryServer implements TyposQueryInterface {

	@Override
	public JSONObject queryWord(String query) {

		JSONObject typo = null;
		if (TextUtils.isEmpty(query)) {
			return typo;
		}

		int count = 0;

		try {
			typo = new JSONObject();
			JSONArray typoArray = new JSONArray();
			String[] typos = TypoOffline.queryTypo(query, 10);
			if (typos != null && typos.length > 0) {
				for (String w : typos) {
					if (query.equals(w))
						continue;

					// A candidate counts only if the local lookup returns an entry whose word
					// equals it exactly. After two accepted candidates the scan stops, even if
					// more of the ten requested remain.
					ArrayList<SYDDictResult> word = LocalDictParser.lookUpDict(w, 3);

					if (word != null) {
						for (SYDDictResult r : word) {
							if (w.equals(r.getStrWord())) {
								YDLocalDictEntity entity = YDLocalDictEntity.parseFromRaw(r);
								JSONObject tmp = new JSONObject();
								tmp.put("word", w);
								tmp.put("trans", entity.getTranslations());
								typoArray.put(tmp);
								count++;
								break;
							}
						}
					}
					if (count >= 2)
						break;
				}
			}
			typo.put("typo", typoArray);
		} catch (Exception e) {
		}
		if (count <= 0)
			typo = null;
		return typo;
	}

}

/*
 * Answers word lookups from two patch tables, English-Chinese and Chinese-English, read from the
 * updatable asset group "basic_patch" as ec_patch.txt and ce_patch.txt. queryWord loads both
 * tables on first use, picks one by the word's first character, and turns the stored JSON for that
 * word into a YDLocalDictEntity. No suggestions are offered.
 */
package com.youdao.dict.queryserver.patch;

import android.text.TextUtils;

import com.youdao.dict.model.LocalDictSuggest;
import com.youdao.dict.model.YDLocalDictEntity;
import com.youdao.dict.queryserver.PatchQueryServer;
import com.youdao.dict.updator.UpdatableAssetsManager;

import java.util.HashMap;

public class LocalDictPatch implements PatchQueryServer {

	private static LocalDictPatch instance = new LocalDictPatch();
	private HashMap<String, String> ec_patch;
	private HashMap<String, String> ce_patch;
	private boolean isLoaded = false;

	private LocalDictPatch() {
	}

	public static synchronized LocalDictPatch getInstance() {
		if (instance == null)
			instance = new LocalDictPatch();
		return instance;
	}

	@Override
	public YDLocalDictEntity queryWord(String word) {
		// tryLoadDictPatch marks the tables loaded even when a file is missing, so it returns true
		// and the file is not read again. The matching map then stays null, and lookups in that
		// direction return null.
		if (!tryLoadDictPatch())
			return null;

		HashMap<String, String> patch = null;

		// The word must be non-empty, since getQueryType reads its first character. For example,
		// "apple" starts with 'a' (97 < 256) and uses ec_patch, while a word starting with a CJK
		// character uses ce_patch.
		int dictID = getQueryType(word);
		if (dictID == 15) {
			patch = ec_patch;
		} else if (dictID == 16) {
			patch = ce_patch;
		}

		if (patch == null || patch.size() == 0) {
			return null;
		}

		String ret = patch.get(word);
		if (TextUtils.isEmpty(ret))
			return null;
		YDLocalDictEntity dict = YDLocalDictEntity.parseFromJSON(ret, word);

		return dict;
	}

	@Override
	public LocalDictSuggest[] querySuggest(String word) {
		return null;
	}

	public HashMap<String, String> loadPatchDict(String dictName) {
		String content = UpdatableAssetsManager.getInstance().getString(
				"basic_patch", dictName + ".txt");
		if (TextUtils.isEmpty(content))
			return null;

		HashMap<String, String> ret = new HashMap<String, String>();

		try {
			// Each line is the word, a tab, then JSON. A line without a tab is skipped and
			// the remaining lines are still read.
			String[] sentences = content.split("\n");
			for (int i = 0; i < sentences.length; i++) {
				String[] parts = sentences[i].split("\t");
				if (parts.length < 2)
					continue;
				// A repeated word keeps the JSON from its last line, and any text after a second
				// tab is dropped.
				ret.put(parts[0], parts[1]);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return ret;
	}

	// 15 for English-Chinese, 16 for Chinese-English, chosen by the first character
	private static int getQueryType(String word) {
		char tempFirst = word.charAt(0);
		if (tempFirst < 256)
			return 15;
		else
			return 16;
	}

	private boolean tryLoadDictPatch() {

		if (!isLoaded) {

			ec_patch = loadPatchDict("ec_patch");
			ce_patch = loadPatchDict("ce_patch");

			isLoaded = true;
		}

		return isLoaded;

	}

}

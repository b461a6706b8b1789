/*
 * Tracks the word, translation and phonetic of the current lookup and passes them to the notes
 * query server to check, add or delete a note keyed by the word. Each setter goes through
 * setToNote, which overwrites all three fields and then, if the auto-add setting is on, adds the
 * note at once.
 */
package com.youdao.dict.notes;

import android.content.Context;
import android.text.TextUtils;

import com.youdao.dict.common.utils.PreferenceUtil;
import com.youdao.dict.env.PreferenceSetting;
import com.youdao.dict.queryserver.QueryServerManager;

public class DictNotesController {
	private static final String TAG = "DictNotesController";
	private String word;
	private String tran;
	private String phonetic;
	private Context context;
	private String loginUser;

	public DictNotesController(Context context) {
		this.context = context;
	}

	public void clearWordToNote() {
		setToNote(null, null, null);
	}

	/**
	 * Fields are assigned before autoAddToNotes runs, so an auto-added note uses the values just
	 * passed, not those of the previous lookup.
	 */
	public void setToNote(String word, String tran, String phon) {
		this.tran = tran;
		this.word = word;
		this.phonetic = phon;
		autoAddToNotes();
	}

	public boolean hasWord() {
		return !TextUtils.isEmpty(word);
	}

	public boolean enableAddToNotes() {
		return hasWord();
	}

	/**
	 * Answers for whatever word was last set; with no word set it passes null to the server.
	 */
	public boolean inNotes() {
		return QueryServerManager.getNotesQueryServer().inNotes(word);
	}

	public boolean hasTranslation() {
		return !TextUtils.isEmpty(tran);
	}

	public void addToNote(String tag) {
		QueryServerManager.getNotesQueryServer().addNote(word, tran, phonetic,
				tag);
	}

	/** Adds the current word to the default wordbook ("" when none is stored). */
	public void addToNote() {
		addToNote(PreferenceUtil.getString("wordbook.default", ""));
	}

	/** A local result: the word alone. */
	public void setWordToNote(String word) {
		setToNote(word, null, null);
	}

	/** A web result: the word and the translation page. */
	public void setWordAndTranToNote(String word, String tran) {
		setToNote(word, tran, null);
	}

	/** The signed-in notes user of the notes list's preferences, null when none. */
	public void setLoginUser(String user) {
		this.loginUser = user;
	}

	public boolean removeFromNote() {
		return QueryServerManager.getNotesQueryServer().deleteNote(word);
	}

	public String getWord() {
		return this.word;
	}

	private void autoAddToNotes() {
		boolean autoAddToNote = PreferenceSetting.getInstance().getBoolean("note_auto_add_search");
		if (autoAddToNote) {
			String tag = PreferenceUtil
					.getString("wordbook.default", null);
			// A missing default wordbook falls back to the same tag addToNote() would use, so
			// manual and automatic adds file the word alike.
			if (tag != null) {
				addToNote(tag);
			} else {
				addToNote("");
			}
		}
	}
}

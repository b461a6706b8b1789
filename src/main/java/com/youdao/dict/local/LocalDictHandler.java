/*
 * Answers offline lookups and suggestions from a local dictionary. The LocalDictReader is created
 * lazily on first use and dropped when the directory changes. queryWord turns the reader's raw
 * definition text into a YDLocalDictEntity with phonetic, translations and synonyms.
 * queryWordForPlayer builds the same entity from a database row. Most query methods turn any
 * exception into a null result.
 */
package com.youdao.dict.local;

import android.content.res.AssetManager;
import android.database.Cursor;

import com.youdao.dict.DictApplication;
import com.youdao.dict.YDDict;
import com.youdao.dict.common.utils.Util;

import java.io.IOException;

/**
 * 本地词典辅助类，不依赖context，该类不是线程安全的。
 */
public class LocalDictHandler {
	private static final String ITEM_SEPARATOR = "\\n";
	private static final char PHONETIC_SEPARATOR = '/';
	private static final char SYNONYM_TOKEN = '*';
	
	// 查询结果的个数
	private int suggestNumber;
	// 本地词典目录
	private String dictDir;
	private AssetManager manager;
	// 本地词典阅读器
	private LocalDictReader dictReader = null;

	public LocalDictHandler(AssetManager am, int suggestNumber, String dictDir) {
		this.manager = am;
		this.suggestNumber = suggestNumber;
		this.dictDir = dictDir;
	}

	public void setSuggestNumber(int val) {
		this.suggestNumber = val;
	}

	/**
	 * Only clears the reader; the next query rebuilds it from the new directory through
	 * tryToCreateDict.
	 */
	public void changeDict(String dictDir) {
		dictReader = null;
		this.dictDir = dictDir;
	}

	public void tryToCreateDict() throws IOException {
		if (dictReader == null)
			dictReader = new LocalDictReader(manager, dictDir);
	}

	/**
	 * 取得单词联想，出错时返回null。
	 * @param word 单词
	 */
	public String[] querySuggest(String word) {
		String[] result = null;
		try {
			tryToCreateDict();
			// Errors from creating the reader or querying it are swallowed, so null means either
			// "no suggestions" or "failure".
			result = dictReader.getSuggest(word, suggestNumber);
		} catch (Exception ex) {
		}
		return result;
	}

	/**
	 * 得到单个单词原始的释义数据，出错时返回null。
	 */
	public String getRawDefinition(String word) {
		String result = null;
		try {
			tryToCreateDict();
			result = dictReader.getDefinition(word);
		} catch (Exception ex) {
		}
		return result;
	}
	
	public YDDict.YDLocalDictEntity queryWordForPlayer (Cursor cursor) {
		YDDict.YDLocalDictEntity entity = null;
        
        if(cursor != null && cursor.getColumnCount() >= 3){
        	String phonetic = cursor.getString(cursor.getColumnIndex("phonetic"));
        	String detail = cursor.getString(cursor.getColumnIndex("detail"));
        	String word = cursor.getString(cursor.getColumnIndex("word"));
        	
            entity = new YDDict.YDLocalDictEntity();
            entity.word = word;
            entity.phonetic = phonetic;
    		// detail holds translations separated by " | ". For example, "n. cat | v. hit" gives
    		// two translations.
    		String[] pairs = detail.split(" \\u007C ");
    		for(int i = 0; i<pairs.length; i++){
    			entity.translations.add(pairs[i]);
    		}
        }
		
		return entity;
	}

	/**
	 * 取得单个单词的释义，出错时返回null。
	 */
	public YDDict.YDLocalDictEntity queryWord(String word) {
		YDDict.YDLocalDictEntity entity = null;
		
		// 在语言不为英文（0）时，不提供离线词典支持
        if (DictApplication.getInstance().getLanguageId() != 0) {
            // For non-English languages, the entity carries only the word and the dictionary is
            // never opened.
            entity = new YDDict.YDLocalDictEntity();
            entity.word = word;
        }
        else {
	        try {
				tryToCreateDict();
				word = word.trim();
				
				entity = new YDDict.YDLocalDictEntity();
				entity.word = word;
				
				String rawDef =	dictReader.getDefinition(word);
				// Items in rawDef are separated by the two characters backslash and 'n', not a
				// newline. "/kæt/\n n. cat\n*\nkitty" yields phonetic "kæt" passed to
				// formatPhonetic, translation "n. cat" and synonym "kitty".
				if (rawDef!=null&&rawDef.length()>0){
					int index = -1;
					boolean reachSynonym = false;
					while (rawDef.length()>0){
						index = rawDef.indexOf(ITEM_SEPARATOR);
						if (index == -1)
							index=rawDef.length();
						String line = rawDef.substring(0,index);
						if (line.length()>0){
							// An item wrapped in '/' and longer than two characters is the
							// phonetic. A lone '*' switches all later items to synonyms.
							if (line.length()>2&&
									line.charAt(0)==PHONETIC_SEPARATOR&&
									line.charAt(line.length()-1)==PHONETIC_SEPARATOR){
								entity.phonetic = Util.formatPhonetic(line.substring(1,line.length()-1));
							}else if (line.length()==1&&line.charAt(0)==SYNONYM_TOKEN){
								reachSynonym = true;
							}else if (reachSynonym)
								entity.synonyms.add(line);
							else	
								entity.translations.add(line);
						}
						// Skips the item and its two-character separator. At the last item, index
						// equals the length, so rawDef becomes empty and the loop ends.
						rawDef = rawDef.substring(index<rawDef.length()?index+ITEM_SEPARATOR.length():index);
					}
				}
				entity.translations.size();
			} catch (Exception ex) {
				entity = null;
			}
        }
		return entity;
	}
}

/*
 * Lookup and wordbook interface: queries local dictionary entries, adds notes with or without a
 * category, deletes notes, lists them with time or word ordering flags, and checks membership.
 */
package com.youdao.dict.queryserver;

import com.youdao.dict.model.YDLocalDictEntity;
import com.youdao.wordbook.model.Wordbook;

import java.util.List;

/** 
 * 本地字典／生词本等组件查询接口 
 */

public interface NotesQueryServer {
	
	// 查询单词
	YDLocalDictEntity queryWord(String word);
	
	// 添加单词
	boolean addNote(String word, String phonetic, String trans);
	
	// 添加单词，并指定分组
	void addNote(String word, String phonetic, String trans, String category);

	// 删除单词
	boolean deleteNote(String word);
	
	// 查询生词本单词
	List<Wordbook> queryWordbook(boolean reverse_time, boolean reverse_word);

	boolean inNotes(String word);
}

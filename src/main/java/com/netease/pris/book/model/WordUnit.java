/*
 * One unit of a TextParagraph: a character with its index, or a comment marker with mIsWord false.
 */
package com.netease.pris.book.model;

public class WordUnit {
	
	public boolean mIsWord;
	
	public char mWord;

	public int mWordIndex;
	
	public int mCommentIndex;
	
	public float mWidth;
	
	public WordUnit(boolean isWord, char word, int wordIndex, int commentIndex){
		mIsWord=isWord;
		mWord=word;
		mWordIndex=wordIndex;
		mCommentIndex=commentIndex;
	}
}

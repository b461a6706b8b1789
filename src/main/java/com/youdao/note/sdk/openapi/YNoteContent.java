/*
 * Holds one note's metadata and an ordered list of content objects, and flattens them into or
 * rebuilds them from a single Bundle. addObject numbers objects 0, 1, 2 in insertion order.
 * toBundle writes the count, one type entry per index and each object's own fields. fromBundle
 * reads the count and uses each indexed type code to pick the class to rebuild, giving it that
 * index as its id.
 */
package com.youdao.note.sdk.openapi;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public class YNoteContent extends IYNoteContent {
	//content
	private static final String YNOTE_CONTENT_VERSION1_CONTENT_TITLE="com.youdao.note.openapi.content.title";
	private static final String YNOTE_CONTENT_VERSION1_CONTENT_NOTEBOOK="com.youdao.note.openapi.content.notebook";
	private static final String YNOTE_CONTENT_VERSION1_CONTENT_ID="com.youdao.note.openapi.content.id";
	private static final String YNOTE_CONTENT_VERSION1_CONTENT_YNOTE_EDITABLE="com.youdao.note.openapi.content.ynote.editable";
	private static final String YNOTE_CONTENT_VERSION1_CONTENTOBJECT_NUMBER="com.youdao.note.openapi.content.object.number";
	private static final String YNOTE_CONTENT_VERSION1_CONTENTOBJECT_TYPE="com.youdao.note.openapi.content.object.type";
	
	
	/**
	 * Insertion order is the index order used by toBundle and fromBundle.
	 */
	private List<YNoteContentObject> mContentObjects = new ArrayList<YNoteContentObject>();
	/**
	 * Next id to hand out; equals the number of objects added through addObject and is written as
	 * the object count.
	 */
	private int mObjectNum = 0;
	
	private String mTitle = "";
	private String mNoteBook = "";
	private String mContentId = "";
	private boolean mYNoteEditable = true;
	
	public YNoteContent() {
	}

	/**
	 * Synchronized so concurrent callers cannot receive the same id. Returns false if adding or
	 * numbering throws.
	 */
	public synchronized boolean addObject(YNoteContentObject object) {
		try {
			mContentObjects.add(object);
			object.setId(mObjectNum);
			mObjectNum++;
		} catch (Exception e) {
			return false;
		}
		return true;
	}

	/**
	 * Returns the list field itself; objects added through it get no id and do not raise
	 * mObjectNum.
	 */
	public List<YNoteContentObject> getObjects() {
		return mContentObjects;
	}
	
	public void setTitle(String title) {
		mTitle = title;
	}
	
	public String getTitle() {
		return mTitle;
	}

	public void setNoteBook(String noteBook){
		mNoteBook = noteBook;
	}
	
	public String getNoteBook(){
		return mNoteBook;
	}
	
	public void setContentId(String contentId) {
		mContentId = contentId;
	}
	
	public String getContentId() {
		return mContentId;
	}
	
	public void setYNoteEditable(boolean editable) {
		mYNoteEditable = editable;
	}
	
	public boolean isYNoteEditable() {
		return mYNoteEditable;
	}

	@Override
	public int getContentVersion() {
		return 1;
	}
	
	@Override
	public void toBundle(Bundle bundle) {
		bundle.putString(YNOTE_CONTENT_VERSION1_CONTENT_TITLE, mTitle);
		bundle.putString(YNOTE_CONTENT_VERSION1_CONTENT_NOTEBOOK, mNoteBook);
		bundle.putString(YNOTE_CONTENT_VERSION1_CONTENT_ID, mContentId);
		bundle.putBoolean(YNOTE_CONTENT_VERSION1_CONTENT_YNOTE_EDITABLE, mYNoteEditable);
		bundle.putInt(YNOTE_CONTENT_VERSION1_CONTENTOBJECT_NUMBER, mObjectNum);
		if(mContentObjects!=null){
			int i=0;
			for(YNoteContentObject object:mContentObjects){
				// The index is appended to the type key, e.g. the third object's type goes under
				// the type key followed by 2. The object then writes its own fields into the same
				// Bundle.
				bundle.putInt(YNOTE_CONTENT_VERSION1_CONTENTOBJECT_TYPE+i, object.getType());
				object.toBundle(bundle);
				i++;
			}
		}
	}

	@Override
	public void fromBundle(Bundle bundle) {
		// Strings missing from the bundle come back null and a missing count reads as 0, so an
		// empty bundle rebuilds no objects.
		this.mTitle=bundle.getString(YNOTE_CONTENT_VERSION1_CONTENT_TITLE);
		this.mNoteBook=bundle.getString(YNOTE_CONTENT_VERSION1_CONTENT_NOTEBOOK);
		this.mContentId=bundle.getString(YNOTE_CONTENT_VERSION1_CONTENT_ID);
		this.mYNoteEditable=bundle.getBoolean(YNOTE_CONTENT_VERSION1_CONTENT_YNOTE_EDITABLE);
		this.mObjectNum=bundle.getInt(YNOTE_CONTENT_VERSION1_CONTENTOBJECT_NUMBER);
		// Objects are appended to the current list, so an instance that already has objects keeps
		// them. Example: count 2 with type0 = 3 and type1 = 1 rebuilds an image object with id 0,
		// then a plain text object with id 1; an unknown code adds nothing for that index.
		for(int i=0;i<mObjectNum;i++){
			int type=bundle.getInt(YNOTE_CONTENT_VERSION1_CONTENTOBJECT_TYPE+i);
			switch(type){
			case 2:{
				YNoteHtmlTextContent textObject=new YNoteHtmlTextContent();
				// The id is set before the object reads the bundle, matching the index it had when
				// it was written.
				textObject.setId(i);
				textObject.fromBundle(bundle);
				this.mContentObjects.add(textObject);
				break;
			}
			case 3:{
				YNoteImageContent imageObject=new YNoteImageContent();
				imageObject.setId(i);
				imageObject.fromBundle(bundle);
				this.mContentObjects.add(imageObject);
				break;
			}
			case 4:{
				YNoteAttachment attachment=new YNoteAttachment();
				attachment.setId(i);
				attachment.fromBundle(bundle);
				this.mContentObjects.add(attachment);
				break;
			}
			case 1:{
				YNotePlainTextContent plainTextObject=new YNotePlainTextContent();
				plainTextObject.setId(i);
				plainTextObject.fromBundle(bundle);
				this.mContentObjects.add(plainTextObject);
				break;
			}
			case 5:{
				YNoteWebpageContent webpageObject=new YNoteWebpageContent();
				webpageObject.setId(i);
				webpageObject.fromBundle(bundle);
				this.mContentObjects.add(webpageObject);
				break;
			}
			}
		}
	}
	
}

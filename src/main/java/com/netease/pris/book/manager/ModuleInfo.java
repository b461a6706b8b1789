/*
 * Registration record tying an ILaunch class to the main type, sub type and extension it handles,
 * plus whether it comes from an external plugin and that plugin's key.
 */
package com.netease.pris.book.manager;

import com.netease.pris.book.model.MimeType;

public class ModuleInfo {
	Class<? extends ILaunch> mClazz;
	public MimeType mMime;
	public MimeType mSubMine;
	String mExtType;
	boolean mIsExtPlug;
	String mPlugKey;
	public ModuleInfo(Class<? extends ILaunch> clazz,MimeType mime,
			MimeType subMine,String extType){
		// Defaults to a built-in module with an empty plugin key.
		this(clazz, mime, subMine, extType, false, "");
	}
	public ModuleInfo(Class<? extends ILaunch> clazz,MimeType mime,
			MimeType subMine,String extType,boolean isExtPlug,String plugKey){
		mClazz=clazz;
		mMime=mime;
		mSubMine=subMine;
		mExtType=extType;
		mIsExtPlug=isExtPlug;
		mPlugKey=plugKey;
	}
}

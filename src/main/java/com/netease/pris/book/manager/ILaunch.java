/*
 * Contract for a module that opens content of a given main and sub MIME type and extension through
 * an Intent, and reports its plugin version and minimum supported version.
 */
package com.netease.pris.book.manager;

import android.content.Context;
import android.content.Intent;

import com.netease.pris.book.model.MimeType;

public interface ILaunch {
	void launch(Context context, MimeType mime,MimeType subMime,String extType,Intent intent);
	int getSupportMinVersion(Context context, MimeType mime,String extType);
	int getPlugVersion(Context context, MimeType mime,String extType);
}

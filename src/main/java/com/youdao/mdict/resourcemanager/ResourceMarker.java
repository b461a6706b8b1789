/*
 * Stores the markers ResourceManager uses to choose a startup path. They are a preference flag for
 * a pending cache update, the stored bundled-resource version, and a copyed.dat file in the
 * resource directory.
 */
package com.youdao.mdict.resourcemanager;

import com.youdao.dict.common.utils.PreferenceUtil;

import java.io.File;
import java.io.IOException;

public class ResourceMarker {
	private static final String RESOURCE_UPDATE_MARK_KEY = "resource_update_mark_key";
	private static final String COPY_NAME="copyed.dat";

	public static boolean isMarkedUpdate() {
		return PreferenceUtil.getBoolean(RESOURCE_UPDATE_MARK_KEY, false);
	}

	/**
	 * synchronized so writes from different callers do not interleave.
	 */
	public static synchronized void markUpdateResource(boolean mark) {
		PreferenceUtil.putBoolean(RESOURCE_UPDATE_MARK_KEY, mark);
	}

	/**
	 * A version never written reads as 0, so 30 > 0 gives true and a first start copies the
	 * assets.
	 */
	public static boolean isMarkedInit() {
		int version = PreferenceUtil.getInt(ResourceManager.NATIVE_RESOURCE_VERSION_KEY, 0);
		return ResourceManager.NATIVE_RESOURCE_VERSION > version;
	}

	public static void markCopyed(String dir) throws IOException{
		File file = new File(dir,COPY_NAME);
		if(file!=null && !file.exists()){
			file.createNewFile();
		}
	}

	// returns true when the copy marker file is missing
	public static boolean isMarkCopyed(String dir){
		File copyFile=new File(dir,COPY_NAME);
		if(copyFile==null || !copyFile.exists()){
			return true;
		}else {
			return false;
		}
    }

}

/*
 * Singleton that dispatches a book to a reading module chosen by MIME type and extension type from
 * the shared ModuleInfos list, and tracks the status of external plugins. getInstance creates the
 * instance lazily, taking the context from DictApplication and building the plugin directory under
 * the app's data folder. syncPlugInfo fills the plugin table, and getPlugInfo and getPlugStat find
 * entries only after it has run. Module classes are instantiated reflectively for each launch or
 * version query.
 */
package com.netease.pris.book.manager;

import android.content.Context;
import android.content.Intent;

import com.netease.pris.book.ModuleInfos;
import com.netease.pris.book.model.MimeType;
import com.youdao.dict.DictApplication;

import java.util.ArrayList;
import java.util.Hashtable;

public class ReadModuleManager {

	public static final String PLUG_KEY_PDF = "pdf";
	public static final String EXTRA_SUBSCRIBE = "extra_subscribe";

	/**
	 * Holds the same list object as ModuleInfos.mModuleInfos, not a copy.
	 */
	private ArrayList<ModuleInfo> mModuleInfos;
	/**
	 * Keyed by plugin key; cleared and refilled by each syncPlugInfo call.
	 */
	private Hashtable<String, PlugInfo> mPlugInfos;
	private boolean mIsPlugInfoSync = false;

	private Context mContext;
	private String PLUG_PATH;

	/**
	 * mContext and PLUG_PATH are set only by getInstance, so instances built directly lack them.
	 */
	public ReadModuleManager() {
		mModuleInfos = ModuleInfos.mModuleInfos;
		mPlugInfos = new Hashtable<String, PlugInfo>();
	}

	private static ReadModuleManager sInstance;

	public static ReadModuleManager getInstance() {
		if (null == sInstance) {
			sInstance = new ReadModuleManager();
			sInstance.mContext = DictApplication.getInstance();
			sInstance.PLUG_PATH = "/data/data/"+sInstance.mContext.getPackageName()+"/plugin/";
		}
		return sInstance;
	}

	/**
	 * 开启书籍阅读
	 * 
	 * @param context
	 * @param mime
	 * @param extType
	 * @param intent
	 * @return true if successful, false otherwise.
	 */
	public boolean beginRead(Context context, MimeType mime,MimeType subMine, String extType, Intent intent) {
		// A missing module list throws instead of returning false.
		if (null == mModuleInfos) {
			throw new NullPointerException("Please check ModuleInfos");
		}
		// The first module matching both mime and extType (case-sensitive) is launched; subMine is
		// passed through but not matched.
		for (ModuleInfo info : mModuleInfos) {
			if (info.mMime.equals(mime) && info.mExtType.equals(extType)) {
				return launchModule(context, info.mClazz, mime,subMine, extType, intent);
			}
		}
		return false;
	}

	/**
	 * 同步插件信息
	 */
	public void syncPlugInfo(Context context) {
		if (null == mModuleInfos) {
			throw new NullPointerException("Please check ModuleInfos");
		}

		mPlugInfos.clear();
		for (ModuleInfo info : mModuleInfos) {
			// Only external plugin modules get an entry, so built-in types have no status.
			if (!info.mIsExtPlug) {
				continue;
			}

			PlugInfo plugInfo = new PlugInfo();

			// The version is 0 when the module class cannot be instantiated, which fails the check
			// below.
			plugInfo.mVersion = getPlugVersion(context, info.mClazz, info.mMime, info.mExtType);
			if (plugInfo.mVersion > 0) {
				plugInfo.mPlugStat = 0;
				plugInfo.mSupportMinVersion = getSupportMinVersion(context, info.mClazz, info.mMime, info.mExtType);
				// E.g. installed version 3 with minimum 5 gives status 2; a version of 0 or less
				// leaves the status as PlugInfo sets it.
				if (plugInfo.mVersion < plugInfo.mSupportMinVersion) {
					plugInfo.mPlugStat = 2;
				}
			}

			plugInfo.mPlugName = info.mPlugKey;

			mPlugInfos.put(plugInfo.mPlugName, plugInfo);
		}
		// Set even when no external plugins exist; nothing resets it.
		mIsPlugInfoSync = true;
	}
	
	public boolean isPlugInfoSync() {
		return mIsPlugInfoSync;
	}

	/**
	 * 获取插件信息
	 * 
	 * @param mime
	 * @return 对应的插件信息包
	 */
	public PlugInfo getPlugInfo(MimeType mime) {
		String plugname = null;
		// Only the PDF type maps to a plugin key; any other type looks up with a null name and
		// finds nothing.
		if (MimeType.APP_PDF.equals(mime)) {
			plugname = PLUG_KEY_PDF;
		}
		return getPlugInfo(plugname);
	}
	
	public PlugInfo getPlugInfo(String plugname) {
		return plugname != null ? mPlugInfos.get(plugname) : null;
	}

	public String getPlugPath(MimeType mime) {
		String plugname = null;
		if (MimeType.APP_PDF.equals(mime)) {
			plugname = PLUG_KEY_PDF;
		}
		return getPlugPath(plugname);
	}

	public String getPlugPath(String plugName) {
		return PLUG_PATH+plugName+"/";
	}

	public int getPlugStat(MimeType mime) {
		PlugInfo info = getPlugInfo(mime);
		// -1 when there is no entry, either before syncPlugInfo or for an unknown plugin.
		return info!=null?info.mPlugStat:-1;
	}

	public int getPlugStat(String plugName) {
		PlugInfo info = getPlugInfo(plugName);
		return info!=null?info.mPlugStat:-1;
	}

	/**
	 * Needs a public no-argument constructor; only reflective instantiation failures are caught
	 * here, so exceptions thrown by launch itself propagate.
	 */
	private boolean launchModule(Context context, Class<? extends ILaunch> clazz, MimeType mime,MimeType subMime, String extType, Intent intent) {
		try {
			ILaunch instance = clazz.newInstance();
			instance.launch(context, mime, subMime, extType, intent);
			return true;
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InstantiationException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * A fresh instance is made just to ask for its version; 0 on instantiation failure.
	 */
	private int getPlugVersion(Context context, Class<? extends ILaunch> clazz, MimeType mime, String extType) {
		try {
			ILaunch instance = clazz.newInstance();
			return instance.getPlugVersion(context, mime, extType);
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InstantiationException e) {
			e.printStackTrace();
		}
		return 0;
	}

	/**
	 * Same reflective pattern as getPlugVersion, returning 0 on failure, which no positive version
	 * is below.
	 */
	private int getSupportMinVersion(Context context, Class<? extends ILaunch> clazz, MimeType mime, String extType) {
		try {
			ILaunch instance = clazz.newInstance();
			return instance.getSupportMinVersion(context, mime, extType);
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InstantiationException e) {
			e.printStackTrace();
		}
		return 0;
	}

}

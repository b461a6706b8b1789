/*
 * Static helpers for push state: a ROM check on build.prop, registration and unregistration
 * bitmasks, a set of unsubscribed topics, a bounded list of recently notified message ids, and a
 * bucketing check on the abtest value. The bitmasks, topic set and id list live in the
 * "push_preferences" SharedPreferences, so init must run before any of those calls. The topic set
 * and id list are loaded lazily from a JSON array string into static fields with double-checked
 * locking. They are changed in memory and written back in full on each change.
 */
package com.youdao.mdict.push.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.youdao.dict.common.utils.PreferenceUtil;
import com.youdao.dict.env.Env;
import com.youdao.dict.env.PreferenceSetting;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ConcurrentModificationException;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Properties;
import java.util.Set;

import org.apache.commons.io.IOUtils;
import org.json.JSONArray;
import org.json.JSONException;

public class PushUtil {
	public static final boolean DEBUG = false;
	private static final String KEY_MIUI_VERSION_CODE = "ro.miui.ui.version.code";
	private static final String KEY_MIUI_VERSION_NAME = "ro.miui.ui.version.name";
	private static final String KEY_MIUI_INTERNAL_STORAGE = "ro.miui.internal.storage";
	private static final String KEY_MI_SUBSCRIBED_VERSION = "mi_subscribed_version";
	private static final String KEY_REGISTERED_TYPE = "registered_type";
	private static final String KEY_UNREGISTER_TYPE = "unregister_type";
	private static final String KEY_MI_UNSUBSCRIBE_LIST = "mi_unsubcribe_list";
	private static final String KEY_NOTIFIED_ID = "last_notified_id";

	public static final String NETEASE_HOST = "android-push.example";	
	public static final String PUSH_BASE_URL_TEST = "http://push-test.example/pushserver";
    public static final String PUSH_BASE_URL_ONLINE = "http://push.example";
    public static final String REGISTER_URL = PUSH_BASE_URL_ONLINE + "/register";
    public static final String SIGNATURE_URL = PUSH_BASE_URL_ONLINE+"/genSignature";
	
	private static SharedPreferences sSharePreferences;
	/**
	 * Null until the first successful read of build.prop; after that it holds the answer for the
	 * rest of the process.
	 */
	private static Boolean mIsMIUI;
	
	private static Context mAppCtx;
	
	public static void init(Context ctx) {
		mAppCtx = ctx;
	}
	
	public static boolean isMIUI() {
		if (mIsMIUI != null) {
			return mIsMIUI.booleanValue();
		}
		Properties properties = new Properties();
		FileInputStream in = null;
		try {
			in = new FileInputStream(
							new File(Environment.getRootDirectory(), "build.prop"));
			properties.load(in);
		} catch (IOException e) {
			e.printStackTrace();
			// A read failure returns false without caching, so a later call reads the file again.
			return false;
		} finally {
			IOUtils.closeQuietly(in);
		}
		
		// True when any one of the three keys is present, whatever its value.
		mIsMIUI = properties.getProperty(KEY_MIUI_VERSION_CODE, null) != null
				|| properties.getProperty(KEY_MIUI_VERSION_NAME, null) != null
				|| properties.getProperty(KEY_MIUI_INTERNAL_STORAGE, null) != null;
		return mIsMIUI.booleanValue();
	}
	
	public static int getRegisteredTypes() {
		return getSharePreferences().getInt(KEY_REGISTERED_TYPE, 0);
	}
	
	public static void setRegisteredTypes(int types) {
		getSharePreferences().edit().putInt(KEY_REGISTERED_TYPE, types).commit();
	}
	
	public static int getUnregisterTypes() {
		return getSharePreferences().getInt(KEY_UNREGISTER_TYPE, 0);
	}
	
	public static void setUnregisterTypes(int type) {
		getSharePreferences().edit().putInt(KEY_UNREGISTER_TYPE, type).commit();
	}
	
	/**
	 * Sets or clears the given bits in the stored mask: from 5 (0101), adding 2 gives 7, and then
	 * removing 4 gives 3.
	 */
	public static void setUnregisterType(int type, boolean add) {
		int unregisterTypes = getUnregisterTypes();
		if (add) {
			unregisterTypes |= type;
		} else {
			unregisterTypes &= ~type;
		}
		setUnregisterTypes(unregisterTypes);
	}
	
	public static SharedPreferences getSharePreferences() {
		if (sSharePreferences == null) {
			// Created once and reused; mAppCtx is set only by init, so init must run first.
			sSharePreferences = mAppCtx.getSharedPreferences("push_preferences", Context.MODE_MULTI_PROCESS);
		}
		return sSharePreferences;
	}
	
	public static boolean isPushOn() {
		return PreferenceSetting.getInstance().getBoolean("push_recommendation");
	}	
	
	public static String getUnbindAccount(){
	    return PreferenceUtil.getString("push_unbind_account", null);
	}
	
	public static void setUnbindAccount(String account){
	    PreferenceUtil.putString("push_unbind_account", account);	
    }

	private static volatile Set<String> sUnsubcribeSet = null;
	public static void addMiUnsubcribeTopic(String topic) {
		Set<String> unsubcribeSet = getMiUnsubcribeSet();
		// getMiUnsubcribeSet returns null when nothing or an empty array was stored. In that case
		// the set is created here under the class lock, with a recheck in case another thread
		// created it meanwhile.
		if (unsubcribeSet == null) {
			synchronized (PushUtil.class) {
				if (sUnsubcribeSet == null) {
					sUnsubcribeSet = new HashSet<String>();
				}
				unsubcribeSet = sUnsubcribeSet;
			}
		}
		// Changes lock on the set itself, and the set is saved only when add actually inserted the
		// topic, so a duplicate skips the write.
		synchronized (unsubcribeSet) {
			if (unsubcribeSet.add(topic)) {
				saveMiUnsubcribeSet(unsubcribeSet);	
			}			
		}
	}	
	
	public static void removeMiUnsubcribeTopic(String topic) {
		final Set<String> unsubcribeSet = getMiUnsubcribeSet();
		// With no set loaded there is nothing to remove, and nothing is written.
		if (unsubcribeSet == null) {
			return;
		}
		synchronized (unsubcribeSet) {
			if (unsubcribeSet.remove(topic)) {
				saveMiUnsubcribeSet(unsubcribeSet);
			}			
		}
	}

	private static void saveMiUnsubcribeSet(Set<String> unsubcribeSet) {
		JSONArray array = new JSONArray();
		for (String unsubcribe : unsubcribeSet) {
			array.put(unsubcribe);
		}
		getSharePreferences().edit().putString(KEY_MI_UNSUBSCRIBE_LIST, array.toString()).commit();
	}
	
	public static Set<String> getMiUnsubcribeSet() {
		if (sUnsubcribeSet == null) {
			synchronized (PushUtil.class) {
				if (sUnsubcribeSet == null) {
					String unsubcribeString = getSharePreferences().getString(KEY_MI_UNSUBSCRIBE_LIST, null);
					if (!TextUtils.isEmpty(unsubcribeString)) {
						try {
							JSONArray array = new JSONArray(unsubcribeString);
							// An empty stored array leaves the field null, so the next call parses
							// the preference again; malformed JSON is logged and also leaves it
							// null.
							if (array.length() > 0) {
								Set<String> result = new HashSet<String>(array.length());
								for (int i = 0; i < array.length(); i++) {
									result.add(array.getString(i));
								}
								sUnsubcribeSet = result;
							}
						} catch (JSONException e) {
							Log.w("PushUtil", e);
						}						
					}					
				}
			}
		}
		return sUnsubcribeSet;
	}
	
	private static final int MAX_NOTIFIED_RECORD_SIZE = 20;
	/**
	 * The oldest ids are at the head; addNotifiedIds appends at the tail and trims the head to
	 * keep at most MAX_NOTIFIED_RECORD_SIZE entries.
	 */
	private static volatile LinkedList<String> sLastNotifiedId;
	private static LinkedList<String> getLastNotifiedIds() {
		if (sLastNotifiedId == null) {
			synchronized (KEY_NOTIFIED_ID) {
				if (sLastNotifiedId == null) {
					// Malformed JSON is ignored, keeping any ids parsed before the error.
					sLastNotifiedId = new LinkedList<String>();
					String jsonArray = getSharePreferences().getString(KEY_NOTIFIED_ID, null);
					if (!TextUtils.isEmpty(jsonArray)) {
						try {
							JSONArray array = new JSONArray(jsonArray);
							for (int i = 0; i < array.length(); i++) {
								sLastNotifiedId.add(array.getString(i));
							}
						} catch (JSONException e) {
						}
					}
				}
			}
		}
		return sLastNotifiedId;
	}
	
	public static void addNotifiedIds(String... ids) {
		LinkedList<String> lastNotifiedIds = getLastNotifiedIds();
		for (int i = 0; i < ids.length; i++) {
			if (!TextUtils.isEmpty(ids[i])) {
				lastNotifiedIds.offer(ids[i]);
			}
		}
		// With 18 stored and 4 non-empty ids added, the size is 22 and the overflow is 2, so the 2
		// oldest ids are removed. Empty ids are skipped and do not count.
		int overflowSize = lastNotifiedIds.size() - MAX_NOTIFIED_RECORD_SIZE;
		while (overflowSize-- > 0) {
			lastNotifiedIds.removeFirst();
		}
		saveNotifiedIds();
	}
	
	private static void saveNotifiedIds() {
		LinkedList<String> lastNotifiedIds = getLastNotifiedIds();
		JSONArray array = new JSONArray();
		// If the list changes during iteration, the ids copied so far are still saved.
		try {
			for (String id : lastNotifiedIds) {
				array.put(id);
			}
		} catch (ConcurrentModificationException e) {					
		}
		getSharePreferences().edit().putString(KEY_NOTIFIED_ID, array.toString()).commit();
	}
	
	public static boolean isNotified(String msgId) {
		LinkedList<String> lastNotifiedIds = getLastNotifiedIds();
		// Only the last 20 recorded ids are matched, compared with equals.
		return lastNotifiedIds.contains(msgId);
	}
	
	/**
	 * 判断用户是否为幸运用户：abtest 值的最低位为 1 即为幸运用户
	 */
	public static boolean isLuckyUser() {
	    boolean isLuckyUser = false;
        try {
            final String abtest = Env.agent().abtest();
            if (!TextUtils.isEmpty(abtest)) {
                // A missing or non-numeric abtest value leaves the result false, because the
                // NumberFormatException is caught; "7" gives true and "4" gives false.
                final int abtestInt = Integer.valueOf(abtest);
                isLuckyUser = (abtestInt & 1) != 0;
            }
        } catch(Exception e){
        	
        }
	    return isLuckyUser;
	}
}

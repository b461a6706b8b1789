/*
 * React Native module, exposed to JavaScript as "YDEventListener", that lets React code drive
 * native behaviour. It forwards action bar show and hide to the registered NaiveEventListener and
 * closes the current page by pressing back. It also keeps a user option string in preferences
 * under one key. The static send path reads and removes that value, then posts it to the server
 * with the chat room cookie headers; on error it saves the value again so a later send can retry
 * it.
 */
package com.youdao.coursenaive.modules;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.youdao.coursenaive.manager.NaiveRegister;
import com.youdao.dict.common.utils.PreferenceUtil;
import com.youdao.ydchatroom.manager.YDChatRoomManager;
import com.youdao.ydinternet.BaseRequest;
import com.youdao.ydinternet.VolleyManager;
import com.youdao.ydvolley.VolleyError;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

/**
 * <说明>
 *     与native原生交互的类
 */

public class YDEventListener extends ReactContextBaseJavaModule {

    /**
     * Preference key under which the pending user option is stored.
     */
    public static String XUE_TAB_USER_OPTION = "xue_tab_user_option";
    public static String testString =
            "delTags=[{\"id\":\"55\",\"tagType\":\"teacher\"}]" +
            "&addTags=[{\"id\":\"57\",\"tagType\":\"teacher\"}]";


    public YDEventListener(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        // JavaScript reaches this module by this name through NativeModules.
        return "YDEventListener";
    }

    @ReactMethod
    public void hideActionbar() {
        // Does nothing when no screen has registered a listener.
        if (NaiveRegister.getNaiveEventListener() != null) {
            NaiveRegister.getNaiveEventListener().hideActionbar();
        }
    }

    @ReactMethod
    public void showActionbar() {
        if (NaiveRegister.getNaiveEventListener() != null) {
            NaiveRegister.getNaiveEventListener().showActionbar();
        }
    }

    @ReactMethod
    public void finishCurrentPage() {
        // The activity may be null while no activity is attached, in which case the call does
        // nothing; onBackPressed is posted to the UI thread.
        final Activity activity = getCurrentActivity();
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    activity.onBackPressed();
                }
            });
        }
    }

    @ReactMethod
    public void sendUserOption(String userOption) {
        saveUserOptions(userOption);
    }


    /**
     * Overwrites any option already pending under the same key, so only the latest one is kept.
     */
    public static void saveUserOptions(String userOption) {
        // TODO 此处是否有是否保存成功的判断
        PreferenceUtil.putString(XUE_TAB_USER_OPTION, userOption);
    }

    public static void sendSavedUserOptoin(Context context) {
        if (PreferenceUtil.contains(XUE_TAB_USER_OPTION)) {
            String userOption = PreferenceUtil.getString(XUE_TAB_USER_OPTION, "");
            // The key is removed before sending, so a failed send depends on onError storing it
            // again; an empty stored value is dropped without being sent.
            PreferenceUtil.remove(XUE_TAB_USER_OPTION);
            if (!TextUtils.isEmpty(userOption)) {
                sendStaticUserOption(context, userOption);
            }
        }
    }

    public static void sendStaticUserOption(final Context context, final String userOption) {
        VolleyManager.getInstance().doStringRequest(
                new BaseRequest() {
                    @Override
                    public String getURL() {
                        // The option goes in the addTags query parameter, URL-encoded as UTF-8;
                        // for example [{"id":"1"}] becomes %5B%7B%22id%22%3A%221%22%7D%5D.
                        String url = String.format("https://xue.youdao.com/course3/api/user/tag/update?addTags=%s", encodeParam(userOption));
                        return url;
                    }

                    @Override
                    public Map<String, String> getHeaders() {
                        return YDChatRoomManager.getInstance().getCookieHeader();
                    }
                },
                new VolleyManager.Listener<String>() {
                    @Override
                    public void onSuccess(String result) {
                    }

                    @Override
                    public void onError(VolleyError volleyError) {
                        // keep the option so it can be sent again later
                        YDEventListener.saveUserOptions(userOption);
                        Toast.makeText(context, "用户信息发送。", Toast.LENGTH_LONG).show();
                    }
                });
    }

    /**
     * Converts the checked UnsupportedEncodingException into an unchecked exception, since Java
     * must always support UTF-8.
     */
    private static String encodeParam(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

}

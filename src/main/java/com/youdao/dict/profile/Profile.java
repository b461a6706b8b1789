/*
 * Keeps one cached Profile per class, each holding an entry object of that class that is stored as
 * Gson JSON both in the default SharedPreferences and on a server through ProfileRequestUtils. A
 * Profile starts with a default instance. readFromPreference then loads the local copy, syncEntry
 * fetches the server value, saves it locally, replaces the entry and notifies a listener, and
 * commit writes locally before sending the update. The static cache is shared by all callers.
 */
package com.youdao.dict.profile;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.youdao.dict.common.User;
import com.youdao.dict.env.Env;
import com.youdao.ydvolley.Response;
import com.youdao.ydvolley.VolleyError;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * Client entry used for saving or retrieving text data from server.
 */
public class Profile {

    /**
     * Keyed by Class.getName(), so a class has at most one cached Profile until it is replaced or
     * released.
     */
    private static final Map<String, Profile> cache = new HashMap<String, Profile>();

    /**
     * The cast matches clazz because every assignment to mEntry goes through mCurrentClass,
     * through newInstance, Gson or setEntry's class check.
     */
    public static final <T> T getEntry(Class<T> clazz) {
        return (T) getInstance(clazz).getEntry();
    }

    public static final Profile getInstance(Class<?> clazz) {
        if (cache.containsKey(clazz.getName())) {
            return cache.get(clazz.getName());
        } else {
            return newInstance(clazz);
        }
    }

    /**
     * Always replaces any cached Profile for the class, dropping its in-memory entry and listener.
     */
    public static final Profile newInstance(Class<?> clazz) {
        Profile p = new Profile(clazz);
        cache.put(clazz.getName(), p);
        return p;
    }

    /**
     * Returns the removed Profile, or null if none was cached.
     */
    public static final Profile releaseProfile(Class<?> clazz) {
        return cache.remove(clazz.getName());
    }

    /**
     * setEntry's result is ignored, so an object of another class leaves the old entry, which is
     * then committed anyway.
     */
    public static final Profile commit(Object o, Class<?> clazz, Context ctx) {
        Profile p = Profile.getInstance(clazz);
        p.setEntry(o);
        p.commit(ctx);
        return p;
    }

    /**
     * Each cached Profile first reloads its local copy, then starts its own async sync, so the
     * same listener receives one callback per Profile.
     */
    public static final void notifyUserMayChanged(OnEntryRecievedListener l,
            Context ctx) {
        for (String key : cache.keySet()) {
            Profile p = cache.get(key);
            p.readFromPreference(ctx);
            p.syncEntry(l, ctx);
        }
    }

    /**
     * Null if the class could not be instantiated in the constructor.
     */
    private Object mEntry = null;

    private Class<?> mCurrentClass = null;

    private OnEntryRecievedListener mListener = null;

    /**
     * Needs an accessible no-argument constructor; failure is swallowed and leaves mEntry null.
     */
    Profile(Class<?> clazz) {
        try {
            mEntry = clazz.newInstance();
        } catch (InstantiationException | IllegalAccessException e) {
        }
        mCurrentClass = clazz;
    }

    /**
     * Read client copy from Android preference.
     * 
     * @param context
     */
    public void readFromPreference(Context context) {
        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(context);
        String json = sp.getString(myKeyName(), null);
        // An absent or empty value, or a null Gson result, keeps the current entry.
        if (!TextUtils.isEmpty(json)) {
            Gson gson = new Gson();
            Object temp = gson.fromJson(json, mCurrentClass);
            if (temp != null)
                mEntry = temp;
        }
    }

    /**
     * Get copy in memory.
     */
    public Object getEntry() {
        return mEntry;
    }

    /**
     * Adds "&userid=" only for a non-empty user id, giving for example the common info followed by
     * "&userid=42".
     */
    private String getCommonInfo() {
        return TextUtils.isEmpty(User.getInstance().getUserid()) ? Env
                .agent().getCommonInfoWithoutAnd() : Env.agent()
                .getCommonInfoWithoutAnd()
                + "&userid="
                + User.getInstance().getUserid();
    }

    /**
     * Sync entry from dict server, and copy will be saved into preference of
     * Android client. Async.
     * 
     * @param listener
     * @param context
     */
    public void syncEntry(final OnEntryRecievedListener listener,
            Context context) {
        // Stored in fields and read when the response arrives, so a later syncEntry call redirects
        // callbacks of requests still pending.
        mListener = listener;
        // Weak, so the pending request does not keep the context alive; if it is collected, the
        // server value updates memory but is not saved locally.
        tmpContext = new WeakReference<Context>(context);
        ProfileRequestUtils.loadProfile(myKeyName(), context,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        if (response != null && response.length() > 0) {
                            JsonParser jp = new JsonParser();
                            JsonObject jo = null;
                            JsonElement valJe = null;
                            try {
                                // A response that is not a JSON object leaves jo null, and then
                                // neither listener method is called.
                                jo = jp.parse(response).getAsJsonObject();
                                valJe = jo.get("value");
                            } catch (Exception e) {
                            }
                            if (jo != null) {
                                JsonElement errJe = jo.get("error");
                                // Only error code 0 is accepted; any other code or a missing
                                // "error" field is dropped without a callback.
                                if (errJe != null && errJe.getAsInt() == 0) {
                                    // A missing "value" counts as empty: "" is stored locally and
                                    // the entry is reset to a fresh default instance.
                                    String val = valJe == null ? "" : valJe
                                            .getAsString();
                                    if (val != null) {
                                        if (tmpContext.get() != null)
                                            saveInPreferences(myKeyName(), val,
                                                    tmpContext.get());
                                        if (val.length() == 0) {
                                            try {
                                                mEntry = mCurrentClass
                                                        .newInstance();
                                            } catch (InstantiationException
                                                    | IllegalAccessException e) {

                                            }
                                        } else {
                                            Gson gson = new Gson();
                                            mEntry = gson.fromJson(val,
                                                    mCurrentClass);
                                        }
                                        if (mListener != null)
                                            mListener.onRecieved(Profile.this);
                                    }
                                }
                            }
                        }
                    }

                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Network and HTTP failures reported by Volley are the only path to
                        // onFailed.
                        if (mListener != null)
                            mListener.onFailed(Profile.this);
                    }

                }, getCommonInfo(), User.getInstance().getCookieHeader());
    }

    /**
     * @param obj
     * @return true if assigned object has same class with original;false if
     *         not.
     */
    public boolean setEntry(Object obj) {
        // Requires the exact class, so a subclass instance is rejected.
        if (obj.getClass().equals(mCurrentClass)) {
            mEntry = obj;
            return true;
        } else {
            return false;
        }
    }

    private String entryToString() {
        Gson gson = new Gson();
        return gson.toJson(mEntry, mCurrentClass);
    }

    private WeakReference<Context> tmpContext;

    /**
     * Uses the entry's runtime class. ProfileEntry, for example, yields "user_plugins" from its
     * annotation, and an unannotated class yields its simple name.
     */
    private String myKeyName() {
        ProfileKeyName md = mEntry.getClass().getAnnotation(
                ProfileKeyName.class);

        if (md == null) {
            return mEntry.getClass().getSimpleName();
        } else {
            return md.value();
        }
    }

    /**
     * Save entry into server database and preference of Android client. Async.
     * 
     * @param context
     */
    public void commit(Context context) {
        // The local copy is written synchronously first; the server update carries no listener, so
        // its outcome is not reported.
        String newKeyValue = entryToString();
        String keyName = myKeyName();
        saveInPreferences(keyName, newKeyValue, context);
        ProfileRequestUtils.updateProfile(keyName, newKeyValue, context,
                getCommonInfo(), User.getInstance().getCookieHeader());
    }

    private void saveInPreferences(String name, String keyValue, Context context) {
        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(context);
        sp.edit().putString(name, keyValue).commit();
    }

    /**
     * onRecieved fires after a successful server read, and onFailed fires on a request error.
     */
    public interface OnEntryRecievedListener {
        public void onRecieved(Profile target);

        public void onFailed(Profile target);
    }

}

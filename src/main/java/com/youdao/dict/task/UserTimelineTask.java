/*
 * Loads a page of timeline entries from the endpoint tied to a Type, optionally narrowed by
 * userId, a time value and a page size. The response must carry "success" true and a non-empty
 * "data" value; Gson parses that value into a list, using a custom adapter for UserTimeline.Type.
 * A non-null list goes to onSuccess. Null goes to onFail with the code, message and exception that
 * doInBackground recorded.
 */
package com.youdao.dict.task;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.youdao.common.network.NetworkTasks;
import com.youdao.common.network.YDUrl;
import com.youdao.dict.DictSetting;
import com.youdao.dict.common.utils.UserTask;
import com.youdao.dict.model.UserTimeline;

import java.util.ArrayList;

import org.json.JSONObject;

public class UserTimelineTask extends UserTask<Void,Void,ArrayList<UserTimeline>> {
    public interface ResultCallback{
        public void onSuccess(ArrayList<UserTimeline> resultData);
        public void onFail(int code,String msg,Exception exception);
        public void onCancel();
    }

    /**
     * Each constant carries the DictSetting endpoint used as the base URL in getUrl.
     */
    public enum Type{
        ALL(DictSetting.USER_TIMELINE_ALL),
        COMMENT(DictSetting.USER_TIMELINE_COMMENT),
        QUESTION(DictSetting.USER_TIMELINE_QUESTION),
        ANSWER(DictSetting.USER_TIMELINE_ANSWER),
        POST(DictSetting.USER_TIMELINE_POST),
        CONTRIBUTION(DictSetting.USER_TIMELINE_CONTRIBUTION),
        HELP(DictSetting.USER_TIMELINE_HELP);

        private Type(String url){
            this.url = url;
        }

        private String url;

        public String getUrl(){
            return url;
        }
    }

    private Type mType;
    private String mUserId;
    private long mTime;
    private int mSize;
    private ResultCallback mCallback;
    private Exception mException;
    /**
     * This default and mCode -1 remain when the request throws or the response is empty.
     */
    private String mMsg = "Known Error";
    private int mCode = -1;

    public UserTimelineTask(@NonNull Type type, String userId, long time, int size, ResultCallback callback){
        mType = type;
        mUserId = userId;
        mTime = time;
        mSize = size;
        mCallback = callback;
    }

    public UserTimelineTask(Type type, String userId, ResultCallback callback){
        // -1 is not positive, so getUrl leaves out "time" and "size" for this form.
        this(type, userId, -1, -1, callback);
    }

    @Override
    public ArrayList<UserTimeline> doInBackground(Void... params) {
        final String url = getUrl();
        NetworkTasks.GetStringTask task = new NetworkTasks.GetStringTask(url);
        try {
            final String json = task.execute();
            if (!TextUtils.isEmpty(json)) {
                JSONObject data = new JSONObject(json);
                final boolean success = data.optBoolean("success", false);
                // org.json's optString turns a JSON array into its text, which Gson then parses
                // back.
                final String items = data.optString("data");
                if (success && !TextUtils.isEmpty(items)) {
                    final Gson gson = new GsonBuilder()
                            .registerTypeAdapter(UserTimeline.Type.class,new UserTimeline.TypeSerializer())
                            .create();
                    try {
                        java.lang.reflect.Type token = new TypeToken<ArrayList<UserTimeline>>() {
                        }.getType();
                        ArrayList<UserTimeline> timelines = gson.fromJson(items, token);
                        return timelines;
                    } catch (JsonSyntaxException e) {
                        e.printStackTrace();
                        // Malformed "data" gives an empty list, not null, so the caller gets
                        // onSuccess with no entries instead of onFail.
                        return new ArrayList<>();
                    }
                }
                // Reached when "success" is false or "data" is empty. optString gives "" and
                // optInt gives 0 for missing keys, replacing the defaults.
                mMsg = data.optString("msg");
                mCode = data.optInt("code");
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Thrown before any field is set, so msg and code keep their defaults alongside the
            // exception.
            mException = e;
        }
        return null;
    }

    @Override
    public void onCancelled() {
        // Forwards the cancel straight to the callback without calling the superclass method.
        mCallback.onCancel();
    }

    @Override
    public void onPostExecute(ArrayList<UserTimeline> resultData) {
        if (resultData != null) {
            mCallback.onSuccess(resultData);
        } else {
            mCallback.onFail(mCode,mMsg,mException);
        }
    }

    private String getUrl() {
        final YDUrl.Builder builder = new YDUrl.Builder(mType.getUrl());
        if (!TextUtils.isEmpty(mUserId)) {
            builder.addParam("userId",mUserId);
        }
        // Values of 0 or below are left out; for example, time 0 sends no "time" parameter.
        if(mTime > 0){
            builder.addParam("time",""+mTime);
        }
        if(mSize > 0){
            builder.addParam("size",""+mSize);
        }
        final YDUrl url = builder.build();
        return url.toUrlString(true);
    }
}

/*
 * Fetches the current user's nickname and profile fields with two POST requests in the background,
 * merges them, stores the result in the shared User singleton and reports the outcome to a
 * Completion callback. doInBackground runs both fetchers first, then both parsers, and the
 * nickname only overrides the parsed profile's nickname when it is non-empty. Any failure is kept
 * in the exception field and the method returns null, so onPostExecute picks onError or onSuccess
 * by that field rather than by the result.
 */
package com.youdao.community.task;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.RequestBody;
import com.youdao.common.network.NetworkTasks;
import com.youdao.dict.common.User;
import com.youdao.dict.common.utils.UserTask;
import com.youdao.dict.model.UserProfile;

import java.io.IOException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeoutException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取用户profile使用。
 */
public class UserProfileTask extends UserTask<Void, Void, UserProfile> {

    @SuppressWarnings("unused")
    private static final String TAG = "UserProfileTask";
    private static final boolean DEBUG = true;

    /**
     * May be null; onPostExecute then reports nothing, and the profile is only stored in User.
     */
    private Completion<UserProfile> callback;

    private String userId;
    /**
     * Written by doInBackground on any failure and read by onPostExecute; nothing in this class
     * clears it, so once set it sends every later onPostExecute of this instance to onError.
     */
    private Exception exception;

    public UserProfileTask(String userId, Completion<UserProfile> callback) {
        this.callback = callback;
        this.userId = userId;
    }

    @Override
    public UserProfile doInBackground(Void... args) {
        try {
            // Both requests finish before any parsing, so a failing profile request fails the
            // whole task even when the nickname came back.
            String nicknameJson = getNickname();
            String profileJson = getUserProfileString();
            String nickname = parseNickname(nicknameJson);
            UserProfile userProfile = parseUserProfile(profileJson);
            // optString yields an empty string for a missing nickname, and in that case the
            // nickname Gson parsed from the profile values is kept.
            if (!TextUtils.isEmpty(nickname)) {
                userProfile.nickname = nickname;
            }
            // The parsed object is handed to the singleton's profile and persisted, and the
            // singleton's own profile instance is returned, not the freshly parsed one.
            User.getInstance().getUserProfile().setUserProfile(userProfile);
            User.getInstance().saveUserProfile();
            return User.getInstance().getUserProfile();
        } catch (InterruptedException e) {
            exception = e;
        } catch (ExecutionException e) {
            exception = e;
        } catch (IOException e) {
            exception = e;
        } catch (JSONException e) {
            exception = e;
        } catch (TimeoutException e) {
            exception = e;
        } catch (Exception e) {
            exception = e;
        }

        // Reached only after a failure, with exception already set.
        return null;
    }

    /**
     * 获取用户昵称
     */
    private String getNickname() throws InterruptedException, ExecutionException, IOException, TimeoutException{
        // The nickname request sends an empty form, unlike the profile request, which passes
        // userId.
        RequestBody formBody = new FormEncodingBuilder().build();
        NetworkTasks.PostTask postTask;
        try {
            postTask = new NetworkTasks.PostTask("http://dict.example//profile/nickname/my?", formBody);
            String data = postTask.execute();
            if (TextUtils.isEmpty(data)) {
                throw new IOException("Fetch nickname back empty string");
            }
            return data;
        } catch (Exception e) {
            throw new TimeoutException();
        }
    }

    private String getUserProfileString() throws InterruptedException, ExecutionException, IOException, TimeoutException {
        // Field names to fetch in one batch; the array is sent as a JSON string in the content
        // form field, for example ["option_gender","option_birthyear",...].
        JSONArray jsonArray = new JSONArray();
        jsonArray.put("option_gender");
        jsonArray.put("option_birthyear");
        jsonArray.put("option_birthmonth");
        jsonArray.put("option_birthday");
        jsonArray.put("option_education");
        jsonArray.put("option_school");
        jsonArray.put("option_occupation");
        jsonArray.put("option_introduction");
        jsonArray.put("option_avatar");
        jsonArray.put("option_province");
        jsonArray.put("option_lv1city");
        jsonArray.put("option_lock");
        jsonArray.put("num:user_queryword");
        jsonArray.put("num:user_indexdetail");

        RequestBody formBody = new FormEncodingBuilder()
        .add("userid", userId)
        .add("content", jsonArray.toString())
        .build();

        NetworkTasks.PostTask postTask;
        try {
            postTask = new NetworkTasks.PostTask("http://dict.example/profile/batch/get?", formBody);
            String data = postTask.execute();
            if (TextUtils.isEmpty(data)) {
                throw new IOException("Fetch user profile back empty string");
            }
            return data;
        } catch (Exception e) {
            throw new TimeoutException();
        }

    }

    @Override
    public void onPostExecute(final UserProfile userProfile) {
        if (callback != null) {
            if (exception != null) {
                callback.onError(exception);
            } else {
                callback.onSuccess(userProfile);
            }
        }
    }

    private String parseNickname(String response) throws IOException, JSONException {
        JSONObject json = new JSONObject(response);
        // The error field is read as a string and converted. Example: {"error":"0","nickname":"a"}
        // returns "a", while {"error":"3"} throws with the whole JSON in the message.
        int errorCode = Integer.valueOf(json.getString("error"));
        if (errorCode != 0) {
            throw new IOException("Error! data = " + json.toString());
        }
        return json.optString("nickname");
    }

    private UserProfile parseUserProfile(String   response) throws IOException, JSONException {
        JSONObject json = new JSONObject(response);
        int errorCode = Integer.valueOf(json.getString("error"));
        // Only error 0 with a non-empty values string produces a profile; every other response
        // falls through to the IOException below.
        if (errorCode == 0) {
            String values = json.getString("values");
            if (!TextUtils.isEmpty(values)) {
                Gson gson = new Gson();
                UserProfile userProfile = gson
                        .fromJson(values, new TypeToken<UserProfile>() {
                        }.getType());
                // Gson can return null instead of throwing, and that case is turned into an
                // IOException here.
                if (userProfile == null) {
                    throw new IOException("Parse user profile error!");
                }
                return userProfile;
            }
        }

        throw new IOException("Error, data = " + json.toString());
    }

    /**
     * When a callback is set, each onPostExecute calls exactly one of these two methods.
     */
    public interface Completion<T> {
        void onSuccess(T result);
        void onError(Exception exception);
    }

}

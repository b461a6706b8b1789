/*
 * A background task that finds a free nickname through the profile service and sets it. It then
 * sets the avatar to the account's image url or a default, and saves the user profile. The result,
 * the chosen name or an error, goes to a Completion. findAvailableNickname tries up to eleven
 * candidates. setupNickname and setupAvatarUrl post the values. Every step writes failures into
 * one shared exception field, and onPostExecute checks that field before reporting success. The
 * nested AvatarTask runs only the avatar step and also checks the service's response.
 */
package com.youdao.community.task;

import android.text.TextUtils;

import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.RequestBody;
import com.youdao.common.DeviceUtils;
import com.youdao.common.network.NetworkTasks;
import com.youdao.dict.common.User;
import com.youdao.dict.common.utils.UserTask;
import com.youdao.dict.model.UserProfile;

import java.util.concurrent.ExecutionException;

import org.json.JSONException;
import org.json.JSONObject;

public class NicknameAvatarTask extends UserTask<Void, Void, String> {
    /**
     * Bounds the number of check requests. The candidates run from the base name, through the base
     * name with suffixes 1 to 9, to one generated name on the last try.
     */
    private static final int MAX_TRY_TIMES = 11;
    private static final String TAG = "AutoSetNicknameTask";
    /**
     * Used whenever the account has no image url, both here and in AvatarTask.
     */
    private static final String DEFAULT_AVATAR_URL = "http://static.example/dict/luna_comments/images/avatar.png";

    private final String nickName;
    private Completion completion;
    /**
     * Shared by all three steps; a later failure overwrites an earlier one, and any value makes
     * onPostExecute report an error.
     */
    private Exception exception;

    /**
     * A null or empty nickname is replaced by a generated one built from DeviceUtils.imei()
     * followed by the current milliseconds.
     */
    public NicknameAvatarTask(String nickName, Completion completion) {
        if (TextUtils.isEmpty(nickName)) {
            this.nickName = createUniqueNickName();
        } else {
            this.nickName = nickName;
        }

        this.completion = completion;
    }

    @Override
    public String doInBackground(Void... params) {
        String realName = findAvailableNickname();
        if (!TextUtils.isEmpty(realName)) {
            setupNickname(realName);
            setupAvatarUrl();
            User.getInstance().saveUserProfile();
        } else {
            realName = null;
        }

        return realName;
    }

    /**
     * Each pass posts the current candidate. Code 102 moves to the base name with the pass number
     * appended, and code 202 switches to a generated name. Code 0 returns the candidate at once.
     * Any other code, or any exception, retries the same candidate on the next pass.
     */
    private String findAvailableNickname() {
        String tryName = nickName;

        Exception tryException = null;

        for (int i = 1; i <= MAX_TRY_TIMES; ++i) {
            try {
                RequestBody checkBody = new MultipartBuilder().type(MultipartBuilder.FORM).
                        addFormDataPart("userid", User.getInstance().getUserid()).
                        addFormDataPart("nickname", tryName).build();

                String result = new NetworkTasks.PostTask("http://dict-service.example/profile/nickname/contains?", checkBody).execute();
                JSONObject jsResult = new JSONObject(result);
                // The "error" value is read as a string and parsed; a non-numeric value throws and
                // counts as a failed pass.
                int errorCode = Integer.valueOf(jsResult.getString("error"));
                if (errorCode == 102) {
                    tryName = nickName + i;

                    // For example, with the base name "tom", passes 1 to 9 that get code 102
                    // produce tom1 to tom9. Pass 10 replaces its suffix with a generated name,
                    // which pass 11 then checks.
                    if (i == MAX_TRY_TIMES - 1) {
                        tryName = createUniqueNickName();
                    }
                } else if (errorCode == 202) {
                    tryName = createUniqueNickName();

                } else if (errorCode == 0) {
                    return tryName;
                }

            } catch (Exception e) {
                tryException = e;
            }
        }

        // Only the last exception from the loop is kept, and it is reported only when no candidate
        // was accepted.
        if (tryException != null) {
            exception = tryException;
        }

        return null;
    }

    /**
     * Updates the in-memory profile's nickname only on code 0. Any other code, or a request or
     * parse failure, is recorded as the task's exception.
     */
    private void setupNickname(String nickName) {
        try {
            RequestBody setBody = new MultipartBuilder().type(MultipartBuilder.FORM).
                    addFormDataPart("userid", User.getInstance().getUserid()).
                    addFormDataPart("nickname", nickName).build();

            String result = new NetworkTasks.PostTask("http://dict-service.example/profile/nickname/set?", setBody).execute();
            JSONObject jsResult = new JSONObject(result);
            int errorCode = Integer.valueOf(jsResult.getString("error"));
            if (errorCode == 0) {
                UserProfile profile = User.getInstance().getUserProfile();
                profile.nickname = nickName;

            } else {
                exception = new Exception("set nickname fail");
            }
        } catch (Exception e) {
            exception = e;
        }
    }

    /**
     * Always updates the in-memory profile's avatar url, even if the post then fails. A new
     * UserProfile carrying only the avatar url is what gets posted. The response is not checked;
     * only thrown exceptions are recorded.
     */
    private void setupAvatarUrl() {
        try {
            UserProfile userProfile = User.getInstance().getUserProfile();

            if (TextUtils.isEmpty(User.getInstance().getImageUrl())) {
                userProfile.avatarUrl = DEFAULT_AVATAR_URL;
            } else {
                userProfile.avatarUrl = User.getInstance().getImageUrl();
            }

            UserProfile profile = new UserProfile();
            profile.avatarUrl = userProfile.avatarUrl;
            RequestBody setBody = new MultipartBuilder().type(MultipartBuilder.FORM).
                    addFormDataPart("userid", User.getInstance().getUserid()).
                    addFormDataPart("content", profile.getJsonString()).build();
            new NetworkTasks.PostTask("http://dict-service.example/profile/batch/set?", setBody).execute();
        } catch (Exception e) {
            exception = e;
        }
    }

    @Override
    public void onPostExecute(String nickName) {
        if (completion != null) {
            if (exception != null) {
                completion.onError(exception);
            } else {
                completion.onSuccess(nickName);
            }
        }
    }

    private String createUniqueNickName() {
        return DeviceUtils.imei() + System.currentTimeMillis();
    }

    /**
     * Runs the same avatar update as setupAvatarUrl, but checks the service's code and delivers
     * the avatar url. It keeps its own exception field, separate from the outer task's.
     */
    public static class AvatarTask extends UserTask<Void, Void, String> {

        private Completion completion;
        private Exception exception;

        public AvatarTask(Completion completion) {
            this.completion = completion;
        }

        @Override
        public String doInBackground(Void... params) {
            // Every catch branch stores the exception the same way; on any failure the result is
            // null and onPostExecute reports the error.
            try {
                return requestAvatarUrl();
            } catch (NumberFormatException e) {
                exception = e;
            } catch (InterruptedException e) {
                exception = e;
            } catch (ExecutionException e) {
                exception = e;
            } catch (JSONException e) {
                exception = e;
            } catch (Exception e) {
                exception = e;
            }

            return null;
        }

        @Override
        public void onPostExecute(String avatarUrl) {
            if (completion != null) {
                if (exception != null) {
                    completion.onError(exception);
                } else {
                    completion.onSuccess(avatarUrl);
                }
            }
        }

        /**
         * The in-memory profile's avatar url is changed before the post, so it stays changed even
         * when the service returns a nonzero code and this throws.
         */
        private String requestAvatarUrl() throws Exception {
            UserProfile userProfile = User.getInstance().getUserProfile();
            if (TextUtils.isEmpty(User.getInstance().getImageUrl())) {
                userProfile.avatarUrl = DEFAULT_AVATAR_URL;
            } else {
                userProfile.avatarUrl = User.getInstance().getImageUrl();
            }

            UserProfile profile = new UserProfile();
            profile.avatarUrl = userProfile.avatarUrl;

            RequestBody setBody = new MultipartBuilder().type(MultipartBuilder.FORM).
                    addFormDataPart("userid", User.getInstance().getUserid()).
                    addFormDataPart("content", profile.getJsonString()).build();

            String result = new NetworkTasks.PostTask("http://dict-service.example/profile/batch/set?", setBody).execute();
            JSONObject jsResult = new JSONObject(result);
            String errorCode = jsResult.getString("error");

            if (Integer.valueOf(errorCode) == 0) {
                return profile.avatarUrl;
            } else {
                throw new Exception("Set user avatar fail");
            }
        }
    }

    /**
     * Both tasks hold a raw Completion, so for both of them onSuccess receives a String: the
     * nickname or the avatar url.
     */
    public interface Completion<T> {
        void onSuccess(T t);

        void onError(Exception e);
    }
}

/*
 * Holds the signed-in account as one process-wide instance whose identity and cookie fields are
 * mirrored to a preference entry as JSON. init loads that entry once, either from the
 * user_id/session_cookie key scheme via update, which rewrites it in the toString scheme, or from
 * the toString scheme via setValue. Login code then calls updateAndBindAccount, and sign-out goes
 * through logoutAndUnbindAccount or logout, which clear the fields, wipe local wordbook and cookie
 * state and post a LoginState event. A per-user profile is kept in preferences under the user id
 * and reloaded whenever the fields are set.
 */
package com.youdao.dict.common;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.CookieManager;

import com.google.gson.Gson;
import com.tencent.tauth.Tencent;
import com.youdao.common.log.YLog;
import com.youdao.dict.common.consts.Configs;
import com.youdao.dict.common.utils.PreferenceUtil;
import com.youdao.dict.event.LoginState;
import com.youdao.dict.model.UserProfile;
import com.youdao.dict.review.DictReviewTaskNotifyService;
import com.youdao.mdict.push.PushManager;
import com.youdao.vocabulary.datacenter.VocabularyDataManager;

import java.io.File;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class User implements Serializable {
	/**
	 * Kept fixed so serialized instances stay readable; changing it makes deserialization reject
	 * them with InvalidClassException.
	 */
	private static final long serialVersionUID = 4122505104204633338L;
	private String username;
    private String userid;
    private String persistCookie;
    private String sessionCookie;
    private String loginCookie;
    private String type; //urstoken for web account, cqq for qq
    private String imageUrl;
    /**
     * Starts as an empty UserProfile and is replaced by loadUserProfile only when userid is
     * non-empty.
     */
    private UserProfile profile = new UserProfile();

    private User() {

    }

    private User(String username, String userid, String persistCookie,
                 String sessionCookie,String loginCookie,String type, String imageUrl) {
        this.username = username;
        this.userid = userid;
        this.persistCookie = persistCookie;
        this.sessionCookie = sessionCookie;
        this.loginCookie = loginCookie;
        this.type = type;
        this.imageUrl = imageUrl;
    }

    /**
     * Null until init runs; getInstance returns it unchecked, so callers before init get null.
     */
    private static User instance;

    public static void init(Context context) {
        // Later calls do nothing once the instance exists, so the stored entry is read only the
        // first time.
        if (instance == null) {
            instance = new User();
            String login_info = PreferenceUtil.getString(
                    "com.youdao.bisheng.user_info", null);
            // If parsing throws, the exception is swallowed and the instance keeps null fields,
            // which isLogin reports as logged out.
            try {
                JSONObject jsonObject = new JSONObject(login_info);
                // Entries with user_id and session_cookie go through update. That forces type to
                // urstoken, leaves imageUrl null and saves the entry back under the toString key
                // names, so later launches take the else branch.
                if (jsonObject.has("user_id") && jsonObject.has("session_cookie")) {
                    instance.update(jsonObject.optString("user_name", null),
                            jsonObject.optString("user_id", null),
                            jsonObject.optString("persist_cookie", null),
                            jsonObject.optString("session_cookie", null),
                            jsonObject.optString("login_cookie", null),
                            "urstoken",
                            null);
                } else {
                    // Reads the key names that toString writes; setValue does not save, because
                    // the values came from that entry.
                    instance.setValue(jsonObject.optString("username", null),
                            jsonObject.optString("userid", null),
                            jsonObject.optString("DICT-PC", null),
                            jsonObject.optString("DICT_SESS", null),
                            jsonObject.optString("DICT_LOGIN", null),
                            jsonObject.optString("type", null),
                            jsonObject.optString("imageurl", null));
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Sets every field and reloads the profile but, unlike update, does not write the preference
     * entry.
     */
    public void setValue(String username, String userid, String persistCookie,
                         String sessionCookie,String loginCookie,String type, String imageUrl) {
        this.username = username;
        this.userid = userid;
        this.persistCookie = persistCookie;
        this.sessionCookie = sessionCookie;
        this.loginCookie = loginCookie;
        this.type = type;
        this.imageUrl = imageUrl;
        loadUserProfile();
    }

    public void updateAndBindAccount(Context ctx,String username, String userid, String persistCookie,
                                     String sessionCookie,String loginCookie,String type, String imageUrl) {
        update(username, userid, persistCookie, sessionCookie, loginCookie, type, imageUrl);
        // Push binding and the review notification service start only for a non-null userid; the
        // fields are saved either way.
        if (userid != null) {
            PushManager.getInstance().checkBindAccount(true);
            DictReviewTaskNotifyService.startVocabService(ctx);
        }
    }

    private void update(String username, String userid, String persistCookie,
                        String sessionCookie,String loginCookie,String type, String imageUrl) {
        this.username = username;
        this.userid = userid;
        this.persistCookie = persistCookie;
        this.sessionCookie = sessionCookie;
        this.loginCookie = loginCookie;
        this.type = type;
        this.imageUrl = imageUrl;
        // The entry is written before the profile is loaded, using the toString JSON.
        PreferenceUtil
                .putString("com.youdao.bisheng.user_info", this.toString());
        loadUserProfile();
    }

    public void logoutAndUnbindAccount(Context ctx) {
        // Must run before logout, which nulls the userid this unbind call needs.
        PushManager.getInstance().unbindAccount(userid);
        DictReviewTaskNotifyService.stopVocabService(ctx, true);
        logout(ctx);
    }

    public void logout(Context context) {
        // Only QQ logins (type cqq) also sign out of the Tencent SDK session.
        if ("cqq".equals(type)) {
            Tencent mTencent = Tencent.createInstance("TENCENT_APP_ID_PLACEHOLDER",
                    context);
            if (mTencent != null) {
                mTencent.logout(context);
            }
        }

        // 保存当前账号（退出前账号）的id
        PreferenceUtil.putString("wordbook.last_user", userid);
        // Runs before the fields are cleared, because the profile is stored with userid as its
        // preference key.
        removeUserProfile();
        // 退出时清空本地存储的单词本
        VocabularyDataManager.getInstance(context).clearAllVocabData();
        username = null;
        userid = null;
        persistCookie = null;
        sessionCookie = null;
        loginCookie = null;
        type = null;
        imageUrl = null;
        // With every field null, the saved JSON has no keys, so the next init takes the else
        // branch and leaves the user logged out.
        PreferenceUtil.putString("com.youdao.bisheng.user_info", this.toString());
        YLog.e("logout", "removed");

        // 退出登录后，把ask的东西eraser掉
        PreferenceUtil.putBoolean("wordbook.asked", false);

        // 本地数据和服务端同步完成的标志
        PreferenceUtil.putBoolean("wordbook.local_merge_finished", false);

        // 未同步的数据啊
        PreferenceUtil.putBoolean("never_sync", true);

        // 需要刷新rn页面
        PreferenceUtil.putBoolean("need_refresh_rn", true);

        PreferenceUtil.remove("wordbook.new_tag");
        PreferenceUtil.remove("wordbook.default");

        CookieManager.getInstance().removeAllCookie();

        new File(Configs.AVATAR_CACHE_FILE).delete();

        // Posted last, so subscribers see the already cleared fields and preferences.
        LoginState state = new LoginState();
        state.isLogOut = true;
        EventBus.getDefault().post(state);
    }

    public static User getInstance() {
        return instance;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getPersistCookie() {
        return persistCookie;
    }

    public void setPersistCookie(String persistCookie) {
        this.persistCookie = persistCookie;
    }

    public String getSessionCookie() {
        return sessionCookie;
    }

    public void setSessionCookie(String sessionCookie) {
        this.sessionCookie = sessionCookie;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getLoginCookie() {
        return loginCookie;
    }

    public void setLoginCookie(String loginCookie){
        this.loginCookie = loginCookie;
    }

    public String getCookieString() {
        // Returns null when logged out. Otherwise the values come from the shared instance rather
        // than this object, for example DICT_SESS=s1;DICT_LOGIN=l1.
        String cookie = null;
        if (isLogin()) {
            cookie = "DICT_SESS=" + getInstance().getSessionCookie() +
                    ";" +"DICT_LOGIN=" + getInstance().getLoginCookie();
        }

        return cookie;
    }

    public Map<String, String> getCookieHeader() {
        Map<String, String> header = new HashMap<String, String>();
        // When logged out the Cookie value is null, because getCookieString returns null.
        header.put("Cookie", getCookieString());
        return header;
    }

    public Boolean isLogin() {
        // All five identity and cookie fields must be non-empty; type and imageUrl are not
        // checked.
        return !TextUtils.isEmpty(username)
                && !TextUtils.isEmpty(userid)
                && !TextUtils.isEmpty(persistCookie)
                && !TextUtils.isEmpty(sessionCookie)
                && !TextUtils.isEmpty(loginCookie);
    }

    public boolean isVip() {
        return false;
    }

    @Override
    public String toString() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("username", username);
            jsonObject.put("userid", userid);
            jsonObject.put("DICT-PC", persistCookie);
            jsonObject.put("DICT_SESS", sessionCookie);
            jsonObject.put("DICT_LOGIN",loginCookie);
            jsonObject.put("type", type);
            jsonObject.put("imageurl", imageUrl);
        } catch (JSONException e) {

        }
        return jsonObject.toString();
    }

    public String getNickname() {
        // Only urstoken accounts are trimmed to the part before the first @, so name@host gives
        // name; other types return username unchanged.
        if ("urstoken".equals(type) && username != null
                && username.contains("@")) {
            // 如果用户是邮箱用户，取出 @之前的作为nickname
            return username.split("@")[0];
        } else {
            return username;
        }
    }

    public String getParsedNickname() {
        StringBuilder sb = new StringBuilder();
        String nickname = getNickname();
        if (nickname != null) {
            // Names longer than three characters have the two characters starting at the middle
            // index replaced by **. For example, abcdef has middle 3 and becomes abc + ** + f =
            // abc**f. Shorter names are kept whole, and a null nickname gives an empty string.
            if (nickname.length() > 3) {
                int middle = nickname.length() / 2;
                sb.append(nickname.substring(0, middle)).append("**")
                        .append(nickname.substring(middle + 2, nickname.length()));
            } else {
                sb.append(nickname);
            }
        }
        return sb.toString();
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getUserIcon() {
        UserProfile profile = getUserProfile();
        // Prefers the profile's avatar URL and falls back to imageUrl when the profile is null or
        // its avatar is empty.
        return (profile != null && !TextUtils.isEmpty(profile.avatarUrl))
                ? profile.avatarUrl
                : imageUrl;
    }

    public void loadUserProfile() {
        // Skipped for an empty userid, which keeps whatever profile is already held.
        if (!TextUtils.isEmpty(userid)) {
            String profileString = PreferenceUtil.getString(userid, null);
            profile = UserProfile.newInstance(profileString);
        }
    }

    public void saveUserProfile() {
        // Saves the profile as Gson JSON under the same userid key that loadUserProfile reads;
        // nothing is saved without a userid.
        if (!TextUtils.isEmpty(userid)) {
            Gson gson = new Gson();
            String profileString = gson.toJson(profile);
            if (!TextUtils.isEmpty(profileString)) {
                PreferenceUtil.putString(userid, profileString);
            }
        }
    }

    public void removeUserProfile() {
        PreferenceUtil.remove(userid);
    }

    public void setUserProfile(UserProfile profile) {
        this.profile = profile;
    }

    public UserProfile getUserProfile() {
        return profile;
    }
}

/*
 * Answers A/B-test questions from three sources: boolean flags that network checks store in
 * preferences, the agent's abtest string, and a JSON config parsed into AbTestItem. requestAbTest
 * downloads the config and saves the raw JSON. loadAbTestItem parses it once into a field, and
 * every config getter calls it first, using fixed defaults when no item could be parsed. Because
 * the field is read only while null and is never cleared here, a newly saved config is used only
 * by an instance that has not loaded one yet.
 */
package com.youdao.common;

import android.content.Context;
import org.apache.commons.io.IOUtils;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.youdao.baike.fragment.BaikeFragment;
import com.youdao.common.log.YLog;
import com.youdao.common.network.NetworkTasks;
import com.youdao.common.network.YDUrl;
import com.youdao.community.fragment.CommunityFragment;
import com.youdao.dict.DictApplication;
import com.youdao.dict.R;
import com.youdao.dict.common.User;
import com.youdao.dict.common.utils.MultiProcessPreferences;
import com.youdao.dict.common.utils.PreferenceUtil;
import com.youdao.dict.env.Env;
import com.youdao.dict.fragment.VoiceTranslationFragment;
import com.youdao.dict.model.AbTestItem;
import com.youdao.dict.statistics.Stats;
import com.youdao.dict.widget.InnerBannerView;
import com.youdao.ydvolley.AuthFailureError;
import com.youdao.ydvolley.RequestQueue;
import com.youdao.ydvolley.Response;
import com.youdao.ydvolley.VolleyError;
import com.youdao.ydvolley.toolbox.StringRequest;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

public class AbTest {

    private static final String TAG = "AbTest";
    /**
     * Created eagerly, so getInstance never returns null.
     */
    private static AbTest sAbTest = new AbTest();
    /**
     * Stays null until loadAbTestItem parses a config; if parsing fails it stays null, and the
     * next getter call tries to load again.
     */
    private AbTestItem abTestItem;
    /**
     * Fallbacks used by the infoline getters when there is no config or the config leaves the
     * value null.
     */
    private final int DEFAULT_COMMENT_LINE = 20;
    private final int DEFAULT_LIKE_LINE = 50;
    private final int DEFAULT_VISIT_LINE = 0;

    public static AbTest getInstance() {
        return sAbTest;
    }

    public static enum AbTestType {
        DICT_AD,
        DICT_CREDIT,
        AUTO_REFRESH_WIFI_OLD,
        AUTO_REFRESH_ALWAYS,
        AUTO_REFRESH_ALWAYS_SHORT_TIME
    }

    private AbTest() {
    }

    /**
     * DICT_AD and DICT_CREDIT fall through to the shared return. The AUTO_REFRESH cases return
     * straight from the switch, and TextUtils.equals gives false when the agent value is null.
     */
    public boolean isAbTest(AbTestType type) {
        boolean isAbTest = false;
        switch (type) {
            case DICT_AD:
                isAbTest = isAdAbTest();
                break;
            case DICT_CREDIT:
                isAbTest = isCreditAbTest();
                break;
            case AUTO_REFRESH_WIFI_OLD:
                return TextUtils.equals("9", Env.agent().abtest());
            case AUTO_REFRESH_ALWAYS:
                return true;


            case AUTO_REFRESH_ALWAYS_SHORT_TIME:
                return TextUtils.equals("5", Env.agent().abtest());
        }
        return isAbTest;
    }

    /**
     * Only DICT_AD and DICT_CREDIT start any work, and only the credit check uses the queue; every
     * other type does nothing.
     */
    public void fetchAbTest(RequestQueue queue, AbTestType type) {
        switch (type) {
            case DICT_AD:
                fetchAdAbTest();
                break;
            case DICT_CREDIT:
                fetchCreditAbTest(queue);
                break;
        }
    }

    /**
     * Runs the task synchronously on the calling thread. An empty response is not stored, and any
     * exception is logged and swallowed, so the saved config stays as it was.
     */
    public void requestAbTest() {
        try {
            String response = new NetworkTasks.AbTestTask().execute();
            if (!TextUtils.isEmpty(response)) {
                saveAbTestItem(response);
            }
        } catch (Exception e) {
            YLog.w(this, "reqest abtest error", e);
        }
    }

    private boolean isCommAbTest() {
        return true;
    }

    private boolean isCreditAbTest() {
        return PreferenceUtil.getBoolean("_credit_ab_test", false);
    }

    private boolean isAdAbTest() {
        return InnerBannerView.hasData(DictApplication.getInstance());
    }

    private void fetchCreditAbTest(RequestQueue queue) {
        doFetchAbTest(queue, "https://points.example/credits/access/get", "_credit_ab_test");
    }

    /**
     * An empty URL stores true at once without a request; otherwise the flag under key is written
     * later by one of the Volley callbacks.
     */
    private void doFetchAbTest(RequestQueue queue, String url, final String key) {
        if (TextUtils.isEmpty(url)) {
            PreferenceUtil.putBoolean(key, true);
        } else {
            StringBuilder sb = new StringBuilder(url).append("?");
            Env.agent().readAbtest();
            // Logged in, the URL becomes url?userid=<id> followed by the YDUrl query string.
            // Logged out, substring(1) drops that string's first character so it follows the ?
            // directly.
            if (User.getInstance().isLogin()) {
                sb.append("userid=").append(User.getInstance().getUserid());
                sb.append(new YDUrl.Builder().build().toUrlString(true));
            } else {
                sb.append(new YDUrl.Builder().build().toUrlString(true).substring(1));
            }
            StringRequest request = new StringRequest(sb.toString(),
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            YLog.d(TAG, key + " Is in abtest = " + response);
                            if (!TextUtils.isEmpty(response)) {
                                // Boolean.valueOf is case-insensitive and gives false for anything
                                // but "true": "TRUE" stores true, "1" stores false. An empty body
                                // leaves the previous flag in place.
                                PreferenceUtil.putBoolean(key, Boolean.valueOf(response));
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // A failed request stores false, so isCreditAbTest reports false until
                            // a later success.
                            PreferenceUtil.putBoolean(key, false);
                            YLog.w(TAG, "In function doFetchAbTest error. error = " + error);
                        }
                    }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    return User.getInstance().getCookieHeader();
                }
            };
            queue.add(request);
        }
    }

    private void fetchAdAbTest() {
        InnerBannerView.refresh(DictApplication.getInstance().getApplicationContext());
    }

    /**
     * Sources are tried in order: the saved "ab_test_item" preference, the bundled
     * abtest/abtest.json asset, then the inline JSON below if the asset read throws IOException.
     */
    public void loadAbTestItem() {
        if (abTestItem == null) {
            String abTestString = MultiProcessPreferences.getDefaultSharedPreferences(DictApplication.getInstance().getApplicationContext()).getString("ab_test_item", null);
            if (TextUtils.isEmpty(abTestString)) {
                InputStream in = null;
                try {
                    in = DictApplication.getInstance().getAssets().open("abtest/abtest.json");
                    abTestString = IOUtils.toString(in, "UTF-8");
                } catch (IOException e) {
                    e.printStackTrace();
                    Stats.doOtherStatistics("loadAbtestError", null);
                    // Built-in config used when the asset cannot be read; the failure is also
                    // reported as a "loadAbtestError" statistic.
                    abTestString = "{\"secondTab\":{\"baike\":[-1,1,3,4,5,6,7,8,0],\"voice\":[2],\"xuetang\":[],\"comm\":[9]},\"commEntrance\":{\"showEntrance\":[1,2,3,4,5,6,7,8],\"unshowEntrance\":[-1,9,0]},\"callToActionTest\":{\"withAction\":[],\"withNoAction\":[0,1,2,3,4,5,6,7,8,9,-1]},\"clipboardSearch\":{\"new\":[1,2,3,4,5,6,7,8,9,0,-1],\"old\":[]},\"bannerRotationTime\":{\"seconds\":[5,6,7,8,9,10,11,12,13,14]},\"entranceCatalog\":{\"abtest\":[-1,1,2]}}";
                } finally {
                    // IOUtils.closeQuietly accepts null, so this is fine when open itself threw.
                    IOUtils.closeQuietly(in);
                }
            }
            // A null result leaves the field null, so the next getter repeats the whole load.
            abTestItem = parseAbTestItem(abTestString);
        }
    }

    /**
     * Catches Throwable, so malformed JSON or any other parse failure returns null instead of
     * propagating.
     */
    public AbTestItem parseAbTestItem(String response) {
        Gson gson = new Gson();
        try {
            return gson.fromJson(response, AbTestItem.class);
        } catch (Throwable e) {
            YLog.w(this, "parse abtestitem error", e);
            return null;
        }
    }

    public void saveAbTestItem(String response) {
        if (!TextUtils.isEmpty(response))
            MultiProcessPreferences.getDefaultSharedPreferences(DictApplication.getInstance().getApplicationContext()).putString("ab_test_item", response);
    }

    public static class TabInfo {
        public String name;
        public String tag;
        public Fragment fragment;
    }

    /**
     * If getSecondTab yields a VoiceTranslationFragment, tag is "VoiceTranslationFragment" and
     * name is R.string.voice. An unrecognised fragment class uses its simple class name as the
     * display name.
     */
    public TabInfo getSecondTabByAbTest(Context context) {
        loadAbTestItem();
        TabInfo tabInfo = new TabInfo();
        if (abTestItem != null) {
            tabInfo.fragment = abTestItem.getSecondTab();
            tabInfo.tag = tabInfo.fragment.getClass().getSimpleName();
            if (tabInfo.fragment instanceof VoiceTranslationFragment) {
                tabInfo.name = context.getString(R.string.voice);
            } else if (tabInfo.fragment instanceof BaikeFragment) {
                tabInfo.name = context.getString(R.string.baike);
            } else if (tabInfo.fragment instanceof CommunityFragment) {
                tabInfo.name = context.getString(R.string.comm);
            } else {
                tabInfo.name = tabInfo.tag;
            }
        } else {
            // Without a parsed config, the default fragment is always labelled with
            // R.string.baike.
            tabInfo.fragment = AbTestItem.makeDefaultFragment();
            tabInfo.tag = tabInfo.fragment.getClass().getSimpleName();
            tabInfo.name = context.getString(R.string.baike);
        }
        return tabInfo;
    }

    /**
     * Defaults differ per getter: no config means false here, true for isAbTestNewClipSearch and
     * false for isEntranceShow.
     */
    public boolean isAbTestWithAction() {
        loadAbTestItem();
        if (abTestItem == null) {
            return false;
        } else {
            return abTestItem.isAbTestWithAction();
        }
    }

    public boolean isAbTestNewClipSearch() {
        loadAbTestItem();
        if (abTestItem == null) {
            return true;
        } else {
            return abTestItem.isAbTestNewClipSearch();
        }
    }

    public boolean isEntranceShow() {
        loadAbTestItem();
        return abTestItem != null && abTestItem.isEntranceShow();
    }

    /**
     * Example: a config whose infoline comment line is null returns DEFAULT_COMMENT_LINE, 20; the
     * like and visit getters fall back to 50 and 0 the same way.
     */
    public int getInfolineCommentLine() {
        loadAbTestItem();
        if (abTestItem != null) {
            Integer line = abTestItem.getInfolineCommentLine();
            if (line != null) {
                return line;
            }
        }
        return DEFAULT_COMMENT_LINE;
    }

    public int getInfolineLikeLine() {
        loadAbTestItem();
        if (abTestItem != null) {
            Integer line = abTestItem.getInfolineLikeLine();
            if (line != null) {
                return line;
            }
        }
        return DEFAULT_LIKE_LINE;
    }

    public int getInfolineVisitLine() {
        loadAbTestItem();
        if (abTestItem != null) {
            Integer line = abTestItem.getInfolineVisitLine();
            if (line != null) {
                return line;
            }
        }
        return DEFAULT_VISIT_LINE;
    }

    /**
     * Returns null both when there is no config and when the config has no such ad.
     */
    public AbTestItem.FranceColumnAd getFranceColumnAd() {
        loadAbTestItem();
        if (abTestItem != null) {
            return abTestItem.getFranceColumnAd();
        }
        return null;
    }
}

/*
 * Fetches the keyword-ad configuration in the background and builds a lookup from query word to ad
 * id. onPreExecute first drops both cached entries and cancels the task when offline, so readers
 * never see data from an earlier run. doInBackground downloads the ad JSON and caches the raw
 * text. It then scans that text with regular expressions, downloads each referenced word list and
 * maps every word to its ad id. The finished map is cached in a single step at the end.
 */
package com.youdao.dict.ad.QueryVideoAd;

import android.text.TextUtils;

import com.youdao.common.log.YLog;
import com.youdao.common.network.NetworkTasks;
import com.youdao.common.network.YDUrl;
import com.youdao.dict.DictApplication;
import com.youdao.dict.DictSetting;
import com.youdao.dict.common.utils.UserTask;
import com.youdao.dict.env.Env;
import com.youdao.dict.common.utils.NetworkUtils;

import java.util.Hashtable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 获取查询广告任务
 */

public class GetQueryAdTask extends UserTask<Void,Void,Void> {


    public static final String QUERY_AD_RESULT_KEY = "query_ad_result_key";
    public static final String QUERY_AD_WORDS_KEY = "query_ad_words_key";
    public static final String QUERY_AD_WORDS_PREF = "query_ad_words_pref";
    private static final String SEP = "_";

    private static Pattern WORD_PATTERN = Pattern.compile("\"wordPackage\"\\s*:\\s*\"([^\"]*)\"");
    private static Pattern ADID_PATTERN = Pattern.compile("\"advId\"\\s*:\\s*\"([^\"]*)\"");

    private static Pattern IMG_WORD_PATTERN = Pattern.compile("\"imgWordPackage\"\\s*:\\s*\"([^\"]*)\"");
    private static Pattern IMG_ADID_PATTERN = Pattern.compile("\"imgAdvId\"\\s*:\\s*\"([^\"]*)\"");

    private static Pattern MODTIME_PATTERN = Pattern.compile("\"modTime\"\\s*:\\s*\"([^\"]*)\"");


    @Override
    public void onPreExecute() {
        super.onPreExecute();
        // Clearing runs before the network check, so a cancelled run still leaves no stale ad data
        // behind.
        clearData();

        if(!NetworkUtils.isNetworkAvailable(DictApplication.getInstance())){
            cancel(true);
        }
    }

    @Override
    public Void doInBackground(Void... voids) {
        NetworkTasks.GetStringTask queryAdVideoTask = new NetworkTasks.GetStringTask(getUrl());
        String adResult = null;
        Hashtable<String,String> wordAdMap = new Hashtable<>();
        try {
            adResult = queryAdVideoTask.execute();

            if(!TextUtils.isEmpty(adResult)){
                // The raw result is cached before parsing, so it stays even if a word-list
                // download later throws. In that case the word map stays absent, because clearData
                // removed it and the put at the end is skipped.
                DictApplication.getInstance().setCachedData(QUERY_AD_RESULT_KEY,adResult);

                //广告视频的单词包兼容代码
                Matcher wpMatcher = WORD_PATTERN.matcher(adResult);
                Matcher adidMatcher = ADID_PATTERN.matcher(adResult);

                //图片广告的单词包
                Matcher imgWpMatcher = IMG_WORD_PATTERN.matcher(adResult);
                Matcher imgAdidMatcher = IMG_ADID_PATTERN.matcher(adResult);

                //update time
                Matcher timeMatcher = MODTIME_PATTERN.matcher(adResult);
                String wordUrl,advId,modTime;
                String adWordsString;

                //广告视频单词包
                while(wpMatcher.find() && adidMatcher.find() && timeMatcher.find()){
                    wordUrl = wpMatcher.group(1);
                    advId = adidMatcher.group(1);
                    if(!TextUtils.isEmpty(wordUrl) && !TextUtils.isEmpty(advId)) {
                        adWordsString = new NetworkTasks.GetStringTask(wordUrl).execute();
                        if(!TextUtils.isEmpty(adWordsString)) {
                            //单词位于一行，多个单词用换行分隔
                            adWordsString = adWordsString.replaceAll("\ufeff", "");//清除BOM头
                            adWordsString = adWordsString.replaceAll("\r","");//清除win换行
                            String[] words = adWordsString.split("\n");
                            for (String word : words) {
                                if (!TextUtils.isEmpty(word.trim())) {
                                    // A word listed in several packages keeps the id of the last
                                    // one processed, so image-ad ids overwrite video-ad ids for
                                    // the same word.
                                    wordAdMap.put(word.trim(), advId);
                                }
                            }
                        }
                    }
                }

                //图片广告单词包
                while(imgWpMatcher.find() && imgAdidMatcher.find() && timeMatcher.find()){
                    wordUrl = imgWpMatcher.group(1);
                    advId = imgAdidMatcher.group(1);
                    if(!TextUtils.isEmpty(wordUrl) && !TextUtils.isEmpty(advId)) {
                        adWordsString = new NetworkTasks.GetStringTask(wordUrl).execute();
                        if(!TextUtils.isEmpty(adWordsString)) {
                            //单词位于一行，多个单词用换行分隔
                            adWordsString = adWordsString.replaceAll("\ufeff", "");//清除BOM头
                            adWordsString = adWordsString.replaceAll("\r","");//清除win换行
                            String[] words = adWordsString.split("\n");
                            for (String word : words) {
                                if (!TextUtils.isEmpty(word.trim())) {
                                    wordAdMap.put(word.trim(), advId);
                                }
                            }
                        }
                    }
                }

                // The map is stored even when empty, as long as the ad response itself was
                // non-empty.
                DictApplication.getInstance().setCachedData(QUERY_AD_WORDS_KEY, wordAdMap);


            }
        } catch (Exception e) {
            // Any failure, including one from a word-list download, ends parsing and is only
            // logged.
            YLog.e(GetQueryAdTask.this,e.toString());
        }

        return null;
    }

    @Override
    public void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
    }

    private void clearData() {
        DictApplication.getInstance().removeCachedData(QUERY_AD_RESULT_KEY);
        DictApplication.getInstance().removeCachedData(QUERY_AD_WORDS_KEY);
    }

    private String getUrl(){
        // These arguments fill the format placeholders of DictSetting.AD_URL in order, so their
        // order must match that string.
        String url = String.format(DictSetting.AD_URL, Env.agent().keyFrom(), Env.agent().imei(),"530","newAd",
                Env.agent().screenWidth()
                ,Env.agent().screenHeight());

        return new YDUrl.Builder(url)
                .build()
                .toUrlString(true);
    }
}

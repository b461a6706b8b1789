/*
 * Translates a trimmed input text in the background, preferring the online service and falling
 * back to a local engine. doInBackground first prepares the local engine for the detected
 * direction; without network it goes straight to getOfflineTrans, otherwise it posts a signed form
 * request and takes the first translateResult entry. Any online failure records error timing and
 * also falls back. onPostExecute passes the result, and whether it came from the offline path, to
 * the listener once.
 */
package com.youdao.dict.task;

import android.util.Pair;

import com.squareup.okhttp.Call;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Request;
import com.youdao.common.network.NetWorkManager;
import com.youdao.dict.common.consts.Configs;
import com.youdao.dict.common.utils.UserTask;
import com.youdao.dict.env.PreferenceSetting;
import com.youdao.dict.model.YDWebTranslationEntity;
import com.youdao.dict.queryserver.offline.OfflineDictManager;
import com.youdao.dict.statistics.Stats;
import com.youdao.localtransengine.TransEngine;
import com.youdao.tools.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class TranslateATask extends UserTask<Void, Void, YDWebTranslationEntity> {
    // auto的类型是0
    // --请注意，type和下面获取转换语言顺序要一致
    public static final class TRANS {
        /**
         * Each type is an index into TRANS_A_LANGUAGES and TRANS_STR, so the three must keep the
         * same order.
         */
        public static final int TYPE_AUTO = 0;
        public static final int TYPE_EN_2_CN = 1;
        public static final int TYPE_CN_2_EN = 2;
        public static final int TYPE_JA_2_CN = 3;
        public static final int TYPE_CN_2_JA = 4;
        public static final int TYPE_KR_2_CN = 5;
        public static final int TYPE_CN_2_KR = 6;
        public static final int TYPE_FR_2_CN = 7;
        public static final int TYPE_CN_2_FR = 8;
    }

    /**
     * Source and target language codes per type; the auto entry has an empty target, so no to
     * parameter is sent for it.
     */
    private static final List<Pair<String, String>> TRANS_A_LANGUAGES = new ArrayList<Pair<String, String>>() {
        {
            // 自动
            add(Pair.create("auto", ""));
            // 英文翻译成中文
            add(Pair.create("en", "zh-CHS"));
            // 中文翻译成英文
            add(Pair.create("zh-CHS", "en"));
            // 日文翻译成中文
            add(Pair.create("ja", "zh-CHS"));
            // 中文翻译成日
            add(Pair.create("zh-CHS", "ja"));
            // 韩文翻译成中文
            add(Pair.create("ko", "zh-CHS"));
            // 中文翻译成韩文
            add(Pair.create("zh-CHS", "ko"));
            // 法文翻译成中文
            add(Pair.create("fr", "zh-CHS"));
            // 中文翻译成法文
            add(Pair.create("zh-CHS", "fr"));
        }
    };

    public final static String[] TRANS_STR = new String[]{
            "AUTO",
            "EN2ZH_CN",
            "ZH_CN2EN",
            "JA2ZH_CN",
            "ZH_CN2JA",
            "KR2ZH_CN",
            "ZH_CN2KR",
            "FR2ZH_CN",
            "ZH_CN2FR",
    };

    /**
     * Returns the label for a type, or "undefine" when it is outside 0..8.
     */
    public static String getTransStr(int type) {
        return type >= 0 && type <  TRANS_STR.length ? TRANS_STR[type] : "undefine";
    }

    protected String input;
    protected int type;
    private OnTranslateComplete listener;
    private Call call;
    /**
     * Result of the local engine's init, copied into each entity built here; -1 until init runs, 0
     * lets offline translation run and -2 yields an empty offline output.
     */
    private int code = -1;

    /**
     * Tells the listener whether the delivered result came from the offline path; getOfflineTrans
     * sets it even when it returns null.
     */
    private boolean isOfflineResult = false;

    /**
     * Out-of-range types fall back to the auto pair at index 0.
     */
    public static Pair<String, String> getTransLanguage(int type) {
        return type >= 0 && type < TRANS_A_LANGUAGES.size() ?
                TRANS_A_LANGUAGES.get(type) : TRANS_A_LANGUAGES.get(0);
    }

    public TranslateATask(CharSequence input, int type) {
        // A null input throws here, since toString is called on it.
        this.input = input.toString().trim();
        this.type = type;
    }

    public TranslateATask(CharSequence input, int type, OnTranslateComplete listener) {
        this.input = input.toString().trim();
        this.type = type;
        this.listener = listener;
    }

    /**
     * Sets the listener so that we can notify after translation complete.
     *
     * @param listener callback to call.
     */
    public void setOnTranslateComplete(OnTranslateComplete listener) {
        this.listener = listener;
    }

    private YDWebTranslationEntity getOfflineTrans() {
        YDWebTranslationEntity offline = new YDWebTranslationEntity();
        offline.code = code;
        offline.input = this.input;
        //only support auto, zh->eng, eng->zh
        if(this.type ==TRANS.TYPE_AUTO || this.type == TRANS.TYPE_EN_2_CN || this.type == TRANS.TYPE_CN_2_EN){
            // Code 0 runs the local engine only if offline translation is enabled; every case
            // other than that and code -2 ends in the null return.
            if(code == 0){
                if(OfflineDictManager.getInstance().isOfflineTransEnabled()){
                    offline.output = TransEngine.instance().trans(this.input);
                    isOfflineResult = true;
                    return offline;
                }
            }
            else if (code == -2){
                //no need to offline trans but the trans result is "" so add this way for same
                offline.output = "";
                isOfflineResult = true;
                return offline;
            }
        }
        isOfflineResult = true;
        return null;
    }

    @Override
    public YDWebTranslationEntity doInBackground(Void... params) {
        try {
            isOfflineResult = false;
            //whether English or Chinese
            String enOrCh = null;
            // translate chinese to english
            if(TransEngine.instance().isCnSent(this.input)){
                enOrCh = "c2e";
            }
            // translate english to chinese
            else if(TransEngine.instance().isEnSent(this.input)){
                enOrCh = "e2c";
            }
            // Text recognised as neither Chinese nor English skips init, leaving code at its
            // initial -1 so the offline path yields null.
            if(enOrCh != null){
                this.code = TransEngine.instance().init(TransEngine.filePath(), enOrCh);
            }
            // With network use disabled the online request is never attempted.
            if (!PreferenceSetting.getInstance().networkEnableToUse()) {
                return getOfflineTrans();
            }

        }catch (Exception e) {
            e.printStackTrace();
            // A failure while preparing the engine returns null without trying the online service.
            return null;
        }

        long startTime = System.currentTimeMillis();

        try {
             // The salt is the start time in milliseconds, and the sign is the MD5 of a fixed
             // prefix, the input, the salt and a fixed key.
             String salt = String.valueOf(startTime);
             String sourceStr = "mdict" + this.input + salt + "YOUR_SIGN_SECRET";
             String sourceSign = StringUtils.convertToMD5Format(sourceStr);

            FormEncodingBuilder paramsBuilder = new FormEncodingBuilder();
            paramsBuilder.add("i", this.input);
            paramsBuilder.add("salt", salt);
            paramsBuilder.add("sign", sourceSign);

            // from/to are only sent when the type names a source language
            Pair<String, String> pair = getTransLanguage(type);
            // For example, type 2 sends from=zh-CHS and to=en, while type 0 sends from=auto with
            // no to.
            if (!StringUtils.isEmpty(pair.first)) {
                paramsBuilder.add("from", pair.first);

                if (!StringUtils.isEmpty(pair.second)) {
                    paramsBuilder.add("to", pair.second);
                }
            }

            Request request = new Request.Builder()
                    .url(Configs.TRANSLATE_A_URL())
                    .post(paramsBuilder.build())
                    .build();
            // Kept in a field so cancel() can abort the HTTP call while it is running.
            call = NetWorkManager.getInstance().getOkHttpClient().newCall(request);

            JSONTokener tokener = new JSONTokener(call.execute().body().string());
            JSONObject jo = (JSONObject) tokener.nextValue();

            int errCode = jo.optInt("errorCode");
            JSONArray translateResults = jo.optJSONArray("translateResult");

            // Success needs errorCode 0 and a non-empty translateResult; a missing array makes
            // length() throw, which also lands in the fallback below.
            if (errCode == 0 && translateResults.length() > 0) {
                Stats.doTimingStatistics("translate_query",
                        System.currentTimeMillis() - startTime, this.input, "success", "");

                YDWebTranslationEntity trans = new YDWebTranslationEntity();
                trans.code = this.code;
                trans.input = this.input;
                trans.output = translateResults.getString(0);
                isOfflineResult = false;
                return trans;
            } else {
                // Thrown so server errors take the same error-stats and offline fallback path as
                // network failures.
                throw new Exception("online error:" + errCode);
            }

        } catch (Exception ex) {
            Stats.doTimingStatistics("translate_query",
                    System.currentTimeMillis() - startTime, this.input, "error", ex.getLocalizedMessage());

            YDWebTranslationEntity trans;

            try {
                // The offline fallback may return null, which the listener then receives as the
                // result.
                trans = getOfflineTrans();
            }catch (final Exception ex2){
                return null;
            }
            return trans;
        }
    }

    @Override
    public void onPostExecute(YDWebTranslationEntity result) {
        // The listener is cleared after one call, so a result is delivered at most once.
        if (listener != null) {
            listener.onTranslateComplete(result, isOfflineResult);
            listener = null;
        }
    }

    @Override
    public void onCancelled() {
        super.onCancelled();
        // Clearing the listener means a later onPostExecute delivers nothing.
        listener = null;
    }

    /**
     * Aborts any in-flight HTTP call before cancelling the task itself.
     */
    public void cancel() {
        if (call != null) {
            call.cancel();
        }

        cancel(true);
    }

    public interface OnTranslateComplete {
        void onTranslateComplete(YDWebTranslationEntity result, boolean offline);
    }
}

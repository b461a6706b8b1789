/*
 * Translates trimmed input online through a URL built from a direction string, and falls back to
 * the on-device TransEngine when the network setting is off or the request throws. doInBackground
 * first checks whether the input is a Chinese or an English sentence and initialises the engine,
 * storing its status in code. getOfflineTrans reads that status, so it must not run before the
 * initialisation step. The result, which may be null, is handed to the listener in onPostExecute.
 */
package com.youdao.dict.task;

import com.youdao.common.network.NetworkTasks;
import com.youdao.common.network.YDUrl;
import com.youdao.dict.common.consts.Configs;
import com.youdao.dict.common.utils.UserTask;
import com.youdao.dict.env.PreferenceSetting;
import com.youdao.dict.model.YDWebTranslationEntity;
import com.youdao.dict.queryserver.offline.OfflineDictManager;
import com.youdao.dict.statistics.Stats;
import com.youdao.localtransengine.TransEngine;

/**
 * 查询任务
 */
public class TranslateTask extends UserTask<Void, Void, YDWebTranslationEntity> {
    /**
     * Each constant is an index into TRANS_STR, so the two must stay in the same order.
     */
    public final static class TRANS {
        public final static int TYPE_AUTO = 0;
        public final static int TYPE_EN_2_CN = 1;
        public final static int TYPE_CN_2_EN = 2;
        public final static int TYPE_JA_2_CN = 3;
        public final static int TYPE_CN_2_JA = 4;
        public final static int TYPE_KR_2_CN = 5;
        public final static int TYPE_CN_2_KR = 6;
        public final static int TYPE_FR_2_CN = 7;
        public final static int TYPE_CN_2_FR = 8;
    }

    private final static String[] TRANS_STR = new String[]{
            "AUTO",
            "EN2ZH_CN",
            "ZH_CN2EN",
            "JA2ZH_CN",
            "ZH_CN2JA",
            "KR2ZH_CN",
            "ZH_CN2KR",
            "FR2ZH_CN",
            "ZH_CN2FR"
    };

    public static String getTransStr(int type) {
        // Out-of-range types such as -1 or 9 yield "undefine" instead of throwing.
        return type >= 0 && type < TRANS_STR.length ? TRANS_STR[type] : "undefine";
    }

    public interface OnTranslateComplete {
        public void onTranslateComplete(YDWebTranslationEntity entity);
    }

    private OnTranslateComplete listener;
    private String input;
    private int type;
    /**
     * Stays -1 when the input is neither a Chinese nor an English sentence, and getOfflineTrans
     * then returns null.
     */
    private int code = -1;

    public TranslateTask(CharSequence input, int type,
                         OnTranslateComplete listener) {
        // input must not be null, because toString() is called on it. Both language detection and
        // the request use the trimmed text.
        this.input = input.toString().trim();
        this.type = type;
        this.listener = listener;
    }

    private YDWebTranslationEntity getOfflineTrans() {
        // 尝试使用离线的翻译
        YDWebTranslationEntity entity = new YDWebTranslationEntity();
        entity.input = input;
        // Only the auto, English→Chinese and Chinese→English types can fall back offline; every
        // other type returns null.
        if (type == TRANS.TYPE_AUTO
                || type == TRANS.TYPE_EN_2_CN
                || type == TRANS.TYPE_CN_2_EN) {
            // With status 0, output comes from the engine only when offline translation is
            // enabled, otherwise null. A status of -2 yields an entity with empty output.
            if (code == 0) {
                if (OfflineDictManager.getInstance().isOfflineTransEnabled()) {
                    entity.output = TransEngine.instance()
                            .trans(input);
                    return entity;
                }
            } else if (code == -2) {
                entity.output = "";
                return entity;
            }
        }
        return null;
    }

    @Override
    public YDWebTranslationEntity doInBackground(Void... params) {
        try {
            String lang = null;
            // The Chinese check comes first, so input that passes both checks is initialised as
            // "c2e".
            if (TransEngine.instance().isCnSent(input)) {
                lang = "c2e";
            } else if (TransEngine.instance().isEnSent(input)) {
                lang = "e2c";
            }
            if (lang != null) {
                // 离线机器翻译初始化
                code = TransEngine.instance().init(
                        TransEngine.filePath(), lang);
            }


            // With the network setting off, the offline result is returned and no request is made.
            if (!PreferenceSetting.getInstance().networkEnableToUse()) {
                return getOfflineTrans();
            }
        } catch (Exception e) {
            // An exception in detection or initialisation returns null without trying the network.
            e.printStackTrace();
            return null;
        }

        long start = System.currentTimeMillis();
        YDWebTranslationEntity entity = null;
        try {
            // For example, type 1 fills the URL template with "EN2ZH_CN", and the trimmed input
            // goes in as the encoded "i" parameter.
            YDUrl url = new YDUrl.Builder(String.format(Configs.TRAN_QUERY_URL, getTransStr(type)))
                    .addEncodedParam("i", input)
                    .build();
            entity = new NetworkTasks.TranslateNetworkTask(url.toUrlString(true)).execute();
            Stats.doTimingStatistics("translate_query", System.currentTimeMillis() - start, input, "success", "");
        } catch (Exception e) {
            Stats.doTimingStatistics("translate_query", System.currentTimeMillis() - start, input, "error", e.getLocalizedMessage());
            entity = null;
            // Errors from the fallback are swallowed, so the listener then receives null.
            try {
                entity = getOfflineTrans();
            } catch (Exception e1) {
            }
        }
        return entity;
    }

    @Override
    public void onPostExecute(YDWebTranslationEntity result) {
        if (listener != null) {
            listener.onTranslateComplete(result);
        }
    }
}

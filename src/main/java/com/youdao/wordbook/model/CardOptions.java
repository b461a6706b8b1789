/*
 * Holds the word-card screen's settings in one shared instance. Auto-play, the only-remembered
 * flag, the period, the show time and the current page live only in fields. Auto-sound,
 * pronunciation type, front display and the random flags go straight to preferences on every call.
 * Last positions are saved per mode, order and card tag as JSON strings built by LastPosModel,
 * under a composed preference key. Callers pass LOAD_ALL_WORDS or LOAD_REM_WORDS as the mode.
 */
package com.youdao.wordbook.model;

import android.text.TextUtils;

import com.youdao.dict.common.utils.PreferenceUtil;
import com.youdao.dict.env.PreferenceSetting;
import com.youdao.dict.statistics.Stats;

public class CardOptions {
    /**
     * Volatile so that the double-checked lock in getInstance hands other threads a fully built
     * instance.
     */
    private static volatile CardOptions mInstance;

    public static final int LOAD_ALL_WORDS = 0;
    public static final int LOAD_REM_WORDS = 1;

    public static final String KEY_MODE_ALL_RANDOM = "_key_mode_all_random";
    public static final String KEY_MODE_REM_RANDOM = "_key_mode_rem_random";

    public static final String KEY_LAST_POS_ALL_RANDOM = "_key_last_pos_all_random";
    public static final String KEY_LAST_POS_ALL_NORMAL = "_key_last_pos_all_normal";
    public static final String KEY_LAST_POS_REM_RANDOM = "_key_last_pos_rem_random";
    public static final String KEY_LAST_POS_REM_NORMAL = "_key_last_pos_rem_normal";

    public static final String KEY_ALL_WORDS_RANDOM_INDEX = "_key_all_words_random_index";
    public static final String KEY_REM_WORDS_RANDOM_INDEX = "_key_rem_words_random_index";

    public static final String KEY_CARD_TAG = "_key_card_tag";

    /**
     * Auto-play interval in milliseconds; initDefault copies it into period.
     */
    private static final int DEFAULT_AUTO_PLAY_PERIOD = 6000;//6s
    private static final int EACH_MODE_SHOW_TIME = 3000;//3s


    boolean autoPlay = false;
    boolean onlyRem=false;
    int period=0;
    int eachModeShowTime=0;
    int lastPosBeforeRemoveRem = 0;
    int lastPosBeforeMarked = 0;
    int lastPosBeforeRandom = 0;
    int currentPage = 0;

    private CardOptions(){
        initDefault();
    }

    public static CardOptions getInstance(){
        // The outer check skips locking once the instance exists; the inner check stops two
        // threads that both saw null from each building one.
        if (mInstance == null ) {
            synchronized (CardOptions.class) {
                if (mInstance == null) {
                    mInstance = new CardOptions();
                }
            }
        }
        return mInstance;
    }

    private void initDefault() {

        autoPlay = false;
        period = DEFAULT_AUTO_PLAY_PERIOD;
        lastPosBeforeMarked = 0;
        lastPosBeforeRandom = 0;
        lastPosBeforeRemoveRem = 0;
        eachModeShowTime=EACH_MODE_SHOW_TIME;
    }

    public boolean isOnlyRem() {
        return onlyRem;
    }

    public void setOnlyRem(boolean onlyRem) {
        this.onlyRem = onlyRem;
    }

    public boolean isAutoSound() {
        boolean result = PreferenceSetting.getInstance().getBoolean("note_auto_pronounce");
        return result;
    }

    public void setAutoSound(boolean isAutoSound) {
        PreferenceSetting.getInstance().putBoolean("note_auto_pronounce", isAutoSound);
        Stats.doEntranceEventStatistics("wordbook", "wordbook_pronounce_auto",
                "card", isAutoSound ? "on" : "off");
    }

    public boolean isRandom(int curMode) {
        // Any mode other than LOAD_ALL_WORDS, not only LOAD_REM_WORDS, uses the remembered-words
        // key; a missing value reads as false.
        boolean result = PreferenceUtil.getBoolean(curMode == LOAD_ALL_WORDS ? KEY_MODE_ALL_RANDOM : KEY_MODE_REM_RANDOM, false);
        return result;
    }

    public void setIsRandom(boolean isRandom, int curMode) {
        PreferenceUtil.putBoolean(curMode == LOAD_ALL_WORDS ? KEY_MODE_ALL_RANDOM : KEY_MODE_REM_RANDOM, isRandom);
    }

    public boolean isAutoPlay() {
        return autoPlay;
    }

    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    public int getPeriod() {
        return period;
    }

    public String getAutoSoundType() {
        String sound = PreferenceSetting.getInstance().getString("note_default_pronounce");
        return sound;
    }

    public String getFrontDisplay() {
        String result = PreferenceSetting.getInstance().getString("note_front_display_type");

        return result;
    }

    public boolean frontShowWord() {
        String frontDisplayType = getFrontDisplay();
        // Only the exact value "entry" puts the word on the card front; any other value gives
        // false.
        if (frontDisplayType.equals("entry")) {
            return true;
        }
        return false;
    }

    public int getEachModeShowTime() {
        return eachModeShowTime;
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
    }

    public LastPosModel getLastPos(int curMode,boolean isRandom, String cardTag){
        String key = getLastPosKey(curMode,isRandom,cardTag);
        String value = PreferenceUtil.getString(key,"");
        // A missing or empty stored string means no saved position and is reported as null.
        if(TextUtils.isEmpty(value)){
            return null;
        }else{
            LastPosModel model = new LastPosModel(value);
            return model;
        }
    }

    public void setLastPos(int curMode, boolean isRandom, int pos,String word, String cardTag){
        String key = getLastPosKey(curMode,isRandom,cardTag);
        // A position of 0 or an empty word clears the record by storing an empty string, so
        // position 0 is never saved and later reads back as null.
        if(pos==0||TextUtils.isEmpty(word)){
            PreferenceUtil.putString(key,"");
            return;
        }
        LastPosModel model = new LastPosModel(pos,word);
        PreferenceUtil.putString(key, model.toJsonString());
    }

    /**
     * The key is the mode-and-order prefix followed by the tag; for example, LOAD_REM_WORDS,
     * random and tag "toefl" give "_key_last_pos_rem_randomtoefl".
     */
    private String getLastPosKey(int curMode, boolean isRandom, String cardTag){
        // A null tag maps to "_all_", so the all-wordbooks view gets a key of its own.
        if(cardTag==null){
            cardTag="_all_";
        }
        // If curMode matches neither constant, the prefix stays empty and the key is just the tag.
        String prevKey ="";
        if(curMode==LOAD_ALL_WORDS){
            if(isRandom){
                prevKey=KEY_LAST_POS_ALL_RANDOM;
            }else{
                prevKey=KEY_LAST_POS_ALL_NORMAL;
            }
        }else if(curMode==LOAD_REM_WORDS){
            if(isRandom){
                prevKey=KEY_LAST_POS_REM_RANDOM;
            }else{
                prevKey=KEY_LAST_POS_REM_NORMAL;
            }
        }
        return prevKey+cardTag;
    }

}

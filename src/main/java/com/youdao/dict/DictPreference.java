/*
 * Stores two advertising ids in the app's private "Dict" preferences. A single Editor is made in
 * the constructor and reused by both setters. Setters ignore null and commit synchronously, and
 * getters return null when nothing has been stored.
 */
package com.youdao.dict;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.Nullable;

public class DictPreference {
    private static final String PREFERENCE_NAME = "Dict";

    private static final String AD_CARD_ID = "adv_id";
    private static final String AD_BIG_ID = "adv_big_id";

    private SharedPreferences mPreferences;
    private SharedPreferences.Editor mEditor;

    public DictPreference(Context context){
        mPreferences = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        mEditor = mPreferences.edit();
    }

    public void setAdCardId(String adId){
        if(adId != null){
            // A null id never reaches storage, so an id that was stored before cannot be cleared
            // through this setter.
            mEditor.putString(AD_CARD_ID, adId).commit();
        }
    }
    @Nullable
    public String getAdCardId(){
        return mPreferences.getString(AD_CARD_ID, null);
    }

    public void setAdBigId(String adBigId){
        if(adBigId != null){
            mEditor.putString(AD_BIG_ID, adBigId).commit();
        }
    }
    @Nullable
    public String getAdBigId(){
        return mPreferences.getString(AD_BIG_ID, null);
    }

}

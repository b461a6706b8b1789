/*
 * Parses a community version notice from JSON and checks it against versions already seen, which
 * are stored in preferences. There is a top-level entry plus ugc and wenda submodules. Each isNew
 * method compares a version with its stored value, and the matching hide method stores the
 * version, so later checks return false until a higher version arrives.
 */
package com.youdao.mdict.models;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.youdao.dict.common.utils.PreferenceUtil;

public class CommunityVersion extends Version {

    static class SubModule {
        public Version ugc = null;
        public Version wenda = null;
    }

    private SubModule submodule = null;

    /**
     * Gson fills a temporary instance whose fields are then copied. On null input or a parse
     * failure, version, msg and submodule keep their defaults.
     */
    public CommunityVersion(String jsonData) {
        if (jsonData != null) {
            try {
                Gson gson = new Gson();
                CommunityVersion cv = gson.fromJson(jsonData, CommunityVersion.class);
                this.version = cv.version;
                this.msg = cv.msg;
                this.submodule = cv.submodule;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public boolean isNewMessage() {
        // The preference key must match the one hideMessage writes, spelling included. A notice
        // needs both a higher version and a non-empty message.
        return this.version > PreferenceUtil.getLong("community_verison", 0) &&
                !TextUtils.isEmpty(this.msg);
    }

    public boolean isNewForUgc() {
        return (this.submodule != null &&
                this.submodule.ugc != null &&
                this.submodule.ugc.version > PreferenceUtil.getLong("community_ugc_version", 0));
    }

    /**
     * Only moves the stored version forward; a lower or equal version leaves the preference
     * unchanged.
     */
    public void hideNewForUgc() {
        if (this.submodule != null &&
                this.submodule.ugc != null &&
                this.submodule.ugc.version > PreferenceUtil.getLong(
                        "community_ugc_version", 0)) {
            PreferenceUtil.putLong("community_ugc_version", this.submodule.ugc.version);
        }
    }

    public boolean isNewForWenda() {
        return (this.submodule != null &&
                this.submodule.wenda != null &&
                this.submodule.wenda.version > PreferenceUtil.getLong(
                        "community_wenda_version", 0));
    }

    public void hideNewForWenda() {
        if (this.submodule != null &&
                this.submodule.wenda != null &&
                this.submodule.wenda.version > PreferenceUtil.getLong(
                        "community_wenda_version", 0)) {
            PreferenceUtil.putLong("community_wenda_version", this.submodule.wenda.version);
        }
    }

    public String getWendaMsg() {
        return (this.submodule != null && this.submodule.wenda != null) ? this.submodule.wenda.msg : null;
    }

    public long getVersion() {
        return this.version;
    }

    public String getMessage() {
        return this.msg;
    }

    public void hideMessage() {
        // Uses the same key as isNewMessage, so after this call isNewMessage returns false for
        // this version.
        if (this.version > PreferenceUtil.getLong("community_verison", 0)) {
            PreferenceUtil.putLong("community_verison", this.version);
        }
    }


}

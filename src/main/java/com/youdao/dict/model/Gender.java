/*
 * Three-valued gender whose parse maps "1" or "male" (case-insensitive) to MALE, "2" or "female"
 * to FEMALE, and anything else, including null or empty, to KNOWN. getAdjectivalPossessivePronoun
 * resolves a string resource through the application instance.
 */
package com.youdao.dict.model;

import android.text.TextUtils;

import com.youdao.dict.DictApplication;
import com.youdao.dict.R;

public enum Gender {

    MALE, FEMALE, KNOWN;

    public String getAdjectivalPossessivePronoun() {
        // This resource is kept for KNOWN.
        int strId = R.string.its;
        switch (this) {
            case MALE:
                strId = R.string.his;
                break;
            case FEMALE:
                strId = R.string.her;
                break;
            case KNOWN:
            default:
                break;
        }
        return DictApplication.getInstance().getString(strId);
    }

    public static Gender parse(String genderString) {
        if (!TextUtils.isEmpty(genderString)) {
            // For example "MALE" gives MALE, while "m" gives KNOWN.
            if ("1".equals(genderString) || "male".equalsIgnoreCase(genderString)) {
                return MALE;
            } else if ("2".equals(genderString) || "female".equalsIgnoreCase(genderString)) {
                return FEMALE;
            }
        }
        return KNOWN;
    }

}

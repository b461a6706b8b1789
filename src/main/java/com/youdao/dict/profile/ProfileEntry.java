/*
 * Profile data for the "user_plugins" key: a string list serialized in JSON as "plugins".
 */
package com.youdao.dict.profile;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

@ProfileKeyName("user_plugins")
public class ProfileEntry {
    @SerializedName("plugins")
    public List<String> downloadedOfflineDicts = new ArrayList<String>();
}

package com.youdao.dict.player.model;

import android.os.Bundle;

/**
 * Metadata of one track as key and text pairs (the media id, the "__SOURCE__" address the player
 * opens); built with Builder and read with getString.
 */
public class MediaMetadata {
    private final Bundle mBundle;

    private MediaMetadata(Bundle bundle) {
        mBundle = bundle;
    }

    /** @return the text under key, null when there is none */
    public String getString(String key) {
        return mBundle.getString(key);
    }

    public static final class Builder {
        private final Bundle mBundle = new Bundle();

        public Builder putString(String key, String value) {
            mBundle.putString(key, value);
            return this;
        }

        public MediaMetadata build() {
            return new MediaMetadata(new Bundle(mBundle));
        }
    }
}

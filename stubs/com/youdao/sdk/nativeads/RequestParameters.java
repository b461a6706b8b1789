// Stand-in for the ad SDK's request parameters (com.youdao.sdk.nativeads, not served by any registry).
// Holds what the callers set; the stand-in sends no request.
package com.youdao.sdk.nativeads;

import android.location.Location;

import java.util.EnumSet;

public class RequestParameters {
    public enum NativeAdAsset {
        TITLE, TEXT, ICON_IMAGE, MAIN_IMAGE
    }

    private final String keywords;
    private final Location location;
    private final EnumSet<NativeAdAsset> desiredAssets;

    private RequestParameters(Builder builder) {
        keywords = builder.keywords;
        location = builder.location;
        desiredAssets = builder.desiredAssets;
    }

    public String getKeywords() {
        return keywords;
    }

    public static class Builder {
        private String keywords;
        private Location location;
        private EnumSet<NativeAdAsset> desiredAssets;

        public Builder keywords(String keywords) {
            this.keywords = keywords;
            return this;
        }

        public Builder location(Location location) {
            this.location = location;
            return this;
        }

        public Builder desiredAssets(EnumSet<NativeAdAsset> desiredAssets) {
            this.desiredAssets = desiredAssets;
            return this;
        }

        public RequestParameters build() {
            return new RequestParameters(this);
        }
    }
}

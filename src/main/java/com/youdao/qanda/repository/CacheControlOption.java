package com.youdao.qanda.repository;

import java.util.concurrent.TimeUnit;

/**
 * Indicates the caching policy used when loading data.
 * You can use {@link CacheControlOption.Builder} to construct your own option.
 * We defined two method of this object, noCache() and maxAgeSeconds();
 */
public class CacheControlOption {
    /**
     * Requests always go to the server. maxAgeSeconds stays at the builder default of -1, so no
     * cache age is set.
     */
    public static final CacheControlOption FORCE_NETWORK = new CacheControlOption.Builder()
            .noCache()
            .build();
    private boolean noCache;

    private int maxAgeSeconds;

    CacheControlOption(Builder builder) {
        this.noCache = builder.noCache;
        this.maxAgeSeconds = builder.maxAgeSeconds;
    }

    public boolean noCache() {
        return noCache;
    }

    public int maxAgeSeconds() {
        return maxAgeSeconds;
    }

    /**
     * A builder for {@link CacheControlOption} made up of “no-cache” & “max-age”.
     */
    public static final class Builder {
        boolean noCache;
        /**
         * -1 means no max age was given. The repository multiplies this by 1000, giving -1000 ms.
         * A non-negative elapsed time never falls below that, so the cache is not used.
         */
        int maxAgeSeconds = -1;

        public Builder() {
        }

        /**
         * Don't read ram cache or disk cache, always load data from server.
         */
        public Builder noCache() {
            this.noCache = true;
            return this;
        }

        /**
         * @param maxAge the time out for the cached Disk or RAM cache
         * @param timeUnit the time unit for the maxAge.
         * @return The modified Builder.
         */
        public Builder maxAge(int maxAge, TimeUnit timeUnit) {
            if (maxAge < 0) {
                throw new IllegalArgumentException("maxAge < 0: " + maxAge);
            }
            // toSeconds truncates: 1500 ms gives 1 s and 999 ms gives 0 s.
            long maxAgeSecondsLong = timeUnit.toSeconds(maxAge);
            // Large values are clamped to Integer.MAX_VALUE instead of wrapping, for example
            // Integer.MAX_VALUE days.
            this.maxAgeSeconds = maxAgeSecondsLong > Integer.MAX_VALUE
                    ? Integer.MAX_VALUE
                    : (int) maxAgeSecondsLong;
            return this;
        }

        /**
         * Builds the option; the maxAge is used as the timeout for cached data.
         */
        public CacheControlOption build() {
            return new CacheControlOption(this);
        }
    }
}

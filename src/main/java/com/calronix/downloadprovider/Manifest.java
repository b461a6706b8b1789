package com.calronix.downloadprovider;

public final class Manifest {
    /**
     * Permission name strings, all under the com.calronix.permission prefix, referenced elsewhere by
     * value.
     */
    public static final class permission {
        public static final String ACCESS_DOWNLOAD_MANAGER =
            "com.calronix.permission.ACCESS_DOWNLOAD_MANAGER";
        public static final String ACCESS_DOWNLOAD_MANAGER_ADVANCED =
            "com.calronix.permission.ACCESS_DOWNLOAD_MANAGER_ADVANCED";
        public static final String SEND_DOWNLOAD_COMPLETED_INTENTS =
            "com.calronix.permission.SEND_DOWNLOAD_COMPLETED_INTENTS";
    }
}

// Stand-in for the ad SDK's download options (com.youdao.sdk.other.as, not served by any registry).
package com.youdao.sdk.other;

public class as {
    private boolean confirmDialogEnabled;
    private int iconResId;
    private String taskDownloading = "Downloading";

    public void setConfirmDialogEnabled(boolean enabled) {
        confirmDialogEnabled = enabled;
    }

    public void setIconResId(int resId) {
        iconResId = resId;
    }

    public String getTaskDownloading() {
        return taskDownloading;
    }
}

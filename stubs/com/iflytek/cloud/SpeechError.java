// Stand-in for the iFlytek speech SDK (com.iflytek.cloud.SpeechError, not served by any registry): why recognition
// failed. ERROR_ENGINE_UNAVAILABLE is what the stand-in reports: no iFlytek engine or server is here.
package com.iflytek.cloud;

public class SpeechError extends Exception {
    public static final int ERROR_ENGINE_UNAVAILABLE = 21001;

    private final int errorCode;
    private final String errorDescription;

    public SpeechError(int errorCode, String errorDescription) {
        super(errorDescription);
        this.errorCode = errorCode;
        this.errorDescription = errorDescription;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorDescription() {
        return errorDescription;
    }
}

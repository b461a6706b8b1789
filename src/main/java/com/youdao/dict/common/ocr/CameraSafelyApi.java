/*
 * Wraps android.hardware.Camera calls so that any Throwable, including the NullPointerException
 * from a null camera, is caught instead of propagating. Failures are logged only when
 * DictSetting.debugMode is set. Most wrappers return nothing, so callers cannot tell that a call
 * failed. autoFocus reports a failure as false and getParameters reports it as null.
 */
package com.youdao.dict.common.ocr;

import android.hardware.Camera;
import android.hardware.Camera.AutoFocusCallback;
import android.hardware.Camera.ErrorCallback;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.PictureCallback;
import android.hardware.Camera.PreviewCallback;
import android.hardware.Camera.ShutterCallback;
import android.view.SurfaceHolder;

import com.youdao.common.Utils;
import com.youdao.common.log.YLog;
import com.youdao.dict.DictSetting;

public class CameraSafelyApi {

    private static final String TAG = "CameraSafelyApi";

    /**
     * Writes the formatted exception text under TAG in debug mode, and otherwise drops the failure
     * silently.
     */
    private static void InnerLog(Throwable e) {
        if (DictSetting.debugMode) {
            YLog.d(TAG, Utils.getException(e));
        }
    }

    /**
     * False means only that the request itself threw. Whether focusing succeeded arrives later
     * through the callback b.
     */
    public static boolean autoFocus(Camera c, AutoFocusCallback b) {
        boolean success = true;
        try {
            c.autoFocus(b);
        } catch (Throwable e) {
            InnerLog(e);
            success = false;
        }
        return success;
    }

    public static void setOneShotPreviewCallback(Camera c, PreviewCallback b) {
        try {
            c.setOneShotPreviewCallback(b);
        } catch (Throwable e) {
            InnerLog(e);
        }
    }

    /**
     * Returns null when reading the parameters throws, so callers must check for null before
     * changing them and passing them to setParameters.
     */
    public static Parameters getParameters(Camera c) {
        Parameters parameters = null;
        try {
            parameters = c.getParameters();
        } catch (Throwable e) {
            InnerLog(e);
        }
        return parameters;
    }

    /**
     * A rejected parameter set throws inside the camera and is only logged here, so the caller
     * gets no signal.
     */
    public static void setParameters(Camera c, Parameters p) {

        try {
            c.setParameters(p);
        } catch (Throwable e) {
            InnerLog(e);
        }
    }

    /**
     * After release the Camera must not be used again, because any later wrapper call would throw
     * and only be logged.
     */
    public static void release(Camera c) {
        try {
            c.release();
        } catch (Throwable e) {
            InnerLog(e);
        }
    }

    public static void setPreviewCallback(Camera c, PreviewCallback cb) {

        try {
            c.setPreviewCallback(cb);
        } catch (Throwable e) {
            InnerLog(e);
        }

    }

    public static void setDisplayOrientation(Camera c, int degrees) {

        try {
            c.setDisplayOrientation(degrees);
        } catch (Throwable e) {
            InnerLog(e);
        }

    }

    public static void setPreviewDisplay(Camera c, SurfaceHolder h) {
        try {
            c.setPreviewDisplay(h);
        } catch (Throwable e) {
            InnerLog(e);
        }
    }

    public static void setErrorCallback(Camera c, ErrorCallback cb) {
        try {
            c.setErrorCallback(cb);
        } catch (Throwable e) {
            InnerLog(e);
        }
    }

    public static void startPreview(Camera c) {
        try {
            c.startPreview();
        } catch (Throwable e) {
            InnerLog(e);
        }
    }

    public static void stopPreview(Camera c) {
        try {
            c.stopPreview();
        } catch (Throwable e) {
            InnerLog(e);
        }
    }

    public static void cancelAutoFocus(Camera c) {
        try {
            c.cancelAutoFocus();
        } catch (Throwable e) {
            InnerLog(e);
        }
    }

    /**
     * The postview callback slot of Camera.takePicture is always passed as null. Only the shutter,
     * raw and JPEG callbacks can be supplied.
     */
    public static void takePicture(Camera c, ShutterCallback shutter,
            PictureCallback raw, PictureCallback jpeg) {
        try {
            c.takePicture(shutter, raw, null, jpeg);
        } catch (Throwable e) {
            InnerLog(e);
        }
    }
}

package com.youdao.dict.common.ocr;

import android.content.Context;
import android.view.OrientationEventListener;

/**
 * Turns the sensor's degrees into the four device orientations the camera page uses:
 * 1 portrait (as Configuration.ORIENTATION_PORTRAIT), 2 turned a quarter clockwise, 3 upside
 * down, 4 turned a quarter anticlockwise. The listener hears each change; the first reading after
 * enable is passed with needForce set, so the page can match the device it starts in.
 */
public class DeviceOrientationEventListener extends OrientationEventListener {

    public interface OnDeviceOrientationChangedListener {
        void onDeviceOrientationChanged(int deviceLastOrientation, int deviceCurrOrientation, boolean needForce);
    }

    private OnDeviceOrientationChangedListener listener;
    private int deviceCurrOrientation = 1;
    private boolean firstReading = true;

    public DeviceOrientationEventListener(Context context) {
        super(context);
    }

    public void setOnDeviceOrientationChangedListener(OnDeviceOrientationChangedListener listener) {
        this.listener = listener;
    }

    public int getDeviceCurrOrientation() {
        return deviceCurrOrientation;
    }

    @Override
    public void enable() {
        firstReading = true;
        super.enable();
    }

    @Override
    public void onOrientationChanged(int degrees) {
        if (degrees == ORIENTATION_UNKNOWN) {
            return;
        }
        // 315..44 is portrait, then each quarter turn clockwise is the next code.
        int orientation = ((degrees + 45) % 360) / 90 + 1;
        boolean needForce = firstReading;
        firstReading = false;
        if (orientation == deviceCurrOrientation && !needForce) {
            return;
        }
        int last = deviceCurrOrientation;
        deviceCurrOrientation = orientation;
        if (listener != null) {
            listener.onDeviceOrientationChanged(last, orientation, needForce);
        }
    }
}

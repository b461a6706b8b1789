package com.youdao.dict.ijkplayer;

import android.content.Context;
import android.view.OrientationEventListener;

/**
 * Tells how the device is held, from its sensor: the listener hears the new Direction each time
 * the device has been turned into another quarter (45 degrees either side of upright, right side
 * down, upside down, left side down). A device lying flat reports nothing.
 */
public class OrientationDetector {

    public enum Direction {
        PORTRAIT, REVERSE_PORTRAIT, LANDSCAPE, REVERSE_LANDSCAPE
    }

    public interface OrientationChangeListener {
        void onOrientationChanged(int orientation, Direction direction);
    }

    private final OrientationEventListener mEventListener;
    private OrientationChangeListener mListener;
    private Direction mLastDirection;

    public OrientationDetector(Context context) {
        mEventListener = new OrientationEventListener(context) {
            @Override
            public void onOrientationChanged(int orientation) {
                if (orientation == ORIENTATION_UNKNOWN) {
                    return;
                }
                Direction direction;
                if (orientation >= 315 || orientation < 45) {
                    direction = Direction.PORTRAIT;
                } else if (orientation < 135) {
                    // the top of the device points right: the screen shows reverse landscape
                    direction = Direction.REVERSE_LANDSCAPE;
                } else if (orientation < 225) {
                    direction = Direction.REVERSE_PORTRAIT;
                } else {
                    direction = Direction.LANDSCAPE;
                }
                if (direction != mLastDirection) {
                    mLastDirection = direction;
                    if (mListener != null) {
                        mListener.onOrientationChanged(orientation, direction);
                    }
                }
            }
        };
    }

    public void setOrientationChangeListener(OrientationChangeListener listener) {
        mListener = listener;
    }

    public void enable() {
        mLastDirection = null;
        if (mEventListener.canDetectOrientation()) {
            mEventListener.enable();
        }
    }

    public void disable() {
        mEventListener.disable();
    }
}

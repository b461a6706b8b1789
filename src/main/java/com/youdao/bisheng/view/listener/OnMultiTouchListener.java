package com.youdao.bisheng.view.listener;

import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;

/**
 * 两指缩放手势：开始、变化、结束时把两指中点和相对开始时的缩放比交给 OnMultiTouchInterface；
 * 单指触摸不处理，交给视图自己
 */
public class OnMultiTouchListener implements View.OnTouchListener {

    public interface OnMultiTouchInterface {
        void onTouchStart(PointF mid, float scale);

        void onTouchChange(PointF mid, float scale);

        void onTouchFinish(PointF mid, float scale);
    }

    private OnMultiTouchInterface multiTouchInterface;
    private boolean multiTouch = false;
    private float startDistance;
    private float scale = 1f;
    private final PointF mid = new PointF();

    public void setOnMultiTouchInterface(OnMultiTouchInterface multiTouchInterface) {
        this.multiTouchInterface = multiTouchInterface;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_POINTER_DOWN:
                if (event.getPointerCount() == 2) {
                    startDistance = distance(event);
                    if (startDistance > 0) {
                        multiTouch = true;
                        scale = 1f;
                        midPoint(event);
                        if (multiTouchInterface != null) {
                            multiTouchInterface.onTouchStart(mid, scale);
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (multiTouch && event.getPointerCount() >= 2) {
                    scale = distance(event) / startDistance;
                    midPoint(event);
                    if (multiTouchInterface != null) {
                        multiTouchInterface.onTouchChange(mid, scale);
                    }
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (multiTouch) {
                    multiTouch = false;
                    if (multiTouchInterface != null) {
                        multiTouchInterface.onTouchFinish(mid, scale);
                    }
                    return true;
                }
                break;
            default:
                break;
        }
        return multiTouch;
    }

    private static float distance(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    private void midPoint(MotionEvent event) {
        mid.set((event.getX(0) + event.getX(1)) / 2, (event.getY(0) + event.getY(1)) / 2);
    }
}

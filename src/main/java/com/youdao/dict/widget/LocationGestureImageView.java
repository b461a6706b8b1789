/*
 * Extends a gesture image view so a listener hears, on a background HandlerThread, about each
 * image matrix the view receives. setImageMatrix posts a copy of the new matrix after a 16 ms
 * delay and drops any copy still pending, so a burst of changes reaches the listener as its last
 * matrix. Callers can also send a point request, which is queued only while a matrix change is
 * pending. Setting the listener creates the handler and starts the thread. Detaching clears the
 * messages and quits the thread, and attaching again rebuilds the handler.
 */
package com.youdao.dict.widget;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.Point;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;

import com.alexvasilkov.gestures.views.GestureImageView;
import com.youdao.common.log.YLog;

public class LocationGestureImageView extends GestureImageView {
    public static final int MATRIX_CHANGED = 1;
    public static final int MATRIX_POINT_MAP = 2;
    private static final String TAG = "MyGestrueImageView";
    /**
     * Null until a listener is set and again whenever the view is detached; every post checks it
     * first.
     */
    private Handler mMatrixUpdatedHandler;
    private OnMatrixChangedListener mMatrixChangedListener;
    private HandlerThread mHandlerThread = new HandlerThread("LocationGestrueImageView");
    /**
     * Holds the matrix passed in, not a copy; copies are made only when sending.
     */
    private Matrix mMatrix = new Matrix();

    public LocationGestureImageView(Context context) {
        super(context);
    }

    public LocationGestureImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LocationGestureImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * 在这里监听外部矩阵被设置的处理
     */
    @Override
    public void setImageMatrix(Matrix matrix) {
        mMatrix = matrix;
        Log.d("OCRTakePicView", "mMatrix = "+ mMatrix);
        //只要有Matrix进来，就通过handler将矩阵的拷贝通知给外部
        if (mMatrixUpdatedHandler != null) {
            // Drops the pending copy so only the newest matrix within the 16 ms window is
            // delivered.
            mMatrixUpdatedHandler.removeMessages(MATRIX_CHANGED);
            Message msg = Message.obtain();
            msg.what = MATRIX_CHANGED;
            // A copy is sent because the handler thread reads it while the view may go on changing
            // its own matrix.
            msg.obj = getMyMatrix();
            mMatrixUpdatedHandler.sendMessageDelayed(msg, 16);
        }
        super.setImageMatrix(matrix);
    }

    /**
     * 在Handler中被处理
     * Request a matrix contains touch point information.
     *
     * @param myPoint Point at my view.
     * @return False if the request was posted behind a pending matrix change, true otherwise.
     */
    public boolean reqeustPointMapMatrix(Point myPoint) {
        boolean result = true;
        // A request is queued, and false returned, only while a matrix change is still waiting;
        // otherwise nothing is sent and true is returned.
        if (null != mMatrixUpdatedHandler && mMatrixUpdatedHandler.hasMessages(MATRIX_CHANGED)) {
            Message msg = Message.obtain();
            msg.what = MATRIX_POINT_MAP;
            // The point travels both as a copy and as arg1 and arg2, and the listener receives
            // both forms.
            Point point = new Point(myPoint);
            msg.obj = point;
            msg.arg1 = myPoint.x;
            msg.arg2 = myPoint.y;
            // Only the newest point request is kept.
            mMatrixUpdatedHandler.removeMessages(MATRIX_POINT_MAP);
            mMatrixUpdatedHandler.sendMessageDelayed(msg, 0);
            result = false;
        }
        return result;
    }


    /**
     * 获取自己的矩阵
     * 但是获取的是一个深拷贝，因为将矩阵传送到其他线程时不能是可变的
     * 与{@link #setImageMatrix(Matrix)}对应，监听外部设置矩阵的处理
     */
    public Matrix getMyMatrix() {
        Matrix matrix = new Matrix(mMatrix);
        return matrix;
    }

    /**
     * 对外提供的监听器
     */
    public void setOnMatrixChangedListener(OnMatrixChangedListener matrixChangedListener) {
        mMatrixChangedListener = matrixChangedListener;
        setupHandler();
    }

    private void setupHandler() {
        // Runs once per handler: setting another listener while the handler exists only swaps the
        // field that handleMessage reads.
        if (mMatrixChangedListener != null && mMatrixUpdatedHandler == null) {
            mHandlerThread.start();
            mMatrixUpdatedHandler = new Handler(mHandlerThread.getLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    switch (msg.what) {
                        case MATRIX_CHANGED:
                            // The listener is read when the message is handled, so clearing it
                            // stops later deliveries.
                            if (mMatrixChangedListener != null && msg.obj instanceof Matrix) {
                                mMatrixChangedListener.onMatrixChanged((Matrix) msg.obj);
                            }
                            break;
                        case MATRIX_POINT_MAP:
                            if (mMatrixChangedListener != null && msg.obj instanceof Point) {
                                mMatrixChangedListener.onPointMapMatrixDone((Point) msg.obj, new Point(msg.arg1, msg.arg2));
                            }
                            break;
                    }
                }
            };
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        YLog.d("OCRTakePicView", "onAttachedToWindow ===== ");
        if (mMatrixChangedListener != null) {
            setupHandler();
        }

    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        YLog.d("OCRTakePicView", "onDetachedFromWindow ===== ");
        if (mMatrixUpdatedHandler != null) {
            // Removes every queued change and point request before dropping the handler, so
            // nothing is delivered after detach.
            mMatrixUpdatedHandler.removeCallbacksAndMessages(null);
            mMatrixUpdatedHandler = null;
        }
        mHandlerThread.quit();
        // A quit thread cannot be started again, so prepare a fresh one for the next attach
        mHandlerThread = new HandlerThread("LocationGestrueImageView");
    }

    public interface OnMatrixChangedListener {
        /**
         * Called on the handler thread with a copy of the matrix set on this view.
         *
         * @param matrix copy of the matrix that was set
         */
        void onMatrixChanged(Matrix matrix);

        /**
         * Reply of the actively asking.
         *
         * @param myPoint        Touch origin point at MyView, set in
         *                       {@link #reqeustPointMapMatrix(Point)}
         * @param requestedPoint Point rebuilt from the requested coordinates
         */
        void onPointMapMatrixDone(Point myPoint, Point requestedPoint);
    }
}

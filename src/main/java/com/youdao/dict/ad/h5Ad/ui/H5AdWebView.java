/*
 * Hosts a local HTML5 ad page in a WebView and answers its bridge calls with native features: ad
 * lifecycle events forwarded to a weakly held callback, ad info, vibration, microphone volume and
 * motion sensor data. init builds a DictYDKManager around a JsApi target, and replies and pushed
 * updates to the page go back through that manager. loadResource sets the ad and callback and then
 * loads the page from a file path. Volume polling runs on a one-thread scheduled executor, sensor
 * events arrive through this view as its own SensorEventListener, and destroy tears these down.
 */
package com.youdao.dict.ad.h5Ad.ui;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.webkit.WebView;

import com.google.gson.JsonObject;
import com.youdao.dict.ad.Ad;
import com.youdao.dict.ad.h5Ad.H5AdCallbackInterface;
import com.youdao.jssdk.common.util.JsonUtils;
import com.youdao.jssdk.jsbridge.JsBridgeInterface;
import com.youdao.jssdk.jsbridge.entity.Message;
import com.youdao.jssdk.jsbridge.handler.BaseJsHandler;
import com.youdao.mdict.tools.AudioRecordManager;
import com.youdao.mdict.webapp.ThirdPartyYDKHandler;
import com.youdao.mdict.ydk.DictYDKHandler;
import com.youdao.mdict.ydk.DictYDKManager;
import com.youdao.ysdk.YSDK;

import java.lang.ref.WeakReference;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class H5AdWebView extends WebView implements SensorEventListener {

    public static final String H5AD_FOLDER_SUFFIX = "_h5f";
    public static final String H5AD_ENTRANCE = "index.html";

    /**
     * Built in init; every reply and pushed event sent back to the page passes through it.
     */
    private DictYDKManager mDictYdkManager;

    /**
     * Held weakly so this view does not keep the host alive; once the referent is collected, the
     * ad lifecycle messages are dropped. Set in loadResource.
     */
    private WeakReference<H5AdCallbackInterface> mCallback;

    private Vibrator mVibrator;
    /**
     * Single thread that runs the volume polling task; created in each constructor and shut down
     * in destroy.
     */
    private ScheduledExecutorService mScheduledExecutor;
    /**
     * Current polling task, kept so that a new start or a stop can cancel it and only one polls at
     * a time.
     */
    private ScheduledFuture<?> mNotifyVolumeFuture = null;
    private AudioRecordManager mAudioRecordManager;

    /**
     * Filled lazily by initSensor on the first motion request; the register and unregister methods
     * check it for null.
     */
    private SensorManager mSensorManager;
    private Sensor mAccelerationSensor;
    private Sensor mGravitySensor;
    private Sensor mGyroscopeSensor;

    private Ad mAd = null;

    public H5AdWebView(Context context) {
        super(context);
        mScheduledExecutor = Executors.newScheduledThreadPool(1);
        // isInEditMode is true in the layout editor, where the view is only drawn, so bridge and
        // SDK setup is skipped there.
        if (!isInEditMode()) {
            init();
        }
    }

    public H5AdWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScheduledExecutor = Executors.newScheduledThreadPool(1);
        if (!isInEditMode()) {
            init();
        }
    }

    public H5AdWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mScheduledExecutor = Executors.newScheduledThreadPool(1);
        if (!isInEditMode()) {
            init();
        }
    }

    @Override
    public void destroy() {
        // Destroys the web content first, then releases the bridge manager, stops the recorder and
        // the polling task, interrupts the executor with shutdownNow and detaches the sensor
        // listener, so polling and sensor callbacks stop with the view.
        super.destroy();
        mDictYdkManager.onDestroy();
        stopAudioRecorder();
        mScheduledExecutor.shutdownNow();
        unRegisterSensorEvent();
    }

    private void init() {
        // The JsApi instance is the target whose @JsBridgeInterface methods the manager exposes to
        // the page.
        mDictYdkManager = new DictYDKManager(getContext(), getTarget(), this);
        YSDK.init(getContext());

        // The handler needs the manager that was just built, so it is created after it and then
        // installed on it.
        DictYDKHandler mDictYdkHandler = getHandlerCallback();
        mDictYdkManager.setHandlerCallback(mDictYdkHandler);
    }

    private Object getTarget() {

        return new JsApi();
    }

    /**
     * Each annotated method returns a new handler for one page action; the handlers read and write
     * the outer view's fields directly.
     */
    private class JsApi {
        @JsBridgeInterface
        public BaseJsHandler startAdHandle() {
            return new BaseJsHandler() {
                @Override
                public void handle(Message message) {
                    // mCallback is assigned in loadResource, the same call that loads the page; a
                    // null referent means the host is gone and the event is ignored.
                    H5AdCallbackInterface callback = mCallback.get();
                    if (callback != null) {
                        callback.startAdInteract();
                    }
                }
            };
        }

        @JsBridgeInterface
        public BaseJsHandler stopAdHandle() {
            return new BaseJsHandler() {
                @Override
                public void handle(Message message) {
                    H5AdCallbackInterface callback = mCallback.get();
                    if (callback != null) {
                        callback.stopAdInteract();
                    }
                }
            };
        }

        @JsBridgeInterface
        public BaseJsHandler adProgressChange() {
            return new BaseJsHandler() {
                @Override
                public void handle(Message message) {
                    H5AdCallbackInterface callback = mCallback.get();
                    if (callback != null) {
                        callback.changeAdProgress(message);
                    }
                }
            };
        }

        @JsBridgeInterface
        public BaseJsHandler skipAd() {
            return new BaseJsHandler() {
                @Override
                public void handle(Message message) {
                    H5AdCallbackInterface callback = mCallback.get();
                    if (callback != null) {
                        callback.skipAd();
                    }
                }
            };
        }

        @JsBridgeInterface
        public BaseJsHandler openUrl() {
            return new BaseJsHandler() {
                @Override
                public void handle(Message message) {
                    H5AdCallbackInterface callback = mCallback.get();
                    if (callback != null) {
                        callback.openUrl(message);
                    }
                }
            };
        }

        @JsBridgeInterface
        public BaseJsHandler getAdInfo() {
            return new BaseJsHandler() {
                @Override
                public void handle(Message message) {
                    JsonObject jsonObject = new JsonObject();
                    // Replies with code 1000 and the ad's adId when loadResource was given an ad,
                    // otherwise with code 1002 and no id.
                    if (mAd != null) {
                        jsonObject.addProperty("adId", mAd.getAdvId());
                        jsonObject.addProperty("code", 1000);
                    } else {
                        jsonObject.addProperty("code", 1002);
                    }
                    mDictYdkManager.response(message, jsonObject);
                }
            };
        }

        @JsBridgeInterface
        public BaseJsHandler startShaking() {
            return new BaseJsHandler() {
                @Override
                public void handle(Message message) {
                    // The Vibrator is fetched once and reused by shake and stopShaking.
                    initVibrator();
                    if (mVibrator.hasVibrator()) {
                        // Pattern {500, 500} with repeat index 0: wait 500 ms, vibrate 500 ms,
                        // then loop from the start until stopShaking cancels it.
                        mVibrator.vibrate(new long[]{500, 500}, 0);
                    }
                }
            };
        }

        @JsBridgeInterface
        public BaseJsHandler shake() {
            return new BaseJsHandler() {
                @Override
                public void handle(Message message) {
                    initVibrator();
                    if (mVibrator.hasVibrator()) {
                        // A single 500 ms buzz with no repeat.
                        mVibrator.vibrate(500);
                    }
                }
            };
        }

        @JsBridgeInterface
        public BaseJsHandler stopShaking() {
            return new BaseJsHandler() {
                @Override
                public void handle(Message message) {
                    // Null means no shake was ever started, so there is nothing to cancel.
                    if (mVibrator != null) {
                        mVibrator.cancel();
                    }
                }
            };
        }

        @JsBridgeInterface
        public BaseJsHandler startGettingAudioVolume() {
            return new BaseJsHandler() {
                @Override
                public void handle(Message message) {
                    try {
                        // A failure to start recording is only logged; polling is still scheduled
                        // below.
                        mAudioRecordManager = AudioRecordManager.getInstance();
                        mAudioRecordManager.start(null);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Cancels an earlier polling task so that repeated starts do not stack up
                    // tasks.
                    if (mNotifyVolumeFuture != null) {
                        mNotifyVolumeFuture.cancel(true);
                    }
                    // Runs first after 200 ms and then every 200 ms, five times a second, on the
                    // executor thread rather than the UI thread.
                    mNotifyVolumeFuture = mScheduledExecutor.scheduleAtFixedRate(new Runnable() {
                        @Override
                        public void run() {
                            int maxAmp = mAudioRecordManager.getMaxAmplitude();
                            // scale the amplitude down and cap it at 120
                            maxAmp = maxAmp / 80 > 120 ? 120 : maxAmp / 80;
                            // Integer division by 80, then a cap: 4000 gives 50, 16000 gives 200
                            // and is capped to 120, and 79 gives 0. Only a negative amplitude,
                            // such as -80 giving -1, reaches the error branch.
                            if (maxAmp >= 0) {
                                JsonObject jsonObject = new JsonObject();
                                jsonObject.addProperty("volume", maxAmp);
                                jsonObject.addProperty("code", 1000);
                                mDictYdkManager.onAudioVolumeChange(jsonObject);
                            } else {
                                mDictYdkManager.onAudioVolumeChange(JsonUtils.makeErrorJsonObject());
                            }
                        }
                    }, 200, 200, TimeUnit.MILLISECONDS);
                }
            };
        }

        @JsBridgeInterface
        public BaseJsHandler stopGettingAudioVolume() {
            return new BaseJsHandler() {
                @Override
                public void handle(Message message) {
                    // Stops the recorder and cancels polling, the same cleanup that destroy
                    // performs.
                    stopAudioRecorder();
                }
            };
        }

        @JsBridgeInterface
        public BaseJsHandler startGettingDeviceMotion() {
            return new BaseJsHandler() {
                @Override
                public void handle(Message message) {
                    // initSensor fetches the sensors only once; registerSensorEvent then reports
                    // each missing sensor as an error and registers the rest.
                    initSensor();
                    registerSensorEvent();
                }
            };
        }

        @JsBridgeInterface
        public BaseJsHandler stopGettingDeviceMotion() {
            return new BaseJsHandler() {
                @Override
                public void handle(Message message) {
                    // A single unregister call detaches this listener from all three sensors.
                    unRegisterSensorEvent();
                }
            };
        }
    }

    public void loadResource(Ad mAd, String targetFolder, H5AdCallbackInterface callback) {
        this.mAd = mAd;
        mCallback = new WeakReference<>(callback);
        // File access is enabled so the local page can load, while file URLs in the page may not
        // reach other files or other origins; those two settings exist only from API 16.
        getSettings().setAllowFileAccess(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            getSettings().setAllowFileAccessFromFileURLs(false);
            getSettings().setAllowUniversalAccessFromFileURLs(false);
        }
        loadUrl("file://" + targetFolder);
    }

    private DictYDKHandler getHandlerCallback() {
        return new ThirdPartyYDKHandler(this, mDictYdkManager);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Each event becomes {kind: string, code: 1000}, where kind is acceleration, gravity or
        // gyro and the value is the x/y/z object serialized as a string, not nested. An event from
        // none of the three sensors is sent with only the code.
        JsonObject result = new JsonObject();
        JsonObject item = new JsonObject();
        // values[0..2] hold the three axes for all three sensor types.
        item.addProperty("x", event.values[0]);
        item.addProperty("y", event.values[1]);
        item.addProperty("z", event.values[2]);
        if (event.sensor.equals(mAccelerationSensor)) {
            result.addProperty("acceleration", item.toString());
        } else if (event.sensor.equals(mGravitySensor)) {
            result.addProperty("gravity", item.toString());
        } else if (event.sensor.equals(mGyroscopeSensor)) {
            result.addProperty("gyro", item.toString());
        }
        result.addProperty("code", 1000);
        mDictYdkManager.onDeviceMotionChange(result);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    private void initVibrator() {
        if (mVibrator == null) {
            mVibrator = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
        }
    }

    private void stopAudioRecorder() {
        if (mAudioRecordManager != null) {
            mAudioRecordManager.stop();
        }
        // Cancelling with true interrupts the task if it is in the middle of a run.
        if (mNotifyVolumeFuture != null) {
            mNotifyVolumeFuture.cancel(true);
        }
    }

    private void initSensor() {
        if (mSensorManager == null) {
            // getDefaultSensor returns null for a sensor the device lacks; registerSensorEvent
            // reports those nulls.
            mSensorManager = (SensorManager) getContext().getSystemService(Context.SENSOR_SERVICE);
            mAccelerationSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            mGravitySensor = mSensorManager.getDefaultSensor(Sensor.TYPE_GRAVITY);
            mGyroscopeSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
        }
    }

    private void registerSensorEvent() {
        // Does nothing if initSensor has not run yet.
        if(mSensorManager != null) {
            // One error object is shared: each missing sensor sends a 1002 error, with code and
            // errMsg replaced by that sensor's values just before the send.
            JsonObject errorObject = new JsonObject();
            if (mAccelerationSensor == null) {
                errorObject.addProperty("code", 1002);
                errorObject.addProperty("errMsg", "AccelerationSensor not found");
                mDictYdkManager.onDeviceMotionChange(errorObject);
            } else {
                mSensorManager.registerListener(this, mAccelerationSensor, SensorManager.SENSOR_DELAY_UI);
            }
            if (mGravitySensor == null) {
                errorObject.addProperty("code", 1002);
                errorObject.addProperty("errMsg", "GravitySensor not found");
                mDictYdkManager.onDeviceMotionChange(errorObject);
            } else {
                mSensorManager.registerListener(this, mGravitySensor, SensorManager.SENSOR_DELAY_UI);
            }
            if (mGyroscopeSensor == null) {
                errorObject.addProperty("code", 1002);
                errorObject.addProperty("errMsg", "GyroscopeSensor not found");
                mDictYdkManager.onDeviceMotionChange(errorObject);
            } else {
                mSensorManager.registerListener(this, mGyroscopeSensor, SensorManager.SENSOR_DELAY_UI);
            }
        }
    }

    private void unRegisterSensorEvent() {
        if (mSensorManager != null) {
            // Unregisters this listener from every sensor it was registered for.
            mSensorManager.unregisterListener(this);
        }
    }
}

/*
 * Wraps the legacy android.hardware.Camera API in one lazily created singleton that opens the
 * camera on a given SurfaceHolder, picks preview and picture sizes near the screen's aspect ratio,
 * and sets frame rate, focus mode and focus areas in one setParameters call. Preview frames go
 * through a per-frame callback into ImgBinary, which crops and binarizes them, and the result is
 * posted to a UI Handler that is held only weakly. A one-shot callback builds a rotated and a
 * blurred copy of a single frame. The takePicture path decodes the JPEG, rotates it by
 * currOrientation, keeps it in memory through setImage, and posts its id. The flags isTakingPhoto,
 * isAutoFocusFinished, isPreviewing and isCameraReleased coordinate these paths; for example, the
 * focus callback starts OCR only when no photo is in progress. Callers must call SetSurfaceHolder
 * before OpenDriver, and must call setHandler or RequestCameraFocus before any results can reach
 * the UI.
 */
package com.youdao.dict.common.ocr;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.Size;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.SurfaceHolder;
import android.view.WindowManager;

import com.youdao.common.BlurBitmap;
import com.youdao.common.ImgBinary;
import com.youdao.common.ResponseListener;
import com.youdao.common.Utils;
import com.youdao.common.log.YLog;
import com.youdao.dict.DictApplication;
import com.youdao.dict.R;
import com.youdao.dict.common.utils.RunTimeLogger;
import com.youdao.dict.common.utils.UserTask;
import com.youdao.dict.common.utils.Util;
import com.youdao.dict.env.Env;
import com.youdao.dict.resourcemanager.core.ResourceManager;
import com.youdao.dict.statistics.DictStatistics;
import com.youdao.dict.statistics.Stats;
import com.youdao.dict.widget.DictToast;
import com.youdao.mdict.models.CommunityVersion;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * 封装了Android的摄像头控制。所有和摄像头Api直接相关的都应该在这里进行封装
 */
public final class CameraManager implements
        AutoFocusController.AutoFocusCallBack {
    
    private final boolean isDebug = false;

    private static final String TAG = "CameraManager";

    /** 普通相机拍摄图片 */
    public static final String FROM_CAMERA = "photogragh";
    /**
     * Source tag for album images, the alternative to FROM_CAMERA; setImage stores whichever tag
     * it is given in imageSource.
     */
    public static final String FROM_ALBUM = "picture";

    /**
     * Matches the NV21 format that SetCameraParameters requests, which is the layout the preview
     * callbacks pass to YuvImage and ImgBinary.
     */
    public static final int PREVIEW_IMAGE_FORMAT = ImageFormat.NV21;

    private static final int TAKE_PHOTO_DELAY_TIME = 400;

    /**
     * Created on first use by get() through Initialize and reused for the life of the process.
     */
    private static CameraManager mCameraManager; //单例

    private final Context mCt; // context

    /**
     * Filled once by getScreenResolution and then cached. SetCameraParameters refills it from
     * Utils.getScreenWH when either side is zero. Its x is the screen width and y the height, and
     * the size selection and framing-rect math depend on both.
     */
    private Point mPtScreenResolution; // 屏幕分辩率

    /**
     * Held weakly so the singleton does not keep a Handler alive. It starts with a null referent,
     * which is why every send first checks get() for null.
     */
    private WeakReference<Handler> mainHandlerWeak = new WeakReference<Handler>(
            null); // UI线程的handler

    /**
     * OpenDriver does nothing while this is null. releaseCameraSafely clears it, so
     * SetSurfaceHolder must be called again before the next OpenDriver.
     */
    private SurfaceHolder mParentSurfaceHolder = null;

    /**
     * Cached parameters, loaded lazily by startPreview or getPreviewWidthInPix and
     * getPreviewHeightInPix. The OCR preview callback reads the preview size from this cache, not
     * from the camera.
     */
    private Camera.Parameters mCameraPara; // 相机参数

    private Rect mFramingRect; // 预览框在UI上的位置
    
    /**
     * Stops a new autoFocus from starting while one is still pending. Only mAutoFocusCallback and
     * cancleAutoFocus set it back to true.
     */
    private boolean isAutoFocusFinished = true; // 自动对焦已完成
    /**
     * Set by startOCR and cleared by stopOCR. The per-frame OCR callback processes a frame only
     * while this is true.
     */
    private boolean isStartOCRCalled = false; // startOCR已被调用
    /**
     * While true, setLock has paused OCR: preview frames reach the callback but are not processed.
     */
    private boolean isLocked=false;

    /**
     * Guards both takePhoto overloads against re-entry. Besides cameraRestart, only the focus
     * callback clears it, and only on the path that focused for a file photo.
     */
    private boolean isTakingPhoto = false; // 正在拍照
    /**
     * Blocks requestAutoFocusForQuickPic once a picture has been requested, until cameraRestart
     * resets it.
     */
    private boolean isPhotoTaken = false; // 是否已执行过拍照
    /**
     * Destination path given to takePhoto(String); oldTakePhotoCallback writes its JPEG here.
     */
    private String picFileName = null; // 照片将要存放的路径
    private Bitmap imageInMemory; // 照片Bitmap
    /**
     * Returned by getTestImage under the same id check as imageInMemory, and cleared with it in
     * clearImage.
     */
    private Bitmap testImageInMemory;

    /**
     * Key that getImage and getTestImage compare against. The camera path sets it to the rotated
     * bitmap's toString(), which is the same string posted in message 106.
     */
    private String imageInMemoryId; // 照片的id
    private String imageSource; // 照片来源
    private AudioManager mAudioManager;
    /**
     * Rebuilt on every playSoundOnFocus; the previous instance is released first so only one
     * generator is held at a time.
     */
    private ToneGenerator mToneGenerator;
    
    /**
     * Shared ImgBinary instance. The OCR callback calls it in a fixed order: setImage, cropRotate,
     * optionally setSmallSize, setBinaryAlg, then getBinaryBmp.
     */
    ImgBinary mOcrTool = ImgBinary.getInstance();
    // 拍摄结果的宽高
    volatile Point mPictureSize = new Point();

    /**
     * Prevents a second one-shot blur request from being queued while one is in flight. It is
     * cleared in onPostExecute, in releaseCameraSafely, and when a frame arrives after release.
     */
    private boolean isGettingBlurPreview = false;  // 是否正在生成模糊背景

    /**
     * Volatile because camera callbacks and the delayed release runnable read it. closeDriver sets
     * it and OpenDriver clears it, so a reopen within the release delay cancels the release.
     */
    private volatile boolean isCameraReleased = false;

    /**
     * Orientation at capture time, turned into a rotation degree by Utils.getCameraPhotoDegree in
     * onPictureTaken.
     */
    private int currOrientation = Configuration.ORIENTATION_PORTRAIT;
    private int imageOrientation = Configuration.ORIENTATION_PORTRAIT;

    private boolean isManualFocusFinished = true;

    private Camera mCamera = null;
    /**
     * Becomes true the first time OpenDriver opens a camera. It guards the one-time
     * screen-resolution lookup there.
     */
    private boolean isInitialized = false;
    /**
     * Tracks whether startPreview has run without a matching stopPreview. Focus requests and
     * handler registration require it.
     */
    private boolean isPreviewing = false;

    /**
     * Preview fps ranges from getSupportedPreviewFpsRange are scaled by 1000, so 30000 is the 30
     * fps cap applied in setupPreviewFrameRate.
     */
    private final int MAX_RATE = 30000;

    /** 匿名拍照回调Callback */
    MyPictureCallback mPictureCallbackJPG = new MyPictureCallback();

    /**
     * Receives this manager as its AutoFocusCallBack, so its callbacks arrive in
     * callAutoFocusForQuickPic.
     */
    private AutoFocusController autoFocusController = new AutoFocusController(this);

    /** 匿名对焦回调的Callback */
    private Camera.AutoFocusCallback mAutoFocusCallback = new Camera.AutoFocusCallback() {
        // Runs whether or not focus succeeded. When a file photo is pending, it only clears
        // isTakingPhoto; otherwise it re-arms the OCR preview callback, so each focus cycle lets
        // one more frame be processed.
        @Override
        public void onAutoFocus(boolean success, Camera camera) {
            YLog.e(this, "auto focus callback");
            isAutoFocusFinished = true;
            if (isTakingPhoto) {
                isTakingPhoto = false;
            } else {
                startOCR();
            }
        }
    };

    /**
     * Handles one preview frame for the blurred background: it compresses the frame to JPEG at
     * quality 80, decodes it, rotates it by Utils.getPreviewDegree, blurs the result, and posts
     * both bitmaps with code 109. The stored callerID is set per request through setCallerID.
     */
    class MyOneShotPreviewCallBack implements Camera.PreviewCallback {
        private int callerID;

        public void setCallerID(int callerID) {
            this.callerID = callerID;
        }

        @Override
        public void onPreviewFrame(final byte[] data, final Camera camera) {
            // A frame that arrives after closeDriver is dropped. The flag is still cleared so that
            // a later getPreviewBlurPhoto is not blocked forever.
            if (isCameraReleased) {  //相机释放了，就什么都不做
                isGettingBlurPreview = false;
                return;
            }
            new UserTask<Void, Void, Bitmap[]>() {
                @Override
                public Bitmap[] doInBackground(Void... params) {
                    try {
                        // Reads the size and format from the live camera parameters rather than
                        // mCameraPara, so they match the frame the camera just delivered.
                        Size previewSize = camera.getParameters().getPreviewSize();
                        YLog.e(TAG, "previewSize : w = " + previewSize.width + ", h = " + previewSize.height);
                        int previewFormat = camera.getParameters().getPreviewFormat();
                        // Null strides let YuvImage compute the default row strides for the given
                        // format and width.
                        YuvImage yuvImage = new YuvImage(data, previewFormat,
                                previewSize.width, previewSize.height, null);
                        // 生成JPG
                        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                        yuvImage.compressToJpeg(new Rect(0, 0, previewSize.width,
                                previewSize.height), 80, byteArrayOutputStream);
                        // 生成Bitmap
                        byte[] bytes = byteArrayOutputStream.toByteArray();
                        Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                        int orientation = Utils.getPreviewDegree();
                        // 生成背景图
                        Bitmap rotateImg = ImageUtils.rotateBitmap(bitmap, orientation);
                        Bitmap blur = BlurBitmap.blur(mCt, rotateImg);
                        // Index 0 is the sharp rotated frame and index 1 is its blur; the receiver
                        // of message 109 gets this two-element array.
                        return new Bitmap[] {rotateImg, blur};
                    } catch (Throwable t) {
                        YLog.e(TAG, "blur preview", t);
                        // Any failure, including out-of-memory, yields null; onPostExecute then
                        // clears the busy flag and sends nothing.
                        return null;
                    }
                }
                @Override
                public void onPostExecute(Bitmap[] bitmap) {
                    isGettingBlurPreview = false;
                    // 传给主线程
                    if (bitmap != null && mainHandlerWeak.get() != null) {
                        Message msg = Message.obtain();
                        msg.obj = bitmap;
                        msg.what = 109;
                        // Drops any earlier unhandled blur message so the handler only sees the
                        // newest pair.
                        mainHandlerWeak.get().removeMessages(msg.what);
                        mainHandlerWeak.get().sendMessage(msg);
                    }
                }
            }.execute();
        }
    }

    private MyOneShotPreviewCallBack mOneBlurShotPreViewCallback = new MyOneShotPreviewCallBack();

    /**
     * Per-frame OCR step: it binarizes the framed strip of one preview frame and posts the bitmap
     * with code 101. It unregisters itself first, so it processes at most one frame per startOCR
     * call.
     */
    private Camera.PreviewCallback mPreViewCallback = new Camera.PreviewCallback() {
        @Override
        public void onPreviewFrame(byte[] data, Camera camera) {
            try {
                YLog.e("CameraManager", "----- onPreviewFrame ---- : data.length = " + data.length);
                // A frame is used only when OCR was started, not locked, the OCR engine is ready
                // and idle, and no photo is being taken; all other frames are ignored.
                if (data != null && isStartOCRCalled && !isLock() && OCREngine.getInstance().isOCREngineInitialed()
                        && !OCREngine.getInstance().isWorking() && !isTakingPhoto) {
                    // Unregisters this callback before the slow native work so the camera stops
                    // delivering frames during it. mAutoFocusCallback or
                    // requestAutoFocusForQuickPic later calls startOCR to get the next frame.
                    stopOCR();
                    int width = mCameraPara.getPreviewSize().width;
                    int height = mCameraPara.getPreviewSize().height;
                    RunTimeLogger.getRunTimeLogger().ocrStart();

                    try {
                        // The strip in preview-pixel coordinates; it is tall in preview height and
                        // narrow in preview width because the display is rotated by 90 degrees.
                        Rect tr = getPreviewFrameRect();
                        final int rw = tr.width(), rh = tr.height();
                        final int bgInv = 1;
                        final int vCorrect = 1;
                        // A false return from any ImgBinary step is turned into an exception, so
                        // the remaining steps are skipped and nothing is posted.
                        boolean res = mOcrTool.setImage(data, width, height, bgInv, vCorrect);
                        if (!res)
                            throw new RuntimeException("cannot load ocr "
                                    + "picture data");
                        long timePreview = RunTimeLogger.getRunTimeLogger().timeElapFromSucc();
                        YLog.e("OCR", "time from succ -> setImage: " + timePreview);
                        // Crops to the framing strip and rotates it by 90 degrees, which swaps
                        // width and height for the resize step below.
                        res = mOcrTool.cropRotate(tr.left, tr.top, tr.right, tr.bottom, 90);
                        if (!res)
                            throw new RuntimeException("cannot crop ocr picture");
                        /** Resize camera previewed Bitmap */
                        int resizeRatio = rh / 512 + 1;
                        int rtw = rh / resizeRatio;
                        int rth = rw / resizeRatio;
                        if (rtw < rh) {
                            mOcrTool.setSmallSize(rtw, rth);
                        }
                        int ori = 0;
                        final boolean useGamma = true;
                        mOcrTool.setBinaryAlg(ori, useGamma);

                        // getBinaryBmp returns encoded image bytes, which are decoded here only
                        // when a handler is still registered.
                        byte[] bArray = mOcrTool.getBinaryBmp();
                        if (mainHandlerWeak.get() != null) {
                            Bitmap bitmap = BitmapFactory.decodeByteArray(bArray, 0, bArray.length);
                            Message m = new Message();
                            m.what = 101;
                            m.obj = bitmap;
                            mainHandlerWeak.get().sendMessage(m);
                        }
                    } catch (Exception e) {
                        YLog.e("OCR", "onPreviewFrame", e);
                    }
                }
            } catch (Throwable e) {
                YLog.e("OCR", "onPreviewFrame", e);
            }
        }
    };

    /**
     * On any camera error, releases the camera unless closeDriver already marked it released, then
     * tells the UI through code 107. If closeDriver has run, it returns early and nothing is sent.
     */
    private Camera.ErrorCallback mErrorCallback = new Camera.ErrorCallback() {
        @Override
        public void onError(int error, Camera camera) {
            if (mCamera != null) {
                if (isCameraReleased) {
                    return;
                } else {
                    releaseCameraSafely();
                }
            }
            if (mainHandlerWeak.get() != null) {
                Message m = new Message();
                m.what = 107;
                mainHandlerWeak.get().sendMessage(m);
            }
        }
    };

    /**
     * Private so that only Initialize can build the instance. The screen resolution and
     * AudioManager are taken from the first context passed in.
     */
    private CameraManager(Context ct) {
        mCt = ct;
        getScreenResolution(ct);
        mAudioManager = (AudioManager) ct.getSystemService(Context.AUDIO_SERVICE);
    }

    public boolean isTakingPhoto() {
        return isTakingPhoto;
    }

    /**
     * 先自动对焦，再拍照保存到指定文件
     */
    public void takePhoto(String fn) {
        if (fn == null)
            return;
        if (!isTakingPhoto) {
            DictStatistics.getInstance().increase(58);
            isTakingPhoto = true;
            isPhotoTaken = false;
            picFileName = fn;
            // Set action here
            stopOCR();
            // 自动对焦
            if (mCamera != null) {
                isAutoFocusFinished = false;
                CameraSafelyApi.autoFocus(mCamera, mAutoFocusCallback);
            }
        }
    }
    
    /**
     * 直接拍照，结果连同callerId一起发给UI线程
     * */
    public void takePhoto(int CallerId) {
        if (!isTakingPhoto) {
            DictStatistics.getInstance().increase(58);
            isTakingPhoto = true;
            isPhotoTaken = false;
            // Marked not previewing because capture stops the preview; this also keeps focus
            // requests and handler changes from running meanwhile.
            isPreviewing = false;  //拍照过程中不再视为预览中
            // Set action here
            stopOCR();
            if (mCamera != null) {
                isPhotoTaken = true;
                GetPicture(CallerId);
            }
        }
    }
    
    /**
     * 准备模糊背景：向Camera请求Preview单次回调
     * **/
    public void getPreviewBlurPhoto(int callerId) {
        if (!isTakingPhoto) {
            if (mCamera != null  && !isGettingBlurPreview) {
                isGettingBlurPreview = true;
                mOneBlurShotPreViewCallback.setCallerID(callerId);
                CameraSafelyApi.setOneShotPreviewCallback(mCamera, mOneBlurShotPreViewCallback);
            }
            YLog.e("test", "startOcr");
        }
    }

    /**
     * Returns true once mode appears in the supported list, even if applying the parameters
     * throws. It returns false when there is no camera, the list is null, or mode is unsupported.
     */
    public boolean SetFocusMode(String mode) {
        if (mCamera != null) {
            Parameters parameters = CameraSafelyApi.getParameters(mCamera);
            List<String> s = parameters.getSupportedFocusModes();
            if (s != null) {
                Iterator<String> iterator = s.iterator();
                while (iterator.hasNext()) {
                    String str = iterator.next();
                    if (mode.equals(str)) {
                        parameters.setFocusMode(mode);
                        try {
                            mCamera.setParameters(parameters);
                        } catch (Exception e) {
                            YLog.e(this, "set camera paramenters error", e);
                        }
                        return true;
                    }
                }
                return false;
            }
        }
        return false;
    }

    public Camera getCamera() {
        return mCamera;
    }

    /**
     * Returns the picture size chosen in SetCameraParameters, or a zero Point before any camera
     * has been configured.
     */
    public Point getPicureSize() {
        return mPictureSize;
    }

    public void setPicureSize(Point pictureSize) {
    }

    public String getImageSource() {
        return imageSource;
    }

    public void setImageOrientation(int imageOrientation) {
        this.imageOrientation = imageOrientation;
    }

    public int getImageOrientation() {
        return imageOrientation;
    }

    public void setCurrOrientation(int curOrientation) {
        this.currOrientation = curOrientation;
    }

    public int getCurrOrientation() {
        return currOrientation;
    }

    /**
     * 设置显示的图片。图片会按照需要进行压缩
     *
     * @param fixedBitmap
     *            待显示的图片
     * @param tempOrientation
     *            拍摄时的方向
     * @param isIgnored
     *            忽略方向，按竖屏处理
     */
    public void setImageByCurrOrientation(Bitmap fixedBitmap, int tempOrientation, boolean isIgnored) {
        boolean isLandscape = false;
        if (!isIgnored
                && (tempOrientation == 2 || tempOrientation == 4)) {
            isLandscape = true;
        }
        
        setImage(fixedBitmap.toString(), fixedBitmap, FROM_CAMERA, isLandscape);
    }

    /** 拍照或压缩图片出错时进行统计 */
    private void LogOOMFromCamera(Throwable tb) {
        long maxMemory = Runtime.getRuntime().maxMemory();
        long freeMemory = Runtime.getRuntime().freeMemory();
        long totalMemory = Runtime.getRuntime().totalMemory();
        String errorInfo = Utils.getException(tb);
        String paramInfo = "w=" + Utils.getScreenWH().widthPixels + ",h="
                + Utils.getScreenWH().heightPixels + ",maxMem=" + maxMemory
                + ",freeMemory=" + freeMemory + ",totalMemory=" + totalMemory;
        Stats.doOtherStatistics(
                "on_picture_taken_oom", errorInfo, null, paramInfo);
    }

    /**
     * Scales the image to the screen through ImageUtils. If scaling throws or returns null, the
     * original bitmap is kept, so imageInMemory always holds some bitmap after this call.
     */
    public void setImage(String imageUri, Bitmap image, String source,
            boolean flipped) {
        imageSource = source;
        imageInMemoryId = imageUri;
        YLog.e(TAG, "source ratio = " + (image.getHeight() * 1.0f)
                / image.getWidth() + ",(w= " + image.getWidth() + ",h= "
                + image.getHeight() + ")");
        Bitmap destBmp = null;
        try {
            destBmp = ImageUtils.getBitmapByScale2Screen(image, flipped);
        } catch (Throwable tb) {
            LogOOMFromCamera(tb);
        }
        if (destBmp == null)
            destBmp = image;
        YLog.e(TAG, "dest ratio = " + (destBmp.getHeight() * 1.0f)
                / destBmp.getWidth() + ",(w= " + destBmp.getWidth() + ",h= "
                + destBmp.getHeight() + ")");
        imageInMemory = destBmp;
    }

    /**
     * Returns the stored bitmap only when imageUri equals the id of the last setImage; any other
     * id, or a cleared store, gives null.
     */
    public Bitmap getImage(String imageUri) {
        if (imageInMemoryId != null && imageInMemoryId.equals(imageUri))
            return imageInMemory;
        else
            return null;
    }

    public Bitmap getTestImage(String imageUri) {
        if (imageInMemoryId != null && imageInMemoryId.equals(imageUri))
            return testImageInMemory;
        else
            return null;
    }

    /**
     * Drops the references so the bitmaps can be collected; any later getImage returns null.
     */
    public void clearImage() {
        imageInMemoryId = null;
        imageInMemory = null;
        testImageInMemory = null;
    }

    /**
     * Scales the shot to exactly the screen size, recycles the source, posts the scaled bitmap
     * with code 105, then rotates it by 90 degrees and writes it as a JPEG at quality 100 to
     * picFileName. It returns false when the write succeeded and true when it threw.
     */
    private boolean oldTakePhotoCallback(Bitmap bm) {
        int w = bm.getWidth(), h = bm.getHeight();
        float sx = ((float) mPtScreenResolution.x) / w;
        float sy = ((float) mPtScreenResolution.y) / h;
        Matrix matrix = new Matrix();
        matrix.postScale(sx, sy);
        matrix.postRotate(0);
        Bitmap background = Bitmap.createBitmap(bm, 0, 0, w, h, matrix, true);
        bm.recycle();

        if (mainHandlerWeak.get() != null) {
            Message m = new Message();
            m.what = 105;
            m.obj = background;
            mainHandlerWeak.get().sendMessage(m);
        }

        Matrix matrix2 = new Matrix();
        matrix2.postRotate(90);
        // The crop uses the full screen dimensions, which match the bitmap scaled above, so the
        // whole image is rotated.
        Bitmap background2 = Bitmap.createBitmap(background, 0, 0,
                mPtScreenResolution.x, mPtScreenResolution.y, matrix2, true);
        boolean res = true;
        try {
            // create a FileOutputStream object for our file
            FileOutputStream fOut = new FileOutputStream(picFileName);
            // this part will not be reached if the exception is thrown
            background2.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
            background2.recycle();
            fOut.close();
            res = false;
        } catch (Exception e) {
            res = true;
        }
        return res;
    }

    public void RequestPicture(Handler handler) {
    }

    /**
     * Reads wenda/version.json under the resource directory in the background and joins its lines
     * without separators. A missing file, an empty file or any read error gives null. The
     * listener, if any, receives the result in onPostExecute.
     */
    public static void queryCommunityVersion(
            ResponseListener<CommunityVersion> responseListener) {
        new UserTask<Void, Void, CommunityVersion>() {
            @Override
            public CommunityVersion doInBackground(Void... params) {
                File jsonFile = new File(ResourceManager.getInstance()
                        .getResourceDir(), "/wenda/version.json");
                String json;
                if (jsonFile.exists()) {
                    BufferedReader reader = null;
                    try {
                        reader = new BufferedReader(new FileReader(jsonFile));
                        StringBuilder jsonBuilder = new StringBuilder();
                        while ((json = reader.readLine()) != null) {
                            jsonBuilder.append(json);
                        }
                        String jsonString = jsonBuilder.toString();
                        if (!TextUtils.isEmpty(jsonString)) {
                            return new CommunityVersion(jsonString);
                        }
                    } catch (FileNotFoundException e) {
                    } catch (IOException e) {
                    } finally {
                        if (reader != null) {
                            try {
                                reader.close();
                            } catch (IOException e) {
                            }
                        }
                    }
                }
                return null;
            }

            @Override
            public void onPostExecute(CommunityVersion result) {
                if (responseListener != null) {
                    responseListener.onResponse(result);
                }
            }

        }.execute();
    }

    /**
     * Clears mCamera before releasing, so code that checks mCamera sees no camera even if the
     * release call fails. Any pending blur request is forgotten too.
     */
    private void releaseCameraSafely() {
        Camera tempCamera = mCamera;
        mCamera = null;
        isGettingBlurPreview = false;
        if (tempCamera != null) {
            CameraSafelyApi.release(tempCamera);
        }
        mParentSurfaceHolder = null;
    }

    // /UI界面通过此函数请求一些信息,如对焦结果等
    public void RequestCameraFocus(Handler handler) {
        if (mCamera != null) {
            if (isPreviewing) {
                mainHandlerWeak = new WeakReference<>(handler);
            }
        }
    }

    /**
     * Builds the singleton on the first call. Later calls only ask for the screen resolution,
     * which stays cached after the first lookup.
     */
    private static void Initialize(Context context) {
        if (mCameraManager == null)
            mCameraManager = new CameraManager(context); // 放在这里，保证单例在第一次可用时已经被创建
        else
            mCameraManager.getScreenResolution(context);
    }

    /**
     * Forces the singleton to exist early, using the application context from Env.
     */
    public static void init() {
        CameraManager.get();
    }

    /**
     * Registers the per-frame OCR callback unless a photo is in progress. The flag is still set
     * when there is no camera, so OCR is considered started once one is opened.
     */
    public void startOCR() {
        if (!isTakingPhoto) {
            if (mCamera != null) {
                CameraSafelyApi.setPreviewCallback(mCamera, mPreViewCallback);
            }
            isStartOCRCalled = true;
            YLog.e("test", "startOcr");
        }
    }

    /**
     * Unregisters the frame callback and clears the started flag; the OCR callback calls this for
     * itself before processing a frame.
     */
    public void stopOCR() {
        if (mCamera != null) {
            CameraSafelyApi.setPreviewCallback(mCamera, null);
        }
        isStartOCRCalled = false;
        YLog.e("test", "stopOcr");
    }

    /**
     * Double-checked creation under the class lock, so concurrent first calls build only one
     * instance.
     */
    public static CameraManager get() {
        if (mCameraManager == null) {
            synchronized (CameraManager.class) {
                if (mCameraManager == null) {
                    CameraManager.Initialize(Env.context());
                }
            }
        }
        return mCameraManager;
    }

    /**
     * 重置拍照相关的状态
     */
    public void cameraRestart() {
        isTakingPhoto = false;
        isPhotoTaken = false;
    }

    public AutoFocusController getAutoFocusController() {
        return autoFocusController;
    }
    
    public void SetSurfaceHolder(SurfaceHolder holder) {
        mParentSurfaceHolder = holder;
    }

    /**
     * Needs a SurfaceHolder. On the first open it opens the default camera, rotates the display by
     * 90 degrees, attaches the surface and error callback, and applies parameters, but does not
     * start preview; the caller must call startPreview. With a camera already open it only resumes
     * preview. Open failures release the camera and return false.
     */
    public boolean OpenDriver(Context ct) {
        boolean isSucc = false;
        isCameraReleased = false;
        if (mParentSurfaceHolder != null) {
            if (mCamera == null) {
                try {
                    mCamera = Camera.open();
                    mCamera.setDisplayOrientation(90);
                    mCamera.setPreviewDisplay(mParentSurfaceHolder);
                    mCamera.setPreviewCallback(null);
                    mCamera.setErrorCallback(mErrorCallback);
                } catch (Exception e) {
                    if (mCamera != null) {
                        CameraSafelyApi.release(mCamera);
                        mCamera = null;
                    }
                    return isSucc;
                }
                if (!isInitialized) {
                    isInitialized = true;
                    getScreenResolution(ct);
                }
                SetCameraParameters();
            } else {
                startPreview();
            }
            isSucc = true;
        }
        return isSucc;
    }

    /**
     * Marks the camera released at once and delays the real release by 100 ms on a Handler bound
     * to the calling thread's Looper. If OpenDriver runs within that window, it clears the flag
     * and the release is skipped.
     */
    public void closeDriver() {
        isCameraReleased = true;
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isCameraReleased) {
                    // releaseCameraSafely()会将mCamera置为null
                    if (mCamera != null) {
                        releaseCameraSafely();
                    }
                    YLog.e("Tesseract3OCRDemo", "isCameraReleased = "
                            + isCameraReleased + ", mCamera.release()");
                }
            }
        }, 100);
    }

    /**
     * Starts preview only once per open. It loads mCameraPara on first use, which the OCR callback
     * and the framing math depend on.
     */
    public void startPreview() {
        if (mCamera != null && !isPreviewing) {
            CameraSafelyApi.startPreview(mCamera);
            isPreviewing = true;
            if (mCameraPara == null)
                mCameraPara = getCameraParas();
        }
    }

    /**
     * Clears the frame callback before stopping, so no OCR frame arrives after preview ends.
     */
    public void stopPreview() {
        if (mCamera != null && isPreviewing) {
            CameraSafelyApi.setPreviewCallback(mCamera, null);
            CameraSafelyApi.stopPreview(mCamera);
            isPreviewing = false;
        }
    }

    /**
     * Starts a focus cycle whose callback re-arms OCR. While a previous focus is still pending, it
     * calls startOCR directly instead of stacking another autoFocus.
     */
    public void requestAutoFocusForQuickPic() {
        if (!isTakingPhoto && !isPhotoTaken) {
            if (mCamera != null && isPreviewing) {
                if (isAutoFocusFinished) {
                    isAutoFocusFinished = false;
                    CameraSafelyApi.autoFocus(mCamera, mAutoFocusCallback);
                } else {
                    // try force start ocr
                    startOCR();
                }
            }
        }
    }

    /**
     * Marks focus finished before cancelling, so a new autoFocus can start even if no callback
     * arrives for the cancelled one.
     */
    public void cancleAutoFocus() {
        if (mCamera != null) {
            isAutoFocusFinished = true;
            try {
                mCamera.cancelAutoFocus();
            } catch (Exception e) {
                // safe
            }
        }
    }

    /**
     * Always reports no autofocus, whatever the camera supports.
     */
    public boolean hasAutoFocus() {

        return false;
    }

    /**
     * Screen-space strip: one sixth of the width is trimmed from each side, and the strip is
     * centered at 22.22% of the height with a 20 dp half-height. On a 1080x1920 screen, with
     * dip2px returning 60, this gives left 180, right 900, top (int)(426.624-60)=366 and bottom
     * 486.
     */
    public Rect getScreenFramingRect(Context ct) {
        int width = mPtScreenResolution.x;
        int height = mPtScreenResolution.y;

        final float rate = 1.0f / 6.0f;
        final float rate_h = 0.2222f;
        int dipHeight = Util.dip2px(ct, 20.0f);
        dipHeight = dipHeight * height / height;
        int left = (int) (width * rate);
        int right = (int) (width - width * rate);
        int top = (int) (height * rate_h - dipHeight);
        int bottom = (int) (height * rate_h + dipHeight);
        return new Rect(left, top, right, bottom);
    }
    
    final float RATE = 1.0f / 6.0f;
    final float RATE_Height = 0.2222f;

    /**
     * Same strip in preview pixels, read from the cached preview size; the OCR callback crops with
     * it.
     */
    public Rect getPreviewFrameRect() {
        int width = getPreviewWidthInPix();
        int height = getPreviewHeightInPix();
        return getPreviewFrameRect(width, height);
    }

    /**
     * Axes are swapped relative to the screen because the preview is rotated 90 degrees for
     * display. The 20 dp half-height is scaled by preview width over screen height. For w=1280,
     * h=720, screen height 1920 and dip2px returning 60: dpHeight=40, left=(int)(284.416-40)=244,
     * right=324, top=120, bottom=600.
     */
    private Rect getPreviewFrameRect(int w, int h) {
        int dipHeight = Util.dip2px(DictApplication.getInstance()
                .getApplicationContext(), 20.0f);
        int dpHeight = dipHeight * w / mPtScreenResolution.y;
        int left = (int) (w * RATE_Height - dpHeight);
        int right = (int) (w * RATE_Height + dpHeight);
        int top = (int) (h * RATE);
        int bottom = (int) (h - h * RATE);
        return new Rect(left, top, right, bottom);
    }
    
    /**
     * 触发一次自动对焦
     * */
    public void switchFocusArearsAndFocus(boolean isForQuickPic) {
        if (mCamera != null) {
            callOnlyAutoFocus(); 
        }
    }
    
    /**
     * 将对焦区域设置为预览上的快速识别框（对焦坐标系为-1000~1000）
     * */
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public void setupFocusAreasForQuickPic(Camera.Parameters parameters) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            if (parameters.getMaxNumFocusAreas() > 0) {
                parameters.setFocusAreas(null);
                List<Camera.Area> areas = new ArrayList<Camera.Area>();
                Camera.Area area = new Camera.Area(getPreviewFrameRect(2000, 2000), parameters.getMaxNumFocusAreas());
                area.rect.offset(-1000, -1000);
                areas.add(area);
                parameters.setFocusAreas(areas);
            }
        }
    }
    
    /**
     * Requests only the JPEG callback. The caller id is stored first so onPictureTaken can echo it
     * back. If takePicture throws, the user sees a failure toast and nothing is posted.
     */
    public void GetPicture(int callerID) {
        if (mCamera != null) {
            mPictureCallbackJPG.setCallerID(callerID);
            try {
                mCamera.takePicture(null, null, mPictureCallbackJPG);
            } catch (Throwable e) {
                DictToast.show(Env.context(), R.string.ocr_pic_from_camera_failure);
            }
        }
    }

    /**
     * Requires an open mCamera and is called from OpenDriver. Every setting is gathered into one
     * Parameters object and applied in a single setParameters call; if that throws, the camera
     * keeps its previous settings and only a log entry remains.
     */
    public void SetCameraParameters() {
        if (mPtScreenResolution == null)
            return;
        Camera.Parameters parameters = mCamera.getParameters();
        // A zero-sized cached resolution would make the size selection divide by zero, so it is
        // replaced with the metrics from Utils.getScreenWH.
        if (mPtScreenResolution.x * mPtScreenResolution.y == 0) {
            DisplayMetrics dm = Utils.getScreenWH();
            mPtScreenResolution.x = dm.widthPixels;
            mPtScreenResolution.y = dm.heightPixels;
        }
        Point previewSize = getBestRatioPreviewSize(parameters, mPtScreenResolution);
        Point pictureSize = getBestRatioPictureSize(parameters, mPtScreenResolution);

        YLog.e(TAG, "mPtScreenResolution = " + mPtScreenResolution + ",previewSize = " + previewSize + ",pictureSize = " + pictureSize);
        
        if (pictureSize != null) {
            parameters.setPictureSize(pictureSize.x, pictureSize.y);
            // Kept so getPicureSize reports what was requested from the camera.
            mPictureSize = pictureSize;
        }

        if (previewSize != null) {
            parameters.setPreviewSize(previewSize.x, previewSize.y);
        }
        setupPreviewFrameRate(parameters);
        setuptFocusMode(parameters);
        parameters.set("video_input", "main");
        // NV21 is requested explicitly because both preview callbacks build YuvImage or ImgBinary
        // input from it.
        parameters.setPreviewFormat(ImageFormat.NV21);
        setupFocusAreasForQuickPic(parameters);

        try {
            mCamera.setParameters(parameters);
        } catch (Exception e) {
            YLog.e(this, "set camera paramenters error", e);
        }
    }

    /**
     * Auto focus wins whenever it is supported, because the loop breaks on it even after macro has
     * been seen. Macro is used only without auto. With neither, or a null list, the mode is left
     * as the driver set it.
     */
    private void setuptFocusMode(Parameters parameters) {
        List<String> s = parameters.getSupportedFocusModes();
        String focusMode = null;
        if (s != null) {
            Iterator<String> iterator = s.iterator();
            while (iterator.hasNext()) {
                String str = iterator.next();
                if (str.equals(Parameters.FOCUS_MODE_MACRO)) {
                    focusMode = Parameters.FOCUS_MODE_MACRO;
                } else if (Parameters.FOCUS_MODE_AUTO.equals(str)) {
                    focusMode = Parameters.FOCUS_MODE_AUTO;
                    break;
                }
            }
        }

        if (focusMode != null)
            parameters.setFocusMode(focusMode);
    }

    /**
     * Returns macro when supported, otherwise null, and changes nothing in parameters.
     */
    private String setFocusMode(Parameters parameters) {
        List<String> s = parameters.getSupportedFocusModes();
        if (s != null) {
            Iterator<String> iterator = s.iterator();
            while (iterator.hasNext()) {
                String str = iterator.next();
                if (str.equals(Parameters.FOCUS_MODE_MACRO))
                    return Parameters.FOCUS_MODE_MACRO;
            }
        }

        return null;
    }

    /**
     * Reads the live camera parameters, so it needs an open camera.
     */
    public Camera.Size getPreviewSize() {
        Camera.Parameters p = mCamera.getParameters();
        Camera.Size size = p.getPreviewSize();
        return size;
    }

    /** 获得设备的屏幕分辨率 */
    private Point getScreenResolution(Context ct) {
        if (mPtScreenResolution == null) {
            WindowManager manage = (WindowManager) ct.getSystemService(Context.WINDOW_SERVICE);
            Display display = manage.getDefaultDisplay();
            mPtScreenResolution = new Point(display.getWidth(),
                    display.getHeight());
        }
        return mPtScreenResolution;
    }

    public void setHandler(Handler h) {
        mainHandlerWeak = new WeakReference<Handler>(h);
    }

    /**
     * Fetches the current parameters and logs each supported focus mode.
     */
    private Parameters getCameraParas() {
        Parameters para = CameraSafelyApi.getParameters(mCamera);
        List<String> s = para.getSupportedFocusModes();
        if (s != null) {
            Iterator<String> iterator = s.iterator();
            while (iterator.hasNext()) {
                String str = iterator.next();
                YLog.e(this, "support focus mode : " + str);
            }
        }
        return para;
    }

    /**
     * Lazily fills mCameraPara, so the first call needs an open camera.
     */
    private int getPreviewWidthInPix() {
        if (mCameraPara == null)
            mCameraPara = getCameraParas();
        return mCameraPara.getPreviewSize().width;
    }

    private int getPreviewHeightInPix() {
        if (mCameraPara == null)
            mCameraPara = getCameraParas();
        return mCameraPara.getPreviewSize().height;
    }
    
    /**
     * Orders sizes by width only, ascending; sizes of equal width compare equal and keep their
     * list order because Collections.sort is stable.
     */
    public class CameraSizeComparator implements Comparator<Camera.Size> {

        @Override
        public int compare(Size lhs, Size rhs) {
            if (lhs.width == rhs.width) {
                return 0;
            } else if (lhs.width > rhs.width) {
                return 1;
            } else {
                return -1;
            }
        }
    }

    /**
     * Caps the system stream volume at 40 on ToneGenerator's 0 to 100 scale, and releases any
     * earlier generator before beeping.
     */
    public void playSoundOnFocus() {
        int volume = Math
                .min(mAudioManager
                        .getStreamVolume(android.media.AudioManager.STREAM_SYSTEM),
                        40);
        if (mToneGenerator != null) {
            mToneGenerator.release();
        }
        mToneGenerator = new ToneGenerator(
                AudioManager.STREAM_SYSTEM, volume);
        mToneGenerator.startTone(ToneGenerator.TONE_PROP_BEEP2);
    }

    public void setLock(boolean isLock) {
        isLocked = isLock;
    }
    
    public boolean isLock() {
        return isLocked;
    }
    
    /**
     * Ratio from preview to screen, with axes swapped for the 90 degree rotation: screen height
     * over preview height. For example, 1920/720 gives about 2.667.
     */
    public float preview2CaptureWidthRate() {
        return (float) mPtScreenResolution.y / getPreviewHeightInPix();
    }
    
    public float preview2CaptureHeightRate() {
        return (float) mPtScreenResolution.x / getPreviewWidthInPix();
    }
    
    public boolean isInitialized() {
        return this.isInitialized;
    }

    /**
     * Entry point for AutoFocusController; it is identical to requestAutoFocusForQuickPic.
     */
    @Override
    public void callAutoFocusForQuickPic() {
        requestAutoFocusForQuickPic();        
    }
    
    /**
     * Focus-only request with an empty callback, so it neither re-arms OCR nor changes
     * isAutoFocusFinished. It runs only when a camera is open, previewing and no focus is pending.
     * It returns what CameraSafelyApi.autoFocus reports, or false when skipped.
     */
    public boolean callOnlyAutoFocus() {
        boolean isSucc = false;
        if (mCamera != null && isPreviewing && isAutoFocusFinished) {
            if (mCameraPara != null) {
                mCameraPara = mCamera.getParameters();
            }
            String focusMode = mCameraPara.getFocusMode();
            YLog.d("CameraManager", "----------- callOnlyAutoFocus ----------- focusMode = " + focusMode);
            isSucc = CameraSafelyApi.autoFocus(mCamera, new Camera.AutoFocusCallback() {
                @Override
                public void onAutoFocus(boolean success, Camera camera) {
                }
            });
        }
        return isSucc;
    }
    
    /**
     * 置点对焦，以其为中心的矩形框为实际对焦区域
     * @param touchPoint 对焦坐标系(-1000~1000)中的点
     * */
    public boolean callManualFocus(Point touchPoint) {
        if (mCamera == null)
            return false;
        Parameters parameters = null;
        try {
            parameters = mCamera.getParameters();
        } catch (Exception ce) {
            ce.printStackTrace();
            return false;
        } 
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            if (parameters.getMaxNumFocusAreas() <= 0) {
                return callOnlyAutoFocus();
            }
           
            parameters.setFocusAreas(null);  //先清除快速识别框设置的对焦区域
            List<Camera.Area> areas = new ArrayList<Camera.Area>();
            int side = 300; //touchside
            int x1 = touchPoint.x - side, y1 = touchPoint.y - side, x2 = touchPoint.x + side, y2 = touchPoint.y + side;
            if (x1 < -1000) x1 = -1000;
            if (y1 < -1000) y1 = -1000;
            if (x2 > 1000) x2 = 1000;
            if (y2 > 1000) y2 = 1000;
            Camera.Area area = new Camera.Area(new Rect(x1, y1, x2, y2), parameters.getMaxNumFocusAreas());
            Log.w(TAG, "onCameraFocus:" + touchPoint.x + "," + touchPoint.y + ",r = " + area.rect);
            areas.add(area);
            parameters.setFocusAreas(areas);
            try {
                mCamera.setParameters(parameters);
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }
        return callOnlyAutoFocus();
    }
    
    /**
     * On API 9 and up, starts from the first fps range and moves forward while each next range's
     * max stays below 30000, stopping at the first that reaches it. With ranges 7000-24000,
     * 10000-28000 and 30000-30000, it picks 10000-28000. Older devices get the highest single rate
     * of 30 or less, or 0 if none fits.
     */
    private void setupPreviewFrameRate(Parameters parameters) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            List<int[]> values = parameters.getSupportedPreviewFpsRange();
            if (values != null && !values.isEmpty()) {
                int minFps = values.get(0)[0];
                int maxFps = values.get(0)[1];
                for (int i=1; i<values.size(); i++) {
                    int[] fps = values.get(i);
                    if (fps[1] < MAX_RATE) {
                        minFps = fps[0];
                        maxFps = fps[1];
                    } else {
                        break;
                    }
                }
                parameters.setPreviewFpsRange(minFps, maxFps);
            }
        } else {
            List<Integer> values = parameters.getSupportedPreviewFrameRates();
            if (values != null) {
                int expectFps = 0;
                for (int control_fps : values) {
                    if (control_fps > expectFps && control_fps <= 30)
                        expectFps = control_fps;
                }
                parameters.setPreviewFrameRate(expectFps);
            }
        }
    }
    
    /**
     * Screen width is compared with the size's height and screen height with its width, since the
     * preview is rotated. Sizes whose ratio differs by more than 0.05 are skipped, and the rest
     * compete by squared pixel distance. With no match, it falls back to the screen size with axes
     * swapped.
     */
    private Point getBestPreviewSize(Parameters parameters, Point screenResolution) {
        
        int index_w = screenResolution.y;
        int index_h = screenResolution.x;
        
        YLog.e(this, "screen size " + index_w + " " + index_h);
        
        List<Camera.Size> s = parameters.getSupportedPreviewSizes();
        int distance = Integer.MAX_VALUE;
        if (s != null) {
            Iterator<Camera.Size> iterator = s.iterator();
            while (iterator.hasNext()) {
                Camera.Size str = iterator.next();
                
                final float float_index_r_w_h = (float)screenResolution.x / screenResolution.y;
                final float float_index_l_w_h = (float)str.height / str.width;
                float diff = float_index_r_w_h - float_index_l_w_h;
                if (diff > 0.05f || diff < -0.05f) // 高宽比不满足条件跳过
                    continue;
                
                int newDis = 0;
                newDis += (screenResolution.x - str.height) * (screenResolution.x - str.height);
                newDis += (screenResolution.y - str.width) * (screenResolution.y - str.width);
                
                if (newDis < distance) {
                    distance = newDis;
                    index_w = str.width;
                    index_h = str.height;
                }
                
                YLog.e(this, "suported size " + str.width + " " + str.height);
            }
        }
        
        YLog.e(this, "best size " + index_w + " " + index_h);
        return new Point(index_w, index_h);
    }
    
    /**
     * Picks the smallest-area picture size that covers the screen in either orientation. It falls
     * back to the screen size itself when none covers it.
     */
    private Point getBestPictureSize(Parameters parameters, Point screenResolution) {
        int index_w = screenResolution.x;
        int index_h = screenResolution.y;
        YLog.e(this, "screen size " + index_w + " " + index_h);
        
        List<Camera.Size> s = parameters.getSupportedPictureSizes();
        int distance = Integer.MAX_VALUE;
        
        for (int i = 0; i < s.size(); i++) {
            if ((s.get(i).height >= screenResolution.y && s.get(i).width >= screenResolution.x)
                    || s.get(i).height >= screenResolution.x && s.get(i).width >= screenResolution.y) {
                int dis = s.get(i).width * s.get(i).height;
                if (dis < distance) {
                    index_w = s.get(i).width;
                    index_h = s.get(i).height;
                    distance = dis;
                }
            }
        }
        YLog.e(this, "best picture size " + index_w + " " + index_h);
        
        return new Point(index_w, index_h);
    }

    /**------------------------- 取最接近屏幕宽高比的相机分辨率-----------------------------*/
    private Point getBestRatioPreviewSize(Parameters parameters, Point screenResolution) {
        float screenRatio = 1.0f;
        if (screenResolution.x > screenResolution.y) {
            screenRatio = (float)screenResolution.x*1.0f/(float)screenResolution.y;
        } else {
            screenRatio = (float)screenResolution.y*1.0f/(float)screenResolution.x;
        }
        int preSize = 1000*1000;
        int baseRequestSize = screenResolution.y * screenResolution.x;
        if (baseRequestSize > preSize) {
            baseRequestSize = preSize;
        }
        Point bestSize = screenResolution;
        Camera.Size destSize = null;
        List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
        if (sizes != null) {
            Collections.sort(sizes, new CameraSizeComparator());
            float destRatio=1.0f;
            for (int i = 0; i < sizes.size(); i++) {
                Camera.Size tempSize = sizes.get(i);
                float tempRatio = 1.0f;
                if (tempSize.height > tempSize.width) {
                    tempRatio = (float)tempSize.height*1.0f/(float)tempSize.width;
                }else{
                    tempRatio = (float)tempSize.width*1.0f/(float)tempSize.height;
                }
                if (tempSize.height * tempSize.width >= baseRequestSize) {
                    if (Math.abs(destRatio - screenRatio) >= Math.abs(tempRatio - screenRatio)) {
                        destRatio = tempRatio;
                        destSize = tempSize;
                    }
                }
                
                YLog.e(TAG, "preview : tempSize = (" + tempSize.width + "," + tempSize.height + ")");
            }
            if (destSize != null) {
                YLog.e(TAG,"getBestRatioPreviewSize() destRatio = " + destRatio + ",ratio = " + screenRatio + ",dest:(w= " + destSize.width + ",h= " +  destSize.height + ")");
            }
            if (destSize == null) {
                YLog.e(TAG, "PreviewSize : sizes = " + sizes + ",sizes.size() =" + sizes.size());
                destSize = sizes.get(sizes.size()-1);
            }
            bestSize = new Point(destSize.width, destSize.height);
        } else {
            YLog.e(TAG, "PreviewSize : sizes = " + sizes);
        }

        return bestSize;
    }
    
    /**
     * Same selection rule as getBestRatioPreviewSize, applied to the supported picture sizes; it
     * falls back to the widest size, or the screen size if the list is null.
     */
    private Point getBestRatioPictureSize(Parameters parameters, Point screenResolution) {
        int baseRequestSize;
        float screenRatio = 1.0f;
        if (screenResolution.x > screenResolution.y) {
            screenRatio = (float)screenResolution.x*1.0f/(float)screenResolution.y;
        } else {
            screenRatio = (float)screenResolution.y*1.0f/(float)screenResolution.x;
        }
        
        int preSize = 1000*1000;
        baseRequestSize = screenResolution.y * screenResolution.x;
        if (baseRequestSize > preSize) {
            baseRequestSize = preSize;
        }
        
        Point bestSize = screenResolution;
        Camera.Size destSize = null;
        List<Camera.Size> sizes = parameters.getSupportedPictureSizes();
        if (sizes != null) {
            Collections.sort(sizes, new CameraSizeComparator());
            float destRatio = 1.0f;
            for (int i = 0; i < sizes.size(); i++) {
                Camera.Size tempSize = sizes.get(i);
                float tempRatio = 1.0f;
                if (tempSize.height > tempSize.width) {
                    tempRatio = (float)tempSize.height*1.0f/(float)tempSize.width;
                }else{
                    tempRatio = (float)tempSize.width*1.0f/(float)tempSize.height;
                }
                if (tempSize.height * tempSize.width >= baseRequestSize) {
                    if (Math.abs(destRatio - screenRatio) >= Math.abs(tempRatio - screenRatio)) {
                        destRatio = tempRatio;
                        destSize = tempSize;
                    }
                    YLog.e(TAG, "picture : tempSize = (" + tempSize.width + "," + tempSize.height + ")");
                }
            }
            if (destSize != null) {
                YLog.e(TAG,"getBestRatioPictureSize() destRatio = "+destRatio+",ratio = " + screenRatio + ",dest:(w= " + destSize.width + ",h= " +  destSize.height + ")");
            }
            
            if (destSize == null) {
                YLog.e(TAG, "PictureSize : sizes = " + sizes + ",sizes.size() =" + sizes.size());
                destSize = sizes.get(sizes.size()-1);
            }
            
            YLog.e(TAG, "PictureSize : sizes = " + sizes);
            bestSize = new Point(destSize.width, destSize.height);
        } else {
            YLog.e(TAG, "PictureSize : sizes = " + sizes);
        }

        return bestSize;
    }

    /**
     * 打开或关闭闪光灯常亮
     */
    public void setFlashMode(boolean flash) {
        if (mCamera != null) {
            Camera.Parameters p = mCamera.getParameters();
            String values = Camera.Parameters.FLASH_MODE_OFF;
            if (flash)
                values = Camera.Parameters.FLASH_MODE_TORCH;
            p.setFlashMode(values);
            CameraSafelyApi.setParameters(mCamera, p);
        }
    }

    /** 是否支持 闪光灯 */
    public boolean hasFlashFeature(Context context) {
        PackageManager pm = context.getPackageManager();
        if (pm.hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH))
            return true;
        else
            return false;
    }

    /**
     * Turns the captured JPEG into a screen-sized, correctly rotated bitmap. It stores the bitmap
     * through setImageByCurrOrientation and posts its id with code 106, along with the caller id
     * set in GetPicture.
     */
    private class MyPictureCallback implements Camera.PictureCallback {
        private int mCallerId;
        public void setCallerID(int callerID) {
            this.mCallerId = callerID;
        }
        @Override
        public void onPictureTaken(byte[] data, Camera camera) {
            // After closeDriver the data is discarded. If stopPreview throws, the camera is
            // treated as unusable and the shot is dropped.
            if (isCameraReleased) //已释放相机，什么都不做
                return;
            if (camera != null) {
                try {
                    // 暂时停止预览
                    camera.stopPreview();
                } catch (Throwable t) {
                    return;
                }
            }
            if (data != null) {
                Bitmap bm = null;
                try {
                    // Large screens decode at screen size, smaller ones at 1.4 times it. For
                    // 720x1280 (921600 pixels), the bound is 1008x1792. For 1080x1920 (2073600
                    // pixels, above 1.7e6), it stays 1080x1920.
                    if (Utils.getScreenWH().widthPixels * Utils.getScreenWH().heightPixels > 1700000) {
                        bm = ImageUtils.getBitmapFromByteArray(
                                data, 0, data.length,
                                Utils.getScreenWH().widthPixels, Utils.getScreenWH().heightPixels);
                    } else {
                        // 拍照后图片压缩至1.4倍screen大小
                        bm = ImageUtils.getBitmapFromByteArray(
                                data, 0, data.length,
                                (int) (Utils.getScreenWH().widthPixels * 1.4f), (int) (Utils.getScreenWH().heightPixels * 1.4f));
                    }
                } catch (Throwable tb) {
                    // A failed first decode is retried once at two thirds of the screen size; if
                    // that also fails, bm stays null.
                    LogOOMFromCamera(tb);
                    try {
                        // 加上第二次降低分辨率的处理
                        bm = ImageUtils.getBitmapFromByteArray(data, 0, data.length, (int) (Utils.getScreenWH().widthPixels * 2.0f / 3.0f), (int) (Utils.getScreenWH().heightPixels * 2.0f / 3.0f));
                    } catch (Throwable t) {
                        LogOOMFromCamera(t);
                    }
                }
                if (bm != null) {
                    YLog.e(TAG,"onPictureTaken() : bm.getWidth() = " + bm.getWidth() + ",bm.getHeight() = " + bm.getHeight());
                }
                // With no bitmap, the user sees a failure toast and preview restarts so they can
                // try again.
                if (bm == null) {
                    DictToast.show(Env.context(), R.string.ocr_take_photo_failure);
                    // 重新开始预览
                    camera.startPreview();
                } else {
                    DictStatistics.getInstance().increase(62);
                    int degree = Utils.getCameraPhotoDegree(currOrientation);
                    YLog.d(TAG, "should rotate orientation = " + degree);
                    Bitmap fixedBitmap = null;
                    // Rotation falls back from full size to half scale and then to one tenth
                    // scale, logging each failure, before giving up with a null bitmap.
                    try {
                        fixedBitmap = ImageUtils.rotateBitmap(bm, degree);
                    } catch (Throwable tb) {
                        try {
                            LogOOMFromCamera(tb);
                            fixedBitmap = ImageUtils.rotateBitmapWithScale(bm, degree, 0.5f);
                        } catch (Throwable t) {
                            LogOOMFromCamera(t);
                            try {
                                fixedBitmap = ImageUtils.rotateBitmapWithScale(bm, degree, 0.1f);
                            } catch (Throwable tbFinal) {
                                LogOOMFromCamera(tbFinal);
                            }
                        }
                    }
                    if (fixedBitmap == null) {
                        DictToast.show(Env.context(), R.string.ocr_take_photo_failure);
                        // 重新开始预览
                        camera.startPreview();
                    } else {
                        // The id posted in message 106 is the same toString() key used by
                        // setImage, so the receiver can fetch the scaled bitmap through getImage.
                        setImageByCurrOrientation(fixedBitmap, currOrientation, false);
                        if (mainHandlerWeak.get() != null) {
                            Message mToBlock = new Message();
                            mToBlock.what = 106;
                            mToBlock.obj = fixedBitmap.toString();
                            mToBlock.arg1 = mCallerId;
                            mainHandlerWeak.get().sendMessage(mToBlock);
                        }
                    }
                }
            }
        }
    }
}

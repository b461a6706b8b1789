/*
 * Runs a full-screen camera screen with two kinds of text recognition. In tab 1 (quick mode), the
 * user holds a button while the code repeatedly recognises the word inside a framing rectangle and
 * looks it up in the local dictionary. In tabs 2 and 3, the code captures or picks an image and
 * hands it to OCRTakePhotoActivity. The camera opens when the preview surface exists
 * (surfaceCreated or onResume) and closes in surfaceDestroyed and onPause. Background work runs as
 * UIOperateController commands 7 (one recognition job) and 8 (engine init), and results come back
 * through operationFinish. mainHandler carries GET_PIX, START_OCR and photo messages between
 * CameraManager, OCREngine and the UI.
 */
package com.youdao.dict.activity;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PersistableBundle;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.youdao.common.DictTimeUtil;
import com.youdao.common.Utils;
import com.youdao.common.log.YLog;
import com.youdao.dict.DictApplication;
import com.youdao.dict.R;
import com.youdao.dict.ad.InjectBottomAd;
import com.youdao.dict.common.ocr.CameraManager;
import com.youdao.dict.common.ocr.DeviceOrientationEventListener;
import com.youdao.dict.common.ocr.ImageUtils;
import com.youdao.dict.common.ocr.OCREngine;
import com.youdao.dict.common.ocr.OCRJobRunnable;
import com.youdao.dict.common.ocr.OCRResult;
import com.youdao.dict.common.pronoucer.Pronouncer;
import com.youdao.dict.common.utils.FileUtils;
import com.youdao.dict.common.utils.LongmanUtils;
import com.youdao.dict.common.utils.NetworkUtils;
import com.youdao.dict.common.utils.PreferenceUtil;
import com.youdao.dict.common.utils.RunTimeLogger;
import com.youdao.dict.common.utils.UseTimeUtil;
import com.youdao.dict.common.utils.UserTask;
import com.youdao.dict.common.utils.Util;
import com.youdao.dict.controller.UIOperateController;
import com.youdao.dict.env.Env;
import com.youdao.dict.model.DictRequest;
import com.youdao.dict.model.DictResponse;
import com.youdao.dict.model.YDLocalDictEntity;
import com.youdao.dict.queryserver.QueryEventHandler;
import com.youdao.dict.queryserver.QueryService;
import com.youdao.dict.services.QuickQueryService;
import com.youdao.dict.statistics.DictStatistics;
import com.youdao.dict.statistics.Stats;
import com.youdao.dict.widget.BaseWordView;
import com.youdao.dict.widget.DictToast;
import com.youdao.dict.widget.OCRResultView;
import com.youdao.dict.widget.OCRToastView;
import com.youdao.dict.widget.OcrGestureView;
import com.youdao.dict.widget.OcrGridLineView;
import com.youdao.dict.widget.OcrGridLineViewGroup;
import com.youdao.dict.widget.OcrHorizontalScrollView;
import com.youdao.dict.widget.OcrPreviewFrameRectView;

import java.io.File;
import java.util.HashMap;

import org.apache.http.HttpException;

/**
 * Acts as the preview surface callback, the receiver of background operation results, the click
 * handler for the gallery icon and close button, and the listener for device orientation changes.
 */
public class OCRFromCameraActivity extends Activity implements SurfaceHolder.Callback, UIOperateController.OperationFinishListener, View.OnClickListener, DeviceOrientationEventListener.OnDeviceOrientationChangedListener {

    // 底部打开图库相关的requestCode
    private static final int CHOOSE_PICTURE_FROM_GALLERY_FOR_PIC = 2;
    /**
     * Both codes also mark the photo mode: tab 2 uses 2 and tab 3 uses 3. They are used for
     * gallery picks in choosePhoto and for camera shots in takePhoto, and onActivityResult
     * forwards the code as arg1 of GO_PHOTO_BLOCK.
     */
    private static final int CHOOSE_PICTURE_FROM_GALLERY_FOR_TRANS = 3;
    // 图片保存的路径
    public static final String OCR_PHOTO_PATH = "/Youdao/Dict/";
    // 图片名称
    public static final String OCR_PHOTO_NAME = "ocrFile.jpg";
    // 图片最大值
    public static final int OCR_PHOTO_MAX_FILE_SIZE = 800;
    public static final String TAG = "Tesseract3OCRDemo";
    /**
     * Sent as arg2 of GO_PHOTO_BLOCK and passed on as OCRTakePhotoActivity.BITMAP_TYPE when the
     * image came from the gallery.
     */
    public static final int BITMAP_FROM_GALLARY = 4;
    /**
     * These are the what codes of mainHandler messages. handleMessage acts on GET_PIX, START_OCR,
     * GO_PHOTO_BLOCK, CAMERA_ERROR and ENABLE_FLASH_SWITCHER, and any other code changes nothing.
     */
    public static final int GET_PICTURE = 100;
    public static final int GET_PIX = 101;
    public static final int DRAW_SEL = 103;
    public static final int UPDATE_CAPTURE_LAYOUT = 104;
    public static final int PHOTO_TAKEN = 105;
    public static final int GO_PHOTO_BLOCK = 106;
    public static final int CAMERA_ERROR = 107;
    public static final int ENABLE_FLASH_SWITCHER = 108;
    public static final int GET_ONE_BLUR_SHOT_FOR_PREVIEW = 109;
    public static final int START_OCR = 102;

    /**
     * Minimum press length in milliseconds. If a press ends sooner than this with no result,
     * stopOCR shows ocr_too_short; for example, a release 600 ms after startOCR gets that warning.
     */
    private final long MIN_OCR_TIME = 1000;

    private Handler mainHandler;
    private Context mContext;
    /**
     * True between surfaceCreated and surfaceDestroyed. onResume reads it to decide whether to
     * open the camera now or wait for surfaceCreated.
     */
    private boolean hasSurface = false;
    long appStartTime;
    /**
     * Set by gotRenderEvent once a dictionary entry is shown and cleared by startOCR. stopOCR
     * reads it to choose the success or retry toast.
     */
    private boolean mHasResult = false;
    private Button mOCRSwitcher;
    private View mMaskView;
    // 闪光灯
    private CheckBox mFlashSwitcher;
    // 是否有闪光灯功能
    private boolean hasFlashFeature;
    private long mLastFlashSwitchTime;
    // 光标
    private CheckBox focusView;
    private View ocrCloseBt;
    /**
     * The same key is used in PreferenceUtil (written in onDestroy, read in onCreate) and in the
     * saved instance state bundle.
     */
    private static final String OCR_CURRENT_TAB = "current_tab";
    /**
     * Installed on the shared Pronouncer in onResume; onPause puts oldPronounceListener back.
     */
    private Pronouncer.WordPronouncerListener pronounceListener;
    private Pronouncer.WordPronouncerListener oldPronounceListener;
    private static final int NO_UPDATED = 1;
    private static final int UPDATED = 2;
    //picker相关
    private RelativeLayout ocrTopBar;
    private OcrHorizontalScrollView ocrHorizontalScrollView;
    /**
     * Comes from the target_tab intent extra, defaulting to 2. It is the fallback tab when no tab
     * was saved in preferences.
     */
    private int targTab;
    OCRResultView resultView;
    /**
     * Show fades the switch shade in over 300 ms, and its end starts Hide, whose end makes the
     * shade invisible, giving one brief flash per tab change.
     */
    private AlphaAnimation alphaAnimationBlurShow,alphaAnimationBlurHide;
    //相册图标
    private ImageView galleryView;
    private OcrGestureView ocrGestrueView;
    private QueryService queryServer;
    private OCRDictEventHandler dictHandler;
    private OcrPreviewFrameRectView mPreviewTestView;
    OCRToastView ocrToastView;

    private DeviceOrientationEventListener orientationListener;
    private FrameLayout gridLineContainer;
    private OcrGridLineView gridLineView;
    private TextView gridLineTipTextView;
    private OcrGridLineViewGroup gridLineViewGroup;

    /**
     * Kept so the next orientation change can cancel the running tip text animation before
     * starting a new one.
     */
    private ViewPropertyAnimator animateGridLine;

    private View switchShade;

    /**
     * Path of the newest gallery image seen last time. setupImageChooseThumbnail compares against
     * it to skip decoding the same image again.
     */
    private String recentPath;
    /**
     * Cancelled in onDestroy so a pending thumbnail load does not touch views after the activity
     * ends.
     */
    private UserTask<Void, Void, Bitmap> imageChooseTask = null;

    /**
     * getName is the string stored in the source intent extra and reported to statistics. GUIDANCE
     * additionally sets isFromGuide in onCreate.
     */
    public enum Source {
        DICT("dict"), WIDGET("widget"), QUICK("quick"), GUIDANCE("guidance"), DEEPLINK("deeplink");

        private String name;

        Source(String source) {
            this.name = source;
        }

        public String getName() {
            return name;
        }

    }

    /**
     * True only when the source extra equals guidance; checkSouce reads it to decide whether to
     * open MainActivity.
     */
    private boolean isFromGuide;

    /**
     * Sets only the source extra, so onCreate falls back to tab 2 for target_tab unless a tab was
     * saved in preferences.
     */
    public static void startActivity(Context ct, Source source) {
        Intent it = new Intent(ct, OCRFromCameraActivity.class);
        it.putExtra("source", source.getName());
        ct.startActivity(it);
    }

    /**
     * 打开相机ocr并定位到最底部的tab
     */
    public static void startActivity(Context _ct, Source _source, int _targetTab) {
        // Writes 3 as target_tab whatever _targetTab holds. onCreate uses it only when
        // PreferenceUtil has no saved tab.
        Intent intent = new Intent(_ct, OCRFromCameraActivity.class);
        intent.putExtra("source", _source.getName());
        intent.putExtra("target_tab", 3);
        _ct.startActivity(intent);
    }

    /**
     * @return 外部储存路径
     */
    public static String dataPath() {
        // The result ends with a slash so callers can append file or folder names directly, as
        // ImgPath does with out/.
        return FileUtils.getUserExternalStorageDirectory().getPath()+ "/tessdata/";
    }

    /**
     * @return OCR图片保存路径
     */
    public static String ImgPath() {
        return dataPath() + "out/";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        YLog.d(TAG, "onCreate()  ---------------- ");
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView, otherwise Android throws when the
        // feature is requested.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Util.collapseStatusBar(this);
        DictTimeUtil.clearStartTimeCalculate();
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.ocr);
        DictActivityManager.getInstance().onCreate(this);
        isFromGuide = Source.GUIDANCE.getName().equals(getIntent().getStringExtra("source"));
        targTab = getIntent().getIntExtra("target_tab",2);
        // Must run before initControls, which calls CameraManager.get() several times.
        CameraManager.init();
        mContext = getApplicationContext();
        // Engine init runs as background command 8 only when not yet done. operationFinish with
        // type 8 then marks the engine as initialised.
        if (!OCREngine.getInstance().isOCREngineInitialed()) {
            addCommand(8, new UIOperateController.DictRunnable() {

                @Override
                public void run() {
                    OCREngine.getInstance().initOCREngine(mContext);
                }

            });
        }

        // mainHandler must exist before initControls, because initControls passes it to
        // CameraManager.setHandler.
        runMainHandler();

        // 初始化相关控件
        initControls();
        String source = getIntent().getStringExtra("source");
        if (source == null) {
            source = "dict";
        }
        Stats.doEventStatistics("ocr", "ocr_searchbar", source);
        // Only a fresh start reads the tab from preferences; a recreated activity gets its tab
        // back in onRestoreInstanceState. For example, saved preference 3 gives tab 3; with no
        // preference, target_tab 3 gives 3, and with neither the tab is 2.
        if (savedInstanceState == null) { // First incarnation of this activity.
            int targetTab = PreferenceUtil.getInt(OCR_CURRENT_TAB, targTab);
            ocrHorizontalScrollView.forceSetOrientation(targetTab);
        }
        hasSurface = false;
        queryServer = QueryService.getInstance();
        dictHandler = new OCRDictEventHandler();
        // Quick-mode results are processed only while the lock is off (see operationFinish), so
        // the lock starts released.
        CameraManager.get().setLock(false);
        oldPronounceListener = Pronouncer.getInstance().getListener();
        pronounceListener = new Pronouncer.WordPronouncerListener() {

            @Override
            public void onPronounceError(Exception e) {
                // An HttpException gets the no-network message; any other error, including null,
                // gets the generic short message.
                if (e != null && e instanceof HttpException){
                    ocrToastView.showWarningToast(R.string.load_speech_failed_no_network);
                }else{
                    ocrToastView.showWarningToast(R.string.load_speech_failed_short);
                }
            }

            @Override
            public void onDownloadFileStart(int typeId) {
                ocrToastView.showNormalToast(R.string.loading_speech);
            }

            @Override
            public void onPronounceOfflineDictFile(int i) {
            }
        };
        // Enabled in onResume, disabled in onPause and detached in onDestroy.
        orientationListener = new DeviceOrientationEventListener(getApplicationContext());
        orientationListener.setOnDeviceOrientationChangedListener(this);

    }

    /**
     * Keeps the grid tip text and the close, flash and gallery icons upright for device
     * orientations 1 to 4. With Java precedence, the test passes when forced, or when the grid is
     * visible and either the tab is not 1 and the orientation changed, or the device just entered
     * orientation 1.
     */
    @Override
    public void onDeviceOrientationChanged(int deviceLastOrientation, int deviceCurrOrientation, boolean needForce) {
        if (needForce || (gridLineViewGroup.getVisibility() == View.VISIBLE) && (ocrHorizontalScrollView.orientation != 1 &&
                deviceLastOrientation != deviceCurrOrientation || deviceLastOrientation != 1 && deviceCurrOrientation == 1)) {
            if (gridLineViewGroup.getVisibility() == View.VISIBLE && (ocrHorizontalScrollView.orientation != 3 || deviceLastOrientation == deviceCurrOrientation)
                    && deviceLastOrientation != 1 && deviceCurrOrientation == 1) {
            }
            // Maps orientation keys to tip text positions. Each translation is the target position
            // minus the key 1 position, so offsets are relative to where the text sits in
            // orientation 1. Device orientation 3 uses key 4 and orientation 4 uses key 3.
            HashMap<Integer, PointF> locationsOfTipText = gridLineViewGroup.getLocationsOfTipText();
            switch (deviceCurrOrientation) {
                // Back to orientation 1: rotation and translation both return to zero.
                case 1:
                    if (animateGridLine != null) {
                        animateGridLine.cancel();
                    }
                    animateGridLine = gridLineTipTextView.animate();
                    animateGridLine.rotation(0);

                    PointF pointF = locationsOfTipText.get(1);
                    PointF contains = locationsOfTipText.get(1);
                    float x = pointF.x - contains.x;
                    float y = pointF.y - contains.y;
                    Log.d("OcrGridLineView", "1 : x = " + x + ",y = " + y + ",deviceOrientation = " + deviceLastOrientation);
                    animateGridLine.translationX(0);
                    animateGridLine.translationY(0);
                    animateGridLine.start();
                    animateIcons(0);
                    break;
                case 2:
                    if (animateGridLine != null) {
                        animateGridLine.cancel();
                    }
                    animateGridLine = gridLineTipTextView.animate();
                    // Coming from orientation 3 at +180, animating to -90 would turn 270 degrees.
                    // Jumping to -180 first makes the turn -180 to -90, only 90 degrees, and the
                    // icons jump with the text.
                    if (gridLineTipTextView.getRotation() > 0 && deviceLastOrientation == 3) {
                        gridLineTipTextView.setRotation(-180);
                        setIconsRotation(-180);
                    }
                    animateGridLine.rotation(-90);
                    pointF = locationsOfTipText.get(2);
                    contains = locationsOfTipText.get(1);
                    x = pointF.x - contains.x;
                    y = pointF.y - contains.y;
                    Log.d("OcrGridLineView", "2 : x = " + x + ",y = " + y + ",deviceOrientation = " + deviceLastOrientation);
                    animateGridLine.translationX(x);
                    animateGridLine.translationY(y);
                    animateGridLine.start();
                    animateIcons(-90);
                    break;
                case 3:
                    if (animateGridLine != null) {
                        animateGridLine.cancel();
                    }
                    animateGridLine = gridLineTipTextView.animate();
                    int finalOrientation;
                    // Chooses the sign of the half turn so the animation takes the short way: from
                    // 2 (-90) to -180, and from 4 (90) to 180. From 1 or an unknown last value
                    // such as -1, it keeps the sign of the current rotation.
                    if (deviceLastOrientation == 2) {
                        finalOrientation = -180;
                    } else if (deviceLastOrientation == 4) {
                        finalOrientation = 180;
                    } else if (deviceLastOrientation == 1) {
                        if (gridLineTipTextView.getRotation() < 0) {
                            finalOrientation = -180;
                        } else {
                            finalOrientation = 180;
                        }
                    } else {
                        if (gridLineTipTextView.getRotation() < 0) {
                            finalOrientation = -180;
                        } else {
                            finalOrientation = 180;
                        }
                    }
                    animateGridLine.rotation(finalOrientation);
                    pointF = locationsOfTipText.get(4);
                    contains = locationsOfTipText.get(1);
                    x = pointF.x - contains.x;
                    y = pointF.y - contains.y;
                    Log.d("OcrGridLineView", "3 : x = " + x + ",y = " + y + ",deviceOrientation = " + deviceLastOrientation);
                    animateGridLine.translationX(x);
                    animateGridLine.translationY(y);
                    animateGridLine.start();
                    animateIcons(finalOrientation);
                    break;
                case 4:
                    if (animateGridLine != null) {
                        animateGridLine.cancel();
                    }
                    animateGridLine = gridLineTipTextView.animate();
                    // Mirror of case 2: coming from 3 at -180, jump to +180 so the turn to 90 is
                    // 90 degrees, not 270.
                    if (gridLineTipTextView.getRotation() < 0 && deviceLastOrientation == 3) {
                        gridLineTipTextView.setRotation(180);
                        setIconsRotation(180);
                    }
                    animateGridLine.rotation(90);

                    pointF = locationsOfTipText.get(3);
                    contains = locationsOfTipText.get(1);
                    x = pointF.x - contains.x;
                    y = pointF.y - contains.y;
                    Log.d("OcrGridLineView", "4 : x = " + x + ",y = " + y + ",deviceOrientation = " + deviceLastOrientation);
                    animateGridLine.translationX(x);
                    animateGridLine.translationY(y);
                    animateGridLine.start();
                    animateIcons(90);
                    break;
            }
        }
    }

    /**
     * Sets the rotation at once without animation; used to jump the icons together with the tip
     * text before an animated turn.
     */
    private void setIconsRotation(int rotationDegree){
        ocrCloseBt.setRotation(rotationDegree);
        mFlashSwitcher.setRotation(rotationDegree);
        galleryView.setRotation(rotationDegree);
    }

    /**
     * Starts a fresh rotation animation on each of the three icons, to the same angle as the tip
     * text.
     */
    private void animateIcons(int rotationDegree){
        ocrCloseBt.animate().rotation(rotationDegree).start();
        mFlashSwitcher.animate().rotation(rotationDegree).start();
        galleryView.animate().rotation(rotationDegree).start();

    }

    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        YLog.d(TAG, "onNewIntent() -------- ");
    }

    protected void onDestroy() {
        DictActivityManager.getInstance().onDestroy(this);
        queryServer = null;
        // Saves the current tab so the next onCreate can start on it.
        PreferenceUtil.putInt(OCR_CURRENT_TAB, ocrHorizontalScrollView.getCurrOrientation());
        // Detaches the handler from CameraManager and drops queued messages before clearing it, so
        // late START_OCR or photo messages are not delivered after destroy.
        CameraManager.get().setHandler(null);
        mainHandler.removeCallbacksAndMessages(null);
        mainHandler = null;
        if(imageChooseTask != null){
            imageChooseTask.cancel(true);
        }
        orientationListener.setOnDeviceOrientationChangedListener(null);
        super.onDestroy();
    }

    protected void onRestart() {
        super.onRestart();
        YLog.d(TAG, "onRestart() ----------- ");
    }

    @Override
    protected void onStart() {
        super.onStart();
        YLog.d(TAG, "onStart() ----------- ");
    }

    protected void onResume() {
        super.onResume();
        YLog.d(TAG, "onResume() ----------- ");
        // Orientation tracking is enabled only when the sensor can report orientation.
        if(orientationListener.canDetectOrientation()){
            orientationListener.enable();
        }else{
            orientationListener.disable();
        }
        UseTimeUtil.startUse();
        SurfaceView surfaceView = (SurfaceView) findViewById(R.id.preview_view);
        SurfaceHolder surfaceHolder = surfaceView.getHolder();
        if (hasSurface) {
            // The activity was paused but not stopped, so the surface still
            // exists. Therefore
            // surfaceCreated() won't be called, so init the camera here.
            initCamera(mContext, surfaceHolder);
        } else {
            // Install the callback and wait for surfaceCreated() to init the
            // camera.
            surfaceHolder.addCallback(this);
            // Needed on older platforms where a camera preview surface has to be of push-buffer
            // type.
            surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }
        Pronouncer.getInstance().setListener(pronounceListener);
        // 音量键调节媒体音量
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        // Starts the session timer; onPause turns it into an elapsed duration.
        appStartTime = System.currentTimeMillis();
        DictStatistics.getInstance().increase(38);
        RunTimeLogger.getRunTimeLogger().setLogMode(RunTimeLogger.LOG_MODE.MODE_CAMERA);
        // Registers for command results 7 and 8 only while resumed; onPause unregisters them.
        addEventListener();
        enableFlashSwitcher();
    }

    /**
     * 初始化相关控件
     */
    private void initControls() {
        // Any touch down on the window asks the camera to refocus. Returning false lets the touch
        // continue to the views underneath.
        getWindow().getDecorView().setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    CameraManager.get().callOnlyAutoFocus();
                }
                return false;
            }
        });
        ocrGestrueView = (OcrGestureView) findViewById(R.id.ocr_gestrue_view);
        ocrHorizontalScrollView = (OcrHorizontalScrollView) findViewById(R.id.ocr_horizontal_scroll_view);
        // Direction 1 scrolls the tab strip left and 2 scrolls it right; other values do nothing,
        // though the gesture is still reported as consumed.
        ocrGestrueView.setOnScrollListener(new OcrGestureView.OnScrollListener() {
            @Override
            public boolean onScroll(int direction) {
                Log.d("MyHorizontalScrollView", "gestrueView ："+( direction == 1 ? "左滑" : "右滑"));
                switch (direction) {
                    case 1:
                        ocrHorizontalScrollView.scrollChildToLeft();
                        break;
                    case 2:
                        ocrHorizontalScrollView.scrollChildToRight();
                        break;
                }
                return true;
            }
        });
        galleryView = (ImageView) findViewById(R.id.iv_gallery);
        galleryView.setOnClickListener(this);
        galleryView.setVisibility(View.GONE);
        // A measure spec of 0 means UNSPECIFIED, so the tab buttons get measured widths before the
        // first layout pass.
        ocrHorizontalScrollView.measure(0, 0);
        RadioGroup parent = (RadioGroup) ocrHorizontalScrollView.getChildAt(0);
        if (parent != null) {
            View viewLeftChild = parent.getChildAt(0);
            // Spreads five equal-width children across the screen with four equal gaps; for
            // example, a 1080 px screen and 150 px children give (1080 - 750) / 4 = 82 px. The
            // margin is applied on both sides of child 1.
            int margin = (int) ((Utils.getScreenWH().widthPixels - (viewLeftChild.getMeasuredWidth() * 5)) * 1.0f / 4);
            YLog.d(TAG, "margin = " + margin + ",childLeft.getMeasuredWidth() = " + viewLeftChild.getMeasuredWidth());
            RadioButton buttonOne = (RadioButton) parent.getChildAt(1);
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) buttonOne.getLayoutParams();
            params.leftMargin = margin;
            params.rightMargin = margin;
            buttonOne.setLayoutParams(params);
        }
        ocrTopBar = (RelativeLayout) findViewById(R.id.rl_ocr_top_bar);
        switchShade = findViewById(R.id.view_switch_shade);
        hideShade();
        alphaAnimationBlurShow = new AlphaAnimation(0f, 1f);
        alphaAnimationBlurShow.setDuration(300);
        alphaAnimationBlurShow.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                switchShade.startAnimation(alphaAnimationBlurHide);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        alphaAnimationBlurHide = new AlphaAnimation(1f, 0f);
        alphaAnimationBlurHide.setDuration(300);
        alphaAnimationBlurHide.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                hideShade();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        CameraManager.get().getScreenFramingRect(OCRFromCameraActivity.this);
        focusView = (CheckBox) findViewById(R.id.ocr_focus);
        ocrToastView = (OCRToastView) findViewById(R.id.ocr_toast_view);
        // Positions depend on measured heights, so this runs once after the first layout and then
        // removes itself. API 16 and later use the new method name; older versions use the
        // deprecated one.
        focusView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    focusView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    focusView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
                // 光标垂直居中于取词框
                Rect rect = CameraManager.get().getScreenFramingRect(focusView.getContext().getApplicationContext());
                // Centres the focus marker vertically on the framing rectangle; for example, top
                // 400, height 200 and marker height 60 give 400 + 70 = 470.
                int top = rect.top + ((rect.height() - focusView.getHeight()) / 2);
                int left = 0;
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) focusView.getLayoutParams();
                params.setMargins(left, top, 0, 0);
                focusView.setLayoutParams(params);

                // 提示框位于光标上方
                top = top - ocrToastView.getHeight() - Util.dip2px(focusView.getContext(), 10f);
                params = (ViewGroup.MarginLayoutParams) ocrToastView.getLayoutParams();
                params.setMargins(left, top, 0, 0);
                ocrToastView.setLayoutParams(params);
            }
        });
        resultView = (OCRResultView) findViewById(R.id.ocr_result_view);
        mPreviewTestView = (OcrPreviewFrameRectView) findViewById(R.id.ocr_preview_test);
        mPreviewTestView.setVisibility(View.INVISIBLE);
        // CameraManager posts camera events such as GET_PIX to this handler.
        CameraManager.get().setHandler(mainHandler);
        mFlashSwitcher = (CheckBox) findViewById(R.id.ocr_flash);
        // Fires on every check change, including the setChecked(false) in onPause, so the flash is
        // turned off there too.
        mFlashSwitcher.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                switchFlash();
            }
        });
        ocrCloseBt = findViewById(R.id.ocr_close);
        ocrCloseBt.setOnClickListener(this);

        // 是否有闪光灯功能
        hasFlashFeature = CameraManager.get().hasFlashFeature(mContext);
        // Without a flash the switch stays disabled; enableFlashSwitcher later re-enables it only
        // when hasFlashFeature is true.
        mFlashSwitcher.setEnabled(hasFlashFeature);
        mOCRSwitcher = (Button) findViewById(R.id.ocr_switcher);
        // The button tag holds the current tab, set in onOrientationChanged. Tag 1, or no Integer
        // tag, means quick mode: press down starts scanning and release stops it. Returning false
        // lets the click listener still run.
        mOCRSwitcher.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean isQuickPic = true;
                Object tag = v.getTag();
                if (tag instanceof Integer) {
                    int w = (Integer) tag;
                    if (w == 1) {
                        isQuickPic = true;
                    } else {
                        isQuickPic = false;
                    }
                }
                if (isQuickPic) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            mOCRSwitcher.setText(R.string.ocr_switcher_on);
                            startOCR();
                            break;

                        case MotionEvent.ACTION_UP:
                            mOCRSwitcher.setText(R.string.ocr_switcher_off);
                            stopOCR();
                            break;
                        default:
                            break;
                    }
                }
                return false;

            }
        });
        // Tab 2 takes a photo straight away. Tab 3 does so only with a network connection and
        // shows a dialog otherwise. Tab 1 does nothing on click. The device orientation, or -1
        // without a listener, is passed to CameraManager before the shot.
        mOCRSwitcher.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int currOrientation = ocrHorizontalScrollView.getCurrOrientation();
                switch (currOrientation) {
                    case 2:
                        if(orientationListener != null){
                            CameraManager.get().setCurrOrientation(orientationListener.getDeviceCurrOrientation());
                        }else{
                            CameraManager.get().setCurrOrientation(-1);
                        }
                        CameraManager.get().takePhoto(CHOOSE_PICTURE_FROM_GALLERY_FOR_PIC);
                        break;
                    case 3:
                        if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
                            if(orientationListener != null){
                                CameraManager.get().setCurrOrientation(orientationListener.getDeviceCurrOrientation());
                            }else{
                                CameraManager.get().setCurrOrientation(-1);
                            }
                            CameraManager.get().takePhoto(CHOOSE_PICTURE_FROM_GALLERY_FOR_TRANS);
                        } else {
                            showNoNetworkDialog();
                        }
                        break;
                }
            }
        });
        mMaskView = findViewById(R.id.mask_view);
        gridLineContainer = (FrameLayout) findViewById(R.id.fl_grid_line_container);
        gridLineViewGroup = (OcrGridLineViewGroup) findViewById(R.id.ocr_grid_line_view);
        gridLineTipTextView = gridLineViewGroup.getGridLineTipTextView();
        gridLineView = gridLineViewGroup.getGridLineView();
        gridLineViewGroup.setVisibility(View.INVISIBLE);
        // An old bottom of 0 means the first layout, which is ignored. Later height changes force
        // the tip text to be placed again, with -1 as the last orientation.
        gridLineViewGroup.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                if (bottom != oldBottom && oldBottom != 0) {
                    YLog.d(TAG, "onLayoutChange : gridLineViewGroup : w = " + gridLineViewGroup.getWidth() + ", h = " + gridLineViewGroup.getHeight());
                    onDeviceOrientationChanged(-1,orientationListener.getDeviceCurrOrientation(),true);
                }
            }
        });

        // Only records statistics for word book and pronunciation actions in the result card.
        resultView.setActionListener(new BaseWordView.ActionListener() {
            @Override
            public void onRemoveFromWordBook(String word) {
                Stats.doEventStatistics("quick_query", "quick_query_remove_wordbook", QuickQueryService.QuickQueryType.OCR_QUICK.toString(), null, null, word);
            }

            @Override
            public void onAddToWordBook(String word, String queryType) {
                Stats.doEventStatistics("quick_query", "quick_query_add_wordbook", QuickQueryService.QuickQueryType.OCR_QUICK.toString(), null, null, word);
            }

            @Override
            public void onPhoneticClick() {
                Stats.doEventStatistics("quick_query", "quick_query_phonetic_click", QuickQueryService.QuickQueryType.OCR_QUICK.toString(), null);
            }

            @Override
            public void onJumpToDict() {
                Stats.doEventStatistics("quick_query", "quick_query_jump_dict", QuickQueryService.QuickQueryType.OCR_QUICK.toString(), null);
            }
        });

        ocrHorizontalScrollView.setOnOrientationChangedListener(new OcrHorizontalScrollView.OnOrientationChangedListener() {

            @Override
            public void onOrientationChanged(int last, int curr) {
                // 首次初始化时不显示切换遮罩
                if (last != -1) {
                    showShade();
                }

                // Read by the switcher touch listener to tell quick mode from photo mode.
                mOCRSwitcher.setTag(curr);
                switch (curr) {
                    // Quick mode: shows the mask, hides the grid, releases the lock so results are
                    // processed, and uses the quick-mode focus areas.
                    case 1:
                        ocrGestrueView.post(new Runnable() {
                            @Override
                            public void run() {
                                ocrGestrueView.setBackgroundColor(Color.parseColor("#1E1D1D"));
                            }
                        });
                        mOCRSwitcher.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_ocr_switcher));
                        mOCRSwitcher.setText(R.string.ocr_switcher_off);
                        mMaskView.setVisibility(View.VISIBLE);

                        gridLineViewGroup.setVisibility(View.INVISIBLE);

                        focusView.setVisibility(View.INVISIBLE);
                        CameraManager.get().setLock(false);
                        galleryView.setVisibility(View.GONE);
                        ocrTopBar.setBackgroundColor(getResources().getColor(R.color.ocr_top_bar_quick_pic_color));
                        if(orientationListener != null){
                            // Forced with target 1 so the tip text and icons go back to upright,
                            // whatever way the device is held.
                            onDeviceOrientationChanged(orientationListener.getDeviceCurrOrientation(),1,true);
                        }
                        CameraManager.get().switchFocusArearsAndFocus(true);
                        break;

                    // Photo modes: hides the grid mask and result card, sets the lock so stray
                    // quick-mode results are ignored in operationFinish, and refreshes the gallery
                    // thumbnail.
                    case 3:
                    case 2:
                        ocrGestrueView.post(new Runnable() {
                            @Override
                            public void run() {
                                ocrGestrueView.setBackgroundColor(getResources().getColor(R.color.ocr_bottom_take_photo_color));
                            }
                        });
                        mOCRSwitcher.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_ocr_switcher_take_photo));
                        mOCRSwitcher.setText("");
                        mMaskView.setVisibility(View.INVISIBLE);
                        gridLineViewGroup.setVisibility(View.VISIBLE);
                        focusView.setVisibility(View.INVISIBLE);
                        CameraManager.get().setLock(true);
                        resultView.setVisibility(View.INVISIBLE);
                        // 设置底部的预览
                        setupImageChooseThumbnail();
                        galleryView.setVisibility(View.VISIBLE);
                        ocrTopBar.setBackgroundColor(getResources().getColor(R.color.ocr_top_bar_take_photo_color));
                        ocrToastView.setVisibility(View.INVISIBLE);
                        if(orientationListener != null){
                            // Not forced and given 1 as the last orientation, so the visibility
                            // and tab tests at the top of onDeviceOrientationChanged decide
                            // whether the icons turn to the current device orientation.
                            onDeviceOrientationChanged(1,orientationListener.getDeviceCurrOrientation(),false);
                        }
                        CameraManager.get().switchFocusArearsAndFocus(false);
                        break;
                }
            }
        });
    }

    private void hideShade() {
        switchShade.setVisibility(View.INVISIBLE);
    }

    /**
     * Makes the shade visible, then the chained fade-in and fade-out hides it again after about
     * 600 ms.
     */
    private void showShade() {
        switchShade.setVisibility(View.VISIBLE);
        switchShade.startAnimation(alphaAnimationBlurShow);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            // Uses get and a cast rather than getInt, so a missing key gives null and leads to
            // checkAndResetOrientation instead of tab 0.
            Integer currTab = (Integer) savedInstanceState.get(OCR_CURRENT_TAB);
            if (ocrHorizontalScrollView != null) {
                if (currTab != null) {
                    ocrHorizontalScrollView.forceSetOrientation(currTab);
                } else {
                    ocrHorizontalScrollView.checkAndResetOrientation();
                }
            }
        }
        YLog.d(TAG, "-------------- onRestoreInstanceState");
    }

    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        // Both overloads write the same key, so onRestoreInstanceState finds the tab whichever one
        // the platform calls.
        super.onSaveInstanceState(outState, outPersistentState);
        YLog.d(TAG, "-------------- onSaveInstanceState");
        outState.putInt(OCR_CURRENT_TAB, ocrHorizontalScrollView.getCurrOrientation());
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(OCR_CURRENT_TAB, ocrHorizontalScrollView.getCurrOrientation());
    }

    /**
     * Explains that a network connection is needed; the only button just dismisses the dialog.
     */
    private void showNoNetworkDialog() {
        AlertDialog.Builder build = new AlertDialog.Builder(this);
        build.setMessage(R.string.ocr_no_network_text);
        build.setNegativeButton(R.string.ocr_no_network_bt_text, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        build.setCancelable(true);
        build.show();
    }

    /**
     * 设置底部照片选择的小图片
     */
    private void setupImageChooseThumbnail() {
        // Loads the newest JPEG for the gallery icon off the UI thread. It tries external media
        // first, then internal. Tag 1 means the path is unchanged and nothing is decoded; tag 2
        // means a new path was decoded.
        imageChooseTask = new UserTask<Void, Void, Bitmap>() {
            @Override
            public Bitmap doInBackground(Void... params) {
                String path = null;
                Bitmap bitmap = null;
                ContentResolver contentResolver = getContentResolver();
                Cursor cursor = contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        new String[] {MediaStore.Images.ImageColumns.DATA,
                                MediaStore.Images.ImageColumns._ID,
                                MediaStore.Images.ImageColumns.DATE_MODIFIED},
                        MediaStore.Images.ImageColumns.MIME_TYPE + "=?",
                        new String[] {"image/jpeg"},
                        MediaStore.Images.ImageColumns.DATE_MODIFIED + " DESC LIMIT " + "0, " + 1);// 只取一张图片
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        path = cursor.getString(0);
                        cursor.close();
                    } else {// 外部存储上没有照片，检查内部储存上的照片
                        cursor.close();
                        cursor = contentResolver.query(MediaStore.Images.Media.INTERNAL_CONTENT_URI,
                                new String[] {MediaStore.Images.ImageColumns.DATA,
                                        MediaStore.Images.ImageColumns._ID,
                                        MediaStore.Images.ImageColumns.DATE_MODIFIED},
                                MediaStore.Images.ImageColumns.MIME_TYPE + "=?",
                                new String[] {"image/jpeg"},
                                MediaStore.Images.ImageColumns.DATE_MODIFIED + " DESC LIMIT " + "0, " + 1);// 只取一张图片
                        if (cursor.moveToFirst()) {
                            path = cursor.getString(0);
                        }
                        cursor.close();
                    }

                    if (path != null) {
                        if (path.equals(recentPath)) { // 没有新的图片
                            galleryView.setTag(1);
                        } else {
                            recentPath = path;
                            galleryView.setTag(2);
                            YLog.d(TAG, "path = " + path);
                            // Decodes at about 43 dp square, just enough for the small icon.
                            int dpSize = LongmanUtils.dp2px(getApplicationContext(), 43f);
                            bitmap = ImageUtils.getBitmapFromFile(path, dpSize, dpSize);
                        }
                    }
                }
                return bitmap;
            }

            @Override
            public void onPostExecute(Bitmap bitmap) {
                // A null bitmap with tag 1 keeps the existing thumbnail. With no tag, meaning no
                // image was ever found, or tag 2, meaning a new image failed to decode, it shows
                // the grey placeholder.
                if (bitmap == null) {
                    if ((galleryView.getTag() == null) || (((Integer) galleryView.getTag()) == 2)) {
                        setDefaultChooseImage();
                    }
                } else {
                    galleryView.setImageBitmap(bitmap);
                }
            }
        };
        imageChooseTask.execute();
    }

    /**
     * The placeholder is a plain grey ColorDrawable standing in for a gallery image.
     */
    private void setDefaultChooseImage() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                galleryView.setImageDrawable(new ColorDrawable(getResources().getColor(R.color.text_light_grey2)));
            }
        });
    }

    /**
     * 选择照片
     */
    private void choosePhoto() {
        // The request code follows the tab (2 or 3). In tab 1 no picker is started.
        Intent intent = new Intent();
        // 开启Pictures画面Type设定为image
        intent.setType("image/*");
        // 使用Intent.ACTION_GET_CONTENT这个Action
        intent.setAction(Intent.ACTION_GET_CONTENT);
        // 取得相片后返回本画面
        if (ocrHorizontalScrollView.getCurrOrientation() == 2) {
            startActivityForResult(intent, CHOOSE_PICTURE_FROM_GALLERY_FOR_PIC);
        } else if (ocrHorizontalScrollView.getCurrOrientation() == 3) {
            startActivityForResult(intent, CHOOSE_PICTURE_FROM_GALLERY_FOR_TRANS);
        }
    }

    /**
     * Decodes the picked image at up to 1.4 times the screen size (1080x1920 gives 1512x2688) and
     * rotates it by its EXIF degree. It then stores it in CameraManager under a key made from
     * bitmap.toString() and sends that key in GO_PHOTO_BLOCK.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            Uri uri = null;
            try {
                uri = data.getData();
                Bitmap bitmap = null;
                bitmap = ImageUtils.getBitmapFromContentProviderUri(uri, (int) (Utils.getScreenWH().widthPixels * 1.4f), (int) (Utils.getScreenWH().heightPixels * 1.4f));
                if(bitmap == null){
                    DictToast.show(this,R.string.ocr_pic_from_system_failure);
                    return;
                }
                String contentProviderUriPath = ImageUtils.getContentProviderUriPath(Env.context(), uri);
                YLog.d(TAG, "uri = " + uri.toString() + ",uri.getContentProviderUriPath() = " + uri.getPath()
                        + "ImageUtils.getExifOrientation(selectedImage) = " + ImageUtils.getExifOrientation(contentProviderUriPath) + ",readPictureDegree :" + ImageUtils.readPictureDegree(contentProviderUriPath) + "\n contentProviderUriPath = "+contentProviderUriPath);
                bitmap = ImageUtils.rotateBitmap(bitmap, ImageUtils.readPictureDegree(contentProviderUriPath));
                // The bitmap is already turned upright, so it is marked with orientation 1.
                CameraManager.get().setCurrOrientation(1);
                CameraManager.get().setImage(bitmap.toString(), bitmap, "picture", false);
                YLog.d("OcrTextGroupView", "bitmap width = " + bitmap.getWidth() + ", height = " + bitmap.getHeight());
                Message mToBlock = new Message();
                mToBlock.what = GO_PHOTO_BLOCK;
                mToBlock.obj = bitmap.toString();
                // Any other request code leaves arg1 and arg2 at 0.
                switch (requestCode) {
                    case CHOOSE_PICTURE_FROM_GALLERY_FOR_PIC:
                        mToBlock.arg1 = CHOOSE_PICTURE_FROM_GALLERY_FOR_PIC;
                        mToBlock.arg2 = BITMAP_FROM_GALLARY;
                        break;
                    case CHOOSE_PICTURE_FROM_GALLERY_FOR_TRANS:
                        mToBlock.arg1 = CHOOSE_PICTURE_FROM_GALLERY_FOR_TRANS;
                        mToBlock.arg2 = BITMAP_FROM_GALLARY;
                        break;
                }
                mainHandler.sendMessage(mToBlock);
            } catch (Exception e) {
                e.printStackTrace();
                DictToast.show(this,R.string.ocr_pic_from_system_failure);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /*
     * 获取Ocr图片路径
     */
    private String getOCRPhotoFileName() {
        String path = FileUtils.getUserExternalStorageDirectory() + OCR_PHOTO_PATH;
        File file = new File(path);
        if (file.exists()) {
            path += OCR_PHOTO_NAME;
        } else {
            path = null;
        }
        return path;
    }

    /**
     * Every result is ignored while a photo is being taken. Type 7 is handled only while the lock
     * is off, so results arriving after release or in photo tabs are dropped. Type 8 marks the
     * engine ready.
     */
    @Override
    public void operationFinish(int type, Object result) {
        if (!CameraManager.get().isTakingPhoto()) {
            switch (type) {
                case 7: {
                    if (!CameraManager.get().isLock()) {
                        OCRResult ocrResult = (OCRResult) result;
                        // Failed or empty results start the next scan at once, unless the
                        // autofocus controller reports that it needs a refocus first.
                        if (ocrResult == null || ocrResult.getResultType() != OCRResult.RESULT_TYPE.SUCESS || TextUtils.isEmpty(ocrResult.getResult())) {
                            if (!CameraManager.get().getAutoFocusController().needCallRequestAutoFocus()) {
                                startNextOCR(0);
                            }
                        } else {
                            if (ocrResult.isInLocalDict()) {
                                Stats.doEventStatistics("ocr", "LocalDictUse_OCR", "english", null, null, ocrResult.getResult());
                                CameraManager.get().getAutoFocusController().clearCount();
                                // Holding the camera on the same word rescans without a new lookup
                                // or focus sound; only a different word is queried.
                                if (!TextUtils.isEmpty(lastWord) && lastWord.equals(ocrResult.getResult())) {
                                    startNextOCR(0);
                                } else {
                                    lastWord = ocrResult.getResult();
                                    CameraManager.get().playSoundOnFocus();
                                    queryServer.exec(new DictRequest(1, lastWord, DictApplication.getInstance()
                                            .getLanguageId(), System.currentTimeMillis()), dictHandler);
                                }
                            } else {
                                // Text not found in the local dictionary is treated like a failed
                                // recognition.
                                if (!CameraManager.get().getAutoFocusController().needCallRequestAutoFocus()) {
                                    startNextOCR(0);
                                }
                            }
                        }
                    }
                    break;
                }
                case 8:
                    OCREngine.getInstance().setOCREngineInitialed(true);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Receives lookups started in operationFinish. Results are shown only if the quick tab is
     * still active, and each shown result starts the next scan so scanning continues while the
     * button is held.
     */
    private class OCRDictEventHandler implements QueryEventHandler {

        @Override
        public void beforeLoading(DictRequest req) {

        }

        @Override
        public void gotRenderEvent(DictRequest req, DictResponse res) {
            if (ocrHorizontalScrollView.getCurrOrientation() == 1) {
                // Casts the response to YDLocalDictEntity; a null entity shows nothing but
                // scanning still continues.
                YDLocalDictEntity searchIcibaHtmlDictEntity = (YDLocalDictEntity) res.result;
                if (searchIcibaHtmlDictEntity != null) {
                    resultView.setContent(searchIcibaHtmlDictEntity);
                    Stats.doEventStatistics("quick_query", "quick_query_search", Env.agent().network(), null, QuickQueryService.QuickQueryType.OCR_QUICK.toString(), searchIcibaHtmlDictEntity.word);
                    resultView.setVisibility(View.VISIBLE);
                    mHasResult = true;
                }
                startNextOCR(0);
            }
        }
    }

    private void addEventListener() {
        UIOperateController.getInstance().registerListener(7, this);
        UIOperateController.getInstance().registerListener(8, this);
    }

    private void removeEventListener() {
        UIOperateController.getInstance().unRegisterListener(7);
        UIOperateController.getInstance().unRegisterListener(8);
    }

    private void addCommand(int type, UIOperateController.DictRunnable r) {
        UIOperateController.getInstance().addCommand(type, r);
    }

    /**
     * Hands the surface to CameraManager before opening, since preview needs a surface.
     */
    private void initCamera(Context ct, SurfaceHolder surfaceHolder) {
        if (CameraManager.get() != null) {
            YLog.d(TAG, "initCamera() ------- camera = " + CameraManager.get().getCamera());
            setCameraSurfaceHolder(surfaceHolder);
            initCamera(ct);
        }
    }

    /**
     * If the camera cannot be opened or the restart or preview throws, a toast is shown and the
     * activity closes. On success it logs the start and sets the focus mode for the current tab.
     */
    private void initCamera(Context ct) {
        if (CameraManager.get() != null) {
            if (CameraManager.get().OpenDriver(ct)) {
                try {
                    CameraManager.get().cameraRestart();
                    CameraManager.get().startPreview();
                    DictStatistics.getInstance().increase(41);
                    String source = getIntent().getStringExtra("source");
                    if (source == null) {
                        source = "dict";
                    }
                    Stats.doEventStatistics("ocr", "ocr_begin", source);
                    resumeCameraFocus();
                } catch (Exception justException) {

                    Toast.makeText(this, R.string.camera_failed, Toast.LENGTH_LONG).show();
                    finish();
                }
            } else {
                Toast.makeText(this, R.string.camera_failed, Toast.LENGTH_LONG).show();
                finish();
            }
        }
    }

    /**
     * Tab 1 uses the quick-mode focus areas and tabs 2 and 3 use the photo ones; any other value
     * leaves focus as it is.
     */
    private void resumeCameraFocus() {
        switch (ocrHorizontalScrollView.orientation) {
            case 1:
                CameraManager.get().switchFocusArearsAndFocus(true);
                break;
            case 2:
                CameraManager.get().switchFocusArearsAndFocus(false);
                break;
            case 3:
                CameraManager.get().switchFocusArearsAndFocus(false);
                break;
            default:
                break;
        }
    }

    /**
     * Cancels autofocus before stopping preview and closing the driver.
     */
    private void stopCamera() {
        CameraManager.get().cancleAutoFocus();
        CameraManager.get().stopPreview();
        CameraManager.get().closeDriver();
        YLog.d(TAG, "stopCamera() ------- camera = " + CameraManager.get().getCamera());
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The flag prevents a second camera open if the callback repeats; onResume handles the
        // case where the surface already exists.
        if (!hasSurface) {
            hasSurface = true;
            setCameraSurfaceHolder(holder);
            initCamera(mContext);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Clearing the flag makes the next onResume wait for surfaceCreated instead of opening at
        // once.
        hasSurface = false;
        stopCamera();
    }

    private void setCameraSurfaceHolder(SurfaceHolder surfaceHolder) {
        if (surfaceHolder != null && CameraManager.get() != null) {
            CameraManager.get().SetSurfaceHolder(surfaceHolder);
        }
    }

    private void runMainHandler() {
        // Created on the main thread in onCreate, so it binds to the main looper and all UI
        // updates below run there.
        mainHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case GET_PIX: {
                        // Wraps the frame payload in a recognition job, queued as command 7; its
                        // result comes back through operationFinish with type 7.
                        OCRJobRunnable ocrJob = new OCRJobRunnable();
                        ocrJob.setPara(msg.obj);
                        addCommand(7, ocrJob);
                        mPreviewTestView.setRect(CameraManager.get().getScreenFramingRect(mContext));
                        break;
                    }
                    case START_OCR:
                        CameraManager.get().startOCR();
                        break;
                    // Passes the image key and the two mode codes on to OCRTakePhotoActivity.
                    case GO_PHOTO_BLOCK:
                        String imageUri = (String) msg.obj;
                        Intent intent = new Intent(OCRFromCameraActivity.this, OCRTakePhotoActivity.class);
                        intent.putExtra(OCRTakePhotoActivity.KEY_IMAGE_URI, imageUri);
                        intent.putExtra(OCRTakePhotoActivity.CALLER_ID, msg.arg1);
                        intent.putExtra(OCRTakePhotoActivity.BITMAP_TYPE, msg.arg2);
                        startActivity(intent);
                        break;
                    case CAMERA_ERROR:
                        finish();
                        break;
                    case ENABLE_FLASH_SWITCHER:
                        enableFlashSwitcher();
                        break;
                    case GET_ONE_BLUR_SHOT_FOR_PREVIEW:
                        if (msg.obj != null) {
                        }
                        break;
                    default:
                        break;
                }
                super.handleMessage(msg);
            }

        };
        // OCREngine receives the same handler so engine events reach this activity.
        OCREngine.getInstance().setMainHandler(mainHandler);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * A delay of 0 or less posts START_OCR at once; a positive delay posts it that many
     * milliseconds later.
     */
    private void startNextOCR(int delay) {
        if (delay <= 0) {
            mainHandler.sendEmptyMessage(START_OCR);
        } else {
            mainHandler.sendEmptyMessageDelayed(START_OCR, delay);
        }
    }

    /**
     * Clears the previous result, then unlocks and triggers autofocus. Frames then arrive as
     * GET_PIX and each result restarts scanning until stopOCR.
     */
    private void startOCR() {
        if (resultView.getVisibility() == View.VISIBLE) {
            resultView.hideWordBook();
        }
        resultView.setVisibility(View.INVISIBLE);
        mHasResult = false;
        focusView.setVisibility(View.VISIBLE);
        focusView.setChecked(false);
        mStartOCRTime = System.currentTimeMillis();
        CameraManager.get().setLock(false);
        CameraManager.get().callAutoFocusForQuickPic();
        hideMask();
        ocrToastView.showNormalToast(R.string.release_to_lock_word);
    }

    /**
     * The last word sent for lookup; operationFinish compares each new result with it.
     */
    String lastWord;
    /**
     * Set when a press begins; stopOCR compares it with MIN_OCR_TIME.
     */
    private long mStartOCRTime;
    long lastAutoFocusTime;

    @Override
    protected void onPause() {
        super.onPause();
        YLog.d(TAG, "onPause() ----- ");
        orientationListener.disable();
        UseTimeUtil.endUse();
        InjectBottomAd.cacheAD(this);
        // Unchecking fires switchFlash, so the flash is switched off before stopCamera closes the
        // camera.
        mFlashSwitcher.setChecked(false);
        stopCamera();
        Pronouncer.getInstance().setListener(oldPronounceListener);
        // Turns the start time into elapsed milliseconds; for example, resumed at 10,000 and
        // paused at 25,000 gives 15,000.
        appStartTime = System.currentTimeMillis() - appStartTime;
        Stats.doTimingStatistics("ocr_avg_time", appStartTime);
        DictStatistics.getInstance().increase(40, (int) appStartTime);
        DictStatistics.getInstance().increase(39);
        Stats.doEventStatistics("ocr", "ocr_close", null);
        removeEventListener();
        // Drops a pending re-enable so the flash switch is not changed after pause.
        mainHandler.removeMessages(ENABLE_FLASH_SWITCHER);


    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back event finishes; repeated events from a held key go to the default
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * When opened from the guidance flow, this opens MainActivity with a slide-in transition.
     */
    private void checkSouce() {
        if (isFromGuide) {
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_gallery:
                // The translate tab needs a network connection even for gallery images, so without
                // one the dialog is shown instead of the picker.
                if ((ocrHorizontalScrollView.getCurrOrientation() == 3)
                        && (!NetworkUtils.isNetworkAvailable(getApplicationContext()))) {
                    showNoNetworkDialog();
                } else {
                    choosePhoto();
                }
                break;
            case R.id.ocr_close:
                finish();
                break;
        }
    }

    private void switchFlash() {
        // Applies and records the current checked state.
        CameraManager.get().setFlashMode(mFlashSwitcher.isChecked());
        Stats.doEventStatistics("ocr", mFlashSwitcher.isChecked() ? "OCR_LightOn" : "OCR_LightOff", null);
    }

    /**
     * Locks first so operationFinish ignores results still in flight, then drops any queued
     * START_OCR and stops recognition and focus. The toast shows success if a word was found,
     * otherwise too-short or retry depending on press length.
     */
    private void stopOCR() {
        CameraManager.get().setLock(true);
        focusView.setChecked(true);
        mainHandler.removeMessages(START_OCR);
        CameraManager.get().stopOCR();
        CameraManager.get().cancleAutoFocus();
        if (!mHasResult) {
            if (System.currentTimeMillis() - mStartOCRTime < MIN_OCR_TIME) {
                ocrToastView.showWarningToast(R.string.ocr_too_short);
                Stats.doActionStatistics("ocr_quick_pause", "ocr_quick_fail");
                Stats.doEventStatistics("ocr", "OCR_ClickStartArea", null);
            } else {
                Stats.doActionStatistics("ocr_quick_pause", "ocr_quick_fail");
                Stats.doEventStatistics("ocr", "OCR_PressStartArea", null);
                ocrToastView.showNormalToast(R.string.ocr_retry_hint);
            }
        } else {
            Stats.doActionStatistics("ocr_quick_pause", "ocr_quick_success");
            Stats.doEventStatistics("ocr", "OCR_PressStartArea", null);
            ocrToastView.showNormalToast(getString(R.string.word_has_been_locked));
        }
        Stats.doEventStatistics("ocr", "OCR_ReleaseStartArea", mHasResult ? "Result" : "NoResult");
        showMask();
    }

    /**
     * Only ever enables the switch; disabling happens in initControls.
     */
    private void enableFlashSwitcher() {
        // 是否有闪光灯功能
        if (hasFlashFeature) {
            mFlashSwitcher.setEnabled(true);
        }
    }

    /**
     * Fades the mask in over 300 ms, covering the preview after a quick scan ends.
     */
    private void showMask() {
        mMaskView.setVisibility(View.VISIBLE);
        AlphaAnimation alphaAnimation = new AlphaAnimation(0f, 1f);
        alphaAnimation.setDuration(300);
        mMaskView.startAnimation(alphaAnimation);
    }

    /**
     * Fades the mask out over 300 ms while marking it invisible.
     */
    private void hideMask() {
        AlphaAnimation alphaAnimation = new AlphaAnimation(1f, 0f);
        alphaAnimation.setDuration(300);
        mMaskView.startAnimation(alphaAnimation);
        mMaskView.setVisibility(View.INVISIBLE);
    }

}

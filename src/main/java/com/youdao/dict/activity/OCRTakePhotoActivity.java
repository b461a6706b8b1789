/*
 * Displays an image that CameraManager holds and runs text recognition on it. The caller id in the
 * launching intent selects one of two modes: word lookup or whole-photo translation. Recognition
 * first tries the online service through OcrBitmapUploadUtils on a UserTask. A delayed
 * RECOGNIZE_BY_ABBY message on mainHandler acts as a timeout that switches to the local recognizer
 * queued on UIOperateController, whose MocrLayout returns through operationFinish. The pending
 * message is the shared gate, because online results are applied only while it is still queued.
 * When OcrTextGroupView finishes drawing, its display callbacks turn the containers into bitmaps
 * for OCRTakePicView or OCRTranslationView.
 */
package com.youdao.dict.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.PointF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PersistableBundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.abbyy.mobile.ocr4.layout.MocrLayout;
import com.youdao.common.log.YLog;
import com.youdao.dict.DictSetting;
import com.youdao.dict.R;
import com.youdao.dict.common.ocr.CameraManager;
import com.youdao.dict.common.ocr.ImageUtils;
import com.youdao.dict.common.ocr.LineBean;
import com.youdao.dict.common.ocr.OCRRecognizedJobRunnable;
import com.youdao.dict.common.ocr.WordBean;
import com.youdao.dict.common.utils.OcrBitmapUploadUtils;
import com.youdao.dict.common.utils.UserTask;
import com.youdao.dict.common.utils.Util;
import com.youdao.dict.controller.UIOperateController;
import com.youdao.dict.env.Env;
import com.youdao.dict.services.QuickQueryService;
import com.youdao.dict.statistics.Stats;
import com.youdao.dict.widget.DictToast;
import com.youdao.dict.widget.MaterialCircularProgressBar;
import com.youdao.dict.widget.OCRTakePicView;
import com.youdao.dict.widget.OCRTranslationView;
import com.youdao.dict.widget.OcrTextGroupView;
import com.youdao.dict.common.utils.NetworkUtils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 1. 拍照
 * 2. 拍照翻译
 */
public class OCRTakePhotoActivity extends Activity implements OcrTextGroupView.OnTransDisplayListener,
        UIOperateController.OperationFinishListener,OcrTextGroupView.OnTakePicDisplayListener,OcrBitmapUploadUtils.OcrCallBack{
    public static final String TAG = "OCRTakePhotoActivity";
    /**
     * Intent extra keys read in onCreate. KEY_IMAGE_URI carries the id handed to
     * CameraManager.getImage, and CALLER_ID selects the mode.
     */
    public static String KEY_IMAGE_URI = "key_image_uri";
    public static String CALLER_ID = "caller_id";
    public static String BITMAP_TYPE = "bitmap_type";

    /**
     * The only message code mainHandler handles. It is also compared against calledId in
     * onTransResultHandled.
     */
    public static final int RECOGNIZE_BY_ABBY = 1;
    /**
     * calledId value checked in onRecognizedResultResolved to decide whether the duration event is
     * logged.
     */
    public static final int RECOGNIZE_BY_ONLINE = 2;


    /**
     * Set once in onCreate, true only for caller id 3. It is volatile because doInBackground reads
     * it on the UserTask worker to choose the request type.
     */
    private volatile boolean isTakeForTrans;//是否是拍照翻译进来

    private ImageView previewView;
    private OcrTextGroupView textGroupView;
    private FrameLayout transContainer;
    private OCRTranslationView ocrTransView;
    private MaterialCircularProgressBar loadingView;
    private TextView transExceptionTip;
    private FrameLayout transBgContainer;

    private ImageView takePicDisplayView;
    private OCRTakePicView takePicView;
    private TextView textBound;

    /**
     * Each flag is set when its path starts, and startRecognition does nothing while either is
     * true. The upload callbacks clear the online flag. The local flag is never reset in this
     * class, so recognizeByAbby queues at most one job per activity.
     */
    private boolean isRecognizingForOnline = false;
    private boolean isRecognizingForAb = false;

    private RelativeLayout rootView;

    /**
     * Size of the bitmap as currently displayed. resizeViews sizes the views to it, and it is
     * replaced whenever a result handler rotates and rescales the bitmap.
     */
    private Point pictureSize;

    /**
     * Reassigned to rotated, rescaled or cropped copies as results arrive, so later code always
     * sees the transformed image.
     */
    private Bitmap bitmap;

    private MocrLayout mocrLayout;

    private String imageInMemoryId;

    private String imageSource; //图片来源，相册or拍摄

    /**
     * Drawing-cache snapshots of the background container and the result container, given to
     * whichever result view is shown.
     */
    private Bitmap destBgBitmap;
    private Bitmap destBitmap;

    /**
     * Built while the activity is constructed, so it is bound to the main looper and
     * recognizeByAbby runs on the UI thread. The message is posted either as a delayed timeout or
     * immediately after an online failure.
     */
    private Handler mainHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
             switch (msg.what){
                 case RECOGNIZE_BY_ABBY:
                     recognizeByAbby();
                     break;
             }
        }
    };

    /**
     * Start times for the duration statistics. A value of 0 means that path never started and is
     * reported as "0".
     */
    private long startTimeOnlineOcr = 0;
    private long startTimeAbby = 0;
    /**
     * Order matters here. The window feature must be requested before setContentView, and the
     * bitmap must be loaded before resizeViews and startRecognition, both of which use it.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DictActivityManager.getInstance().onCreate(this);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Util.collapseStatusBar(this);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.ocr_take_pic);

        rootView = (RelativeLayout) findViewById(R.id.rl_activity_root);

        previewView = (ImageView) findViewById(R.id.preview_view);
        textGroupView = (OcrTextGroupView) findViewById(R.id.ocr_text_group_view);
        transContainer = (FrameLayout) findViewById(R.id.fl_trans_container);
        ocrTransView = (OCRTranslationView) findViewById(R.id.ocr_trans_view);
        loadingView = (MaterialCircularProgressBar) findViewById(R.id.loading_view);
        transExceptionTip = (TextView) findViewById(R.id.tv_trans_exception_tip);
        transBgContainer = (FrameLayout) findViewById(R.id.fl_trans_bg_container);

        takePicDisplayView = (ImageView) findViewById(R.id.iv_take_pic_display);
        takePicView = (OCRTakePicView) findViewById(R.id.ocr_take_pic_view);
        textBound = (TextView) findViewById(R.id.tv_text_bound);

        transExceptionTip.setVisibility(View.GONE);

        Intent intent = getIntent();
        imageInMemoryId = intent.getStringExtra(KEY_IMAGE_URI);
        // The caller id defaults to 2 when the extra is absent. Only 3 selects translate mode, and
        // every other value means word mode.
        int callerID = intent.getIntExtra(CALLER_ID, 2);
        intent.getIntExtra(BITMAP_TYPE,0);
        isTakeForTrans = (callerID == 3 );


        bitmap = CameraManager.get().getImage(imageInMemoryId);
        // With no image the activity shows a toast and finishes. The return keeps the rest of
        // onCreate from dereferencing a null bitmap.
        if(bitmap == null){
            DictToast.show(Env.context(), R.string.ocr_pic_invalid);
            finish();
            return;
        }
        imageSource = CameraManager.get().getImageSource();

        // In word mode only, any later change of the root's bottom edge closes the quick-query
        // popup, whether the inline comments call it a keyboard show or hide. The first layout has
        // oldBottom 0 and is ignored. For example, 1800 to 1100 closes the popup.
        if(!isTakeForTrans) {
            rootView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left,
                                           int top, int right, int bottom,
                                           int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    YLog.d("wll","before -- mTabHostHeight = 0 abs = " + Math.abs(bottom - oldBottom) + ",bottom = " + bottom + ",oldBottom = " + oldBottom);
                    if (bottom > oldBottom && oldBottom != 0) { //键盘收起
                        QuickQueryService.close(OCRTakePhotoActivity.this);
                    } else if (bottom < oldBottom && oldBottom != 0) { //键盘弹出
                        QuickQueryService.close(OCRTakePhotoActivity.this);
                    }
                    YLog.d("wll", "after -- mTabHostHeight = 0");
                }
            });
        }

        // In translate mode, a device orientation of 2 or 4 from CameraManager forces landscape
        // before the views are sized.
        if(isTakeForTrans) updateDisplayOrientation();

        // The views are first sized to the raw bitmap. operationFinish and onOcrSuccess size them
        // again if they rotate or rescale it.
        pictureSize = new Point(bitmap.getWidth(), bitmap.getHeight());
        resizeViews(pictureSize);

        ImageView backBt = (ImageView) findViewById(R.id.iv_back_bt);
        backBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OCRTakePhotoActivity.this.finish();
            }
        });

        textGroupView.setOnTakePicDisplayListener(this);
        textGroupView.setOnTransDisplayListener(this);

        // Tokens 11 (translate) and 10 (word) must match the tokens recognizeByAbby passes to
        // addCommand, so that the queued job's result reaches operationFinish.
        if(isTakeForTrans) {
            UIOperateController.getInstance().registerListener(11, this);
            textGroupView.setBackgroundColor(getResources().getColor(R.color.black_70_trans));
        }else{
            UIOperateController.getInstance().registerListener(10, this);
            textGroupView.setBackgroundColor(getResources().getColor(R.color.black_50_trans));
        }

        // All result views stay hidden until OcrTextGroupView reports that its drawing is
        // complete.
        takePicDisplayView.setVisibility(View.INVISIBLE);
        takePicView.setVisibility(View.GONE);
        ocrTransView.setVisibility(View.GONE);
        startRecognition();
    }

    private void updateDisplayOrientationByImage(){
        int currOrientation = CameraManager.get().getImageOrientation();
        adjustScreenOrientation(currOrientation);
    }


    private void updateDisplayOrientation(){
        int currOrientation = CameraManager.get().getCurrOrientation();
        adjustScreenOrientation(currOrientation); 
    }
    /**
     * Only switches from portrait to landscape, and only for values 2 and 4. It never requests
     * portrait, so a screen already in landscape, or any other value, leaves the orientation
     * unchanged.
     */
    private void adjustScreenOrientation(int currOrientation){
        if(currOrientation == 2 ||
                currOrientation == 4){
            if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){//竖屏时切到横屏
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
        }
    }

    /**
     * Gives textGroupView, takePicDisplayView and previewView exactly the bitmap's size, so the
     * overlay and the image share one coordinate space. It also reloads previewView with the
     * current bitmap, so callers must assign bitmap first. The casts require these views to sit in
     * FrameLayouts.
     */
    private void resizeViews(Point point){
        ViewGroup.LayoutParams layoutParams = textGroupView.getLayoutParams();
        layoutParams.width = point.x;
        layoutParams.height = point.y;
        textGroupView.setLayoutParams(layoutParams);

        FrameLayout.LayoutParams takePicDisplayViewLayoutParams = (FrameLayout.LayoutParams)takePicDisplayView.getLayoutParams();
        takePicDisplayViewLayoutParams.width = point.x;
        takePicDisplayViewLayoutParams.height = point.y;

        takePicDisplayView.setLayoutParams(takePicDisplayViewLayoutParams);

        FrameLayout.LayoutParams preViewLp = (FrameLayout.LayoutParams)previewView.getLayoutParams();
        preViewLp.width = point.x;
        preViewLp.height = point.y;
        preViewLp.gravity = Gravity.CENTER;
        previewView.setLayoutParams(preViewLp);
        previewView.setImageBitmap(bitmap);

        // textGroupView's size is set a second time here so that centering gravity is added
        // through the FrameLayout params.
        FrameLayout.LayoutParams textGroupViewLp = (FrameLayout.LayoutParams)textGroupView.getLayoutParams();
        textGroupViewLp.width = point.x;
        textGroupViewLp.height = point.y;
        textGroupViewLp.gravity = Gravity.CENTER;
        textGroupView.setLayoutParams(textGroupViewLp);
    }
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        YLog.d(TAG, "-------------- onRestoreInstanceState");
    }

    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        super.onSaveInstanceState(outState, outPersistentState);
        YLog.d(TAG, "-------------- onSaveInstanceState");
    }


    /**
     * If recognition is already running on either path, the call is ignored. Without a network it
     * goes straight to the local recognizer and posts no timeout. With a network it uploads on a
     * UserTask and schedules the fallback.
     */
    private void startRecognition(){
        if(isRecognizingForOnline || isRecognizingForAb){
            return;
        }
        isRecognizingForOnline = true;
        if(!NetworkUtils.isNetworkAvailable(getApplicationContext())){
            recognizeByAbby();
        }else{
            new UserTask<Void, Void, Void>(){
                @Override
                public Void doInBackground(Void... params) {
                    // The request carries fixed language codes and a client tag. The type is
                    // "para" in translate mode and "word" in word mode, and the result comes back
                    // through this activity's OcrCallBack methods.
                    startTimeOnlineOcr = System.currentTimeMillis();
                    HashMap<String,String> paramsOcr = new HashMap<String,String>();
                    paramsOcr.put("from","en");
                    paramsOcr.put("to","zh-CHS");
                    if(isTakeForTrans) {
                        paramsOcr.put("type","para");
                    }else{
                        paramsOcr.put("type","word");
                    }
                    paramsOcr.put("clientele","mdict");
                    OcrBitmapUploadUtils.uploadOcrBitmap(DictSetting.OCR_RECOGNIZE_SERVER_URL,paramsOcr,bitmap,OCRTakePhotoActivity.this);
                    return null;
                }
            }.execute();
            YLog.d(TAG,"recognizeByOnline --- ");

            if(!isRecognizingForAb) {//优先级 ，ocr > abby
                // Removing the message first keeps two timeouts from stacking. The delay is 10500
                // ms in translate mode (7500 + 3000) and 3000 ms in word mode (2500 + 500). If the
                // online result has not arrived by then, the local recognizer takes over.
                mainHandler.removeMessages(RECOGNIZE_BY_ABBY);
                if (isTakeForTrans) {//拍照翻译,解析环节还会去取句子，加上翻译时间，至少翻译时间长一些
                    mainHandler.sendEmptyMessageDelayed(RECOGNIZE_BY_ABBY, 7500L + 3000);
                } else {//单词翻译
                    mainHandler.sendEmptyMessageDelayed(RECOGNIZE_BY_ABBY, 2500L + 500);
                }
            }
        }
    }

    private void recognizeByAbby(){
        YLog.d(TAG, "recognizeByAbby --- " + isRecognizingForAb);
        // The flag is set before the job is queued, so a second call, from the timeout or a
        // failure callback, returns here. The job uses the same mode token that onCreate
        // registered.
        if(isRecognizingForAb) return;
        isRecognizingForAb = true;
        OCRRecognizedJobRunnable runnable = new OCRRecognizedJobRunnable();
        runnable.setPara(bitmap);
        startTimeAbby = System.currentTimeMillis();
        if(isTakeForTrans) {
            UIOperateController.getInstance().addCommand(11, runnable);
        }else {
            UIOperateController.getInstance().addCommand(10, runnable);
        }
    }

    @Override
    public void onTransDisplayCompletedDone() { //初始化组件显示 Bitmap
        loadingView.setVisibility(View.GONE);

        // A bottom of 0 or less means the container has not been laid out yet. It is then measured
        // unconstrained and laid out at its own size, so the drawing cache is not empty.
        if(transBgContainer.getBottom() <= 0){
            transBgContainer.measure(0,0);
            transBgContainer.layout(0, 0, transBgContainer.getMeasuredWidth(), transBgContainer.getMeasuredHeight());
        }
        transBgContainer.setDrawingCacheEnabled(true);
        destBgBitmap = transBgContainer.getDrawingCache();
         ocrTransView.setBgPicture(destBgBitmap);


        // The second snapshot is the rendered result. The live container is then made INVISIBLE,
        // which keeps its layout, while OCRTranslationView shows both bitmaps in its place.
        destBitmap = getBitmapOfTransContainer();
        ocrTransView.setOcrResultPicture(destBitmap);
        ocrTransView.setVisibility(View.VISIBLE);
        transContainer.setVisibility(View.INVISIBLE);
    }

    /**
     * Uses the same lazy measure-and-layout as the display callbacks, then enables and returns the
     * container's drawing cache.
     */
    private Bitmap getBitmapOfTransContainer(){
        if(transContainer.getBottom() <= 0){
            transContainer.measure(0,0);
            transContainer.layout(0, 0, transContainer.getMeasuredWidth(), transContainer.getMeasuredHeight());
        }
        transContainer.setDrawingCacheEnabled(true);
        return transContainer.getDrawingCache();
    }

    private Bitmap getBitmapOfTransTextGroupView(){
        if(textGroupView.getBottom() <= 0){
            textGroupView.measure(0,0);
            textGroupView.layout(0, 0, transContainer.getMeasuredWidth(), transContainer.getMeasuredHeight());
        }
        textGroupView.setDrawingCacheEnabled(true);
        return textGroupView.getDrawingCache();
    }

    @Override
    public void onRecognizedResultResolved(ArrayList<WordBean> wordBeans,
                                           ArrayList<LineBean> lineBeans, boolean isTrans,int calledId) {
        String orientation = "";
        // The label comes from the requested orientation, so a screen that was never forced to
        // landscape reports "vertical".
        boolean isLandScape = getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        if(isLandScape){
            orientation = "horizontal";
        }else{
            orientation = "vertical";
        }
        // isTrans selects the translate events and the line count, otherwise the word events and
        // the word count. In either branch, calledId RECOGNIZE_BY_ONLINE also logs a duration
        // based on startTimeAbby, which reads "0" if the local path never started.
        if(isTrans){
            if(calledId == RECOGNIZE_BY_ONLINE) {
                Stats.doOtherStatistics("ocr_recognize_duration", "abby",startTimeAbby == 0?"0":String.valueOf(System.currentTimeMillis() - startTimeAbby), String.valueOf(bitmap.getByteCount()), bitmap.getWidth() + "x" + bitmap.getHeight(), "take_trans", lineBeans.size() + "");
                Stats.doShowEventStatistics("ocr_getscreentranslate_result", imageSource, "abbyy", orientation);
            }else{
                Stats.doShowEventStatistics("ocr_getscreentranslate_result", imageSource, "youdao",orientation);
            }
        }else{
            if(calledId == RECOGNIZE_BY_ONLINE) {
                Stats.doOtherStatistics("ocr_recognize_duration", "abby", startTimeAbby == 0?"0":String.valueOf(System.currentTimeMillis() - startTimeAbby),String.valueOf(bitmap.getByteCount()), bitmap.getWidth() + "x" + bitmap.getHeight(), "take_pic", wordBeans.size() + "");
                Stats.doShowEventStatistics("ocr_getscreenword_result", imageSource, "abbyy",orientation);
            }else {
                Stats.doShowEventStatistics("ocr_getscreenword_result", imageSource, "youdao",orientation);
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Closes the quick-query popup whenever the activity stops being visible, in both modes.
        QuickQueryService.close(this);
    }

    @Override
    protected void onDestroy() {
        // Releases the stored image and unregisters both tokens whatever the mode. Removing the
        // message keeps a pending timeout from calling recognizeByAbby after destruction.
        super.onDestroy();
        CameraManager.get().clearImage();
        UIOperateController.getInstance().unRegisterListener(11);
        UIOperateController.getInstance().unRegisterListener(10);
        mainHandler.removeMessages(RECOGNIZE_BY_ABBY);
    }

    //Abby识别回调
    @Override
    public void operationFinish(int token, Object result) {
        // The bitmap is rotated by the image orientation: 2 gives 90, 3 gives 180 and 4 gives -90
        // degrees. A device orientation of 2 or 4 forces this block even when the image
        // orientation is 1. For example, a 1000x600 bitmap with orientation 2 becomes 600x1000,
        // and pOrigin records that size before the screen rescale.
        int currOrientation = CameraManager.get().getCurrOrientation();
        boolean shouldResize = false;
        if(currOrientation == 2 ||
                currOrientation == 4){
            shouldResize = true;
        }
        int imageOrientation = CameraManager.get().getImageOrientation();
        Point pOrigin = pictureSize;
        if(shouldResize || imageOrientation != 1){
            switch (imageOrientation){
                case 2:
                    bitmap = ImageUtils.rotateBitmap(bitmap,90);
                    break;
                case 3:
                    bitmap = ImageUtils.rotateBitmap(bitmap,180);
                    break;
                case 4:
                    bitmap = ImageUtils.rotateBitmap(bitmap,-90);
                    break;
                default:
                    break;

            }
            pOrigin = new Point(bitmap.getWidth(),bitmap.getHeight());
            bitmap = ImageUtils.getBitmapByScale2Screen(bitmap,false);
            pictureSize = new Point(bitmap.getWidth(),bitmap.getHeight());
            resizeViews(pictureSize);
        }
        // Results of any other type are ignored, and the loading view stays visible.
        if(result instanceof MocrLayout) {
            updateTextGroupView((MocrLayout) result,pictureSize,pOrigin);
        }
    }

    private void updateTextGroupView(MocrLayout result,Point tempPictureSize,Point tempPOrigin){
        mocrLayout = result;

        // Only word mode hides the loader here. Translate mode keeps it until
        // onTransDisplayCompletedDone. Exactly one of the trans and take-pic modes is enabled on
        // textGroupView.
        if(!isTakeForTrans)loadingView.setVisibility(View.GONE);

        textGroupView.setTransEnable(isTakeForTrans);
        textGroupView.setTakePicEnable(!isTakeForTrans);

        textGroupView.setMocrLayout(mocrLayout,tempPictureSize,tempPOrigin);
    }

    /**
     * For calledId RECOGNIZE_BY_ABBY, the outcome applies only while the timeout is still pending,
     * and the timeout is then cancelled. Other ids always apply. Code 2 shows the invalid-text
     * tip, code 3 shows the failure tip, and any other code changes nothing.
     */
    @Override
    public void onTransResultHandled(int handledResult,int calledId) {
        if (calledId == RECOGNIZE_BY_ABBY) {
            if(!mainHandler.hasMessages(RECOGNIZE_BY_ABBY))return;
            mainHandler.removeMessages(RECOGNIZE_BY_ABBY);
        }
        switch (handledResult){
            case 2:
                UpdateUIForInvalidResult();
                break;
            case 3:
                loadingView.setVisibility(View.GONE);
                transExceptionTip.setVisibility(View.VISIBLE);
                transExceptionTip.setText(getResources().getString(R.string.ocr_failure_text));
                break;
            default:
                break;
        }

    }

    /**
     * Shared by empty online results and result code 2. It replaces the spinner with the
     * invalid-text tip.
     */
    private void UpdateUIForInvalidResult(){
        loadingView.setVisibility(View.GONE);
        transExceptionTip.setVisibility(View.VISIBLE);
        transExceptionTip.setText(getResources().getString(R.string.ocr_invalid_text));
    }

    /**
     * Word-mode counterpart of onTransDisplayCompletedDone. It hands OCRTakePicView the background
     * and result snapshots, plus the word beans with textGroupView's left and top offsets inside
     * its parent. It then hides the live container and stops textGroupView from drawing.
     */
    @Override
    public void onTakePicDisplayCompletedDone() {
        if(transBgContainer.getBottom() <= 0){
            transBgContainer.measure(0,0);
            transBgContainer.layout(0, 0, transBgContainer.getMeasuredWidth(), transBgContainer.getMeasuredHeight());
        }
        transBgContainer.setDrawingCacheEnabled(true);
        destBgBitmap = transBgContainer.getDrawingCache();
        takePicView.setBgPicture(destBgBitmap);

        int leftOffset = textGroupView.getLeft();
        int topOffset = textGroupView.getTop();
        YLog.d(TAG, "leftOffset = " + leftOffset + ",topOffset = " + topOffset);
        takePicView.setWordBeans(textGroupView.getWordBeans(),leftOffset,topOffset);
        Bitmap bitmapOfTransContainer = getBitmapOfTransContainer();
        takePicView.setVisibility(View.VISIBLE);
        takePicView.setOcrResultPicture(bitmapOfTransContainer);
        takePicView.setOutTextBoundView(textBound);

        transContainer.setVisibility(View.INVISIBLE);
        textGroupView.setDrawEnable(false);
        textGroupView.invalidate();
    }

    /**
     * Clears the online flag, then uses the result only if the timeout is still queued. If the
     * timeout already fired, or the upload never scheduled one, the result is dropped and the
     * local path stands. Non-null word beans mean word mode; otherwise non-null line beans mean
     * translate mode.
     */
    @Override
    public void onOcrSuccess(ArrayList<WordBean> ocrWordBeans, ArrayList<LineBean> ocrLineBeans, Object... infos) {
        isRecognizingForOnline = false;
        if(infos != null && infos.length > 1){
            YLog.d(TAG,"onOcrSuccess : infos[0] = " + infos[0] +",infos[1] = " + infos[1]);
        }
        if (mainHandler.hasMessages(RECOGNIZE_BY_ABBY)) {
            YLog.d(TAG, "onOcrSuccess : remove -- recognizeByAbby --- ");
            mainHandler.removeMessages(RECOGNIZE_BY_ABBY);
            String requestSize = "0";
            // infos[2], when present, is logged as the request size. Otherwise "0" is logged.
            if(infos.length >= 3 && infos[2] != null){
                requestSize = String.valueOf(infos[2]);
            }
            if(ocrWordBeans != null){//单词翻译
                Stats.doOtherStatistics("ocr_recognize_duration", "ydocr", startTimeOnlineOcr == 0?"0":String.valueOf(System.currentTimeMillis() - startTimeOnlineOcr),requestSize , bitmap.getWidth() + "x" + bitmap.getHeight(), "take_pic", ocrWordBeans.size() + "");
                // An empty word list shows the invalid-result tip instead of an empty overlay.
                if(ocrWordBeans.size() == 0){
                    UpdateUIForInvalidResult();
                }else {
                    loadingView.setVisibility(View.GONE);

                    textGroupView.setTransEnable(isTakeForTrans);
                    textGroupView.setTakePicEnable(!isTakeForTrans);

                    int currOrientation = CameraManager.get().getCurrOrientation();

                    boolean shouldResize = false;
                    if(currOrientation == 2 ||
                            currOrientation == 4){
                        shouldResize = true;
                    }
                    Point pOrgin = pictureSize;

                    // Rotation and deskew happen only when infos[0], the text angle, is present. A
                    // missing infos[1] defaults to 1, which falls to the default case and gives a
                    // 0-degree rotation.
                    if(infos != null && infos.length > 0 && infos[0] != null){
                        int bitmapOrientation = 1;
                        float orientationRotate = 0;
                        if(infos.length > 1 && infos[1] != null){
                            bitmapOrientation = (int)infos[1];
                        }
                        switch (bitmapOrientation){
                            case 2:
                                orientationRotate = 90f;
                                break;
                            case 3:
                                orientationRotate = 180f;
                                break;
                            case 4:
                                orientationRotate = - 90f;
                                break;
                            default:
                                break;
                        }
                        bitmap = ImageUtils.rotateBitmap(bitmap,orientationRotate);
                        // A rescale follows a device orientation of 2 or 4, or a rotation of 90 or
                        // -90 degrees, which swaps width and height. A rotation of 0 or 180
                        // degrees alone keeps the current size.
                        if(shouldResize || !(orientationRotate == 0 || orientationRotate == 180)){
                            pOrgin = new Point(bitmap.getWidth(),bitmap.getHeight());
                            bitmap = ImageUtils.getBitmapByScale2Screen(bitmap,false);
                            pictureSize = new Point(bitmap.getWidth(),bitmap.getHeight());
                            resizeViews(pictureSize);
                        }

                        // Rotates by minus the text angle, then crops a window of the pre-rotation
                        // size around the centre. For example, if a 600x1000 bitmap comes back as
                        // 765x1089, then x = 382.5 - 300 = 82.5 and y = 544.5 - 500 = 44.5, so the
                        // crop is 600x1000 from (82, 44) and pictureSize stays valid.
                        float textAngle = Float.parseFloat(infos[0].toString());
                        if(textAngle != 0){
                            PointF pBefore = new PointF(bitmap.getWidth(),bitmap.getHeight());
                            YLog.d(TAG,"before bitmap : w = "+ bitmap.getWidth() + ", h = " + bitmap.getHeight());
                            bitmap = ImageUtils.rotateBitmap(bitmap,-textAngle);
                            PointF pCenter = new PointF(bitmap.getWidth()/2f,bitmap.getHeight()/2f);
                            float x = pCenter.x - pBefore.x/2f;
                            float y = pCenter.y - pBefore.y/2f;
                            bitmap = Bitmap.createBitmap(bitmap,(int)x,(int)y,(int)pBefore.x,(int)pBefore.y,null,true);
                            YLog.d(TAG,"after bitmap : w = "+ bitmap.getWidth() + ", h = " + bitmap.getHeight());
                            previewView.setImageBitmap(bitmap);
                        }
                    }else{
                        // With no angle there is no rotation or deskew. Only the
                        // device-orientation rescale applies.
                        if(shouldResize){
                            pOrgin = new Point(bitmap.getWidth(),bitmap.getHeight());
                            bitmap = ImageUtils.getBitmapByScale2Screen(bitmap,false);
                            pictureSize = new Point(bitmap.getWidth(),bitmap.getHeight());
                            resizeViews(pictureSize);
                        }
                    }

                    // pOrgin is the size before the screen rescale when a rescale happened, and
                    // the unchanged pictureSize otherwise.
                    textGroupView.setMocrLayout(ocrWordBeans, ocrLineBeans, pictureSize,pOrgin);
                }
            }else if(ocrLineBeans != null){//拍照翻译
                Stats.doOtherStatistics("ocr_recognize_duration", "ydocr", startTimeOnlineOcr == 0?"0":String.valueOf(System.currentTimeMillis() - startTimeOnlineOcr), requestSize, bitmap.getWidth() + "x" + bitmap.getHeight(), "take_trans", ocrLineBeans.size() + "");
                if(ocrLineBeans.size() == 0){
                    UpdateUIForInvalidResult();
                }else{
                    textGroupView.setTransEnable(isTakeForTrans);
                    textGroupView.setTakePicEnable(!isTakeForTrans);
                    Point pOrgin = pictureSize;
                    if(infos != null && infos.length > 0 && infos[0] != null){
                        int bitmapOrientation = 1;
                        float orientationRotate = 0;
                        if(infos.length > 1 && infos[1] != null){
                            bitmapOrientation = (int)infos[1];
                        }
                        switch (bitmapOrientation){
                            case 2:
                                orientationRotate = 90f;
                                break;
                            case 3:
                                orientationRotate = 180f;
                                break;
                            case 4:
                                orientationRotate = - 90f;
                                break;
                            default:
                                break;
                        }
                        bitmap = ImageUtils.rotateBitmap(bitmap,orientationRotate);
                        // Unlike word mode, device orientation alone does not trigger a rescale
                        // here. Only a 90 or -90 degree rotation does.
                        if(!(orientationRotate == 0 || orientationRotate == 180)){
                            pOrgin = new Point(bitmap.getWidth(),bitmap.getHeight());
                            bitmap = ImageUtils.getBitmapByScale2Screen(bitmap,false);
                            pictureSize = new Point(bitmap.getWidth(),bitmap.getHeight());
                            resizeViews(pictureSize);
                        }

                        // In this branch the deskew crop runs whenever infos[0] is present, even
                        // for an angle of 0, and the preview is always replaced.
                        PointF pBefore = new PointF(bitmap.getWidth(),bitmap.getHeight());
                        YLog.d(TAG,"before bitmap : w = "+ bitmap.getWidth() + ", h = " + bitmap.getHeight());
                        bitmap = ImageUtils.rotateBitmap(bitmap,-Float.parseFloat(infos[0].toString()));
                        PointF pCenter = new PointF(bitmap.getWidth()/2f,bitmap.getHeight()/2f);
                        float x = pCenter.x - pBefore.x/2f;
                        float y = pCenter.y - pBefore.y/2f;
                        bitmap = Bitmap.createBitmap(bitmap,(int)x,(int)y,(int)pBefore.x,(int)pBefore.y,null,true);
                        YLog.d(TAG,"after bitmap : w = "+ bitmap.getWidth() + ", h = " + bitmap.getHeight());
                        previewView.setImageBitmap(bitmap);
                    }

                    textGroupView.setMocrLayout(ocrWordBeans,ocrLineBeans,pictureSize,pOrgin);
                }
            }
        }
    }

    /**
     * Cancels any pending timeout and runs the local fallback at once, unless it has already
     * started.
     */
    @Override
    public void onOcrFailure(int status, String code, String message, Object... debugInfos) {
        YLog.d(TAG,"onOcrFailure : status = " + status + ",code = " + code);
        isRecognizingForOnline = false;

        if(!isRecognizingForAb) {
            mainHandler.removeMessages(RECOGNIZE_BY_ABBY);
            mainHandler.sendEmptyMessage(RECOGNIZE_BY_ABBY);
        }
    }

    /**
     * Same immediate fallback as onOcrFailure.
     */
    @Override
    public void onOcrException(int status, String message, Object... debugInfos) {
        YLog.d(TAG,"onOcrFailure : status = " + status + ",message = " + message);
        isRecognizingForOnline = false;
        if(!isRecognizingForAb){
            mainHandler.removeMessages(RECOGNIZE_BY_ABBY);
            mainHandler.sendEmptyMessage(RECOGNIZE_BY_ABBY);
        }
    }
}

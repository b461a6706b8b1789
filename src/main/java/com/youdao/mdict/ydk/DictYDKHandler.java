/*
 * Bridges JavaScript calls from a web page to native features: audio recording and playback,
 * picking or shooting and then cropping an image, image preview, sharing, login, user and product
 * info, toasts, logging and asynchronous HTTP requests. The host is held weakly as an Activity,
 * Fragment or View, and most UI actions branch on which one it is; for share, login, toast and
 * preview a View host only logs. Results go back through the YDKManager in one of several ways: at
 * once, from OkHttp or image fetch callbacks, from the playback listener registered in the
 * constructor, or from onActivityResult, which the host must forward. Pending request messages
 * wait in fields until their result arrives, and onDestroy cancels tracked requests, removes the
 * listener and dismisses the dialog.
 */
package com.youdao.mdict.ydk;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;
import com.youdao.common.Utils;
import com.youdao.common.fetchImage.FetchImageHelper;
import com.youdao.common.log.YLog;
import com.youdao.common.network.NetWorkManager;
import com.youdao.community.activity.ImagePagerActivity;
import com.youdao.dict.DictSetting;
import com.youdao.dict.R;
import com.youdao.dict.activity.account.LoginActivity;
import com.youdao.dict.common.User;
import com.youdao.dict.env.DictCookieManager;
import com.youdao.dict.env.Env;
import com.youdao.dict.model.AudioYDKCallbackInfo;
import com.youdao.dict.player.audio.IMusic;
import com.youdao.dict.player.audio.MusicManager;
import com.youdao.dict.player.audio.SoundManager;
import com.youdao.dict.player.model.MediaDescription;
import com.youdao.dict.player.model.QueueItem;
import com.youdao.dict.statistics.Stats;
import com.youdao.dict.widget.DictToast;
import com.youdao.dict.widget.PhotoSelectDialog;
import com.youdao.jssdk.HandlerCallback;
import com.youdao.jssdk.YDKManager;
import com.youdao.jssdk.common.util.JsonUtils;
import com.youdao.jssdk.common.util.YDKUtils;
import com.youdao.jssdk.jsbridge.entity.Message;
import com.youdao.jssdk.model.AjaxInfo;
import com.youdao.jssdk.model.ImageInfo;
import com.youdao.jssdk.model.ProductInfo;
import com.youdao.jssdk.model.ShareInfo;
import com.youdao.jssdk.model.UserInfo;
import com.youdao.mdict.models.InfolineElement;
import com.youdao.mdict.share.ShareActivity;
import com.youdao.mdict.tools.AudioRecordManager;
import com.youdao.mdict.tools.UrlUtils;
import com.youdao.ydcropper.CropImage;
import com.youdao.ydcropper.CropImageView;
import com.youdao.ysdk.network.FetchImage;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.SocketTimeoutException;
import java.net.URLDecoder;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements both the page callbacks and the activity-result listener, so one instance carries
 * each request that leaves the page, such as login or image choice, from start to answer. Only one
 * login, one image choice and one voice message are held at a time; a newer call replaces the
 * older, and the later result answers the newer message.
 */
public class DictYDKHandler implements HandlerCallback, OnActivityResultListener {
    /**
     * Weak so the handler does not keep the host alive. Every use calls get() again, and a cleared
     * reference fails all the instanceof checks, so the action then does nothing.
     */
    protected WeakReference<?> mAttach;
    protected YDKManager mYdkManager;

    /**
     * Tags of requests sent through handleResponse. cancelRequests cancels each one on the shared
     * client and empties the list; entries stay until then, even after their request finishes.
     */
    private ArrayList<Integer> mRequestTags = new ArrayList<>();
    private static final String TAG = "DictYdkHandler";
    /**
     * Set only by a silent share request and read back through getShareData.
     */
    private ShareInfo mShareInfo;
    private FetchImage mFetchImage;
    /**
     * Last audio parsed from playback extras by parseCallBackInfo; getMediaState reads its
     * audioUrl to tell the page which audio paused.
     */
    private InfolineElement mAudioInfo;
    /**
     * Created lazily in paserAsAudioData the first time non-empty extras arrive.
     */
    private Gson mGson;

    public static final String TEMP_PHOTO_FILE_NAME = "temp_photo.jpg";
    /**
     * These request codes, plus the crop result code, are the cases onActivityResult handles, so
     * the host must forward results with the codes unchanged.
     */
    public static final int REQUEST_CODE_SELECT_IMAGE = 8;
    public static final int REQUEST_CODE_TAKE_PICTURE = 9;
    public static final int REQUEST_LOGIN = 2;

    /**
     * Pending messages: login and image choice are answered from onActivityResult, and voice
     * errors from the playback listener.
     */
    private Message mLoginMessage;
    private Message mChooseImageMessage;
    private Message mVoiceMessage;

    private Dialog mPicSelectDialog;
    /**
     * Camera output file. It is set only when external storage is mounted and is read by the
     * take-picture result to start the crop.
     */
    private File mFileTemp;
    /**
     * Optional value that rLog adds as "source" to each log object.
     */
    private String mSource;

    /**
     * The constructor registers the playback listener at once, so the host must already resolve to
     * a Context here: an Activity, an attached Fragment or a View. Otherwise no listener is
     * registered, and voice progress, end and pause events never reach the page.
     */
    public DictYDKHandler(Object attach, YDKManager ydkManager) {
        mFetchImage = FetchImageHelper.getFetchImage();
        mAttach = new WeakReference<Object>(attach);
        mYdkManager = ydkManager;

        registerReceiver();
    }

    /**
     * Builds a fresh description of the app and device from Env.agent() on each call. The product
     * name is fixed, lastVersion is always false and the download url is empty.
     */
    @Override
    public ProductInfo getProductInfo() {
        ProductInfo productInfo = new ProductInfo();
        productInfo.setDebug(DictSetting.isOnTest());
        productInfo.setImei(Env.agent().imei());
        productInfo.setProductName("dict");
        productInfo.setVersion(Env.agent().version());
        productInfo.setLastVersion(false);
        productInfo.setDownloadUrl("");
        productInfo.setVendor(Env.agent().vendor());
        productInfo.setScreen(Env.agent().screen());
        productInfo.setAbtest(Env.agent().abtest());
        productInfo.setMid(Env.agent().mid());

        productInfo.setModel(Env.agent().model());
        productInfo.setKeyfrom(Env.agent().keyFrom());

        return productInfo;
    }

    /**
     * Starts recording through the shared recorder; when it finishes, the file path goes to
     * onVoiceRecordEnd. Any exception thrown while starting is logged and reported as false, while
     * stopRecord always reports true.
     */
    @Override
    public boolean startRecord() {
        boolean result = true;
        try {
            AudioRecordManager.getInstance().start(new AudioRecordManager.RecorderListener() {
                @Override
                public void onRecordFinish(String filePath) {
                    mYdkManager.onVoiceRecordEnd(filePath);
                }
            });
        } catch (Exception e) {
            YLog.e(this, "Start record error " + e);
            result = false;
        }
        return result;
    }

    @Override
    public boolean stopRecord() {
        AudioRecordManager.getInstance().stop();
        return true;
    }

    /**
     * Plays an audio url for the page. It resolves the host to a Context, asks for the current
     * media state with TAG (getMediaState below compares its tag to TAG), and builds a plain queue
     * item from the decoded localId. If the url matches an info-detail element by audioUrl, or the
     * request's options.baseUrl matches an element's page url, the item gets that element's title,
     * summary, icon and a notification and plays as music; otherwise it goes to SoundManager.
     * Nothing plays without a Context, yet true is returned.
     */
    @Override
    public boolean playVoice(Message requestMsg, String localId, float currentTime) {
        mVoiceMessage = requestMsg;
        Context activity = null;
        if (mAttach.get() instanceof Activity) {
            activity = ((Activity) mAttach.get());
        } else if (mAttach.get() instanceof Fragment) {
            activity = ((Fragment) mAttach.get()).getActivity();
        } else if (mAttach.get() instanceof View) {
            activity = ((View) mAttach.get()).getContext();
        }
        if (activity != null) {
            MusicManager.getState(activity, TAG);
        }
        JsonObject jsonObject = requestMsg.data;
        String extraData = null;
        // The extras default to the request's JSON text, with the raw localId as the alternative.
        if (requestMsg.data.toString() == null) {
            extraData = localId;
        } else {
            extraData = requestMsg.data.toString();
        }
        try {
            localId = URLDecoder.decode(localId, "UTF-8");
            extraData = URLDecoder.decode(extraData, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        MediaDescription.Builder descriptionBuilder = new MediaDescription.Builder();
        descriptionBuilder.setMediaUri(Uri.parse(localId))
                .setMediaId(localId)
                .setExtrasData(extraData);
        // The queue id is the url's hashCode, so the same url always maps to the same id.
        QueueItem queueItem = new QueueItem(descriptionBuilder.build(), localId.hashCode());
        boolean isMusic = false;
        if (MusicManager.getInfoDetailElements() != null) {
            String baseUrl = null;
            // First pass: the url itself is an element's audio url, and the item then uses that
            // audio url for both uri and id.
            for (InfolineElement element : MusicManager.getInfoDetailElements()) {
                if (element.audioUrl != null && element.audioUrl.equals(localId)) {
                    descriptionBuilder = new MediaDescription.Builder();
                    descriptionBuilder.setMediaUri(Uri.parse(element.audioUrl))
                            .setMediaId(element.audioUrl)
                            .setTitle(element.title)
                            .setSubtitle(element.summary)
                            .setHasNotification(true)
                            .setExtrasData(element.toString());
                    if (element.getItemImage() != null) {
                        descriptionBuilder.setIconUri(Uri.parse(element.getItemImage()));
                    }
                    queueItem = new QueueItem(descriptionBuilder.build(), element.audioUrl.hashCode());
                    isMusic = true;
                    break;
                }
            }
            // Second pass, run only when no audio url matched: the page passes its own url in
            // options.baseUrl, and the element whose url equals it supplies the metadata while the
            // played uri stays localId. A missing or non-object options is logged and skips the
            // pass.
            if (!isMusic) {
                try {
                    JsonObject audioOptions = jsonObject.getAsJsonObject("options");
                    if (audioOptions != null) {
                        JsonElement urlElement = audioOptions.get("baseUrl");
                        if (urlElement != null) {
                            baseUrl = urlElement.getAsString();
                        }
                    }
                } catch (Exception e) {
                    YLog.d(this, e.toString());
                }
                if (baseUrl != null) {
                    for (InfolineElement element : MusicManager.getInfoDetailElements()) {
                        if (element.url != null && element.url.equals(baseUrl)) {
                            descriptionBuilder = new MediaDescription.Builder();
                            descriptionBuilder.setMediaUri(Uri.parse(localId)).setMediaId(localId).setTitle(element.title).setSubtitle(element.summary).
                                    setHasNotification(true).setExtrasData(element.toString());
                            if (element.getItemImage() != null) {
                                descriptionBuilder.setIconUri(Uri.parse(element.getItemImage()));
                            }
                            queueItem = new QueueItem(descriptionBuilder.build(), localId.hashCode());
                            isMusic = true;
                            break;
                        }
                    }
                }
            }
        }
        if (activity != null) {
            if (isMusic) {
                // Seconds from the page become milliseconds, so 2.5 becomes a seek to 2500. A time
                // of 0 or less plays from the start.
                if (currentTime > 0) {
                    int seek = (int) (currentTime * 1000);
                    MusicManager.seekToAndPlay(activity, seek, queueItem, isMusic);
                } else {
                    MusicManager.play(activity, queueItem);
                }
            } else {
                SoundManager.stop(activity);
                SoundManager.play(activity, queueItem, 0);
            }
        }
        return true;
    }


    /**
     * Pause and stop go to MusicManager for the resolved Context, and true is returned even when
     * no Context was found.
     */
    @Override
    public boolean pauseVoice(Message requestMsg, String localId) {
        Context activity = null;
        if (mAttach.get() instanceof Activity) {
            activity = ((Activity) mAttach.get());
        } else if (mAttach.get() instanceof Fragment) {
            activity = ((Fragment) mAttach.get()).getActivity();
        } else if (mAttach.get() instanceof View) {
            activity = ((View) mAttach.get()).getContext();
        }
        if (activity != null) {
            MusicManager.pause(activity);
        }
        return true;
    }

    @Override
    public boolean stopVoice(Message requestMsg, String localId) {
        Context activity = null;
        if (mAttach.get() instanceof Activity) {
            activity = ((Activity) mAttach.get());
        } else if (mAttach.get() instanceof Fragment) {
            activity = ((Fragment) mAttach.get()).getActivity();
        } else if (mAttach.get() instanceof View) {
            activity = ((View) mAttach.get()).getContext();
        }
        if (activity != null) {
            MusicManager.stop(activity);
        }
        return true;
    }

    /**
     * Stores the message for the crop result and shows the photo source dialog; the page gets its
     * answer later through onActivityResult.
     */
    @Override
    public void chooseImage(Message requestMsg) {
        mChooseImageMessage = requestMsg;
        showSelectPhotoDialog(this);
    }

    /**
     * Static and handed the handler through a UIRunnable, so the dialog work runs on the UI
     * thread. Any dialog still showing is dismissed first, so only one exists. Only Activity and
     * Fragment hosts get a dialog, and failures while creating or showing it are logged and
     * swallowed.
     */
    private static void showSelectPhotoDialog(final DictYDKHandler contextObj) {
        Utils.runOnUiThread(new Utils.UIRunnable<DictYDKHandler>(contextObj) {
            @Override
            protected void runInternal(DictYDKHandler contextObj, Object... helper) {
                if (contextObj != null) {
                    Object attach = contextObj.mAttach.get();
                    if (attach instanceof Activity) {
                        final Activity activity = (Activity) attach;
                        try {
                            if (contextObj.mPicSelectDialog != null) {
                                contextObj.mPicSelectDialog.dismiss();
                                contextObj.mPicSelectDialog = null;
                            }
                            contextObj.mPicSelectDialog = contextObj.createSelectPhotoDialog(activity);
                            contextObj.mPicSelectDialog.show();
                        } catch (Throwable e) {
                            YLog.d(TAG, "showSelectPhotoDialog error :　" + e.toString());
                        }
                    } else if (attach instanceof  Fragment) {
                        final Fragment fragment = (Fragment) attach ;
                        try {
                            if (contextObj.mPicSelectDialog != null) {
                                contextObj.mPicSelectDialog.dismiss();
                                contextObj.mPicSelectDialog = null;
                            }
                            contextObj.mPicSelectDialog = contextObj.createSelectPhotoDialog(fragment);
                            contextObj.mPicSelectDialog.show();
                        } catch (Throwable e) {
                            YLog.d(TAG, "showSelectPhotoDialog error :　" + e.toString());
                        }
                    }
                }
            }
        });
    }

    /**
     * Each choice starts the gallery or camera from the Activity itself, so the result returns to
     * that host's onActivityResult, and then closes the dialog.
     */
    private Dialog createSelectPhotoDialog(final Activity activity) {
        PhotoSelectDialog dialog =  new PhotoSelectDialog(activity, new PhotoSelectDialog.ActionListener() {
            @Override
            public void onSelectPhoto(PhotoSelectDialog dialog) {
                selectImage(activity);
                dialog.dismiss();
            }

            @Override
            public void onTakePhoto(PhotoSelectDialog dialog) {
                takePicture(activity);
                dialog.dismiss();
            }
        });
        return dialog;
    }

    /**
     * Same as the Activity version, but starts from the Fragment so the result is delivered to it;
     * the dialog itself needs the Fragment's Activity.
     */
    private Dialog createSelectPhotoDialog(final Fragment fragment) {
        PhotoSelectDialog dialog =  new PhotoSelectDialog(fragment.getActivity(), new PhotoSelectDialog.ActionListener() {
            @Override
            public void onSelectPhoto(PhotoSelectDialog dialog) {
                selectImage(fragment);
                dialog.dismiss();
            }

            @Override
            public void onTakePhoto(PhotoSelectDialog dialog) {
                takePicture(fragment);
                dialog.dismiss();
            }
        });
        return dialog;
    }

    /**
     * ACTION_PICK with an image type lets the user choose an existing picture, and the result
     * carries its uri in data.getData().
     */
    private void selectImage(Activity activity) {
        Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
        photoPickerIntent.setType("image/*");
        activity.startActivityForResult(photoPickerIntent, REQUEST_CODE_SELECT_IMAGE);
    }

    private void selectImage(Fragment fragment) {
        Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
        photoPickerIntent.setType("image/*");
        fragment.startActivityForResult(photoPickerIntent, REQUEST_CODE_SELECT_IMAGE);
    }

    /**
     * Asks a camera app to write into temp_photo.jpg on external storage. Without mounted storage
     * a toast is shown, but the camera still starts with a null output extra and mFileTemp keeps
     * any earlier value. A missing camera app is only logged.
     */
    private void takePicture(Activity activity) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        try {
            Uri mImageCaptureUri = null;
            String state = Environment.getExternalStorageState();
            if (Environment.MEDIA_MOUNTED.equals(state)) {
                mFileTemp =  new File(Environment.getExternalStorageDirectory(), TEMP_PHOTO_FILE_NAME);
                mImageCaptureUri = Uri.fromFile(mFileTemp);
            }
            else {
                Toast.makeText(activity, activity.getString(R.string.no_sdcard), Toast.LENGTH_SHORT).show();
            }
            intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri);
            intent.putExtra("return-data", true);
            activity.startActivityForResult(intent, REQUEST_CODE_TAKE_PICTURE);
        } catch (ActivityNotFoundException e) {
            YLog.d(TAG, "cannot take picture", e);
        }
    }

    /**
     * Fragment form of the method above; the result goes to the Fragment.
     */
    private void takePicture(Fragment fragment) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        try {
            Uri mImageCaptureUri = null;
            String state = Environment.getExternalStorageState();
            if (Environment.MEDIA_MOUNTED.equals(state)) {
                mFileTemp =  new File(Environment.getExternalStorageDirectory(), TEMP_PHOTO_FILE_NAME);
                mImageCaptureUri = Uri.fromFile(mFileTemp);
            }
            else {
                Toast.makeText(fragment.getActivity(), fragment.getString(R.string.no_sdcard), Toast.LENGTH_SHORT).show();
            }
            intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri);
            intent.putExtra("return-data", true);
            fragment.startActivityForResult(intent, REQUEST_CODE_TAKE_PICTURE);
        } catch (ActivityNotFoundException e) {
            YLog.d(TAG, "cannot take picture", e);
        }
    }

    /**
     * Opens the cropper with guidelines on. The path overloads serve the camera file and the uri
     * overloads serve the gallery result.
     */
    private void startCropImage(Activity activity, String path) {
        CropImage.activity(Uri.fromFile(new File(path)))
                .setGuidelines(CropImageView.Guidelines.ON)
                .start(activity);
    }

    /**
     * The Fragment overloads pass both the host Activity and the Fragment to start.
     */
    private void startCropImage(Fragment fragment, String path) {
        CropImage.activity(Uri.fromFile(new File(path)))
                .setGuidelines(CropImageView.Guidelines.ON)
                .start(fragment.getActivity(), fragment);
    }

    private void startCropImage(Activity activity, Uri uri) {
        CropImage.activity(uri)
                .setGuidelines(CropImageView.Guidelines.ON)
                .start(activity);
    }

    private void startCropImage(Fragment fragment, Uri uri) {
        CropImage.activity(uri)
                .setGuidelines(CropImageView.Guidelines.ON)
                .start(fragment.getActivity(), fragment);
    }


    /**
     * Opens the pager only when both the current url and the url list are present, and returns
     * true either way.
     */
    @Override
    public boolean previewImage(ImageInfo imageInfo) {
        if (imageInfo.getCurrent() != null && imageInfo.getUrls() != null) {
            showImageDetailPager(imageInfo.getCurrent(), imageInfo.getUrls());
        }
        return true;
    }

    /**
     * Opens ImagePagerActivity at currentUrl with a fade. A detached Fragment does nothing, and a
     * View host only logs.
     */
    private void showImageDetailPager(String currentUrl, ArrayList<String> urls) {
        if (mAttach.get() instanceof Activity) {
            Activity activity = (Activity) mAttach.get();
            Intent intent = new Intent(activity, ImagePagerActivity.class);
            intent.putExtra("currentUrl", currentUrl);
            intent.putStringArrayListExtra("urls", urls);
            activity.startActivity(intent);
            activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);

        } else if (mAttach.get() instanceof Fragment) {
            Fragment fragment = (Fragment) mAttach.get();
            Activity activity = fragment.getActivity();
            if (activity != null) {
                Intent intent = new Intent(fragment.getActivity(), ImagePagerActivity.class);
                intent.putExtra("currentUrl", currentUrl);
                intent.putStringArrayListExtra("urls", urls);
                activity.startActivity(intent);
                activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            }
        } else if (mAttach.get() instanceof View) {
            View view = (View) mAttach.get();
            Context context = view.getContext();
            YLog.d(this, "showImageDetailPager in DictMultiWebView");
        }
    }

    @Override
    public void uploadImage(Message requestMsg, String path, int isShowProgressTips) {
    }

    /**
     * The request message travels through fetchImage as the opaque object and comes back in the
     * callback, so each answer reaches its own request even with several in flight. Success
     * returns an ok object with the localId for the saved path, and any error returns an error
     * object. If either id is null, the request gets no answer.
     */
    @Override
    public void downloadImage(Message requestMsg, String serverId, int isShowProgressTips) {
        if (serverId != null && requestMsg != null) {
            mFetchImage.fetchImage(serverId, requestMsg, new FetchImage.Callback() {
                @Override
                public void onSuccess(String path, Object obj) {
                    JsonObject resp = JsonUtils.makeOkJsonObject();
                    resp.addProperty("localId", YDKUtils.getLocalIdByPath(path));
                    mYdkManager.response((Message) obj, resp);
                }

                @Override
                public void onError(Exception e, Object obj) {
                    JsonObject resp = JsonUtils.makeErrorJsonObject();
                    mYdkManager.response((Message) obj, resp);
                }
            });
        }
    }

    /**
     * A silent share only stores the info for getShareData. Otherwise ShareActivity opens with
     * link, title, description, image and type, unless the Fragment is detached or the host is a
     * View.
     */
    @Override
    public void share(final Message requestMsg, ShareInfo shareInfo) {
        if (shareInfo.isSilence()) {
            mShareInfo = shareInfo;
        } else {
            if (mAttach.get() instanceof Activity) {
                ShareActivity.startActivity((Activity) mAttach.get(), shareInfo.getLink(),
                        shareInfo.getTitle(), shareInfo.getDesc(), shareInfo.getImgUrl(), shareInfo.getType());
            } else if (mAttach.get() instanceof Fragment) {
                Fragment fragment = (Fragment) mAttach.get();
                Activity activity = fragment.getActivity();
                if (activity != null) {
                    ShareActivity.startActivity(activity, shareInfo.getLink(),
                            shareInfo.getTitle(), shareInfo.getDesc(), shareInfo.getImgUrl(), shareInfo.getType());
                }
            } else if (mAttach.get() instanceof View) {
                View view = (View) mAttach.get();
                Context context = view.getContext();
                YLog.d(this, "share in DictMultiWebView");
            }
        }
    }

    public ShareInfo getShareData() {
        return mShareInfo;
    }

    /**
     * Fills a fresh UserInfo from the current user's profile on each call. The birthday joins the
     * three parts with dashes and no padding, so year 1990, month 5, day 3 gives "1990-5-3".
     * Gender and education are parsed as ints; NumberFormatException is an
     * IllegalArgumentException, so a null or non-numeric value just leaves the field unset. The
     * type starts as "mail" and changes when Utils recognises the user id as one of two other
     * login kinds.
     */
    @Override
    public UserInfo getUserInfo() {
        UserInfo userInfo = new UserInfo();
        userInfo.setLogin(User.getInstance().isLogin());
        userInfo.setUserName(User.getInstance().getUserProfile().nickname);
        userInfo.setUserAvatar(User.getInstance().getUserProfile().avatarUrl);
        userInfo.setUserId(User.getInstance().getUserid());
        userInfo.setBirthday(User.getInstance().getUserProfile().birthyear + "-" + User.getInstance().getUserProfile().birthmonth + "-" + User.getInstance().getUserProfile().birthday);
        userInfo.setIntro(User.getInstance().getUserProfile().introduction);
        userInfo.setProfession(User.getInstance().getUserProfile().occupation);
        userInfo.setSchool(User.getInstance().getUserProfile().school);
        try {
            int sex = Integer.valueOf(User.getInstance().getUserProfile().gender);
            userInfo.setSex(sex);
        } catch (IllegalArgumentException e) { }
        try {
            int edu = Integer.valueOf(User.getInstance().getUserProfile().education);
            userInfo.setEducation(edu);
        } catch (IllegalArgumentException e) {}
        String type = "mail";
        if (Utils.isQQLogin(User.getInstance().getUserid())) {
            type = "qq";
        } else if (Utils.isSinaLogin(User.getInstance().getUserid())) {
            type = "weibo";
        }
        userInfo.setType(type);
        return userInfo;
    }

    /**
     * Stores the message, then opens LoginActivity with REQUEST_LOGIN; onActivityResult answers
     * the page whether or not login succeeded. A failure to start from a Fragment is swallowed,
     * and a View host only logs.
     */
    @Override
    public void login(Message requestMsg) {
        mLoginMessage = requestMsg;
        if (mAttach.get() instanceof Activity) {
            Activity activity = (Activity) mAttach.get();
            Intent intent = new Intent(activity, LoginActivity.class);
            activity.startActivityForResult(intent, REQUEST_LOGIN);
        } else if (mAttach.get() instanceof Fragment) {
            Fragment fragment = (Fragment) mAttach.get();
            Activity activity = fragment.getActivity();
            if (activity != null) {
                Intent intent = new Intent(activity, LoginActivity.class);
                try {
                    fragment.startActivityForResult(intent, REQUEST_LOGIN);
                } catch (Exception e) {
                    
                }
            }
        } else if (mAttach.get() instanceof View) {
            View view = (View) mAttach.get();
            Context context = view.getContext();
            YLog.d(this, "login in DictMultiWebView");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Dispatches on the request code and ignores results with any other code.
        switch (requestCode) {
            case REQUEST_LOGIN:
                // The login answer is sent for any result code, with the user info as it is now.
                // After a real login the WebView's cookies are reset so that later page requests
                // carry the session. Only a DictYDKManager can send this answer.
                if (mLoginMessage != null) {
                    UserInfo userInfo = getUserInfo();
                    if (mYdkManager instanceof DictYDKManager) {
                        ((DictYDKManager) mYdkManager).responseLogin(mLoginMessage,
                                userInfo);
                        if (User.getInstance().isLogin()) {
                            WebView webView = ((DictYDKManager) mYdkManager).getWebView();
                            if (webView != null) {
                                DictCookieManager.getInstance().resetCookie(webView);
                            }
                        }
                    }
                }
                break;
            // A picked image goes to the cropper, not straight back to the page; a cancelled pick,
            // or one with no uri, sends nothing.
            case REQUEST_CODE_SELECT_IMAGE:
                if (resultCode == Activity.RESULT_OK && data != null) {
                    if (data.getData() != null) {
                        Uri selectedImage = data.getData();
                        Object obj = mAttach.get();
                        if (obj instanceof  Fragment) {
                            startCropImage((Fragment)obj, selectedImage);
                        } else if (obj instanceof Activity) {
                            startCropImage((Activity)obj, selectedImage);
                        }
                    }
                }
                break;
            // The camera wrote into mFileTemp, so that file is cropped and data is not read here.
            case REQUEST_CODE_TAKE_PICTURE:
                if (resultCode == Activity.RESULT_OK && mFileTemp != null) {
                    Object obj = mAttach.get();
                    if (obj instanceof  Fragment) {
                        startCropImage((Fragment)obj, mFileTemp.toString());
                    } else if (obj instanceof Activity) {
                        startCropImage((Activity)obj, mFileTemp.toString());
                    }
                }
                break;
            // result of the crop activity
            case 203:
               // The cropped uri is sent as a one-element localIds list, answering the stored
               // chooseImage message.
               if (resultCode == Activity.RESULT_OK && data != null) {
                   CropImage.ActivityResult result = CropImage.getActivityResult(data);
                   if (result != null && result.getUri() != null && mChooseImageMessage != null) {
                       ArrayList<String> localIds = new ArrayList<String>();
                       localIds.add(result.getUri().toString());
                       if (mYdkManager instanceof DictYDKManager) {
                           ((DictYDKManager) mYdkManager).responseChooseImage(mChooseImageMessage,
                                   localIds);
                       }
                   }
               }
                break;
            default:
                break;
        }
    }

    /**
     * Handles only async requests of type GET, POST or POST_WITH_IMG; any other request gets no
     * answer from here. Each handled request ends in handleResponse or, for a bad multipart, in an
     * immediate error answer.
     */
    @Override
    public void handleAjaxRequest(Message requestMsg, AjaxInfo ajaxInfo) {
        if (ajaxInfo != null) {
            if (ajaxInfo.isAsync()) {
                if ("GET".equals(ajaxInfo.getType())) {
                    handleAjaxGet(requestMsg, ajaxInfo.getUrl(), ajaxInfo.getData());
                } else if ("POST".equals(ajaxInfo.getType())) {
                    handleAjaxPost(requestMsg, ajaxInfo.getUrl(), ajaxInfo.getData());
                } else if ("POST_WITH_IMG".equals(ajaxInfo.getType())) {
                    handleAjaxPostMultipart(requestMsg, ajaxInfo.getUrl(), ajaxInfo.getData());
                }
            }
        }
    }

    /**
     * Shows the message with DictToast on the UI thread of the host Activity. A detached Fragment
     * returns false, and a View host only logs and still returns true.
     */
    @Override
    public boolean toast(final String msg, String gravityStr, final int showLength) {
        if (mAttach.get() instanceof Activity) {
            final Activity activity = (Activity) mAttach.get();
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    DictToast.show(activity, msg, showLength);
                }
            });
        } else if (mAttach.get() instanceof Fragment) {
            Fragment fragment = (Fragment) mAttach.get();
            final Activity activity = fragment.getActivity();
            if (activity == null) {
                return false;
            }
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    DictToast.show(activity, msg, showLength);
                }
            });
        } else if (mAttach.get() instanceof View) {
            View view = (View) mAttach.get();
            Context context = view.getContext();
            YLog.d(this, "toast in DictMultiWebView");
        }
        return true;
    }

    /**
     * Parses the JSON, adds source when it is set, and passes the object to Stats.rlog. Invalid
     * JSON passes null instead, null input skips logging, and the result is always true.
     */
    @Override
    public boolean rLog(final String json) {
        if (json != null) {
            JSONObject obj;
            try {
                obj = new JSONObject(json);
                if (!TextUtils.isEmpty(mSource)) {
                    try {
                        obj.put("source", mSource);
                    } catch (JSONException e) {
                    }
                }
            } catch (JSONException e1) {
                e1.printStackTrace();
                obj = null;
            }

            Stats.rlog(obj);


        }
        return true;
    }

    /**
     * Teardown for the end of the host's life: cancels tracked requests, removes the playback
     * listener from both managers and dismisses any photo dialog.
     */
    public void onDestroy() {
        cancelRequests();
        unregisterReceiver();
        if (mPicSelectDialog != null) {
            mPicSelectDialog.dismiss();
        }
    }

    /**
     * Value that rLog attaches to each log object; empty or null means it is not added.
     */
    public void setSource(String source) {
        mSource = source;
    }

    public String getSource() {
        return mSource;
    }

    /**
     * Cancel all requests.
     */
    public void cancelRequests() {
        // Each tag is cancelled on the shared client, and the list is then emptied so later calls
        // do not repeat them.
        for (int tag : mRequestTags) {
            final OkHttpClient client = NetWorkManager.getInstance().getOkHttpClient();
            client.cancel(tag);
        }
        mRequestTags.clear();
    }


    /**
     * Converts args into string pairs with the manager's Gson and lets UrlUtils.getUrl add them to
     * the url.
     */
    private void handleAjaxGet(Message requestMsg, String url, JsonObject args) {
        YLog.i(this, "request url == " + url + "request args == " + args);
        Map<String, String> params = mYdkManager.gson().fromJson(args, new TypeToken<Map<String, String>>() {
        }.getType());
        String newUrl = UrlUtils.getUrl(url, params);
        Request.Builder requestBuilder = new Request.Builder().url(newUrl);
        handleResponse(NetWorkManager.getInstance().getOkHttpClient(), requestMsg, requestBuilder);
    }


    /**
     * Args become url-encoded form fields; null args send an empty form body.
     */
    private void handleAjaxPost(Message requestMsg, String url, JsonObject args) {
        Request.Builder requestBuilder = new Request.Builder().url(url);
        FormEncodingBuilder formEncodingBuilder = new FormEncodingBuilder();
        if (args != null) {
            Map<String, String> params = mYdkManager.gson().fromJson(args, new TypeToken<Map<String, String>>() {
            }.getType());
            Iterator<Map.Entry<String, String>> iterator = params.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, String> entry = iterator.next();
                formEncodingBuilder.add(entry.getKey(), entry.getValue());
            }
        }
        requestBuilder.post(formEncodingBuilder.build());
        handleResponse(NetWorkManager.getInstance().getOkHttpClient(), requestMsg, requestBuilder);
    }

    /**
     * Builds a multipart form from args: "cookie" becomes the Cookie header, "images" becomes file
     * parts, and every other entry becomes a text part. Null args, or any error while reading them
     * such as a missing field or a non-array images value, get an immediate error answer and
     * nothing is sent.
     */
    public void handleAjaxPostMultipart(Message requestMsg, String url, JsonObject args) {
        // args may carry the cookie, so only the url is logged
        YLog.d(this, "request url == " + url);
        MultipartBuilder builder = new MultipartBuilder()
                .type(MultipartBuilder.FORM);
        Request.Builder requestBuilder = new Request.Builder();
        if (args != null) {
            try {
                for (Map.Entry<String, JsonElement> entry: args.entrySet()){
                    YLog.d(TAG, "handleAjaxPostMultipart  key = " + entry.getKey());
                    if (!"cookie".equals(entry.getKey())) {
                        YLog.d(TAG, "handleAjaxPostMultipart  value = " + entry.getValue());
                    }

                    if ("cookie".equals(entry.getKey())) {
                        String cookie = entry.getValue().getAsString();
                        requestBuilder.header("Cookie", cookie);

                    } else if ("images".equals(entry.getKey())) {
                        JsonArray imagesArray = entry.getValue().getAsJsonArray();
                        int n = imagesArray.size();
                        for (int i = 0; i < n; i++) {
                            JsonObject imageObject = imagesArray.get(i).getAsJsonObject();
                            String imgName = imageObject.get("imgName").getAsString();
                            String path = imageObject.get("localId").getAsString();
                            if (path.startsWith("file://")) {
                                path = path.substring(7);
                            } else if (path.startsWith("wx://")) {
                                path = path.substring(4);
                            }
                            File imageToUpload = new File(path);

                            String imageType = "image/jpeg";
                            builder.addFormDataPart(imgName, imgName, RequestBody.create(MediaType.parse(imageType), imageToUpload));
                        }
                    } else {
                        String key = entry.getKey();
                        String value = entry.getValue().getAsString();
                        builder.addFormDataPart(key, value);
                    }

                }
                // Sets url, body and tag on the builder; handleResponse later sets its own numeric
                // tag and builds the request again.
                requestBuilder.url(url)
                        .post(builder.build())
                        .tag(this)
                        .build();
            } catch (Throwable e) {
                YLog.d(TAG, "args error!!!", e);
                mYdkManager.response(requestMsg, JsonUtils.makeErrorJsonObject());
                return;
            }
        } else {
            mYdkManager.response(requestMsg, JsonUtils.makeErrorJsonObject());
            return;
        }
        // Sent on a clone of the shared client rather than on the client itself.
        OkHttpClient okHttpClient = NetWorkManager.getInstance().getOkHttpClient().clone();
        handleResponse(okHttpClient, requestMsg, requestBuilder);
    }


    /**
     * Every request gets a fresh sequence tag, recorded for cancelRequests, and is then enqueued,
     * so the callbacks arrive on OkHttp's thread. Success sends the body text as "data" in an ok
     * object; a non-success status or an IO failure goes to the matching handleError.
     */
    private void handleResponse(OkHttpClient client, final Message message, Request.Builder requestBuilder) {
        int tag = Utils.generateSequence();
        mRequestTags.add(tag);
        requestBuilder.tag(tag);
        client.newCall(requestBuilder.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                YLog.i(this, "ajax response fail", e);
                handleError(message, e);
            }

            @Override
            public void onResponse(Response response) throws IOException {
                // The body is read whole into a string, which also closes it; on a non-success
                // status it is closed without being read.
                if (response.isSuccessful()) {
                    JsonObject rep = JsonUtils.makeOkJsonObject();
                    rep.addProperty("data", response.body().string());
                    mYdkManager.response(message, rep);
                } else {
                    handleError(message, response);
                    response.body().close();
                    YLog.i(this, "ajax response successful. response = " + response);
                }
            }
        });
    }

    /**
     * 401 and 403 get one error code and every other non-success status gets another; errMsg holds
     * the Response's text form.
     */
    private void handleError(Message message, Response response) {
        int code = response.code();
        if (code == 401 || code == 403) {
            JsonObject rep = new JsonObject();
            rep.addProperty("code", 43006);
            rep.addProperty("errMsg", "Unexpected code " + response);
            mYdkManager.response(message, rep);
        } else {
            JsonObject rep = new JsonObject();
            rep.addProperty("code", 43004);
            rep.addProperty("errMsg", "Unexpected code " + response);
            mYdkManager.response(message, rep);
        }
    }


    /**
     * Sorts failures into unknown host, socket or connect timeout, and everything else, each with
     * its own code. The "" + turns a null message into the text "null".
     */
    private void handleError(Message msg, IOException exception) {
        JsonObject rep = new JsonObject();
        if (exception instanceof UnknownHostException) {
            rep.addProperty("code", 43007);
            rep.addProperty("errMsg", "" + exception.getMessage());
        } else if (exception instanceof SocketTimeoutException || exception instanceof ConnectTimeoutException) {
            rep.addProperty("code", 43009);
            rep.addProperty("errMsg", "" + exception.getMessage());
        } else {
            rep.addProperty("code", 43010);
            rep.addProperty("errMsg", "" + exception.getMessage());
        }
        mYdkManager.response(msg, rep);
    }

    /**
     * Tries the audio callback form first, then reads the extras directly as an InfolineElement
     * when that gives nothing or no audio url. Callers pass only non-empty extras, so
     * paserAsAudioData has created mGson before the fallback uses it. A parse failure leaves
     * mAudioInfo null.
     */
    private void parseCallBackInfo(String extrasData) {
        mAudioInfo = paserAsAudioData(extrasData);
        try {
            if (mAudioInfo == null || TextUtils.isEmpty(mAudioInfo.audioUrl)) {
                mAudioInfo = mGson.fromJson(extrasData, InfolineElement.class);
            }
        } catch (Exception e) {
            mAudioInfo = null;
        }
    }

    /**
     * Empty extras or a parse failure give null.
     */
    private InfolineElement paserAsAudioData(String extrasData) {
        InfolineElement audioInfo = null;
        if (!TextUtils.isEmpty(extrasData)) {
            if (mGson == null) {
                mGson = new Gson();
            }
            try {
                AudioYDKCallbackInfo audioYDKCallbackInfo = mGson.fromJson(extrasData, AudioYDKCallbackInfo.class);
                if (audioYDKCallbackInfo != null) {
                    audioInfo = audioYDKCallbackInfo.toInfolineElement();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return audioInfo;
    }

    /**
     * Resolves the host to a Context and registers one listener with both a MusicManager and a
     * SoundManager; without a Context nothing is registered. The listener sends errors to the
     * pending voice message, progress in seconds (1500 ms of 60000 becomes 1.5 of 60.0), and
     * completion keyed by the media uri.
     */
    private void registerReceiver() {
        Context activity = null;
        if (mAttach.get() instanceof Activity) {
            activity = ((Activity) mAttach.get());
        } else if (mAttach.get() instanceof Fragment) {
            activity = ((Fragment) mAttach.get()).getActivity();
        } else if (mAttach.get() instanceof View) {
            activity = ((View) mAttach.get()).getContext();
        }
        if (activity != null) {
            IMusic.MusicListener listener = new IMusic.MusicListener() {

                @Override
                public void onError(QueueItem queueItem, String err) {
                    if (mVoiceMessage != null) {
                        mYdkManager.response(mVoiceMessage, JsonUtils.makeErrorJsonObject());
                    }
                }

                @Override
                public void onProgress(QueueItem queueItem, long currentPos, long total) {
                    if (queueItem != null && queueItem.getDescription() != null && queueItem.getDescription().getMediaUri() != null) {
                        String mediaUrl = queueItem.getDescription().getMediaUri().toString();
                        if (mediaUrl != null) {
                            mYdkManager.onVoicePlayProgress(mediaUrl, currentPos / 1000f, total / 1000f);
                        }
                    }
                }

                @Override
                public void onCompletion(QueueItem queueItem) {
                    if (queueItem != null && queueItem.getDescription() != null && queueItem.getDescription().getMediaUri() != null) {
                        String mediaUrl = queueItem.getDescription().getMediaUri().toString();
                        if (mediaUrl != null) {
                            mYdkManager.onVoicePlayEnd(mediaUrl);
                        }
                    }
                }

                @Override
                public void onMetadataChanged(QueueItem queueItem, String mediaId) {

                }

                @Override
                public void onPlay(QueueItem queueItem) {


                }

                @Override
                public void onStop(QueueItem queueItem) {

                }

                @Override
                public void onPause(QueueItem queueItem) {

                }


                @Override
                public void getMediaState(QueueItem queueItem, boolean isPlaying, long currentPos, long total, String tag) {
                    if (queueItem != null && queueItem.getDescription() != null && queueItem.getDescription().getMediaUri() != null) {
                        String extraData = queueItem.getDescription().getExtrasData();
                        String mediaUrl = queueItem.getDescription().getMediaUri().toString();
                        // For state requested with this handler's TAG, the page is told the last
                        // parsed audio paused only when the uri now playing differs from it.
                        if (TextUtils.equals(TAG, tag)) {
                            if (!TextUtils.isEmpty(extraData)) {
                                parseCallBackInfo(extraData);
                            }
                            if (mAudioInfo != null && !TextUtils.isEmpty(mAudioInfo.audioUrl)) {
                                if (!TextUtils.isEmpty(mediaUrl) && !TextUtils.equals(mediaUrl, mAudioInfo.audioUrl)) {
                                    if (mYdkManager instanceof DictYDKManager) {
                                        ((DictYDKManager) mYdkManager).onVoicePause(mAudioInfo.audioUrl);
                                    }
                                }
                            }
                        } else if (TextUtils.equals("InfoDetailActivity", tag) || TextUtils.equals("HomeWatcherReceiver", tag)) {
                            // For InfoDetailActivity or HomeWatcherReceiver queries, the page is
                            // told the parsed audio paused whatever the uri is.
                            if (!TextUtils.isEmpty(extraData)) {
                                parseCallBackInfo(extraData);
                            }
                            if (mAudioInfo != null && !TextUtils.isEmpty(mAudioInfo.audioUrl)) {
                                if (mYdkManager instanceof DictYDKManager) {
                                    ((DictYDKManager) mYdkManager).onVoicePause(mAudioInfo.audioUrl);
                                }
                            }
                        }
                    }
                }
            };
            musicManager = new MusicManager();
            musicManager.registerLister(activity, listener);

            soundManager = new SoundManager();
            soundManager.registerLister(activity, listener);
        }
    }

    /**
     * Kept so unregisterReceiver can remove the listener; both stay null when no Context was found
     * at construction.
     */
    private MusicManager musicManager;
    private SoundManager soundManager;

    /**
     * Unregisters with the manager's Context, which may differ from the host Context used to
     * register.
     */
    private void unregisterReceiver() {
        if (musicManager != null) {
            musicManager.unRegisterListener(mYdkManager.getContext());
        }
        if (soundManager != null) {
            soundManager.unRegisterListener(mYdkManager.getContext());
        }
    }
}

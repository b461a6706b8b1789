/*
 * Runs a reply bar that switches between a compact row (share, favorite, voice, comment preview)
 * and an expanded publish panel holding a text editor, an image selector or an audio recorder.
 * Each show method and minimize set the visibility of both containers and the three panels, record
 * the mode in mDisplayStatus and then report it through the reply listener. updateCommentFake
 * copies the typed text into the two read-only previews before the editor is hidden. Clicks go
 * through onClick either to those methods, to analytics events tagged with the page info from
 * updatePageInfo, or to the reply and sw listeners. The image path, comment text and mode survive
 * view recreation in a Bundle written by onSaveInstanceState and replayed by
 * onRestoreInstanceState.
 */
package com.youdao.mdict.widgets;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.youdao.dict.R;
import com.youdao.dict.statistics.Stats;
import com.youdao.publish.common.PublishUtils;
import com.youdao.publish.view.IAudioPlayerActionListener;
import com.youdao.publish.view.IAudioRecorderActionListener;
import com.youdao.publish.view.IImageSelectorActionListener;
import com.youdao.publish.view.IMarkerListener;
import com.youdao.publish.view.IReplyListener;
import com.youdao.ydpublish.view.PublishAudioRecorder;
import com.youdao.ydpublish.view.PublishImageSelector;
import com.youdao.ydpublish.view.base.IReplyView;

import java.io.File;

/**
 * As an IReplyView it is driven by the publish flow through the show methods, minimize, clean and
 * the getters, and it is itself the click listener for every button wired in init.
 */
public class SwReplyView extends LinearLayout implements View.OnClickListener, IReplyView {

    /**
     * Mode codes kept in mDisplayStatus, passed to onDisplayStatusChanged and saved across
     * recreation; onRestoreInstanceState acts only on these four values.
     */
    public static final int DISPLAY_STATUS_MINIMUM = 1;
    public static final int DISPLAY_STATUS_IMAGE_SELECTOR = 2;
    public static final int DISPLAY_STATUS_AUDIO_RECORDER = 3;
    public static final int DISPLAY_STATUS_COMMENT_EDITOR = 4;

    private EditText mComment;
    private PublishImageSelector mImageSelector;
    private PublishAudioRecorder mAudioRecorder;
    private ImageButton mFavoriteView;
    private TextView mCommentFake;
    private TextView mSwCommentFake;

    private ImageView mImageMarker;
    private ImageView mAudioMarker;
    private ViewGroup mPublishContainer;
    private ViewGroup mSwContainer;
    private ViewGroup mCommentParent;

    /**
     * Set only by setImage and cleared by clean; setImage stores it even when the file does not
     * exist, so readers must check exists themselves.
     */
    private File mImageFile;
    /**
     * Starts as minimum although init never calls minimize, so no status callback fires until the
     * first mode change.
     */
    private int mDisplayStatus = DISPLAY_STATUS_MINIMUM;

    private TextView mReply; // 发送按钮
    private IReplyListener mReplyListener;

    private View mShare;
    private OnSwActionListener mSwActionListener;

    /**
     * Last value given to setIsFavorite; onClick passes it to onFavoriteClick as the state before
     * the tap.
     */
    private boolean isFavorite;
    /**
     * Page identifiers from updatePageInfo, passed into every Stats event here; they are null
     * until that method is called.
     */
    private String mInfoid;
    private String mBaseUrl;
    private String mStyle;
    private String mShape;

    public SwReplyView(Context context) {
        super(context);
        init();
    }

    public SwReplyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    @SuppressLint("NewApi")
    public SwReplyView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Runs from every constructor. The layout is inflated with this view as root and attached, so
     * the lookups below find its children. A subclass may override getInflateLayout, but its
     * layout must contain every id looked up here, or the setOnClickListener calls throw a
     * NullPointerException.
     */
    protected void init() {
        setOrientation(VERTICAL);
        LayoutInflater.from(getContext()).inflate(getInflateLayout(), this,
                true);

        findViewById(R.id.choose_photo).setOnClickListener(this);
        findViewById(R.id.record_voice).setOnClickListener(this);

        mFavoriteView = (ImageButton) findViewById(R.id.sw_favorites);
        mFavoriteView.setOnClickListener(this);
        findViewById(R.id.sw_record_voice).setOnClickListener(this);

        mShare = findViewById(R.id.sw_share);
        mShare.setOnClickListener(this);

        mSwCommentFake = (TextView) findViewById(R.id.sw_comment);
        mSwCommentFake.setOnClickListener(this);

        mPublishContainer = (ViewGroup) findViewById(R.id.publish_container);
        mSwContainer = (ViewGroup) findViewById(R.id.sw_container);
        mCommentFake = (TextView) findViewById(R.id.tv_comment_fake);
        mCommentFake.setOnClickListener(this);
        mComment = (EditText) findViewById(R.id.edit_content);
        mAudioRecorder = (PublishAudioRecorder) findViewById(R.id.lv_record);
        mImageSelector = (PublishImageSelector) findViewById(R.id.lv_choose_image);
        mImageMarker = (ImageView) findViewById(R.id.im_new_photo);
        mAudioMarker = (ImageView) findViewById(R.id.im_new_voice);

        mCommentParent = (ViewGroup) findViewById(R.id.group_edit_content);

        mReply = (TextView) findViewById(R.id.tv_publish);
        mReply.setOnClickListener(this);

        // Hiding the selector collapses the whole bar through minimize, so mDisplayStatus and the
        // listener do not keep reporting the image mode.
        mImageSelector.setOnHideListener(new PublishImageSelector.OnHideListener() {
            @Override
            public void onHide() {
                minimize();
            }
        });
        // The selector and the recorder decide when their marker icons appear; this view only
        // toggles their visibility.
        mImageSelector.setImageMarkerListener(new IMarkerListener() {
            @Override
            public void show() {
                mImageMarker.setVisibility(View.VISIBLE);
            }

            @Override
            public void dismiss() {
                mImageMarker.setVisibility(View.GONE);
            }
        });
        mAudioRecorder.setAudioMarkerListener(new IMarkerListener() {
            @Override
            public void show() {
                mAudioMarker.setVisibility(View.VISIBLE);
            }

            @Override
            public void dismiss() {
                mAudioMarker.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void minimize() {
        setBackgroundColor(getResources()
                .getColor(R.color.transparent));
        updateCommentFake();
        mCommentFake.setVisibility(View.VISIBLE);
        showPublishContainer(false);
        mImageSelector.setVisibility(View.GONE);
        mAudioRecorder.setVisibility(View.GONE);
        mCommentParent.setVisibility(View.GONE);
        PublishUtils.hideSoftInputMethod(getContext(), mComment);

        mDisplayStatus = DISPLAY_STATUS_MINIMUM;
        notifyDisplayStatusChanged();
    }

    /**
     * The two containers are mutually exclusive: true shows the publish panel and hides the
     * compact row, false does the reverse.
     */
    public void showPublishContainer(boolean show) {
        mPublishContainer.setVisibility(show ? View.VISIBLE : View.GONE);
        mSwContainer.setVisibility(!show ? View.VISIBLE : View.GONE);
    }

    /**
     * Both previews mirror the editor text; each mode that hides the editor calls this first, so
     * the previews show what was typed.
     */
    private void updateCommentFake() {
        mCommentFake.setText(mComment.getText().toString());
        mSwCommentFake.setText(mComment.getText().toString());
    }

    /**
     * Only swaps the icon and stores the flag. A tap does not toggle it, so the icon changes only
     * when this is called again after onFavoriteClick.
     */
    public void setIsFavorite(boolean isFavorite){
        if(!isFavorite){
            mFavoriteView.setImageResource(R.drawable.icon_sw_favorites);
        }else{
            mFavoriteView.setImageResource(R.drawable.icon_star05);
        }
        this.isFavorite = isFavorite;
    }
    @Override
    public void clean() {
        mComment.setText("");
        mCommentFake.setText("");
        mSwCommentFake.setText("");
        mAudioRecorder.clean();
        mImageSelector.clean();
        mImageFile = null;
    }

    @Override
    public void onClick(View v) {
        // Each branch matches an id wired in init; a click from any other view falls through and
        // does nothing.
        int id = v.getId();
        if (id == R.id.choose_photo) {
            //选择图片
            showImageSelector();
            Stats.doSwEventStatistics("sw_picture_comment",null, mInfoid, mStyle, mBaseUrl, null, null, 0, null, mShape, null, null);
        } else if (id == R.id.record_voice || id == R.id.sw_record_voice) {
            //选择录音
            showAudioRecorder();
            // The two record buttons open the same recorder but log different events:
            // sw_record_voice logs show_comment_edit with audio, and record_voice logs
            // sw_audio_comment.
            if (id == R.id.sw_record_voice) {
                Stats.doSwEventStatistics("show_comment_edit", "audio", mInfoid, mStyle, mBaseUrl, null, null, 0, null, mShape, null, null);
            } else {
                Stats.doSwEventStatistics("sw_audio_comment",null, mInfoid, mStyle, mBaseUrl, null, null, 0, null, mShape, null, null);
            }
        } else if (id == R.id.tv_comment_fake || id == R.id.sw_comment) {
            // Only the compact-row comment view logs an event; the panel's preview opens the
            // editor without one.
            if (id == R.id.sw_comment) {
                Stats.doSwEventStatistics("show_comment_edit", "text", mInfoid, mStyle, mBaseUrl, null, null, 0, null, mShape, null, null);
            }
            //输入评论
            showComment();
        } else if (id == R.id.tv_publish) {
            //点击发布
            if (mReplyListener != null) {
                // Without a reply listener the send button does nothing.
                mReplyListener.doReply();
            }
        } else if (id == R.id.sw_share) {
            //点击分享
            if (mSwActionListener != null) {
                mSwActionListener.onShareClick();
            }
        } else if (id == R.id.sw_favorites) {
            //点击收藏
            if (mSwActionListener != null) {
                // Passes the state before the tap, for example false while the plain favorites
                // icon is shown, so the listener decides whether to add or remove.
                mSwActionListener.onFavoriteClick(this.isFavorite);
            }
        }
    }

    protected int getInflateLayout() {
        return R.layout.view_sw_reply;
    }

    @Override
    public void showImageSelector() {
        // The preview is refreshed and stays visible above the selector while the editor is
        // hidden, so the typed text is still on screen.
        updateCommentFake();
        showPublishContainer(true);
        mCommentFake.setVisibility(View.VISIBLE);
        mImageSelector.setVisibility(View.VISIBLE);
        mAudioRecorder.setVisibility(View.GONE);
        mCommentParent.setVisibility(View.GONE);
        PublishUtils.hideSoftInputMethod(getContext(), mImageSelector);

        mDisplayStatus = DISPLAY_STATUS_IMAGE_SELECTOR;
        notifyDisplayStatusChanged();
    }

    private void notifyDisplayStatusChanged() {
        // The field is read once, so the null check and the call always use the same listener.
        IReplyListener l = mReplyListener;
        if (l != null) {
            l.onDisplayStatusChanged(mDisplayStatus);
        }
    }

    @Override
    public void showAudioRecorder() {
        updateCommentFake();
        showPublishContainer(true);
        mCommentFake.setVisibility(View.VISIBLE);
        mImageSelector.setVisibility(View.GONE);
        mAudioRecorder.setVisibility(View.VISIBLE);
        mCommentParent.setVisibility(View.GONE);
        PublishUtils.hideSoftInputMethod(getContext(), mAudioRecorder);

        mDisplayStatus = DISPLAY_STATUS_AUDIO_RECORDER;
        notifyDisplayStatusChanged();
    }

    @Override
    public void showComment() {
        showPublishContainer(true);
        // INVISIBLE rather than GONE keeps the preview's space in the layout while the real editor
        // is shown. Focus is requested before the keyboard is opened, so typing goes to the
        // editor.
        mCommentFake.setVisibility(View.INVISIBLE);
        mImageSelector.setVisibility(View.GONE);
        mAudioRecorder.setVisibility(View.GONE);
        mCommentParent.setVisibility(View.VISIBLE);
        mComment.requestFocus();
        PublishUtils.showSoftInputMethod(getContext(), mComment);

        mDisplayStatus = DISPLAY_STATUS_COMMENT_EDITOR;
        notifyDisplayStatusChanged();
    }

    @Override
    public void setImage(File imageFile) {
        mImageFile = imageFile;
        // A null or missing file clears the selector's result but still replaces mImageFile, so
        // getImage can return a file that does not exist.
        if (imageFile == null || !imageFile.exists()) {
            mImageSelector.setResult(null);
        } else {
            // The selector is shown first; its current size is the target for downsampling, or the
            // screen's size before the selector's first layout gives it one.
            showImageSelector();
            int MAX_HEIGHT = mImageSelector.getHeight() > 0 ? mImageSelector.getHeight() : getResources().getDisplayMetrics().heightPixels;
            int MAX_WIDTH = mImageSelector.getWidth() > 0 ? mImageSelector.getWidth() : getResources().getDisplayMetrics().widthPixels;
            BitmapFactory.Options option = new BitmapFactory.Options();
            // The first pass fills only outWidth and outHeight without allocating pixels; the
            // second decodes a subsampled bitmap, so a large photo never needs its full-size
            // memory. If the file cannot be decoded, the second call returns null and that is
            // passed to the selector.
            option.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(imageFile.getAbsolutePath(), option);
            option.inSampleSize = PublishUtils.findBestSampleSize(MAX_WIDTH,
                    MAX_HEIGHT, option.outWidth, option.outHeight);
            option.inJustDecodeBounds = false;
            Bitmap image = BitmapFactory.decodeFile(imageFile.getAbsolutePath(),
                    option);
            mImageSelector.setResult(image);
        }
    }

    @Override
    public File getImage() {
        return mImageFile;
    }

    @Override
    public File getAudio() {
        return mAudioRecorder.getAudio();
    }

    @Override
    public long getAudioLength() {
        return mAudioRecorder.getRecordLengthInMillis();
    }

    @Override
    public void setImageSelectorActionListener(IImageSelectorActionListener l) {
        mImageSelector.setImageSelectorActionListener(l);
    }

    @Override
    public void setAudioRecorderActionListener(IAudioRecorderActionListener l) {
        mAudioRecorder.setAudioRecorderActionListener(l);
    }

    @Override
    public void setAudioPlayerActionListener(IAudioPlayerActionListener l) {
        mAudioRecorder.setAudioPlayerActionListener(l);
    }

    @Override
    public void show() {
        setVisibility(View.VISIBLE);
    }

    @Override
    public void hide() {
        setVisibility(View.GONE);
    }

    @Override
    public void setReplyListener(IReplyListener l) {
        mReplyListener = l;
    }

    @Override
    public String getComment() {
        return mComment.getText().toString();
    }

    @Override
    public EditText getCommentView() {
        return mComment;
    }

    @Override
    public boolean hasContent(boolean trimSpace) {
        String comment;
        if (trimSpace) {
            comment = getComment().trim();
        } else {
            comment = getComment();
        }
        return TextUtils.isEmpty(comment) == false
                || (getImage() != null && getImage().exists())
                || (getAudio() != null && getAudio().exists())
                ;
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        // The superclass state is dropped and only this Bundle is returned, so
        // onRestoreInstanceState gets it back and casts it; the image path is saved only when a
        // file was set.
        super.onSaveInstanceState();
        Bundle data = new Bundle();
        if (mImageFile != null) {
            data.putString("imageFile", mImageFile.getAbsolutePath());
        }
        data.putString("comment", getComment());
        data.putInt("display_status", mDisplayStatus);
        return data;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // The base View rejects a non-null state that is not its own saved-state type, so null is
        // passed instead of the Bundle.
        super.onRestoreInstanceState(null);
        if (state != null) {
            Bundle data = (Bundle) state;
            // An image already set is kept. Otherwise the saved path is reloaded through setImage,
            // which also opens the selector when the file still exists, before the saved mode
            // below is applied.
            if (mImageFile == null) {
                String imagePath = data.getString("imageFile");
                if (imagePath != null) {
                    File imageFile = new File(imagePath);
                    setImage(imageFile);
                }
            }
            String comment = data.getString("comment");
            mComment.setText(comment);
            mCommentFake.setText(comment);
            mSwCommentFake.setText(comment);
            // A Bundle without this key yields 0, which matches no branch and leaves the layout as
            // it is.
            mDisplayStatus = data.getInt("display_status");
            if (DISPLAY_STATUS_MINIMUM == mDisplayStatus) {
                minimize();
            } else if (DISPLAY_STATUS_COMMENT_EDITOR == mDisplayStatus) {
                showComment();
            } else if (DISPLAY_STATUS_IMAGE_SELECTOR == mDisplayStatus) {
                showImageSelector();
            } else if (DISPLAY_STATUS_AUDIO_RECORDER == mDisplayStatus) {
                showAudioRecorder();
            }
        }
    }

    @Override
    public void setMaxRecordTime(long timeMillis) {
        mAudioRecorder.setMaxRecordTime(timeMillis);
    }

    @Override
    public int getDisplayStatus() {
        return mDisplayStatus;
    }

    @Override
    public void stopVoicePlaying() {
        mAudioRecorder.stopVoicePlaying();
    }

    @Override
    public TextView getPublishView() {
        return mReply;
    }

    public void setOnSwActionListener(OnSwActionListener listener) {
        mSwActionListener = listener;
    }

    /**
     * Values are stored as given, nulls included, and each later analytics event reads them, so
     * events before the first call carry no page info.
     */
    public void updatePageInfo(String infoid, String base_url, String style, String shape){
        this.mInfoid        = infoid;
        this.mBaseUrl       = base_url;
        this.mStyle         = style;
        this.mShape         = shape;
    }
    /**
     * Implemented by the host for the compact row's share and favorite buttons.
     */
    public static interface OnSwActionListener {
        void onFavoriteClick(boolean isFavorite);

        void onShareClick();
    }
}

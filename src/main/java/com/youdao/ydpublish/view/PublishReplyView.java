package com.youdao.ydpublish.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.youdao.publish.common.PublishUtils;
import com.youdao.publish.view.IAudioPlayerActionListener;
import com.youdao.publish.view.IAudioRecorderActionListener;
import com.youdao.publish.view.IImageSelectorActionListener;
import com.youdao.publish.view.IReplyListener;
import com.youdao.ydpublish.view.base.IReplyView;

import java.io.File;

/**
 * The reply panel of the publish module: a comment field with its send button, and below it the
 * image selector or the voice recorder. It is minimized (only the comment bar), or shows one of its
 * parts; the reply listener is told each change and the send.
 */
public class PublishReplyView extends LinearLayout implements IReplyView {

    private final View mTopDivider;
    private final EditText mComment;
    private final TextView mPublish;
    private final PublishImageSelector mImageSelector;
    private final PublishAudioRecorder mAudioRecorder;
    private IReplyListener mReplyListener;
    private int mDisplayStatus = DISPLAY_STATUS_MINIMUM;
    private File mImageFile;
    private boolean mRecordVoiceHidden;

    public PublishReplyView(Context context) {
        this(context, null);
    }

    public PublishReplyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mTopDivider = new View(context);
        mTopDivider.setBackgroundColor(Color.LTGRAY);
        addView(mTopDivider, new LayoutParams(LayoutParams.MATCH_PARENT, 1));
        LinearLayout bar = new LinearLayout(context);
        mComment = new RichEditor(context);
        mComment.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus && mDisplayStatus != DISPLAY_STATUS_COMMENT_EDITOR) {
                    showComment();
                }
            }
        });
        bar.addView(mComment, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        mPublish = new TextView(context);
        mPublish.setText("Send");
        mPublish.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mReplyListener != null) {
                    mReplyListener.doReply();
                }
            }
        });
        bar.addView(mPublish);
        addView(bar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        mImageSelector = new PublishImageSelector(context);
        mImageSelector.setOnHideListener(new PublishImageSelector.OnHideListener() {
            @Override
            public void onHide() {
                minimize();
            }
        });
        addView(mImageSelector, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        mAudioRecorder = new PublishAudioRecorder(context);
        addView(mAudioRecorder, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        mImageSelector.setVisibility(GONE);
        mAudioRecorder.setVisibility(GONE);
    }

    private void setDisplayStatus(int status) {
        mDisplayStatus = status;
        mImageSelector.setVisibility(status == DISPLAY_STATUS_IMAGE_SELECTOR ? VISIBLE : GONE);
        mAudioRecorder.setVisibility(status == DISPLAY_STATUS_AUDIO_RECORDER && !mRecordVoiceHidden ? VISIBLE : GONE);
        if (status != DISPLAY_STATUS_COMMENT_EDITOR) {
            PublishUtils.hideSoftInputMethod(getContext(), mComment);
        }
        if (mReplyListener != null) {
            mReplyListener.onDisplayStatusChanged(status);
        }
    }

    @Override
    public void setImageSelectorActionListener(IImageSelectorActionListener listener) {
        mImageSelector.setImageSelectorActionListener(listener);
    }

    @Override
    public void setAudioRecorderActionListener(IAudioRecorderActionListener listener) {
        mAudioRecorder.setAudioRecorderActionListener(listener);
    }

    @Override
    public void setAudioPlayerActionListener(IAudioPlayerActionListener listener) {
        mAudioRecorder.setAudioPlayerActionListener(listener);
    }

    @Override
    public void setReplyListener(IReplyListener listener) {
        mReplyListener = listener;
    }

    @Override
    public void setMaxRecordTime(long maxRecordTime) {
        mAudioRecorder.setMaxRecordTime(maxRecordTime);
    }

    @Override
    public int getDisplayStatus() {
        return mDisplayStatus;
    }

    @Override
    public void show() {
        setVisibility(VISIBLE);
    }

    @Override
    public void hide() {
        setVisibility(GONE);
        PublishUtils.hideSoftInputMethod(getContext(), mComment);
    }

    @Override
    public void minimize() {
        setDisplayStatus(DISPLAY_STATUS_MINIMUM);
    }

    @Override
    public void showImageSelector() {
        setDisplayStatus(DISPLAY_STATUS_IMAGE_SELECTOR);
    }

    @Override
    public void showAudioRecorder() {
        setDisplayStatus(DISPLAY_STATUS_AUDIO_RECORDER);
    }

    @Override
    public void showComment() {
        setDisplayStatus(DISPLAY_STATUS_COMMENT_EDITOR);
        mComment.requestFocus();
    }

    /**
     * Shows the image in the selector, decoded to about the selector's size (the screen's before the
     * selector's first layout); null removes it.
     */
    @Override
    public void setImage(File image) {
        mImageFile = image;
        if (image == null || !image.exists()) {
            mImageSelector.setResult(null);
            return;
        }
        showImageSelector();
        BitmapFactory.Options option = new BitmapFactory.Options();
        option.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(image.getAbsolutePath(), option);
        option.inSampleSize = PublishUtils.findBestSampleSize(
                mImageSelector.getWidth() > 0 ? mImageSelector.getWidth() : getResources().getDisplayMetrics().widthPixels,
                mImageSelector.getHeight() > 0 ? mImageSelector.getHeight() : getResources().getDisplayMetrics().heightPixels,
                option.outWidth, option.outHeight);
        option.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(image.getAbsolutePath(), option);
        mImageSelector.setResult(bitmap);
    }

    @Override
    public String getComment() {
        return mComment.getText().toString();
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
    public void clean() {
        mComment.setText("");
        mAudioRecorder.clean();
        mImageSelector.clean();
        mImageFile = null;
    }

    @Override
    public boolean hasContent(boolean validateAudio) {
        return !TextUtils.isEmpty(getComment().trim())
                || (mImageFile != null && mImageFile.exists())
                || (validateAudio && getAudio() != null && getAudio().exists());
    }

    @Override
    public EditText getCommentView() {
        return mComment;
    }

    @Override
    public TextView getPublishView() {
        return mPublish;
    }

    /** For replies that take no voice: the recorder is never shown. */
    public void hideRecordVoiceView() {
        mRecordVoiceHidden = true;
        mAudioRecorder.setVisibility(GONE);
    }

    public void hideTopDividerView() {
        mTopDivider.setVisibility(GONE);
    }

    @Override
    public void stopVoicePlaying() {
        mAudioRecorder.stopVoicePlaying();
    }
}

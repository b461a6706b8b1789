/*
 * A reply bar that switches among four display states: collapsed, image picker, voice recorder and
 * text editor. Each state method changes the same set of child views, records the new state in
 * mDisplayStatus and then reports it to the reply listener, so the listener always hears about a
 * state after the views have changed. Typed text lives only in the editor, and each state that
 * hides the editor first copies that text into two read-only preview labels. The text, the chosen
 * image file and the recorder's audio together decide whether there is anything to send. The text,
 * the image path and the state survive view recreation through a Bundle.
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

public class FunnyReplyView extends LinearLayout implements View.OnClickListener, IReplyView {

	/**
	 * These four values are what onDisplayStatusChanged receives and what is saved under
	 * "display_status"; onRestoreInstanceState acts only on these four.
	 */
	public static final int DISPLAY_STATUS_MINIMUM = 1;

	public static final int DISPLAY_STATUS_IMAGE_SELECTOR = 2;

	public static final int DISPLAY_STATUS_AUDIO_RECORDER = 3;

	public static final int DISPLAY_STATUS_COMMENT_EDITOR = 4;

	/**
	 * Shown while expanded; mSwContainer is shown instead while collapsed, and
	 * showPublishContainer keeps exactly one of the two visible.
	 */
	private ViewGroup mPublishContainer;

	private ViewGroup mSwContainer;

	/**
	 * Preview of the editor's text, shown in place of the editor; tapping it opens the editor.
	 */
	private TextView mCommentFake;

	private ViewGroup mCommentParent;

	private EditText mComment;

	private PublishAudioRecorder mAudioRecorder;

	private PublishImageSelector mImageSelector;

	/**
	 * The file last passed to setImage, stored even when it does not exist; only clean and
	 * setImage change it.
	 */
	private File mImageFile;

	private ImageView mImageMarker;

	private ImageView mAudioMarker;

	private IReplyListener mReplyListener;

	/**
	 * Starts as collapsed, but init never calls minimize, so the views keep the layout's own
	 * visibility until a state method runs.
	 */
	private int mDisplayStatus = DISPLAY_STATUS_MINIMUM;

	private String mInfoid;

	private String mBaseUrl;

	private TextView mReply;
	
	private String mStyle;
	
	private String mShape;
	
	private TextView mSwCommentFake;


	public FunnyReplyView(Context context) {
		super(context);
		init();
	}

	public FunnyReplyView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	@SuppressLint("NewApi")
	public FunnyReplyView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	/**
	 * Runs from every constructor. The layout is inflated with attach set to true, so the lookups
	 * below search this view's own children, and the layout must contain each id used here.
	 */
	protected void init() {
		setOrientation(VERTICAL);
		LayoutInflater.from(getContext()).inflate(getInflateLayout(), this, true);

		findViewById(R.id.choose_photo).setOnClickListener(this);
		findViewById(R.id.record_voice).setOnClickListener(this);
		findViewById(R.id.sw_record_voice).setOnClickListener(this);
		mSwCommentFake = (TextView)findViewById(R.id.sw_comment);
		mSwCommentFake.setOnClickListener(this);
		mPublishContainer = (ViewGroup)findViewById(R.id.publish_container);
		mSwContainer = (ViewGroup)findViewById(R.id.sw_container);
		mCommentFake = (TextView)findViewById(R.id.tv_comment_fake);
		mCommentFake.setOnClickListener(this);
		mComment = (EditText)findViewById(R.id.edit_content);
		mAudioRecorder = (PublishAudioRecorder)findViewById(R.id.lv_record);
		mImageSelector = (PublishImageSelector)findViewById(R.id.lv_choose_image);
		mImageMarker = (ImageView)findViewById(R.id.im_new_photo);
		mAudioMarker = (ImageView)findViewById(R.id.im_new_voice);
		mCommentParent = (ViewGroup)findViewById(R.id.group_edit_content);
		mReply = (TextView)findViewById(R.id.tv_publish);
		mReply.setOnClickListener(this);

		// Hiding the image selector collapses the whole bar back to its minimum state.
		mImageSelector.setOnHideListener(new PublishImageSelector.OnHideListener() {

			@Override
			public void onHide() {
				minimize();
			}
		});

		// The selector and the recorder switch small indicator icons on and off through these
		// listeners.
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
				mAudioMarker.setVisibility(VISIBLE);
			}

			@Override
			public void dismiss() {
				mAudioMarker.setVisibility(GONE);
			}
		});
	}

	@Override
	public void minimize() {
		setBackgroundColor(getResources().getColor(R.color.transparent));
		updateCommentFake();
		mCommentFake.setVisibility(VISIBLE);
		this.showPublishContainer(false);
		mImageSelector.setVisibility(View.GONE);
		mAudioRecorder.setVisibility(View.GONE);
		mCommentParent.setVisibility(View.GONE);
		PublishUtils.hideSoftInputMethod(getContext(), mComment);
		mDisplayStatus = DISPLAY_STATUS_MINIMUM;
		notifyDisplayStatusChanged();
	}
	
	public void showPublishContainer(boolean show){
		mPublishContainer.setVisibility(show ? View.VISIBLE : View.GONE);
		mSwContainer.setVisibility(!show ? View.VISIBLE : View.GONE);
	}

	/**
	 * Both previews get the same text, so either container shows what was typed.
	 */
	private void updateCommentFake() {
		mCommentFake.setText(mComment.getText().toString());
		mSwCommentFake.setText(mComment.getText().toString());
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
		int id = v.getId();
		if (id == R.id.choose_photo) {
			showImageSelector();
			Stats.doSwEventStatistics("sw_picture_comment", null, mInfoid, mStyle, mBaseUrl, null, null, 0, null, mShape, null, null);
		} else if (id == R.id.record_voice || id == R.id.sw_record_voice) {
			showAudioRecorder();
			if(id == R.id.sw_record_voice){
				Stats.doSwEventStatistics("show_comment_edit", "audio", mInfoid, mStyle, mBaseUrl, null, null, 0, null, mShape, null, null);
			}else{
				Stats.doSwEventStatistics("sw_audio_comment", null, mInfoid, mStyle, mBaseUrl, null, null, 0, null, mShape, null, null);
			}
		} else if (id == R.id.tv_comment_fake || id == R.id.sw_comment) {
			if(id == R.id.sw_comment){
				Stats.doSwEventStatistics("show_comment_edit", "text", mInfoid, mStyle, mBaseUrl, null, null, 0, null, mShape, null, null);
			}
			showComment();
		} else if(id == R.id.tv_publish) {
			if(mReplyListener != null)
				mReplyListener.doReply();
		}
	}

	/**
	 * Called from init during construction, so an override runs before the subclass's own fields
	 * are set.
	 */
	protected int getInflateLayout() {
		return R.layout.view_funny_reply;
	}

	@Override
	public void showImageSelector() {
		updateCommentFake();
		this.showPublishContainer(true);
		mCommentFake.setVisibility(VISIBLE);
		mImageSelector.setVisibility(View.VISIBLE);
		mAudioRecorder.setVisibility(View.GONE);
		mCommentParent.setVisibility(View.GONE);
		PublishUtils.hideSoftInputMethod(getContext(), mImageSelector);
		mDisplayStatus = DISPLAY_STATUS_IMAGE_SELECTOR;
		notifyDisplayStatusChanged();
	}

	private void notifyDisplayStatusChanged() {
		if (mReplyListener != null) {
			mReplyListener.onDisplayStatusChanged(mDisplayStatus);
		}
	}

	@Override
	public void showAudioRecorder() {
		updateCommentFake();
		this.showPublishContainer(true);
		mCommentFake.setVisibility(VISIBLE);
		mImageSelector.setVisibility(View.GONE);
		mAudioRecorder.setVisibility(View.VISIBLE);
		mCommentParent.setVisibility(View.GONE);
		PublishUtils.hideSoftInputMethod(getContext(), mAudioRecorder);
		mDisplayStatus = DISPLAY_STATUS_AUDIO_RECORDER;
		notifyDisplayStatusChanged();
	}

	@Override
	public void showComment() {
		this.showPublishContainer(true);
		mCommentFake.setVisibility(INVISIBLE);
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
		if (imageFile != null && imageFile.exists()) {
			showImageSelector();
			// The size is read right after the selector is made visible. It is the selector's
			// current size, which is then used as the decode target; before its first layout it has
			// none, and the screen's size is the target.
			int MAX_HEIGHT = mImageSelector.getHeight() > 0 ? mImageSelector.getHeight() : getResources().getDisplayMetrics().heightPixels;
			int MAX_WIDTH = mImageSelector.getWidth() > 0 ? mImageSelector.getWidth() : getResources().getDisplayMetrics().widthPixels;

			// read the image bounds first to pick a sample size that fits the selector
			BitmapFactory.Options option = new BitmapFactory.Options();
			option.inJustDecodeBounds = true;
			// With inJustDecodeBounds set, this call returns no bitmap and only fills outWidth and
			// outHeight.
			BitmapFactory.decodeFile(imageFile.getAbsolutePath(), option);

			option.inSampleSize = PublishUtils.findBestSampleSize(MAX_WIDTH, MAX_HEIGHT,
					option.outWidth, option.outHeight);
			// Cleared so that the second decode returns pixels at the chosen sample size.
			option.inJustDecodeBounds = false;

			Bitmap image = BitmapFactory.decodeFile(imageFile.getAbsolutePath(), option);

			// The bitmap is null when BitmapFactory cannot decode the file.
			mImageSelector.setResult(image);
		} else {
			mImageSelector.setResult(null);
		}
	}

	@Override
	public File getImage() {
		return mImageFile;
	}

	@Override
	public File getAudio() {
		// Returns whatever the recorder currently holds; that file may be null or missing.
		return mAudioRecorder.getAudio();
	}

	@Override
	public long getAudioLength() {
		return mAudioRecorder.getRecordLengthInMillis();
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
	public void show() {
		setVisibility(VISIBLE);
	}

	@Override
	public void hide() {
		setVisibility(GONE);
	}

	@Override
	public void setReplyListener(IReplyListener listener) {
		mReplyListener = listener;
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
		String comment = trimSpace ? getComment().trim() : getComment();
		return !TextUtils.isEmpty(comment) || (getImage() != null && getImage().exists())
				|| (getAudio() != null && getAudio().exists());
	}

	@Override
	protected Parcelable onSaveInstanceState() {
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
		// Null goes to the superclass because the Bundle is not its saved state.
		super.onRestoreInstanceState(null);
		if (state != null) {
			Bundle data = (Bundle)state;
			// The saved image is restored only if none is set yet. setImage opens the image
			// selector, and the saved state below then replaces that.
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
			
			// The matching state method runs again and notifies the listener. If the key is
			// missing, getInt gives 0, no branch runs and the views stay as they are.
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

	/**
	 * These values are read only by the statistics calls in onClick; until this is called they
	 * pass null.
	 */
	public void updatePageInfo(String infoid, String base_url, String style, String shape){
		mInfoid = infoid;
		mBaseUrl = base_url;
		mStyle = style;
		mShape = shape;
	}
}

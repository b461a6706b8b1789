/*
 * Shows a share screen that sends either a saved picture or a link card (title, summary, URL,
 * thumbnail) to several social, mail and system share targets. Picture shares first write the
 * bitmap to a temporary file on a background task and pass its URI, while link shares pack the
 * text and an optional PNG-encoded bitmap into intent extras. onReadIntent reads those extras, or
 * saved state written under the same keys, then onInitControls and onInit fill the views, and
 * checkImage fetches the thumbnail by URL when no bitmap was passed. Each click goes to the share
 * helper and is recorded in a collector that finish returns as the activity result.
 */
package com.youdao.mdict.share;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.Volley;
import com.youdao.dict.R;
import com.youdao.dict.common.utils.PictureHelper;
import com.youdao.dict.common.utils.UserTask;
import com.youdao.mdict.activities.base.DictBaseActivity;
import com.youdao.mdict.annotation.ViewId;

import java.io.ByteArrayOutputStream;

public class DictHoloShareActivity extends DictBaseActivity implements
		View.OnClickListener {

	/**
	 * Bundle keys used by the start intents, by onSaveInstanceState and by onReadIntent, so
	 * restored state is parsed exactly like a fresh launch.
	 */
	private static final String BITMAP_URI = "bitmap_uri";
	private static final String IS_BITMAP_SHARE = "is_bitmap_share";
	private static final String SHARE_URL = "url";
	private static final String SHARE_TITLE = "title";
	private static final String SHARE_SUMMAR = "summary";
	private static final String BITMAP = "bitmap";
	private static final String BITMAP_URL = "bitmap_url";

	/**
	 * 通过startSharePic之类的接口启动时，{@link #mIsBitmapShare}
	 * 为true，表示该分享是通过URI（{@link #mBitmapUri}）的方式
	 */
	private boolean mIsBitmapShare = false;
	/**
	 * Temporary file written by GoSharePicTask; it stays null if that save returned null, and
	 * onClick then refuses every share.
	 */
	private Uri mBitmapUri;

	@ViewId(R.id.title)
	private TextView mTitleView;

	@ViewId(R.id.share_other)
	private View mShareOther;

	@ViewId(R.id.share_qq_f)
	private ImageView mShareQQ;

	@ViewId(R.id.share_qzone)
	private ImageView mShareQzone;

	@ViewId(R.id.share_sina)
	private ImageView mShareWeibo;

	@ViewId(R.id.share_wx_f)
	private ImageView mShareWX;

	@ViewId(R.id.share_wx_circle)
	private ImageView mShareWXCircle;

	@ViewId(R.id.share_yx_f)
	private ImageView mShareYX;

	@ViewId(R.id.share_yx_circle)
	private ImageView mShareYXCircle;

	@ViewId(R.id.share_email)
	private View mShareEmail;

	@ViewId(R.id.summary)
	private TextView mSummaryView;

	@ViewId(R.id.share_image)
	private ImageView mShareImage;

	private String mTitle;
	private String mSummary;
	/**
	 * Thumbnail for link shares, decoded from the PNG extra, loaded from mImageUrl, or set to the
	 * app logo as a fallback.
	 */
	private Bitmap mBitmap;
	private String mImageUrl;
	private String mUrl;

	private HoloShareHelper mSharehelper;

	/**
	 * Created lazily in checkImage, so it stays null when the image comes from the extras or the
	 * logo, which is why onDestroy checks it.
	 */
	private RequestQueue mRequestQueue;

    /**
     * Accumulates the targets the user tapped; finish sends it back to the caller under
     * RESULT_SHARE_TYPE.
     */
    private ShareType.Collector mShareType = ShareType.newCollector();

    public static final String RESULT_SHARE_TYPE ="share_type";

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean bRet = false;

        // The action-bar home button closes the screen with a slide animation; the transition must
        // be set after finish to apply to this exit.
        if (item.getItemId() == android.R.id.home) {
            finish();
            overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
            bRet = true;
        } else {
            bRet = super.onOptionsItemSelected(item);
        }

        return bRet;
    }

    @Override
    public void finish(){
		// A result is set only when at least one counted target was tapped; otherwise the caller
		// gets the default result and no extra.
		if(!mShareType.empty()) {
			Intent i = new Intent();
			i.putExtra(RESULT_SHARE_TYPE, mShareType);
			setResult(RESULT_OK, i);
		}
    	super.finish();
    }

	/**
	 * Runs PictureHelper.saveTempBitmap off the main thread behind a progress dialog, then opens
	 * this activity in picture mode with the resulting URI.
	 */
	private static class GoSharePicTask extends UserTask<Void, Void, Uri> {

		private String mTitle;
		private Context mContext;
		private Bitmap mBitmap;
		private ProgressDialog mProgressDialog;

		public GoSharePicTask(Context context, Bitmap bitmap, String title) {
			mTitle = title;
			mContext = context;
			mBitmap = bitmap;
			mProgressDialog = new ProgressDialog(mContext);
		}

		@Override
		public void onPreExecute() {
			mProgressDialog.show();
			super.onPreExecute();
		}

		@Override
		public Uri doInBackground(Void... params) {
			Uri uri = PictureHelper.saveTempBitmap(mBitmap);
			return uri;
		}

		@Override
		public void onPostExecute(Uri result) {
			mProgressDialog.dismiss();
			Intent intent = new Intent(mContext, DictHoloShareActivity.class);
			Bundle bundle = new Bundle();
			// A null URI is simply left out, so the new activity reads mBitmapUri as null and
			// onClick shows the failure toast for any button.
			if (result != null) {
				bundle.putParcelable(BITMAP_URI, result);
			}
			if (mTitle != null) {
				bundle.putString(SHARE_TITLE, mTitle);
			}
			// Set even when the save failed, so the screen still opens in picture mode rather than
			// as a link share.
			bundle.putBoolean(IS_BITMAP_SHARE, true);
			intent.putExtras(bundle);
			mContext.startActivity(intent);
			super.onPostExecute(result);
		}

	}

	// 只有bitmap，用这个
	public static void startSharePic(Context context, Bitmap bitmap) {
		new GoSharePicTask(context, bitmap, null).execute();
	}

	// 标题、bitmap，用这个
	public static void startSharePicWithTitle(Context context, Bitmap bitmap,
			String title) {
		new GoSharePicTask(context, bitmap, title).execute();
	}

	public static void startActivity(Context context, String shareUrl,
			String shareTitle, String shareSummary, String bitmapUrl,
			Bitmap bitmap) {
		Intent intent = createStartIntent(context, shareUrl, shareTitle,
				shareSummary, bitmapUrl, bitmap);

		context.startActivity(intent);
	}

	public static void startActivityForResult(Activity activity, int requestCode, String shareUrl,
			String shareTitle, String shareSummary, String bitmapUrl,
			Bitmap bitmap) {
		Intent intent = createStartIntent(activity, shareUrl, shareTitle,
				shareSummary, bitmapUrl, bitmap);

		activity.startActivityForResult(intent,requestCode);
	}

	/**
	 * Shared by both public starters; the bitmap travels as PNG bytes (PNG ignores the quality
	 * argument) and is decoded again in onReadIntent.
	 */
	private static Intent createStartIntent(Context context, String shareUrl,
			String shareTitle, String shareSummary, String bitmapUrl,
			Bitmap bitmap) {
		Intent intent = new Intent(context, DictHoloShareActivity.class);
		Bundle bundle = new Bundle();

		bundle.putString(SHARE_URL, shareUrl);
		bundle.putString(SHARE_TITLE, shareTitle);
		bundle.putString(SHARE_SUMMAR, shareSummary);

		if (bitmap != null) {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
			bundle.putByteArray(BITMAP, baos.toByteArray());
		}
		bundle.putString(BITMAP_URL, bitmapUrl);
		intent.putExtras(bundle);

		return intent;
	}

	@Override
	protected void onDestroy() {
		if (mRequestQueue != null) {
			// Stopping the queue halts its dispatcher threads so no Volley callback touches this
			// activity's views after it is destroyed.
			mRequestQueue.stop();
		}
		super.onDestroy();
	}

	/**
	 * Resets all link-share content; the bitmap is recycled to release its pixels, and a later
	 * onClick then falls back to the logo.
	 */
	public void clear() {
		mTitle = null;
		mSummary = null;
		if (mBitmap != null) {
			mBitmap.recycle();
			mBitmap = null;
		}
		mImageUrl = null;
		mUrl = null;
	}

	@Override
	public void onBackPressed() {
		finish();
		super.onBackPressed();
	}

	@Override
	protected void onReadIntent(Bundle savedInstanceState) {
		setTheme(R.style.MyLightTheme);

		// Saved state is preferred over the launch extras, so values changed after launch, such as
		// a title set to empty, survive recreation.
		Bundle bundle = savedInstanceState != null ? savedInstanceState
				: getIntent().getExtras();

		mSharehelper = HoloShareHelper.getInstance();
		// The handler is installed again on each read so its toasts are shown by the current
		// activity instance.
		mSharehelper
				.setCommonShareHandler(new HoloShareHelper.CommonShareHandler() {

					@Override
					public void onError(final HoloShareHelper.ShareError e) {
						Toast.makeText(
								DictHoloShareActivity.this,
								getResources().getString(R.string.share_failed)
										+ e.errorMsg, Toast.LENGTH_LONG).show();
					}

					@Override
					public void onComplete() {
						Toast.makeText(
								DictHoloShareActivity.this,
								getResources().getString(R.string.share_succeed),
								Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onCancel() {
					}
				});
		mSharehelper.onCreate(this, savedInstanceState);

		if (bundle != null) {
			mIsBitmapShare = bundle.getBoolean(IS_BITMAP_SHARE, false);
			if (mIsBitmapShare) {
				mBitmapUri = (Uri) bundle.getParcelable(BITMAP_URI);
				mTitle = bundle.getString(SHARE_TITLE);
			} else {
				mUrl = bundle.getString(SHARE_URL);
				mTitle = bundle.getString(SHARE_TITLE);
				mSummary = bundle.getString(SHARE_SUMMAR);
				byte[] bytes = bundle.getByteArray(BITMAP);
				// An empty or missing byte array leaves mBitmap null, so checkImage later tries
				// mImageUrl or the logo.
				if (bytes != null && bytes.length > 0) {
					mBitmap = BitmapFactory.decodeByteArray(bytes, 0,
							bytes.length);
				}
				mImageUrl = bundle.getString(BITMAP_URL);
			}
		}
	}

	@SuppressLint("NewApi")
	@Override
	protected void onInitControls() {
		// setBackground exists only from API 16, so older devices use the deprecated
		// setBackgroundDrawable; the lint suppression covers the newer call.
		if (Build.VERSION.SDK_INT < 16) {
			mShareImage.setBackgroundDrawable(null);
		} else {
			mShareImage.setBackground(null);
		}
		// Picture shares show no text even when a title was passed; the title is used only for the
		// Weibo and email posts.
		if (mIsBitmapShare) {
			mTitleView.setText("");
			mSummaryView.setText("");
		} else {
			mTitleView.setText(mTitle);
			mSummaryView.setText(mSummary);
		}
		mShareOther.setOnClickListener(this);
		mShareQQ.setOnClickListener(this);
		mShareQzone.setOnClickListener(this);
		mShareWeibo.setOnClickListener(this);
		mShareWX.setOnClickListener(this);
		mShareWXCircle.setOnClickListener(this);
		mShareYX.setOnClickListener(this);
		mShareYXCircle.setOnClickListener(this);
		mShareEmail.setOnClickListener(this);
	}

	@Override
	protected void onInit() {
		if (mIsBitmapShare) {
			mShareImage.setImageURI(mBitmapUri);
		} else {
			checkImage();
		}
	}

	@Override
	protected int layoutId() {
		return R.layout.activity_holo_share;
	}

	@Override
	public void onClick(View v) {

		// Guards the picture path, where every branch below reads mBitmapUri and would fail on a
		// null URI.
		if (mIsBitmapShare && mBitmapUri == null) {
			Toast.makeText(this, getResources().getString(R.string.share_failed),
					Toast.LENGTH_SHORT).show();
			return;
		}

        // Recorded before the share runs, so a tap counts even if the share later fails or is
        // cancelled.
        addShareType(v.getId());

		if (mIsBitmapShare) {
			switch (v.getId()) {
			case R.id.share_yx_f:
				mSharehelper.shareToYX(this, mBitmapUri.getPath(), false);
				break;
			case R.id.share_yx_circle:
				mSharehelper.shareToYX(this, mBitmapUri.getPath(), true);
				break;
			case R.id.share_qq_f:
				mSharehelper.sharePicToQQ(this, mBitmapUri.getPath());
				break;
			case R.id.share_qzone:
				mSharehelper.sharePicToQZone(this, mBitmapUri.getPath());
				break;
			case R.id.share_wx_f:
				mSharehelper.shareToWX(this, mBitmapUri.getPath(), false);
				break;
			case R.id.share_wx_circle:
				mSharehelper.shareToWX(this, mBitmapUri.getPath(), true);
				break;
			case R.id.share_sina:
				// Null is replaced with an empty string so the Weibo text does not begin with the
				// word null.
				if (mTitle == null) {
					mTitle = "";
				}
				mSharehelper.shareWeibo(this, mTitle + " @示例账号", mBitmapUri);
				break;
			case R.id.share_email:
				mSharehelper.shareToEmail(this, mTitle, mSummary, mUrl,
						mBitmapUri);
				break;
			case R.id.share_other:
				mSharehelper.shareBySystem(this, mBitmapUri);
				break;
			default:
				break;
			}
		} else {
			// When neither the extras nor the network gave a thumbnail, the logo is loaded here so
			// createBitmap below always has a source.
			if (mBitmap == null) {
				setDefaultImage();
			}
			// A separate Bitmap from createBitmap is handed to the helper rather than mBitmap
			// itself.
			Bitmap shareBitmap = Bitmap.createBitmap(mBitmap);
			switch (v.getId()) {
			case R.id.share_yx_f:
				mSharehelper.shareToFriendByYX(this, false, mTitle, mSummary,
						mUrl, shareBitmap);
				break;
			case R.id.share_yx_circle:
				mSharehelper.shareToFriendByYX(this, true, mTitle, mSummary,
						mUrl, shareBitmap);
				break;
			case R.id.share_qq_f:
				mSharehelper.shareToQQ(this, mUrl, false, mImageUrl, mTitle,
						mSummary);
				break;
			case R.id.share_qzone:
				mSharehelper
						.shareToQZone(this, mUrl, false, mImageUrl, mTitle, mSummary);
				break;
			case R.id.share_wx_f:
				mSharehelper.shareToWX(this, false, mUrl, mTitle, mSummary,
						shareBitmap);
				break;
			case R.id.share_wx_circle:
				mSharehelper.shareToWX(this, true, mUrl, mTitle, mSummary,
						shareBitmap);
				break;
			case R.id.share_sina:
				mSharehelper.shareToWeibo(this, mTitle, mSummary, mUrl,
						shareBitmap);
				break;
			case R.id.share_email:
				mSharehelper.shareToEmail(this, mTitle, mSummary, mUrl,
						mBitmapUri);
				break;
			case R.id.share_other:
				mSharehelper.shareBySystem(this, mTitle, mSummary, mUrl);
				break;
			default:
				break;
			}
		}
	}

    /**
     * Maps the tapped view to a ShareType; the Yixin and email buttons, and any unknown id, add
     * nothing.
     */
    private void addShareType(int choice){

        switch (choice) {
            case R.id.share_yx_f:
                break;
            case R.id.share_yx_circle:
                break;
            case R.id.share_qq_f:
            case R.id.share_qzone:
            case R.id.share_other:
                mShareType.add(ShareType.QQ);
                break;
            case R.id.share_wx_f:
                mShareType.add(ShareType.WECHAT);
                break;
            case R.id.share_wx_circle:
                mShareType.add(ShareType.WECHAT_MOMENTS);
                break;
            case R.id.share_sina:
                mShareType.add(ShareType.WEIBO);
                break;
            case R.id.share_email:
                break;
            default:
                break;
        }
    }

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replies returned to this activity are forwarded so the share helper can finish its
		// flows.
		mSharehelper.onNewIntent(this, intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		mSharehelper.onActivityResult(this, requestCode, resultCode, data);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean(IS_BITMAP_SHARE, mIsBitmapShare);
		outState.putParcelable(BITMAP_URI, mBitmapUri);
		outState.putString(SHARE_URL, mUrl);
		outState.putString(SHARE_TITLE, mTitle);
		outState.putString(SHARE_SUMMAR, mSummary);
		// Stored as PNG bytes under the same key as the launch extra, so onReadIntent decodes both
		// the same way.
		if (mBitmap != null) {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			mBitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
			outState.putByteArray(BITMAP, baos.toByteArray());
		}
		outState.putString(BITMAP_URL, mImageUrl);
	}

	private void setDefaultImage() {
		mBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.ic_logo);
		setImage();
	}

	/**
	 * The preview gets its own bitmap from createBitmap instead of mBitmap.
	 */
	private void setImage() {
		mShareImage.setImageBitmap(Bitmap.createBitmap(mBitmap));
	}

	/**
	 * Offers retry, which re-runs checkImage and a new request, or cancel, which shows the logo.
	 */
	private void showFailedDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this)
				.setTitle(
						getResources().getString(
								R.string.share_wait_for_image_err_title))
				.setMessage(
						getResources().getString(R.string.share_wait_for_image_err))
				.setPositiveButton(
						getResources().getString(R.string.retry),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								checkImage();
							}
						})
				.setNegativeButton(
						getResources().getString(R.string.cancel),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								setDefaultImage();
							}
						});

		// Any exception from showing the dialog is swallowed; the preview then stays empty until a
		// click loads the logo.
		try {
			builder.create().show();
		} catch (Exception e) {
			// ignore
		}
	}

	/**
	 * Chooses the preview source in order: an existing bitmap, then a download from mImageUrl,
	 * then the logo when the URL is null or empty.
	 */
	private void checkImage() {

		if (mBitmap == null) {
			if (!TextUtils.isEmpty(mImageUrl)) {
				showLoadingView();

				ImageRequest request = new ImageRequest(mImageUrl,
						new Response.Listener<Bitmap>() {

							@Override
							public void onResponse(Bitmap response) {
								hideLoadingView();

								// The downloaded bitmap becomes the share thumbnail, so later
								// clicks do not fall back to the logo.
								mBitmap = response;
								mShareImage.setImageBitmap(Bitmap
										.createBitmap(mBitmap));
							}
						}, 0, 0, Bitmap.Config.RGB_565,
						new Response.ErrorListener() {

							@Override
							public void onErrorResponse(VolleyError arg0) {
								hideLoadingView();
								showFailedDialog();
							}
						});
				// One request queue is built on first use and shared by every retry.
				if (mRequestQueue == null) {
					mRequestQueue = Volley.newRequestQueue(this);
				}
				mRequestQueue.add(request);
			} else {
				setDefaultImage();
			}
		} else {
			setImage();
		}
	}
}

/*
 * Shows one daily sentence item with its translation, image and whole-sentence audio, and lets the
 * user share it to a note service or through a send intent. The item comes from the "daily" extra
 * at creation, or from a "pushDaily" extra that can replace it at creation or in onNewIntent. When
 * a push also carries an id, UpdateContentTask fetches fresh content, stores it in the home
 * database and swaps it in. Each time the item changes, init refills the text views and posts two
 * messages to mainhander, which load the image and show a one-time hint.
 */
package com.youdao.dict.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.PopupWindow;
import android.widget.TextView;

import android.view.Menu;
import android.view.MenuItem;
import com.google.analytics.tracking.android.EasyTracker;
import com.youdao.dict.DictApplication;
import com.youdao.dict.DictSetting;
import com.youdao.dict.R;
import com.youdao.dict.YDDict;
import com.youdao.dict.YDDict.YDDaily;
import com.youdao.dict.ad.InjectBottomAd;
import com.youdao.dict.common.HttpBase;
import com.youdao.dict.common.pronoucer.Pronouncer;
import com.youdao.dict.common.utils.HomeDatabaseStore;
import com.youdao.dict.common.utils.UserTask;
import com.youdao.dict.common.utils.Util;
import com.youdao.dict.env.Env;
import com.youdao.dict.statistics.Stats;
import com.youdao.dict.widget.NetworkPhotoView;
import com.youdao.note.sdk.openapi.YNoteContent;
import com.youdao.note.share.YNoteContentCreator;
import com.youdao.note.share.YNoteShareClient;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class DailySentActivity extends DictBaseActivity implements View.OnClickListener {
	
	/**
	 * Item being displayed; every assignment is followed by init so the views match it, and init
	 * does nothing while it is null.
	 */
	YDDaily daily;
	NetworkPhotoView image;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		DictActivityManager.getInstance().pushActivity(this);
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		getSupportActionBar().setHomeButtonEnabled(false);
		InjectBottomAd.setContentView(R.layout.daily_sent_activity, this);
		image = (NetworkPhotoView)findViewById(R.id.image);
		findViewById(R.id.voice).setOnClickListener(this);
		// Read before init, which reads this field.
		daily = (YDDict.YDDaily) getIntent().getSerializableExtra("daily");
		init();
		// Runs after init so a pushed item replaces the "daily" extra; in that case the views are
		// filled twice.
		setPushData(getIntent());
	}
	
	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setPushData(intent);
	}
	
	private void setPushData(final Intent intent) {
	  // onNewIntent does not change what getIntent returns, so the new action is copied onto the
	  // stored intent.
	  getIntent().setAction(intent.getAction());
	  final YDDaily pushDaily = (YDDaily)intent.getSerializableExtra("pushDaily");
	  final String abtest = intent.getStringExtra("abtest");
	  final String infoId = intent.getStringExtra("infoId");
    if (pushDaily != null) {
      Stats.doEventStatistics("push", "push_daily_click", null, pushDaily.sentence, abtest, infoId);
      daily = pushDaily;
      init();
      // Fresh content is fetched only when the push has a non-empty id; otherwise the pushed item
      // stays as shown.
      if (!TextUtils.isEmpty(infoId)) {
        new UpdateContentTask().execute(infoId);
      }
    }
  }
  
  private void init() {
		if (daily != null) {
			final TextView sentence = (TextView)findViewById(R.id.sentence);
			final TextView translation = (TextView)findViewById(R.id.translation);
			final TextView voiceText = (TextView)findViewById(R.id.voice_text);
			sentence.setText(daily.sentence);
			translation.setText(daily.translation);
			// With voiceSize 35 the label becomes "整句发音(35KB)"; at zero or below, the layout's own
			// text is kept.
			if (daily.voiceSize > 0) {
				voiceText.setText("整句发音(" + daily.voiceSize + "KB)");
			}
			// Image loading and the hint run on the handler 100 ms later, not inside init; each
			// init posts both messages again, so the image reloads whenever the item changes.
			mainhander.sendEmptyMessageDelayed(1, 100);
			mainhander.sendEmptyMessageDelayed(2, 100);
		}
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		EasyTracker.getInstance().activityStart(this);
	}

	@Override
	protected void onResume() {
		InjectBottomAd.refreshBottomAD(this);
		super.onResume();
	}

	@Override
	protected void onPause() {
		InjectBottomAd.cacheAD(this);
		super.onPause();
	}
	
	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance().activityStop(this);
	}

	@Override
	protected void onDestroy() {
		// The popup is dismissed here, since it stays attached to the window.
		if (hint != null) {
			hint.dismiss();
		}
		// Drops pending image and hint messages so they cannot touch views or open the popup after
		// the activity is gone.
		mainhander.removeCallbacksAndMessages(null);
		DictActivityManager.getInstance().popActivity(this);
		InjectBottomAd.destroy(this);
		super.onDestroy();
	}
	
	// 1: load the daily image, 2: show the share-to-note hint
	Handler mainhander = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				image.setDaily(daily);
				image.setImage(daily.imgUrl, null);
				break;
			case 2:
				showHint();
				break;
			default:
				break;
			}
		}
	};
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.daily_sent_activity, menu); 
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}
	
	/**
	 * Computed once when the class loads; the share image is written under this directory.
	 */
	public static final String SDCARD_ROOT_DIR = Environment.getExternalStorageDirectory().getAbsolutePath().toString() + "/Youdao/Dict/downloadTemp/";
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.share_to_ynote:
		  YNoteContent ynoteContent = YNoteContentCreator.getContent(this, daily, null);
		  YNoteShareClient ynoteShareClient = YNoteShareClient.create(this, YNoteShareClient.DICT_USER_CODE);
		  ynoteShareClient.shareToYNote(ynoteContent, "daily");
		  Stats.doEventStatistics("index", "index_daily_savetonote", "");
			break;
		case R.id.share:
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("image/png");
			intent.putExtra(Intent.EXTRA_SUBJECT, Util.getString(R.string.share));
			intent.putExtra(Intent.EXTRA_TEXT, getShareSentence());
				// If there is no BitmapDrawable yet or writing fails, the exception is swallowed
				// and the intent is still sent with only the subject and text.
				try {
					BitmapDrawable dr = (BitmapDrawable) image.getDrawable();
					Bitmap bmp = dr.getBitmap();
					File dir = new File(SDCARD_ROOT_DIR);
					dir.mkdirs();
					// The name is fixed, so each share overwrites the previous image file.
					String fileName = "dailyImgCache.png";
					File targetFile = new File(dir, fileName);
					FileOutputStream fos;
					fos = new FileOutputStream(targetFile);
					// PNG is lossless, so Bitmap.compress ignores the quality value 90.
					bmp.compress(Bitmap.CompressFormat.PNG, 90, fos);
					fos.flush();
					fos.close();
					Uri uri = Uri.fromFile(targetFile);
					intent.putExtra(Intent.EXTRA_STREAM, uri);
				}catch(Exception e) {
			}
			startActivity(intent);
			Stats.doEventStatistics("index", "index_daily_share", "");
			break;
		}
		// The superclass result is returned for every item, including the two handled here.
		return super.onOptionsItemSelected(item);
	}
	
	private String getShareSentence() {
		// With sentence "A" and translation "B" this yields "A", a newline, then "B #" followed by
		// the index_daily string, "# @" and the youdao_dict string.
		StringBuffer sb = new StringBuffer(daily.sentence);
		sb.append("\n").append(daily.translation).append(" #")
			.append(Util.getString(R.string.index_daily)).append("# @")
			.append(Util.getString(R.string.youdao_dict));
		return sb.toString();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.voice) {
			// Starts playback without waiting for it.
			Pronouncer.getInstance().asyncPronounceSentence(daily.voiceUrl);
			Stats.doEventStatistics("index", "index_daily_pronounce", "");
		}
	}
	
	/**
	 * Set only by showHint; read again when the mask or popup is touched and in onDestroy.
	 */
	private PopupWindow hint;
	
	private void showHint() {
		final DictApplication app = DictApplication.getInstance();
		// The application-wide flag is set before the popup opens, so the hint appears at most
		// once, even if showing it later fails.
		if (app.hasNotifyShareToYNote()) 
			return;
		app.setNotifyShareToYNote(true);
		View container = findViewById(R.id.container);
		final View tv = getLayoutInflater().inflate(R.layout.hint, null, false);
		
		// -2 is WRAP_CONTENT for both width and height.
		hint = new PopupWindow(tv, -2, -2);
		hint.showAtLocation(container, Gravity.RIGHT | Gravity.TOP, 0, 0);
		final View hint_mask = findViewById(R.id.hint_mask);
		hint_mask.setVisibility(View.VISIBLE);
		hint_mask.bringToFront();
		// The same listener serves the mask and the popup view: the first touch closes the popup,
		// unhooks the mask and fades it out, and returning false lets the touch carry on to other
		// handlers.
		View.OnTouchListener listener = new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (hint != null && hint.isShowing())
					hint.dismiss();
				hint_mask.setOnTouchListener(null);
				hint_mask.startAnimation(AnimationUtils.loadAnimation(DailySentActivity.this, R.anim.out_alpha));
				hint_mask.setVisibility(View.GONE);
				return false;
			}
		};
		hint_mask.setOnTouchListener(listener);
		tv.setOnTouchListener(listener);
		
	}
	
	/**
	 * The network work and parsing run in doInBackground; onPostExecute applies the result to this
	 * activity.
	 */
	class UpdateContentTask extends UserTask<String, Void, YDDaily> {
	    @Override
	    public YDDaily doInBackground(final String... params) {
	      // The push id from params[0] selects the content, followed by the common client info.
	      final String url = DictSetting.INDEX_URL + "&client=push&id=" + params[0] + Env.agent().getCommonInfo();
	      try{
	          HttpBase httpBase = new HttpBase(HttpBase.CacheType.DISABLE);
	          byte[] data = httpBase.getRaw(url);
	          // The bytes are decoded with the platform default charset.
	          String json = new String(data);
	          JSONObject jobj = new JSONObject(json);
	          // only the first key of the response is used
	          Iterator iterator = jobj.keys();
	          // Only the first key the iterator returns is read, and only the first element of its
	          // array; if that value is not an array, the call below throws and the catch returns
	          // null.
	          if (iterator.hasNext()) {
	              String key = (String) iterator.next();
	              JSONArray jarr = jobj.optJSONArray(key);
	              if(jarr.length() > 0) {
	                  JSONObject item = jarr.getJSONObject(0);
	                  // The raw item is saved under its id, the response key and its style before
	                  // the object is built from it.
	                  HomeDatabaseStore.getInstance(DailySentActivity.this).putData(item.optLong("id"), key, item.optString("style"), item.toString(), true);
	                  return new YDDaily(item);
	              }
	          }
	      } catch(Exception e) {
	      }
	      // Any failure or empty response ends here, and the current item stays on screen.
	      return null;
	    }
	    
	    @Override
	    public void onPostExecute(final YDDaily result) {
	      // Only a non-null result replaces the item and refills the views.
	      if (result != null) {
	        daily = result;
	        init();
	      }
	    }
	}
}

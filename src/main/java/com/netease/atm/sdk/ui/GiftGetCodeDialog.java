/*
 * Shows a dialog that asks for a captcha to claim a gift code; its theme, layout and views are
 * found by resource name. show(Gift, BaseAdapter) stores the gift and its list adapter, resets the
 * prompt and input, shows the dialog and loads a captcha in an AsyncTask. Tapping the image loads
 * a new captcha. OK sends the gift id and the typed text in a second AsyncTask. On success it
 * updates the gift, refreshes the adapter and closes; on a blank result it asks again and reloads
 * the captcha.
 */
package com.netease.atm.sdk.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.atm.sdk.logfeedback.SDKFeedBackUtils;
import com.netease.atm.sdk.meta.Gift;
import com.netease.atm.sdk.protocol.GameDataFetcher;
import com.netease.atm.sdk.util.ResourceUtil;
import com.netease.atm.sdk.util.SDKLogger;
import com.netease.atm.sdk.util.StringUtil;

import java.io.InputStream;

public class GiftGetCodeDialog extends Dialog {

	private Context context;

	private TextView giftDlgTip;
	private TextView cancleBtn;
	private TextView okBtn;

	private Gift gift;
	private BaseAdapter giftListViewAdapter;

	private EditText validCodeEditText;
	private ImageView validCodeImg;

	/**
	 * Screen density, used to size the captcha request in pixels.
	 */
	float scale = 1f;

	public GiftGetCodeDialog(Context context) {
		super(context,
				ResourceUtil.getTypeStyle(context, "atm_game_gift_dialog_theme"));
		this.context = context;

		scale = context.getResources().getDisplayMetrics().density;

		setContentView(ResourceUtil.getTypeLayout(context, "atm_gift_get_code_dialog"));
		initView();
	}

	private void initView() {
		giftDlgTip = (TextView) findViewById(ResourceUtil.getTypeId(context, "atm_gift_dlg_tip"));
		giftDlgTip.setText("输入验证码");

		cancleBtn = (TextView) findViewById(ResourceUtil.getTypeId(context, "atm_gift_dlg_cancle_btn"));
		cancleBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideSoftKeyboard();
				GiftGetCodeDialog.this.dismiss();
			}
		});

		okBtn = (TextView) findViewById(ResourceUtil.getTypeId(context, "atm_gift_dlg_on_btn"));
		okBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// An empty input sends no request.
				if (TextUtils.isEmpty(validCodeEditText.getText())) {
					return;
				}
				fetchGiftCode();
			}
		});

		validCodeEditText = (EditText) findViewById(ResourceUtil.getTypeId(context, "atm_gift_dlg_valid_code"));
		validCodeImg = (ImageView) findViewById(ResourceUtil.getTypeId(context, "atm_gift_dlg_valid_code_pic"));
		validCodeImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				fetchCaptcha();
			}
		});
	}

	private void fetchCaptcha() {
		new AsyncTask<String, Void, Bitmap>() {
			@Override
			protected Bitmap doInBackground(String... params) {
				Bitmap bitmap = null;
				try {
					// 80 by 40 dp are rounded to pixels; at density 3.0 this requests a 240 by 120
					// image.
					int width = (int) (80 * scale + 0.5f);
					int height = (int) (40 * scale + 0.5f);
					InputStream fetchCaptcha = GameDataFetcher
							.fetchCaptcha(width, height);
					try {
						bitmap = BitmapFactory.decodeStream(fetchCaptcha);
					} finally {
						if (fetchCaptcha != null) {
							fetchCaptcha.close();
						}
					}
				} catch (Throwable t) {
					SDKLogger.i(GiftGetCodeDialog.class, "httpUtils get data error");
					SDKFeedBackUtils.getInstance().postErrorHttpLog(GiftGetCodeDialog.class, "fetchCaptcha decodeStream error", null, t);
				}
				return bitmap;
			}

			@Override
			protected void onPostExecute(Bitmap result) {
				// The input is cleared on every load, even when the load failed and the old
				// captcha image stays.
				validCodeEditText.setText("");
				if (result != null) {
					try {
						validCodeImg.setImageBitmap(result);
					} catch (Exception exception) {
						SDKLogger.i(GiftGetCodeDialog.class, "parse gift json error");
					}
				}
			}
		}.execute();
	}

	private void fetchGiftCode() {
		new AsyncTask<String, Void, String>() {
			@Override
			protected String doInBackground(String... params) {
				String takenCode = null;
				try {
					// The gift id is sent as a string and the input is trimmed; any failure
					// returns null, which onPostExecute handles like a wrong code.
					takenCode = GameDataFetcher.fetchGiftCode(gift.getGiftId()
							+ "", validCodeEditText.getText().toString().trim());
				} catch (Throwable t) {
					SDKLogger.i(GiftGetCodeDialog.class, "httpUtils get data error");
				}
				return takenCode;
			}

			@Override
			protected void onPostExecute(String takenCode) {
				// A blank or null result changes the prompt and loads a fresh captcha, so each
				// retry uses a new image.
				if (StringUtil.isBlank(takenCode)) {
					giftDlgTip.setText("再次输入验证码");
					fetchCaptcha();
				} else {
					// The gift is updated in place and the adapter notified, so the list redraws
					// it as taken with its left count reduced by one.
					gift.setAvailableStatus(1);
					gift.setLeftCount(gift.getLeftCount() - 1);
					gift.setTakenCode(takenCode);
					giftListViewAdapter.notifyDataSetChanged();

					hideSoftKeyboard();
					GiftGetCodeDialog.this.dismiss();
				}
			}
		}.execute();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * Gift and adapter must be set through this method before OK is tapped, since fetchGiftCode
	 * uses both; resetting input and prompt keeps a reused dialog from showing the previous
	 * attempt.
	 */
	public void show(Gift gift, BaseAdapter giftListViewAdapter) {
		this.gift = gift;
		this.giftListViewAdapter = giftListViewAdapter;

		if (validCodeEditText != null) {
			validCodeEditText.setText("");
		}
		giftDlgTip.setText("输入验证码");
		show();

		fetchCaptcha();
	}

	private void hideSoftKeyboard() {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Uses the window token of the focused view; both the cancel path and the success path
		// call this before dismissing.
		imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}

}

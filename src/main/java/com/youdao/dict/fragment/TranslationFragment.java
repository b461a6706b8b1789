/*
 * Runs a sentence-translation screen. The user types or dictates text and picks a language pair
 * from a dropdown list. queryTran starts a TranslateATask, whose callback onTransResult cleans the
 * output, records it in QueryTransHistory and calls queryLocal; for English or Chinese text,
 * queryLocal sends a token-2 request to QueryService, and gotRenderEvent turns the reply into
 * extra translation chips. The status field, together with the visibility of historyBox and
 * outputBox, tracks whether the history list or a result is on screen; the delete button, history
 * clicks and onBackPressed move between the two. setTransType keeps mLanguagePosition and
 * mPronounceType in step, and the task, the professional-translation launcher and getPronounceUrl
 * all read them.
 */
package com.youdao.dict.fragment;

import android.animation.Animator;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.speech.RecognizerIntent;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.ActionMode;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.LayoutAnimationController;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.youdao.dict.DictApplication;
import com.youdao.dict.DictSetting;
import com.youdao.dict.R;
import com.youdao.dict.activity.DictQueryActivity;
import com.youdao.dict.activity.FullScreenTextActivity;
import com.youdao.dict.activity.OfflineDictDownloadManageListActivity;
import com.youdao.dict.activity.ProTranslateActivity;
import com.youdao.dict.adapter.LanguageSelectorAdapter;
import com.youdao.dict.adapter.QueryTransHistoryAdapter;
import com.youdao.dict.common.pronoucer.Pronouncer;
import com.youdao.dict.common.utils.AnimUtils;
import com.youdao.tools.KeyboardUtils;
import com.youdao.dict.common.utils.PreferenceUtil;
import com.youdao.dict.common.utils.Util;
import com.youdao.dict.history.QueryTransHistory;
import com.youdao.dict.model.DictRequest;
import com.youdao.dict.model.DictResponse;
import com.youdao.dict.model.HistoryElement;
import com.youdao.dict.model.TranslationHistory;
import com.youdao.dict.model.YDLocalDictEntity;
import com.youdao.dict.model.YDWebTranslationEntity;
import com.youdao.dict.queryserver.QueryEventHandler;
import com.youdao.dict.queryserver.QueryService;
import com.youdao.dict.statistics.Stats;
import com.youdao.dict.task.TranslateATask;
import com.youdao.dict.widget.BannerView;
import com.youdao.dict.widget.DictQueryInputView;
import com.youdao.dict.widget.NotifySizeChangeRelativeLayout;
import com.youdao.localtransengine.TransEngine;
import com.youdao.mdict.webapp.WebFactory;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

/**
 * 句子翻译
 *
 */
public class TranslationFragment extends Fragment implements OnClickListener,
		TextWatcher, OnItemClickListener, AnimationListener,
        DictQueryInputView.OnQueryRequestedListener,
		QueryEventHandler, BannerView.BannerController {

	/**
	 * Screen states stored in status. NONE is the field's starting value and turns into HISTORY on
	 * the first onCreateView; the value 2 is never used.
	 */
	static final int NONE = 0;
	static final int HISTORY = 1;
	static final int RESULT = 3;
	/**
	 * The fragment instance can outlive its view, so this value survives view recreation.
	 * onCreateView reads it to bring back the result panel when it is RESULT.
	 */
	int status;

	View view;
	NotifySizeChangeRelativeLayout inputBox;
	View outputBox;
	RelativeLayout historyBox;
	ListView languageList;
	LinearLayout moreTrans;
	LinearLayout moreTransBox;
	RelativeLayout offline_trans_remind_box;
	TextView remindText;
	ImageView closeBottomRemind;

	/**
	 * MyMultiChoiceModeListener sets this when history multi-select starts and clears it when
	 * selection ends. finishActionMode uses it to close the selection bar before any click or new
	 * query.
	 */
	ActionMode activeMode;

	LanguageSelectorAdapter languageAdapter;
	QueryTransHistoryAdapter historyAdapter;

	/**
	 * Once this preference is true, checkRemindBox keeps the offline-translation reminder hidden
	 * on every later resume.
	 */
	private static final String PREF_HAS_CLOSED_REMIND = "hasClosedOfflineTransRemind";
	SharedPreferences prefs;

	ViewGroup rootGroup;
	TextView translationSelector;
	DictQueryInputView inputText;
	TextView outputText;
	ListView historyList;

	View deleteButton;
	View goBtn;
	View copyButton;
	View copyButtonEnZh;
	View fullScreenButtton;
	View fullScreenButttonEnZh;
	View shareButton;
	View shareButtonEnZh;
	private View mPronounce;
	private View mPronounceEnZh;
	private View mProfessionalTranslationContainer;

	TranslateATask mTransTask;

	QueryService queryServer;

	LayoutAnimationController slideLeft;
	LayoutAnimationController slideRight;

	// 语言显示
	CharSequence[] languageTypes;


    // Clip提示
    private View mClipTip;
    private View mClipTipClose;
    /**
     * Stored through PreferenceUtil, while the reminder flag lives in the default
     * SharedPreferences held in prefs.
     */
    private static final String CLIP_TIP_CLOSED = "clip_tip_closed";

	private View mToolbarZhEn;
	private View mToolbar;
	/**
	 * Argument values for controlShowOfViews. Only equality with TYPE_EN_ZH matters; any other
	 * value selects the general toolbar.
	 */
	private static final int TYPE_OTHER = 0x1002;
	private static final int TYPE_EN_ZH = 0x1001;
	/**
	 * Sent as the le parameter of the pronunciation URL. It starts as auto and stays auto for
	 * position 0 and any position setTransType does not list.
	 */
	private String mPronounceType = "auto";
	/**
	 * Row index into languageTypes and the language adapter. Positions 1 and 2 are the pairs that
	 * isEN2ZHorZH2EN treats as English-Chinese and that the professional translation launcher maps
	 * to EN_ZH and ZH_EN.
	 */
	private int mLanguagePosition = 0;
	/**
	 * Holds a translation URI that arrived before the views existed. onResume replays it once
	 * through autoTranslate and then clears it.
	 */
	private Uri mWaitTransUri = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@SuppressLint("NewApi")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		view = inflater.inflate(R.layout.translation_fragment, container,
                false);

		queryServer = QueryService.getInstance();

		prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());

		languageTypes = getResources().getTextArray(R.array.translation_styles);
		// The highlighted row of this adapter also serves as the translation type saved in each
		// TranslationHistory entry.
		languageAdapter = new LanguageSelectorAdapter(getActivity(),
				R.layout.dict_type_dropdown_item, languageTypes);

		// 初始化ViewGroup
		rootGroup = (ViewGroup) view.findViewById(R.id.root);

		// 语言切换按钮
		translationSelector = (TextView) view.findViewById(R.id.selector);
		translationSelector.setOnClickListener(this);

		// 语言选择列表
		languageList = (ListView) view.findViewById(R.id.language_list);
		languageList.setAdapter(languageAdapter);
		languageList.setOnItemClickListener(this);

		// 输入框
		inputBox = (NotifySizeChangeRelativeLayout) view
				.findViewById(R.id.input_box);

		// 输出框
		outputBox = view.findViewById(R.id.output_box);

		// 历史记录框
		historyBox = (RelativeLayout) view.findViewById(R.id.history_box);
		historyList = (ListView) view.findViewById(R.id.history);

		historyAdapter = new QueryTransHistoryAdapter(getActivity());
		historyList.setAdapter(historyAdapter);
		historyList.setOnItemClickListener(this);

		// Modal multi-choice with an action bar exists only from API 11. Older devices fall back
		// to a long-press context menu, handled by onCreateContextMenu and onContextItemSelected.
		if (Build.VERSION.SDK_INT >= 11) {
			historyList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);
			historyList.setMultiChoiceModeListener(new MyMultiChoiceModeListener());
		} else {
			historyList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
			registerForContextMenu(historyList);
		}

		inputText = (DictQueryInputView) view.findViewById(R.id.input_text);
		inputText.setOnClickListener(this);
		inputText.addTextChangedListener(this);
        inputText.setOnQueryRequestedListener(this);

		// 输出文本
		outputText = (TextView) view.findViewById(R.id.output_text);
		outputText.setOnClickListener(this);

		deleteButton = view.findViewById(R.id.delete);
		deleteButton.setOnClickListener(this);

		goBtn = view.findViewById(R.id.go);
		goBtn.setOnClickListener(this);

		copyButton = view.findViewById(R.id.btn_copy);
		copyButton.setOnClickListener(this);

		copyButtonEnZh = view.findViewById(R.id.btn_copy_en_zh);
		copyButtonEnZh.setOnClickListener(this);

		fullScreenButtton = view.findViewById(R.id.btn_full_screen);
		fullScreenButtton.setOnClickListener(this);

		fullScreenButttonEnZh = view.findViewById(R.id.btn_full_screen_en_zh);
		fullScreenButttonEnZh.setOnClickListener(this);

		shareButton = view.findViewById(R.id.btn_share);
		shareButton.setOnClickListener(this);

		shareButtonEnZh = view.findViewById(R.id.btn_share_en_zh);
		shareButtonEnZh.setOnClickListener(this);

		// 在线和离线翻译的时候，出现更多翻译
		moreTrans = (LinearLayout) view.findViewById(R.id.output_more);
		moreTransBox = (LinearLayout) view.findViewById(R.id.output_more_box);

		// 离线翻译提示：
		offline_trans_remind_box = (RelativeLayout) view
				.findViewById(R.id.offline_trans_remind_box);
		closeBottomRemind = (ImageView) view.findViewById(R.id.close_remind);
		closeBottomRemind.setOnClickListener(this);
		remindText = (TextView) view.findViewById(R.id.remind_text);
		remindText.setOnClickListener(this);

		mPronounce = view.findViewById(R.id.pronounce);
		mPronounce.setOnClickListener(this);

        mPronounceEnZh = view.findViewById(R.id.pronounce_en_zh);
        mPronounceEnZh.setOnClickListener(this);

		mToolbar = view.findViewById(R.id.translate_toolbar);
		mToolbarZhEn = view.findViewById(R.id.translate_toolbar_en_zh);

		mProfessionalTranslationContainer = view.findViewById(R.id.professional_translation_container);
		mProfessionalTranslationContainer.setOnClickListener(this);

        // clip tip 提示
        mClipTipClose = view.findViewById(R.id.clip_tip_close);
        mClipTipClose.setOnClickListener(this);

		mClipTip = view.findViewById(R.id.clip_tip_layout);
        mClipTip.setVisibility(View.GONE);
        View clipTipClickable = view.findViewById(R.id.clip_tip_clickable);
        clipTipClickable.setOnClickListener(this);
        if (PreferenceUtil.getBoolean(CLIP_TIP_CLOSED, false)) {
            mClipTip.setVisibility(View.GONE);
        }

		// Without speech recognition the voice button is removed. The selector then gets a
		// background without the voice segment and 16dp of left padding, and the dropdown is
		// re-margined (16dp left, 64dp top, 120dp right) so it still lines up with the selector.
		boolean voiceAvail = Util.isVoiceRecognizeAvaliable(getActivity());
		if (!voiceAvail) {
			translationSelector
					.setBackgroundResource(R.drawable.translate_bar_middle_no_voice);
			translationSelector.setPadding(
					Util.dip2px(getActivity(), 16.0F),
                    0, 0, 0);
			view.findViewById(R.id.voice).setVisibility(View.GONE);
			((FrameLayout.LayoutParams) languageList.getLayoutParams())
					.setMargins(
                            Util.dip2px(getActivity(), 16.0F),
                            Util.dip2px(getActivity(), 64.0F),
							Util.dip2px(getActivity(), 120.0F),0);
		} else {
			translationSelector.setBackgroundResource(R.drawable.translate_bar_middle);
			view.findViewById(R.id.voice).setOnClickListener(this);
		}
		// The first creation moves from NONE to HISTORY. When the view is rebuilt while a result
		// was showing, the output panel is restored instead of the history list.
		if (status == NONE) {
			status = HISTORY;
		} else if (status == RESULT) {
			historyBox.setVisibility(View.GONE);
			outputBox.setVisibility(View.VISIBLE);
		}

		// History is reloaded on each view creation and saved in onPause, so the adapter starts
		// from the singleton's current list.
		QueryTransHistory.getInstance().loadHistory();
		historyAdapter.UpdateData(QueryTransHistory.getInstance());

		return view;
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		getActivity().getMenuInflater().inflate(R.menu.translate_list_context_menu,
                menu);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		boolean consumed = false;
		// The cast to AdapterContextMenuInfo holds because the history list is the only view
		// registered for this context menu.
		AdapterContextMenuInfo info = (AdapterContextMenuInfo) item
				.getMenuInfo();
		switch (item.getItemId()) {
		case R.id.list_trans_item_delete:
			historyAdapter.remove(info.position);
			consumed = true;
			break;
		default:
			consumed = super.onContextItemSelected(item);
			break;
		}
		return consumed;
	}

	@Override
	public void onResume() {
		super.onResume();
		// The stored URI is handled here once and then cleared, so a later resume does not
		// translate it again.
		if (mWaitTransUri != null) {
			autoTranslate(mWaitTransUri);
			mWaitTransUri = null;
		}
		checkRemindBox();
		// The input text can change while the fragment is paused, so the delete button's
		// visibility is resynced here rather than relying only on onTextChanged.
		if (inputText.getText().length() > 0)
			deleteButton.setVisibility(View.VISIBLE);
		else
			deleteButton.setVisibility(View.GONE);
	}

	@Override
	public void onPause() {
		super.onPause();

		// Saving on pause keeps entries added by onTransResult or by history clicks.
		QueryTransHistory.getInstance().saveHistory();
	}

    // 点击事件的重复进入解决
    private long mLastClickTime;

	@Override
	public void onClick(View v) {
		// Every click first ends history multi-select, so the action mode does not stay open over
		// whatever the click shows.
		finishActionMode();

		// A click within 500 ms of the previous one is ignored. mLastClickTime is updated even for
		// ignored clicks, so taps at 0, 400 and 800 ms run only the first: each gap from the last
		// recorded tap is 400 ms.
		if (SystemClock.elapsedRealtime() - mLastClickTime > 500) {
			if (v.getId() == R.id.go) {
				queryTran();
			} else if (v.getId() == R.id.voice) {
				startVoiceRecognize();
			} else if (v.getId() == R.id.output_text) {
				// Tapping the translation opens a dictionary lookup of the whole output text, and
				// only when there is some.
				String outputStr = outputText.getText().toString();
				if (outputStr != null && !TextUtils.isEmpty(outputStr)) {
					startDictQuery(outputStr);
				}
			} else if (v.getId() == R.id.delete) {
				// Clearing the input also returns to the history list and reopens the keyboard, so
				// a new sentence can be typed at once.
				inputText.setText("");
				outputText.setText("");

				// 回到之前的历史查询页面, 并打开键盘
				KeyboardUtils.showSoftKeyBoard(getActivity(), inputText);
				historyBox.setVisibility(View.VISIBLE);
				historyAdapter.UpdateData(QueryTransHistory.getInstance());
				outputBox.setVisibility(View.GONE);
				status = HISTORY;
				Stats.doEventStatistics("translate", "translate_clear", null);
			} else if (v.getId() == R.id.btn_copy || v.getId() == R.id.btn_copy_en_zh) {
				ClipboardManager clipboard = (ClipboardManager) getActivity()
						.getSystemService(Context.CLIPBOARD_SERVICE);
				// getSelectedText copies the whole output, trimmed, not a text selection. It also
				// clears focus from the output view.
				ClipData clip = ClipData.newPlainText("yddict_clip_label",
						getSelectedText());
				clipboard.setPrimaryClip(clip);
				Toast.makeText(getActivity(), R.string.copy_to_clipboard,
						Toast.LENGTH_LONG).show();

				Stats.doEventStatistics("translate", "translate_copy", null);
			} else if (v.getId() == R.id.btn_full_screen || v.getId() == R.id.btn_full_screen_en_zh) {
				Intent intent = new Intent(getActivity(),
						FullScreenTextActivity.class);
				intent.putExtra("text", outputText.getText().toString());
				getActivity().startActivity(intent);

				Stats.doEventStatistics("translate", "translate_show", null);
			} else if (v.getId() == R.id.btn_share || v.getId() == R.id.btn_share_en_zh) {
				// The shared message is the original-text label, the input, the translation label,
				// the output and a closing source line, sent in one plain-text ACTION_SEND.
				StringBuilder sb = new StringBuilder();
				sb.append(Util.getString(R.string.original_text))
						.append(inputText.getText())
						.append(Util.getString(R.string.translation_text))
						.append(outputText.getText())
						.append(Util.getString(R.string.from_youdao));

				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.setType("text/plain");
				intent.putExtra(Intent.EXTRA_SUBJECT,
						Util.getString(R.string.share));
				intent.putExtra(Intent.EXTRA_TEXT, sb.toString());
				getActivity().startActivity(intent);

				Stats.doEventStatistics("translate", "translate_share", null);
			} else if (v == translationSelector) {
				// Toggles the dropdown with a scale animation. dispatchTouchEvent also closes it
				// when the user touches outside it.
				if (languageList.getVisibility() == View.GONE) {
					AnimUtils.setVisibilityWithAnim(languageList, View.VISIBLE,
							R.anim.scale_enter_from_top,
							R.anim.scale_out_from_top);

				} else {
					AnimUtils.setVisibilityWithAnim(languageList, View.GONE,
							R.anim.scale_enter_from_top,
							R.anim.scale_out_from_top);
				}
			} else if (v.getId() == R.id.close_remind) {
				prefs.edit().putBoolean(PREF_HAS_CLOSED_REMIND, true).apply();
				checkRemindBox();
			} else if (v.getId() == R.id.remind_text) {
				// tryPopDownloadDialog returns false only for a null context, so the reminder is
				// closed as soon as the download screen has been started.
				if (tryPopDownloadDialog(getActivity())) {
					prefs.edit().putBoolean(PREF_HAS_CLOSED_REMIND, true)
							.apply();
					checkRemindBox();
				}
			} else if (v.getId() == R.id.pronounce || v.getId() == R.id.pronounce_en_zh) {
				// The URL carries the output text and the pronunciation type for the current
				// language position; see getPronounceUrl.
				Pronouncer.getInstance().asyncPronounceSentence(getPronounceUrl());
			} else if (v.getId() == R.id.professional_translation_container) {
				String vendorFrom = "fanyitab";

                ProTranslateActivity.TranslateType translateType =
                        ProTranslateActivity.TranslateType.AUTO;

				// List position decides the professional translation type: 1 gives EN_ZH, 2 gives
				// ZH_EN, and every other position keeps AUTO.
				if (mLanguagePosition == 1) {
					translateType = ProTranslateActivity.TranslateType.EN_ZH;
				} else if (mLanguagePosition == 2) {
					translateType = ProTranslateActivity.TranslateType.ZH_EN;
				}

				WebFactory.startProTranslate(getActivity(), vendorFrom, translateType.typeName(),
						inputText.getText().toString());

				Stats.doEventStatistics("hts", "zyfanyi_fanyi", null);
			} else if (v.getId() == R.id.clip_tip_close) {
                Stats.doEventStatistics("translate", "translate_clip_tip_close", null);
                PreferenceUtil.putBoolean(CLIP_TIP_CLOSED, true);
                // Slides the tip to the right by one screen width while fading it out. It is set
                // to GONE only when the animation ends, so the layout does not jump mid-slide.
                mClipTip.animate().translationX(Util.getScreenWidth(getContext())).alpha(0.0F).setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        mClipTip.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
            } else if (v.getId() == R.id.clip_tip_clickable) {
                Stats.doEventStatistics("translate", "translate_clip_tutorial_click", null);
                Util.openExternalUrl(getActivity(), "http://tutorial.example/sw/m/1125578");
            }
		}

		mLastClickTime = SystemClock.elapsedRealtime();
	}

	/**
	 * Appends the trimmed output, URL-encoded as UTF-8, right after
	 * DictSetting.DICT_PRONOUNCE_URL, then adds &le= and mPronounceType. For example, output
	 * "hello world" with type eng appends hello+world&le=eng. No separator is added between the
	 * prefix and the text.
	 */
	private String getPronounceUrl() {
		StringBuilder builder = new StringBuilder();
		builder.append(DictSetting.DICT_PRONOUNCE_URL);
		try {
			builder.append(URLEncoder.encode(outputText.getText().toString().trim(), "utf-8"));
		} catch (UnsupportedEncodingException e) {
			builder.append(outputText.getText().toString().trim());
			e.printStackTrace();
		}

		builder.append("&le=").append(mPronounceType);

		return builder.toString();
	}

	private void startDictQuery(String outputStr){
		Intent intent = new Intent(getActivity(), DictQueryActivity.class);
		intent.putExtra("query", outputStr);
		startActivity(intent);
	}

	/**
	 * Visibility depends only on the preference, so this is called on resume and after each way of
	 * closing the reminder.
	 */
	private void checkRemindBox() {
		boolean isClosed = prefs.getBoolean(PREF_HAS_CLOSED_REMIND, false);
		if (isClosed) {
			offline_trans_remind_box.setVisibility(View.GONE);
		} else {
			offline_trans_remind_box.setVisibility(View.VISIBLE);
		}
	}

    /**
     * Trying to open OfflineDictDownloadManageListActivity.
     *
     * @param context
     * @return true if opened successfully
     */
	public static boolean tryPopDownloadDialog(Context context) {
		// Returns true whenever the context is non-null. FLAG_ACTIVITY_NEW_TASK lets the activity
		// be started from a context that is not an Activity.
		if (context == null)
			return false;
		Intent i = new Intent(context,
				OfflineDictDownloadManageListActivity.class);
		i.putExtra("on_open_download_dict", 17);
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(i);
		return true;
	}

	/**
	 * Chooses the toolbar layout for the text and, only for English or Chinese text, asks
	 * QueryService for local dictionary entries; the reply arrives in gotRenderEvent. Empty text
	 * returns before the toolbars are touched.
	 */
	private void queryLocal(String str, Boolean web_trans, Boolean web_dict) {
		if (TextUtils.isEmpty(str))
			return;

		boolean isEN2ZHorZH2EN = isEN2ZHorZH2EN(str);
		if (isEN2ZHorZH2EN) {
			controlShowOfViews(TYPE_EN_ZH);
		} else {
			controlShowOfViews(TYPE_OTHER);
		}

		if (isEN2ZHorZH2EN) {
			// Spacing is normalized once, and the same string goes into the request, into data[2]
			// and into the statistics event.
			String s = Util.deleteRedundantSpace(str);

            // Token 2 is the value gotRenderEvent switches on to recognize this reply, so the two
            // must change together. data passes along the web-result flags and the text.
            DictRequest mRequest = new DictRequest(2, s,
					DictApplication.getInstance().getLanguageId(),
                    System.currentTimeMillis());
			mRequest.data = new Object[] { web_trans, web_dict, s };

			queryServer.exec(mRequest, this);
			Stats.doEventStatistics("query", "query_trans_use", "offline", null, null, s);
		}
	}

	/**
	 * Called by the host activity and returns true when the fragment has consumed Back. The null
	 * checks cover calls made before onCreateView.
	 */
	public boolean onBackPressed() {
		boolean isHandle = false;

		if (historyBox == null || outputBox == null) {
			return isHandle;
		}

		// With both panels hidden, Back re-shows the panel that matches status instead of leaving.
		// On the result screen Back returns to history. From the history screen Back is not
		// consumed, so the host handles it.
		if (isFocusInput()) {
			isHandle = true;
			switch (status) {
				case HISTORY:
					historyBox.setVisibility(View.VISIBLE);
					historyAdapter.UpdateData(QueryTransHistory.getInstance());
					break;

				case RESULT:
					outputBox.setVisibility(View.VISIBLE);
					break;
			}
		} else {
			if (status == RESULT) {
				isHandle = true;
				historyBox.setVisibility(View.VISIBLE);
				historyAdapter.UpdateData(QueryTransHistory.getInstance());
				outputBox.setVisibility(View.GONE);
				status = HISTORY;
			}
		}

		return isHandle;
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Stops any sentence audio once the page is no longer visible to the user, for example
		// when it is swiped away in a pager.
		if (!isVisibleToUser) {
			Pronouncer.getInstance().stopPlayAudio();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Cancelling the pending web translation keeps its callback from reaching views of a
		// destroyed fragment.
		cancelTranslate();
        Pronouncer.getInstance().stopPlayAudio();
	}

	/**
	 * Calling this when no task is pending does nothing. The field is nulled so a later call does
	 * not cancel the same task twice.
	 */
	private void cancelTranslate() {
		if (mTransTask != null) {
			mTransTask.cancel();
			mTransTask = null;
		}
	}

	/**
	 * Forwarded by the host activity. On a down touch outside both the dropdown list and the
	 * selector, it closes the list. Touches on the selector are left to onClick, so the toggle
	 * there is the only action taken.
	 */
	public void dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (languageList != null) {
				if (languageList.getVisibility() == View.VISIBLE) {
					// One Rect is reused: first filled with the list's visible area, then with the
					// selector's.
					Rect r = new Rect(0, 0, 0, 0);
					languageList.getGlobalVisibleRect(r);
					boolean needAnim = !r.contains((int) ev.getX(),
							(int) ev.getY());

					translationSelector.getGlobalVisibleRect(r);
					boolean needAnim2 = !r.contains((int) ev.getX(),
							(int) ev.getY());

					if (needAnim && needAnim2) {
						AnimUtils.setVisibilityWithAnim(languageList,
								View.GONE, R.anim.scale_enter_from_top,
								R.anim.scale_out_from_top);
					}
				}
			}
			break;
		}
	}

	public void clearSelection() {
		// The inputText check also stands in for outputText, because onCreateView assigns both
		// together.
		if(inputText != null){
			inputText.clearFocus();
			outputText.clearFocus();
		}
	}

	@TargetApi(11)
	public void finishActionMode() {
		// activeMode can only be set on API 11 and above. The version check keeps the ActionMode
		// call away from older platforms.
		if (Build.VERSION.SDK_INT >= 11 && activeMode != null)
			activeMode.finish();
	}

	private String getSelectedText() {
		CharSequence cSequence = outputText.getText();
		outputText.clearFocus();

		return cSequence.toString().trim();
	}

	/**
	 * True only when neither the history list nor the output is shown. onBackPressed treats this
	 * as the input having the screen.
	 */
	private boolean isFocusInput() {
		return outputBox.getVisibility() == View.GONE
				&& historyBox.getVisibility() == View.GONE;
	}

	// voice required field.
	private static final int VOICE_RECOGNITION_REQUEST_CODE = 1;

	// voice required field.
	private ArrayList<String> matchs = null;

	//voice method
	private void startVoiceRecognize() {

		// 包装的识别intent
		Intent intent = new Intent(
				RecognizerIntent.ACTION_RECOGNIZE_SPEECH);

		// voice config
		intent.putExtra(
				RecognizerIntent.EXTRA_LANGUAGE_MODEL,
				RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
		// The device may have no speech recognizer. The exception is swallowed, so the tap simply
		// does nothing.
		try {
			startActivityForResult(intent,
					VOICE_RECOGNITION_REQUEST_CODE);
		} catch (Exception e) {

		}
	}

	/**
	 * Any click that reaches this clears the output and disables the result buttons until
	 * onTransResult enables them again; empty input stops there. Otherwise it shows the result
	 * panel, cancels the older task so only the latest result lands, and starts TranslateATask
	 * with the current language position.
	 */
	private void queryTran() {

		Activity activity = getActivity();
		if (activity != null) {
			finishActionMode();
			// Declared final so the callback records the result against the text that was
			// submitted, not whatever the input holds later.
			final String input = inputText.getText().toString().trim();

			// The limit counts characters after trimming: 2000 is accepted and 2001 is rejected
			// with a toast.
			if (input.length() > 2000) {
				Toast.makeText(activity, R.string.so_many_words, Toast.LENGTH_SHORT).show();
				return;
			}
			// 输出框
			outputText.setText("");

			// 操作栏重置为disable
			copyButton.setEnabled(false);
			copyButtonEnZh.setEnabled(false);
			fullScreenButtton.setEnabled(false);
			fullScreenButttonEnZh.setEnabled(false);
			shareButton.setEnabled(false);
			shareButtonEnZh.setEnabled(false);

			if (!TextUtils.isEmpty(input)) {
				// 更新界面和状态量
				historyBox.setVisibility(View.GONE);
				outputBox.setVisibility(View.VISIBLE);
				status = RESULT;

				// 取消上一次的查询
				cancelTranslate();

				outputText.setHint(Util.getString(R.string.trans_on_translating));
				mTransTask = new TranslateATask(input, mLanguagePosition, new TranslateATask.OnTranslateComplete() {
					@Override
					public void onTranslateComplete(YDWebTranslationEntity webTranslationEntity, boolean localAlso) {
						onTransResult(webTranslationEntity, input);
					}
				});
				mTransTask.execute();

				Stats.doEventStatistics("query", "query_trans_use", "web", null, null, null);

				// 隐藏moreTrans的提示框
				moreTransBox.setVisibility(View.GONE);

				// 隐藏键盘
				KeyboardUtils.hideSoftKeyboard(activity, inputText);
			}
		}
	}

	/**
	 * Code 0 marks a successful web response and becomes queryLocal's web_trans flag. Each path
	 * with non-empty input adds a history entry, with an empty translation on failure, so clicking
	 * that entry later retries through queryTran.
	 */
	private void onTransResult(YDWebTranslationEntity webTranslationEntity, String input) {

		boolean webDict = false;

		if (webTranslationEntity != null
				&& webTranslationEntity.code == 0) {
			webDict = true;
		}

		if (webTranslationEntity != null
				&& webTranslationEntity.output != null) {

			// 去掉翻译结果中的空行
			String[] trans = webTranslationEntity.output
					.trim().split("\n");

			StringBuilder sb = new StringBuilder();

			for (int i = 0; i < trans.length; i++) {
                if (!TextUtils.isEmpty(trans[i].trim())) {
                    sb.append(trans[i].trim());

					// Checking the index is enough because the outer trim leaves the last piece
					// non-blank, so no newline is ever left at the end.
					if (i != (trans.length - 1)) {
						sb.append("\n");
					}
				}
			}

			if (!TextUtils.isEmpty(input)
					&& !TextUtils.isEmpty(sb.toString())) {

				TranslationHistory th = new TranslationHistory(
						input, sb.toString(), languageAdapter
						.getHighlight());
				QueryTransHistory.getInstance()
						.addHistory(th);

				outputText.setText(sb.toString());

				// Enable buttons
				copyButton.setEnabled(true);
				copyButtonEnZh.setEnabled(true);
				fullScreenButtton.setEnabled(true);
				fullScreenButttonEnZh.setEnabled(true);
				shareButton.setEnabled(true);
				shareButtonEnZh.setEnabled(true);
			} else {
				if (!TextUtils.isEmpty(input)) {
					TranslationHistory th = new TranslationHistory(
							input, "", languageAdapter
							.getHighlight());
					QueryTransHistory.getInstance()
							.addHistory(th);
				}
				outputText.setText("");
				outputText
						.setHint(Util.getString(R.string.trans_failed_msg));
			}
			// The third argument reports whether the web response carried output: true here and
			// false at the other call below.
			queryLocal(input, webDict, true);
		} else {
			if (!TextUtils.isEmpty(input)) {
				TranslationHistory th = new TranslationHistory(input,
						"", languageAdapter.getHighlight());
				QueryTransHistory.getInstance().addHistory(th);
			}
			outputText.setText("");
			outputText.setHint(Util.getString(R.string.trans_error_msg));
			queryLocal(input, webDict, false);
		}
	}

	/**
	 * Reads q and the optional type from the URI; an empty q is ignored. If the views are ready it
	 * translates at once, otherwise it keeps the URI for onResume.
	 */
	public void autoTranslate(Uri uri) {
		if (uri != null) {
			String identify = "q";
			String input = uri.getQueryParameter(identify);
			if (!TextUtils.isEmpty(input)) {
				String type = uri.getQueryParameter("type");
				if (autoTranslatePre(input, type)) {
					queryTran();
				} else {
					mWaitTransUri = uri;
				}
			}
		}
	}

	// 填入待翻译内容, 并设置对应type
	private boolean autoTranslatePre(String input, String type) {
		if (inputText == null || translationSelector == null)
			return false;

		inputText.setText(input);
		if (!TextUtils.isEmpty(type)) {
			List<String> mTypeValues = Arrays.asList(TranslateATask.TRANS_STR);
			int position = mTypeValues.indexOf(type);
			if (position == -1)
				position = 0;
			languageAdapter.setHighLight(position);
			languageAdapter.notifyDataSetChanged();
			translationSelector.setText(languageTypes[position]);
			setTransType(position);
		}
		return true;
	}

	//voice Onactivity result
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Several candidates open a choice dialog, a single one goes straight into the input, and
		// none changes nothing. Recognition only fills the input; translation still waits for the
		// user. Any other request code or result is logged under fail.
		if (requestCode == VOICE_RECOGNITION_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
			if (matchs != null) {
				// Clears the previous candidate list before the field points to the new one.
				matchs.clear();
			}
			matchs = data
					.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);

			if (matchs.size() > 1)  {// possible matches

				// 显示一个列表供用户选择
				AlertDialog dialog = new AlertDialog.Builder(getActivity())
						.setTitle(R.string.voice_recog_result)
						.setItems(matchs.toArray(new CharSequence[0]),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int item) {
                                        String selWord = matchs.get(item);
                                        inputText.setText(selWord);
                                        Stats.doEventStatistics("translate", "translate_recognize_speech",
                                                "selected", null, null, selWord);
                                    }
                                }).setOnCancelListener(new OnCancelListener() {

                                    @Override
                                    public void onCancel(DialogInterface arg0) {
                                        Stats.doEventStatistics("translate", "translate_recognize_speech",
                                                "cancel", null, null, null);
                                    }
                                }).create();
				dialog.show();
			} else if (matchs.size() == 1) {
				inputText.setText(matchs.get(0));
				Stats.doEventStatistics("translate", "translate_recognize_speech",
						"success", null, null, matchs.get(0));
			}
		} else {
			Stats.doEventStatistics("translate", "translate_recognize_speech", "fail", null, resultCode+"", null);
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public String getControllerId() {
		return "TranslationFragment";
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	/**
	 * The delete button and the go button follow whether any character is present. Whitespace
	 * alone counts here, while queryTran trims it away and only clears the output.
	 */
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		if (s.length() > 0) {
			deleteButton.setVisibility(View.VISIBLE);
			goBtn.setEnabled(true);
		} else {
			deleteButton.setVisibility(View.GONE);
			goBtn.setEnabled(false);
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		DictApplication.getInstance().setAdPositoin(-1);

		return super.onOptionsItemSelected(item);
	}

	/**
	 * For a history row, this restores the sentence and its language, and runs queryLocal for
	 * extra translations. It shows the cached translation if there is one, otherwise it runs the
	 * web query again. For a language row, it switches the language and closes the dropdown.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		if (parent == historyList) {
			// 收起键盘
			KeyboardUtils.hideSoftKeyboard(getContext(), inputText);

			Object obj = historyAdapter.getItem(position);
			if (obj instanceof TranslationHistory) {
				TranslationHistory history = (TranslationHistory) obj;
				// 将选择的词记录填到输入框
				inputText.setText(history.sentence);
				// history.transType indexes languageTypes directly, so stored types must be valid
				// rows of translation_styles.
				languageAdapter.setHighLight(history.transType);
				translationSelector
						.setText(languageTypes[history.transType]);
                setTransType(history.transType);
				moreTransBox.setVisibility(View.GONE);
				queryLocal(history.sentence, true, true);

				// 用缓存结果作为输出,
				historyBox.setVisibility(View.GONE);
				outputBox.setVisibility(View.VISIBLE);
				status = RESULT;
				// 再次添加到查询记录最前面
				QueryTransHistory.getInstance().addHistory(history);

				// 显示缓存结果
				if (!TextUtils.isEmpty(history.translation)) {
					outputText.setText(history.translation);

					// Enable buttons
					copyButton.setEnabled(true);
					copyButtonEnZh.setEnabled(true);
					fullScreenButtton.setEnabled(true);
					fullScreenButttonEnZh.setEnabled(true);
					shareButton.setEnabled(true);
					shareButtonEnZh.setEnabled(true);
				} else {
					queryTran();
				}
				Stats.doEventStatistics("translate", "translate_history_click", null);

			}
		} else if (parent == languageList) {
			languageAdapter.setHighLight(position);
			languageAdapter.notifyDataSetChanged();
			languageList.setVisibility(View.GONE);

			translationSelector.setText(languageTypes[position]);

			// 设置查询的语种
            setTransType(position);

            // Logged after setTransType, so the statistic records the newly chosen position.
            Stats.doEventStatistics("translate", "translate_change_language", TranslateATask.getTransStr(mLanguagePosition));
		}
	}

	// 设置查询的语种
	private void setTransType(int position) {
		mLanguagePosition = position;
        switch (position) {
            case 1:
                mPronounceType = "chn";
                break;
            case 2:
                mPronounceType = "eng";
                break;
            case 3:
                mPronounceType = "chn";
                break;
            case 4:
                mPronounceType ="jap";
                break;
            case 5:
                mPronounceType = "chn";
                break;
            case 6:
                mPronounceType = "ko";
                break;
            case 7:
                mPronounceType = "chn";
                break;
            case 8:
                mPronounceType = "fr";
                break;
            default:
                mPronounceType = "auto";
                break;

        }
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// Removes the layout animation once it has run, so later relayouts of the history list are
		// not animated again.
		historyList.setLayoutAnimation(null);
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onQueryRequested(CharSequence query) {
		queryTran();
	}

	@Override
	public void beforeLoading(DictRequest request) {

	}

	/**
	 * Only token 2, from queryLocal, is handled; its result is an Object[] with the local
	 * dictionary entry at index 1. Old chips are removed before new ones are added, so repeated
	 * queries do not stack. A bad cast or short array is printed and ignored, leaving the box as
	 * it was. The getActivity check skips rendering after the fragment has detached.
	 */
	@Override
	public void gotRenderEvent(DictRequest request, DictResponse response) {
		switch (request.queryToken) {
			case 2: {

				try {
				Object[] objects = (Object[]) response.result;

				if(objects == null)
					return;

				{
					YDLocalDictEntity entry = (YDLocalDictEntity) objects[1];
					if (entry != null && entry.translations != null && this.getActivity() != null) {
						if (entry.translations.size() > 0) {
							moreTransBox.setVisibility(View.VISIBLE);

							moreTrans.removeAllViews();

							// Chips open a dictionary lookup only when the entry's word contains
							// Chinese characters. Otherwise they are plain text.
							final boolean isClickable = Util.hasChineseCharacter(entry.word);

							for (final String str : entry.translations) {
								TextView tv = (TextView) LayoutInflater.from(
										getActivity()).inflate(
										R.layout.translation_more_item, null);
								tv.setText(str);

								if (isClickable) {
									tv.setOnClickListener(new OnClickListener() {
										@Override
										public void onClick(View v) {
											startDictQuery(str);
										}
									});
								}

								moreTrans.addView(tv);
							}
						}
					}
				}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;
		}
	}

    // 判断与英文或中文翻译
    private boolean isEN2ZHorZH2EN(String word) {
        // Positions 1 and 2 count as English-Chinese whatever the text is. For other positions,
        // TransEngine decides whether the text is a Chinese or an English sentence.
        return mLanguagePosition == 1
                || mLanguagePosition == 2
                || TransEngine.instance().isCnSent(word)
                || TransEngine.instance().isEnSent(word);
    }

    // view的显示和隐藏
    private void controlShowOfViews (int type) {
        // Exactly one toolbar is visible at a time. The general toolbar's full-screen button is
        // hidden in the bilingual layout.
        if (type == TYPE_EN_ZH) {
            // 双语的展示
            mToolbar.setVisibility(View.GONE);
            mToolbarZhEn.setVisibility(View.VISIBLE);
            fullScreenButtton.setVisibility(View.GONE);
        } else {
            // 现有的dict的展示
            mToolbar.setVisibility(View.VISIBLE);
            mToolbarZhEn.setVisibility(View.GONE);
            fullScreenButtton.setVisibility(View.VISIBLE);
        }
    }

	/**
	 * Keeps the checked history elements in a set that is rebuilt each time the action mode
	 * starts, and sets each element's isChecked so the adapter can draw it. Select-all checks
	 * every row through setItemChecked, which calls onItemCheckedStateChanged for each one and
	 * fills the set. When the mode ends, the adapter unchecks everything and activeMode is
	 * cleared.
	 */
	@TargetApi(11)
	class MyMultiChoiceModeListener implements AbsListView.MultiChoiceModeListener {
		private HashSet<HistoryElement> mSelectedItems;
		@Override
		public boolean onCreateActionMode(ActionMode mode, Menu menu) {
			mSelectedItems = new HashSet<>();
			Activity a = getActivity();
			a.getMenuInflater().inflate(R.menu.history_action_menu, menu);
			activeMode = mode;
			return true;
		}

		@Override
		public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
			// Returns false because the menu does not change after onCreateActionMode inflates it.
			return false;
		}

		@Override
		public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
			if (item.getItemId() == R.id.select_all) {
				for (int i = 0; i < historyAdapter.getCount(); i++) {
					historyList.setItemChecked(i, true);
				}
			} else if (item.getItemId() == R.id.delete) {
				historyAdapter.removeAll(mSelectedItems);
				mode.finish();
			}

			// Returns false even for handled items; delete finishes the mode itself.
			return false;
		}

		@Override
		public void onDestroyActionMode(ActionMode arg0) {
			historyAdapter.uncheckAll();
			activeMode = null;
		}

		@Override
		public void onItemCheckedStateChanged(ActionMode mode, int position,
				long id, boolean checked) {
			final int checkedCount = historyList.getCheckedItemCount();
			// The title count comes from the ListView's checked count, not from the size of the
			// set.
			activeMode.setTitle("已选择 " + checkedCount + " 项");
			// The cast expects every adapter item to be a HistoryElement.
			HistoryElement selectedItem = (HistoryElement) historyAdapter.getItem(position);
			selectedItem.isChecked = checked;
			if (checked) {
				mSelectedItems.add(selectedItem);
			} else {
				mSelectedItems.remove(selectedItem);
			}
			historyAdapter.notifyDataSetChanged();
		}
	}
}

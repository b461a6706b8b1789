/*
 * Runs a push-to-talk voice translation screen. Holding one of two language buttons records speech
 * through one of two recognizer listeners. The recognized text goes to one of two translation
 * services, and the translation then goes to a text-to-speech URL. The result and its audio are
 * saved to a local database and appended to a chat-style list. Shared state links the steps:
 * mSourceLanguageModel is set on each press and read by every later query, isCancelRecording lets
 * a slide-up release discard the result, and mCurDataMinId lets pull-to-refresh page older rows,
 * five at a time, into the top of mDataSets.
 */
package com.youdao.ydvoicetranslator.fragment;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.nuance.speechkit.Recognition;
import com.nuance.speechkit.Transaction;
import com.nuance.speechkit.TransactionException;
import com.youdao.ydinternet.BaseRequest;
import com.youdao.ydinternet.VolleyManager;
import com.youdao.ydinternet.YDNetworkResponse;
import com.youdao.ydmaterial.YDMaterialDialog;
import com.youdao.ydvoicetranslator.R;
import com.youdao.ydvoicetranslator.TranslatorManager;
import com.youdao.ydvoicetranslator.adapter.VoiceAdapter;
import com.youdao.ydvoicetranslator.constant.LanguageData;
import com.youdao.ydvoicetranslator.db.DBVoiceManager;
import com.youdao.ydvoicetranslator.fragment.base.VoiceBaseFragment;
import com.youdao.ydvoicetranslator.model.LanguageAbbrModel;
import com.youdao.ydvoicetranslator.model.VoiceModel;
import com.youdao.ydvoicetranslator.utils.ClipboardUtils;
import com.youdao.ydvoicetranslator.utils.FileUtils;
import com.youdao.ydvoicetranslator.utils.JsonParser;
import com.youdao.ydvoicetranslator.utils.StringUtils;
import com.youdao.ydvoicetranslator.utils.Toaster;
import com.youdao.ydvoicetranslator.utils.Utils;
import com.youdao.ydvoicetranslator.view.RecordingView;
import com.youdao.ydvoicetranslator.view.RecyclerViewEmptySupport;
import com.youdao.ydvoicetranslator.view.StateTextButton;
import com.youdao.ydvoicetranslator.view.VoiceTopBarView;
import com.youdao.ydvoicetranslator.view.refresh.PullToRefreshLayout;
import com.youdao.ydvoicetranslator.voice.MediaManager;
import com.youdao.ydvoicetranslator.voice.VoiceManager;
import com.youdao.ydvolley.VolleyError;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.json.JSONTokener;

public class VoiceFragment extends VoiceBaseFragment implements VoiceAdapter.OnPopupSelectionListener {
  private static final String TAG = VoiceFragment.class.getSimpleName();

  /**
   * Shortest press, in milliseconds, that counts as speech; onPressedRelease cancels a shorter
   * one, so a press released after 200 ms is discarded with a toast.
   */
  private static final int MIN_SPEECH_TIME = 300;

  /**
   * DB中MinId，用于加载更多
   */
  private int mCurDataMinId = Integer.MAX_VALUE;
  private RecyclerViewEmptySupport mRecyclerView;
  /**
   * Backing list shared with mAdapter; it is only changed on the main thread, in onPostExecute
   * callbacks or listener callbacks, followed by an adapter notify.
   */
  private List<VoiceModel> mDataSets;
  private VoiceAdapter mAdapter;
  private LinearLayoutManager mLayoutManager;
  private YDMaterialDialog mClearDialog;
  private DBVoiceManager mDBVoiceManager;
  private View mEmptyView;
  private RecordingView mRecordingView;
  private StateTextButton mFromLangBtn, mToLangBtn;
  private VoiceTopBarView topBarView;
  private PullToRefreshLayout mRefreshLayout;

  private Drawable mFromBgDrawable;
  private Drawable mToBgDrawable;
  private Drawable mFromAvatarBgDrawable;
  private Drawable mToAvatarBgDrawable;

  /**
   * Host callback for stats and language selection; setListeners hands it to the top bar, so it
   * should be set through setVoiceListener before the views are wired or afterwards via that
   * method.
   */
  private VoiceListener voiceListener = null;
  private Context mContext;
  /**
   * Reset to false on every press and set to true by a slide-up release; both recognizer listeners
   * check it to drop the result and suppress error toasts for a cancelled recording.
   */
  private boolean isCancelRecording;
  private long mBeginSpeechTime;
  /**
   * Language of the current utterance, chosen by which button was pressed; every translation, TTS
   * and stats call reads it, so it is null until the first press.
   */
  private LanguageAbbrModel mSourceLanguageModel;
  private RecordingView.CountDownListener mCountDownListener;

  public static VoiceFragment newInstance() {
    VoiceFragment pageFragment = new VoiceFragment();
    return pageFragment;
  }

  @Override
  public void onInflate(Activity activity, AttributeSet attrs, Bundle savedInstanceState) {
    super.onInflate(activity, attrs, savedInstanceState);

    if (attrs != null) {
      TypedArray typed = activity.obtainStyledAttributes(attrs, R.styleable.fragment);
      try {
        mFromBgDrawable = typed.getDrawable(R.styleable.fragment_btn_from_background);
        mToBgDrawable = typed.getDrawable(R.styleable.fragment_btn_to_background);
        mFromAvatarBgDrawable = typed.getDrawable(R.styleable.fragment_bg_avatar_from);
        mToAvatarBgDrawable = typed.getDrawable(R.styleable.fragment_bg_avatar_to);
      } finally {
        // Recycling in finally returns the TypedArray even if a getDrawable call throws.
        typed.recycle();
      }
    }
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    // Dereferences mRecyclerView and mEmptyView, so it relies on initViews having already assigned
    // them from the inflated layout.
    super.onActivityCreated(savedInstanceState);

    mContext = getActivity();
    mLayoutManager = new LinearLayoutManager(getActivity());
    mRecyclerView.setLayoutManager(mLayoutManager);
    mRecyclerView.setEmptyView(mEmptyView);
    mDataSets = new ArrayList<>();
    mAdapter = new VoiceAdapter(mDataSets, this);
    // Avatar drawables read in onInflate, or set earlier through the setters, reach the adapter
    // here because the adapter does not exist before this point.
    mAdapter.setAvatarFromBgDrawable(mFromAvatarBgDrawable);
    mAdapter.setAvatarToBgDrawable(mToAvatarBgDrawable);
    mRecyclerView.setAdapter(mAdapter);
    mDBVoiceManager = new DBVoiceManager(mContext);
    // 重启恢复
    LanguageData.getInstance().recoveryVoiceLangs(getActivity());
    // First load starts from Integer.MAX_VALUE, so the query is not bounded by any existing id and
    // the newest page is shown.
    loadData(mCurDataMinId, false);
  }

  @Override
  protected int getLayoutId() {
    return R.layout.fragment_translator;
  }

  @Override
  protected void readIntent() {

  }

  @Override
  protected void initViews(Bundle savedInstanceState, View rootView) {
    topBarView = (VoiceTopBarView) rootView.findViewById(R.id.view_top_bar);
    mFromLangBtn = (StateTextButton) rootView.findViewById(R.id.btn_voice_from);
    // Custom backgrounds only replace the layout's default when the XML attribute was supplied.
    if (mFromBgDrawable != null) {
      mFromLangBtn.setBackgroundDrawable(mFromBgDrawable);
    }
    mToLangBtn = (StateTextButton) rootView.findViewById(R.id.btn_voice_to);
    if (mToBgDrawable != null) {
      mToLangBtn.setBackgroundDrawable(mToBgDrawable);
    }
    setASRLangText(false);
    mRecyclerView = (RecyclerViewEmptySupport) rootView.findViewById(R.id.recyclerview);
    mEmptyView = rootView.findViewById(R.id.iv_empty);
    mRecordingView = (RecordingView) rootView.findViewById(R.id.view_recording);
    mRefreshLayout = (PullToRefreshLayout) rootView.findViewById(R.id.pull_to_refresh);
  }

  @Override
  protected void setListeners() {
    topBarView.setListener(voiceListener);
    mRecyclerView.setEmptyListener(new RecyclerViewEmptySupport.EmptyListener() {
      @Override
      public void onEmpty(boolean isEmpty) {
        if (isEmpty) {
          // An empty list has no lowest id to page from, so the cursor returns to
          // Integer.MAX_VALUE and the next pull-to-refresh starts from the top again.
          mCurDataMinId = Integer.MAX_VALUE;
        }
      }
    });
    // One listener class serves both buttons; the flag decides whether a press records in the
    // source or the target language.
    mFromLangBtn.setStateListener(new BtnStateListener(true));
    mToLangBtn.setStateListener(new BtnStateListener(false));
    mRefreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
      @Override
      public void onRefresh() {
        // Pull-to-refresh loads the page of records older than the lowest id currently shown.
        loadData(mCurDataMinId, true);
      }
    });
  }

  @Override
  public void onResume() {
    super.onResume();

    topBarView.showCustomLangViews();
    // Labels are refreshed on resume because the selected languages may have changed while the
    // fragment was paused.
    setASRLangText(false);
  }

  @Override
  public void onPause() {
    super.onPause();

    // Audio playback and the adapter's play animation are stopped whenever the fragment leaves the
    // foreground.
    stopVoice();
  }

  @Override
  public void onDestroy() {
    super.onDestroy();

    // The database helper is closed only here, so background tasks still running after destroy
    // would use a closed manager.
    mDBVoiceManager.close();
  }

  @Override
  public void onCopyClick(int currentLongClickPosition, boolean copyAll) {
    copy(currentLongClickPosition, copyAll);
  }

  @Override
  public void onClearAllClick() {
    showClearDialog();
    Utils.doStats(voiceListener, "click", "voice_empty");
  }

  @Override
  public void onDeleteClick(final int id) {
    new AsyncTask<Void, Void, Void>() {
      @Override
      protected void onPreExecute() {
      }

      @Override
      protected Void doInBackground(Void... params) {
        mDBVoiceManager.deleteVoiceModel(mDataSets.get(id));
        return null;
      }

      @Override
      protected void onPostExecute(Void result) {
        mDataSets.remove(id);
        mAdapter.notifyDataSetChanged();
      }
    }.execute();
  }

  public void setASRLangText(boolean isAnimated) {
    if (isAnimated) {
      // Both buttons flip once around the X axis when animation is requested, for example after
      // the languages are swapped.
      ObjectAnimator.ofFloat(mFromLangBtn, "rotationX", 0, 360).start();
      ObjectAnimator.ofFloat(mToLangBtn, "rotationX", 0, 360).start();
    }

    String langFrom = LanguageData.getInstance().getTransLangFrom();
    String langTo = LanguageData.getInstance().getTransLangTo();
    final String[] langFromPrompts = LanguageData.getInstance().getLangPromptsByKey(langFrom);
    final String[] langToPrompts = LanguageData.getInstance().getLangPromptsByKey(langTo);

    // Each prompt array is indexed by position: [1] is the idle label, [2] the label while pressed
    // and [3] the label while sliding up; showRecording uses [4] and [5] elsewhere.
    mFromLangBtn.setNormalStr(langFromPrompts[1]);
    mFromLangBtn.setText(langFromPrompts[1]);
    mFromLangBtn.setPressedStr(langFromPrompts[2]);
    mFromLangBtn.setSlideUpStr(langFromPrompts[3]);
    mToLangBtn.setNormalStr(langToPrompts[1]);
    mToLangBtn.setText(langToPrompts[1]);
    mToLangBtn.setPressedStr(langToPrompts[2]);
    mToLangBtn.setSlideUpStr(langToPrompts[3]);
  }

  /**
   * Stores the drawable and, if the adapter already exists, pushes it through immediately;
   * otherwise onActivityCreated applies it.
   */
  public void setAvatarFromBgDrawable(Drawable fromAvatarBg) {
    this.mFromAvatarBgDrawable = fromAvatarBg;
    if (mAdapter != null) {
      mAdapter.setAvatarFromBgDrawable(mFromAvatarBgDrawable);
    }
  }

  public void setAvatarToBgDrawable(Drawable toAvatarBg) {
    this.mToAvatarBgDrawable = toAvatarBg;
    if (mAdapter != null) {
      mAdapter.setAvatarToBgDrawable(mToAvatarBgDrawable);
    }
  }

  public void stopVoice() {
    // Only an active playback is stopped, so the adapter animation is left alone when nothing is
    // playing.
    if (MediaManager.getInstance().isPlaying()) {
      MediaManager.getInstance().stopPlaying();

      if (mAdapter != null) {
        mAdapter.stopAnimation();
      }
    }
  }

  public void setVoiceListener(VoiceListener listener) {
    voiceListener = listener;
    // Gives the listener a back reference so onLanguageSwitched can refresh this fragment's
    // labels; a null listener throws here.
    voiceListener.setFragment(this);

    // topBarView is null before initViews, in which case setListeners passes the listener later.
    if (topBarView != null) {
      topBarView.setListener(listener);
    }
  }

  /**
   * Callback the host supplies: onLanguageSwitched has a default that relabels the buttons, while
   * language selection and stats reporting must be implemented.
   */
  public abstract static class VoiceListener {
    private VoiceFragment mFragment;

    private void setFragment(VoiceFragment fragment) {
      mFragment = fragment;
    }

    public void onLanguageSwitched() {
      if (mFragment != null) {
        mFragment.setASRLangText(false);
      }
    }

    public abstract void onLanguageSelect(boolean isFrom);

    public abstract void doStats(Map<String, String> params);
  }

  /**
   * Loads up to five records below maxId on a background thread and prepends them, showing the
   * refresh spinner for a pull or a loading dialog for the initial load.
   */
  private void loadData(final int maxId, final boolean isPullRefresh) {
    new AsyncTask<Void, Void, Integer>() {
      @Override
      protected void onPreExecute() {
        if (isPullRefresh) {
          mRefreshLayout.setRefreshing(true);
        } else {
          showLoadingDialog(R.string.loading);
        }
      }

      private List<VoiceModel> models;

      @Override
      protected Integer doInBackground(Void... params) {
        // The second argument limits each page to five rows.
        models = mDBVoiceManager.selectVoiceModels(maxId, 5);
        return models.size();
      }

      @Override
      protected void onPostExecute(Integer count) {
        // Rows are inserted at index 0, so older pages stack above what is already shown.
        mDataSets.addAll(0, models);
        if (mDataSets.size() > 0) {
          // Element 0 is taken as the lowest id loaded so far, which becomes the upper bound for
          // the next page.
          mCurDataMinId = mDataSets.get(0).getId();
        }
        if (isPullRefresh) {
          mRefreshLayout.setRefreshing(false);
          if (count == 0) {
            Toaster.show(mContext, R.string.load_more_empty);
          } else {
            mAdapter.notifyItemRangeInserted(0, count);
            // After prepending, for example, 5 rows, the view scrolls to position 5 offset by the
            // load-more header height, so the item the user was reading stays in place.
            mLayoutManager.scrollToPositionWithOffset(count, (int) getActivity().getResources().getDimension(R.dimen.load_more_height));
          }
        } else {
          dismissLoadingDialog();
          mAdapter.notifyDataSetChanged();
          // Initial load jumps to the last, newest entry; with an empty list this scrolls to
          // position -1.
          mRecyclerView.scrollToPosition(mDataSets.size() - 1);
        }
      }
    }.execute();
  }

  /**
   * Builds the record for one translation, writes the TTS audio to a uniquely named MP3 file in
   * the voice directory when bytes exist, and inserts it into the database; it runs on a
   * background thread via addVoice.
   */
  private VoiceModel getVoiceModel(String source, String translation, byte[] fileData) {
    VoiceModel model = new VoiceModel();
    model.setAbbrModel(mSourceLanguageModel);
    model.setSourceStr(source);
    model.setTranslationStr(translation);
    model.setTimestamp(System.currentTimeMillis());
    if (fileData != null) {
      String fileName = FileUtils.getUniqueMP3FileName();
      if (FileUtils.saveFile(fileData, TranslatorManager.getVoiceDir(), fileName)) {
        // The audio path is set only if the file was saved; addVoice uses a non-empty path to
        // start the play animation.
        model.setTranslationVoicePath(TranslatorManager.getVoiceDir().getAbsolutePath() + File.separator + fileName);
      }
    }

    int rowId = (int) mDBVoiceManager.insertVoice(model);
    // An insert result of -1 leaves the model's id unset, while the record is still shown in the
    // list.
    if (rowId != -1) {
      model.setId(rowId);
    }

    return model;
  }

  private void translate(final String source) {
    // 防止已经弹出loading, 说话时又显示一遍loading
    if (!isLoadingDialogShowing()) {
      if (isSourceEnglish()) {
        showLoadingDialog(R.string.loading_english);
      } else {
        showLoadingDialog(R.string.loading_chinese);
      }
    }

    // LanguageData decides which service translates; the Youdao path only handles Chinese-English
    // pairs, the Bing path uses the abbreviations of the selected languages.
    if (LanguageData.getInstance().isYDTransSupport()) {
      queryYDTrans(source);
    } else {
      queryBingTrans(source);
    }
  }

  private void queryYDTrans(final String source) {
    VolleyManager.getInstance().doStringRequest(
        new BaseRequest() {
          @Override
          public String getURL() {
            // Direction is one of two fixed codes: English input maps to EN2ZH_CN, anything else
            // to ZH_CN2EN.
            String transLang = "ZH_CN2EN";

            if (isSourceEnglish()) {
              transLang = "EN2ZH_CN";
            }

            return String.format(TranslatorManager.getTranslationUrl(), transLang, StringUtils.encode(source));
          }
        },
        new VolleyManager.Listener<String>() {
          @Override
          public void onSuccess(String result) {
            parseTransResult(source, result, true);
          }

          @Override
          public void onError(VolleyError volleyError) {
            showError(R.string.trans_error);
          }
        }
    );
  }

  /**
   * Derives the target language from the spoken one. If the speaker used the global source
   * language, the target is the global target; otherwise the global source is the target. For
   * example, with global zh to en, pressing the target button gives source en, which differs from
   * zh, so the target becomes zh.
   */
  private String getLocalLangToAbbr() {
    String globalLangFromAbbr = LanguageData.getInstance().getFromLangBingAbbr();
    String localLangFromAbbr = mSourceLanguageModel.getBingAbbr();

    String localLangToAbbr;
    if (globalLangFromAbbr.equals(localLangFromAbbr)) {
      localLangToAbbr = LanguageData.getInstance().getToLangBingAbbr();
    } else {
      localLangToAbbr = globalLangFromAbbr;
    }

    return localLangToAbbr;
  }

  private void queryBingTrans(final String source) {
    VolleyManager.getInstance().doStringRequest(
        new BaseRequest() {
          @Override
          public String getURL() {
            String localLangFromAbbr = mSourceLanguageModel.getBingAbbr();
            String localLangToAbbr = getLocalLangToAbbr();

            String url = null;
            try {
              // The Bing URL template takes source abbreviation, target abbreviation and the UTF-8
              // URL-encoded text, in that order.
              url = String.format(TranslatorManager.getBingUrl(), localLangFromAbbr, localLangToAbbr, URLEncoder.encode(source, "utf-8"));
            } catch (UnsupportedEncodingException e) {
              e.printStackTrace();
            }
            return url;
          }
        },
        new VolleyManager.Listener<String>() {
          @Override
          public void onSuccess(String result) {
            if (!TextUtils.isEmpty(result)) {
              try {
                JSONTokener jsonParser = new JSONTokener(result);
                // The response must be a JSON object whose data field holds the translation; a
                // non-object value throws and is caught below as a translation error.
                JSONObject response = (JSONObject) jsonParser.nextValue();
                parseTransResult(source, response.optString("data"), false);
              } catch (Exception e) {
                e.printStackTrace();
                showError(R.string.trans_error);
              }
            } else {
              showError(R.string.trans_error);
            }
          }

          @Override
          public void onError(VolleyError volleyError) {
            showError(R.string.trans_error);
          }
        }
    );
  }

  private void parseTransResult(final String source, String result, boolean isYDTrans) {
    Log.d(TAG, result);
    if (isYDTrans) {
      // Only the Youdao response needs parsing here; the Bing path already extracted its data
      // string.
      result = JsonParser.parseTranslation(result);
    }

    if (!TextUtils.isEmpty(result)) {
      // An empty translation stops the chain with an error instead of requesting speech for
      // nothing.
      tts(source, result);
    } else {
      showError(R.string.trans_error);
    }
  }

  private void tts(final String source, final String translation) {
    VolleyManager.getInstance().doNetworkResponseRequest(
        new BaseRequest() {
          @Override
          public String getURL() {
            // Speech is requested in the target language from getLocalLangToAbbr, mapped by Utils
            // to an abbreviation the TTS service supports.
            String url = String.format(TranslatorManager.getTTSUrl(), Utils.getSupportTTSAbbr(getLocalLangToAbbr()), StringUtils.encode(translation));
            return url;
          }
        },
        new VolleyManager.Listener<YDNetworkResponse>() {
          @Override
          public void onSuccess(YDNetworkResponse ydNetworkResponse) {
            addVoice(source, translation, ydNetworkResponse.data);
            dismissLoadingDialog();
          }

          @Override
          public void onError(VolleyError volleyError) {
            // A failed TTS request still saves and shows the text translation, only without audio,
            // before reporting the error.
            addVoice(source, translation, null);
            showError(R.string.error);
          }
        }
    );
  }

  /**
   * Appends a finished record on the main thread, starts its play animation when it has audio,
   * scrolls to it and refreshes the lowest-id cursor from element 0.
   */
  private void addVoice(VoiceModel model) {
    doVoiceStats("voice_result");
    mDataSets.add(model);
    if (!TextUtils.isEmpty(model.getTranslationVoicePath())) {
      mAdapter.markCurrentDataPlayAnimation();
    }
    mAdapter.notifyDataSetChanged();
    mRecyclerView.scrollToPosition(mDataSets.size() - 1);
    // Needed when the list was empty before this record, so the next pull-to-refresh pages below
    // this record's id.
    mCurDataMinId = mDataSets.get(0).getId();
  }

  private void addVoice(final String source, final String translation, final byte[] fileData) {
    // File and database writes happen in doInBackground; list and adapter changes wait for
    // onPostExecute on the main thread.
    new AsyncTask<Void, Void, VoiceModel>() {
      @Override
      protected VoiceModel doInBackground(Void... params) {
        return getVoiceModel(source, translation, fileData);
      }

      @Override
      protected void onPostExecute(VoiceModel model) {
        addVoice(model);
      }
    }.execute();
  }

  private void showError(int error) {
    // Every error path dismisses the loading dialog before the toast, so a failed step never
    // leaves the dialog up.
    dismissLoadingDialog();
    Toaster.show(mContext, error);
  }

  private void copy(int currentLongClickPosition, boolean copyAll) {
    // A negative position means no item was long-pressed and nothing is copied.
    if (currentLongClickPosition >= 0) {
      String text;
      if (copyAll) {
        // Copy-all joins source and translation with a newline; otherwise only the translation is
        // copied.
        text = mDataSets.get(currentLongClickPosition).getSourceStr() + "\n" + mDataSets.get(currentLongClickPosition).getTranslationStr();
      } else {
        text = mDataSets.get(currentLongClickPosition).getTranslationStr();
      }
      ClipboardUtils.copy(getActivity(), text);
      Toaster.show(getActivity(), R.string.copy_success);
      Log.d(TAG, "copy position:" + currentLongClickPosition + " " + text);
    }
  }

  private boolean isSourceEnglish() {
    // English is detected only by the Bing abbreviation en; every other language takes the Chinese
    // loading text and, on the Youdao path, the ZH_CN2EN direction.
    return mSourceLanguageModel.getBingAbbr().equals("en");
  }

  private void showClearDialog() {
    // The dialog is built once and reused on later calls.
    if (mClearDialog == null) {
      mClearDialog = new YDMaterialDialog(getActivity());
      mClearDialog
          .setTitle(R.string.clear_ask)
          .setMessage(R.string.clear_ask_content)
          .setCanceledOnTouchOutside(true)
          .setPositiveButton(R.string.clear_ask_yes, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              mClearDialog.dismiss();
              Utils.doStats(voiceListener, "click", "voice_empty_confirm");
              new AsyncTask<Void, Void, Void>() {
                @Override
                protected void onPreExecute() {
                  // Clearing deletes every row in the database first, then empties the list once
                  // that finishes.
                  showLoadingDialog(R.string.loading_clear);
                }

                @Override
                protected Void doInBackground(Void... params) {
                  mDBVoiceManager.clearVoiceModels();
                  return null;
                }

                @Override
                protected void onPostExecute(Void result) {
                  dismissLoadingDialog();
                  mDataSets.clear();
                  mAdapter.notifyDataSetChanged();
                }
              }.execute();
            }
          })
          .setNegativeButton(R.string.clear_ask_no, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              mClearDialog.dismiss();
              Utils.doStats(voiceListener, "click", "voice_empty_cancel");
            }
          });
    }
    mClearDialog.show();
  }

  /**
   * Updates the notice and background on every call, but attaches the countdown listener and shows
   * the overlay only when it is not already visible.
   */
  private void showRecording(String notice, int bgResid) {
    mRecordingView.setNoticeText(notice);
    mRecordingView.setContainerBackgroundResource(bgResid);
    if (mRecordingView.getVisibility() != View.VISIBLE) {
      if (mCountDownListener == null) {
        mCountDownListener = new RecordingView.CountDownListener() {
          @Override
          public void onFinish() {
            // When the countdown runs out, the overlay closes and listening stops as if the button
            // had been released.
            hideRecording();
            VoiceManager.stopListening();
          }
        };
      }
      mRecordingView.setCountDownListener(mCountDownListener);
      mRecordingView.setVisibility(View.VISIBLE);
    }
  }

  private void hideRecording() {
    mRecordingView.setVisibility(View.INVISIBLE);
    // Both buttons are reset because either one may have started the recording.
    mFromLangBtn.reset();
    mToLangBtn.reset();
  }

  private void doVoiceStats(String action) {
    Map<String, String> logParams = new HashMap<>();
    String localLangFromAbbr = mSourceLanguageModel.getBingAbbr();
    String localLangToAbbr = getLocalLangToAbbr();
    logParams.put("action", action);
    // The type value combines the spoken and target abbreviations, for example en_to_zh.
    logParams.put("type", localLangFromAbbr + "_to_" + localLangToAbbr);
    Utils.doStats(voiceListener, logParams);
  }

  private class BtnStateListener implements StateTextButton.StateListener {
    private boolean isLangFrom;

    public BtnStateListener(boolean isFrom) {
      this.isLangFrom = isFrom;
    }

    @Override
    public void onPressed() {
      // A new press stops any playing translation so the microphone does not pick it up.
      MediaManager.getInstance().stopPlaying();
      mAdapter.stopAnimation();

      isCancelRecording = false;
      // Press time is kept so onPressedRelease can reject presses shorter than MIN_SPEECH_TIME.
      mBeginSpeechTime = System.currentTimeMillis();
      if (isLangFrom) {
        mSourceLanguageModel = LanguageData.getInstance().getFromAbbrModel();
        // Item type 0 marks speech from the source button and 1 from the target button; the model
        // carries it into the saved record through getVoiceModel.
        mSourceLanguageModel.setItemType(0);
      } else {
        mSourceLanguageModel = LanguageData.getInstance().getToAbbrModel();
        mSourceLanguageModel.setItemType(1);
      }

      // Both recognizer listeners are passed and VoiceManager decides which engine reports back;
      // each listener ends by calling translate or dismissing the dialog.
      VoiceManager.startListening(mSourceLanguageModel.getNuanceAbbr(), xfRecognizerListener, nuanceListener);
      String[] langPrompts = LanguageData.getInstance().getLangPromptsByKey(mSourceLanguageModel.getLangName());
      showRecording(langPrompts[4], R.drawable.bg_corner_blue_transparent);

      doVoiceStats("voice_press");
    }

    @Override
    public void onPressedRelease() {
      doVoiceStats("voice_release");
      hideRecording();
      // For example, a release 200 ms after the press is under 300, so the recording is cancelled
      // instead of stopped and no result is awaited.
      if (System.currentTimeMillis() - mBeginSpeechTime < MIN_SPEECH_TIME) {
        Toaster.show(mContext, R.string.error_record_short);
        VoiceManager.cancel();
      } else {
        VoiceManager.stopListening();

        if (isSourceEnglish()) {
          // The loading dialog appears at release and stays until the translation chain finishes
          // or fails.
          showLoadingDialog(R.string.loading_english);
        } else {
          showLoadingDialog(R.string.loading_chinese);
        }
      }
    }

    @Override
    public void onSlideUp() {
      String[] langPrompts = LanguageData.getInstance().getLangPromptsByKey(mSourceLanguageModel.getLangName());
      // Sliding up switches the overlay to the cancel notice, prompt [5], on a red background.
      showRecording(langPrompts[5], R.drawable.bg_corner_red_transparent);
    }

    @Override
    public void onSlideUpRelease() {
      hideRecording();
      // Listening is stopped rather than cancelled, so a result may still arrive; the flag set
      // next makes the listeners discard it.
      VoiceManager.stopListening();
      isCancelRecording = true;
    }

    @Override
    public void onSlideUpAndDown() {
      String[] langPrompts = LanguageData.getInstance().getLangPromptsByKey(mSourceLanguageModel.getLangName());
      // Sliding back down restores the recording notice, prompt [4], on the blue background.
      showRecording(langPrompts[4], R.drawable.bg_corner_blue_transparent);
    }
  }

  private RecognizerListener xfRecognizerListener = new RecognizerListener() {
    // Partial result strings for one utterance, cleared at the start of each speech and joined
    // when the last one arrives.
    private List<String> voiceResults = new ArrayList<>();

    @Override
    public void onVolumeChanged(int volume, byte[] bytes) {
      // Volume is scaled by 30 into a wave fraction, so a volume of 15 draws the wave at 0.5.
      float percent = volume / 30.0f;
      mRecordingView.updateWavePercent(percent);
    }

    @Override
    public void onBeginOfSpeech() {
      voiceResults.clear();
    }

    @Override
    public void onEndOfSpeech() {
      hideRecording();
    }

    @Override
    public void onResult(RecognizerResult recognizerResult, boolean isLast) {
      voiceResults.add(recognizerResult.getResultString());

      if (isLast) {
        hideRecording();

        // A cancelled recording drops its text without translating or touching the loading dialog.
        if (!isCancelRecording) {
          StringBuilder strBuilder = new StringBuilder();
          for (String str : voiceResults) {
            // Each partial JSON result is parsed to plain text and concatenated in arrival order.
            strBuilder.append(JsonParser.parseIatResult(str));
          }
          if (strBuilder.toString().length() > 0) {
            translate(strBuilder.toString());
          } else {
            // No recognized text means there is nothing to translate, so only the dialog is
            // closed.
            dismissLoadingDialog();
          }
        }
      }
    }

    @Override
    public void onError(SpeechError speechError) {
      hideRecording();
      dismissLoadingDialog();
      // Errors after a slide-up cancel are logged but not shown to the user.
      if (!isCancelRecording) {
        Toaster.show(mContext, speechError.getErrorDescription());
      }
      Log.d(TAG, "onError:" + speechError.getErrorCode() + speechError.getErrorDescription());
    }

    @Override
    public void onEvent(int i, int i1, int i2, Bundle bundle) {
    }
  };

  private Handler handler = new Handler();
  /**
   * Polls the speech transaction's audio level every 50 ms and reposts itself until
   * stopAudioLevelPoll removes it; a level of 40 draws the wave at 0.4.
   */
  private Runnable audioPoller = new Runnable() {
    @Override
    public void run() {
      // Runs on the UI thread
      float level = VoiceManager.getRecoTransaction().getAudioLevel();
      mRecordingView.updateWavePercent(level / 100);
      handler.postDelayed(audioPoller, 50);
    }
  };

  private void startAudioLevelPoll() {
    // Calls run directly for the first sample; later samples come through the handler.
    audioPoller.run();
  }

  private void stopAudioLevelPoll() {
    // Removing the callback ends the repost loop started by startAudioLevelPoll.
    handler.removeCallbacks(audioPoller);
  }

  private Transaction.Listener nuanceListener = new Transaction.Listener() {
    public void onRecognition(Transaction transaction, Recognition recognition) {
      hideRecording();

      // Same rule as the other recognizer: translate only non-empty text from a recording that was
      // not cancelled, otherwise just close the dialog.
      if (!isCancelRecording && !TextUtils.isEmpty(recognition.getText())) {
        translate(recognition.getText());
      } else if (!isCancelRecording) {
        dismissLoadingDialog();
      }
    }

    @Override
    public void onStartedRecording(Transaction transaction) {
      // Wave polling is tied to the recording window of the transaction.
      startAudioLevelPoll();
    }

    @Override
    public void onFinishedRecording(Transaction transaction) {
      stopAudioLevelPoll();
    }

    public void onSuccess(Transaction transaction, String s) {

    }

    public void onError(Transaction transaction, String s, TransactionException e) {
      hideRecording();
      dismissLoadingDialog();
      // Error text is shown only when the user did not cancel by sliding up.
      if (!isCancelRecording) {
        Toaster.show(mContext, s);
      }
    }
  };
}

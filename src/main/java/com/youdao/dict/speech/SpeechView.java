/*
 * Runs speech recognition inside a data-bound FrameLayout. The speech button starts or stops a
 * DictSpeechRecognizer, and its callbacks move a private SpeechState through setSpeechState, which
 * updates the hint text and the button's checked state. A non-empty result goes to the
 * SpeechListener and is logged to statistics. The tvLanguage toggle chooses between mLanguage and
 * the default "zh_CN" recognizer, and its state is kept in preferences for each language. Once
 * recording ends, a 5-second timer on its own executor turns a missing answer into NETWORK_ERROR.
 */
package com.youdao.dict.speech;

import android.content.Context;
import android.databinding.DataBindingUtil;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.youdao.dict.DictApplication;
import com.youdao.dict.R;
import com.youdao.dict.common.utils.NetworkUtils;
import com.youdao.dict.common.utils.PreferenceUtil;
import com.youdao.dict.databinding.LayoutSpeechViewBinding;
import com.youdao.dict.statistics.Stats;
import com.youdao.dict.widget.ToggleImageButton;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * 语音识别的View封装
 * 如果想要使用些View进行语音识别，需调用{@link #setLanguage(String)}设置语言
 * 并调用{@link #setSpeechListener(SpeechListener)}设置监听，监控识别结果
 */
public class SpeechView extends FrameLayout {

  /**
   * The full key is this prefix plus mLanguage, and it holds whether the toggle was on for that
   * language.
   */
  public static final String PREF_SPEECH_LANGUAGE = "speech_language_";
  private static final String DEFAULT_LANGUAGE = "zh_CN";
  /**
   * Changed only through setSpeechState, so the UI always matches it.
   */
  private SpeechState mSpeechState = SpeechState.IDLE;
  /**
   * Maps a language code to the one-character label in the toggle text; "" and "eng" both mean
   * English, and a code missing here gives null to String.format.
   */
  private static Map<String, String> sLanguageMap = new HashMap<String, String>() {
    {
      put(DEFAULT_LANGUAGE, "中");
      put("", "英");
      put("eng", "英");
      put("jap", "日");
      put("ko", "韩");
      put("fr", "法");
      put("de", "德");
      put("es", "西");
      put("pt", "葡");
      put("ru", "俄");
    }
  };
  /**
   * Gives the hint shown while LISTENING, looked up with the same code that chose the recognizer.
   */
  private static Map<String, String> sLanguageHintMap = new HashMap<String, String>() {
    {
      put(DEFAULT_LANGUAGE, "请讲中文");
      put("", "请讲英语");
      put("eng", "请讲英语");
      put("jap", "请讲日语");
      put("ko", "请讲韩语");
      put("fr", "请讲法语");
      put("de", "请讲德语");
      put("es", "请讲西班牙语");
      put("pt", "请讲葡萄牙语");
      put("ru", "请讲俄罗斯语");
    }
  };
  private LayoutSpeechViewBinding mBinding;
  private String mLanguage;
  /**
   * Milliseconds allowed between the end of recording and a result before the view gives up with
   * NETWORK_ERROR.
   */
  private static final int TIMEOUT = 5000;
  /**
   * Created anew each time processing starts; shutdownNow on it drops the pending timeout.
   */
  private ScheduledExecutorService mExecutorService;
  private SpeechListener mSpeechListener;

  public SpeechView(@NonNull Context context) {
    this(context, null);
  }

  public SpeechView(@NonNull Context context, @Nullable AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public SpeechView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    View view = LayoutInflater.from(context).inflate(R.layout.layout_speech_view, this, true);

    // In the layout editor only the inflated layout is shown, without binding, listeners or
    // network checks.
    if (isInEditMode()) {
      return;
    }

    mBinding = DataBindingUtil.bind(view.findViewById(R.id.layout_container));

    setListeners();
    // Reset runs after the binding exists because it writes to the bound views, and it sets the
    // first state by network availability.
    reset();
  }

  private void setListeners() {
    mBinding.tvLanguage.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View view) {

        // Running recognition is cancelled before the toggle flips, so stopRecognizer still
        // reaches the recognizer for the old language; recognition restarts 300 ms later with the
        // new choice.
        cancel();
        mBinding.tvLanguage.toggle();
        notifyLanguageChanged();
        postDelayed(new Runnable() {
          @Override
          public void run() {
            startRecognize();
          }
        }, 300L);
      }
    });

    mBinding.btnSpeech.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        toggleRecognizer();
      }
    });

    mBinding.btnSpeech.setOnCheckedChangeListener(new ToggleImageButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(ToggleImageButton buttonView, boolean isChecked) {
        // The button is checked only in LISTENING and PROCESSING, so the darker background marks
        // active recognition.
        mBinding.btnSpeech.setBackgroundResource(isChecked ? R.drawable.layer_background_blue : R.drawable.layer_background_light_blue);
      }
    });
  }

  private void toggleRecognizer() {
    // Every resting state, errors included, starts a new recognition; the two active states stop
    // it.
    switch (mSpeechState) {
      case IDLE:
      case STOP:
      case NETWORK_ERROR:
      case ERROR:
        startRecognize();
        break;
      case LISTENING:
      case PROCESSING:
        stop();
        break;
    }
  }

  /**
   * 开始识别
   */
  public void startRecognize() {
    // Offline, the view goes straight to NETWORK_ERROR and no recognizer is started.
    if (!NetworkUtils.isNetworkAvailable(getContext())) {
      setSpeechState(SpeechState.NETWORK_ERROR);
      return;
    }
    // The toggle picks the recognizer instance: on uses mLanguage, off uses "zh_CN";
    // stopRecognizer makes the same choice, so the toggle must not change while a recognition
    // runs.
    DictSpeechRecognizer.getInstance(mBinding.tvLanguage.isChecked() ? mLanguage : DEFAULT_LANGUAGE).start(new SpeechRecognizerListener() {
      @Override
      public void onVolumeChanged(float normalizedVolume) {
        mBinding.rippleBackground.setRippleScale(normalizedVolume);
      }

      @Override
      public void onStartedRecording() {
        setSpeechState(SpeechState.LISTENING);
      }

      @Override
      public void onFinishedRecording() {
        setSpeechState(SpeechState.PROCESSING);
        mBinding.rippleBackground.stopVolumeAnimation();
        // Starts the TIMEOUT countdown; onSuccess or onError cancel it.
        startCountTimeProcessing();
      }

      @Override
      public void onSuccess(String query) {
        // The timer is cancelled first so that a late timeout can't overwrite the result state; an
        // empty query counts as a failure.
        stopCountTimeProcessing();
        if (TextUtils.isEmpty(query)) {
          setSpeechState(SpeechState.ERROR);
        } else {
          setSpeechState(SpeechState.IDLE);
          if (mSpeechListener != null) {
            mSpeechListener.onResult(query);
          }

          // Statistics use the app language, with the last argument saying whether the toggle was
          // on. Example: app "fr" with the toggle on logs "query_voice_french" with "q_fren", and
          // with it off logs "q_ch"; languages not listed log nothing.
          switch (DictApplication.getInstance().getLanguage()) {
            case "":
            case "eng":
              Stats.doActionStatistics("query_voice_english", query, mBinding.tvLanguage.isChecked() ? "q_en" : "q_ch");
              break;
            case "fr":
              Stats.doActionStatistics("query_voice_french", query, mBinding.tvLanguage.isChecked() ? "q_fren" : "q_ch");
              break;
            case "de":
              Stats.doActionStatistics("query_voice_german", query, mBinding.tvLanguage.isChecked() ? "q_ger" : "q_ch");
              break;
            case "jap":
              Stats.doActionStatistics("query_voice_japan", query, mBinding.tvLanguage.isChecked() ? "q_jap" : "q_ch");
              break;
            case "ko":
              Stats.doActionStatistics("query_voice_korean", query, mBinding.tvLanguage.isChecked() ? "q_kor" : "q_ch");
              break;
            case "ru":
              Stats.doActionStatistics("query_voice_russian", query, mBinding.tvLanguage.isChecked() ? "q_rus" : "q_ch");
              break;
            case "es":
              Stats.doActionStatistics("query_voice_spanish", query, mBinding.tvLanguage.isChecked() ? "q_span" : "q_ch");
              break;
            case "pt":
              Stats.doActionStatistics("query_voice_portuguese", query, mBinding.tvLanguage.isChecked() ? "q_por" : "q_ch");
              break;
          }

        }

        mBinding.rippleBackground.stopBreathingAnimation();
      }

      @Override
      public void onError(String error) {
        stopCountTimeProcessing();
        setSpeechState(SpeechState.ERROR);
        mBinding.rippleBackground.stopBreathingAnimation();

        errorLog(SpeechState.ERROR);
      }
    });
  }

  /**
   * ERROR is logged as "no_voice" and any other state as "error_network"; onError passes ERROR and
   * the timeout passes NETWORK_ERROR.
   */
  private void errorLog(SpeechState state) {
    String error;
    if (state.equals(SpeechState.ERROR)) {
      error = "no_voice";
    } else {
      error = "error_network";
    }

    switch (DictApplication.getInstance().getLanguage()) {
      case "":
      case "eng":
        Stats.doVoiceErrorStatistics("query_voice_english", error, mBinding.tvLanguage.isChecked() ? "q_en" : "q_ch");
        break;
      case "fr":
        Stats.doVoiceErrorStatistics("query_voice_french", error, mBinding.tvLanguage.isChecked() ? "q_fren" : "q_ch");
        break;
      case "de":
        Stats.doVoiceErrorStatistics("query_voice_german", error, mBinding.tvLanguage.isChecked() ? "q_ger" : "q_ch");
        break;
      case "jap":
        Stats.doVoiceErrorStatistics("query_voice_japan", error, mBinding.tvLanguage.isChecked() ? "q_jap" : "q_ch");
        break;
      case "ko":
        Stats.doVoiceErrorStatistics("query_voice_korean", error, mBinding.tvLanguage.isChecked() ? "q_kor" : "q_ch");
        break;
      case "ru":
        Stats.doVoiceErrorStatistics("query_voice_russian", error, mBinding.tvLanguage.isChecked() ? "q_rus" : "q_ch");
        break;
      case "es":
        Stats.doVoiceErrorStatistics("query_voice_spanish", error, mBinding.tvLanguage.isChecked() ? "q_span" : "q_ch");
        break;
      case "pt":
        Stats.doVoiceErrorStatistics("query_voice_portuguese", error, mBinding.tvLanguage.isChecked() ? "q_por" : "q_ch");
        break;
    }
  }

  private void startCountTimeProcessing() {
    // The task runs on the executor's thread and posts back to the view, because the state change
    // touches views.
    mExecutorService = Executors.newSingleThreadScheduledExecutor();
    mExecutorService.schedule(new Runnable() {
      @Override
      public void run() {
        SpeechView.this.post(new Runnable() {
          @Override
          public void run() {
            // stopRecognizer also shuts down this executor; the state is then set and logged as a
            // network error.
            stopRecognizer();
            setSpeechState(SpeechState.NETWORK_ERROR);
            errorLog(SpeechState.NETWORK_ERROR);
          }
        });
      }
    }, TIMEOUT, TimeUnit.MILLISECONDS);
  }

  private void stopCountTimeProcessing() {
    // Null until the first processing phase; shutdownNow cancels the scheduled timeout if it has
    // not yet run.
    if (mExecutorService != null) {
      mExecutorService.shutdownNow();
    }
  }

  private void stopRecognizer() {
    // Reads the toggle the same way startRecognize did, so the instance that was started is the
    // one stopped.
    if (mBinding.tvLanguage.isChecked()) {
      DictSpeechRecognizer.getInstance(mLanguage).stop();
    } else {
      DictSpeechRecognizer.getInstance(DEFAULT_LANGUAGE).stop();
    }

    mBinding.rippleBackground.stopBreathingAnimation();
    stopCountTimeProcessing();
  }

  /**
   * A user stop ends in STOP, while cancel goes through reset and ends in IDLE or NETWORK_ERROR.
   */
  private void stop() {
    stopRecognizer();
    setSpeechState(SpeechState.STOP);
  }

  public void cancel() {
    stopRecognizer();
    reset();
  }

  private void setSpeechState(SpeechState state) {
    mSpeechState = state;

    // Resting states uncheck the button and the two active states check it, which also sets its
    // background through the checked-change listener.
    switch (mSpeechState) {

      case IDLE:
        mBinding.tvHint.setText(R.string.speech_idle);
        mBinding.btnSpeech.setChecked(false);
        break;
      case STOP:
        mBinding.tvHint.setText(R.string.speech_stop);
        mBinding.btnSpeech.setChecked(false);
        break;
      case NETWORK_ERROR:
        mBinding.tvHint.setText(R.string.speech_network_error);
        mBinding.btnSpeech.setChecked(false);
        break;
      case ERROR:
        mBinding.tvHint.setText(R.string.speech_error);
        mBinding.btnSpeech.setChecked(false);
        break;
      case LISTENING:
        // The hint follows the toggle the same way the recognizer choice does.
        if (mBinding.tvLanguage.isChecked()) {
          mBinding.tvHint.setText(sLanguageHintMap.get(mLanguage));
        } else {
          mBinding.tvHint.setText(sLanguageHintMap.get(DEFAULT_LANGUAGE));
        }
        mBinding.btnSpeech.setChecked(true);
        break;
      case PROCESSING:
        mBinding.tvHint.setText(R.string.speech_processing);
        mBinding.btnSpeech.setChecked(true);
        break;
    }
  }

  /**
   * 重置识别语音的界面并判断有无网络，没有网络的话语音识别不能使用
   */
  public void reset() {
    // Any recognition is stopped before the state is set, so no callback from it arrives after the
    // reset.
    stopRecognizer();
    if (!NetworkUtils.isNetworkAvailable(getContext())) {
      setSpeechState(SpeechState.NETWORK_ERROR);
    } else {
      setSpeechState(SpeechState.IDLE);
    }
  }

  /**
   * 当语言种类改变的时候需要调用setLanguage
   */
  public void setLanguage(@NonNull String language) {
    // Setting the same language does nothing; reset runs before mLanguage changes so the old
    // language's recognizer is the one stopped.
    if (!language.equals(mLanguage)) {
      reset();
      mLanguage = language;
      // With no saved choice, the toggle starts on for English and off for other languages.
      // Example: a first setLanguage("jap") finds no "speech_language_jap" key, so it uses Chinese
      // recognition.
      if ("".equals(language) || "eng".equals(language)) {
        mBinding.tvLanguage.setChecked(PreferenceUtil.getBoolean(getLanguagePrefKey(), true));
      } else {
        mBinding.tvLanguage.setChecked(PreferenceUtil.getBoolean(getLanguagePrefKey(), false));
      }
      notifyLanguageChanged();
    }
  }

  private String getLanguagePrefKey() {
    return PREF_SPEECH_LANGUAGE + mLanguage;
  }

  private void notifyLanguageChanged() {
    // Saves the toggle under the current language's key so a later setLanguage restores it; when
    // setLanguage calls this, it writes back the value just read.
    PreferenceUtil.putBoolean(getLanguagePrefKey(), mBinding.tvLanguage.isChecked());
    if (mBinding.tvLanguage.isChecked()) {
      // Both templates get the default label first and the language label second, e.g. "中" and "日"
      // for "jap"; the checked state picks the template, and the result is rendered as HTML.
      mBinding.tvLanguage.setText(Html.fromHtml(String.format(
          getResources().getString(R.string.speech_language_others), sLanguageMap.get(DEFAULT_LANGUAGE),
          sLanguageMap.get(mLanguage))));
    } else {
      mBinding.tvLanguage.setText(Html.fromHtml(String.format(
          getResources().getString(R.string.speech_language_default), sLanguageMap.get(DEFAULT_LANGUAGE),
          sLanguageMap.get(mLanguage))));
    }
  }

  public void setSpeechListener(SpeechListener speechListener) {
    mSpeechListener = speechListener;
  }

  public interface SpeechListener {
    /**
     * 语音识别结果
     *
     * @param query 语音识别结果文本
     */
    void onResult(String query);
  }

  /**
   * IDLE, STOP, NETWORK_ERROR and ERROR are resting states; LISTENING and PROCESSING mean a
   * recognition is running.
   */
  private enum SpeechState {
    IDLE, LISTENING, PROCESSING, STOP, NETWORK_ERROR, ERROR
  }
}

/*
 * Shows a looked-up word with its UK, US or general phonetic lines, plays pronunciation when a
 * phonetic line is tapped, and feeds the word and phonetic to the add-to-notes button.
 * onFinishInflate binds the child views, so setData, setWord and setNoteInfo only work after
 * inflation. setData copies the first word entry into the member strings, and updateView renders
 * them through setPhonetic. onClick later reads those same strings to pick the audio to play.
 * setNoteInfo relies on the word text and mNotePhonetic left by the last updateView.
 */
package com.youdao.dict.dictresult.view;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.youdao.common.Utils;
import com.youdao.common.log.YLog;
import com.youdao.dict.R;
import com.youdao.dict.common.pronoucer.Pronouncer;
import com.youdao.dict.common.utils.Util;
import com.youdao.dict.dictresult.model.SimpleEntity;
import com.youdao.dict.env.Env;
import com.youdao.dict.notes.DictNotesController;
import com.youdao.dict.widget.DictNotesControlButton;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

public class SimpleView extends LinearLayout implements View.OnClickListener {

    private static final String TAG = "SimpleView";
    /**
     * Auto speech is built only for all-Chinese return phrases shorter than this many characters.
     */
    private static final int MAX_AUTO_SPEECH_LENGTH = 200;
    private LinearLayout mPhoneLayout;
    private TextView mTvWord;
    private View mPhoneticSep;
    private TextView mTvUKPhone;
    private TextView mTvUSPhone;
    private String mReturnPhase;
    private String mUKPhone;
    private String mUSPhone;
    private String mPhone;

    private String mUKSpeech;
    private String mUSSpeech;
    private String mSpeech;
    /**
     * Static, so every instance shares one typeface, loaded by the first init call.
     */
    private static Typeface mPhoneticTypeface;
    /**
     * Kept between setData calls. With a null entity, the word is reset and the phonetics hidden
     * only when the type differs from the previous call.
     */
    private int mTransType;

    private View mLongWordContainer;
    private TextView mTvShortWord;

    // add note
    private DictNotesControlButton mNotesCtrlBtn;
    private DictNotesController mNotesController;
    /**
     * Last non-empty phonetic shown by setPhonetic. The US or general line is set after the UK
     * line, so it wins when both exist.
     */
    private String mNotePhonetic;

    private ActionListener mActionListener;

    public SimpleView(Context context) {
        super(context);
        init();
    }

    public SimpleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SimpleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        if (null == mPhoneticTypeface) {
            mPhoneticTypeface = Typeface.createFromAsset(getContext().getAssets(), "font/segoeui.ttf");
        }
        mNotesController = new DictNotesController(getContext());
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mTvWord = (TextView)findViewById(R.id.tv_long_word);
        mPhoneticSep = findViewById(R.id.separator);
        mTvUKPhone = (TextView)findViewById(R.id.tv_phonetic_uk);
        mTvUKPhone.setTypeface(mPhoneticTypeface);
        mTvUKPhone.setOnClickListener(this);
        mTvUSPhone = (TextView)findViewById(R.id.tv_phonetic_us);
        mTvUSPhone.setTypeface(mPhoneticTypeface);
        mTvUSPhone.setOnClickListener(this);
        mPhoneLayout = (LinearLayout)findViewById(R.id.layout_phonetic);

        mLongWordContainer = findViewById(R.id.tv_long_word_container);
        // The long-word container stays hidden until the ellipsized short word is tapped.
        mLongWordContainer.setVisibility(View.GONE);
        mTvShortWord = (TextView)findViewById(R.id.tv_short_word);
        mTvShortWord.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                Layout layout = mTvShortWord.getLayout();
                if (layout != null) {
                    int ellipsisCount = layout.getEllipsisCount(0);
                    if (ellipsisCount > 0) {
                        mTvShortWord.setClickable(true);
                        mTvShortWord.setFocusable(true);
                        mTvShortWord.setOnClickListener(SimpleView.this);
                    }
                }
            }
        });

        //add note
        mNotesCtrlBtn = (DictNotesControlButton)findViewById(R.id.btn_add_to_note);
        mNotesCtrlBtn.setFrom(DictNotesControlButton.FROM.FROM_CLIPBOARD);
        mNotesCtrlBtn.setNoteController(mNotesController);
    }

    public void setData(SimpleEntity entity, String word, int transType) {
        if (entity != null) {
            List<SimpleEntity.WordEntity> words = entity.getWord();
            // All fields are reset first, so an entity with no word list does not leave the
            // previous word's phonetics or speech behind.
            mReturnPhase = mUKSpeech = mUSSpeech = mSpeech = null;
            mUKPhone = mUSPhone = mPhone = null;
            if (!Utils.isEmptyList(words)) {
                SimpleEntity.WordEntity wordEntity = words.get(0);
                mReturnPhase = wordEntity.getReturnPhrase();
                mUKSpeech = wordEntity.getUkspeech();
                mUSSpeech = wordEntity.getUsspeech();
                mSpeech = wordEntity.getSpeech();
                // A Chinese return phrase with no speech gets its own: the phrase is URL-encoded
                // as UTF-8 and "&le=chn" is appended, so each Chinese character becomes three
                // percent-encoded bytes before the suffix.
                if (TextUtils.isEmpty(mSpeech)) {
                    if (!TextUtils.isEmpty(mReturnPhase)
                            && mReturnPhase.length() < MAX_AUTO_SPEECH_LENGTH
                            && Util.isAllChinese(mReturnPhase)) {
                        try {
                            mSpeech = URLEncoder.encode(mReturnPhase, "utf-8") + "&le=chn";
                        } catch (UnsupportedEncodingException e) {
                            YLog.e(TAG, e.toString());
                        }
                    }
                }
                mUKPhone = wordEntity.getUkphone();
                mUSPhone = wordEntity.getUsphone();
                mPhone = wordEntity.getPhone();
            }
            // A non-null entity always redraws, whatever the translation type.
            updateView(word);
        } else if (mTransType != transType) {
            setWord(word);
            mPhoneLayout.setVisibility(View.GONE);
        }
        mTransType = transType;
    }

    public void setWord(String word) {
        // Guards calls made before onFinishInflate has bound the views.
        if (mTvShortWord == null || mTvWord == null) {
            return;
        }
        mTvShortWord.setText(word);
        mTvWord.setText(word);
    }

    /**
     * The note uses the displayed word, which is the return phrase when one exists. Call this
     * after setData so mNotePhonetic matches what is shown.
     */
    public void setNoteInfo(String tran) {
        mNotesController.clearWordToNote();
        mNotesController.setToNote(mTvWord.getText().toString(), tran, mNotePhonetic);
        mNotesCtrlBtn.notifyBtnStateChange();
    }

    public void clearNoteState() {
        mNotesController.clearWordToNote();
        mNotesCtrlBtn.notifyBtnStateChange();
    }

    private void updateView(String word) {
        mPhoneLayout.setVisibility(View.VISIBLE);
        // Cleared so a word without phonetics does not pass the previous word's phonetic to the
        // notes.
        mNotePhonetic = null;
        float phoneWidth = 0;
        if (!TextUtils.isEmpty(mReturnPhase)) {
            setWord(mReturnPhase);
        } else {
            setWord(word);
        }

        // 英式音标
        phoneWidth += setPhonetic(mTvUKPhone, "英", mUKPhone, mUKSpeech);

        // 美式音标
        float phoneUSWidth = setPhonetic(mTvUSPhone, "美", mUSPhone, mUSSpeech);
        // Zero width means the US line was hidden because it had neither a phonetic nor speech.
        // The same view is then reused for the general phonetic, with no prefix.
        if (Float.compare(Math.abs(phoneUSWidth), 0) == 0) {
            // 通用音标
            phoneWidth += setPhonetic(mTvUSPhone, "", mPhone, mSpeech);
        } else {
            phoneWidth += phoneUSWidth;
        }

        if (mTvUSPhone.getVisibility() == View.VISIBLE && mTvUKPhone.getVisibility() == View.VISIBLE) {
            mPhoneticSep.setVisibility(View.VISIBLE);
        } else {
            mPhoneticSep.setVisibility(View.GONE);
        }

        // Example: on a 1080 px screen at density 3, 120 dp is 360 px, so the threshold is 720. If
        // the UK and US widths sum to 800, the lines stack vertically with no separator. When only
        // one line is visible, the orientation left by the previous word is kept.
        if (phoneWidth > (Env.agent().screenWidth() - Util.dip2px(getContext(), 120))) {
            mPhoneLayout.setOrientation(LinearLayout.VERTICAL);
            mPhoneticSep.setVisibility(View.GONE);
        } else if (mTvUKPhone.getVisibility() == View.VISIBLE && mTvUSPhone.getVisibility() == View.VISIBLE) {
            mPhoneLayout.setOrientation(LinearLayout.HORIZONTAL);
            mPhoneticSep.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns the measured text width in pixels, or 0 when the view is hidden. A phonetic gives
     * text like "英 [x]". Speech alone shows only the prefix and speaker icon, so an empty prefix
     * measures 0.
     */
    private float setPhonetic(TextView textView, String prefix, String phonetic, String speech) {
        float width = 0;
        if (!TextUtils.isEmpty(phonetic)) {
            mNotePhonetic = phonetic;
            // The prefix is joined into the format string, so it must contain no '%'. The callers
            // pass only fixed prefixes.
            String phoneticText = String.format(prefix + " [%s]", phonetic);
            textView.setVisibility(View.VISIBLE);
            textView.setText(phoneticText);
            if (TextUtils.isEmpty(speech)) {
                setClickable(textView, false);
                textView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            } else {
                setClickable(textView, true);
                textView.setCompoundDrawablesWithIntrinsicBounds(
                        getContext().getResources().getDrawable(R.drawable.ic_volume_up_black_18dp),
                        null, null, null);
            }
            width += textView.getPaint().measureText(phoneticText);
        }
        else if (!TextUtils.isEmpty(speech)) {
            textView.setVisibility(View.VISIBLE);
            setClickable(textView, true);
            textView.setCompoundDrawablesWithIntrinsicBounds(
                    getContext().getResources().getDrawable(R.drawable.ic_volume_up_black_18dp),
                    null, null, null);
            textView.setText(prefix);
            width += textView.getPaint().measureText(prefix);
        } else {
            textView.setVisibility(View.GONE);
        }
        return width;
    }

    /**
     * The touch listener consumes every touch when not clickable, so taps never reach onClick.
     * When clickable it returns false and normal click handling runs. Each call replaces the
     * earlier listener.
     */
    private void setClickable(View view, final boolean clickable) {
        view.setClickable(clickable);
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return !clickable;
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_short_word:
                mTvShortWord.setVisibility(View.GONE);
                mLongWordContainer.setVisibility(View.VISIBLE);
                break;
            case R.id.tv_phonetic_uk:
                // The UK line plays only UK speech. The listener is notified only when playback is
                // actually requested.
                if (!TextUtils.isEmpty(mUKSpeech)) {
                    Pronouncer.getInstance().asyncPronounceWord(mUKSpeech);
                    if (mActionListener != null) {
                        mActionListener.onPhoneticClick();
                    }
                }
                break;
            case R.id.tv_phonetic_us:
                // The US view may be showing the general phonetic, so it falls back to the general
                // speech.
                String speechUrl = !TextUtils.isEmpty(mUSSpeech) ? mUSSpeech : mSpeech;
                if (!TextUtils.isEmpty(speechUrl)) {
                    Pronouncer.getInstance().asyncPronounceWord(speechUrl);
                    if (mActionListener != null) {
                        mActionListener.onPhoneticClick();
                    }
                }
                break;
            default:
                break;
        }
    }

    public void setActionListener(ActionListener actionListener) {
        mActionListener = actionListener;
    }

    /**
     * Notified after a tap on a phonetic line has started pronunciation.
     */
    public interface ActionListener {

        /** 点击音标发音 */
        void onPhoneticClick();

    }

}

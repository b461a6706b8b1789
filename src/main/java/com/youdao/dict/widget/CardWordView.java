/*
 * A flash-card view for a wordbook entry that switches between a word face (word and phonetics)
 * and an explanation face. setContent fills both faces from a YDLocalDictEntity, shrinks the
 * word's font to fit, and builds HTML definitions with the part-of-speech tags greyed. It then
 * re-applies the current mode. setupPhonetic turns the entity's phonetic type into a bit flag, and
 * that flag decides which pronunciation buttons show and what speech1 and speech2 hold. Mode
 * changes go through updateUIByMode, which notifies the callback. They can also be animated by a
 * two-half flip or fade, and changeMode toggles the content at the midpoint of that animation.
 */
package com.youdao.dict.widget;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Build;
import android.text.Html;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.youdao.common.Utils;
import com.youdao.dict.R;
import com.youdao.dict.common.pronoucer.Pronouncer;
import com.youdao.dict.model.YDLocalDictEntity;
import com.youdao.dict.statistics.Stats;
import com.youdao.wordbook.model.CardOptions;
import com.youdao.wordbook.widget.FlipAnimation;

public class CardWordView extends RelativeLayout implements View.OnClickListener {

    /**
     * The mode values are 0 and 1, so changeMode can toggle between them with (mode + 1) % 2.
     */
    public static final int CARD_MODE_WORD = 0;
    public static final int CARD_MODE_EXPLAIN = 1;
    private static final int MAX_WORD_LENGTH = 7;

    private static final int SCALE_DOWN = 6;

    protected TextView tvWord;
    protected TextView tvPron1;
    protected TextView tvPron2;
    private TextView tvExplain;
    private ViewGroup layoutWord;
    private ViewGroup layoutExplain;

    protected int currMode = CARD_MODE_WORD;
    protected String word = "";

    private String mStatisticsSource;

    /**
     * Part-of-speech abbreviations written as regexes with the dot escaped. Multi-word and longer
     * forms come first, so for example "pers pron." is wrapped before the shorter "pron." is
     * tried.
     */
    private static final String[] WORD_PROPERTY_PATTEN = { "pers pron\\.",
            "indef art\\.", "part adj\\.", "def art\\.", "interj\\.",
            "abbr\\.", "conj\\.", "pref\\.", "prep\\.", "pron\\.", "sing\\.",
            "suff\\.", "pers\\.", "inf\\.", "int\\.", "num\\.", "neg\\.",
            "adj\\.", "adv\\.", "aux\\.", "art\\.", "ad\\.", "oc\\.", "pp\\.",
            "pl\\.", "pt\\.", "sc\\.", "vi\\.", "vt\\.", "a\\.", "c\\.", "o\\.",
            "n\\.", "s\\.", "u\\.", "v\\." };

    /**
     * The HTML explanation text, left empty when the entity has no usable translation.
     * isSpellAvailable relies on that.
     */
    String transString = "";
    /**
     * Once setOnlyDisplayMode has set this, changeMode does nothing, so the card stays on one
     * face.
     */
    private boolean isShowOnlyMode = false;
    /**
     * One builder, cleared and reused by each setContent call.
     */
    private StringBuilder transBuilder = new StringBuilder();

    /**
     * The pronunciation queries played by tvPron1 and tvPron2. Each is set to "" when its button
     * is hidden.
     */
    String speech1;
    String speech2;

    /**
     * Bit flags that can be combined, giving values 0 to 7. setupPhonetic ORs together the sources
     * that are available.
     */
    static final int FLAG_NONE = 0;
    static final int FLAG_TTS = 1;
    static final int FLAG_US = 2;
    static final int FLAG_UK = 4;
    int flag = FLAG_NONE;
    private TextView pageIndicator;
    /**
     * The duration of each half of a mode-switch animation, so a full switch takes about 300 ms.
     */
    final int ANIMATOR_DURATION = 150;

    public CardWordView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CardWordView(Context context) {
        super(context);
    }

    /**
     * Child views exist only after inflation, so the lookups and the starting mode from
     * CardOptions have to happen here, not in the constructors.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initUI();
    }

    private void initUI() {
        layoutWord = (ViewGroup) findViewById(R.id.layout_word);
        layoutExplain = (ViewGroup) findViewById(R.id.layout_explain);
        tvWord = (TextView) findViewById(R.id.tv_word);
        Typeface tf = Typeface.createFromAsset(getContext().getAssets(),
                "font/RobotoSlabRegular.ttf");
        tvWord.setTypeface(tf);
        tvPron1 = (TextView) findViewById(R.id.tv_pron_1);
        tvPron1.setOnClickListener(this);
        tvPron2 = (TextView) findViewById(R.id.tv_pron_2);
        tvPron2.setOnClickListener(this);
        tvExplain = (TextView) findViewById(R.id.tv_explain);
        pageIndicator = (TextView) findViewById(R.id.tv_page_indicator);
        pageIndicator.setTypeface(tf);

        currMode = CardOptions.getInstance().frontShowWord() ? CARD_MODE_WORD
                : CARD_MODE_EXPLAIN;
    }

    /**
     * The word's width is only known after layout, so the font fit is repeated on every layout
     * pass.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        adaptiveTextSize(word);
    }

    /**
     * Fits the word on one line, starting from 40sp with a floor of 24sp. For example, if the
     * available width is 300px and the word measures 400px at 40sp, the scale is 1.33 and the
     * first estimate is 30sp. The loop below then lowers it 1sp at a time while the text still
     * overflows. If the view has no width yet, or the word is empty, the size is left as it is.
     */
    private void adaptiveTextSize(String word) {
        if (!TextUtils.isEmpty(word)) {
            int widgetWidth = tvWord.getWidth() - tvWord.getPaddingLeft()
                    - tvWord.getPaddingRight();
            float textSize = 40f;
            if (widgetWidth > 0) {
                Paint paint = new Paint(tvWord.getPaint());
                paint.setTextSize(spToPx(textSize));
                float textWidth = paint.measureText(word);
                if (textWidth > widgetWidth) {
                    // The first guess assumes text width grows linearly with font size.
                    float scale = textWidth / widgetWidth;
                    textSize = textSize / scale;
                    if (textSize < 24f) {
                        textSize = 24f;
                    }
                }
                paint.setTextSize(spToPx(textSize));
                textWidth = paint.measureText(word);
                // This loop corrects the linear guess and stops at 24sp even when the word still
                // does not fit.
                while (textWidth > widgetWidth && textSize > 24f) {
                    textSize -= 1f;
                    if (textSize < 24f) {
                        textSize = 24f;
                    }
                    paint.setTextSize(spToPx(textSize));
                    textWidth = paint.measureText(word);
                }
                tvWord.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
            }
        }
    }

    private float spToPx(float sp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp,
                getResources().getDisplayMetrics());
    }

    /**
     * Only stores the mode. The views change on the next updateUIByMode call, for example in
     * setContent.
     */
    public void setOnlyDisplayMode(int mode) {
        currMode = mode;
        isShowOnlyMode = true;
    }

    /**
     * Plays the button's query and, when a statistics source has been set, records the tag ("uk",
     * "us" or "tts") that setPronText attached to the button.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.tv_pron_1:
            pronounce(speech1);
            if (mStatisticsSource != null) {
                Stats.doEntranceEventStatistics("wordbook",
                        "wordbook_pronounce", mStatisticsSource,
                        (String) v.getTag());
            }
            break;
        case R.id.tv_pron_2:
            pronounce(speech2);
            if (mStatisticsSource != null) {
                Stats.doEntranceEventStatistics("wordbook",
                        "wordbook_pronounce", mStatisticsSource,
                        (String) v.getTag());
            }
            break;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean intercept = false;
        if (ev.getAction() == MotionEvent.ACTION_DOWN
                && TextUtils.isEmpty(word)) {
            if (mCallback != null) {
                mCallback.onTouchNoContent();
            }
            intercept = true;
        } else {
            intercept = super.onInterceptTouchEvent(ev);
        }
        return intercept;
    }

    public interface ICardWordViewCallback {
        void onModeChanged(int newMode);
        void onTouchNoContent();
    }

    public ICardWordViewCallback mCallback;

    public void setCallback(ICardWordViewCallback callback) {
        mCallback = callback;
    }

    /**
     * Toggles between the two modes. In show-only mode it is ignored.
     */
    public void changeMode() {
        if (!isShowOnlyMode) {
            int newMode = (currMode + 1) % 2;
            updateUIByMode(newMode);
        }
    }

    /**
     * When withAnim is set and the mode differs, this routes through changeMode, so it toggles and
     * is ignored in show-only mode. Otherwise the given mode is applied directly, even in
     * show-only mode.
     */
    public void setMode(int mode, boolean withAnim) {
        if (withAnim && currMode != mode) {
            changeMode();
        } else {
            updateUIByMode(mode);
        }
    }

    /**
     * The views are updated and currMode is stored before the callback runs, so the callback sees
     * the new mode.
     */
    private void updateUIByMode(int mode) {
        doUpdateUIByMode(mode);
        currMode = mode;
        if (mCallback != null) {
            mCallback.onModeChanged(currMode);
        }
    }

    /**
     * Values other than the two mode constants leave the visibility unchanged.
     */
    protected void doUpdateUIByMode(int mode) {
        if (mode == CARD_MODE_WORD) {
            layoutWord.setVisibility(View.VISIBLE);
            layoutExplain.setVisibility(View.GONE);
        } else if (mode == CARD_MODE_EXPLAIN) {
            layoutWord.setVisibility(View.GONE);
            layoutExplain.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A null or empty index hides the indicator. The null check covers calls made before
     * inflation.
     */
    public void setPageIndicator(String pageIndex) {
        if (TextUtils.isEmpty(pageIndex)) {
            if (pageIndicator != null) {
                pageIndicator.setVisibility(View.GONE);
            }
        } else {
            if (pageIndicator != null) {
                pageIndicator.setText(pageIndex);
                pageIndicator.setVisibility(View.VISIBLE);
            }
        }
    }

    public void setPageIndicator(SpannableString string) {
        if (pageIndicator != null) {
            pageIndicator.setText(string);
            pageIndicator
                    .setVisibility(string == null ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * The word text and its size are set first, then the phonetics, then the explanation. Any
     * exception is printed, and the steps after it are skipped.
     */
    public void setContent(YDLocalDictEntity entity) {
        try {
            word = entity.word;
            adaptiveTextSize(word);
            tvWord.setText(word);
            setupPhonetic(entity);

            // Only the first translation is checked for emptiness. Later blank entries are dropped
            // in the loop.
            if (entity.translations == null
                    || entity.translations.size() == 0
                    || TextUtils.isEmpty(entity.translations.get(0))) {
                transString = "";
                tvExplain.setText(R.string.no_local_definition);
            } else {
                transBuilder.delete(0, transBuilder.length());

                for (String s : entity.translations) {
                    String trimedStr = s.trim();

                    if (!TextUtils.isEmpty(trimedStr)) {
                        transBuilder.append(trimedStr);
                        transBuilder.append("\n");
                    }
                }

                // The text is converted with Utils.toDBC, and the part-of-speech tags are then
                // turned into HTML.
                transString = Utils.toDBC(transBuilder.toString());
                transString = getHtmlString(transString);
                tvExplain.setText(Html.fromHtml(transString));
            }
            // Re-applies the current mode so that both faces are in a consistent state and the
            // callback fires after every content change.
            updateUIByMode(currMode);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Wraps each part-of-speech tag in grey italics and turns newlines into <br>. For example, "n.
     * apple\nv. eat" becomes "<i><font color='grey'>n.</font></i> apple<br><i><font
     * color='grey'>v.</font></i> eat".
     */
    private String getHtmlString(String transStrings) {
        for (String aWORD_PROPERTY : WORD_PROPERTY_PATTEN) {
            // The \b prevents matches inside words, so "v." is not found in "adv.". The lookahead
            // skips a tag that is already followed by "</font>", so "pron." inside an already
            // wrapped "pers pron." is not wrapped again.
            transStrings = transStrings.replaceAll("\\b" + aWORD_PROPERTY + "(?!</font>)",
                    ("<i><font color='grey'>" + aWORD_PROPERTY + "</font></i>")
                            .replace("//", ""));
        }

        transStrings = transStrings.replaceAll("\\n", "<br>");
        return transStrings;
    }

    /**
     * Builds a "word&type=N" query for each phonetic source that the entity's type allows. Because
     * each query always contains "&type=", the matching flag bit is set whenever its condition
     * holds. The switch then assigns buttons and queries from the combined flag.
     */
    private void setupPhonetic(YDLocalDictEntity entity) {
        String ukphone = entity.phoneticUK;
        String usphone = entity.phoneticUS;
        String phone = entity.phonetic;
        String ukspeech = "";
        String usspeech = "";
        String speech = "";
        flag = FLAG_NONE;

        if (YDLocalDictEntity.getUKtype(entity.phoneticType) == 1) {
            ukspeech = entity.word + "&type="
                    + YDLocalDictEntity.getUKtype(entity.phoneticType);
            flag |= !TextUtils.isEmpty(ukspeech) ? FLAG_UK : FLAG_NONE;
        }

        if (YDLocalDictEntity.getUStype(entity.phoneticType) == 2
                || YDLocalDictEntity.getUStype(entity.phoneticType) == 3) {
            usspeech = entity.word + "&type="
                    + YDLocalDictEntity.getUStype(entity.phoneticType);
            flag |= !TextUtils.isEmpty(usspeech) ? FLAG_US : FLAG_NONE;
        }

        if (YDLocalDictEntity.getTTStype(entity.phoneticType) == 0) {
            speech = entity.word + "&type="
                    + YDLocalDictEntity.getTTStype(entity.phoneticType);
            flag |= !TextUtils.isEmpty(speech) ? FLAG_TTS : FLAG_NONE;
        }

        // Combinations with a single source show only tvPron1. With two sources, UK or US goes
        // first and TTS second.
        switch (flag) {
        case FLAG_UK:
            setPronText(tvPron1, "英 ", ukphone, "uk");
            speech1 = ukspeech;
            tvPron2.setVisibility(View.INVISIBLE);
            speech2 = "";
            break;
        case FLAG_US:
            setPronText(tvPron1, "美 ", usphone, "us");
            speech1 = usspeech;
            tvPron2.setVisibility(View.INVISIBLE);
            speech2 = "";
            break;
        case FLAG_TTS:
            setPronText(tvPron1, "", phone, "tts");
            speech1 = speech;
            tvPron2.setVisibility(View.INVISIBLE);
            speech2 = "";
            break;
        case FLAG_TTS | FLAG_US:
            setPronText(tvPron1, "美 ", usphone, "us");
            speech1 = usspeech;
            setPronText(tvPron2, "", phone, "tts");
            speech2 = speech;
            break;
        case FLAG_TTS | FLAG_UK:
            setPronText(tvPron1, "英 ", ukphone, "uk");
            speech1 = ukspeech;
            setPronText(tvPron2, "", phone, "tts");
            speech2 = speech;
            break;
        case FLAG_UK | FLAG_US:
        // This is flag 7, where all three sources are available. It shows UK and US and leaves TTS
        // unused.
        case FLAG_NONE | FLAG_TTS | FLAG_UK | FLAG_US:
            setPronText(tvPron1, "英 ", ukphone, "uk");
            speech1 = ukspeech;
            setPronText(tvPron2, "美 ", usphone, "us");
            speech2 = usspeech;
            break;
        // Every combination from 1 to 7 is listed above, so this branch runs only when the flag is
        // 0.
        default:
            tvPron1.setVisibility(View.INVISIBLE);
            speech1 = "";
            tvPron2.setVisibility(View.INVISIBLE);
            speech2 = "";
            break;
        }
    }

    /**
     * A null phonetic shows only the prefix. The tag is read back in onClick for statistics.
     */
    private void setPronText(TextView view, String phonType,
            String phonContent, String tag) {
        view.setText(phonType + (phonContent == null ? "" : phonContent));
        view.setVisibility(View.VISIBLE);
        view.setTag(tag);
    }

    /**
     * Skips playback when the query is empty, for example for a hidden button.
     */
    private void pronounce(String speech) {
        if (!TextUtils.isEmpty(speech)) {
            Pronouncer.getInstance().asyncPronounceWord(speech);
        }
    }

    public void setStatisticsSource(String at) {
        mStatisticsSource = at;
    }

    /**
     * Plays speech1 by default. With flag 6 or 7 and an auto-sound type other than "british", it
     * plays speech2 instead. For example, flag 7 with the type set to "american" plays the US
     * query.
     */
    public void pronounce() {
        String speech = speech1;
        // speech2 holds the US pronunciation only when both UK and US are present
        if (!CardOptions.getInstance().getAutoSoundType().equals("british")
                && flag >= (FLAG_UK | FLAG_US)) {
            speech = speech2;
        }
        pronounce(speech);
    }

    /**
     * True only when an explanation exists and the word consists solely of ASCII letters,
     * whitespace and dots.
     */
    public boolean isSpellAvailable() {
        return !TextUtils.isEmpty(transString)
                && word.matches("[A-Za-z\\s\\.]+");
    }

    public boolean isPronounceAvailable() {
        return flag != FLAG_NONE;
    }

    public boolean isWordMode() {
        return currMode == CARD_MODE_WORD;
    }

    public void changeModeWithAnim(View parent) {
        playChangeAnimCompat(parent);
    }

    /**
     * The flip is used from API 12 upward, and a fade is used below that.
     */
    private void playChangeAnimCompat(final View parent) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
            playHightVersionChangeAnim(parent);
        } else {
            playLowVersionChangeAnim(parent);
        }
    }

    /**
     * The first half turns the target edge-on, from 0 to 90 degrees. The content toggles at that
     * point, and the second half turns it back from 270 to 360 degrees, so the swap happens while
     * the target is edge-on.
     */
    private void playHightVersionChangeAnim(final View target) {
        FlipAnimation firstAnim = new FlipAnimation(0f, 90f);
        firstAnim.setInterpolator(new DecelerateInterpolator());
        firstAnim.setDuration(ANIMATOR_DURATION);
        firstAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // Disabling the target for the length of the animation prevents further clicks
                // from starting overlapping switches. It is enabled again when the second half
                // ends.
                target.setEnabled(false);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                changeMode();
                FlipAnimation secondAnim = new FlipAnimation(270f, 360f);
                secondAnim.setInterpolator(new AccelerateInterpolator());
                secondAnim.setDuration(ANIMATOR_DURATION);
                secondAnim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        target.setEnabled(true);
                    }
                });
                target.startAnimation(secondAnim);
            }
        });

        // Cancels any running animation on the target before starting, so its listener cannot run
        // alongside this one.
        target.clearAnimation();
        target.startAnimation(firstAnim);
    }

    /**
     * Fades out, toggles the mode, then fades in. Unlike the flip, both fades run on this card
     * itself, and the target is only disabled and re-enabled.
     */
    private void playLowVersionChangeAnim(final View target) {
        Animation firstAnim = new AlphaAnimation(1, 0);
        firstAnim.setDuration(ANIMATOR_DURATION);
        firstAnim.setInterpolator(new DecelerateInterpolator());
        firstAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                target.setEnabled(false);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                changeMode();
                Animation secondAnim = new AlphaAnimation(0, 1);
                secondAnim.setInterpolator(new AccelerateInterpolator());
                secondAnim.setDuration(ANIMATOR_DURATION);
                secondAnim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        target.setEnabled(true);
                    }
                });
                startAnimation(secondAnim);
            }
        });
        clearAnimation();
        startAnimation(firstAnim);
    }
}

/*
 * Runs a timed spelling drill for one word passed in the fragment arguments. Touching the input
 * starts the timer. The user types and then confirms with the forget button, the enter key or an
 * editor action. checkSpell then colors each typed character green or red using an LCS position
 * list, and two delayed runnables show the correct word and then the hint again. The mStats phase
 * decides what each tap does; the help path saves the phase in mOldStats and restores it when the
 * handler message fires. After a check, the timer slides sideways and the result is compared with
 * a stored best time, which may be replaced.
 */
package com.youdao.wordbook.ui.practice;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.SpannedString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.text.style.RelativeSizeSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.view.ViewHelper;
import com.youdao.common.Utils;
import com.youdao.dict.R;
import com.youdao.tools.KeyboardUtils;
import com.youdao.dict.common.utils.Util;
import com.youdao.dict.common.wordbook.WordbookDataStore;
import com.youdao.dict.model.YDLocalDictEntity;
import com.youdao.dict.widget.CardWordView;
import com.youdao.dict.widget.DictToast;
import com.youdao.mdict.annotation.ViewId;
import com.youdao.mdict.fragments.DictBaseFragment;
import com.youdao.wordbook.widget.AutoResizeEditText;
import com.youdao.wordbook.widget.TimerTextView;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

public class SpellPracticeFragment extends DictBaseFragment implements
        View.OnClickListener,
        TimerTextView.ITimerCallback {
    @ViewId(R.id.card_word_view)
    CardWordView mCardWordView;
    @ViewId(R.id.et_input)
    AutoResizeEditText mInputSpell;
    @ViewId(R.id.tv_forget)
    TextView mForgetTv;
    @ViewId(R.id.tv_timer)
    TimerTextView mTimerTv;
    @ViewId(R.id.layout_score_curr)
    FrameLayout mTimerContainer;
    @ViewId(R.id.layout_score_best)
    LinearLayout mBestScoreLayout;
    @ViewId(R.id.tv_score_best)
    TextView mBestScoreTv;
    @ViewId(R.id.tv_title_curr_score)
    TextView mCurrScoreTile;

    private YDLocalDictEntity mDictEntity;
    /**
     * Current drill phase; mOldStats keeps the phase that was active before SHOW_HELP so hideHelp
     * can return to it.
     */
    Stats mStats = Stats.NONE;
    Stats mOldStats = Stats.NONE;
    private enum Stats {
        NONE,
        SPELLING,
        SHOW_HELP,
        SPELLING_OVER
    }
    /**
     * Natural width of the best-score block, measured once in adjustWidgetParams; it centers the
     * score title and sets how far playScoreAnim slides the timer.
     */
    private int mBestScoreLayoutW = 0;
    /**
     * Trimmed input captured by stopPractice and reset by startPractice; isSpellRight compares
     * only this value, not the live text.
     */
    private String mSpell = "";
    /**
     * Mirrors the last value given to setInputCursorVisible; stopPractice and the touch listener
     * read it through isInputCursorVisible.
     */
    private boolean mIsInputCursorVisible = true;

    private MainHandler mHandler = null;
    private static final int MSG_HIDE_HELP = 0;
    /**
     * Milliseconds the answer stays on screen before MSG_HIDE_HELP restores the input.
     */
    private static final int TIME_SHOW_HELP_LAST = 2000;

    private int mRed;
    private int mGreen;

    private SimpleDateFormat mTimeFormat = new SimpleDateFormat("mm:ss", Locale.getDefault());

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The word entity arrives serialized under the PRACTICE_WORD key; initUI and every check
        // read mDictEntity.word later.
        Bundle b = getArguments();
        if (b != null) {
            mDictEntity = (YDLocalDictEntity) b.getSerializable("PRACTICE_WORD");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_wordbook_spell_practice, container, false);
    }

    @Override
    protected void onReadBundle(Bundle bundle) {

    }

    @Override
    public void onPause() {
        super.onPause();
        KeyboardUtils.hideSoftKeyboard(getActivity(), getView());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the timer when the fragment is destroyed.
        mTimerTv.stop();
    }

    @Override
    protected void onInitControls() {
        // initUI reads mDictEntity, so it relies on onCreate having already read the arguments.
        initUI();
        mForgetTv.setOnClickListener(this);
        mInputSpell.setFocusable(true);
        mInputSpell.setFocusableInTouchMode(true);
        mTimerTv.setCallback(this);
        // Installs the touch, key and editor listeners that start and stop an attempt.
        setEditInputListener();
    }

    @Override
    protected void onInit() {
        // Colors are cached here for checkSpell, showHelp and the runnables, so onInit must run
        // before any of them.
        mRed = getActivity().getResources().getColor(R.color.wb_spell_practice_error_red);
        mGreen = getActivity().getResources().getColor(R.color.wb_spell_help_color);
        mStats = Stats.NONE;
        mHandler = new MainHandler(this);
    }

    private void initUI() {
        mCardWordView.setOnlyDisplayMode(1);
        setTypeface();
        mCardWordView.setContent(mDictEntity);
        mCardWordView.setStatisticsSource("practice");
        adjustWidgetParams();
        // mStats is still NONE here, so setHint picks the first-use hint.
        setHint();
    }

    @Override
    public void onClick(View v) {
        // In the shown code only the forget button registers this listener; the input starts a
        // drill through its touch listener instead.
        switch (v.getId()) {
            case R.id.et_input:
                if (mStats == Stats.NONE || mStats == Stats.SPELLING_OVER) {
                    startPractice();
                }
                break;
            case R.id.tv_forget:
                // The forget button has two roles: when idle or finished it reveals the answer,
                // and while spelling (after startPractice relabels it) it confirms the attempt.
                if (mStats == Stats.NONE || mStats == Stats.SPELLING_OVER) {
                    showHelp();
                } else {
                    stopPractice();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Delivers the delayed hide-help message back to the fragment through a weak reference; a
     * message that arrives after the fragment is collected is dropped.
     */
    private class MainHandler extends Handler {
        private WeakReference<SpellPracticeFragment> mRef = null;
        public MainHandler(SpellPracticeFragment fragment) {
            mRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (mRef.get() == null) {
                return;
            }

            switch (msg.what) {
                case MSG_HIDE_HELP:
                    mRef.get().hideHelp();
                    break;
            }
        }
    }

    private void adjustWidgetParams() {
        // Measuring with UNSPECIFIED specs gives the block's natural width before any layout pass
        // has run.
        mBestScoreLayout.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        mBestScoreLayoutW = mBestScoreLayout.getMeasuredWidth();

        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mCurrScoreTile.getLayoutParams();
        // Example: with a 1080 px screen and a 300 px block, the title's left margin is (1080 -
        // 300) / 2 = 390.
        params.leftMargin = (Util.getScreenWidth(getActivity()) - mBestScoreLayoutW) / 2;
        mCurrScoreTile.setLayoutParams(params);
    }

    private void adjustTimerContainerMargin(int l, int t, int r, int b) {
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.setMargins(l, t, r, b);
        mTimerContainer.setLayoutParams(lp);
    }

    private void setInputCursorVisible(boolean visible) {
        mIsInputCursorVisible = visible;
        mInputSpell.setCursorVisible(mIsInputCursorVisible);
    }

    private boolean isInputCursorVisible() {
        return mIsInputCursorVisible;
    }

    /**
     * mStats becomes SPELLING only at the end, so the setHint call below still sees the old phase;
     * that call also hides the cursor, which the touch listener then shows again.
     */
    private void startPractice() {
        mSpell = "";
        setHint();
        mInputSpell.enableMultiLineInput(false);
        KeyboardUtils.showSoftKeyBoard(getActivity(), mInputSpell);
        hideAlertIcon();
        hideScore();
        resetTimerPosition();
        mTimerTv.start(true);
        mTimerTv.setTextColor(Color.BLACK);
        mBestScoreTv.setTextColor(Color.BLACK);
        mStats = Stats.SPELLING;
        // Relabels the forget button for its confirm role during spelling.
        mForgetTv.setText("\u786e\u5b9a");
    }

    /**
     * Clears the typed text and picks a hint by phase; SPELLING and SHOW_HELP fall through to an
     * empty hint. The size span shrinks only the hint, not the typed text.
     */
    private void setHint() {
        mInputSpell.setText("");
        String hint = "";
        if (mStats == Stats.NONE) {
            hint = getString(R.string.wordbook_spell_practice_first_hint);
        } else if (mStats == Stats.SPELLING_OVER) {
            hint = getString(R.string.wordbook_spell_practice_more_hint);
        }

        SpannableString ss = new SpannableString(hint);
        AbsoluteSizeSpan ass = new AbsoluteSizeSpan(getResources()
                .getDimensionPixelSize(R.dimen.wordbook_spell_practice_input_hint_size), false);
        ss.setSpan(ass, 0, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mInputSpell.setHint(new SpannedString(ss));
        // The cursor stays hidden until the next touch on the input shows it.
        setInputCursorVisible(false);
    }

    private void setTypeface() {
        Typeface tf = Typeface.createFromAsset(getActivity().getAssets(), "font/RobotoSlabRegular.ttf");
        mInputSpell.setTypeface(tf);
        mTimerTv.setTypeface(tf);
        mBestScoreTv.setTypeface(tf);
    }

    private void showHelp() {
        // onClick only calls this in NONE or SPELLING_OVER; the guard stops a second reveal from
        // overwriting mOldStats with SHOW_HELP.
        if (mStats == Stats.NONE || mStats == Stats.SPELLING_OVER) {
            mInputSpell.enableMultiLineInput(true);
            mInputSpell.setTextColor(mGreen);
            mInputSpell.setText(mDictEntity.word);
            // The input is disabled while the answer shows, so touches cannot start a drill until
            // hideHelp re-enables it.
            mInputSpell.setEnabled(false);

            mHandler.sendEmptyMessageDelayed(MSG_HIDE_HELP, TIME_SHOW_HELP_LAST);
            mOldStats = mStats;
            mStats = Stats.SHOW_HELP;
        }

        // The statistics event is sent on every call, whether or not the guard above matched.
        com.youdao.dict.statistics.Stats.doEventStatistics("wordbook", "wordbook_practice_spell_prompt", null, null,
                null, mDictEntity.word);
    }

    public void hideHelp() {
        // The handler can fire after the fragment is detached; with no activity, the whole restore
        // is skipped.
        Activity activity = getActivity();
        if (activity != null) {
            mInputSpell.setTextColor(activity.getResources().getColor(R.color.black));
            mInputSpell.setEnabled(true);
            hideScore();
            resetTimerPosition();
            // The phase is restored before setHint so the hint matches the phase that was active
            // before help.
            mStats = mOldStats;
            setHint();
        }
    }

    private void stopPractice() {
        if (isInputCursorVisible()) {
            setInputCursorVisible(false);
        }
        // The text is captured before any other step so that isSpellRight, showAlertIcon and
        // showScore all see the submitted spelling.
        mSpell = mInputSpell.getEditableText().toString().trim();
        mInputSpell.enableMultiLineInput(true);
        KeyboardUtils.hideSoftKeyboard(getActivity(), mInputSpell);

        // Only an active attempt is scored; in other phases this call just hides the keyboard and
        // overwrites mSpell.
        if (mStats == Stats.SPELLING) {
            mTimerTv.stop();
            // checkSpell runs first; the animation started next calls showScore only when it ends.
            checkSpell();
            playScoreAnim();
            mStats = Stats.SPELLING_OVER;
            mForgetTv.setText("\u60f3\u4e0d\u8d77\u6765");
        }
    }

    /**
     * Ends an active attempt without scoring it and returns to the idle hint; setUserVisibleHint
     * calls this when the page is hidden.
     */
    private void discardPractice() {
        if (mStats == Stats.SPELLING) {
            mTimerTv.reset();
            mStats = Stats.NONE;
            mForgetTv.setText("\u60f3\u4e0d\u8d77\u6765");
            setHint();
        }
    }

    private void resetTimerPosition() {
        mTimerTv.reset();
        float oldTransX = ViewHelper.getTranslationX(mTimerTv);
        // Clears the slide offset left by playScoreAnim.
        if (oldTransX > 0.1) {
            ViewHelper.setTranslationX(mTimerTv, 0);
        }
        mTimerTv.setTextColor(Color.BLACK);
    }

    /**
     * Replaces the input with the correct word in green. After a wrong spelling it also drops the
     * alert icon; after a right one the icon stays until jumpToHint.
     */
    private Runnable jumpToRight = new Runnable() {
        @Override
        public void run() {
            String right = mDictEntity.word;
            SpannableStringBuilder rightBuilder = new SpannableStringBuilder(right);
            rightBuilder.setSpan(new ForegroundColorSpan(mGreen), 0, right.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            mInputSpell.setText(rightBuilder);

            if (!isSpellRight()) {
                hideAlertIcon();
            }
        }
    };

    /**
     * Removes the icon and returns the input to its phase hint, ending the result display.
     */
    private Runnable jumpToHint = new Runnable() {
        @Override
        public void run() {
            hideAlertIcon();
            setHint();
        }
    };

    private void checkSpell() {
        // Uses the untrimmed text, so stray spaces take part in the per-character coloring, while
        // the length check below trims them.
        String test = mInputSpell.getEditableText().toString();
        String right = mDictEntity.word;
        SpannableStringBuilder builder = new SpannableStringBuilder(test);

        // Each typed index found in this list is colored green; any other index counts as an
        // error.
        ArrayList<Integer> rightPos = Utils.getLCSPos(test, right);
        boolean noError = true;
        for (int i = 0; i < test.length(); i++) {
            int end = i + 1;
            if (rightPos.contains(new Integer(i))) {
                builder.setSpan(new ForegroundColorSpan(mGreen), i, end,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else {
                noError = false;
                // An unmatched space gets a half-size blank image, so a wrong gap stays visible
                // even though it has no glyph.
                if (test.charAt(i) != ' ') {
                    builder.setSpan(new ForegroundColorSpan(mRed), i, end,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else {
                    builder.setSpan(new RelativeSizeSpan(0.5f), i, end,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    Drawable blankImage = getResources().getDrawable(R.drawable.blank_span_fill);
                    blankImage.setBounds(0, 0, blankImage.getIntrinsicWidth(), blankImage.getIntrinsicHeight());
                    ImageSpan spanBlankImage = new ImageSpan(blankImage, ImageSpan.ALIGN_BASELINE);
                    builder.setSpan(spanBlankImage, i, end,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }

        // Catches missing letters that the coloring cannot show. Example: for "aple" against
        // "apple", if all four typed positions are matched, every character is green, but 4 != 5
        // still marks the attempt wrong.
        if (test.trim().length() != right.length()) {
            noError = false;
        }

        // 如果单词拼写的字母对了，会判定为正确
        // 这时候，需要判定单词本身是否正确，若长短子母都完全相等，后面再比较全等也不会正确
        // 那就需要将单词完全标红才行
        if (noError && !test.equals(right)) {
            // Adds a red span over the whole text on top of the per-character spans.
            builder.setSpan(new ForegroundColorSpan(mRed), 0, test.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        mInputSpell.setText(builder);

        // Wrong: the colored attempt shows for 2 s, the correct word for the next 2 s, and the
        // hint returns at 4 s. Right: the correct word shows at once and the hint returns at 2 s.
        if (!noError) {
            mTimerTv.setTextColor(mRed);
            mInputSpell.postDelayed(jumpToRight, 2000);
            mInputSpell.postDelayed(jumpToHint, 4000);
        } else {
            mTimerTv.setTextColor(mGreen);
            mInputSpell.post(jumpToRight);
            mInputSpell.postDelayed(jumpToHint, 2000);
        }

        // The icon depends on mSpell, which stopPractice set before calling checkSpell.
        showAlertIcon();
    }

    private boolean isSpellRight() {
        String right = mDictEntity.word;
        // Exact, case-sensitive comparison with the trimmed input.
        return right.equals(mSpell);
    }

    private void showAlertIcon() {
        int iconId = isSpellRight()
                ? R.drawable.ic_spell_right_alert
                : R.drawable.ic_spell_wrong_alert;
        Drawable drawable = getResources().getDrawable(iconId);
        // setCompoundDrawables draws nothing useful unless the drawable has bounds, so they are
        // set from its minimum size.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        mInputSpell.setCompoundDrawables(null, null, drawable, null);
    }

    private void hideAlertIcon() {
        mInputSpell.setCompoundDrawables(null, null, null, null);
    }

    private void showScore(String word, long time) {
        mCurrScoreTile.setVisibility(View.VISIBLE);
        // -1 means no stored score for this word. Example: with a stored 5000 and a right attempt
        // of 7000, the old 5000 is shown; an attempt of 4000 is shown in green and stored.
        int history = WordbookDataStore.getInstance().getSpellScore(word);
        String type;
        if (isSpellRight()) {
            if (time > history && history != -1) {
                mBestScoreTv.setText(mTimerTv.longToTimeStr(history));
            } else {
                mBestScoreTv.setText(mTimerTv.longToTimeStr(time));
                mBestScoreTv.setTextColor(mGreen);
                // The long time is narrowed to int before storage.
                WordbookDataStore.getInstance().addSpellScore(word, (new Long(time)).intValue());
            }
            mBestScoreLayout.setVisibility(View.VISIBLE);
            type = "correct";
        } else {
            // A wrong attempt never updates the store; it only shows the existing best, if there
            // is one.
            if (history == -1) {
                mBestScoreLayout.setVisibility(View.GONE);
            } else {
                mBestScoreTv.setText(mTimerTv.longToTimeStr(history));
                mBestScoreLayout.setVisibility(View.VISIBLE);
            }
            type = "incorrect";
        }
        com.youdao.dict.statistics.Stats.doShowWordbookPractiseResultStatistics(
                "wordbook_practice_spell_score",
                null,
                String.valueOf(time),
                type,
                mDictEntity.word);
    }

    private void playScoreAnim() {
        // Example: a 300 px best block and a 120 px timer give a slide of (300 - 120) / 2 = 90 px.
        int transX = (mBestScoreLayoutW - mTimerTv.getWidth()) / 2;
        Animator transAnim = ObjectAnimator.ofFloat(mTimerTv, "translationX", 0, transX);
        transAnim.setDuration(300);
        transAnim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {}
            @Override
            public void onAnimationEnd(Animator animation) {
                // The timer was stopped in stopPractice, so getTime returns the final attempt
                // time; a cancelled animation never shows the score.
                showScore(mDictEntity.word, mTimerTv.getTime());
            }
            @Override
            public void onAnimationCancel(Animator animation) {}
            @Override
            public void onAnimationRepeat(Animator animation) {}
        });
        transAnim.start();
    }

    private void hideScore() {
        mBestScoreLayout.setVisibility(View.GONE);
        mCurrScoreTile.setVisibility(View.GONE);
    }

    private View.OnKeyListener mOnKeyListener;
    public void setEditInputListener() {
        mOnKeyListener =
                new View.OnKeyListener() {
                    @Override
                    public boolean onKey(View v, int keyCode, KeyEvent event) {

                        // A null event cannot be classified, so it is left to default handling.
                        if (event == null) {
                            return false;
                        }

                        if (event.getAction() == KeyEvent.ACTION_DOWN) {
                            switch (keyCode) {
                                case KeyEvent.KEYCODE_DPAD_CENTER:
                                case KeyEvent.KEYCODE_ENTER:
                                    // Enter or D-pad center confirms the attempt; returning true
                                    // consumes the key so the input gets no newline.
                                    stopPractice();
                                    return true;
                            }
                        }
                        return false;
                    }
                };

        mInputSpell.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Acts on release only, and only when idle or finished, so touches during spelling
                // or help just move the cursor.
                if (event.getAction() == MotionEvent.ACTION_UP
                        && (mStats == Stats.NONE || mStats == Stats.SPELLING_OVER)) {
                    // Cancels pending result runnables so they cannot overwrite the new attempt's
                    // empty input with the old answer or hint.
                    mInputSpell.removeCallbacks(jumpToRight);
                    mInputSpell.removeCallbacks(jumpToHint);
                    startPractice();
                    // startPractice's setHint hid the cursor; showing it again and clearing the
                    // hint makes the input ready for typing.
                    if (!isInputCursorVisible()) {
                        setInputCursorVisible(true);
                        mInputSpell.setHint("");
                        mInputSpell.requestFocus();
                        mInputSpell.setFocusableInTouchMode(true);
                    }
                }
                // Returning false lets the input still handle the touch itself for focus and
                // cursor placement.
                return false;
            }
        });

        mInputSpell.setOnKeyListener(mOnKeyListener);

        mInputSpell.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView textView, int actionId,
                                          KeyEvent keyEvent) {
                boolean handled = false;
                // IME_NULL and IME_ACTION_NONE are accepted as well as DONE, so keyboards that
                // report no specific action can still confirm.
                if (actionId == EditorInfo.IME_ACTION_DONE
                        || actionId == EditorInfo.IME_NULL
                        || actionId == EditorInfo.IME_ACTION_NONE) {
                    stopPractice();
                    handled = true;
                }
                return handled;
            }
        });
    }

    @Override
    public void onMaxTimeEvent() {
        // Reaching the timer limit ends the attempt as if the user had confirmed it, then a toast
        // explains why.
        stopPractice();
        DictToast.show(getActivity().getApplicationContext(), R.string.spell_practice_over_maxtime_alert);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (!isVisibleToUser) {
            //if not visible, hide the keyboard
            KeyboardUtils.hideSoftKeyboard(getActivity(), getView());
            // This can be called before the view exists, when the widgets are not yet bound, so
            // discarding waits for a view.
            if (getView() != null) {
                discardPractice();
            }
        } else {
            //if visible, show the keyboard
            KeyboardUtils.showSoftKeyBoard(getActivity(), mInputSpell);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Cancels pending result runnables so they do not change the input while the fragment is
        // stopped.
        mInputSpell.removeCallbacks(jumpToRight);
        mInputSpell.removeCallbacks(jumpToHint);
    }

}

/*
 * Query input field for dictionary lookup, built on an auto-sizing edit text. Text changes are
 * reported to an OnQueryChangedListener, and Enter or D-pad center to an OnQueryRequestedListener,
 * both with the trimmed text. The key listener and text watcher are attached only while the view
 * is in a window, and they are removed for silent updates so that setQueryWithoutNotify changes
 * the text without a report. setTextAlone also skips the report, using a flag instead. Below
 * Android M the typeface switches to a bundled Tibetan font whenever the text holds Tibetan
 * characters, and back to the default when it does not.
 */
package com.youdao.dict.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnKeyListener;

import com.youdao.common.log.YLog;
import com.youdao.dict.R;
import com.youdao.dict.queryserver.localtemp.LanUtils;
import com.youdao.dict.statistics.Stats;

/**
 * 查词时顶部的输入框
 */
public class DictQueryInputView extends AutoFitSizeEditText {
    private OnQueryChangedListener changedListener;
    private OnQueryRequestedListener requestedListener;
    private TextWatcher textWatcher;
    private OnKeyListener keyListener;
    private Typeface fontTibet;
    /**
     * False only during setTextAlone, where it stops the text watcher from reporting the change
     * while the font switch still runs.
     */
    private boolean isCallValid = true;
    /**
     * Tracks which typeface is set, so the watcher only calls setTypeface when the text moves
     * between Tibetan and non-Tibetan.
     */
    private boolean isFontTibetNow = false;
    private int mPx12dp;
    private int mPx57dp;
    private int mTextColorOnInput;
    private int mTextColor;

    public DictQueryInputView(Context context) {
        super(context);
        init();
    }

    public DictQueryInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DictQueryInputView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    @SuppressWarnings("deprecation")
    private void init() {
        // On M and later the font is never loaded, so fontTibet stays null; the watcher's font
        // branch, guarded by the same version check, never uses it there.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            fontTibet = Typeface.createFromAsset(getContext().getAssets(), "updatable/webfront/icon/NotoSansTibetan-Regular.ttf");
            if (isFontTibetNow) {
                setTypeface(fontTibet);
            } else {
                setTypeface(Typeface.DEFAULT);
            }
        }
        // Right padding values used by swithToBigger, converted from dp with the display density;
        // at density 3.0, for example, they are 36px and 171px.
        mPx12dp = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, this.getResources()
                .getDisplayMetrics());
        mPx57dp = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 57, this.getResources()
                .getDisplayMetrics());
        mTextColorOnInput = this.getResources().getColor(R.color.dark_gray);
        mTextColor = this.getResources().getColor(R.color.G6);
        initListener();
    }

    public interface OnQueryChangedListener {
        public void onQueryChanged(CharSequence newQuery);
    }

    public interface OnQueryRequestedListener {
        public void onQueryRequested(CharSequence query);
    }

    public void setOnQueryChangedListener(OnQueryChangedListener listener) {
        changedListener = listener;
    }

    public void setOnQueryRequestedListener(OnQueryRequestedListener listener) {
        requestedListener = listener;
    }

    public void setQuery(String query) {
        // query must be non-null because its length is read below.
        setText(query);

        //selection must be at end.
        setSelection(query.length());
    }

    public void setQueryWithoutNotify(String query) {
        clearListeners();
        setQuery(query);
        // A null window token means the view is detached. onAttachedToWindow adds the listeners
        // later, so adding them here too would register the watcher twice.
        if (getWindowToken() != null) {
            addListeners();
        }
    }

    /**
     * On Meizu phones a focused field opens the system keyboard again, so while another input
     * panel (handwriting, speech) types into this field (blink true) the field keeps its blinking
     * cursor without opening the system keyboard.
     */
    public void shouldBlinkOnMeiZu(boolean blink) {
        if ("Meizu".equalsIgnoreCase(Build.MANUFACTURER) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setShowSoftInputOnFocus(!blink);
            setCursorVisible(true);
        }
    }

    /**
     * Leading and trailing spaces are dropped, so "  cat " is reported and requested as "cat".
     */
    public String getQuery() {
        return getText().toString().trim();
    }

    @Override
    public void setSelection(int index) {
        String query = getText().toString();
        // Clamps only past the end: with text "cat", setSelection(5) puts the cursor at 3.
        index = index > query.length() ? query.length() : index;
        super.setSelection(index);
    }

    @Override
    public boolean onTextContextMenuItem(int id) {
        switch (id) {
            case android.R.id.paste:
                // A paste from the context menu is counted before the normal paste runs.
                Stats.doEventStatistics("paste", "paste_dict", null);
                break;
            default:
                break;
        }
        return super.onTextContextMenuItem(id);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        addListeners();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        clearListeners();
    }

    private OnSetTextAloneListener onSetTextAloneListener;

    /**
     * Unlike setQueryWithoutNotify, this keeps the listeners attached and only skips the change
     * report; the OnSetTextAloneListener is told instead.
     */
    public void setTextAlone(CharSequence text) {
        isCallValid = false;
        setText(text);
        if (onSetTextAloneListener != null) {
            onSetTextAloneListener.onSetTextAlone(text);
        }
        isCallValid = true;
    }

    private void initListener() {
        textWatcher = new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                YLog.d("tibet", "beforeTextChanged() s  = " + s + ", oldText = " + getText());
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                YLog.d("tibet", "onTextChanged() s  = " + s + ", oldText = " + getText());
            }

            @SuppressWarnings("deprecation")
            @Override
            public void afterTextChanged(Editable s) {
                // Checked after every edit, so pasting or deleting Tibetan text switches the font
                // at once.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    if (LanUtils.getInstance().hasTIBETAN(s.toString())) {
                        if (!isFontTibetNow) {
                            setTypeface(fontTibet);
                            isFontTibetNow = true;
                        }
                    } else {
                        if (isFontTibetNow) {
                            setTypeface(Typeface.DEFAULT);
                            isFontTibetNow = false;
                        }
                    }
                }
                if (isCallValid) {
                    notifyQueryChanged();
                }
            }

        };

        keyListener = new OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key-down event is handled, so one press of Enter sends one request; the
                // key-up goes to default handling.
                if (event != null && event.getAction() == KeyEvent.ACTION_DOWN) {
                    switch (keyCode) {
                        // ENTER
                        case KeyEvent.KEYCODE_DPAD_CENTER:
                        case KeyEvent.KEYCODE_ENTER:
                            // Focus is requested again after the current event finishes, keeping
                            // the field focused after Enter.
                            post(new Runnable() {
                                @Override
                                public void run() {
                                    requestFocus();
                                    requestFocusFromTouch();
                                }
                            });

                            notifyQueryRequested();
                            // Returning true consumes the key, so the edit text's own Enter
                            // handling does not run.
                            return true;
                        default:
                            break;
                    }
                }
                return false;
            }

        };
    }

    private void addListeners() {
        setOnKeyListener(keyListener);
        addTextChangedListener(textWatcher);
    }

    private void clearListeners() {
        setOnKeyListener(null);
        removeTextChangedListener(textWatcher);
    }

    private void notifyQueryChanged() {
        if (changedListener != null) {
            changedListener.onQueryChanged(getQuery());
        }
    }

    private void notifyQueryRequested() {
        if (requestedListener != null) {
            requestedListener.onQueryRequested(getQuery());
        }
    }

    public void swithToBigger(boolean isBigger) {
        // isBigger true gives a 12dp right padding and false a 57dp one, which leaves more room at
        // the right edge.
        setPadding(getPaddingLeft(), getPaddingTop(), isBigger ? mPx12dp : mPx57dp, getPaddingBottom());
    }

    public void setTextColorByKeyboard(boolean iskeyboardShow) {
        // Text uses dark_gray while the keyboard is shown and G6 otherwise.
        setTextColor(iskeyboardShow ? mTextColorOnInput : mTextColor);
    }

    public interface OnSetTextAloneListener {
        void onSetTextAlone(CharSequence text);
    }

    public void setOnSetTextAloneListener(OnSetTextAloneListener listener) {
        onSetTextAloneListener = listener;
    }

}

/*
 * A text view that picks its typeface, text size and line spacing from custom attributes, with a
 * separate English set that falls back to the Chinese values, and that cuts its own text to
 * maxLines in onMeasure. Touch events are copied so that a long click can hand YLinkMovementMethod
 * a cancel for the current gesture. setTextAppearance switches between the two sets at run time,
 * and setMaxLinesEnable turns the truncation off.
 */
package com.youdao.dict.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatTextView;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.youdao.common.FontUtils;
import com.youdao.common.log.YLog;
import com.youdao.dict.R;
import com.youdao.dict.widget.richtext.YLinkMovementMethod;

public class YTextView extends AppCompatTextView {

    /**
     * Font codes read from attributes; setupTypeface maps each one to a FontUtils typeface, and
     * any other value gives Typeface.DEFAULT.
     */
    public static final  int FONT_DEFAULT           = 0;
    public static final  int FONT_TIBETAN           = 1;
    public static final  int FONT_AVERTASED         = 2;
    public static final  int FONT_GEORGIA           = 3;
    public static final  int FONT_HELVETICANEUE     = 4;
    public static final  int FONT_HELVETICANEUE_LT  = 5;

    private int     enFont;
    private boolean isClickSpnaable;
    public int      yFont;                  // 中文 字体
    private float   yTextSize;              // Text Size
    private float   yLineSpacingExtra;      // 行间距

    /**
     *  指定maxlines的属性
     */
    private        int     maxLines;

    /**
     * 英文行间距
     */
    private float   enLineSpaceExtra;


    /**
     * When false, onMeasure leaves the text uncut.
     */
    private boolean isEnableMaxLines = true;

    private final static String TAG = "YTextView";
    /**
     * Width of six dots in the paint at init time, reserved at the end of the last allowed line.
     */
    private float ellipseLength;
    private SpannableStringBuilder spanStringBuilder;
    private Rect rect;

    public YTextView(Context context) {
        super(context);
        init(context,null);
    }

    public YTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context,attrs);
    }

    public YTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context,attrs);
    }


    private boolean isEnglish;

    private void init(Context context,AttributeSet attrs){
        // Attributes are read by index in R.styleable.YTextView; -1 marks an absent English value,
        // which is replaced by the Chinese one below.
        TypedArray array                = context.obtainStyledAttributes(attrs,R.styleable.YTextView);
        yFont                           = array.getInteger(7,FONT_DEFAULT); //default font
        maxLines                        = array.getInteger(0,Integer.MAX_VALUE);
        yLineSpacingExtra               = array.getDimension(1,0.0f);
        isClickSpnaable                 = array.getBoolean(2,false);
        isEnglish                       = array.getBoolean(3,false);
        enLineSpaceExtra                = array.getDimension(5,-1);
        enTextSize                      = array.getDimension(4,-1);
        enFont = array.getInteger(6,-1);
        array.recycle();

        // Captured after the superclass applied the XML, so it holds the declared size;
        // setTextAppearance(false) restores it.
        yTextSize = getTextSize();
        enFont = enFont == -1 ? yFont : enFont;
        enTextSize = enTextSize == -1 ? yTextSize : enTextSize;
        enLineSpaceExtra = enLineSpaceExtra == -1 ? yLineSpacingExtra : enLineSpaceExtra;

        // English mode sets the size too; otherwise the size is left as declared.
        if (isEnglish){
            setTextAppearance(true);
        }else {
            setupTypeface(yFont);
            setLineSpacing(yLineSpacingExtra, 1.0f);
        }

        spanStringBuilder = new SpannableStringBuilder();
        ellipseLength = getPaint().measureText("......");
        rect = new Rect();

        if (isClickSpnaable){
            setMovementMethod(YLinkMovementMethod.getInstance());
        }

        // Returns false so normal long-click handling still runs; the stored copy is recycled and
        // cleared so the cancel is sent only once per gesture.
        setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (mRecentMoveEvent != null) {
                    MotionEvent cancelEvent = MotionEvent.obtain(mRecentMoveEvent);
                    cancelEvent.setAction(MotionEvent.ACTION_CANCEL);
                    CharSequence text = getText();
                    if (text instanceof Spannable) {
                        YLinkMovementMethod.getInstance().onTouchEvent(YTextView.this, (Spannable) text, cancelEvent);
                    }
                    cancelEvent.recycle();
                    mRecentMoveEvent.recycle();
                    mRecentMoveEvent = null;
                }
                return false;
            }
        });

    }

    private MotionEvent mRecentMoveEvent;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Keeps a copy of the latest event of the current gesture. It is cleared on up or cancel, so
        // a later long click has nothing stale to cancel.
        if (mRecentMoveEvent != null) {
            mRecentMoveEvent.recycle();
        }
        // The framework may reuse the passed event after dispatch, so a copy is kept.
        mRecentMoveEvent = MotionEvent.obtain(event);
        final int action = event.getAction();
        if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
            // No more long's
            mRecentMoveEvent.recycle();
            mRecentMoveEvent = null;
        }
        return super.onTouchEvent(event);
    }

    /**
     * Switches all three properties together; the English values equal the Chinese ones when their
     * attributes are absent.
     */
    public void setTextAppearance(boolean isEnglish){
        if(isEnglish){
            setupTypeface(enFont);
            setTextSize(TypedValue.COMPLEX_UNIT_PX ,enTextSize);
            setLineSpacing(enLineSpaceExtra, 1.0f);
        }else {
            setupTypeface(yFont);
            setTextSize(TypedValue.COMPLEX_UNIT_PX ,yTextSize);
            setLineSpacing(yLineSpacingExtra, 1.0f);
        }
    }
    private float enTextSize;


    /**
     * Keeps bold when the current typeface is bold, so a bold XML style survives the font change.
     */
    private void setupTypeface(Integer font) {
        Typeface typeface = Typeface.DEFAULT;
        switch (font) {
            case FONT_TIBETAN:
                typeface = FontUtils.createTibetan();
                break;

            case FONT_AVERTASED:
                typeface = FontUtils.createAvertastd();
                break;

            case FONT_GEORGIA:
                typeface = FontUtils.createGeorgia();
                break;

            case FONT_HELVETICANEUE:
                typeface = FontUtils.createHelveticaNeue();
                break;

            case FONT_HELVETICANEUE_LT:
                typeface = FontUtils.createHelveticaNeueLt();
                break;

            default:
                break;
        }
        Typeface originTypeface = getTypeface();
        if (originTypeface!= null && originTypeface.isBold()) {
            setTypeface(typeface, Typeface.BOLD);
        } else {
            setTypeface(typeface);
        }
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (!isEnableMaxLines) {
            return;
        }

        if (maxLines < getLineCount()){
            final int index = maxLines - 1;
            final Layout layout = getLayout();
            final int lineEndTest = layout.getLineEnd(index);

            layout.getLineBounds(index, rect);
            float min_x = rect.width() - ellipseLength;
            int offsetForHorizontal = layout.getOffsetForHorizontal(index, min_x);
            CharSequence subSequence = getText().subSequence(0, offsetForHorizontal);
            YLog.i(TAG,"maxLines = "+ maxLines +",lineEndTest = "+ lineEndTest + ",txt = "+ getText().subSequence(0,lineEndTest));

            // Spanned text keeps its spans and gets "..." appended through the reused builder,
            // while plain text is cut with no marker. Either way the cut replaces the text, so the
            // full string is not kept.
            if (subSequence instanceof Spanned) {
                spanStringBuilder.clear();
                setText(spanStringBuilder.append(subSequence).append("...") );
                YLog.i(TAG,"maxLines = "+ maxLines + "," + getLineCount() +",lineEndTest = "+ offsetForHorizontal + ",txt = "+ getText().subSequence(0,offsetForHorizontal));
            } else {
                setText(subSequence);
            }
            // Measures again so the size matches the shorter text.
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }

    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    /**
     * Disabling also lifts TextView's own line limit; enabling restores only this class's
     * truncation on the next measure.
     */
    public void setMaxLinesEnable(boolean _isEnableMaxLines) {
        isEnableMaxLines = _isEnableMaxLines;
        if (!_isEnableMaxLines) {
            setMaxLines(Integer.MAX_VALUE);
        }
    }

}

/*
 * Overlays OCR results on a captured picture, either as word boxes (take-picture mode) or as text
 * laid over each recognized line (translation mode, chosen by setTransEnable). Two setMocrLayout
 * entry points take either ready word and line beans or a MocrLayout whose lines and characters
 * are turned into beans; both rescale rects from pOrigin's coordinate space to pictureSize's,
 * report the beans to the OnTransDisplayListener, and report RESULT_INVALID to a set listener when
 * no text remains. For a MocrLayout in translation mode, queryTran sends the lines in batches of
 * at most 2000 characters to OcrTranslateTask, whose completion writes translations back into
 * lineBeans and starts the next batch, so batches run one after another and share lineIndex,
 * validCount and the result flags. Views are then built per bean and placed in onLayout from the
 * bean rects, and a per-mode state field moved forward by build, layout and draw makes the
 * display-complete callback fire once after the first draw.
 */
package com.youdao.dict.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.abbyy.mobile.ocr4.layout.MocrCharacter;
import com.abbyy.mobile.ocr4.layout.MocrLayout;
import com.abbyy.mobile.ocr4.layout.MocrTextBlock;
import com.abbyy.mobile.ocr4.layout.MocrTextLine;
import com.youdao.common.Utils;
import com.youdao.common.log.YLog;
import com.youdao.dict.DictApplication;
import com.youdao.dict.DictSetting;
import com.youdao.dict.R;
import com.youdao.dict.common.ocr.LineBean;
import com.youdao.dict.common.ocr.WordBean;
import com.youdao.dict.common.utils.LongmanUtils;
import com.youdao.dict.common.utils.Util;
import com.youdao.dict.model.DictRequest;
import com.youdao.dict.model.DictResponse;
import com.youdao.dict.model.YDLocalDictEntity;
import com.youdao.dict.model.YDWebTranslationEntity;
import com.youdao.dict.queryserver.QueryEventHandler;
import com.youdao.dict.queryserver.QueryService;
import com.youdao.dict.statistics.Stats;
import com.youdao.dict.task.TranslateATask;
import com.youdao.localtransengine.TransEngine;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

/**
 * 用来显示OCR结果。
 */
public class OcrTextGroupView extends FrameLayout implements QueryEventHandler {

    /**
     * Callback order for one result: onRecognizedResultResolved with the beans first, then either
     * onTransResultHandled with RESULT_INVALID or RESULT_FAILURE, or, after the views are laid out
     * and drawn, onTransDisplayCompletedDone.
     */
    public interface OnTransDisplayListener {
        int RESULT_SUCCESS = 0x01;// 成功结果
        int RESULT_INVALID = 0x02;// 无效结果
        int RESULT_FAILURE = 0x03;

        /**
         * Called before the validity check, so listeners see the beans even when the result is
         * later reported invalid.
         */
        void onRecognizedResultResolved(ArrayList<WordBean> wordBeans,
                ArrayList<LineBean> lineBeans, boolean isTransEnable, int calledId);

        void onTransResultHandled(int result, int calledId);

        void onTransDisplayCompletedDone();
    }

    public interface OnTakePicDisplayListener {
        void onTakePicDisplayCompletedDone();
    }

    public static final String TAG = "OcrTextGroupView";

    /**
     * Stored in calledId and passed to every listener callback so the listener can tell which
     * setMocrLayout produced the result.
     */
    public static final int DEAL_WITH_ONLINE_OCR = 0x01;
    public static final int DEAL_WITH_ABBY_OCR = 0x02;

    /**
     * Each mode steps UNSTARTED, then PRODUCTED when its views are built, LAYOUTED in onLayout,
     * and LAYOUT_DISPLAYED in onDraw, where the completion callback fires. The two modes use
     * separate value ranges.
     */
    private static int TRANS_UNSTARTED = 0x00;
    private static int TAKEPIC_UNSTARTED = 0x0A;
    private static int TRANS_PRODUCTED = 0x01;
    private static int TAKEPIC_PRODUCTED = 0x0B;
    private static int TRANS_LAYOUTED = 0x02;
    private static int TAKEPIC_LAYOUTED = 0x0C;
    private static int TRANS_LAYOUT_DISPLAYED = 0x03;
    private static int TAKEPIC_LAYOUT_DISPLAYED = 0x0D;

    /**
     * Only moves forward within one result; setTransEnable(true) and setTakePicEnable(true) are
     * the only resets, so they must be called again before the next result can fire the completion
     * callback.
     */
    private int transProcessState = TRANS_UNSTARTED;
    private int takePicProcessState = TAKEPIC_UNSTARTED;

    private boolean drawEnable = true;
    /**
     * Chooses lines or words in both setMocrLayout methods and in onLayout, so it must be set
     * before a layout is passed in.
     */
    private boolean isTransEnable;
    private boolean isTakePicEnable = false;
    private ArrayList<WordBean> wordBeans;
    private ArrayList<LineBean> lineBeans;

    /**
     * Map each bean to its view so onLayout can place the view at the bean's rect and
     * removeTextViews can take the views out again.
     */
    private HashMap<WordBean, TextView> wordTextViews;
    private HashMap<LineBean, TextView> lineTextViews;

    private Drawable textBg;
    private Drawable textBgBlue;
    private OnTransDisplayListener transDisplayListener;
    private OnTakePicDisplayListener takePicDisplayListener;

    private int quickWordViewPadding;

    private MocrLayout mOcrLayout;
    private OCRResultView ocrResultView;
    private OCRDictEventHandler dictHandler;
    private TextView outTextBoundView;

    /**
     * Starts at the line count and is reduced for each line left blank by translation; queryTran
     * builds the views only if it stays above zero.
     */
    private int validCount = 0;
    /**
     * Holds every batch sent to translation, one newline per line, so it is non-empty once any
     * batch has been sent.
     */
    private StringBuilder allRecognizedForAb;
    /**
     * Set when any batch returns non-null output, even if that output is empty.
     */
    private boolean hasTransResultForAb;
    private TextView lastClick;
    private int screenWidth;
    private int calledId = DEAL_WITH_ABBY_OCR;
    /**
     * Starting size for both text-fitting loops, which shrink from here.
     */
    private float maxTextSizePx = 54;
    private int px_15dp;
    /**
     * Stays true until some batch returns non-empty online (not offline) output; with validCount
     * it chooses between FAILURE and INVALID.
     */
    private boolean isAllContentEmpty = true;

    /**
     * Shows the given view as soon as it is stored.
     */
    public void setOutTextBoundView(TextView outTextBoundView) {
        this.outTextBoundView = outTextBoundView;
        outTextBoundView.setVisibility(VISIBLE);
    }

    public OcrTextGroupView(Context context) {
        this(context, null);
    }

    public OcrTextGroupView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public OcrTextGroupView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        init();
    }

    /**
     * Creates the bean lists and view maps that removeTextViews and onLayout read, so they are
     * never null after construction.
     */
    private void init() {
        wordBeans = new ArrayList<WordBean>();
        lineBeans = new ArrayList<LineBean>();
        wordTextViews = new HashMap<WordBean, TextView>();
        lineTextViews = new HashMap<LineBean, TextView>();
        textBg = getResources().getDrawable(R.drawable.text_white_bounds_bg);
        textBgBlue = getResources().getDrawable(R.drawable.text_blue_bounds_bg);
        quickWordViewPadding = LongmanUtils.dp2px(getContext(), 5.35f);
        px_15dp = Util.dip2px(getContext(), 15);

        screenWidth = Utils.getScreenWH().widthPixels;
    }

    public ArrayList<WordBean> getWordBeans() {
        return wordBeans;
    }

    /**
     * Enabling resets the translation state so the next result can fire
     * onTransDisplayCompletedDone again; disabling leaves the state as it was.
     */
    public void setTransEnable(boolean _isTransEnable) {
        isTransEnable = _isTransEnable;
        if (isTransEnable) {
            transProcessState = TRANS_UNSTARTED;
        }
    }

    public void setTakePicEnable(boolean _isTakePicEnable) {
        isTakePicEnable = _isTakePicEnable;
        if (isTakePicEnable) {
            takePicProcessState = TAKEPIC_UNSTARTED;
        }
    }

    /**
     * Entry point for already recognized beans. In translation mode the lines are shown as given,
     * with no translation step; otherwise the words are cleaned and padded.
     */
    public void setMocrLayout(ArrayList<WordBean> _wordBeans,
            ArrayList<LineBean> _lineBeans, Point pictureSize, Point pOrigin) {

        YLog.d(TAG, "pictureSize = " + pictureSize.toString());
        Utils.getScreenWH();
        removeTextViews();

        float offsetXRatio = 1.0f;
        float offsetYRatio = 1.0f;

        // The ratio maps from pOrigin's space to pictureSize's: pOrigin.x 2000 and pictureSize.x
        // 1000 give 2.0, so a rect left of 400 becomes 200.
        if (pictureSize.x != pOrigin.x) {
            offsetXRatio = pOrigin.x * 1.0f / pictureSize.x;
        }
        if (pictureSize.y != pOrigin.y) {
            offsetYRatio = pOrigin.y * 1.0f / pictureSize.y;
        }

        // 在线ocr识别结果
        calledId = DEAL_WITH_ONLINE_OCR;

        // callback
        if (transDisplayListener != null) {
            // Gets the caller's own list objects, whose beans are then rescaled and filtered in
            // place after this call.
            transDisplayListener.onRecognizedResultResolved(_wordBeans,
                    _lineBeans, isTransEnable, calledId);
        }

        if (isTransEnable) {
            // Only the lines are replaced in this mode; wordBeans keeps whatever an earlier call
            // left.
            lineBeans =  _lineBeans;
            boolean isDataInValid = true;

            if(offsetXRatio != 1.0f || offsetYRatio != 1.0f)    {

                // No early break here, because every rect must be rescaled, not only checked for
                // text.
                for (LineBean lineBean : lineBeans) {
                    if(!TextUtils.isEmpty(lineBean.line)){
                        isDataInValid = false;
                    }
                    lineBean.rect = new Rect((int)(lineBean.rect.left / offsetXRatio),
                            (int)(lineBean.rect.top / offsetYRatio),
                            (int)(lineBean.rect.right / offsetXRatio),
                            (int)(lineBean.rect.bottom / offsetYRatio));
                }
            }else{
                // With no rescaling needed, the loop stops at the first line with text.
                for(LineBean lineBean : lineBeans){
                    if(!TextUtils.isEmpty(lineBean.line)){
                        isDataInValid = false;
                        break;
                    }
                }
            }
            // UI 显示之前的回调
            if ((isDataInValid || lineBeans.size() == 0) && transDisplayListener != null) {
                // The early return happens only when a listener is set; without one, the lines go
                // on to layout.
                transDisplayListener.onTransResultHandled(
                        OnTransDisplayListener.RESULT_INVALID, calledId);
                return;
            }

        } else {
            // Only the words are replaced in this mode; lineBeans keeps its earlier content.
            wordBeans = _wordBeans;
            boolean isDataInValid = true;

            // Dividing by a ratio of 1 keeps the coordinates, and each rect then grows by 1dp per
            // side: at 3px per dp, (10,20,50,40) becomes (7,17,53,43).
            if(offsetXRatio == 1.0f && offsetYRatio == 1.0f){

                for(WordBean wordBean : wordBeans){
                    if(!TextUtils.isEmpty(wordBean.word)){
                        isDataInValid = false;
                    }
                    // The text check above uses the word before filtering, so a word that is only
                    // punctuation still counts as text.
                    wordBean.word = filterWordNoise(wordBean.word);
                    Rect rect = new Rect((int)(wordBean.rect.left / offsetXRatio),
                            (int)(wordBean.rect.top / offsetYRatio),
                            (int)(wordBean.rect.right / offsetXRatio),
                            (int)(wordBean.rect.bottom / offsetYRatio));

                    int px_1dp = LongmanUtils.dp2px(getContext(), 1);
                    rect.left -= px_1dp;
                    rect.right += px_1dp;
                    rect.top -= px_1dp;
                    rect.bottom += px_1dp;

                    wordBean.rect = rect;
                }
            }else{

                // Rescaled words get no 1dp padding, unlike those in the unscaled branch.
                for(WordBean wordBean : wordBeans){

                    if(!TextUtils.isEmpty(wordBean.word)){
                        isDataInValid = false;
                    }
                    wordBean.word = filterWordNoise(wordBean.word);
                    Rect rect = new Rect((int)(wordBean.rect.left / offsetXRatio),
                            (int)(wordBean.rect.top / offsetYRatio),
                            (int)(wordBean.rect.right / offsetXRatio),
                            (int)(wordBean.rect.bottom / offsetYRatio));
                    wordBean.rect = rect;
                }
            }

            // UI 显示之前的回调
            if ((isDataInValid || wordBeans.size() == 0)
                    && transDisplayListener != null) {
                transDisplayListener.onTransResultHandled(
                        OnTransDisplayListener.RESULT_INVALID, calledId);
                return;
            }
        }

        // Reached with valid data, or with invalid data when no listener is set.
        if (isTransEnable) {
            updateTransLayoutWithLineBeans();
        } else {
            updateTakePicLayoutWithWordBeans();
        }
    }

    /**
     * Strips apostrophes and hyphens from both ends but keeps at least one character: "'-rock-'"
     * becomes "rock", while "--" becomes "-".
     */
    private String filterWordNoiseForAb(String word) {
        String result = word;
        boolean isContinue = true;
        while (result.length() > 1 && isContinue) {
            char lastChar = result.charAt(result.length() - 1);
            if (lastChar == '\'' || lastChar == '-') {
                result = result.substring(0, result.length() - 1);
                isContinue = true;
            } else {
                isContinue = false;
            }
        }

        isContinue = true;
        while (result.length() > 1 && isContinue) {
            char firstChar = result.charAt(0);
            if (firstChar == '\'' || firstChar == '-') {
                result = result.substring(1, result.length());
                isContinue = true;
            } else {
                isContinue = false;
            }
        }

        return result;
    }

    /**
     * 去除单词中的双引号，并去除开头结尾的\' .,!?-
     * @param word
     * @return
     */
    private String filterWordNoise(String word) {
        // Quotes anywhere are removed first, then apostrophes, periods, commas, ! ? and hyphens
        // are stripped from the end and then the start while more than one character is left. For
        // example, "\"-hello!\"" becomes "-hello!", then "-hello", then "hello"; "..." ends as
        // ".".
        String result = word.replaceAll("\"", "").trim();

        boolean isContinue = true;
        while (result.length() > 1 && isContinue) {
            char lastChar = result.charAt(result.length() - 1);
            if (lastChar == '\'' || lastChar == '.' || lastChar == ','
                    || lastChar == '!' || lastChar == '?' || lastChar == '-') {
                result = result.substring(0, result.length() - 1);
                isContinue = true;
            } else {
                isContinue = false;
            }
        }


        isContinue = true;
        while (result.length() > 1 && isContinue) {
            char firstChar = result.charAt(0);
            if (firstChar == '\'' || firstChar == '.' || firstChar == ','
                    || firstChar == '!' || firstChar == '?' || firstChar == '-') {
                result = result.substring(1, result.length());
                isContinue = true;
            } else {
                isContinue = false;
            }
        }

        return result;
    }

    /**
     * Entry point for a MocrLayout. It builds a LineBean per text line and, outside translation
     * mode, a WordBean per run of letters read from the characters.
     */
    public void setMocrLayout(MocrLayout _mOcrLayout, Point pictureSize, Point pOrigin) {

        // A zero picture size would make the scale ratios infinite, so such input is ignored
        // without any callback.
        if (_mOcrLayout == null || pictureSize == null || pictureSize.x == 0 || pictureSize.y == 0) {
            return;
        }

        // OCR本地识别结果
        calledId = DEAL_WITH_ABBY_OCR;

        this.mOcrLayout = _mOcrLayout;
        boolean isDataInValid = true;

        float offsetXRatio = 1.0f;
        float offsetYRatio = 1.0f;
        if (pictureSize.x != pOrigin.x) {
            offsetXRatio = pOrigin.x * 1.0f / pictureSize.x;
        }
        if (pictureSize.y != pOrigin.y) {
            offsetYRatio = pOrigin.y * 1.0f / pictureSize.y;
        }

        // A new layout replaces the lines, words and views of an earlier call.
        wordBeans = new ArrayList<WordBean>();
        lineBeans = new ArrayList<LineBean>();
        removeTextViews();
        // Walks blocks, then lines, then characters, in the layout's own order, which becomes the
        // order of lineBeans and wordBeans.
        Collection<MocrTextBlock> textBlocks = mOcrLayout.getTextBlocks();
        String text = mOcrLayout.getText();
        Log.d(TAG, "all text = " + text);
        Iterator<MocrTextBlock> iteratorBlocks = textBlocks.iterator();
        // Holds the current word's letters; it and the box below are emptied whenever a word is
        // stored, and always by the end of a line, so no word spans two lines.
        StringBuilder word = new StringBuilder();
        //words的坐标
        int left = -1;
        // -1 means no character yet. The box is the union of the letters' rects in raw layout
        // coordinates and is scaled only when the word is stored.
        int top = -1;
        int right = -1;
        int bottom = -1;
        while (iteratorBlocks.hasNext()) {
            MocrTextBlock textBlock = iteratorBlocks.next();

            Log.d(TAG, "textBlockBounds = " + textBlock.getBoundingRect()
                    + ",width = " + getWidth() + ",height = " + getHeight()
                    + ",offsetYRatio = " + offsetYRatio + ",offsetXRatio = " + offsetXRatio);

            Collection<MocrTextLine> textLines = textBlock.getTextLines();
            Iterator<MocrTextLine> iteratorLines = textLines.iterator();
            while (iteratorLines.hasNext()) {

                MocrTextLine textLine = iteratorLines.next();
                Rect rectForLine = textLine.getRect();
                // Line rects are scaled at once, in the same way as in the other setMocrLayout.
                rectForLine = new Rect((int)(rectForLine.left / offsetXRatio),
                        (int)(rectForLine.top / offsetYRatio), (int)(rectForLine.right / offsetXRatio),
                        (int)(rectForLine.bottom / offsetYRatio));
                String lineText = textLine.getText();

                // Filtering comes before the text check, so a line made only of dropped symbols
                // counts as empty.
                lineText = filterLineNoise(lineText);
                LineBean lineBean = new LineBean(lineText, rectForLine, 1);

                Log.d(TAG, "rectForLine = " + rectForLine);

                if (isDataInValid && !TextUtils.isEmpty(lineBean.line)) {
                    isDataInValid = false;
                }
                lineBeans.add(lineBean);

                // 翻译模式下不提取字符级别的单词
                if (isTransEnable) {
                    // Translation works on whole lines, so wordBeans stays empty in this mode.
                    continue;
                }

                // Letters, hyphens and apostrophes extend the word; digits, spaces and every other
                // character end it.
                Iterator<MocrCharacter> iteratorcharacters = textLine.getCharacters().iterator();
                while (iteratorcharacters.hasNext()) {
                    MocrCharacter character = iteratorcharacters.next();
                    char ch = character.getUnicode();

                    // 由字符拼出单词
                    if ((ch >= 'a' && ch <= 'z') || (ch >= 'A' && ch <= 'Z')
                            || ch == '-' || ch == '\'') {
                        word.append(ch);
                        Rect rectCh = character.getRect();
                        // Widens the box to cover this character: rects (10,5,20,30) and
                        // (21,8,31,28) give (10,5,31,30).
                        if (left == -1 || left > rectCh.left) {
                            left = rectCh.left;
                        }
                        if (top == -1 || top > rectCh.top) {
                            top = rectCh.top;
                        }
                        if (right == -1 || right < rectCh.right) {
                            right = rectCh.right;
                        }
                        if (bottom == -1 || bottom < rectCh.bottom) {
                            bottom = rectCh.bottom;
                        }
                    } else if (word.length() != 0) {

                        // A non-letter ends the word: its box is scaled, padded by 1dp per side,
                        // and stored with the hyphen and apostrophe trimming.
                        Rect rect = new Rect((int)(left / offsetXRatio),
                                (int)(top / offsetYRatio),
                                (int)(right / offsetXRatio),
                                (int)(bottom / offsetYRatio));

                        int px_1dp = LongmanUtils.dp2px(getContext(), 1);

                        rect.left -= px_1dp;
                        rect.right += px_1dp;
                        rect.top -= px_1dp;
                        rect.bottom += px_1dp;

                        wordBeans.add(new WordBean(filterWordNoiseForAb(word.toString()), rect));
                        // Resets the box sentinels so the next word starts its own box.
                        left = top = right = bottom = -1;
                        word.delete(0, word.length());
                    }
                }

                // 最后一个单词
                if (word.length() != 0) {
                    // A word that runs to the end of the line is stored here, scaled but without
                    // the 1dp padding.
                    Rect rect = new Rect((int)(left / offsetXRatio),
                            (int)(top / offsetYRatio),
                            (int)(right / offsetXRatio),
                            (int)(bottom / offsetYRatio));

                    wordBeans.add(new WordBean(filterWordNoiseForAb(word.toString()), rect));
                    left = top = right = bottom = -1;
                    word.delete(0, word.length());
                }
            }
        }

        // callback
        if (transDisplayListener != null) {
            // Sent after all beans are built, so listeners get the finished lists.
            transDisplayListener.onRecognizedResultResolved(wordBeans,
                    lineBeans, isTransEnable, calledId);
        }

        if (isTransEnable) {

            // Validity comes from the filtered line texts alone.
            if ((isDataInValid || lineBeans.size() == 0)
                    && transDisplayListener != null) {
                transDisplayListener.onTransResultHandled(
                        OnTransDisplayListener.RESULT_INVALID, calledId);
                return;
            }
        } else {

            // Outside translation mode the line text still decides validity, and a result whose
            // lines hold only digits or punctuation yields no words and is also invalid.
            if ((isDataInValid || wordBeans.size() == 0)
                    && transDisplayListener != null) {
                transDisplayListener.onTransResultHandled(
                        OnTransDisplayListener.RESULT_INVALID, calledId);
                return;
            }
        }

        if (isTransEnable) {
            // Resets the translation state shared by queryTran and OcrTranslateTask before the
            // first batch is sent.
            lineIndex = 0;
            validCount = lineBeans.size();
            isAllContentEmpty = true;
            allRecognizedForAb = new StringBuilder();
            hasTransResultForAb = false;

            queryTran();
        } else {
            updateTakePicLayoutWithWordBeans();
        }
    }

    /**
     * Removes the word and line views of an earlier result; the result view stays.
     */
    private void removeTextViews() {
        // Only views in the two maps are removed, so children added some other way, such as the
        // result view, stay.
        for (TextView textView : wordTextViews.values()) {
            removeView(textView);
        }
        for (TextView textView : lineTextViews.values()) {
            removeView(textView);
        }
        wordTextViews.clear();
        lineTextViews.clear();
    }

    /**
     * Builds one view per word and adds it; onLayout later puts each view on its word's rect.
     */
    private void updateTakePicLayoutWithWordBeans() {

        for (WordBean wordTemp : wordBeans) {
            Log.d(TAG, "wordTemp = " + wordTemp.word + ",rect = " + wordTemp.rect);
        }

        for (WordBean wordBean : wordBeans) {
            TextView textView = new TextView(getContext());
            textView.setGravity(Gravity.CENTER);
            // The word is kept as the view's tag; no text is set on the view.
            textView.setTag(wordBean.word);

            textView.setIncludeFontPadding(false);

            float textSizePx = maxTextSizePx;

            int wordWidth = wordBean.rect.width();
            // The word's height is divided by 1.2 to leave room around the glyphs.
            float wordHeight = wordBean.rect.height() / 1.2f;
            // Shrinks by 1px from maxTextSizePx until the word's bounds fit: a 40x24 box allows a
            // height under 20, so a size whose bounds are 30x22 fails and the loop tries 1px less.
            while (textSizePx >= 1) {
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizePx);
                TextPaint paint = textView.getPaint();
                paint.getTextBounds(wordBean.word, 0, wordBean.word.length(),
                        tempRect);

                if (tempRect.width() < wordWidth && tempRect.height() < wordHeight) {
                    YLog.d(TAG, "tempRect = " + tempRect.width() + "," + tempRect.height() + ",:" + wordWidth + "," + wordHeight);
                    break;
                }

                textSizePx -= 1;
            }

            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizePx);
            Log.d(TAG, "textSize = " + textSizePx);


            textView.setTextColor(Color.WHITE);
            textView.setIncludeFontPadding(false);
            textView.setGravity(Gravity.CENTER);
            textView.setBackgroundDrawable(textBg);

            // Wrap-content sizes are only for measuring; onLayout sets the final bounds from the
            // word rect.
            LayoutParams params = new LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT
            );

            textView.setLayoutParams(params);

            addView(textView);
            wordTextViews.put(wordBean, textView);

        }

        // Moves to PRODUCTED even when there are no words, but onLayout moves on only while it
        // loops over at least one word.
        if (takePicProcessState == TAKEPIC_UNSTARTED) {
            takePicProcessState = TAKEPIC_PRODUCTED;
        }

        requestLayout();
    }

    /**
     * Keeps ASCII letters, digits, spaces and ' " _ ? , . ! < >, dropping every other character:
     * "co-op 50%" becomes "coop 50".
     */
    private String filterLineNoise(String lineText) {
        YLog.d(TAG, "filterLineNoise : lineText = "+lineText);
        StringBuilder sb = new StringBuilder();
        int length = lineText.length();

        for (int i = 0; i < length; i++) {
            char ch = lineText.charAt(i);
            if ((ch >= 'a' && ch <= 'z') || (ch >= 'A' && ch <= 'Z')
                    || ch == '\'' || ch == '"' || ch == ' ' || ch == '_'
                    || ch == '?' || ch == ',' || ch == '.' || ch == '!'
                    || ch == '<' || ch == '>' || ch >= '0' && ch <= '9' ) {
                sb.append(ch);
            }

        }

        YLog.d(TAG, "filterLineNoise : sb = "+sb.toString());

        return sb.toString();
    }

    /**
     * Returns false when the point should not have the quick-query view below it. With a visible
     * area of at least twice that view's height, the cut is the area's middle: top 100 and height
     * 1000 give 600, so y 700 returns false.
     */
    private boolean checkShowBelowOrUp(int y) {
        boolean flag = true;

        int quickQueryVeiwH = getResources().getDimensionPixelSize(R.dimen.quick_query_default_height);
        Rect rect = new Rect();
        this.getGlobalVisibleRect(rect);
        int visibleH = rect.height();
        if (visibleH >= quickQueryVeiwH * 2) {

            int visibleTop = rect.top;
            int th = visibleTop + visibleH / 2;

            if (y > th) {
                flag = false;
            }
        } else {
            // In a shorter visible area, the answer is false only when the view would run past the
            // screen's bottom.
            if (y + quickQueryVeiwH > Util.getScreenHeight(getContext()))
            {
                flag = false;
            }
        }

        return flag;
    }

    /**
     * Places the bean views after the normal FrameLayout pass, which would otherwise leave them at
     * the top left.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right,
                            int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (isTransEnable) {
            for (LineBean lineBean : lineBeans) {
                TextView textView = lineTextViews.get(lineBean);
                if (textView != null) {
                    // Line views keep their measured width, but their height always spans the line
                    // rect.
                    textView.layout(lineBean.rect.left, lineBean.rect.top,
                            lineBean.rect.left + textView.getMeasuredWidth(),
                            lineBean.rect.bottom);
                }
                // Inside the loop, so the state moves on only when there is at least one line.
                if (transProcessState == TRANS_PRODUCTED) {
                    transProcessState = TRANS_LAYOUTED;
                }
            }
        } else {
            for (WordBean wordBean : wordBeans) {
                TextView textView = wordTextViews.get(wordBean);
                // An invalid result keeps its words but gets no views.
                if (textView != null) {
                    textView.layout(wordBean.rect.left, wordBean.rect.top,
                            wordBean.rect.right, wordBean.rect.bottom);
                }
                if (takePicProcessState == TAKEPIC_PRODUCTED) {
                    takePicProcessState = TAKEPIC_LAYOUTED;
                }
            }
        }
    }

    /**
     * Only take-picture mode reacts: the overlay becomes 50% black or fully clear.
     */
    public void setDrawEnable(boolean drawEnable) {
        this.drawEnable = drawEnable;
        if (isTakePicEnable) {
            if (drawEnable) {
                setBackgroundColor(getResources().getColor(R.color.black_50_trans));
            } else {
                setBackgroundColor(getResources().getColor(R.color.trans_0_percent_black));
            }

            Collection<TextView> values = wordTextViews.values();
            for(TextView t:values){
                // Both choices clear each word view's background, replacing the bounds drawable
                // set when it was built.
                t.setBackgroundColor(Color.parseColor("#00000000"));
            }
        }
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        YLog.d(TAG, "drawEnable == " + drawEnable);
        super.dispatchDraw(canvas);
    }

    /**
     * Fires each completion callback at most once per result, on the first draw after layout.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (transProcessState == TRANS_LAYOUTED) {
            transProcessState = TRANS_LAYOUT_DISPLAYED;
            if (transDisplayListener != null) {
                transDisplayListener.onTransDisplayCompletedDone();
            }
        }

        if (takePicProcessState == TAKEPIC_LAYOUTED) {
            takePicProcessState = TAKEPIC_LAYOUT_DISPLAYED;
            if (takePicDisplayListener != null) {
                takePicDisplayListener.onTakePicDisplayCompletedDone();
            }
        }
    }

    public void setOnTransDisplayListener(OnTransDisplayListener _listener) {
        transDisplayListener = _listener;
    }

    public void setOnTakePicDisplayListener(OnTakePicDisplayListener _listener) {
        takePicDisplayListener = _listener;
    }

    /**
     * The inflated layout must hold an OCRResultView child with this id; it stays hidden until a
     * dictionary result arrives.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        ocrResultView = (OCRResultView) findViewById(R.id.ocr_result_view);
        ocrResultView.setVisibility(View.INVISIBLE);
    }

    /**
     * Results of queryLocal come back to these handlers, which leave them unused.
     */
    @Override
    public void beforeLoading(DictRequest request) {
    }

    @Override
    public void gotRenderEvent(DictRequest request, DictResponse response) {
    }

    QueryService queryServer = QueryService.getInstance();

    /**
     * Sends text as a request of type 1, whose result goes to dictHandler and is shown in the
     * result view.
     */
    private void queryPic(String text) {
        DictRequest dictRequest = new DictRequest(
                1, text, 0, System.currentTimeMillis());
        queryServer.exec(dictRequest, dictHandler);
    }

    /**
     * Translates one batch covering lineBeans from startLineIndex up to, but not including,
     * endLineIndex, then calls queryTran for the next batch.
     */
    class OcrTranslateTask extends TranslateATask implements TranslateATask.OnTranslateComplete {

        int startLineIndex;
        int endLineIndex;

        public OcrTranslateTask(CharSequence input, int type, int startLineIndex, int endLineIndex) {
            super(input, type);
            setOnTranslateComplete(this);
            this.startLineIndex = startLineIndex;
            this.endLineIndex = endLineIndex;
        }

        @Override
        public void onTranslateComplete(YDWebTranslationEntity result, boolean isOfflineResult) {

            StringBuilder sb = new StringBuilder();
            if (result != null && result.output != null) {
                // The tip string is used as a regular expression pattern, since replaceAll is
                // called with it.
                String string = OcrTextGroupView.this.getResources().getString(R.string.offline_trans_length_limit_tip);
                YLog.d(TAG, "result.output = " + result.output);
                result.output = result.output.replaceAll(string, "");
                hasTransResultForAb = true;
                String transResult = result.output.trim();
                // Output lines are matched to input lines by position, so each newline in the
                // output moves to the next bean.
                String[] trans = transResult.split("\n");
                // The task trims its input, so the batch's leading blank lines were not sent: the
                // output starts at the batch's first line with text. Output lines past the batch
                // have no line of their own.
                int first = startLineIndex;
                while (first < endLineIndex && lineBeans.get(first).line.trim().isEmpty()) {
                    --validCount;
                    ++first;
                }
                for (int i = 0; i < trans.length && first + i < endLineIndex; ++i) {
                    // Unicode separator characters such as no-break spaces become plain spaces
                    // before trimming.
                    String str = trans[i].replaceAll("\\p{Z}", " ").trim();
                    if (!TextUtils.isEmpty(str)) {
                        // Output that is still an English sentence counts as untranslated and is
                        // blanked.
                        boolean enSent = TransEngine.instance().isEnSent(str);
                        if (enSent) {
                            // 译文 都是英文 ，无效结果
                            --validCount;
                            str = "";
                        }
                    } else {
                        --validCount;
                        str = "";
                    }
                    lineBeans.get(first + i).line = str;
                    sb.append(str);
                    if (i != trans.length - 1) {
                        sb.append("\n");
                    }

                }
                // Only non-empty online output is kept; an empty or offline result blanks every
                // line of the batch and takes each from validCount.
                if (!TextUtils.isEmpty(transResult) && !isOfflineResult) {
                    isAllContentEmpty = false;
                } else {
                    for (int i = startLineIndex; i < endLineIndex; ++i) {
                        --validCount;
                        lineBeans.get(i).line = "";
                    }
                }

                // Starting the next batch from the completion makes the batches run one after
                // another, never at once.
                queryTran();
            } else {
                // With no output at all, every line of the batch is blanked and counted as invalid
                // before the next batch starts.
                for (int i = startLineIndex; i < endLineIndex; ++i) {
                    --validCount;
                    lineBeans.get(i).line = "";
                    sb.append("");
                    if (i != endLineIndex - 1) {
                        sb.append("\n");
                    }

                }
                queryTran();
            }
        }

    }

    /**
     * Cursor into lineBeans for the next batch; queryTran moves it forward and the MocrLayout
     * entry point resets it.
     */
    private int lineIndex = 0;
    private static final int max_length_input = 2000;

    /**
     * Sends the next batch, or once all lines are done, either builds the views or reports the
     * failure.
     */
    private void queryTran() {

        if (lineIndex < lineBeans.size()) {
            int start = lineIndex;

            String line = lineBeans.get(lineIndex).line;
            StringBuilder sb = new StringBuilder();
            // The +1 counts the line's newline. Lines of 900, 900 and 300 characters give a batch
            // of the first two (1802 characters), since adding the third would reach 2103.
            while (sb.length() + line.length() + 1 <= max_length_input) {
                sb.append(line);
                sb.append("\n");
                ++lineIndex;
                if (lineIndex >= lineBeans.size()) {
                    break;
                }
                line = lineBeans.get(lineIndex).line;
            }
            int end = lineIndex;

            allRecognizedForAb.append(sb.toString());
            OcrTranslateTask task = new OcrTranslateTask(sb.toString(), 1, start, end);
            task.execute();

            YLog.d(TAG, "** queryTran() -- ");

        } else {

            // All lines are sent here; a count that fell to zero or below means no line is left to
            // show.
            if (validCount <= 0) {
                // FAILURE means text was sent but no batch returned usable online output; INVALID
                // covers the remaining cases.
                if (!TextUtils.isEmpty(allRecognizedForAb) && (!hasTransResultForAb || isAllContentEmpty)) {
                    if (transDisplayListener != null) {
                        transDisplayListener.onTransResultHandled(OnTransDisplayListener.RESULT_FAILURE, calledId);
                    }
                } else {
                    if (transDisplayListener != null) {
                        transDisplayListener.onTransResultHandled(OnTransDisplayListener.RESULT_INVALID, calledId);
                    }
                }
            } else {
                updateTransLayoutWithLineBeans();
            }
        }
    }

    /**
     * Scratch rect for getTextBounds in both fitting loops; each call overwrites it.
     */
    private Rect tempRect = new Rect();

    /**
     * Builds one view per line, sized and placed at the line's rect, with text fitted in two
     * passes.
     */
    private void updateTransLayoutWithLineBeans() {
        long timeCount = 0;
        for (LineBean lineBean : lineBeans) {

            TextView textView = new TextView(getContext());
            textView.setGravity(Gravity.CENTER);
            textView.setText(lineBean.line);
            textView.setIncludeFontPadding(false);

            float textSizePx = maxTextSizePx;

            //统一计算最大字体
            float singleLineHeightSizePx = lineBean.rect.height() * 1.0f / (1.25f * lineBean.lineSize);
            float lineWidthSizePx = lineBean.rect.width();
            int lineCount = lineBean.lineSize;
            // First pass: rect 400x100 with lineSize 2 allows a per-line height under 100 / 2.5 =
            // 40, and the text's full width halved must be under 400.
            while (textSizePx >= 1) {
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizePx);
                TextPaint paint = textView.getPaint();
                paint.getTextBounds(lineBean.line, 0, lineBean.line.length(), tempRect);

                if ((tempRect.width() * 1.0f / lineCount < lineWidthSizePx)
                        && tempRect.height() < singleLineHeightSizePx) {
                    break;
                }

                textSizePx -= 1;
            }

            long tempTimeCount = System.currentTimeMillis();

            // Second pass: measure at the exact rect width with unbounded height and shrink until
            // the wrapped text is shorter than the rect, or until a step would reach zero. The step
            // is a third of the overflow per line and at least 1px. For example, measured 130, rect
            // 100 and lineCount 2 give a step of 30 / 2 / 3 = 5px.
            while (true) {
                int widthMeasurepec = MeasureSpec.makeMeasureSpec(
                        lineBean.rect.width(), MeasureSpec.EXACTLY);
                textView.measure(widthMeasurepec, 0);
                if (textView.getMeasuredHeight() < lineBean.rect.height()) {
                    break;
                }

                float textSize = textView.getTextSize();

                // 超出的高度
                float deltaHeight = textView.getMeasuredHeight()
                        - lineBean.rect.height();
                // A measured height equal to the rect's gives 0 here, which becomes 1 so each
                // round still shrinks by at least 1px.
                if (!(deltaHeight > 0)) {
                    deltaHeight = 1;
                }

                float delta = deltaHeight / lineCount / 3;
                if (delta < 1) {
                    delta = 1;
                }

                YLog.d(TAG, "textSize = " + textSize
                                + ",after textSize-deltaHeight = "
                                + (textSize - deltaHeight) + ",deltaHeight = "
                                + deltaHeight + ",delta =" + delta
                                + ",textSizePx = " + textSizePx
                                + ",text = " + lineBean.line
        );
                textSize -= delta;

                // A step that would reach zero or below leaves the size unchanged and ends the
                // shrinking: the text can get no smaller.
                if (textSize > 0) {
                    textSizePx = textSize;
                } else {
                    break;
                }
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizePx);
            }

            timeCount += System.currentTimeMillis() - tempTimeCount;

            YLog.d(TAG, "finished textSizePx = " + textSizePx);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizePx);
            textView.setTextColor(Color.WHITE);
            textView.setIncludeFontPadding(false);

            // One-line text is centred vertically; wrapped text starts at the top.
            if (lineBean.lineSize == 1) {
                textView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            } else {
                textView.setGravity(Gravity.LEFT | Gravity.TOP);
            }
            // In test mode each line's rect is outlined; otherwise the view has no background.
            if (DictSetting.isOnTest()) {
                textView.setBackgroundDrawable(textBg);
            } else {
                textView.setBackgroundColor(Color.TRANSPARENT);
            }
            // The layout params use the rect's size; onLayout then sets the final bounds from the
            // rect and the measured width.
            LayoutParams params = new LayoutParams(lineBean.rect.width(),
                    lineBean.rect.height()
            );
            textView.setLayoutParams(params);

            addView(textView);
            lineTextViews.put(lineBean, textView);

            // Moves to PRODUCTED with the first line view built; onLayout and onDraw take it from
            // there.
            if (transProcessState == TRANS_UNSTARTED) {
                transProcessState = TRANS_PRODUCTED;
            }
        }
        YLog.d(TAG, "consumed timeCount = " + timeCount);

        requestLayout();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        return super.onTouchEvent(event);
    }

    /**
     * Receives results of queryPic requests and shows them in the result view.
     */
    private class OCRDictEventHandler implements QueryEventHandler {


        @Override
        public void beforeLoading(DictRequest request) {

        }

        @Override
        public void gotRenderEvent(DictRequest request, DictResponse response) {

            // A response with no result leaves the result view as it was.
            YDLocalDictEntity entity = (YDLocalDictEntity) response.result;
            if (entity == null) {
                return;
            }
            ocrResultView.setContent(entity);
            Stats.doPageViewStatistics("ocr", "DictResult_OCR", null);
            ocrResultView.setVisibility(VISIBLE);
        }

    }

    /**
     * Looks up a non-empty word as a request of type 2 in the app's language; the response goes to
     * this view's own gotRenderEvent.
     */
    private void queryLocal(String word, Boolean hasTrans, Boolean hasOutput) {
        if (!TextUtils.isEmpty(word)) {
            word = Util.deleteRedundantSpace(word);
            DictRequest mRequest = new DictRequest(
                    2, word, DictApplication.getInstance().getLanguageId(), System.currentTimeMillis());
            // Carries the two flags and the cleaned word with the request.
            mRequest.data = new Object[]{hasTrans, hasOutput, word};
            queryServer.exec(mRequest, this);
            Stats.doEventStatistics("query", "query_trans_use", "offline", null, null, word);

        }
    }

    @SuppressWarnings("unused")
    private boolean isEN2ZHorZH2EN(String word) {
        return true;
    }
}

package com.netease.prisbook;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.netease.pris.book.manager.BookPageFactoryImpl;
import com.netease.pris.book.model.BookMark;
import com.netease.prisbook.view.pageanimation.NonePageAnimation;
import com.netease.prisbook.view.pageanimation.PageAnimation;
import com.netease.prisbook.view.pageanimation.ShiftPageAnimation;
import com.netease.prisbook.view.pageanimation.SlidePageAnimation;
import com.youdao.dict.R;

/**
 * The reading screen's page: the factory lays the book out and draws a page, this view gives it
 * its size, turns pages through a PageAnimation and opens the menu on a tap in the middle.
 */
public class BookPageView extends View implements PageAnimation.onTurnPageListener {

    /** Page background and text colour of the themes 0-3, and of night mode. */
    private static final int[] THEME_BG = { 0xFFFFFFFF, 0xFFF3E9C6, 0xFFCFE8CC, 0xFFDCE2EA };
    private static final int[] THEME_TEXT = { 0xFF202020, 0xFF3A2E1A, 0xFF1D3320, 0xFF1E2633 };
    private static final int NIGHT_BG = 0xFF1A1A1A;
    private static final int NIGHT_TEXT = 0xFF8A8A8A;
    /** Text size of the levels 0 (huge) to 3 (small), in sp. */
    private static final float[] TEXT_SIZES = { 24, 21, 18, 16 };

    private ReadBookActivity mActivity;
    private BookPageFactoryImpl mFactory;
    private PageAnimation mAnimation;
    private Bitmap mCurPageBitmap;
    private Bitmap mOtherPageBitmap;
    private boolean mOpened;
    private boolean mTurning;
    private boolean mNightMode;
    private int mTheme = 1;
    private int mTextLevel = 3;

    public BookPageView(Context context) {
        this(context, null);
    }

    public BookPageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mAnimation = new NonePageAnimation(context, 0, 0);
        mAnimation.setAnimationListener(this);
    }

    public void setBookPageFactoryImpl(BookPageFactoryImpl factory) {
        mFactory = factory;
        mFactory.setTextSize(textSizePx(mTextLevel));
        // the status line draws the battery, a marked page the bookmark icon, a note the mark icon
        mFactory.setBatteryBg(getResources().getDrawable(R.drawable.book_battery_bg));
        mFactory.setBatteryFg(getResources().getDrawable(R.drawable.book_battery_fg));
        mFactory.setBookMarkIcon(getResources().getDrawable(R.drawable.book_mark_icon));
        mFactory.setMarkIcon(getResources().getDrawable(R.drawable.book_text_icon_note));
        applyColors();
    }

    public void setActivity(ReadBookActivity activity) {
        mActivity = activity;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w <= 0 || h <= 0 || mFactory == null) {
            return;
        }
        mCurPageBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        mOtherPageBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        mAnimation.setSize(w, h);
        mFactory.setSize(w, h);
        if (!mOpened) {
            mOpened = mFactory.openBook() > 0;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mFactory == null) {
            return;
        }
        if (mTurning) {
            mAnimation.Render(canvas);
        } else {
            mFactory.onDraw(canvas);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mFactory == null || !mOpened) {
            return true;
        }
        if (event.getAction() == MotionEvent.ACTION_DOWN && mActivity != null) {
            float x = event.getX();
            if (mActivity.isMenuVisible() || (x > getWidth() / 3 && x < getWidth() * 2 / 3)) {
                mActivity.switchMenu();
                mAnimation.cancel();
                return true;
            }
        }
        return mAnimation.doTouchEvent(event);
    }

    // The animation asks for the neighbour page in the drag direction; none means no turn.
    @Override
    public boolean onTurnPageInit() {
        mFactory.onDraw(new Canvas(mCurPageBitmap));
        boolean forward = mAnimation.DragDirection() != PageAnimation.KDIRECTION_LTOR;
        Canvas other = new Canvas(mOtherPageBitmap);
        boolean has = forward ? mFactory.getNextPage(other) : mFactory.getPrePage(other);
        if (forward) {
            has = has && !mFactory.isLastPage();
            mAnimation.setBitmaps(null, mCurPageBitmap, has ? mOtherPageBitmap : null);
        } else {
            has = has && !mFactory.isFirstPage();
            mAnimation.setBitmaps(has ? mOtherPageBitmap : null, mCurPageBitmap, null);
        }
        mTurning = has;
        return has;
    }

    @Override
    public void onTurnPageDoing() {
        invalidate();
    }

    @Override
    public void onTurnPageComplete(int direction, PageAnimation.TURNRESULT result) {
        if (result == PageAnimation.TURNRESULT.TURNSUCCESS) {
            if (direction == PageAnimation.KDIRECTION_LTOR) {
                mFactory.prePage();
            } else {
                mFactory.nextPage();
            }
        }
        mTurning = false;
        invalidate();
    }

    public void setPageAnimation(int type) {
        Context context = getContext();
        // 0 simulation, 1 translation, 2 none, as the settings store them
        if (type == 0) {
            mAnimation = new SlidePageAnimation(context, getWidth(), getHeight());
        } else if (type == 1) {
            mAnimation = new ShiftPageAnimation(context, getWidth(), getHeight());
        } else {
            mAnimation = new NonePageAnimation(context, getWidth(), getHeight());
        }
        mAnimation.setAnimationListener(this);
    }

    public void setNightMode(boolean night) {
        mNightMode = night;
        mFactory.setIsNight(night);
        applyColors();
        invalidate();
    }

    public void setTheme(int theme) {
        mTheme = theme;
        applyColors();
        invalidate();
    }

    /** A theme picked in the settings also leaves night mode. */
    public void updateTheme(int theme) {
        mNightMode = false;
        mFactory.setIsNight(false);
        setTheme(theme);
    }

    private void applyColors() {
        int i = (mTheme >= 0 && mTheme < THEME_BG.length) ? mTheme : 1;
        // the factories tile the page background, so it is a bitmap of the colour
        Bitmap bg = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        bg.eraseColor(mNightMode ? NIGHT_BG : THEME_BG[i]);
        mFactory.setLeftPageBg(new BitmapDrawable(getResources(), bg));
        mFactory.setTextColor(mNightMode ? NIGHT_TEXT : THEME_TEXT[i]);
        mFactory.setStatusTextColor(mNightMode ? NIGHT_TEXT : THEME_TEXT[i]);
    }

    private float textSizePx(int level) {
        int i = (level >= 0 && level < TEXT_SIZES.length) ? level : 3;
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, TEXT_SIZES[i],
                getResources().getDisplayMetrics());
    }

    public void setTextSize(Integer level) {
        mTextLevel = level == null ? 3 : level;
        if (mFactory.setTextSize(textSizePx(mTextLevel)) && mOpened) {
            mFactory.reLayout();
        }
        invalidate();
    }

    public void changeTextSize(int level) {
        setTextSize(level);
    }

    public void setBatteryPercentage(float percentage) {
        mFactory.setBatteryPercentage(percentage);
        invalidate();
    }

    public void reopenBook() {
        mFactory.closeBook();
        mOpened = mFactory.openBook() > 0;
        invalidate();
    }

    public boolean canReOpening() {
        return mFactory != null;
    }

    public void refresh() {
        mFactory.refresh();
        invalidate();
    }

    public void closeBook() {
        mFactory.closeBook();
        mOpened = false;
    }

    public void updateBookStat() {
        if (mOpened) {
            mFactory.updateBookStat();
        }
    }

    /** Drops a text selection first; true when there was one. */
    public boolean onBackPressed() {
        if (mFactory.getSelectBitmap() != null || mFactory.getMarkBlockRect() != null) {
            mFactory.clearMark();
            mFactory.clearSelectBitmap();
            invalidate();
            return true;
        }
        return false;
    }

    public void goToPercentage(float percentage, boolean smoothly) {
        mFactory.goToPercentage(percentage, smoothly);
        invalidate();
    }

    public void goToChapter(String chapterId, int chapterIndex, boolean reLoad) {
        mFactory.goToChapter(chapterId, chapterIndex, reLoad);
        invalidate();
    }

    public void goToBookMark(String chapterId, int chapterIndex, int paragraph, int word, boolean isBookTag,
            boolean reLoad) {
        mFactory.goToBookMark(chapterId, chapterIndex, paragraph, word, isBookTag, reLoad);
        invalidate();
    }

    public void goToSearch(int index) {
        mFactory.goToSearch(index);
        invalidate();
    }

    public float getPercentage() {
        return mOpened ? mFactory.getPercentage() : 0;
    }

    public BookMark getBookMark() {
        return mFactory.getBookMark();
    }

    public boolean checkBookMark() {
        return mOpened && mFactory.checkBookMark();
    }

    public boolean addBookMark() {
        boolean ret = mFactory.addBookMark();
        invalidate();
        return ret;
    }

    public boolean deleteBookMarks() {
        boolean ret = mFactory.deleteBookMarks();
        invalidate();
        return ret;
    }

    public void addLastReadMark() {
        if (mOpened) {
            mFactory.addLastReadBookMark();
        }
    }

    public String getCurrentTocChapterId() {
        return mFactory.getCurrentTocChapterId();
    }

    public int getCurrentTocChapterIndex() {
        return mFactory.getCurrentTocChapterIndex();
    }
}

/*
 * Runs the full-screen reader for one book. It loads the book model from the launching intent,
 * picks an EPUB or generic page factory for the page view, restores the last reading position, and
 * applies the stored theme, night mode and text size. A top title bar and a bottom grid menu
 * toggle together with slide animations. The grid opens settings and navigation panels whose
 * controls write both to the page view and to ManagerBook storage. onNewIntent jumps within the
 * book or reopens it, the battery receiver lives only between onResume and onPause, and finish
 * records the last-read mark.
 */
package com.netease.prisbook;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.netease.pris.book.manager.BookExtType;
import com.netease.pris.book.manager.BookPageFactory;
import com.netease.pris.book.manager.ILaunch;
import com.netease.pris.book.manager.PrisBookPageFactory;
import com.netease.pris.book.model.BookMark;
import com.netease.pris.book.model.BookModel;
import com.netease.pris.book.model.MimeType;
import com.netease.pris.util.ManagerBook;
import com.youdao.bisheng.activity.FeedbackActivity;
import com.youdao.bisheng.service.StatisticAgent;
import com.youdao.dict.DictApplication;
import com.youdao.dict.R;
import com.youdao.dict.services.QuickQueryService;

/**
 * The activity is itself the click listener for the title bar buttons, both bookmark icons and the
 * navigation arrows, and onClick dispatches on the view id.
 */
public class ReadBookActivity extends Activity implements OnClickListener {

    /**
     * Request codes for startActivityForResult. onActivityResult ignores KRequest_login_for_upload
     * entirely and acts only on a successful KRequest_search result. The table-of-contents button
     * sends KRequest_Toc.
     */
    public static final int KRequest_search = 100;
    public static final int KRequest_Login = 101;
    public static final int KRequest_Toc = 102;
    public static final int KRequest_login_for_upload = 103;

    /**
     * Application context captured at the end of onCreate and used to name the component for the
     * feedback intent.
     */
    private Context contextThis;

    private static final String TAG = "ReadBookActivity";

    /**
     * Static, so the value passed to startReadBookActivity survives until the new instance's
     * onCreate hands it to BookModel. A launch through LaunchReadBook reuses whatever was stored
     * last, and the value stays null if startReadBookActivity has never run.
     */
    private static String key = null;
    /**
     * Extra keys shared by LaunchReadBook, which writes them, and by the no-type branch of
     * onNewIntent, which reads them back.
     */
    private static final String EXTTYPE = "exttype";
    private static final String MIMETYPE = "mimetype";
    private static final String SUBMIMETYPE = "submimetype";

    /**
     * Set only in onNewIntent when a reopen request carries a path, a MIME type and an extension
     * type; they are then copied into the rebuilt BookModel.
     */
    private String mFilePath;
    private String mExtType;
    private MimeType mMimeType;
    private MimeType mSubMimeType;

    private RelativeLayout mMainView;
    private View mTitleBar;
    private View mMenuBar;
    private Button mBuyBtn;

    private View mSettingBar;
    private View mThemeSettingBar;
    private View mFontSettingBar;
    private View mTurnPageSettingBar;
    private View mBrightnessSettingBar;

    private SeekBar mNavigationSeekBar;
    private TextView mNavigationTipTv;
    private View mNavigationBar;
    /**
     * Position saved before the last seek-bar jump or back/forward step. doNavigationBack and
     * doNavigationForward swap it with the current position, and doNavigation clears it each time
     * the panel opens.
     */
    private BookMark mLastBookMark;
    private RelativeLayout mfirstGuidView;

    /**
     * Built once by initAnimation and reused by every switchMenu call.
     */
    private TranslateAnimation mTitleBarAppear;
    private TranslateAnimation mMenuBarAppear;
    private TranslateAnimation mTitleBarDisappear;
    private TranslateAnimation mMenuBarDisappear;

    private SeekBar mBrightnessSeekBar;

    private BookPageView mBookPageView;

    private BroadcastReceiver mBroadcastReceiver;
    private IntentFilter mBatteryLevelFilter;

    /**
     * Parallel arrays: grid position i shows icon mMenuItems[i] with label mMenuDescs[i], and the
     * click handler dispatches on the icon id, not the position. Slot 1 is rewritten between the
     * day and night icons whenever the mode changes, so any reordering must keep the day/night
     * entry at index 1.
     */
    private MenuAdapter mMenuAdapter;
    private int[] mMenuItems = new int[] { R.drawable.ic_set, R.drawable.ic_day, R.drawable.ic_page,
            R.drawable.ic_cloud };
    private int[] mMenuDescs = new int[] { R.string.bookitem_setting, R.string.bookitem_day, R.string.bookitem_jump,
            R.string.bookitem_feedback };
    /**
     * Stays true until onCreate has restored the last-read position, so finish skips the last-read
     * mark for an activity that never completed setup.
     */
    private boolean isInit = true;
    boolean guideEnabled = true;

    /**
     * Start of the current visible reading span in milliseconds. It is reset in onCreate, in
     * onResume and after each onStop report.
     */
    private long startTime;

    /**
     * Stores the key statically before starting, because only the file path travels in the intent;
     * a null key becomes an empty string. The activity reads the static in onCreate, so a second
     * call before that runs also replaces the key for the first launch.
     */
    public static void startReadBookActivity(Context context, String filepath, String keyPara) {
        Intent intent = new Intent(context, ReadBookActivity.class);
        intent.putExtra("filePath", filepath);
        if (keyPara == null)
            key = "";
        else
            key = keyPara;
        context.startActivity(intent);
    }

    /**
     * Auto-repeat for the brightness bar. A message with what -1 or 1 moves the bar one step down
     * or up. Every message, whatever its what, is re-posted 100 ms later with the same what, so
     * the loop runs until removeCallbacksAndMessages clears it. Each step fires onProgressChanged,
     * so the window brightness follows.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {

            if (msg.what == -1)
                mBrightnessSeekBar.incrementProgressBy(-1);
            else if (msg.what == 1)
                mBrightnessSeekBar.incrementProgressBy(1);
            sendEmptyMessageDelayed(msg.what, 100);
        }
    };

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Full screen while reading; switchMenu adds FLAG_FORCE_NOT_FULLSCREEN to bring the status
        // bar back while the menus are shown.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        DictApplication.getInstance().reset();

        String filePath = getIntent().getStringExtra("filePath");
        // setBookModel is called before every BookModel.Instance() call in this method, so the
        // state, key and statistics below all go to the model for this path.
        BookModel.setBookModel(filePath);

        Intent intent = getIntent();
        // A chapter id plus a chapter index other than -1 in the intent seeds the opening
        // position, with paragraph and word defaulting to 0, the chapter start. jumpToLastReaded
        // below may override this with the stored last-read mark.
        if (intent != null) {
            String chapterId = intent.getStringExtra("chapterid");
            int chapterIndex = intent.getIntExtra("chapterindex", -1);
            int paragraph = intent.getIntExtra("paragraph", 0);
            int word = intent.getIntExtra("word", 0);
            if (chapterId != null && chapterIndex != -1) {
                BookModel.Instance().setInitBookState(chapterId, chapterIndex, paragraph, word);
            }
        }
        BookModel.Instance().setKey(key);
        // Creates the receiver and filter only; registration waits for onResume.
        monitorBatteryState();
        setContentView(R.layout.read_book);

        mMainView = (RelativeLayout) findViewById(R.id.read_book_layout);

        mBookPageView = (BookPageView) findViewById(R.id.book_page_view);

        // Paths ending in "epub" get the PrisBookPageFactory and any other path gets the generic
        // BookPageFactory. The test is case-sensitive, so "BOOK.EPUB" takes the generic one.
        if (filePath.endsWith("epub")) {
            mBookPageView.setBookPageFactoryImpl(new PrisBookPageFactory(this));
        } else {
            mBookPageView.setBookPageFactoryImpl(new BookPageFactory(this));
        }
        mBookPageView.setActivity(this);

        // setListeners assigns mTitleBar, mMenuBar and every panel view, so it must precede the
        // post on mMenuBar and every later use of those fields.
        setListeners();
        initScreenBrightness();
        initAnimation();
        // Deferred until the menu bar is processed by its message queue. The title bar then gets
        // full width, the title-bar height dimension and a top margin of the application's
        // mTitleBarHeight, and is pinned to the parent's top (-1 is RelativeLayout.TRUE).
        mMenuBar.post(new Runnable() {
            public void run() {
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT,
                        getResources().getDimensionPixelSize(R.dimen.book_title_bar_height));
                lp.setMargins(0, DictApplication.getInstance().mTitleBarHeight, 0, 0);
                lp.addRule(RelativeLayout.ALIGN_PARENT_TOP, -1);
                mTitleBar.setLayoutParams(lp);
            }
        });
        jumpToLastReaded();
        // From here on, finish writes a last-read mark.
        isInit = false;

        // Night mode comes from storage. In day mode the stored background is applied and menu
        // slot 1 offers night; in night mode slot 1 offers day. This overrides the day values
        // setListeners just wrote, and the grid picks them up when it draws.
        boolean isNight = ManagerBook.getThemeIsNight();
        mBookPageView.setNightMode(isNight);

        if (!isNight) {
            int backgournd = ManagerBook.getBackGround();
            mBookPageView.setTheme(backgournd);
            mMenuItems[1] = R.drawable.ic_night;
            mMenuDescs[1] = R.string.bookitem_night;
        } else {
            mMenuItems[1] = R.drawable.ic_day;
            mMenuDescs[1] = R.string.bookitem_day;
        }

        // The stored text-size level goes straight to the page view; levels 0 to 3 match the huge
        // through small buttons in the settings panel.
        Integer level = ManagerBook.getTextSize();
        mBookPageView.setTextSize(level);

        StatisticAgent.addAction("openNativeBookEpub", BookModel.Instance().getBookId(), null);
        startTime = System.currentTimeMillis();
        contextThis = getApplicationContext();
    }

    /**
     * If a last-read bookmark is stored, it is copied into the current intent as a "bookmark"
     * extra set and seeds BookModel's initial state, replacing any chapter given by the launch
     * intent. With no stored mark, the intent and state are left unchanged.
     */
    private void jumpToLastReaded() {
        Intent data = getIntent();
        BookMark bookMark = ManagerBook.getLastReadBookMark();
        if (bookMark != null) {
            data.putExtra("type", "bookmark");
            data.putExtra("chapterid", bookMark.mChapterId);
            data.putExtra("chapterindex", bookMark.mChapterIndex);
            data.putExtra("paragraph", bookMark.mParagraph);
            data.putExtra("word", bookMark.mWord);
            String type = BookExtType.EXT_TYPE_SUBSCRIBE;
            String localType = BookExtType.EXT_TYPE_LOCAL;
            BookModel.Instance().setInitBookState(bookMark.mChapterId, bookMark.mChapterIndex, bookMark.mParagraph,
                    bookMark.mWord);
        }
    }

    /**
     * Applies the stored brightness, a 0 to 100 percentage, to this window only. Null means never
     * set and leaves the system brightness alone.
     */
    private void initScreenBrightness() {
        boolean bSet = false;

        WindowManager.LayoutParams lp = getWindow().getAttributes();

        Float screenBrightness = ManagerBook.getScreenBrightness();
        if (screenBrightness == null) {
            screenBrightness = Float.valueOf(-1.0f);
        }

        if (screenBrightness.floatValue() != -1.0f) {
            // Maps 0..100 onto 25..255 out of 255, so the screen never goes fully dark. For
            // example, 0 gives 25/255 ≈ 0.098, 50 gives (115 + 25) / 255 ≈ 0.549, and 100 gives
            // 1.0. doSetBrightness uses the same formula.
            float a = (screenBrightness / 100.0f * 230.0f + 25.0f) / 255.0f;
            lp.screenBrightness = a;
            bSet = true;
        }

        boolean lightAlways = false;
        if (lightAlways) {
            lp.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
            bSet = true;
        }

        if (bSet) {
            getWindow().setAttributes(lp);
        }
    }

    /**
     * The title bar slides in from 30% of the parent's height above its resting place over 300 ms
     * and leaves in 100 ms. The menu bar slides in from one of its own heights below and leaves
     * the same way. Visibility is set separately by the switchMenu methods.
     */
    private void initAnimation() {
        mTitleBarAppear = new TranslateAnimation(TranslateAnimation.ABSOLUTE, 0, TranslateAnimation.ABSOLUTE, 0,
                TranslateAnimation.RELATIVE_TO_PARENT, -0.3f, TranslateAnimation.RELATIVE_TO_SELF, 0);
        mTitleBarAppear.setDuration(300);

        mTitleBarDisappear = new TranslateAnimation(TranslateAnimation.ABSOLUTE, 0, TranslateAnimation.ABSOLUTE, 0,
                TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_PARENT, -0.3f);
        mTitleBarDisappear.setDuration(100);

        mMenuBarAppear = new TranslateAnimation(TranslateAnimation.ABSOLUTE, 0, TranslateAnimation.ABSOLUTE, 0,
                TranslateAnimation.RELATIVE_TO_SELF, 1, TranslateAnimation.RELATIVE_TO_SELF, 0);
        mMenuBarAppear.setDuration(300);

        mMenuBarDisappear = new TranslateAnimation(TranslateAnimation.ABSOLUTE, 0, TranslateAnimation.ABSOLUTE, 0,
                TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 1);
        mMenuBarDisappear.setDuration(100);
    }

    /**
     * Looks up the bars and panels, wires every clickable view, and configures the menu grid and
     * the navigation seek bar. It must run after setContentView and before switchMenu,
     * hidePopupBar or doSetting use the fields it fills.
     */
    private void setListeners() {
        mTitleBar = findViewById(R.id.book_title_bar);
        mTitleBar.setOnClickListener(this);
        mMenuBar = findViewById(R.id.book_menu_bar);

        ImageView iv = (ImageView) mTitleBar.findViewById(R.id.book_back_btn);
        iv.setOnClickListener(this);

        iv = (ImageView) mTitleBar.findViewById(R.id.book_toc_btn);
        iv.setOnClickListener(this);

        iv = (ImageView) mTitleBar.findViewById(R.id.book_mark_no_iv);
        iv.setOnClickListener(this);

        iv = (ImageView) mTitleBar.findViewById(R.id.book_mark_yes_iv);
        iv.setOnClickListener(this);

        // The sync icon and the buy button start hidden; setBuyBtnVisible is the only way the buy
        // button is shown again here.
        iv = (ImageView) mTitleBar.findViewById(R.id.imageView_synchronize);
        iv.setOnClickListener(this);
        iv.setVisibility(View.GONE);
        mBuyBtn = (Button) mTitleBar.findViewById(R.id.button_buy);
        mBuyBtn.setVisibility(View.GONE);
        mBuyBtn.setOnClickListener(this);

        GridView gv = (GridView) mMenuBar.findViewById(R.id.book_menu_grid);

        boolean isNightMode = false;
        if (isNightMode) {
            mMenuItems[1] = R.drawable.ic_night;
            mMenuDescs[1] = R.string.bookitem_night;
        } else {
            mMenuItems[1] = R.drawable.ic_day;
            mMenuDescs[1] = R.string.bookitem_day;
        }

        mMenuAdapter = new MenuAdapter();
        gv.setAdapter(mMenuAdapter);

        gv.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Dispatch is on the icon resource currently at that position, so both ic_day and
                // ic_night land in the same toggle branch whatever slot 1 shows.
                switch (mMenuItems[position]) {
                case R.drawable.ic_set:
                    doSetting();
                    break;
                case R.drawable.ic_day:
                case R.drawable.ic_night: {
                    hidePopupBar();
                    // Toggles the stored night flag rather than a local field and applies it to
                    // the page view. Slot 1 then offers the opposite mode, so entering night shows
                    // the day icon. The flag is stored after the grid is refreshed.
                    boolean mode = ManagerBook.getThemeIsNight();
                    if (!mode) {
                        mode = true;
                    } else {
                        mode = false;
                    }
                    mBookPageView.setNightMode(mode);

                    mMenuItems[1] = mode ? R.drawable.ic_day : R.drawable.ic_night;
                    mMenuDescs[1] = mode ? R.string.bookitem_day : R.string.bookitem_night;
                    ((BaseAdapter) gv.getAdapter()).notifyDataSetChanged();

                    ManagerBook.storeThemeIsNight(mode);
                }
                    break;
                case R.drawable.ic_page:
                    doNavigation();
                    break;
                case R.drawable.ic_search: {
                    hidePopupBar();
                }
                    break;
                case R.drawable.ic_cloud: {

                    // The feedback text is "bookFeedback:" followed by the book id and title
                    // joined by colons. The activity itself starts FeedbackActivity; the
                    // application context only supplies the package for the component.
                    Intent intent = new Intent();
                    intent.putExtra("feedbackData", "bookFeedback:" + BookModel.Instance().getBookId() + ":"
                            + BookModel.Instance().getBookTitle());
                    intent.setClass(contextThis, FeedbackActivity.class);
                    startActivity(intent);

                }
                default:
                    break;
                }
            }
        });

        // Each settings sub-panel is wired once here. Its listeners read and write ManagerBook on
        // every click, so reopening the panel needs no rewiring.
        mSettingBar = mMenuBar.findViewById(R.id.book_setting);
        mSettingBar.setOnClickListener(this);

        mThemeSettingBar = mSettingBar.findViewById(R.id.theme_setting);
        doSetTheme(mThemeSettingBar);

        mFontSettingBar = mSettingBar.findViewById(R.id.fontsize_setting);
        doSetTextSize(mFontSettingBar);

        mBrightnessSettingBar = mSettingBar.findViewById(R.id.brightness_setting);
        doSetBrightness(mBrightnessSettingBar);

        mTurnPageSettingBar = mSettingBar.findViewById(R.id.pageTurn_setting);
        doSetTurnPage(mTurnPageSettingBar);

        mNavigationBar = mMenuBar.findViewById(R.id.book_navigation_setting);
        mNavigationBar.setOnClickListener(this);

        iv = (ImageView) mNavigationBar.findViewById(R.id.book_navigation_back);
        iv.setOnClickListener(this);

        iv = (ImageView) mNavigationBar.findViewById(R.id.book_navigation_forward);
        iv.setOnClickListener(this);

        mNavigationSeekBar = (SeekBar) mNavigationBar.findViewById(R.id.book_navigation_setting_seekbar);
        mNavigationTipTv = (TextView) mNavigationBar.findViewById(R.id.book_navigation_setting_tip);
        mNavigationTipTv.setText("0.00%");

        // Progress runs 0..1000, a tenth of a percent per step. While dragging, only the tip text
        // changes, e.g. progress 375 gives 0.375 and "37.50%"; the book moves only when the drag
        // ends.
        mNavigationSeekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                float percentage = progress / 1000.0f;
                String s = String.format("%.2f%%", percentage * 100);
                mNavigationTipTv.setText(s); // set tip text
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The position is saved before the jump so the back arrow can return to it, and
                // the bookmark icon is then refreshed for the new page.
                mLastBookMark = mBookPageView.getBookMark();
                float percentage = seekBar.getProgress() / 1000.0f;
                String s = String.format("%.2f%%", percentage * 100);
                mNavigationTipTv.setText(s); // set tip text

                mBookPageView.goToPercentage(percentage, true);
                switchMarkBtn(mBookPageView.checkBookMark());
            }
        });
        // The max becomes 1000 here, matching the thousandths used by both listeners and by
        // updateNavigationBar.
        mNavigationSeekBar.setProgress(0);
        mNavigationSeekBar.setMax(1000);
    }

    /**
     * GONE rather than INVISIBLE, so a hidden buy button takes no room in the title bar.
     */
    public void setBuyBtnVisible(boolean visible) {
        if (visible) {
            mBuyBtn.setVisibility(View.VISIBLE);
        } else {
            mBuyBtn.setVisibility(View.GONE);
        }
    }

    /**
     * Closes whichever popup panel is open and refreshes the grid. The highlight background that
     * MenuAdapter.getView derives from panel visibility is cleared as a result.
     */
    private void hidePopupBar() {
        if (mSettingBar.getVisibility() == View.VISIBLE) {
            mSettingBar.setVisibility(View.GONE);
            mMenuAdapter.notifyDataSetChanged();
        }

        if (mNavigationBar.getVisibility() == View.VISIBLE) {
            mNavigationBar.setVisibility(View.GONE);
            mMenuAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Swaps between the book_mark_yes_iv and book_mark_no_iv icons: true shows the yes icon and
     * false the no icon. The no icon's current visibility decides whether anything changes, so
     * repeated calls with the same value do nothing.
     */
    private void switchMarkBtn(boolean yes) {

        ImageView iv = (ImageView) findViewById(R.id.book_mark_no_iv);
        if (yes) {
            if (iv.getVisibility() == View.VISIBLE) {
                iv.setVisibility(View.GONE);
                iv = (ImageView) findViewById(R.id.book_mark_yes_iv);
                iv.setVisibility(View.VISIBLE);
            }
        } else {
            if (iv.getVisibility() != View.VISIBLE) {
                iv.setVisibility(View.VISIBLE);
                iv = (ImageView) findViewById(R.id.book_mark_yes_iv);
                iv.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Menu bar visibility stands for both bars, since every switch method changes them together.
     */
    public boolean isMenuVisible() {
        return mMenuBar.getVisibility() == View.VISIBLE;
    }

    /**
     * Makes the same visibility, window-flag and bookmark-icon changes as switchMenu(boolean), but
     * with no slide animation.
     */
    public void switchMenuWithoutAnimation(boolean show) {
        if (show) {
            hidePopupBar();
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            mTitleBar.setVisibility(View.VISIBLE);
            mMenuBar.setVisibility(View.VISIBLE);

            switchMarkBtn(mBookPageView.checkBookMark());
            mBookPageView.onBackPressed();
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            mTitleBar.setVisibility(View.GONE);

            mMenuBar.setVisibility(View.GONE);
        }
    }

    /**
     * Showing closes any open popup panel, restores the status bar, slides both bars in and
     * refreshes the bookmark icon for the current page. Hiding clears the flag and slides them
     * out. Visibility is set before startAnimation, so the animation plays on a view already in
     * its final state.
     */
    public void switchMenu(boolean show) {
        if (show) {
            hidePopupBar();
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            mTitleBar.setVisibility(View.VISIBLE);
            mTitleBar.startAnimation(mTitleBarAppear);

            mMenuBar.setVisibility(View.VISIBLE);
            mMenuBar.startAnimation(mMenuBarAppear);

            switchMarkBtn(mBookPageView.checkBookMark());
            mBookPageView.onBackPressed();

        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            mTitleBar.setVisibility(View.GONE);
            mTitleBar.startAnimation(mTitleBarDisappear);

            mMenuBar.setVisibility(View.GONE);
            mMenuBar.startAnimation(mMenuBarDisappear);
        }
    }

    /**
     * Toggles on the menu bar's visibility alone and does what switchMenu(false) or
     * switchMenu(true) would. Both the menu key and the back key call it.
     */
    public void switchMenu() {
        if (mMenuBar.getVisibility() == View.VISIBLE) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            mTitleBar.setVisibility(View.GONE);
            mTitleBar.startAnimation(mTitleBarDisappear);

            mMenuBar.setVisibility(View.GONE);
            mMenuBar.startAnimation(mMenuBarDisappear);
        } else {
            hidePopupBar();
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            mTitleBar.setVisibility(View.VISIBLE);
            mTitleBar.startAnimation(mTitleBarAppear);

            mMenuBar.setVisibility(View.VISIBLE);
            mMenuBar.startAnimation(mMenuBarAppear);

            switchMarkBtn(mBookPageView.checkBookMark());
            mBookPageView.onBackPressed();
        }
    }

    /**
     * Renders the title bar into a new ARGB_8888 bitmap of its current size. The bar must already
     * be laid out, because Bitmap.createBitmap throws for a zero width or height.
     */
    public Bitmap getBitmapFromTitleBar() {
        Bitmap bitmap = Bitmap.createBitmap(mTitleBar.getWidth(), mTitleBar.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        mTitleBar.draw(canvas);
        return bitmap;
    }

    public Bitmap getBitmapFromMenuBar() {
        // A view's findViewById matches the view itself first, so this returns mMenuBar, whose id
        // is book_menu_bar; the bitmap takes that bar's size.
        View menuBar = mMenuBar.findViewById(R.id.book_menu_bar);
        Bitmap bitmap = Bitmap.createBitmap(mMenuBar.getWidth(), mMenuBar.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        menuBar.draw(canvas);
        return bitmap;
    }

    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.d(TAG, "onNewIntent");

        // setIntent makes getIntent return this intent from now on, and the menu is closed before
        // any jump.
        setIntent(intent);
        if (this.isMenuVisible()) {
            switchMenu(false);
        }

        // "toc" jumps to a chapter, while "booktag" and "bookmark" jump to a stored position; both
        // clear the refresh flag afterwards. An intent with no type is treated as a request to
        // open a book.
        String type = intent.getStringExtra("type");
        if (type != null) {
            boolean refresh = BookModel.Instance().isRefresh();
            if (type.equalsIgnoreCase("toc")) {
                String chapterId = intent.getStringExtra("chapterid");
                int chapterIndex = intent.getIntExtra("chapterindex", -1);
                if (chapterId != null && chapterIndex != -1) {
                    // When BookModel reports a pending refresh, the book is reopened at the
                    // chapter start (paragraph 0, word 0); otherwise the page view moves to the
                    // chapter in place.
                    if (refresh) {
                        BookModel.Instance().setInitBookState(chapterId, chapterIndex, 0, 0);
                        mBookPageView.reopenBook();
                    } else {
                        mBookPageView.goToChapter(chapterId, chapterIndex, refresh);
                    }
                }
                BookModel.Instance().setRefresh(false);

            } else if (type.equalsIgnoreCase("booktag") || type.equalsIgnoreCase("bookmark")) {
                String chapterId = intent.getStringExtra("chapterid");
                int chapterIndex = intent.getIntExtra("chapterindex", -1);
                int paragraph = intent.getIntExtra("paragraph", 0);
                int word = intent.getIntExtra("word", 0);
                // An empty or missing chapter id skips the jump. Chapter index, paragraph and word
                // are passed as given, with defaults of -1, 0 and 0. The fifth argument is true
                // only for "booktag".
                if (chapterId != null && chapterId.length() > 0) {
                    if (type.equalsIgnoreCase("booktag")) {
                        mBookPageView.goToBookMark(chapterId, chapterIndex, paragraph, word, true, refresh);
                    } else {
                        mBookPageView.goToBookMark(chapterId, chapterIndex, paragraph, word, false, refresh);
                    }
                }

                BookModel.Instance().setRefresh(false);
            }
        } else {
            // A reopen needs a path, taken from the toString of the "extra_subscribe" parcelable,
            // plus a MIME type and an extension type; the sub-MIME type may be null. If any of the
            // three is missing, the current book stays open.
            if (mBookPageView.canReOpening()) {
                Object subscribe = intent.getParcelableExtra("extra_subscribe");
                String filePath = subscribe != null ? subscribe.toString() : null;

                MimeType mimeType = intent.getParcelableExtra(MIMETYPE);
                MimeType subMimeType = intent.getParcelableExtra(SUBMIMETYPE);

                String exttype = intent.getStringExtra(EXTTYPE);
                if ((filePath != null) && (mimeType != null) && (exttype != null)) {
                    mFilePath = filePath;
                    mMimeType = mimeType;
                    mSubMimeType = subMimeType;
                    mExtType = exttype;

                    BookModel.setBookModel(mFilePath);

                    BookModel.Instance().setMimeType(mMimeType);
                    BookModel.Instance().setSubMimeType(mSubMimeType);
                    BookModel.Instance().setExtType(mExtType);

                    BookModel.Instance().setRefresh(false);

                    mBookPageView.reopenBook();
                    return;
                }
            }
        }
    }

    /**
     * Restarts the reading timer, consumes BookModel's refresh flag once, and registers the
     * battery receiver. onPause unregisters it, so the two calls must stay paired or
     * unregisterReceiver throws IllegalArgumentException.
     */
    public void onResume() {
        super.onResume();
        startTime = System.currentTimeMillis();

        boolean refresh = BookModel.Instance().isRefresh();
        BookModel.Instance().setRefresh(false);
        if (refresh) {
            mBookPageView.refresh();
        }

        registerReceiver(mBroadcastReceiver, mBatteryLevelFilter);
    }

    public void onPause() {
        super.onPause();

        Log.d(TAG, "onPause");
        unregisterReceiver(mBroadcastReceiver);
        mBookPageView.updateBookStat();
    }

    public void onStop() {
        // Reports the time since the last start or report under two page-view names and resets the
        // timer so no span is counted twice. It then flushes statistics and closes the quick-query
        // service before the framework stop.
        long now = System.currentTimeMillis();
        StatisticAgent.addPageview("subbook", BookModel.Instance().getBookId(), (now - startTime));
        StatisticAgent.addPageview("readNativeTime", BookModel.Instance().getBookId(), (now - startTime));
        startTime = now;
        StatisticAgent.forceSend();
        QuickQueryService.close(this);
        super.onStop();
    }

    public void onDestroy() {
        Log.d(TAG, "onDestroy");

        // Pending brightness repeat messages are dropped before the handler is released, so none
        // can run against a destroyed activity.
        mHandler.removeCallbacksAndMessages(null);
        mHandler = null;
        mBookPageView.closeBook();

        super.onDestroy();

        System.gc();
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The menu key toggles the bars. The back key is offered to the page view first and then
        // closes a visible menu; only if neither consumes it does the default handling run, which
        // finishes the activity.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            switchMenu();
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mBookPageView.onBackPressed()) {
                return true;
            }
            if (isMenuVisible()) {
                switchMenu();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Volume key releases are consumed so they never reach the default handling.
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            return true;
        } else {
            return super.onKeyUp(keyCode, event);
        }
    }

    public void finish() {
        // Records the last-read mark only once onCreate has finished restoring the position and
        // the page view exists, then logs the close event.
        if (mBookPageView != null && !isInit)
            mBookPageView.addLastReadMark();

        StatisticAgent.addAction("closeEPUBNativeBook", BookModel.Instance().getBookId(), null);
        super.finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.book_back_btn:

            hidePopupBar();
            finish();
            break;
        // Opens the table of contents with the book id and the current chapter, sliding in from
        // the left.
        case R.id.book_toc_btn: {

            hidePopupBar();
            Intent intent = new Intent(this, BookTocActivity.class);

            intent.putExtra("bookid", BookModel.Instance().getBookId());

            intent.putExtra("chapterid", mBookPageView.getCurrentTocChapterId());
            intent.putExtra("chapterindex", mBookPageView.getCurrentTocChapterIndex());
            startActivityForResult(intent, KRequest_Toc);
            overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        }
            break;
        // Adds a mark at the current page; the yes icon is shown only if adding returned true.
        case R.id.book_mark_no_iv: {
            hidePopupBar();
            StatisticAgent.addAction("addBookMark", BookModel.Instance().getBookId(), null);

            boolean ret = mBookPageView.addBookMark();
            switchMarkBtn(ret);
        }
            break;
        // Deletes the marks on this page; the yes icon stays only if deletion returned false.
        case R.id.book_mark_yes_iv: {
            hidePopupBar();
            boolean ret = mBookPageView.deleteBookMarks();
            switchMarkBtn(!ret);
        }
            break;
        case R.id.book_navigation_back: {
            doNavigationBack();
        }
            break;
        case R.id.book_navigation_forward: {
            doNavigationForward();
        }
            break;
        default:
            break;
        }
    }

    /**
     * Builds the battery receiver and its ACTION_BATTERY_CHANGED filter. The receiver is
     * registered in onResume and removed in onPause.
     */
    private void monitorBatteryState() {
        mBroadcastReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                StringBuilder sb = new StringBuilder();

                // Get the battery parameters
                int rawlevel = intent.getIntExtra("level", -1);
                int scale = intent.getIntExtra("scale", -1);
                int status = intent.getIntExtra("status", -1);
                int health = intent.getIntExtra("health", -1);
                int level = -1; // percentage, default -1
                float percentage;

                // The page view is updated only when both the level and the scale are valid.
                // Integer division gives a whole percentage first, so raw 45 of scale 50 gives 90
                // and then 0.9, while raw 1 of scale 3 gives 33 and then 0.33.
                if (rawlevel >= 0 && scale > 0) {
                    level = (rawlevel * 100) / scale;
                    percentage = (float) level / 100;
                    mBookPageView.setBatteryPercentage(percentage);
                }

                sb.append("The phone");

                /**
                 * Deal with special occasions(battery health,no battery)
                 */
                if (BatteryManager.BATTERY_HEALTH_OVERHEAT == health) {
                    sb.append("'s battery feels very hot!");
                } else {
                    switch (status) {
                    case BatteryManager.BATTERY_STATUS_UNKNOWN:
                        sb.append("no battery.");
                        break;
                    case BatteryManager.BATTERY_STATUS_CHARGING:
                        sb.append("'s battery");
                        if (level <= 33)
                            sb.append(" is charging, battery level is low[" + level + "]");
                        else if (level <= 84)
                            sb.append(" is charging.[" + level + "]");
                        else
                            sb.append(" will be fully charged.");
                        break;
                    case BatteryManager.BATTERY_STATUS_DISCHARGING:
                    case BatteryManager.BATTERY_STATUS_NOT_CHARGING:
                        if (level == 0)
                            sb.append(" needs charging right away.");
                        else if (level > 0 && level <= 33)
                            sb.append(" is about ready to be recharged, battery level is low[" + level + "]");
                        else
                            sb.append("'s battery level is[" + level + "]");
                        break;
                    case BatteryManager.BATTERY_STATUS_FULL:
                        sb.append(" is fully charged.");
                        break;
                    default:
                        sb.append("'s battery is indescribable!");
                        break;
                    }
                }
                sb.append(' ');
            }
        };

        mBatteryLevelFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Touches to the right of the page view's width are moved onto its last pixel column
        // before normal dispatch, so no event's x exceeds the page view's range; y is left
        // unchanged.
        if (ev.getX() >= mBookPageView.getWidth()) {
            ev.setLocation(mBookPageView.getWidth() - 1, ev.getY());
        }
        return super.dispatchTouchEvent(ev);
    }

    private void setBackGround() {
        int ret = 1;
        ImageView select = null;

        switch (ret) {
        case 1:
            select = (ImageView) mThemeSettingBar.findViewById(R.id.theme_yulan1);
            break;
        case 2:
            select = (ImageView) mThemeSettingBar.findViewById(R.id.theme_yulan2);
            break;
        case 3:
            select = (ImageView) mThemeSettingBar.findViewById(R.id.theme_yulan3);
            break;
        default:
            select = (ImageView) mThemeSettingBar.findViewById(R.id.theme_yulan0);
            break;
        }
        select.setImageResource(R.drawable.theme_yulan_select);
    }

    /**
     * Toggles the settings panel, closing navigation first. On open it marks the stored theme
     * swatch (cleared in night mode), the stored text-size button and the stored page-turn button.
     * The grid is refreshed in both cases so the settings item's highlight follows.
     */
    private void doSetting() {
        if (mNavigationBar.getVisibility() == View.VISIBLE) {
            mNavigationBar.setVisibility(View.GONE);
        }

        if (mSettingBar.getVisibility() == View.VISIBLE) {
            mSettingBar.setVisibility(View.GONE);
        } else {
            mSettingBar.setVisibility(View.VISIBLE);

            int ret = ManagerBook.getTheme();
            ImageView select = null;

            // Themes 1, 2 and 3 select the matching swatch; any other value selects swatch 0.
            switch (ret) {
            case 1:
                select = (ImageView) mThemeSettingBar.findViewById(R.id.theme_yulan1);
                break;
            case 2:
                select = (ImageView) mThemeSettingBar.findViewById(R.id.theme_yulan2);
                break;
            case 3:
                select = (ImageView) mThemeSettingBar.findViewById(R.id.theme_yulan3);
                break;
            default:
                select = (ImageView) mThemeSettingBar.findViewById(R.id.theme_yulan0);
                break;
            }

            boolean isNightMode = ManagerBook.getThemeIsNight();
            if (!isNightMode)
                select.setImageResource(R.drawable.theme_yulan_select);
            else
                select.setImageBitmap(null);

            RadioButton btn = null;
            int level = ManagerBook.getTextSize();
            // Only text levels 0 (huge) to 3 (small) and page animations 0 (simulation) to 2
            // (none) map to a button, matching doSetTextSize and doSetTurnPage.
            switch (level) {
            case 0:
                btn = (RadioButton) mFontSettingBar.findViewById(R.id.book_font_huge_btn);
                break;
            case 1:
                btn = (RadioButton) mFontSettingBar.findViewById(R.id.book_font_large_btn);
                break;
            case 2:
                btn = (RadioButton) mFontSettingBar.findViewById(R.id.book_font_middle_btn);
                break;
            case 3:
                btn = (RadioButton) mFontSettingBar.findViewById(R.id.book_font_small_btn);
                break;
            default:
                break;
            }
            btn.setTextColor(getResources().getColor(R.color.book_setting_size_select_color));

            ret = ManagerBook.getPageAnimation();

            switch (ret) {
            case 0:
                btn = (RadioButton) mTurnPageSettingBar.findViewById(R.id.book_page_turn_simulation);
                break;
            case 1:
                btn = (RadioButton) mTurnPageSettingBar.findViewById(R.id.book_page_turn_translation);
                break;
            case 2:
                btn = (RadioButton) mTurnPageSettingBar.findViewById(R.id.book_page_turn_none);
                break;
            default:
                break;
            }
            btn.setTextColor(getResources().getColor(R.color.book_setting_turn_page_select_color));

        }

        mMenuAdapter.notifyDataSetChanged();
    }

    /**
     * Wires the four theme swatches with one listener. The shown selection is derived from
     * ManagerBook.getTheme on each click rather than kept in a field.
     */
    private void doSetTheme(View view) {

        final View sview = view;

        OnClickListener listener = new OnClickListener() {
            @Override
            public void onClick(View v) {

                ImageView sv = null;
                // In day mode, tapping the selected swatch again does nothing; otherwise the old
                // swatch's highlight is cleared. In night mode no swatch is highlighted, so this
                // lookup is skipped and any tap applies.
                boolean nightMode = ManagerBook.getThemeIsNight();
                if (!nightMode) {
                    int ret = ManagerBook.getTheme();

                    switch (ret) {
                    case 1:
                        sv = (ImageView) sview.findViewById(R.id.theme_yulan1);
                        break;
                    case 2:
                        sv = (ImageView) sview.findViewById(R.id.theme_yulan2);
                        break;
                    case 3:
                        sv = (ImageView) sview.findViewById(R.id.theme_yulan3);
                        break;

                    default:
                        sv = (ImageView) sview.findViewById(R.id.theme_yulan0);
                        break;
                    }

                    if (v == sv) {
                        return;
                    }

                    sv.setImageDrawable(null);
                }

                ImageView iv = (ImageView) v;
                iv.setImageResource(R.drawable.theme_yulan_select);

                // The swatch id gives the theme index: yulan1 to yulan3 map to 1 to 3, and yulan0
                // maps to 0.
                int i = 0;
                switch (v.getId()) {
                case R.id.theme_yulan1:
                    i = 1;
                    break;
                case R.id.theme_yulan2:
                    i = 2;
                    break;
                case R.id.theme_yulan3:
                    i = 3;
                    break;
                default:
                    i = 0;
                    break;
                }

                final int finalI = i;
                // The theme update and its storage run later, on the page view's message queue,
                // rather than inside the click.
                mBookPageView.post(new Runnable() {
                    @Override
                    public void run() {
                        mBookPageView.updateTheme(finalI);

                        ManagerBook.storeTheme(finalI);

                        // Choosing a theme while in night mode also leaves night mode. The menu's
                        // slot 1 then offers night and is stored as not-night.
                        if (nightMode) {

                            mMenuItems[1] = R.drawable.ic_night;
                            mMenuDescs[1] = R.string.bookitem_night;
                            GridView gv = (GridView) findViewById(R.id.book_menu_grid);
                            ((BaseAdapter) gv.getAdapter()).notifyDataSetChanged();

                            ManagerBook.storeThemeIsNight(false);
                        }
                    }
                });
            }
        };

        ImageView iv = (ImageView) view.findViewById(R.id.theme_yulan0);
        iv.setOnClickListener(listener);

        iv = (ImageView) view.findViewById(R.id.theme_yulan1);
        iv.setOnClickListener(listener);

        iv = (ImageView) view.findViewById(R.id.theme_yulan2);
        iv.setOnClickListener(listener);

        iv = (ImageView) view.findViewById(R.id.theme_yulan3);
        iv.setOnClickListener(listener);
    }

    /**
     * Seeds the brightness bar from the system setting; changes apply to this window only.
     */
    private void doSetBrightness(View view) {
        mBrightnessSeekBar = (SeekBar) view.findViewById(R.id.book_brightness_seekbar);

        int brightness = -1;
        if (brightness == -1) {
            brightness = 60;
            try {
                // Inverts the 25..255 mapping: system 140 gives 115 and then 115 * 100 / 230 = 50,
                // while any value under 25 becomes 0. If the setting is missing, the bar starts at
                // 60.
                brightness = Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
                brightness = brightness - 25;
                if (brightness < 0) {
                    brightness = 0;
                } else {
                    brightness = (int) (brightness * 100 / 230.0f);
                }

            } catch (Settings.SettingNotFoundException ex) {
            }
        }

        mBrightnessSeekBar.setMax(100);
        mBrightnessSeekBar.setProgress(brightness);

        OnTouchListener touchlistener = new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Log.i(TAG, "doSetBrightness onTouch = " + event.getAction());
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    mHandler.removeCallbacksAndMessages(null);
                }
                return false;
            }
        };

        OnSeekBarChangeListener changeListener = new OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // On release, the brightness is applied once more and the 0..100 progress is
                // stored; initScreenBrightness reads that value at the next start.
                int progress = seekBar.getProgress();
                float alpha = (progress / 100.0f * 230.0f + 25.0f) / 255.0f;

                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.screenBrightness = alpha;
                getWindow().setAttributes(lp);

                ManagerBook.storeScreenBrightness(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Applies the brightness live while dragging but does not store it; progress 100
                // gives 255/255 = 1.0.
                float alpha = (progress / 100.0f * 230.0f + 25.0f) / 255.0f;

                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.screenBrightness = alpha;
                getWindow().setAttributes(lp);
            }
        };

        mBrightnessSeekBar.setOnSeekBarChangeListener(changeListener);
    }

    /**
     * Colors the stored size's button and installs one listener on all four buttons. Levels are 0
     * huge, 1 large, 2 middle and 3 small.
     */
    private void doSetTextSize(View view) {
        RadioButton btn = null;
        int level = ManagerBook.getTextSize();
        switch (level) {
        case 0:
            btn = (RadioButton) view.findViewById(R.id.book_font_huge_btn);
            break;
        case 1:
            btn = (RadioButton) view.findViewById(R.id.book_font_large_btn);
            break;
        case 2:
            btn = (RadioButton) view.findViewById(R.id.book_font_middle_btn);
            break;
        case 3:
            btn = (RadioButton) view.findViewById(R.id.book_font_small_btn);
            break;
        default:
            break;
        }

        btn.setTextColor(getResources().getColor(R.color.book_setting_size_select_color));

        final View sview = view;
        OnClickListener listener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                RadioButton small = (RadioButton) sview.findViewById(R.id.book_font_small_btn);
                RadioButton middle = (RadioButton) sview.findViewById(R.id.book_font_middle_btn);
                RadioButton large = (RadioButton) sview.findViewById(R.id.book_font_large_btn);
                RadioButton huge = (RadioButton) sview.findViewById(R.id.book_font_huge_btn);

                // The previously selected button is derived from the stored level, so the colors
                // stay right even though no selection field is kept.
                int level = ManagerBook.getTextSize();
                RadioButton oldRadioButton = null;

                int normalColor = getResources().getColor(R.color.book_setting_size_color);

                switch (level) {
                case 0:
                    oldRadioButton = huge;
                    break;
                case 1:
                    oldRadioButton = large;
                    break;
                case 2:
                    oldRadioButton = middle;
                    break;
                case 3:
                    oldRadioButton = small;
                    break;
                default:
                    break;
                }

                // Tapping the current button does nothing. Otherwise the colors swap at once, but
                // the page view's size change and the stored level are posted to the page view's
                // queue, and skipped if the stored level already matches the tapped one.
                if (v != oldRadioButton) {
                    oldRadioButton.setTextColor(normalColor);
                    ((RadioButton) v).setTextColor(getResources().getColor(R.color.book_setting_size_select_color));

                    switch (v.getId()) {
                    case R.id.book_font_small_btn:
                        if (ManagerBook.getTextSize().intValue() != 3) {
                            mBookPageView.post(new Runnable() {
                                @Override
                                public void run() {
                                    mBookPageView.changeTextSize(3);
                                    ManagerBook.storeTextSize(3);
                                }
                            });
                        }
                        break;
                    case R.id.book_font_middle_btn:
                        if (ManagerBook.getTextSize().intValue() != 2) {
                            mBookPageView.post(new Runnable() {
                                @Override
                                public void run() {
                                    mBookPageView.changeTextSize(2);
                                    ManagerBook.storeTextSize(2);
                                }
                            });
                        }
                        break;
                    case R.id.book_font_large_btn:
                        if (ManagerBook.getTextSize().intValue() != 1) {
                            mBookPageView.post(new Runnable() {
                                @Override
                                public void run() {
                                    mBookPageView.changeTextSize(1);
                                    ManagerBook.storeTextSize(1);
                                }
                            });
                        }
                        break;
                    case R.id.book_font_huge_btn:
                        if (ManagerBook.getTextSize().intValue() != 0) {
                            mBookPageView.post(new Runnable() {
                                @Override
                                public void run() {
                                    mBookPageView.changeTextSize(0);
                                    ManagerBook.storeTextSize(0);
                                }
                            });
                        }
                        break;
                    default:
                        break;
                    }
                }
            }
        };

        btn = (RadioButton) view.findViewById(R.id.book_font_small_btn);
        btn.setOnClickListener(listener);

        btn = (RadioButton) view.findViewById(R.id.book_font_middle_btn);
        btn.setOnClickListener(listener);

        btn = (RadioButton) view.findViewById(R.id.book_font_large_btn);
        btn.setOnClickListener(listener);

        btn = (RadioButton) view.findViewById(R.id.book_font_huge_btn);
        btn.setOnClickListener(listener);
    }

    /**
     * Follows the same pattern for the page-turn animation, with 0 simulation, 1 translation and 2
     * none. A change is applied to the page view and stored at once rather than posted.
     */
    private void doSetTurnPage(View view) {
        RadioButton btn = null;
        int ret = ManagerBook.getPageAnimation();

        switch (ret) {
        case 0:
            btn = (RadioButton) view.findViewById(R.id.book_page_turn_simulation);
            break;
        case 1:
            btn = (RadioButton) view.findViewById(R.id.book_page_turn_translation);
            break;
        case 2:
            btn = (RadioButton) view.findViewById(R.id.book_page_turn_none);
            break;
        default:
            break;
        }
        btn.setTextColor(getResources().getColor(R.color.book_setting_turn_page_select_color));

        final View sview = view;

        OnClickListener listener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                RadioButton simulationBtn = (RadioButton) sview.findViewById(R.id.book_page_turn_simulation);
                RadioButton translationBtn = (RadioButton) sview.findViewById(R.id.book_page_turn_translation);
                RadioButton noneBtn = (RadioButton) sview.findViewById(R.id.book_page_turn_none);

                RadioButton oldBtn = null;

                int ret = ManagerBook.getPageAnimation();

                switch (ret) {
                case 0:
                    oldBtn = simulationBtn;
                    break;
                case 1:
                    oldBtn = translationBtn;
                    break;
                case 2:
                    oldBtn = noneBtn;
                    break;
                default:
                    break;
                }

                if (v != oldBtn) {
                    oldBtn.setTextColor(getResources().getColor(R.color.book_setting_turn_page_color));
                    ((RadioButton) v).setTextColor(getResources()
                            .getColor(R.color.book_setting_turn_page_select_color));

                    switch (v.getId()) {
                    case R.id.book_page_turn_simulation:
                        mBookPageView.setPageAnimation(0);
                        ManagerBook.storePageAnimation(0);
                        break;
                    case R.id.book_page_turn_translation:
                        mBookPageView.setPageAnimation(1);
                        ManagerBook.storePageAnimation(1);
                        break;
                    case R.id.book_page_turn_none:
                        mBookPageView.setPageAnimation(2);
                        ManagerBook.storePageAnimation(2);
                        break;
                    default:
                        break;
                    }
                }
            }
        };

        btn = (RadioButton) view.findViewById(R.id.book_page_turn_simulation);
        btn.setOnClickListener(listener);

        btn = (RadioButton) view.findViewById(R.id.book_page_turn_translation);
        btn.setOnClickListener(listener);

        btn = (RadioButton) view.findViewById(R.id.book_page_turn_none);
        btn.setOnClickListener(listener);
    }

    /**
     * Toggles the navigation panel, closing settings first. Opening clears the saved position,
     * shows only the back arrow and moves the seek bar to the current reading fraction.
     */
    private void doNavigation() {
        if (mSettingBar.getVisibility() == View.VISIBLE) {
            mSettingBar.setVisibility(View.GONE);
        }

        if (mNavigationBar.getVisibility() == View.VISIBLE) {
            mNavigationBar.setVisibility(View.GONE);
        } else {
            mLastBookMark = null;
            mNavigationBar.findViewById(R.id.book_navigation_back).setVisibility(View.VISIBLE);
            mNavigationBar.findViewById(R.id.book_navigation_forward).setVisibility(View.GONE);

            mNavigationBar.setVisibility(View.VISIBLE);

            updateNavigationBar();
        }

        mMenuAdapter.notifyDataSetChanged();
    }

    private void updateNavigationBar() {
        // Converts the page view's 0..1 fraction to the 0..1000 bar by truncation, e.g. 0.4567
        // gives 456, which onProgressChanged shows as "45.60%".
        float curPercentage = mBookPageView.getPercentage();
        int initProgress = (int) (curPercentage * 1000);
        mNavigationSeekBar.setProgress(initProgress);

    }

    /**
     * Swaps the saved position with the current one and jumps there, so back and forward alternate
     * between two places. For example, at A a drag to B saves A. Back then goes to A, saves B and
     * shows forward; forward returns to B, saves A and shows back. With nothing saved, it does
     * nothing.
     */
    private void doNavigationBack() {
        if (mLastBookMark != null) {
            BookMark bm = mLastBookMark;
            mLastBookMark = mBookPageView.getBookMark();
            mBookPageView.goToBookMark(bm.mChapterId, bm.mChapterIndex, bm.mParagraph, bm.mWord, false, false);

            mNavigationBar.findViewById(R.id.book_navigation_back).setVisibility(View.GONE);
            mNavigationBar.findViewById(R.id.book_navigation_forward).setVisibility(View.VISIBLE);

            updateNavigationBar();
            switchMarkBtn(mBookPageView.checkBookMark());
        }
    }

    /**
     * Mirror of doNavigationBack with the arrows swapped; the position swap is identical.
     */
    private void doNavigationForward() {
        if (mLastBookMark != null) {
            BookMark bm = mLastBookMark;
            mLastBookMark = mBookPageView.getBookMark();
            mBookPageView.goToBookMark(bm.mChapterId, bm.mChapterIndex, bm.mParagraph, bm.mWord, false, false);

            mNavigationBar.findViewById(R.id.book_navigation_back).setVisibility(View.VISIBLE);
            mNavigationBar.findViewById(R.id.book_navigation_forward).setVisibility(View.GONE);

            updateNavigationBar();
            switchMarkBtn(mBookPageView.checkBookMark());
        }
    }

    /**
     * Launcher that copies the MIME types and extension type into the caller's intent under the
     * keys onNewIntent reads, then starts this activity with it. Both version queries report 0.
     */
    public static class LaunchReadBook implements ILaunch {
        public void launch(Context context, MimeType mime, MimeType submime, String extType, Intent data) {
            data.putExtra(MIMETYPE, mime);
            data.putExtra(SUBMIMETYPE, submime);
            data.putExtra(EXTTYPE, extType);
            data.setClass(context, ReadBookActivity.class);
            context.startActivity(data);
        }

        public int getPlugVersion(Context context, MimeType mime, String extType) {
            return 0;
        }

        public int getSupportMinVersion(Context context, MimeType mime, String extType) {
            return 0;
        }
    }

    public static class LaunchReadHtml implements ILaunch {

        public void launch(Context context, MimeType mime, MimeType submime, String extType, Intent data) {
            String path = data.getParcelableExtra("extra_subscribe").toString();

            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.parse("file://" + path), "text/html");

            context.startActivity(intent);
        }

        public int getPlugVersion(Context context, MimeType mime, String extType) {
            return 0;
        }

        public int getSupportMinVersion(Context context, MimeType mime, String extType) {
            return 0;
        }
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Upload-login results return at once without touching the menu. Every other result closes
        // a visible menu, and a successful search with a "searchinfo" index other than -1 jumps to
        // that hit.
        if (requestCode == KRequest_login_for_upload) {
            return;
        } else {

            if (this.isMenuVisible()) {
                switchMenu(false);
            }

            switch (requestCode) {
            case KRequest_search:
                if (resultCode == RESULT_OK) {
                    int index = data.getIntExtra("searchinfo", -1);
                    if (index != -1) {
                        mBookPageView.goToSearch(index);
                    }
                }
                break;
            default:
                break;
            }
        }
    }

    /**
     * Builds grid cells from the parallel icon and label arrays, reusing inflated cells through
     * ItemHolder tags.
     */
    class MenuAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mMenuItems.length;
        }

        @Override
        public Object getItem(int position) {
            return mMenuItems[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            View convertView = view;
            ItemHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(ReadBookActivity.this).inflate(R.layout.book_bottombar_item, null);
                holder = new ItemHolder();
                holder.iv = (ImageView) convertView.findViewById(R.id.icon);
                holder.tv = (TextView) convertView.findViewById(R.id.dec);
                convertView.setTag(holder);
            } else {
                holder = (ItemHolder) convertView.getTag();
            }

            holder.tv.setText(mMenuDescs[position]);
            holder.iv.setImageResource(mMenuItems[position]);
            // A reused cell may still carry a highlight, so its background is cleared first. Only
            // the open panel's item, settings or navigation, is then given the pressed background.
            convertView.setBackgroundDrawable(null);

            if (mSettingBar.getVisibility() == View.VISIBLE && mMenuItems[position] == R.drawable.ic_set) {
                convertView.setBackgroundResource(R.drawable.btn_press_major);
            } else if (mNavigationBar.getVisibility() == View.VISIBLE && mMenuItems[position] == R.drawable.ic_page) {
                convertView.setBackgroundResource(R.drawable.btn_press_major);
            }

            return convertView;
        }

        /**
         * Caches the icon and label views so that reused cells skip findViewById.
         */
        class ItemHolder {
            public ImageView iv;
            public TextView tv;
        }

    };

}

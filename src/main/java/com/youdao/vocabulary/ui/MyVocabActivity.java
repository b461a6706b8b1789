/*
 * Shows either the signed-in user's own vocabulary lists or another user's lists, split into a
 * created tab and a collected tab under a collapsing header that holds an avatar and a name.
 * Callers start it through the static launch helpers, which put an optional user id and a start
 * page into the intent. onReadIntent reads those extras before onInitControls builds the pager and
 * header. On the user's own page, a "more" button opens a popup for creating or importing lists.
 * Importing needs a login, so a login dialog and LoginActivity come first, and mLoginType tells
 * onActivityResult whether to go on to import or to refresh both tabs. An app-bar offset listener,
 * attached only between onResume and onPause, turns pull-to-refresh on or off and animates the tab
 * background, while one static import-success dialog is shared with other activities and closed by
 * its owner.
 */
package com.youdao.vocabulary.ui;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.youdao.dict.R;
import com.youdao.dict.activity.account.LoginActivity;
import com.youdao.dict.activity.base.DictToolBarActivity;
import com.youdao.dict.common.User;
import com.youdao.dict.common.utils.PreferenceUtil;
import com.youdao.dict.common.utils.Util;
import com.youdao.dict.model.UserProfile;
import com.youdao.dict.statistics.Stats;
import com.youdao.dict.widget.DictToast;
import com.youdao.mdict.widgets.CircleImageView;
import com.youdao.vocabulary.fragment.VocabListFragment;
import com.youdao.vocabulary.model.Vocabulary;

import java.util.ArrayList;
import java.util.List;

/**
 * Serves as the click listener for the header name, the more button, the popup items and the login
 * dialog buttons, and receives the queried owner profile from VocabListFragment.
 */
public class MyVocabActivity extends DictToolBarActivity implements
        View.OnClickListener, VocabListFragment.QueryUserFinishedListener {

    /**
     * Public so other screens can reuse it; a RESULT_OK under this code shows the import-success
     * dialog or a toast.
     */
    public static final int REQUEST_CODE_IMPORT_FROM_NOTE = 110;
    private static final int REQUEST_LOGIN = 120;

    /**
     * The name and avatar keys are used for saved instance state, while the user-id and page keys
     * are used for intent extras.
     */
    private static final String NAME_KEY = "name_key";
    private static final String AVATAR_KEY = "avatar_key";
    private static final String USER_ID_KEY = "user_id_key";
    private static final String SELECT_PAGE_KEY = "select_page_key";

    /**
     * Stays null when no id was passed; null and the signed-in user's id are both treated as the
     * user's own page, and the value is handed to both fragments.
     */
    private String mUserId;
    private int mSelectPage;

    /**
     * Holds whether the tab background currently has the scrim colour, so the colour animation
     * runs only when the state flips, not on every offset callback.
     */
    private boolean mIsTabShowScrim = false;

    private PopupWindow mPopupWindow;

    private CircleImageView mAvatar;
    private TextView mTVUserName;
    private ImageView mMore;

    private CollapsingToolbarLayout mCollapsingToolbar;
    private AppBarLayout mAppBarLayout;
    private TabLayout mTabLayout;

    private VocabListFragment mCreateFragment;
    private VocabListFragment mCollectFragment;

    private String mUserName;
    /**
     * mLoginType records why a login was started, and onActivityResult reads it to decide between
     * importing and refreshing.
     */
    private String mAvatarUrl, mLoginType;

    private android.support.v7.app.AlertDialog mLoginDialog;
    /**
     * Static, so the static helpers and other activities share it; showImportSuccessDialog closes
     * any previous one, so at most one exists at a time.
     */
    private static AlertDialog mDialog;
    /**
     * A non-null value means the login dialog's custom views are already bound to the fields
     * below.
     */
    private Window mDialogWindow;

    private TextView mDialogLeftView, mDialogRightView;
    private TextView mDialogTitle, mDialogContent;

    private ToolbarOnOffsetChangedListener onOffsetChangedListener;

    public static void goToMyVocabActivity(Context context) {
        goToMyVocabActivity(context, null);
    }

    public static void goToMyVocabActivity(Context context, String userId) {
        goToMyVocabActivity(context, userId, 0);
    }

    public static void goToMyVocabActivity(Context context, String userId, int selectPage) {
        Intent intent = new Intent(context, MyVocabActivity.class);
        // An empty id is left out of the intent, so the receiver reads null and treats the page as
        // the user's own.
        if (!TextUtils.isEmpty(userId)) {
            intent.putExtra(USER_ID_KEY, userId);
        }
        intent.putExtra(SELECT_PAGE_KEY, selectPage);
        context.startActivity(intent);
    }


    @Override
    protected void onReadIntent(Bundle savedInstanceState) {
        Intent intent = getIntent();
        mUserId = intent.getStringExtra(USER_ID_KEY);
        // The page index defaults to 0, which is the first tab added in setupViewPager, the
        // created lists.
        mSelectPage = intent.getIntExtra(SELECT_PAGE_KEY, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results are ignored for both request codes.
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_CODE_IMPORT_FROM_NOTE) {
                // The default of true makes a missing key count as the first import, which gets
                // the dialog; the flag is then cleared so later imports only toast.
                if (PreferenceUtil.getBoolean("key_first_import_from_note", true)) {
                    showImportSuccessDialog(data.getStringExtra("dictname"), this);
                    PreferenceUtil.putBoolean("key_first_import_from_note", false);
                } else {
                    DictToast.show(getApplicationContext(), R.string.vocab_import_success);
                }
            } else if (requestCode == REQUEST_LOGIN) {
                // The result code alone is not taken as proof of login, so the login state is
                // checked again.
                if (User.getInstance().isLogin()) {
                    showUserInfo();
                    if (TextUtils.equals(this.mLoginType, LoginType.IMPORT_WORDBOOK)) {
                        ImportWordsCategoryActivity.startImportWordsCategoryActivity(this, REQUEST_CODE_IMPORT_FROM_NOTE);
                        // Closes the login dialog and popup once the import screen has been
                        // launched.
                        dismissAllDialog();
                    } else {
                        // A plain login reloads both tabs with the id of the user who just logged
                        // in.
                        mCollectFragment.onPullDownRefresh(User.getInstance().getUserid());
                        mCreateFragment.onPullDownRefresh(User.getInstance().getUserid());
                    }
                } else {
                    DictToast.show(this, "登录失败！");
                }
            }
        }
    }

    @Override
    protected void onInitControls() {
        setTitle(getString(R.string.vocab_my));

        ViewPager viewPager = (ViewPager) findViewById(R.id.viewpager);
        mTabLayout = (TabLayout) findViewById(R.id.tabs);
        // mTabLayout is looked up first because setupViewPager links it to the pager.
        if (viewPager != null) {
            setupViewPager(viewPager);
        }

        mCollapsingToolbar = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar);
        mAppBarLayout = (AppBarLayout) findViewById(R.id.appbar);

        mTVUserName = (TextView) findViewById(R.id.name);
        mAvatar = (CircleImageView) findViewById(R.id.avatar);
        mMore = (ImageView) findViewById(R.id.toolbar_more);
        // The header controls are wired only for the user's own page; for another user, the name
        // and avatar arrive through onQueryUserFinished.
        if (TextUtils.isEmpty(mUserId) || mUserId.equals(User.getInstance().getUserid())) {
            mMore.setVisibility(View.VISIBLE);
            mMore.setOnClickListener(this);

            if (User.getInstance().isLogin()) {
                showUserInfo();
            } else {
                showLoginText();
            }
        }
    }

    /**
     * The name view then shows the login string and becomes clickable; onClick compares its text
     * with that string to decide whether to log in.
     */
    private void showLoginText() {
        setAvatar(null);
        String login = getString(R.string.login);
        mTVUserName.setText(login);
        mTVUserName.setOnClickListener(this);
    }

    private void showUserInfo() {
        UserProfile profile = User.getInstance().getUserProfile();
        // Assumes a profile is available whenever the user is logged in.
        mUserName = profile.nickname;
        mTVUserName.setText(mUserName);
        mAvatarUrl = profile.avatarUrl;
        setAvatar(mAvatarUrl);
    }

    public void login() {
        Intent intent = new Intent(MyVocabActivity.this, LoginActivity.class);
        // Records a statistics event before the login screen opens with the tip text.
        Stats.doVocabularyStatistics("set_login", null, null);
        String loginTips = getString(R.string.vocabulary_login_tips);
        intent.putExtra("tip_text", loginTips);
        startActivityForResult(intent, REQUEST_LOGIN);
    }

    @Override
    protected void onInit() {
        Stats.doPageViewStatistics("set_mine");
    }

    /**
     * A null or empty URL shows the default drawable; otherwise Glide loads the URL with that
     * drawable as placeholder and caches both the source and the transformed image on disk.
     */
    private void setAvatar(String avatarUrl) {
        if (!TextUtils.isEmpty(avatarUrl)) {
            try {
                Glide.with(MyVocabActivity.this)
                        .load(avatarUrl)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .placeholder(R.drawable.avatar_default)
                        .into(mAvatar);
            } catch (Exception e) { // 有可能会错，暂且先捕获这个异常
                e.printStackTrace();
            }
        } else {
            mAvatar.setImageResource(R.drawable.avatar_default);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_vocabulary_my;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Created once and reused, so the same instance can be removed in onPause.
        if (onOffsetChangedListener == null) {
            onOffsetChangedListener = new ToolbarOnOffsetChangedListener();
        }
        // Paired with the removal in onPause, so offset callbacks only arrive while the activity
        // is in the foreground.
        mAppBarLayout.addOnOffsetChangedListener(onOffsetChangedListener);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (onOffsetChangedListener != null) {
            mAppBarLayout.removeOnOffsetChangedListener(onOffsetChangedListener);
        }
    }

    /**
     * Animates the tabs from the second red to the main red the first time the header gets close
     * to collapsed.
     */
    private void showTabScrim() {
        if (mIsTabShowScrim == false) {
            int colorStart = getResources().getColor(R.color.v6_red_second);
            int colorEnd = getResources().getColor(R.color.v6_red);
            animColorChange(colorStart, colorEnd);
            mIsTabShowScrim = true;
        }
    }

    private void hideTabScrim() {
        if (mIsTabShowScrim) {
            int colorStart = getResources().getColor(R.color.v6_red);
            int colorEnd = getResources().getColor(R.color.v6_red_second);
            animColorChange(colorStart, colorEnd);
            mIsTabShowScrim = false;
        }
    }

    /**
     * ofInt drives setBackgroundColor on the TabLayout by property name, and ArgbEvaluator blends
     * each colour channel separately instead of interpolating the packed int, over 430 ms.
     */
    private void animColorChange(int colorStart, int colorEnd) {
        ValueAnimator colorAnim = ObjectAnimator.ofInt(mTabLayout, "backgroundColor", colorStart, colorEnd);
        colorAnim.setEvaluator(new ArgbEvaluator());
        colorAnim.setDuration(430L);
        colorAnim.start();
    }

    private class ToolbarOnOffsetChangedListener implements AppBarLayout.OnOffsetChangedListener {
        @Override
        public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
            // Swipe refresh is enabled only when the offset is 0, meaning the app bar is fully
            // expanded, so the pull gesture only starts from the top.
            mCollectFragment.setSwipeRefreshEnable(verticalOffset == 0);
            mCreateFragment.setSwipeRefreshEnable(verticalOffset == 0);

            // The offset is 0 or negative, so height plus offset is the visible header height;
            // with a height of 600 and a minimum of 150, the scrim shows once the offset drops
            // below -300.
            if ((mCollapsingToolbar.getHeight() + verticalOffset) < (2 * ViewCompat.getMinimumHeight(mCollapsingToolbar))) {
                showTabScrim();
            } else {
                hideTabScrim();
            }
        }
    }

    private void setupViewPager(ViewPager viewPager) {
        ViewPagerAdapter adapter = new ViewPagerAdapter(
                getSupportFragmentManager());
        mCreateFragment = VocabListFragment.newInstance(
                2, mUserId);
        mCollectFragment = VocabListFragment.newInstance(
                3, mUserId);
        // The insertion order fixes the tab order, with created lists at index 0 and collected
        // lists at index 1, and mSelectPage indexes into that order.
        adapter.addFragment(mCreateFragment,
                getString(R.string.create_vocab));
        adapter.addFragment(mCollectFragment,
                getString(R.string.collect_vocab));
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // The tab labels come from the adapter's getPageTitle.
        mTabLayout.setupWithViewPager(viewPager);
        // The selected page is set after tab linking and without scroll animation, so the screen
        // opens directly on that tab.
        viewPager.setCurrentItem(mSelectPage, false);
    }

    /**
     * Keeps two parallel lists in which index i pairs a fragment with its title; getItem hands
     * back the held instances instead of creating new ones.
     */
    public static class ViewPagerAdapter extends FragmentStatePagerAdapter {
        private final List<Fragment> mFragments = new ArrayList<>();
        private final List<String> mFragmentTitles = new ArrayList<>();

        public ViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Fragments are added before setAdapter here; adding after the adapter is attached would
         * need notifyDataSetChanged for the pager to see them.
         */
        public void addFragment(Fragment fragment, String title) {
            mFragments.add(fragment);
            mFragmentTitles.add(title);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragments.get(position);
        }

        @Override
        public int getCount() {
            return mFragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitles.get(position);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.name:
                String login = getString(R.string.login);
                // Only logs in when the name view shows the login text, so tapping a displayed
                // nickname does nothing.
                if (TextUtils.equals(login, mTVUserName.getText().toString())) {
                    this.mLoginType = LoginType.ONLY_LOGIN;
                    login();
                }
                break;
            case R.id.toolbar_more:
                showPopup();
                break;
            // These ids belong to the login dialog's buttons; the import-success dialog uses the
            // same ids but has its own listeners.
            case R.id.tv_cancel:
                dismissAllDialog();
                break;
            case R.id.tv_ok:
                dismissAllDialog();
                // The login type is set before login() so that a successful result continues
                // straight to import.
                this.mLoginType = LoginType.IMPORT_WORDBOOK;
                login();
                break;
            case R.id.create_vocab:
                VocabularyCreateActivity.gotoVocabularyCreateActivity(this);
                dismissPopup();
                break;
            case R.id.import_vocab:
                // A logged-out user with no login dialog open gets the popup closed and the login
                // dialog shown instead of the import screen.
                if (User.getInstance().isLogin() == false && isLoginDialogShowing() == false) {
                    dismissAllDialog();
                    showLoginDialog();
                } else {
                    dismissAllDialog();
                    ImportWordsCategoryActivity.startImportWordsCategoryActivity(this, REQUEST_CODE_IMPORT_FROM_NOTE);
                }
                break;

        }
    }

    private void showPopup() {
        // The popup is inflated once and reused until dismissPopup clears it, and the next open
        // rebuilds it.
        if (mPopupWindow == null) {
            LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.view_my_vocab_popup, null);

            View tvCreate = view.findViewById(R.id.create_vocab);
            View tvImport = view.findViewById(R.id.import_vocab);
            tvCreate.setOnClickListener(this);
            tvImport.setOnClickListener(this);

            mPopupWindow = new PopupWindow();
            mPopupWindow.setContentView(view);
            mPopupWindow.setWidth(Util.dip2px(this, 196));
            mPopupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        // Focus, outside touch and a background drawable together let a tap outside the popup or
        // the back key close it.
        mPopupWindow.setFocusable(true);
        mPopupWindow.setOutsideTouchable(true);
        ColorDrawable cd = new ColorDrawable();
        mPopupWindow.setBackgroundDrawable(cd);
        // The negative y offset of the anchor's height places the popup over the more button
        // rather than below it.
        mPopupWindow.showAsDropDown(mMore, 0, -mMore.getHeight());

        Stats.doVocabShowStatistics("set_create_sheet", "set_mine", null, null);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the login dialog, popup and own import dialog so none outlives this activity's window.
        dismissAllDialog();
        dismissDialog(this);
    }

    private void dismissPopup() {
        if (mPopupWindow != null) {
            mPopupWindow.dismiss();
            // Clearing the field makes showPopup build a fresh popup next time.
            mPopupWindow = null;
        }

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps the displayed name and avatar so they reappear after recreation before any
        // fragment query finishes.
        outState.putString(NAME_KEY, this.mUserName);
        outState.putString(AVATAR_KEY, this.mAvatarUrl);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        String userName = savedInstanceState.getString(NAME_KEY);
        String avatar = savedInstanceState.getString(AVATAR_KEY);
        // Without a saved name, the header falls back to the login prompt.
        if (!TextUtils.isEmpty(userName)) {
            mUserName = userName;
            mTVUserName.setText(mUserName);
        } else {
            showLoginText();
        }
        if (!TextUtils.isEmpty(avatar)) {
            mAvatarUrl = avatar;
            setAvatar(mAvatarUrl);
        }
    }

    @Override
    public void onQueryUserFinished(Vocabulary.User vocabUser) {

        // With no profile or no nickname, the current header is kept, and it only switches to the
        // login prompt when nobody is logged in.
        if (vocabUser == null || TextUtils.isEmpty(vocabUser.getNickname())) {
            if (User.getInstance().isLogin() == false) {
                showLoginText();
            }
            return;
        }
        mUserName = vocabUser.getNickname();
        mTVUserName.setText(mUserName);

        mAvatarUrl = vocabUser.getAvatar();
        setAvatar(mAvatarUrl);
    }

    public static void showImportSuccessDialog(String dictname, Activity context) {
        // Supplies the default action label that is inserted into the dialog title.
        showImportSuccessDialog(dictname, context, "导入");
    }

    public static void showImportSuccessDialog(String dictname, Activity context, String type) {
        // The dictname is required because the view button opens the list by that name, so an
        // empty value shows nothing.
        if (TextUtils.isEmpty(dictname)) {
            return;
        }
        dismissDialog();
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        mDialog = builder.create();
        // The owner is recorded so dismissDialog(Activity) closes the dialog only for the activity
        // that showed it.
        mDialog.setOwnerActivity(context);
        mDialog.setCancelable(false);

        // AlertDialog installs its own layout when first shown, so the width and the custom
        // content are applied after show() to replace it.
        mDialog.show();
        Window window = mDialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = context.getResources().getDimensionPixelSize(R.dimen.vocab_dialog_width);
        window.setAttributes(params);
        mDialog.getWindow().setContentView(getImportSuccessDialogView(dictname, context, type));
    }

    public static void dismissDialog() {
        if (mDialog != null) {
            mDialog.dismiss();
            mDialog = null;
        }
    }

    /**
     * Closes the import dialog only when owner showed it, as owner's window goes away.
     */
    public static void dismissDialog(Activity owner) {
        if (mDialog != null && mDialog.getOwnerActivity() == owner) {
            dismissDialog();
        }
    }

    public static View getImportSuccessDialogView(String dictname, Activity context, String type) {
        View parent = LayoutInflater.from(context).inflate(R.layout.dialog_vocabulary_simple, null);

        TextView title = (TextView) parent.findViewById(R.id.tv_title);
        // The type label is inserted into the formatted title string resource.
        title.setText(String.format(
                Util.getString(R.string.vocab_tipword_success), type));

        TextView subTitle = (TextView) parent.findViewById(R.id.tv_content);
        subTitle.setText(R.string.vocab_import_success_alert);

        LinearLayout twoBtnLayout = (LinearLayout) parent.findViewById(R.id.two_button_layout);

        TextView leftBtn = (TextView) parent.findViewById(R.id.tv_cancel);
        leftBtn.setText("立即查看");
        leftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the shared dialog, then opens the imported list by its name with the
                // source tag from_mine.
                MyVocabActivity.dismissDialog();
                VocabularyListActivity.startVocabularyListActivityById(context,
                        dictname, "from_mine");
            }
        });

        TextView rightBtn = (TextView) parent.findViewById(R.id.tv_ok);
        rightBtn.setText("不再提示");
        rightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyVocabActivity.dismissDialog();
            }
        });

        // The layout has one-button and two-button variants, and this dialog uses the two-button
        // one.
        twoBtnLayout.setVisibility(View.VISIBLE);
        LinearLayout oneBtnLayout = (LinearLayout) parent.findViewById(R.id.one_button_layout);
        oneBtnLayout.setVisibility(View.GONE);

        return parent;
    }

    private void showLoginDialog() {
        // dismissAllDialog clears this field, so every login dialog after a close is a new
        // instance.
        if (mLoginDialog == null) {
            mLoginDialog = new android.support.v7.app.AlertDialog.Builder(this).create();
        }
        mLoginDialog.setCancelable(false);

        // The dialog is not shown while the activity is finishing, because its window is going
        // away.
        if (isFinishing() == false) {
            mLoginDialog.show();
            // Views are looked up and click listeners bound once per dialog instance;
            // dismissAllDialog resets mDialogWindow together with the dialog.
            if (mDialogWindow == null) {
                mDialogWindow = mLoginDialog.getWindow();
                mDialogWindow.setContentView(R.layout.dialog_vocabulary_simple);
                mDialogWindow.findViewById(R.id.one_button_layout).setVisibility(View.GONE);
                mDialogWindow.findViewById(R.id.two_button_layout).setVisibility(View.VISIBLE);

                mDialogLeftView = (TextView) mDialogWindow.findViewById(R.id.tv_cancel);
                mDialogLeftView.setOnClickListener(this);
                mDialogRightView = (TextView) mDialogWindow.findViewById(R.id.tv_ok);
                mDialogRightView.setOnClickListener(this);

                mDialogTitle = (TextView) mDialogWindow.findViewById(R.id.tv_title);
                mDialogContent = (TextView) mDialogWindow.findViewById(R.id.tv_content);
            }
            // The texts are set on every show, including when the views were already bound.
            mDialogTitle.setText("登录以导入单词本分组");
            mDialogContent.setText("登录后可以从单词本导入单词分组以创建词单。");
            mDialogLeftView.setText(getString(R.string.cancel));
            mDialogRightView.setText(getString(R.string.collect_login));
        }
    }

    private boolean isLoginDialogShowing() {
        if (mLoginDialog != null && mLoginDialog.isShowing()) {
            return true;
        }
        return false;
    }

    /**
     * The login dialog is dropped only if it is showing, together with its cached window, and the
     * popup is always closed.
     */
    private void dismissAllDialog() {
        if (isLoginDialogShowing()) {
            mLoginDialog.dismiss();
            mDialogWindow = null;
            mLoginDialog = null;
        }
        dismissPopup();
    }

    /**
     * These strings are compared with TextUtils.equals against mLoginType in onActivityResult.
     */
    public interface LoginType {
        //登录以导入单词本分组
        String IMPORT_WORDBOOK = "import_wordbook";
        // 仅仅用于触发登陆的主动行为
        String ONLY_LOGIN = "only_login";
    }
}

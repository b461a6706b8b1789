/*
 * Vocabulary home screen: a two-tab pager of recommended and recent vocabularies, plus toolbar
 * buttons for search, the user's own vocabularies and an add menu. The add button opens a popup
 * offering create or import. Import needs a logged-in user, so a logged-out user first gets a
 * confirm dialog whose OK button starts LoginActivity for a result, and a successful login result
 * continues to the import screen. The activity is the one click listener for toolbar, popup and
 * dialog views and dispatches on view id; it builds the popup and dialog lazily and releases them
 * in dismissAllDialog. Tab changes reported by the pager adapter are recorded as page-view
 * statistics.
 */
package com.youdao.vocabulary.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.youdao.dict.R;
import com.youdao.dict.activity.account.LoginActivity;
import com.youdao.dict.activity.base.DictToolBarActivity;
import com.youdao.dict.common.User;
import com.youdao.dict.common.utils.PreferenceUtil;
import com.youdao.dict.common.utils.Util;
import com.youdao.dict.statistics.Stats;
import com.youdao.dict.widget.DictToast;
import com.youdao.mdict.annotation.ViewId;
import com.youdao.vocabulary.fragment.VocabHomePagerAdapter;
import com.youdao.vocabulary.fragment.VocabListFragment;
import com.youdao.vocabulary.fragment.VocabRecentFragment;
import com.youdao.vocabulary.fragment.VocabRecommendFragment;
import com.youdao.vocabulary.model.Vocabulary;

/**
 * 词库首页列表
 *
 */
public class VocabHomeListActivity extends DictToolBarActivity
        implements View.OnClickListener, VocabListFragment.QueryUserFinishedListener, VocabHomePagerAdapter.SetPrimaryItemListener {

    /**
     * The two request codes must differ so that onActivityResult can tell an import result from a
     * login result.
     */
    private static final int REQUEST_CODE_IMPORT_FROM_NOTE = 1;
    private static final int REQUEST_LOGIN = 2;

    /**
     * Built on the first showPopup and reused until dismissPopup clears it; a popup closed by an
     * outside touch keeps this reference and is shown again as it is.
     */
    private PopupWindow mPopupWindow;

    /**
     * The view and the four text views below are filled together in showLoginDialog, so the text
     * views can only be used once this view is non-null.
     */
    private View mLoginDialogView;
    private TextView mDialogTitle;
    private TextView mDialogContent;
    private TextView mDialogLeftView;
    private TextView mDialogRightView;
    /**
     * Created once per inflated view; dismissAllDialog resets it together with mLoginDialogView,
     * so the next showLoginDialog rebuilds both.
     */
    private AlertDialog mLoginDialog;

    /**
     * onInitControls calls setOnClickListener on these three buttons, so they must already be
     * bound when it runs.
     */
    @ViewId(R.id.vocabulary_home_search)
    private ImageButton mSearchView;

    @ViewId(R.id.vocabulary_home_add)
    private ImageButton mAddVocabulary;

    @ViewId(R.id.toolbar_user_logo)
    private ImageButton mGotoMyActivity;

    /**
     * Starts the screen from any Context with no extras, which matches the empty onReadIntent.
     */
    public static void gotoVocabHomeListctivity(Context context) {
        Intent intent = new Intent(context, VocabHomeListActivity.class);
        context.startActivity(intent);
    }


    @Override
    public int getLayoutId() {
        return R.layout.activity_vocab_home;
    }

    @Override
    protected void onReadIntent(Bundle savedInstanceState) {
    }

    @Override
    protected void onInitControls() {
        ViewPager viewpager = (ViewPager) findViewById(R.id.viewpager);
        setupViewPager(viewpager);

        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewpager);

        mGotoMyActivity.setOnClickListener(this);
        mAddVocabulary.setOnClickListener(this);
        mSearchView.setOnClickListener(this);

    }

    /**
     * The order of addFragment calls fixes the positions that doPageStats relies on: 0 is
     * recommended and 1 is recent. Registering this activity as the primary-item listener is what
     * feeds those statistics.
     */
    private void setupViewPager(ViewPager viewpager) {
        VocabHomePagerAdapter adapter = new VocabHomePagerAdapter(getSupportFragmentManager());
        adapter.addFragment(VocabRecommendFragment.newInstance(), getString(R.string.vocab_recommand));
        adapter.addFragment(VocabRecentFragment.newInstance(), getString(R.string.vocab_recent));
        adapter.setPrimaryItemListener(this);
        viewpager.setAdapter(adapter);
    }

    /**
     * Positions other than 0 and 1 record nothing.
     */
    private void doPageStats(int position) {
        if (position == 0) {
            Stats.doPageViewStatistics("set_recommend");
        } else if (position == 1) {
            Stats.doPageViewStatistics("set_recent");
        }
    }


    @Override
    protected void onInit() {
    }

    /**
     * Receives clicks from the toolbar buttons, the popup's two entries and the login dialog's two
     * buttons, because each of those views registers this activity. Actions that open another
     * screen also close the popup and the login dialog.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.toolbar_navigation:
                onBackPressed();
                break;
            case R.id.toolbar_user_logo:
                MyVocabActivity.goToMyVocabActivity(this);
                dismissAllDialog();
                break;
            case R.id.vocabulary_home_add:
                showPopup();
                break;
            case R.id.vocabulary_home_search:
                VocabularyQueryActivity.startSearchActivity(this, null, "from_search");
                dismissAllDialog();
                break;
            // tv_cancel and tv_ok belong to the login dialog built in showLoginDialog.
            case R.id.tv_cancel:
                dismissAllDialog();
                break;
            case R.id.tv_ok:
                login();
                break;
            case R.id.create_vocab:
                VocabularyCreateActivity.gotoVocabularyCreateActivity(this);
                dismissAllDialog();
                break;
            case R.id.import_vocab:
                // Only a logged-out user with no login dialog already showing is sent to the
                // dialog. In every other case control falls through and the import screen is
                // started.
                if (!User.getInstance().isLogin() && !isLoginDialogShowing()) {
                    dismissPopup();
                    showLoginDialog();
                    break;
                }

                ImportWordsCategoryActivity.startImportWordsCategoryActivity(this, REQUEST_CODE_IMPORT_FROM_NOTE);
                dismissAllDialog();
                break;
            default:
                break;
        }
    }

    /**
     * Any result other than RESULT_OK is ignored, including a cancelled login or import.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        switch (requestCode) {
            case REQUEST_CODE_IMPORT_FROM_NOTE:
                // The preference defaults to true, so the first successful import shows the fuller
                // dialog with the returned "dictname" and then clears the flag. Later imports only
                // show a toast.
                if (PreferenceUtil.getBoolean("key_first_import_from_note", true)) {
                    MyVocabActivity.showImportSuccessDialog(data.getStringExtra("dictname"), this);
                    PreferenceUtil.putBoolean("key_first_import_from_note", false);
                } else {
                    DictToast.show(getApplicationContext(), R.string.vocab_import_success);
                }
                break;
            case REQUEST_LOGIN:
                // Login status is checked again before the import that the dialog interrupted is
                // resumed.
                if (User.getInstance().isLogin()) {
                    ImportWordsCategoryActivity.startImportWordsCategoryActivity(this, REQUEST_CODE_IMPORT_FROM_NOTE);
                    dismissAllDialog();
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Passes this activity to MyVocabActivity.dismissDialog, the same activity that is given
        // to showImportSuccessDialog above.
        MyVocabActivity.dismissDialog(this);
    }

    /**
     * Creates the popup on first use with a fixed width of 196dp converted to pixels and a wrapped
     * height, then shows it on every call. Each show also records a statistic.
     */
    private void showPopup() {
        if (mPopupWindow == null) {
            LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.view_my_vocab_popup, null);
            View tvCreate = view.findViewById(R.id.create_vocab);
            View tvImport = view.findViewById(R.id.import_vocab);

            tvCreate.setOnClickListener(this);
            tvImport.setOnClickListener(this);
            mPopupWindow = new PopupWindow();
            mPopupWindow.setContentView(view);
            mPopupWindow.setWidth(Util.dip2px(this, 196.0F));
            mPopupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        // Focusable and outside-touchable are set before every show, so the popup takes input and
        // closes on taps outside it.
        mPopupWindow.setFocusable(true);
        mPopupWindow.setOutsideTouchable(true);
        ColorDrawable cd = new ColorDrawable();
        mPopupWindow.setBackgroundDrawable(cd);
        // The negative y offset lifts the popup by the button's height. For example, a 48px button
        // gives an offset of -48, so the popup's top lines up with the button's top edge and
        // covers the button.
        mPopupWindow.showAsDropDown(mAddVocabulary, 0, -mAddVocabulary.getHeight());
        Stats.doVocabShowStatistics("set_create_sheet", "set_mine", null, null);
    }

    private void dismissPopup() {
        if (mPopupWindow != null) {
            mPopupWindow.dismiss();
            mPopupWindow = null;
        }
    }

    /**
     * Inflates the two-button dialog layout once and hides its one-button row. On every call it
     * then resets the title, content and button texts before showing, and both buttons route back
     * to onClick.
     */
    private void showLoginDialog() {
        if (mLoginDialogView == null) {
            mLoginDialogView = getLayoutInflater().inflate(R.layout.dialog_vocabulary_simple, null);
            mLoginDialogView.findViewById(R.id.one_button_layout).setVisibility(View.GONE);
            mLoginDialogView.findViewById(R.id.two_button_layout).setVisibility(View.VISIBLE);
            mDialogLeftView = (TextView) mLoginDialogView.findViewById(R.id.tv_cancel);
            mDialogLeftView.setOnClickListener(this);
            mDialogRightView = (TextView) mLoginDialogView.findViewById(R.id.tv_ok);
            mDialogRightView.setOnClickListener(this);
            mDialogTitle = (TextView) mLoginDialogView.findViewById(R.id.tv_title);
            mDialogContent = (TextView) mLoginDialogView.findViewById(R.id.tv_content);
        }

        mDialogTitle.setText(R.string.login_inoder_to_import);
        mDialogContent.setText(R.string.login_inorder_to_creat_vocab);
        mDialogLeftView.setText(getString(R.string.cancel));
        mDialogRightView.setText(getString(R.string.collect_login));

        if (mLoginDialog == null) {
            mLoginDialog = new AlertDialog.Builder(this, R.style.TransparentDialog)
                    .setView(mLoginDialogView, 0, 0, 0, 0)
                    .setCancelable(true)
                    .create();
        }
        // A BadTokenException from show is swallowed, so the dialog simply does not appear when
        // the activity's window can no longer host it.
        try {
            mLoginDialog.show();
        } catch (WindowManager.BadTokenException ignored) {

        }
    }

    /**
     * Closes the popup and dialog first, records the login statistic, then opens LoginActivity
     * with a tip text. The outcome arrives in onActivityResult under REQUEST_LOGIN.
     */
    private void login() {
        dismissAllDialog();
        Stats.doVocabularyStatistics("set_login", null, null);
        Intent intent = new Intent(this, LoginActivity.class);
        String loginTips = getString(R.string.vocabulary_login_tips);
        intent.putExtra("tip_text", loginTips);
        startActivityForResult(intent, REQUEST_LOGIN);
    }

    private boolean isLoginDialogShowing() {
        return mLoginDialog != null && mLoginDialog.isShowing();
    }

    /**
     * The dialog and its view are released only when the dialog is showing. The popup is dismissed
     * and released in either case.
     */
    private void dismissAllDialog() {
        if (isLoginDialogShowing()) {
            mLoginDialog.dismiss();
            mLoginDialogView = null;
            mLoginDialog = null;
        }
        dismissPopup();
    }

    @Override
    public void onQueryUserFinished(Vocabulary.User vocabUser) {

    }

    /**
     * Called by VocabHomePagerAdapter through the listener set in setupViewPager; the position is
     * forwarded to the tab statistics.
     */
    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        doPageStats(position);
    }
}

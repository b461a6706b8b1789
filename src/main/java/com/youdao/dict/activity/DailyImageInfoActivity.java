/*
 * Shows a set of pictures in a swipeable pager, with each picture's description, a position
 * counter and like and dislike counts. onCreate reads the launching intent's extras, covers the
 * screen with a loading mask and asks PictureSetCachedRequest for the data at the given url. The
 * onDataReceived or onFailed callback then fills the pager or shows an error, and both remove the
 * mask. A like or dislike click goes through doLikeOrDislike: it sends a logged-out user to login
 * first, replays the stored vote in onActivityResult, and runs at most one AwesomeNetTask at a
 * time. Page changes, sharing, pausing and back navigation record statistics or route the user
 * back to the main screen.
 */
package com.youdao.dict.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.viewpagerindicator.UnderlinePageIndicator;
import com.youdao.common.network.NetworkTasks;
import com.youdao.dict.DictApplication;
import com.youdao.dict.R;
import com.youdao.dict.activity.account.LoginActivity;
import com.youdao.dict.activity.base.DictToolBarActivity;
import com.youdao.dict.adapter.DailyImageInfoAdapter;
import com.youdao.dict.common.User;
import com.youdao.dict.common.utils.UserTask;
import com.youdao.dict.common.utils.WebUtils;
import com.youdao.dict.fragment.DailyWebFragment;
import com.youdao.dict.model.Items;
import com.youdao.dict.model.PictureSetCachedRequest;
import com.youdao.dict.services.QuickQueryService;
import com.youdao.dict.statistics.DictAnalytics;
import com.youdao.dict.statistics.Stats;
import com.youdao.mdict.share.ShareActivity;
import com.youdao.mdict.share.ShareType;
import com.youdao.mdict.tools.UrlUtils;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class DailyImageInfoActivity extends DictToolBarActivity implements
        ViewPager.OnPageChangeListener, PictureSetCachedRequest.PictureDataListener, View.OnClickListener {
    /**
     * Action strings passed to the vote request; onPostExecute compares against LIKE, so any other
     * action is counted as a dislike.
     */
    private static final String LIKE = "like";
    private static final String DISLIKE = "dislike";
    /**
     * Local result code set without a vote request when the server shows the user already acted;
     * onPostExecute checks it in its not-ok branch to show the already-done message.
     */
    private static final int ACT_DONE = 1001;
    private ViewPager mPager;
    private DailyImageInfoAdapter mAdapter;
    private UnderlinePageIndicator mIndicator;
    /**
     * Parallel lists: entry i of mImages and entry i of mImagesDescription come from the same
     * image, so pager position i indexes both.
     */
    private ArrayList<String> mImages;
    private ArrayList<String> mImagesDescription;
    private TextView mTextView;
    private TextView mImageIndex;
    private TextView mTitle;
    private TextView mLikeNum;
    private TextView mUnlikeNum;
    private FrameLayout mask;
    /**
     * Vote held back while the user logs in, replayed by onActivityResult under request code 2.
     */
    private String mItem;
    private String mAct;
    private String currentUrl;
    private String title;
    private String style;
    private String summary;
    private String infoId;
    private String version;
    private String media;
    private String type;
    private long channelId;
    private ArrayList<String> keywords;
    /**
     * Starts as an empty item and is replaced in onDataReceived; AwesomeNetTask increments its
     * counts after a successful vote.
     */
    private Items.PictureSetItem mPictureSetItem = new Items.PictureSetItem();
    /**
     * Caller tag read from the intent; onBackPressed uses it to decide between finishing and
     * opening the main screen.
     */
    private String mFrom;

    @Override
    public int getLayoutId() {
        return R.layout.activity_picture_set;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DictApplication.getInstance().setAdPositoin(6);
        DictActivityManager.getInstance().onCreate(this);
        mIndicator = (UnderlinePageIndicator) findViewById(R.id.image_indicator);
        mIndicator.setOnPageChangeListener(this);
        mAdapter = new DailyImageInfoAdapter(getSupportFragmentManager());
        mPager = (ViewPager) findViewById(R.id.image_pager);
        mTextView = (TextView) findViewById(R.id.image_text);
        mTextView.setMovementMethod(ScrollingMovementMethod.getInstance());
        mTitle = (TextView) findViewById(R.id.image_title);
        mImageIndex = (TextView) findViewById(R.id.image_index);
        mLikeNum = (TextView) findViewById(R.id.picture_like_num);
        mUnlikeNum = (TextView) findViewById(R.id.picture_unlike_num);
        mask = (FrameLayout) findViewById(R.id.picture_waiting_mask);
        findViewById(R.id.dislike_container).setOnClickListener(this);
        findViewById(R.id.like_container).setOnClickListener(this);

        Intent intent = getIntent();
        title = intent.getStringExtra("enterTitle");
        if (title != null && title.length() > 0) {
            mTitle.setText(title);
        } else {
            mTitle.setText("");
        }
        // Id and version are kept as strings through concatenation, so a missing extra becomes
        // "0".
        infoId = "" + intent.getLongExtra("id", 0);
        version = "" + intent.getIntExtra("version", 0);
        style = intent.getStringExtra("style");
        currentUrl = intent.getStringExtra("url");
        summary = intent.getStringExtra("summary");
        type = intent.getStringExtra("type");
        mFrom = intent.getStringExtra("from");
        media = intent.getStringExtra("media");
        channelId = intent.getLongExtra("channelId", 0);
        keywords = intent.getStringArrayListExtra("keywords");
        if (TextUtils.isEmpty(type)) {
            setTitle(R.string.see_the_world);
        } else {
            setTitle(type);
        }
        // The mask stays up until onDataReceived or onFailed hides it.
        showWaiting();
        // This activity is the listener, so the result arrives through onDataReceived or onFailed.
        PictureSetCachedRequest.getInstance().requestPictureData(currentUrl, this);
    }

    private void showWaiting() {
        // Clearing first means a repeated call shows one loading view, not several stacked ones.
        mask.removeAllViews();
        getLayoutInflater().inflate(R.layout.loading_item, mask, true);
        mask.setVisibility(View.VISIBLE);
    }

    private void hideWaiting() {
        if (mask != null) {
            mask.setVisibility(View.INVISIBLE);
            mask.removeAllViews();
        }
    }

    private void doLikeOrDislike(String act) {
        String pid = UrlUtils.getPaperPid(currentUrl);

        String paperServerName = UrlUtils.getPaperServerName(currentUrl);

        // papers from the "zxmnew" server are keyed with a leading minus
        if ("zxmnew".equals(paperServerName) && !TextUtils.isEmpty(pid)) {
            pid = "-" + pid;
        }
        // With an empty pid the click does nothing and gives no feedback.
        if (!TextUtils.isEmpty(pid)) {
            if (!User.getInstance().isLogin()) {
                Intent intent = new Intent(this, LoginActivity.class);
                // Request code 2 is matched in onActivityResult; pid and act are stored so the
                // vote can be sent once login succeeds.
                startActivityForResult(intent, 2);
                mItem = pid;
                mAct = act;
            } else {
                doAwesomeTask(pid, act);
            }
        }
    }

    private AwesomeNetTask mAwesomeNetTask = null;

    /**
     * A tap while a task is running is ignored; the field is cleared again in onPostExecute or
     * onCancelled.
     */
    private void doAwesomeTask(String item, String act) {
        if (mAwesomeNetTask == null) {
            mAwesomeNetTask = new AwesomeNetTask(item, act);
            mAwesomeNetTask.execute();
        }
    }

    class AwesomeNetTask extends UserTask<Void, Void, Items.Result> {
        private String mItem;
        private String mAct;

        public AwesomeNetTask(String item, String act) {
            mItem = item;
            mAct = act;
        }

        /**
         * First asks for the user's existing action on the item. If the response data has
         * "userAct", no vote is sent and a result with code ACT_DONE is returned. Otherwise the
         * vote request's own result is returned. Any exception becomes null, which onPostExecute
         * shows as a network error.
         */
        @Override
        public Items.Result doInBackground(Void... params) {
            Items.Result result;
            try {
                Items.Result info = new NetworkTasks.PictureSetAwesomeInfoNetTask(mItem)
                        .execute();
                if (info != null && info.data != null
                        && info.data.has("userAct")) {
                    result = new Items.Result();
                    result.code = ACT_DONE;
                } else {
                    result = new NetworkTasks.PictureSetAwesomeNetTask(mItem, mAct)
                            .execute();
                }
            } catch (Exception e) {
                result = null;
            }
            return result;
        }

        @Override
        public void onCancelled() {
            super.onCancelled();
            mAwesomeNetTask = null;
        }

        @Override
        public void onPostExecute(Items.Result result) {
            // Cleared before anything else so a new vote can start whatever the outcome.
            mAwesomeNetTask = null;
            if (result == null) {
                Toast.makeText(DailyImageInfoActivity.this, R.string.network_error,
                        Toast.LENGTH_SHORT).show();
            } else {
                if (result.isOk()) {
                    if (LIKE.equals(mAct)) {
                        // The count is raised locally instead of being fetched again.
                        mPictureSetItem.like++;
                        setLikeNum(mPictureSetItem.like);
                        Toast.makeText(DailyImageInfoActivity.this, R.string.done_like,
                                Toast.LENGTH_SHORT).show();
                    } else {
                        mPictureSetItem.dislike++;
                        setDislikeNum(mPictureSetItem.dislike);
                        Toast.makeText(DailyImageInfoActivity.this, R.string.done_dislike,
                                Toast.LENGTH_SHORT).show();
                    }
                } else {
                    if (result.code == ACT_DONE) {
                        Toast.makeText(
                                DailyImageInfoActivity.this,
                                R.string.already_done, Toast.LENGTH_SHORT)
                                .show();
                    } else {
                        // Shows the server's message for any other failure code.
                        Toast.makeText(DailyImageInfoActivity.this, result.msg,
                                Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }
    }

    public void setLikeNum(int likeNum) {
        // A count of 12 is shown as "(12)".
        mLikeNum.setText("(" + likeNum + ")");
    }

    public void setDislikeNum(int dislikeNum) {
        mUnlikeNum.setText("(" + dislikeNum + ")");
    }

    /**
     * Position is zero-based: position 2 in a five-page set shows "3/5", and an empty set shows
     * nothing.
     */
    private void updateImageIndex(int position) {
        if (mAdapter == null || mAdapter.getCount() == 0) {
            mImageIndex.setText("");
        } else {
            mImageIndex.setText((position + 1) + "/" + mAdapter.getCount());
        }
    }

    @Override
    protected void onStop() {
        QuickQueryService.close(DailyImageInfoActivity.this);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        DictActivityManager.getInstance().onDestroy(this);
        super.onDestroy();
    }

    @Override
    protected void setupToolbar(Toolbar toolbar) {
        // Toolbar views may be absent, so listeners are attached only to the ones found.
        super.setupToolbar(toolbar);
        View navigateView = getToolbar().findViewById(R.id.toolbar_navigation);
        if (navigateView != null) {
            navigateView.setOnClickListener(this);
        }
        View shareView = getToolbar().findViewById(R.id.share);
        if (shareView != null) {
            shareView.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.toolbar_navigation:
                onBackPressed();
                break;
            case R.id.share:
                share();
                Stats.doStatistics(new Stats.Builder().put("action", "sw_share_top")
                        .put("infoid", infoId)
                        .put("style", style).put("url", currentUrl).build());
                break;
            case R.id.like_container:
                doLikeOrDislike(LIKE);
                break;
            case R.id.dislike_container:
                doLikeOrDislike(DISLIKE);
                break;
            case R.id.browse:
                openInBrowse();
                break;
        }
    }

    private void openInBrowse() {
        // A url that cannot be parsed, or an intent that cannot be started, shows the link error
        // with the url. The statistic is recorded either way.
        try {
            Intent i = WebUtils.parseIntent(currentUrl);
            startActivity(i);
        } catch (Exception e) {
            Toast.makeText(this, getString(R.string.link_error) + currentUrl,
                    Toast.LENGTH_SHORT).show();
        }
        Stats.doEventStatistics("index", "index_article_openbybrowser", null, currentUrl);
    }

    /**
     * When isExitDirect is false, the current page's fragment can consume the back press first.
     * Only if it does not is the main screen started and this activity finished.
     */
    private void startMainActivity(boolean isExitDirect) {

        if (!isExitDirect) {
            int position = mPager.getCurrentItem();

            // tag under which the pager adapter registers its fragments
            Fragment currentFragment = getSupportFragmentManager().findFragmentByTag(
                    "android:switcher:" + R.id.image_pager + ":" + position);
            // Only DailyWebFragment pages get this chance; other pages go straight to the main
            // screen.
            if (currentFragment instanceof DailyWebFragment) {
                boolean isHandle = ((DailyWebFragment) currentFragment).onBackPressed();
                if (isHandle) {
                    return;
                }
            }
        }

        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    @Override
    public void onBackPressed() {

        // When opened from either of these screens, finishing returns to that caller instead of
        // opening the main screen.
        if ("BaikeActivity".equals(mFrom) || "FlowDailySubInfoLineActivity".equals(mFrom)) {
            finish();
        } else {
            startMainActivity(false);
        }
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {

    }

    /**
     * Called repeatedly during a drag. arg0 is the leftmost page on screen, so the description and
     * counter follow it, and the text is scrolled back to the top for each update. The pager has
     * no adapter until onDataReceived has filled mImagesDescription.
     */
    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
        mTextView.scrollTo(0, 0);
        mTextView.setText(mImagesDescription.get(arg0));
        updateImageIndex(arg0);
    }

    private int lastPageIndex = 0;
    @Override
    public void onPageSelected(int arg0) {
        if (lastPageIndex != arg0) {
            String keywordsString = Stats.getMultiValue("keyword", keywords);
            Stats.doEventNewStatistics("index",
                    "index_picture_detail", style, "index" + lastPageIndex, infoId, version, media, keywordsString, channelId,
                    null);
            Stats.doOnlineEventNewStatistics("index",
                    "online_index_picture_detail", style, "index" + lastPageIndex, infoId, version, media, keywordsString, channelId,
                    null);
            lastPageIndex = arg0;
        }
    }

    @Override
    public void onFailed(String reason) {
        // Only the mask is removed; the pager stays empty.
        hideWaiting();

        // A null reason is shown as an empty string in the message.
        Toast.makeText(this, getString(R.string.pic_set_load_error, reason == null ? "" : reason), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onDataReceived(Items.PictureSetItem pictureSetItem) {
        // The lists are cleared and reused, so a second delivery replaces the pages instead of
        // appending to them.
        mPictureSetItem = pictureSetItem;
        if (mImages == null) {
            mImages = new ArrayList<String>();
        } else {
            mImages.clear();
        }
        if (mImagesDescription == null) {
            mImagesDescription = new ArrayList<String>();
        } else {
            mImagesDescription.clear();
        }
        // With no images both lists stay empty, the counter shows nothing and the description is
        // blank.
        if (pictureSetItem.images != null) {
            for (Items.PictureSetItem.Images images : pictureSetItem.images) {
                mImages.add(images.image);
                mImagesDescription.add(images.description);
            }
        }
        mAdapter.setImages(mImages);
        mPager.setAdapter(mAdapter);
        // Keeps two pages on each side of the current one alive.
        mPager.setOffscreenPageLimit(2);
        mIndicator.setViewPager(mPager);
        // The indicator's fading is switched off only when there is more than one page.
        if (mAdapter != null && mAdapter.getCount() > 1) {
            mIndicator.setFades(false);
        }
        mIndicator.notifyDataSetChanged();
        updateImageIndex(0);
        mTextView.setText(mImagesDescription.isEmpty() ? "" : mImagesDescription.get(0));
        setDislikeNum(pictureSetItem.dislike);
        setLikeNum(pictureSetItem.like);
        hideWaiting();
    }

    private void share() {
        // Before the data arrives there is no image to share, so the user is asked to wait.
        if (mImages == null || mImages.isEmpty()) {
            Toast.makeText(
                    this,
                    getResources()
                            .getString(R.string.share_wait_for_data),
                    Toast.LENGTH_LONG).show();
        } else {
            // The first image serves as the share picture, together with the url, title and
            // summary from the intent.
            ShareActivity
                    .startActivityForResult(this, currentUrl, title,
                            summary,
                            mImages.get(0), "");
            Stats.doStatistics(new Stats.Builder().put("action", "sw_share_top").build());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            // Share result: the returned extras are expected to hold a ShareType.Collector under
            // "share_type", and one statistic is sent for each name it holds.
            case 1008:
                if (resultCode == Activity.RESULT_OK) {
                    Serializable extra = data.getExtras().getSerializable("share_type");
                    ShareType.Collector type = (ShareType.Collector) extra;
                    for (String t : type.getNames()) {
                        Stats.doSwShareStatistics(currentUrl, t,
                                "top", infoId, style);
                    }
                }
                break;

            case 2:
                if (resultCode == Activity.RESULT_OK) {
                    // The vote is replayed only after a successful login and only if one was
                    // stored.
                    if (!TextUtils.isEmpty(mAct) && !TextUtils.isEmpty(mItem)) {
                        doAwesomeTask(mItem, mAct);
                    }
                }
                break;
            default:
                break;
        }

    }

    @Override
    public String getControllerId() {
        return "DailyImageInfoActivity";
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Values from the intent are sent with the pause event. A JSONException is only printed,
        // and DictAnalytics.onPause still runs with whatever was added.
        JSONObject args = new JSONObject();
        try {
            args.put("style", style);
            args.put("infoId", infoId);
            args.put("title", title);
            args.put("keywords", Stats.getMultiValue("keyword", keywords));
            args.put("channel", channelId);
            args.put("media", media);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        DictAnalytics.onPause(this, args);
    }

    @Override
    protected void onResume() {
        super.onResume();

        DictAnalytics.onResume(this);
    }
}

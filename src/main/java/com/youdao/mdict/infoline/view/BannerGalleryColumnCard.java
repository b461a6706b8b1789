/*
 * Shows one banner item in a gallery card: its title, intro and image, plus an optional button.
 * Clicking the card or the button either opens the banner's link or follows and unfollows a
 * column, and each click reports statistics. Follow mode holds when the item is a BannerFollowItem
 * with a non-empty style. In that mode the button sends an add or remove request through
 * subscribe, updates the button at once, and changes it back if the server does not answer with
 * code 200. If the user is not logged in when tapping follow, the card registers on EventBus and
 * finishes the follow in onEvent once a LoginState arrives.
 */
package com.youdao.mdict.infoline.view;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.youdao.common.network.NetworkTasks;
import com.youdao.common.network.YDUrl;
import com.youdao.dict.DictSetting;
import com.youdao.dict.R;
import com.youdao.dict.column.BeginFrom;
import com.youdao.dict.common.utils.UserTask;
import com.youdao.dict.common.utils.Util;
import com.youdao.dict.event.LoginState;
import com.youdao.dict.event.UnSubscribe;
import com.youdao.dict.model.EntranceEntity;
import com.youdao.dict.statistics.Stats;
import com.youdao.mdict.infoline.InfolineUtil;
import com.youdao.mdict.models.BannerFollowItem;
import com.youdao.mdict.models.BannerNormalItem;
import com.youdao.mdict.models.InfolineElement;
import com.youdao.mdict.tools.UrlUtils;
import com.youdao.mdict.webapp.intercept.DictIntercepters;
import com.youdao.qanda.utils.QandaUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;

public class BannerGalleryColumnCard extends RelativeLayout implements View.OnClickListener{
    protected ImageView mImageView;

    /**
     * May be null when the layout has no check_more view. Every use checks for null, and its
     * presence also picks the image width.
     */
    protected CheckedTextView mCheckMore;
    protected TextView mTitle;
    protected TextView mIntro;

    protected BannerNormalItem mBannerData;
    protected InfolineElement mInfolineData;
    protected int mInfolinePos;
    protected int mBannerPos;
    protected String mStatsType;

    /**
     * Holds the latest subscription request. A new request cancels the old one, and onPostExecute
     * ignores any task that is no longer this one.
     */
    private UserTask mTask;
    
    protected EntranceEntity mEntranceEntity;

    public BannerGalleryColumnCard(Context context) {
        super(context);
    }

    public BannerGalleryColumnCard(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BannerGalleryColumnCard(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        // These lookups must come before setupView, which uses mTitle, mIntro and mImageView
        // directly.
        mTitle = (TextView) findViewById(R.id.title);
        mIntro = (TextView) findViewById(R.id.intro);
        mImageView = (ImageView) findViewById(R.id.image);
        mCheckMore = (CheckedTextView) findViewById(R.id.check_more);
        
        setTypeface(mTitle);
        setTypeface(mIntro);

        super.onFinishInflate();
        // Does nothing until setData has supplied an item. If data was set before inflation
        // finished, it is bound here.
        setupView();
        setOnClickListener(this);
        if (mCheckMore != null) {
            mCheckMore.setOnClickListener(this);
        }
    }

    protected void setupImage(String imageUrl) {
        // Asks for a narrower image when the card has a button. The width is the pixel value
        // Util.dip2px gives for 40 (button present) or 202 (no button).
        if (mCheckMore != null) {
            imageUrl = UrlUtils.addParamW(imageUrl, Util.dip2px(getContext(), 40));
        }else {
            imageUrl = UrlUtils.addParamW(imageUrl, Util.dip2px(getContext(), 202));
        }
        // Any exception from the image load is printed and swallowed, so binding goes on with no
        // image.
        try {
            Glide.with(getContext())
                    .load(Uri.parse(imageUrl))
                    .asBitmap()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(R.drawable.ic_small_card_default)
                    .into(mImageView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setupView() {
        if (mBannerData == null) {
            return;
        }
        mTitle.setText(mBannerData.getTitle());
        mIntro.setText(mBannerData.getIntro());
        setupImage(mBannerData.getImage());
        if (this.isFollowMode()) {
            // Restores the button's checked state and label from the subscribe flag stored on the
            // item.
            setFollowed(((BannerFollowItem) mBannerData).isSubscribe());
        } else {
            setupNormalText();
        }
    }

    /**
     * Stores everything the click and statistics code reads later. mInfolineData must be non-null
     * before any click, because the statistics calls dereference it.
     */
    public void setData(InfolineElement element, int elementPos, BannerNormalItem banner, int bannerPos, String statsType, EntranceEntity entranceEntity) {
        mInfolineData = element;
        mInfolinePos = elementPos;
        mBannerData = banner;
        mBannerPos = bannerPos;
        mStatsType = statsType;
        mEntranceEntity = entranceEntity;
        setupView();
    }

    @Override
    public void onClick(View v) {
        if (mBannerData == null) return;
        // Clicks are dropped when no item is bound or when QandaUtil.isFastClick reports a rapid
        // repeat.
        if (QandaUtil.isFastClick()) return;
        if (v == this) {
            openStyleOrUrl();
        } else if (mCheckMore == v) {
            onMoreClick();
        }
    }

    private View mLastClickView;
    private String mPendingStyle;
    @Subscribe
    public void onEvent(LoginState loginState) {
        // Unregisters first, so one login event completes at most one pending follow.
        EventBus.getDefault().unregister(this);
        if (loginState.isLogin) {
            // Follows only if the last click was the button and the card still shows the style
            // saved when it registered. A card rebound to another column in the meantime therefore
            // does not follow the wrong one.
            if (this.isFollowMode() && mLastClickView == mCheckMore
                    && TextUtils.equals(mPendingStyle, ((BannerFollowItem) this.mBannerData).getStyle())) {
                this.subscribe("add", ((BannerFollowItem) this.mBannerData).getStyle());
                this.setFollowed(true);
            }
        }
        // Cleared whether or not the login succeeded.
        mLastClickView = null;
    }

    private void onMoreClick() {
        if (this.isFollowMode()) {
            // Checked means already followed, so a tap unfollows. Nothing happens unless
            // QandaUtil.checkLogin returns true.
            if (mCheckMore.isChecked()) {
                if (QandaUtil.checkLogin(getContext())) {
                    this.subscribe("remove", ((BannerFollowItem) this.mBannerData).getStyle());
                    // Updates the button before the server replies; onPostExecute sets it back if
                    // the request fails.
                    this.setFollowed(false);
                    Stats.doStatistics(new Stats.Builder()
                            .put("action", "follow_column")
                            .put("style", mInfolineData.style)
                            .put("from", "slidecard")
                            .put("position", mInfolinePos)
                            .put("subscribe", "no")
                            .build());
                }
            } else {
                if (QandaUtil.checkLogin(getContext())) {
                    this.subscribe("add", ((BannerFollowItem) this.mBannerData).getStyle());
                    this.setFollowed(true);
                    Stats.doStatistics(new Stats.Builder()
                            .put("action", "follow_column")
                            .put("style", mInfolineData.style)
                            .put("from", "slidecard")
                            .put("position", mInfolinePos)
                            .put("subscribe", "yes")
                            .build());
                } else {
                    // follow after the user has logged in, see onEvent(LoginState)
                    mLastClickView = mCheckMore;
                    mPendingStyle = ((BannerFollowItem) this.mBannerData).getStyle();
                    // This registration is undone by the next LoginState delivered to onEvent.
                    EventBus.getDefault().register(this);
                }
            }
        } else {
            // Outside follow mode the button opens the banner link, tagged "button"; a tap on the
            // card is tagged "slidecard".
            openUrl(mBannerData.getUrl(), "button");
        }
    }

    private void openStyleOrUrl() {
        if (this.isFollowMode()) {
            String fromUrl = "yddict://youdao.com/flowlist?style=" + ((BannerFollowItem) mBannerData).getStyle();
            String url = fromUrl + "&from=" + mStatsType + "&beginfrom=" + getBeginFrom();
            DictIntercepters.get(DictIntercepters.TYPE.FULL).intercept(getContext(), url, "from_infoline");
            Stats.doBannerEventStatistics("index_detail", mStatsType, String.valueOf(mInfolineData.id), mInfolineData.style, fromUrl, mInfolineData.media, mInfolineData.getKeywordsStatsString(), mInfolineData.channelId, "" + mInfolinePos, mInfolineData.shape, "" + mBannerPos, null, null);
            Stats.doOnlineBannerEventStatistics("online_index_detail", mStatsType, String.valueOf(mInfolineData.id), mInfolineData.style, fromUrl, mInfolineData.media, mInfolineData.getKeywordsStatsString(), mInfolineData.channelId, "" + mInfolinePos, mInfolineData.shape, "" + mBannerPos, null, null);
            Stats.doStatistics(
                    new Stats.Builder()
                            .put("action", "go_column")
                            .put("style",mInfolineData.style)
                            .put("from", (mEntranceEntity != null) ? mEntranceEntity.getType() : "")
                            .put("type","slidecard")
                            .put("beginfrom",getBeginFrom())
                            .build());
        } else {
            openUrl(mBannerData.getUrl(), "slidecard");
        }
    }

    private String getBeginFrom(){
        // The entrance entity's value wins. The infoline element is used only when that value is
        // null.
        String beginFrom = BeginFrom.getBeginFrom(mEntranceEntity);
        if(beginFrom == null){
            beginFrom = BeginFrom.getBeginFrom(mInfolineData);
        }
        return beginFrom;
    }

    private void openUrl(String url, String statsClick) {
        // Column parameters are added to the link that is opened. Flowlist links also get an
        // encoded from parameter, while statistics still report the original url.
        String rebuildUrl = UrlUtils.appendParamForColumn(url, mStatsType, getBeginFrom());
        if(url.startsWith("yddict://youdao.com/flowlist")){
            YDUrl ydUrl = new YDUrl.Builder(rebuildUrl)
                    .addEncodedParam("from", mStatsType)
                    .build();
            rebuildUrl = ydUrl.toUrlString(false);
        }
        DictIntercepters.get(DictIntercepters.TYPE.FULL).intercept(getContext(), rebuildUrl, "from_infoline");
        Stats.doBannerEventStatistics("index_detail", mStatsType, String.valueOf(mInfolineData.id), mInfolineData.style, url, mInfolineData.media, mInfolineData.getKeywordsStatsString(), mInfolineData.channelId, "" + mInfolinePos, mInfolineData.shape, "" + mBannerPos, null, statsClick);
        Stats.doOnlineBannerEventStatistics("online_index_detail", mStatsType, String.valueOf(mInfolineData.id), mInfolineData.style, url, mInfolineData.media, mInfolineData.getKeywordsStatsString(), mInfolineData.channelId, "" + mInfolinePos, mInfolineData.shape, "" + mBannerPos, null, statsClick);
    }

    private boolean isFollowMode() {
        // Requires both the follow item type and a non-empty style. A follow item with an empty
        // style is treated as a plain link banner.
        return mBannerData instanceof BannerFollowItem && !TextUtils.isEmpty(((BannerFollowItem) mBannerData).getStyle());
    }

    protected void setTypeface(TextView textView) {
        if (textView != null) {
            textView.setTypeface(InfolineUtil.getDefaultTypeface());
        }
    }

    public void setFollowed(boolean isFollowed) {
        // Without a button nothing changes, not even the item's flag. Otherwise the flag is
        // written back to the item, cast as BannerFollowItem, so rebinding shows the same state.
        if (mCheckMore != null) {
            ((BannerFollowItem) mBannerData).setSubscribe(isFollowed);
            mCheckMore.setChecked(isFollowed);
            if (isFollowed) {
                mCheckMore.setText(R.string.followed);
            } else {
                mCheckMore.setText(R.string.follow);
            }
        }
    }

    private void setupNormalText() {
        if (mCheckMore != null) {
            // Uses the item's own link text, falling back to the default check_more label when it
            // is null or empty.
            String urlText = mBannerData.getUrlText();
            if (!TextUtils.isEmpty(urlText)) {
                mCheckMore.setText(urlText);
            } else {
                mCheckMore.setText(R.string.check_more);
            }
        }
    }

    /**
     * subscribeType is "add" or "remove" and is appended to the subscribe base path. columnType is
     * sent as an encoded style parameter along with client=mobile.
     */
    private void subscribe(final String subscribeType, final String columnType) {
        if (mTask != null) {
            mTask.cancel(true);
        }
        mTask = new UserTask() {
            String base = DictSetting.COLUMN_SUBSCRIBE_URL + "/" + subscribeType;
            String url = new YDUrl.Builder(base)
            .addEncodedParam("style", columnType)
            .addParam("client", "mobile").build().toUrlString(true);
            NetworkTasks.GetStringTask task = new NetworkTasks.GetStringTask(url);

            @Override
            public Object doInBackground(Object[] params) {
                JSONObject jsonRes = null;
                try {
                    // A network failure or a non-JSON body leaves the result null, and
                    // onPostExecute treats null as failure.
                    jsonRes = new JSONObject(task.execute());
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                return jsonRes;
            }

            @Override
            public void onPostExecute(Object result) {
                super.onPostExecute(result);
                // Results from a task replaced by a newer subscribe call are ignored.
                if (mTask != this) {
                    return;
                }
                JSONObject jsonObject = (JSONObject) result;
                // Success requires a "code" field equal to 200. Anything else, including a missing
                // code, takes the failure branch.
                if (jsonObject != null && jsonObject.has("code")
                        && jsonObject.optInt("code") == 200) {
                    if ("add".equals(subscribeType)) {
                        Toast.makeText(getContext(), R.string.fol_col_success,
                                Toast.LENGTH_SHORT).show();
                        setFollowed(true);
                        // Tells other listeners about the new follow, tagged with the entrance tab
                        // when one is known.
                        com.youdao.dict.event.Subscribe subscribe=new com.youdao.dict.event.Subscribe();
                        if (mEntranceEntity != null) {
                            subscribe.setTab(mEntranceEntity.getType());
                        }
                        EventBus.getDefault().post(subscribe);
                    } else if ("remove".equals(subscribeType)) {
                        Toast.makeText(getContext(),R.string.cancel_col_sucess,
                                Toast.LENGTH_SHORT).show();
                        setFollowed(false);
                        EventBus.getDefault().post(new UnSubscribe());
                    }
                } else {
                    // On failure the earlier button update is reversed: a failed add shows
                    // unfollowed, a failed remove shows followed.
                    if ("add".equals(subscribeType)) {
                        Toast.makeText(getContext(), R.string.fail_fol_col,
                                Toast.LENGTH_SHORT).show();
                        setFollowed(false);
                    } else if ("remove".equals(subscribeType)) {
                        Toast.makeText(getContext(), R.string.cancel_col_fail,
                                Toast.LENGTH_SHORT).show();
                        setFollowed(true);
                    }
                }
            }

            @Override
            public void onCancelled() {
                if (task != null) {
                    // Also cancels the underlying network request, so a superseded request does
                    // not keep running.
                    task.cancel();
                }
                super.onCancelled();
            }
        };
        mTask.execute();
    }
}

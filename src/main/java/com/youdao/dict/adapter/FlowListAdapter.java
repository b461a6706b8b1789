/*
 * Adapts a feed of info cards, parsed from JSON, to an Android list view. It binds each card and
 * routes its clicks to the article, video, column, installer or picture screens. One audio track
 * plays through MusicManager, and its state is kept in mPreCheckedPostion, mAudioInfo,
 * isAudioPause, isStoppedProgress and mCurrentProgeress; getView reads these to draw each play
 * button. One inline list video is tracked in mVideoAdHolder and videoPos, and starting any media
 * first stops the others. The host must forward scroll and fling events through onScroll and
 * setIsFling so off-screen videos stop, auto-play preloading runs, and ad impressions are logged.
 */
package com.youdao.dict.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

import com.youdao.common.ResponseListener;
import com.youdao.common.Utils;
import com.youdao.common.VideoUtils;
import com.youdao.dict.DictApplication;
import com.youdao.dict.R;
import com.youdao.dict.activity.FavoriteActivity;
import com.youdao.dict.ad.YouDaoAdMgr;
import com.youdao.dict.column.BeginFrom;
import com.youdao.dict.column.ColumnActivity;
import com.youdao.dict.common.utils.HomeDatabaseStore;
import com.youdao.dict.common.utils.NetworkUtils;
import com.youdao.dict.common.utils.UserTask;
import com.youdao.dict.controller.MediaPreLoadManager;
import com.youdao.dict.controller.SWPreLoaderManager;
import com.youdao.dict.env.Env;
import com.youdao.dict.fragment.FlowSubDailyFragment;
import com.youdao.dict.ijkplayer.DraggableVideoManager;
import com.youdao.dict.ijkplayer.cache.MediaCacheManager;
import com.youdao.dict.ijkplayer.media.IjkVideoWidget;
import com.youdao.dict.model.EntranceEntity;
import com.youdao.dict.neteaseappexchange.ExItem;
import com.youdao.dict.neteaseappexchange.ExchangeHelper;
import com.youdao.dict.player.audio.MusicManager;
import com.youdao.dict.player.model.MediaDescription;
import com.youdao.dict.player.model.QueueItem;
import com.youdao.dict.statistics.Stats;
import com.youdao.dict.widget.DictToast;
import com.youdao.dict.widget.PageController;
import com.youdao.mdict.infoline.InfolineCardFactory;
import com.youdao.mdict.infoline.InfolineDataFactory;
import com.youdao.mdict.infoline.InfolineUtil;
import com.youdao.mdict.infoline.activity.FunnyPictureActivity;
import com.youdao.mdict.infoline.interfaces.InfolineCard;
import com.youdao.mdict.infoline.view.AdBigVideoCard;
import com.youdao.mdict.infoline.view.AudioMediaCard;
import com.youdao.mdict.infoline.view.BigPictureCard;
import com.youdao.mdict.infoline.view.BigVideoCard;
import com.youdao.mdict.infoline.view.ColumnCard;
import com.youdao.mdict.infoline.view.FunnyPictureCard;
import com.youdao.mdict.infoline.view.VideoMediaCard;
import com.youdao.mdict.models.InfolineColumnElement;
import com.youdao.mdict.models.InfolineElement;
import com.youdao.mdict.opener.InfolineOpener;
import com.youdao.mdict.opener.UriOpener;
import com.youdao.mdict.tools.UrlUtils;
import com.youdao.sdk.nativeads.NativeResponse;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public class FlowListAdapter extends BaseAdapter {

    /** Maps a list position to the position in the adapter's data. */
    public interface PositionFixer {
        int getAdjustedPosition(int position);
    }

    /**
     * Sentinel held in mPreCheckedPostion when no list row is the current audio row;
     * playOrPauseAudio treats it together with an empty mAudioInfo as "nothing playing yet".
     */
    public static final int AUDIO_UNCHECK_POSTION = -1;
    private static final String TAG = "FlowListAdapter";

    /**
     * Backing list for every row; getCount, getItem and getView all index into it, and the add and
     * clear methods mutate it and then call notifyDataSetChanged.
     */
    private ArrayList<InfolineElement> mData;
    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * True on a subscription or column list, false on the index feed; it changes statistics
     * labels, where the audio queue comes from, whether videos may auto-play, and how video play
     * clicks are handled.
     */
    private boolean mIsSubInfo = false;
    /**
     * 快速滑动，不触发自动播放;
     */
    private boolean isFling = false;
    private View mFlowAdImageView = null;

    private HomeDatabaseStore mDatabaseStore;

    private BigVideoCard.FlowVideoAdCallback mOutsideVideoCallback; // 原来的广告的回调

    // 监听 监听输入的播放状态
    private FlowAudioCallback mAudioCallback;

    /**
     * 视频当前播放的信息onStart回调一次
     */
    private BigVideoCard mVideoAdHolder = null;

    /**
     * 当前item播放的图片，-1表示没有播放
     */
    private int mPreCheckedPostion = AUDIO_UNCHECK_POSTION;

    /**
     * Element whose audio MusicManager is playing or last played; rows match it by both audio URL
     * and page URL, ignoring query parameters, through isCurrentAudioUrl.
     */
    private InfolineElement mAudioInfo;

    /**
     * Last known playback position, passed as an int to MusicManager.seekToAndPlay when playback
     * resumes; zero means start from the beginning.
     */
    private long mCurrentProgeress = 0;
    private boolean isAudioPause; //标志是暂停，还是播放完自然停止
    /**
     * Preloads media for the rows that preLoad is given; it is called only when needCheckAutoPlay
     * allows it.
     */
    private MediaPreLoadManager mediaPreLoadManager;
    /**
     * List position of the card in mVideoAdHolder, set in onVideoAdStart and compared with the
     * visible range in checkStopAdVideo; -1 before any video starts.
     */
    private int videoPos = -1;

    /**
     * 判断是否用户点击了Pause，true表示用户暂停了，否则，用户拖动进度条的时候告诉后台去暂停播放了
     */
    private boolean isStoppedProgress = false;
    private PageController mPageController;

    public BigVideoCard getCurrentBigVideoCard() {
        return mVideoAdHolder;
    }

    public void setAudioPauseMark(boolean audioPauseMark) {
        isAudioPause = audioPauseMark;
    }

    /**
     * Seek-bar listener attached to video widgets on ad cards and on sub-info lists, so that
     * dragging a video's seek bar does not also page the surrounding pager.
     */
    private SeekBar.OnSeekBarChangeListener mPageControllerAdapter = new SeekBar.OnSeekBarChangeListener() {
        // Records whether paging was on when the drag began, so onStopTrackingTouch re-enables
        // paging only if this listener turned it off.
        private boolean savedStatus;

        @Override
        public void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser) {

        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            if (mPageController != null) {
                savedStatus = mPageController.isPagingEnabled();
                if (savedStatus)
                    mPageController.setPagingEnabled(false);
            }
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            if (mPageController != null && savedStatus)
                mPageController.setPagingEnabled(true);
        }
    };

    /**
     * Statistics origin for column screens: the entrance entity's value when InfolineUtil gives
     * one, otherwise "list" on sub-info lists and "index" on the feed.
     */
    private String getColumnStatsFrom() {
        String from = InfolineUtil.getColumnStatsFrom(mEntranceEntity);
        if (from == null) {
            from = mIsSubInfo ? "list" : "index";
        }
        return from;
    }


    /**
     * Starts with an empty list; the database store is fetched once here and used later for
     * read-state lookups and marks.
     */
    public FlowListAdapter(Context context) {
        mContext = context;
        mData = new ArrayList<InfolineElement>();
        mInflater = LayoutInflater.from(context);
        mDatabaseStore = HomeDatabaseStore.getInstance(mContext);
        mediaPreLoadManager = new MediaPreLoadManager();
    }

    /**
     * Progress reports are dropped while isStoppedProgress is set, so a position saved at pause is
     * not overwritten by late updates before realPlayAudio clears the flag.
     */
    public void setCurrentProgeress(long currentProgeress) {
        if( !isStoppedProgress ){
            this.mCurrentProgeress = currentProgeress;
        }
    }

    /**
     * Called when a track finishes: clears the current row and position, and leaves
     * isStoppedProgress set so stray progress reports cannot restore a position; the refresh
     * redraws every play button as idle.
     */
    public void onCompeletionProgress() {
        isStoppedProgress = true;
        mPreCheckedPostion =  -1;
        this.mAudioInfo = null;
        mCurrentProgeress = 0;
        notifyDataSetChanged();
    }

    /**
     * Forgets the current audio row and element without refreshing the list; the next getView can
     * adopt a row again through checkAudioUrl once setAudioUrl supplies an element.
     */
    public void onPauseActivity(){
        mPreCheckedPostion = - 1;
        this.mAudioInfo = null;
        isAudioPause = false;
    }

    public void setIsSubInfo(boolean isSubInfo) {
        mIsSubInfo = isSubInfo;
    }

    /**
     * Runs the catch-up work only on the change from flinging to not flinging: preload checking
     * over every row from 0 to count - 1, then an impression for each visible ad card, because
     * getView skips impressions while isFling is true.
     */
    public void setIsFling(final AbsListView view, boolean isFling) {
        if (!isFling && isFling != this.isFling) {
            if (needCheckAutoPlay()) {
                mediaPreLoadManager.preLoad(view, this, 0, view.getCount() - 1);
            }
            // Errors from reading child views are printed and swallowed, so a failure here never
            // stops the fling flag from being updated below.
            try {
                for (int i = 0; i < view.getChildCount(); i++) {
                    final View child = view.getChildAt(i);
                    if (child instanceof InfolineCard) {
                        InfolineElement item = ((InfolineCard) child).getData();
                        if (item != null)
                            logAdImpression(item, child);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        this.isFling = isFling;
    }

    public boolean isFling() {
        return isFling;
    }

    /**
     * Out-of-range positions pass a null item to the factory instead of throwing, so the factory
     * decides the type for a missing row.
     */
    private int getViewType(int position) {
        final InfolineElement item = (position >= 0 && position < mData.size()) ? mData.get(position) : null;
        return InfolineCardFactory.getInfolineCardType(item);
    }

    @Override
    public int getItemViewType(int position) {
        return getViewType(position);
    }

    /**
     * Android requires this to exceed every value getItemViewType can return, so it must be raised
     * if InfolineCardFactory gains card types.
     */
    @Override
    public int getViewTypeCount() {
        return 15;
    }

    /**
     * Recommended column data, when present, takes precedence and followData is ignored; the
     * entrance entity is stored first because later statistics and column opens read it.
     */
    public void addItems(List<JSONObject> followData, List<JSONObject> recommendData, EntranceEntity entranceEntity) {
        mEntranceEntity = entranceEntity;
        if (recommendData != null) {
            andColumnItems(recommendData);
        } else {
            addItems(followData);
        }
    }

    private void andColumnItems(List<JSONObject> data) {
        ArrayList<InfolineColumnElement> elements = convertJsonToInfolineElements(data);
        mData.addAll(elements);
        notifyDataSetChanged();
    }

    /**
     * Builds column elements field by field: the id is the new object's hashCode, a "title" key
     * overrides the "type" value, and purchase and free stay null when their keys are absent, so
     * absence can be told apart from false.
     */
    @NonNull
    private ArrayList<InfolineColumnElement> convertJsonToInfolineElements(List<JSONObject> data) {
        int size = data.size();
        ArrayList<InfolineColumnElement> elements = new ArrayList<InfolineColumnElement>();

        for (int i = 0; i < size; i++) {
            InfolineColumnElement element = new InfolineColumnElement();
            JSONObject jsonObject = data.get(i);
            element.id = element.hashCode();
            element.author = jsonObject.optString("author");
            element.image = jsonObject.optString("image");
            element.intro = jsonObject.optString("intro");
            element.type = jsonObject.optString("type");
            if (jsonObject.has("title")) {
                element.type = jsonObject.optString("title");
            }
            element.style = jsonObject.optString("style");
            element.subscribe = jsonObject.optBoolean("subscribe");
            element.purchase = jsonObject.has("purchase") ? jsonObject.optBoolean("purchase") : null;
            element.free = jsonObject.has("free") ? jsonObject.optBoolean("free") : null;
            elements.add(element);
        }
        return elements;
    }

    /**
     * Appends a page at the end of the feed: parse, drop duplicates, place ads with an offset from
     * calculateNextAdPos, append, then start preloading; the exchange-data callback refreshes
     * again once its data arrives.
     */
    public void addItems(List<JSONObject> data) {
        if (data == null) return;

        ArrayList<InfolineElement> list = convertData(data);
        Utils.clearDuplicatedItemsFromBottom(mData, list);

        // For example, if the last ad in mData is the second-to-last row, this gives 4; if no ad
        // is among the last five rows it gives 0; -1 only on an empty list, and then sortAd is
        // skipped.
        int position = calculateNextAdPos();
        if (position != -1) {
            Utils.sortAd(list, position);
        }

        mData.addAll(list);

        ExchangeHelper.insertExchangeData(mContext, mData, new ResponseListener<ExItem>() {
            @Override
            public void onResponse(ExItem item) {
                MediaCacheManager.addInfolineVideoPreload(list);
                notifyDataSetChanged();
            }
        });

        // Page preloading runs only on Wi-Fi, while video preloading below runs on any network.
        if (Env.agent().connectedAsWifi()) {
            SWPreLoaderManager.getInstance().preload(list);
        }
        MediaCacheManager.addInfolineVideoPreload(list);
        notifyDataSetChanged();
    }

    /**
     * Prepends a refreshed page at the top. Unlike addItems, the duplicate check takes its
     * arguments in the reverse order and sortAd runs on the existing data with offset 3 before the
     * new items are inserted at index 0.
     */
    public void addAllToFirst(final List<JSONObject> dataList) {
        if (dataList == null) return;

        ArrayList<InfolineElement> list = convertData(dataList);
        Utils.clearDuplicatedItemsFromBottom(list, mData);
        Utils.sortAd(mData, 3);
        mData.addAll(0, list);
        ExchangeHelper.insertExchangeData(mContext, mData, new ResponseListener<ExItem>() {
            @Override
            public void onResponse(ExItem response) {
                MediaCacheManager.addInfolineVideoPreload(list);
                notifyDataSetChanged();
            }
        });

        if (Env.agent().connectedAsWifi()) {
            SWPreLoaderManager.getInstance().preload(list);
        }
        MediaCacheManager.addInfolineVideoPreload(list);
        notifyDataSetChanged();
    }

    /**
     * Removes at most one exchange item, and only from the first 17 rows: i is checked before it
     * is incremented, so indexes 0 through 16 qualify. Returns whether anything was removed.
     */
    public boolean removeNetEaseExchangeAppData() {
        int i = 0;
        Iterator<InfolineElement> it = mData.iterator();
        while (it.hasNext()) {
            InfolineElement e = it.next();
            if (i++ <= 16 && e != null && e.isNetEaseExchangeItem()) {
                it.remove();
                notifyDataSetChanged();
                return true;
            }
        }
        return false;
    }

    /**
     * Each JSON object is re-serialized with toString and parsed by InfolineDataFactory; whatever
     * the factory returns, including null, is added to the list as it is.
     */
    private ArrayList<InfolineElement> convertData(List<JSONObject> data) {
        ArrayList<InfolineElement> list = new ArrayList<InfolineElement>();
        if (data != null) {
            for (JSONObject object : data) {
                InfolineElement element = parseObject(object);
                list.add(element);
            }
        }
        return list;
    }

    /**
     * Removes every row whose id matches any id in the list, so duplicated ids all go; each id
     * rescans the whole list. Pass needRefresh false to batch several removals before one refresh.
     */
    public void clearItems(boolean needRefresh, ArrayList<Long> needDeletedIDList) {
        //根据id清除相应数据源
        for (long id : needDeletedIDList) {
            Iterator<InfolineElement> sListIterator = mData.iterator();
            while (sListIterator.hasNext()) {
                InfolineElement e = sListIterator.next();
                if (e.id == id) {
                    sListIterator.remove();
                }
            }
        }

        if (needRefresh) {
            notifyDataSetChanged();
        }
    }

    private InfolineElement parseObject(JSONObject object) {
        return InfolineDataFactory.getInfolineElement(object.toString());
    }

    /**
     * Also resets the current audio row, since the old positions no longer point at the same
     * elements.
     */
    public void clearAllItems(boolean needRefresh) {
        if (mData != null) {
            mData.clear();
        } else {
            mData = new ArrayList<InfolineElement>();
        }
        mPreCheckedPostion = -1;
        if (needRefresh) {
            notifyDataSetChanged();
        }
    }

    public int getDataCount() {
        return mData.size();
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public InfolineElement getItem(int position) {
        return position >= 0 && position < mData.size() ? mData.get(position) : null;
    }

    /**
     * The position is used as the id, so ids are not stable across inserts such as addAllToFirst.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    private boolean isAudioNonNull(InfolineElement data) {
        return data != null && !TextUtils.isEmpty(data.audioUrl);
    }

    /**
     * Four cases. Nothing playing: start this row from 0. Same row playing: pause, freeze progress
     * and refresh. Same row paused: resume, and mCurrentProgeress is not reset, so realPlayAudio
     * seeks back to the saved point. Any other row: stop the current track and start this one from
     * 0.
     */
    private void playOrPauseAudio(int position, AudioMediaCard audioViewHolder) {
        if (mPreCheckedPostion == AUDIO_UNCHECK_POSTION && !isAudioNonNull(mAudioInfo)) {// 音频还没有播放
            mPreCheckedPostion = position;
            mCurrentProgeress = 0;
            playAudio(position, audioViewHolder);
        } else if (mPreCheckedPostion == position && !isAudioPause) {
            pauseAudio();
            isStoppedProgress = true;
            isAudioPause = true;
            notifyDataSetChanged();
        } else if (mPreCheckedPostion == position && isAudioPause) {
            mPreCheckedPostion = position;
            playAudio(position, audioViewHolder);
        } else {
            stopAudio();
            isStoppedProgress = true;
            mPreCheckedPostion = position;
            mCurrentProgeress = 0;
            playAudio(position, audioViewHolder);
        }
    }


    public void pauseAudio() {
        MusicManager.pause(mContext);
        if (mAudioCallback != null) {
            mAudioCallback.onAudioPause();
        }
    }

    public void stopAudio() {
        MusicManager.stop(mContext);
        if (mAudioCallback != null) {
            mAudioCallback.onAudioStop();
        }
    }

    /**
     * Without a network, shows a toast and clears the current row and element so every play button
     * is redrawn idle; otherwise the real start path runs.
     */
    public void playAudio(int position, AudioMediaCard audioViewHolder) {
        if (!NetworkUtils.isNetworkAvailable(mContext)) {
            DictToast.show(mContext, R.string.video_ad_play_no_network);
            mPreCheckedPostion = AUDIO_UNCHECK_POSTION;
            mAudioInfo = null;
            notifyDataSetChanged();
        } else {
            realPlayAudio(position, audioViewHolder);
        }
    }

    /**
     * Stops every other medium first so only this track plays, then builds the queue item from the
     * element, using the card's current image drawable as the notification icon.
     */
    private void realPlayAudio(int position, AudioMediaCard audioViewHolder) {
        stopAllMedia();
        final InfolineElement element = getItemData(position);
        if (element == null) return;

        String url = element.audioUrl;
        if (TextUtils.isEmpty(url)) return;

        MediaDescription.Builder descriptionBuilder = new MediaDescription.Builder()
                .setMediaUri(Uri.parse(url))
                .setMediaId(url)
                .setTitle(element.title)
                .setSubtitle(element.summary)
                .setIconBitmap(Utils.drawableToBitmap(audioViewHolder.getImageDrawable()))
                .setHasNotification(true)
                .setExtrasData(element.toString());

        if (element.getItemImage() != null) {
            descriptionBuilder.setIconUri(Uri.parse(element.getItemImage()));
        }

        // The queue id comes from the URL's hashCode, so the same audio URL always yields the same
        // id.
        QueueItem item = new QueueItem(descriptionBuilder.build(), url.hashCode());

        // A positive saved position resumes mid-track, for example 42000 from a pause, through
        // seekToAndPlay; zero plays from the start.
        if (mCurrentProgeress > 0) {
            MusicManager.seekToAndPlay(mContext, (int) mCurrentProgeress, item, true);
        } else {
            MusicManager.play(mContext, item);
        }

        //非注意力页面，需要从网络重新获取队列排好顺序，注意力页，直接就是用现有的currentQueue即可
        if (!mIsSubInfo) {
            // The remaining queue is fetched in the background using the element's id and style;
            // an empty or failed result leaves the queue set by play unchanged.
            new UserTask<Void, Void, ArrayList<JSONObject>>() {

                @Override
                public ArrayList<JSONObject> doInBackground(Void[] params) {

                    ArrayList<JSONObject> arrayList = null;
                    try {
                        String url = FlowSubDailyFragment.getUrl(String.valueOf(element.id), element.style);
                        arrayList = FlowSubDailyFragment.getListData(url);
                    } catch (Exception e) {
                        //ignore
                    }
                    return arrayList;
                }

                @Override
                public void onPostExecute(ArrayList<JSONObject> list) {
                    if (Utils.isEmptyList(list)) {
                        return;
                    }
                    ArrayList<QueueItem> queueItems = QueueItem.toQueueItemList(list);
                    if (Utils.isEmptyList(queueItems)) {
                        return;
                    }
                    MusicManager.setList(mContext, queueItems);
                }

            }.execute();
        } else {
            // On sub-info lists the queue is built from the rows already loaded, and is set only
            // when the conversion yields items.
            ArrayList<QueueItem> list = QueueItem.infoLineElementToQueueItemList(mData);
            if (!Utils.isEmptyList(list)) {
                MusicManager.setList(mContext, list);
            }
        }

        // Clearing isStoppedProgress here is what lets setCurrentProgeress record positions again
        // for the new track.
        isAudioPause = false;
        isStoppedProgress = false;
        if (mAudioCallback != null) {
            mAudioCallback.onAudioStart(position);
        }
        notifyDataSetChanged();
    }

    /**
     * Scales the ad image from 103% to 100% around its centre over 200 ms; it does nothing while
     * no image view is set.
     */
    public void showAdImageViewAnimation() {
        if (mFlowAdImageView != null) {
            ScaleAnimation scaleAnimation = new ScaleAnimation(1.03f, 1f, 1.03f, 1f, Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f);
            scaleAnimation.setDuration(200);
            mFlowAdImageView.startAnimation(scaleAnimation);
        }
    }

    /**
     * Order: close the floating video panel, stop the inline list video, then stop audio and
     * notify the audio callback.
     */
    private void stopAllMedia() {
        stopDraggableVideo();

        stopListVideo();

        stopAudio();
    }

    private void stopDraggableVideo() {
        DraggableVideoManager.getInstance().closePanel(); //顺手关闭小屏
    }

    /**
     * Forces the tracked list video to stop with the reason "other" and forgets it, so onScroll no
     * longer checks its position.
     */
    private void stopListVideo() {
        BigVideoCard videoView = mVideoAdHolder;
        if (videoView != null) {
            videoView.forceStopVideo("other");
            mVideoAdHolder = null;
        }
    }

    /**
     * Stops the tracked video only when it is in preview mode; a full playback is left running.
     */
    public void stopListPreviewVideo() {
        BigVideoCard videoView = mVideoAdHolder;
        if (videoView != null && videoView.mVideoWidget.isPreviewMode()) {
            videoView.forceStopVideo("other");
            mVideoAdHolder = null;
        }
    }

    /**
     * Reads mData without a bounds check, so the position must be below getCount. Recycled views
     * are reused only when they are InfolineCard instances.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final InfolineElement element = mData.get(position);

        InfolineCard card = (convertView instanceof InfolineCard) ? (InfolineCard) convertView :
                InfolineCardFactory.createView(mInflater, parent, element, position, mIsSubInfo);

        // Video cards are bound further down, only when their element differs, so a recycled card
        // already showing this element is not bound again.
        if (!(card instanceof BigVideoCard)) {
            card.setEntranceEntity(mEntranceEntity);
            card.setData(element, position);
        }
        card.setRead(mDatabaseStore.isReaded(element.id));
        card.setOnCardClickListener(mOnCardClickListener);

        // When paused, every audio card shows idle. Otherwise, if no row is current yet, this row
        // becomes current when its URLs match mAudioInfo, and only the current row with a
        // non-empty audio URL shows as playing.
        if (card instanceof AudioMediaCard) {
            if (isAudioPause) {
                ((AudioMediaCard) card).setPlay(false);
            } else {
                if (mPreCheckedPostion == AUDIO_UNCHECK_POSTION) {
                    checkAudioUrl(mAudioInfo, position);
                }

                if (position == mPreCheckedPostion && isAudioNonNull(mAudioInfo)) {
                    ((AudioMediaCard) card).setPlay(true);
                } else {
                    ((AudioMediaCard) card).setPlay(false);
                }
            }
            // One isClickable flag is shared by all audio cards; a tap disables clicks for 500 ms,
            // and any pending re-enable is cancelled first so the delay always counts from the
            // latest tap.
            final InfolineCard audioCard = card;
            ((AudioMediaCard) card).setOnPlayClickListener(new View.OnClickListener() {

                @Override
                public void onClick(final android.view.View v) {
                    InfolineElement item = getItemData(position);
                    // A paid item the user has not bought opens the purchase page, and the tap
                    // does nothing else.
                    if (!canOpenItem(item) || !isClickable) return;

                    isClickable = false;
                    v.setClickable(isClickable);
                    playOrPauseAudio(position, ((AudioMediaCard) audioCard));
                    //这里延迟，减少用户快速点击引起时间差
                    if (mHandler == null) {
                        // The handler is created lazily on the first tap and reused
                        // afterwards.
                        mHandler = new Handler();
                    }
                    mHandler.removeCallbacks(mEnableClickRunnable);
                    mEnableClickRunnable = new Runnable() {
                        @Override
                        public void run() {
                            isClickable = true;
                            v.setClickable(isClickable);
                        }
                    };
                    // removeCallbacks cancels this runnable when the host is torn down.
                    mHandler.postDelayed(mEnableClickRunnable, 500);
                }
            });
        } else if (card instanceof VideoMediaCard) {

        } else {
            // Picture cards log their impression here regardless of fling, and again below when
            // not flinging.
            if (card instanceof BigPictureCard) {
                logAdImpression(element, (View) card);
                card.setOnCardClickListener(mOnCardClickListener);
            } else if (card instanceof BigVideoCard) {
                ((BigVideoCard) card).setCallback(videoAdCallback);

                // Binds only when the card has no element or a different one.
                if (card.getData() == null || card.getData().id != element.id) {
                    card.setData(element, position);
                }

                //视频点击阻拦
                if ((card instanceof AdBigVideoCard) || mIsSubInfo) {
                    ((BigVideoCard) card).mVideoWidget.setOnPlayClickInterceptor(null);
                    ((BigVideoCard) card).mVideoWidget.setOnSeekBarChangeListener(mPageControllerAdapter);
                } else {
                    ((BigVideoCard) card).mVideoWidget.setOnPlayClickInterceptor(getVideoOnClickInterceptor(mContext, position, element));
                }

                // Title taps on ordinary video cards open the full video screen; ad video cards
                // get no title listener.
                if (!(card instanceof AdBigVideoCard)) {  //视频点击
                    ((BigVideoCard) card).setOnTitleClickListener(mOnTitleClickListener);
                }
            } else if (card instanceof ColumnCard) {
                ((ColumnCard) card).setLoginListener(mLoginListener);
            }
        }
        // Impressions are skipped while flinging; setIsFling logs them for the visible cards once
        // the fling ends.
        if (!isFling) {
            logAdImpression(element, (View) card);
        }

        card.setRead(mDatabaseStore.isReaded(element.id));
        card.setOnCardClickListener(mOnCardClickListener);

        // Applied only when a host listener was set, so recycled views keep any listener they were
        // given before.
        if (onTouchListener != null)
            ((View) card).setOnTouchListener(onTouchListener);

        return (View) card;
    }

    private View.OnTouchListener onTouchListener;
    private EntranceEntity mEntranceEntity;
    private Handler mHandler;
    private Runnable mEnableClickRunnable;
    private ColumnCard.LoginListener mLoginListener;

    public void setOnTouchListener(View.OnTouchListener onTouchListener) {
        this.onTouchListener = onTouchListener;
    }

    /**
     * @return false if not purchased, else true.
     */
    private boolean canOpenItem(InfolineElement element) {
        if (InfolineUtil.isNeedPurchase(element)) { //付费文章：未购买时跳转文章购买页
            ColumnActivity.open(mContext, element.style, getColumnStatsFrom(), getBeginFrom(element));
            return false;
        }
        return true;
    }

    /**
     * Only ad elements with a stored native response are recorded; any other element is ignored.
     */
    private void logAdImpression(InfolineElement element, View view) {
        if (element.isAd()) {
            NativeResponse adResponse = YouDaoAdMgr.getResponse(element.id);
            if (adResponse != null) {
                adResponse.recordImpression(view);
            }
        }
    }

    public void setAudioUrl(InfolineElement infolineElement) {
        mAudioInfo = infolineElement;
    }

    /**
     * Stores the element, then marks as current the first row whose audio URL and page URL both
     * match it, ignoring parameters. Returns false and clears the current row when the list is
     * empty or nothing matches.
     */
    public boolean setAudioUrlWithCheck(@NonNull InfolineElement infolineElement) {
        mAudioInfo = infolineElement;

        if (mData == null || mData.size() == 0) {
            mPreCheckedPostion = AUDIO_UNCHECK_POSTION;
            return false;
        }

        for (int i = 0; i < mData.size(); i++) {
            final InfolineElement e = getItemData(i);

            if (isCurrentAudioUrl(infolineElement, e)) {
                mPreCheckedPostion = i;
                return true;
            }
        }

        mPreCheckedPostion = AUDIO_UNCHECK_POSTION;
        return false;
    }

    private boolean isCurrentAudioUrl(InfolineElement infolineElement, InfolineElement e) {
        return UrlUtils.equalsIgnoreParams(infolineElement.audioUrl, e.audioUrl) && UrlUtils.equalsIgnoreParams(infolineElement.url, e.url);
    }

    /**
     * Sets the current row to postion only when the element has an audio URL, the position is
     * inside the list and the URLs match; otherwise the current row is left as it was.
     */
    public void checkAudioUrl(InfolineElement infolineElement, int postion) {
        if (isAudioNonNull(infolineElement) && mData != null && mData.size() != 0 && mData.size() >= postion + 1) {
            final InfolineElement e = getItemData(postion);
            if (isCurrentAudioUrl(infolineElement, e)) {
                mPreCheckedPostion = postion;
            }
        }
    }

    public InfolineElement getItemData(int position) {
        return position >= 0 && position < mData.size() ? mData.get(position) : null;
    }

    public ArrayList<InfolineElement> getData() {
        return mData;
    }

    public void setFlowVideoAdCallback(BigVideoCard.FlowVideoAdCallback callback) {
        mOutsideVideoCallback = callback;
    }

    /**
     * Runs nothing while setUncheckScroll(true) is in force. The last visible index is first +
     * count - 1, so first 10 with 5 visible covers rows 10 to 14.
     */
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount) {
        if (!mUnCheckScroll) {
            checkStopAdVideo(firstVisibleItem, firstVisibleItem + visibleItemCount - 1);
            if (!isFling && needCheckAutoPlay()) {
                mediaPreLoadManager.preLoad(view, this, firstVisibleItem, firstVisibleItem + visibleItemCount - 1);
            }
        }
    }

    /**
     * Auto-play checking needs all three: the app setting, the feed rather than a sub-info list,
     * and a Wi-Fi connection.
     */
    private boolean needCheckAutoPlay() {
        return DictApplication.getInstance().isAllowVideoAutoPlay() && !mIsSubInfo && NetworkUtils.isConnectWifi(mContext);
    }

    private boolean isClickable = true;

    private boolean mUnCheckScroll = false;

    public void setUncheckScroll(boolean uncheckScroll) {
        mUnCheckScroll = uncheckScroll;
    }

    /**
     * video播放中，滑出可见范围时停止视频播放
     */
    public void checkStopAdVideo(int firstItem, int lastVisibleItem) {
        // Stops the tracked video when videoPos falls outside the visible range, for example a
        // video at row 3 once rows 5 to 9 are visible.
        if (mVideoAdHolder != null) {
            int videoAdPos = videoPos;
            if (lastVisibleItem < videoAdPos || firstItem > videoAdPos) {
                stopAdVideo();
            }
        }
    }

    /**
     * A video scrolled away normally logs an end_play "slide" event before stopping. If the widget
     * was clicked into full screen, that flag is cleared and the stop reason becomes "full_screen"
     * instead, with no slide event.
     */
    private void stopAdVideo() {
        if (mVideoAdHolder != null) {
            final InfolineElement item = (mData == null || videoPos >= mData.size() || videoPos < 0) ? null : mData.get(videoPos);
            if (mVideoAdHolder.mVideoWidget != null && !mVideoAdHolder.mVideoWidget.clickInFullSceen) {
                if (item != null) {
                    Stats.doVideoStatistics("end_play", null, "slide", String.valueOf(item.id),
                            item.style, item.videourl, item.url, "flowlist", item.media, item.getKeywordsStatsString(), item.channelId, mEntranceEntity != null ? mEntranceEntity.getType() : "", InfolineUtil.getPaidStatsString(item));
                }
                mVideoAdHolder.forceStopVideo("slide");
            } else {
                boolean clickInFullSceen = mVideoAdHolder.mVideoWidget.clickInFullSceen;
                mVideoAdHolder.mVideoWidget.clickInFullSceen = false;
                mVideoAdHolder.forceStopVideo(clickInFullSceen ? "full_screen" : "other");
            }

            mVideoAdHolder = null;
        }
    }

    /**
     * Always returns true, so the widget never starts inline playback from a play click. A paid
     * item opens the purchase page; otherwise a snapshot is saved, then the full video screen
     * opens.
     */
    public IjkVideoWidget.OnPlayClickInterceptor getVideoOnClickInterceptor(final Context context, final int pos, final InfolineElement data) {
        return new IjkVideoWidget.OnPlayClickInterceptor() {
            @Override
            public boolean intercept(final IjkVideoWidget view) {
                final InfolineElement item = data;
                if (!canOpenItem(item)) return true;
                view.saveVideoSnapshot(new IjkVideoWidget.OnVideoSnapshotSavedListener() {
                    @Override
                    public void onFinished(final @Nullable Bitmap bitmap) {
                        playVideo();
                    }

                    @Override
                    public void onCanceled(final Reason reason) {
                        // Playback is skipped only when the cancel reason is ALREADY_RUN; other
                        // cancels still open the video.
                        if (reason != Reason.ALREADY_RUN) {  //如果已经播放，不需要再冲一次
                            playVideo();
                        }
                    }

                    private void playVideo() {
                        view.detachPlayer();
                        // A started inline video is stopped without saving its progress, and only
                        // audio is stopped besides it; otherwise every medium is stopped before
                        // the video screen opens.
                        if (view.isStartPlay()) {
                            view.stopPlay(false); //replay的时候不保存播放进度
                            stopAudio();  //防止快速点击2个视频同时播放(第一个点击先暂停, 第二个点击起到2个view)
                        } else {
                            stopAllMedia();
                        }
                        String from = "";
                        if (mEntranceEntity != null) {
                            from = mEntranceEntity.getType();
                        }

                        InfolineOpener.openVideo(context, item, null, false, true);
                        VideoUtils.logVideoPV(pos + "", item, "youtube", mIsSubInfo ? "video_list" : "video_index", from);
                    }
                });
                return true;
            }
        };
    }

    /**
     * The title stays unclickable while the snapshot and open run, and is re-enabled on each exit:
     * the purchase redirect, a cancel, or after the video opens.
     */
    private BigVideoCard.OnTitleClickListener mOnTitleClickListener = new BigVideoCard.OnTitleClickListener() { //视频
        @Override
        public void onClick(final BigVideoCard v) {
            v.setTitleClickable(false);
            final IjkVideoWidget videoWidget = v.mVideoWidget;
            final InfolineElement data = v.getData();
            final int pos = v.getPosition();
            if (!canOpenItem(data)) {
                v.setTitleClickable(true);
                return;
            }

            videoWidget.saveVideoSnapshot(new IjkVideoWidget.OnVideoSnapshotSavedListener() {
                @Override
                public void onFinished(final @Nullable Bitmap bitmap) {
                    playVideo();
                }

                @Override
                public void onCanceled(final Reason reason) {
                    if (reason != Reason.ALREADY_RUN) {  //如果已经播放，不需要再冲一次
                        playVideo();
                    }
                    v.setTitleClickable(true);
                }

                private void playVideo() {
                    videoWidget.detachPlayer();
                    if (videoWidget.isStartPlay()) {
                        videoWidget.stopPlay(false); //replay的时候不保存播放进度
                        stopAudio();  //防止快速点击2个视频同时播放(第一个点击先暂停, 第二个点击起到2个view)
                    } else {
                        stopAllMedia();
                    }
                    String from = "";
                    if (mEntranceEntity != null) {
                        from = mEntranceEntity.getType();
                    }

                    InfolineOpener.openVideo(mContext, data, null, false, true);
                    VideoUtils.logVideoPV(pos + "", data, "youtube", mIsSubInfo ? "video_list" : "video_index", from);
                    v.setTitleClickable(true);
                }
            });
        }
    };

    /**
     * Click routing order: a stored ad response wins, then column cards, exchange items, picture
     * cards, and finally videos or article pages. The ad lookup uses element.id for every card, so
     * the element must not be null.
     */
    private InfolineCard.OnCardClickListener mOnCardClickListener = new InfolineCard.OnCardClickListener() {
        @Override
        public void onClick(final InfolineCard view) {
            final InfolineElement element = view.getData();
            final int position = view.getPosition();
            final NativeResponse nativeResponse = YouDaoAdMgr.getResponse(element.id);

            // The log type is "list" or "index" by list kind, each with a "video_" prefix when the
            // element has a video URL, except that the sub-info non-video value is plain "list".
            String log_type = "index";
            if (mIsSubInfo) {
                log_type = "list";
                if (!TextUtils.isEmpty(element.videourl)) {
                    log_type = "video_list";
                }
            } else if (!TextUtils.isEmpty(element.videourl)) {
                log_type = "video_index";
            }
            String from = "";
            if (mEntranceEntity != null) {
                from = mEntranceEntity.getType();
            }
            // Big picture ads record the click themselves and open the page through the URI
            // opener; other ad cards hand the whole click to the ad response.
            if (nativeResponse != null) {
                if (view instanceof BigPictureCard) {
                    nativeResponse.recordClick((View) view);

                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("log_position", position + "");
                    map.put("log_type", log_type);
                    map.put("log_from", from);
                    UriOpener.open(mContext, "yddict://infoline", map, element, null);
                } else
                    nativeResponse.handleClick((View) view);
            }
            else if (view instanceof ColumnCard) {  //专栏
                String statsFrom = getColumnStatsFrom();
                ColumnActivity.open(mContext, element.style, statsFrom, getBeginFrom(element));
                InfolineOpener.logCardPV(element, log_type, position + "", from);
                Stats.doStatistics(new Stats.Builder()
                        .put("action", "go_column")
                        .put("style", element.style)
                        .put("from", statsFrom)
                        .put("beginfrom", getBeginFrom(element))
                        .put("position", position).build());
            }
            else if (element.isNetEaseExchangeItem()) {  // 网易应用兑换
                // Opens the installer for the APK file whose path is in actionTag, and records the
                // launch time under "installed_from_exchange".
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.fromFile(new File(element.actionTag)), "application/vnd.android.package-archive");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(intent);
                DictApplication.getInstance().setCachedData("installed_from_exchange", System.currentTimeMillis());
            }
            else if (view instanceof FunnyPictureCard) {
                Intent intent = new Intent(mContext, FunnyPictureActivity.class);
                intent.putExtra("data", element);
                // An Activity context starts the picture screen with a short fade; any other
                // context needs FLAG_ACTIVITY_NEW_TASK to start an activity.
                if (mContext instanceof Activity) {
                    mContext.startActivity(intent);
                    ((Activity) mContext).overridePendingTransition(R.anim.fade_in_short, R.anim.fade_out_short);
                } else {
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mContext.startActivity(intent);
                }
                InfolineOpener.logCardPV(element, log_type, position + "", from);
            } else {
                // Draggable videos that are not big ads open the video screen after stopping all
                // media; everything else opens through the URI opener with a beginfrom value.
                if (UrlUtils.isDraggableVideo(element) && !element.isAdvBig()) {
                    stopAllMedia();
                    InfolineOpener.openVideo(mContext, element, null, false, false);
                    VideoUtils.logVideoPV(position + "", element, "youtube", mIsSubInfo ? "video_list" : "video_index", from);
                } else {
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("log_position", position + "");
                    map.put("log_type", log_type);
                    map.put("log_from", from);
                    map.put("beginfrom", getBeginFrom(element));
                    UriOpener.open(mContext, "yddict://infoline", map, element, null);
                }
                // Only non-ad items are marked read, both in the database and on the card.
                if (!element.isAd()) {
                    mDatabaseStore.markAsReaded(element.id);
                    view.setRead(true);
                }
            }
        }
    };

    /**
     * Tracks which card owns the single inline video, then forwards each event to the outside
     * callback set with setFlowVideoAdCallback.
     */
    private BigVideoCard.FlowVideoAdCallback videoAdCallback = new BigVideoCard.FlowVideoAdCallback() {

        @Override
        public void onVideoAdStart(BigVideoCard videoAdView) {
            final InfolineElement item = videoAdView.getData();
            final int position = videoAdView.getPosition();
            // A full start stops the current list video and the floating panel and logs a page
            // view; a preview start stops only an existing list video. Either way this card and
            // its position become the tracked video.
            if (!videoAdView.mVideoWidget.isPreviewMode()) {
                stopListVideo();  //视频播放前停止当前视频
                stopDraggableVideo();
                String from = "";
                if (mEntranceEntity != null) {
                    from = mEntranceEntity.getType();
                }
                VideoUtils.logVideoPV(position + "", item, "flowlist", mIsSubInfo ? "video_list" : "video_index", from);
            } else if (mVideoAdHolder != null) { //预览模式
                stopListVideo();  //视频播放前停止当前视频
            }
            mVideoAdHolder = videoAdView;
            videoPos = position;

            if (mOutsideVideoCallback != null) {
                mOutsideVideoCallback.onVideoAdStart(videoAdView);
            }
        }

        @Override
        public void onVideoAdStop(BigVideoCard videoAdView) {
            // Clears the tracked video only when this card owns it, so a stop from an older card
            // cannot drop a newer one.
            if (videoAdView == mVideoAdHolder) {
                mVideoAdHolder = null;
            }

            if (mOutsideVideoCallback != null) {
                mOutsideVideoCallback.onVideoAdStop(videoAdView);
            }
        }
    };

    public void setOnFlowAudioCallback(FlowAudioCallback callback) {
        this.mAudioCallback = callback;
    }

    public int getPreCheckPosition() {
        return mPreCheckedPostion;
    }

    public void setPreCheckPosition(int position) {
        mPreCheckedPostion = position;
    }

    public interface FlowAudioCallback {
        void onAudioStart(int position);

        void onAudioPause();

        void onAudioStop();
    }

    /**
     * Stops the tracked video at once, whatever the visible range.
     */
    public void checkStopAdVideo() {
        stopAdVideo();
    }

    /**
     * Call when the host is destroyed so the pending click re-enable does not run afterwards.
     */
    public void removeCallbacks() {
        if (mHandler != null) {
            mHandler.removeCallbacks(mEnableClickRunnable);
        }
    }

    /**
     * Searches the last five rows from the end for an ad. If found, diff is its distance from the
     * end counting from 1, and the result is 6 - diff: an ad in the last row gives 5, and one five
     * rows from the end gives 1. With no ad the result is 0.
     */
    private int calculateNextAdPos() {
        int size = mData.size();
        if (size == 0) {
            return -1;
        }

        int end = size - 1;
        boolean found = false;
        int i;
        for (i = end; i >= 0; i--) {
            if (end - i > 4) {
                break;
            }
            if (mData.get(i).isAd()) {
                found = true;
                break;
            }
        }
        int diff = end - i + 1;
        if (found) {
            return (5 - diff + 1);
        }
        return 0;
    }

    public void setPageController(PageController pageController) {
        mPageController = pageController;
    }

    public void setLoginListener(ColumnCard.LoginListener loginListener) {
        mLoginListener = loginListener;
    }

    /**
     * Favorites always report "my_collect"; otherwise the entrance entity decides, with the
     * element used when the entity gives null.
     */
    private String getBeginFrom(InfolineElement ele) {
        String beginFrom;
        if (mContext instanceof FavoriteActivity) {
            beginFrom = "my_collect";
        } else {
            beginFrom = BeginFrom.getBeginFrom(mEntranceEntity);

            if (beginFrom == null) {
                beginFrom = BeginFrom.getBeginFrom(ele);
            }
        }
        return beginFrom;
    }

}

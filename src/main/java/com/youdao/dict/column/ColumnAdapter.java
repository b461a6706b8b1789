/*
 * Drives a RecyclerView list of column elements, with an optional header that shows a
 * push-subscription switch and a load-more footer handled by the base adapter. Each element
 * becomes an InfolineCard built by InfolineCardFactory, and taps on those cards are routed to ads,
 * column pages, an app installer, picture or video screens, or the generic infoline page. The
 * adapter keeps its own copy of the element list (mData), indexed without the header, and uses it
 * for audio playback through MusicManager. It tracks the selected audio row, pause state and
 * resume progress, and hands the currently playing inline video between cards. Purchase state is
 * pushed onto elements so that canOpenItem can block paid content before any tap opens it.
 */
package com.youdao.dict.column;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import com.google.gson.Gson;
import com.youdao.common.Utils;
import com.youdao.common.VideoUtils;
import com.youdao.dict.DictApplication;
import com.youdao.dict.R;
import com.youdao.dict.ad.YouDaoAdMgr;
import com.youdao.dict.common.utils.HomeDatabaseStore;
import com.youdao.dict.common.utils.NetworkUtils;
import com.youdao.dict.common.utils.UserTask;
import com.youdao.dict.fragment.FlowSubDailyFragment;
import com.youdao.dict.ijkplayer.DraggableVideoManager;
import com.youdao.dict.ijkplayer.media.IjkVideoWidget;
import com.youdao.dict.model.EntranceEntity;
import com.youdao.dict.player.audio.MusicManager;
import com.youdao.dict.player.model.MediaDescription;
import com.youdao.dict.player.model.QueueItem;
import com.youdao.dict.statistics.Stats;
import com.youdao.dict.widget.ColumnPushSwitchView;
import com.youdao.dict.widget.DictToast;
import com.youdao.dict.widget.PageController;
import com.youdao.mdict.infoline.InfolineCardFactory;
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
import com.youdao.mdict.models.InfolineElement;
import com.youdao.mdict.models.InfolineStyle;
import com.youdao.mdict.opener.InfolineOpener;
import com.youdao.mdict.opener.UriOpener;
import com.youdao.mdict.tools.UrlUtils;
import com.youdao.mdict.widgets.SingleToast;
import com.youdao.qanda.ui.adapter.LoadMoreAdapter;
import com.youdao.sdk.nativeads.NativeResponse;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Generic parameters follow LoadMoreAdapter: the holder type, InfolineStyle as the header model
 * and InfolineElement as the row model.
 */
public class ColumnAdapter extends LoadMoreAdapter<RecyclerView.ViewHolder, InfolineStyle, InfolineElement> {
    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * Mirror of the base adapter's rows with the header excluded, so a card's position is directly
     * an index here; setItems, addItems and addItem keep it in step with the base list.
     */
    private ArrayList<InfolineElement> mData = new ArrayList<>();
    /**
     * When true, audio queues are built from this list instead of being fetched, video logs use
     * "video_list", and big video cards get no play-click interceptor.
     */
    private boolean mIsSubInfo = false;
    private boolean isFling = false;
    private boolean isClickable = true;
    /**
     * Adapter position of the last inline video that reported a start.
     */
    private int videoPos = -1;
    /**
     * Last reported playback progress, used by realPlayAudio to seek when resuming; reset to 0
     * whenever a new row starts or playback completes.
     */
    private long mCurrentProgeress = 0;
    private HomeDatabaseStore mDatabaseStore; //阅读记录的数据库处理类

    /**
     * The big video card whose inline video is currently playing, or null; set by videoAdCallback
     * and cleared when it stops or is force-stopped.
     */
    private BigVideoCard mVideoAdHolder = null;
    /**
     * Data index of the audio row treated as current, or AUDIO_UNCHECK_POSTION when none; card
     * rendering uses it to show the play state.
     */
    private int mPreCheckedPostion = AUDIO_UNCHECK_POSTION;
    private boolean isAudioPause;
    /**
     * Tri-state: null until a charging header or setPurchase supplies a value, and only a true
     * value causes elements to be marked as purchased.
     */
    private Boolean mPurchase;
    public static final int AUDIO_UNCHECK_POSTION = -1;
    /**
     * Audio element that is currently playing or was pushed in from outside; it is matched against
     * rows by URL to find mPreCheckedPostion.
     */
    private InfolineElement mAudioInfo;
    private PageController mPageController;
    /**
     * Entrance descriptor of the column type, handed to every non-video card when it renders.
     */
    private EntranceEntity mEntranceEntity = EntranceEntity.createColumnType();

    public BigVideoCard getCurrentBigVideoCard() {
        return mVideoAdHolder;
    }

    public ColumnAdapter(Context context) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mDatabaseStore = HomeDatabaseStore.getInstance(context);
    }

    public void setItems(List<InfolineElement> items) {
        // Marking happens before the base adapter receives the list, so the elements are already
        // flagged when they are first bound.
        resetPurchase(items);
        super.setItems(items);
        // This is a new list, but it holds the same element objects as the argument, so later
        // purchase marking through mData reaches those objects too.
        mData = new ArrayList<>(items);
    }

    public void addItems(List<InfolineElement> items) {
        resetPurchase(items);
        super.addItems(items);
        mData.addAll(items);
    }

    private void resetPurchase(List<InfolineElement> items) {
        // Only a known true value marks elements; false or null leaves each element's purchase
        // flag as it is, so this step never clears a flag.
        if (mPurchase != null && mPurchase) {
            for (InfolineElement item : items) {
                item.purchase = true;
            }
        }

    }

    private void resetPurchase(InfolineElement item) {
        if (mPurchase != null && mPurchase) {
            item.purchase = true;
        }

    }

    public void addItem(int index, InfolineElement item) {
        resetPurchase(item);
        super.addItem(index, item);
        mData.add(index,item);

    }

    /**
     * Errors from the header or the marking loop are caught and printed, so a failure leaves
     * mPurchase updated but the elements possibly unmarked.
     */
    public void setPurchase(boolean purchase) {
        try {
            mPurchase = purchase;
            InfolineStyle style = getHeader();
            if (style != null) {
                style.setPurchase(purchase);
            }
            resetPurchase(mData);
        }catch(Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void setHeader(InfolineStyle header) {
        super.setHeader(header);
        if (header != null) {
            // Only charging columns carry a meaningful purchase flag; for free columns mPurchase
            // keeps its previous value.
            if (header.isChargingColumn()) {
                mPurchase = header.isPurchase();
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Header and footer types come from the base class; every other row uses the factory's
        // card type, which onCreateItemViewHolder then receives as the layout key.
        if (isHeaderPosition(position) || isFooterPosition(position)) {
            return super.getItemViewType(position);
        }
        InfolineElement data = getItem(position);
        return InfolineCardFactory.getInfolineCardType(data);
    }

    @Override
    protected RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup viewGroup, int viewType) {
        // The factory's view is cast to View here and to InfolineCard in CardViewHolder, so every
        // view type it returns must be both.
        return new CardViewHolder((View)InfolineCardFactory.createView(mInflater, viewGroup, viewType, viewType, false));
    }

    @Override
    protected void onBindItemViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        InfolineElement elem = getItem(position);
        CardViewHolder holder = (CardViewHolder)viewHolder;
        // Card positions exclude the header: with a header, adapter position 3 renders mData index
        // 2, which is the index getItemData and the audio logic expect.
        holder.render(elem, hasHeader() ? position - 1 : position);
    }


    @Override
    protected void onBindHeaderViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        InfolineStyle info = getHeader();
        HeaderHolder holder = (HeaderHolder)viewHolder;
        holder.render(info);
    }

    @Override
    protected RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent, int viewType) {
        // The header view is built in code rather than inflated, and the holder casts it back to
        // ColumnPushSwitchView.
        return new HeaderHolder(new ColumnPushSwitchView(parent.getContext()));
    }

    public class HeaderHolder extends RecyclerView.ViewHolder {
        private ColumnPushSwitchView mColumnPushSwitchView;

        public HeaderHolder(View itemView) {
            super(itemView);
            mColumnPushSwitchView = (ColumnPushSwitchView)itemView;
        }

        public void render(InfolineStyle style) {
            // -1 and -2 are MATCH_PARENT and WRAP_CONTENT, making the header full width and as
            // tall as its content.
            mColumnPushSwitchView.setLayoutParams(new FrameLayout.LayoutParams(-1, -2));
            if (style.isSubscribe()) {
                mColumnPushSwitchView.showSwitch();
            } else {
                mColumnPushSwitchView.hideSwitch();
            }
            mColumnPushSwitchView.setChecked(style.isPush());
            // The style object rides on the view as its tag, so anything handling the switch can
            // reach the column it belongs to.
            mColumnPushSwitchView.setTag(style);
        }


    }

    /**
     * Opens a big video card's title in the full video screen, saving a frame of the inline player
     * first.
     */
    private BigVideoCard.OnTitleClickListener mOnTitleClickListener = new BigVideoCard.OnTitleClickListener() {
        @Override
        public void onClick(final BigVideoCard card) {
            // Title taps are disabled while the snapshot is pending and turned back on in every
            // outcome, so repeat taps cannot open the video twice.
            card.setTitleClickable(false);
            final IjkVideoWidget videoWidget = card.mVideoWidget;
            final InfolineElement data = card.getData();
            final int pos = card.getPosition();
            videoWidget.saveVideoSnapshot(new IjkVideoWidget.OnVideoSnapshotSavedListener() {
                @Override
                public void onFinished(@Nullable Bitmap bitmap) {
                    playVideo();
                }

                @Override
                public void onCanceled(@NonNull Reason reason) {
                    // An ALREADY_RUN cancellation does not open the video; any other cancellation
                    // still does, and title taps are re-enabled either way.
                    if (Reason.ALREADY_RUN != reason) {
                        playVideo();
                    }
                    card.setTitleClickable(true);
                }

                private void playVideo() {
                    // Paid items show the purchase toast and stop here, but the title becomes
                    // clickable again.
                    if (!canOpenItem(data)) {
                        card.setTitleClickable(true);
                        return;
                    }
                    videoWidget.detachPlayer();
                    // If the inline player was playing, only it and the audio are stopped;
                    // otherwise stopAllMedia also closes the draggable panel and any other list
                    // video.
                    if (videoWidget.isStartPlay()) {
                        videoWidget.stopPlay(false);
                        stopAudio();
                    } else {
                        stopAllMedia();
                    }
                    InfolineOpener.openVideo(mContext, data, null, false, true);
                    VideoUtils.logVideoPV("" + pos, data, "youtube", mIsSubInfo ? "video_list" : "video_index", "column");
                    card.setTitleClickable(true);
                }
            });
        }
    };

    public class CardViewHolder extends RecyclerView.ViewHolder {
        private InfolineCard card;
        public CardViewHolder(View itemView) {
            super(itemView);
            this.card = (InfolineCard)itemView;
        }

        public void render(final InfolineElement data, final int position) {
            // Big video cards skip the unconditional setData and the entrance entity; their data
            // is set in their own branch below only when the element id changes.
            if (!(card instanceof BigVideoCard)){
                card.setEntranceEntity(mEntranceEntity);
                card.setData(data, position);
            }
            card.setRead(mDatabaseStore.isReaded(data.id));
            card.setOnCardClickListener(mOnCardClickListener);
            if (card instanceof AudioMediaCard) {
                if (isAudioPause) {
                    ((AudioMediaCard) card).setPlay(false);
                } else {
                    // With no row selected yet, this row is compared with mAudioInfo and adopted
                    // if its audio URL and page URL match, so a track started elsewhere lights up
                    // the right card.
                    if (mPreCheckedPostion == AUDIO_UNCHECK_POSTION) {
                        checkAudioUrl(mAudioInfo, position);
                    }
                    // A card shows as playing only if it is the selected row and a non-empty audio
                    // URL is known; every other audio card is reset to not playing, which matters
                    // for recycled views.
                    if (position == mPreCheckedPostion &&
                            isAudioNonNull(mAudioInfo)) {
                        ((AudioMediaCard) card).setPlay(true);
                    } else {
                        ((AudioMediaCard) card).setPlay(false);
                    }
                }
                ((AudioMediaCard) card).setOnPlayClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        // The element is looked up again at tap time from mData by data index, so
                        // it reflects the list as it is when tapped, not when bound.
                        InfolineElement item = getItemData(position);
                        if (!canOpenItem(item)) {
                            return;
                        }

                        // isClickable is one adapter-wide flag, so a tap on any audio card blocks
                        // taps on all of them for 500 ms; a new tap cancels the previous pending
                        // re-enable before posting its own.
                        if (isClickable) {
                            isClickable = false;
                            v.setClickable(isClickable);
                            playOrPauseAudio(position, (AudioMediaCard) card);
                            // The handler is created lazily on first tap and bound to the thread
                            // doing the binding.
                            if (mHandler == null) {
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
                            mHandler.postDelayed(mEnableClickRunnable, 500);
                        }
                    }
                });
            } else if (card instanceof VideoMediaCard) {

            } else if (card instanceof BigPictureCard){
                card.setOnCardClickListener(mOnCardClickListener);
            } else if (card instanceof BigVideoCard) {
                ((BigVideoCard)card).setCallback(videoAdCallback);
                // update video data carefully
                if (card.getData() == null || card.getData().id != data.id) {
                    card.setData(data, position);
                }
                // Ad videos and sub-list videos play inline with no interceptor and pause paging
                // while their seek bar is dragged; other videos get an interceptor that opens the
                // full video screen instead.
                if (card instanceof AdBigVideoCard || mIsSubInfo) {
                    ((BigVideoCard) card).mVideoWidget.setOnPlayClickInterceptor(null);
                    ((BigVideoCard) card).mVideoWidget.setOnSeekBarChangeListener(mPageControllerAdapter);
                } else {
                    ((BigVideoCard) card).mVideoWidget.setOnPlayClickInterceptor(getVideoOnClickInterceptor(mContext,
                            position, data));
                }
                if (!(card instanceof AdBigVideoCard)) {
                    ((BigVideoCard)card).setOnTitleClickListener(mOnTitleClickListener);
                }
            }
            // isFling guards impression logging so fast scrolling would not record ad impressions
            // for cards that flash past.
            if (!isFling){
                logAdImpression(data, (View) card);
            }
            // Read state and the click listener are applied again after the type-specific branch,
            // so they are set last, after any setData call on a big video card.
            card.setRead(mDatabaseStore.isReaded(data.id));
            card.setOnCardClickListener(mOnCardClickListener);
        }
    }

    /**
     * Decides what a card tap opens; a cached ad response for the element's id takes priority over
     * the card type.
     */
    private InfolineCard.OnCardClickListener mOnCardClickListener = new InfolineCard.OnCardClickListener() {
        @Override
        public void onClick(InfolineCard cardView) {
            final InfolineElement data = cardView.getData();
            final int position = cardView.getPosition();
            if (!canOpenItem(data)) {
                return;
            }

            // Ad responses are looked up by element id, so any element with a cached response is
            // handled as an ad whatever card shows it.
            NativeResponse nativeResponse = YouDaoAdMgr.getResponse(data.id);
            if (nativeResponse != null) {
                // big picture ads record the click themselves and open through the infoline page
                if (cardView instanceof BigPictureCard) {
                    nativeResponse.recordClick((View)cardView);
                    Map<String, String> map = new HashMap<String, String>();
                    map.put("log_position", position + "");
                    map.put("log_type", "list");
                    map.put("log_from", "column");
                    UriOpener.open(mContext, "yddict://infoline", map, data, null);
                } else {

                    nativeResponse.handleClick((View)cardView);
                }
            } else if (cardView instanceof ColumnCard) {
                // Column cards open another column page and pass mBeginFrom on, then log both a
                // card view and a go_column event.
                ColumnActivity.open(mContext, data.style, "column", mBeginFrom);
                InfolineOpener.logCardPV(data, "list", position + "", "column");
                Stats.doStatistics(new Stats.Builder()
                            .put("action", "go_column")
                            .put("style", data.style)
                            .put("from", "column")
                            .put("beginfrom", mBeginFrom)
                            .build());
            } else if (data.isNetEaseExchangeItem()) {
                // For exchange items, actionTag is a local file path and the intent asks the
                // system to install it as an APK; the launch time is cached under
                // installed_from_exchange.
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.fromFile(new File(data.actionTag)),
                        "application/vnd.android.package-archive");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(intent);
                DictApplication.getInstance().setCachedData("installed_from_exchange", System.currentTimeMillis());
            } else if (cardView instanceof FunnyPictureCard) {
                Intent intent = new Intent(mContext, FunnyPictureActivity.class);
                intent.putExtra("data", data);
                // An Activity context gets a short fade transition; any other context needs
                // FLAG_ACTIVITY_NEW_TASK to start an activity.
                if (mContext instanceof Activity) {
                    mContext.startActivity(intent);
                    ((Activity)mContext).overridePendingTransition(R.anim.fade_in_short, R.anim.fade_out_short);
                } else {
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mContext.startActivity(intent);
                }
                InfolineOpener.logCardPV(data, "list", position + "", "column");
            } else {
                boolean isDraggableVideo = UrlUtils.isDraggableVideo(data);
                // Draggable videos that are not big ads open in the video screen after stopping
                // all other media; everything else goes to the infoline page with logging extras.
                if (isDraggableVideo && !data.isAdvBig()) {
                    stopAllMedia();
                    InfolineOpener.openVideo(mContext, data, null, false, false);
                    VideoUtils.logVideoPV("" + position, data, "youtube", mIsSubInfo ? "video_list" : "video_index", "column");
                } else {
                    Map<String, String> map = new HashMap<>();
                    map.put("log_position", "" + position);
                    map.put("log_type", "list");
                    map.put("log_from", "column");
                    map.put("beginfrom", mBeginFrom);
                    UriOpener.open(mContext, "yddict://infoline", map, data, null);
                }
                // Only this final branch marks an item as read, and ads are never marked.
                if (!data.isAd()) {
                    mDatabaseStore.markAsReaded(data.id);
                    cardView.setRead(true);
                }
            }
        }
    };

    /**
     * Stops the draggable panel, the inline list video and the audio, in that order; used before
     * starting any new media.
     */
    private void stopAllMedia() {
        stopDraggableVideo();
        stopListVideo();
        stopAudio();
    }

    private void stopDraggableVideo() {
        DraggableVideoManager.getInstance().closePanel();
    }

    private Runnable mEnableClickRunnable;
    private Handler mHandler;

    private boolean isAudioNonNull(InfolineElement push) {
        return push != null && !TextUtils.isEmpty(push.audioUrl);
    }

    /**
     * Picks one of four moves from the selected row and pause state: start fresh, pause, resume,
     * or switch rows. For example, with row 2 selected and playing, a tap on row 2 pauses, a tap
     * on row 5 stops audio and starts row 5 from 0.
     */
    private void playOrPauseAudio(int position, AudioMediaCard view) {
        // The first branch needs both no selected row and no known audio URL; with an outside
        // track known but no row matched, a tap falls to the switch branch and restarts from 0.
        if (mPreCheckedPostion == AUDIO_UNCHECK_POSTION &&
                !isAudioNonNull(mAudioInfo)) {//说明首次播放
            mPreCheckedPostion = position;
            mCurrentProgeress = 0;
            playAudio(position, view);
        } else if (mPreCheckedPostion == position && !isAudioPause) {//暂停
            pauseAudio();
            // Freezing progress keeps mCurrentProgeress at the pause point, so resuming seeks back
            // to it.
            isStoppedProgress = true;
            isAudioPause = true;
            notifyDataSetChanged();
        } else if (mPreCheckedPostion == position && isAudioPause) {//恢复播放
            // Resume keeps mCurrentProgeress, so realPlayAudio seeks to the saved position instead
            // of starting over.
            mPreCheckedPostion = position;
            playAudio(position, view);
        } else {//添加到列表中了，再切换到不同的播放条目
            stopAudio();
            isStoppedProgress =true;
            mPreCheckedPostion = position;
            mCurrentProgeress = 0;
            playAudio(position, view);
        }
    }

    public void pauseAudio() {
        MusicManager.pause(mContext);
        if (mAudioCallback != null) {
            mAudioCallback.onAudioPause();
        }
    }

    /**
     * Without a network a toast is shown and the selection and mAudioInfo are cleared before the
     * list is refreshed, so no card stays in the playing state.
     */
    public void playAudio(final int position, final AudioMediaCard view) {
        if (!NetworkUtils.isNetworkAvailable(mContext)) {
            DictToast.show(mContext, R.string.video_ad_play_no_network);
            mPreCheckedPostion = AUDIO_UNCHECK_POSTION;
            mAudioInfo = null;
            notifyDataSetChanged();
        } else {
            realPlayAudio(position, view);
        }
    }

    /**
     * Must be real audio url
     */
    private void realPlayAudio(int position, AudioMediaCard audioViewHolder) {
        // stopAllMedia also calls stopAudio, so the callback receives onAudioStop before the
        // onAudioStart below.
        stopAllMedia();
        // Invalid positions and rows without an audio URL return quietly, after media was already
        // stopped above.
        InfolineElement item = getItemData(position);
        if (item == null) {
            return;
        }
        String audioUrl = item.audioUrl;
        if (TextUtils.isEmpty(audioUrl)) {
            return;
        }
        MediaDescription.Builder descriptionBuilder = new MediaDescription.Builder()
                .setMediaUri(Uri.parse(audioUrl))
                .setMediaId(audioUrl)
                .setTitle(item.title)
                .setSubtitle(item.summary)
                .setIconBitmap(Utils.drawableToBitmap(audioViewHolder.getImageDrawable()))
                .setHasNotification(true)
                .setExtrasData(item.toString());
        if (item.getItemImage() != null) {
            descriptionBuilder.setIconUri(Uri.parse(item.getItemImage()));
        }
        // The queue item id is derived from the audio URL's hash, so the same URL always yields
        // the same id.
        QueueItem currentItem = new QueueItem(descriptionBuilder.build(), audioUrl.hashCode());
        if (mCurrentProgeress > 0) {
            // Progress is narrowed to int for the seek call.
            MusicManager.seekToAndPlay(mContext, (int) mCurrentProgeress, currentItem, true);
        } else {
            MusicManager.play(mContext, currentItem);
        }
        if (!mIsSubInfo) {
            // Outside the sub-list, the play queue is fetched in the background from the item's id
            // and style; failures are swallowed and yield null, and only a non-empty converted
            // list replaces the queue.
            new UserTask<Void, Void, ArrayList<JSONObject>>() {
                @Override
                public ArrayList<JSONObject> doInBackground(Void[] param) {
                    ArrayList<JSONObject> result = null;
                    try {
                        final String url = FlowSubDailyFragment.getUrl(String.valueOf(item.id),
                                item.style);
                        result = FlowSubDailyFragment.getListData(url);
                    } catch (Exception ignored) {
                    }
                    return result;
                }

                @Override
                public void onPostExecute(ArrayList<JSONObject> dataList) {
                    if (!Utils.isEmptyList(dataList)) {
                        ArrayList<QueueItem> itemList = QueueItem.toQueueItemList(dataList);
                        if (!Utils.isEmptyList(itemList)) {
                            MusicManager.setList(mContext, itemList);
                        }
                    }
                }
            }.execute();
        } else {
            // In the sub-list the queue is built from this adapter's own elements.
            ArrayList<QueueItem> queueItemsList = QueueItem.infoLineElementToQueueItemList(mData);
            if (!Utils.isEmptyList(queueItemsList)) {
                MusicManager.setList(mContext, queueItemsList);
            }
        }
        isAudioPause = false;
        // Clearing the freeze lets setCurrentProgeress record progress again for the new track.
        isStoppedProgress = false;
        if (mAudioCallback != null) {
            mAudioCallback.onAudioStart(position);
        }
        notifyDataSetChanged();
    }

    public void stopAudio() {
        MusicManager.stop(mContext);
        if (mAudioCallback != null) {
            mAudioCallback.onAudioStop();
        }
    }

    /**
     * Lets the hosting screen follow audio start, stop and pause; onAudioStart receives the data
     * index of the row.
     */
    public interface FlowAudioCallback {
        void onAudioStart(int position);
        void onAudioStop();
        void onAudioPause();
    }

    /**
     * Force-stops the current inline video with reason "other" and forgets it; a no-op when
     * nothing is playing.
     */
    private void stopListVideo() {
        if (mVideoAdHolder != null) {
            mVideoAdHolder.forceStopVideo("other");
            mVideoAdHolder = null;
        }
    }

    /**
     * Unlike stopListVideo, this stops the inline video only if it is in preview mode.
     */
    public void stopListPreviewVideo() {
        if (mVideoAdHolder != null && mVideoAdHolder.mVideoWidget.isPreviewMode()) {
            mVideoAdHolder.forceStopVideo("other");
            mVideoAdHolder = null;
        }
    }

    private FlowAudioCallback mAudioCallback;

    public void setOnFlowAudioCallback(FlowAudioCallback callback) {
        mAudioCallback = callback;
    }

    public void setCurrentProgeress(long progress) {
        // Progress reports are ignored while frozen after a pause, switch or completion, so late
        // updates cannot move the resume point.
        if (!isStoppedProgress) {
            mCurrentProgeress = progress;
        }

    }

    private boolean isStoppedProgress = false;

    /**
     * Called when a track finishes: clears the selection and resume point and refreshes so every
     * card shows as stopped.
     */
    public void onCompeletionProgress() {
        isStoppedProgress = true;
        mPreCheckedPostion = AUDIO_UNCHECK_POSTION;
        mAudioInfo = null;
        mCurrentProgeress = 0;
        notifyDataSetChanged();
    }

    /**
     * Clears the selection and pause flag without stopping MusicManager; the next bind re-matches
     * the row via checkAudioUrl if mAudioInfo is set again.
     */
    public void onPauseActivity() {
        mPreCheckedPostion = AUDIO_UNCHECK_POSTION;
        mAudioInfo = null;
        isAudioPause = false;
    }

    public void setAudioPauseMark(boolean isPause) {
        this.isAudioPause = isPause;
    }

    private InfolineElement parseObject(JSONObject object) {
        return new Gson().fromJson(object.toString(), InfolineElement.class);
    }


    private void logAdImpression(InfolineElement data, View v) {
        // Impressions are recorded only for ad elements that have a cached response; other
        // elements are skipped.
        if (data.isAd()) {
            NativeResponse nad = YouDaoAdMgr.getResponse(data.id);
            if (nad != null){
                nad.recordImpression(v);
            }
        }
    }

    public void setAudioUrl(InfolineElement push) {
        this.mAudioInfo = push;
    }

    /**
     * Sets the outside audio and scans mData for the first row whose audio URL and page URL match
     * ignoring parameters, selecting it and returning true; with no match or an empty list the
     * selection is cleared and false is returned.
     */
    public boolean setAudioUrlWithCheck(@NonNull InfolineElement push) {
        boolean isChecked = false;
        mAudioInfo = push;
        if (mData == null || mData.size() == 0) {
            mPreCheckedPostion = AUDIO_UNCHECK_POSTION;
            return isChecked;
        }
        for (int i = 0; i < mData.size(); i++) {
            InfolineElement item = getItemData(i);
            if (isCurrentAudioUrl(push, item)) {
                mPreCheckedPostion = i;
                isChecked = true;
                break;
            }
        }
        if (!isChecked) {
            mPreCheckedPostion = AUDIO_UNCHECK_POSTION;
        }
        return isChecked;
    }

    private boolean isCurrentAudioUrl(InfolineElement push, InfolineElement item) {
        // Both URLs must match, so two rows sharing an audio file but with different pages are
        // told apart.
        return UrlUtils.equalsIgnoreParams(push.audioUrl, item.audioUrl) &&
                UrlUtils.equalsIgnoreParams(push.url, item.url);
    }

    public void checkAudioUrl(InfolineElement push, int postion) {
        if (!isAudioNonNull(push)) {
            return;
        }
        if (mData == null || mData.size() == 0) {
            return;
        }
        // Checks that the position is within the list: with 3 rows, position 2 passes (3 >= 3) and
        // position 3 is skipped.
        if (mData.size() >= postion + 1) {
            InfolineElement item = getItemData(postion);
            if (isCurrentAudioUrl(push, item)) {
                mPreCheckedPostion = postion;
            }
        }
    }

    /**
     * Returns null for out-of-range indices instead of throwing; indices are mData positions,
     * without the header.
     */
    public InfolineElement getItemData(int postion) {
        if (postion >= 0 && postion < mData.size()) {
            return mData.get(postion);
        }
        return null;
    }

    public ArrayList<InfolineElement> getData() {
        // Returns the live list, not a copy, so changes made through it affect this adapter.
        return mData;
    }

    /**
     * Keeps at most one inline video playing and forwards each start and stop to the outside
     * callback.
     */
    private BigVideoCard.FlowVideoAdCallback videoAdCallback = new BigVideoCard.FlowVideoAdCallback() {
        @Override
        public void onVideoAdStart(BigVideoCard videoCard) {
            InfolineElement data = videoCard.getData();
            int pos = videoCard.getPosition();
            // A full inline play stops the previous list video and the draggable panel and is
            // logged; a preview only stops the previous list video.
            if (!videoCard.mVideoWidget.isPreviewMode()) {
                stopListVideo();
                stopDraggableVideo();
                VideoUtils.logVideoPV("" + pos, data, "flowlist", mIsSubInfo ? "video_list" : "video_index", "column");
            } else {
                if (mVideoAdHolder != null) {
                    stopListVideo();
                }
            }
            mVideoAdHolder = videoCard;
            videoPos = pos;
            if (mOutsideVideoCallback != null) {
                mOutsideVideoCallback.onVideoAdStart(videoCard);
            }
        }

        @Override
        public void onVideoAdStop(BigVideoCard videoCard) {
            // Only the card recorded as playing clears the holder, so a late stop from an older
            // card cannot remove a newer one.
            if (videoCard == mVideoAdHolder) {
                mVideoAdHolder = null;
            }
            if (mOutsideVideoCallback != null) {
                mOutsideVideoCallback.onVideoAdStop(videoCard);
            }
        }
    };

    private BigVideoCard.FlowVideoAdCallback mOutsideVideoCallback;

    public void setFlowVideoAdCallback(BigVideoCard.FlowVideoAdCallback callback) {
        mOutsideVideoCallback = callback;
    }

    /**
     * Builds a play-tap interceptor that opens the full video screen instead of playing inline; it
     * returns true on both paths, including when a paid item shows the purchase toast.
     */
    public IjkVideoWidget.OnPlayClickInterceptor
        getVideoOnClickInterceptor(final Context context, final int pos, final InfolineElement item) {
        return new IjkVideoWidget.OnPlayClickInterceptor() {
            @Override
            public boolean intercept(final IjkVideoWidget view) {
                if (!canOpenItem(item)) {
                    return true;
                }
                view.saveVideoSnapshot(new IjkVideoWidget.OnVideoSnapshotSavedListener() {
                    @Override
                    public void onFinished(@Nullable Bitmap bitmap) {
                        playVideo();
                    }

                    @Override
                    public void onCanceled(@NonNull Reason reason) {
                        // An ALREADY_RUN cancellation does not open the video again; any other
                        // cancellation still opens it.
                        if (Reason.ALREADY_RUN != reason) {
                            playVideo();
                        }
                    }

                    private void playVideo() {
                        view.detachPlayer();
                        if (view.isStartPlay()) {
                            view.stopPlay(false);
                            stopAudio();
                        } else {
                            stopAllMedia();
                        }
                        InfolineOpener.openVideo(context, item, null, false, true);

                        VideoUtils.logVideoPV("" + pos, item, "youtube", mIsSubInfo ? "video_list" : "video_index", "column");

                    }
                });
                return true;
            }
        };
    }

    /**
     * Cancels the pending audio-tap re-enable so it does not run after the list is torn down.
     */
    public void removeCallbacks() {
        if (mHandler != null) {
            mHandler.removeCallbacks(mEnableClickRunnable);
        }
    }

    /**
     * While a video seek bar is dragged, paging of mPageController is turned off and then restored
     * only if it had been on before.
     */
    private SeekBar.OnSeekBarChangeListener mPageControllerAdapter = new SeekBar.OnSeekBarChangeListener() {

        private boolean savedStatus;

        @Override
        public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
            // no op
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            if (mPageController != null) {
                // The prior state is saved so a controller that was already disabled stays
                // disabled after the drag.
                savedStatus = mPageController.isPagingEnabled();
                if (savedStatus) {
                    mPageController.setPagingEnabled(false);
                }
            }
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            if (mPageController != null && savedStatus) {
                mPageController.setPagingEnabled(true);
            }
        }
    };

    /**
     * Returns false and shows the purchase toast when the item still needs buying; every open path
     * in this adapter checks this first.
     */
    public boolean canOpenItem(InfolineElement item){
        boolean isCharging = InfolineUtil.isNeedPurchase(item);
        if (isCharging) {
            SingleToast.show(mContext, R.string.can_visit_after_purchase, Toast.LENGTH_SHORT);
            return false;
        }
        return true;
    }

    /**
     * Origin label passed on to column pages, the infoline page and statistics.
     */
    private String mBeginFrom;
    public void setBeginFrom(String beginFrom){
        mBeginFrom = beginFrom;
    }
}

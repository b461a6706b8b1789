/*
 * Chooses one auto-play video card among a list's visible rows and either starts its preview now
 * or queues its video for preload. preLoad walks rows from the bottom: a card straddling the
 * list's vertical midpoint is a hit, otherwise the card whose center lies nearest wins. A hit goes
 * to start, which posts a recheck and swaps out the adapter's current preview; a miss adds a
 * MediaCacheManager preload task when the item needs one, tracked in bestItem.
 */
package com.youdao.dict.controller;

import android.graphics.Rect;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;

import com.youdao.common.log.YLog;
import com.youdao.dict.adapter.FlowListAdapter;
import com.youdao.dict.ijkplayer.DraggableVideoManager;
import com.youdao.dict.ijkplayer.cache.MediaCacheManager;
import com.youdao.dict.ijkplayer.cache.PreloadItem;
import com.youdao.mdict.infoline.view.BigVideoCard;

public class MediaPreLoadManager {

    /**
     * Latest item chosen for preloading; each later miss overwrites it, so finish callbacks for
     * older items no longer match it.
     */
    private PreloadItem bestItem;

    // TODO 提取接口或类实现
    public void preLoad(final AbsListView listView, final FlowListAdapter adapter, final int firstVisibleItem, final int lastVisibleItem) {
        Rect holoRect = new Rect();
        listView.getGlobalVisibleRect(holoRect);
        // Vertical midpoint of the list on screen, e.g. a visible rect with top 100 and bottom 900
        // gives 500.
        int minY = (holoRect.bottom + holoRect.top) / 2;

        YLog.d(listView,holoRect.toString());

        BigVideoCard best = null;
        int minGap = -1;
        boolean hit = false;

        Rect rect = new Rect();

        // Child views are indexed from the first visible position, so row i is child i -
        // firstVisibleItem.
        for (int i = lastVisibleItem; i >= firstVisibleItem; i--) {
            int pos = i - firstVisibleItem;

            //获取到实际需要的View跟角标不是同一个
            View child = listView.getChildAt(pos);
            if (child instanceof BigVideoCard && ((BigVideoCard) child).getData() != null && ((BigVideoCard) child).getData().isVideoAutoPlay()) {
                child.getGlobalVisibleRect(rect);
                // A card whose rect spans the midpoint wins at once and ends the scan.
                if (rect.top < minY && rect.bottom > minY) {
                    hit = true;
                    best = (BigVideoCard) child;
                    break;
                } else {
                    // Distance from the card's center to the midpoint, e.g. a rect from 600 to 800
                    // gives |500 - 700| = 200; -1 marks no candidate yet, and on a tie the lower
                    // row, seen first, is kept.
                    int gap = Math.abs(minY - (rect.bottom + rect.top) / 2);
                    if (minGap == -1) {
                        minGap = gap;
                        best = (BigVideoCard) child;
                    } else if (minGap > gap) {
                        minGap = gap;
                        best = (BigVideoCard) child;
                    }
                }
            }
        }
        if (best == null) {
            return;
        }

        String url = best.getData().videourl;
        if (TextUtils.isEmpty(url)) {
            return;
        }

        if (hit) {
            start(best, adapter);
        } else {
            bestItem = MediaCacheManager.getPreloadItem(url);
            if (bestItem.needPreload()) {
                final PreloadItem preloadItem = MediaCacheManager.addPreloadTask(best.getData().videourl);
                bestItem = preloadItem;
                final BigVideoCard finalBest = best;
                final boolean finalHit = hit;
                MediaCacheManager.registerPreloadListener(preloadItem, new MediaCacheManager.PreloadListener() {
                    @Override
                    public void onPreloadCancel(PreloadItem item) {
                        //取消时注销监听
                        MediaCacheManager.unregisterPreloadListener(preloadItem);
                    }

                    @Override
                    public void onPreloadStarted(PreloadItem item) {
                    }

                    @Override
                    public void onPreloadFinished(PreloadItem item) {
                        MediaCacheManager.unregisterPreloadListener(item);
                        //由于finish异步回调可能会晚于滚动事件，所以再判断下。
                        if (item.equals(bestItem) && finalHit) {
                            start(finalBest, adapter);
                        }
                    }
                });
            }
        }
    }

    private void stopOthers(FlowListAdapter adapter) {
        adapter.checkStopAdVideo();
    }


    private static void start(final BigVideoCard videoCard, final FlowListAdapter adapter) {
        // 该卡片的视频已经开始播放，不用做处理
        if (videoCard.mVideoWidget.isStartPlay()) {
            return;
        }

        videoCard.post(new Runnable() {
            @Override
            public void run() {
                // 此处异步回调，所以一一判断流程先
                /*
                1. 当前控件是否 show
                2. 当前没有视频在拖拽
                3. 该卡片尚未开始播放
                4. 当前是视频自动播放
                 */
                if (!(videoCard.isShown() && !DraggableVideoManager.getInstance().isShowing() && !videoCard.mVideoWidget.isStartPlay() && videoCard.getData().isVideoAutoPlay())) {
                    return;
                }

                BigVideoCard card = adapter.getCurrentBigVideoCard();
                // Another preview is stopped and this card started only when there is no current
                // card, the current one is in preview mode, or it has not started; a current card
                // playing outside preview mode is left alone.
                if (card == null || card.mVideoWidget.isPreviewMode() || !card.mVideoWidget.isStartPlay()) {
                    adapter.stopListPreviewVideo();
                    videoCard.mVideoWidget.startPreview();
                }
            }
        });
    }
}

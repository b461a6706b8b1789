package com.youdao.dict.ijkplayer.cache;

import com.youdao.mdict.models.InfolineElement;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads the start of feed videos ahead (PRELOAD_SIZE bytes each), one video at a time, in the
 * order asked, so that they start at once when played. Playing a video pauses the preloading
 * (the running load is cancelled and comes back later); a listener per item hears when its load
 * ends or is cancelled.
 */
public class MediaCacheManager {
    /** Enough of a video for it to start without waiting. */
    private static final long PRELOAD_SIZE = 512 * 1024;

    public interface PreloadListener {
        void onPreloadStarted(PreloadItem item);

        void onPreloadCancel(PreloadItem item);

        void onPreloadFinished(PreloadItem item);
    }

    private static final ExecutorService sExecutor = Executors.newSingleThreadExecutor();
    private static final Map<String, PreloadItem> sItems = new HashMap<String, PreloadItem>();
    private static final Map<PreloadItem, PreloadListener> sListeners = new HashMap<PreloadItem, PreloadListener>();
    private static final List<PreloadItem> sPending = new ArrayList<PreloadItem>();
    private static final List<PreloadFutureTask> sTasks = new ArrayList<PreloadFutureTask>();
    private static boolean sPaused;

    /** @return the item of url, made when it is first asked for; never null */
    public static synchronized PreloadItem getPreloadItem(String url) {
        PreloadItem item = sItems.get(url);
        if (item == null) {
            item = new LruPreloadItem(url);
            sItems.put(url, item);
        }
        return item;
    }

    public static boolean needPreload(PreloadItem item) {
        return item.getBufferedSize() < PRELOAD_SIZE
                && (item.getTotalSize() <= 0 || item.getBufferedSize() < item.getTotalSize());
    }

    public static synchronized PreloadItem addPreloadTask(String url) {
        PreloadItem item = getPreloadItem(url);
        if (!sPending.contains(item) && item.needPreload()) {
            sPending.add(item);
            if (!sPaused) {
                submit(item);
            }
        }
        return item;
    }

    /** Preloads the videos of the feed items that play by themselves. */
    public static void addInfolineVideoPreload(List<InfolineElement> elements) {
        if (elements == null) {
            return;
        }
        for (InfolineElement element : elements) {
            if (element != null && element.isVideoAutoPlay()) {
                addPreloadTask(element.videourl);
            }
        }
    }

    public static synchronized void registerPreloadListener(PreloadItem item, PreloadListener listener) {
        sListeners.put(item, listener);
    }

    public static synchronized void unregisterPreloadListener(PreloadItem item) {
        sListeners.remove(item);
    }

    /** Cancels the running loads; their items stay waiting until resumePreload. */
    public static synchronized void pausePreload() {
        sPaused = true;
        for (PreloadFutureTask task : new ArrayList<PreloadFutureTask>(sTasks)) {
            task.cancel(true);
        }
        sTasks.clear();
    }

    public static synchronized void resumePreload() {
        if (!sPaused) {
            return;
        }
        sPaused = false;
        for (PreloadItem item : sPending) {
            submit(item);
        }
    }

    private static void submit(final PreloadItem item) {
        PreloadFutureTask task = new PreloadFutureTask(new PreloadRunnable(item), item, new PreloadListener() {
            @Override
            public void onPreloadStarted(PreloadItem preloadItem) {
            }

            @Override
            public void onPreloadCancel(PreloadItem preloadItem) {
                PreloadListener listener = listenerOf(preloadItem);
                if (listener != null) {
                    listener.onPreloadCancel(preloadItem);
                }
            }

            @Override
            public void onPreloadFinished(PreloadItem preloadItem) {
                synchronized (MediaCacheManager.class) {
                    sPending.remove(preloadItem);
                }
                PreloadListener listener = listenerOf(preloadItem);
                if (listener != null) {
                    listener.onPreloadFinished(preloadItem);
                }
            }
        });
        for (PreloadFutureTask done : new ArrayList<PreloadFutureTask>(sTasks)) {
            if (done.isDone()) {
                sTasks.remove(done);
            }
        }
        sTasks.add(task);
        PreloadListener listener = sListeners.get(item);
        if (listener != null) {
            listener.onPreloadStarted(item);
        }
        sExecutor.execute(task);
    }

    private static synchronized PreloadListener listenerOf(PreloadItem item) {
        return sListeners.get(item);
    }
}

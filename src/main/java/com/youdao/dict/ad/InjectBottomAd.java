/*
 * Shares one BannerView across activities and places it at the bottom of each. setContentView
 * wraps an activity's layout in a NotifySizeChangeLinearLayout and records it in map.
 * refreshBottomAD then moves the banner into that container below the content. It hides the banner
 * while the container is shorter than three quarters of the screen and restores it afterwards.
 * cacheAD detaches the banner and shows a bitmap snapshot of it in a cached ImageView;
 * removeCacheAd hides that snapshot on the next refresh. destroy removes an activity and releases
 * the banner once no activity remains.
 */
package com.youdao.dict.ad;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.youdao.dict.R;
import com.youdao.dict.activity.MainActivity;
import com.youdao.dict.env.Env;
import com.youdao.dict.widget.BannerView;
import com.youdao.dict.widget.NotifySizeChangeLinearLayout;

import java.util.HashMap;

public class InjectBottomAd {

    /**
     * Single banner instance, inflated lazily during the first refresh of a registered activity
     * and then moved between containers. It becomes null when destroy empties map.
     */
    static BannerView BV;
    /**
     * Set by setNotShowAd and cleared by setShowAd and cacheAD. While it is true, refreshBottomAD
     * skips refreshVisibility and updateData, and the size listener does not restore the saved
     * visibility.
     */
    private static boolean doNotShowAd = false;

    public static final int MSG_NEW_BANNER = 1;

    /**
     * Holds activities as keys until destroy is called for each; refreshBottomAD does nothing for
     * an activity missing here.
     */
    private static HashMap<Activity, NotifySizeChangeLinearLayout> map = new HashMap<Activity, NotifySizeChangeLinearLayout>();

    // 缓存键盘弹出时候广告的可见性状态
    private static int mVisibilityCache = -1;

    public static View getBannerView() {
        return getBannerView(false);
    }

    public static View getBannerView(final boolean isClone) {
        View view = BV;
        if (isClone && view != null) {
            return view;
        }
        return view;
    }

    public static void setShowAd() {
        doNotShowAd = false;
    }

    public static void setNotShowAd() {
        doNotShowAd = true;
    }

    public static void clickAd() {
        if (BV != null) {
            BV.clickAd();
        }
    }

    /**
     * Returns a mutable copy only when the banner is visible: the saved image if its Config is
     * known, otherwise the drawing cache, which createBannerView enables. Returns null in all
     * other cases. Callers get a copy, so changing it leaves the banner's own bitmap alone.
     */
    public static Bitmap getBannerImage() {
        Bitmap bitmap = null;

        if (BV != null) {
            if (BV.getVisibility() == View.VISIBLE && BV.getSavedImage() != null
                    && BV.getSavedImage().getConfig() != null) {
                bitmap = BV.getSavedImage().copy(BV.getSavedImage().getConfig(), true);
            }
            else if ((BV.getVisibility() == View.VISIBLE) && (BV.getDrawingCache() != null)) {
                bitmap = BV.getDrawingCache().copy(BV.getDrawingCache().getConfig(), true);
            }
        }

        return bitmap;
    }

    public static void setListener(BannerView.BannerListener l) {
        if (BV != null) {
            BV.setListener(l);
        }
    }

    public static void removeCacheAd(Activity activity) {
        // Looked up in the activity's own layout; activities without this view are skipped.
        ImageView CachedView = (ImageView) activity.findViewById(R.id.cached_view_54td239ak6i);

        if (CachedView != null) {
            CachedView.setVisibility(View.GONE);
        }
    }

    public static boolean isClosed() {
        if (BV == null) {
            return true;
        }
        else {
            return BV.isClosed();
        }
    }

    /**
     * The wrapped view gets weight 1 with height 0, so it fills the space left by the banner added
     * later at index 1. Call this before refreshBottomAD, because that method needs the map entry
     * made here.
     */
    public static void setContentView(View view, Activity activity) {
        NotifySizeChangeLinearLayout ll = (NotifySizeChangeLinearLayout) activity.getLayoutInflater()
                .inflate(R.layout.activity_with_bottom_ad, null);

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0);
        lp.weight = 1;
        lp.height = 0;
        ll.addView(view, 0, lp);
        activity.setContentView(ll);

        map.put(activity, ll);
    }

    /**
     * Same as the View overload, except that it inflates layoutResID first, without a parent.
     */
    public static void setContentView(int layoutResID, Activity activity) {
        LayoutInflater inflater = activity.getLayoutInflater();

        NotifySizeChangeLinearLayout ll = (NotifySizeChangeLinearLayout) activity.getLayoutInflater().inflate(
                R.layout.activity_with_bottom_ad, null);
        View view = inflater.inflate(layoutResID, null);

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0);
        lp.weight = 1;
        lp.height = 0;
        ll.addView(view, 0, lp);
        activity.setContentView(ll);

        map.put(activity, ll);
    }

    @SuppressLint("InflateParams")
    private static void createBannerView(Activity activity) {
        // Inflated without a parent so that refreshBottomAD can add it to any container; the
        // drawing cache supports later snapshots.
        BV = (BannerView) activity.getLayoutInflater().inflate(R.layout.widget_banner, null);
        BV.setDrawingCacheEnabled(true);
    }

    public static void refreshBottomAD(Activity activity) {
        refreshBottomAD(activity, true);
    }

    /**
     * The controller id comes from the activity itself or from MainActivity's current fragment and
     * may be null. The size listener captures it once here, for use on later keyboard changes.
     */
    public static void refreshBottomAD(Activity activity, boolean tryShowBanner) {
        final String localControlId = getBannerControlId(activity);
        // 获取广告view所容纳在的容器
        NotifySizeChangeLinearLayout ll = map.get(activity);

        if (ll != null) {
            if (BV == null) {
                createBannerView(activity);
            }

            removeCacheAd(activity);

            // 把广告view从原来的父容器中移除
            if (BV.getParent() != null) {
                ((ViewGroup) BV.getParent()).removeView(BV);
            }
            
            // A view can have only one parent, so the banner is removed from its previous
            // container first. Index 1 places it below the content view added at index 0.
            ll.addView(BV, 1, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
            // Clears any visibility saved for another container so it cannot be restored here.
            mVisibilityCache = -1;
            
            // Keyboard check on every resize. With a 1920 px screen the threshold is 1440: a
            // height of 1000 saves the visibility and hides the banner, and a height of 1800
            // restores it and recomputes visibility. Both actions are posted to the banner's
            // message queue.
            ll.setOnSizeChangedListener(new NotifySizeChangeLinearLayout.OnSizeChangedListener() {

                @Override
                public void onSizeChanged(int w, int h, int oldw, int oldh) {
                    int screenHeight = Env.agent().screenHeight();

                    // 如果容器高度小于屏幕高度的3/4（键盘弹出），则隐藏掉广告view
                    if (h < ((screenHeight * 3) / 4)) {
                        BV.post(new Runnable() {

                            @Override
                            public void run() {
                                mVisibilityCache = BV.getVisibility();
                                BV.setVisibility(View.GONE);
                            }
                        });
                    } else {
                        BV.post(new Runnable() {
                            
                            @Override
                            public void run() {
                                if ((mVisibilityCache != -1) && (!doNotShowAd)) {
                                    BV.setVisibility(mVisibilityCache);
                                }
                                
                                // 键盘消失的时候重新计算一下，广告可见性状态
                                BV.refreshVisibility(localControlId);
                            }
                        });
                    }
                }
            });
            
            // 如果此时已经出现键盘，则不显示广告view
            int screenHeight = Env.agent().screenHeight();
            // The measured height is 0 before the first layout, so a new container is not mistaken
            // for one shrunk by an open keyboard.
            int viewHeight = ll.getMeasuredHeight();
            if ((viewHeight > 0) && (viewHeight < ((screenHeight * 3) / 4))) {
                mVisibilityCache = BV.getVisibility();
                BV.setVisibility(View.GONE);
            }

            if (!doNotShowAd) {
                BV.refreshVisibility(localControlId);
                BV.updateData(tryShowBanner, getBannerControlId(activity));
            }
        }
    }

    /**
     * Finds the container by id in the activity's layout rather than through map. A snapshot is
     * taken only of a visible banner with a drawing cache, and it stays hidden if the inner banner
     * view is not visible. Clearing the size listener stops this container from changing the
     * banner after it moves elsewhere.
     */
    public static void cacheAD(Activity activity) {
        doNotShowAd = false;
        NotifySizeChangeLinearLayout ll = (NotifySizeChangeLinearLayout) activity
                .findViewById(R.id.view_container_59fd84d95g);

        if (ll != null && BV != null) {
            ll.removeView(BV);

            if ((BV.getVisibility() == View.VISIBLE) && (BV.getDrawingCache() != null)) {
                Bitmap bitmap = BV.getDrawingCache().copy(BV.getDrawingCache().getConfig(), true);
                ImageView CachedView = (ImageView) activity.findViewById(R.id.cached_view_54td239ak6i);
                CachedView.destroyDrawingCache();
                CachedView.setImageBitmap(bitmap);
                View view = BV.findViewById(R.id.banner);

                if (view != null && view.getVisibility() != View.VISIBLE) {
                    CachedView.setVisibility(View.GONE);
                } else {
                    CachedView.setVisibility(View.VISIBLE);
                }
            }

            ll.setOnSizeChangedListener(null);
        }
    }

    /**
     * The shared banner is released only when the last registered activity is removed; remaining
     * activities keep using it.
     */
    public static void destroy(Activity activity) {
        map.remove(activity);
        
        if (map.size() == 0) {
            BV = null;
        }
    }
    
    /**
     * Returns null when neither the object nor MainActivity's current fragment is a
     * BannerController.
     */
    private static String getBannerControlId(Object bannerController) {
        String id = null;
        if (bannerController instanceof MainActivity) {
            MainActivity activity = (MainActivity) bannerController;
            Fragment fragment = activity.getCurrentFragment();
            
            if ((fragment != null) && (fragment instanceof BannerView.BannerController)) {
                id =((BannerView.BannerController)fragment).getControllerId();
            }
        } else if (bannerController instanceof BannerView.BannerController) {
            id =((BannerView.BannerController)bannerController).getControllerId();
        }
        
        return id;
    }
    
    /**
     * Passes null as the last refresh JSON; does nothing before the banner exists.
     */
    public static void clearBannerJsonPreference() {
        View view = getBannerView();
        if (view != null && view instanceof BannerView) {
            ((BannerView)view).putLastRefreshJson(null);
        }
    }
}

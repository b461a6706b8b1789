/*
 * Shows a swipeable banner of up to five images loaded from URLs, with a row of dot indicators and
 * an automatic advance every five seconds. initView first tears down earlier state. It then sizes
 * the pager from a default drawable, builds one BasicImageView per URL, sets up the dots, attaches
 * or refreshes the adapter and starts auto-switching. A single-thread scheduled executor moves
 * curPosition forward and posts to a Handler, which calls setCurrentItem on the UI thread; each
 * page selection updates the dots and restarts that timer. Touching a page shuts the executor
 * down, and a polling thread restarts it once no touch has happened for over two seconds.
 */
package com.netease.atm.sdk.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.netease.atm.sdk.util.DevicesUtils;
import com.netease.atm.sdk.util.ResourceUtil;
import com.netease.atm.sdk.util.SDKLogger;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class AdvertiseBannerView extends FrameLayout {

    private final String     TAG                         = "ATM.SDK.AdvertiseBannerView";
    private Context          mContext;
    private ViewPager        mViewPager;
    private MyViewPagerAdapter mViewPagerAdapter;

    /**
     * Holds the full URL list as passed, even when initView shows only the first five;
     * instantiateItem reads it by page index, which stays below the page count.
     */
    private List<String>     mImgUrls;

    /**
     * Five dot view ids from the inflated layout; the array length also caps how many pages are
     * built.
     */
    private int[]            dotIds;
    private ArrayList<View>  dotViewList;
    private ArrayList<BasicImageView> mImageViewList;
    /**
     * Index of the dot currently drawn as focused, so the next selection can reset it.
     */
    private int              oldPosition                 = 0;
    /**
     * Selected page index, written by the UI thread and by the executor thread and read by the
     * Handler and by click callbacks.
     */
    private int              curPosition                 = 0;

    /**
     * In seconds; used both as the first delay and as the gap between automatic advances.
     */
    private final int        AUTOSWICTH_SCHEDULE_DELAY_TIME = 5;
    private ScheduledExecutorService scheduledExecutorService;
    /**
     * Time in milliseconds of the last touch down or move; the polling thread waits until it is
     * more than 2000 ms old before restarting.
     */
    private long             lasttimeAutoSwitchShutDown;
    private Thread           autoSwitchThread;

    /**
     * Width used to turn an image aspect ratio into a pager height.
     */
    private int              mParentWidth;

    public AdvertiseBannerView(Context context) {
        super(context);
        init(context);
    }

    public AdvertiseBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public AdvertiseBannerView(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        // Keeps the application context for later resource and view use; the inflater below still
        // uses the context that was passed in.
        mContext = context.getApplicationContext();
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflates into this FrameLayout, so the pager and dot views become children here and the
        // findViewById calls below can find them.
        inflater.inflate(
                ResourceUtil.getTypeLayout(context,
                        "atm_advertise_banner_view"), this);

        // The layout must define all five dot ids, because initView looks up each one and calls
        // setVisibility on it.
        dotIds = new int[] {
                ResourceUtil.getTypeId(context, "atm_advertise_dot_0"),
                ResourceUtil.getTypeId(context, "atm_advertise_dot_1"),
                ResourceUtil.getTypeId(context, "atm_advertise_dot_2"),
                ResourceUtil.getTypeId(context, "atm_advertise_dot_3"),
                ResourceUtil.getTypeId(context, "atm_advertise_dot_4") };

        mViewPager = (ViewPager) findViewById(ResourceUtil.getTypeId(context,
                "atm_advertise_vp"));

        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // dotViewList is null between destroyResource and the next initView, so a
                // selection in that window is ignored.
                if (dotViewList != null) {
                    curPosition = position;
                    // Marks the new page's dot as focused, then resets the previously focused one.
                    dotViewList.get(position).setBackgroundResource(
                            ResourceUtil
                                    .getTypeDrawable(
                                            mContext,
                                            "atm_advertise_banner_dot_focused"));
                    dotViewList.get(oldPosition).setBackgroundResource(
                            ResourceUtil.getTypeDrawable(mContext,
                                    "atm_advertise_banner_dot_normal"));

                    oldPosition = position;
                    // Restarts the schedule so the next automatic advance comes a full delay after
                    // any selection, whether it was a swipe or an auto step.
                    autoSwitch();
                }
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });
    }

    /**
     * Shares its monitor with autoSwitch. imgUrls must not be null, since its size is read at
     * once.
     */
    public synchronized void initView(List<String> imgUrls, int parentWidth) {

        Log.d(TAG, "initView: parentWidth=" + parentWidth + " imgUrls.size="
                + imgUrls.size());

        // Stops any earlier executor and polling thread and drops the old view lists before new
        // ones are built.
        destroyResource();

        mParentWidth = parentWidth;
        mImgUrls = imgUrls;
        // Extra URLs are ignored: with 7 URLs only 5 pages and 5 dots are used.
        if (imgUrls.size() > dotIds.length) {
            imgUrls = imgUrls.subList(0, dotIds.length);
        }

        Bitmap bitmap = null;
        if(imgUrls.size() > 0)
        {
            // The default drawable serves as the placeholder for every page and also sets the
            // starting pager height.
            bitmap = BitmapFactory.decodeResource(getResources(), ResourceUtil.getTypeDrawable(mContext, "atm_banner_default"));
            ViewGroup.LayoutParams lp = mViewPager.getLayoutParams();
            // Height grows to fit the default image at the parent width and never shrinks: a
            // 750x300 bitmap with parentWidth 1080 gives 300*1080/750 = 432.
            lp.height = Math.max(lp.height, bitmap.getHeight() * mParentWidth / bitmap.getWidth());
            mViewPager.setLayoutParams(lp);
        }

        if (mImageViewList != null) {
            mImageViewList.clear();
        }

        mImageViewList = new ArrayList<BasicImageView>();
        for (final String url : imgUrls) {
            // Each page gets its own BitmapDrawable over the same shared placeholder bitmap until
            // its download finishes.
            final BasicImageView imageView = new BasicImageView(mContext);
            imageView.setImageDrawable(new BitmapDrawable(mContext.getResources(), bitmap));
            // Pauses auto-switching while the user touches the page.
            imageView.setOnTouchListener(new MyOnTouchListener());
            imageView.setOnClickListener(new OnClickListener(){
                @Override
                public void onClick(View v) {
                    // A click restarts the timer and reports curPosition, the selected page, not
                    // the index the view was built with.
                    autoSwitch();
                    if (mOnItemClickListener != null) {
                        mOnItemClickListener.onItemClick(imageView, curPosition);
                    }
                }
            });

            // Once the real image arrives, the pager grows to fit it at the parent width: a
            // 540x270 result with parentWidth 1080 asks for 540.
            imageView.setObserver(new BasicImageView.Observer() {

                @Override
                public void onImageSize(int width, int height) {
                    ViewGroup.LayoutParams lp = mViewPager.getLayoutParams();
                    lp.height = Math.max(lp.height, mParentWidth * height / width);
                    mViewPager.setLayoutParams(lp);
                }
            });
            mImageViewList.add(imageView);
        }

        dotViewList = new ArrayList<View>();
        for (int i = 0; i < dotIds.length; ++i) {

            View dotsView = findViewById(dotIds[i]);
            // Dots appear only when there are at least two pages, and only for indexes below the
            // page count; a single page hides all five.
            if (imgUrls.size() > 1) {
                dotsView.setVisibility(i < imgUrls.size() ? View.VISIBLE : View.GONE);
            } else {
                dotsView.setVisibility(View.GONE);
            }

            dotViewList.add(dotsView);
        }

        // The adapter is created once; later calls only notify, and getItemPosition forces every
        // page to be rebuilt.
        if (mViewPagerAdapter == null) {
            mViewPagerAdapter = new MyViewPagerAdapter();
            mViewPager.setAdapter(mViewPagerAdapter);
        } else {
            mViewPagerAdapter.notifyDataSetChanged();
        }

        startAutoSwitch();

    }

    private OnBannerItemClickListener mOnItemClickListener;

    public void setOnItemClickListener(OnBannerItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    public static interface OnBannerItemClickListener {

        public void onItemClick(View view, int position);
    }

    /**
     * Schedules the first automatic advance, then starts a thread that checks every 2000 ms
     * whether a touch has stopped the executor and restarts it once the last touch is over two
     * seconds old.
     */
    private void startAutoSwitch(){
        autoSwitch();
        autoSwitchThread = new Thread(){
            @Override
            public void run() {
                while(true){
                    try {
                        // The loop ends only when this thread is interrupted.
                        if(Thread.currentThread().isInterrupted()){
                            break;
                        }
                        if(null == scheduledExecutorService || scheduledExecutorService.isShutdown()){
                            if(System.currentTimeMillis() - lasttimeAutoSwitchShutDown > 2000){
                                autoSwitch();
                            }
                        }
                        Thread.sleep(2000);
                    } catch (InterruptedException e) {
                        // sleep clears the interrupt flag when it throws, so the flag is set again
                        // for the check at the top of the loop to break.
                        Thread.currentThread().interrupt();
                    }
                }
            }
        };
        autoSwitchThread.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the executor and polling thread and drops the listener when the view leaves the
        // window.
        destroyResource();
        mOnItemClickListener = null;
        SDKLogger.d(AdvertiseBannerView.class, "AdvertiseBannerView onDetachedFromWindow");
    }

    /**
     * Shuts down and nulls the executor so the polling thread sees it as missing, then interrupts
     * that thread and clears both view lists.
     */
    private void destroyResource() {
        if (scheduledExecutorService != null) {
            scheduledExecutorService.shutdown();
            scheduledExecutorService = null;
        }
        if(null != autoSwitchThread && !autoSwitchThread.isInterrupted()){
            autoSwitchThread.interrupt();
            autoSwitchThread = null;
        }

        if(null != mImageViewList){
            mImageViewList.clear();
            mImageViewList = null;
        }

        if(null != dotViewList){
            dotViewList.clear();
            dotViewList = null;
        }
    }

    /**
     * Returns false so the ViewPager still scrolls and the click listener still fires. Down and
     * move both stamp the time and shut the executor down but keep the field set, so the polling
     * thread sees isShutdown.
     */
    private class MyOnTouchListener implements OnTouchListener {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lasttimeAutoSwitchShutDown = System.currentTimeMillis();
                if (scheduledExecutorService != null) {
                    scheduledExecutorService.shutdown();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                lasttimeAutoSwitchShutDown = System.currentTimeMillis();
                if (scheduledExecutorService != null) {
                    scheduledExecutorService.shutdown();
                }
                break;
            case MotionEvent.ACTION_UP:
                break;
            }
            return false;
        }
    }

    private class MyViewPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            // Zero pages while the view list is torn down.
            return mImageViewList == null ? 0 : mImageViewList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes notifyDataSetChanged drop and recreate every page, so a new URL
            // list takes effect.
            return POSITION_NONE;
        }

        /**
         * Removes the page view from the pager; the view object itself stays in mImageViewList and
         * can be added again.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);
        }

        /**
         * Starts a download for this page at the screen width every time the page is created, then
         * adds the shared view from the list to the pager.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            BasicImageView v = mImageViewList.get(position);
            v.loadByUrl(mImgUrls.get(position),
                    DevicesUtils.getScreenSize()[0]);
            ((ViewPager) container).addView(v);
            ViewGroup.LayoutParams layoutParams = v.getLayoutParams();
            v.setScaleType(ImageView.ScaleType.CENTER_CROP);
            v.setAdjustViewBounds(true);
            v.setLayoutParams(layoutParams);
            return v;
        }

    }

    /**
     * The no-argument Handler binds to the Looper of the thread that builds this view, so
     * setCurrentItem runs there and not on the executor thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            mViewPager.setCurrentItem(curPosition);
        }
    };

    /**
     * Replaces any running executor with a new one, so only one advance schedule is active after
     * each call.
     */
    private synchronized void autoSwitch() {
        if (scheduledExecutorService != null) {
            scheduledExecutorService.shutdown();
            scheduledExecutorService = null;
        }
        scheduledExecutorService = Executors
                .newSingleThreadScheduledExecutor();
        scheduledExecutorService
                .scheduleWithFixedDelay(new Runnable() {

                    @Override
                    public void run() {
                        // Wraps to the first page after the last: with 3 pages, 2 becomes 0.
                        curPosition = (curPosition + 1) % mImageViewList.size();
                        handler.obtainMessage().sendToTarget(); // 通过Handler切换图片
                    }
                }, AUTOSWICTH_SCHEDULE_DELAY_TIME,
                        AUTOSWICTH_SCHEDULE_DELAY_TIME, TimeUnit.SECONDS);
    }

}

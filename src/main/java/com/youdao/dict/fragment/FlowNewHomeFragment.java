/*
 * Hosts the home screen's pager of child fragments. Pager setup, tab selection and art-tab
 * animation are handed to a FlowNewEntranceControler that onInit builds from the injected pager,
 * tab host and tab layout. Main-tab clicks and tab notifications go to whichever child sits at the
 * pager's current position. While the fragment is started it listens on the default EventBus. A
 * main-tab change to position 0 shows the fragment and marks the current child visible, and any
 * other position hides the fragment and marks the child not visible. Touch events the caller
 * passes in feed a lazily built gesture detector that only records upward flings.
 */
package com.youdao.dict.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.youdao.dict.R;
import com.youdao.dict.activity.MainActivity;
import com.youdao.dict.adapter.FlowNewHomeSwPagerAdapter;
import com.youdao.dict.controller.FlowNewEntranceControler;
import com.youdao.dict.controller.MainTabController;
import com.youdao.dict.event.ArtTabVisibleChangeEvent;
import com.youdao.dict.event.MainTabChangeEvent;
import com.youdao.dict.ijkplayer.DraggableVideoManager;
import com.youdao.dict.statistics.Stats;
import com.youdao.dict.widget.CustomViewPager;
import com.youdao.dict.widget.tab.ArtTabHost;
import com.youdao.mdict.annotation.ViewId;
import com.youdao.mdict.fragments.DictBaseFragment;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class FlowNewHomeFragment extends DictBaseFragment implements MainTabController {
    @ViewId(R.id.home_view_pager)
    private  CustomViewPager swViewPager;

    @ViewId(R.id.home_art_tab)
    private  ArtTabHost artTabHost;

    @ViewId(R.id.tab_layout)
    private  View tabLayout;

    /**
     * Created in onInit; onTab, onEvent and onMainTabClick use it without a null check, so they
     * depend on onInit having run first.
     */
    private FlowNewEntranceControler entranceControler;
    /**
     * Built on the first dispatchTouchEvent call and reused afterwards, so gesture tracking
     * carries across successive events.
     */
    private GestureDetector gestureDetector = null;

    public static FlowNewHomeFragment newInstance() {
        FlowNewHomeFragment fragment = new FlowNewHomeFragment();
        return fragment;
    }

    @Override
    protected void onReadBundle(Bundle savedInstanceState) {

    }

    @Override
    protected void onInitControls() {

    }

    @Override
    protected void onInit() {
        entranceControler = new FlowNewEntranceControler(getChildFragmentManager(), artTabHost, swViewPager, tabLayout);
        Bundle bundle = this.getArguments();
        if (bundle != null) {
            // The argument goes to the controller before initViewpagerWithFragment runs; without
            // arguments no tab is preselected here.
            entranceControler.setSelectTab(bundle.getString("guide_goto_follow_column"));
        }
        entranceControler.initViewpagerWithFragment();
        MainActivity.setupListener(this, swViewPager, null, null, null);
    }

    /**
     * Records an upward swipe statistic unless a maximized draggable video is showing.
     */
    public void dispatchTouchEvent(MotionEvent ev) {
        if (gestureDetector == null) {
            gestureDetector = new GestureDetector(getActivity(), new GestureDetector.OnGestureListener() {
                @Override
                public boolean onDown(MotionEvent e) {
                    return false;
                }

                @Override
                public void onShowPress(MotionEvent e) {

                }

                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    return false;
                }

                @Override
                public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                    return false;
                }

                @Override
                public void onLongPress(MotionEvent e) {

                }

                @Override
                public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                    // The swipe is skipped only when a draggable video is both showing and
                    // maximized; a hidden or minimized video still lets it count.
                    if (!DraggableVideoManager.getInstance().isShowing() || !DraggableVideoManager.getInstance().isMaximized()) {
                        try {
                            float e1Y = e1.getY();
                            float e2Y = e2.getY();
                            // e1 is the gesture's down event and Y grows downward, so a positive
                            // difference is an upward move: down at 900 and lift at 750 gives 150,
                            // which is counted, while a 60-pixel swipe is not.
                            if (e1Y - e2Y > 100) {
                                Stats.doEventStatistics("index","index_swipeup",null);
                            }
                        }catch (NullPointerException e){
                            e.printStackTrace();
                        }
                    }
                    // Every callback returns false, and the result of onTouchEvent is discarded
                    // below, so this detector only observes and never consumes touches.
                    return false;
                }
            });
        }
        gestureDetector.onTouchEvent(ev);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_flow_new_home, container, false);
        return root;
    }

    public void onTab(String from) {
        FlowNewHomeSwPagerAdapter adapter = entranceControler.getViewpagerAdapter();
        if (adapter != null) {
            // Only a FlowHomeFragment page receives the tab notification; pages of other types
            // ignore it.
            Fragment fragment = adapter.getItem(swViewPager.getCurrentItem());
            if (fragment instanceof FlowHomeFragment) ((FlowHomeFragment) fragment).onTab(from);
        }
    }

    @Subscribe
    public void onEvent(Object event){
        if(event instanceof MainTabChangeEvent){
            if (((MainTabChangeEvent) event).position == 0) {
                // Each main-tab event commits its own show or hide transaction on the parent's
                // fragment manager.
                getFragmentManager().beginTransaction().show(this).commit();
            } else {
                getFragmentManager().beginTransaction().hide(this).commit();
            }
            //改变当前子Fragment的可见性
            FlowNewHomeSwPagerAdapter adapter=entranceControler.getViewpagerAdapter();
            // swViewPager 有可能在调用层未被初始化
            if (null != adapter && null != swViewPager){
                Fragment f=adapter.getItem(swViewPager.getCurrentItem());
                // 调用里 fragment.setUserVisibleHint(isVisibleToUser)
                f.setUserVisibleHint(((MainTabChangeEvent) event).position == 0);
            }
        } else if(event instanceof ArtTabVisibleChangeEvent){
            // The target alpha is passed straight to the controller, which owns the art tab
            // animation.
            entranceControler.animateArtTab(((ArtTabVisibleChangeEvent)event).toAlpha);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration follows onStart and onStop, so events posted while the fragment is stopped
        // are not delivered to it.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public Operator onMainTabClick() {
        // Delegates to the current page when it is a FlowHomeFragment or FlowSubDailyFragment; a
        // missing adapter or pager, or any other page type, yields Operator.NULL.
        FlowNewHomeSwPagerAdapter adapter = entranceControler.getViewpagerAdapter();
        if (adapter != null && swViewPager != null) {
            Fragment f = adapter.getItem(swViewPager.getCurrentItem());
            if (f instanceof FlowHomeFragment) {
                return ((FlowHomeFragment) f).onMainTabClick();
            }else if(f instanceof FlowSubDailyFragment){
                return ((FlowSubDailyFragment) f).onMainTabClick();
            }
        }
        return Operator.NULL;
    }
}

/*
 * Keeps a tab strip (ArtTabHost) and a swipeable pager of content pages in step, starting with one
 * home fragment under the recommend label. initViewpagerWithFragment must run once after
 * construction. It builds the adapter, wires the pager and tab listeners to each other, then asks
 * FlowEntranceDataStore for the entrance list. When the list arrives, setData adds one extra
 * entry, builds a fragment for each entry, rebuilds the tabs from the same ordered map and
 * attaches the adapter. Shared state ties the parts together: isScroll records whether a page
 * change came from a swipe or a tab tap for the statistics event, and the tab layout's alpha
 * follows the swipe offset away from the home page.
 */
package com.youdao.dict.controller;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.youdao.community.context.CommunityContext;
import com.youdao.community.fragment.CommunityFragment;
import com.youdao.dict.R;
import com.youdao.dict.adapter.FlowNewHomeSwPagerAdapter;
import com.youdao.dict.db.FlowEntranceDataStore;
import com.youdao.dict.fragment.AllColumnFragment;
import com.youdao.dict.fragment.FakeFragment;
import com.youdao.dict.fragment.FlowHomeFragment;
import com.youdao.dict.fragment.FlowSubDailyFragment;
import com.youdao.dict.fragment.H5AdWebFragment;
import com.youdao.dict.model.EntranceEntity;
import com.youdao.dict.statistics.Stats;
import com.youdao.dict.widget.CustomViewPager;
import com.youdao.dict.widget.tab.ArtTab;
import com.youdao.dict.widget.tab.ArtTabHost;
import com.youdao.mdict.tools.UrlUtils;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedHashMap;

public class FlowNewEntranceControler{

    private FragmentManager fragmentManger;
    private ArtTabHost artTabHost;
    private CustomViewPager viewPager;
    private ArrayList<EntranceEntity> data;
    private Context context;
    /**
     * Maps each tab label to its fragment in insertion order, so key order is the tab order and
     * value order is the pager order, with the home fragment first. Putting a label that already
     * exists replaces that fragment but keeps its slot, so entries with duplicate names produce
     * fewer tabs than entries.
     */
    private LinkedHashMap<String, Fragment> fragmentMaps;
    private FlowNewHomeSwPagerAdapter flowNewHomeSwPagerAdapter;

    private View tabLayout;
    /**
     * Last alpha applied during a swipe from the home page, kept so the same tenth is not applied
     * twice.
     */
    private float preTabAlpha;
    /**
     * Entrance type to open once data arrives; it is only read inside setData, so it must be set
     * before the data callback runs.
     */
    private String mSelectTab;

    /**
     * Records where the current page change came from: null when idle, false once a tab tap starts
     * it, true when onPageSelected runs without a preceding tap. It is reset to null after each
     * statistics event and on every early exit.
     */
    private Boolean isScroll;

    private static final String TAG_GAP = "tag_gap";

    /**
     * Takes the context from the tab host and builds only the home fragment; no adapter or
     * listeners exist until initViewpagerWithFragment is called.
     */
    public FlowNewEntranceControler(FragmentManager fragmentManager,ArtTabHost artTabHost,
                                    CustomViewPager flowNewHomeSwPager,View tabLayout){
        this.artTabHost = artTabHost;
        viewPager = flowNewHomeSwPager;
        fragmentManger = fragmentManager;
        this.context = artTabHost.getContext();
        this.tabLayout = tabLayout;
        initFragments();
    }

    private void initFragments() {
        fragmentMaps = new LinkedHashMap<>();
        FlowHomeFragment homeFragment = new FlowHomeFragment();
        homeFragment.setPageController(viewPager);
        fragmentMaps.put(context.getResources().getString(R.string.recommend), homeFragment);
    }

    public void setSelectTab(String selectTab) {
        this.mSelectTab = selectTab;
    }


    /**
     * Hands the adapter only the home fragment and hides the tab layout, then wires the two
     * listeners and requests data. The adapter is not attached to the pager here; setData attaches
     * it once data arrives.
     */
    public void initViewpagerWithFragment() {
        flowNewHomeSwPagerAdapter = new FlowNewHomeSwPagerAdapter(fragmentManger);
        flowNewHomeSwPagerAdapter.setFragments(FlowNewEntranceControler.this,new ArrayList<Fragment>(fragmentMaps.values()));

        animateArtTab(0);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Only swipes that start on the home page fade the tab layout, and only while the
                // home fragment reports its own tab strip as hidden; an offset from 0 to 1 becomes
                // an alpha from 0 to 1.
                if(position == 0){
                    FlowNewHomeSwPagerAdapter viewpagerAdapter = getViewpagerAdapter();
                    if (viewpagerAdapter == null) {
                        return;
                    }
                    Fragment item = viewpagerAdapter.getItem(position);
                    if(item instanceof FlowHomeFragment){
                        boolean isArtTabShow = ((FlowHomeFragment) item).getArtTabShown();
                        if(!isArtTabShow){
                            // Rounds to tenths so alpha moves in steps of 0.1: an offset of 0.37
                            // gives Math.round(3.7) = 4, so 0.4, while 0.33 gives 0.3.
                            float currentAlpha = Math.round(positionOffset * 10.0f) / 10.0f;
                            if(currentAlpha != preTabAlpha){
                                animateArtTab(currentAlpha);
                                preTabAlpha = currentAlpha;
                            }
                        }
                    }
                }
            }

            @Override
            public void onPageSelected(int position) {
                // After the first page change, every page is kept alive instead of only the single
                // neighbour that setData allows.
                if(fragmentMaps.size() > 1){
                    viewPager.setOffscreenPageLimit(fragmentMaps.size());
                }
                // A null value here means no tab tap came first, so this change is counted as a
                // swipe.
                if (isScroll == null) {
                    isScroll = true;

                }
                // Moves the tab strip to follow a swipe; the check skips reselecting a tab that is
                // already shown.
                if (artTabHost.getSelectedPosition() != position) {
                    artTabHost.setTabSelect(position);
                }

                FlowNewHomeSwPagerAdapter viewpagerAdapter = getViewpagerAdapter();
                if (viewpagerAdapter == null) {
                    isScroll = null;
                    return;
                }

                Fragment fragment = viewpagerAdapter.getItem(position);
                if (fragment == null) {
                    isScroll = null;
                    return;
                }
                String rkId = null;
                String rkName = null;
                if (data != null) {
                    // Page 0 is the home fragment and has no entry, so page n reads data index
                    // n-1; for example, page 3 reports data.get(2).
                    if (position >= 1 && position <= data.size()) {
                        EntranceEntity entranceEntity = data.get(position - 1);
                        if (entranceEntity != null) {
                            rkId = String.valueOf(entranceEntity.getId());
                            rkName = entranceEntity.getName();
                        }
                    }
                }
                // Reports the 1-based page position, whether the page is home ("index") or a list,
                // and swipe versus tap from isScroll, which is never null at this point.
                Stats.doSwCategoryStatistics("sw_rk_click",
                        rkName,
                        String.valueOf(position + 1),
                        fragment instanceof FlowHomeFragment ? "index" : "list",
                        null,
                        null,
                        rkId,
                        isScroll ? "flow_rk_scroll" : "flow_rk_click");
                isScroll = null;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        artTabHost.setArtTabSelectListener(new ArtTabHost.ArtTabSelectListener() {
            @Override
            public void onArtTabSelect(int pos) {

                // Marks the coming onPageSelected as a tap, unless a swipe has already set the
                // flag.
                if (isScroll== null) {
                    isScroll = false;
                }

                // Skips the pager move when it already shows this page; together with the matching
                // check in onPageSelected, this stops the two listeners from triggering each
                // other.
                if (viewPager.getCurrentItem() != pos) {
                    viewPager.setValidScroll(true);
                    viewPager.setCurrentItem(pos);
                }
            }
        });
        requireData(false);
    }

    @Nullable
    public FlowNewHomeSwPagerAdapter getViewpagerAdapter() {
        return flowNewHomeSwPagerAdapter;
    }

    /**
     * Passes isJustCache to the shared data store unchanged and sends the result to setData, which
     * ignores a null list.
     */
    private void requireData(final boolean isJustCache) {

        FlowEntranceDataStore.getInstance().refreshData(new FlowEntranceDataStore.RefreshDataListener() {
            @Override
            public void onFinished(ArrayList<EntranceEntity> data) {
                setData(data);
            }
        }, isJustCache);
    }

    private void setData(ArrayList<EntranceEntity> data) {

        // A null list leaves the home-only tabs and pager as they are.
        if (data != null) {
            // Appends the extra entry to the received list itself, so it becomes the last tab
            // after all the store's entries.
            final EntranceEntity entranceEntity = new EntranceEntity();
            entranceEntity.setName("全部栏目");
            entranceEntity.setId(-10010);
            data.add(entranceEntity);
            FlowNewEntranceControler.this.data = data;
            // Each entry's name becomes its tab label and map key.
            for (EntranceEntity entanceData : this.data) {
                Fragment fragmentByEntrance = getFragmentByEntrance(entanceData);
                fragmentMaps.put(entanceData.getName(), fragmentByEntrance);
            }
            // Rebuilds the tabs from the map keys so they match the adapter's fragment order one
            // for one.
            artTabHost.removeAllTabs();
            for (String tabKey : fragmentMaps.keySet()) {
                ArtTab newTab = new ArtTab(artTabHost);
                newTab.setTextContent(tabKey);
                artTabHost.addTab(newTab);
            }
            artTabHost.notifyTabChange();
            flowNewHomeSwPagerAdapter.setFragments(FlowNewEntranceControler.this,new ArrayList<Fragment>(fragmentMaps.values()));
            // The adapter is attached here; the offscreen limit starts at 1 until the first page
            // change raises it to the map size.
            viewPager.setAdapter(flowNewHomeSwPagerAdapter);
            viewPager.setOffscreenPageLimit(1);
            // Looks for the requested type among the entries. A hit at index i selects tab i+1,
            // because tab 0 is home, and shows the tab layout fully; with no hit, no tab is
            // selected here.
            if (!TextUtils.isEmpty(mSelectTab)) {
                int size = this.data.size();
                for (int i = 0; i < size; i++) {
                    EntranceEntity entranceEntity1 = this.data.get(i);
                    if (mSelectTab.equals(entranceEntity1.getType())) {
                        artTabHost.setTabSelect(i + 1);
                        animateArtTab(1);
                        break;
                    }
                }
            } else {
                artTabHost.setTabSelect(0);
            }
        }

    }

    private void postGuideScroll() {

        viewPager.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    Method mp = viewPager.getClass().getDeclaredMethod("smoothScrollTo", Integer.class, Integer.class);
                    mp.setAccessible(true);
                    mp.invoke(viewPager, 200, 0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 1000);

    }

    /**
     * Picks the page type by checks in this order: the all-columns entry, then a community URL,
     * then any other non-empty URL as a web page, and otherwise a native daily list.
     */
    private Fragment getFragmentByEntrance(EntranceEntity entanceData) {

        Fragment fragment = null;
        String url = entanceData.getUrl();

        if (entanceData.isAllColumn()) {
            fragment = AllColumnFragment.newInstance();
        } else if (UrlUtils.isCommunityUrl(url)) {
            fragment = new CommunityFragment();
            Bundle argument = new Bundle();
            // The community page does not use the entry's own URL; it loads the local main page
            // with a from=main query.
            argument.putString("url", CommunityContext.LocalUrl.MAIN.get()+"?from=main");
            fragment.setArguments(argument);
        } else {
            if (!TextUtils.isEmpty(url)) {
                fragment = H5AdWebFragment.newInstance(url);
            } else {
                Bundle bundleFromArgs = FlowSubDailyFragment.getBundleFromArgs(entanceData, null, false, true);
                // The daily list is wrapped in a FakeFragment, and the page controller goes to the
                // wrapped fragment, just as initFragments gives it to the home fragment.
                final FakeFragment fakeFragment = FakeFragment.newInstance(FlowSubDailyFragment.class.getName(), bundleFromArgs);
                ((FlowSubDailyFragment)fakeFragment.getRealFragment()).setPageController(viewPager);
                fragment = fakeFragment;
            }

        }
        return fragment;

    }


    /**
     * Skips fragments whose view does not exist yet and the home fragment; every other page gets
     * top padding so its content starts below the tab strip.
     */
    public void checkAddTabGap(Fragment fragment) {

        if (fragment.getView() == null) {
            return;
        }
        if (fragment instanceof FlowHomeFragment) {
            return;
        }
        setUpFragmentGap(fragment.getView());

    }

    private void setUpFragmentGap(View alreadyOwner) {

        // The tag makes this safe to repeat: padding is added once per view. For example, a top
        // padding of 0 with a 48px tab height becomes 48, and a second call leaves it at 48.
        if (alreadyOwner.getTag(R.id.art_tab_gap_view) != null) {
            return;
        }

        final int height = context.getResources().getDimensionPixelOffset(R.dimen.art_tab_height);
        alreadyOwner.setPadding(alreadyOwner.getPaddingLeft(),alreadyOwner.getPaddingTop()+height,
                alreadyOwner.getPaddingRight(),alreadyOwner.getPaddingBottom());
        alreadyOwner.setTag(R.id.art_tab_gap_view,TAG_GAP);

    }

    private View getGapView() {

        final View gapView = new View(context);
        gapView.setAlpha(0.0f);
        gapView.setId(R.id.art_tab_gap_view);
        final int height = context.getResources().getDimensionPixelOffset(R.dimen.art_tab_height);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
        gapView.setLayoutParams(layoutParams);
        return gapView;
    }

    /**
     * With no tabs yet, the layout stays invisible whatever alpha is passed; otherwise 0 hides it
     * and 1 shows it fully.
     */
    public void animateArtTab(float alpha) {

        if (artTabHost.getTabs().size() == 0) {
            tabLayout.setAlpha(0);
        } else {
            tabLayout.setAlpha(alpha);
        }
    }
}

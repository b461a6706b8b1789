/*
 * Base for screens that page through fragments under a tab strip. DictToolBarActivity.onCreate
 * calls onInitControls after the layout is bound. That runs the subclass's initTabs to fill mTabs
 * before getAdapter is asked for an adapter, so an adapter built from mTabs sees the full list.
 * Each Tab names a fragment class, its arguments and its title. DefaultFragmentPagerAdapter
 * creates the fragments from those Tabs when the pager asks for them.
 */
package com.youdao.dict.activity.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerAdapter;

import com.youdao.dict.R;
import com.youdao.dict.databinding.ActivityBaseTabsBinding;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public abstract class DictBaseTabsActivity extends DictDataBindingActivity<ActivityBaseTabsBinding> {

    protected ArrayList<Tab> mTabs = new ArrayList<Tab>();

    @Override
    public int getLayoutId() {
        return R.layout.activity_base_tabs;
    }

    @Override
    protected void onInitControls() {
        super.onInitControls();
        initTabs();
        // Keeps up to three pages on each side of the current one attached. With four tabs, for
        // example, every page stays alive once it has been created.
        mBinding.viewpager.setOffscreenPageLimit(3);
        mBinding.viewpager.setAdapter(getAdapter());
        mBinding.tabLayout.setViewPager(mBinding.viewpager);
    }

    protected abstract PagerAdapter getAdapter();

    protected abstract void initTabs();

    public static final class Tab {
        final String tag;
        final Class<?> clss;
        final Bundle args;
        final String title;

        public Tab(String _tag, String _title, Class<?> _class, Bundle _args) {
            tag = _tag;
            clss = _class;
            args = _args;
            title = _title;
        }

        Fragment createFragment(Context context) {
            // Fragment.instantiate builds the class by reflection, so clss must be a public
            // Fragment subclass with a public no-argument constructor. args becomes the fragment's
            // arguments.
            Fragment f = Fragment.instantiate(context, clss.getName(), args);
            return f;
        }

        String getPageTitle() {
            return title;
        }
    }

    public static class DefaultFragmentPagerAdapter extends FragmentPagerAdapter {

        private ArrayList<Tab> mTabs = new ArrayList<Tab>();
        /**
         * A weak reference, so the adapter does not keep the activity alive. After the activity is
         * collected, mRef.get() returns null.
         */
        private WeakReference<Activity> mRef;

        public DefaultFragmentPagerAdapter(Activity activity, FragmentManager fm, ArrayList<Tab> tabs) {
            super(fm);
            // Keeps the caller's list itself, not a copy, which replaces the empty list from the
            // field initializer.
            mTabs = tabs;
            mRef = new WeakReference<Activity>(activity);
        }

        @Override
        public Fragment getItem(int i) {
            return mTabs.get(i).createFragment(mRef.get());
        }

        @Override
        public int getCount() {
            return mTabs.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mTabs.get(position).getPageTitle();
        }
    }
}

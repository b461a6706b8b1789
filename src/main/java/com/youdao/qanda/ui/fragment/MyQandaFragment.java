package com.youdao.qanda.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.youdao.qanda.R;
import com.youdao.qanda.databinding.FragmentQandaBinding;

/**
 * A user's Q&A ("userId" argument): two tabs, the questions asked and the answers given.
 */
public class MyQandaFragment extends BaseFragment<FragmentQandaBinding> {
    private static final String[] TITLES = {"提问", "回答"};

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_qanda;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        final Bundle arguments = getArguments();
        binding.viewPager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                Fragment fragment = position == 0 ? new MyAskFragment() : new MyAnswerFragment();
                fragment.setArguments(arguments);
                return fragment;
            }

            @Override
            public int getCount() {
                return TITLES.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return TITLES[position];
            }
        });
        binding.tabLayout.setupWithViewPager(binding.viewPager);
        return rootView;
    }
}

package com.youdao.dict.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.youdao.common.log.YLog;

/**
 * Stands in a pager for a page that is costly to build: it shows an empty frame and puts the real
 * fragment (named by class, with its arguments) into it the first time the page is visible to the
 * user. The real fragment itself exists from the start, so callers can reach it at once.
 */
public class FakeFragment extends Fragment {
    private static final String TAG = "FakeFragment";
    private static final String ARG_CLASS = "fake_real_class";
    private static final String ARG_ARGS = "fake_real_args";
    private static final String TAG_REAL = "fake_real";
    private static final int CONTAINER_ID = android.R.id.widget_frame;

    private Fragment mRealFragment;

    public static FakeFragment newInstance(String className) {
        return newInstance(className, null);
    }

    public static FakeFragment newInstance(String className, Bundle args) {
        FakeFragment fragment = new FakeFragment();
        Bundle bundle = new Bundle();
        bundle.putString(ARG_CLASS, className);
        bundle.putBundle(ARG_ARGS, args);
        fragment.setArguments(bundle);
        return fragment;
    }

    public Fragment getRealFragment() {
        if (mRealFragment == null && isAdded()) {
            mRealFragment = getChildFragmentManager().findFragmentByTag(TAG_REAL);
        }
        if (mRealFragment == null && getArguments() != null) {
            try {
                mRealFragment = (Fragment) Class.forName(getArguments().getString(ARG_CLASS)).newInstance();
                Bundle args = getArguments().getBundle(ARG_ARGS);
                if (args != null) {
                    mRealFragment.setArguments(args);
                }
            } catch (Exception e) {
                YLog.e(TAG, "cannot create " + getArguments().getString(ARG_CLASS), e);
            }
        }
        return mRealFragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        FrameLayout frame = new FrameLayout(inflater.getContext());
        frame.setId(CONTAINER_ID);
        return frame;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getUserVisibleHint()) {
            attachRealFragment();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && getView() != null) {
            attachRealFragment();
        }
        if (mRealFragment != null && mRealFragment.isAdded()) {
            mRealFragment.setUserVisibleHint(isVisibleToUser);
        }
    }

    private void attachRealFragment() {
        if (getChildFragmentManager().findFragmentByTag(TAG_REAL) != null) {
            return;
        }
        Fragment real = getRealFragment();
        if (real != null && !real.isAdded()) {
            getChildFragmentManager().beginTransaction().add(CONTAINER_ID, real, TAG_REAL).commitNowAllowingStateLoss();
        }
    }
}

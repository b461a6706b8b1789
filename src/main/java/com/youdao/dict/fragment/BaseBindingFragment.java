package com.youdao.dict.fragment;

import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Fragment with a data-bound layout, the counterpart of DictBaseBindingActivity: the subclass
 * gives the layout, then sets up its controls and its listeners, in that order, once mBinding
 * exists
 * (mViewCreated).
 */
public abstract class BaseBindingFragment<T extends ViewDataBinding> extends Fragment {
    protected T mBinding;
    /** True from the inflation of the layout until the view is destroyed. */
    protected boolean mViewCreated;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        mBinding = DataBindingUtil.inflate(inflater, getLayoutId(), container, false);
        mViewCreated = true;
        initControls(savedInstanceState);
        setListeners();
        return mBinding.getRoot();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mViewCreated = false;
    }

    protected abstract int getLayoutId();

    protected abstract void initControls(Bundle savedInstanceState);

    protected abstract void setListeners();
}

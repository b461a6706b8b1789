/*
 * Gives fragments a data-binding view: onCreateView inflates the subclass's layout into a binding,
 * stores it in the shared field and returns its root view.
 */
package com.youdao.qanda.ui.fragment;

import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class BaseFragment<T extends ViewDataBinding> extends Fragment {
    /**
     * Null until onCreateView runs, and replaced each time the view is created again.
     */
    protected T binding;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        setupDataBinding(inflater, container);
        return binding.getRoot();
    }

    private void setupDataBinding(LayoutInflater inflater, @Nullable ViewGroup container) {
        // Passes false for attaching because the fragment manager adds the returned root to the
        // container itself; the container still supplies the layout parameters.
        binding = DataBindingUtil.inflate(inflater, getLayoutId(), container, false);
    }

    /**
     * Must name a data-binding layout resource, since the binding is inflated from it.
     */
    protected abstract int getLayoutId();
}

/*
 * Lets the superclass inflate the layout in every setContentView overload, then wraps the layout's
 * root view in a data binding and stores it in mBinding. DictToolBarActivity.onCreate calls
 * setContentView before onInitControls, so mBinding is already set when subclass controls are
 * initialized.
 */
package com.youdao.dict.activity.base;

import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.view.View;
import android.view.ViewGroup;

import com.youdao.dict.R;

public abstract class DictDataBindingActivity<T extends ViewDataBinding> extends DictToolBarActivity {

    protected T mBinding;

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        initDataBinding();
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        initDataBinding();
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        initDataBinding();
    }

    private void initDataBinding() {
        // When this container id exists, the layout is its first child; otherwise the layout is
        // the first child of the window's content view.
        ViewGroup adView = (ViewGroup) findViewById(R.id.view_container_59fd84d95g);
        View bindingView = adView != null ?
                adView.getChildAt(0) :
                ((ViewGroup) getWindow().getDecorView().findViewById(android.R.id.content)).getChildAt(0);
        // An unchecked cast: T must match the binding class generated for the inflated layout, or
        // using mBinding fails at run time.
        mBinding = (T) DataBindingUtil.bind(bindingView);
    }
}

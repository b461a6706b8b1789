/*
 * Adds one abstract updateData method to the binding fragment base, and subclasses choose its
 * argument type T2.
 */
package com.youdao.dict.fragment.revision;

import android.databinding.ViewDataBinding;

import com.youdao.dict.fragment.BaseBindingFragment;

public abstract class BaseDictFragment<T1 extends ViewDataBinding, T2>
        extends BaseBindingFragment<T1> {

    public abstract void updateData(T2 data);
}

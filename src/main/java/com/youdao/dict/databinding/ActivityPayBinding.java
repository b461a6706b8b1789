package com.youdao.dict.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.v7.widget.AppCompatRadioButton;
import android.support.v7.widget.Toolbar;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.youdao.dict.R;
import com.youdao.dict.widget.NoNetworkWidget;

/**
 * Binding for R.layout.activity_pay. It declares no variables, so it only exposes the views.
 */
public class ActivityPayBinding extends ViewDataBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.alipay, 1);
        sViewsWithIds.put(R.id.alipay_radio_button, 2);
        sViewsWithIds.put(R.id.content, 3);
        sViewsWithIds.put(R.id.no_network_layout, 4);
        sViewsWithIds.put(R.id.pay_confirm, 5);
        sViewsWithIds.put(R.id.pay_confirm_container, 6);
        sViewsWithIds.put(R.id.price, 7);
        sViewsWithIds.put(R.id.toolbar, 8);
        sViewsWithIds.put(R.id.wechat_pay, 9);
        sViewsWithIds.put(R.id.wechat_pay_radio_button, 10);
    }
    // views
    public final Button alipay;
    public final AppCompatRadioButton alipayRadioButton;
    public final LinearLayout content;
    public final NoNetworkWidget noNetworkLayout;
    public final Button payConfirm;
    public final LinearLayout payConfirmContainer;
    public final TextView price;
    public final Toolbar toolbar;
    public final Button wechatPay;
    public final AppCompatRadioButton wechatPayRadioButton;
    private final LinearLayout mboundView0;
    /**
     * All bits start set, so a fresh binding counts as pending until the first executeBindings.
     */
    private long mDirtyFlags = 0xffffffffffffffffL;

    public ActivityPayBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        final Object[] bindings = mapBindings(bindingComponent, root, 11, sIncludes, sViewsWithIds);
        this.alipay = (Button) bindings[1];
        this.alipayRadioButton = (AppCompatRadioButton) bindings[2];
        this.content = (LinearLayout) bindings[3];
        this.noNetworkLayout = (NoNetworkWidget) bindings[4];
        this.payConfirm = (Button) bindings[5];
        this.payConfirmContainer = (LinearLayout) bindings[6];
        this.price = (TextView) bindings[7];
        this.toolbar = (Toolbar) bindings[8];
        this.wechatPay = (Button) bindings[9];
        this.wechatPayRadioButton = (AppCompatRadioButton) bindings[10];
        this.mboundView0 = (LinearLayout) bindings[0];
        // The root's binding tag is cleared once the root has been mapped.
        this.mboundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // The included bindings are not observed field by field; they rebind with this one.
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            mDirtyFlags = 0;
        }
        // The layout binds no expressions of its own; the included bindings run theirs.
    }

    public static ActivityPayBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    public static ActivityPayBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, DataBindingComponent bindingComponent) {
        return (ActivityPayBinding) DataBindingUtil.inflate(inflater, R.layout.activity_pay, root, attachToRoot, bindingComponent);
    }
    public static ActivityPayBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    public static ActivityPayBinding inflate(LayoutInflater inflater, DataBindingComponent bindingComponent) {
        return bind(inflater.inflate(R.layout.activity_pay, null, false), bindingComponent);
    }
    public static ActivityPayBinding bind(View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    public static ActivityPayBinding bind(View view, DataBindingComponent bindingComponent) {
        if (!"layout/activity_pay_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ActivityPayBinding(bindingComponent, view);
    }
}

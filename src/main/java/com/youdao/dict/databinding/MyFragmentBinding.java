package com.youdao.dict.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.design.widget.AppBarLayout;
import android.support.v7.widget.Toolbar;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.youdao.dict.BR;
import com.youdao.dict.R;
import com.youdao.dict.widget.MyInfoView;
import com.youdao.dict.widget.MyInfoView.ActionListener;
import com.youdao.mdict.widgets.BadgeView;

/**
 * Binding for R.layout.my_fragment. Its variables are kept for the views of the layout.
 */
public class MyFragmentBinding extends ViewDataBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.appbar, 1);
        sViewsWithIds.put(R.id.enlarge_offline_library, 2);
        sViewsWithIds.put(R.id.message_center, 3);
        sViewsWithIds.put(R.id.message_center_count, 4);
        sViewsWithIds.put(R.id.my_collection, 5);
        sViewsWithIds.put(R.id.my_course, 6);
        sViewsWithIds.put(R.id.my_focus, 7);
        sViewsWithIds.put(R.id.my_info, 8);
        sViewsWithIds.put(R.id.nps_survey, 9);
        sViewsWithIds.put(R.id.purchased_column, 10);
        sViewsWithIds.put(R.id.recent_visit, 11);
        sViewsWithIds.put(R.id.setting, 12);
        sViewsWithIds.put(R.id.toolbar, 13);
        sViewsWithIds.put(R.id.vip_center, 14);
    }
    // views
    public final AppBarLayout appbar;
    public final TextView enlargeOfflineLibrary;
    public final TextView messageCenter;
    public final BadgeView messageCenterCount;
    public final TextView myCollection;
    public final TextView myCourse;
    public final TextView myFocus;
    public final MyInfoView myInfo;
    public final TextView npsSurvey;
    public final TextView purchasedColumn;
    public final TextView recentVisit;
    public final TextView setting;
    public final Toolbar toolbar;
    public final TextView vipCenter;
    private final LinearLayout mboundView0;
    // variables
    private ActionListener mInfoActionListener;
    /**
     * All bits start set, so a fresh binding counts as pending until the first executeBindings.
     */
    private long mDirtyFlags = 0xffffffffffffffffL;

    public MyFragmentBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        final Object[] bindings = mapBindings(bindingComponent, root, 15, sIncludes, sViewsWithIds);
        this.appbar = (AppBarLayout) bindings[1];
        this.enlargeOfflineLibrary = (TextView) bindings[2];
        this.messageCenter = (TextView) bindings[3];
        this.messageCenterCount = (BadgeView) bindings[4];
        this.myCollection = (TextView) bindings[5];
        this.myCourse = (TextView) bindings[6];
        this.myFocus = (TextView) bindings[7];
        this.myInfo = (MyInfoView) bindings[8];
        this.npsSurvey = (TextView) bindings[9];
        this.purchasedColumn = (TextView) bindings[10];
        this.recentVisit = (TextView) bindings[11];
        this.setting = (TextView) bindings[12];
        this.toolbar = (Toolbar) bindings[13];
        this.vipCenter = (TextView) bindings[14];
        this.mboundView0 = (LinearLayout) bindings[0];
        // The root's binding tag is cleared once the root has been mapped.
        this.mboundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            mDirtyFlags = 0x2L;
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
        switch (variableId) {
            case BR.infoActionListener:
                setInfoActionListener((ActionListener) variable);
                return true;
        }
        return false;
    }

    public void setInfoActionListener(ActionListener infoActionListener) {
        this.mInfoActionListener = infoActionListener;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.infoActionListener);
        super.requestRebind();
    }

    public ActionListener getInfoActionListener() {
        return mInfoActionListener;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // The included bindings are not observed field by field; they rebind with this one.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        if ((dirtyFlags & 0x3L) != 0) {
            MyInfoView.setActionListener(this.myInfo, mInfoActionListener);
        }
    }

    public static MyFragmentBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    public static MyFragmentBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, DataBindingComponent bindingComponent) {
        return (MyFragmentBinding) DataBindingUtil.inflate(inflater, R.layout.my_fragment, root, attachToRoot, bindingComponent);
    }
    public static MyFragmentBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    public static MyFragmentBinding inflate(LayoutInflater inflater, DataBindingComponent bindingComponent) {
        return bind(inflater.inflate(R.layout.my_fragment, null, false), bindingComponent);
    }
    public static MyFragmentBinding bind(View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    public static MyFragmentBinding bind(View view, DataBindingComponent bindingComponent) {
        if (!"layout/my_fragment_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new MyFragmentBinding(bindingComponent, view);
    }
}

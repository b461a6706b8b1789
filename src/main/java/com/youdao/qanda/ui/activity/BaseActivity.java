/*
 * Supplies the shared setup for the app's activities: each subclass names a layout and a toolbar
 * id, and onCreate inflates the layout through data binding into binding, installs the toolbar as
 * the action bar when one is found, and then runs an empty status bar step. It also owns a
 * LifecycleRegistry exposed through getLifecycle, and routes the toolbar's home button to
 * onBackPressed.
 */
package com.youdao.qanda.ui.activity;

import android.arch.lifecycle.LifecycleRegistry;
import android.arch.lifecycle.LifecycleRegistryOwner;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

public abstract class BaseActivity<T extends ViewDataBinding> extends AppCompatActivity implements LifecycleRegistryOwner {
    private final LifecycleRegistry mRegistry = new LifecycleRegistry(this);
    /**
     * Set in onCreate, so subclasses may use it only after calling super.onCreate.
     */
    protected T binding;
    private Toolbar mToolbar;


    @Override
    public LifecycleRegistry getLifecycle() {
        return mRegistry;
    }

    @LayoutRes
    protected abstract int getLayoutId();

    @IdRes
    protected abstract int getToolBarId();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the toolbar lookup, because findViewById searches the
        // content view.
        setupDataBinding();
        setupToolBar();
        setupStatusBar();
    }

    private void setupStatusBar() {
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            case android.R.id.home:
                // Sending the home button through onBackPressed lets subclasses that override back
                // handling, such as stepping back through fragments, apply the same rule to it.
                onBackPressed();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    protected Toolbar getToolbar() {
        return mToolbar;
    }

    private void setupToolBar() {
        mToolbar = (Toolbar) findViewById(getToolBarId());
        // A layout without a view for that id gets no action bar, and getToolbar then returns
        // null.
        if (mToolbar != null) {
            setSupportActionBar(mToolbar);
        }
    }

    private void setupDataBinding() {
        binding = DataBindingUtil.setContentView(this, getLayoutId());
    }
}

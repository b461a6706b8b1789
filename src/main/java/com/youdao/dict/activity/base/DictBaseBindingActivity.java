/*
 * Abstract base for data-binding screens. onCreate inflates the layout through DataBindingUtil,
 * wires an optional toolbar as the action bar with back navigation, and sets up the status bar. It
 * then calls the subclass hooks initControls, setListeners and initData in that order, and
 * registers the activity with DictActivityManager until onDestroy removes it. A waiting indicator
 * can be laid over the window's decor view on demand.
 */
package com.youdao.dict.activity.base;

import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.CallSuper;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.youdao.dict.R;
import com.youdao.dict.activity.DictActivityManager;
import com.youdao.mdict.widgets.RefreshView;

/**
 * 带databinding的基类
 */

public abstract class DictBaseBindingActivity extends AppCompatActivity {
    /**
     * Null when getLayoutId returns -1, because no content view is set in that case.
     */
    protected ViewDataBinding binding;
    private RefreshView refreshView;


    @CallSuper
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int layoutId = getLayoutId();
        // A subclass returning -1 skips binding and must set its own content view.
        if(layoutId != -1) {
            binding = DataBindingUtil.setContentView(this, layoutId);
        }

        // Only layouts containing a view with id toolbar get a support action bar; without one,
        // home-as-up and the hideTitle hook have no effect.
        if (null != findViewById(R.id.toolbar)){
            Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);
            if(getSupportActionBar() != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                if(hideTitle()) {
                    getSupportActionBar().setDisplayShowTitleEnabled(false);
                }
            }
            // A separate toolbar_navigation view, if present, sends taps to onBackPressed just
            // like the home button.
            if (null != findViewById(R.id.toolbar_navigation)){
                findViewById(R.id.toolbar_navigation).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onBackPressed();
                    }
                });
            }
        }
        setupStatusBar();
        // These hooks run after the layout and toolbar exist, so subclasses can look up views and
        // use binding inside them.
        initControls(savedInstanceState);
        setListeners();
        initData(savedInstanceState);
        //save them activities
        DictActivityManager.getInstance().pushActivity(this);
    }

    /**
     * set layout id
     *
     * @return layout
     */
    protected abstract int getLayoutId();

    protected abstract void initControls(Bundle savedInstanceState);

    protected abstract void setListeners();

    protected abstract void initData(Bundle savedInstanceState);

    @CallSuper
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's home button behaves like the system back key.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        DictActivityManager.getInstance().popActivity(this);
    }

    /**
     * Subclasses can override this method to hide the title.
     *
     * @return if hide the title
     */
    protected boolean hideTitle() {
        return false;
    }

    protected void setupStatusBar() {
        // From API 21 the window draws its own system bar backgrounds and drops translucent status
        // so that a status bar color can apply.
        if(Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    protected void showWaiting() {
        // Creates the indicator on first use and reuses it until hideWaiting clears it.
        initRefreshingView();
        refreshView.show();
    }

    protected void hideWaiting() {
        if (refreshView !=null){
            refreshView.dismiss();
            // Clearing the reference makes the next showWaiting build and attach a fresh view.
            refreshView = null;
        }
    }

    private void initRefreshingView() {
        if (refreshView == null) {
            refreshView = new RefreshView(this);
            addViewInWindowTop(refreshView);
        }
    }

    public void addViewInWindowTop(View view) {
        View decorView = getWindow().getDecorView();
        // If the decor view is not a ViewGroup, the view is never attached.
        if (decorView instanceof ViewGroup) {
            ((ViewGroup) decorView).addView(view);
        }
    }
}

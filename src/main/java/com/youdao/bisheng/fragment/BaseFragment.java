/*
 * Base fragment that gives subclasses a WebRequestManager of their own, created in onCreate and
 * cleared in onDestroy. It also provides a loading overlay that is added to the activity window's
 * decor view on first use. The refresh callbacks show and hide that overlay, while the
 * dialog-loading callbacks and refresh() are empty hooks for subclasses to fill. Lifecycle methods
 * also report to a tracing agent, so subclasses that override them need to call super.
 */
package com.youdao.bisheng.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.netease.mam.agent.android.background.ApplicationStateMonitor;
import com.netease.mam.agent.android.instrumentation.Instrumented;
import com.netease.mam.agent.android.tracing.TraceMachine;
import com.youdao.bisheng.activity.base.BlockableActivity;
import com.youdao.bisheng.activity.base.RefreshableActivity;
import com.youdao.bisheng.web.WebRequestManager;
import com.youdao.mdict.widgets.RefreshView;

@Instrumented
public class BaseFragment extends Fragment implements BlockableActivity, RefreshableActivity {

    private RefreshView refreshView;

    private WebRequestManager webRequestManager;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        TraceMachine.enterMethod(this.getClass().getName(), "onCreate#(Landroid/os/Bundle;)V", null);
        super.onCreate(savedInstanceState);
        // Built with the hosting activity; getWebRequestManager returns null until this has run.
        webRequestManager = new WebRequestManager(getActivity());
        TraceMachine.exitMethod();
    }
    
    @Override
    public void onDestroy() {
        webRequestManager.clear();
        // The overlay sits on the activity's decor view, not in this fragment's layout, so it must
        // be detached here or it would stay in the window.
        if (refreshView != null) {
            removeViewInWindowTop(refreshView);
            refreshView = null;
        }
        super.onDestroy();
    }

    @Override
    public long getBlockDialogId() {
        return 1;
    }

    @Override
    public void onLoadWithDialog() {

    }

    @Override
    public void onLoadWithDialogSucessful() {

    }

    @Override
    public void onLoadWithDialogFailed() {

    }

    @Override
    public void loadWithRefreshStart() {
        showRefreshingView();
    }

    @Override
    public void loadWithRefreshSuccessful() {
        hideRefreshingView();
    }

    @Override
    public void loadWithRefreshFailed() {
        hideRefreshingView();
    }

    public void showRefreshingView(final String text) {
        initRefreshingView();
        refreshView.show(text);
    }

    public void showRefreshingView() {
        initRefreshingView();
        refreshView.show();
    }

    public void hideRefreshingView() {
        // Because the overlay is also created here, hiding before any show is harmless: it is
        // built, attached and then dismissed.
        initRefreshingView();
        refreshView.dismiss();
    }

    public WebRequestManager getWebRequestManager() {
        return webRequestManager;
    }

    @Override
    public void refresh() {

    }

    public void addViewInWindowTop(View view) {

        // Needs the fragment to be attached, since getActivity returns null otherwise. The view is
        // added only when the decor view is a ViewGroup, and it then covers the whole window.
        final View decorView = getActivity().getWindow().getDecorView();
        if (decorView instanceof ViewGroup) {
            ((ViewGroup) decorView).addView(view);
        }

    }

    public void removeViewInWindowTop(View view) {
        final View decorView = getActivity().getWindow().getDecorView();
        if (decorView instanceof ViewGroup) {
            ((ViewGroup) decorView).removeView(view);
        }
    }

    protected void hideMenuItem(int menuItemId, Menu menu) {
        MenuItem menuItem = menu.findItem(menuItemId);
        if (menuItem != null) {
            menuItem.setVisible(false);
        }
    }

    /**
     * Creates the single overlay once and attaches it hidden, so the first show makes it visible.
     * Later calls reuse it until onDestroy clears it.
     */
    private void initRefreshingView() {
        if (refreshView == null) {
            refreshView = new RefreshView(getActivity());
            addViewInWindowTop(refreshView);
            refreshView.setVisibility(View.GONE);

        }
    }


    @Override
    public void onStart() {
        super.onStart();
            // Reports start and stop to the monitoring agent under the fragment's class name, just
            // as activity lifecycles are tracked.
            ApplicationStateMonitor.getInstance().activityStarted(this.getClass().getName(), "onStart#()V", null, this);
    }
    
    @Override
    public void onStop() {
        super.onStop();
            ApplicationStateMonitor.getInstance().activityStopped(this.getClass().getName(), "onStop#()V", null, this);
    }
}

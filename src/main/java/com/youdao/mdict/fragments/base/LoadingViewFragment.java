/*
 * Lets fragments show and hide the host activity's loading and waiting indicators. Each call does
 * nothing when the host is not a WaitingViewActivity or the fragment is detached, because
 * instanceof is false for null.
 */
package com.youdao.mdict.fragments.base;

import com.youdao.mdict.activities.base.WaitingViewActivity;

/**
 * Forwards loading and waiting view requests to the hosting WaitingViewActivity.
 */
public abstract class LoadingViewFragment extends DictBaseFragment {

    @Override
    public void onDestroyView() {
        // Both indicators are hidden before the view goes away, so the host's indicator does not
        // stay on screen after this fragment's view is destroyed.
        hideLoadingView();
        hideWaitingView();
        super.onDestroyView();
    }

    protected final void showLoadingView() {
        if (getActivity() instanceof WaitingViewActivity) {
            ((WaitingViewActivity) getActivity()).showLoadingView();
        }
    }

    protected final void hideLoadingView() {
        if (getActivity() instanceof WaitingViewActivity) {
            ((WaitingViewActivity) getActivity()).hideLoadingView();
        }
    }

    @SuppressWarnings("unused")
    protected final void showWaitingView() {
        if (getActivity() instanceof WaitingViewActivity) {
            ((WaitingViewActivity) getActivity()).showWaitingView();
        }
    }

    @SuppressWarnings("unused")
    protected final void hideWaitingView() {
        if (getActivity() instanceof WaitingViewActivity) {
            ((WaitingViewActivity) getActivity()).hideWaitingView();
        }
    }
}

package com.youdao.ydvoicetranslator.fragment.base;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * The voice translator's fragments: each names its layout, reads its arguments, finds its views
 * and sets its listeners, in that order, when its view is made. One loading dialog at a time
 * covers a fragment while it waits.
 */
public abstract class VoiceBaseFragment extends Fragment {
    private ProgressDialog mLoadingDialog;

    protected abstract int getLayoutId();

    protected abstract void readIntent();

    protected abstract void initViews(Bundle savedInstanceState, View rootView);

    protected abstract void setListeners();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(getLayoutId(), container, false);
        readIntent();
        initViews(savedInstanceState, rootView);
        setListeners();
        return rootView;
    }

    protected void showLoadingDialog(int messageId) {
        if (getActivity() == null) {
            return;
        }
        if (mLoadingDialog == null) {
            mLoadingDialog = new ProgressDialog(getActivity());
            mLoadingDialog.setCancelable(false);
        }
        mLoadingDialog.setMessage(getString(messageId));
        mLoadingDialog.show();
    }

    protected void dismissLoadingDialog() {
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
    }

    protected boolean isLoadingDialogShowing() {
        return mLoadingDialog != null && mLoadingDialog.isShowing();
    }

    @Override
    public void onDestroy() {
        dismissLoadingDialog();
        mLoadingDialog = null;
        super.onDestroy();
    }
}

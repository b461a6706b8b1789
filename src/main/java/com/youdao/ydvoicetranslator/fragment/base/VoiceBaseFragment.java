package com.youdao.ydvoicetranslator.fragment.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * The voice translator's fragments: each names its layout, reads its arguments, finds its views
 * and sets its listeners, in that order, when its view is made.
 */
public abstract class VoiceBaseFragment extends Fragment {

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
}

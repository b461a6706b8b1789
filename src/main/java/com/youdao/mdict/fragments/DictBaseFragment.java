package com.youdao.mdict.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.youdao.mdict.activities.base.Injector;

/**
 * Base fragment that intercepts {@link #onViewCreated(View, Bundle)}.<br/>
 * The saved state {@link Bundle} is handed to {@link #onReadBundle(Bundle)},
 * then the views are injected, followed by {@link #onInitControls()} and
 * {@link #onInit()}.<br/>
 */
@SuppressWarnings("UnusedDeclaration")
public abstract class DictBaseFragment extends Fragment {

    /**
     * Final so subclasses cannot change the order below.
     */
    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The bundle is null on first creation.
        onReadBundle(savedInstanceState);
        // Runs after reading the bundle and before the init hooks, so injected views are set in
        // onInitControls and onInit.
        Injector.inject(this, view);
        onInitControls();
        onInit();
    }

    protected abstract void onInit();

    protected abstract void onReadBundle(Bundle bundle);

    protected abstract void onInitControls();
}

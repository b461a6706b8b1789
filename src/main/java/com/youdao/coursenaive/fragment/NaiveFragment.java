/*
 * Runs the React application courseNaive inside a fragment, building a dedicated
 * ReactInstanceManager each time its view is created. The JavaScript bundle comes from a
 * downloaded file when BundleManager reports one, and otherwise from the app assets. Host
 * lifecycle calls are forwarded in onResume and onPause. When the view goes away, destroyManager
 * tears down the manager, the root view and the shared caches. The fragment also pushes
 * PageSelected and login-result events to JavaScript through the current React context.
 */
package com.youdao.coursenaive.fragment;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipeline;
import com.facebook.react.ReactApplication;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactRootView;
import com.facebook.react.bridge.NativeModuleCallExceptionHandler;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeMap;
import com.facebook.react.common.LifecycleState;
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.facebook.react.shell.MainReactPackage;
import com.youdao.coursenaive.R;
import com.youdao.coursenaive.common.Consts;
import com.youdao.coursenaive.common.EventSender;
import com.youdao.coursenaive.common.LaunchOptionConsts;
import com.youdao.coursenaive.databinding.FragmentNaiveBinding;
import com.youdao.coursenaive.manager.BundleManager;
import com.youdao.coursenaive.manager.NaiveRegister;
import com.youdao.coursenaive.packages.RNPackage;

public class NaiveFragment extends Fragment implements DefaultHardwareBackBtnHandler {
    /**
     * Request code that onActivityResult matches before reporting a login outcome to JavaScript.
     */
    public static int START_LOGIN_CODE = 898;
    private ReactInstanceManager mReactInstanceManager;
    private ReactRootView mReactRootView;
    /**
     * Set only through newInstance; it is null when the fragment comes from newInstantce or from
     * newInstance(null), and it is passed as-is to startReactApplication.
     */
    private Bundle launchOption;
    /**
     * Given to the manager so exceptions from native module calls are printed instead of
     * propagating.
     */
    private NativeModuleCallExceptionHandler moduleCallExceptionHandler = new NativeModuleCallExceptionHandler() {
        @Override
        public void handleException(Exception e) {
            e.printStackTrace();
        }
    };
    private boolean debug = false;

    private FragmentNaiveBinding fragmentNaiveBinding;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        fragmentNaiveBinding = DataBindingUtil.inflate(inflater, R.layout.fragment_naive, container, false);
        ReactInstanceManager.Builder builder = ReactInstanceManager.builder().setApplication(getActivity()
                .getApplication());
        // A downloaded bundle at BUNDLE_FILE_PATH takes precedence over the packaged
        // index.android.bundle asset.
        if (BundleManager.bundleFileExist()) {
            builder.setJSBundleFile(Consts.BUNDLE_FILE_PATH);
        } else {
            builder.setBundleAssetName("index.android.bundle");
        }
        // The manager is built already in RESUMED state, and developer support follows
        // NaiveRegister.isDebug(); onResume later supplies the activity and this fragment as back
        // handler.
        mReactInstanceManager = builder.setJSMainModuleName("index.android").addPackage(new MainReactPackage()).addPackage(new RNPackage())
                .setUseDeveloperSupport(NaiveRegister.isDebug()).setInitialLifecycleState(LifecycleState.RESUMED)
                .setNativeModuleCallExceptionHandler(moduleCallExceptionHandler).build();
        mReactRootView = new ReactRootView(getContext());
        // launchOption becomes the initial props of courseNaive, so a null Bundle starts it with
        // no props.
        mReactRootView.startReactApplication(mReactInstanceManager, "courseNaive", launchOption);
        fragmentNaiveBinding.container.addView(mReactRootView);
        if (NaiveRegister.isDebug()) {
        }
        fragmentNaiveBinding.mythBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The synchronous key injection blocks until the event is handled, so it runs on a
                // new thread rather than the UI thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Instrumentation inst = new Instrumentation();
                        inst.sendKeyDownUpSync(KeyEvent.KEYCODE_MENU);
                    }
                }).start();
            }
        });
        return fragmentNaiveBinding.getRoot();
    }


    public static NaiveFragment newInstantce() {
        NaiveFragment naiveFragment = new NaiveFragment();
        return naiveFragment;
    }

    public static NaiveFragment newInstance(Bundle launcheOption) {
        NaiveFragment naiveFragment = new NaiveFragment();
        // The base URL from NaiveRegister overwrites the caller's value only when the Bundle
        // already has a baseUrl key and the registered URL is non-empty; a Bundle without the key
        // gets none added.
        if (launcheOption != null && launcheOption.containsKey(LaunchOptionConsts.LAUNCH_OPTION_BASE_URL)
                && NaiveRegister.getBuilder() != null && !TextUtils.isEmpty(NaiveRegister.getBuilder().getBaseUrl())) {
            // Writes into the Bundle passed in rather than into a copy.
            launcheOption.putString(LaunchOptionConsts.LAUNCH_OPTION_BASE_URL, NaiveRegister.getBuilder().getBaseUrl());
        }
        naiveFragment.launchOption = launcheOption;
        return naiveFragment;
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public void onResume() {
        super.onResume();
        if (mReactInstanceManager != null) {
            // Passing this fragment makes it the target of invokeDefaultOnBackPressed when
            // JavaScript does not consume a back press.
            mReactInstanceManager.onHostResume(getActivity(), this);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d(toString(), "RN ON PAUSE");
        if (mReactInstanceManager != null) {
            mReactInstanceManager.onHostPause();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.d(toString(), "RN ON PAUSE");
        // Teardown is tied to the view rather than the fragment, because onCreateView builds a
        // fresh manager each time.
        destroyManager();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * A second call skips the manager and root-view blocks, because the first call nulls both
     * fields.
     */
    public void destroyManager() {
        if (mReactInstanceManager != null) {
            mReactInstanceManager.onHostDestroy();
            mReactInstanceManager.destroy();
            mReactInstanceManager.detachRootView(mReactRootView);
            fragmentNaiveBinding.container.removeAllViews();
            View view = fragmentNaiveBinding.getRoot();
            if (view instanceof ViewGroup) {
                ((ViewGroup) view).removeAllViews();
            }
            fragmentNaiveBinding = null;
            mReactInstanceManager = null;
        }
        if (mReactRootView != null) {
            mReactRootView.unmountReactApplication();
            mReactRootView = null;
        }

        // Wrapped in try because the cast fails if the application is not a ReactApplication, and
        // getActivity() returns null once the fragment is detached; either exception is only
        // printed.
        try {
            ((ReactApplication) getActivity().getApplication()).getReactNativeHost().clear();
            //手动释放内存
            ImagePipeline imagePipeline = Fresco.getImagePipeline();
            imagePipeline.clearMemoryCaches();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void invokeDefaultOnBackPressed() {
        if (mReactInstanceManager != null) {
            // Hands the press back to the manager instead of finishing the activity.
            mReactInstanceManager.onBackPressed();
        }
    }


    public void sendEvent(ReactContext reactContext, String eventName, @Nullable WritableMap params) {
        reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                .emit(eventName, params);
    }

    /**
     * Requires a live manager with a current React context. Passing true sends {needRefresh:
     * true}; passing false sends PageSelected with null params rather than needRefresh false.
     */
    public void sendPageSelectedEvent(boolean needRefresh) {
        if (needRefresh) {
            WritableMap writableMap = new WritableNativeMap();
            writableMap.putBoolean("needRefresh", needRefresh);
            sendEvent(mReactInstanceManager.getCurrentReactContext(), "PageSelected", writableMap);
        } else {
            sendEvent(mReactInstanceManager.getCurrentReactContext(), "PageSelected", null);
        }

    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the login request is handled, and only while the manager exists; RESULT_OK reports
        // success, and any other result code, including cancel, reports failure.
        if (requestCode == START_LOGIN_CODE && mReactInstanceManager != null) {
            if (resultCode == Activity.RESULT_OK) {
                Toast.makeText(getContext(), "LoginSucc", Toast.LENGTH_LONG).show();
                EventSender.sendLoginFinishEvent(mReactInstanceManager.getCurrentReactContext(), true);
            } else {
                Toast.makeText(getContext(), "LoginFailed", Toast.LENGTH_LONG).show();
                EventSender.sendLoginFinishEvent(mReactInstanceManager.getCurrentReactContext(), false);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }


}

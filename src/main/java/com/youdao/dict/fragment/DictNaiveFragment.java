/*
 * Embeds a React Native screen in a fragment. Each onCreateView builds a new ReactInstanceManager
 * that loads a downloaded bundle file when BundleManager reports one, and otherwise the packaged
 * asset. It then mounts the "courseNaive" component into the layout container and wires a button
 * that opens NaiveActivity. Resume, pause and back events are forwarded to the manager, and
 * onDestroyView tears everything down through destroyManager. The host calls sendPageSelectedEvent
 * when this page is selected, and login results returning with START_LOGIN_CODE are passed to the
 * script side.
 */
package com.youdao.dict.fragment;

import android.app.Activity;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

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
import com.youdao.common.Utils;
import com.youdao.coursenaive.activity.NaiveActivity;
import com.youdao.coursenaive.common.Consts;
import com.youdao.coursenaive.common.EventSender;
import com.youdao.coursenaive.manager.BundleManager;
import com.youdao.coursenaive.manager.NaiveRegister;
import com.youdao.coursenaive.packages.RNPackage;
import com.youdao.dict.R;
import com.youdao.dict.common.utils.PreferenceUtil;
import com.youdao.dict.databinding.FragmentDictNaiveBinding;

public class DictNaiveFragment extends Fragment implements DefaultHardwareBackBtnHandler {
  private ReactInstanceManager mReactInstanceManager;
  private ReactRootView mReactRootView;
  /**
   * Request code compared in onActivityResult to recognise a login result.
   */
  public static int START_LOGIN_CODE = 8927;
  private FragmentDictNaiveBinding fragmentDictNaiveBinding;

  /**
   * Exceptions from native module calls are printed to the log and not rethrown.
   */
  private NativeModuleCallExceptionHandler moduleCallExceptionHandler = new NativeModuleCallExceptionHandler() {
    @Override
    public void handleException(Exception e) {
      e.printStackTrace();
    }
  };

  @Nullable
  @Override
  public View onCreateView(
          LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

    fragmentDictNaiveBinding = DataBindingUtil.inflate(inflater, R.layout.fragment_dict_naive, container, false);

    ReactInstanceManager.Builder builder = ReactInstanceManager.builder()
            .setApplication(getActivity().getApplication());

    // A downloaded bundle file takes precedence over the bundle packaged in the assets.
    if(BundleManager.bundleFileExist()) {
      builder.setJSBundleFile(Consts.BUNDLE_FILE_PATH);
    } else {
      builder.setBundleAssetName("index.android.bundle");
    }

    mReactInstanceManager = builder
            .setJSMainModuleName("index.android")
            .addPackage(new MainReactPackage())
            .addPackage(new RNPackage())
            .setUseDeveloperSupport(NaiveRegister.isDebug())
            .setInitialLifecycleState(LifecycleState.RESUMED)
            .setNativeModuleCallExceptionHandler(moduleCallExceptionHandler)
            .build();

    mReactRootView = new ReactRootView(getContext());

    //传参
    Bundle launchOption = new Bundle();
    // The launch flag defaults to false when the preference is absent.
    launchOption.putBoolean("debug", PreferenceUtil.getBoolean("in_debug_mode", false));

    mReactRootView.startReactApplication(
            mReactInstanceManager,
            "courseNaive", //RN端注册的名称
            launchOption);

    fragmentDictNaiveBinding.container.addView(mReactRootView);

    fragmentDictNaiveBinding.mythBtn.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        Intent intent = new Intent();
        intent.setClass(getContext(), NaiveActivity.class);
        startActivity(intent);
      }
    });

    return fragmentDictNaiveBinding.getRoot();
  }

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Override
  public void onResume() {
    super.onResume();
    // Guarded because the manager is null until the first view is built and again after
    // destroyManager.
    if (mReactInstanceManager != null) {
      mReactInstanceManager.onHostResume(getActivity(), this);
    }
  }

  @Override
  public void onPause() {
    super.onPause();
    android.util.Log.d(this.toString(), "RN ON PAUSE");
    if (mReactInstanceManager != null) {
      mReactInstanceManager.onHostPause();
    }
  }

  @Override
  public void onDestroyView() {

    super.onDestroyView();
    // The manager is tied to the view, so the next onCreateView builds a fresh one.
    destroyManager();
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
  }

  /**
   * Unmounts the root view before the manager is destroyed, then clears the container, unbinds
   * drawables and drops the binding and manager. Finally it clears the application's shared React
   * Native host and the Fresco memory caches.
   */
  public void destroyManager() {
    if (mReactInstanceManager != null) {
      if (mReactRootView != null) {
        mReactRootView.unmountReactApplication();
        mReactRootView = null;
      }
      mReactInstanceManager.onHostDestroy();
      mReactInstanceManager.destroy();

      fragmentDictNaiveBinding.container.removeAllViews();
      View view = fragmentDictNaiveBinding.getRoot();
      if (view instanceof ViewGroup) {
        Utils.unbindDrawables(view);
      }
      fragmentDictNaiveBinding = null;
      mReactInstanceManager = null;
    }
    // Covers a root view that remains while no manager exists.
    if (mReactRootView != null) {
      mReactRootView.unmountReactApplication();
      mReactRootView = null;
    }
    ((ReactApplication) getActivity().getApplication()).getReactNativeHost().clear();
    try {
      // Errors while clearing the image caches are printed, so teardown still finishes.
      ImagePipeline imagePipeline = Fresco.getImagePipeline();
      imagePipeline.clearMemoryCaches();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  @Override
  public void invokeDefaultOnBackPressed() {
    if (mReactInstanceManager != null) {
      mReactInstanceManager.onBackPressed();
    }
  }

  //Native向RN端发送事件
  public void sendEvent(ReactContext reactContext, String eventName, @Nullable WritableMap params) {
    reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit(eventName, params);
  }

  /**
   * Tells the script side that this page was selected. The "need_refresh_rn" preference is read
   * and then removed, so a requested refresh is reported only once. Nothing is sent, and the flag
   * is kept, while no React context exists.
   */
  public void sendPageSelectedEvent() {
    ReactContext reactContext = mReactInstanceManager == null ? null : mReactInstanceManager.getCurrentReactContext();
    if (reactContext == null) {
      return;
    }
    boolean needRefresh = PreferenceUtil.getBoolean("need_refresh_rn", false);
    PreferenceUtil.remove("need_refresh_rn");
    WritableMap writableMap = new WritableNativeMap();
    writableMap.putBoolean("needRefresh", needRefresh);
    sendEvent(reactContext,
            "PageSelected",
            writableMap
    );
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Only results for the login request code are forwarded, and only while a manager exists; any
    // result other than OK, including a cancel, is reported as false.
    if (requestCode == START_LOGIN_CODE && mReactInstanceManager != null) {
      if (resultCode == Activity.RESULT_OK) {
        EventSender.sendLoginFinishEvent(mReactInstanceManager.getCurrentReactContext(), true);
      } else {
        EventSender.sendLoginFinishEvent(mReactInstanceManager.getCurrentReactContext(), false);
      }
    }
    super.onActivityResult(requestCode, resultCode, data);
  }
}

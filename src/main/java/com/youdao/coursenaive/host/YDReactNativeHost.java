/*
 * Builds one ReactNativeHost on first use and caches it in a static field, so every later caller
 * gets that same instance. The host always has developer support enabled and loads the stock React
 * package together with the app's own RNPackage.
 */
package com.youdao.coursenaive.host;

import android.app.Application;

import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.facebook.react.shell.MainReactPackage;
import com.youdao.coursenaive.packages.RNPackage;

import java.util.Arrays;
import java.util.List;

import javax.annotation.Nullable;

public class YDReactNativeHost {
    private static ReactNativeHost mReactNativeHost;

    public static ReactNativeHost getHost(Application application) {
        // Only the first call's Application is used; later calls return the cached host and ignore
        // their argument.
        if (mReactNativeHost != null) {
            return mReactNativeHost;
        }

        mReactNativeHost = new ReactNativeHost(application) {

            @Override
            protected boolean getUseDeveloperSupport() {
                return true;
            }

            @Override
            protected List<ReactPackage> getPackages() {
                return Arrays.<ReactPackage>asList(
                        new MainReactPackage(),
                        new RNPackage());
            }

            @Nullable
            @Override
            protected String getBundleAssetName() {
                // Returns the superclass value unchanged, so the bundle asset name is whatever
                // ReactNativeHost decides by default.
                return super.getBundleAssetName();
            }
        };

        return mReactNativeHost;
    }
}

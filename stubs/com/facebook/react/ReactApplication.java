// Stand-in for com.facebook.react.ReactApplication, which the served react-native 0.20.1 predates. React Native's
// JavaScript engine is not rebuilt: an application only names its ReactNativeHost.
package com.facebook.react;

public interface ReactApplication {
    ReactNativeHost getReactNativeHost();
}

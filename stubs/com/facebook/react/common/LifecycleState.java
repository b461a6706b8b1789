// Stand-in for com.facebook.react.common.LifecycleState, which the served react-native 0.20.1 predates (it has
// com.facebook.react.LifecycleState): the states of a React host.
package com.facebook.react.common;

public enum LifecycleState {
    BEFORE_CREATE,
    BEFORE_RESUME,
    RESUMED,
}

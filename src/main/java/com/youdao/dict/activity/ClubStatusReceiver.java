/*
 * Relays a broadcast to the main activity's home fragment by reflectively calling its no-argument
 * updateClubStatus method, and does nothing until the tabs adapter and the fragment exist.
 */
package com.youdao.dict.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

class ClubStatusReceiver extends BroadcastReceiver {

    final MainActivity mainActivity;
    ClubStatusReceiver(MainActivity activity) {
        mainActivity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if(mainActivity.mTabsAdapter!=null && mainActivity.mTabsAdapter.homeFragment!=null){
            Class clazz=mainActivity.mTabsAdapter.homeFragment.getClass();
            Method method;
            try {
                // Only methods declared on the fragment's own runtime class are found, not
                // inherited ones; a missing method or a failing call is caught and ignored.
                method = clazz.getDeclaredMethod("updateClubStatus");
                if(method!=null){
                    method.invoke(mainActivity.mTabsAdapter.homeFragment);
                }
             } catch (NoSuchMethodException
                     | IllegalArgumentException | IllegalAccessException
                     | InvocationTargetException e) {
             }

        }
    }

}

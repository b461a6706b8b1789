/*
 * Base Application that sets up logging and multidex as soon as it gets a context, and then hands
 * onCreate work to hooks that depend on the process. Subclasses implement three hooks.
 * onAllProcessCreate runs first in every process, and then one of onMainProcessCreate or
 * onOtherProcessCreate runs, chosen by comparing the current process name with the package name.
 */
package com.youdao.dict;

import android.app.Application;
import android.content.Context;
import android.os.Process;
import android.support.multidex.MultiDex;
import android.text.TextUtils;
import android.util.Log;

import com.youdao.common.DictTimeUtil;
import com.youdao.common.log.LogLevel;
import com.youdao.common.log.YLog;
import com.youdao.dict.common.utils.PackageUtil;

public abstract class DictBaseApplication extends Application {

    @Override
    protected void attachBaseContext(Context base){
        super.attachBaseContext(base);
        // Cold-start timing begins only in the process named exactly com.youdao.dict, so the other
        // processes of the app do not start this timer.
        if (DictLoadDexManager.isDictProcess(this)) {
            DictTimeUtil.beginTimeCalculate("cold_start");

        }

        YLog.LogConfigurator.Builder builder = new YLog.LogConfigurator.Builder().setLogLevel(LogLevel.FULL);
        if (!DictSetting.isOnTest()) {
        }
        // Logs at FULL level and verbose priority and include the thread name; they are written to
        // a file only when DictSetting reports a test run.
        YLog.LogConfigurator logConfig = builder.setPriority(Log.VERBOSE)
                .showThreadName(true).toFile(DictSetting.isOnTest()).build();
        YLog.initialize(logConfig);


        long start = System.currentTimeMillis();
        // MultiDex.install must run here, before onCreate and before any class from a secondary
        // dex is loaded; the elapsed milliseconds are logged for profiling.
        MultiDex.install(this);
        long end = System.currentTimeMillis() - start;
        YLog.e(this, "multidex#time:"+end);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        onAllProcessCreate();
        long start = System.currentTimeMillis();
        String processName = PackageUtil.getProcessNameByPID(this, Process.myPid());
        long end = System.currentTimeMillis() - start;
        YLog.e(this," time : "+end);
        // A null or empty process name fails isMainProcess, so that case goes to
        // onOtherProcessCreate with the same name.
        if (isMainProcess(processName)) {
            onMainProcessCreate();
        } else {//other process
            onOtherProcessCreate(processName);
        }
    }
    protected abstract void onAllProcessCreate();
    protected abstract void onMainProcessCreate();
    protected abstract void onOtherProcessCreate(String processName);

    protected boolean isMainProcess(String processName) {
        return !TextUtils.isEmpty(processName) && processName.equals("com.youdao.dict");
    }

}

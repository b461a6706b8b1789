/*
 * Measures elapsed wall-clock time between start and end and logs it with labels. start records
 * the current millis and any labels; end subtracts, logs the labels from both calls joined by " :
 * " and then the elapsed time at debug level, and returns the milliseconds, e.g. labels "load"
 * then "done" after 120 ms log "load : done : t = 120 ms".
 */
package com.youdao.common;

import android.util.Log;

/**
 * 
 * 计算时间的方法
 * 
 */
public class TimeStats {
    
    public static final boolean IS_DEBUG = true;
    
    private static final String TAG = "TimeStats";
    
    private long startTime = 0;
    
    private String[] infos;
    
    TimeStats(long _startTime, String... _infos) {
        
        startTime = _startTime;
        infos = _infos;
    }
    
    public static TimeStats start(String... infos) {
        
        return new TimeStats(System.currentTimeMillis(), infos);
    }
    
    public static long end(TimeStats timeStats, String... infos) {
        
        long t = System.currentTimeMillis() - timeStats.startTime;
        
        StringBuilder sb = new StringBuilder();
        
        // These null checks cover a caller passing null explicitly as the varargs array.
        if (timeStats.infos != null) {
            
            for (String info : timeStats.infos)
                
                sb.append(info + " : ");
        }
        
        if (infos != null) {
            
            for (String info : infos)
                
                sb.append(info + " : ");
        }
        
        Log.d(TAG, sb.toString() + "t = " + t + " ms");
        
        return t;
    }
}

/*
 * Turns a last-update timestamp into display text plus a text color for a refresh header. The
 * seconds entry point scales its input to milliseconds and delegates to the millisecond method.
 * That method compares the timestamp with the current clock in whole seconds and picks one of five
 * wordings from string resources. The two recent cases also get a highlight color.
 */
package com.youdao.dict.widget.pulltorefresh;

import android.content.Context;

import com.youdao.dict.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 下拉刷新时间戳工具类
 */
public class TimeHelper
{
    /**
     * Thresholds are in seconds, matching the seconds-based difference computed below.
     */
    private static final long ONE_MINUTE = 60L;

    private static final long ONE_HOUR = 3600L;
    
    /**
     * Result pair: the text to show and a resolved color int, not a resource id.
     */
    public static class TimeHint
    {
        public String timeDescription;
        
        public int colorPrefer;
    }

    public static TimeHint getUpdateTimeDescriptionS(Context context, long updatetimeS)
    {
        // Seconds to milliseconds; e.g. 1500 becomes 1500000.
        long updateTime = updatetimeS * 1000;
        return getUpdateTimeDescriptionMs(context, updateTime);
    }
    
    public static TimeHint getUpdateTimeDescriptionMs(Context context, long updateTime)
    {
        TimeHint hint = new TimeHint();
        hint.timeDescription = null;
        // Default color, kept for the "never" and older-date cases; the recent branches overwrite
        // it.
        hint.colorPrefer = context.getResources().getColor(R.color.text_dark_grey);
        Date dateUpdate = new Date(updateTime);
        Date dateNow = new Date();
        
        SimpleDateFormat sdf = new SimpleDateFormat("", Locale.ENGLISH);
        // Both sides are truncated to whole seconds before subtracting, so a 999 ms gap counts as
        // 0.
        long diff = dateNow.getTime()/1000 - dateUpdate.getTime()/1000;
        
        // A non-positive timestamp and one later than now both read as never updated.
        if(updateTime <= 0 || diff < 0)
        {
            hint.timeDescription = context.getString(R.string.updatetime_never);
        }
        else if(diff < ONE_MINUTE)
        {
            hint.timeDescription = context.getString(R.string.updatetime_rightnow);
            hint.colorPrefer = context.getResources().getColor(R.color.book_search_keyword_hint_textcolor);
        }
        else if(diff < ONE_HOUR)
        {
            sdf.applyPattern("HH:mm");
            // Minutes are floored: a diff of 150 seconds shows 2.
            hint.timeDescription = String.format(context.getString(R.string.updatetime_minutesago), (diff/60));
            hint.colorPrefer = context.getResources().getColor(R.color.book_search_keyword_hint_textcolor);
        }
        else 
        {
            Calendar calUpdate = Calendar.getInstance();
            calUpdate.setTime(dateUpdate);
            
            Calendar calNow = Calendar.getInstance();
            calNow.setTime(dateNow);
            
            // Same calendar day in the default time zone, checked field by field; an update two
            // hours ago but before midnight falls to the dated branch.
            if (calUpdate.get(Calendar.YEAR) == calNow.get(Calendar.YEAR)
                    && calUpdate.get(Calendar.MONTH) == calNow.get(Calendar.MONTH)
                    && calUpdate.get(Calendar.DATE) == calNow.get(Calendar.DATE))
            {
                sdf.applyPattern("HH:mm");
                hint.timeDescription = String.format(context.getString(R.string.updatetime_today), sdf.format(dateUpdate));
                hint.colorPrefer = context.getResources().getColor(R.color.book_search_keyword_hint_textcolor);
            }
            else
            {
                // Month and day without leading zeros, then 24-hour time.
                sdf.applyPattern("M-d HH:mm");
                hint.timeDescription = sdf.format(dateUpdate);
            }
        }
        return hint;
    }
   
}

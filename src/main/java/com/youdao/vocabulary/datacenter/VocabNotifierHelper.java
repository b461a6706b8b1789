/*
 * Computes review reminder times for the logged-in user from a record kept encrypted in a per-user
 * file cache. The record holds a browse time and an index into a fixed list of day offsets, and
 * each reminder falls at 20:00 on the day that offset lands on. The index advances past slots
 * already passed, and the record is deleted once none is left in the future.
 */
package com.youdao.vocabulary.datacenter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.youdao.common.log.YLog;
import com.youdao.dict.common.User;
import com.youdao.dict.common.utils.Util;
import com.youdao.vocabulary.model.VocabNotifierData;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;

public class VocabNotifierHelper {

    /**
     * Offsets indexed by the stored count.
     */
    private int[] senconds = new int[]{259200, 604800, 1209600, 2592000};//3,7,14,30天单位秒
    private int realtime = 72000;//20点
    private static final String FILE_NAME = "vocab_notifier";
    private static VocabNotifierHelper sInstance;

    private VocabNotifierHelper() {

    }

    public static VocabNotifierHelper getInstance() {
        if (sInstance == null) {
            sInstance = new VocabNotifierHelper();
        }
        return sInstance;
    }


    public boolean isNeedToReview() {
        return true;
    }

    /**
     * 获取下次复习的实际时间，没有则返回-1
     */
    public long getPushTime(@NonNull Context context) {
        long result = -1;
        String userId = User.getInstance().getUserid();
        VocabNotifierData notifierData = getHistoryDataByUserId(context, userId);
        if(notifierData != null && !TextUtils.isEmpty(userId)){
            int count = notifierData.getCount();
            // Starts at the stored count, so slots already passed are skipped. Example: browsed on
            // day D with count 0 and now on D+5: the 3-day slot, D+3 at 20:00, is past, so the
            // 7-day slot D+7 at 20:00 is returned and count 1 saved. The saved count is the index
            // of the returned slot, so calling again before then returns the same time.
            for(int i = count;i<senconds.length;i++){
                long now = System.currentTimeMillis();
                long time = getSpeciedTime(notifierData.getBrowseTime(),senconds[i]);
                if(time-now>0){
                    notifierData.setCount(i);
                    saveHistoryDataByUserId(context,userId,notifierData.toJson());
                    result =  getSpeciedTime(notifierData.getBrowseTime(),senconds[i]);
                    break;
                }
            }

            // No future slot, or a count at or beyond the list length, deletes the record.
            if(result == -1){
                removeHistoryDataByUserId(context,userId);
            }
        }

        return result;
    }

    private long getSpeciedTime(long browseTime, int senconds) {
        Calendar calendar = new GregorianCalendar();
        calendar.setTimeInMillis(browseTime);

        // Hour and minute are cleared but seconds are not; the seconds added are whole minutes, so
        // zeroing SECOND afterwards still lands exactly on the minute.
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.add(Calendar.SECOND, realtime + senconds);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        DateFormat df = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss z");

        YLog.d(this, "Schedule, next run at " + df.format(calendar.getTime()));
        return calendar.getTimeInMillis();
    }



    public void saveHistoryDataByUserId(@NonNull Context context, String userId, String data) {
        String dst = Util.encrypt(data);
        // The old entry is removed before the new one is written under the same key.
        removeHistoryDataByUserId(context,userId);
        ASimpleFileCache.get(context, userId).put(FILE_NAME, dst);
    }

    public void removeHistoryDataByUserId(@NonNull Context context, String userId) {
        boolean ret = ASimpleFileCache.get(context, userId).remove(FILE_NAME);
        YLog.d(this, "delete userId :" + userId + " sucess: " + String.valueOf(ret));
    }

    public VocabNotifierData getHistoryDataByUserId(@NonNull Context context, String userId) {
        VocabNotifierData result = null;
        if (TextUtils.isEmpty(userId)) {
            return null;
        }
        String secureData = ASimpleFileCache.get(context, userId).getAsString(FILE_NAME);
        String dstRet = Util.decrypt(secureData);

        // Any parse failure is swallowed and gives null, the same as no record.
        try {
            Gson gson = new Gson();
            result = gson.fromJson(dstRet, VocabNotifierData.class);
        } catch (Exception e) {
        }

        return result;
    }


}

/*
 * Keeps a folder of splash-ad pictures whose file names carry all their state, as
 * id_adId_expiry_remainingShows.ad, beside an empty mark file named id and a partial download
 * named id.tmp. updateAdPic first purges expired pictures. At most once per day after 9:30 it then
 * fetches the ad list with DownloadAdPicTask and queues one DownloadAdTask per entry. getSplashPic
 * picks a random picture with shows left, and showSplashPic lowers its count by renaming the file.
 * AdFileData parses and rebuilds these names, so every change of count or expiry is a rename, and
 * clearTmpFiles drops unfinished downloads together with their marks.
 */
package com.youdao.dict.adpic;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;

import com.youdao.dict.DictApplication;
import com.youdao.dict.DictSetting;
import com.youdao.dict.common.utils.Util;
import com.youdao.dict.statistics.Stats;
import com.youdao.tasks.YTask;

import java.io.File;
import java.io.FilenameFilter;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdPicManager {

    /**
     * Ends a finished picture; getAdFiles and parseFileData strip exactly this suffix's length
     * from names.
     */
    public static final String AD_SUFFIX = ".ad";
    /**
     * Ends a download in progress, whose name holds only the id.
     */
    public static final String AD_TMP_SUFFIX=".tmp";
    /**
     * Task ids; the handler in updateAdPic matches arg1 against ID_DOWNLOAD_AD_LIST.
     */
    public static final int ID_DOWNLOAD_AD_LIST = 100;
    public static final int ID_DOWNLOAD_AD = 101;

    public static void updateAdPic(Context context) {
        // Passing true also lists pictures with zero shows left, so spent pictures are still
        // removed once they expire.
        File[] files = getAdFiles(true);
        if (files != null && files.length > 0) {
            // One AdFileData is reused; each parseFileData overwrites the fields it reaches.
            AdFileData data = new AdFileData();
            for (int i=0; i<files.length; ++i) {
                data.parseFileData(files[i].getAbsolutePath());
                if (data.shouldBeDeleted())
                    data.delete();
            }
        }


        // Today's 9:30; only hour and minute are set, so seconds and milliseconds keep their
        // current values.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 9);
        calendar.set(Calendar.MINUTE, 30);

        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        long lastTime = prefs.getLong("lastAdPicRefresh", 0);
        // Refreshes only when the last refresh was before today's 9:30 and that time has passed.
        // With the last refresh yesterday at 10:00, a call at 8:00 does nothing and a call at
        // 10:00 fetches; after that lastTime exceeds today's 9:30 until tomorrow. A fetch that
        // never posts a reply leaves the pref unchanged, so the next call tries again.
        if (lastTime < calendar.getTimeInMillis() && System.currentTimeMillis() > calendar.getTimeInMillis()) {
            DictApplication.getInstance().runTask(new DownloadAdPicTask(ID_DOWNLOAD_AD_LIST, context), new HandlerWithContext(context) {
                @Override
                public void handleMessage(Message msg) {
                    // 100 equals DownloadAdPicTask.TYPE_GET_AD_LIST, the type that task gives
                    // createMsg when it posts the response body as obj.
                    if (msg.arg1 == ID_DOWNLOAD_AD_LIST && msg.arg2 == 100 && msg.obj != null) {
                        String content = (String) msg.obj;
                        if (content == null || content.length() == 0)
                            return;
                        try {
                            // The time is saved before parsing, so a malformed reply still counts
                            // as today's refresh.
                            prefs.edit().putLong("lastAdPicRefresh", System.currentTimeMillis()).commit();
                            JSONArray array = new JSONArray(content);
                            // Only the first element is read; it holds the shared expiry, the two
                            // display intervals and the ads array.
                            JSONObject jsonObj = array.optJSONObject(0);
                            if (jsonObj == null)
                                return;
                            String strExpiredTime = jsonObj.optString("expiredTime");
                            // Missing interval keys fall back to 0.
                            DictApplication.getInstance().setAdParam(
                                    jsonObj.optInt("appSwitchNotShowInterval", 0),
                                    (float)jsonObj.optDouble("adsShowInterval", 0));
                            JSONArray jsonArrayAds = jsonObj.optJSONArray("ads");
                            if (jsonArrayAds == null)
                                return;
                            YTask []tasks = new YTask[jsonArrayAds.length()];

                            // Removes one currently showable picture, picked at random by
                            // getSplashPic, with its tmp and mark files before the new downloads
                            // are queued.
                            File file = getSplashPic();
                            if (file != null) {
                                AdFileData data = new AdFileData();
                                data.parseFileData(file.getAbsolutePath());
                                data.delete();
                            }

                            for (int i=0; i<jsonArrayAds.length(); ++i) {
                                JSONObject jsonObjAd = jsonArrayAds.optJSONObject(i);
                                String url = jsonObjAd.optString("mimeSrc");
                                String strId = jsonObjAd.optString("advId");
                                // The MD5 form of the picture URL becomes the file id, so the same
                                // URL maps to the same mark file across refreshes; advId stands in
                                // when no MD5 form comes back.
                                String strMd5 = Util.convertStringToMD5Format(url);
                                if (strMd5 == null)
                                    strMd5 = jsonObjAd.optString("advId");
                                // This argument order makes advId the AdFileData adId and the MD5
                                // string its id. Every ad shares the list's expiry, and
                                // maxShowTime defaults to one show.
                                tasks[i] = new DownloadAdTask(ID_DOWNLOAD_AD, strId, strMd5, strExpiredTime,
                                        jsonObjAd.optString("maxShowTime", "1"), url, mContext);
                            }
                            // No handler is passed, so the downloads report nothing back; their
                            // only result is the files they leave.
                            DictApplication.getInstance().runTasks(tasks, null);
                        } catch (JSONException e) {
                        }
                    }
                }
            });
        }
    }

    /**
     * Carries the hasAll argument into the filter below, which reads it while listFiles runs.
     */
    private static boolean sHasZeroShowTimeFiles = false;
    public static File[] getAdFiles(boolean hasAll) {
        sHasZeroShowTimeFiles = hasAll;
        String strPath = DictApplication.getInstance().getFilesDir().getAbsolutePath() + DictSetting.AD_PIC_PATH;

        File fileAdPath = new File(strPath);
        // Creates the folder on first use; if it is still not a directory afterwards, null is
        // returned.
        if (!fileAdPath.exists() || !fileAdPath.isDirectory())
            fileAdPath.mkdirs();
        if (fileAdPath.exists() && fileAdPath.isDirectory())
            return fileAdPath.listFiles(new FilenameFilter() {
                @Override
                public boolean accept(File dir, String name) {
                    if (name.endsWith(AD_SUFFIX)) {
                        // Without hasAll, a name is kept only when the number between its last '_'
                        // and the suffix is above zero, so m_a_5_3.ad is kept and m_a_5_0.ad is
                        // not. A non-numeric count makes parseInt throw NumberFormatException.
                        if (!sHasZeroShowTimeFiles) {
                            int end = name.length() - AD_SUFFIX.length();
                            int start = end - 1;
                            while (start >= 0 && name.charAt(start) != '_') {
                                start--;
                            }
                            if (start < 0 || start > end)
                                return false;
                            String show = name.substring(start + 1, end);
                            if (Integer.parseInt(show) > 0)
                                return true;
                            return false;
                        } else
                            return true;
                    } else {
                        return false;
                    }
                }
            });
        else
            return null;
    }

    public static boolean hasAdFiles() {
        // Counts only pictures with shows left.
        File[] files = getAdFiles(false);
        return files != null && files.length > 0;
    }

    public static File getSplashPic()
    {
        File[] files = getAdFiles(false);
        if (files == null || files.length == 0)
            return null;
        if (files.length == 1)
            return files[0];
        else {
            // Math.random is below 1, so i lands in 0..length-1 on the first pass and the loop
            // body runs once.
            final int rand = files.length;
            int i=-1;
            do {
                i = (int)(Math.random() * rand);
            } while (i<0 || i>=rand);
            return files[i];
        }
    }

    /**
     * Records one show: it logs the ad id, lowers the count by one and renames the file so its
     * name carries the new count. A picture that reaches 0 drops out of getAdFiles(false) but
     * keeps its mark file. An expired picture is then deleted under its new name.
     */
    public static void showSplashPic(File file) {
        if (file != null) {
            AdFileData data = new AdFileData();
            data.parseFileData(file.getAbsolutePath());
            Stats.doEventStatistics("ad","show_splash_ad_id", null, null, data.getAdId(), null);
            data.show(1);
            String newName = data.getFileName();
            // getFileName rebuilds the path from the parsed fields, so it differs from the current
            // path only when the count changed; a count already at 0 leaves the name as is.
            if (!newName.equals(file.getAbsolutePath()))
                file.renameTo(new File(newName));
            if (data.shouldBeDeleted())
                data.delete();
        }
    }

    /**
     * Each X.tmp left by an unfinished download is deleted together with its mark file X, so a
     * later DownloadAdTask for the same id finds no mark and downloads again.
     */
    public static void clearTmpFiles() {
        String strPath = DictApplication.getInstance().getFilesDir().getAbsolutePath() + DictSetting.AD_PIC_PATH;

        File fileAdPath = new File(strPath);
        if (fileAdPath.exists() && fileAdPath.isDirectory()) {
            File[] files = fileAdPath.listFiles(new FilenameFilter() {
                @Override
                public boolean accept(File dir, String name) {
                    return name.endsWith(AD_TMP_SUFFIX);
                }
            });
            for (int i=0; i<files.length; ++i) {
                String filePath = files[i].getAbsolutePath();
                // Stripping .tmp gives the mark path, which is the id without a suffix.
                File mark = new File(filePath.substring(0, filePath.length()-AD_TMP_SUFFIX.length()));
                files[i].delete();
                if (mark.exists())
                    mark.delete();
            }
        }
    }

    /**
     * Holds the four fields encoded in a picture's name and builds its three paths: the final
     * name, id.tmp and the mark file id.
     */
    public static class AdFileData {
        /**
         * Package-private so the filter in parseId can read it.
         */
        String mId = null;
        /**
         * Expiry as a yyyyMMddHHmmss-style number, 0 until set.
         */
        private long mExpiredTime = 0;
        private int mShowTime = 0;
        private String mAdId = null;

        public String getId() {
            return  mId;
        }

        public String getAdId() {
            return mAdId;
        }

        /**
         * Fills the fields from the ad list; showTime and realExpiredTime must be decimal digits,
         * or parseInt or parseLong throws NumberFormatException.
         */
        public void formData(String adId, String id, String realExpiredTime, String showTime) {
            mAdId = adId;
            mId = id;
            mShowTime = Integer.parseInt(showTime);
            mExpiredTime = Long.parseLong(realExpiredTime);
        }

        /**
         * Reads the name right to left: remaining shows after the last '_', then expiry, then
         * adId, then the id up to the last '/'. For .../m_a_5_3.ad this gives showTime 3, expiry
         * 5, adId a and id m. adId, expiry and count cannot contain '_', while the id may. Returns
         * false when a separator is missing, and fields parsed so far stay set.
         */
        public boolean parseFileData(String path) {
            if (path == null || path.length() == 0)
                return false;

            //.../id_adId_expiredTime_maxShowTime.suffix
            int end = path.length() - AD_SUFFIX.length();
            int start = end - 1;
            while (start >=0 && path.charAt(start) != '_')
                start--;
            if (start < 0 || start > end)
                return false;
            mShowTime = Integer.parseInt(path.substring(start+1, end));

            // The next field ends at the '_' just found, so the scan restarts one character to its
            // left.
            end = start;
            start = end - 1;
            while (start >=0 && path.charAt(start) != '_')
                start--;
            if (start < 0 || start > end)
                return false;
            mExpiredTime = Long.parseLong(path.substring(start+1, end));

            end = start;
            start = end - 1;
            while (start >=0 && path.charAt(start) != '_')
                start--;
            if (start < 0 || start > end)
                return false;
            mAdId = path.substring(start+1, end);

            end = start;
            start = end - 1;
            while (start >=0 && path.charAt(start) != '/')
                start--;
            if (start < 0 || start > end)
                return false;
            mId = path.substring(start + 1, end);

            return true;
        }

        /**
         * Finds the picture for an id, but only when the mark file exists. It lists the folder for
         * names whose text before the first '_' equals the id and parses the first match. The mark
         * file and id.tmp contain no '_' and so never match, and with several matches the listing
         * order decides.
         */
        public boolean parseId(String id) {
            if (id == null || id.length() == 0)
                return false;
            mId = id;
            // 如果.../id存在且（.../id_*.suffix）存在
            File file = new File(getMarkFileName());
            if (file.exists()) {
                File path = file.getParentFile();
                File[] files = path.listFiles(new FilenameFilter() {
                    @Override
                    public boolean accept(File dir, String filename) {
                        if (filename.contains(mId)) {
                            int len = filename.length();
                            int i = 0;
                            while (i<len && filename.charAt(i) != '_')
                                ++i;
                            if (i<len && mId.equals(filename.subSequence(0, i)))
                                return true;
                        }
                        return false;
                    }
                });
                if (files != null && files.length > 0)
                    return parseFileData(files[0].getAbsolutePath());
            }
            return false;
        }

        public boolean shouldBeShowed() {
            if (mShowTime > 0)
                return true;
            return false;
        }

        /**
         * Compares the current time, formatted as the digits yyyyMMddHHmmss, with the expiry
         * number taken from the name.
         */
        public boolean shouldBeDeleted() {
            // With mExpiredTime still 0, any current time is larger, so the answer is true.
            Date curDate = new Date(System.currentTimeMillis());
            SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
            long time = Long.parseLong(sDateFormat.format(curDate));
            if (time > mExpiredTime)
                return true;
            return false;
        }

        /**
         * Subtracts showTimes and clamps at 0: a count of 2 with show(3) gives 0, and a count
         * already at 0 stays 0.
         */
        public void show(int showTimes) {
            if (mShowTime > 0) {
                mShowTime -= showTimes;
                if (mShowTime < 0)
                    mShowTime = 0;
            }
        }

        /**
         * Mirrors the layout that parseFileData reads; null unless both ids are set.
         */
        public String getFileName() {
            if (mId == null || mAdId == null)
                return null;
            String strPath = DictApplication.getInstance().getFilesDir().getAbsolutePath() + DictSetting.AD_PIC_PATH;
            return strPath + mId + "_" + mAdId + "_" + String.valueOf(mExpiredTime) + "_" + String.valueOf(mShowTime) + AD_SUFFIX;
        }

        /**
         * Needs both ids, though only mId goes into the name.
         */
        public String getTmpFileName() {
            if (mId == null || mAdId == null)
                return null;
            String strPath = DictApplication.getInstance().getFilesDir().getAbsolutePath() + DictSetting.AD_PIC_PATH;
            return strPath + mId + AD_TMP_SUFFIX;
        }

        public String getMarkFileName() {
            if (mId == null)
                return null;
            String strPath = DictApplication.getInstance().getFilesDir().getAbsolutePath() + DictSetting.AD_PIC_PATH;
            return strPath + mId;
        }

        /**
         * Removes the final, tmp and mark files; getFileName and getTmpFileName must return
         * non-null here, since new File(null) throws NullPointerException.
         */
        public void delete() {
            File file = new File(getFileName());
            if (file.exists())
                file.delete();
            file = new File(getTmpFileName());
            if (file.exists())
                file.delete();
            file = new File(getMarkFileName());
            if (file.exists())
                file.delete();
        }
    }

    /**
     * Lets the anonymous handler in updateAdPic reach the Context through mContext when it builds
     * DownloadAdTasks.
     */
    private static class HandlerWithContext extends Handler {
        protected Context mContext = null;
        public HandlerWithContext(Context context) {
            mContext = context;
        }
    }
}

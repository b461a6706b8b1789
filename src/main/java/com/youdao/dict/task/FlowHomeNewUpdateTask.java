/*
 * Loads one day of home feed cards from the server, applies its deletions and replaces that day's
 * cached cards in the home database. It then passes the cards through the ad handler to the
 * callback. The type and date are settled first. The fragment is held weakly. The callback gets
 * onTaskPre before the load and onTaskPost after it, with an empty list on cancellation or a
 * detached activity. After the run, getters expose the date, type, deleted ids and head flag.
 */
package com.youdao.dict.task;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.youdao.common.log.YLog;
import com.youdao.common.network.NetworkTasks;
import com.youdao.dict.common.utils.HomeDatabaseStore;
import com.youdao.dict.common.utils.UserTask;
import com.youdao.dict.controller.AdDataHandler;
import com.youdao.dict.fragment.FlowHomeFragment;
import com.youdao.dict.statistics.Stats;
import com.youdao.mdict.tools.DisplayRecordManager;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FlowHomeNewUpdateTask extends UserTask<Void, Void, ArrayList<JSONObject>> {

    private static final String TAG = FlowHomeNewUpdateTask.class.getSimpleName();


    private boolean isCache;
    private String updateType;
    private String date;
    private WeakReference<FlowHomeFragment> homeFragmentWeakReference;
    private SharedPreferences prefs;
    private HomeDatabaseStore homeDatabaseStore;

    /**
     * Preference key whose absence turns any load into a first load.
     */
    private static final String REFRESH_DATE_KEY = "lastRefreshDate";

    private boolean shouldUpdateHead = false;

    /**
     * Set once the home request returns without throwing, so getUploadedShownCards only hands back
     * ids that were actually sent.
     */
    private boolean shownCardsUploaded = false;

    private OnTaskCallBack callBack;

    /**
     * Filled only in refresh mode, and cleared each time a response carries a toDelete array.
     */
    private ArrayList<Long> deleteIds;

    private List<Long> shownCards;

    /**
     * Locale.US keeps the digits ASCII; the formatted day is both the key read from the response
     * and the date under which rows are stored.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

    private Date datePos = null;


    /**
     * Calls fragment.getActivity() at once, so the fragment must be attached when the task is
     * built.
     */
    public FlowHomeNewUpdateTask(FlowHomeFragment fragment, String updateType, Date datePos, OnTaskCallBack callBack) {
        homeFragmentWeakReference = new WeakReference<>(fragment);
        this.updateType = updateType;
        this.datePos = datePos;
        this.prefs = PreferenceManager.getDefaultSharedPreferences(fragment.getActivity());
        this.homeDatabaseStore = HomeDatabaseStore.getInstance(fragment.getActivity());
        this.callBack = callBack;
        this.deleteIds = new ArrayList<Long>();
    }

    @Override
    public void onPreExecute() {
        super.onPreExecute();
        if (homeFragmentWeakReference.get() != null && callBack != null) {
            callBack.onTaskPre(FlowHomeNewUpdateTask.this);
        }
    }

    @Nullable
    @Override
    public ArrayList<JSONObject> doInBackground(Void... params) {
        // A failure reports an error event and a fail time. Any other outcome counts as a success,
        // including a null result from a failed request or parse.
        long beginTime = System.currentTimeMillis();
        ArrayList<JSONObject> result = new ArrayList<>();
        try {
            FlowHomeFragment fragment = homeFragmentWeakReference.get();
            // A fragment released before the run yields null and records no statistics.
            if (fragment == null) return null;
            checkTypeAndDate();
            result = mergeDataWithNet();
        } catch (Throwable e) {
            long duration = System.currentTimeMillis() - beginTime;
            Stats.doOtherStatistics("sw_load_error", e.toString());
            Stats.doTimingStatistics("sw_load_fail_time", duration);
            // Returns the empty list created above, since result is replaced only when
            // mergeDataWithNet returns.
            return result;
        }
        long duration = System.currentTimeMillis() - beginTime;
        Stats.doTimingStatistics("sw_load_success", duration);
        return result;

    }

    @Override
    public void onCancelled() {
        super.onCancelled();
        if (callBack != null) {
            callBack.onTaskPost(FlowHomeNewUpdateTask.this, new ArrayList<JSONObject>());
        }
    }

    @Override
    public void onPostExecute(ArrayList<JSONObject> jsonObjects) {
        super.onPostExecute(jsonObjects);
        FlowHomeFragment fragment = homeFragmentWeakReference.get();
        // With the fragment gone, the callback is not called at all, unlike the detached-activity
        // case below.
        if (fragment == null) return;

        if (fragment.getActivity() == null) {
            if (callBack != null) {
                callBack.onTaskPost(FlowHomeNewUpdateTask.this, new ArrayList<JSONObject>());
            }
            return;
        }

        // The callback receives the list that the ad handler passes to onAdChanged, not the list
        // loaded here.
        AdDataHandler.getInstance().handleAdData(fragment.getActivity(), jsonObjects, new AdDataHandler.OnAdChangeCallback() {
            @Override
            public void onAdChanged(ArrayList<JSONObject> results) {
                if (callBack != null) {
                    callBack.onTaskPost(FlowHomeNewUpdateTask.this, results);
                }
            }
        });
    }

    private void checkTypeAndDate() {
        // A pull-up with datePos set loads that day; a pull-up without datePos, or any other type,
        // loads today.
        if (UpdateType.PULL_UP.equals(updateType) && datePos != null) {
            date = sdf.format(datePos);
        } else {
            date = sdf.format(new Date());
        }
        String lastRefreshDate = prefs.getString(REFRESH_DATE_KEY, null);
        // Overrides the requested type, so until a refresh date is stored every load is reported
        // as FIRST and counts as a refresh.
        if (lastRefreshDate == null) {
            updateType = UpdateType.FIRST;
        }
    }

    /**
     * Joins the displayed card ids with commas; for example, ids 3, 7 and 9 give "3,7,9", and no
     * cards give an empty string.
     */
    private String getShownIds() {
        shownCards = DisplayRecordManager.getInstance().getCards();
        String shownIds = "";
        if (shownCards != null && shownCards.size() > 0) {
            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < shownCards.size(); ++i) {
                builder.append(shownCards.get(i));
                if (i != shownCards.size() - 1) {
                    builder.append(",");
                }
            }
            shownIds = builder.toString();
        }
        return shownIds;
    }

    public List<Long> getUploadedShownCards() {
        return shownCardsUploaded ? shownCards : null;
    }


    /**
     * Returns null when the request throws, when the body is not JSON, or when the body is empty;
     * otherwise the list may still be empty.
     */
    @Nullable
    private ArrayList<JSONObject> mergeDataWithNet() {
        String resultJson = null;
        String shownIds = getShownIds();
        NetworkTasks.HomeDataNetTask task = new NetworkTasks.HomeDataNetTask(date, updateType, shownIds);
        try {
            resultJson = task.execute();
        } catch (Exception e) {
            YLog.e(this, e.toString());
            return null;
        }

        shownCardsUploaded = true;


        ArrayList<JSONObject> currentDataList;
        ArrayList<JSONObject> allDataList = null;
        if (!TextUtils.isEmpty(resultJson)) {
            currentDataList = new ArrayList<>();
            JSONObject resultJsonObj;
            try {
                resultJsonObj = new JSONObject(resultJson);
            } catch (JSONException e) {
                YLog.e(getClass().getSimpleName(), e.toString());
                return null;
            }

            JSONArray deleteItems = resultJsonObj.optJSONArray("toDelete");
            if (deleteItems != null) {
                deleteIds.clear();
                for (int i = 0; i < deleteItems.length(); i++) {
                    long id = deleteItems.optLong(i);
                    // Deleted ids are removed from the store for every type, but only refresh
                    // loads report them through getDeleteIds.
                    homeDatabaseStore.removeById(id);
                    if (this.isRefreshMode()) {
                        deleteIds.add(id);
                    }
                }
            }

            JSONArray dateJsonArray = resultJsonObj.optJSONArray(date);
            if (dateJsonArray != null) {
                for (int i = 0; i < dateJsonArray.length(); i++) {
                    JSONObject value = dateJsonArray.optJSONObject(i);
                    currentDataList.add(value);
                }
            }

            JSONArray frameJsonArray = resultJsonObj.optJSONArray("head");
            // Head cards are taken only on refresh loads with a non-empty head array, so pull-up
            // loads leave the stored head alone.
            if (isRefreshMode() && frameJsonArray != null && frameJsonArray.length() > 0) {
                removeOldHeadData();

                for (int i = 0; i < frameJsonArray.length(); i++) {
                    JSONObject value = frameJsonArray.optJSONObject(i);
                    try {
                        // The header flag marks these cards as head cards within the day's stored
                        // list.
                        value.put("header", true);
                    } catch (JSONException e) {
                        //ignore
                    }
                    currentDataList.add(value);
                }
                shouldUpdateHead = true;
            }

            allDataList = new ArrayList<>();
            allDataList.addAll(currentDataList);
            // Clears the whole day before inserting, so the stored cards for that date are exactly
            // this response's day and head cards.
            homeDatabaseStore.removeByDate(date);
            homeDatabaseStore.bulkInserData(date, currentDataList, true);
        }
        return allDataList;
    }

    private void removeOldHeadData() {
        homeDatabaseStore.removeByDateAndStyle(date, HeadStyle.ADV_DAILY.val);
        homeDatabaseStore.removeByDateAndStyle(date, HeadStyle.DAILY.val);

        homeDatabaseStore.removeByDateAndStyle(date, HeadStyle.FIFTH_FRAME.val);
        homeDatabaseStore.removeByDateAndStyle(date, HeadStyle.FOURTH_FRAME.val);
        homeDatabaseStore.removeByDateAndStyle(date, HeadStyle.SECOND_FRAME.val);
        homeDatabaseStore.removeByDateAndStyle(date, HeadStyle.ADV_SECOND_FRAME.val);

        homeDatabaseStore.removeByDateAndStyle(date, HeadStyle.THIRD_FRAME.val);
        homeDatabaseStore.removeByDateAndStyle(date, HeadStyle.THIRD_FRAME_2.val);
    }

    public boolean isRefreshMode() {
        // Every type except pull-up is a refresh, including FIRST, AUTO, pull-down and a null
        // type.
        return !UpdateType.PULL_UP.equals(updateType);
    }

    public boolean isManualRefreshMode() {
        return UpdateType.PULL_DOWN.equals(updateType);
    }

    public boolean isFirst() {
        return UpdateType.FIRST.equals(updateType);
    }

    public String getDate() {
        return date;
    }

    public boolean isCache() {
        return isCache;
    }

    public boolean isShouldUpdateHead() {
        return shouldUpdateHead;
    }

    public ArrayList<Long> getDeleteIds() {
        return deleteIds;
    }

    public String getUpdateType() {
        return updateType;
    }

    /**
     * Head card styles with their sort positions; some share a position, such as the ad and plain
     * daily styles at 1.
     */
    public enum HeadStyle {
        ADV_DAILY(1, "adv_daily"),
        DAILY(1, "daily"),
        SECOND_FRAME(2, "2ndframe"),
        ADV_SECOND_FRAME(2, "adv_2ndframe"),
        THIRD_FRAME(3, "3rdframe"),
        THIRD_FRAME_2(3, "3rdframe_2"),
        FOURTH_FRAME(4, "4thframe"),
        FIFTH_FRAME(5, "5thframe");


        public int pos;  //排序位置
        public String val; //head空间实际类型

        HeadStyle(int i, String val) {
            this.pos = i;
            this.val = val;
        }

        public static boolean isAdStyle(String style) {
            return ADV_DAILY.val.equals(style) || ADV_SECOND_FRAME.val.equals(style);
        }

        /**
         * Overloads rather than overrides Object.equals, so it applies only when called with a
         * String argument.
         */
        public boolean equals(String style) {
            return this.val.equals(style);
        }

        /**
         * Unknown styles get Integer.MAX_VALUE, so they sort after all known heads; "3rdframe_2"
         * gives 3.
         */
        public static int getPosByStyle(String style) {
            for (HeadStyle h : values()) {
                if (h.val.equals(style)) return h.pos;
            }
            return Integer.MAX_VALUE;
        }

        @Override
        public String toString() {
            return val;
        }

    }

    public interface UpdateType {
        String FIRST = "first";
        String AUTO = "auto";
        String PULL_UP = "pullup";
        String PULL_DOWN = "pulldown";
    }

    public interface OnTaskCallBack {
        void onTaskPre(FlowHomeNewUpdateTask task);

        void onTaskPost(FlowHomeNewUpdateTask task, @Nullable ArrayList<JSONObject> jsonObjects);
    }
}

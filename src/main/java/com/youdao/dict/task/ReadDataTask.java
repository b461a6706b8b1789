/*
 * Seeds the home database from the bundled default page asset, then posts a background event that
 * loads the home data. The asset is a JSON object whose array keys are days plus "head". All its
 * cards are stored under the latest day, which is also saved as the last refresh date preference.
 */
package com.youdao.dict.task;

import android.content.Context;
import android.preference.PreferenceManager;

import com.youdao.common.log.YLog;
import com.youdao.dict.backgroundmanager.BackgroundEvent;
import com.youdao.dict.backgroundmanager.BackgroundManager;
import com.youdao.dict.common.utils.HomeDatabaseStore;
import com.youdao.dict.common.utils.UserTask;

import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;
import java.util.concurrent.Callable;

import org.apache.commons.io.IOUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReadDataTask extends UserTask<Context, Void, Void> {

    SimpleDateFormat SDF = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

    @Override
    public Void doInBackground(final Context... params) {
        // The context is the first execute parameter; a null context skips both the seeding and
        // the event.
        Context ct = params[0];
        if (ct != null) {
            InputStream is = null;
            try {

                is = ct.getAssets().open("index_page/default_page");
                int size = is.available();
                byte[] buffer = new byte[size];
                is.read(buffer);
                String jsonStr = new String(buffer);

                JSONObject dataPage = new JSONObject(jsonStr);
                readData(dataPage, ct);


            } catch (Exception e) {
                YLog.e("ReadDataTask", e.toString());
            } finally {
                IOUtils.closeQuietly(is);
            }

            // Posted after the finally block, so the home data load is requested even when reading
            // or parsing the asset failed.
            BackgroundManager.getInstance().postBackgroundEvent("load_home_data", new Callable<Object>() {
                @Override
                public Object call() throws Exception {
                    return BackgroundEvent.loadHomeData(params[0]);
                }
            });
        }

        return null;
    }


    private void readData(JSONObject jsonObject, Context ct) throws Exception {
        Iterator<String> keys = jsonObject.keys();
        ArrayList<JSONObject> values = new ArrayList<>();
        String lastRefreshDate = null;


        while (keys.hasNext()) {
            String key = keys.next();
            JSONArray jsonArray = jsonObject.optJSONArray(key);  //日期, head, ...
            if (jsonArray == null) continue;

            // The deletion list holds ids rather than cards, so it is skipped here.
            if (key.equals("toDelete")) continue;

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject value = jsonArray.getJSONObject(i); //具体卡片

                if (key.equals("head")) {
                    try {
                        value.put("header", true);
                    } catch (JSONException e) {
                        //ignore
                    }
                }
                values.add(value);
            }

            if (!key.equals("head")) {
                if (lastRefreshDate == null) {
                    lastRefreshDate = key;
                } else {
                    // Keeps the later of the two days, with both parsed as yyyy-MM-dd; a key that
                    // does not parse throws out of readData, and then nothing is stored.
                    if (SDF.parse(lastRefreshDate).before(SDF.parse(key))) {
                        lastRefreshDate = key;
                    }
                }
            }
        }

        // Every card, head cards included, goes under the single latest date; saving that date
        // means later feed loads are no longer first loads.
        HomeDatabaseStore.getInstance(ct).bulkInserData(lastRefreshDate, values, true);
        PreferenceManager.getDefaultSharedPreferences(ct).edit().putString("lastRefreshDate", lastRefreshDate).commit();



    }

}

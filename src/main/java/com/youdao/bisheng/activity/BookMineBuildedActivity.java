/*
 * Shows a paged list of the items that the mine-items web API returns for the user cookie, and
 * opens a detail screen when a row is tapped. refresh and append set the paging offset and then
 * call getMineItems. getMineItems runs an HTTP GET on a new thread and posts the response body to
 * the main thread through a Handler. There the JSON list is turned into MineBuildedItem objects
 * and appended to the adapter. The start offset is the state shared between the UI thread and the
 * worker thread.
 */
package com.youdao.bisheng.activity;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;

import com.netease.mam.agent.android.instrumentation.HttpInstrumentation;
import com.youdao.bisheng.activity.base.BaseListActivity;
import com.youdao.bisheng.utils.ActivityUtils;
import com.youdao.bisheng.utils.ExceptionNotifier;
import com.youdao.bisheng.view.adapter.BookMineBuildedAdapter;
import com.youdao.bisheng.web.WebRequestManager;
import com.youdao.dict.R;
import com.youdao.bisheng.utils.HttpClientUtils;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

public class BookMineBuildedActivity extends BaseListActivity {

    /**
     * Holds one list row. Each field is read with optString, so a missing key becomes an empty
     * string and a number becomes its text.
     */
    public static class MineBuildedItem{
        public String id;
        public String image;
        public String title;
        public String editState;
        public String buildType;
        public String date;

        /**
         * Returns null when the text is not a valid JSON object, because the exception is caught
         * and logged. Otherwise an item is returned.
         */
        public static MineBuildedItem parseFromStr(String str){
            try {
                JSONObject jsonObject = new JSONObject(str);
                if(jsonObject!=null){
                    MineBuildedItem item = new MineBuildedItem();
                    item.id = jsonObject.optString("id");
                    item.image = jsonObject.optString("image");
                    item.title = jsonObject.optString("title");
                    item.editState = jsonObject.optString("editState");
                    item.buildType = jsonObject.optString("buildType");
                    item.date = jsonObject.optString("date");
                    return item;
                }
            }catch (Exception e){
                e.printStackTrace();
            }
            return null;
        }
    }

    private BookMineBuildedAdapter adapter;

    private Context context;
    /**
     * The Handler is created while the activity is constructed on the main thread. Runnables that
     * the worker posts to it therefore run on the main thread, where the adapter is changed.
     */
    private final Handler getDataHandler = new Handler();

    /**
     * Paging offset appended to the request URL: the number of items already shown, e.g. 19 after
     * a full first page (appendItems keeps 19 of 20). A failed page leaves it, so it is asked again.
     */
    private int start = 0;

    /**
     * Each call starts its own thread, so a refresh and an append can be in flight at once. The
     * offset is read when the thread builds its URL; for example, start 19 gives the API base with
     * 19 appended.
     */
    private void getMineItems(){
        final Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                HttpClient client = null;
                try{
                    URI url = new URI(WebRequestManager.OPERATOR_SYSTEM_MINE_ITEMS_API +
                            String.valueOf(start));
                    client = new DefaultHttpClient();
                    HttpGet request = new HttpGet(url);
                    request = HttpClientUtils.addUserCookie(request);
                    HttpResponse response = HttpInstrumentation.execute(client, request);
                    // Any status other than 200 is dropped silently: no rows are added and no
                    // error is shown.
                    if (response.getStatusLine().getStatusCode() == 200) {
                        BufferedReader in = new BufferedReader(new InputStreamReader(
                                response.getEntity().getContent()));
                        // Lines are joined without separators. This leaves JSON text intact,
                        // because line breaks in JSON are only whitespace between tokens.
                        final StringBuffer sb = new StringBuffer("");
                        String line = "";
                        while ((line = in.readLine()) != null) {
                            sb.append(line);
                        }
                        in.close();
                        final String result = sb.toString();
                        // Parsing is posted to the main thread because the adapter is changed
                        // there. A malformed body is caught and logged inside this runnable.
                        getDataHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                try{
                                    JSONObject resultJson = new JSONObject(result);
                                    if(resultJson!=null){
                                        JSONArray listArray = resultJson.optJSONArray("list");
                                        if(listArray!=null){
                                            List<MineBuildedItem> list = new ArrayList<MineBuildedItem>();
                                            for(int i=0; i< listArray.length(); i++){
                                                String oneItem = listArray.getString(i);
                                                MineBuildedItem item = MineBuildedItem.parseFromStr(oneItem);
                                                list.add(item);
                                            }
                                            // An empty page leaves the adapter unchanged, so the
                                            // next append asks for the same offset again.
                                            if(list.size()>0){
                                                adapter.appendItems(list, 20);
                                                adapter.notifyDataSetChanged();
                                            }
                                        }
                                    }
                                }catch (Exception e){
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                }catch (final Exception e){
                    e.printStackTrace();
                    getDataHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            ExceptionNotifier.notifyException(getActivity(), e);
                        }
                    });
                }finally {
                    // The connection manager is shut down in finally, so each per-request client
                    // releases its connections whether the request succeeded or threw.
                    if (client != null) {
                        client.getConnectionManager().shutdown();
                    }
                }
            }
        });
        t.start();
    }

    @Override
    public void refresh() {
        // The first page is loaded again, so the pages shown so far are cleared first.
        start = 0;
        clearOldDataAfterRefresh();
        adapter.notifyDataSetChanged();
        getMineItems();
    }

    @Override
    public void append() {
        // The offset is the number of items already loaded, e.g. 19 after the first page.
        start = adapter.getItemCount();
        getMineItems();
    }

    @Override
    protected void initControls() {
        adapter = new BookMineBuildedAdapter(this, getImageLoader());
        getListView().setAdapter(adapter);
        // Each row is a MineBuildedItem; its id, build type and title are passed on to open the
        // detail view.
        getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                Object object = adapterView.getItemAtPosition(position);
                if (object != null) {
                    MineBuildedItem item = (MineBuildedItem) object;
                    String bookId = item.id;
                    ActivityUtils.viewDetailForMine(getActivity(), bookId, item.buildType, item.title);
                }
            }
        });
        // The first page is requested only after the adapter exists, because refresh and the
        // response handler both use it.
        refresh();
    }

    @Override
    protected void readIntent() {
    }

    @Override
    protected int getLayoutId() {
        // Shares its layout with the purchased-books screen.
        return R.layout.activity_book_purchased;
    }

    @Override
    public void clearOldDataAfterRefresh() {
        // Called by refresh, which drops every loaded row before the first page is requested
        // again.
        adapter.clearItems();
    }

    @Override
    public String getControllerId() {
        return BookMineBuildedActivity.class.getSimpleName();
    }

}

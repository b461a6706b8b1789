/*
 * Lists offline dictionaries whose provider row has down_status 2, lets the user pick one, and
 * deletes it after a confirmation dialog. initControls reads the rows once into the data list,
 * gives that same list to the adapter, and hides the empty view when rows exist. A tap stores the
 * chosen row in curSelItem and curPos and reveals the toolbar. The toolbar's delete button opens
 * the dialog. Confirming removes the row from the shared list, clears the selection, drops the
 * name from the profile's downloaded set, and starts an asynchronous delete that reports back
 * through endDeleteDict.
 */
package com.youdao.dict.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.youdao.dict.R;
import com.youdao.dict.ad.InjectBottomAd;
import com.youdao.dict.common.utils.Util;
import com.youdao.dict.profile.Profile;
import com.youdao.dict.profile.ProfileEntry;
import com.youdao.dict.queryserver.offline.DictOfflineDictProvider;
import com.youdao.dict.queryserver.offline.OfflineDict;
import com.youdao.dict.queryserver.offline.OfflineDictManager;
import com.youdao.dict.statistics.Stats;

import java.util.ArrayList;

public class OfflineDictDeleteManagerListActivity extends DictBaseListActivity
        implements OfflineDictManager.BigDictEventHandler, AdapterView.OnItemClickListener {
    /**
     * Holds the activity itself so the dialog's anonymous listener can pass it to
     * asyncDeleteOneDict, where `this` would mean the listener.
     */
    private OfflineDictDeleteManagerListActivity handler;
    /**
     * Index into data of the tapped row; -1 means no row is chosen, and it is reset to -1 after a
     * confirmed delete.
     */
    private int curPos = -1;
    /**
     * Row read by the confirm dialog for its message, the profile update and the delete call.
     */
    private ListItem curSelItem;
    private Context mainContext;
    private ListView mListView;
    private static final int DLG_CONFIRM_DELETE = 1;
    /**
     * The same list object the adapter renders, so removing from it and calling
     * notifyDataSetChanged updates the screen.
     */
    private ArrayList<ListItem> data;
    private DeleteManagerAdapter adapt;
    private Button delBtn;
    private View toolBar;
    private View empty = null;

    public static void startActivity(Context context) {
        Intent i = new Intent(context, OfflineDictDeleteManagerListActivity.class);
        context.startActivity(i);
    }

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DictActivityManager.getInstance().onCreate(this);
        // The layout must be set before initControls, because every findViewById there needs it.
        InjectBottomAd.setContentView(R.layout.dict_offline_del_manager, this);
        initControls();
    }

    @Override
    protected void onResume() {
        InjectBottomAd.refreshBottomAD(this);
        super.onResume();
    }

    private void initControls() {
        mainContext = this;
        handler = this;
        empty = findViewById(R.id.empty);
        toolBar = findViewById(R.id.del_manager_tool_bar);
        // The toolbar starts hidden and is shown only by onItemClick, so the delete button can't
        // be pressed before a row is chosen.
        toolBar.setVisibility(View.GONE);
        delBtn = (Button) findViewById(R.id.btn_delete_dict);
        delBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showDeleteDialog();
            }
        });
        adapt = new DeleteManagerAdapter(this);
        // initData creates the data list; the data.size() check below dereferences it, so this
        // call must come before that check.
        initData();
        mListView = (ListView) findViewById(R.id.list);
        mListView.setAdapter(adapt);
        mListView.setOnItemClickListener(this);
        // Single choice lets the list mark the tapped row; the mark is cleared after a delete.
        mListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        adapt.setData(data);
        if (data.size() > 0) {
            empty.setVisibility(View.GONE);
        }
    }

    private void initData() {
        Cursor c;
        // Only rows with down_status = 2 are read, the same filter the enable/disable screen uses;
        // columns are read by position: 1 is the id, 2 the name, 6 the count.
        c = DictOfflineDictProvider.getInstance().query(OfflineDict.Dict.CONTENT_URI, null,
                "down_status = 2", null, null);
        data = new ArrayList<ListItem>();
        // A null cursor leaves data empty, so the empty view stays as the layout left it.
        if (null != c) {
            // On an empty cursor moveToFirst fails and isAfterLast is already true, so the loop
            // adds nothing.
            for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
                ListItem item = new ListItem();
                item.dictName = c.getString(2);
                item.dictNum = c.getInt(6);
                item.dictId = c.getInt(1);
                data.add(item);
            }
            c.close();
        }
    }

    /**
     * The query and load callbacks of BigDictEventHandler have no use on this screen and are left
     * empty.
     */
    @Override
    public void beforeQuery(int id) {
    }

    @Override
    public void endQuery(int id) {
    }

    @Override
    public void getQueryResult(String query, int id) {
    }

    @Override
    public void beforeLoadDict(int id) {
    }

    @Override
    public void endLoadDict(int id, String dictName) {
    }

    /**
     * The second argument carries a status string; only "success" shows a toast, and any other
     * value shows nothing. The row was already removed from the list before the delete started.
     */
    @Override
    public void endDeleteDict(int id, String dictName) {
        if ("success".equals(dictName)) {
            Toast.makeText(OfflineDictDeleteManagerListActivity.this, R.string.delete_dict_success,
                    Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onPause() {
        InjectBottomAd.cacheAD(this);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        DictActivityManager.getInstance().onDestroy(this);
        InjectBottomAd.destroy(this);
        super.onDestroy();
    }

    /**
     * Reads curSelItem without a check; the button that calls this is visible only after
     * onItemClick has set it.
     */
    private void showDeleteDialog() {
        String content = String.format(Util.getString(R.string.delete_dict_confirm_content),
                curSelItem.dictName);
        String title = getString(R.string.delete_dict_confirm_title);
        new AlertDialog.Builder(OfflineDictDeleteManagerListActivity.this).setTitle(title)
                .setMessage(content).setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The name is captured before the row is removed, for the profile update
                        // and the delete call.
                        String dictName = curSelItem.dictName;
                        data.remove(curPos);
                        // The row is gone, so the stored index no longer points at it.
                        curPos = -1;
                        // Clears the list's checked position, so the row that shifts into the
                        // removed slot isn't shown as chosen.
                        mListView.clearChoices();
                        adapt.notifyDataSetChanged();
                        toolBar.setVisibility(View.GONE);
                        // Shows the empty view once the last dictionary has been removed.
                        if (data.isEmpty()) {
                            empty.setVisibility(View.VISIBLE);
                        }
                        ProfileEntry profile = Profile.getEntry(ProfileEntry.class);
                        // The profile is written only when the name is in its downloaded set, so
                        // an absent name costs no commit.
                        if (profile.downloadedOfflineDicts.contains(dictName)) {
                            profile.downloadedOfflineDicts.remove(dictName);
                            Profile.commit(profile, ProfileEntry.class, getApplicationContext());
                        }
                        // Passing the activity as handler routes the result to endDeleteDict;
                        // curSelItem still refers to the removed row, so its id is valid here.
                        OfflineDictManager.getInstance().asyncDeleteOneDict(dictName, curSelItem.dictId, handler);
                        Stats.doEventStatistics("offline_dict", "offline_dict_delete",
                                curSelItem.dictName);
                    }
                }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancelling only hides the toolbar; curPos and curSelItem stay set, and
                        // another tap is needed to show the delete button again.
                        toolBar.setVisibility(View.GONE);
                    }
                }).create().show();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Position indexes data directly, which holds while the list shows exactly the adapter's
        // rows.
        curSelItem = data.get(position);
        curPos = position;
        toolBar.setVisibility(View.VISIBLE);
    }

    @Override
    public String getControllerId() {
        return "OfflineDictDeleteManagerListActivity";
    }

    /**
     * Renders the list it was given by setData and reports zero rows before then.
     */
    private static class DeleteManagerAdapter extends BaseAdapter {
        private Context mContext;
        private ArrayList<ListItem> items;

        public void setData(ArrayList<ListItem> data) {
            this.items = data;
            this.notifyDataSetChanged();
        }

        public DeleteManagerAdapter(Context mContext) {
            this.mContext = mContext;
        }

        @Override
        public int getCount() {
            return items != null ? items.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = null;
            // A recycled view is reused only if it carries a ViewItem tag; otherwise a new row is
            // inflated and tagged.
            if (convertView == null || convertView.getTag() == null) {
                ViewItem holder = new ViewItem();
                view = LayoutInflater.from(mContext).inflate(
                        R.layout.dict_offline_delete_manager_list_item, parent, false);
                holder.dictName = (TextView) view.findViewById(R.id.del_dict_name);
                holder.dictNum = (TextView) view.findViewById(R.id.del_dict_num);
                view.setTag(holder);
            } else {
                view = convertView;
            }
            ListItem listItem = items.get(position);
            ViewItem holder = (ViewItem) view.getTag();
            holder.dictName.setText(listItem.dictName);
            // Dictionary id 17 shows a fixed text instead of a count. Any other id formats dictNum
            // into the count string, so a dictNum of 3000 fills the format's placeholder with
            // 3000.
            if (listItem.dictId == 17) {
                holder.dictNum.setText(mContext.getString(R.string.offline_trans_detail));
            } else {
                holder.dictNum.setText(String.format(
                        mContext.getString(R.string.manager_dict_dictNum_format),
                        listItem.dictNum));
            }
            return view;
        }
    }

    private static class ViewItem {
        public TextView dictName;
        public TextView dictNum;
    }

    /**
     * One row built from a cursor row in initData.
     */
    private static class ListItem {
        public int dictId;
        public String dictName;
        public int dictNum;
    }
}

/*
 * Shows a fixed two-row menu for offline dictionaries. Row 0 opens OfflineDictManagerListActivity
 * and row 1 opens OfflineDictDeleteManagerListActivity. The two token constants serve both as
 * array indexes when the rows are filled and as positions when clicks are routed, so the rows and
 * the targets stay in step. onCreate builds the adapter before initialControls, which attaches it
 * and hands it the filled array.
 */
package com.youdao.dict.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.youdao.dict.R;
import com.youdao.dict.ad.InjectBottomAd;

public class OfflineDictManagerActivity extends DictAcionbarListActivity {
    /**
     * Two menu rows, indexed by the token constants.
     */
    private ListItem[] data;
    private DictManagerListAdapt adapt;
    private Context mainContext;
    /**
     * Used both as the array slot in initListItem and as the click position in onListItemClick;
     * changing one value moves the row and its target together.
     */
    private static final int ON_OFF_MANAGER_TOKEN = 0;
    private static final int DELETE_MANANGER_TOKEN = 1;

    public static void startActivity(Context context) {
        Intent i = new Intent(context, OfflineDictManagerActivity.class);
        context.startActivity(i);
    }

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DictActivityManager.getInstance().onCreate(this);
        InjectBottomAd.setContentView(R.layout.dict_offline_manager, this);

        initList();
        mainContext = this;
        adapt = new DictManagerListAdapt(mainContext);
        // Must run after the adapter is created, since it attaches the adapter and calls setData
        // on it.
        initialControls();
    }

    @Override
    protected void onResume() {
        InjectBottomAd.refreshBottomAD(this);
        DictActivityManager.getInstance().onResume(this);
        super.onResume();
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // Positions other than the two tokens start nothing; the base handler still runs for every
        // position.
        if (position == ON_OFF_MANAGER_TOKEN) {
            OfflineDictManagerListActivity.startActivity(mainContext);
        } else if (DELETE_MANANGER_TOKEN == position) {
            OfflineDictDeleteManagerListActivity.startActivity(mainContext);
        }
        super.onListItemClick(l, v, position, id);
    }

    private void initialControls() {
        initListItem();
        // The adapter is attached first, then given the array; setData calls notifyDataSetChanged
        // so the list redraws.
        getListView().setAdapter(adapt);
        adapt.setData(data);
    }

    private void initListItem() {
        // The array size must match the number of tokens. Adding a row needs a new token, a larger
        // array and a new branch in onListItemClick.
        data = new ListItem[2];
        data[ON_OFF_MANAGER_TOKEN] = new ListItem();
        data[ON_OFF_MANAGER_TOKEN].title = getString(R.string.manager_dict_title);
        data[ON_OFF_MANAGER_TOKEN].detial = getString(R.string.manager_dict_detial);
        data[DELETE_MANANGER_TOKEN] = new ListItem();
        data[DELETE_MANANGER_TOKEN].title = getString(R.string.manager_dict_delete_title);
        data[DELETE_MANANGER_TOKEN].detial = getString(R.string.manager_dict_delete_detial);
    }

    @Override
    protected void onDestroy() {
        DictActivityManager.getInstance().onDestroy(this);
        InjectBottomAd.destroy(this);
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        InjectBottomAd.cacheAD(this);
        super.onPause();
    }

    /**
     * Renders the ListItem array from setData and reports zero rows before it is set.
     */
    private static class DictManagerListAdapt extends BaseAdapter {
        private Context mContext;
        private ListItem[] items;

        public void setData(ListItem[] data) {
            this.items = data;
            this.notifyDataSetChanged();
        }

        public DictManagerListAdapt(Context mContext) {
            this.mContext = mContext;
        }

        @Override
        public int getCount() {
            return items != null ? items.length : 0;
        }

        @Override
        public Object getItem(int position) {
            return items[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = null;
            // A recycled view is reused only when it already carries a ViewItem tag.
            if (convertView == null || convertView.getTag() == null) {
                view = LayoutInflater.from(mContext).inflate(
                        R.layout.dict_offline_manager_choose_item, parent, false);
                ViewItem holder = new ViewItem();
                holder.title = (TextView) view.findViewById(R.id.dict_mananger_chooser_title);
                holder.detial = (TextView) view.findViewById(R.id.dict_mananger_chooser_detial);
                view.setTag(holder);
            } else {
                view = convertView;
            }
            ListItem data = items[position];
            ViewItem holder = (ViewItem) view.getTag();
            holder.detial.setText(data.detial);
            holder.title.setText(data.title);
            return view;
        }
    }

    private static class ViewItem {
        public TextView title;
        public TextView detial;
    }

    /**
     * Title and detail text for one menu row, taken from string resources.
     */
    private static class ListItem {
        public String title;
        public String detial;
    }

    @Override
    public String getControllerId() {
        return "OfflineDictManagerActivity";
    }
}

package com.youdao.dict.activity;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * DictBaseListActivity with the list of its layout (android.R.id.list, empty view
 * android.R.id.empty) in the way a ListActivity offers it: item clicks reach onListItemClick.
 */
public class DictAcionbarListActivity extends DictBaseListActivity {
    private ListView mList;

    /** Takes the list of the layout just set; called after setContentView. */
    protected void initList() {
        mList = (ListView) findViewById(android.R.id.list);
        if (mList != null) {
            View empty = findViewById(android.R.id.empty);
            if (empty != null) {
                mList.setEmptyView(empty);
            }
            mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    onListItemClick((ListView) parent, view, position, id);
                }
            });
        }
    }

    public ListView getListView() {
        if (mList == null) {
            initList();
        }
        return mList;
    }

    public void setListAdapter(ListAdapter adapter) {
        getListView().setAdapter(adapter);
    }

    protected void onListItemClick(ListView l, View v, int position, long id) {
    }
}

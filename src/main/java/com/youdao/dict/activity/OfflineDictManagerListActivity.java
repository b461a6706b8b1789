/*
 * Shows each offline dictionary whose provider row has down_status 2, with a checkbox icon, and
 * turns it on or off through OfflineDictManager. onResume and onConfigurationChanged re-read the
 * rows into items and re-attach the adapter. A row tap flips the item's flag, swaps the icon and
 * records mCurrentDictNmae. Turning a dictionary on sets isOnOperation and calls asyncLoadOneDict;
 * the endLoadDict callback clears the flag, and taps are ignored while it is set. Turning one off
 * calls unloadDict at once. isOnOperation and mCurrentDictNmae are outer fields shared by the
 * adapter's listener and the event handler.
 */
package com.youdao.dict.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.youdao.dict.R;
import com.youdao.dict.ad.InjectBottomAd;
import com.youdao.dict.common.utils.Util;
import com.youdao.dict.queryserver.offline.DictOfflineDictProvider;
import com.youdao.dict.queryserver.offline.OfflineDict;
import com.youdao.dict.queryserver.offline.OfflineDictManager;
import com.youdao.dict.statistics.Stats;

/**
 * 离线词典的启用与禁用类
 */
public class OfflineDictManagerListActivity extends DictAcionbarListActivity {
    private static final String TAG = "OfflineDictManagerListActivity";
    private OfflineDictManagerListAdapt adapt;
    /**
     * Starts as an empty array so getCount and the length check in onResume work before any query.
     * A null cursor leaves the previous array in place.
     */
    private ListItem[] items = new ListItem[0];
    private OfflineDictEventHandler callBack;
    private Context mContext = null;

    public static void startActivity(Context context) {
        Intent i = new Intent(context, OfflineDictManagerListActivity.class);
        context.startActivity(i);
    }

    // 查询数据库，获得所有已下载的词典信息
    private void initialItems() {
        Cursor c = null;
        // Columns are read by position: 1 id, 2 name, 6 word count, 11 enabled flag, 7 path. A
        // value of 0 in column 11 gives isEnable false, and any other value gives true.
        c = DictOfflineDictProvider.getInstance().query(OfflineDict.Dict.CONTENT_URI, null,
                "down_status = 2", null, null);
        if (null != c) {
            // The array is sized to the row count, so idx fills every slot exactly once.
            items = new ListItem[c.getCount()];
            int idx = 0;
            for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
                items[idx++] = new ListItem(c.getInt(1),
                        c.getString(2), c
                                .getInt(6), c
                                .getInt(11) == 0 ? false : true, c
                                .getString(7));
            }
            c.close();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        InjectBottomAd.setContentView(R.layout.dict_offline_on_off_manager, this);
        initList();
        adapt = new OfflineDictManagerListAdapt(this);
        callBack = new OfflineDictEventHandler();
        mContext = this;
        DictActivityManager.getInstance().onCreate(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        DictActivityManager.getInstance().onResume(this);
        InjectBottomAd.refreshBottomAD(this);
        // Items are rebuilt on every resume, so rows changed on another screen appear when the
        // user returns.
        initialItems();
        // Setting the adapter again makes the list re-read the new items array.
        setListAdapter(adapt);
        // The empty view is cast to TextView and gets the tip text only when no rows were found.
        if(items.length == 0){
            ((TextView) getListView().getEmptyView()).setText(R.string.no_offline_dict_tip);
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

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Reloads and re-binds on a configuration change before passing it to the base class.
        initialItems();
        setListAdapter(adapt);
        super.onConfigurationChanged(newConfig);
    }

    public static class ViewItem {
        public TextView dictName;
        public TextView dictNum;
        public ImageView isChecked;
        /**
         * The ListItem this row currently shows; the click listener reads it through the view's
         * tag.
         */
        public ListItem selectItem;
    }

    //类OfflineDictEventHandler实现了BigDictEventHandler
    private class OfflineDictEventHandler implements OfflineDictManager.BigDictEventHandler {

        @Override
        public void beforeQuery(int id) {
            // Announces the start of a load with a short toast.
            Toast.makeText(OfflineDictManagerListActivity.this, R.string.load_dict_begin,
                    Toast.LENGTH_SHORT).show();
        }

        @Override
        public void endQuery(int id) {
        }

        @Override
        public void getQueryResult(String query, int id) {

        }

        @Override
        public void endLoadDict(int state, String dictName) {
            // Clears the busy flag so row taps are accepted again. The statistic and the toast use
            // mCurrentDictNmae from the tap, not the dictName argument, and are sent whatever
            // state is.
            isOnOperation = false;
            Stats.doEventStatistics("offline_dict", "offline_dict_enable",
                    mCurrentDictNmae);
            Toast.makeText(OfflineDictManagerListActivity.this,
                    String.format(Util.getString(R.string.load_dict_end), mCurrentDictNmae),
                    Toast.LENGTH_SHORT).show();
        }

        @Override
        public void beforeLoadDict(int state) {

        }

        @Override
        public void endDeleteDict(int state, String dictName) {
            // A status string of "success" shows the success toast; any other value shows the
            // failure toast.
            if ("success".equals(dictName))
                Toast.makeText(OfflineDictManagerListActivity.this,
                        R.string.delete_dict_success, Toast.LENGTH_SHORT).show();
            else
                Toast.makeText(OfflineDictManagerListActivity.this,
                        R.string.delete_dict_failed, Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Inner, not static, so its listener can read and write the activity's isOnOperation,
     * mCurrentDictNmae and callBack.
     */
    public class OfflineDictManagerListAdapt extends BaseAdapter {
        private Context mContext;

        public OfflineDictManagerListAdapt(Context mContext) {
            this.mContext = mContext;
            // The shared listener is built once here, so every row inflated by newView gets the
            // same instance.
            setCheckerListener();
        }

        private View.OnClickListener checkerListener;

        public void setCheckerListener() {
            checkerListener = new View.OnClickListener() {
                public void onClick(View v) {
                    // While a load is pending, taps change neither the icon nor the state.
                    if (!isOnOperation) {
                        ViewItem holder = (ViewItem) v.getTag();
                        ListItem listItem = holder.selectItem;
                        ImageView curView = holder.isChecked;
                        // 重置CheckBox
                        listItem.isEnable = !listItem.isEnable;
                        listItem.changeSelection(curView, listItem.isEnable);
                        mCurrentDictNmae = listItem.dictName;
                        // 执行对于词典的开启关闭操作
                        if (listItem.isEnable) {
                            // The flag is set before the asynchronous load so a second tap can't
                            // start another load until endLoadDict runs.
                            isOnOperation = true;
                            OfflineDictManager.getInstance().asyncLoadOneDict(listItem.dictName,
                                    listItem.id, callBack);
                        } else {
                            // Unloading gives no callback here, so the statistic and the toast
                            // follow right away and the busy flag is never set.
                            OfflineDictManager.getInstance().unloadDict(listItem.id);
                            Stats.doEventStatistics("offline_dict",
                                    "offline_dict_disable", mCurrentDictNmae);
                            Toast.makeText(mContext,
                                    String.format(Util.getString(R.string.unload_dict),
                                            mCurrentDictNmae), Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            };
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = null;

            if (convertView == null || convertView.getTag() == null) {
                // A new row is inflated only when there is no reusable view carrying a ViewItem
                // tag.
                view = newView(mContext, parent);
            } else {
                view = convertView;
            }
            bindView(view, position);

            return view;
        }

        private View newView(Context context, ViewGroup parent) {
            View v = LayoutInflater.from(context).inflate(R.layout.dict_offline_manager_list_item,
                    parent, false);
            ViewItem holder = new ViewItem();
            holder.dictName = (TextView) v.findViewById(R.id.dict_name);
            holder.dictNum = (TextView) v.findViewById(R.id.dict_num);
            holder.isChecked = (ImageView) v.findViewById(R.id.selector);
            holder.selectItem = new ListItem();
            v.setTag(holder);

            // The listener is attached once at inflation; a recycled view keeps it, and bindView
            // only updates the holder's selectItem.
            v.setOnClickListener(checkerListener);

            return v;
        }

        private void bindView(View view, int position) {
            ViewItem holder = (ViewItem) view.getTag();
            ListItem listItem = (ListItem) getItem(position);

            // getItem indexes the array directly, so null appears only for an unfilled slot; the
            // row then keeps its previous contents.
            if (listItem != null) {
                // The holder now shares the entry in items, so a tap changes the same object that
                // getItem returns.
                holder.selectItem = listItem;
                holder.dictName.setText(listItem.getDictName());
                // 第一行显示词典名，第二行显示单词条数
                if (listItem.getID() == 17) {
                    holder.dictNum.setText(Util.getString(R.string.offline_trans_detail));
                } else {
                    holder.dictNum.setText(Util.getString(R.string.dict_word_num)
                            + listItem.getDictNum());
                }

                holder.selectItem.dictPath = listItem.getDictPath();
                holder.selectItem.dictName = listItem.getDictName();
                holder.selectItem.id = listItem.getID();

                // The icon and the holder's flag both follow the stored enabled state, so a
                // recycled view can't keep the previous row's icon.
                if (listItem.isEnable()) {
                    holder.selectItem.isEnable = true;
                    holder.isChecked.setImageResource(R.drawable.dict_checkbox_selected_icon);
                } else {
                    // 如果之前没被选中，重置成未选中的
                    holder.isChecked.setImageResource(R.drawable.dict_checkbox_unselected_icon);
                    holder.selectItem.isEnable = false;
                }
            }
        }

        @Override
        public int getCount() {
            // No null check is needed, because items starts as an empty array and is only ever
            // replaced by a new array.
            return items.length;
        }

        @Override
        public Object getItem(int position) {
            return items[position];
        }

    }

    /**
     * True from the asyncLoadOneDict call until endLoadDict; while true, the row listener ignores
     * taps.
     */
    private boolean isOnOperation = false;
    /**
     * Name of the last tapped dictionary, read later by endLoadDict for its statistic and toast.
     */
    private String mCurrentDictNmae = "";

    /**
     * One dictionary row as read from the provider in initialItems.
     */
    public static class ListItem {
        private int id;
        private String dictName;
        private int dictNum;
        private boolean isEnable;
        private String dictPath;

        public ListItem() {
        }

        public ListItem(int id, String dictName, int dictNum, boolean isEnable, String dictPath) {
            this.id = id;
            this.dictName = dictName;
            this.dictNum = dictNum;
            this.isEnable = isEnable;
            this.dictPath = dictPath;
        }

        /**
         * Stores the flag and swaps the icon; v must be an ImageView, or the cast fails.
         */
        public void changeSelection(View v, boolean isSel) {
            this.isEnable = isSel;
            if (isSel) {
                ((ImageView) v).setImageResource(R.drawable.dict_checkbox_selected_icon);
            } else {
                ((ImageView) v).setImageResource(R.drawable.dict_checkbox_unselected_icon);
            }
            return;
        }

        public String getDictPath() {
            return dictPath;
        }

        public String getDictName() {
            return dictName;
        }

        /**
         * Returns the count as text so it can be appended straight to the label.
         */
        public String getDictNum() {
            return String.valueOf(dictNum);
        }

        public boolean isEnable() {
            return isEnable;
        }

        public int getID() {
            return id;
        }
    }

    @Override
    public String getControllerId() {
        return TAG;
    }
}

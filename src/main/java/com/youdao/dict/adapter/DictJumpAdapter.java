/*
 * Feeds a list view of dictionaries for quick jumping: each row shows a dictionary name, a
 * highlight line on one chosen row, and a download icon whose look and click action come from the
 * offline dictionary manager. Callers hand over the list and result map through setRefData, which
 * also moves the highlight back to the first row.
 */
package com.youdao.dict.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.youdao.dict.R;
import com.youdao.dict.activity.OfflineDictDownloadManageListActivity;
import com.youdao.dict.model.DictInfo;
import com.youdao.dict.model.DictResult;
import com.youdao.dict.queryserver.offline.OfflineDictManager;
import com.youdao.dict.statistics.Stats;

import java.util.ArrayList;
import java.util.HashMap;

public class DictJumpAdapter extends BaseAdapter {

    private HashMap<String, DictResult> mRefResultMap = null;
    private ArrayList<DictInfo> mRefDictIdList = null;
    private Context mContext = null;
    /**
     * Index of the highlighted row; it is 0 after construction and after each setRefData, so the
     * first row starts highlighted.
     */
    private int mHighlightPos = 0;

    public DictJumpAdapter(Context c) {
        mContext = c;
        mRefDictIdList = new ArrayList<DictInfo>();
        mRefResultMap = new HashMap<String, DictResult>();
        mHighlightPos = 0;
    }

    public void setRefData(ArrayList<DictInfo> dictIdList, HashMap<String, DictResult> dictResultMap) {
        // Stores the caller's own list, not a copy, so later changes by the caller show up in
        // getCount and getView.
        mRefDictIdList = dictIdList;
        mRefResultMap = dictResultMap;
        mHighlightPos = 0;
    }

    @Override
    public int getCount() {
        return mRefDictIdList.size();
    }

    @Override
    public Object getItem(int position) {
        return mRefDictIdList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the id, so an id changes when the list order changes.
        return position;
    }

    public void setHighlightItem(int position) {
        // No range check; a position outside the list simply highlights no row, and rows only
        // redraw when the list next calls getView.
        mHighlightPos = position;
    }

    public int getHighlightItem() {
        return mHighlightPos;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row keeps its old highlight, icon and listener, so each branch below sets all
        // of them again.
        View view = convertView;
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.dict_jump_list_item, parent, false);
        }

        TextView dictName = (TextView)view.findViewById(R.id.dict_id);
        dictName.setText(mRefDictIdList.get(position).dictName);
        ImageView highlightView = (ImageView) view.findViewById(R.id.highlight_line);
        if (position == mHighlightPos) {
            highlightView.setVisibility(View.VISIBLE);
            dictName.setSelected(true);
        } else {
            highlightView.setVisibility(View.INVISIBLE);
            dictName.setSelected(false);
        }

        final ImageView downloadImageIcon = (ImageView)view.findViewById(R.id.download_icon);
        final int numId = mRefDictIdList.get(position).numId;
        final String dictId = mRefDictIdList.get(position).dictId;
        // Three cases: a dictionary unknown to the manager hides the icon; a found index shows the
        // normal icon with no action; index -1 shows the disabled icon, which opens the download
        // page.
        if(OfflineDictManager.getInstance().containsDict(numId)){
            downloadImageIcon.setVisibility(View.VISIBLE);
            if(OfflineDictManager.getInstance().findIndexByID(numId)!=-1){
                downloadImageIcon.setOnClickListener(null);
                downloadImageIcon.setImageResource(R.drawable.dict_jump_download_icon_normal);
            }else{
                // not downloaded yet: open the offline dictionary download page
                downloadImageIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(mContext,OfflineDictDownloadManageListActivity.class);
                        // numId is passed to the download page, and dictId labels the statistics
                        // event.
                        intent.putExtra("on_open_download_dict",numId);
                        mContext.startActivity(intent);
                        Stats.doEventStatistics("dict", "dict_rapid_index_offlinedict",dictId);
                    }
                });
                downloadImageIcon.setImageResource(R.drawable.dict_jump_download_icon_disable);

            }

        }else{
            // Clearing the listener stops a recycled row from opening the download page for
            // another dictionary.
            downloadImageIcon.setOnClickListener(null);
            downloadImageIcon.setVisibility(View.INVISIBLE);
        }
        return view;
    }
}

/*
 * Base list adapter for history rows: it holds a list of HistoryElement copied from a BaseHistory,
 * answers count and item lookups from it, and can set or clear every element's isChecked flag.
 * Subclasses supply only getView.
 */
package com.youdao.dict.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.youdao.dict.history.BaseHistory;
import com.youdao.dict.model.HistoryElement;

import java.util.ArrayList;

public abstract class BaseHistoryAdapter extends BaseAdapter{
	
	protected Context context;
	protected ArrayList<HistoryElement> historyArray;
	
	
	public BaseHistoryAdapter(Context context){
		this.context = context;
		historyArray = new ArrayList<HistoryElement>();
	}
	
	/**
	 * Empties the current list, which is also the one getAllItems may have handed out earlier,
	 * then swaps in the history's cloned list and redraws.
	 */
	public void UpdateData(BaseHistory history){
		historyArray.clear();
		historyArray = history.cloneAllHistorys();
		this.notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return historyArray != null ? historyArray.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return position < historyArray.size() ? historyArray.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public abstract View getView(int position, View convertView, ViewGroup parent);

	public void uncheckAll() {
		for(int i=0; i<historyArray.size(); i = i+1){
			historyArray.get(i).isChecked = false;
		}
		this.notifyDataSetChanged();
	}
	
	public void checkAll() {
		for(int i=0;i<historyArray.size();i = i+1){
			historyArray.get(i).isChecked = true;
		}
		this.notifyDataSetChanged();
	}

	/**
	 * Returns the adapter's own list, so isChecked changes made through it show up in this
	 * adapter.
	 */
	public ArrayList<HistoryElement> getAllItems() {
		return historyArray;
	}

}

/*
 * A list adapter that shows words from a cursor with a check icon per row and records which words
 * the user has toggled. A map keyed by each word's "_id" keeps the state the word started with
 * (its "rem_status" is not -1) and its current state. Binding a row, clicking it, selectAll and
 * deSelect all change that map. generateModifyList then compares the two states and fills the add
 * and remove lists.
 */
package com.youdao.dict.widget;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.youdao.dict.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ReviewManagerAdapter extends DictNoteListBaseAdapter {

	/**
	 * Per-row holder that links a row's check icon to a word id; the row's ViewItem tag carries
	 * it.
	 */
	private class wordSelectedItem {
		public int wordID;
		public boolean isSelected;

		// after changing the state of the view, it will invoke this method
		// uniformly
		public void changeSelection(View v) {
			isSelected = !isSelected;
			if (isSelected)
				((ImageView) v).setImageResource(R.drawable.btn_check_on);
			else
				((ImageView) v).setImageResource(R.drawable.btn_check_off);

			NoteSelectStatus noteStatus = selectStatus.get(wordID);
			if (noteStatus != null) {
				noteStatus.currentSelection = isSelected;
			}

		}
	}

	private static class ViewItem {
		public TextView Word;
		public TextView wordDetail;
		public ImageView isSelected;
		public wordSelectedItem selectItem;
	}
	
	private List<Integer> addList;
	private List<Integer> removeList;
	private Context mContext;

	/**
	 * initialSelection is the state the word is treated as having; currentSelection is what the
	 * user now wants.
	 */
	private static final class NoteSelectStatus{
		public boolean initialSelection;
		public boolean currentSelection;
	}

	private HashMap<Integer, NoteSelectStatus> selectStatus;
	private View.OnClickListener checkListener;

	/**
	 * Walks every cursor row and restores the cursor's old position at the end, so a bind in
	 * progress is not moved.
	 */
	public void selectAll() {
		Cursor c = getCursor();
		if (c == null || c.getCount() <= 0 || c.isClosed())
			return;
		int position = c.getPosition();
		c.moveToFirst();
		while (!c.isAfterLast()) {
			int wordID = c.getInt(c.getColumnIndex("_id"));
			int status = c.getInt(c.getColumnIndex("rem_status"));
			NoteSelectStatus noteStatus = selectStatus.get(wordID);
			if (noteStatus == null) {
				noteStatus = new NoteSelectStatus();
				// New entries take their starting state from rem_status, so a word that was
				// already marked is not reported as added later.
				if (status != -1) {
					noteStatus.initialSelection = true;
				} else {
					noteStatus.initialSelection = false;
				}
				noteStatus.currentSelection = true;

				selectStatus.put(wordID, noteStatus);
			}else{
				noteStatus.currentSelection = true ;
			}

			c.moveToNext();
		}
		c.moveToPosition(position);
	}

	/**
	 * Inverts rather than clears: new entries get the opposite of their starting state and
	 * existing entries flip, so a row set by selectAll goes back to unchecked.
	 */
	public void deSelect() {
		Cursor c = getCursor();
		if (c == null || c.getCount() <= 0 || c.isClosed())
			return;
		int position = c.getPosition();
		c.moveToFirst();
		while (!c.isAfterLast()) {
			int wordID = c.getInt(c.getColumnIndex("_id"));
			int status = c.getInt(c.getColumnIndex("rem_status"));
			NoteSelectStatus noteStatus = selectStatus.get(wordID);
			if (noteStatus == null) {
				noteStatus = new NoteSelectStatus();
				if (status != -1) {
					noteStatus.initialSelection = true;
				} else {
					noteStatus.initialSelection = false;
				}
				noteStatus.currentSelection = !noteStatus.initialSelection;

				selectStatus.put(wordID, noteStatus);
			}else{
				noteStatus.currentSelection = !noteStatus.currentSelection ;
			}

			c.moveToNext();
		}
		c.moveToPosition(position);
	}

	public void cleanSelectStatus(){
	}
	
	public ReviewManagerAdapter(Context ct) {
		super(ct);
		mContext = ct;
		setCheckListener();
		addList = new ArrayList<Integer>();
		removeList = new ArrayList<Integer>();
		selectStatus = new HashMap<Integer, ReviewManagerAdapter.NoteSelectStatus>();
	}

	public void setCheckListener() {
		checkListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each row view carries a ViewItem as its tag, so clicking anywhere on the row
				// toggles its check icon.
				ViewItem cache = (ViewItem) v.getTag();
				wordSelectedItem item = cache.selectItem;
				ImageView selectView = cache.isSelected;
				item.changeSelection(selectView);
			}
		};
	}

	@Override
	public void setRealPosition() {
		// Rebuilds the position table: an extra -3 entry goes in front of the rows that
		// super.setRealPosition adds, so getCount counts one more than those rows.
		realPosition.clear();
		mCursor = super.getCursor();
		realPosition.add(-3);
		super.setRealPosition();
	}

	@Override
	public int getCount() {
		return realPosition.size();
	}

	@Override
	public boolean isEnabled(int position) {
		// Rows that map to -1 cannot be clicked.
		return getRealPosition(position) != -1;
	}

	@Override
	public long getItemId(int position) {
		// Returns the mapped position from the table, not the word's database id.
		return realPosition.get(position);
	}

	@Override
	public void notifyDataSetChanged() {
		// The table must be rebuilt before listeners are notified, or getCount would report the
		// old size.
		setRealPosition();
		super.notifyDataSetChanged();
	}

	@Override
	public void notifyDataSetInvalidated() {
		super.notifyDataSetInvalidated();
	}

	@Override
	public void changeCursor(Cursor cursor) {
		lastClickedItem = -1;
		// The table is rebuilt after the cursor is swapped, so it is built from the new rows.
		super.changeCursor(cursor);
		setRealPosition();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The superclass may supply a row itself; otherwise a cursor row is built here.
		View v = super.getView(position, convertView, parent);

		if (v == null) {
			mCursor.moveToPosition(getRealPosition(position));
			// A recycled view is reused only if it has a ViewItem tag, because bindView relies on
			// that tag.
			if (convertView == null || convertView.getTag() == null) {
				v = newView(mContext, mCursor, parent);
			} else {
				v = convertView;
			}
			bindView(v, mContext, mCursor);
		}
		return v;
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		ViewItem cache = new ViewItem();
		View v = LayoutInflater.from(context).inflate(
				R.layout.dict_review_manager_list_item, parent, false);
		cache.Word = (TextView) v.findViewById(R.id.word_name);
		cache.wordDetail = (TextView) v.findViewById(R.id.word_detail);
		cache.isSelected = (ImageView) v.findViewById(R.id.word_selector);

		// define a wordItem
		wordSelectedItem selectItem = new wordSelectedItem();

		cache.selectItem = selectItem;

		v.setTag(cache);
		v.setOnClickListener(checkListener);
		return v;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		ViewItem cache = (ViewItem) view.getTag();
		if (!cursor.isClosed()) {
			cache.Word.setText(cursor.getString(cursor.getColumnIndex("word")));
			String wordDetail = cursor.getString(
					cursor.getColumnIndex("detail")).replace('|', ' ');
			cache.wordDetail.setText(wordDetail);
			wordSelectedItem sItem = cache.selectItem;

			sItem.wordID = cursor.getInt(cursor.getColumnIndex("_id"));

			// judge whether the word is marked by the user
			int rem_status = cursor.getInt(cursor.getColumnIndex("rem_status"));
			
			//get the select status of the current item
			NoteSelectStatus noteStatus = selectStatus.get(sItem.wordID);
			
			// The first time a word is bound, both states come from rem_status, so an untouched
			// word never shows up in either list.
			if(noteStatus == null){
				noteStatus = new NoteSelectStatus();
				if (rem_status != -1) {
					noteStatus.initialSelection = true;
					noteStatus.currentSelection = true;
				} else {
					noteStatus.initialSelection = false;
					noteStatus.currentSelection = false;
				}
				selectStatus.put(sItem.wordID, noteStatus);
			}
			
			// The icon and the holder's flag follow the map, not the recycled view's old state.
			if(noteStatus.currentSelection){
				sItem.isSelected = true;
				cache.isSelected.setImageResource(R.drawable.btn_check_on);
			}else{
				sItem.isSelected = false;
				cache.isSelected.setImageResource(R.drawable.btn_check_off);
			}

		}
	}

	public List<Integer> getAddList(){
		return addList;
	}
	
	public List<Integer> getRemoveList(){
		return removeList;
	}
	
	/**
	 * Example: starting state true with current false goes to removeList; starting state false
	 * with current true goes to addList. Each changed entry then takes its current state as its
	 * new starting state, so a second call with no new toggles leaves both lists empty.
	 */
	public void generateModifyList(){
		// Both lists are cleared in place, so a list obtained earlier from getAddList or
		// getRemoveList shows the new contents.
		removeList.clear();
		addList.clear();
		
		Iterator<Map.Entry<Integer, NoteSelectStatus> > iterator = selectStatus.entrySet().iterator(); 
		while(iterator.hasNext()){
			Map.Entry<Integer, NoteSelectStatus> en = iterator.next();
			NoteSelectStatus note = en.getValue();
			Integer wordID = en.getKey();
			if(note.currentSelection != note.initialSelection ){
				if(note.initialSelection){
					addToRemoveList(wordID);
				}else{
					addToAddList(wordID);
				}
				note.initialSelection = note.currentSelection;
			}
		}
	}
	
	private void addToRemoveList(int id){
		removeList.add(id);
	}
	
	private void addToAddList(int id){
		addList.add(id);
	}
}

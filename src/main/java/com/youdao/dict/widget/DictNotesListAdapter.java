/*
 * Backs the notes list: rows come from a notes cursor, and a position list (realPosition) maps
 * list positions to cursor rows, with up to two negative markers placed in front as header
 * entries. setRealPosition rebuilds that list and hands the current cursor to the private database
 * helper. That helper deletes notes by cursor position through the application's review-plan
 * operator. notifyDataSetChanged goes through setRealPosition so getCount and getItemId see the
 * new rows, and bindView fills each row according to showMode, which callers switch with
 * setShowMode.
 */
package com.youdao.dict.widget;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.youdao.dict.model.YDLocalDictEntity;
import com.youdao.dict.DictApplication;
import com.youdao.dict.R;
import com.youdao.dict.YDDict;

public class DictNotesListAdapter extends DictNoteListBaseAdapter  {
	private final static String TAG = "DictNotesListAdapter";
	
	private DictNotesDataBaseOperator dbOper = null;
	private Context mContext = null;
	public DictNotesListAdapter(Context context, String preUser) {
		super(context);
		mContext = context;
		// The helper holds no cursor until setRealPosition runs, so before then deleteNote returns
		// false and deleteAllNotes deletes nothing.
		dbOper = new DictNotesDataBaseOperator(mContext, preUser);
	}
	
	public void setShowMode(int mode) {
		showMode = mode;
	}
	
	/**
	 * id is used as a cursor row position, not a database key: the helper moves the cursor there
	 * and reads the row's _id itself.
	 */
	public boolean deleteNote(long id) {
		return dbOper.deleteNote(id);
	}
	
	public boolean deleteAllNotes() {
		return dbOper.deleteAllNotes();
	}

	public void changeUser(String user) {
		dbOper.setPreUser(user);
	}
	
	public static class DictNoteListShowMode {
		public static final int ONLY_SHOW_WORD = 0;
		public static final int ALWAYS_SHOW_DETAIL = 1;
		public static final int SHOW_DETAIL_ON_FOCUS = 2;
	}
    public static class DictNoteListSortMode {
    	public static final int SORT_BY_SPELL = 0;
    	public static final int SORT_BY_DATE = 2;
    	
    	/**
    	 * Returns an ORDER BY fragment for the notes query; any mode other than the two constants,
    	 * for example 1, gives null.
    	 */
    	public static String getOrderBy(int sortmode) {
    		String orderBy = null;
    		switch(sortmode) {
    		case SORT_BY_SPELL:
    			orderBy = "spell ASC"; 
    			break;
    		case SORT_BY_DATE:
    			orderBy = "created DESC";
    			break;
    		default:
    			break;
    		}
    		return orderBy;
    	}
    }

	@Override
	public long getItemId(int position) {
		// Out-of-range positions give 0; in-range ones give the stored mapping, which is negative
		// for header entries.
		if (position < 0 || position >= realPosition.size()) {
			return 0;
		} else {
			return realPosition.get(position);
		}
	}
	
	@Override
	public int getCount() {
		return realPosition.size();
	}
	
	@Override
	public boolean isEnabled(int position) {
		// A mapped value of -1 marks a row that cannot be selected.
		int position_ = getRealPosition(position);
		return (position_ != -1);
	}
	
	@Override
    public void notifyDataSetChanged () {
		Log.d(TAG, "notifyDataSetChanged called");
		// The mapping is rebuilt before observers are told, or they would read counts and ids from
		// the old cursor.
		setRealPosition();
		super.notifyDataSetChanged();
	}
	
	@Override
	public void notifyDataSetInvalidated () {
		super.notifyDataSetInvalidated();
	}
	
	@Override
	public void changeCursor(Cursor cursor) {	
		// -1 never matches a cursor position, so after a new cursor no row is drawn expanded in
		// SHOW_DETAIL_ON_FOCUS mode.
		lastClickedItem = -1;
		super.changeCursor(cursor);
	}
	
	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		final LayoutInflater inflater = LayoutInflater.from(context);
		View v = inflater.inflate(R.layout.notes_list_item, parent, false);
		DictNotesListItemViewCache cache = new DictNotesListItemViewCache();
		cache.wordView = (TextView)v.findViewById(R.id.text1);
		cache.detailView = (TextView)v.findViewById(R.id.text2);
		v.setTag(cache);
		return v;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// When the base class returns null, the row is bound here from the mapped cursor row; a
		// recycled view is reused only if it carries the view cache tag that bindView reads.
		View view = super.getView(position, convertView, parent);
		if (view == null) {
			mCursor.moveToPosition(getRealPosition(position));
			if (convertView != null && convertView.getTag() != null) {
				view = convertView;
			} else {
				view = newView(mContext, mCursor, parent);
			}
			bindView(view, mContext, mCursor);
		}
		return view;
	}
	
	
	@Override
	public void bindView(View view, Context context, Cursor cursor) {
	    // The tag set in newView saves two findViewById lookups on every bind.
	    DictNotesListItemViewCache cache = (DictNotesListItemViewCache) view.getTag();
	    cache.wordView.setText(cursor.getString(cursor.getColumnIndex("word")));
	    switch(showMode) {
	    case DictNoteListShowMode.ONLY_SHOW_WORD:
	    	cache.detailView.setVisibility(View.GONE);
	    	cache.wordView.setPadding(8, 8, 0, 8);
	    	break;
	    case DictNoteListShowMode.ALWAYS_SHOW_DETAIL:
	    	cache.detailView.setVisibility(View.VISIBLE);
	    	cache.wordView.setPadding(8, 8, 0, 0);
	    	cache.detailView.setPadding(8, 0, 0, 8);
	    	String translation = cursor.getString(cursor.getColumnIndex("detail")).replaceAll(" \\u007C ", " ");
	    	cache.detailView.setText(translation);
	    	break;
	    case DictNoteListShowMode.SHOW_DETAIL_ON_FOCUS:
	    	// Only the row last clicked is expanded: its detail column is parsed as JSON and its
	    	// translations are joined with spaces, while every other row hides the detail view.
	    	if (cursor.getPosition() == lastClickedItem) {
	    		cache.detailView.setVisibility(View.VISIBLE);
	    		String word = cursor.getString(cursor.getColumnIndex("word"));
	    		String json = cursor.getString(cursor.getColumnIndex("detail"));
	    		YDLocalDictEntity entity = parseDefinition(word, json);
	    		StringBuffer explanation = new StringBuffer();
	    		for (int i=0; i < entity.translations.size(); i++) {
	    			explanation.append(entity.translations.get(i)).append(' ');
	    		}
	    		cache.detailView.setText(explanation);
	    	} else {
	    		cache.detailView.setVisibility(View.GONE);	
	    	}
	    	break;
	    default:
	    	break;
	    }
	}
	
	@Override
	protected void setRealPosition() {
		// Cleared first so a missing cursor leaves an empty list and getCount returns 0.
		realPosition.clear();
		mCursor = super.getCursor();
		if (mCursor != null) {
			// The helper gets the same cursor the rows are drawn from, since its deletes read rows
			// by position.
			dbOper.setCursor(mCursor);
			// special header entries: -2 review tip, -4 remember tip, -3 note manager
			if (DictApplication.getInstance().getReviewPlanDataBaseOperator()
					.getNeedToReviewCount() > 0) {
				realPosition.add(Integer.valueOf(-2));
			} else if (DictApplication.needShowRemUseTip(mContext)
					&& (mCursor != null && mCursor.getCount() > 0) &&
					!DictApplication.getInstance().getReviewPlanDataBaseOperator().alreadyHaveReviewPlan()) {
				realPosition.add(Integer.valueOf(-4));
			}
			// The note manager entry -3 follows at most one tip, and the review tip wins over the
			// remember tip; with 5 notes and 2 words due for review the list starts -2, -3.
			realPosition.add(Integer.valueOf(-3));
			// The base mapping for cursor rows runs only when the cursor has rows.
			if (mCursor != null && mCursor.getCount() > 0) {
				super.setRealPosition();
			}
		}
	}
	
	public static class DictNotesListItemViewCache {
		public TextView wordView;
		public TextView detailView;
	}
	
	private static class DictNotesDataBaseOperator {
		private Cursor mCursor = null;
		private Context mContext = null;
		private String preUser = null;
		
		public DictNotesDataBaseOperator(Context ct, String user) {
			mContext = ct;
			preUser = user;
		}
		
		public void setPreUser(String preUser) {
			this.preUser = preUser;
		}
		
		private void setCursor(Cursor cursor) {
			mCursor = cursor;
		}
		
		/**
		 * Returns false only when no cursor has been set; otherwise it reads _id, isdeleted and
		 * word from the row at position id, passes them to the review-plan operator and returns
		 * true.
		 */
		public boolean deleteNote(long id) {
			if (mCursor == null) {
				return false;
			} else {
				mCursor.moveToPosition((int)id);
				long realid = mCursor.getLong(mCursor.getColumnIndex("_id"));
				int syncStaus = mCursor.getInt(mCursor.getColumnIndex("isdeleted"));
				String word = mCursor.getString(mCursor.getColumnIndex("word"));
				DictApplication.getInstance().getReviewPlanDataBaseOperator().
						deleteNote(realid, syncStaus,word);
				return true;
			}
			
		}
		
		public boolean deleteAllNotes() {
			boolean flag = true;
			if (mCursor != null) {
				// Walks each cursor position from 0 to count-1; with no cursor the result is still
				// true.
				for (int i=0; i<mCursor.getCount(); i++) {
					if (!deleteNote(i)) {
						flag = false;
					}
				}
			}
			return flag;
		}
	}
}

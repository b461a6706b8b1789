/*
 * Concrete notes-list adapter that builds the row mapping from the current cursor, draws note rows
 * and passes on deletions. On notifyDataSetChanged it rebuilds realPosition: an optional notice
 * row, the total-count row, then grouped note rows from the base class. getView lets the base draw
 * special rows and, for note rows, moves the cursor to the mapped position and binds word,
 * phonetic and detail according to showMode. The nested operator deletes through the cursor it
 * receives during that rebuild, so list positions from getItemId can be passed to deleteNote.
 */
package com.youdao.dict.adapter;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.youdao.dict.DictApplication;
import com.youdao.dict.R;
import com.youdao.dict.db.ReviewPlanDataBaseOperator;
import com.youdao.dict.notes.DictNoteSyncServerDataBaseOperator;
import com.youdao.dict.notes.DictNotes;
import com.youdao.dict.notes.DictNotesProvider;

public class DictNotesListAdapter extends DictNoteListBaseAdapter {
    @SuppressWarnings("unused")
	private static final String TAG = "DictNotesListAdapter";
    /**
     * Delete helper; it is given the adapter's cursor in setRealPosition and cannot delete a
     * single note before that.
     */
    private DictNotesDataBaseOperator dbOper = null;
    private Context mContext = null;

    public DictNotesListAdapter(Context context,String preUser) {
        super(context);
        mContext = context;
        dbOper = new DictNotesDataBaseOperator(mContext,preUser);
    }
    
    /**
     * Applies on the next bindView, not to rows already bound.
     */
    public void setShowMode(int showMode) {
        this.showMode = showMode;
    }
    
    public boolean deleteNote(long id) {
        return dbOper.deleteNote(id);
    }

    public boolean deleteAllNotes() {
        return dbOper.deleteAllNotes();
    }
    
    /**
     * Only replaces the stored user on the delete helper; the cursor is not changed here.
     */
    public void changeUser(String user) {
        dbOper.setPreUser(user);
    }

    public static class DictNotesListItemViewCache {
        public TextView wordView;
        public TextView detailView;
        public TextView phoneticView;
    }

    private static class DictNotesDataBaseOperator {
        private Cursor mCursor = null;
        private Context mContext = null;
        private String preUser = null; 

        public DictNotesDataBaseOperator(Context ct,String user) {
            mContext = ct;
            preUser = user;
        }
        
        public void setPreUser(String preUser){
            this.preUser = preUser;
        }

        private void setCursor(Cursor cursor) {
            mCursor = cursor;
        }

        /**
         * The argument is a cursor position, as getItemId returns for a note row, not the database
         * _id; it moves the cursor there, reads _id, isdeleted and word, and passes them to
         * ReviewPlanDataBaseOperator. It returns false only when no cursor has been handed over
         * yet.
         */
        public boolean deleteNote(long id) {
            if (mCursor == null)
                return false;
            
            mCursor.moveToPosition((int) id);
            long realid = mCursor.getLong(mCursor
                    .getColumnIndex("_id"));
            int syncStaus = mCursor.getInt(mCursor
                    .getColumnIndex("isdeleted"));
            String word = mCursor.getString(mCursor.getColumnIndex("word"));
            ReviewPlanDataBaseOperator.getInstance().deleteNote(realid, syncStaus,word);
            return true;
        }

        /**
         * Order matters: rows with isdeleted=2 are removed first, then every remaining note is
         * updated to isdeleted=1, whereas running the update first would turn those rows into 1
         * and keep them. All tag rows are then deleted and the tag state refreshed; the result is
         * always true.
         */
        public boolean deleteAllNotes() {
            boolean flag = true;
            DictNotesProvider.getInstance()
                    .delete(DictNotes.DictNotesColumns.CONTENT_URI,
                            "isdeleted=2", null);

            ContentValues values = new ContentValues();
            values.put("isdeleted", 1);
            DictNotesProvider.getInstance().update(
                    DictNotes.DictNotesColumns.CONTENT_URI, values,null, null);

            DictNotesProvider.getInstance().delete(DictNotes.DictNotesColumns.TAG_URI, null, null);
            ReviewPlanDataBaseOperator.getInstance().updateTags();
            return flag;
        }

    }

    /**
     * The orders returned here match the grouping in setRealPosition: spell ascending keeps equal
     * first letters next to each other, and created descending keeps notes of one day together.
     * Any other value gives null.
     */
    public static class DictNoteListSortMode {
        public static final int SORT_BY_SPELL = 0;
        public static final int SORT_BY_DATE = 2;

        public static String getOrderBy(int sortMode) {
            String orderBy = null;
            switch (sortMode) {
            case SORT_BY_SPELL:
                orderBy = "spell ASC";
                break;
            case SORT_BY_DATE:
                orderBy = "created DESC";
                break;
            default:
            }
            return orderBy;
        }
    }
    
    /**
     * bindView treats ALWAYS_SHOW_DETAIL and SHOW_DETAIL_ON_FOCUS alike.
     */
    public static class DictNoteListShowMode {
        public static final int ONLY_SHOW_WORD = 0;
        public static final int ALWAYS_SHOW_DETAIL = 1;
        public static final int SHOW_DETAIL_ON_FOCUS = 2;
    }

    /**
     * Returns the cursor position for a note row and the negative marker for a special row; out of
     * range gives 0, which cannot be told apart from the first cursor row.
     */
    @Override
    public long getItemId(int position) {
        if (position >= 0 && position < realPosition.size())
            return realPosition.get(position);
        else
            return 0;
    }

    /**
     * Counts list rows, including header rows and separators, not notes.
     */
    @Override
    public int getCount() {
        return realPosition.size();
    }

    /**
     * Only separator rows are disabled; an out-of-range position also maps to -1 and so reads as
     * disabled.
     */
    @Override
    public boolean isEnabled(int position) {
        return getRealPosition(position) != SEPARATE_ID;
    }

    /**
     * The mapping is rebuilt before the base notifies so the list sees the new count; any
     * exception is swallowed, which can leave realPosition partly filled, since the rebuild clears
     * it first.
     */
    @Override
    public void notifyDataSetChanged() {
        try {
            setRealPosition();
        } catch (Exception e) {
        }
        super.notifyDataSetChanged();
    }

    @Override
    public void notifyDataSetInvalidated() {
        super.notifyDataSetInvalidated();
    }

    /**
     * A previously clicked row index would point into the old cursor, so it is reset before the
     * swap.
     */
    @Override
    public void changeCursor(Cursor cursor) {
        lastClickedItem = INVALID_CLICKED_ITEM;
        super.changeCursor(cursor);
    }

    /**
     * The three text views are stored in the view's tag so bindView can reuse them without
     * lookups.
     */
    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        final LayoutInflater inflater = LayoutInflater.from(context);
        final View v = inflater.inflate(R.layout.dict_notes_list_item, parent,
                false);

        final DictNotesListItemViewCache cache = new DictNotesListItemViewCache();
        cache.wordView = (TextView) v.findViewById(R.id.text1);
        cache.detailView = (TextView) v.findViewById(R.id.text2);
        cache.phoneticView = (TextView) v.findViewById(R.id.text3);
        v.setTag(cache);
        return v;
    }

    /**
     * A null from the base means a real note row: the cursor is moved to its mapped position, and
     * a recycled view is reused only if it has a tag, since bindView casts the tag to the view
     * cache.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = super.getView(position, convertView, parent);

        if (v == null) {
            mCursor.moveToPosition(getRealPosition(position));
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
    public void bindView(View view, Context context, Cursor cursor) {
        final DictNotesListItemViewCache cache = (DictNotesListItemViewCache) view
                .getTag();
        cache.wordView.setText(cursor.getString(cursor
                .getColumnIndex("word")));

        String phonetic = cursor.getString(cursor
                .getColumnIndex("phonetic"));
        // An empty phonetic clears the field so a recycled view keeps no old value; otherwise it
        // is wrapped in square brackets.
        if(!TextUtils.isEmpty(phonetic)) {
            cache.phoneticView.setText("["+cursor.getString(cursor
                    .getColumnIndex("phonetic"))+"]");
        } else {
            cache.phoneticView.setText("");
        }
        
        switch (showMode) {
        case DictNotesListAdapter.DictNoteListShowMode.ONLY_SHOW_WORD:
            cache.detailView.setVisibility(View.GONE);
            break;
        case DictNotesListAdapter.DictNoteListShowMode.ALWAYS_SHOW_DETAIL:
        case DictNotesListAdapter.DictNoteListShowMode.SHOW_DETAIL_ON_FOCUS:
            cache.detailView.setVisibility(View.VISIBLE);
            String translation = cursor.getString(cursor
                    .getColumnIndex("detail"));
            if (translation != null) {
                // The regex matches a vertical bar with one space on each side, so "n. cat | v.
                // hit" becomes "n. cat v. hit".
                translation = translation
                        .replaceAll(" \\u007C "," ");
                cache.detailView.setText(translation);
            } else {
                cache.detailView.setText("");
            }
            break;
        default:
        }
    }
    
    @Override
    protected void setRealPosition() {
        realPosition.clear();
        mCursor = super.getCursor();
        if (mCursor != null) {
            // Hands the same cursor to the delete helper so positions passed to deleteNote resolve
            // against the rows shown.
            dbOper.setCursor(mCursor);
            if (ReviewPlanDataBaseOperator.getInstance().getNeedToReviewCount() > 0){
                remWordsCount = ReviewPlanDataBaseOperator.getInstance().getNeedToReviewCount();
                realPosition.add(REM_WORD_COUNT_ID);
            } else if (new DictNoteSyncServerDataBaseOperator()
                    .getNumberOfWordsNew() > 0) {
                newWordsCount = new DictNoteSyncServerDataBaseOperator()
                        .getNumberOfWordsNew();
                realPosition.add(NEED_SYNC_WORD_COUNT_ID);
            } else if(DictApplication.needShowRemUseTip(mContext)
                       && mCursor != null && mCursor.getCount() > 0
                       && !ReviewPlanDataBaseOperator.getInstance().alreadyHaveReviewPlan()) {
                realPosition.add(REM_USE_TIP_ID);
            }
            
            realPosition.add(TOTAL_WORD_COUNT_ID);
            if (mCursor != null && mCursor.getCount() > 0) {
                super.setRealPosition();
            } 
        }
        
    }
}

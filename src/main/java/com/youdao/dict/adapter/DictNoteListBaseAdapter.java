/*
 * Base adapter for the notes list that mixes cursor rows with special rows through realPosition,
 * which maps each list row either to a cursor position (0 or more) or to a negative marker.
 * setRealPosition walks the cursor once and puts a separator before each run of rows that share a
 * first spell letter or a created day, depending on sortMode. getView draws only the marker rows
 * (separator, review count, total count, usage tip and unsynced count) and returns null for note
 * rows, which a subclass must bind. The separator and position helpers all move the shared
 * mCursor.
 */
package com.youdao.dict.adapter;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ResourceCursorAdapter;
import android.widget.TextView;

import com.youdao.dict.R;
import com.youdao.dict.common.utils.Util;
import com.youdao.dict.db.ReviewPlanDataBaseOperator;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public abstract class DictNoteListBaseAdapter extends ResourceCursorAdapter {
    /**
     * Marker values are negative so they never collide with cursor positions, which start at 0;
     * SEPARATE_ID shares the value -1 that getRealPosition returns for an out-of-range row.
     */
    public static final int SEPARATE_ID = -1;
    public static final int REM_WORD_COUNT_ID = -2;
    public static final int TOTAL_WORD_COUNT_ID = -3;
    public static final int REM_USE_TIP_ID = -4; 
    public static final int NEED_SYNC_WORD_COUNT_ID = -5;

    protected static final char PHONETIC_SEPARATOR = '/';
    protected static final char SYNONYM_TOKEN = '*';
    protected static final String ITEM_SEPARATOR = "\\n";
    protected static final int INVALID_CLICKED_ITEM = -1;

    private Context mContext;
    protected int lastClickedItem = INVALID_CLICKED_ITEM;
    // Maps list rows to cursor positions; negative values mark special rows (see *_ID constants).
    protected ArrayList<Integer> realPosition = null;
    /**
     * Cursor shared by mapping and rendering; setRealPosition, createSeparator and the position
     * helpers all move it, so its current row is only meaningful right after such a move.
     */
    protected Cursor mCursor = null;
    /**
     * Expected to hold a DictNotesListAdapter.DictNoteListSortMode value; it picks both the
     * separator text and the grouping rule, and takes effect only when the mapping is rebuilt.
     */
    protected int sortMode = 0;
    protected int showMode = 0;
    protected int remWordsCount = 0;
    protected int newWordsCount = 0;

    public DictNoteListBaseAdapter(Context context) {
        super(context, android.R.layout.simple_list_item_2, null, false);
        realPosition = new ArrayList<Integer>();
        mContext = context;
    }
    
    /**
     * Pushes the separator marker and the cursor position as a pair, so a separator row is always
     * directly followed by the row it labels; getView relies on this by reading position + 1.
     */
    protected void addSeparate(int pos) {
        realPosition.add(SEPARATE_ID);
        realPosition.add(pos);
    }

    /**
     * Falls back to '#' when the spell column is missing (the swallowed exception keeps the
     * default) or holds null or an empty string; otherwise the first character is returned as is,
     * so 'A' and 'a' form different groups.
     */
    protected char getFirstLetterInSpell(Cursor allnotes) {
        String preSpell = "#";
        try {
            preSpell = allnotes.getString(allnotes
                    .getColumnIndexOrThrow("spell"));
        } catch (Exception e) {
        }
        if (TextUtils.isEmpty(preSpell)) {
            return '#';
        }
        char firstLetterinSpell = preSpell.charAt(0);
        return firstLetterinSpell;
    }

    public void setSortMode(int sortMode) {
        this.sortMode = sortMode;
    }

    /**
     * Reads created as epoch milliseconds, using the current time if the column is absent, and
     * formats it as a day string in the default time zone, so notes created at 09:00 and 23:00 of
     * one local day give equal strings.
     */
    protected String getDate(Cursor allnotes) {
        long longdate = System.currentTimeMillis();
        try {
            longdate = allnotes.getLong(allnotes
                    .getColumnIndexOrThrow("created"));
        } catch (Exception e) {
        }
        Date date = new Date(longdate);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String prestrdate = sdf.format(date);
        return prestrdate;
    }

    /**
     * Positions mCursor on the labelled row before reading it; an unrecognised sortMode leaves the
     * text view with the layout's own text.
     */
    protected View createSeparator(TextView view, int nextpos) {
        char firstLetterinSpell;
        mCursor.moveToPosition(nextpos);
        switch (sortMode) {
        case DictNotesListAdapter.DictNoteListSortMode.SORT_BY_SPELL:
            firstLetterinSpell = getFirstLetterInSpell(mCursor);
            view.setText(Character.valueOf(firstLetterinSpell).toString());
            break;
        case DictNotesListAdapter.DictNoteListSortMode.SORT_BY_DATE:
            String date = getDate(mCursor);
            view.setText(date);
            break;
        default:
        }
        return view;
    }

    /**
     * Zero or a negative count selects the text layout with a no-review message, any positive
     * count the number layout; both layouts must contain num_tobe_remeber.
     */
    protected View createRemCountView(ViewGroup parent) {
        int count = remWordsCount;
        View v;
        String txt;
        
        if (count <= 0) {
            v = LayoutInflater.from(mContext).inflate(
                    R.layout.dict_rem_text_item, parent, false);
            txt = Util.getString(R.string.no_note_need_to_review);
        } else {
            v = LayoutInflater.from(mContext).inflate(
                    R.layout.dict_rem_num_item, parent, false);
            txt = String.valueOf(count);
        }
        
        TextView view = (TextView) v.findViewById(R.id.num_tobe_remeber);
        view.setText(txt);
        return v;
    }
    
    protected View createNoteRemUseTipView(ViewGroup parent) {
        View v = LayoutInflater.from(mContext).inflate(
                R.layout.dict_rem_text_item, parent, false);
        String txt = Util.getString(R.string.note_rem_use_tip);
        TextView view = (TextView) v.findViewById(R.id.num_tobe_remeber);
        view.setText(txt);
        return v; 
        
    }
    

    protected View createNoteCountView(ViewGroup parent) {
        View v = LayoutInflater.from(mContext).inflate(
                R.layout.dict_notes_select_item, parent, false);
        TextView tag = (TextView) v.findViewById(R.id.note_tag);
        TextView count = (TextView) v.findViewById(R.id.note_count);
        
        // An empty or null current tag means no tag filter and is shown with the all-notes label.
        if(TextUtils.isEmpty(getTag())) {
            tag.setText(R.string.all_tag_note);
        } else {
            tag.setText(getTag());
        }
        
        count.setText(String.format(Util.getString(R.string.note_count_format), getWordCount()));
        return v;
    }
    
    /**
     * Counts cursor rows only, so separators and header rows are excluded; gives 0 when no cursor
     * is set.
     */
    public int getWordCount() {
        int num = 0;
        if(getCursor() != null) {
            num = getCursor().getCount();
        }
        
        return num;
    }

    /**
     * Handles only marker rows and returns null for a real note row, leaving the subclass to
     * inflate and bind it; the checks use realPosition.get, which throws for a position outside
     * the mapping.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        if (isSeparator(position)) {
            int nextpos = getRealPosition(position + 1);
            TextView v = (TextView) LayoutInflater.from(mContext).inflate(
                    R.layout.dict_notes_seperator, parent, false);
            view = createSeparator(v, nextpos);
        } else if (isRemCount(position)) {
            view = createRemCountView(parent);
        } else if (isNoteCount(position)) {
            view = createNoteCountView(parent);
        } else if (isNoteRemUseTip(position)) {
            view = createNoteRemUseTipView(parent);
        } else if (realPosition.get(position).equals(
                NEED_SYNC_WORD_COUNT_ID)) {
            view = LayoutInflater
                    .from(mContext).inflate(
                            R.layout.dict_show_unsync_word_num, parent, false);
            String txt = Util.getString(R.string.wordbook_sync_notice);
            TextView view2 = (TextView) view
                    .findViewById(R.id.num_need_sync);
            // The sync notice string is a format pattern filled with newWordsCount, which the
            // subclass sets when it adds this row.
            view2.setText(String.format(txt, newWordsCount));
        } else {
            view = null;
        }

        return view;
    }

    protected boolean isSeparator(int position) {
        return realPosition.get(position).equals(SEPARATE_ID);
    }

    protected boolean isRemCount(int position) {
        return realPosition.get(position).equals(REM_WORD_COUNT_ID);
    }
    
    protected boolean isNoteCount(int position) {
        return realPosition.get(position).equals(TOTAL_WORD_COUNT_ID);
    }
    
    protected boolean isNoteRemUseTip(int position) {
        return realPosition.get(position).equals(REM_USE_TIP_ID);
    }
    

    /**
     * Unlike the is* checks, an out-of-range position yields -1 instead of throwing, and that
     * equals SEPARATE_ID.
     */
    public int getRealPosition(int position) {
        if (position >= 0 && position < realPosition.size())
            return realPosition.get(position);
        else
            return -1;
    }

    /**
     * Appends to realPosition without clearing it, so callers clear it first, and does nothing for
     * a null, empty or closed cursor. Example with spell sort and spells apple, ant, bee: row 0
     * adds a separator and 0, ant shares 'a' and adds 1, bee starts with 'b' and adds a separator
     * and 2, giving [-1, 0, 1, -1, 2].
     */
    protected void setRealPosition() {
        mCursor = getCursor();
        if (mCursor == null || mCursor.getCount() <= 0 || mCursor.isClosed())
            return;
        int realPos = 0;
        mCursor.moveToFirst();
        // The first note row always gets a separator, since there is no earlier group for it to
        // extend.
        realPos++;
        addSeparate(realPos - 1);

        char prefirstSpell = getFirstLetterInSpell(mCursor);
        String preDate = getDate(mCursor);

        switch (sortMode) {
        case DictNotesListAdapter.DictNoteListSortMode.SORT_BY_SPELL:
            // Each step compares only with the row just before it, so grouping holds only when the
            // cursor is ordered by the same key, as DictNoteListSortMode.getOrderBy provides.
            while (!mCursor.isLast()) {
                mCursor.moveToNext();
                char firstSpell = getFirstLetterInSpell(mCursor);
                if (firstSpell == prefirstSpell) {
                    realPosition.add(realPos++);
                } else {
                    addSeparate(realPos++);
                }
                prefirstSpell = firstSpell;
            }
            break;
        case DictNotesListAdapter.DictNoteListSortMode.SORT_BY_DATE:
            while (!mCursor.isLast()) {
                mCursor.moveToNext();
                String date = getDate(mCursor);
                if (date.equalsIgnoreCase(preDate)) {
                    realPosition.add(realPos++);
                } else {
                    addSeparate(realPos++);
                }
                preDate = date;
            }
            break;
        default:
        }
    }

    /**
     * Takes a cursor position, such as a non-negative value from getRealPosition, not a list
     * position, and leaves mCursor on that row.
     */
    public char getFirstSpell(int pos) {
        moveCursorToPosition(pos);
        return getFirstLetterInSpell(mCursor);
    }

    public String getDate(int pos) {
        moveCursorToPosition(pos);
        return getDate(mCursor);
    }

    protected void moveCursorToPosition(int pos) {
        mCursor.moveToPosition(pos);
    }

    /**
     * Current tag filter held by the shared ReviewPlanDataBaseOperator instance.
     */
    private String getTag() {
        return ReviewPlanDataBaseOperator.getInstance().getCurrentTag();
    }
}

package com.youdao.dict.widget;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ResourceCursorAdapter;
import android.widget.TextView;

import com.youdao.dict.model.YDLocalDictEntity;
import com.youdao.dict.DictApplication;
import com.youdao.dict.R;
import com.youdao.dict.YDDict;
import com.youdao.dict.common.utils.Util;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Adapter basic class for dispalying notes
 * 
 */
public abstract class DictNoteListBaseAdapter extends ResourceCursorAdapter {

    /** Special id for separator */
    public static final int SEPARATE_ID = -1;
    /** Special id for remeber count */
    public static final int REM_WORD_COUNT_ID = -2;
    /** Special id for total word count */
    public static final int TOTAL_WORD_COUNT_ID = -3;
    /** Special id for use tip */
    public static final int REM_USE_TIP_ID = -4;

    /**
     * Java literal for the two characters backslash and 'n', not a newline character.
     */
    protected static final String ITEM_SEPARATOR = "\\n";
    protected static final char PHONETIC_SEPARATOR = '/';
    protected static final char SYNONYM_TOKEN = '*';
    protected static final int INVALID_CLICKED_ITEM = -1;

    protected int lastClickedItem = INVALID_CLICKED_ITEM;

    /** Keep the mapping between item position and cursor position */
    protected ArrayList<Integer> realPosition = null;
    /**
     * Shared by the separator and lookup helpers, which move it; its position is not preserved
     * between calls.
     */
    protected Cursor mCursor = null;
    /** Sort mode for display list */
    protected int sortMode = 0;
    /** The way to display list */
    protected int showMode = 0;
    private Context mContext;

    public DictNoteListBaseAdapter(Context context) {
        // Starts with no cursor and auto-requery off; subclasses supply rows and call
        // setRealPosition.
        super(context, android.R.layout.simple_list_item_2, null, false);
        realPosition = new ArrayList<Integer>();
        mContext = context;
    }

    /**
     * Add a separator
     * 
     * @param pos
     *            the cursor position of the item following the separator
     */
    protected void addSeparate(int pos) {
        // A separator row is always followed by the row for cursor position pos, so the separator
        // can read that row's key.
        realPosition.add(SEPARATE_ID);
        realPosition.add(pos);
    }

    /**
     * Get the first letter in spell of the current cursor point
     * 
     * @param allnotes
     *            the cursor
     * @return the first letter
     */
    protected char getFirstLetterInSpell(Cursor allnotes) {
        // A missing "spell" column or any read error gives '#', as does an empty value.
        String preSpell = "#";
        try {
            preSpell = allnotes
                    .getString(allnotes
                            .getColumnIndexOrThrow("spell"));
        } catch (Exception e) {

        }
        char preInitialSpell = TextUtils.isEmpty(preSpell) ? '#' : preSpell
                .charAt(0);
        return preInitialSpell;
    }
    
    public void setSortMode(int sortMode){
        this.sortMode = sortMode;
    }

    /**
     * Get the created date of the current cursor point
     * 
     * @param allnotes
     *            the cursor
     * @return the date
     */
    protected String getDate(Cursor allnotes) {
        // If "created" cannot be read, the current time is used, so the row groups under today's
        // date.
        long longdate = System.currentTimeMillis();
        try {
            longdate = allnotes
                    .getLong(allnotes
                            .getColumnIndexOrThrow("created"));
        } catch (Exception e) {

        }
        Date date = new Date(longdate);
        // Formats in the device's default time zone, so day grouping follows that zone.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String prestrdate = sdf.format(date);
        return prestrdate;
    }

    /**
     * Create a view for the specified separator
     * 
     * @param view
     *            the separator text view
     * @param nextpos
     *            cursor position of the item following the separator
     * @return the view
     */
    protected View createSeparator(TextView view, int nextpos) {
        // Sort mode 0 labels by first letter and 2 by created date; any other mode leaves the
        // inflated text unchanged.
        mCursor.moveToPosition(nextpos);
        switch (sortMode) {
        case 0:
            char firstLetterinSpell = getFirstLetterInSpell(mCursor);
            view.setText(Character.valueOf(firstLetterinSpell).toString());
            break;
        case 2:
            String date = getDate(mCursor);
            view.setText(date);
            break;
        }

        return view;
    }

    protected View createRemCountView(ViewGroup parent) {
        View v = LayoutInflater.from(mContext).inflate(R.layout.rem_num_item, parent, false);
        int count = DictApplication.getInstance().getReviewPlanDataBaseOperator().getNeedToReviewCount();
        String txt;
        TextView view = ((TextView) v.findViewById(R.id.num_tobe_remeber));
        // A count of zero or less shows the "nothing to review" text and disables the view.
        if(count <= 0) {
            txt = Util.getString(R.string.no_note_need_to_review);
            view.setEnabled(false);
        }else {
            txt = String.format(Util.getString(R.string.num_to_remeber_format), count);
            view.setEnabled(true);
        }
        view.setText(txt);

        return v;
    }

    protected View createNoteRemUseTipView(ViewGroup parent) {
        View v = LayoutInflater.from(mContext).inflate(R.layout.rem_num_item, parent, false);
        String  txt = Util.getString(R.string.note_rem_use_tip);
        TextView view = ((TextView) v.findViewById(R.id.num_tobe_remeber));
        view.setText(txt);
        return v;
    }

    protected View createNoteCountView(ViewGroup parent) {
        View v = LayoutInflater.from(mContext).inflate(R.layout.note_select_item, parent, false);
        TextView tag = (TextView)v.findViewById(R.id.note_tag);
        TextView count = (TextView)v.findViewById(R.id.note_count);
        
        // An empty current tag is shown as the all-notes label.
        if(TextUtils.isEmpty(getTag())) {
            tag.setText(R.string.all_tag_note);
        }else {
            tag.setText(getTag());
        }
        
        int num = 0; 
        if(getCursor() != null) {
            
            num = getCursor().getCount();
            
        }
        
        count.setText(String.format(Util.getString(R.string.note_count_format), num));
        return v;
    }
    
    /**
     * Return the special view (separator or remember count) according to the position.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Only special rows are built here; for ordinary cursor rows this returns null, so
        // subclasses handle those.
        View view = null;

        if (isSeparator(position)) {
            // The separator's label comes from the entry after it, which addSeparate always fills
            // with a cursor position.
            int nextpos = getRealPosition(position + 1);
            TextView v = (TextView) LayoutInflater.from(mContext)
                    .inflate(R.layout.notes_seperator, parent, false);
            view = createSeparator(v, nextpos);
        } else if (isRemCount(position)) {
            view = createRemCountView(parent);
        } else if (isNoteCount(position)){
            view = createNoteCountView(parent);
        } else if (isNoteRemUseTip(position)) {
            view = createNoteRemUseTipView(parent);
        }

        return view;
    }

    /**
     * Parse the translation data for display
     * 
     * @param word
     *            word title
     * @param definition
     *            translation data
     * @return translation entity
     */
    protected YDLocalDictEntity parseDefinition(final String word,
            final String definition) {
        boolean synonyms;
        YDLocalDictEntity entity = new YDLocalDictEntity();
        entity.word = word;
        int pos;
        if (definition != null && definition.length() > 0) {
            String buffer = definition;
            String current;
            synonyms = false;
            // Splits on ITEM_SEPARATOR. For example "/a/\\nx\\n*\\ny" gives phonetic "a",
            // translation "x" and synonym "y".
            while (buffer.length() > 0) {
                // get separator
                pos = buffer.indexOf(ITEM_SEPARATOR);
                if (pos == -1) {
                    pos = buffer.length();
                }
                current = buffer.substring(0, pos);
                // Empty items, such as those between two consecutive separators, are skipped.
                if (current.length() > 0) {
                    // phonetic
                    if (current.length() > 2
                            && current.charAt(0) == PHONETIC_SEPARATOR
                            && current.charAt(current.length() - 1) == PHONETIC_SEPARATOR) {

                        // Needs more than two characters, so "//" alone is kept as a translation
                        // rather than an empty phonetic.
                        entity.phonetic = Util.formatPhonetic(current.substring(
                                1, current.length() - 1));

                    } else if (current.length() == 1
                            && current.charAt(0) == SYNONYM_TOKEN) {
                        // synonym token, following items are synonyms
                        synonyms = true;
                    } else if (synonyms) {
                        // synonyms
                        entity.synonyms.add(current);
                    } else {
                        // translations
                        entity.translations.add(current);
                    }
                }
                // Skips the separator only when one was found; otherwise pos equals the length and
                // the buffer becomes empty, ending the loop.
                if (pos < buffer.length()) {
                    pos += ITEM_SEPARATOR.length();
                }
                buffer = buffer.substring(pos);
            }

        }
        return entity;
    }


    /**
     * Check if to create separators
     * 
     * @param position
     *            current position
     * @return true if position is SEPARATE_ID
     */
    protected boolean isSeparator(int position) {
        // Throws IndexOutOfBoundsException if position is outside realPosition; getRealPosition is
        // the range-checked form.
        return(realPosition.get(position)).equals(SEPARATE_ID);

    }

    protected boolean isRemCount(int position) {
        return (realPosition.get(position)).equals(REM_WORD_COUNT_ID);
    }

    protected boolean isNoteCount(int position) {
        return (realPosition.get(position)).equals(TOTAL_WORD_COUNT_ID);
    }

    protected boolean isNoteRemUseTip(int position) {
        return (realPosition.get(position)).equals(REM_USE_TIP_ID);
    }

    /**
     * @param position
     *            item position
     * @return the mapped cursor position or special id, or -1 if the position is out of range
     */
    public int getRealPosition(int position) {
        // Returns -1 for out-of-range positions.
        return position >= 0 && position < realPosition.size() ? realPosition
                .get(position) : -1;
    }

    /**
     * Create the mapping between item position and cursor position
     */
    protected void setRealPosition() {
        
        // Appends to realPosition without clearing it first.
        mCursor = getCursor();

        if (mCursor != null) {
            // An empty or closed cursor adds no entries.
            if(mCursor.getCount() > 0 && !mCursor.isClosed()){
                
                
                int realPos = 0;
                mCursor.moveToFirst();
                // The first row always gets a separator. For example, spells "apple", "ant" and
                // "bee" give [-1, 0, 1, -1, 2]. Sort modes other than 0 and 2 stop after this
                // first pair.
                addSeparate(realPos++);
                char prefirstSpell = getFirstLetterInSpell(mCursor);
                String preDate = getDate(mCursor);
                switch (sortMode) {
                case 0:
                    while (!mCursor.isLast()) {
                        mCursor.moveToNext();
                        char firstSpell = getFirstLetterInSpell(mCursor);
                        // Compares characters exactly, so 'a' and 'A' start different groups.
                        if (firstSpell == prefirstSpell) {
                            realPosition.add(realPos++);
                        } else {
                            addSeparate(realPos++);
                        }
                        prefirstSpell = firstSpell;
                    }
                
                    break;
                // group by created Date
                case 2:
                    while (!mCursor.isLast()) {
                        mCursor.moveToNext();
                        String date = getDate(mCursor);
                        // Dates are compared as their formatted yyyy-MM-dd text.
                        if (date.equalsIgnoreCase(preDate)) {
                            realPosition.add(realPos++);
                        } else {
                            addSeparate(realPos++);
    
                        }
                        preDate = date;
                    }
                    break;
                }
            }
        }
    }

    /**
     * @param pos
     *            item position of cursor
     * @return first spell of mCursor
     */
    public char getFirstSpell(int pos) {
        // pos is a cursor position, not a list row; use getRealPosition to convert first.
        moveCursorToPosition(pos);
        return getFirstLetterInSpell(mCursor);
    }

    /**
     * @param pos
     *            item position of cursor
     * @return date of mCursor
     */
    public String getDate(int pos) {
        moveCursorToPosition(pos);
        return getDate(mCursor);
    }

    protected void moveCursorToPosition(int pos) {
        mCursor.moveToPosition(pos);
    }

    
    private String getTag() {
        
        
        return DictApplication.getInstance().getReviewPlanDataBaseOperator().getCurrentTag();
    }
}

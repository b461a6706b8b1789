package com.youdao.dict.model;

import android.content.res.Resources;

import com.youdao.dict.common.wordbook.WordbookHelper;
import com.youdao.dict.env.Env;
import com.youdao.dict.env.PreferenceSetting;

/**
 * Class used to describe a list preference setting
 * @see PreferenceSetting
 */
public class ListPreferenceSetting extends BasicPreferenceSetting {
    private String[] entriesArray;
    private String[] entryValuesArray;
    private PreferenceSetting.LONG_TIME_QUERY_TYPE mLongTimeQueryType = null;

    /**
     * The summary always mirrors the current entry, so it is null when the stored value matches
     * none.
     */
    @Override
    public String getSummary() {
    	return getEntry();
    }
    
	/**
	 * If it belongs to a long-time query function, get the long time query type which
	 * defined in {@link PreferenceSetting}
	 * @return Long time query type
	 */
    public PreferenceSetting.LONG_TIME_QUERY_TYPE getLongTimeQueryType() {
        return mLongTimeQueryType;
    }
    
	/**
	 * If it belongs to a long-time query function, set the type.
	 */
    public void setLongTimeQueryType(PreferenceSetting.LONG_TIME_QUERY_TYPE longTimeQueryType) {
        this.mLongTimeQueryType = longTimeQueryType;
    }

	/**
	 * Get different name for the preference. 
	 * !!!Note: this array should have the same length with {@link #getEntryValuesArray()}.
	 */
    public String[] getEntriesArray() {
        return entriesArray;
    }

	/**
	 * Get different values corresponding to different names. 
	 * !!!Note: this array should have the same length with {@link #getEntriesArray()}.
	 */
    public String[] getEntryValuesArray() {
        return entryValuesArray;
    }

    /**
     * The resource array is loaded through the application context when called.
     */
    public void setEntries(int entriesArrayResId) {
        final Resources res = Env.context().getResources();
        entriesArray = res.getStringArray(entriesArrayResId);
    }

    public void setEntryValues(int entryValuesArrayResId) {
        final Resources res = Env.context().getResources();
        entryValuesArray = res.getStringArray(entryValuesArrayResId);
    }

    public void setEntries(String[] entries) {
    	this.entriesArray = entries;
    }
    
    public void setEntryValues(String[] entryValues) {
    	this.entryValuesArray = entryValues;
    }

    /**
     * Stores the entry value whose display entry equals value, at the same index, under getKey(),
     * and updates the summary. If nothing matches, nothing is stored. Returns this for chaining.
     * Both arrays must be set and parallel.
     */
    public ListPreferenceSetting putValueByEntry(String value) {
        for (int i = 0; i < getEntriesArray().length; ++i) {
        	String str = getEntriesArray()[i];
            if (str.equals(value)) {
                PreferenceSetting.getInstance().putString(getKey(), getEntryValuesArray()[i]);
                setSummary(str);
                break;
            }
        }
        return this;
    }

    /**
     * Maps the stored value back to its display entry by index, or null if no value matches. For
     * READ_WORDBOOK_LIST the stored value is a wordbook tag, named by WordbookHelper instead of
     * the arrays.
     */
    public String getEntry() {
        final String value = PreferenceSetting.getInstance().getString(getKey());
        if (mLongTimeQueryType != PreferenceSetting.LONG_TIME_QUERY_TYPE.READ_WORDBOOK_LIST) {
            for (int i = 0; i < getEntryValuesArray().length; ++i) {
            	String strValue = getEntryValuesArray()[i];
                // Calling equals on the array element tolerates a null stored value, but a null
                // element throws.
                if (strValue.equals(value)) {
                    return getEntriesArray()[i];
                }
            }
            return null;    	
        } else {
        	return WordbookHelper.getHumanReadableTagName(value);
        }
    }
}

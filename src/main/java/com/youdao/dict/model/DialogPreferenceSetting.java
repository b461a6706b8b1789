/*
 * Maps one preference between display labels (entries) and stored strings (entry values), kept in
 * two arrays that must line up by index. The arrays come from Android string-array resources or
 * are passed in directly. Values are written and read through the PreferenceSetting singleton
 * under getKey().
 */
package com.youdao.dict.model;

import android.content.res.Resources;

import com.youdao.dict.env.Env;
import com.youdao.dict.env.PreferenceSetting;

public class DialogPreferenceSetting extends BasicPreferenceSetting {
    
    private String[] entriesArray;
    private String[] entryValuesArray;
    
    /**
     * The summary is worked out again from the stored value on every call, so it reflects writes
     * made elsewhere.
     */
    @Override
	public String getSummary() {
        return getEntry();
    }
    
    public String[] getEntriesArray() {
        return entriesArray;
    }
    
    public String[] getEntryValuesArray() {
        return entryValuesArray;
    }
    
    public void setEntries(int entriesArrayId) {
        Resources res = Env.context().getResources();
        entriesArray = res.getStringArray(entriesArrayId);
    }
    
    public void setEntryValues(int entryValuesArrayId) {
        Resources res = Env.context().getResources();
        entryValuesArray = res.getStringArray(entryValuesArrayId);
    }
    
    public void setEntries(String[] entries) {
	entriesArray = entries;
}
    
    public void setEntryValues(String[] entryValues) {
	entryValuesArray = entryValues;
	}
    
    /**
     * Finds the first label equal to the argument, stores the value at the same index, and shows
     * that label as the summary. A label with no match writes nothing.
     */
    public DialogPreferenceSetting putValueByEntry(String entry) {
        for (int i = 0; i < getEntriesArray().length; i++) {
        String entryItem = getEntriesArray()[i];
        if (entryItem.equals(entry)) {
            PreferenceSetting.getInstance().putString(getKey(),
                getEntryValuesArray()[i]);
            setSummary(entryItem);
                break;
        }
    }
   return this;
}
    
    /**
     * Looks up the label at the first index whose value equals the stored string. Returns null
     * when no value matches.
     */
    public String getEntry() {
	String value = PreferenceSetting.getInstance().getString(getKey());
        for (int i = 0; i < getEntryValuesArray().length; i++) {
        String entryValItem = getEntryValuesArray()[i];
        if (entryValItem.equals(value)) {
            return getEntriesArray()[i];
        }
    }
    return null;
    }
}

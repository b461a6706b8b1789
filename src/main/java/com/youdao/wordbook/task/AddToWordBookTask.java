/*
 * Decides where a word goes. With the "note_auto_add" preference on, it passes the stored default
 * wordbook tag, or "" if none is stored, to the listener. Otherwise it adds to the empty tag when
 * only the default wordbook exists, or asks the listener to show the wordbook list so one can be
 * picked.
 */
package com.youdao.wordbook.task;

import com.youdao.dict.common.utils.PreferenceUtil;
import com.youdao.dict.common.wordbook.WordbookDataStore;

public class AddToWordBookTask {
    private AddToWordBookTaskListener addToWordBookListener;

    public AddToWordBookTask(AddToWordBookTaskListener addToWordBookListener) {
        this.addToWordBookListener = addToWordBookListener;
    }

    public void addToWordbook(){
        boolean isAutoAddToDefault = PreferenceUtil.getBoolean("note_auto_add",false);
        if(isAutoAddToDefault){
            String tag = PreferenceUtil.getString("wordbook.default", "");
            addToWordBookListener.onAddToWordbook(tag);
        }else{
            if(WordbookDataStore.getInstance().nothingButDefault()){
                addToWordBookListener.onAddToWordbook("");
            }else{
                addToWordBookListener.onShowWordbookList();
            }
        }
    }
}

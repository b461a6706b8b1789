/*
 * Adds, deletes and renames wordbooks through WordbookDataStore and keeps the two stored wordbook
 * preferences in step. Deleting clears a preference that names the removed book, and renaming
 * points the stored selection at the new name. Adding checks validity and the naming rules before
 * creating, and shows a naming-rule error as a toast.
 */
package com.youdao.wordbook.action;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.youdao.dict.common.utils.PreferenceUtil;
import com.youdao.dict.common.wordbook.WordbookDataStore;
import com.youdao.dict.common.wordbook.WordbookHelper;
import com.youdao.wordbook.widget.WordGroupTitleView;

public class GroupAction implements IGroupAction {

    private Context context = null;
    OnGroupActionCallback callback; // target
    
    public void setCallback(OnGroupActionCallback callback) {
        this.callback = callback;
    }

    /**
     * Receivers get the group name for add and delete, and both the old and new names for rename.
     */
    public interface OnGroupActionCallback {
        public void onAddGroupEvent(String groupName, boolean isNew);
        public void onDelGroupEvent(String groupName);
        public void onRenameGroupEvent(String groupName, String newGroupName);
    }

    public GroupAction(Context context) {
        this.context = context;
    }

    @Override
    public boolean addNewGroup(String newGroupName) {
        // Returns true only when the name is non-empty, checkValidTag accepts it and checkTagName
        // reports no error; an empty name returns false with no message.
        boolean isNewGroup = false;
        if(!TextUtils.isEmpty(newGroupName)) {
            boolean isValid = WordbookDataStore.getInstance().checkValidTag(newGroupName, context);
            if(isValid) {
                String errMsg = WordbookHelper.checkTagName(newGroupName);
                if(errMsg == null) {
                    WordbookDataStore.getInstance().addNewWordbook(newGroupName);
                    isNewGroup = true;
                }else {
                    Toast.makeText(context, errMsg,Toast.LENGTH_SHORT).show();
                }
            }
        }

        return isNewGroup;
    }

    @Override
    public void delGroup(String name) {
        WordbookDataStore.getInstance().removeWordbook(name);
        // If the deleted wordbook was the stored default or the stored selection, that preference is cleared.
        String lastGroup = PreferenceUtil.getString("wordbook.default", null);
        if (name != null && name.equals(lastGroup)) {
            PreferenceUtil.remove("wordbook.default");
        }
        if (name != null && name.equals(PreferenceUtil.getString("wordbook.last_tag_v6", null))) {
            PreferenceUtil.remove("wordbook.last_tag_v6");
        }
    }

    @Override
    public void renameGroup(String tag, String newName) {
        WordbookDataStore.getInstance().renameWordbook(tag, newName);
        // The rename updates "wordbook.last_tag_v6", the stored selection key, and sets the
        // rename flag on the title view.
        String lastGroup = PreferenceUtil.getString("wordbook.last_tag_v6", null);
        // Only a rename of the currently stored selection touches preferences; renaming any other
        // book leaves them unchanged.
        if (tag != null && tag.equals(lastGroup)) {
            PreferenceUtil.putString("wordbook.last_tag_v6", newName);
            WordGroupTitleView.SELECT_TAG_RENAME = true;
        }
       
    }

}

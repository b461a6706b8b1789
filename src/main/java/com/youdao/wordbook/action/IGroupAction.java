/*
 * Contract for creating, deleting and renaming word groups, implemented by GroupAction;
 * addNewGroup reports whether a group was created.
 */
package com.youdao.wordbook.action;

public interface IGroupAction {
    /**
     * 
     * @param newGropName
     * @return true | false
     */
    public boolean addNewGroup(String newGropName);
    public void delGroup(String tag);
    public void renameGroup(String oldName, String newName);
}

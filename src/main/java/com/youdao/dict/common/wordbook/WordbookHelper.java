/*
 * Static helpers for notebook tag names: checking a new tag name, turning null and empty tags into
 * localised group labels, and a three-slot recently-used list of tags kept in preferences under
 * first_tag, second_tag and third_tag. addToPriorityList writes that list, and arrangeData reads
 * it through inPriorityList to move those tags to the front of a notebook list.
 */
package com.youdao.dict.common.wordbook;

import android.text.TextUtils;

import com.youdao.common.log.YLog;
import com.youdao.dict.DictApplication;
import com.youdao.dict.R;
import com.youdao.dict.common.utils.PreferenceUtil;
import com.youdao.wordbook.model.Wordbook;

import java.util.List;

public class WordbookHelper {
    /**
     * Read once from the application resources when the class loads; a later change of language is
     * not reflected in these labels.
     */
    private static final String unTagString = DictApplication.getInstance().getResources().getString(R.string.un_group_tag);
    private static final String allTagString = DictApplication.getInstance().getResources().getString(R.string.all_group_tag);

    /**
     * Returns a user-facing error message, or null when the name is acceptable. The labels
     * reserved for the all and untagged groups are rejected as duplicates.
     */
    public static String checkTagName(String tagName) {
        if (tagName == null || TextUtils.isEmpty(tagName)) {
            return "未输入单词本分类";
        } else if (unTagString.equals(tagName) || allTagString.equals(tagName)) {
            return "重复的单词本名称";
        } else {
            return null;
        }
    }

    /**
     * null stands for the all-words group and an empty string for untagged words; any other tag is
     * returned unchanged.
     */
    public static String getHumanReadableTagName(String tag) {
        if (tag == null) {
            tag = allTagString;
        } else if (TextUtils.isEmpty(tag)) {
            tag = unTagString;
        }

        return tag;
    }

    /**
     * Returns the slot 0 to 2 holding the tag, or -1 if none does. A null tag throws, since equals
     * is called on it.
     */
    public static int inPriorityList(String tag) {
        if (tag.equals(PreferenceUtil.getString("first_tag", null))) {
            return 0;
        } else if (tag.equals(PreferenceUtil.getString("second_tag", null))) {
            return 1;
        } else if (tag.equals(PreferenceUtil.getString("third_tag", null))) {
            return 2;
        } else {
            return -1;
        }
    }

    public static List<Wordbook> arrangeData(List<Wordbook> wTagsList) {
        if (wTagsList == null) {
            return null;
        } else {
            boolean[] exist = new boolean[] {
                    false, false, false
            };
            Wordbook[] tagsList = new Wordbook[] {
                    null, null, null
            };

            // The --i is needed after a removal, or the element shifted into position i would be
            // skipped. If the same tag appears twice, both copies are removed but only the last is
            // put back.
            for (int i = 0; i < wTagsList.size(); ++i) {
                int posListNum = inPriorityList(wTagsList.get(i).tag);
                if (posListNum != -1) {
                    Wordbook temp = wTagsList.get(i);
                    tagsList[posListNum] = temp;
                    wTagsList.remove(i);
                    --i;
                }
            }

            // Inserting at index 0 from slot 2 down leaves slot 0 first. Example: [a, b, c] with
            // first_tag c and third_tag a gives tagsList [c, null, a], leaves [b], then adds a and
            // c to give [c, a, b]. The input list itself is edited and returned.
            for (int i = 2; i >= 0; --i) {
                if (tagsList[i] != null) {
                    wTagsList.add(0, tagsList[i]);
                }
            }

            return wTagsList;
        }
    }

    /**
     * Moves the tag to slot 0 and shifts the displaced tags down one slot. With slots [x, y, z]:
     * adding w gives [w, x, y]; adding y gives [y, x, z], because the shift stops at y's old slot;
     * adding x changes nothing.
     */
    public static void addToPriorityList(String tag) {
        int posListNum = inPriorityList(tag);
        YLog.e("priority", tag + " " + Integer.toString(posListNum));
        String temptag = tag;
        if (posListNum != 0) {
            temptag = PreferenceUtil.getString("first_tag", null);
            PreferenceUtil.putString("first_tag", tag);
            tag = temptag;
            temptag = PreferenceUtil.getString("second_tag", null);
            PreferenceUtil.putString("second_tag", tag);
            if (posListNum != 1) {
                tag = temptag;
                temptag = PreferenceUtil.getString("third_tag", null);
                PreferenceUtil.putString("third_tag", tag);
            }
        }
    }

    public static boolean isAllGroup(String groupName) {
        return allTagString.equals(groupName);
    }
}

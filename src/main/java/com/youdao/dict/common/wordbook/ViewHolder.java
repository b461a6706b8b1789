/*
 * Holds one CheckedTextView reference in the field named tag.
 */
package com.youdao.dict.common.wordbook;

import android.widget.CheckedTextView;

class ViewHolder {
    CheckedTextView tag;
}

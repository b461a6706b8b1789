package com.youdao.dict.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

/** One line of text a category, for the drop-down list of DropdownWindow. */
public class CategoryAdapter extends ArrayAdapter<String> {

    public CategoryAdapter(Context context, List<String> categories) {
        super(context, android.R.layout.simple_list_item_1, categories);
    }
}

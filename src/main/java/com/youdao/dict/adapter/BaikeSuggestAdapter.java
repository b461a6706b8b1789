/*
 * Lists search suggestions as plain word rows with no definition. setData filters the incoming
 * strings. getView reuses a RelativeLayout row or inflates the shared suggest layout, then shows
 * the string at that position.
 */
package com.youdao.dict.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.youdao.dict.R;

import java.util.ArrayList;
import java.util.List;

public class BaikeSuggestAdapter extends BaseAdapter {
    /**
     * Never null after construction; setData refills it in place.
     */
    ArrayList<String> suggestArray;
    Context context;
    
    public BaikeSuggestAdapter(Context context) {
        this.context = context;
        suggestArray = new ArrayList<String>();
    }
    
    @Override
    public int getCount() {
        return suggestArray != null ? suggestArray.size() : 0;
    }
    
    @Override
    public Object getItem(int position) {
        // Out-of-range positions give null instead of throwing.
        return (position < suggestArray.size()) ? suggestArray.get(position) : null;
    }
    
    @Override
    public long getItemId(int position) {
        return position;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = null;
        
        // Only a RelativeLayout is reused, matching the cast applied to the inflated
        // dict_suggest_view.
        if(convertView instanceof RelativeLayout) {
            view = (RelativeLayout)convertView;
        }
        
        if(view == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = (RelativeLayout)inflater.inflate( R.layout.dict_suggest_view,
                                                     parent,
                                                     false);
        }

        if(position < suggestArray.size()) {
            TextView word = ((TextView)view.findViewById(R.id.word));
            TextView defination = ((TextView)view.findViewById(R.id.defination));
            View highLight  = view.findViewById(R.id.highlight);
            // Suggestions carry no highlight, drawable or definition, so those parts of the shared
            // layout are hidden or cleared.
            highLight.setVisibility(View.INVISIBLE);
            
            String suggest = suggestArray.get(position);
            word.setText(suggest);
            word.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            defination.setVisibility(View.GONE);

        } else {
            view = null;
        }
        
        return view;
    }
    
    public void setData(List<String> array) {
        // Clears first, so null or empty input leaves no rows. Null and empty strings are dropped,
        // so [apple, "", null, app] becomes [apple, app].
        suggestArray.clear();
        if (array != null && array.size() != 0) {
            for (String str : array) {
                if (!TextUtils.isEmpty(str)) {
                    suggestArray.add(str);
                }
            }
        }
        notifyDataSetChanged();
    }
}

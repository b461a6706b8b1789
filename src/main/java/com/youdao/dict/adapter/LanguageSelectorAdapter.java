/*
 * Array adapter for a list of text labels in which one position, chosen with setHighLight, is
 * styled as selected: a thin line drawable on its left, tab_red text and 5dp padding on every
 * side. Every other row gets no compound drawable, tab_white text and a 15dp left inset. The rows
 * come from ArrayAdapter's own view, which must contain a trans_type_item TextView.
 */
package com.youdao.dict.adapter;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.youdao.dict.R;
import com.youdao.dict.common.utils.Util;

import java.util.List;

public class LanguageSelectorAdapter extends ArrayAdapter<CharSequence> {
    /**
     * Position styled as selected; it starts at 0, so the first row is highlighted until
     * setHighLight is called.
     */
    int highLight;
    
    public LanguageSelectorAdapter(Context context, int textViewResourceId,
            CharSequence[] objects) {
        super(context, textViewResourceId, objects);
    }

    public LanguageSelectorAdapter(Context context, int resource,
            int textViewResourceId, CharSequence[] objects) {
        super(context, resource, textViewResourceId, objects);
    }

    public LanguageSelectorAdapter(Context context, int resource,
            int textViewResourceId, List<CharSequence> objects) {
        super(context, resource, textViewResourceId, objects);
    }

    public LanguageSelectorAdapter(Context context, int resource,
            int textViewResourceId) {
        super(context, resource, textViewResourceId);
    }

    public LanguageSelectorAdapter(Context context, int textViewResourceId,
            List<CharSequence> objects) {
        super(context, textViewResourceId, objects);
    }

    public LanguageSelectorAdapter(Context context, int textViewResourceId) {
        super(context, textViewResourceId);
    }
    
    public void setHighLight(int position){
        highLight = position;
    }
    
    public int getHighlight(){
        return highLight;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        int normalPadding = Util.dip2px(getContext(), 5);
        int drawablePadding = Util.dip2px(getContext(), 15);
        TextView tv = (TextView) view.findViewById(R.id.trans_type_item);
        // Both branches set the drawable, padding and colour, because a recycled convertView may
        // still carry the other style.
        if(position == highLight){
            Drawable drawableLine = getContext().getResources()
                    .getDrawable(R.drawable.dict_jump_list_line_bg);
            // setCompoundDrawables draws with the bounds already set, so the line is given a 2dp
            // by 30dp box here.
            drawableLine.setBounds(new Rect(0, 0, Util.dip2px(getContext(), 2), Util.dip2px(getContext(), 30)));
            tv.setCompoundDrawables(drawableLine, null, null, null);
            
            tv.setPadding(normalPadding, normalPadding, normalPadding, normalPadding);
            tv.setTextColor(getContext().getResources().getColor(R.color.tab_red));
        }else{
            // Zero resource ids clear any line left over from a highlighted row.
            tv.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            tv.setPadding(drawablePadding, normalPadding, normalPadding, normalPadding);
            tv.setTextColor(getContext().getResources().getColor(R.color.tab_white));
        }
        
        return view;
    }
}

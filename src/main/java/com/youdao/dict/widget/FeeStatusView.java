/*
 * Sets a bordered tag's text and colour from an item's purchase state and shows the tag.
 * "Purchased" takes precedence over "free", and a free item's label depends on its media type.
 */
package com.youdao.dict.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.youdao.dict.R;
import com.youdao.mdict.infoline.InfolineMedia;

public class FeeStatusView extends BorderTextView {

    public FeeStatusView(Context context) {
        super(context);
    }

    public FeeStatusView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FeeStatusView(Context context, AttributeSet attrs,
            int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setStatus(String media,boolean purchased,boolean free){
        int textId;
        int colorId;
        if(purchased){
            textId = R.string.purchased_tag;
            colorId = R.color.purchase_finish_tag;
        } else if(free){
            colorId = R.color.purchase_free_tag;
            // Only audio and video get their own trial labels; every other media value falls
            // through to the reading label.
            InfolineMedia mediaEnum = InfolineMedia.getMedia(media);
            switch (mediaEnum) {
                case AUDIO:
                    textId = R.string.try_listen_tag;
                    break;
                case VIDEO:
                    textId = R.string.try_watch_tag;
                    break;
                default:
                    textId = R.string.try_read_tag;
                    break;
            }
        } else {
            colorId = R.color.purchase_tag;
            textId = R.string.purchase_first_tag;
        }
        setData(getContext().getString(textId), colorId);
        // Made visible on every call, whichever branch chose the label.
        setVisibility(VISIBLE);
    }

}

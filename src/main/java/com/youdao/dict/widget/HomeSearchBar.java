/*
 * A home search bar with three buttons: the search hint opens the query screen and logs a click
 * event labelled with the host's tag, the OCR button opens camera OCR, and the voice button
 * forwards to a listener the host sets. In the layout editor no views are looked up or wired.
 */
package com.youdao.dict.widget;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.youdao.dict.R;
import com.youdao.dict.activity.DictQueryActivity;
import com.youdao.dict.activity.OCRFromCameraActivity;
import com.youdao.dict.common.utils.Util;
import com.youdao.dict.statistics.Stats;

public class HomeSearchBar extends LinearLayout implements View.OnClickListener  {

    private VoiceClickListener listener;

    public HomeSearchBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    public HomeSearchBar(Context context){
        super(context);
    }
    
    public interface VoiceClickListener {
        public void onVoiceClick();
    }

    String tag;

    /**
     * This overloads View.setTag(Object) with a String parameter, so a String argument lands here
     * and does not change what getTag returns.
     */
    public void setTag(String tag) {
        this.tag = tag;
    }

    @Override
    protected void onFinishInflate() {
        if (!isInEditMode()) {
            View voice = findViewById(R.id.voice);
            View search = findViewById(R.id.search_hint);
            findViewById(R.id.ocr).setOnClickListener(this);
            boolean hasVoice = Util.isVoiceRecognizeAvaliable(getContext());
            // Without voice recognition, the voice button is hidden and never gets a listener, and
            // the hint switches to a background drawn without the voice slot.
            if (!hasVoice) {
                search.setBackgroundResource(R.drawable.home_searchbar_middle_no_voice_inset);
                voice.setVisibility(View.GONE);
            } else {
                search.setBackgroundResource(R.drawable.home_searchbar_middle_inset);
                voice.setOnClickListener(this);
            }
            search.setOnClickListener(this);
        }
    }
    
    public void setOnVoiceClickLisnter(VoiceClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.ocr) {
            OCRFromCameraActivity.startActivity(getContext(), OCRFromCameraActivity.Source.DICT);
        } else if(v.getId() == R.id.voice) {
            // With no listener set, a voice click is ignored.
            if(listener != null) {
                listener.onVoiceClick();
            }
        } else if(v.getId() == R.id.search_hint) {
            Intent intent = new Intent(getContext(), DictQueryActivity.class);
            getContext().startActivity(intent);
            Stats.doEventStatistics("index", "index_searchbar_click", tag);
        }
    }
}

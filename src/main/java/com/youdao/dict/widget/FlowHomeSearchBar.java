/*
 * Home-screen search bar with three entry points: a search hint that opens the query screen, a
 * camera OCR button, and a voice button shown only when speech recognition is available. Voice
 * taps are handed to a VoiceClickListener rather than handled here, while search taps also send a
 * statistics event carrying the tag string set by the caller.
 */
package com.youdao.dict.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;

import com.youdao.dict.R;
import com.youdao.dict.activity.DictQueryActivity;
import com.youdao.dict.activity.MainActivity;
import com.youdao.dict.activity.OCRFromCameraActivity;
import com.youdao.dict.common.utils.Util;
import com.youdao.dict.statistics.Stats;

public class FlowHomeSearchBar extends LinearLayout implements OnClickListener {

    private VoiceClickListener listener;
    /**
     * Label sent with each search-bar click event.
     */
    String tag; // 统计记录

    public FlowHomeSearchBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FlowHomeSearchBar(Context context) {
        super(context);
    }
    
    public void setTag(String tag) {
        this.tag = tag;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Asks every ancestor not to intercept this gesture, so touches on the bar reach its
        // children even inside a scrolling parent.
        getParent().requestDisallowInterceptTouchEvent(true);
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    protected void onFinishInflate() {
        // Skipped when the view is rendered in a layout editor preview.
        if (!isInEditMode()) {
            View voice = findViewById(R.id.voice);
            View search = findViewById(R.id.search_hint);
            View ocr = findViewById(R.id.ocr);
            ocr.setOnClickListener(this);
            boolean isVoiceRecognizeAvaliable = Util
                    .isVoiceRecognizeAvaliable(getContext());
            if (!isVoiceRecognizeAvaliable) {
                // Without speech recognition, the voice button is hidden and gets no listener.
                voice.setVisibility(GONE);
            } else {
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
        if (v.getId() == R.id.ocr) {
            OCRFromCameraActivity.startActivity(getContext(), OCRFromCameraActivity.Source.DICT);
        }
        else if (v.getId() == R.id.voice) {
            if (listener != null) {
                listener.onVoiceClick();
            }
        } else if (v.getId() == R.id.search_hint) {
            // From MainActivity, the query screen is started for a result with
            // REQUEST_CODE_FOR_QUERY so that activity can receive its reply; from any other
            // context it is started plainly. Both paths log the same event.
            if (getContext() instanceof MainActivity) {
                Activity activity = (Activity) getContext();
                Intent intent = new Intent(getContext(), DictQueryActivity.class);
                activity.startActivityForResult(intent,
                        REQUEST_CODE_FOR_QUERY);
                Stats.doEventStatistics("index", "index_searchbar_click", tag);
            } else {
                Intent intent = new Intent(getContext(), DictQueryActivity.class);
                getContext().startActivity(intent);
                Stats.doEventStatistics("index", "index_searchbar_click", tag);
            }

        }
    }

    /**
     * Request code used when the query screen is started from MainActivity.
     */
    public static final int REQUEST_CODE_FOR_QUERY = 1090;

    public interface VoiceClickListener {
        void onVoiceClick();
    }

}

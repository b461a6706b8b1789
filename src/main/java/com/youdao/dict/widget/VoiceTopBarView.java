/*
 * A bar showing a source and a target language label with a switch button between them. Clicking a
 * label tells the listener whether that label matches the stored target language. The switch
 * button animates the two label containers across each other, writes the swapped pair to
 * LanguageData, saves it and notifies the listener. The labels' text is not changed on switch; the
 * from-container's x position records the state, with 0 meaning not swapped, and
 * showCustomLangViews uses it to fill the labels.
 */
package com.youdao.dict.widget;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.youdao.dict.R;
import com.youdao.ydvoicetranslator.constant.LanguageData;
import com.youdao.ydvoicetranslator.fragment.VoiceFragment;
import com.youdao.ydvoicetranslator.utils.Utils;

/**
 * 语音对话的上部切换条
 */

public class VoiceTopBarView extends RelativeLayout implements View.OnClickListener {

    private VoiceFragment.VoiceListener mListener;
    private ImageView transSwitchView;
    private LinearLayout transFromLayout;
    private TextView transFromView;
    private LinearLayout transToLayout;
    private TextView transToView;
    private int translation;



    public VoiceTopBarView(Context context) {
        super(context);
        initView(context);
        // A view built in code is not inflated from XML, so the framework never calls
        // onFinishInflate; it is called here to bind the child views. The attribute-set
        // constructors rely on the framework calling it instead.
        onFinishInflate();
    }

    public VoiceTopBarView(Context context, AttributeSet attrs,
                           int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    public VoiceTopBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        // Child views are attached directly to this layout, so findViewById in onFinishInflate can
        // find them.
        LayoutInflater.from(context).inflate(R.layout.voice_top_bar, this, true);
    }

    public void setListener(VoiceFragment.VoiceListener mListener) {
        this.mListener = mListener;
    }


    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        transSwitchView = (ImageView) findViewById(R.id.im_trans_switch);
        transFromLayout = (LinearLayout) findViewById(R.id.lv_trans_list_from);
        transFromView = (TextView) findViewById(R.id.tv_trans_list_from);
        transToLayout = (LinearLayout) findViewById(R.id.lv_trans_list_to);
        transToView = (TextView) findViewById(R.id.tv_trans_list_to);
        transSwitchView.setOnClickListener(this);
        transFromLayout.setOnClickListener(this);
        transToLayout.setOnClickListener(this);
        showCustomLangViews();
    }

    private void checkLang(String lang) {
        String langTo = LanguageData.getInstance().getTransLangTo();
        if (mListener != null) {
            // The listener gets true when the clicked label's text equals the stored target
            // language.
            mListener.onLanguageSelect(lang.equals(langTo));
        }
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.lv_trans_list_from) {
            checkLang(transFromView.getText().toString());

        } else if (i == R.id.lv_trans_list_to) {
            checkLang(transToView.getText().toString());

        } else if (i == R.id.im_trans_switch) {
            // The swap distance is computed once, on the first switch click, as the switch
            // button's x plus its width, and reused afterwards.
            if (translation == 0) {
                translation = (int) transSwitchView.getX() + transSwitchView.getWidth();
            }
            Utils.doStats(mListener, "click", "lan_switch");

            // At x 0 the containers move past each other and the stored pair takes the opposite of
            // their labels; otherwise they return to 0 and the labels are stored as written.
            // Either way the stored source follows the left-hand position on screen.
            if (transFromLayout.getX() == 0) {
                ObjectAnimator.ofFloat(transFromLayout, "translationX", translation).start();
                ObjectAnimator.ofFloat(transToLayout, "translationX", -translation).start();
                LanguageData.getInstance().setTransLangFrom(transToView.getText().toString());
                LanguageData.getInstance().setTransLangTo(transFromView.getText().toString());
            } else {
                ObjectAnimator.ofFloat(transFromLayout, "translationX", 0).start();
                ObjectAnimator.ofFloat(transToLayout, "translationX", 0).start();
                LanguageData.getInstance().setTransLangFrom(transFromView.getText().toString());
                LanguageData.getInstance().setTransLangTo(transToView.getText().toString());
            }

            // The new pair is persisted before the listener hears of the switch.
            LanguageData.getInstance().saveVoiceLangs(getContext());
            if(mListener != null){
                mListener.onLanguageSwitched();
            }
        }
    }

    public void showCustomLangViews() {
        // When swapped, the containers sit crossed, so each label gets the other language so the
        // stored source still shows on the left, and the crossing is reapplied with 10ms
        // animations.
        if (transFromLayout.getX() == 0) {
            transFromView.setText(LanguageData.getInstance().getTransLangFrom());
            transToView.setText(LanguageData.getInstance().getTransLangTo());
        } else {
            ObjectAnimator.ofFloat(transFromLayout, "translationX", translation).setDuration(10).start();
            ObjectAnimator.ofFloat(transToLayout, "translationX", -translation).setDuration(10).start();
            transFromView.setText(LanguageData.getInstance().getTransLangTo());
            transToView.setText(LanguageData.getInstance().getTransLangFrom());
        }
    }
}

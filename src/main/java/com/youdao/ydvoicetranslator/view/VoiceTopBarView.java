/*
 * Top bar with a "from" language label, a "to" label and a switch icon, which reads and writes the
 * chosen pair through the LanguageData singleton. Tapping a label tells the
 * VoiceFragment.VoiceListener whether that label's text is the current target language. Tapping
 * the switch slides the two labels past each other, swaps the pair in LanguageData, saves it and
 * notifies the listener. Whether the labels sit swapped is read from the from-layout's x, and
 * showCustomLangViews keeps the shown texts consistent with the stored pair for either position.
 */
package com.youdao.ydvoicetranslator.view;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.youdao.ydvoicetranslator.R;
import com.youdao.ydvoicetranslator.constant.LanguageData;
import com.youdao.ydvoicetranslator.fragment.VoiceFragment;
import com.youdao.ydvoicetranslator.utils.Utils;

public class VoiceTopBarView extends RelativeLayout implements View.OnClickListener {

    private ImageView transSwitchView;

    private LinearLayout transFromLayout;
    private LinearLayout transToLayout;
    private TextView transFromView;
    private TextView transToView;

    private VoiceFragment.VoiceListener mListener;
    /**
     * Horizontal distance in px each label moves when swapped: half of the screen width plus 45dp.
     * A 1080 px wide screen at density 3 gives (1080 + 135) / 2 = 607.
     */
    private int translation;

    public VoiceTopBarView(Context context) {
        super(context);
        initView(context);
        // A view built in code gets no XML inflation callback, so onFinishInflate is called
        // directly to look up the children and attach click handlers.
        onFinishInflate();
    }

    public VoiceTopBarView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    public VoiceTopBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        translation = (dm.widthPixels + Utils.dip2px(getContext(), 45)) / 2;
        LayoutInflater.from(context).inflate(R.layout.voice_top_bar, this, true);
    }

    public void setListener(VoiceFragment.VoiceListener listener) {
        mListener = listener;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        transSwitchView = (ImageView)findViewById(R.id.im_trans_switch);
        transFromLayout = (LinearLayout)findViewById(R.id.lv_trans_list_from);
        transFromView = (TextView)findViewById(R.id.tv_trans_list_from);
        transToLayout = (LinearLayout)findViewById(R.id.lv_trans_list_to);
        transToView = (TextView)findViewById(R.id.tv_trans_list_to);
        transSwitchView.setOnClickListener(this);
        transFromLayout.setOnClickListener(this);
        transToLayout.setOnClickListener(this);
        showCustomLangViews();
    }

    private void checkLang(String lang) {
        String langTo = LanguageData.getInstance().getTransLangTo();
        if (mListener != null) {
            // Passes true when the tapped label's text equals the target language stored in
            // LanguageData.
            mListener.onLanguageSelect(lang.equals(langTo));
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.lv_trans_list_from) {
            checkLang(transFromView.getText().toString());
        } else if (id == R.id.lv_trans_list_to) {
            checkLang(transToView.getText().toString());
        } else if (id == R.id.im_trans_switch) {
            Utils.doStats(mListener, "click", "lan_switch");
            // An x of 0 is taken as the unswapped layout; any other x means the labels currently
            // sit swapped.
            if (transFromLayout.getX() == 0) {
                ObjectAnimator.ofFloat(transFromLayout, "translationX", translation).start();
                ObjectAnimator.ofFloat(transToLayout, "translationX", -translation).start();
                // After the slide, the from-label sits on the right, so the stored source becomes
                // the to-view's text and vice versa; the TextViews keep their own texts.
                LanguageData.getInstance().setTransLangFrom(transToView.getText().toString());
                LanguageData.getInstance().setTransLangTo(transFromView.getText().toString());
            } else {
                ObjectAnimator.ofFloat(transFromLayout, "translationX", 0).start();
                ObjectAnimator.ofFloat(transToLayout, "translationX", 0).start();
                // Sliding back restores each view's own text as the stored pair.
                LanguageData.getInstance().setTransLangFrom(transFromView.getText().toString());
                LanguageData.getInstance().setTransLangTo(transToView.getText().toString());
            }
            // Saved before the listener runs, so onLanguageSwitched is called only after the new
            // pair is stored.
            LanguageData.getInstance().saveVoiceLangs(getContext());
            if (mListener != null) {
                mListener.onLanguageSwitched();
            }
        }
    }

    public void showCustomLangViews() {
        // The text follows the position: unswapped views show the stored pair directly, and
        // swapped ones show it crosswise so the label on the left still reads as the source.
        if (transFromLayout.getX() == 0) {
            transFromView.setText(LanguageData.getInstance().getTransLangFrom());
            transToView.setText(LanguageData.getInstance().getTransLangTo());
        } else {
            // A 10 ms animation re-applies the swapped offsets almost at once.
            ObjectAnimator.ofFloat(transFromLayout, "translationX", translation).setDuration(10).start();
            ObjectAnimator.ofFloat(transToLayout, "translationX", -translation).setDuration(10).start();
            transFromView.setText(LanguageData.getInstance().getTransLangTo());
            transToView.setText(LanguageData.getInstance().getTransLangFrom());
        }
    }
}

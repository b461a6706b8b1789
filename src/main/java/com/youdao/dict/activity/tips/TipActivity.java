/*
 * Overlays one of four tip images on the activity's root layout, and the activity closes with
 * RESULT_OK when the root is tapped. Callers use showTip, which first records a per-type "shown"
 * flag in preferences and then starts the activity with the type and x/y offsets as extras.
 * onCreate reads those extras and picks the image, scale mode and layout params by type. It then
 * adds the image to the root. For types 2 to 4, x and y become the image's left and top margins,
 * while type 1 ignores them.
 */
package com.youdao.dict.activity.tips;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.youdao.dict.R;
import com.youdao.dict.common.utils.PreferenceUtil;

/**
 * Tip proxy Activity
 */
public class TipActivity extends ActionBarActivity implements View.OnClickListener {

    /**
     * Tip type codes, sent as the TIP_TYPE extra and mapped one-to-one to the "tips.N" preference
     * keys in logTipShown.
     */
    public static final int TIP1_IN_WORDBOOKLIST_ACTIVITY = 2;
    public static final int TIP2_IN_WORDBOOKLIST_ACTIVITY = 3;
    public static final int DISCOVERY_TIP_IN_MAIN_ACTIVITY = 1;
    public static final int TIP1_IN_WORDLIST_ACTIVITY = 4;

    /**
     * Intent extra keys, written by showTip and read back in onCreate.
     */
    public static final String TIP_TYPE = "type";
    public static final String TIP_X = "x";
    public static final String TIP_Y = "y";

    private int type;
    /**
     * Layout params chosen in the onCreate switch and passed to addView.
     */
    private RelativeLayout.LayoutParams params;
    private RelativeLayout root;
    private ImageView tip;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tips);

        // Each missing extra reads as 0, so absent offsets mean no margin, and a type of 0 matches
        // no case below.
        type = getIntent().getIntExtra(TIP_TYPE, 0);
        int x = getIntent().getIntExtra(TIP_X, 0);
        int y = getIntent().getIntExtra(TIP_Y, 0);
        root = (RelativeLayout) findViewById(R.id.root);
        // A tap anywhere on the root reaches onClick and dismisses the tip.
        root.setOnClickListener(this);

        tip = new ImageView(this);
        switch (type) {
            case DISCOVERY_TIP_IN_MAIN_ACTIVITY:
                tip.setImageResource(R.drawable.tip01);
                // -1 is MATCH_PARENT and -2 is WRAP_CONTENT, so the tip spans the root's width,
                // and FIT_XY stretches the image to the view's bounds.
                params = new RelativeLayout.LayoutParams(-1, -2);
                tip.setScaleType(ImageView.ScaleType.FIT_XY);
                RelativeLayout.LayoutParams tipParams = new RelativeLayout.LayoutParams(-1, -1);
                tipParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                tip.setLayoutParams(tipParams);
                break;
            case TIP1_IN_WORDBOOKLIST_ACTIVITY:
                tip.setImageResource(R.drawable.tip02);
                params = new RelativeLayout.LayoutParams(-1, -2);
                // The margins offset the tip from the root's top-left corner; for example, x=0 and
                // y=120 places it 120 px down, flush left.
                params.leftMargin = x;
                params.topMargin = y;

                break;
            case TIP2_IN_WORDBOOKLIST_ACTIVITY:
                tip.setImageResource(R.drawable.tip03);
                params = new RelativeLayout.LayoutParams(-1, -2);
                // adjustViewBounds lets the wrap-content height follow the image's aspect ratio
                // once it is scaled to the full width.
                tip.setAdjustViewBounds(true);
                tip.setScaleType(ImageView.ScaleType.FIT_CENTER);
                params = new RelativeLayout.LayoutParams(-1, -2);
                params.leftMargin = x;
                params.topMargin = y;
                break;
            case TIP1_IN_WORDLIST_ACTIVITY:
                tip.setImageResource(R.drawable.tip04);
                params = new RelativeLayout.LayoutParams(-1, -2);
                tip.setAdjustViewBounds(true);
                // CENTER_INSIDE only shrinks the image to fit and never enlarges it.
                tip.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                params.leftMargin = x;
                params.topMargin = y;
                break;
        }
        root.addView(tip, params);

    }

    @Override
    public void onClick(View v) {
        // The result reaches only a caller that used startActivityForResult; showTip itself uses
        // startActivity.
        setResult(RESULT_OK);
        finish();
    }

    /**
     * The flag is written before the launch, so the tip counts as shown even if the activity never
     * appears. No new-task flag is added, so context is expected to be an Activity.
     */
    public static void showTip(Context context, int type, int x, int y) {
        logTipShown(type);
        Intent intent = new Intent(context, TipActivity.class);
        intent.putExtra(TIP_TYPE, type);
        intent.putExtra(TIP_X, x);
        intent.putExtra(TIP_Y, y);
        context.startActivity(intent);
    }

    /**
     * Type N sets preference "tips.N" to true, and any other type writes nothing.
     */
    private static void logTipShown(int type) {
        switch (type) {
            case DISCOVERY_TIP_IN_MAIN_ACTIVITY:
                PreferenceUtil.putBoolean("tips.1", true);
                break;
            case TIP1_IN_WORDBOOKLIST_ACTIVITY:
                PreferenceUtil.putBoolean("tips.2", true);
                break;
            case TIP2_IN_WORDBOOKLIST_ACTIVITY:
                PreferenceUtil.putBoolean("tips.3", true);
                break;
            case TIP1_IN_WORDLIST_ACTIVITY:
                PreferenceUtil.putBoolean("tips.4", true);
                break;

        }
    }
}

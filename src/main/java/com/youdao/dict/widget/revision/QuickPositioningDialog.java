package com.youdao.dict.widget.revision;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.youdao.dict.docker.DictDockerManager;

import org.json.JSONObject;

import java.util.List;

/**
 * The list of the result's cards, shown beside the quick positioning bar; a tap on a card's title
 * tells the listener the card's index in the result list and closes the list.
 */
public class QuickPositioningDialog extends Dialog {

    public interface OnQuickClickListener {
        void onClick(int index);
    }

    private final LinearLayout mItems;
    private OnQuickClickListener mListener;

    public QuickPositioningDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        mItems = new LinearLayout(context);
        mItems.setOrientation(LinearLayout.VERTICAL);
        ScrollView scrollView = new ScrollView(context);
        scrollView.addView(mItems);
        setContentView(scrollView);
        setCanceledOnTouchOutside(true);
    }

    public void setOnQuickClickListener(OnQuickClickListener listener) {
        mListener = listener;
    }

    /** One line a card that has a title (the basic card goes by its word); index is the card's place in dicts. */
    public void renderData(List<Pair<Integer, JSONObject>> dicts) {
        mItems.removeAllViews();
        if (dicts == null) {
            return;
        }
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
                getContext().getResources().getDisplayMetrics());
        for (int i = 0; i < dicts.size(); i++) {
            JSONObject card = dicts.get(i).second;
            String title = card.optString(DictDockerManager.JSON_KEY_CARD_TITLE);
            if (TextUtils.isEmpty(title)) {
                title = card.optString(DictDockerManager.JSON_KEY_INPUT);
            }
            if (TextUtils.isEmpty(title)) {
                continue;
            }
            final int index = i;
            TextView item = new TextView(getContext());
            item.setText(title);
            item.setPadding(padding, padding, padding, padding);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    if (mListener != null) {
                        mListener.onClick(index);
                    }
                }
            });
            mItems.addView(item);
        }
    }

    /** Shows the list at the right edge, level with anchorY and kept between startY and endY. */
    public void show(int anchorY, int startY, int endY) {
        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            params.gravity = Gravity.TOP | Gravity.RIGHT;
            params.y = Math.max(startY, Math.min(anchorY, endY));
            window.setAttributes(params);
        }
        show();
    }
}

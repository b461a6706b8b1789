/*
 * Bottom bar for a paid column, with a toggle button and a buy button. Child views are looked up
 * once the layout is inflated, so the setters work only after that point. The toggle flips between
 * a trial-read state and a detail state, swaps its label and tells the ActionListener which one is
 * now wanted. The buy button shows a sold-out toast or reports a purchase, and rapid repeat taps
 * are dropped. setSoldOut switches the buy area between a gray sold-out look and a red priced
 * look, and setPrice always returns it to the priced look.
 */
package com.youdao.dict.widget;

import android.content.Context;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.youdao.common.Utils;
import com.youdao.dict.R;
import com.youdao.mdict.widgets.SingleToast;

public class ColumnPurchaseBottomBar extends LinearLayout implements View.OnClickListener {
    private View mToggle;
    private TextView mToggleText;
    private View mBuy;
    private TextView mPrice;
    private TextView mBuyTag;
    private ViewGroup mBuyContainer;

    private boolean mTryRead = false;
    private boolean mSoldOut;

    private ActionListener mActionListener;

    public ColumnPurchaseBottomBar(Context context) {
        super(context);
    }

    public ColumnPurchaseBottomBar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ColumnPurchaseBottomBar(Context context, @Nullable AttributeSet attrs,
                                   int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public ColumnPurchaseBottomBar(Context context, AttributeSet attrs, int defStyleAttr,
                                   int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Binding happens here rather than in the constructors because the children are only present
     * after inflation finishes.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        init();
    }

    private void init() {
        mToggle = findViewById(R.id.toggle);
        mToggleText = (TextView) findViewById(R.id.toggle_text);
        mBuy = findViewById(R.id.buy);
        mPrice = (TextView) findViewById(R.id.price);
        mBuyTag = (TextView) findViewById(R.id.buy_tag);
        mBuyContainer = (ViewGroup) findViewById(R.id.buy_container);
        mToggle.setOnClickListener(this);
        mBuy.setOnClickListener(this);
    }

    public void setPrice(float price) {
        // Setting a price means the item is on sale, so the sold-out state is cleared in the same
        // call.
        mPrice.setText(getResources().getString(R.string.purchase_price, Float.valueOf(price)));
        setSoldOut(false);
    }

    public void setActionListener(ActionListener l) {
        mActionListener = l;
    }

    @Override
    public void onClick(View v) {
        if (v == mToggle) {
            toggle();
        } else if (v == mBuy && !Utils.isFastClick()) {
            if (mSoldOut) {
                SingleToast.show(getContext(), R.string.sold_out_hint, Toast.LENGTH_LONG);
            } else {
                notifyBuy();
            }
        }
    }

    private void toggle() {
        // mTryRead starts false, so the first tap switches to the trial state, shows the label for
        // going back to the detail and calls onTryRead. The second tap reverses this and calls
        // onReadDetail.
        mTryRead = !mTryRead;
        if (mTryRead) {
            mToggleText.setText(R.string.read_column_detail);
            notifyTryRead();
        } else {
            mToggleText.setText(R.string.try_read);
            notifyReadDetail();
        }
    }

    private void notifyTryRead() {
        ActionListener l = mActionListener;
        if (l != null) {
            l.onTryRead();
        }
    }

    private void notifyReadDetail() {
        ActionListener l = mActionListener;
        if (l != null) {
            l.onReadDetail();
        }
    }

    private void notifyBuy() {
        ActionListener l = mActionListener;
        if (l != null) {
            l.onBuy();
        }
    }

    public void showColumnDetailButton(boolean show) {
        mToggle.setVisibility(show ? VISIBLE : GONE);
    }

    public void setSoldOut(boolean soldOut) {
        mSoldOut = soldOut;
        // Sold out uses gray G6, hides the price and changes the tag text. On sale uses red R1 and
        // shows the price again.
        if (mSoldOut) {
            mBuyContainer.setBackgroundColor(getResources().getColor(R.color.G6));
            mBuyTag.setText(R.string.sold_out_tag);
            mPrice.setVisibility(GONE);
        } else {
            mBuyContainer.setBackgroundColor(getResources().getColor(R.color.R1));
            mBuyTag.setText(R.string.buy_tag);
            mPrice.setVisibility(VISIBLE);
        }
    }

    /**
     * Receives the three bar actions; none of them is called while no listener is set.
     */
    public interface ActionListener {
        void onTryRead();

        void onReadDetail();

        void onBuy();
    }
}

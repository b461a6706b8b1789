/*
 * Bottom bar of a word list with two controls: one shows or hides definitions, the other cycles
 * the list order through three numbered states. Each tap updates the stored flag or order, swaps
 * the icon and label, and passes the new value with a toast string to the registered listener. For
 * definitions the label names the opposite of the current state, i.e. the action a tap performs.
 * setCurrentOrder and setCurrentShowState redraw the views from the stored state without notifying
 * the listener.
 */
package com.youdao.vocabulary.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.youdao.dict.R;

/**
 * 单词本底部条
 */
public class VocabViewBottomBar extends LinearLayout implements View.OnClickListener {

	private ImageView mDefinitionImage; // 隐藏与显示释义的图标
	private TextView mDefinitionText; //隐藏与显示释义的文字
	private ImageView mOrderImage; //单词排序图标
	private TextView mOrderText; //单词排序文字
	private View mOrderView;
	private RelativeLayout mIsShowParent;
	/**
	 * Starts true, so the first tap hides definitions and reports false.
	 */
	private boolean isShowCurrentDefinition = true;
	/**
	 * Order code 1, 2 or 3, starting at 2; setNextOrder treats any other value like 2.
	 */
	private int mCurrentOrder = 2;
	private VocabBottomBarClickListener mListener;

	public VocabViewBottomBar(Context context) {
		super(context);
		init(context);
	}

	public VocabViewBottomBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public VocabViewBottomBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		View view = LayoutInflater.from(context).inflate(R.layout.view_vocab_list_bottom_bar, this, true);
		mIsShowParent = (RelativeLayout) view.findViewById(R.id.hidden_or_show_definition);
		mDefinitionImage = (ImageView) view.findViewById(R.id.view_definition_image);
		mDefinitionText = (TextView) view.findViewById(R.id.view_definition_text);
		mOrderView = view.findViewById(R.id.view_vocab_order);
		mOrderImage = (ImageView) view.findViewById(R.id.view_vocab_order_image);
		mOrderText = (TextView) view.findViewById(R.id.view_vocab_order_text);

		mIsShowParent.setOnClickListener(this);
		mOrderView.setOnClickListener(this);
	}

	public interface VocabBottomBarClickListener {
		void onChangeDefinitionView(boolean isShowDefinition, String toastText);

		void onChangeOrderView(int order, String toastText);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.hidden_or_show_definition:
			iSShowDefinitionNext();
			break;
		case R.id.view_vocab_order:
			setNextOrder();
			break;
		}
	}

	/**
	 * 是否显示释义的接口
	 */
	public void iSShowDefinitionNext() {
		Drawable nextDrawable;
		String nextText;
		String toastString;

		// Assets are chosen from the old value: when definitions were hidden the new state is
		// shown, so the label offers hiding (ic_paraphrase_off, vocab_hide_definition) and the
		// toast announces showing.
		if (!isShowCurrentDefinition) {
			nextDrawable = getResources().getDrawable(R.drawable.ic_paraphrase_off);
			nextText = getResources().getString(R.string.vocab_hide_definition);
			toastString = getResources().getString(R.string.vocab_show_definition);
		} else {
			nextDrawable = getResources().getDrawable(R.drawable.ic_paraphrase_on);
			nextText = getResources().getString(R.string.vocab_show_definition);
			toastString = getResources().getString(R.string.vocab_hide_definition);
		}
		isShowCurrentDefinition = !isShowCurrentDefinition;

		mDefinitionText.setText(nextText);
		mDefinitionImage.setImageDrawable(nextDrawable);

		// Runs after the flag flips and the views update, so the listener receives the new state.
		if (mListener != null) {
			mListener.onChangeDefinitionView(isShowCurrentDefinition, toastString);
		}
	}

	/**
	 * 设置单词的排序顺序
	 */
	public void setNextOrder() {
		Drawable nextDrawable;
		String nextText;
		int nextOrder;
		String toastString;

		// Cycles 2 → 3 → 1 → 2; e.g. from the initial 2 a tap reports order 3 with the
		// vocab_order_letter toast and shows the random-order icon and label. For each new order,
		// the label drawn here matches the one setCurrentOrder draws for it.
		switch (mCurrentOrder) {
		case 1:
	        nextDrawable = getResources().getDrawable(R.drawable.ic_alphabetical_order);
	        nextText = getResources().getString(R.string.vocab_order_letter);
	        nextOrder = 2;
	        toastString = getResources().getString(R.string.vocab_order_default);
			break;
		case 3:
			nextDrawable = getResources().getDrawable(R.drawable.ic_default_order);
			nextText = getResources().getString(R.string.vocab_order_default);
			nextOrder = 1;
			toastString = getResources().getString(R.string.vocab_order_random);
			break;
		default:
	        nextDrawable = getResources().getDrawable(R.drawable.ic_random_order);
	        nextText = getResources().getString(R.string.vocab_order_random);
	        nextOrder = 3;
	        toastString = getResources().getString(R.string.vocab_order_letter);
			break;
		}
		
		// The listener runs before mCurrentOrder is updated, so getCurrentOrder() called inside
		// the callback still returns the previous order.
		if (mListener != null) {
			mListener.onChangeOrderView(nextOrder, toastString);
		}
		mCurrentOrder = nextOrder;
		mOrderText.setText(nextText);
		mOrderImage.setImageDrawable(nextDrawable);
	}

	/**
	 * Redraws the order icon and label from mCurrentOrder without changing it or calling the
	 * listener; any value other than 1 or 3 draws the alphabetical assets.
	 */
	public void setCurrentOrder() {
	    Drawable nextDrawable;
	    String nextText;
	    switch (mCurrentOrder) {
	    case 1:
	        nextDrawable = getResources().getDrawable(R.drawable.ic_default_order);
	        nextText = getResources().getString(R.string.vocab_order_default);
	        break;
	    case 3:
	        nextDrawable = getResources().getDrawable(R.drawable.ic_random_order);
	        nextText = getResources().getString(R.string.vocab_order_random);
	        break;
	    default:
	        nextDrawable = getResources().getDrawable(R.drawable.ic_alphabetical_order);
	        nextText = getResources().getString(R.string.vocab_order_letter);
	        break;
        }
	    mOrderText.setText(nextText);
	    mOrderImage.setImageDrawable(nextDrawable);
	}

	/**
	 * Uses the same mapping as iSShowDefinitionNext: when definitions are shown it draws the hide
	 * option, and when they are hidden it draws the show option.
	 */
	public void setCurrentShowState() {
	    Drawable nextDrawable;
	    String nextText;
	    if (isShowCurrentDefinition) {
            nextDrawable = getResources().getDrawable(R.drawable.ic_paraphrase_off);
            nextText = getResources().getString(R.string.vocab_hide_definition);
        } else {
            nextDrawable = getResources().getDrawable(R.drawable.ic_paraphrase_on);
            nextText = getResources().getString(R.string.vocab_show_definition);
        }
	    mDefinitionText.setText(nextText);
	    mDefinitionImage.setImageDrawable(nextDrawable);
	}
	public int getCurrentOrder() {
		return mCurrentOrder;
	}

	public boolean isShowCurrentDefinition() {
		return isShowCurrentDefinition;
	}

	public void setVocabBottomBarClickListener(VocabBottomBarClickListener listener) {
		this.mListener = listener;
	}
}

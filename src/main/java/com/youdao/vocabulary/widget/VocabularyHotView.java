/*
 * Shows eight hot vocabulary words plus a fixed "更多..." entry in nine TextViews, and opens the
 * vocabulary search when one is tapped. setItems sorts the words by rendered width, puts the three
 * narrowest first and the five widest after them, then appends the more entry. Tapping a word
 * searches for it, while tapping the more entry starts the search with no query.
 */
package com.youdao.vocabulary.widget;

import android.content.Context;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.youdao.dict.R;
import com.youdao.vocabulary.ui.VocabularyQueryActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class VocabularyHotView extends LinearLayout implements View.OnClickListener{
	private List<TextView> hotItems;
	private Paint testPaint;

	public VocabularyHotView(Context context) {
		super(context);
		init(context);
	}

	public VocabularyHotView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public VocabularyHotView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}
	
	private void init(Context context){
		View view = LayoutInflater.from(context).inflate(
				R.layout.view_vocabulary_hot_layout, this, true);
		initViews(view);
		
		// All widths are measured with the first item's Paint, so the sort reflects that view's
		// text size and typeface.
		testPaint = hotItems.get(0).getPaint();
	}
	
	private void initViews(View parent){
		hotItems = new ArrayList<TextView>();
		hotItems.add((TextView) parent.findViewById(R.id.voc_hot_0));
		hotItems.add((TextView) parent.findViewById(R.id.voc_hot_1));
		hotItems.add((TextView) parent.findViewById(R.id.voc_hot_2));
		hotItems.add((TextView) parent.findViewById(R.id.voc_hot_3));
		hotItems.add((TextView) parent.findViewById(R.id.voc_hot_4));
		hotItems.add((TextView) parent.findViewById(R.id.voc_hot_5));
		hotItems.add((TextView) parent.findViewById(R.id.voc_hot_6));
		hotItems.add((TextView) parent.findViewById(R.id.voc_hot_7));
		hotItems.add((TextView) parent.findViewById(R.id.voc_hot_8));
		for(TextView textView : hotItems){
			textView.setOnClickListener(this);
		}
	}
	
	@Override
	public void onClick(View v) {
		TextView textView = (TextView)v;
		String content = textView.getText().toString();
		// The more entry is recognised by its text and turned into a null query; every search
		// passes the "from_hot" tag.
		if (TextUtils.equals(content, "更多...")) {
			content = null;
		}
		VocabularyQueryActivity.startSearchActivity(getContext(), content,
				"from_hot");
	}
	
	/**
	 * 设置其中的内容
	 */
	public void setItems(List<String> items) throws Exception{
		// Null or empty lists leave the current texts unchanged; any size other than 8 throws,
		// because the nine views hold exactly eight words plus the more entry.
		if (items==null || items.size()==0) {
			return;
		}
		if (items.size()!=8) {
			throw new Exception("VocaularyHotItem size is not 8");
		}
		List<String> sortItems = getSortItems(items);
		//添加更多的列表项
		sortItems.add("更多...");
		for(int i=0;i<sortItems.size();i++) {
			hotItems.get(i).setText(sortItems.get(i));
		}
	}
	
	/**
	 * 根据TextView中文字的宽度进行降序排列，再把最短的三项放到前面
	 */
	private List<String> getSortItems(List<String> items) {
		// Sorts the caller's list in place, widest first; positions 5 to 7 are then the three
		// narrowest, e.g. sorted [a..h] display as f, g, h, a, b, c, d, e.
		Collections.sort(items, new TextViewWidthComparator());
		List<String> sortItems = new ArrayList<String>();
		for (int i = 5; i < 8; i++) {
			sortItems.add(items.get(i));
		}
		for (int i = 0; i < 5; i++) {
			sortItems.add(items.get(i));
		}
		return sortItems;
	}

	/**
	 * 比较文本框宽度的比较器
	 */
	private class TextViewWidthComparator implements Comparator {
		@Override
		public int compare(Object lhs, Object rhs) {
			String items0 = (String) lhs, items1 = (String) rhs;// 降序排列
			int width0 = (int) testPaint.measureText(items0);
			int width1 = (int) testPaint.measureText(items1);
			// Widths are truncated to int before subtracting, so texts whose widths truncate to
			// the same integer compare equal and, because the sort is stable, keep their input
			// order.
			return width1-width0;
		}
	}
}

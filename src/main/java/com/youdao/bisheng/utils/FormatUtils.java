/*
 * Styles one part of a string differently from the rest; formatDetailIntro joins label and content
 * and passes the detail-intro styles to formatEmphasizeString.
 */
package com.youdao.bisheng.utils;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.TextAppearanceSpan;

import com.youdao.dict.R;

/**
 * 格式化工具
 */
public class FormatUtils {

	public static CharSequence formatDetailIntro(Context context, String label, String content) {
		return formatEmphasizeString(context,
				label + content, content,
				R.style.TextAppearance_DetailIntro_Label,
				R.style.TextAppearance_DetailIntro_Content);
	}

	/**
	 * 高亮字符串
	 * 
	 * @param context
	 * @param string
	 *            原始字符串
	 * @param emphasize
	 *            高亮的部分
	 * @param stringStyle
	 *            原始字体风格
	 * @param emphasizeStyle
	 *            高亮字体风格
	 */
	public static CharSequence formatEmphasizeString(Context context, String string,
			String emphasize, int stringStyle, int emphasizeStyle) {
		// indexOf takes the first match. For example, label "Author: " with content "Lu Xun" gives
		// start 8 and end 14.
		int emphStart = string.indexOf(emphasize);
		int emphEnd = emphStart + emphasize.length();

		SpannableString spannable = new SpannableString(string);

		// Spans are set only when the emphasized part starts after index 0; a start of 0, or -1
		// when not found, returns the plain text.
		if (emphStart > 0) {
			spannable.setSpan(new TextAppearanceSpan(context, stringStyle), 0, emphStart,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

			if (emphEnd > emphStart) {
				spannable
						.setSpan(new TextAppearanceSpan(context, emphasizeStyle), emphStart, emphEnd,
								Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}

			// In the example, end 14 equals the length, so no trailing span is set.
			if (string.length() > emphEnd) {
				spannable.setSpan(new TextAppearanceSpan(context, stringStyle), emphEnd, string
						.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}

		return spannable;
	}

}

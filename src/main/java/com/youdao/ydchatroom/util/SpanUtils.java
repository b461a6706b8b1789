/*
 * Builds styled chat text for Android views. createMessage puts an optional role badge before the
 * text, colours "nick: " with the theme colour and appends the raw content. createAnnouncement
 * puts an announcement badge before HTML-decoded content, followed by a smaller, tinted time
 * stamp. Each badge is a CenteredImageSpan laid over placeholder text, so the image takes the
 * place of those characters.
 */
package com.youdao.ydchatroom.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.text.style.RelativeSizeSpan;

import com.youdao.ydchatroom.R;
import com.youdao.ydchatroom.view.CenteredImageSpan;

public class SpanUtils {
    public static SpannableStringBuilder createMessage(Context context, int role, String nick, String content) {
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        // Placeholder characters that the image span covers; its own text is never drawn.
        String image_span = "image_span";

        Drawable d = null;
        // Only roles 1 and 2 get a badge; 0, 3 and other codes start directly with the nick.
        if (role == 1)
            d = ContextCompat.getDrawable(context, R.drawable.lable_teacher);
        else if (role == 2) {
            d = ContextCompat.getDrawable(context, R.drawable.lable_tutor);
        }
        if (d != null) {
            // ImageSpan sizes itself from the drawable's bounds, so they are set to its intrinsic
            // size.
            d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            ImageSpan span = new CenteredImageSpan(d, DynamicDrawableSpan.ALIGN_BOTTOM);
            ssb.append(image_span);
            // The builder is empty before the append, so the span covers exactly the ten
            // placeholder characters.
            ssb.setSpan(span, 0, ssb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ssb.append(" ");
        }

        // Marks where the nick begins, after the badge and its space, so the colour skips the
        // badge. With a badge start is 11; without one it is 0.
        int start = ssb.length();
        ssb.append(nick + ": ");
        ForegroundColorSpan span2 = new ForegroundColorSpan(ContextCompat.getColor(context, R.color.ydlive_theme_color));
        ssb.setSpan(span2, start, ssb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The content lies past the span's end, and SPAN_EXCLUSIVE_EXCLUSIVE keeps the colour from
        // spreading into it.
        ssb.append(content);
        return ssb;
    }

    public static SpannableStringBuilder createAnnouncement(Context context, String content, String time) {
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        String image_span = "image_span";

        Drawable d = ContextCompat.getDrawable(context, R.drawable.lable_announcement);
        d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        ImageSpan span = new CenteredImageSpan(d, DynamicDrawableSpan.ALIGN_BOTTOM);
        ssb.append(image_span);
        ssb.setSpan(span, 0, ssb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // String concatenation turns the fromHtml result into plain text, so any HTML styling is
        // dropped and only the decoded characters remain.
        ssb.append("  " + Html.fromHtml(content) + " ");

        int start = ssb.length();
        ssb.append(time);
        // Both spans share the start-to-end range, so the time shows at 80% of the surrounding
        // text size in the notice time colour.
        RelativeSizeSpan span3 = new RelativeSizeSpan(0.8f);
        ssb.setSpan(span3, start, ssb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ForegroundColorSpan span2 = new ForegroundColorSpan(ContextCompat.getColor(context, R.color.yd_chatroom_notice_time_color));
        ssb.setSpan(span2, start, ssb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return ssb;
    }
}

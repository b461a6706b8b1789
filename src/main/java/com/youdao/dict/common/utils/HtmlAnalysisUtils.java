/*
 * Pulls audio details out of comment HTML with Jsoup, and turns image references into tappable
 * links in a TextView. Both audio methods parse the whole HTML, find the first div whose class
 * attribute is exactly "audio-play-btn icon icon-p", and read its src or data-length attribute.
 * addImageLink appends one styled link label for each image that HtmlUtils.getDataImgs returns,
 * and makes the TextView handle taps on them.
 */
package com.youdao.dict.common.utils;

import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.TextView;

import com.youdao.common.log.YLog;
import com.youdao.community.activity.ImagePagerActivity;
import com.youdao.dict.R;
import com.youdao.qanda.utils.HtmlUtils;

import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

public class HtmlAnalysisUtils {

    /**
     * Returns the trimmed src of the first audio element, or null when there is none; Jsoup's attr
     * gives an empty string when src is absent.
     */
    public static String getAudioUrlInComment(String html) {
        String url = null;
        Document doc = Jsoup.parse(html);
        // [class=...] compares the whole attribute string, so the same classes in another order or
        // with an extra class do not match.
        Element audioUrl = doc.select("div[class=audio-play-btn icon icon-p]").first();
        if (audioUrl != null) {
            url = audioUrl.attr("src");
            url = url.trim();
        }
        return url;
    }

    /**
     * Returns data-length as a number, or -1 when the element is missing or the attribute is empty
     * or not a valid long; a parse failure is logged.
     */
    public static long getAudioLengthInComment(String html) {
        long length = -1;
        Document doc = Jsoup.parse(html);
        Element audioLength = doc.select("div[class=audio-play-btn icon icon-p]").first();
        if (audioLength != null) {
            String lengthStr = audioLength.attr("data-length");
            try {
                length = Long.parseLong(lengthStr);
            } catch (Exception e) {
                YLog.e("getAudioLengthInComment", e.toString());
            }
        }
        return length;
    }

    /**
     * Each pass rebuilds the text from what the TextView currently shows and sets it back. So with
     * two images, the second label lands after the first, and each label opens its own image.
     */
    public static void addImageLink(final TextView textView, final String content) {
        List<String> images = HtmlUtils.getDataImgs(content);
        for (final String image : images) {
            SpannableStringBuilder spannableString = new SpannableStringBuilder(textView.getText());
            String imageText = textView.getContext().getString(R.string.see_image);
            spannableString.append(imageText);
            ForegroundColorSpan blueColor = new ForegroundColorSpan(textView.getResources().getColor(
                    R.color.link_blue));
            // start is the text length before the label, so the spans cover exactly the label:
            // with 10 characters of text and a 4-character label they run from 10 to 14.
            int start = textView.getText().length();
            spannableString.setSpan(blueColor, start, textView.getText().length() + imageText.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ClickableSpan click = new ClickableSpan() {

                @Override
                public void onClick(View widget) {
                    ImagePagerActivity.startActivity(textView.getContext(), image);
                }

            };
            spannableString.setSpan(click, start, textView.getText().length() + imageText.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // Overrides the draw state to keep the link color and switch the underline off, so the
            // label shows as blue text without an underline.
            spannableString.setSpan(new UnderlineSpan() {
                                        @Override
                                        public void updateDrawState(TextPaint ds) {
                                            ds.setColor(textView.getResources().getColor(R.color.link_blue));
                                            ds.setUnderlineText(false);
                                        }
                                    }, start, textView.getText().length() + imageText.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            textView.setText(spannableString);
            // LinkMovementMethod is what lets a ClickableSpan in a TextView receive taps.
            textView.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }
}

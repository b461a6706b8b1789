package com.fenrarel.richtext.style;

import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.CharacterStyle;

import com.fenrarel.richtext.TagBlock;
import com.fenrarel.richtext.typeface.IStyleSpan;
import com.fenrarel.richtext.typeface.LinkClickSpan;

/**
 * Styles the text between a start and end tag of its names with a new span of its style; a link
 * span gets the tag's href.
 */
public class BlockTagStyle extends BaseTagStyle {

    public BlockTagStyle(IStyleSpan styleSpan, String... tags) {
        super(styleSpan, tags);
    }

    @Override
    public void start(TagBlock block, SpannableStringBuilder text) {
        text.setSpan(block, text.length(), text.length(), Spannable.SPAN_MARK_MARK);
    }

    @Override
    public void end(String tag, SpannableStringBuilder text) {
        TagBlock[] blocks = text.getSpans(0, text.length(), TagBlock.class);
        for (int i = blocks.length - 1; i >= 0; i--) {
            TagBlock block = blocks[i];
            if (!block.getTag().equals(tag)) {
                continue;
            }
            int start = text.getSpanStart(block);
            text.removeSpan(block);
            if (start < text.length()) {
                CharacterStyle span = mStyleSpan.getStyleSpan();
                if (span instanceof LinkClickSpan) {
                    ((LinkClickSpan) span).setUrl(block.getAttribute("href"));
                }
                text.setSpan(span, start, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            return;
        }
    }

    @Override
    public boolean match(String tag) {
        return mTags.contains(tag);
    }
}

package com.fenrarel.richtext;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.widget.TextView;

import com.fenrarel.richtext.style.BaseTagStyle;
import com.fenrarel.richtext.style.BlockTagStyle;
import com.fenrarel.richtext.typeface.IStyleSpan;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Turns text with simple tags, e.g. "a <b>bold</b> <a href=\"u\">link</a>", into styled text: the
 * text of each tag a style is given for gets that style's span. Tags without a style are dropped
 * and their text kept; br is a line break; the entities &lt; &gt; &amp; &quot; &apos; &nbsp; and
 * &#N; are decoded.
 */
public class RichText {

    private static final Pattern ATTRIBUTE = Pattern.compile("([\\w-]+)\\s*=\\s*(\"([^\"]*)\"|'([^']*)')");

    private final List<BaseTagStyle> mStyles;

    private RichText(List<BaseTagStyle> styles) {
        mStyles = styles;
    }

    public static class Builder {
        private final List<BaseTagStyle> mStyles = new ArrayList<BaseTagStyle>();

        public Builder addBlockTypeSpan(IStyleSpan styleSpan, String... tags) {
            mStyles.add(new BlockTagStyle(styleSpan, tags));
            return this;
        }

        /**
         * The span of the a tags; a link span gets the href.
         */
        public Builder addLinkTypeSpan(IStyleSpan styleSpan) {
            return addBlockTypeSpan(styleSpan, "a");
        }

        public RichText build() {
            return new RichText(mStyles);
        }
    }

    /**
     * Lets the spans of this text in textView be pressed and clicked.
     */
    public RichText with(TextView textView) {
        textView.setMovementMethod(LinkTouchMovementMethod.getInstance());
        textView.setHighlightColor(android.graphics.Color.TRANSPARENT);
        return this;
    }

    public Spanned parse(String source) {
        SpannableStringBuilder text = new SpannableStringBuilder();
        if (source == null) {
            return text;
        }
        int i = 0;
        while (i < source.length()) {
            int open = source.indexOf('<', i);
            int close = open < 0 ? -1 : source.indexOf('>', open);
            if (open < 0 || close < 0) {
                text.append(decode(source.substring(i)));
                break;
            }
            text.append(decode(source.substring(i, open)));
            handleTag(source.substring(open + 1, close).trim(), text);
            i = close + 1;
        }
        return text;
    }

    private void handleTag(String tag, SpannableStringBuilder text) {
        if (tag.startsWith("/")) {
            String name = tag.substring(1).trim().toLowerCase();
            for (BaseTagStyle style : mStyles) {
                if (style.match(name)) {
                    style.end(name, text);
                }
            }
            return;
        }
        boolean selfClosing = tag.endsWith("/");
        if (selfClosing) {
            tag = tag.substring(0, tag.length() - 1).trim();
        }
        int space = 0;
        while (space < tag.length() && !Character.isWhitespace(tag.charAt(space))) {
            space++;
        }
        String name = tag.substring(0, space).toLowerCase();
        if ("br".equals(name)) {
            text.append('\n');
            return;
        }
        if (selfClosing) {
            return;
        }
        Map<String, String> attributes = new HashMap<String, String>();
        Matcher m = ATTRIBUTE.matcher(tag.substring(space));
        while (m.find()) {
            attributes.put(m.group(1).toLowerCase(), decode(m.group(3) != null ? m.group(3) : m.group(4)));
        }
        for (BaseTagStyle style : mStyles) {
            if (style.match(name)) {
                style.start(new TagBlock(name, attributes), text);
            }
        }
    }

    private static String decode(String s) {
        if (s.indexOf('&') < 0) {
            return s;
        }
        StringBuilder out = new StringBuilder(s.length());
        int i = 0;
        while (i < s.length()) {
            char c = s.charAt(i);
            int semi = c == '&' ? s.indexOf(';', i) : -1;
            if (semi > i && semi - i <= 10) {
                String entity = s.substring(i + 1, semi);
                String value = null;
                if ("lt".equals(entity)) {
                    value = "<";
                } else if ("gt".equals(entity)) {
                    value = ">";
                } else if ("amp".equals(entity)) {
                    value = "&";
                } else if ("quot".equals(entity)) {
                    value = "\"";
                } else if ("apos".equals(entity)) {
                    value = "'";
                } else if ("nbsp".equals(entity)) {
                    value = "\u00a0";
                } else if (entity.startsWith("#")) {
                    try {
                        int code = entity.startsWith("#x") || entity.startsWith("#X")
                                ? Integer.parseInt(entity.substring(2), 16)
                                : Integer.parseInt(entity.substring(1));
                        value = new String(Character.toChars(code));
                    } catch (IllegalArgumentException e) {
                        value = null;
                    }
                }
                if (value != null) {
                    out.append(value);
                    i = semi + 1;
                    continue;
                }
            }
            out.append(c);
            i++;
        }
        return out.toString();
    }
}

package com.fenrarel.richtext.style;

import android.text.SpannableStringBuilder;

import com.fenrarel.richtext.TagBlock;
import com.fenrarel.richtext.typeface.IStyleSpan;

import java.util.Arrays;
import java.util.List;

/**
 * Subclasses receive the style span and tag names once, through this constructor.
 */
public abstract class BaseTagStyle {
    protected IStyleSpan mStyleSpan;
    protected List<String> mTags;

    /**
     * 初始化
     *
     * @param styleSpan 样式
     * @param tags      待匹配的标签
     */
    public BaseTagStyle(IStyleSpan styleSpan, String... tags) {
        mStyleSpan = styleSpan;
        // Arrays.asList returns a fixed-size list backed by the tags array, so add or remove
        // throws UnsupportedOperationException. Passing no tags yields an empty list.
        mTags = Arrays.asList(tags);
    }

    /**
     * 标签开始处理，根据需要可为 Span 设置样式和位置
     *
     * @param block 标签块对象
     * @param text  待检测文本
     */
    public abstract void start(TagBlock block, SpannableStringBuilder text);

    /**
     * 标签结束处理，根据需要可为 Span 设置样式和位置
     *
     * @param tag  当前遍历到的标签名
     * @param text 待检测文本
     */
    public abstract void end(String tag, SpannableStringBuilder text);

    /**
     * 匹配当前标签
     *
     * @param tag 待匹配标签
     * @return boolean 是否匹配
     */
    public abstract boolean match(String tag);
}

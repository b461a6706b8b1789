/*
 * Pulls plain text, whole img tags and the src or dataimg attribute values out of HTML strings
 * using Jsoup and regular expressions. getImgSrcs and getDataImgs first split the input into tags
 * with getImgTags, then read one attribute from each tag with getImgSrc or getDataImg.
 */
package com.youdao.qanda.utils;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

public class HtmlUtils {
    /**
     * Matches one whole img tag from '<img' to the first '>', case-sensitively, so '<IMG ...>' is
     * not matched.
     */
    private static Pattern sPattern = Pattern.compile("(<img[^>]*>)");
    public static String html2text(String html) {
        Document doc = Jsoup.parse(html);
        return doc.text();
    }

    /**
     * Every img tag is swapped for replace; appendReplacement reads replace as a template, so
     * dollar signs and backslashes in it act as group references and escapes rather than literal
     * text.
     */
    public static String replaceImg(String content, String replace) {
        Matcher m = sPattern.matcher(content);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            m.appendReplacement(sb, replace);
        }
        m.appendTail(sb);
        return sb.toString();
    }

    public static List<String> getImgTags(String input) {
        List<String> imgs = new ArrayList<>();
        String patternString = "(<img[^>]*>)"; // whole img tag
        Pattern pattern = Pattern.compile(patternString);
        Matcher matcher = pattern.matcher(input);
        while (matcher.find()) {
            String img = matcher.group(0);
            imgs.add(img);
        }
        return imgs;
    }

    /**
     * Returns the text between 'dataimg="' and the next quote, e.g. '<img dataimg="a.png"
     * src="b.png">' gives 'a.png'; null when the attribute is absent.
     */
    public static String getDataImg(String input) {
        String patternString = "(dataimg=\"([^\"]*))"; // only capture our img url
        Pattern pattern = Pattern.compile(patternString);
        Matcher matcher = pattern.matcher(input);
        if (matcher.find()) {
            return matcher.group(2);
        }
        return null;
    }

    public static String getImgSrc(String input) {
        String patternString = "(src=\"([^\"]*))"; // only capture our img url
        Pattern pattern = Pattern.compile(patternString);
        Matcher matcher = pattern.matcher(input);
        if (matcher.find()) {
            return matcher.group(2);
        }
        return null;
    }

    /**
     * The result has one entry per img tag in document order, and an entry is null for a tag
     * without the attribute; null or empty input gives an empty list, and getDataImgs works the
     * same way.
     */
    public static List<String> getImgSrcs(String input) {
        List<String> imgs = new ArrayList<>();
        if (TextUtils.isEmpty(input)) {
            return imgs;
        }
        List<String> imgTags = getImgTags(input);
        for (String imgTag : imgTags) {
            String localImageUri = getImgSrc(imgTag);
            imgs.add(localImageUri);
        }
        return imgs;
    }

    public static List<String> getDataImgs(String input) {
        List<String> imgs = new ArrayList<>();
        if (TextUtils.isEmpty(input)) {
            return imgs;
        }
        List<String> imgTags = getImgTags(input);
        for (String imgTag : imgTags) {
            String localImageUri = getDataImg(imgTag);
            imgs.add(localImageUri);
        }
        return imgs;
    }

    /**
     * True once the HTML-escaped script opener is found anywhere in input; a raw '<script' does
     * not match.
     */
    public static boolean isContainScript(String input) {
        String patternString = "&lt;script*"; // escaped script tag
        Pattern pattern = Pattern.compile(patternString);
        Matcher matcher = pattern.matcher(input);
        return matcher.find();
    }
}

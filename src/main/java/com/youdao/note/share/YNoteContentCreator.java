package com.youdao.note.share;

import android.content.Context;
import android.text.TextUtils;

import com.youdao.bisheng.utils.FileUtils;
import com.youdao.common.PicUtils;
import com.youdao.dict.R;
import com.youdao.dict.YDDict;
import com.youdao.dict.common.utils.Util;
import com.youdao.note.sdk.openapi.YNoteAttachment;
import com.youdao.note.sdk.openapi.YNoteContent;
import com.youdao.note.sdk.openapi.YNoteImageContent;
import com.youdao.note.sdk.openapi.YNotePlainTextContent;

import java.io.File;
import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Builds shareable note content and strips page HTML. getContent turns a daily-sentence item into
 * a titled note with an optional JPEG image, a text block and an optional audio attachment.
 * stripArticle removes style and script blocks, the navigation bar and a loading tip by cutting
 * out every regex match.
 */
public class YNoteContentCreator {
    /**
     * The match is non-greedy and uses DOTALL, so each match spans line breaks but ends at the
     * first closing nav after its start.
     */
    private static final Pattern navPattern = Pattern.compile("<nav><a.*?</nav>", Pattern.DOTALL|Pattern.CASE_INSENSITIVE);
    private static final Pattern tipPattern = Pattern.compile("<div id=\"_YD_LOADING_TIP\".*?_yd_simple_trans.*?</span></div></div>", Pattern.DOTALL|Pattern.CASE_INSENSITIVE);
    /**
     * 分享每日一句数据生成YNoteContent, 这里可以加入更多的数据，参考YNoteContent
     * 
     * @return 笔记内容
     */
    public static YNoteContent getContent(Context context, YDDict.YDDaily daily, String voicePath) {
        YNoteContent content = new YNoteContent();
        // The current time in milliseconds names the image file, so each share writes a new file.
        String imgFileName = String.valueOf(System.currentTimeMillis());
        // 如果有图片，则加入图片，上传图片可以参考这段代码
        if (daily.bitmap != null && !daily.bitmap.isRecycled()) {
            File imgCache = new File(FileUtils.getUserExternalStorageDirectory().getPath() + "/Youdao/Dict/.imageCache");
            // The .nomedia marker, which keeps the media scanner out of the folder, is created
            // only when the directory itself is new.
            if (!imgCache.exists()) {
                imgCache.mkdirs();
                File nomedia = new File(imgCache, ".nomedia");
                if (!nomedia.exists()) {
                    try {
                        nomedia.createNewFile();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            File imgPath = new File(imgCache, imgFileName);
            PicUtils.saveBitmap2Jpg(daily.bitmap, imgPath);
            YNoteImageContent imgContent = new YNoteImageContent(imgPath.getAbsolutePath());
            content.addObject(imgContent);
        }
        // 把需要分享的数据放入纯文本
        StringBuffer sb = new StringBuffer(daily.sentence);
        sb.append("\n").append(daily.translation).append("\n #").append(Util.getString(R.string.index_daily)).append("# @").append(Util.getString(R.string.youdao_dict));
        YNotePlainTextContent planeTextCotent = new YNotePlainTextContent(sb.toString());
        content.addObject(planeTextCotent);
        if (!TextUtils.isEmpty(voicePath)) {
            File voiceFile = new File(voicePath);
            if (voiceFile.exists()) {
                YNoteAttachment voiceContent = new YNoteAttachment(voicePath);
                // 修改最终文件名
                voiceContent.setName(context.getString(R.string.daily_sentence) + ".mp3");
                content.addObject(voiceContent);
            }
        }
        // Title is the label, a space, then the sentence.
        StringBuilder title = new StringBuilder(context.getString(R.string.daily_sentence));
        title.append(" ");
        title.append(daily.sentence);
        content.setTitle(title.toString());
        return content;
    }

    public static String stripArticle(String text) {
        if (TextUtils.isEmpty(text)) {
            return "";
        }

        // stripTag matches only bare tags, so "<style>" is removed but "<style type=...>" is not.
        text = stripTag("style", text);
        text = stripTag("script", text);
        text = stripMatcher(navPattern, text); //移除导航栏
        text = stripMatcher(tipPattern, text); //移除尾巴查词赠送提示
        return text;
    }

    private static String stripTag(String tag, String text) {
        // The tag is put into the regex unescaped, so callers must pass plain tag words.
        Pattern pattern = Pattern.compile(String.format("<%s>.*?</%s>", tag, tag), Pattern.DOTALL|Pattern.CASE_INSENSITIVE);
        return stripMatcher(pattern, text);
    }

    /**
     * Copies the text between matches, e.g. "a<x>b</x>c" with "<x>.*?</x>" gives "a" + "c" = "ac";
     * with no match the whole text is returned.
     */
    private static String stripMatcher(Pattern pattern, String text) {
        Matcher m = pattern.matcher(text);
        StringBuffer sb = new StringBuffer();
        int begin = 0, end = 0;
        while(m.find()) {
            end = m.start();
            sb.append(text.substring(begin, end));
            begin = m.end();
        }
        sb.append(text.substring(begin));
        return sb.toString();
    }
}

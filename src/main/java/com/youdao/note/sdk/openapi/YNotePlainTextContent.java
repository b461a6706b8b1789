package com.youdao.note.sdk.openapi;

import android.os.Bundle;

/**
 * 有道云笔记纯文本数据对象，用于发送/接收笔记中的纯文本内容。
 * 
 * <pre>
 * 用法：
 * YNotePlainTextContent textContent = new YNotePlainTextContent();
 * textContent.setPlainText("这是一段文本！");
 * 
 * YNoteContent content = new YNoteContent();
 * content.addObject(textContent);
 * content.setTitle("MyTitle");
 * 
 * SendNoteRequest request = new SendNoteRequest();
 * request.setYNoteContent(content);
 * 
 * IYNoteAPI api = YNoteAPIFactory.getYNoteAPI(context, appKey);
 * api.sendRequest(request);
 * </pre>
 * 
 */
public class YNotePlainTextContent extends YNoteContentObject {
    /**
     * Key prefix for the text in the Bundle. The object's id is appended to it, so several text
     * objects in one Bundle each get their own key.
     */
    public static final String YNOTE_CONTENT_PLAINTEXT = "com.youdao.note.openapi.content.plaintext";

    private String mText;

    /**
     * 构造函数。
     */
    public YNotePlainTextContent() {
    }

    /**
     * 带参数为文本的构造函数。
     * @param txt 纯文本内容
     */
    public YNotePlainTextContent(String txt) {
        mText = txt;
    }

    /**
     * 获取内容对象的类型，纯文本为1
     *
     * @return 内容对象类型
     */
    @Override
    public int getType() {
        // Type code 1 marks plain text. Each content subclass returns its own code, and 5 is used
        // for web pages.
        return 1;
    }

    /**
     * 设置文本内容。
     * 
     * @param txt 文本字符串
     */
    public void setPlainText(String txt) {
        mText = txt;
    }

    /**
     * 获取文本内容。
     * 
     * @return 文本字符串
     */
    public String getPlainText() {
        return mText;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.youdao.note.sdk.openapi.YNoteContentObject#fromBundle(android.os.
     * Bundle)
     */
    @Override
    public void fromBundle(Bundle bundle) {
        // The key must match the one built in toBundle. A missing key reads back as null.
        mText = bundle.getString(YNOTE_CONTENT_PLAINTEXT + getId());
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.youdao.note.sdk.openapi.YNoteContentObject#toBundle(android.os.Bundle
     * )
     */
    @Override
    public void toBundle(Bundle bundle) {
        // Unlike the web page object, the text is written even when it is null.
        bundle.putString(YNOTE_CONTENT_PLAINTEXT + getId(), mText);
    }
}

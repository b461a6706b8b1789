package com.youdao.note.sdk.openapi;

public interface IGetSnippetListener {

    /**
     * 获取摘要图片
     * 
     * @param path
     *            摘要图片路径
     */
    public void onSnippetFetched(String path);
}

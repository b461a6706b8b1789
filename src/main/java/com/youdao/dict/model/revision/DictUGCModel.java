package com.youdao.dict.model.revision;

/**
 * The users' own definition of a word: {"success":true,"data":{"content"}}.
 */
public class DictUGCModel {
    private boolean success;
    private Data data;

    public boolean getSuccess() {
        return success;
    }

    public Data getData() {
        return data;
    }

    public static class Data {
        private String content;

        public String getContent() {
            return content;
        }
    }
}

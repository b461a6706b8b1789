package com.youdao.dict.model.revision;

import java.util.ArrayList;
import java.util.List;

/**
 * Synonyms of a result, one group a part of speech: {"synos":[{"pos","tran","ws":[words]}]}.
 */
public class DictSynoModel {
    private List<Syno> synos = new ArrayList<Syno>();

    public List<Syno> getSynos() {
        return synos;
    }

    public static class Syno {
        private String pos;
        private String tran;
        private List<String> ws = new ArrayList<String>();

        public String getPos() {
            return pos;
        }

        public String getTran() {
            return tran;
        }

        public List<String> getWs() {
            return ws;
        }
    }
}

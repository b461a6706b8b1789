package com.youdao.dict.model.revision;

import java.util.ArrayList;
import java.util.List;

/**
 * Chinese and English etymologies: {"etyms":{"zh":[etym],"en":[etym]}}, etym = {"word","desc","value","url","source"}.
 */
public class DictEtymModel {
    private Etyms etyms;

    public Etyms getEtyms() {
        return etyms;
    }

    public static class Etyms {
        private List<Etym> zh = new ArrayList<Etym>();
        private List<Etym> en = new ArrayList<Etym>();

        public List<Etym> getZh() {
            return zh;
        }

        public List<Etym> getEn() {
            return en;
        }
    }

    public static class Etym {
        private String word;
        private String desc;
        private String value;
        private String url;
        private String source;

        public String getWord() {
            return word;
        }

        public String getDesc() {
            return desc;
        }

        public String getValue() {
            return value;
        }

        public String getUrl() {
            return url;
        }

        public String getSource() {
            return source;
        }
    }
}

package com.youdao.dict.model.revision;

import java.util.ArrayList;
import java.util.List;

/**
 * Special (subject) dictionaries: {"entries":[{"entry":{"major","trs":[{"tr":{"nat","cite","engSent","chnSent","docTitle","url"}}]}}],"summary":{"text","sources":{"source":{"site","url"}}}}.
 */
public class DictSpecialModel {
    private List<Entry> entries = new ArrayList<Entry>();
    private Summary summary;

    public List<Entry> getEntries() {
        return entries;
    }

    public Summary getSummary() {
        return summary;
    }

    public static class Entry {
        private Entry_ entry;

        public Entry_ getEntry() {
            return entry;
        }
    }

    public static class Entry_ {
        private String major;
        private List<Tr> trs = new ArrayList<Tr>();

        public String getMajor() {
            return major;
        }

        public List<Tr> getTrs() {
            return trs;
        }
    }

    public static class Tr {
        private Tr_ tr;

        public Tr_ getTr() {
            return tr;
        }
    }

    public static class Tr_ {
        private String nat;
        private String cite;
        private String engSent;
        private String chnSent;
        private String docTitle;
        private String url;

        public String getNat() {
            return nat;
        }

        public String getCite() {
            return cite;
        }

        public String getEngSent() {
            return engSent;
        }

        public String getChnSent() {
            return chnSent;
        }

        public String getDocTitle() {
            return docTitle;
        }

        public String getUrl() {
            return url;
        }
    }

    public static class Summary {
        private String text;
        private Sources sources;

        public String getText() {
            return text;
        }

        public Sources getSources() {
            return sources;
        }
    }

    public static class Sources {
        private Source source;

        public Source getSource() {
            return source;
        }
    }

    public static class Source {
        private String site;
        private String url;

        public String getSite() {
            return site;
        }

        public String getUrl() {
            return url;
        }
    }
}

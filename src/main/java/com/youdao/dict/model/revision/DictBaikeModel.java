package com.youdao.dict.model.revision;

import java.util.ArrayList;
import java.util.List;

/**
 * The encyclopedia digest of a word: {"summarys":[{"key","summary"}],"source":{"name","url"}}.
 */
public class DictBaikeModel {
    private List<Summary> summarys = new ArrayList<Summary>();
    private Source source;

    public List<Summary> getSummarys() {
        return summarys;
    }

    public Source getSource() {
        return source;
    }

    public static class Summary {
        private String key;
        private String summary;

        public String getKey() {
            return key;
        }

        public String getSummary() {
            return summary;
        }
    }

    public static class Source {
        private String name;
        private String url;

        public String getName() {
            return name;
        }

        public String getUrl() {
            return url;
        }
    }
}

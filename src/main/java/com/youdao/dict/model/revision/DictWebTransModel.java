package com.youdao.dict.model.revision;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Web translations: {"web-translation":[{"@same","key","trans":[{"value","summary":{"line":[]}}]}]}.
 */
public class DictWebTransModel {
    @SerializedName("web-translation")
    private List<WebTranslation> webTranslation = new ArrayList<WebTranslation>();

    public List<WebTranslation> getWebTranslation() {
        return webTranslation;
    }

    public static class WebTranslation {
        @SerializedName("@same")
        private String same;
        private String key;
        private List<Tran> trans = new ArrayList<Tran>();

        public String getSame() {
            return same;
        }

        public String getKey() {
            return key;
        }

        public List<Tran> getTrans() {
            return trans;
        }

        public static class Tran {
            private String value;
            private Summary summary;

            public String getValue() {
                return value;
            }

            public Summary getSummary() {
                return summary;
            }

            public static class Summary {
                private List<String> line = new ArrayList<String>();

                public List<String> getLine() {
                    return line;
                }
            }
        }
    }
}

/*
 * Holds a flatter result shape: the query string plus a list of entries whose fields are all
 * strings, so no nested objects or mixed lists need unpacking. When read with Gson, fields are
 * matched by name, and any key missing from the JSON leaves its field null.
 */
package com.youdao.dict.dictresult.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SimpleEntity {
    private String query;
    private List<WordEntity> word;

    public String getQuery() {
        return query;
    }

    public void setQuery(String query) {
        this.query = query;
    }

    public List<WordEntity> getWord() {
        return word;
    }

    public void setWord(List<WordEntity> word) {
        this.word = word;
    }

    public static class WordEntity {
        /**
         * Binds the hyphenated key return-phrase; here it is read as a plain string, while
         * KCEntity reads the same key as an object, so one JSON document cannot fit both classes
         * at this key.
         */
        @SerializedName("return-phrase")
        private String returnPhrase;
        /**
         * phone and speech sit beside uk- and us-prefixed versions of the same two fields; all six
         * are independent, and any of them may be null.
         */
        private String phone;
        private String speech;
        private String ukphone;
        private String ukspeech;
        private String usphone;
        private String usspeech;

        public String getPhone() {
            return phone;
        }

        public void setPhone(String phone) {
            this.phone = phone;
        }

        public String getUkspeech() {
            return ukspeech;
        }

        public void setUkspeech(String ukspeech) {
            this.ukspeech = ukspeech;
        }

        public String getReturnPhrase() {
            return returnPhrase;
        }

        public void setReturnPhrase(String returnPhrase) {
            this.returnPhrase = returnPhrase;
        }

        public String getUsspeech() {
            return usspeech;
        }

        public void setUsspeech(String usspeech) {
            this.usspeech = usspeech;
        }

        public String getUsphone() {
            return usphone;
        }

        public void setUsphone(String usphone) {
            this.usphone = usphone;
        }

        public String getUkphone() {
            return ukphone;
        }

        public void setUkphone(String ukphone) {
            this.ukphone = ukphone;
        }

        public String getSpeech() {
            return speech;
        }

        public void setSpeech(String speech) {
            this.speech = speech;
        }
    }
}

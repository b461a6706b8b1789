/*
 * A trimmed Gson view of the word, trs, tr, l and i path. The constructors seed empty lists, so
 * keys missing from the JSON leave empty lists rather than null. Reading i goes through
 * DictResultUtils.extractFromLi.
 */
package com.youdao.dict.dictresult.model;

import com.google.gson.annotations.SerializedName;
import com.youdao.dict.dictresult.utils.DictResultUtils;

import java.util.ArrayList;
import java.util.List;

public class DictEntity {
    @SerializedName("word")
    private List<DictWordModel> word;

    public DictEntity(){
        word = new ArrayList<DictWordModel>();
    }

    public List<DictWordModel> getWord() {
        return word;
    }

    public void setWord(List<DictWordModel> word) {
        this.word = word;
    }

    public static class DictWordModel{
        @SerializedName("trs")
        private List<DictTrsModel> trs;


        public DictWordModel(){
            trs = new ArrayList<DictTrsModel>();
        }

        public List<DictTrsModel> getTrs() {
            return trs;
        }

        public void setTrs(List<DictTrsModel> trs) {
            this.trs = trs;
        }
    }
    public static class DictTrsModel{
        @SerializedName("tr")
        private List<DictTrModel> tr;

        public DictTrsModel(){
            tr = new ArrayList<DictTrModel>();
        }

        public List<DictTrModel> getTr() {
            return tr;
        }

        public void setTr(List<DictTrModel> tr) {
            this.tr = tr;
        }
    }
    /**
     * DictTrModel has no constructor, so l stays null when the tr object has no l key, unlike the
     * lists on the other levels.
     */
    public static class DictTrModel{
        @SerializedName("l")
        private DictLModel l;

        public DictLModel getL() {
            return l;
        }

        public void setL(DictLModel l) {
            this.l = l;
        }
    }
    public static class DictLModel{
        @SerializedName("i")
        private List<Object> i;

        public DictLModel(){
            i=new ArrayList<Object>();
        }

        /**
         * Returns a String built from the list on each call rather than the list itself, so the
         * stored list cannot be read back through this class; Gson sets the field directly and is
         * unaffected.
         */
        public String getI() {
            return DictResultUtils.extractFromLi(i);
        }

        public void setI(List<Object> i) {
            this.i = i;
        }
    }
}

/*
 * Holds a nested dictionary-result tree as plain objects: a source with a name and url, and a list
 * of word entries that nest translation groups, examples and several small wrapper objects down to
 * leaf fields named i. When the tree is read with Gson, the private fields are filled by
 * reflection. The field names and the return-phrase annotation, not the accessors, decide which
 * JSON keys are read. Any key absent from the input leaves its field null. Several leaves are
 * typed List<Object> so an element may be plain text or a map, which is the input
 * DictResultUtils.extractFromLi accepts.
 */
package com.youdao.dict.dictresult.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class KCEntity {
    /**
     * Null when the JSON has no source object, so callers must check it before reading name or
     * url.
     */
    private SourceEntity source;
    /**
     * A JSON array of any length maps here; a missing key leaves the list null rather than empty.
     */
    private List<WordEntity> word;

    public SourceEntity getSource() {
        return source;
    }

    public void setSource(SourceEntity source) {
        this.source = source;
    }

    public List<WordEntity> getWord() {
        return word;
    }

    public void setWord(List<WordEntity> word) {
        this.word = word;
    }

    /**
     * Either string stays null if its key is missing from the source object.
     */
    public static class SourceEntity {
        private String name;
        private String url;

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }

    /**
     * Every nested object below may be null on its own, because Gson only creates the ones present
     * in the JSON.
     */
    public static class WordEntity {
        /**
         * The JSON key contains a hyphen, which is not a legal Java identifier, so the annotation
         * binds it to this field; without the annotation the field would stay null.
         */
        @SerializedName("return-phrase")
        private ReturnPhraseEntity returnPhrase;
        private String field;
        private String speech;
        private String comment;
        private DeriEntity deri;
        private SynoEntity syno;
        private AntoEntity anto;
        /**
         * Each TrsEntity pairs a pos string with its own list of TrEntity items.
         */
        private List<TrsEntity> trs;

        public ReturnPhraseEntity getReturnPhrase() {
            return returnPhrase;
        }

        public void setReturnPhrase(ReturnPhraseEntity returnPhrase) {
            this.returnPhrase = returnPhrase;
        }

        public String getField() {
            return field;
        }

        public void setField(String field) {
            this.field = field;
        }

        public String getSpeech() {
            return speech;
        }

        public void setSpeech(String speech) {
            this.speech = speech;
        }

        public String getComment() {
            return comment;
        }

        public void setComment(String comment) {
            this.comment = comment;
        }

        public DeriEntity getDeri() {
            return deri;
        }

        public void setDeri(DeriEntity deri) {
            this.deri = deri;
        }

        public SynoEntity getSyno() {
            return syno;
        }

        public void setSyno(SynoEntity syno) {
            this.syno = syno;
        }

        public AntoEntity getAnto() {
            return anto;
        }

        public void setAnto(AntoEntity anto) {
            this.anto = anto;
        }

        public List<TrsEntity> getTrs() {
            return trs;
        }

        public void setTrs(List<TrsEntity> trs) {
            this.trs = trs;
        }

        /**
         * Here return-phrase is an object wrapping an LEntity whose i is a single String, unlike
         * SimpleEntity, where the same key is a plain string.
         */
        public static class ReturnPhraseEntity {
            private LEntity l;

            public LEntity getL() {
                return l;
            }

            public void setL(LEntity l) {
                this.l = l;
            }

            public static class LEntity {
                private String i;

                public String getI() {
                    return i;
                }

                public void setI(String i) {
                    this.i = i;
                }
            }
        }

        /**
         * DeriEntity, SynoEntity and AntoEntity share one shape, a single list i of untyped
         * elements; under Gson each element becomes a String, a number, a Boolean, a nested list
         * or a LinkedTreeMap, matching its JSON form.
         */
        public static class DeriEntity {
            private List<Object> i;

            public List<Object> getI() {
                return i;
            }

            public void setI(List<Object> i) {
                this.i = i;
            }
        }

        public static class SynoEntity {
            private List<Object> i;

            public List<Object> getI() {
                return i;
            }

            public void setI(List<Object> i) {
                this.i = i;
            }
        }

        public static class AntoEntity {
            private List<Object> i;

            public List<Object> getI() {
                return i;
            }

            public void setI(List<Object> i) {
                this.i = i;
            }
        }

        public static class TrsEntity {
            private String pos;
            private List<TrEntity> tr;

            public String getPos() {
                return pos;
            }

            public void setPos(String pos) {
                this.pos = pos;
            }

            public List<TrEntity> getTr() {
                return tr;
            }

            public void setTr(List<TrEntity> tr) {
                this.tr = tr;
            }

            public static class TrEntity {
                private String field;
                private ExamEntity exam;
                /**
                 * Resolves to the LEntity declared inside TrEntity, because Java picks the nearest
                 * enclosing declaration. The file has four classes of that name, each holding
                 * either a String or a List<Object> i, so moving an l field to another level
                 * changes which JSON shape it accepts.
                 */
                private LEntity l;

                public String getField() {
                    return field;
                }

                public void setField(String field) {
                    this.field = field;
                }

                public LEntity getL() {
                    return l;
                }

                public void setL(LEntity l) {
                    this.l = l;
                }

                public ExamEntity getExam() {
                    return exam;
                }

                public void setExam(ExamEntity exam) {
                    this.exam = exam;
                }

                /**
                 * Wraps the list i of IEntity items; each IEntity pairs an f object and an n
                 * object, and each of those holds its own LEntity.
                 */
                public static class ExamEntity {
                    private List<IEntity> i;

                    public List<IEntity> getI() {
                        return i;
                    }

                    public void setI(List<IEntity> i) {
                        this.i = i;
                    }

                    public static class IEntity {
                        private FEntity f;
                        private NEntity n;

                        public FEntity getF() {
                            return f;
                        }

                        public void setF(FEntity f) {
                            this.f = f;
                        }

                        public NEntity getN() {
                            return n;
                        }

                        public void setN(NEntity n) {
                            this.n = n;
                        }

                        /**
                         * FEntity.LEntity carries a List<Object> i, while NEntity.LEntity at the
                         * same depth carries a String i; Gson fails to parse a JSON array under n
                         * or plain text under f.
                         */
                        public static class FEntity {
                            private LEntity l;

                            public LEntity getL() {
                                return l;
                            }

                            public void setL(LEntity l) {
                                this.l = l;
                            }

                            public static class LEntity {
                                private List<Object> i;

                                public List<Object> getI() {
                                    return i;
                                }

                                public void setI(List<Object> i) {
                                    this.i = i;
                                }
                            }
                        }

                        public static class NEntity {
                            private LEntity l;

                            public LEntity getL() {
                                return l;
                            }

                            public void setL(LEntity l) {
                                this.l = l;
                            }

                            public static class LEntity {
                                private String i;

                                public String getI() {
                                    return i;
                                }

                                public void setI(String i) {
                                    this.i = i;
                                }
                            }
                        }
                    }
                }

                /**
                 * The l of TrEntity itself; its list i takes mixed text and map elements like the
                 * other List<Object> leaves.
                 */
                public static class LEntity {
                    private List<Object> i;

                    public List<Object> getI() {
                        return i;
                    }

                    public void setI(List<Object> i) {
                        this.i = i;
                    }
                }
            }
        }
    }
}

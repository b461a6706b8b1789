/*
 * Gson binds a JSON object to this bean tree by field name. Each word entry adds phonesup, field,
 * origin and speech strings to the shared return-phrase and trs layout, and each trs group carries
 * a pos string. Tr items hold an exam block, a field string and an l block, and exam entries have
 * an "@examtype" string with n and f parts. No constructor sets defaults, so absent keys stay
 * null.
 */
package com.youdao.dict.dictresult.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class JCEntity {

	private SourceEntity source;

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

	public static class SourceEntity {

		private String url;
		private String name;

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

	public static class WordEntity {

		/**
		 * Bound to "return-phrase" by the annotation, because the hyphen rules the key out as a
		 * Java name.
		 */
		@SerializedName("return-phrase") private ReturnPhraseEntity returnPhrase;
		private String phonesup;
		private String field;
		private String origin;
		private String speech;
		private List<TrsEntity> trs;

		public ReturnPhraseEntity getReturnPhrase() {
			return returnPhrase;
		}

		public void setReturnPhrase(ReturnPhraseEntity returnPhrase) {
			this.returnPhrase = returnPhrase;
		}

		public String getPhonesup() {
			return phonesup;
		}

		public void setPhonesup(String phonesup) {
			this.phonesup = phonesup;
		}

		public String getField() {
			return field;
		}

		public void setField(String field) {
			this.field = field;
		}

		public String getOrigin() {
			return origin;
		}

		public void setOrigin(String origin) {
			this.origin = origin;
		}

		public String getSpeech() {
			return speech;
		}

		public void setSpeech(String speech) {
			this.speech = speech;
		}

		public List<TrsEntity> getTrs() {
			return trs;
		}

		public void setTrs(List<TrsEntity> trs) {
			this.trs = trs;
		}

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

				private ExamEntity exam;
				/**
				 * Read from each tr object's own "field" key, separate from the word-level field
				 * above.
				 */
				private String field;
				private LEntity l;

				public ExamEntity getExam() {
					return exam;
				}

				public void setExam(ExamEntity exam) {
					this.exam = exam;
				}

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

				public static class ExamEntity {
					private List<IEntity> i;

					public List<IEntity> getI() {
						return i;
					}

					public void setI(List<IEntity> i) {
						this.i = i;
					}

					public static class IEntity {

						@SerializedName("@examtype") private String examtype;
						private NEntity n;
						private FEntity f;

						public String getExamtype() {
							return examtype;
						}

						public void setExamtype(String examtype) {
							this.examtype = examtype;
						}

						public NEntity getN() {
							return n;
						}

						public void setN(NEntity n) {
							this.n = n;
						}

						public FEntity getF() {
							return f;
						}

						public void setF(FEntity f) {
							this.f = f;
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

						public static class FEntity {

							private LEntity l;

							public LEntity getL() {
								return l;
							}

							public void setL(LEntity l) {
								this.l = l;
							}

							public static class LEntity {
								/**
								 * Untyped elements come back as String, Double, map or list
								 * according to the JSON, so readers must check each one's class.
								 */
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

				/**
				 * Sits beside ExamEntity inside TrEntity and shares its simple name with the
				 * LEntity classes under NEntity and FEntity, so outside code must qualify it as
				 * TrEntity.LEntity.
				 */
				public static class LEntity {
					/**
					 * Unlike the List<Object> used for this key in the other tables, elements here
					 * go through Gson's String adapter, which accepts JSON strings, numbers and
					 * booleans as text; an object or array element makes deserialization throw.
					 */
					private List<String> i;

					public List<String> getI() {
						return i;
					}

					public void setI(List<String> i) {
						this.i = i;
					}
				}
			}
		}
	}
}

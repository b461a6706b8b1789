/*
 * Gson binds a JSON object to these nested beans by field name, following word entries down
 * through trs and tr, where each tr item may hold both an l block and an exam block. Exam entries
 * pair an "@examtype" string with an n part holding one string i and an f part holding a list i.
 * Here phrs is a flat list of string wrappers. Nothing is initialised, so absent keys leave fields
 * null.
 */
package com.youdao.dict.dictresult.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CJEntity {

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

		@SerializedName("return-phrase") private ReturnPhraseEntity returnPhrase;
		private String phone;
		private List<TrsEntity> trs;
		/**
		 * phrs is read as a JSON array of objects that each hold one string i; CKEntity reads its
		 * phrs as a single object, so JSON shaped for one does not fit the other.
		 */
		private List<PhrsEntity> phrs;

		public ReturnPhraseEntity getReturnPhrase() {
			return returnPhrase;
		}

		public void setReturnPhrase(ReturnPhraseEntity returnPhrase) {
			this.returnPhrase = returnPhrase;
		}

		public String getPhone() {
			return phone;
		}

		public void setPhone(String phone) {
			this.phone = phone;
		}

		public List<TrsEntity> getTrs() {
			return trs;
		}

		public void setTrs(List<TrsEntity> trs) {
			this.trs = trs;
		}

		public List<PhrsEntity> getPhrs() {
			return phrs;
		}

		public void setPhrs(List<PhrsEntity> phrs) {
			this.phrs = phrs;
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

			private List<TrEntity> tr;

			public List<TrEntity> getTr() {
				return tr;
			}

			public void setTr(List<TrEntity> tr) {
				this.tr = tr;
			}

			/**
			 * l and exam are set independently, so a tr item with no exam key has exam null even
			 * when l is present.
			 */
			public static class TrEntity {

				private LEntity l;
				private ExamEntity exam;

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

				public static class LEntity {
					/**
					 * Elements keep whatever type Gson gives untyped JSON (String, Double, map or
					 * list), so callers must check each element's class before casting.
					 */
					private List<Object> i;

					public List<Object> getI() {
						return i;
					}

					public void setI(List<Object> i) {
						this.i = i;
					}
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

						public FEntity getF() {
							return f;
						}

						public void setF(FEntity f) {
							this.f = f;
						}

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

						public static class NEntity {
							private LEntity l;

							public LEntity getL() {
								return l;
							}

							public void setL(LEntity l) {
								this.l = l;
							}

							/**
							 * This LEntity holds a single string, unlike FEntity.LEntity below,
							 * which holds a list; both share a simple name, so references from
							 * outside must go through NEntity or FEntity.
							 */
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
		}

		public static class PhrsEntity {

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

/*
 * Gson maps a JSON object onto this bean tree by field name. Compared with the other tables, each
 * word entry here adds complexfont, phone and field strings, a single phrs object holding a list
 * of string wrappers, a syno object around an untyped list, and trs groups that carry a pos
 * string. Each tr item may carry its own field string, an l block and an exam block whose entries
 * have only n and f parts. Absent keys leave fields null because no constructor sets defaults.
 */
package com.youdao.dict.dictresult.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CKEntity {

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
		private String complexfont;
		private String phone;
		/**
		 * This field belongs to the word and is bound to the word's own "field" key; TrEntity
		 * declares a separate field of the same name that is read from each tr object, and the two
		 * are never merged.
		 */
		private String field;
		/**
		 * Typed as one object rather than a list, so Gson expects a JSON object here; the list
		 * sits one level down in l.
		 */
		private PhrsEntity phrs;
		private SynoEntity syno;
		private List<TrsEntity> trs;

		public ReturnPhraseEntity getReturnPhrase() {
			return returnPhrase;
		}

		public void setReturnPhrase(ReturnPhraseEntity returnPhrase) {
			this.returnPhrase = returnPhrase;
		}

		public String getComplexfont() {
			return complexfont;
		}

		public void setComplexfont(String complexfont) {
			this.complexfont = complexfont;
		}

		public String getPhone() {
			return phone;
		}

		public void setPhone(String phone) {
			this.phone = phone;
		}

		public String getField() {
			return field;
		}

		public void setField(String field) {
			this.field = field;
		}

		public PhrsEntity getPhrs() {
			return phrs;
		}

		public void setPhrs(PhrsEntity phrs) {
			this.phrs = phrs;
		}

		public SynoEntity getSyno() {
			return syno;
		}

		public void setSyno(SynoEntity syno) {
			this.syno = syno;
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

		public static class PhrsEntity {
			private List<LEntity> l;

			public List<LEntity> getL() {
				return l;
			}

			public void setL(List<LEntity> l) {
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

		public static class SynoEntity {
			/**
			 * SynoEntity wraps only this untyped list, so Gson drops any other keys inside the
			 * syno object.
			 */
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
				private LEntity l;
				private ExamEntity exam;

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

				public static class LEntity {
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
						private NEntity n;
						private FEntity f;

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

						public static class NEntity {
							private LEntity l;

							public LEntity getL() {
								return l;
							}

							public void setL(LEntity l) {
								this.l = l;
							}

							/**
							 * Holds a single string; FEntity.LEntity below has the same simple
							 * name but holds a list, so outside references must name the enclosing
							 * class.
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
								/**
								 * Elements take Gson's types for untyped JSON (String, Double, map
								 * or list), so code reading them must test each element's class.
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
			}
		}
	}
}

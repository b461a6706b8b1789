/*
 * Gson fills this tree of plain beans from a JSON object by matching field names to keys, from
 * source and word at the root down through trs and tr to an untyped list i. No class declares a
 * constructor, so a key missing from the JSON leaves its field null, and readers must null-check
 * each level.
 */
package com.youdao.dict.dictresult.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CFEntity {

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
		 * The annotation binds the field to "return-phrase", which is not a legal Java identifier;
		 * renaming the field does not change the key it reads.
		 */
		@SerializedName("return-phrase") private ReturnPhraseEntity returnPhrase;
		private List<TrsEntity> trs;

		public ReturnPhraseEntity getReturnPhrase() {
			return returnPhrase;
		}

		public void setReturnPhrase(ReturnPhraseEntity returnPhrase) {
			this.returnPhrase = returnPhrase;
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

			private String pluriel;
			private List<TrEntity> tr;

			public String getPluriel() {
				return pluriel;
			}

			public void setPluriel(String pluriel) {
				this.pluriel = pluriel;
			}

			public List<TrEntity> getTr() {
				return tr;
			}

			public void setTr(List<TrEntity> tr) {
				this.tr = tr;
			}

			public static class TrEntity {

				private LEntity l;

				public LEntity getL() {
					return l;
				}

				public void setL(LEntity l) {
					this.l = l;
				}

				public static class LEntity {
					/**
					 * Declared as List<Object> so Gson chooses each element's type while reading:
					 * strings stay String, numbers become Double, objects become maps and arrays
					 * become lists.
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

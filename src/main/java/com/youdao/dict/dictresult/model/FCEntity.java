package com.youdao.dict.dictresult.model;

import java.util.List;

/**
 * Gson fills this from the "fc" section: words, each with its entries (a part of speech and the
 * translations at tr/l/i). A key missing from the response leaves its field null.
 */
public class FCEntity {

	private List<WordEntity> word;

	public List<WordEntity> getWord() {
		return word;
	}

	public static class WordEntity {

		private List<TrsEntity> trs;

		public List<TrsEntity> getTrs() {
			return trs;
		}

		public static class TrsEntity {

			private String pos;
			private List<TrEntity> tr;

			public String getPos() {
				return pos;
			}

			public List<TrEntity> getTr() {
				return tr;
			}

			public static class TrEntity {

				private LEntity l;

				public LEntity getL() {
					return l;
				}

				public static class LEntity {
					/** Strings arrive as String and objects as maps (see DictResultUtils.extractFromLi). */
					private List<Object> i;

					public List<Object> getI() {
						return i;
					}
				}
			}
		}
	}
}

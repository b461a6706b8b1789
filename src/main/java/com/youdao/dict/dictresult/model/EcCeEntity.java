package com.youdao.dict.dictresult.model;

import java.util.List;

/**
 * Gson fills this from the "ec" or the "ce" section, which share one shape: words with their
 * translations (trs/tr/l/i), word forms (wfs/wf with name and value) and similar words. A key
 * missing from the response leaves its field null.
 */
public class EcCeEntity {

	private List<WordEntity> word;

	public List<WordEntity> getWord() {
		return word;
	}

	public static class WordEntity {

		private List<TrsEntity> trs;
		private List<WfsEntity> wfs;
		private List<SimilarWordsEntity> similarWords;

		public List<TrsEntity> getTrs() {
			return trs;
		}

		public List<WfsEntity> getWfs() {
			return wfs;
		}

		public List<SimilarWordsEntity> getSimilarWords() {
			return similarWords;
		}

		public static class TrsEntity {

			private List<TrEntity> tr;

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

		public static class WfsEntity {

			private WfEntity wf;

			public WfEntity getWf() {
				return wf;
			}

			public static class WfEntity {

				private String name;
				private String value;

				public String getName() {
					return name;
				}

				public String getValue() {
					return value;
				}
			}
		}

		public static class SimilarWordsEntity {

			private String similar;

			public String getSimilar() {
				return similar;
			}
		}
	}
}

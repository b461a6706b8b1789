/*
 * Nested shape of a search JSON reply: the echoed query sits in responseHeader.params.q, and the
 * hit count and documents sit under response.
 */
package com.youdao.mdict.models;

public class SearchResponse
{

	public SearchHeader responseHeader = null;

	public SearchResponseEntity response = null;

	public class SearchHeader
	{
		public SearchParams params = null;
	}

	public class SearchParams
	{
		public String q = null;
	}

	public class SearchResponseEntity
	{
		public int numFound = 0;

		public SearchResultElement[] docs = null;
	}

}

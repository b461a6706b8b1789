/*
 * One search hit, with the JSON keys id and ansnum mapped onto renamed fields.
 */
package com.youdao.mdict.models;

import com.google.gson.annotations.SerializedName;

public class SearchResultElement
{

	@SerializedName("id")
	public String resultId = null;

	@SerializedName("ansnum")
	public int answerNum = 0;

	public String title = null;

}

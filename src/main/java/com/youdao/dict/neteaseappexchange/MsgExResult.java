package com.youdao.dict.neteaseappexchange;

/**
 * Result variant whose msg carries plain text instead of items.
 */
public class MsgExResult extends ExResult {
	public String msg;
}

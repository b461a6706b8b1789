/*
 * Holds the outcome of a request: one of four status codes and an untyped result.
 */
package com.youdao.dict.model;

public class DictResponse {
	public static final int SUCCESS = 1;
	public static final int CANCELLED = 2;
	public static final int EXCEPTION = 3;
	public static final int TIMEOUT = 4;
	
	public int statusCode;
	public long endTime;
	public Object result;
	
	public DictResponse(int statusCode, Object obj) {
		this.statusCode = statusCode;
		this.result = obj;
		// The end time is set when the object is built, in milliseconds since the epoch.
		this.endTime = System.currentTimeMillis();
	}
}

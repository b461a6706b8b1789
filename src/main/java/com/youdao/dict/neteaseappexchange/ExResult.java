/*
 * Base result whose isOk counts only a code of 1 as success, so a missing code (left at 0) counts
 * as failure.
 */
package com.youdao.dict.neteaseappexchange;

import java.io.Serializable;

public class ExResult implements Serializable {

	public int code;

	public boolean isOk() {
		return code == 1;
	}
}

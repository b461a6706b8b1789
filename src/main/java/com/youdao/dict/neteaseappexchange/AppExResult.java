/*
 * Exchange result whose msg carries the list of app items; success comes from the inherited isOk.
 */
package com.youdao.dict.neteaseappexchange;

import java.util.List;

public class AppExResult extends ExResult {
    public List<ExItem> msg;
}

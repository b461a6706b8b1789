/*
 * Callback that receives the newly selected Ring.
 */
package com.youdao.dict.widget.ringprogress;

public interface OnSelectRing {
    void Selected(Ring nowSelectedRing);
}

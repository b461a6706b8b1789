/*
 * Holds a list footer's loading state, starting at NONE, and message.
 */
package com.youdao.qanda.widget.recyclerview;

public class RecyclerViewFooter {
    public enum FooterState {
        LOADING, LOADED, NONE
    }

    public FooterState state = FooterState.NONE;
    public String message;
}

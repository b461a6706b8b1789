/*
 * Lets fragments send their host activity a message code with arguments.
 */
package com.youdao.dict.player.video;

public interface OnFragmentInteractionListener {
    void onFragmentInteraction(int what, Object... obj) ;
}

package com.youdao.dict.widget.ringprogress;

/** One ring of a ring progress view; OnSelectRing hands over the ring the user selected. */
public class Ring {
}

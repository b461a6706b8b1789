/*
 * Records whether a click changed something; acceptVisitor has an empty body, so it calls no
 * visitor method.
 */
package com.netease.pdf;

class PassClickResult
{
	public final boolean changed;

	public PassClickResult (boolean _changed) {
		changed = _changed;
	}

	public void acceptVisitor(PassClickResultVisitor v) {
	}
}

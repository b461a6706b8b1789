package com.netease.pdf;

/**
 * Result of a click that hit a choice field.
 */
class PassClickResultChoice extends PassClickResult {

	public PassClickResultChoice(boolean _changed) {
		super(_changed);
	}

	@Override
	public void acceptVisitor(PassClickResultVisitor v) {
		v.visitChoice(this);
	}
}

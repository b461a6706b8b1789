package com.netease.pdf;

/**
 * Result of a click that hit a text field.
 */
class PassClickResultText extends PassClickResult {

	public PassClickResultText(boolean _changed) {
		super(_changed);
	}

	@Override
	public void acceptVisitor(PassClickResultVisitor v) {
		v.visitText(this);
	}
}

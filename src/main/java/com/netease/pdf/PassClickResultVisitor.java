/*
 * Abstract visitor with one callback for text results and one for choice results.
 */
package com.netease.pdf;

abstract class PassClickResultVisitor
{
	public abstract void visitText(PassClickResultText result);
	public abstract void visitChoice(PassClickResultChoice result);
}

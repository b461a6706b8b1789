package com.netease.pdf;

/**
 * A link of a page that points to a page of this document.
 */
public class LinkInfoInternal {

	public void acceptVisitor(LinkInfoVisitor visitor) {
		visitor.visitInternal(this);
	}
}

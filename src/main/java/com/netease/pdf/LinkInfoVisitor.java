/*
 * Abstract visitor with one callback for each link kind: external, internal and remote.
 */
package com.netease.pdf;

public abstract class LinkInfoVisitor
{
	public abstract void visitExternal(LinkInfoExternal li);
	public abstract void visitInternal(LinkInfoInternal li);
	public abstract void visitRemote(LinkInfoRemote li);
}

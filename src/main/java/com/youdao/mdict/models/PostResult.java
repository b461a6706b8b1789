/*
 * Holds the error and id fields of a post reply, both zero unless set.
 */
package com.youdao.mdict.models;

public class PostResult
{

	public int	error	= 0;

	public int	id		= 0;

}

/*
 * Gson-mapped comment record with nested author and activity counts. The JSON field "id" maps to
 * commentId, and replyTo nests the comment being answered in the same type.
 */
package com.youdao.mdict.models;

import com.google.gson.annotations.SerializedName;

public class CommentElement {
	public class ActInfo {
		public int dislikeCount = 0;
		public int likeCount = 0;
		public int replyCount = 0;
	}

	public class Author {
		public String name = null;
	}

	public ActInfo actInfo = null;
	public Author author = null;
	public String city = null;
	public String content = null;
	public int floor = 0;
	@SerializedName("id")
	public String commentId = null;
	public String item = null;

	public int replyFloor = 0;

	public long time = 0L;

	public CommentElement replyTo = null;
}

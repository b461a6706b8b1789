/*
 * Base class that gives comment-server clients the service root URL plus the shared request queue.
 */
package com.youdao.mdict.implement;

import android.content.Context;

public class CommentServerImpl extends BaseRequestImpl {

  protected static final String COMMENT_URL = "http://learn.example/pinglun";

  public CommentServerImpl(Context context) {
    super(context);
  }

}

/*
 * Builds GET URLs for the comment service and sends them on the shared Volley queue. The requests
 * list an item's comments, fetch its hot comments, post a comment or reply, and like or dislike a
 * floor. Each request's callbacks report through the single listener given to setListener; if no
 * listener is set, results are dropped. Posting and liking each keep a busy flag from send until
 * the response or error arrives, so a second call of the same kind made in the meantime is
 * ignored.
 */
package com.youdao.mdict.implement;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.youdao.dict.env.Env;
import com.youdao.mdict.models.CommentResponse;
import com.youdao.mdict.request.StringNeedLoginRequest;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class CommentRequestImpl extends CommentServerImpl {

  public interface OnCommentRequestListener {

    public void onTopCommentsRecieved(String comments);
    public void onTopCommentsQueryFailed();
    public void onCommentsRecieved(String comments);
    public void onCommentsQueryFailed();
    public void onSendCommentDone(String comment);
    public void onSendCommentFailed();
    public void onNeedLogin();
    public void onActCommentDone(boolean isLike);
    public void onActCommentFailed(String errMsg);

  }

  /**
   * Receives every result; may be null, in which case callbacks only clear the busy flags.
   */
  private OnCommentRequestListener mListener;
  /**
   * True from commitComment's send until its response or error arrives; while it is set, further
   * posts are refused.
   */
  private boolean mIsSendingComment = false;
  /**
   * Text of the post in flight, kept unencoded so the success callback can hand it back to
   * onSendCommentDone.
   */
  private String mCachedComment = null;
  /**
   * True from likeComment's send until its response or error arrives; while it is set, further
   * acts are dropped.
   */
  private boolean mIsActingComment = false;
  /**
   * Whether the pending act was exactly "like"; this is what onActCommentDone reports.
   */
  private boolean mIsActLike = true;

  public CommentRequestImpl(Context context) {
    super(context);
  }

  public void setListener(OnCommentRequestListener l) {
    mListener = l;
  }

  /**
   * Lists comments on an item. An empty or null body counts as failure, the same as a network
   * error. Calls are not guarded, so several queries may be in flight at once.
   */
  public void queryComments(String product, String item, int startFloor, int len, boolean reverse) {
    StringNeedLoginRequest request = new StringNeedLoginRequest(Request.Method.GET, formQueryCommentsUrl(product, item, startFloor, len, reverse),
            new Response.Listener<String>() {
      @Override
      public void onResponse(String response) {
        if(mListener != null) {
          if(TextUtils.isEmpty(response)) {
            mListener.onCommentsQueryFailed();
          } else {
            mListener.onCommentsRecieved(response);
          }
        }
      }
    }, new Response.ErrorListener() {
      @Override
      public void onErrorResponse(VolleyError volleyError) {
        if(mListener != null) {
          mListener.onCommentsQueryFailed();
        }
      }
    });
    requestQueue().add(request);
  }

  /**
   * Fetches the item's hot comments, asking for five. Results are handled exactly like
   * queryComments, but through the top-comment callbacks.
   */
  public void queryTopComments(String product, String item) {
    StringNeedLoginRequest request = new StringNeedLoginRequest(Request.Method.GET, formQueryTopCommentsUrl(product, item),
            new Response.Listener<String>() {
      @Override
      public void onResponse(String response) {
        if(mListener != null) {
          if(TextUtils.isEmpty(response)) {
            mListener.onTopCommentsQueryFailed();
          } else {
            mListener.onTopCommentsRecieved(response);
          }
        }
      }
    }, new Response.ErrorListener() {
      @Override
      public void onErrorResponse(VolleyError volleyError) {
        if(mListener != null) {
          mListener.onTopCommentsQueryFailed();
        }
      }
    });
    requestQueue().add(request);
  }

  /**
   * Returns true if the post was queued. Returns false if a previous post is still pending; in
   * that case nothing is sent and the listener is not called.
   */
  public boolean commitComment(String product, String item, String comment, int replyFloor) {
    boolean ret = false;
    if(!mIsSendingComment) {
      mIsSendingComment = true;
      mCachedComment = comment;
      StringNeedLoginRequest request = new StringNeedLoginRequest(Request.Method.GET, formAddCommentUrl(product, item, comment, replyFloor),
              new Response.Listener<String>() {
        @Override
        public void onResponse(String response) {
          // Cleared first, so every outcome frees the slot for the next post.
          mIsSendingComment = false;
          Gson gson = new Gson();
          CommentResponse commentRsp = gson.fromJson(response, CommentResponse.class);
          if(mListener != null) {
            // Only code 0 counts as success. Any other code fails, and so does a null parse
            // result, which Gson gives for an empty body.
            if(commentRsp != null && commentRsp.code == 0) {
              mListener.onSendCommentDone(mCachedComment);
            } else {
              mListener.onSendCommentFailed();
            }
          }
        }
      }, new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError volleyError) {
          mIsSendingComment = false;
          if(mListener != null) {
            mListener.onSendCommentFailed();
          }
        }
      });
      requestQueue().add(request);
      ret = true;
    }
    return ret;
  }

  /**
   * The act string is sent as given. Only exactly "like" is reported back as a like; any other
   * value is reported as not-like. Calls made while an act is pending are silently dropped.
   */
  public void likeComment(String product, String item, int floor, String act) {
    if(mIsActingComment == false) {
      mIsActingComment = true;
      mIsActLike = "like".equals(act);
      StringNeedLoginRequest request = new StringNeedLoginRequest(Request.Method.GET, formLikeCommentUrl(product, item, floor, act),
              new Response.Listener<String>() {
        @Override
        public void onResponse(String response) {
          mIsActingComment = false;
          Gson gson = new Gson();
          CommentResponse commentRsp = gson.fromJson(response, CommentResponse.class);
          // Code 0 is success and 201 asks for login. Anything else fails with the server's msg.
          if(commentRsp != null && commentRsp.code == 0) {
            if(mListener != null) {
              mListener.onActCommentDone(mIsActLike);
            }
          } else if(commentRsp != null && commentRsp.code == 201) {
            if(mListener != null) {
              mListener.onNeedLogin();
            }
          } else {
            if(mListener != null) {
              // A null parse result has no msg, so a fixed network-error message is passed
              // instead.
              mListener.onActCommentFailed(commentRsp != null ? commentRsp.msg : "网络异常，请重试");
            }
          }
        }
      }, new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError volleyError) {
          mIsActingComment = false;
          if(mListener != null) {
            mListener.onActCommentFailed("网络异常，请重试");
          }
        }
      });
      requestQueue().add(request);
    }
  }



  /**
   * Product, item and act are appended as given, without URL encoding; the same holds in the other
   * URL builders except for the post text and callback.
   */
  private String formLikeCommentUrl(String product, String item, int floor, String act) {
    StringBuilder builder = new StringBuilder(COMMENT_URL);
    builder.append("/act/update?product=").append(product).append("&item=").append(item).append("&floor=").
            append(floor).append("&act=").append(act).append(Env.agent().getCommonInfo());
    return builder.toString();
  }

  /**
   * The callback parameter is a fixed page address built from the item. It is URL-encoded like the
   * comment so that its slashes and colons travel as a single parameter value.
   */
  private String formAddCommentUrl(String product, String item, String comment, int replyFloor) {
    String url = "http://learn.example/zx/m/" + item;
    try {
      // URLEncoder turns spaces into '+' and reserved characters into %XX, so "a b&c" becomes
      // "a+b%26c" and cannot split the query.
      comment = URLEncoder.encode(comment, "UTF-8");
      url = URLEncoder.encode(url, "UTF-8");
    } catch (UnsupportedEncodingException e) {
    }
    StringBuilder builder = new StringBuilder(COMMENT_URL);
    builder.append("/add?product=").append(product).append("&item=").append(item).append(
            "&content=").append(comment);
    builder.append("&callback=").append(url);
    // Only a positive floor adds the reply parameter; 0 or below omits it.
    if(replyFloor > 0) {
      builder.append("&reply=").append(replyFloor);
    }
    builder.append(Env.agent().getCommonInfo());
    return builder.toString();
  }

  private String formQueryTopCommentsUrl(String product, String item) {
    int qryLen = 5;
    StringBuilder builder = new StringBuilder(COMMENT_URL);
    builder.append("/hot?product=").append(product).append("&item=").append(item).
            append("&len=").append(qryLen).append(Env.agent().getCommonInfo());
    return builder.toString();
  }

  private String formQueryCommentsUrl(String product, String item, int startFloor, int len, boolean reverse) {
    StringBuilder builder = new StringBuilder(COMMENT_URL);
    builder.append("/list?product=").append(product).append("&item=").append(item).
            append("&len=").append(len).append("&reverse=");
    if(reverse == true) {
      builder.append("true");
    } else {
      builder.append("false");
    }
    // A negative startFloor omits the parameter. For example, startFloor -1, len 20 and reverse
    // true give "/list?product=…&item=…&len=20&reverse=true" followed by the common info.
    if(startFloor >= 0) {
      builder.append("&startFloor=").append(startFloor);
    }
    builder.append(Env.agent().getCommonInfo());
    return builder.toString();
  }


}

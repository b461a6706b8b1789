/*
 * Sends a like or dislike vote on a whole item through the comment service's act/update endpoint,
 * with floor fixed at 0, over the shared Volley queue. The listener is fixed at construction. It
 * can veto a vote through onCheckVoted and it receives the outcome. Only one vote may be pending
 * at a time: mIsVoting is set when the request is queued and cleared on response or error.
 */
package com.youdao.mdict.implement;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.youdao.dict.env.Env;
import com.youdao.mdict.models.CommentResponse;
import com.youdao.mdict.request.StringNeedLoginRequest;

public class VoteRequestImpl extends CommentServerImpl {

  public interface OnVoteResponseListener {
    public void onFinish(String voted);
    public void onFailed(String errMsg);
    public void onNeedLogin();
    public boolean onCheckVoted();
  }

  private boolean mIsVoting = false;
  /**
   * Outcome as the string "true" or "false", passed to onFinish on success.
   */
  private String mPositive = null;
  private final OnVoteResponseListener mListener;

  public VoteRequestImpl(Context context, OnVoteResponseListener l) {
    super(context);
    mListener = l;
  }

  public OnVoteResponseListener getListener() {
    return mListener;
  }

  /**
   * The call is silently ignored when product or tag is empty, when a vote is pending, or when the
   * listener's onCheckVoted returns false. A null listener lets the vote proceed.
   */
  public void vote(String product, String tag, boolean positive) {
    if(!TextUtils.isEmpty(product) && !TextUtils.isEmpty(tag) && !mIsVoting) {
      if(mListener == null || mListener.onCheckVoted()) {
        mIsVoting = true;
        String act;
        if(positive) {
          act = "like";
          mPositive = "true";
        } else {
          act = "dislike";
          mPositive = "false";
        }

        StringBuilder urlBuilder = new StringBuilder(COMMENT_URL);
        urlBuilder.append("/act/update?product=").append(product).append("&item=").append(tag).append("&floor=0")
                .append("&act=").append(act).append(Env.agent().getCommonInfo());
        String url = urlBuilder.toString();

        StringNeedLoginRequest request = new StringNeedLoginRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                  @Override
                  public void onResponse(String response) {
                    mIsVoting = false;
                    Gson gson = new Gson();
                    CommentResponse commentRsp;
                    // Malformed JSON becomes null, so it takes the same failure path as an empty
                    // body.
                    try {
                      commentRsp = gson.fromJson(response, CommentResponse.class);
                    } catch (JsonParseException e) {
                      commentRsp = null;
                    }
                    if (commentRsp == null) {
                      sendErrorMsg("网络异常，请检查网络设置");
                      return;
                    }
                    if(mListener != null) {
                      // Code 0 is success and 201 requires login. Any other code fails with the
                      // fixed network-error message.
                      if (commentRsp.code == 0) {
                        mListener.onFinish(mPositive);
                      } else if(commentRsp.code == 201) {
                        mListener.onNeedLogin();
                      } else {
                        sendErrorMsg("网络异常，请检查网络设置");
                      }
                    }
                  }
                }, new Response.ErrorListener() {
          @Override
          public void onErrorResponse(VolleyError volleyError) {
            mIsVoting = false;
            sendErrorMsg("网络异常，请检查网络设置");
          }
        });
        requestQueue().add(request);
      }
    }
  }

  /**
   * Does nothing when there is no listener.
   */
  private void sendErrorMsg(String errMsg) {
    if(mListener != null) {
      mListener.onFailed(errMsg);
    }
  }
}

/*
 * Holds one Volley RequestQueue in a static field, created by the first constructed instance and
 * shared by every subclass instance.
 */
package com.youdao.mdict.implement;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

public class BaseRequestImpl {

  private static RequestQueue mRequestQueue;

  public BaseRequestImpl(Context context) {
    if(mRequestQueue == null) {
      mRequestQueue = Volley.newRequestQueue(context);
    }
  }

  protected RequestQueue requestQueue() {
    return mRequestQueue;
  }

}

/*
 * Loads the image named by the first argument given to execute, then hands it with text to a share
 * helper picked by type. doInBackground decodes a path without "://" from the activity's assets,
 * passes any other string to PictureHelper for download, and saves a decoded bitmap as a temp file
 * whose Uri goes in currentUri. onPostExecute then reads currentUri and shares, sending no image
 * when loading failed or the URL was empty. onCancelled aborts the HTTP request held in get when
 * there is one.
 */
package com.youdao.dict.share;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.youdao.dict.common.utils.PictureHelper;
import com.youdao.mdict.share.HoloShareHelper;

import java.io.IOException;
import java.io.InputStream;

import org.apache.http.client.methods.HttpGet;

public class LoadTask extends AsyncTask<String, Void, Void> {
  private HttpGet get=null;
  private Activity activity = null;
  private String shareTitle = null;
  private String shareText = null;
  private String sharePageUrl = null;
  private boolean isShare = true;
  /**
   * Written only by doInBackground and read by onPostExecute, which AsyncTask runs after the
   * background step, so the share sees the saved image or null.
   */
  private Uri currentUri;
  /**
   * Expected to be one of the SHARE_TO_ constants; any other value makes onPostExecute share
   * nothing.
   */
  private int type;
  public static final int SHARE_TO_PUBLIC = 0;
  public static final int SHARE_TO_WEIBO = 1;
  public static final int SHARE_TO_WXFRIEND = 2;
  public static final int SHARE_TO_YXFRIEND = 3;
  public static final String TYPE_SHARE_TO_PUBLIC = "public";
  public static final String TYPE_SHARE_TO_SINA = "sina";
  public static final String TYPE_SHARE_TO_WEIXIN = "weixin";
  public static final String TYPE_SHARE_TO_YIXIN = "yixin";

  public LoadTask(Activity activity, int type, String title, String share, String url) {
    this.activity = activity;
    this.type = type;
    shareTitle = title;
    shareText = share;
    sharePageUrl = url;
  }
  /**
   * With isShare false, onPostExecute skips the switch, so the task only loads and saves the
   * image.
   */
  public LoadTask(boolean isShare) {
    this.isShare = isShare;
  }
  @Override
  public Void doInBackground(String... url) {
    // Only url[0] is read; TextUtils.isEmpty is also true for null, and then the share goes out
    // with no image.
    if (TextUtils.isEmpty(url[0])) {
      currentUri = null;
    } else if (currentUri == null) {
        Bitmap bitmap = null;
        if (isCancelled()) {
          bitmap = null;
        }
        if (!TextUtils.isEmpty(url[0])) {
          // a url without a scheme refers to a file in the assets
          if (!url[0].contains("://")) {
            try {
              InputStream is = activity.getAssets().open(url[0]);
              if (is != null) {
                // The finally block closes the stream even if decoding throws; an IOException from
                // open is swallowed and leaves bitmap null.
                try {
                  bitmap = BitmapFactory.decodeStream(is);
                } finally {
                  is.close();
                }
              } 
            } catch (IOException e) {
            }
          } else {
            bitmap = PictureHelper.downloadImageBitmap(get, url[0]);
          }
          // decodeStream and the download can give null, and then no temp file is written and
          // currentUri stays null.
          if (bitmap != null) {
            currentUri = PictureHelper.saveTempBitmap(bitmap);
          }
        }
    }
    return null;
  }

  @Override
  public void onCancelled() {
    super.onCancelled();
    // get is null unless something set it; errors from abort are ignored so that cancelling does
    // not throw here.
    if (get != null) {
      try {
        get.abort();
      } catch (Exception e) {
      }
    }
  }

  @Override
  public void onPostExecute(Void r) {
    super.onPostExecute(r);
    // This runs on the UI thread, where the share helpers are called with the activity;
    // SHARE_TO_PUBLIC passes only the text and never the image.
    if (isShare){
      switch(type){
      case SHARE_TO_PUBLIC:
        PublicShare.sharePublic(activity, shareText);
        break;
      case SHARE_TO_WEIBO:
        HoloShareHelper.getInstance().shareWeibo(activity, shareText, currentUri);
        break;
      case SHARE_TO_WXFRIEND:
        WXShare.shareToFriendByWX(activity, true, shareTitle, shareText, sharePageUrl, currentUri);
        break;
      case SHARE_TO_YXFRIEND:
        YXShare.shareToFriendByYX(activity, true, shareTitle, shareText, sharePageUrl, currentUri);
        break;
      default:
        break;
      }
    }
  }
}

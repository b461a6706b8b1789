/*
 * Resolves image URLs to files in a cache directory on external storage, downloading through the
 * shared Volley queue only when no cached file exists. queryImage looks for a file named from the
 * URL's MD5Utils string. On a hit, it refreshes the file's modification time in an AsyncTask and
 * reports the path. On a miss, it issues a FileNeedLoginRequest targeting that file. Results reach
 * the listener keyed by the caller's tag, and a successful download can trigger a sweep of files
 * untouched for over seven days.
 */
package com.youdao.mdict.implement;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;
import android.text.TextUtils;

import com.android.volley.Request;
import com.youdao.ydvolley.Response;
import com.youdao.ydvolley.VolleyError;
import com.youdao.mdict.request.FileNeedLoginRequest;
import com.youdao.mdict.tools.MD5Utils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class ImageRequestImpl extends BaseRequestImpl {

  public interface OnImageRequestListener {

    public void onResponse(String strTag, String strPath);
    public void onFailed(String strTag);


  }

  private OnImageRequestListener mListener = null;
  /**
   * Time of the last cleanup sweep; the initial 0 makes the first successful download trigger one.
   */
  private long mLastDeleteFileTime = 0;


  /**
   * Maps each tag to the URL most recently requested with it.
   */
  private final Map<String, String> mUrlCache = new HashMap<String, String>();

  private final String IMAGE_CACHE_PATH = Environment.getExternalStorageDirectory().getAbsolutePath()+"/imagesCache";
  /**
   * 7 * 24 * 3600 * 1000 = 604,800,000 ms; the cast makes the multiplication long arithmetic.
   */
  private static final long SEVEN_DAYS = (long)7 * 24 * 3600 * 1000;

  public ImageRequestImpl(Context context) {
    super(context);
    // mkdirs on the .nomedia path also creates the cache root as its parent. .nomedia itself
    // becomes a directory, which the sweep skips because it only deletes plain files.
    File cacheDir = new File(IMAGE_CACHE_PATH + "/.nomedia");
    cacheDir.mkdirs();
  }

  public void setImageRequestListener(OnImageRequestListener l) {
    mListener = l;
  }

  /**
   * A hit is also answered asynchronously, so the listener never fires inside this call. An empty
   * or null tag on a hit produces no callback.
   */
  public void queryImage(String url, String tag) {
    String strFileName = getImageFilePathIfExists(url);
    if(TextUtils.isEmpty(strFileName)) {
      queryImageFromWeb(url, tag);
    } else {
      renewFileAndResponse(strFileName, tag);
    }
  }

  public void cancelQuery(String tag) {
  }

  /**
   * Runs in an AsyncTask. For example, at time T a file last touched at T minus 8 days is older
   * than T minus SEVEN_DAYS, so it is deleted.
   */
  private void deleteOldFiles() {
      AsyncTask<Void, Void, Void> deleteTask = new AsyncTask<Void, Void, Void>() {
      @Override
      protected Void doInBackground(Void... voids) {
        File cacheDir = new File(IMAGE_CACHE_PATH);
        if(cacheDir.exists() && cacheDir.isDirectory()) {
          File[] files = cacheDir.listFiles();
          long curTime = System.currentTimeMillis();
          for(File f : files) {
            if(!f.isDirectory()) {
              long lastModify = f.lastModified();
              if(lastModify < curTime-SEVEN_DAYS) {
                f.delete();
              }
            }
          }
        }
        return null;
      }
    };
    deleteTask.execute();
  }

  /**
   * Does nothing unless both path and tag are non-empty.
   */
  private void renewFileAndResponse(String filePath, String tag) {
    if(!TextUtils.isEmpty(filePath) && !TextUtils.isEmpty(tag)) {
      AsyncTask<String, Void, String[]> task = new AsyncTask<String, Void, String[]>() {

        @Override
        protected String[] doInBackground(String... strings) {
          String path = strings[0];
          renewFileIfNecessary(path);
          String[] ret = new String[2];
          ret[0] = path;
          ret[1] = strings[1];
          return ret;
        }

        @Override
        public void onPostExecute(String[] ret) {
          if(mListener != null) {
            mListener.onResponse(ret[1], ret[0]);
          }
        }

        // Touch the cached file so it is not removed by the old-file cleanup
        private void renewFileIfNecessary(String path) {
          File f = new File(path);
          if(f.exists()) {
            f.setLastModified(System.currentTimeMillis());
          }
        }

      };
      task.execute(filePath, tag);
    }
  }

  /**
   * The same URL always maps to the same .png path, whatever the image's real format.
   */
  private String getImageFilePath(String url) {
    String filePath = IMAGE_CACHE_PATH + "/" +MD5Utils.getMD5ForString(url)+".png";
    return filePath;
  }

  /**
   * Null means not cached, which queryImage treats as a miss.
   */
  private String getImageFilePathIfExists(String url) {
    String filePath = getImageFilePath(url);
    File f = new File(filePath);
    if(f.exists()) {
      return filePath;
    } else {
      return null;
    }
  }

  private void queryImageFromWeb(String url, String tag) {
    mUrlCache.put(tag, url);
    // The path comes from the URL just stored, so it equals getImageFilePath(url).
    String filePath = getImageFilePath(mUrlCache.get(tag));
    File imageFile = new File(filePath);
    // Each listener captures its own tag, so concurrent downloads report to the right caller.
    FileNeedLoginRequest request = new FileNeedLoginRequest(imageFile, Request.Method.GET, url, new ImageResponseListener(tag), new ImageErrorListener(tag));
    requestQueue().add(request);
  }

  private class ImageResponseListener implements Response.Listener<File> {

    private final String mTag;

    public ImageResponseListener(String tag) {
      mTag = tag;
    }

    @Override
    public void onResponse(File file) {
      if(file != null) {
        AsyncTask<File, Void, String> task = new AsyncTask<File, Void, String>() {
          @Override
          protected String doInBackground(File... files) {
            String filePath = null;
            if(files[0] != null) {
              File imageFile = files[0];
              // Touching the new file gives it a fresh seven-day lifetime before any sweep runs.
              imageFile.setLastModified(System.currentTimeMillis());
              // Clean up stale cache files at most once every seven days
              if(mLastDeleteFileTime < System.currentTimeMillis() - SEVEN_DAYS) {
                // Stamped before the sweep starts, so downloads that finish in between do not
                // launch another sweep.
                mLastDeleteFileTime = System.currentTimeMillis();
                deleteOldFiles();
              }
              filePath = imageFile.getPath();
            }
            return filePath;
          }
          @Override
          public void onPostExecute(String filePath) {
            if(mListener != null) {
              // filePath is null only when the task was handed a null file.
              if(filePath == null) {
                mListener.onFailed(mTag);
              } else {
                mListener.onResponse(mTag, filePath);
              }
            }
          }
        };
        task.execute(file);
      }
    }
  }

  private class ImageErrorListener implements Response.ErrorListener {

    private final String mTag;

    public ImageErrorListener(String tag) {
      mTag = tag;
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {
      // Download errors go straight to onFailed with the tag and are not retried.
      if(mListener != null) {
        mListener.onFailed(mTag);
      }
    }
  }
}

/*
 * Downloads an image through a Volley queue and writes it as a PNG into an imagesCache folder on
 * external storage, with the file named by the MD5 of the URL. doInBackground blocks on a request
 * future, saves the file and records any failure in a field. onPostExecute then reports that
 * failure, an empty path, or the URL and saved path to the Completion callback.
 */
package com.youdao.community.task;

import android.graphics.Bitmap;
import android.os.Environment;
import android.text.TextUtils;
import android.widget.ImageView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.RequestFuture;
import com.youdao.dict.common.utils.UserTask;
import com.youdao.mdict.tools.MD5Utils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * 将图片保存到本地
 */
public class SaveBitmapTask extends UserTask<Void, Void, String> {

	private static final boolean DEBUG = true;
	private static final String TAG = "SaveBitmapTask";

	private static final int TIME_OUT = 30000;
	private static final String IMAGE_CACHE_PATH = Environment.getExternalStorageDirectory()
			.getAbsolutePath()
			+ "/imagesCache";

	private RequestQueue requestQueue;
	private String url;
	private Completion callback;
	/**
	 * doInBackground sets this on failure and onPostExecute reads it; when it is non-null, it wins
	 * over the returned path.
	 */
	private Exception exception;


	public SaveBitmapTask(RequestQueue requestQueue, String url, Completion callback) {
		this.requestQueue = requestQueue;
		this.url = url;
		this.callback = callback;
	}

	@Override
	public String doInBackground(Void... params) {
		RequestFuture<Bitmap> future = RequestFuture.newFuture();
		// The future serves as both success and error listener; zero max width and height ask
		// Volley not to scale, and RGB_565 decodes without alpha.
		ImageRequest mPendingBitmapRequest = new ImageRequest(url, future, 0, 0,
				ImageView.ScaleType.CENTER_INSIDE, Bitmap.Config.RGB_565, future);
		requestQueue.add(mPendingBitmapRequest);

		File fileName = new File(getImageFilePath(url));
		FileOutputStream fos = null;
		Bitmap bitmap = null;
		try {
			// Waits at most 30 seconds; a Volley error arrives as ExecutionException and a slow
			// reply as TimeoutException.
			bitmap = future.get(TIME_OUT, TimeUnit.MILLISECONDS);
			fileName.getParentFile().mkdirs();
			fos = new FileOutputStream(fileName);

			bitmap.compress(Bitmap.CompressFormat.PNG, 80, fos);
			fos.flush();
			return fileName.getPath();
		} catch (InterruptedException e) {
			exception = e;
		} catch (ExecutionException e) {
			exception = e;
		} catch (FileNotFoundException e) {
			exception = e;
		} catch (IOException e) {
			exception = e;
		} catch (TimeoutException e) {
			exception = e;
		} finally {
			try {
				if (fos != null)
					fos.close();
			} catch (IOException e) {
			}
			// The finally block also runs on the success return, so the bitmap is recycled after
			// it has been written.
			if (bitmap != null) {
				bitmap.recycle();
			}
		}
		return null;
	}

	@Override
	public void onPostExecute(String loacalPath) {
		if (callback != null) {
			if (exception != null) {
				callback.onError(exception);
			} else {
				if (TextUtils.isEmpty(loacalPath)) {
					callback.onError(new Exception("LoacalPath is empty"));
				} else {
					callback.onSuccess(url, loacalPath);
				}
			}
		}
	}

	private String getImageFilePath(String url) {
		// The same URL always maps to the same file, so saving it again overwrites the earlier
		// copy.
		return IMAGE_CACHE_PATH + "/" + MD5Utils.getMD5ForString(url) + ".png";
	}

	public interface Completion {
		void onSuccess(String internetPath, String loacalPath);

		void onError(Exception e);
	}

}

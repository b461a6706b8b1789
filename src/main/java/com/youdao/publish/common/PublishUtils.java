/*
 * Static helpers for the publish screens. They show or hide the soft keyboard and find the
 * external temp folder and the internal save folder. They build random JPEG names and work out a
 * power-of-two bitmap sample size. They also launch the camera, the gallery picker and a 600-pixel
 * cropper. Each launcher has an Activity form and a Fragment form, so the result goes back to
 * whichever started it. Callers pass their own request codes and match them in onActivityResult.
 */
package com.youdao.publish.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.youdao.ydcropper2.YDCropperActivity;

import java.io.File;
import java.util.UUID;

public class PublishUtils {
	
    /**
     * Output width and height given to every cropper launch here.
     */
    public static final int OUTPUT_PIXEL = 600;
    
    /**
     * Filled by getRandomFileName as "publish_", a random UUID, "_", the current epoch
     * milliseconds and ".jpg".
     */
    public static final String TEMP_PHOTO_FILE_NAME = "publish_%s_%s.jpg";
    private static final String PUBLISH_DIR = "publish";
    
    public static void showSoftInputMethod(Context context, View focusView) {
        if (context != null) {
            InputMethodManager inputMgr = (InputMethodManager) context
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            // SHOW_FORCED opens the keyboard even when the system would not on its own.
            inputMgr.showSoftInput(focusView, InputMethodManager.SHOW_FORCED);
        }
    }

    public static void hideSoftInputMethod(Context context, View focusView) {
        if (context != null) {
            InputMethodManager inputMgr = (InputMethodManager) context
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            // The view's window token picks the window whose keyboard is hidden, so the view must
            // be attached.
            inputMgr.hideSoftInputFromWindow(focusView.getWindowToken(), 0);
        }
    }
    
    /**
     * App-specific external folder, created on first use so the camera can write the temp photo
     * into it.
     */
    public static File getExternalTempPath(Context context) {
		File dir = new File(context.getExternalFilesDir(null), PUBLISH_DIR);
		if (dir != null && !dir.exists()) {
			dir.mkdirs();
		}
		return dir;
	}
	
	/**
	 * True only for MEDIA_MOUNTED; a read-only mount counts as not writeable.
	 */
	public static boolean isExternalStorageWriteable() {
	    String state = Environment.getExternalStorageState();
	    if (Environment.MEDIA_MOUNTED.equals(state)) {
	        return true;
	    }
	    return false;
	}
	
	/**
	 * Unlike the temp folder, this internal folder is not created here.
	 */
	public static File getSavePath(Context context) {
		return new File(context.getFilesDir(), PUBLISH_DIR);
	}

	public static String getRandomFileName() {
		// The UUID makes two names in the same millisecond still differ.
		return String.format(PublishUtils.TEMP_PHOTO_FILE_NAME, UUID.randomUUID(), System.currentTimeMillis());
	}
	
	/*
	 * 寻找最佳采样大小的函数
	 */
	public static int findBestSampleSize(int maxWidth, int maxHeight,
	                                                   int actualWidth, int actualHeight) {
	    // Both calls use the same helper with the arguments swapped, giving the size that fits the
	    // bounds while keeping the aspect ratio.
	    int desiredWidth = getResizedDimension(maxWidth, maxHeight, actualWidth, actualHeight);
	    int desiredHeight = getResizedDimension(maxHeight, maxWidth, actualHeight, actualWidth);
	    double wr = (double) actualWidth / desiredWidth;
	    double hr = (double) actualHeight / desiredHeight;
	    // The smaller ratio keeps the decoded image at least the desired size on both sides. The
	    // loop takes the largest power of two not above it, e.g. bounds 600x600 and actual
	    // 2400x1800 give desired 600x450, ratios 4 and 4, and a result of 4.
	    double ratio = Math.min(wr, hr);
	    float n = 1.0f;
	    while ((n * 2) <= ratio) {
	        n *= 2;
	    }
	    return (int) n;
	}
	
	/**
	 * Returns the primary side fitted inside the bounds with the aspect ratio kept; a bound of 0
	 * means that side is free.
	 */
	private static int getResizedDimension(int maxPrimary, int maxSecondary, int actualPrimary,
	                                               int actualSecondary) {
	    // If no dominant value at all, just return the actual.
	    if ((maxPrimary == 0) && (maxSecondary == 0)) {
	        return actualPrimary;
	    }
	    // If primary is unspecified, scale primary to match secondary's scaling ratio.
	    if (maxPrimary == 0) {
	        // E.g. max 0x300 with actual 1000x500 gives ratio 0.6 and returns 600.
	        double ratio = (double) maxSecondary / (double) actualSecondary;
	        return (int) (actualPrimary * ratio);
	    }
	    if (maxSecondary == 0) {
	        return maxPrimary;
	    }
	    // E.g. primary height 1800, secondary width 2400, max 600x600: ratio 1.33, 600*1.33=800 is
	    // over 600, so 600/1.33=450.
	    double ratio = (double) actualSecondary / (double) actualPrimary;
	    int resized = maxPrimary;
	    if (resized * ratio > maxSecondary) {
	        resized = (int) (maxSecondary / ratio);
	    }
	    return resized;
	}
	
	public static void takePhoto(Activity activity, Uri tempPath, int requestCode) {
		Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
		intent.putExtra(MediaStore.EXTRA_OUTPUT, tempPath);
		// The full-size picture goes to EXTRA_OUTPUT; "return-data" is only a request that some
		// camera apps act on.
		intent.putExtra("return-data", true);
		activity.startActivityForResult(intent, requestCode);
	}
	
	public static void selectImage(Activity activity, int requestCode) {
		// The picker's result intent carries the chosen image's URI in getData.
		Intent intent = new Intent(Intent.ACTION_PICK);  
		intent.setType("image/*");  
		activity.startActivityForResult(intent, requestCode);
	}
	
	public static void cropImage(Activity activity, String iPath, String sPath, int requestCode){
		// The cropper is given the output size, input and output, then startCrop launches it for a
		// result under requestCode.
		YDCropperActivity.Builder builder = new YDCropperActivity.Builder(1, 1);
		builder.setOutputPixel(OUTPUT_PIXEL, OUTPUT_PIXEL);
		
		builder.setCropImageInput(iPath);
		builder.setCropImageOutput(sPath);
		builder.startCrop(activity, requestCode);
	}
	
	public static void cropImage(Activity activity, Uri data, String sPath, int requestCode){
		YDCropperActivity.Builder builder = new YDCropperActivity.Builder(1, 1);
		builder.setOutputPixel(OUTPUT_PIXEL, OUTPUT_PIXEL);
		
		// Same as the path form, but it reads from a URI such as a gallery content URI.
		builder.setCropImageInput(data);
		builder.setCropImageOutput(sPath);
		builder.startCrop(activity, requestCode);
	}

	/** The fragment forms: the result comes back to the fragment's onActivityResult. */
	public static void takePhoto(Fragment fragment, Uri tempPath, int requestCode) {
		Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
		intent.putExtra(MediaStore.EXTRA_OUTPUT, tempPath);
		intent.putExtra("return-data", true);
		fragment.startActivityForResult(intent, requestCode);
	}

	public static void selectImage(Fragment fragment, int requestCode) {
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setType("image/*");
		fragment.startActivityForResult(intent, requestCode);
	}

	public static void cropImage(Fragment fragment, String iPath, String sPath, int requestCode) {
		YDCropperActivity.Builder builder = new YDCropperActivity.Builder(1, 1);
		builder.setOutputPixel(OUTPUT_PIXEL, OUTPUT_PIXEL);
		builder.setCropImageInput(iPath);
		builder.setCropImageOutput(sPath);
		// getIntent needs the host activity as context, while starting from the fragment routes
		// the result to it.
		fragment.startActivityForResult(builder.getIntent(fragment.getActivity()), requestCode);
	}

	public static void cropImage(Fragment fragment, Uri data, String sPath, int requestCode) {
		YDCropperActivity.Builder builder = new YDCropperActivity.Builder(1, 1);
		builder.setOutputPixel(OUTPUT_PIXEL, OUTPUT_PIXEL);
		builder.setCropImageInput(data);
		builder.setCropImageOutput(sPath);
		fragment.startActivityForResult(builder.getIntent(fragment.getActivity()), requestCode);
	}
}

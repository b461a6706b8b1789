/*
 * Helpers for image work around OCR: converting pixels between ARGB and 8-bit gray, choosing a
 * black/white threshold by Otsu's method and binarising, measuring pixel spread, and scoring a
 * region's quality. It also downloads, loads and saves bitmaps. The binarising methods write into
 * one static pixel buffer, so a later call overwrites the result of an earlier one and calls from
 * more than one thread can collide. The save helpers for debugging only write in test builds and
 * ignore write errors.
 */
package com.youdao.dict.common.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.Uri;
import android.provider.MediaStore;

import com.youdao.dict.DictSetting;
import com.youdao.dict.common.HttpBase;
import com.youdao.dict.common.HttpClientFactory;
import com.youdao.dict.common.ocr.YDImage;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.params.ConnRouteParams;

public class PictureHelper {

	private static byte[] grayData;
	private static int[] pixTmp;
	private static int[] pixelData;
	private static int[] pixBW;
	private static YDImage internalImage = null;
	private static YDImage internalBWImage = null;

	public static byte[] getGrayData() {
		return grayData;
	}

	/**
	 * Writes JPEG data at quality 80 under a name ending in ".bmp", only in test builds; the
	 * folder is not created here, so a missing folder means no file and no error.
	 */
	public static void saveBitmap(Bitmap b, String foldName, String fileName) {
		if (DictSetting.isOnTest()){
			File myCaptureFile = new File(FileUtils.getUserExternalStorageDirectory().getPath() + "/Youdao/Dict/"+ foldName+"/" + fileName + ".bmp");
			try {
				BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(myCaptureFile));
				b.compress(Bitmap.CompressFormat.JPEG, 80, bos);
				bos.flush();
				bos.close();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Writes the bytes exactly as given, with no encoding, and only in test builds.
	 */
	public static void saveJpg(byte[] grayData, String fileName) {
		if (DictSetting.isOnTest()){
			try {
				FileOutputStream fs = new FileOutputStream(DictSetting.ocrImgPath() + fileName);
				fs.write(grayData, 0, grayData.length);
				fs.close();
			} catch (Throwable e) {
			}
		}
	}

	/**
	 * Builds a 256-bin histogram from the low byte of each pixel (the gray value when pixels come
	 * from grayToRGBCode). It then scans every split t, with pixels at or below t in one class and
	 * the rest in the other. For example, an image half 10 and half 200 gives the same largest
	 * variance for every t from 10 to 199, and the strict comparison keeps the first, so K is 10.
	 */
	public static int getThresholdOTSU(int[] pixel_data, int w, int h) {
		int[] data = pixel_data;
		int ptr = 0;
		float[] histGram = new float[256];
		for (ptr = 0; ptr < 256; ptr++) {
			histGram[ptr] = 0.0f;
		}

		int y, x;
		for (y = 0; y < h; y++) {
			for (x = 0; x < w; x++) {
				histGram[(data[y * w + x] & 0xff)]++;
			}
		}

		int K = 0;
		int t;

		float n, n1, n2;
		float total;
		float m1, m2, u;
		float mu1, mu2;
		float p1, p2;
		float v;
		float max;

		total = 0;
		m1 = 0;
		m2 = 0;
		max = 0.0f;
		n1 = 0.0f;
		n2 = 0.0f;
		n = 0.0f;

		for (t = 0; t < 256; t++) {
			n += histGram[t];
			total += t * histGram[t];
		}

		n2 = n;
		m2 = total;
		// pick the threshold with the largest between-class variance
		for (t = 0; t < 256; t++) {
			n1 += histGram[t];
			n2 -= histGram[t];

			m1 += t * histGram[t];
			m2 -= t * histGram[t];
			// An empty class divides by zero and gives NaN, and NaN never passes the v > max test,
			// so such splits are skipped; if no split beats 0, K stays 0.
			mu1 = m1 / n1;
			mu2 = m2 / n2;
			p1 = n1 / (n1 + n2);
			p2 = 1.0f - p1;
			u = mu1 * p1 + mu2 * p2;
			v = (mu1 - u) * p1 * (mu1 - u) + (mu2 - u) * p2 * (mu2 - u);

			if (v > max) {
				K = t;
				max = v;
			}
		}

		return K;
	}

	/**
	 * Pixels brighter than the Otsu threshold become opaque white and the rest opaque black; only
	 * the first w*h entries of the reused buffer are written.
	 */
	public static int[] grayToBW(int[] imgTmp, int w, int h) {
		int[] img = imgTmp;
		int K = getThresholdOTSU(img, w, h);
		int y, x;
		// Allocated when missing or too small, otherwise reused. The returned array is overwritten
		// by the next call, so keep a copy if needed.
		if (null == pixBW || pixBW.length < h * w) {
			pixBW = new int[h * w];
		}

		for (y = 0; y < h; y++) {
			for (x = 0; x < w; x++) {
				if ((img[y * w + x] & 0xff) > K) {
					pixBW[y * w + x] = 0xffffffff;
				} else {
					pixBW[y * w + x] = 0xff000000;
				}
			}
		}

		return pixBW;
	}

	public static YDImage grayToBW(YDImage image) {
		int[] img = grayToBW(image.getRawData(), image.getWidth(), image.getHeight());
		YDImage binaryImg;
		binaryImg = new YDImage(img, image.getWidth(), image.getHeight(), 2);
		return binaryImg;
	}

	/**
	 * Returns the population standard deviation of all pixel values, or 0 for a null image; an
	 * image with no pixels gives NaN because the mean divides by zero.
	 */
	public static float getSTD(YDImage ydImage) {
		if (null == ydImage) {
			return 0;
		}
		int w, h, i, j;
		float varValue = 0, mean = 0;
		w = ydImage.getWidth();
		h = ydImage.getHeight();

		for (j = 0; j < h; j++)
			for (i = 0; i < w; i++) {
				mean += ydImage.getPixel(j, i);
			}
		mean /= w * h;

		for (j = 0; j < h; j++)
			for (i = 0; i < w; i++) {
				varValue += (ydImage.getPixel(j, i) - mean)
						* (ydImage.getPixel(j, i) - mean);
			}
		varValue = (float) Math.sqrt(varValue / (w * h));
		return varValue;
	}

	/**
	 * A null rect means the whole picture and scores 1.0; otherwise the region is cut from the
	 * shared internalImage, which must already be set.
	 */
	public static float getPictureQuarity(Rect rect) throws Exception {
		float result;
		if (rect == null) {
			result = 1.0f;
		} else {
			internalImage.setRect(rect);
			YDImage ydImage = internalImage.getRectImage(rect);
			ydImage.setType(internalImage.getType());
			result = ydImage.getPictureQuality(1, 40.0f, 100.0f, 5000.0f);
		}
		return result;
	}

	public int unsignedByte2Int(byte b) {
		// For example, (byte) 0xF0, which is -16, becomes 240.
		return (int) b & 0xFF;
	}

	/**
	 * Copies one gray level into R, G and B with full alpha, for example 0x80 becomes 0xff808080;
	 * it expects 0 to 255, since larger values spill into other channels.
	 */
	public static int grayToRGBCode(int g1) {
		int R, G, B;

		R = g1;
		G = g1 << 8;
		B = g1 << 16;

		return 0xff000000 | R | G | B;
	}

	/**
	 * A test picture made ready for the OCR job: a gray copy (each pixel through rgbToGrayCode and
	 * grayToRGBCode), the form the camera frames reach the engine in.
	 */
	public static Bitmap prePixForTest(Bitmap bitmap) {
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		int[] pixels = new int[w * h];
		bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
		for (int i = 0; i < pixels.length; i++) {
			pixels[i] = grayToRGBCode(rgbToGrayCode(pixels[i]));
		}
		return Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
	}

	public static int rgbToGrayCode(int RGB) {
		int R, G, B;
		int tmp;
		B = RGB & 0x000000ff;
		G = (RGB >> 8) & 0x000000ff;
		R = (RGB >> 16) & 0x000000ff;
		// Uses the BT.601 luma weights and adds 0.5 to round; for example, pure red gives 76.745,
		// which truncates to 76.
		tmp = (int) (R * 0.299 + G * 0.587 + B * 0.114 + 0.5);
		return tmp;
	}

	/**
	 * download an image bitmap which is in http server
	 */
	public static Bitmap downloadImageBitmap(HttpGet httpGet, String url) {
		HttpClientFactory.MyHttpClient httpClient = null;
		Bitmap imageBitmap = null;
		try {
			httpClient = HttpClientFactory.getHttpClient();
			final HttpGet getRequest = new HttpGet(url);

			// setup a proxy for http request
			HttpHost proxy = HttpBase.getProxy();
			ConnRouteParams.setDefaultProxy(getRequest.getParams(), proxy);

			HttpResponse response = httpClient.execute(getRequest);
			HttpEntity entity = response.getEntity();

			System.gc();

			// Any 2xx status is accepted; any other status returns null without decoding.
			if (response.getStatusLine().getStatusCode() / 100 == 2) {
				InputStream ins = entity.getContent();
				try {
					imageBitmap = BitmapFactory.decodeStream(ins);
				} catch (Exception e) {
					System.gc();
				}
				ins.close();
			}
			// The entity is consumed even when nothing was decoded.
			entity.consumeContent();

			// Any exception or Error, such as running out of memory while decoding, is swallowed
			// and gives null; the client is recycled in every case.
			return imageBitmap;
		} catch (Exception e) {
		} catch (Error oom) {

		} finally {
			if (httpClient != null) {
				httpClient.recycle();
			}
		}
		return null;
	}

	/**
	 * @return the saved image uri
	 */
	public static Uri saveTempBitmap(Bitmap bitmap) {
		Uri imgUri = null;
		try {
			File folder = new File(DictSetting.sdcardRootDir());
			folder.mkdirs();
			File pictureFile = new File(folder, "dailyImgCache.png");
			FileOutputStream fos = new FileOutputStream(pictureFile);
			bitmap.compress(Bitmap.CompressFormat.PNG, 90, fos);
			fos.flush();
			fos.close();

			imgUri = Uri.fromFile(pictureFile);
		} catch (Exception e) {

		}
		return imgUri;
	}

	/**
	 * @return the saved image uri with max quality. (100)
	 */
	public static Uri saveTempBitmapMaxQuality(Bitmap bitmap) {
		Uri imgUri = null;
		try {
			File folder = new File(DictSetting.sdcardRootDir());
			folder.mkdirs();
			File pictureFile = new File(folder, "temp.png");
			FileOutputStream fos = new FileOutputStream(pictureFile);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
			fos.flush();
			fos.close();

			imgUri = Uri.fromFile(pictureFile);
		} catch (Exception e) {

		}
		return imgUri;
	}

	/**
	 * Returns null when the content resolver cannot load the URI.
	 */
	public static Bitmap getBitmapFromUri(Context context, Uri uri) {
		Bitmap imgBitmap = null;
		try {
			imgBitmap = MediaStore.Images.Media.getBitmap(context.getContentResolver(), uri);
		} catch (Exception e) {
		}
		return imgBitmap;
	}

}

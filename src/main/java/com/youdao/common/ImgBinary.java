/*
 * Exposes a native image library, loaded when the class initializes, through a lazily created
 * shared instance. Construction registers the native class and builds native state. destroyEngine
 * clears the shared reference before tearing that state down, so the next getInstance builds a
 * fresh instance. Callers load an image through a setImage overload, then set bounds, crop,
 * algorithm, output size or a mask path, and read back byte arrays or scores. Most wrappers run
 * under the instance lock, swallow any Throwable from the native call, and treat a false or null
 * native result as failure by throwing RuntimeException.
 */
package com.youdao.common;

import com.youdao.common.log.YLog;

public class ImgBinary {

	// load library at the begin
	private static String TAG = "OCR";
	static {
		// A missing library becomes a RuntimeException thrown from the static initializer. Class
		// initialization then fails with an ExceptionInInitializerError, and the class stays
		// unusable.
		try {
			System.loadLibrary("binary");
		} catch (UnsatisfiedLinkError e) {
			throw new RuntimeException("ImgBinary loadLibrary failed!");
		}
	}

	// for jni
	private int mNativeData;
	// for signleton
	private static volatile ImgBinary instance = null;

	// get the singleton reference
	public static ImgBinary getInstance() {
		// First checking
		if (instance == null) {
			// The volatile field plus a second check under the class lock ensure only one thread
			// constructs the instance. Once the instance exists, the first check skips locking.
			// destroyEngine takes the same class lock.
			synchronized (ImgBinary.class) {
				// Second checking
				if (instance == null) {
					instance = new ImgBinary();
				}
			}
		}
		return instance;
	}

	// construction of ImgBinary
	public ImgBinary() throws RuntimeException {

		boolean res = init();
		// A failed init aborts construction. getInstance then propagates the exception, and
		// instance stays null for the next attempt.
		if (!res) {
			throw new RuntimeException("ImgBinary init failed!");
		}
	}

	protected synchronized boolean init() {
		boolean res = false;
		// Any Throwable from either native call, including a link error, is swallowed and shows up
		// only as a false result.
		try {
			ImgBinary.nativeClassInit();
			res = nativeConstruct();
		} catch (Throwable e) {
		}
		return res;
	}

	@Deprecated
	public void destroyEngine() {
		YLog.d(TAG, "nativeDestroy ..");
		// Clears the singleton before destroying native state, so getInstance builds a new one.
		// Locks the class and then the instance, so it waits for synchronized instance
		// methods.
		synchronized (ImgBinary.class) {
			ImgBinary.instance = null;
			synchronized (this) {
				nativeDestroy();
			}
		}
		YLog.d(TAG, "nativeDestroy ed");
	}

	// img_width is physical width
	public synchronized boolean setImage(byte[] img, int width, int height) {
		boolean res = false;
		try {
			// The region arguments are filled with -1. The result is always true, because the
			// delegate throws on failure.
			res = setImage(img, width, height, -1, -1, -1, -1);
		} catch (Throwable e) {
		}
		if (res == false) {
			throw new RuntimeException("JNI error");
		}
		return res;
	}

	public synchronized boolean setImage(String filename) {
		boolean res = false;
		try {
			res = nativeSetImageFile(filename);
		} catch (Throwable e) {
		}
		if (res == false) {
			throw new RuntimeException("JNI error");
		}
		return res;
	}

	// my_img_width is physical width
	// my_img_width,my_img_height,x,y,w,h
	public synchronized boolean setImage(byte[] img, int width, int height,
			int real_x, int real_y, int real_w, int real_h) {
		boolean res = false;
		try {
			res = nativeSetImage(img, width, height, real_x, real_y, real_w,
					real_h);
		} catch (Throwable e) {
		}
		// A native false and a caught Throwable end the same way, so the exception message does
		// not tell them apart.
		if (res == false) {
			throw new RuntimeException("JNI error");
		}
		return res;
	}

	// my_img_width is physical width
	// z - page rotate degree:0, 90, 180, 270;
	// v - picture rotate degree
	public synchronized boolean setImage(byte[] img, int width, int height,
			int z, int v) {
		boolean res = false;
		try {
			YLog.d(TAG, "nativeSetImageXYZV (");
			// A null img fails at img.length inside the try. That failure is caught, logged, and
			// reported as a JNI error.
			YLog.d(TAG, "img.size=" + img.length + ", w=" + width + ",h="
					+ height + ",z=" + z + ",v=" + v + ")");
			res = nativeSetImageXYZV(img, width, height, z, v);
			YLog.d(TAG, "nativeSetImageXYZV ed");
		} catch (Throwable e) {
			YLog.d(TAG, "nativeSetImageXYZV failed");
		}
		if (res == false) {
			throw new RuntimeException("JNI error");
		}
		return res;
	}

	public synchronized boolean setBound(int whole_width, int whole_height,
			int real_x, int real_y, int real_w, int real_h) {
		boolean res = false;
		try {
			res = nativeSetBound(whole_width, whole_height, real_x, real_y,
					real_w, real_h);
		} catch (Throwable e) {
		}
		if (res == false) {
			throw new RuntimeException("JNI error");
		}
		return res;
	}

	// physical width and height
	public synchronized boolean cropRotate(int x0, int y0, int x1, int y1,
			int angle) {
		boolean res = false;
		try {
			res = nativeCropRotate(x0, y0, x1, y1, angle);
		} catch (Throwable e) {
		}
		if (res == false) {
			throw new RuntimeException("JNI error");
		}
		return res;
	}

	// invert:2 draw:1
	public synchronized boolean binaryzationByInvertMode(int mode) {
		// The native call returns nothing, so res starts true and only a thrown error marks
		// failure.
		boolean res = true;
		try {
			nativeBinaryByInvertMode(mode);
		} catch (Throwable e) {
			res = false;
		}
		if (res == false) {
			throw new RuntimeException("JNI error");
		}
		return res;
	}

	// algo: 0 ibn; 1 otsu; 2 obt
	public synchronized boolean setBinaryAlg(int alg) {
		// Delegates with upsideDown set to false.
		return setBinaryAlg(alg, false);
	}

	public synchronized boolean setBinaryAlg(int alg, boolean upsideDown) {
		boolean res = false;
		try {
			res = nativeSetBinaryAlg(alg, upsideDown);
		} catch (Throwable e) {
		}
		if (res == false) {
			throw new RuntimeException("JNI error");
		}
		return res;
	}

	public synchronized boolean setSmallSize(int width, int height) {
		boolean res = false;
		try {
			res = nativeSetSmallSize(width, height);
		} catch (Throwable e) {
		}
		if (res == false) {
			throw new RuntimeException("JNI error");
		}
		return res;
	}

	public synchronized byte[] getBinaryImg() {
		byte[] res = null;
		try {
			res = nativeGetBinaryImg();
		} catch (Throwable e) {
		}
		if (res == null) {
			throw new RuntimeException("JNI error");
		}
		return res;
	}

	public boolean isHighQuality() {
		float q = getImgQuality();
		// Quality counts as high only in [0, 0.65). For example, 0.5 passes, while 0.65 and the -1
		// value do not.
		return (q < 0.65 && q >= 0);
	}

	// 计算图像质量
	// 确保先调用了setImage
	// 返回值：0-0.65 高质量 高于0.65或-1表示质量不佳。
	public float getImgQuality() {
		// This method is neither synchronized nor wrapped. A native error reaches the caller as
		// thrown, and the call does not wait on the instance lock that the setters hold.
		float res = nativeGetImgQuality();
		return res;
	}

	public byte[] getBinaryBmp() {
		byte[] res = null;
		try {
			// Unlike getBinaryImg, this method is not synchronized. A null result or any native
			// error still becomes a RuntimeException.
			res = nativeGetBinaryBmp();
		} catch (Throwable e) {
		}
		if (res == null) {
			throw new RuntimeException("JNI error");
		}
		return res;
	}

	public synchronized boolean setMaskPath(int maskPntCnt, double[] maskX,
			double[] maskY, double maskWidth, int x0, int y0) {
		boolean res = false;
		try {
			// The point count and coordinate arrays are passed unchecked, and any native failure
			// is reported as a JNI error.
			res = nativeSetMaskPath(maskPntCnt, maskX, maskY, maskWidth, x0, y0);
		} catch (Throwable e) {
		}
		if (res == false) {
			throw new RuntimeException("JNI error");
		}
		return res;
	}

	public synchronized boolean validInMask(int left, int top, int width,
			int height, float pointthres, float widththres) {
		boolean res = false;
		try {
			res = nativeValidInMask(left, top, width, height, pointthres,
					widththres);
		} catch (Throwable e) {
			// Only a native error is thrown; a false answer is returned.
			throw new RuntimeException("JNI error");
		}
		return res;
	}

	public synchronized float intersecInMask(int left, int top, int width,
			int height, float pointthres, float widththres) {
		try {
			// The native float is returned as is. Only a thrown error is turned into a
			// RuntimeException.
			float res = nativeIntersecInMask(left, top, width, height,
					pointthres, widththres);
			return res;
		} catch (Throwable e) {
			throw new RuntimeException("JNI error");
		}
	}

	private native boolean nativeCancel();

	private native boolean nativeClear();

	// jni
	private static native void nativeClassInit();

	// jni
	private native boolean nativeConstruct();

	// jni
	private native void nativeDestroy();

	// jni
	private native boolean nativeSetImage(byte[] img, int width, int height,
			int real_x, int real_y, int real_w, int real_h);

	// jni
	private native boolean nativeSetImageXYZV(byte[] img, int width, int height,
			int z, int v);

	// jni
	private native boolean nativeSetImageFile(String filename);

	// jni
	private native boolean nativeSetBound(int whole_width, int whole_height,
			int real_x, int real_y, int real_w, int real_h);

	// jni
	private native boolean nativeCropRotate(int x0, int y0, int x1, int y1,
			int angle);

	// jni invert:2 draw:1
	private native void nativeBinaryByInvertMode(int mode);

	// jni
	private native boolean nativeSetBinaryAlg(int alg, boolean isFlip);

	// jni
	private native boolean nativeSetSmallSize(int width, int height);

	// jni
	private native byte[] nativeGetBinaryImg();

	// jni
	private native byte[] nativeGetBinaryBmp();

	// jni
	private native float nativeGetImgQuality();

	// get path
	// jni
	private native boolean nativeSetMaskPath(int maskPntCnt, double[] maskX,
			double[] maskY, double maskWidth, int x0, int y0);

	// jni
	private native boolean nativeValidInMask(int left, int top, int width,
			int height, float pointthres, float widththres);

	private native float nativeIntersecInMask(int left, int top, int width,
			int height, float pointthres, float widththres);
}

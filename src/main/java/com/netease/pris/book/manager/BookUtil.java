/*
 * Persists a book's table of contents and spine as versioned JSON files named from a book id, and
 * loads them back into NavPoint lists; it also resizes and crops bitmaps. generateID derives such
 * an id from a file's path and length. SaveToc and SaveSpine replace any existing file through
 * SaveTocToFile, while getToc and getSpine read through getTocFromFile, which discards a file of
 * another version. Each bitmap helper returns null on null input or when memory runs out.
 */
package com.netease.pris.book.manager;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.util.Log;

import com.netease.pris.book.model.NavPoint;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BookUtil {
	private static final String TAG = "BookUtil";
	/**
	 * Suffixes added to the book id to name the spine and table-of-contents files.
	 */
	private static final String SPINE_EXT = ".spn";
	private static final String TOC_EXT = ".toc";
	/**
	 * Written into every saved file; on load, a file whose version differs is deleted.
	 */
	private static final int BOOK_TOC_VERSION = 1;
	private static final String TOC_PATH = "";


	/**
	 * Hashes the path, joins that hash with the file length as text, hashes the result again and
	 * prefixes "Lc". For example, a path hash of 12 and a length of 345 hash the text "12345". A
	 * missing file returns an empty string.
	 */
	public static final String generateID(String path) {
		File file = new File(path);
		if(file == null || !file.exists()) return "";
		int namehashcode = path.hashCode();
		long filelength = file.length();
		int total = ("" + namehashcode + filelength).hashCode();
		return "Lc" + total;
	}

	/**
	 * The old spine file is removed first, so a failed write cannot leave stale data; the id
	 * itself serves as the file path stem.
	 */
	public static boolean SaveSpine(String id, List<NavPoint> spine) {
		File spineFile = new File(id + BookUtil.SPINE_EXT);
		if(spineFile.exists())
			spineFile.delete();

		return SaveTocToFile(spineFile, id, spine);
	}

	public static boolean SaveToc(String id, List<NavPoint> toc) {
		File tocFile = new File(id + BookUtil.TOC_EXT);

		if(tocFile.exists())
			tocFile.delete();

		return SaveTocToFile(tocFile, id, toc);
	}
	
	/**
	 * Removes both the .toc and .spn files for the id; File.delete simply returns false for a file
	 * that is absent.
	 */
	public static void deleteToc(String id){
		File tocFile = new File(id + BookUtil.TOC_EXT);
		tocFile.delete();
		tocFile = new File(id + BookUtil.SPINE_EXT);
		tocFile.delete();
	}

	public static List<NavPoint> getSpine(String id) {
		return getTocFromFile(id, BookUtil.SPINE_EXT);
	}

	public static List<NavPoint> getToc(String id) {
		return getTocFromFile(id, BookUtil.TOC_EXT);
	}

	/**
	 * Writes {version, toc:[{order, level, text, contenthref, chapterid, size}]} in a single
	 * write, using the platform default charset. Any JSON or I/O error makes it return false.
	 */
	private static boolean SaveTocToFile(File tocFile, String id, List<NavPoint> toc) {
		boolean saved = false;


		checkBookPath();

		JSONObject jsoToc = new JSONObject();
		JSONArray jsa = new JSONArray();
		FileOutputStream fos = null;
		try {
			jsoToc.put("version", BOOK_TOC_VERSION);
			for(NavPoint np : toc) {
				JSONObject jso = new JSONObject();
				jso.put("order", np.Order);
				jso.put("level", np.Level);
				jso.put("text", np.Text);
				jso.put("contenthref", np.ContentHRef);
				jso.put("chapterid", np.ChapterId);
				jso.put("size", np.Size);
				jsa.put(jso);
			}
			jsoToc.put("toc", jsa);

			fos = new FileOutputStream(tocFile);
			fos.write(jsoToc.toString().getBytes());
			Log.i(TAG, "toc file lenght:" + tocFile.length());
			saved = true;
		} catch(JSONException e){
			e.printStackTrace();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}finally{
			if(fos != null){
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		// Runs after the stream is closed, so a half-written file is never later read as a valid
		// TOC.
		if(saved == false && tocFile.exists())
			tocFile.delete();
		return saved;
	}

	/**
	 * Returns null when the file is missing, unreadable, malformed or of another version. A
	 * matching file yields NavPoints in their stored order, and the opt getters fill in defaults
	 * for absent keys.
	 */
	private static List<NavPoint> getTocFromFile(String id, String ext) {
		List<NavPoint> toc = null;

		File tocFile = new File(TOC_PATH + id +ext);
		if(!tocFile.exists())
			return null;

		boolean delete = false;
		FileInputStream is = null;
		try	{
			is = new FileInputStream(tocFile);
			// The buffer is sized from the file length, and the bytes are decoded with the default
			// charset, matching how they were written.
			int len = (int)tocFile.length();
			byte[] buf = new byte[len];
			is.read(buf);
			String str = new String(buf);		
			toc = new ArrayList<NavPoint>();
			JSONObject jsoToc = new JSONObject(str);
			int version = jsoToc.optInt("version");
			// Deletion waits for the finally block, after the stream is closed; the caller gets
			// null and has to rebuild the list.
			if(version != BOOK_TOC_VERSION) {
				//判断版本号不一致，删除当前toc文件
				delete = true;
				toc = null;
			} else {
				JSONArray jsa = jsoToc.optJSONArray("toc");
				for(int i = 0; i < jsa.length(); ++i) {
					JSONObject jso = (JSONObject)jsa.get(i);
					int order = jso.optInt("order");
					int level = jso.optInt("level");
					// Order and level go to the constructor, and the remaining fields are assigned
					// afterwards.
					NavPoint np = new NavPoint(order, level);
					np.Text = jso.optString("text");
					np.ContentHRef = jso.optString("contenthref");
					np.Size = jso.optInt("size");
					np.ChapterId = jso.optString("chapterid");

					toc.add(np);
				}
			}
		}catch(FileNotFoundException e) {
			e.printStackTrace();
			toc = null;
		} catch (IOException e) {
			e.printStackTrace();
			toc = null;
		} catch (JSONException e) {
			e.printStackTrace();
			toc = null;
		}finally{
			if(is != null){
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if(delete) 
				tocFile.delete();
		}
		return toc;
	}

	/**
	 * Creates the TOC_PATH directory tree if it is absent, before any file is written.
	 */
	private static void checkBookPath() {
		File path = new File(BookUtil.TOC_PATH);
		if(!path.exists())
			path.mkdirs();
	}

	/**
	 * Scales both axes by dstWidth / width to keep the aspect ratio, so a 200x300 bitmap with
	 * dstWidth 100 becomes 100x150. The source bitmap is not recycled here.
	 */
	public static Bitmap getScaleBitmapByWidth(Bitmap bitmap, int dstWidth) {
		Bitmap resizeBmp = null;
		if (null == bitmap) {
			return resizeBmp;
		}
		try {
			int w = bitmap.getWidth();
			int h = bitmap.getHeight();
			float scaleWidth = ((float)dstWidth) / w;
			Matrix matrix = new Matrix();
			matrix.postScale(scaleWidth, scaleWidth);
			resizeBmp = Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix, true);
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		}
		return resizeBmp;
	}
	
	/**
	 * Scales by dstHeight / height instead, so a 200x300 bitmap with dstHeight 150 becomes
	 * 100x150.
	 */
	public static Bitmap getScaleBitmapByHeight(Bitmap bitmap, int dstHeight) {
		Bitmap resizeBmp = null;
		if (null == bitmap) {
			return resizeBmp;
		}
		try {
			int w = bitmap.getWidth();
			int h = bitmap.getHeight();
			float scaleHeight = ((float)dstHeight) / h;
			Matrix matrix = new Matrix();
			matrix.postScale(scaleHeight, scaleHeight);
			resizeBmp = Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix, true);
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		}
		return resizeBmp;
	}
	
	/**
	 * Crops a full-width strip dstHeight tall, centred on the point one third of the way down.
	 * With h=900 and dstHeight=200, the start is 300-100=200, giving rows 200 to 399. If half of
	 * dstHeight exceeds h/3, the strip starts at the top. Shorter bitmaps are returned unchanged,
	 * and the input is not recycled.
	 */
	public static Bitmap getAThirdHeightBitmap(Bitmap bitmap, int dstHeight){
		if (null == bitmap) {
			return null;
		}
		Bitmap tmpBmp = bitmap;
    	try{
        	int w = bitmap.getWidth();
        	int h = bitmap.getHeight();
        	if(h >= dstHeight){
        		int nStartY = h/3;
        		if(dstHeight/2  <= nStartY){
        			nStartY -= dstHeight/2;
        		}else{
        			nStartY = 0;
        		}
        		tmpBmp = Bitmap.createBitmap(bitmap, 0, nStartY, w, dstHeight);
        	}
    	}catch(OutOfMemoryError e){
    		tmpBmp = null;
    		e.printStackTrace();
    	}
    	return tmpBmp;
    }
	
	/**
	 * Crops a centred strip of dstWidth: with w=800 and dstWidth=400 it takes x 200 to 600. When
	 * cropping yields a new bitmap, the input is recycled, so callers must use only the returned bitmap. A narrower
	 * bitmap is returned as is.
	 */
	public static Bitmap getHalfWidthBitmap(Bitmap bitmap, int dstWidth){
		Bitmap tmpBmp = null;
		if (null == bitmap) {
			return tmpBmp;
		}
    	try{
    		tmpBmp = bitmap;
        	int w = bitmap.getWidth();
        	int h = bitmap.getHeight();
        	if(w >= dstWidth){
        		tmpBmp = Bitmap.createBitmap(bitmap, w/2 - dstWidth/2, 0, dstWidth, h);
        		if(tmpBmp != bitmap)
        			bitmap.recycle();
        	}
    	}catch(OutOfMemoryError e){
    		// createBitmap fails before recycle runs, so the caller still owns an intact input
    		// bitmap.
    		tmpBmp = null;
    		e.printStackTrace();
    	}
    	return tmpBmp;
    }
	
}

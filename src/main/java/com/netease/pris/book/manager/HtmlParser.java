/*
 * Serves one HTML or HTM file as a one-chapter book. openBook in the base class stores the path
 * and id and calls iniBook, which builds a Book whose spine has one entry pointing at the file and
 * picks a text encoding from the file's first bytes. getChapter hands that entry's href to
 * HtmlReader, and getImage and getOriginalImage decode images by href, retrying when memory runs
 * out. closeBook drops the path and the Book, so spine, toc and chapter calls need a new openBook
 * after it.
 */
package com.netease.pris.book.manager;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.netease.pris.book.formats.html.HtmlReader;
import com.netease.pris.book.model.Book;
import com.netease.pris.book.model.MimeType;
import com.netease.pris.book.model.NavPoint;
import com.netease.pris.book.model.PrisTextChapter;
import com.netease.pris.book.model.TextChapter;
import com.netease.pris.book.natives.NEFile;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class HtmlParser extends ParserBase {

	private final static String TAG = "HtmlParser";
	
	public HtmlParser()
	{
		
	}
	
	@Override
	public boolean canAcceptType(MimeType type, MimeType subMine, String extTye) {
		// The extension argument is ignored; it is enough for either the main type or the sub type
		// to be TEXT_HTML or TEXT_HTM.
		return (type != null && type.equals(MimeType.TEXT_HTML)
				|| (type != null && type.equals(MimeType.TEXT_HTM)
				|| (subMine != null && subMine.equals(MimeType.TEXT_HTML)) 
				|| (subMine != null && subMine.equals(MimeType.TEXT_HTM))));
	}
	public void closeBook()
	{
		this.mPath = null;
		this.mBook = null;
	}

	public TextChapter getChapter(NavPoint spn) {
		TextChapter tc = null;
		try {
			// The spine entry's href is the file path set in iniBook, so this reads the whole
			// file; any exception is printed and null is returned.
			HtmlReader reader = new HtmlReader(mBook, spn.ContentHRef);
			tc = reader.readBook();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return tc;
	}

	@Override
	public PrisTextChapter getCopyOfTextChapter(NavPoint snp) {
		return null;
	}

	@Override
	public int getChapterType() {
		// Overrides the base class's explicit mode, since the book has a single spine entry
		// covering the whole file.
		return IParser.CHAPTER_INDETERMINATE;
	}

	/**
	 * Tries at most three times. An OutOfMemoryError frees memory and tries again, and three such
	 * failures end in null. Any other exception returns null at once. The caller's opts is changed
	 * in place.
	 */
	public Bitmap getImage(String href, float maxWidth, float maxHeight, BitmapFactory.Options opts) {
		Bitmap bitmap = null;
		InputStream is = null;
		int retryCount = 0;
		while (retryCount < 3) {
			retryCount++;
			try {
				NEFile nf = NEFile.createFileByPath(href);
				// A bounds-only request fills opts.outWidth and opts.outHeight and returns null.
				if (opts.inJustDecodeBounds) {
					is = nf.getInputStream();
					BitmapFactory.decodeStream(is, null, opts);
					is.close();
				} else {
					
					// read the image bounds first to compute the sample size
					opts.inJustDecodeBounds = true;
					is = nf.getInputStream();
					BitmapFactory.decodeStream(is, null, opts);
					is.close();
					
					// The larger of the two shrink ratios wins. For example, a 2000x1000 image
					// with limits of 500x800 gives ws 4 and hs 1.25, so inSampleSize becomes 4.
					float ws = opts.outWidth / maxWidth;
					float hs = opts.outHeight / maxHeight;
									
					if (ws > hs) {
						hs = ws;
					}
									
					opts.inSampleSize = Math.round(hs);
									
					// An image well inside the limits gives ratios under 0.5, which round to 0, so
					// the sample size is clamped to 1 and the image is not shrunk.
					if (opts.inSampleSize < 1) {
						opts.inSampleSize = 1;
					}

					// The bounds pass used up the first stream and left the flag set, so the flag
					// is cleared and a fresh stream is opened to get pixels.
					opts.inJustDecodeBounds = false;
					is = nf.getInputStream();
					bitmap = BitmapFactory.decodeStream(is, null, opts);
					is.close();
				}
				is = null;
				return bitmap;
			} catch (OutOfMemoryError e) {
				Log.e(TAG, "loadBitmap load bitmap oom error = " + e.getMessage());
				if (bitmap != null) {
					bitmap.recycle();
					bitmap = null;
				}
				// The same opts object goes into the retry, so any pending decode on it is
				// cancelled first, and the flag is cleared so the retry can decode.
				opts.requestCancelDecode();
				opts.mCancel = false;
				// Asking for a collection and pausing 100 ms gives the runtime a chance to free
				// memory before the next try.
				System.gc();
				try {
					Thread.sleep(100);
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			} catch (Exception e) {
				Log.e(TAG, "loadBitmap load bitmap error = " + e.getMessage());
				if (bitmap != null) {
					bitmap.recycle();
					bitmap = null;
				}
				return bitmap;
			} finally {
				try {
					if (is != null) {
						is.close();
					} 
				} catch (Exception e2) {

				}
			}
		}

		return bitmap;
	}
	
	@Override
	public Bitmap getOriginalImage(String href) {
		Bitmap bitmap = null;
		InputStream is = null;
		int retryCount = 0;
		while (retryCount < 3) {
			retryCount++;
			try {
				NEFile nf = NEFile.createFileByPath(href);
				is = nf.getInputStream();
				// Decodes at full size with no options; the retry rule is the same as in getImage.
				bitmap = BitmapFactory.decodeStream(is, null, null);
				is.close();
				is = null;
				return bitmap;
			} catch (OutOfMemoryError e) {
				Log.e(TAG, "get original bitmap error = " + e.getMessage());
				if (bitmap != null) {
					bitmap.recycle();
					bitmap = null;
				}
				System.gc();
				try {
					Thread.sleep(100);
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			} catch (Exception e) {
				Log.e(TAG, "get original bitmap error = " + e.getMessage());
				if (bitmap != null) {
					bitmap.recycle();
					bitmap = null;
				}
				return bitmap;
			} finally {
				try {
					if (is != null) {
						is.close();
					}
				} catch (Exception e2) {

				}
			}
		}

		return bitmap;
	}
	
	
	public Book getBookInfo() {
		return this.mBook;
	}

	@Override
	public List<NavPoint> getSpine() {
		return mBook.getSpine();
	}

	@Override
	public List<NavPoint> getToc() {
		return mBook.getToc();
	}

	@Override
	protected boolean iniBook() {

		mBook = new Book();

		// One spine entry covers the whole file, and its ChapterId is the id that openBook derived
		// from the path; no toc entries are added here.
		NavPoint np = new NavPoint(0, 0);
		np.ChapterId = mId;
		np.ContentHRef = mPath;
		mBook.addSpine(np);
		
		// Always reports success; a file that cannot be read just leaves the encoding unset.
		checkTxtCharset();
		
		return true;
	}
	
	private void checkTxtCharset(){
		FileInputStream f = null;
		try {
			f = new FileInputStream(mPath);
			byte[] buf = new byte[1024];
			// Only the first 1024 bytes are examined. An empty file reads -1, fails every BOM test
			// and reaches isUTF8 with len -1, where valid 0 differs from -4, so utf-8 is chosen.
			int len = f.read(buf);
			// Byte-order marks are checked first: FE FF selects UTF-16 big-endian, FF FE selects
			// little-endian, and EF BB BF selects UTF-8.
			if(len>=2&&buf[0]==(byte)0xFE&&buf[1]==(byte)0xFF){
				mBook.setEncoding("utf-16be");
			}else if(len>=2&&buf[0]==(byte)0xFF&&buf[1]==(byte)0xFE){
				mBook.setEncoding("utf-16le");
			}else if(len>=3&&buf[0]==(byte)0xEF&&buf[1]==(byte)0xBB&&buf[2]==(byte)0xBF){
				mBook.setEncoding("utf-8");
			}else{
				if(isUTF8(buf,len)){
					mBook.setEncoding("utf-8");
				}else{
					// Anything the UTF-8 scan rejects is read as GBK.
					mBook.setEncoding("gbk");
				}
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}finally{
			if(f!=null){
				try {
					f.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	private int byte2UnsignInt(byte val)
	{
		// Masking turns a signed byte into 0..255; for example, (byte)0xE4, which is -28, becomes
		// 228.
		return val & 0xFF;  
	}
	
	/**
	 * Stops at index len-3 so that a lead byte's two following bytes stay in range. ASCII bytes
	 * are counted. A 110xxxxx lead needs one 10xxxxxx byte and a 1110xxxx lead needs two. Any
	 * other high byte, or a broken sequence, returns false at once.
	 */
	private boolean isUTF8(byte[] buf,int len){
		boolean isUTF8 = false;
		int valid = 0;
		int i = 0;
			for (i = 0; i <= len-3; i++) // 逐个字节探测  
	        {  
	            if (byte2UnsignInt(buf[i]) < 0x80) // 标准ASCII字符  
	                valid++;  
	            else // UNICODE字符或中文字符  
	            { 
		            //110x-xxxx 10xx-xxxx   
		    		if((buf[i] & (byte)0xE0) == (byte)0xC0)  
		        	{  
		        		if((buf[i + 1] & (byte)0xC0) == (byte)0x80)  
		        		{  
		        			i += 1;
		        			continue;
		        		} 
		        		return false; 
		        	}  
		    		
		    		//1110-xxxx 10xx-xxxx 10xx-xxxx  
		        	if((buf[i] & (byte)0xF0) == (byte)0xE0)  
		        	{  
		        		if(((buf[i + 1] & (byte)0xC0) == (byte)0x80) && ((buf[i + 2] & (byte)0xC0) == (byte)0x80))  
		        		{  
		        			i += 2;  
		        			continue;
		        		}  
		        		return false; 
		        	} 
		        	
		        	// any other lead byte is rejected
		        	return false;
	            }  
	        }  
		// Only ASCII bytes count toward valid. For example, len 5 of plain ASCII runs i from 0 to
		// 2, so valid is 3 against a len-3 of 2, and the result is true.
		if(valid!=len-3) isUTF8 = true;
		return isUTF8;
	}
}

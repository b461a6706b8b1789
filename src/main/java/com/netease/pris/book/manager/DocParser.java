/*
 * Opens a .doc file, either directly from its path or as the first entry whose name ends in ".doc"
 * inside a .ydfz archive, and builds a BookModel from it. iniBook must run first, because
 * getChapter reads mModel and the image methods read mFile, both set there. The document's
 * paragraphs are cut into synthetic chapters of PARAGRAPHS each, with one spine NavPoint per
 * chapter, and getChapter rebuilds a chapter from its slice. Images are addressed by strings of
 * byte offsets and lengths; getData stitches those byte ranges together, and getImage and
 * getOriginalImage decode them with up to three attempts after an out-of-memory error.
 */
package com.netease.pris.book.manager;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.netease.pris.book.bookmodel.BookModel;
import com.netease.pris.book.bookmodel.BookReadingException;
import com.netease.pris.book.model.MimeType;
import com.netease.pris.book.model.NavPoint;
import com.netease.pris.book.model.PrisTextChapter;
import com.netease.pris.book.model.TextChapter;
import com.netease.pris.book.natives.Book;
import com.netease.pris.book.natives.NEFile;
import com.netease.pris.book.text.view.NETextParagraphCursor;
import com.netease.pris.book.ui.android.image.NEAndroidImageManager;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class DocParser extends ParserBase {
	private static final String TAG = "DocParser";
	BookModel mModel;
	NEFile mFile;
	
	/**
	 * Chapter size in paragraphs, shared by iniBook and getChapter; with 95 paragraphs, iniBook
	 * makes spine orders 0 to 3, and chapter 3 holds paragraphs 90 to 94.
	 */
	private static final int PARAGRAPHS = 30;//每30个段落为一个章节
	@Override
	public boolean canAcceptType(MimeType mMimeType, MimeType mSubMimeType,
			String extType) {
		// The extension type is ignored; a match on either the main or the sub MIME type is
		// enough.
		return mMimeType.equals(MimeType.APP_DOC) || mSubMimeType.equals(MimeType.APP_DOC);
	}

	@Override
	protected boolean iniBook() {
		// Both the path and the id are required before anything is opened.
		if(mPath == null || mId == null)
			return false;
		
		NEFile file = null;
		// For an archive, the password goes on the archive to list its children and again on the
		// chosen entry so it can be read.
		if(mPath.endsWith(".ydfz")){
			NEFile arch = NEFile.createFileByPath(mPath);
			arch.setCached(false);
			arch.setPassWord(mPassWord);
			
			List<NEFile> archFiles = arch.children();
			for(NEFile f : archFiles){
				if(!f.isDirectory()){
					String shortName = f.getShortName();
					if(shortName.endsWith(".doc")){
						file = f;
						file.setPassWord(mPassWord);
						break;
					}
				}
			}
		}else{
			file = NEFile.createFileByPath(mPath);
		}
		// file stays null when the archive has no entry ending in ".doc".
		if(file == null || !file.exists()) return false;
		mFile = file;
		try {
			Book book = new Book(file);
			mModel = BookModel.createModel(book);
			mBook = new com.netease.pris.book.model.Book();
			int index = 0;
			int paragraphCount = mModel.getTextModel().getParagraphsNumber();
			// Index i advances by one chapter's worth of paragraphs while index counts chapters,
			// so the order, chapter id and href of each spine point are all the chapter number.
			for(int i=0;i<paragraphCount;i+=PARAGRAPHS,index++){
				int order = index;
				NavPoint navPoint = new NavPoint(order,0);
				navPoint.ChapterId = String.valueOf(order);
				navPoint.ContentHRef = String.valueOf(order);
				mBook.addSpine(navPoint);
			}
		}catch (BookReadingException e) {
			Log.e(TAG, "inibook exception: " + e.getMessage() + "; file:" + file.getPath());
			e.printStackTrace();
			return false;
		}
		// An NEAndroidImageManager is constructed only when Instance() returns null.
		if(NEAndroidImageManager.Instance() == null)
			new NEAndroidImageManager();
		
		return true;
	}

	@Override
	public void closeBook() {
		mPath = null;
		mModel=null;
		mBook=null;
	}

	@Override
	public int getChapterType() {
		return 0;
	}

	@Override
	public TextChapter getChapter(NavPoint spinePoint) {
		int index = spinePoint.Order;
		TextChapter chapter = new TextChapter();
		chapter.setChapterIndex(index);
		chapter.setChapterId(String.valueOf(index));
		int paragraphCount = mModel.getTextModel().getParagraphsNumber();
		// The end is clamped to the paragraph count; for chapter 3 of 95 paragraphs, 3*30+30=120
		// becomes 95, giving paragraphs 90 to 94.
		int lastPara = index*PARAGRAPHS + PARAGRAPHS;
		if (lastPara > paragraphCount){
			lastPara = paragraphCount;
		}
		for(int i=index*PARAGRAPHS;i<lastPara;i++){
			// The cursor is given the chapter and the paragraph index, and its reference is not
			// kept.
			new NETextParagraphCursor(mModel.getTextModel(),chapter, i);
			
		}
		return chapter;
	}

	@Override
	public PrisTextChapter getCopyOfTextChapter(NavPoint spinePoint) {
		return null;
	}

	@Override
	public Bitmap getImage(String imgRef, float scaleX, float scaleY,
			BitmapFactory.Options ops) {
		Bitmap img = null;
		int retryCount=0;
		// On OutOfMemoryError the partial bitmap is recycled, decoding is cancelled, the GC is
		// run, and the loop waits 100 ms and retries. Any other exception, or success, breaks out
		// at once, so at most three attempts are made.
		while(retryCount<3){
			retryCount++;
			try{
				// requestCancelDecode from a failed attempt leaves mCancel set, so it is cleared
				// before decoding again.
				if(retryCount > 1)
					ops.mCancel = false;
				byte[] imgData = getData(imgRef);
		    	// A bounds-only request is decoded with the caller's options unchanged, filling
		    	// outWidth and outHeight.
		    	if(ops.inJustDecodeBounds){
		    		img = BitmapFactory.decodeByteArray(imgData, 0, imgData.length, ops);
		    	}else{
			    	ops.inJustDecodeBounds = true; 
		            BitmapFactory.decodeByteArray(imgData, 0, imgData.length, ops);
		            float srcWidth = ops.outWidth;  
		            float srcHeight = ops.outHeight;  
		            //inSampleSize按照2的n次冥缩小图片大小  
		            if (srcHeight > scaleY || srcWidth > scaleX) {  
		                // The ratio is taken on the shorter side; for 1200x1600 with targets
		                // 600x800, the height is larger, so inSampleSize = round(1200/600) = 2.
		                if (srcWidth > srcHeight) {  
		                    ops.inSampleSize = Math.round(srcHeight / scaleY);  
		                     
		                } else {  
		                    ops.inSampleSize = Math.round(srcWidth / scaleX);
		                }  
		            } 
		            // When neither side exceeds its target, inSampleSize keeps the caller's value,
		            // so anything below 1 is raised to 1 here.
		            if(ops.inSampleSize<1)
		            	ops.inSampleSize=1;
		            ops.inJustDecodeBounds = false;  
		            img = BitmapFactory.decodeByteArray(imgData, 0, imgData.length, ops);
		    	}
	    	}catch (OutOfMemoryError e) {
    			Log.e(TAG,"loadBitmap load bitmap error = "+e.getMessage());
				if(img != null){
	    			img.recycle();
	    			img = null;
				}
				ops.requestCancelDecode();
				System.gc();
				try {
					Thread.sleep(100);
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				continue;
			}catch (Exception e) {
				Log.e(TAG,"loadBitmap load bitmap error = "+e.getMessage());
				if(img != null){
	    			img.recycle();
	    			img = null;
				}
			}
			break;
		}
		return img;
	}
	//imgRef:偏移1,偏移2|长度1,长度2
	private byte[] getData(String imgRef) {
		// The lengths are summed to size one buffer, and then each piece is read and appended in
		// order; "100,500|20,30" yields 50 bytes, bytes 100 to 119 followed by bytes 500 to 529. A
		// reference without "|" throws, which the image methods catch and turn into a null result.
		byte[] array = null;
		String[] datas = imgRef.split("\\|");
		String[] offsets = datas[0].split("\\,");
		String[] lengths = datas[1].split("\\,");
		
		int count = lengths.length;
		int length = 0;
		for(int index=0;index<count;index++){
			length += parseInt(lengths[index]);
		}
		array = new byte[length];
		int dstpos = 0;
		for(int index=0;index<count;index++){
			int offset = parseInt(offsets[index]);
			int len	   = parseInt(lengths[index]);
			byte[] array1 = read(offset,len);
			System.arraycopy(array1, 0, array, dstpos, len);
			dstpos += len;
		}
		
		return array;
	}

	/**
	 * Opens the document (the .doc entry for an archive) afresh for each piece; the offset is
	 * measured from the start of that document.
	 * Returns null on an I/O error.
	 */
	private byte[] read(int offset, int len) {
		InputStream fis = null;
		byte[] data = new byte[len];
		try {
			fis = mFile.getInputStream();
			fis.skip(offset);
			fis.read(data);
		}catch (FileNotFoundException e) {
			e.printStackTrace();
			return null;
		}catch (IOException e) {
			e.printStackTrace();
			return null;
		}finally{
			// The stream is closed on every path, including after an error.
			if(fis!=null)
				try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
		}
		
		return data;
	}

	@Override
	public com.netease.pris.book.model.Book getBookInfo() {
		return mBook;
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
	public Bitmap getOriginalImage(String id) {
		Bitmap bitmap=null;
		int retryCount=0;
		// Same retry scheme as getImage, but the bitmap is decoded at full size without options.
		while(retryCount<3){
			retryCount++;
			try{
				byte[] data = getData(id);
				bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
	    	}catch (OutOfMemoryError e) {
    			Log.e(TAG,"get original bitmap error = "+e.getMessage());
    			if(bitmap != null){
    				bitmap.recycle();
    				bitmap = null;
    			}
				System.gc();
				try {
					Thread.sleep(100);
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				continue;
			}catch (Exception e) {
				Log.e(TAG,"get original bitmap error = "+e.getMessage());
				if(bitmap != null){
	    			bitmap.recycle();
	    			bitmap = null;
				}
			}
			break;
		}
		return bitmap;
	}

	/**
	 * Returns 0 for any text Integer.parseInt rejects, including null, so a bad offset or length
	 * becomes 0 instead of failing.
	 */
	public static int parseInt(String value){
		int i;
		try{
			i = Integer.parseInt(value);
		}catch (NumberFormatException e) {
			i=0;
		}
		return i;
	}
}

/*
 * Adapts OEBReader for EPUB books. iniBook reads the package at mPath with the password into the
 * Book model that supplies the spine, the TOC and the path prefixes. Each spine entry is loaded as
 * a chapter by XHTMLReader from the prefixed href, with any fragment removed. Image references are
 * file paths opened through NEFile. The TOC and spine are mapped to each other by comparing
 * prefixed hrefs without regard to case, and closeBook hands the path back to OEBReader.close.
 */
package com.netease.pris.book.manager;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.netease.pris.book.formats.oeb.OEBReader;
import com.netease.pris.book.formats.xhtml.XHTMLReader;
import com.netease.pris.book.model.Book;
import com.netease.pris.book.model.MimeType;
import com.netease.pris.book.model.NavPoint;
import com.netease.pris.book.model.PrisTextChapter;
import com.netease.pris.book.model.TextChapter;
import com.netease.pris.book.model.TextParagraph;
import com.netease.pris.book.natives.NEFile;

import java.io.InputStream;
import java.util.List;

public class EpubParser extends ParserBase {
	private static final String TAG = "EpubParser";

	@Override
	public boolean canAcceptType(MimeType mMimeType, MimeType mSubMimeType, String extType) {
		// Local EPUBs are accepted, and so are uploaded books whose sub type is EPUB or EPUB_EX
		// and whose extension type is the subscribe type.
		return (mMimeType.equals(MimeType.APP_EPUB) && extType.equalsIgnoreCase(BookExtType.EXT_TYPE_LOCAL)) ||
				(mMimeType.equals(MimeType.APP_UPLOAD) && (mSubMimeType.equals(MimeType.APP_EPUB) || mSubMimeType.equals(MimeType.APP_EPUB_EX)) && extType.equalsIgnoreCase(BookExtType.EXT_TYPE_SUBSCRIBE));
	}

	@Override
	public int getChapterType() {
		return 1;
	}

	@Override
	public void closeBook() {
		if(mPath!=null){
			OEBReader.close(mPath);
			mPath=null;
		}
		mBook=null;
	}

	@Override
	public TextChapter getChapter(NavPoint spinePoint) {
		String filePath = spinePoint.ContentHRef;
		
		// The "#fragment" part names a spot inside the file, so only the file part is used to open
		// it.
		int index = filePath.indexOf('#');
		if(index!=-1)
			filePath = filePath.substring(0,index);
		//--! 补全xhtml文件全路径
		filePath = mBook.getFilePreFix() + filePath;
		NEFile file = NEFile.createFileByPath(filePath);
		
		XHTMLReader reader = new XHTMLReader();
		return reader.readFile(file);
	}

	@Override
	public PrisTextChapter getCopyOfTextChapter(NavPoint spinePoint) {
		return null;
	}

	@Override
	public Book getBookInfo() {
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
	protected boolean iniBook() {
		OEBReader parser = new OEBReader();

		// mBook becomes whatever OEBReader.read returns, and the method returns true without
		// checking it.
		mBook = parser.read(mPath, mPassWord, true);

		return true;
	}
	
	@Override
	public Bitmap getImage(String imgRef, float scaleX, float scaleY,
			BitmapFactory.Options ops) {
		Bitmap img = null;
		int retryCount=0;
		// Each attempt opens the file twice, once for bounds and once for the real decode, because
		// the first decode consumes the stream. OutOfMemoryError retries after a GC and a 100 ms
		// wait; any other result ends the loop.
		while(retryCount<3){
			retryCount++;
			InputStream fis = null;
			try {
				
				NEFile file = NEFile.createFileByPath(imgRef);
				if(ops.inJustDecodeBounds){
					fis  = file.getInputStream();
					BitmapFactory.decodeStream(fis, null, ops);
					fis.close();
				}else{
					ops.inJustDecodeBounds = true; 
					fis  = file.getInputStream();
					BitmapFactory.decodeStream(fis,null,ops);
					fis.close();
		            float widthRatio = ops.outWidth / scaleX;  
		            float heightRatio = ops.outHeight / scaleY;  
		            // use the larger ratio so the image fits in both dimensions
		            float ratio = widthRatio > heightRatio ? widthRatio : heightRatio;
		            // For 1600x1200 with targets 800x400, the ratios are 2 and 3, so inSampleSize
		            // becomes 3.
		            ops.inSampleSize = Math.round(ratio);
		            if(ops.inSampleSize<1)
		            	ops.inSampleSize=1;
		            ops.inJustDecodeBounds = false; 
		            fis = file.getInputStream();
					img = BitmapFactory.decodeStream(fis,null,ops);
					fis.close();
				}
				// Clearing fis keeps the finally block from closing an already closed stream.
				fis = null;
			}catch (OutOfMemoryError e) {
				Log.e(TAG,"loadBitmap load bitmap oom error = "+e.getMessage());
				if(img != null){
	    			img.recycle();
	    			img = null;
				}
				ops.requestCancelDecode();
				// The cancel flag is reset right after the request so that the next attempt is not
				// cancelled.
				ops.mCancel = false;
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
			}finally{
				try {
					if(fis!=null)
						fis.close();
				} catch (Exception e2) {
				}
			}
			break;
		}
		
		return img;
	}
	@Override
	public NavPoint getTocNavPointBySpine(NavPoint spinePoint,Object... params) {
		NavPoint tocPoint = null;
		int startPos = 0;
		
		TextChapter chapter = null;
		int position = 0;
		if(params.length>0)
			chapter = (TextChapter)params[0];
		if(params.length>1)
			position = (Integer)params[1];
		
		String spineHRef = mBook.getFilePreFix()+spinePoint.ContentHRef;
		
		
		List<NavPoint> tocPoints = mBook.getToc();
		if(tocPoints !=null){
			for(NavPoint _point:tocPoints){
				String link = null;
				
				// TOC hrefs use the TOC prefix while spine hrefs use the file prefix, so both are
				// compared as full paths.
				String tocHRef = mBook.getTocPathPreFix() + _point.ContentHRef;
				int index = tocHRef.indexOf('#');
				if(index!=-1){
					link = tocHRef.substring(index+1);
					tocHRef = tocHRef.substring(0, index);
				}
				if(spineHRef.equalsIgnoreCase(tocHRef)){
					if(link!=null)
						for(int n=startPos;n<chapter.getParagraphCount();n++){
							TextParagraph paragraph = chapter.getParagraph(n);
							
							String labelLink = paragraph.getLabelLink();
							if(link.equalsIgnoreCase(labelLink)){
								startPos = n;
								break;
							}
						}
					if(position>=startPos){
						tocPoint = _point;
					}
				}
			}
		}
		
		return tocPoint;
	}
	@Override
	public NavPoint getSpineNavPointByToc(NavPoint tocPoint) {
		// The anchor is dropped, so the first spine file with the same full path is returned, or
		// null if there is none.
		String tocHRef = mBook.getTocPathPreFix()+ tocPoint.ContentHRef;
		int index = tocHRef.indexOf('#');
		if(index!=-1){
			tocHRef = tocHRef.substring(0, index);
		}
		List<NavPoint> spinePoints = mBook.getSpine();
		if(spinePoints!=null){
			for(NavPoint _point:spinePoints){
				String spineHRef = mBook.getFilePreFix()+ _point.ContentHRef;
				
				if(tocHRef.equalsIgnoreCase(spineHRef))
					return _point;
			}
		}
		return null;
	}

	@Override
	public Bitmap getOriginalImage(String id) {
		InputStream fis = null;
		Bitmap bitmap = null;
		int retryCount=0;
		// Same retry scheme as getImage, but the image is decoded at full size with no options.
		while(retryCount<3){
			retryCount++;
			try {
				NEFile file = NEFile.createFileByPath(id);
				fis  = file.getInputStream();
				bitmap = BitmapFactory.decodeStream(fis,null,null);
				fis.close();
				fis = null;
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
			}finally{
				try {
					if(fis!=null)
						fis.close();
				} catch (Exception e2) {
				}
			}
			break;
		}
		return bitmap;
	}

}

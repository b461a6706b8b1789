/*
 * EPUB reader for locally stored books. iniBook parses the book at mPath (with mPassWord) through
 * OEBReader into mBook, and most other methods answer from mBook: the spine, the table of
 * contents, chapter text parsed per file by PrisXHTMLReader, and lookups between spine and TOC
 * entries that compare fully prefixed hrefs. Images are decoded from NEFile streams with
 * BitmapFactory, optionally scaled down to a target box, with up to three attempts when memory
 * runs out. Methods that read mBook need iniBook to have run first; closeBook releases the reader
 * for mPath and drops mBook.
 */
package com.netease.pris.book.manager;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.netease.pris.book.formats.oeb.OEBReader;
import com.netease.pris.book.formats.xhtml.PrisXHTMLReader;
import com.netease.pris.book.model.Book;
import com.netease.pris.book.model.MimeType;
import com.netease.pris.book.model.NavPoint;
import com.netease.pris.book.model.PrisTextChapter;
import com.netease.pris.book.model.PrisTextParagraph;
import com.netease.pris.book.model.TextChapter;
import com.netease.pris.book.natives.NEFile;

import java.io.InputStream;
import java.util.List;

public class PrisOfEpubParser extends ParserBase {
    
    private static final String TAG = "EpubParser";    

    /**
     * Accepts only when mime is EPUB and extType matches the local type, ignoring case; subMime is
     * not consulted.
     */
    public boolean canAcceptType(MimeType mime, MimeType subMime,String extType) {
        
        if(mime.equals(MimeType.APP_EPUB)&&extType.equalsIgnoreCase(BookExtType.EXT_TYPE_LOCAL))
        {
            return true;
        }
        return false;
    }

    @Override
    public int getChapterType() {
        return 1;
    }

    @Override
    public void closeBook() { 
        // The null check lets closeBook be called again without closing the reader a second time.
        if (mPath != null)
        {
            OEBReader.close(mPath);
            mPath = null;
        }
        mBook = null;
    }

    @Override
    public TextChapter getChapter(NavPoint navPoint) {
        return null;
    }
    @Override
    public PrisTextChapter getCopyOfTextChapter(NavPoint navPoint) {  
        String chapterHref = navPoint.ContentHRef;
        
        // The fragment is dropped because the whole chapter file is parsed, e.g. "ch1.xhtml#sec2"
        // becomes "ch1.xhtml" before the book's file prefix is prepended.
        int idx = chapterHref.indexOf('#');
        if (idx != -1) {
            chapterHref = chapterHref.substring(0,idx);
        }
        
        String chapterPath = mBook.getFilePreFix() + chapterHref;
        
        NEFile txtFile = NEFile.createFileByPath(chapterPath);
        // A new reader is created and the file parsed again on every call.
        PrisXHTMLReader xhtlReader = new PrisXHTMLReader();
        PrisTextChapter textChapter = xhtlReader.readFile(txtFile);
        return textChapter;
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
        
        OEBReader oebReader = new OEBReader();
        mBook = oebReader.read(mPath, mPassWord, true);
        
        // Reports success whatever OEBReader.read returned.
        return true;
    }

    
    @Override
    public Bitmap getImage(String path, float topicWidth, float topicHeight,BitmapFactory.Options options) {
        
        Bitmap bmp = null;
        int tryCount = 0;
        // retried only after an out-of-memory error
        while( tryCount < 3 ){
            tryCount++;
            
            InputStream fis = null;
            try {             

                NEFile imgFile = NEFile.createFileByPath(path);
                // If the caller already asked for bounds only, this fills outWidth and outHeight
                // in options and bmp stays null.
                if (true == options.inJustDecodeBounds){
                    fis = imgFile.getInputStream();
                    BitmapFactory.decodeStream(fis, null, options);
                    fis.close();
                    fis = null;
                }
                else{
                    // First pass reads only the dimensions so the sample size can be chosen before
                    // any pixels are allocated.
                    options.inJustDecodeBounds = true;
                    fis = imgFile.getInputStream();
                    BitmapFactory.decodeStream(fis, null, options);
                    fis.close();
                    fis = null;
                    
                    // The larger of the two ratios is used so that both sides fit the box, e.g. a
                    // 2000x1000 image for a 500x500 box gives ws=4, hs=2, inSampleSize=4, about
                    // 500x250; rounding means 2.4 yields 2, so the result can exceed the box
                    // slightly.
                    float ws = options.outWidth / topicWidth;
                    float hs = options.outHeight / topicHeight;
                    float s = ws>hs? ws: hs;
                    
                    options.inSampleSize = Math.round(s);
                    // An image smaller than the box gives a ratio below 0.5 that rounds to 0,
                    // which is raised to 1 (no downscaling).
                    if( options.inSampleSize < 1 ){
                        options.inSampleSize = 1;
                    }
                    // Turned off so the second pass decodes pixels; the caller's options keep the
                    // sample size and this flag after the call.
                    options.inJustDecodeBounds = false;
                    
                    fis = imgFile.getInputStream(); 
                    bmp = BitmapFactory.decodeStream(fis, null, options);
                    fis.close();
                    fis = null;
                }

                // Success or a bounds-only pass ends the attempts.
                break;
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
                Log.e(TAG, "loadBitmap load bitmap oom error = " + e.getMessage());
                if( bmp != null ){
                    bmp.recycle();
                    bmp = null;
                }
                // requestCancelDecode raises the options' cancel flag; it is cleared below before
                // the next attempt, otherwise the retry would be cancelled too.
                options.requestCancelDecode();
                // Collection and a short pause give memory a chance to be freed before the retry;
                // after three failures the method returns null.
                System.gc();
                try {
                    Thread.sleep(100);
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
                options.mCancel = false;
                continue;
            } catch (Exception e) {
                e.printStackTrace();
                Log.e(TAG, "loadBitmap load bitmap error = " + e.getMessage());
                if( bmp != null ){
                    bmp.recycle();
                    bmp = null;
                }
                break;
            } finally {
                // Closes a stream left open when decoding threw; on success fis is already null.
                if( fis != null ){
                    try {
                        fis.close(); 
                    } catch (Exception e3) {   
                        
                    }
                }
            }
        }
        
        return bmp;
    }
    
    /**
     * Finds the TOC entry that covers a paragraph position in a spine chapter: spineRefObj[0] is
     * the parsed chapter and spineRefObj[1] the paragraph index (default 0). Every TOC entry for
     * the same file is examined in TOC order; an entry with a fragment is resolved to the
     * paragraph whose label link matches it, searching forward from the previous match, and the
     * last entry whose paragraph is at or before index wins. E.g. entries #a at paragraph 0 and #b
     * at paragraph 10: index 12 returns #b, index 5 returns #a. The chapter must be supplied when
     * matching entries carry fragments.
     */
    public NavPoint getTocNavPointBySpine(NavPoint spineNavPoint,Object... spineRefObj) {
       
        NavPoint retToc = null;
        int labelIndex = 0;
        
        PrisTextChapter chapter = null;
        int index = 0;
        
        if (spineRefObj.length > 0)
        {
            chapter = (PrisTextChapter)spineRefObj[0];
        }
        if (spineRefObj.length > 1)
        {
            index = ((Integer)spineRefObj[1]).intValue();
        }
        
        // Spine and TOC hrefs are relative to different prefixes, so both are turned into full
        // paths before comparing.
        String spineHref = mBook.getFilePreFix() + spineNavPoint.ContentHRef;
        List<NavPoint> toc = mBook.getToc();
        if (toc != null)
        {
            for (NavPoint toc1:toc)
            {
               String tocHref = mBook.getTocPathPreFix() + toc1.ContentHRef;
               String link = null;
               int idx = tocHref.indexOf('#');
               if (idx != -1)
               {
                   link = tocHref.substring(idx + 1 );
                   tocHref = tocHref.substring(0,idx);
               }
               if (spineHref.equalsIgnoreCase(tocHref))
               {
                   if (link != null)
                   {
                       // If no label matches, labelIndex keeps its previous value, so the entry is
                       // placed at the prior match.
                       for (int i = labelIndex;i < chapter.getParagraphCount();i++)
                       {
                           PrisTextParagraph para = chapter.getParagraph(i);
                           if (link.equalsIgnoreCase(para.getLabelLink()))
                           {
                               labelIndex = i;
                               break;
                           }                               
                       }                       
                   }
                   if (index >= labelIndex)
                   {
                       retToc = toc1;
                   }
               }
            }
        }
        return retToc;
    }
    public NavPoint getSpineNavPointByToc(NavPoint tocNavPoint) {
       // Returns the first spine entry whose full path equals the TOC entry's path without its
       // fragment, ignoring case, or null if none matches or there is no spine.
       String tocHref = mBook.getTocPathPreFix() + tocNavPoint.ContentHRef;

       int idx = tocHref.indexOf('#');
       if (idx != -1) {           
           tocHref = tocHref.substring(0,idx);
       }
        List<NavPoint> spines = mBook.getSpine();
        if (spines != null)
        {
            for (NavPoint spine:spines)
            {
                String spineHref = mBook.getFilePreFix() + spine.ContentHRef;
                if (tocHref.equalsIgnoreCase(spineHref))
                {
                    return spine;
                }
            }
        }
        return null;
     }

    /**
     * Decodes the image at href at full size with default options, using the same three-attempt
     * out-of-memory retry as getImage; any other error or three failures return null.
     */
    public Bitmap getOriginalImage(String href) {
        Bitmap bmp = null;

        int tryCount = 0;
        // retried only after an out-of-memory error
        while( tryCount < 3 ){
            tryCount++;
            
            InputStream fis = null;
            try {      
                NEFile imgFile = NEFile.createFileByPath(href);
                fis = imgFile.getInputStream();
                bmp = BitmapFactory.decodeStream(fis, null, null);
                fis.close();
                fis = null;
                
                break;
            } catch (OutOfMemoryError e) {
                Log.e(TAG, "get original bitmap error = " + e.getMessage());
                if (bmp != null) {
                    bmp.recycle();
                    bmp = null;
                }
                System.gc();
                try {
                    Thread.sleep(100);
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
                continue;
            } catch (Exception e) {
                Log.e(TAG, "get original bitmap error = " + e.getMessage());
                if (bmp != null) {
                    bmp.recycle();
                    bmp = null;
                }
                break;
            } finally {
                if (fis != null) {
                    try {
                        fis.close();
                    } catch (Exception e3) {
                    }
                }
            }
        }
        
       return bmp;
    }
}

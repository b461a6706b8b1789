/*
 * Opens an OEB or EPUB container by path, finds its OPF package file and fills a Book by running
 * meta-info, annotation, content and cover readers over that OPF in that order. The static helpers
 * return the OPF path or the table-of-contents path without building a Book, and close clears a
 * path's cached flag. read marks the container as cached, so a reload first clears that flag
 * through close. When no OPF is found, each reader step is skipped and the Book's OPF path is
 * null.
 */
package com.netease.pris.book.formats.oeb;

import com.netease.pris.book.model.Book;
import com.netease.pris.book.natives.NEFile;

import java.util.Iterator;

public class OEBReader {
    private Book mBook;
    
    /**
     * The match is exact and case-sensitive, so only these three lowercase extensions are
     * accepted.
     */
    public boolean acceptsFile(NEFile file){
        String extension = file.getExtension();
        return "oebzip".equals(extension) ||
               "epub".equals(extension) ||
               "opf".equals(extension);
    }
    
    /**
     * Unlike read, this never sets the cached flag, and the book reader is built with a null Book
     * because only the TOC path is asked for.
     */
    public static String getTocPath(String filePath, String passWord) {
        OEBReader oebReader = new OEBReader();
        NEFile neFile = NEFile.createFileByPath(filePath);
        neFile.setPassWord(passWord);
        neFile = oebReader.getOpfFile(neFile);
        return neFile != null ? (new OEBBookReader(null)).readTOCPath(neFile) : null;
   }
    
    public static String getOpfPath(String filePath, String passWord) {
        OEBReader oebReader = new OEBReader();
        NEFile neFile = NEFile.createFileByPath(filePath);
        neFile.setPassWord(passWord);
        neFile = oebReader.getOpfFile(neFile);
        return neFile != null ? neFile.getPath() : null;
   }
    
    /**
     * Nothing happens for a path that is not cached.
     */
    public static void close(String path) {
        if (NEFile.isCached(path)) {
            NEFile.createFileByPath(path).setCached(false);
        }
    }
    
    public Book read(String filePath, String passWord, boolean reLoad){
        //如果要reload 则先关闭再读
        if (reLoad) {
            close(filePath);
        }
        //open the oebzip
        mBook = new Book();
        NEFile oebFile = NEFile.createFileByPath(filePath);
        oebFile.setCached(true);
        oebFile.setPassWord(passWord);
        
        // From here on oebFile holds the OPF file or null, and every reader below skips its work
        // on null.
        oebFile = this.getOpfFile(oebFile);
        mBook.setOpfPath(oebFile != null ? oebFile.getPath() : null);
        //read book meta info
        readMetaInfo(oebFile);
        //read annotation
        readAnnotation(oebFile);
        //read book model
        readModel(oebFile);
        
        //获取到封面的Bitmap缓存起来
        if (mBook.getCoverBitmap() == null) {
            readCover(oebFile);
        }
        
        return mBook;
    }
    
    //get opf file in the oebzip, or null if there is none
    private NEFile getOpfFile(NEFile oebFile){
        if(!"opf".equals(oebFile.getExtension())){
            Iterator<NEFile> files = oebFile.children().iterator();
            // Reset so the result is null when no child matches.
            oebFile = null;
            while(files.hasNext()){
                NEFile opfFile = files.next();
                if(opfFile.getExtension().equals("opf")){
                    oebFile = opfFile;
                    break;
                }
            }
        }
        return oebFile;
    }
    
    private boolean readMetaInfo(NEFile opfFile){
        boolean ret = false;
        if(opfFile != null){
            OEBMetaInfoReader reader = new OEBMetaInfoReader(mBook);
            ret = reader.readMetaInfo(opfFile);
        }
        return ret;
    }
    
    /**
     * @description 解析正文内容
     */
    private boolean readModel(NEFile opfFile) {
        boolean ret = false;
        if (opfFile != null) {
            OEBBookReader reader = new OEBBookReader(mBook);
            ret = reader.readBook(opfFile);
        }
        return ret;
    }

    private boolean readCover(NEFile opfFile){
        boolean ret = false;
        if(opfFile != null){
            OEBCoverReader reader = new OEBCoverReader(mBook);
            ret = reader.readCover(opfFile);
        }
        return ret;
    }
    
    private boolean readAnnotation(NEFile opfFile){
        boolean ret = false;
        if(opfFile != null){
            OEBAnnotationReader reader = new OEBAnnotationReader(mBook);
            ret = reader.readAnnotation(opfFile);
        }
        return ret;
    }
}

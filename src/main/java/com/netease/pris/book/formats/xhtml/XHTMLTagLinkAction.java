/*
 * Loads external stylesheets named by link elements into the current chapter. Only a tag whose
 * type is exactly text/css, whose rel is exactly stylesheet and whose href is not blank is
 * handled. The href is decoded, joined to the reader's path prefix, normalized, opened as a file,
 * read whole as UTF-8 and parsed into the chapter's linked CSS set. The end callback does nothing.
 */
package com.netease.pris.book.formats.xhtml;

import com.netease.pris.book.core.filesystem.NEArchiveEntryFile;
import com.netease.pris.book.core.xml.NEStringMap;
import com.netease.pris.book.formats.util.MiscUtil;
import com.netease.pris.book.natives.NEFile;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class XHTMLTagLinkAction extends XHTMLTagAction {
    
    @Override
    protected void doAtEnd(XHTMLReader reader) {
        
    }

    @Override
    protected void doAtStart(XHTMLReader reader, NEStringMap xmlattributes, String tag) {
        String type = xmlattributes.getValue("type");
        if (null != type && type.equals("text/css")) {
            
            String rel = xmlattributes.getValue("rel");
            if (null != rel && rel.equals("stylesheet")) {
                String href = xmlattributes.getValue("href");
                // Only the emptiness check uses the trimmed href; the file path is built from the
                // untrimmed value.
                if (null != href && href.trim().length() != 0) {
                    
                    InputStream is = null;
                    try {
                        String fileName = MiscUtil.decodeHtmlReference(href);
                        String filePath = reader.myPathPrefix + fileName;
                        NEFile file = NEFile.createFileByPath(NEArchiveEntryFile.normalizeEntryName(filePath));
                        is = file.getInputStream();
                        String cssString = inputStream2String(is).trim();
                        reader.myChapter.getLinkCssSet().parse(cssString);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    
                    finally {
                        if (null != is) {
                            try {
                                is.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        }
    }
    
    /**
     * Reads to end of stream in 4096-byte chunks and decodes the whole content once as UTF-8.
     */
    public String inputStream2String(InputStream is) throws IOException{
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] b=new byte[4096];
        for(int n;(n=is.read(b))!=-1;){
            out.write(b,0,n);
        }
        // Decoding only after all chunks are collected keeps a multi-byte UTF-8 character that
        // straddles a 4096-byte boundary intact.
        return out.toString("UTF-8");
    }
}

/*
 * Loads external stylesheets named by link elements into the chapter's linked CSS set, which style
 * lookups consult after the HTML set. The file is found relative to the reader's path prefix, read
 * whole and parsed. Any failure is printed and parsing of the document carries on. The stream is
 * closed on every path that opened it.
 */
package com.netease.pris.book.formats.xhtml;

import com.netease.pris.book.core.filesystem.NEArchiveEntryFile;
import com.netease.pris.book.core.xml.NEStringMap;
import com.netease.pris.book.formats.util.MiscUtil;
import com.netease.pris.book.natives.NEFile;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class PrisXHTMLTagLinkAction extends PrisXHTMLTagAction{

	
	@Override
	protected void doAtEnd(PrisXHTMLReader reader) {

	}

	
	@Override
	protected void doAtStart(PrisXHTMLReader reader, NEStringMap xmlattributes,
			String tag) {
		// Both attributes must match exactly, so a value such as "text/CSS" is not loaded. Putting
		// the constant first means a missing attribute compares as false instead of throwing.
		if ("text/css".equals(xmlattributes.getValue("type"))
				&& "stylesheet".equals(xmlattributes.getValue("rel"))) {
			final String href = xmlattributes.getValue("href");
			// A blank or absent href is ignored without any file access.
			if (href != null && href.trim().length() != 0) {				
				InputStream is = null;
				try {
					String fileName = MiscUtil.decodeHtmlReference(href);
					String filePath = reader.myPathPrefix + fileName;
					filePath = NEArchiveEntryFile.normalizeEntryName(filePath);
					NEFile file = NEFile.createFileByPath(filePath);
					is = file.getInputStream();
					String cssString =inputStream2String(is).trim();
			    	reader.myChapter.getLinkCssSet().parse(cssString);
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (is != null)
					{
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
	
    /**
     * Reads the whole stream in 4096-byte chunks, then decodes all bytes at once with the platform default charset.
     */
    public String inputStream2String(InputStream is) throws IOException { 
        ByteArrayOutputStream out = new ByteArrayOutputStream(); 
        byte[] b = new byte[4096]; 
        for (int n; (n = is.read(b)) != -1;) { 
            out.write(b, 0, n); 
        } 
        return out.toString(); 
    }

}

/*
 * Builds a PrisTextChapter from one XHTML document. The parser reports each element's start and
 * end, and the reader hands it to a PrisXHTMLTagAction looked up by the lower-cased tag name in a
 * static table. The actions read and change the reader's package-visible state: the text buffer,
 * the current paragraph and chapter, the path prefix for relative references, and the body,
 * paragraph and style flags. characterDataHandler only trims leading whitespace and appends to the
 * buffer, and the actions decide when buffered text becomes paragraph content or CSS. Each
 * readFile overload fills the table and resets that state before parsing.
 */
package com.netease.pris.book.formats.xhtml;

import com.netease.pris.book.core.xml.NEStringMap;
import com.netease.pris.book.core.xml.NEXMLReaderAdapter;
import com.netease.pris.book.formats.util.MiscUtil;
import com.netease.pris.book.model.PrisTextChapter;
import com.netease.pris.book.model.PrisTextParagraph;
import com.netease.pris.book.natives.NEFile;
import com.netease.prisbook.PrisBookApp;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class PrisXHTMLReader extends NEXMLReaderAdapter {
    	
	/**
	 * Maps a lower-case tag name to a single action instance, shared by every reader and every
	 * occurrence of that tag.
	 */
	private static final HashMap<String, PrisXHTMLTagAction> ourTagActions = new HashMap<String, PrisXHTMLTagAction>();
	/**
	 * While true, the image action turns every image into its own paragraph marked as an image
	 * page instead of placing it inline.
	 */
	boolean mIsSetImagePage;

	public static PrisXHTMLTagAction addAction(
			String tag,
			PrisXHTMLTagAction action) {
		// Replaces any existing entry and returns the action it displaced, or null if the tag was
		// new.
		final PrisXHTMLTagAction old = ourTagActions.get(tag);
		ourTagActions.put(tag, action);
		return old;
	}
	
	public static void fillTagTable() {

		// Any entry at all counts as already filled, so an addAction call made before the first
		// fillTagTable stops all the default entries from being added.
		if (!ourTagActions.isEmpty()) {
			return;
		}

		PrisXHTMLTagAction currentAction = new PrisXHTMLTagBodyAction();
		addAction("body", currentAction);
		
		currentAction = new PrisXHTMLTAGCssAction();
		addAction("style", currentAction);

		currentAction = new PrisXHTMLTagParagraphAction();
		addAction("p", currentAction);

		// Each heading level gets its own instance with its own byte, from 31 for h1 through 36
		// for h6.
		currentAction = new PrisXHTMLTagParagraphWithControlAction((byte) 31);
		addAction("h1", currentAction);
		currentAction = new PrisXHTMLTagParagraphWithControlAction((byte) 32);
		addAction("h2", currentAction);
		currentAction = new PrisXHTMLTagParagraphWithControlAction((byte) 33);
		addAction("h3", currentAction);
		currentAction = new PrisXHTMLTagParagraphWithControlAction((byte) 34);
		addAction("h4", currentAction);
		currentAction = new PrisXHTMLTagParagraphWithControlAction((byte) 35);
		addAction("h5", currentAction);
		currentAction = new PrisXHTMLTagParagraphWithControlAction((byte) 36);
		addAction("h6", currentAction);

		currentAction = new PrisXHTMLTagItemAction();
		addAction("li", currentAction);
		currentAction = new PrisXHTMLTagHyperlinkAction();
		addAction("a", currentAction);

		// One action class serves three tags that keep the image reference in different
		// attributes: src on img, xlink href on image, and data on object.
		currentAction = new PrisXHTMLTagImageAction(null, "src");
		addAction("img", currentAction);
		currentAction = new PrisXHTMLTagImageAction("http://www.w3.org/1999/xlink", "href");
		addAction("image", currentAction);
		currentAction = new PrisXHTMLTagImageAction(null, "data");
		addAction("object", currentAction);

		currentAction = new PrisXHTMLTagBrAction();
		addAction("br", currentAction);

		currentAction = new PrisXHTMLTagParagraphAction();
		addAction("dt", currentAction);

		currentAction = new PrisXHTMLTagHrAction();
		addAction("hr", currentAction);

		currentAction = new PrisXHTMLTagLinkAction();
		addAction("link", currentAction);

		currentAction = new PrisXHTMLTagParagraphAction();
		addAction("td", currentAction);

		currentAction = new PrisXHTMLTagParagraphAction();
		addAction("th", currentAction);
		
		currentAction = new PrisXHTMLTagSpanAction();
		addAction("span", currentAction);
		
	}
	
	boolean myInsideBody;
	/**
	 * Holds text appended by characterDataHandler until an action consumes it and clears it with
	 * setLength(0).
	 */
	StringBuilder myBuffer;

	/**
	 * Set by the list-item action; the hyperlink and hr actions use it, not their own tag, for
	 * style lookups.
	 */
	String myInTagName;
	boolean myPreformatted;
	/**
	 * Directory prefix of the document, prepended to relative image and stylesheet references
	 * before they are normalised.
	 */
	String myPathPrefix;
	PrisTextParagraph myParagraph;
	PrisTextChapter myChapter;
	boolean myInsideParagraph;
	boolean myInsideStyle;

	public PrisTextChapter readFile(String contentHref) {
		fillTagTable();
		// Set to true so characterDataHandler drops leading whitespace from every text chunk.
		myPreformatted = true;
		myInsideBody = false;
		myBuffer = new StringBuilder();
		myChapter = new PrisTextChapter();
		myParagraph = null;
		NEFile file = NEFile.createFileByPath(contentHref);
		myPathPrefix = MiscUtil.htmlDirectoryPrefix(file);
        // Returns null when read reports failure, so callers never receive a partly built chapter.
        return read(file) ? myChapter : null;
	}
	
    /**
     * Parses a stylesheet bundled in the app's assets into the chapter's linked CSS set. It
     * returns false on any exception, and the finally block closes the stream on both paths.
     */
    private boolean doImportCssFromAssets()
    {
    	InputStream is = null ;
    	boolean isSuccess = false;
    	try
    	{
	    	is = PrisBookApp.getInstance().getResources().getAssets().open("phone-jb-fontcolor.css");
	    	String cssString =inputStream2String(is).trim();
	    	myChapter.getLinkCssSet().parse(cssString);
	    	isSuccess = true;
    	}
    	catch(Exception e)
    	{
    		e.printStackTrace();
    	}
    	finally
    	{
			if (is != null)
			{
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
    	}
    	 	
    	return isSuccess;
    }
    
    /**
     * Reads the stream to its end in 4096-byte chunks, then decodes all bytes at once with the
     * platform default charset.
     */
    public String inputStream2String(InputStream is) throws IOException { 
        ByteArrayOutputStream out = new ByteArrayOutputStream(); 
        byte[] b = new byte[4096]; 
        for (int n; (n = is.read(b)) != -1;) { 
            out.write(b, 0, n); 
        } 
        return out.toString(); 
    }

	/**
	 * Same reset and parse as the path overload, but the caller supplies the NEFile directly.
	 */
	public PrisTextChapter readFile(NEFile file) {
		fillTagTable();
		myPreformatted = true;
		myInsideBody = false;
		myBuffer = new StringBuilder();
		myChapter = new PrisTextChapter();
		myParagraph = null;
		myPathPrefix = MiscUtil.htmlDirectoryPrefix(file);
		return read(file) ? myChapter : null;
	}

	@Override
	public boolean startElementHandler(String tag, NEStringMap attributes) {
		// The label is set before the action runs, so it goes to whichever paragraph is current at
		// that moment, not to one this element creates.
		final String id = attributes.getValue("id");
		if (id != null && myParagraph != null) {
			myParagraph.setLabelLink(id);
		}
		final PrisXHTMLTagAction action = ourTagActions.get(tag.toLowerCase());
		// Recomputed on every start tag, so any child element inside style clears the flag, and
		// every end tag clears it again.
		myInsideStyle = action instanceof PrisXHTMLTAGCssAction;
		if (action != null) {
			action.doAtStart(this, attributes,tag);
		}

		return false;
	}

	@Override
	public boolean endElementHandler(String tag) {
		myInsideStyle = false;
		final PrisXHTMLTagAction action = ourTagActions.get(tag.toLowerCase());
		if (action != null) {
			action.doAtEnd(this);
		}

		return false;
	}

	@Override
	public void characterDataHandler(char[] data, int start, int len) {
		if (myPreformatted) {
			int spaceCounter = 0;
			// Counts leading whitespace only, trailing whitespace is kept. For example, "  \n abc"
			// with len 7 gives spaceCounter 4, so start moves on by 4 and len becomes 3.
			while (spaceCounter < len) {
				switch (data[start + spaceCounter]) {
					case '\b':
					case '\t':
					case '\n':
					case 0x0b:
					case '\f':
					case '\r':
					case ' ':
						++spaceCounter;
						continue;
				}
				break;
			}
			start += spaceCounter;
			len -= spaceCounter;
		}
		// A chunk that was all whitespace ends with len 0 and is dropped.
		if (len > 0) {
            // Non-blank text inside body opens a paragraph implicitly, so loose text outside p or
            // li is still buffered. Outside body, text is appended only while a paragraph or a
            // style element is open.
            if (myInsideBody && !myInsideParagraph) {
                myInsideParagraph = true;
            }
			if (myInsideParagraph || myInsideStyle) {
				myBuffer.append(data, start, len);
			}
		}
	}
	
	/**
	 * An empty list means no external DTD is declared for XHTML.
	 */
	public static List<String> xhtmlDTDs() {
		return Collections.emptyList();
	}

	private static ArrayList<String> ourExternalDTDs = new ArrayList<String>();
	
	@Override
	public List<String> externalDTDs() {
		return xhtmlDTDs();
	}

	@Override
	public boolean dontCacheAttributeValues() {
		return true;
	}

	@Override
	public boolean processNamespaces() {
		return true;
	}
}

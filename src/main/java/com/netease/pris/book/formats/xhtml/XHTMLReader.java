/*
 * Parses one XHTML file into a TextChapter. The base adapter delivers element and text callbacks,
 * and each element is dispatched by its lower-cased name to an action from a static table. The
 * actions share state with this reader through package-visible fields: the text buffer, the
 * current paragraph, the chapter, the body, paragraph and style flags, and the pending comment
 * lists. A readFile method must run first so that these fields are fresh and the table is filled;
 * read then drives the callbacks. Text is buffered only inside a paragraph or a style element, and
 * the actions turn the buffer into paragraphs or style rules.
 */
package com.netease.pris.book.formats.xhtml;

import com.netease.pris.book.core.xml.NEStringMap;
import com.netease.pris.book.core.xml.NEXMLReaderAdapter;
import com.netease.pris.book.formats.util.MiscUtil;
import com.netease.pris.book.model.TextChapter;
import com.netease.pris.book.model.TextParagraph;
import com.netease.pris.book.natives.NEFile;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

public class XHTMLReader extends NEXMLReaderAdapter {
    private static ArrayList<String> ourExternalDTDs = new ArrayList<>();
    /**
     * This table is static, so every reader instance shares it. Tags with no entry are ignored,
     * and only their text and id are handled.
     */
    private static final HashMap<String, XHTMLTagAction> ourTagActions = new HashMap<>();
    /**
     * This list runs in parallel with mCommentIndexs. While mHaveComments is set, actions hand
     * both lists to addCommentIndexs and then empty them.
     */
    Vector<String> mCommentContents;
    Vector<Integer> mCommentIndexs;
    boolean mHaveComments;
    /**
     * This buffer collects text until an action moves it into a paragraph or into the style sheet
     * parser and then clears it.
     */
    StringBuilder myBuffer;
    TextChapter myChapter;
    boolean myInsideBody;
    boolean myInsideDivPage;
    boolean myInsideParagraph;
    boolean myInsideStyle;
    boolean myInsideStrongComment;
    /**
     * The current paragraph may be null between paragraphs, and actions create one when they need
     * it.
     */
    TextParagraph myParagraph;
    /**
     * This directory prefix of the file is put in front of relative hyperlink targets.
     */
    String myPathPrefix;
    /**
     * While this flag is true, leading whitespace is dropped from each text chunk. Both readFile
     * methods set it to true.
     */
    boolean myPreformatted;

    /**
     * The method replaces any existing action for the tag and returns the replaced action, or null
     * if there was none.
     */
    public static XHTMLTagAction addAction(String tag, XHTMLTagAction action) {
        XHTMLTagAction old = ourTagActions.get(tag);
        ourTagActions.put(tag, action);
        return old;
    }

    public static void fillTagTable() {
        // The table is filled only while it is empty, so a call to addAction made before the first
        // read would stop the defaults from ever being installed.
        if (ourTagActions.isEmpty()) {
            addAction("body", new XHTMLTagBodyAction());
            addAction("style", new XHTMLTAGCssAction());
            addAction("p", new XHTMLTagParagraphAction());
            // Heading levels h1 to h6 map to paragraph types 31 to 36, in that order.
            addAction("h1", new XHTMLTagParagraphWithControlAction((byte) 31));
            addAction("h2", new XHTMLTagParagraphWithControlAction((byte) 32));
            addAction("h3", new XHTMLTagParagraphWithControlAction((byte) 33));
            addAction("h4", new XHTMLTagParagraphWithControlAction((byte) 34));
            addAction("h5", new XHTMLTagParagraphWithControlAction((byte) 35));
            addAction("h6", new XHTMLTagParagraphWithControlAction((byte) 36));
            addAction("li", new XHTMLTagItemAction());
            addAction("strong", new XHTMLTagStrongAction());
            addAction("a", new XHTMLTagHyperlinkAction());
            // The img, image and object elements share one action class, which is set up with a
            // different namespace and attribute name for the image reference in each case.
            addAction("img", new XHTMLTagImageAction(null, "src"));
            addAction("image", new XHTMLTagImageAction("http://www.w3.org/1999/xlink", "href"));
            addAction("object", new XHTMLTagImageAction(null, "data"));
            addAction("br", new XHTMLTagRestartParagraphAction());
            addAction("div", new XHTMLTagDivAction());
            addAction("dt", new XHTMLTagParagraphAction());
            addAction("link", new XHTMLTagLinkAction());
            addAction("td", new XHTMLTagParagraphAction());
            addAction("th", new XHTMLTagParagraphAction());
            addAction("span", new XHTMLTagSpanAction());
        }
    }

    /**
     * Every per-file field is reset before parsing, so one reader can be reused for several files
     * one after another.
     */
    public TextChapter readFile(String contentHref) {
        fillTagTable();
        this.myPreformatted = true;
        this.myInsideBody = false;
        this.myBuffer = new StringBuilder();
        this.myChapter = new TextChapter();
        this.mCommentIndexs = new Vector<>();
        this.mCommentContents = new Vector<>();
        this.myParagraph = null;
        NEFile file = NEFile.createFileByPath(contentHref);
        this.myPathPrefix = MiscUtil.htmlDirectoryPrefix(file);
        // The method returns null when read fails, so callers must check for it.
        return read(file) ? this.myChapter : null;
    }

    public TextChapter readFile(NEFile file) {
        fillTagTable();
        this.myPreformatted = true;
        this.myInsideBody = false;
        this.myBuffer = new StringBuilder();
        this.myChapter = new TextChapter();
        this.mCommentIndexs = new Vector<>();
        this.mCommentContents = new Vector<>();
        this.myParagraph = null;
        this.myPathPrefix = MiscUtil.htmlDirectoryPrefix(file);
        return read(file) ? this.myChapter : null;
    }

    @Override // com.netease.pris.book.core.xml.NEXMLReaderAdapter
    public boolean startElementHandler(String tag, NEStringMap attributes) {
        // An id attribute is attached as a label to whatever paragraph is current before this
        // element's action runs, and it is skipped when there is no current paragraph.
        String id = attributes.getValue("id");
        if (id != null && this.myParagraph != null) {
            this.myParagraph.setLabelLink(id);
        }
        XHTMLTagAction action = ourTagActions.get(tag.toLowerCase());
        // This flag is recomputed at every element start, so any element nested inside a style
        // element stops its text from being buffered.
        this.myInsideStyle = action instanceof XHTMLTAGCssAction;
        if (action != null) {
            action.doAtStart(this, attributes, tag);
            return false;
        }
        return false;
    }

    @Override // com.netease.pris.book.core.xml.NEXMLReaderAdapter
    public boolean endElementHandler(String tag) {
        this.myInsideStyle = false;
        XHTMLTagAction action = ourTagActions.get(tag.toLowerCase());
        if (action != null) {
            action.doAtEnd(this);
            return false;
        }
        return false;
    }

    @Override // com.netease.pris.book.core.xml.NEXMLReaderAdapter
    public void characterDataHandler(char[] data, int start, int len) {
        // This loop advances past leading whitespace. For the chunk "  \n Hi" with start 0 and len
        // 6, first becomes 4, so start becomes 4 and len becomes 2, which leaves "Hi".
        if (this.myPreformatted) {
            // skip leading whitespace
            int first = 0;
            while (first < len) {
                switch (data[start + first]) {
                    case '\b':
                    case '\t':
                    case '\n':
                    case 11:
                    case '\f':
                    case '\r':
                    case ' ':
                        first++;
                        // This continue applies to the while loop, so it goes on to the next
                        // character. The default break leaves only the switch, and the break after
                        // it ends the loop at the first non-whitespace character.
                        continue;
                    default:
                        break;
                }
                break;
            }
            start += first;
            len -= first;
        }
        // A chunk made only of whitespace ends with len 0 and is dropped, and it does not open an
        // implicit paragraph.
        if (len > 0) {
            // Text directly inside body starts a paragraph implicitly, so it is buffered even
            // without a p tag. Outside body, the text of a style element is buffered too.
            if (this.myInsideBody && !this.myInsideParagraph) {
                this.myInsideParagraph = true;
            }
            if (this.myInsideParagraph || this.myInsideStyle) {
                this.myBuffer.append(data, start, len);
            }
        }
    }

    public static List<String> xhtmlDTDs() {
        // The reader supplies no external DTDs, which leaves ourExternalDTDs out of this path.
        return Collections.emptyList();
    }

    @Override // com.netease.pris.book.core.xml.NEXMLReaderAdapter
    public List<String> externalDTDs() {
        return xhtmlDTDs();
    }

    @Override // com.netease.pris.book.core.xml.NEXMLReaderAdapter
    public boolean dontCacheAttributeValues() {
        return true;
    }

    @Override // com.netease.pris.book.core.xml.NEXMLReaderAdapter
    public boolean processNamespaces() {
        return true;
    }
}

/*
 * Parses an unpacked EPUB folder into a BookInfo. readEpub first reads META-INF/container.xml to
 * find the package (OPF) file, and records that file's folder and name on the book's BookBase. It
 * then parses the OPF file. The root's direct child elements are sent by name to the metadata,
 * manifest and spine readers, and each reader stores its result on the same BookInfo. The spine is
 * built by looking ids up in the book's manifest, so it relies on readManifest having run first.
 * That holds when the manifest element comes before the spine element in the OPF.
 */
package com.youdao.bisheng.reader;

import com.youdao.bisheng.reader.book.BookBase;
import com.youdao.bisheng.reader.book.BookInfo;
import com.youdao.bisheng.reader.book.Manifest;
import com.youdao.bisheng.reader.book.MediaType;
import com.youdao.bisheng.reader.book.MediatypeService;
import com.youdao.bisheng.reader.book.Resource;
import com.youdao.bisheng.reader.epub.DOMUtil;
import com.youdao.bisheng.reader.epub.DocumentBase;
import com.youdao.bisheng.reader.epub.DocumentFactory;
import com.youdao.bisheng.reader.epub.MetadataReader;
import com.youdao.bisheng.utils.StringUtils;
import com.youdao.common.log.YLog;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class EpubReader extends DocumentBase {

    private static final String TAG = "EpubReader";
    private static final String containerPath = "META-INF/container.xml";

    public static BookInfo readEpub(String bookId, String path)
            throws SAXException, IOException {

        YLog.d(TAG, "read book " + bookId + " ...");
        BookInfo book = new BookInfo(bookId, path);

        // The container must be read first because it fills the BookBase resource href and OPF
        // href that the next two lines use to find the package document.
        readContainer(path + "/" + containerPath, book);
        BookBase base = book.getBase();
        String href = base.getAbsoluteHref(base.getOpfHref());
        readOPF(href, book);
        YLog.d(TAG, "read finish " + book);
        return book;
    }

    private static void readContainer(String path, BookInfo book)
            throws SAXException, IOException {

        YLog.d(TAG, "read container ... " + path);
        Document document = DocumentFactory.getDocument(path);
        // Only the first rootfiles element and its first rootfile are used; any further rootfile
        // entries are ignored.
        Element rootfilesElement = (Element)document
                .getDocumentElement().getElementsByTagName("rootfiles").item(0);
        String opfPath = ((Element)rootfilesElement.getElementsByTagName(
                "rootfile").item(0)).getAttribute("full-path");
        YLog.d(TAG, "opfPath is " + opfPath);
        // Splits full-path at its last slash, so "OEBPS/content.opf" gives resource href "OEBPS"
        // and OPF href "content.opf"; a path with no slash gives last = -1, an empty resource href
        // and the whole path as the OPF href.
        int last = opfPath.lastIndexOf("/");
        String href = last < 0 ? "" : opfPath.substring(0, last);
        BookBase base = book.getBase();
        base.setResourceHref(href);
        base.setOpfHref(opfPath.substring(last + 1, opfPath.length()));
    }

    private static void readOPF(String path, BookInfo book)
            throws SAXException, IOException {

        YLog.d(TAG, "read opf ... " + path);
        Document document = DocumentFactory.getDocument(path);
        YLog.d(TAG, document.getDocumentElement().getNodeName());
        // Only direct children of the root are visited: text and comment nodes between elements
        // are skipped, and elements with other names are only logged.
        NodeList list = document.getDocumentElement().getChildNodes();
        for (int i = 0; i < list.getLength(); i++) {
            if (!(list.item(i) instanceof Element)) {
                continue;
            }

            Element element = (Element)list.item(i);
            String nodeName = element.getNodeName();
            if ("manifest".equals(nodeName)) {
                readManifest(element, book);
            } else if ("metadata".equals(nodeName)) {
                readMetadata(element, book);
            } else if ("spine".equals(nodeName)) {
                readSpine(element, book);
            }
            YLog.d(TAG, "node " + i + " : " + element.getNodeName());
        }
    }

    private static void readMetadata(Element element, BookInfo book) {

        book.setMetadata(MetadataReader.readMetadata(element));
    }

    private static void readManifest(Element element, BookInfo book) {

        if (element == null) {
            YLog.e(TAG, "Package document does not contain manifest");
            return;
        }

        // getElementsByTagName matches item elements at any depth under the manifest, in document
        // order.
        NodeList list = element.getElementsByTagName("item");
        Manifest manifest = new Manifest();
        for (int i = 0; i < list.getLength(); i++) {
            Element itemElement = (Element)list.item(i);
            String id = DOMUtil.getAttribute(itemElement, "id");
            String href = DOMUtil.getAttribute(itemElement, "href");
            try {
                // Manifest hrefs may be percent-encoded, so "my%20page.html" becomes "my
                // page.html". A literal "+" is kept, since URLDecoder would turn it into a space.
                href = URLDecoder.decode(href.replace("+", "%2B"), "UTF-8");
            } catch (UnsupportedEncodingException e) {
                YLog.e(TAG, e.getMessage());
            }
            String mediaTypeName = DOMUtil.getAttribute(itemElement, "media-type");
            // The media type is resolved by name through MediatypeService and stored on the
            // Resource together with the decoded href.
            MediaType mediaType = MediatypeService.getMediaTypeByName(mediaTypeName);
            Resource resource = new Resource(id, href, mediaType);
            manifest.addManifestItem(resource);
        }
        book.setManifest(manifest);
    }

    private static void readSpine(Element element, BookInfo book) {

        if (element == null) {
            YLog.e(TAG, "spine not found, generating one automatically");
            generateSpineFromResources(book);
            return;
        }

        // Spine order follows itemref order; an idref that is empty or absent from the manifest is
        // logged and dropped, and a repeated idref adds the same resource again.
        NodeList list = element.getElementsByTagName("itemref");
        List<Resource> spine = new ArrayList<Resource>();
        Manifest manifest = book.getManifest();
        for (int i = 0; i < list.getLength(); i++) {
            String idref = DOMUtil.getAttribute((Element)list.item(i), "idref");
            if (StringUtils.isEmpty(idref)) {
                YLog.e(TAG, "itemref with missing or empty idref");
                continue;
            }

            Resource resource = manifest.getItemById(idref);
            if (resource == null) {
                YLog.e(TAG, "resource with id '" + idref + "' not found");
            } else {
                spine.add(resource);
            }
        }
        book.setSpine(spine);
    }

    private static void generateSpineFromResources(BookInfo book) {

        Manifest manifest = book.getManifest();
        if (manifest == null) {
            return;
        }
        List<Resource> spine = new ArrayList<Resource>();
        for (Resource resource : manifest.getItems().values()) {
            // Uses reference equality, so only resources whose type is the very XHTML instance
            // held by MediatypeService are kept; spine order is whatever order the manifest's item
            // map yields.
            if (MediatypeService.XHTML == resource.getType()) {
                spine.add(resource);
            }
        }
        book.setSpine(spine);
    }
}

package com.youdao.bisheng.reader.book;

/**
 * The media types of an epub's manifest, one instance each, so they compare by identity.
 */
public class MediatypeService {
    public static final MediaType XHTML = new MediaType("application/xhtml+xml");
    public static final MediaType CSS = new MediaType("text/css");
    public static final MediaType JAVASCRIPT = new MediaType("text/javascript");
    public static final MediaType JPG = new MediaType("image/jpeg");
    public static final MediaType PNG = new MediaType("image/png");
    public static final MediaType GIF = new MediaType("image/gif");
    public static final MediaType SVG = new MediaType("image/svg+xml");
    public static final MediaType NCX = new MediaType("application/x-dtbncx+xml");

    private static final MediaType[] MEDIA_TYPES = { XHTML, CSS, JAVASCRIPT, JPG, PNG, GIF, SVG, NCX };

    /**
     * The known type of that name; an unknown name gets a type of its own.
     */
    public static MediaType getMediaTypeByName(String name) {
        for (MediaType type : MEDIA_TYPES) {
            if (type.getName().equals(name)) {
                return type;
            }
        }
        return new MediaType(name);
    }
}

package com.youdao.bisheng.reader.epub;

/**
 * Base of the readers of an epub's xml documents: the namespaces those documents use.
 */
public class DocumentBase {
    protected static final String NAMESPACE_OPF = "http://www.idpf.org/2007/opf";
    protected static final String NAMESPACE_DUBLIN_CORE = "http://purl.org/dc/elements/1.1/";
}

/*
 * Builds the HTML strings shown for dictionary, offline-dictionary, encyclopedia and word-review
 * results, plus fixed pages such as the welcome, loading and review-finished screens. Each page
 * builder writes into a caller-supplied StringBuilder in a fixed order. It starts with one of
 * three head variants, which set the viewport density and differ in the inline scripts they carry.
 * The shared helpers then add titles, lists, links and phonetic images, and an end adds the hidden
 * loading tip and closes the main div. Clickable actions are anchors whose href is a public scheme
 * prefix followed by a URL-encoded target. The only mutable state is a static map of phonetic
 * glyph images, built lazily from the fonts assets on first use.
 */
package com.youdao.dict.web;

import android.content.res.AssetManager;
import android.text.TextUtils;

import com.youdao.dict.DictApplication;
import com.youdao.dict.R;
import com.youdao.dict.YDDict;
import com.youdao.dict.model.YDLocalDictEntity;
import com.youdao.dict.common.utils.Util;
import com.youdao.dict.offlinedict.OfflineDictManager;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

/**
 * 用于翻译动态页面的生成
 */
public final class DictHtmlRender {
    
    /**
     * Part-of-speech label in square brackets; writeTran fills the single %s with the raw pos
     * text, so n is shown as [n] in bold.
     */
    private static final String TRANS_BLOCK_FORMAT = "<div class=content><strong>[%s]</strong></div>";
    
    /**
     * Href prefix for encyclopedia lookups, put before a URL-encoded key by writeTypos,
     * writeWikiInDict, writeWikiItem and writeWikiLink.
     */
    public static final String WIKI_QUERY_LINK = "app:bk:";
    
    /**
     * Loads the offline-dictionary script and defines global_q with the queried word.
     * writeLocalDict escapes the word with escapeJsString first, so quotes, backslashes and angle
     * brackets in it cannot end the string literal or the script element.
     */
    private static final String LOCAL_DICT_SCRIPT_FORMAT = "<script type=\"text/javascript\" src=\"scripts/offlinedict.js\"></script><script language=\"javascript\">var global_q = \"%s\"</script>";
    private static final String WIKI_PAGE_FORMAT = "<h3>%s</h3><img src=\"file:///android_asset/earthpic.jpg\" align=\"right\">";
    
    /**
     * Welcome body with seven placeholders in this order: welcome heading, search link text,
     * software link text, version, promotion text, version again, feedback text.
     * getDictDefaultIndex passes the application version twice to fill the fourth and sixth.
     */
    private static final String INDEX_PAGE_FORMAT = "<div class=content align=\"center\"><br><br><a href=\"http://m.dictsite.example\"><img src=\"file:///android_asset/logo.gif\"></a>"
            + "<br><h3>%s</h3> <p><a href=\"http://m.dictsite.example\">%s</a>&nbsp;&nbsp;&nbsp;&nbsp;"
            + "<a href=\"http://wap.dictsite.example/softs?os=android&keyfrom=mdict\">%s</a></p>"
            + "<p><a href=\"http://download.portal.example/software/download?soft=cube&vendor=union198&keyfrom=mdict.%s.android\">%s</a>&nbsp;&nbsp;&nbsp;&nbsp;"
            + "<a href=\"http://m.dictsite.example/feedback?keyfrom=mdict.%s.android&prodtype=dict.client\">%s</a></p></div>";
    
    public static final String SENTENCE_LINK = "audio:";
    
    /**
     * Button whose onclick calls hidewebsearchbutton, which LOCAL_SCRIPT defines to hide this
     * button by id and show the loading_tip element from LOADING_TIP. The %s is the caption. Every
     * use wraps it in a link: anchor via writeQueryLink, so the tap also follows that href.
     */
    private static final String QUERY_WEB_BTN_FORMAT = "<input id=\"websearchbutton\" style=\"\" value=\"%s\" type=\"button\" onclick=\"hidewebsearchbutton()\"\\>";
    
    /**
     * Caption-only button that writeGotoOfflineDictLink wraps in an offlinedict: anchor; it has no
     * onclick, so the anchor alone carries the action.
     */
    private static final String GOTO_OFFLINE_DICT_BTN_FORMAT = "<input id=\"gotoofflinebutton\" style=\"\" value=\"%s\" type=\"button\" \\>";
    
    /**
     * Four placeholders: scheme prefix, URL-encoded key, search token suffix and link text.
     * writeWikiInDict fills them to give an href such as app:bk:apple&wikisearch.
     */
    private static final String WIKI_LINK_TYPE_FORMAT = "<p class=content><a href=\"%s%s%s\">%s>></a></p>";
    /**
     * Attribution line: prefix text, then a gray link whose href is the second argument and whose
     * text is the third; writeScriptLink reorders its name and link parameters to fit.
     */
    private static final String SCRIPT_LINK_FORMAT = "<div class=script>%s<a class=gray href=\"%s\">%s</a></div>";
    private static final String DICT_TITLE_FORMAT = "<div class=\"titleback_css3\"><div class=\"title_right_none\"><div class=\"title_left_icon\"><font class=\"title_text\">%s</font></div></div></div>";

    /**
     * Audio icon link in which the scheme prefix and the URL-encoded word are joined with no
     * separator, giving speech:hello for hello.
     */
    private static final String SPEECH_LINK_FORMAT = "&nbsp;&nbsp;<a href=\"%s%s\"><img align=absmiddle src=\"file:///android_asset/audio.png\"></a>";

    /**
     * Collapsed offline-dictionary section. The arguments are the section id, the same id for the
     * id_right arrow element, the dictionary name, and the id again for an empty container, so no
     * dictionary body is written here.
     */
    private static final String OFFLINE_DICT_FORMAT = "<div class=\"titleback_css3\" onclick=\"localShowHide('%s')\"> <div class=\"title_right_fold\" id=\"%s_right\"><div class=\"title_left_icon\"><font class=\"title_text\">%s</font></div></div></div><div id=\"%s\" foldable=true></div> ";
    /**
     * Expanded section with seven placeholders: id, id for the arrow, dictionary name, id for the
     * container, id for the _body div, the list-item HTML placed inside ol, and the id passed to
     * fold(). The fold label resource is concatenated in during class initialisation, so it must
     * not contain a percent sign, or String.format would read it as a format specifier.
     */
    private static final String OFFLINE_DICT_FORMAT_NOT_FOLD = "<div class=\"titleback_css3\" onclick=\"localShowHide('%s')\"> <div class=\"title_right_display\" id=\"%s_right\"><div class=\"title_left_icon\"><font class=\"title_text\">%s</font></div></div></div><div id=\"%s\" foldable=true><div id=\"%s_body\"><ol>%s</ol><div class=\"fold_area_button\"><a href=\"javascript:void(0)\" onclick=\"fold('%s')\">"+Util.getString(R.string.html_fold_label)+"</a></div></div></div> ";
    /**
     * Same as the expanded section plus a load-more button between the list and the fold link,
     * giving eight placeholders. The seventh is the id passed to loadMoreBlock and the eighth the
     * id passed to fold(). writeLocalDict uses it only when a load-more dictionary has more than
     * three list items.
     */
    private static final String OFFLINE_DICT_FORMAT_NOT_FOLD_WITH_MORE_BTN = "<div class=\"titleback_css3\" onclick=\"localShowHide('%s')\"> <div class=\"title_right_display\" id=\"%s_right\"><div class=\"title_left_icon\"><font class=\"title_text\">%s</font></div></div></div><div id=\"%s\" foldable=true><div id=\"%s_body\"><ol>%s</ol>" +
            "<div id=\"more_phrases\"><div><p id=\"more_phrs\" align=\"center\"><input onclick=\"loadMoreBlock('%s', 'more_phrs', 'morephrs')\" type=\"button\" value=\""+Util.getString(R.string.more_phrase)+"\" ></input></p></div></div>" +
            "<div class=\"fold_area_button\"><a href=\"javascript:void(0)\" onclick=\"fold('%s')\">"+Util.getString(R.string.html_fold_label)+"</a></div></div></div>";
    
    /**
     * Image tag for translation items of type 5; the %s receives the item's subValue as a path on
     * a fixed host.
     */
    private static final String IMAGE_TYPE_FORMAT = "<img align=AbsMiddle height=\"16\" src=\"http://dict.dictsite.example/%s\"></img>";
    /**
     * Generic anchor: the href is the prefix directly followed by the link, and the text is the
     * third argument; writeLink supplies the link URL-encoded and the text as given.
     */
    private static final String LINK_FORMAT = "<a href=\"%s%s\">%s</a>";
    private static final String WORD_BLOCK_FORMAT = "<p class=content><b>%s</b></p>";
    
    /**
     * Large centred heading for the player pages; the paragraph it opens is closed by
     * writeWordBlockForPlayer after the phonetic line.
     */
    private static final String WORD_BLOCK_FOR_PLAYER_FORMAT = "<br><p class=content><h1 align=\"center\" style=\"line-height:33px;\"><strong>%s</h1></strong>";
    private static final String WORD_BLOCK_FOR_REM_PLAYER_FORMAT = "<p class=content><div align=\"center\"><br><br><span style=\"font-weight:bold;font-size:20px;\">%s</span></div>";
    /**
     * Review heading with an audio link. Both placeholders receive the same HTML-encoded word, the
     * second after speech: in the href, whereas writeSpeechLink URL-encodes its word.
     */
    private static final String WORD_BLOCK_FOR_REM_PLAYER_WITH_SOUND_LINK_FORMAT = "<p class=content><div align=\"center\"><br><br>" +
            "<span style=\"font-weight:bold;font-size:20px;\">%s</span>" +
            "&nbsp;&nbsp;<a href=\"speech:%s\"><img align=absmiddle src=\"file:///android_asset/audio.png\"></a>" +
            "</div>";
    
    /**
     * Keys are character codes that have a glyph image under the fonts assets, and each value is
     * 1. It stays null until hasPhonetic first runs initMap.
     */
    private static HashMap<Integer, Integer> map = null;
    
    /**
     * The %s sets target-densitydpi. Callers pass medium-dpi on low-density screens (per
     * Util.isLowDpi) and for the player, OCR and review pages, and device-dpi otherwise.
     */
    private static final String HTML_BEGIN_HEAD_FORMAT = "<html><head><meta name=\"viewport\" content=\"initial-scale=1.0, maximum-scale=1.0, user-scalable=false,target-densitydpi=%s\" /> ";
    /**
     * Appended verbatim and never passed through String.format, so the literal percent in
     * line-height is kept; formatting it would throw. Opens the main div that HTML_END closes,
     * after the hidden loading_page element that LOCAL_SCRIPT's loadingNext and cancelLoading
     * toggle.
     */
    private static final String HTML_BEGIN_TAIL = "</head><body bgcolor=\"white\" style=\"color:#444444;line-height:140%\">"
            + "<div style=\"display:none\" id=\"loading_page\" style=\"margin-left:10px\"><img align=absmiddle src=\"images/loading.gif\">&nbsp;&nbsp;"
            + Util.getString(R.string.loading) + ".</div><div id=\"main\">";
    
    /**
     * Hidden loading indicator with id loading_tip; writeHtmlEnd and writeLocalDict add it so the
     * script functions that show it find the element.
     */
    private static final String LOADING_TIP = "<p><div id=\"loading_tip\" align=\"center\"  style=\"display:none\">" +
            "<img align=absmiddle src=\"images/loading.gif\">&nbsp;&nbsp;"+Util.getString(R.string.loading)+"</div></p>";
    
    
    /**
     * Standalone page returned unchanged by getLoadingTipPage.
     */
    private static final String LOADING_TIP_PAGE = "<html><head><meta http-equiv=\"content-type\" content=\"text/html; charset=UTF-8\"/>" + "<meta name=\"viewport\" content=\"target-densitydpi=device-dpi,user-scalable=false\" /></head><body><p><div id=\"loading_tip\" align=\"center\" style=\"height: 300px;vertical-align: middle;margin: 50px;\">" +
            "<img align=absmiddle src=\"images/loading.gif\">&nbsp;&nbsp;"+Util.getString(R.string.loading)+"</div></p></body></html>";
    
    /**
     * Standalone page returned by getFinishReviewPage; its done image links to finish:done, which
     * starts with FINISH_REVIEW_LINK.
     */
    private static final String END_OF_REVIEW_PLAN_PAGE = "<html><head><meta http-equiv=\"content-type\" content=\"text/html; charset=UTF-8\"/>" + "<meta name=\"viewport\" content=\"initial-scale=1.0, maximum-scale=4.0, user-scalable=yes\" /></head><body><p><div id=\"finish_tip\" align=\"center\"><br><br>"
            + "<img src=\"images/rem_finish.png\" style=\"width:310px\"/> <div style=\"color:227ac3;width:220px\">"
            + Util.getString(R.string.finish_review_tip) + "</div>" + "<br><a href=\"finish:done\"><img src=\"file:///android_asset/images/rem_done.png\" style=\"height:40px\"/></a></div></p></body></html>";

    /**
     * Closes the main div opened by HTML_BEGIN_TAIL, then body and html.
     */
    private static final String HTML_END = "</div></body></html>";
    
    private static final String HTML_CSS = "<link href=\"css/style.css\" rel=\"stylesheet\" type=\"text/css\" /> ";
    
    private static final String COMMON_SCRIPT = "<script type=\"text/javascript\" src=\"scripts/dict.js\"></script>";
    
    /**
     * Defines click_image for the show_detail image on the review and hidden-dictionary pages. It
     * hides the element with id word, shows detail and hides the show_detail image. It then shows
     * query_web only if that element exists. Only writeHtmlBegin includes this script.
     */
    private static final String CLICK_SCRIPT = "<script language=\"javascript\">function click_image() {var p=document.getElementById(\"word\");p.style.display=\"none\";var o = document.getElementById(\"detail\");o.style.display = \"\";var image=document.getElementById(\"show_detail\");image.style.display=\"none\";var link=document.getElementById(\"query_web\");if (link)link.style.display=\"\";}</script>";
    
    /**
     * Empty, so writeDictHtmlBegin adds nothing between the common script and the body tail.
     */
    private static final String WEB_DICT_SCRIPT = "";
    
    /**
     * Script for local pages. hidewebsearchbutton serves the web-query button, and loadingNext
     * hides main and shows both loading elements. cancelLoading reverses that and shows the
     * web-query button again. Each function looks its elements up by id, so a page that calls them
     * needs websearchbutton, loading_tip, loading_page and main as those functions use them.
     */
    private static final String LOCAL_SCRIPT = "<script language=\"javascript\">function hidewebsearchbutton(){document.getElementById(\"websearchbutton\").style.display=\"none\";document.getElementById(\"loading_tip\").style.display=\"\";}"
            + "function loadingNext(){document.getElementById(\"loading_page\").style.display=\"\";document.getElementById(\"loading_tip\").style.display=\"\";document.getElementById(\"main\").style.display=\"none\";}"
            + "function cancelLoading(){document.getElementById(\"loading_tip\").style.display=\"none\";document.getElementById(\"loading_page\").style.display=\"none\";document.getElementById(\"main\").className=\"\";document.getElementById(\"websearchbutton\").style.display=\"block\";;}</script>";
    
    /**
     * Suffix placed after the encoded key in the more-related link that writeWikiInDict builds.
     */
    public static final String WIKI_SEARCH_TOKEN = "&wikisearch";

    /**
     * Href scheme prefixes. Each href built here is one prefix immediately followed by a
     * URL-encoded value, so changing a prefix changes every href written with it.
     */
    public static final String WEB_TRAN_LINK = "trans:";

    /**
     * Prefix for ordinary query links; writeTranItemList rewrites app:ds: item links to this
     * prefix and strips it again before writeQueryLink re-adds it.
     */
    public static final String WEB_QUERY_LINK = "link:";

    public static final String MORE_SENTENCES_LINK_PLUS = "lj:";

    /**
     * Prefix for audio links written by writeSpeechLink; the review heading format spells the same
     * prefix inline.
     */
    public static final String PRONOUNCE_LINK = "speech:";
    
    public static final String FORGET_NOTE_LINK = "forget:";
    
    public static final String REMEBER_NOTE_LINK = "remeber:";
    public static final String FINISH_REVIEW_LINK = "finish:";
    private static final String REMEBER_BTN = "<img src=\"file:///android_asset/images/rem_remeber.png\" style=\"height:40px\"/>";
    private static final String FORGET_BTN = "<img src=\"file:///android_asset/images/rem_forget.png\" style=\"height:40px\"/>";

    /**
     * Prefix of the go-to-offline-dictionary link, which writeLocalDict adds only when
     * DictApplication.hasOfflineDict() returns false.
     */
    public static final String GO_TO_OFFLINE_DICT = "offlinedict:";
    
    public static final String ADD_NOTE_LINK = "add:";
    public static final String REMOVE_NOTE_LINK = "rm:";
    
    public static final String BACK_QUERY_LINK = "back:";

    /**
     * Fills map from the names in the fonts asset folder. A name whose text after its first dot is
     * exactly png has the part before the dot parsed as a decimal character code, so 91.png adds
     * key 91. a.b.png is skipped because b.png is not png. Every png there needs a numeric prefix,
     * since Integer.parseInt throws NumberFormatException otherwise.
     */
    private static void initMap() {
        AssetManager assetManager = DictApplication.getInstance().getApplicationContext().getAssets();
        map = new HashMap<Integer, Integer>();
        String[] files = null;
        try {
            // Lists only the top level of the fonts folder; nested folders are not searched.
            files = assetManager.list("fonts");
        } catch (IOException e) {}
        for (String filename : files) {
            int index = filename.indexOf('.');
            // The dot must exist and not be the last character, so names with no extension or
            // ending in a dot never reach the parse.
            if (index != -1 && index < filename.length() - 1) {
                String id = filename.substring(0, index);
                if (index < filename.length() - 1
                        && filename.substring(index + 1).equals("png")) {
                    map.put(Integer.parseInt(id), 1);
                }
            }
        }
    }

    /**
     * Reports whether a glyph image exists for character code i, building the map on the first
     * call; writePhonetic calls it once per in-range character.
     */
    public static boolean hasPhonetic(int i) {
        if (map == null)
            initMap();
        return map.get(i) != null;
    }
    
    /**
     * Builds the welcome page with the local head, using medium-dpi on low-density screens and
     * device-dpi otherwise, then the formatted body and the standard end.
     */
    public static String getDictDefaultIndex() {
        StringBuilder buffer = new StringBuilder();
        if (Util.isLowDpi()) {
            writeLocalHtmlBegin(buffer, "medium-dpi");
        } else {
            writeLocalHtmlBegin(buffer, "device-dpi");
        }
        buffer.append(String.format(INDEX_PAGE_FORMAT,
                Util.getString(R.string.youdao_welcome),
                Util.getString(R.string.youdao_search),
                Util.getString(R.string.youdao_software),
                DictApplication.getInstance().getApplicationVersion(),
                Util.getString(R.string.youdao_promote_soft),
                DictApplication.getInstance().getApplicationVersion(),
                Util.getString(R.string.youdao_feed_back)));
        writeHtmlEnd(buffer);
        
        return buffer.toString();
    }
    
    public static String getLoadingTipPage() {
        return LOADING_TIP_PAGE;
    }
    
    public static String getFinishReviewPage(){
        return END_OF_REVIEW_PLAN_PAGE;
    }
    
    /**
     * Builds the encyclopedia start page the same way as getDictDefaultIndex; WIKI_PAGE_FORMAT's
     * one slot takes the welcome heading.
     */
    public static String getWikiDefaultIndex() {
        StringBuilder buffer = new StringBuilder();
        if (Util.isLowDpi()) {
            writeLocalHtmlBegin(buffer, "medium-dpi");
        } else {
            writeLocalHtmlBegin(buffer, "device-dpi");
        }
        buffer.append(String.format(WIKI_PAGE_FORMAT, Util.getString(R.string.youdao_wiki_welcome)));
        writeHtmlEnd(buffer);
        
        return buffer.toString();
    }
    
    /**
     * Writes a complete page for a recognised word: the HTML-encoded word and its phonetic, then
     * each translation as a bold list item inserted as given. Uses writeHtmlBegin, so CLICK_SCRIPT
     * is part of the head.
     */
    public static void writeOcrDict(StringBuilder buffer, YDLocalDictEntity entity) {
        writeHtmlBegin(buffer, "medium-dpi");
        // A null or empty word skips the whole word paragraph, phonetic included, but the
        // translation list is still written.
        if (entity.word != null && entity.word.length() > 0) {
            buffer.append("<p class=content><span class=white>");
            buffer.append(TextUtils.htmlEncode(entity.word));
            buffer.append("</span>");
            writePhonetic(buffer, entity.phonetic);
            buffer.append("</p>");
        }
        
        // The list is opened with a literal white div and ul; writeLinesBlockEnd's closing ul and
        // div match that pair.
        if (entity.translations.size() > 0) {
            int number = entity.translations.size();
            buffer.append("<div class=white><ul>");
            for (int i = 0; i < number; i++) {
                writeListItemBegin(buffer);
                writeEmphasizeWord(buffer, entity.translations.get(i));
                writeListItemEnd(buffer);
            }
            writeLinesBlockEnd(buffer);
        }
        writeHtmlEnd(buffer);
    }
    
    /**
     * Writes the full local-dictionary page in this order: head and word script, word block, basic
     * translations and similar words, and offline-dictionary sections. Then come the query and
     * offline buttons, the loading tip, and an ad container with its script. It closes the page
     * itself rather than calling writeHtmlEnd, adding LOADING_TIP once and two closing div tags.
     */
    public static void writeLocalDict(StringBuilder buffer, YDLocalDictEntity entity) {
        if (Util.isLowDpi()) {
            writeLocalHtmlBegin(buffer, "medium-dpi");
        } else {
            writeLocalHtmlBegin(buffer, "device-dpi");
        }
        // entity.word is escaped for a JavaScript literal here but HTML-encoded for the word block
        // below; each context needs its own encoding.
        buffer.append(String.format(LOCAL_DICT_SCRIPT_FORMAT, escapeJsString(entity.word)));
        // word item(keyword phonetic english-trans source help_tip)
        
        writeWordBlock(buffer, TextUtils.htmlEncode(entity.word), entity.phonetic);
        
        // When isEmpty() is true only the no-local-translation tip is shown. Otherwise each list
        // appears only if it has entries. Translations are written as bold strings, and synonyms
        // go through writeTran(String), which may turn them into query links.
        if (!entity.isEmpty()) {
            int number = entity.translations.size();
            if (number > 0) {
                writeTitle(buffer, Util.getString(R.string.dict_base_trans));
                writeLinesBlockBegin(buffer);
                for (int i = 0; i < number; i++) {
                    writeListItemBegin(buffer);
                    writeEmphasizeWord(buffer, entity.translations.get(i));
                    writeListItemEnd(buffer);
                }
                writeLinesBlockEnd(buffer);
            }
            number = entity.synonyms.size();
            if (number > 0) {
                writeTitle(buffer, Util.getString(R.string.dict_similar_words));
                writeLinesBlockBegin(buffer);
                for (int i = 0; i < number; i++) {
                    writeListItemBegin(buffer);
                    writeTran(buffer, entity.synonyms.get(i));
                    writeListItemEnd(buffer);
                }
                writeLinesBlockEnd(buffer);
            }
        } else {
            buffer.append("<p class=content>" + Util.getString(R.string.dict_no_local_trans_tip) + "</p>");
        }

        // Offline dictionaries are addressed by index from 0 to getLoadedDictCount() minus one.
        // Both passes below consider only HTML dictionaries and only when getLanguageId() is 0.
        OfflineDictManager manager = OfflineDictManager.getInstance();
        int dictNum = manager.getLoadedDictCount();
        // First pass: each dictionary flagged to append to the basic translation has its query
        // result appended directly, in load order, with no title or section; a null result adds
        // nothing.
        for (int i = 0; i < dictNum; ++i) {
            if (manager.isHTMLDict(i) && DictApplication.getInstance().getLanguageId() == 0) {
                if (manager.isAppendToBasicTrans(i)) {
                    String html = manager.syncQueryWord(i, entity.word);
                    if (html != null) {
                        buffer.append(html);
                    }
                }
            }
        }
        
        // Second pass: each remaining dictionary that reports a translation for the word gets its
        // own titled section. The element id is offlinedict_ plus its index, for example
        // offlinedict_2, and the format strings reuse it for the arrow, body and fold ids.
        for (int i = 0; i < dictNum; ++i) {
            if (manager.isHTMLDict(i) && DictApplication.getInstance().getLanguageId() == 0) {
                // syncHasTrans is checked before anything is written, so dictionaries without a
                // result get no section, folded or not.
                if (!manager.isAppendToBasicTrans(i) && manager.syncHasTrans(i, entity.word)) {
                    String dictName = manager.getDictName(i);
                    String offlinedic = "offlinedict_" + i;
                    // Folded dictionaries get only a header and an empty container and are not
                    // queried here.
                    if (manager.isFold(i)) {
                        String append = String.format(OFFLINE_DICT_FORMAT, offlinedic, offlinedic, dictName, offlinedic);
                        buffer.append(append);
                    } else {
                        String html = manager.syncQueryWord(i, entity.word);
                        if (html != null) {
                            // The loop copies text up to and including each closing li, at most
                            // three times, and html keeps the rest. With five items, three are
                            // kept and index still points at the fourth, so the more button is
                            // added. With three or fewer, index ends at -1 and the plain expanded
                            // format is used. Text after the last kept item is not written in
                            // either case.
                            if (manager.isLoadMoreMode(i)) {
                                // keep only the first three list items, the rest is loaded on demand
                                final String FINDING_ELEMENT = "</li>";
                                int index = html.indexOf(FINDING_ELEMENT);
                                StringBuilder newHtml = new StringBuilder();
                                int countElement = 0;
                                while (index != -1 && countElement < 3) {
                                    newHtml.append(html.substring(0, index + FINDING_ELEMENT.length()));
                                    html = html.substring(index + FINDING_ELEMENT.length());
                                    index = html.indexOf(FINDING_ELEMENT);
                                    countElement++;
                                }
                                if (index != -1 && countElement >= 3) {
                                    String append = String.format(OFFLINE_DICT_FORMAT_NOT_FOLD_WITH_MORE_BTN, offlinedic, offlinedic, dictName,
                                            offlinedic, 
                                            offlinedic,
                                            newHtml.toString(), offlinedic, offlinedic);
                                    buffer.append(append);
                                } else {
                                    String append = String.format(OFFLINE_DICT_FORMAT_NOT_FOLD, offlinedic, offlinedic, dictName,
                                            offlinedic, 
                                            offlinedic,
                                            newHtml.toString(), offlinedic);
                                    buffer.append(append);
                                }
                            } else {
                                // Outside load-more mode the whole query result goes into the ol
                                // unchanged.
                                String append = String.format(OFFLINE_DICT_FORMAT_NOT_FOLD, offlinedic, offlinedic, dictName,
                                        offlinedic, 
                                        offlinedic,
                                        html, offlinedic);
                                buffer.append(append);
                            }
                        }
                    }
                }
            }
        }
        // query btn & offline dict btn & loading
        buffer.append("<br><br><p id=\"local_dict_option\" class=\"titleback_css3\" align=\"center\" >");
        // The web-query button becomes the content of a link: anchor whose target is the
        // URL-encoded word.
        writeQueryLink(buffer, String.format(QUERY_WEB_BTN_FORMAT,
                Util.getString(R.string.dict_query_web_trans)), entity.word);
        buffer.append("&nbsp;&nbsp;&nbsp;&nbsp;");
        // The offline-dictionary button is offered only when DictApplication reports no offline
        // dictionary.
        if (!DictApplication.getInstance().hasOfflineDict()) {
            writeGotoOfflineDictLink(
                    buffer,
                    String.format(GOTO_OFFLINE_DICT_BTN_FORMAT,
                            Util.getString(R.string.goto_offline_dict)),
                    entity.word);
        }
        buffer.append("</p>");
        buffer.append(LOADING_TIP);
        // The page ends with an empty ead_dict_1 container, then a script that sets commonPara
        // from getCommonUrlInfo() before calling loadAd().
        buffer.append("</div></div><br><div id=\"ead_dict_1\" style=\"width=100%;\"></div></body>")
                .append("<script type=\"text/javascript\">var commonPara = \"")
                .append(DictApplication.getInstance().getCommonUrlInfo())
                .append("\"; loadAd(); </script>")
                .append("</html>");
    }

    /**
     * Writes the player page with the local head at medium-dpi and the large centred word block.
     * Its translation and synonym sections match writeLocalDict, but there are no
     * offline-dictionary sections or ad. The web-query button is added only when needLink is true,
     * and the page ends through writeHtmlEnd.
     */
    public static void writeLocalDictForPlayer(StringBuilder buffer, YDLocalDictEntity entity, boolean needLink) {
        // css & script (dict)
        writeLocalHtmlBegin(buffer, "medium-dpi");
        // word item(keyword phonetic english-trans source help_tip)
        writeWordBlockForPlayer(buffer, TextUtils.htmlEncode(entity.word), entity.phonetic);
        if (!entity.isEmpty()) {
            int number = entity.translations.size();
            if (number > 0) {
                writeTitle(buffer, Util.getString(R.string.dict_base_trans));
                writeLinesBlockBegin(buffer);
                for (int i = 0; i < number; i++) {
                    writeListItemBegin(buffer);
                    writeEmphasizeWord(buffer, entity.translations.get(i));
                    writeListItemEnd(buffer);
                }
                writeLinesBlockEnd(buffer);
            }
            number = entity.synonyms.size();
            if (number > 0) {
                writeTitle(buffer, Util.getString(R.string.dict_similar_words));
                writeLinesBlockBegin(buffer);
                for (int i = 0; i < number; i++) {
                    writeListItemBegin(buffer);
                    writeTran(buffer, entity.synonyms.get(i));
                    writeListItemEnd(buffer);
                }
                writeLinesBlockEnd(buffer);
            }
        } else {
            buffer.append(String.format("<p class=content>%s</p>",
                    Util.getString(R.string.dict_no_local_trans_tip)));
        }
        // query btn
        if (needLink) {
            buffer.append("<p align=\"center\">");
            writeQueryLink(buffer, String.format(QUERY_WEB_BTN_FORMAT,
                    Util.getString(R.string.dict_query_web_trans)), entity.word);
            buffer.append("</p>");
        }
        writeHtmlEnd(buffer);
    }

    /**
     * Writes the review page: the word block, then a hidden detail div with the translations and
     * the remember and forget buttons, then a word div holding only the show_detail image. Tapping
     * that image runs click_image from CLICK_SCRIPT, which writeHtmlBegin includes, to reveal
     * detail. entity.word goes in unencoded because writeWordBlockForRemPlayer encodes it.
     */
    public static void writeLocalDictForRemPlayer(StringBuilder buffer, YDLocalDictEntity entity, boolean needLink) {
        // css & script (dict)
        writeHtmlBegin(buffer, "medium-dpi");
        // word item(keyword phonetic english-trans source help_tip)
        writeWordBlockForRemPlayer(buffer, entity.word, entity.phonetic);
        // needLink is not read here; this page always carries the remember and forget buttons and
        // never the web-query button.
        buffer.append("<div id=\"detail\" style=\"display:none\">");
        if (!entity.isEmpty()) {
            int number = entity.translations.size();
            if (number > 0) {
                writeTitle(buffer, Util.getString(R.string.dict_base_trans));
                writeLinesBlockBegin(buffer);
                for (int i = 0; i < number; i++) {
                    writeListItemBegin(buffer);
                    writeEmphasizeWord(buffer, entity.translations.get(i));
                    writeListItemEnd(buffer);
                }
                writeLinesBlockEnd(buffer);
            }
            number = entity.synonyms.size();
            if (number > 0) {
                writeTitle(buffer, Util.getString(R.string.dict_similar_words));
                writeLinesBlockBegin(buffer);
                for (int i = 0; i < number; i++) {
                    writeListItemBegin(buffer);
                    writeTran(buffer, entity.synonyms.get(i));
                    writeListItemEnd(buffer);
                }
                writeLinesBlockEnd(buffer);
            }
        } else {
            buffer.append(String.format("<p class=content>%s</p>",
                    Util.getString(R.string.dict_no_local_trans_tip)));
        }
        // remember & forget btns
        buffer.append("<br><p align=\"center\">");
        // Both anchors use their prefix plus the URL-encoded word as href and the button images as
        // content.
        writeRemeberLink(buffer, REMEBER_BTN, entity.word);
        buffer.append("&nbsp;&nbsp;");
        writeForgetLink(buffer, FORGET_BTN, entity.word);
        buffer.append("</p>");
        buffer.append("</div>");
        buffer.append("<div id=\"word\">");
        // click_image hides the element with id word, which holds only this image, so the word
        // block written earlier stays visible.
        buffer.append("<div  id=\"show_detail\"><center><img src=\"file:///android_asset/show_detail.png\" onclick=\"click_image()\"/></center></div></div>");
        writeHtmlEnd(buffer);
    }

    /**
     * Builds a page that first shows only the word block and later shows the full player page. The
     * player page is built first into its own builder, without the query button, and embedded in
     * the hidden detail div, so its own head and end markup sit inside this page.
     */
    public static void writeDelayLocalDict(StringBuilder buffer, YDLocalDictEntity entity) {
        StringBuilder tempStringBuilder = new StringBuilder();
        writeLocalDictForPlayer(tempStringBuilder, entity, false);
        writeHtmlBegin(buffer, "medium-dpi");

        buffer.append("<div id=\"word\"><p class=content><b>");
        StringBuilder wordpanel = new StringBuilder();
        writeWordBlockForPlayer(wordpanel, TextUtils.htmlEncode(entity.word), entity.phonetic);
        buffer.append(wordpanel);
        buffer.append("</p></div>");
        // setInterval calls chg every 1500 ms; the first call hides word and shows detail, and
        // later calls set the same styles again.
        buffer.append("<script language=\"javascript\">function chg() {var p=document.getElementById(\"word\");p.style.display=\"none\";var o = document.getElementById(\"detail\");o.style.display = \"\";}setInterval(\"chg()\",1500);</script><div id=\"detail\" style=\"display:none;\">");
        buffer.append(tempStringBuilder);
        buffer.append("</div>");
        writeHtmlEnd(buffer);
    }

    /**
     * Like writeDelayLocalDict, but detail is revealed by tapping the show_detail image instead of
     * a timer. It also adds a hidden query_web paragraph holding the web-query button, which
     * click_image shows.
     */
    public static void writeHiddenLocalDict(StringBuilder buffer, YDLocalDictEntity entity) {
        StringBuilder tempStringBuilder = new StringBuilder();

        writeLocalDictForPlayer(tempStringBuilder, entity, false);
        writeHtmlBegin(buffer, "medium-dpi");

        buffer.append("<div id=\"word\"><p class=content><b>");
        StringBuilder wordpanel = new StringBuilder();
        writeWordBlockForPlayer(wordpanel, TextUtils.htmlEncode(entity.word), entity.phonetic);
        buffer.append(wordpanel);
        buffer.append("</b></p><br></div>");

        buffer.append("<div  id=\"show_detail\"><center><img src=\"file:///android_asset/show_detail.png\" onclick=\"click_image()\"/></center></div><div id=\"detail\" style=\"display:none;\">");
        buffer.append(tempStringBuilder);
        buffer.append("</div><p align=\"center\" id=\"query_web\" style=\"display:none;\">");
        writeQueryLink(buffer, String.format(QUERY_WEB_BTN_FORMAT, Util.getString(R.string.dict_query_web_trans)), entity.word);
        buffer.append("</p>");
        writeHtmlEnd(buffer);
    }
    
    /**
     * Writes nothing when the list has no items, leaving the caller's buffer unchanged. Otherwise
     * each item gets a title from its key and a block from writeWikiItem, followed by a rule and
     * the attribution. Typos link with app:bk: because isQuery is false.
     */
    public static void writeWikiList(StringBuilder buffer, YDDict.YDWikiListEntity entity) {
        if (entity.items.size() != 0) {
            // css & script (dict)
            if (Util.isLowDpi()) {
                writeLocalHtmlBegin(buffer, "medium-dpi");
            } else {
                writeLocalHtmlBegin(buffer, "device-dpi");
            }
            writeTypos(buffer, entity.typos, false);
            // items
            for (int i = 0; i < entity.items.size(); i++) {
                writeTitle(buffer, entity.items.get(i).key);
                writeWikiItem(buffer, entity.items.get(i));
            }
            buffer.append("<hr>");
            writeWikiScript(buffer, entity.name, entity.url);
            writeHtmlEnd(buffer);
        }
    }

    /**
     * Writes an encyclopedia entry page. A null or empty title produces an apology naming the
     * input plus a help list. Otherwise the title, the optional head section and the sections are
     * written, followed by a rule and the attribution.
     */
    public static void writeWikiEntity(StringBuilder buffer, YDDict.YDWikiEntity entity) {
        // css & script (dict)
        if (Util.isLowDpi()) {
            writeLocalHtmlBegin(buffer, "medium-dpi");
        } else {
            writeLocalHtmlBegin(buffer, "device-dpi");
        }
        writeTypos(buffer, entity.typos, false);
        if (entity.title == null || entity.title.length() == 0) {
            buffer.append("<div class=content>");
            String input = " ";
            // input starts as a single space. If entity.input is null, startsWith throws, the
            // catch keeps the space, and the apology and help list use it. For bk:apple the prefix
            // is removed, giving apple.
            try {
                if (entity.input.startsWith("bk:"))
                    input = entity.input.substring(3);
                else
                    input = entity.input;
            } catch (Exception e) {}
            buffer.append(String.format(Util.getString(R.string.wiki_sorry_text_format), TextUtils.htmlEncode(input)));
            writeHelpList(buffer, input);
            buffer.append("</div>");
        } else {
            // Uses the one-argument writeWordBlock, so the title is inserted without HTML encoding
            // and without a phonetic line.
            writeWordBlock(buffer, entity.title);
            if (entity.headSection != null) {
                buffer.append("<div class=content>").append(entity.headSection)
                        .append("</div>");
            }
            // The loop stops one short of the list size, so the last section is not written: with
            // three sections only the first two appear, and with one none do.
            for (int i = 0; i < entity.sections.size() - 1; i++) {
                writeTitle(buffer, entity.sections.get(i).subTitle);
                buffer.append("<div class=block>")
                        .append(entity.sections.get(i).content).append("</div>");
            }
            buffer.append("<hr>");
            writeWikiScript(buffer, entity.name, entity.url);
        }
        writeHtmlEnd(buffer);
    }

    /**
     * Head at device-dpi with the stylesheet and dict.js, but neither CLICK_SCRIPT nor
     * LOCAL_SCRIPT.
     */
    public static void writeDictHtmlBegin(StringBuilder buffer) {
        buffer.append(String.format(HTML_BEGIN_HEAD_FORMAT, "device-dpi"));
        buffer.append(HTML_CSS);
        buffer.append(COMMON_SCRIPT);
        buffer.append(WEB_DICT_SCRIPT);
        buffer.append(HTML_BEGIN_TAIL);
    }
    
    /**
     * Head with the stylesheet, dict.js and CLICK_SCRIPT; used by the OCR, review, delayed and
     * hidden pages.
     */
    public static void writeHtmlBegin(StringBuilder buffer, String dpi) {
        buffer.append(String.format(HTML_BEGIN_HEAD_FORMAT, dpi));
        buffer.append(HTML_CSS);
        buffer.append(COMMON_SCRIPT);
        buffer.append(CLICK_SCRIPT);
        buffer.append(HTML_BEGIN_TAIL);
    }
    
    /**
     * Head with the stylesheet and LOCAL_SCRIPT but without dict.js; used by the welcome, local
     * dictionary, player and encyclopedia pages.
     */
    public static void writeLocalHtmlBegin(StringBuilder buffer, String dpi) {
        buffer.append(String.format(HTML_BEGIN_HEAD_FORMAT, dpi));
        buffer.append(HTML_CSS);
        buffer.append(LOCAL_SCRIPT);
        buffer.append(HTML_BEGIN_TAIL);
    }

    /**
     * LOADING_TIP comes before HTML_END so that it sits inside the main div.
     */
    public static void writeHtmlEnd(StringBuilder buffer) {
        buffer.append(LOADING_TIP);
        buffer.append(HTML_END);
    }

    /**
     * A null word writes nothing, but an empty one still writes an empty bold paragraph.
     */
    public static void writeWordBlock(StringBuilder buffer, String word) {
        if (word != null)
            buffer.append(String.format(WORD_BLOCK_FORMAT, word));
    }

    /**
     * Expects an HTML-encoded word, writes it raw in bold, then the phonetic line; a null or empty
     * word writes nothing.
     */
    public static void writeWordBlock(StringBuilder buffer, String word, String phonetic) {
        if (!TextUtils.isEmpty(word)) {
            buffer.append("<p class=content style=\"width:75%\"><strong>");
            buffer.append(word);
            buffer.append("</strong>");

            writePhonetic(buffer, phonetic);

            buffer.append("</p>");
        }
    }

    /**
     * Expects an HTML-encoded word. With no phonetic an extra line break is added and
     * writePhonetic writes nothing, leaving an empty centred paragraph.
     */
    public static void writeWordBlockForPlayer(StringBuilder buffer, String word, String phonetic) {
        if (!TextUtils.isEmpty(word)) {
            buffer.append(String.format(WORD_BLOCK_FOR_PLAYER_FORMAT, word));
            
            if(TextUtils.isEmpty(phonetic))
                buffer.append("<br>");
            
            buffer.append("<p align=\"center\">");
            writePhonetic(buffer, phonetic);

            buffer.append("</p>");
            buffer.append("</p>");
        }
    }

    /**
     * Encodes the word itself, so callers pass it raw. The variant with an audio link is chosen
     * only when Util.hasCharacter(word) is true; either way the phonetic is centred below.
     */
    public static void writeWordBlockForRemPlayer(StringBuilder buffer, String word, String phonetic) {
        if (!TextUtils.isEmpty(word)) {
            String encodedWord = TextUtils.htmlEncode(word);
            if(Util.hasCharacter(word))
                buffer.append(String.format(WORD_BLOCK_FOR_REM_PLAYER_WITH_SOUND_LINK_FORMAT, encodedWord, encodedWord));
            else
                buffer.append(String.format(WORD_BLOCK_FOR_REM_PLAYER_FORMAT, encodedWord));
            
            buffer.append("<div align=\"center\">");
            writePhonetic(buffer, phonetic);

            buffer.append("</div>");
            buffer.append("</p>");
        }
    }

    /**
     * Header for structured results: the typed item list via writeTranItemList, then an optional
     * superscript, the origin in brackets, phonetic images and an audio link. An empty list writes
     * nothing, even when phonetic or speech are set.
     */
    public static void writeWordBlock(StringBuilder buffer, LinkedList<YDDict.YDWebSimpleDictTranItem> word,
                                      String phonetic, String speech, String phonesUp, String origin, boolean needNote) {
        if (word.size() != 0) {
            buffer.append("<p class=content><strong>");
            writeTranItemList(buffer, word);
            buffer.append("</strong>");

            if (phonesUp != null && phonesUp.length() > 0) {
                buffer.append(String.format("<sup>%s</sup>", phonesUp));
            }
            if (origin != null && origin.length() > 0) {
                buffer.append(String.format("<span class=script>[%s]</span>", origin));
            }
            writePhonetic(buffer, phonetic);
            writeSpeechLink(buffer, speech);
            // The empty span with id note is written only when needNote is true; nothing in this
            // class fills it.
            if (needNote) {
                buffer.append("&nbsp;&nbsp;<span id=\"note\"></span>");
            }
            buffer.append("</p>");
        }
    }

    /**
     * Writes the phonetic as a row of images rather than text. An opening bracket image 91.png
     * comes first, then one image for each character whose code lies in 32 to 1108 and has an
     * entry in map, then the closing bracket 93.png. For ab, with both glyphs present, the images
     * are 91, 97, 98 and 93. Characters without an image are dropped. A null or empty phonetic
     * writes nothing.
     */
    public static void writePhonetic(StringBuilder buffer, String phonetic) {
        if (phonetic != null && phonetic.length() > 0) {
            buffer.append("<br><span>");
            buffer.append("<img align=absmiddle src=\"file:///android_asset/fonts/")
                    .append((int) '[').append(".png\">");
            for (int i = 0; i < phonetic.length(); i++) {
                int t = phonetic.charAt(i);
                if (t <= 1108 && t >= 32 && hasPhonetic(t)) {
                    buffer.append("<img align=absmiddle src=\"file:///android_asset/fonts/");
                    buffer.append(t).append(".png\">");
                }
            }
            buffer.append("<img align=absmiddle src=\"file:///android_asset/fonts/")
                    .append((int) ']').append(".png\">");

            buffer.append("</span>");
        }
    }
    
    /**
     * The word is URL-encoded after the speech: prefix; a null or empty word adds no icon.
     */
    public static void writeSpeechLink(StringBuilder buffer, String word) {
        if (!TextUtils.isEmpty(word)) {
            buffer.append(String.format(SPEECH_LINK_FORMAT, PRONOUNCE_LINK, encode(word)));
        }
    }

    /**
     * Writes a suggestion paragraph with one link per typo, using link: when isQuery is true and
     * app:bk: otherwise. Each typo is both the unencoded visible text and the encoded target. An
     * empty list writes nothing.
     */
    public static void writeTypos(StringBuilder buffer, List<String> typos, boolean isQuery) {
        if (!typos.isEmpty()) {
            String type;
            if (isQuery) {
                type = WEB_QUERY_LINK;
            } else {
                type = WIKI_QUERY_LINK;
            }
            buffer.append("<p class=content>"
                    + Util.getString(R.string.dict_suggest_txt));
            for (int i = 0; i < typos.size(); i++) {
                writeLink(buffer, typos.get(i), typos.get(i), type);
                buffer.append("&nbsp;&nbsp;");
            }
            buffer.append("</p>");
        }
    }

    /**
     * Shows only the first related language, formatted into the change-language resource. The
     * input is HTML-encoded, and selectLanguage turns the current language code into a label. Each
     * of the three resources is formatted with one argument.
     */
    public static void writeRelatedLanguages(StringBuilder buffer, LinkedList<String> relatedLanguages,
                                             String language, String input) {
        if (relatedLanguages.size() > 0) {
            buffer.append("<p class=content>")
                    .append(String.format(Util.getString(R.string.dict_your_query), TextUtils.htmlEncode(input)))
                    .append(String.format(Util.getString(R.string.dict_has_no_result), selectLanguage(language)))
                    .append(String.format(Util.getString(R.string.dict_change_language), relatedLanguages.get(0))).append("</p>");
        }
    }

    /**
     * Maps eng, jap and ko to their labels; any other code, null included, falls through to the
     * French label.
     */
    private static String selectLanguage(String language) {
        return "eng".equals(language) ? Util.getString(R.string.dict_trans_chinese_english)
                : "jap".equals(language) ? Util.getString(R.string.dict_trans_chinese_japanese)
                : "ko".equals(language) ? Util.getString(R.string.dict_trans_chinese_korean)
                : Util.getString(R.string.dict_trans_chinese_french);
    }

    /**
     * Writes only the first wiki item under a wiki title, then a more-related link whose href ends
     * with WIKI_SEARCH_TOKEN; a null or empty list writes nothing.
     */
    public static void writeWikiInDict(StringBuilder buffer, YDDict.YDWikiItemList wiki) {
        if (wiki != null && !wiki.items.isEmpty()) {
            writeTitle(buffer, Util.getString(R.string.wiki));
            writeWikiItem(buffer, wiki.items.getFirst());
            buffer.append(String.format(WIKI_LINK_TYPE_FORMAT, WIKI_QUERY_LINK, encode(wiki.items.getFirst().key), WIKI_SEARCH_TOKEN, 
                    String.format(Util.getString(R.string.more_related_wiki), wiki.items.getFirst().key)));
        }
    }

    /**
     * Block with an optional right-floated image 160 pixels wide, the summary inserted as HTML, an
     * ellipsis, and a detail link to app:bk: plus the URL-encoded key.
     */
    public static void writeWikiItem(StringBuilder buffer, YDDict.YDWikiItem item) {
        buffer.append("<div class=block>");
        if (item.image != null && item.image.length() > 0) {
            buffer.append("<img src=\"").append(item.image).append("\" width=\"160\" align=\"right\">");
        }
        buffer.append(item.summary)
                .append("...<a href=\"")
                .append(WIKI_QUERY_LINK)
                .append(encode(item.key))
                .append(String.format("\">%s>></a></div>", Util.getString(R.string.detial_info)));
    }

    /**
     * Writes two list items without an enclosing list element. The search link puts the
     * URL-encoded input in its query string and shows the input HTML-encoded.
     */
    public static void writeHelpList(StringBuilder buffer, String input) {
        buffer.append(String.format("<li>%s</li>", Util.getString(R.string.please_check_input)))
                .append(String.format("<li>%s\"<a href=\"http://www.dictsite.example/m/search?q=%s\">%s</a>\"</li>", 
                        Util.getString(R.string.search_in_web), encode(input), TextUtils.htmlEncode(input)));
    }

    /**
     * Ordered-list pair; the translation lists in this class use the unordered writeLinesBlock
     * pair instead.
     */
    public static void writeListItemsBlockBegin(StringBuilder buffer) {
        buffer.append("<div><ol>");
    }
    
    public static void writeListItemsBlockEnd(StringBuilder buffer) {
        buffer.append("</ol></div>");
    }
    
    public static void writeListItemBegin(StringBuilder buffer) {
        buffer.append("<li>");
    }
    
    public static void writeListItemEnd(StringBuilder buffer) {
        buffer.append("</li>");
    }
    
    public static void writeLinesBlockBegin(StringBuilder buffer) {
        buffer.append("<div><ul>");
    }

    public static void writeLinesBlockEnd(StringBuilder buffer) {
        buffer.append("</ul></div>");
    }
    
    /**
     * Section title bar; the title is inserted without encoding.
     */
    public static void writeTitle(StringBuilder buffer, String title) {
        buffer.append(String.format(DICT_TITLE_FORMAT, title));
    }

    public static void writeQueryLinkInLine(StringBuilder buffer, String word, String link) {
        buffer.append("<p class=content>");
        writeQueryLink(buffer, word, link);
        buffer.append("</p>");
    }

    /**
     * The word is the anchor content and may be button markup; the link is URL-encoded into a
     * link: href.
     */
    public static void writeQueryLink(StringBuilder buffer, String word, String link) {
        writeLink(buffer, word, link, WEB_QUERY_LINK);
    }

    public static void writeGotoOfflineDictLink(StringBuilder buffer, String word, String link) {
        writeLink(buffer, word, link, GO_TO_OFFLINE_DICT);
    }

    public static void writeRemeberLink(StringBuilder buffer, String word, String link) {
        writeLink(buffer, word, link, REMEBER_NOTE_LINK);
    }
    
    public static void writeForgetLink(StringBuilder buffer, String word, String link) {
        writeLink(buffer, word, link, FORGET_NOTE_LINK);
    }

    public static void writeWikiLink(StringBuilder buffer, String word, String link) {
        writeLink(buffer, word, link, WIKI_QUERY_LINK);
    }

    /**
     * Every link helper ends here. For word apple pie and type link:, the href becomes
     * link:apple+pie and the text stays apple pie, because URLEncoder turns spaces into plus
     * signs. An empty type, as writeTranItemList passes, leaves the href as just the encoded link.
     */
    public static void writeLink(StringBuilder buffer, String word, String link, String type) {
        buffer.append(String.format(LINK_FORMAT, type, encode(link), word));
    }

    /**
     * Escapes text for a double-quoted JavaScript literal inside a script element. Backslash, both
     * quotes, angle brackets, ampersand, control characters below 0x20, and the Unicode line and
     * paragraph separators become a backslash-u escape with four hex digits. A double quote thus
     * becomes code 0022. Null returns null, which String.format then writes as the text null.
     */
    private static String escapeJsString(String s) {
        if (s == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '\\' || c == '"' || c == '\'' || c == '<' || c == '>' || c == '&'
                    || c < 0x20 || c == 0x2028 || c == 0x2029) {
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * URL-encodes with UTF-8, so spaces become plus signs and non-ASCII characters become
     * percent-escaped bytes. Java always supports UTF-8, so the fallback that returns the input
     * unchanged is not expected to run.
     */
    public static String encode(String query) {
        try {
            return URLEncoder.encode(query, "utf-8");
        } catch (UnsupportedEncodingException e) {
            return query;
        }
    }

    public static void writeSimpleDictScript(StringBuilder buffer, String name, String link) {
        writeScriptLink(buffer, Util.getString(R.string.dict_simple_dict_src), name, link);
    }
    
    public static void writeWikiScript(StringBuilder buffer, String name, String link) {
        writeScriptLink(buffer, Util.getString(R.string.wiki_src), name, link);
    }

    /**
     * The prefix text comes from the calling helper's resource; link and name are inserted without
     * encoding.
     */
    public static void writeScriptLink(StringBuilder buffer, String prefix, String name, String link) {
        buffer.append(String.format(SCRIPT_LINK_FORMAT, prefix, link, name));
    }

    /**
     * Writes the part of speech in brackets when present, then the translations through
     * writeTranItems.
     */
    public static void writeTran(StringBuilder buffer, YDDict.YDWebDictWordTrans tran) {
        if (tran.pos != null && tran.pos.length() > 0) {
            buffer.append(String.format(TRANS_BLOCK_FORMAT, tran.pos));
        }
        // item(english-trans english-trans...)
        writeTranItems(buffer, tran.trans);
    }

    /**
     * Each translation becomes a bold list item. Its examples, if any, follow in an item div
     * placed after the closing li but still inside the ul. An example is written as its label, a
     * colon, then the source, a slash and the explanation when the source has items, or just the
     * explanation otherwise.
     */
    public static void writeTranItems(StringBuilder buffer, LinkedList<YDDict.YDWebDictWordTran> trans) {
        writeLinesBlockBegin(buffer);
        for (int i = 0; i < trans.size(); i++) {
            YDDict.YDWebDictWordTran tran = trans.get(i);
            writeListItemBegin(buffer);
            writeEmphasizeWord(buffer, tran.translation);
            writeListItemEnd(buffer);
            // sample sentences
            if (!tran.exams.isEmpty()) {
                buffer.append("<div class=item>");
                for (int j = 0; j < tran.exams.size(); j++) {
                    YDDict.YDWebDictWordTranExam exam = tran.exams.get(j);
                    buffer.append("<div>");
                    // A null desc value falls back to the sample-sentence label from resources.
                    buffer.append(exam.desc.value == null ? Util.getString(R.string.dict_sample_sentence) : exam.desc.value);
                    buffer.append(":");
                    if (exam.source.size() > 0) {
                        writeNormalWord(buffer, exam.source);
                        writeNormalWord(buffer, " / ");
                    }
                    writeNormalWord(buffer, exam.explaination);
                    buffer.append("</div>");
                }
                buffer.append("</div>");
            }
        }
        writeLinesBlockEnd(buffer);
    }

    /**
     * Makes the word a query link when its first, last and middle characters all have codes below
     * 256, and bold text otherwise. For apple, positions 0, 4 and 2 are checked. Other characters
     * are not examined, and an empty word writes nothing.
     */
    public static void writeTran(StringBuilder buffer, String word) {
        if (word.length() != 0) {
            int i = word.length() - 1;
            // words made of latin characters become query links
            if (word.charAt(0) < 256 && word.charAt(i) < 256 && word.charAt(i >> 1) < 256) {
                writeQueryLink(buffer, word, word);
            } else {
                writeEmphasizeWord(buffer, word);
            }
        }
    }
    
    public static void writeEmphasizeWord(StringBuilder buffer, LinkedList<YDDict.YDWebSimpleDictTranItem> word) {
        buffer.append("<strong>");
        writeTranItemList(buffer, word);
        buffer.append("</strong>");
    }

    public static void writeEmphasizeWord(StringBuilder buffer, String word) {
        buffer.append(String.format("<strong>%s</strong>", word));
    }

    public static void writeNormalWord(StringBuilder buffer, LinkedList<YDDict.YDWebSimpleDictTranItem> word) {
        writeTranItemList(buffer, word);
    }

    public static void writeNormalWord(StringBuilder buffer, String word) {
        buffer.append(word);
    }

    /**
     * Renders typed items in list order: type 1 as plain text, 2 as superscript, 3 as bold, 4 as a
     * link and 5 as an image; any other type is skipped. Values are inserted without encoding.
     */
    public static void writeTranItemList(StringBuilder buffer, LinkedList<YDDict.YDWebSimpleDictTranItem> items) {
        for (int i = 0; i < items.size(); i++) {
            YDDict.YDWebSimpleDictTranItem item = items.get(i);
            switch (item.type) {
                case 1:
                    buffer.append(item.value);
                    break;
                case 2:
                    buffer.append(String.format("<sup>%s</sup>", item.value));
                    break;
                case 3:
                    buffer.append(String.format("<strong>%s</strong>", item.value));
                    break;
                case 4:
                    // With no subValue the visible value is also the query target.
                    if (item.subValue == null) {
                        writeQueryLink(buffer, item.value, item.value);
                    } else {
                        // Each app:ds: is rewritten to link:, then a leading link: is stripped so
                        // writeQueryLink can re-add it around the encoded rest; for app:ds:run the
                        // href becomes link:run. Any other subValue is URL-encoded whole and used
                        // as the href with no prefix.
                        String realLink = item.subValue.replace("app:ds:", "link:");
                        if (realLink.startsWith(WEB_QUERY_LINK)) {
                            writeQueryLink(buffer, item.value, realLink.substring(WEB_QUERY_LINK.length()));
                        } else {
                            writeLink(buffer, item.value, realLink, "");
                        }
                    }
                    break;
                // Type 5 uses only subValue, for the image path; the item's value is not written.
                case 5:
                    buffer.append(String.format(IMAGE_TYPE_FORMAT, item.subValue));
                    break;
                default:
                    break;
            }
        }
    }
    
    public static void changeLine(StringBuilder buffer) {
        buffer.append("</br>");
    }
}

/*
 * Holds the query servers as static singletons built when the class loads, and routes each request
 * to one of them by its numeric query token. Local lookups layer their sources in a fixed order:
 * the patch server first, then the deluxe local dictionary, then the plain local dictionary, with
 * user notes marking or enriching results. Several helpers swallow exceptions, and some of them
 * return an empty entity or an empty JSON object in place of a result. getResult wraps whatever a
 * helper returns in a DictResponse with a status code.
 */
package com.youdao.dict.queryserver;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.youdao.common.log.YLog;
import com.youdao.dict.DictApplication;
import com.youdao.dict.common.utils.Util;
import com.youdao.dict.env.Env;
import com.youdao.dict.model.DictInfo;
import com.youdao.dict.model.DictRequest;
import com.youdao.dict.model.DictResponse;
import com.youdao.dict.model.LocalDictSuggest;
import com.youdao.dict.model.YDLocalDictEntity;
import com.youdao.dict.queryserver.local.LocalDictHandler;
import com.youdao.dict.queryserver.local.SYDDictResult;
import com.youdao.dict.queryserver.localdeluxe.DeluxeDictServer;
import com.youdao.dict.queryserver.localtemp.LocalSdDictHandler;
import com.youdao.dict.queryserver.localtemp.server.LocalSdQueryServer;
import com.youdao.dict.queryserver.notes.QueryNotesDB;
import com.youdao.dict.queryserver.offline.OfflineDictManager;
import com.youdao.dict.queryserver.patch.LocalDictPatch;
import com.youdao.dict.queryserver.typo.TyposQueryServer;
import com.youdao.dict.queryserver.web.WebDictServer;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class QueryServerManager {

    private static final LocalQueryServer mLocalQueryServer;
    private static final LocalSdDictHandler mLocalSdQueryServer;
    private static final LocalQueryServer mLocalDeluxeQueryServer;
    private static final WebQueryServer mWebQueryServer;
    private static final NotesQueryServer mNotesQueryServer;
    private static final PatchQueryServer mPatchQueryServer;
    private static final TyposQueryServer mTyposQueryServer;

    static {
        // Each server is created once from the application context. Any failure is rethrown as a
        // RuntimeException, which fails class initialization, so the class cannot be used
        // afterwards.
        try {
            Context ct = Env.context();
            mLocalQueryServer = new LocalDictHandler(ct);
            mLocalSdQueryServer = new LocalSdDictHandler(ct);
            mLocalDeluxeQueryServer = new DeluxeDictServer(ct);
            mWebQueryServer = new WebDictServer(ct);
            mNotesQueryServer = new QueryNotesDB(ct);
            mPatchQueryServer = LocalDictPatch.getInstance();
            mTyposQueryServer = new TyposQueryServer();
        } catch (Exception e) {
            throw new RuntimeException(
                    "QueryServerManager: error's occurred in static initialize!",
                    e);
        }
    }

    public static LocalSdQueryServer getLocalSdQueryServer() {
        return mLocalSdQueryServer;
    }

    public static LocalQueryServer getLocalQueryServer() {
        return mLocalQueryServer;
    }

    public static LocalQueryServer getLocalDeluxeQueryServer() {
        return mLocalDeluxeQueryServer;
    }

    /**
     * Not cached here: each call asks OfflineDictManager for its shared instance.
     */
    public static OfflineQueryServer getOfflineQueryServer() {
        return OfflineDictManager.getInstance();
    }

    public static NotesQueryServer getNotesQueryServer() {
        return mNotesQueryServer;
    }

    public static WebQueryServer getWebQueryServer() {
        return mWebQueryServer;
    }

    public static TyposQueryInterface getTyposQueryServer() {
        return mTyposQueryServer;
    }

    public static PatchQueryServer getPatchQueryServer() {
        return mPatchQueryServer;
    }

    /**
     * Creates a new handler on every call, separate from the shared one returned by
     * getLocalQueryServer.
     */
    public static LocalQueryServer createLocalQueryServer() {
        return new LocalDictHandler(Env.context());
    }

    /**
     * A null, empty or whitespace-only word gives status 2 with a null result. Any other word
     * gives status 1, even when nothing is found or the token matches no case, which leaves the
     * result null. The result's type depends on the token, for example an Object[] for token 2 and
     * a LocalDictSuggest[] for tokens 3 and 12.
     */
    public static DictResponse getResult(DictRequest req) {
        int responseCode;
        Object result = null;

        if (req.word == null || TextUtils.isEmpty(req.word.trim())) {
            responseCode = 2;
            result = null;

        } else {
            responseCode = 1;

            switch (req.queryToken) {
            case 1:
                result = queryLocalDict(req.word);
                break;
            case 2:
                result = queryLocalDictWithTypos(req.word);
                break;
            case 3:
                result = queryLocalSuggest(req.word);
                break;
            case 4:
                result = queryNotes(req.word);
                break;
            case 5:
                result = queryOfflineDict(req.languageId, req.word);
                break;
            case 6:
                // A non-null dictIds array takes precedence, so dictId is ignored whenever both
                // are set.
                if (req.dictIds != null) {
                    // 查询多本词典
                    result = queryWebDict(req.word, req.dictIds, req.lang,
                            req.timeOut);
                } else {
                    result = queryWebDict(req.word, req.dictId, req.lang,
                            req.timeOut);
                }
                break;
            case 11:
                result = queryLocalMultleDict(req.word);
                break;
            case 12:
                result = queryLocalMultleSuggest(req.word);
                break;
            default:
                break;
            }
            YLog.d("QuickQueryWordResultFragment", "WebDictServer getResult() return  " + System.currentTimeMillis() + ", thread name = " + Thread.currentThread().getName());
        }

        return new DictResponse(responseCode, result);
    }

    private static JSONObject queryWebDict(String word, String dictId,
            String lang) {

        return getWebQueryServer().queryWord(word, dictId, lang);
    }

    private static JSONObject queryWebDict(String word, DictInfo[] dictIds,
            String lang) {
        return getWebQueryServer().queryWord(word, dictIds, lang);
    }

    private static JSONObject queryWebDict(String word, String dictId,
            String lang, int timeOut) {

        return getWebQueryServer().queryWord(word, dictId, lang, timeOut);
    }

    private static JSONObject queryWebDict(String word, DictInfo[] dictIds,
            String lang, int timeOut) {
        return getWebQueryServer().queryWord(word, dictIds, lang, timeOut);
    }
    //get offline result
    public static JSONObject queryOfflineDict(int languageId, String word) {
        YLog.d("suggests", "languageId = " + languageId + ",word = " + word);
        return getOfflineQueryServer().queryWord(languageId, word);
    }

    /**
     * Returns null for an empty word and for any word that fails the English check, so callers
     * must expect null.
     */
    private static JSONObject queryLocalTypos(String word) {
        JSONObject jsonObject = null;
        if (TextUtils.isEmpty(word))
            return jsonObject;

        // 只查询英文的typos
        if (Util.isEnglishWordWidthoutSpace(word)) {
            jsonObject = getTyposQueryServer().queryWord(word);
        }
        return jsonObject;
    }

    /**
     * Language id 0 gives LocalDictSuggest.emptyArray(word), and id 8 queries offline dictionary
     * 33 without smart matching. Any other id returns null. Results are marked as not in notes
     * without consulting the notes store.
     */
    public static LocalDictSuggest[] queryOfflineSuggest(String word) {
        LocalDictSuggest[] result = null;
        if (TextUtils.isEmpty(word))
            return null;
        if (DictApplication.getInstance().getLanguageId() == 0) {
            result = LocalDictSuggest.emptyArray(word);
        } else if (DictApplication.getInstance().getLanguageId() == 8) {
            result = QueryServerManager.getOfflineQueryServer().querySuggest(
                    word, 33, false);
            if (!isSuggestEmpty(result)) {
                for (int i = 0; i < result.length; i++) {
                    if (result[i] == null
                            || TextUtils.isEmpty(result[i].word))
                        continue;

                    result[i].isInNote = false;
                }
            }
        }
        return result;
    }

    /**
     * The language rule is the reverse of queryLocalSuggest: id 0 yields the empty array and every
     * other id queries the SD server. Entries are marked as not in notes without a notes lookup.
     */
    public static LocalDictSuggest[] queryLocalMultleSuggest(String word) {
        LocalDictSuggest[] result = null;
        if (TextUtils.isEmpty(word))
            return null;
        if (DictApplication.getInstance().getLanguageId() == 0) {
            result = LocalDictSuggest.emptyArray(word);
        } else {
            result = getLocalSdQueryServer().querySuggest(word, false);
            // 标注是否词在用户词典中
            if (!isSuggestEmpty(result)) {
                for (int i = 0; i < result.length; i++) {
                    if (result[i] == null
                            || TextUtils.isEmpty(result[i].word))
                        continue;

                    result[i].isInNote = false;
                }
            }
        }
        return result;
    }

    /**
     * Queries only for language id 0. Deluxe suggestions come first, and plain local ones are used
     * only when isSuggestEmpty holds. Patch entries then filter or rewrite the list before the
     * notes flags are set.
     */
    public static LocalDictSuggest[] queryLocalSuggest(String word) {
        LocalDictSuggest[] result = null;
        if (TextUtils.isEmpty(word))
            return null;
        if (DictApplication.getInstance().getLanguageId() != 0) {
            result = LocalDictSuggest.emptyArray(word);
        } else {
            result = getLocalDeluxeQueryServer().querySuggest(word, false);
            // 豪华词库无结果时回退到本地词库
            if (isSuggestEmpty(result)) {
                result = getLocalQueryServer().querySuggest(word, false);
            }
            // Runs even when both sources returned null, since getPatchedSuggest then starts from
            // an empty list.
            result = getPatchedSuggest(result, word);
            // 标注是否词在用户词典中
            if (!isSuggestEmpty(result)) {
                for (int i = 0; i < result.length; i++) {
                    if (result[i] == null
                            || TextUtils.isEmpty(result[i].word))
                        continue;

                    result[i].isInNote = getNotesQueryServer().inNotes(
                            result[i].word);
                }
            }
        }

        return result;
    }

    /**
     * For each suggestion the patch server decides the outcome: no patch entity keeps the item
     * unchanged, a patch entity with translations keeps it with its first translation as the
     * definition, and a patch entity without translations drops it. For suggestions a, b, c where
     * b is patched with [t] and c is patched with no translations, a and b (now defined as t) are
     * passed on.
     */
    private static LocalDictSuggest[] getPatchedSuggest(
            LocalDictSuggest[] suggest, String word) {

        ArrayList<LocalDictSuggest> newSg = new ArrayList<LocalDictSuggest>();
        if (suggest != null) {
            for (LocalDictSuggest item : suggest) {
                YDLocalDictEntity entity = getPatchQueryServer().queryWord(
                        item.word);
                if (entity != null) {
                    if (entity.translations != null
                            && entity.translations.size() > 0) {
                        item.definition = entity.translations.get(0);
                        newSg.add(item);
                    }
                } else {
                    newSg.add(item);
                }
            }
        }

        return Util.completeSuggestList(newSg, word);
    }

    /**
     * Only null, or a single entry with an empty definition, counts as empty. A zero-length array
     * or several entries count as non-empty.
     */
    private static boolean isSuggestEmpty(LocalDictSuggest[] suggest) {
        return (suggest == null)
                || (suggest.length == 1 && TextUtils
                        .isEmpty(suggest[0].definition));
    }

    /**
     * Returns null for an empty word, and otherwise returns the entity's JSON and the entity
     * itself. getJSON needs no null check because queryLocalDict always returns an entity. A
     * failure in the typo lookup is ignored and leaves the JSON without a typos key.
     */
    public static Object[] queryLocalDictWithTypos(String word) {
        Object[] result = null;
        if (TextUtils.isEmpty(word))
            return (result);

        YDLocalDictEntity entity = queryLocalDict(word);
        JSONObject ec = entity.getJSON();

        JSONObject typos = null;
        try {
            typos = queryLocalTypos(word);
            if (typos != null) {
                ec.put("typos", typos);
            }
        } catch (Exception e) {
            ;
        }
        result = new Object[] { ec, entity };
        return (result);
    }

    /**
     * Returns null for an empty word or when building the version 3 JSON throws.
     */
    public static JSONObject queryLocalDictVersion3(String word) {
        JSONObject result = null;
        if (TextUtils.isEmpty(word))
            return (result);

        try {
            result = queryLocalDict(word).getJsonVersion3();
        } catch (Exception e) {
            ;
        }
        return (result);
    }

    /**
     * A patch entity with translations wins outright. A patch entity without translations returns
     * an empty entity at once, which hides the word from both local dictionaries. With no patch
     * entity, the deluxe dictionary is tried, then the plain one if deluxe gives null or no
     * translations. An exception keeps whatever result was set before it, and a null result
     * becomes an empty entity, so null is never returned.
     */
    public static YDLocalDictEntity queryLocalDict(String word) {
        YDLocalDictEntity result = null;
        try {
            result = getPatchQueryServer().queryWord(word);
            if (result == null) {
                result = getLocalDeluxeQueryServer().queryWord(word);
                if (result == null || result.translations == null
                        || result.translations.size() == 0) {
                    result = getLocalQueryServer().queryWord(word);
                }
            } else {
                if (result.translations == null
                        || result.translations.size() == 0) {
                    result = YDLocalDictEntity.getEmptyEntity(word);
                    return (result);
                }
            }
        } catch (Exception e) {
            ;
        }
        if (result == null) {
            result = YDLocalDictEntity.getEmptyEntity(word);
        }
        return (result);
    }

    /**
     * Yields an empty JSONObject when the lookup throws, returns null or is not a SYDDictResult,
     * and when the interpretation text is not valid JSON.
     */
    public static JSONObject queryLocalMultleDict(String word) {
        JSONObject result = null;
        SYDDictResult entity = null;
        try {
            entity = (SYDDictResult) getLocalSdQueryServer().queryWord(word);
        } catch (Exception e) {
            ;
        }
        if (entity == null) {
            result = new JSONObject();
        } else {
            try {
                result = new JSONObject(entity.getStrInterp());
                Log.d("sd_local","jsonObject =" +result);
            } catch (JSONException e1) {
                e1.printStackTrace();
                result = new JSONObject();
            }
        }
        return (result);
    }

    /**
     * Returns the notes entry, or null when the notes store has none. A found entry takes its
     * phonetic fields from a local dictionary lookup: for an English word whose local entry has
     * phonetic p and an empty type, the result has phonetic p and type "0".
     */
    private static YDLocalDictEntity queryNotes(String word) {
        YDLocalDictEntity result = getNotesQueryServer().queryWord(word);

        if (word != null && !TextUtils.isEmpty(word) && result != null) {
            YDLocalDictEntity tempEntity = queryLocalDict(word);
            // 英文菜典没有音标类型，需要根据查询词来判断音标类型
            if (Util.isEnglishWord(word)) {
                result.phoneticType = (TextUtils.isEmpty(tempEntity.phoneticType) ? "0"
                        : tempEntity.phoneticType);
            } else {
                result.phoneticType = tempEntity.phoneticType;
            }

            // The notes phonetic is kept only when the local entry has none, while the UK and US
            // fields below are overwritten even when they are empty.
            result.phonetic = (TextUtils.isEmpty(tempEntity.phonetic) ? result.phonetic
                    : tempEntity.phonetic);
            result.phoneticUK = tempEntity.phoneticUK;
            result.phoneticUS = tempEntity.phoneticUS;
        }
        return result;
    }

}

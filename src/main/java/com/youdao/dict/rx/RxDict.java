package com.youdao.dict.rx;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.youdao.dict.DictApplication;
import com.youdao.dict.DictSetting;
import com.youdao.dict.model.GlobalPhoneticInfo;
import com.youdao.dict.model.LocalDictSuggest;
import com.youdao.dict.model.WebDictSuggest;
import com.youdao.dict.queryserver.QueryServerManager;
import com.youdao.dict.rx.exception.NullDataException;
import com.youdao.dict.rx.interceptor.CommonInfoInterceptor;
import com.youdao.dict.rx.interceptor.DNSFailInterceptor;

import java.net.URLEncoder;
import java.util.concurrent.Callable;

import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;
import org.json.JSONException;
import org.json.JSONObject;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.http.GET;
import retrofit2.http.Url;
import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * The requests of the word result page. Each answers on the main thread; the work runs on the io
 * scheduler. Local lookups go through QueryServerManager, the web dictionary through its
 * WebQueryServer (DictSetting.DICT_QUERY_FORMAT), the rest to the DictSetting addresses.
 */
public class RxDict {

    interface DictService {
        @GET
        Observable<Response<ResponseBody>> get(@Url String url);
    }

    private static RxDict sInstance;

    private final DictService mService;
    private final Gson mGson = new Gson();

    private RxDict() {
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(new CommonInfoInterceptor())
                .addInterceptor(new DNSFailInterceptor())
                .build();
        mService = new Retrofit.Builder()
                .client(client)
                .baseUrl(DictSetting.INDEX_MAIN_URL)
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build()
                .create(DictService.class);
    }

    public static synchronized RxDict getInstance() {
        if (sInstance == null) {
            sInstance = new RxDict();
        }
        return sInstance;
    }

    private static <T> Observable<T> async(Callable<T> work) {
        return Observable.fromCallable(work)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * The local dictionary's entry for the word (the downloaded offline dictionary for Tibetan);
     * an empty object when it has none.
     */
    public Observable<JSONObject> queryLocal(final String query, final String language) {
        return async(new Callable<JSONObject>() {
            @Override
            public JSONObject call() {
                return localResult(query, language);
            }
        });
    }

    private static JSONObject localResult(String query, String language) {
        JSONObject result = "tib".equals(language)
                ? QueryServerManager.queryOfflineDict(DictApplication.getInstance().getLanguageId(), query)
                : QueryServerManager.queryLocalDictVersion3(query);
        return result == null ? new JSONObject() : result;
    }

    /** The web dictionary's answer, marked "is_network_data"; an error when it gives none. */
    public Observable<JSONObject> queryWeb(final String query, final String language) {
        return async(new Callable<JSONObject>() {
            @Override
            public JSONObject call() throws Exception {
                return webResult(query, null, language);
            }
        });
    }

    private static JSONObject webResult(String query, String dicts, String language) throws Exception {
        JSONObject result = QueryServerManager.getWebQueryServer().queryWord(query, dicts, language);
        if (result == null) {
            throw new java.io.IOException("no answer from the web dictionary for " + query);
        }
        result.put("is_network_data", true);
        return result;
    }

    /**
     * The local entry first (when there is one), then the web answer. With neither, the error is a
     * NullDataException; after a local entry, a web answer without entries is dropped and a web
     * failure is passed on as it is, after the entry (errors are delayed, so a quick failure does
     * not overtake it on the way to the main thread).
     */
    public Observable<JSONObject> queryLocalAndWeb(final String query, final String language) {
        Observable<JSONObject> local = Observable.fromCallable(new Callable<JSONObject>() {
            @Override
            public JSONObject call() {
                return localResult(query, language);
            }
        });
        return local.concatMap(new Func1<JSONObject, Observable<JSONObject>>() {
            @Override
            public Observable<JSONObject> call(final JSONObject localJson) {
                Observable<JSONObject> web = Observable.fromCallable(new Callable<JSONObject>() {
                    @Override
                    public JSONObject call() throws Exception {
                        try {
                            return webResult(query, null, language);
                        } catch (Exception e) {
                            if (localJson.length() == 0) {
                                throw new NullDataException();
                            }
                            throw e;
                        }
                    }
                });
                return localJson.length() == 0 ? web : Observable.just(localJson).concatWith(web.filter(
                        new Func1<JSONObject, Boolean>() {
                            @Override
                            public Boolean call(JSONObject webJson) {
                                // an empty or failed (not JSON) answer has only its is_network_data mark
                                return webJson.length() > 1;
                            }
                        }));
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread(), true);
    }

    /** The web answer of the given dictionaries only. */
    public Observable<JSONObject> queryDictWeb(final String query, final String language, final String[] dicts) {
        return async(new Callable<JSONObject>() {
            @Override
            public JSONObject call() throws Exception {
                return webResult(query, TextUtils.join(",", dicts), language);
            }
        });
    }

    /** Local suggestions for English (offline ones for Tibetan), else the web suggest service. */
    public Observable<LocalDictSuggest[]> suggest(final String query, final String language) {
        return async(new Callable<LocalDictSuggest[]>() {
            @Override
            public LocalDictSuggest[] call() throws Exception {
                if ("tib".equals(language)) {
                    return QueryServerManager.queryOfflineSuggest(query);
                }
                if (DictApplication.getInstance().isEnglish()) {
                    return QueryServerManager.queryLocalSuggest(query);
                }
                return webSuggest(String.format(DictSetting.URL_DICT_SUGGEST(),
                        URLEncoder.encode(query, "UTF-8"), language), false);
            }
        });
    }

    /** Question-and-answer entries that match the query, from the suggest service. */
    public Observable<LocalDictSuggest[]> wenda(final String query, final String language, final String type) {
        return async(new Callable<LocalDictSuggest[]>() {
            @Override
            public LocalDictSuggest[] call() throws Exception {
                return webSuggest(String.format(DictSetting.URL_DICT_SUGGEST(),
                        URLEncoder.encode(query, "UTF-8"), language) + "&type=" + type, true);
            }
        });
    }

    private LocalDictSuggest[] webSuggest(String url, boolean wenda) throws Exception {
        Response<ResponseBody> response = mService.get(url).toBlocking().first();
        if (!response.isSuccessful() || response.body() == null) {
            return new LocalDictSuggest[0];
        }
        WebDictSuggest suggest = mGson.fromJson(response.body().string(), WebDictSuggest.class);
        if (suggest == null || suggest.result == null || suggest.result.code != 200 || suggest.data == null) {
            return new LocalDictSuggest[0];
        }
        LocalDictSuggest[] result = new LocalDictSuggest[suggest.data.entries.size()];
        for (int i = 0; i < result.length; i++) {
            WebDictSuggest.WebDictEntry entry = suggest.data.entries.get(i);
            result[i] = new LocalDictSuggest(entry.entry, entry.explain);
            result[i].isWenda = wenda;
            result[i].title = entry.title;
            result[i].url = entry.url;
            result[i].score = entry.score;
            result[i].type = suggest.data.type;
        }
        return result;
    }

    /** Reports a wrong entry of the word (suggestionType says what is wrong). */
    public Observable<Response<ResponseBody>> complain(String word, String language, int suggestionType) {
        try {
            return mService.get(DictSetting.DICT_COMPLAIN_URL + "?q=" + URLEncoder.encode(word, "UTF-8")
                    + "&le=" + language + "&type=" + suggestionType)
                    .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
        } catch (java.io.UnsupportedEncodingException e) {
            return Observable.error(e);
        }
    }

    /** The follower count of a column: {"code":200,"data":count}. */
    public Observable<Response<ResponseBody>> columnFollowers(String columnName) {
        try {
            return mService.get(DictSetting.COLUMN_FOLLOWERS_URL + "?name=" + URLEncoder.encode(columnName, "UTF-8"))
                    .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
        } catch (java.io.UnsupportedEncodingException e) {
            return Observable.error(e);
        }
    }

    /** The word's pronunciations around the world, as GlobalPhoneticActivity reads them. */
    public Observable<GlobalPhoneticInfo> globalPhonetic(final String word) {
        return async(new Callable<GlobalPhoneticInfo>() {
            @Override
            public GlobalPhoneticInfo call() throws Exception {
                Response<ResponseBody> response = mService.get(DictSetting.INDEX_MAIN_URL
                        + "mvoice?method=getInfo&word=" + URLEncoder.encode(word, "UTF-8")).toBlocking().first();
                GlobalPhoneticInfo info = new GlobalPhoneticInfo();
                info.setDataFromJSON(new JSONObject(response.body().string()));
                return info;
            }
        });
    }
}

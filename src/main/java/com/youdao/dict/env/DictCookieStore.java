package com.youdao.dict.env;

import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.youdao.common.log.YLog;
import com.youdao.dict.DictApplication;
import com.youdao.dict.DictSetting;
import com.youdao.dict.common.User;

import java.net.CookieStore;
import java.net.HttpCookie;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class DictCookieStore implements CookieStore {
    /**
     * volatile lets the double-checked creation in getInstance publish a fully built store.
     */
    private static volatile DictCookieStore mInstance;

    /**
     * add and remove normalise keys through cookiesUri. A null uri becomes a null key whose
     * cookies live in memory only, since save ignores null.
     */
    private final Map<URI, List<HttpCookie>> map = new HashMap<>();
    private final String COOKIE_STORE = "cookie_store";
    private final String YOUDAO_DOMAIN = ".dict-service.example";
    private boolean hasInit = false;

    private HttpCookie mDictSession;
    private HttpCookie mDictLogin;

    private SharedPreferences mSharedPreferences;
    private Gson mGson;

    private DictCookieStore() {

    }

    public static DictCookieStore getInstance() {
        if (mInstance == null) {
            synchronized (DictCookieStore.class) {
                if (mInstance == null) {
                    mInstance = new DictCookieStore();
                }
            }
        }
        return mInstance;
    }

    private void checkInit() {
        if (!hasInit) {
            init();
        }
    }

    private void init() {
        mSharedPreferences = DictApplication.getInstance().getSharedPreferences(COOKIE_STORE, 0);
        Map<String, String> persistent = (Map<String, String>) mSharedPreferences.getAll();
        mGson = new Gson();
        if (persistent != null) {
            for (Map.Entry<String, String> item : persistent.entrySet()) {
                try {
                    // Keys and values are the JSON that save writes. An entry that fails to parse
                    // is logged and skipped, and the rest still load.
                    URI key = mGson.fromJson(item.getKey(), URI.class);
                    List<HttpCookie> value = mGson.fromJson(item.getValue(), new TypeToken<List<HttpCookie>>() {
                    }.getType());
                    map.put(key, value);
                } catch (Exception e) {
                    YLog.e(this, "error occurs while reading cookie from xml", e);
                }
            }
        }
        // Placeholders with a null value. addDictCookie sets the user's values each time they are
        // handed out, so every caller receives these same two objects.
        mDictSession = new HttpCookie("DICT_SESS", null);
        mDictLogin = new HttpCookie("DICT_LOGIN", null);
        mDictLogin.setDomain(YOUDAO_DOMAIN);
        mDictSession.setDomain(YOUDAO_DOMAIN);
        mDictLogin.setVersion(0);
        mDictSession.setVersion(0);

        hasInit = true;
    }

    private void save(URI uri) {
        if (uri == null) {
            return;
        }
        List<HttpCookie> cookies = map.get(uri);
        // An empty or missing list removes the key from the file.
        if (cookies == null || cookies.size() == 0) {
            delete(uri);
            return;
        }
        SharedPreferences.Editor editor = mSharedPreferences.edit().putString(mGson.toJson(uri).toString(), mGson.toJson(cookies).toString());
        submit(editor);
    }

    private void delete(URI uri) {
        if (uri != null) {
            SharedPreferences.Editor editor = mSharedPreferences.edit().remove(mGson.toJson(uri).toString());
            submit(editor);
        }
    }

    private void submit(SharedPreferences.Editor editor) {
        // apply writes asynchronously and exists from API 9, while commit blocks.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            editor.apply();
        } else {
            editor.commit();
        }
    }

    private boolean isDictCookie(HttpCookie cookie) {
        return TextUtils.equals(cookie.getName(), "DICT_SESS") || TextUtils.equals(cookie.getName(), "DICT_LOGIN");
    }

    @Override
    public synchronized void add(URI uri, HttpCookie cookie) {
        if (cookie == null) {
            throw new NullPointerException("cookie == null");
        }
        checkInit();
        // DICT_SESS and DICT_LOGIN come from the logged-in user and are not stored
        if (isDictCookie(cookie)) {
            return;
        }
        uri = cookiesUri(uri);
        List<HttpCookie> cookies = map.get(uri);
        if (cookies == null) {
            cookies = new ArrayList<HttpCookie>();
            map.put(uri, cookies);
        } else {
            // HttpCookie equality compares name, domain and path, so a cookie with the same three
            // replaces the old one rather than duplicating it.
            cookies.remove(cookie);
        }
        cookies.add(cookie);
        save(uri);
    }

    private URI cookiesUri(URI uri) {
        if (uri == null) {
            return null;
        }

        // 只关注scheme和host，其他的过滤掉
        try {
            return new URI("http", uri.getHost(), null, null);
        } catch (URISyntaxException e) {
            return uri;
        }
    }

    @Override
    public synchronized List<HttpCookie> get(URI uri) {
        checkInit();
        if (uri == null) {
            throw new NullPointerException("uri == null");
        }

        boolean hasRemoved = false;
        List<HttpCookie> result = new ArrayList<HttpCookie>();

        // Add all cookies stored for this URI.
        List<HttpCookie> cookiesForUri = map.get(uri);
        if (cookiesForUri != null) {
            for (Iterator<HttpCookie> i = cookiesForUri.iterator();
                 i.hasNext(); ) {
                HttpCookie cookie = i.next();
                // Expired and DICT cookies are purged as they are met, and hasRemoved triggers a
                // single save for this key after the loops.
                if (cookie.hasExpired() || isDictCookie(cookie)) {
                    i.remove();
                    hasRemoved = true;
                } else {
                    result.add(cookie);
                }
            }
        }

        // Add cookies of other URIs whose domain matches the host.
        for (Map.Entry<URI, List<HttpCookie>> entry :
                map.entrySet()) {
            if (uri.equals(entry.getKey())) {
                continue; // We've already added it.
            }

            List<HttpCookie> entryCookies = entry.getValue();
            for (Iterator<HttpCookie> i = entryCookies.iterator();
                 i.hasNext(); ) {
                HttpCookie cookie = i.next();
                if (!HttpCookie.domainMatches(cookie.getDomain(), uri.getHost())) {
                    continue;
                }
                if (cookie.hasExpired() || isDictCookie(cookie)) {
                    i.remove();
                    save(entry.getKey());
                } else if (!result.contains(cookie)) {
                    result.add(cookie);
                }
            }
        }

        // The user's cookies are added for hosts under the service domain, or for any host in test
        // mode, and only while a user is logged in.
        if (HttpCookie.domainMatches(YOUDAO_DOMAIN, uri.getHost()) || DictSetting.isOnTest()) {
            addDictCookie(result);
        }


        if (hasRemoved) {
            save(uri);
        }
        return Collections.unmodifiableList(result);
    }

    @Override
    public synchronized List<HttpCookie> getCookies() {
        checkInit();
        List<HttpCookie> result = new ArrayList<HttpCookie>();
        for (List<HttpCookie> list : map.values()) {
            for (Iterator<HttpCookie> i = list.iterator();
                 i.hasNext(); ) {
                HttpCookie cookie = i.next();
                // Expired cookies are dropped from memory only, and the file keeps them until that
                // key is next saved. DICT cookies are added whatever the host.
                if (cookie.hasExpired()) {
                    i.remove();
                } else if (!result.contains(cookie)) {
                    result.add(cookie);
                }
            }
        }
        addDictCookie(result);

        return Collections.unmodifiableList(result);
    }

    private void addDictCookie(List<HttpCookie> list) {
        User user = User.getInstance();
        if (user != null && user.isLogin()) {
            mDictLogin.setValue(user.getLoginCookie());
            mDictSession.setValue(user.getSessionCookie());
            list.add(mDictLogin);
            list.add(mDictSession);
        }
    }

    @Override
    public synchronized List<URI> getURIs() {
        checkInit();
        List<URI> result = new ArrayList<URI>(map.keySet());
        // Drops the null key that add creates for a null uri.
        result.remove(null);
        return Collections.unmodifiableList(result);
    }

    @Override
    public synchronized boolean remove(URI uri, HttpCookie cookie) {
        checkInit();
        if (cookie == null) {
            throw new NullPointerException("cookie == null");
        }

        uri = cookiesUri(uri);
        List<HttpCookie> cookies = map.get(uri);

        // save runs even when nothing was removed, and with an empty or missing list it deletes
        // the key from the file.
        boolean removed = cookies != null && cookies.remove(cookie);
        save(uri);
        return removed;
    }

    @Override
    public synchronized boolean removeAll() {
        checkInit();
        // Clears every key in the cookie_store preferences file as well as the in-memory map.
        boolean changed = !map.isEmpty();
        map.clear();
        submit(mSharedPreferences.edit().clear());
        return changed;
    }
}

/*
 * Moves cookies between HTTP responses, a persistent cookie store and the Android WebView. A
 * single instance wraps DictCookieStore and installs itself as the JVM-wide default cookie
 * handler, so every connection that consults that handler shares these cookies. The put overloads
 * turn response headers or raw Set-Cookie text into the header map that the base CookieManager
 * parses. getCookieHeader and getCookieMapHeader read cookies back as a request header value.
 * resetCookie copies the stored cookies and the user's session and login cookies into the WebView
 * and flushes them.
 */
package com.youdao.dict.env;

import android.os.Build;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;

import com.youdao.dict.common.User;

import java.io.IOException;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.CookieStore;
import java.net.HttpCookie;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;

public class DictCookieManager extends CookieManager {
    private static DictCookieManager mInstance = null;
    private final boolean mDebug = false;
    private final String TAG = "DictCookieManager";

    private DictCookieManager(CookieStore cookieStore) {
        // ACCEPT_ORIGINAL_SERVER makes the base put reject cookies whose Domain does not cover the
        // response host. Because setDefault runs here, creating the instance replaces any handler
        // installed before it.
        super(cookieStore, CookiePolicy.ACCEPT_ORIGINAL_SERVER);
        CookieManager.setDefault(this);
    }

    /**
     * checkInit is synchronized, so concurrent first calls build one manager and call setDefault
     * once.
     */
    public static DictCookieManager getInstance() {
        checkInit();
        return mInstance;
    }

    private static synchronized void checkInit() {
        if (mInstance == null) {
            mInstance = new DictCookieManager(DictCookieStore.getInstance());
        }
    }

    /**
     * call this method to insert cookies from http response
     *
     * @param url     url
     * @param headers set-cookie headers
     */
    public void put(String url, Header[] headers) {
        try {
            URI uri = new URI(url);
            put(uri, headers);
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
    }

    public void put(URI uri, Header[] headers) {
        // Groups values by header name, so two Set-Cookie headers become one key with a
        // two-element list, which is the shape the base put parses.
        HashMap<String, List<String>> headerResponse = new HashMap<String, List<String>>();
        for (Header header : headers) {
            List<String> headerList = headerResponse.get(header.getName());
            if (headerList == null) {
                headerList = new LinkedList<String>();
            }
            headerList.add(header.getValue());
            headerResponse.put(header.getName(), headerList);
        }
        try {
            // The base put's I/O and null failures are printed and swallowed, so a bad header
            // never reaches the caller.
            put(uri, headerResponse);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    public void put(String url, String rawCookies) {
        try {
            URI uri = new URI(url);
            put(uri, rawCookies);
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
    }

    public void put(URI uri, String rawCookies) {
        Map<String, List<String>> responseHeader = new HashMap<String, List<String>>();
        List<String> cookie = new ArrayList<String>(1);
        cookie.add(rawCookies);
        // The base put matches Set-Cookie header names without regard to case, so this key is
        // still parsed, and rawCookies goes through as a single header value.
        responseHeader.put("Set-cookie", cookie);
        try {
            put(uri, responseHeader);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    public String getCookieHeader(String url) {
        String cookieHeader = "";
        try {
            URI uri = new URI(url);
            cookieHeader = getCookieHeader(uri);

        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
        return cookieHeader;
    }

    public String getCookieHeader(URI uri) {
        // The store's get also returns domain-matching cookies from other hosts and, for the
        // service domain, the logged-in user's cookies. Each cookie is followed by a semicolon,
        // e.g. a=1 and b=2 give "a=1;b=2;", and the result is "" when there are none.
        List<HttpCookie> cookies = getCookieStore().get(uri);
        StringBuilder builder = new StringBuilder();
        if (cookies != null) {
            for (HttpCookie cookie : cookies) {
                builder.append(cookie.toString());
                builder.append(";");
            }
        }
        return builder.toString();
    }

    /**
     * call this method to set cookies in httpClient into webview
     *
     * @param webview webview
     */
    public void resetCookie(WebView webview) {
        // Must run before CookieSyncManager.getInstance() below, which needs an existing instance.
        CookieSyncManager.createInstance(webview.getContext());

        android.webkit.CookieManager cookieManager = android.webkit.CookieManager.getInstance();
        List<URI> uris = getCookieStore().getURIs();
        for (URI uri : uris) {
            List<HttpCookie> cookies = getCookieStore().get(uri);
            for (HttpCookie cookie : cookies) {
                cookieManager.setCookie(uri.toString(), buildCookieForWebview(cookie));
            }
        }

        User user = User.getInstance();
        // Defaults use empty values, so when no user is logged in the WebView's earlier session
        // and login cookies are overwritten.
        String session = String.format("%s=%s;Domain=.dict-service.example", "DICT_SESS", "");
        String login = String.format("%s=%s;Domain=.dict-service.example", "DICT_LOGIN", "");
        if (user != null && user.isLogin()) {
            session = String.format("%s=%s;Domain=.dict-service.example", "DICT_SESS", user.getSessionCookie());
            login = String.format("%s=%s;Domain=.dict-service.example", "DICT_LOGIN", user.getLoginCookie());
        }

        cookieManager.setCookie("http://www.dict-service.example", session);
        cookieManager.setCookie("http://www.dict-service.example", login);

        // flush persists WebView cookies on API 21 and later, and older releases use the sync
        // manager instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            cookieManager.flush();
        } else {
            CookieSyncManager.getInstance().sync();
        }

    }

    /**
     * A version 0 cookie is written as name=value followed by Path, Domain and Port, skipping null
     * ones. For example, a=1 with path / and no domain gives "a=1;Path=/;". Later versions fall
     * back to HttpCookie.toString().
     */
    private String buildCookieForWebview(HttpCookie cookie) {
        String cookieString;
        if (cookie.getVersion() == 0) {
            StringBuilder builder = new StringBuilder();
            buildCookieAttribute(builder, cookie.getName(), cookie.getValue());
            buildCookieAttribute(builder, "Path", cookie.getPath());
            buildCookieAttribute(builder, "Domain", cookie.getDomain());
            buildCookieAttribute(builder, "Port", cookie.getPortlist());
            if (cookie.getSecure()) {
                builder.append("Secure;");
            }
            // HttpCookie.isHttpOnly exists on Android only from API 24, so the flag is omitted on
            // older devices.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && cookie.isHttpOnly()) {
                builder.append("HttpOnly;");
            }
            cookieString = builder.toString();
        } else {
            cookieString = cookie.toString();
        }

        return cookieString;
    }

    private void buildCookieAttribute(StringBuilder builder, String name, String value) {
        if (value != null) {
            builder.append(name);
            builder.append("=");
            builder.append(value);
            builder.append(";");
        }
    }

    /**
     * Returns a one-entry map keyed Cookie, or an empty map when uri is null. The String overload
     * passes null when parsing fails.
     */
    public static Map<String, String> getCookieMapHeader(URI uri) {
        Map<String, String> header = new HashMap<String, String>();
        if (uri != null) {
            header.put("Cookie", getInstance().getCookieHeader(uri));
        }
        return header;
    }

    public static Map<String, String> getCookieMapHeader(String url) {
        URI uri = null;
        try {
            uri = new URI(url);
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
        return getCookieMapHeader(uri);
    }
}

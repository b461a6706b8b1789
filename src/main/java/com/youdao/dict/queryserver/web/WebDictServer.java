/*
 * Queries the online dictionary service. Each queryWord overload passes to executeQuery, which
 * builds a "dicts" selection string and POSTs to the URL DictSetting builds from the word and that
 * selection. The possibly gzipped body is read as text and parsed as JSON. Every attempt is timed
 * and reported through Stats as success, timeout or error, and a failed request returns null. The
 * static apnSetting is replaced by each constructor and read by the static loaders, so an instance
 * must exist before any query, and all instances share the last one set.
 */
package com.youdao.dict.queryserver.web;

import android.content.Context;
import android.text.TextUtils;

import com.youdao.common.DebugUtils;
import com.youdao.common.log.YLog;
import com.youdao.common.network.YDUrl;
import com.youdao.dict.DictApplication;
import com.youdao.dict.DictSetting;
import com.youdao.dict.common.User;
import com.youdao.dict.common.utils.FileUtils;
import com.youdao.bisheng.utils.HttpClientUtils;
import com.youdao.dict.env.PreferenceSetting;
import com.youdao.dict.model.DictInfo;
import com.youdao.dict.queryserver.DictResourceManager;
import com.youdao.dict.queryserver.WebQueryServer;
import com.youdao.dict.statistics.Stats;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WebDictServer implements WebQueryServer {
    public static final String TAG = "WebDictServer";

    /**
     * Timeouts in milliseconds: 30 s on other networks and 10 s on Wi-Fi. Both connect and read
     * use this value unless a caller passes a non-zero timeout.
     */
    public static final int TIME_OUT = 30 * 1000;
    public static final int WIFI_TIME_OUT = 10 * 1000;

    private static HttpClientUtils.HttpApnSetting apnSetting;

    /**
     * Picks xmlVersion 5.1 when true and m1.0 when false; it starts true and is not reassigned in
     * this class.
     */
    private boolean useFullWebDict = true;

    private Context context;

    public WebDictServer(Context context) {
        this.context = context;
        apnSetting = new HttpClientUtils.HttpApnSetting(context);
    }

    // 单字典查询
    @Override
    public JSONObject queryWord(String word, String dicts) {
        return executeQuery(word, dicts, null, null);
    }

    // dictsInfo查询
    @Override
    public JSONObject queryWord(String word, DictInfo[] dicts) {
        return executeQuery(word, null, dicts, null);
    }
    
    @Override
    public JSONObject queryWord(String word, String dictId, String language) {
        return executeQuery(word, dictId, null, language);
    }

    @Override
    public JSONObject queryWord(String word, DictInfo[] dicts, String language) {
        return executeQuery(word, null, dicts, language);
    }

    /**
     * The timeOut overloads take milliseconds; 0 keeps the network-based default chosen in
     * loadJSONFromWeb.
     */
    @Override
    public JSONObject queryWord(String word, String dicts, int timeOut) {
        return executeQuery(word, dicts, null, null, timeOut);
    }

    @Override
    public JSONObject queryWord(String word, DictInfo[] dicts, int timeOut) {
        return executeQuery(word, null, dicts, null, timeOut);
    }
    
    @Override
    public JSONObject queryWord(String word, String dictId, String language, int timeOut) {
        return executeQuery(word, dictId, null, language, timeOut);
    }

    @Override
    public JSONObject queryWord(String word, DictInfo[] dicts, String language, int timeOut) {
        return executeQuery(word, null, dicts, language, timeOut);
    }

    private JSONObject executeQuery(String word, String dicts, DictInfo[] dictsInfo, String language, int timeOut) {
        // A null or empty word returns null without a request or a Stats record.
        if (TextUtils.isEmpty(word)) {
            return null;
        }

        long startTime = System.currentTimeMillis();
        String jsonStr = null;
        JSONObject result;
        try {
            String selection = buildSelection(dicts, dictsInfo, language);
            URL queryUrl = DictSetting.buildDictQueryUrl(word, selection);
            YLog.d(TAG, "selection = " + selection + ", queryUrl = " + queryUrl);
            
            jsonStr = loadJSONFromWeb(queryUrl, timeOut);

			DebugUtils.debugStrToFile(TAG, "orgin_result.txt", true,
					"word  = ", word,
					"selection = ", selection, 
					"queryUrl = ", queryUrl.toString(),
					 "jsonStr = ", jsonStr, "", "");
            // A body that is not valid JSON, including an empty body, becomes an empty JSONObject
            // and is still recorded as "success". Callers therefore get a non-null empty object
            // rather than null.
            try {
                result = new JSONObject(jsonStr);
            } catch (JSONException je) {
                result = new JSONObject();
            }

            // Stats receives the elapsed milliseconds and the response size from
            // FileUtils.getSizeForStr.
            Stats.doWebdictQueryStatistics("webdict_query", System.currentTimeMillis() - startTime, word, "success", null, FileUtils.getSizeForStr(jsonStr));
        } catch (Exception e) {
            long costTime = System.currentTimeMillis() - startTime;
            // Socket, socket-timeout, connect-timeout and unknown-host failures are reported as
            // "timeout". Any other exception, including encoding or JSON errors from
            // buildSelection, is reported as "error" with its message. jsonStr is still null when
            // the request itself failed.
            if (e instanceof SocketException || e instanceof SocketTimeoutException || e instanceof ConnectTimeoutException || e instanceof UnknownHostException) {
                Stats.doWebdictQueryStatistics("webdict_query", costTime, word, "timeout", null, FileUtils.getSizeForStr(jsonStr));
            } else {
                Stats.doWebdictQueryStatistics("webdict_query", costTime, word, "error", e.getLocalizedMessage(), FileUtils.getSizeForStr(jsonStr));
            }
            return null;
        }
        YLog.d("QuickQueryWordResultFragment", "WebDictServer executeQuery() " + System.currentTimeMillis() + ", thread name = "
                + Thread.currentThread().getName());
        return result;
    }

	private static String loadJSONFromWeb(URL url, int timeOut) throws IOException {

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		HttpParams httpParam = new BasicHttpParams();
		// For example, on Wi-Fi with timeOut 0 both limits are 10000 ms; with timeOut 5000 they
		// are 5000 ms on any network.
		int timeout = TIME_OUT;
		PreferenceSetting preferenceSetting = PreferenceSetting.getInstance();
		if (preferenceSetting.connectedAsWifi()) {
			timeout = WIFI_TIME_OUT;
		}
		if (timeOut != 0) {
			timeout = timeOut;
		}
		HttpConnectionParams.setConnectionTimeout(httpParam, timeout);
		HttpConnectionParams.setSoTimeout(httpParam, timeout);

		HttpClient client = new DefaultHttpClient(httpParam);

		HttpPost httpPost = new HttpPost(url.toString());
		// Accept-Encoding asks for a gzip body, and the current user's cookie string goes with
		// every request.
		httpPost.addHeader("Accept-Encoding", "gzip");
		httpPost.addHeader("Content-Encoding", "gzip");
		final String cookie = User.getInstance().getCookieString();
		httpPost.addHeader("Cookie", cookie);

		// Uses the apnSetting set by a constructor and applies it to the client before the request
		// runs.
		apnSetting.setApn(client);
		HttpResponse response = client.execute(httpPost);

		Header[] headers = response.getAllHeaders();

		boolean isGZip = false;

		// The body is gunzipped only when a header named "Content-Encoding", in any case, has the
		// value exactly "gzip".
		for (int i = 0; i < headers.length; i++) {
			if (headers[i].getName().equalsIgnoreCase("Content-Encoding")
					&& headers[i].getValue().equals("gzip")) {
				isGZip = true;
				break;
			}
		}

		InputStream is = response.getEntity().getContent();
		if (isGZip) {
			is = new GZIPInputStream(is);
		}
		int size = 1024;
		byte[] buffer = new byte[size];
		// The body is copied in 1 KB reads until read returns -1. The stream is closed in finally,
		// even when a read throws.
		try {
			int count = is.read(buffer);
			while (count >= 0) {
				out.write(buffer, 0, count);
				count = is.read(buffer);
			}
		} finally {
			is.close();
		}

		// toString decodes the bytes with the platform default charset.
		return out.toString();
	}

    /**
     * Same flow as the timed overload but always uses the network-based default timeout. Here
     * ConnectTimeoutException is not in the timeout list, so it is reported as "error".
     */
    private JSONObject executeQuery(String word, String dicts, DictInfo[] dictsInfo, String language) {
        if (TextUtils.isEmpty(word)) {
            return null;
        }

        long startTime = System.currentTimeMillis();
        String jsonStr = null;
        JSONObject result;
        try {
            String selection = buildSelection(dicts, dictsInfo, language);

            URL queryUrl = DictSetting.buildDictQueryUrl(word, selection);
            jsonStr = loadJSONFromWeb(queryUrl);
            try {
                result = new JSONObject(jsonStr);
            } catch (JSONException je) {
                result = new JSONObject();
            }

            Stats.doWebdictQueryStatistics("webdict_query", System.currentTimeMillis() - startTime, word, "success", null,
                    FileUtils.getSizeForStr(jsonStr));
        } catch (Exception e) {
            long costTime = System.currentTimeMillis() - startTime;
            if (e instanceof SocketException || e instanceof SocketTimeoutException || e instanceof UnknownHostException) {
                Stats.doWebdictQueryStatistics("webdict_query", costTime, word, "timeout", null, FileUtils.getSizeForStr(jsonStr));
            } else {
                Stats.doWebdictQueryStatistics("webdict_query", costTime, word, "error", e.getLocalizedMessage(), FileUtils.getSizeForStr(jsonStr));
            }
            return null;
        }
        YLog.d("QuickQueryWordResultFragment", "WebDictServer executeQuery() " + System.currentTimeMillis() + ", thread name = "
                + Thread.currentThread().getName());
        return result;
    }

    /**
     * 如果此处是单字典查询，则dicts为需要查询的字典名如newconcise.
     */
    private String buildSelection(String dicts, DictInfo[] dictsInfo, String language) throws JSONException, UnsupportedEncodingException {
        StringBuffer selection = new StringBuffer();
        // There are three ways to pick dictionaries, in order of precedence. dictsInfo is used
        // when non-null, otherwise the comma-separated dicts string, otherwise every dictionary
        // from DictResourceManager. Each way yields "dicts=" plus a UTF-8 URL-encoded JSON value.
        if (dictsInfo != null) {
            // any dicts should be searched first group
            JSONObject tmp = new JSONObject();

            JSONArray dictGroups = new JSONArray();

            JSONArray basicDictGroup = new JSONArray();
            // The placeholder holds index 0 so the separate groups added in the loop start at
            // index 1. It is replaced by the basic group once that group is complete.
            dictGroups.put("place holder");
            for (String d : DictResourceManager.basicDict) {
                basicDictGroup.put(d);
            }

            for (DictInfo d : dictsInfo) {
                // Basic dictionaries are already in group 0 and are skipped, except newcj and
                // newjc. Those two get their own group, as do fanyi, web_trans and any expanded
                // dictionary; other non-basic ones join group 0. For example, non-basic A
                // unexpanded and B expanded give {"count":99,"dicts":[[basic...,"A"],["B"]]}.
                if (!DictResourceManager.isBasicDict(d.dictId) || d.dictId.equals("newcj") || d.dictId.equals("newjc")) {
                    if (d.isExpand || d.dictId.equals("fanyi") || d.dictId.equals("web_trans") || d.dictId.equals("newcj") || d.dictId.equals("newjc")) {
                        JSONArray oneDictGroup = new JSONArray();
                        oneDictGroup.put(d.dictId);
                        dictGroups.put(oneDictGroup);
                    } else {
                        // put a dict to search first group
                        basicDictGroup.put(d.dictId);
                    }
                }
            }
            

            dictGroups.put(0, basicDictGroup);

            tmp.put("count", 99);
            tmp.put("dicts", dictGroups);

            selection.append("dicts=");
            selection.append(URLEncoder.encode(tmp.toString(), "UTF-8"));

        } else if (dicts != null) {
            JSONArray dictGroups = new JSONArray();
            String[] dictParam = dicts.split(",");
            for (String d : dictParam) {
                dictGroups.put(d);
            }
            selection.append("dicts=");
            // dicts "a,b" becomes {"count":"1","dicts":[["a","b"]]}. All names share one group,
            // and count is the string "1", unlike the number 99 above.
            String param = "{\"count\":\"" + 1 + "\",\"dicts\":[%s]}";
            selection.append(URLEncoder.encode(String.format(param, dictGroups.toString()), "UTF-8"));
        } else {
            selection.append("dicts=");
            String dictSelection = DictResourceManager.getInstance().buildQueryAllDictUrl();
            selection.append(URLEncoder.encode(dictSelection, "UTF-8"));
        }

        // YDUrl's own parameters follow the encoded dicts value.
        selection.append(new YDUrl.Builder().build().toUrlString(true));
        // A non-null language is sent as le unless it is empty, so "" leaves out le. A null
        // language falls back to the app language, sent only when the app is not in English.
        if (language  != null) {
        	if (!"".equals(language)) 
        		selection.append("&le=").append(language);
        } else {
        	if (!DictApplication.getInstance().isEnglish()) {
                selection.append("&le=").append(DictApplication.getInstance().getLanguage());
            }
        }
        if (useFullWebDict) {
            selection.append("&xmlVersion=").append("5.1");
        } else {
            selection.append("&xmlVersion=").append("m1.0");
        }
        return selection.toString();
    }

    private static String loadJSONFromWeb(URL url) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        HttpParams httpParam = new BasicHttpParams();
        int timeout = TIME_OUT;
        PreferenceSetting preferenceSetting = PreferenceSetting.getInstance();
        if (preferenceSetting.connectedAsWifi()) {
            timeout = WIFI_TIME_OUT;
        }
        HttpConnectionParams.setConnectionTimeout(httpParam, timeout);
        HttpConnectionParams.setSoTimeout(httpParam, timeout);

        HttpClient client = new DefaultHttpClient(httpParam);

        HttpPost httpPost = new HttpPost(url.toString());
        httpPost.addHeader("Accept-Encoding", "gzip");
        httpPost.addHeader("Content-Encoding", "gzip");
        final String cookie = User.getInstance().getCookieString();
        httpPost.addHeader("Cookie", cookie);

        apnSetting.setApn(client);
        HttpResponse response = client.execute(httpPost);

        Header[] headers = response.getAllHeaders();

        boolean isGZip = false;

        for (int i = 0; i < headers.length; i++) {
            if (headers[i].getName().equalsIgnoreCase("Content-Encoding") && headers[i].getValue().equals("gzip")) {
                isGZip = true;
                break;
            }
        }

        InputStream is = response.getEntity().getContent();
        if (isGZip) {
            is = new GZIPInputStream(is);
        }
        int size = 1024;
        byte[] buffer = new byte[size];
        try {
            int count = is.read(buffer);
            while (count >= 0) {
                out.write(buffer, 0, count);
                count = is.read(buffer);
            }
        } finally {
            is.close();
        }

        return out.toString();
    }
}

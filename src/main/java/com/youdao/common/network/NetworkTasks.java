/*
 * Defines a set of one-shot network tasks. Each is a static nested subclass of BaseNetworkTask
 * whose execute() builds one OkHttp request, runs it synchronously with Call.execute(), and turns
 * the response body into the task's result type: a raw string, a byte array, a Gson-decoded model,
 * a SAX-parsed entity or a file written to disk. Many tasks build their URL in a private getUrl()
 * from a fixed base plus query parameters via YDUrl.Builder. They attach the base-class tag and
 * pass the Response to setResponse and NetworkErrorDispatcher.dispatchException before reading the
 * body. A few tasks keep the Call in a field so cancel() can abort a request that is in flight,
 * and the download task cancels by tag on the client it used.
 */
package com.youdao.common.network;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Headers;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;
import com.youdao.baike.activity.BaikeActivity;
import org.apache.commons.io.FileUtils;
import com.youdao.common.log.YLog;
import com.youdao.dict.DictSetting;
import com.youdao.dict.env.Env;
import com.youdao.dict.model.Items;
import com.youdao.dict.model.UserProfile;
import com.youdao.dict.model.WebDictSuggest;
import com.youdao.dict.model.YDWebTranslationEntity;
import com.youdao.dict.model.timeline.TimelineShellData;
import com.youdao.dict.neteaseappexchange.AppExResult;
import com.youdao.dict.neteaseappexchange.MsgExResult;
import com.youdao.dict.parser.TranslationXmlHandler;
import com.youdao.qanda.entity.User;
import com.youdao.vocabulary.model.VocabCreateBean;
import com.youdao.ysdk.network.NetworkErrorDispatcher;

import java.io.File;
import java.io.InputStream;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.json.JSONArray;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * 常用网络任务的定义类
 */
public final class NetworkTasks {
    /**
     * Shared key for the dictionary id. VocabularyFavorTask sends it as a form field and
     * VocabularyViewTask sends it as a query parameter, so both endpoints receive the id under the
     * same name.
     */
    public static final String DICTNAME = "dictname";

    /**
     * Plain GET against a caller-supplied URL. It returns the body text on a 2xx status and null
     * on any other status, instead of throwing.
     */
    public static class GetOrcUsedNumTask extends BaseNetworkTask<String> {

        /**
         * The complete request URL, fixed once in the constructor; changing it afterwards affects
         * the next execute().
         */
        String mUrl;
        /**
         * Holds the call so that cancel(), which may run on another thread, can reach the request
         * while execute() is blocked on it. It stays null until execute() has started.
         */
        private Call mCall;

        public GetOrcUsedNumTask(String url) {
            // The agent's common-info text is concatenated with no separator added here. Any '?'
            // or '&' needed between the two parts must already be at the end of url or at the
            // start of that text.
            mUrl = url + Env.agent().getCommonInfoWithoutAnd();
        }

        @Override
        public String execute() throws Exception {
            Request request = new Request.Builder()
                    .url(mUrl).build();

            // The call is stored before it is executed, so a cancel() that arrives during the
            // blocking execute() still finds it.
            mCall = getOkHttpClient().newCall(request);
            Response response = mCall.execute();
            String ret = null;
            // A success with an empty body yields "", while a failure yields null, so callers can
            // tell the two apart.
            if (response.isSuccessful()) {
                ret = response.body().string();
            } else {
                // The body is closed without being read, which releases the connection before null
                // is returned.
                response.body().close();
            }
            return ret;
        }

        @Override
        public void cancel() {
            // A cancel() that arrives before execute() does nothing, because mCall is still null.
            // The isCanceled check skips a repeat cancel.
            if (mCall != null && !mCall.isCanceled()) {
                mCall.cancel();
            }
        }
    }

    /**
     * 首页数据
     */
    public static class FetchColumnContent extends BaseNetworkTask<Items.ColumnResult> {

        /**
         * Paging cursor, sent as the lastId query parameter; for example, lastId 0 becomes "0" in
         * the URL.
         */
        private long lastId;
        private String style;

        /**
         * Set in execute() and read by cancel(); null until the first execute().
         */
        private Call call;

        public FetchColumnContent(long lastId, String style) {
            this.lastId = lastId;
            this.style = style;
        }

        /**
         * Unlike most tasks here, this one uses the custom client getter. Every failure is turned
         * into an exception, so a normal return always carries a non-null result.
         */
        @Override
        public Items.ColumnResult execute() throws Exception {
            Request request = new Request.Builder()
                    .url(getUrl())
                    .tag(getTag())
                    .build();
            call = getOkHttpClientForCustom().newCall(request);
            final Response response = call.execute();
            // On a non-2xx status the body is closed, then an exception carrying the HTTP code is
            // thrown, and no JSON is parsed.
            if (!response.isSuccessful()) {
                response.body().close();
                throw new Exception("Response fail. code = " + response.code());
            }

            Items.ColumnResult result = gson.fromJson(response.body().string(), Items.ColumnResult.class);
            // Gson returns null for an empty body, so an empty 2xx response ends here as a
            // conversion error rather than as a null result.
            if (result == null) {
                throw new Exception("convert data error");
            } else {
                return result;
            }
        }

        /**
         * The cursor and style are added through addEncodedParam; the long is turned into text by
         * string concatenation.
         */
        private String getUrl() {
            final String url = DictSetting.ENTRANCE_STYLE_URL;
            String finalUrl = new YDUrl.Builder(url)
                    .addEncodedParam("lastId", "" + lastId)
                    .addEncodedParam("style", style)
                    .build()
                    .toUrlString(true);

            return finalUrl;
        }

        @Override
        public void cancel() {
            // The call is only non-null once execute() has begun, so an earlier cancel is a no-op.
            if (call != null) {
                call.cancel();
            }
        }
    }

    /**
     * 获取'心友'或者'粉丝'列表
     *
     */
    public static class FetchFollowUser extends BaseNetworkTask<List<User>> {

        /**
         * Page number, sent as "p".
         */
        private int p;
        private String target;
        /**
         * Chooses between the two list endpoints in getUrl().
         */
        private boolean following;

        /**
         * Captured by execute() for cancel().
         */
        private Call call;

        public FetchFollowUser(int p, String target, boolean following) {
            this.p = p;
            this.target = target;
            this.following = following;
        }

        /**
         * There are three failure paths: an HTTP error throws with the status code, an empty or
         * unparseable-to-null body throws a conversion error, and a decoded result that is not ok
         * throws with its error field. Only the data list of an ok result is returned.
         */
        @Override
        public List<User> execute() throws Exception {
            Request request = new Request.Builder()
                    .url(getUrl())
                    .tag(getTag())
                    .build();
            call = getOkHttpClient().newCall(request);
            final Response response = call.execute();
            if (!response.isSuccessful()) {
                response.body().close();
                throw new Exception("Response fail. code = " + response.code());
            }

            // The whole body is read into a string before decoding, which also consumes and closes
            // the response.
            Items.FocusUserResult result = gson.fromJson(response.body().string(), Items.FocusUserResult.class);
            if (result == null) {
                throw new Exception("convert data error");
            } else  if (!result.isOk()) {
                throw new Exception("Server fail. code = " + result.error);
            } else {
                return result.data;
            }
        }

        private String getUrl() {
            // following true selects the FOLLOWING endpoint and false selects FOLLOWER; the same p
            // and target parameters go to either one.
            final String url = following ? DictSetting.FOLLOWING : DictSetting.FOLLOWER;
            String finalUrl = new YDUrl.Builder(url)
                    .addEncodedParam("p", "" + p)
                    .addEncodedParam("target", target)
                    .build()
                    .toUrlString(true);

            return finalUrl;
        }

        @Override
        public void cancel() {
            if (call != null) {
                call.cancel();
            }
        }
    }

    /**
     * 时间线请求
     *
     */
    public static class GetTimelineTask extends BaseNetworkTask<TimelineShellData> {
        /**
         * Page size sent as "size" on every timeline request, so each page is requested as 10
         * items.
         */
        public static final int SIZE = 10;

        private String userId = null;
        /**
         * -1 is the sentinel meaning "no time parameter"; getUrl() omits time when it holds -1.
         */
        private long time = -1;
        private String param;

        public GetTimelineTask(String userId, String param, long time) {
            this.userId = userId;
            this.time = time;
            this.param = param;
        }

        /**
         * Delegates with time -1, so this form always requests without a time parameter.
         */
        public GetTimelineTask(String userId, String param) {
            this(userId, param, -1);
        }

        @Nullable
        @Override
        public TimelineShellData execute() throws Exception {
            Request request = new Request.Builder()
                    .url(getUrl())
                    .tag(getTag())
                    .build();
            Response response = getOkHttpClient().newCall(request).execute();
            setResponse(response);
            NetworkErrorDispatcher.dispatchException(response);
            String result = response.body().string();
            // The raw JSON body replaces the task's tag via setTag after it is read; any later
            // getTag() on this instance returns that text.
            setTag(result);
            return gson.fromJson(result, TimelineShellData.class);
        }

        /**
         * param is appended straight onto the base path before any query parameters are added. The
         * size parameter is always present, userId is added only when non-empty, and time is added
         * only when it is not -1. Example: param empty, userId "u1", time 1500 gives size=10,
         * userId=u1 and time=1500 on the base path.
         */
        public String getUrl() {
            StringBuilder sb = new StringBuilder();
            sb.append("http://dict.example/timeline");
            if (!TextUtils.isEmpty(param)) {
                sb.append(param);
            }
            YDUrl.Builder ydUrl = new YDUrl.Builder(sb.toString())
                    .addParam("size", String.valueOf(SIZE));
            if (!TextUtils.isEmpty(userId)) {
                ydUrl.addParam("userId", userId);
            }
            if (time != -1) {
                ydUrl.addParam("time", String.valueOf(time));
            }
            return ydUrl.build().toUrlString(true);
        }
    }
    
    /**
     * 手写联想请求
     *
     */
    public static class HandwritingSuggestTask extends BaseNetworkTask<String> {

        /**
         * Filled into the URL template with String.format, so the template needs a specifier that
         * accepts an int.
         */
        private int pointSize;
        /**
         * Encoded point data, posted as the single form field "d".
         */
        private String pointString;

        /**
         * Captured in execute() so cancel() can abort the request.
         */
        private Call call;

        public HandwritingSuggestTask(int pointSize, String pointString) {
            this.pointSize = pointSize;
            this.pointString = pointString;
        }

        @Override
        public String execute() throws Exception {
            // A template whose specifier does not match an int makes String.format throw before
            // any request is made.
            final String url = String.format(DictSetting.URL_HANDWRITING_SUGGEST, pointSize);
            Request request = new Request.Builder()
                    .url(url)
                    .post(new FormEncodingBuilder()
                            .add("d", pointString)
                            .build())
                    .tag(getTag())
                    .build();
            call = getOkHttpClient().newCall(request);
            // No status check or dispatcher call is made here; the body text is returned whatever
            // the HTTP status.
            final Response response = call.execute();

            return response.body().string();
        }

        @Override
        public void cancel() {
            if (call != null) {
                call.cancel();
            }
        }
    }

    /**
     * 联想请求
     *
     */
    public static class SuggestTask extends BaseNetworkTask<WebDictSuggest.WebDictData> {

        /**
         * Inserted as the first format argument of the URL template.
         */
        private String query;
        /**
         * Inserted as the second format argument of the URL template.
         */
        private String language;
        /**
         * Optional template override; null or empty falls back to the default suggest URL.
         */
        private String url;

        /**
         * Captured in execute() so cancel() can abort the request.
         */
        private Call call;

        public SuggestTask(String query, String language, String url) {
            this.query = query;
            this.language = language;
            this.url = url;
        }

        @Override
        public WebDictSuggest.WebDictData execute() throws Exception {
            // TextUtils.isEmpty treats both null and "" as empty, so either one selects the
            // default template.
            String baseUrl = TextUtils.isEmpty(url) ? DictSetting.URL_DICT_SUGGEST() : url;
            // query and language fill the template's specifiers in that order; for example, a
            // template with two %s and query "app", language "eng" gives "app" first, then "eng".
            final String formatUrl = String.format(baseUrl, query, language);
            Request request = new Request.Builder()
                    .url(formatUrl)
                    .tag(getTag())
                    .build();
            call = getOkHttpClient().newCall(request);
            final Response response = call.execute();

            WebDictSuggest suggest = gson.fromJson(response.body().string(), WebDictSuggest.class);
            // The entry data is returned only when the server result code is 200 and the entries
            // list has at least one element; any other combination returns null.
            return suggest.result.code == 200 && suggest.data.entries.size() > 0 ? suggest.data : null;
        }

        @Override
        public void cancel() {
            if (call != null) {
                call.cancel();
            }
        }
    }

    /**
     * 上报交换消息
     *
     */
    public static class ReportExchangeTask extends BaseNetworkTask<MsgExResult> {

        /**
         * Application id, posted as the appId form field.
         */
        private String mAppId;
        /**
         * Message text, posted as the msg form field.
         */
        private String mMsg;
        private String mBaseUrl;

        /**
         * The base URL is used exactly as given, with no parameters appended.
         */
        public ReportExchangeTask(String baseUrl, String appId, String msg) {
            mBaseUrl = baseUrl;
            mAppId = appId;
            mMsg = msg;
        }

        /**
         * POST of a form body. The response goes through the dispatcher and is then decoded into
         * MsgExResult, without a setResponse call.
         */
        @Override
        public MsgExResult execute() throws Exception {
            Request request = new Request.Builder()
                    .post(getBody())
                    .url(getUrl())
                    .tag(getTag())
                    .build();
            Response response = getOkHttpClient().newCall(request).execute();
            NetworkErrorDispatcher.dispatchException(response);

            return gson.fromJson(response.body().string(), MsgExResult.class);
        }

        /**
         * Returns the stored base URL unchanged.
         */
        private String getUrl() {
            return mBaseUrl;
        }

        /**
         * Builds a two-field form in a fixed order: appId first, then msg.
         */
        private RequestBody getBody() {
            RequestBody formBody = new FormEncodingBuilder()
                    .add("appId", mAppId)
                    .add("msg", mMsg)
                    .build();
            return formBody;
        }
    }

    /**
     * 获取交换信息的App列表
     *
     */
    public static class FetchExAppsInfoTask extends BaseNetworkTask<AppExResult> {

        /**
         * Sent as the appId query parameter in getUrl().
         */
        private String mAppId;
        private String mBaseUrl;

        public FetchExAppsInfoTask(String baseUrl, String appId) {
            mBaseUrl = baseUrl;
            mAppId = appId;
        }

        /**
         * GET request. The response is passed to the dispatcher, then decoded into AppExResult,
         * without a setResponse call.
         */
        @Override
        public AppExResult execute() throws Exception {
            Request request = new Request.Builder()
                    .url(getUrl())
                    .tag(getTag())
                    .build();
            Response response = getOkHttpClient().newCall(request).execute();
            NetworkErrorDispatcher.dispatchException(response);

            return gson.fromJson(response.body().string(), AppExResult.class);
        }

        /**
         * This is one of the tasks that call toUrlString(false) rather than true.
         */
        private String getUrl() {
            return new YDUrl.Builder(mBaseUrl)
                    .addParam("appId", mAppId)
                    .build()
                    .toUrlString(false);
        }
    }

    /**
     * 为了可取消文件下载操作,在okhttp中,调用OkHttpClient.cancel()方法取消文件下载
     *
     */
    public static class PostDownloadTask extends BaseNetworkTask<Void> {

        /**
         * Public, static and non-final. Its value 1 is what the timeout constructor stores in
         * mClientType, and execute() compares against it. The other constructors leave mClientType
         * at 0, which selects the default client.
         */
        public static int CUSTOM_TIME_OUT_CLIENT = 1;

        /**
         * Target URL, requested with POST.
         */
        private String mUrl;
        /**
         * Destination file; any existing file at this path is deleted before writing.
         */
        private File mFile;
        /**
         * Remembered by execute() so cancelAllRequest() can cancel on the same client that ran the
         * call.
         */
        private OkHttpClient client;
        /**
         * Connect timeout in milliseconds; used only when mClientType equals
         * CUSTOM_TIME_OUT_CLIENT.
         */
        private long mTimeoutConn;
        /**
         * Read timeout in milliseconds; used only on the custom-client path.
         */
        private long mTimeoutRead;
        /**
         * Write timeout in milliseconds; used only on the custom-client path.
         */
        private long mTimeoutWrite;

        /**
         * Chooses the client in execute(): CUSTOM_TIME_OUT_CLIENT selects the custom getter with
         * these timeouts, and any other value selects the default client.
         */
        private int mClientType;

        /**
         * This form sets no tag and keeps the default client.
         */
        public PostDownloadTask(String URL, File saveFile) {
            mUrl = URL;
            mFile = saveFile;
        }

        /**
         * Sets a tag so the call can later be cancelled through cancelAllRequest(); the default
         * client is used.
         */
        public PostDownloadTask(String URL, File saveFile, String tag) {
            mUrl = URL;
            mFile = saveFile;
            setTag(tag);
        }

        /**
         * The only constructor that switches to the custom client and applies the three
         * millisecond timeouts.
         */
        public PostDownloadTask(String URL, File saveFile, String tag, long timeoutConn, long timeoutRead, long timeoutWrite) {
            mUrl = URL;
            mFile = saveFile;
            setTag(tag);
            mTimeoutConn = timeoutConn;
            mTimeoutRead = timeoutRead;
            mTimeoutWrite = timeoutWrite;
            mClientType = CUSTOM_TIME_OUT_CLIENT;
        }

        /**
         * Cancels by tag every call on the remembered client that carries this task's tag. Before
         * execute() assigns client it does nothing.
         */
        public void cancelAllRequest() {
            if (this.client != null) {
                this.client.cancel(getTag());
            }
        }

        @Override
        public Void execute() throws Exception {
            // An empty form body makes the download a POST with no fields.
            RequestBody requestBody = new FormEncodingBuilder().build();
            Request request = new Request.Builder()
                    .url(mUrl)
                    .post(requestBody)
                    .tag(getTag())
                    .build();

            // client is reset before it is chosen, so cancelAllRequest() during this window does
            // nothing.
            client = null;
            if (mClientType == CUSTOM_TIME_OUT_CLIENT) {
                client = getOkHttpClientForCustom();
                // These OkHttp 2 setters change the client object returned by the getter, not a
                // per-call copy.
                client.setConnectTimeout(mTimeoutConn, TimeUnit.MILLISECONDS);
                client.setReadTimeout(mTimeoutRead, TimeUnit.MILLISECONDS);
                client.setWriteTimeout(mTimeoutWrite, TimeUnit.MILLISECONDS);
            } else {
                client = getOkHttpClient();
            }

            // Elapsed time is logged in milliseconds as nanoseconds divided by 1,000,000; for
            // example, 250,000,000 ns logs as 250.0.
            long start = System.nanoTime();
            YLog.d("Pronouncer", "start -- download ");
            Response response = client.newCall(request).execute();
            // Headers are received and checked here; the log below therefore times the response
            // headers, not the whole file.
            NetworkErrorDispatcher.dispatchException(response);
            setResponse(response);
            YLog.d("Pronouncer", "middle -- download : consume time = "
                    + (System.nanoTime() - start) / (1000f * 1000));

            // The body is streamed to disk rather than held in memory.
            InputStream is = response.body().byteStream();
            // Removing the old file first means a failed copy leaves no stale content at this
            // path.
            if (mFile != null && mFile.exists()) {
                mFile.delete();
            }

            // commons-io creates any missing parent directories and writes the stream into the
            // file.
            FileUtils.copyInputStreamToFile(is, mFile);

            YLog.d("Pronouncer", "stop -- download : consume time = "
                    + (System.nanoTime() - start) / (1000f * 1000));
            // Void tasks return null; completion is signalled by returning without an exception.
            return null;
        }
    }

    /**
     * AB Test接口调用
     *
     */
    public static class AbTestTask extends BaseNetworkTask<String> {

        /**
         * GET to a fixed A/B-test mapping address. The raw body text is returned undecoded.
         */
        @Override
        public String execute() throws Exception {
            Request request = new Request.Builder()
                    .url(getUrl())
                    .tag(getTag())
                    .build();
            Response response = getOkHttpClient().newCall(request).execute();
            NetworkErrorDispatcher.dispatchException(response);
            setResponse(response);
            return response.body().string();
        }

        /**
         * The mapping type is baked into the base string, and no parameters are added by the
         * builder.
         */
        private String getUrl() {
            return new YDUrl.Builder(DictSetting.ABTEST_BASE_URL + "/mapping?type=abtest.android-dict")
                    .build()
                    .toUrlString(true);
        }
    }

    /**
     * 获取主播信息
     *
     */
    public static class FetchAnchorInfo extends BaseNetworkTask<Items.AnchorInfo> {

        /**
         * User id sent as the target form field.
         */
        private String mTarget;

        public FetchAnchorInfo(String target) {
            this.mTarget = target;
        }

        /**
         * POST of a one-field form. The response is checked by the dispatcher and recorded before
         * being decoded into AnchorInfo.
         */
        @Override
        public Items.AnchorInfo execute() throws Exception {
            RequestBody formBody = new FormEncodingBuilder()
                    .add("target", mTarget)
                    .build();
            Request request = new Request.Builder()
                    .url(getUrl())
                    .post(formBody)
                    .tag(getTag())
                    .build();
            Response response = getOkHttpClient().newCall(request).execute();
            NetworkErrorDispatcher.dispatchException(response);
            setResponse(response);
            return gson.fromJson(response.body().string(), Items.AnchorInfo.class);
        }

        private String getUrl() {
            return new YDUrl.Builder("http://xue.example/wenda/feed/people")
                    .build()
                    .toUrlString(true);
        }
    }

    /**
     * 获取在线用户的信息
     *
     */
    public static class FetchOnlineUsersTask extends BaseNetworkTask<Items.OnlineUsersResult> {

        /**
         * Sent as the courseId query parameter.
         */
        private String mCourseId;
        /**
         * Sent as the lessonId query parameter.
         */
        private String mLessonId;

        public FetchOnlineUsersTask(String courseId, String lessonId) {
            this.mCourseId = courseId;
            this.mLessonId = lessonId;
        }

        /**
         * GET. The dispatcher runs before setResponse, then the body is decoded into
         * OnlineUsersResult.
         */
        @Override
        public Items.OnlineUsersResult execute() throws Exception {
            Request request = new Request.Builder()
                    .url(getUrl())
                    .tag(getTag())
                    .build();
            Response response = getOkHttpClient().newCall(request).execute();
            NetworkErrorDispatcher.dispatchException(response);
            setResponse(response);
            return gson.fromJson(response.body().string(), Items.OnlineUsersResult.class);
        }

        private String getUrl() {
            return new YDUrl.Builder("http://see.example/getAllUser")
                    .addEncodedParam("courseId", mCourseId)
                    .addEncodedParam("lessonId", mLessonId)
                    .build()
                    .toUrlString(true);
        }
    }

    /**
     * Fetches recent chat messages for one lesson, addressing them by path segments rather than
     * query parameters.
     */
    public static class FetchRecentMessageTask extends BaseNetworkTask<Items.ChatRecentInfo> {

        private String mCourseId;
        private String mLessonId;
        /**
         * Timestamp placed as the last path segment.
         */
        private long mTime;

        public FetchRecentMessageTask(String courseId, String lessonId, long time) {
            this.mCourseId = courseId;
            this.mLessonId = lessonId;
            this.mTime = time;
        }

        @Override
        public Items.ChatRecentInfo execute() throws Exception {
            Request request = new Request.Builder()
                    .url(getUrl())
                    .tag(getTag())
                    .build();
            Response response = getOkHttpClient().newCall(request).execute();
            NetworkErrorDispatcher.dispatchException(response);
            setResponse(response);
            return gson.fromJson(response.body().string(), Items.ChatRecentInfo.class);
        }

        /**
         * Built by plain string concatenation, not YDUrl.Builder, and the values are not encoded
         * here. For example, courseId "c1", lessonId "l2" and time 1700 give the base followed by
         * /c1/l2/1700.
         */
        private String getUrl() {
            StringBuilder sb = new StringBuilder("http://see.example/recentChat");
            sb.append("/").append(mCourseId)
                    .append("/").append(mLessonId)
                    .append("/").append(mTime);
            return sb.toString();
        }
    }

    /**
     * Fetches a window of chat records for a lesson, using a start offset and a length.
     */
    public static class FetchRecentChatTask extends BaseNetworkTask<Items.ChatRecentInfo> {

        private String mCourseId;
        private String mLessonId;
        /**
         * Offset of the first record, sent as "start".
         */
        private int mStart;
        /**
         * Number of records requested, sent as "length"; for example, start 20 and length 10 ask
         * for records 20 onward, ten of them.
         */
        private int mLength;

        public FetchRecentChatTask(String courseId, String lessonId, int start, int length) {
            mStart = start;
            mLength = length;
            mCourseId = courseId;
            mLessonId = lessonId;
        }

        @Override
        public Items.ChatRecentInfo execute() throws Exception {
            Request request = new Request.Builder()
                    .url(getUrl())
                    .tag(getTag())
                    .build();
            Response response = getOkHttpClient().newCall(request).execute();
            NetworkErrorDispatcher.dispatchException(response);
            setResponse(response);
            return gson.fromJson(response.body().string(), Items.ChatRecentInfo.class);
        }

        /**
         * The int values become text by string concatenation before being added as encoded
         * parameters.
         */
        private String getUrl() {
            return new YDUrl.Builder("http://see.example/chatRecords")
                    .addEncodedParam("courseId", mCourseId)
                    .addEncodedParam("lessonId", mLessonId)
                    .addEncodedParam("start", "" + mStart)
                    .addEncodedParam("length", "" + mLength)
                    .build()
                    .toUrlString(true);
        }
    }

    /**
     * 获取push登录信息
     *
     */
    public static class GetPushSignInfoTask extends BaseNetworkTask<Items.PushSignInfo> {

        /**
         * GET with no parameters. The response goes through the dispatcher only, with no
         * setResponse, before being decoded into PushSignInfo.
         */
        @Override
        public Items.PushSignInfo execute() throws Exception {
            Request request = new Request.Builder()
                    .url(getUrl())
                    .tag(getTag())
                    .build();
            Response response = getOkHttpClient().newCall(request).execute();
            NetworkErrorDispatcher.dispatchException(response);
            return gson.fromJson(response.body().string(), Items.PushSignInfo.class);
        }

        /**
         * A fixed address with no parameters, rendered with toUrlString(false).
         */
        private String getUrl() {
            return new YDUrl.Builder("http://see.example/registerProxy")
                    .build()
                    .toUrlString(false);
        }
    }

    /**
     * heartbeat任务
     * 直播相关
     *
     */
    public static class AckTask extends BaseNetworkTask<Items.AckResult> {

        /**
         * Sent as the courseId query parameter of the heartbeat.
         */
        private String mCourseId;
        private String mLessonId;
        /**
         * Obtained once in the constructor, so every execute() on this instance reuses the same
         * client object.
         */
        private OkHttpClient mOkHttpClient;

        public AckTask(String courseId, String lessonId) {
            mCourseId = courseId;
            mLessonId = lessonId;
            // The client is fetched when the task is created, not when it runs.
            mOkHttpClient = getOkHttpClientForCustom();
        }

        /**
         * GET heartbeat. The response goes through the dispatcher and is decoded into AckResult,
         * with no setResponse call.
         */
        @Override
        public Items.AckResult execute() throws Exception {
            Request request = new Request.Builder()
                    .url(getUrl())
                    .tag(getTag())
                    .build();
            Response response = mOkHttpClient.newCall(request).execute();
            NetworkErrorDispatcher.dispatchException(response);
            return gson.fromJson(response.body().string(), Items.AckResult.class);
        }

        private String getUrl() {
            return new YDUrl.Builder("http://see.example/heartbeat")
                    .addEncodedParam("courseId", mCourseId)
                    .addEncodedParam("lessonId", mLessonId)
                    .build()
                    .toUrlString(false);
        }
    }

    /**
     * 心友信息的获取任务
     * 直播相关
     *
     */
    public static class CheckFollowTask extends BaseNetworkTask<List<Items.Fo>> {

        /**
         * Posted as the target form field.
         */
        private String mUserId;

        public CheckFollowTask(String userId) {
            this.mUserId = userId;
        }

        @Override
        public List<Items.Fo> execute() throws Exception {
            RequestBody formBody = new FormEncodingBuilder()
                    .add("target", mUserId)
                    .build();
            Request request = new Request.Builder()
                    .url(getUrl())
                    .post(formBody)
                    .tag(getTag())
                    .build();
            Response response = getOkHttpClient().newCall(request).execute();
            NetworkErrorDispatcher.dispatchException(response);
            setResponse(response);

            // A TypeToken is needed because the body is a top-level JSON array; a plain Class
            // cannot carry the List element type, so Gson would otherwise not produce Items.Fo
            // elements.
            List<Items.Fo> list = gson.fromJson(response.body().string(), new TypeToken<List<Items.Fo>>() {
            }.getType());

            return list;
        }

        private String getUrl() {
            return new YDUrl.Builder("http://xue.example/wenda/feed/status/fo")
                    .build()
                    .toUrlString(true);
        }
    }

    /**
     * Follow相关信息的请求
     *
     */
    public static class CheckFollowInfoTask extends BaseNetworkTask<Items.FollowResult> {

        /**
         * Posted under the form field name "users".
         */
        private String mUserId;

        public CheckFollowInfoTask(String userId) {
            mUserId = userId;
        }

        /**
         * POST of a one-field form. The result is recorded and then decoded into FollowResult.
         */
        @Override
        public Items.FollowResult execute() throws Exception {
            RequestBody formBody = new FormEncodingBuilder()
                    .add("users", mUserId)
                    .build();
            Request request = new Request.Builder()
                    .url(getUrl())
                    .post(formBody)
                    .tag(getTag())
                    .build();
            Response response = getOkHttpClient().newCall(request).execute();
            NetworkErrorDispatcher.dispatchException(response);
            setResponse(response);

            return gson.fromJson(response.body().string(), Items.FollowResult.class);
        }

        private String getUrl() {
            return new YDUrl.Builder("http://xue.example/wenda/feed/action/fo")
                    .build()
                    .toUrlString(true);
        }
    }

    /**
     * 获取达人信息的任务
     *
     */
    public static class FetchLiveTalentInfoTask extends BaseNetworkTask<Items.TalentInfo> {

        /**
         * Sent as the userid form field.
         */
        private String mUserId;

        public FetchLiveTalentInfoTask(String userId) {
            mUserId = userId;
        }

        @Override
        public Items.TalentInfo execute() throws Exception {
            // The list of profile fields to fetch is sent as one JSON array string in the content
            // form field; JSONArray keeps the order in which the names are put.
            JSONArray jsonArray = new JSONArray();
            jsonArray.put("option_gender");
            jsonArray.put("option_birthyear");
            jsonArray.put("option_birthmonth");
            jsonArray.put("option_birthday");
            jsonArray.put("option_education");
            jsonArray.put("option_school");
            jsonArray.put("option_occupation");
            jsonArray.put("option_introduction");
            jsonArray.put("option_avatar");
            jsonArray.put("option_province");
            jsonArray.put("option_lv1city");
            jsonArray.put("option_lock");
            jsonArray.put("num:user_queryword");
            jsonArray.put("num:user_indexdetail");

            // The form carries two fields: the user id and the serialized field list.
            RequestBody formBody = new FormEncodingBuilder()
                    .add("userid", mUserId)
                    .add("content", jsonArray.toString())
                    .build();
            Request request = new Request.Builder()
                    .url(getUrl())
                    .post(formBody)
                    .tag(getTag())
                    .build();

            Response response = getOkHttpClient().newCall(request).execute();
            NetworkErrorDispatcher.dispatchException(response);
            setResponse(response);

            return gson.fromJson(response.body().string(), Items.TalentInfo.class);
        }

        /**
         * The base string already ends in '?' and no parameters are added.
         */
        private String getUrl() {
            return new YDUrl.Builder("http://dict.example/profile/batch/get?")
                    .build()
                    .toUrlString(true);
        }
    }

    /**
     * 获取在线人数
     *
     */
    public static class FetchOnlineNumTask extends BaseNetworkTask<Items.OnlineNum> {

        /**
         * Sent as the courseId query parameter.
         */
        private String mCourseId;
        /**
         * Sent as the lessonId query parameter.
         */
        private String mLessonId;

        public FetchOnlineNumTask(String courseId, String lessonId) {
            mCourseId = courseId;
            mLessonId = lessonId;
        }

        /**
         * GET. The response goes through the dispatcher and setResponse, then the body is decoded
         * into OnlineNum.
         */
        @Override
        public Items.OnlineNum execute() throws Exception {
            Request request = new Request.Builder()
                    .url(getUrl())
                    .tag(getTag())
                    .build();
            Response response = getOkHttpClient().newCall(request).execute();
            NetworkErrorDispatcher.dispatchException(response);
            setResponse(response);

            return gson.fromJson(response.body().string(), Items.OnlineNum.class);
        }

        private String getUrl() {
            return new YDUrl.Builder("http://see.example/getOnlineNum")
                    .addEncodedParam("courseId", mCourseId)
                    .addEncodedParam("lessonId", mLessonId)
                    .build()
                    .toUrlString(true);
        }
    }

    /**
     * Checks a signed request for a course lesson and returns the lesson's video information.
     */
    public static class ValidateCourseTask extends BaseNetworkTask<Items.VideoInfo> {

        /**
         * Signature value, sent as the sign query parameter.
         */
        private String mSign;
        private String mCourseId;
        private String mLessonId;

        public ValidateCourseTask(String sign, String courseId, String lessonId) {
            mSign = sign;
            mCourseId = courseId;
            mLessonId = lessonId;
        }

        @Override
        public Items.VideoInfo execute() throws Exception {
            Request request = new Request.Builder()
                    .url(getUrl())
                    .tag(getTag())
                    .build();
            Response response = getOkHttpClient().newCall(request).execute();
            NetworkErrorDispatcher.dispatchException(response);
            setResponse(response);
            return gson.fromJson(response.body().string(), Items.VideoInfo.class);
        }

        private String getUrl() {
            // Along with the course, lesson and signature, a fixed client value of "android" is
            // sent.
            return new YDUrl.Builder("http://see.example/validateAndEntry")
                    .addEncodedParam("courseId", mCourseId)
                    .addEncodedParam("lessonId", mLessonId)
                    .addEncodedParam("client", "android")
                    .addEncodedParam("sign", mSign)
                    .build()
                    .toUrlString(true);
        }
    }

    /**
     * Sends a chat message to a lesson's group and returns the created message item.
     */
    public static class SendMessageTask extends BaseNetworkTask<Items.LiveMessageItem> {

        /**
         * Message text, sent as a query parameter of a GET rather than in a request body.
         */
        private String mContent;
        private String mCourseId;
        private String mLessonId;

        public SendMessageTask(String content, String courseId, String lessonId) {
            this.mContent = content;
            this.mCourseId = courseId;
            this.mLessonId = lessonId;
        }

        @Override
        public Items.LiveMessageItem execute() throws Exception {
            Request request = new Request.Builder()
                    .url(getUrl())
                    .tag(getTag())
                    .build();
            Response response = getOkHttpClient().newCall(request).execute();
            NetworkErrorDispatcher.dispatchException(response);
            setResponse(response);
            return gson.fromJson(response.body().string(), Items.LiveMessageItem.class);
        }

        private String getUrl() {
            // The message content travels in the URL together with the course and lesson ids.
            return new YDUrl.Builder("http://see.example/pushChatMsgGroup")
                    .addEncodedParam("content", mContent)
                    .addEncodedParam("courseId", mCourseId)
                    .addEncodedParam("lessonId", mLessonId)
                    .build()
                    .toUrlString(true);
        }
    }

    /**
     * 翻译NetworkTask
     *
     */
    public static class TranslateNetworkTask extends BaseNetworkTask<YDWebTranslationEntity> {

        /**
         * Mutable through setUrl so one instance can be pointed at a new query and run again.
         */
        private String url;

        public TranslateNetworkTask(String url) {
            this.url = url;
        }

        /**
         * Affects only later execute() calls; a request already built is unchanged.
         */
        public void setUrl(String url) {
            this.url = url;
        }

        @Nullable
        @Override
        public YDWebTranslationEntity execute() throws Exception {
            final Request request = new Request.Builder()
                    .url(url)
                    .tag(getTag())
                    .build();

            Response response = getOkHttpClient().newCall(request).execute();
            setResponse(response);
            NetworkErrorDispatcher.dispatchException(response);
            InputStream inputStream = response.body().byteStream();
            TranslationXmlHandler xmlHandler = new TranslationXmlHandler();
            // A fresh factory and parser are made on every call, so no parser state is shared
            // between runs.
            SAXParserFactory spf = SAXParserFactory.newInstance();
            SAXParser sp = spf.newSAXParser();
            XMLReader xr = sp.getXMLReader();
            // 禁止解析外部实体, 解析器不支持时忽略
            try {
                xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
                xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (SAXException ignored) {
            }
            // The handler receives all parse events; its interpret field is read only after
            // parse() returns.
            xr.setContentHandler(xmlHandler);
            // The finally block closes the body stream even when parsing throws, and the exception
            // still propagates to the caller.
            try {
                xr.parse(new InputSource(inputStream));
            } finally {
                inputStream.close();
            }
            return xmlHandler.interpret;
        }
    }

    /**
     * 获取远程字节流的任务
     *
     */
    public static class GetBytesTask extends BaseNetworkTask<byte[]> {

        /**
         * Request URL, used as given.
         */
        private String mUrl;

        public GetBytesTask(String url) {
            this.mUrl = url;
        }

        /**
         * The whole body is read into memory with bytes(), so the result's size is the size of the
         * download.
         */
        @Override
        public byte[] execute() throws Exception {
            final Request request = new Request.Builder()
                    .url(getUrl())
                    .tag(getTag())
                    .build();

            Response response = getOkHttpClient().newCall(request).execute();
            NetworkErrorDispatcher.dispatchException(response);
            setResponse(response);

            return response.body().bytes();
        }

        private String getUrl() {
            return mUrl;
        }
    }

    /**
     * 更新用户的个人信息
     * 用户设置相关
     *
     */
    public static class UpdateUserProfileNetTask extends BaseNetworkTask<Items.ProfileResult> {

        /**
         * Serialized to JSON in getBody() when execute() runs.
         */
        private UserProfile mUserProfile;

        public UpdateUserProfileNetTask(UserProfile profile) {
            mUserProfile = profile;
        }

        /**
         * POST of the profile form. setResponse runs before the dispatcher, then the body is
         * decoded into ProfileResult.
         */
        @Override
        public Items.ProfileResult execute() throws Exception {
            Request request = new Request.Builder()
                    .post(getBody())
                    .url(getUrl())
                    .tag(getTag())
                    .build();
            Response response = getOkHttpClient().newCall(request).execute();
            setResponse(response);

            NetworkErrorDispatcher.dispatchException(response);

            return gson.fromJson(response.body().string(), Items.ProfileResult.class);
        }

        /**
         * The user id is read from the app's User singleton when the body is built, not when the
         * task is created. The fully qualified name is needed because the simple name User is
         * already imported from the Q&A entity package.
         */
        private RequestBody getBody() {
            RequestBody formBody = new FormEncodingBuilder()
                    .add("userid", com.youdao.dict.common.User.getInstance().getUserid())
                    .add("content", mUserProfile.getJsonString())
                    .build();
            return formBody;
        }

        /**
         * A fixed address with a trailing '?' and nothing after it; it is used as-is, without
         * YDUrl.
         */
        private String getUrl() {
            return "http://dict.example/profile/batch/set?";
        }
    }

    /**
     * 收藏或取消收藏词汇的操作
     *
     */
    public static class VocabularyFavorTask extends BaseNetworkTask<String> {
        /**
         * Dictionary id posted under DICTNAME; can be replaced with setId before the next run.
         */
        String id;
        /**
         * Selects the endpoint method in getUrl().
         */
        boolean isChecked;

        public VocabularyFavorTask(String id, @NonNull boolean isChecked) {
            this.id = id;
            this.isChecked = isChecked;
        }

        public void setId(String id) {
            this.id = id;
        }

        /**
         * POST of a single form field. The raw response text is returned undecoded.
         */
        @Override
        public String execute() throws Exception {
            final Request request = new Request.Builder()
                    .url(getUrl())
                    .post(new FormEncodingBuilder()
                            .add(DICTNAME, id)
                            .build())
                    .tag(getTag())
                    .build();

            Response response = getOkHttpClient().newCall(request).execute();
            setResponse(response);
            NetworkErrorDispatcher.dispatchException(response);
            return response.body().string();
        }

        private String getUrl() {
            // isChecked false selects method=add, and true selects method=remove; the form body is
            // the same in both cases.
            return !isChecked ? "http://dict.example/wordbook/vocab?method=add"
                    : "http://dict.example/wordbook/vocab?method=remove";
        }
    }

    /**
     * 显示词汇的任务
     *
     */
    public static class VocabularyViewTask extends BaseNetworkTask<String> {
        /**
         * Dictionary id added under DICTNAME; can be replaced with setId before the next run.
         */
        String id;

        public VocabularyViewTask(String id) {
            this.id = id;
        }

        public void setId(String id) {
            this.id = id;
        }

        /**
         * GET. The raw response text is returned undecoded.
         */
        @Override
        public String execute() throws Exception {
            final Request request = new Request.Builder()
                    .url(getUrl())
                    .tag(getTag())
                    .build();

            Response response = getOkHttpClient().newCall(request).execute();
            setResponse(response);
            NetworkErrorDispatcher.dispatchException(response);
            return response.body().string();
        }

        private String getUrl() {
            // The base already carries the method query, and the builder adds the dictname
            // parameter after it.
            YDUrl.Builder builder = new YDUrl.Builder("http://dict.example/wordbook/vocab?method=view")
                    .addEncodedParam(DICTNAME, id);
            return builder.build().toUrlString(false);
        }
    }

    /**
     * 单词背诵的搜索任务
     */
    public static class VocabularySearchTask extends BaseNetworkTask<String> {
        /**
         * Search key sent as "key".
         */
        String key;
        /**
         * Result offset sent as "start"; 0 when the one-argument constructor is used.
         */
        long start = 0;

        public VocabularySearchTask(String key, long start) {
            this.key = key;
            this.start = start;
        }

        public VocabularySearchTask(String key) {
            this(key, 0);
        }

        /**
         * GET. The raw response text is returned undecoded.
         */
        @Override
        public String execute() throws Exception {
            final Request request = new Request.Builder()
                    .url(getUrl())
                    .tag(getTag())
                    .build();

            Response response = getOkHttpClient().newCall(request).execute();
            setResponse(response);
            NetworkErrorDispatcher.dispatchException(response);
            return response.body().string();

        }

        /**
         * Both parameters are added after the method already present in the base query; for
         * example, key "go" and start 0 give key=go and start=0.
         */
        private String getUrl() {
            YDUrl.Builder builder = new YDUrl.Builder("http://dict.example/wordbook/vocab?method=search")
                    .addEncodedParam("key", key)
                    .addEncodedParam("start", String.valueOf(start));
            return builder.build().toUrlString(false);
        }
    }

    /**
     * 点赞信息获取的任务
     *
     */
    public static class PictureSetAwesomeInfoNetTask extends BaseNetworkTask<Items.Result> {

        /**
         * Fixed product code sent with every request as "product".
         */
        private String mProduct = "sw";
        /**
         * Item identifier sent as "item".
         */
        private String mItem;

        public PictureSetAwesomeInfoNetTask(String item) {
            mItem = item;
        }

        /**
         * GET. The response is recorded and passed to the dispatcher, then decoded into Result.
         */
        @Override
        public Items.Result execute() throws Exception {
            final Request request = new Request.Builder()
                    .url(getUrl())
                    .tag(getTag())
                    .build();

            OkHttpClient client = getOkHttpClient();
            Response response = client.newCall(request).execute();
            setResponse(response);

            NetworkErrorDispatcher.dispatchException(response);

            return gson.fromJson(response.body().string(), Items.Result.class);
        }

        /**
         * Uses the no-argument builder and sets the address separately, then adds product and item
         * with addParam.
         */
        private String getUrl() {
            YDUrl.Builder builder = new YDUrl.Builder();
            builder.setUrl("http://xue.example/pinglun/act/info");
            builder.addParam("product", mProduct);
            builder.addParam("item", mItem);

            return builder.build().toUrlString(true);
        }
    }

    /**
     * 点赞任务
     *
     */
    public static class PictureSetAwesomeNetTask extends BaseNetworkTask<Items.Result> {

        /**
         * Fixed product code sent as "product".
         */
        private String mProduct = "sw";
        /**
         * Action value sent as "act"; the constructor always assigns it.
         */
        private String mAct = "like";
        private String mItem;

        public PictureSetAwesomeNetTask(String item, String act) {
            mItem = item;
            mAct = act;
        }

        /**
         * GET to the update endpoint. The same flow as the info task is used, and the result is
         * decoded into Result.
         */
        @Override
        public Items.Result execute() throws Exception {
            final Request request = new Request.Builder()
                    .url(getUrl())
                    .tag(getTag())
                    .build();

            OkHttpClient client = getOkHttpClient();
            Response response = client.newCall(request).execute();
            setResponse(response);

            NetworkErrorDispatcher.dispatchException(response);

            return gson.fromJson(response.body().string(), Items.Result.class);
        }

        /**
         * Three parameters are added in order: product, item, act.
         */
        private String getUrl() {
            YDUrl.Builder builder = new YDUrl.Builder();
            builder.setUrl("http://xue.example/pinglun/act/update");
            builder.addParam("product", mProduct);
            builder.addParam("item", mItem);
            builder.addParam("act", mAct);

            return builder.build().toUrlString(true);
        }
    }
    /**
     * 图片请求
     *
     */
    public static class PictureSetNetTask extends BaseNetworkTask<Items.PictureSetItem> {

        /**
         * Caller-supplied picture-set address; getUrl() adds a display parameter to it.
         */
        private String mUrl;

        public PictureSetNetTask(String url) {
            mUrl = url;
        }

        /**
         * GET. The response is recorded and passed to the dispatcher, then decoded into
         * PictureSetItem through a TypeToken.
         */
        @Override
        public Items.PictureSetItem execute() throws Exception {
            final Request request = new Request.Builder()
                    .url(getUrl())
                    .tag(getTag())
                    .build();

            OkHttpClient client = getOkHttpClient();
            Response response = client.newCall(request).execute();
            setResponse(response);

            NetworkErrorDispatcher.dispatchException(response);

            return (Items.PictureSetItem) gson.fromJson(response.body().string(), new TypeToken<Items.PictureSetItem>() {
            }.getType());
        }

        /**
         * showmethod=native is always added to the caller's address.
         */
        private String getUrl() {
            YDUrl.Builder builder = new YDUrl.Builder();
            builder.setUrl(mUrl);
            builder.addParam("showmethod", "native");

            return builder.build().toUrlString(true);
        }
    }

    /**
     * Creates a vocabulary book on the server from a VocabCreateBean and returns the server's
     * result.
     */
    public static class AddVocabularyTask extends BaseNetworkTask<Items.AddVocabResult> {

        private VocabCreateBean vocabCreate;

        public AddVocabularyTask(VocabCreateBean vocabCreate) {
            this.vocabCreate = vocabCreate;
        }

        /**
         * POST to the create method. The response is recorded, passed to the dispatcher and
         * decoded into AddVocabResult.
         */
        @Override
        public Items.AddVocabResult execute() throws Exception {
            final Request request = new Request.Builder()
                    .url("http://dict.example/wordbook/vocab?method=create")
                    .post(getRequestBody())
                    .tag(getTag())
                    .build();

            Response response = getOkHttpClient().newCall(request).execute();
            setResponse(response);
            NetworkErrorDispatcher.dispatchException(response);

            return gson.fromJson(response.body().string(), Items.AddVocabResult.class);
        }

        /**
         * Sends seven form fields taken from the bean; the word data is a JSON value turned into
         * text with toString().
         */
        private RequestBody getRequestBody() {
            FormEncodingBuilder builder = new FormEncodingBuilder();
            builder.add("userid", vocabCreate.getUserid())
                    .add("title", vocabCreate.getTitle())
                    .add("description", vocabCreate.getDescription())
                    .add("data", vocabCreate.getJSONData().toString())
                    .add("lang", vocabCreate.getLang())
                    .add("trans_lang", vocabCreate.getTrans_lang())
                    .add("visibility", vocabCreate.getVisibility());

            return builder.build();
        }
    }

    /**
     * Generic POST that sends a caller-built body to a caller-given URL and returns the response
     * text.
     */
    public static class PostTask extends BaseNetworkTask<String> {
        private String url;
        private RequestBody body;

        public PostTask(String url, RequestBody body) {
            this.url = url;
            this.body = body;
        }

        /**
         * The body object is sent as given. setResponse precedes the dispatcher, then the text is
         * returned.
         */
        @Override
        public String execute() throws Exception {
            final Request request = new Request.Builder()
                    .url(url)
                    .post(body)
                    .tag(getTag())
                    .build();

            Response response = getOkHttpClient().newCall(request).execute();
            setResponse(response);
            NetworkErrorDispatcher.dispatchException(response);
            return response.body().string();
        }
    }

    /**
     * 网易帐号方式登录
     *
     * 登陆相关
     */
    public static class UrsLoginTask extends BaseNetworkTask<String> {

        /**
         * Header set applied to the request; Request.Builder.headers replaces all headers on the
         * builder with this set.
         */
        private Headers headers;
        private String url;

        public UrsLoginTask(Headers headers,String url) {
            this.headers = headers;
            this.url = url;
        }

        /**
         * GET carrying the given headers. The raw response text is returned.
         */
        @Override
        public String execute() throws Exception {
            final Request request = new Request.Builder()
                    .headers(headers)
                    .url(url)
                    .tag(getTag())
                    .build();

            Response response = getOkHttpClient().newCall(request).execute();
            setResponse(response);
            NetworkErrorDispatcher.dispatchException(response);
            return response.body().string();
        }
    }

    /**
     * 请求百科相关内容
     *
     */
    public static class BaikeNetTask extends GetStringTask {
        /**
         * Search text joined after the query prefix; it stays null until setSearchKey is called.
         */
        private String searchKey;
        /**
         * Chooses the query prefix in getUrl().
         */
        private BaikeActivity.QueryType queryType;

        /**
         * The URL is built here while searchKey is still null, so string concatenation puts the
         * word null after the prefix. setSearchKey has to run before execute() for a real query.
         */
        public BaikeNetTask(BaikeActivity.QueryType type) {
            this.queryType = type;
            setUrl(getUrl());
        }

        /**
         * Rebuilds the inherited URL at once so the next execute() uses the new key.
         */
        public void setSearchKey(String searchKey) {
            this.searchKey = searchKey;
            setUrl(getUrl());
        }

        /**
         * User name, user id, ssid and device id are read each time the URL is rebuilt, so a
         * change made after the last setSearchKey is not picked up.
         */
        private String getUrl() {
            // QUERY_BAIKE gives the "bk:" prefix, and any other type gives "bksy:"; for example,
            // key "apple" with QUERY_BAIKE sends q=bk:apple.
            String q = queryType == BaikeActivity.QueryType.QUERY_BAIKE? "bk:" : "bksy:";

            String finalUrl = new YDUrl.Builder("http://dict.example/jsonapi?")
                    .addEncodedParam("q", q + searchKey)
                    .addEncodedParam("username", com.youdao.dict.common.User.getInstance().getUsername())
                    .addEncodedParam("userid", com.youdao.dict.common.User.getInstance().getUserid())
                    .addEncodedParam("ssid", Env.agent().ssid())
                    .addEncodedParam("le", "eng")
                    .addEncodedParam("jsonversion", "2")
                    .addEncodedParam("doctype", "json")
                    .addEncodedParam("deviceid", Env.agent().imei())
                    .addEncodedParam("client", "mobile")
                    .build()
                    .toUrlString(true);

            return finalUrl;

        }
    }

    public static class HomeDataNetTask extends BaseNetworkTask<String> {

        /**
         * Sent as "date".
         */
        private String date;
        /**
         * Sent under the parameter name "update".
         */
        private String updateType;
        /**
         * Sent as "shownIds", passed through as a single string.
         */
        private String shownIds;

        public HomeDataNetTask(String date, String updateType, String shownIds) {
            this.date = date;
            this.updateType = updateType;
            this.shownIds = shownIds;
        }

        /**
         * GET. The raw response text is returned undecoded.
         */
        @Override
        public String execute() throws Exception {
            final Request request = new Request.Builder()
                    .url(getUrl())
                    .tag(getTag())
                    .build();

            Response response = getOkHttpClient().newCall(request).execute();
            setResponse(response);
            NetworkErrorDispatcher.dispatchException(response);

            return response.body().string();
        }

        /**
         * The three parameters are added in order to the index address.
         */
        private String getUrl() {
            YDUrl.Builder builder = new YDUrl.Builder();
            builder.setUrl(DictSetting.INDEX_NEW_URL);
            builder.addParam("date", date);
            builder.addParam("update", updateType);
            builder.addParam("shownIds", shownIds);

            return builder.build().toUrlString(true);
        }

    }

    /**
     * 返回服务器字符串信息的task
     *
     */
    public static class GetStringTask extends BaseNetworkTask<String> {

        /**
         * Request URL, used as given. BaikeNetTask sets it through setUrl.
         */
        private String url;

        /**
         * Leaves url null, so setUrl has to be called before execute(); Request.Builder rejects a
         * null URL.
         */
        public GetStringTask() {
        }

        public GetStringTask(String url) {
            this.url = url;
        }

        /**
         * Affects only later execute() calls.
         */
        public void setUrl(String url) {
            this.url = url;
        }

        @Nullable
        @Override
        public String execute() throws Exception {
            final Request request = new Request.Builder()
                    .url(url)
                    .tag(getTag())
                    .build();

            Response response = getOkHttpClient().newCall(request).execute();
            setResponse(response);
            NetworkErrorDispatcher.dispatchException(response);
            return response.body().string();
        }
    }
}

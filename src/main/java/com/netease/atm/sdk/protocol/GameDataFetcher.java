/*
 * Static client for the game center server. Each fetch method builds an optional data object and
 * posts it through postATMApiRetJson to URL_PREFIX plus a path, then turns the reply into meta
 * objects. getEntity wraps every body with a clientProfile of device and SSP fields. A reply
 * counts as success only when its "code" field is 200, and every failure reaches callers as
 * HttpCodeException. The notify methods post in the background on ThreadPool and only log errors.
 * The server address is static state shared by all calls and changed through setServerHost.
 */
package com.netease.atm.sdk.protocol;

import com.netease.atm.sdk.http.HttpUtils;
import com.netease.atm.sdk.logfeedback.SDKFeedBackUtils;
import com.netease.atm.sdk.meta.GameCenterData;
import com.netease.atm.sdk.meta.GameMessage;
import com.netease.atm.sdk.meta.GameMessageCount;
import com.netease.atm.sdk.meta.Gift;
import com.netease.atm.sdk.meta.Score;
import com.netease.atm.sdk.util.AppUtil;
import com.netease.atm.sdk.util.DevicesUtils;
import com.netease.atm.sdk.util.SDKLogger;
import com.netease.atm.sdk.util.SSPUtil;
import com.netease.atm.sdk.util.StringUtil;
import com.netease.atm.sdk.util.ThreadPool;

import java.io.InputStream;
import java.util.List;

import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

/**
 * 中间服务器API
 */
public class GameDataFetcher {

    /**游戏详情数据跳转来源  列表*/
    public static final String FETCH_DETAIL_FROM_LIST = "list";
    /**游戏详情数据跳转来源  滚动图*/
    public static final String FETCH_DETAIL_FROM_BANNER = "banner";

    /**log上报  游戏详情页面打开 tab 列表*/
    public static final int TRANS_DETAIL_SHOW_FROM_LIST = 400;
    /**log上报  游戏详情页面打开 tab 滚动图*/
    public static final int TRANS_DETAIL_SHOW_FROM_BANNER = 401;
    /**log上报  游戏详情页面下载*/
    public static final int TRANS_TYPE_DOWNLOAD = 600;
    /**log上报  游戏详情页面下载完成*/
    public static final int TRANS_TYPE_DOWNLOAD_FINISH = 601;
    /**log上报  我的游戏页面更新按钮下载*/
    public static final int TRANS_TYPE_DOWNLOAD_UPDATE = 602;
    /**log上报  我的游戏页面更新按钮下载完成*/
    public static final int TRANS_TYPE_DOWNLOAD_UPDATE_FINISH = 603;
    /**log上报  游戏详情页面安装*/
    public static final int TRANS_TYPE_INSTALL = 700;
    /**log上报  游戏详情页面安装完成*/
    public static final int TRANS_TYPE_INSTALL_FINISH = 701;
    /**log上报  礼品列表页打开*/
    public static final int TRANS_TYPE_LIST_GIFT = 801;

    /**
     * Sent as platformType in every request's clientProfile.
     */
    private static final int PLATFORM_TYPE = 0;

    /**
     * SERVER_HOST backs getTaskIntroduceUrl, while URL_PREFIX is the base of every API call. Both
     * start equal and setServerHost keeps them equal.
     */
    private static String SERVER_HOST = "http://0.0.0.0";
    private static String URL_PREFIX = SERVER_HOST;

    /**
     * Points the SDK at another game center server, such as one on this machine; the api names
     * are appended to the prefix as they are, so it ends with "/".
     */
    public static void setServerHost(String serverHost) {
        SERVER_HOST = serverHost;
        URL_PREFIX = serverHost;
    }

    /**
     * Returns the raw reply body. An HttpCodeException is rethrown unchanged, and any other
     * exception, such as one from building the body, is wrapped so callers handle a single
     * exception type.
     */
    private static String postATMApi(JSONObject data, String postfix) throws HttpUtils.HttpCodeException {
        try {
            StringEntity entity = getEntity(data);
            return HttpUtils.getInstance().postByJson(URL_PREFIX + postfix, entity);
        } catch (HttpUtils.HttpCodeException hce) {
            throw hce;
        } catch (Exception e) {
            throw HttpUtils.getInstance().newHttpCodeException(e);
        }
    }

    /**
     * Same as the three-argument form but never posts failures to the feedback log.
     */
    private static JSONObject postATMApiRetJson(JSONObject data, String postfix) throws HttpUtils.HttpCodeException {
        return postATMApiRetJson(data, postfix, false);
    }

    /**
     * str stays null when the post itself failed, so the feedback log receives null as the body in
     * that case.
     */
    private static JSONObject postATMApiRetJson(JSONObject data, String postfix, boolean needPostLog) throws HttpUtils.HttpCodeException {
        String str = null;
        JSONObject jsonObj = null;
        try {
            str = postATMApi(data, postfix);
            jsonObj = new JSONObject(str);
            checkHttpStatusCode(jsonObj);
        } catch (HttpUtils.HttpCodeException hce) {
            int statusCode = hce.getStatusLine().getStatusCode();
            // Status 400, 500 and 302 are rethrown without reporting. Any other status is reported
            // first when needPostLog is true. For example, a reply with code 404 on "ads" is
            // posted to the feedback log and then thrown, while a 500 is only thrown.
            if (!needPostLog || statusCode == 400 || statusCode == 500 || statusCode == 302) {
                throw hce;
            } else {
                SDKFeedBackUtils.getInstance().postErrorHttpLog(GameDataFetcher.class, "HttpCodeException " + postfix, str, hce);
                throw hce;
            }
        } catch (Exception e) {
            // Covers failures other than HTTP codes, such as a body that is not valid JSON. These
            // are reported only when needPostLog is set, then wrapped.
            if (needPostLog) {
                SDKFeedBackUtils.getInstance().postErrorHttpLog(GameDataFetcher.class, "Exception " + postfix, str, e);
            }
            throw HttpUtils.getInstance().newHttpCodeException(e);
        }
        return jsonObj;
    }

    /**
     * Uses the same body as the JSON calls but hands back the response stream, with JSON as both
     * content type and accepted type.
     */
    private static InputStream postATMApiGetInputStream(JSONObject data, String postfix) throws HttpUtils.HttpCodeException {
        try {
            StringEntity entity = getEntity(data);
            return HttpUtils.getInstance().getInputStream(URL_PREFIX + postfix, "application/json", "application/json", entity);
        } catch (HttpUtils.HttpCodeException hce) {
            throw hce;
        } catch (Exception e) {
            throw HttpUtils.getInstance().newHttpCodeException(e);
        }
    }

    /**
     * Builds the request body {"data": data, "clientProfile": {...}}. The "data" key is omitted
     * when data is null, so paths that carry parameters in the URL send only the profile.
     */
    private static StringEntity getEntity(JSONObject data) {
        StringEntity entity = null;
        try {
            JSONObject jObject = new JSONObject();
            if (data != null) {
                jObject.put("data", data);
            }
            // Refreshes the static SSPUtil.sspId on every request, so other code reading it sees
            // the current value. sspUserName and sspInfo are sent as they stand.
            SSPUtil.sspId = AppUtil.getSspId(AppUtil.getApplicationContext());
            JSONObject profileObj = new JSONObject();
            profileObj.put("platformType", PLATFORM_TYPE);
            profileObj.put("platformVersion", DevicesUtils.getSystemVersion());
            profileObj.put("deviceType", DevicesUtils.getDeviceType());
            profileObj.put("sspId", SSPUtil.sspId);
            profileObj.put("sspUserName", SSPUtil.sspUserName);
            profileObj.put("sspInfo", SSPUtil.sspInfo);
            profileObj.put("deviceId", DevicesUtils.getImei());
            profileObj.put("sdkVersion", 10000L);
            jObject.put("clientProfile", profileObj);
            entity = new StringEntity(jObject.toString());
        } catch (Exception e) {
        }
        // If any step above throws, the empty catch leaves entity as null and null is returned.
        return entity;
    }

    /**
     * Succeeds only when the reply has a "code" string that parses to 200. For example, "404"
     * throws with status 404, and "abc" fails in parseInt and is wrapped by the last catch.
     */
    private static void checkHttpStatusCode(JSONObject jsonObj) throws HttpUtils.HttpCodeException {
        try {
            String codeStr = jsonObj.getString("code");
            // A blank code throws without a status code.
            if (!StringUtil.isNotBlank(codeStr)) {
                throw HttpUtils.getInstance().newHttpCodeException(null);
            } else {
                int statusCode = Integer.parseInt(codeStr);
                if (200 != statusCode) {
                    throw HttpUtils.getInstance().newHttpCodeException(null, statusCode);
                }
            }
        } catch (HttpUtils.HttpCodeException hce) {
            throw hce;
        } catch (Exception e) {
            throw HttpUtils.getInstance().newHttpCodeException(e);
        }
    }

    /**
     * 获取 游戏数据列表
     * @return
     * @throws HttpUtils.HttpCodeException
     */
    public static GameCenterData fetchAds() throws HttpUtils.HttpCodeException {
        try {
            JSONObject data = new JSONObject();
            // Asks for the first page with up to 1000 entries, so the whole list arrives in one
            // call.
            data.put("page", 0);
            data.put("size", 1000);
            JSONObject jsonObj = postATMApiRetJson(data, "ads", true);
            return GameCenterData.fromJson(jsonObj);
        } catch (HttpUtils.HttpCodeException hce) {
            throw hce;
        } catch (Exception e) {
            throw HttpUtils.getInstance().newHttpCodeException(e);
        }
    }

    /**
     * 获取 某个游戏的数据
     * @param id 游戏id
     * @param from 进入详情页面的来源
     * @return
     * @throws HttpUtils.HttpCodeException
     */
    public static GameCenterData fetchAdsDetail(String id, String from) throws HttpUtils.HttpCodeException {
        try {
            // id and from are appended to the path as given; from is normally
            // FETCH_DETAIL_FROM_LIST or FETCH_DETAIL_FROM_BANNER.
            JSONObject jsonObj = postATMApiRetJson(null, "ad/" + id + "?from=" + from);
            return GameCenterData.fromJson(jsonObj);
        } catch (HttpUtils.HttpCodeException hce) {
            throw hce;
        } catch (Exception e) {
            throw HttpUtils.getInstance().newHttpCodeException(e);
        }
    }

    /**
     * 获取游戏数据的最后一次更新时间
     * @return
     * @throws HttpUtils.HttpCodeException
     */
    public static long fetchLastUpdateTime() throws HttpUtils.HttpCodeException {
        try {
            // The reply must carry a numeric top-level "createTime", otherwise the JSON error is
            // wrapped.
            return postATMApiRetJson(null, "latest/ad/createtime").getLong("createTime");
        } catch (HttpUtils.HttpCodeException hce) {
            throw hce;
        } catch (Exception e) {
            throw HttpUtils.getInstance().newHttpCodeException(e);
        }
    }

    /**
     * 获取礼包兑换码  kgen
     * @param kgenId
     * @param kgenAnswer
     * @return
     * @throws HttpUtils.HttpCodeException
     */
    public static String fetchGiftCode(String kgenId, String kgenAnswer) throws HttpUtils.HttpCodeException {
        try {
            JSONObject data = new JSONObject();
            data.put("answer", kgenAnswer);
            // The answer travels in the body and kgenId in the path; the reply's "message" field
            // holds the code.
            JSONObject jsonObj = postATMApiRetJson(data, "getGiftCode/" + kgenId);
            return jsonObj.getString("message");
        } catch (HttpUtils.HttpCodeException hce) {
            throw hce;
        } catch (Exception e) {
            throw HttpUtils.getInstance().newHttpCodeException(e);
        }
    }

    public static InputStream fetchCaptcha(int width, int height) throws HttpUtils.HttpCodeException {
        try {
            JSONObject data = new JSONObject();
            data.put("width", width);
            data.put("height", height);
            // The requested image size goes in the body, and the response stream is returned to
            // the caller as is.
            InputStream inputStream = postATMApiGetInputStream(data, "captcha");
            return inputStream;
        } catch (HttpUtils.HttpCodeException hce) {
            throw hce;
        } catch (Exception e) {
            throw HttpUtils.getInstance().newHttpCodeException(e);
        }
    }

    /**
     * 获取  礼品列表  gifts/ad
     * @param id
     * @return
     * @throws HttpUtils.HttpCodeException
     */
    public static List<Gift> fetchGifts(String id) throws HttpUtils.HttpCodeException {
        try {
            // Failures on this call are also posted to the feedback log.
            JSONObject jsonObj = postATMApiRetJson(null, "gifts/ad/" + id + "?prefetch=true", true);
            return Gift.getGiftList(jsonObj);
        } catch (HttpUtils.HttpCodeException hce) {
            throw hce;
        } catch (Exception e) {
            throw HttpUtils.getInstance().newHttpCodeException(e);
        }
    }

    /**
     * log上报 传参数 什么游戏的什么动作
     * @param adId
     * @param transType
     */
    public static void notifyLog(final String adId, final int transType) {
        // Returns at once; the post runs on the shared pool, and errors are only logged, never
        // reported to the caller. transType is one of the TRANS_* constants.
        ThreadPool.getInstance().addTask(new Runnable() {
            public void run() {
                try {
                    postATMApi(null, "notify/" + adId + "?transType=" + transType);
                } catch (HttpUtils.HttpCodeException e) {
                    SDKLogger.e(GameDataFetcher.class, "notifyLog error", e);
                }
            }
        });
    }

    /**
     * 获取积分列表  getScoreHistory
     * @return
     * @throws HttpUtils.HttpCodeException
     */
    public static List<Score> fetchScoreList() throws HttpUtils.HttpCodeException {
        try {
            JSONObject jsonObj = postATMApiRetJson(null, "getScoreHistory", true);
            return Score.getScoreListFromJson(jsonObj);
        } catch (HttpUtils.HttpCodeException hce) {
            throw hce;
        } catch (Exception e) {
            throw HttpUtils.getInstance().newHttpCodeException(e);
        }
    }

    /**
     * 积分积累
     * @param gameId
     * @param taskID
     * @return
     * @throws HttpUtils.HttpCodeException
     */
    public static Score fetchScoreAfterTask(String gameId, String taskID) throws HttpUtils.HttpCodeException {
        try {
            // The reply object itself is parsed as a Score, so it needs adTitle, score, taskId,
            // currencyName and createTime at its top level.
            JSONObject jsonObj = postATMApiRetJson(null, "doTask/ad/" + gameId + "/task/" + taskID, true);
            Score score = new Score();
            score.createScoreFromJson(jsonObj);
            return score;
        } catch (HttpUtils.HttpCodeException hce) {
            throw hce;
        } catch (Exception e) {
            throw HttpUtils.getInstance().newHttpCodeException(e);
        }
    }

    /**
     * 获取 优享币  说明页面 url
     * @return
     */
    public static String getTaskIntroduceUrl() {
        // Returns SERVER_HOST, which tracks setServerHost together with URL_PREFIX.
        return SERVER_HOST;
    }

    /**
     * 新的消息数量
     * @param lastTime
     * @return
     * @throws HttpUtils.HttpCodeException
     */
    public static GameMessageCount getMessageNum(Long lastTime) throws HttpUtils.HttpCodeException {
        try {
            JSONObject data = new JSONObject();
            data.put("lastAccessTime", lastTime);
            // Failures on this call are not posted to the feedback log.
            JSONObject jsonObj = postATMApiRetJson(data, "new/message/count");
            return GameMessageCount.createMessageFromJson(jsonObj);
        } catch (HttpUtils.HttpCodeException hce) {
            throw hce;
        } catch (Exception e) {
            throw HttpUtils.getInstance().newHttpCodeException(e);
        }
    }

    /**
     * 获取 消息列表
     * @param num
     * @param pagingOffset
     * @return
     * @throws HttpUtils.HttpCodeException
     */
    public static List<GameMessage> getMessageList(int num, int pagingOffset) throws HttpUtils.HttpCodeException {
        try {
            JSONObject data = new JSONObject();
            // offset and size page through the message list; num is the page size.
            data.put("offset", pagingOffset);
            data.put("size", num);
            JSONObject jsonObj = postATMApiRetJson(data, "message/list", true);
            return GameMessage.createMessage(jsonObj);
        } catch (HttpUtils.HttpCodeException hce) {
            throw hce;
        } catch (Exception e) {
            throw HttpUtils.getInstance().newHttpCodeException(e);
        }
    }

    /**
     * 上报设备和网络信息
     * @param width
     * @param height
     * @param net
     */
    public static void notifyDeviceInfo(int width, int height, final String net) {
        // The path is built on the caller's thread before queueing, with width, height and net
        // appended as given.
        final String info = "deviceInfo?width=" + width + "&height=" + height + "&net=" + net;
        ThreadPool.getInstance().addTask(new Runnable() {
            public void run() {
                try {
                    postATMApi(null, info);
                } catch (HttpUtils.HttpCodeException e) {
                    SDKLogger.e(GameDataFetcher.class, "notifyDeviceInfo error", e);
                }
            }
        });
    }

    /**
     * 上报 浏览器信息
     * @param depth
     */
    public static void notifyBrowserDepth(final String depth) {
        ThreadPool.getInstance().addTask(new Runnable() {
            public void run() {
                try {
                    // depth is appended as given as the value for the fixed type in the query
                    // string.
                    postATMApi(null, "customInfo?type=8000&value=" + depth);
                } catch (HttpUtils.HttpCodeException e) {
                    SDKLogger.e(GameDataFetcher.class, "notifyBrowserDepth error", e);
                }
            }
        });
    }
}

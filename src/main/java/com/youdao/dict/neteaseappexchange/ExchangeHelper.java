/*
 * Static helper over one shared NetEaseAppExchange instance. checkExchangeApp fetches exchange
 * items, saves the one whose appId matches this app's "netease_exchange_app" meta-data, and starts
 * its download on Wi-Fi. insertExchangeData later takes the instance's item only if a file exists
 * at its path, and adds one entry for it to an infoline list. Both run their work in UserTask
 * background methods and report back through listeners. The helper also builds a device id from
 * different sources below and above API 23.
 */
package com.youdao.dict.neteaseappexchange;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;

import cn.com.mma.mobile.tracking.util.DeviceInfoUtil;

import com.youdao.common.ResponseListener;
import com.youdao.dict.common.utils.PackageUtil;
import com.youdao.dict.common.utils.UserTask;
import com.youdao.dict.env.Env;
import com.youdao.mdict.models.InfolineElement;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class ExchangeHelper {
    @SuppressWarnings("unused")
    private static final String TAG = ExchangeHelper.class.getSimpleName();
    private static final boolean NEED_REPORT_ACTIVATED = false;
    private static NetEaseAppExchange sNetEaseAppExchange = new NetEaseAppExchange();

    /**
     * The listener gets null in every outcome: not an exchange app, finished, or cancelled.
     * Callers learn only that the check ended.
     */
    public static void checkExchangeApp(final Context context,
                                        final ResponseListener listener) {
        if (sNetEaseAppExchange.isNetEaseExchangeApp(context)) {

            new UserTask<Void, Void, Void>() {

                @Override
                public Void doInBackground(Void... voids) {
                    reportActivated(context);
                    List<ExItem> items = sNetEaseAppExchange
                            .fetchExchangeAppInfo();
                    String exMeta = PackageUtil.getApplicationMetaData(context,
                            "netease_exchange_app");
                    ExItem mItem = null;
                    // Takes the first item whose appId equals the meta-data value. With no match,
                    // mItem stays null and that null is still passed to saveExchangeItem.
                    for (ExItem item : items) {
                        if (item.appId.equals(exMeta)) {
                            mItem = item;
                            break;
                        }
                    }
                    sNetEaseAppExchange.saveExchangeItem(context, mItem);
                    if (mItem != null) {
                        // An installed app is downloaded only if needUpdate is true and Wi-Fi is
                        // connected. An uninstalled one needs only Wi-Fi. Without Wi-Fi, nothing
                        // is downloaded on this run.
                        if (sNetEaseAppExchange.isAppInstalled(context, mItem)) {
                            if (needUpdate(context, mItem)
                                    && Env.agent().connectedAsWifi())
                                sNetEaseAppExchange.downloadFile(context, mItem);
                        } else {
                            if (Env.agent().connectedAsWifi())
                                sNetEaseAppExchange.downloadFile(context, mItem);
                        }
                    }
                    return null;
                }

                @Override
                public void onPostExecute(Void aVoid) {
                    if (listener != null)
                        listener.onResponse(null);
                }

                @Override
                public void onCancelled() {
                    super.onCancelled();
                    if (listener != null)
                        listener.onResponse(null);
                }
            }.execute();
        } else {
            if (listener != null)
                listener.onResponse(null);
        }
    }

    @SuppressWarnings("unused")
    private static void reportActivated(Context context) {
        String UA = "exchange_app_" + PackageUtil.getVersionName(context);
    }

    /**
     * Null entries are skipped; the method returns true at the first exchange entry. Callers use
     * it to avoid adding a second entry.
     */
    private static boolean isExchangeDataExist(
            ArrayList<InfolineElement> infolineElements) {
        for (InfolineElement infolineElement : infolineElements) {
            if (infolineElement != null && infolineElement.isNetEaseExchangeItem()) {
                return true;
            }
        }
        return false;
    }

    public static void insertExchangeData(final Context context,
                                          final ArrayList<InfolineElement> infolineElements,
                                          final ResponseListener<ExItem> listener) {
        // Works only on lists longer than 16, because the entry is inserted at index 16. With 20
        // elements, the entry becomes the 17th and the old elements from index 16 onward shift
        // back by one.
        if (infolineElements.size() > 16) {
            new UserTask<Void, Void, Object[]>() {

                @Override
                public Object[] doInBackground(Void... param) {
                    ExItem item = getExchangeAppInfo(context);
                    // result[0] holds the item and result[1] the new element. Either may stay
                    // null, and onPostExecute acts only when both are set.
                    Object[] result = new Object[2];
                    if (item != null) {
                        result[0] = item;
                        if (sNetEaseAppExchange.isAppInstalled(context,
                                item)) {
                            // Installed: an entry titled with updateMsg is built only when an
                            // update is needed. Uninstalled: an entry is built titled with
                            // downloadMsg. Both skip if the list already has an exchange entry.
                            if (needUpdate(context, item)
                                    && !isExchangeDataExist(infolineElements)) {
                                InfolineElement element = new InfolineElement();
                                element.style = "netease_ex";
                                element.url = item.downloadUrl;
                                element.images = new String[]{item.image};
                                element.title = item.updateMsg;
                                element.actionTag = sNetEaseAppExchange
                                        .getPath(item).getAbsolutePath();
                                result[1] = element;
                            }
                        } else {
                            if (!isExchangeDataExist(infolineElements)) {
                                InfolineElement element = new InfolineElement();
                                element.style = "netease_ex";
                                element.url = item.downloadUrl;
                                element.images = new String[]{item.image};
                                element.title = item.downloadMsg;
                                element.actionTag = sNetEaseAppExchange
                                        .getPath(item).getAbsolutePath();
                                result[1] = element;
                            }
                        }
                    }
                    return result;
                }

                @Override
                public void onPostExecute(Object[] items) {
                    // The list is changed and the listener called only when a listener was given.
                    // With a null listener, no entry is inserted.
                    if (listener != null) {
                        if (items[0] != null && items[1] != null) {
                            infolineElements.add(16, (InfolineElement) items[1]);
                            listener.onResponse(((ExItem) items[0]));
                        }
                    }
                }
            }.execute();

        }
    }

    private static ExItem getExchangeAppInfo(Context context) {
        ExItem mItem = sNetEaseAppExchange.getExchangeAppInfo(context);
        // An item is returned only when a file exists at its getPath location. Otherwise the
        // result is null and insertExchangeData adds nothing.
        if (mItem == null || !sNetEaseAppExchange.getPath(mItem).exists())
            return null;
        return mItem;
    }

    public static boolean needUpdate(Context context, ExItem item) {
        return sNetEaseAppExchange.needUpdate(context, item);
    }

    public static void registerReceiver(Context context) {
        sNetEaseAppExchange.registerReceiver(context);
    }

    public static void unregisterReceiver(Context context) {
        sNetEaseAppExchange.unregisterReceiver(context);
    }

    public static void setOnInstalledListener(
            ResponseListener<String> installedListener) {
        sNetEaseAppExchange.setOnInstalledListener(installedListener);
    }

    public static void unRegisterInstalledListener() {
        sNetEaseAppExchange.unRegisterInstalledListener();
    }

    /**
     * IMEI
     *
     * @param ctx
     * @return
     */
    private static String getIMEI(Context ctx) {
        String imei = "";
        // Any exception, such as a missing phone permission, leaves the empty string. getDeviceId
        // may also return null, which getDevicesId treats as empty.
        try {
            TelephonyManager telePhonyMgr = (TelephonyManager) ctx
                    .getSystemService(Context.TELEPHONY_SERVICE);
            imei = telePhonyMgr.getDeviceId();
        } catch (Exception e) {
        }
        return imei;
    }

    /**
     * Return Mac
     *
     * @param ctx
     * @return
     */
    private static String getMac(Context ctx) {
        String mac = "";

        // Returns an empty string when the Wi-Fi service or its connection info is unavailable, or
        // when an exception occurs. A null address is later treated as empty.
        try {
            WifiManager wifi = (WifiManager) ctx.getApplicationContext()
                    .getSystemService(Context.WIFI_SERVICE);
            if (wifi == null) {
                return "";

            } else {
                WifiInfo info = wifi.getConnectionInfo();
                mac = (info != null) ? info.getMacAddress() : "";
            }
        } catch (Exception e) {
        }
        return mac;
    }

    public static String getDevicesId(Context context) {
        String code;
        int osVersion = Build.VERSION.SDK_INT;
        // Below API 23, each source is tried only if the previous one gave null or empty: IMEI,
        // then Wi-Fi MAC, then ANDROID_ID (skipped on an emulator), then a fixed fallback string.
        // From API 23, getDeviceIdUpM is used instead.
        if (osVersion < 23) {
            code = getIMEI(context);
            if (TextUtils.isEmpty(code)) {
                code = getMac(context);
                if (TextUtils.isEmpty(code)) {
                    if (!DeviceInfoUtil.isEmulator(context)) {
                        code = DeviceInfoUtil.getAndroidId(context);
                    }

                    if (TextUtils.isEmpty(code)) {
                        code = "000000000000000";
                    }
                }
            }
        } else {
            code = getDeviceIdUpM(context);
        }
        return code;
    }

    /**
     * Joins tab, tab, ANDROID_ID, tab and serial, Base64-encodes the result without line breaks,
     * then URL-encodes it so '+', '/' and '=' are escaped. For ANDROID_ID "abc" and serial "XYZ",
     * the bytes of "\t\tabc\tXYZ" are encoded. Synchronized on the class.
     */
    public synchronized static String getDeviceIdUpM(Context context) {
        final String sep = "\t";
        String sn = "";

        if (Build.VERSION.SDK_INT > 8) {
            sn = Build.SERIAL;
        }

        if (sn == null) {
            sn = "";
        }
        sn = sn.trim();
        // A serial longer than 20 characters keeps only its first 20; for example, a 25-character
        // serial loses its last 5.
        if (sn.length() > 20) {
            sn = sn.substring(0, 20);
        }

        // A null ANDROID_ID becomes the text "null" through string concatenation. getBytes uses
        // the platform default charset.
        String code = Base64.encodeToString((sep + sep
                + Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID) + sep + sn).getBytes(),
                Base64.NO_WRAP);
        code = URLEncoder.encode(code);
        return code;
    }
}

/*
 * Drives an in-app purchase through WeChat Pay or Alipay from one shared manager and reports
 * outcomes as sticky YDPayEvents. init must supply a PayAdapter before payWX or payAli, which
 * record the item and start PayTask. PayTask's background step fetches a pre-order from the submit
 * URL, and its completion step stores the returned orderId in the shared OrderState. For WeChat,
 * the nested result JSON becomes a PayReq sent to the WeChat app. For Alipay, the result string is
 * paid through the Alipay SDK off the main thread, and the raw answer is saved in OrderState and
 * handed to a Handler that starts CheckUtil's server check on success.
 */
package com.youdao.luna.ydpaylib;

import com.youdao.dict.common.utils.UserTask;
import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

/**
 * YDPayManager is a singleton for start pay action, strongly recomm call pay method with activity and context inside
 *
 */
public class YDPayManager {

    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built manager.
     */
    private static volatile YDPayManager instance;
    private static final int RQF_PAY = 123;
    private PayAdapter payAdapter;
    public final static String ALI_PAY_TYPE = "AliPay";
    public final static String WX_PAY_TYPE = "WeChatPay";
    /**
     * Holds the itemId and itemType of the latest payment started, and YDPayEvent copies them into
     * each event, so a newer payment replaces them for events of an older one.
     */
    private String itemId;
    private String itemType;
    /**
     * Created for each Alipay payment and bound to the looper of the thread running that
     * branch.
     */
    private Handler handler;
    /**
     * Replaced on each pre-order response that parses, read by CheckUtil, and null until the first
     * such response.
     */
    private OrderState orderState;

    private YDPayManager(){}

    public static YDPayManager getInstance() {
        if (instance == null) {
            synchronized (YDPayManager.class) {
                if (instance == null) {
                    instance = new YDPayManager();
                }
            }
        }
        return instance;
    }

    /**
     * init the product environment
     * call this method before any other APIs
     * @param payAdapter the net adapter
     */
    public void init(PayAdapter payAdapter) {
        this.payAdapter = payAdapter;
    }

    public PayAdapter getPayAdapter() {
        return payAdapter;
    }

    /**
     * Only the two pay methods call this, and the getters do not check init.
     */
    private void checkInit() {
        if (payAdapter == null) {
            throw new RuntimeException("please call init first");
        }
    }

    public OrderState getOrderState() {
        return orderState;
    }

    public void setOrderState(OrderState orderState) {
        this.orderState = orderState;
    }

    public void payWX(Activity activity, String itemId, String itemType) {
        checkInit();

        this.itemId = itemId;
        this.itemType = itemType;
        new PayTask(activity, itemId, WX_PAY_TYPE, itemType).execute();
    }


    public void payAli(Activity activity, String itemId, String itemType) {
        checkInit();

        this.itemId = itemId;
        this.itemType = itemType;
        new PayTask(activity, itemId, ALI_PAY_TYPE, itemType).execute();
    }


    protected String getItemId() {
        return itemId;
    }

    public String getItemType() {
        return itemType;
    }

    /**
     * Example: product p, item 42, WeChatPay and type t give
     * .../submit?product=p&itemId=42&payType=WeChatPay&itemType=t.
     */
    private String getPrePayUrl(String product, String itemId, String payType, String itemType) {
        String uri = String.format(Constant.SUBMIT_URL, product, itemId, payType, itemType);
        return uri;
    }

    private class PayTask extends UserTask<Void, Void, String> {


        private String payType;
        private WeakReference<Activity> activityWeakReference;
        /**
         * Set when the adapter request throws, in which case the result stays null and
         * onPostExecute posts SERVER_ERROR.
         */
        private Exception exception;
        private String itemId;
        private String itemType;

        public PayTask(Activity activity, String itemId, String payType, String itemType) {
            activityWeakReference = new WeakReference<>(activity);
            this.itemId = itemId;
            this.payType = payType;
            this.itemType = itemType;
        }

        @Override
        public String doInBackground(Void... params) {
            String result = null;
            try {
                result = payAdapter.getDataByNet(getPrePayUrl(payAdapter.getProduct(), itemId, payType, itemType));
            } catch (Exception e) {
                exception = e;
            }
            return result;
        }

        @Override
        public void onPostExecute(String s) {
            super.onPostExecute(s);
            // If the activity was collected, no event is posted and the payment stops here.
            if(activityWeakReference.get() == null)
                return;
            if (!TextUtils.isEmpty(s) && exception == null) {
                String result = null;
                JSONObject json = null;
                try {
                    // The response must hold string fields result and orderId. A missing field
                    // makes getString throw and sends the response to checkError, and a non-JSON
                    // body leaves json null, so checkError ends in SERVER_ERROR.
                    json = new JSONObject(s);
                    result = json.getString("result");
                    String orderId = json.getString("orderId");

                    OrderState orderState = new OrderState();
                    orderState.orderId = orderId;
                    setOrderState(orderState);

                    if (result == null)
                        return;
                } catch (Exception e) {
                    e.printStackTrace();
                    checkError(json);
                    return;
                }


                if (WX_PAY_TYPE.equals(payType)) {
                    // Recorded so CheckUtil picks the matching query endpoint.
                    getOrderState().payType = WX_PAY_TYPE;
                    try {
                        // For WeChat, result is itself a JSON object carrying the signed request
                        // fields, and any missing field posts SERVER_ERROR.
                        json = new JSONObject(result);
                        PayReq req = new PayReq();
                        req.appId = json.getString("appid");
                        req.partnerId = json.getString("partnerid");
                        req.prepayId = json.getString("prepayid");
                        req.nonceStr = json.getString("noncestr");
                        req.timeStamp = json.getString("timestamp");
                        req.packageValue = json.getString("package");
                        req.sign = json.getString("sign");
                        IWXAPI api = WXAPIFactory.createWXAPI(activityWeakReference.get(), payAdapter.getWXAppID());
                        // The installed WeChat must support the pay API level, and after sendReq
                        // no event is posted from this class.
                        if (api.getWXAppSupportAPI() >= com.tencent.mm.opensdk.constants.Build.PAY_SUPPORTED_SDK_INT) {
                            api.sendReq(req);
                        } else {
                            YDPayEvent.postAResult(PayResult.WX_NOT_SUPPORT_ERROR);
                        }
                    } catch (Exception e) {
                        YDPayEvent.postAResult(PayResult.SERVER_ERROR);
                    }
                } else if (ALI_PAY_TYPE.equals(payType)) {
                    getOrderState().payType = ALI_PAY_TYPE;
                    // Created for each Alipay payment, so the callback uses this task's activity.
                        handler = new Handler() {

                            @Override
                            public void handleMessage(Message msg) {
                                String os = (String) msg.obj;

                                switch (msg.what) {
                                    case RQF_PAY:
                                        // Success starts the server check, which posts the final
                                        // event, while cancel and every other status post
                                        // directly.
                                        String sstatus = Util.getAliPayResultState(os);
                                        if (Util.SUCCESS_STATUS.equals(sstatus)) {
                                            CheckUtil.checkPay(activityWeakReference.get());
                                        } else if (Util.CANCEL.equals(sstatus)) {
                                            YDPayEvent.postAResult(PayResult.PAY_CANCEL);
                                        } else {
                                            YDPayEvent.postAResult(PayResult.PAY_ERROR);
                                        }
                                    default:
                                        break;
                                }
                            }
                        };

                    // Final copy so this payment's message reaches its own handler even if a later
                    // payment replaces the field.
                    final Handler payHandler = handler;

                    // the Alipay SDK call blocks, so it runs off the main thread
                    new UserTask<String, Void, Boolean>(){

                        @Override
                        public Boolean doInBackground(String[] params) {
                            com.alipay.sdk.app.PayTask alipay = new com.alipay.sdk.app.PayTask(activityWeakReference.get());
                            final String payResult = alipay.pay(params[0], true);
                            // Saved before the message is sent, since CheckUtil posts it as
                            // aliResult to confirm the Alipay order.
                            getOrderState().payResult = payResult;
                            Message msg = new Message();
                            msg.what = RQF_PAY;
                            msg.obj = payResult;
                            payHandler.sendMessage(msg);
                            return null;
                        }
                    }.execute(result);
                }
            } else {
                // An empty response or a thrown request both end here.
                YDPayEvent.postAResult(PayResult.SERVER_ERROR);
            }
        }

        /**
         * Maps the server's error code to an event, and an unknown code posts SERVER_ERROR. A null
         * json or a missing error field throws and reaches the SERVER_ERROR after the catch.
         */
        private void checkError(JSONObject json) {
            try {
                String error = json.getString("error");
                if (error != null) {
                    if (error.equals("101")) {
                        /**
                         * 用户未登录
                         */
                        YDPayEvent.postAResult(PayResult.NOT_LOGIN);
                    } else if (error.equals("1")) {
                        /**
                         * 已购买
                         */
                        YDPayEvent.postAResult(PayResult.PAY_SUCCESS);
                    } else if (error.equals("106")) {
                        /**
                         * 已购买
                         */
                        YDPayEvent.postAResult(PayResult.PAY_SUCCESS_ALREADY);
                    } else if (error.equals("104")) {
                        /**
                         * 下单失败
                         */
                        YDPayEvent.postAResult(PayResult.PRE_ORDER_ERROR);
                    } else {
                        /**
                         * 网络异常
                         */
                        YDPayEvent.postAResult(PayResult.SERVER_ERROR);
                    }
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            YDPayEvent.postAResult(PayResult.SERVER_ERROR);

        }
    }

    /**
     * Shared order data: PayTask fills orderId and payType, the Alipay branch fills payResult, and
     * CheckUtil reads all three.
     */
    public static class OrderState {
        public String orderId;
        public String payType;
        public String payResult;
    }
}

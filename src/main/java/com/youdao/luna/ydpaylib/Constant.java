/*
 * Holds pay server URL templates for String.format: SUBMIT_URL takes product, itemId, payType and
 * itemType in that order, and each query URL takes an order id.
 */
package com.youdao.luna.ydpaylib;

/**
 * the constant
 */

public class Constant {
    public final static String PAY_BASE_URL = "https://pay.example/pay/lunapay/json";

    public final static String SUBMIT_URL = PAY_BASE_URL + "/submit" + "?product=%s&itemId=%s&payType=%s&itemType=%s";
    public final static String QUERY_WX_URL = PAY_BASE_URL + "/queryWechat" + "?orderId=%s";
    public final static String QUERY_ALI_URL = PAY_BASE_URL + "/queryAliPay" + "?orderId=%s";
}

/*
 * Reads Alipay result strings: it extracts the resultStatus code and maps known codes to Chinese
 * messages, with 9000 meaning success and 6001 meaning cancel.
 */
package com.youdao.luna.ydpaylib;

import java.util.HashMap;
import java.util.Map;

public class Util {
    public static final String SUCCESS_STATUS = "9000";
    public static final String CANCEL = "6001";
    /**
     * Status-code-to-message table, filled once in the static block and read only by
     * getAliPayResult.
     */
    private static final Map<String, String> sError;

    static {
        sError = new HashMap<>();
        sError.put("9000", "操作成功");
        sError.put("4000", "系统异常");
        sError.put("4001", "数据格式不正确");
        sError.put("4003", "该用户绑定的支付宝账户被冻结或不允许支付");
        sError.put("4004", "该用户已解除绑定");
        sError.put("4005", "绑定失败或没有绑定");
        sError.put("4006", "订单支付失败");
        sError.put("4010", "重新绑定账户");
        sError.put("6000", "支付服务正在进行升级操作");
        sError.put("6001", "取消支付操作");
        sError.put("7001", "网页支付失败");
    }

    public static String getAliPayResultState(String result) {
        String resultStatus = null;

        // 判断resultStatus 为9000则代表支付成功
        try {
            // Braces are stripped first, so resultStatus={9000};memo={} becomes
            // resultStatus=9000;memo= and getContent yields 9000.
            String tmp = result.replace("{", "");
            tmp = tmp.replace("}", "");
            resultStatus = getContent(tmp, "resultStatus=", ";memo");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return resultStatus;
    }

    public static String getAliPayResult(String resultStatus) {
        String result;
        // Null or unknown codes fall back to a generic other-error message.
        if (resultStatus != null && sError.containsKey(resultStatus)) {
            result = sError.get(resultStatus);
        } else {
            result = "其他错误";
        }
        return result;
    }

    /**
     * Returns the text between the end of startTag and the first endTag, or up to the end of the
     * string when endTag is null, and if substring throws the whole src is returned.
     */
    private static String getContent(String src, String startTag, String endTag) {
        String content = src;
        int start = src.indexOf(startTag);
        int appendLen = startTag.length();
        try {
            start += appendLen;
            if (endTag != null) {
                int end = src.indexOf(endTag);
                content = src.substring(start, end);
            } else {
                content = src.substring(start);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return content;
    }
}

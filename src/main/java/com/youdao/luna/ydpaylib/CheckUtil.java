/*
 * Asks the pay server whether the current order was paid and reports the answer as a pay event.
 * checkPay starts a background task that reads the order id and pay type from YDPayManager's
 * shared order state, so a payment must have set that state before this runs. A WeChat order is
 * queried with no post field, and any other type posts the saved Alipay result as aliResult. A
 * non-cancelable dialog shows while the query runs. When the query ends, the JSON boolean result
 * picks PAY_SUCCESS or PAY_SUCCESS_CHECK_ERROR, and a WXPayEntryActivity caller is finished.
 */
package com.youdao.luna.ydpaylib;

import com.youdao.dict.common.utils.UserTask;
import android.app.Activity;
import android.app.ProgressDialog;
import android.text.TextUtils;

import com.youdao.luna.ydpaylib.wxapi.WXPayEntryActivity;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * check the payment state
 */

public class CheckUtil {

    public static void checkPay(Activity activity) {
        new CheckPayTask(activity).execute();
    }

    private static class CheckPayTask extends UserTask<Void, Void, String> {

        /**
         * Held weakly so the task does not keep the activity alive, and once it is cleared the
         * dialog and finish steps are skipped.
         */
        private WeakReference<Activity> activityWeakReference;
        private ProgressDialog waitingDialog;

        public CheckPayTask(Activity activity) {
            activityWeakReference = new WeakReference<>(activity);
        }

        @Override
        public void onPreExecute() {
            setWaitingDialogState(true);
        }

        @Override
        public String doInBackground(Void... params) {
            String result;

            YDPayManager.OrderState orderState = YDPayManager.getInstance().getOrderState();
            String payType = orderState.payType;
            if (YDPayManager.WX_PAY_TYPE.equals(payType)) {
                String url = String.format(Constant.QUERY_WX_URL, orderState.orderId);
                result = YDPayManager.getInstance().getPayAdapter().postDataByNet(url, null, null);
            } else {
                String url = String.format(Constant.QUERY_ALI_URL, orderState.orderId);
                result = YDPayManager.getInstance().getPayAdapter().postDataByNet(url, "aliResult", orderState.payResult);
            }

            return result;
        }

        @Override
        public void onPostExecute(String s) {
            setWaitingDialogState(false);
            // An empty response, a false result and unparsable JSON all post
            // PAY_SUCCESS_CHECK_ERROR, and only a true result posts PAY_SUCCESS.
            if (!TextUtils.isEmpty(s)) {
                try {
                    JSONObject json = new JSONObject(s);
                    boolean success = json.getBoolean("result");
                    if (success) {
                        YDPayEvent.postAResult(PayResult.PAY_SUCCESS);
                        Activity activity = activityWeakReference.get();
                        if (activity != null) {
                            checkFinish(activity);
                        }
                    } else {
                        YDPayEvent.postAResult(PayResult.PAY_SUCCESS_CHECK_ERROR);
                        checkFinish(activityWeakReference.get());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    YDPayEvent.postAResult(PayResult.PAY_SUCCESS_CHECK_ERROR);
                    checkFinish(activityWeakReference.get());
                }
            } else {
                YDPayEvent.postAResult(PayResult.PAY_SUCCESS_CHECK_ERROR);
                checkFinish(activityWeakReference.get());
            }
        }

        //finish the wxpayentryactivity
        private void checkFinish(Activity wxPayActivity) {
            // A null or any other activity fails this test, so only the WeChat callback screen is
            // closed.
            if (wxPayActivity instanceof WXPayEntryActivity) {
                wxPayActivity.finish();
            }
        }

        /**
         * set waiting dialog state
         * @param state show when true,otherwise dismiss
         */
        private void setWaitingDialogState(boolean state) {
            Activity activity = activityWeakReference.get();
            if (activity != null) {
                // The first show creates a non-cancelable dialog, later shows reuse it, and a
                // false state dismisses it.
                if(waitingDialog == null && state) {
                    waitingDialog = new ProgressDialog(activity);
                    waitingDialog.setCancelable(false);
                    waitingDialog.setTitle(R.string.ydpay_pay_waiting);
                    waitingDialog.show();
                } else if(waitingDialog != null && state) {
                    waitingDialog.show();
                } else {
                    waitingDialog.dismiss();
                }
            }
        }
    }
}

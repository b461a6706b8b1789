// Stand-in for com.alipay.sdk.app.PayTask (the Alipay payment SDK, which no registry serves). No Alipay service
// is here, so every payment ends unpaid: pay() answers as the SDK does on a failed payment, status 4000
// (system error), in the SDK's "resultStatus={..};memo={..};result={..}" form.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

    public PayTask(Activity activity) {
    }

    /** Blocks until the payment ends; here it ends at once, not paid. */
    public String pay(String orderInfo, boolean showLoading) {
        return "resultStatus={4000};memo={Alipay is not available};result={}";
    }
}

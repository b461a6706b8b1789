/*
 * Sends the user to the login screen when no one is logged in, passing along an optional message
 * taken from the URI's parameters.
 */
package com.youdao.mdict.opener;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.youdao.dict.activity.account.LoginActivity;
import com.youdao.dict.common.User;

public class LoginChecker {

    /**
     * Returns false with no side effect when a user is already logged in. Otherwise it starts
     * login and returns true, which means the request was redirected to login instead of being
     * handled.
     */
    public static boolean open(Context context, UriIntent intent) {
        if(User.getInstance().isLogin()) {
            return false;
        }

        Intent loginIntent = new Intent(context, LoginActivity.class);
        String msg = intent.getParam(ConstantUri.ConstantKey.LOGIN_MESSAGE_KEY);
        if (!TextUtils.isEmpty(msg)) {
            loginIntent.putExtra("tip_text", msg);
        }
        // A Fragment stored as the intent's data gets the result with request code 2. Failing
        // that, an Activity context gets it. Any other context starts login without waiting for a
        // result.
        if (intent.getData() instanceof Fragment) {
            ((Fragment) intent.getData()).startActivityForResult(loginIntent, 2);
        } else if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(loginIntent, 2);
        } else {
            context.startActivity(loginIntent);
        }

        return true;
    }

}

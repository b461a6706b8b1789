/*
 * Carries a WebFactory.Options object between screens as a Serializable value: activities get it
 * as an extra in the launching Intent, fragments get it in their arguments Bundle, each under its
 * own key. A reader must match the channel its writer used, because an Intent extra cannot be read
 * through fragment arguments and the reverse.
 */
package com.youdao.mdict.webapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

/**
 * 明确的参数传递代理, 使用Intent来代理传递参数
 * 此外Fragment里也可用了
 */
public class WebAppAgent {

    private static final String OPTIONS_BUNDLE = "option_bundle";
    private static final String OPTION_FRAGMENT_TAG = "option_fragment";

    /**
     * 获取Activity Intent里面的参数信息
     */
    public static WebFactory.Options getOptionsInActivity(Activity activity) {
        // Throws if the activity was started with no extras at all; returns null when extras exist
        // but hold no options.
        return (WebFactory.Options) activity.getIntent().getExtras().getSerializable(OPTIONS_BUNDLE);
    }

    /**
     * 获取Activity Intent带WebApp的配置
     */
    public static Intent getIntentWithOptions(Context context, WebFactory.Options options, Class<? extends Activity> clz) {
        Intent intent = new Intent(context, clz);
        intent.putExtra(OPTIONS_BUNDLE, options);
        return intent;
    }

    /**
     * 通过setArguments暴露出去的参数
     */
    public static void setOptionToFragment(Fragment fragment, WebFactory.Options options) {
        // Existing arguments are reused so that keys set earlier survive; the support library
        // rejects setArguments on a fragment that is already added, so call this before adding it.
        Bundle bundle = fragment.getArguments();
        if (bundle == null) {
            bundle = new Bundle();
        }
        bundle.putSerializable(OPTION_FRAGMENT_TAG, options);
        fragment.setArguments(bundle);
    }

    /**
     * 获取Fragment暴露出来的参数信息
     */
    public static WebFactory.Options getOptionFromFragment(Fragment fragment) {
        WebFactory.Options options = null;
        Bundle bundle = fragment.getArguments();
        if (bundle != null) {
            // Stays null when the fragment has no arguments or no options were stored.
            options = (WebFactory.Options) bundle.getSerializable(OPTION_FRAGMENT_TAG);
        }
        return options;
    }


}

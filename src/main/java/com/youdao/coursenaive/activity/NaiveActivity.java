/*
 * Hosts a NaiveFragment that renders a React screen, handing it the options Bundle carried in the
 * launching Intent under INTENT_RN_ACTIVITY_BUNDLE. The static start helpers build that Bundle and
 * then start this activity. The Bundle holds a "page" name and, when needed, JSON "params".
 */
package com.youdao.coursenaive.activity;

import android.content.Context;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;

import com.youdao.coursenaive.R;
import com.youdao.coursenaive.common.Consts;
import com.youdao.coursenaive.databinding.ActivityNaiveBinding;
import com.youdao.coursenaive.fragment.NaiveFragment;

import org.json.JSONObject;

public class NaiveActivity extends AppCompatActivity {
    private ActivityNaiveBinding binding;
    private NaiveFragment naiveFragment;
    private Bundle bundle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // May be null when the activity is started without the extra; newInstance accepts null and
        // then leaves the fragment with no launch options.
        bundle = getIntent().getBundleExtra(Consts.INTENT_RN_ACTIVITY_BUNDLE);
        binding = DataBindingUtil.setContentView(this, R.layout.activity_naive);
        // replace, not add: a fragment restored from savedInstanceState has lost its launch options
        // and gives way to this one.
        naiveFragment = NaiveFragment.newInstance(bundle);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.naive_container, naiveFragment);
        transaction.commit();
    }

    public static void startNaiveTagPage(Context context, String tag) {
        Intent intent = new Intent(context, NaiveActivity.class);
        Bundle b = new Bundle();
        b.putString("page", "Tag");
        // For tag "music", params becomes {"id":"music"}; if building the JSON throws, the
        // exception is only printed and the Bundle holds just "page".
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject();
            jsonObject.put("id", tag);
            b.putString("params", jsonObject.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        intent.putExtra(Consts.INTENT_RN_ACTIVITY_BUNDLE, b);
        context.startActivity(intent);
    }


    public static void startNaiveTalksPage(Context context) {
        Intent intent = new Intent(context, NaiveActivity.class);
        Bundle b = new Bundle();
        // The Talks page takes no params, so only "page" is set.
        b.putString("page", "Talks");
        intent.putExtra(Consts.INTENT_RN_ACTIVITY_BUNDLE, b);
        context.startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}

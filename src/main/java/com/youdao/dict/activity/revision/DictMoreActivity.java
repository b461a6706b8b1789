/*
 * Shows one content block full screen under a title. The caller passes the title, an integer view
 * type and the block's data as a JSON string in the intent. DictDockerManager creates the holder
 * for that view type, its view is added to the container, and then it is bound to the parsed JSON.
 * The docker created this way receives onDestroy when the activity is destroyed.
 */
package com.youdao.dict.activity.revision;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.youdao.dict.R;
import com.youdao.dict.activity.base.DictDataBindingActivity;
import com.youdao.dict.databinding.ActivityDictMoreBinding;
import com.youdao.dict.docker.DictDockerManager;
import com.youdao.dict.docker.DockerViewHolder;
import com.youdao.dict.docker.type.BaseDictDocker;

import org.json.JSONObject;

public class DictMoreActivity extends DictDataBindingActivity<ActivityDictMoreBinding> {
    public static final String BUNDLE_KEY_TITLE = "bundle_key_title";
    public static final String BUNDLE_KEY_VIEW_TYPE = "bundle_key_view_type";
    public static final String BUNDLE_KEY_DATA = "bundle_key_data";

    private BaseDictDocker mBaseDictDocker;
    private int mViewType;

    public static void startActivity(Context context, String title, int viewType, String data) {
        Intent intent = new Intent(context, DictMoreActivity.class);
        intent.putExtra(BUNDLE_KEY_TITLE, title);
        intent.putExtra(BUNDLE_KEY_VIEW_TYPE, viewType);
        intent.putExtra(BUNDLE_KEY_DATA, data);
        context.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_dict_more;
    }

    @Override
    protected void onReadIntent(Bundle savedInstanceState) {
        // Defaults to 0 when the caller does not supply a view type.
        mViewType = getIntent().getIntExtra(BUNDLE_KEY_VIEW_TYPE, 0);
    }

    @Override
    protected void onInitControls() {
        super.onInitControls();

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }

        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // mBaseDictDocker stays null if initViews failed before the holder was created, so the
        // check is needed.
        if (mBaseDictDocker != null) {
            mBaseDictDocker.onDestroy();
        }
    }

    private void initViews() {
        // Any failure, such as data that is not valid JSON, a missing extra or an unknown view
        // type, ends the activity instead of showing a partial screen.
        try {
            // init title
            mBinding.tvTitle.setText(getIntent().getStringExtra(BUNDLE_KEY_TITLE));

            // init content
            DockerViewHolder holder = DictDockerManager.onCreateViewHolder(mBinding.layoutContainer, mViewType);
            mBaseDictDocker = holder.getDictDocker();
            mBinding.layoutContainer.addView(holder.itemView);

            JSONObject json = new JSONObject(getIntent().getStringExtra(BUNDLE_KEY_DATA));
            // The view is added to the container before it is bound, so the holder's view is
            // already attached when it receives its data.
            DictDockerManager.onBindViewHolder(holder, json, -1);
        } catch (Exception e) {
            finish();
        }
    }
}

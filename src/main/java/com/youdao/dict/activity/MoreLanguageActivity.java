/*
 * Shows the LanguageBean list from the launching intent in a RecyclerView whose rows can be
 * dragged, and hands the list back as the result on back press. initViews copies the extra into
 * mLanguages, gives that same list to the LanguageAdapter, and connects the adapter's drag
 * requests to an ItemTouchHelper. onBackPressed returns mLanguages under BUNDLE_KEY_LANGUAGE.
 */
package com.youdao.dict.activity;

import android.content.Intent;
import android.os.Build;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.Window;
import android.view.WindowManager;

import com.youdao.dict.LanguageBean;
import com.youdao.dict.R;
import com.youdao.dict.activity.base.DictDataBindingActivity;
import com.youdao.dict.adapter.LanguageAdapter;
import com.youdao.dict.databinding.ActivityMoreLanguageBinding;
import com.youdao.dict.widget.recyclerview.ItemDragCallBack;

import java.util.ArrayList;

public class MoreLanguageActivity extends DictDataBindingActivity<ActivityMoreLanguageBinding> {

    private ArrayList<LanguageBean> mLanguages = new ArrayList<>();
    /**
     * Extra key used both for the incoming list and for the returned one.
     */
    public static final String BUNDLE_KEY_LANGUAGE = "bundle_key_language";

    @Override
    public int getLayoutId() {
        return R.layout.activity_more_language;
    }

    @Override
    protected void onInitControls() {
        super.onInitControls();

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }

        initViews();
        setupStatusBar();
    }

    @Override
    protected void setupStatusBar() {
        // On API 21 and later the window draws its own system bar backgrounds and the status bar
        // stops being translucent; older versions keep the default window.
        if (Build.VERSION.SDK_INT >= 21) {
            final Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    @Override
    public void onBackPressed() {
        // Always RESULT_OK, with the list in whatever order mLanguages holds now;
        // super.onBackPressed is not called, and finish closes the screen instead.
        Intent intent = new Intent();
        intent.putParcelableArrayListExtra(BUNDLE_KEY_LANGUAGE, mLanguages);
        setResult(RESULT_OK, intent);
        finish();
    }

    private void initViews() {
        ArrayList<LanguageBean> languages = getIntent().getParcelableArrayListExtra(BUNDLE_KEY_LANGUAGE);
        // The extra is required, since addAll throws NullPointerException if it is missing.
        // Clearing first keeps a repeated call from duplicating entries.
        mLanguages.clear();
        mLanguages.addAll(languages);
        LanguageAdapter adapter = new LanguageAdapter(mLanguages);

        mBinding.recyclerView.setAdapter(adapter);
        mBinding.recyclerView.setLayoutManager(new LinearLayoutManager(this));

        ItemTouchHelper.Callback callback = new ItemDragCallBack(adapter);
        final ItemTouchHelper itemTouchHelper = new ItemTouchHelper(callback);

        // The adapter decides when a row starts dragging, and this listener hands that row to the
        // ItemTouchHelper, which uses ItemDragCallBack for the move.
        adapter.setDragListener(new LanguageAdapter.OnStartDragListener() {
            @Override
            public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
                itemTouchHelper.startDrag(viewHolder);
            }
        });
        itemTouchHelper.attachToRecyclerView(mBinding.recyclerView);
    }
}

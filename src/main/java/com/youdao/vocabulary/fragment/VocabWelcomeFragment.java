/*
 * Shows the welcome header and a hot-search panel. The header is the user's avatar and a nickname
 * greeting, or a login prompt when nobody is logged in. Each resume refreshes the header and
 * starts a new HotSearchTask, cancelling any running one, and onStop cancels it too. A result of
 * eight or more labels is cut to its first eight; a shorter, null or failed result is replaced by
 * eight built-in labels. Tapping the login prompt goes to the host's LoginCallback, and tapping
 * the avatar opens MyVocabActivity.
 */
package com.youdao.vocabulary.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.youdao.dict.R;
import com.youdao.dict.common.User;
import com.youdao.dict.model.UserProfile;
import com.youdao.mdict.annotation.ViewId;
import com.youdao.mdict.fragments.DictBaseFragment;
import com.youdao.mdict.widgets.CircleImageView;
import com.youdao.vocabulary.tasks.HotSearchTask;
import com.youdao.vocabulary.ui.MyVocabActivity;
import com.youdao.vocabulary.widget.VocabularyHotView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class VocabWelcomeFragment extends DictBaseFragment implements HotSearchTask.HotSearchTaskListener, View.OnClickListener {

    @ViewId(R.id.hot_view)
    private VocabularyHotView mHotView;

    @ViewId(R.id.head_icon)
    private CircleImageView mAvatar;

    @ViewId(R.id.vocabulary_welcome_text)
    private TextView mWelcomeText;

    private LoginCallback mCallback;

    /**
     * At most one search task is kept; a new query or onStop cancels it.
     */
    HotSearchTask mHotSearchTask = null;

    public interface LoginCallback {
        void login();
    }

    public static VocabWelcomeFragment newInstance() {
        return new VocabWelcomeFragment();
    }

    @Override
    public @Nullable
    View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_vocab_welcom, container, false);
    }
    @Override
    protected void onReadBundle(Bundle savedInstanceState) {

    }

    @Override
    protected void onInitControls() {
        // Hidden until setHomeItems has labels to show.
        mHotView.setVisibility(View.GONE);
        mAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyVocabActivity.goToMyVocabActivity(getActivity());
            }
        });
    }

    @Override
    protected void onInit() {

    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the header reflects a login or logout that happened on another
        // screen.
        updateWelcomView();
        queryHotSearch();
    }

    @Override
    public void onStop() {
        super.onStop();
        if (null != mHotSearchTask) {
            mHotSearchTask.cancel(true);
            mHotSearchTask = null;
        }
    }
    private void updateWelcomView() {
        // The click listener set in the logged-out branch is never removed, so login() checks the
        // text before acting.
        if (User.getInstance().isLogin()) {
            UserProfile userProfile = User.getInstance().getUserProfile();
            setAvatar(userProfile.avatarUrl);
            String welcom = getString(R.string.vocabulary_welcome_format, userProfile.nickname);
            mWelcomeText.setText(welcom);
        } else {
            setAvatar(null);
            String login = getString(R.string.login);
            mWelcomeText.setText(login);
            mWelcomeText.setOnClickListener(this);
        }
    }

    private void setAvatar(String avatarUrl) {
        // An empty or null URL shows the default avatar. Otherwise Glide loads the URL with full
        // disk caching, the default avatar as placeholder, and any exception printed.
        if (!TextUtils.isEmpty(avatarUrl)) {
            try {
                Glide.with(this)
                        .load(avatarUrl)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .placeholder(R.drawable.avatar_default)
                        .into(mAvatar);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            mAvatar.setImageResource(R.drawable.avatar_default);
        }
    }

    private void setHomeItems(List<String> items) {
        List<String> filterItems = new ArrayList<>();
        // With 10 items the first 8 are copied, with exactly 8 the list is used as is, and with 5
        // or null the defaults are used.
        if (null != items && items.size() >= 8) {
            if (items.size() != 8) {
                // keep only the first 8 items
                int num = 0;
                for (String string : items) {
                    filterItems.add(string);
                    if (++num == 8) {
                        break;
                    }
                }
            } else {
                filterItems = items;
            }
        } else {
            filterItems = getDefaultHotItems();
        }

        // If setting the items throws, the exception is printed and the panel stays hidden.
        try {
            mHotView.setItems(filterItems);
            mHotView.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private List<String> getDefaultHotItems() {
        // Eight labels, matching the size setHomeItems keeps.
        String[] items = {"六级", "考研", "新课标", "日常生活", "商务英语", "新概念", "GRE", "雅思"};
        return Arrays.asList(items);
    }

    private void queryHotSearch() {
        if (null != mHotSearchTask) {
            mHotSearchTask.cancel(true);
            mHotSearchTask = null;
        }
        mHotSearchTask = new HotSearchTask(this);
        mHotSearchTask.execute();
    }

    @Override
    public void onHotSearchSuccess(List<String> datas) {
        // A result arriving after detach is ignored.
        if (getActivity() != null) {
            setHomeItems(datas);
        }
    }

    @Override
    public void onHotSearchFailure(Exception reason) {
        Activity activity = getActivity();
        if (activity != null) {
            // A failed search shows the default labels.
            setHomeItems(null);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.vocabulary_welcome_text:
                login();
                break;
            default: break;
        }
    }

    private void login() {
        String login = getString(R.string.login);
        // Acts only while the text still reads as the login prompt, so a click on the greeting
        // does nothing.
        if (TextUtils.equals(login, mWelcomeText.getText().toString())) {
            if (mCallback != null) {
                mCallback.login();
            }
        }
    }

    public void setLoginCallback(LoginCallback callback) {
        mCallback = callback;
    }
}

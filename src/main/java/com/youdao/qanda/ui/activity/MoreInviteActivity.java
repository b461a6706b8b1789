package com.youdao.qanda.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.widget.Toast;

import com.youdao.qanda.R;
import com.youdao.qanda.databinding.ViewMoreInviteBinding;
import com.youdao.qanda.entity.MoreInviteeResult;
import com.youdao.qanda.entity.User;
import com.youdao.qanda.repository.QandaRepository;
import com.youdao.qanda.ui.adapter.MoreInviteAdapter;

import rx.Observer;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * All users who may be invited to answer the question in the "postId" extra, each with an invite
 * button (MoreInviteAdapter).
 */
public class MoreInviteActivity extends BaseActivity<ViewMoreInviteBinding> {
    private MoreInviteAdapter<?, User> mAdapter;
    private Subscription mSubscription;

    @Override
    protected int getLayoutId() {
        return R.layout.view_more_invite;
    }

    @Override
    protected int getToolBarId() {
        return R.id.toolbar;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String postId = getIntent().getStringExtra("postId");
        mAdapter = new MoreInviteAdapter<>();
        mAdapter.setPostId(postId);
        binding.recyclerView.setLayoutManager(new LinearLayoutManager(this));
        binding.recyclerView.setAdapter(mAdapter);
        mSubscription = QandaRepository.getInstance().getMoreinvitee(postId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<MoreInviteeResult>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        Toast.makeText(MoreInviteActivity.this, R.string.get_fail, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onNext(MoreInviteeResult result) {
                        if (result != null && result.getError() == 0 && result.getData() != null) {
                            mAdapter.setItems(result.getData());
                            mAdapter.notifyDataSetChanged();
                        } else {
                            Toast.makeText(MoreInviteActivity.this, R.string.get_fail, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mSubscription != null) {
            mSubscription.unsubscribe();
        }
    }

    public static void nav2(Activity from, String postId) {
        Intent intent = new Intent(from, MoreInviteActivity.class);
        intent.putExtra("postId", postId);
        from.startActivity(intent);
    }
}

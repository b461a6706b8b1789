/*
 * Shows the review state of one asked question, chosen by the "id" argument, with its title,
 * description, tags and a horizontal list of recommended users. onCreate reads the id, and
 * onCreateView starts the request, clears the tag container and builds the user list. The single
 * response is fanned out on the main thread into setupStatus, setupQuestion, setupTags and
 * setupRecommendUsers, and each fills one part of the layout. The request is cancelled in
 * onDestroyView.
 */
package com.youdao.qanda.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.youdao.qanda.Qanda;
import com.youdao.qanda.R;
import com.youdao.qanda.databinding.FragmentReviewQuestionBinding;
import com.youdao.qanda.entity.AskQuestionInfoResult;
import com.youdao.qanda.entity.User;
import com.youdao.qanda.repository.QandaRepository;
import com.youdao.qanda.ui.activity.GoodQuestionActivity;
import com.youdao.qanda.ui.activity.MoreInviteActivity;
import com.youdao.qanda.ui.adapter.RecommendUserAdapter;
import com.youdao.qanda.utils.MapBuilder;
import com.youdao.qanda.utils.QandaUtil;
import com.yqritc.recyclerviewflexibledivider.VerticalDividerItemDecoration;

import java.util.List;

import rx.Observer;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ReviewQuestionFragment extends BaseFragment<FragmentReviewQuestionBinding> {
    private RecommendUserAdapter<?, User> mRecommendUserAdapter;
    /**
     * Null when no arguments were given; it is passed to the request, the more-invite screen and
     * the adapter.
     */
    private String mId;
    private Subscription mSubscription;
    @Override
    protected int getLayoutId() {
        return R.layout.fragment_review_question;
    }
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        Bundle bundle = getArguments();
        if(bundle!=null){
            mId = bundle.getString("id");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // observeOn posts delivery to the main looper, so onNext cannot run before onCreateView
        // returns and setupRecyclerView has created the adapter.
        loadData();
        // A null list only clears any tag views already in the flexbox.
        setupTags(null);

        setupRecyclerView();
        return view;
    }

    private void setupRecyclerView(){
        binding.recyclerView.setLayoutManager(new LinearLayoutManager(this.getContext(), LinearLayoutManager.HORIZONTAL, false));
        mRecommendUserAdapter = new RecommendUserAdapter<>();
        binding.recyclerView.setAdapter(mRecommendUserAdapter);
        // Adds a 10 dp spacer between the horizontal user cards.
        binding.recyclerView.addItemDecoration(new VerticalDividerItemDecoration.Builder(this.getContext())
                .color(0xFFFFFF)
                .size((int) QandaUtil.convertDpToPixel(this.getContext(), 10))
                .build());
        mRecommendUserAdapter.setMoreInviteListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MoreInviteActivity.nav2(getActivity(), mId);
                Qanda.getInstance().sendLog(new MapBuilder().put("action","more_invite").build());
            }
        });
        mRecommendUserAdapter.setOnCardListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each card's view tag holds the User that the card shows.
                Qanda.getInstance().gotoPersonalCenter(getContext(), (User) v.getTag());
            }
        });
        mRecommendUserAdapter.setPostId(mId);
    }

    private void setupRecommendUsers(List<User> users){
        // A null list leaves the adapter unchanged; addItems appends, so each response adds its
        // users after any already there.
        if(users!=null){
            // Sentinel entry appended after the recommended users
            User moreUser = new User();
            // The list from the response is changed in place and ends with one extra entry
            // carrying only this fixed id.
            moreUser.setUserid("____@@@@@@@@1024#####%%%%$$$$____AA");
            users.add(moreUser);
            mRecommendUserAdapter.addItems(users);
            mRecommendUserAdapter.notifyDataSetChanged();
        }
    }

    private void setupTags(List<String> tagList){
        binding.flexbox.removeAllViews();
        if(tagList != null){
            for(String tag: tagList){
                // Inflating with a null parent ignores the item root's layout params. The root is
                // then cast to TextView, so view_tag_item must have a TextView as its root.
                View tagView = LayoutInflater.from(getContext()).inflate(R.layout.view_tag_item, null);
                TextView tagText = (TextView)tagView;
                tagText.setText(tag);
                binding.flexbox.addView(tagText);
            }
        }
    }

    private void loadData(){
        mSubscription = QandaRepository.getInstance().getAskedQuestionInfo(mId).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<AskQuestionInfoResult>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onNext(AskQuestionInfoResult askQuestionInfoResult) {
                setupStatus(askQuestionInfoResult.getData().getStatus());
                setupQuestion(askQuestionInfoResult.getData().getTitle(), askQuestionInfoResult.getData().getContent());
                setupTags(askQuestionInfoResult.getData().getTags());
                setupRecommendUsers(askQuestionInfoResult.getData().getRecommUser());
            }
        });
    }

    private void setupStatus(int status){
        // Only statuses 2 and 3 change the layout; any other value leaves the views as inflated.
        // Status 2 keeps the user list, while status 3 hides it and its title and shows a reason
        // link.
        if(status==2){
            binding.reviewBg.setImageResource(R.drawable.bg_auditing);
            binding.reviewText.setText("问题审核中");
            binding.reviewDesc.setText("你的问题可能被重新编辑");
            binding.reason.setVisibility(View.GONE);
            binding.recyclerView.setVisibility(View.VISIBLE);
        } else if(status==3){
            binding.reviewBg.setImageResource(R.drawable.bg_failure_audit);
            binding.reviewText.setText("问题审核未通过");
            binding.reviewDesc.setText("该问题审核不通过，已被关闭");
            binding.reason.setVisibility(View.VISIBLE);
            binding.reason.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    GoodQuestionActivity.open(getContext());
                }
            });
            binding.recyclerView.setVisibility(View.GONE);
            binding.recyclerViewTitle.setVisibility(View.GONE);
        }
    }

    private void setupQuestion(String title, String content){
        // The title is always parsed as HTML. The description is shown only when the content is
        // non-empty and is hidden otherwise.
        binding.question.setText(Html.fromHtml(title));
        if(!TextUtils.isEmpty(content)){
            binding.questionDesc.setVisibility(View.VISIBLE);
            binding.questionDesc.setText(Html.fromHtml(content));
        }
        else{
            binding.questionDesc.setVisibility(View.GONE);
        }
    }
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        // Unsubscribing before super stops a late response from reaching binding after the view is
        // torn down.
        if (mSubscription != null) {
            mSubscription.unsubscribe();
        }
        super.onDestroyView();
    }
}

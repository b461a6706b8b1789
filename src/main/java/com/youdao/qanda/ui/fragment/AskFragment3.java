/*
 * Runs the last step of asking a question: the user picks tags and the question is submitted.
 * Recommended tags are fetched in onCreateView, and the user can add custom tags.
 * QuestionTagAdapter holds the tag list and which tags are checked. mRecommendTags and mCustomTags
 * are used for duplicate checks and for the rule that at least one recommended tag is selected.
 * next() requires a selection, logs the event and logs in if needed, then pushQuestion sends the
 * question from QuestionStore with the comma-joined tags. On success it clears the store, opens
 * ReviewQuestionActivity and finishes the host. The pending request is unsubscribed and the
 * waiting dialog dismissed in onDestroyView.
 */
package com.youdao.qanda.ui.fragment;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.youdao.qanda.Qanda;
import com.youdao.qanda.QandaInterface;
import com.youdao.qanda.R;
import com.youdao.qanda.databinding.FragmentAsk3Binding;
import com.youdao.qanda.entity.AskQuestionInfoResult;
import com.youdao.qanda.entity.RecommTagsResult;
import com.youdao.qanda.entity.User;
import com.youdao.qanda.repository.QandaRepository;
import com.youdao.qanda.ui.activity.AskQuestionActivity;
import com.youdao.qanda.ui.activity.GoodQuestionActivity;
import com.youdao.qanda.ui.activity.ReviewQuestionActivity;
import com.youdao.qanda.ui.adapter.QuestionTagAdapter;
import com.youdao.qanda.utils.MapBuilder;

import java.util.ArrayList;
import java.util.List;

import rx.Observer;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * A simple {@link Fragment} subclass.
 */
public class AskFragment3 extends BaseFragment<FragmentAsk3Binding> implements AskQuestionActivity.NextFragmentListener {

    /**
     * Holds every shown tag and its checked state; getSelectTags is the source of truth for what
     * gets submitted.
     */
    private QuestionTagAdapter<?, String> mQuestionTagAdapter;
    /**
     * Filled only from the server; it stays empty if the fetch fails or returns no tags.
     */
    private List<String> mRecommendTags = new ArrayList<>();
    /**
     * Used only for duplicate checks; these tags never count as recommended in pushQuestion.
     */
    private List<String> mCustomTags = new ArrayList<>();
    /**
     * Used by the adapter on selection changes and by the add button, so the next button's colour
     * follows the selection.
     */
    private ClicktTagListener mClicktTagListener;
    private Dialog mWaitingDialog;
    /**
     * Kept so onDestroyView can cancel an unfinished submission.
     */
    private Subscription mAskSubscription;

    public AskFragment3() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        mQuestionTagAdapter = new QuestionTagAdapter<>();

        binding.recyclerView.setHasFixedSize(true);
        // Tags are laid out four per row.
        binding.recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 4));
        binding.recyclerView.setAdapter(mQuestionTagAdapter);

        // getTags
        QandaRepository.getInstance().getRecommendTags().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<RecommTagsResult>() {
                    @Override
                    public void onCompleted() {

                    }

                    // Failure is reported to the user. mRecommendTags then stays empty, and
                    // pushQuestion rejects every submission with the recommended-tag toast.
                    @Override
                    public void onError(Throwable throwable) {
                        // The callback can arrive after the fragment is detached, when getContext
                        // returns null.
                        if (getContext() != null) {
                            Toast.makeText(getContext(), "获取推荐标签失败，请稍后再试", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onNext(RecommTagsResult recommTagsResult) {
                        List<String> tags = recommTagsResult.getData();
                        // An empty list changes nothing, so the grid stays as it was.
                        if (tags.size() > 0) {
                            mRecommendTags.addAll(tags);
                            mQuestionTagAdapter.setItems(tags);
                            mQuestionTagAdapter.notifyDataSetChanged();
                        }
                    }
                });

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        binding.tag.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                setConfirmColor(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        binding.add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimmed before checking, so "  GRE " and "GRE" count as the same tag. The
                // contains checks are case-sensitive, so "gre" would still be accepted.
                String tag = binding.tag.getText().toString().trim();

                if (TextUtils.isEmpty(tag)) {
                    Toast.makeText(getContext(), "请输入一个有意义的标签", Toast.LENGTH_SHORT).show();
                } else if (mRecommendTags.contains(tag) || mCustomTags.contains(tag)) {
                    Toast.makeText(getContext(), "标签已存在", Toast.LENGTH_SHORT).show();
                } else {
                    // The new tag goes to the end of the grid and is checked at once. The listener
                    // is called by hand so the next button turns red.
                    mCustomTags.add(tag);

                    mQuestionTagAdapter.addItem(mQuestionTagAdapter.getItemCount(), tag);
                    mQuestionTagAdapter.setItemChecked(tag, true);
                    // Assigned further down in this method, but a click can only happen after
                    // onViewCreated returns, so it is set by then.
                    mClicktTagListener.onclick(tag);
                    mQuestionTagAdapter.notifyDataSetChanged();
                    // Clearing the input fires the text watcher, which turns the confirm text grey
                    // again.
                    binding.tag.setText("");
                }
            }
        });

        mClicktTagListener = new ClicktTagListener() {
            @Override
            public void onclick(String tag) {
                // Only recomputes whether any tag is selected; the tag argument is not used.
                setAddColor(mQuestionTagAdapter.getSelectTags().size() > 0);
            }
        };
        mQuestionTagAdapter.setOnSelectTagListener(mClicktTagListener);
        // Sets the initial title and colour when the view is created, before any tag is checked.
        setAddColor(mQuestionTagAdapter.getSelectTags().size() > 0);
    }

    @Override
    public void next() {

        // Stops before the log and the login if no tag is selected.
        if(mQuestionTagAdapter.getSelectTags().size() < 1) {
            Toast.makeText(getContext(), "请选择标签", Toast.LENGTH_SHORT).show();
            return;
        }
        // Logged before the login check, so it is also sent when login fails later.
        Qanda.getInstance().sendLog(new MapBuilder().put("action", "wenda_ask_finish").build());
        if (!Qanda.getInstance().isLogin()) {
            Qanda.getInstance().login(this, new QandaInterface.LoginListener() {
                @Override
                public void onResult(User userInfo) {
                    // A null user means login failed, and nothing is submitted.
                    if (userInfo != null) {
                        pushQuestion();
                    } else {
                        Toast.makeText(getContext(), "登录失败", Toast.LENGTH_SHORT).show();
                    }
                }
            });

        } else {
            pushQuestion();
        }

    }

    private void pushQuestion() {
        // Text written by AskFragment1 on each keystroke.
        String question = GoodQuestionActivity.QuestionStore.getInstance().getQuestion();
        String questionDesc = GoodQuestionActivity.QuestionStore.getInstance().getQuestionDesc();
        // Selected tags are joined in the adapter's order, e.g. ["GRE","口语"] gives "GRE,口语".
        String tags = TextUtils.join(",", mQuestionTagAdapter.getSelectTags());
        if(question != null) {
            question = question.trim();
            // Adds "?" unless the question already ends with an ASCII or full-width question mark,
            // e.g. "如何背单词" becomes "如何背单词?". A null question is sent as is.
            if(!question.endsWith("?") && !question.endsWith("？")) {
                question += "?";
            }
        }
        boolean isRecommond = false;
        // At least one selected tag must come from the server list, so a selection made only of
        // custom tags is rejected.
        for (String tag : mQuestionTagAdapter.getSelectTags()) {
            if (mRecommendTags.contains(tag)) {
                isRecommond = true;
                break;
            }
        }

        if (!isRecommond) {
            Toast.makeText(getContext(), "请至少选择一个推荐标签", Toast.LENGTH_SHORT).show();
        } else {
            showWaitingDialog("请稍等");
            // Stored so onDestroyView can unsubscribe if the view goes away before the reply.
            mAskSubscription = QandaRepository.getInstance().askQuestion(question, questionDesc, tags).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<AskQuestionInfoResult>() {
                        @Override
                        public void onCompleted() {
                            // Covers the success path. When the call succeeds, onNext has already
                            // started the review screen and finished the host.
                            dismissWaitingDialog();
                        }

                        @Override
                        public void onError(Throwable e) {
                            dismissWaitingDialog();
                            Toast.makeText(getContext(), "提交问题失败了，请稍后再试", Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onNext(AskQuestionInfoResult recommUserResult) {
                            // An error of 0 means success. Otherwise the server's message is
                            // shown, or a generic message if it is empty.
                            if(recommUserResult.getError() == 0) {
                                // The store is cleared so the next question starts from empty
                                // fields.
                                GoodQuestionActivity.QuestionStore.getInstance().setQuestionDesc("");
                                GoodQuestionActivity.QuestionStore.getInstance().setQuestion("");
                                String id = recommUserResult.getData().getId();
                                ReviewQuestionActivity.nav2(getActivity(), id);
                                // Finishes the host so the whole ask flow is removed from the back
                                // stack.
                                getActivity().finish();
                            } else {

                                if (!TextUtils.isEmpty(recommUserResult.getMsg())) {
                                    Toast.makeText(getContext(), recommUserResult.getMsg(), Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(getContext(), "提交问题失败了，请稍后再试", Toast.LENGTH_SHORT).show();
                                }
                            }

                        }
                    });
        }
    }

    /**
     * 显示一个Loading提示框
     * @param tips 提示文字
     */
    private void showWaitingDialog(String tips) {

        // The dialog is shown first and then given a transparent background and the custom waiting
        // layout. Any failure is ignored, so no dialog may appear and mWaitingDialog may stay
        // null.
        try {
            mWaitingDialog = new AlertDialog.Builder(getContext())
                    .setCancelable(false)
                    .show();
            mWaitingDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
            mWaitingDialog.setContentView(R.layout.qanda_dialog_waiting);
            TextView msgView = (TextView) mWaitingDialog.findViewById(R.id.text_view_message);
            msgView.setText(tips);
        } catch (Throwable ignore) {}
    }

    /**
     * 修改提示信息
     * @param tips 文字
     */
    private void setWaitingDialogMsg(String tips) {
        // Does nothing if no dialog has been created.
        if (mWaitingDialog != null) {
            TextView msgView = (TextView) mWaitingDialog.findViewById(R.id.text_view_message);
            msgView.setText(tips);
        }
    }

    /**
     * 隐藏提示框
     */
    private void dismissWaitingDialog() {
        // The field is not cleared, so a later call dismisses the same dialog again.
        if (mWaitingDialog != null) {
            mWaitingDialog.dismiss();
        }
    }

    @Override
    protected int getLayoutId() {

        return R.layout.fragment_ask3;
    }

    /**
     * Uses the raw input, so text of only spaces turns the confirm text red even though the add
     * button rejects it.
     */
    private void setConfirmColor(String text) {
        if (!TextUtils.isEmpty(text)) {
            binding.confirm.setTextColor(0xFFF03744);
        } else {
            binding.confirm.setTextColor(0xffB8B8B8);
        }
    }

    /**
     * Sets the host's shared next button to the "完成" title, red when any tag is selected and grey
     * otherwise.
     */
    private void setAddColor(boolean isSelect) {
        AskQuestionActivity activity = (AskQuestionActivity) getActivity();
        activity.setNextTitle("完成");
        if (isSelect) {
            activity.setNextColor(0xFFF03744);
        } else {
            activity.setNextColor(0xffB8B8B8);
        }
    }


    @Override
    public void onResume() {

        super.onResume();

    }

    @Override
    public void onDestroyView() {
        // Unsubscribing stops result callbacks from touching the view or the activity after the
        // view is gone.
        if (mAskSubscription != null) {
            mAskSubscription.unsubscribe();
            mAskSubscription = null;
        }
        dismissWaitingDialog();
        super.onDestroyView();
    }

    /**
     * 测试
     */
    private void testData() {
        // Index 0 and index 1 inserts push earlier items back, so later calls end up first. None
        // of these tags go into mRecommendTags, so they never satisfy the recommended-tag rule.
        mQuestionTagAdapter.addItem(0, "四级");
        mQuestionTagAdapter.addItem(0, "六级");
        mQuestionTagAdapter.addItem(0, "雅思");

        mQuestionTagAdapter.addItem(1, "托福");
        mQuestionTagAdapter.addItem(1, "口语   ");
        mQuestionTagAdapter.addItem(1, "背单词");
        mQuestionTagAdapter.addItem(1, "听力");
        mQuestionTagAdapter.addItem(1, "词汇辨析");
        mQuestionTagAdapter.addItem(1, "写作");
        mQuestionTagAdapter.addItem(1, "留学申请");
        mQuestionTagAdapter.addItem(1, "GRE");
        mQuestionTagAdapter.addItem(1, "面试英语");

        mQuestionTagAdapter.addItem(1, "幼儿英语");
        mQuestionTagAdapter.addItem(1, "高考英语");
        mQuestionTagAdapter.addItem(1, "音标");
        mQuestionTagAdapter.addItem(1, "零基础");
        mQuestionTagAdapter.addItem(1, "作业题");
        mQuestionTagAdapter.addItem(1, "求助");
        mQuestionTagAdapter.notifyDataSetChanged();
    }

    /**
     * Receives the tag whose selection changed, or the tag just added by the add button.
     */
    public interface ClicktTagListener {
        void onclick(String tag);
    }
}

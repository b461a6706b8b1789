/*
 * Shows the replies under one answer as a paged list with pull-to-refresh, and lets the user post
 * a reply, with an optional image, either to the answer or to a reply they tapped.
 * loadMoreFromNetwork fetches one page through QandaRepository on an IO thread. On the main thread
 * it builds the item list, adding section title items only on the first page, and hands it to the
 * adapter while mOffset moves forward by mLength. Posting starts in doReply, which creates a
 * ReplyTask: it uploads the image first, then the content, and onPostExecute inserts a local Reply
 * item and scrolls to it. mReply holds the current reply target, and mImageTemp/mImageSave carry
 * the camera and crop files through onActivityResult and recreation. onCreateView must build the
 * adapter before setupView, because setupView registers a listener on it.
 */
package com.youdao.qanda.ui.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.youdao.qanda.Config;
import com.youdao.qanda.Qanda;
import com.youdao.qanda.QandaInterface;
import com.youdao.qanda.R;
import com.youdao.qanda.common.CommentEvent;
import com.youdao.qanda.common.DictAnalytics;
import com.youdao.qanda.common.JsonObjBuilder;
import com.youdao.qanda.databinding.FragmentReplyListBinding;
import com.youdao.qanda.entity.AnswerReplyResult;
import com.youdao.qanda.entity.Reply;
import com.youdao.qanda.entity.User;
import com.youdao.qanda.repository.QandaRepository;
import com.youdao.qanda.ui.activity.AnswerDetailActivity;
import com.youdao.qanda.ui.activity.AnswerListActivity;
import com.youdao.qanda.ui.adapter.AnswerReplyListAdapter;
import com.youdao.qanda.ui.adapter.LoadMoreAdapter;
import com.youdao.qanda.utils.MapBuilder;
import com.youdao.qanda.utils.UploadUtils;
import com.youdao.qanda.widget.AnswerReplyView;
import com.youdao.qanda.widget.NoNetworkTouchView;
import com.youdao.publish.common.PublishUtils;
import com.youdao.publish.view.IImageSelectorActionListener;
import com.youdao.publish.view.IReplyListener;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 回答的回复列表
 */

public class AnswerReplyListFragment extends BaseFragment<FragmentReplyListBinding> {

    /**
     * Besides logging, this is the initial value of mRequestTag, which ReplyTask passes to every
     * UploadUtils call.
     */
    private static final String TAG = "AnswerReplyListFragment";
    /**
     * These three request codes chain in onActivityResult: a camera or gallery result starts a
     * crop with REQUEST_PUBLISH_CROP, and the crop result attaches mImageSave to the input view.
     */
    public static final int REQUEST_PUBLISH_CROP = 203;
    public static final int REQUEST_PUBLISH_GALLERY = 1005;
    public static final int REQUEST_PUBLISH_CAMARA = 10004;
    /**
     * Set only in onActivityCreated, and only when the host is an AnswerListActivity; otherwise it
     * stays null and every masking call on it is skipped.
     */
    private AnswerListActivity mAnswerListActivity;

    /**
     * Tag forwarded to the image and content uploads in ReplyTask.
     */
    private String mRequestTag = TAG;
    /**
     * Both ids are overwritten in onCreate whenever arguments are present.
     */
    private String mPostId = "1950840";
    private String mAnswerId = "1950840";
    private boolean mShowMoreAnswerEntry = false;
    /**
     * Reply target: null means a reply to the answer itself; otherwise it is the Reply the user
     * tapped. It is set by the comment listener in setupView and cleared by resetReply.
     */
    private Reply mReply = null;
    /**
     * Index of the next page to request. It is reset to 0 on refresh and advanced by mLength only
     * after a page arrives with data, so after two pages it is 40.
     */
    private int mOffset = 0;
    private int mLength = 20;
    /**
     * Mirrors the server's hasMore flag from the last page; the load-more listener checks it
     * before fetching.
     */
    private boolean mHasMore = false;
    /**
     * The reply post in flight, if any. onPostExecute and onCancelled clear it, and onDestroyView
     * cancels it.
     */
    private ReplyTask mReplyTask;
    private Dialog mWaitingDialog;

    /**
     * mImageTemp receives the camera photo; mImageSave is the crop output that becomes the
     * attached image.
     */
    protected File mImageTemp;
    protected File mImageSave;

    private AnswerReplyListAdapter mAnswerReplyListAdapter;

    private Subscription mSubscription;
    /**
     * Counts replies posted successfully from this fragment; it is reset to 0 in onCreate when
     * arguments exist.
     */
    private int mReplyCount = 0;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_reply_list;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Bundle.getString returns null for an absent key, so a bundle without these keys
            // replaces the defaults with null.
            mAnswerId = bundle.getString("answerId");
            mPostId = bundle.getString("postId");
            mShowMoreAnswerEntry = bundle.getBoolean("showMoreAnswerEntry");
            // The options menu, which holds the view-answer action, is enabled only when the
            // caller asked for the more-answer entry.
            if(mShowMoreAnswerEntry){
                setHasOptionsMenu(true);
            }
            mReplyCount = 0;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // The base class inflates the layout and the binding; every call below relies on that
        // binding.
        View contentView = super.onCreateView(inflater, container, savedInstanceState);
        initData(savedInstanceState);
        // Order matters: the adapter is created here before setupView registers a listener on it,
        // and before the first load feeds it items.
        initializeRecyclerView();
        initializeRefreshLayout();
        setupView();
        // The first page loads with more=false, so it replaces rather than appends. The spinner
        // turned on in initializeRefreshLayout covers this load.
        loadMoreFromNetwork(false);
        return contentView;
    }

    private void initializeRefreshLayout() {
        binding.refreshLayout.setColorSchemeResources(R.color.qanda_colorPrimary);
        binding.refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Unsubscribing drops the callbacks of any load still running, so an old page
                // cannot land after the offset is reset below.
                if (mSubscription != null) {
                    mSubscription.unsubscribe();
                }
                // Restarting from offset 0 with more=false replaces the whole list with a fresh
                // first page.
                mOffset = 0;
                loadMoreFromNetwork(false);
            }
        });
        // The spinner is turned on right away for the initial load; onCompleted or onError turns
        // it off.
        binding.refreshLayout.setRefreshing(true);
    }

    /**
     * Shows or hides the full-page load-failure view. Its retry hides the view and reloads with
     * more=false at the current mOffset, which is still 0 after a failed first load because only a
     * successful page advances it.
     */
    public void enableLoadFailTips(boolean enable) {
        if(enable){
            binding.noNetworkView.setReloadCallback(
                    new NoNetworkTouchView.ReloadCallback() {
                        @Override
                        public void onReloadClick() {
                            binding.noNetworkView.hide();
                            loadMoreFromNetwork(false);
                        }
                    }
            );
            binding.noNetworkView.show();
        }else{
            binding.noNetworkView.hide();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Both files are saved so that, if the fragment is recreated while the camera or crop
        // activity is open, onActivityResult still finds the same paths.
        outState.putSerializable("imageTemp", mImageTemp);
        outState.putSerializable("imageSave", mImageSave);
    }

    private void initData(Bundle savedInstanceState) {
        // Random temp file names are made on first creation and restored after recreation. They are the camera output and
        // the crop target used in onActivityResult.
        if (savedInstanceState != null) {
            mImageTemp = (File) savedInstanceState.getSerializable("imageTemp");
            mImageSave = (File) savedInstanceState.getSerializable("imageSave");
        }
        // If either file is missing, both are regenerated, so the pair is always created together.
        if (mImageTemp == null || mImageSave == null) {
            mImageTemp = new File(PublishUtils.getExternalTempPath(getActivity()),
                    PublishUtils.getRandomFileName());
            mImageSave = new File(PublishUtils.getExternalTempPath(getActivity()),
                    PublishUtils.getRandomFileName());
        }
    }

    /**
     * 显示waiting dialog
     */
    private void showWaitingDialog(String msg) {
        // Builds a dialog the user cannot cancel. show() runs before setContentView, which
        // replaces the builder's content with the waiting layout. Each call overwrites
        // mWaitingDialog, so dismissWaitingDialog acts on the most recent dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        mWaitingDialog = builder.setCancelable(false).show();
        // A colour value of 0 is fully transparent, so only the waiting layout is visible.
        mWaitingDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        mWaitingDialog.setContentView(R.layout.qanda_dialog_waiting);
        TextView textMessage = (TextView) mWaitingDialog.findViewById(R.id.text_view_message);
        textMessage.setText(msg);
    }

    /**
     * set waiting dialog message
     */
    private void setWaitingDialogMsg(String msg) {
        // Before the first showWaitingDialog this does nothing.
        if (null != mWaitingDialog) {
            TextView textMessage = (TextView) mWaitingDialog.findViewById(R.id.text_view_message);
            textMessage.setText(msg);
        }
    }

    /**
     * 关闭waiting dialog
     */
    private void dismissWaitingDialog() {
        // The field is not cleared, so later calls dismiss the same dialog again.
        if (null != mWaitingDialog) {
            mWaitingDialog.dismiss();
        }
    }

    /**
     * Points the next reply back at the answer.
     */
    public void resetReply() {
        mReply = null;
    }

    /**
     * True when no reply is selected, that is, when the next post targets the answer.
     */
    public boolean isReplyToAnswer() {
        return mReply == null;
    }

    public Reply getReply() {
        return mReply;
    }

    /**
     * Scrolls so the position the adapter reports as the newest reply sits at the top edge, with
     * offset 0. ReplyTask calls it through recyclerView.post so the insertion is applied first.
     */
    public void gotoNewestReply() {
        int position = mAnswerReplyListAdapter.getNewestReplyPosition();
        LinearLayoutManager layoutManager = (LinearLayoutManager)binding.recyclerView.getLayoutManager();
        layoutManager.scrollToPositionWithOffset(position, 0);
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_answer_reply_list, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Opens the answer detail and logs the action, then still returns the superclass result
        // instead of consuming the item.
        if (id == R.id.action_view_answer) {
            AnswerDetailActivity.nav2(getActivity(), mAnswerId, false);
            Qanda.getInstance().sendLog(new MapBuilder()
                    .put("action", "view_answer_detail")
                    .put("answerId", mAnswerId)
                    .build());
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onResume() {
        super.onResume();
        // Paired with DictAnalytics.onPause below, which adds the answer id to its payload.
        DictAnalytics.onResume(this);
        Qanda.getInstance().sendLog(new MapBuilder().put("show", "wenda_page_view").put("from", "ques_detail").put("comment_detai", mAnswerId).build());
    }

    @Override
    public void onPause() {
        super.onPause();
        DictAnalytics.onPause(this, new JsonObjBuilder().put("from", "comment_detail").put("answerId", mAnswerId).build());
    }

    /**
     * After a successful post: clears the draft, collapses the input view and resets the target to
     * the answer.
     */
    private void resetReplyView() {
        binding.publishView.clean();
        binding.publishView.minimize();
        resetReply();
    }

    private void increaseReplyCount() {
        mReplyCount++;
    }

    @Override
    public void onDestroyView() {
        // Stops the pending page load and cancels the post task. With cancel(false) the background
        // work is not interrupted, but AsyncTask then calls onCancelled instead of onPostExecute.
        // The waiting dialog is dismissed so it does not outlive the view.
        super.onDestroyView();
        if (mSubscription != null) {
            mSubscription.unsubscribe();
        }
        if (mReplyTask != null) {
            mReplyTask.cancel(false);
        }
        dismissWaitingDialog();
    }

    private void hideMaskingView() {
        // Hides both masks, the host activity's (when the host is AnswerListActivity) and this
        // fragment's own.
        if (mAnswerListActivity != null) {
            mAnswerListActivity.enableReplyMasking(false);
        }
        binding.replyMasking.setVisibility(View.GONE);
    }

    private void setupView() {
        // Wires the input view: the send action, the display-status callback that drives the
        // masks, and image picking. It also registers the list's comment listener, so
        // mAnswerReplyListAdapter must already exist.
        binding.publishView.hideRecordVoiceView();
        binding.publishView.setReplyListener(new IReplyListener() {
            @Override
            public void doReply() {
                // A logged-out user only gets the login flow. The login listener is empty, so the
                // draft is not sent afterwards and the user has to tap send again.
                if (!Qanda.getInstance().isLogin()) {
                    Qanda.getInstance().login(getActivity(), new QandaInterface.LoginListener() {
                        @Override
                        public void onResult(User userInfo) {
                        }
                    });
                } else if (binding.publishView.hasContent(true)) {
                    //发送回复，刷新列表(找到新评论的父评论 或者回答的评论)
                    String replyToId;
                    // The target id goes to the server as replyTo. With no reply selected the
                    // answer id is used; otherwise the id of the tapped reply is used.
                    if (mReply == null) {
                        replyToId = mAnswerId;
                    } else {
                        replyToId = mReply.getId();
                    }
                    // The image and the trimmed comment are captured now, so edits made while the
                    // task runs do not affect this post.
                    mReplyTask = new ReplyTask(AnswerReplyListFragment.this, mPostId, replyToId, binding.publishView.getImage(), binding.publishView.getComment().trim());
                    mReplyTask.execute();
                    // The dialog stays up until onPostExecute dismisses it, or until onDestroyView
                    // dismisses it if the view goes first.
                    showWaitingDialog(getString(R.string.qanda_hold_on));
                    PublishUtils.hideSoftInputMethod(getActivity(), binding.publishView.getCommentView());
                    Qanda.getInstance().sendLog(new MapBuilder()
                            .put("action", "comment_submit")
                            .put("answerId", mAnswerId)
                            .put("questionId", mPostId)
                            .build());
                } else {
                    Toast.makeText(getActivity(), R.string.qnada_input_first, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onDisplayStatusChanged(int status) {
                // Any status other than 1 shows both masks, but only when the host is
                // AnswerListActivity. Tapping either mask hides them, collapses the input and
                // resets the target to the answer. Status 1 just hides the masks.
                if (status != 1) {
                    if (mAnswerListActivity != null) {
                        mAnswerListActivity.enableReplyMasking(true);
                        binding.replyMasking.setVisibility(View.VISIBLE);
                        mAnswerListActivity.setOnMaskingClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                hideMaskingView();
                                binding.publishView.minimize();
                                resetReply();
                            }
                        });
                        binding.replyMasking.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                hideMaskingView();
                                binding.publishView.minimize();
                                resetReply();
                            }
                        });
                    }
                } else if (status == 1) {
                    hideMaskingView();
                }

                // Status 4 is logged as a comment-bar click; "from" records whether the target is
                // the answer (bottom_bar) or a reply (user_reply).
                if (status == 4) {
                    if (isReplyToAnswer()) {
                        Qanda.getInstance().sendLog(new MapBuilder()
                                .put("action", "comment_bar_click")
                                .put("answerId", mAnswerId)
                                .put("questionId", mPostId)
                                .put("from", "bottom_bar")
                                .build());
                    } else {
                        Qanda.getInstance().sendLog(new MapBuilder()
                                .put("action", "comment_bar_click")
                                .put("answerId", mAnswerId)
                                .put("questionId", mPostId)
                                .put("from", "user_reply")
                                .build());
                    }
                }
            }
        });

        binding.publishView.setImageSelectorActionListener(new IImageSelectorActionListener() {

            @Override
            public void onPhotoTake() {
                // The camera writes to mImageTemp, and its result comes back as
                // REQUEST_PUBLISH_CAMARA. Any failure to launch it shows the camera-forbidden
                // toast.
                Activity activity = getActivity();
                if (activity != null) {
                    try {
                        PublishUtils.takePhoto(AnswerReplyListFragment.this, Uri.fromFile(mImageTemp), REQUEST_PUBLISH_CAMARA);
                    } catch (Throwable e) {
                        Toast.makeText(getActivity(), R.string.qanda_camera_forbiden, Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onImageSelect() {
                Activity activity = getActivity();
                if (activity != null) {
                    try {
                        // The picked image returns as REQUEST_PUBLISH_GALLERY and is then cropped
                        // into mImageSave.
                        PublishUtils.selectImage(AnswerReplyListFragment.this, REQUEST_PUBLISH_GALLERY);
                    } catch (Throwable e) {

                    }

                }
            }

            @Override
            public void onImageCancel() {
                // Removing the image means the next post is sent as text only, since ReplyTask
                // skips the upload when the image is null.
                binding.publishView.setImage(null);
            }
        });

        mAnswerReplyListAdapter.setOnAgreeCommentListener(new AnswerReplyView.OnAgreeCommentListener() {
            @Override
            public void onComment(View view) {
                Object tag = view.getTag();
                // Only views tagged with a Reply react: the input opens and that reply becomes the
                // target until resetReply runs.
                if (tag instanceof Reply) {
                    binding.publishView.showComment();
                    mReply = (Reply) tag;
                }
            }
        });

        binding.publishView.hideTopDividerView();
    }


    private void initializeRecyclerView() {
        mAnswerReplyListAdapter = new AnswerReplyListAdapter();
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        binding.recyclerView.setLayoutManager(layoutManager);
        binding.recyclerView.setAdapter(mAnswerReplyListAdapter);
        // The adapter calls back when the list nears its end, and this decides whether to fetch
        // another page.
        mAnswerReplyListAdapter.loadMore(binding.recyclerView, new LoadMoreAdapter.LoadMoreListener() {
            @Override
            public void loadMore() {
                // The refresh check keeps a load-more request from overlapping a refresh, which
                // resets mOffset to 0.
                if (mHasMore && !binding.refreshLayout.isRefreshing()) {
                    mAnswerReplyListAdapter.showFooterLoading();
                    loadMoreFromNetwork(true);
                }

            }
        });

        binding.recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }
        });
        // The footer stays empty until a page reports hasMore.
        mAnswerReplyListAdapter.showFooterNone();
    }

    private void loadMoreFromNetwork(final boolean more) {
        // Each call overwrites mSubscription, so refresh and onDestroyView unsubscribe only the
        // most recent load.
        mSubscription = QandaRepository.getInstance().getAnswerReplyList(mAnswerId, mOffset, mLength)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<AnswerReplyResult>() {
                    @Override
                    public void onCompleted() {
                        // A finished load clears the failure view and the spinner.
                        enableLoadFailTips(false);
                        binding.refreshLayout.setRefreshing(false);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // If the adapter reports no items, the full-page failure view is shown.
                        // Otherwise the load-more footer returns so scrolling can retry, and
                        // because mOffset did not move the retry requests the same page.
                        if(mAnswerReplyListAdapter.getRealSize() == 0){
                            //第一次加载时展示加载失败页面
                            enableLoadFailTips(true);
                        }else {
                            mAnswerReplyListAdapter.showFooterLoadMore();
                            Toast.makeText(getActivity(),"获取数据失败，请稍后重试", Toast.LENGTH_SHORT).show();
                        }
                        binding.refreshLayout.setRefreshing(false);
                    }

                    @Override
                    public void onNext(AnswerReplyResult answerReplyResult) {
                        // A null result or null data changes nothing, including mOffset.
                        if(answerReplyResult != null && answerReplyResult.getData() != null) {
                            List<Reply> replies = new ArrayList<>();
                            //必须第一次加载时才加入热门回复这个标题item
                            if(answerReplyResult.getData().getHotReply() != null
                                    && answerReplyResult.getData().getHotReply().size() > 0){
                                // Section titles are added only for the first page. For example,
                                // hot replies arriving at offset 20 are appended without another
                                // hot title item.
                                if(mOffset == 0) {
                                    replies.add(Reply.makeHotTitleItem(answerReplyResult.getData().getHotReplyNum()));
                                }
                                replies.addAll(answerReplyResult.getData().getHotReply());
                            }
                            if(answerReplyResult.getData().getReplys() != null
                                    && answerReplyResult.getData().getReplys().size() > 0){
                                if(mOffset == 0) {
                                    replies.add(Reply.makeRecentTitleItem(answerReplyResult.getData().getReplyNum()));
                                }
                                replies.addAll(answerReplyResult.getData().getReplys());
                            }
                            // The server's flag sets both the footer and mHasMore, which gates the
                            // next load-more.
                            if(answerReplyResult.getData().getHasMore()) {
                                mAnswerReplyListAdapter.showFooterLoadMore();
                                mHasMore = true;
                            }else{
                                mAnswerReplyListAdapter.showFooterNone();
                                mHasMore = false;
                            }
                            // The empty tip depends only on the items built from this page.
                            if(replies.size() < 1){
                                showNoReplyTips();
                            }else {
                                hideNoReplyTips();
                            }

                            // Load-more appends; the initial load, refresh and retry replace the
                            // whole list.
                            if(more) {
                                mAnswerReplyListAdapter.addItems(replies);
                            } else {
                                mAnswerReplyListAdapter.setItems(replies);
                            }
                            mAnswerReplyListAdapter.notifyDataSetChanged();
                            // The offset moves by the page size, not by the number received: 0,
                            // then 20, then 40 with mLength 20.
                            mOffset = mOffset + mLength;
                        }
                    }
                });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled camera, gallery or crop leaves the current attachment as it was.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        switch (requestCode) {
            // The crop wrote into mImageSave, which now becomes the attached image that ReplyTask
            // uploads.
            case REQUEST_PUBLISH_CROP:
                binding.publishView.setImage(mImageSave);
                break;
            case REQUEST_PUBLISH_GALLERY:
                // The gallery returns a content Uri, and it is cropped into mImageSave; a result
                // without a Uri is ignored.
                if (data != null && data.getData() != null) {
                    PublishUtils.cropImage(this, data.getData(), mImageSave.getAbsolutePath(), REQUEST_PUBLISH_CROP);
                }
                break;
            case REQUEST_PUBLISH_CAMARA:
                // The photo in mImageTemp is cropped only when external storage is writable;
                // otherwise an error toast is shown.
                if (PublishUtils.isExternalStorageWriteable()) {
                    PublishUtils.cropImage(this, mImageTemp.getAbsolutePath(), mImageSave.getAbsolutePath(), REQUEST_PUBLISH_CROP);
                } else {
                    Toast.makeText(getActivity(), R.string.external_storage_err, Toast.LENGTH_LONG).show();
                }
                break;
        }
    }

    public void showNoReplyTips() {
        binding.noReplyTips.setVisibility(View.VISIBLE);
    }

    public void hideNoReplyTips() {
        binding.noReplyTips.setVisibility(View.GONE);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Activity activity = getActivity();
        // Any other host leaves mAnswerListActivity null, so the mask features are off.
        if (activity instanceof AnswerListActivity) {
            mAnswerListActivity = (AnswerListActivity) activity;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Posts one reply off the main thread. It uploads the image if there is one, then posts the
     * content built by buildContent. It returns the server Result, or null when the fragment is
     * gone or any step failed, with the cause stored in e. It reaches the fragment through a
     * WeakReference and does nothing in onPostExecute once that reference is empty.
     */
    class ReplyTask extends AsyncTask<Void, Void, UploadUtils.Result> {

        private static final int AUDIO_UPLOAD_FAIL = -1;
        private static final int IMAGE_UPLOAD_FAIL = -2;
        private static final int CONTENT_UPLOAD_FAIL = -3;
        private static final int CONTENT_UPLOAD_TOO_FREQUENT = -4;
        private static final int CONTENT_UPLOAD_DUPLICATE = -5;
        private static final int CONTENT_UPLOAD_FORBIDDEN = -6;
        private static final int COMM_POST_TOO_MANY_ONE_DAY = -7;
        private static final int NETWORK_ERROR = -10;

        private final Integer SUCCESS = 0;

        /**
         * The last failure cause. onPostExecute logs it when the result is null.
         */
        private Exception e;
        private String postId;
        private String replyTo;
        private File localImagePath;
        private String content;
        private String uploadedImagePath;

        private WeakReference<AnswerReplyListFragment> activityReference;

        /**
         * Kept so onPostExecute can give the local Reply item the exact content that was sent,
         * including any image markup.
         */
        private Map<String, String> finalContent;

        public ReplyTask(AnswerReplyListFragment context, String postId, String replyTo, File localImagePath, String content) {
            this.postId = postId;
            this.replyTo = replyTo;
            this.localImagePath = localImagePath;
            this.content = content;
            activityReference = new WeakReference<>(context);
        }

        @Override
        @Nullable
        public UploadUtils.Result doInBackground(Void... params) {

            UploadUtils.Result result = null;
            // With the fragment already gone, the task returns null without uploading.
            AnswerReplyListFragment activity = activityReference.get();
            if (activity == null) {
                return null;
            } else {
                // An empty URL counts as a failed upload and is recorded in e.
                if (localImagePath != null) {
                    try {
                        uploadedImagePath = UploadUtils.uploadImage(Qanda.getInstance().getOkHttpClient(), localImagePath, activity.mRequestTag);
                        if (TextUtils.isEmpty(uploadedImagePath)) {
                            e = new Exception("Upload audio fail..., uploadedimageUrl = null");
                        }
                    } catch (Exception msg) {
                        Log.w(TAG, "Upload audio fail..., msg = " + msg.toString());
                        e = msg;
                    }
                }
                // If an image was chosen but did not upload, the content is not posted and the
                // task returns null.
                if (localImagePath != null && TextUtils.isEmpty(uploadedImagePath)) {
                    return null;
                }
                // 产生要上传的回复内容
                finalContent = buildContent(postId, replyTo, uploadedImagePath);
                //上传回复的内容
                String uploadUrl = Config.ADD_REPLY;
                try {
                    // Posts the content map to Config.ADD_REPLY. A non-OK result is returned as it
                    // is, so onPostExecute can report its error code.
                    result = UploadUtils.uploadContent(Qanda.getInstance().getOkHttpClient(), uploadUrl, finalContent, activity.mRequestTag);
                    if (result != null && result.isOk()) {
                        if (localImagePath != null) {
                            // After a successful post the local image file, normally the crop
                            // output, is deleted.
                            localImagePath.delete();
                        }
                    } else if (result == null) {
                        // A null response is folded into the catch below. The task then
                        // returns null, and onPostExecute logs e as the failure reason.
                        throw new Exception("upload content fail");
                    }
                } catch (Exception msg) {
                    Log.w(TAG, "Upload audio fail..., msg = " + msg.toString());
                    e = msg;
                    // Any exception, including the null-response case above, ends in a null
                    // result.
                    result = null;
                }
                return result;
            }
        }


        @Override
        public void onPostExecute(UploadUtils.Result result) {
            final AnswerReplyListFragment activity = activityReference.get();
            if (activity != null) {
                // There are three outcomes: OK adds a local item, a server result with an error
                // shows a message for its code, and null only logs.
                if (null != result) {
                    if (result.isOk()) {
                        Qanda.getInstance().sendLog(new MapBuilder().put("action", "publish_reply_success").build());
                        activity.hideNoReplyTips();
                        if (activity.isReplyToAnswer()) {
                            Toast.makeText(activity.getActivity(), R.string.qanda_publish_reply_success, Toast.LENGTH_SHORT).show();
                            Reply reply = new Reply();
                            User user = Qanda.getInstance().getUser();
                            reply.setAnswer(0);
                            reply.setUser(user);
                            // The content comes from finalContent, so an attached image appears as
                            // the same img markup that was sent.
                            reply.setContent(finalContent.get("content"));
                            reply.setCreatetime(System.currentTimeMillis());
                            reply.setId(result.id);
                            reply.setPostId(activity.mPostId);
                            // Subscribers elsewhere get a CommentEvent for each successful post.
                            EventBus.getDefault().post(new CommentEvent());
                            activity.increaseReplyCount();
                            // A reply to the answer goes in through insertNewItem, while a reply
                            // to a reply goes in through insertReplyItem in the branch below.
                            activity.mAnswerReplyListAdapter.insertNewItem(reply);
                            activity.resetReplyView();
                            // Posting the scroll lets the RecyclerView apply the insertion before
                            // gotoNewestReply asks for the position.
                            activity.binding.recyclerView.post(new Runnable() {
                                @Override
                                public void run() {
                                    activity.gotoNewestReply();
                                }
                            });
                        } else {
                            Toast.makeText(activity.getActivity(), R.string.qanda_publish_reply_success, Toast.LENGTH_SHORT).show();
                            Reply reply = new Reply();
                            User user = Qanda.getInstance().getUser();
                            reply.setAnswer(0);
                            reply.setUser(user);
                            reply.setContent(finalContent.get("content"));
                            reply.setCreatetime(System.currentTimeMillis());
                            reply.setId(result.id);
                            reply.setPostId(activity.mPostId);
                            EventBus.getDefault().post(new CommentEvent());
                            activity.increaseReplyCount();
                            // getReply is read here, before resetReplyView on the next line sets
                            // mReply back to null.
                            activity.mAnswerReplyListAdapter.insertReplyItem(activity.getReply(), reply);
                            activity.resetReplyView();
                            activity.resetReply();
                            activity.binding.recyclerView.post(new Runnable() {
                                @Override
                                public void run() {
                                    activity.gotoNewestReply();
                                }
                            });
                        }
                    } else {
                        // Error codes 2, 3 and 4 each get their own message string, used both in
                        // the log style and in the toast; any other code is logged with its number
                        // and shows the generic failure toast.
                        if (result.error == 2) {

                            Qanda.getInstance().sendLog(
                                    new MapBuilder()
                                            .put("action", "publish_reply_fail")
                                            .put("style", getString(R.string.qanda_publish_too_fast))
                                            .put("questionId", mPostId)
                                            .build()
                            );
                            Toast.makeText(activity.getActivity(), R.string.qanda_publish_too_fast, Toast.LENGTH_SHORT).show();
                        } else if (result.error == 3) {
                            Qanda.getInstance().sendLog(
                                    new MapBuilder()
                                            .put("action", "publish_reply_fail")
                                            .put("style", getString(R.string.qanda_same_content))
                                            .put("questionId", mPostId)
                                            .build()
                            );
                            Toast.makeText(activity.getActivity(), R.string.qanda_same_content, Toast.LENGTH_SHORT).show();
                        } else if (result.error == 4) {
                            Qanda.getInstance().sendLog(
                                    new MapBuilder()
                                            .put("action", "publish_reply_fail")
                                            .put("style", getString(R.string.qanda_donot_forbiden))
                                            .put("questionId", mPostId)
                                            .build()
                            );
                            Toast.makeText(activity.getActivity(), R.string.qanda_donot_forbiden, Toast.LENGTH_SHORT).show();
                        } else {
                            Qanda.getInstance().sendLog(
                                    new MapBuilder()
                                            .put("action", "publish_reply_fail")
                                            .put("style", "error=" + result.error)
                                            .put("questionId", mPostId)
                                            .build()
                            );
                            Toast.makeText(activity.getActivity(), R.string.qanda_publish_fail, Toast.LENGTH_SHORT).show();
                        }
                    }
                } else {
                    // A null result shows no toast; the log carries e when there is one, otherwise
                    // "unknown".
                    String err = "unknown";
                    if (e != null) {
                        err = e.toString();
                    }
                    Qanda.getInstance().sendLog(new MapBuilder()
                            .put("action", "publish_reply_fail")
                            .put("style", "error=" + err)
                            .put("questionId", mPostId)
                            .build());
                }
                // Whatever the outcome, the dialog closes and the task field is cleared so the
                // fragment no longer points at a finished task.
                activity.dismissWaitingDialog();
                activity.mReplyTask = null;
            }
        }

        @Override
        public void onCancelled() {
            // Runs after onDestroyView cancels the task; it clears the fragment's field when the
            // fragment is still reachable.
            if (activityReference.get() != null) {
                activityReference.get().mReplyTask = null;
                super.onCancelled();
            }
        }

        /**
         * 生成要上传的回复内容
         */
        private HashMap<String, String> buildContent(String postId, String replyTo, String imageUrl) {
            // Appends an img tag after the text, with the same URL in src and dataimg. For
            // example, text "hi" and URL u give hi<img src="u" dataimg="u"/>. postId and replyTo
            // are left out of the map when empty, while content is always present.
            StringBuilder content = new StringBuilder();
            HashMap<String, String> replyObjectMap = new HashMap<>();
            content.append(this.content);
            if (!TextUtils.isEmpty(imageUrl)) {
                content.append("<img src=\"").append(imageUrl).append("\"")
                        .append(" dataimg=\"").append(imageUrl).append("\"/>");
            }
            replyObjectMap.put("content", content.toString());
            if (!TextUtils.isEmpty(postId)) {
                replyObjectMap.put("postId", postId);
            }
            if (!TextUtils.isEmpty(replyTo)) {
                replyObjectMap.put("replyTo", replyTo);
            }
            return replyObjectMap;
        }
    }
}

/*
 * Shows one question from the question-and-answer service: a header with the asker, title, body,
 * answer and follow counts, and a paged list of its answers below it. GetInfoTask fetches the
 * question by the qid from the launching intent; onRefresh starts a full reload and
 * onListViewLoadMore starts an append from the current row count. Both results go through
 * onPostExecute, which stores mAnswerInfo, rebuilds the header and feeds AnswerListAdapter.
 * Following a question (FollowTask), liking an answer (a Volley POST) and a successful answer from
 * the input screen all end in onRefresh, so the screen always redraws from the server's state
 * rather than patching itself locally.
 */
package com.youdao.mdict.answerinfo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.youdao.dict.DictSetting;
import com.youdao.dict.R;
import com.youdao.dict.common.User;
import com.youdao.dict.common.utils.DictHttpClient;
import com.youdao.dict.common.utils.UserTask;
import com.youdao.dict.widget.pulltorefresh.LoadMoreListView;
import com.youdao.lib.http.RequestParams;
import com.youdao.mdict.activities.WendaPersonalCenterActivity;
import com.youdao.mdict.annotation.ViewId;
import com.youdao.mdict.request.StringNeedLoginRequest;
import com.youdao.mdict.widgets.YDNetworkImageView;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Locale;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class AnswerInfoActivity extends AnswerBaseActivity implements SwipeRefreshLayout.OnRefreshListener,
        View.OnClickListener, LoadMoreListView.OnLoadMoreListViewListener,
        AnswerListAdapter.OnAnswerItemClickListener {
    /**
     * Picks the URL suffix a FollowTask posts to: QUESTION gives "/follow/question" and USER gives
     * "/follow/user".
     */
    private enum FOLLOW_TYPE {
        QUESTION, USER
    };
    /**
     * Posts a follow or unfollow off the main thread and reports the outcome with a toast. It
     * holds the activity only weakly, so a finished activity can be collected while the request is
     * still running.
     */
    private static class FollowTask extends UserTask<Void, Integer, Boolean> {
        /**
         * Defaults to QUESTION; onClick also sets it explicitly before executing.
         */
        private FOLLOW_TYPE mType = FOLLOW_TYPE.QUESTION;
        private WeakReference<AnswerInfoActivity> mReference;

        /**
         * Sent as the "qid" parameter whichever type is chosen.
         */
        private String mQId;
        /**
         * true sends type=follow and false sends type=unfollow; onClick sets it to the opposite of
         * the current followed flag.
         */
        private boolean mIsFollow = false;

        public FollowTask(AnswerInfoActivity activity) {
            mReference = new WeakReference<AnswerInfoActivity>(activity);
        }

        @Override
        public Boolean doInBackground(Void... params) {
            StringBuilder builder = new StringBuilder();
            builder.append(DictSetting.WENDA_POST_URL);
            builder.append("/follow");

            switch (mType) {
            case QUESTION:
                builder.append("/question");
                break;
            case USER:
                builder.append("/user");
                break;
            }

            // The login cookies identify whose follow list changes.
            Map<String, String> headers = User.getInstance().getCookieHeader();
            RequestParams requestParams = new RequestParams();
            if (mIsFollow)
                requestParams.put("type", "follow");
            else
                requestParams.put("type", "unfollow");
            requestParams.put("qid", mQId);
            HttpResponse response = DictHttpClient.postResponse(builder.toString(), headers, requestParams);
            boolean isSuccess = false;
            String result = null;
            // A null response leaves result null, which returns false below just as a read failure
            // does.
            if (response != null) {
                try {
                    result = EntityUtils.toString(response.getEntity());
                } catch (ParseException e) {
                    Log.e("FollowTask", String.valueOf(e.getMessage()));
                    return isSuccess;
                } catch (IOException e) {
                    Log.e("FollowTask", String.valueOf(e.getMessage()));
                    return isSuccess;
                }
            }
            if (result == null)
                return isSuccess;
            try {
                JSONObject jObj = new JSONObject(result);
                // The "error" field is read as a string: "false" gives success, "true" gives
                // failure. A missing field throws JSONException and counts as failure.
                isSuccess = !Boolean.parseBoolean(jObj.getString("error"));
            } catch (JSONException e) {
                return isSuccess;
            }
            return isSuccess;
        }

        @Override
        public void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // Null once the activity has been collected; in that case no toast is shown and no
            // refresh happens.
            AnswerInfoActivity activity = mReference.get();
            if (activity != null) {
                if (result) {
                    if (mIsFollow)
                        Toast.makeText(activity, activity.getResources().getString(R.string.follow_success),
                                Toast.LENGTH_SHORT).show();
                    else
                        Toast.makeText(activity, activity.getResources().getString(R.string.cancel_follow_succes),
                                Toast.LENGTH_SHORT).show();
                } else {
                    if (mIsFollow)
                        Toast.makeText(activity, activity.getResources().getString(R.string.follow_failed),
                                Toast.LENGTH_SHORT).show();
                    else
                        Toast.makeText(activity, activity.getResources().getString(R.string.cancel_follow_failed),
                                Toast.LENGTH_SHORT).show();
                }
                // Reloads on success and failure alike, so the follow button and the follow count
                // come back from the server rather than being flipped locally.
                activity.onRefresh();
            }
        }

        public void setIsFollow(boolean isFollow) {
            this.mIsFollow = isFollow;
        }

        public void setQId(String qid) {
            this.mQId = qid;
        }

        public void setType(FOLLOW_TYPE type) {
            this.mType = type;
        }
    }

    /**
     * Loads the question with one page of answers. It runs in refresh mode unless
     * setIsLoadmore(true, …) was called first.
     */
    private static class GetInfoTask extends UserTask<Long, Void, AnswerInfo> {
        private boolean mIsLoadmore = false;
        private long mLoadmorePos;
        private WeakReference<AnswerInfoActivity> mReference;

        public GetInfoTask(AnswerInfoActivity activity) {
            mReference = new WeakReference<AnswerInfoActivity>(activity);
        }

        @Override
        public AnswerInfo doInBackground(Long... params) {
            StringBuilder builder = new StringBuilder();
            // For qid 42 with startpos 20 this builds WENDA_GET_URL +
            // "/question?id=42&startpos=20"; a refresh leaves out startpos.
            builder.append(DictSetting.WENDA_GET_URL).append("/question?id=").append(params[0]);
            if (mIsLoadmore)
                builder.append("&startpos=").append(mLoadmorePos);
            String result = DictHttpClient.getString(builder.toString(), User.getInstance().getCookieHeader(), null);
            Gson gson = new Gson();
            // Gson parses the body straight into AnswerInfo; a null body gives null, which
            // onPostExecute reports as a network error.
            AnswerInfo list = gson.fromJson(result, AnswerInfo.class);
            return list;
        }

        @Override
        public void onPostExecute(AnswerInfo result) {
            super.onPostExecute(result);
            AnswerInfoActivity activity = mReference.get();
            if (activity != null) {
                // Only a refresh showed the bar (see onPreExecute), so this check is how the
                // spinners get cleared after a refresh.
                if (activity.mBar.getVisibility() == View.VISIBLE) {
                    activity.mBar.setVisibility(View.GONE);
                    activity.mSwipe.setRefreshing(false);
                }
                // On failure the list keeps whatever it already shows.
                if (result == null)
                    Toast.makeText(activity, "网络异常，请重试", Toast.LENGTH_SHORT).show();
                else {
                    activity.setAnswerInfo(result);
                    activity.initHeaderView(result);
                    // A load-more appends this response's answers to the rows already shown; a
                    // refresh replaces them.
                    if (mIsLoadmore)
                        activity.mAdapter.getData().addAll(result.answers);
                    else
                        activity.mAdapter.setData(result.answers);
                    activity.mAdapter.notifyDataSetChanged();
                }
                // Called on success and failure alike, so the load-more footer always leaves its
                // loading state.
                activity.mList.notifyFinishLoad();
            }
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            AnswerInfoActivity activity = mReference.get();
            // A load-more leaves the full-screen bar and the pull spinner hidden and relies on the
            // list's own footer.
            if (activity != null && !mIsLoadmore) {
                activity.mBar.setVisibility(View.VISIBLE);
                activity.mSwipe.setRefreshing(true);
            }
        }

        /**
         * loadmorePos is widened to long and becomes the startpos query value.
         */
        public void setIsLoadmore(boolean isLoadmore, int loadmorePos) {
            this.mIsLoadmore = isLoadmore;
            this.mLoadmorePos = loadmorePos;
        }

    }

    /**
     * Used with String.format: an answer count of 12 gives "12人回答", and a follow count of 5 gives
     * "5人关注".
     */
    static final String ANSWER_NUM_FORMAT = "%1$d人回答";
    static final String FOLLOW_NUM_FORMAT = "%1$d人关注";

    @ViewId(R.id.answer_btn)
    private View mAnswerBtn;
    private AnswerListAdapter mAdapter;

    @ViewId(R.id.answer_bar)
    private ProgressBar mBar;
    @ViewId(R.id.answer_header_content)
    private TextView mAnswerHeaderContent;
    @ViewId(R.id.answer_header_follow)
    private ImageView mAnswerHeaderFollow;
    @ViewId(R.id.answer_header_follow_num)
    private TextView mAnswerHeaderFollowNum;

    @ViewId(R.id.answer_header_icon)
    private YDNetworkImageView mAnswerHeaderIcon;
    @ViewId(R.id.answer_header_name)
    private TextView mAnswerHeaderName;
    @ViewId(R.id.answer_header_num)
    private TextView mAnswerHeaderNum;
    @ViewId(R.id.answer_header_time)
    private TextView mAnswerHeaderTime;
    @ViewId(R.id.answer_header_title)
    private TextView mAnswerHeaderTitle;
    private AnswerInfo mAnswerInfo;
    private FollowTask mFollowTask;
    @ViewId(R.id.answer_list)
    private LoadMoreListView mList;
    private long mQid;
    private View mHeaderView;

    @ViewId(R.id.swipe_layout)
    private SwipeRefreshLayout mSwipe;

    private GetInfoTask mTask = null;

    /**
     * Fills the header from a loaded AnswerInfo. Nothing is set when user is null, so the header
     * keeps its previous contents. The icon listener is attached here rather than in
     * onInitControls.
     */
    private void initHeaderView(AnswerInfo list) {
        if (list.user != null) {
            if (!TextUtils.isEmpty(list.user.avatar))
                mAnswerHeaderIcon.setImageUrl(list.user.avatar, getImageLoader());
            mAnswerHeaderIcon.setOnClickListener(this);
            if (list.user.username != null)
                mAnswerHeaderName.setText(list.user.username);
            mAnswerHeaderTime.setText(AnswerUtil.getDescriptionForQuestion(list.updatetime));
            if (list.title != null)
                mAnswerHeaderTitle.setText(list.title);
            if (list.content != null)
                mAnswerHeaderContent.setText(list.content);
            // With 12 answers the text is "12人回答" and the span below covers only index 0..1, the
            // "1".
            String numTxt = String.format(Locale.CHINESE, ANSWER_NUM_FORMAT, list.answer);
            ForegroundColorSpan span = new ForegroundColorSpan(getResources().getColor(R.color.answer_num_blue));
            SpannableStringBuilder builder = new SpannableStringBuilder(numTxt);
            // 高亮回答数的首字符
            builder.setSpan(span, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            mAnswerHeaderNum.setText(builder);
            mAnswerHeaderFollowNum.setText(String.format(FOLLOW_NUM_FORMAT, list.follow));
            // The button image reflects the server's followed flag. That flag is also what onClick
            // inverts on the next tap.
            setFollowBtn(list.followed);
        }
    }

    private void setAnswerInfo(AnswerInfo result) {
        mAnswerInfo = result;
    }

    /**
     * btn_followed marks an existing follow; btn_follow offers to follow.
     */
    private void setFollowBtn(boolean isFollow) {
        if (isFollow)
            mAnswerHeaderFollow.setImageResource(R.drawable.btn_followed);
        else
            mAnswerHeaderFollow.setImageResource(R.drawable.btn_follow);
    }

    @Override
    protected int layoutId() {
        return R.layout.activity_answer_info;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both launched screens use request code 0, so only the result code matters: any
        // RESULT_OK, such as a posted answer, reloads the question.
        switch (resultCode) {
        case Activity.RESULT_OK:
            onRefresh();
            break;
        }
    }

    @Override
    public void onAnswerClick(Answer answer) {
        // The tapped Answer goes in the "answer" extra; the launched screen returning RESULT_OK
        // triggers a reload.
        Intent intent = new Intent(this, AnswerActivity.class);
        intent.putExtra("answer", answer);
        startActivityForResult(intent, 0);
    }

    @Override
    public void onClick(View v) {
        // Until the first load succeeds there is no question id, follow state or user, so every
        // tap is ignored.
        if (mAnswerInfo == null)
            return;
        switch (v.getId()) {
        case R.id.answer_header_follow:
            mFollowTask = new FollowTask(this);
            // Inverts the current state: an already-followed question gets an unfollow request.
            mFollowTask.setIsFollow(!mAnswerInfo.followed);
            mFollowTask.setQId(mAnswerInfo.id);
            mFollowTask.setType(FOLLOW_TYPE.QUESTION);
            mFollowTask.execute();
            break;
        case R.id.answer_header_icon:
            WendaPersonalCenterActivity.startActivity(this, mAnswerInfo.user.uid);
            break;
        case R.id.answer_btn:
            Intent intent = new Intent(this, AnswerInputActivity.class);
            Bundle b = new Bundle();
            // The whole AnswerInfo is passed under "answer_info"; AnswerInputActivity reads that
            // key and uses its id as the qid.
            b.putSerializable("answer_info", mAnswerInfo);
            intent.putExtras(b);
            startActivityForResult(intent, 0);
            break;
        default:
            break;
        }
    }

    @Override
    protected void onInit() {
        mSwipe.setColorSchemeResources(R.color.black, R.color.gray, R.color.black, R.color.white);
        mSwipe.setOnRefreshListener(this);
        // Starts the first load as soon as the screen is set up.
        onRefresh();
    }

    @Override
    protected void onInitControls() {
        mAnswerBtn.setOnClickListener(this);
        // The header is its own layout added to the list. The header fields are therefore looked
        // up in this inflated view and replace any earlier values.
        mHeaderView = getLayoutInflater().inflate(R.layout.view_answer_header, mList, false);
        mAnswerHeaderContent = (TextView) mHeaderView.findViewById(R.id.answer_header_content);
        mAnswerHeaderFollow = (ImageView) mHeaderView.findViewById(R.id.answer_header_follow);
        mAnswerHeaderFollowNum = (TextView) mHeaderView.findViewById(R.id.answer_header_follow_num);

        mAnswerHeaderIcon = (YDNetworkImageView) mHeaderView.findViewById(R.id.answer_header_icon);
        mAnswerHeaderName = (TextView) mHeaderView.findViewById(R.id.answer_header_name);
        mAnswerHeaderNum = (TextView) mHeaderView.findViewById(R.id.answer_header_num);
        mAnswerHeaderTime = (TextView) mHeaderView.findViewById(R.id.answer_header_time);
        mAnswerHeaderTitle = (TextView) mHeaderView.findViewById(R.id.answer_header_title);

        mAnswerHeaderFollow.setOnClickListener(this);
        // The header must exist before setAdapter, because rows and header share the list.
        mList.addHeaderView(mHeaderView);
        mList.setOnLoadMoreListViewListener(this);
        mAdapter = new AnswerListAdapter(this, getImageLoader());
        mAdapter.setOnAnswerItemClickListener(this);
        mList.setAdapter(mAdapter);
    }

    @Override
    public void onLikeClick(final Answer answer) {
        // A liked value of 1 means the user already liked this answer, so no request is sent.
        if (answer.liked == 1)
            Toast.makeText(this, getString(R.string.liked_already), Toast.LENGTH_SHORT).show();
        else {
            StringBuilder builder = new StringBuilder();
            builder.append(DictSetting.WENDA_POST_URL).append("/vote/answer");
            StringNeedLoginRequest request = new StringNeedLoginRequest(Request.Method.POST, builder.toString(),
                    new Response.Listener<String>() {

                        @Override
                        public void onResponse(String response) {
                            // The list is reloaded so the like count and icon come from the
                            // server.
                            onRefresh();
                            Toast.makeText(AnswerInfoActivity.this, getString(R.string.like_success), Toast.LENGTH_SHORT)
                                    .show();
                        }
                    }, new Response.ErrorListener() {

                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Toast.makeText(AnswerInfoActivity.this, getString(R.string.like_error), Toast.LENGTH_SHORT)
                                    .show();
                        }

                    });
            // The POST body names the action and the answer being voted for.
            request.setParam("type", "like");
            request.setParam("id", answer.id);
            getRequestQueue().add(request);
        }
    }

    @Override
    public void onListViewLoadMore() {
        // Before any successful load there is nothing to page, so the footer is reset at once.
        // Otherwise startpos equals the row count: with 20 answers shown, the next page starts at
        // 20.
        if (mAnswerInfo == null) {
            mList.notifyFinishLoad();
            return;
        }
        mTask = new GetInfoTask(this);
        // startpos is the number of answers already loaded in the list.
        mTask.setIsLoadmore(true, mAdapter.getCount());
        mTask.execute(mQid);
    }

    @Override
    protected void onReadIntent(Bundle bundle) {
        // This qid is the only key used by every later fetch.
        mQid = getIntent().getExtras().getLong("qid");
    }

    @Override
    public void onRefresh() {
        // Each call makes a new task and overwrites mTask; earlier tasks still finish and apply
        // their own results.
        mTask = new GetInfoTask(this);
        mTask.execute(mQid);
    }
}

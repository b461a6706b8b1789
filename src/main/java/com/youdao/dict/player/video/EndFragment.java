/*
 * Screen shown after a live broadcast ends. Once the host activity exists, it starts two
 * background requests: one asks whether the current user follows the anchor and updates the follow
 * button's label and tag, the other fetches how many people watched and writes that into the
 * label. The discuss button opens either the anchor's community homepage or the post URL. The
 * follow button opens the homepage once its tag reads "followed"; otherwise it sends a logged-out
 * user to login and a logged-in user into FollowTask, and onActivityResult resumes the follow
 * after login. Each task field is non-null only while its task runs, so the start methods skip
 * duplicate launches.
 */
package com.youdao.dict.player.video;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.youdao.common.log.YLog;
import com.youdao.common.network.NetworkTasks;
import com.youdao.community.context.CommunityContext;
import com.youdao.dict.R;
import com.youdao.dict.activity.account.LoginActivity;
import com.youdao.dict.common.User;
import com.youdao.dict.common.utils.UserTask;
import com.youdao.dict.model.Items;
import com.youdao.dict.widget.DictToast;
import com.youdao.mdict.tools.UrlUtils;

import java.io.IOException;
import java.util.List;

public class EndFragment extends Fragment implements View.OnClickListener {

    /**
     * Passed to startActivityForResult for login; onActivityResult matches it to resume the
     * follow.
     */
    public static final int REQUEST_LOGIN = 2;
    private Button mDiscussButton;
    private Button mFollowButton;
    private TextView mOnlineViewText;

    private String mAnchorId;
    private String mNickName;
    private String mTopicId;
    private String mPostId;

    private View mRootView;

    /**
     * One client per fragment, used only by CreateRoomTask.
     */
    private OkHttpClient client = new OkHttpClient();
    /**
     * A task field is non-null only while its task runs; onPostExecute and onCancelled reset it to
     * null so the task can be started again.
     */
    private CheckFollowTask mCheckFollowInfoTask = null;
    private FollowTask mFollowTask = null;
    private CreateRoomTask mCreateRoomTask = null;

    /**
     * The bundle keys written here must match the keys read back in onCreate.
     */
    public static EndFragment newInstance(String anchorId, String nickName, String topicId, String postId) {
        EndFragment fragment = new EndFragment();
        Bundle args = new Bundle();
        args.putString("anchorId", anchorId);
        args.putString("nickName", nickName);
        args.putString("topicId", topicId);
        args.putString("postId", postId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, which happens when the fragment is not built through newInstance, all
        // four values stay null.
        Bundle args = getArguments();
        if (args != null) {
            mAnchorId = args.getString("anchorId");
            mNickName = args.getString("nickName");
            mTopicId = args.getString("topicId");
            mPostId = args.getString("postId");
        }
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so layout parameters on the layout's root element are not
        // resolved against the container.
        mRootView = inflater.inflate(R.layout.fragment_end, null);
        mDiscussButton = (Button) mRootView.findViewById(R.id.discuss);
        mFollowButton = (Button) mRootView.findViewById(R.id.follow);
        mOnlineViewText = (TextView) mRootView.findViewById(R.id.label);

        mDiscussButton.setOnClickListener(this);
        mFollowButton.setOnClickListener(this);
        return mRootView;
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Started here rather than in onCreateView; their onPostExecute methods touch UI only
        // while getActivity() is non-null.
        checkFollow();
        fetchUserCount();
    }

    private void checkFollow() {
        if (mCheckFollowInfoTask == null) {
            mCheckFollowInfoTask = new CheckFollowTask(mAnchorId);
            mCheckFollowInfoTask.execute();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // resultCode is not checked; the follow resumes only if the user is logged in on return.
        if (REQUEST_LOGIN == requestCode && User.getInstance().isLogin()) {
            followTalent(mFollowButton);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == mDiscussButton) {
            // A null or empty post id opens the anchor's homepage, with id and nickname
            // URL-encoded, so an id of "a b" is sent as "a%20b"; otherwise the post id itself is
            // opened as the URL.
            if (TextUtils.isEmpty(mPostId)) {
                String currentUrl = CommunityContext.LocalUrl.HOMEPAGE.get() + "?id=" + Uri.encode(mAnchorId) + "&nickname=" + Uri.encode(mNickName);
                CommunityContext.getInstance().startCommunity(getActivity(),
                        "from_live", currentUrl, null);
            } else {
                UrlUtils.openUrl(getActivity(), mPostId,"from_live");
            }
        } else if (v == mFollowButton) {
            Object tag = mFollowButton.getTag();
            // Both tasks set this tag after a positive result, which turns the button into a link
            // to the homepage.
            if (tag instanceof String && "followed".equals(tag)) {
                String currentUrl = CommunityContext.LocalUrl.HOMEPAGE.get() + "?id=" + Uri.encode(mAnchorId) + "&nickname=" + Uri.encode(mNickName);
                CommunityContext.getInstance().startCommunity(getActivity(),
                        "from_explore", currentUrl, null);
            } else {
                //未登录则跳转登录
                if (!User.getInstance().isLogin()) {
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    //startActivityForResult登录跳转
                    try {
                        // Any failure to start the login screen is swallowed, so the click then
                        // has no effect.
                        startActivityForResult(intent, REQUEST_LOGIN);
                    } catch (Exception e) {
                        //do nothing
                    }
                } else {
                    followTalent(mFollowButton);
                }
            }
        }
    }

    /**
     * The view is cast to Button; every caller passes mFollowButton.
     */
    private void followTalent(View v) {
        if (mFollowTask == null) {
            mFollowTask = new FollowTask((Button) v, mAnchorId);
            mFollowTask.execute();
        }
    }

    private void fetchUserCount() {
        if (mCreateRoomTask == null) {
            mCreateRoomTask = new CreateRoomTask();
            mCreateRoomTask.execute();
        }
    }

    /**
     * Performs the follow through NetworkTasks.CheckFollowInfoTask and treats an ok FollowResult
     * as success, then switches the button to homepage mode.
     */
    class FollowTask extends UserTask<Void, Void, Items.FollowResult> {

        private NetworkTasks.CheckFollowInfoTask mCheckFollowInfo;
        private Button mFollowView;

        public FollowTask(Button v, String anchorId) {
            mCheckFollowInfo = new NetworkTasks.CheckFollowInfoTask(anchorId);
            mFollowView = v;
        }

        @Override
        public Items.FollowResult doInBackground(Void... params) {
            Items.FollowResult result = null;
            // Any exception becomes a null result, which onPostExecute ignores, leaving the button
            // unchanged.
            try {
                result = mCheckFollowInfo.execute();
            } catch (Exception e) {
                YLog.w(this, e.toString(), e);
            }
            return result;
        }

        @Override
        public void onCancelled() {
            // Clears the guard field so a later click can start a new follow.
            mCheckFollowInfo.cancel();
            mCheckFollowInfo = null;
            mFollowTask = null;
        }

        @Override
        public void onPostExecute(Items.FollowResult followResult) {
            mFollowTask = null;
            // A detached fragment or a failed or not-ok result leaves the button unchanged and
            // shows no toast.
            if (getActivity() != null && followResult != null && followResult.isOk()) {
                DictToast.show(getActivity(), "关注成功");
                mFollowView.setText("主页");
                mFollowView.setTag("followed");
            }
        }

    }
    /**
     * Fetches the follow state for one user id; only the first list entry's fo flag is read.
     */
    class CheckFollowTask extends UserTask<Void, Void, List<Items.Fo>> {

        private NetworkTasks.CheckFollowTask mCheckFollowInfo;

        public CheckFollowTask(String talentUserId) {
            mCheckFollowInfo = new NetworkTasks.CheckFollowTask(talentUserId);
        }

        @Override
        public List<Items.Fo> doInBackground(Void... params) {
            List<Items.Fo> result = null;
            try {
                result = mCheckFollowInfo.execute();
            } catch (Exception e) {
                YLog.w(this, e.toString(), e);
            }
            return result;
        }

        @Override
        public void onCancelled() {
            mCheckFollowInfo.cancel();
            mCheckFollowInfo = null;
            mCheckFollowInfoTask = null;
        }

        @Override
        public void onPostExecute(List<Items.Fo> followResult) {
            mCheckFollowInfoTask = null;
            // A null or empty list leaves the button with whatever label the layout gave it.
            if (getActivity() != null && followResult != null && followResult.size() > 0) {
                if (followResult.get(0).fo) {
                    mFollowButton.setText("主页");
                    mFollowButton.setTag("followed");
                } else {
                    mFollowButton.setText("关注主播");
                }
            }
        }

    }

    /**
     * Despite its name, this only fetches the viewer count for mTopicId and shows it in the label.
     */
    class CreateRoomTask extends AsyncTask<Void, Void, Items.UserCount> {

        @Override
        protected Items.UserCount doInBackground(Void... params) {
            // The request path ends with the topic id followed by ".json", so topic "123" requests
            // "123.json".
            String url = "http://data.live.126.net/partake/usercount/" + mTopicId + ".json";
            Request request = new Request.Builder()
                    .url(url)
                    .build();
            try {
                Response response = client.newCall(request).execute();
                // Only a successful response is parsed; otherwise the body is closed and null is
                // returned.
                if (response.isSuccessful()) {
                    Gson gson = new Gson();
                    Items.UserCount roomItem = gson.fromJson(response.body().string(), Items.UserCount.class);
                    Log.d("createRoom","roomItem = "+roomItem);
                    return roomItem;
                }
                response.body().close();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JsonParseException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Items.UserCount userCount) {
            // The guard is cleared before the result is checked, so another fetch can start even
            // after a failure.
            mCreateRoomTask = null;
            if (userCount != null && userCount.isOk()) {
                // The count from msg.user_count is placed into the end-of-broadcast message; for
                // example, a count of 250 ends the second line with 250 followed by the viewers
                // text.
                mOnlineViewText.setText("哎呀，直播已经结束啦！\n"+userCount.msg.user_count+"人看过。");
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            mCreateRoomTask = null;
        }

    }
}

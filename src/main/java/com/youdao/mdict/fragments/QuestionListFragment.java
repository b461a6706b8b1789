/*
 * Shows a pull-to-refresh, load-more list of questions in one of two orderings, hottest or newest,
 * chosen by the ShowType read in onReadBundle. The list is first filled from the local database
 * copy for that ordering. Refreshes and load-mores then go out as Volley GET requests built by
 * getUrl. One shared response listener parses the JSON and uses mStatus to decide whether to
 * replace the list or append deduplicated items, writes the same items back to the database, and
 * posts a message code to mHander, which updates the list view, resets the status and shows
 * toasts. mShowType must be set before onInitControls, getUrl, setDatas or addDatas run, because
 * each of them dereferences it.
 */
package com.youdao.mdict.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.youdao.dict.DictSetting;
import com.youdao.dict.R;
import com.youdao.dict.widget.pulltorefresh.PullToRefreshAndLoadMoreListView;
import com.youdao.dict.widget.pulltorefresh.PullToRefreshReboundListView;
import com.youdao.mdict.adapters.QuestionListAdapter;
import com.youdao.mdict.annotation.ViewId;
import com.youdao.mdict.answerinfo.AnswerInfoActivity;
import com.youdao.mdict.db.WendaDatabaseStore;
import com.youdao.mdict.fragments.base.LoadingViewFragment;
import com.youdao.mdict.imageloader.YDImageLoader;
import com.youdao.mdict.models.Question;
import com.youdao.mdict.request.StringNeedLoginRequest;

import java.util.ArrayList;
import java.util.List;

public class QuestionListFragment extends LoadingViewFragment implements
        View.OnClickListener, AbsListView.OnScrollListener,
        PullToRefreshAndLoadMoreListView.OnLoadMoreListViewListener,
        PullToRefreshReboundListView.OnRefreshListener {

    /**
     * Selects both the server path in getUrl and which cached list in WendaDatabaseStore is read
     * and replaced; it is saved and restored under the key "showType".
     */
    public enum ShowType {
        hottest, newest
    }

    /**
     * refresh is set while a refresh request is pending and loadmore when a load-more is issued;
     * the response listener reads this state to choose between replacing and appending.
     */
    private enum Status {
        refresh, loadmore, normal
    }

    /**
     * Message codes that the listeners post to mHander; each code matches exactly one case in
     * handleMessage, where all list view and toast work happens.
     */
    private static final int MSG_REFRESH_SUCCEED = 1;
    private static final int MSG_REFRESH_NOMORE = 2;
    private static final int MSG_LOADMORE_NOMORE = 3;
    private static final int MSG_LOADMORE_SUCCEED = 4;
    private static final int MSG_NETWORK_ERR = 5;
    private Status mStatus;
    private ShowType mShowType;
    private Gson mGson;
    private RequestQueue mRequests;
    /**
     * The request issued most recently; refreshContent cancels it before starting a new refresh,
     * so two refresh responses never race.
     */
    private StringNeedLoginRequest mCurRequest;
    private Response.ErrorListener mErrListener;
    private Response.Listener mResponseListener;
    private WendaDatabaseStore mDB;
    private YDImageLoader mImageLoader;

    @ViewId(R.id.list)
    private PullToRefreshAndLoadMoreListView mListView;

    @ViewId(R.id.empty_view)
    private View mEmptyView;

    private QuestionListAdapter mAdapter;

    @Override
    public View onCreateView(final LayoutInflater inflater,
            @Nullable final ViewGroup container,
            @Nullable final Bundle savedInstanceState) {
        // Inflated with a null parent, so the root's XML layout params are not resolved against
        // any container.
        return inflater.inflate(R.layout.wenda_list, null);
    }

    /**
     * Created with the no-argument constructor, so it is bound to the looper of the thread that
     * builds the fragment; message handling and view updates run there.
     */
    private Handler mHander = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                // Runs for every code, including errors, so the loading view shown by
                // refreshContent is always dismissed.
                hideLoadingView();
                switch (msg.what) {
                case MSG_REFRESH_SUCCEED:
                    mListView.onRefreshComplete();
                    mStatus = Status.normal;
                    mAdapter.notifyDataSetChanged();
                    Toast.makeText(getActivity(), R.string.refresh_finished,
                            Toast.LENGTH_SHORT).show();
                    break;
                case MSG_LOADMORE_NOMORE:
                    mListView.notifyFinishLoad(true);
                    mStatus = Status.normal;
                    Toast.makeText(getActivity(), R.string.question_no_more,
                            Toast.LENGTH_SHORT).show();
                    break;
                case MSG_LOADMORE_SUCCEED:
                    // false here and true in the no-more case: the footer is told that nothing
                    // more exists only when the server returned an empty page.
                    mListView.notifyFinishLoad(false);
                    mAdapter.notifyDataSetChanged();
                    break;
                case MSG_REFRESH_NOMORE:
                    mListView.onRefreshComplete();
                    mStatus = Status.normal;
                    Toast.makeText(getActivity(), R.string.is_latest,
                            Toast.LENGTH_SHORT).show();
                    break;
                case MSG_NETWORK_ERR:
                    mListView.setNerworkFailed();
                    mStatus = Status.normal;
                    // With nothing listed, the tappable empty view replaces the list so the user
                    // can retry through onClick; if rows are already shown, they stay visible and
                    // only a toast appears.
                    if (mAdapter.getItemCount() == 0) {
                        mListView.setEmptyView(mEmptyView);
                    } else {
                        Toast.makeText(getActivity(), R.string.network_error,
                                Toast.LENGTH_SHORT).show();
                    }
                    break;
                default:
                    break;
                }
            } catch (Exception e) {
            }
        }
    };

    @Override
    protected void onInit() {
        mStatus = Status.normal;
        // Only fields marked with @Expose are mapped, so other Question fields keep their defaults
        // after parsing.
        mGson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation()
                .create();
        mErrListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError err) {
                mHander.sendEmptyMessage(MSG_NETWORK_ERR);
            }
        };
        // Chooses the outcome from mStatus and from whether the page is empty. Example: a refresh
        // that returns [] sends MSG_REFRESH_NOMORE and leaves the current rows as they are.
        mResponseListener = new Response.Listener<String>() {
            @Override
            public void onResponse(String resp) {
                try {
                    // The anonymous TypeToken subclass keeps the generic ArrayList<Question> type
                    // for Gson. A parse exception, or a null result that makes isEmpty throw, ends
                    // in the catch below and is reported as a network error.
                    List<Question> datas = (List<Question>) mGson.fromJson(
                            resp, new TypeToken<ArrayList<Question>>() {
                            }.getType());
                    if (isRefresh()) {
                        if (datas.isEmpty()) {
                            mHander.sendEmptyMessage(MSG_REFRESH_NOMORE);
                        } else {
                            setDatas(datas);
                            mHander.sendEmptyMessage(MSG_REFRESH_SUCCEED);
                        }
                    } else {
                        if (datas.isEmpty()) {
                            mHander.sendEmptyMessage(MSG_LOADMORE_NOMORE);
                        } else {
                            addDatas(datas);
                            mHander.sendEmptyMessage(MSG_LOADMORE_SUCCEED);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    mHander.sendEmptyMessage(MSG_NETWORK_ERR);
                }
            }
        };
        // One queue for each fragment; onDestroy stops it.
        mRequests = Volley.newRequestQueue(getActivity());
    }

    @Override
    protected void onInitControls() {
        mDB = WendaDatabaseStore.getInstance(getActivity());
        mListView.setOnRefreshListener(this);
        mListView.setOnLoadMoreListViewListener(this);
        mListView.setOnScrollListener(this);
        mImageLoader = new YDImageLoader(getActivity());
        mAdapter = new QuestionListAdapter(getActivity(), mImageLoader);
        mListView.setAdapter(mAdapter);
        // Fills the list from the cached list for the current ordering, so rows appear before any
        // network response arrives.
        if (mShowType.equals(ShowType.hottest)) {
            mAdapter.appendItems(mDB.queryHotQuestionList());
        } else {
            mAdapter.appendItems(mDB.queryNewQuestionList());
        }
        mAdapter.notifyDataSetChanged();
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                try {
                    // Reads the item through the list view's own adapter. A null item starts no
                    // screen.
                    Question question = (Question) parent.getAdapter().getItem(
                            position);
                    if (question != null) {
                        Intent intent = new Intent(getActivity(),
                                AnswerInfoActivity.class);
                        Bundle bundle = new Bundle();
                        // The question id travels to AnswerInfoActivity under the key "qid".
                        bundle.putLong("qid", question.id);
                        intent.putExtras(bundle);
                        getActivity().startActivity(intent);
                    }
                } catch (Exception e) {
                }
            }
        });
        mEmptyView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.empty_view:
            // Removes the empty view before retrying, so the list area is shown while the refresh
            // runs.
            mListView.setEmptyView(null);
            refreshContent();
            break;
        // 点击了头部的关注区域
        case R.id.follow_content:
            // TODO 需要添加跳转
            Toast.makeText(getActivity(), "请在" + this.getClass().getSimpleName() + "添加跳转",
                    Toast.LENGTH_LONG).show();
            break;
        // 点击了头部的回答区域
        case R.id.answer_content:
            // TODO 需要添加跳转
            Toast.makeText(getActivity(), "请在" + this.getClass().getSimpleName() + "添加跳转",
                    Toast.LENGTH_LONG).show();
            break;
        }
    }

    @Override
    protected void onReadBundle(final Bundle savedInstanceState) {
        // Saved state wins when present, otherwise the fragment arguments are used; either bundle
        // must hold a ShowType under "showType" for the later equals calls to work.
        Bundle bundle = savedInstanceState == null ? getArguments()
                : savedInstanceState;
        mShowType = (ShowType) bundle.getSerializable("showType");
    }

    @Override
    public void onListViewLoadMore() {
        loadMoreContent();
    }

    @Override
    public void onRefresh() {
        refreshContent();
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
            int visibleItemCount, int totalItemCount) {
    }

    private int preScrollState = -1;

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Image loading pauses while the list flings and resumes on any other scroll state, so
        // rows that only fly past do not queue image work.
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
            mImageLoader.stopProcessingQueue();
        } else {
            mImageLoader.startProcessingQueue();
        }
        preScrollState = scrollState;
    }

    // ====自定义方法====//

    /**
     * 主动刷新
     */
    public void activeRefresh() {
        // Shows the pull header in its refreshing state from code, then takes the same path as a
        // user pull.
        mListView.setRefreshing();
        refreshContent();
    }

    /**
     * Used for refresh results: it replaces the adapter rows and overwrites the cached list for
     * the current ordering. The true flag here and false in addDatas set the two write modes of
     * the store.
     */
    private void setDatas(List<Question> datas) {
        if (datas != null) {
            mAdapter.clearItems();
            mAdapter.appendItems(datas);
            if (mShowType.equals(ShowType.hottest)) {
                mDB.replaceHotQuestionList(datas, true);
            } else {
                mDB.replaceNewQuestionList(datas, true);
            }
        }
    }

    /**
     * Appends only items whose id is not already listed. Example: rows 5,4,3 and a page 3,2,1 give
     * temps 2,1; only those reach the adapter and the database. Items repeated within the incoming
     * page are not checked against each other, because length is read once before any append.
     */
    private void addDatas(List<Question> datas) {
        if (datas != null) {
            boolean isDuplicated = false;
            int length = mAdapter.getCount();
            List<Question> temps = new ArrayList<Question>(datas.size());
            for (Question temp : datas) {
                for (int i = 0; i < length; i++) {
                    Question item = mAdapter.getItem(i);
                    if (item.id == temp.id) {
                        isDuplicated = true;
                        break;
                    }
                    isDuplicated = false;
                }
                if (!isDuplicated) {
                    temps.add(temp);
                }
            }
            mAdapter.appendItems(temps);
            if (mShowType.equals(ShowType.hottest)) {
                mDB.replaceHotQuestionList(temps, false);
            } else {
                mDB.replaceNewQuestionList(temps, false);
            }
        }
    }

    /**
     * 刷新
     */
    private void refreshContent() {
        // The loading view stays up until mHander handles the matching result message.
        showLoadingView();
        // Cancels whichever request is pending, refresh or load-more, and resets the footer so a
        // cancelled load-more does not leave it spinning.
        if (mCurRequest != null) {
            mCurRequest.cancel();
            mListView.notifyFinishLoad(false);
        }
        mStatus = Status.refresh;
        mCurRequest = new StringNeedLoginRequest(Request.Method.GET, getUrl(true),
                mResponseListener, mErrListener);
        mRequests.add(mCurRequest);
    }

    private void loadMoreContent() {
        // A load-more started while a refresh is pending is dropped and its footer reset, so the
        // pending refresh stays tracked and its response still replaces the list.
        if (isRefresh()) {
            mListView.notifyFinishLoad(false);
            return;
        }
        mStatus = Status.loadmore;
        mCurRequest = new StringNeedLoginRequest(Request.Method.GET, getUrl(false),
                mResponseListener, mErrListener);
        mRequests.add(mCurRequest);
    }

    /**
     * Refreshes, and any load on an empty list, fetch the first page. Load-more for newest pages
     * by the last item's id (?end=id). Load-more for hottest pages by offset (?startpos=count).
     * Example: hottest with 20 rows gives .../hottest?startpos=20.
     */
    private String getUrl(final boolean isRefresh) {
        StringBuilder urlBuilder = new StringBuilder();
        urlBuilder.append(DictSetting.WENDA_GET_URL);
        if (mShowType.equals(ShowType.newest)) {
            urlBuilder.append("/latest");
            if (!isRefresh && mAdapter.getCount() > 0) {
                urlBuilder.append("?end=")
                        .append(mAdapter.getLastItem().id);
            }
        } else {
            urlBuilder.append("/hottest");
            if (!isRefresh && mAdapter.getCount() > 0) {
                urlBuilder.append("?startpos=").append(mAdapter.getCount());
            }
        }
        return urlBuilder.toString();
    }

    /**
     * mStatus is set in onInit, so this is non-null once initialisation has run.
     */
    private boolean isRefresh() {
        return mStatus.equals(Status.refresh);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mRequests != null) {
            // Stops the queue's dispatchers when the fragment goes away.
            mRequests.stop();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Written under the same key that onReadBundle reads, so the ordering survives recreation.
        outState.putSerializable("showType", mShowType);
    }
}

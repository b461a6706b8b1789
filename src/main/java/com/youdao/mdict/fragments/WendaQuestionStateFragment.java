/*
 * Shows the user's question-state notices in a list that refreshes when pulled down and loads more
 * at the bottom. When the view is created, the adapter is filled from the local database cache and
 * a background fetch starts at once. Pull-to-refresh, load-more and a tap on the empty message
 * each start another fetch. Each fetch builds its URL from the times of the first or last adapter
 * item, parses the JSON array with Gson and keeps only items of type answer. A first-page result
 * replaces the adapter data and the cached list and sends a mark-all-read request, while a
 * load-more result is appended.
 */
package com.youdao.mdict.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Toast;

import com.android.volley.toolbox.ImageLoader;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.youdao.dict.DictSetting;
import com.youdao.dict.R;
import com.youdao.dict.common.User;
import com.youdao.dict.common.utils.DictHttpClient;
import com.youdao.dict.common.utils.UserTask;
import com.youdao.dict.env.Env;
import com.youdao.dict.widget.pulltorefresh.PullToRefreshAndLoadMoreListView;
import com.youdao.dict.widget.pulltorefresh.PullToRefreshReboundListView;
import com.youdao.mdict.activities.WendaNoticeCenterActivity;
import com.youdao.mdict.activities.base.DictBaseActivity;
import com.youdao.mdict.adapters.WendaQuestionStateAdapter;
import com.youdao.mdict.db.WendaDatabaseStore;
import com.youdao.mdict.imageloader.YDImageLoader;
import com.youdao.mdict.models.WendaQuestionStateInfo;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * [问我状态中心]
 */
public class WendaQuestionStateFragment extends Fragment implements View.OnClickListener,
		PullToRefreshAndLoadMoreListView.OnLoadMoreListViewListener, PullToRefreshReboundListView.OnRefreshListener
{
	private PullToRefreshAndLoadMoreListView	mListView			= null;
	private ImageLoader							mImageLoader		= null;
	private WendaQuestionStateAdapter			mAdapter			= null;
	private View								mEmptyView			= null;
	/**
	 * Assigned in initViewsState before the first fetch starts; onPostExecute writes fetched lists
	 * through it.
	 */
	private WendaDatabaseStore	mDB=null;//数据库处理
	/**
	 * Fetches one page of notices in the background. mIsManual is true for pull-to-refresh and
	 * load-more: it turns off the activity waiting view and, on refresh, asks only for items newer
	 * than the first one shown. mIsLoadmore appends instead of replacing and asks for items older
	 * than the last one shown.
	 */
	class UpdateQuestionStateInfoTask extends UserTask<Void, Void, ArrayList<WendaQuestionStateInfo>>
	{

		private boolean	mIsManual;
		private boolean	mIsLoadmore;

		public UpdateQuestionStateInfoTask(boolean isManual, boolean isLoadmore)
		{
			super();
			mIsManual = isManual;
			mIsLoadmore = isLoadmore;
		}

		@Override
		public ArrayList<WendaQuestionStateInfo> doInBackground(Void... params)
		{
			ArrayList<WendaQuestionStateInfo> questionStateInfoList = null;
			Map<String, String> header = User.getInstance().getCookieHeader();
			// A null reply leaves the list null, which onPostExecute treats as a failed fetch.
			String jsonStr = DictHttpClient.getString(getUrl(mIsManual, mIsLoadmore), header, null);
			if (jsonStr != null)
			{
				Log.e("jsonstr",jsonStr);
				Gson g = new Gson();
				// The anonymous TypeToken subclass keeps the generic element type, so Gson builds
				// WendaQuestionStateInfo objects rather than maps.
				java.lang.reflect.Type t = new TypeToken<ArrayList<WendaQuestionStateInfo>>()
				{

				}.getType();
				questionStateInfoList = g.fromJson(jsonStr, t);
				Log.e("ArrayList<WendaQuestionStateInfo> questionStateInfoList","WendaQuestionStateInfo");
			}
			return questionStateInfoList;
		}

		@Override
		public void onPostExecute(ArrayList<WendaQuestionStateInfo> questionStateInfoList)
		{
			super.onPostExecute(questionStateInfoList);
			// Stops before touching views or casting the activity once the fragment is detached;
			// in that case the refresh header is not reset.
			if (getActivity() == null)
				return;
			// Hides the waiting view only for the automatic fetches that showed it in
			// onPreExecute.
			if (!mIsManual)
			{
				((DictBaseActivity) getActivity()).hideWaitingView();
			}
			// Filtering can empty a non-empty reply: three items with no answer among them give an
			// empty list and take the no-data branch below. A null reply stays null and takes the
			// failure branch.
			ArrayList<WendaQuestionStateInfo> questionStateInfoList2 = getTypeOfWendaAnswer(questionStateInfoList);
			if (!mIsLoadmore)
			{
				if (questionStateInfoList2 != null && !questionStateInfoList2.isEmpty())// 获取成功
				{
					mAdapter.setData(questionStateInfoList2);
					// Saves the fresh list so the next onCreateView can show it from the cache
					// before the network reply arrives.
					mDB.replaceNoticeCenterQuestionStateList(questionStateInfoList2, true);
					// Marks all wenda messages read on the server once a first page has loaded.
					new MarkMassageReadTask().execute();
					// Toasts in this method appear only when the activity reports a tab count of
					// zero.
					if (((WendaNoticeCenterActivity) getActivity()).getTabCount() == 0)
					{

						Toast.makeText(getActivity(), R.string.update_success, Toast.LENGTH_LONG).show();
					}
					mListView.notifyFinishLoad(false);
				}
				else if (questionStateInfoList2 == null)// 获取失败
				{
					if (((WendaNoticeCenterActivity) getActivity()).getTabCount() == 0)
					{
						Toast.makeText(getActivity(), R.string.update_fail, Toast.LENGTH_LONG).show();
					}
					mListView.notifyFinishLoad(false);
					mListView.setNerworkFailed();
				}
				else if (questionStateInfoList2.isEmpty())// 没有数据
				{
					// The empty message appears only when no cached items remain; any cached list
					// stays on screen.
					if (mAdapter == null || mAdapter.isEmpty())
					{
						mEmptyView.setVisibility(View.VISIBLE);
					}
					if (getActivity() != null && ((WendaNoticeCenterActivity) getActivity()).getTabCount() == 0)
					{
						Toast.makeText(getActivity(), R.string.nomore_update, Toast.LENGTH_LONG).show();
					}
				}
			}
			else
			{
				if (questionStateInfoList2 != null && !questionStateInfoList2.isEmpty())// 获取成功
				{
					// Appends to the adapter's own list, so notifyDataSetChanged is needed for the
					// list view to redraw.
					mAdapter.getData().addAll(questionStateInfoList2);
					mAdapter.notifyDataSetChanged();
					mListView.notifyFinishLoad(false);
				}
				else if (questionStateInfoList2 != null && questionStateInfoList2.isEmpty())// 没有数据
				{
					// This is the only notifyFinishLoad call that passes true, made when a
					// load-more page brings no answer items.
					mListView.notifyFinishLoad(true);
				}
				else
				{
					mListView.notifyFinishLoad(false);
					mListView.setNerworkFailed();
				}
			}
			// Runs for every outcome while attached, so the pull-to-refresh header always closes.
			mListView.onRefreshComplete();
		}

		@Override
		public void onPreExecute()
		{
			super.onPreExecute();
			if (!mIsManual)
			{
				((DictBaseActivity) getActivity()).showWaitingView();
			}
		}
	}

	/**
	 * 
	 * @param isManual
	 *            是否属于手动刷新
	 * 
	 * @param isLoadmore
	 *            true加载更多 false最新
	 */
	private String getUrl(boolean isManual, boolean isLoadmore)
	{
		// Picks the query from the adapter state and the mode. Take items whose first time is 500
		// and last time is 100: an automatic fetch adds &unread=true, a pull-to-refresh adds
		// &unread=true&starttime=500, and a load-more adds &endtime=100. With no items, every
		// mode, load-more included, adds only &unread=true.
		StringBuilder sb = new StringBuilder();
		sb.append(DictSetting.MESSAGE_CENTER_URL).append("app=wenda&").append("userid=").append(User.getInstance().getUserid())
				.append(Env.agent().getCommonInfo());
		if (mAdapter != null && !mAdapter.isEmpty())
		{
			if (!isLoadmore)
			{
				sb.append("&unread=true");
				if (isManual)
				{
					sb.append("&starttime=").append(mAdapter.getFirstItem().getTime());
				}
			}
			else
			{
			    Log.e("load more", "load more");
				sb.append("&endtime=").append(mAdapter.getLastItem().getTime());
			}
		}
		else
		{
			sb.append("&unread=true");
		}
		Log.e("getUrl",sb.toString());
		return sb.toString();
	}//end getUrl
	/*
	 * 获取回答提问者的item 剔除掉回答被赞的item，问题被赞的item
	 */
	private ArrayList<WendaQuestionStateInfo> getTypeOfWendaAnswer(ArrayList<WendaQuestionStateInfo> organizeQuestion)
	{
		// Returns null for null input and the same empty list for empty input, so the caller can
		// tell a failure from no data. Otherwise it returns a new list of the answer items in
		// their original order.
		ArrayList<WendaQuestionStateInfo> organizeAnswerList = null;
		if (organizeQuestion != null && !organizeQuestion.isEmpty())
		{
			organizeAnswerList = new ArrayList<WendaQuestionStateInfo>();
			for (WendaQuestionStateInfo info : organizeQuestion)
			{
				if (info.getType().equals("answer"))
				{
					organizeAnswerList.add(info);
				}
			}
		}
		else
		{
			organizeAnswerList = organizeQuestion;
		}
		return organizeAnswerList;
	}//end getTypeOfWendaAnswer
	/**
	 * Inflates the layout and looks up the views. It must read the activity's image loader before
	 * initViewsState builds the adapter with it.
	 */
	private View initViews(LayoutInflater inflater, ViewGroup container)
	{
		View fragmentView = inflater.inflate(R.layout.wenda_question_state_fragment, container, false);
		mListView = (PullToRefreshAndLoadMoreListView) fragmentView.findViewById(R.id.wenda_question_state_fragment_listview);
		mListView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
		mEmptyView = fragmentView.findViewById(R.id.wenda_question_state_fragment_empty_message);
		mEmptyView.setVisibility(View.GONE);
		mImageLoader = ((DictBaseActivity) getActivity()).getImageLoader();
		initViewsState();
		return fragmentView;
	}//end initViews
	private void initViewsState()
	{
		// listview refresh
		mListView.setHeaderDividersEnabled(false);
		mListView.setFooterDividersEnabled(false);
		mListView.setOnLoadMoreListViewListener(WendaQuestionStateFragment.this);
		mListView.setOnRefreshListener(this);
		mEmptyView.setOnClickListener(this);
		// 数据库处理
		mDB = WendaDatabaseStore.getInstance(getActivity());
		// The adapter starts with the cached list, which getUrl then uses to pick the query for
		// the first fetch.
		mAdapter = new WendaQuestionStateAdapter(getActivity(), mDB.queryNoticeCenterQuestionStateList(), mImageLoader);
		mListView.setAdapter(mAdapter);
		// 数据处理
		new UpdateQuestionStateInfoTask(false, false).execute();
	}//end initViewsState

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.wenda_question_state_fragment_empty_message:
				// Retries a first-page fetch with the waiting view and hides the message until the
				// result decides again.
				new UpdateQuestionStateInfoTask(false, false).execute();
				mEmptyView.setVisibility(View.GONE);
				break;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		return initViews(inflater, container);
	}

	@Override
	public void onListViewLoadMore()
	{
		// Load-more asks for items older than the last adapter item; with an empty adapter, getUrl
		// falls back to the unread query.
		if (mAdapter != null)
		{
			new UpdateQuestionStateInfoTask(true, true).execute();
		}
	}

	/**
	 * 滑动事件监听
	 */

	private int preScrollState=-1;
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
	{
		
	}
	/**
	 * Pauses image loading while the list flings and resumes it in any other scroll state. The
	 * cast requires the activity's image loader to be a YDImageLoader, or it throws
	 * ClassCastException.
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState)
	{
		// SCROLL_STATE_FLING：甩状态下更新就有可能出现错乱，所以还是不更新较保险
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING)
		{
			((YDImageLoader) mImageLoader).stopProcessingQueue();
		}
		else
		{
			((YDImageLoader) mImageLoader).startProcessingQueue();
		}
		preScrollState = scrollState;
	}
	
	@Override
	public void onRefresh()
	{
		// A manual refresh without load-more, which asks only for items newer than the first one
		// shown.
		new UpdateQuestionStateInfoTask(true, false).execute();
	}
	/**
	 * Sends a mark-all-read request for wenda messages with the user's cookie header and reports
	 * whether the reply's error field is zero. Nothing uses the result afterwards.
	 */
	class MarkMassageReadTask extends UserTask<Void, Void, Boolean> 
	{
		@Override
		public Boolean doInBackground(Void...params)
		{
			StringBuilder sb = new StringBuilder();
			sb.append("http://dict.example/message/markread?messageid=all&app=wenda&")
			.append("userid=")
			.append(User.getInstance().getUserid())
			.append(Env.agent().getCommonInfo());
			Map<String, String> header = User.getInstance().getCookieHeader();
			String jsonStr = DictHttpClient.getString(sb.toString(), header, null);
			if (jsonStr != null)
			{
				try
				{
					JSONObject jobj=new JSONObject(jsonStr);
					// optLong returns 0 for a missing key, so a JSON reply without an error field
					// also counts as success.
					if(jobj.optLong("error")==0l)
					   return true;
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}
				// Logs the body of any reply that did not count as success, including ones that
				// failed to parse.
				Log.e("jsonstr",jsonStr);
			}
			return false;
		}
		@Override
		public void onPostExecute(Boolean isSuccess)
		{
			super.onPostExecute(isSuccess);
		}
		@Override
		public void onPreExecute()
		{
			super.onPreExecute();
		}
	}
}//class end

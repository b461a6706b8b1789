/*
 * Shows the home screen: a header card area above a two-column waterfall of cards, loaded one day
 * at a time. UpdateContentTask reads a day's JSON items from the local store or the server, merges
 * and sorts them, and hands them to addItem. addItem sends header styles to the galaxy view and
 * posts each other card to mainHandler, which appends it to the shorter column and records its
 * running bottom offset in pinMark. Scroll callbacks use pinMark with lineIndex, topIndex and
 * bottomIndex to reload cards near the viewport and recycle distant ones, so all per-column state
 * must always be reset together. After each load, app recommendation cards are read from a local
 * file or the network and inserted at server-given positions.
 */
package com.youdao.dict.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.speech.RecognizerIntent;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.youdao.bisheng.debug.Logger;
import com.youdao.dict.common.utils.NetworkUtils;
import com.youdao.bisheng.utils.StringUtils;
import com.youdao.dict.DictSetting;
import com.youdao.dict.R;
import com.youdao.dict.activity.DictQueryActivity;
import com.youdao.dict.ad.InjectBottomAd;
import com.youdao.dict.common.HttpBase;
import com.youdao.dict.common.User;
import com.youdao.dict.common.utils.AnimUtils;
import com.youdao.dict.common.utils.ApkDownloadUtil;
import com.youdao.dict.common.utils.DictHttpClient;
import com.youdao.dict.common.utils.HomeDatabaseStore;
import com.youdao.dict.common.utils.PreferenceUtil;
import com.youdao.dict.common.utils.UserTask;
import com.youdao.dict.common.utils.Util;
import com.youdao.dict.env.Env;
import com.youdao.dict.env.PreferenceSetting;
import com.youdao.dict.model.AppRecommendInfo;
import com.youdao.dict.model.ClubInfo;
import com.youdao.dict.statistics.Stats;
import com.youdao.dict.widget.HomeGalaxyView;
import com.youdao.dict.widget.HomeMeteorView;
import com.youdao.dict.widget.HomeSearchBar;
import com.youdao.dict.widget.LazyScrollView;
import com.youdao.dict.widget.pulltorefresh.PullToRefreshContainer;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeFragment2 extends Fragment implements HomeSearchBar.VoiceClickListener,
		LazyScrollView.OnScrollListener,
		View.OnClickListener, HomeGalaxyView.HomeGalaxyListener, PullToRefreshContainer.OnRefreshListener {

	/**
	 * Request code that lets onActivityResult recognise the speech recognition result.
	 */
	private static final int VOICE_RECOGNITION_REQUEST_CODE = 1;

	/**
	 * What codes for mainHandler: add one card, trigger an automatic refresh, or run a coalesced
	 * relayout.
	 */
	static final int ADD_ITEM_MSG = 1;
	static final int REFRESH_DATA_MSG = 5;
    static final int REFRESH_LAYOUT_MSG = 3;
	/**
	 * Every per-column array and the fallLayouts list are sized or indexed by this count.
	 */
	final static int columnCount = 2;
	final static int pageLength = 2;

	Typeface libertineTypeface;
	Typeface dejavuTypeface;

	SharedPreferences prefs;
	UpdateContentTask contentTask;

    private HomeGalaxyView galaxyView;
    private PullToRefreshContainer waterFallRefreshView;

    HomeSearchBar searchBar, topBar;
	LinearLayout leftFallLayout, rightFallLayout;
	ArrayList<LinearLayout> fallLayouts;
	/**
	 * Per column, one entry per added card holding the column's total height after that card, so
	 * each entry is that card's bottom offset inside the column.
	 */
	ArrayList<Integer>[] pinMark;
	/**
	 * Running pixel height of each column, used to pick the shorter column for the next card.
	 */
	private int[] layoutHeights = new int[columnCount];
	View gotoTopBtn;
	View maskView;
	TextView loadingView;

	int itemWidth;
	int scrollHeight;

	/**
	 * Index of the last card added per column; -1 means the column is empty.
	 */
	int[] lineIndex;
	/**
	 * Per column, the last card currently reloaded in the visible window; -1 means none.
	 */
	int[] bottomIndex;
	/**
	 * Per column, the first card not yet recycled above the window.
	 */
	int[] topIndex;

	/**
	 * The header is filled only once per reset; later header-style items are dropped or become
	 * cards.
	 */
	boolean isHeadFilled;

	LazyScrollView galaxyFallView;

	int taskCount;

	/**
	 * Date of the next page to load; it steps back one day after each successful load.
	 */
	Date datePos;

    private Date date = new Date();
	private int statsNum = 0;
	/**
	 * Becomes true once recommendation cards have been placed; it gates checkAppInstall and stops
	 * further club info loads.
	 */
	private boolean isNeedCheckInstall = false;
	/**
	 * The first club info load reads the local file; later loads may use the network.
	 */
	private boolean isNeedReadLocal = true;
	/**
	 * Next index into the server's list of insert positions.
	 */
	private int positionShowed = 0;
	/**
	 * Scroll Y at the last window recompute in onAutoScroll.
	 */
	private int lastX = 0;
	private ArrayList<String> matchs = null;
	
	Handler mainHandler = new Handler(){

		// Returns the index of the smallest value, with ties going to the lower index: {300, 200}
		// gives 1, and {0, 0} gives 0.
		private int getMinValue(int[] array){
			int m = 0;
			int length = array.length;
			for(int i = 0; i < length; i++){
				if(array[i] < array[m]){
					m = i;
				}
			}
			return m;
		}
		
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case ADD_ITEM_MSG:
				// The card goes into the shorter column so both columns grow evenly.
				int mini = getMinValue(layoutHeights);
				View item = (View) msg.obj;
                int position = msg.arg1;
				if (item != null) {
                    // Measures with an exact width and a zero (unspecified) height spec, so the
                    // card reports its natural height before it is attached.
                    int w = View.MeasureSpec.makeMeasureSpec(itemWidth, View.MeasureSpec.EXACTLY);
                    item.measure(w, 0);
                    int height = item.getMeasuredHeight();
                    ViewGroup.LayoutParams lp = item.getLayoutParams();
                    if (lp == null) {
                        lp = new ViewGroup.LayoutParams(itemWidth, height);
                    } else {
                        lp.height = height;
                    }
                    item.setLayoutParams(lp);
					lineIndex[mini]++;
                    // A position of -1 or one past the column's child count appends the card;
                    // recommendation cards pass a server position to insert mid-column.
                    if (position >= 0 && position < fallLayouts.get(mini).getChildCount()) {
                        fallLayouts.get(mini).addView((View) msg.obj, position);
                    } else {
                        fallLayouts.get(mini).addView((View) msg.obj);
                    }
                    // Each add posts a delayed relayout, and handling it removes the rest that are
                    // pending, so a burst of adds causes one requestLayout.
                    sendEmptyMessageDelayed(REFRESH_LAYOUT_MSG, 1000);
					// Example: heights {0, 0} and a 250 px card go to column 0, giving
					// layoutHeights[0] = 250 and pinMark[0] = [250]; the next card goes to column
					// 1.
					layoutHeights[mini] += height;
					pinMark[mini].add(layoutHeights[mini]);
				}
				break;
            case REFRESH_LAYOUT_MSG:
                removeMessages(REFRESH_LAYOUT_MSG);
                galaxyFallView.requestLayout();
                break;
			case REFRESH_DATA_MSG:
				refreshGalaxy(false);
				break;
			}
		};
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());

		// Columns start empty (-1 indexes); topIndex stays 0 from array initialisation.
		pinMark = new ArrayList[columnCount];
		lineIndex = new int[columnCount];
		bottomIndex = new int[columnCount];
		topIndex = new int[columnCount];

		for (int i = 0; i < pinMark.length; i++) {
			pinMark[i] = new ArrayList<Integer>();
			lineIndex[i] = -1;
			bottomIndex[i] = -1;
		}
		
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// A missing (null) or unparsable stored date lands in the catch, so paging starts from
		// today.
		String lastRefreshDate = prefs.getString("lastRefreshDate", null);
		try {
			datePos = SDF.parse(lastRefreshDate);
		} catch (Exception e) {
			datePos = new Date();
		}

		// The first page loads only if no paging task is already running; onPostExecute clears
		// contentTask when it finishes.
		if (contentTask == null) {
			contentTask = new UpdateContentTask();
			contentTask.execute();
		}
		
		// An automatic refresh follows one second later only when the update preference allows
		// network use now.
		if(shouldRequestWeb()){
			mainHandler.sendEmptyMessageDelayed(REFRESH_DATA_MSG, 1000);
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.home_page, container, false);

        // 顶部星球
        galaxyView = (HomeGalaxyView) v.findViewById(R.id.home_galaxy_view);
        galaxyView.setListener(this);

        // 文字部分
        SimpleDateFormat coverDateFormat = new SimpleDateFormat("MMMM dd", Locale.ENGLISH);
        SimpleDateFormat coverWeekFormat = new SimpleDateFormat("EEEE", Locale.ENGLISH);
        galaxyView.updateDate(coverDateFormat.format(this.date), coverWeekFormat.format(this.date));

        waterFallRefreshView = (PullToRefreshContainer) v.findViewById(R.id.waterfall_pull_refresh_view);
        waterFallRefreshView.setOnRefreshListener(this);

        galaxyFallView = (LazyScrollView) v.findViewById(R.id.waterfall_scroll);
		galaxyFallView.setOnScrollListener(this);
        // The scroll view is the child that the pull-to-refresh container drags.
        waterFallRefreshView.setPullToRefreshChild(galaxyFallView);

		searchBar = (HomeSearchBar) v.findViewById(R.id.search_bar);
		searchBar.setOnVoiceClickLisnter(this);
	    // The tags tell the inline search bar apart from the floating one shown while scrolled.
	    searchBar.setTag("home");

		topBar = (HomeSearchBar) v.findViewById(R.id.top_search_bar);
		topBar.setOnVoiceClickLisnter(this);
	    topBar.setTag("flow");

		gotoTopBtn = v.findViewById(R.id.goto_top);
		gotoTopBtn.setOnClickListener(this);

		maskView = v.findViewById(R.id.mask);

		leftFallLayout = (LinearLayout) v.findViewById(R.id.left_fall);
		rightFallLayout = (LinearLayout) v.findViewById(R.id.right_fall);
		
		// Each card is half the screen width minus 4 dp; addItem's measuring depends on this
		// width.
		itemWidth = Env.agent().screenWidth() / 2 - Util.dip2px(getActivity(), 4);
		
		fallLayouts = new ArrayList<LinearLayout>();
		fallLayouts.add(leftFallLayout);
		fallLayouts.add(rightFallLayout);

		isHeadFilled = false;

		loadingView = (TextView) v.findViewById(R.id.loading);
        // Only the left compound drawable is animated, and only if it is an AnimationDrawable.
        Drawable cloud = loadingView.getCompoundDrawables()[0];
        if (cloud instanceof AnimationDrawable) {
            ((AnimationDrawable) cloud).start();
        }
		return v;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

    @Override
	public void onResume() {
		super.onResume();
		// Re-checks app install status on resume, but only after recommendation cards have been
		// placed.
		checkAppInstall();
	}

    @Override
	public void onPause() {
		super.onPause();
	}

    @Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 接收语音识别结果
		if (requestCode == VOICE_RECOGNITION_REQUEST_CODE) {
			if (resultCode == Activity.RESULT_OK) {
               
				// The dialog callback reads matchs when an item is clicked, so the field holds the
				// current candidate list.
				if(matchs != null){
					matchs.clear();
				}
				matchs = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
				// Several candidates open a chooser, exactly one queries it directly, and an empty
				// list does nothing.
				if (matchs.size() > 1) {
					new AlertDialog.Builder(getActivity()).setTitle(R.string.voice_recog_result)
							.setItems(matchs.toArray(new CharSequence[] {}), new DialogInterface.OnClickListener() {

										@Override
										public void onClick(DialogInterface dialog, int item) {
                                            String selWord = matchs.get(item);
                                            startQuery(selWord);

                                            Stats.doEventStatistics("dict", "dict_recognize_speech", "selected", null, null, selWord);
										}
									}).setOnCancelListener(new DialogInterface.OnCancelListener() {

										@Override
										public void onCancel(DialogInterface dialog) {
                                            Stats.doEventStatistics("dict", "dict_recognize_speech", "cancel", null, null, null);
                                        }
                                    }).create().show();
				} else if (matchs.size() == 1) {
                    startQuery(matchs.get(0));

					Stats.doEventStatistics("dict", "dict_recognize_speech", "success", null, null, matchs.get(0));
				}
			} else {
				// On failure the result code is recorded as a string.
				Stats.doEventStatistics("dict", "dict_recognize_speech", "fail", null, "" + resultCode, null);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

    // 启动查询界面
    private void startQuery(String query) {
        Intent i = new Intent(getActivity(), DictQueryActivity.class);
        i.putExtra("query", query);
        startActivity(i);
    }

	@Override
	public void onVoiceClick() {
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        // When no activity handles speech recognition the call throws, and the click does nothing.
        try {
            startActivityForResult(intent, VOICE_RECOGNITION_REQUEST_CODE);
        } catch (Exception e) {
        }
	}

    // 刷新星球数据
    private void refreshGalaxy(boolean isManual) {
        // A refresh uses its own task, not contentTask, so it does not block paging; isRefresh
        // makes it load today and replace both columns.
        UpdateContentTask task = new UpdateContentTask();
        task.isRefresh = true;
        task.isManual = isManual;
        // A non-manual refresh lets onPreExecute choose "first" or "auto".
        if (isManual) task.updateType = "pulldown";
        task.execute();
    }

	private void addItem(ArrayList<JSONObject> jsonArray) {
		// The task may finish after the fragment is detached; there is then no context to inflate
		// with.
		if (getActivity() == null) {
			return;
		}
		
		ArrayList<JSONObject> headData = new ArrayList<JSONObject>();

        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		for (int i = 0; i < jsonArray.size(); ++i) {
			JSONObject currJson = jsonArray.get(i);
            // Routing: clear_by_id deletes a stored item; daily goes to the header only while it
            // is unfilled and otherwise becomes a card; frame styles go to the header only while
            // it is unfilled and are dropped after; every other style becomes a card.
            if ("clear_by_id".equals(currJson.opt("style"))) {
                // 云栈ID清除
                HomeDatabaseStore.getInstance(getActivity()).removeById(currJson.optLong("id"));
            } else {
                if (!isHeadFilled && "daily".equals(currJson.opt("style"))) {
                    headData.add(currJson);
                } else if ("2ndframe".equals(currJson.opt("style"))
                        || "3rdframe".equals(currJson.opt("style"))
                        || "4thframe".equals(currJson.opt("style"))
                        || "5thframe".equals(currJson.opt("style"))) {
                    if (!isHeadFilled){
                        headData.add(currJson);
                    }
                } else {
                    View item = inflater.inflate(R.layout.main_meteor_view, null);
                    HomeMeteorView meteorView = ((HomeMeteorView) item);
                    meteorView.setPageType("index");
                    meteorView.setData(currJson);
                    Message msg = mainHandler.obtainMessage(ADD_ITEM_MSG, item);
                    // arg1 = -1 tells mainHandler to append the card.
                    msg.arg1 = -1;
                    msg.sendToTarget();

                    // statsNum is only ever incremented, so impressions are reported for the first
                    // six cards since the fragment was created.
                    if (statsNum < 6) {
                        Stats.infolineShownStats(currJson.optString("id"), currJson.optString("style"), currJson.optString("version"));
                    }
                    statsNum++;
                }
            }
		}
		
		// The header is set once per reset even when headData is empty.
		if (!isHeadFilled) {
            galaxyView.setData(headData);
			isHeadFilled = true;
		}
	}

	@Override
	public void onBottom() {
		// get more data
		try {
			// Only one paging task runs at a time; repeated bottom events are ignored until it
			// finishes.
			if (contentTask == null) {
				contentTask = new UpdateContentTask();
				contentTask.updateType = "pullup";
				contentTask.execute();
			}
		} catch (Exception e) {
			e.printStackTrace(System.err);
		}
	}

	@Override
	public void onTop() {
	}

	@Override
	public void onIdle() {
		// When scrolling stops below the inline search bar, the floating bar hides.
		if(galaxyFallView.getScrollY() > searchBar.getBottom()){
			AnimUtils.setVisibilityWithAnim(topBar, View.GONE);
		}
	}

	@Override
	public void onAutoScroll(int l, int t, int oldl, int oldt) {

		// The viewport height is cached on the first scroll and sets the size of the load window.
		if (scrollHeight == 0) {
			scrollHeight = galaxyFallView.getHeight();
		}

		// A mask shows only within 20 px of the top.
		if (t < 20) {
			maskView.setVisibility(View.VISIBLE);
		} else {
			maskView.setVisibility(View.GONE);
		}
		// Past the inline bar's top, adjusted for the floating bar's padding, the floating bar and
		// go-to-top button take over. Past its bottom, the floating bar follows scroll direction,
		// with a 10 px dead zone.
		if(t > searchBar.getTop() - topBar.getPaddingTop()){
			if(t>searchBar.getBottom()){
                if (t > oldt + 10){
                    AnimUtils.setVisibilityWithAnim(topBar, View.GONE);
                } else if (t < oldt - 10){
                    AnimUtils.setVisibilityWithAnim(topBar, View.VISIBLE);
                }
			}else{
				AnimUtils.setVisibilityWithoutAnim(topBar, View.VISIBLE);
			}
			AnimUtils.setVisibilityWithAnim(gotoTopBtn, View.VISIBLE);
			searchBar.setVisibility(View.INVISIBLE);
		} else {
            AnimUtils.setVisibilityWithoutAnim(topBar, View.GONE);
			AnimUtils.setVisibilityWithAnim(gotoTopBtn, View.GONE);
			searchBar.setVisibility(View.VISIBLE);
		}

        // 回收卡片的滚动阈值
        final int RECYCLE_SCROLL_THRESHOLD = 400;
        // The load/recycle window is only recomputed after the scroll has moved at least
        // RECYCLE_SCROLL_THRESHOLD (400 px) from the position stored in lastX. This keeps the
        // per-frame cost low.
        if (Math.abs(lastX - t) >= RECYCLE_SCROLL_THRESHOLD) {
            lastX = t;
            if (t > oldt) {
                // 往上滑动
                final int innerHeight = t - galaxyView.getHeight();
                for (int i = 0; i < columnCount; i++) {
                    LinearLayout fall = fallLayouts.get(i);
                    // The next card after bottomIndex, capped at the last added card; the loop
                    // stops once bottomIndex reaches lineIndex.
                    int check = Math.min(bottomIndex[i] + 1, lineIndex[i]);
                    while (bottomIndex[i] != lineIndex[i] && check >= 0 && pinMark[i].get(check) <= innerHeight + scrollHeight * 2) {
                        reload(fall.getChildAt(check));
                        // Reports a view for the card five behind; getChildAt returns null for an
                        // index out of range, and viewStats ignores anything that is not a
                        // HomeMeteorView.
                        if (fall.getChildCount() > 5){
                            viewStats(fall.getChildAt(check - 5));
                        }
                        bottomIndex[i] = check;
                        check = Math.min(bottomIndex[i] + 1, lineIndex[i]);
                    }
                    // Recycles cards from the top while their bottom is above the window, moving
                    // topIndex forward.
                    while (topIndex[i] < pinMark[i].size() && pinMark[i].get(topIndex[i]) < innerHeight - scrollHeight * 2) {
                        int temp = topIndex[i];
                        topIndex[i]++;
                        recycle(fall.getChildAt(temp));
                    }
                }
            } else {
                // 往下滑动
                final int innerHeight = t - galaxyView.getHeight();
                for (int i = 0; i < columnCount; i++) {
                    LinearLayout fall = fallLayouts.get(i);
                    // Scrolling toward the top recycles cards from the bottom while their bottom
                    // is below the window, then reloads cards above topIndex back into the window.
                    while (bottomIndex[i] >= 0 && pinMark[i].get(bottomIndex[i]) > innerHeight + scrollHeight * 2) {
                        int temp = bottomIndex[i];
                        recycle(fall.getChildAt(temp));
                        bottomIndex[i]--;
                    }
                    // The card before topIndex, floored at 0; the loop stops once topIndex reaches
                    // 0.
                    int check = Math.max(topIndex[i] - 1, 0);
                    while (topIndex[i] != 0 && check >= 0 && pinMark[i].get(check) >= innerHeight - scrollHeight * 2) {
                        reload(fall.getChildAt(check));
                        topIndex[i] = check;
                        check = Math.max(topIndex[i] - 1, 0);
                    }
                }
            }
        }
	}

	/**
	 * Each of these helpers ignores views that are not HomeMeteorView, including null.
	 */
	private void recycle(View view){
		if(view instanceof HomeMeteorView){
			((HomeMeteorView)view).recycle();
		}
	}

	private void reload(View view){
		if(view instanceof HomeMeteorView){
			((HomeMeteorView)view).reload();
		}
	}

	private void viewStats(View view){
		if(view instanceof HomeMeteorView){
			((HomeMeteorView)view).viewStats();
		}
	}

	@Override
	public void onClick(View v) {
		if (v == gotoTopBtn) {
			// Acts only once scrolled past the inline search bar. It clears both columns and all
			// their indexes, resets paging to the stored refresh date, and reloads the first page
			// through onBottom.
			if (galaxyFallView.getScrollY() >= searchBar.getTop() - topBar.getPaddingTop()) {
				for (int i = 0; i < columnCount; i++) {
					fallLayouts.get(i).removeAllViews();
					pinMark[i].clear();
					lineIndex[i] = -1;
					bottomIndex[i] = -1;
                    topIndex[i] = 0;
					layoutHeights[i] = 0;
				}
				isHeadFilled = false;
				String lastRefreshDate = prefs.getString("lastRefreshDate", null);
				try {
					datePos = SDF.parse(lastRefreshDate);
				} catch (Exception e) {
					datePos = new Date();
				}
				galaxyFallView.scrollTo(0, 0);

				// Reset so recommendation cards are placed again after the reload.
				isNeedCheckInstall = false;
				onBottom();

				Stats.doEventStatistics("index", "index_goto_top", null);
			}
		}
	}

	@Override
	public void onRefreshClick() {
		// 刷新云栈
		refreshGalaxy(true);
		// 刷新底框广告
        InjectBottomAd.refreshBottomAD(getActivity());
	}

	private boolean shouldRequestWeb(){
		// Defaults to "wifi"; any value other than "always" or "wifi" disables automatic requests.
		String update = prefs.getString("flipper_data_update_type", "wifi");
		
		if("always".equals(update)){
			return true;
		}else if("wifi".equals(update)) {
			return PreferenceSetting.getInstance().connectedAsWifi();
		}else{
			return false;
		}
	}
	
	private void checkAppInstall(){
		if(isNeedCheckInstall){
			// Walks row pairs up to the shorter column's child count and casts every child to
			// HomeMeteorView.
			for(int i = 0; i < fallLayouts.get(0).getChildCount() && i < fallLayouts.get(1).getChildCount(); i++){
				((HomeMeteorView)fallLayouts.get(0).getChildAt(i)).updateViewStatus();
				((HomeMeteorView)fallLayouts.get(1).getChildAt(i)).updateViewStatus();
			}
		}
	}
	
	private void showAppMeteor(AppRecommendInfo appRecommendInfo){

        // Insert positions are used again from the first one.
        positionShowed = 0;
		SharedPreferences appShowPref = getActivity().getSharedPreferences("app_show_prefs_name", Context.MODE_PRIVATE);
		searchAppShow(appShowPref, appRecommendInfo);
		
		// isNeedCheckInstall is still false when the first pass did not fill every position. Show
		// counts are then cleared, and a second pass continues filling; cards marked isAppShowed
		// are skipped.
		if(!isNeedCheckInstall){
			// 清空显示次数后再查找一遍
			appShowPref.edit().clear().commit();
			searchAppShow(appShowPref, appRecommendInfo);

			isNeedCheckInstall = true;
		}
	}
	
	private void searchAppShow(SharedPreferences appShowPref, AppRecommendInfo appRecommendInfo){
		// Nothing is placed when the server gave no positions.
		if (appRecommendInfo.positions != null && appRecommendInfo.positions.length != 0) {
            for (ClubInfo clubInfo : appRecommendInfo.infos) {
                // Skipped: cards with an empty summary, cards whose status check returns 1, cards
                // shown more than 6 times (so up to 7 shows), and cards already shown from this
                // object.
                int showNum = appShowPref.getInt(clubInfo.packageName, 0);
                if (StringUtils.isEmpty(clubInfo.summary)) continue;
                if (ApkDownloadUtil.updateStatus(getActivity(), clubInfo) == 1) continue;
                if (showNum > 6) continue;
                if (clubInfo.isAppShowed) continue;

                LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View view = inflater.inflate(R.layout.main_meteor_view, null);
                HomeMeteorView meteorView = ((HomeMeteorView) view);
                meteorView.setPageType("index_app");
                meteorView.setData(clubInfo);

                Message msg = mainHandler.obtainMessage(ADD_ITEM_MSG, view);
                // The server position is the child index inside whichever column is shorter at
                // that moment.
                msg.arg1 = appRecommendInfo.positions[positionShowed];
                msg.sendToTarget();
                // The show count is persisted per package name and survives restarts until cleared
                // above.
                appShowPref.edit().putInt(clubInfo.packageName, showNum + 1).commit();
                clubInfo.isAppShowed = true;
                positionShowed++;

                Stats.doEventStatistics("index", "App_info_card_show", null);
                // Stops once every position is filled, and marks recommendations as placed.
                if (positionShowed == appRecommendInfo.positions.length) {
                    isNeedCheckInstall = true;
                    break;
                }
            }
		}
	}
	
	private void excuteClubInfoTask(){
		// The first call always reads the saved file. Later calls fetch from the network when one
		// is available, and read the file otherwise.
		if(!isNeedReadLocal && NetworkUtils.isNetworkAvailable(getActivity())){
			GetClubInfoTask clubTask = new GetClubInfoTask();
			clubTask.execute();
		}else { // 从本地文件读取俱乐部信息
            isNeedReadLocal = false;
            try (ObjectInputStream dis = new ObjectInputStream(getActivity().openFileInput("billion_club_data"))) {
                AppRecommendInfo appRecommendInfo = (AppRecommendInfo) dis.readObject();
                showAppMeteor(appRecommendInfo);
            } catch (Exception e) {
                Logger.error("HomeFragment2 UpdateContentTask error with message : " + e.toString());
            }
        }
	}

	private class GetClubInfoTask extends UserTask<Void, Void, JSONObject> {
		
		@Override
		public JSONObject doInBackground(Void... params) {
			StringBuilder url = new StringBuilder();
			url.append(DictSetting.INDEX_MAIN_URL + "appapi/360applist?src=youdao&version=")
					.append(Env.agent().version()).append(Env.agent().getCommonInfo());
			JSONObject result = null;
			try {
				// Request caching is disabled, so every call hits the server.
				byte[] data = new HttpBase(HttpBase.CacheType.DISABLE).getRaw(url.toString());
				result = new JSONObject(new String(data));
			} catch (JSONException | IOException e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		public void onPostExecute(JSONObject result) {
			// optInt yields 0 when errno is missing, so a missing code also counts as success.
			if (result != null && result.optInt("errno") == 0) {
				try {
					AppRecommendInfo appRecommendInfo = new AppRecommendInfo();
					JSONArray positions = result.optJSONArray("positions");
					if (positions != null && positions.length() > 0) {
						appRecommendInfo.positions = new int[positions.length()];
						for (int i = 0; i < positions.length(); i++) {
							appRecommendInfo.positions[i] = positions.getInt(i);
						}
					}
					JSONArray data = result.optJSONArray("data");
					// Nothing is saved or shown unless the response has a non-empty data array.
					if (data != null && data.length() > 0) {
						appRecommendInfo.infos = new ClubInfo[data.length()];
						for (int i = 0; i < data.length(); i++) {
							appRecommendInfo.infos[i] = new ClubInfo(data.optJSONObject(i));
							ApkDownloadUtil.updateStatus(getActivity(), appRecommendInfo.infos[i]);
							if (appRecommendInfo.infos[i].status == 2) {
							}
						}

                        // 保存到本地文件，方便以后使用
                        try (ObjectOutputStream dis = new ObjectOutputStream(getActivity().openFileOutput("billion_club_data", Context.MODE_PRIVATE))) {
                            dis.writeObject(appRecommendInfo);
                        }
                        isNeedReadLocal = false;
                        showAppMeteor(appRecommendInfo);
					}
				} catch (Exception e) {
                    Logger.error("GetClubInfoTask error with message : " + e.toString());
				}
			}
		}
	}

	/**
	 * Day key format used as the database key, the request date, the JSON field name and the
	 * stored lastRefreshDate.
	 */
	SimpleDateFormat SDF = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
	class UpdateContentTask extends UserTask<Void, Void, ArrayList<JSONObject>> {
		/**
		 * One of "first", "auto", "pullup" or "pulldown", sent to the server; the task resolves it
		 * in onPreExecute.
		 */
		String updateType;
		String date;
		boolean isRefresh;
		/**
		 * True when the requested date equals the last refresh date.
		 */
		boolean isDefault;
		boolean isManual;
		/**
		 * True when the server returned nothing new or changed, or returned nothing at all on a
		 * refresh.
		 */
		boolean notModify;
		/**
		 * True when the result came from the local store without a request.
		 */
		boolean isCache;
		Comparator<? super JSONObject> comparator = new Comparator<JSONObject>() {
			@Override
			public int compare(JSONObject lhs, JSONObject rhs) {
				int result;
				try {
					if (!rhs.has("time") && lhs.has("time")) {
						result = -1;
					} else if (rhs.has("time") && !lhs.has("time")) {
						result = 1;
					} else if (!rhs.has("time") && !lhs.has("time")) {
						result = 0;
					} else {
						result = (int) (rhs.getLong("time") - lhs.getLong("time"));
                        if (result == 0){
                            result = (int) (rhs.getLong("id") - lhs.getLong("id"));
                        }
					}
				} catch (JSONException e) {
					result = 0;
					e.printStackTrace();
				}
				return result;
			}
		};

		/**
		 * The store is looked up when the task is constructed, using the activity present at that
		 * time.
		 */
		HomeDatabaseStore homeDatabaseStore = HomeDatabaseStore.getInstance(getActivity());

		@Override
		public void onPreExecute() {
			super.onPreExecute();
			// A refresh always loads today; paging loads datePos.
			if (isRefresh) {
				date = SDF.format(new Date());
			} else {
				date = SDF.format(datePos);
			}
			String lastRefreshDate = prefs.getString("lastRefreshDate", null);
			// A null stored date marks the very first load.
			if (lastRefreshDate == null) {
				// first load
				updateType = "first";
			} else {
				// Pull directions set by the caller are kept; anything else becomes "auto".
				if (!"pullup".equals(updateType) && !"pulldown".equals(updateType)) {
					updateType = "auto";
				}
			}
			if (date.equals(lastRefreshDate)) {
				isDefault = true;
			}
			
			loadingView.setVisibility(View.VISIBLE);
		}

		@Override
		public ArrayList<JSONObject> doInBackground(Void... params) {
			ArrayList<JSONObject> result;
			try {
                // A manual pull waits one second before loading.
                if (isManual) Thread.sleep(1000);

				result = homeDatabaseStore.getJSONByDate(date);
				// The network is used on every refresh and whenever the store has nothing for the
				// date.
				if (isRefresh || result == null || result.size() <= 0) {
					String url = DictSetting.INDEX_URL + "&client=mobile&date=" + date
							+ Env.agent().getCommonInfo() + "&auto=" + (!isManual && isDefault | isRefresh)
							+ "&update=" + updateType + "&apiversion=2";
					// 设置cookie
					Map<String, String> header = User.getInstance().getCookieHeader();
					// An empty response on a refresh returns the cached list, flagged as not
					// modified; on paging it returns null, which counts as failure.
					String jsonStr = DictHttpClient.getString(url, header, null); 
					JSONObject json = new JSONObject();
					if (!TextUtils.isEmpty(jsonStr)) {
						json = new JSONObject(jsonStr);
					} else {
						if (isRefresh) {
							notModify = true;
							return result;
						}
						return null;
					}
					// Merge by id: server items replace cached ones, and newCount counts ids that
					// are new or have a changed version. Example: cached 1(v1), 2(v1) and server
					// 2(v2), 3(v1) give newCount 2 and merged ids 1, 2, 3.
					HashMap<Long, JSONObject> resultMap = new HashMap<Long, JSONObject>();
					for (JSONObject currJson : result) {
						resultMap.put(currJson.getLong("id"), currJson);
					}
					ArrayList<JSONObject> data = new ArrayList<JSONObject>();
					int newCount = 0;
					JSONArray jsonData = json.optJSONArray(date);
					if (jsonData != null) {
						for (int i = 0; i < jsonData.length(); ++i) {
							JSONObject currJson = jsonData.optJSONObject(i);
							long id = currJson.getLong("id");
							if (!resultMap.containsKey(id)
									|| resultMap.get(id).getInt("version") != currJson.getInt("version")) {
								newCount++;
							}
							resultMap.put(id, currJson);
							data.add(currJson);
						}
					}

					// save data
					homeDatabaseStore.bulkInserData(date, data, true);

					// merge result
					result = new ArrayList<JSONObject>(resultMap.values());
					Collections.sort(result, comparator);
					// Top items apply only to today. Each is inserted at index 0, so the last one
					// in the array ends up first. The raw string is kept for cache loads, and
					// putting null removes the key.
					if (date.equals(SDF.format(new Date()))) {
						if (json.has("top")) {

							String topJsonString = json.getString("top");
							JSONArray topJsonArray = new JSONArray(topJsonString);
							if (topJsonArray != null && topJsonArray.length() > 0) {
								for (int i = 0; i < topJsonArray.length(); i++) {
									JSONObject currJson = topJsonArray.optJSONObject(i);
									result.add(0, currJson);
								}
							}
							prefs.edit().putString("topJson", topJsonString).commit();
						} else {
							prefs.edit().putString("topJson", null).commit();
						}
					}
					if (newCount == 0) {
						notModify = true;
					}
				} else {
					// Cache path: sorts stored items and prepends the saved top items when the
					// date is today.
					Collections.sort(result, comparator);
					isCache = true;

					if (date.equals(SDF.format(new Date()))) {
						// append top data
						String topJson = prefs.getString("topJson", null);
						if (topJson != null) {
							JSONArray topJsonArray = new JSONArray(topJson);
							if (topJsonArray != null && topJsonArray.length() > 0) {
								for (int i = 0; i < topJsonArray.length(); i++) {
									JSONObject currJson = topJsonArray.optJSONObject(i);
									result.add(0, currJson);
								}
							}
						}
					}
				}
			} catch (Exception e) {
				// Any failure, including JSON or network errors, returns null, which onPostExecute
				// treats as a failed load.
				result = null;
			}
			return result;
		}

		@Override
		public void onPostExecute(ArrayList<JSONObject> result) {
			// Event label: refresh, default (same date as last refresh) or scroll; outcome: fail,
			// cached, not modify or success.
			Stats.doEventStatistics("index",
					"index_infoline_query",
					isRefresh?"refresh":(isDefault?"default":"scroll"),
					date,
					result==null?"fail":(isCache?"cached":(notModify?"not modify":"success")),
					null);

			if (result != null) {
				try {
					// A non-empty refresh clears both columns and all indexes, redraws them, and
					// records today as lastRefreshDate. datePos becomes today and is then stepped
					// back below, so the next page is yesterday.
					if (isRefresh) {
						if (result.size() > 0) {
							for (int i = 0; i < columnCount; i++) {
								fallLayouts.get(i).removeAllViews();
								pinMark[i].clear();
								lineIndex[i] = -1;
								bottomIndex[i] = -1;
                                topIndex[i] = 0;
                                layoutHeights[i] = 0;
							}
							isHeadFilled = false;
							addItem(result);

							Stats.doPageViewStatistics("index_daily");

							prefs.edit().putString("lastRefreshDate", date).commit();
							if (isManual) {
								if (getActivity() != null) {
									if (notModify) {
										Toast.makeText(getActivity(), "\u6ca1\u6709\u65b0\u4fe1\u606f\uff0c\u5df2\u7ecf\u662f\u6700\u65b0\u7684\u4e86", Toast.LENGTH_LONG).show();
									} else {
										Toast.makeText(getActivity(), "\u66f4\u65b0\u6210\u529f", Toast.LENGTH_LONG).show();
									}
								}
							}
							datePos = new Date();

							isNeedCheckInstall = false;
						} else {
							if (isManual) {
								if (getActivity() != null) {
									Toast.makeText(getActivity(), "\u6ca1\u6709\u65b0\u4fe1\u606f\uff0c\u5df2\u7ecf\u662f\u6700\u65b0\u7684\u4e86", Toast.LENGTH_LONG).show();
								}
							}
						}
					} else {
						addItem(result);
					}
					// The paging date steps back one day after any page load, or after a refresh
					// that returned items.
					if (!isRefresh || result.size() > 0) {
						datePos.setTime(datePos.getTime() - 1000 * 60 * 60 * 24);
					}
					isRefresh = false;
				} catch (Exception e) {
				}
			} else {
				// A failed refresh leaves the loading view as it is; a failed page load hides it.
				if (isRefresh) {
					if (isManual) {
						if (getActivity() != null) {
							Toast.makeText(getActivity(), R.string.update_fail, Toast.LENGTH_LONG).show();
						}
					}
				} else {
					loadingView.setVisibility(View.GONE);
				}
			}
			// Frees the paging slot only if this task is contentTask; refresh tasks never hold it.
			if (contentTask == this) {
				contentTask = null;
			}
			// A manual pull ends the refresh indicator and records the time of the pull.
			if (isManual) {
                waterFallRefreshView.notifyRefreshComplete(true);
                PreferenceUtil.putLong("lastPullToRefreshTime", System.currentTimeMillis());
				Stats.doEventStatistics("index", "index_update_bypull", "");
			}
			// Recommendation cards are loaded after each content load until they have been placed.
			if (!isNeedCheckInstall) {
				excuteClubInfoTask();
			}
		}
	}

    @Override
    public void onRefresh() {
        // A pull gesture does the same as the refresh click: reload today's cards and refresh the
        // bottom ad.
        onRefreshClick();
    }
}

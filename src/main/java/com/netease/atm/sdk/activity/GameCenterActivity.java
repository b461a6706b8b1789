/*
 * Shows a scrollable list of games under a banner header and loads both from the server on a
 * background task. initView builds the list, adapter and click listeners and then calls
 * fetchDataAndRefresh, whose result fills mBannerList and mGameItemList; the adapter reads the
 * same mGameItemList instance. onResume fetches again only when the signed-in user has changed,
 * and otherwise rebuilds the rows when the static resume flag is set. Each bound row records a
 * BannerImageLoader in mImageMap, so images skipped during a fling can be loaded once scrolling
 * settles. onDestroy reports the browse depth and empties the shared lists.
 */
package com.netease.atm.sdk.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.netease.atm.sdk.cache.BitmapQueueCache;
import com.netease.atm.sdk.download.BaseDownloadable;
import com.netease.atm.sdk.download.DownLoadButton;
import com.netease.atm.sdk.download.DownloadWaitList;
import com.netease.atm.sdk.download.Downloader;
import com.netease.atm.sdk.http.HttpUtils;
import com.netease.atm.sdk.meta.Banner;
import com.netease.atm.sdk.meta.Game;
import com.netease.atm.sdk.meta.GameCenterData;
import com.netease.atm.sdk.meta.GameMessageCount;
import com.netease.atm.sdk.meta.GameWrap;
import com.netease.atm.sdk.meta.Score;
import com.netease.atm.sdk.protocol.GameDataFetcher;
import com.netease.atm.sdk.ui.AdvertiseBannerView;
import com.netease.atm.sdk.ui.BasicImageView;
import com.netease.atm.sdk.ui.GameHeaderLayout;
import com.netease.atm.sdk.ui.GameListHeaderView;
import com.netease.atm.sdk.util.AppUtil;
import com.netease.atm.sdk.util.DevicesUtils;
import com.netease.atm.sdk.util.ImageUtil;
import com.netease.atm.sdk.util.NotifyLogUtil;
import com.netease.atm.sdk.util.PreferencesUtil;
import com.netease.atm.sdk.util.ResourceUtil;
import com.netease.atm.sdk.util.SDKLogger;
import com.netease.atm.sdk.util.SSPUtil;
import com.netease.atm.sdk.util.StringUtil;
import com.netease.atm.sdk.util.ThreadPool;
import com.netease.atm.sdk.util.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GameCenterActivity extends Activity {
	public static final String GAME_CENTER_TITLE = "game center title";
	/**
	 * Set together with needResumeUpdateUIBool; a resume more than 5000 ms after this time clears
	 * the flag once it has rebuilt the rows, while earlier resumes keep it set.
	 */
	private static long needResumeUpdateUITime = 0L;
	private GameListAdapter gameListAdapter;
	private ListView gameListView;
	private boolean destroyed = false;
	private GameListHeaderView mGameListHeaderView;
	private GameHeaderLayout mHeaderView;
	/**
	 * The adapter holds this same instance, so it is only changed in place with clear/addAll and
	 * never reassigned.
	 */
	private List<GameWrap> mGameItemList;
	private List<Banner> mBannerList;
	private List<Game> mGameAppList;
	private LinearLayout loadingView;
	private String mUserName;
	/**
	 * The last visible list position from onScroll; onDestroy divides it by the game count.
	 */
	private float mDepth;
	/**
	 * False while the list flings; bindGameView starts image loads only when this is true.
	 */
	private boolean mLoadImage = true;
	/**
	 * Comma-joined ad ids, read again on every resume and used to hide the new marker.
	 */
	private String appids4GameCenterOpenDetailPage = "";
	private int mScreenWidth;
	/**
	 * Scratch list filled by makeGameItemList; it is copied and cleared before the delete task
	 * runs.
	 */
	private List<BaseDownloadable> mDeleteApkFiles;
	private static boolean needResumeUpdateUIBool = false;

	/**
	 * Static, so any caller can mark that the next resumes must rebuild the rows with fresh
	 * installed, downloaded and upgrade state.
	 */
	public static void setNeedResumeUpdateUI() {
		needResumeUpdateUITime = System.currentTimeMillis();
		needResumeUpdateUIBool = true;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		AppUtil.setApplicationContext(this);

		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(ResourceUtil.getTypeLayout(this,
				"atm_gamecenter_main"));

		initView();
		// Records the user at creation; onResume compares against it, so the first resume after
		// create does not fetch a second time.
		mUserName = SSPUtil.sspUserName;
		mDepth = 0;

		// Fade transition when the activity opens
		this.overridePendingTransition(
				ResourceUtil.getTypeAnim(
						this.getApplicationContext(), "atm_fade_in"),
				ResourceUtil.getTypeAnim(this.getApplicationContext(), "atm_fade_out"));

		// 统计启动
		NotifyLogUtil.sendStatistics(getApplicationContext());
	}

	protected void onResume() {
		super.onResume();
		appids4GameCenterOpenDetailPage = PreferencesUtil
				.getAppids4GameCenterOpenDetailPage();
		mLoadImage = true;

		DownloadWaitList.getInstance().scheduleDownload4Login();

		String user = SSPUtil.sspUserName;
		// Null-safe equality: the user counts as unchanged when both are null or both hold equal
		// names.
		if ((user == null && mUserName == null)
				|| (user != null && mUserName != null && mUserName
						.equals(user))) {
			if (gameListAdapter != null) {
				if (needResumeUpdateUIBool && mGameAppList != null
						&& mGameAppList.size() > 0) {
					// Rebuilding from mGameAppList recomputes each wrap's installed, downloaded
					// and upgrade flags.
					mGameItemList.clear();
					mGameItemList.addAll(makeGameItemList(mGameAppList));
					// Example: flag set at time t; a resume at t+2s rebuilds and keeps the flag, a
					// resume at t+6s rebuilds and clears it.
					if (System.currentTimeMillis() - needResumeUpdateUITime > 5000) {
						needResumeUpdateUIBool = false;
					}
				}
				// Runs even without a rebuild, so the download buttons and the new markers (from
				// the reloaded id string) get rebound.
				gameListAdapter.notifyDataSetChanged();
			}
		} else {
			mUserName = user;
			fetchDataAndRefresh();
		}
	}

	protected void onDestroy() {
		super.onDestroy();
		destroyed = true;

		Downloader.getInstance(this).cleanListener();
		BitmapQueueCache.getInstance().clearAll();

		DownloadWaitList.getInstance().destroy();
		if (mGameAppList != null && mGameAppList.size() > 0) {
			// Average depth per game; for example, mDepth 9 with 20 games reports 0.45.
			NotifyLogUtil.notifyBrowserDepth(mDepth / mGameAppList.size());
		}

		if (mBannerList != null) {
			mBannerList.clear();
		}
		if (mGameAppList != null) {
			mGameAppList.clear();
		}
		if (mGameItemList != null) {
			mGameItemList.clear();
		}
		if (mDeleteApkFiles != null) {
			mDeleteApkFiles.clear();
		}

		if (mImageMap != null) {
			mImageMap.clear();
		}

		SDKLogger.i(GameCenterActivity.class, "GameCenterActivity onDestroy");
	}

	private void initView() {
		gameListView = (ListView) findViewById(ResourceUtil.getTypeId(this,
				"atm_gamecenter_main_list"));
		mGameListHeaderView = new GameListHeaderView(this);
		// The header is added before setAdapter, as older ListView versions require.
		gameListView.addHeaderView(mGameListHeaderView);

		mBannerList = new ArrayList<Banner>();

		mGameItemList = new ArrayList<GameWrap>();
		// The adapter shares mGameItemList, so later in-place changes plus notifyDataSetChanged
		// are enough to refresh it.
		gameListAdapter = new GameListAdapter(this, mGameItemList);
		gameListView.setAdapter(gameListAdapter);
		gameListView.setOnScrollListener(scrollListener);

		loadingView = (LinearLayout) findViewById(ResourceUtil.getTypeId(this,
				"atm_gamecenter_loading"));
		ProgressBar progressbar = new ProgressBar(this);
		loadingView.addView(progressbar);

		mHeaderView = (GameHeaderLayout) this.findViewById(ResourceUtil
				.getTypeId(this, "atm_gamecenter_header"));
		mHeaderView.setTitle(this.getIntent().getStringExtra(GAME_CENTER_TITLE));

		mGameListHeaderView
				.setOnItemClickListener(new AdvertiseBannerView.OnBannerItemClickListener() {

					@Override
					public void onItemClick(View view, int position) {
						// Positions outside the current banner list are logged and ignored.
						if (position >= mBannerList.size()) {
							SDKLogger.e(GameCenterActivity.class,
									"position >= mBannerList.size(): "
											+ position + ">"
											+ mBannerList.size());
							return;
						}
						Object obj = mBannerList.get(position);
						if (obj == null) {
							SDKLogger.e(GameCenterActivity.class,
									"mBannerList.get is null");
						} else {
							Banner banner = (Banner) obj;
							// A banner links to a game by ad id; if no loaded game matches, only
							// an error is logged.
							GameWrap wrap = getGameWrapByAdId(banner.getAdId());
							if (wrap != null) {
								GameDetailActivity.start(
										GameCenterActivity.this, wrap.getGame()
												.getAdId(), wrap.getGame()
												.getPackageName(), wrap);

								// 点击广告栏游戏
								GameDataFetcher.notifyLog(
										wrap.getGame().getAdId(), 401);

							} else {
								SDKLogger.e(GameCenterActivity.class,
										"banner getGameWrapByAdId error:"
												+ banner.getAdId());
							}
						}
					}
				});

		gameListView
				.setOnItemClickListener(new ListView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> adapterview,
							View view, int position, long id) {

						Object obj = gameListView.getItemAtPosition(position);
						// Positions include the header row, whose item is not a GameWrap, so the
						// instanceof check filters out header clicks.
						if (obj instanceof GameWrap) {
							GameWrap wrap = (GameWrap) gameListView
									.getItemAtPosition(position);
							if (wrap != null) {
								GameDetailActivity.start(
										GameCenterActivity.this, wrap.getGame()
												.getAdId(), wrap.getGame()
												.getPackageName(), wrap);

								// 点击推荐游戏列表
								GameDataFetcher.notifyLog(wrap.getGame()
										.getAdId(), 400);
							}
						}
					}
				});

		// The screen width sizes the default banner bitmap and every banner load.
		mScreenWidth = DevicesUtils.getScreenSize()[0];
		ImageUtil.createBitmap(getApplicationContext(), mScreenWidth);

		fetchDataAndRefresh();
	}

	private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// Index of the last visible list position, header included.
			mDepth = firstVisibleItem + visibleItemCount - 1;
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			switch (scrollState) {
			case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
				// Image loading pauses while flinging; the rows bound during the fling keep their
				// old or default images.
				mLoadImage = false;
				break;

			default:
				mLoadImage = true;

				int startPosition = view.getFirstVisiblePosition();
				int endPosition = view.getLastVisiblePosition();
				// With one header view, list position p holds adapter row p-1; stepping back one
				// at the start and stopping before the last position covers exactly the visible
				// rows. Example: positions 3..7 replay loaders 2..6.
				if (startPosition > 0) {
					startPosition -= 1;
				} else {
					startPosition = 0;
				}
				for (int i = startPosition; i < endPosition; i++) {
					BannerImageLoader loader = mImageMap.get(i);
					if (loader != null) {
						loader.setImage();
					}
				}
				break;
			}
		}
	};

	/**
	 * Keyed by adapter position; each bind overwrites the entry, so it holds the loader from the
	 * latest bind of that position.
	 */
	@SuppressLint("UseSparseArrays")
	private Map<Integer, BannerImageLoader> mImageMap = new HashMap<Integer, BannerImageLoader>();

	/**
	 * Runs the ad fetch and the message-count fetch as two independent AsyncTasks; only the ad
	 * fetch refreshes the list.
	 */
	private void fetchDataAndRefresh() {
		// fetch data
		AsyncTask<Void, Void, GameCenterData> task = new AsyncTask<Void, Void, GameCenterData>() {
			@Override
			protected GameCenterData doInBackground(Void... params) {
				GameCenterData data = null;
				try {
					data = GameDataFetcher.fetchAds();
				} catch (HttpUtils.HttpCodeException e) {
					SDKLogger.e(GameCenterActivity.class,
							"fetchDataAndRefresh error", e);
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							showHttpError();
						}
					});
				} catch (Throwable e) {
					SDKLogger.e(GameCenterActivity.class,
							"fetchDataAndRefresh Exception: " + e.getMessage(),
							e);
				}
				return data;
			}

			@Override
			protected void onPostExecute(GameCenterData data) {
				// The spinner is removed before the destroyed/null check, so it disappears even
				// when the fetch fails.
				if (loadingView != null) {
					loadingView.removeAllViews();
					loadingView.setVisibility(View.GONE);
				}

				// Stops here if the activity is already destroyed, so no views are touched after
				// that.
				if (isDestroyedCompatible() || data == null) {
					return;
				}

				// Kept for the rebuild on resume, the score toast and the depth report.
				mGameAppList = data.gameList;
				// refresh ui
				mBannerList.clear();
				mGameItemList.clear();
				mBannerList.addAll(data.bannerList);
				mGameItemList.addAll(makeGameItemList(data.gameList));

				gameListAdapter.notifyDataSetChanged();

				mHeaderView.showMyTask(Score.HAS_CURRENCY_SYSTEM);

				if (Score.HAS_CURRENCY_SYSTEM && data.score != null
						&& data.score.getScore() > 0) {
					mGameListHeaderView.setTips(data.score);
				}

				if (mBannerList.size() > 0) {
					// Banner images are set up only when the header is attached, sized to the
					// list's measured width.
					if (gameListView.getHeaderViewsCount() > 0) {
						List<String> imgs = new ArrayList<String>();
						for (Banner banner : mBannerList) {
							imgs.add(banner.getIcon());
						}
						mGameListHeaderView.initView(imgs, gameListView.getMeasuredWidth());
					}
				} else {
					mGameListHeaderView.hideBanner();
				}

				mHeaderView.showMoreIcon();

				showHasObtainScoreToast();

				NotifyLogUtil.notifyLogIntalled(mGameItemList);
			}
		};

		task.execute();
		setMessageView();
	}

	/**
	 * From API 17 the platform's isDestroyed answers; before that, the own flag or finishing state
	 * stands in.
	 */
	public boolean isDestroyedCompatible() {
		if (Build.VERSION.SDK_INT >= 17) {
			return isDestroyedCompatible17();
		} else {
			return destroyed || super.isFinishing();
		}
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
	private boolean isDestroyedCompatible17() {
		return super.isDestroyed();
	}

	/**
	 * Returns a new list, empty for null or empty input. Each game is wrapped with its installed,
	 * downloaded and upgrade state; games installed and not needing an upgrade also queue their
	 * downloaded file for deletion.
	 */
	private List<GameWrap> makeGameItemList(List<Game> gameAppList) {
		if (gameAppList == null || gameAppList.size() == 0) {
			return new ArrayList<GameWrap>();
		}
		List<GameWrap> list = new ArrayList<GameWrap>();

		for (int i = 0; i < gameAppList.size(); i++) {
			Game game = gameAppList.get(i);
			boolean installed = AppUtil.isAppInstalled(this,
					game.getPackageName());
			boolean complete = Downloader.getInstance(this).isDownloaded(game);
			boolean needUpgrade = AppUtil.needUpgrade(this,
					game.getPackageName(), game.getVersion());
			list.add(new GameWrap(game, installed, complete, needUpgrade));

			if (installed && !needUpgrade) {
				if (mDeleteApkFiles == null) {
					mDeleteApkFiles = new ArrayList<BaseDownloadable>();
				}
				mDeleteApkFiles.add(game);
			}
		}

		if (mDeleteApkFiles != null && mDeleteApkFiles.size() > 0) {
			// The worker gets a copy, so clearing mDeleteApkFiles here and refilling it in later
			// calls cannot change the list being iterated.
			final List<BaseDownloadable> deleteFiles = new ArrayList<BaseDownloadable>(
					mDeleteApkFiles);
			mDeleteApkFiles.clear();
			ThreadPool.getInstance().addTask(new Runnable() {

				@Override
				public void run() {
					for (BaseDownloadable game : deleteFiles) {
						Downloader.getInstance(GameCenterActivity.this)
								.deleteFile(game);
					}
				}
			});
		}

		return list;
	}

	/**
	 * Linear search that returns the first wrap whose ad id equals the argument, or null.
	 */
	private GameWrap getGameWrapByAdId(String adId) {
		for (GameWrap wrap : mGameItemList) {
			if (wrap.getGame().getAdId().equals(adId)) {
				return wrap;
			}
		}
		return null;
	}

	/**
	 * Adapter over the activity's shared wrap list, with reads synchronized on that list.
	 */
	private class GameListAdapter extends BaseAdapter {
		private List<GameWrap> mList = null;
		private LayoutInflater mInflater;

		public GameListAdapter(Context context, List<GameWrap> list) {
			mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			mList = list;
		}

		@Override
		public int getCount() {
			synchronized (mList) {
				return mList.size();
			}
		}

		@Override
		public Object getItem(int position) {
			synchronized (mList) {
				Object obj = null;
				// Out-of-range positions give null, and bindGameView then leaves the row
				// untouched.
				if (position < getCount() && position >= 0) {
					obj = mList.get(position);
				}
				return obj;
			}
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Object obj = getItem(position);
			// Only new rows are inflated; newItemView stores the ViewHolder tag that bindGameView
			// reads from recycled rows.
			if (convertView == null) {
				convertView = newItemView(parent, position);
			}
			bindGameView((GameWrap) obj, convertView, position);
			return convertView;
		}

		private void bindGameView(GameWrap wrap, View convertView, int position) {
			if (wrap == null)
				return;
			Game game = wrap.getGame();
			ViewHolder holder = (ViewHolder) convertView.getTag();
			holder.titleView.setText(game.getTitle());
			holder.playerInfoView.setText(game.getDescription());

			// A recycled row that last showed another banner is reset to the default image with no
			// icon, so images from the previous game do not show.
			if (ImageUtil.DEFAULT_BANNER_IMAGE != null
					&& isNotSameImage(game.getBanner(), holder.bannerUrl)) {
				holder.gameBannerView.setImageDrawable(new BitmapDrawable(
						getResources(), ImageUtil.DEFAULT_BANNER_IMAGE));
				holder.thumbView.loadRoundCornerByUrl(null);
				holder.bannerUrl = null;
			}

			// During a fling bannerUrl is not updated, so BannerImageLoader.setImage later sees a
			// difference and loads.
			if (mLoadImage) {
				holder.thumbView.loadRoundCornerByUrl(game.getIcon());
				holder.gameBannerView.loadByUrl(game.getBanner(),
						mScreenWidth);
				holder.bannerUrl = game.getBanner();
			}

			// Hidden once the ad id is a whole entry of the comma-joined ids of opened detail
			// pages. Otherwise the new marker shows.
			holder.newIndicatorView
					.setVisibility(("," + appids4GameCenterOpenDetailPage + ",")
							.contains("," + game.getAdId() + ",") ? View.GONE : View.VISIBLE);

			holder.downloadButton.onResume(game);

			// Saved so the scroll listener can replay this row's image loads once a fling ends.
			BannerImageLoader loader = new BannerImageLoader();
			loader.bannerImageUrl = game.getBanner();
			loader.iconImageUrl = game.getIcon();
			loader.holder = holder;
			mImageMap.put(position, loader);
		}

		private View newItemView(ViewGroup parent, int position) {
			ViewHolder holder = new ViewHolder();
			View view = mInflater
					.inflate(ResourceUtil.getTypeLayout(GameCenterActivity.this,
							"atm_gamecenter_main_list_item"), parent, false);
			holder.thumbView = (BasicImageView) view.findViewById(ResourceUtil.getTypeId(
					GameCenterActivity.this, "atm_gamecenter_main_list_item_image"));
			holder.titleView = (TextView) view.findViewById(ResourceUtil.getTypeId(
					GameCenterActivity.this, "atm_gamecenter_main_list_item_title"));
			holder.playerInfoView = (TextView) view.findViewById(ResourceUtil.getTypeId(
					GameCenterActivity.this, "atm_gamecenter_main_list_item_playerinfo"));

			holder.downloadButton = (DownLoadButton) view
					.findViewById(ResourceUtil.getTypeId(GameCenterActivity.this,
							"atm_gamecenter_download_button"));

			holder.newIndicatorView = (ImageView) view
					.findViewById(ResourceUtil.getTypeId(GameCenterActivity.this,
							"atm_gamecenter_new"));
			holder.gameBannerView = (BasicImageView) view
					.findViewById(ResourceUtil.getTypeId(GameCenterActivity.this,
							"atm_gamecenter_item_banner"));
			view.setTag(holder);
			return view;
		}
	}

	/**
	 * Holds the image urls for one bound position and the holder they belong to.
	 */
	class BannerImageLoader {
		String bannerImageUrl;
		String iconImageUrl;
		ViewHolder holder;

		/**
		 * Skips the load when the holder already requested this banner url.
		 */
		void setImage() {
			if (isNotSameImage(bannerImageUrl, holder.bannerUrl)) {
				holder.gameBannerView.loadByUrl(bannerImageUrl, mScreenWidth);
				holder.thumbView.loadRoundCornerByUrl(iconImageUrl);
				holder.bannerUrl = bannerImageUrl;
			}
		}
	}

	class ViewHolder {
		BasicImageView thumbView;
		TextView titleView;
		TextView playerInfoView;
		DownLoadButton downloadButton;
		ImageView newIndicatorView;
		BasicImageView gameBannerView;
		/**
		 * Banner url last requested for this row; null after a reset to the default image.
		 */
		String bannerUrl;
	}

	/**
	 * Swaps the list for the failure text, and only when that text view exists in the layout.
	 */
	private void showHttpError() {
		Context appContext = this.getApplicationContext();
		TextView fetchDataFailed = (TextView) this
				.findViewById(ResourceUtil.getTypeId(appContext,
						"atm_gamecenter_fetch_data_failed"));
		if (fetchDataFailed != null) {
			this.findViewById(
					ResourceUtil.getTypeId(appContext, "atm_gamecenter_main_list"))
					.setVisibility(View.GONE);
			fetchDataFailed.setText("你的网络有问题，请检查你的网络设置");
			fetchDataFailed.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Asks for the message count since the stored message time; an HTTP failure yields null, which
	 * is just logged.
	 */
	private void setMessageView() {
		AsyncTask<Void, Void, GameMessageCount> task = new AsyncTask<Void, Void, GameMessageCount>() {

			@Override
			protected GameMessageCount doInBackground(Void... params) {
				GameMessageCount message = null;
				try {
					message = GameDataFetcher.getMessageNum(PreferencesUtil
							.getMessageTime());
				} catch (HttpUtils.HttpCodeException e) {
				}
				return message;
			}

			@Override
			protected void onPostExecute(GameMessageCount message) {
				if (message != null) {
					int num = message.getCount();
					String url = message.getIcon();
					Long time = message.getTime();
					SDKLogger.i(GameCenterActivity.class, "num="
							+ num + ",url=" + url
							+ ",time=" + time);
					mGameListHeaderView.setMessage(num, url, time);
				} else {
					SDKLogger.i(GameCenterActivity.class, "message is null");
				}
			}
		};

		task.execute();
	}

	/**
	 * Shows one toast for each game that is downloading or waiting while the user is signed in,
	 * has a task that is done with a positive score, and has a currency name set.
	 */
	private void showHasObtainScoreToast() {
		if (mGameAppList == null || mGameAppList.size() == 0) {
			return;
		}

		for (Game game : mGameAppList) {
			if (Downloader.getInstance(this).isDownloadingOrWait(game)
					&& SSPUtil.isLogined()
					&& StringUtil.isNotBlank(game.getTaskDetail())
					&& game.getTaskScore() > 0 && game.isTaskDone()
					&& StringUtil.isNotBlank(Score.CURRENCY_NAME)) {
				ToastUtils.showToast("您先前已领取" + game.getTitle() + "的"
						+ Score.CURRENCY_NAME + "，现在为您下载安装");
			}
		}
	}

	/**
	 * Blank on either side counts as different, so a blank url always triggers a reload or reset;
	 * "a" vs "a" is the only case that counts as the same.
	 */
	private boolean isNotSameImage(String first, String second) {
		return StringUtil.isBlank(first) || StringUtil.isBlank(second)
				|| !first.equals(second);
	}
}

/*
 * Shows a book's detail page, with a price button that switches between buy, download and read, a
 * trial or update button, a collapsible intro and up to three recommended books. readIntent finds
 * the book id, initControls inflates the header and footer and registers with the shared
 * DownloadManager and Decompressor, and onResume and refresh fetch library info, the user's book
 * key and recommendations; libCallback rebuilds bookItem and redraws the header. Button clicks
 * lead to downloadLib, which checks the network and SDK level and may ask for confirmation before
 * doDownloadLib queues the download, and progress and unzip callbacks come back through
 * udpateAdapterItem. Buying goes through getPayUrl, which either opens login or fetches a payment
 * URL, and onActivityResult resumes after login or payment. Two static maps, shared by every
 * instance, link each download id to its trial flag and each book id to the item whose key must be
 * refetched after download.
 */
package com.youdao.bisheng.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import android.view.Menu;
import com.youdao.bisheng.activity.base.BaseActivity;
import com.youdao.bisheng.annotation.Injector;
import com.youdao.bisheng.annotation.ViewId;
import com.youdao.bisheng.database.BookItem;
import com.youdao.bisheng.database.DataProvider;
import com.youdao.bisheng.database.KeyValueSQLiteDataBase;
import com.youdao.bisheng.database.MediaProvider;
import com.youdao.bisheng.debug.Logger;
import com.youdao.bisheng.protobuf.Protos.MsgDomain;
import com.youdao.bisheng.protobuf.Protos.MsgEntry;
import com.youdao.bisheng.protobuf.Protos.MsgLibInfo;
import com.youdao.bisheng.protobuf.Protos.MsgPayUrl;
import com.youdao.bisheng.protobuf.Protos.MsgUserItem;
import com.youdao.bisheng.reader.ReaderManager;
import com.youdao.bisheng.service.StatisticAgent;
import com.youdao.bisheng.utils.ActivityUtils;
import com.youdao.bisheng.utils.ExceptionNotifier;
import com.youdao.dict.common.utils.MobileInfoUtils;
import com.youdao.dict.common.utils.NetworkUtils;
import com.youdao.bisheng.utils.StringUtils;
import com.youdao.bisheng.utils.Toaster;
import com.youdao.bisheng.view.WebImageView;
import com.youdao.bisheng.view.dialog.DialogBuilder;
import com.youdao.bisheng.web.WebApiException;
import com.youdao.bisheng.web.WebApiResult;
import com.youdao.bisheng.web.WebRequest;
import com.youdao.bisheng.web.WebRequest.OnRequestExecuteOption;
import com.youdao.bisheng.web.callback.WebApiCallback;
import com.youdao.bisheng.web.callback.WebApiDefaultCallback;
import com.youdao.bisheng.web.callback.WebApiEmptyCallback;
import com.youdao.bisheng.web.download.Decompressor;
import com.youdao.bisheng.web.download.DownloadInfo;
import com.youdao.bisheng.web.download.DownloadInfo.DownStatus;
import com.youdao.bisheng.web.download.DownloadInterface;
import com.youdao.bisheng.web.download.DownloadManager;
import com.youdao.dict.R;
import com.youdao.dict.activity.account.LoginActivity;
import com.youdao.dict.common.User;
import com.youdao.dict.common.utils.SdkVersionUtils;
import com.youdao.dict.env.Env;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

public class OnlineDetailPayActivity extends BaseActivity {
	/**
	 * Only IDEAL, PAY_BUT_NOT_LOGIN and TO_PAY are assigned here; getPayUrl opens the login page
	 * only while the status is IDEAL or PAY_BUT_NOT_LOGIN.
	 */
	private enum PayStatus {
		IDEAL, PAY_BUT_NOT_LOGIN, NOT_PAY_RETURN, TO_PAY, LOGING_SUCC
	}

	/**
	 * Request code for both the login screen and the payment web view; onActivityResult tells them
	 * apart by result code, not by request code.
	 */
	public static final int ACTIVITY_ID = 831;
	/**
	 * When a result comes back with this code, onActivityResult starts the full download, or opens
	 * the detail page for a serial book.
	 */
	public static final int ACTIVITY_RESULT_PAY_SUCC = 100;
	/**
	 * Message code handled by mainHandler; a successful unzip removes any pending message with
	 * this code.
	 */
	static final int DELETE_UNCOMPRESS_TASK = 1;
	/**
	 * Number of intro lines shown while collapsed.
	 */
	private static final int DEFAULT_MAX_LINES = 3;
	/**
	 * Caps the download bar below full, because unzipping still follows the download; a finished
	 * download gives 100 * 0.95 = 95.
	 */
	private static final float MAX_DOWNLOAD_PROGRESS_PERCENT = 0.95f;
	/**
	 * Window used by isQuickClick to drop repeated taps.
	 */
	private static final long ONE_SECOND_MS = 1000;
	/**
	 * Maps a DownloadInfo id to true for a trial download and false for a full one. It is filled
	 * in downloadLib and read in udpateAdapterItem, and being static it is shared by all
	 * instances.
	 */
	private static Map<String, Boolean> isDownloadTest = new HashMap<String, Boolean>();
	/**
	 * Holds the item for each book id queued in doDownloadLib, so that on SUCCEED
	 * udpateAdapterItem can check the price and refetch the key; the entry is removed after that
	 * check.
	 */
	private static Map<String, BookItem> bookItemTempForPayCheck = new HashMap<String, BookItem>();
	private static final Pattern URLPATTERN = Pattern
			.compile("\"url\": \"(.+?)\"");
	private static final Pattern CODE_ERROR_PATTERN = Pattern
			.compile("\"code\": -1,");
	@ViewId(R.id.simiRecomm)
	private LinearLayout simiRecomm;
	@ViewId(R.id.simiRecommContent)
	private LinearLayout simiRecommContent;
	@ViewId(R.id.simiRecommImg1)
	private WebImageView recommendBookImageView1;//相关推荐
	@ViewId(R.id.simiRecommImg2)
	private WebImageView recommendBookImageView2;//相关推荐
	@ViewId(R.id.simiRecommImg3)
	private WebImageView recommendBookImageView3;//相关推荐
	/**
	 * Fixed order of the three recommendation views; showRecommendItems fills slot i from entry i.
	 */
	private List<WebImageView> recommedBookImgViews = new ArrayList<WebImageView>();

	/**
	 * Static, so one quick-click window covers every button on this page and every instance of it.
	 */
	private static long lastClickTime = 0;
	@ViewId(R.id.web_image_view_cover)
	private WebImageView cover;
	@ViewId(R.id.web_image_view_price)
	private TextView price;
	@ViewId(R.id.text_view_original_price)
	private TextView originalPrice;
	@ViewId(R.id.text_view_intro)
	private TextView intro;
	@ViewId(R.id.bisheng_detail_pay_intro_drop)
	private TextView introDrop;//介绍更多
	@ViewId(R.id.text_view_detail_name)
	private TextView bookName;//书的名字
	@ViewId(R.id.text_view_author)
	private TextView author;//作者
	@ViewId(R.id.bisheng_author_name)
	private TextView author_name;//作者
	@ViewId(R.id.text_view_author_space)
	private TextView author_space;//作者
	@ViewId(R.id.text_view_size)
	private TextView size;//size
	@ViewId(R.id.web_image_download)
	private LinearLayout btnDownload;//下载的背景
	@ViewId(R.id.web_image_downloading)
	private LinearLayout btnDownloading;//下载中的布局
	@ViewId(R.id.pay_progress_bar)
	private ProgressBar downloadingBar;//下载中的进度条
	@ViewId(R.id.web_image_view_percent)
	private TextView progress_num;//进度条文字
	@ViewId(R.id.web_image_view_tast_read)
	private TextView tastRead;//试读
	@ViewId(R.id.web_image_discount)
	private TextView discount;//折扣
	private DownloadManager downloadManager;
	private DownloadInterface downloadUIHandler;
	private BookItem bookItem;
	private String abTestSign;
	private String imei;
	private String bookId;
	/**
	 * Size of the current full download, set on each LOADING update and used by updateProgress as
	 * the denominator.
	 */
	private long max;//下载的最大进度
	/**
	 * Set by readIntent whenever it finds a book source; initControls calls refresh only when it
	 * is set.
	 */
	private boolean needRefresh;
	private boolean hasGettedLines = false;//是否已获取简介的总行数
	private int maxLines = DEFAULT_MAX_LINES;//简介的总行数

	// 获取简介的总行数，超过默认行数时折叠并可点击展开
	private void getIntroLines() {
		// The line count is known only after layout, so the work runs in a pre-draw listener
		// rather than right after the text is set.
		ViewTreeObserver viewTreeObserver = intro.getViewTreeObserver();
		viewTreeObserver.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

			@Override
			public boolean onPreDraw() {
				// Runs only on the first pre-draw that happens after registration; later passes
				// only let the draw continue.
				if (!hasGettedLines) {
					// Records the full count before clamping, because after setMaxLines the count
					// reports at most three.
					maxLines = intro.getLineCount();
					intro.setMaxLines(DEFAULT_MAX_LINES);
					// Only an intro longer than three lines gets the arrow and the toggle; a
					// shorter one keeps no click listener.
					if (maxLines > DEFAULT_MAX_LINES) {
						introDrop.setBackgroundResource(R.drawable.bisheng_detail_pay_intro_down);
						introDrop.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								// With a 7-line intro, the first tap reads 3 lines, which differs
								// from 7, so it expands; the next tap reads 7, so it collapses
								// again.
								int lines = intro.getLineCount();
								if (lines != maxLines) {
									intro.setMaxLines(maxLines);
									introDrop.setBackgroundResource(R.drawable.bisheng_detail_pay_intro_up);
								} else {
									intro.setMaxLines(DEFAULT_MAX_LINES);
									introDrop.setBackgroundResource(R.drawable.bisheng_detail_pay_intro_down);
								}
							}
						});
					}
					hasGettedLines = true;
				}
				// Returning true lets this frame draw.
				return true;
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registers the listener once at creation; the intro text itself is filled later by
		// showCommonBookInfo.
		getIntroLines();
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_book_pay;
	}

	@Override
	protected void readIntent() {
		Intent intent = getIntent();
		String fromPage = intent.getStringExtra("com.youdao.bisheng.from_page");
		// The checks run in order: return from payment, serialized item, plain book id, then an
		// "id" query parameter in the data URI; the first match wins.
		if (fromPage != null && fromPage.equals("payBook")) {// 支付之后的跳转
			this.needRefresh = true;
			this.bookId = intent.getStringExtra("com.youdao.bisheng.book_id");
		} else if (intent.hasExtra("com.youdao.bisheng.bookitem")) {
			this.bookItem = (BookItem) intent
					.getSerializableExtra("com.youdao.bisheng.bookitem");

			// A missing serialized item ends the screen with a toast instead of failing later on a
			// null bookItem.
			if (bookItem == null) {
				Toaster.toast(this,
						"图书无法读取，请删除重新下载");
				finish();
				return;
			}
			this.bookId = bookItem.getId();
			this.needRefresh = true;
		} else if (intent.hasExtra("com.youdao.bisheng.book_id")) {
			this.bookId = intent.getStringExtra("com.youdao.bisheng.book_id");
			this.needRefresh = true;
		} else if (intent.getData() != null) {
			this.bookId = intent.getData().getQueryParameter("id");
			this.needRefresh = true;

		} else {
			// With no book source there is nothing to show, so the activity closes and bookId
			// stays null.
			finish();
		}

	}

	@Override
	protected void initControls() {
		isWaitingForLogin = false;
		// Download and unzip callbacks are registered before any view exists; onDestroy removes
		// both.
		initDownload();
		initUnzipInterface();
		LayoutInflater inflater = LayoutInflater.from(this);
		View header = inflater.inflate(R.layout.view_online_detail_pay_header,
				null);
		// Injector fills the @ViewId fields from the header and footer views, so the fields
		// declared above are only usable after these two calls.
		Injector.inject(this, header);
		View foot = inflater
				.inflate(R.layout.view_online_detail_footer, null);
		Injector.inject(this, foot);

		RelativeLayout book_pay_layout = (RelativeLayout) findViewById(R.id.book_pay_layout);
		book_pay_layout.addView(foot);
		book_pay_layout.addView(header);

		abTestSign = KeyValueSQLiteDataBase.getInstance().getValue(
				"bishengAbTestSign");
		// The AB test sign defaults to "0" and is sent with every recommendation request.
		if (abTestSign == null) {
			abTestSign = "0";
		}
		imei = Env.agent().imei();
		// Recommendations stay hidden until showRecommendItems receives at least one entry.
		simiRecomm.setVisibility(View.GONE);
		simiRecommContent.setVisibility(View.GONE);
		recommedBookImgViews.add(recommendBookImageView1);
		recommedBookImgViews.add(recommendBookImageView2);
		recommedBookImgViews.add(recommendBookImageView3);

		if (this.needRefresh) {
			// refresh fetches both the recommendations and the book data.
			refresh();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Stops any media playback left over from another screen.
		MediaProvider.releasePlayer();
		// On the first resume bookItem may still be null, and then updateHeaderView draws nothing
		// until libCallback supplies an item.
		updateHeaderView(bookItem);//更新头部信息
		// Library info and the key are refetched on every resume, so coming back from login or
		// payment redraws the header with fresh bought and price data.
		fetchBookData(OnRequestExecuteOption.REFRESH, bookId);
		StatisticAgent.addPageview("bookPay");
	}

	@Override
	public void refresh() {
		final String s;
		// Prefers the id of a loaded item over the id taken from the intent.
		if (this.bookItem != null) {
			s = this.bookItem.getId();
		} else {
			s = bookId;
		}
		fetchData(OnRequestExecuteOption.REFRESH, s);
	}

	@Override
	protected Dialog onCreateDialog(int id) {

		return super.onCreateDialog(id);
	}

	private void updateHeaderView(BookItem bookItem) {

		if (bookItem != null) {
			MsgLibInfo libInfo = bookItem.getLibInfo();
			showCommonBookInfo(libInfo);

			// The full download alone decides between the downloaded and the not-downloaded
			// layout; the trial download does not count here.
			if (bookItem.getDownload() != null
					&& bookItem.getDownload().getDownloadStatus() == DownStatus.SUCCEED) {
				showDownloadedBookInfo(bookItem, libInfo);
			} else {
				showNotDownloadedBookInfo(libInfo);
			}

		}

	}

	private void showDownloadedBookInfo(BookItem bookItem, MsgLibInfo libInfo) {
		// A downloaded book needs no trial, so the trial button is hidden unless an update is
		// offered below.
		tastRead.setVisibility(View.GONE);
		price.setText("阅读");
		addClickListenerForButton(price);
		// When the server version is newer than the downloaded one, the trial button becomes an
		// update button ("更新"). For example, server version 4 against local version 3 shows it.
		if (libInfo.getStatistic().getVersion() > bookItem.getDownload()
				.getVersion()) {
			tastRead.setText("更新");
			tastRead.setVisibility(View.VISIBLE);
			addClickForTastRead();
		}
	}

	private void showNotDownloadedBookInfo(MsgLibInfo libInfo) {
		if (libInfo.getMeta() != null && libInfo.getMeta().getAmount() != null) {
			// If the original price fails to parse, the value stays 0, so the book is treated as
			// free.
			double orgPriceValue = 0;

			try {
				orgPriceValue = Double.parseDouble(libInfo.getMeta()
						.getOriginAmount());
			} catch (Exception e) {
				e.printStackTrace();
			}
			// A bought book, or one whose original price is below 0.01 (for example "0.00"), gets
			// the download button.
			if (libInfo.getBought() || Math.abs(orgPriceValue - 0) < 0.01) {
				forDownLoadShow();
			} else {
				// A paid book that is not bought keeps the "购买" text set by showCommonBookInfo, so
				// the listener added below starts the buy flow.
				tastRead.setVisibility(View.VISIBLE);
				if (bookId != null && bookId.length() > 0
						&& libInfo.getBought()) {
					price.setText("下载");
				}
				addClickForTastRead();
				addClickListenerForButton(price);
			}

		}
	}

	/**
	 * Dispatches on the trial button's current text, so callers must set that text first.
	 */
	private void addClickForTastRead() {
		// "更新" is set only by showDownloadedBookInfo, so this branch covers updating a book that
		// is already downloaded.
		if ("更新".equals((String) tastRead.getText())) {
			// A single book downloads its new version in place, while a serial book opens its
			// detail page by book id.
			if (!bookItem.getLibInfo().getMeta().getIsSerial()) {
				tastRead.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						if (isQuickClick()) {
							// do nothing.
							//快速连续点击忽略
						} else {
							downloadLib(bookItem, false);
						}
					}
				});
			} else {//如果是系列书，跳到系列书列表页
				tastRead.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						if (isQuickClick()) {
							// do nothing.
						} else {
							ActivityUtils.viewOnlineDetail(getActivity(),
									bookId);
						}
					}
				});

			}

		} else {
			// Once the trial download has succeeded, the button reads "试读" and opens the reader
			// with the id plus "@test" and the book key.
			if (bookItem != null
					&& bookItem.getTrialVersionDownload() != null
					&& bookItem.getTrialVersionDownload()
							.getDownloadStatus() == DownStatus.SUCCEED) {
				tastRead.setText("试读");
				tastRead.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						if (isQuickClick()) {
							// do nothing.
						} else {
							StatisticAgent.addAction("readTrialBook",bookId,null);
							ActivityUtils.viewBookReader(
									getActivity(),
									bookId + "@test",
									bookItem.getKey());
						}
					}
				});

			} else {
				// Otherwise the button reads "下载试读" and starts the trial download.
				tastRead.setText("下载试读");
				tastRead.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						if (isQuickClick()) {
							// do nothing.
						} else {
							downloadLib(bookItem, true);
						}
					}
				});
			}
		}

	}

	/**
	 * 显示书籍的价格、作者、大小、标题、简介和封面
	 * 
	 * @param libInfo
	 */
	private void showCommonBookInfo(MsgLibInfo libInfo) {

		// 定价
		if (libInfo.getMeta() != null && libInfo.getMeta().getAmount() != null) {
			// The parse drives all three price labels. For example, "12.5" shows a struck-through
			// "¥12.5元", the button text "购买" and the discounted amount.
			try {
				double orgPriceValue = Double.parseDouble(libInfo.getMeta()
						.getOriginAmount());
				if (orgPriceValue >= 0.01) {
					originalPrice.setText("¥" + orgPriceValue + "元");
					originalPrice.getPaint().setFlags(
							Paint.STRIKE_THRU_TEXT_FLAG);
					price.setText("购买");
					discount.setText(libInfo.getMeta().getAmount() + "元");
					discount.setVisibility(View.VISIBLE);
				} else {
					// A price under 0.01 is shown as free, with no discount and no trial; the
					// button text is left for showNotDownloadedBookInfo to set.
					originalPrice.setText("免费");
					discount.setVisibility(View.GONE);
					tastRead.setVisibility(View.GONE);
				}
			} catch (Exception e) {
				// An unparseable price is also shown as free, but here the button is set to "下载"
				// at once.
				originalPrice.setText("免费");
				discount.setVisibility(View.GONE);
				price.setText("下载");
				tastRead.setVisibility(View.GONE);
			}

		}

		bookName.setText(libInfo.getMeta().getTitle());

		// 作者信息
		if (libInfo.getMeta() != null && libInfo.getMeta().getAuthor() != null
				&& libInfo.getMeta().getAuthor().length() >= 1) {
			author.setVisibility(View.VISIBLE);
			author_name.setVisibility(View.VISIBLE);
			author.setText(libInfo.getMeta().getAuthor());
		} else {
			author.setVisibility(View.GONE);
			author_name.setVisibility(View.GONE);
		}

		// 大小
		size.setText(StringUtils
				.formatSize(libInfo.getStatistic().getSize()));

		// 标题
		if (libInfo != null
				&& bookItem.getLibInfo().getMeta() != null
				&& bookItem.getLibInfo().getMeta().getType() == 1) {
			setTitle("书籍详情");
		} else {
			setTitle("资料详情");
		}
		// 简介
		intro.setText(libInfo.getMeta().getAbstract());

		// 封面
		cover.setUrl(libInfo.getMeta().getCoverHref());

	}

	/**
	 * 价格按钮的填充以及事件设置
	 */
	private void forDownLoadShow() {
		// The text must be set before addClickListenerForButton, which chooses its listener by
		// reading this text.
		price.setText("下载");
		tastRead.setVisibility(View.GONE);

		addClickListenerForButton(price);

	}

	// 一秒内的重复点击视为快速点击
	private static boolean isQuickClick() {
		// A tap within one second of the last accepted tap is ignored, and the window is not
		// moved. For example, taps at 5000, 5600 and 6100 ms give accepted, ignored, accepted,
		// since 6100 - 5000 = 1100.
		long currentTime = System.currentTimeMillis();
		if (currentTime - lastClickTime < ONE_SECOND_MS) {
			return true;
		}
		lastClickTime = currentTime;
		return false;
	}

	/**
	 * 设置操作 阅读 下载 购买 试读 几种情况
	 * 
	 * @param button
	 */
	private void addClickListenerForButton(TextView button) {
		// Chooses the behaviour from the button's current text; text matching none of the four
		// cases leaves the existing listener in place.
		String buttonText = (String) button.getText();
		if (buttonText.equals("阅读")) {
			button.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (isQuickClick()) {
						// do nothing.
					} else {
						// A single book opens the reader with its key, while a serial book opens
						// its detail page.
						if (!bookItem.getLibInfo().getMeta().getIsSerial()) {
							StatisticAgent.addAction("toReadBook",bookId,null);
							ActivityUtils.viewBookReader(getActivity(),
									bookId, bookItem.getKey());
						} else {
							ActivityUtils.viewOnlineDetail(getActivity(),
									bookId);
						}
					}
				}
			});
			// Swaps the background on press and release; returning false lets the click listener
			// still fire.
			button.setOnTouchListener(new OnTouchListener() {

				@Override
				public boolean onTouch(View view, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						view.setBackgroundResource(R.drawable.bisheng_downloading);
					} else if (event.getAction() == MotionEvent.ACTION_UP) {

						view.setBackgroundResource(R.drawable.bisheng_price);
					}
					return false;

				}
			});

		} else if (buttonText.equals("下载")) {
			price.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (isQuickClick()) {
						// do nothing.
					} else {
						// Same rule as reading: a single book downloads in full, while a serial
						// book opens its detail page.
						if (!bookItem.getLibInfo().getMeta().getIsSerial()) {
							downloadLib(bookItem, false);
						} else {
							ActivityUtils.viewOnlineDetail(getActivity(),
									bookId);
						}

					}
				}
			});

		} else if (buttonText.equals("购买")) {
			button.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (isQuickClick()) {
						// do nothing.
					} else {
						// Buying is counted in statistics and then goes through the login check in
						// getPayUrl.
						StatisticAgent.addAction("applyToBuyBook", bookItem.getId(),null);
						getPayUrl();
					}
				}
			});
		} else if (buttonText.equals("试读")) {
			button.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (isQuickClick()) {
						// do nothing.
					} else {
						// Reads the trial if it is already downloaded; otherwise it downloads the
						// trial first.
						if (bookItem.getTrialVersionDownload()
								.getDownloadStatus() == DownStatus.SUCCEED) {
							StatisticAgent.addAction("readTrialBook", bookItem.getId(),null);
							ActivityUtils.viewBookReader(
									getActivity(),
									bookId + "@test",
									bookItem.getKey());
						} else {
							downloadLib(bookItem, true);
						}
					}
				}
			});
		}

	}

	private void initDownload() {
		this.downloadManager = DownloadManager.getInstance();
		downloadUIHandler = buildDownloadUIHandler();
		// Registers the handler so the manager sends progress for all downloads to this page;
		// activityLeave in onDestroy undoes it.
		downloadManager.activityJoin(downloadUIHandler);
	}

	private DownloadInterface buildDownloadUIHandler() {

		// Each progress callback maps to a status and goes through udpateAdapterItem with the
		// reported position.
		downloadUIHandler = new DownloadInterface() {
			@Override
			public void downloadWait(String id, long position) {
				udpateAdapterItem(id, DownloadInfo.DownStatus.WAITING, position);
			}

			@Override
			public void downloadStart(String id, long position) {
				udpateAdapterItem(id, DownloadInfo.DownStatus.LOADING, position);
			}

			@Override
			public void downloadIncrease(String id, long position) {
				udpateAdapterItem(id, DownloadInfo.DownStatus.LOADING, position);
			}

			@Override
			public void downloadFinish(String id, long position) {

				udpateAdapterItem(id, DownloadInfo.DownStatus.FINISH, position);
			}

			@Override
			public void downloadPause(String id, long position) {
				udpateAdapterItem(id, DownloadInfo.DownStatus.PAUSED, position);
			}

			@Override
			public void downloadInterrupt(String id, long position) {
				udpateAdapterItem(id, DownloadInfo.DownStatus.INTERRUPTED,
						position);
			}

			@Override
			public void downloadCancel(String id) {
				// On cancel, the stored record is restored. If an older version was kept and its
				// files still exist, it is rolled back to SUCCEED; otherwise it is reset to NONE.
				BookItem item = DataProvider.getBook(id);
				DownloadInfo download = item.getDownload();
				Logger.debug("download pre version is "
						+ download.getPreVersion() + "  "
						+ ReaderManager.isBookExist(item.getId()));
				if (download.getPreVersion() >= 0 && ReaderManager.isBookExist(item.getId())) {// 当书已经被解压后
					// For example, cancelling an update from version 3 to 4 (doDownloadLib set
					// preVersion 3, version 4) restores version 3, sets preVersion to -1 and keeps
					// the book readable.
					download.setVersion(item.getDownload().getPreVersion());// 将书的版本号还原为之前的版本
					download.setPreVersion(-1);
					download.setDownloadStatus(DownloadInfo.DownStatus.SUCCEED);
					DataProvider.saveDownload(download);
				} else {
					download.setDownloadStatus(DownloadInfo.DownStatus.NONE);
					DataProvider.saveDownload(download);
				}
			}

			@Override
			public void quit() {
			}
		};
		return downloadUIHandler;
	}

	/**
	 * 更新下载中的进度
	 * 
	 * @param id
	 * @param status
	 * @param position
	 */
	private void udpateAdapterItem(String id, DownloadInfo.DownStatus status,
			long position) {
		// 这边要区分 试读的下载和购买的下载
		// 因为接口返回有的是本身的id 有的是带了@test的id
		try {
			// The pure id looks up the stored book, while the raw id is the key in isDownloadTest
			// that selects the trial or the full download.
			String pureId = BookItem.getPureId(id);
			BookItem item = DataProvider.getBook(pureId);

			DownloadInfo download;
			TextView tt;
			// Only ids registered in downloadLib have an entry; any other id counts as a full
			// download.
			boolean isTest = Boolean.TRUE.equals(isDownloadTest.get(id));
			if (isTest) {
				download = item.getTrialVersionDownload();
				tt = tastRead;
			} else {
				download = item.getDownload();
				tt = price;
			}
			// Position and status are written onto the in-memory DownloadInfo before any view
			// changes; nothing is saved to the database here.
			download.setDownloadPosition(position);
			download.setDownloadStatus(status);
			switch (status) {
			case WAITING:
				break;
			case LOADING:
				// Only the full download drives the progress bar; a trial download just updates
				// its record.
				if (!isTest) {
					if ((100 * position / download.getSize()) <= 100) {// 下载平率尽量不超过
																		// 100%
					}
					btnDownloading.setVisibility(View.VISIBLE);
					btnDownload.setVisibility(View.GONE);
					progress_num.setText("下载中");
					// max is refreshed on each tick so that updateProgress divides by the current
					// download's size.
					max = download.getSize();
					updateProgress(position, MAX_DOWNLOAD_PROGRESS_PERCENT);
				}
				break;
			// Pause, interrupt and error all bring the download button back in place of the
			// progress layout.
			case PAUSED:
				if (!isTest) {
					btnDownloading.setVisibility(View.GONE);
					btnDownload.setVisibility(View.VISIBLE);
					btnDownload.setBackgroundResource(R.drawable.bisheng_price);
				}
				break;
			case INTERRUPTED:
				if (!isTest) {
					btnDownloading.setVisibility(View.GONE);
					btnDownload.setVisibility(View.VISIBLE);
					btnDownload.setBackgroundResource(R.drawable.bisheng_price);
					tt.setText("下载");
				}
				break;
			case FINISH:
				// FINISH means the file arrived and unpacking starts; the final state comes later
				// from unzipHandler.
				if (!isTest) {
					progress_num.setText("解压中");
				}
				break;
			case ERROR:
				if (!isTest) {
					btnDownloading.setVisibility(View.GONE);
					btnDownload.setVisibility(View.VISIBLE);
					btnDownload.setBackgroundResource(R.drawable.bisheng_price);
					tt.setText("下载");
					btnDownloading.setVisibility(View.GONE);
				}
				break;
			case SUCCEED:
				// SUCCEED arrives from unzipHandler once the book is unpacked and stored.
				if (isTest) {
					tt.setText("试读");
				} else {
					tt.setText("阅读");
				}
				// 收费的书下载完成后重新获取书的密钥
				BookItem itemForCheckUpdate = bookItemTempForPayCheck.get(pureId);
				if (itemForCheckUpdate != null && itemForCheckUpdate.getLibInfo() != null && itemForCheckUpdate.getLibInfo().getMeta()!=null) {
					String orgPriceStr = itemForCheckUpdate.getLibInfo().getMeta().getOriginAmount();
					if (orgPriceStr != null && orgPriceStr.length() >0) {
						try {
							double orgPriceValue = Double
									.parseDouble(orgPriceStr);
							if (orgPriceValue - 0 >= 0.001) {
								fetchBookKey(OnRequestExecuteOption.REFRESH, bookId);
							}
						} catch (Exception e) {

						}
					}
				}
				// Redraws from the bookItem field, which also resets the price and trial texts for
				// the downloaded state.
				updateHeaderView(bookItem);
				bookItemTempForPayCheck.remove(pureId);
				// Rewires tt for its new text ("试读" or "阅读").
				addClickListenerForButton(tt);
				btnDownloading.setVisibility(View.GONE);
				btnDownload.setVisibility(View.VISIBLE);

				break;
			}

		} catch (Exception e) {

		}
	}

	/**
	 * 更新下载中的进度
	 * 
	 * @param position
	 *            当前下载的位置
	 * @param maxPercent
	 *            下载最大的百分比
	 */
	public void updateProgress(long position, float maxPercent) {
		// Example: with max 2000 and position 1000, calcProgress gives 50, and 50 * 0.95 = 47.5
		// truncates to 47.
		int realProgress = calcProgress(max, position);
		realProgress = (int) (realProgress * maxPercent);
		downloadingBar.setProgress(realProgress);

	}

	private int calcProgress(long total, long position) {
		// Adding 0.5 rounds to the nearest percent; for example, 333 of 1000 gives 33.3 + 0.5,
		// which is 33. A zero total makes the float division Infinity, which is capped to 100, or
		// NaN when the position is also zero, which casts to 0.
		int progress = (int) ((((float) position) / total * 100) + 0.5);
		if (progress > 100) {
			progress = 100;
		}

		return progress;
	}

	private void downloadLib(BookItem item, boolean forTrial) {
		// The trial flag is recorded under the download id before any network check, so later
		// callbacks for that id know which button to update.
		if (forTrial) {
			StatisticAgent.addAction("downloadTrialbook", bookItem.getId(),
					null);
			isDownloadTest.put(item.getTrialVersionDownload().getId(), forTrial);
		} else {
			StatisticAgent.addAction("downloadSubbook", bookItem.getId(), null);
			isDownloadTest.put(item.getDownload().getId(), forTrial);
		}

		// With no network, nothing is queued and only a toast is shown.
		if (!NetworkUtils.isNetworkAvailable(getActivity())) {// 无网络
			Toaster.toast(getActivity(),
					R.string.bisheng_web_exception_connection_failed);
		} else if (SdkVersionUtils.getSdkVersion() <= 8) {
			// SDK level 8 or lower still allows the download, but only after a confirm dialog with
			// the unsupported warning.
			confirmDownloadLib(item,
					getString(R.string.dialog_download_unsupport_content),
					forTrial);
		} else {
			// On Wi-Fi the download starts at once; on other networks a confirmation is shown
			// first, with update wording when the full download's version is behind the server.
			if (NetworkUtils.isConnectWifi(getActivity())) {
				doDownloadLib(item, forTrial);
			} else {
				DownloadInfo download = item.getDownload();
				if (download.getVersion() < item.getLibInfo().getStatistic().getVersion()) {// 书更新
					confirmDownloadLib(item,
							getString(R.string.dialog_update_no_wifi_content),
							forTrial);
				} else {
					confirmDownloadLib(item,
							getString(R.string.dialog_download_no_wifi_content),
							forTrial);
				}
			}
		}
	}

	private void doDownloadLib(final BookItem item, final boolean forTrial) {
		DownloadInfo download;
		if (forTrial) {

			download = item.getTrialVersionDownload();
		} else {
			download = item.getDownload();
		}
		// Nothing happens if this download already succeeded at the server's current version.
		if (download.getDownloadStatus() != DownStatus.SUCCEED
				|| download.getVersion() < item.getLibInfo().getStatistic()
						.getVersion()) {// 如果未下载成功或者需要更新
			// Stores the book if it is missing, so the DataProvider.getBook lookups in the
			// download callbacks can find it.
			tryToFavorAndSaveLib();

			String action;
			// Picks the statistics action. For example, a full download at version 2 with server
			// version 3 and position 500 gives "reUpdateSubbook"; a trial always gives
			// "downloadSubbook".
			if (!forTrial && download.getVersion() < item.getLibInfo().getStatistic().getVersion()) {// 更新
				if (download.getDownloadPosition() > 0) {
					action = "reUpdateSubbook";
				} else {
					action = "updateSubbook";
				}
			} else if (!forTrial && download.getDownloadPosition() > 0) {
				action = "reDownloadSubbook";
			} else {
				action = "downloadSubbook";
			}
			bookItemTempForPayCheck.put(item.getId(), item);
			
			StatisticAgent.addAction(action, item.getId(), MobileInfoUtils.getNetworkTypeName(getActivity()));
			
			// The old version is saved as preVersion so downloadCancel can roll back, and the new
			// version is stored before the download is queued.
			download.setPreVersion(download.getVersion());
			download.setVersion(item.getLibInfo().getStatistic().getVersion());// 设置下载书的版本
			DataProvider.saveDownload(download);
			downloadManager.asyncDownloadDict(download.obtain());

		}
	}

	private void tryToFavorAndSaveLib() {
		// Works on the bookItem field, not on the item passed to doDownloadLib.
		if (!DataProvider.hasBook(this.bookItem.getId())) {
			DataProvider.saveBook(bookItem, getActivity());
		}
	}

	private void confirmDownloadLib(final BookItem item, final String warning,
			final boolean forTrial) {
		DialogBuilder
				.buildConfirmOrCancelDialog(
						getActivity(),
						item.getLibInfo().getMeta().getTitle(),
						warning,
						new android.content.DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// Confirming starts the download and at once shows it as in
								// progress: the trial button reads "下载中", or the download layout
								// is swapped for the progress layout.
								doDownloadLib(item, forTrial);
								dialog.dismiss();
								if (forTrial) {
									tastRead.setText("下载中");
								} else {
									btnDownload.setVisibility(View.GONE);
									btnDownloading.setVisibility(View.VISIBLE);
								}
							}
						}).show();
	}

	private void initUnzipInterface() {
		// Adds this page's unzip callback; onDestroy removes it again.
		Decompressor.getInstance().addCallback(unzipHandler);
	}

	Decompressor.UnzipInterface unzipHandler = new Decompressor.UnzipInterface() {
		// The status is kept between calls and overwritten on each result before being passed on.
		DownStatus status = DownStatus.FINISH;

		@Override
		public void unzipFinish(String id, boolean success) {
			if (!success) {
				Toaster.toast(OnlineDetailPayActivity.this.getActivity(),
						"解压缩失败，请检查磁盘空间是否不足！");
				Logger.debug("compress error. " + id);
				// A failed unzip is reported as ERROR, which brings back the download button for a
				// full download.
				status = DownStatus.ERROR;
			} else {
				Logger.debug("compress success. " + id);
				if (!DataProvider.hasBook(id)) {
					// A successful unzip of a book that is not stored gives NONE, which has no
					// case in udpateAdapterItem's switch and so changes no views.
					status = DownStatus.NONE;
				} else {
					status = DownStatus.SUCCEED;
					// A successful unzip cancels any pending DELETE_UNCOMPRESS_TASK message.
					mainHandler.removeMessages(DELETE_UNCOMPRESS_TASK);
				}
			}
			udpateAdapterItem(id, status, 0);
		}
	};
	Handler mainHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DELETE_UNCOMPRESS_TASK:
				downloadManager
						.asyncDeleleDownloadTask(((BookItem) msg.obj)
								.getDownload().obtain());
				break;
			}

		}
	};

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		// Unregisters both callbacks so download and unzip events stop reaching this page's views.
		downloadManager.activityLeave(downloadUIHandler);
		Decompressor.getInstance().removeCallback(unzipHandler);
		super.onDestroy();
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Set true when the pay API answers with code 4 and login is opened; initControls resets it.
	 */
	private boolean isWaitingForLogin = false;
	private final Handler payUrlHandler = new Handler();
	private PayStatus payStatus = PayStatus.IDEAL;

	/**
	 * Fills the recommendation views when the "simiBook" call returns a domain.
	 */
	private WebApiEmptyCallback getRecommendCallback = new WebApiEmptyCallback(
			this) {
		@Override
		public void onSuccess(WebRequest webRequest, WebApiResult apiResult) {
			MsgDomain recommendBookDomain = (MsgDomain) apiResult
					.getResponseData();
			if (recommendBookDomain != null) {
				showRecommendItems(recommendBookDomain);
			}
		}

	};

	private WebApiEmptyCallback getPayUrlCallback = new WebApiEmptyCallback(
			this) {
		@Override
		public void onSuccess(WebRequest webRequest, WebApiResult apiResult) {
			MsgDomain recommendBookDomain = (MsgDomain) apiResult
					.getResponseData();
			if (recommendBookDomain != null) {
				showRecommendItems(recommendBookDomain);
			}
		}

	};
	/**
	 * Replaces bookItem with one built from the server's library info, then redraws the header and
	 * saves the book.
	 */
	private WebApiCallback libCallback = new WebApiDefaultCallback(this) {

		@Override
		public void onSuccess(WebRequest request, WebApiResult result) {
			super.onSuccess(request, result);
			MsgLibInfo lib = (MsgLibInfo) result.getResponseData();

			if (lib != null) {
				bookItem = BookItem.buildBookItem(lib);
				updateHeaderView(bookItem);
				DataProvider.saveBook(bookItem);
			}
		}

	};
	
	/**
	 * Stores the user's key on bookItem only when it is non-empty, so an empty reply keeps the key
	 * already saved.
	 */
	private WebApiCallback UserBookRelationCallback = new WebApiDefaultCallback(this) {

		@Override
		public void onSuccess(WebRequest request, WebApiResult result) {
			super.onSuccess(request, result);
			MsgUserItem relation = (MsgUserItem) result.getResponseData();

			if (relation != null) {
				String key = relation.getKey();
				if (key != null && key.length() > 0) {
					bookItem.setKey(key);
					DataProvider.saveBook(bookItem);
				}
			}
		}

	};

	/**
	 * On success, opens the payment web view with the URL and book id and sets payStatus to
	 * TO_PAY.
	 */
	private WebApiCallback GetPayUrlCallback = new WebApiDefaultCallback(this) {

		@Override
		public void onSuccess(WebRequest request, WebApiResult result) {
			super.onSuccess(request, result);
			MsgPayUrl urlMsg = (MsgPayUrl) result.getResponseData();

			if (urlMsg != null) {
				String url = urlMsg.getUrl();
				Intent intent = new Intent(getActivity(), WebViewActivity.class);
				intent.putExtra("url", url);
				intent.putExtra("paybookId", bookId);
				getActivity().startActivity(intent);
				startActivityForResult(intent, ACTIVITY_ID);
				payStatus = PayStatus.TO_PAY;
			}
		}

		@Override
		public void onFail(WebRequest request, WebApiResult result) {
			super.onFail(request, result);
			if (contextRef.get() != null && result != null) {
				// Opens login with the "payBook" marker and logs out the local user.
				if (result.getApiStatus().getCode() == 4) {// 没登录
					payStatus = PayStatus.PAY_BUT_NOT_LOGIN;
					Intent intent = new Intent();
					intent.putExtra("com.youdao.bisheng.from_page",
							"payBook");
					intent.setClass(getActivity(), LoginActivity.class);
					StatisticAgent.addPageview("login_bisheng");
					startActivityForResult(intent, ACTIVITY_ID);
					User.getInstance().logout(getActivity());
					isWaitingForLogin = true;
				} else if (result.getException() != null) {
					Logger.debug("Callback on fail. result exception : "
							+ result.getException());
					ExceptionNotifier.notifyException(contextRef.get(),
							result.getException());
				} else if (result.getApiStatus() != null) {
					Logger.debug("Callback on fail. finally");
					ExceptionNotifier.notifyException(contextRef.get(),
							new WebApiException(result.getApiStatus().getCode()));
				}
			}
		}

	};

	private void showRecommendItems(MsgDomain recommendBookDomain) {
		List<MsgEntry> bookEntryList = recommendBookDomain.getChildrenList();

		// i counts every entry, not only LIB ones, so a non-LIB entry leaves its slot unfilled.
		// For example, the entries [LIB, DOMAIN, LIB] fill views 0 and 2.
		int i = 0;
		for (MsgEntry entry : bookEntryList) {
			if (MsgEntry.Type.LIB == entry.getType()) {
				MsgLibInfo libInfo = entry.getLibInfo();
				if (i < recommedBookImgViews.size()) {
					WebImageView recommendBookImgView = recommedBookImgViews
							.get(i);
					recommendBookImgView.setUrl(libInfo.getMeta()
							.getCoverHref());

					// The entry is stored as the view's tag so that the click listener reads it
					// back at click time.
					recommendBookImgView.setTag(entry);
					recommendBookImgView.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View view) {
							MsgEntry entry = (MsgEntry) view.getTag();
							if (MsgEntry.Type.DOMAIN == entry.getType()) {
								ActivityUtils.viewOnlineLib(getActivity(),
										entry.getDomain().getId(), entry
												.getDomain().getName());
							} else if (MsgEntry.Type.LIB == entry.getType()) {
								StatisticAgent.addAction("simiRecommtoBookinfo", entry.getLibInfo().getId(), null);
								// 单本书的详情页面
								ActivityUtils.viewOnlineDetail(getActivity(),
										entry.getLibInfo(), true);
							}
						}
					});
				}

			}

			i++;
		}
		// The section is shown whenever the list is non-empty, even if no entry is of LIB type.
		if (bookEntryList != null && bookEntryList.size() > 0) {
			simiRecomm.setVisibility(View.VISIBLE);
			simiRecommContent.setVisibility(View.VISIBLE);
		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// RESULT_OK retries the payment request and puts the buy button back.
		if (resultCode == Activity.RESULT_OK) {
			// 重发支付请求
			getPayUrl();
			price.setText("购买");
			addClickListenerForButton(price);
		} else if (resultCode == ACTIVITY_RESULT_PAY_SUCC){
			if (!bookItem.getLibInfo().getMeta().getIsSerial()) {
				downloadLib(bookItem, false);
			} else {
				ActivityUtils.viewOnlineDetail(getActivity(), bookId);
			}
		}

	}

	/**
	 * 下单 获取支付url
	 */
	private void getPayUrl() {
		if (!NetworkUtils.isNetworkAvailable(getActivity())) {
			StatisticAgent.addAction("noNetBuyError",bookId,null);
			Toaster.toast(getActivity(),
					R.string.bisheng_web_exception_connection_failed);
		} else {
			User user = User.getInstance();
			if (!user.isLogin()) {
				// Login is opened only in the IDEAL or PAY_BUT_NOT_LOGIN state.
				if (payStatus == PayStatus.IDEAL
						|| payStatus == PayStatus.PAY_BUT_NOT_LOGIN) {
					payStatus = PayStatus.PAY_BUT_NOT_LOGIN;
					Intent intent = new Intent();
					intent.putExtra("com.youdao.bisheng.from_page",
							"payBook");
					intent.setClass(getActivity(), LoginActivity.class);
					StatisticAgent.addPageview("login_bisheng");
					startActivityForResult(intent, ACTIVITY_ID);
				}
			} else {
				// A logged-in user goes straight to the "pay" API.
				this.fetchPayUrl(OnRequestExecuteOption.BLOCK, bookId);
			}
		}

	}

	private void fetchData(final OnRequestExecuteOption apiOption,
			final String bookId) {
		// Recommendations are requested first, then the book data.
		fetchRecommData(apiOption, bookId);
		fetchBookData(apiOption, bookId);
	}

	private void fetchRecommData(final OnRequestExecuteOption apiOption,
			final String bookId) {
		WebRequest webRequest = new WebRequest(null);
		// Sends the book id with the numbers 0 and 3, the device IMEI and the AB test sign.
		webRequest.addWebApi(getRecommendCallback, "simiBook",
				bookId, 0, 3, this.imei, this.abTestSign);
		getWebRequestManager().invokeWebRequest(apiOption, webRequest);
	}

	private void fetchBookData(final OnRequestExecuteOption apiOption,
			final String bookId) {
		WebRequest webRequest = new WebRequest(null);
		// Batches library info and the user's key into one request; libCallback sets bookItem,
		// which UserBookRelationCallback writes the key into.
		webRequest.addWebApi(libCallback, "library", bookId);
		webRequest.addWebApi(UserBookRelationCallback, "userItem",
				bookId, "password");
		getWebRequestManager().invokeWebRequest(
				OnRequestExecuteOption.REFRESH, webRequest);
	}
	
	private void fetchBookKey(final OnRequestExecuteOption apiOption,
			final String bookId) {
		WebRequest webRequest = new WebRequest(null);
		// Requests only the user's key; it is used after a paid download succeeds.
		webRequest.addWebApi(UserBookRelationCallback, "userItem",
				bookId, "password");
		getWebRequestManager().invokeWebRequest(
				OnRequestExecuteOption.REFRESH, webRequest);
	}

	private void fetchPayUrl(final OnRequestExecuteOption apiOption,
			final String bookId) {
		WebRequest webRequest = new WebRequest(null);
		// Requests the payment URL for this book; the reply is handled by GetPayUrlCallback.
		webRequest.addWebApi(GetPayUrlCallback, "pay", bookId);
		getWebRequestManager().invokeWebRequest(
				OnRequestExecuteOption.BLOCK, webRequest);
	}
}

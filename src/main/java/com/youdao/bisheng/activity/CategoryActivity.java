/*
 * Shows the shop's category screen: a paged strip of featured categories at the top of a list of
 * categories that loads 16 at a time. initControls builds the views and sends two requests, one
 * for the list and one for the strip. Each answer arrives in its own callback, which fills the
 * list adapter or the pager. The fetchingData and currentNum fields keep list requests from
 * overlapping or repeating. A Timer started in onResume and stopped in onPause posts messages to
 * mainHandler, which turns the strip one page every seven seconds.
 */
package com.youdao.bisheng.activity;

import android.app.Dialog;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.viewpagerindicator.CirclePageIndicator;
import com.youdao.bisheng.activity.base.BaseListActivity;
import com.youdao.bisheng.database.KeyValueSQLiteDataBase;
import com.youdao.bisheng.protobuf.Protos;
import com.youdao.bisheng.service.StatisticAgent;
import com.youdao.bisheng.utils.ActivityUtils;
import com.youdao.bisheng.view.BiShengListView;
import com.youdao.bisheng.view.adapter.OnlineCategoryAdapter;
import com.youdao.bisheng.web.WebApiResult;
import com.youdao.bisheng.web.WebRequest;
import com.youdao.bisheng.web.WebRequestResult;
import com.youdao.bisheng.web.callback.WebApiEmptyCallback;
import com.youdao.bisheng.web.callback.WebRequestEmptyCallback;
import com.youdao.dict.R;
import com.youdao.dict.env.Env;
import com.youdao.mdict.activities.base.Injector;
import com.youdao.mdict.tools.UrlUtils;
import com.youdao.mdict.widgets.YDNetworkImageView;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class CategoryActivity extends BaseListActivity {

    /**
     * Message code that the timer task posts and mainHandler checks before turning the top strip.
     */
    private static final int MES_CHANGE_TOP_CATE = 101;
    /**
     * Milliseconds used as both the first delay and the period of the timer, so the first page
     * turn happens seven seconds after onResume.
     */
    private static final int VIEW_CHANGE_TIME_INTERVAL = 7000;

    /**
     * Set to the adapter's item count after each page of categories arrives and reset to 0 by
     * refresh; fetchData drops any request whose start is below it, so with 16 items loaded a
     * second request from 0 is ignored.
     */
    private int currentNum;//当前数据的数目

    private BiShengListView theListView = null;

    private OnlineCategoryAdapter adapter;

    private boolean isCetNewUser = false;
    
    /**
     * Guard against overlapping requests: set when a request is sent, cleared when its answer
     * comes, with or without data, or when it fails.
     */
    private boolean fetchingData;
    /**
     * Same guard for the top-strip request; it is set in fetchTopCatesData and cleared in
     * getTopCateCallback once data has come.
     */
    private boolean fetchingTopData;
    /**
     * Network type read once in initControls, then handed to the adapter and sent with every
     * request.
     */
    private String netstate;

    /**
     * Non-null only between startTimer and stopTimer.
     */
    private Timer topCateChangeTimer;

    /**
     * Read from the key-value store in initControls, with "0" used when no value is stored, and
     * sent with every request.
     */
    private String abTestSign;

    /**
     * Pager whose pages are its own child views, added directly in setViewPager; GuidePagerAdapter
     * only hands those children back.
     */
    private ViewPager topCates;
    private CirclePageIndicator indicator;
    
    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with startTimer in onResume, so the strip does not turn while the screen is
        // hidden.
        stopTimer();
    }

    @Override
    public ListView getListView() {
        if (theListView == null) {
            theListView = (BiShengListView) findViewById(R.id.category_list_view);
        }
        return theListView;
    }

    /**
     * 定时切换顶部分类页
     */
    private Handler mainHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (MES_CHANGE_TOP_CATE == msg.what) {
                int i = topCates.getCurrentItem();
                i++;
                if (i >= topCates.getChildCount()) {
                    i = 0;
                }
                topCates.setCurrentItem(i);
            }
        }
    };

    private GuidePagerAdapter pagerAdapter = new GuidePagerAdapter();

    @Override
    public void initControls() {
        currentNum = 0;
        fetchingData = false;
        fetchingTopData = false;
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setCustomView(R.layout.bisheng_query_bar_category);
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            View returnButton = actionBar.getCustomView().findViewById(R.id.return_button);
            View.OnClickListener backListen = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            };
            returnButton.setOnClickListener(backListen);
            View customView = actionBar.getCustomView();
            Toolbar parent = (Toolbar) customView.getParent();
            parent.setContentInsetsAbsolute(0, 0);//取消自带的contentInset
            parent.setBackgroundColor(getResources().getColor(R.color.title_black));
        }

        /** 跳转到搜索界面 */
        ImageView openSearch = (ImageView) findViewById(R.id.openSearch);
        openSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityUtils.openQueryActivity(getActivity());
            }
        });

        // The strip is added as a list header before setAdapter is called below, an order that
        // older platform versions require.
        View topCatesView = LayoutInflater.from(this).inflate(R.layout.view_top_cates, null);
        Injector.inject(this, topCatesView);
        getListView().addHeaderView(topCatesView);

        getListView().setOnScrollListener(scrollListener);

        adapter = new OnlineCategoryAdapter(this);

        adapter.imageLoader = getImageLoader();
        adapter.mainContext = this;
        adapter.webManager = getWebRequestManager();
        
        setTitle("商城");
        getListView().setAdapter(adapter);
        //使用viewpager
        topCates = (ViewPager) topCatesView.findViewById(R.id.topCate);
        indicator = (CirclePageIndicator) topCatesView.findViewById(R.id.topcate_indicator);
        indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int state) {
                // Dragging sets the flag and idle clears it. A timer turn goes through settling
                // without dragging, so onPageSelected logs only pages the user swiped to.
                if(ViewPager.SCROLL_STATE_DRAGGING == state) {
                    // Called only so that theListView is set before the next line reads it.
                    getListView();
                    theListView.isScrollTop = true;
                } else if (ViewPager.SCROLL_STATE_IDLE == state) {
                    getListView();
                    theListView.isScrollTop = false;
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset,
                    int positionOffsetPixels) {}

            @Override
            public void onPageSelected(int position) {
                if(theListView.isScrollTop){
                    StatisticAgent.addAction("scroll_top_category");
                }
            }
        });


        abTestSign = KeyValueSQLiteDataBase.getInstance().getValue("bishengAbTestSign");
        if (abTestSign == null) {
            abTestSign = "0";
        }

        netstate = Env.agent().network();
        adapter.netstate = netstate;
        getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The header was added without data, so a tap on the strip returns null here and
                // is skipped; only category rows are opened.
                Object object = parent.getItemAtPosition(position);
                if (object != null) {
                    Protos.MsgCategory entry = (Protos.MsgCategory) object;
                    // 点击整个category进入书目列表
                    StatisticAgent.addAction("categorytobooklist",
                            entry.getId(), null);
                    ActivityUtils.viewList(getActivity(), entry.getId(),
                            entry.getCate(), entry.getDescription());
                }
            }
        });

        // The first page of 16 categories is sent with the REFRESH option, and 10 top categories
        // are requested alongside it.
        fetchData(WebRequest.OnRequestExecuteOption.REFRESH, 0, 16);
        fetchTopCatesData(WebRequest.OnRequestExecuteOption.NONE, 0, 10);
    }

    /**
     * Hides the indicator when there are fewer than two pages. Each category becomes one inflated
     * page, tagged with its category so topListener can read it, with its first image address
     * loaded into the image view.
     */
    private void setViewPager(Protos.MsgCategories topCateOnlineDates) {
        if (topCateOnlineDates.getCatesCount() < 2) {
            indicator.setVisibility(View.GONE);
        } else {
            indicator.setVisibility(View.VISIBLE);
        }
        if(topCates != null){
            LayoutInflater inflater = LayoutInflater.from(this);
            List<Protos.MsgCategory> list = topCateOnlineDates.getCatesList();
            int count = list.size();
            for(int i=0; i<count; i++){
                View tmp = inflater.inflate(R.layout.view_top_cate_image, null);
                tmp.setTag(list.get(i));
                YDNetworkImageView webImage = (YDNetworkImageView) tmp.findViewById(R.id.wImageView);
                Protos.MsgCategory entry = list.get(i);
                String url = entry.getImageHrefs(0);
                webImage.setImageUrl(url, getImageLoader());
                tmp.setOnClickListener(topListener);
                topCates.addView(tmp);
            }
            // The limit equals the page count, so every page stays attached; the adapter never
            // rebuilds a page, it only returns existing children.
            topCates.setOffscreenPageLimit(topCates.getChildCount());
            topCates.setAdapter(pagerAdapter);
            pagerAdapter.notifyDataSetChanged();
            indicator.setViewPager(topCates);
        }
    }

    private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                             int totalItemCount) {}

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {}
    };

    private View.OnClickListener topListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag is the category set in setViewPager. A non-empty first link opens that
            // address; otherwise the category's book list opens.
            Protos.MsgCategory msg = (Protos.MsgCategory) v.getTag();
            if (msg.getLinksCount() > 0 && msg.getLinksList().get(0).length() > 0) {
                // 点击top_cate跳转到专题
                StatisticAgent.addAction("view_top_link_from_category", msg.getLinks(0),
                        null);
                UrlUtils.openUrl(CategoryActivity.this, msg.getLinks(0));
            } else {
                StatisticAgent.addAction("view_top_from_category", msg.getId(), null);
                ActivityUtils.viewList(getActivity(), msg.getId(), msg.getCate(), msg.getDescription());
            }
        }
    };

    /**
     * Clears the guard first, then appends the page. A full page of 16 keeps the "more" row shown;
     * for example, 12 items hides it, since fewer than asked means the end. currentNum then takes
     * the new total for fetchData's check.
     */
    private WebApiEmptyCallback getCategoryCallback = new WebApiEmptyCallback(this) {
        @Override
        public void onSuccess(WebRequest webRequest, WebApiResult apiResult) {
            super.onSuccess(webRequest, apiResult);
            Protos.MsgCategories theData = (Protos.MsgCategories) apiResult.getResponseData();
            fetchingData = false;
            if (theData != null ) {
                adapter.appendItems(theData.getCatesList());
                if (theData.getCatesCount() < 16) {
                    adapter.setShowAppendView(false);
                } else {
                    adapter.setShowAppendView(true);
                }

                StatisticAgent.addPageview("show_category_succ");
                adapter.notifyDataSetChanged();
                currentNum = adapter.getItemCount();
            }
        }
    };

    /**
     * A failed request also clears the guard, so a later refresh or append can be sent.
     */
    private WebRequestEmptyCallback categoryRequestCallback = new WebRequestEmptyCallback(this) {
        @Override
        public void onFail(WebRequest webRequest, WebRequestResult result) {
            fetchingData = false;
        }
    };

    private WebApiEmptyCallback getTopCateCallback = new WebApiEmptyCallback(this) {
        @Override
        public void onSuccess(WebRequest webRequest, WebApiResult apiResult) {
            super.onSuccess(webRequest, apiResult);
            // fetchingTopData is cleared only when data arrives, so after an empty answer no
            // further top request is sent.
            Protos.MsgCategories topCateOnlineDates = (Protos.MsgCategories) apiResult
                    .getResponseData();
            if (topCateOnlineDates != null ) {

                setViewPager(topCateOnlineDates);
                fetchingTopData = false;

            }
        }
    };

    /**
     * Count and items both come from the pager's own child views, so pages added in setViewPager
     * appear without being created here.
     */
    class GuidePagerAdapter extends PagerAdapter {

      @Override
      public Object instantiateItem(View collection, int position) {

          return topCates.getChildAt(position);
      }

      @Override
      public boolean isViewFromObject(View view, Object object) {
          return view == ((View) object);
      }

      @Override
      public int getCount() {
          return topCates.getChildCount();
      }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_category;
    }

    private void stopTimer() {
        if (topCateChangeTimer != null) {
            topCateChangeTimer.cancel();
            topCateChangeTimer = null;
        }
    }

    private void startTimer() {
        // Cancels any running timer first, so only one timer ever posts page turns.
        stopTimer();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                // The task runs on the timer's background thread, so it only posts a message and
                // leaves the pager to mainHandler. The timer is a daemon, so it does not keep the
                // process alive.
                Message message = new Message();
                message.what = MES_CHANGE_TOP_CATE;
                mainHandler.sendMessage(message);
            }
        };
        topCateChangeTimer = new Timer(true);
        topCateChangeTimer.schedule(task, VIEW_CHANGE_TIME_INTERVAL, VIEW_CHANGE_TIME_INTERVAL);
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatisticAgent.addPageview("bookCate");
        startTimer();
    }

    @Override
    protected void readIntent() {

    }

    @Override
    protected Dialog onCreateDialog(int id) {

        return super.onCreateDialog(id);
    }

    @Override
    public void refresh() {
        // currentNum goes back to 0 so that fetchData's guard lets the request from 0 through.
        adapter.clearItems();
        adapter.notifyDataSetChanged();
        currentNum = 0;
        fetchData(WebRequest.OnRequestExecuteOption.REFRESH, 0, 16);
    }

    @Override
    public void append() {
        StatisticAgent.addAction("more_category");
        // Starts at the current item count; with 16 items loaded, start is 16, which is not below
        // currentNum, so the next page is requested.
        fetchData(WebRequest.OnRequestExecuteOption.NONE, adapter.getItemCount(), 16);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_cate, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        menu.findItem(R.id.read_other_book).setVisible(false);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                StatisticAgent.addAction("back_from_category");
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Returns without a request while one is in flight, or when start is below currentNum because
     * those rows are already loaded.
     */
    private void fetchData(WebRequest.OnRequestExecuteOption apiOption, int start, int count) {
        if (fetchingData) {
            return;
        }
        if (currentNum > start) {
            return;
        }
        fetchingData = true;
        WebRequest webRequest = new WebRequest(categoryRequestCallback);
        webRequest.addWebApi(getCategoryCallback, "category", start,
                            count, abTestSign, netstate);
        getWebRequestManager().invokeWebRequest(apiOption, webRequest);
    }

    private void fetchTopCatesData(WebRequest.OnRequestExecuteOption apiOption, int start, int count) {
        if (fetchingTopData) {
            return;
        }

        fetchingTopData = true;
        // No request-level callback is given, so only the API callback below handles the answer.
        WebRequest webRequest = new WebRequest();
        webRequest.addWebApi(getTopCateCallback, "topCate", start,
                            count, abTestSign, netstate);

        getWebRequestManager().invokeWebRequest(apiOption, webRequest);
    }
    
    @Override
    public void clearOldDataAfterRefresh() {
        adapter.clearItems();
    }

    @Override
    public String getControllerId() {
        return "CategoryActivity";
    }
}

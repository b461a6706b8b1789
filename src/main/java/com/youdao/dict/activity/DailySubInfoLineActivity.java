/*
 * Shows a two-column waterfall feed of info items for one style. Items cached for that style are
 * read from HomeDatabaseStore first. Scrolling to the top or bottom of the LazyScrollView then
 * fetches newer or older days over HTTP, stores them and hands them to addItem. addItem posts each
 * inflated view to mainHandler, which measures the view, places it in the shorter column and
 * records each child's bottom offset in pinMark. onAutoScroll walks pinMark with topIndex and
 * bottomIndex to reload views near the viewport and recycle the ones far from it, so each column
 * keeps loaded only a band about five screen heights tall.
 */
package com.youdao.dict.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.youdao.dict.DictSetting;
import com.youdao.dict.R;
import com.youdao.dict.common.HttpBase;
import com.youdao.dict.common.utils.HomeDatabaseStore;
import com.youdao.dict.common.utils.UserTask;
import com.youdao.dict.common.utils.Util;
import com.youdao.dict.env.Env;
import com.youdao.dict.env.PreferenceSetting;
import com.youdao.dict.statistics.Stats;
import com.youdao.dict.widget.HomeMeteorView;
import com.youdao.dict.widget.LazyScrollView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DailySubInfoLineActivity extends DictBaseActivity implements View.OnClickListener, LazyScrollView.OnScrollListener{

	LazyScrollView galaxyFallView;
	LinearLayout leftFallLayout;
	LinearLayout rightFallLayout;
	ArrayList<LinearLayout> fallLayouts;
	View gotoTopBtn;
	JSONObject data;
	String style;
	TextView loadingTopView;
	TextView loadingBottomView;
	/**
	 * Total height of each column in pixels; the handler adds each new child's height here and
	 * picks the smaller column for the next item.
	 */
	private int[] layoutHeights = new int[2];
	int itemWidth;
	int scrollHeight;
	/**
	 * pinMark[k].get(i) is the bottom y-offset of child i in column k, so each list holds one
	 * entry per child and its values grow with i.
	 */
	ArrayList<Integer>[] pinMark;
	/**
	 * Index of the deepest reloaded child per column; -1 means none yet.
	 */
	int[] bottomIndex;
	/**
	 * Index of the first child per column that is not recycled above the viewport; it starts at 0.
	 */
	int[] topIndex;
	/**
	 * Index of the last child in each column, which is the child count minus one, or -1 while the
	 * column is empty.
	 */
	int[] lineIndex;
	/**
	 * Screen heights kept loaded: 2 above the viewport top and 3 (pageLength+1) below it.
	 */
	static final int pageLength = 2;
	static String REFRESH_TOP="TOP";
	static String REFRESH_BOTTOM="BOTTOM";
	static final int ADD_ITEM_MSG_BOTTOM = 1;
	static final int ADD_ITEM_MSG_TOP = 2; 
	static final int REFRESH_LAYOUT_MSG = 3; 
	static final int REFRESH_DATA_MSG = 5;
	/**
	 * Counts every item added during the activity's life, so only the first 8 are reported to
	 * Stats.
	 */
	private int statsNum = 0;
	SharedPreferences prefs;
	/**
	 * Cleared once a fetch in that direction returns null; the next fetch in that direction then
	 * waits a second first.
	 */
	private boolean canRefreshTop = true;
	private boolean canRefreshBottom = true;
	/**
	 * latestDate and oldestDate are the newest and oldest dates shown; fetches ask for the day
	 * after or the day before them.
	 */
	String latestDate;
	String oldestDate;
	static final int columnCount = 2;
	/**
	 * The running fetch for each direction, or null when none is running; onTop and onBottom check
	 * this so only one runs per direction.
	 */
	UpdateContentTask updateBottomTask;
	UpdateContentTask updateTopTask;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        pinMark = new ArrayList[columnCount];
        bottomIndex = new int[columnCount];
        lineIndex = new int[columnCount];
        topIndex = new int[columnCount];
        for(int i=0;i<pinMark.length;i++){
        	pinMark[i] = new ArrayList<Integer>();
        	lineIndex[i] = -1;
        	bottomIndex[i] = -1;
        }
		setContentView(R.layout.daily_sub_info_line);
		gotoTopBtn = findViewById(R.id.goto_top);
		gotoTopBtn.setOnClickListener(this);
        leftFallLayout = (LinearLayout) findViewById(R.id.left_fall);
        rightFallLayout = (LinearLayout)findViewById(R.id.right_fall);
		// Each column gets half the screen width minus 4dp of spacing.
		itemWidth = Env.agent().screenWidth()/2-Util.dip2px(this,4);
		fallLayouts = new ArrayList<LinearLayout>();
		fallLayouts.add(leftFallLayout);
		fallLayouts.add(rightFallLayout);
	    galaxyFallView = (LazyScrollView)findViewById(R.id.waterfall_scroll);
	    galaxyFallView.setOnScrollListener(this);
	    try {
			// A missing or malformed "json" extra leaves data empty.
			data = new JSONObject(getIntent().getStringExtra("json"));
		} catch (Exception e) {
			data = new JSONObject();
		}
	    // The "type" value becomes the title, and "style" selects both the cached items and the
	    // server query.
	    setTitle(data.optString("type"));
	    style = data.optString("style");
	    new GetContentTask().execute(style);
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		loadingTopView = (TextView)findViewById(R.id.loading_top);
		loadingBottomView = (TextView)findViewById(R.id.loading_bottom);
		// Index 0 of getCompoundDrawables is the left drawable; it is started only when it is an
		// AnimationDrawable.
		Drawable drawable = loadingTopView.getCompoundDrawables()[0];
        if (drawable instanceof AnimationDrawable) {
            ((AnimationDrawable) drawable).start();
        }
        drawable = loadingBottomView.getCompoundDrawables()[0];
        if (drawable instanceof AnimationDrawable) {
            ((AnimationDrawable) drawable).start();
        }

	}
	@Override
	public void onClick(View v) {
		
	}
	private void addItem(ArrayList<JSONObject> jsonObject, String direct) {
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
		for (JSONObject data : jsonObject) {
			// The view is not attached to a parent here; the handler sizes it and attaches it
			// later.
			HomeMeteorView meteorView = (HomeMeteorView)inflater.inflate(R.layout.main_meteor_view, null);
			meteorView.setPageType("list");
			meteorView.setData(data);
			meteorView.showType(false);

			// Direction is matched by reference, so only the REFRESH_TOP and REFRESH_BOTTOM
			// constants themselves select a branch.
			if(direct == REFRESH_TOP){
				// Posting the view instead of adding it directly places views one at a time in
				// message order, each after earlier items have updated the column heights.
				mainHandler.obtainMessage(ADD_ITEM_MSG_TOP, meteorView).sendToTarget();
			} else {
				mainHandler.obtainMessage(ADD_ITEM_MSG_BOTTOM, meteorView).sendToTarget();
			}
			if(statsNum < 8){
				Stats.infolineShownStats(data.optString("id"), data.optString("style"), data.optString("version"));
			}
			statsNum++;
		}
	}
	
	@Override
	public void onBottom() {
		try{
			// onPostExecute clears this field, which allows the next bottom fetch to start.
			if(updateBottomTask == null){
				updateBottomTask = new UpdateContentTask(REFRESH_BOTTOM);
				updateBottomTask.execute(style);
			}
		} catch (Exception e){
			e.printStackTrace();
		} finally{
			// The indicator is shown even when a fetch is already running; it is hidden again only
			// when that fetch finishes.
			loadingBottomView.setVisibility(View.VISIBLE);
		}
	}
	@Override
	public void onTop() {
		try {
			if(updateTopTask == null){
				updateTopTask = new UpdateContentTask(REFRESH_TOP);
				updateTopTask.execute(style);
			}
		} catch (Exception e){
			e.printStackTrace();
		} finally {
			loadingTopView.setVisibility(View.VISIBLE);
		}
	}
	@Override
	public void onIdle() {
		
	}
	@Override
	public void onAutoScroll(int l, int t, int oldl, int oldt) {
		// The scroll view's height is read on the first scroll, because the view is not yet laid
		// out in onCreate.
		if(scrollHeight == 0){
			scrollHeight = galaxyFallView.getHeight();
		}
		if(t > oldt){
			for(int k = 0;k<columnCount;k++){
				LinearLayout localLinearLayout = fallLayouts.get(k);
				// Scrolling down advances bottomIndex one child at a time, reloading each child
				// whose bottom lies within three screen heights below t. Example: with
				// scrollHeight 800 and t 1000, children whose bottom is at most 3400 are reloaded.
				for(int bottom = Math.min(bottomIndex[k]+1, lineIndex[k]);bottomIndex[k]!=lineIndex[k] && bottom >= 0 && pinMark[k].get(bottom) <= t +scrollHeight*(pageLength+1);bottom=Math.min(bottomIndex[k]+1, lineIndex[k])){
					reload(localLinearLayout.getChildAt((bottom)));
					if(localLinearLayout.getChildCount() > pageLength*3){
						// Once a column holds more than six children, the child six places above
						// the one just reloaded is reported as viewed; getChildAt returns null for
						// a negative index, and viewStats ignores null.
						viewStats(localLinearLayout.getChildAt(bottom-pageLength*3));
					}
					bottomIndex[k] = bottom;
				}
				// Recycles children whose bottom lies more than two screen heights above t; with
				// scrollHeight 800 and t 3000, that is any bottom below 1400.
				while (topIndex[k] < pinMark[k].size() && pinMark[k].get(topIndex[k])<t-scrollHeight*pageLength) {
					int index = topIndex[k];
					topIndex[k]++;
					recycle(localLinearLayout.getChildAt(index));
				}
			}

		} else {
			for(int k = 0;k<columnCount;k++){
				LinearLayout localLinearLayout = fallLayouts.get(k);
				// Scrolling up works the other way: it first releases children whose bottom lies
				// more than three screen heights below t, then reloads upward while a child's
				// bottom is within two screen heights above t.
				while (bottomIndex[k] >= 0 && pinMark[k].get(bottomIndex[k]) > t +scrollHeight*(pageLength+1)){
					int index = bottomIndex[k];
					recycle(localLinearLayout.getChildAt(index));
					bottomIndex[k]--;
				}
				// A topIndex of 0 means the first child is already loaded, which ends the loop.
				for(int top = Math.max(topIndex[k]-1, 0);topIndex[k]!=0 && top >= 0 && pinMark[k].get(top) >= t - scrollHeight*pageLength;top = Math.max(topIndex[k]-1, 0)){
					reload(localLinearLayout.getChildAt(top));
					topIndex[k] = top;
				}
			}
		}
	}
    Handler mainHandler  = new Handler() {  
        public void handleMessage(Message msg){  
            if (msg.what == ADD_ITEM_MSG_BOTTOM || msg.what == ADD_ITEM_MSG_TOP) {
            	// Measures the new view at the fixed column width, gives it that height, attaches
            	// it to the shorter column, then updates that column's height, lineIndex and
            	// pinMark.
            	int minIndex = getMinValue(layoutHeights);
            	View view = (View)msg.obj;
            	if(view != null){
                	int widthSpec = View.MeasureSpec.makeMeasureSpec(itemWidth,View.MeasureSpec.EXACTLY);  
                	// A height spec of 0 is UNSPECIFIED, so the view reports its natural height
                	// for that width.
                	view.measure(widthSpec,0);  
      			  	int height = view.getMeasuredHeight();
      			  	ViewGroup.LayoutParams params = view.getLayoutParams();
      			  	if(params == null){
      			  		params = new ViewGroup.LayoutParams(itemWidth, height);
      			  	} else {
      			  		params.height = height;
      			  	}
      			  	view.setLayoutParams(params);
            		lineIndex[minIndex]++;
                	if(msg.what == ADD_ITEM_MSG_BOTTOM){
                    	fallLayouts.get(minIndex).addView((View)msg.obj);
                	} else {
                    	fallLayouts.get(minIndex).addView((View)msg.obj,0);
                	}
        			layoutHeights[minIndex]+=height;  
        			if(msg.what == ADD_ITEM_MSG_BOTTOM){
        				pinMark[minIndex].add(layoutHeights[minIndex]);
        			} else {
        				// Inserting at the top pushes every existing child down by height, so each
        				// stored bottom offset grows by that amount and the new child's bottom
        				// equals its own height. Example: [100, 250] with a 50-pixel insert
        				// becomes [50, 150, 300].
        				for(int i=0;i<pinMark[minIndex].size();i++){
        					pinMark[minIndex].set(i, pinMark[minIndex].get(i)+height);
        				}
        				pinMark[minIndex].add(0, height);
        				// Shifts the window indices so they still point at the same views; a
        				// topIndex of 0 stays 0, which leaves the new first child inside the
        				// loaded window.
        				if(bottomIndex[minIndex] >= 0){
        					bottomIndex[minIndex]++;
        				}
        				if(topIndex[minIndex] > 0){
        					topIndex[minIndex]++;
        				}
        			}
            	}
            } else if (msg.what == REFRESH_LAYOUT_MSG) {
            	removeMessages(REFRESH_LAYOUT_MSG);
            	galaxyFallView.requestLayout();
            }
            
        }  
          
        // Returns the index of the smallest value and keeps the lowest index on ties: [300, 300]
        // gives 0 and [400, 250] gives 1.
        private int getMinValue(int[] lens) {  
            int minValue = 0;  
            for (int i = 0, len = lens.length; i < len; i++) {  
                if (lens[i] < lens[minValue]) {  
                    minValue = i;  
                }  
            }  
            return minValue;  
           
        }   
    };  
    
    /**
     * Views of other types, and null from an out-of-range getChildAt, fail the instanceof check
     * and are skipped, as in reload and viewStats.
     */
    private void recycle(View view){
    	if(view instanceof HomeMeteorView){
    		((HomeMeteorView) view).recycle();
    	}
    }
    private void reload(View view){
    	if(view instanceof HomeMeteorView){
    		((HomeMeteorView) view).reload();
    	}
    }
    private void viewStats(View view){
    	if(view instanceof HomeMeteorView){
    		((HomeMeteorView) view).viewStats();
    	}
    }
	private boolean shouldRequestWeb() {
		String type = prefs.getString("flipper_data_update_type", "wifi");
		if ("always".equals(type)) {
			return true;
		}
		if ("wifi".equals(type)) {
			return PreferenceSetting.getInstance().connectedAsWifi();
		}
		return false;
	}
	
	class UpdateContentTask extends UserTask<String, Void, ArrayList<JSONObject>>{
		
		HomeDatabaseStore homeDatabaseStore;
		String refreshDirect;
		
		public UpdateContentTask(String refreshDirect){
			this.refreshDirect = refreshDirect;
			homeDatabaseStore = HomeDatabaseStore.getInstance(getApplicationContext());
		}
		
		@Override
		public ArrayList<JSONObject> doInBackground(String... params) {
			try {
				// A fetch in a direction already marked exhausted waits a second before asking
				// again.
				if(canRefreshTop == false && refreshDirect == REFRESH_TOP || canRefreshBottom == false && refreshDirect == REFRESH_BOTTOM){
					Thread.sleep(1000);
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			ArrayList<JSONObject> result = new ArrayList<JSONObject>();
			String urlParm = "&";
			
			// Older pages end the day before oldestDate and newer pages start the day after
			// latestDate, so days already shown are not requested again.
			if(refreshDirect == REFRESH_BOTTOM){
				urlParm+="enddate="+parseDate(oldestDate, -1); 
			} else if(refreshDirect == REFRESH_TOP){
				urlParm+="startdate="+parseDate(latestDate, 1); 
			}
			String url = DictSetting.INDEX_URL + "&client=mobile&style="+style+"&limit=8"+urlParm+Env.agent().getCommonInfo()+"&auto=false";
			HttpBase httpBase = new HttpBase(HttpBase.CacheType.DISABLE);  
			byte[] returndata;
			try {
				returndata = httpBase.getRaw(url);
			} catch (IOException e) {
				// A failed request reads like an empty answer.
				return result;
			}
			String jsonStr = new String(returndata);
			JSONObject jsonObject = new JSONObject();
			if(!TextUtils.isEmpty(jsonStr)){
				try {
					jsonObject = new JSONObject(jsonStr);
				} catch (JSONException e) {
					// An empty body, or one that is not a JSON object, returns null, which
					// onPostExecute treats as no more content in that direction.
					return null;
				}
				try {
					Iterator<?> it = jsonObject.keys();
					String date;
					String newOldestDate = null;
					String newLatestDate = null;
					// The response maps each date key to an array of items. The first key iterated
					// is taken as the newest date and the last as the oldest, and each date's
					// items are also stored in the database under that date.
					while(it.hasNext()){
						date = (String)it.next();
						if(newLatestDate == null){
							newLatestDate = date;
						}
						newOldestDate = date;
						JSONArray jsonArray = jsonObject.getJSONArray(date);
						ArrayList<JSONObject> dateItems = new ArrayList<JSONObject>();
						for(int i=0; i<jsonArray.length(); i++){
							JSONObject data = jsonArray.optJSONObject(i);
							result.add(data);
							dateItems.add(data);
						}
						homeDatabaseStore.bulkInserData(date, dateItems, true);
					}
					// Only the bound for this direction moves; the other bound keeps its value.
					if(refreshDirect == REFRESH_BOTTOM){
						oldestDate = newOldestDate;
					} else if(refreshDirect == REFRESH_TOP){
						latestDate = newLatestDate;
					}
					return result;
				} catch (JSONException e) {
					return null;
				}
			} else {
				return null;
			}
		}
		@Override
		public void onPostExecute(ArrayList<JSONObject> result) {
			// A null result hides the indicator, marks that direction exhausted and shows a short
			// notice. A non-null list is added, even an empty one, and either way the task field
			// is cleared.
			if(refreshDirect == REFRESH_BOTTOM){
				loadingBottomView.setVisibility(View.GONE);
				if(result!=null){
					addItem(result, REFRESH_BOTTOM);
				} else {
					canRefreshBottom = false;
					Toast.makeText(getBaseContext(), "没有更多历史内容了", Toast.LENGTH_SHORT).show();
				}
				updateBottomTask = null;
			} 
			if(refreshDirect == REFRESH_TOP){
				loadingTopView.setVisibility(View.GONE);
				if(result!=null){
					addItem(result, REFRESH_TOP);
				} else{
					canRefreshTop = false;
					Toast.makeText(getBaseContext(), "没有更多最新内容了", Toast.LENGTH_SHORT).show();
				}
				updateTopTask = null;
			}
		}
	}
	
	public class GetContentTask extends UserTask<String, Void, ArrayList<JSONObject>>{
		@Override
		public ArrayList<JSONObject> doInBackground(String... params) {
			ArrayList<JSONObject> data = HomeDatabaseStore.getInstance(DailySubInfoLineActivity.this).getJSONByType(params[0]);
			return data;
		}
		@Override
		public void onPostExecute(ArrayList<JSONObject> result) {
			addItem(result, REFRESH_BOTTOM);
			try {
				// The first cached item supplies latestDate and the last supplies oldestDate; an
				// empty list throws here and leaves both dates unchanged.
				latestDate = result.get(0).optString("date");
				oldestDate = result.get(result.size()-1).optString("date");
			} catch(Exception exception) {
			}
		}
	}

	/**
	 * Shifts a yyyy-MM-dd date by interval days of 86,400,000 ms each, so -1 gives the previous
	 * day; a date that cannot be parsed, or null, returns null.
	 */
	private String parseDate(String date, int interval){
		SimpleDateFormat SDF = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
		try {
			Date newDate = SDF.parse(date);
			newDate.setTime(newDate.getTime()+(interval)* (24*60*60*1000));
			date = SDF.format(newDate);
		} catch (Exception e) {
			e.printStackTrace();
			date = null;
		}
		return date;
	}
}

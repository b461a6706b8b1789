/*
 * Feeds a list view with dictionary result rows: a header row for the "simple" entry, one cached
 * result view per other dictionary, and an optional trailing status row for loading, retrying or
 * saving web results to a note. Callers bind the dictionary list and result map, then call
 * setWebDictStatus, which rebuilds the header and result views and refreshes the list. When the
 * header's web view reports a load, the other dictionary web views are loaded and rendered on
 * staggered delays through a handler, and per-dictionary load callbacks close timing stats. Fold
 * state lives in each DictResult's FoldStatus and drives the header's fold and unfold buttons and
 * the auto-scroll to a newly unfolded entry.
 */
package com.youdao.dict.adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.youdao.common.log.YLog;
import com.youdao.common.network.YDUrl;
import com.youdao.dict.DictApplication;
import com.youdao.dict.DictSetting;
import com.youdao.dict.R;
import com.youdao.dict.common.HttpBase;
import com.youdao.dict.common.utils.UserTask;
import com.youdao.dict.dictresult.utils.DictResultUtils;
import com.youdao.dict.env.Env;
import com.youdao.dict.listeners.OnDictResultLoadListener;
import com.youdao.dict.listeners.OnPageLoadFinishListener;
import com.youdao.dict.model.DictInfo;
import com.youdao.dict.model.DictResult;
import com.youdao.dict.model.FoldStatus;
import com.youdao.dict.model.InnerTimeStatsQueryWordBean;
import com.youdao.dict.queryserver.DictResourceManager;
import com.youdao.dict.statistics.Stats;
import com.youdao.dict.widget.DictMultiWebView;
import com.youdao.dict.widget.DictQueryLinearListView;
import com.youdao.dict.widget.DictResultHeaderView;
import com.youdao.dict.widget.DictResultView;
import com.youdao.dict.widget.NativeSimpleAdWidget;
import com.youdao.note.sdk.openapi.YNoteContent;
import com.youdao.note.sdk.openapi.YNoteHtmlTextContent;
import com.youdao.note.share.DictRender;
import com.youdao.note.share.YNoteShareClient;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

public class DictResultAdapter extends BaseAdapter implements
        DictResultView.FoldStatusListener, OnDictResultLoadListener {
    /**
     * Message codes handled by mainHandler: SCROLL_MSG scrolls toward a newly unfolded dictionary,
     * CHECK_SELECTION_MSG retries selecting the last one.
     */
    static final int SCROLL_MSG = 1;
    static final int CHECK_SELECTION_MSG = 3;
    private static final String TAG = "DictResultAdapter";

    /**
     * Row status values serve both as the item getItem returns past the dictionary rows and as
     * view tags. They are compared by reference, which matches because boxed small ints share
     * cached Integer instances.
     */
    public static final Integer LOADING = 1;
    public static final Integer TO_LOAD = 2;
    public static final Integer ERROR = 3;
    public static final Integer LOADED = 4;
    public static final Integer SHARE_TO_YNOTE = 5;

    /**
     * Dictionary ids that do not count as extra dictionaries. The first set decides whether the
     * header offers fold and expand; the second also holds "fanyi" and decides whether other
     * definitions exist.
     */
    private static final HashSet<String> EXCLUDE_SET_MOREDICT;
    private static final HashSet<String> EXCLUDE_SET_WORDBOOK;
    static {
        String [] EXCLUDE_SET_VALUES_1 = new String [] {"simple", "typos", "ec", "ce", "newcj", "newjc", "kc", "ck", "fc", "cf", "multle"};
        EXCLUDE_SET_MOREDICT = new HashSet<String>(Arrays.asList(EXCLUDE_SET_VALUES_1));
        String [] EXCLUDE_SET_VALUES_2 = new String [] {"fanyi", "simple", "typos", "ec", "ce", "newcj", "newjc", "kc", "ck", "fc", "cf", "multle"};
        EXCLUDE_SET_WORDBOOK = new HashSet<String>(Arrays.asList(EXCLUDE_SET_VALUES_2));
    }

    /**
     * Render delays in milliseconds, indexed by the count of unfolded dictionaries or by row
     * position; any index past the end uses the last value, 1600.
     */
    private static final long [] delayArray = {0, 0, 200, 400, 600, 700, 800, 900, 1000, 1100,
        1200, 1250,
        1300, 1350, 1400, 1450, 1500, 1550, 1600,
        1600};

    private ProgressDialog sharingDialog;
    private DictRender render;
    private YNoteShareClient shareClient;
    private boolean cancelShare;
    private Context mContext;
    /** the list of dictId to render*/
    private ArrayList<DictInfo> mRefDictList;
    /** the dictId -> dictResult map*/
    private HashMap<String, DictResult> mRefResultMap;
    private NativeSimpleAdWidget.OnNativeSimpleAdCallback mCallback;
    private int orderIndex;
    private DictResultHeaderView headerView;
    private DictResultHeaderView.HeadAd mHeadAd;

    /**
     * One result view per dictionary id, created on first use and reused across queries until
     * onDestroy.
     */
    private HashMap<String, DictResultView> viewCacheMap = new HashMap<String, DictResultView>();
    private HashSet<String> extraDictsInHeader = new HashSet<String>();

    private final long SHOW_RESULT_VIEW_TIMEOUT = 800;
    private final long SHOW_RESULT_FIRST_TIMEOUT = 800;
    private final long SHOW_HEADER_VIEW_DELAY = 0;
    private final int BASE_RESULT_DELAY = 2500;
    /**
     * setWebDictStatus sets this on every load, and since both timeouts are 800 it is 800 either
     * way.
     */
    private long showResultViewTimeout;
    private boolean isFirstLoad = true;
    /**
     * Time stamp from the latest setWebDictStatus call; -2 marks a status-only update.
     */
    public long currTimeStamp = 0;

    // Dict loading status and result render control.
    private HashSet<String> dictLoadedSet = new HashSet<String>();
    /**
     * Lets onDictResultLoaded start renderResults only once per load; resetLoad clears it.
     */
    private boolean resultLoaded;
    /**
     * Holds the staggered render runnables; they are removed before each render pass, on resetLoad
     * and on clear.
     */
    private Handler renderResultHandler = new Handler();
    /**
     * Result for the basic dictionary; it feeds the header, is put under "simple" when sharing and
     * supplies the note title.
     */
    public DictResult basicDict;
    private OnPageLoadFinishListener pageLoadFinishListener;

    /**
     * Status of the trailing web dictionary row; null or LOADED means getCount adds no extra row.
     */
    Integer webDictStatus;
    LoadWebDictListener loadListener;

    public InnerTimeStatsQueryWordBean statsQueryWordBeanByWord;

    public Integer getWebDictStatus(){
    	return webDictStatus;
    }

    public void setStatsQueryWordBeanByWord(InnerTimeStatsQueryWordBean _statsQueryWordBeanByWord){
    	statsQueryWordBeanByWord = _statsQueryWordBeanByWord;
    }

    public InnerTimeStatsQueryWordBean getStatsQueryWordBeanByWord(){
    	return statsQueryWordBeanByWord;
    }

    /**
     * Inflates the header before the first load so setHeadAd can apply an ad directly instead of
     * holding it.
     */
    public void preloadViews(){
        LayoutInflater inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // preload headerView
        if(headerView == null){
            headerView = (DictResultHeaderView) inflater.inflate(R.layout.dict_complex_head, null, false);
            headerView.setParentAdapter(this);
        }
    }

    public void setPageLoadFinishListener(
            OnPageLoadFinishListener pageLoadFinishListener) {
        this.pageLoadFinishListener = pageLoadFinishListener;
    }

    /**
     * Callback the to-load and retry rows use to ask for web dictionary results.
     */
    public static interface LoadWebDictListener{
        public void loadWebDict();
    }

    public void setLoadWebDictListener(LoadWebDictListener listener){
        this.loadListener = listener;
    }

    DictQueryLinearListView resultList;

    /**
     * resultList is used by setStatus, the retry click and the scroll handler, so it must be set
     * before those run.
     */
    public void setListView(DictQueryLinearListView list){
        this.resultList = list;
    }


    public DictResultAdapter(Context context) {
        mContext = context;
        mRefDictList = new ArrayList<DictInfo>();
        mRefResultMap = new HashMap<String, DictResult>();
        showResultViewTimeout = SHOW_RESULT_VIEW_TIMEOUT;
        isFirstLoad = true;
    }

    /**
     * Keeps the caller's list and map themselves, not copies, so changes by either side are seen
     * by both and clear() empties the caller's list.
     */
    public void bindData(ArrayList<DictInfo> dictIdList, HashMap<String, DictResult> dictResultMap){
        this.mRefDictList = dictIdList;
        this.mRefResultMap = dictResultMap;
    }

    public void setHeaderLoading(){
        if(headerView != null)
            headerView.setLoading();
    }

    /**
     * Replaces the first child tagged LOADING with an error row at the same index, so row order is
     * kept.
     */
    public void setStatus(int status) {
        webDictStatus = status;
        int size = resultList.getChildCount();

        int i = 0;
        View loadingView = null;
        // If no child is tagged LOADING the loop ends with i equal to size, and the i < size check
        // below leaves the list untouched even though loadingView then holds the last child.
        for (i = 0; i < size; i++) {
            loadingView = resultList.getChildAt(i);
            if (LOADING == loadingView.getTag()) {
                YLog.d(this, "tag=" + LOADING);
                break;
            }
        }

        if (loadingView != null && i < size) {
            resultList.removeView(loadingView);
            View v = getFailedView(resultList, null);
            resultList.addView(v, i);
        }

    }

    /**
     * Rebuilds header and result views for a new result; with timeStamp -2 it only updates the
     * status row.
     */
    public void setWebDictStatus(int status, JSONObject dictResults, long timeStamp, int requestStatus) {

        currTimeStamp = timeStamp;
        // A time stamp of -2 changes only webDictStatus and refreshes; views, load state and
        // isFirstLoad stay as they are.
        if(timeStamp == -2){
        	webDictStatus = status;
		    notifyDataSetChanged();
        }else{
	        if(isFirstLoad){
	            showResultViewTimeout = SHOW_RESULT_FIRST_TIMEOUT;
	        }else {
	            showResultViewTimeout = SHOW_RESULT_VIEW_TIMEOUT;
	        }
	        // Drops the loaded set, the resultLoaded flag and pending renders of the previous load
	        // before views are rebound.
	        resetLoad();
	
	        webDictStatus = status;
	        // create/reuse header/dict view
	
	        LayoutInflater inflater = (LayoutInflater) mContext
	                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	        setupHeaderView(inflater, dictResults, requestStatus);
	        setupResultViews(inflater);
	        this.notifyDataSetChanged();
	
	        isFirstLoad = false;
        }
    }

    /**
     * Creates the header once, then on every load rebinds its fold listeners, data and ad, and
     * starts the phonetic check in the background.
     */
    private void setupHeaderView(LayoutInflater inflater, JSONObject dictResults, int requestStatus){


        if(headerView == null){
            headerView = (DictResultHeaderView) inflater.inflate(R.layout.dict_complex_head, null, false);
            headerView.setParentAdapter(this);
        }

        // Marked unfinished here; renderResults sets it back to true once the header has loaded.
        headerView.getWebView().setIsSimpleRenderFinished(false);
        headerView.setFoldButtonListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setFoldStatus(true);
				headerView.mBtnFold.setEnabled(false);
				headerView.mBtnUnFold.setEnabled(true);
				Stats.doEventStatistics("dict", "dict_fold_all", null);
			}
		});

        headerView.setUnFoldButtonListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setFoldStatus(false);
				headerView.mBtnFold.setEnabled(true);
				headerView.mBtnUnFold.setEnabled(false);
				Stats.doEventStatistics("dict", "dict_unfold_all", null);
			}
		});

        headerView.getWebView().setDictResultLoadFinishListener(this);
        headerView.setNativeSimpleAdCallback(mCallback);


        // The header gets the "simple" result and basicDict, with fold controls only when some
        // dictionary lies outside EXCLUDE_SET_MOREDICT.
        headerView.setData( mRefResultMap.get("simple"), basicDict, "", enableFoldAndExpand(), hasOtherDef(), dictResults,
        		this, requestStatus);

        // A head ad held from setHeadAd is used once and dropped; without one the header fetches
        // its own.
        if(mHeadAd != null){
            headerView.updateHeadAd(mHeadAd);
            mHeadAd = null;
        }else{
            headerView.updateHeadAdByNet();
        }

        // A null dict id skips the scroll step and only syncs the fold and unfold buttons with the
        // current fold states.
        if(this.enableFoldAndExpand()){
        	this.onSingleFoldStatusChanged(true, null);
        }

        new WordPhoneticCheckTask().execute(headerView.getTitleWord());
    }

    /**
     * Rebinds one cached view per non-simple dictionary, sets its background by its place in the
     * list, and records lastOpenDictId for timing stats.
     */
    private void setupResultViews(LayoutInflater inflater){

        int position = 0;
        boolean isFisrtInList = true;
        int firstPosition = -1;
        int lastPosition = -1;

        // lastOpenDictId starts at the basic dictionary and ends as the last unfolded entry in
        // list order; onEveryDictResultLoaded closes the per-word stats when that dictionary
        // finishes.
        if(basicDict == null){
            lastOpenDictId = DictResourceManager.getBasicDictByCurLanuage()[0];
        }else{
            lastOpenDictId = basicDict.getDictId();
        }

        for( position = 0; position < mRefDictList.size(); position++ ){

            String dictId = mRefDictList.get(position).dictId;

            // Every listed dict id must have an entry in mRefResultMap, or this line throws.
            if(!mRefResultMap.get(dictId).getFoldStatus().isFolded()) {
                lastOpenDictId = dictId;
            }

            // The simple dictionary is drawn by the header and gets no result view, though it
            // still counts for lastOpenDictId above.
            if (isSimpleDict(dictId)) {
                continue;
            }

            // A view is inflated the first time an id is seen, and its web child is tagged with
            // the id.
            DictResultView dictView = viewCacheMap.get(dictId);
            if(dictView == null){
                dictView = (DictResultView) inflater.inflate(R.layout.dict_result_view, null, false);
                View webView = dictView.findViewById(R.id.web);
                webView.setTag(dictId);
                dictView.setParentAdapter(this);
                viewCacheMap.put(dictId, dictView);
            }

            dictView.getDictMultiWebView().setIsSimpleRenderFinished(false);

            dictView.setData(mRefDictList.get(position), mRefResultMap.get(dictId));

            dictView.setVisibility(View.VISIBLE);

            // background types: 1 middle, 2 last, 3 first, 4 single
            if(isFisrtInList){
                // Example with [simple, ec, fanyi, web]: ec becomes first (3), fanyi middle (1)
                // and web last (2).
                firstPosition = position;
                lastPosition = position;
                dictView.setDictResultViewBackgroundType(3);
                YLog.d(TAG, "first :  dictId = " + dictView.getDataResult().getDictId() + " , " + mRefDictList.get(position).dictName);

                isFisrtInList =  false;
            }else if(position == mRefDictList.size()-1) {
                lastPosition = position;
                dictView.setDictResultViewBackgroundType(2);
            }else{
                dictView.setDictResultViewBackgroundType(1);
                YLog.d(TAG, "last :  dictId = " + dictView.getDataResult().getDictId() + " , " + mRefDictList.get(position).dictName);
            }
            dictView.setFoldStatusListener(DictResultAdapter.this);
            dictView.getDictMultiWebView().setDictResultLoadFinishListener(this);

        }
        // Only one non-simple dictionary was bound, so it switches to the single background; with
        // [simple, ec], ec is set to 3 in the loop and then to 4 here.
        if(firstPosition != -1 && firstPosition == lastPosition){
            String dictId = mRefDictList.get(firstPosition).dictId;
            DictResultView dictView = viewCacheMap.get(dictId);
            dictView.setDictResultViewBackgroundType(4);
        }

    }

    /**
     * Counts list entries whose id is outside the given set. With [simple, ec, fanyi] the moredict
     * set gives 1, so fold and expand are enabled, while the wordbook set gives 0, so hasOtherDef
     * is false.
     */
    private int getNumberExclude(HashSet<String> hashSet) {

        int num = mRefDictList.size();

        for(DictInfo e : mRefDictList) {

            if(hashSet.contains(e.dictId)) {
                --num;
                YLog.d(TAG, "true : dictId = " + e.dictId);
            }
            YLog.d(TAG, "false : dictId = " + e.dictId);
        }

        return num;
    }

    private boolean enableFoldAndExpand() {

        int num = getNumberExclude(DictResultAdapter.EXCLUDE_SET_MOREDICT);

        if(num > 0)
            return true;

        return false ;
    }

    private boolean hasOtherDef(){
        int num = getNumberExclude(EXCLUDE_SET_WORDBOOK);
        if(num >= 1)
            return true;

        return false;
    }

    /**
     * One row per dictionary, plus one trailing status row unless the status is null or LOADED.
     */
    @Override
    public int getCount() {

        int count = 0;
        if(webDictStatus == LOADED){
            count = mRefDictList.size();
        }else if (webDictStatus == null) {
            count = mRefDictList.size();
        }else{
            count = mRefDictList.size() + 1;
        }


        return count;
    }

    private boolean hasResult(){
        return mRefDictList.size() > 1;
    }

    public View getViewByDictId(String dictId){
        return viewCacheMap.get(dictId);
    }
    /**
     * Positions inside the list give the dict id; any later position gives the current status
     * value.
     */
    @Override
    public Object getItem(int position) {
        YLog.d(TAG, "position = " + position + ", mRefDictList.size() =  " + mRefDictList.size() + "," + this.getRefDictInfoListStr());
        return position < mRefDictList.size() ?
            mRefDictList.get(position).dictId :
                position == mRefDictList.size() ?
            webDictStatus : webDictStatus;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        return false;
    }

    /**
     * Types 0 to 2 are status rows, 3 the header, 4 other dictionaries and 5 the share row;
     * getViewTypeCount returns 6 to cover them. Anything else gives -1.
     */
    @Override
    public int getItemViewType(int position) {
        int itemViewType = -1;
        Object obj = getItem(position);
        if (obj == LOADING) {
            itemViewType = 0;
        } else if (obj == ERROR) {
            itemViewType = 1;
        } else if(obj == TO_LOAD) {
            itemViewType = 2;
        } else if(obj instanceof String){
            String dictId = (String)getItem(position);
            if(isSimpleDict(dictId))
                itemViewType = 3;
            else
                itemViewType = 4;
        }else if(obj == SHARE_TO_YNOTE){
            itemViewType = 5;
        }
        return itemViewType;
    }

    @Override
    public int getViewTypeCount() {
        return 6;
    }

    /**
     * Updates the result's fold state only when a view is cached for that id, so view and model
     * change together.
     */
    public void setFoldStatus(String dictId, FoldStatus fold) {
        DictResultView v = viewCacheMap.get(dictId);
        if (v != null) {
            v.setStatus(fold);
            DictResult dictResult = mRefResultMap.get(dictId);
            if (dictResult != null) {
                dictResult.setFoldStatus(fold);
            }
        }
    }

    /**
     * Dictionary rows always return the header or the cached view and ignore convertView; status
     * rows reuse convertView only when its tag matches.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        YLog.d("wll", "position = " + position);
        Object obj = getItem(position);
        if (obj instanceof String) {
            String dictId = (String) obj;
            if (isSimpleDict(dictId)) {
                convertView = this.headerView;
            } else {
                DictResultView view = viewCacheMap.get(dictId);
                // Reapplies the stored fold state, which fold-all or unfold-all may have changed
                // since the view was last shown.
                view.setStatus(mRefResultMap.get(dictId).getFoldStatus());
                convertView = view;
            }
        } else if (obj == LOADING) {
            convertView = getLoadingView(parent, convertView);
        } else if (obj == TO_LOAD) {
            convertView = getToLoadView(parent, convertView);
        } else if (obj == ERROR) {
            convertView = getFailedView(parent, convertView);
        } else if (obj == LOADED) {
            convertView = getShareToYNoteView(parent, convertView);
        } else {
            convertView = null;
        }

        return convertView;
    }

    /**
     * Loads and renders the non-header dictionary web views on staggered delays so they do not all
     * start at once.
     */
    public void renderResults() {

        if(headerView != null)
            headerView.getWebView().setIsSimpleRenderFinished(true);

        YLog.d(TAG, "renderResults --- renderResults ");
        orderIndex = 0;

        // Drops runnables left from an earlier pass so a view is not rendered twice.
        renderResultHandler.removeCallbacksAndMessages(null);
        final int totalDictCount = this.getCount();

        int unfoldedDictCount = getDictUnfoldedCount();
        int dictUnfoldedIndex = 0;

        // Starts at row 1, skipping the first row; status rows past the list fail the String
        // check.
        for (int i = 1; i < totalDictCount; ++i) {
            final Object obj = getItem(i);
            if (obj instanceof String) {

                final String dictId = (String) obj;
                final DictResultView resultView = viewCacheMap.get(dictId);

                if (resultView != null) {
                    final DictMultiWebView dictMultiWebView = resultView.getDictMultiWebView();
                    // Clears old content before the new render is scheduled.
                    DictResultUtils.clearResultData(dictMultiWebView);

                    final boolean isFolded = resultView.getDataResult()
                            .getFoldStatus().isFolded();

                    if(!isFolded)
                        ++dictUnfoldedIndex;

                if (!isFolded) {
                        // Unfolded views are timed by how many unfolded views came before: the
                        // first waits delayArray[1] = 0 ms, the second 200 ms, the third 400 ms,
                        // each plus 200 ms when its HTML is not loaded yet.
                        final long delay = dictUnfoldedIndex < delayArray.length ?
                                    delayArray[dictUnfoldedIndex] : delayArray[delayArray.length-1];

                    renderResultHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Checked again at run time, since the HTML may have loaded during the
                            // delay.
                            if (!dictMultiWebView.isHtmlLoaded) {
                                dictMultiWebView.loadHTML();
                            }
                            dictMultiWebView.setIsSimpleRenderFinished(true);
                            dictMultiWebView.renderResult();
                        }
                    }, (!dictMultiWebView.isHtmlLoaded? 200 : 0) + delay);
                    } else {
                        // Folded views only load their HTML, timed by row: row 3 waits
                        // delayArray[3] = 400 plus 2 × 30, so 460 ms.
                        final long delay = i < delayArray.length ? delayArray[i] : delayArray[delayArray.length-1];

                        renderResultHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (!dictMultiWebView.isHtmlLoaded) {
                                    dictMultiWebView.loadHTML();
                                }

                                dictMultiWebView.setIsSimpleRenderFinished(true);
                            }
                        }, delay + (i - 1) * 30);
                    }
                }
            }
        }
    }

    /**
     * Releases the header and every cached result view, then empties the data; a later
     * setWebDictStatus inflates new ones because headerView is null and the cache is empty.
     */
    public void onDestroy(){
        if(headerView != null){
            headerView.clear();
            headerView = null;
        }
        Set<String> keys = viewCacheMap.keySet();
        for(String key : keys){
            DictResultView view = viewCacheMap.get(key);
            view.clear();
        }
        viewCacheMap.clear();

        clear();
    }

    /**
     * Stops pending renders and empties the header content, loaded set, dictionary list and
     * basicDict; cached result views are kept for reuse.
     */
    public void clear() {
        if (renderResultHandler != null)
            renderResultHandler.removeCallbacksAndMessages(null);

        clearHeader();

        dictLoadedSet.clear();

        mRefDictList.clear();
        basicDict = null;
        notifyDataSetChanged();
    }

    /**
     * Folds or unfolds every dictionary in the map at once for the header buttons; each view picks
     * up the new state in getView.
     */
    private void setFoldStatus(boolean status) {
        Set<String> dicts = mRefResultMap.keySet();
        for (String dictId : dicts) {
            mRefResultMap.get(dictId).getFoldStatus().setStatus(status);
        }

        this.notifyDataSetChanged();
    }

    private String lastOpenDictId;
    public boolean isSimpleDict(String dictId) {
        return "simple".equals(dictId);
    }

    /**
     * The click sets LOADING and refreshes before asking the listener, so the row turns into a
     * loading row at once; without a listener nothing happens.
     */
    private View getToLoadView(ViewGroup parent, View convertView) {
        View view = null;
        if (convertView != null) {
            if (convertView.getTag() == TO_LOAD)
                view = convertView;
        }

        if (view == null) {
            view = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.dict_to_load_item, parent, false);
            view.setTag(TO_LOAD);
        }

        FrameLayout fl = (FrameLayout)view.findViewById(R.id.load_web_dict);
        fl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (loadListener != null) {
                    webDictStatus = LOADING;
                    notifyDataSetChanged();
                    loadListener.loadWebDict();

                    Stats.doEventStatistics("dict",
                            "dict_to_load_web_click", null);
                }
            }
        });

        return view;
    }

    private View getLoadingView(ViewGroup parent, View convertView) {

        View view = null;
        if (convertView != null) {
            if (convertView.getTag() == LOADING)
                view = convertView;
        }

        if (view == null) {
            view = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.dict_loading_item, parent, false);
            view.setTag(LOADING);
        }

        return view;
    }

    /**
     * The retry click swaps the error row in place for a loading row, without refreshing the whole
     * list, then asks the listener to load again.
     */
    private View getFailedView(ViewGroup parent, View convertView) {
        View view = null;
        if (convertView != null) {
            if (convertView.getTag() == ERROR)
                view = convertView;
        }
        if (view == null) {
            view = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.dict_error_item, parent, false);
            view.setTag(ERROR);
        }
        TextView tv = (TextView) view.findViewById(R.id.tv_error);
        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (loadListener != null) {
                    webDictStatus = LOADING;
                    int size = resultList.getChildCount();

                    int i = 0;
                    View errorView = null;
                    for (i = 0; i < size; i++) {
                        errorView = resultList.getChildAt(i);
                        if (ERROR == errorView.getTag()) {
                            YLog.d(this, "tag=" + ERROR);
                            break;
                        }
                    }

                    if (errorView != null) {
                        resultList.removeView(errorView);
                        View v2 = getLoadingView(resultList, null);
                        resultList.addView(v2, i);
                    }

                    loadListener.loadWebDict();
                    Stats.doEventStatistics("dict",
                            "dict_retry_click", null);
                }
            }
        });

        return view;
    }

    /**
     * Inflates a new view on every call; convertView is not reused.
     */
    private View getShareToYNoteView(ViewGroup parent, View convertView) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.share_to_ynote_button, parent, false);
        v.findViewById(R.id.share_to_ynote).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                shareToYNote();
                Stats.doEventStatistics("dict", "dict_web_savetonote", null);
            }
        });

        return v;
    }

    /**
     * Renders the dictionaries to HTML from copies of the list and map, with basicDict added under
     * "simple", and shares the HTML when the render callback fires.
     */
    private void shareToYNote() {
        cancelShare = false;
        DictRender.IDictRenderCallBack callback = new DictRender.IDictRenderCallBack() {

            @Override
            public void onRender(String html) {
                share(html);
                hideSharingDialog();
            }
        };

        showSharingDialog();

        List<DictInfo> dictInfos = new ArrayList<DictInfo>(mRefDictList);
        HashMap<String, DictResult> dictResult = new HashMap<String, DictResult>(mRefResultMap);
        dictResult.put("simple", basicDict);
        render = DictRender.getInstance(mContext, callback);
        render.extractDictHtml(dictInfos, dictResult);
    }

    /**
     * Does nothing once the dialog has been cancelled, so a render finishing late posts no note;
     * basicDict must be set for the title.
     */
    private void share(String body) {
        if (!cancelShare) {
            YNoteContent note = new YNoteContent();
            YNoteHtmlTextContent htmlContent = new YNoteHtmlTextContent(body);
            note.addObject(htmlContent);

            note.setTitle(basicDict.getQueryWord());
            note.setNoteBook(mContext.getString(R.string.word_net_dict));

            if (shareClient == null) {
                // The client is created on first share and kept until destroyShareClient.
                shareClient = YNoteShareClient.create(mContext, YNoteShareClient.DICT_USER_CODE);
            }

            shareClient.shareToYNote(note, "word");
        }
    }

    public void destroyShareClient() {
        if (shareClient != null) {
            shareClient.destroy();
        }
    }

    /**
     * The dialog is built once and reused; cancelling it sets cancelShare and stops the render.
     */
    private void showSharingDialog() {
        if (sharingDialog == null) {
            sharingDialog = new ProgressDialog(mContext);
            sharingDialog.setCanceledOnTouchOutside(false);
            sharingDialog.setMessage(DictApplication.getInstance().getString(
                    R.string.sharing_to_ynote));
            sharingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialog) {
                    cancelShare = true;
                    if (render != null) {
                        render.cancel();
                    }
                }
            });
        }
        sharingDialog.show();
    }

    private void hideSharingDialog() {
        if (sharingDialog != null) {
            sharingDialog.dismiss();
        }
    }

    /**
     * On an unfold, looks for the dictionary among the bottom visible rows and asks mainHandler to
     * scroll to it. Then sets the header buttons from whether all dictionaries share one fold
     * state.
     */
    @Override
    public void onSingleFoldStatusChanged(boolean isFold, String dictId){
    	if(dictId != null && !isFold){
    		int offset = resultList.getHeaderViewsCount();
    		int last = resultList.getLastVisiblePosition() - offset;
    		int first = resultList.getFirstVisiblePosition() - offset;

    		// Narrows the search to the last two visible rows: with first 2 and last 5 only rows 4
    		// and 5 are checked; with first equal to last only that row.
    		first = last - first >= 1 ? last - 1 : first;

            first = first < 0 ? 0 : first;

            for(int i = first; i <= last && i < mRefDictList.size(); i++){
        		if(dictId.equals(mRefDictList.get(i).dictId)){
        			mainHandler.obtainMessage(SCROLL_MSG, i, 0).sendToTarget();
        			break;
        		}
        	}
    	}

        // Mixed states enable both buttons; all folded disables fold, all open disables unfold.
        // Dictionaries without a result are skipped, and with none at all firstStatus stays false,
        // so unfold is disabled.
        boolean isFirst = true;
        boolean firstStatus = false;

        for(DictInfo dictInfo : this.mRefDictList){
            if(mRefResultMap.get(dictInfo.dictId) == null)
                continue;
            if(isFirst){
                firstStatus = mRefResultMap.get(dictInfo.dictId).getFoldStatus().isFolded();
                isFirst = false;
            }else{
                if(firstStatus != mRefResultMap.get(dictInfo.dictId).getFoldStatus().isFolded()){
                    headerView.mBtnFold.setEnabled(true);
                    headerView.mBtnUnFold.setEnabled(true);
                    return;
                }
            }
        }

        if(firstStatus){
            headerView.mBtnFold.setEnabled(false);
        }else {
            headerView.mBtnUnFold.setEnabled(false);
        }

    }

    /**
     * Dictionaries without a result in the map are not counted.
     */
    public int getDictUnfoldedCount(){
        int count = 0;
        for(DictInfo dictInfo : this.mRefDictList){
            if(mRefResultMap.get(dictInfo.dictId) == null)
                continue;
            if(!mRefResultMap.get(dictInfo.dictId).getFoldStatus().isFolded()){
                count++;
            }
        }

        return count;
    }

    /**
     * Applies the ad at once when the header exists; otherwise keeps it for setupHeaderView to use
     * once.
     */
    public void setHeadAd(DictResultHeaderView.HeadAd ad) {
        YLog.d(TAG, "setHeadAd  ad = " + ad);
        if(headerView != null){
            headerView.updateHeadAd(ad);
        }else{
            mHeadAd = ad;
        }
    }

    public DictResultHeaderView.HeadAd getHeadAd(){
        return mHeadAd;
    }

    public void setAdWidgetCallback(NativeSimpleAdWidget.OnNativeSimpleAdCallback callback){
        mCallback = callback;

    }

    /**
     * Scrolls the list toward an unfolded dictionary; position and count persist between messages.
     */
    Handler mainHandler = new Handler() {

        int position;
        // Each smooth scroll step moves a quarter of the screen height.
        int scrollHeight = Env.agent().screenHeight() / 4;
        int count;

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SCROLL_MSG:
                    removeMessages(CHECK_SELECTION_MSG);

                    // arg1 is a dictionary index; adding the header count turns it into a list
                    // position.
                    position = msg.arg1 + resultList.getHeaderViewsCount();

                    // Nothing to do when the row is already at the top or rows below it are
                    // already on screen.
                    if (resultList.getLastVisiblePosition() > position || resultList.getFirstVisiblePosition() == position) {
                        break;
                    }

                    // The last dictionary has nothing below it to scroll past, so it is selected
                    // directly, retried up to three times 100 ms apart while it is not in place.
                    if (msg.arg1 == mRefDictList.size() - 1) {
                        count = 0;
                        this.sendEmptyMessage(CHECK_SELECTION_MSG);
                    } else {
                        resultList.smoothScrollBy(scrollHeight, 300);
                    }

                    break;

                case CHECK_SELECTION_MSG:
                    // count is reset only when the last-row path starts a round, which caps each
                    // round at three selections.
                    if (resultList.getLastVisiblePosition() <= position + 1 && resultList.getFirstVisiblePosition() != position) {
                        if (count++ < 3) {
                            resultList.setSelection(position);
                            this.sendEmptyMessageDelayed(CHECK_SELECTION_MSG, 100);
                        }
                    }

                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Builds text such as "[simple, ec, ]" for log lines, with ", " after each id.
     */
    public StringBuilder getRefDictInfoListStr(){
        StringBuilder sb = new StringBuilder();
        sb.append("[");
        for(DictInfo info : mRefDictList){
            sb.append(info.dictId + ", ");
        }
        sb.append("]");
        return sb;
    }

    public void addExtraDictToHeader(String dict){
        this.extraDictsInHeader.add(dict);
    }

    /**
     * Runs before views are rebound so the next header load can trigger renderResults again.
     */
    public void resetLoad() {
        dictLoadedSet.clear();
        resultLoaded = false;
        renderResultHandler.removeCallbacksAndMessages(null);
    }

    private void clearHeader() {
        if(this.headerView != null)
            DictResultUtils.clearResultData(headerView.getWebView());
    }

    private void clearOthers() {
        Set<String> keys = viewCacheMap.keySet();
        for (String key : keys) {
            DictResultUtils.clearResultData(viewCacheMap.get(key).getDictMultiWebView());
        }
    }

    private void clearResult() {
        clearHeader();
        clearOthers();
    }
    /**
     * Same as clearResult, but through the variant that keeps view height, for the header and each
     * cached view.
     */
    private void clearResultWithoutHeight(){
        if(headerView != null)
            DictResultUtils.clearResultDataWithOutHeight(headerView.getWebView());
        Set<String> keys = viewCacheMap.keySet();
        for (String key : keys) {
            DictResultUtils.clearResultDataWithOutHeight(viewCacheMap.get(key).getDictMultiWebView());
        }
    }

    /**
     * Every loaded id is recorded. The first load from an id with no cached result view, which is
     * the header, fires the page-finish listener and starts renderResults, once per load.
     */
    @Override
    public void onDictResultLoaded(final String dictId) {
        dictLoadedSet.add(dictId);
        YLog.d("DictResultAdapter", "onDictResultLoaded : dictId = " + dictId);
        this.getRefDictInfoListStr();
        if(viewCacheMap.get(dictId) == null && headerView != null){
        }

        // Posted to the main thread, where resultLoaded is read and set and the views are touched.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (viewCacheMap.get(dictId) != null) {
                    YLog.d("DictResultAdapter", "renderResults -- onDictResultLoaded dictId " + dictId);
                } else if (headerView != null && !resultLoaded) {
                    {
                        resultLoaded = true;
                        if (pageLoadFinishListener != null) {
                            pageLoadFinishListener.onPageFinish();
                        }
                        renderResults();
                        YLog.d("DictResultAdapter", "renderResults -- onDictResultLoaded " + dictId);
                    }

                }

            }
        });
    }

    /**
     * Stamps the render end time on the dictionary's timing bean, using basicDict's bean for basic
     * dictionaries, and adds the id to the per-word bean. The word bean is logged when
     * lastOpenDictId finishes, with num set to the count of distinct dictionaries seen.
     */
    @Override
        public void onEveryDictResultLoaded(String dictId) {
    		boolean isBasicDict = DictResourceManager.isBasicDict(dictId);
    		if(isBasicDict && basicDict != null){
    			InnerTimeStatsQueryWordBean timeStatsQueryWordBean = basicDict.getTimeStatsQueryWordBean();
    			if(timeStatsQueryWordBean != null){
    				timeStatsQueryWordBean.endRenderTime = System.currentTimeMillis();
    		        timeStatsQueryWordBean.doneWithLogByDict();
    			}
        	}else{
        		DictResult dictResult = mRefResultMap.get(dictId);
        		if(dictResult != null){
        			InnerTimeStatsQueryWordBean timeStatsQueryWordBean = dictResult.getTimeStatsQueryWordBean();
        			if(timeStatsQueryWordBean != null){
        				timeStatsQueryWordBean.endRenderTime = System.currentTimeMillis();
        		        timeStatsQueryWordBean.doneWithLogByDict();
        			}
        		}
        	}
    		if(statsQueryWordBeanByWord != null && dictId != null) {
    			// Duplicate ids are skipped so num counts each dictionary once.
    			if(!statsQueryWordBeanByWord.dicts.contains(dictId))
    			 statsQueryWordBeanByWord.dicts.add(dictId);

    			if(dictId.equals(lastOpenDictId)) {

    				statsQueryWordBeanByWord.endRenderTime = System.currentTimeMillis();
    				statsQueryWordBeanByWord.num = statsQueryWordBeanByWord.dicts.size(); 
    				statsQueryWordBeanByWord.doneWithLogByWord();

    			}
    		}
    	}
    

	/**
	 * Asks the server in the background whether the header word has a global phonetic, then shows
	 * or hides it; an empty word, a reply without "contain" or any exception all give false.
	 */
	private class WordPhoneticCheckTask extends UserTask<String, Void, Boolean> {

        @Override
        public Boolean doInBackground(String... queryWord) {
            if (queryWord == null || queryWord.length < 1 || TextUtils.isEmpty(queryWord[0])) {
                return false;
            }
            try {
                String url = new YDUrl.Builder(DictSetting.INDEX_MAIN_URL + "mvoice")
                            .addEncodedParam("word", queryWord[0]).build()
                            .toUrlString(true);
                HttpBase httpBase = new HttpBase(HttpBase.CacheType.DISABLE);
                byte[] result = httpBase.getRaw(url);
                // new String(bytes) decodes with the platform default charset.
                String resultStr = new String(result);
                JSONObject jsonObject = new JSONObject(resultStr);
                if (jsonObject != null && jsonObject.has("contain")) {
                    return jsonObject.getBoolean("contain");
                }
            } catch (Exception e) {
                YLog.d(this, "WordPhoneticCheckTask error with message : " + e.getMessage());
            }
            return false;
        }

        @Override
        public void onPostExecute(Boolean result) {
            if (headerView != null) {
                headerView.setGlobalPhoneticVisible(result);
            }
        }
    }

};

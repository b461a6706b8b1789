/*
 * Feeds a two-card review stack. Words wait in a pending stack, at most two are displayed at once,
 * and list positions map onto those two slots modulo 2. remember and forget both consume the front
 * card and refill the display from the stack; a forgotten word goes to the bottom, so it returns
 * after every other pending word. Card views are recycled through a queue of seven, and
 * auto-pronunciation is scheduled after a short delay, for even positions only.
 */
package com.youdao.wordbook.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.youdao.dict.DictApplication;
import com.youdao.dict.R;
import com.youdao.dict.db.ReviewPlanDataBaseOperator;
import com.youdao.dict.model.DictRequest;
import com.youdao.dict.model.DictResponse;
import com.youdao.dict.model.YDLocalDictEntity;
import com.youdao.dict.queryserver.QueryService;
import com.youdao.dict.statistics.Stats;
import com.youdao.dict.widget.CardWordView;
import com.youdao.wordbook.widget.ReviewExamStackView;
import com.youdao.wordbook.widget.ReviewWordCardView;

import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.Stack;
import java.util.concurrent.LinkedBlockingQueue;

public class ReviewExamAdapter extends BaseAdapter implements View.OnClickListener, ReviewExamStackView.DataBinder{
    private int mCurProgress = 0;
    private int mTotalCount;
    private final int VIEW_GAP = 5;
    private final int CACHED_VIEW_SIZE = 7;// 2个显示和5个缓存
    private LayoutInflater mInflater;
    /**
     * FIFO of up to seven views; getCachedView takes the oldest view only when the queue is full,
     * so getView never offers into a full queue.
     */
    Queue<View> mCachedView = new LinkedBlockingQueue<View>(CACHED_VIEW_SIZE);
    /**
     * Pending words: the end of the stack is popped next, and index 0 is its bottom.
     */
    private Stack<StatedWord> mDatas = new Stack<StatedWord>();
    private final int DISPLAY_COUNT = 2;
    private List<StatedWord> mDisplayItem = new LinkedList<StatedWord>();
    private boolean mAutoPronounce;//是否为自动发音。


    /**
     * Delivers the delayed pronounce request; an obj that is not a CardWordView is ignored.
     */
    private Handler mPronounceHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if(msg.obj != null && msg.obj instanceof CardWordView) {
                ((CardWordView) msg.obj).pronounce();
            }
        }
    };
    private final long PRONOUNCE_DEALAY = 300;
    /**
     * Last word auto-pronounced, so rebinding the same card does not speak it again; setData
     * clears it.
     */
    private String mLastCheckPronounceWord;
    
    public ReviewExamAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // Pending plus displayed words, so only remember lowers the count, while forget keeps the
        // word in one of the two groups.
        return mDatas.size() + mDisplayItem.size();
    }

    /**
     * @param lvData
     */
    public void setData(List<String> lvData) {
        for (String word : lvData) {
            StatedWord item = new StatedWord(word);
            item.entity = getWordEntity(word);
            // Inserting at the bottom keeps list order when popping: [a, b, c] builds the stack
            // [c, b, a], and a is popped first. Each entry is fetched here before the adapter is
            // notified; a null response leaves entity null.
            mDatas.add(0, item);
        }
        mLastCheckPronounceWord = null;
        mCurProgress=0;
        // The total comes from getCount after filling, so it also includes any words still in
        // mDisplayItem, which setData does not clear.
        mTotalCount = getCount();
        notifyDataSetChanged();
    }

    @Override
    public StatedWord getItem(int position) {
        // Positions alternate between the two display slots, so position 5 reads slot 1; the
        // result is null when no word fills that slot.
        int pos = modulo(position, DISPLAY_COUNT);
        setupData();
        return mDisplayItem.size() > pos ? mDisplayItem.get(pos) : null;
    }

    private void setupData() {
        while (mDisplayItem.size() < DISPLAY_COUNT && !mDatas.empty()) {
            mDisplayItem.add(mDatas.pop());
        }
    }

    protected int modulo(int pos, int count) {
        // The result is non-negative even for a negative pos: pos -1 with count 2 gives (-1 % 2 +
        // 2) % 2 = 1. A count of 0 or less gives 0.
        return count <= 0 ? 0 : (pos % count + count) % count;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    private YDLocalDictEntity getWordEntity(String word) {
        DictRequest req = new DictRequest(4, word, DictApplication.getInstance().getLanguageId(), System.currentTimeMillis());
        DictResponse response = QueryService.getInstance().syncExec(req);
        return response != null ? (YDLocalDictEntity) response.result : null;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        //查找缓存，没有则创建
        View cachedView = getCachedView(position);
        StatedWord data;
        View content;
        ViewHolder holder;
        if (cachedView == null) {
            holder = new ViewHolder();
            cachedView = mInflater.inflate(R.layout.view_review_exam_word_card,parent,false);
            content = cachedView.findViewById(R.id.layout_parent);
            holder.content = (ReviewWordCardView) content;
            cachedView.setTag(holder);
        } else {
            holder = (ViewHolder) cachedView.getTag();
        }
        // Every returned view goes back to the tail of the queue, so the same seven views rotate
        // once the cache is full.
        cacheView(position, cachedView);
        data = getItem(position);
        // With no word left for this slot, the method returns null instead of a view.
        if (data == null) {
            return null;
        }
        bindData(holder,data,pronounce(position, data.word));
        return cachedView;
    }
    /**
     * 自动发音逻辑，如果为自动发音，为第一屏
     * @param pos
     * @param word
     * @return
     */
    private boolean pronounce(int pos, String word) {
        // True only when auto-pronounce is on, the position is even and the word differs from the
        // last one spoken; position 2 showing that same word again returns false.
        boolean pron = mAutoPronounce && word != null && !word.equals(mLastCheckPronounceWord) && (pos & 1) == 0;
        if(pron){
            mLastCheckPronounceWord = word;
        }
        return pron;
    }
    
    public void setAutoPronounce(boolean auto){
        mAutoPronounce = auto;
    }
    private void bindData(ViewHolder holder,StatedWord data ,boolean autoPronounce) {
        // Content is reloaded only when this holder moves to a different word, while mode and page
        // indicator are reset on every bind.
        if (holder.data != data){
            holder.data = data;
            holder.content.setStatisticsSource("review");
            if(data.entity != null){
                holder.content.setContent(data.entity);
            }
        }
        holder.content.setMode(0, false);
        // Shows the remaining count over the total: 10 words with 3 remembered show 7 of 10.
        holder.content.setPageIndicator(mTotalCount - mCurProgress, mTotalCount);
        if(autoPronounce && data.entity != null){
            // Dropping pending requests first means only the most recently bound card speaks, 300
            // ms after binding.
            mPronounceHandler.removeMessages(0);
            Message msg = mPronounceHandler.obtainMessage(0);
            msg.obj = holder.content;
            mPronounceHandler.sendMessageDelayed(msg, PRONOUNCE_DEALAY);
        }
    }

    private View getCachedView(int pos) {
        View v;
        if (mCachedView.size() < CACHED_VIEW_SIZE) {
            return null;
        } else {// 回收view并从父控件移除
            v = mCachedView.poll();
            if (v != null && v.getParent() != null)
                ((ViewGroup) v.getParent()).removeView(v);
            return v;
            
        }
    }
    private void cacheView(int pos,View v) {
        // Guards the invariant kept by getView, which polls one view out before caching once seven
        // are held.
        if (mCachedView.size() == CACHED_VIEW_SIZE) {
            throw new IllegalStateException("maybe have some errors");
        }
        mCachedView.offer(v);
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_parent:
                flipCard(v);
                break;
            default:
                break;
        }
    }
    /**
     * flip stackView's current top item's content
     */
    private void flipCard(View v) {
        // The clicked view's tag must be a ViewHolder; without one, the click does nothing.
        ViewHolder holder = (ViewHolder) v.getTag();
        if(holder != null){
            holder.content.changeModeWithAnim(holder.content);
        }
    }
    
    public void remember() {
        // Needs a displayed card, and the front slot counts as the answered one. A word forgotten
        // earlier is stored as forgotten even when remembered now, because its forget bit stays
        // set.
        StatedWord remember = mDisplayItem.get(0);
        remember.setRemember();
        mDisplayItem.remove(0);
        setupData();
        addProgress();
        if(remember.isForget()){
            ReviewPlanDataBaseOperator.getInstance().forget(remember.word);
        }else{
            ReviewPlanDataBaseOperator.getInstance().remember(remember.word);
        }
        Stats.doEventStatistics("wordbook", "wordbook_review_remember", null, null, null, remember.word);
    }
    
    /**
     * Counts up to mTotalCount; a call made when the count is already at the total invalidates the
     * data set instead.
     */
    private void addProgress() {
        if (mCurProgress < mTotalCount) {
            mCurProgress++;
        } else {
            mCurProgress = mTotalCount;
            notifyDataSetInvalidated();
        }
    }

    public void forget() {
        StatedWord remember = mDisplayItem.remove(0);
        // Index 0 is the bottom of the stack, so the word returns only after all other pending
        // words, and no progress is counted.
        mDatas.add(0, remember);
        remember.setForget();
        setupData();
        Stats.doEventStatistics("wordbook", "wordbook_review_forget", null, null, null, remember.word);
    }
    
    @Override
    public void onBind(View view, int position) {
        // Rebinds a view the stack already holds; views without a holder tag, and positions with
        // no word, are skipped.
        final StatedWord data = getItem(position);
        if (data == null || view == null || view.getTag() == null) {
            return;
        }
        ViewHolder holder = (ViewHolder) view.getTag();
        bindData(holder, data, pronounce(position, data.word));
    }
    
    public class ViewHolder {
        ReviewWordCardView content;
        StatedWord data;
    }
    private class StatedWord {
        String word;
        
        /**
         * Bit flags, so both can be set: forget followed by remember gives state 3, for which
         * isForget is true.
         */
        static final int STATE_REMEMBER = 1;
        static final int STATE_FORGET = 1 << 1;

        int state;

        YDLocalDictEntity entity;

        public StatedWord(String word) {
            this.word = word;
        }
        
        boolean isRemember() {
            return (state & STATE_REMEMBER) != 0;
        }

        boolean isForget() {
            return (state & STATE_FORGET) != 0;
        }

        void setRemember() {
            state |= STATE_REMEMBER;
        }

        void setForget() {
            state |= STATE_FORGET;
        }
    }
    
}

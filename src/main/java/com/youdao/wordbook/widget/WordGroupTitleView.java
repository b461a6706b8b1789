/*
 * A TextView that shows the name of the selected wordbook group and, when tapped, opens a
 * drop-down popup listing the groups held by a WordbookTitleAdapter. The selected group's tag is
 * persisted under the "wordbook.last_tag_v6" preference: picking a list item writes it, and every
 * adapter data change reloads it and resolves it back to an adapter item, falling back to the
 * first entry. setAdapter must run before the first tap, because the popup inflation, the observer
 * and the fallback all use mContext and mAdapter, which only it sets. Callbacks report title
 * selection, edit, share-to-vocab and popup opening.
 */
package com.youdao.wordbook.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.youdao.dict.R;
import com.youdao.dict.common.utils.PreferenceUtil;
import com.youdao.dict.common.utils.Util;
import com.youdao.dict.common.wordbook.WordbookHelper;
import com.youdao.dict.statistics.Stats;
import com.youdao.wordbook.adapter.WordbookTitleAdapter;
import com.youdao.wordbook.model.Wordbook;

public class WordGroupTitleView extends TextView implements View.OnClickListener {

    /**
     * Public and static, so shared by every instance; resetSelectedTag reads it only when a
     * non-empty tag is stored, notifies the title listener, then sets it back to false.
     */
    public static boolean SELECT_TAG_RENAME = false;

    private Context mContext;
    private PopupWindow mPopupWindow;
    private ListView mListView;
    private String mTag = null;
    private WordbookTitleAdapter mAdapter;
    private TextView mInfoTips;

    private Drawable mDropdownDrable;
    private Drawable mDropupDrawable;
    private Wordbook mSelectedItem;
    private OnTitleSelectedListener mOnTitleSelectedListener;

    private OnEditListener mEditListener;
    private ShareToVocabListener mShareToVocablistener;

    private OnClickPopupWindowListener mOnClickPopupWindowListener;

    /**
     * Registered in setAdapter, so each adapter data change re-resolves the selection from the
     * stored tag.
     */
    private final DataSetObserver mDataSetObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
           resetSelectedTag();
        }
    };

    public interface OnTitleSelectedListener {
        void onTitleSelected(Wordbook item);
    }

    public void setOnClickPopupWindowListener(OnClickPopupWindowListener onClickPopupWindowListener) {
        mOnClickPopupWindowListener = onClickPopupWindowListener;
    }

    /**
     * Keeps the application context rather than the caller's, so the popup inflater and drawables
     * do not hold on to an Activity.
     */
    public void setAdapter(Context context, WordbookTitleAdapter adapter) {
        mContext = context.getApplicationContext();
        mAdapter = adapter;
        mAdapter.registerDataSetObserver(mDataSetObserver);

    }

    /**
     * Also refreshes the cached mTag; returns null when no tag has been saved yet.
     */
    public String getLastSelectedTag() {
        mTag = PreferenceUtil.getString("wordbook.last_tag_v6", null);
        return mTag;
    }

    private void saveLastSelectedTag(String tag) {
        mTag = tag;
        PreferenceUtil.putString("wordbook.last_tag_v6", mTag);
    }

    /**
     * Four outcomes: a non-empty tag found in the adapter becomes mSelectedItem; a non-empty tag
     * not found falls back to item 0; a null tag falls back to item 0; an empty stored string
     * matches neither branch and leaves the selection unchanged. The found case does not update
     * the displayed text.
     */
    private void resetSelectedTag() {
        mTag = PreferenceUtil.getString("wordbook.last_tag_v6", null);

        if (!TextUtils.isEmpty(mTag)) {

            boolean tagFound = false;

            for (int i = 0, length = mAdapter.getCount(); i < length; i++) {
                if (mTag.equals(mAdapter.getItem(i).tag)) {
                    mSelectedItem = mAdapter.getItem(i);
                    tagFound = true;
                    break;
                }
            }

            if (!tagFound) {
                selectAllWordGroup();
            }
            // Runs after either the found or the fallback path, so on fallback the listener can be
            // notified twice.
            if (SELECT_TAG_RENAME) {
                notifyTitleSelected();
                SELECT_TAG_RENAME = false;
            }

        } else if (mTag == null) {
            selectAllWordGroup();
        }
    }

    /**
     * Assumes the adapter holds at least one entry; writes the tag straight to preferences without
     * updating mTag.
     */
    private void selectAllWordGroup() {
        mSelectedItem = mAdapter.getItem(0);
        setText(WordbookHelper.getHumanReadableTagName(mSelectedItem.tag));
        PreferenceUtil.putString("wordbook.last_tag_v6", mSelectedItem.tag);
        notifyTitleSelected();
    }

    public WordGroupTitleView(Context context) {
        super(context);
        init(context);
    }

    public WordGroupTitleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WordGroupTitleView(Context context, AttributeSet attrs, int defStyle) {
        this(context, attrs, defStyle, 0);
    }

    /**
     * Every constructor ends in init, which only installs the click handler; defStyleRes is not
     * passed on.
     */
    public WordGroupTitleView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle);
        init(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    private void init(Context context) {
        // Order on a tap: the popup-open callback fires first, then the popup is shown, then the
        // click is counted.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                if (mOnClickPopupWindowListener != null) {
                    mOnClickPopupWindowListener.onClickPopupWindow();
                }
                showWindow(v);

                // 开启弹窗计为一次点击
                Stats.doEventStatistics("wordbook", "wordbook_group_click", null);
            }
        });
    }

    public void dismissWindow() {
        if (mPopupWindow != null) {
            mPopupWindow.dismiss();
        }
    }

    /**
     * Popup width is 60% of the screen plus 20dp, e.g. a 1080px screen at density 3 gives 648 + 60
     * = 708px. The window and its views are built once on first show and reused afterwards.
     */
    private void showWindow(View parent) {
        int width = (int) (Util.getScreenWidth(getContext()) * 0.6) + Util.dip2px(getContext(), 20);
        
        if (mPopupWindow == null) {
            // 设置布局文件
            View view = ((LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                    R.layout.view_word_list_title_popup, null);
            TextView edit = (TextView) view.findViewById(R.id.wordbook_group_edit);
            // The edit button gets its own listener here, while share-to-vocab is routed through
            // this view's onClick.
            edit.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (mEditListener != null) {
                        mEditListener.onEdit();
                    }
                }
            });
            
            TextView shareToVocab = (TextView) view.findViewById(R.id.share_to_vocab);
            mInfoTips = (TextView) view.findViewById(R.id.info_count);

            // Tip visibility is set only when the popup is first built; later changes come from
            // onClick.
            updateShareVocabTips();
            shareToVocab.setOnClickListener(this);
            mListView = (ListView) view.findViewById(R.id.wordbook_group_title_list);
            mListView.setAdapter(mAdapter);
            
            mPopupWindow = new PopupWindow();
            mPopupWindow.setContentView(view);
            mPopupWindow.setWidth(width);
            mPopupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            // Dismissal by any route, including an item pick, swaps the arrow back to pointing
            // down.
            mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    if (mDropdownDrable == null) {
                        mDropdownDrable = mContext.getResources().getDrawable(
                                R.drawable.ic_dropdown_title_down);
                    }
                    setCompoundDrawablesWithIntrinsicBounds(null, null, mDropdownDrable, null);
                }
            });
        }
        
        // 获取焦点
        mPopupWindow.setFocusable(true);

        //根据对屏幕的点击区域设置PopupWindow是否需要dismiss. 设置后点击屏幕空白区域、菜单、返回健，会dismiss弹出框
        mPopupWindow.setOutsideTouchable(true);

        //表示对屏幕点击时自动dismiss弹出框
        ColorDrawable cd = new ColorDrawable();
        mPopupWindow.setBackgroundDrawable(cd);
        
        if (mDropupDrawable == null) {
            mDropupDrawable = mContext.getResources().getDrawable(
                    R.drawable.ic_dropdown_title_up);
            mDropupDrawable.setBounds(0, 0, mDropupDrawable.getMinimumWidth(),
                    mDropupDrawable.getMinimumHeight());
        }
        // The up arrow stays while the popup is open and is replaced in onDismiss.
        setCompoundDrawablesWithIntrinsicBounds(null, null, mDropupDrawable, null);

        // Centres the popup under this view: a 400px-wide view with a 708px popup gives xpos =
        // (400 - 708) / 2 = -154.
        int xpos = (getWidth() - width)/2;
        mPopupWindow.showAsDropDown(parent, xpos , 0);
        // Reattached on every show. The item is read from getData() by position, saved and shown
        // before dismissing, and the listener is notified last so it sees the new selection.
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                mSelectedItem = mAdapter.getData().get(position);
                saveLastSelectedTag(mSelectedItem.tag);
                setText(WordbookHelper.getHumanReadableTagName(mSelectedItem.tag));
                if (mPopupWindow != null && mPopupWindow.isShowing()) {
                    mPopupWindow.dismiss();
                }
                notifyTitleSelected();
            }
        });
    }

    /**
     * The flag defaults to false, meaning the tip has not been acknowledged, so it is shown.
     */
    private void updateShareVocabTips() {
        boolean isTips = PreferenceUtil.getBoolean("IS_FIRST_SHOW_SHARE_VOCAB_TIPS", false);
        if (!isTips) {
            mInfoTips.setVisibility(View.VISIBLE);
        } else {
            mInfoTips.setVisibility(View.GONE);
        }
    }
    
    public interface OnEditListener {

        void onEdit();
    }

    public void setOnEditListener(OnEditListener listener) {
        this.mEditListener = listener;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.wordbook_group_edit:
            if (mEditListener != null) {
                mEditListener.onEdit();
            }
            break;
        case R.id.share_to_vocab:
            if (mShareToVocablistener != null) {
                // Only marks the tip as seen when a listener exists to handle the click.
                PreferenceUtil.putBoolean("IS_FIRST_SHOW_SHARE_VOCAB_TIPS", true);
                updateShareVocabTips();
                mShareToVocablistener.onClickShareToVocab();
            }
            break;

        default:
            break;
        }
        
    }

    public void setOnTitleSelectedListener(OnTitleSelectedListener listener) {
        mOnTitleSelectedListener = listener;
    }
    
    public interface ShareToVocabListener{
        void onClickShareToVocab();
    }
    
    public void setOnClickShareToVocabListener(ShareToVocabListener listener) {
        mShareToVocablistener = listener;
    }

    /**
     * Passes mSelectedItem as is, which is null if no selection has been resolved yet.
     */
    protected void notifyTitleSelected() {
        if (mOnTitleSelectedListener != null) {
            mOnTitleSelectedListener.onTitleSelected(mSelectedItem);
        }
    }
    
    public interface OnClickPopupWindowListener {
        void onClickPopupWindow();
    }
}

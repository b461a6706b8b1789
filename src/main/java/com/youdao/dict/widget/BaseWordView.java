/*
 * Implements a quick-lookup popup panel for one dictionary entry: the word, one phonetic line, a
 * translation block, and controls to pronounce it, add it to or remove it from the wordbook, open
 * the full dictionary page, or close the panel. Callers set the loading flag and the word, then
 * call setContent. setContent fills the phonetic, speech and translation fields that pronounce and
 * the wordbook adds read later. Adding goes through AddToWordBookTask, which calls back either
 * with a tag for a direct add or to show the wordbook list. The inner adapter then lets the user
 * pick a book and keeps each book's count in step. Subclasses supply close and cancelAddWordBook,
 * and an optional ActionListener hears about adds, removals, pronunciation clicks and jumps.
 */
package com.youdao.dict.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.youdao.common.Utils;
import com.youdao.common.log.YLog;
import com.youdao.dict.R;
import com.youdao.dict.activity.DictActivityManager;
import com.youdao.dict.activity.DictQueryActivity;
import com.youdao.dict.common.pronoucer.Pronouncer;
import com.youdao.dict.common.utils.PreferenceUtil;
import com.youdao.dict.common.wordbook.WordbookHelper;
import com.youdao.dict.model.YDLocalDictEntity;
import com.youdao.dict.queryserver.QueryServerManager;
import com.youdao.wordbook.model.Wordbook;
import com.youdao.wordbook.task.AddToWordBookTask;
import com.youdao.wordbook.task.AddToWordBookTaskListener;
import com.youdao.wordbook.task.LoadWordbookListTask;
import com.youdao.wordbook.task.WordbookListLoadListener;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseWordView extends FrameLayout implements View.OnClickListener, WordbookListLoadListener, AddToWordBookTaskListener {
    /**
     * Pixel sizes read from dimension resources in init; they stay 0 until then.
     */
    protected int ARROW_WIDTH = 0;
    protected int ARROW_HEIGHT = 0;
    protected int PADDING_TOP = 0;
    protected int PADDING_RIGHT = 0;
    protected ImageView mClose;
    /***
     * 朗读
     */
    private TextView phonetic1;

    /***
     * 加单词本
     */
    protected ImageView mWordBook;

    protected Button mWordBookCancel;

    /***
     * jumptomore
     */
    protected RelativeLayout mJumpMore;

    private PlayListener mPlayListener;
    /**
     * Read only by setContent, so setLoading must be called before each setContent to pick the
     * loading or content branch.
     */
    private boolean isLoading;
    protected String speech;

    private WordbookListAdapter adapter;

    /**
     * Filled by setupPhonetic from the current entry. The UK and general phonetics also decide
     * which phonetic is stored with a wordbook note.
     */
    private String usphone;
    private String ukphone;
    /**
     * Pronouncer query strings of the form word + "&type=" + code. setupPhonetic resets them to
     * null, so only the ones for the current entry are set.
     */
    protected String ukspeech;
    protected String usspeech;
    private String phone;

    /**
     * Tag of the wordbook picked from the list for the current entry. It is null after setContent
     * and after a direct add, and in that case removal leaves every count untouched.
     */
    private String mLastChoiceWordBook;

    private AddToWordBookTask mAddToWordBookTask;


    /**
     * Last translation text shown and saved with notes. phon holds the phonetic chosen for the
     * note by tryAddWordBook.
     */
    private String transString;
    private String phon;
    /**
     * Reused across setContent calls and cleared before each build.
     */
    private StringBuilder transBuilder = new StringBuilder();
    /**
     * Mirrors whether the note store holds the current word; it picks the add or delete icon and
     * the branch taken in tryAddWordBook.
     */
    private boolean inWordbook;
    private Typeface phoneticTypeface;

    private ActionListener mActionListener;

    public BaseWordView(Context context) {
        super(context);
        init(context);
    }

    public BaseWordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    protected ImageView mUpArrow;
    protected View mMarkUpArrow;
    protected ImageView mDownArrow;
    protected View mMarkDownArrow;
    private RelativeLayout mAllContentContainer;
    protected View mResultContainer;
    private FrameLayout mLoadingView;
    private TextView mDataEmptyContainer;
    private TextView mWordView;
    protected ListView mWordBookListView;
    private ViewGroup phoneticContainer;
    protected View mQuickQueryContainer;
    protected String word;
    private TextView mResult;


    /**
     * Inflates the panel layout into this view and reads its sizes. It also turns off toasts on
     * the shared Pronouncer instance, so that setting applies beyond this view.
     */
    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_base_word, this, true);
        mAllContentContainer = (RelativeLayout) this.findViewById(R.id.rl_all_content_container);

        // Any touch that reaches the outer container and is not consumed by a child closes the
        // panel.
        mAllContentContainer.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                close();
                return true;
            }
        });

        ARROW_WIDTH = context.getResources().getDimensionPixelSize(R.dimen.quick_query_arrow_width);
        ARROW_HEIGHT = context.getResources().getDimensionPixelSize(R.dimen.quick_query_arrow_height);
        PADDING_TOP = context.getResources().getDimensionPixelSize(R.dimen.quick_query_top_padding);
        PADDING_RIGHT = context.getResources().getDimensionPixelSize(R.dimen.quick_query_right_padding);
        Pronouncer.getInstance().setShowToast(false);

        mAddToWordBookTask = new AddToWordBookTask(this);

    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mDataEmptyContainer = (TextView) findViewById(R.id.data_empty_container);
        mLoadingView = (FrameLayout) findViewById(R.id.loading);
        mLoadingView.setVisibility(GONE);
        mQuickQueryContainer = findViewById(R.id.quick_query_container);
        mWordBookListView = (ListView) findViewById(R.id.wordbook_list);
        adapter = new WordbookListAdapter(getContext());
        mWordBookListView.setAdapter(adapter);

        mResultContainer = findViewById(R.id.result_container);
        mWordView = (TextView) findViewById(R.id.word);
        mWordBookCancel = (Button) findViewById(R.id.button_cancel);
        phoneticContainer = (ViewGroup) findViewById(R.id.phonetic_container);
        // Loads the phonetic typeface from app assets; setPhoneticFont can replace it later.
        phoneticTypeface = Typeface.createFromAsset(getContext().getAssets(), "font/segoeui.ttf");
        phonetic1 = (TextView) findViewById(R.id.phonetic1);
        phonetic1.setTypeface(phoneticTypeface);
        mResult = (TextView) findViewById(R.id.result);
        mClose = (ImageView) findViewById(R.id.close);
        mWordBook = (ImageView) findViewById(R.id.iv_wordbook);
        mJumpMore = (RelativeLayout) findViewById(R.id.jump_more);
        mUpArrow = (ImageView) findViewById(R.id.up_arrow);
        mMarkUpArrow = findViewById(R.id.mark_up_arrow_top);
        mDownArrow = (ImageView) findViewById(R.id.down_arrow);
        mMarkDownArrow = findViewById(R.id.mark_down_arrow_bottom);


        mClose.setOnClickListener(this);
        phonetic1.setOnClickListener(this);
        mWordBook.setOnClickListener(this);
        mJumpMore.setOnClickListener(this);
        mWordBookCancel.setOnClickListener(this);

        mPlayListener = new PlayListener();

        // Measures the content container with unspecified specs so its measured width and height
        // can be read before the first layout pass.
        mQuickQueryContainer.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        // The loading view, the empty message and the content container consume every touch. This
        // keeps taps inside them from reaching the outer container's close listener.
        mLoadingView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        mDataEmptyContainer.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        mQuickQueryContainer.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
    }

    public void setPhoneticFont(Typeface typeface) {
        phoneticTypeface = typeface;
        phonetic1.setTypeface(phoneticTypeface);
    }

    @Override
    public void onClick(View v) {
        YLog.d("click", v.toString() + " ");
        switch (v.getId()) {
            case R.id.button_cancel:
                //取消加单词本
                cancelAddWordBook();
                break;
            case R.id.phonetic1:
                if (mActionListener != null) mActionListener.onPhoneticClick();
                resetVoiceView();
                mPlayListener.setTextView(phonetic1);
                pronounce();
                break;
            case R.id.close:
                close();
                break;
            case R.id.iv_wordbook:
                tryAddWordBook();
                break;
            case R.id.jump_more:
                if (mActionListener != null) mActionListener.onJumpToDict();
                jumpMore();
                break;
            default:
                break;
        }
    }


    /**
     * Resets the left icon only when one is present, then registers this view's play listener on
     * the shared Pronouncer.
     */
    private void resetVoiceView() {
        Drawable drawable = ContextCompat.getDrawable(this.getContext(), R.drawable.ic_volume_up_off);
        if (phonetic1.getCompoundDrawables()[0] != null) {
            phonetic1.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
        }
        Pronouncer.getInstance().setVoicePlayListener(mPlayListener);
    }

    /**
     * Plays the first non-empty speech string in the order UK, US, TTS and reports the type to the
     * hook. If setupPhonetic left all three null, nothing plays and no hook is called.
     */
    protected void pronounce() {
        if (!TextUtils.isEmpty(ukspeech)) {
            Pronouncer.getInstance().asyncPronounceWord(ukspeech);
            onPlayPronounce(PronounceType.UK);
        } else if (!TextUtils.isEmpty(usspeech)) {
            Pronouncer.getInstance().asyncPronounceWord(usspeech);
            onPlayPronounce(PronounceType.US);
        } else if (!TextUtils.isEmpty(speech)) {
            Pronouncer.getInstance().asyncPronounceWord(speech);
            onPlayPronounce(PronounceType.TTS);
        }
    }

    /***
     * 发音类型
     */
    enum PronounceType {
        UK("uk"), US("us"), TTS("tts");

        String name;

        PronounceType(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }

    /***
     * 发音
     *
     * @param type ：美音、英音、TTS
     */
    protected void onPlayPronounce(BaseWordView.PronounceType type) {
    }


    /***
     * 取消添加到单词本
     */
    public abstract void cancelAddWordBook();

    @Override
    public void onPostLoadWordbookList(List<Wordbook> wordbooks) {
        //去掉默认分组
        wordbooks.remove(0);
        adapter.setData(wordbooks, null);
    }

    @Override
    public void onPreLoadWordbookList() {
        mWordBook.setVisibility(View.GONE);
        mWordBookCancel.setVisibility(View.VISIBLE);
        mWordBookListView.setVisibility(View.VISIBLE);
        mResultContainer.setVisibility(View.GONE);
        mJumpMore.setVisibility(GONE);
    }

    /***
     * 点击添加到单词本
     */
    protected void tryAddWordBook() {
        phon = "";
        if (!TextUtils.isEmpty(ukphone)) {
            phon = ukphone;
        } else
            phon = phone;
        if (inWordbook) {
            QueryServerManager.getNotesQueryServer().deleteNote(word);
            inWordbook = false;
            mWordBook.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.quick_query_add_selector));
            if (mActionListener != null) {
                mActionListener.onRemoveFromWordBook(word);
            }

            adapter.minusCount(mLastChoiceWordBook);
        } else {
            mAddToWordBookTask.addToWordbook();
        }
    }

    @Override
    public void onAddToWordbook(final String tag) {
        addToWordbook(tag);
    }

    @Override
    public void onShowWordbookList() {
        // Loads the wordbook list in a task that reports back through this view's list-loading
        // callbacks.
        new LoadWordbookListTask(this).execute();
    }

    /**
     * Direct add under the given tag. The listener is told the readable name of the default
     * wordbook stored in preferences, not the tag argument. mLastChoiceWordBook is not set, so a
     * later removal changes no list count.
     */
    private void addToWordbook(final String tag) {
        QueryServerManager.getNotesQueryServer().addNote(word, transString, phon, tag);
        inWordbook = true;
        mWordBook.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.quick_query_del_selector));
        if (mActionListener != null) {
            String str = PreferenceUtil.getString("wordbook.default", "");

            mActionListener.onAddToWordBook(word,
                    WordbookHelper.getHumanReadableTagName(str));
        }
    }

    /***
     * 关闭
     */
    public abstract void close();

    public void setActionListener(ActionListener l) {
        mActionListener = l;
    }

    /**
     * Takes effect on the next setContent call.
     */
    public void setLoading(boolean _isLoading) {
        isLoading = _isLoading;
    }

    public void setWord(String _word) {
        word = _word;
    }

    /**
     * Shows one of three states: loading, a failure message with the requested word when the entry
     * is null, or the entry itself. Any exception while filling the entry is printed and
     * swallowed, so the view can be left partly filled.
     */
    public void setContent(YDLocalDictEntity entity) {
        if (isLoading) {
            mLoadingView.setVisibility(VISIBLE);
            mDataEmptyContainer.setVisibility(GONE);
            mQuickQueryContainer.setVisibility(GONE);
        } else {
            mLoadingView.setVisibility(GONE);
            if (entity == null) {
                mDataEmptyContainer.setText(word + "  " + getResources().getString(R.string.pic_query_failure));
                mDataEmptyContainer.setVisibility(VISIBLE);
                mQuickQueryContainer.setVisibility(GONE);
            } else {
                mDataEmptyContainer.setVisibility(GONE);
                mQuickQueryContainer.setVisibility(VISIBLE);
                try {
                    // The entry's word replaces the one set through setWord, so later notes and
                    // jumps use it.
                    word = entity.word;
                    mLastChoiceWordBook = null;
                    mWordView.setText(word);
                    setupPhonetic(entity);
                    // Each translation is trimmed and blank ones are skipped, with a newline after
                    // each. For example [" a ", "", "b"] builds "a\nb\n" before the width
                    // conversion.
                    transBuilder.delete(0, transBuilder.length());
                    for (String s : entity.translations) {
                        String trimedStr = s.trim();
                        if (!TextUtils.isEmpty(trimedStr)) {
                            transBuilder
                                    .append(trimedStr)
                                    .append("\n");
                        }
                    }

                    transString = Utils.toDBC(transBuilder.toString());

                    mResult.setText(transString);
                    // Asks the note store each time, so the icon matches notes changed elsewhere.
                    inWordbook = QueryServerManager.getNotesQueryServer().inNotes(entity.word);
                    if (inWordbook) {
                        mWordBook.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.quick_query_del_selector));
                    } else {
                        mWordBook.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.quick_query_add_selector));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /***
     * 更新音标
     *
     * @param entity
     */
    protected void setupPhonetic(YDLocalDictEntity entity) {
        ukphone = entity.phoneticUK;
        usphone = entity.phoneticUS;
        phone = entity.phonetic;
        ukspeech = null;
        usspeech = null;
        speech = null;


        if (YDLocalDictEntity.getUKtype(entity.phoneticType) == 1) {
            ukspeech = entity.word + "&type=" + YDLocalDictEntity.getUKtype(entity.phoneticType);
            if (!TextUtils.isEmpty(ukphone)
                    && !TextUtils.isEmpty(ukspeech)) {
                phoneticContainer.setVisibility(View.VISIBLE);
                phonetic1.setVisibility(View.VISIBLE);
                phonetic1.setText(" 英/" + ukphone + "/");
                return;
            }
        }
        if (YDLocalDictEntity.getUStype(entity.phoneticType) == 2 || YDLocalDictEntity.getUStype(entity.phoneticType) == 3) {
            usspeech = entity.word + "&type=" + YDLocalDictEntity.getUStype(entity.phoneticType);
            if (!TextUtils.isEmpty(usphone)
                    && !TextUtils.isEmpty(usspeech)) {
                phoneticContainer.setVisibility(View.VISIBLE);
                phonetic1.setVisibility(View.VISIBLE);
                phonetic1.setText(" 美/" + usphone + "/");
                return;
            }
        }
        if (YDLocalDictEntity.getTTStype(entity.phoneticType) == 0) {
            speech = entity.word + "&type=" + YDLocalDictEntity.getTTStype(entity.phoneticType);
            if (!TextUtils.isEmpty(phone)
                    && !TextUtils.isEmpty(speech)) {
                phoneticContainer.setVisibility(View.VISIBLE);
                phonetic1.setVisibility(View.VISIBLE);
                phonetic1.setText(phone);
                return;
            }
        }


        phoneticContainer.setVisibility(View.GONE);
    }


    /**
     * Turns each space into the ideographic space U+3000 and moves every other char below 127 up
     * by 65248. For example 'A' (65) becomes 65313, its fullwidth form, while chars 127 and above
     * are kept.
     */
    protected static String toSBC(String input) {
        char c[] = input.toCharArray();
        for (int i = 0; i < c.length; i++) {
            if (c[i] == ' ') {
                c[i] = '\u3000';
            } else if (c[i] < '\177') {
                c[i] = (char) (c[i] + 65248);
            }
        }
        return new String(c);
    }


    /**
     * Opens the full query page for the current word. It starts from the current activity when one
     * is known, else from this view's context; both paths add NEW_TASK.
     */
    protected void jumpMore() {
        Activity currentActivity = DictActivityManager.getInstance().getCurrentActivity();
        Intent intent = new Intent(getContext(), DictQueryActivity.class);
        intent.putExtra("query", word);

        if (currentActivity == null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getContext().startActivity(intent);
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            currentActivity.startActivity(intent);
        }
    }

    /***
     * 隐藏WordBook布局
     */
    public void hideWordBook() {
        mWordBook.setVisibility(View.VISIBLE);
        mWordBookCancel.setVisibility(View.GONE);
        mWordBookListView.setVisibility(View.GONE);
        mResultContainer.setVisibility(View.VISIBLE);
        mJumpMore.setVisibility(View.VISIBLE);

    }

    /**
     * Set only through showCancelAndHideArrow.
     */
    protected boolean mFromClipBoard = false;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        close();
        return super.onTouchEvent(event);
    }

    /**
     * Optional observer of user actions in the panel; every call site checks it for null.
     */
    public interface ActionListener {
        void onAddToWordBook(String word, String tag);

        void onRemoveFromWordBook(String word);

        void onPhoneticClick();

        void onJumpToDict();
    }

    /**
     * Drives the speaker icon on the text view set before playback. Completion or error restores
     * the idle icon and drops the text view, so later callbacks change nothing.
     */
    private class PlayListener implements Pronouncer.VoicePlayListener {
        private TextView textView;

        public void setTextView(TextView textView) {
            this.textView = textView;
        }

        @Override
        public void onPrepared() {
            if (textView != null) {
                textView.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(getContext(), R.drawable.anim_playing), null, null, null);
                // The started animation works only if the drawable resource is an
                // AnimationDrawable; otherwise the icon stays still.
                if (textView.getCompoundDrawables()[0] instanceof AnimationDrawable) {
                    AnimationDrawable ada = (AnimationDrawable) textView.getCompoundDrawables()[0];
                    ada.start();
                }
            }
        }

        @Override
        public void onComplete() {
            if (textView != null) {
                textView.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(getContext(), R.drawable.ic_volume_up_off), null, null, null);
                textView = null;
            }
        }

        @Override
        public void onError() {
            if (textView != null) {
                textView.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(getContext(), R.drawable.ic_volume_up_off), null, null, null);
                textView = null;
            }
        }
    }

    /***
     * 可以控制关闭按钮
     *
     * @param flag
     */
    public void showCancelAndHideArrow(boolean flag) {
        // Only a true flag changes views: it shows the close button and hides both arrows with
        // their marks. A false flag records the value and leaves the views as they are.
        mFromClipBoard = flag;

        if (mFromClipBoard) {
            if (mClose != null)
                mClose.setVisibility(View.VISIBLE);
            if (mUpArrow != null) {
                mUpArrow.setVisibility(View.GONE);
                mMarkUpArrow.setVisibility(GONE);
            }
            if (mDownArrow != null) {
                mDownArrow.setVisibility(View.GONE);
                mMarkDownArrow.setVisibility(GONE);
            }
        }

    }

    /***
     * up Arrow 中心对齐
     */
    public void showDefaultArrow() {
        // Centers the up arrow and clears its left margin so an earlier offset does not stay, then
        // shows it in place of the down arrow.
        RelativeLayout.LayoutParams flp = (RelativeLayout.LayoutParams) mUpArrow.getLayoutParams();
        flp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        flp.leftMargin = 0;
        mUpArrow.setLayoutParams(flp);

        showUpArrow();
    }

    /**
     * Shows the up arrow and its mark and hides the down pair; showDownArrow does the reverse.
     */
    public void showUpArrow() {
        mUpArrow.setVisibility(View.VISIBLE);
        mMarkUpArrow.setVisibility(View.VISIBLE);
        mDownArrow.setVisibility(GONE);
        mMarkDownArrow.setVisibility(GONE);
    }

    public void showDownArrow() {
        mUpArrow.setVisibility(GONE);
        mMarkUpArrow.setVisibility(GONE);
        mDownArrow.setVisibility(VISIBLE);
        mMarkDownArrow.setVisibility(VISIBLE);
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        YLog.d("ui test :", "markup:" + mMarkUpArrow.getWidth()
                + ",up:" + mUpArrow.getWidth()
                + "|| markdown:" + mMarkDownArrow.getWidth()
                + ",down:" + mDownArrow.getWidth()
        );

    }

    /**
     * Lists the loaded wordbooks for picking. The tag field holds the last tapped book, and the
     * counts are updated in place after adds and removals.
     */
    class WordbookListAdapter extends BaseAdapter {

        private List<Wordbook> data = new ArrayList<Wordbook>();
        private LayoutInflater mInflater;
        private String tag;
        private Context mContext;

        public WordbookListAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
            mContext = context;
        }

        /**
         * 设置数据
         *
         * @param wordbook 数据，List<Wordbook>
         * @param tag      类别，String. 该参数为可空，若为空则tag暂不进行修改
         */
        public void setData(List<Wordbook> wordbook, String tag) {
            // Copies the list into the adapter's own list, so later changes to the caller's list
            // do not show here.
            data.clear();
            data.addAll(wordbook);
            if (tag != null) {
                this.tag = tag;
            }
            notifyDataSetChanged();
        }

        /**
         * 清空数据
         */
        public void clearData() {
            data.clear();
        }

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public Object getItem(int position) {
            return data.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * 返回标识
         *
         * @return 当前类别
         */
        public String getTag() {
            return tag;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.dict_pref_dialog_popup_item, parent, false);
            }
            final Wordbook item = (Wordbook) getItem(position);
            convertView.setTag(item.tag);

            ((CheckedTextView) convertView).setTextColor(mContext.getResources().getColor(R.color.text_white));

            if (TextUtils.isEmpty(item.tag)) {
                ((CheckedTextView) convertView).setText("未分类单词" + "(" + item.count + ")");
            } else {
                ((CheckedTextView) convertView).setText(item.tag + "(" + item.count + ")");
            }
            convertView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    tag = (String) v.getTag();
                    QueryServerManager.getNotesQueryServer().addNote(word, transString, phon, tag);
                    WordbookHelper.addToPriorityList(tag);
                    if (!PreferenceUtil.contains("firstTimeADD")) {
                        PreferenceUtil.putBoolean("firstTimeADD", true);
                    }

                    if (mActionListener != null) {
                        mActionListener.onAddToWordBook(word, WordbookHelper.getHumanReadableTagName(tag));
                    }
                    mLastChoiceWordBook = tag;

                    addCount(mLastChoiceWordBook);
                    inWordbook = true;
                    mWordBook.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.quick_query_del_selector));
                    mWordBookListView.setVisibility(GONE);
                    mResultContainer.setVisibility(View.VISIBLE);
                    mJumpMore.setVisibility(View.VISIBLE);
                    mWordBook.setVisibility(View.VISIBLE);
                    mWordBookCancel.setVisibility(GONE);
                }
            });
            return convertView;
        }

        /**
         * 添加单词本计数器count
         *
         * @param tag tag
         */
        private void addCount(String tag) {
            // Matches on the adapter's tag field. In both callers that field holds the same value
            // as the argument, because both are set by the same row click. The first matching book
            // is bumped once.
            if (tag == null || data.size() == 0) {
                return;
            }
            for (int i = 0; i < data.size(); i++) {
                if (this.tag.equals(data.get(i).tag)) {
                    data.get(i).count++;
                    break;
                }
            }
            notifyDataSetChanged();
        }

        /**
         * 减计数器count
         *
         * @param tag
         */
        private void minusCount(String tag) {
            // Runs only after a pick from the list, because mLastChoiceWordBook is null otherwise.
            // It decrements the first book whose tag equals the adapter's tag field.
            if (tag == null || data.size() == 0) {
                return;
            }
            for (int i = 0; i < data.size(); i++) {
                if (this.tag.equals(data.get(i).tag)) {
                    data.get(i).count--;
                    break;
                }
            }
            notifyDataSetChanged();
        }
    }


}

/*
 * Shows a floating quick-lookup card for text from the system text-selection menu or from
 * startQuickQuery, and combines a dictionary lookup with a full-text translation. processData
 * reads the intent and then starts two paths. The dictionary path goes through QueryService: types
 * 0–2 send a local request with token 1, which chains into a web request with token 6, and other
 * types send the web request alone. The translation path goes through TranslateTask. Responses
 * arrive in gotRenderEvent and onTranslateComplete, which fill the per-direction views and build
 * up the shared fields mHasGotResult and mNoteTrans. The spinner position picks the direction and
 * is kept in preferences; changing it resets the views and reruns both paths.
 */
package com.youdao.dict.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.youdao.common.DictTimeUtil;
import com.youdao.common.log.YLog;
import com.youdao.dict.DictApplication;
import com.youdao.dict.R;
import com.youdao.dict.common.pronoucer.Pronouncer;
import com.youdao.dict.common.utils.PreferenceUtil;
import com.youdao.dict.common.utils.Util;
import com.youdao.dict.common.utils.ViewUtils;
import com.youdao.dict.dictresult.model.CFEntity;
import com.youdao.dict.dictresult.model.CJEntity;
import com.youdao.dict.dictresult.model.CKEntity;
import com.youdao.dict.dictresult.model.DictResultModel;
import com.youdao.dict.dictresult.model.EcCeEntity;
import com.youdao.dict.dictresult.model.FCEntity;
import com.youdao.dict.dictresult.model.JCEntity;
import com.youdao.dict.dictresult.model.KCEntity;
import com.youdao.dict.dictresult.model.SimpleEntity;
import com.youdao.dict.dictresult.view.CFView;
import com.youdao.dict.dictresult.view.CJView;
import com.youdao.dict.dictresult.view.CKView;
import com.youdao.dict.dictresult.view.EcCeView;
import com.youdao.dict.dictresult.view.FCView;
import com.youdao.dict.dictresult.view.JCView;
import com.youdao.dict.dictresult.view.KCView;
import com.youdao.dict.dictresult.view.SimpleView;
import com.youdao.dict.env.Env;
import com.youdao.dict.model.DictRequest;
import com.youdao.dict.model.DictResponse;
import com.youdao.dict.model.YDLocalDictEntity;
import com.youdao.dict.model.YDWebTranslationEntity;
import com.youdao.dict.queryserver.QueryEventHandler;
import com.youdao.dict.queryserver.QueryService;
import com.youdao.dict.statistics.Stats;
import com.youdao.dict.task.TranslateTask;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * 文本选择菜单与剪贴板查词的入口
 */
public class ProcessTextActivity extends Activity
        implements AdapterView.OnItemSelectedListener, View.OnClickListener, QueryEventHandler, TranslateTask.OnTranslateComplete
{
    /**
     * Preference key for the last spinner position; processData reads it and onItemSelected writes
     * it.
     */
    private static final String SELECT_TRANS_TYPE = "select_trans_type";
    private static final String TAG = "ProcessTextActivity";

    /**
     * Same value as the platform's Intent.EXTRA_PROCESS_TEXT_READONLY; when it is false the copy
     * button becomes a replace button that hands the translation back to the caller.
     */
    public static final String READ_ONLY_KEY = "android.intent.extra.PROCESS_TEXT_READONLY";
    /**
     * Same value as Intent.EXTRA_PROCESS_TEXT; it carries the text in, and carries the replacement
     * text back out through setResult.
     */
    public static final String WORD_EXTRA_KEY = "android.intent.extra.PROCESS_TEXT";
    /**
     * Extra holding a QUERY_FROM value; when it is absent mFrom is null, and isFromClipboard
     * treats that as the menu source.
     */
    public static final String FROM_KEY = "from";

    private Spinner mSpinner;
    private LinearLayout mDictResultLayout;
    private LinearLayout mTransResultLayout;
    private TextView mTvTrans;
    private SimpleView mSimpleView;
    /**
     * One view per dictionary direction; extractBasic fills only the views for mTransType, and
     * resetResultState empties all eight.
     */
    private EcCeView mEcView;
    private EcCeView mCeView;
    private JCView mJcView;
    private CJView mCjView;
    private KCView mKcView;
    private CKView mCkView;
    private FCView mFcView;
    private CFView mCfView;

    private Button mBtnMore;
    private Button mBtnCopy;
    private ImageButton mBtnSetting;
    private TextView mDictQueryHint;
    private View mResultDivider;

    /**
     * This is also the spinner position, because onItemSelected copies the position in. It
     * survives onNewIntent, so a new text keeps the chosen direction.
     */
    private int mTransType = 0; //0=auto, 1=en->zh, 2=zh->en, 3=ja->zh, 4=zh->ja, 5=ko->zh, 6=zh->ko, 7=fr->zh, 8=zh->fr
    /**
     * Read from preferences on each processData, -1 when nothing is stored; switch statistics are
     * skipped when the selected type equals it.
     */
    private int mOriginalType = -1;
    private Gson mGson = new Gson();
    private QueryService mQueryService;
    private String mSearchText;
    /**
     * Gloss from the last direction view that produced a non-empty result; shown as a note in the
     * header and checked by onTranslateComplete before it clears the header's note state.
     */
    private String mNoteTrans;
    /**
     * Defaults to true when the extra is absent, so launches through startQuickQuery always get
     * the copy label.
     */
    private boolean mProcessReadOnly;
    private View mBackgroundMask;
    private View mContainer;
    private QUERY_FROM mFrom;
    /**
     * Set when any direction view accepts data; ORed across local and web responses and cleared
     * only by resetResultState.
     */
    private boolean mHasGotResult = false;
    private TranslateTask mTransTask;
    private int mTransSeq = 0;

    public enum QUERY_FROM
    {
        /**
         * CLIPBOARD_DIRECT and FLOATING both count as clipboard sources in isFromClipboard; MENU
         * counts as the text-selection menu.
         */
        CLIPBOARD_DIRECT, FLOATING, MENU
    }

    /**
     * Passes the text trimmed, so word must be non-null. FLAG_ACTIVITY_NEW_TASK is required by
     * Android when the given context is not an activity.
     */
    public static void startQuickQuery(Context context, @NonNull String word, QUERY_FROM from)
    {
        Intent intent = new Intent(context, ProcessTextActivity.class);
        intent.putExtra(ProcessTextActivity.WORD_EXTRA_KEY, word.trim());
        intent.putExtra(ProcessTextActivity.FROM_KEY, from);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.process_text_main);
        // Order matters: initView must assign the views before processData touches the spinner,
        // the buttons and the result layouts.
        DictTimeUtil.clearStartTimeCalculate();
        setupStatusBar();
        initView();
        processData();
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        // setIntent must come before processData because readIntent reads getIntent(); without it
        // the previous text would be queried again.
        setIntent(intent);
        // Clears the previous text's results; mTransType and the spinner position are kept.
        resetResultState();
        processData();
    }

    private void processData()
    {
        readIntent();
        // isTextValid also stores the trimmed text in mSearchText. Finishing here means a blank
        // selection never shows the card.
        if(!isTextValid(mSearchText)){
            finish();
        }else{
            // Without this, a gloss from the previous text could appear on the new header.
            mNoteTrans = null;
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, Util.dip2px(this, 42.0F));
            // Menu launches hide the settings button and indent the spinner 24dp; clipboard
            // launches show the button and place the spinner to its right. Both use a fixed 42dp
            // height.
            if(!isFromClipboard()) {
                mBtnSetting.setVisibility(View.GONE);
                params.setMargins(Util.dip2px(this, 24.0F), 0, 0, 0);
                mSpinner.setLayoutParams(params);
            }else{
                mBtnSetting.setVisibility(View.VISIBLE);
                params.setMargins(0, 0, 0, 0);
                params.addRule(RelativeLayout.RIGHT_OF, R.id.btn_trans_setting);
                mSpinner.setLayoutParams(params);
            }
            animateReveal();
            mSimpleView.setWord(mSearchText);
            if(isFromClipboard()) {
                Stats.doPageViewStatistics("clipboard_trans_show", Env.agent().network(), null, mFrom.name(), null);
                Stats.doEventStatistics("clipboard_trans", "clipboard_trans_search", null, null, null, mSearchText);
            }else{
                Stats.doShowStatistics("menu_trans", null, Env.agent().network());
                Stats.doEventStatistics("menu_trans", "menu_trans_search", null, null, null, mSearchText);
            }
            mQueryService = QueryService.getInstance();
            // Example: a stored 3 (ja->zh) with mTransType 0 takes the reselect branch, while a
            // stored -1, 0 or the current type queries directly here.
            mOriginalType = PreferenceUtil.getInt(SELECT_TRANS_TYPE, -1);
            // Only a stored type above 0 that differs from the current type reselects the spinner.
            // That reselection fires onItemSelected, which runs the queries, so this branch must
            // not query itself or every lookup would run twice.
            if (mOriginalType <= 0 || mOriginalType == mTransType) {
                queryLocalDict(mSearchText);
                // For a clipboard word the translation waits until the dictionary path reports no
                // hit; see logAndCheckQueryTrans.
                if (!noQueryTransAtStart()){
                    queryTran(mSearchText);
                }
            } else {
                updateSpinnerPos(mOriginalType);
            }
        }
    }

    private void setupStatusBar()
    {
        // On API 21 and later the window draws its own status bar background instead of a
        // translucent status bar.
        if (Build.VERSION.SDK_INT >= 21){
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }
    private void queryTran(String text){
        // Empty text is ignored; otherwise the translation box shows a translating hint until the
        // callback replaces it.
        if(!TextUtils.isEmpty(text)) {
            mDictQueryHint.setVisibility(View.GONE);
            mTransResultLayout.setVisibility(View.VISIBLE);
            mTvTrans.setText("");
            mTvTrans.setHint(Util.getString(R.string.trans_on_translating));
            // Each query starts a new TranslateTask, and only the result of the latest one is
            // shown. mTransTask is cleared only in onTranslateComplete.
            final int seq = ++mTransSeq;
            // The anonymous callback sits between the task and onTranslateComplete so the sequence
            // check can drop older results.
            mTransTask = new TranslateTask(text, mTransType, new TranslateTask.OnTranslateComplete() {
                @Override
                public void onTranslateComplete(YDWebTranslationEntity translationEntity) {
                    if (seq == mTransSeq) {
                        ProcessTextActivity.this.onTranslateComplete(translationEntity);
                    }
                }
            });
            mTransTask.execute();
        }

    }

    private void queryLocalDict(String text)
    {
        if(!TextUtils.isEmpty(text)) {
        // Types 0, 1 and 2 (auto, en->zh, zh->en) send the local request with token 1, whose
        // response then chains a web request. Every other type goes straight to the web request
        // with token 6.
        if(mTransType != 0 && mTransType != 2 && mTransType != 1) {
            queryWebDict(text);
        } else {
            DictRequest request = new DictRequest(1, text, DictApplication.getInstance().getLanguageId(), System.currentTimeMillis());
            mQueryService.exec(request, this);
        }
            }
    }

    private void queryWebDict(String text)
    {
        if(!TextUtils.isEmpty(text)) {
            // Token 6 selects the web branch of gotRenderEvent. The language target comes from
            // getTranLangFromType; for example, type 5 (ko->zh) gives 2.
            DictRequest request = new DictRequest(6, text, null, null, DictApplication.getInstance().getLanguageTarget(getTranLangFromType(mTransType)), System.currentTimeMillis());
            mQueryService.exec(request, this);
        }
    }

    private void readIntent()
    {
        // The platform delivers this extra as a CharSequence, so it is read as one and converted
        // to a String, or left null.
        CharSequence text = getIntent().getCharSequenceExtra(WORD_EXTRA_KEY);
        mSearchText = text == null ? null : text.toString();
        mProcessReadOnly = getIntent().getBooleanExtra(READ_ONLY_KEY, true);
        // Cast of a Serializable extra; it is null when the extra is absent.
        mFrom = (QUERY_FROM) getIntent().getSerializableExtra(FROM_KEY);
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        // Stops any pronunciation started from the header once the card leaves the foreground.
        Pronouncer.getInstance().cancel();
    }

    private boolean isTextValid(String text){
        boolean ret = false;
        // Null, empty and whitespace-only text fail. Only menu launches show a toast; clipboard
        // launches close silently.
        if (TextUtils.isEmpty(text) || TextUtils.isEmpty(text.trim())) {
            if(!isFromClipboard()){
                Toast.makeText(this, R.string.no_words, Toast.LENGTH_SHORT).show();
            }
        }
        else{
            // Stores the trimmed text in the field as a side effect, not only the return value.
            mSearchText = text.trim();
            ret = true;
        }
        return ret;
    }

    private void initView()
    {
        // The spinner is set up first, and its listener is this activity, so selections call
        // onItemSelected.
        initSpinner();
        mDictResultLayout = (LinearLayout) findViewById(R.id.dict_result_box);
        mTransResultLayout = (LinearLayout) findViewById(R.id.trans_result_box);
        mDictQueryHint = (TextView) findViewById(R.id.dict_result_hint);
        mResultDivider = findViewById(R.id.result_divider);
        mTvTrans = (TextView) findViewById(R.id.output_text);
        mSimpleView = (SimpleView) findViewById(R.id.simple_header_view);
        mSimpleView.setActionListener(new SimpleView.ActionListener() {
            @Override
            public void onPhoneticClick() {
                if(isFromClipboard()) {
                    Stats.doEventStatistics("clipboard_trans", "clipboard_trans_phonetic_click", null);
                }else{
                    Stats.doEventStatistics("menu_trans", "menu_trans_phonetic_click", null);
                }
            }
        });
        mEcView = (EcCeView) findViewById(R.id.ec_view);
        mCeView = (EcCeView) findViewById(R.id.ce_view);
        mJcView = (JCView) findViewById(R.id.jc_view);
        mCjView = (CJView) findViewById(R.id.cj_view);
        mKcView = (KCView) findViewById(R.id.kc_view);
        mCkView = (CKView) findViewById(R.id.ck_view);
        mFcView = (FCView) findViewById(R.id.fc_view);
        mCfView = (CFView) findViewById(R.id.cf_view);

        mBtnMore = (Button)findViewById(R.id.btn_trans_more);
        mBtnMore.setOnClickListener(this);
        mBtnCopy = (Button)findViewById(R.id.btn_trans_copy);
        mBtnCopy.setOnClickListener(this);
        // Stays hidden until a translation succeeds.
        mBtnCopy.setVisibility(View.GONE);
        ImageButton btnClose = (ImageButton)findViewById(R.id.btn_trans_close);
        btnClose.setOnClickListener(this);
        mBtnSetting = (ImageButton) findViewById(R.id.btn_trans_setting);
        mBtnSetting.setOnClickListener(this);
        mBackgroundMask = findViewById(R.id.process_mask);
        mBackgroundMask.setOnClickListener(this);
        mContainer = findViewById(R.id.process_content_layout);
        // Consumes every touch on the content area so none passes on to views beneath it. Taps on
        // the mask or the close button still finish the card.
        mContainer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
    }

    private void animateReveal() {
        if(Build.VERSION.SDK_INT >= 21) {
            // Posted with zero delay, so the reveal runs after the current message instead of
            // inside processData.
            mContainer.postDelayed(new Runnable() {
                @TargetApi(21)
                @Override
                public void run() {
                    ViewUtils.showReveal(mContainer, 500L);
                }
            }, 0);
        }
    }

    private void initSpinner()
    {
        mSpinner = (Spinner)findViewById(R.id.spin_lang);
        mSpinner.setOnItemSelectedListener(this);
        // Positions in R.array.translation_styles are the type codes listed on mTransType.
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.translation_styles, R.layout.item_trans_spinner);
        adapter.setDropDownViewResource(R.layout.item_trans_spinner_dropdown);
        mSpinner.setAdapter(adapter);
    }

    private void updateSpinnerPos(int transType) {
        // Position 0 is never set here; it is already the spinner's default.
        if(transType > 0) {
            mSpinner.setSelection(transType);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        //nothing
        return false;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
    {
        // Ignores a selection equal to the current type. This includes the spinner's initial
        // report of position 0 while mTransType is still 0.
        if(mTransType != position){
            mNoteTrans = null;
            mTransType = position;
            // Saved so the next launch restores this direction through processData.
            PreferenceUtil.putInt(SELECT_TRANS_TYPE, mTransType);
            resetResultState();
            // Here the translation starts before the dictionary query, the reverse of processData;
            // for a clipboard word it is again deferred.
            if(!noQueryTransAtStart()) {
                queryTran(mSearchText);
            }
            queryLocalDict(mSearchText);
            // Skips switch statistics when the selection only restores the stored type, as
            // processData's reselection does. mOriginalType is not updated here, so a later switch
            // back to it is not counted either.
            if(mTransType != mOriginalType) {
                if(isFromClipboard()) {
                    Stats.doEventStatistics("clipboard_trans", "clipboard_trans_switch_lang", getStatsLanguageTarget(mTransType));
                    Stats.doEventStatistics("clipboard_trans", "clipboard_trans_search", null, null, null, mSearchText);
                }else{
                    Stats.doEventStatistics("menu_trans", "menu_trans_switch_lang", getStatsLanguageTarget(mTransType));
                    Stats.doEventStatistics("menu_trans", "menu_trans_search", null, null, null, mSearchText);
                }
            }
        }
    }


    /**
     * Maps a spinner position to a statistics label. For example, 4 gives cn_2_ja, and anything
     * outside 0–8 gives an empty string.
     */
    public String getStatsLanguageTarget(int spinnerPos)
    {
        switch(spinnerPos)
        {
            case 0:
                return "auto";
            case 1:
                return "en_2_cn";
            case 2:
                return "cn_2_en";
            case 3:
                return "ja_2_cn";
            case 4:
                return "cn_2_ja";
            case 5:
                return "ko_2_cn";
            case 6:
                return "cn_2_ko";
            case 7:
                return "fr_2_cn";
            case 8:
                return "cn_2_fr";
            default : return "";
        }
    }

    /**
     * Hides both result boxes, the divider and both buttons, shows the query hint and empties the
     * eight direction views. The header view and the translation text are left untouched.
     */
    private void resetResultState() {
        mHasGotResult = false;
        mDictResultLayout.setVisibility(View.GONE);
        mTransResultLayout.setVisibility(View.GONE);
        mResultDivider.setVisibility(View.GONE);
        mBtnMore.setVisibility(View.GONE);
        mBtnCopy.setVisibility(View.GONE);
        mDictQueryHint.setVisibility(View.VISIBLE);
        mEcView.setData(null);
        mCeView.setData(null);
        mJcView.setData(null);
        mCjView.setData(null);
        mCkView.setData(null);
        mKcView.setData(null);
        mCfView.setData(null);
        mFcView.setData(null);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent)
    {
        //nothing
    }

    @Override
    public void onClick(View v)
    {
        // Every handled button finishes the card after its action, the settings button included.
        switch(v.getId()) {
        case R.id.process_mask:
        case R.id.btn_trans_close:
            finish();
            break;
        case R.id.btn_trans_setting:
            Intent intent = new Intent(this, ClipboardSearchSettingActivity.class);
            // The settings page gets the from_key extra only for clipboard launches.
            if(isFromClipboard()) {
                intent.putExtra("from_key", "activity");
            }
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            finish();
            break;
        case R.id.btn_trans_copy:
            String result = mTvTrans.getText().toString();
            String btnText;
            // The action depends on the button's current label, which onTranslateComplete sets
            // from mProcessReadOnly. A label matching neither string just closes the card.
            if(mBtnCopy.getText() == null) {
                btnText = "";
            }else{
                btnText = mBtnCopy.getText().toString();
            }
            if(btnText.equals(getResources().getString(R.string.trans_copy)))
            {
                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("yddict_clip_label", result);
                clipboard.setPrimaryClip(clip);
                Toast.makeText(this, R.string.copy_to_clipboard, Toast.LENGTH_LONG).show();
                Stats.doEventStatistics("clipboard_trans", "clipboard_trans_copy_click", null);
            }else if(btnText.equals(getResources().getString(R.string.trans_replace))){
                // Follows the process-text contract: the result intent carries the new text under
                // the same extra key, with RESULT_OK.
                Intent replaceIntent = new Intent();
                replaceIntent.putExtra(WORD_EXTRA_KEY, result);
                setResult(Activity.RESULT_OK, replaceIntent);
                Stats.doEventStatistics("menu_trans", "menu_trans_replace_click", null);
            }
            finish();
            break;
        case R.id.btn_trans_more:
            // Example: type 6 (zh->ko) gives dictionary language 2.
            int langPos = getTranLangFromType(mTransType);
            String transStr = TranslateTask.getTransStr(mTransType);
            if(isFromClipboard()){
                Stats.doEventStatistics("clipboard_trans", "clipboard_trans_detail_click", transStr);
            }else{
                Stats.doEventStatistics("menu_trans", "menu_trans_detail_click", transStr);
            }
            // With a dictionary hit the full dictionary page opens; otherwise the translate tab
            // opens with the text and the direction string.
            if(mHasGotResult)
            {
                DictQueryActivity.query(this, mSearchText, langPos);
            }else{
                goToTranslate(mSearchText, transStr);
            }
            finish();
            break;
        default:
            break;
        }
    }

    private void goToTranslate(String word, String transStr)
    {
        try
        {
            Intent intent = new Intent(this, MainActivity.class);
            intent.putExtra("go_to_tab", 1);
            // The text is URL-encoded as UTF-8, so a space becomes a plus sign; the type parameter
            // is TranslateTask's string for the direction.
            String uri = String.format("yddict://m.dict.example/translate?q=%s&type=%s", URLEncoder.encode(word, "utf-8"), transStr);
            Uri transUri = Uri.parse(uri);
            intent.setData(transUri);
            startActivity(intent);
        }
        catch(UnsupportedEncodingException e)
        {
            // Java requires every platform to support UTF-8, so this branch is not expected to
            // run; if it did, the translate page would simply not open.
            e.printStackTrace();
        }
}
    
    /**
     * Folds the nine types into four dictionary languages: 0–2 give 0, 3–4 give 1, 5–6 give 2 and
     * 7–8 give 3. Any other value gives -1.
     */
    private int getTranLangFromType(int type) {
        int transPos = -1;
        switch(type) {
        case 0:
        case 1:
        case 2:
            transPos = 0;
            break;
        case 3:
        case 4:
            transPos = 1;
            break;
        case 5:
        case 6:
            transPos = 2;
            break;
        case 7:
        case 8:
            transPos = 3;
            break;
        }
        return transPos;
    }
    
    @Override
    public void beforeLoading(DictRequest request) {
        //nothing
    }

    @Override
    public void gotRenderEvent(DictRequest request, DictResponse response)
    {
        // Token 1 is the local dictionary response and token 6 the web one; other tokens are
        // ignored.
        switch(request.queryToken){
        case 1:{
            YDLocalDictEntity localDictEntity = (YDLocalDictEntity)response.result;
            JSONObject result = null;
            // A null local entity leaves result null, so extractDictResultModel returns null and
            // only the web request follows.
            if(localDictEntity!=null) {
                result = localDictEntity.getJSON();
    }
            DictResultModel data = extractDictResultModel(result);
            if(data==null)
    {
                // The web dictionary is queried next whether or not the local dictionary found
                // anything; the end-of-lookup checks run only after the web response.
                queryWebDict(mSearchText);
    }
            else
    {
                // The header comes first, then the direction views, which update mHasGotResult and
                // mNoteTrans. updateDictView must run after them so it sees the updated flag.
                extractSimple(data);
                extractBasic(data);
                updateDictView();
                queryWebDict(mSearchText);
    }
            break;
    }
        case 6: {
            // The web response's result is cast directly to a JSONObject.
            JSONObject result = (JSONObject) response.result;
            DictResultModel data = extractDictResultModel(result);
            if(data==null) {
                // Even an empty or unparsable web response completes the lookup, so a deferred
                // translation can still start.
                logAndCheckQueryTrans();
    }
            else {
                extractSimple(data);
                extractBasic(data);
                updateDictView();
                logAndCheckQueryTrans();
    }
            break;
    }
}
    }

    /**
     * Runs once per lookup, after the web dictionary response. A hit is counted in statistics; no
     * hit starts the translation that noQueryTransAtStart held back.
     */
    private void logAndCheckQueryTrans() {
        if(mHasGotResult){
            if(isFromClipboard()) {
                Stats.doEventStatistics("clipboard_trans", "clipboard_trans_dict_success", Env.agent().network());
            }else{
                Stats.doEventStatistics("menu_trans", "menu_trans_dict_success", Env.agent().network());
            }
        }else {
            // When the translation already ran at start, nothing more is needed here.
            if(noQueryTransAtStart()) {
                queryTran(mSearchText);
            }
        }

    }

    private boolean noQueryTransAtStart(){
        // Deferral applies only to clipboard launches where Util.isWord accepts the text; menu
        // launches and other text always translate at once.
        return isFromClipboard() && Util.isWord(mSearchText);
    }

    private boolean isFromClipboard()
    {
        // A null mFrom counts as the menu source.
        return QUERY_FROM.CLIPBOARD_DIRECT == mFrom ||
            QUERY_FROM.FLOATING == mFrom;
    }

    private void updateDictView() {
        // When no direction view has data, only the dictionary box is hidden. The hint stays, so a
        // later response or the translation can still fill the card.
        if(mHasGotResult){
            mDictResultLayout.setVisibility(View.VISIBLE);
            mDictQueryHint.setVisibility(View.GONE);
            mBtnMore.setVisibility(View.VISIBLE);
            mBtnMore.setText(R.string.dict_detail);
            // The divider separates the dictionary and translation boxes, so it appears only when
            // the translation runs at start.
            if(!noQueryTransAtStart()) {
                mResultDivider.setVisibility(View.VISIBLE);
            }
        }else {
            mDictResultLayout.setVisibility(View.GONE);
        }
    }

    private DictResultModel extractDictResultModel(JSONObject result)
    {
        DictResultModel dictResultModel = null;
        try{
            // Round-trips the JSONObject through its string form into Gson. Null input gives null;
            // a syntax error is logged and also gives null.
            dictResultModel = result == null ? null : mGson.fromJson(result.toString(), DictResultModel.class);
        }catch(JsonSyntaxException e) {
            YLog.e(TAG, e.toString());
        }
        return dictResultModel;
    }

    private void extractSimple(DictResultModel data) {
        SimpleEntity entity = data.getSimple();
        // The header receives the entity, which may be null, together with the trimmed search text
        // and the current type.
        mSimpleView.setData(entity, mSearchText, mTransType);
    }

    private void extractBasic(DictResultModel data) {
        // Only the entities for the current direction are read. Auto (0) fills both ec and ce, and
        // ce's gloss wins when both have one.
        switch(mTransType) {
        case 0:
            EcCeEntity ecEntity = data.getEc();
            extractEcResult(ecEntity);
            EcCeEntity ceEntity = data.getCe();
            extractCeResult(ceEntity);
            break;
        case 1:
            ecEntity = data.getEc();
            extractEcResult(ecEntity);
            break;
        case 2:
            ceEntity = data.getCe();
            extractCeResult(ceEntity);
            break;
        case 3:
            JCEntity jcEntity = data.getJc();
            extractJcResult(jcEntity);
            break;
        case 4:
            CJEntity cjEntity = data.getCj();
            extractCjResult(cjEntity);
            break;
        case 5:
            KCEntity kcEntity = data.getKc();
            extractKcResult(kcEntity);
            break;
        case 6:
            CKEntity ckEntity = data.getCk();
            extractCkResult(ckEntity);
            break;
        case 7:
            FCEntity fcEntity = data.getFc();
            extractFcResult(fcEntity);
            break;
        case 8:
            CFEntity cfEntity = data.getCf();
            extractCfResult(cfEntity);
            break;
        }
        // The note is set only when some view produced a gloss; otherwise mNoteTrans keeps any
        // previous one.
        if(!TextUtils.isEmpty(mNoteTrans)) {
            mSimpleView.setNoteInfo(mNoteTrans);
        }
    }

    private void extractCfResult(CFEntity cfEntity)
    {
        // setData sits on the left of ||, so the view is always updated. Once true, the flag stays
        // true, so a hit from the local response survives a miss in the web response.
        mHasGotResult = mCfView.setData(cfEntity) || mHasGotResult;
        // An empty view result keeps the previous gloss.
        mNoteTrans = TextUtils.isEmpty(mCfView.getResult()) ? mNoteTrans : mCfView.getResult();
    }

    private void extractFcResult(FCEntity fcEntity)
    {
        mHasGotResult =  mFcView.setData(fcEntity) || mHasGotResult;
        mNoteTrans = TextUtils.isEmpty(mFcView.getResult()) ? mNoteTrans : mFcView.getResult();
    }

    private void extractCkResult(CKEntity ckEntity)
    {
        mHasGotResult =  mCkView.setData(ckEntity) || mHasGotResult;
        mNoteTrans = TextUtils.isEmpty(mCkView.getResult()) ? mNoteTrans : mCkView.getResult();
    }

    private void extractKcResult(KCEntity kcEntity)
    {
        mHasGotResult = mKcView.setData(kcEntity) || mHasGotResult;
        mNoteTrans = TextUtils.isEmpty(mKcView.getResult()) ? mNoteTrans : mKcView.getResult();
    }

    private void extractCjResult(CJEntity cjEntity)
    {
        mHasGotResult = mCjView.setData(cjEntity) || mHasGotResult;
        mNoteTrans = TextUtils.isEmpty(mCjView.getResult()) ? mNoteTrans : mCjView.getResult();
    }

    private void extractJcResult(JCEntity jcEntity)
    {
        mHasGotResult = mJcView.setData(jcEntity) || mHasGotResult;
        mNoteTrans = TextUtils.isEmpty(mJcView.getResult()) ? mNoteTrans : mJcView.getResult();
    }

    private void extractEcResult(EcCeEntity ecEntity) {
        mHasGotResult = mEcView.setData(ecEntity) || mHasGotResult;
        mNoteTrans = TextUtils.isEmpty(mEcView.getResult()) ? mNoteTrans : mEcView.getResult();
    }

    private void extractCeResult(EcCeEntity ecEntity) {
        mHasGotResult = mCeView.setData(ecEntity) || mHasGotResult;
        mNoteTrans = TextUtils.isEmpty(mCeView.getResult()) ? mNoteTrans : mCeView.getResult();
    }

    @Override
    public void onTranslateComplete(YDWebTranslationEntity translationEntity)
    {
        // When the dictionary produced no gloss, the header's note state is cleared before the
        // translation shows.
        if(TextUtils.isEmpty(mNoteTrans)) {
            mSimpleView.clearNoteState();
        }
        String retText;
        // A null entity or null output means the request failed. A non-null but empty result gets
        // the separate failed hint below.
        if(translationEntity == null || translationEntity.output == null) {
            retText = "";
            mTvTrans.setText(retText);
            mTvTrans.setHint(Util.getString(R.string.trans_error_msg));
            mBtnCopy.setVisibility(View.GONE);
        }else {
            // 逐行去掉首尾空白并丢弃空行
            String[] temp = translationEntity.output.trim().split("\n");
            StringBuilder sb=new StringBuilder();
            for(int i=0;i<temp.length;i++) {
                if(!TextUtils.isEmpty(temp[i].trim())) {
                    sb.append(temp[i].trim());
                    if(i!=temp.length-1) {
                        sb.append("\n");
                    }
                }
            }

            // An empty echoed input also counts as failure, even when output text exists.
            if(TextUtils.isEmpty(translationEntity.input) || TextUtils.isEmpty(sb)) {
                retText = "";
                mTvTrans.setText(retText);
                mTvTrans.setHint(Util.getString(R.string.trans_failed_msg));
                mBtnCopy.setVisibility(View.GONE);
                }else{
                retText = sb.toString();
                mTvTrans.setText(retText);
                // The label depends on whether the caller allows replacement; onClick reads it
                // back to choose between copy and replace.
                if(!mProcessReadOnly){
                    mBtnCopy.setText(R.string.trans_replace);
            }else {
                    mBtnCopy.setText(R.string.trans_copy);
                }
                // The more button now shows the translation-detail label. A dictionary hit
                // arriving later switches it to the dictionary label through updateDictView.
                mBtnMore.setVisibility(View.VISIBLE);
                mBtnMore.setText(R.string.trans_detail);
                mBtnCopy.setVisibility(View.VISIBLE);
                if(isFromClipboard()) {
                    Stats.doEventStatistics("clipboard_trans", "clipboard_trans_trans_success", Env.agent().network());
                }else{
                    Stats.doEventStatistics("menu_trans", "menu_trans_trans_success", Env.agent().network());
                }
            }
        }
        // The finished task is cleared.
        mTransTask = null;
    }
}

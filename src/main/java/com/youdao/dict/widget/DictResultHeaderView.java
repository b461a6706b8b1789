/*
 * Builds the header at the top of a dictionary lookup result: the headword in a font suited to its
 * script, one or two pronunciation buttons, a web view that renders the header definition JSON, a
 * "no definition" message, fold/unfold buttons, an add-to-notebook button and several ad slots.
 * Each constructor prepares the notes controller and the shared phonetic font, and onFinishInflate
 * binds the child views and loads the web view's HTML. Each query then calls setData, which reads
 * the title and phonetics, decides whether a basic definition exists and merges UGC and Longman
 * data into the header JSON. It then passes that JSON to the web view and sets the notebook,
 * message and ad state from the decision. setData also stores the decision in mHasBasicDef, which
 * updateHeadAd reads later, so setData should run first. Phonetic clicks go through resetVoiceView
 * and the shared PlayListener, which animates the speaker icon while Pronouncer plays.
 */
package com.youdao.dict.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.youdao.common.DictTypes;
import com.youdao.common.Utils;
import com.youdao.common.log.YLog;
import com.youdao.dict.DictApplication;
import com.youdao.dict.R;
import com.youdao.dict.activity.DictPreferenceActivity;
import com.youdao.dict.activity.DictQueryActivity;
import com.youdao.dict.activity.GlobalPhoneticActivity;
import com.youdao.dict.adapter.DictResultAdapter;
import com.youdao.dict.common.pronoucer.Pronouncer;
import com.youdao.dict.common.utils.NetworkUtils;
import com.youdao.dict.common.utils.PreferenceUtil;
import com.youdao.dict.common.utils.Util;
import com.youdao.dict.env.Env;
import com.youdao.dict.env.PreferenceSetting;
import com.youdao.dict.fragment.QuickQueryWordResultFragment;
import com.youdao.dict.model.DictResult;
import com.youdao.dict.model.InnerTimeStatsQueryWordBean;
import com.youdao.dict.model.YDLocalDictEntity;
import com.youdao.dict.notes.DictNotesController;
import com.youdao.dict.queryserver.localtemp.LanUtils;
import com.youdao.dict.statistics.Stats;
import com.youdao.mdict.opener.UriOpener;
import com.youdao.mdict.tools.UrlUtils;
import com.youdao.sdk.nativeads.NativeResponse;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Deprecated()
public class DictResultHeaderView extends RelativeLayout implements View.OnClickListener {
    private static final String TAG = "DictResultHeaderView";
    private TextView title;
    private TextView globalPhonetic;
    private DictMultiWebView webView;
    public TextView mBtnUnFold;
    public TextView mBtnFold;
    private LinearLayout defiContainer;
    private View foldBtnContainer;
    private TextView phonetic1, phonetic2;
    private TextView noLocalDef;
    /**
     * Set to true when the text ad title is clicked and never reset here; being static, it is
     * shared by every instance of this view.
     */
    public static boolean isNeedRefreshAd = false;

    private View mAdParent;
    private TextView mAdTitle;
    private View headAdTextView;
    private HeadAdCourseView headAdCourseView;
    private HeadAdImageView headAdImageView;
    private ImageView mAdCloseBtn;
    /**
     * Last non-null ad given to updateHeadAd; a later call with null hides the container but keeps
     * this reference, so the click handlers still act on the previous ad.
     */
    private HeadAd mHeadAd;
    /**
     * fontTibet is loaded only below API 23 and stays null on newer systems, where setupTitleFont
     * never uses it.
     */
    private Typeface fontTibet, fontRobotoSlabRegular;

    /**
     * Holds one head ad: type selects which of the three ad sub-views updateHeadAd shows, and
     * response is the ad SDK object used to record impressions and clicks. A trimmed ctaText of
     * "1" selects the "course_live_japan" statistics label; any other non-null value selects
     * "course_japan".
     */
    public static class HeadAd {
        public static final int TEXT_AD = 0;
        public static final int COUSER_AD = 1;
        public static final int IMAGE_AD = 2;
        public int type = TEXT_AD;
        private String title;
        private String url;
        private NativeResponse response;
        public String mainimage;
        public String text;
        public String ctaText;
        private String creativeId;

        /**
         * type starts as TEXT_AD; the response, mainimage, text and ctaText values are filled in
         * afterwards through the setter and the public fields.
         */
        public HeadAd(String title, String url,
                String creativeId) {
            this.title = title;
            this.url = url;
            this.creativeId = creativeId;
        }

        public String getActionUrl() {
            return url;
        }

        public String getTitle() {
            return title;
        }

        public void setNativeResponse(NativeResponse ad) {
            response = ad;
        }

        public NativeResponse getResponse() {
            return response;
        }

        public String getCreativeId() {
            return creativeId;
        }
    }

    private ImageView inNoteStatus;
    private DictNotesControlButton notesCtrlBtn;
    private DictNotesController notesController;
    /**
     * Starts empty, so the title shows nothing after inflation until setData supplies the query
     * word.
     */
    private String currQueryWord = "";
    /**
     * Phonetic saved with the notebook entry; setData resets it to null for each query and sets it
     * only when the definition has exactly one word entry.
     */
    private String phoneToNode = null;
    /**
     * Pronunciation keys given to Pronouncer when phonetic1 or phonetic2 is clicked; setPhonetic
     * assigns them.
     */
    private String speech1, speech2;

    public DictResultHeaderView(Context context) {
        super(context);
        initControls();
    }

    public DictResultHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initControls();
    }

    public DictResultHeaderView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initControls();
    }

    /**
     * Runs from every constructor, before inflation finishes. phoneticTypeface is static, so the
     * font asset is read once and shared by all instances.
     */
    private void initControls() {
        notesController = new DictNotesController(getContext());
        if (phoneticTypeface == null) {
            phoneticTypeface = Typeface.createFromAsset(getContext().getAssets(), "font/segoeui.ttf");
        }
        mPlayListener = new PlayListener();
    }

    private static Typeface phoneticTypeface;

    /**
     * Binds the child views after inflation. The two title fonts are loaded before setupTitleFont
     * runs, because that method chooses between them.
     */
    protected void onFinishInflate() {
        super.onFinishInflate();
        title = (TextView) findViewById(R.id.word);
        if (Build.VERSION.SDK_INT < 23) {
            fontTibet = Typeface.createFromAsset(getContext().getAssets(),
                    "updatable/webfront/icon/NotoSansTibetan-Regular.ttf");
        }
        fontRobotoSlabRegular = Typeface.createFromAsset(getContext().getAssets(),
                "updatable/webfront/icon/RobotoSlab Regular.ttf");
        // Shows currQueryWord, which is still empty unless a value was set before inflation.
        title.setText(currQueryWord);
        setupTitleFont();
        mBtnFold = (TextView) findViewById(R.id.btn_fold);
        mBtnUnFold = (TextView) findViewById(R.id.btn_unfold);
        defiContainer = (LinearLayout) findViewById(R.id.definition_container);
        webView = (DictMultiWebView) findViewById(R.id.header_web);
        phonetic1 = (TextView) findViewById(R.id.phonetic1);
        phonetic2 = (TextView) findViewById(R.id.phonetic2);
        globalPhonetic = (TextView) findViewById(R.id.global_phonetic);
        foldBtnContainer = findViewById(R.id.fold_btn_container);
        phoneticContainer = findViewById(R.id.phonetic_container);
        noLocalDef = (TextView) findViewById(R.id.no_local_def);

        phonetic1.setOnClickListener(this);
        phonetic2.setOnClickListener(this);
        globalPhonetic.setOnClickListener(this);

        phonetic1.setTypeface(phoneticTypeface);
        phonetic2.setTypeface(phoneticTypeface);

        inNoteStatus = (ImageView) findViewById(R.id.in_note_status);
        notesCtrlBtn = (DictNotesControlButton) findViewById(R.id.btn_add_to_note);
        notesCtrlBtn.setFrom(DictNotesControlButton.FROM.FROM_SEARCH_RESULT);
        notesCtrlBtn.setInNoteStatus(inNoteStatus);
        notesCtrlBtn.setNoteController(notesController);
        // The button is given its status icon and controller before notifyBtnStateChange, so its
        // first drawn state matches the controller.
        notesCtrlBtn.notifyBtnStateChange();

        // The web view gets its parent, default settings and layout params before loadHTML, so the
        // page loads into a view that is already configured.
        webView.setParentView(this);
        webView.initDefaultSetting();
        webView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        webView.loadHTML();
        mAdParent = findViewById(R.id.head_ad);
        headAdTextView = findViewById(R.id.head_ad_text_view);
        headAdCourseView = (HeadAdCourseView) findViewById(R.id.head_ad_course_view);
        headAdCourseView.setOnClickListener(this);
        headAdImageView = (HeadAdImageView) findViewById(R.id.head_ad_image_view);
        headAdImageView.setOnClickListener(this);
        // The ad container stays hidden until updateHeadAd decides there is something to show.
        mAdParent.setVisibility(GONE);
        mAdTitle = (TextView) findViewById(R.id.tv_ad_title);
        mAdTitle.setOnClickListener(this);
        mAdCloseBtn = (ImageView) findViewById(R.id.iv_close_ad);
        mAdCloseBtn.setOnClickListener(this);

        mYuWenAdWidget = (NativeSimpleAdWidget) findViewById(R.id.ad_widget);
        mYuWenAdWidget.initAdSDK("YOUR_AD_PLACEMENT_ID");
    }

    /**
     * Below API 23 the Tibetan font is used when LanUtils finds Tibetan text in the title or the
     * app language id is 8, and Roboto Slab otherwise; from API 23 on, Roboto Slab is always used.
     * The typeface is set only when it differs from the current one, so repeated calls don't reset
     * an unchanged title.
     */
    private void setupTitleFont() {
        if (Build.VERSION.SDK_INT < 23) {
            CharSequence text = title.getText();
            boolean hasTibet = LanUtils.getInstance().hasTIBETAN(text.toString());
            if (hasTibet || DictApplication.getInstance().getLanguageId() == 8) {
                if (title.getTypeface() != fontTibet) {
                    title.setTypeface(fontTibet);
                }
            } else {
                if (title.getTypeface() != fontRobotoSlabRegular) {
                    title.setTypeface(fontRobotoSlabRegular);
                }
            }
        } else {
            if (title.getTypeface() != fontRobotoSlabRegular) {
                title.setTypeface(fontRobotoSlabRegular);
            }
        }
    }

    public DictMultiWebView getWebView() {
        return webView;
    }

    public void setNativeSimpleAdCallback(NativeSimpleAdWidget.OnNativeSimpleAdCallback callback) {
        if (mYuWenAdWidget != null) {
            mYuWenAdWidget.setNativeSimpleAdCallback(callback);
        }
    }

    /**
     * Shows the web view's loading state by passing "loading" as both dictionary ids, an empty
     * name and null HTML.
     */
    public void setLoading() {
        webView.setData("loading", "loading", "", null, false);
    }

    /**
     * Returns whether a basic definition was found. If simpleData or its definition is null,
     * nothing is updated and false is returned. simpleData supplies the title and phonetics, and
     * data supplies the definition that is rendered and saved to the notebook.
     */
    public boolean setData(DictResult simpleData, DictResult data, String dictName, boolean enableFoldAndExpand,
            boolean hasOtherDef, JSONObject json, DictResultAdapter adapter, int requestStatus) {
        boolean hasBasicDef = false;

        if (simpleData != null && simpleData.getDefinition() != null) {
            YLog.d(TAG, "enableFoldAndExpand = " + enableFoldAndExpand);
            /*
             * 这一段用于解析本地词条的音标及拼写
             */
            JSONArray wordArray = null;
            // A failure to read the "word" array is ignored, and wordArray stays null, which sends
            // control to the query-title branch below.
            try {
                wordArray = simpleData.getDefinition().optJSONArray("word");
            } catch (Exception e) {
            }

            phoneToNode = null;
            // The title and phonetics come from the entry only when the app language is not "jap"
            // and there is exactly one word entry; otherwise the title is the "query" field and
            // the phonetics row is hidden.
            if (!DictApplication.getInstance().getLanguage().equals("jap") && wordArray != null
                    && wordArray.length() == 1) {
                JSONObject simple = wordArray.optJSONObject(0);
                String returnPhrase = simple.optString("return-phrase");
                String ukphone = simple.optString("ukphone");
                String usphone = simple.optString("usphone");
                String phone = simple.optString("phone");
                String ukspeech = simple.optString("ukspeech");
                String usspeech = simple.optString("usspeech");
                String speech = simple.optString("speech");
                title.setText(returnPhrase);
                setPhonetic(ukphone, usphone, phone, ukspeech, usspeech, speech, returnPhrase);
                phoneToNode = phone;
                // Chooses the notebook phonetic: phone, else ukphone, else usphone. For example,
                // phone "", ukphone "a" and usphone "b" give "a". optString returns "" for missing
                // keys, so if all three are missing phoneToNode ends as "", not null.
                if (TextUtils.isEmpty(phone)) {
                    if (!TextUtils.isEmpty(ukphone)) {
                        phoneToNode = ukphone;
                    } else if (!TextUtils.isEmpty(usphone)) {
                        phoneToNode = usphone;
                    }
                }
            } else {
                title.setText(simpleData.getDefinition().optString("query"));
                phoneticContainer.setVisibility(GONE);
                phoneToNode = null;
            }

            /*
             * hasBasicDef 表示是否有单词释义结果
             */

            if (data != null && data.getDefinition() != null) {
                // For Japanese the headword is read from word.head.hw; a missing word or head
                // object throws, and the catch falls back to the query word.
                if (DictApplication.getInstance().getLanguage().equals("jap")) {
                    try {
                        currQueryWord = data.getDefinition().optJSONObject("word").optJSONObject("head")
                                .optString("hw");
                    } catch (Exception e) {
                        currQueryWord = data.getQueryWord();
                    }
                } else {
                    currQueryWord = data.getQueryWord();
                }
                if (title != null) {
                    title.setText(currQueryWord);
                }

                try {

                    // For newcj/newjc a basic definition means a non-empty word.sense array, or,
                    // when sense is missing, a non-empty word.head.simple array. For other
                    // dictionaries it means a non-empty trs array in the first word entry. Any
                    // missing object throws and leaves hasBasicDef false.
                    if (data.getDictId().equals("newcj") || data.getDictId().equals("newjc")) {
                        boolean hasChi = false;
                        JSONObject word = data.getDefinition().optJSONObject("word");
                        JSONArray sense = word.optJSONArray("sense");
                        if (sense == null) {
                            JSONArray simple = word.optJSONObject("head").optJSONArray("simple");
                            if (simple.length() > 0) {
                                hasChi = true;
                            }
                        } else {
                            if (sense.length() > 0) {
                                hasChi = true;
                            }
                        }
                        hasBasicDef = hasChi;
                    } else {
                        JSONObject jsonObject = data.getDefinition().optJSONArray("word").optJSONObject(0);
                        JSONArray arr = jsonObject.optJSONArray("trs");
                        if (arr.length() > 0) {
                            hasBasicDef = true;
                        }
                    }
                } catch (Exception e) {
                }
                String json2 = data.getDefinition().toString();
                int jsonHashCode = json2.hashCode();

                // On an English app, a UGC section in the full result also counts as a basic
                // definition for the CE and EC dictionaries.
                if (json != null) {
                    boolean hasUgc = json.has(DictTypes.UGC.typeName());
                    // 英汉/汉英词典有ugc结果时也认为查到结果
                    if (DictApplication.getInstance().isEnglish() && hasUgc
                            && (DictTypes.CE.typeName().equals(data.getDictId())
                                    || DictTypes.EC.typeName().equals(data.getDictId()))) {
                        hasBasicDef = true;
                    }
                }

                // headerJson is the same object as data's definition, so the fields putExtraData
                // adds to it appear in the JSON sent to the web view and in the key scan below.
                JSONObject headerJson = data.getDefinition();
                this.dictName = dictName;

                // 这里要特别注意下, data的definition与json中的都有可能没有任何词条的结果
                putExtraData(data, json, headerJson, adapter);

                // Any key other than whosH, source or word counts as a basic definition, so UGC or
                // Longman sections merged in above also set hasBasicDef to true.
                for (Iterator iterator = data.getDefinition().keys(); iterator.hasNext(); ) {
                    String key = (String) iterator.next();
                    if (key.equals("whosH") || key.equals("source") || key.equals("word")) {
                        continue;
                    } else {
                        hasBasicDef = true;
                        break;
                    }

                }
                InnerTimeStatsQueryWordBean timeStatsQueryWordBean = simpleData.getTimeStatsQueryWordBean();
                if (timeStatsQueryWordBean != null && headerJson != null) {
                    // dataSize is the byte length of the header JSON in the platform's default
                    // charset.
                    byte[] bytes = headerJson.toString().getBytes();
                    timeStatsQueryWordBean.dataSize = bytes.length;
                }
                // dictName may have been replaced with the Longman dictionary name by putExtraData
                // just above.
                webView.setData(data.getDictId(), data.getDictId(), this.dictName, headerJson.toString(), false);

                YLog.d(TAG, "data.getDefinition().keys().hasNext() = " + data.getDefinition().keys().hasNext());

            }

            // 根据标题内容切换字体
            setupTitleFont();

            mHasBasicDef = hasBasicDef;

            YLog.d(TAG, "mHasBasicDef = " + mHasBasicDef);

            // With a basic definition, the notebook entry is set from the title and a translation
            // drawn from the definition, using newJapanDefinition with a newline separator for
            // Japanese. Without one, the entry is cleared only when hasOtherDef is false;
            // otherwise it is left as it was.
            if (hasBasicDef) {
                if (!DictApplication.getInstance().getLanguage().equals("jap")) {
                    notesController.setToNote(title.getText().toString(),
                            YDLocalDictEntity.getTrans(data.getDefinition().toString()), phoneToNode);
                } else {
                    notesController.setToNote(title.getText().toString(),
                            QuickQueryWordResultFragment.newJapanDefinition(data.getDefinition(), "\n"), phoneToNode);
                }
                notesCtrlBtn.notifyBtnStateChange();
            } else if (!hasOtherDef) {
                notesController.clearWordToNote();
                notesCtrlBtn.notifyBtnStateChange();
            }

            if (hasBasicDef) {
                defiContainer.setVisibility(VISIBLE);
                webView.setVisibility(VISIBLE);
                noLocalDef.setVisibility(GONE);

                // 日语课程广告的展示
                if (DictApplication.getInstance().getLanguageId() == 2 && mHeadAd != null
                        && mHeadAd.type == HeadAd.COUSER_AD) {
                    mAdParent.setVisibility(VISIBLE);
                }
            } else {
                // Outside fold mode, a missing definition shows a message in place of the web
                // view: request status 6 or 11 shows the no-network text. Otherwise the "loading"
                // text is shown only when the network is up and web-first querying is enabled.
                if (!enableFoldAndExpand) {
                    defiContainer.setVisibility(VISIBLE);
                    if (requestStatus == 6 || requestStatus == 11) {
                        noLocalDef.setText(R.string.no_net_definition);
                    } else {
                        if (NetworkUtils.isNetworkAvailable(getContext()) && PreferenceSetting.getInstance()
                                .isQueryWebFirst()) {
                            noLocalDef.setText(R.string.no_local_definition_loading);
                        } else {
                            noLocalDef.setText(R.string.no_local_definition);
                        }
                    }
                    noLocalDef.setVisibility(VISIBLE);
                    webView.setVisibility(GONE);
                } else {
                    defiContainer.setVisibility(VISIBLE);
                    webView.setVisibility(VISIBLE);
                    noLocalDef.setVisibility(GONE);
                }
            }

            // The native ad is refreshed only when there is a basic definition, fold mode is off,
            // the title is all Chinese and web-first querying is off; in every other case it is
            // dismissed.
            if (!hasBasicDef || enableFoldAndExpand || !Util.isAllChinese(getTitleWord()) || PreferenceSetting.getInstance().isQueryWebFirst()) {
                mYuWenAdWidget.dismiss();
            } else {
                mYuWenAdWidget.refreshAd(getTitleWord());
            }
            // An all-Chinese title without a basic definition is reported to the callback as an ad
            // failure, so the callback learns no ad will appear here.
            if (mYuWenAdWidget != null) {
                if (Util.isAllChinese(getTitleWord())
                        && mYuWenAdWidget.getNativeSimpleAdCallback() != null && !hasBasicDef) {
                    mYuWenAdWidget.getNativeSimpleAdCallback().onNativeAdFail("YOUR_AD_PLACEMENT_ID");
                }
            }
            // The fold/unfold buttons are shown only in fold/expand mode.
            foldBtnContainer.setVisibility(enableFoldAndExpand ? VISIBLE : GONE);
        }
        return hasBasicDef;
    }

    /**
     * 英汉/汉英词典下加入ugc及朗文等额外数据
     */
    private void putExtraData(DictResult data, JSONObject allJson, JSONObject headerJson, DictResultAdapter adapter) {
        if ((DictTypes.CE.typeName().equals(data.getDictId()) || DictTypes.EC.typeName().equals(data.getDictId()))
                && DictApplication.getInstance().isEnglish()) {

            JSONObject ugc;
            // A UGC section already in the header is used as is; otherwise one from allJson is
            // tagged with the query word and copied into the header under "ugc".
            boolean hasUgcIn = headerJson.has(DictTypes.UGC.typeName());
            // headerJson中已有ugc字段时直接处理，否则从allJson中取
            if (hasUgcIn) {
                ugc = headerJson.optJSONObject(DictTypes.UGC.typeName());
                if (ugc != null) {
                    handleUgcData(ugc);
                }
            } else {
                if (allJson != null) {
                    ugc = allJson.optJSONObject(DictTypes.UGC.typeName());
                    if (ugc != null) {
                        try {
                            ugc.put("queryWord", data.getQueryWord());
                            headerJson.put("ugc", ugc);
                            handleUgcData(ugc);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            // Longman is added only when the preference is on and allJson is present. If the
            // header lacks Longman and allJson has it, it is copied in, dictName is renamed, the
            // adapter is told and a show event is logged. If the header already has Longman, only
            // the event is logged.
            if (PreferenceSetting.getInstance().getBoolean("longman_brief_enable")) {
                boolean hasLongman = headerJson.has(DictTypes.LONGMAN.typeName());
                JSONObject longman;
                if (allJson != null) {
                    if (!hasLongman) {
                        longman = allJson.optJSONObject(DictTypes.LONGMAN.typeName());
                        if (longman != null) {
                            try {
                                headerJson.put(DictTypes.LONGMAN.typeName(), longman);
                                dictName = "朗文当代高级英语辞典";
                                adapter.addExtraDictToHeader(DictTypes.LONGMAN.typeName());
                                Stats.doShowStatistics("longman_brief", null, null);
                                // The tip dialog is considered only when there is a non-empty
                                // query word.
                                if (!TextUtils.isEmpty(data.getQueryWord())) {
                                    showLongmanDialog();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    } else {
                        Stats.doShowStatistics("longman_brief", null, null);
                    }

                }
            }
        }
    }

    /**
     * 朗文查询满15次且首次时弹框提示
     */
    private void showLongmanDialog() {
        // 查询满15次,弹框提示
        if (Utils.increaseAndCheck(getContext(), "longman_search_count", 15L)) {
            if (DictApplication.isFirstTime("longman_brief_tip_show", getContext())) {
                try {
                    // The positive button keeps only a weak reference to the context, so the
                    // dialog listener does not hold it alive; a cleared reference simply skips
                    // opening preferences.
                    final WeakReference<Context> contextWeakReference = new WeakReference<Context>(getContext());
                    new AlertDialog.Builder(getContext())
                            .setTitle(R.string.longman_switchdialog_title)
                            .setMessage(R.string.longman_switchdialog_message)
                            .setNegativeButton(R.string.cancel, null)
                            .setPositiveButton(R.string.longman_swtichdialog_ok, new DialogInterface
                                    .OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Context ctxt = contextWeakReference.get();
                                    if (ctxt != null) {
                                        Intent intent = new Intent();
                                        intent.setClass(ctxt, DictPreferenceActivity.class);
                                        ctxt.startActivity(intent);
                                    }

                                }
                            }).create()
                            .show();
                } catch (Throwable e) {

                }
            }

        }
    }

    /**
     * A "data" key means the UGC section has content: a "yes" event is logged and, inside
     * DictQueryActivity, the score dialog may be shown. Otherwise a "no" event is logged.
     */
    private void handleUgcData(JSONObject ugc) {
        if (ugc.has("data")) {
            if (getContext() instanceof DictQueryActivity) {
                ((DictQueryActivity) getContext()).showScoreDialogIfNecessary();
            }
            Stats.doStatistics(new Stats.Builder()
                    .put("show", "ugc")
                    .put("type", "yes")
                    .build());
        } else {
            Stats.doStatistics(new Stats.Builder()
                    .put("show", "ugc")
                    .put("type", "no")
                    .build());
        }
    }

    public void setFoldButtonListener(OnClickListener listener) {
        mBtnFold.setOnClickListener(listener);
    }

    public void setUnFoldButtonListener(OnClickListener listener) {
        mBtnUnFold.setOnClickListener(listener);
    }

    /**
     * Releases the child views. After this, setData, getTitleWord and the phonetic clicks would
     * dereference the nulled fields, so the view must not be reused.
     */
    public void clear() {
        this.mBtnFold = null;
        this.mBtnUnFold = null;
        this.webView = null;
        this.title = null;
        this.phonetic1 = null;
        this.phonetic2 = null;
        this.foldBtnContainer = null;
        this.mHasBasicDef = false;
        removeAllViews();
    }

    private String dictId = "";
    /**
     * Name passed to the web view; putExtraData overwrites it when Longman data is merged in.
     */
    private String dictName = "";
    /**
     * Result of the last setData; updateHeadAd reads it to decide whether the ad may show and
     * whether to record an impression.
     */
    private boolean mHasBasicDef = false;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.phonetic1:
                resetVoiceView();
                mPlayListener.setTextView(phonetic1);
                Pronouncer.getInstance().asyncPronounceWord(speech1);
                break;
            case R.id.phonetic2:
                resetVoiceView();
                mPlayListener.setTextView(phonetic2);
                Pronouncer.getInstance().asyncPronounceWord(speech2);
                break;
            case R.id.global_phonetic:
                Intent intent = new Intent(getContext(), GlobalPhoneticActivity.class);
                intent.putExtra("word_key", title.getText().toString());
                getContext().startActivity(intent);
                Stats.doEventStatistics("phonetic", "phonetic_click", null);
                break;
            case R.id.tv_ad_title:
                if (mHeadAd != null) {
                    UrlUtils.openUrl(getContext(), mHeadAd.url, "from_QueryResult");
                    isNeedRefreshAd = true;
                    mAdParent.setVisibility(GONE);
                    mHeadAd.getResponse().recordClick(mAdParent);
                }
                break;
            case R.id.iv_close_ad:
                if (mHeadAd != null) {
                    mAdParent.setVisibility(GONE);
                    PreferenceUtil.putLong("_key_head_ad_close_time", System.currentTimeMillis());
                    Stats.doDictHeadAdStatistics("query_ad_close", mHeadAd.creativeId);
                }
                break;
            case R.id.head_ad_course_view:
            case R.id.head_ad_image_view:
                if (mHeadAd != null) {
                    // The course and image ads cast the context to Activity, so this view must
                    // live in an Activity.
                    UrlUtils.openUrl(((Activity) getContext()), mHeadAd.url, "from_QueryResult");
                    if (mHeadAd.ctaText != null) {
                        Stats.doAdActionStatistics(
                                mHeadAd.ctaText.trim().equals("1") ? "course_live_japan" : "course_japan",
                                mHeadAd.getCreativeId());
                    }
                    mHeadAd.getResponse().recordClick(mAdParent);
                }
                break;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        Pronouncer.getInstance().setListener(null);
    }

    /**
     * Opens the question-search URI with the current title word as the "query" parameter.
     */
    private void sendWordtoWenda() {
        Map<String, String> params = new HashMap<>();
        params.put("query", getTitleWord());
        UriOpener.open(getContext(), "yddict://question/search", params);
    }

    /**
     * Fills the phonetics row and returns the summed text widths, or -1 when it is hidden. If only
     * US values exist, phonetic1 shows US and phonetic2 is hidden; if only UK values exist,
     * phonetic1 shows UK. Otherwise phonetic1 shows UK and phonetic2 shows US, even if one side is
     * empty.
     */
    private float setPhonetic(String ukphone, String usphone, String phone, String ukspeech, String usspeech,
            String speech, String returnPhrase) {
        phoneticContainer.setVisibility(View.VISIBLE);
        phonetic2.setVisibility(View.VISIBLE);
        float maxWidth = 0f;
        if (!TextUtils.isEmpty(ukphone) || !TextUtils.isEmpty(usphone) || !TextUtils.isEmpty(ukspeech) ||
                !TextUtils.isEmpty(usspeech)) {
            if (TextUtils.isEmpty(ukphone) && TextUtils.isEmpty(ukspeech) &&
                    (!TextUtils.isEmpty(usphone) || !TextUtils.isEmpty(usspeech))) {
                speech1 = usspeech;
                phonetic2.setVisibility(View.GONE);
                maxWidth += setPhonetic(phonetic1, "美 ", usphone, usspeech);
            } else if (TextUtils.isEmpty(usphone) && TextUtils.isEmpty(usspeech) &&
                    (!TextUtils.isEmpty(ukphone) || !TextUtils.isEmpty(ukspeech))) {
                speech1 = ukspeech;
                phonetic2.setVisibility(View.GONE);
                maxWidth += setPhonetic(phonetic1, "英 ", ukphone, ukspeech);
            } else {
                speech1 = ukspeech;
                speech2 = usspeech;
                maxWidth += setPhonetic(phonetic1, "英 ", ukphone, ukspeech);
                maxWidth += setPhonetic(phonetic2, "美 ", usphone, usspeech);
            }
        } else if (!TextUtils.isEmpty(phone) || !TextUtils.isEmpty(speech)) {
            // For a phrase with Chinese characters, the speech key becomes the UTF-8 URL-encoded
            // phrase plus "&le=chn", so Pronouncer receives the phrase itself. If encoding fails,
            // phonetic1 keeps its previous text.
            try {
                if (Util.hasChineseCharacter(returnPhrase)) {
                    returnPhrase = URLEncoder.encode(returnPhrase, "utf-8");
                    speech = returnPhrase + "&le=" + "chn";
                }
                speech1 = speech;
                phonetic2.setVisibility(View.GONE);
                maxWidth += setPhonetic(phonetic1, "", phone, speech);
            } catch (UnsupportedEncodingException e) {
                YLog.d(this, TAG + " error with message : " + e.getMessage());
            }
        } else {
            // No phonetic or speech at all hides the row; speech1 and speech2 keep their old
            // values, but the hidden buttons cannot be clicked.
            phoneticContainer.setVisibility(View.GONE);
            maxWidth = -1;
        }
        return maxWidth;
    }

    /**
     * The label is egType followed by the bracketed phonetic, or by a space when the phonetic is
     * empty; "英 " with "x" gives "英 [x]". The button is enabled and shows a speaker icon only when
     * href is non-empty. The width is always measured on the bracketed form.
     */
    private float setPhonetic(TextView view, String egType, String type, String href) {
        if (TextUtils.isEmpty(type)) {
            view.setText(egType + " ");
        } else {
            view.setText(egType + "[" + type + "]");
        }
        if (TextUtils.isEmpty(href)) {
            view.setEnabled(false);
            view.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        } else {
            view.setEnabled(true);
            view.setCompoundDrawablesWithIntrinsicBounds(
                    getContext().getResources().getDrawable(R.drawable.ic_volume_up_off),
                    null, null, null);
        }
        float paintTextSize = view.getPaint().measureText(egType + "[" + type + "]"); // 根据字体样式获取文本的宽度
        return paintTextSize;
    }

    private View phoneticContainer;

    /**
     * Each call that makes the button visible logs one show event.
     */
    public void setGlobalPhoneticVisible(boolean visible) {
        if (visible) {
            Stats.doEventStatistics("phonetic", "phonetic_show", null);
            globalPhonetic.setVisibility(View.VISIBLE);
        } else {
            globalPhonetic.setVisibility(View.GONE);
        }
    }

    /**
     * Reads the title's current text, so its value depends on the last setData or onFinishInflate.
     */
    public String getTitleWord() {
        return title.getText().toString();
    }

    private DictResultAdapter adapter;

    public void setParentAdapter(DictResultAdapter adapter) {
        this.adapter = adapter;
    }

    public DictResultAdapter getParentAdapter() {
        return adapter;
    }

    /**
     * A null ad only hides the container. Otherwise exactly one of the text, course or image
     * sub-views is shown for the ad's type. The container becomes visible only when mHasBasicDef
     * is true and the ad title is non-empty. An impression is recorded whenever mHasBasicDef is
     * true, so the ad must carry a response.
     */
    public void updateHeadAd(HeadAd headAd) {
        YLog.d(TAG, "updateHeadAd =  " + headAd);
        if (headAd == null) {
            mAdParent.setVisibility(View.GONE);
        } else {
            mHeadAd = headAd;
            switch (mHeadAd.type) {
                case HeadAd.TEXT_AD:
                    headAdImageView.setVisibility(View.GONE);
                    headAdCourseView.setVisibility(View.GONE);
                    headAdTextView.setVisibility(View.VISIBLE);
                    break;
                case HeadAd.COUSER_AD:
                    headAdTextView.setVisibility(View.GONE);
                    headAdImageView.setVisibility(View.GONE);
                    headAdCourseView.setVisibility(View.VISIBLE);
                    // 统计日语广告显示
                    if (mHasBasicDef && mHeadAd.ctaText != null) {
                        Stats.doAdShowStatistics(
                                mHeadAd.ctaText.trim().equals("1") ? "course_live_japan" : "course_japan",
                                mHeadAd.getCreativeId());
                    }
                    break;
                case HeadAd.IMAGE_AD:
                    headAdImageView.setVisibility(View.VISIBLE);
                    headAdCourseView.setVisibility(View.GONE);
                    headAdTextView.setVisibility(View.GONE);
                    headAdImageView.setHeadAd(headAd);
                    break;
            }
            if (mHasBasicDef == true) {
                mAdTitle.setText(mHeadAd.title);
                if (TextUtils.isEmpty(mHeadAd.title) || mHeadAd == null) {
                    mAdParent.setVisibility(View.GONE);
                } else {
                    mAdParent.setVisibility(View.VISIBLE);
                }
                mHeadAd.getResponse().recordImpression(mAdParent);
            } else {
                //本地没有基本结果
                mAdParent.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Only hides the ad when the network is down; it never shows it.
     */
    public void updateHeadAdByNet() {
        if (!NetworkUtils.isNetworkAvailable(Env.context())) {
            mAdParent.setVisibility(View.GONE);
        }
    }

    /**
     * Reports whether the web view has finished, and logs the current time each time it is asked.
     */
    public boolean isWebViewDone() {
        YLog.d("wll", "【done Time Time 】 = " + System.currentTimeMillis());
        return webView.isWebViewDone();
    }

    /**
     * Created without a Looper argument, so it posts to the thread that built the view, which
     * normally is the UI thread.
     */
    private Handler mHandler = new Handler();

    class ParseEventHandler {
        @JavascriptInterface
        public void finish(final String defi) {
            // The null checks guard against a callback that arrives after clear(). Each literal
            // backslash-n pair in defi becomes a real newline, so "a\nb" written with a backslash
            // becomes two lines. An empty defi saves the word with an empty definition.
            mHandler.post(new Runnable() {
                public void run() {
                    if (title != null && title.getText() != null && notesController != null && notesCtrlBtn != null) {
                        if (!TextUtils.isEmpty(defi)) {
                            notesController.setToNote(title.getText().toString(), defi.replaceAll("\\\\n", "\n"),
                                    phoneToNode);
                        } else {
                            notesController.setToNote(title.getText().toString(), "", phoneToNode);
                        }

                        notesCtrlBtn.notifyBtnStateChange();
                    }
                }
            });
        }

        @JavascriptInterface
        public void log(String mesg) {
        }
    }

    /**
     * Tracks the phonetic button that is playing: onPrepared swaps in the animated icon and starts
     * it, and onComplete and onError restore the speaker icon and drop the view, so a late
     * callback changes nothing.
     */
    private class PlayListener implements Pronouncer.VoicePlayListener {

        private TextView textView;

        public void setTextView(TextView textView) {
            this.textView = textView;
        }

        @Override
        public void onPrepared() {
            if (textView != null) {
                textView.setCompoundDrawablesWithIntrinsicBounds(
                        ContextCompat.getDrawable(getContext(), R.drawable.anim_playing), null, null, null);
                Drawable temp = textView.getCompoundDrawables()[0];
                if (temp instanceof AnimationDrawable) {
                    ((AnimationDrawable) temp).start();
                }
            }
        }

        @Override
        public void onComplete() {
            if (textView != null) {
                textView.setCompoundDrawablesWithIntrinsicBounds(
                        ContextCompat.getDrawable(getContext(), R.drawable.ic_volume_up_off), null, null, null);
                textView = null;
            }
        }

        @Override
        public void onError() {
            if (textView != null) {
                textView.setCompoundDrawablesWithIntrinsicBounds(
                        ContextCompat.getDrawable(getContext(), R.drawable.ic_volume_up_off), null, null, null);
                textView = null;
            }
        }
    }

    private PlayListener mPlayListener;

    /**
     * Puts the static speaker icon back on each phonetic button that currently shows any icon,
     * stopping a previous animation. Buttons without an icon, which are those with no audio, stay
     * bare. It then registers PlayListener with Pronouncer before playback starts.
     */
    private void resetVoiceView() {
        Drawable drawable = ContextCompat.getDrawable(getContext(), R.drawable.ic_volume_up_off);
        if (phonetic1.getCompoundDrawables()[0] != null) {
            phonetic1.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
        }
        if (phonetic2.getCompoundDrawables()[0] != null) {
            phonetic2.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
        }
        Pronouncer.getInstance().setVoicePlayListener(mPlayListener);
    }

    private String mExamTypeJsonString = "";
    /**
     * Bound in onFinishInflate; setData calls it directly, so setData requires inflation to have
     * finished.
     */
    private NativeSimpleAdWidget mYuWenAdWidget = null;
}

/*
 * Shows the header of a dictionary result: the word, UK/US or whole-text phonetics that play on
 * tap, an optional network-fetched global phonetic, a picture preview, a favorite button and a
 * more-menu with share, offline and complain actions. setData is the entry point. It resets the
 * view, parses the result JSON, fills the views, and starts Glide and Rx requests that are
 * cancelled on reset, hide or detach. Each phonetic TextView carries its speech value as a tag.
 * playVoice hands that tag to the Pronouncer singleton, and the shared PlayListener swaps the
 * speaker icon for a playing animation and back.
 */
package com.youdao.dict.widget.revision;

import android.content.Context;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetDialog;
import android.support.v4.content.ContextCompat;
import android.support.v7.view.ContextThemeWrapper;
import android.support.v7.widget.PopupMenu;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.youdao.common.DeviceUtils;
import com.youdao.common.FontUtils;
import com.youdao.dict.DictApplication;
import com.youdao.dict.R;
import com.youdao.dict.activity.GlobalPhoneticActivity;
import com.youdao.dict.activity.OfflineDictDownloadManageListActivity;
import com.youdao.dict.activity.revision.DictImageActivity;
import com.youdao.dict.activity.revision.DictShareActivity;
import com.youdao.dict.adapter.GlobalPhoneticAdapter;
import com.youdao.dict.common.pronoucer.Pronouncer;
import com.youdao.dict.common.utils.DialogUtils;
import com.youdao.dict.common.utils.Util;
import com.youdao.dict.common.utils.ViewUtils;
import com.youdao.dict.databinding.LayoutComplainDialogBinding;
import com.youdao.dict.databinding.LayoutDictHeaderBinding;
import com.youdao.dict.docker.DictResultParser;
import com.youdao.dict.docker.type.BasicDictDocker;
import com.youdao.dict.model.GlobalPhoneticCountryItem;
import com.youdao.dict.model.GlobalPhoneticInfo;
import com.youdao.dict.model.GlobalPhoneticItem;
import com.youdao.dict.model.revision.DictPicModel;
import com.youdao.dict.model.revision.DictSimpleModel;
import com.youdao.dict.notes.DictNotesController;
import com.youdao.dict.queryserver.localtemp.LanUtils;
import com.youdao.dict.rx.RxDict;
import com.youdao.dict.statistics.Stats;
import com.youdao.dict.widget.DictNotesControlButton;
import com.youdao.tools.Toaster;
import com.youdao.yjson.YJson;

import java.net.URLEncoder;
import java.util.ArrayList;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Response;

import rx.Subscriber;
import rx.subscriptions.CompositeSubscription;

/**
 * One switch in onClick handles taps on every header control, so a new clickable child needs both
 * a case there and a line in setListeners.
 */
public class DictHeaderView extends LinearLayout implements View.OnClickListener{

    /**
     * Label formats for the global phonetic view: the first when the country name is known, the
     * second when it is empty.
     */
    private static final String FORMAT_GLOBAL_PHONETIC = "全球(%s)";
    private static final String FORMAT_GLOBAL_PHONETIC_EMPTY = "全球";

    /**
     * Bound to layout_container in the constructor and left null in edit mode, so every method
     * below assumes a real, non-editor instance.
     */
    private LayoutDictHeaderBinding mBinding;
    private DictNotesController mNotesController;
    /**
     * Holds the complain and global-phonetic requests; clear() unsubscribes them but keeps the
     * composite usable for later additions.
     */
    private CompositeSubscription mSubscriptions = new CompositeSubscription();
    /**
     * Basic-dictionary data handed to the share screen; null after a reset or when the result has
     * none.
     */
    private Pair<String,JSONObject> mBasicDataPair;

    /**
     * Built lazily on the first tap of the more button and reused afterwards.
     */
    private PopupMenu mMorePopupMenu;
    /**
     * One listener serves all phonetic views and remembers which view currently shows the playing
     * state.
     */
    private PlayListener mPlayListener = new PlayListener();
    /**
     * All picture URLs of the current result, passed to the gallery screen; only the first is
     * loaded inline.
     */
    private ArrayList<String> mImages = new ArrayList<>();

    /**
     * Typefaces are created on first need and cached, so setTextViewFont can compare by reference.
     */
    private Typeface mFontTibet;
    private Typeface mFontRegular;

    public DictHeaderView(Context context) {
        this(context, null);
    }

    public DictHeaderView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Order matters: inflate, stop in edit mode before binding, then set the font, favorite button
     * and listeners, and finally reset so phonetics and picture start hidden.
     */
    public DictHeaderView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View view = layoutInflater.inflate(R.layout.layout_dict_header,this,true);
        if(isInEditMode()) return;
        mBinding = DataBindingUtil.bind(view.findViewById(R.id.layout_container));
        setTextViewFont();
        initFavoriteView();

        setListeners();

        resetHeaderView();
    }


    /**
     * Hiding the header clears its content and cancels requests, so it shows nothing stale until
     * the next setData.
     */
    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        if(visibility!= VISIBLE){
            resetHeaderView();
        }
    }

    /**
     * Cancels Rx and Glide work so that no callback updates a detached view.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        cancelPendingRequest();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_operation_more:
                Stats.doActionStatistics("dict_share");
                showMorePopupMenu();
                break;
            case R.id.iv_dict_image:
                Stats.doActionStatistics("dict_picture");
                DictImageActivity.startActivity(getContext(), mImages);
                break;
            case R.id.tv_phonetic1:
                playVoice(mBinding.tvPhonetic1,false);
                break;
            case R.id.tv_phonetic2:
                playVoice(mBinding.tvPhonetic2,false);
                break;
            case R.id.tv_global_phonetic:
                playVoice(mBinding.tvGlobalPhonetic,true);
                break;
            case R.id.btn_global_phonetic:
                Stats.doEventStatistics("phonetic", "phonetic_click",null);
                Intent intent = new Intent(getContext(), GlobalPhoneticActivity.class);
                // Passes the word as currently displayed, which setData may have replaced with the
                // returned phrase.
                intent.putExtra("word_key", mBinding.tvWord.getText());
                getContext().startActivity(intent);
                break;

            default:
                break;
        }
    }


    /**
     * Shows a silence hint and stops if media volume is silent. Otherwise it stops any current
     * playback and plays this view's tag. Views whose tag is null, after a reset or with no
     * speech, only stop playback.
     */
    private void playVoice(TextView textView, boolean isGlobal){
        if(DeviceUtils.isAudioMusicSilence(getContext())){
            DialogUtils.showSilenceHintDialog(getContext());
            return;
        }

        // Must come before setTextView: resetPhoneticView calls onComplete, which clears the
        // listener's view, so reversing the order would lose the new target.
        resetPhoneticView();

        mPlayListener.setTextView(textView);
        if(textView.getTag() instanceof String){
            if(isGlobal){
                // The global view goes through the sentence path with content type "glo"; the
                // other views use word pronunciation.
                Pronouncer.getInstance().setPronouceContentType("glo");
                Pronouncer.getInstance().asyncPronounceSentence(((String) textView.getTag()));
            }
            else
                Pronouncer.getInstance().asyncPronounceWord(((String) textView.getTag()));
        }
    }

    private void setListeners(){
        mBinding.btnOperationMore.setOnClickListener(this);
        mBinding.tvPhonetic1.setOnClickListener(this);
        mBinding.tvPhonetic2.setOnClickListener(this);
        mBinding.tvGlobalPhonetic.setOnClickListener(this);
        mBinding.btnGlobalPhonetic.setOnClickListener(this);
        mBinding.ivDictImage.setOnClickListener(this);
    }

    /**
     * Cancels both the Rx requests and any Glide load into the picture view.
     */
    private void cancelPendingRequest(){
        mSubscriptions.clear();
        Glide.clear(mBinding.ivDictImage);
    }

    private void resetHeaderView(){
        // Cancelling first keeps late responses from refilling the state cleared below.
        cancelPendingRequest();

        mBasicDataPair = null;

        mBinding.tvWord.setText("");

        mBinding.layoutPhonetic.setVisibility(GONE);

        // Null tags make later taps play nothing until setData assigns new speech values.
        mBinding.tvPhonetic1.setTag(null);
        mBinding.tvPhonetic2.setTag(null);
        mBinding.tvGlobalPhonetic.setTag(null);

        mImages.clear();
        mBinding.ivDictImage.setVisibility(GONE);
    }

    /**
     * The favorite button and setToNote share this controller, so the button reflects whatever
     * word setToNote last stored.
     */
    private void initFavoriteView(){
        mNotesController = new DictNotesController(getContext());
        mBinding.btnFavorite.setFrom(DictNotesControlButton.FROM.FROM_SEARCH_RESULT);
        mBinding.btnFavorite.setNoteController(mNotesController);
    }

    private void showMorePopupMenu(){
        if(mMorePopupMenu==null){
            Context wrapper = new ContextThemeWrapper(getContext(), R.style.PopupMenuMore);
            mMorePopupMenu = new PopupMenu(wrapper, mBinding.btnOperationMore);
            MenuInflater inflater = mMorePopupMenu.getMenuInflater();
            inflater.inflate(R.menu.menu_more, mMorePopupMenu.getMenu());
            mMorePopupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem menuItem) {
                    switch (menuItem.getItemId()) {
                        case R.id.action_share:
                            Stats.doActionStatistics("share_click");
                            // Share works without basic data by passing nulls for both parts.
                            if(mBasicDataPair==null)
                                DictShareActivity.startActivity(getContext(), mBinding.tvWord.getText().toString(),null,null);
                            else
                                DictShareActivity.startActivity(getContext(), mBinding.tvWord.getText().toString(),mBasicDataPair.first,mBasicDataPair.second);
                            return true;
                        case R.id.action_offline:
                            Stats.doActionStatistics("dict_offline");
                            OfflineDictDownloadManageListActivity.startActivity(getContext());
                            return true;
                        case R.id.action_complain:
                            Stats.doActionStatistics("dict_error");
                            showComplainDialog();
                            return true;
                        default:
                            return false;
                    }
                }
            });
        }
        // Re-evaluated on each show because the app language can change; the first item of
        // menu_more is shown only in English mode.
        mMorePopupMenu.getMenu().getItem(0).setVisible(DictApplication.getInstance().isEnglish());
        mMorePopupMenu.show();
    }

    /**
     * The basic-error option is always offered. The speech option appears only if a shown phonetic
     * child has a left compound drawable, which setPhoneticView sets only when speech exists. The
     * soundmark option appears if a shown child has text. Example: a word with phonetic text but
     * no speech gets the basic and soundmark options only.
     */
    private void showComplainDialog(){
        LayoutComplainDialogBinding dialogBinding = DataBindingUtil.inflate(LayoutInflater.from(getContext()), R.layout.layout_complain_dialog, null, false);
        final BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(getContext());
        bottomSheetDialog.setContentView(dialogBinding.getRoot());

        dialogBinding.tvErrorSoundmark.setVisibility(GONE);
        dialogBinding.tvErrorSpeech.setVisibility(GONE);

        complain(bottomSheetDialog,dialogBinding.tvErrorBasic,1);

        // Children of layoutPhonetic may be TextViews or groups, so each is searched with
        // findChildTextView; isShown is false for all of them when layoutPhonetic is GONE.
        int count = mBinding.layoutPhonetic.getChildCount();

        for(int i=0;i<count;i++){
            View childView = mBinding.layoutPhonetic.getChildAt(i);
            if(childView.isShown()){
                TextView tv = findChildTextView(childView);
                if(tv!=null && tv.getCompoundDrawables()[0]!=null){
                    complain(bottomSheetDialog, dialogBinding.tvErrorSpeech, 3); // 音频错误
                    break;
                }
            }
        }

        for(int i=0;i<count;i++){
            View childView = mBinding.layoutPhonetic.getChildAt(i);
            if(childView.isShown()){
                TextView tv = findChildTextView(childView);
                if(tv!=null && !TextUtils.isEmpty(tv.getText())){
                    complain(bottomSheetDialog, dialogBinding.tvErrorSoundmark, 2); // 音标错误
                    break;
                }
            }
        }

        bottomSheetDialog.show();
    }

    /**
     * Depth-first search returning the first TextView in pre-order, or null when the subtree has
     * none.
     */
    private TextView findChildTextView(View view){
        if(view instanceof TextView){
            return (TextView)view;
        }
        else if(view instanceof ViewGroup){
            int childCount = ((ViewGroup) view).getChildCount();
            TextView tv;
            for(int i=0;i<childCount;i++){
                tv = findChildTextView(((ViewGroup) view).getChildAt(i));
                if(tv!=null)
                    return tv;
            }
            return null;
        }
        return null;
    }

    private void complain(final BottomSheetDialog bottomSheetDialog, View view, final int suggestionType){
        // The option view starts GONE, and calling complain is what reveals it.
        view.setVisibility(VISIBLE);
        // The dialog is dismissed before sending. The request joins mSubscriptions, so a reset, a
        // new global-phonetic lookup or detaching cancels it, and then no toast appears. Only
        // completion or error report back; a non-success response status reports failure.
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomSheetDialog.dismiss();
                mSubscriptions.add(RxDict.getInstance()
                        .complain(mBinding.tvWord.getText().toString(), DictApplication.getInstance().getLanguage(),suggestionType)
                        .subscribe(new Subscriber<Response<ResponseBody>>() {
                            // Records whether the last response was non-successful; with no onNext
                            // at all, onCompleted reports success.
                            private boolean mRejected;

                            @Override
                            public void onCompleted() {
                                Toaster.showMsg(v.getContext(), mRejected ? "发送失败" : "发送成功");
                            }

                            @Override
                            public void onError(Throwable throwable) {
                                Toaster.showMsg(v.getContext(), "发送失败");
                            }

                            @Override
                            public void onNext(Response<ResponseBody> model) {
                                mRejected = !model.isSuccessful();
                            }
                }));
            }
        });
    }

    /**
     * Always resets first. For lanId "jap" it only swaps in the head word, with no phonetics. For
     * other languages it uses the first simple word for the displayed phrase, the phonetics and a
     * global-phonetic lookup. Basic data and pictures are read for both paths. Only valid data are
     * written to the notes controller.
     */
    public void setData(String searchedWord, String lanId, @Nullable JSONObject jsonObject, boolean isValidData){
        resetHeaderView();

        String phoneticOfCurrentWord = null;

        if(jsonObject!=null){

            if("jap".equals(lanId)){
                try {
                    JSONObject jsonObjectBasic = DictResultParser.getBasicDictJsonObject(jsonObject);
                    if(jsonObjectBasic!=null){
                        JSONObject wordJSONObject = jsonObjectBasic.optJSONObject("word");
                        if(wordJSONObject!=null){
                            JSONObject headJSONObject = wordJSONObject.optJSONObject("head");
                            if(headJSONObject!=null){
                                // optString yields an empty string when "hw" is missing, so a head
                                // object without it blanks the word; parse exceptions are ignored
                                // and leave the searched word.
                                searchedWord = headJSONObject.optString("hw");
                            }
                        }
                    }
                }
                catch (Exception e){
                }
            }
            else {
                DictSimpleModel simpleModel = YJson.getObj(jsonObject.optJSONObject("simple"), DictSimpleModel.class);
                // An empty word list keeps the searched word and leaves the phonetic layout hidden
                // from the reset.
                if(simpleModel!=null && simpleModel.getWord().size()>0){
                    DictSimpleModel.Word simpleWord = simpleModel.getWord().get(0);
                    searchedWord = simpleWord.getReturnPhrase();
                    phoneticOfCurrentWord = renderPhoneticView(simpleWord);
                    // Called before the Glide load below: its cancelPendingRequest clears Glide
                    // too, so reversing these would cancel the new picture.
                    setGlobalPhoneticView(simpleWord.getReturnPhrase(), jsonObject);
                }
            }

            mBasicDataPair = BasicDictDocker.getBasicDictDockerData(jsonObject);

            DictPicModel picModel = YJson.getObj(jsonObject.optJSONObject("pic_dict"), DictPicModel.class);
            if(picModel!=null && picModel.getPic().size()>0){

                // Appends fill, width and height parameters from the image view's current pixel
                // size; a 300x200 view gives "&fill=0&w=300&h=200". The view is shown only in
                // onResourceReady, so a failed load leaves it GONE. Both callbacks return false so
                // Glide still sets or handles the result itself.
                Glide.with(getContext()).load(picModel.getPic().get(0).getUrl() + "&fill=0&w=" + mBinding.ivDictImage.getWidth() + "&h=" + mBinding.ivDictImage.getHeight()).listener(new RequestListener<String, GlideDrawable>() {
                    @Override
                    public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        Stats.doShowStatistics("dict_picture");
                        mBinding.ivDictImage.setVisibility(View.VISIBLE);
                        return false;
                    }
                }).into(mBinding.ivDictImage);

                mImages.clear();
                for(DictPicModel.Pic pic:picModel.getPic()){
                    mImages.add(pic.getUrl());
                }
            }

        }

        // This runs after the new word is set, so it checks the new word.
        if(Util.hasChineseCharacter(searchedWord))
            mBinding.tvWord.setTextSize(28);
        else
            mBinding.tvWord.setTextSize(32);
        // setTextViewFont runs after setText because it inspects the new word for Tibetan
        // characters.
        mBinding.tvWord.setText(searchedWord);
        setTextViewFont();

        // Re-aligns the word once the new text has been laid out.
        setWordTextViewPosition(mBinding.tvWord);

        // The icon follows the same English check that decides whether the share item is visible.
        mBinding.btnOperationMore.setImageResource(DictApplication.getInstance().isEnglish()? R.drawable.ic_share_with_arrow : R.drawable.ic_more_red);

        if(isValidData){
            setToNote(searchedWord,jsonObject,phoneticOfCurrentWord);
        }
    }

    /**
     * After the next layout pass, sets the word's top margin so its first line is centred on the
     * more button. Example: button top 10 and height 40 give centerY 30; a 44 px line height gives
     * topMargin 30 - 22 = 8.
     */
    private void setWordTextViewPosition(final TextView wordTextView){
        wordTextView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removed first so it runs once; requestLayout below would otherwise fire it again
                // on every pass.
                wordTextView.getViewTreeObserver().removeGlobalOnLayoutListener(this);

                int centerY = mBinding.btnOperationMore.getTop() + mBinding.btnOperationMore.getHeight()/2;

                ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) wordTextView.getLayoutParams();
                if(layoutParams!=null){
                    layoutParams.topMargin = centerY - (int) ViewUtils.getLineHeight(wordTextView)/2;
                }

                wordTextView.requestLayout();

            }
        });
    }

    /**
     * The definition has "|" separators turned into line breaks, and it is empty when the JSON is
     * null or lacks the key.
     */
    private void setToNote(String searchedWord, JSONObject jsonObject, String phoneticOfCurrentWord){

        String definition = "";
        if(jsonObject != null){
            definition = jsonObject.optString("dict_simple_definition").replace("|", "\n");
        }
        mNotesController.setToNote(searchedWord, definition, phoneticOfCurrentWord);
        mBinding.btnFavorite.notifyBtnStateChange();
    }

    /**
     * Picks one of four layouts. With US data only, one view shows the US prefix. With UK data
     * only, one view shows the UK prefix. With any mix of both, two views appear. With no UK/US
     * data, one view shows the whole-text phone without a prefix. With nothing at all, the layout
     * is hidden. Returns the phonetic stored with the note: UK when any UK data exist, otherwise
     * US, otherwise the whole-text phone, else null.
     */
    private String renderPhoneticView(DictSimpleModel.Word word){

        String phoneticOfCurrentWord;
        // Everything is made visible first, and the single-view branches then hide the second
        // view.
        mBinding.layoutPhonetic.setVisibility(VISIBLE);
        mBinding.tvPhonetic1.setVisibility(VISIBLE);
        mBinding.tvPhonetic2.setVisibility(VISIBLE);
        if(!TextUtils.isEmpty(word.getUkphone()) || !TextUtils.isEmpty(word.getUsphone())
                || !TextUtils.isEmpty(word.getUkspeech()) || !TextUtils.isEmpty(word.getUsspeech())){

            if(TextUtils.isEmpty(word.getUkphone()) && TextUtils.isEmpty(word.getUkspeech())
                    && (!TextUtils.isEmpty(word.getUsphone())||!TextUtils.isEmpty(word.getUsspeech()))){
                mBinding.tvPhonetic1.setTag(word.getUsspeech());
                mBinding.tvPhonetic2.setVisibility(GONE);
                setPhoneticView(mBinding.tvPhonetic1,"美", word.getUsphone(),word.getUsspeech());
                phoneticOfCurrentWord = word.getUsphone();
            }
            else if(TextUtils.isEmpty(word.getUsphone()) && TextUtils.isEmpty(word.getUsspeech())
                    && (!TextUtils.isEmpty(word.getUkphone())||!TextUtils.isEmpty(word.getUkspeech()))){
                mBinding.tvPhonetic1.setTag(word.getUkspeech());
                mBinding.tvPhonetic2.setVisibility(GONE);
                setPhoneticView(mBinding.tvPhonetic1,"英", word.getUkphone(),word.getUkspeech());
                phoneticOfCurrentWord = word.getUkphone();
            }
            else {
                // Reached also with partial data, for example UK phone plus US speech only; each
                // view then enables or disables itself from its own speech value.
                mBinding.tvPhonetic1.setTag(word.getUkspeech());
                mBinding.tvPhonetic2.setTag(word.getUsspeech());
                setPhoneticView(mBinding.tvPhonetic1,"英", word.getUkphone(),word.getUkspeech());
                setPhoneticView(mBinding.tvPhonetic2,"美", word.getUsphone(),word.getUsspeech());
                phoneticOfCurrentWord = word.getUkphone();
            }
        }
        else{
            String phoneticOfWholeText = word.getSpeech();
            if(!TextUtils.isEmpty(word.getPhone()) || !TextUtils.isEmpty(phoneticOfWholeText)){

                // For a phrase with Chinese characters, the speech value becomes the encoded
                // phrase plus "&le=chn" instead of the speech field.
                if(Util.hasChineseCharacter(word.getReturnPhrase()))
                    phoneticOfWholeText = URLEncoder.encode(word.getReturnPhrase())+"&le=chn";
                mBinding.tvPhonetic1.setTag(phoneticOfWholeText);

                mBinding.tvPhonetic2.setVisibility(GONE);
                setPhoneticView(mBinding.tvPhonetic1,"", word.getPhone(), phoneticOfWholeText);
                phoneticOfCurrentWord = word.getPhone();
            }
            else{
                mBinding.layoutPhonetic.setVisibility(GONE);
                phoneticOfCurrentWord = null;
            }

        }
        return phoneticOfCurrentWord;
    }

    /**
     * Text is the prefix alone when phonetic is empty, else prefix/phonetic/, so "英" and "wɜːd"
     * give "英/wɜːd/". With no speech the view is disabled and loses its speaker icon, which
     * showComplainDialog relies on.
     */
    private void setPhoneticView(TextView tv, String prefix, String phonetic, String speech){
        tv.setText(TextUtils.isEmpty(phonetic)?prefix:(prefix + "/" + phonetic + "/"));
        if(TextUtils.isEmpty(speech)){
            tv.setEnabled(false);
            tv.setCompoundDrawablesWithIntrinsicBounds(null,null,null,null);
        }
        else{
            tv.setEnabled(true);
            tv.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(getContext(),R.drawable.ic_volume_up_off),null,null,null);
        }
    }

    private void setGlobalPhoneticView(String wordKey, @NonNull JSONObject jsonObject){
        // Cancels earlier lookups and complaints so that only the newest word's result can show.
        cancelPendingRequest();
        mBinding.layoutGlobalPhonetic.setVisibility(GONE);
        // Fetched only in English mode and for network results; errors and empty replies leave the
        // layout hidden.
        if(DictApplication.getInstance().isEnglish() && jsonObject.optBoolean("is_network_data")){
            mSubscriptions.add(RxDict.getInstance().globalPhonetic(wordKey)
                    .subscribe(new Subscriber<GlobalPhoneticInfo>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {

                        }

                        @Override
                        public void onNext(GlobalPhoneticInfo globalPhoneticInfo) {
                            if(!globalPhoneticInfo.isContainAttributes() || globalPhoneticInfo.getPhoneticItems()==null || globalPhoneticInfo.getPhoneticItems().size()<=0)
                                return;
                            // Only the first item and its first country are shown; the tag becomes
                            // the voice URL that playVoice pronounces.
                            GlobalPhoneticItem phoneticItem = globalPhoneticInfo.getPhoneticItems().get(0);
                            if(phoneticItem.getCountryPhonetics()!=null && phoneticItem.getCountryPhonetics().size()>0) {
                                mBinding.layoutGlobalPhonetic.setVisibility(VISIBLE);
                                GlobalPhoneticCountryItem countryItem = phoneticItem.getCountryPhonetics().get(0);
                                if(TextUtils.isEmpty(countryItem.getCountryZH())){
                                    mBinding.tvGlobalPhonetic.setText(FORMAT_GLOBAL_PHONETIC_EMPTY);
                                }
                                else
                                    mBinding.tvGlobalPhonetic.setText(String.format(FORMAT_GLOBAL_PHONETIC,countryItem.getCountryZH()));
                                mBinding.tvGlobalPhonetic.setTag(GlobalPhoneticAdapter.PHONETIC_VOICE_URL +countryItem.getVoiceId());
                            }
                        }
                    }));
        }
    }

    /**
     * Re-registers the listener on the shared Pronouncer and stops audio. onComplete then restores
     * the icon on the previously playing view and forgets it.
     */
    private void resetPhoneticView(){
        Pronouncer.getInstance().setVoicePlayListener(mPlayListener);
        Pronouncer.getInstance().stopPlayAudio();
        mPlayListener.onComplete();  //主动重置当前播放项的音频图标
    }

    /**
     * Below API 23, a word containing Tibetan text or language id 8 gets the Tibetan typeface; all
     * other cases get the regular one. It is reassigned only when the current typeface differs.
     */
    private void setTextViewFont(){

        if(Build.VERSION.SDK_INT < 23 && (LanUtils.getInstance().hasTIBETAN(mBinding.tvWord.getText().toString())
                || DictApplication.getInstance().getLanguageId() == 8)){

            if(mFontTibet==null)
                mFontTibet = FontUtils.createTibetan();
            if (mBinding.tvWord.getTypeface() != mFontTibet){
                mBinding.tvWord.setTypeface(mFontTibet);
            }
        }
        else {
            if(mFontRegular ==null)
                mFontRegular = FontUtils.createAvertastd();
            if(mBinding.tvWord.getTypeface() != mFontRegular){
                mBinding.tvWord.setTypeface(mFontRegular);
            }
        }
    }

    /**
     * Bottom padding is 8 dp with tabs and 20 dp without. Without tabs and with both picture and
     * phonetics hidden it is 12 dp. The other three sides keep their values.
     */
    public void setPaddingBottom(boolean shownDictTabs){
        int bottomPadding = shownDictTabs?DeviceUtils.dp2px(getContext(),8):DeviceUtils.dp2px(getContext(),20);
        if(!shownDictTabs && mBinding.ivDictImage.getVisibility()!=View.VISIBLE && mBinding.layoutPhonetic.getVisibility()!=View.VISIBLE){
            bottomPadding = DeviceUtils.dp2px(getContext(),12);
        }
        int leftPadding = mBinding.layoutContainer.getPaddingLeft();
        int topPadding = mBinding.layoutContainer.getPaddingTop();
        int rightPadding = mBinding.layoutContainer.getPaddingRight();
        mBinding.layoutContainer.setPadding(leftPadding,topPadding,rightPadding,bottomPadding);
    }

    /**
     * Tracks the view whose icon reflects playback. onPrepared shows and starts the playing
     * animation, and completion or error restore the speaker icon and drop the view so later
     * callbacks do nothing.
     */
    private class PlayListener implements Pronouncer.VoicePlayListener{

        private TextView textView;

        public void setTextView(TextView textView) {
            this.textView = textView;
        }

        @Override
        public void onPrepared() {
            if(textView !=null){
                textView.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(getContext(),R.drawable.anim_playing),null,null,null);
                // The drawable is started only when it really is an AnimationDrawable.
                if(textView.getCompoundDrawables()[0] instanceof AnimationDrawable)
                    ((AnimationDrawable) textView.getCompoundDrawables()[0]).start();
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
            if(textView!=null){
                textView.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(getContext(),R.drawable.ic_volume_up_off),null,null,null);
                textView = null;
            }
        }
    }
}

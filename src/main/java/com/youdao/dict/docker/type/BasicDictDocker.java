/*
 * Renders a dictionary result card's basic-definition section, with an optional ad slot, into a
 * recycled view holder. onBindViewHolder picks the first dictionary block found in the JSON body:
 * the "fanyi" block first, then the basic dictionaries for the current language. If the block's
 * serialized hash matches the previous bind, nothing is redrawn. Otherwise every child binding
 * added earlier goes back to its pool, and one of four binders builds new rows. Row bindings come
 * from one pool per layout and are tagged on their root view, so recycling can return each one to
 * its own pool. Ads are requested only for network data and again on each ADRefreshEvent;
 * onDestroy releases the ad loaders, the image target and the subscription.
 */
package com.youdao.dict.docker.type;

import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.graphics.Color;
import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.Pools;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.CharacterStyle;
import android.text.style.TextAppearanceSpan;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.target.Target;
import com.fenrarel.richtext.RichText;
import com.fenrarel.richtext.typeface.ClickSpan;
import com.fenrarel.richtext.typeface.FontTypefaceSpan;
import com.fenrarel.richtext.typeface.IStyleSpan;
import com.fenrarel.richtext.typeface.LinkClickSpan;
import com.youdao.common.DeviceUtils;
import com.youdao.common.FontUtils;
import com.youdao.dict.DictApplication;
import com.youdao.dict.R;
import com.youdao.dict.common.pronoucer.Pronouncer;
import com.youdao.dict.common.utils.DialogUtils;
import com.youdao.dict.common.utils.Util;
import com.youdao.dict.databinding.LayoutDictBasicAdBinding;
import com.youdao.dict.databinding.LayoutDictBasicBinding;
import com.youdao.dict.databinding.LayoutDictBasicCeItemBinding;
import com.youdao.dict.databinding.LayoutDictBasicEcTransBinding;
import com.youdao.dict.databinding.LayoutDictBasicEcWebBinding;
import com.youdao.dict.databinding.LayoutDictBasicTranslationBinding;
import com.youdao.dict.databinding.LayoutDictBasicWebViewBinding;
import com.youdao.dict.databinding.LayoutDictBasicWfsBinding;
import com.youdao.dict.databinding.LayoutDictCourseAdBinding;
import com.youdao.dict.dictresult.model.HeadAdEntity;
import com.youdao.dict.docker.DictDockerManager;
import com.youdao.dict.docker.DockerViewHolder;
import com.youdao.dict.env.Env;
import com.youdao.dict.model.revision.DictCEModel;
import com.youdao.dict.model.revision.DictECModel;
import com.youdao.dict.model.revision.DictTranslationModel;
import com.youdao.dict.queryserver.DictResourceManager;
import com.youdao.dict.rx.RxBus;
import com.youdao.dict.rx.event.ADRefreshEvent;
import com.youdao.dict.statistics.Stats;
import com.youdao.mdict.tools.UrlUtils;
import com.youdao.sdk.nativeads.NativeErrorCode;
import com.youdao.sdk.nativeads.NativeResponse;
import com.youdao.sdk.nativeads.RequestParameters;
import com.youdao.sdk.nativeads.YouDaoNative;
import com.youdao.yjson.YJson;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

import org.json.JSONObject;

import rx.Subscription;
import rx.functions.Action1;

/**
 *  Description 基本释意卡片Docker
 */

public class BasicDictDocker extends BaseDictDocker<BasicDictDocker.ViewHolder> {
    /**
     * Joins web and specialty translations into one line; the separator left after the last item
     * is deleted by its length once the loop ends.
     */
    private static final String SEPARATOR = "；";
    /**
     * Joins exam-type labels shown in tvExamTypes; the trailing copy is removed the same way as
     * SEPARATOR.
     */
    private static final String SEPARATOR_EXAM_TYPES = " / ";
    /**
     * Placeholder in the head column for a row with no part of speech, so the column stays aligned
     * when some other row has one.
     */
    private static final String POS_HOLDER = "--";
    /**
     * Word-form entry: the name goes in the t tag, which setRichText styles with
     * TextAppearanceWfsHead, and the value goes in the f tag, set in the Helvetica Neue Lt
     * typeface. For example, name "past" and value "ran" give "<t>[past]</t> <f>ran</f>".
     */
    private static final String TAG_FORMAT_WFS = "<t>[%s]</t> <f>%s</f>";
    /**
     * Wraps a CE item's word in the q tag, which setRichText turns into a clickable span that
     * starts a new query.
     */
    private static final String TAG_FORMAT_WORD = "<q>%s</q>";
    /**
     * Source note under a translation result, styled through the g tag (TextAppearanceDictCite);
     * shown only for the languages checked in bindTranslationView.
     */
    private static final String TAG_FORMAT_TRANS_SOURCE = "<g>以上翻译结果来自有道神经网络翻译 (NMT)</g>";
    /**
     * The translation text goes after a label in the ch tag (TextAppearanceTransCH), separated
     * from it by three spaces.
     */
    private static final String TAG_FORMAT_TRANS_CONTENT = "<ch>[翻译]</ch>   %s";

    /**
     * Holds the binding of layout_dict_basic; its layoutContent, autoLineLayout, tvExamTypes and
     * layoutAdContainer receive every view the binders add.
     */
    static class ViewHolder extends DockerViewHolder {
        LayoutDictBasicBinding binding;

        ViewHolder(View itemView) {
            super(itemView);
            binding = DataBindingUtil.bind(itemView);
        }
    }

    /**
     * One pool per row layout. A capacity only limits how many released bindings are kept; when a
     * pool is full, release keeps nothing more and later rows are inflated again. SimplePool
     * throws if an instance already in the pool is released a second time, so each acquired
     * binding must be released once per bind.
     */
    private final Pools.Pool<LayoutDictBasicEcTransBinding> mECTransPool = new Pools.SimplePool<>(5);
    private final Pools.Pool<LayoutDictBasicEcWebBinding> mECWebPool = new Pools.SimplePool<>(2);
    private final Pools.Pool<LayoutDictBasicWfsBinding> mTextViewPool = new Pools.SimplePool<>(4);
    private final Pools.Pool<LayoutDictBasicCeItemBinding> mCEItemPool = new Pools.SimplePool<>(4);
    private final Pools.Pool<LayoutDictBasicWebViewBinding> mWebViewPool = new Pools.SimplePool<>(1);
    private final Pools.Pool<LayoutDictBasicTranslationBinding> mTranslationPool = new Pools.SimplePool<>(1);
    private final Pools.Pool<LayoutDictBasicAdBinding> mADImageTextPool = new Pools.SimplePool<>(1);
    private final Pools.Pool<LayoutDictCourseAdBinding> mADCoursePool = new Pools.SimplePool<>(1);

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent) {
        // Inflated with attachToRoot false, so the parent supplies only layout params and the list
        // attaches the view itself.
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_dict_basic, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, @NonNull JSONObject jsonObject, int position) {
        // first is the dictionary name, second its JSON block, or null when no candidate block
        // exists.
        Pair<String, JSONObject> pair = getBasicDictDockerData(jsonObject);
        JSONObject data = pair.second;
        // Hides the whole card and resets the hash to 0, so the next non-null block is always
        // bound.
        if (data == null) {
            holder.itemView.setVisibility(View.GONE);
            mPreDataHashCode = 0;
        } else {
            // The serialized block's hash is the change check: binding an identical block twice in
            // a row rebuilds the views and ad once, and the second call leaves everything,
            // including the ad subscription, as it is.
            String dataString = data.toString();
            int hashCode = dataString.hashCode();
            if(hashCode != mPreDataHashCode) {
                mPreDataHashCode = hashCode;
                holder.itemView.setVisibility(View.VISIBLE);
                // 先回收之前add的view，同时把布局恢复默认状态
                recycleAndInitViews(holder);

                // mInput feeds the ad keywords. mDictId is read by the q-tag click handler in
                // setRichText, so it has to be set before binding.
                mInput = jsonObject.optString("input");
                mDictId = pair.first;
                // A translation block takes priority over the language switch below.
                if("fanyi".equals(mDictId)) {
                    bindTranslationView(holder, dataString);
                } else {
                    // With the empty language code, the "ec" dictionary uses the EC binder and
                    // every other dictionary uses the CE binder. Any other language renders the
                    // raw block in a WebView.
                    switch (DictApplication.getInstance().getLanguage()) {
                    case "":
                        if("ec".equals(mDictId)) {
                            bindECViewHolder(holder, dataString);
                            break;
                        }
                        bindCEViewHolder(holder, dataString);
                        break;
                    default:
                        bindOthersViewHolder(holder, dataString, mDictId);
                        break;
                    }
                }
                // Runs after the content binders, which have already set the ad container's top
                // padding; ad views themselves arrive later through the loader callbacks.
                bindADView(holder, jsonObject);
            }
        }
    }

    /**
     * Image-text ad loader. It is created on the first English request, reused for later requests,
     * and destroyed in onDestroy.
     */
    private YouDaoNative mADYoudaoNative;
    /**
     * Glide target of the most recent ad image load, cleared in onDestroy.
     */
    private Target<GlideDrawable> mADTarget;
    /**
     * Asset set passed with every ad request made in makeADRequest.
     */
    private static final EnumSet<RequestParameters.NativeAdAsset> AD_DESIRED_ASSETS = EnumSet.of(
            RequestParameters.NativeAdAsset.TITLE,
            RequestParameters.NativeAdAsset.TEXT,
            RequestParameters.NativeAdAsset.ICON_IMAGE);
    /**
     * Keyword query; the last placeholder receives mInput without quotes.
     */
    private static final String AD_PARAMS = "vendor:'%s' AND dimei:'%s' AND abtest: '%s' AND m_words:%s";
    private static final String AD_ID = "YOUR_AD_ID";
    private static final String COURSE_AD_ID = "YOUR_COURSE_AD_ID";
    /**
     * Course ad loader, used when the language id is 2.
     */
    private YouDaoNative mYoudaoAdCourseNative;
    /**
     * Refresh-event subscription from the latest bindADView; at most one is kept.
     */
    private Subscription mADSubscription;
    private String mInput;
    /**
     * Hash of the last bound block's string; 0 after a null block or before the first bind.
     */
    private int mPreDataHashCode;
    private String mDictId;


    @Override
    public int viewType() {
        return 101;
    }

    @Override
    public void onDestroy() {
        // Each field is nulled after release, so a later bind creates fresh loaders instead of
        // reusing destroyed ones.
        if(mADYoudaoNative != null) {
            mADYoudaoNative.destroy();
            mADYoudaoNative = null;
        }
        if(mADTarget != null) {
            Glide.clear(mADTarget);
            mADTarget = null;
        }
        if(mYoudaoAdCourseNative != null) {
            mYoudaoAdCourseNative.destroy();
            mYoudaoAdCourseNative = null;
        }
        clearADSubscription();
    }

    /**
     * Unsubscribing stops refresh events from re-requesting ads for the holder captured by an
     * earlier bind.
     */
    private void clearADSubscription() {
        if(mADSubscription != null) {
            mADSubscription.unsubscribe();
            mADSubscription = null;
        }
    }

    /**
     * Looks up "fanyi" first, then each name from getBasicDictByCurLanuage in list order, and
     * returns the first non-null object with its name. If nothing matches, the result is ("fanyi",
     * null). For example, a body holding only an "ec" object yields ("ec", that object) when "ec"
     * is in the list.
     */
    public static Pair<String, JSONObject> getBasicDictDockerData(JSONObject bodyData) {
        JSONObject data = bodyData.optJSONObject("fanyi");
        String dictName = "fanyi";
        if(data == null) {
            for(String dict : DictResourceManager.getBasicDictByCurLanuage()) {
                data = bodyData.optJSONObject(dict);
                if(data != null) {
                    dictName = dict;
                    break;
                }
            }
        }
        return new Pair<>(dictName, data);
    }


    private void bindADView(final ViewHolder holder, JSONObject bodyData) {
        // Dropping the old subscription first keeps only one live subscription across binds.
        clearADSubscription();
        // optBoolean is false when the key is missing, so only bodies flagged as network data
        // request ads at all.
        if(bodyData.optBoolean("is_network_data")) {
            makeADRequest(holder);
            // Every later refresh event repeats the request for this same holder until
            // clearADSubscription runs.
            mADSubscription = RxBus.filter(ADRefreshEvent.class).subscribe(new Action1<ADRefreshEvent>() {
                @Override
                public void call(ADRefreshEvent adRefreshEvent) {
                    makeADRequest(holder);
                }
            });
        }
    }

    private void makeADRequest(final ViewHolder holder) {
        // Only language id 2 and English continue; any other language returns with no request,
        // leaving the ad container empty after recycling.
        boolean isJapan = DictApplication.getInstance().getLanguageId() == 2;
        if(!isJapan && !DictApplication.getInstance().isEnglish()) {
            return;
        }
        // Fills the four placeholders in order: vendor, imei, abtest, then the query input.
        String keyWords = String.format(AD_PARAMS, Env.agent().vendor(), Env.agent().imei(), Env.agent().abtest(), mInput);
        RequestParameters requestParameters = new RequestParameters.Builder()
                .keywords(keyWords)
                .desiredAssets(AD_DESIRED_ASSETS).build();
        // Language id 2 gets the course ad layout; English gets the image-text layout.
        if(isJapan) {
            bindJapanADView(holder, requestParameters);
        } else {
            bindImageTextADView(holder, requestParameters);
        }
    }


    private void bindImageTextADView(final ViewHolder holder, final RequestParameters requestParameters) {
        // The listener captures the holder passed when the loader is first created; later calls
        // reuse both the loader and that listener.
        if (mADYoudaoNative == null) {
            mADYoudaoNative = new YouDaoNative(holder.itemView.getContext(), AD_ID, new YouDaoNative.YouDaoNativeNetworkListener() {
                @Override
                public void onNativeLoad(NativeResponse nativeResponse) {
                    if (nativeResponse != null) {
                        String title = nativeResponse.getTitle();
                        final String url = nativeResponse.getClickDestinationUrl();
                        String imgUrl = nativeResponse.getMainImageUrl();
                        // A response without a title or a click URL is ignored; the image is
                        // optional.
                        if (TextUtils.isEmpty(title) || TextUtils.isEmpty(title) || TextUtils.isEmpty(url)) {
                            return;
                        }
                        // Old ad views are recycled before adding the new one, so the container
                        // holds one ad per load.
                        recycleADViews(holder);
                        LayoutDictBasicAdBinding itemView = newImageTextADBinding(holder);
                        bindADClick(holder.binding.layoutAdContainer, itemView.getRoot(), nativeResponse);
                        // With no image URL, the image view is hidden and the ad shows only its
                        // title.
                        if(TextUtils.isEmpty(imgUrl)) {
                            itemView.ivAdImage.setVisibility(View.GONE);
                        }else {
                            itemView.ivAdImage.setVisibility(View.VISIBLE);
                            // Any exception from starting the load is ignored, so the title row is
                            // still added.
                            try {
                                mADTarget = Glide.with(holder.itemView.getContext()).load(imgUrl)
                                        .placeholder(R.drawable.ic_gallery_card_default)
                                        .error(R.drawable.ic_gallery_card_default)
                                        .dontAnimate().into(itemView.ivAdImage);
                            } catch (Exception e) {
                            }
                        }
                        itemView.tvAdTitle.setText(title);
                        holder.binding.layoutAdContainer.addView(itemView.getRoot());
                    }
                }

                @Override
                public void onNativeFail(NativeErrorCode errorCode) {

                }
            });
        }
        // Every call sends a new request; its result arrives only through the listener above.
        mADYoudaoNative.makeRequest(requestParameters);
    }

    private void bindJapanADView(final ViewHolder holder, RequestParameters requestParameters) {
        if (mYoudaoAdCourseNative == null) {
            mYoudaoAdCourseNative = new YouDaoNative(holder.itemView.getContext(), COURSE_AD_ID, new YouDaoNative.YouDaoNativeNetworkListener() {
                @Override
                public void onNativeLoad(NativeResponse nativeResponse) {
                    if (nativeResponse != null) {
                        String title = nativeResponse.getTitle();
                        String url = nativeResponse.getClickDestinationUrl();
                        String imgUrl = nativeResponse.getMainImageUrl();
                        // Unlike the image-text ad, the course ad requires an image URL as well as
                        // a title and a URL.
                        if (TextUtils.isEmpty(title) || TextUtils.isEmpty(url) || TextUtils.isEmpty(imgUrl)) {
                            return;
                        }

                        // Copies the response fields into the entity that headAdCourseView
                        // renders; the response is kept on it as well.
                        HeadAdEntity courseAdEntity = new HeadAdEntity(title, url, nativeResponse.getCreativeId());
                        courseAdEntity.setNativeResponse(nativeResponse);
                        courseAdEntity.text = nativeResponse.getText();
                        courseAdEntity.ctaText = (String) nativeResponse.getExtras().get("ctaText");
                        courseAdEntity.mainimage = imgUrl;
                        courseAdEntity.type = 1;
                        recycleADViews(holder);
                        LayoutDictCourseAdBinding itemView = newCourseADBinding(holder);
                        bindADClick(holder.binding.layoutAdContainer, itemView.getRoot(), nativeResponse);
                        // A rendering failure is only printed; the container still receives the
                        // view.
                        try {
                            itemView.headAdCourseView.setHeadAd(courseAdEntity);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        holder.binding.layoutAdContainer.addView(itemView.getRoot());
                    }
                }

                @Override
                public void onNativeFail(NativeErrorCode errorCode) {

                }
            });
        }
        mYoudaoAdCourseNative.makeRequest(requestParameters);
    }

    private void bindADClick(final View parent, final View itemView, final NativeResponse nativeResponse) {
        // The show statistic and the impression are recorded each time an ad view is bound, before
        // it is added.
        Stats.doShowStatistics("imagetext_ad_show");
        nativeResponse.recordImpression(parent);
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Stats.doShowStatistics("imagetext_ad_click");
                String url = nativeResponse.getClickDestinationUrl();
                // Column parameters are appended to the destination URL before it opens; the click
                // is recorded against the container.
                url = UrlUtils.appendParamForColumn(url, "result_ad", "result_ad");
                UrlUtils.openUrl(view.getContext(), url, "from_QueryResult");
                nativeResponse.recordClick(parent);
            }
        });
    }

    /**
     * Passes the raw JSON string, with the dictionary id, to the WebView renderer and removes the
     * gap above the ad container.
     */
    private void bindOthersViewHolder(ViewHolder holder, String data, String dictId) {
        LayoutDictBasicWebViewBinding itemView = newWebViewBinding(holder);

        // 其他语种的释义用 WebView 渲染
        itemView.webView.setData(dictId, dictId, "", data, true);
        itemView.webView.renderResult();
        holder.binding.layoutContent.addView(itemView.getRoot());
        setContentPaddingBottom(holder, 0);
    }

    /**
     * Builds all rows into a list before adding any, because the head column's width and
     * visibility depend on every row. A second pass then applies them. A null parse returns with
     * the card visible but no content rows.
     */
    private void bindECViewHolder(ViewHolder holder, String data) {
        DictECModel dict = YJson.getObj(data, DictECModel.class);
        if (dict == null) {
            return;
        }

        DictECModel.Word word = dict.getWord();
        // copyDatas.get(i) belongs to viewDataBindings.get(i), because each row appends to both
        // lists in the same step.
        List<ViewDataBinding> viewDataBindings = new ArrayList<>();
        List<String> copyDatas = new ArrayList<>();
        StringBuilder copyData = new StringBuilder();
        // 是否有任一行有词性
        boolean hasPos = false;
        // Width in pixels of the widest head text, measured with each head view's own paint.
        float posMaxWidth = 0;
        if(word != null) {
            // The first translation row gets a 20 dp top margin and the rest 10 dp.
            for (int i = 0; i < word.getTrs().size(); i++) {
                DictECModel.Tr tr = word.getTrs().get(i);
                LayoutDictBasicEcTransBinding itemView = newECTransBinding(holder);
                String text = tr.getPos();
                boolean hasPosInLine = !TextUtils.isEmpty(text);
                if (!hasPosInLine) {
                    text = POS_HOLDER;
                }
                //任一行有词性，所有行都显示词性列
                hasPos |= hasPosInLine;
                itemView.tvHead.setText(text);
                posMaxWidth = Math.max(posMaxWidth, itemView.tvHead.getPaint().measureText(text));
                setRichText(itemView.tvContent, tr.getTran(), true);
                setECTopMargin(itemView.getRoot(), i == 0);
                viewDataBindings.add(itemView);

                //复制内容
                String temp = hasPosInLine ? (tr.getPos() + " " + tr.getTran()) : tr.getTran();
                copyData.append(temp).append("\n");
                copyDatas.add(temp);
            }
        }

        // Web
        if(dict.getWebTrans().size() > 0) {
            // The web row always has a head label, so the head column is shown for every row.
            hasPos |= true;
            LayoutDictBasicEcWebBinding itemView = newECWebBinding(holder);
            itemView.tvHead.setText("[网络]");
            posMaxWidth = Math.max(posMaxWidth, itemView.tvHead.getPaint().measureText(itemView.tvHead.getText().toString()));
            StringBuilder sb = new StringBuilder();
            for(String webTrans : dict.getWebTrans()) {
                sb.append(webTrans).append(SEPARATOR);
            }
            // Deletes the separator after the last item; ["a", "b"] becomes "a；b".
            sb.delete(sb.length() - SEPARATOR.length(), sb.length());
            setRichText(itemView.tvContent, sb.toString(), true);
            setECTopMargin(itemView.getRoot(), true);
            viewDataBindings.add(itemView);

            String temp = itemView.tvHead.getText() + " " + sb.toString();
            copyData.append(temp).append("\n");
            copyDatas.add(temp);
        }

        // 专业释义
        if(dict.getSpecial().size() > 0) {
            hasPos |= true;
            LayoutDictBasicEcWebBinding itemView = newECWebBinding(holder);
            itemView.tvHead.setText("[专业]");
            posMaxWidth = Math.max(posMaxWidth, itemView.tvHead.getPaint().measureText(itemView.tvHead.getText().toString()));
            StringBuilder sb = new StringBuilder();
            for(DictECModel.Special special : dict.getSpecial()) {
                // Each entry is written as "nat [major]", then the separator.
                sb.append(special.getNat()).append(" [").append(special.getMajor()).append(']').append(SEPARATOR);
            }
            sb.delete(sb.length() - SEPARATOR.length(), sb.length());
            setRichText(itemView.tvContent, sb.toString(), true);
            // Gets the larger top margin only when it is the first row added.
            setECTopMargin(itemView.getRoot(), viewDataBindings.size() == 0);
            viewDataBindings.add(itemView);

            String temp = itemView.tvHead.getText() + " " + sb.toString();
            copyData.append(temp).append("\n");
            copyDatas.add(temp);
        }

        // Full copy text for the long-press copy; each row ends with a newline.
        String copyDataFin = copyData.toString();

        for(int i = 0; i < viewDataBindings.size(); i++) {
            ViewDataBinding binding = viewDataBindings.get(i);
            TextView tvHead = null;
            if(binding instanceof LayoutDictBasicEcTransBinding) {
                tvHead = ((LayoutDictBasicEcTransBinding)binding).tvHead;
            } else if(binding instanceof LayoutDictBasicEcWebBinding) {
                tvHead = ((LayoutDictBasicEcWebBinding)binding).tvHead;
            }
            if(tvHead != null) {
                // Every head gets the same width, rounded up from posMaxWidth. Heads are hidden
                // when no row has one.
                tvHead.setVisibility(hasPos ? View.VISIBLE : View.GONE);
                tvHead.setWidth((int) Math.ceil(posMaxWidth));
            }
            holder.binding.layoutContent.addView(binding.getRoot());
            // Each row gets its own copy text plus the whole card's text.
            DialogUtils.setCopyListener(binding.getRoot(), copyDatas.get(i), copyDataFin);
        }

        // 显示词形变化
        if(word != null && word.getWfs().size() > 0) {
            for(DictECModel.Wf wf : word.getWfs()) {
                // Word forms with no name are skipped; the layout is shown only if at least one
                // entry was added.
                if(wf.getWf() == null || TextUtils.isEmpty(wf.getWf().getName())) {
                    continue;
                }
                String data2 = String.format(TAG_FORMAT_WFS, wf.getWf().getName(), wf.getWf().getValue());
                LayoutDictBasicWfsBinding itemView = newTextViewBinding(holder);
                setRichText(itemView.tvContent, data2, true);
                holder.binding.autoLineLayout.addView(itemView.getRoot());
            }
            if(holder.binding.autoLineLayout.getChildCount() > 0) {
                holder.binding.autoLineLayout.setVisibility(View.VISIBLE);
            }
        }
        // The layout reset hides tvExamTypes, so it appears only when exam types exist.
        if(dict.getExamTypes().size() > 0) {
            holder.binding.tvExamTypes.setVisibility(View.VISIBLE);
            StringBuilder sb1 = new StringBuilder();
            for(String examType : dict.getExamTypes()) {
                sb1.append(examType).append(SEPARATOR_EXAM_TYPES);
            }
            sb1.delete(sb1.length() - SEPARATOR_EXAM_TYPES.length(), sb1.length());
            holder.binding.tvExamTypes.setText(sb1);
        }
    }

    /**
     * Turns each CE entry into an item row: a sound icon when a voice exists, the word as a
     * clickable q tag, and a translation line hidden when empty. A null model or word leaves the
     * content empty.
     */
    private void bindCEViewHolder(ViewHolder holder, String data) {
        DictCEModel dict = YJson.getObj(data, DictCEModel.class);
        if (dict == null || dict.getWord() == null) {
            return;
        }

        List<DictCEModel.Tr> trs = dict.getWord().getTrs();
        for(final DictCEModel.Tr tr : trs) {
            final LayoutDictBasicCeItemBinding itemView = newCEItemBinding(holder);
            if (!TextUtils.isEmpty(tr.getVoice())) {
                itemView.ivPhonetic.setVisibility(View.VISIBLE);
                itemView.ivPhonetic.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Passes false so the pronouncer gets content type "ch".
                        playVoice(itemView.ivPhonetic, tr.getVoice(), false);
                    }
                });
            } else {
                itemView.ivPhonetic.setVisibility(View.GONE);
            }

            setRichText(itemView.tvWord, String.format(TAG_FORMAT_WORD, tr.getText()), false);
            if (!TextUtils.isEmpty(tr.getTran())) {
                itemView.tvTrans.setVisibility(View.VISIBLE);
                setRichText(itemView.tvTrans, tr.getTran(), true);
            } else {
                itemView.tvTrans.setVisibility(View.GONE);
            }
            holder.binding.layoutContent.addView(itemView.getRoot());
        }
        // 最后一项没有释义时减小与下方的间距
        boolean hasMoreTrans = trs.isEmpty() || !TextUtils.isEmpty(trs.get(trs.size() - 1).getTran());
        if(!hasMoreTrans) {
            setContentPaddingBottom(holder, 12);
        }
    }

    /**
     * Formats the translation text, sizes it according to whether it contains Chinese characters,
     * shows the source note for English, "jap" and "ko", and places the sound icon after layout
     * when a voice exists.
     */
    private void bindTranslationView(final ViewHolder holder, String data) {
        DictTranslationModel translationResult = YJson.getObj(data, DictTranslationModel.class);
        String content = translationResult.getTran();
        boolean hasChinese = Util.hasChineseCharacter(content);
        final String voice = translationResult.getVoice();
        final LayoutDictBasicTranslationBinding itemView = newTranslationBinding(holder);
        boolean hasWarnHint = false;
        String language = DictApplication.getInstance().getLanguage();
        if(DictApplication.getInstance().isEnglish() ||
                language.equals("jap") || language.equals("ko")) {
            hasWarnHint = true;
            itemView.tvSource.setVisibility(View.VISIBLE);
            setRichText(itemView.tvSource, TAG_FORMAT_TRANS_SOURCE, false);
        }
        content = String.format(TAG_FORMAT_TRANS_CONTENT, content);
        // setTextSize(float) uses sp: 14 sp with 8 dp extra line spacing when Chinese is present,
        // otherwise 15 sp with 9 dp.
        itemView.tvTrans.setTextSize(hasChinese ? 14 : 15);
        itemView.tvTrans.setLineSpacing((float)(hasChinese ? DeviceUtils.dp2px(itemView.tvTrans.getContext(), 8) : DeviceUtils.dp2px(itemView.tvTrans.getContext(), 9)), 1.0f);
        setRichText(itemView.tvTrans, content, true);
        // The icon stays hidden until setPhoneticViewPosition places it, so it never shows at a
        // stale position on a pooled binding.
        itemView.ivPhonetic.setVisibility(View.GONE);
        if (!TextUtils.isEmpty(voice)) {
            // The icon's position needs the laid-out text, so it is computed on the next global
            // layout. The listener removes itself, so it runs once per bind.
            itemView.tvTrans.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    itemView.tvTrans.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    setPhoneticViewPosition(itemView, voice);
                }
            });
            // The smaller 12 dp gap is used only when a voice exists and no source note sits
            // below.
            if(!hasWarnHint) {
                setContentPaddingBottom(holder, 12);
            }
        }
        holder.binding.layoutContent.addView(itemView.getRoot());
    }

    private void setContentPaddingBottom(ViewHolder holder, int topMargin) {
        // Sets the ad container's top padding to the given dp value, with zero on the other sides;
        // this is the gap the content binders adjust.
        holder.binding.layoutAdContainer.setPadding(0, DeviceUtils.dp2px(holder.itemView.getContext(), topMargin), 0, 0);
    }

    /**
     * Puts the sound icon 20 px right of the last character's rect, centred on that line. If the
     * icon would overflow the text width, it wraps to the start of the next line and tvSource
     * moves below it. Example at 3x density: icon 120 px, tvTrans width 600, rect.left 560 gives
     * 580 + 120 > 600, so it wraps. With a 300 px view, a 60 px rect and a 60 px line, the top
     * margin is 300 - 60 - 30 = 210, then 210 + 90 = 300 after the wrap.
     */
    private void setPhoneticViewPosition(final LayoutDictBasicTranslationBinding itemView, final String voice) {
        int textLength = itemView.tvTrans.getText().length();
        int start = textLength - 1;
        int end = textLength;
        Rect rect = DeviceUtils.calcTextPosition(itemView.tvTrans, start, end);
        int lineHeight = getTextLineHeight(itemView.tvTrans.getPaint());
        int phoneticWidthAndHeight = DeviceUtils.dp2px(itemView.ivPhonetic.getContext(), 40);
        int phoneticMarginLeft = rect.left + 20;
        int phoneticMarginTop = itemView.tvTrans.getBottom() - itemView.tvTrans.getTop() - (rect.bottom - rect.top) - (phoneticWidthAndHeight - lineHeight)/2;
        if(phoneticMarginLeft + phoneticWidthAndHeight > itemView.tvTrans.getWidth()) {
            phoneticMarginLeft = 0;
            phoneticMarginTop += (lineHeight + phoneticWidthAndHeight)/2;
            // These changes last until newTranslationBinding resets tvSource on the next acquire.
            RelativeLayout.LayoutParams tempLayoutParams = (RelativeLayout.LayoutParams) itemView.tvSource.getLayoutParams();
            if(tempLayoutParams != null) {
                tempLayoutParams.topMargin = 0;
                tempLayoutParams.addRule(RelativeLayout.BELOW, R.id.iv_phonetic);
            }
        }
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) itemView.ivPhonetic.getLayoutParams();
        if(layoutParams != null) {
            layoutParams.leftMargin = phoneticMarginLeft;
            layoutParams.topMargin = phoneticMarginTop;
        }
        // requestLayout is needed for the changed margins to take effect.
        itemView.ivPhonetic.requestLayout();
        itemView.ivPhonetic.setVisibility(View.VISIBLE);
        itemView.ivPhonetic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playVoice(itemView.ivPhonetic, voice, true);
            }
        });
    }

    /**
     * Measures one line as the height of a single-line StaticLayout of a short sample, laid out on
     * a copy of the paint at screen width with spacing multiplier 1 and no extra spacing,
     * including font padding.
     */
    private int getTextLineHeight(TextPaint textPaint) {
        TextPaint newPaint = new TextPaint(textPaint);
        StaticLayout staticLayout = new StaticLayout("test", newPaint, DeviceUtils.screenWidth(), Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, true);
        return staticLayout.getHeight();
    }

    /**
     * Shared by every sound icon in this docker; it tracks which icon is currently playing.
     */
    private final DictDockerManager.PlayListener mPlayListener = new DictDockerManager.PlayListener();
    /**
     * Works as a toggle: tapping the icon that is playing only stops it, while tapping another
     * stops the current sound and starts the new one. When the media volume is silent, a hint
     * dialog replaces playback.
     */
    private void playVoice(ImageView imageView, String voice, boolean isECTranslation) {
        // Checked before the stop calls, because onComplete clears the listener's playing state.
        boolean isTheSame = mPlayListener.isPlaying(imageView);
        Pronouncer.getInstance().stopPlayAudio();
        mPlayListener.onComplete();
        if(isTheSame) {
            return;
        }
        if(DeviceUtils.isAudioMusicSilence(imageView.getContext())){
            DialogUtils.showSilenceHintDialog(imageView.getContext());
        } else {
            Pronouncer.getInstance().setVoicePlayListener(mPlayListener);
            mPlayListener.setImageView(imageView);
            Pronouncer.getInstance().setPronouceContentType(isECTranslation ? "trans" : "ch");
            Pronouncer.getInstance().asyncPronounceWord(voice);
        }
    }

    /**
     * Each factory takes a pooled binding or inflates a new one. The parent supplies layout params
     * without attaching, and the root is tagged with its binding so recycling can find the pool.
     */
    private LayoutDictCourseAdBinding newCourseADBinding(ViewHolder holder) {
        LayoutDictCourseAdBinding binding = mADCoursePool.acquire();
        if(binding == null) {
            binding = DataBindingUtil.inflate(LayoutInflater.from(holder.itemView.getContext()), R.layout.layout_dict_course_ad, holder.binding.layoutAdContainer, false);
            binding.getRoot().setTag(binding);
        }
        return binding;
    }

    private LayoutDictBasicAdBinding newImageTextADBinding(ViewHolder holder) {
        LayoutDictBasicAdBinding binding = mADImageTextPool.acquire();
        if(binding == null) {
            binding = DataBindingUtil.inflate(LayoutInflater.from(holder.itemView.getContext()), R.layout.layout_dict_basic_ad, holder.binding.layoutAdContainer, false);
            binding.getRoot().setTag(binding);
        }
        return binding;
    }

    /**
     * tvSource is hidden and put back below tv_trans with an 8 dp margin on every acquire, undoing
     * the wrap changes from setPhoneticViewPosition on a reused binding.
     */
    private LayoutDictBasicTranslationBinding newTranslationBinding(ViewHolder holder) {
        LayoutDictBasicTranslationBinding binding = mTranslationPool.acquire();
        if(binding == null) {
            binding = DataBindingUtil.inflate(LayoutInflater.from(holder.itemView.getContext()), R.layout.layout_dict_basic_translation, holder.binding.layoutContent, false);
            binding.tvTrans.setTypeface(FontUtils.createHelveticaNeueLt());
            binding.getRoot().setTag(binding);
        }
        binding.tvSource.setVisibility(View.GONE);
        RelativeLayout.LayoutParams tempLayoutParams = (RelativeLayout.LayoutParams) binding.tvSource.getLayoutParams();
        if(tempLayoutParams != null) {
            tempLayoutParams.topMargin = DeviceUtils.dp2px(binding.tvSource.getContext(), 8);
            tempLayoutParams.addRule(RelativeLayout.BELOW, R.id.tv_trans);
        }
        return binding;
    }

    /**
     * WebView setup and loadHTML run only when a binding is first inflated; pooled WebViews skip
     * them.
     */
    private LayoutDictBasicWebViewBinding newWebViewBinding(ViewHolder holder) {
        LayoutDictBasicWebViewBinding binding = mWebViewPool.acquire();
        if(binding == null) {
            binding = DataBindingUtil.inflate(LayoutInflater.from(holder.itemView.getContext()), R.layout.layout_dict_basic_web_view, holder.binding.layoutContent, false);
            binding.webView.setIsSimpleRenderFinished(true);
            binding.webView.initDefaultSetting();
            binding.webView.loadHTML();
            binding.getRoot().setTag(binding);
        }
        return binding;
    }

    private LayoutDictBasicEcTransBinding newECTransBinding(ViewHolder holder) {
        LayoutDictBasicEcTransBinding binding = mECTransPool.acquire();
        if(binding == null) {
            binding = DataBindingUtil.inflate(LayoutInflater.from(holder.itemView.getContext()), R.layout.layout_dict_basic_ec_trans, holder.binding.layoutContent, false);
            // The Georgia typeface is set only at inflation; pooled bindings keep it.
            binding.tvHead.setTypeface(FontUtils.createGeorgia());
            binding.getRoot().setTag(binding);
        }
        return binding;
    }

    private LayoutDictBasicEcWebBinding newECWebBinding(ViewHolder holder) {
        LayoutDictBasicEcWebBinding binding = mECWebPool.acquire();
        if(binding == null) {
            binding = DataBindingUtil.inflate(LayoutInflater.from(holder.itemView.getContext()), R.layout.layout_dict_basic_ec_web, holder.binding.layoutContent, false);
            binding.getRoot().setTag(binding);
        }
        return binding;
    }

    /**
     * Restores the default 20 dp gap, returns each child binding to its pool by tag type, then
     * removes all views. Releasing has to happen before removeAllViews, because the loop reads
     * children by index. Children with other tags are just removed.
     */
    private void recycleAndInitViews(ViewHolder holder) {
        // 重置padding
        setContentPaddingBottom(holder, 20);
        for(int i = 0; i < holder.binding.layoutContent.getChildCount(); i++) {
            Object ob = holder.binding.layoutContent.getChildAt(i).getTag();
            if(ob instanceof LayoutDictBasicEcTransBinding) {
                mECTransPool.release((LayoutDictBasicEcTransBinding) ob);
            } else if(ob instanceof LayoutDictBasicEcWebBinding) {
                mECWebPool.release((LayoutDictBasicEcWebBinding) ob);
            } else if(ob instanceof LayoutDictBasicCeItemBinding) {
                mCEItemPool.release((LayoutDictBasicCeItemBinding) ob);
            } else if(ob instanceof LayoutDictBasicWebViewBinding) {
                mWebViewPool.release((LayoutDictBasicWebViewBinding) ob);
            } else if(ob instanceof LayoutDictBasicTranslationBinding) {
                mTranslationPool.release((LayoutDictBasicTranslationBinding) ob);
            }
        }
        holder.binding.layoutContent.removeAllViews();
        for(int i = 0; i < holder.binding.autoLineLayout.getChildCount(); i++) {
            Object ob = holder.binding.autoLineLayout.getChildAt(i).getTag();
            if(ob instanceof LayoutDictBasicWfsBinding) {
                mTextViewPool.release((LayoutDictBasicWfsBinding) ob);
            }
        }
        holder.binding.autoLineLayout.removeAllViews();
        recycleADViews(holder);

        // Both sections start hidden; bindECViewHolder shows each one only when it has content.
        holder.binding.autoLineLayout.setVisibility(View.GONE);
        holder.binding.tvExamTypes.setVisibility(View.GONE);
    }

    /**
     * Returns each ad binding to its pool by tag type and empties the container; called both on
     * rebind and before each new ad is added.
     */
    private void recycleADViews(ViewHolder holder) {
        for(int i = 0; i < holder.binding.layoutAdContainer.getChildCount(); i++) {
            Object ob = holder.binding.layoutAdContainer.getChildAt(i).getTag();
            if(ob instanceof LayoutDictBasicAdBinding) {
                mADImageTextPool.release((LayoutDictBasicAdBinding) ob);
            } else if(ob instanceof LayoutDictCourseAdBinding) {
                mADCoursePool.release((LayoutDictCourseAdBinding) ob);
            }
        }
        holder.binding.layoutAdContainer.removeAllViews();
    }



    /**
     * Sets 20 dp or 10 dp only when the params are MarginLayoutParams; because the factories
     * inflate with a parent, pooled rows carry such params.
     */
    private void setECTopMargin(View itemView, boolean hasTopMargin) {
        if(itemView.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) itemView.getLayoutParams()).topMargin
                    = hasTopMargin ? DeviceUtils.dp2px(itemView.getContext(), 20) : DeviceUtils.dp2px(itemView.getContext(), 10);
        }

    }

    private LayoutDictBasicWfsBinding newTextViewBinding(ViewHolder holder) {
        LayoutDictBasicWfsBinding binding = mTextViewPool.acquire();
        if(binding == null) {
            binding = DataBindingUtil.inflate(LayoutInflater.from(holder.itemView.getContext()), R.layout.layout_dict_basic_wfs, holder.binding.autoLineLayout, false);
            binding.getRoot().setTag(binding);
        }
        return binding;
    }

    private LayoutDictBasicCeItemBinding newCEItemBinding(ViewHolder holder) {
        LayoutDictBasicCeItemBinding binding = mCEItemPool.acquire();
        if(binding == null) {
            binding = DataBindingUtil.inflate(LayoutInflater.from(holder.itemView.getContext()), R.layout.layout_dict_basic_ce_item, holder.binding.layoutContent, false);
            // The Helvetica Neue typeface is set only at inflation; pooled bindings keep it.
            binding.tvWord.setTypeface(FontUtils.createHelveticaNeue());
            binding.getRoot().setTag(binding);
        }
        return binding;
    }

    /**
     * Empty or null content clears the text. Otherwise builds a parser for the f, q, t, g and ch
     * tags plus links and sets the parsed result. When the flag is true, the content first goes
     * through createClickTagString.
     */
    private void setRichText(final TextView textView, String content, boolean needDoRegularExpression) {
        if(TextUtils.isEmpty(content)) {
            textView.setText("");
            return;
        }
        // Clickable spans use the view's default text color, white and the B1 color.
        final int mColor = textView.getTextColors().getDefaultColor();
        final int mSelectorColor = ContextCompat.getColor(textView.getContext(), R.color.B1);
        RichText richText = DictDockerManager.commonRichTextBuilder(textView)
                .addBlockTypeSpan(new FontTypefaceSpan(FontUtils.createHelveticaNeueLt()), "f")
                .addBlockTypeSpan(new ClickSpan(mColor, Color.WHITE, mSelectorColor,
                new ClickSpan.OnClickListener() {
                    @Override
                    public void onClick(TextView widget, CharSequence text, float touchX, float touchY) {
                        // mDictId is read at click time, so a click after a rebind queries with
                        // the newer dictionary id.
                        DictDockerManager.startQueryActivity(widget.getContext(), text, mDictId);
                    }
                }), "q")
                .addBlockTypeSpan(new IStyleSpan() {
                    @Override
                    public CharacterStyle getStyleSpan() {
                        return new TextAppearanceSpan(textView.getContext(), R.style.TextAppearanceWfsHead);
                    }
                }, "t")
                .addBlockTypeSpan(new IStyleSpan() {
                    @Override
                    public CharacterStyle getStyleSpan() {
                        return new TextAppearanceSpan(textView.getContext(), R.style.TextAppearanceDictCite);
                    }
                }, "g")
                .addBlockTypeSpan(new IStyleSpan() {
                    @Override
                    public CharacterStyle getStyleSpan() {
                        return new TextAppearanceSpan(textView.getContext(), R.style.TextAppearanceTransCH);
                    }
                }, "ch")
                .addLinkTypeSpan(new LinkClickSpan(mColor, Color.WHITE, mSelectorColor,
                new LinkClickSpan.OnLinkClickListener() {
                    @Override
                    public void onClick(TextView widget, String url) {
                        // Links in the content open in a web view activity instead of starting a
                        // query.
                        DictDockerManager.startWebViewActivity(widget.getContext(), url);
                    }
                })).build();
        if(needDoRegularExpression) {
            content = DictDockerManager.createClickTagString(content);
        }
        // The parser is attached to the view before parsing, and the parsed result replaces the
        // view's text.
        richText.with(textView);
        textView.setText(richText.parse(content));
    }

}

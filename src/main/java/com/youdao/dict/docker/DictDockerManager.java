/*
 * Turns one dictionary query result, a JSON object keyed by dict id, into an ordered list of
 * cards, and creates and binds the views for them. A static table built at class load groups dict
 * ids into cards, each with a title and a view type, and a second table maps each view type to a
 * docker class. parseData walks the first table to build (viewType, json) pairs, and
 * onCreateViewHolder instantiates the docker class for a type; onBindViewHolder and onViewRecycled
 * then reach that docker through the holder. Shared card helpers cover rich text with coloured and
 * clickable words, wrapping words in click tags, opening web pages and tracking which speaker icon
 * is animated.
 */
package com.youdao.dict.docker;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.text.style.CharacterStyle;
import android.text.style.ForegroundColorSpan;
import android.util.Pair;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenrarel.richtext.RichText;
import com.fenrarel.richtext.typeface.IStyleSpan;
import com.fenrarel.richtext.typeface.WordClickSpan;
import com.youdao.common.AbTest;
import com.youdao.common.DeviceUtils;
import com.youdao.dict.DictApplication;
import com.youdao.dict.R;
import com.youdao.dict.activity.YDWebActivity;
import com.youdao.dict.common.pronoucer.Pronouncer;
import com.youdao.dict.common.utils.Util;
import com.youdao.dict.dictresult.utils.DictResultUrlHandler;
import com.youdao.dict.docker.type.BaikeDictDocker;
import com.youdao.dict.docker.type.BaseDictDocker;
import com.youdao.dict.docker.type.BasicDictDocker;
import com.youdao.dict.docker.type.FranceADDocker;
import com.youdao.dict.docker.type.HumanTransDocker;
import com.youdao.dict.docker.type.OfflineHintDocker;
import com.youdao.dict.docker.type.SentsDictDocker;
import com.youdao.dict.docker.type.SynoDictDocker;
import com.youdao.dict.docker.type.UGCDictDocker;
import com.youdao.dict.docker.type.WebViewDictDocker;
import com.youdao.dict.docker.type.ee.EEDictDocker;
import com.youdao.dict.docker.type.etym.EtymDictDocker;
import com.youdao.dict.docker.type.phrs.PhrsDictDocker;
import com.youdao.dict.docker.type.relword.RelWordDictDocker;
import com.youdao.dict.docker.type.special.SpecialDictDocker;
import com.youdao.dict.docker.type.webtrans.WebTransDictDocker;
import com.youdao.dict.model.revision.DictSortModel;
import com.youdao.dict.services.QuickQueryService;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class DictDockerManager {
    // view types
    public static final int VIEW_TYPE_UNKNOWN = 0;
    /**
     * Every view type used by initDictSort and addFranceADDocker has a docker in registerDockers.
     * VIEW_TYPE_UNKNOWN has none, so onCreateViewHolder gives it a blank placeholder view.
     */
    public static final int VIEW_TYPE_BASIC = 101;
    public static final int VIEW_TYPE_SENTS = 103;
    public static final int VIEW_TYPE_SPECIAL = 104;
    public static final int VIEW_TYPE_UGC = 105;
    public static final int VIEW_TYPE_EE = 106;
    public static final int VIEW_TYPE_SYNO = 107;
    public static final int VIEW_TYPE_REL_WORD = 108;
    public static final int VIEW_TYPE_PHRS = 109;
    public static final int VIEW_TYPE_WEB_VIEW = 113;
    public static final int VIEW_TYPE_OFFLINE_HINT = 114;
    public static final int VIEW_TYPE_FRANCE_AD = 115;
    public static final int VIEW_TYPE_ETYM = 110;
    public static final int VIEW_TYPE_BAIKE = 111;
    public static final int VIEW_TYPE_WEB_TRANS = 102;
    public static final int VIEW_TYPE_HUMAN_TRANS = 112;

    // dict ids
    public static final String DICT_FANYI = "fanyi";

    /**
     * Dict ids are the keys looked up in the query result JSON; parseData copies each one that is
     * present into the card whose model lists it.
     */
    public static final String DICT_EC = "ec";
    public static final String DICT_CE = "ce";
    public static final String DICT_PHRS = "phrs";
    public static final String DICT_SIMPLE = "simple";

    public static final String DICT_SENTS_BLNG = "blng_sents";
    public static final String DICT_SENTS_AUTH = "auth_sents";
    public static final String DICT_SENTS_MEDIA = "media_sents";
    public static final String DICT_SENTS_BLNG_PART = "blng_sents_part";
    public static final String DICT_SENTS_AUTH_PART = "auth_sents_part";
    public static final String DICT_SENTS_MEDIA_PART = "media_sents_part";
    /**
     * This id sits in its own web view model, separate from the partial sentence ids that share
     * the sentence card.
     */
    public static final String DICT_SENTS_NEWCJ = "newcj_sents";

    public static final String DICT_CTC = "ctc";
    public static final String DICT_TCB = "tcb";
    public static final String DICT_JTJ = "jtj";
    public static final String DICT_LONGMAN = "longman";
    public static final String DICT_WEB_TRANS = "web_trans";

    /**
     * hasValidData skips offline_hint, so a result holding only this dict counts as having no
     * data.
     */
    public static final String DICT_OFFLINE_HINT = "offline_hint";

    public static final String DICT_EXAM = "exam_dict";

    public static final String DICT_SPECIAL = "special";

    public static final String DICT_SYNO = "syno";
    public static final String DICT_UGC = "ugc";

    public static final String DICT_TYPOS = "typos";
    public static final String DICT_REL_WORD = "rel_word";

    public static final String DICT_EE = "ee";
    public static final String DICT_ETYM = "etym";
    public static final String DICT_WIKIPEDIA = "wikipedia_digest";

    public static final String DICT_BAIKE = "baike";

    // 图片词典
    public static final String DICT_PIC = "pic_dict";

    // 人工翻译
    public static final String DICT_HUMAN_TRANS = "human_trans";

    // json keys
    public static final String JSON_KEY_IS_NETWORK_DATA = "is_network_data";
    /**
     * parseData writes these keys into every card object next to the dict data; the card title and
     * id list come from the matching DictSortModel.
     */
    public static final String JSON_KEY_SIMPLE_DEFINITION = "dict_simple_definition";
    public static final String JSON_KEY_INPUT = "input";
    public static final String JSON_KEY_CARD_TITLE = "dict_card_title";
    public static final String JSON_KEY_CARD_DICT_IDS = "dict_card_ids";

    public static final String SOURCE_NAME = "示例辞书";
    public static final String SOURCE_URL = "http://dict.example";

    public static final int POSITION_SHOW_ALL = -1;

    // 词典排序, viewType card dict ids
    private static final List<DictSortModel> sDictDetailViewTypesAndSort;
    // <dictId, dictLabel>
    private static final Map<String, String> sDictBarSort;
    /**
     * Keyed by int view type; SparseArray.get returns null for a type that was never registered.
     */
    private static final SparseArray<Class<? extends BaseDictDocker>> sDictDockers;

    static {
        // The collections are created before the two init methods run, because both of them add to
        // these final fields.
        sDictDetailViewTypesAndSort = new ArrayList<>();
        sDictBarSort = new LinkedHashMap<>();
        sDictDockers = new SparseArray<>();
        initDictSort();
        registerDockers();
    }

    private static void initDictSort(){
        // List order is card order: parseData emits cards in the order they are added here, so the
        // basic card comes first and the offline hint last. Each model pairs a title, which may be
        // empty, with a view type and the dict ids merged into that card. Several models share
        // VIEW_TYPE_WEB_VIEW and still give separate cards.
        sDictDetailViewTypesAndSort.add(new DictSortModel("", VIEW_TYPE_BASIC,
                new ArrayList<String>(){
                   {
                       add(DICT_FANYI);
                       add(DICT_EC);
                       add(DICT_CE);
                       add("cj");
                       add("jc");
                       add("newjc");
                       add("newcj");
                       add("kc");
                       add("ck");
                       add("fc");
                       add("cf");
                       add("multle");
                   }
                }));
        sDictDetailViewTypesAndSort.add(new DictSortModel("藏汉大辞典", VIEW_TYPE_WEB_VIEW,
                new ArrayList<String>() {
                    {
                        add(DICT_TCB);
                    }
                }));
        sDictDetailViewTypesAndSort.add(new DictSortModel("汉藏对照词典", VIEW_TYPE_WEB_VIEW,
                new ArrayList<String>() {
                    {
                        add(DICT_CTC);
                    }
                }));
        sDictDetailViewTypesAndSort.add(new DictSortModel("经典例句", VIEW_TYPE_WEB_VIEW,
                new ArrayList<String>() {
                    {
                        add(DICT_SENTS_NEWCJ);
                    }
                }));
        sDictDetailViewTypesAndSort.add(new DictSortModel("日文释义", VIEW_TYPE_WEB_VIEW,
                new ArrayList<String>() {
                    {
                        add(DICT_JTJ);
                    }
                }));
        sDictDetailViewTypesAndSort.add(new DictSortModel("网络释义", VIEW_TYPE_WEB_TRANS,
                new ArrayList<String>() {
                    {
                        add(DICT_WEB_TRANS);
                    }
                }));
        sDictDetailViewTypesAndSort.add(new DictSortModel("经典例句", VIEW_TYPE_SENTS,
                new ArrayList<String>() {
                    {
                        // Whichever of the three partial sentence dicts are present go into one
                        // sentence card, and its id list keeps this order.
                        add(DICT_SENTS_BLNG_PART);
                        add(DICT_SENTS_AUTH_PART);
                        add(DICT_SENTS_MEDIA_PART);
                    }
                }));
        sDictDetailViewTypesAndSort.add(new DictSortModel("朗文", VIEW_TYPE_WEB_VIEW,
                new ArrayList<String>(){
                   {
                       add(DICT_LONGMAN);
                   }
                }));
        sDictDetailViewTypesAndSort.add(new DictSortModel("专业释义", VIEW_TYPE_SPECIAL,
                new ArrayList<String>(){
                   {
                       add(DICT_SPECIAL);
                   }
                }));
        sDictDetailViewTypesAndSort.add(new DictSortModel("用户贡献", VIEW_TYPE_UGC,
                new ArrayList<String>(){
                   {
                       add(DICT_UGC);
                   }
                }));
        sDictDetailViewTypesAndSort.add(new DictSortModel("英英释义", VIEW_TYPE_EE,
                new ArrayList<String>(){
                   {
                       add(DICT_EE);
                   }
                }));
        sDictDetailViewTypesAndSort.add(new DictSortModel("同近义词", VIEW_TYPE_SYNO,
                new ArrayList<String>(){
                   {
                       add(DICT_SYNO);
                   }
                }));
        sDictDetailViewTypesAndSort.add(new DictSortModel("同根词", VIEW_TYPE_REL_WORD,
                new ArrayList<String>(){
                   {
                       add(DICT_REL_WORD);
                   }
                }));
        sDictDetailViewTypesAndSort.add(new DictSortModel("词组短语", VIEW_TYPE_PHRS,
                new ArrayList<String>(){
                   {
                       add(DICT_PHRS);
                   }
                }));
        sDictDetailViewTypesAndSort.add(new DictSortModel("词源", VIEW_TYPE_ETYM,
                new ArrayList<String>(){
                   {
                       add(DICT_ETYM);
                   }
                }));
        sDictDetailViewTypesAndSort.add(new DictSortModel("百科", VIEW_TYPE_BAIKE,
                new ArrayList<String>(){
                   {
                       // When both encyclopedia ids are present, one card carries both of them.
                       add(DICT_BAIKE);
                       add(DICT_WIKIPEDIA);
                   }
                }));
        sDictDetailViewTypesAndSort.add(new DictSortModel("应试宝典", VIEW_TYPE_WEB_VIEW, new ArrayList<String>(){
            {
                add(DICT_EXAM);
            }
        }));
        sDictDetailViewTypesAndSort.add(new DictSortModel("", VIEW_TYPE_HUMAN_TRANS,
                new ArrayList<String>(){
                    {
                        add(DICT_HUMAN_TRANS);
                    }
                }));
        sDictDetailViewTypesAndSort.add(new DictSortModel("", VIEW_TYPE_OFFLINE_HINT,
                new ArrayList<String>(){
                    {
                        add(DICT_OFFLINE_HINT);
                    }
                }));

        // The LinkedHashMap keeps this insertion order for callers of dictBarSort. Keys are dict
        // ids and values are their labels, and hasValidData also counts these ids as data.
        sDictBarSort.put(DICT_LONGMAN, "朗文");
        sDictBarSort.put("collins", "柯林斯");
        sDictBarSort.put("ec21", "21世纪");
        sDictBarSort.put("hh", "现代汉语");
        sDictBarSort.put("ce_new", "新汉英");
    }

    private static void registerDockers(){
        // onCreateViewHolder creates each class by reflection, so it needs a reachable no-argument
        // constructor; otherwise creation falls back to the placeholder view.
        sDictDockers.put(VIEW_TYPE_BASIC, BasicDictDocker.class);
        sDictDockers.put(VIEW_TYPE_EE, EEDictDocker.class);
        sDictDockers.put(VIEW_TYPE_SYNO, SynoDictDocker.class);
        sDictDockers.put(VIEW_TYPE_REL_WORD, RelWordDictDocker.class);
        sDictDockers.put(VIEW_TYPE_PHRS, PhrsDictDocker.class);
        sDictDockers.put(VIEW_TYPE_SPECIAL, SpecialDictDocker.class);
        sDictDockers.put(VIEW_TYPE_ETYM, EtymDictDocker.class);
        sDictDockers.put(VIEW_TYPE_BAIKE, BaikeDictDocker.class);
        sDictDockers.put(VIEW_TYPE_SENTS, SentsDictDocker.class);
        sDictDockers.put(VIEW_TYPE_WEB_VIEW, WebViewDictDocker.class);
        sDictDockers.put(VIEW_TYPE_WEB_TRANS, WebTransDictDocker.class);
        sDictDockers.put(VIEW_TYPE_HUMAN_TRANS, HumanTransDocker.class);
        sDictDockers.put(VIEW_TYPE_UGC, UGCDictDocker.class);
        sDictDockers.put(VIEW_TYPE_OFFLINE_HINT, OfflineHintDocker.class);
        sDictDockers.put(VIEW_TYPE_FRANCE_AD, FranceADDocker.class);
    }

    /**
     * @return dictDockerMap
     */
    public static SparseArray<Class<? extends BaseDictDocker>> dictDockers() {
        // Returns the live registry, so any change a caller makes also affects onCreateViewHolder.
        return sDictDockers;
    }

    /**
     * create viewHolder of corresponding viewType
     */
    public static DockerViewHolder onCreateViewHolder(@NonNull ViewGroup parent,
                                                       int viewType) {
        DockerViewHolder holder = null;
        try {
            // When DockerSpeedUp returns a holder it is used as is; a new docker is created only
            // when it returns null.
            holder = DockerSpeedUp.cacheDocker(viewType);
            if (holder == null) {
                // For an unregistered type, get returns null and the call throws. That failure,
                // like any reflection or inflation failure, lands in the catch below.
                BaseDictDocker dictFragment = sDictDockers.get(viewType).newInstance();
                holder = dictFragment.onCreateViewHolder(parent);
                holder.setDictDocker(dictFragment);
            }
        } catch (Exception e) {
            // The fallback wraps an empty View in an anonymous holder, so the list still gets a
            // view for this position.
            holder = new DockerViewHolder(new View(parent.getContext())){};
        }
        return holder;
    }

    /**
     * bind data to viewHolder
     */
    public static void onBindViewHolder(@NonNull DockerViewHolder holder,
                                        @Nullable JSONObject data, int dockerPosition) {
        // A holder without a docker and null data each turn the bind into a no-op.
        if (holder.getDictDocker() == null || data == null) {
            return;
        }
        holder.getDictDocker().onBindViewHolder(holder, data, dockerPosition);
    }

    /**
     * Recycling is forwarded to the docker that owns the holder; holders without one are ignored.
     */
    public static void onViewRecycled(@NonNull DockerViewHolder holder) {
        if (holder.getDictDocker() == null) {
            return;
        }
        holder.getDictDocker().onViewRecycled(holder);
    }

    /**
     * 判断逻辑依赖initDictSort函数
     * @return `有没有有效数据`(除offline_hint词典)
     */
    public static boolean hasValidData(JSONObject allDictJsonObject) {
        // Expects a non-null object and returns on the first match. For {"offline_hint": h,
        // "input": "go"}, no model id other than offline_hint is present and input is not a bar
        // key, so the result is false. Adding "ec" makes the first loop return true.
        for (DictSortModel sortModel : sDictDetailViewTypesAndSort) {
            List<String> dictIdList = sortModel.getDictIds();
            for (String dictId : dictIdList) {
                if (allDictJsonObject.has(dictId) && !dictId.equals(DICT_OFFLINE_HINT)) {
                    return true;
                }
            }
        }
        // Dicts listed only in the bar table also count as data, even though parseData builds no
        // card for them.
        for (String dictId : sDictBarSort.keySet()) {
            if (allDictJsonObject.has(dictId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 解析结果字符串
     */
    public static List<Pair<Integer, JSONObject>> parseData(JSONObject dictJsonObject) {
        List<Pair<Integer, JSONObject>> listData = new ArrayList<>();
        JSONObject jsonObject;
        try {
            // Adds human_trans with an empty string, so a human translation card appears whenever
            // a fanyi result exists. This writes into the caller's object.
            if (hasTranslation(dictJsonObject)) {
                dictJsonObject.put(DICT_HUMAN_TRANS, "");
            }

            String input = dictJsonObject.optString(JSON_KEY_INPUT);
            boolean isNetworkData = dictJsonObject.optBoolean(JSON_KEY_IS_NETWORK_DATA);
            for (DictSortModel sortModel : sDictDetailViewTypesAndSort) {
                jsonObject = new JSONObject();
                List<String> ids = new ArrayList<>();
                for (String dictId : sortModel.getDictIds()) {
                    // opt returns null for absent keys, so only the dicts that are present become
                    // ids of this card, in model order.
                    Object data = dictJsonObject.opt(dictId);
                    if (data != null) {
                        ids.add(dictId);
                        jsonObject.put(dictId, data);
                    }
                }
                // Models with no matching dict produce no card. Example: {"input": "go", "ec": E,
                // "web_trans": W} gives (101, {ec: E, is_network_data: false, input: "go",
                // dict_card_title: "", dict_card_ids: ["ec"]}) and then a 102 card holding W with
                // its own title and ["web_trans"].
                if (jsonObject.length() > 0) {
                    jsonObject.put(JSON_KEY_IS_NETWORK_DATA, isNetworkData);
                    jsonObject.put(JSON_KEY_INPUT, input);
                    jsonObject.put(JSON_KEY_CARD_TITLE, sortModel.getTitle());
                    JSONArray jsonArray = new JSONArray(ids);
                    jsonObject.put(JSON_KEY_CARD_DICT_IDS, jsonArray);
                    listData.add(Pair.create(sortModel.getViewType(), jsonObject));
                }
            }

            // The ad card is placed by index, so it is inserted only after all other cards are
            // built.
            addFranceADDocker(listData);

        } catch (Exception ignored) {
        }

        // A JSON error stops the loop, and the list is returned with whatever cards were built
        // before it, possibly none.
        return listData;
    }

    private static boolean hasTranslation(JSONObject dictJsonObject) {
        // Checks the same key as DICT_FANYI; a null object counts as having no translation.
        return dictJsonObject != null && (dictJsonObject.has("fanyi"));
    }

    private static void addFranceADDocker(List<Pair<Integer, JSONObject>> listData) {
        // An empty list stays empty, so a result with no cards never shows the ad on its own.
        if (listData.size() > 0){
            String language = DictApplication.getInstance().getLanguage();
            // The ad is added only when the app language is "fr" and there is either no France ad
            // config or one with a non-empty style.
            if("fr".equals(language) && (AbTest.getInstance().getFranceColumnAd() == null || !TextUtils.isEmpty(AbTest.getInstance().getFranceColumnAd().style))){
                // Index 1 places the ad right after the first card. With exactly one card, add(1,
                // ...) appends it at the end.
                listData.add(1, Pair.create(VIEW_TYPE_FRANCE_AD, new JSONObject()));
            }
        }
    }

    public static Map<String, String> dictBarSort() {
        return sDictBarSort;
    }


    public static void startQueryActivity(Context context, CharSequence text, String dictId) {
        // Only the plain string from toString is passed on, so any spans on the text are dropped.
        DictResultUrlHandler.handleWebDict(context, text.toString(), dictId);
    }

    public static void startWebViewActivity(Context context, String url) {
        // Null or empty URLs open nothing.
        if (!TextUtils.isEmpty(url)){
            YDWebActivity.goToYDWebActivity(context, url);
        }
    }

    /**
     * 例句的文本类型, 共同的部分
     */
    public static RichText.Builder commonRichTextBuilder(final TextView textView) {
        // The three colours are read once, when the builder is made. The normal colour is the
        // view's default text colour at that moment, so later colour changes on the view do not
        // reach the spans.
        final int foregroundTextColor = ContextCompat.getColor(textView.getContext(), R.color.R1);
        final int normalTextColor = textView.getTextColors().getDefaultColor();
        final int pressedBackgroundColor = ContextCompat.getColor(textView.getContext(), R.color.B1);

        return new RichText.Builder()
                .addBlockTypeSpan(new IStyleSpan() {
                                      @Override
                                      public CharacterStyle getStyleSpan() {
                                          return new ForegroundColorSpan(foregroundTextColor);
                                      }
                                  }, "b"
                ).addBlockTypeSpan(new WordClickSpan(normalTextColor, -1,
                                pressedBackgroundColor, new WordClickSpan.OnWordClickListener() {
                            @Override
                            public void onClick(final WordClickSpan span, TextView widget,
                                                final CharSequence translation,
                                                float screenXP, float screenYP) {
                                // The screen Y of the tap decides whether the popup opens below or
                                // above it.
                                boolean showBelow = checkShowBelow(widget.getContext(), screenYP);
                                // The anchor is moved 5 away from the tap, toward the side where
                                // the popup opens.
                                float showPosY = showBelow ? screenYP + 5.0F : screenYP - 5.0F;
                                QuickQueryService.showWithArrow(new QuickQueryService.OnDismissListener() {
                                    @Override
                                    public void onDismiss() {
                                        // Clears the pressed highlight on the word once the popup
                                        // closes.
                                        span.clearBackgroundColor();
                                    }
                                }, widget.getContext(), translation.toString() , (int) screenXP,
                                        (int) showPosY, showBelow,
                                        QuickQueryService.QuickQueryType.QUERY);
                            }
                        }),
                        "c"
                );
    }

    public static boolean checkShowBelow(Context context, float screenYP) {
        // The popup goes below only if 300 dp fits under the tap. Example: if dp2px gives 900 for
        // 300 and the screen height is 1920, a tap at Y 900 gives 1800 < 1920, so it opens below;
        // at Y 1100 the sum is 2000, so it opens above.
        return DeviceUtils.dp2px(context, 300.0F) + screenYP
                < Util.getScreenHeight(context);
    }

    /**
     * 通用逻辑 替换所有的 word 为 <c>word</c>
     */
    public static String createClickTagString(String text) {
        return replaceWordsWithTag(text, "c");
    }

    private static String replaceWordsWithTag(final String str, final String tag) {
        final String startTag = "<" + tag + ">";
        final String endTag = "</" + tag + ">";
        // Matches runs of ASCII letters whose start is not followed by a '>' before the next '<',
        // so tag names such as the b in <b> and </b> are skipped. "<b>hello</b> world" becomes
        // "<b><c>hello</c></b> <c>world</c>". Digits and non-ASCII text stay unwrapped, and
        // "don't" becomes two words, don and t.
        final Pattern htmlTagPattern = Pattern.compile("(?![^<]*>)[a-zA-Z]+");
        Matcher matcher = htmlTagPattern.matcher(str);
        StringBuffer sb = new StringBuffer();
        while (matcher.find()) {
            // appendReplacement treats $ and \ specially, but here the replacement holds only the
            // matched letters and the c tag.
            matcher.appendReplacement(sb, startTag + matcher.group() + endTag);
        }
        // Copies the text after the last match, or the whole string when nothing matched.
        matcher.appendTail(sb);
        return sb.toString();
    }

    /**
     * Tracks the one ImageView whose speaker icon is animated for the current playback.
     * setImageView picks the view, onPrepared starts its animation, and onComplete or onError
     * restore the static icon and release the view.
     */
    public static class PlayListener implements Pronouncer.VoicePlayListener {
        private ImageView imageView;
        private boolean playing;

        public void setImageView(ImageView imageView) {
            this.imageView = imageView;
            // Switching views clears the flag, so isPlaying stays false for the new view until
            // onPrepared runs.
            playing = false;
        }

        public boolean isPlaying(ImageView imageView) {
            // True only for the same view, compared with equals, while its animation is running.
            return this.imageView != null && this.imageView.equals(imageView) && playing;
        }

        @Override
        public void onPrepared() {
            if (imageView != null) {
                imageView.setImageResource(R.drawable.anim_playing);
                Drawable drawable = imageView.getDrawable();
                // playing is set only when the inflated drawable really is an AnimationDrawable.
                if (drawable instanceof AnimationDrawable) {
                    ((AnimationDrawable) drawable).start();
                    playing = true;
                }
            }
        }

        @Override
        public void onComplete() {
            if (imageView != null) {
                imageView.setImageResource(R.drawable.ic_volume_up_off);
                // Dropping the reference turns later callbacks into no-ops until setImageView is
                // called again.
                imageView = null;
                playing = false;
            }
        }

        @Override
        public void onError() {
            if (imageView != null) {
                imageView.setImageResource(R.drawable.ic_volume_up_off);
                imageView = null;
                playing = false;
            }
        }
    }
}

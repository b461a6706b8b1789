/*
 * Builds and shows a web-translation card for a dictionary result. onBindViewHolder receives the
 * result JSON and skips it when its text hash matches the last one bound. Otherwise it passes the
 * "web_trans" string to setData, which clears and refills one shared RVAdapter. setupAdapter
 * parses that string into a DictWebTransModel. It treats the first entry as the word's own
 * translations when its "same" flag is "true", and every later entry as a phrase. It then adds
 * rows in order, each when it applies: top corner, title, translations, spacer, phrase title,
 * phrases, a "more" footer or spacer, and a bottom corner. On the result card getRules caps
 * translations plus phrases at SIZE_Limit; on the detail page (position -1) nothing is capped.
 */
package com.youdao.dict.docker.type.webtrans;

import android.content.Context;
import android.databinding.DataBindingUtil;
import android.graphics.Color;
import android.support.annotation.ColorInt;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.CharacterStyle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenrarel.richtext.RichText;
import com.fenrarel.richtext.typeface.IStyleSpan;
import com.youdao.common.FontUtils;
import com.youdao.common.TimeStats;
import com.youdao.dict.R;
import com.youdao.dict.activity.revision.DictMoreActivity;
import com.youdao.dict.common.utils.Util;
import com.youdao.dict.databinding.DictSpaceViewBinding;
import com.youdao.dict.databinding.DictWebTransCardBinding;
import com.youdao.dict.databinding.DictWebTransCardFooterBinding;
import com.youdao.dict.databinding.DictWebTransCardHeaderBinding;
import com.youdao.dict.databinding.DictWebTransPhraseCardBinding;
import com.youdao.dict.databinding.DictWebTransPhraseCardHeaderBinding;
import com.youdao.dict.databinding.LayoutDictWebTransBinding;
import com.youdao.dict.docker.DictDockerManager;
import com.youdao.dict.docker.DockerViewHolder;
import com.youdao.dict.docker.type.BaseDictDocker;
import com.youdao.dict.env.Env;
import com.youdao.dict.model.revision.DictWebTransModel;
import com.youdao.dict.model.revision.DictWebTransSpannable;
import com.youdao.dict.services.QuickQueryService;
import com.youdao.dict.statistics.Stats;
import com.youdao.dict.widget.richtext.ClickSpan;
import com.youdao.dict.widget.richtext.MutableForegroundColorSpan;
import com.youdao.dict.widget.richtext.YWordClickSpan;
import com.youdao.ydmaterial.utils.Utils;
import com.youdao.yjson.YJson;

import java.util.List;

import org.json.JSONObject;

public class WebTransDictDocker extends BaseDictDocker<WebTransDictDocker.ViewHolder> {
    private Context mContext;

    private ClickSpan querySpan;
    private YWordClickSpan wordClickSpan;

    private RichText richText;
    /**
     * One adapter for the docker's whole life: every created view holder attaches to it, and each
     * new bound JSON clears and refills it.
     */
    private final RVAdapter rvAdapter = new RVAdapter();

    /**
     * The last parsed model and its entry list; webTranslation is read again after the phrases are
     * added, to decide whether the footer appears.
     */
    private DictWebTransModel web_trans;
    private List<DictWebTransModel.WebTranslation> webTranslation;

    private static final String TAG_FORMAT_QUERY = "<q>%s</q>";

    /**
     * sizeForWebTrans must be set before getRules(WEB_TRANS_PHRASE, ...) runs, because that branch
     * reads it to work out how many slots remain for phrases.
     */
    private int sizeForWebTrans; // 网络翻译数量
    private int sizeForWebTransPhrase; //短语数量

    /**
     * Set in onBindViewHolder before setData. It is read both while rows are built and later
     * inside the create listeners, when view holders are made.
     */
    boolean isDetailPage = false;

    private String mInput;
    boolean isEnglish = true;

    private static final String DICT_TITLE = "网络释义";

    /**
     * Kept across calls: it holds the first entry's translations when that entry is marked "same"
     * and is cleared otherwise. The phrase header and the footer count then see it as empty.
     */
    private List<DictWebTransModel.WebTranslation.Tran> trans;

    /**
     * Hash of the last bound JSON text; reset to 0 when null data arrives.
     */
    private int mPreDataHashCode;

    /**
     * Raw JSON of the last bind, handed to DictMoreActivity when the footer is tapped.
     */
    private String mOriginData;

    private int hashCode;

    /**
     * Clearing first means a failed parse or an empty entry list leaves the adapter with no rows
     * at all.
     */
    public void setData(String data) {
        rvAdapter.clearData();
        setupAdapter(rvAdapter, data);
    }

    private void setupAdapter(RVAdapter rvAdapter, String data) {
        // Reset so that a failed parse leaves null here rather than the previous model.
        web_trans = null;
        TimeStats ts = TimeStats.start("Json parse time");
        web_trans = YJson.getObj(data, DictWebTransModel.class);
        TimeStats.end(ts);
        if (web_trans == null) {
            return;
        }
        webTranslation = web_trans.getWebTranslation();
        if (webTranslation.size() == 0) {
            return;
        }
        // One listener serves both header layouts, so it checks which binding it got; the row data
        // is the title string.
        RVAdapter.OnBVHListener<String> headerListener = new RVAdapter.OnBVHListener<String>() {
            @Override
            public void onBindViewHolder(RVAdapter.DummyViewHolder holder,
                                         int position, int relativePosition, @LayoutRes int resId, String data) {
                if (holder.bind instanceof DictWebTransCardHeaderBinding) {
                    ((DictWebTransCardHeaderBinding) holder.bind).tvTitle.setText(data.toString());
                    return;
                }
                if (holder.bind instanceof DictWebTransPhraseCardHeaderBinding) {
                    ((DictWebTransPhraseCardHeaderBinding) holder.bind).tvTitle.setText(data.toString());
                }
            }
        };

        // Top corner row with no listeners or data, paired with the bottom corner row added last.
        rvAdapter.addNormal(new RVAdapter.Normal<>(R.layout.dict_space_view_top_corner,
                null,
                null,
                null));

        // The title row is added only on the result card, not on the detail page.
        if (!isDetailPage) {
            rvAdapter.addNormal(new RVAdapter.Normal<>(R.layout.dict_web_trans_card_header,
                    headerListener,
                    null,
                    DICT_TITLE));
        }

        // Stays 0 when the first entry is not the word's own translations, so all entries count as
        // phrases; it becomes 1 once that entry is consumed.
        int startIndex = 0; //短语在webTranslation中的起始位置
        DictWebTransSpannable webTransSpannable = new DictWebTransSpannable();
        {//网络翻译
            DictWebTransModel.WebTranslation webTrans = webTranslation.get(startIndex);

            // The first entry counts as the word's own translations only when its "same" text,
            // trimmed, is exactly "true"; a null entry or a missing flag falls through to the
            // phrase-only path.
            if (webTrans == null
                    || webTrans.getSame() == null
                    || !webTrans.getSame().trim().equals("true")) {

                // Clearing trans makes later checks (phrase header, footer count) treat the
                // translations as absent.
                sizeForWebTrans = 0;
                if (trans != null) {
                    trans.clear();
                }
            } else {
                trans = webTrans.getTrans();
                if (isDetailPage) {
                    sizeForWebTrans = trans.size();
                } else {
                    // Capped on the result card; for example, 5 translations give sizeForWebTrans
                    // = 3.
                    sizeForWebTrans = getRules(WEB_TRANS, trans.size());
                }
                if (sizeForWebTrans > 0) {
                    RVAdapter.OnBVHListener<DictWebTransSpannable.WebTrans> contentTransBVHListener =
                            new RVAdapter.OnBVHListener<DictWebTransSpannable.WebTrans>() {
                                @Override
                                public void onBindViewHolder(RVAdapter.DummyViewHolder holder,
                                                             int position, int relativePosition, @LayoutRes int resId, DictWebTransSpannable.WebTrans data) {
                                    TimeStats ts = TimeStats.start("trans binder ");
                                    DictWebTransCardBinding bind = (DictWebTransCardBinding) holder.bind;
                                    // Rows are numbered from relativePosition, so index 0 shows
                                    // "1.".
                                    bind.tvNo.setText((relativePosition + 1) + ".");
                                    bind.tvValue.setText(data.value);
                                    // An empty summary hides the line view instead of leaving a
                                    // blank gap.
                                    if (TextUtils.isEmpty(data.line)) {
                                        bind.tvLine.setVisibility(View.GONE);
                                    } else {
                                        bind.tvLine.setVisibility(View.VISIBLE);
                                        bind.tvLine.setText(data.line);
                                    }
                                    TimeStats.end(ts);
                                }
                            };

                    // Runs when a view holder is created, so it reads isEnglish and isDetailPage
                    // as they are at that moment; line truncation is enabled only on the result
                    // card.
                    RVAdapter.OnCVHListener contentTransCVHListener = new RVAdapter.OnCVHListener() {
                        @Override
                        public void onCreateViewHolder(ViewGroup parent,
                                                       RVAdapter.DummyViewHolder holder, @LayoutRes int viewType) {
                            ((DictWebTransCardBinding) holder.bind).tvValue.setTextAppearance(isEnglish);
                            ((DictWebTransCardBinding) holder.bind).tvLine.setMaxLinesEnable(!isDetailPage);
                        }
                    };


                    for (int j = 0; j < sizeForWebTrans; j++) {
                        final DictWebTransModel.WebTranslation.Tran tran = trans.get(j);

                        //拼接line字段
                        StringBuilder sb = new StringBuilder();
                        // Summary lines are joined with ";" with no separator after the last; for
                        // example ["a","b","c"] becomes "a;b;c". Empty lines are kept.
                        DictWebTransModel.WebTranslation.Tran.Summary summary = tran.getSummary();
                        if (summary != null) {
                            List<String> lines = summary.getLine();
                            final int size = lines.size();

                            for (int i = 0; i < size; i++) {
                                sb.append(lines.get(i));
                                if (i != size - 1) {
                                    sb.append(";");
                                }
                            }
                        }

                        // wordClickSpan is the same object registered with richText for the "c"
                        // tag, so its normal color is set right before each parse.
                        wordClickSpan.setNormalTextColor(Color.parseColor("#FF999999"));
                        Spanned spannedTvLine = richText.parse(DictDockerManager.createClickTagString(sb.toString()));

                        // transList is new for this call, so the entry just added sits at index j
                        // and get(j) returns it.
                        webTransSpannable.transList.add(new DictWebTransSpannable.WebTrans(
                                new SpannableString(tran.getValue()), new SpannableString(spannedTvLine)
                                ));
                        rvAdapter.addNormal(new RVAdapter.Normal<>(R.layout.dict_web_trans_card,
                                contentTransBVHListener, contentTransCVHListener, webTransSpannable.transList.get(j)));

                    }

                }
                startIndex++;
            }
        }

        if (isDetailPage) {
            // On the detail page, every entry after startIndex is shown as a phrase.
            sizeForWebTransPhrase = webTranslation.size() - startIndex; //剩下的都是短语,详情页不做限制
        } else {
            // Phrases fill only the slots left over; for example, with 2 translations shown and 6
            // entries (startIndex 1), 5 phrases remain and the count is capped to 1.
            sizeForWebTransPhrase = getRules(WEB_TRANS_PHRASE, webTranslation.size() - startIndex);
        }

        // Spacer rows take their height in pixels from the row data, so one layout serves the 8dp
        // and 20dp gaps.
        RVAdapter.OnBVHListener<Integer> spaceOnBVHListener =
                new RVAdapter.OnBVHListener<Integer>() {
                    @Override
                    public void onBindViewHolder(RVAdapter.DummyViewHolder holder,
                                                 int position, int relativePosition, @LayoutRes int resId, Integer data) {
                        View space = ((DictSpaceViewBinding) holder.bind).space;
                        ViewGroup.LayoutParams lp = space.getLayoutParams();
                        lp.height = data;
                        space.setLayoutParams(lp);
                    }
                };

        if (sizeForWebTransPhrase > 0) {

            // add space header
            if (sizeForWebTrans > 0) {
                rvAdapter.addNormal(new RVAdapter.Normal<>(R.layout.dict_space_view, spaceOnBVHListener, null,
                        Utils.dip2px(Env.context(), 8)));
            }


            //短语网络翻译
            if (trans != null && trans.size() > 0) {
                rvAdapter.addNormal(new RVAdapter.Normal<>(R.layout.dict_web_trans_phrase_card_header,
                        headerListener, null, "短语"));
            }


            RVAdapter.OnBVHListener<DictWebTransSpannable.WebTransPhrase> contentPhraseBVHListener =
                    new RVAdapter.OnBVHListener<DictWebTransSpannable.WebTransPhrase>() {
                        @Override
                        public void onBindViewHolder(RVAdapter.DummyViewHolder holder,
                                                     int position, int relativePosition, @LayoutRes int resId,
                                                     DictWebTransSpannable.WebTransPhrase data) {
                            TimeStats ts = TimeStats.start("trans phrase binder ");
                            DictWebTransPhraseCardBinding bind = (DictWebTransPhraseCardBinding) holder.bind;

                            bind.tvNo.setText((relativePosition + 1) + ".");

                            bind.tvValue.setText(data.value);
                            bind.tvLine.setText(data.line);
                            TimeStats.end(ts);
                        }
                    };

            // English input sets Helvetica on the phrase text; otherwise it goes on the
            // translation line. Line truncation is off on the detail page.
            RVAdapter.OnCVHListener contentPhraseCVHListener = new RVAdapter.OnCVHListener() {
                @Override
                public void onCreateViewHolder(ViewGroup parent,
                                               RVAdapter.DummyViewHolder holder, @LayoutRes int viewType) {
                    DictWebTransPhraseCardBinding bind = (DictWebTransPhraseCardBinding) holder.bind;
                    if (isEnglish) {
                        bind.tvValue.setTypeface(FontUtils.createHelveticaNeueLt());
                    } else {
                        bind.tvLine.setTypeface(FontUtils.createHelveticaNeueLt());
                    }
                    bind.tvLine.setMaxLinesEnable(!isDetailPage);
                }
            };

            //当网络翻译的结果不够用时,再用短语填补
            for (int j = startIndex; j < sizeForWebTransPhrase + startIndex; j++) {
                DictWebTransModel.WebTranslation webTranslation = this.webTranslation.get(j);
                // Wrapping the key in the "q" tag makes the parser attach querySpan, so tapping a
                // phrase starts a new query for it.
                String key = String.format(TAG_FORMAT_QUERY, webTranslation.getKey());
                List<DictWebTransModel.WebTranslation.Tran> trans = webTranslation.getTrans();

                StringBuilder sb = new StringBuilder();
                // Translations are joined with ";", skipping empty values, and a separator goes
                // only between kept values; for example "a", "", "b" gives "a;b".
                int s = trans.size();
                for (int i = 0; i < s; i++) {
                    String value = trans.get(i).getValue();
                    if (!TextUtils.isEmpty(value)) {
                        if (sb.length() > 0) {
                            sb.append(";");
                        }
                        sb.append(value);
                    }
                }
                wordClickSpan.setNormalTextColor(Color.parseColor("#FF999999"));
                Spanned spannedTvLine = richText.parse(DictDockerManager.createClickTagString(sb.toString()));

                // Same shared-span pattern as above: querySpan's color is set just before parsing
                // the key.
                querySpan.setNormalTextColor(Color.parseColor("#FF497db8"));
                Spanned spannedTvValue = richText.parse(key);

                webTransSpannable.transPhraseList.add(new DictWebTransSpannable.WebTransPhrase(new SpannableString(spannedTvValue),
                        new SpannableString(spannedTvLine)));
                // transPhraseList starts at 0 while j starts at startIndex, hence the j -
                // startIndex offset.
                rvAdapter.addNormal(new RVAdapter.Normal<>(R.layout.dict_web_trans_phrase_card,
                        contentPhraseBVHListener, contentPhraseCVHListener, webTransSpannable.transPhraseList.get(j - startIndex)));
            }
        }

        // The detail page ends with a 20dp spacer and never shows a "more" footer.
        if (isDetailPage) {
            rvAdapter.addNormal(new RVAdapter.Normal<>(R.layout.dict_space_view,
                    spaceOnBVHListener,
                    null,
                    Utils.dip2px(Env.context(), 20)));
        } else {
            int transSize;
            if (trans == null) {
                transSize = 0;
            } else {
                transSize = trans.size();
            }
            // The footer appears when there are more items than the card can show. For example, 2
            // translations plus 6 entries with startIndex 1 gives 2 + 5 = 7 > 3. Without "same",
            // transSize is 0 and startIndex 0, so 4 entries are enough.
            if ((transSize + webTranslation.size() - startIndex) > SIZE_Limit) {
                rvAdapter.addNormal(new RVAdapter.Normal<>(R.layout.dict_web_trans_card_footer,
                        null,
                        new RVAdapter.OnCVHListener() {
                            @Override
                            public void onCreateViewHolder(ViewGroup parent, RVAdapter.DummyViewHolder holder, @LayoutRes int viewType) {
                                DictWebTransCardFooterBinding bind = (DictWebTransCardFooterBinding) holder.bind;
                                bind.tvMore.setText("查看更多");
                                bind.tvMore.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // A tap records a "dict_card"/"web_trans" statistic, then
                                        // opens DictMoreActivity with the title, this docker's
                                        // view type and the raw JSON of the last bind.
                                        Stats.doActionStatistics("dict_card", "web_trans");
                                        DictMoreActivity.startActivity(v.getContext(), DICT_TITLE,
                                                WebTransDictDocker.this.viewType(), mOriginData);
                                    }
                                });
                            }
                        },
                        null
                ));
            } else {
                // add space footer
                rvAdapter.addNormal(new RVAdapter.Normal<>(R.layout.dict_space_view,
                        spaceOnBVHListener,
                        null,
                        Utils.dip2px(Env.context(), 20)));
            }
        }

        // Closes the card with the bottom corner row that matches the top one.
        rvAdapter.addNormal(new RVAdapter.Normal<>(R.layout.dict_space_view_bottom_corner,
                null,
                null,
                null));

    }

    /**
     * Caps the number of rows for one section. WEB_TRANS clamps to SIZE_Limit, so 5 gives 3 and 2
     * stays 2. WEB_TRANS_PHRASE returns at most SIZE_Limit - sizeForWebTrans, or 0 once
     * translations already fill the limit. Other types return size unchanged.
     */
    public int getRules(int type, int size) {
        switch (type) {
            case WEB_TRANS:
                if (size >= SIZE_Limit) {
                    size = SIZE_Limit;
                }
                break;
            case WEB_TRANS_PHRASE:
                if (sizeForWebTrans >= SIZE_Limit) {
                    size = 0;
                } else {
                    int temp = SIZE_Limit - sizeForWebTrans;
                    if (size >= temp) {
                        size = temp;
                    }
                }
                break;
            default:
                break;
        }
        return size;
    }

    /**
     * Binds the inflated card layout so the recycler view inside it can be reached.
     */
    public class ViewHolder extends DockerViewHolder {
        LayoutDictWebTransBinding bind;

        public ViewHolder(View itemView) {
            super(itemView);
            bind = DataBindingUtil.bind(itemView);
        }
    }

    /**
     * Builds the spans and the parser before any binding, so richText and both spans exist when
     * setupAdapter first parses.
     */
    public WebTransDictDocker() {
        //richtextSetup
        setupRichText(ContextCompat.getColor(Env.context(), R.color.R1),
                Color.BLACK,
                Color.WHITE,
                ContextCompat.getColor(Env.context(), R.color.B1));
    }

    private void setupRichText(@ColorInt int foregroundTextColor,
                               @ColorInt int normalTextColor,
                               @ColorInt int pressedTextColor,
                               @ColorInt int pressedBackgroundColor) {
        // Tapping a word shows a quick-query popup with an arrow at the tap point. It is shifted
        // 5px down when checkShowBelow says to show it below, otherwise 5px up. On dismiss the
        // span's pressed background is cleared.
        wordClickSpan = new YWordClickSpan(normalTextColor, pressedTextColor, pressedBackgroundColor, new YWordClickSpan.OnWordClickListener() {
            @Override
            public void onClick(final YWordClickSpan span, TextView textView, CharSequence text, final float rawX, final float rawY) {
                boolean check = DictDockerManager.checkShowBelow(textView.getContext(), rawY);
                float f = check ? rawY + 5 : rawY - 5;
                QuickQueryService.showWithArrow(new QuickQueryService.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        span.clearBackgroundColor();
                    }
                }, textView.getContext(), text.toString(), (int) rawX, (int) f, check, QuickQueryService.QuickQueryType.QUERY);
            }
        });

        // Tapping a phrase key opens a query page for the tapped text, tagged with the "web_trans"
        // source.
        querySpan = new ClickSpan(normalTextColor, pressedTextColor, pressedBackgroundColor, new ClickSpan.OnClickListener() {
            @Override
            public void onClick(TextView textView, CharSequence text, float rawX, float rawY) {
                DictDockerManager.startQueryActivity(textView.getContext(), text, "web_trans");
            }
        });

        // Registers three tags: "b" paints text red, "c" uses wordClickSpan, and "q" uses
        // querySpan.
        richText = new RichText.Builder()
                .addBlockTypeSpan(new IStyleSpan() {
                    @Override
                    public CharacterStyle getStyleSpan() {
                        return new MutableForegroundColorSpan(Color.RED);
                    }
                }, "b")           // <b> 匹配查询词
                .addBlockTypeSpan(wordClickSpan, "c")           // <c> 匹配点击查询
                .addBlockTypeSpan(querySpan, "q")     // <q> 匹配查询词
                .build();

    }

    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent) {
        // The context from the parent is stored for the layout manager and the adapter.
        mContext = parent.getContext();
        ViewHolder viewHolder = new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.layout_dict_web_trans, parent, false));
        setupRecyclerView(viewHolder);
        // Rows may already have been built by an earlier bind, so the newly attached list is
        // refreshed to show them.
        rvAdapter.notifyDataSetChanged();
        return viewHolder;
    }

    private void setupRecyclerView(ViewHolder holder) {
        holder.bind.recyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
        holder.bind.recyclerView.setItemAnimator(new DefaultItemAnimator());
        // The adapter receives the context before it is attached to the recycler view.
        rvAdapter.setContext(mContext);
        holder.bind.recyclerView.setAdapter(rvAdapter);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, @NonNull JSONObject data, int position) {
        // Null data hides the card and resets the stored hash, so the next non-null data always
        // rebuilds.
        if (data == null) {
            holder.bind.getRoot().setVisibility(View.GONE);
            mPreDataHashCode = 0;
            return;
        }

        // Rebinding identical JSON text would rebuild every row for nothing, so a matching string
        // hash returns early.
        int hashCode = data.toString().hashCode();
        if (hashCode == mPreDataHashCode) {
            //预防重复绑定数据
            return;
        }
        mPreDataHashCode = hashCode;
        mOriginData = data.toString();
        mInput = data.optString("input");
        isEnglish = Util.isEnglishWord(mInput);
        // Position -1 marks the detail page, which shows every item uncapped and adds 8dp side
        // padding on the parent and 8dp top and bottom padding on the list.
        if (position == -1) {
            isDetailPage = true;
            setData(data.optString("web_trans"));
            ViewGroup parent = (ViewGroup) holder.bind.recyclerView.getParent();
            int px8dp = Utils.dip2px(Env.context(), 8);
            parent.setPadding(px8dp, 0, px8dp, 0);
            holder.bind.recyclerView.setPadding(0, px8dp, 0, px8dp);
        } else {
            isDetailPage = false;
            // The result card uses no list padding.
            holder.bind.recyclerView.setPadding(0, 0, 0, 0);
            setData(data.optString("web_trans"));
        }

        // Rows were rebuilt by setData, so the whole list is refreshed.
        rvAdapter.notifyDataSetChanged();
    }

    @Override
    public int viewType() {
        return 102;
    }

    /**
     * Section types understood by getRules.
     */
    static final int WEB_TRANS = 1;
    static final int WEB_TRANS_PHRASE = 2;

    /**
     * Maximum number of translation and phrase rows shown together on the result card.
     */
    public static final int SIZE_Limit = 3;


}

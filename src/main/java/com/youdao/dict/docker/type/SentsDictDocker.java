/*
 * Renders a dictionary card of example sentences from up to three optional JSON sections
 * (bilingual, authoritative and media) into one container of pooled item views. onBindViewHolder
 * reads the sections and skips work when their summed string hashes match the previous bind.
 * Otherwise bindViewHolder returns the old item views to the pool, adds the first sentence of each
 * section, and fills more items from a section when it is the only one shown. Static bind methods
 * reset and style a single item binding, and parsed rich text is cached in a static map keyed by
 * string hash. Each pronunciation icon uses one shared play listener, which records the icon that
 * is currently playing.
 */
package com.youdao.dict.docker.type;

import android.content.Context;
import android.databinding.DataBindingUtil;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.Pools;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.CharacterStyle;
import android.text.style.TextAppearanceSpan;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenrarel.richtext.LinkTouchMovementMethod;
import com.fenrarel.richtext.RichText;
import com.fenrarel.richtext.typeface.IStyleSpan;
import com.fenrarel.richtext.typeface.LinkClickSpan;
import com.youdao.common.DeviceUtils;
import com.youdao.common.FontUtils;
import com.youdao.dict.DictSetting;
import com.youdao.dict.R;
import com.youdao.dict.activity.revision.DictSentsActivity;
import com.youdao.dict.common.pronoucer.Pronouncer;
import com.youdao.dict.common.utils.DialogUtils;
import com.youdao.dict.common.utils.Util;
import com.youdao.dict.databinding.LayoutDictSentsBinding;
import com.youdao.dict.databinding.LayoutDictSentsItemBinding;
import com.youdao.dict.dictresult.utils.DictResultUrlHandler;
import com.youdao.dict.docker.DictDockerManager;
import com.youdao.dict.docker.DockerViewHolder;
import com.youdao.dict.model.revision.DictSentsAuthModel;
import com.youdao.dict.model.revision.DictSentsBlngModel;
import com.youdao.dict.model.revision.DictSentsMediaModel;
import com.youdao.dict.statistics.Stats;
import com.youdao.yjson.YJson;

import org.json.JSONObject;

public class SentsDictDocker extends BaseDictDocker<SentsDictDocker.ViewHolder> {

    public static final String DICT_TITLE = "经典例句";
    /**
     * Section titles are used by index: 0 by the bilingual binder, 1 by the authoritative binder
     * and 2 by the media binder.
     */
    public static final String[] DICT_SENTS_NAME = new String[]{"双语", "权威", "原声"};
    /**
     * The q tag is parsed by setRichText into a block styled with the cite text appearance; the a
     * tag becomes a clickable link.
     */
    private static final String TAG_FORMAT_SOURCE = "<q>%s</q>";
    private static final String TAG_FORMAT_SOURCE_URL = "<a href='%s'>%s</a>";
    /**
     * Static, so it is shared by every instance and survives rebinds; keys are origin string
     * hashes, and onDestroy or clearCachedSpanned empties it.
     */
    private static SparseArray<Spanned> mCachedSpanned = new SparseArray<>();
    /**
     * Holds at most three released item bindings; recycleViews fills it and newSentsItemBinding
     * drains it.
     */
    private final Pools.Pool<LayoutDictSentsItemBinding> mSentsItemPool = new Pools.SimplePool<>(3);
    /**
     * Upper bound on items drawn when only one section is present, and the threshold that total
     * counts are compared against for the more row.
     */
    private int mSentsCount = 3;
    private String mInput;
    public String mDictTitle;
    /**
     * Sum of the section string hashes from the last full bind; 0 after the card was hidden for
     * empty data.
     */
    private long mPreDataHashCode;

    private DictDockerManager.PlayListener mPlayListener = new DictDockerManager.PlayListener();

    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_dict_sents, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, @NonNull JSONObject data, int position) {
        JSONObject blngJsonObject = data.optJSONObject("blng_sents_part");
        JSONObject authJsonObject = data.optJSONObject("auth_sents_part");
        JSONObject mediaJsonObject = data.optJSONObject("media_sents_part");
        // With no section at all the card collapses, and the stored hash is reset so the next
        // non-empty data is bound again.
        if (blngJsonObject == null && authJsonObject == null && mediaJsonObject == null) {
            holder.binding.getRoot().setVisibility(View.GONE);
            mPreDataHashCode = 0;
            return;
        }
        // Each present section adds its JSON string hash, and int overflow simply wraps; with only
        // the auth section present, the sum is just that string's hash.
        int hashCode = 0;
        String blngJsonString = null;
        String authJsonString = null;
        String mediaJsonString = null;
        if (blngJsonObject != null) {
            blngJsonString = blngJsonObject.toString();
            hashCode += blngJsonString.hashCode();
        }
        if (authJsonObject != null) {
            authJsonString = authJsonObject.toString();
            hashCode += authJsonString.hashCode();
        }
        if (mediaJsonObject != null) {
            mediaJsonString = mediaJsonObject.toString();
            hashCode += mediaJsonString.hashCode();
        }
        // Same sum as last time means the views already show this data, so nothing is rebuilt.
        if (hashCode == mPreDataHashCode) {
            return;
        }
        mPreDataHashCode = hashCode;
        // Kept in fields because the more row's click handler and the item text sizing read them
        // later.
        mInput = data.optString("input");
        mDictTitle = data.optString("dict_card_title");
        bindViewHolder(holder, blngJsonString, authJsonString, mediaJsonString);
    }

    @Override
    public int viewType() {
        return 103;
    }

    @Override
    public void onDestroy() {
        // Clears the static cache for all instances, not only this one.
        mCachedSpanned.clear();
    }

    public static void clearCachedSpanned() {
        mCachedSpanned.clear();
    }

    private void bindViewHolder(ViewHolder holder, String blngJsonString, String authJsonString, String mediaJsonString) {
        // The card may have been hidden by an earlier empty bind, so it is made visible again.
        holder.binding.getRoot().setVisibility(View.VISIBLE);
        holder.binding.layoutCardTitle.tvTitle.setText(mDictTitle);

        // Old items must go back to the pool before new ones are acquired, or every bind would
        // inflate fresh views.
        recycleViews(holder);
        DictSentsBlngModel blngModel = YJson.getObj(blngJsonString, DictSentsBlngModel.class);
        // Only the first sentence of each section is added here, and each one carries the section
        // title.
        if (blngModel != null && blngModel.getSentencePair().size() > 0) {
            createBlngSentsItem(holder, blngModel.getSentencePair().get(0), true);
        }
        DictSentsAuthModel authModel = YJson.getObj(authJsonString, DictSentsAuthModel.class);
        if (authModel != null && authModel.getSent().size() > 0) {
            createAuthSentsItem(holder, authModel.getSent().get(0), true);
        }
        DictSentsMediaModel mediaModel = YJson.getObj(mediaJsonString, DictSentsMediaModel.class);
        if (mediaModel != null && mediaModel.getSent().size() > 0) {
            createMediaSentsItem(holder, mediaModel.getSent().get(0), true);
        }
        boolean showMore = false;
        // Exactly one child means only one section produced a first item. That section is then
        // filled up to mSentsCount items. With mSentsCount 3, indices 1 and 2 are added. The
        // else-if chain takes the first model that has sentences.
        if (holder.binding.layoutSents.getChildCount() == 1) {
            int size = 0;
            if (blngModel != null && blngModel.getSentencePair().size() > 0) {
                size = blngModel.getSentencePair().size();
                for (int i = 1; i < size && i < mSentsCount; i++) {
                    createBlngSentsItem(holder, blngModel.getSentencePair().get(i), false);
                }
                // After filling, size switches from the list length to the model's reported total,
                // so the more row appears when, say, a list of 3 reports 10 sentences (10 > 3).
                size = blngModel.getSentenceCount();
            } else if (authModel != null && authModel.getSent().size() > 0) {
                size = authModel.getSent().size();
                for (int i = 1; i < size && i < mSentsCount; i++) {
                    createAuthSentsItem(holder, authModel.getSent().get(i), false);
                }
                size = authModel.getSentenceCount();
            } else if (mediaModel != null) {
                size = mediaModel.getSent().size();
                for (int i = 1; i < size && i < mSentsCount; i++) {
                    createMediaSentsItem(holder, mediaModel.getSent().get(i), false);
                }
                size = mediaModel.getSentenceCount();
            }
            showMore = size > mSentsCount;
        } else {
            // Two or three sections are shown, one item each, so more is offered as soon as any
            // model reports more than one sentence; checks stop once showMore is true.
            if (blngModel != null) {
                showMore = blngModel.getSentenceCount() > 1;
            }
            if (authModel != null && !showMore) {
                showMore = authModel.getSentenceCount() > 1;
            }
            if (mediaModel != null && !showMore) {
                showMore = mediaModel.getSentenceCount() > 1;
            }
        }
        holder.binding.layoutMore.getRoot().setVisibility(!showMore ? View.GONE : View.VISIBLE);
        if (showMore) {
            holder.binding.layoutMore.tvMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Stats.doActionStatistics("dict_card", "classic_sents_part");
                    DictSentsActivity.startActivity(v.getContext(), mInput);
                }
            });
        }

        // The sentence list keeps 8dp under it when the more row follows, and 24dp when it ends
        // the card.
        if (holder.binding.layoutSents.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) holder.binding.layoutSents.getLayoutParams()).bottomMargin = showMore ?
                    DeviceUtils.dp2px(holder.itemView.getContext(), 8) : DeviceUtils.dp2px(holder.itemView.getContext(), 24);
        }
    }

    /**
     * Acquires a pooled or new item, binds it, wires the icon to the pronounce URL prefix plus the
     * returned speech text, then appends it.
     */
    private void createBlngSentsItem(ViewHolder holder, DictSentsBlngModel.SentencePair sentence, boolean takeTitle) {
        LayoutDictSentsItemBinding viewItem = newSentsItemBinding(holder);
        String speech = bindBlngSentsItem(viewItem, mInput, sentence, takeTitle);
        handlePhoneticView(viewItem.ivPhonetic, DictSetting.DICT_PRONOUNCE_URL + speech, "blng_sents_part");
        holder.binding.layoutSents.addView(viewItem.getRoot());
    }

    /**
     * Static so it works on any item binding; returns the speech text to play, which is the
     * translation speech when the sentence itself has none.
     */
    public static String bindBlngSentsItem(LayoutDictSentsItemBinding binding, String mInput, DictSentsBlngModel.SentencePair sentence, boolean takeTitle) {
        resetSentsItemBinding(binding, mInput);

        binding.tvTitle.setText(DICT_SENTS_NAME[0]);
        setTitleView(takeTitle, binding);
        setSourceTextView(binding.tvSource, true);
        setRichText(binding.tvSents, sentence.getSentenceEng(), true);
        setRichText(binding.tvSentsTrans, sentence.getSentenceTranslation(), true);
        // The source is wrapped in a q tag for the cite style and parsed without click tags; with
        // no source the line is hidden.
        if (!TextUtils.isEmpty(sentence.getSource())) {
            setRichText(binding.tvSource, String.format(TAG_FORMAT_SOURCE, sentence.getSource()), false);
        } else {
            binding.tvSource.setVisibility(View.GONE);
        }
        String speech = sentence.getSentenceSpeech();
        // Without sentence speech the icon is placed under the sentence rather than the title.
        // When there is also no source line and the translation measures shorter than screen width
        // minus 108dp, a -12dp bottom margin tightens the item.
        if (TextUtils.isEmpty(speech)) {
            setPhoneticViewPosition(binding.ivPhonetic, false);
            speech = sentence.getSentenceTranslationSpeech();
            if (binding.tvSource.getVisibility() != View.VISIBLE &&
                    binding.tvSentsTrans.getPaint().measureText(sentence.getSentenceTranslation()) < DeviceUtils.screenWidth() - DeviceUtils.dp2px(binding.layoutSentsItem.getContext(), 108) &&
                    binding.layoutSentsItem.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
                ((ViewGroup.MarginLayoutParams) binding.layoutSentsItem.getLayoutParams()).bottomMargin = DeviceUtils.dp2px(binding.layoutSentsItem.getContext(), -12);
            }
        } else {
            setPhoneticViewPosition(binding.ivPhonetic, true);
        }
        return speech;
    }

    /**
     * The authoritative speech value is appended to the same pronounce URL prefix as bilingual
     * items.
     */
    private void createAuthSentsItem(ViewHolder holder, final DictSentsAuthModel.Sent sent, boolean takeTitle) {
        LayoutDictSentsItemBinding viewItem = newSentsItemBinding(holder);
        bindAuthSentsItem(viewItem, mInput, sent, takeTitle);
        handlePhoneticView(viewItem.ivPhonetic, DictSetting.DICT_PRONOUNCE_URL + sent.getSpeech(), "auth_sents_part");
        holder.binding.layoutSents.addView(viewItem.getRoot());
    }

    public static void bindAuthSentsItem(LayoutDictSentsItemBinding binding, String mInput, DictSentsAuthModel.Sent sent, boolean takeTitle) {
        resetSentsItemBinding(binding, mInput);

        binding.tvTitle.setText(DICT_SENTS_NAME[1]);
        setTitleView(takeTitle, binding);
        // Authoritative items have no translation line, and their source is rendered as a link to
        // the sentence URL.
        binding.tvSentsTrans.setVisibility(View.GONE);
        setSourceTextView(binding.tvSource, false);
        setRichText(binding.tvSents, sent.getForeign(), true);
        setRichText(
                binding.tvSource,
                String.format(TAG_FORMAT_SOURCE_URL, sent.getUrl(), sent.getSource()),
                false
        );
        setPhoneticViewPosition(binding.ivPhonetic, true);
    }

    /**
     * Media items play their snippet stream URL directly, and the icon gets no click handler when
     * there is no URL.
     */
    private void createMediaSentsItem(ViewHolder holder, DictSentsMediaModel.Sent sent, boolean takeTitle) {
        LayoutDictSentsItemBinding viewItem = newSentsItemBinding(holder);
        String speech = bindMediaSentsItem(viewItem, mInput, sent, takeTitle);
        if (!TextUtils.isEmpty(speech)) {
            handlePhoneticView(viewItem.ivPhonetic, speech, "media_sents_part");
        }
        holder.binding.layoutSents.addView(viewItem.getRoot());
    }

    public static String bindMediaSentsItem(LayoutDictSentsItemBinding binding, String mInput, DictSentsMediaModel.Sent sent, boolean takeTitle) {
        resetSentsItemBinding(binding, mInput);

        binding.tvTitle.setText(DICT_SENTS_NAME[2]);
        setTitleView(takeTitle, binding);
        binding.tvSentsTrans.setVisibility(View.GONE);
        setSourceTextView(binding.tvSource, false);
        setRichText(binding.tvSents, sent.getEng(), true);

        // Only the first snippet is used, shown as "source: name". Without snippets the source and
        // icon are hidden and null is returned.
        String url = null;
        if (sent.getSnippets() != null && sent.getSnippets().getSnippet().size() > 0) {
            DictSentsMediaModel.Snippet snippet = sent.getSnippets().getSnippet().get(0);
            setRichText(
                    binding.tvSource,
                    String.format(TAG_FORMAT_SOURCE, snippet.getSource() + ": " + snippet.getName()),
                    false
            );
            setPhoneticViewPosition(binding.ivPhonetic, true);
            url = snippet.getStreamUrl();
        } else {
            binding.tvSource.setVisibility(View.GONE);
            binding.ivPhonetic.setVisibility(View.GONE);
        }
        return url;
    }

    /**
     * relative true puts the icon below the title with a 2dp top margin, false puts it below the
     * sentence with -7dp. addRule replaces any earlier BELOW rule left on a reused binding.
     */
    private static void setPhoneticViewPosition(ImageView ivPhonetic, boolean relative) {
        if (ivPhonetic.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) ivPhonetic.getLayoutParams();
            layoutParams.addRule(RelativeLayout.BELOW, relative ? R.id.tv_title : R.id.tv_sents);
            layoutParams.topMargin = relative ? DeviceUtils.dp2px(ivPhonetic.getContext(), 2) : DeviceUtils.dp2px(ivPhonetic.getContext(), -7);
        }
    }

    /**
     * Items after the first in a section hide the title and use 12dp top padding to keep them
     * apart.
     */
    private static void setTitleView(boolean take, LayoutDictSentsItemBinding binding) {
        binding.tvTitle.setVisibility(take ? View.VISIBLE : View.GONE);
        binding.layoutSentsItem.setPadding(0, take ? 0 : DeviceUtils.dp2px(binding.tvSents.getContext(), 12), 0, 0);
    }

    /**
     * A click first checks whether this icon is the one playing, then always stops playback and
     * resets the listener. A second click on a playing icon therefore only stops it. Otherwise a
     * muted device gets a hint dialog, and a normal device registers the listener with this icon
     * before playing the URL.
     */
    private void handlePhoneticView(@NonNull final ImageView imageView, final String url, final String dictId) {
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean playThis = mPlayListener.isPlaying(imageView);
                Pronouncer.getInstance().stopPlayAudio();
                mPlayListener.onComplete();
                if (playThis) {
                    return;
                }
                if (DeviceUtils.isAudioMusicSilence(v.getContext())) {
                    DialogUtils.showSilenceHintDialog(v.getContext());
                } else {
                    Pronouncer.getInstance().setVoicePlayListener(mPlayListener);
                    mPlayListener.setImageView(imageView);
                    Pronouncer.getInstance().setPronouceContentType("sents");
                    DictResultUrlHandler.handlePronouceSentence(url, dictId);
                }

            }
        });
    }

    /**
     * New bindings get their root tagged with the binding itself, which is how recycleViews finds
     * them to release.
     */
    private LayoutDictSentsItemBinding newSentsItemBinding(ViewHolder holder) {
        LayoutDictSentsItemBinding binding = mSentsItemPool.acquire();
        if (binding == null) {
            binding = SentsDictDocker.createSentsItemBinding(holder.itemView.getContext(), holder.binding.layoutSents);
            binding.getRoot().setTag(binding);
        }
        return binding;
    }

    /**
     * Pooled bindings keep the margins, padding and visibilities of their last use, so these are
     * restored before each bind. Text sizes depend on whether the input is an English word: 15/14
     * sp for sentence/translation, swapped to 14/15 otherwise.
     */
    private static void resetSentsItemBinding(LayoutDictSentsItemBinding binding, String mInput) {
        if (binding.layoutSentsItem.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) binding.layoutSentsItem.getLayoutParams()).bottomMargin = 0;
            binding.layoutSentsItem.setPadding(0, 0, 0, 0);
        }
        binding.tvSentsTrans.setVisibility(View.VISIBLE);
        binding.tvSource.setVisibility(View.VISIBLE);
        binding.ivPhonetic.setVisibility(View.VISIBLE);

        Context context = binding.getRoot().getContext();
        boolean isEnglish = Util.isEnglishWord(mInput);
        binding.tvSents.setTextSize(isEnglish ? 15f : 14f);
        binding.tvSents.setLineSpacing(isEnglish ? DeviceUtils.dp2px(context, 1.5f) : DeviceUtils.dp2px(context, 1), 1f);
        binding.tvSentsTrans.setTextSize(isEnglish ? 14f : 15f);
        binding.tvSentsTrans.setLineSpacing(isEnglish ? DeviceUtils.dp2px(context, 1) : DeviceUtils.dp2px(context, 1.5f), 1f);
    }

    /**
     * Inflates without attaching to the container; the caller adds the root. All three text views
     * get the same typeface.
     */
    public static LayoutDictSentsItemBinding createSentsItemBinding(Context context, ViewGroup container) {
        LayoutDictSentsItemBinding binding = DataBindingUtil.inflate(LayoutInflater.from(context), R.layout.layout_dict_sents_item, container, false);
        binding.tvSents.setTypeface(FontUtils.createHelveticaNeueLt());
        binding.tvSentsTrans.setTypeface(FontUtils.createHelveticaNeueLt());
        binding.tvSource.setTypeface(FontUtils.createHelveticaNeueLt());
        return binding;
    }

    /**
     * Each tagged child is released to the pool before all children are removed. SimplePool
     * release returns false when full, so bindings beyond its three slots are dropped.
     */
    private void recycleViews(ViewHolder holder) {
        int childCount = holder.binding.layoutSents.getChildCount();
        for (int i = 0; i < childCount; i++) {
            Object tag = holder.binding.layoutSents.getChildAt(i).getTag();
            if (tag instanceof LayoutDictSentsItemBinding) {
                mSentsItemPool.release((LayoutDictSentsItemBinding) tag);
            }
        }
        holder.binding.layoutSents.removeAllViews();
    }

    /**
     * The bilingual source sits 8dp below at 10sp; authoritative and media sources sit 4dp below
     * at 11sp.
     */
    private static void setSourceTextView(TextView tvSource, boolean blng) {
        if (tvSource.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) tvSource.getLayoutParams()).topMargin = blng ?
                    DeviceUtils.dp2px(tvSource.getContext(), 8) : DeviceUtils.dp2px(tvSource.getContext(), 4);
        }
        tvSource.setTextSize(blng ? 10f : 11f);
    }

    /**
     * Empty input clears the text. Otherwise the parsed Spanned is looked up by the origin's hash
     * and built only on a miss. The link color comes from the target's current default text color
     * at that moment, and cached spans keep it.
     */
    private static void setRichText(final TextView target, String origin, boolean useTag) {
        if (TextUtils.isEmpty(origin)) {
            target.setText("");
            return;
        }
        int hashCode = origin.hashCode();
        Spanned cachedSpanned = mCachedSpanned.get(hashCode);
        if (cachedSpanned == null) {
            final int primaryAssistColor = target.getTextColors().getDefaultColor();
            final int tagBt6BackgroundColor = ContextCompat.getColor(target.getContext(), R.color.B1);
            RichText richText = DictDockerManager.commonRichTextBuilder(target)
                    .addLinkTypeSpan(new LinkClickSpan(
                            primaryAssistColor,
                            -1,
                            tagBt6BackgroundColor,
                            new LinkClickSpan.OnLinkClickListener() {
                                @Override
                                public void onClick(TextView widget, String url) {
                                    // Link taps in sentence or source text open the URL in the
                                    // app's web view activity.
                                    DictDockerManager.startWebViewActivity(widget.getContext(), url);
                                }
                            }
                    ))
                    .addBlockTypeSpan(new IStyleSpan() {
                        @Override
                        public CharacterStyle getStyleSpan() {
                            return new TextAppearanceSpan(target.getContext(), R.style.TextAppearanceDictCite);
                        }
                    }, "q")
                    .build();
            // With useTag the origin is wrapped by createClickTagString before parsing; the cache
            // key is still the hash of the unwrapped origin.
            cachedSpanned = richText.parse(useTag ? DictDockerManager.createClickTagString(origin) : origin);
            mCachedSpanned.put(hashCode, cachedSpanned);
        }
        // The link touch movement method is needed for the link spans to receive taps.
        target.setMovementMethod(LinkTouchMovementMethod.getInstance());
        target.setText(cachedSpanned);
    }

    /**
     * Holds the card's data binding, which gives access to the title, the sentence container and
     * the more row.
     */
    static class ViewHolder extends DockerViewHolder {
        LayoutDictSentsBinding binding;

        ViewHolder(View itemView) {
            super(itemView);
            binding = DataBindingUtil.bind(itemView);
        }
    }
}

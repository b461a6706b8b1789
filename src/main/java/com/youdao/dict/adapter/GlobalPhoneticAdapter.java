/*
 * List adapter for a word's global pronunciations. Each row is one language holding its
 * per-country entries, and each entry offers playback, vote and oppose buttons, and sharing. A row
 * shows at most three entries until its fold label is tapped; the first tap inflates the rest, and
 * later taps toggle them. Rows are cached per position, so added entries and their fold state
 * survive scrolling. Vote panels open one at a time across all rows, tracked through the shared
 * last-opened fields.
 */
package com.youdao.dict.adapter;

import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.youdao.dict.DictSetting;
import com.youdao.dict.R;
import com.youdao.dict.activity.base.PhoneticBaseActivity;
import com.youdao.dict.common.pronoucer.Pronouncer;
import com.youdao.dict.model.GlobalPhoneticCountryItem;
import com.youdao.dict.model.GlobalPhoneticItem;
import com.youdao.dict.statistics.Stats;

import java.util.ArrayList;

public class GlobalPhoneticAdapter extends BaseAdapter {
    /**
     * Voice URL prefix; an entry's voice id is appended to form its playback and share URL.
     */
    public static final String PHONETIC_VOICE_URL = DictSetting.INDEX_MAIN_URL + "mvoice?method=getVoice&id=";
    /**
     * Number of entries shown in a folded row, and the child index from which fold toggling
     * starts.
     */
    private static final int PHONETIC_DISPLAY_LIMIT = 3;

    private PhoneticBaseActivity mContext = null;
    /**
     * Vote panel and arrow opened most recently by any row, so opening another panel can close
     * this one.
     */
    private LinearLayout lastVoteLayout = null;
    private ImageView lastArrayView = null;
    private ArrayList<GlobalPhoneticItem> phoneticItems = null;
    private String word = null;
    /**
     * When true, every entry is shown and the fold label and divider are hidden.
     */
    private boolean isNeedUnFold = false;
    /**
     * Inflated row per position; getView reuses these instead of convertView, keeping each row's
     * added entries and visibility states.
     */
    private SparseArray<View> viewSparseArray = new SparseArray<View>();

    public GlobalPhoneticAdapter(PhoneticBaseActivity context, ArrayList<GlobalPhoneticItem> items, String word,
                                 boolean isNeedUnfold) {
        super();
        mContext = context;
        phoneticItems = items;
        this.word = word;
        isNeedUnFold = isNeedUnfold;
    }

    @Override
    public int getCount() {
        return phoneticItems.size();
    }

    @Override
    public Object getItem(int position) {
        return phoneticItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder localViewHolder;
        View view;

        // convertView is ignored: each position gets its own view, inflated once and never shared
        // with another position.
        if (viewSparseArray.get(position) == null) {
            localViewHolder = new ViewHolder();
            view = mContext.getLayoutInflater().inflate(R.layout.dict_global_phonetic_item, null);
            localViewHolder.languageTextView = (TextView) view.findViewById(R.id.tv_language);
            localViewHolder.phoneticsLayout = (LinearLayout) view.findViewById(R.id.lv_phonetics);
            localViewHolder.foldTextView = (TextView) view.findViewById(R.id.tv_fold);
            localViewHolder.dividerView = view.findViewById(R.id.divider);

            viewSparseArray.put(position, view);
            view.setTag(localViewHolder);
        } else {
            view = viewSparseArray.get(position);
            localViewHolder = (ViewHolder) view.getTag();
        }

        final int phoneticSize = phoneticItems.get(position).getCountryPhonetics().size();
        String headWord = phoneticItems.get(position).getHeadword();
        // The headword is appended after two spaces only when it differs from the searched word.
        localViewHolder.languageTextView.setText(phoneticItems.get(position).getLangZH() + (word.equals(headWord) ? "" : "  " + headWord));
        // Entries are added only on a row's first bind; a cached row keeps whatever entries it
        // already has.
        if (localViewHolder.phoneticsLayout.getChildCount() == 0) {
            // Add sub-item.
            int cnt = phoneticSize;

            if (isNeedUnFold) {
                localViewHolder.dividerView.setVisibility(View.GONE);
                localViewHolder.foldTextView.setVisibility(View.GONE);
            } else {
                // For example, with 5 entries and folding on, the label shows and only entries 0
                // to 2 are added now; entries 3 and 4 wait for the first tap.
                if (cnt > PHONETIC_DISPLAY_LIMIT) {
                    // collapse status
                    localViewHolder.dividerView.setVisibility(View.VISIBLE);
                    localViewHolder.foldTextView.setVisibility(View.VISIBLE);
                    cnt = PHONETIC_DISPLAY_LIMIT;
                } else {
                    localViewHolder.dividerView.setVisibility(View.GONE);
                    localViewHolder.foldTextView.setVisibility(View.GONE);
                }
            }

            addPhoneticView(localViewHolder.phoneticsLayout, position, 0, cnt, phoneticItems.get(position).getLang());
        }

        // A new listener is set on each bind; it captures this row's holder, position and full
        // entry count.
        localViewHolder.foldTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // More than three children means the rest were already inflated, so the tap only
                // toggles them, reading the current state from the child at index 3. Otherwise
                // this is the first expand: entries from index 3 to the end are inflated, and the
                // label switches to fold.
                if (localViewHolder.phoneticsLayout.getChildCount() > PHONETIC_DISPLAY_LIMIT) {// fold/unfold status.
                    if (localViewHolder.phoneticsLayout.getChildAt(PHONETIC_DISPLAY_LIMIT).getVisibility() == View.VISIBLE) {
                        // currently unfold.
                        foldPhoneticLayout(localViewHolder.phoneticsLayout, localViewHolder.foldTextView, true);
                    } else {// currently fold.
                        foldPhoneticLayout(localViewHolder.phoneticsLayout, localViewHolder.foldTextView, false);
                    }
                } else {// expand status.
                    addPhoneticView(localViewHolder.phoneticsLayout, position, PHONETIC_DISPLAY_LIMIT, phoneticSize,
                            phoneticItems.get(position).getLang());
                    localViewHolder.foldTextView.setCompoundDrawablesWithIntrinsicBounds(
                            R.drawable.dict_result_unfold_icon_normal, 0, 0, 0);
                    localViewHolder.foldTextView.setText(R.string.fold);
                    Stats.doEventStatistics("phonetic", "phonetic_unfold_click", null);
                }
            }
        });
        return view;
    }

    /**
     * With fold true, children from index 3 on are hidden and the label and icon switch to "check
     * more". With false, they are shown with the fold label. Both cases record a statistics event.
     */
    private void foldPhoneticLayout(LinearLayout phoneticsLayout, TextView foldTextView, boolean fold) {
        int visibility = View.VISIBLE;
        int drawableRes = 0;
        int content = 0;
        if (fold) {
            visibility = View.GONE;
            drawableRes = R.drawable.dict_result_fold_icon_normal;
            content = R.string.check_more;
            Stats.doEventStatistics("phonetic", "phonetic_fold_click", null);
        } else {
            visibility = View.VISIBLE;
            drawableRes = R.drawable.dict_result_unfold_icon_normal;
            content = R.string.fold;
            Stats.doEventStatistics("phonetic", "phonetic_unfold_click", null);
        }

        for (int i = PHONETIC_DISPLAY_LIMIT; i < phoneticsLayout.getChildCount(); i++) {
            View childView = phoneticsLayout.getChildAt(i);
            childView.setVisibility(visibility);
        }

        foldTextView.setCompoundDrawablesWithIntrinsicBounds(drawableRes, 0, 0, 0);
        foldTextView.setText(content);
    }


    /**
     * Adds the row's entries from start inclusive to limit exclusive, in order.
     */
    private void addPhoneticView(LinearLayout phoneticsLayout, int index, int start, int limit, String lang) {
        for (int i = start; i < limit; i++) {
            addView(phoneticsLayout, phoneticItems.get(index).getCountryPhonetics().get(i), lang);
        }
    }

    private void addView(LinearLayout phoneticsLayout, GlobalPhoneticCountryItem countryItem, String lang) {
        View view = mContext.getLayoutInflater().inflate(R.layout.dict_global_country_num_item, null);
        ImageView voiceView = (ImageView) view.findViewById(R.id.im_voice);
        final TextView titleTextView = (TextView) view.findViewById(R.id.tv_vote_title);
        final TextView voteTextView = (TextView) view.findViewById(R.id.tv_vote_num);
        LinearLayout voteDetalLayout = (LinearLayout) view.findViewById(R.id.lv_vote_detail);
        ImageView arrawView = (ImageView) view.findViewById(R.id.im_arrow);
        LinearLayout voteLayout = (LinearLayout) view.findViewById(R.id.lv_vote);

        final TextView voteView = (TextView) view.findViewById(R.id.tv_vote);
        final TextView opposeView = (TextView) view.findViewById(R.id.tv_oppose);
        TextView shareView = (TextView) view.findViewById(R.id.tv_share);

        voteTextView.setText(String.valueOf(countryItem.getVotes()));
        titleTextView.performClick();
        // The title names the speaker as female when sex is "f" and as male for any other value,
        // followed by the country name.
        String titleText = String.format(mContext.getResources().getString(R.string.phonetic_vote_tip), countryItem
                .getSex().equals("f") ? mContext.getResources().getString(R.string.female) : mContext.getResources()
                .getString(R.string.male), countryItem.getCountryZH());
        titleTextView.setText(titleText);
        mContext.showVoteView(voteView, voteTextView, countryItem.getVotes(), false);
        phoneticsLayout.addView(view);
        final String voiceUrl = PHONETIC_VOICE_URL + countryItem.getVoiceId();

        voteDetalLayout.setOnClickListener(new VoteShowClickListener(voteLayout, arrawView));
        // Both vote buttons get the same listener type and the same views, differing only in the
        // value passed: -1 for oppose, 1 for vote.
        opposeView.setOnClickListener(new PhoneticBaseActivity.VoteClickListener(mContext, titleTextView, voteView, opposeView,
                voteTextView, lang, countryItem, -1, word));
        voteView.setOnClickListener(new PhoneticBaseActivity.VoteClickListener(mContext, titleTextView, voteView, opposeView,
                voteTextView, lang, countryItem, 1, word));

        shareView.setOnClickListener(new PhoneticBaseActivity.ShareClickListener(mContext, countryItem.getCountryZH(), voiceUrl, word));
        voiceView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Stats.doEventStatistics("phonetic", "phonetic_icon_click", "list");
                Pronouncer.getInstance().asyncPronounceSentence(voiceUrl);
            }
        });
    }

    /**
     * Cached child views of one language row, kept in its tag.
     */
    private final class ViewHolder {
        TextView languageTextView;
        LinearLayout phoneticsLayout;
        View dividerView;
        TextView foldTextView;
    }

    /**
     * Toggles one entry's vote panel and its arrow icon. It closes whichever other panel was
     * opened last, so at most one stays open through these clicks.
     */
    private class VoteShowClickListener implements View.OnClickListener {

        private LinearLayout voteLayout = null;
        private ImageView arrayView = null;

        public VoteShowClickListener(LinearLayout voteLayout, ImageView arrayView) {
            this.voteLayout = voteLayout;
            this.arrayView = arrayView;
        }

        @Override
        public void onClick(View v) {

            // The previous panel is closed only if it belongs to another entry; clicking the same
            // entry falls through to the toggle below.
            if (lastVoteLayout != null && lastArrayView != null && lastVoteLayout != voteLayout) {
                lastArrayView.setImageResource(R.drawable.dict_down_icon);
                lastVoteLayout.setVisibility(View.GONE);
            }

            if (voteLayout.getVisibility() == View.VISIBLE) {
                arrayView.setImageResource(R.drawable.dict_down_icon);
                voteLayout.setVisibility(View.GONE);
            } else {
                arrayView.setImageResource(R.drawable.dict_up_icon);
                voteLayout.setVisibility(View.VISIBLE);
            }

            // Recorded even when the panel was just closed; a later click elsewhere then hides it
            // again, which has no visible effect.
            lastVoteLayout = voteLayout;
            lastArrayView = arrayView;
        }

    }
}

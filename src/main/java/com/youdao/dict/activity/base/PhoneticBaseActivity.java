/*
 * Base for screens that list pronunciation recordings by country, with endorse, oppose and share
 * buttons. VoteClickListener updates the item and its views at once, then asks the subclass to
 * send the vote through excuteVoteTask. VoteTask is a background request that sends one vote.
 * ShareClickListener fills a string resource with the country, word and recording address and
 * passes the result to the public share call. Subclasses draw the vote and oppose views through
 * the two show methods.
 */
package com.youdao.dict.activity.base;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.youdao.common.log.YLog;
import com.youdao.common.network.YDUrl;
import com.youdao.dict.DictSetting;
import com.youdao.dict.R;
import com.youdao.dict.activity.DictBaseActivity;
import com.youdao.dict.common.HttpBase;
import com.youdao.dict.common.utils.UserTask;
import com.youdao.dict.model.GlobalPhoneticCountryItem;
import com.youdao.dict.share.PublicShare;
import com.youdao.dict.statistics.Stats;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public abstract class PhoneticBaseActivity extends DictBaseActivity {
	
	/**
	 * The placeholders are filled in this order: encoded word, language, item id, vote type. The
	 * int type is printed in decimal, for example 1 for an endorse.
	 */
	private static final String PHONETIC_VOTE_URL = DictSetting.INDEX_MAIN_URL + "mvoice?method=updateVote&word=%s&lang=%s&id=%s&type=%s";
	
    /**
     * 投票按钮监听器
     */
    public static class VoteClickListener implements View.OnClickListener {

    	private PhoneticBaseActivity context = null;
        private TextView voteView = null;
        private TextView opposeView = null;
        private TextView voteNumView = null;
        private String lang = null;
        private GlobalPhoneticCountryItem globalPhoneticCountryItem = null;
        private String word = null;
        private int type;

        /**
         * titleTextView is accepted but not stored.
         */
        public VoteClickListener(PhoneticBaseActivity context, TextView titleTextView,
                TextView voteView, TextView opposeView, TextView voteNumView, String lang,
                GlobalPhoneticCountryItem globalPhoneticCountryItem, int type, String word) {
            super();
            this.context = context;
            this.voteView = voteView;
            this.opposeView = opposeView;
            this.voteNumView = voteNumView;
            this.lang = lang;
            this.globalPhoneticCountryItem = globalPhoneticCountryItem;
            this.type = type;
            this.word = word;
        }

        @Override
        public void onClick(View v) {
            // 1 means endorse; any other type counts as oppose. An endorse raises the count at
            // once, for example from 4 to 5, and disables the oppose button. An oppose disables
            // the vote button instead.
            if (type == 1) {
                globalPhoneticCountryItem.setVotes(globalPhoneticCountryItem.getVotes() + 1);
                globalPhoneticCountryItem.setEndorse(true);
                context.showVoteView(voteView, voteNumView, globalPhoneticCountryItem.getVotes(), true);
                opposeView.setEnabled(false);
                Stats.doEventStatistics("phonetic", "phonetic_list_endorse_click", null);
            } else {
                globalPhoneticCountryItem.setOppose(true);
                context.showOpposeView(opposeView, true);
                voteView.setEnabled(false);
                Stats.doEventStatistics("phonetic", "phonetic_list_oppose_click", null);
            }
            // Sent after the local update whatever the outcome, and the result of the request is
            // never used to roll the local change back.
            context.excuteVoteTask(word, lang, globalPhoneticCountryItem, type);
        }
    }
    
    /**
     * 分享按钮监听器
     */
    public static class ShareClickListener implements View.OnClickListener {
        private Context context;
        private String countryZH = null;
        private String voiceUrl = null;
        private String word = null;

        public ShareClickListener(Context context, String countryZH, String voiceUrl, String word) {
            super();
            this.context = context;
            this.countryZH = countryZH;
            this.voiceUrl = voiceUrl;
            this.word = word;
        }

        @Override
        public void onClick(View v) {
            PublicShare.sharePublic(
                    context,
                    String.format(context.getResources().getString(R.string.phonetic_share_msg),
                            countryZH, word, voiceUrl));
            Stats.doEventStatistics("phonetic", "phonetic_list_share_click", null);
        }
    }
    
    public abstract void showVoteView(TextView voteView, TextView voteNumView, int votes, boolean endorsed);
    
    public abstract void showOpposeView(TextView opposeView, boolean highLight);
    
    public abstract void excuteVoteTask(String word, String lang, GlobalPhoneticCountryItem globalPhoneticCountryItem, int type);
    
    /**
     * 投票task
     */
    public class VoteTask extends UserTask<Void, Void, Void> {
        private String word = null;
        private String lang = null;
        private GlobalPhoneticCountryItem globalPhoneticCountryItem = null;
        private int type;

        public VoteTask(String word, String lang,
                GlobalPhoneticCountryItem globalPhoneticCountryItem, int type) {
            this.word = word;
            this.lang = lang;
            this.globalPhoneticCountryItem = globalPhoneticCountryItem;
            this.type = type;
        }

        @Override
        public Void doInBackground(Void... param) {
            // Sends nothing when the word or language is empty. The server response is never read
            // and the task always yields null.
            if (!TextUtils.isEmpty(word) && !TextUtils.isEmpty(lang)) {
                try {
                    String url =
                            String.format(PHONETIC_VOTE_URL,
                                    URLEncoder.encode(word, "utf-8"), lang, globalPhoneticCountryItem.getId(), type);
                    YDUrl ydUrl = new YDUrl.Builder(url).build();
                    new HttpBase(HttpBase.CacheType.DISABLE).getRaw(ydUrl.toUrlString(true));
                } catch (UnsupportedEncodingException e) {
                    YLog.d(this, "VoteTask error with message : " + e.getMessage());
                } catch (IOException e) {
                    YLog.d(this, "VoteTask error with message : " + e.getMessage());
                }
            }
            return null;
        }
    }
}

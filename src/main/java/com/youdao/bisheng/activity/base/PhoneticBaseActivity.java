/*
 * Serves as the base for pronunciation screens where users endorse, oppose or share a country's
 * recording of a word. VoteClickListener updates the item and its views at once, then hands off to
 * the subclass's excuteVoteTask. VoteTask builds the vote URL and sends an uncached GET whose
 * response is ignored. ShareClickListener fills a resource template with the country, word and
 * voice URL and passes it to PublicShare. Subclasses decide how vote and oppose views are drawn
 * and how the network call is run.
 */
package com.youdao.bisheng.activity.base;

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
import java.net.URLEncoder;

/**
 * 国际音标Activity基类
 *
 *
 */
public abstract class PhoneticBaseActivity extends DictBaseActivity {
	/**
	 * The placeholders are filled in order with the URL-encoded word, lang, the item id and type.
	 * String.format prints the int type as decimal, so type 1 gives "&type=1".
	 */
	private static final String PHONETIC_VOTE_URL = DictSetting.INDEX_MAIN_URL
			+ "mvoice?method=updateVote&word=%s&lang=%s&id=%s&type=%s";

	public abstract void excuteVoteTask(String word, String lang,
			GlobalPhoneticCountryItem item, int type);

	public abstract void showVoteView(TextView voteView, TextView voteNumView,
			int votes, boolean bVote);

	public abstract void showOpposeView(TextView opposeView, boolean bOppose);

	/**
	 * 投票点击事件监听器
	 * 
	 */
	public static class VoteClickListener implements View.OnClickListener {
		/**
		 * The activity is needed to redraw the views through its abstract show methods and to
		 * start the request.
		 */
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
		public VoteClickListener(PhoneticBaseActivity context,
				TextView titleTextView, TextView voteView, TextView opposeView,
				TextView voteNumView, String lang,
				GlobalPhoneticCountryItem globalPhoneticCountryItem, int type,
				String word) {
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
			// Type 1 endorses: votes goes from, say, 4 to 5, the item is marked endorsed, 5 is
			// shown and the oppose view is disabled. Any other type opposes and disables the vote
			// view. Both branches change the UI before any network call.
			if (type == 1) {
				globalPhoneticCountryItem.setVotes(globalPhoneticCountryItem
						.getVotes() + 1);
				globalPhoneticCountryItem.setEndorse(true);
				context.showVoteView(voteView, voteNumView,
						globalPhoneticCountryItem.getVotes(), true);
				opposeView.setEnabled(false);
				Stats.doEventStatistics("phonetic", "phonetic_list_endorse_click", null);
			} else {
				globalPhoneticCountryItem.setOppose(true);
				context.showOpposeView(opposeView, true);
				voteView.setEnabled(false);
				Stats.doEventStatistics("phonetic", "phonetic_list_oppose_click", null);
			}

			// Called for both types, after the local state has already changed.
			context.excuteVoteTask(word, lang, globalPhoneticCountryItem, type);
		}
	}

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
			// An empty word or lang sends nothing, and the task simply returns null.
			if (!TextUtils.isEmpty(word) && !TextUtils.isEmpty(lang)) {
				try {
					// Encoding keeps spaces and non-ASCII text valid in the query. For example,
					// "ice cream" becomes "ice+cream".
					String encodeKeyfrom = URLEncoder.encode(word, "utf-8");

					String urlStr = String.format(PHONETIC_VOTE_URL,
							encodeKeyfrom, lang, globalPhoneticCountryItem
									.getId(), type);
					YDUrl url = new YDUrl.Builder(urlStr).build();
					HttpBase httpBase = new HttpBase(
							HttpBase.CacheType.DISABLE);
					httpBase.getRaw(url.toUrlString(true));
				} catch (IOException e) {
					// Only IOException is caught. The failure is logged at debug level, and the
					// optimistic UI change is not undone.
					YLog.d(this, "VoteTask error with message : " + e.getMessage());
				}
			}
			return null;
		}
	}

	/**
	 * 分享点击事件监听器
	 * 
	 */
	public static class ShareClickListener implements View.OnClickListener {
		private Context context;
		private String countryZH = null;
		private String voiceUrl = null;
		private String word = null;

		public ShareClickListener(Context context,
				String countryZH, String voiceUrl, String word) {
			this.context = context;
			this.countryZH = countryZH;
			this.voiceUrl = voiceUrl;
			this.word = word;
		}

		@Override
		public void onClick(View v) {
			// The resource template takes the country, the word and the voice URL, in that order.
			PublicShare.sharePublic(context, String.format(
					context.getResources().getString(
					R.string.phonetic_share_msg), countryZH, word,
					voiceUrl));
			Stats.doEventStatistics("phonetic",
					"phonetic_list_share_click", null);
		}
	}
}

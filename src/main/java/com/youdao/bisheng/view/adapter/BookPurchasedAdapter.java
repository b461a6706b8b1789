/*
 * Binds purchased-book entries (Protos.MsgLibInfo) into rows that show the buy date, the title,
 * the author and a cover loaded through the given ImageLoader. Rows follow the BaseListAdapter
 * pattern: a ViewHolder injected from @ViewId fields is stored as the row tag and read back on
 * each bind. Several click and touch listeners log a StatisticAgent action and then open the
 * reader or the detail page for the id held in the clicked view's tag.
 */
package com.youdao.bisheng.view.adapter;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.youdao.bisheng.protobuf.Protos;
import com.youdao.bisheng.service.StatisticAgent;
import com.youdao.bisheng.utils.ActivityUtils;
import com.youdao.common.log.YLog;
import com.youdao.dict.R;
import com.youdao.mdict.activities.base.Injector;
import com.youdao.mdict.annotation.ViewId;
import com.youdao.mdict.widgets.YDNetworkImageView;
import com.youdao.ydvolley.toolbox.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class BookPurchasedAdapter extends BaseListAdapter<Protos.MsgLibInfo> {

	private ImageLoader imageLoader;
	private Map<Integer, String> bookIdMap = new HashMap<Integer, String>();

	public BookPurchasedAdapter(Context context, ImageLoader imageLoader) {
		super(context);
		this.imageLoader = imageLoader;
	}

	@Override
	protected int getReusableViewId() {
		return R.id.adapter_book_purchased;
	}

	@Override
	protected View newView(ViewGroup parent) {
		View convertView = inflater.inflate(R.layout.adapter_book_purchased, parent, false);
		ViewHolder holder = new ViewHolder();
		Injector.inject(holder, convertView);
		convertView.setTag(holder);
		return convertView;
	}

	@Override
	protected View bindView(int position, View convertView) {
		final ViewHolder holder = (ViewHolder) convertView.getTag();
		final Protos.MsgLibInfo libInfo = getItem(position);

		try {
			// createTime is read as milliseconds since the epoch and shown as yyyy-MM-dd in the
			// default locale. On any failure the message is logged and the buy time text is left
			// as it was, which on a recycled row is the previous book's date.
			Date buyDate = new Date(libInfo.getMeta().getCreateTime());
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
			String buyDateStr = format.format(buyDate);
			holder.buyTime.setText(buyDateStr);
		} catch (Exception e) {
			YLog.d(this, e.getMessage());
		}
		// Titles over 10 characters get a line break after the tenth character, and the result,
		// break included, is cut to 20 characters plus "...". For example, a 25-character title
		// becomes 10 characters, a break, 9 characters and "...".
		if (libInfo.getMeta().getTitle() != null && libInfo.getMeta().getTitle().length() > 10) {
			String title = libInfo.getMeta().getTitle().substring(0, 10) + "\n" + libInfo.getMeta().getTitle().substring(10);
			if (title.length() < 12) {
				title = title.replace("\n", "");
			}
			if (title.length() > 20) {
				title = title.substring(0, 20).concat("...");
			}
			holder.title.setText(title);
		} else {
			holder.title.setText(libInfo.getMeta().getTitle());
		}
		holder.author.setText(libInfo.getMeta().getAuthor());

		// The app-specific cover URL is preferred; the general cover URL is used when it is null
		// or empty.
		if (libInfo.getMeta().getCoverHrefAsapp() != null && libInfo.getMeta().getCoverHrefAsapp().length() > 0) {
			holder.cover.setImageUrl(libInfo.getMeta().getCoverHrefAsapp(),imageLoader);
		} else {
			holder.cover.setImageUrl(libInfo.getMeta().getCoverHref(), imageLoader);
		}

		libInfo.getId();
		return convertView;
	}

	private static class ViewHolder {
		@ViewId(R.id.text_view_title)
		public TextView title;

		@ViewId(R.id.text_view_buy_time)
		public TextView buyTime;

		@ViewId(R.id.text_view_author)
		public TextView author;

		@ViewId(R.id.web_image_view_cover)
		public YDNetworkImageView cover;
	}

	private View.OnClickListener listenerForRead = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			StatisticAgent.addAction(
					"toReadBook",
					(String) v.getTag(0),
					null);
			String[] bookCode = ((String) v.getTag()).split("@_@");
			if (bookCode.length < 2) {
				ActivityUtils.viewBookReader(getContext(), bookCode[0], "");
			} else
				ActivityUtils.viewBookReader(getContext(), bookCode[0], bookCode[1]);
		}

	};

	/**
	 * Swaps the read background on press and release; returning false leaves the event unconsumed,
	 * so the view's own click handling still runs.
	 */
	private View.OnTouchListener onTouchListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				v.setBackgroundResource(R.drawable.bisheng_read);
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				v.setBackgroundResource(R.drawable.bisheng_tast_read);
			}
			return false;
		}
	};

	/**
	 * Logs fromDownload2Detail and opens the detail page for the id in the view's tag; the update
	 * and download listeners below do exactly the same.
	 */
	private View.OnClickListener listenerForDetail = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			StatisticAgent.addAction(
					"fromDownload2Detail",
					"",
					null);
			ActivityUtils.viewDetail(getContext(), (String) v.getTag());
		}

	};

	private View.OnClickListener listenerForUpdate = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			StatisticAgent.addAction(
					"fromDownload2Detail",
					"",
					null);
			ActivityUtils.viewDetail(getContext(), (String) v.getTag());

		}

	};

	private View.OnClickListener listenerForDownload = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			StatisticAgent.addAction(
					"fromDownload2Detail",
					"",
					null);
			ActivityUtils.viewDetail(getContext(), (String) v.getTag());
		}

	};

	private Context getContext() {
		return context;
	}
}

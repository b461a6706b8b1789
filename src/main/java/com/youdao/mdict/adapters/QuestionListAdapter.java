/*
 * Binds Question items to reusable list rows, keeping the looked-up child views in a Holder stored
 * on the row's tag. Follow and answer counts are shortened by getNumString. Tapping a row's icon
 * opens WendaPersonalCenterActivity for that question's author uid.
 */
package com.youdao.mdict.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.youdao.bisheng.view.adapter.BaseListAdapter;
import com.youdao.dict.R;
import com.youdao.mdict.activities.WendaPersonalCenterActivity;
import com.youdao.mdict.imageloader.YDImageLoader;
import com.youdao.mdict.models.Question;
import com.youdao.mdict.widgets.YDNetworkImageView;

import java.text.DecimalFormat;

public class QuestionListAdapter extends BaseListAdapter<Question> {
	private YDImageLoader mImageLoader = null;
	/**
	 * With "###.00", two decimals are always printed, so 1.5 formats as "1.50".
	 */
	DecimalFormat mDecimalFormat = new DecimalFormat("###.00");

	public QuestionListAdapter(Context ctx, YDImageLoader imageLoader) {
		super(ctx);
		mImageLoader = imageLoader;
	}

	/**
	 * Counts above 1000 become thousands with a "k" suffix: 1500 → 1.5 → "1.50k". A count of
	 * exactly 1000 is not above the limit and stays "1000".
	 */
	private String getNumString(long num) {
		return num > 1000 ? mDecimalFormat.format(num / 1000.0) + "k"
				: String.valueOf((int) num);
	}

	@Override
	protected View bindView(final int position, View view) {
		Holder holder;
		// A null tag means the row is freshly inflated, so its children are looked up once and
		// cached.
		if (view.getTag() == null) {
			holder = new Holder();
			holder.icon = (YDNetworkImageView) view.findViewById(R.id.icon);
			holder.title = (TextView) view.findViewById(R.id.title);
			holder.followNum = (TextView) view.findViewById(R.id.follow);
			holder.answerNum = (TextView) view.findViewById(R.id.answer);
			view.setTag(holder);
		} else {
			holder = (Holder) view.getTag();
		}

		Question item = getItem(position);

		holder.icon.setDefaultImageResId(R.drawable.icon_logined);
		holder.icon.setImageUrl(item.getUser().avatar, mImageLoader);
		// A new listener is set on every bind, so a recycled row opens the author of the item it
		// now shows, not the earlier one.
		holder.icon.setOnClickListener(new OnIconClickListener(context, item.getUser().uid));
		holder.title.setText(item.title);
		holder.followNum.setText(getNumString(item.follow));
		holder.answerNum.setText(getNumString(item.answer));

		return view;
	}

	@Override
	protected int getReusableViewId() {
		return R.layout.question_list_item;
	}

	@Override
	protected View newView(ViewGroup parent) {
		// Inflated with no parent, so the layout params in the row's root layout are not applied
		// from a parent.
		return inflater.inflate(getReusableViewId(), null);
	}

	class Holder {
		public YDNetworkImageView icon;
		public TextView title;
		public TextView followNum;
		public TextView answerNum;
	}
	
	
	private class OnIconClickListener implements View.OnClickListener {
		
		private String uid;
		private Context context;
		
		public OnIconClickListener(Context context, String uid) {
			this.context = context;
			this.uid = uid;
		}
		
		@Override
		public void onClick(View v) {

			WendaPersonalCenterActivity.startActivity(context, uid);
		}

	}
}

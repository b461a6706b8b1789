/*
 * Shows a list of gifts inside a LinearLayout, or a tip line when the list is null (network
 * message) or empty (loading message). An anonymous BaseAdapter reads the shared gifts list and
 * binds each row through a GiftItemHolder. It picks badge, colours and button from the gift's
 * available status: 1 taken, 2 none left, 3 expired. Tapping a row's info area expands it and
 * folds every other gift. The code button either copies a taken code and asks through showDialog
 * whether to open or download the game via the DownloadOrOpenGame callback, or opens a
 * GiftGetCodeDialog for the gift.
 */
package com.netease.atm.sdk.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.netease.atm.sdk.meta.Gift;
import com.netease.atm.sdk.util.AppUtil;
import com.netease.atm.sdk.util.ResourceUtil;
import com.netease.atm.sdk.util.SDKLogger;
import com.netease.atm.sdk.util.StringUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class GameGiftLayout extends LinearLayout {

	/**
	 * Callback run when the user confirms the dialog shown after a code is copied.
	 */
	public interface DownloadOrOpenGame {

		public void downloadOrOpren();
	}

	/**
	 * Shared by init and the adapter; replaced by reference on each setGifts and may be null after
	 * a null argument.
	 */
	private List<Gift> gifts = new ArrayList<Gift>();

	private ListView listView;

	private TextView tipView;

	/**
	 * Created once per layout and reused for every gift whose code is not yet taken.
	 */
	private GiftGetCodeDialog codeGetDialog;

	private LayoutInflater inflater;

	private DownloadOrOpenGame mListener;

	/**
	 * Set through setPackageName; while blank, showDialog shows nothing.
	 */
	private String mPackageName;

	public GameGiftLayout(Context context, DownloadOrOpenGame openGame) {
		super(context);

		inflater = LayoutInflater.from(context);

		// Inflates straight into this layout, so the findViewById calls below search the inflated
		// children.
		inflater.inflate(ResourceUtil.getTypeLayout(context, "atm_gift_list"),
				this);

		codeGetDialog = new GiftGetCodeDialog(getContext());
		listView = (ListView) findViewById(ResourceUtil.getTypeId(context,
				"atm_gift_package_listview"));
		tipView = (TextView) findViewById(ResourceUtil.getTypeId(context,
				"atm_gift_list_tip"));
		// adapter is a field initializer, which runs before this constructor body, so it is
		// already set here.
		listView.setAdapter(this.adapter);
		init(gifts);
		mListener = openGame;
	}

	public void setGifts(List<Gift> gifts) {
		init(gifts);
	}

	/**
	 * Hides both views first so that afterwards exactly one of them is visible.
	 */
	private void init(List<Gift> agifts) {
		this.gifts = agifts;
		this.listView.setVisibility(GONE);
		this.tipView.setVisibility(GONE);
		if (gifts == null) {
			this.tipView.setVisibility(VISIBLE);
			this.tipView.setText("你的网络有问题，请检查你的网络设置");
			// Returns before notifying, so the adapter is not asked to rebind from a null list
			// here.
			return;
		}
		if (gifts.size() == 0) {
			this.tipView.setVisibility(VISIBLE);
			this.tipView.setText("礼包还在努力加载中，请稍后......");
		} else {
			this.listView.setVisibility(VISIBLE);
		}
		// Tells the list the backing data changed so visible rows are rebound.
		this.adapter.notifyDataSetChanged();
	}

	private BaseAdapter adapter = new BaseAdapter() {

		// One formatter per adapter; each row shows its range as yyyy.MM.dd-yyyy.MM.dd.
		private SimpleDateFormat dateFormat = new SimpleDateFormat(
				"yyyy.MM.dd", Locale.CHINESE);

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			GiftItemHolder holder = null;
			// View recycling: children are inflated and looked up only for a new row, otherwise
			// the holder stored in the tag is reused.
			if (convertView == null) {
				holder = new GiftItemHolder();
				convertView = inflater.inflate(ResourceUtil.getTypeLayout(
						parent.getContext(), "atm_gift_item"), null);
				holder.atm_gift_status = (ImageView) convertView
						.findViewById(ResourceUtil.getTypeId(
								parent.getContext(), "atm_gift_status"));
				holder.atm_gift_picture = (BasicImageView) convertView
						.findViewById(ResourceUtil.getTypeId(
								parent.getContext(), "atm_gift_picture"));
				holder.atm_gift_name = (TextView) convertView
						.findViewById(ResourceUtil.getTypeId(
								parent.getContext(), "atm_gift_name"));
				holder.atm_gift_leftcount_tip = (TextView) convertView
						.findViewById(ResourceUtil.getTypeId(
								parent.getContext(), "atm_gift_leftcount_tip"));
				holder.atm_gift_leftcount = (TextView) convertView
						.findViewById(ResourceUtil.getTypeId(
								parent.getContext(), "atm_gift_leftcount"));
				holder.atm_gift_valid_data_range_tip = (TextView) convertView
						.findViewById(ResourceUtil.getTypeId(
								parent.getContext(),
								"atm_gift_valid_data_range_tip"));
				holder.atm_gift_valid_data_range = (TextView) convertView
						.findViewById(ResourceUtil.getTypeId(
								parent.getContext(), "atm_gift_valid_data_range"));
				holder.atm_gift_detail_tip = (TextView) convertView
						.findViewById(ResourceUtil.getTypeId(
								parent.getContext(), "atm_gift_detail_tip"));
				holder.atm_gift_detail = (TextView) convertView
						.findViewById(ResourceUtil.getTypeId(
								parent.getContext(), "atm_gift_detail"));
				holder.atm_gift_use_desc_tip = (TextView) convertView
						.findViewById(ResourceUtil.getTypeId(
								parent.getContext(), "atm_gift_use_desc_tip"));
				holder.atm_gift_use_desc = (TextView) convertView
						.findViewById(ResourceUtil.getTypeId(
								parent.getContext(), "atm_gift_use_desc"));
				holder.atm_gift_code_content = (TextView) convertView
						.findViewById(ResourceUtil.getTypeId(
								parent.getContext(), "atm_gift_code_content"));
				holder.atm_gift_code_get_btn = (TextView) convertView
						.findViewById(ResourceUtil.getTypeId(
								parent.getContext(), "atm_gift_code_get_btn"));
				holder.atm_gift_other_info = convertView
						.findViewById(ResourceUtil.getTypeId(
								parent.getContext(), "atm_gift_other_info"));
				holder.atm_gift_info = convertView
						.findViewById(ResourceUtil.getTypeId(
								parent.getContext(), "atm_gift_info"));
				convertView.setTag(holder);
			} else {
				holder = (GiftItemHolder) convertView.getTag();
			}
			// Runs for new and recycled rows alike, so initHolder must reset every property it may
			// change.
			initHolder(position, holder);
			return convertView;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public Object getItem(int position) {
			return gifts.get(position);
		}

		@Override
		public int getCount() {
			return gifts.size();
		}

		// Binds one gift into a row. Listeners are set again on each bind because a recycled row
		// would otherwise still refer to the gift it showed before.
		private void initHolder(final int position, GiftItemHolder holder) {
			final Gift gift = gifts.get(position);
			holder.atm_gift_other_info.setVisibility(gift.isFolded() ? GONE
					: VISIBLE);
			final Context context = getContext();
			holder.atm_gift_info.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					foldSwitch(gift);
				}
			});
			holder.atm_gift_code_get_btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// 1：已领取
					if (gift.getAvailableStatus() == 1) {
						copy2Clipboard(gift.getTakenCode());
						showDialog();
					}else{
						showCodeGetDlg(gift);					
					}
				}
			});
			
			// Restores the default colours first; a recycled row may still carry the grey set by
			// setUnavailableColor.
			setTextColor(holder.atm_gift_name,"atm_color_gift_title");
			setTextColor(holder.atm_gift_leftcount_tip,"atm_color_gift_available");
			setTextColor(holder.atm_gift_leftcount,"atm_color_gift_red");
			setTextColor(holder.atm_gift_valid_data_range_tip,"atm_color_gift_available");
			setTextColor(holder.atm_gift_valid_data_range,"atm_color_gift_available");
			setTextColor(holder.atm_gift_detail_tip,"atm_color_black");
			setTextColor(holder.atm_gift_detail,"atm_color_gift_available");
			setTextColor(holder.atm_gift_use_desc_tip,"atm_color_black");
			setTextColor(holder.atm_gift_use_desc,"atm_color_gift_available");
			
			holder.atm_gift_picture.loadByUrl(gift.getPicture());
			// 0 means no status badge; only statuses 1 to 3 assign one.
			int giftStatusResId = 0;
			// Defaults for a claimable gift: button visible with the claim label, code hidden; the
			// cases below override them.
			holder.atm_gift_code_get_btn.setVisibility(View.VISIBLE);
			holder.atm_gift_code_content.setVisibility(View.GONE);
			holder.atm_gift_code_get_btn.setText("领取礼包码");
			switch (gift.getAvailableStatus()) {
			case 1: // 已领取
				// With nothing left the count drops the red colour for the normal one.
				if(gift.getLeftCount() <=0){
					setTextColor(holder.atm_gift_leftcount,"atm_color_gift_available");
				}
				giftStatusResId = ResourceUtil.getTypeDrawable(context,"atm_gift_status_taken");
				holder.atm_gift_code_content.setVisibility(View.VISIBLE);
				holder.atm_gift_code_get_btn.setText("复制礼包码");
				break;
			case 2: // 已领完
				// Writes 0 into the model itself, so the count shows 0 whatever value the gift
				// held.
				gift.setLeftCount(0);
				giftStatusResId = ResourceUtil.getTypeDrawable(context,"atm_gift_status_nocount");
				holder.atm_gift_code_get_btn.setVisibility(View.GONE);
				setUnavailableColor(holder);
				break;
			case 3: // 已过期
				giftStatusResId = ResourceUtil.getTypeDrawable(context,"atm_gift_status_outdate");
				holder.atm_gift_code_get_btn.setVisibility(View.GONE);
				setUnavailableColor(holder);
				break;
			default:
				break;
			}
			if(giftStatusResId > 0){
				holder.atm_gift_status.setImageResource(giftStatusResId);
				holder.atm_gift_status.setVisibility(VISIBLE);				
			}else{
				holder.atm_gift_status.setVisibility(GONE);	
			}
			holder.atm_gift_name.setText(gift.getName());
			holder.atm_gift_leftcount.setText(gift.getLeftCount() + "");
			
			// Start and end times go to the Date constructor, which reads them as milliseconds
			// since the epoch.
			String validDateRange = dateFormat.format(new Date(gift
					.getStartTime()))
					+ "-"
					+ dateFormat
							.format(new Date(gift.getEndTime()));
			holder.atm_gift_valid_data_range.setText(validDateRange);
			holder.atm_gift_detail.setText(gift.getDetail());
			holder.atm_gift_use_desc.setText(gift.getDescription());
			// Filled for every gift but visible only for status 1.
			holder.atm_gift_code_content.setText("礼包码 : "
					+ gift.getTakenCode());
		}
		
		// Greys out every text field of a row whose gift cannot be claimed.
		private void setUnavailableColor(GiftItemHolder holder){
			setTextColor(holder.atm_gift_name,"atm_color_gift_unavailable");
			setTextColor(holder.atm_gift_leftcount_tip,"atm_color_gift_unavailable");
			setTextColor(holder.atm_gift_leftcount,"atm_color_gift_unavailable");
			setTextColor(holder.atm_gift_valid_data_range_tip,"atm_color_gift_unavailable");
			setTextColor(holder.atm_gift_valid_data_range,"atm_color_gift_unavailable");
			setTextColor(holder.atm_gift_detail_tip,"atm_color_gift_unavailable");
			setTextColor(holder.atm_gift_detail,"atm_color_gift_unavailable");
			setTextColor(holder.atm_gift_use_desc,"atm_color_gift_unavailable");
			setTextColor(holder.atm_gift_use_desc_tip,"atm_color_gift_unavailable");
		}

		// Toggles the tapped gift and folds all others, so at most one stays open. If A is open
		// and B is tapped, B opens and A folds; tapping an open A folds everything.
		private void foldSwitch(Gift currentGift) {
			currentGift.setFolded(!currentGift.isFolded());
			for (Gift gift : gifts) {
				if (currentGift != gift) {
					gift.setFolded(true);
				}
			}
			this.notifyDataSetChanged();
		}

	};

	private void showCodeGetDlg(Gift gift) {
		this.codeGetDialog.show(gift, adapter);
	}

	@SuppressLint("NewApi")
	public void copy2Clipboard(String content) {
		// Above API level 11 uses android.content.ClipboardManager, otherwise the older
		// android.text one; both receive the plain text.
		if (Build.VERSION.SDK_INT > 11) {
			android.content.ClipboardManager c = (android.content.ClipboardManager) this
					.getContext().getSystemService(
							Context.CLIPBOARD_SERVICE);
			c.setText(content); 
		} else {
			android.text.ClipboardManager c = (android.text.ClipboardManager) this
					.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
			c.setText(content);
		}
	}

	/**
	 * Caches a row's child views so recycled rows skip the findViewById calls; stored as the row
	 * view's tag.
	 */
	class GiftItemHolder {
		ImageView atm_gift_status;
		BasicImageView atm_gift_picture;
		TextView atm_gift_name;
		TextView atm_gift_leftcount_tip;
		TextView atm_gift_leftcount;
		TextView atm_gift_valid_data_range_tip;
		TextView atm_gift_valid_data_range;
		TextView atm_gift_detail_tip;
		TextView atm_gift_detail;
		TextView atm_gift_use_desc_tip;
		TextView atm_gift_use_desc;
		TextView atm_gift_code_content;
		TextView atm_gift_code_get_btn;
		View atm_gift_other_info;
		View atm_gift_info;
	}
	
	/**
	 * Resolves a colour resource name to an id through ResourceUtil and applies that colour to the
	 * text.
	 */
	private void setTextColor(TextView textView, String colorIdName){
		textView.setTextColor(getResources().getColor(ResourceUtil.getTypeColor(getContext(), colorIdName)));
	}

	public void setPackageName(String packageName) {
		this.mPackageName = packageName;
	}

	/**
	 * 显示提示框
	 */
	private void showDialog() {

		// With no package name only a log line is written, although the code has already been
		// copied.
		if (StringUtil.isBlank(mPackageName)) {
			SDKLogger.i(GameGiftLayout.class, "game package name is null!");
			return;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
		builder.setTitle("提示");

		// The message offers to open the game when it is installed, otherwise to download it; the
		// positive button calls the same callback in both cases.
		if (AppUtil.isAppInstalled(getContext(), mPackageName)) {
			builder.setMessage("礼包码复制成功！是否打开游戏？");
		} else {
			builder.setMessage("礼包码复制成功！该游戏尚未安装，是否下载安装？");
		}

		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// With no callback the click is only logged before the dialog closes.
				if (mListener != null) {
					mListener.downloadOrOpren();
				} else {
					SDKLogger.i(GameGiftLayout.class, "download listener is null");
				}
				dialog.dismiss();
			}
		});

		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		builder.create().show();
	}

}

/*
 * Binds book items into square shelf cells, with a delete icon, download progress and an update
 * badge on each. The constructor derives one cover size from the screen width, and newView applies
 * it to each cell it inflates. bindView fills a cell in one of two ways. Recommended items get
 * only a cover and a title. Owned books also get download progress and an update check, taken from
 * updateMap or from comparing version numbers. Listeners reach a cell only inside newView, so set
 * them before any cell is created.
 */
package com.youdao.bisheng.view.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.youdao.bisheng.database.BookItem;
import com.youdao.bisheng.protobuf.Protos;
import com.youdao.bisheng.web.download.DownloadInfo;
import com.youdao.dict.R;
import com.youdao.mdict.activities.base.Injector;
import com.youdao.mdict.annotation.ViewId;
import com.youdao.mdict.widgets.YDNetworkImageView;
import com.youdao.ydvolley.toolbox.ImageLoader;

import java.util.HashMap;
import java.util.Map;

/**
 * 书架adapter
 */
public class ShelfAdapter extends BaseListAdapter<BookItem> {

	private ImageLoader imageLoader;
	/**
	 * Static, so the flag is shared by every adapter instance and is read through the static
	 * accessors.
	 */
	private static boolean isAdClickDown = false;
	private boolean isEditMode;

	private View.OnClickListener onDeleteClickListener;
	private View.OnClickListener onCoverClickListener;
	private View.OnLongClickListener onCoverLongClickListener;

	private float coverHeight;
	private float coverShadowHeight;
	/**
	 * Public and static: each new adapter overwrites it with its own cover height.
	 */
	public static float historyHeight;
	private Map<String, UpdateReason> updateMap;
	/**
	 * Per-id counter, kept apart from updateMap.
	 */
	private Map<String, Integer> updateNum;

	/**
	 * Starts an id at 1 on its first call and adds one on each later call.
	 */
	public void addUpdateNum(String id) {
		if (updateNum.containsKey(id)) {
			int num = updateNum.get(id).intValue();
			num++;
			updateNum.put(id, num);
		} else {
			updateNum.put(id, 1);
		}
	}

	public void setImageLoader(ImageLoader imageLoader) {
		this.imageLoader = imageLoader;
	}

	/**
	 * A book flagged here shows the update badge in bindView without any version check.
	 */
	public void setHasNewSeriesUpdate(String id) {
		updateMap.put(id, UpdateReason.HAS_NEW_SERIES);
	}

	/**
	 * Removing an id that is not present changes nothing.
	 */
	public void clearHasNewSeriesUpdate(String id) {
		if (updateMap.containsKey(id)) {
			updateMap.remove(id);
		}
	}

	public float getCoverHeight() {
		return coverHeight;
	}

	public ShelfAdapter(Context context) {
		super(context);
		int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
		float space = context.getResources().getDimension(R.dimen.bisheng_shelf_item_space_left);
		// Three covers share the width after eight side spaces are taken off. For example, width
		// 1080 and space 15 give (1080 - 120) / 3 = 320.
		coverHeight = (screenWidth - 8 * space) / 3;
		historyHeight = coverHeight;
		coverShadowHeight = coverHeight;
		updateMap = new HashMap<String, UpdateReason>();
		updateNum = new HashMap<String, Integer>();
	}

	@Override
	protected int getReusableViewId() {
		return R.id.adapter_shelf;
	}

	public static void setAdClickDown(boolean downloadFlag) {
		isAdClickDown = downloadFlag;
	}

	public static boolean isAdClickDown() {
		return isAdClickDown;
	}

	public boolean isEditMode() {
		return isEditMode;
	}

	public void setIsEditMode(boolean isEditMode) {
		this.isEditMode = isEditMode;
	}

	public void setOnDeleteClickListener(View.OnClickListener onDeleteClickListener) {
		this.onDeleteClickListener = onDeleteClickListener;
	}

	public void setOnCoverClickListener(View.OnClickListener onCoverClickListener) {
		this.onCoverClickListener = onCoverClickListener;
	}

	public void setOnCoverLongClickListener(View.OnLongClickListener onCoverLongClickListener) {
		this.onCoverLongClickListener = onCoverLongClickListener;
	}

	@Override
	protected View newView(ViewGroup parent) {
		// Cover and shadow are forced square at coverHeight. Listeners are attached here only if
		// they are already set, so listeners set later miss cells created earlier.
		View convertView = inflater.inflate(R.layout.adapter_shelf, null);
		ViewHolder holder = new ViewHolder();
		Injector.inject(holder, convertView);
		ViewGroup.LayoutParams lp = holder.coverImage.getLayoutParams();
		lp.height = (int) coverHeight;
		lp.width = (int) coverHeight;
		holder.coverImage.setLayoutParams(lp);
		lp = holder.coverShadow.getLayoutParams();
		lp.height = (int) coverShadowHeight;
		lp.width = (int) coverShadowHeight;
		holder.coverShadow.setLayoutParams(lp);
		holder.title.setFocusable(true);
		holder.title.setFocusableInTouchMode(true);
		convertView.setTag(holder);

		if (onDeleteClickListener != null) {
			holder.deleteIcon.setOnClickListener(onDeleteClickListener);
		}
		if (onCoverClickListener != null) {
			holder.coverShadow.setOnClickListener(onCoverClickListener);
		}
		if (onCoverLongClickListener != null) {
			holder.coverShadow.setOnLongClickListener(onCoverLongClickListener);
		}

		return convertView;
	}

	@Override
	protected View bindView(int position, View convertView) {
		BookItem item = getItem(position);

		ViewHolder holder = (ViewHolder) convertView.getTag();
		BitmapFactory.Options ops = new BitmapFactory.Options();
		ops.inSampleSize = 4;
		// The shadow carries the item and the delete icon carries the position, so the shared
		// listeners can tell which cell was tapped.
		holder.coverShadow.setTag(item);
		holder.coverImage.getUrl();
		if (!item.isRecommend()) {
			Protos.MsgLibInfo libInfo = item.getLibInfo();
			DownloadInfo downloadInfo = item.getDownload();
			boolean isUpdate = updateMap.containsKey(item.getId());

			holder.deleteIcon.setVisibility(isEditMode ? View.VISIBLE : View.GONE);
			holder.deleteIcon.setTag(position);
			// Prefers the app-specific cover and falls back to the plain cover href when that one
			// is null or empty.
			if (libInfo.getMeta().getCoverHrefAsapp() != null
					&& libInfo.getMeta().getCoverHrefAsapp().length() > 0) {
				holder.coverImage.setImageUrl(libInfo.getMeta().getCoverHrefAsapp(), imageLoader);
			} else {
				holder.coverImage.setImageUrl(libInfo.getMeta().getCoverHref(), imageLoader);
			}
			holder.title.setText(libInfo.getMeta().getTitle());

			// Items of type 32 show the V icon and never show a progress bar.
			if (libInfo.getMeta().getType() == 32) {
				holder.vIconView.setVisibility(View.VISIBLE);
				holder.progress.setVisibility(View.GONE);
			} else {
				holder.vIconView.setVisibility(View.GONE);
				// 更新下载的进度条
				if (downloadInfo != null && downloadInfo.getSize() != 0) {
					int percentage = (int) (downloadInfo.getDownloadPosition() * 100 / downloadInfo
							.getSize());
					holder.progress.setProgress(percentage);
				}
				// The bar shows only while a download is loading, paused or waiting, and never in
				// edit mode.
				holder.progress
						.setVisibility(((downloadInfo != null && ((downloadInfo.getDownloadStatus() == DownloadInfo.DownStatus.LOADING)
								|| (downloadInfo.getDownloadStatus() == DownloadInfo.DownStatus.PAUSED) || (downloadInfo
								.getDownloadStatus() == DownloadInfo.DownStatus.WAITING)))
								&& !isEditMode ? View.VISIBLE : View.GONE));

				// With no flag in updateMap, a book counts as updated when its download succeeded
				// and the downloaded version is below the library version. For a series, the first
				// member that meets this ends the loop.
				if (!isUpdate) {
					if (!item.hasSeries()) {
						isUpdate |= downloadInfo != null
								&& item.getDownload().getDownloadStatus() == DownloadInfo.DownStatus.SUCCEED
								&& item.getDownload().getVersion() < item
										.getLibInfo().getStatistic().getVersion();

					} else {
						for (BookItem i : item.getSeries()) {
							isUpdate |= i.getDownload().getDownloadStatus() == DownloadInfo.DownStatus.SUCCEED
									&& i.getDownload().getVersion() < i.getLibInfo()
											.getStatistic().getVersion();
							if (isUpdate)
								break;
						}
					}
				}
			}

			// The badge is hidden in edit mode even when an update exists.
			holder.updateView.setVisibility((isEditMode || !isUpdate) ? View.GONE
					: View.VISIBLE);
		} else {
			if (item.getType() == 32) {
				holder.vIconView.setVisibility(View.VISIBLE);
			} else {
				holder.vIconView.setVisibility(View.GONE);
			}
			holder.deleteIcon.setVisibility(View.GONE);
			holder.coverImage.setImageUrl(item.getCoverHrefAsapp(), imageLoader);
			holder.progress.setVisibility(View.GONE);
			holder.title.setText(item.getTitle());
			holder.updateView.setVisibility(View.GONE);
		}
		return convertView;
	}

	/**
	 * Matches on the download id, so items without a download are skipped. Returns null when
	 * nothing matches.
	 */
	public BookItem getItemById(String id) {
		BookItem book = null;
		for (BookItem item : getItems()) {
			if ((item.getDownload() != null) && item.getDownload().getId().equals(id)) {
				book = item;
				break;
			}
		}
		return book;
	}

	/**
	 * Matches on the library id, unlike getItemById. Returns -1 when no item matches.
	 */
	public int getPositionById(String id) {
		for (int i = 0; i < this.getItemCount(); i++) {
			if (this.getItems().get(i).getLibInfo().getId().equals(id)) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Each annotation names the layout id that Injector.inject uses to fill the field.
	 */
	private static class ViewHolder {
		@ViewId(R.id.web_image_view_cover)
		public YDNetworkImageView coverImage;
		@ViewId(R.id.image_view_delete)
		public ImageView deleteIcon;
		@ViewId(R.id.text_view_title)
		public TextView title;
		@ViewId(R.id.progress_bar)
		public ProgressBar progress;
		@ViewId(R.id.image_view_cover_shadow)
		public ImageView coverShadow;
		@ViewId(R.id.image_icon_v)
		public ImageView vIconView;
		@ViewId(R.id.image_view_update)
		public View updateView;
	}

	/**
	 * Only HAS_NEW_SERIES is stored in this class.
	 */
	private enum UpdateReason {
		DOWNLOAD_UPDATE, HAS_NEW_SERIES
	}
}

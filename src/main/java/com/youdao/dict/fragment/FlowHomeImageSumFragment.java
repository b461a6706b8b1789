/*
 * Shows one content item from a JSON object as a wide image above its title and summary, with an
 * ad marker for ad styles. The item comes from the "data" argument written by newInstance, is
 * replaced in onCreate by saved state when that parses, and can be swapped later through setData.
 * The views come from the data-binding layout in onCreateView, and onRefreshViewsContent fills
 * them only once both the item and the views exist. Image loading is keyed by the item id stored
 * as a view tag, so repeated refreshes and visibility changes do not reload an image already shown
 * for the same id.
 */
package com.youdao.dict.fragment;

import android.content.res.Configuration;
import android.databinding.DataBindingUtil;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.youdao.dict.R;
import com.youdao.dict.controller.TextLineCountObserver;
import com.youdao.dict.databinding.FlowHomeFragmentBinding;
import com.youdao.dict.task.FlowHomeNewUpdateTask;
import com.youdao.dict.widget.EllipsizingTextView;
import com.youdao.mdict.tools.AdUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 顶部是图片，底部是句子的英文和中文文本翻译
 */
public class FlowHomeImageSumFragment extends Fragment {
	/**
	 * Current item; stays null if the argument is missing or unparseable, and every view update
	 * then returns early.
	 */
	JSONObject data;
	private View viewRoot;
	ImageView hugeImageView;
	EllipsizingTextView sentence;
	EllipsizingTextView translate;
	TextView adFlag;

	/**
	 * Stores the item as a string so it survives fragment recreation; the caller must pass a
	 * non-null object, since toString is called on it directly.
	 */
	public static FlowHomeImageSumFragment newInstance(JSONObject json) {
		FlowHomeImageSumFragment f = new FlowHomeImageSumFragment();
		Bundle args = new Bundle();
		args.putString("data", json.toString());
		f.setArguments(args);
		return f;
	}

	/**
	 * If the views are not created yet, the refresh returns early and onCreateView fills them
	 * later from this same field.
	 */
	public void setData(JSONObject data) {
		this.data = data;
		onRefreshViewsContent();
	}

	/**
	 * Does nothing before onCreateView, because hugeImageView is still null then.
	 */
	public void releaseBitmap() {
		if (hugeImageView != null) {
			// 先取出当前图片，清空后再回收
			Drawable drawable = hugeImageView.getDrawable();
			hugeImageView.setImageBitmap(null);
			hugeImageView.setImageDrawable(null);
			if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
				((BitmapDrawable) drawable).getBitmap().recycle();
			}
		}
	}

	/**
	 * Called from both setData and onCreateView, so whichever of the two happens last does the
	 * actual fill.
	 */
	private void onRefreshViewsContent(){
		if (data == null || hugeImageView == null || sentence == null || translate == null) {
			return;
		}
		loadImageIfNecessary();

		sentence.setText(data.optString("title"));
		translate.setText(data.optString("summary"));
		TextLineCountObserver.observer(sentence, translate, 3, 2);

		String style = data.optString("style");
		int adVisibility = FlowHomeNewUpdateTask.HeadStyle.isAdStyle(style) ? View.VISIBLE : View.GONE;
		adFlag.setVisibility(adVisibility);
	}

	/**
	 * Also runs from setUserVisibleHint, which can fire before the fragment is attached or its
	 * views exist, hence the activity and view checks.
	 */
	private void loadImageIfNecessary() {
		if (getActivity() == null || data == null || hugeImageView == null) {
			return;
		}
		String id = data.optString("id");
		JSONArray images = data.optJSONArray("image");
		JSONArray gifs = data.optJSONArray("gif");
		// A missing key gives null here, while an empty array gives an empty string from
		// optString.
		String imageUrl = images == null ? null : images.optString(0);
		String gifUrl = gifs == null ? null : gifs.optString(0);

		// A load starts when the ready tag is absent or false, or when the view holds a different
		// id; for example, ready=true with tag "a" and item id "b" reloads, while ready=true with
		// tag "a" and id "a" skips.
		Object tagImageReady = hugeImageView.getTag(R.id.tag_image_ready);
		if (tagImageReady == null || !(Boolean) tagImageReady
				|| hugeImageView.getTag(R.id.tag_image_id) != null
				&& !hugeImageView.getTag(R.id.tag_image_id).equals(id)) {

			// An empty id leaves the previous id tag in place.
			if (!TextUtils.isEmpty(id)) {
				hugeImageView.setTag(R.id.tag_image_id, id);
			}

			AdUtils.loadAndShowImage(getActivity(), imageUrl, gifUrl, R.drawable.pic_focal_default, hugeImageView);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saving the current item keeps a setData change across recreation, which onCreate then
		// prefers over the original argument.
		if (data != null) {
			outState.putString("data", data.toString());
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			// Arguments are read first. Saved state, when present and parseable, replaces them,
			// since it may hold newer data set through setData.
			this.data = getArguments() == null ? null : new JSONObject(getArguments().getString("data"));
		} catch (JSONException e) {
		}

		if (savedInstanceState != null) {
			try {
				String savedData = savedInstanceState.getString("data");
				if (!TextUtils.isEmpty(savedData)) {
					data = new JSONObject(savedData);
				}
			} catch (JSONException e) {
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {

		FlowHomeFragmentBinding binding = DataBindingUtil.inflate(inflater, R.layout.flow_home_fragment, container, false);
		viewRoot = binding.getRoot();
		hugeImageView = binding.hugephoto;
		sentence = binding.sent;
		translate = binding.trans;
		adFlag = binding.adFlag;

		measureView();
		onRefreshViewsContent();

		return viewRoot;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		measureView();
	}

	/**
	 * Runs on view creation and on configuration change, so the image always spans the current
	 * screen width.
	 */
	private void measureView() {
		if (viewRoot != null) {
			DisplayMetrics dm = getResources().getDisplayMetrics();
			int screenWidth = dm.widthPixels;

			// Keeps a 192:360 aspect ratio; for example, a width of 1080 px gives 192 * 1080 / 360
			// = 576 px.
			int imageViewHeight = (int) (192 * screenWidth / 360f);
			ViewGroup.LayoutParams imageViewParams = hugeImageView.getLayoutParams();
			if (imageViewParams == null) {
				imageViewParams = new ViewGroup.LayoutParams(screenWidth, imageViewHeight);
			} else {
				imageViewParams.width = screenWidth;
				imageViewParams.height = imageViewHeight;
			}
			hugeImageView.setLayoutParams(imageViewParams);
			hugeImageView.invalidate();
		}
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		loadImageIfNecessary();
	}
}

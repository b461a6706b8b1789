/*
 * Shows the first URL in a JSON object's "image" array in a HugePhotoView. newInstance passes the
 * JSON to onCreate as a string argument. setData can replace the data at any time. Both
 * onCreateView and setData use an empty string when the array is absent.
 */
package com.youdao.dict.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.youdao.dict.R;
import com.youdao.dict.widget.HugePhotoView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeImageFragment extends Fragment {
	HugePhotoView hugeImageView;
	JSONObject data;

	public static HomeImageFragment newInstance(JSONObject data) {
		HomeImageFragment f = new HomeImageFragment();

		Bundle args = new Bundle();
		args.putString("data", data.toString());
		f.setArguments(args);

		return f;
	}
	
	/**
	 * If the view does not exist yet, the data is only stored and onCreateView displays it later.
	 */
	public void setData(JSONObject data) {
		this.data = data;
		if (hugeImageView != null) {
			
			JSONArray images = data.optJSONArray("image");
			String imageurl = images != null ? images.optString(0) : "";
			hugeImageView.setImage(imageurl, null);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		try {
			// Arguments are parsed only when data is still null, so data given through setData
			// before onCreate wins; a parse failure leaves data null.
			data = data == null && getArguments() != null ? new JSONObject(
					getArguments().getString("data")) : data;
		} catch (JSONException e) {
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		hugeImageView = (HugePhotoView) inflater.inflate(
				R.layout.home_image_view, container, false);
		JSONArray images = data.optJSONArray("image");
		String imageurl = images != null ? images.optString(0) : "";
		hugeImageView.setImage(imageurl, null);
		return hugeImageView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {

		super.onActivityCreated(savedInstanceState);
	}
}

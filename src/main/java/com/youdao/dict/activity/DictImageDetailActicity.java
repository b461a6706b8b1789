/*
 * Pages through images whose addresses arrive as one "|"-separated string in the launching intent,
 * with one DailyImageInfoFragment per address and an underline indicator that follows the pager.
 */
package com.youdao.dict.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;

import com.viewpagerindicator.UnderlinePageIndicator;
import com.youdao.dict.R;
import com.youdao.dict.fragment.DailyImageInfoFragment;

public class DictImageDetailActicity extends DictBaseActivity {
	private ViewPager mViewPager;
	private UnderlinePageIndicator mIndicator;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_detail_layout);
		mViewPager = (ViewPager) findViewById(R.id.image_pager);
		mIndicator = (UnderlinePageIndicator) findViewById(R.id.image_indicator);
		initViews();
	}

	private void initViews() {
		Bundle args = getIntent().getExtras();
		int selection = args.getInt("selection");
		// The pipe is escaped because split takes a regex; String.split drops trailing empty
		// strings, so "a|b|" yields two pages.
		String[] urlStrings = args.getString("urls").split("\\|");
		ImageInfoAdapter adapter = new ImageInfoAdapter(getSupportFragmentManager(), urlStrings);
		mViewPager.setAdapter(adapter);
		// selection is 1-based: "a|b|c" with selection 2 opens page index 1, "b". A missing
		// selection reads as 0, giving -1, which ViewPager clamps to the first page.
		mViewPager.setCurrentItem(selection - 1);
		mIndicator.setViewPager(mViewPager);
	}

	private class ImageInfoAdapter extends FragmentPagerAdapter {

		String[] images = null;

		public ImageInfoAdapter(FragmentManager fm, String[] strings) {
			super(fm);
			images = strings;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			final DailyImageInfoFragment fragment = (DailyImageInfoFragment) super
					.instantiateItem(container, position);
			return fragment;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			super.destroyItem(container, position, object);
		}

		@Override
		public int getCount() {
			return images == null ? 0 : images.length;
		}

		@Override
		public Fragment getItem(int position) {
			// With no array, or an index outside it, this returns a fragment created with null
			// instead of throwing.
			return images == null || position < 0 || position >= images.length ? DailyImageInfoFragment
					.newInstance(null) : DailyImageInfoFragment.newInstance(
					images[position], true);
		}

		@Override
		public int getItemPosition(Object object) {
			// pages are always recreated when the data set changes
			return POSITION_NONE;
		}
	}
}

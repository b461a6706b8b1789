/*
 * Feed card that shows one large picture. Once inflated, it sizes its image view through
 * InfolineUtil. Its overridden setupTag and setupImage hooks fill the tag from the element's tag
 * text and load the item image with Glide.
 */
package com.youdao.mdict.infoline.view;

import android.content.Context;
import android.content.res.Configuration;
import android.net.Uri;
import android.util.AttributeSet;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.youdao.dict.R;
import com.youdao.mdict.infoline.InfolineUtil;

public class BigPictureCard extends NormalCard {

	public BigPictureCard(Context context) {
		super(context);
	}

	public BigPictureCard(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BigPictureCard(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Sizes the image view once, at inflation, rather than on every bind.
		measureImageView();
	}

	private void measureImageView() {
		InfolineUtil.measureBigImageView(getContext(), mImage);
	}

	@Override
	protected void setupTag() {
		mTagText.setData(mData.tagtext);
	}

	@Override
	protected void setupImage() {
		final String url = mData.getItemImage();
		try {
			// The placeholder shows until the bitmap arrives, and both source and result are
			// disk-cached. Any Throwable from building or starting the request is printed and
			// swallowed, so binding goes on.
			Glide.with(getContext())
					.load(Uri.parse(url))
					.asBitmap()
					.diskCacheStrategy(DiskCacheStrategy.ALL)
					.placeholder(R.drawable.ic_big_image_card_default)
					.into(mImage);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
}

/*
 * Shows one image from a URL passed in the fragment arguments, scaled with either CENTER_INSIDE or
 * FIT_CENTER. The newInstance factories store the URL and, optionally, the scaling flag; onCreate
 * reads them back. onCreateView starts a Glide load with a placeholder. The chosen scale type is
 * applied only in onResourceReady, so the placeholder keeps the scale type the view already has.
 */
package com.youdao.dict.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.bumptech.glide.request.target.Target;
import com.youdao.dict.R;

public class DailyImageInfoFragment extends Fragment {
    private static final String IMAGE_URL_KEY = "image_url";
    private static final String IMAGE_TYPE = "image_type";
    private ImageView imageView;
    private String imageUrl;
    private boolean isCenterInside = false;

    /**
     * Leaves IMAGE_TYPE unset, so onCreate reads false and the image uses FIT_CENTER.
     */
    public static DailyImageInfoFragment newInstance(String imageUrl) {
        DailyImageInfoFragment fragment = new DailyImageInfoFragment();
        Bundle bundle = new Bundle();
        bundle.putString(IMAGE_URL_KEY, imageUrl);
        fragment.setArguments(bundle);
        return fragment;
    }

    public static DailyImageInfoFragment newInstance(String imageUrl, boolean isCenterInside) {
        DailyImageInfoFragment fragment = new DailyImageInfoFragment();
        Bundle bundle = new Bundle();
        bundle.putString(IMAGE_URL_KEY, imageUrl);
        bundle.putBoolean(IMAGE_TYPE, isCenterInside);
        fragment.setArguments(bundle);
        return fragment;
    }

    public DailyImageInfoFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        imageUrl = getArguments() != null ? getArguments().getString(IMAGE_URL_KEY) : null;
        // Missing arguments give a null URL and FIT_CENTER.
        isCenterInside = getArguments() != null && getArguments().getBoolean(IMAGE_TYPE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.daily_image_fragment, container, false);
        imageView = (ImageView) rootView.findViewById(R.id.image_big);
        // Any exception thrown while starting the load is only logged, and the view is returned
        // without an image.
        try {
            // Declared final so the anonymous listener can capture it.
            final ImageView.ScaleType scaleType = isCenterInside ? ImageView.ScaleType.CENTER_INSIDE : ImageView.ScaleType.FIT_CENTER;
            Glide.with(DailyImageInfoFragment.this)
                    .load(Uri.parse(imageUrl))
                    .placeholder(R.drawable.big_image_loading)
                    .listener(new RequestListener<Uri, GlideDrawable>() {
                        @Override
                        public boolean onException(Exception e, Uri model, Target<GlideDrawable> target, boolean isFirstResource) {
                            // Returning false lets Glide continue with its default failure
                            // handling on the target.
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(GlideDrawable resource, Uri model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                            // The cast holds because into() below is always given a
                            // GlideDrawableImageViewTarget.
                            GlideDrawableImageViewTarget imageViewTarget = (GlideDrawableImageViewTarget) target;
                            imageViewTarget.getView().setScaleType(scaleType);
                            // Returning false lets Glide still set the drawable on the target
                            // after the scale type changes.
                            return false;
                        }
                    })
                    .into(new GlideDrawableImageViewTarget(imageView));
        } catch (Exception e){
            e.printStackTrace();
        }
        return rootView;
    }
}

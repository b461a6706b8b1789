/*
 * Full-screen gallery for a list of image URLs passed in the intent, paged with a ViewPager. Each
 * page loads its URL through Glide, sized to the screen. When a page finishes loading, its URL is
 * recorded in mDownloadImages by position, and that map alone drives whether the save button shows
 * and what saveImage downloads. The indicator text and the save button are refreshed on each page
 * change. A tap on a photo fades the toolbar, the status bar and the bottom bar in or out. The
 * bottom bar's margin is kept equal to the soft navigation bar height, because the window lays out
 * under it.
 */
package com.youdao.dict.activity.revision;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.style.CharacterStyle;
import android.text.style.TextAppearanceSpan;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.fenrarel.richtext.RichText;
import com.fenrarel.richtext.typeface.IStyleSpan;
import com.youdao.common.DeviceUtils;
import com.youdao.common.FontUtils;
import com.youdao.common.StatusBarUtil;
import com.youdao.dict.DictSetting;
import com.youdao.dict.R;
import com.youdao.dict.activity.base.DictDataBindingActivity;
import com.youdao.dict.common.utils.FileUtils;
import com.youdao.dict.databinding.ActivityDictImageBinding;
import com.youdao.dict.databinding.LayoutDictImageBinding;
import com.youdao.dict.statistics.Stats;
import com.youdao.tools.Toaster;

import java.io.File;
import java.util.ArrayList;

import uk.co.senab.photoview.PhotoViewAttacher;

public class DictImageActivity extends DictDataBindingActivity<ActivityDictImageBinding> {
    public static final String BUNDLE_KEY_IMAGES = "bundle_key_images";

    /**
     * The current page number is wrapped in a <t> tag so that mRichText styles it differently from
     * the total. For example, page index 2 of 5 gives "<t>3</t>/5".
     */
    private static final String TAG_FORMAT_INDICATOR = "<t>%s</t>/%s";

    private ImagePagerAdapter mAdapter;
    private RichText mRichText;
    private Animation mFadeInAnimation;
    private Animation mFadeOutAnimation;

    /**
     * Page position to the URL that loaded successfully. A position is absent until Glide delivers
     * its image, and entries are never removed.
     */
    private SparseArray<String> mDownloadImages = new SparseArray<>();
    private ArrayList<String> mImages = new ArrayList<>();

    public static void startActivity(Context context, ArrayList<String> images) {
        Intent intent = new Intent(context, DictImageActivity.class);
        intent.putStringArrayListExtra(BUNDLE_KEY_IMAGES, images);
        context.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_dict_image;
    }

    @Override
    protected void onReadIntent(Bundle savedInstanceState) {
        // Replaces the empty default list, so callers must start this activity through
        // startActivity with the image list extra.
        mImages = getIntent().getStringArrayListExtra(BUNDLE_KEY_IMAGES);
    }

    @SuppressLint("InlinedApi")
    @Override
    protected void onInitControls() {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }

        StatusBarUtil.setTranslucentForImageView(this, mBinding.toolbar);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // These flags let content draw under the status and navigation bars. This is why
            // updateBottomLayoutPosition has to lift the bottom bar.
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }

        initViews();
    }

    private void initViews() {
        // set typeface
        mBinding.tvIndicator.setTypeface(FontUtils.createHelveticaNeue());

        mFadeInAnimation = AnimationUtils.loadAnimation(this, R.anim.fade_in_half);
        mFadeOutAnimation = AnimationUtils.loadAnimation(this, R.anim.fade_out);

        // init rich text builder
        mRichText = new RichText.Builder().addBlockTypeSpan(new IStyleSpan() {
            @Override
            public CharacterStyle getStyleSpan() {
                return new TextAppearanceSpan(DictImageActivity.this.getApplicationContext(),
                        R.style.TextAppearanceImageIndicator);
            }
        }, "t").build();

        // init view pager
        mAdapter = new ImagePagerAdapter();
        mBinding.viewPager.setAdapter(mAdapter);
        mBinding.viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                setIndicator(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        mBinding.ivDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Stats.doActionStatistics("dict_picture_save");
                saveImage();
            }
        });

        // onPageSelected does not fire for the first page, so the indicator and save button are
        // set here for position 0.
        setIndicator(0);

        updateBottomLayoutPosition();

        // Runs again on every global layout, so the margin follows changes in the navigation bar's
        // height, for example on rotation.
        getWindow().getDecorView().getViewTreeObserver()
                .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        updateBottomLayoutPosition();
                    }
                });
    }

    private void setIndicator(int position) {
        // The position is 0-based, so 1 is added for display. The save button is refreshed at the
        // same time because the current page has changed.
        String indicator = String.format(TAG_FORMAT_INDICATOR, position + 1, mImages.size());
        mBinding.tvIndicator.setText(mRichText.parse(indicator));

        updateDownloadView(position);
    }

    private void updateDownloadView(int position) {
        // Load callbacks also arrive for neighbouring pages that the pager keeps alive. Ignoring
        // positions other than the current item stops an off-screen page from changing the button.
        if (position != mBinding.viewPager.getCurrentItem()) {
            return;
        }

        // INVISIBLE rather than GONE keeps the bottom bar's layout stable while the image is still
        // loading.
        mBinding.ivDownload.setVisibility(mDownloadImages.get(position) != null ? View.VISIBLE : View.INVISIBLE);
    }

    private void toggleView() {
        // The visibility of the toolbar navigation is used as the single state flag. When it is
        // shown, every element fades out and the system UI is hidden; otherwise every element
        // fades in.
        boolean isNavigationShown = mBinding.toolbarNavigation.isShown();

        View statusBarView = StatusBarUtil.getStatusBarView(this);
        if (statusBarView != null) {
            statusBarView.startAnimation(isNavigationShown ? mFadeOutAnimation : mFadeInAnimation);
            statusBarView.setVisibility(isNavigationShown ? View.INVISIBLE : View.VISIBLE);
        }

        if (isNavigationShown) {
            DeviceUtils.hideSystemUI(getWindow());
        } else {
            DeviceUtils.showSystemUI(getWindow());
        }

        mBinding.toolbar.startAnimation(isNavigationShown ? mFadeOutAnimation : mFadeInAnimation);
        mBinding.toolbar.setVisibility(isNavigationShown ? View.INVISIBLE : View.VISIBLE);

        mBinding.layoutOperation.startAnimation(isNavigationShown ? mFadeOutAnimation : mFadeInAnimation);
        mBinding.layoutOperation.setVisibility(isNavigationShown ? View.INVISIBLE : View.VISIBLE);
    }

    private void updateBottomLayoutPosition() {
        if (mBinding.layoutOperation.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) mBinding.layoutOperation.getLayoutParams()).bottomMargin = DeviceUtils
                    .getSoftButtonsBarHeight(this);
        }
        mBinding.layoutOperation.requestLayout();
    }

    private void saveImage() {
        // Nothing happens if the current page's image has not loaded yet, which matches the button
        // being invisible in that case.
        String url = mDownloadImages.get(mBinding.viewPager.getCurrentItem());
        if (url == null) {
            return;
        }

        // Requests the same URL that was displayed, but as a raw file. The copy is made inside the
        // callback, once the file is available.
        Glide.with(this).load(url).downloadOnly(new SimpleTarget<File>() {
            @Override
            public void onResourceReady(File resource, GlideAnimation<? super File> glideAnimation) {
                try {
                    // The name is the current time in milliseconds, so saves made at different
                    // moments get distinct files in the DCIM directory.
                    String filename = System.currentTimeMillis() + ".jpg";
                    File file = new File(DictSetting.DCIMDir(), filename);
                    org.apache.commons.io.FileUtils.copyFile(resource, file);
                    // Scanning the copied file registers it with the media store so that gallery
                    // apps list it.
                    MediaScannerConnection.scanFile(getApplicationContext(),
                            new String[]{file.getAbsolutePath()},
                            new String[]{"image/jpg"},
                            new MediaScannerConnection.OnScanCompletedListener() {
                                @Override
                                public void onScanCompleted(String path, Uri uri) {
                                    // The scan callback is not guaranteed to run on the main
                                    // thread, so the success toast is posted through a view.
                                    mBinding.getRoot().post(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toaster.showMsgLong(getApplicationContext(), "已保存到相册");
                                        }
                                    });
                                }
                            });
                } catch (Exception e) {
                    // Any failure while copying or starting the scan shows the failure toast
                    // instead. A failure during the download itself does not reach this code.
                    Toaster.showMsgLong(getApplicationContext(), "保存失败");
                }
            }
        });
    }

    private class ImagePagerAdapter extends PagerAdapter {

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            final LayoutDictImageBinding binding = DataBindingUtil
                    .inflate(LayoutInflater.from(container.getContext()),
                            R.layout.layout_dict_image, container, false);
            // The binding is stored as the view's tag so that setPrimaryItem can recover it from
            // the page object.
            binding.getRoot().setTag(binding);

            binding.loadingProgressBar.setVisibility(View.VISIBLE);
            // The width and height parameters are appended with "&", so every URL in the list must
            // already contain a query string.
            final String url = mImages.get(position) + "&w=" + DeviceUtils.screenWidth()
                    + "&h=" + DeviceUtils.screenHeight();
            Glide.with(DictImageActivity.this).load(url)
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .listener(new RequestListener<String, GlideDrawable>() {
                        @Override
                        public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                            // Returning false lets Glide handle the error as usual. The progress
                            // bar stays visible, and no URL is recorded, so this page can never be
                            // saved.
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                            binding.loadingProgressBar.setVisibility(View.GONE);
                            mDownloadImages.put(position, url);
                            updateDownloadView(position);
                            // Returning false lets Glide still place the image in photoView after
                            // this bookkeeping.
                            return false;
                        }
                    })
                    .into(binding.photoView);

            container.addView(binding.getRoot());
            return binding.getRoot();
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            if (object instanceof View && ((View) object).getTag() instanceof LayoutDictImageBinding) {
                LayoutDictImageBinding binding = (LayoutDictImageBinding) ((View) object).getTag();
                binding.photoView.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
                    @Override
                    public void onViewTap(View view, float x, float y) {
                        toggleView();
                    }
                });
            }
        }

        @Override
        public int getCount() {
            return mImages.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the root view itself as the page key, so identity comparison
            // is enough here.
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}

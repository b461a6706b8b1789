package com.youdao.community.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.ViewTarget;
import org.apache.commons.io.FileUtils;
import com.youdao.common.fetchImage.FetchImageHelper;
import com.youdao.common.log.YLog;
import com.youdao.dict.R;
import com.youdao.dict.activity.base.DictToolBarActivity;
import com.youdao.dict.dialog.WaitingDialog;
import com.youdao.dict.widget.MutilStateView;
import com.youdao.publish.common.PublishUtils;
import com.youdao.ysdk.network.FetchImage;
import com.youdao.ysdk.network.FetchImageTask;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;

public class ImagePagerActivity extends DictToolBarActivity {
    private static final String TAG = "ImagePagerActivity";
    private ViewPager mViewPager;
    private String mCurrentUrl;
    /**
     * Set from the optional "FROM" extra, which none of the starters here put in; the value
     * "BAIKE" hides the page counter title and the more menu item. readArgs may leave it null,
     * which the equals checks tolerate.
     */
    private String mFrom = "";
    private boolean mIsPurchase;
    /**
     * The same list the adapter pages through, so the title's total and the page count agree.
     */
    private ArrayList<String> mUrlList;
    /**
     * Copy destination for saved images, filled by getImageSavePath only after the pager is set
     * up.
     */
    private File mDirDcim;

    private static final String IMAGE_SAVE_PATH = "youdao/photos";

    /**
     * Opens the gallery on currentUrl, which should be an element of urlList because setupView
     * picks the first page by its index there.
     */
    public static void startActivity(Context context,
                                     String currentUrl,
                                     ArrayList<String> urlList) {
        Intent intent = new Intent(context, ImagePagerActivity.class);
        intent.putExtra("currentUrl", currentUrl);
        intent.putStringArrayListExtra("urls", urlList);
        context.startActivity(intent);
    }

    /**
     * isPurchase marks pictures of paid content: they are shown without the save item.
     */
    public static void startActivity(Context context, String currentUrl,
                                     ArrayList<String> urlList, boolean isPurchase) {
        Intent intent = new Intent(context, ImagePagerActivity.class);
        intent.putExtra("currentUrl", currentUrl);
        intent.putStringArrayListExtra("urls", urlList);
        intent.putExtra("isPurchase", isPurchase);
        context.startActivity(intent);
    }

    /**
     * Single-image form: the list holds just url, so the title reads 1/1.
     */
    public static void startActivity(Context context, String url) {
        ArrayList<String> urls = new ArrayList<String>();
        urls.add(url);
        startActivity(context, url, urls);
    }

    private ViewPager.OnPageChangeListener mOnPageChangeListener = new ViewPager
            .OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset,
                                   int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // Titles the page as one-based position over total, e.g. position 2 of five URLs gives
            // "3/5"; skipped for the "BAIKE" source.
            if (!"BAIKE".equals(mFrom))
                setActionBarTitle((position + 1) + "/" + mUrlList.size());
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        readArgs();
        // readArgs finishes the activity when the arguments are missing
        if (isFinishing()) {
            return;
        }
        setupView();
        mDirDcim = getImageSavePath();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_image_pager;
    }

    /**
     * Returns the IMAGE_SAVE_PATH folder inside the public DCIM directory, creating it together
     * with any missing parent folders.
     */
    private File getImageSavePath() {
        File photo = Environment.getExternalStoragePublicDirectory
                (Environment.DIRECTORY_DCIM);
        File f = new File(photo, IMAGE_SAVE_PATH);
        if (!f.exists()) {
            f.mkdirs();
        }
        return f;
    }

    private void setupView() {
        mViewPager = (ViewPager) findViewById(R.id.view_pager);
        mViewPager.setOnPageChangeListener(mOnPageChangeListener);
        ImageAdapter imageAdapter = new ImageAdapter(mUrlList);
        mViewPager.setAdapter(imageAdapter);
        // Keeps two pages on each side of the current one alive, so neighbouring images are
        // already loaded when swiped to.
        mViewPager.setOffscreenPageLimit(2);
        int index = mUrlList.indexOf(mCurrentUrl);
        mViewPager.setCurrentItem(index);
        // setCurrentItem fires no selection callback when the pager is already on item 0, so the
        // title is set by calling the listener directly; for any other index the real callback
        // does it.
        if (index == 0) mOnPageChangeListener.onPageSelected(0);
    }

    private void readArgs() {
        mFrom = getIntent().getStringExtra("FROM");
        mIsPurchase = getIntent().getBooleanExtra("isPurchase", false);
        mCurrentUrl = getIntent().getStringExtra("currentUrl");
        mUrlList = getIntent().getStringArrayListExtra("urls");
        // A null current URL, a null list or an empty list ends the activity, and onCreate then
        // returns before building views.
        if(mCurrentUrl == null || mUrlList == null || mUrlList.size() < 1) {
            finish();
        }
    }

    private void setActionBarTitle(String title) {
        // The title is only set when a support action bar exists to show it.
        if (getSupportActionBar() != null) {
            setTitle(title);
        }
    }

    /**
     * Runs after onCreateOptionsMenu has inflated the menu, so both items exist to be hidden.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        if ("BAIKE".equals(mFrom))
            menu.findItem(R.id.more).setVisible(false);
        if (mIsPurchase)
            menu.findItem(R.id.save).setVisible(false);
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_image_pager, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home does not return early: after onBackPressed the call still reaches super at the end.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        if (item.getItemId() == R.id.save) {
            PagerAdapter tmp = mViewPager.getAdapter();
            View mCurrentView = ((ImageAdapter) tmp).getPrimaryItem();
            Object o = mCurrentView.getTag();
            String imagePath = null;
            if (null != o && o instanceof String) {
                imagePath = (String) o;

                File imageFile = new File(imagePath);
                String errorDesc = null;
                if (mDirDcim != null) {
                    // A local file is copied under its own name into the save folder and the copy
                    // is passed to scanPhoto; on an IOException the code falls through to the
                    // failure toast below.
                    if (imageFile.isFile()) {
                        try {
                            File src = new File(imagePath);
                            FileUtils.copyFileToDirectory(src, mDirDcim);
                            Toast.makeText(this, getString(R.string
                                            .save_image_to_dcim),
                                    Toast.LENGTH_SHORT).show();
                            scanPhoto(this, new File(mDirDcim, src.getName()));
                            return true;
                        } catch (IOException e) {
                            errorDesc = "save image fail...";
                            YLog.w(TAG, errorDesc);
                        }
                    } else {
                        // not a local file yet: download it first, then copy
                        final WaitingDialog dialog = new WaitingDialog.Builder(this)
                                .setMessage(getString(R.string.saving_image))
                                .create();
                        // The user cannot dismiss the dialog; only the download callbacks close
                        // it.
                        dialog.setCancelable(false);
                        dialog.show();
                        // The URL serves as both the address and the key of the task.
                        FetchImageTask task = new FetchImageTask(FetchImageHelper
                                .getOkHttpDownloader(),
                                imagePath, imagePath, new FetchImage.Callback() {
                            @Override
                            public void onSuccess(String url, Object key) {
                                dialog.dismiss();
                                try {
                                    // The url handed to onSuccess is treated as the path of the
                                    // downloaded local file, whose name the copy keeps.
                                    File src = new File(url);
                                    FileUtils.copyFileToDirectory(src,
                                            mDirDcim);
                                    Toast.makeText(ImagePagerActivity.this,
                                            getString(R.string
                                                    .save_image_to_dcim),
                                            Toast.LENGTH_SHORT).show();
                                    scanPhoto(ImagePagerActivity.this, new File
                                            (mDirDcim, src.getName()));
                                } catch (IOException e) {
                                    String errorDesc = "save image fail...";
                                    YLog.w(TAG, errorDesc);
                                    Toast.makeText(ImagePagerActivity.this,
                                            getString(R.string
                                                    .save_image_to_dcim_fail),
                                            Toast.LENGTH_SHORT).show();
                                }
                            }

                            @Override
                            public void onError(Exception e, Object key) {
                                dialog.dismiss();
                                Toast.makeText(ImagePagerActivity.this,
                                        getString(R.string
                                                .save_image_to_dcim_fail),
                                        Toast.LENGTH_SHORT).show();
                                YLog.e(TAG, "Download image fail.", e);
                            }
                        });
                        task.execute();
                        return true;
                    }
                }
                // Reached when the save folder is null or the local copy threw.
                Toast.makeText(this, getString(R.string
                                .save_image_to_dcim_fail),
                        Toast.LENGTH_SHORT).show();
            }
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Broadcasts a media-scanner request for the file so that gallery apps list it without waiting
     * for a full rescan.
     */
    public static void scanPhoto(Context context, File file) {
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri contentUri = Uri.fromFile(file);
        mediaScanIntent.setData(contentUri);
        context.sendBroadcast(mediaScanIntent);
    }

    @Override
    public void finish() {
        super.finish();
        // Applies a fade to every exit, including the early finish from readArgs.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /**
     * Holds one MutilStateView per URL; instantiateItem returns that view itself as the page key,
     * which is why isViewFromObject compares by identity.
     */
    private class ImageAdapter extends PagerAdapter {
        private View mCurrentView;
        private ArrayList<String> mUrls;

        private ImageAdapter(ArrayList<String> urls) {
            mUrls = urls;
        }

        @Override
        public int getCount() {
            return mUrls.size();
        }

        @Override
        public View instantiateItem(ViewGroup container, int position) {
            MutilStateView stateView =
                    new MutilStateView(container.getContext());
            // The page shows the loading state until loadImage switches it to success or failure,
            // which for Glide loads may happen later.
            stateView.showLoadingView();
            String url = mUrls.get(position);
            loadImage(stateView, url);

            container.addView(stateView, ViewPager.LayoutParams.MATCH_PARENT,
                    ViewPager.LayoutParams.MATCH_PARENT);
            return stateView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position,
                                Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {

            return view == object;
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position,
                                   Object object) {
            super.setPrimaryItem(container, position, object);
            // The pager calls this with the page it currently shows; the save item reads it
            // through getPrimaryItem, so it stays null until the first call.
            mCurrentView = (View) object;
        }

        public View getPrimaryItem() {
            return mCurrentView;
        }
    }

    @Override
    protected boolean showBottomAd() {
        return false;
    }

    private void loadImage(final MutilStateView stateView, final String url) {
        if (url.startsWith("file://")) {
            URI uri = null;
            try {
                uri = new URI(url);
            } catch (URISyntaxException e) {
                e.printStackTrace();
                stateView.showFailView();
                return;
            }

            // Bounds first, so that a camera photo is decoded sampled down to about the screen's size.
            BitmapFactory.Options options = options();
            options.inJustDecodeBounds = true;
            // With inJustDecodeBounds set, this pass only fills outWidth and outHeight and returns
            // no bitmap.
            BitmapFactory.decodeFile(uri.getPath(), options);
            options.inSampleSize = PublishUtils.findBestSampleSize(getResources().getDisplayMetrics().widthPixels,
                    getResources().getDisplayMetrics().heightPixels, options.outWidth, options.outHeight);
            options.inJustDecodeBounds = false;
            // The second pass decodes with the chosen sample size; a null result, e.g. for a
            // missing or unreadable file, shows the failure state.
            Bitmap bitmap = BitmapFactory.decodeFile(uri.getPath(), options);
            if (bitmap == null) {
                stateView.showFailView();
            } else {
                stateView.getImageView().setImageBitmap(bitmap);
                stateView.showSuccessView();
                stateView.setTag(uri.getPath());
            }
        } else {

            try {
                // The target writes into the state view itself rather than a plain ImageView, so
                // it can switch the view's states.
                ViewTarget<MutilStateView, Bitmap> target = new ViewTarget<MutilStateView, Bitmap>(stateView) {
                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                        if (resource == null) {
                            this.view.showFailView();
                        } else {
                            this.view.getImageView().setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                            this.view.getImageView().setImageBitmap(resource);
                            this.view.showSuccessView();
                            // Tagging only on success means a remote image can be saved only once
                            // it has loaded.
                            this.view.setTag(url);
                        }
                    }

                    @Override
                    public void onLoadFailed(Exception e, Drawable errorDrawable) {
                        super.onLoadFailed(e, errorDrawable);
                        this.view.showFailView();
                    }
                };
                // Glide.with ties the request to this activity's lifecycle, so loads stop when it
                // is destroyed.
                Glide.with(ImagePagerActivity.this).load(url).asBitmap().into(target);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }


    /**
     * RGB_565 uses two bytes per pixel instead of ARGB_8888's four and drops alpha; dithering
     * softens the banding from the fewer colours.
     */
    private BitmapFactory.Options options() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = false;
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        options.inDither = true;
        return options;
    }
}

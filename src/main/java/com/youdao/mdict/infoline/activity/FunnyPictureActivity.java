/*
 * Shows the pictures of one InfolineElement from the intent as full-screen pages, one page per
 * entry in its images array, using the matching gifs entry when it is non-empty. Each page
 * inflates a MutilStateView and shows its loading state. loadImage then fetches the picture with
 * Glide, fits it to the screen width through setZoom, and switches the view to its success or fail
 * state. Each page stores its chosen url and gif flag as view tags. saveImage reads those tags
 * from the adapter's primary page and downloads the file through DownloadTarget into a DCIM
 * subfolder, renames it with a .gif or .jpg ending and requests a media scan. mSavingTarget and
 * waitingDialog are shared by the save request, the dialog's cancel listener, onDestroy and
 * DownloadTarget.
 */
package com.youdao.mdict.infoline.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.target.ViewTarget;
import org.apache.commons.io.FileUtils;
import com.youdao.common.log.YLog;
import com.youdao.dict.R;
import com.youdao.dict.activity.base.DictToolBarActivity;
import com.youdao.dict.dialog.WaitingDialog;
import com.youdao.dict.statistics.DictAnalytics;
import com.youdao.dict.widget.MutilStateView;
import com.youdao.dict.widget.TouchImageView;
import com.youdao.mdict.models.InfolineElement;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

import pl.droidsonroids.gif.GifDrawable;

public class FunnyPictureActivity extends DictToolBarActivity {

    private static final String TAG = "FunnyPictureActivity";
    /**
     * Subfolder under the public DCIM directory that receives saved pictures.
     */
    private static final String IMAGE_SAVE_PATH = "youdao/photos";

    /**
     * Intent extra key; its value must be a Serializable InfolineElement, or readArgs finishes the
     * activity.
     */
    public static final String PARAMS_DATA = "data";

    /**
     * Supplies the images and gifs arrays for the pages; it is null only when the extra was
     * absent, and finish has then already been requested.
     */
    private InfolineElement mData;
    /**
     * Glide target of the save in progress, kept so a dialog cancel or onDestroy can clear it;
     * null when no save is pending.
     */
    private Target mSavingTarget;
    private ViewPager mViewPager;
    /**
     * Progress dialog for a save; DownloadTarget dismisses it through its weak reference to the
     * activity.
     */
    private WaitingDialog waitingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // readArgs must run before setupView so the adapter receives mData. finish() does not
        // return from onCreate, so setupView still runs with null data, and getCount turns that
        // into zero pages.
        readArgs();
        setupView();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_image_pager;
    }

    private File getImageSavePath() {
        File photoDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        File path = new File(photoDir, IMAGE_SAVE_PATH);
        if (!path.exists()) {
            path.mkdirs();
        }
        return path;
    }

    private void setupView() {
        mViewPager = (ViewPager) findViewById(R.id.view_pager);
        mViewPager.setOnPageChangeListener(mOnPageChangeListener);
        mViewPager.setAdapter(new ImageAdapter(this, mData));
        // Keeps two pages on each side alive, so neighbouring pictures start loading before the
        // user swipes to them.
        mViewPager.setOffscreenPageLimit(2);
    }

    private void readArgs() {
        Intent intent = getIntent();
        mData = (InfolineElement) intent.getSerializableExtra(PARAMS_DATA);
        if (mData == null) {
            finish();
        }
    }

    /**
     * Sets the title only when a support action bar exists.
     */
    private void setActionBarTitle(String title) {
        final ActionBar ab = getSupportActionBar();
        if (ab != null) {
            setTitle(title);
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.activity_image_pager, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home arrow acts as back, and save starts a download of the page in view; both cases
        // still pass the item to the superclass.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        } else if (item.getItemId() == R.id.save) {
            saveImage();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Broadcasts a media-scanner request for the saved file so gallery apps can list it.
     */
    private static void scanPhoto(Context context, File imageFile) {
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri contentUri = Uri.fromFile(imageFile);
        mediaScanIntent.setData(contentUri);
        context.sendBroadcast(mediaScanIntent);
    }

    @Override
    public void finish() {
        super.finish();
        // The fade applies on every finish path, including a tap on the image and the missing-data
        // case.
        overridePendingTransition(R.anim.fade_in_short, R.anim.fade_out_short);
    }

    private ViewPager.OnPageChangeListener mOnPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };

    @Override
    protected boolean showBottomAd() {
        return false;
    }

    /**
     * Scales the drawable so its width matches the screen width. For example, a 360-pixel-wide
     * picture on a 1080-pixel screen gives zoomRatio 3.0. If three times its intrinsic height
     * still fits inside the container, the picture is centred vertically (0.5); otherwise it is
     * anchored at the top (0).
     */
    private static void setZoom(MutilStateView container, Drawable drawable) {
        int w = drawable.getIntrinsicWidth();
        Resources resources = container.getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();
        float zoomRatio = (float) dm.widthPixels / (float) w;
        float imageAbsYRatio = 0f;
        if (container.getHeight() > drawable.getIntrinsicHeight() * zoomRatio) {
            imageAbsYRatio = 0.5f;
        } else {
            imageAbsYRatio = 0f; // pick the top of the image.
        }
        final TouchImageView img = container.getImageView();
        // One zoom bound is moved onto zoomRatio so setZoom is not clamped: the minimum when the
        // maximum is larger, otherwise the maximum itself.
        if (img.getMaxZoom() > zoomRatio) { // just make sure zoomRatio is within range.
            img.setMinZoom(zoomRatio);
        } else {
            img.setMaxZoom(zoomRatio);
        }
        // center middle horizontally
        img.setZoom(zoomRatio, 0.5f, imageAbsYRatio, ImageView.ScaleType.CENTER);
    }

    /**
     * position indexes both arrays, and a null or too-short gifs array falls back to images. For
     * example, gifs null and images ["a.jpg"] at position 0 give url "a.jpg" with animateGif
     * false.
     */
    private void loadImage(final MutilStateView container, InfolineElement data, int position) {
        try {
            String gif = data.gifs != null && data.gifs.length > position
                    ? data.gifs[position] : null;
            String url = data.images != null && data.images.length > position
                    ? data.images[position] : null;
            final boolean animateGif = !TextUtils.isEmpty(gif);
            url = animateGif ? gif : url;
            // These tags record what the page shows, so saveImage downloads the same url and picks
            // the matching file ending.
            container.setTag(R.id.tag_image_url, url);
            container.setTag(R.id.tag_is_gif, animateGif);

            // A null url makes Uri.parse throw; the outer catch only prints it and no target is
            // attached, so the view keeps its loading state.
            DrawableTypeRequest<Uri> builder = Glide.with(this).load(Uri.parse(url));

            if (animateGif) {
                // The GIF is fetched as Glide's downloaded file rather than a decoded drawable,
                // then wrapped in a GifDrawable that animates it.
                ViewTarget<MutilStateView, File> gifTarget = new ViewTarget<MutilStateView, File>(container) {
                    @Override
                    public void onResourceReady(File resource, GlideAnimation<? super File> glideAnimation) {
                        MutilStateView view = getView();
                        try {
                            GifDrawable gifDrawable = new GifDrawable(resource);
                            setZoom(view, gifDrawable);
                            view.getImageView().setImageDrawable(gifDrawable);
                            view.showSuccessView();
                        } catch (IOException e) {
                            e.printStackTrace();
                            view.showFailView();
                        } catch (NullPointerException e) {
                            e.printStackTrace();
                            view.showFailView();
                        }
                    }

                    @Override
                    public void onLoadFailed(Exception e, Drawable errorDrawable) {
                        super.onLoadFailed(e, errorDrawable);
                        MutilStateView view = getView();
                        view.showFailView();
                    }
                };
                builder.downloadOnly(gifTarget);
            } else {
                ViewTarget<MutilStateView, GlideDrawable> jpgTarget = new ViewTarget<MutilStateView, GlideDrawable>(container) {
                    @Override
                    public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                        MutilStateView view = getView();
                        setZoom(view, resource);
                        view.getImageView().setImageDrawable(resource);
                        view.showSuccessView();
                    }

                    @Override
                    public void onLoadFailed(Exception e, Drawable errorDrawable) {
                        super.onLoadFailed(e, errorDrawable);
                        MutilStateView view = getView();
                        view.showFailView();
                    }
                };
                // Static pictures skip Glide's fade and go through this target, which sets the
                // zoom before it sets the drawable.
                builder.dontAnimate().into(jpgTarget);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates one page per images entry; the gifs array never adds pages. It holds the activity
     * only weakly, for the tap-to-close listener.
     */
    private class ImageAdapter extends PagerAdapter {

        private WeakReference<Activity> mRef;
        private InfolineElement mData;
        /**
         * The page view last passed to setPrimaryItem; it stays null until the pager has chosen a
         * primary page.
         */
        private View mCurrentView;
        private View.OnClickListener mOnClickListener;

        private ImageAdapter(Activity activity, InfolineElement data) {
            mRef = new WeakReference<>(activity);
            mData = data;
            // A single shared listener: tapping any loaded image finishes the activity if it still
            // exists.
            mOnClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Activity activity = mRef.get();
                    if (activity != null) {
                        activity.finish();
                    }
                }
            };
        }

        @Override
        public int getCount() {
            return mData != null && mData.images != null
                    ? mData.images.length : 0;
        }

        @Override
        public View instantiateItem(ViewGroup container, final int position) {
            LayoutInflater mInflater = LayoutInflater.from(container.getContext());
            View convertView = mInflater.inflate(R.layout.view_funny_picture_item, container, false);

            final MutilStateView image = (MutilStateView) convertView.findViewById(R.id.image);
            image.showLoadingView();
            loadImage(image, mData, position);
            // The two -1 arguments are MATCH_PARENT for width and height, so each page fills the
            // pager.
            container.addView(convertView, -1, -1);

            image.getImageView().setOnClickListener(mOnClickListener);
            // Retry: tapping the failure image shows loading again and reloads the same position
            // into the same view.
            image.getFailImageView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    image.showLoadingView();
                    loadImage(image, mData, position);
                }
            });
            return convertView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The page's root view is its key object, which isViewFromObject matches by identity.
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            super.setPrimaryItem(container, position, object);
            mCurrentView = (View) object;
        }

        public View getPrimaryItem() {
            return mCurrentView;
        }
    }

    /**
     * Clearing the target cancels its Glide request. Resetting the field makes a second call do
     * nothing.
     */
    private void cancelSavingImage() {
        if (mSavingTarget != null) {
            Glide.clear(mSavingTarget);
        }
        mSavingTarget = null;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops a pending save when the screen is destroyed.
        cancelSavingImage();
    }

    /**
     * Only a String url tag on the current page starts a download; a page whose load never set its
     * tags gets the failure toast instead.
     */
    private void saveImage() {
        ImageAdapter adapter = (ImageAdapter) mViewPager.getAdapter();
        View itemView = adapter.getPrimaryItem();
        View imageView = itemView.findViewById(R.id.image);
        Object tag = imageView.getTag(R.id.tag_image_url);
        Object isGif = imageView.getTag(R.id.tag_is_gif);
        if (tag instanceof String) {
            String url = (String) tag;
            waitingDialog = new WaitingDialog.Builder(this)
                    .setMessage(getString(R.string.saving_image)).create();
            waitingDialog.setCancelable(true);
            waitingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    cancelSavingImage();
                }
            });
            // Uses the stored gif flag; the "gif=0" url test only applies when the flag tag is
            // missing.
            boolean save4gif = (isGif instanceof Boolean) ? (Boolean) isGif : url.contains("gif=0");
            // The Target returned by downloadOnly is kept so that cancelling the dialog or
            // destroying the activity can clear it.
            mSavingTarget = Glide.with(this).load(Uri.parse(url)).downloadOnly(new DownloadTarget(this, getImageSavePath(), save4gif));
            waitingDialog.show();
        } else {
            Toast.makeText(this, getString(R.string.save_image_to_dcim_fail), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Static and holding a weak reference, so a pending download does not keep the activity alive;
     * all results end in dismissAndToast.
     */
    private static class DownloadTarget extends SimpleTarget<File> {

        WeakReference<FunnyPictureActivity> mRef;
        private File mSavePath;
        private boolean mIsGif;

        public DownloadTarget(FunnyPictureActivity activity, File savePath, boolean isGif) {
            mRef = new WeakReference<>(activity);
            mSavePath = savePath;
            mIsGif = isGif;
        }

        @Override
        public void onResourceReady(File resource, GlideAnimation<? super File> glideAnimation) {
            // A missing folder, a null result or a result that is not a regular file are all
            // reported as failure.
            if (mSavePath == null
                    || resource == null
                    || !resource.isFile()) {
                dismissAndToast(R.string.save_image_to_dcim_fail);
                return;
            }

            try {
                saveImageFile(resource);
                dismissAndToast(R.string.save_image_to_dcim);
            } catch (IOException e) {
                YLog.w(TAG, "save image fail...");
                dismissAndToast(R.string.save_image_to_dcim_fail);
            }
        }

        /**
         * Does nothing if the activity has been collected, since both the dialog and the toast
         * need it.
         */
        private void dismissAndToast(int toastRes) {
            FunnyPictureActivity activity = mRef.get();
            if (activity != null) {
                if (activity.waitingDialog != null) {
                    activity.waitingDialog.dismiss();
                }
                Toast.makeText(activity, activity.getString(toastRes), Toast.LENGTH_SHORT).show();
            }
        }

        /**
         * Copies the cached file into the folder under its own name, then renames it. For example,
         * the cached name "abc.0" loses its dots to become "abc0", then "abc0.gif" or "abc0.jpg".
         * An existing file with that name is deleted first, because moveFile refuses an existing
         * destination.
         */
        private void saveImageFile(File imageFile) throws IOException {
            FileUtils.copyFileToDirectory(imageFile, mSavePath);
            String fileName = imageFile.getName().replace(".", "");
            fileName = mIsGif ? fileName + ".gif" : fileName + ".jpg";
            File source = new File(mSavePath, imageFile.getName());
            File target = new File(mSavePath, fileName);
            if (target.exists()) {
                target.delete();
            }
            FileUtils.moveFile(source, target);
            FunnyPictureActivity activity = mRef.get();
            if (activity != null) {
                // The scan needs a Context, so it is skipped once the activity is gone; the file
                // stays saved either way.
                scanPhoto(activity, target);
            }
        }

        @Override
        public void onLoadFailed(Exception e, Drawable errorDrawable) {
            // A failed download dismisses the dialog and shows the same failure toast as a failed
            // copy.
            super.onLoadFailed(e, errorDrawable);
            dismissAndToast(R.string.save_image_to_dcim_fail);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Reports the element's fields to analytics on every pause; a JSONException is ignored,
        // and any fields already put are still sent.
        if (mData != null) {
            JSONObject params = new JSONObject();
            try {
                params.put("style", mData.style);
                params.put("infoId", mData.id);
                params.put("title", mData.title);
                params.put("keywords", mData.getKeywordsStatsString());
                params.put("channel", mData.channelId);
                params.put("media", mData.media);
            } catch (JSONException e) {
            }
            DictAnalytics.onPause(this, params);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Paired with the DictAnalytics.onPause call in onPause.
        DictAnalytics.onResume(this);
    }
}

// Stand-in for the maker's image cropper (com.youdao.ydcropper), which no registry serves.
// Replaces com.youdao.ydcropper.CropImage: starts the crop screen (com.youdao.ydcropper2.YDCropperActivity) for a
// picture with request code 203; the result carries the Uri of the cropped JPEG in the app's cache dir.
package com.youdao.ydcropper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;

import com.youdao.ydcropper2.YDCropperActivity;

import java.io.File;

public final class CropImage {

    public static final int CROP_IMAGE_ACTIVITY_REQUEST_CODE = 203;

    public static ActivityBuilder activity(Uri uri) {
        return new ActivityBuilder(uri);
    }

    public static ActivityResult getActivityResult(Intent data) {
        return data == null ? null : new ActivityResult(data.getData());
    }

    public static final class ActivityBuilder {
        private final Uri mSource;
        private CropImageView.Guidelines mGuidelines = CropImageView.Guidelines.ON_TOUCH;

        private ActivityBuilder(Uri source) {
            mSource = source;
        }

        public ActivityBuilder setGuidelines(CropImageView.Guidelines guidelines) {
            mGuidelines = guidelines;
            return this;
        }

        private Intent getIntent(Context context) {
            File output = new File(context.getCacheDir(), "cropped_" + System.currentTimeMillis() + ".jpg");
            YDCropperActivity.Builder builder = new YDCropperActivity.Builder(0, 0);
            builder.setCropImageInput(mSource);
            builder.setCropImageOutput(output.getPath());
            return builder.getIntent(context).putExtra(YDCropperActivity.EXTRA_GUIDELINES, mGuidelines.name());
        }

        public void start(Activity activity) {
            activity.startActivityForResult(getIntent(activity), CROP_IMAGE_ACTIVITY_REQUEST_CODE);
        }

        public void start(Context context, Fragment fragment) {
            fragment.startActivityForResult(getIntent(context), CROP_IMAGE_ACTIVITY_REQUEST_CODE);
        }
    }

    public static final class ActivityResult {
        private final Uri mUri;

        ActivityResult(Uri uri) {
            mUri = uri;
        }

        public Uri getUri() {
            return mUri;
        }
    }
}

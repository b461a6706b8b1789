// Stand-in for the maker's image cropper (com.youdao.ydcropper2), which no registry serves.
// Replaces com.youdao.ydcropper2.YDCropperActivity: shows the input image in a CropImageView; "OK" writes the
// chosen rectangle (scaled to the output size when one is set) as JPEG to the output path and returns RESULT_OK
// with that file's Uri; "Cancel" or back returns RESULT_CANCELED.
package com.youdao.ydcropper2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.youdao.ydcropper.CropImageView;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class YDCropperActivity extends Activity {

    public static final String EXTRA_INPUT = "ydcropper.input";
    public static final String EXTRA_OUTPUT = "ydcropper.output";
    public static final String EXTRA_ASPECT_X = "ydcropper.aspect_x";
    public static final String EXTRA_ASPECT_Y = "ydcropper.aspect_y";
    public static final String EXTRA_OUTPUT_X = "ydcropper.output_x";
    public static final String EXTRA_OUTPUT_Y = "ydcropper.output_y";
    public static final String EXTRA_GUIDELINES = "ydcropper.guidelines";

    public static class Builder {
        private final int mAspectX;
        private final int mAspectY;
        private int mOutputX;
        private int mOutputY;
        private Uri mInput;
        private String mOutput;

        public Builder(int aspectX, int aspectY) {
            mAspectX = aspectX;
            mAspectY = aspectY;
        }

        public Builder setOutputPixel(int outputX, int outputY) {
            mOutputX = outputX;
            mOutputY = outputY;
            return this;
        }

        public Builder setCropImageInput(String path) {
            return setCropImageInput(Uri.fromFile(new File(path)));
        }

        public Builder setCropImageInput(Uri uri) {
            mInput = uri;
            return this;
        }

        public Builder setCropImageOutput(String path) {
            mOutput = path;
            return this;
        }

        public Intent getIntent(Context context) {
            return new Intent(context, YDCropperActivity.class)
                    .putExtra(EXTRA_INPUT, mInput)
                    .putExtra(EXTRA_OUTPUT, mOutput)
                    .putExtra(EXTRA_ASPECT_X, mAspectX)
                    .putExtra(EXTRA_ASPECT_Y, mAspectY)
                    .putExtra(EXTRA_OUTPUT_X, mOutputX)
                    .putExtra(EXTRA_OUTPUT_Y, mOutputY);
        }

        public void startCrop(Activity activity, int requestCode) {
            activity.startActivityForResult(getIntent(activity), requestCode);
        }
    }

    private CropImageView mCropView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        Bitmap bitmap = null;
        try {
            InputStream in = new BufferedInputStream(
                    getContentResolver().openInputStream((Uri) intent.getParcelableExtra(EXTRA_INPUT)));
            try {
                bitmap = BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (bitmap == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        mCropView = new CropImageView(this);
        mCropView.setAspectRatio(intent.getIntExtra(EXTRA_ASPECT_X, 0), intent.getIntExtra(EXTRA_ASPECT_Y, 0));
        String guidelines = intent.getStringExtra(EXTRA_GUIDELINES);
        if (guidelines != null) {
            mCropView.setGuidelines(CropImageView.Guidelines.valueOf(guidelines));
        }
        mCropView.setImageBitmap(bitmap);

        Button cancel = new Button(this);
        cancel.setText(android.R.string.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        Button ok = new Button(this);
        ok.setText(android.R.string.ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveAndFinish();
            }
        });
        LinearLayout buttons = new LinearLayout(this);
        buttons.addView(cancel, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        buttons.addView(ok, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(mCropView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        root.addView(buttons, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        setContentView(root);
    }

    private void saveAndFinish() {
        Intent intent = getIntent();
        Bitmap cropped = mCropView.getCroppedBitmap();
        int outputX = intent.getIntExtra(EXTRA_OUTPUT_X, 0);
        int outputY = intent.getIntExtra(EXTRA_OUTPUT_Y, 0);
        if (outputX > 0 && outputY > 0) {
            cropped = Bitmap.createScaledBitmap(cropped, outputX, outputY, true);
        }
        File output = new File(intent.getStringExtra(EXTRA_OUTPUT));
        try {
            OutputStream out = new FileOutputStream(output);
            try {
                cropped.compress(Bitmap.CompressFormat.JPEG, 90, out);
            } finally {
                out.close();
            }
            setResult(RESULT_OK, new Intent().setData(Uri.fromFile(output)));
        } catch (IOException e) {
            e.printStackTrace();
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}

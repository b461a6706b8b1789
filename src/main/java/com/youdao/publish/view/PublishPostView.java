package com.youdao.publish.view;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.File;

/**
 * The compose area of a post: its text, the picked image and the buttons that take a photo, pick
 * an image or drop it; the buttons go to the IImageSelectorActionListener.
 */
public class PublishPostView extends LinearLayout implements View.OnClickListener {
    private EditText mContent;
    private ImageView mImage;
    private Button mTakePhoto;
    private Button mSelectImage;
    private Button mCancelImage;
    private IImageSelectorActionListener mImageSelectorActionListener;

    public PublishPostView(Context context) {
        this(context, null);
    }

    public PublishPostView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mContent = new EditText(context);
        addView(mContent);
        mImage = new ImageView(context);
        mImage.setAdjustViewBounds(true);
        addView(mImage);
        LinearLayout buttons = new LinearLayout(context);
        mTakePhoto = addButton(buttons, "Photo");
        mSelectImage = addButton(buttons, "Gallery");
        mCancelImage = addButton(buttons, "Remove");
        addView(buttons);
        setImage(null);
    }

    private Button addButton(LinearLayout parent, String text) {
        Button button = new Button(getContext());
        button.setText(text);
        button.setOnClickListener(this);
        parent.addView(button);
        return button;
    }

    public void setImageSelectorActionListener(IImageSelectorActionListener listener) {
        mImageSelectorActionListener = listener;
    }

    /** Shows the image of the file, or none for null. */
    public void setImage(File file) {
        if (file == null || !file.exists()) {
            mImage.setImageDrawable(null);
            mImage.setVisibility(GONE);
            mCancelImage.setVisibility(GONE);
        } else {
            mImage.setImageBitmap(BitmapFactory.decodeFile(file.getAbsolutePath()));
            mImage.setVisibility(VISIBLE);
            mCancelImage.setVisibility(VISIBLE);
        }
    }


    @Override
    public void onClick(View v) {
        if (mImageSelectorActionListener == null) {
            return;
        }
        if (v == mTakePhoto) {
            mImageSelectorActionListener.onPhotoTake();
        } else if (v == mSelectImage) {
            mImageSelectorActionListener.onImageSelect();
        } else if (v == mCancelImage) {
            mImageSelectorActionListener.onImageCancel();
        }
    }
}

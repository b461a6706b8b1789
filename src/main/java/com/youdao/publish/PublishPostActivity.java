/*
 * Hosts the post editor view and turns its image chooser callbacks into a photo flow. A camera
 * shot is written to a temp file in external storage, then cropped into a file under internal
 * storage. A gallery pick is cropped straight from its content URI into that same file. When the
 * crop result comes back, the view shows that file. Both file paths are kept across activity
 * recreation, so a result that arrives after recreation still lands in the files this instance
 * reads.
 */
package com.youdao.publish;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.youdao.publish.common.PublishUtils;
import com.youdao.publish.view.IImageSelectorActionListener;
import com.youdao.publish.view.PublishPostView;

import java.io.File;

public class PublishPostActivity extends Activity implements View.OnClickListener, IImageSelectorActionListener {

	/**
	 * Request codes let onActivityResult tell which started activity replied; only a REQUEST_CROP
	 * result puts a new image in the view.
	 */
	protected static final int REQUEST_CAMARA = 1;
	protected static final int REQUEST_GALLERY = 2;
	protected static final int REQUEST_CROP = 3;
	
	/**
	 * Bundle keys for the two file paths, so they survive recreation while the camera, gallery or
	 * cropper is in front.
	 */
	protected static final String TEMP_IMAGE_INSTANCE_KEY = "publish_image_temp";
	protected static final String SAVE_IMAGE_INSTANCE_KEY = "publish_image_save";
	
	protected PublishPostView mPostView;
	/**
	 * Raw camera output; the camera app gets it as a file URI, and it is only the crop input.
	 */
	protected File mImageTemp;
	/**
	 * Cropped result and the image the view shows; both crop paths write here, and onImageCancel
	 * deletes it.
	 */
	protected File mImageSave;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_publish_post);
		
		findViewById(R.id.tv_back).setOnClickListener(this);
		
		mPostView = (PublishPostView) findViewById(R.id.post_view);
		mPostView.setImageSelectorActionListener(this);
		
		// A fresh launch picks new random names; a recreated activity must reuse the saved paths,
		// or a pending camera or crop result would go to a file it no longer looks at.
		if (savedInstanceState == null) {
			mImageTemp = new File(PublishUtils.getExternalTempPath(this), PublishUtils.getRandomFileName());
			mImageSave = new File(PublishUtils.getSavePath(this), PublishUtils.getRandomFileName());
		} else {
			mImageTemp = new File(savedInstanceState.getString(TEMP_IMAGE_INSTANCE_KEY));
			mImageSave = new File(savedInstanceState.getString(SAVE_IMAGE_INSTANCE_KEY));
		}
		
		// A crop may have finished before recreation, so an existing file is shown again.
		if (mImageSave != null && mImageSave.exists()) {
			mPostView.setImage(mImageSave);
		}
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString(TEMP_IMAGE_INSTANCE_KEY, mImageTemp.getAbsolutePath());
		outState.putString(SAVE_IMAGE_INSTANCE_KEY, mImageSave.getAbsolutePath());
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.tv_back) {
			onBackPressed();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed results are ignored and the current image stays.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case REQUEST_CAMARA: {
				// The camera output sits in external storage, so the crop only starts when that
				// storage is mounted.
				if (PublishUtils.isExternalStorageWriteable()) {
					PublishUtils.cropImage(this, mImageTemp.getAbsolutePath(), mImageSave.getAbsolutePath(), REQUEST_CROP);
				} else {
					Toast.makeText(this, R.string.external_storage_err, Toast.LENGTH_LONG).show();
				}
				break;
			}
			case REQUEST_GALLERY: {
				// A gallery pick is cropped from its URI without copying to the temp file.
				if (data.getData() != null) {
					PublishUtils.cropImage(this, data.getData(), mImageSave.getAbsolutePath(), REQUEST_CROP);
				}
				break;
			}
			case REQUEST_CROP: {
				// The cropper wrote into mImageSave, so reloading that file shows the new crop.
				mPostView.setImage(mImageSave);
				break;
			}
			default: break;
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onPhotoTake() {
		PublishUtils.takePhoto(this, Uri.fromFile(mImageTemp), REQUEST_CAMARA);
	}

	@Override
	public void onImageSelect() {
		PublishUtils.selectImage(this, REQUEST_GALLERY);
	}

	@Override
	public void onImageCancel() {
		// Deleting the file also keeps the exists check in onCreate from showing it again after
		// recreation.
		mPostView.setImage(null);
		mImageSave.delete();
	}
	
}

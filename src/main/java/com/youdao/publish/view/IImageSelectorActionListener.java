/*
 * Photo actions from PublishPostView; PublishPostActivity implements and launches them.
 */
package com.youdao.publish.view;

public interface IImageSelectorActionListener {

	void onPhotoTake();
	
	void onImageSelect();
	
	void onImageCancel();
	
}

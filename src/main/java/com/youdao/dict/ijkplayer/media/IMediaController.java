package com.youdao.dict.ijkplayer.media;

import android.view.View;
import android.widget.MediaController;

/**
 * Controller surface a player view drives: anchoring, enabling, showing and hiding over a
 * MediaPlayerControl.
 */
public interface IMediaController {

	void hide();

	boolean isShowing();

	void setAnchorView(View view);

	void setEnabled(boolean enabled);

	void setMediaPlayer(MediaController.MediaPlayerControl player);

	void show(int timeout);

	void show();

	/**
	 * 仅显示一次，在此playercontroller使用了此方法后，直到其生命周期结束，后面的此方法都不会显示
	 * 
	 * @param view
	 */
	void showOnce(View view);

}

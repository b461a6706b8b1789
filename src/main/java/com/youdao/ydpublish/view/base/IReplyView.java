/*
 * Defines the contract for a reply panel that moves between four display states, whose codes are
 * the constants below. It also lets a caller read back what the user entered: comment text, an
 * image file, and an audio file with its length. User actions reach the caller through the four
 * listener setters, and clean and hasContent deal with the whole entry at once.
 */
package com.youdao.ydpublish.view.base;

import android.widget.EditText;
import android.widget.TextView;

import com.youdao.publish.view.IAudioPlayerActionListener;
import com.youdao.publish.view.IAudioRecorderActionListener;
import com.youdao.publish.view.IImageSelectorActionListener;
import com.youdao.publish.view.IReplyListener;

import java.io.File;

public interface IReplyView {

  int DISPLAY_STATUS_MINIMUM = 1;
  int DISPLAY_STATUS_IMAGE_SELECTOR = 2;
  int DISPLAY_STATUS_AUDIO_RECORDER = 3;
  int DISPLAY_STATUS_COMMENT_EDITOR = 4;

  void setImageSelectorActionListener(IImageSelectorActionListener listener);

  void setAudioRecorderActionListener(IAudioRecorderActionListener listener);

  void setAudioPlayerActionListener(IAudioPlayerActionListener listener);

  void setReplyListener(IReplyListener listener);

  void setMaxRecordTime(long maxRecordTime);

  int getDisplayStatus();

  void show();

  void hide();

  void minimize();

  void showImageSelector();

  void showAudioRecorder();

  void showComment();

  void setImage(File image);

  String getComment();

  File getImage();

  File getAudio();

  long getAudioLength();

  void clean();

  boolean hasContent(boolean validateAudio);

  EditText getCommentView();

  TextView getPublishView();

  void stopVoicePlaying();

}

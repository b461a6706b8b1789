package com.youdao.dict.ijkplayer.meta;

import com.youdao.dict.ijkplayer.log.VideoLogger;

import java.io.IOException;
import java.io.Serializable;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * Serializable, so any field an implementer adds must be serializable too.
 */
public interface VideoMetaData extends Serializable {

  /**
   * Points the given player at this video; exceptions from the player pass through to the caller.
   */
  void setDataSource(IMediaPlayer mediaPlayer) throws IOException, IllegalArgumentException,
          SecurityException, IllegalStateException;
  
  long getId();
  
  VideoLogger getLogger();
  
  String getImageUrl();
  
  String getVideoUrl();
  
  String getTitle();
  
  String getMoreText();
  
}

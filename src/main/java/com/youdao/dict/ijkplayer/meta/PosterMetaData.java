package com.youdao.dict.ijkplayer.meta;

/**
 * Figures shown with a video poster: its length, visit count and type.
 */
public interface PosterMetaData {

	long getDuration();
	
	long getVisitNum();
	
	String getType();
}

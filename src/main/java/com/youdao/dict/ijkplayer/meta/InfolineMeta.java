package com.youdao.dict.ijkplayer.meta;

import android.net.Uri;

import com.youdao.dict.DictApplication;
import com.youdao.dict.ijkplayer.cache.CacheProxy;
import com.youdao.dict.ijkplayer.log.InfolineVideoLogger;
import com.youdao.dict.ijkplayer.log.VideoLogger;
import com.youdao.mdict.models.InfolineElement;
import com.youdao.mdict.tools.UrlUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * Wraps one InfolineElement as both playable video and poster data; its identity is the element
 * id.
 */
public class InfolineMeta implements VideoMetaData, PosterMetaData {

  /**
   * One logger is shared by every instance.
   */
  private static InfolineVideoLogger sLoger = new InfolineVideoLogger();

  private InfolineElement mData;

  protected InfolineMeta(InfolineElement data) {
    mData = data;
  }

  public static InfolineMeta create(InfolineElement data) {
    return new InfolineMeta(data);
  }

  public InfolineElement getInfolineElement() {
    return mData;
  }

  /**
   * Hash comes from the element id alone, so metas built from elements with the same id hash
   * alike.
   */
  @Override
  public int hashCode() {
    return Long.valueOf(mData.id).hashCode();
  }

  @Override
  public boolean equals(Object obj) {
    boolean result = true;
    if (obj != this) {
      if (obj instanceof InfolineMeta) {
        // Any other InfolineMeta counts as equal when the hashes match; the element itself is not
        // compared.
        result = obj.hashCode() == hashCode();
      } else {
        result = false;
      }
    }
    return result;
  }

  @Override
  public void setDataSource(IMediaPlayer mediaPlayer) throws IOException,
          IllegalArgumentException, SecurityException, IllegalStateException {
    // The player opens the cache proxy address, not the raw video URL, and sends the Referer
    // header with the request.
    mediaPlayer.setDataSource(DictApplication.getInstance(), Uri.parse(getUrl()), getHeaderMap());
  }
  
  @Override
  public long getId() {
    return mData.id;
  }

  private Map getHeaderMap() {
    Map<String, String> map = new HashMap<String, String>();
    map.put("Referer", "http://www.dictapp.example\r\n");
    return map;
  }

  private String getUrl() {
    // Turns the remote video URL into the cache proxy's address for it.
    return CacheProxy.getProxyServer().getProxyUrl(mData.videourl);
  }

  @Override
  public long getDuration() {
    // The duration is read from the video URL itself, not from a field of the element.
    return UrlUtils.getVideoDuration(mData.videourl);
  }

  @Override
  public long getVisitNum() {
    return mData.visitNum;
  }

  @Override
  public String getType() {
    return mData.type;
  }

  @Override
  public VideoLogger getLogger() {
    return sLoger;
  }

  @Override
  public String getVideoUrl() {
    return mData.videourl;
  }

  @Override
  public String getTitle() {
    return mData.title;
  }

  @Override
  public String getMoreText() {
    return "查看详情";
  }

  @Override
  public String getImageUrl() {
    return mData.getItemImage();
  }
}

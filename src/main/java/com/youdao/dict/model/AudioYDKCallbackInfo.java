package com.youdao.dict.model;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.youdao.mdict.models.InfolineElement;

import java.io.Serializable;

public class AudioYDKCallbackInfo implements Serializable {

  private static final long serialVersionUID = 1L;

  public static class Options implements Serializable {

    private static final long serialVersionUID = 1L;

    public long   infoId;
    public String style;
    public String baseUrl;
  }

  public String           localId;
  public String           poster;
  @SerializedName("link")
  public String           alink;
  @SerializedName("options")
  public AudioYDKCallbackInfo.Options options;

  /**
   * Maps an audio callback to an InfolineElement: link goes to url, localId goes to audioUrl.
   */
  public InfolineElement toInfolineElement() {
    InfolineElement info = new InfolineElement();
    info.url = alink;
    info.audioUrl = localId;
    if (options != null) {
      info.style = options.style;
      info.id = options.infoId;
      // A non-empty baseUrl replaces the link. Without options, style stays unset and id keeps its
      // default.
      if(!TextUtils.isEmpty(options.baseUrl)) {
        info.url = options.baseUrl;
      }
    }
    return info;
  }

}

package com.youdao.dict.model.revision;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * The pictures of a result ("pic_dict"): the url of each picture.
 */
public class DictPicModel {
    @Expose
    @SerializedName("pic")
    private List<Pic> pic = new ArrayList<Pic>();

    public List<Pic> getPic() {
        return pic;
    }

    public static class Pic {
        @Expose
        @SerializedName("url")
        private String url;

        public String getUrl() {
            return url;
        }
    }
}

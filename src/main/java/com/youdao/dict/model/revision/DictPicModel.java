package com.youdao.dict.model.revision;

import java.util.ArrayList;
import java.util.List;

/**
 * The pictures of a word: {"pic":[{"url"}]}.
 */
public class DictPicModel {
    private List<Pic> pic = new ArrayList<Pic>();

    public List<Pic> getPic() {
        return pic;
    }

    public static class Pic {
        private String url;

        public String getUrl() {
            return url;
        }
    }
}

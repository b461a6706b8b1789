package com.youdao.dict.model.revision;

<<<<<<< HEAD
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

=======
>>>>>>> main
import java.util.ArrayList;
import java.util.List;

/**
<<<<<<< HEAD
 * The pictures of a result ("pic_dict"): the url of each picture.
 */
public class DictPicModel {
    @Expose
    @SerializedName("pic")
=======
 * The pictures of a word: {"pic":[{"url"}]}.
 */
public class DictPicModel {
>>>>>>> main
    private List<Pic> pic = new ArrayList<Pic>();

    public List<Pic> getPic() {
        return pic;
    }

    public static class Pic {
<<<<<<< HEAD
        @Expose
        @SerializedName("url")
=======
>>>>>>> main
        private String url;

        public String getUrl() {
            return url;
        }
    }
}

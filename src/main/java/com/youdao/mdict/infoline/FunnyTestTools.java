/*
 * Overwrites infoline items with sample picture data so that layouts can be tested. The items are
 * either InfolineElement models or raw JSONObjects. Both converters walk the list in a fixed
 * rotation of gif, long image and ordinary image. They use the static counters type and position,
 * which survive between calls and are shared by both converters, so each call continues where the
 * previous one stopped. Each item gets one sample URL as its image list and the shape PIC, and gif
 * items also get that URL as their gif list.
 */
package com.youdao.mdict.infoline;

import com.youdao.mdict.models.InfolineElement;

import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @see #convertToTestData(List)
 */
public class FunnyTestTools {

    /**
     * Each group is indexed by position modulo its own length, so the groups may differ in size.
     */
    public static String[] gifs = new String[] {
            "http://p3.pstatp.com/large/123b00054cd395ba2e0b?w=221&h=300&size=5730",
            "http://p3.pstatp.com/large/123a0000a82c730a5721?w=237&h=178&size=1500",
            "http://p3.pstatp.com/large/123a000647cd632706fb?w=233&h=200&size=2160",
            "http://p1.pstatp.com/large/123c000333214f94758b?w=260&h=145&size=2220",
            "http://p3.pstatp.com/large/123c0003498deea5ac53?w=320&h=320&size=3170",
            "http://p1.pstatp.com/large/12350002558b0048f71c?w=275&h=320&size=5430",
    };

    public static String[] longImages = new String[] {
            "http://p9.pstatp.com/large/123c0004932a4f936e07?w=416&h=1050",
            "http://p3.pstatp.com/large/1239000634ddcc0df5ef?w=440&h=1634",
            "http://p1.pstatp.com/large/123c00049515d26fb7de?w=480&h=3721",
            "http://p3.pstatp.com/large/123b00060c80cefb6269?w=445&h=1711",
    };

    public static String[] commonImages = new String[] {
            "http://p9.pstatp.com/large/123b0005fc6d8b7e2556?w=331&h=346",
            "http://p9.pstatp.com/large/123a000602ad7e554d13?w=487&h=586",
            "http://p9.pstatp.com/large/123c0003c0c0b6b1c3a8?w=495&h=308",
            "http://p3.pstatp.com/large/123900056c22b921090f?w=432&h=445",
            "http://p3.pstatp.com/large/123c0003c149117b2590?w=432&h=518",
            "http://p3.pstatp.com/large/123900056c4cfc6e616c?w=430&h=488",
    };

    /**
     * type picks the group through type % 3 and rises once per item, while position picks the URL
     * and rises only after an ordinary image. So items 0, 1 and 2 use index 0 of each group, and
     * items 3, 4 and 5 use index 1.
     */
    public static int type = 0;
    public static int position = 0;
    /**
     * Seeded with the current time, so which titles get the long suffix differs from run to run.
     */
    private static Random random = new Random(System.currentTimeMillis());
    /**
     * gif、长图、普通图交错使用
     * 依次使用每种图片
     */
    public static void convertToTestData(List<InfolineElement> data) {
        for (InfolineElement item : data) {
            switch(type % 3) {
                case 0:
                    convertData(item, "这是一个gif", gifs[position % gifs.length], true);
                    break;
                case 1:
                    convertData(item, "这是一个长图", longImages[position % longImages.length], false);
                    break;
                case 2:
                    convertData(item, "这是一个普通图", commonImages[position % commonImages.length], false);
                    // Advancing only here keeps one index for a whole cycle. At position 4,
                    // longImages (4 entries) wraps to index 0, while gifs and commonImages use
                    // index 4.
                    position++;
                    break;
            }
            type++;
        }
    }

    /**
     * Applies the same rotation to JSON objects, with summary, image, shape and gif as the keys,
     * and shares the same counters.
     */
    public static void convertToTestJSON(List<JSONObject> data) {

        for (JSONObject item : data) {
            switch(type % 3) {
                case 0:
                    convertData(item, "这是一个gif", gifs[position % gifs.length], true);
                    break;
                case 1:
                    convertData(item, "这是一个长图", longImages[position % longImages.length], false);
                    break;
                case 2:
                    convertData(item, "这是一个普通图", commonImages[position % commonImages.length], false);
                    position++;
                    break;
            }
            type++;
        }
    }

    private static String getRealTitle(String title) {
        String realTitle = title;
        // nextInt can be negative, but every even value gives a remainder of 0, so about half of
        // the titles get the long suffix.
        boolean longText = (random.nextInt() % 2) == 0;
        if (longText) {
            realTitle += "这是一个很长很长的标题，为什么标题要这么长？我只是想测试一下标题能不能展开啊？你看看现在展开可不可以？不可以？慢慢debug吧骚年！！！";
        }
        return realTitle;
    }

    /**
     * Replaces title, images and shape. gifs is set only for gif samples; otherwise the item keeps
     * whatever it had.
     */
    private static void convertData(InfolineElement item, String title, String url, boolean gif) {
        item.title = getRealTitle(title);
        String[] images = new String[] {
                url
        };
        item.images = images;
        item.shape = "PIC";
        if (gif) {
            item.gifs = new String[] {
                    url
            };
        }
    }

    /**
     * For gif samples the same one-element array is stored under both image and gif. A
     * JSONException is only printed, which can leave the item partly updated.
     */
    private static void convertData(JSONObject item, String title, String url, boolean gif) {
        try {
            item.put("summary", getRealTitle(title));
            JSONArray arr = new JSONArray();
            arr.put(0, url);
            item.put("image", arr);
            item.put("shape", "PIC");
            if (gif) {
                item.put("gif", arr);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}

/*
 * Holds string tags that record where a visit to a column page started, and maps a card's shape or
 * an entrance's type to one of those tags. The two getBeginFrom overloads each return a constant
 * from this class, or null when nothing matches. Other code passes these tags as the "from" and
 * "beginfrom" values, as the follow list does with MY_FOLLOW.
 */
package com.youdao.dict.column;

import com.youdao.dict.model.EntranceEntity;
import com.youdao.mdict.infoline.InfolineShape;
import com.youdao.mdict.infoline.InfolineUtil;
import com.youdao.mdict.models.InfolineElement;

public class BeginFrom {
    public static final String RESULT_AD = "result_ad";

    public static final String PUSH = "push";
    public static final String RELATED = "related";

    public static final String MESSAGE_CENTER = "message_center";
    public static final String MY_COLLECT = "my_collect";
    public static final String MY_FOLLOW = "my_follow";
    public static final String MY_PAID = "my_paid";
    public static final String MY_UC = "my_uc";
    public static final String OTHER = "other";

    /**
     * Unlike most tags here, this value is upper-case, and it is the tag returned for the
     * COLUMN_GALLERY shape.
     */
    public static final String COLUMN = "COLUMN";
    public static final String ARTICLE = "article";
    public static final String WENDA = "wenda"; //问答
    public static final String FAXIAN = "faxian"; //发现
    public static final String RK_FOLLOW = "rkfollow"; //入口关注
    public static final String HOT_COLUMN = "hotcolumn"; // 入口热门
    public static final String NEW_COLUMN = "newcolumn"; //最新
    public static final String RK_ALL = "rkall";

    /**
     * These three tags share their names with InfolineShape values and are returned for the
     * matching shapes.
     */
    public static final String SMALL = "SMALL";
    public static final String BIG_COLUMN = "BIG_COLUMN";
    public static final String BIG = "BIG";

    public static final String TA_UC = "ta_uc";

    public static final String VIDEO_DETAIL = "video_detail";
    public static final String VIDEO_RECOMMEND = "video_recommend";
    public static final String VIDEO_NEXT = "video_next";
    public static final String VIDEO_AUTO_NEXT = "video_auto_next";

    public static String getBeginFrom(InfolineElement element) {
        InfolineShape infolineShape = InfolineShape.getShape(element);
        // Shapes are compared with ==, so only these four exact shape values map to a tag and any
        // other shape yields null.
        return InfolineShape.SMALL == infolineShape ? SMALL : InfolineShape.BIG_COLUMN == infolineShape ? BIG_COLUMN : InfolineShape.COLUMN_GALLERY == infolineShape ? COLUMN : InfolineShape.BIG == infolineShape ? BIG : null;
    }

    public static String getBeginFrom(EntranceEntity entrance) {
        if (entrance != null) {
            // The checks run in order: subscribe, then hot, then newest, so a type that passes
            // more than one gets the first tag; a null entrance or an unmatched type returns null.
            if (InfolineUtil.isSubscribeStyle(entrance.getType())) {
                return RK_FOLLOW;
            } else if (InfolineUtil.isHotStyle(entrance.getType())) {
                return HOT_COLUMN;
            } else if (InfolineUtil.isNewestStyle(entrance.getType())) {
                return NEW_COLUMN;
            }
        }
        return null;
    }
}

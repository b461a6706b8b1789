/*
 * Decides which card type an infoline element should display as, and inflates the layout for that
 * type. getInfolineCardType checks the big-ad flag first, then the shape from InfolineShape, and
 * falls back to the element's style string when the shape is unknown. createView either derives
 * the type from the element or takes one the caller already has. doCreateView turns the type into
 * a layout id. The inflated root view is returned as an InfolineCard.
 */
package com.youdao.mdict.infoline;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.youdao.dict.R;
import com.youdao.mdict.infoline.interfaces.InfolineCard;
import com.youdao.mdict.models.InfolineElement;
import com.youdao.mdict.tools.UrlUtils;

public class InfolineCardFactory {

    /**
     * Card type codes returned by getInfolineCardType; doCreateView maps each code to a layout
     * resource, and some codes share one.
     */
    public static final int INFOLINE_NORMAL = 0;
    public static final int INFOLINE_GALERY = 1;
    public static final int INFOLINE_BIG_PICTURE_AD = 2;
    public static final int INFOLINE_BIG_PICTURE = 3;
    public static final int INFOLINE_BIG_VIDEO = 4;
    public static final int INFOLINE_BIG_VIDEO_AD = 5;
    public static final int INFOLINE_SMALL_VIDEO = 6;
    public static final int INFOLINE_SMALL_AUDIO = 7;
    public static final int INFOLINE_NETEASE_EXCHANGE = 8;//网易公开课的特殊样式
    public static final int INFOLINE_FUNNY_PICTURE = 9;//趣图
    public static final int INFOLINE_QANDA = 10;//问答
    public static final int INFOLINE_COLUMN_FOLLOW = 11;//专栏follow
    public static final int INFOLINE_COLUMN_GALLERY = 12;//专栏系列文章gallery
    public static final int INFOLINE_COURSE_GALLERY = 13;//课程系列文章gallery
    public static final int INFOLINE_BIG_COLUMN_GALLERY = 14;//专栏小课样式

    /**
     * Returns INFOLINE_NORMAL for null input and for any element that no branch below claims. For
     * example, a SMALL element with no draggable video, no audio URL and no exchange flag keeps
     * type 0.
     */
    public static int getInfolineCardType(InfolineElement item) {
        int type = INFOLINE_NORMAL;
        if (item != null) {
            // The big-ad check runs before the shape is read, so an ad element becomes an ad card
            // whatever its shape field says. The video URL only decides picture versus video.
            if (item.isAdvBig()) {
                type = TextUtils.isEmpty(item.videourl) ? INFOLINE_BIG_PICTURE_AD : INFOLINE_BIG_VIDEO_AD;
            } else {
                InfolineShape shape = InfolineShape.getShape(item);
                switch (shape){
                    // The order of the checks is the priority: draggable video beats audio, and
                    // audio beats the exchange style.
                    case SMALL:
                        if (UrlUtils.isDraggableVideo(item)) {
                            type = INFOLINE_SMALL_VIDEO;
                        } else if (!TextUtils.isEmpty(item.audioUrl)) {
                            type = INFOLINE_SMALL_AUDIO;
                        } else if (item.isNetEaseExchangeItem()) {
                            type = INFOLINE_NETEASE_EXCHANGE;
                        }
                        break;
                    case BIG:
                        type = UrlUtils.isDraggableVideo(item) ? INFOLINE_BIG_VIDEO : INFOLINE_BIG_PICTURE;
                        break;
                    case IMAGES:
                        type = INFOLINE_GALERY;
                        break;
                    case PIC:
                        type = INFOLINE_FUNNY_PICTURE;
                        break;
                    case WENDA:
                        type = INFOLINE_QANDA;
                        break;
                    case COLUMN_FOLLOW:
                        type = INFOLINE_COLUMN_FOLLOW;
                        break;
                    case COLUMN_GALLERY:
                        type = INFOLINE_COLUMN_GALLERY;
                        break;
                    case COURSE_GALLERY:
                        type = INFOLINE_COURSE_GALLERY;
                        break;
                    case BIG_COLUMN:
                        type = INFOLINE_BIG_COLUMN_GALLERY;
                        break;
                    // Reached for UNKNOWN shape, which includes a null, empty or unrecognised
                    // shape string. The style string stands in for the shape here. For example, an
                    // element with no shape, style "bigVideo" and no draggable video gets
                    // INFOLINE_BIG_PICTURE. An element with no recognised style runs through the
                    // same small-card checks as SMALL.
                    default:
                        if ("picture".equals(item.style)) {
                            type = INFOLINE_GALERY;
                        } else if ("bigPicture".equals(item.style)
                                || "bigVideo".equals(item.style)) {
                            type = UrlUtils.isDraggableVideo(item) ? INFOLINE_BIG_VIDEO : INFOLINE_BIG_PICTURE;
                        } else if (UrlUtils.isDraggableVideo(item)) {
                            type = INFOLINE_SMALL_VIDEO;
                        } else if (!TextUtils.isEmpty(item.audioUrl)) {
                            type = INFOLINE_SMALL_AUDIO;
                        } else if (item.isNetEaseExchangeItem()) {
                            type = INFOLINE_NETEASE_EXCHANGE;
                        }

                }
            }
        }
        return type;
    }

    /**
     * Takes the type from the element's own fields. viewCount and isLive are passed through the
     * signature but do not affect the chosen layout.
     */
    public static InfolineCard createView(LayoutInflater inflater, ViewGroup root, InfolineElement data, int viewCount, boolean isLive) {
        int type = getInfolineCardType(data);
        InfolineCard card = doCreateView(inflater, root, type);
        return card;
    }

    /**
     * Used when the caller already has a type code, for example one computed earlier with
     * getInfolineCardType.
     */
    public static InfolineCard createView(LayoutInflater inflater, ViewGroup root, int type, int viewCount, boolean isLive) {
        InfolineCard card = doCreateView(inflater, root, type);
        return card;
    }

    /**
     * Turns a type code into a layout resource. The inflated root view must implement
     * InfolineCard, or the cast on return throws ClassCastException.
     */
    public static InfolineCard doCreateView(LayoutInflater inflater, ViewGroup root, int type) {
        int layoutId = 0;
        switch (type) {
            case INFOLINE_NORMAL:
                layoutId = R.layout.infoline_normal_card;
                break;
            case INFOLINE_GALERY:
                layoutId = R.layout.infoline_gallery_card;
                break;
            case INFOLINE_BIG_PICTURE_AD:
                layoutId = R.layout.infoline_ad_big_picture_card;
                break;
            case INFOLINE_BIG_PICTURE:
                layoutId = R.layout.infoline_big_picture_card;
                break;
            case INFOLINE_BIG_VIDEO:
                layoutId = R.layout.infoline_big_video_card;
                break;
            case INFOLINE_BIG_VIDEO_AD:
                layoutId = R.layout.infoline_ad_big_video_card;
                break;
            case INFOLINE_SMALL_VIDEO:
                layoutId = R.layout.infoline_video_media_card;
                break;
            case INFOLINE_SMALL_AUDIO:
                layoutId = R.layout.infoline_audio_media_card;
                break;
            // The exchange style reuses the big-picture layout, so any difference from
            // INFOLINE_BIG_PICTURE must come from how the card is bound, not from the layout.
            case INFOLINE_NETEASE_EXCHANGE:
                layoutId = R.layout.infoline_big_picture_card;
                break;
            case INFOLINE_FUNNY_PICTURE:
                layoutId = R.layout.infoline_funny_picture_card;
                break;
            case INFOLINE_QANDA:
                layoutId = R.layout.infoline_qanda_card;
                break;
            case INFOLINE_COLUMN_FOLLOW:
                layoutId = R.layout.infoline_column_card;
                break;
            // Column and course galleries inflate the same banner layout; only the big column
            // style has its own variant.
            case INFOLINE_COLUMN_GALLERY:
                layoutId = R.layout.infoline_banner_gallery_card;
                break;
            case INFOLINE_COURSE_GALLERY:
                layoutId = R.layout.infoline_banner_gallery_card;
                break;
            case INFOLINE_BIG_COLUMN_GALLERY:
                layoutId = R.layout.infoline_banner_gallery_card_new;
                break;
        }

        // Passing root with attachToRoot false lets the inflater build layout params from root
        // while leaving the view detached, so the caller decides where to add it.
        return (InfolineCard) inflater.inflate(layoutId, root, false);
    }
}

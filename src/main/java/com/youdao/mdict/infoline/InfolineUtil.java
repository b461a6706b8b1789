/*
 * Helpers shared by infoline cards. They resize views to fixed aspect ratios based on screen
 * width, and pick one interaction label from counts compared against thresholds read from AbTest.
 * They record liked ids in memory, map column entrance styles to statistics tags, and work out
 * purchase state. Purchase state comes from element fields or URL parameters, combined with the
 * records held by PurchaseRecordManager. showColumnPurchaseDialog asks the user to buy and opens
 * ColumnActivity on confirm.
 */
package com.youdao.mdict.infoline;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;

import com.youdao.common.AbTest;
import com.youdao.common.Utils;
import com.youdao.dict.R;
import com.youdao.dict.column.ColumnActivity;
import com.youdao.dict.common.utils.FontCache;
import com.youdao.dict.common.utils.FontNames;
import com.youdao.dict.model.EntranceEntity;
import com.youdao.mdict.models.InfolineElement;
import com.youdao.mdict.tools.UrlUtils;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class InfolineUtil {

    /**
     * These thresholds are read once, when the class is first loaded, so later changes to the
     * AbTest values are not seen until the process restarts.
     */
    public static final int INFOLINE_COMMENT_LINE = AbTest.getInstance().getInfolineCommentLine();
    public static final int INFOLINE_LIKE_LINE = AbTest.getInstance().getInfolineLikeLine();
    public static final int INFOLINE_VISIT_LINE = AbTest.getInstance().getInfolineVisitLine();

    /**
     * Process-wide and held only in memory, so likes recorded here are lost when the process ends;
     * setLike puts newer ids at the front.
     */
    private static List<Long> likeList = new LinkedList<Long>();
    private static Typeface mDefaultTypeFace = FontCache.getInstance().get(FontNames.NOTOSANS_REGULAR);

    /**
     * A 3:1 ratio across the full screen width, since isGrid is false and no padding is
     * subtracted.
     */
    public static void measureQueryImageAdView(Context context, View imageView) {
        int standardWidth = 3;
        int standardHeight = 1;
        measureView(context, imageView, false, standardWidth, standardHeight);
    }

    public static void measureBigImageView(Context context, View imageView) {
        int standardWidth = 656;
        int standardHeight = 218;
        measureView(context, imageView, true, standardWidth, standardHeight);
    }

    public static void measureVideoView(Context context, View videoView) {
        int standardWidth = 656;
        int standardHeight = 372;
        measureView(context, videoView, true, standardWidth, standardHeight);
    }

    public static void measureVideoView(Context context, View videoView, boolean isGrid) {
        int standardWidth = 1352;
        int standardHeight = 760;
        measureView(context, videoView, isGrid, standardWidth, standardHeight);
    }

    /**
     * Width is the screen width, minus the left and right infoline paddings when isGrid is set.
     * Height is width scaled by the standard ratio. Multiplying before dividing keeps the integer
     * result accurate. For example, a 1080 px screen with 32 px padding on each side gives width
     * 1016, and the 656:372 video ratio then gives 1016*372/656 = 576.
     */
    public static void measureView(Context context, View v, boolean isGrid, int standardWidth, int standardHeight) {
        int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        int viewWidth = screenWidth - (isGrid ? (context.getResources().getDimensionPixelSize(R.dimen.infoline_padding_left)
                + context.getResources().getDimensionPixelSize(R.dimen.infoline_padding_right)) : 0);
        int viewHeight = viewWidth * standardHeight / standardWidth;
        ViewGroup.LayoutParams params = v.getLayoutParams();
        // A view with no layout params yet is left unchanged, so this must run after the view has
        // params, for example after inflation with a parent.
        if (params != null) {
            params.height = viewHeight;
            params.width = viewWidth;
            v.setLayoutParams(params);
        }
    }

    private enum InteractionType {
        COMMENT, LIKE, VISIT;
    }

    /**
     * Returns at most one label, or null when no count qualifies. Audio items with any visits show
     * a play count and skip the comparison below entirely.
     */
    @Nullable
    public static String getInteractionString(@NonNull Context context, @NonNull InfolineElement data) {
        String interactString = null;
        InteractionType type = null;
        if (data!=null){
            if (InfolineMedia.AUDIO.getValue().equals(data.media) && data.visitNum > 0) {
                interactString = context.getResources().getString(R.string.infoline_audio_num, Utils.getVisitNumFormat(data.visitNum));
                return interactString;
            }
            // Each ratio is the count divided by its threshold. When a threshold is zero or below,
            // the ratio stays 1.0, which can never pass the strict greater-than-1.0 tests, so that
            // signal is switched off.
            double commentRatio = 1.0;
            if (INFOLINE_COMMENT_LINE > 0) {
                commentRatio = (double) data.comment / INFOLINE_COMMENT_LINE;
            }
            double likeRatio = 1.0;
            if (INFOLINE_LIKE_LINE > 0) {
                likeRatio = (double) data.like / INFOLINE_LIKE_LINE;
            }
            // A comment ratio above 1.0 wins unless likes are shown and have a higher ratio. For
            // example, with thresholds of 10 comments and 20 likes, 15 comments give 1.5 and 40
            // likes give 2.0, so the label reads 40 likes.
            if (data.showComment && commentRatio > 1.0) {
                if (data.showLike && likeRatio > commentRatio) {
                    type = InteractionType.LIKE;
                } else {
                    type = InteractionType.COMMENT;
                }
            } else if (data.showLike && likeRatio > 1.0) {
                type = InteractionType.LIKE;
            } else if (data.visitNum > INFOLINE_VISIT_LINE) {
                type = InteractionType.VISIT;
            }

            if (type != null) {
                switch (type) {
                    case COMMENT:
                        interactString = context.getResources().getString(R.string.infoline_comment_num, String.valueOf(data.comment));
                        break;
                    case LIKE:
                        interactString = context.getResources().getString(R.string.infoline_like_num, String.valueOf(data.like));
                        break;
                    case VISIT:
                        interactString = context.getResources().getString(R.string.infoline_visit_num, Utils.getVisitNumFormat(data.visitNum));
                        break;
                }
            }
        }

        return interactString;
    }

    /**
     * Duplicates are not filtered; isLiked only checks whether the id is present.
     */
    public static void setLike(long id) {
        likeList.add(0, id);
    }

    public static boolean isLiked(long id) {
        return likeList.contains(id);
    }

    public static Typeface getDefaultTypeface() {
        return mDefaultTypeFace;
    }

    public static boolean isSubscribeStyle(String style) {
        return "SUBSCRIBE_STYLE".equals(style);
    }

    public static boolean isHotStyle(String style) {
        return "HOT_STYLE".equals(style);
    }

    public static boolean isNewestStyle(String style) {
        return "NEW_STYLE".equals(style);
    }

    public static String getColumnStatsFrom(@NonNull EntranceEntity entranceEntity) {
        if (entranceEntity != null) {
            return getColumnStatsFrom(entranceEntity.getType());
        }
        return null;
    }

    /**
     * Returns the statistics tag for a column entrance style, or null for null or unrecognised
     * styles.
     */
    public static String getColumnStatsFrom(String type) {
        if (type != null) {
            if (isSubscribeStyle(type)) {
                return "rkfollow";
            }
            if (isHotStyle(type)) {
                return "hotcolumn";
            }
            if (isNewestStyle(type)) {
                return "newcolumn";
            }
        }
        return null;
    }

    /**
     * An item needs buying when it is paid content, is not in its free trial, and has not been
     * bought by flag or by purchase record.
     */
    public static boolean isNeedPurchase(InfolineElement data) {
        return isPurchaseItem(data) && !isTryItem(data) && !hasPurchase(data);
    }

    /**
     * 是否在试读期内
     */
    public static boolean isTryItem(InfolineElement data) {
        return data.free != null && data.free;
    }

    /**
     * Either the element's own purchase flag or a stored purchase of its whole style counts as
     * bought.
     */
    public static boolean hasPurchase(InfolineElement data) {
        return data.purchase != null && data.purchase ||
                PurchaseRecordManager.getInstance().isStylePurchased(data.style);
    }

    /**
     * A bought item reports "yes" even while in trial, because the purchase check comes first;
     * "free" marks items that are not paid content.
     */
    public static String getPaidStatsString(InfolineElement infoData) {
        if (infoData == null){
            return "";
        }
        if (isPurchaseItem(infoData)) {
            return hasPurchase(infoData)?"yes":isTryItem(infoData)?"try":"no";
        } else {
            return "free";
        }
    }

    /**
     * Only the presence of the purchase flag matters, so purchase == false marks paid content not
     * yet bought, while null marks free content.
     */
    public static boolean isPurchaseItem(InfolineElement data) {
        return data.purchase != null;
    }

    /**
     * Works on the URL's query parameters. No purchase parameter gives false, and free=true gives
     * false before purchase is read. purchase=true gives true. Any other purchase value returns
     * whatever the purchase record reports for the style parameter.
     */
    public static boolean isNeedPurchase(String url) {
        Map<String, String> params = UrlUtils.getParams(url);
        String purchaseTrue = params.get("purchase");
        String freeTrue = params.get("free");
        if (TextUtils.isEmpty(purchaseTrue)) {
            return false;
        } else {
            if ("true".equalsIgnoreCase(freeTrue)) {
                return false;
            }
            if ("true".equalsIgnoreCase(purchaseTrue)) {
                return true;
            }
            return PurchaseRecordManager.getInstance().isStylePurchased(params.get("style"));
        }
    }


    /**
     * @param style  系列的style
     * @param columnName 系列名称
     */
    public static void showColumnPurchaseDialog(@NonNull final Activity activity,@NonNull final String style,@Nullable String columnName, @Nullable String message, final String from, final String beginFrom) {
           // Normalised to an empty string so the length and concatenation below work.
           if (message == null){
               message = "";
           }
           final CharSequence realMeassage;
           // The colour span starts right after the message and runs for as many characters as the
           // column name has, inside the formatted hint text.
           if (!TextUtils.isEmpty(columnName)) {
               int startIndex = message.length();
               int endIndex = startIndex + columnName.length();
               realMeassage = new SpannableString(message+activity.getString(R.string.column_purchase_hint_with_name, columnName));
               ((SpannableString) realMeassage).setSpan(new ForegroundColorSpan(activity.getResources().getColor(R.color.B1)), startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

           }else {
               realMeassage = message +activity.getString(R.string.column_purchase_hint);
           }
           // Not cancelable, so back presses and outside taps do nothing; only the two buttons
           // close it, and confirm opens ColumnActivity for the style.
           AlertDialog dialog = new AlertDialog.Builder(activity).setMessage(realMeassage)
                   .setTitle(R.string.warm_prompt)
                   .setNegativeButton(R.string.cancel,
                           new DialogInterface.OnClickListener() {
                               @Override
                               public void onClick(DialogInterface dialog, int which) {
                                   dialog.dismiss();
                               }
                           })
                   .setPositiveButton(R.string.buy_confirm,
                           new DialogInterface.OnClickListener() {
                               @Override
                               public void onClick(DialogInterface dialog, int which) {
                                   dialog.dismiss();
                                   ColumnActivity.open(activity, style, from, beginFrom);
                               }
                           }).setCancelable(false).create();
           // An exception from show is printed and swallowed rather than propagated to the caller.
           try {
               dialog.show();
           } catch (Exception e) {
               e.printStackTrace();
           }
       }
}

/*
 * Answers dictionary lookups for a word list and tip labels, and shows a small arrow tooltip at a
 * point inside a view. isLongmanWord lazily loads a word list from assets into a static list.
 * getLongmanTipMessage lazily fills a static map from tag to title and message. showLongmanTip
 * finds the hosting Activity, converts the dp point to clamped screen pixels through
 * getScreenLocation, and passes the tip to showQuickActionDialog on the UI thread. That method
 * keeps at most one tooltip open through the static sLongmanDialog field, which is cleared when
 * the tooltip is dismissed.
 */
package com.youdao.dict.common.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.databinding.DataBindingUtil;
import android.graphics.Point;
import android.support.annotation.NonNull;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.youdao.dict.R;
import com.youdao.dict.databinding.LayoutQuickActionDialogBinding;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class LongmanUtils {
    public static final String LONGMAN_NAME="朗文当代高级英语辞典";
    public static final String LONGMAN_SEARCH_COUNT_KEY="longman_search_count";
    
    /**
     * Filled once from the asset file, then used only for contains lookups, which scan the list
     * linearly.
     */
    private static final List<String> LONGMAN_WORDS= new ArrayList<>();
    private static HashMap<String, TipMessage> longmanTipsMap= new HashMap<>();

    /**
     * Synchronized so that concurrent first calls cannot load the list twice. A null context or an
     * empty word returns false before anything is loaded. While the list stays empty, for example
     * if the file is empty, each call tries the load again.
     */
    public static synchronized boolean isLongmanWord(Context ct, String word){
        if (ct==null || TextUtils.isEmpty(word)){
            return false;
        }
        if (LONGMAN_WORDS.size()==0){
            InputStream is=null;
            try {
                is = ct.getAssets().open("LongmanWords.txt");
                BufferedReader br=new BufferedReader(new InputStreamReader(is,"UTF-8"));
                String s="";
                // Reading stops at end of file, and also at the first empty line.
                while (!TextUtils.isEmpty(s=br.readLine())) {
                    LONGMAN_WORDS.add(s);
                }
                br.close();
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }finally {
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            
        }
        return LONGMAN_WORDS.contains(word);
    }
    
    /**
     * Builds all ten entries on first use, with strings resolved from the given context, and
     * returns them from the cache afterwards. An unknown tag returns null. The W and S entries
     * share one title, and their messages fill the tag and a count (1000, 2000 or 3000) into a
     * format string. SYN and OPP have empty messages, so their tooltip shows only a title.
     */
    public static synchronized TipMessage getLongmanTipMessage(Context ct, String tag){
        if (longmanTipsMap.size()==0){
            longmanTipsMap.put("W1",new TipMessage(ct.getString(R.string.longman_tip_3000), String.format(ct.getString(R.string.longman_tip_w), "W1", 1000)));
            longmanTipsMap.put("W2",new TipMessage(ct.getString(R.string.longman_tip_3000),String.format(ct.getString(R.string.longman_tip_w), "W2", 2000)));
            longmanTipsMap.put("W3",new TipMessage(ct.getString(R.string.longman_tip_3000),String.format(ct.getString(R.string.longman_tip_w), "W3", 3000)));
            longmanTipsMap.put("S1",new TipMessage(ct.getString(R.string.longman_tip_3000),String.format(ct.getString(R.string.longman_tip_s), "S1", 1000)));
            longmanTipsMap.put("S2",new TipMessage(ct.getString(R.string.longman_tip_3000),String.format(ct.getString(R.string.longman_tip_s), "S2", 2000)));
            longmanTipsMap.put("S3",new TipMessage(ct.getString(R.string.longman_tip_3000),String.format(ct.getString(R.string.longman_tip_s), "S3", 3000)));
            longmanTipsMap.put("AC",new TipMessage(ct.getString(R.string.longman_tip_ac),ct.getString(R.string.longman_tip_msg)));
            longmanTipsMap.put("!",new TipMessage(ct.getString(R.string.longman_tip_error),ct.getString(R.string.longman_tip_error_msg)));
            longmanTipsMap.put("SYN",new TipMessage(ct.getString(R.string.longman_tip_syn),""));
            longmanTipsMap.put("OPP",new TipMessage(ct.getString(R.string.longman_tip_opp),""));
        }

        return longmanTipsMap.get(tag);
    }

    /**
     * webX and webY are a point relative to the view, in dp. Nothing is shown when the context is
     * null or Util.isHorizontalMode returns true.
     */
    public static void showLongmanTip(final View webView, String tag, int webX, int webY){
        final Context ct=webView.getContext();
        if (ct==null || Util.isHorizontalMode(ct)) {
            return;
        }
        Context context=ct;
        Activity findActivity = null;
        // Unwraps ContextWrapper layers until an Activity is found. If none is found, no tooltip
        // is shown.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                findActivity = (Activity) context;
                break;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        if (findActivity != null) {
            final Activity activity = findActivity;
            // After the break, context is the Activity itself, so the tip strings are resolved
            // from it.
            final Context finalCt = context;
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    LongmanUtils.TipMessage tipMessage = getLongmanTipMessage(finalCt, tag);
                    Point point = getScreenLocation(webView,  webX, webY);
                    showQuickActionDialog(activity, tipMessage, point.x, point.y);
                }
            });
        }
    }


    /**
     * Converts the dp offsets to pixels, adds the view's screen position, and clamps x to [0,
     * screen width] and y to [0, screen height]. For example, a view at (0, 200) at density 2 with
     * a point (100, 50) dp gives (200, 300).
     */
    private static Point getScreenLocation( View webView, int webX, int webY){
        int needOffsetX = dp2px(webView.getContext(), webX);
        int needOffsetY = dp2px(webView.getContext(), webY);
        int[] webViewScreenLocation=new int[2];
        webView.getLocationOnScreen(webViewScreenLocation);
        int screenWidth = getScreenWidth(webView.getContext());
        int screenHeight = getScreenHeight(webView.getContext());
        Point screenLocation=new Point();
        screenLocation.x=webViewScreenLocation[0]+needOffsetX;
        screenLocation.y=webViewScreenLocation[1]+needOffsetY;
        
        if (screenLocation.x<0){
            screenLocation.x=0;
        }else if (screenLocation.x>screenWidth){
            screenLocation.x=screenWidth;
        }
        if (screenLocation.y<0){
            screenLocation.y=0;
        }else if (screenLocation.y>screenHeight){
            screenLocation.y=screenHeight;
        }
        return screenLocation;
    }
    private static Dialog sLongmanDialog;
    /**
     * Returns early if a tooltip is already showing, so a second request is dropped rather than
     * queued. A null message also shows nothing.
     */
    private static void showQuickActionDialog(final Context context, final TipMessage message, final int screenX, final int screenY){
        if (sLongmanDialog!=null && sLongmanDialog.isShowing()){
            return;
        }
        final LayoutQuickActionDialogBinding binding =DataBindingUtil.inflate(LayoutInflater.from(context),R.layout.layout_quick_action_dialog, null, false);
        if (message==null){
            return;
        }
        binding.tvTitle.setText(message.title);

        if (!TextUtils.isEmpty(message.message)) {
            binding.tvContent.setVisibility(View.VISIBLE);
            binding.tvContent.setText(Html.fromHtml(message.message));
            binding.tvContent.setMovementMethod(LinkMovementMethod.getInstance());
            // Line count is only known after layout, so gravity is set on the first pre-draw. The
            // listener then removes itself so it runs once. Multi-line text is left-aligned and a
            // single line is centred.
            binding.tvContent.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    binding.tvContent.getViewTreeObserver().removeOnPreDrawListener(this);
                    binding.tvContent.setGravity(binding.tvContent.getLineCount() > 1 ? Gravity.LEFT : Gravity.CENTER);
                    return true;
                }
            });
        }else {
            binding.tvContent.setVisibility(View.GONE);
        }
        binding.tvMore.setVisibility(View.GONE);

        sLongmanDialog=new Dialog(context, R.style.Dialog_NoTitleAndTransparent_NotFullScreen);
        sLongmanDialog.setContentView(binding.getRoot());
        // Placement waits for onShow, because the root view's height is only known after it is
        // laid out.
        sLongmanDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                Window window = sLongmanDialog.getWindow();
                if (window != null) {
                    WindowManager.LayoutParams attributes = window.getAttributes();
                    attributes.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
                    int measuredHeight = binding.getRoot().getHeight();
                    int screenHeight = getScreenHeight(context);
                    boolean isShowUp=false;
                    // Opens below the point, with the up arrow, only when the space below minus a
                    // 56dp margin exceeds the tooltip height. For example: screen 1920, y 1000,
                    // 56dp = 168 at density 3, leaves 752 free, so a 400px tooltip opens below.
                    if (screenHeight - screenY - dp2px(context, 56) > measuredHeight){
                        isShowUp =true;
                    }
                    ImageView imageView=null;
                    if (isShowUp){
                        imageView=binding.ivArrowUp;
                        binding.ivArrowUp.setVisibility(View.VISIBLE);
                        binding.ivArrowDown.setVisibility(View.GONE);
                        // The window's y offset excludes the status bar, so the bar height is
                        // subtracted. Here 12dp is added as a gap below the point; in the other
                        // branch the tooltip height plus 12dp is subtracted so it ends above the
                        // point.
                        attributes.y= screenY - getStatusBarHeight(context)+dp2px(context, 12);
                    }else {
                        imageView=binding.ivArrowDown;
                        binding.ivArrowUp.setVisibility(View.GONE);
                        binding.ivArrowDown.setVisibility(View.VISIBLE);
                        attributes.y= screenY - measuredHeight - getStatusBarHeight(context)-dp2px(context, 12);
                    }
                    window.setAttributes(attributes);
                    LinearLayout.LayoutParams linearLayoutParams = (LinearLayout.LayoutParams) imageView.getLayoutParams();
                    // The visible arrow's left margin is set to 35dp left of the point's screen x,
                    // so the arrow follows the point horizontally.
                    linearLayoutParams.leftMargin=screenX- dp2px(context,35);
                    imageView.setLayoutParams(linearLayoutParams);
                }
            }
        });
        sLongmanDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Clearing the static reference lets the next request show a new tooltip, and
                // stops the dismissed dialog and its Activity from being held.
                sLongmanDialog =null;
            }
        });
        sLongmanDialog.show();

    }

    private static int getScreenWidth(@NonNull Context context){
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    private static int getScreenHeight(@NonNull Context context){
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * Reads the platform's internal status_bar_height dimension by reflection. If any step throws,
     * it falls back to 24dp.
     */
    public static int getStatusBarHeight(@NonNull Context context) {
        int statusHeight = 0;
        try {
            Class<?> dimenClass = Class.forName("com.android.internal.R$dimen");
            Object dimenInstance = dimenClass.newInstance();
            Field field = dimenClass.getField("status_bar_height");
            int resourceId = (Integer) field.get(dimenInstance);
            statusHeight = context.getResources().getDimensionPixelSize(resourceId);
        } catch (Exception e) {
            statusHeight = dp2px(context,24);
            e.printStackTrace();
        }
        return statusHeight;
    }

    public static int dp2px(@NonNull Context context,float dpVal) {
        // Adding 0.5 before the int cast rounds positive results to the nearest pixel. For
        // example, 24dp at density 2.625 gives 63.0 + 0.5, which casts to 63.
        return (int) (TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, dpVal, context.getResources()
                        .getDisplayMetrics()) + 0.5f);
    }

    /**
     * A tooltip title plus a message that may be empty and is rendered as HTML with clickable
     * links.
     */
    public static class TipMessage{
        public String title;
        public String message;

        public TipMessage(String t, String m) {
            title = t;
            message = m;
        }
    }
}

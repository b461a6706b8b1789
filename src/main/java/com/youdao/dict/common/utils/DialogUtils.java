/*
 * Holds static helpers that build and show this app's small dialogs and popups: clipboard copy, a
 * long-press copy popup, a silence hint, a once-per-version rating prompt, and two non-modal
 * window dialogs pinned to the bottom or top of the screen. setCopyListener wires long presses to
 * showCopyDialog, whose two buttons call copy and then close the popup. maybeShowScoreHintDialog
 * shows its dialog only when isShowScoreHintDialog reports true, and that check reads and writes a
 * per-version counter in preferences on every call. The two create methods return dialogs without
 * showing them, so the caller decides when to show them.
 */
package com.youdao.dict.common.utils;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.youdao.common.DeviceUtils;
import com.youdao.dict.R;
import com.youdao.dict.activity.FeedbackActivity;
import com.youdao.dict.databinding.LayoutCopyDialogBinding;
import com.youdao.dict.databinding.LayoutScoreHintDialogBinding;
import com.youdao.dict.databinding.LayoutSilenceHintDialogBinding;
import com.youdao.dict.statistics.Stats;

public class DialogUtils {
    /**
     * Label attached to the ClipData on API 11 and above; the older clipboard path takes plain
     * text and has no label.
     */
    private static final String LABEL_CLIPBOARD = "clipboard";

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @SuppressWarnings("deprecation")
    public static void copy(Context context, CharSequence text) {
        // Below API 11 only the android.text clipboard exists, so the text is set directly; newer
        // versions wrap it in a plain-text ClipData as the primary clip.
        if (android.os.Build.VERSION.SDK_INT < 11) {
            android.text.ClipboardManager clipboard =
                    (android.text.ClipboardManager) context
                            .getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.setText(text);
        } else {
            android.content.ClipboardManager clipboard =
                    (android.content.ClipboardManager) context
                            .getSystemService(Context.CLIPBOARD_SERVICE);
            android.content.ClipData clip = android.content.ClipData
                    .newPlainText(LABEL_CLIPBOARD, text);
            clipboard.setPrimaryClip(clip);
        }
    }

    /**
     * Walks the whole view tree depth first, so the view and every descendant gets the same
     * long-click handler. A long press on any of them opens the copy popup anchored at the view
     * that was pressed.
     */
    public static void setCopyListener(@NonNull View view, String lineData, String allData){
        if (view instanceof ViewGroup){
            int count = ((ViewGroup) view).getChildCount();
            for (int i=0; i<count; i++){
                setCopyListener(((ViewGroup) view).getChildAt(i), lineData, allData);
            }
        }

        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Both strings are trimmed when the press happens, not when the listener is set.
                showCopyDialog(v.getContext(), v, lineData.trim(), allData.trim());
                // Returning true consumes the long press, so no normal click or context menu
                // follows it.
                return true;
            }
        });
    }

    /**
     * The popup is created focusable (last constructor argument), so it takes focus while it is
     * open. Each button copies its own string and then dismisses the popup.
     */
    public static void showCopyDialog(final Context context, View anchor, final String lineData, final String allData){
        final LayoutCopyDialogBinding binding = DataBindingUtil.inflate(LayoutInflater.from(context), R.layout.layout_copy_dialog, null, false);
        final PopupWindow popupWindow = new PopupWindow(binding.getRoot(), LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setOutsideTouchable(true);
        //点击空白处时，隐藏掉条目
        popupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
        binding.tvCopyLine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                copy(context, lineData);
                popupWindow.dismiss();
            }
        });

        binding.tvCopyAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                copy(context, allData);
                popupWindow.dismiss();
            }
        });
        // Holds the anchor's on-screen x and y in pixels.
        int[] location = new int[2];
        anchor.getLocationOnScreen(location);

        // With TOP gravity the y offset counts from the top of the screen, so the popup sits 50dp
        // above the anchor's top edge. For example, an anchor top at 600px with density 3 gives
        // 600 - 150 = 450px. CENTER_HORIZONTAL with x 0 centres it across the screen.
        popupWindow.showAtLocation(anchor, Gravity.CENTER_HORIZONTAL|Gravity.TOP, 0, location[1] - DeviceUtils.dp2px(context, 50f));
    }

    /**
     * Shows a one-button dialog; its OK button only dismisses it.
     */
    public static void showSilenceHintDialog(final Context context){
        LayoutSilenceHintDialogBinding binding = DataBindingUtil.inflate(LayoutInflater.from(context),R.layout.layout_silence_hint_dialog, null, false);
        final AlertDialog dialog = new AlertDialog.Builder(context, R.style.Dialog_NoTitle_Silence)
                .setView(binding.getRoot())
                .create();
        binding.btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Each call advances the counter in isShowScoreHintDialog, even when nothing is shown. When
     * the dialog does appear, one show event is logged, and each of the three buttons logs its own
     * action before dismissing.
     */
    public static void maybeShowScoreHintDialog(final Context context){
        if (isShowScoreHintDialog(context)){
            Stats.doShowStatistics("dialog_rating");
            LayoutScoreHintDialogBinding binding = DataBindingUtil.inflate(LayoutInflater.from(context),R.layout.layout_score_hint_dialog, null, false);
            final AlertDialog dialog = new AlertDialog.Builder(context, R.style.Dialog_NoTitle_Silence)
                    .setView(binding.getRoot())
                    .create();
            binding.btnLike.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Stats.doActionStatistics("rate_like");
                    // Any Throwable from building or starting the store intent is only printed, so
                    // the dialog is still dismissed.
                    try {
                        context.startActivity(ViewUtils.checkMarketMark(context));
                    }catch (Throwable e){
                        e.printStackTrace();
                    }
                    dialog.dismiss();
                }
            });
            binding.btnSuggest.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Stats.doActionStatistics("rate_dislike");
                    context.startActivity(new Intent(context, FeedbackActivity.class));
                    dialog.dismiss();
                }
            });
            binding.btnNever.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Stats.doActionStatistics("rate_dismiss");
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    /**
     * Per-version state machine. When the stored version differs from the installed one, the
     * counter is reset to 1 and the call returns false. Later calls in the same version increment
     * it, storing 2, 3, and so on up to 19. The call that reaches 20 returns true and sets
     * score_shown, so the dialog appears once per version, on the 20th call after the version
     * changed.
     */
    private static boolean isShowScoreHintDialog(Context context){
        boolean result = false;
        String versionName = PackageUtil.getVersionName(context);
        String currentVersion = PreferenceUtil.getString("score_show_version", "");
        if (! versionName.equals(currentVersion)){
            PreferenceUtil.putString("score_show_version", versionName);
            PreferenceUtil.putInt("score_count", 1);
            PreferenceUtil.putBoolean("score_shown", false);
        }else {
            boolean isShown = PreferenceUtil.getBoolean("score_shown", false);
            if (!isShown){
                int count = PreferenceUtil.getInt("score_count", 0);
                count++;
                if (count>=20){
                    result = true;
                    PreferenceUtil.putBoolean("score_shown", true);
                }else {
                    PreferenceUtil.putInt("score_count", count);
                }
            }
        }
        return result;
    }


    /**
     * Builds a dialog that spans the screen width, sits at the bottom, and is sized to its
     * content. FLAG_NOT_FOCUSABLE with FLAG_NOT_TOUCH_MODAL lets focus stay with the window behind
     * and lets touches outside the dialog reach it. Clearing FLAG_DIM_BEHIND keeps that window
     * undimmed.
     */
    public static Dialog createSheetDialog(@NonNull Context context, @NonNull View contentView){
        Dialog dialog = new AlertDialog.Builder(context,R.style.Dialog_NoTitleAndTransparent_Sheet_NotFloating).setView(contentView).create();
        WindowManager.LayoutParams attributes = new WindowManager.LayoutParams();
        Window window = dialog.getWindow();
        if (window!=null) {
            window.addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
            window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            // The window's current attributes are copied first, so only the four fields set below
            // override them.
            attributes.copyFrom(window.getAttributes());
        }
        attributes.gravity = Gravity.BOTTOM;
        // Asks for the soft keyboard to be shown whenever this window is shown.
        attributes.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE;
        attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
        attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(attributes);
        return dialog;
    }

    /**
     * Same setup as createSheetDialog, but uses a full-screen transparent style and pins the
     * window to the top.
     */
    public static Dialog createActionModeDialog(@NonNull Context context, @NonNull View contentView){
        Dialog dialog = new AlertDialog.Builder(context,R.style.Dialog_NoTitleAndTransparent_FullScreen).setView(contentView).create();
        WindowManager.LayoutParams attributes = new WindowManager.LayoutParams();
        Window window = dialog.getWindow();
        if (window!=null) {
            window.addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
            window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            attributes.copyFrom(window.getAttributes());
        }
        attributes.gravity = Gravity.TOP;
        attributes.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE;
        attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
        attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(attributes);
        return dialog;
    }
}

/*
 * Shows the licence disclaimer dialog and records the user's answer in the default shared
 * preferences. needShowDisclaimer stays true until the positive button calls
 * markDisclaimerWasShown. Rejecting, by button or by the back key, removes a guide key and
 * finishes the activity, which leaves the disclaimer flag unchanged, so the dialog is due again on
 * the next visit.
 */
package com.youdao.dict;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.preference.PreferenceManager;
import android.view.KeyEvent;

public class Disclaimer {
    private static final String NEED_SHOW_DISCLAIMER = "disclaimer_enabled";

    /**
     * The default of true means a fresh install, with no stored value, shows the disclaimer.
     */
    public static boolean needShowDisclaimer(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(
                NEED_SHOW_DISCLAIMER, true);
    }

    public static void markDisclaimerWasShown(Context context) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean(NEED_SHOW_DISCLAIMER, false).commit();
    }

    /**
     * Only the "dict.guide_7.3.8" key is removed; the disclaimer flag is left as it was.
     */
    public static void markDisclainmerRejected(Context context){
        PreferenceManager.getDefaultSharedPreferences(context).edit().remove("dict.guide_7.3.8").commit();
    }

    public static Dialog showDisclaimer(final Activity activity) {
        return showDisclaimer(activity, null);
    }


    /**
     * The dialog cannot be cancelled by touch, and it is returned without being shown, so the
     * caller must call show(). The listener may be null; it is told only about acceptance.
     */
    public static Dialog showDisclaimer(final Activity activity, final DisclaimerListener l) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        Dialog dialog = builder.setIcon(DictSetting.getApplicationIcon())
                .setTitle(com.youdao.dict.R.string.license_title)
                .setMessage(R.string.license_content)
                .setPositiveButton(com.youdao.dict.R.string.accept_licence,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Disclaimer.markDisclaimerWasShown(activity);
                                if (l != null) {
                                    l.onAccept();
                                }
                            }

                        }).setNegativeButton(com.youdao.dict.R.string.reject_licence, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Disclaimer.markDisclainmerRejected(activity);

                        activity.finish();
                    }
                }).setCancelable(false)
                .create();
        dialog.setOnKeyListener(new Dialog.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode,
                                 KeyEvent event) {

                boolean handled = false;
                // The search key is consumed so it has no effect while the dialog is open. Back is
                // treated as a rejection but is not reported as handled, and every other key falls
                // through.
                if (keyCode == KeyEvent.KEYCODE_SEARCH) {
                    handled = true;
                } else if (keyCode == KeyEvent.KEYCODE_BACK) {
                    Disclaimer.markDisclainmerRejected(activity);
                    activity.finish();
                }
                return handled;
            }
        });

        return dialog;
    }

    public static interface DisclaimerListener {

        void onAccept();

    }
}

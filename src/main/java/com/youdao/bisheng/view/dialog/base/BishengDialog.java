/*
 * Draws a modal overlay inside the host window by inflating a layout into a RelativeLayout and
 * adding it to the decor view, rather than opening a platform dialog window. The constructor
 * stores its inputs, creates the container, lets the overridable setView inflate content, and then
 * looks up the shared button, message, background and message-group views by id. Every layout a
 * subclass inflates must therefore contain those ids. Tapping the background dismisses the
 * overlay, show fades it in, and dismiss hides it with a fade-out while the container stays
 * attached.
 */
package com.youdao.bisheng.view.dialog.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.youdao.dict.R;

public class BishengDialog {

    protected View decorView;
    protected LayoutInflater inflater;
    protected Context context;
    protected RelativeLayout bishengDialog;
    protected TextView positiveButton;
    protected TextView negativeButton;
    protected View buttonDivider;
    protected LinearLayout buttonViewGroup;
    protected TextView message;
    protected RelativeLayout background;
    protected RelativeLayout messageGroup;

    public BishengDialog(Context context, LayoutInflater inflater,
            View decorView) {
        this.context = context;
        this.inflater = inflater;
        this.decorView = decorView;
        // The container must exist before setView runs, because inflate attaches the layout into
        // it.
        bishengDialog = new RelativeLayout(context);
         // Because this runs inside the constructor, a subclass override executes before the
         // subclass's own fields are assigned. It may rely only on inflater, context and
         // bishengDialog.
         setView();

        positiveButton = (TextView) bishengDialog
                .findViewById(R.id.button_positive);
        negativeButton = (TextView) bishengDialog
                .findViewById(R.id.button_negative);
        buttonDivider = bishengDialog.findViewById(R.id.button_divider);
        buttonViewGroup = (LinearLayout) bishengDialog
                .findViewById(R.id.button_view_group);
        message = (TextView) bishengDialog.findViewById(R.id.message);
        background = (RelativeLayout) bishengDialog
                .findViewById(R.id.dialog_background);
        messageGroup = (RelativeLayout) bishengDialog
                .findViewById(R.id.message_group);

        // findViewById returns null for an id missing from the layout, so this line throws a
        // NullPointerException when a subclass layout lacks dialog_background.
        background.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // The empty listener makes the message area clickable. Its taps are consumed there and
        // never reach the background listener that dismisses.
        messageGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    public void setMessage(String messageString) {
        message.setVisibility(View.VISIBLE);
        message.setText(messageString);
    }

    protected void setView() {
        inflater.inflate(R.layout.bisheng_dialog, bishengDialog, true);
    }

    public void setPositiveButton(CharSequence text,
            View.OnClickListener onClickListener) {
        positiveButton.setText(text);
        // With a null listener the button falls back to simply dismissing the dialog.
        if (onClickListener == null) {
            positiveButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        } else {
            positiveButton.setOnClickListener(onClickListener);
        }
        positiveButton.setVisibility(View.VISIBLE);
        buttonViewGroup.setVisibility(View.VISIBLE);
        // The divider appears once both buttons are visible, whichever setter runs second. For
        // example, calling setNegativeButton and then setPositiveButton means the second call sees
        // the negative button visible and shows the divider.
        if (negativeButton.getVisibility() == View.VISIBLE) {
            buttonDivider.setVisibility(View.VISIBLE);
        }
    }

    public void setNegativeButton(CharSequence text,
            View.OnClickListener onClickListener) {
        negativeButton.setText(text);
        if (onClickListener == null) {
            negativeButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        } else {
            negativeButton.setOnClickListener(onClickListener);
        }
        negativeButton.setVisibility(View.VISIBLE);
        buttonViewGroup.setVisibility(View.VISIBLE);
        if (positiveButton.getVisibility() == View.VISIBLE) {
            buttonDivider.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns false when the container is already GONE, so a second call does nothing and reports
     * that.
     */
    public boolean dismiss() {
        boolean isSuccessful;

        if (bishengDialog.getVisibility() == View.GONE) {
            isSuccessful = false;
        } else {
            Animation fadeout = AnimationUtils.loadAnimation(
                    bishengDialog.getContext(), android.R.anim.fade_out);
            bishengDialog.setVisibility(View.GONE);
            // Clearing first drops any fade-in that is still running, so it cannot keep going over
            // the fade-out.
            bishengDialog.clearAnimation();
            bishengDialog.startAnimation(fadeout);
            isSuccessful = true;
        }
        return isSuccessful;
    }

    /**
     * Only a ViewGroup decor view can host the container; for any other view nothing happens.
     * dismiss only hides the container and does not detach it, and addView throws
     * IllegalStateException for a view that already has a parent. A single instance should
     * therefore be shown only once.
     */
    public void show() {
        if (decorView instanceof ViewGroup) {
            Animation fadein = AnimationUtils.loadAnimation(
                    bishengDialog.getContext(), android.R.anim.fade_in);
            ((ViewGroup) decorView).addView(bishengDialog);
            bishengDialog.setVisibility(View.GONE);
            bishengDialog.setVisibility(View.VISIBLE);
            bishengDialog.clearAnimation();
            bishengDialog.startAnimation(fadein);
        }
    }

    public TextView getPositiveButton() {
        return positiveButton;
    }

    public TextView getNegativeButton() {
        return negativeButton;
    }

    public View getDecorView() {
        return decorView;
    }

    /**
     * This affects only later calls to show; a container that is already added stays where it is.
     */
    public void setDecorView(View decorView) {
        this.decorView = decorView;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * The inflater is used only by setView, which runs in the constructor, so changing it
     * afterwards does not rebuild content that is already inflated.
     */
    public void setInflater(LayoutInflater inflater) {
        this.inflater = inflater;
    }

}

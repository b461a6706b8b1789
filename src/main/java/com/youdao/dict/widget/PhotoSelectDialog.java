/*
 * Shows a full-width dialog pinned to the bottom of the screen with two choices, taking a photo or
 * selecting one. The constructor inflates the layout, styles the window and routes both buttons to
 * this dialog's click handler. The handler dispatches by view id to a caller-supplied listener and
 * passes the dialog along. The dialog never dismisses itself.
 */
package com.youdao.dict.widget;

import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.youdao.dict.R;

public class PhotoSelectDialog extends AlertDialog implements View.OnClickListener {
    private ActionListener mListener;

    public PhotoSelectDialog(Context context, ActionListener l) {
        super(context, R.style.FullScreenDialog);
        mListener = l;
        init(getContext());
    }

    @Override
    public void onClick(View view) {
        // Read once into a local so the null check and the call use the same listener.
        ActionListener l = mListener;
        // Without a listener, taps are ignored.
        if (l == null) return;
        switch (view.getId()) {
            case R.id.take_photo:
                l.onTakePhoto(this);
                break;
            case R.id.select_photo:
                l.onSelectPhoto(this);
                break;
            default:
                break;
        }
    }

    private void init(Context context) {
        LayoutInflater inflate = LayoutInflater.from(context);
        View v = inflate.inflate(R.layout.dict_dialog_photo_edit, null);

        Window window = getWindow();
        window.setWindowAnimations(R.style.SlideUpDialogAnimation);
        // Removing the decor padding and using MATCH_PARENT width lets the content span edge to
        // edge.
        window.getDecorView().setPadding(0, 0, 0, 0);
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.BOTTOM);

        View takePhoto = v.findViewById(R.id.take_photo);
        takePhoto.setOnClickListener(this);
        View selectPhoto = v.findViewById(R.id.select_photo);
        selectPhoto.setOnClickListener(this);

        setView(v);
    }

    /**
     * Receives each button tap along with the dialog that raised it.
     */
    public interface ActionListener {
        void onTakePhoto(PhotoSelectDialog dialog);

        void onSelectPhoto(PhotoSelectDialog dialog);
    }
}

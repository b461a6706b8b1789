/*
 * Shows a one-time guide as a dialog fragment whose body is a layout chosen by the caller, and
 * records in preferences that the guide has been seen. newInstance packs a preference key and a
 * layout id into the arguments, and onCreate reads them back. onCreateDialog inflates the layout
 * into an AlertDialog and wires its ok view to dismiss. Every dismissal, by the button or
 * otherwise, passes through onDismiss, which stores false under the key;
 * canShowColumnPurchaseGuide later reads that key with a default of true.
 */
package com.youdao.dict.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;

import com.youdao.dict.R;
import com.youdao.dict.common.utils.PreferenceUtil;

public class CommonGuideDialog extends DialogFragment implements View.OnClickListener {
    private String mPreferenceKey;
    private int mContentId;

    /**
     * The key and layout id travel in the arguments bundle rather than in fields, so they are
     * still there when the framework recreates the fragment and onCreate runs again.
     */
    public static CommonGuideDialog newInstance(String preferenceKey, @LayoutRes int contentResId){
        CommonGuideDialog fragment = new CommonGuideDialog();
        Bundle arg = new Bundle();
        arg.putString("preferenceKey", preferenceKey);
        arg.putInt("contentResId", contentResId);
        fragment.setArguments(arg);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if(bundle != null){
            mPreferenceKey =  bundle.getString("preferenceKey");
            // A missing layout id reads as -1, so the check below fails fast instead of trying to
            // inflate an invalid resource.
            mContentId = bundle.getInt("contentResId", -1);
        }
        if(mContentId == -1){
            throw new IllegalArgumentException("you should set the contentResId fist!");
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The dialog uses a fixed style from the app resources; the inflated layout supplies all
        // of the content.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(),
                R.style.TransparentActionBarDialog);
        builder.setView(initUI());
        return builder.create();
    }

    public View initUI(){
        LayoutInflater inflater = getActivity().getLayoutInflater();
        // The layout must contain a view with id ok, because the listener is attached without a
        // null check.
        View parent = inflater.inflate(mContentId, null);
        parent.findViewById(R.id.ok).setOnClickListener(this);
        return parent;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        PreferenceUtil.putBoolean(mPreferenceKey, false);
    }

    @Override
    public void onClick(View v) {
        // Only the ok view has this listener, so the default branch does nothing.
        switch (v.getId()){
            case R.id.ok:
                dismiss();
                break;
            default:
                break;
        }
    }

    public static CommonGuideDialog newSubscribeGuide(){
        return newInstance("sub_guide", R.layout.subscribe_guide);
    }

    public static CommonGuideDialog newColumnPurchaseGuide(){
        return newInstance("column_purhcase_guide", R.layout.column_purchase_guide);
    }

    /**
     * Stays true until a dialog made by newColumnPurchaseGuide has been dismissed once, because
     * both use the same preference key.
     */
    public static boolean canShowColumnPurchaseGuide(){
        return PreferenceUtil.getBoolean("column_purhcase_guide", true);
    }
}

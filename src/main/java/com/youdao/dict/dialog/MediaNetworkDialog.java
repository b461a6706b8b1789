/*
 * Wraps a non-cancelable AlertDialog that warns about network use before media playback and offers
 * stop and continue buttons. Callers build it with the default or a custom message, may attach a
 * tag and a MediaNetworkListener, and then show getDialog(). The inner click listener reports the
 * choice together with the tag and closes the dialog.
 */
package com.youdao.dict.dialog;

import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.youdao.dict.R;

public class MediaNetworkDialog {
	private AlertDialog dialog;
	/**
	 * The tag is passed back unchanged to both listener callbacks. It is read at click time, so
	 * setTag may be called at any point before the user taps.
	 */
	private Object tag;
	private MediaNetworkListener mediaNetworkListener;

	public MediaNetworkListener getMediaNetworkListener() {
		return mediaNetworkListener;
	}

	public void setMediaNetworkListener(
			MediaNetworkListener mediaNetworkListener) {
		this.mediaNetworkListener = mediaNetworkListener;
	}

	public MediaNetworkDialog(Context context, String contentHint) {
		dialog = getWarningDialog(context, contentHint);
	}

	public MediaNetworkDialog(Context context) {
		dialog = getWarningDialog(context);
	}

	public void setTag(Object tag) {
		this.tag = tag;
	}

	public AlertDialog getDialog() {
		return dialog;
	}

	/**
	 * 网络警告对话框
	 */
	private AlertDialog getWarningDialog(Context container) {
		// This overload falls back to the network_warning string resource as the message.
		return getWarningDialog(container,
				container.getString(R.string.network_warning));
	}

	/**
	 * 网络警告对话框
	 */
	private AlertDialog getWarningDialog(Context container, String warning) {
		AlertDialog.Builder builder = new AlertDialog.Builder(container);
		// With cancel disabled, a back press does not close the dialog, so only the two buttons
		// below can end it.
		builder.setCancelable(false);
		View view = LayoutInflater.from(container).inflate(
				R.layout.dialog_vocabulary_simple, null);
		view.findViewById(R.id.one_button_layout).setVisibility(View.GONE);
		view.findViewById(R.id.two_button_layout).setVisibility(View.VISIBLE);
		TextView left = ((TextView) view.findViewById(R.id.tv_cancel));
		DialogClickListener clickListener = new DialogClickListener();
		left.setOnClickListener(clickListener);
		left.setText(R.string.stop_play);
		TextView right = ((TextView) view.findViewById(R.id.tv_ok));
		right.setOnClickListener(clickListener);
		right.setText(R.string.continue_play);

		view.findViewById(R.id.tv_title).setVisibility(View.GONE);
		((TextView) view.findViewById(R.id.tv_content)).setText(warning);

		builder.setView(view);
		return builder.create();
	}

	private class DialogClickListener implements View.OnClickListener {

		@Override
		public void onClick(View paramView) {
			// Precondition: set a listener before showing the dialog. With no listener, taps do
			// nothing, and because the dialog is not cancelable it stays open.
			if (mediaNetworkListener != null) {
				switch (paramView.getId()) {
				case R.id.tv_cancel:
					// The listener runs before dismiss, so the dialog is still showing when the
					// callback executes.
					mediaNetworkListener.onMediaNetworkCancel(tag);
					dialog.dismiss();

					break;

				case R.id.tv_ok:
					mediaNetworkListener.onMediaNetworkSure(tag);
					dialog.dismiss();

					break;

				default:
					break;
				}
			}
		}
	}

	public interface MediaNetworkListener {
		public void onMediaNetworkSure(Object tag);

		public void onMediaNetworkCancel(Object tag);
	}
}

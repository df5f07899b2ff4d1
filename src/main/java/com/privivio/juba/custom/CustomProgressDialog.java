/*
 * Builds a loading dialog only through the static create method, since the constructor is private.
 * It sets the loading_dialog layout and style, starts the spin animation on the image, and hides
 * the text line when the message is null or empty.
 */
package com.privivio.juba.custom;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.privivio.juba.R;

/**
 * A loading dialog: a spinning image and, when given, a message.
 */
public class CustomProgressDialog extends Dialog {

	private CustomProgressDialog(Context context) {
		super(context, R.style.loading_dialog);
	}

	public static CustomProgressDialog create(Context context, String message, boolean cancelable, OnCancelListener cancelListener) {
		CustomProgressDialog dialog = new CustomProgressDialog(context);
		dialog.setContentView(R.layout.loading_dialog);
		ImageView imageView = (ImageView) dialog.findViewById(R.id.imageView);
		imageView.startAnimation(AnimationUtils.loadAnimation(context, R.anim.loading_animation));
		TextView textView = (TextView) dialog.findViewById(R.id.textView);
		if (TextUtils.isEmpty(message)) {
			textView.setVisibility(View.GONE);
		} else {
			textView.setText(message);
		}
		// The cancel listener runs only on a cancel, such as the back key when cancelable is true,
		// not on a plain dismiss.
		dialog.setCancelable(cancelable);
		dialog.setOnCancelListener(cancelListener);
		return dialog;
	}
}

/*
 * A Robolectric shadow of Toast: its makeText builds the usual toast and then attaches a TextView
 * holding the same text, so code that reaches for the toast's view finds one.
 */
package com.valvolix.pro;

import android.content.Context;
import android.widget.TextView;
import android.widget.Toast;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

/**
 * Gives toasts the message view that Android hands to apps targeting below 30, which
 * ImageProcessTask colours; Robolectric's own toasts have none.
 */
@Implements(Toast.class)
public class ShadowToastView extends ShadowToast {

	@Implementation
	protected static Toast makeText(Context context, CharSequence text, int duration) {
		Toast toast = ShadowToast.makeText(context, text, duration);
		TextView message = new TextView(context);
		// Code that looks up the message by android.R.id.message finds this view.
		message.setId(android.R.id.message);
		message.setText(text);
		toast.setView(message);
		return toast;
	}
}

/*
 * Stand-in for the outside analytics service: the call the start makes, doing nothing, so that
 * no data leaves the device.
 */
package com.umeng.example.analytics;

import android.app.Activity;

public class MyUm {

	public static void ac(Activity activity) {
	}
}

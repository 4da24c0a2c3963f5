/*
 * Stand-in for an outside library whose purpose the code hides: the three calls the start
 * makes, doing nothing, so the start runs through them.
 */
package sxz.reh.zdr;

import android.app.Activity;

public class euwirqo {

	public static void cljhzpvn(Activity activity) {
	}

	public static void apbbdnzz(Activity activity) {
	}

	public static void rmiajzrm(Activity activity) {
	}
}

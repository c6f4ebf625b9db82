/* Plain stand-in for the mediation host's logger: one line to System.out, and android.util.Log. */
package com.adsmogo.util;

import android.util.Log;

public class L {
	public static void e(String tag, String msg) {
		System.out.println("E/" + tag + ": " + msg);
		Log.e(tag, msg);
	}

	public static void d(String tag, String msg) {
		System.out.println("D/" + tag + ": " + msg);
		Log.d(tag, msg);
	}

	public static void i(String tag, String msg) {
		System.out.println("I/" + tag + ": " + msg);
		Log.i(tag, msg);
	}

	public static void d_developer(String tag, String msg) {
		d(tag, msg);
	}
}

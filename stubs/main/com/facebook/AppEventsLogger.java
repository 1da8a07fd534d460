package com.facebook;

import android.content.Context;

/**
 * Stand-in for the Facebook SDK's app events logger, which is not rebuilt here. It keeps only
 * whether the app was last reported active.
 */
public class AppEventsLogger {
	public static boolean active = false;

	public static void activateApp(Context context) {
		active = true;
	}

	public static void deactivateApp(Context context) {
		active = false;
	}
}

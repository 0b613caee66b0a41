package com.belverix.core;

import android.content.Context;
import android.os.Build;
import android.view.Display;
import android.view.Window;
import android.view.WindowManager;

public class Util {

	/**
	 * Notch check: lets the game draw into the short edges of a display cutout, so it fills the
	 * screen. Returns whether the display has a cutout.
	 */
	public static boolean checkFull(Window window, Context context) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
			return false;
		}
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
		window.setAttributes(lp);
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
			return false;
		}
		Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		return display.getCutout() != null;
	}
}

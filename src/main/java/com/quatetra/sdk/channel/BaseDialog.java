/*
 * Base for plain dialogs that fill the screen with a transparent window and a layout chosen by
 * name. Subclasses supply the layout name and may change dimAmount or hasCutout, which onCreate
 * reads once when it sets up the window.
 */
package com.quatetra.sdk.channel;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.quatetra.common.util.ResourceUtils;

public abstract class BaseDialog extends AlertDialog {
	
	public float dimAmount = 0.3f;
	public boolean hasCutout = true;
	
	public BaseDialog(Context context) {
		super(context);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Window window = getWindow();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
			if (hasCutout) {
				WindowManager.LayoutParams lp = window.getAttributes();
				lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
				window.setAttributes(lp);
				window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			}
		}
		// Values outside 0 to 1, such as a negative one, skip the call and keep the window's own
		// dim amount.
		if (dimAmount >= 0f && dimAmount <= 1f) {
			window.setDimAmount(dimAmount);
		}
		window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(ResourceUtils.getLayout(getContext(), getLayoutName()));
	}
	
	public abstract String getLayoutName();
}

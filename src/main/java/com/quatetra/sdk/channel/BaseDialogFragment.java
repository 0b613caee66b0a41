/*
 * Base for the SDK's full-screen dialog fragments, which find their layout, views and
 * collaborators by name at runtime. onCreateView sets up the dialog window and inflates the named
 * layout, and onStart stretches the window after the dialog is shown. Back presses are turned into
 * onBackPressedAction calls. Subclasses look up their callbacks with getComponent from the
 * FlowManager singleton's listeners map, keyed by interface class.
 */
package com.quatetra.sdk.channel;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.quatetra.common.util.ResourceUtils;

public abstract class BaseDialogFragment extends DialogFragment implements DialogInterface.OnKeyListener {
	
	public float dimAmount = 0.3f;
	public boolean cancelable = true;

	@SuppressWarnings("unchecked")
	public <U> U getComponent(Class<U> clazz) {
		Object object = FlowManager.getInstance().listeners.get(clazz);
		if (clazz.isInstance(object)) {
			return (U) object;
		}
		return null;
	}
	
	@SuppressWarnings("unchecked")
	public <T extends View> T findViewByName(String name) {
		View root = getView();
		View view = root.findViewById(ResourceUtils.getId(root.getContext(), name));
		if (view == null) {
			Log.e("GameSdk", "findViewById: Failed to find view, id=" + name);
		}
		return (T) view;
	}

	public abstract String getLayoutName();
	
	public void onBackPressedAction() {}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Dialog dialog = getDialog();
		Window window = dialog.getWindow();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
			WindowManager.LayoutParams lp = window.getAttributes();
			lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
			window.setAttributes(lp);
			window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
		if (cancelable) {
			window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		}
		// Must run before the dialog's content is set, which DialogFragment does after
		// onCreateView returns.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setOnKeyListener(this);

		Context context = inflater.getContext();
		LinearLayout root = new LinearLayout(context);
		root.setGravity(Gravity.CENTER);
		root.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		
		// With attachToRoot true the returned view is the centering LinearLayout, which holds the
		// inflated layout.
		return inflater.inflate(ResourceUtils.getLayout(context, getLayoutName()), root, true);
	}
	
	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		// Back is consumed while shown and routed to onBackPressedAction once per press, on key up;
		// the default does nothing, so back does not dismiss.
		if (keyCode == KeyEvent.KEYCODE_BACK && !isHidden()) {
			if (event.getAction() == KeyEvent.ACTION_UP) {
				onBackPressedAction();
			}
			return true;
		}
		return false;
	}

	@Override
	public void onStart() {
		super.onStart();
		Window window = getDialog().getWindow();
		window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
		// This runs after super.onStart, which shows the dialog, and then makes the window fill
		// the screen.
		window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		if (dimAmount >= 0f && dimAmount <= 1f) {
			window.setDimAmount(dimAmount);
		}
		window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	}
	
	@Override
	public void show(FragmentManager manager, String tag) {
		try {
			super.show(manager, tag);
		} catch (Exception e) {
			// 正常显示失败时，改为允许状态丢失的提交
			FragmentTransaction transaction = manager.beginTransaction();
			transaction.add(this, tag);
			transaction.commitAllowingStateLoss();
		}
	}
}

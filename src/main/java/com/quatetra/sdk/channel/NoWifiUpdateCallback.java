/*
 * Answers the no-Wi-Fi update prompt. Leaving exits for a forced update and otherwise finishes the
 * update flow, while updating opens the version's URL in a viewer. It also nests a red dot holder
 * driven by three flags and a timer holder whose request listener is bound to that holder.
 */
package com.quatetra.sdk.channel;

import android.content.Intent;
import android.net.Uri;

import com.quatetra.common.internal.ChannelCallback;
import com.quatetra.common.network.RequestListener;
import com.quatetra.sdk.floating.FloatingView;
import com.quatetra.sdk.internal.data.VersionInfo;
import com.quatetra.sdk.update.NoWifiUpdateFragment;

import java.lang.ref.WeakReference;
import java.util.Timer;

public class NoWifiUpdateCallback implements NoWifiUpdateFragment.NoWifiUpdateListener {

	public static class RedDotHolder {
		
		/**
		 * Held weakly so the holder never keeps the floating view alive; once the view is
		 * collected, refreshRedDot does nothing.
		 */
		public final WeakReference<FloatingView> floatingViewRef;
		public Timer timer;
		public boolean noticesRead;
		public boolean isUserLoggedIn;
		public boolean userChecked;

		public RedDotHolder(FloatingView floatingView) {
			this.floatingViewRef = new WeakReference<FloatingView>(floatingView);
		}

		public static boolean setNoticesRead(RedDotHolder holder, boolean noticesRead) {
			holder.noticesRead = noticesRead;
			return noticesRead;
		}
		
		public final void refreshRedDot() {
			final FloatingView floatingView = floatingViewRef.get();
			if (floatingView == null) return;
			
			// Computed on the calling thread and posted to the view's thread. For example, logged
			// in and checked but with notices unread gives !(true && true && false), so the dot
			// shows.
			final boolean visible = !(isUserLoggedIn && userChecked && noticesRead); // 只要有一个不满足，就显示小红点
			floatingView.post(new Runnable() {
				@Override
				public void run() {
					floatingView.setRedDotVisible(visible);
				}
			});
		}
	}
	
	public class TimerHolder {
		
		public final RequestListener<Object> listener = new TimerRequestListener(this);
		
		public Timer timer;
	}
	
	public final FlowManager.UpdateFlow owner;
	public final VersionInfo versionInfo;

	public NoWifiUpdateCallback(FlowManager.UpdateFlow owner, VersionInfo versionInfo) {
		this.owner = owner;
		this.versionInfo = versionInfo;
	}

	@Override
	public void onExit() {
		if (versionInfo.isForcedUpdate()) {
			owner.flowManager.callbacks.exit();
		} else {
			owner.callback.OnFinish();
		}
	}

	@Override
	public void onUpdate() {
		Uri uri = Uri.parse(versionInfo.getUrl());
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		owner.flowManager.getActivity().startActivity(intent);
	}

	public static interface UpdateChannelCallback extends ChannelCallback {
	}
}

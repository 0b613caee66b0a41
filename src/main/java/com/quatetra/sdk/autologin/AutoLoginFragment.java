/*
 * Shows a saved account during auto-login and decides when to hand off to the login screen or
 * report a finished login. onViewCreated sends the saved token in a signed request. Its listeners
 * later write loginSuccess, user, userInfo or requestDone back into the fragment, and two timers
 * run on the progress image. Success reaches Callback.onLoginReady only once both the three-second
 * delay and the login have happened, whichever comes later. Failure falls back to onShowLogin no
 * earlier than the one-second timer, and a switch-account click sets switchClicked, which silences
 * both paths.
 */
package com.quatetra.sdk.autologin;

import android.animation.ValueAnimator;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.quatetra.common.network.MyVolley;
import com.quatetra.common.util.AnimUtils;
import com.quatetra.common.util.OnFilteredClickListener;
import com.quatetra.sdk.channel.BaseDialogFragment;
import com.quatetra.sdk.internal.data.Result;
import com.quatetra.sdk.internal.data.User;
import com.quatetra.sdk.request.ParamsUtils;
import com.quatetra.sdk.self.data.QiyuPrefs;
import com.quatetra.sdk.self.data.UserInfo;

import java.util.HashMap;

public class AutoLoginFragment extends BaseDialogFragment implements AutoLoginView {

	public boolean loginSuccess;
	public boolean switchClicked;
	public boolean delayPassed;
	public boolean timerElapsed;
	
	public ImageView progressImage;
	public AutoLoginPresenter presenter;
	public ValueAnimator progressAnimator;
	
	public TextView usernameText;
	public Button switchAccountButton;
	public Callback callback;
	public User user;
	public UserInfo userInfo;
	public boolean requestDone;

	/**
	 * The request listeners call this only on failure, so requestDone means the attempt ended
	 * without a user. shouldClear is true only when the server answered with no user, which drops
	 * the stored token; a network failure keeps it. If the one-second timer has already run, the
	 * login screen is shown here; otherwise the timer shows it.
	 */
	public void finishAutoLogin(boolean shouldClear) {
		if (shouldClear) {
			QiyuPrefs.setLoggedInToken(progressImage.getContext(), null);
		}
		requestDone = true;
		if (!switchClicked) {
			if (timerElapsed) {
				callback.onShowLogin();
			}
		}
	}

	@Override
	public String getLayoutName() {
		return "qy2_fragment_auto_login";
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Null when no Callback is registered with FlowManager, so the registration must happen
		// before this fragment is pushed or later callback calls would throw.
		callback = getComponent(Callback.class);
		usernameText = (TextView) findViewByName("tv_username");
		progressImage = (ImageView) findViewByName("iv_progress");
		switchAccountButton = (Button) findViewByName("btn_switch_account");
		
		String username = getArguments().getString("username");
		String token = getArguments().getString("token");
		presenter = new AutoLoginPresenter(this);
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", token);
		ParamsUtils.signParams(params);
		MyVolley.newGsonRequest(Result.class, User.class)
				.method(Request.Method.POST).url("https://sdk-user-android.example/v1/user/user/sdkAutoLogin")
				.params(params).setListener(new AutoLoginRequestListener(presenter)).request();
		
		usernameText.setText(username);
		progressImage.postDelayed(new Runnable() {
			@Override
			public void run() {
				setTimerElapsed(AutoLoginFragment.this, true);
				// Shows the login screen only when the request has already failed; a later failure
				// is handled by finishAutoLogin, so even a fast failure keeps this screen up for
				// one second.
				if (!switchClicked && timerElapsed) {
					if (requestDone) {
						callback.onShowLogin();
					}
				}
			}
		}, 1000);
		
		progressImage.postDelayed(new Runnable() {
			@Override
			public void run() {
				setDelayPassed(AutoLoginFragment.this, true);
				finishLoginIfReady();
			}
		}, 3000);
		switchAccountButton.setOnClickListener(new OnFilteredClickListener() {
			@Override
			public void onFilteredClick(View v) {
				setSwitchClicked(AutoLoginFragment.this, true);
				callback.onShowLogin();
			}
		});
	}

	public static boolean setTimerElapsed(AutoLoginFragment fragment, boolean timerElapsed) {
		fragment.timerElapsed = timerElapsed;
		return timerElapsed;
	}

	public static boolean setSwitchClicked(AutoLoginFragment fragment, boolean switchClicked) {
		fragment.switchClicked = switchClicked;
		return switchClicked;
	}

	public static boolean setDelayPassed(AutoLoginFragment fragment, boolean delayPassed) {
		fragment.delayPassed = delayPassed;
		return delayPassed;
	}
	
	public final void finishLoginIfReady() {
		if (!switchClicked) {
			if (delayPassed) {
				if (loginSuccess) {
					callback.onLoginReady(user, userInfo);
				}
			}
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		progressAnimator= AnimUtils.newRotateProgressAnim(progressImage, 8, 1000);
		progressAnimator.start();
	}

	@Override
	public void onStop() {
		super.onStop();
		if (progressAnimator != null) {
			if (progressAnimator.isRunning()) {
				progressAnimator.cancel();
			}
		}
	}

	public interface Callback {
		void onShowLogin();
		
		void onLoginReady(User user, UserInfo userInfo);
	}
}

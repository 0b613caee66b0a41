package com.belverix;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.belverix.core.ChannelManager;
import com.belverix.core.FileUtils;
import com.belverix.core.IBaseSDK;
import com.tencent.bugly.crashreport.CrashReport;
import com.unity3d.player.UnityPlayer;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * The game's activity: hosts the Unity player and the channel SDK, and lets Unity call the SDK by
 * name (CallSdk).
 */
public abstract class CommActivity extends Activity {
	private static final String TAG = "CommActivity";
	private static final String BUGLY_APP_ID = "YOUR_BUGLY_APP_ID";
	protected IBaseSDK sdk;
	protected UnityPlayer mUnityPlayer;

	/** Makes the channel SDK; called once, in onCreate. */
	protected abstract IBaseSDK getSDK();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The SDK reads both while it is made.
		ChannelManager.setActivity(this);
		FileUtils.assetManager = getAssets();
		sdk = getSDK();
		RequestPhoneStatePermission();
	}

	/** Asks for the permissions the game needs; here none, so start-up goes on at once. */
	public void RequestPhoneStatePermission() {
		afterRequestPermission();
	}

	/** Start-up after the permission step: the Unity player comes up. */
	public void afterRequestPermission() {
		mUnityPlayer = new UnityPlayer(this);
		setContentView(mUnityPlayer);
		mUnityPlayer.requestFocus();
		sdk.enterUnityPlayer();
	}

	public String isLebianTwloadFinished() {
		return "true";
	}

	public void InitCrashReport() {
		CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(getApplicationContext());
		strategy.setAppChannel(sdk.getSdkFlag());
		CrashReport.initCrashReport(getApplicationContext(), BUGLY_APP_ID, false, strategy);
	}

	/**
	 * Unity's way into the SDK: "initSdk", an action taking Unity's JSON (login, pay, ...) or a
	 * value query (getPid, ...). Runs on the caller's thread, but initSdk on the UI thread; returns the
	 * value, or "".
	 */
	public String CallSdk(String method, String json) {
		try {
			if ("initSdk".equals(method)) {
				// Its callback sets window attributes, which only the UI thread may do.
				runOnUiThread(() -> sdk.initSdk(this, getApplicationContext()));
				return "";
			}
			for (Method m : sdk.getClass().getMethods()) {
				if (!m.getName().equals(method)) {
					continue;
				}
				Class<?>[] types = m.getParameterTypes();
				if (types.length == 1 && types[0] == JSONObject.class) {
					m.invoke(sdk, new JSONObject(json == null || json.isEmpty() ? "{}" : json));
					return "";
				}
				if (types.length == 0) {
					Object result = m.invoke(sdk);
					return result == null ? "" : result.toString();
				}
			}
			Log.e(TAG, "CallSdk: no method " + method);
		} catch (InvocationTargetException e) {
			throw new RuntimeException(e.getCause());
		} catch (IllegalAccessException | JSONException e) {
			Log.e(TAG, "CallSdk " + method, e);
		}
		return "";
	}

	@Override
	protected void onDestroy() {
		sdk.destory();
		super.onDestroy();
	}
}

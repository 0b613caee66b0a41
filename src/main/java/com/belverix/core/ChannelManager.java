package com.belverix.core;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;

import java.util.Map;

/**
 * The link between the channel SDK, the game activity and Unity.
 */
public class ChannelManager {
	/** The Unity GameObject that receives the SDK's events; the event name is the method called. */
	public static final String UNITY_RECEIVER = "ChannelManager";
	private static Activity activity;
	/** Set once the channel SDK's init has been reported to Unity. */
	public static boolean initSucc = false;

	public static void setActivity(Activity activity) {
		ChannelManager.activity = activity;
	}

	public static Activity getActivity() {
		return activity;
	}

	/** Sends the map as a JSON object to Unity; a null map sends "{}". Never blocks. */
	public static void CallUnity(String event, Map<String, String> data) {
		String json = data == null ? "{}" : new JSONObject(data).toString();
		Log.i("ChannelManager", "CallUnity " + event + " " + json);
		UnityPlayer.UnitySendMessage(UNITY_RECEIVER, event, json);
	}

	public static void RecordInitSucc() {
		initSucc = true;
	}

	/** A boolean meta-data of the application; false when it is absent. */
	public static boolean getMetaDataBoolean(String key) {
		try {
			ApplicationInfo info = activity.getPackageManager().getApplicationInfo(activity.getPackageName(),
					PackageManager.GET_META_DATA);
			return info.metaData != null && info.metaData.getBoolean(key);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
}

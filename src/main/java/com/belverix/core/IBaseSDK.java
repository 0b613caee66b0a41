package com.belverix.core;

import android.app.Activity;
import android.content.Context;

import org.json.JSONObject;

/**
 * A channel SDK as the game sees it. The JSON actions come from Unity (through
 * CommActivity.CallSdk); results go back to Unity through ChannelManager.CallUnity.
 */
public interface IBaseSDK {
	String getSdkFlag();

	String getRowSdkFlag();

	String getPid();

	String getGid();

	void initSdk(Activity activity, Context context);

	void enterUnityPlayer();

	void destory();

	void login(JSONObject json);

	void logout(JSONObject json);

	void pay(JSONObject json);

	void onGameStart(JSONObject json);

	void levelup(JSONObject json);

	void captureSuc(JSONObject json);

	void showUserCenter(JSONObject json);

	void showUAgreement(JSONObject json);

	void getAgeLimitPicUrl(JSONObject json);

	void showAgelimit(JSONObject json);

	void openWebView(JSONObject json);
}

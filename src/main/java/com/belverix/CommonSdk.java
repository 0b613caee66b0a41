package com.belverix;

import android.util.Log;

import com.belverix.core.IBaseSDK;

/**
 * Base of the channel SDKs. A channel overrides what it supports.
 */
public abstract class CommonSdk implements IBaseSDK {

	/** Called once the Unity player is on screen. */
	@Override
	public void enterUnityPlayer() {
		Log.i("CommonSdk", "enterUnityPlayer " + getSdkFlag());
	}
}

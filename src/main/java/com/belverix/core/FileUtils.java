package com.belverix.core;

import android.content.res.AssetManager;

/** The app's assets, set by CommActivity before the SDK is made. */
public class FileUtils {
	public static AssetManager assetManager;
}

/*
 * Holds property keys for image spans as constants; each key's type parameter fixes the type of
 * value stored under its name.
 */
package com.quatetra.sdk.image;

import com.quatetra.sdk.span.PropKey;

public abstract class ImageOptions {

	public static final PropKey<String> imageDestination = new PropKey<String>("image-destination");
	
	public static final PropKey<Boolean> imageReplacementTextIsLink = new PropKey<Boolean>("image-replacement-text-is-link");
	
	public static final PropKey<Object> imageSize = new PropKey<Object>("image-size");
}

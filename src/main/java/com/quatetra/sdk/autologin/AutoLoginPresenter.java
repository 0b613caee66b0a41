/*
 * Holds the view so that both request listeners can reach the fragment they cast it to.
 */
package com.quatetra.sdk.autologin;

public class AutoLoginPresenter {

	public final AutoLoginView view;
	
	public AutoLoginPresenter(AutoLoginView view) {
		this.view = view;
	}
}

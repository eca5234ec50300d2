/*
 * Stand-in for the ad service's view, whose SDK no registry serves. It is a plain, empty View that
 * the meter layout inflates; loadAd fetches and shows nothing.
 */
package com.google.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

	/**
	 * Only the layout-inflation constructor exists here; the SDK's AdView can also be built in
	 * code from an activity, an ad size and a unit id.
	 */
	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void loadAd(AdRequest request) {
	}
}

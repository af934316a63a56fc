/*
 * Stand-in for the Google Mobile Ads SDK (not served here): the banner, a plain view. There is no
 * ad network behind it, so a load only keeps the request.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {
	b listener;
	public d request;

	public AdView(Context context) {
		super(context);
	}

	public void setAdListener(b listener) {
		this.listener = listener;
	}

	/** Loads a banner for the request. */
	public void a(d request) {
		// Kept only; nothing is fetched.
		this.request = request;
	}
}

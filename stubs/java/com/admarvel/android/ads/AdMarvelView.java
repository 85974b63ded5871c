// Stand-in for the AdMarvel SDK view com.admarvel.android.ads.AdMarvelView.
// Ads are not rebuilt: the view shows nothing and only remembers the last ad request.
package com.admarvel.android.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import java.util.Map;

public class AdMarvelView extends View {

	// The last request made through requestNewAd.
	public Map<String, String> targetParams;
	public String partnerId;
	public String siteId;

	public AdMarvelView(Context context) {
		super(context);
	}

	public AdMarvelView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void requestNewAd(Map<String, String> targetParams, String partnerId, String siteId) {
		this.targetParams = targetParams;
		this.partnerId = partnerId;
		this.siteId = siteId;
	}
}

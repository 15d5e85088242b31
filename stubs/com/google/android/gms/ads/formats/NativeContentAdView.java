/*
 * Stores asset views and the ad only; unlike the SDK, setNativeAd here tracks no clicks or
 * impressions.
 */
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import unnamed.ContentAd;

/** Stand-in for the ads SDK's native content ad view (the SDK isn't served): holds its asset views. */
public class NativeContentAdView extends FrameLayout {
	private View headline, image, body, callToAction, logo, advertiser;
	private ContentAd nativeAd;

	public NativeContentAdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setHeadlineView(View v) { headline = v; }
	public void setImageView(View v) { image = v; }
	public void setBodyView(View v) { body = v; }
	public void setCallToActionView(View v) { callToAction = v; }
	public void setLogoView(View v) { logo = v; }
	public void setAdvertiserView(View v) { advertiser = v; }
	public View getHeadlineView() { return headline; }
	public View getImageView() { return image; }
	public View getBodyView() { return body; }
	public View getCallToActionView() { return callToAction; }
	public View getLogoView() { return logo; }
	public View getAdvertiserView() { return advertiser; }

	public void setNativeAd(ContentAd ad) {
		nativeAd = ad;
	}
}

package unnamed;

import android.content.Context;

/** Stand-in for the ads SDK's interstitial (the SDK isn't served): loads at once; show() opens and closes it. */
public class InterstitialAd {
	private AdListener listener = new AdListener();
	private boolean loaded;
	public static int shown;

	public InterstitialAd(Context context) {}

	public void setAdUnitId(String adUnitId) {}

	public void setAdListener(AdListener listener) {
		this.listener = listener;
	}

	public void loadAd(AdRequest request) {
		loaded = true;
		listener.onAdLoaded();
	}

	public boolean isLoaded() {
		return loaded;
	}

	public void show() {
		loaded = false;
		shown++;
		listener.onAdOpened();
		listener.onAdClosed();
	}
}

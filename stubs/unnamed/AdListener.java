package unnamed;

/** Stand-in for the ads SDK's listener (the SDK isn't served): every callback does nothing. */
public class AdListener {
	public void onAdClosed() {}
	public void onAdFailedToLoad(int errorCode) {}
	public void onAdLeftApplication() {}
	public void onAdOpened() {}
	public void onAdLoaded() {}
	public void onAdClicked() {}
	public void onAdImpression() {}
}

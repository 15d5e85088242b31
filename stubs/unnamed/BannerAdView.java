package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;

/** Stand-in for the ads SDK's banner (the SDK isn't served): a plain "Ad" strip that reports loaded at once. */
public class BannerAdView extends TextView {
	private AdListener listener = new AdListener();

	public BannerAdView(Context context) {
		super(context);
		setText("Ad");
		setGravity(Gravity.CENTER);
	}

	public void setAdSize(BannerSize size) {}

	public void setAdUnitId(String adUnitId) {}

	public void setAdListener(AdListener listener) {
		this.listener = listener;
	}

	public void loadAd(AdRequest request) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				listener.onAdLoaded();
			}
		});
	}
}

package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/** Stand-in for the ads SDK's native ad loader (the SDK isn't served): hands a ContentAd to the listener at once. */
public class NativeAdLoader {
	private final ContentAd.OnLoadedListener listener;

	NativeAdLoader(ContentAd.OnLoadedListener listener) {
		this.listener = listener;
	}

	public void loadAd(AdRequest request) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				listener.onContentAdLoaded(new ContentAd());
			}
		});
	}

	public static class Builder {
		private ContentAd.OnLoadedListener listener;

		public Builder(Context context, String adUnitId) {}

		public Builder forContentAd(ContentAd.OnLoadedListener listener) {
			this.listener = listener;
			return this;
		}

		public Builder withAdOptions(AdOptions options) {
			return this;
		}

		public Builder withAdListener(AdListener adListener) {
			return this;
		}

		public NativeAdLoader build() {
			return new NativeAdLoader(listener);
		}
	}
}

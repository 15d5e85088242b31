package unnamed;

import java.util.Collections;
import java.util.List;

/** Stand-in for the ads SDK's native content ad (the SDK isn't served): a plain ad with fixed texts and one image. */
public class ContentAd extends NativeAdBase {
	public interface OnLoadedListener {
		void onContentAdLoaded(ContentAd ad);
	}

	public CharSequence getHeadline() {
		return "Ad";
	}

	public CharSequence getBody() {
		return "Sponsored content";
	}

	public CharSequence getCallToAction() {
		return "Open";
	}

	public CharSequence getAdvertiser() {
		return "Advertiser";
	}

	public List<Image> getImages() {
		return Collections.singletonList(new Image());
	}

	public Image getLogo() {
		return null;
	}
}

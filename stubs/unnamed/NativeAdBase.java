package unnamed;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

/** Stand-in for the ads SDK's native ad base (the SDK isn't served): an image is a plain colour. */
public class NativeAdBase {
	public static class Image {
		public Drawable getDrawable() {
			return new ColorDrawable(Color.LTGRAY);
		}
	}
}

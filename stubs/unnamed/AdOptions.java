package unnamed;

/** Stand-in for the ads SDK's native ad options (the SDK isn't served). */
public class AdOptions {
	public static class Builder {
		public Builder setVideoSettings(VideoSettings settings) {
			return this;
		}

		public AdOptions build() {
			return new AdOptions();
		}
	}
}

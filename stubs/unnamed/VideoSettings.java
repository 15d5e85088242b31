package unnamed;

/** Stand-in for the ads SDK's video options (the SDK isn't served). */
public class VideoSettings {
	public static class Builder {
		public Builder setStartMuted(boolean muted) {
			return this;
		}

		public VideoSettings build() {
			return new VideoSettings();
		}
	}
}

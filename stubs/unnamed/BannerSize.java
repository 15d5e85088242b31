package unnamed;

/** Stand-in for the ads SDK's banner sizes (the SDK isn't served). */
public enum BannerSize {
	SMART_BANNER
}

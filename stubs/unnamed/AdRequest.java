package unnamed;

/** Stand-in for the ads SDK's request (the SDK isn't served): it carries nothing. */
public class AdRequest {
	public static class Builder {
		public AdRequest build() {
			return new AdRequest();
		}
	}
}

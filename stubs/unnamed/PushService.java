/*
 * Records settings only: init keeps the builder in settings and, unlike the SDK it imitates,
 * starts no push registration.
 */
package unnamed;

import android.content.Context;

/** Stand-in for the push notification SDK (not served): keeps the settings it is given. */
public class PushService {
	public enum DisplayOption { None, InAppAlert, Notification }

	public static Builder settings;

	public static Builder configure(Context context) {
		return new Builder();
	}

	public static class Builder {
		public boolean autoPromptLocation, unsubscribeWhenNotificationsDisabled, filterOtherReceivers;
		public DisplayOption displayOption;

		public Builder autoPromptLocation(boolean value) {
			autoPromptLocation = value;
			return this;
		}

		public Builder inFocusDisplaying(DisplayOption option) {
			displayOption = option;
			return this;
		}

		public Builder unsubscribeWhenNotificationsDisabled(boolean value) {
			unsubscribeWhenNotificationsDisabled = value;
			return this;
		}

		public Builder filterOtherReceivers(boolean value) {
			filterOtherReceivers = value;
			return this;
		}

		public void init() {
			settings = this;
		}
	}
}

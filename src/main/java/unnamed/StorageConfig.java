package unnamed;

import android.content.Context;

/**
 * App-wide settings: the folder the pictures are saved in, whether ads show, the rating state and
 * the share text.
 */
public class StorageConfig {

	public static String folderName = "BeautyCamera";
	public static boolean adsEnabled = true;
	public static boolean rateCompleted = false;
	public static String shareMessage = "Made with Beauty Camera";

	public static String getAdUnitId(Context context, String adUnitId) {
		return adUnitId;
	}

	public static void saveBoolean(Context context, String key, boolean value) {
		context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit().putBoolean(key, value).apply();
	}
}

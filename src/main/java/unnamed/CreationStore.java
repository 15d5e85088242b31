package unnamed;

import java.io.File;
import java.util.ArrayList;

/**
 * The paths of the saved pictures that My Creation shows.
 */
public class CreationStore {

	public static ArrayList<String> images = new ArrayList<>();

	/** Adds the folder's image files; a missing folder adds nothing. */
	public static void scan(File dir) {
		File[] files = dir.listFiles();
		if (files == null) return;
		for (File file : files) {
			String name = file.getName().toLowerCase();
			if (file.isFile() && (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png"))) {
				images.add(file.getAbsolutePath());
			}
		}
	}
}

/*
 * Holds a titled, timestamped group of image items with ids, positions and count.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public class ImageGroup {

	String title;
	long timestamp;
	List<ImageItem> items;
	List<Long> ids = new ArrayList<>();
	List<Integer> positions = new ArrayList<>();

	int count;
}

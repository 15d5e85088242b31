package unnamed;

/**
 * One image of an ImageGroup.
 */
public class ImageItem {
}

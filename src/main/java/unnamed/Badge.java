package unnamed;

import javax.microedition.lcdui.Image;

/**
 * An icon of the overlay with a number on it and a distance under it.
 */
public class Badge {
	public Image image;
	public int number;
	public int distance;

	/** A badge of the given panel. */
	public Badge(OverlayPanel panel) {
	}
}

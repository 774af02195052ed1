package unnamed;

import javax.microedition.lcdui.Image;

/**
 * The images that show the zoom level in the overlay. The art is not shipped: each is a blank
 * placeholder, a shade of grey a level.
 */
public class LevelImages {
	public final Image levelImage1 = shade(1);
	public final Image levelImage2 = shade(2);
	public final Image levelImage3 = shade(3);
	public final Image levelImage4 = shade(4);
	public final Image levelImage5 = shade(5);
	public final Image levelImage6 = shade(6);
	public final Image levelImage7 = shade(7);
	public final Image levelImage8 = shade(8);
	public final Image levelImage9 = shade(9);
	public final Image levelImage10 = shade(10);
	public final Image defaultLevelImage = shade(0);

	private static Image shade(int level) {
		return baseMIDlet.createFilledImage(0xFF000000 | (0x161616 * (11 - level)), 31, 31);
	}
}

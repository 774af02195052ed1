package unnamed;

import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet: reads the options and shows the map.
 */
public class baseMIDlet extends MIDlet {
	static baseMIDlet instance;
	MapView view;

	protected void startApp() {
		if (view == null) {
			instance = this;
			Options.load(getClass().getResourceAsStream("/map/options.txt"));
			view = new MapView();
		}
		view.show();
	}

	protected void pauseApp() {
	}

	protected void destroyApp(boolean unconditional) {
	}

	/** The image scaled to the given size, each pixel taken from the nearest source pixel. */
	public static Image scaleImage(Image image, int width, int height) {
		int w = image.getWidth();
		int h = image.getHeight();
		int[] source = new int[w * h];
		image.getRGB(source, 0, w, 0, 0, w, h);
		int[] scaled = new int[width * height];
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				scaled[y * width + x] = source[(y * h / height) * w + x * w / width];
			}
		}
		return Image.createRGBImage(scaled, width, height, true);
	}

	/** An image of one colour, given with its alpha as 0xAARRGGBB. */
	public static Image createFilledImage(int argb, int width, int height) {
		int[] pixels = new int[width * height];
		for (int i = 0; i < pixels.length; i++) {
			pixels[i] = argb;
		}
		return Image.createRGBImage(pixels, width, height, true);
	}
}

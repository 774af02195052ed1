package unnamed;

import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * The settings, read at start from the plain text resource /map/options.txt: numbered options
 * (0 off, 1 on) and the named values below.
 */
public class Options {
	public static int languageIndex = 0;
	public static float startLat;
	public static float startLon;
	public static int startZoom = 7;

	private static boolean[] enabled = new boolean[256];
	private static int styleMask = 0xFF;
	private static float detailFactor = 1.0f;
	private static int routeWidth = 3;
	private static Profile profile = new Profile();

	public static void load(InputStream in) {
		Hashtable pairs = Texts.readPairs(in);
		for (Enumeration keys = pairs.keys(); keys.hasMoreElements();) {
			String key = (String) keys.nextElement();
			String value = (String) pairs.get(key);
			if (Character.isDigit(key.charAt(0))) {
				enabled[Integer.parseInt(key)] = !value.equals("0");
			} else if (key.equals("language")) {
				languageIndex = Integer.parseInt(value);
			} else if (key.equals("styleMask")) {
				styleMask = Integer.parseInt(value);
			} else if (key.equals("detailFactor")) {
				detailFactor = Float.parseFloat(value);
			} else if (key.equals("routeWidth")) {
				routeWidth = Integer.parseInt(value);
			} else if (key.equals("profile")) {
				profile.flags = Integer.parseInt(value);
			} else if (key.equals("lat")) {
				startLat = Float.parseFloat(value);
			} else if (key.equals("lon")) {
				startLon = Float.parseFloat(value);
			} else if (key.equals("zoom")) {
				startZoom = Integer.parseInt(value);
			}
		}
		// option 28 chooses the label font
		Station.clearFontCache();
	}

	public static boolean isEnabled(short option) {
		return enabled[option];
	}

	/** Ways whose style shares a bit with this mask are selectable. */
	public static int getStyleMask() {
		return styleMask;
	}

	/** Multiplies the scale limits of labels, icons and details. */
	public static float getDetailFactor() {
		return detailFactor;
	}

	/** The smallest half width in pixels of a way drawn on the route. */
	public static int getRouteWidth() {
		return routeWidth;
	}

	public static Profile getProfile() {
		return profile;
	}
}

package unnamed;

/**
 * Formats distances, metric when option 60 is on, in yards and miles otherwise.
 */
public class DistanceFormat {
	public static String format(float metres) {
		if (Options.isEnabled((short) 60)) {
			if (metres < 1000) {
				return (int) (metres + 0.5f) + " m";
			}
			return tenths(metres / 1000f) + " km";
		}
		if (metres < 1609.344f) {
			return (int) (metres / 0.9144f + 0.5f) + " yd";
		}
		return tenths(metres / 1609.344f) + " mi";
	}

	private static String tenths(float value) {
		int t = (int) (value * 10 + 0.5f);
		return (t / 10) + "." + (t % 10);
	}
}

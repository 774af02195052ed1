package unnamed;

/**
 * Map geometry. Map coordinates are radians, latitude first; a station keeps its nodes as grid
 * units from its origin.
 */
public class Geometry {
	/** Mean earth radius in metres. */
	public static final float EARTH_RADIUS = 6371000f;

	/** Grid units per radian: a grid unit is 1e-7 radians, about 0.64 m. */
	public static final float toGrid = 1.0E7f;

	/** Radians per grid unit. */
	public static final float fromGrid = 1.0E-7f;

	/**
	 * Great circle distance in metres between two positions given in radians.
	 */
	public static float distance(float lat1, float lon1, float lat2, float lon2) {
		double sLat = Math.sin((lat2 - lat1) / 2.0);
		double sLon = Math.sin((lon2 - lon1) / 2.0);
		double a = sLat * sLat + Math.cos(lat1) * Math.cos(lat2) * sLon * sLon;
		return (float) (2.0 * EARTH_RADIUS * Math.atan2(Math.sqrt(a), Math.sqrt(1.0 - a)));
	}

	/**
	 * Bearing from the first position to the second, clockwise from north, in 256 steps a full
	 * turn: 0 north, 64 east, -128 south, -64 west.
	 */
	public static byte direction(float lat1, float lon1, float lat2, float lon2) {
		double dLon = lon2 - lon1;
		double y = Math.sin(dLon) * Math.cos(lat2);
		double x = Math.cos(lat1) * Math.sin(lat2) - Math.sin(lat1) * Math.cos(lat2) * Math.cos(dLon);
		return (byte) Math.round(Math.atan2(y, x) * 128.0 / Math.PI);
	}

	/**
	 * Squared distance from (px, py) to the segment from (x1, y1) to (x2, y2), in the units of the
	 * arguments.
	 */
	public static float distanceToSegment(float x1, float y1, float x2, float y2, float px, float py) {
		double t = segmentParameter(x1, y1, x2, y2, px, py);
		double dx = x1 + t * (x2 - x1) - px;
		double dy = y1 + t * (y2 - y1) - py;
		return (float) (dx * dx + dy * dy);
	}

	/**
	 * The point of the segment from (x1, y1) to (x2, y2) nearest to (px, py).
	 */
	public static Point nearestPoint(int x1, int y1, int x2, int y2, int px, int py) {
		double t = segmentParameter(x1, y1, x2, y2, px, py);
		return new Point((int) Math.round(x1 + t * (x2 - x1)), (int) Math.round(y1 + t * (y2 - y1)));
	}

	/* position of the foot of the perpendicular along the segment, clamped to 0..1 */
	private static double segmentParameter(double x1, double y1, double x2, double y2, double px,
		double py) {
		double dx = x2 - x1;
		double dy = y2 - y1;
		double len = dx * dx + dy * dy;
		if (len == 0) {
			return 0;
		}
		double t = ((px - x1) * dx + (py - y1) * dy) / len;
		return t < 0 ? 0 : (t > 1 ? 1 : t);
	}

	public static boolean approxEquals(float a, float b, float eps) {
		return Math.abs(a - b) < eps;
	}
}

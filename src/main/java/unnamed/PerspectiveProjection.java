package unnamed;

/**
 * The perspective, heading-up projection: the map seen from above and behind the centre, which
 * shows at three quarters of the screen height, with the heading (degrees clockwise from north)
 * up. Parts ahead shrink toward the horizon at a quarter of the screen height.
 */
public class PerspectiveProjection extends Projection {
	/* vertical squeeze of the ground */
	private static final float TILT = 0.5f;
	/* the farthest screen row drawn, as a part of the way to the horizon */
	private static final float FAR = 0.95f;

	private final float sinH, cosH;
	/* distance of the eye behind the centre, in pixels */
	private final float depth;

	public PerspectiveProjection(Rotation centre, float scale, float heading, int width, int height) {
		super(centre, scale, width, height, height * 3 / 4);
		this.sinH = (float) Math.sin(heading * 0.017453292f);
		this.cosH = (float) Math.cos(heading * 0.017453292f);
		this.depth = height;
		findBox();
	}

	protected void toScreen(float lat, float lon, Point out) {
		float north = (lat - lat0) * Geometry.EARTH_RADIUS / metresPerPixel;
		float east = (lon - lon0) * Geometry.EARTH_RADIUS * cosLat0 / metresPerPixel;
		float ahead = north * cosH + east * sinH;
		float right = east * cosH - north * sinH;
		// points behind the eye are pushed far below the screen
		float s = depth / Math.max(depth + ahead, depth * 0.1f);
		out.x = getCursor().x + Math.round(right * s);
		out.y = getCursor().y - Math.round(ahead * s * TILT);
	}

	public void toCoordinate(int x, int y, Rotation out) {
		float s = shrink(y);
		float ahead = (getCursor().y - y) / TILT / s;
		float right = (x - getCursor().x) / s;
		toCoordinate(ahead * sinH + right * cosH, ahead * cosH - right * sinH, out);
	}

	/* how much the ground shrinks at a screen row: 1 at the centre, 0 at the horizon */
	private float shrink(int y) {
		float u = Math.min((getCursor().y - y) / TILT, depth * FAR);
		return (depth - u) / depth;
	}

	/** The local scale at a screen point, greater toward the horizon. */
	public float distanceAt(int x, int y) {
		return scale / shrink(y);
	}

	protected float localScale(int x, int y) {
		return distanceAt(x, y);
	}

	public boolean isCylindrical() {
		return false;
	}
}

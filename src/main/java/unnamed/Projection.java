package unnamed;

/**
 * The flat, north-up projection of the map onto the screen around a centre, which shows at the
 * cursor. The scale is the map scale taking a pixel as a quarter millimetre: scale / 4000 metres
 * a pixel.
 */
public class Projection {
	public final float scale;
	protected final float lat0, lon0, cosLat0;
	/* metres a pixel at the centre */
	protected final float metresPerPixel;
	protected final int width, height;
	private final Point cursor;
	private final Point probe = new Point();
	private float minX, minY, maxX, maxY;

	public Projection(Rotation centre, float scale, int width, int height) {
		this(centre, scale, width, height, height / 2);
		findBox();
	}

	protected Projection(Rotation centre, float scale, int width, int height, int cursorY) {
		this.scale = scale;
		this.lat0 = centre.pitch;
		this.lon0 = centre.yaw;
		this.cosLat0 = (float) Math.cos(lat0);
		this.metresPerPixel = scale / 4000f;
		this.width = width;
		this.height = height;
		this.cursor = new Point(width / 2, cursorY);
	}

	/* the box of the map that the screen shows, from the coordinates at its edges */
	protected void findBox() {
		Rotation r = new Rotation();
		minX = minY = Float.MAX_VALUE;
		maxX = maxY = -Float.MAX_VALUE;
		for (int i = 0; i < 8; i++) {
			toCoordinate(i % 2 == 0 ? 0 : width, (i / 2) * height / 3, r);
			minX = Math.min(minX, r.pitch);
			maxX = Math.max(maxX, r.pitch);
			minY = Math.min(minY, r.yaw);
			maxY = Math.max(maxY, r.yaw);
		}
	}

	/** Projects a station node, given in grid units from the station's origin. */
	public void project(short x, short y, Point out, Station station) {
		toScreen(station.originX + x * Geometry.fromGrid, station.originY + y * Geometry.fromGrid, out);
	}

	public void projectPosition(Rotation position, Point out) {
		toScreen(position.pitch, position.yaw, out);
	}

	protected void toScreen(float lat, float lon, Point out) {
		float north = (lat - lat0) * Geometry.EARTH_RADIUS / metresPerPixel;
		float east = (lon - lon0) * Geometry.EARTH_RADIUS * cosLat0 / metresPerPixel;
		out.x = cursor.x + Math.round(east);
		out.y = cursor.y - Math.round(north);
	}

	/** The map coordinate at a screen point. */
	public void toCoordinate(int x, int y, Rotation out) {
		toCoordinate(x - cursor.x, (float) (cursor.y - y), out);
	}

	/* east and north in pixels from the centre */
	protected void toCoordinate(float east, float north, Rotation out) {
		out.setRadians(lat0 + north * metresPerPixel / Geometry.EARTH_RADIUS, lon0 + east
			* metresPerPixel / (Geometry.EARTH_RADIUS * cosLat0));
	}

	public Point getCursor() {
		return cursor;
	}

	public boolean isInView(short x, short y, Station station) {
		project(x, y, probe, station);
		return probe.x >= 0 && probe.x < width && probe.y >= 0 && probe.y < height;
	}

	/** North-up with one scale everywhere. */
	public boolean isCylindrical() {
		return true;
	}

	/**
	 * The outline of the way part from (bufX[i], bufY[i]) to the next point: the points width
	 * pixels to the left and the right of both ends, each end's width scaled to the local scale.
	 */
	public void outline(int[] bufX, int[] bufY, int i, int width, Point startLeft, Point startRight,
		Point endLeft, Point endRight) {
		float dx = bufX[i + 1] - bufX[i];
		float dy = bufY[i + 1] - bufY[i];
		float len = (float) Math.sqrt(dx * dx + dy * dy);
		if (len == 0) {
			len = 1;
		}
		offset(bufX[i], bufY[i], dy / len, -dx / len, width, startLeft, startRight);
		offset(bufX[i + 1], bufY[i + 1], dy / len, -dx / len, width, endLeft, endRight);
	}

	private void offset(int x, int y, float nx, float ny, int width, Point left, Point right) {
		float w = width * scale / localScale(x, y);
		left.x = x + Math.round(nx * w);
		left.y = y + Math.round(ny * w);
		right.x = x - Math.round(nx * w);
		right.y = y - Math.round(ny * w);
	}

	/* the scale at a screen point */
	protected float localScale(int x, int y) {
		return scale;
	}

	public float getMinX() {
		return minX;
	}

	public float getMinY() {
		return minY;
	}

	public float getMaxX() {
		return maxX;
	}

	public float getMaxY() {
		return maxY;
	}
}

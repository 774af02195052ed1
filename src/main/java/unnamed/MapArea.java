package unnamed;

/**
 * A box of the map, latitudes from minX to maxX and longitudes from minY to maxY in radians, with
 * its origin at the centre; number names it in the map.
 */
public abstract class MapArea {
	public float minX;
	public float minY;
	public float maxX;
	public float maxY;
	public float originX;
	public float originY;
	public int number;
	/** Paints since the data was last used. */
	public int idleCount;

	public boolean contains(float lat, float lng) {
		return containsApprox(lat, lng, 0);
	}

	/** True when the position lies in the box grown by eps radians. */
	public boolean containsApprox(float lat, float lng, float eps) {
		return lat >= minX - eps && lat <= maxX + eps && lng >= minY - eps && lng <= maxY + eps;
	}

	public boolean isVisibleIn(DrawContext ctx) {
		Projection p = ctx.getProjection();
		return minX <= p.getMaxX() && maxX >= p.getMinX() && minY <= p.getMaxY() && maxY >= p.getMinY();
	}
}

package unnamed;

/**
 * A map position taken at a zoom level: x is the latitude, y the longitude, in radians.
 */
public class GeoPoint {
	public float x;
	public float y;
	public int zoomLevel;

	public GeoPoint(Rotation centre, int zoomLevel) {
		this.x = centre.pitch;
		this.y = centre.yaw;
		this.zoomLevel = zoomLevel;
	}
}

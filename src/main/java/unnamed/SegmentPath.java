package unnamed;

/**
 * A road segment chosen at a screen position, with the coordinates of its nodes in radians.
 */
public class SegmentPath {
	public final int x;
	public final int y;
	public RoadSegment segment;
	public float[] lats;
	public float[] lons;

	public SegmentPath(int x, int y) {
		this.x = x;
		this.y = y;
	}

	public void setSegment(RoadSegment segment, float[] lats, float[] lons) {
		this.segment = segment;
		this.lats = lats;
		this.lons = lons;
	}
}

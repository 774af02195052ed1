package unnamed;

/**
 * A point found near a position: where it lies (radians), its name id, its kind (negated) and its
 * distance in metres.
 */
public class NearbyItem {
	public float lat;
	public float lng;
	public int id;
	public short kind;
	public float distance;
}

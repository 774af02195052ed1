package unnamed;

/**
 * One leg of the stored route: the road segment's name, the node indices where the leg starts and
 * ends on it, and where the leg starts.
 */
public class RouteLeg {
	public int nameIndex;
	public int startIndex;
	public int endIndex;
	public GeoPoint location;
}

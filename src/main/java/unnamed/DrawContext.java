package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;

/**
 * What one pass over the stations draws with, and what it finds: the nearest road to the cursor,
 * the road that a route step follows, labels and points near the centre.
 */
public class DrawContext {
	/* how far from the cursor a road counts as under it, in pixels */
	private static final int REACH = 20;

	public Graphics graphics;
	public MapView map;
	private Projection projection;
	/** The map scale of the projection; zoom is pixels a metre. */
	public float scale;
	public float zoom;
	/** Degrees clockwise from north. */
	public float heading;
	public Rotation center;
	public boolean projected;
	public GeoPoint projectionCenter;
	/** With it set, the route is drawn in its own pass rather than after each road. */
	public boolean highlightMode;
	public int segmentCount;

	/* points reused while projecting; the tracing loops start from a null previous point */
	public Point position = new Point();
	public Point previousPoint;
	public Point currentPoint = new Point();
	public Point nextPoint = new Point();
	public Point cornerPoint = new Point();

	/* the nearest roads to the cursor, found while tracing */
	public float nearestDistance;
	public RoadSegment nearestSegment;
	public Station nearestStation;
	public float nearestX1, nearestY1, nearestX2, nearestY2;
	public float nearestSelectableDistance;
	public RoadSegment selectableSegment;
	public float selectableX1, selectableY1, selectableX2, selectableY2;
	public float nearestRouteDistance;
	public float nearestRouteScore;
	public RoadSegment routeSegment;
	public float routeX1, routeY1, routeX2, routeY2;
	public int routeLegIndex;
	public int routeNodeCount;
	public SegmentPath segmentPath;
	public SegmentPath highlighted;

	/* the search for the road between two route nodes */
	public float startX, startY, endX, endY;
	public Profile routeTypes;
	public int typeMatches;
	public int selectionCount;
	public boolean[] selectionNamed = new boolean[8];
	public short[] selectionTypes = new short[8];
	public byte[] selectionDirections = new byte[8];
	public int nameHits;
	public Hashtable nameCounts = new Hashtable();
	public float bestDistance;
	public short bestWidth;
	public int bestSegmentId;
	public int bestStartIndex;
	public int bestEndIndex;
	public int bestNameIndex;
	public short bestType;
	public short bestAttributes;
	public byte startDirection;
	public byte endDirection;
	public int selectedMask;

	/* the area label near the cursor */
	public Rotation labelAnchor = new Rotation();
	public String labelText;

	/* the nearest point with a node set */
	public int nearestId;
	public int[] nearestNodes;

	public Projection getProjection() {
		return projection;
	}

	/**
	 * Starts a pass with a projection: clears what the last pass found, and sets how far from the
	 * cursor a road may lie to be found, in squared pixels, or in projected mode in squared
	 * radians from the centre with room for the heading penalty.
	 */
	public void reset(Graphics graphics, MapView map, Projection projection) {
		this.graphics = graphics;
		this.map = map;
		this.projection = projection;
		this.scale = projection.scale;
		this.zoom = 4000f / projection.scale;
		this.center = map == null ? null : map.getCenter();
		float reach = REACH * REACH;
		if (!projection.isCylindrical()) {
			float r = REACH * projection.metresPerPixel / Geometry.EARTH_RADIUS;
			reach = r * r + 1.5696121e-05f * 1.5696121e-05f;
		}
		nearestDistance = nearestSelectableDistance = nearestRouteDistance = nearestRouteScore = reach;
		nearestSegment = selectableSegment = routeSegment = null;
		nearestStation = null;
		routeLegIndex = -1;
		routeNodeCount = 0;
		labelText = null;
		segmentCount = 0;
		nameCounts.clear();
	}
}

package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * The stored route: its steps (Links) from the optional resource /map/route.bin, the road
 * segment that each step follows, and how far along it the cursor is.
 */
public class Route {
	/** The leg nearest to the cursor, and the node of it where the cursor is. */
	public static int currentLeg = 0;
	public static int currentNode = 0;
	public static Vector links = new Vector();
	private static Rotation destination;

	/** The destination: the end of the last step. */
	public static Rotation getPosition() {
		return destination;
	}

	public static boolean matchesType(Profile profile, short type) {
		return contains(profile.types, type);
	}

	public static boolean matchesAlternateType(Profile profile, short type) {
		return contains(profile.alternateTypes, type);
	}

	private static boolean contains(short[] types, short type) {
		for (int i = 0; i < types.length; i++) {
			if (types[i] == type) {
				return true;
			}
		}
		return false;
	}

	/** Marks where the cursor is on the route. */
	public static void drawMarker(Graphics g, Point p, int size) {
		g.setColor(Styles.colors[52]);
		g.fillArc(p.x - size - 2, p.y - size - 2, 2 * size + 4, 2 * size + 4, 0, 360);
		g.setColor(Styles.colors[53]);
		g.drawArc(p.x - size - 2, p.y - size - 2, 2 * size + 4, 2 * size + 4, 0, 360);
	}

	/**
	 * Reads the stored route, if the map has one, and finds the leg of each step on the map; a last
	 * leg stands at the destination. Without a route the legs are empty.
	 */
	public static Vector load(Station[] stations, int zoomLevel) {
		Vector legs = new Vector();
		InputStream resource = Route.class.getResourceAsStream("/map/route.bin");
		if (resource == null) {
			return legs;
		}
		try {
			DataInputStream in = new DataInputStream(resource);
			Profile profile = Options.getProfile();
			profile.types = readTypes(in);
			profile.alternateTypes = readTypes(in);
			DrawContext ctx = new DrawContext();
			ctx.routeTypes = profile;
			int count = in.readShort();
			for (int k = 0; k < count; k++) {
				Link link = new Link(in.readFloat(), in.readFloat(), in.readFloat(), in.readFloat(),
					in.readInt(), in.readUTF());
				links.addElement(link);
				legs.addElement(findLeg(ctx, stations, link, zoomLevel));
				destination = link.end;
			}
			in.close();
		} catch (IOException e) {
			throw new RuntimeException(e.toString());
		}
		if (destination != null) {
			RouteLeg last = new RouteLeg();
			last.nameIndex = -1;
			last.location = new GeoPoint(destination, zoomLevel);
			legs.addElement(last);
		}
		return legs;
	}

	private static short[] readTypes(DataInputStream in) throws IOException {
		short[] types = new short[in.readByte()];
		for (int i = 0; i < types.length; i++) {
			types[i] = in.readShort();
		}
		return types;
	}

	/**
	 * The leg of a step: the road segment holding both its ends, or else the area holding them.
	 */
	static RouteLeg findLeg(DrawContext ctx, Station[] stations, Link link, int zoomLevel) {
		// a view of about 25 km around the step, so that the stations it touches count as visible
		ctx.reset(null, null, new Projection(link.start, 1024000f, 100, 100));
		ctx.startX = link.start.pitch;
		ctx.startY = link.start.yaw;
		ctx.endX = link.end.pitch;
		ctx.endY = link.end.yaw;
		ctx.bestDistance = Float.MAX_VALUE;
		ctx.bestWidth = 1;
		ctx.bestSegmentId = -1;
		ctx.bestStartIndex = 0;
		ctx.bestEndIndex = 0;
		ctx.bestNameIndex = -1;
		for (int i = 0; i < stations.length; i++) {
			stations[i].paint(ctx, 16 | 1);
		}
		if (ctx.bestSegmentId == -1) {
			for (int i = 0; i < stations.length; i++) {
				stations[i].paint(ctx, 32 | 1);
			}
		} else {
			SelectionCache.add(ctx.bestSegmentId);
		}
		RouteLeg leg = new RouteLeg();
		leg.nameIndex = ctx.bestNameIndex;
		leg.startIndex = ctx.bestStartIndex;
		leg.endIndex = ctx.bestEndIndex;
		leg.location = new GeoPoint(link.start, zoomLevel);
		return leg;
	}
}

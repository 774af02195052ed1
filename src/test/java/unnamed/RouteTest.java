package unnamed;

import static org.junit.Assert.*;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.junit.Test;

public class RouteTest {
	private static void leg(Vector legs, int k, int name, int start, int end) {
		RouteLeg leg = (RouteLeg) legs.elementAt(k);
		assertTrue(leg.nameIndex == name && leg.startIndex == start && leg.endIndex == end);
	}

	@Test
	public void sampleRouteFollowsTheRoadsAndTheCursor() throws Exception {
		Vector legs = Emulator.start().getRouteLegs();
		Station west = Emulator.station(0);
		Station east = Emulator.station(1);
		Station north = Emulator.station(2);
		// five steps and the destination
		assertEquals(6, legs.size());
		leg(legs, 0, 0, 1, 2);
		leg(legs, 2, 1, 2, 3);
		leg(legs, 4, 1, 0, 2);
		assertTrue(SelectionCache.contains((1 << 16) + Emulator.road(west, 2, 0).segmentId));
		RoadSegment bridge = north.getSlots()[2][1];
		assertTrue(bridge.isBridge());
		Rotation end = Emulator.node(north, bridge.nodeIndices[2]);
		assertEquals(end.pitch, Route.getPosition().pitch, 1e-7f);
		RoadSegment station = Emulator.road(east, 2, 1);
		Rotation a = Emulator.node(east, station.nodeIndices[2]);
		// the keys 1, down and right put the cursor on Main Street near Station Road, up onto it
		MapView view = Emulator.look(new Rotation(Options.startLat, Options.startLon), 7);
		int[] keys = { Canvas.KEY_NUM1, view.getKeyCode(Canvas.DOWN), view.getKeyCode(Canvas.RIGHT) };
		for (int i = 0; i < keys.length; i++) {
			Emulator.paint(view);
			view.keyPressed(keys[i]);
		}
		Emulator.paint(view);
		assertEquals(1, Route.currentLeg);
		// the first paint after the move draws the route as the next one does
		Image first = Image.createImage(view.getWidth(), view.getHeight());
		synchronized (view) {
			view.keyPressed(view.getKeyCode(Canvas.UP));
			view.paint(first.getGraphics());
		}
		assertEquals(2, Route.currentLeg);
		Image next = Emulator.paint(view);
		for (int y = 0; y < view.getHeight(); y++) {
			for (int x = 0; x < view.getWidth(); x++) {
				assertEquals(Emulator.pixel(first, new Point(x, y)), Emulator.pixel(next, new Point(x, y)));
			}
		}
		assertEquals("Turn left onto Station Road", view.overlay.layers[10].text);
		assertEquals("1", view.overlay.layers[20].text);
		assertEquals((int) Geometry.distance(view.getCenter().pitch, a.yaw, end.pitch, end.yaw),
			view.overlay.badges[1].distance);
		// nothing drawn after the destination badge covers the distance under its icon
		LayoutItem[] l = view.overlay.layers;
		int bottom = l[24].y + l[24].h;
		for (int i = 2; i < 23; i++) {
			assertTrue(!l[i].isShown() || l[i].y >= bottom || l[i].y + l[i].h <= bottom - l[23].getHeight());
		}
	}

	/* the best road from node a to node b of the station */
	private static DrawContext search(Station st, int a, int b) {
		DrawContext ctx = new DrawContext();
		ctx.routeTypes = Options.getProfile();
		Rotation start = Emulator.node(st, a);
		Rotation end = Emulator.node(st, b);
		ctx.startX = start.pitch;
		ctx.startY = start.yaw;
		ctx.endX = end.pitch;
		ctx.endY = end.yaw;
		ctx.bestDistance = Float.MAX_VALUE;
		ctx.bestWidth = 1;
		ctx.bestSegmentId = -1;
		RoadSegment[] roads = st.getSlots()[0];
		for (int i = 0; i < roads.length; i++) {
			roads[i].markNearest(ctx, st);
		}
		return ctx;
	}

	@Test
	public void markNearestWalksTheRoadBetweenTwoNodes() {
		Emulator.start();
		// nodes 100 grid units apart eastward, about 44 m, and one off the line
		int[] xy = { 0, 0, 0, 100, 0, 200, 0, 300, 150, 200 };
		int[] line = { 0, 1, 2, 3 };
		Station twoWay = Emulator.built(3, xy, new RoadSegment[] { Emulator.road(1, 0, 1, 2, 4, line) });
		DrawContext ctx = search(twoWay, 1, 3);
		assertTrue(ctx.bestStartIndex == 1 && ctx.bestEndIndex == 3);
		assertEquals(88.9f, ctx.bestDistance, 0.5f);
		assertEquals((3 << 16) + 4, ctx.bestSegmentId);
		assertTrue(search(twoWay, 3, 1).bestStartIndex == 3);
		// one-way: not against its direction, and the walk to the last node stops at the wrap
		Station oneWay = Emulator.built(3, xy, new RoadSegment[] { Emulator.road(1, 0x400, 1, 2, 4, line) });
		assertEquals(-1, search(oneWay, 3, 1).bestSegmentId);
		assertEquals(44.4f, search(oneWay, 1, 3).bestDistance, 0.5f);
		// a closed one-way loop may be walked from a later node to an earlier one
		Station loop = Emulator.built(3, xy, new RoadSegment[] { Emulator.road(1, 0x400, 1, 2, 4,
			new int[] { 0, 1, 2, 4, 0 }) });
		assertEquals((3 << 16) + 4, search(loop, 2, 1).bestSegmentId);
		// a road 2.5 times as wide wins over a path 2.4 times as long
		RoadSegment narrow = Emulator.road(1, 2, 1, 2, 4, line);
		RoadSegment wide = Emulator.road(1, 5, 1, 2, 5, new int[] { 1, 4, 3 });
		Station both = Emulator.built(3, xy, new RoadSegment[] { narrow, wide });
		assertEquals((3 << 16) + 5, search(both, 1, 3).bestSegmentId);
		// a best road of width 0 counts as width 1, so a longer road of width 1 does not win
		RoadSegment none = Emulator.road(1, 0, 1, 2, 4, line);
		RoadSegment longer = Emulator.road(1, 1, 1, 2, 5, new int[] { 1, 4, 3 });
		assertEquals((3 << 16) + 4, search(Emulator.built(3, xy, new RoadSegment[] { none, longer }), 1, 3).bestSegmentId);
	}
}

/*
 * Tests how the map finds what lies under or nearest the cursor: the road chosen and described
 * when fire is pressed, the nearest and the selectable road in a traced pass over one station, and
 * the points found at an exact position or nearest to the centre.
 */
package unnamed;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.StringItem;

import org.junit.Test;

public class CursorTest {
	@Test
	public void fireSelectsTheRoadUnderTheCursorAndShowsInfo() throws Exception {
		Station west = Emulator.station(0);
		RoadSegment mill = Emulator.road(west, 1, 2);
		MapView view = Emulator.look(Emulator.node(west, mill.nodeIndices[1]), 7);
		Emulator.paint(view);
		// Painting alone sets the nearest segment, before any selection, and its name shows on
		// overlay layer 6.
		assertSame(mill, view.ctx.nearestSegment);
		assertEquals("Mill Street", view.overlay.layers[6].text);
		InfoScreen info = view.select();
		assertEquals("Road Mill Street Type: Street\n", ((StringItem) info.get(0)).getText());
		// the selected road draws red, east of the cursor
		Image image = Emulator.paint(view);
		Point c = view.getProjection().getCursor();
		assertEquals(0xFF3232, Emulator.pixel(image, new Point(c.x + 10, c.y)));
	}

	/**
	 * Runs one painting pass over a single station without graphics, on a 176 by 176 flat view at
	 * scale 8000 around the centre of a view of the station origin; a negative heading passes
	 * false to prepareProjection, a heading of 0 or more passes true.
	 */
	private static DrawContext trace(Station st, float heading) {
		MapView view = Emulator.look(new Rotation(st.originX, st.originY, true), 7);
		DrawContext ctx = new DrawContext();
		Projection p = new Projection(view.getCenter(), 8000, 176, 176);
		ctx.reset(null, view, p);
		ctx.heading = heading;
		RoadSegment.prepareProjection(ctx, 8, heading >= 0);
		st.paint(ctx, 8 | 1);
		return ctx;
	}

	@Test
	public void nearestRoadsOnTheScreenAndAlongTheHeading() {
		Emulator.start();
		// 4 pixels north of the cursor a road that cannot be selected, 8 south one that can, 30
		// north one out of reach (2 m a pixel, a grid unit 0.64 m)
		RoadSegment near = Emulator.road(1, 0, 2, -1, 0, new int[] { 0, 1 });
		RoadSegment selectable = Emulator.road(1, 0, 1, -1, 1, new int[] { 2, 3 });
		RoadSegment far = Emulator.road(1, 0, 1, -1, 2, new int[] { 4, 5 });
		int[] xy = { 13, -100, 13, 100, -25, -100, -25, 100, 94, -100, 94, 100 };
		DrawContext ctx = trace(Emulator.built(3, xy, new RoadSegment[] { far, near, selectable }), -1);
		assertSame(near, ctx.nearestSegment);
		assertSame(selectable, ctx.selectableSegment);
		assertSame(selectable, ctx.segmentPath.segment);
		// With only the road 30 pixels away in the station, no road is reported as nearest.
		assertNull(trace(Emulator.built(3, xy, new RoadSegment[] { far }), -1).nearestSegment);
		// in projected mode a road along the heading beats a nearer one across it
		RoadSegment northSouth = Emulator.road(1, 0, 1, -1, 0, new int[] { 0, 1 });
		RoadSegment eastWest = Emulator.road(1, 0, 1, -1, 1, new int[] { 2, 3 });
		// The north-south road lies 23 grid units east, about 7 pixels, and the east-west road 16
		// units north, about 5 pixels, so the east-west road is the nearer one on the screen.
		Station st = Emulator.built(3, new int[] { -100, 23, 100, 23, 16, -100, 16, 100 },
			new RoadSegment[] { northSouth, eastWest });
		assertSame(northSouth, trace(st, 0).nearestSegment);
		assertSame(eastWest, trace(st, 90).nearestSegment);
	}

	@Test
	public void pointsAtAPositionAndTheNearestWithANodeSet() {
		Emulator.start();
		Station st = Emulator.built(3, new int[] { 0, 0, 40, 0, 80, 0 }, new RoadSegment[0]);
		st.kinds = new byte[] { 6, 7, 6 };
		st.ids = new int[] { 4, 5, 6 };
		st.nodeSets = new int[][] { null, { 1, 2 }, { 3 } };
		Rotation p1 = Emulator.node(st, 1);
		// With kind -1 the origin point, of kind 6, is found; at point 1 only its own kind 7
		// matches, and a shift of 1e-6 radians finds nothing.
		assertEquals(4, st.findIdAt(st.originX, st.originY, (short) -1));
		assertEquals(5, st.findIdAt(p1.pitch, p1.yaw, (short) 7));
		assertEquals(-1, st.findIdAt(p1.pitch, p1.yaw, (short) 6));
		assertEquals(-1, st.findIdAt(p1.pitch + 1e-6f, p1.yaw, (short) -1));
		DrawContext ctx = new DrawContext();
		ctx.center = Emulator.node(st, 2);
		ctx.nearestDistance = Float.MAX_VALUE;
		// From the origin with the centre at point 2, the result is index 2 with that point's id
		// and node set.
		assertEquals(2, st.findNearest(ctx, st.originX, st.originY));
		assertEquals(6, ctx.nearestId);
		assertArrayEquals(new int[] { 3 }, ctx.nearestNodes);
		// the best distance stays in the context: another look reports nothing better
		assertEquals(-1, st.findNearest(ctx, st.originX, st.originY));
		assertEquals(-1, st.findNearest(ctx, 0.7f, st.originY));
	}
}

package unnamed;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.junit.Test;

public class DrawingTest {
	private static Point screen(MapView view, Station st, int e, int n) {
		Point p = new Point();
		view.getProjection().project(st.xs[e], st.ys[n], p, st);
		return p;
	}

	@Test
	public void paintsRoadsAreasAndLabelsWhereTheDataPutsThem() throws Exception {
		Emulator.start();
		Station west = Emulator.station(0);
		RoadSegment mill = Emulator.road(west, 1, 2);
		RoadSegment block = Emulator.road(west, 0, 8);
		Rotation corner0 = Emulator.node(west, block.nodeIndices[0]);
		Rotation town0 = Emulator.node(west, 0);
		MapView view = Emulator.look(new Rotation((corner0.pitch + town0.pitch) / 2,
			(corner0.yaw + town0.yaw) / 2, true), 7);
		Image image = Emulator.paint(view);
		// between the first two nodes of Mill Street: the street's fill
		Point a = screen(view, west, mill.nodeIndices[0], mill.nodeIndices[0]);
		Point b = screen(view, west, mill.nodeIndices[1], mill.nodeIndices[1]);
		assertEquals(0xFFFFFF, Emulator.pixel(image, new Point((a.x + b.x) / 2, (a.y + b.y) / 2)));
		// inside Block 7, near its first corner: the block's colour
		Point corner = screen(view, west, block.nodeIndices[0], block.nodeIndices[0]);
		assertEquals(0xE4DCCC, Emulator.pixel(image, new Point(corner.x + 4, corner.y - 3)));
		// below Corner Shop (point 2, its icon above): its label in the colour of its kind
		Point shop = screen(view, west, 2, 2);
		boolean label = false;
		for (int x = shop.x - 15; x < Math.min(shop.x + 15, 176); x++) {
			for (int y = shop.y + 1; y < shop.y + 12; y++) {
				label |= Emulator.pixel(image, new Point(x, y)) == Styles.getColor((short) 9);
			}
		}
		assertTrue(label);
	}

	@Test
	public void perspectiveViewTurnsWithTheKeys() throws Exception {
		MapView view = Emulator.look(Emulator.node(Emulator.station(1), 0), 7);
		view.keyPressed(Canvas.KEY_NUM0);
		view.keyPressed(Canvas.KEY_NUM9);
		Emulator.paint(view);
		assertTrue(view.getProjection() instanceof PerspectiveProjection);
		assertEquals(15f, view.ctx.heading, 0);
		assertTrue(view.ctx.segmentCount > 0);
		view.keyPressed(Canvas.KEY_NUM0);
		view.paint(Image.createImage(10, 10).getGraphics());
		assertTrue(view.getProjection().isCylindrical());
	}

	/* whether a pass that draws finds the road under the cursor, that is, draws it */
	private static boolean drawn(RoadSegment road, Station st, float scale) {
		DrawContext ctx = new DrawContext();
		ctx.reset(Image.createImage(100, 100).getGraphics(), Emulator.start(), new Projection(Emulator.node(st, 1),
			scale, 100, 100));
		road.traceSegment(ctx, st, 2, (byte) 0);
		return ctx.nearestSegment == road;
	}

	@Test
	public void displayModesAndDetailLimitsChooseWhatIsDrawn() {
		Emulator.start();
		RoadSegment named = Emulator.road(1, 0, 1, 2, 0, new int[] { 0, 1, 2 });
		RoadSegment unnamed = Emulator.road(1, 0, 1, -1, 1, new int[] { 0, 1, 2 });
		Station st = Emulator.built(9, new int[] { 0, -50, 0, 0, 0, 50 }, new RoadSegment[] { named });
		TileInfo street = Styles.getTileInfo((short) 1);
		// zoom rule 1: a street shows up to its detail limit times the detail factor
		assertTrue(drawn(named, st, street.detailLimit));
		assertFalse(drawn(named, st, street.detailLimit * 2));
		try {
			street.category = 1 | 8;
			assertFalse(drawn(named, st, 8000));
			assertTrue(drawn(unnamed, st, 8000));
			street.category = 1 | 16;
			assertTrue(drawn(named, st, 8000));
			assertFalse(drawn(unnamed, st, 8000));
			street.category = 1 | 32;
			Styles.filterTexts[2] = "mill";
			assertTrue(drawn(named, st, 8000));
			Styles.filterTexts[2] = "main";
			assertFalse(drawn(named, st, 8000));
			// zoom rule 0 hides block types at any scale
			street.category = 0;
			street.block = true;
			assertFalse(drawn(named, st, 8000));
		} finally {
			street.category = 1;
			street.block = false;
			Styles.filterTexts[2] = "";
		}
	}

	@Test
	public void coarseScalesThinNodesCloseToTheNextOne() {
		Emulator.start();
		// node 1 lies 190 m off the line from node 0 to node 3; node 2 is 5 grid units from it
		int[] xy = { 0, -1000, 300, 0, 305, 0, 0, 1000 };
		RoadSegment road = Emulator.road(0, 0, 1, -1, 0, new int[] { 0, 1, 2, 3 });
		Station st = Emulator.built(3, xy, new RoadSegment[] { road });
		assertTrue(drawn(road, st, 8000));
		// above scale 8000 nodes 1 and 2 drop out, and the road runs straight, far from node 1
		assertFalse(drawn(road, st, 16000));
		xy[4] = 400;
		assertTrue(drawn(road, Emulator.built(3, xy, new RoadSegment[] { road }), 16000));
	}

	@Test
	public void outlinesKeepTheWidthAndShrinkWithDistance() {
		Emulator.start();
		Point sl = new Point(), sr = new Point(), el = new Point(), er = new Point();
		Rotation centre = new Rotation(0.8f, 0.15f, true);
		new Projection(centre, 8000, 176, 176).outline(new int[] { 0, 10 }, new int[] { 0, 0 }, 0, 3,
			sl, sr, el, er);
		assertTrue(sl.x == 0 && sl.y == -3 && sr.y == 3 && el.x == 10 && el.y == -3 && er.y == 3);
		PerspectiveProjection p = new PerspectiveProjection(centre, 8000, 0, 176, 176);
		p.outline(new int[] { 88, 88 }, new int[] { 132, 82 }, 0, 4, sl, sr, el, er);
		assertEquals(8, Math.abs(sl.x - sr.x));
		assertTrue(Math.abs(el.x - er.x) < 8 && Math.abs(el.x - er.x) > 0);
		// both projections take a screen point to the map and back
		Projection[] both = { new Projection(centre, 8000, 176, 176), p };
		for (int i = 0; i < both.length; i++) {
			Rotation r = new Rotation();
			both[i].toCoordinate(30, 100, r);
			both[i].projectPosition(r, sl);
			assertTrue(sl.x == 30 && sl.y == 100);
		}
	}
}

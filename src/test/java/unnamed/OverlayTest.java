package unnamed;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Field;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

public class OverlayTest {
	private static float scaleMeters(ScaleBar bar) throws Exception {
		Field f = ScaleBar.class.getDeclaredField("scaleMeters");
		f.setAccessible(true);
		return f.getFloat(bar);
	}

	/* the label the scale bar draws at a zoom level, from the start */
	private static String label(int zoom) {
		final String[] drawn = new String[1];
		MapView view = Emulator.look(new Rotation(Options.startLat, Options.startLon), zoom);
		synchronized (view) {
			view.paint(Image.createImage(176, 176).getGraphics());
			view.overlay.drawScaleBar(new Graphics() {
				public void setColor(int rgb) {
				}

				public void setStrokeStyle(int style) {
				}

				public void drawLine(int x1, int y1, int x2, int y2) {
				}

				public void drawString(String text, int x, int y, int anchor) {
					drawn[0] = text;
				}
			}, 0, 0);
		}
		return drawn[0];
	}

	@Test
	public void scaleBarRoundsInBothUnitSystems() throws Exception {
		// 25 pixels of zoom level 2 span 1600 m, those of level 1 3200 m
		assertEquals("2.5km", label(2));
		assertEquals("5km", label(1));
		// zoom level 5 shows 8 m a pixel: the sample of 176 / 7 = 25 pixels spans 200 m
		MapView view = Emulator.look(new Rotation(Options.startLat, Options.startLon), 5);
		view.paint(Image.createImage(176, 176).getGraphics());
		ScaleBar bar = view.overlay;
		bar.updateScale(view);
		assertEquals(250f, scaleMeters(bar), 0.01f);
		assertEquals(31 + 1, bar.itemWidth((byte) 1, " ", null));
		try {
			Options.load(new ByteArrayInputStream("60=0".getBytes()));
			bar.updateScale(view);
			assertEquals(250 * 0.9144f, scaleMeters(bar), 0.01f);
			assertEquals(28 + 1, bar.itemWidth((byte) 1, " ", null));
			assertEquals("2500yd", label(2));
			assertEquals("2.5mi", label(1));
		} finally {
			Options.load(new ByteArrayInputStream("60=1".getBytes()));
		}
	}

	private static ScaleBar panel(int width, int height) {
		Emulator.start();
		ScaleBar bar = new ScaleBar(new Bounds(0, 0, width, height));
		Image icon = baseMIDlet.createFilledImage(0xFF000000, 8, 8);
		bar.layers[1].setText(" ");
		bar.layers[3].setText(" ");
		bar.layers[6].setText("Road");
		bar.setBadge(0, icon, 0, 0);
		bar.setBadge(1, icon, 0, 10);
		bar.relayout();
		return bar;
	}

	@Test
	public void itemsSitAgainstTheirAnchorsOnPortraitAndLandscapePanels() {
		ScaleBar p = panel(240, 320);
		LayoutItem[] l = p.layers;
		assertTrue(p.isPortrait());
		// the scale bar 10 pixels above the empty bottom strip, 8 from the left edge
		assertTrue(l[1].x == 8 && l[1].y + l[1].h == 310);
		// the level image at the right, overlapping the strip by one pixel
		assertTrue(l[3].x + l[3].w == 240 && l[3].y == 290);
		// portrait stacks the badges above the scale bar
		assertTrue(l[23].x == 11 && l[23].y + l[23].h == l[1].y - 5);
		assertTrue(l[24].x == 14 && l[24].y + l[24].h == l[23].y - 5);
		// the road badge spans the panel, lifted by 15 % of its height, 120 % of a line on a 320 panel
		assertEquals(l[6].getHeight() * 120 / 100 + 4, l[6].h);
		assertTrue(l[6].x == 0 && l[6].w == 240 && l[6].y == (320 - l[6].h) / 2 - 48);

		ScaleBar q = panel(400, 240);
		l = q.layers;
		assertFalse(q.isPortrait());
		// landscape places the second badge beside the first
		assertTrue(l[23].y + l[23].h == l[1].y - 30);
		assertTrue(l[24].x == l[23].x + l[23].w + 3 && l[24].y + l[24].h == l[1].y - 3);
		assertEquals(l[6].getHeight() + 4, l[6].h);
	}
}

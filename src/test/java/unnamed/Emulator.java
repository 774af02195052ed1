package unnamed;

import javax.microedition.lcdui.Image;

import org.microemu.app.Headless;

/**
 * Starts the MIDlet once in MicroEmulator without a screen; finds places of the sample map, and
 * builds small stations.
 */
class Emulator {
	static synchronized MapView start() {
		if (baseMIDlet.instance == null) {
			Headless.main(new String[] { "--appclassloader", "system", "unnamed.baseMIDlet" });
		}
		return baseMIDlet.instance.view;
	}

	/** The flat view at a position and zoom level; paint holds the view while it draws. */
	static MapView look(Rotation at, int zoom) {
		MapView view = start();
		synchronized (view) {
			view.getCenter().copyFrom(at);
			view.zoomLevel = zoom;
			view.perspective = false;
			view.heading = 0;
		}
		return view;
	}

	/** Paints the map until every station it shows has loaded, and returns the image. */
	static Image paint(MapView view) throws InterruptedException {
		view.paint(Image.createImage(view.getWidth(), view.getHeight()).getGraphics());
		Station[] stations = MapData.getInstance().stations;
		for (int i = 0; i < stations.length; i++) {
			synchronized (stations[i]) {
				while (stations[i].state == 1) {
					stations[i].wait();
				}
			}
		}
		Image image = Image.createImage(view.getWidth(), view.getHeight());
		view.paint(image.getGraphics());
		return image;
	}

	static int pixel(Image image, Point p) {
		int[] rgb = new int[1];
		image.getRGB(rgb, 0, 1, p.x, p.y, 1, 1);
		return rgb[0] & 0xFFFFFF;
	}

	/** A sample station, waiting until it has loaded. */
	static Station station(int index) {
		start();
		Station st = MapData.getInstance().stations[index];
		st.findIdAt(st.originX, st.originY, (short) -1);
		return st;
	}

	/** Where node i of a station lies. */
	static Rotation node(Station st, int i) {
		return new Rotation(st.originX + st.xs[i] * Geometry.fromGrid, st.originY + st.ys[i]
			* Geometry.fromGrid, true);
	}

	/** The road of a station in a row with a name index. */
	static RoadSegment road(Station st, int row, int name) {
		RoadSegment[] roads = st.getSlots()[row];
		for (int i = 0; i < roads.length; i++) {
			if (roads[i].nameIndex == name) {
				return roads[i];
			}
		}
		return null;
	}

	/** A loaded station around (0.8, 0.15) radians with nodes in grid units and one row of roads. */
	static Station built(int number, int[] xy, RoadSegment[] roads) {
		Station st = new Station();
		st.number = number;
		st.originX = 0.8f;
		st.originY = 0.15f;
		st.minX = 0.799f;
		st.maxX = 0.801f;
		st.minY = 0.149f;
		st.maxY = 0.151f;
		st.xs = new short[xy.length / 2];
		st.ys = new short[xy.length / 2];
		for (int i = 0; i < st.xs.length; i++) {
			st.xs[i] = (short) xy[2 * i];
			st.ys[i] = (short) xy[2 * i + 1];
		}
		st.kinds = new byte[0];
		st.ids = new int[0];
		st.nodeSets = new int[0][];
		st.setSlots(new RoadSegment[][] { roads });
		st.invalidate();
		return st;
	}

	/** A road of a way type, with flags, style, name index, segment id and node indices. */
	static RoadSegment road(int type, int flags, int style, int name, int id, int[] nodes) {
		RoadSegment r = new RoadSegment();
		r.type = (byte) type;
		r.flags = flags;
		r.setStyle((byte) style);
		r.nameIndex = name;
		r.segmentId = (short) id;
		r.nodeIndices = new short[nodes.length];
		for (int i = 0; i < nodes.length; i++) {
			r.nodeIndices[i] = (short) nodes[i];
		}
		return r;
	}
}

package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;

/**
 * Loads the stations' data on its own thread, in the order asked, each from its file
 * /map/s{number}.bin, then wakes those waiting on the lock and repaints the view.
 */
public class Loader implements Runnable {
	private static final Logger tracer = Logger.forClass(Loader.class, 4);

	private final Vector queue = new Vector();
	/** Repainted when a station has loaded. */
	Canvas view;

	public Loader() {
		new Thread(this).start();
	}

	public void enqueue(Station station, Object lock) {
		synchronized (queue) {
			queue.addElement(station);
			queue.addElement(lock);
			queue.notify();
		}
	}

	public void run() {
		while (true) {
			Station station;
			Object lock;
			synchronized (queue) {
				while (queue.isEmpty()) {
					try {
						queue.wait();
					} catch (InterruptedException e) {
						;
					}
				}
				station = (Station) queue.elementAt(0);
				lock = queue.elementAt(1);
				queue.removeElementAt(0);
				queue.removeElementAt(0);
			}
			load(station, lock);
			if (view != null) {
				view.repaint();
			}
		}
	}

	private void load(Station station, Object lock) {
		InputStream file = getClass().getResourceAsStream("/map/s" + station.number + ".bin");
		synchronized (lock) {
			try {
				DataInputStream in = new DataInputStream(file);
				read(station, in);
				in.close();
				station.invalidate();
			} catch (Exception e) {
				tracer.log(1, station + " not loaded: " + e);
				// not loaded: the next use asks again
				station.setState((byte) 0);
			}
			lock.notifyAll();
		}
	}

	/**
	 * Reads a station file: the nodes, the points (the first nodes), then the rows of road
	 * segments.
	 */
	public static void read(Station station, DataInputStream in) throws IOException {
		int nodes = in.readShort() & 0xFFFF;
		short[] xs = new short[nodes];
		short[] ys = new short[nodes];
		for (int i = 0; i < nodes; i++) {
			xs[i] = in.readShort();
			ys[i] = in.readShort();
		}
		int points = in.readShort() & 0xFFFF;
		byte[] kinds = new byte[points];
		int[] ids = new int[points];
		int[][] nodeSets = new int[points][];
		for (int i = 0; i < points; i++) {
			kinds[i] = in.readByte();
			ids[i] = in.readInt();
			int count = in.readByte() & 0xFF;
			if (count > 0) {
				nodeSets[i] = new int[count];
				for (int j = 0; j < count; j++) {
					nodeSets[i][j] = in.readInt();
				}
			}
		}
		// the optional byte of each segment is read and not kept
		byte[] extra = new byte[in.readShort() & 0xFFFF];
		RoadSegment[][] slots = new RoadSegment[in.readByte()][];
		int number = 0;
		for (int row = 0; row < slots.length; row++) {
			slots[row] = new RoadSegment[in.readShort() & 0xFFFF];
			for (int i = 0; i < slots[row].length; i++) {
				slots[row][i] = new RoadSegment(in, in.readByte(), station, extra, number++, false);
			}
		}
		station.xs = xs;
		station.ys = ys;
		station.kinds = kinds;
		station.ids = ids;
		station.nodeSets = nodeSets;
		station.setSlots(slots);
	}
}

package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * The map: the legend, the names and the station headers, read from the index /map/index.bin;
 * the stations' data comes through the loader when first used.
 */
public class MapData {
	private static MapData instance;

	public String[] names;
	public Station[] stations;
	/** The rows of road segments in each station, drawn one after the other. */
	public int rows;
	private final Loader loader = new Loader();
	private short highPriorityKind = -1;

	private MapData() throws IOException {
		DataInputStream in = new DataInputStream(getClass().getResourceAsStream("/map/index.bin"));
		Styles.read(in);
		names = new String[in.readInt()];
		for (int i = 0; i < names.length; i++) {
			names[i] = in.readUTF();
		}
		rows = in.readByte();
		stations = new Station[in.readShort()];
		for (int i = 0; i < stations.length; i++) {
			stations[i] = new Station(in, i, in.readByte());
		}
		in.close();
	}

	public static synchronized MapData getInstance() {
		if (instance == null) {
			try {
				instance = new MapData();
			} catch (IOException e) {
				throw new RuntimeException(e.toString());
			}
		}
		return instance;
	}

	public Loader getLoader() {
		return loader;
	}

	/** The name with this index, or null. */
	public String getName(int index) {
		return index >= 0 && index < names.length ? names[index] : null;
	}

	/** Notes that a point of a high-priority kind is in view. */
	public void noteHighPriority(short kind) {
		highPriorityKind = kind;
	}

	/** The kind noted since the last call, or -1. */
	public short takeHighPriority() {
		short kind = highPriorityKind;
		highPriorityKind = -1;
		return kind;
	}

	/**
	 * Counts one more paint for every station, and releases the data of those unused for the
	 * given number of paints.
	 */
	public void countIdle(int paints) {
		for (int i = 0; i < stations.length; i++) {
			stations[i].idleCount++;
			stations[i].expire(paints);
		}
	}
}

package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;

/**
 * The legend of the map: the palette, the capabilities, the way types and the point kinds, read
 * from the map index.
 */
public class Styles {
	/** One palette for the map and the overlay. */
	public static int[] colors;

	public static int minorWidth;
	public static int minorDrawWidth;
	public static int majorWidth;
	public static int majorDrawWidth;

	private static long capabilities;
	/* filter texts for points (0), areas (1) and roads (2) */
	static String[] filterTexts;
	private static TileInfo[] wayTypes;
	private static TileInfo[] kinds;

	public static void read(DataInputStream in) throws IOException {
		colors = new int[in.readShort()];
		for (int i = 0; i < colors.length; i++) {
			colors[i] = in.readInt();
		}
		capabilities = in.readLong();
		minorWidth = in.readShort();
		minorDrawWidth = in.readShort();
		majorWidth = in.readShort();
		majorDrawWidth = in.readShort();
		filterTexts = new String[3];
		for (int i = 0; i < filterTexts.length; i++) {
			filterTexts[i] = in.readUTF();
		}
		int languages = in.readByte();
		wayTypes = readTileInfos(in, languages);
		kinds = readTileInfos(in, languages);
	}

	private static TileInfo[] readTileInfos(DataInputStream in, int languages) throws IOException {
		TileInfo[] infos = new TileInfo[in.readShort()];
		for (int i = 0; i < infos.length; i++) {
			TileInfo t = new TileInfo();
			t.names = new String[languages];
			for (int j = 0; j < languages; j++) {
				t.names[j] = in.readUTF();
			}
			t.flags = in.readInt();
			t.category = in.readByte();
			t.width = in.readShort();
			t.height = in.readShort();
			t.color = in.readInt();
			t.outlineColor = in.readInt();
			t.typeCode = in.readShort();
			t.block = in.readBoolean();
			t.detailLimit = in.readInt();
			t.labelLimit = in.readInt();
			t.arrowLimit = in.readInt();
			if (in.readBoolean()) {
				/* the icon art is not shipped: a blank placeholder in the colour of the kind */
				t.icon = baseMIDlet.createFilledImage(0xFF000000 | t.color, t.width, t.height);
			}
			infos[i] = t;
		}
		return infos;
	}

	public static TileInfo getTileInfo(short type) {
		return wayTypes[type & 0xFF];
	}

	/** Bits 0-2 choose the zoom rule, bits 3-5 the name filter, as for the point categories. */
	public static byte getDisplayMode(short type) {
		return getTileInfo(type).category;
	}

	public static String getFilterText(byte index) {
		return filterTexts[index];
	}

	public static boolean hasCapability(long capability) {
		return (capabilities & capability) != 0;
	}

	public static int getKindCount() {
		return kinds.length;
	}

	public static boolean hasIcon(short kind) {
		return kinds[kind].icon != null;
	}

	public static boolean isHighPriority(short kind) {
		return kinds[kind].isHighlighted();
	}

	/** Map symbols sit on layer 1 and carry their label below the icon. */
	public static boolean isMapSymbol(short kind) {
		return kinds[kind].getLayer() == 1;
	}

	public static byte getCategory(short kind) {
		return kinds[kind].category;
	}

	public static int getIconScaleLimit(short kind) {
		return kinds[kind].detailLimit;
	}

	public static int getLabelScaleLimit(short kind) {
		return kinds[kind].labelLimit;
	}

	public static Image getIcon(short kind) {
		return kinds[kind].icon;
	}

	public static String getName(short kind) {
		return kinds[kind].names[Options.languageIndex];
	}

	public static int getColor(short kind) {
		return kinds[kind].color;
	}

	/**
	 * The zoom level of a scale: 10 up to scale 1000, one less for each doubling, 0 beyond scale
	 * 512000.
	 */
	public static int zoomLevel(int scale) {
		int level = 10;
		for (int s = 1000; s < scale && level > 0; s <<= 1) {
			level--;
		}
		return level;
	}
}

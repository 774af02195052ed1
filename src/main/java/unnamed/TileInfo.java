package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class TileInfo {

	public String[] names;
	public int count;
	public int width;
	public int height;
	public int offsetX;
	public int offsetY;
	public int frame;
	public int flags;
	public byte category;

	public boolean visible;
	public boolean flipX;
	public boolean flipY;
	public boolean locked;
	public byte alignX;
	public byte alignY;
	public Image icon;
	public Image iconAlt;

	/** Attribute word of the way type, the base of RoadSegment's route attributes. */
	public int typeCode;
	/** The type is a block area (shown by option 27, its labels by option 4). */
	public boolean block;
	/** Largest scale at which the type (a point kind: its icon) is drawn. */
	public int detailLimit;
	/** Largest scale at which its labels are drawn. */
	public int labelLimit;
	/** Largest scale at which bridge arrows are drawn. */
	public int arrowLimit;
	public int color;
	public int outlineColor;

	// Getters
	public int getLayer() {
		return flags & 0x01;
	}

	public boolean isAnimated() {
		return (flags & 0x10) > 0;
	}

	public boolean isHighlighted() {
		return (flags & 0x20) > 0;
	}

	public boolean isLocked() {
		return (flags & 0x40) > 0;
	}

	public boolean isHidden() {
		return (flags & 0x80) > 0;
	}

	public boolean isSelectable() {
		return (flags & 0x100) > 0;
	}

	public boolean isBuilding() {
		return (flags & 0x02) > 0;
	}

	public int getStrokeStyle() {
		return (flags & 0x04) > 0 ? Graphics.DOTTED : Graphics.SOLID;
	}
}

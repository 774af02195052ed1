package unnamed;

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
}

package unnamed;

import javax.microedition.lcdui.Font;

/**
 * An item of an overlay panel: its text and colours, its flags (see OverlayPanel), what it is
 * placed against, and the box the panel gave it.
 */
public class LayoutItem {
	int flags;
	String text;
	int textColor = 0;
	int backgroundColor;
	int tag;
	int offsetX, offsetY;
	LayoutItem anchor;
	LayoutItem sideAnchor;
	byte customId;
	int widthPercent = 100;
	int heightPercent = 100;
	/* the box from the last layout, and that layout's number */
	int x, y, w, h;
	int pass;

	public LayoutItem(OverlayPanel panel) {
		this.backgroundColor = panel.color;
	}

	public void setText(String text) {
		this.text = text;
	}

	boolean isShown() {
		return text != null && text.length() > 0;
	}

	public void setTextColor(int color) {
		this.textColor = color;
	}

	public void setBackgroundColor(int color) {
		this.backgroundColor = color;
	}

	public void setTag(int tag) {
		this.tag = tag;
	}

	public void setOffsetX(int offset) {
		this.offsetX = offset;
	}

	public void setOffsetY(int offset) {
		this.offsetY = offset;
	}

	public void setAnchor(LayoutItem anchor) {
		this.anchor = anchor;
	}

	public void setSideAnchor(LayoutItem anchor) {
		this.sideAnchor = anchor;
	}

	public void setCustomId(byte id) {
		this.customId = id;
	}

	public void setWidthPercent(int percent) {
		this.widthPercent = percent;
	}

	public void setHeightPercent(int percent) {
		this.heightPercent = percent;
	}

	/** Sets the font bits of the flags. */
	public void setStyle(int style) {
		this.flags = (flags & ~OverlayPanel.STYLE) | style;
	}

	public Font getFont() {
		int size = (flags & OverlayPanel.LARGE) != 0 ? Font.SIZE_LARGE
			: (flags & OverlayPanel.MEDIUM) != 0 ? Font.SIZE_MEDIUM : Font.SIZE_SMALL;
		return Font.getFont(Font.FACE_SYSTEM, (flags & OverlayPanel.BOLD) != 0 ? Font.STYLE_BOLD
			: Font.STYLE_PLAIN, size);
	}

	/** The height of a line of the item's text. */
	public int getHeight() {
		return getFont().getHeight();
	}
}

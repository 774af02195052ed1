package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * A panel of items laid over the map. Each item is placed from its flags: against the panel, or
 * against its anchor and its side anchor, moved by its offsets away from what it is placed
 * against. Items with text are drawn; an item with a custom id draws through drawItem.
 */
public abstract class OverlayPanel {
	/** Horizontal alignment in the anchor's box, or the panel's. */
	public static final int LEFT = 0x01;
	public static final int RIGHT = 0x02;
	public static final int HCENTER = 0x04;
	/** Vertical place in the panel, for items without an anchor. */
	public static final int TOP = 0x08;
	public static final int BOTTOM = 0x10;
	public static final int VCENTER = 0x40;
	/** Kept 2 pixels inside the panel's edges. */
	public static final int INSET = 0x100;
	/** Vertical place against the anchor. */
	public static final int BELOW = 0x200;
	public static final int ABOVE = 0x400;
	/** Horizontal place beside the side anchor. */
	public static final int LEFT_OF = 0x1000;
	public static final int RIGHT_OF = 0x2000;
	/** Lifted by 15 % of the panel's height. */
	public static final int RAISED = 0x4000;
	/** The box is filled with the background colour. */
	public static final int BOXED = 0x10000;
	/** As wide as the anchor's box, or the panel. */
	public static final int FULL_WIDTH = 0x20000;
	/** Width and height in percent of the panel's; otherwise the height is a percent of a line. */
	public static final int WIDTH_OF_PANEL = 0x40000;
	public static final int HEIGHT_OF_PANEL = 0x80000;
	/** The box is framed in the text colour. */
	public static final int FRAMED = 0x200000;
	/** The font: small, medium or large, and bold. */
	public static final int SMALL = 0x400000;
	public static final int MEDIUM = 0x800000;
	public static final int LARGE = 0x1000000;
	public static final int BOLD = 0x2000000;
	public static final int STYLE = SMALL | MEDIUM | LARGE | BOLD;
	/** The text is cut at the box. */
	public static final int CLIPPED = 0x10000000;

	protected int left, top, right, bottom;
	/** The background of items that set none. */
	protected final int color;
	private final Vector items = new Vector();
	private int pass = 0;

	public OverlayPanel(int left, int top, int right, int bottom, int color) {
		this.left = left;
		this.top = top;
		this.right = right;
		this.bottom = bottom;
		this.color = color;
	}

	public void addItem(LayoutItem item, int flags) {
		item.flags = flags;
		items.addElement(item);
	}

	/** Places every item again, its anchors first. */
	public void relayout() {
		pass++;
		for (int i = 0; i < items.size(); i++) {
			place((LayoutItem) items.elementAt(i));
		}
	}

	private void place(LayoutItem item) {
		if (item.pass == pass) {
			return;
		}
		item.pass = pass;
		LayoutItem a = item.anchor;
		LayoutItem s = item.sideAnchor;
		if (a != null) {
			place(a);
		}
		if (s != null) {
			place(s);
		}
		int f = item.flags;
		Font font = item.getFont();
		int pad = pad(f);
		int rx = a == null ? left : a.x;
		int rw = a == null ? right - left : a.w;
		int w = (f & FULL_WIDTH) != 0 ? rw : 0;
		int h = 0;
		if (item.isShown()) {
			if ((f & FULL_WIDTH) != 0) {
				// as wide as what it is placed in, shown or not
			} else if ((f & WIDTH_OF_PANEL) != 0) {
				w = (right - left) * item.widthPercent / 100;
			} else if (item.customId != 0) {
				w = itemWidth(item.customId, item.text, font) + 2 * pad;
			} else {
				w = font.stringWidth(item.text) + 2 * pad;
			}
			if ((f & HEIGHT_OF_PANEL) != 0) {
				h = (bottom - top) * item.heightPercent / 100;
			} else if (item.customId != 0) {
				h = itemSize(item.customId, font.getHeight() * item.heightPercent / 100) + 2 * pad;
			} else {
				h = font.getHeight() * item.heightPercent / 100 + 2 * pad;
			}
		}
		int x;
		if (s != null && (f & LEFT_OF) != 0) {
			x = s.x - w - item.offsetX;
		} else if (s != null && (f & RIGHT_OF) != 0) {
			x = s.x + s.w + item.offsetX;
		} else if ((f & RIGHT) != 0) {
			x = rx + rw - w - item.offsetX;
		} else if ((f & HCENTER) != 0) {
			x = rx + (rw - w) / 2 + item.offsetX;
		} else {
			x = rx + item.offsetX;
		}
		int y;
		if (a != null) {
			y = (f & ABOVE) != 0 ? a.y - h - item.offsetY : a.y + a.h + item.offsetY;
		} else if ((f & BOTTOM) != 0) {
			y = bottom - h - item.offsetY;
		} else if ((f & VCENTER) != 0) {
			y = top + (bottom - top - h) / 2 + item.offsetY;
		} else {
			y = top + item.offsetY;
		}
		if ((f & RAISED) != 0) {
			y -= (bottom - top) * 15 / 100;
		}
		if ((f & INSET) != 0) {
			x = Math.max(left + 2, Math.min(x, right - 2 - w));
			y = Math.max(top + 2, Math.min(y, bottom - 2 - h));
		}
		item.x = x;
		item.y = y;
		item.w = w;
		item.h = h;
	}

	/* text in a box or a frame keeps 2 pixels from its edges */
	private static int pad(int flags) {
		return (flags & (BOXED | FRAMED)) != 0 ? 2 : 0;
	}

	/** Lays the items out and draws those with text. */
	public void paint(Graphics g) {
		relayout();
		for (int i = 0; i < items.size(); i++) {
			LayoutItem item = (LayoutItem) items.elementAt(i);
			if (!item.isShown()) {
				continue;
			}
			int f = item.flags;
			int pad = pad(f);
			if ((f & BOXED) != 0) {
				g.setColor(item.backgroundColor);
				g.fillRect(item.x, item.y, item.w, item.h);
			}
			if ((f & FRAMED) != 0) {
				g.setColor(item.textColor);
				g.drawRect(item.x, item.y, item.w - 1, item.h - 1);
			}
			int cx = g.getClipX();
			int cy = g.getClipY();
			int cw = g.getClipWidth();
			int ch = g.getClipHeight();
			if ((f & CLIPPED) != 0) {
				g.clipRect(item.x, item.y, item.w, item.h);
			}
			g.setFont(item.getFont());
			g.setColor(item.textColor);
			if (item.customId != 0) {
				drawItem(g, item.customId, item.text, item.x + pad, item.y + pad);
			} else {
				g.drawString(item.text, item.x + pad, item.y + pad, Graphics.TOP | Graphics.LEFT);
			}
			g.setClip(cx, cy, cw, ch);
		}
	}

	/** Draws the item with a custom id at its place. */
	protected abstract void drawItem(Graphics graphics, byte id, String text, int x, int y);

	/** The width of the item with a custom id. */
	protected abstract int itemWidth(byte id, String text, Font font);

	/** The height of the item with a custom id, given the height of its line. */
	protected abstract int itemSize(byte id, int size);
}

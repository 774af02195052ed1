package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Draws shapes for the map.
 */
public class Shapes {
	/** Draws the edges of a triangle dotted, in the current colour. */
	public static void drawTriangleOutline(DrawContext ctx, int x1, int y1, int x2, int y2, int x3,
		int y3) {
		Graphics g = ctx.graphics;
		g.setStrokeStyle(Graphics.DOTTED);
		g.drawLine(x1, y1, x2, y2);
		g.drawLine(x2, y2, x3, y3);
		g.drawLine(x3, y3, x1, y1);
		g.setStrokeStyle(Graphics.SOLID);
	}
}

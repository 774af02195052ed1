package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Draws lines through screen points.
 */
public class Polylines {
	/** Draws the given number of lines, from each point to the next. */
	public static void draw(Graphics g, int[] xs, int[] ys, int lines) {
		for (int i = 0; i < lines; i++) {
			g.drawLine(xs[i], ys[i], xs[i + 1], ys[i + 1]);
		}
	}
}

package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Marks the attributes of a way on each drawn part, from the part's outline: highlighted ways get
 * a centre line, toll ways a bar across each end, special ways a second outline, flagged ways a
 * cross.
 */
public class PathDecorator {
	public void decorateHighlight(DrawContext ctx, int[] bufX, int[] bufY, int i, int last, int pw,
		Point startLeft, Point endLeft, Point startRight, Point endRight) {
		Graphics g = ctx.graphics;
		g.setColor(Styles.colors[20]);
		g.drawLine(bufX[i], bufY[i], bufX[i + 1], bufY[i + 1]);
	}

	public void decorateToll(DrawContext ctx, int[] bufX, int[] bufY, int i, int last, int pw,
		Point startLeft, Point endLeft, Point startRight, Point endRight) {
		Graphics g = ctx.graphics;
		g.setColor(Styles.colors[21]);
		g.drawLine(startLeft.x, startLeft.y, startRight.x, startRight.y);
		if (i == last) {
			g.drawLine(endLeft.x, endLeft.y, endRight.x, endRight.y);
		}
	}

	public void decorateSpecial(DrawContext ctx, int[] bufX, int[] bufY, int i, int last, int pw,
		Point startLeft, Point endLeft, Point startRight, Point endRight) {
		Graphics g = ctx.graphics;
		g.setColor(Styles.colors[22]);
		g.setStrokeStyle(Graphics.DOTTED);
		g.drawLine(startLeft.x, startLeft.y, endLeft.x, endLeft.y);
		g.drawLine(startRight.x, startRight.y, endRight.x, endRight.y);
		g.setStrokeStyle(Graphics.SOLID);
	}

	public void decorateFlagged(DrawContext ctx, int[] bufX, int[] bufY, int i, int last, int pw,
		Point startLeft, Point endLeft, Point startRight, Point endRight) {
		Graphics g = ctx.graphics;
		g.setColor(Styles.colors[23]);
		g.drawLine(startLeft.x, startLeft.y, endRight.x, endRight.y);
		g.drawLine(startRight.x, startRight.y, endLeft.x, endLeft.y);
	}
}

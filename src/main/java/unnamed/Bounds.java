/*
 * Holds a rectangle as four edge coordinates, fixed once the constructor sets them.
 */
package unnamed;

/**
 * A screen rectangle given by its edges.
 */
public class Bounds {
	private final int left, top, right, bottom;

	/**
	 * Edges are kept exactly as given; nothing checks that left is at most right or top at most
	 * bottom.
	 */
	public Bounds(int left, int top, int right, int bottom) {
		this.left = left;
		this.top = top;
		this.right = right;
		this.bottom = bottom;
	}

	public int getLeft() {
		return left;
	}

	public int getTop() {
		return top;
	}

	public int getRight() {
		return right;
	}

	public int getBottom() {
		return bottom;
	}
}

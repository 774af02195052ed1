package unnamed;

/**
 * A screen point in pixels.
 */
public class Point {
	public int x;
	public int y;

	public Point() {
	}

	public Point(int x, int y) {
		this.x = x;
		this.y = y;
	}

	/** True when both coordinates differ by less than dist. */
	public boolean isNear(Point other, int dist) {
		return Math.abs(x - other.x) < dist && Math.abs(y - other.y) < dist;
	}

	public boolean sameAs(Point other) {
		return x == other.x && y == other.y;
	}

	public void set(Point other) {
		x = other.x;
		y = other.y;
	}
}

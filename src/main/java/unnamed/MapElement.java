package unnamed;

/**
 * Base of the drawable map elements.
 */
public abstract class MapElement {
	/** The way type, an index into the legend's way types. */
	public byte type;
}

package unnamed;

/**
 * Base of the map nodes; tag carries what a caller attaches to a node.
 */
public abstract class NodeBase {
	public Object tag;
}

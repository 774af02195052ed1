package unnamed;

import java.util.Hashtable;

/**
 * The packed ids of the road segments that the stored route follows.
 */
public class SelectionCache {
	private static Hashtable ids = new Hashtable();

	public static void add(int id) {
		ids.put(new Integer(id), ids);
	}

	public static boolean contains(int id) {
		return ids.containsKey(new Integer(id));
	}
}

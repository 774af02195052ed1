/*
 * Declares a single show() operation for types that can be shown.
 */
package unnamed;

public interface Showable {

	public void show();

}

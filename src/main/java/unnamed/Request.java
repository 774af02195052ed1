package unnamed;

/**
 * A running search that its caller may cancel.
 */
public class Request {
	private volatile boolean cancelled = false;

	public void cancel() {
		cancelled = true;
	}

	public boolean isCancelled() {
		return cancelled;
	}
}

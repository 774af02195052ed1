package unnamed;

/**
 * Writes the messages of a class to the error stream, those up to its level.
 */
public class Logger {
	private final String name;
	private final int level;

	private Logger(String name, int level) {
		this.name = name;
		this.level = level;
	}

	public static Logger forClass(Class c, int level) {
		return new Logger(c.getName(), level);
	}

	public void log(int level, String message) {
		if (level <= this.level) {
			System.err.println(name + ": " + message);
		}
	}
}

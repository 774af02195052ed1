package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Hashtable;

/**
 * The user interface strings, read from the plain text resource /texts.txt (lines id=text).
 */
public class Texts {
	private static Hashtable texts;

	public static String get(int id) {
		if (texts == null) {
			texts = readPairs(Texts.class.getResourceAsStream("/texts.txt"));
		}
		String text = (String) texts.get(String.valueOf(id));
		return text == null ? String.valueOf(id) : text;
	}

	/**
	 * Reads key=value lines in UTF-8; empty lines and lines starting with # are left out.
	 */
	public static Hashtable readPairs(InputStream in) {
		Hashtable pairs = new Hashtable();
		StringBuffer line = new StringBuffer();
		try {
			InputStreamReader reader = new InputStreamReader(in, "UTF-8");
			int c;
			do {
				c = reader.read();
				if (c == '\n' || c == -1) {
					String s = line.toString().trim();
					int eq = s.indexOf('=');
					if (eq > 0 && !s.startsWith("#")) {
						pairs.put(s.substring(0, eq).trim(), s.substring(eq + 1).trim());
					}
					line.setLength(0);
				} else {
					line.append((char) c);
				}
			} while (c != -1);
			reader.close();
		} catch (IOException e) {
			throw new RuntimeException(e.toString());
		}
		return pairs;
	}
}

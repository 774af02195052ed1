/*
 * Builds a form that shows each string of the given Vector as its own line, titled with text 5,
 * and whose one command hands the display back to the Showable it was built with.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

/**
 * Lists what lies under the cursor; Back returns to the map.
 */
public class InfoScreen extends Form implements Showable, CommandListener {
	private final Showable back;

	public InfoScreen(Showable back, Vector lines) {
		super(Texts.get(5));
		this.back = back;
		// Every element must be a String, or the cast throws.
		for (int i = 0; i < lines.size(); i++) {
			append((String) lines.elementAt(i) + "\n");
		}
		addCommand(new Command(Texts.get(4), Command.BACK, 1));
		setCommandListener(this);
	}

	public void show() {
		Display.getDisplay(baseMIDlet.instance).setCurrent(this);
	}

	public void commandAction(Command c, Displayable d) {
		// The command is not checked, since Back is the only one added.
		back.show();
	}
}

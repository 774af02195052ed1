package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

/**
 * Lists the points near a position, nearest first, found on a thread of its own; Back cancels the
 * search, and choosing a point centres the map on it.
 */
public class NearbyList extends List implements Showable, CommandListener, Runnable {
	/** How far the search reaches, in metres. */
	public static final float RADIUS = 2000f;

	private final MapView map;
	private final float lat, lng;
	private final Request request = new Request();
	private final Command back = new Command(Texts.get(4), Command.BACK, 1);
	private Vector items = new Vector();
	final Thread search = new Thread(this);

	public NearbyList(MapView map, Rotation centre) {
		super(Texts.get(3), List.IMPLICIT);
		this.map = map;
		this.lat = centre.pitch;
		this.lng = centre.yaw;
		addCommand(back);
		setCommandListener(this);
		search.start();
	}

	public void show() {
		Display.getDisplay(baseMIDlet.instance).setCurrent(this);
	}

	public void run() {
		MapData data = MapData.getInstance();
		Vector found = search(data.stations, lat, lng, request);
		items = found;
		for (int i = 0; i < found.size() && !request.isCancelled(); i++) {
			NearbyItem item = (NearbyItem) found.elementAt(i);
			// points without a name show their kind's, kept negated in the item
			String name = item.id == -1 ? Styles.getName((short) -item.kind) : data.getName(item.id);
			append(name + " " + DistanceFormat.format(item.distance), null);
		}
	}

	/** The points within RADIUS of the position in all stations around it, nearest first. */
	public static Vector search(Station[] stations, float lat, float lng, Request request) {
		Vector found = new Vector();
		for (int i = 0; i < stations.length; i++) {
			if (stations[i].containsApprox(lat, lng, RADIUS / Geometry.EARTH_RADIUS)) {
				Vector near = stations[i].collectNear(true, (short) 0, lat, lng, RADIUS, request);
				for (int j = 0; j < near.size(); j++) {
					NearbyItem item = (NearbyItem) near.elementAt(j);
					int at = found.size();
					while (at > 0 && ((NearbyItem) found.elementAt(at - 1)).distance > item.distance) {
						at--;
					}
					found.insertElementAt(item, at);
				}
			}
		}
		return found;
	}

	public void commandAction(Command c, Displayable d) {
		if (c == back) {
			request.cancel();
		} else if (getSelectedIndex() >= 0 && getSelectedIndex() < items.size()) {
			NearbyItem item = (NearbyItem) items.elementAt(getSelectedIndex());
			map.centreOn(item.lat, item.lng);
		}
		map.show();
	}
}

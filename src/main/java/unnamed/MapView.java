package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The map screen. The cursor is the centre of the map: the arrow keys pan, 1 and 3 zoom in and
 * out, 0 toggles the perspective view, 7 and 9 turn its heading, fire selects the road under the
 * cursor and shows Info.
 */
public class MapView extends Canvas implements Showable, CommandListener {
	/* paints a station's data stays unused before it is released */
	private static final int IDLE_PAINTS = 30;

	public int width;
	public final LevelImages images = new LevelImages();

	private final Rotation center;
	int zoomLevel;
	boolean perspective = false;
	float heading = 0;
	private Projection projection;
	final DrawContext ctx = new DrawContext();
	ScaleBar overlay;
	/* the road chosen with fire, drawn highlighted */
	private SegmentPath selected;
	private final Vector routeLegs;
	private final Image destinationIcon;
	private final Command nearby = new Command(Texts.get(3), Command.SCREEN, 1);
	private final Command exit = new Command(Texts.get(2), Command.EXIT, 2);

	public MapView() {
		center = new Rotation(Options.startLat, Options.startLon);
		zoomLevel = Options.startZoom;
		MapData.getInstance().getLoader().view = this;
		destinationIcon = baseMIDlet.createFilledImage(0xFF000000 | Styles.colors[52], 16, 16);
		routeLegs = Route.load(MapData.getInstance().stations, zoomLevel);
		addCommand(nearby);
		addCommand(exit);
		setCommandListener(this);
	}

	public void show() {
		Display.getDisplay(baseMIDlet.instance).setCurrent(this);
	}

	public Projection getProjection() {
		return projection;
	}

	public Rotation getCenter() {
		return center;
	}

	public int getZoomLevel() {
		return zoomLevel;
	}

	public Vector getRouteLegs() {
		return routeLegs;
	}

	/** Moves the map so that the position, in radians, lies under the cursor. */
	public void centreOn(float lat, float lng) {
		center.setRadians(lat, lng);
		repaint();
	}

	protected void sizeChanged(int w, int h) {
		overlay = null;
	}

	protected synchronized void paint(Graphics g) {
		int h = getHeight();
		width = getWidth();
		projection = newProjection(1000 << (10 - zoomLevel));
		MapData data = MapData.getInstance();
		data.countIdle(IDLE_PAINTS);
		// the road pass draws the route with the leg and node the last paint found:
		// when it finds others, the view is drawn once more with them
		for (int pass = 0; pass < 2; pass++) {
			begin(ctx, g);
			ctx.highlighted = selected;
			ctx.highlightMode = true;
			g.setColor(Styles.colors[0]);
			g.fillRect(0, 0, width, h);
			for (int row = 0; row < data.rows; row++) {
				update(data.stations, row | 0x80);
			}
			update(data.stations, 3);
			update(data.stations, 127);
			if (ctx.routeLegIndex < 0 || ctx.routeLegIndex == Route.currentLeg
					&& ctx.routeNodeCount == Route.currentNode) {
				break;
			}
			Route.currentLeg = ctx.routeLegIndex;
			Route.currentNode = ctx.routeNodeCount;
		}
		// the route pass: only the parts on the route, over everything else
		for (int row = 0; row < data.rows; row++) {
			update(data.stations, row | 32);
		}
		Point c = projection.getCursor();
		g.setColor(Styles.colors[54]);
		g.drawLine(c.x - 4, c.y, c.x + 4, c.y);
		g.drawLine(c.x, c.y - 4, c.x, c.y + 4);
		paintOverlay(g, data);
	}

	/* one update pass over every station */
	private void update(Station[] stations, int flags) {
		for (int i = 0; i < stations.length; i++) {
			stations[i].update(ctx, (byte) flags);
		}
	}

	/* starts a pass over the stations with the current projection */
	private void begin(DrawContext pass, Graphics g) {
		pass.reset(g, this, projection);
		pass.heading = heading;
		RoadSegment.prepareProjection(pass, zoomLevel, perspective);
	}

	private Projection newProjection(float scale) {
		if (perspective) {
			return new PerspectiveProjection(center, scale, heading, width, getHeight());
		}
		return new Projection(center, scale, width, getHeight());
	}

	private void paintOverlay(Graphics g, MapData data) {
		if (overlay == null) {
			overlay = new ScaleBar(new Bounds(0, 0, width, getHeight()));
		}
		overlay.updateScale(this);
		overlay.selectImage(this, zoomLevel);
		overlay.layers[1].setText(" ");
		overlay.layers[3].setText(" ");
		overlay.layers[6].setText(ctx.nearestSegment == null ? null : data
			.getName(ctx.nearestSegment.nameIndex));
		short kind = data.takeHighPriority();
		overlay.setBadge(0, kind < 0 ? null : Styles.getIcon(kind), 0, 0);
		if (Route.currentLeg < Route.links.size()) {
			Link link = (Link) Route.links.elementAt(Route.currentLeg);
			overlay.layers[10].setText(link.label);
			overlay.layers[20].setText(link.kind == 0 ? null : String.valueOf(link.kind));
			Rotation end = Route.getPosition();
			overlay.setBadge(1, destinationIcon, 0, (int) Geometry.distance(center.pitch, center.yaw,
				end.pitch, end.yaw));
		}
		overlay.paint(g);
	}

	protected void keyPressed(int key) {
		int quarter = Math.min(width, getHeight()) / 4;
		if (key == KEY_NUM1 && zoomLevel < 10) {
			zoomLevel++;
		} else if (key == KEY_NUM3 && zoomLevel > 0) {
			zoomLevel--;
		} else if (key == KEY_NUM0) {
			perspective = !perspective;
		} else if (key == KEY_NUM7) {
			heading = (heading + 345) % 360;
		} else if (key == KEY_NUM9) {
			heading = (heading + 15) % 360;
		} else if (projection == null) {
			return;
		} else if (getGameAction(key) == FIRE) {
			select();
			return;
		} else {
			Point c = projection.getCursor();
			switch (getGameAction(key)) {
			case UP:
				projection.toCoordinate(c.x, c.y - quarter, center);
				break;
			case DOWN:
				projection.toCoordinate(c.x, c.y + quarter, center);
				break;
			case LEFT:
				projection.toCoordinate(c.x - quarter, c.y, center);
				break;
			case RIGHT:
				projection.toCoordinate(c.x + quarter, c.y, center);
				break;
			default:
				return;
			}
		}
		repaint();
	}

	protected void keyRepeated(int key) {
		keyPressed(key);
	}

	/**
	 * Selects the road under the cursor, so that it draws highlighted, and shows what lies there:
	 * the road, the area label near the cursor, the point at the centre and the nearest point
	 * with a node set.
	 */
	InfoScreen select() {
		MapData data = MapData.getInstance();
		Station[] stations = data.stations;
		DrawContext search = new DrawContext();
		begin(search, null);
		for (int i = 0; i < stations.length; i++) {
			stations[i].paint(search, 8 | 1);
		}
		if (search.selectableSegment != null) {
			selected = search.segmentPath;
		}
		Vector lines = new Vector();
		if (search.nearestSegment != null) {
			lines.addElement(search.nearestSegment.toString());
		}
		if (ctx.labelText != null) {
			lines.addElement(Texts.get(6) + ": " + ctx.labelText);
		}
		for (int i = 0; i < stations.length; i++) {
			int id = stations[i].findIdAt(center.pitch, center.yaw, (short) -1);
			if (id != -1) {
				lines.addElement(Texts.get(7) + ": " + id + " " + data.getName(id));
			}
		}
		search.nearestDistance = Float.MAX_VALUE;
		for (int i = 0; i < stations.length; i++) {
			stations[i].findNearest(search, center.pitch, center.yaw);
		}
		if (search.nearestNodes != null) {
			lines.addElement(Texts.get(8) + ": " + search.nearestId + " "
				+ data.getName(search.nearestId) + " (" + search.nearestNodes.length + " "
				+ Texts.get(9) + ")");
		}
		InfoScreen info = new InfoScreen(this, lines);
		info.show();
		repaint();
		return info;
	}

	public void commandAction(Command c, Displayable d) {
		if (c == nearby) {
			new NearbyList(this, center).show();
		} else if (c == exit) {
			baseMIDlet.instance.notifyDestroyed();
		}
	}
}

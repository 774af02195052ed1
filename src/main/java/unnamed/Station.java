/*
 * Station is a map area whose point and road data are loaded lazily: tryAcquire() enqueues the
 * station with MapData's loader on first use and reports data only once state has moved past
 * "requested". paint() and update() both run process(), which converts the visible box to cell
 * units and walks the road slots, choosing an action per segment from the mode bits; flags 127
 * draws point labels through drawLabel() instead. findIdAt(), findNearest() and collectNear()
 * search the parallel point arrays, turning grid offsets into coordinates with originX/originY.
 * expire() drops the arrays once idleCount reaches a limit, and process() and the first two
 * searches reset idleCount to zero on each use.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Map area holding point entries (ids, xs, ys, kinds and nodeSets share one index) plus road
 * segments in slots, all loaded on demand. state 0 means not loaded, 1 requested, 3 being
 * released; any other value counts as loaded.
 */
public class Station extends MapArea {
	/**
	 * Set from the ID byte by the stream constructor and to 0 by the no-argument one.
	 */
	public final byte type;
	/**
	 * A point's x coordinate is xs[i] * Geometry.fromGrid + originX, and likewise for y with ys
	 * and originY. An id of -1 marks a point without an id.
	 */
	public int[] ids;
	public short[] xs;
	public short[] ys;
	public byte[] kinds;
	public int[][] nodeSets;

	/**
	 * Indexed as [row][column]; process() compares the row index with the kind taken from flags.
	 */
	private RoadSegment[][] slots;

	/**
	 * invalidate() sets 2, which counts as loaded.
	 */
	byte state = 0;
	/**
	 * Checked inside the loops of process() so expire() can stop a running pass.
	 */
	boolean aborting = false;
	/**
	 * Shared by all stations; once set, the size choice from option 28 is kept until
	 * clearFontCache().
	 */
	private static Font labelFont;

	private static final Logger tracer = Logger.forClass(Station.class, 4);

	/* requests loading on first use; true once the data is available */
	private boolean tryAcquire() {
		// The first call moves to state 1 and hands the station to the loader, so later calls
		// return false until setState() or invalidate() changes the state.
		if (this.state == 0) {
			this.state = 1;
			MapData.getInstance().getLoader().enqueue(this, this);
			return false;
		} else {
			if (this.state == 1) {
				return false;
			} else if (this.state == 3) {
				return false;
			} else {
				return true;
			}
		}
	}

	public Station() {
		this.type = 0;
	}

	/**
	 * Reads four floats (minX, minY, maxX, maxY) and then an int. The origin is the box centre:
	 * minX 10 and maxX 12 give originX 11.
	 */
	public Station(DataInputStream dis, int type, byte ID) throws IOException {
		this.type = ID;
		this.minX = dis.readFloat();
		this.minY = dis.readFloat();
		this.maxX = dis.readFloat();
		this.maxY = dis.readFloat();
		this.number = dis.readInt();
		this.originX = (this.minX + this.maxX) / 2;
		this.originY = (this.minY + this.maxY) / 2;
	}

	public void paint(DrawContext context, int mode) {
		this.process(context, mode, (byte) 64);
	}

	/**
	 * Returns the id of the first point lying within 5e-7 of both coordinates whose kind matches,
	 * where -1 matches any kind. Returns -1 when the position is outside the box (1e-5 tolerance)
	 * or when no point matches.
	 */
	public synchronized int findIdAt(float lat, float lng, short kind) {
		int i;
		if (this.containsApprox(lat, lng, 1.0E-5F)) {
			// Blocks until the data is loaded. wait() releases this instance's monitor, so other
			// threads can enter its synchronized methods in the meantime.
			while (!(this.tryAcquire())) {
				synchronized (this) {
					try {
						this.wait(100);
					} catch (InterruptedException e) {
						;
					}
				}
			}
			this.idleCount = 0;
			for (i = 0; i < this.ids.length; i++) {
				if ((Geometry.approxEquals(lat, (this.xs[i] * Geometry.fromGrid) + this.originX,
					5.0E-7f))
					&& (Geometry.approxEquals(lng, (this.ys[i] * Geometry.fromGrid) + this.originY,
						5.0E-7f))
					&& ((kind == -1) || (kind == this.kinds[i]))) {
					return this.ids[i];
				}
			}
		}
		return -1;
	}

	public synchronized int findNearest(DrawContext context, float lat, float lng) {
		int i, found;
		float minDist, f;
		if (this.contains(lat, lng)) {
			// Unlike findIdAt(), this does not wait; an unloaded station simply reports -1.
			if (!this.tryAcquire()) {
				return -1;
			}
			this.idleCount = 0;
			found = -1;
			// From here the search uses context.center; the lat/lng arguments only gate the
			// contains() check.
			lat = context.center.pitch;
			lng = context.center.yaw;
			for (i = 0; i < this.ids.length; i++) {
				// Reloaded on each pass, so every point is compared with the best distance found
				// so far across all stations. found ends as the index of this station's last
				// improvement, or -1 if none of its points beats the earlier best.
				minDist = context.nearestDistance;
				// Points with no node set can never become the nearest.
				if ((this.nodeSets[i] != null) && (this.nodeSets[i].length > 0)) {
					f = Geometry.distance(lat, lng,
						(this.xs[i] * Geometry.fromGrid) + this.originX,
						(this.ys[i] * Geometry.fromGrid) + this.originY);
					if (f < minDist) {
						minDist = f;
						context.nearestDistance = f;
						context.nearestNodes = this.nodeSets[i];
						context.nearestId = this.ids[i];
						found = i;
					}
				}
			}
			return found;
		}
		return -1;
	}

	public void update(DrawContext context, byte flags) {
		this.process(context, 2, flags);
	}

	private synchronized void process(DrawContext context, int mode,
		byte flags) {
		boolean routeOnly, anyRow, bForce, levelZero;
		float f;
		short xLeft, xRight, yTop, yBottom, index;
		int xCur, yCur;
		byte kind;
		// Examples: paint passes flags 64, giving kind 64 and anyRow true; flags 127 gives kind
		// 95. A negative flags byte sets bForce.
		bForce = ((flags & ~0x7f) != 0) || ((mode & 32) != 0);
		// Bit 6 lets non-tunnel segments of any row through, and bit 5 restricts drawing to
		// highlights. bForce only matters when filling tunnels.
		anyRow = (flags & 64) != 0;
		routeOnly = (flags & 32) != 0;
		kind = (byte) (flags & 95);
		if (context.getProjection() == null) {
			return;
		}
		if (!this.isVisibleIn(context)) {
			return;
		}
		// Callers without bit 0 in mode skip an unloaded station; the others wait in one-second
		// steps.
		while (!(this.tryAcquire())) {
			if ((mode & 1) == 0) {
				return;
			}
			synchronized (this) {
				try {
					this.wait(1000);
				} catch (InterruptedException e) {
					;
				}
			}
		}
		/* visible box in cell units, clamped to the short range */
		f = (context.getProjection().getMinX() - this.originX) * Geometry.toGrid;
		// Example: f = 40000 gives 32767, f = -40000 gives -32768, and f = 100.7 truncates to 100.
		// The minimum of the projection's Y becomes yBottom.
		xLeft = (f > 3.27670E+04f || f < -3.27680E+04f)
			? ((f > 3.27670E+04f) ? (short) 32767
				: (short) -32768)
			: (short) f;
		f = (context.getProjection().getMinY() - this.originY) * Geometry.toGrid;
		yBottom = (f > 3.27670E+04f || f < -3.27680E+04f)
			? ((f > 3.27670E+04f) ? (short) 32767
				: (short) -32768)
			: (short) f;
		f = (context.getProjection().getMaxX() - this.originX) * Geometry.toGrid;
		xRight = (f > 3.27670E+04f || f < -3.27680E+04f)
			? ((f > 3.27670E+04f) ? (short) 32767
				: (short) -32768)
			: (short) f;
		f = (context.getProjection().getMaxY() - this.originY) * Geometry.toGrid;
		yTop = (f > 3.27670E+04f || f < -3.27680E+04f)
			? ((f > 3.27670E+04f) ? (short) 32767
				: (short) -32768)
			: (short) f;
		// Marks the station as used, so expire() will not release it yet.
		this.idleCount = 0;
		// 127 does nothing unless bit 2 of mode is set.
		if (flags == 127) {
			/* 127 draws the point labels instead of the segments */
			if (((mode & 2) != 0)) {
				for (index = 0; index < this.kinds.length; index++) {
					if (this.aborting) {
						return;
					}
					// A kind of 0 ends the whole label pass, so no point after it is labelled.
					if (this.kinds[index] == 0) {
						return;
					}
					if (context.getProjection().isInView(
						this.xs[index], this.ys[index], this)) {
						this.drawLabel(context, index);
					}
				}
				return;
			}
		} else {
			if (this.getSlots() == null) {
				return;
			}
			levelZero = (Styles.zoomLevel((int) context.scale) == 0);
			for (yCur = 0; yCur < this.getSlots().length; yCur++) {
				if (this.getSlots()[yCur] == null) {
					continue;
				}
				for (xCur = 0; xCur < this.getSlots()[yCur].length; xCur++) {
					if (this.aborting) {
						return;
					}
					RoadSegment road = this.getSlots()[yCur][xCur];
					if (road == null) {
						continue;
					}
					/* ignore tunnels when zoomed out */
					if ((road.isTunnel()) && (context.scale > 200000.0f)) {
						continue;
					}
					// Example: flags 3 gives kind 3, so only non-tunnel segments in row 3
					// continue.
					if ((!road.isTunnel()) && (kind != yCur) && (!anyRow)) {
						continue;
					}
					/* check the segment overlaps the visible box */
					if (!road.overlaps(xLeft, yBottom, xRight, yTop)) {
						continue;
					}
					if (levelZero && road.isTunnel() && (context.scale < 1100000.0f)) {
						continue;
					}
					// Bits of mode pick one action, checked in order: 2 draw, 16 nearest, 32 selected,
					// 8 trace.
					if ((mode & 2) != 0) {
						// Counts every segment that reaches the drawing branch, including tunnels
						// that end up not drawn.
						context.segmentCount++;
						if (!road.isTunnel()) {
							road.setPathStyle(context);
							// In route-only mode a segment is drawn only as a highlight, and only
							// in highlight mode; otherwise the normal drawing comes first and the
							// highlight is drawn over it when highlight mode is off.
							if (routeOnly) {
								if (context.highlightMode) {
									road.drawHighlighted(context, this, (byte) 0);
								}
							} else {
								road.drawNormal(context, this, kind);
								if (!(context.highlightMode)) {
									road.drawHighlighted(context, this, (byte) 0);
								}
							}
						} else if (kind == yCur) {
							if (bForce) {
								road.drawFilled(context, this);
							}
						} else if (flags == 3) {
							road.drawLabel(context, this);
						}
					} else if ((mode & 16) != 0) {
						if (!road.isTunnel()) {
							road.markNearest(context, this);
						}
					} else if ((mode & 32) != 0) {
						if (road.isTunnel()) {
							road.markSelected(context, this);
						}
					} else if (((mode & 8) != 0) && !road.isTunnel()) {
						road.traceSegment(context, this, 8, (byte) 0);
					}
				}
			}
		}
	}

	/**
	 * Releases the data once idleCount reaches limit and returns true only then. aborting makes a
	 * running process() or label loop return, which frees the lock taken here. State 3 during the
	 * clearing keeps tryAcquire() from reporting data.
	 */
	public boolean expire(int limit) {
		if (this.state == 0) {
			return false;
		} else {
			// aborting is set before taking the lock, so a process() pass that holds the lock
			// returns and frees it. state goes back to 0 afterwards, so the next tryAcquire()
			// enqueues a reload.
			if ((this.idleCount >= limit)) {
				this.aborting = true;
				synchronized (this) {
					this.state = 3;
					this.ids = null;
					this.xs = null;
					this.ys = null;
					this.kinds = null;
					this.setSlots(null);
					this.state = 0;
				}
				this.aborting = false;
				return true;
			}
		}
		return false;
	}

	public void invalidate() {
		// State 2 makes tryAcquire() return true without enqueuing.
		this.idleCount = -1;
		this.state = 2;
	}

	public void drawLabel(DrawContext context, int index) {
		short kind;
		boolean highPrio;
		boolean hasIcon;
		Image iconImage;
		byte category;
		String label;
		Font holdFont;
		float dist;
		Projection drawing;
		label = null;
		// Read as unsigned, so a stored byte of -1 becomes kind 255.
		kind = (short) (this.kinds[index] & 0xFF);
		hasIcon = Styles.hasIcon(kind);
		highPrio = (Styles.isHighPriority(kind));
		if ((highPrio) && (Options.isEnabled((short) 128))) {
			MapData.getInstance().noteHighPriority(kind);
		}
		drawing = context.getProjection();
		// Writes the screen position into context.position, which all later drawing uses.
		drawing.project(this.xs[index],
			this.ys[index], context.position, this);
		dist = context.scale;
		// dist is the scale, except under a perspective projection, where it is the distance at
		// the projected point.
		if (drawing instanceof PerspectiveProjection) {
			dist = ((PerspectiveProjection) drawing).distanceAt(context.position.x, context.position.y);
		}
		category = Styles.getCategory(kind);
		// The low three category bits: 0 hides any point that has an icon, and 1 hides points
		// beyond the icon scale limit times the detail factor. Under 1, icon points are also
		// hidden while option 5 is off, except kinds 1 to 5.
		switch (category & 7) {
		case 0:
			if ((hasIcon)) {
				return;
			}
			break;
		case 1:
			/* regard zoomlevel */
			if ((dist > Styles.getIconScaleLimit(kind)
				* Options.getDetailFactor()))
			{
				return;
			}
			if (((kind >= 1) && (kind <= 5))
				|| !((hasIcon) & (!Options.isEnabled((short) 5)))) {
				break;
			}
			return;
		default:
			break;
		}
		// A combined value such as 24 matches no case and applies no filter.
		switch (category & 56) {
		case 8:
			/* only points without an id */
			if (ids[index] != -1) {
				return;
			}
			break;
		case 16:
			/* only points with an id */
			if (ids[index] == -1) {
				return;
			}
			break;
		case 32:
			/* only labels containing the filter text */
			if (this.ids[index] == -1) {
				return;
			}
			label = MapData.getInstance().getName(
				this.ids[index]);
			if (label == null) {
				return;
			}
			// The match is case-insensitive, and the name fetched here is reused as the label.
			if (label.toUpperCase().indexOf(Styles.getFilterText((byte) 0)
				.toUpperCase()) == -1) {
				return;
			}
			break;
		default:
			break;
		}
		// Fetches the name for any category other than the filter-text one.
		if ((ids[index] != -1) && (label == null)) {
			label = MapData.getInstance().getName(ids[index]);
		}
		iconImage = Styles.getIcon(kind);
		if (iconImage != null) {
			if ((highPrio) &&
				(Options.isEnabled((short) 128))) {
				// High-priority kinds with option 128 on get their icon drawn at double size.
				iconImage = baseMIDlet.scaleImage(
					iconImage, iconImage.getWidth() * 2, iconImage
						.getHeight() * 2);
			}
			/* labelled points that are no map symbol sit above the position */
			if ((this.ids[index] != -1)
				&& (!Styles.isMapSymbol(kind)) && !(dist > Styles
					.getLabelScaleLimit(kind))) {
				context.graphics.drawImage(iconImage,
					context.position.x, context.position.y, Graphics.HCENTER
						| Graphics.BOTTOM);
			} else {
				context.graphics.drawImage(iconImage,
					context.position.x, context.position.y, Graphics.HCENTER
						| Graphics.VCENTER);
			}
		}
		// The icon has already been drawn, so an icon can appear without its label.
		if ((dist > Styles.getLabelScaleLimit(kind)
			* Options.getDetailFactor()))
		{
			return;
		}
		// Labels of kinds 1 to 5 need option 34. Labels of other icon kinds need option 2 or a
		// dist of at most 1200.
		if ((kind >= 1) && (kind <= 5)) {
			if (!Options.isEnabled((short) 34)) {
				return;
			}
		} else if (hasIcon
			) {
			if (!(Options.isEnabled((short) 2))) {
				if (dist > 1200.0F) {
					return;
				}
			}
		}
		// Option 7 replaces the label with the kind's name, even for points without an id.
		if ((Options.isEnabled((short) 7))) {
			label = Styles.getName(kind);
		}
		if (label == null) {
			return;
		}
		// Kept so the caller's font is restored at the end; no return occurs between setFont and
		// the restore.
		holdFont = context.graphics.getFont();
		if (labelFont == null) {
			if ((Options.isEnabled((short) 28))) {
				labelFont = Font.getFont(Font.FACE_SYSTEM,
					Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
			} else {
				labelFont = Font.getFont(Font.FACE_SYSTEM,
					Font.STYLE_PLAIN, Font.SIZE_SMALL);
			}
		}
		context.graphics.setFont(labelFont);
		// Each layout draws the label twice, offset by one pixel each way, in white (black with
		// option 56), then once in the kind's colour on top. Map symbols put the label 8 pixels
		// below the icon.
		if (iconImage == null) {
			/* outline, then the label in the colour of its kind */
			if (!(Options.isEnabled((short) 56))) {
				context.graphics.setColor(0xFFFFFF);
			} else {
				context.graphics.setColor(0);
			}
			context.graphics.drawString(label,
				context.position.x - 1, context.position.y - 1, Graphics.HCENTER
					| Graphics.BASELINE);
			context.graphics.drawString(label,
				context.position.x + 1, context.position.y + 1, Graphics.HCENTER
					| Graphics.BASELINE);
			context.graphics.setColor(Styles.getColor(kind));
			context.graphics.drawString(label,
				context.position.x, context.position.y, Graphics.HCENTER
					| Graphics.BASELINE);
		} else if ((Styles.isMapSymbol(kind))) {
			/* label below the icon */
			if (!(Options.isEnabled((short) 56))) {
				context.graphics.setColor(0xFFFFFF);
			} else {
				context.graphics.setColor(0);
			}
			context.graphics.drawString(label,
				context.position.x - 1, context.position.y + 7, Graphics.HCENTER
					| Graphics.TOP);
			context.graphics.drawString(label,
				context.position.x + 1, context.position.y + 9, Graphics.HCENTER
					| Graphics.TOP);
			context.graphics.setColor(Styles.getColor(kind));
			context.graphics.drawString(label,
				context.position.x, context.position.y + 8, Graphics.HCENTER
					| Graphics.TOP);
		} else {
			/* outline, then the label in the colour of its kind */
			if (!(Options.isEnabled((short) 56))) {
				context.graphics.setColor(0xFFFFFF);
			} else {
				context.graphics.setColor(0);
			}
			context.graphics.drawString(label,
				context.position.x - 1, context.position.y - 1, Graphics.HCENTER
					| Graphics.TOP);
			context.graphics.drawString(label,
				context.position.x + 1, context.position.y + 1, Graphics.HCENTER
					| Graphics.TOP);
			context.graphics.setColor(Styles.getColor(kind));
			context.graphics.drawString(label,
				context.position.x, context.position.y, Graphics.HCENTER
					| Graphics.TOP);
		}
		context.graphics.setFont(holdFont);
	}

	public String toString() {
		return "ST"
			+ this.type
			+ "-" + this.number + ":" + this.idleCount;
	}

	/**
	 * Returns the NearbyItems closer than dist to lat/lng, sorted by rising distance. With filter
	 * set, the kinds taken are 1 up to getKindCount() - 1; otherwise only kind cat is taken.
	 */
	public synchronized Vector collectNear(boolean filter,
		short cat, float lat, float lng, float dist, Request req)
	{
		Vector idList;
		NearbyItem item;
		int i;
		boolean add;
		idList = new Vector();
		if ((req != null) && (req.isCancelled())) {
			return idList;
		}
		// Waits only once, for up to 500 ms, and then gives up with an empty Vector.
		if (!this.tryAcquire()) {
			synchronized (this) {
				try {
					this.wait(500);
				} catch (InterruptedException e) {
					;
				}
			}
		}
		if (!this.tryAcquire()) {
			return new Vector();
		}
		for (i = 0; i < this.kinds.length; i++) {
			if (filter || (this.kinds[i] == cat)) {
				add = true;
				if (filter) {
					add = false;
					for (cat = 1; cat < Styles.getKindCount();
						cat++)
					{
						if (this.kinds[i] == cat) {
							add = true;
						}
					}
				}
				if (add) {
					item = new NearbyItem();
					item.lat = (this.xs[i] * Geometry.fromGrid)
						+ this.originX;
					item.lng = (this.ys[i] * Geometry.fromGrid)
						+ this.originY;
					item.id = this.ids[i];
					// The kind is stored negated: a kind of 5 becomes -5.
					item.kind = (short) (byte) (-1 * this.kinds[i]);
					item.distance = Geometry.distance(item.lat, item.lng,
						lat, lng);
					if (item.distance < dist) {
						idList.addElement(item);
					}
				}
			}
		}
		/* sort them by distance */
		Object obj = null;// next item
		boolean sorted;// sorted yet
		sorted = false;
		// Bubble sort that repeats passes until one pass makes no swap; equal distances are never
		// swapped, so their order is kept.
		while (!sorted) {
			sorted = true;
			// pass through items
			for (i = 0; i < idList.size() - 1; i++) {
				item = (NearbyItem) idList.elementAt(i);
				obj = idList.elementAt(i + 1);
				// swap if the item is farther away than the next one
				if (((item.distance > ((NearbyItem) obj).distance))) {
					// set items
					idList.setElementAt(item, i + 1);
					idList.setElementAt(obj, i);
					// indicate switch
					sorted = false;
				}
			}
		}
		return idList;
	}

	/**
	 * Lets the next drawLabel() call pick the font size again.
	 */
	public static void clearFontCache() {
		labelFont = null;
	}

	public void setSlots(RoadSegment[][] arcs) {
		this.slots = arcs;
	}

	public RoadSegment[][] getSlots() {
		return this.slots;
	}

	/**
	 * Lets code outside this class set the load state tryAcquire() checks.
	 */
	public void setState(byte state) {
		this.state = state;
	}
}

/*
 * Reads one road or area element of a map station from a binary stream and draws it through the
 * current projection onto a J2ME Graphics. The constructor decodes header bits into a packed flags
 * int, a style byte, a name index and node indices that point into the parent station's xs/ys grid
 * arrays. traceSegment projects the nodes into shared static screen buffers and updates the
 * nearest-segment and route fields of the DrawContext. It then passes the buffers to the plain
 * polyline, the outlined drawPolyline, the arrow routines and the label routines. markNearest and
 * markSelected are search passes that fill the context's best* fields. Buffers, fonts and outline
 * points are static and shared by all instances, so two drawing calls running at once would
 * overwrite each other's data.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * A drawable road segment of a map station.
 */
public class RoadSegment extends MapElement {
	/**
	 * Bounding box value of this segment in station grid units.
	 */
	public short minX;

	/**
	 * Bounding box value of this segment in station grid units.
	 */
	public short maxX;

	/**
	 * Bounding box value of this segment in station grid units.
	 */
	public short minY;

	/**
	 * Bounding box value of this segment in station grid units.
	 */
	public short maxY;

	/**
	 * The attribute flags of this road segment. The low byte holds the width
	 * code, the higher bits hold single attribute flags.
	 */
	public int flags = 0;

	/**
	 * Extra segment flags.
	 */
	private int extraFlags = 0;

	/**
	 * Style byte read from the stream. isSelectable masks it with the option style mask, and
	 * isSpecialFlag tests its bit 0x10.
	 */
	private byte styleFlags = 0;

	/**
	 * Indices of the nodes of this segment in the coordinate arrays of the
	 * containing station.
	 */
	public short[] nodeIndices;

	/**
	 * The node indices of the sub paths.
	 */
	public short[][] subPathIndices;

	/**
	 * The number of this segment in its containing station.
	 */
	public short segmentId = 0;

	/**
	 * Street name index of this road segment.
	 */
	public int nameIndex = -1;

	/**
	 * Set to true while nearest segments are searched in projected mode.
	 */
	private static boolean projecting = false;

	/**
	 * Weight of the direction penalty in projected mode.
	 */
	private static float projectionOffset = 0.0F;

	/**
	 * The unit vector of the heading used for the direction penalty.
	 */
	private static float projDirX = 0.0F, projDirY = 0.0F;

	/**
	 * Shared decorator that draws the highlight, toll, special and flagged markings over each
	 * outlined quad in drawPolyline.
	 */
	private static PathDecorator arrowDrawer = new PathDecorator();

	/**
	 * Coordinates of the last examined segment part in projected mode.
	 */
	public static float segmentY1;
	/**
	 * In projected mode traceSegment overwrites these four values for every pair of nodes it
	 * scores. The heading penalty reads them, and the nearest, selectable and route corner fields
	 * of the context copy them when a better score is found.
	 */
	public static float segmentX1;
	public static float segmentY2;
	public static float segmentX2;

	/**
	 * Gets whether this path is selectable.
	 * 
	 * @return <code>true</code> if selectable; <code>false</code> otherwise.
	 */
	public boolean isSelectable() {
		// True when the style byte shares at least one bit with the option mask. Segments that are
		// not selectable are drawn dimmed and take no part in the selectable and route searches.
		return (getStyle() & Options.getStyleMask()) != 0;
	}

	/**
	 * Sets coordinates for map projection drawing.
	 */
	public static void prepareProjection(DrawContext ctx, int detail, boolean proj) {
		// traceSegment reads the context flag and the static heading vector set here, so this has
		// to run before the segments of a frame are traced.
		ctx.projected = proj;
		ctx.projectionCenter = new GeoPoint(ctx.map.getCenter(), ctx.map.getZoomLevel());
		// The heading penalty is only used from detail 7 up in projected mode. Otherwise its
		// weight is zeroed and traceSegment skips it.
		if (detail >= 7 && proj) {
			projecting = true;
			projectionOffset = 1.5696121e-05F;
			ctx.getProjection();
			float rightLon = ctx.position.x;
			float rightLat = ctx.position.y;
			// A point a tiny step along the heading (degrees turned into radians) is subtracted
			// from the position. The two differences, with x and y swapped, give a vector of about
			// (-sin h, -cos h) times 0.00001.
			float center = ctx.position.x + (float) (0.00001 * Math.cos(ctx.heading * 0.017453292f));
			projDirX = rightLat - (ctx.position.y + (float) (0.00001 * Math.sin(ctx.heading * 0.017453292f)));
			projDirY = rightLon - center;

			// normalize
			float sum = (float) Math.sqrt(projDirX * projDirX + projDirY * projDirY);
			projDirX /= sum;
			projDirY /= sum;
		} else {
			projecting = false;
			projectionOffset = 0;
		}
	}

	protected static final Logger tracer = Logger.forClass(RoadSegment.class, 5);

	/**
	 * Leaves nodeIndices null and flags zero. The search and drawing methods all read nodeIndices,
	 * so it has to be filled in before use.
	 */
	public RoadSegment() {
	}

	/**
	 * Creates a new road segment from the data in the supplied stream.
	 * 
	 * @param in
	 *            stream to read from
	 * @param b
	 *            the header flags of the segment
	 * @param extra
	 *            array that receives the optional per-segment byte
	 * @param segmentNum
	 *            the segment number
	 * @throws IOException
	 *             if an I/O error occurs
	 */
	public RoadSegment(DataInputStream in, byte b, MapArea sc, byte[] extra,
			int segmentNum, boolean loF) throws IOException {
		// Fields are read in the fixed order of the data format: bounding box, type, style, then
		// optional parts gated by bits of b and of the chained extended bytes e1, e2 and e3.
		// Reading any part out of order would misalign every later field.
		segmentId = (short) segmentNum;
		minX = in.readShort();
		maxX = in.readShort();
		minY = in.readShort();
		maxY = in.readShort();

		type = in.readByte();

		setStyle(in.readByte());

		// name index, if any
		if ((b & 0x01) == 0x01) {
			// Bit 0x01 of b announces a name index, and bit 0x20 widens it from a signed 16-bit
			// value to 32 bits. nameIndex keeps -1 when no index is present.
			if ((b & 0x20) == 0x20)
				nameIndex = in.readInt();
			else
				nameIndex = in.readShort();
		}

		// width code, if any
		if ((b & 0x02) == 0x02) {
			// The width code fills the low byte of flags. Masking with 0xff keeps it in 0..255, so
			// it never reaches the attribute bits that are added from 256 upward.
			flags = in.readByte() & 0x00ff;
		}

		// extended attributes, if any
		byte e1 = 0, e2 = 0, e3 = 0;
		int linkRef = -1;
		// Bit 0x80 of b announces e1. Each of its tested bits adds one distinct attribute bit to
		// flags. For example, e1 = 0x03 adds 1024 + 2048, the bits tested by isOneWay and isToll.
		// Because each bit is added once, the additions never carry.
		if ((b & 0x80) > 0) {
			e1 = in.readByte();
			if ((e1 & 0x01) > 0)
				flags += 1024;
			if ((e1 & 0x02) > 0)
				flags += 2048;
			if ((e1 & 0x04) > 0)
				flags += 4096;
			if ((e1 & 0x40) > 0)
				flags += 16384;
			if ((e1 & 0x08) > 0)
				flags += 8192;
			// Bit 0x80 of e1 chains e2, and bit 0x80 of e2 chains e3. Bytes that are never read
			// stay 0, so every later test on them is false.
			if ((e1 & 0x80) == 0x80) {
				e2 = in.readByte();
				if ((e2 & 0x80) == 0x80) {
					e3 = in.readByte();
				}
				// Adds the bit tested by hasLabelFlag.
				if ((e2 & 0x10) > 0)
					flags += 32768;
				// Bit 0x01 of e2 announces a link reference, which is 32-bit when bit 0x02 is also
				// set and a signed short otherwise.
				if ((e2 & 0x01) > 0) {
					if ((e2 & 0x02) > 0)
						linkRef = in.readInt();
					else
						linkRef = in.readShort();
				}
				// With language index 2, a present link reference replaces the name index. For any
				// other language it only fills in a missing name. A missing link leaves the value
				// at -1 either way.
				if (Options.languageIndex == 2) {
					if (linkRef != -1) {
						if (nameIndex != linkRef)
							nameIndex = linkRef;
					}
				} else if (nameIndex == -1) {
					nameIndex = linkRef;
				}
				// Bit 0x04 of e2 announces a value that is read and dropped to keep the stream
				// position right. It is 32-bit when bit 0x08 is set.
				if ((e2 & 0x04) > 0) {
					if ((e2 & 0x08) > 0)
						in.readInt();
					else
						in.readShort();
				}
			}
			// The low byte of the extra flags is the type code that markNearest can use in place
			// of the width code.
			if ((e1 & 0x20) == 0x20) {
				// extra flags
				this.setExtraFlags(in.readByte());
			}
		}

		// optional per-segment byte
		extra[segmentNum] = 0;
		// The slot for segmentNum is cleared first, so a segment without the optional byte reports
		// 0. The caller's array must hold at least segmentNum + 1 entries.
		if ((b & 0x04) == 0x04) {
			extra[segmentNum] = in.readByte();
		}

		// Bit 0x20 of e2 announces a run of 8-byte values that are skipped. The count is 16-bit
		// with bit 0x40 and 8-bit otherwise, and both are made unsigned. For example, a count byte
		// of -1 becomes 255.
		if ((e2 & 0x20) > 0) {
			// skip 64-bit entries, if any
			int skipCount;
			if ((e2 & 0x40) > 0) {
				skipCount = (int) in.readShort();
				if (skipCount < 0)
					skipCount += 65536;
			} else {
				skipCount = (int) in.readByte();
				if (skipCount < 0)
					skipCount += 256;
			}
			for (int i = 0; i < skipCount; i++)
				in.readLong();
		}
		// Header bits 0x10 and 0x40 add the bits tested by isBridge (256) and isTunnel (512).
		if ((b & 0x10) == 0x10)
			flags += 256;
		if ((b & 0x40) > 0)
			flags += 512;

		// nodes are represented by indices into the coordinate arrays of this
		// station
		boolean shortIndices = false;
		// Bit 0x10 of e1 selects a 16-bit node count instead of an 8-bit one. Both are read
		// unsigned, so a segment holds at most 65535 or 255 nodes.
		if ((e1 & 0x10) > 0)
			shortIndices = true;

		int nodeCount = 0;
		if (shortIndices) {
			nodeCount = (int) in.readShort();
			if (nodeCount < 0)
				nodeCount += 65536;
		} else {
			nodeCount = (int) in.readByte();
			if (nodeCount < 0)
				nodeCount += 256;
		}

		// Each index is stored as a signed short. Every reader adds 65536 to negative values to
		// recover the range 0..65535 before indexing parent.xs and parent.ys.
		nodeIndices = new short[nodeCount];
		for (int i = 0; i < nodeCount; i++) {
			nodeIndices[i] = in.readShort();
		}
		// Bit 0x08 of e3 adds bit 0x40000 to flags.
		if ((e3 & 0x08) == 0x08)
			flags += 262144;
		// Sub-paths are present only when e3 bit 0x04 and header bit 0x40 are both set. The
		// sub-path count and each sub-path's length are read as unsigned 16-bit values, followed
		// by that many 16-bit node indices.
		if ((e3 & 0x04) > 0 && (b & 0x40) > 0) {
			// path has sub-paths
			int numSubPaths = in.readShort();
			if (numSubPaths < 0)
				numSubPaths += 65536;
			subPathIndices = new short[numSubPaths][];
			for (int i = 0; i < numSubPaths; i++) {
				int numSubSegs = in.readShort();
				if (numSubSegs < 0)
					numSubSegs += 65536;
				subPathIndices[i] = new short[numSubSegs];
				for (int j = 0; j < numSubSegs; j++)
					subPathIndices[i][j] = in.readShort();
			}
		}
	}

	/**
	 * Gets whether this road segment is in the supplied area.
	 * 
	 * @param x0
	 *            longitude of one corner of area
	 * @param y0
	 *            latitude of one corner of area
	 * @param x1
	 *            longitude of other corner of area
	 * @param y1
	 *            latitude of other corner of area
	 * @return <code>true</code> if overlapping, <code>false</code> if not
	 */
	public boolean overlaps(short x0, short y0, short x1, short y1) {
		if (minY >= x0 && minX <= x1 && maxY >= y0 && maxX <= y1)
			return true;
		return false;
	}

	/**
	 * Draws this way segment normally.
	 * 
	 * @param ctx
	 *            the drawing context
	 * @param parent
	 *            the parent station
	 */
	public void drawNormal(DrawContext ctx, Station parent, byte selected) {
		// Mode 2 sets only the draw bit. The whole segment is drawn, and every edge takes part in
		// the nearest searches.
		traceSegment(ctx, parent, 2, selected);
	}

	/**
	 * Draws this way segment restricted to the stored route.
	 * 
	 * @param ctx
	 *            the drawing context
	 * @param parent
	 *            the parent station
	 */
	public void drawHighlighted(DrawContext ctx, Station parent,
			byte selected) {
		// Mode 66 is 0x40 | 0x02: draw, but only the parts marked by a matching route leg.
		// traceSegment returns early, without drawing or searching, when no leg matches.
		traceSegment(ctx, parent, 66, selected);
	}

	/**
	 * Adds add to the counter for this name in ctx.nameCounts, starting from 0 when no entry
	 * exists. Unnamed segments (nameIndex below 0) are not counted. markNearest adds for each
	 * start hit and takes one back when this segment becomes the best match.
	 */
	private void addCount(DrawContext ctx, int add) {
		if (nameIndex >= 0) {
			Integer c = (Integer) ctx.nameCounts.get(nameIndex);
			int count = 0;
			if (c != null)
				count = c.intValue();
			ctx.nameCounts.put(nameIndex, new Integer(count
					+ add));
		}
	}

	/**
	 * Sets highlighted path for attribute drawing.
	 */
	public void markNearest(DrawContext ctx, Station parent) {
		boolean foundX0 = false, foundX1 = false;
		int index0 = 0, index1 = 0;
		// The start and end points are moved into the parent's grid by subtracting the station
		// origin and scaling by toGrid, then cut to short so they compare directly with xs/ys.
		final short myX = (short) (int) ((ctx.startX - parent.originX) * Geometry.toGrid);
		final short myY = (short) (int) ((ctx.startY - parent.originY) * Geometry.toGrid);
		final short otherX = (short) (int) ((ctx.endX - parent.originX) * Geometry.toGrid);
		final short otherY = (short) (int) ((ctx.endY - parent.originY) * Geometry.toGrid);
		boolean closed = this.isClosed();
		byte up = 0;
		byte down = 0;
		for (int i = 0; i < nodeIndices.length; i++) {
			int rnl = (int) nodeIndices[i];
			if (rnl < 0)
				rnl += 65536;
			// A node matches when both grid differences are below 2. For example, node (10,10)
			// matches a point at (11,9) but not one at (12,10).
			if (Math.abs(parent.xs[rnl] - myX) < 2
					&& Math.abs(parent.ys[rnl] - myY) < 2) {
				// Only the first start match of a selectable segment is evaluated. On a hidden
				// segment the last node is skipped unless the segment is closed.
				if (isSelectable() && !foundX0
						&& (!isHidden() || i != nodeIndices.length - 1 || closed)) {
					// look at the neighbouring nodes in both directions
					for (int j = -1; j <= 1; j += 2) {
						// j = -1 looks at the previous node and j = +1 at the next one. Hidden
						// segments only look ahead. Each neighbour inside the array counts toward
						// typeMatches and may add one selection entry.
						if ((j != -1 || !isHidden())
								&& i + j < nodeIndices.length && i + j >= 0) {
							short tt = (short) Styles.getTileInfo(
									(short) type).typeCode;
							if (Route.matchesType(ctx.routeTypes, tt)
									|| Route.matchesAlternateType(ctx.routeTypes, tt))
								ctx.typeMatches++;
							// At most 8 selection entries are stored. Further neighbours are still
							// counted in typeMatches but leave no direction.
							if (ctx.selectionCount < 8) {
								ctx.selectionNamed[ctx.selectionCount] = nameIndex >= 0;
								ctx.selectionTypes[ctx.selectionCount] = (short) type;
								int neighbor = (int) nodeIndices[i + j];
								if (neighbor < 0)
									neighbor += 65536;
								// if we are too close to the neighbour, take
								// the node after it
								int further = i + j + j;
								// When the neighbour lies closer than 3 to the start point, the
								// direction is measured to the node beyond it, if that node
								// exists, so the direction spans a longer stretch.
								if (Geometry.distance(ctx.startX, ctx.startY, parent.originX + parent.xs[neighbor] * Geometry.fromGrid,
										parent.originY + parent.ys[neighbor] * Geometry.fromGrid) < 3
										&& (further < nodeIndices.length && further >= 0)) {
									neighbor = (int) nodeIndices[further];
									if (neighbor < 0)
										neighbor += 65536;
								}
								ctx.selectionDirections[ctx.selectionCount] = Geometry.direction(ctx.startX,
										ctx.startY, parent.originX + parent.xs[neighbor] * Geometry.fromGrid,
										parent.originY + parent.ys[neighbor] * Geometry.fromGrid);
								// up and down keep the forward and backward directions for
								// startDirection once this segment wins.
								if (j == 1)
									up = ctx.selectionDirections[ctx.selectionCount];
								else
									down = ctx.selectionDirections[ctx.selectionCount];
								ctx.selectionCount++;
							}
						}
					}
					// A start hit counts once, and twice at an inner node of a visible segment,
					// where the street continues on both sides.
					addCount(ctx, 1);
					ctx.nameHits++;
					if (i != 0 && i != nodeIndices.length - 1 && !isHidden()) {
						ctx.nameHits++;
						addCount(ctx, 1);
					}
				}
				// The start position is recorded even for segments that are not selectable, so the
				// distance step below still runs for them.
				foundX0 = true;
				index0 = i;

				if (foundX0 && foundX1)
					break;
			}

			if (Math.abs(parent.xs[rnl] - otherX) < 2
					&& Math.abs(parent.ys[rnl] - otherY) < 2) {
				foundX1 = true;
				index1 = i;

				if (foundX0 && foundX1)
					break;
			}
		}
		// Nothing is recorded unless both points lie on this segment.
		if (!foundX0 || !foundX1)
			return;
		TileInfo dc = Styles.getTileInfo((short) type);

		int tidx0 = index0, tidx1 = index1;
		float distance = 0;
		int dir = 1;
		// The indices are put in ascending order so the distance loop runs forward, and dir
		// records whether they were swapped. A hidden segment that is not closed is rejected when
		// the end comes before the start.
		if (tidx0 > tidx1) {
			if (this.isHidden() && !closed)
				return;
			int tmp = tidx0;
			tidx0 = tidx1;
			tidx1 = tmp;
			dir = -1;
		}
		int rnl = (int) nodeIndices[tidx0];
		if (rnl < 0)
			rnl += 65536;

		// Sums edge lengths from tidx0 up to tidx1. On one-way or closed segments, reaching the
		// second-last node resets i to -1, so the next edge leads to node 0 and the sum wraps
		// around. When the end is the last node, the loop stops there instead.
		for (int i = tidx0; i != tidx1; i++) {
			if ((this.isOneWay() || closed)
					&& i >= nodeIndices.length - 2) {
				// close the loop
				i = -1;
				if (tidx1 == nodeIndices.length - 1)
					break;
			}
			// calculate distance along way for this segment
			int nextNode = (int) nodeIndices[i + 1];
			if (nextNode < 0)
				nextNode += 65536;
			distance += Geometry.distance(parent.originX
					+ parent.xs[rnl] * Geometry.fromGrid, parent.originY
					+ parent.ys[rnl] * Geometry.fromGrid, parent.originX
					+ parent.xs[nextNode] * Geometry.fromGrid, parent.originY
					+ parent.ys[nextNode] * Geometry.fromGrid);
			rnl = nextNode;
		}

		// The score is distance divided by width. The width is the width code, or the extra type
		// code when that is non-zero and option 69 is on, and a width of 0 counts as 1. For
		// example, length 40 at width 4 scores 10 and beats a best of 30 at width 2 (score 15).
		short wid = (short) this.getWidthCode();
		if (this.getTypeCode() != 0 && Options.isEnabled((short) 69))
			wid = (short) this.getTypeCode();
		if (isSelectable()
				&& distance / (wid == 0 ? 1 : wid) < ctx.bestDistance	/ (ctx.bestWidth == 0 ? 1 : ctx.bestWidth)) {
			ctx.bestDistance = distance;
			ctx.bestWidth = wid;
			// The stored width is mapped from the style's minor or major width to its matching
			// draw width.
			if (ctx.bestWidth == Styles.minorWidth)
				ctx.bestWidth = (short) Styles.minorDrawWidth;
			else if (ctx.bestWidth == Styles.majorWidth)
				ctx.bestWidth = (short) Styles.majorDrawWidth;
			ctx.bestSegmentId = this.packedId(parent);
			ctx.bestStartIndex = index0;
			ctx.bestEndIndex = index1;
			ctx.bestNameIndex = this.nameIndex;
			ctx.bestType = (short) type;
			// bestAttributes packs the tile type code with flag bits: 0x4 one-way, 0x8 toll, 0x10
			// highlight, 0x4000 special and 0x800 hidden, each taken from the method of that name.
			int tt = (short) dc.typeCode;
			if (this.isOneWay())
				tt += 0x0004;
			if (this.isToll())
				tt += 0x0008;
			if (this.isHighlightFlag())
				tt += 0x0010;
			if (this.isSpecialFlag())
				tt += 0x4000;
			if (this.isHidden())
				tt += 0x0800;
			ctx.bestAttributes = (short) tt;
			// Takes one back from this name's counter now that it holds the best match.
			addCount(ctx, -1);
			// startDirection takes the recorded forward direction when the path runs forward, or
			// the backward one when it runs backward, provided a node exists on that side of the
			// start.
			if ((dir == 1 && index0 < nodeIndices.length - 1)
					|| (dir == -1 && index0 > 0))
				ctx.startDirection = (dir == 1) ? up : down;
			// endDirection is measured from the node before the end, in travel direction, to the
			// end point. A node closer than 3 to the end is again passed over in favour of the one
			// beyond it.
			if (index1 - dir >= 0 && index1 - dir < nodeIndices.length) {
				rnl = (int) nodeIndices[index1 - dir];
				if (rnl < 0)
					rnl += 65536;
				// if we are too close to the neighbour, take the node after it
				int further = index1 - dir - dir;
				if (Geometry.distance(parent.originX + parent.xs[rnl] * Geometry.fromGrid,
						parent.originY + parent.ys[rnl] * Geometry.fromGrid, ctx.endX, ctx.endY) < 3
						&& (further >= 0 && further < nodeIndices.length)) {
					rnl = (int) nodeIndices[further];
					if (rnl < 0)
						rnl += 65536;
				}
				ctx.endDirection = Geometry.direction(parent.originX
						+ parent.xs[rnl] * Geometry.fromGrid, parent.originY
						+ parent.ys[rnl] * Geometry.fromGrid, ctx.endX, ctx.endY);
			}
		}
	}

	/**
	 * Puts the station number in the high 16 bits and the segment id in the low 16 bits. For
	 * example, station 3 and segment 5 give 196613. This key is used for SelectionCache and
	 * ctx.bestSegmentId.
	 */
	private int packedId(Station parent) {
		return (parent.number << 16)
				+ this.segmentId;
	}

	/**
	 * Marks this segment as selected if it contains both search points.
	 */
	public void markSelected(DrawContext ctx, Station parent) {
		// Uses the same one-grid-unit node matching as markNearest, but without ordering or
		// length. If both points lie on this segment, it becomes the best with distance 0 and
		// attribute bit 0x1000 added to its type code.
		boolean foundX0 = false, foundX1 = false;
		final short myX = (short) (int) ((ctx.startX - parent.originX) * Geometry.toGrid);
		final short myY = (short) (int) ((ctx.startY - parent.originY) * Geometry.toGrid);
		final short otherX = (short) (int) ((ctx.endX - parent.originX) * Geometry.toGrid);
		final short otherY = (short) (int) ((ctx.endY - parent.originY) * Geometry.toGrid);
		for (int i = 0; i < nodeIndices.length; i++) {
			int rnl = (int) nodeIndices[i];
			if (rnl < 0)
				rnl += 65536;
			if (Math.abs(parent.xs[rnl] - myX) < 2
					&& Math.abs(parent.ys[rnl] - myY) < 2) {
				foundX0 = true;
				if (foundX0 && foundX1)
					break;
			}

			if (Math.abs(parent.xs[rnl] - otherX) < 2
					&& Math.abs(parent.ys[rnl] - otherY) < 2) {
				foundX1 = true;
				if (foundX0 && foundX1)
					break;
			}
		}
		if (foundX0 && foundX1) {
			ctx.bestDistance = 0;
			ctx.bestNameIndex = this.nameIndex;
			ctx.bestType = (short) type;
			int tt = (short) Styles.getTileInfo((short) type).typeCode;
			tt |= 0x1000;
			ctx.bestAttributes = (short) tt;
		}
	}

	// reused screen coordinate buffers
	private static int[] bufX = new int[100], bufY = new int[100],
			bufState = new int[100];
	/**
	 * Small system font for drawLabel, created on first use together with its height and the width
	 * of "ii", which is the narrowest box that gets text.
	 */
	private static Font sf;
	private static int sfh, sfw;
	private static Font label;
	/**
	 * Small system font for drawPathLabel, created on first use together with its height, the
	 * width of 'W' and its baseline offset.
	 */
	private static int labelH, labelW, labelB;

	/**
	 * Projects this way on the current projection, updates the nearest
	 * segment search and draws it.
	 * 
	 * @param ctx
	 *            the drawing context
	 * @param parent
	 *            the parent station
	 * @param mode
	 *            bit 0x02 draws the segment, bit 0x40 restricts drawing to the
	 *            stored route
	 * @param selected
	 *            the bit to set in the selection mask on a route match
	 */
	public void traceSegment(DrawContext ctx, Station parent, int mode,
			byte selected) {
		// The type is masked to its low byte before the style lookup, as in every drawing method
		// here.
		TileInfo dc = Styles.getTileInfo((short) (type & 0x000000ff));
		int markState = 0;
		// The shared buffers start at 100 entries and grow to the node count when needed. They
		// never shrink.
		if (bufX.length < nodeIndices.length) {
			bufX = new int[nodeIndices.length];
			bufY = new int[nodeIndices.length];
			bufState = new int[nodeIndices.length];
		}
		// bufState starts at -1 (drawn, not on the route), or at -2 (not drawn) in route-only
		// mode. Edges covered by a matching route leg are overwritten with that leg's index.
		int fillVal = -1;
		if ((mode & 0x40) != 0)
			fillVal = -2;
		for (int j = 0; j < nodeIndices.length; j++)
			bufState[j] = fillVal;
		if ((mode & 0x02) > 0) {
			// The low 3 bits of the display mode pick the visibility rule. 0 hides blocked styles,
			// and 1 hides the style beyond its detail limit times the detail factor. Bits 3 to 5
			// filter by name.
			byte config = Styles.getDisplayMode((short) (type & 0x000000ff));
			switch (config & 7) {
			case 0:
				if (dc.block)
					return;
				break;
			case 1:
				if (ctx.scale > dc.detailLimit * Options.getDetailFactor())
					return;
				break;
			}
			switch (config & 56) {
			case 8: // only unnamed
				if (nameIndex != -1)
					return;
				break;
			case 16: // only named
				if (nameIndex == -1)
					return;
				break;
			case 32: // only names containing the filter text
				if (nameIndex == -1)
					return;
				// Name filtering compares upper-cased text, using filter text 2 here and filter
				// text 1 in drawFilled.
				String name = MapData.getInstance().getName(nameIndex);
				if (name == null)
					return;
				if (name.toUpperCase().indexOf(
						Styles.getFilterText((byte) 2).toUpperCase()) == -1)
					return;
				break;
			}
			// check whether this is a stored selected segment
			if (SelectionCache.contains(packedId(parent))) {
				// Each leg k is paired with leg k + 1. The node at leg.startIndex must lie at leg
				// k's location and the node at leg.endIndex at leg k + 1's location, each within
				// one grid unit. The loop stops before the last leg because that leg has no
				// successor.
				Vector legs = ctx.map.getRouteLegs();
				if (legs != null && legs.size() != 0) {
					for (int k = 0; k < legs.size()
							- 1; k++) {
						RouteLeg leg = (RouteLeg) legs
								.elementAt(k);
						// The leg must carry this segment's name index, and both of its node
						// indices must be inside this segment.
						if (leg.nameIndex == this.nameIndex
								&& nodeIndices.length > leg.startIndex
								&& nodeIndices.length > leg.endIndex) {
							int rnl = (int) nodeIndices[leg.startIndex];
							if (rnl < 0)
								rnl += 65536;
							short myX = (short) (int) ((leg.location.x - parent.originX) * Geometry.toGrid);
							if (Math.abs(parent.xs[rnl] - myX) < 2) {
								short myY = (short) (int) ((leg.location.y - parent.originY) * Geometry.toGrid);
								if (Math.abs(parent.ys[rnl] - myY) < 2) {
									// first node matches, check second
									int endNode = (int) nodeIndices[leg.endIndex];
									if (endNode < 0)
										endNode += 65536;
									RouteLeg next = (RouteLeg) legs
											.elementAt(k + 1);
									myX = (short) (int) ((next.location.x - parent.originX) * Geometry.toGrid);
									if (Math.abs(parent.xs[endNode] - myX) < 2) {
										myY = (short) (int) ((next.location.y - parent.originY) * Geometry.toGrid);
										if (Math.abs(parent.ys[endNode] - myY) < 2) {
											// good match
											if ((mode & 0x40) == 0)
												ctx.selectedMask |= (1 << selected);
											// markState 2 marks a route match, 1 (set later) the
											// highlighted segment, and 0 a plain segment.
											markState = 2;
											int tidx0 = leg.startIndex;
											int tidx1 = leg.endIndex;
											boolean closed = isClosed();
											// Only two-way segments that are not closed are put in
											// ascending order. One-way and closed segments keep
											// the leg's order and wrap around instead.
											if (tidx0 > tidx1
													&& !isOneWay() && !closed) {
												int tmp = tidx0;
												tidx0 = tidx1;
												tidx1 = tmp;
											}
											// Marks each edge from tidx0 up to tidx1 with leg
											// index k. On one-way or closed segments the index
											// wraps to 0 after the last node, so a leg that passes
											// the end continues from the first node.
											for (int i = tidx0; i != tidx1; i++) {
												bufState[i] = k;
												if (isOneWay() || closed) {
													if (i >= nodeIndices.length
															- 1) {
														// close the loop
														i = -1;
														if (tidx1 == nodeIndices.length - 1)
															break;
													}
												}
											}
										}
									}
								}
							}
						}
					}
				}
			}
		}
		// In route-only mode a segment with no matching leg is neither drawn nor searched.
		if (markState == 0 && (mode & 0x40) != 0)
			return;
		// The context's points are reused so no Point is allocated per node. When
		// ctx.previousPoint is null, the first node is projected into currentPoint, and from then
		// on p and q swap roles after each kept node.
		Point p = ctx.previousPoint, q = ctx.currentPoint, r = ctx.nextPoint;

		Projection lp = ctx.getProjection();
		int detail = (int) ctx.scale;
		final boolean cyl = lp.isCylindrical();
		int count = 0;

		for (int i = 0; i < nodeIndices.length; i++) {
			// The thinning distance grows with scale in whole steps. Detail 8000 gives 9 and
			// detail 12000 gives 10.
			int skipDistance = 8 + (detail - 4000) / 4000;
			// Segments in the selection cache keep every node. Above detail 8000, other segments
			// skip the nodes after i that lie within skipDistance (grid Manhattan distance) of
			// node i, and stop at the first farther node or before the last node. The first and
			// last nodes are never skipped.
			if (!SelectionCache.contains(packedId(parent))) {
				// at coarse detail, skip nodes lying close to the current one
				int rnl = (int) nodeIndices[i];
				if (rnl < 0)
					rnl += 65536;
				for (int j = i + 1; j < nodeIndices.length && i != 0
						&& i < nodeIndices.length - 1
						&& j < nodeIndices.length - 1 && detail > 8000; j++, i = j) {
					int nextNode = (int) nodeIndices[j];
					if (nextNode < 0)
						nextNode += 65536;
					if (Math.abs(parent.xs[rnl]
							- parent.xs[nextNode]) + Math
							.abs(parent.ys[rnl]
									- parent.ys[nextNode]) > skipDistance)
						break;
				}
			}
			int node = (int) nodeIndices[i];
			if (node < 0)
				node += 65536;
			lp.project(parent.xs[node],
					parent.ys[node], q, parent);
			if (p == null) {
				p = q;
				q = r;
				bufX[count] = p.x;
				bufY[count++] = p.y;
				continue;
			}
			// skip nodes that project onto the previous one
			if (markState != 2 && p.isNear(q, 2)) {
				if (i + 1 == nodeIndices.length && !p.sameAs(q)) {
					// finish last
					bufX[count] = q.x;
					bufY[count++] = q.y;
				}
				continue;
			}
			float d;
			// In projected mode the distance is measured in map coordinates, from the edge between
			// the previous node index and this one to the projection center. Otherwise it is
			// measured in screen pixels to the cursor.
			if (ctx.projected) {
				int idx = nodeIndices[i - 1];
				if (idx < 0)
					idx += 65536;
				segmentY1 = parent.ys[idx]
						* Geometry.fromGrid + parent.originY;
				segmentX1 = parent.xs[idx]
						* Geometry.fromGrid + parent.originX;
				segmentY2 = parent.ys[node]
						* Geometry.fromGrid + parent.originY;
				segmentX2 = parent.xs[node]
						* Geometry.fromGrid + parent.originX;
				d = Geometry.distanceToSegment(segmentX1, segmentY1,
						segmentX2, segmentY2, ctx.projectionCenter.x, ctx.projectionCenter.y);
			} else {
				Point c0 = ctx.getProjection().getCursor();
				d = Geometry.distanceToSegment(p.x, p.y, q.x, q.y, c0.x, c0.y);
			}
			// An edge goes through scoring only when it could improve the nearest, the nearest
			// selectable or the nearest route result.
			if (d < ctx.nearestDistance || d < ctx.nearestSelectableDistance || d < ctx.nearestRouteDistance) {
				float penalty = 0;
				// The penalty is the weight times one minus the cosine between the edge and the
				// heading, squared. Aligned edges cost nothing. On non-hidden segments crossing
				// edges cost up to w squared, and hidden segments keep the cosine's sign, so
				// running against the heading costs up to (2w) squared.
				if (projecting) {
					// penalty for segments running across the heading
					float spanX = segmentY1 - segmentY2;
					float spanY = segmentX1 - segmentX2;
					float norm = (float) Math.sqrt(spanX * spanX + spanY * spanY);
					float weighted;
					if (isHidden())
						weighted = projectionOffset * (1 - (spanX * projDirX + spanY
							* projDirY) / norm);
					else
						weighted = projectionOffset * (1 - Math.abs((spanX * projDirX + spanY
								* projDirY) / norm));
					penalty = weighted * weighted;
				}
				float score = d + penalty;
				if (score < ctx.nearestDistance) {
					ctx.nearestDistance = d + penalty;
					ctx.nearestSegment = this;
					ctx.nearestStation = parent;
					if (ctx.projected) {
						ctx.nearestX1 = segmentX1;
						ctx.nearestY1 = segmentY1;
						ctx.nearestX2 = segmentX2;
						ctx.nearestY2 = segmentY2;
					}
				}
				if (isSelectable()) {
					if (score < ctx.nearestSelectableDistance) {
						ctx.nearestSelectableDistance = d + penalty;
						ctx.selectableSegment = this;
						if (ctx.projected) {
							ctx.selectableX1 = segmentX1;
							ctx.selectableY1 = segmentY1;
							ctx.selectableX2 = segmentX2;
							ctx.selectableY2 = segmentY2;
						}
					}
					// Edges whose starting node carries a route leg also compete for the nearest
					// route edge. routeNodeCount stores how many screen points come before this
					// node in the buffer.
					if (bufState[i - 1] > -1) {
						if ((score) < ctx.nearestRouteScore) {
							ctx.nearestRouteScore = (d + penalty);
							ctx.nearestRouteDistance = (d);
							ctx.routeLegIndex = (bufState[i - 1]);
							ctx.routeNodeCount = (count);
							ctx.routeSegment = this;
							if (ctx.projected) {
								ctx.routeX1 = segmentX1;
								ctx.routeY1 = segmentY1;
								ctx.routeX2 = segmentX2;
								ctx.routeY2 = segmentY2;
							}
						}
					}
				}
			}
			// The kept node is appended and p and q swap, so the next projection overwrites the
			// old previous point.
			bufX[count] = q.x;
			bufY[count++] = q.y;
			Point tmp = p;
			p = q;
			q = tmp;
		}
		// When this segment won the selectable search, a SegmentPath with its full map coordinates
		// is built at ctx.position, unless the existing path already belongs to this segment.
		if (ctx.selectableSegment == this) {
			if (ctx.segmentPath != null && ctx.segmentPath.segment == this) {
			// exists already
			} else {
				ctx.segmentPath = new SegmentPath(
						ctx.position.x,
						ctx.position.y);
				ctx.segmentPath.setSegment(this,
						getCoords(parent, true),
						getCoords(parent, false));
			}
		}
		if ((mode & 0x02) > 0) {
			int pn = 0;
			// With option 0, styles wider than 1 are drawn as bands with half-width zoom times
			// width over 2, rounded. For example, zoom 1.5 and width 3 give 2.
			if (Options.isEnabled((short) 0)) {
				if (dc.width > 1)
					// outlined ways
					pn = (int) (ctx.zoom * dc.width / 2.f + 0.5);
			}
			// A segment that is not on the route but equals the context's highlighted segment
			// switches to markState 1 and takes the search color.
			if (markState != 2 && ctx.highlighted != null
					&& this.equals(ctx.highlighted.segment))
				markState = 1;
			// Thin, unmarked segments go through the fast polyline with count - 1 edges.
			// Everything else goes through drawPolyline with a half-width of at least 1.
			if (pn == 0 && markState == 0) {
				setPathStyle(ctx);
				Polylines.draw(ctx.graphics, bufX,
						bufY, count - 1);
				if (this.isBridge())
					drawArrows(count - 1, dc, ctx);
			} else
				drawPolyline(ctx, parent, pn == 0 ? 1 : pn, bufX, bufY,
						bufState, count - 1, markState, cyl);
			drawPathLabel(ctx, parent);
		}
	}

	/**
	 * Draws the name of this road segment along its course.
	 */
	public void drawPathLabel(DrawContext ctx, Station parent) {
		// Writes the name one character at a time along the projected course, repeating it as
		// often as it fits. Nothing is drawn when the label is beyond its scale limit, when option
		// 3 is off, or when the road is drawn narrower than 9 pixels or than the font.
		TileInfo cc = Styles.getTileInfo((short) (type & 0x000000ff));
		if (ctx.scale > cc.labelLimit
				* Options.getDetailFactor())
			return;
		if (!Options.isEnabled((short) 3))
			return;
		Font of = ctx.graphics.getFont();
		if (label == null) {
			label = Font.getFont(Font.FACE_SYSTEM,
					Font.STYLE_PLAIN, Font.SIZE_SMALL);
			labelH = label.getHeight();
			labelW = label.charWidth('W');
			labelB = label.getBaselinePosition();
		}
		int rnl = (int) nodeIndices[0];
		if (rnl < 0)
			rnl += 65536;
		Projection lp = ctx.getProjection();
		lp.project(
				parent.xs[rnl],
				parent.ys[rnl], ctx.nextPoint, parent);
		float scale = ctx.scale;
		float localScale = scale;
		// Under a perspective projection the local scale at the first node changes the label
		// height, so roads near the viewer get taller text.
		if (lp instanceof PerspectiveProjection)
			localScale = ((PerspectiveProjection) lp)
					.distanceAt(ctx.nextPoint.x, ctx.nextPoint.y);
		// height is zoom times style width times the scale ratio, capped at 22. For example, zoom
		// 2, width 6 and equal scales give 12.
		int height = (int) (ctx.zoom
				* cc.width * (scale / localScale));
		if (labelH > height)
			return;
		if (height < 9)
			return;
		if (height > 22)
			height = 22;
		String text = null;
		// Option 7 shows the style's name in the current language instead of the street name, with
		// a fixed prefix for one-way segments.
		if (Options.isEnabled((short) 7)) {
			text = (isOneWay() ? "rab " : "")
					+ cc.names[Options.languageIndex];
		} else if (nameIndex != -1)
			text = MapData.getInstance().getName(
					nameIndex);
		if (text == null)
			return;
		// The clip box is widened by a character width and by the baseline, so characters partly
		// inside the view are still drawn.
		int x0 = ctx.graphics.getClipX() - labelW;
		int y0 = ctx.graphics.getClipY() - labelB - height / 2;
		int x1 = x0 + ctx.graphics.getClipWidth() + labelW;
		int y1 = y0 + ctx.graphics.getClipHeight() + labelB * 2;
		StringBuffer toShow = new StringBuffer();
		ctx.graphics.setFont(label);

		short prevIdx = 0;
		Projection p = ctx.getProjection();
		boolean shortened = false;
		int rank1 = 0;
		int rank2 = 0;
		// first pass counts how often the label fits, second pass draws it
		for (byte k = 0; k <= 1; k++) {
			// carry keeps how far the next character position lies past the end of the previous
			// edge, so spacing continues across nodes.
			double carry = 0;
			Point np = ctx.previousPoint, nn = ctx.currentPoint;
			Point spare = ctx.nextPoint;
			// cidx -2 starts a new repetition and -1 is the second of two leading gaps of one font
			// height. Values from 0 up index the character to place.
			short cidx = -2;
			for (int i = 0; i < nodeIndices.length; i++) {
				rnl = (int) nodeIndices[i];
				if (rnl < 0)
					rnl += 65536;
				p.project(
						parent.xs[rnl],
						parent.ys[rnl], nn, parent);
				if (np == null) {
					np = nn;
					nn = spare;
					continue;
				}
				double slen = Math.sqrt(((double) nn.y - np.y) * ((double) nn.y - np.y)
						+ ((double) nn.x - np.x) * ((double) nn.x - np.x));
				// A zero-length edge ends the whole pass for this label.
				if (slen == 0)
					break;
				double xslen = ((double) nn.x - np.x) / slen;
				double yslen = ((double) nn.y - np.y) / slen;
				// continue where the previous part ended
				double tlx = np.x - carry * xslen;
				double tly = np.y - carry * yslen;
				while (((xslen <= 0 && tlx >= nn.x) || (xslen >= 0 && tlx <= nn.x))
						&& ((yslen <= 0 && tly >= nn.y) || (yslen >= 0 && tly <= nn.y))) {
					if (cidx == -2) {
						toShow.setLength(0);
						toShow.append(text);
						shortened = false;
						// In the drawing pass, once as many full repetitions have been placed as
						// fitted in the counting pass, the next one is cut to prevIdx - 1
						// characters. prevIdx is the character index the counting pass ended on,
						// and an empty result becomes a single dot.
						if (k == 1) {
							// shorten the last repetition to what fits
							if (rank2 >= rank1 && prevIdx > 0
									&& prevIdx < text.length()) {
								toShow.setLength(prevIdx - 1);
								shortened = true;
								if (toShow.length() == 0)
									toShow.append(".");
							}
							// When the edge runs right to left, the text is reversed so it still
							// reads left to right on screen.
							if (np.x > nn.x)
								toShow.reverse();
						}
					}
					int advance;
					if (cidx >= 0) {
						char nc = toShow.charAt(cidx);
						// Characters are only drawn in the second pass and inside the widened
						// clip. A shortened repetition uses color 13 instead of 12.
						if (k == 1
								&& ((int) tlx >= x0 && (int) tlx <= x1 && (int) tly >= y0 && (int) tly <= y1)) {
							if (shortened)
								ctx.graphics.setColor(Styles.colors[13]);
							else
								ctx.graphics.setColor(Styles.colors[12]);
							ctx.graphics.drawChar(nc, (int) tlx, (int) (tly + height / 3),
									Graphics.BASELINE | Graphics.HCENTER);
						}
						// Mostly horizontal edges step by half of the character width plus font
						// height, and steeper edges by three quarters of the height. For example,
						// width 6 and height 12 step 9 pixels.
						if (Math.abs(xslen) > Math.abs(yslen))
							advance = (label.charWidth(nc) + labelH) / 2;
						else
							advance = labelH * 3 / 4;
					} else
						advance = labelH;
					cidx++;
					if (k == 0)
						prevIdx = cidx;
					if (cidx >= toShow.length()) {
						cidx = -2;
						if (k == 0)
							rank1++;
						else
							rank2++;
					}
					tlx += xslen * advance;
					tly += yslen * advance;
					if (xslen != 0) {
						// A negative carry takes the overshoot past the edge end into the next
						// edge. On vertical edges the overshoot is dropped.
						carry = (nn.x - tlx) / xslen;
						continue;
					}
					carry = 0;
				}
				Point tmp = np;
				np = nn;
				nn = tmp;
			}
		}
		// Restores the font that was active before the label.
		ctx.graphics.setFont(of);
	}

	/**
	 * Draws the arrows indicating direction.
	 * 
	 * @param arcCount
	 *            number of lines in the coordinate buffers
	 * @param dc
	 *            the draw config of this tile
	 * @param ctx
	 *            the drawing context
	 */
	public void drawArrows(int arcCount, TileInfo dc, DrawContext ctx) {
		// Arrows are drawn on every second edge of the screen buffers (odd i) and centered on
		// edges longer than the arrow span sd. Shorter edges add their length to prolong. Once
		// that exceeds sd, the next arrow is drawn in color 17 instead of 16 and prolong restarts.
		if (ctx.scale > dc.arrowLimit)
			return;
		if (!Options.isEnabled((short) 30))
			return;
		// f is zoom times width, rounded up to a whole number when fractional. Widths below 5
		// pixels get no arrows.
		float f = (int) (ctx.zoom * dc.width + 1.0F) - 1.0F;
		if (f < 5)
			return;
		// calculate arrow and step size
		float ah = f - 1;
		if (ah > 7)
			ah -= 1;
		if (ah > 9)
			ah -= 2;
		if (ah > 9)
			ah = 9;
		int ll = (int) (5f * ah / 4f);
		int sl = (int) (4f * ah / 3f);
		int sd = ll + sl;
		int prolong = 0;

		// The clip box is widened by one arrow span so arrows partly inside the view are drawn.
		int x0 = ctx.graphics.getClipX() - sd;
		int y0 = ctx.graphics.getClipY() - sd;
		int x1 = x0 + ctx.graphics.getClipWidth() + sd;
		int y1 = y0 + ctx.graphics.getClipHeight() + sd;

		float dx = 0, dy = 0;
		for (int i = 0; i < arcCount; i++) {
			int next = i + 1;
			// draw every second side
			if ((i & 1) != 0) {
				float tdist = (float) Math.sqrt((bufY[next] - bufY[i])
						* (bufY[next] - bufY[i])
						+ (bufX[next] - bufX[i]) * (bufX[next] - bufX[i]));
				if (!(tdist > sd) && prolong <= sd) {
					// too short, collect length
					prolong = (int) (prolong + tdist);
				} else {
					if (prolong > sd) {
						prolong = 0;
						ctx.graphics.setColor(Styles.colors[17]);
					} else
						ctx.graphics.setColor(Styles.colors[16]);
					// A zero-length edge keeps the direction of the previous arrow.
					if (tdist != 0) {
						dx = (bufX[next] - bufX[i])
								/ tdist;
						dy = (bufY[next] - bufY[i])
								/ tdist;
					}
					float xx = bufX[i] + dx
							* (tdist - sd) / 2.0F;
					float yy = bufY[i] + dy
							* (tdist - sd) / 2.0F;
					// fast out of field check
					if ((int) xx >= x0 && (int) xx <= x1
							&& (int) yy >= y0 && (int) yy <= y1)
						drawArrowHead(ctx, xx, yy, dx, dy, ah, sl,
								ll);
				}
			}
		}
	}

	/**
	 * Draws an arrow indicating direction.
	 */
	private void drawArrowHead(DrawContext ctx, double x, double y, double dx,
			double dy, double ah, int sl, int ll) {
		// Draws a shaft of length sl from (x, y) along the unit direction. A filled triangle
		// follows, with a base ah wide across the shaft end and its tip ll further on.
		double x2 = x + dx * sl;
		double y2 = y + dy * sl;
		ctx.graphics.drawLine((int) x, (int) y, (int) x2, (int) y2);
		ctx.graphics.fillTriangle((int) (x2 + dy * ah / 2.0),
						(int) (y2 - dx * ah / 2.0),
						(int) (x2 - dy * ah / 2.0),
						(int) (y2 + dx * ah / 2.0),
						(int) (x2 + dx * ll), (int) (y2 + dy * ll));
	}

	/**
	 * Calculates the turn direction at the middle of three points as a cross
	 * product.
	 */
	public int crossProduct(int px3, int py3, int px2, int py2, int px1,
			int py1) {
		// Its sign gives the turn at the middle point, and 0 means collinear. drawPolyline passes
		// the previous, current and next node. For example, (0,0), (10,0), (10,10) gives -100.
		return ((py3 - py1) * (px2 - px3) - (px3 - px1)
				* (py2 - py3));
	}

	// reused outline points
	static final Point startLeft = new Point();

	static final Point endLeft = new Point();

	static final Point startRight = new Point();

	static final Point endRight = new Point();

	/**
	 * The prev* points hold the outline of the previous edge so drawPolyline can join consecutive
	 * quads.
	 */
	static final Point prevStartLeft = new Point();

	static final Point prevEndLeft = new Point();

	static final Point prevStartRight = new Point();

	static final Point prevEndRight = new Point();

	/**
	 * Receives the intersection point used to start the outer outline after a turn.
	 */
	static final Point joint = new Point();

	private void updateOutline(int[] bufX, int[] bufY, int ndx, int pndx,
			Point cp4, Point cp5, Point cp6, Point cp7) {
		// Offsets both ends of edge ndx by pndx pixels at right angles to it, with cp4/cp6 on one
		// side and cp5/cp7 on the other. For example, edge (0,0)→(10,0) with width 2 gives cp4
		// (0,-2), cp5 (0,2), cp6 (10,-2) and cp7 (10,2).
		int next = ndx + 1;
		int dx = bufX[next] - bufX[ndx];
		int dy = bufY[next] - bufY[ndx];
		// offset perpendicular to the line by the given width
		float pw = (float) pndx / (float) Math.sqrt(dx * dx + dy * dy);
		int ox = (int) (Math.abs(pw * dy) + 0.5F);
		int oy = (int) (Math.abs(pw * dx) + 0.5F);
		int sx = 1;
		int sy = 1;
		if (dy < 0)
			sx = -1;
		if (dx > 0)
			sy = -1;
		ox = sx * ox;
		oy = sy * oy;
		cp4.x = bufX[ndx] + ox;
		cp4.y = bufY[ndx] + oy;
		cp5.x = bufX[ndx] - ox;
		cp5.y = bufY[ndx] - oy;
		cp6.x = bufX[next] + ox;
		cp6.y = bufY[next] + oy;
		cp7.x = bufX[next] - ox;
		cp7.y = bufY[next] - oy;
	}

	/**
	 * Below width 4 only the first side line is drawn, and nothing at width 1 or less. From 4 up,
	 * the quad is filled as two triangles sharing the p2–p3 diagonal.
	 */
	private void drawQuad(DrawContext ctx, Point p1, Point p2, Point p3, Point p4, int pw) {
		if (pw < 4) {
			if (pw > 1) {
				ctx.graphics.drawLine(p1.x, p1.y, p2.x,
						p2.y);
			}
		} else {
			ctx.graphics.fillTriangle(p3.x, p3.y, p1.x,
					p1.y, p2.x, p2.y);
			ctx.graphics.fillTriangle(p2.x, p2.y, p4.x,
					p4.y, p3.x, p3.y);
		}
	}

	/**
	 * Fills the wedge between the node and the two outline corners, only when the width exceeds 5.
	 */
	private void drawJoint(DrawContext ctx, int p3x, int p3y, Point point1,
			Point point2, int pw) {
		if (pw > 5)
			ctx.graphics.fillTriangle(p3x, p3y, point1.x,
					point1.y, point2.x, point2.y);
	}

	/**
	 * Outline side lines are only drawn when the width exceeds 4.
	 */
	private void drawSegmentLine(DrawContext ctx, Point pA, Point pB, int pw) {
		if (pw > 4)
			ctx.graphics.drawLine(pA.x, pA.y, pB.x,
					pB.y);
	}

	/**
	 * Draws count edges of the screen buffers as quads, coloring route parts and splitting an edge
	 * at the vehicle's route position or at the point nearest the cursor. Split points are written
	 * into bufX/bufY temporarily, and the original end is restored when the same edge is drawn a
	 * second time.
	 */
	private void drawPolyline(DrawContext ctx, Station parent,
			int perpDist, int bufX[], int bufY[], int bufState[], int count,
			int markState, boolean cyl) {
		Point splitPoint = new Point();
		int markerWidth = 0;
		boolean split = false;
		boolean reverse = true;
		Point position = new Point();
		boolean bsplit = false;
		boolean trans = false;
		int positionEndX = 0;
		int positionEndY = 0;
		boolean alongNodes = false;
		int splitEndX = 0;
		int splitEndY = 0;
		// bufState values: >= 0 index of the route leg, -1 not on the route,
		// -2 not drawn
		int pw = perpDist;
		int xpw = 1;
		if (pw < 1)
			pw = 1;
		TileInfo dc = Styles.getTileInfo((short) (type & 0x000000ff));
		Vector legs = ctx.map.getRouteLegs();
		for (int i = 0; i < count; i++) {
			// Edges on a route leg of a route-matched segment are widened to at least the route
			// width.
			int ipn = pw;
			if (markState == 2
					&& (bufState[i] >= 0) && ipn < Options.getRouteWidth())
				ipn = Options.getRouteWidth();
			// On the second pass of a cursor split, the split point becomes the edge start and the
			// saved end is put back. reverse flips, so the two halves get the opposite direction
			// colors.
			if (split) {
				// restore the node replaced by the split point
				bufX[i] = bufX[i + 1];
				bufY[i] = bufY[i + 1];
				bufX[i + 1] = splitEndX;
				bufY[i + 1] = splitEndY;
				reverse = !reverse;
			} else {
				reverse = false;
				// On the second pass of a route position split, the half after the position is off
				// the route when the leg runs along node order. Otherwise it belongs to the last
				// leg at route width. trans keeps the split from being made again.
				if (bsplit) {
					// restore the node replaced by the route position
					bufX[i] = bufX[i + 1];
					bufY[i] = bufY[i + 1];
					bufX[i + 1] = positionEndX;
					bufY[i + 1] = positionEndY;
					ipn = pw;
					if (alongNodes) {
						bufState[i] = -1;
					} else {
						bufState[i] = legs.size() - 2;
						if (ipn < Options.getRouteWidth())
							ipn = Options.getRouteWidth();
					}
					bsplit = false;
					trans = true;
				}
			}
			// split the line at the route position on the last route leg
			if (markState == 2
					&& legs != null
					&& (bufState[i] == legs.size() - 2)) {
				RouteLeg leg = (RouteLeg) legs
						.elementAt(bufState[i]);
				alongNodes = leg.startIndex < leg.endIndex;
				if (i == (alongNodes ? leg.endIndex - 1 : leg.endIndex)
						&& !trans && !bsplit) {
					ctx.getProjection().projectPosition(Route.getPosition(),
							position);
					positionEndX = bufX[i + 1];
					positionEndY = bufY[i + 1];
					bufX[i + 1] = position.x;
					bufY[i + 1] = position.y;
					// When the leg runs against node order, the half before the position is drawn
					// as off the route at normal width.
					if (!alongNodes) {
						bufState[i] = -1;
						ipn = pw;
					}
					bsplit = true;
				}
			} else
				bsplit = false;
			// split the line at the point nearest to the cursor on the current
			// route leg
			if (bufState[i] >= 0
					&& Route.currentLeg == bufState[i]
					&& i == Route.currentNode - 1
					&& !split) {
				split = true;
				Point cursor = ctx.getProjection().getCursor();
				splitPoint = Geometry.nearestPoint(bufX[i], bufY[i], bufX[i + 1],
								bufY[i + 1], cursor.x, cursor.y);
				splitEndX = bufX[i + 1];
				splitEndY = bufY[i + 1];
				bufX[i + 1] = splitPoint.x;
				bufY[i + 1] = splitPoint.y;
				markerWidth = ipn;
				// determine whether we come or go towards end point
				RouteLeg leg = (RouteLeg) legs
						.elementAt(bufState[i]);
				// reverse starts true when the leg runs against node order, except on closed
				// segments with the bridge flag.
				reverse = leg.startIndex > leg.endIndex;
				if (this.isClosed() && this.isBridge() && reverse)
					reverse = false;
				// If the cursor split point falls on the route position split, the nearest route
				// distance is reset to the plain distance from that point to the cursor.
				if (trans || bsplit) {
					if (splitPoint.sameAs(position)) {
						ctx.nearestRouteDistance = Geometry.distanceToSegment(position.x, position.y, position.x, position.y, cursor.x, cursor.y);
					}
				}
			} else
				split = false;

			// Cylindrical projections use the local right-angle offsets, and other projections
			// build the outline themselves.
			if (cyl)
				updateOutline(bufX, bufY, i, ipn, startLeft, startRight,
						endLeft, endRight);
			else
				ctx.getProjection().outline(bufX, bufY, i, ipn, startLeft,
						startRight, endLeft, endRight);
			// Parts marked -2 are not drawn, but their outline is still kept as the previous one
			// for the next joint.
			if (bufState[i] != -2) {
				setPathColor(ctx, dc, bufState[i] >= 0,
						isReversed(ctx, i) || reverse, markState == 1);
				int cx1 = (startRight.x + startLeft.x)
						/ 2;
				int cx2 = (endRight.x + endLeft.x)
						/ 2;
				int cy1 = (startRight.y + startLeft.y)
						/ 2;
				int cy2 = (endRight.y + endLeft.y)
						/ 2;
				int dx1 = Math.abs(startRight.x - startLeft.x);
				int dx2 = Math.abs(endRight.x - endLeft.x);
				int dy1 = Math.abs(startRight.y - startLeft.y);
				int dy2 = Math.abs(endRight.y - endLeft.y);
				int rx1 = (Math.abs(dx1 + dy1)) / 2;
				int rx2 = (Math.abs(dx2 + dy2)) / 2;
				// The pixel width is 2 * ipn + 1 for cylindrical projections and otherwise the sum
				// of the two cap half-extents.
				if (cyl)
					xpw = ipn * 2 + 1;
				else
					xpw = rx1 + rx2;
				// Each cap extent is kept at least a third of the other, so oval caps never
				// flatten into a line. For example, dx 12 and dy 0 become dx 12 and dy 4.
				if (dx1 / 3 > dy1)
					dy1 = dx1 / 3;
				if (dy1 / 3 > dx1)
					dx1 = dy1 / 3;
				if (dx2 / 3 > dy2)
					dy2 = dx2 / 3;
				if (dy2 / 3 > dx2)
					dx2 = dy2 / 3;
				// With no outline width, off-route edges are drawn as a single line.
				if (perpDist == 0 && (bufState[i] < 0)) {
					setPathColor(ctx, dc, bufState[i] >= 0,
							isReversed(ctx, i) || reverse, markState == 1);
					ctx.graphics.drawLine(bufX[i], bufY[i], bufX[i + 1],
							bufY[i + 1]);
				} else {
					// quad for line between segment points
					drawQuad(ctx, startLeft, endLeft, startRight, endRight, xpw);
					// The first edge gets round caps when option 84 is on. Its side lines are
					// drawn unless option 82 limits outlines to route parts.
					if (i == 0) {
						if (Options.isEnabled((short) 84) && xpw > 5) {
							if (cyl) {
								if (i == 0)
									drawDot(ctx, cx1, cy1, ipn);
								if (i == count - 1)
									drawDot(ctx, cx2, cy2, ipn);
							} else {
								if (i == 0) {
									drawOval(ctx, cx1, dx1, cy1, dy1);
								}
								if (i == count - 1)
									drawOval(ctx, cx2, dx2, cy2, dy2);
							}
						}
						setOutlineColor(ctx, dc, bufState[i] >= 0,
								isReversed(ctx, i) || reverse, markState == 1);
						if (!Options.isEnabled((short) 82) || (bufState[i] >= 0)) {
							drawSegmentLine(ctx, startRight, endRight, xpw);
							drawSegmentLine(ctx, startLeft, endLeft, xpw);
						}
					}
					// Later edges fill the gap to the previous quad on the outer side of the turn.
					// On the inner side the outline starts at the intersection point.
					if (i > 0) {
						// fill the gap to the previous quad depending on the
						// turn direction
						int dir = crossProduct(bufX[i - 1],
								bufY[i - 1], bufX[i],
								bufY[i], bufX[i + 1],
								bufY[i + 1]);
						// A negative turn intersects the previous and current right sides and
						// fills the wedge on the left.
						if (dir < 0) {
							intersectOrCopy(prevStartRight, prevEndRight,
									startRight, endRight, joint, 1);
							setPathColor(ctx, dc, bufState[i] >= 0,
									isReversed(ctx, i) || reverse, markState == 1);
							drawJoint(ctx, bufX[i], bufY[i], prevEndLeft, startLeft, xpw);
							if (Options.isEnabled((short) 84) && xpw > 5) {
								if (cyl) {
									if (i == count - 1)
										drawDot(ctx, cx2, cy2, ipn);
								} else {
									if (i == 0)
										drawOval(ctx, cx1, dx1, cy1, dy1);
									if (i == count - 1)
										drawOval(ctx, cx2, dx2, cy2, dy2);
								}
							}
							setOutlineColor(ctx, dc, bufState[i] >= 0,
									isReversed(ctx, i) || reverse, markState == 1);
							if (!Options.isEnabled((short) 82) || (bufState[i] >= 0)) {
								// Unmarked segments start the inner outline at the joint so it
								// does not cross the previous quad.
								if (markState == 0)
									drawSegmentLine(ctx, joint, endRight, xpw);
								else
									drawSegmentLine(ctx, startRight, endRight, xpw);
								drawSegmentLine(ctx, startLeft, endLeft, xpw);
								drawSegmentLine(ctx, startLeft, prevEndLeft, xpw);
							}
						} else if (dir > 0) {
							intersectOrCopy(prevStartLeft, prevEndLeft,
									startLeft, endLeft, joint, 1);
							setPathColor(ctx, dc, bufState[i] >= 0,
									isReversed(ctx, i) || reverse, markState == 1);
							drawJoint(ctx, bufX[i], bufY[i], prevEndRight, startRight, xpw);
							if (Options.isEnabled((short) 84) && xpw > 5) {
								if (cyl) {
									if (i == count - 1)
										drawDot(ctx, cx2, cy2, ipn);
								} else if (i == count - 1)
									drawOval(ctx, cx2, dx2, cy2, dy2);
							}
							setOutlineColor(ctx, dc, bufState[i] >= 0,
									isReversed(ctx, i) || reverse, markState == 1);
							if (!Options.isEnabled((short) 82) || (bufState[i] >= 0)) {
								if (markState == 0)
									drawSegmentLine(ctx, joint, endLeft, xpw);
								else
									drawSegmentLine(ctx, startLeft, endLeft, xpw);
								drawSegmentLine(ctx, startRight, endRight, xpw);
								drawSegmentLine(ctx, startRight, prevEndRight, xpw);
							}
						} else {
							setPathColor(ctx, dc, bufState[i] >= 0,
									isReversed(ctx, i) || reverse, markState == 1);
							if (Options.isEnabled((short) 84) && xpw > 5) {
								if (cyl) {
									if (i == count - 1)
										drawDot(ctx, cx2, cy2, ipn);
								} else if (i == count - 1)
									drawOval(ctx, cx2, dx2, cy2, dy2);
							}
							setOutlineColor(ctx, dc, bufState[i] >= 0,
									isReversed(ctx, i) || reverse, markState == 1);
							if (!Options.isEnabled((short) 82) || (bufState[i] >= 0)) {
								drawSegmentLine(ctx, startRight, endRight, xpw);
								drawSegmentLine(ctx, startLeft, endLeft, xpw);
							}
						}
					}
				}
				// Decorations are drawn over every drawn edge using the same outline corners.
				if (isHighlightFlag())
					arrowDrawer.decorateHighlight(ctx, bufX, bufY, i, count - 1, pw,
							startLeft, endLeft, startRight, endRight);
				if (isToll())
					arrowDrawer.decorateToll(ctx, bufX, bufY, i, count - 1, pw,
							startLeft, endLeft, startRight, endRight);
				if (isSpecialFlag())
					arrowDrawer.decorateSpecial(ctx, bufX, bufY, i, count - 1, pw,
							startLeft, endLeft, startRight, endRight);
				if (isFlagged())
					arrowDrawer.decorateFlagged(ctx, bufX, bufY, i, count - 1, pw,
							startLeft, endLeft, startRight, endRight);
			}
			// Copies, not references, because the static outline points are overwritten for the
			// next edge.
			prevStartLeft.set(startLeft);
			prevStartRight.set(startRight);
			prevEndLeft.set(endLeft);
			prevEndRight.set(endRight);
			// a split line is drawn in two passes
			if (split || bsplit) {
				// Repeats the same edge so its second half is drawn with the restored end point.
				i--;
			}
		}
		// Bridge-flagged segments only get arrows when the band is wider than 6 pixels.
		if (this.isBridge()) {
			if (xpw > 6)
				drawArrows(count, dc, ctx);
		}
		// The route marker is drawn last at the cursor split point, sized to that edge's width.
		if (markerWidth != 0)
			Route.drawMarker(ctx.graphics, splitPoint, markerWidth);
		if (this.hasLabelFlag()) {
			drawLabel(ctx, parent);
		}

	}

	// determine whether the route runs against the node order
	private boolean isReversed(DrawContext ctx, int idx) {
		// Edges on a leg before the current one count as reversed, and edges on later legs do not.
		// On the current leg, a leg whose start is at or after its end uses currentNode > idx + 1.
		// A forward leg uses currentNode <= idx, as does a closed bridge-flagged segment whose
		// start is strictly after its end.
		if (Route.currentLeg != bufState[idx])
			return Route.currentLeg < bufState[idx];
		RouteLeg p = (RouteLeg) ctx.map.getRouteLegs()
				.elementAt(Route.currentLeg);
		if (p.startIndex >= p.endIndex
				&& (!this.isClosed() || !this.isBridge()
						|| p.startIndex <= p.endIndex))
			return Route.currentNode > idx + 1;
		return Route.currentNode <= idx;
	}

	private void intersectOrCopy(Point pA, Point pB, Point pC, Point pD, Point to,
			int err) {
		// When the previous end and the current start lie within err pixels, the current start is
		// used directly. Otherwise the two lines are intersected.
		if (pB.isNear(pC, err)) {
			to.x = pC.x;
			to.y = pC.y;
		} else {
			computeIntersection(pA, pB, pC, pD, to);
		}
	}

	private void computeIntersection(Point a, Point b, Point c,
			Point d, Point to) {
		// Intersects the infinite lines a–b and c–d. m1 is the parameter along a–b, and the point
		// is rounded to pixels. For example, a (0,0), b (10,0), c (5,-5) and d (5,5) give m1 0.5
		// and the point (5,0).
		int dx1 = b.x - a.x;
		int dx2 = d.x - c.x;
		int dx3 = a.x - c.x;
		int dy1 = b.y - a.y;
		int dy3 = a.y - c.y;
		int dy2 = d.y - c.y;
		// common denominator
		float den = dx1 * dy2 - dy1 * dx2;
		if (den != 0) {
			// calculate segment parameter and intersection point
			float m1 = 1.0F * (dy3 * (d.x - c.x) - dx3 * dy2) / den;
			to.x = (int) (a.x + m1 * dx1 + 0.5);
			to.y = (int) (a.y + m1 * dy1 + 0.5);
		} else if ((b.x - a.x) * (c.y - a.y) - (c.x - a.x) * (b.y - a.y) == 0) {
			// collinear
			to.x = c.x;
			to.y = c.y;
		} else {
			to.x = d.x;
			to.y = d.y;
		}
	}

	private void drawDot(DrawContext ctx, int x, int y, int r) {
		// Fills a circle of radius r around (x, y).
		ctx.graphics.fillArc(x - r, y - r, r * 2, r * 2, 0, 360);
	}

	private void drawOval(DrawContext ctx, int x, int rx, int y, int ry) {
		// rx and ry are the full width and height of the ellipse, which is centered on (x, y).
		ctx.graphics.fillArc(x - (rx / 2), y
				- (ry / 2), rx, ry, 0, 360);
	}

	/**
	 * Draws the segment as a filled area after the same visibility and name filters as
	 * traceSegment. With display mode 1, options 65 and 27 also gate buildings and blocked styles,
	 * and name filtering uses filter text 1.
	 */
	public void drawFilled(DrawContext ctx, Station parent) {
		TileInfo dc = Styles.getTileInfo((short) (type & 0x000000ff));
		byte config = Styles.getDisplayMode((short) (type & 0x000000ff));
		switch (config & 7) {
		case 0:
			if (dc.block)
				return;
			break;
		case 1:
			if (ctx.scale > dc.detailLimit * Options
					.getDetailFactor())
				return;
			if (dc.isBuilding()) {
				if (!Options.isEnabled((short) 65))
					return;
			} else if (dc.block) {
				if (!Options.isEnabled((short) 27))
					return;
			}
			break;
		}
		switch (config & 56) {
		case 8: // only unnamed
			if (nameIndex != -1)
				return;
			break;
		case 16: // only named
			if (nameIndex == -1)
				return;
			break;
		case 32: // only names containing the filter text
			if (nameIndex == -1)
				return;
			String name = MapData.getInstance().getName(nameIndex);
			if (name == null)
				return;
			if (name.toUpperCase().indexOf(
					Styles.getFilterText((byte) 1).toUpperCase()) == -1)
				return;
			break;
		}
		Projection proj = ctx.getProjection();
		Point p1 = ctx.currentPoint, p2 = ctx.nextPoint, p3 = ctx.cornerPoint;
		Graphics g = ctx.graphics;
		g.setColor(dc.color);
		// A dotted stroke style draws triangle outlines instead of filled triangles.
		boolean outline = dc.getStrokeStyle() == Graphics.DOTTED;
		boolean fld = (Options.isEnabled((short) 144) && Styles.hasCapability(1L));
		if (fld) {
			if (nodeIndices.length > 0) {
				int rnl = (int) nodeIndices[0];
				if (rnl < 0)
					rnl += 65536;
				proj.project(parent.xs[rnl],
						parent.ys[rnl], p1, parent);
				for (int j = 1; j < nodeIndices.length; j++) {
					int k = (int) nodeIndices[j];
					if (k < 0)
						k += 65536;
					proj.project(
							parent.xs[k],
							parent.ys[k], p2, parent);
				}
			}
		} else {
			// the nodes form a list of triangles
			for (int j = 0; j < nodeIndices.length;) {
				// The index advances three times per pass, so a node count that is not a multiple
				// of 3 would read past the end of the array.
				int k = (int) nodeIndices[j++];
				if (k < 0)
					k += 65536;
				proj.project(
						parent.xs[k],
						parent.ys[k], p1, parent);
				k = (int) nodeIndices[j++];
				if (k < 0)
					k += 65536;
				proj.project(
						parent.xs[k],
						parent.ys[k], p2, parent);
				k = (int) nodeIndices[j++];
				if (k < 0)
					k += 65536;
				proj.project(
						parent.xs[k],
						parent.ys[k], p3, parent);
				if (outline)
					Shapes.drawTriangleOutline(ctx, p1.x, p1.y, p2.x, p2.y, p3.x, p3.y);
				else {
					// A triangle collapsed to one point is drawn as a single pixel.
					if (p1.x == p2.x && p2.x == p3.x && p1.y == p2.y
							&& p2.y == p3.y)
						g.drawRect(p1.x, p1.y, 0, 0);
					else
						g.fillTriangle(p1.x, p1.y, p2.x, p2.y, p3.x,
								p3.y);
				}
			}
		}
	}

	/**
	 * Draws the name of this segment centered on its bounding box, if any.
	 * 
	 * @param ctx
	 *            the drawing context
	 * @param parent
	 *            the parent station
	 */
	public void drawLabel(DrawContext ctx, Station parent) {
		// Labels the bounding box of the projected nodes with the name, truncated with two dots
		// when it does not fit. Options 66 and 4 gate labels for buildings and blocked styles.
		TileInfo dc = Styles.getTileInfo((short) (type & 0x000000ff));
		if (ctx.scale > dc.labelLimit
				* Options.getDetailFactor())
			return;
		if (dc.isBuilding()) {
			if (!Options.isEnabled((short) 66))
				return;
		} else if (dc.block) {
			if (!Options.isEnabled((short) 4))
				return;
		}
		Point p = ctx.currentPoint;
		Projection proj = ctx.getProjection();
		// The box starts with the clip's right and bottom as its minimum and the left and top as
		// its maximum. x0 therefore never lies right of the clip and x1 never left of it.
		int clipX = ctx.graphics.getClipX();
		int clipY = ctx.graphics.getClipY();
		int x0 = clipX + ctx.graphics.getClipWidth();
		int y0 = clipY + ctx.graphics.getClipHeight();
		int x1 = clipX;
		int y1 = clipY;

		for (int i = 0; i < nodeIndices.length; i++) {
			int rnl = (int) nodeIndices[i];
			if (rnl < 0)
				rnl += 65536;
			proj.project(parent.xs[rnl],
					parent.ys[rnl], p, parent);
			int tx = p.x;
			int ty = p.y;
			if (x0 > tx)
				x0 = tx;
			if (y0 > ty)
				y0 = ty;
			if (x1 < tx)
				x1 = tx;
			if (y1 < ty)
				y1 = ty;
		}
		// path is too narrow to show a label
		if ((x1 - x0) < 3)
			return;
		// For named, tunnel-flagged segments, a box center within 20 pixels of the cursor is kept
		// as the label anchor in map coordinates, together with its text. Option 7 puts the style
		// name in place of the street name.
		if ((nameIndex != -1) && isTunnel()) {
			// remember the label if its center is near the cursor
			Point p1 = new Point((x1 + x0) / 2, (y1 + y0) / 2);
			if (p1.isNear(ctx.getProjection().getCursor(),
					20)) {
				ctx.getProjection().toCoordinate(p1.x, p1.y,
						ctx.labelAnchor);
				ctx.labelText = MapData.getInstance().getName(nameIndex);
				if (Options.isEnabled((short) 7))
					ctx.labelText = dc.names[Options.languageIndex];
			}
		}
		Font of = ctx.graphics.getFont();
		if (sf == null) {
			sf = Font.getFont(Font.FACE_SYSTEM,
					Font.STYLE_PLAIN, Font.SIZE_SMALL);
			sfh = sf.getHeight();
			sfw = sf.stringWidth("ii");
		}
		ctx.graphics.setColor(Styles.colors[11]);
		String pn = null;
		if (nameIndex != -1) {
			// too narrow for text, only show a dot
			if ((x1 - x0) < sfw) {
				ctx.graphics
						.drawRect((x0 + x1) / 2, (y0 + y1) / 2, 0, 0);
				return;
			}
			pn = MapData.getInstance().getName(nameIndex);
		}
		if (pn == null) {
			return;
		}
		// calculate number of chars that fit
		int count = pn.length() + 1;
		int sw;
		do {
			count--;
			sw = sf.substringWidth(pn, 0, count);
		} while (sw > (x1 - x0) && count > 3);
		// Text is drawn when more than one character is kept, or when the whole name fits.
		if (count > 1
				|| (count == pn.length() && sw <= (x1 - x0))) {
			ctx.graphics.setFont(sf);
			int y = (y0 + y1 - sfh) / 2;
			// draw a halo around the text
			if (!Options.isEnabled((short) 56))
				ctx.graphics.setColor(0xffffff);
			else
				ctx.graphics.setColor(0x000000);
			ctx.graphics.drawSubstring(pn, 0, count, (x0 + x1 - sw)
					/ 2 - 1, y - 1, Graphics.TOP | Graphics.LEFT);
			ctx.graphics.drawSubstring(pn, 0, count, (x0 + x1 - sw)
					/ 2 + 1, y + 1, Graphics.TOP | Graphics.LEFT);
			ctx.graphics.setColor(Styles.colors[11]);
			ctx.graphics.drawSubstring(pn, 0, count, (x0 + x1 - sw)
					/ 2, y, Graphics.TOP | Graphics.LEFT);
			// Two dots after the text show that the name was shortened, with the same halo.
			if (count != pn.length()) {
				if (!Options.isEnabled((short) 56))
					ctx.graphics.setColor(0xffffff);
				else
					ctx.graphics.setColor(0x000000);
				// dots mark the shortened text
				ctx.graphics.drawString("..", (x0 + x1 + sw)
						/ 2 - 1, y - 1, Graphics.TOP
						| Graphics.LEFT);
				ctx.graphics.drawString("..", (x0 + x1 + sw)
						/ 2 + 1, y + 1, Graphics.TOP
						| Graphics.LEFT);
				ctx.graphics.setColor(Styles.colors[11]);
				ctx.graphics.drawString("..", (x0 + x1 + sw)
						/ 2, y, Graphics.TOP | Graphics.LEFT);
			}
			ctx.graphics.setFont(of);
		}
	}

	/**
	 * Sets the color and stroke style for the drawing of this segment.
	 * 
	 * @param ctx
	 *            the drawing context
	 * @param dc
	 *            draw config of this way (style)
	 * @param highlighted
	 *            true if this part is on the route
	 * @param reverse
	 *            true if the route runs against the node order
	 * @param search
	 *            true if this segment is highlighted otherwise
	 */
	public void setPathColor(DrawContext ctx, TileInfo dc, boolean highlighted,
			boolean reverse, boolean search) {
		// Route parts use color 48 or 50 depending on direction, and the highlighted segment uses
		// a fixed red. Everything else uses the style's stroke and color, dimmed when the segment
		// is not selectable.
		if (highlighted) {
			if (reverse)
				ctx.graphics.setColor(Styles.colors[48]);
			else
				ctx.graphics.setColor(Styles.colors[50]);
		} else if (search) {
			ctx.graphics.setColor(255, 50, 50);
		} else {
			ctx.graphics.setStrokeStyle(dc.getStrokeStyle());
			if (isSelectable())
				ctx.graphics.setColor(dc.color);
			else
				ctx.graphics.setColor(dimColor(dc.color));
		}
	}

	public void setPathStyle(DrawContext ctx) {
		TileInfo dc = Styles.getTileInfo((short) (type & 0x000000ff));
		ctx.graphics.setStrokeStyle(dc.getStrokeStyle());
		// Flagged segments use color 74. Others use the style color, which dimColor dims only for
		// segments that are not selectable.
		if (isFlagged())
			ctx.graphics.setColor(Styles.colors[74]);
		else
			ctx.graphics.setColor(dimColor(dc.color));
	}

	private int dimColor(int color) {
		if (!isSelectable() && Options
				.isEnabled((short) 1))
			color = (color & 0x00fefefe) >> 1;
		return color;
	}

	/**
	 * Sets the color for the outline of a path type.
	 * 
	 * @param ctx
	 *            the drawing context
	 * @param dc
	 *            the draw config of this segment
	 * @param highlighted
	 *            <code>true</code> if this part is on the route
	 * @param reverse
	 *            true if the route runs against the node order
	 * @param search
	 *            true if this segment is highlighted otherwise
	 */
	public void setOutlineColor(DrawContext ctx, TileInfo dc, boolean highlighted,
			boolean reverse, boolean search) {
		// Mirrors setPathColor with colors 49 and 51 for route parts. Otherwise the outline uses a
		// solid stroke and the style's outline color.
		if (highlighted) {
			if (reverse)
				ctx.graphics.setColor(Styles.colors[49]);
			else
				ctx.graphics.setColor(Styles.colors[51]);
		} else if (search) {
			ctx.graphics.setColor(255, 50, 50);
		} else {
			ctx.graphics.setStrokeStyle(Graphics.SOLID);
			ctx.graphics.setColor(dc.outlineColor);
		}
	}

	public boolean isBridge() {
		return (flags & 0x100) != 0;
	}

	/**
	 * Gets whether the first and the last node of this segment are the same.
	 * 
	 * @return whether this segment is closed
	 */
	public boolean isClosed() {
		// Compares the raw stored indices of the first and last node.
		return nodeIndices[0] == nodeIndices[nodeIndices.length - 1];
	}

	public boolean isTunnel() {
		return (flags & 0x200) > 0;
	}

	public boolean hasLabelFlag() {
		return (flags & 0x8000) > 0;
	}

	public boolean isOneWay() {
		return (flags & 0x400) > 0;
	}

	public boolean isHidden() {
		// 0x500 covers the isBridge and isOneWay bits. The segment is hidden when either is set,
		// the profile's bit 1 is clear, and either profile bit 2 or flag 0x2000 is clear.
		return (flags & 0x500) != 0
				&& (Options
						.getProfile().flags & 1) <= 0
				&& ((Options
						.getProfile().flags & 0x02) <= 0 || (flags & 0x2000) == 0);
	}

	public boolean isToll() {
		return (flags & 0x800) > 0;
	}

	public boolean isHighlightFlag() {
		return (flags & 0x1000) > 0;
	}

	public boolean isSpecialFlag() {
		return (styleFlags & 0x10) > 0;
	}

	public boolean isFlagged() {
		return (flags & 0x4000) > 0;
	}

	public int getWidthCode() {
		// The low byte of flags holds the width code read by the constructor.
		return flags & 255;
	}

	public int getTypeCode() {
		// The low byte of the extra flags holds the type code.
		return getExtraFlags() & 0x000000ff;
	}

	public float[] getCoords(Station parent, boolean lon) {
		// Returns the absolute map coordinate of each node, as longitude or latitude, by scaling
		// the grid value with fromGrid and adding the station origin.
		float[] floats = new float[nodeIndices.length];
		short[] coords;
		float base;
		if (lon) {
			base = parent.originX;
			coords = parent.xs;
		} else {
			base = parent.originY;
			coords = parent.ys;
		}
		for (int ln = 0; ln < nodeIndices.length; ln++) {
			int tx = (int) nodeIndices[ln];
			if (tx < 0)
				tx += 65536;
			floats[ln] = coords[tx]
					* Geometry.fromGrid + base;
		}
		return floats;
	}

	public String toString() {
		// Joins two text entries, the street name and the style name in the current language.
		return Texts.get(1425)
				+ " "
				+ MapData.getInstance().getName(
						this.nameIndex) + " "
				+ Texts.get(1426) + ": "
				+ Styles.getTileInfo((short) (type & 0x000000ff)).names[Options.languageIndex];
	}

	public void setStyle(byte sty) {
		this.styleFlags = sty;
	}

	public byte getStyle() {
		return styleFlags;
	}

	public void setExtraFlags(int extraFlags) {
		this.extraFlags = extraFlags;
	}

	public int getExtraFlags() {
		return extraFlags;
	}
}

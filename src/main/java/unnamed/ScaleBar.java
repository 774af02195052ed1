/*
 * Draws a map overlay panel that holds a scale bar, a circled text label, two image badges with
 * distance captions and a level image, and also positions and styles other layout items that it
 * does not draw itself. The constructor creates 25 layout items, chains them together with
 * anchors, side anchors and offsets in layoutItems, then sizes them from the panel height in
 * updateSizes. drawItem, itemWidth and itemSize dispatch on the custom ids 1 to 5 given to five of
 * those items. The owner refreshes state between paints: updateScale sets barLength and
 * scaleMeters, selectImage sets the level image, and setBadge fills the badge data that drawBadge
 * reads.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ScaleBar extends OverlayPanel{
	/**
	 * Each index has a fixed role, and anchors refer to items by index, so moving an item to
	 * another slot breaks the chains built in layoutItems.
	 */
	public LayoutItem[] layers = new LayoutItem[25];

	/**
	 * Pixel length of the bar, set by updateScale; while it is 0, itemWidth reports 1 for the
	 * scale bar item.
	 */
	private int barLength = 0;

	/**
	 * Ground distance in metres that the bar stands for, always 2.5, 5 or 10 times a power of ten
	 * in the display unit.
	 */
	private float scaleMeters;

	
	/**
	 * Cache filled by measureLabel and read by drawCircleLabel and itemSize for id 2.
	 */
	private int digitWidth = 0;
	private int fontHeight = 0;
	private int labelWidth = 0;
	private String lastText = "";

	/**
	 * Set by layoutItems; itemSize uses it to pick 12 or 22 percent of the panel height for
	 * badges.
	 */
	private boolean portrait = true;
	
	Image image;
	
	/**
	 * Badge 0 is drawn by item 23 (id 3) and badge 1 by item 24 (id 4).
	 */
	Badge[] badges = new Badge[2];
	
	/**
	 * The items must all exist before layoutItems runs, because it anchors items to slots that are
	 * configured later, such as slot 23 being used by slot 24.
	 */
	public ScaleBar(Bounds config) {
		super(config.getLeft(),config.getTop(),config.getRight(),config.getBottom(), Styles.colors[2]);
		
		badges[0] = new Badge(this);
		badges[1] = new Badge(this);
		
		for (int i = 0; i < 25; i++)
			layers[i] = new LayoutItem(this);

		// In this class orientation is fixed here, since layoutItems is called only from the
		// constructor.
		this.layoutItems(this.isPortrait());
		
		relayout();
	}
	
	public boolean isPortrait(){
		// Portrait unless the width reaches 1.5 times the height: 300x240 gives 300 < 360, so
		// portrait; 400x240 gives landscape.
		return ((right - left) < 3*(bottom - top)/2);
	}
	
	private void layoutItems(boolean portrait) {
		this.portrait = portrait;

		LayoutItem badgeIcon1 = this.layers[0];
		addItem(badgeIcon1, 0x830014);
		badgeIcon1.setTextColor(Styles.colors[5]);
		badgeIcon1.setBackgroundColor(Styles.colors[6]);
		badgeIcon1.setTag(50);
		
		LayoutItem scaleBar = this.layers[1];
		addItem(scaleBar, 0x800401);
		scaleBar.setOffsetY(10);
		scaleBar.setOffsetX(8);
		scaleBar.setAnchor(this.layers[0]);
		scaleBar.setCustomId( (byte) 0x01);
		scaleBar.setTag(0x0E061C);
		
		// Panels at least 320 high get a 5 px gap between badge labels, shorter ones a 30 px gap.
		int vSpace = bottom - top >= 320 ? 5 : 30;
		
		LayoutItem badgeLabel2 = this.layers[23];
		addItem(badgeLabel2, 0x400401);
		badgeLabel2.setAnchor(this.layers[1]);
		badgeLabel2.setOffsetY(vSpace);
		badgeLabel2.setOffsetX(3);
		badgeLabel2.setCustomId( (byte) 0x03);

		LayoutItem badgeLabel3 = this.layers[24];
		// In portrait the second badge is stacked under the first with the same gap; in landscape
		// it hangs from the scale bar with the first badge as side anchor and a 3 px offset.
		addItem(badgeLabel3, (portrait ? LEFT : RIGHT_OF) | ABOVE | SMALL);
		badgeLabel3.setOffsetX(3);
		if (portrait) {
			badgeLabel3.setAnchor(this.layers[23]);
			badgeLabel3.setOffsetY(vSpace);
		} else {
			badgeLabel3.setAnchor(this.layers[1]);
			badgeLabel3.setSideAnchor(this.layers[23]);
			badgeLabel3.setOffsetY(3);
		}
		badgeLabel3.setCustomId( (byte) 0x04);

		LayoutItem scaleBarArea = this.layers[2];
		addItem(scaleBarArea, 0xA10404);
		scaleBarArea.setAnchor(this.layers[0]);
		scaleBarArea.setBackgroundColor(Styles.colors[32]);
		scaleBarArea.setTextColor(Styles.colors[31]);
		scaleBarArea.setTag(0x3E161A);
		LayoutItem levelImage = this.layers[3];
		addItem(levelImage, 0x402);
		levelImage.setBackgroundColor(Styles.colors[8]);
		levelImage.setTextColor(Styles.colors[7]);
		levelImage.setOffsetY(-1);
		levelImage.setAnchor(this.layers[0]);
		levelImage.setCustomId( (byte) 0x05);
		levelImage.setTag(0x3A1F1E);
		LayoutItem scaleBarLabel = this.layers[4];
		addItem(scaleBarLabel, 0x411400);
		scaleBarLabel.setBackgroundColor(Styles.colors[88]);
		scaleBarLabel.setTextColor(Styles.colors[87]);
		scaleBarLabel.setOffsetY(-8);
		scaleBarLabel.setSideAnchor(this.layers[3]);
		scaleBarLabel.setAnchor(this.layers[0]);
		LayoutItem scaleIcon = this.layers[5];
		addItem(scaleIcon, 0xA10402);
		scaleIcon.setTextColor(Styles.colors[18]);
		scaleIcon.setOffsetY(-1);
		scaleIcon.setAnchor(this.layers[3]);
		scaleIcon.setTag(0x1D0000);

		LayoutItem roadBadge = this.layers[6];
		addItem(roadBadge, 0xA34044);
		roadBadge.setBackgroundColor(Styles.colors[10]);
		roadBadge.setTextColor(Styles.colors[9]);
		roadBadge.setTag(0x2B3432);
		LayoutItem roadLabel = this.layers[7];
		addItem(roadLabel, 0x830204);
		roadLabel.setAnchor(this.layers[6]);
		roadLabel.setTag(0x2B3432);
		LayoutItem nextRoadLine = this.layers[8];
		addItem(nextRoadLine, 0x02830204);
		nextRoadLine.setAnchor(this.layers[7]);
		LayoutItem nextRoadIcon = this.layers[9];
		addItem(nextRoadIcon, 0xA10201);
		nextRoadIcon.setTextColor(Styles.colors[43]);
		nextRoadIcon.setBackgroundColor(Styles.colors[44]);
		nextRoadIcon.setAnchor(this.layers[8]);
		nextRoadIcon.setTag(0x30490A);
		LayoutItem nextRoadLabel = this.layers[10];
		addItem(nextRoadLabel, 0x810201);
		nextRoadLabel.setTextColor(Styles.colors[3]);
		nextRoadLabel.setBackgroundColor(Styles.colors[4]);
		nextRoadLabel.setAnchor(this.layers[9]);
		LayoutItem nextTurnLine = this.layers[11];
		addItem(nextTurnLine, 0xA10202);
		nextTurnLine.setTextColor(Styles.colors[68]);
		nextTurnLine.setBackgroundColor(Styles.colors[69]);
		nextTurnLine.setOffsetY(1);
		nextTurnLine.setAnchor(this.layers[8]);
		nextTurnLine.setTag(0x172118);
		LayoutItem nextTurnIcon = this.layers[12];
		addItem(nextTurnIcon, 0xA11200);
		nextTurnIcon.setTextColor(Styles.colors[45]);
		nextTurnIcon.setBackgroundColor(Styles.colors[46]);
		nextTurnIcon.setAnchor(this.layers[8]);
		nextTurnIcon.setSideAnchor(this.layers[11]);
		nextTurnIcon.setOffsetY(-2);
		LayoutItem nextTurnLabel = this.layers[13];
		addItem(nextTurnLabel, 0x400202);
		nextTurnLabel.setBackgroundColor(Styles.colors[47]);
		nextTurnLabel.setAnchor(this.layers[11]);

		LayoutItem advanceInstruction = this.layers[14];
		addItem(advanceInstruction, 0x130C010A);
		advanceInstruction.setBackgroundColor(Styles.colors[30]);
		advanceInstruction.setTextColor(Styles.colors[29]);
		advanceInstruction.setTag(0x400015);
		LayoutItem advanceStreetName = this.layers[15];
		addItem(advanceStreetName, 0x130C020A);
		advanceStreetName.setAnchor(this.layers[14]);
		advanceStreetName.setOffsetX(-2);
		advanceStreetName.setBackgroundColor(Styles.colors[30]);
		advanceStreetName.setTextColor(Styles.colors[29]);
		advanceStreetName.setTag(0x3F0014);

		LayoutItem currentInstruction = this.layers[16];
		addItem(currentInstruction, 0x130C0109);
		currentInstruction.setBackgroundColor(Styles.colors[30]);
		currentInstruction.setTextColor(Styles.colors[29]);
		LayoutItem currentStreetName = this.layers[17];
		addItem(currentStreetName, 0x130C0209);
		currentStreetName.setAnchor(this.layers[16]);
		currentStreetName.setOffsetX(-2);
		currentStreetName.setBackgroundColor(Styles.colors[30]);
		currentStreetName.setTextColor(Styles.colors[29]);
		currentStreetName.setTag(0x0C0907);

		LayoutItem circleLabel = this.layers[20];
		addItem(circleLabel, 0x1000201);
		circleLabel.setCustomId( (byte) 0x02);
		circleLabel.setOffsetX(-5);
		circleLabel.setAnchor(this.layers[10]);

		LayoutItem largeBadgeLabel = this.layers[21];
		addItem(largeBadgeLabel, 0x1000401);
		largeBadgeLabel.setOffsetX(5);
		largeBadgeLabel.setAnchor(this.layers[1]);

		LayoutItem nextRoadLabel2 = this.layers[22];
		addItem(nextRoadLabel2, 0xA11200);
		nextRoadLabel2.setTextColor(Styles.colors[68]);
		nextRoadLabel2.setBackgroundColor(Styles.colors[69]);
		nextRoadLabel2.setAnchor(this.layers[8]);
		nextRoadLabel2.setSideAnchor(this.layers[12]);
		nextRoadLabel2.setOffsetY(-2);
		nextRoadLabel2.setTag(0x470043);
		// Sizes are applied after all items are added, so updateSizes can reach every slot it
		// styles.
		updateSizes();
	}

	public void updateSizes() {
		// With the factor at 1 the label percentages are 6, 8 or 12.
		float scaleFactor = 1f;
		int w = right - left;
		int h = bottom - top;
		int labelHeight = 100;

		int labelPercent = 0;
		int style = 0;
		int boldStyle = 0;
		// The height picks the font step, for example h = 480 gives 8 percent with medium and
		// medium bold.
		if (h > 800) {
			labelPercent = (int) (6 * scaleFactor);
			style = LARGE;
			boldStyle = LARGE | BOLD;
		} else if (h > 400) {
			labelPercent = (int) (8 * scaleFactor);
			style = MEDIUM;
			boldStyle = MEDIUM | BOLD;
		} else {
			labelPercent = (int) (12 * scaleFactor);
			style = SMALL;
			boldStyle = SMALL | BOLD;
		}

		// The two instruction and two street-name items share one width and height percentage and
		// the bold style.
		int[] IDs = { 15, 14, 16, 17 };
		for (int i = 0; i < IDs.length; i++) {
			LayoutItem l = this.layers[IDs[i]];
			l.setWidthPercent(labelPercent);
			l.setHeightPercent(labelPercent);
			l.setStyle(boldStyle);
		}

		IDs = new int[]{ 2, 3, 5 };
		for (int i = 0; i < IDs.length; i++) {
			LayoutItem l = this.layers[IDs[i]];
			l.setStyle(boldStyle);
			l.setHeightPercent(labelHeight);
		}

		// Height percent grows with the panel: h = 350 gives 120, h = 300 gives 100.
		IDs = new int[]{ 11, 22, 9, 6, 12 };
		for (int i = 0; i < IDs.length; i++) {
			LayoutItem l = this.layers[IDs[i]];
			l.setStyle(style);
			if (h > 400)
				l.setHeightPercent(150);
			else if (h > 300)
				l.setHeightPercent(120);
			else 
				l.setHeightPercent(100);
			
		}
		this.layers[1].setStyle(style);
		this.layers[23].setStyle(boldStyle);
		this.layers[24].setStyle(boldStyle);
	}

	/**
	 * Ids other than 1 to 5 draw nothing here.
	 */
	protected void drawItem(Graphics graphics, byte id, String text, int x, int y) {
		switch (id) {
			case 0x01:
				drawScaleBar(graphics, x, y);
				break;
			case 0x02:
				drawCircleLabel(graphics, text, x, y);
				break;
			case 0x03:
				this.drawBadge(graphics, 0, x, y);
				break;
			case 0x04:
				this.drawBadge(graphics, 1, x, y);
				break;
			case 0x05:
				this.drawImage(graphics, x, y);
				break;
		}
	}

	/**
	 * The bar spans x to x + barLength inclusive, hence the extra pixel; for id 2 measuring also
	 * fills the cache that drawing needs.
	 */
	protected int itemWidth(byte id, String text, Font font) {
		switch (id) {
			case 0x01:
				return	barLength + 1;
			case 0x02:
				return measureLabel(font, text);
			case 0x03:
			case 0x04:
				return itemSize(id, 0);
			case 0x05:
				return 31;
		}
		
		return 0;
	}

	/**
	 * For id 2 the result is the cached labelWidth, so itemWidth must have measured the text
	 * first; unknown ids give 0.
	 */
	protected int itemSize(byte id, int size) {
		int result = 0;
		switch (id) {
			case 0x01:
				result = size + 4;
				break;
			case 0x02:
				result = labelWidth;
				break;
			case 0x03:
			case 0x04:
				// Example: height 200 in portrait gives 24; if item 23 is 12 high, 3 * 12 = 36 is
				// larger and 200 >= 160, so the badge is 36.
				result = (bottom-top) * (portrait ? 12 : 22) /100;
				
				if(result < 3*layers[23].getHeight() && (bottom-top >= 160))
					result = 3*layers[23].getHeight();
				break;
			case 0x05:
				result = 31;
		}
		return result;
	}

	public void drawScaleBar(Graphics graphics, int x, int y) {
		graphics.setColor(Styles.colors[28]);
		graphics.setStrokeStyle(Graphics.SOLID);
		// Rows y+2 and y+3 form a two-pixel bar, the end ticks run from y to y+5, and the label
		// starts at y+4 under the bar.
		graphics.drawLine(x, y + 2, x + barLength, y + 2);
		graphics.drawLine(x, y + 3, x + barLength, y + 3);
		graphics.drawLine(x, y, x, y + 5);
		graphics.drawLine(x + barLength, y, x + barLength, y + 5);
		String label = null;
		// With setting 60 enabled the label is metric. Miles and kilometres keep their tenths, so
		// 2.5 km reads 2.5km; yards round to the nearest whole unit, while metres are truncated.
		// Yard scales reach at most 2500 yd (2286 m) and mile scales start at 2.5 mi, so two
		// miles tells them apart.
		if (!Options.isEnabled((short) 60)) {
			if (scaleMeters > 2 * 1609.344)
				label = tenths(scaleMeters / 1609.344f) + "mi";
			else
				label = Integer.toString((int) ((scaleMeters / 0.9144) + 0.5)) + "yd";
		} else {
			if (scaleMeters > 1000)
				label = tenths(scaleMeters / 1000f) + "km";
			else
				label = Integer.toString((int) scaleMeters) + "m";
		}
		// The label is centred on the middle of the bar.
		graphics.drawString(label, x + barLength / 2, y + 4, Graphics.HCENTER | Graphics.TOP);
	}

	/* a figure with its tenths when it has some: 2.5 stays 2.5, 5.0 gives 5 */
	private static String tenths(float units) {
		// Rounds to the nearest tenth first: 2.46 gives 25, printed as 2.5; 4.98 gives 50, printed
		// as 5.
		int t = (int) (units * 10 + 0.5f);
		return (t % 10 == 0) ? Integer.toString(t / 10) : (t / 10) + "." + (t % 10);
	}

	/**
	 * Measures the ground distance across one seventh of the map width, starting at screen point
	 * (10, 10), and rounds it up to a neat value. Example in metric with map width 240: length is
	 * 34 px; if distance is 180 m, magn is 2 and 180 < 250, so scaleMeters is 250 and barLength is
	 * 34 * 250 / 180 = 47.
	 */
	public void updateScale(MapView map) {
		// Without a projection the previous scale is kept.
		if (map.getProjection() == null)
			return;

		try {
			Rotation center = new Rotation();
			Rotation right = new Rotation();
			int parts = 7;
			int length = map.width / parts;
			map.getProjection().toCoordinate(10, 10, center);
			map.getProjection().toCoordinate(10 + length, 10, right);
			float distance = Geometry.distance(center.pitch, center.yaw, right.pitch, right.yaw);
			float convert = 1;
			if (Options.isEnabled((short) 60) == false) {
				// Over one mile the scale counts in miles, otherwise in yards.
				if (distance > 1609.344){
					convert = 1609.344f;
				}
				else
					convert = .9144f;
			}
			// Power of ten of the distance in the display unit, truncated toward zero.
			int magn = (int) (MathUtils.log(distance / convert) / MathUtils.log(10f));
			
			// round the scale to 2.5, 5 or 10 times a power of ten
			if (distance / convert < 2.5 * MathUtils.pow(10f, magn)) {
				scaleMeters = 2.5f * MathUtils.pow(10f, magn) * convert;
			} else if (distance / convert < 5 * MathUtils.pow(10f, magn)) {
				scaleMeters = 5 * MathUtils.pow(10f, magn) * convert;
			} else {
				scaleMeters = 10 * MathUtils.pow(10f, magn) * convert;
			}

			// The bar is stretched so its pixels match the rounded distance instead of the
			// measured one.
			barLength = (int)(length * scaleMeters / distance);
		} catch (Exception e) {
			// On failure the earlier barLength stays in place.
			e.printStackTrace();
		}
	}

	private int measureLabel(Font font, String text) {
		// The cache is keyed on the text, so a new text is measured again. drawCircleLabel reads
		// labelWidth, digitWidth and fontHeight from here, so this must run before drawing.
		if (!text.equals(lastText)) {
			labelWidth = font.stringWidth(text);
			digitWidth = font.charWidth('0');
			fontHeight = font.getHeight();
			// Adds two digit widths on each side, so the circle clears the text: text 20 px wide
			// with digits 6 px wide gives a 44 px label.
			labelWidth += 4 * digitWidth;
			lastText = text;
		}
		return labelWidth;
	}

	private void drawCircleLabel(Graphics graphics, String text, int x, int y) {
		graphics.setColor(Styles.colors[33]);
		// Outer disc of diameter labelWidth, then an inner disc inset by one digit width, which
		// leaves a ring; the text is centred in both directions.
		graphics.fillArc(x, y, labelWidth, labelWidth, 0, 360);
		graphics.setColor(Styles.colors[34]);
		graphics.fillArc(x + digitWidth, y + digitWidth,
				labelWidth - 2 * digitWidth, labelWidth - 2 * digitWidth, 0, 360);
		graphics.setColor(Styles.colors[35]);
		graphics.drawString(text, x + labelWidth / 2, y + labelWidth / 2 - fontHeight / 2, Graphics.HCENTER | Graphics.TOP);
	}

	/**
	 * id 0 or 1 selects the badge and its item, 23 or 24.
	 */
	public void setBadge(int id, Image image, int alternate, int meters) {
		badges[id].image = image;
		badges[id].number = alternate;
		badges[id].distance = meters;
		
		this.layers[23 + id].setText(" ");
	}
	
	private boolean isLargeScreen(){
		return (bottom - top >= 160);
	}

	private void drawBadge(Graphics graphics, int id, int x, int y) {
		Badge badge = badges[id];
		if (badge.image == null) {
			return;
		}

		// Both badges use the id 3 size, which is the same for ids 3 and 4.
		int size = itemSize((byte) 0x03, 0);
		int minSize = size - this.layers[23].getHeight();
		// On large screens the icon shrinks by the label height so the distance caption fits below
		// it inside the item.
		int resize = isLargeScreen() ? minSize : size; 
		
		Image icon = baseMIDlet.scaleImage(badge.image, resize, resize);
		graphics.drawImage(icon, x, y, Graphics.TOP | Graphics.LEFT);

		// A nonzero number is drawn in white, centred on the icon.
		if (badge.number != 0) {
			Font font = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_LARGE);
			graphics.setFont(font);
			int h = font.getHeight();
			graphics.setColor(0xFFFFFF);
			graphics.drawString("" + badge.number, x + (resize / 2), y + (resize / 2) - (h / 2), Graphics.HCENTER | Graphics.TOP);
		}

		// Badge 1 always gets a caption, badge 0 only when its distance exceeds 1, and only on
		// large screens.
		if (id==1 || badge.distance > 1){
			if(isLargeScreen()){
				graphics.setColor(Styles.colors[1]);
				String meters = DistanceFormat.format((float)badge.distance);
				int labelSize = layers[23].getFont().stringWidth(meters);
				// The caption backdrop is as wide as the icon or the text, whichever is wider.
				Image roadLabel = baseMIDlet.createFilledImage(0x20000000, labelSize > resize ? labelSize : resize, layers[23].getHeight());
				graphics.drawImage(roadLabel, x, y + resize, Graphics.TOP | Graphics.LEFT);
			
				graphics.setFont(layers[23].getFont());
				if(!Options.isEnabled((short)56))
					graphics.setColor(0xFFFFFF);
				else
					graphics.setColor(0x000000);
				// outline: draw the text shifted left and right before the final pass
				int newLeft = labelSize > resize ? x + 1 : x + ((resize - labelSize) / 2) + 1;
				graphics.drawString(meters, newLeft, y + resize, Graphics.TOP | Graphics.LEFT);

				newLeft = labelSize > resize ? x - 1 : x + ((resize - labelSize) / 2) - 1;
				graphics.drawString(meters, newLeft, y + resize, Graphics.TOP | Graphics.LEFT);
				
				graphics.setColor(Styles.colors[1]);
				newLeft = labelSize > resize ? x : x + ((resize - labelSize) / 2);
				graphics.drawString(meters, newLeft, y + resize, Graphics.TOP | Graphics.LEFT);
			}
		}
	}
		
	public void selectImage(MapView map, int mi) {
		// Values above 10 use the tenth image; 0 and negative values fall to the default image.
		if (mi > 10) {
			mi = 10;
		}
		switch (mi) {
			case 1 :
				image = map.images.levelImage1;
				break;
			case 2 :
				image = map.images.levelImage2;
				break;
			case 3 :
				image = map.images.levelImage3;
				break;
			case 4 :
				image = map.images.levelImage4;
				break;
			case 5 :
				image = map.images.levelImage5;
				break;
			case 6 :
				image = map.images.levelImage6;
				break;
			case 7 :
				image = map.images.levelImage7;
				break;
			case 8 :
				image = map.images.levelImage8;
				break;
			case 9 :
				image = map.images.levelImage9;
				break;
			case 10 :
				image = map.images.levelImage10;
				break;
			default :
				image = map.images.defaultLevelImage;
		}
	}

	/**
	 * The image is drawn at its own size, while itemWidth and itemSize reserve 31 px for this
	 * item.
	 */
	public void drawImage(Graphics graphics, int x, int y) {
		if (image == null) {
			return;
		}
		graphics.drawImage(image, x, y, Graphics.TOP | Graphics.LEFT);
	}
}

package unnamed;

class Link { /* structure for two nodes */
	public Rotation start;
	public Rotation end;
	public String label;
	public byte kind = 0;

	Link(float startLat, float startLng, float endLat, float endLng, int kind, String label) {
		/* coordinates are given in radians */
		this.label = label;
		this.start = new Rotation(startLat, startLng, true);
		this.end = new Rotation(endLat, endLng, true);
		// The cast keeps the low 8 bits, so 300 becomes 44.
		this.kind = (byte) kind;
	}
}

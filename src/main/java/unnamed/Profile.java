package unnamed;

/**
 * The travel profile: its flags (bit 0: one-way rules off, bit 1: one-way rules off for ways
 * with flag 0x2000), and the way type codes a route may use, first choice and alternates.
 */
public class Profile {
	public int flags;
	public short[] types = new short[0];
	public short[] alternateTypes = new short[0];
}

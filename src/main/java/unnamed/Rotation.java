package unnamed;

/**
 * Latitude and longitude are kept in radians; 57.295776 converts to degrees.
 */
public class Rotation extends NodeBase {
	/* contains spherical coordinates */
	/* in radians */
	public float pitch = 0;// latitude
	public float yaw = 0; // longitude

	/**
	 * With radians true the values are taken as given, without clamping or wrapping.
	 */
	public Rotation(float lat, float lng, boolean radians) {
		if (radians) {
			this.setRadians(lat, lng);
		} else {
			this.setDegrees(lat, lng);
		}
	}

	public Rotation(float lat_d, float lng_d) {
		/* degree input */
		this.setDegrees(lat_d, lng_d);
	}

	public Rotation(Rotation other) {
		this.copyFrom(other);
	}

	public Rotation() {
		this.setRadians(0, 0);
	}

	public float getPitch() {
		return this.pitch * 57.295776f;
	} // degree output

	public float getYaw() {
		return this.yaw * 57.295776f;
	} // degree output

	public void setDegrees(float pitch_d, float yaw_d) {
		this.pitch = clampPitch(pitch_d)
			* 0.017453292f;
		this.yaw = wrapYaw(yaw_d) * 0.017453292f;
	} // degree input

	public void setRadians(float pitch, float yaw) {
		this.pitch = pitch;
		this.yaw = yaw;
	} // radians input

	public void copyFrom(Rotation other) {
		this.pitch = other.pitch;
		this.yaw = other.yaw;
	}

	public static final float clampPitch(float pitch_d) {
		/* cut pitch to -90 - +90 degrees */
		if (pitch_d > 90.0f) {
			pitch_d = 90.0f;
		}
		if (pitch_d < -90.0f) {
			pitch_d = -90.0f;
		}
		return pitch_d;
	}

	public static final float wrapYaw(float yaw_d) {
		/* wrap yaw to -180° - +180° values */
		if ((yaw_d < -180.0f) || (yaw_d > 180.0f)) {
			// 190 gives 370 % 360 = 10, so -170; -190 gives -10, so 170. Exactly ±180 stays
			// unchanged.
			yaw_d = (yaw_d + 180.0f) % 360.0f;
			if (yaw_d < 0) {
				yaw_d = 180.0f + yaw_d;
			} else {
				yaw_d = -180.0f + yaw_d;
			}
		}
		return yaw_d;
	}

	/**
	 * Unlike copyFrom(), this also copies tag.
	 */
	public Rotation copy() {
		Rotation returnValue = new Rotation();
		returnValue.tag = this.tag;
		returnValue.pitch = this.pitch;
		returnValue.yaw = this.yaw;
		return returnValue;
	}

	public String toString() {
		return "node: " +
			(this.pitch * 57.295776f)
			+ "/" + (this.yaw * 57.295776f);
	}
}

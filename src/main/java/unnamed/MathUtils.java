package unnamed;

/**
 * The float functions that CLDC's Math lacks.
 */
public class MathUtils {
	public static float log(float x) {
		return (float) Math.log(x);
	}

	public static float pow(float base, float exponent) {
		return (float) Math.pow(base, exponent);
	}
}

/*
 * Stand-in for android.util.FloatMath, which SDK 35's android-all no longer has.
 * Only the member the game calls: sqrt(float).
 */
package android.util;

public class FloatMath {
	public static float sqrt(float value) {
		return (float) Math.sqrt(value);
	}
}

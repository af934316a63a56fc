/*
 * Static numeric helpers: float absolute value and an int test that treats zero as not positive.
 */
package app.engine;

import java.util.Random;

public class MathUtil {
	private static Random random=new Random();
	public static float abs(float value){
		return value<0 ? -value : value;
	}
	public static boolean isPositive(int value){
		return value > 0;
	}
}

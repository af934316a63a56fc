/*
 * Computes eased animation values from an elapsed tick count by mapping progress onto a quarter
 * sine or cosine wave, so motion starts fast and slows (sine) or starts slow and speeds up
 * (cosine). init or reset must run first, because arcValue divides by duration and scales by dy
 * and maxAngle, which only those two set.
 */
package app.engine;

public class ArcTween {
	private int startX;
	private int startY;
	private int endX;
	private int endY;
	private int duration;
	private int elapsed;
	int dx;
	int dy = 0;
	int sweep = 0;
	int offset;
	int maxAngle;
	/**
	 * Rises from startY by dy along a sine curve; with maxAngle 90, duration 10 and dy 40, elapsed
	 * 5 gives angle 45 and startY + 28.28, and any elapsed past duration jumps straight to endY.
	 */
	public float arcValue(int elapsed){
		if(elapsed==0)return startY;
		if(elapsed>this.duration) return endY;

		float angle = (float)elapsed*maxAngle/duration;
		
		return (float)(startY + Math.sin(Math.toRadians(angle))*dy);
	}
	public float sinScaleFloat(int elapsed,int max_duration,float max_scale){
		if(elapsed==0)return 0;
		if(elapsed>=max_duration){ return max_scale;}
		float angle = 90;
		// angle*elapsed is float math, so there is no integer division; elapsed 3 of 6 with
		// max_scale 2 gives 45 degrees and about 1.414.
		double value = max_scale * (Math.sin(Math.toRadians(angle*elapsed/max_duration)));
		return (float) value;
	}
	public float sinScaleInt(int elapsed,int max_duration,int max_scale){
		if(elapsed==0)return 0;
		if(elapsed>=max_duration){ return max_scale;}
		float angle = 90;
		// Same curve as sinScaleFloat with an int scale, but the result stays fractional because
		// it is returned as a float.
		double value = max_scale * (Math.sin(Math.toRadians(angle*elapsed/max_duration)));
		return (float) value;
	}
	public int sinOffset(int elapsed,int max_duration,int max_angle, int max_value){
		if(elapsed==0)return 0;
		if(elapsed>=max_duration)elapsed=max_duration;
		// Clamping elapsed holds the angle at max_angle once time runs out; the int cast
		// truncates, so elapsed 1 of 2 with max_angle 180 and max_value 10 gives 10.
		int value = (int) ((Math.sin(Math.toRadians((float)elapsed*max_angle/max_duration))) * max_value);
		return value;
	}
	public void init(int sx,int sy,int ex,int ey, int duration){
		startX = sx;
		startY = sy;
		endX = ex;
		endY = ey;
		this.duration = duration;
		elapsed = 0;
		maxAngle = 90;
		offset = 0;
		// Both deltas are absolute, so arcValue always moves away from startY by a non-negative
		// amount.
		dx = Math.abs(startX - endX);
		dy = Math.abs(startY - endY);
	}
	public int sinScaledInt(int elapsed,int max_duration,int max_scale){
		if(elapsed==0)return 0;
		if(elapsed>=max_duration){ return max_scale;}
		float angle = 90;
		double value = max_scale * (Math.sin(Math.toRadians(angle*elapsed/max_duration)));
		// The int cast truncates toward zero, so max_scale 10 at 45 degrees gives 7, not 7.07.
		return (int) value;
	}
	public int cosScaledInt(int elapsed,int max_duration,int max_scale){
		if(elapsed==0)return 0;
		if(elapsed>=max_duration){ return max_scale;}
		float angle = 90;
		// Ease-in counterpart: elapsed 5 of 10 with max_scale 100 gives 100 - 70.71, truncated to
		// 29.
		double value = max_scale - max_scale * (Math.cos(Math.toRadians(angle*elapsed/max_duration)));
		return (int) (value);
	}
	/**
	 * Zeroes every endpoint, so arcValue then grows from 0 by dy, and an elapsed past duration
	 * returns 0.
	 */
	public void reset(int dx,int dy,int duration){
		startX = 0;
		startY = 0;
		endX = 0;
		endY = 0;
		this.duration = duration;
		elapsed = 0;
		maxAngle = 90;
		offset = 0;
		this.dx = dx;
		this.dy = dy;
	}
}

/*
 * Copies the action, pointer index, primary coordinates and each pointer's id and position out of
 * a MotionEvent when constructed; getAction, getX and getY still read the wrapped event on every
 * call.
 */
package app.engine;

import android.view.MotionEvent;

/**
 * Snapshot of a MotionEvent with coordinates converted to game units; x is divided by
 * GameView.scaleX and y by GameView.scaleY.
 */
public class TouchEvent implements Cloneable {
	public enum EventType{
		TOUCH,KEY,ETC
	}
	public EventType type = EventType.TOUCH;
	
	public int pointerCount;
	public int actionMasked;
	public int pointerIndex;
	public int x;
	public int y;
	public Pointer[] pointers;
	MotionEvent motionEvent;
	public TouchEvent(MotionEvent motionEvent){
		this.motionEvent = motionEvent;
		
		// Gives the index of the pointer that changed, so a second finger going down yields 1.
		this.pointerIndex = (this.getAction() & MotionEvent.ACTION_POINTER_ID_MASK) >> MotionEvent.ACTION_POINTER_ID_SHIFT;
		this.actionMasked = this.getAction() & MotionEvent.ACTION_MASK;
		this.x=this.getX();
		this.y=this.getY();
		
		pointerCount = this.motionEvent.getPointerCount();
		pointers = new Pointer[pointerCount];
		for(int i=0;i<pointerCount;i++){
			// Every pointer gets the same masked action; its coordinates stay float, while x and y
			// are truncated to int.
			this.pointers[i] = new Pointer(this.motionEvent.getPointerId(i), this.actionMasked & MotionEvent.ACTION_MASK,this.motionEvent.getX(i) / GameView.scaleX,this.motionEvent.getY(i)/GameView.scaleY);
		}
	}

	public int getAction(){
		return this.motionEvent.getAction();
	}
	public int getX(){
		// Truncates after scaling, so 10.9 game units become 10.
		return (int)(this.motionEvent.getX()/GameView.scaleX);
	}
	public int getY(){
		return (int)(this.motionEvent.getY()/GameView.scaleY);
	}
	public class Pointer{
		public int id;
		public int action;
		float x;
		float y;
		public Pointer(int id,int action,float x,float y){
			this.id=id;
			this.action=action;
			
			this.x = x;
			this.y = y;
		}
	}
}

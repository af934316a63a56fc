/*
 * Defines the data of a frame-based sprite model. A Model holds source rectangles, labelled points
 * and parts, and each part lists joints that place a rectangle by index with offsets and alpha.
 * Sprite pairs a model with a bitmap holder and rescales part durations. SlotPool keeps up to 100
 * models in Slot wrappers. The factory methods exist because these are inner classes and need an
 * enclosing instance.
 */
package app.engine;

public class ModelFactory {
	public class Part{
		public short originX, originY;
		short width, height,jointCount;
		short duration,alpha;
		/**
		 * Fixed capacity of 20 joints; clear drops the array, so a cleared part cannot be read
		 * again.
		 */
		public  Joint[] joints = new Joint[20];
		public Part(short originX,short originY,short width,short height,short jointCount,short duration,short alpha){
			this.originX=originX; this.originY=originY; this.width=width; this.height=height; this.jointCount=jointCount;
			this.duration = duration;
			this.alpha = alpha;
					}
		public void clear(){
			joints = null;
		}
	}
	public class Model{
		public int rectCount;
		public int partCount;
		public String name="";
		public Part[] parts;

		public int pointCount;
		public Rect2[] rects;
		
		public Point[] points;

		public void clear(){
			rects =null;
			points =null;
			// Walks only the first partCount entries, so parts must hold at least that many
			// non-null parts.
			for(int i=0;i<this.partCount;i++){
				parts[i].clear();
			}
			parts=null;

		}
	}
	public class Point{
		short firstFrame,lastFrame;
		public String label;
		public Point(short firstFrame,short lastFrame){
			this.firstFrame =firstFrame;this.lastFrame=lastFrame;
		}
	}
	public class Rect2{
		public short srcX,srcY,width,height;
		public Rect2(short srcX,short srcY,short width,short height){
			this.srcX=srcX; this.srcY=srcY; this.width=width; this.height=height;
		}
	}
	public class Sprite{ 
		public Model model;
		public BitmapHolder bitmap;
		int prevAnimIndex,animIndex;
		int loopCount,frameIndex;
		int frameTick;
		public void reset(){
			model=null;
			bitmap = null;
		}
		// a part with duration 0 gets value - 1; negative results are clamped to 0
		public void scaleAll(float value){
			for(int i=0;i<model.partCount;i++){
				// With value 2, a duration of 5 becomes 10 and a duration of 0 becomes 1; with value
				// 0.5, a duration of 0 stays 0.
				model.parts[i].duration = model.parts[i].duration==0? (short)(value-1) : (short)(value * model.parts[i].duration);
				if(model.parts[i].duration<0)model.parts[i].duration=0;
			}
		}
		public void scaleAt(int idx,float value){
			// Applies scaleAll's rule to one part: value 3 turns duration 0 into 2 and duration 4
			// into 12.
			model.parts[idx].duration = (short)(model.parts[idx].duration==0? (int)(value-1) :  (int) (value * model.parts[idx].duration));
			if(model.parts[idx].duration<0)model.parts[idx].duration=0;
			
		}
	}
	public class Joint{
		public short rectIndex, dx;
		public short dy, alphaFlag, alpha;
		public Joint(short rectIndex,short dx,short dy,short alphaFlag,short alpha){
			this.rectIndex=rectIndex; this.dx=dx; 
			this.dy=dy; this.alphaFlag=alphaFlag; 
			this.alpha=alpha; 
		}
	}
	public class Slot{
		public Model model;
		/**
		 * The slot must hold a model, because its clear is called without a null check.
		 */
		public void release(){
			this.model.clear();
			this.model=null;
			this.name="";
		}
		String name = "";
	}
	public class SlotPool{
		public int index;
		public Slot[] slots = new Slot[100];
		public void clear(){
			// Releases every non-null slot among all 100 and resets index, so the next add writes
			// slot 0.
			for(int i = 0;i<100;i++){
				if(slots[i] != null){
					slots[i].release();
					slots[i] = null;
				}
			}
			index = 0;
		}
		/**
		 * Writes only slots[index] and does not advance index, so repeated adds replace the same
		 * slot's model until the caller changes index.
		 */
		public void add(Model model){
			if(slots[index]==null)slots[index] = new Slot();
			slots[index].model = model;
		}
	}
	public Sprite createSprite(){
		return new Sprite();
	}
	public BitmapListener createCache(){
		return new BitmapListener();
	}
	public SlotPool createSlotPool(){
		return new SlotPool();
	}
}

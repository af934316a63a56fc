package app.engine;

public class ModelFactory {
	public class Part{
		public short originX, originY;
		short width, height,jointCount;
		short frameCount,alpha;
		public  Joint[] joints = new Joint[20];
		public Part(short x,short y,short width,short height,short anchorX,short scale,short alpha){
			this.originX=x; this.originY=y; this.width=width; this.height=height; this.jointCount=anchorX;
			this.frameCount = scale;
			this.alpha = alpha;
					}
		public void clear(){
			joints = null;
		}
	}
	/**
	 * clear drops the parts' joint arrays and every reference, so the model cannot be used
	 * afterwards.
	 */
	public class Model{
		public int version;
		public int partCount;
		public String name="";
		public Part[] parts;

		public int rectCount;
		public Rect2[] rects;
		
		public Point[] points;

		public void clear(){
			rects =null;
			points =null;
			// Assumes parts holds at least partCount entries, none null.
			for(int i=0;i<this.partCount;i++){
				parts[i].clear();
			}
			parts=null;

		}
	}
	public class Point{
		short firstFrame,lastFrame;
		public String label;
		public Point(short x,short y){
			this.firstFrame =x;this.lastFrame=y;
		}
	}
	public class Rect2{
		public short srcX,srcY,width,height;
		public Rect2(short left,short top,short right,short bottom){
			this.srcX=left; this.srcY=top; this.width=right; this.height=bottom;
		}
	}
	public class Sprite{ 
		public Model frame;
		public BitmapHolder parts;
		int prevAnimIndex,animIndex;
		int loopCount,frameIndex;
		int frameTick;
		public void reset(){
			frame=null;
			parts = null;
		}
		// a part with scale 0 gets value - 1; negative results are clamped to 0
		public void scaleAll(float value){
			for(int i=0;i<frame.partCount;i++){
				// With value 2, a scale of 5 becomes 10 and a scale of 0 becomes 1; with value
				// 0.5, a scale of 0 becomes 0 after clamping.
				frame.parts[i].frameCount = frame.parts[i].frameCount==0? (short)(value-1) : (short)(value * frame.parts[i].frameCount);
				if(frame.parts[i].frameCount<0)frame.parts[i].frameCount=0;
			}
		}
		public void scaleAt(int idx,float value){
			frame.parts[idx].frameCount = (short)(frame.parts[idx].frameCount==0? (int)(value-1) :  (int) (value * frame.parts[idx].frameCount));
			if(frame.parts[idx].frameCount<0)frame.parts[idx].frameCount=0;
			
		}
	}
	public class Joint{
		public short rectIndex, dx;
		public short dy, alphaFlag, alpha;
		public Joint(short fromPart,short toPart,short offsetX,short offsetY,short angle){
			this.rectIndex=fromPart; this.dx=toPart; 
			this.dy=offsetX; this.alphaFlag=offsetY; 
			this.alpha=angle; 
		}
	}
	public class Slot{
		public Model model;
		public void release(){
			this.model.clear();
			this.model=null;
			this.name="";
		}
		String name = "";
	}
	/**
	 * Holds up to 100 slots; add writes at index, which is never advanced here, so repeated adds
	 * replace the same slot until index is changed.
	 */
	public class SlotPool{
		public int index;
		public Slot[] slots = new Slot[100];
		public void clear(){
			for(int i = 0;i<100;i++){
				if(slots[i] != null){
					slots[i].release();
					slots[i] = null;
				}
			}
			index = 0;
		}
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

package app.engine;

public class ModelFactory {
	public class Part{
		public short x, y;
		short width, height,anchorX;
		short scale,alpha;
		public  Joint[] joints = new Joint[20];
		public Part(short x,short y,short width,short height,short anchorX,short scale,short alpha){
			this.x=x; this.y=y; this.width=width; this.height=height; this.anchorX=anchorX;
			this.scale = scale;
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
		short x,y;
		public String label;
		public Point(short x,short y){
			this.x =x;this.y=y;
		}
	}
	public class Rect2{
		public short left,top,right,bottom;
		public Rect2(short left,short top,short right,short bottom){
			this.left=left; this.top=top; this.right=right; this.bottom=bottom;
		}
	}
	public class Sprite{ 
		public Model frame;
		public BitmapHolder parts;
		int width,height;
		int left,top;
		int order;
		public void reset(){
			frame=null;
			parts = null;
		}
		// a part with scale 0 gets value - 1; negative results are clamped to 0
		public void scaleAll(float value){
			for(int i=0;i<frame.partCount;i++){
				// With value 2, a scale of 5 becomes 10 and a scale of 0 becomes 1; with value
				// 0.5, a scale of 0 becomes 0 after clamping.
				frame.parts[i].scale = frame.parts[i].scale==0? (short)(value-1) : (short)(value * frame.parts[i].scale);
				if(frame.parts[i].scale<0)frame.parts[i].scale=0;
			}
		}
		public void scaleAt(int idx,float value){
			frame.parts[idx].scale = (short)(frame.parts[idx].scale==0? (int)(value-1) :  (int) (value * frame.parts[idx].scale));
			if(frame.parts[idx].scale<0)frame.parts[idx].scale=0;
			
		}
	}
	public class Joint{
		public short fromPart, toPart;
		public short offsetX, offsetY, angle;
		public Joint(short fromPart,short toPart,short offsetX,short offsetY,short angle){
			this.fromPart=fromPart; this.toPart=toPart; 
			this.offsetX=offsetX; this.offsetY=offsetY; 
			this.angle=angle; 
		}
	}
	public class Slot{
		public Model model;
		public void release(){
			this.model.clear();
			this.model=null;
			this.label="";
		}
		String label = "";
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

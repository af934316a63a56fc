/*
 * Holds one sprite's images and screen rectangle. layout takes an anchor point and alignment bits,
 * then derives the edges, center and start point from them. It also resets the frame, the pressed
 * and previous images, the margins and the blend mode.
 */
package app.engine;

import android.graphics.PorterDuffXfermode;

/**
 * Sprite data structure. 
 * 
 */
public class Sprite {

	public int id;
	public int frame;
	public boolean active;
	public BitmapHolder normalImage;
	public int left , top, right , bottom , centerX , centerY , alignFlags , pivotFlags;
	int halfWidth , halfHeight;
	public boolean mirrored=false;
	public int[] margins= new int[4];
	// width x height
	public int width;
	public int height;
	public int x;
	public int y;
	public int startX;
	public int startY;
	public BitmapHolder prev;
	public BitmapHolder pressedImage;
	public BitmapHolder currentImage;
	public int frameCount;
	public PorterDuffXfermode xfermode;

	int alignShiftX;
	int alignShiftY;
	public void layout(int id,int x,int y,int width,int height,int alignment, BitmapHolder normalImage){
		this.id=id;
		this.active=true;
		this.normalImage=normalImage;
		// The image's extra size is added first, so the alignment shift and the edges below use
		// the enlarged size.
		if (normalImage!=null) {
			width+=normalImage.extraWidth;
			height+=normalImage.extraHeight;
		}
		this.x=x;this.y=y;
		alignShiftX=0;alignShiftY=0;
		// horizontal alignment bits
		switch( alignment&3 ){
			// Centered horizontally: with x=100 and width=40, left becomes 80 and right 120,
			// alignShiftX is 20, and this.x gets back the anchor 100. Alignment values 0 and 3
			// apply no shift.
			case 1:x-=(width/2);
				alignShiftX=width/2;this.x=x+(width/2);
				break;
			case 2:x-=width; alignShiftX=width;    break;
		}

		// vertical alignment bits
		switch( (alignment>>2)&3 ){
			// Bits 2-3 of alignment choose the vertical shift. For example, alignment 4 gives
			// (4>>2)&3 = 1, which centers the sprite around y.
			case 1:y-=(height/2); alignShiftY=height/2;
				break;
			case 2:y-=height;	  alignShiftY=height;	
				break;
		}
		halfWidth=width/2;
		halfHeight=height/2;
		this.alignFlags=alignment;
		this.left=x;this.top=y;this.width=width;this.height=height;
		this.right =x+width;this.bottom=y+height;
		this.centerX=halfWidth+x; this.centerY=halfHeight+y;
		frameCount=1;
		currentImage=this.normalImage;
		startX=x;startY=y;
		prev=pressedImage=null;
		frame=0;
		this.xfermode=SpriteCanvas.screenMode;
		margins[0]=margins[1]=margins[2]=margins[3]=0;
	}  
};

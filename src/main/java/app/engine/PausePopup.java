/*
 * Shows a pause popup inflated from a layout into a ViewGroup supplied by the caller, with
 * background, title and yes/no images. getInstance keeps one shared popup per context. A click
 * passes the clicked view's id to the Handler; with no handler, only a background tap counts, and
 * it closes the popup. dismiss clears the shared instance and detaches the view, so show must have
 * attached it first.
 */
package app.engine;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

public class PausePopup implements View.OnClickListener{
	Handler handler;
	
	View root;

	ImageView titleImage;
	RelativeLayout background;
	ImageView yesButton;
	ImageView noButton;
	Context context;
	
	public static PausePopup instance;
	/**
	 * Returns the existing popup if one exists for the same context, ignoring the new images and
	 * handler, until dismiss clears it; a popup of another context is replaced.
	 */
	public static PausePopup getInstance(Context context,int bg,int title,int yes,int no,Handler handler){
		if(instance!=null && instance.context==context)return instance;
		instance = new PausePopup(context);
		instance.setImages(bg,title,yes,no,handler);
		return instance;
	}
	public PausePopup(Context context)
	{
		init(context);
	}
	/**
	 * Takes drawable resource ids; a null handler switches onClick to tap-to-close.
	 */
	public void setImages(int bg,int title,int yes,int no,Handler handler){
		background.setBackgroundResource(bg);
		titleImage.setImageResource(title);
		yesButton.setImageResource(yes);
		noButton.setImageResource(no);
		this.handler = handler;
	}
	void init(Context context){
		this.context = context;
		// Inflated with no parent so that show can attach it to any container later.
		root = LayoutInflater.from(this.context).inflate(LayoutIds.common_pop_pause, null);
		background = (RelativeLayout) root.findViewById(ResourceIds.cpop_bg);
		titleImage = (ImageView)root.findViewById(ResourceIds.cpop_title);
		yesButton = (ImageView)root.findViewById(ResourceIds.cpop_yes);
		noButton = (ImageView)root.findViewById(ResourceIds.cpop_no);
		
		// The root listens too, so a tap outside the buttons also reaches onClick.
		root.findViewById(ResourceIds.cpop_root).setOnClickListener(this);
		yesButton.setOnClickListener(this);
		noButton.setOnClickListener(this);
	}
	public void show(ViewGroup dv){
		// Skips the add when the view is already attached, so calling show twice does not add it a
		// second time.
		if(root.getParent() == null){
			dv.addView(root);
		}
		Log.d("PAUSEPOP","p="+root.getParent());
	}
	public void dismiss(){
		
		instance = null;
		((ViewManager) root.getParent()).removeView(root);
		
	}
	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		Log.d("PAUSEPOP","finalize : ");
	}
	@Override
	public void onClick(View v) {
		Log.d("PAUSEPOP","v:"+v.getId());
		// without a handler, a tap on the background closes the popup
		if(handler == null){
			if(v.getId() == ResourceIds.cpop_root)dismiss();
			return ;
		}
		// what carries the clicked view's resource id, so the handler tells yes, no and background
		// apart by that id.
		Message m = new Message();
		m.what=v.getId();
		handler.sendMessage(m);
	}
	
	
}

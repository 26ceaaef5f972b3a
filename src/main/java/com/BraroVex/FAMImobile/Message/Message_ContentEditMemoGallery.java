/*
 * A Gallery that turns any fling with horizontal velocity into a single-item step by sending a
 * left or right key press. An optional FlingControll listener is told about the fling before the
 * selection moves.
 */
package com.BraroVex.FAMImobile.Message;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.Gallery;
import android.widget.TextView;

/**
 * 為了可以讓Gallery拖曳的動作與點選的動作區分開，加入OnFling的事件
 */
public class Message_ContentEditMemoGallery extends Gallery {
	private TextView CenterClick;
	private FlingControll flingControll;
	public final String TAG = "Message_ContentEditMemoGallery";

	public Message_ContentEditMemoGallery(Context context) {
		super(context);
	}
	
	public Message_ContentEditMemoGallery(Context context, AttributeSet attrs){
		super(context, attrs);
	}
	
	public Message_ContentEditMemoGallery(Context context, AttributeSet attrs, int defStyle){
		super(context, attrs, defStyle);
	}
	
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		//以方向鍵左/右(21/22)一次只移動一格
		if(velocityX > 0){
                    Log.d(TAG,"往左邊滑動 ");   
                    if(flingControll != null)
                    	flingControll.onFling();
                    super.onKeyDown(21, null);
        }else if(velocityX < 0){
                    Log.d(TAG,"往右邊滑動 ");   
                    if(flingControll != null)
                    	flingControll.onFling();
                    super.onKeyDown(22, null);
        }
		// Returning false without calling super.onFling skips the Gallery's own momentum scroll,
		// so only the key press moves the selection.
		return false;
	}
	
	public void setFlingControll(FlingControll flingControll){
		this.flingControll = flingControll;
	}
	
	interface FlingControll{
		public void onFling();
	}

}

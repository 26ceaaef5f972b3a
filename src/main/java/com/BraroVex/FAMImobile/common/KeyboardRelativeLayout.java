/*
 * Watches its own size changes and reports a two-state status to one registered listener. The
 * tallest height seen is kept in maxH: a height equal to it reports STATUS_SHOW, a smaller one
 * reports STATUS_HIDE, and a status equal to the last one reported is not sent again.
 */
package com.BraroVex.FAMImobile.common;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.RelativeLayout;

public class KeyboardRelativeLayout extends RelativeLayout{

	private final String TAG = "KeyboardRelativeLayout";
	private int maxH;
	private OnKeyboardIsShowListener.Status keyboardStatus;
	
	public KeyboardRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	private OnKeyboardIsShowListener mOnKeyboardIsShowListener;
	public void setOnKeyboardIsShowListener(OnKeyboardIsShowListener mOnKeyboardIsShowListener){
		this.mOnKeyboardIsShowListener = mOnKeyboardIsShowListener;
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
	    super.onSizeChanged(w, h, oldw, oldh);
	    Log.v(TAG, "onSizeChanged w=" + w + ", h=" + h + ", oldw=" + oldw + ", oldh=" + oldh);
	    // Heights are tracked only while a listener is set, and keyboardStatus starts null, so the
	    // first size change always reports.
	    if(mOnKeyboardIsShowListener!=null){
	    	if(h>maxH)
	    		maxH = h;
	    	if(h==maxH){
	    		if(keyboardStatus==OnKeyboardIsShowListener.Status.STATUS_SHOW)
			    	return;
	    		keyboardStatus =  OnKeyboardIsShowListener.Status.STATUS_SHOW;
	    	}else{
	    		if(keyboardStatus==OnKeyboardIsShowListener.Status.STATUS_HIDE)
			    	return;
	    		keyboardStatus =  OnKeyboardIsShowListener.Status.STATUS_HIDE;
	    	}
	    	
	    	mOnKeyboardIsShowListener.OnStatusChange(keyboardStatus);
	    }
	    
	}
	
	
}

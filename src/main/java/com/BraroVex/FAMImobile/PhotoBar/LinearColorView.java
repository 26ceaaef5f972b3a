/*
 * Paints equal-height horizontal colour bands stacked top to bottom, one per entry of the array
 * given to SetColor, sized by the width and height recorded in onMeasure.
 */
package com.BraroVex.FAMImobile.PhotoBar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class LinearColorView extends View {
	float measuredHeight=0;
	float measuredWidth=0;
	String TAG="LinearColorView";
	int[] colors=null;
	public LinearColorView(Context context) {
		super(context);
	}
	public LinearColorView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public LinearColorView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}	
	/**
	 * Records the offered size only for EXACTLY or AT_MOST specs; under UNSPECIFIED the previous
	 * values stay, and they start at 0, which leaves every band empty.
	 */
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {  
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);  
        //Get the width measurement  
        int specMode_width = MeasureSpec.getMode(widthMeasureSpec);  
        
        //Get the height measurement  
        int specMode_hight = MeasureSpec.getMode(heightMeasureSpec);
           
        switch (specMode_width) {  
		case MeasureSpec.EXACTLY:
		case MeasureSpec.AT_MOST: 			
	        //Get the actual set width  
	        measuredWidth = MeasureSpec.getSize(widthMeasureSpec);  
		default:
			break;
		}
        switch (specMode_hight) {  
		case MeasureSpec.EXACTLY:
		case MeasureSpec.AT_MOST: 			
	        //Get the actual set height  
	        measuredHeight = MeasureSpec.getSize(heightMeasureSpec);  
		default:
			break;
		} 
	} 
	@Override
	public void draw(Canvas canvas) {
		canvas.drawColor(Color.TRANSPARENT);
		if(colors!=null&&colors.length>0)	
		{
			Paint mPaint = new Paint();
			for(int i=0;i<colors.length;i++){
				mPaint.setColor(colors[i]);
				// Band i spans height*i/n to height*(i+1)/n across the full width; for a height of
				// 300 and three colours the bands cover 0–100, 100–200 and 200–300.
				canvas.drawRect(0, (float) (0+((measuredHeight*i)/(colors.length))), measuredWidth, (float) ((measuredHeight*(i+1))/(colors.length)), mPaint);
			}			
		}
		// The bands are painted first, so anything the base class draws lands on top of them.
		super.draw(canvas);
	}
	public void SetColor(int []color)
	{
		// The array is kept by reference, and invalidate schedules a redraw with the new bands.
		this.colors=color;
		invalidate();
	}
}

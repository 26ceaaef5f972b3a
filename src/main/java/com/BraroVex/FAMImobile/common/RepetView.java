/*
 * Custom view that tiles the bitmap from the first attribute of the Picker styleable down its
 * height, stretching each copy to the full width, then runs normal view drawing on top.
 */
package com.BraroVex.FAMImobile.common;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.BraroVex.FAMImobile.R;

import java.lang.ref.SoftReference;

public class RepetView extends View{
	private Drawable background;
	public RepetView(Context context, AttributeSet attrs) {
		super(context, attrs);
		//获得自定义属性
		TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.Picker);
		background = typedArray.getDrawable(0);
		typedArray.recycle();
	}

	//重复背景
	@Override
	protected void onDraw(Canvas canvas) {
		if(background!=null){
			canvas.save();
			//获得Bitmap
			SoftReference<Bitmap> bitmap = new SoftReference<Bitmap>(((BitmapDrawable)background).getBitmap());
			Paint p = new Paint(Paint.FILTER_BITMAP_FLAG);
			// Rounds up so the bottom is covered: height 250 with a 100-pixel bitmap gives 2 + 1 =
			// 3 tiles, the last one running past the edge.
			int count = getHeight()/bitmap.get().getHeight() + (getHeight()%bitmap.get().getHeight()==0?0:1);
			for(int i = 1;i<=count;i++){
				canvas.drawBitmap(bitmap.get(), null, new Rect(0, bitmap.get().getHeight() * (i-1),getWidth(),bitmap.get().getHeight() * i), p);
			}
			canvas.restore();
		}
		super.onDraw(canvas);
	}
}

/*
 * Shows three source bitmaps as centre crops inside a themed dialog, with captions beside them.
 * The caller passes the bitmaps to setpiclist2 before the dialog is first shown, because onCreate
 * builds the views and crops at once. Each cropCenter method picks a crop size from the exact
 * screen width and hands a centred rectangle to dividePart. dividePart copies that region into a
 * new bitmap kept in a shared field, and setview reads that field right after each crop. Captions
 * are set through setStoryToast2 only once the views exist, and dismiss recycles the three source
 * bitmaps.
 */
package com.BraroVex.FAMImobile.Gallery;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.widget.ImageView;
import android.widget.TextView;

import com.BraroVex.FAMImobile.R;

public class GallerySlideshowDialogItemTwo extends Dialog{
	
	/**
	 * Must be an Activity, since onCreate casts it to read the display metrics.
	 */
	private Context mContext;
	private ImageView iv_item1;
	private ImageView iv_item2;
	private ImageView iv_item3;
	private TextView tv_item1;
	private TextView tv_item2;
	private TextView tv_item3;
	private TextView tv_item4;
	private TextView tv_item5;
	private TextView tv_item6;
	private BitmapFactory.Options	optsItem22;
	private DisplayMetrics dm;
	/**
	 * Source images from setpiclist2; they stay null until it is called, and cropping a null one
	 * throws.
	 */
	private Bitmap bitmap1 = null;
	private Bitmap bitmap2 = null;
	private Bitmap bitmap3 = null;
	/**
	 * Shared output of dividePart; each crop replaces it, so it only holds the latest result.
	 */
	private Bitmap croppedImageItem22 = null;
	private Resources res = null;
	/**
	 * Crop size and top-left offset, rewritten by every cropCenter call.
	 */
	private int dstWidth = 0;
	private int dstHeight = 0;
	private int startWidth;
	private int startHeight;
	private Rect src = null;
	private Canvas canvas = null;

	public GallerySlideshowDialogItemTwo(Context context , int theme) 
	{
		super(context, theme);
		mContext = context;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cell_slideshow_item2);
		// Metrics are read once here; the cropCenter methods compare widthPixels against exact
		// values only.
		dm = new DisplayMetrics();
		((Activity) mContext).getWindowManager().getDefaultDisplay().getMetrics(dm);		
		res = mContext.getResources();
		iv_item1 = (ImageView) findViewById(R.id.cell_slideshow_item2_ivitem1);
		iv_item2 = (ImageView) findViewById(R.id.cell_slideshow_item2_ivitem2);
		iv_item3 = (ImageView) findViewById(R.id.cell_slideshow_item2_ivitem3);
		tv_item1 = (TextView)findViewById(R.id.cell_slideshow_item2_tvitem1);
		tv_item2 = (TextView)findViewById(R.id.cell_slideshow_item2_tvitem2);
		tv_item3 = (TextView)findViewById(R.id.cell_slideshow_item2_tvitem3);
		tv_item4 = (TextView)findViewById(R.id.cell_slideshow_item2_tvitem4);
		tv_item5 = (TextView)findViewById(R.id.cell_slideshow_item2_tvitem5);
		tv_item6 = (TextView)findViewById(R.id.cell_slideshow_item2_tvitem6);
		// Runs on the first show, so setpiclist2 must already have supplied all three bitmaps.
		setview() ;
	}
	private void setview() 
	{		
		 optsItem22 = new BitmapFactory.Options();
		 optsItem22.inSampleSize = 10;
		 optsItem22.inPurgeable = true;
		 // Each crop is shown before the next one overwrites croppedImageItem22; doing the crops
		 // first would put the third image in all three views.
		 cropCenter1(bitmap1);
		 iv_item1.setImageBitmap(croppedImageItem22);
		 cropCenter2(bitmap2);
		 iv_item2.setImageBitmap(croppedImageItem22);
		 cropCenter3(bitmap3);
		 iv_item3.setImageBitmap(croppedImageItem22);
	}
	private Bitmap cropCenter1(Bitmap bm)
    {
	        // Only exact matches count, so a width such as 800 falls through to the else branch.
	        if(dm.widthPixels == 720)
	        {
	        	dstWidth = 440;
	        	dstHeight = 320;
	        }
	        else if(dm.widthPixels == 600 || dm.widthPixels == 540)
	        {
	        	// Text sizes change only for widths 540, 600 and 480; other widths keep the
	        	// layout's sizes.
	        	tv_item1.setTextSize(13);
	        	tv_item2.setTextSize(10);
	        	tv_item3.setTextSize(13);
	        	tv_item4.setTextSize(10);
	        	tv_item5.setTextSize(13);
	        	tv_item6.setTextSize(10);
	        	dstWidth = 325;
	        	dstHeight= 225;
	        }
	        else if(dm.widthPixels == 480)
	        {
	        	tv_item1.setTextSize(15);
	        	tv_item2.setTextSize(12);
	        	tv_item3.setTextSize(15);
	        	tv_item4.setTextSize(12);
	        	tv_item5.setTextSize(15);
	        	tv_item6.setTextSize(12);
	        	dstWidth = 285;
	        	dstHeight = 185;
	        }
	        else
	        {
	        	dstWidth = 325;
	        	dstHeight= 225;
	        }
        // Example at width 720 with a 1000x800 bitmap: 440x320 gives offsets (1000-440)/2 = 280
        // and (800-320)/2 = 240. A bitmap smaller than the crop gives negative offsets.
        startWidth = (bm.getWidth() - dstWidth) / 2;
        startHeight = (bm.getHeight() - dstHeight) / 2;
 
        // Right and bottom are start plus size, so the rectangle is exactly dstWidth by dstHeight.
        src = new Rect(startWidth, startHeight, startWidth + dstWidth,
                startHeight + dstHeight);
        return(dividePart(bm, src));
    }
	private Bitmap cropCenter2(Bitmap bm)
    {
	        if(dm.widthPixels == 720)
	        {
	        	dstWidth = 270;
	        	dstHeight = 270;
	        }
	        else if(dm.widthPixels == 600 || dm.widthPixels == 540)
	        {
	        	dstWidth = 260;
	        	dstHeight= 260;
	        }
	        else if(dm.widthPixels == 480)
	        {
	        	dstWidth = 205;  
	        	dstHeight = 205;    
	        }
	        else
	        {
	        	dstWidth = 260;
	        	dstHeight= 260;
	        }
        startWidth = (bm.getWidth() - dstWidth) / 2;
        startHeight = (bm.getHeight() - dstHeight) / 2;
 
        src = new Rect(startWidth, startHeight, startWidth + dstWidth,
                startHeight + dstHeight);
        return(dividePart(bm, src));
    }
	private Bitmap cropCenter3(Bitmap bm)
    {
	        if(dm.widthPixels == 720)
	        {
	        	dstWidth = 410;
	        	dstHeight = 410;
	        }
	        else if(dm.widthPixels == 600 || dm.widthPixels == 540)
	        {
	        	dstWidth = 360;
	        	dstHeight= 360;
	        }
	        else if(dm.widthPixels == 480)
	        {
	        	dstWidth = 330;  
	        	dstHeight = 330;    
	        }
	        else
	        {
	        	// Unlike the other branches, this fallback crop is not square.
	        	dstWidth = 240;
	        	dstHeight= 300;
	        }
        startWidth = (bm.getWidth() - dstWidth) / 2;
        startHeight = (bm.getHeight() - dstHeight) / 2;
 
        src = new Rect(startWidth, startHeight, startWidth + dstWidth,
                startHeight + dstHeight);
        return(dividePart(bm, src));
    }
 
    /**
     * Copies the src region of bmp into a new bitmap the size of that region, stores it in
     * croppedImageItem22 and returns it.
     */
    private Bitmap dividePart(Bitmap bmp, Rect src) 
    {           
        int width = src.width();
        int height = src.height();
 
        Rect des = new Rect(0, 0, width, height);
        croppedImageItem22 = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);
        canvas = new Canvas(croppedImageItem22);
        // src and des have the same size, so pixels copy one to one with no scaling, and a null
        // Paint draws with default settings.
        canvas.drawBitmap(bmp, src, des, null);
 
        return croppedImageItem22;
    }
	@Override
	public void dismiss() 
	{			
		super.dismiss();
		// The bitmaps are recycled here, so the caller must not draw them after dismiss.
		if(bitmap1 != null)
		{
			bitmap1.recycle();
		}
		if(bitmap2 != null)
		{
			bitmap2.recycle();
		}
		if(bitmap3 != null)
		{
			bitmap3.recycle();
		}
	}
	
	

		/**
		 * Stores only the references; call this before the first show, and the dialog recycles
		 * these bitmaps on dismiss.
		 */
		public void setpiclist2(Bitmap bm1, Bitmap bm2, Bitmap bm3) 
		{
			bitmap1 = bm1;
			bitmap2 = bm2;
			bitmap3 = bm3;
		}

	    /**
	     * Fills only the first, third and fifth text views. The fields are null until onCreate, so
	     * call this after the dialog is shown.
	     */
	    public void setStoryToast2(String path1, String path2, String path3) 
	    {
	    	tv_item1.setText(path1);
	    	tv_item3.setText(path2);
	    	tv_item5.setText(path3);
		}

	
}

/*
 * Shows four photos, each cut from the centre of a bitmap the caller supplies, at a size chosen by
 * the exact screen width, next to eight text views. setpiclist3 must run before the dialog is
 * created, because onCreate passes the stored bitmaps through setview to the four cropCenter
 * methods and on to dividePart, which draws each crop into a new bitmap. The crop methods share
 * dstWidth, dstHeight, startWidth, startHeight and src as scratch fields, overwritten on every
 * call. Captions are set afterwards through setStoryToast3, and dismiss recycles the source
 * bitmaps once the window is closed.
 */
package com.BraroVex.FAMImobile.Gallery;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.widget.ImageView;
import android.widget.TextView;

import com.BraroVex.FAMImobile.R;

public class GallerySlideshowDialogItemThree extends Dialog {
    private DisplayMetrics dm;
    private  ImageView item1,item2,item3,item4;
    private  TextView tv1,tv2,tv3,tv4,tv5,tv6,tv7,tv8;
    private Bitmap bitmap1 = null,bitmap2 = null,bitmap3 = null,bitmap4 = null,croppedImage = null;
    private Resources res = null;
    private int dstWidth = 0,dstHeight = 0;  
    private Rect src = null;	
    
    private Canvas canvas = null;
    
    /**
     * Must be an Activity, because onCreate casts it to reach the window manager.
     */
    private Context mContext;
    private int startWidth,startHeight;
    
    public GallerySlideshowDialogItemThree(Context context,int theme){
    	super(context,theme);
    	mContext = context;
    }
    
    @Override
	    protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.cell_slideshow_item3);
			dm = new DisplayMetrics();
			((Activity)mContext).getWindowManager().getDefaultDisplay().getMetrics(dm); 
			item1 =(ImageView)findViewById(R.id.cell_slideshow_item3_ivitem1);
			item2 = (ImageView)findViewById(R.id.cell_slideshow_item3_ivitem2);
			item3 = (ImageView)findViewById(R.id.cell_slideshow_item3_ivitem3);
			item4 = (ImageView)findViewById(R.id.cell_slideshow_item3_ivitem4);
			tv1 = (TextView)findViewById(R.id.cell_slideshow_item3_tvitem1);
			tv2 = (TextView)findViewById(R.id.cell_slideshow_item3_tvitem2);
			tv3 = (TextView)findViewById(R.id.cell_slideshow_item3_tvitem3);
			tv4 = (TextView)findViewById(R.id.cell_slideshow_item3_tvitem4);
			tv5 = (TextView)findViewById(R.id.cell_slideshow_item3_tvitem5);
			tv6 = (TextView)findViewById(R.id.cell_slideshow_item3_tvitem6);
			tv7 = (TextView)findViewById(R.id.cell_slideshow_item3_tvitem7);
			tv8 = (TextView)findViewById(R.id.cell_slideshow_item3_tvitem8);
			res = mContext.getResources();

			// setview crops bitmap1 to bitmap4 as they are at this moment, so calls to setpiclist3
			// after this point never reach the screen.
			setview();
			
	}
	
	private void setview(){
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inSampleSize = 5;
		
	    opts.inPurgeable = true;
	    
		croppedImage = cropCenter1(bitmap1);
		item1.setImageBitmap(croppedImage);
		
		croppedImage = cropCenter2(bitmap2);
		item2.setImageBitmap(croppedImage);
		
		croppedImage = cropCenter3(bitmap3);
		item3.setImageBitmap(croppedImage);

		croppedImage = cropCenter4(bitmap4);
		item4.setImageBitmap(croppedImage);
	}
	
	// Crops the centre of the bitmap to the size used for this screen width
	private Bitmap cropCenter1(Bitmap bm){
		// Width 800 matches here but not in cropCenter2 to cropCenter4, where it takes the else
		// sizes. The 540/600 and 480 branches also set the text sizes of all eight text views.
		if((dm.widthPixels == 720)||(dm.widthPixels == 800)){
			dstWidth = 640;
			dstHeight = 315;
		}else if((dm.widthPixels == 600)||(dm.widthPixels == 540)){
			dstWidth = 540;
			dstHeight = 235;
			tv1.setTextSize(13);
			tv2.setTextSize(10);
			tv3.setTextSize(13);
			tv4.setTextSize(10);
			tv5.setTextSize(13);
			tv6.setTextSize(10);
			tv7.setTextSize(13);
			tv8.setTextSize(10);
		}else if(dm.widthPixels == 480){
			dstWidth = 420;
			dstHeight = 170;
			tv1.setTextSize(15);
			tv2.setTextSize(12);
			tv3.setTextSize(15);
			tv4.setTextSize(12);
			tv5.setTextSize(15);
			tv6.setTextSize(12);
			tv7.setTextSize(15);
			tv8.setTextSize(12);
		}else{
			dstWidth = 540;
			dstHeight = 195;
		}
		if(bm == null||bm.getWidth()==0){
			bm = BitmapFactory.decodeResource(res, R.drawable.photo_nor);
		}
		// A 900x600 bitmap on a 480-pixel screen gives startWidth (900-420)/2 = 240 and
		// startHeight (600-170)/2 = 215, so src is (240,215)-(660,385).
		startWidth = (bm.getWidth()-dstWidth)/2;
		startHeight = (bm.getHeight() - dstHeight)/2;;
		src = new Rect(startWidth,startHeight,startWidth+dstWidth,startHeight+dstHeight);
		return dividePart(bm, src);
	}

	private Bitmap cropCenter2(Bitmap bm){
		// Only 720 matches here, so an 800-pixel screen falls to the else branch and gets 240x180.
		if((dm.widthPixels == 720)){
			dstWidth = 320;
			dstHeight = 215;
		}else if((dm.widthPixels == 600)||(dm.widthPixels == 540)){
			dstWidth = 240;
			dstHeight = 180;
		}else if(dm.widthPixels == 480){
			dstWidth = 210;
			dstHeight = 130;
		}else{
			dstWidth = 240;
			dstHeight = 180;
		}
		if(bm ==null||bm.getWidth()==0){
			bm = BitmapFactory.decodeResource(res, R.drawable.photo_nor);
		}
		startWidth = (bm.getWidth()-dstWidth)/2;
		startHeight = (bm.getHeight() - dstHeight)/2;;
		src = new Rect(startWidth,startHeight,startWidth+dstWidth,startHeight+dstHeight);
		return dividePart(bm,src);
	}
	
	private Bitmap cropCenter3(Bitmap bm){
		if((dm.widthPixels == 720)){
			dstWidth = 320;
			dstHeight = 215;
		}else if((dm.widthPixels == 600)||(dm.widthPixels == 540)){
			dstWidth = 240;
			dstHeight = 180;
		}else if(dm.widthPixels == 480){
			dstWidth = 210;
			dstHeight = 130;
		}else{
			dstWidth = 240;
			dstHeight = 180;
		}
		if(bm == null||bm.getWidth()==0){
			bm = BitmapFactory.decodeResource(res, R.drawable.photo_nor);
		}
		
		startWidth = (bm.getWidth()-dstWidth)/2;
		startHeight = (bm.getHeight() - dstHeight)/2;;
		src = new Rect(startWidth,startHeight,startWidth+dstWidth,startHeight+dstHeight);
		return dividePart(bm,src);
	}
	
	/**
	 * Uses the same sizes as cropCenter1 but without the text-size changes, so the first and
	 * fourth photos come out the same size.
	 */
	private Bitmap cropCenter4(Bitmap bm){
		if((dm.widthPixels == 720)){
			dstWidth = 640;
			dstHeight = 315;
		}else if((dm.widthPixels == 600)||(dm.widthPixels == 540)){
			dstWidth = 540;
			dstHeight = 235;
		}else if(dm.widthPixels == 480){
			dstWidth = 420;
			dstHeight = 170;
		}else{
			dstWidth = 540;
			dstHeight = 195;
		}
		if(bm== null||bm.getWidth()==0){
			bm = BitmapFactory.decodeResource(res, R.drawable.photo_nor);
		}
		
		startWidth = (bm.getWidth()-dstWidth)/2;
		startHeight = (bm.getHeight() - dstHeight)/2;;
		src = new Rect(startWidth,startHeight,startWidth+dstWidth,startHeight+dstHeight);
		return dividePart(bm,src);
	}
	
	
	// Copies the src region of bmp into a new bitmap of the same size
	private Bitmap dividePart(Bitmap bmp,Rect src){
		int width = src.width();
		int height = src.height();
		
		Rect des = new Rect(0,0,width,height);   
		
		// Each crop is a new bitmap exactly the size of src, so on a 720-pixel screen the first
		// photo is always 640x315 whatever the source size.
		croppedImage = Bitmap.createBitmap(width, height, Config.RGB_565);
		canvas = new Canvas(croppedImage);
		canvas.drawBitmap(bmp, src, des, null);
		return croppedImage;
	}    
	
	@Override
	public void dismiss(){
		// Recycling happens after the window is dismissed, so the source bitmaps are released only
		// once the dialog is gone; the caller must not draw them afterwards.
		super.dismiss();
		if(bitmap1!=null){
			bitmap1.recycle();
		}
		if(bitmap2!=null){
			bitmap2.recycle();
		}
		if(bitmap3!=null){
			bitmap3.recycle();
		}
		if(bitmap4!=null){
			bitmap4.recycle();
		}
	}
	
	public void setpiclist3(Bitmap bm1,Bitmap bm2,Bitmap bm3,Bitmap bm4){
		bitmap1 = bm1;
		bitmap2 = bm2;
		bitmap3 = bm3;
		bitmap4 = bm4;
	}
	
	public void setStoryToast3(String t1,String t2,String t3,String t4){
		// Throws NullPointerException if called before onCreate, since the views are looked up
		// there. The fourth caption goes to tv8, and tv1, tv2, tv4 and tv6 are left as they are.
		tv3.setText(t1);
		tv5.setText(t2);
		tv7.setText(t3);
		tv8.setText(t4);
	}
}

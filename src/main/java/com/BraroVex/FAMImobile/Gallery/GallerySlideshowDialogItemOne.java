/*
 * Shows four photos, each cut from the centre of a bitmap the caller supplies, at a size chosen by
 * the exact screen width in pixels, next to text views whose sizes and captions the dialog also
 * sets. The caller passes the bitmaps through setpiclist1 before the dialog is created, because
 * onCreate reads them at once: setView hands each one to its own cropCenter method and then to
 * dividePart. The crop methods share dstWidth, dstHeight, startWidth, startHeight and src as
 * scratch fields and overwrite them on every call. Captions go in through setStoryToast1 after
 * creation, and dismiss recycles the four source bitmaps.
 */
package com.BraroVex.FAMImobile.Gallery;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.BraroVex.FAMImobile.R;

public class GallerySlideshowDialogItemOne extends Dialog {
    private DisplayMetrics dm;
    private  ImageView item1,item2,item3,item4;
    private  TextView tv1,tv2,tv3,tv4,tv5,tv6,tv7,tv8,tv9;
    /**
     * croppedImage holds only the latest crop; each ImageView keeps its own reference to the
     * bitmap it was given.
     */
    private Bitmap bitmap1 = null,bitmap2 = null,bitmap3 = null,bitmap4 = null,croppedImage = null;
    private Resources res = null;
    /**
     * Target crop size. Every cropCenter call rewrites it before reading it, so its value only
     * means something within one call.
     */
    private int dstWidth = 0,dstHeight = 0;  
    private Rect src = null;	
    Window win;
    
    private Canvas canvas = null;
    
    /**
     * onCreate casts this to Activity, so the context passed in must be an Activity or creation
     * throws ClassCastException.
     */
    private Context mContext;
    private int startWidth,startHeight;
    
    public GallerySlideshowDialogItemOne(Context context,int theme){
    	super(context,theme);
    	mContext = context;
    }
    @Override
	    protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.cell_slideshow_item1);
			((Activity) mContext).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			dm = new DisplayMetrics();
			((Activity)mContext).getWindowManager().getDefaultDisplay().getMetrics(dm); 
			item1 =(ImageView)findViewById(R.id.cell_slideshow_item_ivitem1);
			item2 = (ImageView)findViewById(R.id.cell_slideshow_item_ivitem2);
			item3 = (ImageView)findViewById(R.id.cell_slideshow_item_ivitem3);
			item4 = (ImageView)findViewById(R.id.cell_slideshow_item_ivitem4);
			tv1 = (TextView)findViewById(R.id.cell_slideshow_item_tvitem1);
			tv2 = (TextView)findViewById(R.id.cell_slideshow_item_tvitem2);
			tv3 = (TextView)findViewById(R.id.cell_slideshow_item_tvitem3);
			tv4 = (TextView)findViewById(R.id.cell_slideshow_item_tvitem4);
			tv5 = (TextView)findViewById(R.id.cell_slideshow_item_tvitem5);
			tv6 = (TextView)findViewById(R.id.cell_slideshow_item_tvitem6);
			tv7 = (TextView)findViewById(R.id.cell_slideshow_item_tvitem7);
			tv8 = (TextView)findViewById(R.id.cell_slideshow_item_tvitem8);
			tv9 = (TextView)findViewById(R.id.cell_slideshow_item_tvitem9);
			res = mContext.getResources();
			
			// setView reads bitmap1 to bitmap4 here, so setpiclist1 must be called before the
			// dialog is shown; later calls do not change the displayed images.
			setView();
			setanim();
			
	}
	
	private void setView(){
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inSampleSize = 3;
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
		// Only exact widths match, so any other width, such as 1080, takes the else branch sizes.
		if((dm.widthPixels == 720)||(dm.widthPixels == 800)){
			dstWidth = 640;
			dstHeight = 360;
		}else if((dm.widthPixels == 600)||(dm.widthPixels == 540)){
			dstWidth = 540;
			dstHeight = 250;
		}else if(dm.widthPixels == 480){
			dstWidth = 420;
			dstHeight = 210;
		}else{
			dstWidth = 540;
			dstHeight = 250;
		}
		// A null or zero-width bitmap is replaced by the placeholder drawable, so every slot shows
		// an image.
		if(bm == null||bm.getWidth()==0){
			bm = BitmapFactory.decodeResource(res, R.drawable.photo_nor);
		}
		// Centres the crop using integer division. A 1280x720 bitmap on a 720-pixel screen gives
		// startWidth (1280-640)/2 = 320 and startHeight (720-360)/2 = 180, so src is
		// (320,180)-(960,540). A bitmap smaller than the target gives negative offsets.
		startWidth = (bm.getWidth()-dstWidth)/2;
		startHeight = (bm.getHeight() - dstHeight)/2;;
		src = new Rect(startWidth,startHeight,startWidth+dstWidth,startHeight+dstHeight);
		return dividePart(bm, src);
	}

	private Bitmap cropCenter2(Bitmap bm){
		if((dm.widthPixels == 720)||(dm.widthPixels == 800)){
			dstWidth = 320;
			dstHeight = 240;
		}else if((dm.widthPixels == 600)||(dm.widthPixels == 540)){
			dstWidth = 240;
			dstHeight = 180;
			// Besides sizing the crop, this branch sets text sizes for all nine text views. Text
			// layout for these widths is therefore controlled here, not in cropCenter1.
			tv1.setTextSize(13);
			tv2.setTextSize(13);
			tv3.setTextSize(10);
			tv4.setTextSize(13);
			tv5.setTextSize(10);
			tv6.setTextSize(13);
			tv7.setTextSize(10);
			tv8.setTextSize(13);
			tv9.setTextSize(10);
		}else if(dm.widthPixels == 480){
			dstWidth = 210;
			dstHeight = 130;
			tv1.setTextSize(15);
			tv2.setTextSize(15);
			tv3.setTextSize(12);
			tv4.setTextSize(15);
			tv5.setTextSize(12);
			tv6.setTextSize(15);
			tv7.setTextSize(12);
			tv8.setTextSize(15);
			tv9.setTextSize(12);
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
		if((dm.widthPixels == 720)||(dm.widthPixels == 800)){
			dstWidth = 320;
			dstHeight = 240;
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
	
	private Bitmap cropCenter4(Bitmap bm){
		if((dm.widthPixels == 720)||(dm.widthPixels == 800)){
			dstWidth = 320;
			dstHeight = 360;
		}else if((dm.widthPixels == 600)||(dm.widthPixels == 540)){
			dstWidth = 240;
			dstHeight = 300;
		}else if(dm.widthPixels == 480){
			dstWidth = 210;
			dstHeight = 130;
		}else{
			dstWidth = 240;
			dstHeight = 300;
		}
		if(bm == null||bm.getWidth()==0){
			bm = BitmapFactory.decodeResource(res, R.drawable.photo_nor);
		}
		
		startWidth = (bm.getWidth()-dstWidth)/2;
		startHeight = (bm.getHeight() - dstHeight)/2;;
		src = new Rect(startWidth,startHeight,startWidth+dstWidth,startHeight+dstHeight);
		
		return dividePart(bm, src);
	}
	
	// Copies the src region of bmp into a new bitmap of the same size
	private Bitmap dividePart(Bitmap bmp,Rect src){
		int width = src.width();
		int height = src.height();
		
		Rect des = new Rect(0,0,width,height);   
		
		// RGB_565 has no alpha channel, so transparency in the source is lost, and it takes half
		// the memory of ARGB_8888.
		croppedImage = Bitmap.createBitmap(width, height, Config.RGB_565);
		canvas = new Canvas(croppedImage);
		canvas.drawBitmap(bmp, src, des, null);
		return croppedImage;
	}    
	
	/**
	 * Recycles the bitmaps the caller passed to setpiclist1, so the caller must not draw those
	 * bitmaps after dismissing. Recycling happens before the window closes.
	 */
	@Override
	public void dismiss(){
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
		super.dismiss();
	}
	
	public void setpiclist1(Bitmap bm1,Bitmap bm2,Bitmap bm3,Bitmap bm4){
		bitmap1 = bm1;
		bitmap2 = bm2;
		bitmap3 = bm3;
		bitmap4 = bm4;
	}
	
	public void setStoryToast1(String t1,String t2,String t3,String t4){
		// The text views are looked up in onCreate, so calling this before the dialog is created
		// throws NullPointerException. Captions go only to tv3, tv5, tv7 and tv9.
		tv3.setText(t1);
		tv5.setText(t2);
		tv7.setText(t3);
		tv9.setText(t4);
	}
	
	private void setanim(){
		win = getWindow();
		// Applies the window animation from a resource; it runs after setContentView, once the
		// window has its content.
		win.setWindowAnimations(R.anim.photobar_alpha_in);
	}
}

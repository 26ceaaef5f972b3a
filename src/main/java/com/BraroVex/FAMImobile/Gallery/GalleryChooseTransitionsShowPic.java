/*
 * Shows a full-screen dialog that plays a timed slideshow of cached pictures, in one of two modes.
 * In local mode, pictures are list entries joined to a size suffix. In HTTP mode, pictures are
 * files downloaded from URLs into an app cache folder. setpiclist or sethttppiclist stores the
 * list, queues or starts the downloads, and calls StrartMusic, which posts slideshowRunnable on
 * the handler. Each run picks the picture at currentIndex, waits once if its file is missing, may
 * look up the picture's story in the background, plays the transition chosen in preferences, then
 * advances and reposts itself every 5000 ms until the index passes the list size. onCreate must
 * run first, because the runnable uses the views, animations and preferences it loads;
 * currentIndex is static, so every instance shares it.
 */
package com.BraroVex.FAMImobile.Gallery;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.Toast;

import com.BraroVex.FAMImobile.R;
import com.BraroVex.FAMImobile.api.ResultController;
import com.BraroVex.FAMImobile.api.event.ExecuteListener;
import com.BraroVex.FAMImobile.api.service.DownloadService;
import com.BraroVex.FAMImobile.common.BenQUser;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Runs as an AlertDialog, so the slideshow stops when dismiss removes the pending runnable.
 */
public class GalleryChooseTransitionsShowPic extends AlertDialog
{
	private static String TAG="GalleryChooseTransitionsShowPic";
	/**
	 * Six transitions loaded in onCreate; slots 0, 2 and 4 are played by the to_Anim methods.
	 */
	private Animation[] animations =new Animation[6];;
	private File sdDir = null;
	/**
	 * Pivot passed to Rotate3d in rightMoveHandle.
	 */
	private int mCenterX = 160;
	private int mCenterY = 0;
	private List<String> pathList = new ArrayList<String>();
	private Context mContext;
	/**
	 * Static, and reused: the runnable overwrites it with the "Transitions" preference, while
	 * setpiclist adds one per queued entry.
	 */
	private static int waittime=0;
	private ImageView showpic;
	private String str;
	private int storyopen=0;
	private  boolean flag=true;
	private boolean Nowflag;
	private int PageNumber;
	private boolean Toastflag=true;	
	private boolean loadflag=true;	 
	/**
	 * Static, so a new dialog starts from where the last one stopped unless setpiclist or the
	 * end-of-show branch resets it to 0.
	 */
	private static int currentIndex=0;
	private Toast mToast;		
    private ResultController rCtrl;
    GetShowStoryTask mgetshowstorytask;
    private String picStory,remoteUrl,localUrl,getStory;
    /**
     * True after sethttppiclist, false after setpiclist; selects how the runnable builds file
     * paths.
     */
    private boolean typeflag ;
    private SharedPreferences slideshowData;
    private List<String> showPicList;
    private List<String> httpPath;
    /**
     * Progress of the current HTTP download; playvideo is synchronized, so only one download
     * updates these at a time.
     */
    private long readSize=0;
    private int mediaLength=0; 
    /**
     * setpiclist fills bitmap1 after its own check, so on a second call to the same instance that
     * check finds it non-empty and dismisses.
     */
    private List<String> bitmap1 = new ArrayList<String>();
    private List<String> bitmap2 = new ArrayList<String>();
    String pendingText=null;
    private GallerySlideshowOptions GSOdialog;
    private ProgressDialog mProgressDialog;
    private Bitmap currentBitmap;
    private Bitmap nextBitmap;	
    private File currentFile;
    private boolean Loading;
    /**
     * Limits each slide to one 5000 ms wait for its file; cleared after the index advances.
     */
    private boolean waitedForFile;
	/**
	 * HTTP pictures are stored here under the last segment of their URL.
	 */
	private final String LOCAL_PATH_HTTP =Environment.getDataDirectory()+"/data/com.BraroVex.FamilyBoard/cache/http/";
    private final String LOCAL_PATH = BenQUser.CacheDataPath;
    /**
     * Starts equal to LOCAL_PATH, but setpiclist appends to it on each call, so it grows across
     * calls.
     */
    public String SD_PATH = BenQUser.CacheDataPath;
	private static int number;
    /**
     * Soft references let the VM reclaim cached bitmaps under memory pressure; the map is handed
     * to CreateBitmapThumbnail.cacheBitmap on each slide.
     */
    private HashMap<String, SoftReference<Bitmap>> imageCache = new HashMap<String, SoftReference<Bitmap>>();
    
    /**
     * Builds a new indeterminate, cancelable progress dialog each time it runs, held in a local
     * variable rather than the mProgressDialog field.
     */
    Runnable progressRunnable = new Runnable() {		
		@Override
		public void run() {

			ProgressDialog mProgressDialog = new ProgressDialog(mContext);
			mProgressDialog.setTitle(R.string.string_choose_transitions_showpic_downpic_title);
			mProgressDialog.setIndeterminate(true);
			mProgressDialog.setCancelable(true);
			mProgressDialog.show();
		}
	};

    /**
     * Created on the thread that builds the dialog; every post of slideshowRunnable runs on that
     * thread.
     */
    Handler handler = new Handler();
    /**
     * One run shows one slide. Because the guard below uses <=, a run also happens when
     * currentIndex equals the size, and that run ends the show through cancel or dismiss.
     */
    Runnable slideshowRunnable = new Runnable() {
		public void run() {
			
			Log.i("showPicList.size()", "="+showPicList.size());
			number=showPicList.size();	
			// A page number from setPageNumber applies only to the first run after it is set.
			if (Nowflag) {
				currentIndex=PageNumber;
				Nowflag=false;
			}
			Log.v("K", "="+currentIndex);
			if (currentIndex <= number) {	
				if(typeflag)
				{
					// HTTP mode takes the text after the last '/', so an entry ending in "a/b.jpg"
					// maps to LOCAL_PATH_HTTP + "b.jpg".
					if (currentIndex==httpPath.size())
					{
						Log.v("長度異常", "=");
						cancel();
					}
					else {
							currentBitmap = null;
							currentBitmap = CreateBitmapThumbnail.cacheBitmap(LOCAL_PATH_HTTP+httpPath.get(currentIndex).substring(httpPath.get(currentIndex).lastIndexOf("/")+1, httpPath.get(currentIndex).length()),imageCache);
							currentFile=new File(LOCAL_PATH_HTTP+httpPath.get(currentIndex).substring(httpPath.get(currentIndex).lastIndexOf("/")+1, httpPath.get(currentIndex).length()));
					}
				}
				else
				{
					if (currentIndex==showPicList.size())
					{
						cancel();
					}
					else {							
							currentBitmap = null;	
							// Local mode concatenates directly: entry "x" becomes LOCAL_PATH +
							// "x1280-720.jpg".
							currentBitmap = CreateBitmapThumbnail.cacheBitmap(LOCAL_PATH + (String)showPicList.get(currentIndex)+size,imageCache);
					}
					if (currentIndex==showPicList.size())
					{
						dismiss();
						Log.v("D S MI S111", "=");
					}
					else {
						// Both type values build the same path; any other type leaves currentFile
						// as it was from the previous slide.
						if (GallerySlideshowOptions.type==1) {
							currentFile=new File(LOCAL_PATH + (String)showPicList.get(currentIndex)+size);
							Log.v("S3", "=");
						}
						else if (GallerySlideshowOptions.type==0) {
							currentFile=new File(LOCAL_PATH + (String)showPicList.get(currentIndex)+size);
							Log.v("HTTP", "=");
						}						
						Log.v("D S MI S 222", "=");
					}
				}
				
				if (currentFile.exists()) {
					Log.v("yes", "=");	
					loadflag=true;
				}else {
					flag=false;
					Log.v("no", "=");	
					loadflag=false;
					
					// Checked again because a download may finish between the first check and this
					// one.
					if (currentFile.exists()) {
						Log.v("ff.exists()", "=="+currentFile);
						StrartMusic();
						Log.v("restart", "==");	
						Loading=false;
					}
					else
					{
						// A duration of 1 equals Toast.LENGTH_LONG.
						Toast.makeText(mContext, mContext.getResources().getString(R.string.string_choose_transitions_showpic_downpic_loading), 1).show();
						Loading=true;
						int j=0;						
						// On the first miss for a slide, j==1 reposts this runnable 5000 ms later
						// and returns without advancing. Passes 2 to 18 do nothing.
						// At j==19 the slideshow restarts if the file has appeared by then.
						for ( j= 0; j < 20; j++)
						{
							if (!currentFile.exists()) {
								synchronized(slideshowRunnable)
								{
									try {
										 if(j==1) {
											if (!waitedForFile) {
												waitedForFile=true;
												handler.postDelayed(slideshowRunnable, 5000);
												return;
											}
										}
										else if (j<19) {	
											Log.v("r=wait222", "="+j);
											continue;
										}
										else if (j==19) {	//最後goback and restart
											if (currentFile.exists()) {
												StrartMusic();
											} else {
												if (GallerySlideshowOptions.type==1) {
													Toast.makeText(mContext, mContext.getResources().getString(R.string.string_choose_transitions_showpic_downpic_picerror), 1).show();
												}	
											}
										}
										else {
											slideshowRunnable.notify();
											Log.v("r=notify", "=");
										}
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							}else {
								// Object.notify must be called while holding the object's monitor,
								// or it throws IllegalMonitorStateException.
								synchronized(slideshowRunnable)
								{									
									{
										slideshowRunnable.notify();
										Log.v("r=notify2", "=");
									}								
								}
							}
						}
					}
				}
				
				// With no bitmap, any pending run is removed, but the repost at the end of this
				// run still takes place.
				if (currentBitmap==null) {					
			        flag=false;
					if (currentFile.exists() && flag==false) {	
						handler.removeCallbacks(slideshowRunnable); 						
					}	
				}
				else {
					flag=true;
					
					// Builds the story key from the fourth path part on: "a/b/c/d/e.jpg" splits
					// into five parts and gives "/d/e.jpg".
					if (currentIndex!=showPicList.size()) {
						String[] str=null;
						String str2="";
						str=(showPicList.get(currentIndex)).split("/");
						for(int i=3;i < str.length;i++){
							str2=str2+"/"+str[i];
						}
						Log.v("快結束了", "=="+slideshowData.getInt("showstory", storyopen));
						// The story is looked up only when the "showstory" preference is 1; it
						// defaults to 0 through storyopen.
						if(slideshowData.getInt("showstory", storyopen)==1)
						{
							myToast(str2);
						}
					}
					else {
						dismiss();
					}
				}
			
			   showpic.setAnimation(animations[0]);		
			   // The index moves on before the transition plays, but the transition still draws
			   // currentBitmap, the slide chosen above.
			   currentIndex++;
			   waitedForFile=false;
			   waittime=slideshowData.getInt("Transitions", 0);
						// "Transitions" values 1 to 4 pick a transition; 0 or any other value
						// plays slot 0 and then clearAnim stops it at once.
						switch (waittime) {
						case 1:
								to_Anim(currentBitmap);
								Log.v("anim1", "==");
								break;
						case 2:
								to_Anim2(currentBitmap);
								Log.v("anim2", "=="+(showpic.getAnimation()==null));
								break;
						case 3:
								rightMoveHandle(currentBitmap);
								Log.v("anim3", "==");
								break;
						case 4:
								to_Anim_return(currentBitmap);
								Log.v("anim4", "==");
								break;
						default:
								to_Anim(currentBitmap);	
								Log.v("otheranim", "=="+waittime);
								clearAnim();
								break;
						}
				}
			// For three pictures: after index 2 is shown, the index becomes 3 and the runnable
			// reposts; the next run hits the end branch, the index becomes 4, and this branch
			// dismisses and resets it to 0.
			if (currentIndex > number) {	
				handler.removeCallbacks(slideshowRunnable);	
				dismiss();
				currentIndex=0;
				
			} else {
				handler.postDelayed(slideshowRunnable, 5000);
			}
		}
	};
	/**
	 * Suffix added to every local entry, both for the cached file name and for the download
	 * target.
	 */
	private String size="1280-720.jpg";
	/**
	 * Stops any running transition on the image view and requests a garbage collection.
	 */
	private void clearAnim()
	{
		showpic.clearAnimation();
    System.gc(); 
	}
	
	/**
	 * Both constructors only store the context used for resources, toasts, preferences and
	 * services.
	 */
	protected GalleryChooseTransitionsShowPic(Context context) {
		super(context);
		mContext=context;
	}
	
	protected GalleryChooseTransitionsShowPic(Context context, int settingDialog) {
		super(context);
		mContext=context;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		// Must come before findViewById, which otherwise returns null for the image view.
		setContentView(R.layout.widget_gallery_show_mypic);
		sdDir=new File(Environment.getExternalStorageDirectory(),"/Music/");
		
		//Transition Animation 
		animations[0] = AnimationUtils.loadAnimation(mContext, R.anim.my_rotate);
		animations[1] = AnimationUtils.loadAnimation(mContext, R.anim.left_out);
		animations[2] = AnimationUtils.loadAnimation(mContext, R.anim.right_in);
		animations[3] = AnimationUtils.loadAnimation(mContext, R.anim.right_out);
		animations[4] = AnimationUtils.loadAnimation(mContext, R.anim.photobar_alpha_in);
		animations[5] = AnimationUtils.loadAnimation(mContext, R.anim.photobar_alpha_out);
		slideshowData = mContext.getSharedPreferences("slideshowSetting", 0);

		showpic = (ImageView) findViewById(R.id.img_pic_item);
		rCtrl = new ResultController(mContext,"http://media.example/tvservice_api/api/response.php");		
		mProgressDialog = new ProgressDialog(mContext);		
		GSOdialog = new GallerySlideshowOptions(mContext);		
		
		WindowManager.LayoutParams lp = getWindow().getAttributes();  
	     // A dim of 1.0 blacks out everything behind the full-screen window.
	     lp.dimAmount=1.0f;
	     lp.width=WindowManager.LayoutParams.FILL_PARENT;
	     lp.height=WindowManager.LayoutParams.FILL_PARENT;
	     getWindow().setAttributes(lp);  
	     getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		
	}
	
	/**
	 * Returns a new ImageView showing the resource; it is not added to any layout.
	 */
	public View addImageById(int resid)
	{
		ImageView iv = new ImageView(mContext);
		iv.setImageResource(resid);	
		return iv;
	}
	
    // Restarts the slideshow runnable after a short delay
    public void StrartMusic()
   {
    	// Removing first leaves only the run posted here pending from this call, due after 4000
    	// ms.
    	if(handler !=null)
    	{
    	handler.removeCallbacks(slideshowRunnable);
    	}
    	handler.postDelayed(slideshowRunnable, 4000);
   }

	@Override
	public void dismiss() {
		// Stops further slides; currentIndex is not reset here.
		handler.removeCallbacks(slideshowRunnable);
    	System.gc();
		super.dismiss();
	}


/**
 * Local mode. This method resets currentIndex, looks up the folder's existing files, queues
 * missing pictures with DownloadService, and starts the slideshow unless an earlier call already
 * filled bitmap1.
 */
public List<String> setpiclist(List<String> list) {	
typeflag=false;

	 currentIndex=0;	
	 Log.i("list", "="+list);
	 // A null list throws here at the size call, before any other step.
	 Log.i("list.size", "="+(list.size()==0));
	 showPicList=list;
	 Log.i("listlistlist", "="+list);
	 if (list.size()==0) {
		Toast.makeText(mContext, mContext.getResources().getString(R.string.string_choose_transitions_showpic_downpic_quit), 1).show();
		Toastflag=false;
		cancel();
	 }
	 else
		if (list.size()!=0 || list !=null) {
    	Toast.makeText(mContext, mContext.getResources().getString(R.string.string_choose_transitions_showpic_downpic_reading), 1).show();     	
     	
     	// Keeps the text from the last '/' up to, but not including, the final character:
     	// "dir/photo" gives "/phot".
     	String ppp = showPicList.get(currentIndex).substring(showPicList.get(currentIndex).lastIndexOf("/"), showPicList.get(currentIndex).length()-1);
     	// The folder checked below is SD_PATH followed by ppp, and ppp appears in it twice.
     	SD_PATH =SD_PATH+ppp;
     	Log.i("llllllllpppppppp", "="+ppp);
    								
    	List<String> Islist = new ArrayList<String>();
    	List<String> Lacklist = new ArrayList<String>();
   	   File f = new File(SD_PATH +ppp+"/");
		Log.i("fodler", "="+f);
       // A missing folder dismisses the dialog, but the method goes on; File.listFiles returns
       // null for it, so the else branch below runs.
       if (f.exists()) 
       {
   		Toastflag=true;
   	} else
   		{
		dismiss();
		handler.removeCallbacks(slideshowRunnable); 
   	}
       File[] file = f.listFiles();
       if (file!=null && file.length > 0)             
       {
		// Existing names get the suffix added, so an entry counts as present only if it equals a
		// file name plus "1280-720.jpg".
		for (File ff : file) 
           {                   	
           	Islist.add(ff.getName()+size);	
           	Log.v("Islist path click ok", "="+Islist);
           }
           Log.i("IslistAll", "="+Islist);
   		for (String kk : showPicList) {                        	                   	
             if (Islist.contains(kk)) {
						Toastflag=true;
						flag=true;		           									
			}
			else
			{
				Lacklist.add(kk+size);		
				/** Start to download picture */
				DownloadService.addDownloadItem("",kk+size, LOCAL_PATH + kk+size,"0", 0);
				Intent intent = new Intent();  
				intent.setClass(mContext,DownloadService.class);      
				mContext.startService(intent);
				flag=false;
			 }
		}
   		
   		// loadflag stays true unless an earlier runnable pass found a missing file; in that case
   		// the show stops here.
   		if (bitmap1.size()==0) {
			if (loadflag) {
				if (handler !=null) {
					StrartMusic();
				}
			} else {
				Toast.makeText(mContext, mContext.getResources().getString(R.string.string_choose_transitions_showpic_downpic_stop), 1).show();
				handler.removeCallbacks(slideshowRunnable); 
				dismiss();
			}
		}
		else {
			handler.removeCallbacks(slideshowRunnable); 
			Toast.makeText(mContext, mContext.getResources().getString(R.string.string_choose_transitions_showpic_downpic_wait), 1).show();
			Toastflag=false;
			dismiss();
		}
       } else
       {               	
           	// Islist is empty in this branch, so every entry lands in Lacklist, which keeps the
           	// get on its last element in range; every entry is queued.
           	for (String kk : showPicList) {
   			
   					if (!Islist.contains(kk)) {  
   						Lacklist.add(kk+size);
   					Log.i("要下載的list222", "="+Lacklist);
   					}
   			
   			DownloadService.addDownloadItem("",kk+size, LOCAL_PATH + kk+size,"0", 0);
   			Intent intent = new Intent();  
   			intent.setClass(mContext,DownloadService.class);      
   			mContext.startService(intent);
   		}
           	Log.i("比對11", "=="+showPicList.get(showPicList.size()-1)+size);
           	Log.i("比對22", "=="+Lacklist.get(Lacklist.size()-1));
   			StrartMusic();
       }
       
     System.gc();   
  	 // With nextBitmap set to null just above, every entry takes the first branch: it is queued
  	 // again and added to bitmap1.
  	 nextBitmap = null;	 		

   	for (int i=0; i<showPicList.size(); i++) {
   		if (nextBitmap==null) {
				waittime++;
				

				/** Start to download picture */
				DownloadService.addDownloadItem("",showPicList.get(i)+size, LOCAL_PATH + showPicList.get(i)+size,"0", 0);
				Intent intent = new Intent();  
				intent.setClass(mContext,DownloadService.class);      
				mContext.startService(intent);
				bitmap1.add(showPicList.get(i));
			}
			else {
				bitmap2.add(showPicList.get(i));
			}
		}
	} 	
	else {
		Toast.makeText(mContext, mContext.getResources().getString(R.string.string_choose_transitions_showpic_downpic_quit), 1).show();
		dismiss();
		Toastflag=false;
	}
return showPicList;
}  

/**
 * The bitmap is set between attaching and starting the animation, so the new picture is the one
 * that animates.
 */
private void to_Anim(Bitmap bmp)
{
	showpic.setAnimation(animations[0]);
	showpic.setImageBitmap(bmp);
	showpic.startAnimation(animations[0]);
}

/**
 * Same order as to_Anim, using slot 4.
 */
private void to_Anim2(Bitmap bmp)
{
	showpic.setAnimation(animations[4]);
	showpic.setImageBitmap(bmp);
	
	showpic.startAnimation(animations[4]);	
}

/**
 * Same order as to_Anim, using slot 2.
 */
private void to_Anim_return(Bitmap  bmp)
{
		showpic.setAnimation(animations[2]);
		showpic.setImageBitmap(bmp);
	showpic.startAnimation(animations[2]);
}

public void rightMoveHandle(Bitmap bmp) 
	{			
			//顯示圖片   
			Rotate3d animation_in = new Rotate3d(0, 90, 0, 0, mCenterX, mCenterY);
			Rotate3d animation_out = new Rotate3d(-90, 0, 0, 0, mCenterX, mCenterY);
			animation_in.setFillAfter(true);
			animation_in.setDuration(2000);
			animation_out.setFillAfter(true); 
			animation_out.setDuration(3000);  
			
			// Only animation_out runs, for 3000 ms, and fill-after holds its last frame.
			showpic.startAnimation(animation_out);			
			
			showpic.setImageBitmap(bmp);
	
	System.gc();
	}

	/**
	 * Keeps the path in str and starts a background story lookup for it, with an ID from the user
	 * class.
	 */
	private void myToast(String ttt) {
    	str=ttt;  		
        mToast = new Toast(mContext);
       
    	 GetShowStoryTask mgetshowstorytask=new GetShowStoryTask();
    	 mgetshowstorytask.execute(BenQUser.getFamilyboardID(),ttt);
	}
	
	   /**
	    * The story comes back through the listener into this task's story. onPostExecute copies it
	    * to picStory and toasts it, but only when it is non-null and non-empty.
	    */
	   class GetShowStoryTask extends AsyncTask<String,String,Void> {
			// This lookup's own result, so a late or empty answer never shows another picture's story.
			private String story;
			/**
			 * onPostExecute sees the story only if the listener has run by the time this method
			 * returns.
			 */
			@Override
			protected Void doInBackground(String... params) {
				// params[1] is this task's own picture, even when myToast has moved str on.
				rCtrl.getImgStory(BenQUser.getFamilyboardID(),params[1], new ExecuteListener()
		        {
					@Override
					public void executeFinished(int what,
							HashMap<String, Object> result) {
						if (what==1) {
							if(result != null)
							{
								// A missing ResultCode would throw when it is unboxed for this
								// comparison.
								if  ((Integer) result.get("ResultCode")==1)
									story=result.get("StoryEditor").toString();
							}
						}
						else if(what == 2)
			  			{
							Log.i("ERROR1", "EVENT_RESULT_ERROR");
			  			}
			  			else if(what == 4)
			  			{
			  				Log.i("ERROR2", "EVENT_RESULT_JSON_PARSING_ERROR");
			  			}
			  			else if(what == 5)
			  			{
			  				Log.i("ERROR3", "EVENT_RESULT_NO_JSON_DATA_ERROR");
			  			}
			  			else if(what == 6)
			  			{
				  			Log.d(TAG,"EVENT_UNEXCEPTED_EXCEPTION");
			  			}
					}
		        });
				return null;
			}
			
			@Override
			protected void onPostExecute(Void result) {
			// Runs on the UI thread, so the toast can be shown here.
			super.onPostExecute(result);
				picStory=story;
				Log.v("picStorypicStory", picStory+"");
				getStory=picStory;				
				if(picStory != null && !picStory.equals("")){
					
					Toast.makeText(mContext, getStory, 1).show();
				}
			}
	   }
	   
public List<String> sethttppiclist(List<String> httplist)
{
	// httpPath and showPicList are the same list object, so additions made by playvideo on failure
	// grow both.
	httpPath=httplist;
	showPicList=httpPath;
	File path=new File(LOCAL_PATH_HTTP);
	
		Toastflag=false;
		
		 typeflag=true;
		
		// A null list dismisses the dialog and returns null.
		if (httplist==null) {
			dismiss();
			return showPicList;
		}
		
		if (httplist==null) {
			httplist=httpPath;
			Log.v(" httplist==null", "="+httpPath);
		}
		
		// Each URL gets its own thread, but playvideo is synchronized, so the downloads still run
		// one after another.
		for (final String str : httplist) {
			
			new Thread(new Runnable() {

				public void run() {
					playvideo(str);
				}
			}).start();
		}
		// The slideshow starts 4000 ms later without waiting for the downloads; missing files go
		// through the runnable's wait.
		StrartMusic();
	return showPicList;
}

/**
 * Downloads one URL into LOCAL_PATH_HTTP, keeping the leading '/' in the name; java.io.File drops
 * the doubled separator, so the runnable's path without it names the same file.
 */
private synchronized void playvideo(String str) {

	InputStream is = null;
	FileOutputStream out = null;
	Log.i(TAG, str);
	File tmpFile = new File(LOCAL_PATH_HTTP + str.substring(str.lastIndexOf("/"), str.length()));
	
	// Any existing file is skipped.
	if (!tmpFile.exists()) {
		
		try {
			// The empty file exists from this point on, so the runnable can find it before any
			// bytes are written; readSize is therefore 0 and the range asks for "bytes=0-".
			tmpFile.createNewFile();			
			
			URL url = new URL(str);
				HttpURLConnection httpConnection = (HttpURLConnection) url.openConnection();
				readSize = tmpFile.length();
				//指定文件位置
					out = new FileOutputStream(tmpFile, true);
				
				httpConnection.setRequestProperty("User-Agent", "NetFox");
				httpConnection.setRequestProperty("RANGE", "bytes="+ readSize + "-");
				is = httpConnection.getInputStream();
				//需要下載的影片大小
				mediaLength = httpConnection.getContentLength();
				// When the length is unknown (-1), the download still runs to the end of the
				// stream.
				if (mediaLength != -1) {
					// Turns the reported length into the total size: offset 0 plus 50000 reported
					// bytes gives 50000.
					mediaLength += readSize;
				}
				// Copies in 4096-byte chunks and counts every byte written.
				byte[] buf = new byte[4096];
				int size = 0;
				//開始下載
				while ((size = is.read(buf)) != -1)
				{
					try
					{
						//將影片寫入行動裝置上
						out.write(buf, 0, size);
						readSize += size;
					} catch (Exception e) {				
						e.printStackTrace();		
						// A failed chunk write is logged, its cache path is added to the list on
						// the handler thread, and the loop goes on reading.
						final String failedPath = LOCAL_PATH_HTTP + str.substring(str.lastIndexOf("/"), str.length());
						handler.post(new Runnable() {
							public void run() {
								showPicList.add(failedPath);
								Log.v("Http圖片", "="+showPicList);
							}
						});
					}
				}								
		} catch (Exception e) {
			// Any other failure removes the partial file, so a later call downloads it again.
			e.printStackTrace();
			tmpFile.delete();
		} finally 
		{
			// Each stream is closed separately, so a failure closing one does not skip the other.
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}


/**
 * Sets the index that the next runnable run starts from. A value equal to the list size goes
 * straight to the end branch, and a larger one dismisses the dialog and resets the index to 0.
 */
public void setPageNumber(int number) {	
    PageNumber =number;
    Nowflag=true;
    Log.v("setPageNumber", "="+number);
}

}

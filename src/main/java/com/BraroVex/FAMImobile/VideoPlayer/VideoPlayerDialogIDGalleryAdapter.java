/*
 * A grid adapter for member rows, where each row map holds an "IDpic" file name and a "NickName"
 * caption. Building it, or calling setList, recycles cached bitmaps, deletes each row's cached
 * file, queues a fresh download through DownloadService and then starts that service. getView
 * shows a default image until the file can be decoded and records the row's ImageView. The first
 * request for a row launches SetPicTask, which polls the cache file off the UI thread and
 * relaunches itself until a decode succeeds, the row loses its view or the attempt cap is reached.
 * list, bitmapList and picList are all indexed by row position.
 */
package com.BraroVex.FAMImobile.VideoPlayer;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.BraroVex.FAMImobile.R;
import com.BraroVex.FAMImobile.api.service.DownloadService;
import com.BraroVex.FAMImobile.common.BenQUser;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

public class VideoPlayerDialogIDGalleryAdapter extends BaseAdapter {
	/******* constant ********/
	private final String TAG = "VideoPlayerDialogIDGalleryAdapter";
	private final String SDCARD_PATH = BenQUser.CacheDataPath ;
	
	/******* variable ********/
	private LayoutInflater myInflater;
	/**
	 * Each row's "IDpic" is appended to SDCARD_PATH to form both the download target and the file
	 * that gets decoded.
	 */
	private ArrayList<HashMap<String, Object>> list;
	/**
	 * One slot per row, null until a decode succeeds; getPhoto keeps its size equal to getCount().
	 */
	private ArrayList<Bitmap> bitmapList;
	/**
	 * Row position mapped to the ImageView that receives the decoded bitmap.
	 */
	private HashMap<Integer,ImageView> picList;
	private HashSet<Integer> notRe;
	private Context context;
	private BitmapFactory.Options options = new BitmapFactory.Options() ;
	/**
	 * Attempt cap. The first run computes number 1 from the 0 it is passed, and each retry passes
	 * its number on to be incremented. Retrying stops once number equals 200, so a chain makes at
	 * most 200 attempts.
	 */
	private int MAX_repet = 200;
	
	class SetPicTask extends AsyncTask<Integer, Void, Bitmap> {
		private File f;
		private int pos;
		private int number;
		
		@SuppressWarnings("deprecation")
		@Override
		protected Bitmap doInBackground(Integer... params) {
			Bitmap temp = null;
			
			try{
				if( list.size() != 0 ){
					// params[0] is the row position and params[1] is the count of earlier
					// attempts.
					number = params[1] + 1;
					pos = params[0];
					try {
						// The short pause spaces out polling attempts while the download may still
						// be in progress.
						Thread.sleep(10);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					f = new File(SDCARD_PATH + list.get(params[0]).get("IDpic") );
					// If the file is missing, null is returned and onPostExecute may schedule
					// another attempt.
					if (f.exists()) {
						temp = BitmapFactory.decodeFile(f.getAbsolutePath(), options);	
					}					
				}
			}catch ( IndexOutOfBoundsException e ) {
				e.printStackTrace();
			}

			return temp;
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			super.onPostExecute(result);
			
			// The size check skips results for rows that no longer exist after a reset.
			if( result != null && pos < bitmapList.size() ){
				// Removing and then adding at pos replaces the slot and keeps the list size
				// unchanged.
				bitmapList.remove(pos);
				bitmapList.add(pos, result);
				if( picList.get(pos) != null ){//還在列表中
					picList.get(pos).setImageBitmap( bitmapList.get(pos) );
				}else{
					// With no view registered, the slot goes back to null, so the next getView for
					// this row starts a new task.
					bitmapList.set( pos, null );
				}
			}else{
				// Retries only while the cap is not reached and the row still has a registered
				// view.
				if(	number != MAX_repet && picList != null ){
					if( picList.get(pos)!= null){
						SetPicTask mSetPicTask = new SetPicTask();
						mSetPicTask.execute(pos, number);
					}
				}
			}
		}
	}
	
	public VideoPlayerDialogIDGalleryAdapter(Context context, ArrayList<HashMap<String, Object>> list) {
	    myInflater = LayoutInflater.from(context);
	    this.list = list;
	    this.context = context;
	    
	    // Decode options shared by every task: full size (sample 1) with purgeable pixel memory.
	    options.inPurgeable = true;
	    options.inJustDecodeBounds = false;
	    options.inSampleSize = 1;
	    
	    try {
		    // Reflection sets the field only where it exists; if lookup fails, the exception is
		    // logged and decoding goes on without it.
		    Field f = BitmapFactory.Options.class.getField("inNativeAlloc"); // 用java的反射技術避開版本問題
			f.setBoolean(options, true);
		
		} catch (Exception e) {
		    e.printStackTrace();
		}
	    
	    getPhoto();
	}
	
	private void getPhoto(){
		// The first call creates the collections; later calls recycle the old bitmaps before
		// clearing.
		if(bitmapList != null){
	    	for(Bitmap it:bitmapList){
	    		if(it != null)
	    			it.recycle();
	    	}
	    	bitmapList.clear();
	    	picList.clear();
	    }else{
	    	bitmapList = new ArrayList<Bitmap>();
	    	picList = new HashMap<Integer,ImageView>();
	    }
		
	    for( int i = 0; i < getCount() ; i++ ){
			
			// Deleting the old file first means the polling task only finds a file written by this
			// round's download.
			File tmpFile = new File(SDCARD_PATH + list.get(i).get("IDpic") );
			if ( tmpFile.exists() ) {
				tmpFile.delete();
			}
			downloadPic(i);
			bitmapList.add(null);
		}
	    
	    // The service is started only after every row's download has been queued.
	    Intent intent = new Intent();
	    intent.setClass(context, DownloadService.class);
		context.startService(intent);
	}
    
    /**
     * Replaces the rows, restarts all downloads and redraws the grid.
     */
    public void setList(ArrayList<HashMap<String, Object>> list) {
        this.list = list;
        getPhoto();
        notifyDataSetChanged();
    }


	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * Empties the list so getCount becomes 0 and any task in flight sees an empty list and returns
	 * null.
	 */
	public void toClear(){
		list.clear();
		for(Bitmap it:bitmapList){
    		if(it != null)
    			it.recycle();
    	}
    	bitmapList.clear();
    	picList.clear();
    	if( notRe != null )
    		notRe.clear();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new view is inflated on every call, so picList always holds the most recent ImageView
		// for a row.
		View view = myInflater.inflate(R.layout.widget_video_player_dialog_id_gallery_item, null);
		ViewTag holder = new ViewTag(
				(ImageView) view.findViewById(R.id.img_dialog_id_gallery_item),
				(TextView) view.findViewById(R.id.tv_dialog_id_gallery_item));
		holder.name.setText( (String) list.get(position).get("NickName") );
		
		if( bitmapList.get(position) == null ){
			holder.photo.setImageResource( R.drawable.picture_default) ;
			if( notRe == null )
				notRe = new HashSet<Integer>();
			notRe.add( position );
			// Only the first getView for a position starts a task. Later calls replace the view
			// stored in picList and show the default image.
			if( picList.put(position, holder.photo) == null ){
	    	
				SetPicTask mSetPicTask = new SetPicTask();
				mSetPicTask.execute(position, 0);

			}
		}else{
			holder.photo.setImageBitmap( bitmapList.get(position) );
		}
		
		return view;
	}
	
	/**
	 * Queues one row's "IDpic" for download into SDCARD_PATH under the same name.
	 */
	private void downloadPic( int pos ){
		Log.i( TAG, "--downloadPic--" );
		DownloadService.addDownloadItem("", (String) list.get( pos ).get("IDpic"
				) , SDCARD_PATH + list.get( pos ).get("IDpic") , "0" , 2);
	}

	class ViewTag {
		ImageView photo;
	    TextView name;

	    public ViewTag(ImageView photo, TextView name) {
	        this.photo = photo;
	        this.name = name;
	    }
	}
}

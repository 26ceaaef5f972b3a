/*
 * Binds a list of memo maps to message rows, where each row shows a sender name, a date, a colour
 * strip and either plain text or a thumbnail on a tinted background. Thumbnails come from the
 * cache folder. A BitmapTask per row checks for the file, and when the file is missing the row's
 * image view is registered in converViewList under the file path and DownloadService is asked to
 * fetch it. The service's finish message reaches thumbnail_handler, which shows the image.
 * bitmapList caches found URIs by row and BitmapTaskHash holds the running tasks;
 * setRecycleDataSource prunes both as the visible window moves. setBitmapList and setMyPin must
 * run before the first getView, since getView reads both bitmapList and MyPin.
 */
package com.BraroVex.FAMImobile.Message;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.BraroVex.FAMImobile.R;
import com.BraroVex.FAMImobile.api.service.DownloadService;
import com.BraroVex.FAMImobile.common.BenQUser;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

public class FamilyBoardMessageContentAdapter extends BaseAdapter {
	private final String TAG = "FamilyBoardMessageContent";

	private LayoutInflater inflater;
	private Context mContext;
	private Resources resources;
	private final String PicSize_s = "184-96.jpg";
	/**
	 * Each entry holds values under keys such as MemoText, Attach, NickName, IDcolor,
	 * MimeTypeGroup, LastUpdateTime and ThumbnailPath, and the code calls toString on them, so
	 * every row needs all of these keys.
	 */
	private ArrayList<HashMap<String, Object>> memo_list = null;
	private BitmapFactory.Options options;
	
	
	SimpleDateFormat dateformat = new SimpleDateFormat("yyyy/MM/dd");
	/**
	 * colorArray, message_bg and message_bgv are parallel arrays: a colour matched at index i
	 * picks drawable i from message_bg for text memos or from message_bgv for picture memos, so
	 * all three must keep the same order and length.
	 */
	private int[] colorArray = {
			R.color.light_yellow, R.color.orange, R.color.red,
			R.color.fuchsia, R.color.tomato,
			R.color.medium_blue, R.color.dodger_blue, R.color.sky_blue, R.color.lawngreen,
			R.color.medium_aquamarine, 
			R.color.violet, R.color.pink, R.color.green, R.color.tan,
			R.color.mdnight_blue, R.color.brown,
			R.color.dim_gray, R.color.light_gray, R.color.goldenrod, R.color.pale_green
		};
	private int[] message_bg = {
			R.drawable.light_yellow, R.drawable.orange, R.drawable.red,
			R.drawable.fuchsia, R.drawable.tomato,
			R.drawable.medium_blue, R.drawable.dodger_blue, R.drawable.sky_blue, R.drawable.lawngreen,
			R.drawable.medium_aquamarine, 
			R.drawable.violet, R.drawable.pink, R.drawable.green, R.drawable.tan,
			R.drawable.mdnight_blue, R.drawable.brown,
			R.drawable.dim_gray, R.drawable.light_gray, R.drawable.goldenrod, R.drawable.pale_green
		};
	private int[] message_bgv = {
			R.drawable.light_yellow_v, R.drawable.orange_v, R.drawable.red_v,
			R.drawable.fuchsia_v, R.drawable.tomato_v,
			R.drawable.medium_blue_v, R.drawable.dodger_blue_v, R.drawable.sky_blue_v, R.drawable.lawngreen_v,
			R.drawable.medium_aquamarine_v, 
			R.drawable.violet_v, R.drawable.pink_v, R.drawable.green_v, R.drawable.tan_v,
			R.drawable.mdnight_blue_v, R.drawable.brown_v,
			R.drawable.dim_gray_v, R.drawable.light_gray_v, R.drawable.goldenrod_v, R.drawable.pale_green_v
		};
	private Drawable drawable_bg;
	
	/**
	 * Maps a row position to the URI of a thumbnail already found in the cache; stays null until
	 * setBitmapList creates it.
	 */
	private HashMap<Integer,Uri> bitmapList;
	/**
	 * Holds one pin drawable per row; setMyPin fills it and getView reads it by position.
	 */
	private ArrayList<Integer> MyPin;
	
	// Shows a thumbnail once the download service reports it as finished
	Handler thumbnail_handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Only what == 2 (downloaded) is acted on. msg.obj is the full cache path, the same key
			// BitmapTask used in converViewList.
			if (msg.what == 2) {
				String path = msg.obj.toString();
				if (msg.obj!=null && converViewList.get(path)!=null) {
					Log.e(TAG, "set msg.obj :"+path );
					// The image is set half a second later, and the registration is removed even
					// if the view is gone, so a finished path updates its view at most once.
					thumbnail_handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							if (converViewList.get(path)!=null ) {
								converViewList.get(path).setImageURI(Uri.parse(path));
							}
							converViewList.remove(path);
						}
					}, 500);
				}
			}
			super.handleMessage(msg);
		}
	};
	
	private int selectStart;
	private int selectEnd;
	private int beforeCount = 0;
	private int afterCount = 0;
	private int beforeinvisibleItemCount = 0;
	private int beforevisibleItemCount = 0;
	private Bitmap scrollBitmap = null;
	/**
	 * Maps a row position to the BitmapTask still running for it; an entry stops getView from
	 * starting a second task for the same row.
	 */
	private HashMap<Integer,AsyncTask<Object, Void, Uri >> BitmapTaskHash = new HashMap<Integer,AsyncTask<Object, Void, Uri >>();
	/**
	 * Maps a full cache path to the image view waiting for that file; the view's tag holds its
	 * current row, which getView and unregisterView use to drop stale entries.
	 */
	private HashMap<String,ImageView> converViewList = new HashMap<String,ImageView>();
	/**
	 * Limit on BitmapTask attempts; a task that finds no file drops its slot in BitmapTaskHash.
	 */
	private final int TaskMax = 30;

	public FamilyBoardMessageContentAdapter(Context context, ArrayList<HashMap<String, Object>> memo_list) {
		mContext = context;
		inflater = LayoutInflater.from(mContext);
		resources = mContext.getResources();
		this.memo_list = memo_list;
		
		options = new BitmapFactory.Options();
		options.inJustDecodeBounds = false;
		options.inPurgeable = true;
		options.inSampleSize = 1;
		// The handler is stored through a static setter on DownloadService, so finish messages go
		// to whichever adapter registered last; setMemoList registers it again.
		DownloadService.setThumbnail_Service_Handler(thumbnail_handler);
	}
	
	/**
	 * Replaces the rows without refreshing the list or resizing MyPin, so when the new list is
	 * longer, setMyPin must run again before getView reaches the extra rows.
	 */
	public void setMemoList(ArrayList<HashMap<String, Object>> memoList) {
		memo_list = memoList;
		DownloadService.setThumbnail_Service_Handler(thumbnail_handler);
	}
	
	public void setRange(int Start,int End){
		this.selectStart = Start;
		this.selectEnd = End;
	}
	
	/**
	 * On the first call this creates bitmapList, BitmapTaskHash and converViewList; on later calls
	 * it cancels running tasks and empties bitmapList and BitmapTaskHash, while converViewList
	 * keeps its entries.
	 */
	public void setBitmapList(){
		if(bitmapList != null){
			for(int i=0;i<getCount();i++){
				if(BitmapTaskHash.get(i)!=null){
					// After cancel, the task's onPostExecute does not run, so the entry has to be
					// removed here.
					BitmapTaskHash.get(i).cancel(true);
					BitmapTaskHash.remove(i);
				}
			}
			bitmapList.clear();
			BitmapTaskHash.clear();
		}
		else{
			bitmapList = new HashMap<Integer, Uri>();
			BitmapTaskHash = new HashMap<Integer,AsyncTask<Object, Void, Uri >>();
			converViewList = new HashMap<String,ImageView>();
		}
	}
	/**
	 * Moves the kept window to rows first through first+last-1, where last is a row count;
	 * beforeCount and afterCount hold the previous window. For example, going from first 0 with 5
	 * rows to first 2 with 5 rows gives step 2 and releases rows 0 and 1.
	 */
	public void setRecycleDataSource(int first,int last){	  
		int step = first - beforeCount;
		// The file checked, and the one downloaded below, belong to row i.
		if(step > 0){
			// Scrolled forward: rows from the old first up to the new first lose their cached URI,
			// their view registration and any running task.
			for(int i = beforeCount;i< first;i++){		
				if(bitmapList.get(i)!=null){
					bitmapList.put(i, null);
				}	
				Log.d(TAG, "RecycleDataSource first:" + i);				
				bitmapList.remove(i);
				unregisterView(i);
				if(BitmapTaskHash.get(i)!=null){
					BitmapTaskHash.get(i).cancel(true);
					BitmapTaskHash.remove(i);
				}
			}          	        
			// Rows from the new end up to the old end are checked against the cache and queued for
			// download when the file is absent, skipping audio rows and rows with an empty type.
			for(int i=first+last;i< afterCount;i++){
				if(!memo_list.get(i).get("MimeTypeGroup").toString().equals("audio") && !memo_list.get(i).get("MimeTypeGroup").toString().equals("")){
					if(new File(BenQUser.CacheDataPath +smallThumbnail(i)).exists()){
						continue;
					}else{
						downloadPic(smallThumbnail(i));
					}
				}
			}	
		}
		else if(step < 0){
			for(int i=first+last;i< afterCount;i++){
				if(bitmapList.get(i)!=null){
					bitmapList.put(i, null);
				}
				Log.d(TAG, "RecycleDataSource last:" + i);
				bitmapList.remove(i);
				unregisterView(i);
				if(BitmapTaskHash.get(i)!=null){
					BitmapTaskHash.get(i).cancel(true);
					BitmapTaskHash.remove(i);
				}
			}           	           
			for(int i = beforeCount;i< first;i++){
				if(!memo_list.get(i).get("MimeTypeGroup").toString().equals("audio") && !memo_list.get(i).get("MimeTypeGroup").toString().equals("") ){
					if(new File(BenQUser.CacheDataPath +smallThumbnail(i)).exists()){
						continue;
					}else{
						downloadPic(smallThumbnail(i));
					}
				}
			}
		}
		// Stored as the previous window for the next call; both values start at 0.
		afterCount = first+last;
		beforeCount = first;         
	}
	/**
	 * Cache-relative path of row i's small thumbnail, built as BitmapTask builds it.
	 */
	private String smallThumbnail(int i) {
		String thumbnail = memo_list.get(i).get("ThumbnailPath").toString();
		// For example, a ThumbnailPath of "memo/7/" becomes "memo/7/184-96.jpg"; a path that names
		// a file is used as given.
		return thumbnail.endsWith("/") ? thumbnail + PicSize_s : thumbnail;
	}
	/**
	 * Drops the thumbnail registration of the image view currently bound to the given row.
	 */
	private void unregisterView(int position) {
		Iterator<ImageView> it = converViewList.values().iterator();
		while (it.hasNext()) {
			// Compares against the Integer tag that getView puts on each thumbnail view; several
			// paths can point at one view, so the loop checks every entry.
			if (Integer.valueOf(position).equals(it.next().getTag())) {
				it.remove();
			}
		}
	}
	/**
	 * Holds the row's child views, found once at inflation and stored as the row view's tag, so
	 * recycled rows skip the findViewById calls.
	 */
	class ViewHolder
	{
		RelativeLayout message_bg;
		RelativeLayout message_ContentViewLayout;
		ImageView message_view;
		ImageView play_button;
		ImageView IDColor;
		ImageView MyPin;
		TextView message_show_content_txt;
		TextView message_show_txt;
		TextView user_share_info_name;
		TextView user_share_info_date;
	
		ViewHolder(	RelativeLayout  message_bg,
					RelativeLayout  message_ContentViewLayout,
					ImageView message_view, 
					ImageView play_button,
					ImageView IDColor,
					ImageView MyPin,
					TextView message_show_content_txt,
					TextView message_show_txt,
					TextView user_share_info_name,
					TextView user_share_info_date)	
		{
			this.message_bg					= message_bg;
			this.message_ContentViewLayout	= message_ContentViewLayout;
			this.message_view 			= message_view;
			this.play_button 			= play_button;
			this.IDColor 				= IDColor;
			this.MyPin 					= MyPin;
			this.message_show_content_txt 	= message_show_content_txt;
			this.message_show_txt 			= message_show_txt;
			this.user_share_info_name 	= user_share_info_name;
			this.user_share_info_date 	= user_share_info_date;			
		}
	}
	
	public void setPageButtonStatus(ImageButton btn, boolean isEnable, boolean isFocusable, int src_alpha, int bg_alpha) {
		btn.setEnabled(isEnable);
		btn.setFocusable(isFocusable);
		btn.setAlpha(src_alpha);
		// Alpha values use the 0–255 range of ImageView.setAlpha(int) and Drawable.setAlpha.
		btn.getBackground().setAlpha(bg_alpha);		
	}

	public int getCount() {
		return memo_list.size();
	}

	public Object getItem(int position) {
		return memo_list.get(position);
	}

	public long getItemId(int position) {
		// The position doubles as the id, so ids shift when rows are inserted or removed.
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) 
	{
		ViewHolder mViewHolder;
		
		if (convertView == null) {
			convertView 		= inflater.inflate(R.layout.widget_message_list_item, null);
			RelativeLayout message_bg 			= (RelativeLayout) convertView.findViewById(R.id.message_bg);
			RelativeLayout message_ContentViewLayout 			= (RelativeLayout) convertView.findViewById(R.id.contentViewLayout);
			ImageView message_view 			= (ImageView) convertView.findViewById(R.id.content_view);
			ImageView play_button 			= (ImageView) convertView.findViewById(R.id.play_small);
			ImageView IDColor 				= (ImageView) convertView.findViewById(R.id.id_color);
			ImageView MyPin 				= (ImageView) convertView.findViewById(R.id.message_mypin);
			TextView message_show_content_txt 	= (TextView)  convertView.findViewById(R.id.message_show_content_txt);
			TextView message_show_txt 			= (TextView)  convertView.findViewById(R.id.message_show_txt);
			TextView user_share_info_name 		= (TextView)  convertView.findViewById(R.id.user_share_info_name);
			TextView user_share_info_date 		= (TextView)  convertView.findViewById(R.id.user_share_info_date);

			mViewHolder = new ViewHolder(	message_bg, 
											message_ContentViewLayout,
											message_view, 
											play_button, 
											IDColor,
											MyPin,
											message_show_content_txt, 
											message_show_txt, 
											user_share_info_name, 
											user_share_info_date);
			
			convertView.setTag(mViewHolder);
		}
		else {mViewHolder = (ViewHolder)convertView.getTag();}
		// The thumbnail view carries its row; a view bound to another row drops registrations
		// left from its previous row.
		if (!Integer.valueOf(position).equals(mViewHolder.message_view.getTag())) {
			// Collection.remove drops one matching value per call, so the loop repeats until this
			// view is gone from every path it was registered under.
			while (converViewList.values().remove(mViewHolder.message_view)) { }
			mViewHolder.message_view.setTag(position);
		}
		
		final String GET_MEMO_LIST_MEMO_TEXT = memo_list.get(position).get("MemoText").toString();
		final String GET_MEMO_LIST_ATTACH =  memo_list.get(position).get("Attach").toString();
		final String GET_MEMO_LIST_NICKNAME = memo_list.get(position).get("NickName").toString();
		final String GET_MEMO_LIST_ID_COLOR = memo_list.get(position).get("IDcolor").toString();
		final String GET_MEMO_LIST_MIMITYPE_GROUP = memo_list.get(position).get("MimeTypeGroup").toString();		
		final String GET_MEMO_LIST_LAST_UPDATE_TIME = memo_list.get(position).get("LastUpdateTime").toString();
		// LastUpdateTime is in seconds, and multiplying by 1000 gives the milliseconds Date
		// expects (86400 becomes 86400000); a value that is not numeric throws
		// NumberFormatException.
		Long OrinalServerTime = Long.parseLong(GET_MEMO_LIST_LAST_UPDATE_TIME);
    	Date date = new Date(OrinalServerTime * 1000);
    	
    	String dateString = dateformat.format(date);
		

		// Needs setMyPin to have filled at least position+1 entries, or get throws
		// IndexOutOfBoundsException.
		mViewHolder.MyPin.setImageDrawable(resources.getDrawable(MyPin.get(position)));
		mViewHolder.user_share_info_name.setText(GET_MEMO_LIST_NICKNAME);
		mViewHolder.user_share_info_date.setText(dateString);
		// For a six-digit hex value, prefixing "#ff" makes the colour opaque: "ff8800" becomes
		// "#ffff8800".
		mViewHolder.IDColor.setBackgroundColor(Color.parseColor("#ff"+GET_MEMO_LIST_ID_COLOR));
		// An empty Attach marks a text-only memo: the text view and the text background are shown
		// and the image area is hidden.
		if(GET_MEMO_LIST_ATTACH==null||GET_MEMO_LIST_ATTACH.equals(""))
		{
			if(mViewHolder.play_button.getVisibility()==View.VISIBLE)mViewHolder.play_button.setVisibility(View.GONE);
			mViewHolder.message_show_content_txt.setVisibility(View.GONE);
			mViewHolder.message_show_txt.setVisibility(View.VISIBLE);
			mViewHolder.message_show_txt.setText(GET_MEMO_LIST_MEMO_TEXT);
			mViewHolder.message_ContentViewLayout.setVisibility(View.GONE);
			mViewHolder.message_bg.setBackgroundDrawable(setTextMemoBgColor(GET_MEMO_LIST_ID_COLOR));
		}
		else
		{
			// Video and audio rows show the play overlay on the picture area.
			if(GET_MEMO_LIST_MIMITYPE_GROUP.equals("video")||GET_MEMO_LIST_MIMITYPE_GROUP.equals("audio"))
			{
				mViewHolder.play_button.setVisibility(View.VISIBLE);
				
			}
			else
			{
				mViewHolder.play_button.setVisibility(View.GONE);
			}
			
			mViewHolder.message_show_txt.setVisibility(View.GONE);
			mViewHolder.message_show_content_txt.setVisibility(View.VISIBLE);
			mViewHolder.message_ContentViewLayout.setVisibility(View.VISIBLE);
			
			// A cached URI is shown at once; otherwise a placeholder is shown now, and the task or
			// thumbnail_handler replaces it later.
			if(bitmapList.get(position)==null)
			{
				if (!GET_MEMO_LIST_MIMITYPE_GROUP.equals("audio")) {
					if(BitmapTaskHash.get(position) == null){ 
						BitmapTask mBitmapTask  = new BitmapTask();
						BitmapTaskHash.put(position, mBitmapTask);
						// The arguments are the row, the view to fill and an attempt count of 0,
						// which the task increments.
						mBitmapTask.execute(new Object[] {position,mViewHolder.message_view,0}); 			
						
					}  
					mViewHolder.message_view.setImageResource(R.drawable.picture_default);
				}
				else
				{
					// Audio rows have no thumbnail, so no task starts and a fixed waveform image
					// is used.
					mViewHolder.message_view.setImageResource(R.drawable.voice_wave);
				}
			}
			else
			{	
				mViewHolder.message_view.setImageURI(bitmapList.get(position));
			}	
			mViewHolder.message_show_content_txt.setText(GET_MEMO_LIST_MEMO_TEXT == null ?"":GET_MEMO_LIST_MEMO_TEXT);
			mViewHolder.message_bg.setBackgroundDrawable(setPicMemoBgColor(GET_MEMO_LIST_ID_COLOR));
		}
		
		return convertView;
	}
	
	public void downloadPic(String path){
		Log.i(TAG, "--downloadPic--  " + path);
		
		// Queues the cache-relative path for download to the same path under the cache folder.
		DownloadService.addDownloadItem("", path, (BenQUser.CacheDataPath + path), "0", 0);
    	Intent iDownloadService = new Intent();
    	iDownloadService.setClass(mContext, DownloadService.class);
    	// If the service is already running, startService delivers another start request to the
    	// same instance.
    	mContext.startService(iDownloadService);
	}
	
	/**
	 * Gives every row a random pin. Math.random() is below 1, so count is 0, 1 or 2, each a valid
	 * index into pin.
	 */
	public void setMyPin(){
		if(MyPin == null)
		{
			MyPin = new ArrayList<Integer>();
		}
		else
		{
			MyPin.clear();
		}
			
		for(int i=0;i<memo_list.size();i++){
			
			int count = (int)(Math.random()*3);
			MyPin.add(pin[count == 3 ? 2:count]);
		}
		
	}
	private int[] pin = {R.drawable.pin_blue,
						 R.drawable.pin_green,
						 R.drawable.pin_red	};
	/**
	 * Checks on a background thread whether a row's thumbnail file is cached, and on the main
	 * thread stores the URI and shows it.
	 */
	class BitmapTask extends AsyncTask<Object, Void, Uri> {
		private int position;
		private int number;
		private ImageView img;

		@Override
		protected Uri doInBackground(Object... scr) {
			String path;
			position =  (Integer)scr[0];
			img =  (ImageView)scr[1];
			number = (Integer)scr[2]+1;
			
			
			Uri mTempUri;		
			
			// Same path rule as smallThumbnail, with the cache folder prefixed.
			if(memo_list.get(position).get("ThumbnailPath").toString().endsWith("/")) {
				path = BenQUser.CacheDataPath + memo_list.get(position).get("ThumbnailPath")+ PicSize_s;
			}
			else {
				path = BenQUser.CacheDataPath + memo_list.get(position).get("ThumbnailPath");
			}
			
			if(!new File(path).exists()){
				// Registered on the main thread, and only while the view still shows this row.
				final String key = path;
				thumbnail_handler.post(new Runnable() {
					@Override
					public void run() {
						if (Integer.valueOf(position).equals(img.getTag())) {
							converViewList.put(key, img);
						}
					}
				});
				// Stripping the cache prefix gives the cache-relative path, the same form
				// setRecycleDataSource queues.
				downloadPic(path.replace(BenQUser.CacheDataPath, ""));
				// A null result tells onPostExecute the file is not there yet; the image then
				// arrives through thumbnail_handler.
				mTempUri = null;
			}
			else{
				mTempUri = Uri.parse(path);
			}

			return mTempUri;
		}

		protected void onPostExecute(Uri result) {
			super.onPostExecute(result);
			if (result!=null) {
				// This runs on the main thread, so the next getView for the row finds the URI in
				// bitmapList.
				bitmapList.put(position, result);
				// The view may have been bound to another row while the task ran.
				if (Integer.valueOf(position).equals(img.getTag())) {
					img.setImageURI(result);
				}
				BitmapTaskHash.remove(position);
			}
			else
			{
				// The entry is removed in both branches, so a later getView for a row whose file
				// was missing can start a fresh task.
				BitmapTaskHash.remove(position);
			}
		}
	}

	/**
	 * Finds the colour resource whose string, after its first three characters, equals color
	 * ("#ffff8800" leaves "ff8800") and returns the matching text background. The match is
	 * case-sensitive; with no match, the drawable left by the last successful lookup, or null, is
	 * returned.
	 */
	public Drawable setTextMemoBgColor(String color){
		String ColorString = null;
		for(int i=0;i<colorArray.length;i++){
			ColorString = resources.getString(colorArray[i]);
			if(ColorString.substring(3, ColorString.length()).equals(color)){
				drawable_bg = resources.getDrawable(message_bg[i]);
				break;
			}
		}
		return drawable_bg;
	}
	
	/**
	 * Same lookup, but the background comes from message_bgv; both methods share drawable_bg, so
	 * an unmatched colour returns whichever background either method found last.
	 */
	public Drawable setPicMemoBgColor(String color){
		String ColorString = null;
		for(int i=0;i<colorArray.length;i++){
			ColorString = resources.getString(colorArray[i]);
			if(ColorString.substring(3, ColorString.length()).equals(color)){
				drawable_bg = resources.getDrawable(message_bgv[i]);
				break;
			}
		}
		return drawable_bg;
	}
	
	public interface OnPageChangeListener{
		public void PageChange(int currentPage);
	}
	
	private OnPageChangeListener mOnPageChangeListener;
    
    public void setOnPageChangeListener(OnPageChangeListener listener){    	
    	mOnPageChangeListener = listener;
    }
}

/*
 * Shows a list of gallery rows, each a HashMap whose real key names are supplied through setKey. A
 * row is a folder when its type is missing or equals FOLDER, and a photo or video otherwise.
 * setList installs the rows, gives folder rows a random pin value and a title, and queues
 * thumbnail downloads through DownloadService for the first rows. itemTo slides a window of rows,
 * dropping bitmaps and tasks for rows that leave it and requesting files for rows that enter it.
 * getView binds a cell and starts a SetPicTask, which decodes the cached file once it exists and
 * reschedules itself until it does.
 */
package com.BraroVex.FAMImobile.Gallery;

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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.BraroVex.FAMImobile.R;
import com.BraroVex.FAMImobile.api.service.DownloadService;
import com.BraroVex.FAMImobile.common.BenQUser;

import java.io.File;
import java.lang.ref.SoftReference;
import java.net.URI;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class FamilyBoardGalleryPhotoAdapter extends BaseAdapter{
	private final String TAG = "FamilyBoardGalleryPhotoAdapter";
	/**
	 * Root directory prepended to every thumbnail path, both when checking local files and as the
	 * download target.
	 */
	private final String SDCARD_PATH = BenQUser.CacheDataPath;
	public final String NULL = "";
	public final String FOLDER = "_folder";
	public final String IMAGE = "image";
	public final String VIDEO = "video";
	private final String Brackets = "(%s)";		
	private final String ALL = "All";
	public final String slash = "/";
	private final String Y = "Y";
	private final String N = "N";		
	public final String FAVORITE_server = "!Favorite";
	public final String GALLERY_server = "!Gallery";
	/**
	 * Localized names read in the constructor; getView shows them in place of the server names
	 * FAVORITE_server and GALLERY_server.
	 */
	public final String FAVORITE_local;
	public final String GALLERY_local;
	public final String PLAY_PATH = "PlayPath";
	public final String PLAY_SIZE = "PlaySize";
	public final String ALL_PATH = "Path";
	public final String ALL_TH_PATH = "ThumbnailPath";
	public final String ALL_SIZE = "Size";
	public final String ALL_MDATE = "MDate";
	/**
	 * Slot indices into hashMap_key; setKey fills each slot with the key string used in the row
	 * maps.
	 */
	public final int TITLE = 0;
	public final int NUMEBR = 1;
	public final int PATH = 2;
	public final int TH_PATH = 3;
	public final int SIZE = 4;
	public final int MDATE = 5;
	public final int TYPE = 6;
	public final int FAVORITE = 7;

	private final int MEMBER_ID = 2;
	private final int LOGIN_ID = 4;
	private final int ID_COLOR = 5;		
	/**
	 * getView picks from this by the row's folderPinList value: 0..33 gives index 2, 34..66 gives
	 * index 1, and larger or missing values give index 0.
	 */
	private final int[] folder_pin = new int[]{R.drawable.pin_red, R.drawable.pin_blue, R.drawable.pin_green};
	/**
	 * First row of the current window; setList resets it to 0 and itemTo moves it.
	 */
	private int item;	
	private final int SHOW_SIZE = 10;
	/**
	 * Window length used by itemTo; setList's prefetch loop is bounded by SHOW_SIZE instead.
	 */
	private int show_size = SHOW_SIZE;
	private ArrayList<HashMap<String, Object>> list;
	private String[] hashMap_key = new String[8];
	/**
	 * Decoded bitmaps by row position; an entry lets getView show the image directly without
	 * starting a task.
	 */
	private HashMap<Integer, Bitmap> bitmapList;
	/**
	 * Target image view of a pending or finished load, by position; a present entry also stops
	 * getView from starting a second task for that row.
	 */
	private HashMap<Integer, ImageView> picList;
	private BitmapFactory.Options options = new BitmapFactory.Options();
	/**
	 * Random value from 0 to 99 for each folder row, fixed per setList so pins do not change as
	 * the list scrolls.
	 */
	private HashMap<Integer, Integer> folderPinList;
	/**
	 * Display titles, filled only for FOLDER rows: geocoded names in map mode, or the last path
	 * segment.
	 */
	private HashMap<Integer, String> TitleList;

	private Context context;
	private LayoutInflater myInflater;
	/**
	 * At most one task per position, kept so it can be cancelled when the row leaves the window or
	 * the list is replaced.
	 */
	private HashMap<Integer, AsyncTask<Integer, Void, Bitmap>> TaskList;
	/**
	 * Keyed by absolute file path; entries are removed whenever the matching file is deleted, and
	 * access is synchronized because tasks write from a background thread.
	 */
	private HashMap<String, SoftReference<Bitmap>> imageCache = new HashMap<String, SoftReference<Bitmap>>();
	/**
	 * Attempt count at which SetPicTask stops rescheduling itself.
	 */
	private int MAX_repet = 400;
	private boolean isMap;
	private String lan;
	
	//	getLan
	private final String STATUS = "status";
	private final String OK = "OK";
	private final String RESULTS = "results";
	private final String TYPES = "types";
	private final String ADDRESS_COMPONENTS = "address_components";
	private final String LONG_NAME = "long_name";
	/**
	 * Wraps the response body in brackets so it parses as a one-element JSONArray.
	 */
	private final String SCRAPING = "[%s]";
	
	/**
	 * Receives titles resolved by SetTitleTask; it must be set through setTitle before a setLan
	 * call completes.
	 */
	private FamilyBoardGallery.TitleControl title;
	
	/**
	 * Reads the locale and localized folder names, and prepares one Options object that every
	 * SetPicTask reuses for decoding.
	 */
	public FamilyBoardGalleryPhotoAdapter(Context context){	
		this.context = context;
		lan = context.getResources().getConfiguration().locale.getLanguage() + "-" + context.getResources().getConfiguration().locale.getCountry();
		FAVORITE_local = context.getResources().getString(R.string.myfavorite);
		GALLERY_local = context.getResources().getString(R.string.menu_gallery);
		myInflater = LayoutInflater.from(context);		
		options.inPurgeable = true;
		options.inInputShareable = true;
		options.inJustDecodeBounds = false;
		options.inSampleSize = 1;
		 try {
	            // Sets inNativeAlloc by reflection when the field exists; where it does not, the
	            // exception is printed and decoding runs with the other options.
	            BitmapFactory.Options.class.getField("inNativeAlloc").setBoolean(options, true);
	            } catch (Exception e) {
	    			e.printStackTrace();
	    		}
	}
	
	/**
	 * Must be called before setList, getView or any getter, since every row lookup goes through
	 * hashMap_key.
	 */
	public void setKey(String title, String number, String path, String Th_path, String size, String mdate, String type, String favorite, boolean isMap){
		hashMap_key[TITLE] = title;
		hashMap_key[NUMEBR] = number;
		hashMap_key[PATH] = path;
		hashMap_key[TH_PATH] = Th_path;
		hashMap_key[SIZE] = size;
		hashMap_key[MDATE] = mdate;
		hashMap_key[TYPE] = type;
		hashMap_key[FAVORITE] = favorite;
		this.isMap = isMap;
	}
	
	/**
	 * Each getter casts the stored value to String, so a non-String value throws
	 * ClassCastException and a bad position throws IndexOutOfBoundsException.
	 */
	public String getTitle(int position){
		return (String) list.get(position).get(hashMap_key[TITLE]);
	}
	
	public String getNumber(int position){
		return (String) list.get(position).get(hashMap_key[NUMEBR]);
	}	
	public String getPath(int position){
		return (String) list.get(position).get(hashMap_key[PATH]);
	}	
	public String getThPath(int position){
		return (String) list.get(position).get(hashMap_key[TH_PATH]);
	}		
	public String getSize(int position){
		return (String) list.get(position).get(hashMap_key[SIZE]);
	}		
	public String getMDate(int position){
		return (String) list.get(position).get(hashMap_key[MDATE]);
	}	
	public String getType(int position){
		return (String) list.get(position).get(hashMap_key[TYPE]);
	}
	public String getMemberID(int position){
		return (String) list.get(position).get(hashMap_key[PATH]);
	}

	/**
	 * The adapter keeps the caller's list object itself, so later edits to it, including the title
	 * written back below, are shared with the caller.
	 */
	public void setList(ArrayList<HashMap<String, Object>> mlist){
		list = mlist;
		// A non-null bitmapList means an earlier call created all five maps, so they are emptied
		// rather than recreated.
		if (bitmapList != null){
			for (int i=0; i<getCount(); i++){	
				if (TaskList.get(i) != null){
	    			TaskList.get(i).cancel(true);
	    			TaskList.remove(i);
				}
			}
			bitmapList.clear();
			picList.clear();
			TaskList.clear();
			folderPinList.clear();
			TitleList.clear();
		} else {
			bitmapList = new HashMap<Integer, Bitmap>();
			picList = new HashMap<Integer, ImageView>();
			TaskList = new HashMap<Integer, AsyncTask<Integer, Void, Bitmap>>();
			folderPinList = new  HashMap<Integer, Integer>(); 
			TitleList = new  HashMap<Integer, String>(); 
		}
	
		item = 0;
		Log.i(TAG, "list.size() = " + mlist.size() + "\n" + "item=" + item);

		//random
		for (int i=0; i<getCount(); i++){
			// Untyped rows get a pin value but no TitleList entry, so getView shows their stored
			// title.
			if (list.get(i).get(hashMap_key[TYPE]) == null){ 		//	album
				folderPinList.put(i, (int)(Math.random()*100));
			} else if (((String)list.get(i).get(hashMap_key[TYPE])).equals(FOLDER)){ 		//	zone
				folderPinList.put(i, (int)(Math.random()*100));
				if (isMap == true){
					// Titles other than ALL are geocoded synchronously through getLan, which makes
					// a network request on the calling thread and returns the title unchanged on
					// any failure.
					if (!getTitle(i).equals(ALL)){
						TitleList.put(i, getLan(getTitle(i)));
					} else {
						TitleList.put(i, getTitle(i));
					}
				} else {			
					// With no title, the name comes from the path: "a/b/c/" loses its last
					// character to give "a/b/c", then the text after the last slash gives "c". The
					// result is written back so getTitle returns it later.
					if (getTitle(i) == null){
						String mPath = getPath(i).substring(0, getPath(i).length()-1);
						TitleList.put(i, mPath.substring(mPath.lastIndexOf(slash)+1, mPath.length()));
						list.get(i).put(hashMap_key[TITLE], TitleList.get(i));
					}
				}		
			}
		}
		
		// Prefetches thumbnails for at most the first SHOW_SIZE rows; itemTo handles rows that
		// come into view later.
		for (int i=0; i<SHOW_SIZE && i<getCount(); i++){
			if (list.get(i).get(hashMap_key[TYPE]) != null){
				// A folder row whose thumbnail path equals NULL has no picture, so nothing is
				// fetched.
				if (((String)list.get(i).get(hashMap_key[TH_PATH])).equals(NULL) && ((String)list.get(i).get(hashMap_key[TYPE])).equals(FOLDER)){
					
				} else {
					File mFile = new File(SDCARD_PATH + list.get(i).get(hashMap_key[TH_PATH]) + "200-200.jpg");
					if (mFile.exists()){
						Log.i(TAG, mFile.getAbsolutePath() + " is exists!");
						// MDATE is in seconds and is compared with the file's modification time in
						// seconds. For example, an MDate of 1000 and a file written at 900 s means
						// the server copy is newer, so the file and its cache entry are dropped
						// and the file is downloaded again.
						if (Integer.valueOf(((String)list.get(i).get(hashMap_key[MDATE]))) > (int) (mFile.lastModified()/1000)){
							mFile.delete();
							synchronized (imageCache) { imageCache.remove(mFile.getAbsolutePath()); }
							downloadPic((list.get(i).get(hashMap_key[TH_PATH]) + "200-200.jpg"), (String)list.get(i).get(hashMap_key[MDATE]));
						}					
					} else {
						Log.i(TAG, mFile.getAbsolutePath() + " isn't exists!");
						downloadPic((list.get(i).get(hashMap_key[TH_PATH]) + "200-200.jpg"), (String)list.get(i).get(hashMap_key[MDATE]));
					}						
				}
			} else {
				// Untyped rows always delete any cached file and download again, passing NULL as
				// the date.
				if (list.get(i).get(hashMap_key[TH_PATH]) != null){
					File mFile = new File(SDCARD_PATH + list.get(i).get(hashMap_key[TH_PATH]));
					if (mFile.exists())	{
						mFile.delete();
						synchronized (imageCache) { imageCache.remove(mFile.getAbsolutePath()); }
					}
					downloadPic((String)list.get(i).get(hashMap_key[TH_PATH]), NULL);
				}
			}			
		}
	}

	/**
	 * Rows item..item+show_size-1 form the visible window. Moving down, with item=0, group=3 and
	 * show=10: caches for 0..2 are dropped and 10..12 are requested. Moving up, with item=5,
	 * group=2 and show=10: rows 14 down to 12 are dropped and 2..4 are requested. Nothing happens
	 * when group equals item.
	 */
	public void itemTo(int group, int show){
		show_size = show;
		int n = group - item;		
		int end = group + show_size;
		if (n != 0){
			if (n>0){ 	//	Down
				for (int i=item; i<group; i++){
					bitmapList.remove(i);
					picList.remove(i);
					if (TaskList.get(i) != null){
		    			TaskList.get(i).cancel(true);
		    			TaskList.remove(i);
					}		
				}
				// Starts at the first row past the old window; show_size has already been replaced
				// by show, so the new size sets this bound.
				for (int i=item+show_size; i < end && i < getCount(); i++){
					if (list.get(i).get(hashMap_key[TYPE]) != null){				
						File mFile = new File(SDCARD_PATH + list.get(i).get(hashMap_key[TH_PATH]) + "200-200.jpg");
						if (!mFile.exists()){
							downloadPic((list.get(i).get(hashMap_key[TH_PATH]) + "200-200.jpg"), (String)list.get(i).get(hashMap_key[MDATE]));
						}
					} else {
						if (list.get(i).get(hashMap_key[TH_PATH]) != null){
							File mFile = new File(SDCARD_PATH + list.get(i).get(hashMap_key[TH_PATH]));
							if (!mFile.exists()){
								downloadPic((String)list.get(i).get(hashMap_key[TH_PATH]), NULL);
							}
						}
					}
				}	
			} else if (n<0){	//	Up
				// Walks from the old window's last row down to the new window's end.
				for (int i=item + show_size - 1; i>=end; i--){
					bitmapList.remove(i);
					picList.remove(i);
					if (TaskList.get(i) != null){
		    			TaskList.get(i).cancel(true);
		    			TaskList.remove(i);
					}					
				}
				// If group is negative, the i >= 0 test fails on the first pass and nothing is
				// requested.
				for (int i=group; i<item && i >= 0; i++){
					if (list.get(i).get(hashMap_key[TYPE]) != null){				
						File mFile = new File(SDCARD_PATH + list.get(i).get(hashMap_key[TH_PATH]) + "200-200.jpg");
						if (!mFile.exists()){
							downloadPic((list.get(i).get(hashMap_key[TH_PATH]) + "200-200.jpg"), (String)list.get(i).get(hashMap_key[MDATE]));
						}
					} else {
						if (list.get(i).get(hashMap_key[TH_PATH]) != null){
							File mFile = new File(SDCARD_PATH + list.get(i).get(hashMap_key[TH_PATH]));
							if (!mFile.exists()){
								downloadPic((String)list.get(i).get(hashMap_key[TH_PATH]), NULL);
							}
						}
					}
				}
			}
			item = group;
			// Redraws so getView rebinds the rows and starts tasks for rows whose entries were
			// dropped.
			this.notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		// Zero until setList has been called.
		return list != null ? list.size() : 0;
	}
	
	@Override
	public HashMap<String, Object> getItem(int position){
		// Returns a new empty map when there is no list or the position is past the end; a
		// negative position still reaches list.get.
		return list != null && position < list.size() ? list.get(position) : new HashMap<String, Object>();
	}
	
	@Override
	public long getItemId(int id) {
		return id;
	}
	
	/**
	 * Changes the window size without moving it; the next itemTo call replaces it with its own
	 * show argument.
	 */
	public void setShowSize(int q){
		show_size = q;
	}
	
	/**
	 * The null checks let this run before any setList call. It also empties the caller's list,
	 * since the adapter holds that same object.
	 */
	public void toClear(){
		if (bitmapList != null){
			for (int i=0; i<getCount(); i++){	
				if (TaskList != null && TaskList.get(i) != null){
	    			TaskList.get(i).cancel(true);
	    			TaskList.remove(i);
				}
			}
			bitmapList.clear();
			if (picList != null){
				picList.clear();
			}
			if (TaskList != null){
				TaskList.clear();
			}
		}
		if (folderPinList != null){
			folderPinList.clear();
		}
		if (TitleList != null){
			TitleList.clear();
		}
		if (list != null){
			list.clear();
		}
		synchronized (imageCache) { imageCache.clear(); }
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewTag vt;
		// Inflates and caches the subviews once; recycled cells reuse the ViewTag stored as their
		// tag.
		if(convertView == null) {
			convertView = myInflater.inflate(R.layout.cell_gallery_photo_folder_list_item, null);
			vt = new ViewTag((RelativeLayout)convertView.findViewById(R.id.rl_gallery_folder),
							 (RelativeLayout)convertView.findViewById(R.id.rl_gallery_photo),
	                         (ImageView)convertView.findViewById(R.id.img_gallery_folder_pic),
	                         (ImageView)convertView.findViewById(R.id.img_gallery_folder_pin),
	                         (ImageView)convertView.findViewById(R.id.img_gallery_folder_favorite),
	                         (ImageView)convertView.findViewById(R.id.img_gallery_photo_pic),
	                         (ImageView)convertView.findViewById(R.id.img_gallery_photo_video),
	                         (ImageView)convertView.findViewById(R.id.img_gallery_photo_favorite),
	                         (TextView)convertView.findViewById(R.id.tv_gallery_folder_name),
	                         (TextView)convertView.findViewById(R.id.tv_gallery_folder_number));
	        convertView.setTag(vt);
		} else {
			vt = (ViewTag)convertView.getTag();
		}
		
		// Photo rows are typed rows whose type is not FOLDER.
		if (list.get(position).get(hashMap_key[TYPE]) != null && !((String)list.get(position).get(hashMap_key[TYPE])).equals(FOLDER)){ 	//	photo
			vt.rl_folder.setVisibility(View.GONE); 
			vt.rl_photo.setVisibility(View.VISIBLE);
			// The position tag lets SetPicTask check that this view still shows the same row when
			// its load finishes.
			vt.photo_pic.setTag(position);
			// Any type other than IMAGE is drawn as a video, with the video marker shown.
			if(((String)list.get(position).get(hashMap_key[TYPE])).equals(IMAGE)){
				vt.photo_pic.setImageResource(R.drawable.picture_default);
				vt.photo_video.setVisibility(View.GONE);				
			} else {
				vt.photo_pic.setImageResource(R.drawable.video_default);
				vt.photo_video.setVisibility(View.VISIBLE);				
			}
			if (list.get(position).get(hashMap_key[FAVORITE]) != null && ((String)list.get(position).get(hashMap_key[FAVORITE])).equals(Y)){
				vt.photo_favorite.setVisibility(View.VISIBLE);								
			} else {
				vt.photo_favorite.setVisibility(View.GONE);
			}
			if (bitmapList.get(position) == null){
				// An entry in picList means a load is already pending or has finished, so no
				// second task starts.
				if (picList.get(position) == null){
					picList.put(position, vt.photo_pic);
				    SetPicTask mSetPicTask = new SetPicTask();
				    TaskList.put(position, mSetPicTask);
				    mSetPicTask.execute(1, position, 0);	//	type(0=thumbnail path/1=200-200 thumbnail), position, retry count
				}
			} else {
				vt.photo_pic.setImageBitmap(bitmapList.get(position));							
			}
		} else {	//	folder
			vt.rl_photo.setVisibility(View.GONE);
			vt.rl_folder.setVisibility(View.VISIBLE);	
			vt.folder_pic.setTag(position);

			//	random icon
			if (folderPinList.get(position) != null && folderPinList.get(position) <= 66){
				if (folderPinList.get(position) > 33){
					vt.folder_pin.setImageResource(folder_pin[1]);
				} else {
					vt.folder_pin.setImageResource(folder_pin[2]);
				}					
			} else {
				vt.folder_pin.setImageResource(folder_pin[0]);
			}
			
			if (bitmapList.get(position) == null){
				if (picList.get(position) == null){
					// Untyped rows load their thumbnail path as it stands (type 0), while typed
					// folder rows load the file with the 200-200.jpg suffix (type 1).
					if (list.get(position).get(hashMap_key[TYPE]) == null){		//	folder_Folder_list
						// An untyped row without a picture (Anonymous) keeps its default image.
						if (list.get(position).get(hashMap_key[TH_PATH]) != null){
							picList.put(position, vt.folder_pic);
						    SetPicTask mSetPicTask = new SetPicTask();
						    TaskList.put(position, mSetPicTask);
						    mSetPicTask.execute(0, position, 0);
						}
					} else {
						//	folder_photo_list
						picList.put(position, vt.folder_pic);
					    SetPicTask mSetPicTask = new SetPicTask();
					    TaskList.put(position, mSetPicTask);
					    mSetPicTask.execute(1, position, 0);
					}
				}
				// The placeholder is set even when a task has just started; the task replaces it
				// when the bitmap arrives.
				if (list.get(position).get(hashMap_key[TYPE])!= null){
					vt.folder_pic.setImageResource(R.drawable.picture_default);
				} else {													
					// Among untyped rows, position 0 gets the family placeholder and every other
					// position gets the user placeholder.
					if (position != 0){							//	Family photo === User pic
						vt.folder_pic.setImageResource(R.drawable.user_pic_boy);									
					} else {
						vt.folder_pic.setImageResource(R.drawable.user_pic_family);									
					}
				}
			} else {
				vt.folder_pic.setImageBitmap(bitmapList.get(position));							
			}
			
			// Only FOLDER rows have TitleList entries; the two server names are swapped for their
			// localized forms, and only the favorites folder shows the marker.
			if (TitleList.get(position) != null){
				if (TitleList.get(position).equals(FAVORITE_server)){
					vt.folder_name.setText(FAVORITE_local);
					vt.folder_favorite.setVisibility(View.VISIBLE);
				} else if(TitleList.get(position).equals(GALLERY_server)){
					vt.folder_name.setText(GALLERY_local);
					vt.folder_favorite.setVisibility(View.GONE);
				} else {
					vt.folder_name.setText(TitleList.get(position));	
					vt.folder_favorite.setVisibility(View.GONE);
				}
			} else {
				vt.folder_favorite.setVisibility(View.GONE);		
				vt.folder_name.setText(getTitle(position));
			}
			// The row must hold a non-null NUMEBR value, because toString is called on it.
			vt.folder_number.setText(String.format(Brackets, list.get(position).get(hashMap_key[NUMEBR]).toString()));
		}	
		return convertView;
	}
	
	/**
	 * The fields are set in doInBackground and read in onPostExecute, so a retry carries the same
	 * type and position with the next attempt number.
	 */
	class SetPicTask extends AsyncTask<Integer, Void, Bitmap> {
		private File f;
		private int number, pos, type;
	    @Override
		protected Bitmap doInBackground(Integer... params) {	//	params: type, position, retry count
	    	// After toClear empties the list, the task ends with null; picList is empty by then,
	    	// so no retry is scheduled.
	    	if (list.size() == 0){
	    		return null;
	    	}
			Bitmap temp=null;
	        // Attempt counter: the first run passes 0, so number becomes 1.
	        number = params[2]+1;
	        pos=params[1];
	        type=params[0];
	        try{
		    	// Each attempt waits 10 ms first, which spaces out retries while the download is
		    	// still running.
		    	try {
					Thread.sleep(10);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			    if (params[0] == 1){
			    	f = new File(SDCARD_PATH + (String)list.get(params[1]).get(hashMap_key[TH_PATH]) + "200-200.jpg"); 
			    } else {
			    	f = new File(SDCARD_PATH + (String)list.get(params[1]).get(hashMap_key[TH_PATH])); 
			    }
			    if (f.exists()){	        	
					temp = BitmapFactory.decodeFile(f.getAbsolutePath(), options);
					// A failed decode also yields null, which onPostExecute handles as a retry,
					// just like a missing file.
					if (temp != null){
						synchronized (imageCache) { imageCache.put(f.getAbsolutePath(),new SoftReference<Bitmap>(temp)); }
					}
				}
	        } catch (IndexOutOfBoundsException e) {
    			e.printStackTrace();
	        }
			return temp;
	    }
	    @Override
	    protected void onPostExecute(Bitmap result) {
			super.onPostExecute(result);
			if(result != null){
				bitmapList.put(pos, result);
				// A matching tag means the view was not recycled for another row. Otherwise the
				// bitmap and view are dropped so the next getView for this row starts a fresh
				// load.
				if (picList.get(pos) != null && pos == (Integer)picList.get(pos).getTag()){
					picList.get(pos).setImageBitmap(bitmapList.get(pos));						
				} else {
					bitmapList.remove((Integer)pos);
					picList.remove((Integer)pos);
				}
			} else {
				// Retries until number reaches MAX_repet, so up to 400 attempts. A retry happens
				// only while picList still holds a view for the row, which stops once itemTo,
				// setList or toClear drops it.
				if (number != MAX_repet){
					if(picList != null && picList.get(pos) != null){
						SetPicTask mSetPicTask = new SetPicTask();
				    	TaskList.put(pos, mSetPicTask);
				        mSetPicTask.execute(type, pos, number);
					}
				}
			}
		}
	}
	
	/**
	 * Holds both the folder and photo subviews of one cell; getView shows one layout and hides the
	 * other according to the row kind.
	 */
	class ViewTag{
		RelativeLayout rl_folder;
		RelativeLayout rl_photo;
		ImageView folder_pic;
		ImageView folder_pin;
		ImageView folder_favorite;
		ImageView photo_pic;
		ImageView photo_video;
		ImageView photo_favorite;
		TextView folder_name;
		TextView folder_number;

		public ViewTag(RelativeLayout folder, RelativeLayout photo, ImageView f_picture, ImageView pin, ImageView f_favorite, ImageView p_picture, ImageView p_video,
				ImageView p_favorite, TextView name, TextView number){
			rl_folder = folder;
			folder_pic = f_picture;
			folder_pin = pin;
			folder_favorite = f_favorite;
			folder_name = name;
			folder_number = number;	
			rl_photo = photo;
			photo_pic = p_picture;
			photo_video = p_video;
			photo_favorite = p_favorite;
		}
	}
	
	/**
	 * Queues the relative path with its date and local target (root plus path), then starts
	 * DownloadService so it works through the queue.
	 */
	public void downloadPic(String path, String MDate){
		Log.i(TAG, "--downloadPic--  " + path);
		
		DownloadService.addDownloadItem(MDate, path, (SDCARD_PATH + path), "0", 0);			
		Intent intent0 = new Intent();
		intent0.setClass(context, DownloadService.class);
		context.startService(intent0);
	}
	
	public void setTitle(FamilyBoardGallery.TitleControl mTitle){
		title = mTitle;
	}
	
	/**
	 * Resolves q off the main thread and passes w unchanged, together with the result, to the
	 * TitleControl.
	 */
	public void setLan(String q, String w){
		SetTitleTask mGetLanTokenTask = new SetTitleTask();
		mGetLanTokenTask.execute(q, w);
	}
    
    private String getLan(String q){
    	// q is URL-encoded, with spaces as %20. lan is language-country from the current locale, e.g.
    	// "en-US".
        HttpClient mHttpClient = new DefaultHttpClient();
        try {
        	// lan is appended unchanged as the language parameter.
        	String address = "http://maps.google.com/maps/api/geocode/json?address="+URLEncoder.encode(q, "UTF-8").replace("+", "%20")+"&sensor=true&language="+lan;
            HttpGet mUri = new HttpGet(new URI(address));                
            HttpResponse mHttpResponse = mHttpClient.execute(mUri);
            if (mHttpResponse != null) {
                String cctv_json = EntityUtils.toString(mHttpResponse.getEntity());
                // The body is expected to be one JSON object, so the array holds exactly that
                // object at index 0.
                JSONArray jsonArray_get = new JSONArray(String.format(SCRAPING, cctv_json));
                JSONObject jsonStream1_get = jsonArray_get.getJSONObject(0);
                // Any status other than OK falls through to return q unchanged.
                if (((String)jsonStream1_get.get(STATUS)).trim().equals(OK)){
                	JSONArray jsonArray_get2 = (JSONArray) jsonStream1_get.get(RESULTS);
             		JSONObject jsonStream2_get1 = jsonArray_get2.getJSONObject(0);
             		JSONArray jsonArray3_get = (JSONArray)jsonStream2_get1.get(TYPES);
             		JSONArray jsonArray4_get = (JSONArray) jsonStream2_get1.get(ADDRESS_COMPONENTS);
             		for (int i=0; i<jsonArray4_get.length(); i++){
             			JSONObject jsonStream5_get4 = jsonArray4_get.getJSONObject(i);
             			JSONArray jsonArray6_get5 = (JSONArray) jsonStream5_get4.get(TYPES);
             			// Returns the long name of the first address component whose first type
             			// matches the first result's first type; for example, result types
             			// [locality] with a component {types:[locality], long_name:X} yields X.
             			if (jsonArray3_get.getString(0).equals(jsonArray6_get5.getString(0))){
             				return (String) jsonStream5_get4.get(LONG_NAME);
             			}
             		}
                }
            }
        } catch (Exception e) {
        	// Any failure, including network, parse or missing-key errors, leads to returning q
        	// unchanged.
        	e.printStackTrace();
        } finally {
        	// A new client is created and shut down on every call, so no connection is reused
        	// between lookups.
        	mHttpClient.getConnectionManager().shutdown();
        }           
        return q;
    }

    private class SetTitleTask extends AsyncTask<String, Void, String[]> {
        @Override
		protected String[] doInBackground(String... params) {
			return new String[]{getLan(params[0]), params[1]}; 
	    }
	    @Override
	    protected void onPostExecute(String[] result) {
			super.onPostExecute(result);
			// Runs on the main thread; title must have been set, otherwise this throws
			// NullPointerException.
			title.setTitle(result[0], result[1]);
		}
	}
}

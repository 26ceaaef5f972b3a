/*
 * Supplies the rows of a gallery list: each row shows a cached thumbnail for one entry of listAll
 * and, on the playing position, a play/pause marker and highlight. Bitmaps and focus flags are
 * kept only for a window of up to 11 positions around the current item, recomputed by range().
 * setItem rebuilds the whole window, itemF and itemR shift it by one, and itemTo shifts it by any
 * distance; each recycles the bitmaps that leave. Missing thumbnails are requested from
 * DownloadService and show a default picture until a delayed Runnable on the Handler decodes the
 * files once they exist.
 */
package com.BraroVex.FAMImobile.VideoPlayer;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.BraroVex.FAMImobile.R;
import com.BraroVex.FAMImobile.api.service.DownloadService;
import com.BraroVex.FAMImobile.common.BenQUser;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class VideoPlayerGalleryPicAdapter extends BaseAdapter
{
	private final String TAG = "VideoPlayerGalleryPicAdapter";
	
	private final int VIDEO = 0;
	private final int IMAGE = 1;
    public final int SHOW_SIZE = 11;//可见的视频条数
    /**
     * Appended to each listAll entry to form both the requested file name and the cache file name
     * under SDCARD_PATH.
     */
    private final String picSize = "200-200.jpg";
    
    private Context context;
    private LayoutInflater myInflater;
    private ArrayList<String> listAll = null; 
    /**
     * Decoded thumbnail per list position. A null value means the file was not in the cache when
     * the slot was filled, so getView shows the default picture.
     */
    private HashMap<Integer, Bitmap> bitmapList = null;
    private HashMap<Integer, Boolean> isFocus = null;//focus on one pic
    private HashSet<Integer> notRe;//positions still waiting for a bitmap
    
    private int playing;//this number is playing
    private boolean isPlaying = true;
    private Handler h = new Handler();
    /**
     * Cache directory prefix, joined directly to the entry name and picSize with no separator
     * added.
     */
    private final String SDCARD_PATH = BenQUser.CacheDataPath;
    /**
     * Per-position timestamp in seconds, parsed with Integer.valueOf and compared with the cache
     * file's modification time. It must have an entry for every index of listAll that gets loaded.
     */
    private ArrayList<String> mDate;
    
    private boolean hasFocus = false;//gallery has/hasn't focus
    
    private BitmapFactory.Options options = new Options();
    
    //locStart and locEnd, record the start point and end point 
    private int locStart, locEnd, item, focus, type;
    
    /**
     * Limit on consecutive runs of r that end with a notifyDataSetChanged.
     */
    private final int REPEAT_MAX = 8;
    private int repeat = 0;
    

 	/**
 	 * Keeps references to the caller's lists, not copies. It sets up the decode options before
 	 * calling setListAll, because setItem decodes files straight away with those options.
 	 */
 	public VideoPlayerGalleryPicAdapter(Context context, ArrayList<String> listAll, ArrayList<String> mDate, int item)
 	{
 		myInflater = LayoutInflater.from(context);
 		this.context = context;
 		this.playing = item;
 		this.mDate = mDate;
 		
 		options.inPurgeable = true;
    	options.inJustDecodeBounds = false;
    	options.inSampleSize = 1;
    	try
    	{
    		// Sets inNativeAlloc through reflection. If the field is absent, getField throws
    		// NoSuchFieldException, which is printed, and construction goes on.
    		Field mfile = Options.class.getField("inNativeAlloc");   
    		mfile.setBoolean(options, true);   
    	}
    	catch(Exception e)
    	{
    		e.printStackTrace();
    	}

    	setListAll(listAll, item);
 	}
    
    public void setItem(int item)
    {
        // Cancels any pending retry so it cannot write into the maps while they are being rebuilt.
        h.removeCallbacks(r);
        
        if(bitmapList != null)
        {
        	// Recycles only the bitmaps of the previous window. On the first call the maps do not
        	// exist yet, so the else branch creates them.
        	for(int i = locStart; i <= locEnd; i++)
        	{
        		if(bitmapList.get(i) != null)
        		{
        			bitmapList.get(i).recycle();
        		}
        	}
        	bitmapList.clear();
        	isFocus.clear();
        }
        else
        {
        	bitmapList = new HashMap<Integer, Bitmap>();
            isFocus = new HashMap<Integer, Boolean>();
        }
        
        Log.i(TAG, "listAll.size() = " + listAll.size() + "\nitem=" + item);
        // Sets item, locStart and locEnd before the loop reads them.
        range(item);
        
        for(int i = locStart; i <= locEnd; i++)
        {
        	if(i == item) 
        	{
        		isFocus.put(i, true);
        		focus = i;
        	}
        	else 
        	{
        		isFocus.put(i, false);
        	}

        	File tmpFile = new File(SDCARD_PATH + listAll.get(i) + picSize);
            if(tmpFile.exists()) 
    		{
            	// A cached file older than the server time is treated as stale. For example, an
            	// mDate entry of 500 against a lastModified of 400000 ms (400 s) deletes the file
            	// and requests it again. A non-numeric entry throws NumberFormatException.
            	if(Integer.valueOf(mDate.get(i)).intValue() > 
            		(int)(tmpFile.lastModified()/1000))
            	{
            		tmpFile.delete();
            		downloadPic(i);
        			// A null placeholder makes getView show the default picture and add the
        			// position to notRe.
        			bitmapList.put(i, null);
        			continue;
            	}
            	
				Bitmap bmp = BitmapFactory.decodeFile(tmpFile.getAbsolutePath(), options);
				bitmapList.put(i, bmp);
    		}
    		else 
    		{
    			downloadPic(i);
    			bitmapList.put(i, null);
    		}
        }
        
        Log.i(TAG, "isFocus=" +isFocus);
        notifyDataSetChanged();
    }
    
    public void setListAll(ArrayList<String> listAll, int item)
    {
        this.listAll = listAll; 
        setItem(item);
    }
    
    public void refreshList(ArrayList<String> refreshList)
    {
    	this.listAll = refreshList;
    }
    
    public void toClear()
    {
    	h.removeCallbacks(r);
    	// Clears the caller's own list, because only its reference is stored.
    	listAll.clear();
    	Set<Integer> key = bitmapList.keySet();
    	int tmpKey;
    	Iterator<Integer> it = key.iterator();
    	while(it.hasNext())
    	{
    		tmpKey = it.next();
    		if(bitmapList.get(tmpKey) != null)
    		{
    			bitmapList.get(tmpKey).recycle();
    		}
    	}
    	bitmapList.clear();
    	if(notRe != null)notRe.clear();
    }
    
    public void itemF()
    {
        Log.i(TAG, "item++");        

        // Pending positions belong to the old window, so they are dropped; getView collects them
        // again on redraw.
        if(notRe != null && notRe.size() > 0) notRe.clear();
            
        h.removeCallbacks(r);
        
    	// Drops the leftmost slot once the window already holds 5 positions left of item. For
    	// example, item 7 with a window of 2..12 removes 2. With item 2 and a window of 0..7
    	// nothing is removed, since 2 - 0 < 5.
    	if(item - locStart >= 5) 
    	{
    		if(bitmapList.get(locStart) != null)
    		{
    			bitmapList.get(locStart).recycle();
    		}
    		bitmapList.remove(locStart);
    		isFocus.remove(locStart);
    		Log.i(TAG, "remove("+locStart+")");
    	}

    	isFocus.put(item, false);
    	// The single & evaluates both sides, so item advances and range() recomputes the window
    	// even when locEnd is already the last index. range() always returns true, so only the
    	// size test decides whether a new right slot is loaded. For example, item 7 becomes 8 with
    	// a window of 3..13 and loads 13.
    	if(locEnd < listAll.size() - 1 & range(++item))
    	{
    		File tmpFile = new File(SDCARD_PATH + listAll.get(locEnd) + picSize);
    		if(tmpFile.exists()) 
    		{
				Bitmap bmp = BitmapFactory.decodeFile(tmpFile.getAbsolutePath(), options);
				bitmapList.put(locEnd, bmp);
    		}
    		else 
    		{
    			Log.i(TAG, tmpFile.getAbsolutePath() + " isn't exists!");
    			downloadPic(locEnd);
    			bitmapList.put(locEnd, null);
    		}
    		Log.i(TAG, "add("+locEnd+")");
    		isFocus.put(locEnd, false);
    	}
    	
    	// Focus moves to the new item, whether or not a slot was added.
    	isFocus.put(item, true);
    	focus = item;
    	Log.i(TAG, "focus: "+isFocus);
        notifyDataSetChanged();
    }
    
    public void itemR()
    {
        Log.i(TAG, "item--");
        
        if(notRe != null && notRe.size() > 0) notRe.clear();
            
        h.removeCallbacks(r);
        
    	// Mirror of itemF. The rightmost slot leaves once it lies 5 or more positions right of
    	// item.
    	if(locEnd - item >= 5) 
    	{
    		if(bitmapList.get(locEnd) != null)
    		{
    			bitmapList.get(locEnd).recycle();
    		}
    		bitmapList.remove(locEnd);
    		isFocus.remove(locEnd);
    		Log.i(TAG, "remove("+locEnd+")");
    	}
    	
    	isFocus.put(item, false);
    	// As in itemF, --item and range() run even at position 0. A new slot is loaded only when
    	// locStart was above 0.
    	if(locStart > 0 & range(--item))
    	{
    		File tmpFile = new File(SDCARD_PATH + listAll.get(locStart) + picSize);
    		if(tmpFile.exists()) 
    		{
				Bitmap bmp = BitmapFactory.decodeFile(tmpFile.getAbsolutePath(), options);
				bitmapList.put(locStart, bmp);
    		}
    		else 
    		{
    			Log.i(TAG, tmpFile.getAbsolutePath() + " isn't exists!");
    			downloadPic(locStart);
    			bitmapList.put(locStart, null);
    		}
    		Log.i(TAG, "add("+locStart+")");
    		isFocus.put(locStart, false);
    	}
    	
    	isFocus.put(item, true);
    	focus = item;
    	Log.i(TAG, "focus: "+isFocus);
        notifyDataSetChanged();
    }

    public void itemTo(int newItem)
    {
    	int range;
    	
    	Log.i(TAG, "itemTo " + newItem);
    	if(notRe != null && notRe.size() > 0) notRe.clear();

    	h.removeCallbacks(r);    	
    	
    	// Clears the old focus before item is moved by range.
    	isFocus.put(item, false);
    	
    	// +
    	range = newItem - item;
    	Log.i(TAG, "itemTo range="+range);
    	// Example for a forward jump with 20 entries: item 5 (window 0..10) to newItem 8 removes
    	// 0, 1 and 2. range(8) then gives 3..13, and the add loop loads 13, 12 and 11.
    	if(range > 0)
    	{
    		// remove
    		for(int i = 0; i < range; i++)
    		{
    			// Runs before range() is called, so locStart and item still describe the old
    			// window here; a slot leaves it when it ends up more than 5 left of newItem.
    			if(newItem - (locStart + i) > 5) 
    	    	{
    	    		if(bitmapList.get(locStart+i) != null)
    	    		{
    	    			bitmapList.get(locStart+i).recycle();
    	    		}
    	    		bitmapList.remove(locStart+i);
    	    		isFocus.remove(locStart+i);
    	    		Log.i(TAG, "itemTo remove("+(locStart+i)+")");
    	    	}
    		}
    		Log.i(TAG, "itemTo+ remove for over");
    		
    		// add
        	if(locEnd < listAll.size() - 1 & range(item += range))
        	{
        		// Loads the last range positions of the new window, counting down from locEnd.
        		for(int i = 0; i < range; i++)
        		{
        			int add = locEnd - i;
        			// Keeps the loaded index inside the new window, since locEnd - i can pass its
        			// start.
        			if(add >= locStart)
        			{
        	    		File tmpFile = new File(SDCARD_PATH + listAll.get(add) + picSize);
        	    		if(tmpFile.exists()) 
        	    		{
        					Bitmap bmp = BitmapFactory.decodeFile(tmpFile.getAbsolutePath(), options);
        					bitmapList.put(add, bmp);
        	    		}
        	    		else 
        	    		{
        	    			Log.i(TAG, tmpFile.getAbsolutePath() + " isn't exists!");
        	    			downloadPic(add);
        	    			bitmapList.put(add, null);
        	    		}
        	    		Log.i(TAG, "itemTo add("+add+")");
        	    		isFocus.put(add, false);
        			}
        		}
        		Log.i(TAG, "itemTo+ add for over");
        	}
    	}
    	// -
    	else if(range < 0)
    	{
    		// remove
    		for(int i = 0; i < Math.abs(range); i++)
    		{
    			// Backward counterpart: a slot from the right edge of the old window is removed
    			// when it ends up more than 5 right of newItem.
    			if(locEnd - i - newItem > 5) 
    	    	{
    	    		if(bitmapList.get(locEnd-i) != null)
    	    		{
    	    			bitmapList.get(locEnd-i).recycle();
    	    		}
    	    		bitmapList.remove(locEnd-i);
    	    		isFocus.remove(locEnd-i);
    	    		Log.i(TAG, "itemTo remove("+(locEnd-i)+")");
    	    	}
    		}
    		Log.i(TAG, "itemTo- remove for over");

    		// add
        	if(locStart > 0 & range(item -= Math.abs(range)))
        	{
        		// Loads the first |range| positions of the new window, counting up from locStart.
        		for(int i = 0; i < Math.abs(range); i++)
        		{
        			int add = locStart + i;
        			// Keeps the loaded index inside the new window, since locStart + i can pass
        			// its end.
        			if(add <= locEnd)
        			{
        	    		File tmpFile = new File(SDCARD_PATH + listAll.get(add) + picSize);
        	    		if(tmpFile.exists()) 
        	    		{
        					Bitmap bmp = BitmapFactory.decodeFile(tmpFile.getAbsolutePath(), options);
        					bitmapList.put(add, bmp);
        	    		}
        	    		else 
        	    		{
        	    			Log.i(TAG, tmpFile.getAbsolutePath() + " isn't exists!");
        	    			downloadPic(add);
        	    			bitmapList.put(add, null);
        	    		}
        	    		Log.i(TAG, "itemTo add("+add+")");
        	    		isFocus.put(add, false);
        			}
        		}
        		Log.i(TAG, "itemTo- add for over");
        	}
    	}
    	
    	// newItem gets focus even if the add step was skipped at a list edge.
    	isFocus.put(newItem, true);
    	focus = newItem;
    	Log.i(TAG, "itemTo focus: "+isFocus);
    	
    	// Unlike itemF and itemR, schedules a retry after 1 s without waiting for getView.
    	h.postDelayed(r, 1000);
        notifyDataSetChanged();
    }
    
    public void setGalleryFocus(boolean hasFocus)
    {
    	this.hasFocus = hasFocus;
    }
    
    public int getCount() 
    {
        return listAll.size();
    }
    
    public void setPlaying(int nowPlaying)
    {
    	this.playing = nowPlaying;
    }
    
    public int getPlaying()
    {
    	return this.playing;
    }
    
    public void setPlayPause(boolean isPlaying)
    {
    	// Stores the inverse of its argument: setPlayPause(true) makes a playing video row show
    	// player_pause_small.
    	this.isPlaying = !isPlaying;
    	notifyDataSetChanged();
    }
    
    public void setType(int type)
    {
    	this.type = type;
    }
    
    public int getFocus()
    {
    	return focus;
    }
    
    class ViewTag
    {  
        RelativeLayout bg;//background 
        RelativeLayout focus;
        ImageView img;
        ImageView isVideo;
        
        public ViewTag(RelativeLayout bg, RelativeLayout focus, ImageView img, ImageView isVideo)
        {   
            this.bg = bg;
            this.focus = focus;
            this.img = img;
            this.isVideo = isVideo;
        }   
    }   

	public String getItem(int position) {
		return listAll.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * Reuses the ViewTag stored on a recycled row so findViewById runs only when a new row is
	 * inflated.
	 */
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewTag viewTag;
        if (convertView == null) 
        {   
            //layout
        	convertView = myInflater.inflate(R.layout.widget_video_player_list_item, null);
        	viewTag = new ViewTag((RelativeLayout)convertView.findViewById(R.id.img_video_player_item_bg),
        			(RelativeLayout)convertView.findViewById(R.id.img_video_player_item_focus), 
        			(ImageView)convertView.findViewById(R.id.img_video_player_item),
        			(ImageView)convertView.findViewById(R.id.img_video_player_item_playing));
        	convertView.setTag(viewTag);
        }
        else 
        {   
            viewTag = (ViewTag) convertView.getTag();  
        }
        
        // Only the playing position gets a marker. Video rows show a play or pause icon with the
        // highlight; other types hide the icon and are highlighted only while isPlaying.
        if(playing == position) //nowPlaying 
        {
        	if(type == VIDEO)
        	{
        		viewTag.isVideo.setVisibility(View.VISIBLE);
        		if(isPlaying)
            	{
            		viewTag.isVideo.setImageResource(R.drawable.img_player_play_small);
            		viewTag.focus.setBackgroundColor(context.getResources().getColor(R.color.video_player_item_bg));
            		Log.i(TAG, "select" + position);
            	}
            	else 
            	{
            		viewTag.isVideo.setImageResource(R.drawable.player_pause_small);
            		viewTag.focus.setBackgroundColor(context.getResources().getColor(R.color.video_player_item_bg));
            	}
        	}
        	else
        	{
        		viewTag.isVideo.setVisibility(View.GONE);
        		if(isPlaying)
        		{
        			viewTag.focus.setBackgroundColor(context.getResources().getColor(R.color.video_player_item_bg));
        		}
        		else 
        		{
        			viewTag.focus.setBackgroundColor(Color.TRANSPARENT);
        		}
        	}
        }
        else 
        {
    			viewTag.isVideo.setVisibility(View.GONE);
        		viewTag.focus.setBackgroundColor(Color.TRANSPARENT);
        }
        
        // A position outside the loaded window has no flag. It gets a false flag and a null bitmap
        // here, so it shows the default picture and joins notRe.
        if(isFocus.get(position) == null) 
        {
        	Log.e(TAG, position + " is null !!!!!!!!!");
        	isFocus.put(position, false);
        	bitmapList.put(position, null);
        }

        // Every position drawn without a bitmap is recorded in notRe for the retry runnable.
        if(bitmapList.get(position) == null)
        {
        	viewTag.img.setImageResource(R.drawable.picture_default);
        	if(notRe == null) notRe = new HashSet<Integer>();
        	notRe.add(position);
        }
        else 
        {
        	viewTag.img.setImageBitmap(bitmapList.get(position));
        }

        //schedule a reload of the thumbnails that are still missing
        if( notRe != null && position == locEnd - 1 || getCount() == 1 )
        {
        	// && binds tighter than ||, so a retry is posted when notRe exists and the row is at
        	// locEnd - 1, or when the list holds exactly one entry.
        	h.postDelayed(r, 1000);
        }

		return convertView;
	}
    
    /**
     * Retry pass on the UI Handler. It decodes each pending position whose file now exists, then
     * clears notRe and redraws. The redraw lets getView collect the positions that are still
     * missing and post r again.
     */
    private Runnable r = new Runnable() 
    {
    	@Override
    	public void run() 
    	{
	    	// Counts consecutive passes. On the eighth, repeat resets to 0 and no redraw happens,
	    	// so the chain stops until something else posts r.
	    	repeat++;
	    	Log.i(TAG, "download img");
	    	if(notRe != null && notRe.size() > 0) 
	        {
	    		for(Iterator<Integer> it = notRe.iterator(); it.hasNext(); ) 
	    	    {
	            	// A local position that shadows the item field.
	            	int item = it.next();

	            	File tmpFile = new File(SDCARD_PATH + listAll.get(item) + picSize);              	
	            	if(tmpFile.exists())
	        		{
	        			Uri tmpUri = Uri.fromFile(tmpFile);
	        			Bitmap bmp = BitmapFactory.decodeFile(tmpUri.getPath(), options);
	        			bitmapList.put(item, bmp);
	        		}
	    	    }
	        	notRe.clear();
	        	if(repeat != REPEAT_MAX)
	        	{
	        		notifyDataSetChanged();
	        	}
	        	else 
	        	{
	        		repeat = 0;
	        	}
	        }
	    	else 
	    	{
	    		// Nothing is pending, so further queued passes are cancelled and the counter
	    		// restarts.
	    		h.removeCallbacks(r);
	    		repeat = 0;
	    	}
		}
	};
    
    /**
     * LocStart and locEnd, record the start point and end point 
     */
    private boolean range(int item)
    {
    	this.item = item;
    	// SHOW_SIZE / 2 is 5 by integer division. Near the edges the window is clipped: with item
    	// 3 in 20 entries it is 0..8, nine positions.
    	locStart = item - (SHOW_SIZE / 2);
        if (locStart < 0) 
        {
            locStart = 0;
        }
        locEnd = item + (SHOW_SIZE / 2);
        if (locEnd >= listAll.size()) 
        {
        	locEnd = listAll.size() - 1;
        }
        // Always true, so callers' conditions depend only on their other operand.
        return true;
    }
    
    private void downloadPic(int item)
    {
    	Log.i(TAG, "--downloadPic--");
		// Passes the remote file name and the local cache path to DownloadService.addDownloadItem,
		// then starts the service with an explicit Intent.
		DownloadService.addDownloadItem("", listAll.get(item) + picSize, SDCARD_PATH + listAll.get(item) + picSize, "0", 0);
		Intent serintent = new Intent();
        serintent.setClass(context, DownloadService.class);
        context.startService(serintent);
    }
}

/*
 * Shows a list of shared folders, each held as a map of attributes, as rows with a thumbnail, a
 * colored pin, a name and a checkbox. getView fills a recycled row and, when the thumbnail is not
 * in the soft-reference cache, shows a default image, queues the row's holder and starts a
 * SetBitmap task. That task either asks DownloadService for the missing file or decodes the
 * existing file into imageCache, then wakes the handler. The handler drains viewTagQueue every 200
 * ms, applying cached bitmaps and re-queueing misses, until onStop halts it.
 */
package com.BraroVex.FAMImobile;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.BraroVex.FAMImobile.Gallery.CreateBitmapThumbnail;
import com.BraroVex.FAMImobile.api.service.DownloadService;
import com.BraroVex.FAMImobile.common.BenQUser;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;

public class FAMImobileSharedAdapter extends BaseAdapter {

	private final String TAG = "FAMImobileSharedAdapter";

	private ArrayList<HashMap<String, Object>> list;
    private Context context;
    public final String slash = "/";
    private final String GALLERY_server = "!Gallery";
    private final String PIN_KEY = "pin_key";
    public final String CHECK_KEY = "check_key";
    private final int[] folder_pin = new int[]{R.drawable.pin_red, R.drawable.pin_blue, R.drawable.pin_green};
    
    private boolean isStop;
    /**
     * Keyed by thumbnail file path; soft references let the system reclaim bitmaps under memory
     * pressure, so a lookup can miss even after caching.
     */
    private HashMap<String, SoftReference<Bitmap>> imageCache = new HashMap<String, SoftReference<Bitmap>>();
    private LinkedList<ViewTag> viewTagQueue = new LinkedList<ViewTag>();
    private final int SET_BITMAP = 0;
    /**
     * True while the handler loop is scheduled, so a finishing task does not start a second loop.
     */
    private boolean isRun = false;
    
    public FAMImobileSharedAdapter(Context context, ArrayList<HashMap<String, Object>> list) {
        this.context = context;
        this.list = list;
    }

    @Override
	public int getCount() {
		return list == null ? 0 :list.size();
	}

	@Override
	public HashMap<String, Object> getItem(int position) {
		return list != null && position < list.size() ?  list.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	public void onStop() {
		isStop = true;
	}

	/**
	 * Returns null both for an absent key and for a bitmap the garbage collector has already
	 * cleared.
	 */
	private Bitmap getCachedBitmap(String key) {
		synchronized (imageCache) {
			SoftReference<Bitmap> ref = imageCache.get(key);
			return ref != null ? ref.get() : null;
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewTag viewTag;
        if(convertView == null){
        	convertView = LayoutInflater.from(context).inflate(R.layout.cell_share_list_item, null);
        	viewTag = new ViewTag(
        			(ImageView) convertView.findViewById(R.id.img_share_item_folder_pic),
        			(ImageView) convertView.findViewById(R.id.img_share_item_folder_pin),
        			(TextView) convertView.findViewById(R.id.tv_share_item_folder_name),
        			(CheckBox) convertView.findViewById(R.id.cb_share_item));
        	convertView.setTag(viewTag);
        }
        else{
        	viewTag = (ViewTag) convertView.getTag();
        }
        
        HashMap<String, Object> hash = list.get(position);
        
        // Example: cache root plus the item's ThumbnailPath plus the fixed suffix "200-200.jpg"
        // gives the local thumbnail file.
        String ThPath = BenQUser.CacheDataPath + hash.get("ThumbnailPath") + "200-200.jpg";
        Bitmap cached = getCachedBitmap(ThPath);
        if (cached != null) {
        	viewTag.pic.setImageBitmap(cached);
        	// The holder is dequeued so the handler cannot later apply the bitmap named by this
        	// recycled row's old tag.
        	viewTagQueue.remove(viewTag);
        }
        else {
        	viewTag.pic.setImageResource(R.drawable.picture_default);
        	String[] ovs = {ThPath, hash.get("MDate").toString()}; 
            // The tag records which file and date this row now waits for; the handler reads it
            // rather than the position, so recycling stays correct.
            viewTag.pic.setTag(ovs);
        	// A recycled holder already in the queue only gets its new tag; no second task is
        	// started.
        	if (!viewTagQueue.contains(viewTag)) {
    			viewTagQueue.add(viewTag);
    			new SetBitmap().execute(ovs);
    		}
        }
        
        String path = hash.get("Path").toString();
        // Example: "x/!Gallery/" loses its last character, then keeps the text after the last
        // slash, "!Gallery", which shows the localized gallery label.
        String name = path.substring(0, path.length() - 1);
        name = name.substring(name.lastIndexOf(slash) + 1, name.length());
        if (name.equals(GALLERY_server)) {
            viewTag.name.setText(context.getResources().getString(R.string.menu_gallery));
        }
        else {
        	viewTag.name.setText(name);
        }
        
        int pin;
        if (hash.get(PIN_KEY) == null) {
            // The pin color is chosen once and stored back into the item map, so the row keeps the
            // same pin when redrawn.
            pin = (int) (Math.random() * 3);
            if (pin == 3) {
            	pin = 0;
            }
        	hash.put(PIN_KEY, pin);
        }
        else {
        	pin = (Integer) hash.get(PIN_KEY);
        }
        viewTag.pin.setImageResource(folder_pin[pin]);
        
        // The explicit unchecked case is needed because a recycled checkbox keeps the previous
        // row's state.
        if (hash.get(CHECK_KEY) != null) {
            viewTag.cb.setChecked((Boolean) hash.get(CHECK_KEY));
        }
        else {
        	viewTag.cb.setChecked(false);
        }
		return convertView;
	}

    class ViewTag {
    	ImageView pic, pin;
    	TextView name;
    	CheckBox cb;
    	
    	public ViewTag(ImageView pic, ImageView pin, TextView name, CheckBox cb) {
    		this.pic = pic;
    		this.pin = pin;
    		this.name = name;
    		this.cb = cb;
		}
    } 

	/**
	 * params[0] is the thumbnail path, params[1] the modification date.
	 */
	class SetBitmap extends AsyncTask<String, Void, Void> {

		@Override
		protected Void doInBackground(String... params) {
			String url = params[0];
            // When the file is absent nothing is cached yet, so the handler keeps re-queueing the
            // row until a later task finds the downloaded file.
            if (!new File(url).exists()) {
        		downloadPic(url, params[1]);
            }
            else {
				synchronized (imageCache) {
					CreateBitmapThumbnail.cacheBitmap(url, imageCache);
				}
            }
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Only a task finishing while no loop is running starts one; the rest rely on the
			// running loop.
			if (!isStop && !isRun) {
				isRun = true;
				h.sendEmptyMessage(SET_BITMAP);
			}
		}
		
	}
	
	private void downloadPic(String path, String mDate) {
		Log.e(TAG, "--downloadPic--");
		DownloadService.getDownloadList();
		// The cache root is stripped from the path to form the second argument, while the full
		// local path is passed as the third.
		DownloadService.addDownloadItem(mDate, path.replace(BenQUser.CacheDataPath, ""), path, "0", 0);
        Intent intent = new Intent();
        intent.setClass(context, DownloadService.class);
        context.startService(intent);
	}

	// Applies cached thumbnails to queued views, re-queueing those not yet loaded until the queue drains
	private Handler h = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
    		switch (msg.what) {
			case SET_BITMAP:
				// After onStop the message is ignored and no further ones are scheduled.
				if (!isStop && isRun) {
					ViewTag vt;
					synchronized (viewTagQueue) {
						vt = viewTagQueue.poll();
					}
					if (vt != null) {
						Bitmap cached = getCachedBitmap(((String[]) vt.pic.getTag())[0].toString());
						if (cached != null) {
							vt.pic.setImageBitmap(cached);
						}
						else {
							if (!viewTagQueue.contains(vt)) {
								viewTagQueue.add(vt);
								new SetBitmap().execute((String[]) vt.pic.getTag());
							}
						}
					}
					
					// An empty queue clears isRun, so the next finishing task restarts the loop.
					if (viewTagQueue.size() > 0) {
						h.sendEmptyMessageDelayed(SET_BITMAP, 200);
					}
					else {
						isRun = false;
					}
				}
				break;

			default:
				break;
			}
		}
	};
}

/*
 * Backs the upload dialog's list, where each row map is either a folder or a single photo or
 * video, and loads thumbnails without blocking scrolling. On a cache miss, getView shows a
 * placeholder, tags the image view with the path and position, queues the row's ViewTag and starts
 * a SetBitmap task that stores a soft reference in imageCache. A finished task starts the handler
 * loop if it is idle. The loop takes one queued row per tick, about every 100 ms, and applies the
 * bitmap only if the row still shows the same position. setScrollState supplies the fling check
 * used by both the task and the loop, and setList or clearImageList stop the loop and empty the
 * queue.
 */
package com.BraroVex.FAMImobile.Gallery;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.BraroVex.FAMImobile.R;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;

public class UploadDialogAdapter extends BaseAdapter {
	private String TAG = "UploadDialogAdapter";
	/**
	 * Keys of each row map: PATH is the file path, FOLDER is non-null only on folder rows and
	 * holds the shown name, MEMI_TYPE is a type string searched for VIDEO, and CHECK holds the
	 * photo row's checkbox Boolean.
	 */
	public final String PATH = "path", FOLDER = "folder",
			LAST_MODIFY = "lastModify",MEMI_TYPE = "memiType",IMAGE="image",VIDEO="video",CHECK="Check",
			slash = "/";
	private LayoutInflater myInflater;
	private Context context;
	private ArrayList<HashMap<String, Object>> list;

	private final int[] folder_pin = {
		R.drawable.pin_red,
		R.drawable.pin_blue,
		R.drawable.pin_green
	};
	
	/**
	 * Maps a position to a random value from 0 to 99, drawn the first time that folder row is
	 * shown, so its pin colour stays the same when the row is redrawn.
	 */
	private HashMap<Integer, Integer> folderPinList = new HashMap<Integer, Integer>();
	
	/**
	 * Maps a path to its thumbnail. No entry means not built yet, and an entry with a null
	 * referent means it failed or was collected.
	 */
	private HashMap<String, SoftReference<Bitmap>> imageCache = new HashMap<String, SoftReference<Bitmap>>();
	/**
	 * FIFO of rows waiting for a thumbnail; getView adds to it and the handler polls it.
	 */
	private LinkedList<ViewTag> imageList = new LinkedList<ViewTag>();

	private int scrollState;
	
	private final int SET_BITMAP = 0;
	/**
	 * True while a SET_BITMAP message chain is scheduled; onPostExecute checks it so that only one
	 * chain runs at a time.
	 */
	private boolean isRun = false;
	// Applies cached thumbnails to queued views one at a time, pausing while the list is flinging
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg){
			super.handleMessage(msg);
			switch (msg.what) {
			case SET_BITMAP:
				// When the loop is stopped or the list is flinging, this tick ends without
				// scheduling another.
				if(!isRun || scrollState == OnScrollListener.SCROLL_STATE_FLING) return;
					ViewTag viewTag;
					ImageView img;
					ImageData imgData;
					synchronized (imageList) {
						viewTag = imageList.poll();
						if(viewTag == null){
							isRun = false;
							break;
						}

						// The row's FOLDER entry decides which image view holds the ImageData tag
						// that getView set.
						if(list.get((Integer) viewTag.getTag()).get(FOLDER) != null)
							img = viewTag.folder_pic;
						else
							img = viewTag.photo_pic;
						imgData = (ImageData) img.getTag();
					}
					if(!isRun) return;
					if(img != null){
						// The row's current position must still match the one recorded when the
						// thumbnail was requested; a recycled view fails this. A row whose task
						// has not stored an entry yet is re-queued for the next tick.
						if((Integer) viewTag.getTag() == imgData.position && imageCache.get(imgData.path) != null && imageCache.get(imgData.path).get() != null){
							// Only photo rows have the video badge.
							if(list.get((Integer) viewTag.getTag()).get(FOLDER) == null){
								if(list.get((Integer) imgData.position).get(MEMI_TYPE).toString().contains(VIDEO)){
									viewTag.isVideo.setVisibility(View.VISIBLE);
								}
								else
									viewTag.isVideo.setVisibility(View.GONE);
								
							}
							img.setImageBitmap(imageCache.get(imgData.path).get());
						} else {
							// A row is re-queued only while no cache entry exists. An entry with a
							// null bitmap, or a recycled row, drops out of the queue and keeps
							// whatever is shown.
							if(imageCache.get(imgData.path) == null && !imageList.contains(viewTag))
								imageList.add(viewTag);
						}
					}
					
					// Ticks repeat every 100 ms until the queue is empty, so five queued rows need
					// at least five ticks.
					if(!isRun || imageList.size() <= 0){
						isRun = false;
					} else {
						handler.sendEmptyMessageDelayed(SET_BITMAP, 100);
					}
				break;
			}
		}
	};
	
	public UploadDialogAdapter(Context context){
		myInflater = LayoutInflater.from(context);
		this.context = context;
	}

	/**
	 * Queued rows and pending ticks are dropped because their positions index into the old list.
	 */
	public void setList(ArrayList<HashMap<String, Object>> list) {
		this.list = list;
		clearImageList();
		notifyDataSetChanged();
	}

	public int getCount() {
		return list == null ? 0 : list.size();
	}

	public HashMap<String, Object> getItem(int position) {
		// Returns null when no list is set or the position is past the end.
		return (list != null && position < list.size()) ? list.get(position)
				: null;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewTag viewTag;
		if (convertView == null) {
			convertView = myInflater
					.inflate(R.layout.cell_gallery_upload_dialog_item, null);
			viewTag = new ViewTag(
					(RelativeLayout) convertView.findViewById(R.id.rl_gallery_upload_dialog_item_folder),
					(RelativeLayout) convertView.findViewById(R.id.rl_gallery_upload_dialog_item_photo),
					(ImageView) convertView.findViewById(R.id.img_gallery_upload_dialog_item_folder_pic),
					(ImageView) convertView.findViewById(R.id.img_gallery_upload_dialog_item_folder_pin),
					(ImageView) convertView.findViewById(R.id.img_gallery_upload_dialog_item_photo_video),
					(ImageView) convertView.findViewById(R.id.img_gallery_upload_dialog_item_photo_pic),
					(TextView) convertView.findViewById(R.id.tv_gallery_upload_dialog_item_folder_name),
					(CheckBox) convertView.findViewById(R.id.cb_gallery_upload_dialog_item));
			convertView.setTag(viewTag);
		} else {
			viewTag = (ViewTag) convertView.getTag();
		}
		// Records the position this row now shows; the handler compares it with ImageData.position
		// to detect a recycled row.
		viewTag.setTag(position);
		String path = list.get(position).get(PATH).toString();
		if (list.get(position).get(FOLDER) != null) {
			viewTag.rl_photo.setVisibility(View.GONE);
			viewTag.rl_folder.setVisibility(View.VISIBLE);
			
			if(folderPinList.get(position) == null)
				folderPinList.put(position, (int) (Math.random() * 100));
			// The stored value picks the pin: 80 gives folder_pin[0], 50 gives folder_pin[1], and
			// 10 gives folder_pin[2].
			if(folderPinList.get(position) > 66)
				viewTag.folder_pin.setImageResource(folder_pin[0]);
			else if(folderPinList.get(position) > 33)
				viewTag.folder_pin.setImageResource(folder_pin[1]);
			else
				viewTag.folder_pin.setImageResource(folder_pin[2]);
			
			viewTag.folder_name.setText(list.get(position).get(FOLDER).toString());
			
			if(imageCache.get(path) != null && imageCache.get(path).get() != null){
				viewTag.folder_pic.setImageBitmap(imageCache.get(path).get());
			} else {
				viewTag.folder_pic.setImageResource(list.get(position).get(MEMI_TYPE).toString().contains(VIDEO) ? R.drawable.video_default
						: R.drawable.picture_default);
				viewTag.folder_pic.setTag(new ImageData(path, position));
				// Removing any stale entry, including a failed one, forces a rebuild and keeps the
				// handler re-queuing this row until the new task stores a result.
				imageCache.remove(path);
				
				if(!imageList.contains(viewTag))
					imageList.add(viewTag);
				// Each miss starts its own task, even when another task for the same path is still
				// running.
				new SetBitmap().execute(new String[]{ path, list.get(position).get(MEMI_TYPE).toString() });
			}
		} else {
			viewTag.rl_folder.setVisibility(View.GONE);
			viewTag.rl_photo.setVisibility(View.VISIBLE);
			if(imageCache.get(path) != null && imageCache.get(path).get() != null){
				if(list.get(position).get(MEMI_TYPE).toString().contains(VIDEO))
					viewTag.isVideo.setVisibility(View.VISIBLE);
				else
					viewTag.isVideo.setVisibility(View.GONE);
				viewTag.photo_pic.setImageBitmap(imageCache.get(path).get());
			} else {
				viewTag.isVideo.setVisibility(View.GONE);
				viewTag.photo_pic.setImageResource(list.get(position).get(MEMI_TYPE).toString().contains(VIDEO) ? R.drawable.video_default
						: R.drawable.picture_default);
				viewTag.photo_pic.setTag(new ImageData(path, position));
				imageCache.remove(path);
				
				if(!imageList.contains(viewTag))
					imageList.add(viewTag);
				new SetBitmap().execute(new String[]{ path, list.get(position).get(MEMI_TYPE).toString() });
			}
			// Only photo rows set the checkbox, from the row's CHECK Boolean.
			viewTag.cb.setChecked((Boolean) getItem(position).get(CHECK));
		}
		return convertView;
	}
	
	/**
	 * Both SetBitmap and the handler read this value to skip work while it equals
	 * SCROLL_STATE_FLING.
	 */
	public void setScrollState(int scrollState){
		this.scrollState = scrollState;
	}

	/**
	 * Holds one row's views together with the position it last bound, which is kept separately
	 * from the View's own tag.
	 */
	class ViewTag {
		RelativeLayout rl_folder, rl_photo;
		ImageView folder_pic, folder_pin, isVideo, photo_pic;
		TextView folder_name;
		CheckBox cb;
		private Object tag;

		public ViewTag(RelativeLayout rl_folder, RelativeLayout rl_photo,
				ImageView folder_pic, ImageView folder_pin, ImageView isVideo,
				ImageView photo_pic, TextView folder_name, CheckBox cb) {
			this.rl_folder = rl_folder;
			this.folder_pic = folder_pic;
			this.folder_pin = folder_pin;
			this.folder_name = folder_name;
			this.rl_photo = rl_photo;
			this.photo_pic = photo_pic;
			this.isVideo = isVideo;
			this.cb = cb;
		}
		
		public void setTag(Object tag) {
			this.tag = tag;
		}

		public Object getTag() {
			return tag;
		}
	}
	
	/**
	 * Set as an image view's tag to record which path and position the thumbnail request was made
	 * for.
	 */
	class ImageData {
		String path;
		int position;

		public ImageData(String path, int position){
			this.path = path;
			this.position = position;
		}
	}
	
	/**
	 * Cancels pending ticks and empties the queue; tasks already running still fill imageCache.
	 */
	public void clearImageList(){
		handler.removeMessages(SET_BITMAP);
		isRun = false;
		imageList.clear();
	}
	
	/**
	 * Params are the path and then the type string. Nothing is decoded while flinging. A
	 * thumbnail that can't be made is stored as an empty SoftReference: its row keeps the
	 * placeholder and leaves the queue.
	 */
	class SetBitmap extends AsyncTask<String, Void, Void> {
		@Override
		protected Void doInBackground(String... params) {
			if (scrollState != OnScrollListener.SCROLL_STATE_FLING)
				if(params[1].contains(VIDEO)){
					// The video thumbnail call may return null, which also stores an empty
					// reference.
					imageCache.put(params[0], new SoftReference<Bitmap>(ThumbnailUtils.createVideoThumbnail(params[0], MediaStore.Video.Thumbnails.MICRO_KIND)));
				} else {
					if(CreateBitmapThumbnail.cacheBitmap(params[0], 200, 200, imageCache) == null)
						imageCache.put(params[0], new SoftReference<Bitmap>(null));
				}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// The first task to finish while idle starts the loop, and later tasks find it already
			// running.
			if(!isRun){
				isRun = true;
				handler.sendEmptyMessage(SET_BITMAP);
			}
		}
	}
}

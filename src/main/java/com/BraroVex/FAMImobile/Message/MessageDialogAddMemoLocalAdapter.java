/*
 * Binds a list of media rows, each a map holding a path, a MIME type and sometimes a folder name,
 * to cells that show either a folder with a colored pin or a single photo or video thumbnail.
 * getView paints cached thumbnails at once. On a miss, it draws a default drawable, queues the
 * cell and starts a SetBitmap task that decodes into the shared soft-reference cache. Finished
 * tasks start a handler loop that paints one queued cell per tick, 100 ms apart. A fling scroll
 * state stops both decoding and painting, and setList empties the queue before new rows are bound.
 */
package com.BraroVex.FAMImobile.Message;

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
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.BraroVex.FAMImobile.Gallery.CreateBitmapThumbnail;
import com.BraroVex.FAMImobile.R;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;

public class MessageDialogAddMemoLocalAdapter extends BaseAdapter{
	/**
	 * getView calls toString on the PATH and MEMI_TYPE values, so each row needs both; a non-null
	 * FOLDER value marks the row as a folder.
	 */
	private ArrayList<HashMap<String, Object>> list;
	private LayoutInflater myInflater;
	private String TAG = "UploadDialogAdapter";
	public final String PATH = "path";
	public final String FOLDER = "folder";
	public final String LAST_MODIFY = "lastModify";
	public final String MEMI_TYPE = "memiType";
	public final String IMAGE = "image";
	public final String VIDEO = "video";
	public final String slash = "/";
	private final int[] folder_pin = new int[]{R.drawable.pin_red, R.drawable.pin_blue , R.drawable.pin_green};
	/**
	 * Maps a row position to a random score from 0 to 99, drawn once so that a folder keeps its
	 * pin color each time its cell is rebound.
	 */
	private HashMap<Integer, Integer> folderPinList;
	/**
	 * Thumbnails are keyed by file path. An entry whose bitmap is null, whether from a failed
	 * decode or a reclaimed reference, is never painted, and the handler does not requeue a cell
	 * for it.
	 */
	private HashMap<String, SoftReference<Bitmap>> imageCache;
	private LinkedList<ViewTag> imageList;//用來綁圖片
	private Context context;
	private final int SET_BITMAP = 0;
	private int scrollState;
	
	public MessageDialogAddMemoLocalAdapter(Context ctxt){
		folderPinList = new HashMap<Integer, Integer>();
		// The map methods are synchronized because SetBitmap writes from worker threads while
		// getView and the handler read on the main thread.
		imageCache = new HashMap<String, SoftReference<Bitmap>>(){
			@Override
			public synchronized SoftReference<Bitmap> get(Object key){
				return super.get(key);
			}
			@Override
			public synchronized SoftReference<Bitmap> put(String key, SoftReference<Bitmap> value){
				return super.put(key, value);
			}
			@Override
			public synchronized SoftReference<Bitmap> remove(Object key){
				return super.remove(key);
			}
		};
		imageList = new LinkedList<ViewTag>();
		myInflater = LayoutInflater.from(ctxt);
		context = ctxt;
      }
	
	/**
	 * Emptying the queue first stops cells queued for the old rows from being looked up by
	 * position in the new list.
	 */
	public void setList(ArrayList<HashMap<String, Object>> list) {
		this.list = list;
		clearImageList();
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public HashMap<String, Object> getItem(final int position) {
		return list !=null && position < list.size() ? list.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * View holder stored as the cell's tag. Its own tag holds the row position the cell currently
	 * shows, which the handler compares with the ImageData on the image view.
	 */
	class ViewTag{
		RelativeLayout rl_folder;
		RelativeLayout rl_photo;
		ImageView folder_pic;
		ImageView folder_pin;
		TextView folder_name;
		ImageView isVideo;
		ImageView photo_pic;
		CheckBox cb;
		private Object tag;
		
		public ViewTag(RelativeLayout folder, RelativeLayout photo, ImageView folder_pic, ImageView folder_pin, ImageView isVideo, ImageView photo_pic, TextView folder_name, CheckBox cb){
			this.rl_folder = folder;
			this.folder_pic = folder_pic;
			this.folder_pin = folder_pin;
			this.folder_name= folder_name;
			this.rl_photo = photo;
			this.photo_pic = photo_pic;
			this.isVideo = isVideo;
			this.cb = cb;
		}
		
		public void setTag(Object tag){
			this.tag = tag;
		}
		
		public Object getTag(){
			return tag;
		}
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewTag vt;
		ImageView folder_pic ;
		ImageView folder_pin ;
		ImageView photo_pic ;
		ImageView isVideo;
		TextView folder_name;
		RelativeLayout rl_folder ;
		RelativeLayout rl_photo;
		
		if(convertView == null){
			convertView = myInflater.inflate(R.layout.cell_gallery_upload_dialog_item, null);
			rl_folder = (RelativeLayout) convertView.findViewById(R.id.rl_gallery_upload_dialog_item_folder);
			rl_photo = (RelativeLayout) convertView.findViewById(R.id.rl_gallery_upload_dialog_item_photo);
			folder_pic = (ImageView) convertView.findViewById(R.id.img_gallery_upload_dialog_item_folder_pic);
			folder_pin = (ImageView) convertView.findViewById(R.id.img_gallery_upload_dialog_item_folder_pin);
			isVideo = (ImageView)convertView.findViewById(R.id.img_gallery_upload_dialog_item_photo_video);
			photo_pic = (ImageView) convertView.findViewById(R.id.img_gallery_upload_dialog_item_photo_pic);
			folder_name = (TextView) convertView.findViewById(R.id.tv_gallery_upload_dialog_item_folder_name);
			vt = new ViewTag(rl_folder, rl_photo, folder_pic, folder_pin, isVideo, photo_pic, folder_name, (CheckBox) convertView.findViewById(R.id.cb_gallery_upload_dialog_item));
			convertView.setTag(vt);
		}else{
			vt = (ViewTag) convertView.getTag();
		}
		
		// This is set on every bind, so a recycled cell still waiting in imageList is checked
		// against its current row and not the row it was queued for.
		vt.setTag(position);
		vt.cb.setVisibility(View.GONE);
		
		String path = list.get(position).get(PATH).toString();
		//有資料夾名稱表示為資料夾
		if(list.get(position).get(FOLDER) != null){
			vt.rl_photo.setVisibility(View.GONE);
			vt.rl_folder.setVisibility(View.VISIBLE);
			
			//設定圖片釘子顯示
			if(folderPinList.get(position) == null){
				folderPinList.put(position, (int)(Math.random() * 100));
			}
			
			// Example: a score of 50 fails the test for more than 66 but passes the one for more
			// than 33, so it gets folder_pin[1]; 70 gives [0] and 20 gives [2].
			if(folderPinList.get(position) > 66 )
				vt.folder_pin.setImageResource(this.folder_pin[0]);
			else if(folderPinList.get(position) > 33 )
				vt.folder_pin.setImageResource(this.folder_pin[1]);
			else
				vt.folder_pin.setImageResource(this.folder_pin[2]);
			
			vt.folder_name.setText(list.get(position).get(FOLDER).toString());
			if(imageCache.get(path) != null && imageCache.get(path).get() != null){
				vt.folder_pic.setImageBitmap(imageCache.get(path).get());
			}else{
				int pic;
				if(list.get(position).get("memiType").toString().contains("video"))
					pic = R.drawable.video_default;
				else
					pic = R.drawable.picture_default ;
				vt.folder_pic.setImageResource(pic);
				// Ties this path and position to the view so the handler can tell whether the cell
				// was rebound before its bitmap arrived.
				vt.folder_pic.setTag(new ImageData(path, position));
				// Dropping a stale entry makes the handler see that no entry exists yet, so it
				// keeps the cell queued until the new task stores a result.
				imageCache.remove(path);
				if(!imageList.contains(vt))
					imageList.add(vt);
				// Every miss starts its own task, so a row whose thumbnail is not cached is
				// decoded again each time it is bound.
				new SetBitmap().execute(path, list.get(position).get("memiType").toString());
			}
			
		}else{
			vt.rl_folder.setVisibility(View.GONE);
			vt.rl_photo.setVisibility(View.VISIBLE);
			if(imageCache.get(path) != null && imageCache.get(path).get() != null){
				if(list.get(position).get(MEMI_TYPE).toString().contains("video"))
					vt.isVideo.setVisibility(View.VISIBLE);
				else
					vt.isVideo.setVisibility(View.GONE);
				
				vt.photo_pic.setImageBitmap(imageCache.get(path).get());
			}else{
				vt.isVideo.setVisibility(View.GONE);
				int pic;
				if(list.get(position).get(MEMI_TYPE).toString().contains("video"))
					pic = R.drawable.video_default;
				else
					pic = R.drawable.picture_default;
				
				vt.photo_pic.setImageResource(pic);
				vt.photo_pic.setTag(new ImageData(path, position));
				imageCache.remove(path);
				if(!imageList.contains(vt))
					imageList.add(vt);
				new SetBitmap().execute(path,list.get(position).get(MEMI_TYPE).toString());
			}
		}
		return convertView;
	}

	class ImageData{
		public ImageData(String path, int position){
			this.path = path;
			this.position = position;
		}
		
		String path;
		int position;
	}
	
	class SetBitmap extends AsyncTask<String, Void, Void>{
		@Override
		protected Void doInBackground(String... params) {
			// During a fling this task stores nothing, so the cell stays pending in the queue.
			if(scrollState != AbsListView.OnScrollListener.SCROLL_STATE_FLING){
				if(params[1].contains("video")){
					imageCache.put(params[0],new SoftReference<Bitmap>(ThumbnailUtils.createVideoThumbnail(params[0], MediaStore.Images.Thumbnails.MICRO_KIND)));
				}else{
					// When cacheBitmap returns null, an explicit null entry is stored so that the
					// handler stops retrying this path.
					if(CreateBitmapThumbnail.cacheBitmap(params[0], 200, 200, imageCache) == null)
						imageCache.put(params[0], new SoftReference<Bitmap>(null));
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			
			// Only a task that finds no loop running starts one; later tasks rely on the running
			// loop to pick up their bitmaps.
			if(!isRun){
				isRun = true;
				handler.sendEmptyMessage(SET_BITMAP);
			}
		}
	}
	
	/**
	 * Takes the list's scroll state. SCROLL_STATE_FLING makes new tasks skip decoding and makes
	 * handler ticks do nothing.
	 */
	public void setScrollState(int state){
		scrollState = state;
	}
	
	/**
	 * 清掉 imageList內的所有View
	 */
	public void clearImageList(){
		handler.removeMessages(SET_BITMAP);
		isRun = false;
		imageList.clear();
	}
	
	/**
	 * True while a SET_BITMAP tick is scheduled or running, so a second loop is not started
	 * alongside it.
	 */
	private boolean isRun = false;
	/**
	 * Built without a looper argument, so it binds to the looper of the thread that constructs the
	 * adapter, and its ticks run on that thread.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what){
			case SET_BITMAP:
				// Each tick takes one queued cell. It shows the bitmap only if the cell still
				// shows the same row and the bitmap is cached. Otherwise, while its decode has not
				// stored an entry yet, the cell goes back to the end of the queue to retry.
				if(isRun && scrollState != AbsListView.OnScrollListener.SCROLL_STATE_FLING){
					ViewTag vt;
					ImageView img;
					ImageData imgData;
					synchronized (imageList) {
						vt = imageList.poll();
						if(vt == null){
							isRun = false;
							break;
						}
						
						// The row the cell shows now decides whether the folder view or the photo
						// view holds the pending ImageData.
						if(list.get((Integer)vt.getTag()).get(FOLDER) != null)
							img = vt.folder_pic;
						else
							img = vt.photo_pic;
						imgData = (ImageData)img.getTag();
					}
					
					if(isRun && img != null){
						if((Integer)vt.getTag() == imgData.position && imageCache.get(imgData.path) != null && imageCache.get(imgData.path).get() != null){
							if(list.get((Integer)vt.getTag()).get(FOLDER) == null){
								if(list.get(imgData.position).get(MEMI_TYPE).toString().contains("video"))
									vt.isVideo.setVisibility(View.VISIBLE);
								else
									vt.isVideo.setVisibility(View.GONE);
							}
							img.setImageBitmap(imageCache.get(imgData.path).get());
						}else if(imageCache.get(imgData.path) == null && !imageList.contains(vt)){
							imageList.add(vt);
						}
					}
					
					// The loop keeps ticking while cells remain; an empty queue ends it so that
					// the next finished task can start it again.
					if(isRun && imageList.size() >0)
						handler.sendEmptyMessageDelayed(SET_BITMAP, 100);
					else
						isRun = false;
				}
				break;
			}
		}
	};

}

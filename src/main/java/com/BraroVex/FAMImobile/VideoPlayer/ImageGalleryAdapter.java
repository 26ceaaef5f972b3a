/*
 * Fills a gallery list whose entries are names under the cache directory, each shown by a
 * thumbnail file at cache dir + entry + "1280-720.jpg". getView shows a cached bitmap at once, or
 * shows a spinner, queues the row and starts SetBitmap. SetBitmap either loads an existing
 * thumbnail into the soft-reference cache or asks DownloadService to fetch it. Its completion
 * starts one Handler loop that drains the row queue every 200 ms. When a download finishes, the
 * owner calls sendDownloadPath, which loads that thumbnail into the cache so the loop can show it.
 */
package com.BraroVex.FAMImobile.VideoPlayer;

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
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.BraroVex.FAMImobile.Gallery.CreateBitmapThumbnail;
import com.BraroVex.FAMImobile.R;
import com.BraroVex.FAMImobile.api.service.DownloadService;
import com.BraroVex.FAMImobile.common.BenQUser;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;

public class ImageGalleryAdapter extends BaseAdapter {
	private final String TAG = "ImageGalleryAdapter";
	private final String SDPATH = BenQUser.CacheDataPath;
	private final String PHOTO_SIZE = "1280-720.jpg";
	private final String MP4 =".mp4";
	private final String _3GP=".3gp";
	private Context context;
	private View.OnClickListener iconClick;
	/**
	 * Thumbnail path to bitmap, held softly so the VM may reclaim bitmaps under memory pressure,
	 * in which case getView and the handler treat them as missing. Reads and writes lock on the
	 * map because CheckPath and SetBitmap fill it from background threads.
	 */
	private HashMap<String, SoftReference<Bitmap>> imageCache = new HashMap<String, SoftReference<Bitmap>>();
	private ArrayList<String> list;
	/**
	 * Rows waiting for a bitmap, consumed in order by the SET_BITMAP handler.
	 */
	private LinkedList<ViewTag> viewTagQueue = new LinkedList<ViewTag>();
	private final int SET_BITMAP = 0;
	/**
	 * True while a SET_BITMAP loop is scheduled, so each finishing SetBitmap does not start a
	 * second loop.
	 */
	private boolean isRun = false;
	private int windowW, windowH;
	
	public ImageGalleryAdapter(Context context, ArrayList<String> list, int windowW, int windowH) {
		this.windowW = windowW;
		this.windowH = windowH;
		this.context = context;
		this.list = list;
	}
	
	/**
	 * Replaces the backing list and redraws. The list is stored by reference, not copied.
	 */
	public void notifyDataSetChanged(ArrayList<String> list) {
		this.list = list;
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return list != null ? list.size() : 0;
	}

	@Override
	public String getItem(int position) {
		// Returns null for a position at or past the end instead of throwing.
		return list != null && getCount() > position ? list.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewTag viewTag = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.widget_video_player_image_gallery_item, parent, false);
			viewTag = new ViewTag((ImageView) convertView.findViewById(R.id.img_image_gallery_item),
					(ImageView) convertView.findViewById(R.id.img_image_gallery_item_play),
					(ProgressBar) convertView.findViewById(R.id.pb_image_gallery_item));
			convertView.setTag(viewTag);
		}
		else {
			viewTag = (ViewTag) convertView.getTag();
		}
		boolean isVideo = false;
		// Extension of the list entry, excluding its last character
		String type=list.get(position).substring(list.get(position).lastIndexOf("."), list.get(position).length()-1).toLowerCase();
		// With an entry such as "clip.mp4x", type is ".mp4", so the row counts as a video and its
		// play icon is wired to the owner's listener.
		if(type.equals(MP4)||type.equals(_3GP)){
			isVideo = true;
			viewTag.playIcon.setOnClickListener(iconClick);
		}
		
		
		SoftReference<Bitmap> cached;
		synchronized (imageCache) {
			// The cache key is the same full thumbnail path that is stored as the image view's tag
			// and passed to SetBitmap.
			cached = imageCache.get(SDPATH + list.get(position) + PHOTO_SIZE);
		}
		Bitmap bitmap = cached == null ? null : cached.get();
		if (bitmap == null) {
			viewTag.imageView.setVisibility(View.GONE);
			viewTag.playIcon.setVisibility(View.GONE);
			viewTag.progressBar.setVisibility(View.VISIBLE);
			viewTag.imageView.setTag(SDPATH + list.get(position) + PHOTO_SIZE);
			// A recycled row that is already queued is not queued twice. Its tag is already
			// updated above, so the handler shows the new item when it reaches the row.
			if (!viewTagQueue.contains(viewTag)) {
				viewTagQueue.add(viewTag);
				new SetBitmap().execute(viewTag.imageView.getTag().toString());
			}
		}
		else {
			viewTag.imageView.setVisibility(View.VISIBLE);
			if(isVideo){
				viewTag.playIcon.setVisibility(View.VISIBLE);
			} else {
				viewTag.playIcon.setVisibility(View.GONE);
			}

			viewTag.progressBar.setVisibility(View.GONE);
			viewTag.imageView.setImageBitmap(bitmap);
		}
		return convertView;
	}

	/**
	 * Loads a finished download into the cache only when that path belongs to an entry of the
	 * current list.
	 */
	class CheckPath extends AsyncTask<String, Void, Void> {
		@Override
		protected Void doInBackground(String... params) {
			for(String path : list) {
				if (params[0].equals(SDPATH + path + PHOTO_SIZE)) {
					loadIntoCache(params[0]);
					break;
				}
			}
			return null;
		}
	}
	
	public void sendDownloadPath(String path) {
		new CheckPath().execute(path);
	}
	
	/**
	 * Decodes into a fresh map first, so the shared cache is locked only for the quick swap and
	 * not during decoding.
	 */
	private void loadIntoCache(String path) {
		HashMap<String, SoftReference<Bitmap>> loaded = new HashMap<String, SoftReference<Bitmap>>();
		CreateBitmapThumbnail.cacheBitmap(path, loaded);
		synchronized (imageCache) {
			imageCache.remove(path);
			imageCache.putAll(loaded);
		}
	}
	
	class SetBitmap extends AsyncTask<String, Void, Void> {
		@Override
		protected Void doInBackground(String... params) {
			String url = params[0];
			File file = new File(url);
			// A missing thumbnail triggers a download. Its bitmap arrives later through
			// sendDownloadPath, while the handler keeps retrying the row.
			if (!file.exists()) {
				downloadPic(url);
			} else {
				loadIntoCache(url);
			}
			return null;
		}
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Handler messages run on the main thread, like onPostExecute, so isRun is only read
			// and written on that thread.
			if (!isRun) {
				isRun = true;
				h.sendEmptyMessage(SET_BITMAP);
			}
		}
	}
	
	private Handler h = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case SET_BITMAP:
					if (isRun) {
						ViewTag viewTag;
						synchronized (viewTagQueue) {
							viewTag = viewTagQueue.poll();
						}
						if (viewTag != null) {
							// Read once: CheckPath removes and refills the entry on its own thread.
							SoftReference<Bitmap> cached;
							synchronized (imageCache) {
								cached = imageCache.get(viewTag.imageView.getTag().toString());
							}
							Bitmap bitmap = cached == null ? null : cached.get();
							if (bitmap == null) {
								// The row was just polled, so it is normally re-added here and
								// retried 200 ms later until its bitmap is cached.
								if (!viewTagQueue.contains(viewTag)) {
									viewTag.imageView.setVisibility(View.GONE);
									viewTag.playIcon.setVisibility(View.GONE);
									viewTag.progressBar.setVisibility(View.VISIBLE);
									viewTagQueue.add(viewTag);
								}
							}
							else {
								final String path = viewTag.imageView.getTag().toString();
								// Drop the thumbnail suffix plus one more character to get the media name
								String temp=path.substring(0, path.toString().length()-(PHOTO_SIZE.length()+1));
								// For "clip.mp4x" plus the suffix, removing the last 13 characters
								// leaves "…clip.mp4", so mp4_3gp is ".mp4".
								String mp4_3gp=temp.substring(temp.lastIndexOf("."), temp.length()).toLowerCase();
								if(mp4_3gp.equals(MP4)||mp4_3gp.equals(_3GP)){
									viewTag.playIcon.setVisibility(View.VISIBLE);
								} else {
									viewTag.playIcon.setVisibility(View.GONE);
								}
								
								viewTag.imageView.setVisibility(View.VISIBLE);
								viewTag.progressBar.setVisibility(View.GONE);
								Log.d(TAG, "Handler SET_BITMAP "+viewTag.imageView.getTag().toString());
								viewTag.imageView.setImageBitmap(bitmap);
							}
						}
						// Keeps re-posting itself while any row waits. Once the queue is empty,
						// isRun is cleared so the next SetBitmap starts a new loop.
						if (viewTagQueue.size() > 0) {
							h.sendEmptyMessageDelayed(SET_BITMAP, 200);
						} else {
							isRun = false;
						}
					}
					break;
				default:
					break;
			}
		}
	};
	
	private void downloadPic(String localFile) {
		Log.e(TAG, "--downloadPic--");
		DownloadService.getDownloadList();
		// The download key is the thumbnail path with the cache-directory prefix removed, and the
		// file is saved back to the full local path.
		DownloadService.addDownloadItem("", localFile.replace(SDPATH, ""), localFile, "0", 0);
		Intent intent = new Intent();
		intent.setClass(context, DownloadService.class);
		context.startService(intent);
	}
	
	public void setOnPlayIconClick(View.OnClickListener listener){
		iconClick=listener;
	}
	
	/**
	 * Per-row holders stored in the row's tag. The image view's own tag holds the thumbnail path
	 * this row is waiting for.
	 */
	private class ViewTag {
		public ImageView imageView;
		public ImageView playIcon;
		public ProgressBar progressBar;
		public ViewTag(ImageView image, ImageView playIcon, ProgressBar progress) {
			this.imageView = image;
			this.playIcon = playIcon;
			this.progressBar = progress;
		}
	}
}

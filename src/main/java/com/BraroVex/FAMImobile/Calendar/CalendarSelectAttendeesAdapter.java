/*
 * Shows a list of attendees, one row per map, with a picture, a nickname and a check image, while
 * row 0 shows only a fixed picture. On a cache miss, a row shows the default picture, its
 * ImageView is queued, and one DownloadPic per path hands the file to DownloadService. When the
 * handler registered with that service gets a message with what 2 carrying that path, a
 * CreateBitmapTask fills the soft-reference cache. A SET_BITMAP loop polls the queue every 200 ms
 * and puts cached bitmaps into the waiting views. The queue, the cache, hashPath and isRun are
 * shared between these steps.
 */
package com.BraroVex.FAMImobile.Calendar;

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
import android.widget.TextView;

import com.BraroVex.FAMImobile.Gallery.CreateBitmapThumbnail;
import com.BraroVex.FAMImobile.R;
import com.BraroVex.FAMImobile.api.service.DownloadService;
import com.BraroVex.FAMImobile.common.BenQUser;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;

public class CalendarSelectAttendeesAdapter extends BaseAdapter {
	/**
	 * Static, so every instance reads the same list; the constructor and setList replace it. Rows
	 * are read by the keys "IDpic", "NickName" and "IsAttendees".
	 */
	public static ArrayList<HashMap<String, Object>> mData = new ArrayList<HashMap<String, Object>>();
	private String TAG = "CalendarSelectAttendeesAdapter";
	private Context mContext;
	private LayoutInflater mInflater = null;
	private ViewHolder holder = null;
	/**
	 * Keyed by full picture path. A referent can become null when memory is reclaimed, so lookups
	 * check both the entry and get().
	 */
	private HashMap<String, SoftReference<Bitmap>> imageCache = new HashMap<String, SoftReference<Bitmap>>();
	/**
	 * Views still showing the default picture while they wait for a cached bitmap.
	 */
	private LinkedList<ImageView> linkedImage = new LinkedList<ImageView>();
	/**
	 * Paths whose download or bitmap is still pending. An entry is removed once its bitmap reaches
	 * a view, and only paths found here get a CreateBitmapTask.
	 */
	private HashMap<String, String> hashPath = new HashMap<String, String>();
	private final int SET_BITMAP = 1122;
	/**
	 * True while a SET_BITMAP message is scheduled, so a finished DownloadPic does not start a
	 * second loop.
	 */
	private boolean isRun = false;

	public CalendarSelectAttendeesAdapter(Context context,
			ArrayList<HashMap<String, Object>> data) {
		mContext = context;
		mData = data;
		mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Hands h to the service, which is how messages with what 2 reach this adapter.
		DownloadService.setNotMediaThumbnail_Service_Handler(h);
	}

	public int getCount() {
		if (mData.size() > 0) {
			return mData.size();
		}
		return 0;
	}

	public Object getItem(int position) {
		if (mData.size() > 0 && position < mData.size()) {
			return mData.get(position);
		}
		return null;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(
					R.layout.widget_calendar_attendees_select_item, null);
			holder.ivImage = (ImageView) convertView.findViewById(R.id.image);
			holder.Name = (TextView) convertView.findViewById(R.id.title);
			holder.checked = (ImageView) convertView
					.findViewById(R.id.imageView1);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Taking this view out of the queue keeps the poll loop from replacing the fixed picture
		// on a recycled view.
		if (position == 0) {
			holder.ivImage.setImageResource(R.drawable.test_11);
			linkedImage.remove(holder.ivImage);
			holder.Name.setVisibility(View.INVISIBLE);
			holder.checked.setVisibility(View.INVISIBLE);
		} else {
			
			holder.Name.setVisibility(View.VISIBLE);
			holder.checked.setVisibility(View.VISIBLE);
			
			// An "IDpic" of "a.jpg" gives CacheDataPath + "a.jpg", which serves as the cache key,
			// the view tag and the download target.
			String picPath = BenQUser.CacheDataPath
					+ mData.get(position).get("IDpic").toString();
			if (imageCache.get(picPath) != null
					&& imageCache.get(picPath).get() != null) {
				// The poll loop reads this tag to choose the bitmap for a view.
				holder.ivImage.setTag(picPath);
				linkedImage.remove(holder.ivImage);
				holder.ivImage.setImageBitmap(imageCache.get(picPath).get());
			} else {

				// Show the default picture until the downloaded one is cached
				holder.ivImage.setTag(picPath);
				holder.ivImage.setImageResource(R.drawable.user_default_small_76x76);
				// A recycled ImageView already waiting in the queue is not queued again.
				if (!linkedImage.contains(holder.ivImage)) {
					linkedImage.add(holder.ivImage);
				}
				// One download per path still awaited; getView runs again on every
				// notifyDataSetChanged and must not restart (and delete) a running one.
				if (hashPath.get(picPath) == null) {
					hashPath.put(picPath, picPath);
					new DownloadPic().execute(picPath);
				}
			}

			holder.Name
					.setText(mData.get(position).get("NickName").toString());
			
			// Row 1 uses a different pair of check images from the rows after it.
			if(position == 1){
				
				if ("Y".equals(mData.get(position).get("IsAttendees").toString())) {
					holder.checked.setImageResource(R.drawable.check_icon2);
				}else{
					holder.checked.setImageResource(R.drawable.check_box);
				}
			}else{
				if ("Y".equals(mData.get(position).get("IsAttendees").toString())) {
					holder.checked.setImageResource(R.drawable.checkbox_60x60_on);
				} else {
					holder.checked.setImageResource(R.drawable.checkbox_60x60_off);
				}
			}
			
			
			
		}
		return convertView;
	}

	class DownloadPic extends AsyncTask<String, Void, Void> {
		@Override
		protected Void doInBackground(String... params) {

			String path = params[0];
			File file = new File(path);

			// An existing file is deleted first, so the download always writes a fresh copy.
			if (file.exists()) {
				file.delete();
			}

			downloadPic(path);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// This runs once the download has been queued, not once it has finished, so the loop
			// keeps retrying until the bitmap exists.
			if (!isRun) {

				isRun = true;
				h.sendEmptyMessage(SET_BITMAP);
			}
		}

	}

	private void downloadPic(String path) {
		Log.i(TAG, "--downloadPic--");
		// The name passed is the path without CacheDataPath, so CacheDataPath + "a.jpg" gives
		// "a.jpg".
		DownloadService.addDownloadItem("", path.replace(
				BenQUser.CacheDataPath, ""), path, "0", 2);
		Intent intent = new Intent();
		intent.setClass(mContext, DownloadService.class);
		mContext.startService(intent);
		}

	private Handler h = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 2) {
				Log.i(TAG, "handleMessage caeate bitmap = " + msg.obj);
				// Bitmaps are built only for paths that are still pending in hashPath.
				if (hashPath.get(msg.obj) != null) {
					new CreateBitmapTask().execute(msg.obj.toString());
				}
			}
			switch (msg.what) {
			case SET_BITMAP:
				if (isRun) {
					Log.i(TAG, "SET_BITMAP");
					ImageView img = null;
					synchronized (linkedImage) {
						// Only one view is handled on each 200 ms tick.
						img = linkedImage.poll();
					}
					if (img != null) {
						if (imageCache.get(img.getTag().toString()) != null
								&& imageCache.get(img.getTag().toString())
										.get() != null) {
							img.setImageBitmap(imageCache.get(
									img.getTag().toString()).get());
							hashPath.remove(img.getTag().toString());
						} else if (!linkedImage.contains(img)) {
							linkedImage.add(img);
						}
					}

					// Keep polling while images are still waiting for their bitmap
					if (linkedImage.size() > 0) {
						h.sendEmptyMessageDelayed(SET_BITMAP, 200);
					} else {
						// Clearing the flag lets the next finished DownloadPic restart the loop.
						isRun = false;
					}

				}
				break;
			}
			super.handleMessage(msg);
		}
	};

	class CreateBitmapTask extends AsyncTask<String, Void, Void> {
		/**
		 * Each task fills its own map and merges it in onPostExecute, so imageCache is only
		 * written on the main thread.
		 */
		private HashMap<String, SoftReference<Bitmap>> created = new HashMap<String, SoftReference<Bitmap>>();

		@Override
		protected Void doInBackground(String... params) {

			String path = params[0];
			Log.i(TAG, "caeate bitmap = " + path);
			CreateBitmapThumbnail.cacheBitmap(path, created);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			imageCache.putAll(created);
		}

	}

	public void clear() {
		// Drops any pending ticks, which stops the poll loop; queued views keep whatever picture
		// they show.
		h.removeMessages(SET_BITMAP);
	}

	private class ViewHolder {
		ImageView ivImage;
		TextView Name;
		ImageView checked;
	}

	public void setList(ArrayList<HashMap<String, Object>> result) {
		// Cache entries keyed by path stay usable across list replacements.
		mData = result;
		notifyDataSetChanged();
	}

}

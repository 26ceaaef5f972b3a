/*
 * Supplies the rows of a family board picker list: each row shows a board name, a checkbox image
 * that is on when the row's FBID equals BenQUser.getFamilyboardID(), and a thumbnail. For an
 * uncached thumbnail, getView shows a default picture, queues the ImageView in imgList tagged with
 * its path and starts a SetImage decode. Each finished decode merges its bitmaps into imageCache
 * and starts the SET_BITMAP loop if none is running. That loop drains imgList, filling in views
 * whose bitmaps have arrived.
 */
package com.BraroVex.FAMImobile;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.BraroVex.FAMImobile.Gallery.CreateBitmapThumbnail;
import com.BraroVex.FAMImobile.common.BenQUser;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;

/* 切换FamilyBoard ListView的Adapter*/
public class FAMImobileSelectDialogAdapter extends BaseAdapter {
	
	private String TAG = "FAMImobileSelectDialogAdapter";
	private Context mContext = null;
	private ArrayList<HashMap<String, Object>> dataList = null;
	private LayoutInflater mInflater = null;
	private int mViewResourceId;
	private Bitmap mBitmap = null;
	
	/**
	 * Views still waiting for a thumbnail, in queue order; each view's tag holds the path it waits
	 * for.
	 */
	private LinkedList <ImageView> imgList = new LinkedList<ImageView>();
	/**
	 * Decoded thumbnails keyed by full local path; an entry whose soft reference was cleared
	 * counts as missing, so the row shows the default picture and is decoded again.
	 */
	private HashMap<String, SoftReference<Bitmap>> imageCache = new HashMap<String, SoftReference<Bitmap>>();
	/**
	 * True while a SET_BITMAP loop is scheduled; onPostExecute checks it so it does not start a
	 * second loop.
	 */
	private boolean isRun = false;
	
	private final int SET_BITMAP = 0;
	private Handler handler = new Handler(){

		public void handleMessage(Message msg) {
			switch(msg.what){
			case SET_BITMAP:
				if(isRun){
					ImageView img = null;
					synchronized (imgList) {
						// The loop takes the head of the queue; a view whose bitmap is still
						// missing goes back to the tail below, so the loop cycles through every
						// waiting view.
						img = imgList.poll();
					}
					
					if(img != null){
						// The tag is read now rather than at queue time, so a recycled view gets
						// the bitmap for the row it currently shows.
						if(imageCache.get(img.getTag().toString()) == null || imageCache.get(img.getTag().toString()).get() == null){
							if(!imgList.contains(img)){
								if(!imgList.contains(img.getTag().toString()) && !isRun){
									isRun = true;
									handler.sendMessage(Message.obtain(handler, SET_BITMAP));
								}								
								img.setImageResource(R.drawable.picture_default);
								imgList.add(img);
							}
						} else {
							img.setImageBitmap(imageCache.get(img.getTag().toString()).get());
						}
					} 
					
					// The loop repeats every 100 ms while any view waits; an empty queue ends it
					// and clears isRun so the next finished decode can start a new loop.
					if(imgList.size()>0){
						handler.sendMessageDelayed(Message.obtain(handler, SET_BITMAP), 100);
					} else {
						isRun = false;
					}
				}				
				
				break;
			}
		}
		
	};
	
    public FAMImobileSelectDialogAdapter(Context ctx, int ViewResourceId, ArrayList<HashMap<String, Object>> list)
    {
        mContext = ctx;
        mViewResourceId = ViewResourceId;
        dataList = list;
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
    
	@Override
	public int getCount() {
		return dataList.size();
	}

	@Override
	public Object getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		String FBid = null;
		// A new view looks up its child views once and keeps them in a ViewHolder tag; a reused
		// view takes them back from that tag.
		if( convertView == null ){
			holder = new ViewHolder();
			convertView = mInflater.inflate(mViewResourceId, null);
			
			holder.ivFBImage = (ImageView)convertView.findViewById(R.id.iv_fb_image);
			holder.ivCheck = (ImageView)convertView.findViewById(R.id.iv_check);
			holder.tvFBName = (TextView)convertView.findViewById(R.id.tv_fb_name);
			holder.rlFBBg = (RelativeLayout)convertView.findViewById(R.id.rl_fb_bg);
			
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder)convertView.getTag();
		}
		
		holder.tvFBName.setText((String)dataList.get(position).get("FBName"));
		FBid = (String)dataList.get(position).get("FBID");
		
		//根据当前fb选中空间
		if(FBid.equals(BenQUser.getFamilyboardID())){
			holder.ivCheck.setImageResource(R.drawable.checkbox_60x60_on);	
			holder.tvFBName.setTextColor(-12107472);
		}else{
			holder.ivCheck.setImageResource(R.drawable.checkbox_60x60_off);
			holder.rlFBBg.setBackgroundColor(0);
			holder.tvFBName.setTextColor(-12107472);
		}
		
		// The row's thumbnail path is relative to BenQUser.CacheDataPath; the joined path serves
		// as both the imageCache key and the ImageView tag.
		String localThumbnailPath = BenQUser.CacheDataPath + dataList.get(position).get("FBThumbnailPath").toString();
		
		if(imageCache.get(localThumbnailPath) == null || imageCache.get(localThumbnailPath).get() == null){
			holder.ivFBImage.setImageResource(R.drawable.picture_default);
			// The previous tag shows whether this recycled view now waits for a different path.
			Object oldTag = holder.ivFBImage.getTag();
			holder.ivFBImage.setTag(localThumbnailPath);
			// A view that is already queued is not queued again, and starts another decode
			// only when its path changes while it waits.
			if(!imgList.contains(holder.ivFBImage)){
				imgList.add(holder.ivFBImage);
				new SetImage().execute(localThumbnailPath);
			} else if(!localThumbnailPath.equals(oldTag)){
				new SetImage().execute(localThumbnailPath);
			}
		}else{
			holder.ivFBImage.setImageBitmap(imageCache.get(localThumbnailPath).get());
		}
		 
		return convertView;

	}

	/**
	 * This decodes off the UI thread. onPostExecute runs on the UI thread, stores the result in
	 * imageCache and starts polling unless it is already running.
	 */
	class SetImage extends AsyncTask<String, Void, Void>{

		/**
		 * Each task decodes into its own map, so the background thread never writes the shared
		 * imageCache.
		 */
		private HashMap<String, SoftReference<Bitmap>> decoded = new HashMap<String, SoftReference<Bitmap>>();

		@Override
		protected Void doInBackground(String... params) {
			CreateBitmapThumbnail.cacheBitmap(params[0], decoded);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			imageCache.putAll(decoded);
			if(!isRun){
				isRun = true;
				handler.sendMessage(Message.obtain(handler, SET_BITMAP));
			}			
		}		
		
	}
	
	private class ViewHolder {
	     ImageView ivFBImage;
	     ImageView ivCheck;	
	     TextView tvFBName;
	     RelativeLayout rlFBBg;
	}
}

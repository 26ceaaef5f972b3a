/*
 * Builds the rows of a live-board list: row 0 is a horizontal Gallery of events, and every later
 * row is one notification. The constructor puts a null placeholder ahead of the copied
 * notifications, and getView uses that null to pick the event layout, so getCount includes the
 * extra row. A notification row shows either up to five file thumbnails with a count title, or one
 * line of text built from the notification type. Thumbnails and profile pictures are read from
 * files under the cache directory through a soft-reference bitmap cache, which setImageCache also
 * fills and toClear empties.
 */
package com.BraroVex.FAMImobile.LiveBoard;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.BraroVex.FAMImobile.Gallery.CreateBitmapThumbnail;
import com.BraroVex.FAMImobile.R;
import com.BraroVex.FAMImobile.common.BenQUser;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;

public class LiveBoard_Adapter extends BaseAdapter {    
	/**
	 * Passed unchanged to the LiveBoardEventAdapter that is built for the Gallery row each time
	 * row 0 is drawn.
	 */
	private int mOnGoingCount = 0, mInComingCount = 0; 
	private Context mContext;
	private int mResource_event, mResource_notify;
	private LayoutInflater myLayoutInflater;				//将layout转换成相应的View对象的service
	
	// 以下 為 addNotify type 對照
	public final static String CREATE_FB_FILE = "createFBFile";
	/**
	 * getView tests NotifyType only against CREATE_FB_FILE, JOIN and EVENT; any other value, such
	 * as MEMO or TOTDO, falls to the branch that shows just the Title.
	 */
	public final static String EVENT = "addEvent";
	public final static String JOIN = "joinFB";
	public final static String MEMO = "addMemo";
	public final static String TOTDO = "addTodo";
	
	/**
	 * After construction, index 0 holds the null event placeholder and the caller's notification
	 * maps follow in their original order.
	 */
	private ArrayList<HashMap<String, Object>> mNotifyData = new ArrayList<HashMap<String, Object>>();
	private ArrayList<HashMap<String, Object>> mEventData = new ArrayList<HashMap<String, Object>>();
	private AdapterView.OnItemClickListener mEventItemClick;
	
	/**
	 * Keyed by file path; soft references let the garbage collector drop bitmaps under memory
	 * pressure.
	 */
	private HashMap<String, SoftReference<Bitmap>> imageCache = new HashMap<String, SoftReference<Bitmap>>();
	
	private Bitmap bitmap;
	private final String SDCARD_PATH = BenQUser.CacheDataPath;
	private final String TH_PIC_SIZE = "56-56.jpg";
	/**
	 * Scratch state shared by getView and loadImage: holder is replaced on every getView call, so
	 * it only refers to the row being built at that moment.
	 */
	private ViewHolder holder = null;
    private String localThumbnailPath = "";
	private File tempfile = null;

	public LiveBoard_Adapter(Context context, int resource_event, int resource_notify, 
		ArrayList<HashMap<String, Object>> eventData, ArrayList<HashMap<String, Object>> notifyData, int mOnGoingCount, int mInComingCount,
		AdapterView.OnItemClickListener EventItemClick) {
		mContext = context;
		mResource_notify = resource_notify;
		mResource_event = resource_event;
		
		// 加入一個 null 到第一項，作為活動 Gallery 列
		mNotifyData.add(null);
		
		// Copying into the adapter's own list lets the placeholder sit first without changing the
		// caller's list; the notification at caller index i appears at position i + 1.
		for (int i = 0; i < notifyData.size(); i++) {
			mNotifyData.add(notifyData.get(i));
		}
		
		// Kept by reference, not copied, so toClear also empties the caller's event list.
		mEventData = eventData;
		this.mOnGoingCount = mOnGoingCount;
		this.mInComingCount = mInComingCount;
		this.mEventItemClick = EventItemClick;
		
		myLayoutInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	public int getCount() {
		return mNotifyData.size();
	}

	public Object getItem(int position) {
		return mNotifyData.get(position);
	}

	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * Uses the same call and the same cache as loadImage; synchronized on the adapter, as
	 * loadImage is, so the two do not use the cache at the same time.
	 */
	public synchronized void setImageCache(String path) {
		CreateBitmapThumbnail.cacheBitmap(path, imageCache);
	}
	
	/**
	 * Afterwards getCount is 0, because the placeholder is removed too, and nothing in this class
	 * adds rows back.
	 */
	public void toClear() {
		if(mNotifyData != null) mNotifyData.clear();
		if(mEventData != null) mEventData.clear();
		if(imageCache != null) imageCache.clear();
	}
		
	public View getView(int position, View convertView, ViewGroup parent) { 
		// A null entry selects the Gallery layout. Each call inflates a fresh view and ignores
		// convertView, so every row gets its own holder.
		if (mNotifyData.get(position) == null) {
			holder = new ViewHolder();
			convertView = myLayoutInflater.inflate(mResource_event, null);
			
			holder.mGallery = (Gallery) convertView.findViewById(R.id.myCustomOnePageGallery);
			convertView.setTag(holder);
		} else {		
			holder = new ViewHolder();
			convertView = myLayoutInflater.inflate(mResource_notify, null);
			holder.myImage = (ImageView) convertView.findViewById(R.id.myImg);
			holder.myTitle = (TextView) convertView.findViewById(R.id.tvTitle);
			holder.myTime = (TextView) convertView.findViewById(R.id.tvTime);
			
			holder.myTitle_other = (TextView) convertView.findViewById(R.id.tvTitle_other);
			holder.myTime_other = (TextView) convertView.findViewById(R.id.tvTime_other);
			
			holder.samll_image_1 = (ImageView) convertView.findViewById(R.id.samll_image_1);
			holder.samll_image_2 = (ImageView) convertView.findViewById(R.id.samll_image_2);
			holder.samll_image_3 = (ImageView) convertView.findViewById(R.id.samll_image_3);
			holder.samll_image_4 = (ImageView) convertView.findViewById(R.id.samll_image_4);
			holder.samll_image_5 = (ImageView) convertView.findViewById(R.id.samll_image_5);
	
			holder.createFBFile_thImgList = new ArrayList<ImageView>();
			holder.createFBFile_thImgList.add(holder.samll_image_1);
			holder.createFBFile_thImgList.add(holder.samll_image_2);
			holder.createFBFile_thImgList.add(holder.samll_image_3);
			holder.createFBFile_thImgList.add(holder.samll_image_4);
			holder.createFBFile_thImgList.add(holder.samll_image_5);
			
			holder.samll_image_more = (ImageView) convertView.findViewById(R.id.samll_image_more);
						
			holder.rlCreateFBFile = (RelativeLayout) convertView.findViewById(R.id.rl_liveboard_create_fb_file);
			holder.rlOther = (RelativeLayout) convertView.findViewById(R.id.rl_liveboard_other);
			convertView.setTag(holder);
		}
		
		// ### fill the view data
		if (position == 0) {
			
			// This branch is chosen by position, not by the null test above, so it relies on the
			// placeholder staying at index 0; a new event adapter is created each time this row is
			// drawn.
			holder.mGallery.setAdapter(new LiveBoardEventAdapter(mContext, R.layout.cell_liveboard_listview_event_item, mEventData, mOnGoingCount, mInComingCount));
			holder.mGallery.setClickable(true);
			holder.mGallery.setOnItemClickListener(mEventItemClick);
		} else {
			if (((String)mNotifyData.get(position).get("NotifyType")).equals(CREATE_FB_FILE)) {
			
				holder.rlCreateFBFile.setVisibility(View.VISIBLE);
				holder.rlOther.setVisibility(View.GONE);
				
				ArrayList<HashMap<String, Object>> fileList = (ArrayList< HashMap<String, Object>>)mNotifyData.get(position).get("FilesList");
				
				// ### 控制縮圖
				if(!(fileList.size() > 5)) {
					for(int i = 0; i < holder.createFBFile_thImgList.size(); i++) {
						if(i < fileList.size()){
							holder.createFBFile_thImgList.get(i).setVisibility(View.VISIBLE);
							// The path is the cache directory + ThumbnailPath + "56-56.jpg". A
							// missing file gets the default picture directly instead of going
							// through loadImage.
							localThumbnailPath = SDCARD_PATH + fileList.get(i).get("ThumbnailPath").toString() + TH_PIC_SIZE;
							tempfile = new File(localThumbnailPath);
							if(tempfile.exists()){
								loadImage(localThumbnailPath, holder.createFBFile_thImgList.get(i), R.drawable.user_default_small_76x76);
							} else {
								holder.createFBFile_thImgList.get(i).setImageResource(R.drawable.user_default_small_76x76);
							}
						} else {
							holder.createFBFile_thImgList.get(i).setVisibility(View.GONE);
						}
					}
					holder.samll_image_more.setVisibility(View.GONE);
				} else {
					for(int i = 0; i < holder.createFBFile_thImgList.size(); i++) {
						holder.createFBFile_thImgList.get(i).setVisibility(View.VISIBLE);
						localThumbnailPath = SDCARD_PATH + fileList.get(i).get("ThumbnailPath").toString() + TH_PIC_SIZE;
						tempfile = new File(localThumbnailPath);
						if(tempfile.exists()){
							loadImage(localThumbnailPath, holder.createFBFile_thImgList.get(i), R.drawable.user_default_small_76x76);
						} else {
							holder.createFBFile_thImgList.get(i).setImageResource(R.drawable.user_default_small_76x76);
						}
					}
					holder.samll_image_more.setVisibility(View.VISIBLE);
				}	
				
				// The count is the full list size, not the number shown, so 7 files show five
				// thumbnails but a title count of 7.
				holder.myTitle.setText(mContext.getResources().getString(R.string.liveboard_add_pic1) + fileList.size() + mContext.getResources().getString(R.string.liveboard_add_pic2));
				holder.myTime.setText((String)mNotifyData.get(position).get("CreateTime"));
			} else {
				holder.rlCreateFBFile.setVisibility(View.GONE);
				holder.rlOther.setVisibility(View.VISIBLE);
				
				// A JOIN row reads nickname + join text + Title. An EVENT row wraps Title between
				// two string resources. NickName and Title must be non-null here, because toString
				// is called on them.
				if (((String)mNotifyData.get(position).get("NotifyType")).equals(JOIN)) {
					holder.myTitle_other.setText((mNotifyData.get(position).get("NickName")).toString() + mContext.getResources().getString(R.string.liveboard_join_board) + (mNotifyData.get(position).get("Title")).toString());
				} else if (((String)mNotifyData.get(position).get("NotifyType")).equals(EVENT)) {
					holder.myTitle_other.setText(mContext.getResources().getString(R.string.liveboard_add_pic1) + (String)mNotifyData.get(position).get("Title") + mContext.getResources().getString(R.string.liveboard_add_event2));
				} else {
					holder.myTitle_other.setText((String)mNotifyData.get(position).get("Title"));
				}		
				
				holder.myTime_other.setText((String)mNotifyData.get(position).get("CreateTime"));
			}
			
			// ### 控制圖片
			localThumbnailPath = SDCARD_PATH + (String)mNotifyData.get(position).get("FBIDpic");
			tempfile = new File(localThumbnailPath);
			if(tempfile.exists()){
				loadImage(localThumbnailPath, holder.myImage, R.drawable.user_default_big_145x173);
			} else {
				holder.myImage.setImageResource(R.drawable.user_default_big_145x173);
			}
		}
		
		return convertView;
	}
	
	/**
	 * The file is checked again here. If it is missing, the view is left unchanged; if cacheBitmap
	 * returns null, the given default resource is shown.
	 */
	private synchronized void loadImage(String filpath, android.widget.ImageView imageView, int default_Image)
	{
		File file = new File(filpath);
		if(file.exists())
		{
			//從cache裡面拿圖片
			bitmap = CreateBitmapThumbnail.cacheBitmap(filpath, imageCache);
			if(bitmap != null)
			{
				imageView.setImageBitmap(bitmap);
			}
			else
			{
				imageView.setImageResource(default_Image);
			}
		}
	}
	
	/**
	 * Holds the view lookups for one inflated row; a Gallery row fills only mGallery, and a
	 * notification row fills every other field.
	 */
	private class ViewHolder
	{
		Gallery mGallery;
		
		ImageView myImage;
		TextView myTitle;
		TextView myTime;
		
		TextView myTitle_other;
		TextView myTime_other;
	
		ImageView samll_image_1;
		ImageView samll_image_2;
		ImageView samll_image_3;
		ImageView samll_image_4;
		ImageView samll_image_5;

		ArrayList<ImageView> createFBFile_thImgList;
		
		ImageView samll_image_more;
		
		RelativeLayout rlCreateFBFile;
		RelativeLayout rlOther;
	}
}

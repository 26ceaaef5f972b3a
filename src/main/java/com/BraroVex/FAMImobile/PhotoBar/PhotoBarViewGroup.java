/*
 * Shows one cached thumbnail at a time from a history list, moving to the next entry on each
 * update call. init must run before update, because it inflates the layout that supplies the image
 * view and creates the soft-reference bitmap cache handed to CreateBitmapThumbnail. The list comes
 * from setListData and is reread on every update.
 */
package com.BraroVex.FAMImobile.PhotoBar;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.BraroVex.FAMImobile.Gallery.CreateBitmapThumbnail;
import com.BraroVex.FAMImobile.R;
import com.BraroVex.FAMImobile.common.BenQUser;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;

public class PhotoBarViewGroup extends RelativeLayout{
	private Context mContext;
	private ImageView photo_history;
	private ArrayList<HashMap<String, Object>> HistoryList;
	private View convertView;
	private int changeCount_History = 0;
	private Bitmap mBitmap = null;
	private HashMap<String,SoftReference<Bitmap>> imagePhotoCache;
	
	public PhotoBarViewGroup(Context context) {
		super(context);			
		// In the layout editor mContext stays null, so init is meant for runtime only.
		if(!isInEditMode())
		mContext = context;
	}
	public PhotoBarViewGroup(Context context, AttributeSet attrs) {
		super(context, attrs);		
		if(!isInEditMode())
		    mContext = context;
	}
	public PhotoBarViewGroup(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);		
		if(!isInEditMode())
		    mContext = context;
	}
	public void init(){
		convertView = LayoutInflater.from(mContext).inflate(R.layout.widget_photo_bar, this);
		photo_history = (ImageView) convertView.findViewById(R.id.iv_photo_history);
		imagePhotoCache = new HashMap<String,SoftReference<Bitmap>>();
	}
	public void setListData(ArrayList<HashMap<String, Object>> HistoryList){
		this.HistoryList = HistoryList;
	}
	public void update(){
		if(HistoryList != null){

			if(HistoryList != null){
				changeCount_History ++;							
			}

			// The counter is raised before this wrap check, so the first update shows index 1;
			// with three entries the sequence is 1, 2, 0, 1. One entry wraps straight to 0, and an
			// empty list resets to 0 and shows the default picture.
			if(changeCount_History >= HistoryList.size()){
				changeCount_History = 0;
			}
			if(HistoryList != null){
				Log.e("photobargroup","HistoryList.size() = "+HistoryList.size());
			}
			String localThumbnailPath_history;
			if(HistoryList.size() > 0){							
				// The path is the cache directory, the entry's ThumbnailPath and the fixed suffix
				// "600-337.jpg", joined with no separator added.
				localThumbnailPath_history = new StringBuilder(String.valueOf(BenQUser.CacheDataPath))
								.append(HistoryList.get(changeCount_History % HistoryList.size()).get("ThumbnailPath").toString()).append("600-337.jpg").toString();
			
				
				loadImage(localThumbnailPath_history, photo_history);
				
			}else{
				photo_history.setImageResource(R.drawable.picture_default_no_bg);
			}

		}
	}
	private synchronized void loadImage(String path, ImageView img)
	{
		
		File file = new File(path);
		// When the file is missing nothing is set, so the view keeps the picture from the previous
		// update.
		if(file.exists()){
			mBitmap = CreateBitmapThumbnail.cacheBitmap(path, imagePhotoCache);
			
			if(mBitmap != null)
			{
				img.setImageBitmap(mBitmap);
			}
			else{
				img.setImageResource(R.drawable.picture_default_no_bg);
			}
		}

	}
}

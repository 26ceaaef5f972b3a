/*
 * Fills an event list: positions below onGoingCount get the ongoing background and the rest the
 * upcoming one. Each row shows the event picture from the cache directory when the file exists,
 * the title, the start time, the location and a strip of attendee colours. The constructor starts
 * SetListTask, which parses each event's attendee colours into colorlist by position and then
 * redraws the list. getView reads colorlist under the same lock, so rows drawn before the task
 * reaches them get a null colour array.
 */
package com.BraroVex.FAMImobile.LiveBoard;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.BraroVex.FAMImobile.Gallery.CreateBitmapThumbnail;
import com.BraroVex.FAMImobile.PhotoBar.LinearColorView;
import com.BraroVex.FAMImobile.R;
import com.BraroVex.FAMImobile.common.BenQUser;

import java.io.File;
import java.lang.ref.SoftReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;

public class LiveBoardEventAdapter extends BaseAdapter {

	private int mResource;
	private Context mContext;
	private ArrayList<HashMap<String, Object>> mData = new ArrayList<HashMap<String, Object>>();
	private LayoutInflater myLayoutInflater;

	private ViewHolder holder = null;
	private Bitmap bitmap = null;

	private int onGoingCount=0;
	private int inComingCount=0;
	
	/**
	 * Formats start times as year/month/day then 24-hour hour and minute.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm");
	
	private Calendar calendar;
	
	/**
	 * Position to attendee colour array; SetListTask writes it on a worker thread and getView
	 * reads it, both under a lock on the map.
	 */
	private HashMap<Integer, int[]> colorlist;

	private HashMap<String, SoftReference<Bitmap>> imageCache = new HashMap<String, SoftReference<Bitmap>>();

	public LiveBoardEventAdapter(Context context, int resource, ArrayList<HashMap<String, Object>> data, int OnGoingCount ,int InComingCount) {
		mContext = context;
		mResource = resource;
		mData = data;
		onGoingCount = OnGoingCount;
		inComingCount = InComingCount;
		if(colorlist!=null){
			colorlist.clear();			
		}else{
			colorlist = new  HashMap<Integer, int[]>();
		}
		myLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		calendar = new GregorianCalendar();
		// Attendee colours are filled in the background; the rows are drawn again when they are.
		SetListTask mSetListTask = new SetListTask();
		mSetListTask.execute();
	}

	public int getCount() {
		return mData.size();
	}

	public Object getItem(int position) {
		return mData.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position,  View convertView, ViewGroup parent) {
        holder = new ViewHolder();
		if (convertView == null){		
			convertView = myLayoutInflater.inflate(mResource, null);
			
			holder.listLayout = (LinearLayout) convertView.findViewById(R.id.listRelativeLayout);
			
			holder.idColor = (LinearColorView)convertView.findViewById(R.id.idColor);
            holder.myImage = (ImageView) convertView.findViewById(R.id.myImg);
             
            holder.myTitle = (TextView) convertView.findViewById(R.id.tvTitle);
            holder.myTime = (TextView) convertView.findViewById(R.id.tvTime);
            holder.myLocation= (TextView) convertView.findViewById(R.id.tvLocation);
            
            convertView.setTag(holder);
		}		
		else{
			holder = (ViewHolder) convertView.getTag();
		}
		
		// With onGoingCount 2, rows 0 and 1 are ongoing and row 2 onward are upcoming.
		if(position<onGoingCount){
			holder.listLayout.setBackgroundResource(R.drawable.bg_liveboard_event_ongoing);			
		}else{
			holder.listLayout.setBackgroundResource(R.drawable.bg_liveboard_event_upcoming);
		}
		// IDpic is a file name joined to the cache directory; when the file is missing, the
		// default picture is shown without decoding.
		String CacheLocalPath = BenQUser.CacheDataPath + mData.get(position).get("IDpic").toString();
		File file = new File(CacheLocalPath);
		if(file.exists()){
			loadImage(CacheLocalPath, holder.myImage, R.drawable.user_default_big_145x173);
		}else{
			holder.myImage.setImageResource(R.drawable.user_default_big_145x173);
		}
		
		holder.myTitle.setText((String) mData.get(position).get("Title"));

		// StartTime is in seconds; append "000" to get milliseconds
		String str = (String) mData.get(position).get("StartTime");
		// For example, "1234" becomes 1234000 milliseconds.
		calendar.setTimeInMillis(Long.valueOf(str+"000"));
		holder.myTime.setText(sdf.format(calendar.getTimeInMillis()));
		holder.myLocation.setText((String) mData.get(position).get("Location"));
        int[] rowColor;
        synchronized (colorlist) {
        	// Null until SetListTask has stored this position.
        	rowColor = colorlist.get(position);
        }
        holder.idColor.SetColor(rowColor);
		return convertView;
	}
	
	/**
	 * Decodes through the soft cache and falls back to defaultImage when no bitmap comes back; a
	 * path that no longer exists leaves the image view unchanged.
	 */
	private synchronized void loadImage(String path, ImageView img, int defaultImage){
		File file = new File(path);
		if(file.exists()){
			bitmap = CreateBitmapThumbnail.cacheBitmap(path, imageCache);
			if (bitmap != null){
				img.setImageBitmap(bitmap);
			} else {
				img.setImageResource(defaultImage);
			}
		}
	}
	
	class SetListTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			// Each event needs an Attendees list, and each attendee needs a hex colour without
			// '#': "FF0000" becomes "#FF0000". Color.parseColor throws IllegalArgumentException on
			// a malformed string.
			for(int i=0;i<mData.size();i++){
				ArrayList<HashMap<String, Object>> AttendeesList = (ArrayList<HashMap<String, Object>>) mData.get(i).get("Attendees");
	            int[] color = new int[AttendeesList.size()];
	            for (int pos = 0; pos < AttendeesList.size(); pos++) {	 
	            	color[pos] = (Color.parseColor("#"+(String) AttendeesList.get(pos).get("AttendeesIDcolor")));
	            }            
	            synchronized (colorlist) {
	            	colorlist.put(i, color);
	            }
			}
			
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Redraws every row once all colour arrays are stored.
			notifyDataSetChanged();
		}
	}
	
	private class ViewHolder {
		LinearLayout listLayout;
		ImageView myImage;
		TextView myTitle,myTime,myLocation;
		LinearColorView idColor;
	}
}

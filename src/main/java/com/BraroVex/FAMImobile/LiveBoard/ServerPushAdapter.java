package com.BraroVex.FAMImobile.LiveBoard;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.BraroVex.FAMImobile.R;

import java.util.ArrayList;
import java.util.HashMap;

public class ServerPushAdapter extends BaseAdapter
{
	private View convertView;
	private Context mContext;
	private int mResource;
	private LayoutInflater myLayoutInflater;
	private ArrayList<HashMap<String, Object>> mData = new ArrayList<HashMap<String, Object>>();
	/**
	 * Position of the highlighted row. The starting value -1 matches no position, so no row is
	 * highlighted until setFocus is called.
	 */
	private int index=-1;
	
	public ServerPushAdapter(Context context, int resource, ArrayList<HashMap<String, Object>> data)
	{
		mContext = context;
		mResource = resource;
		// Kept by reference, so changes the caller makes to the list are seen on the next getCount
		// and getView.
		mData = data;
		myLayoutInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Only stores the position; a row picks it up the next time getView runs for it.
	 */
	public void setFocus(int index){
		this.index = index;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
	    ViewHolder holder = new ViewHolder();
	    	    
	    // Every row map needs a non-null title. For other rows, image, type and time must be
	    // present as well. convertView is ignored, and a fresh view is made on every call.
	    if(!mData.get(position).get("title").equals("ToDoTitle")){
			//轉換XML的View
			convertView = myLayoutInflater.inflate(mResource, null);
			
			holder.myImage = (ImageView) convertView.findViewById(R.id.myImg);	
			holder.myImage1 = (ImageView) convertView.findViewById(R.id.myImg1);
			holder.myImage2 = (ImageView) convertView.findViewById(R.id.myImg2);
			holder.myImage3 = (ImageView) convertView.findViewById(R.id.myImg3);
			holder.myImage4 = (ImageView) convertView.findViewById(R.id.myImg4);
			holder.myImage5 = (ImageView) convertView.findViewById(R.id.myImg5);
			
			holder.myTitle = (TextView) convertView.findViewById(R.id.tvTitle1);
			holder.myTime = (TextView) convertView.findViewById(R.id.tvTime1);
			holder.myRelativeLayout = (RelativeLayout) convertView.findViewById(R.id.listRelativeLayout);
			
			convertView.setTag(holder);
			
			//判斷是否有圖片
			//若有則加入圖片
			if(!mData.get(position).get("image").toString().equals(""))
			{
				holder.myImage.setImageResource(Integer.valueOf(mData.get(position).get("image").toString()));
				holder.myImage1.setImageResource(Integer.valueOf(mData.get(position).get("image").toString()));
				holder.myImage2.setImageResource(Integer.valueOf(mData.get(position).get("image").toString()));
				holder.myImage3.setImageResource(Integer.valueOf(mData.get(position).get("image").toString()));
				holder.myImage4.setImageResource(Integer.valueOf(mData.get(position).get("image").toString()));
				holder.myImage5.setImageResource(Integer.valueOf(mData.get(position).get("image").toString()));
			}
			// INVISIBLE, not GONE, so the five small images still take their space in the layout.
			if(!mData.get(position).get("type").toString().equals("createFile")){
				holder.myImage1.setVisibility(View.INVISIBLE);
				holder.myImage2.setVisibility(View.INVISIBLE);
				holder.myImage3.setVisibility(View.INVISIBLE);
				holder.myImage4.setVisibility(View.INVISIBLE);
				holder.myImage5.setVisibility(View.INVISIBLE);
			}

			holder.myTitle.setText(mData.get(position).get("title").toString());
			holder.myTime.setText(mData.get(position).get("time").toString());
			
			// The focused row gets the focused drawable with light text. Every other row gets a
			// translucent background, where the leading 77 is the alpha byte, with darker text.
			if(index ==position){
				holder.myRelativeLayout.setBackgroundResource(R.drawable.setting_textfield_bg_focused);	    
				holder.myTitle.setTextColor(Color.parseColor("#ffffff"));
				holder.myTime.setTextColor(Color.parseColor("#bebebe"));
			}else{
				holder.myRelativeLayout.setBackgroundColor(Color.parseColor("#77e6e3ca"));
				holder.myTitle.setTextColor(Color.parseColor("#716548"));
				holder.myTime.setTextColor(Color.parseColor("#7E7871"));
			}
	    }else{
			convertView = new View(mContext);
	    }
			return convertView;
	}
	
	public class ViewHolder
    {
		RelativeLayout myRelativeLayout;
		ImageView myImage;
		TextView myTitle;
		TextView myTime;
		
		ImageView myImage1;
		ImageView myImage2;
		ImageView myImage3;
		ImageView myImage4;
		ImageView myImage5;
	}
}

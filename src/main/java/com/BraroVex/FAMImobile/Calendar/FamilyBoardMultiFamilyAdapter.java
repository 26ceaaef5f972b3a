/*
 * Renders each map in the given list as a grid or list row showing a member photo and name.
 * getView inflates the row layout, binds the "FBMemberPhoto" value as a Bitmap and the
 * "FBMemberName" value as text, and falls back to a default drawable when no bitmap is stored. The
 * list is kept by reference, so count and rows follow the caller's list.
 */
package com.BraroVex.FAMImobile.Calendar;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.BraroVex.FAMImobile.R;

import java.util.ArrayList;
import java.util.HashMap;

public class FamilyBoardMultiFamilyAdapter extends BaseAdapter{

	private Context mContext;
	private LayoutInflater mLayoutInflater;
	private String TAG = "FamilyBoardMultiFamilyAdapter";
	private Bitmap memberPhoto;
	/**
	 * Each map must hold an "FBMemberName" value, since getView calls toString on it directly;
	 * "FBMemberPhoto" may be absent or null.
	 */
	private ArrayList<HashMap<String, Object>> Filelist = null;
	
	public FamilyBoardMultiFamilyAdapter(Context ctx, ArrayList<HashMap<String, Object>> Filelist){
		this.mContext = ctx;
		this.Filelist = Filelist;
		this.mLayoutInflater = LayoutInflater.from(mContext);
	}
	@Override
	public int getCount() {
		return Filelist.size();
	}

	@Override
	public Object getItem(int position) {
		return Filelist.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids shift when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A fresh view is inflated for every row, so a new holder is always built
		View v = mLayoutInflater.inflate(R.layout.widget_setting_member_list, null);
		ViewHolder mViewHolder = null;
		if(0 == 0){
			mViewHolder = new ViewHolder();
			mViewHolder.pic = (ImageView)v.findViewById(R.id.member_photo);
			mViewHolder.picName = (TextView)v.findViewById(R.id.member_name);
			v.setTag(mViewHolder);
		}else{
			mViewHolder = (ViewHolder)v.getTag();
		}
		// The photo must be stored as a Bitmap object, because it is cast; a null or missing entry
		// shows the default image.
		memberPhoto = (Bitmap)Filelist.get(position).get("FBMemberPhoto");
		if(memberPhoto != null){
			mViewHolder.pic.setImageBitmap(memberPhoto);	
		}else{
			mViewHolder.pic.setImageResource(R.drawable.user_default_big_145x173);
		}
		mViewHolder.picName.setText(Filelist.get(position).get("FBMemberName").toString());
		return v;
	}
	
	class ViewHolder{
		ImageView pic;
		TextView picName;
	}
	
	private ArrayList<Bitmap> iconList = new ArrayList<Bitmap>();
	
}

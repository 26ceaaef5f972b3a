package com.BraroVex.FAMImobile;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.BraroVex.FAMImobile.common.BenQUser;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class FAMImobileSearchDialogAdapter extends BaseAdapter {

	private String TAG = "FamilyBoardSearchDialogAdapter";

	private ArrayList<HashMap<String, Object>> dataList = null;
	private Context mContext = null;
	private LayoutInflater mInflater = null;
	
	/**
	 * Type values are compared case-sensitively: the two media types are lower case, and the other
	 * three are capitalized.
	 */
	private final String TYPE_MEMO = "Memo";
	private final String TYPE_TODO = "Todo";
	private final String TYPE_IMAGE = "image";
	private final String TYPE_VIDEO = "video";
	private final String TYPE_EVENT = "Event";
	
	/**
	 * Per-row view references. The small layout fills only ivImage and tvTitle and leaves the
	 * other two null.
	 */
	private class ViewHolder {
		public ImageView ivImage;
		public ImageView ivVideoPlay;
		public TextView tvTitle;
		public TextView tvContent;
	}

	/**
	 * Keeps a reference to the passed list rather than a copy, so changes to that list appear
	 * after notifyDataSetChanged.
	 */
	public FAMImobileSearchDialogAdapter(
			Context context,
			ArrayList<HashMap<String, Object>> list) {
		super();
		mContext = context;
		dataList = list;
		mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public int getCount() {
		return dataList.size();
	}

	public Object getItem(int position) {
		return dataList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}
	/**
	 * Holds the bitmap most recently decoded by loadImage; each call overwrites it.
	 */
	private Bitmap mBitmap = null;
	
	/**
	 * Inflates a new row on every call instead of reusing convertView. For a Type outside the five
	 * known values, nothing is inflated and convertView is returned as it was passed in.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {

		
		String type = dataList.get(position).get("Type").toString();
		Log.d(TAG, "position = " + position + " , type =" + type);
		ViewHolder mViewHolder = null;
		if (type.equals(TYPE_IMAGE) || type.equals(TYPE_VIDEO)) {

				mViewHolder = new ViewHolder();
				convertView = mInflater.inflate(
						R.layout.cell_search_dialog_default, null);
				mViewHolder.ivImage = (ImageView) convertView
						.findViewById(R.id.iv_image_content);
				mViewHolder.ivVideoPlay = (ImageView) convertView
						.findViewById(R.id.iv_video_play);
				mViewHolder.tvTitle = (TextView) convertView
						.findViewById(R.id.tv_cell_title);
				mViewHolder.tvContent = (TextView) convertView
						.findViewById(R.id.tv_cell_content);

				convertView.setTag(mViewHolder);
		} else if (type.equals(TYPE_MEMO) || type.equals(TYPE_TODO) || type.equals(TYPE_EVENT)) {

				mViewHolder = new ViewHolder();
				convertView = mInflater.inflate(
						R.layout.cell_search_dialog_small, null);
				mViewHolder.ivImage = (ImageView) convertView
						.findViewById(R.id.iv_image);
				mViewHolder.tvTitle = (TextView) convertView
						.findViewById(R.id.tv_cell_title);
				convertView.setTag(mViewHolder);
		}

		String cloudPath = dataList.get(position)
				.get("ThumbnailPath").toString();
		Log.e(TAG, "cloudPath = " + cloudPath);


		if (type.equals(TYPE_IMAGE)) {

			// When the cached file is missing, the row shows the default picture; the thumbnail
			// appears only when getView runs again after the file exists.
			if (!cloudPath.equals("") && cloudPath != null) {
				// 200x200
				String localThumbnailPath = BenQUser.CacheDataPath
						+ cloudPath + "200-200.jpg";
				Log.e(TAG, "localThumbnailPath = " + localThumbnailPath);
				File file = new File(localThumbnailPath);
				if (file.exists()) {
					loadImage(localThumbnailPath, mViewHolder.ivImage);
				} else {
					mViewHolder.ivImage.setImageResource(R.drawable.picture_default);
				}
			}
			mViewHolder.ivVideoPlay
					.setVisibility(View.GONE);
			String title = dataList.get(position).get("Title").toString();
			// Keeps the text after the last slash: "a/b/cat.jpg" gives "cat.jpg". With no slash,
			// lastIndexOf returns -1, so the whole title is kept.
			String titleName = title.substring(title.lastIndexOf("/")+1, title.length());
			mViewHolder.tvTitle.setText(titleName);

			String strContent = dataList.get(position)
					.get("Content").toString();
			mViewHolder.tvContent.setText(strContent);

		} else if (type.equals(TYPE_VIDEO)) {

			if (!cloudPath.equals("") && cloudPath != null) {
				// 200x200
				String localThumbnailPath = BenQUser.CacheDataPath
						+ cloudPath + "200-200.jpg";
				Log.e(TAG, "localThumbnailPath = " + localThumbnailPath);
				File file = new File(localThumbnailPath);
				if (file.exists()) {
					loadImage(localThumbnailPath, mViewHolder.ivImage);
				} else {
					mViewHolder.ivImage.setImageResource(R.drawable.video_default);
				}
			}
			// Only video rows make the play overlay visible.
			mViewHolder.ivVideoPlay
					.setVisibility(View.VISIBLE);
			String title = dataList.get(position).get("Title").toString();
			String titleName = title.substring(title.lastIndexOf("/")+1, title.length());
			mViewHolder.tvTitle.setText(titleName);

			String strContent = dataList.get(position)
					.get("Content").toString();
			mViewHolder.tvContent.setText(strContent);

		} else if (type.equals(TYPE_TODO) || type.equals(TYPE_EVENT)) {
			mViewHolder.ivImage.setImageResource(R.drawable.btn_search_calendar_selector);
			mViewHolder.tvTitle.setText(dataList.get(position).get("Title").toString());
		} else if (type.equals(TYPE_MEMO)) {
			mViewHolder.ivImage.setImageResource(R.drawable.btn_search_memo_selector);
			mViewHolder.tvTitle.setText(dataList.get(position).get("Title").toString());
		}
		
		return convertView;
	}
	
	/**
	 * Decodes the file at full size (inSampleSize 1) and sets it on the given view. It does
	 * nothing if the file has gone since the caller checked for it. Because the method is
	 * synchronized on the adapter, decodes run one at a time.
	 */
	private synchronized void loadImage(String path,
			ImageView img) {

		File file = new File(path);// 创建文件对象
		if (file.exists()) {// 文件存在,执行下面的操作

			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inPurgeable = true;
			options.inJustDecodeBounds = false;
			options.inSampleSize = 1;
			try {
				// inNativeAlloc is set through reflection. If the field cannot be found or set,
				// the exception is printed and decoding goes on with the other options.
				BitmapFactory.Options.class.getField("inNativeAlloc")
						.setBoolean(options, true);
			} catch (Exception e) {
				e.printStackTrace();
			}

			mBitmap = BitmapFactory.decodeFile(path, options);
			img.setImageBitmap((Bitmap) mBitmap);
		}
	}
}

/*
 * Builds a month grid for a gallery calendar. The constructor passes month and year to setList,
 * which fills dayList with one map per cell: Sunday-first blank cells, one cell per day, and
 * trailing blanks up to a whole week. It also marks each day whose midnight timestamp matches the
 * next entry of fileList. getView reads those maps to show a day number, a cached thumbnail and a
 * zero-padded picture count, reusing cell views through ViewHolder. loadImage keeps the last
 * decoded bitmap in mBitmap, which toClear recycles after emptying both lists.
 */
package com.BraroVex.FAMImobile.Gallery;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.BraroVex.FAMImobile.R;
import com.BraroVex.FAMImobile.common.BenQUser;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;

public class GalleryCalendarAdapter extends BaseAdapter {
	private Context mContext;
	private LayoutInflater mInflater = null;
	/**
	 * One map per grid cell, in display order; a day value of 0 marks a padding cell, and image 1
	 * marks a day with files.
	 */
	private ArrayList<HashMap<String, Object>> dayList = null;
	/**
	 * The caller's list, held by reference, so toClear empties it for the caller as well.
	 */
	private ArrayList<HashMap<String, Object>> fileList = null;
	/**
	 * Holds only the most recently decoded thumbnail; each loadImage call overwrites it.
	 */
	private Bitmap mBitmap = null;
	private int daysInCurrentMonth;
	private int mYear, mMonth;
	private String TAG = "GalleryCalendarAdaoter";
	private int mViewResourceId;

	public GalleryCalendarAdapter(Context context, int ViewResourceId, int Month, int Year,
	        ArrayList<HashMap<String, Object>> fileList) {
		mContext = context;
		mViewResourceId = ViewResourceId;
		mYear = Year;
		mMonth = Month;
		dayList = new ArrayList<HashMap<String, Object>>();
		this.fileList = fileList;

		mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		setList(mMonth, mYear);
	}

	/**
	 * Only stores year and month; dayList is rebuilt only by setList.
	 */
	public void setdayList(int Year, int Month) {
		this.mYear = Year;
		this.mMonth = Month;
	}

	public int getCount() {
		return dayList.size();
	}

	public Object getItem(int index) {
		return dayList.get(index);
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * Month is 1-based, hence tempMonth - 1 for GregorianCalendar. Cells are appended to dayList,
	 * so it must be emptied (see toClear) before a rebuild.
	 */
	public void setList(int tempMonth, int tempYear) {
		this.daysInCurrentMonth = new GregorianCalendar(tempYear, tempMonth - 1, 1, 0, 0).getActualMaximum(GregorianCalendar.DAY_OF_MONTH);
		GregorianCalendar CurCalendar = new GregorianCalendar(tempYear, tempMonth - 1, 1, 0, 0);
		long inputTime = CurCalendar.getTimeInMillis() / 1000;
		Log.d(TAG, "inputTime = " + inputTime);
		// A month starting on Sunday gets 0 leading blanks; one starting on Wednesday (DAY_OF_WEEK
		// 4) gets 3.
		int currentWeekDay = CurCalendar.get(Calendar.DAY_OF_WEEK) - 1;

		// empty cells before the first day of the month
		for (int i = 0; i < currentWeekDay; i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("day", 0);
			map.put("image", 0);
			map.put("Stime", "");
			map.put("FilePath", "");
			map.put("ThumbnailPath", "");
			dayList.add(map);
		}
		int listIndex = 0;
		for (int i = 0; i < daysInCurrentMonth; i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("day", i + 1);
			// fileList is consumed in order through listIndex, so its entries must be sorted by
			// Stime, given in seconds at local midnight of days in this month. An entry that
			// matches no day stops every later entry from matching.
			if ((fileList.size() > 0) && (fileList.size() > listIndex)) {
				long time = Long.parseLong(fileList.get(listIndex).get("Stime").toString());
				Log.d(TAG, "time" + listIndex + " = " + time);
				// Day i starts at local midnight of day i + 1 of the month, which is not always a
				// whole number of days after the 1st when the clock changes within the month.
				if (time == new GregorianCalendar(tempYear, tempMonth - 1, i + 1, 0, 0).getTimeInMillis() / 1000) {
					Log.d(TAG, "Day" + (listIndex + 1) + " = " + time);
					map.put("image", 1);
					map.put("Stime", fileList.get(listIndex).get("Stime").toString());
					map.put("ImgCount", fileList.get(listIndex).get("ImgCount").toString());
					map.put("FilePath", fileList.get(listIndex).get("FilePath").toString());
					map.put("ThumbnailPath", fileList.get(listIndex).get("ThumbnailPath").toString());
					listIndex++;
				} else {
					map.put("image", 0);
					map.put("Stime", "");
					map.put("FilePath", "");
					map.put("ThumbnailPath", "");
				}
			} else {
				// Cells reached after fileList is used up hold only the day and image keys, with
				// no Stime or path keys.
				map.put("image", 0);
			}

			dayList.add(map);
		}
		// pad the last week with empty cells
		for (int i = 0; i < (dayList.size()) % 7; i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("day", 0);
			map.put("image", 0);
			map.put("Stime", "");
			map.put("FilePath", "");
			map.put("ThumbnailPath", "");
			dayList.add(map);
		}

	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vHolder;
		// Recycled cells keep their last state, so every branch below sets the visibility of the
		// views it uses.
		if (convertView == null) {
			vHolder = new ViewHolder();
			convertView = mInflater.inflate(mViewResourceId, null);
			vHolder.ivImage = (ImageView) convertView.findViewById(R.id.iv_show);
			vHolder.ivImageMask = (ImageView) convertView.findViewById(R.id.iv_show_mask);
			vHolder.tvDayOfMonth = (TextView) convertView.findViewById(R.id.tv_day_of_month);
			vHolder.tvPicNum = (TextView) convertView.findViewById(R.id.tv_pic_num);
			vHolder.rlBackGround = (RelativeLayout) convertView.findViewById(R.id.rl_gallerycalendar_cell_bg);
			convertView.setTag(vHolder);
		} else {
			vHolder = (ViewHolder) convertView.getTag();
		}

		HashMap<String, Object> mhashMap = new HashMap<String, Object>();
		mhashMap = dayList.get(position);

		if (mhashMap != null) {
			int isImageShow = Integer.parseInt(mhashMap.get("image").toString());
			String day = mhashMap.get("day").toString();

			if (isImageShow == 1) {
				int num = Integer.parseInt(mhashMap.get("ImgCount").toString());
				vHolder.ivImage.setVisibility(View.VISIBLE);
				vHolder.ivImageMask.setVisibility(View.VISIBLE);

				// Thumbnails are read from the local cache as CacheDataPath + ThumbnailPath +
				// 200-200.jpg; a missing file falls back to the default picture.
				String localThumbnailPath = BenQUser.CacheDataPath + dayList.get(position).get("ThumbnailPath").toString()
				        + "200-200.jpg";

				File file = new File(localThumbnailPath);
				if (file.exists()) {
					loadImage(localThumbnailPath, vHolder.ivImage);
				} else {
					vHolder.ivImage.setImageResource(R.drawable.picture_default);
				}

				vHolder.tvPicNum.setVisibility(View.VISIBLE);
				// Counts below 10 are padded to two digits: 7 shows as 07, while 12 shows as 12.
				if (num < 10) {
					vHolder.tvPicNum.setText("0" + num);
				} else {
					vHolder.tvPicNum.setText(String.valueOf(num));
				}

			} else {
				vHolder.ivImage.setVisibility(View.INVISIBLE);
				vHolder.ivImageMask.setVisibility(View.INVISIBLE);
				vHolder.tvPicNum.setVisibility(View.GONE);
			}

			// Day 0 marks a padding cell, which is drawn blank on a grey background.
			if (!day.equals("0")) {
				vHolder.tvDayOfMonth.setText(day);
				vHolder.rlBackGround.setBackgroundColor(Color.WHITE);
			} else {
				vHolder.tvDayOfMonth.setText("");
				vHolder.rlBackGround.setBackgroundColor(0xFFD7D7C8);
			}
		} else {
			vHolder.ivImage.setVisibility(View.GONE);
			vHolder.ivImageMask.setVisibility(View.GONE);
			vHolder.tvDayOfMonth.setVisibility(View.GONE);
			vHolder.tvPicNum.setVisibility(View.GONE);
		}

		return convertView;
	}

	private class ViewHolder {
		ImageView ivImage;
		ImageView ivImageMask;
		TextView tvDayOfMonth;
		TextView tvPicNum;
		RelativeLayout rlBackGround;
	}

	/**
	 * Decodes the file at full size (inSampleSize 1) into mBitmap and shows it; if decoding
	 * returns null, the view is left unchanged.
	 */
	private synchronized void loadImage(String path, ImageView img) {

		File file = new File(path);
		if (file.exists()) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inPurgeable = true;
			options.inJustDecodeBounds = false;
			options.inSampleSize = 1;
			try {
				// inNativeAlloc is set by reflection; where the field is absent, the exception is
				// printed and decoding goes on.
				BitmapFactory.Options.class.getField("inNativeAlloc").setBoolean(options, true);
			} catch (Exception exception) {
				exception.printStackTrace();
			}
			mBitmap = BitmapFactory.decodeFile(path, options);
			if (mBitmap != null) {
				img.setImageBitmap(mBitmap);
			}
		}
	}

	/**
	 * Empties both lists, refreshes the grid, then recycles the last decoded bitmap; bitmaps
	 * decoded before it are not tracked here.
	 */
	public void toClear() {
		if (this.dayList != null) {
			this.dayList.clear();
		}
		if (fileList != null) {
			fileList.clear();

		}
		this.notifyDataSetChanged();
		if (mBitmap != null) {
			mBitmap.recycle();
			mBitmap = null;
		}

	}
}

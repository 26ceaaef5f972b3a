/*
 * Adapter behind a paged list of family memos, where each entry is a HashMap of string keys such
 * as GET_MEMO_LIST_MEMO_TEXT. setPage decodes one thumbnail per entry from the cache directory
 * into bitmapList, in entry order, and getView reads that list by position for entries that have
 * an attachment, so setPage must run before such rows are drawn. A Handler registered with
 * DownloadService in the constructor reloads the thumbnails and redraws the list when a download
 * message carries arg1 == 2. setShowCount sets the page label and the previous/next buttons from
 * the current page and the page count. Each memo's background is picked by matching its ID colour
 * against a table of colour resources.
 */
package com.BraroVex.FAMImobile.Message;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.BraroVex.FAMImobile.R;
import com.BraroVex.FAMImobile.api.ResultController;
import com.BraroVex.FAMImobile.api.service.DownloadService;
import com.BraroVex.FAMImobile.common.BenQUser;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

public class FamiMessageContentAdapter extends BaseAdapter {

	private final String TAG = "FamilyBoardMessageContentAdapter";
	private Context mContext;
	/**
	 * Holds the list reference passed to the constructor; every row position indexes this list.
	 */
	private ArrayList<HashMap<String, Object>> memo_list = null;
	/**
	 * Parallel to memo_list: index i holds the thumbnail for entry i, or null if the file could
	 * not be decoded.
	 */
	private ArrayList<Bitmap> bitmapList = null;
	private Resources mResources;
	private ResultController controller;
	private String downloadthumbnailPath = null;
	private String localPath = null;
	private OnPageChangeListener mOnPageChangeListener;
	private LayoutInflater inflater;
	private TextView page_show;
	private ImageButton NextBtn;
	private ImageButton PreviousBtn;
	/**
	 * Last page number given to the constructor or setShowCount; the download handler reloads
	 * thumbnails with it.
	 */
	private int currenPage;
	private int totalCount;
	private Handler thumbnail_handler;
	/**
	 * Shared result of both background lookups; when no colour matches, the drawable from the
	 * previous lookup is returned, which is null if no lookup has matched yet.
	 */
	private Drawable drawable_bg;
	/**
	 * colorArray, message_bg and message_bgv are parallel 20-entry tables: a match at index i in
	 * colorArray selects drawable i in the other two.
	 */
	private int colorArray[] = { R.color.light_yellow, R.color.orange,
			R.color.red, R.color.fuchsia, R.color.tomato, R.color.medium_blue,
			R.color.dodger_blue, R.color.sky_blue, R.color.lawngreen,
			R.color.medium_aquamarine, R.color.violet, R.color.pink,
			R.color.green, R.color.tan, R.color.mdnight_blue, R.color.brown,
			R.color.dim_gray, R.color.light_gray, R.color.goldenrod,
			R.color.pale_green };
	/**
	 * Backgrounds for text-only memos.
	 */
	private int message_bg[] = { R.drawable.light_yellow, R.drawable.orange,
			R.drawable.red, R.drawable.fuchsia, R.drawable.tomato,
			R.drawable.medium_blue, R.drawable.dodger_blue,
			R.drawable.sky_blue, R.drawable.lawngreen,
			R.drawable.medium_aquamarine, R.drawable.violet, R.drawable.pink,
			R.drawable.green, R.drawable.tan, R.drawable.mdnight_blue,
			R.drawable.brown, R.drawable.dim_gray, R.drawable.light_gray,
			R.drawable.goldenrod, R.drawable.pale_green, };
	/**
	 * Backgrounds for memos that have an attachment.
	 */
	private int message_bgv[] = { R.drawable.light_yellow_v,
			R.drawable.orange_v, R.drawable.red_v, R.drawable.fuchsia_v,
			R.drawable.tomato_v, R.drawable.medium_blue_v,
			R.drawable.dodger_blue_v, R.drawable.sky_blue_v,
			R.drawable.lawngreen_v, R.drawable.medium_aquamarine_v,
			R.drawable.violet_v, R.drawable.pink_v, R.drawable.green_v,
			R.drawable.tan_v, R.drawable.mdnight_blue_v, R.drawable.brown_v,
			R.drawable.dim_gray_v, R.drawable.light_gray_v,
			R.drawable.goldenrod_v, R.drawable.pale_green_v, };

	public FamiMessageContentAdapter(Context context,
			ArrayList<HashMap<String, Object>> memo_list, int currentPage,
			int totalCount) {
		super();
		// 取得Context
		mContext = context;
		inflater = LayoutInflater.from(mContext);
		mResources = mContext.getResources();
		this.memo_list = memo_list;
		currenPage = currentPage;
		this.totalCount = totalCount;
		// A Handler made without a Looper is bound to the constructing thread's looper, so
		// download messages are handled on that thread.
		thumbnail_handler = new Handler() {

			public void handleMessage(Message msg) {
				Log.d(TAG, "ProgressRate :" + msg.arg1);

				// Only arg1 == 2 reloads thumbnails; any other value is just logged.
				if (msg.arg1 == 2) {
					Log.d(TAG,
							"DownloadListSiz :"
									+ DownloadService.getDownloadListSize());
					// Thumbnails are re-decoded only while exactly one download remains in
					// DownloadService's list, but the list is invalidated on every arg1 == 2
					// message.
					if (DownloadService.getDownloadListSize() == 1)
						setPage(currenPage);

					notifyDataSetInvalidated();
				} else
					Log.d(TAG, "ProgressRate :" + msg.arg1);
				super.handleMessage(msg);
			}
		};
		/**
		 * 指定Handler給下載的syn事件
		 */
		DownloadService.setThumbnail_Service_Handler(thumbnail_handler);
	}

	/**
	 * Rebuilds bitmapList so that its order and size match memo_list, then tells the list to
	 * redraw.
	 */
	public void setPage(int currentPage) {
		Log.i(TAG, "setPage :" + currentPage);
		// Clearing in place keeps the same list object rather than allocating a new one.
		if (bitmapList != null)
			bitmapList.clear();
		else
			bitmapList = new ArrayList<Bitmap>();

		Bitmap mBitmap;
		BitmapFactory.Options options = new BitmapFactory.Options();
		// inPurgeable allows the decoded pixels to be released under memory pressure on older
		// Android versions.
		options.inPurgeable = true;
		options.inJustDecodeBounds = false;
		options.inSampleSize = 1;

		// Reflection sets inNativeAlloc where the field exists; where it does not, the exception
		// is caught and printed, and decoding goes on with the other options.
		try {
			Class c = Class.forName("android.graphics.BitmapFactory$Options");
			Field f = c.getField("inNativeAlloc");
			f.setBoolean(options, true);
		} catch (Exception e) {
			e.printStackTrace();
		}

		for (int i = 0; i < getCount(); i++) {
			// A path ending in "/" is treated as a directory, e.g. "memo/12/" becomes
			// CacheDataPath + "memo/12/184-96.jpg"; any other path names the file directly.
			if (memo_list.get(i).get("GET_MEMO_LIST_THUMBNAIL_PATH")
					.toString().endsWith("/")) {
				mBitmap = BitmapFactory.decodeFile(BenQUser.CacheDataPath
						+ memo_list.get(i).get("GET_MEMO_LIST_THUMBNAIL_PATH")
						+ "184-96.jpg", options);
			} else {
				mBitmap = BitmapFactory.decodeFile(BenQUser.CacheDataPath
						+ memo_list.get(i).get("GET_MEMO_LIST_THUMBNAIL_PATH"), options);
			}
			// A null from decodeFile is still added, so indexes stay aligned with memo_list.
			bitmapList.add(mBitmap);
		}
		notifyDataSetChanged();
	}

	public void setShowCount(int currentPage, int totalCount) {

		Log.d(TAG, "page_show ("
				+ String.valueOf(currentPage) + "/" + String.valueOf(totalCount)
				+ ")");
		// mutate() gives each button its own background state, so the alpha changes below do not
		// spread to other views sharing that drawable.
		NextBtn.getBackground().mutate();
		PreviousBtn.getBackground().mutate();
		
		if (memo_list.size() != 0) {
			
			// One page of one disables both buttons; page 1 of 5 enables only Next; page 5 of 5
			// enables only Previous; page 3 of 5 enables both. Alpha 102 shows a disabled button
			// at about 40%, and 255 is fully opaque.
			if (currentPage == 1 && currentPage == totalCount) {
				setPageButtonStatus(PreviousBtn, false, false, 102, 102);
				setPageButtonStatus(NextBtn, false, false, 102, 102);
			} else if (currentPage == 1) {
				setPageButtonStatus(PreviousBtn, false, false, 102, 102);
				setPageButtonStatus(NextBtn, true, true, 255, 255);
			} else if (currentPage == totalCount) {
				setPageButtonStatus(PreviousBtn, true, true, 255, 255);
				setPageButtonStatus(NextBtn, false, false, 102, 102);
			} else {
				setPageButtonStatus(PreviousBtn, true, true, 255, 255);
				setPageButtonStatus(NextBtn, true, true, 255, 255);
			} 
		} else {
			// With no memos both buttons are disabled whatever the page counts say.
			setPageButtonStatus(PreviousBtn, false, false, 102, 102);
			setPageButtonStatus(NextBtn, false, false, 102, 102);
		}
		
		page_show.setText(String.valueOf(currentPage) + "/" + String.valueOf(totalCount));

		currenPage = currentPage;
		
		// The label is hidden when there are zero or one pages.
		if (totalCount <= 1) {
			page_show.setVisibility(View.GONE);
		}else{
			page_show.setVisibility(View.VISIBLE);
		}
	}

	public void setPageButtonStatus(ImageButton btn, boolean isEnable, 
									boolean isFocus, int srcAlpha, int bgAlpha) {
		
		btn.setEnabled(isEnable);
		btn.setFocusable(isFocus);
		// Image alpha and background alpha are set separately so that both parts of the button dim
		// together.
		btn.setAlpha(srcAlpha);
		btn.getBackground().setAlpha(bgAlpha);
	}

	public int getCount() {
		return memo_list.size();
	}

	public Object getItem(int position) {
		return memo_list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * Inflates a new row on each call, fills it from the entry at position, and stores the
	 * ViewHolder as the row's tag.
	 */
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder mViewHolder = new ViewHolder();
		View view = inflater.inflate(R.layout.widget_message_list_item, null);

		mViewHolder.message_bg = (RelativeLayout) view.findViewById(R.id.message_bg);
		mViewHolder.message_ContentViewLayout = (RelativeLayout) view.findViewById(R.id.contentViewLayout);
		mViewHolder.message_view = (ImageView) view.findViewById(R.id.content_view);
		mViewHolder.message_show_txt = (TextView) view.findViewById(R.id.message_show_txt);
		mViewHolder.play_button = (ImageView) view.findViewById(R.id.play_small);
		mViewHolder.IDColor = (ImageView) view.findViewById(R.id.id_color);
		mViewHolder.user_share_info = (TextView) view.findViewById(R.id.user_share_info);

		// Every key read here must be present with a non-null value, since toString is called on
		// each.
		String GET_MEMO_LIST_MEMO_TEXT = memo_list.get(position).get("GET_MEMO_LIST_MEMO_TEXT").toString();
		String GET_MEMO_LIST_ATTACH = memo_list.get(position).get("GET_MEMO_LIST_ATTACH").toString();
		String GET_MEMO_LIST_NICKNAME = memo_list.get(position).get("GET_MEMO_LIST_NICKNAME").toString();
		String GET_MEMO_LIST_ID_COLOR = memo_list.get(position).get("GET_MEMO_LIST_ID_COLOR").toString();
		String GET_MEMO_LIST_MIMITYPE_GROUP = memo_list.get(position).get("GET_MEMO_LIST_MIMITYPE_GROUP").toString();
		String GET_MEMO_LIST_LAST_UPDATE_TIME = memo_list.get(position).get("GET_MEMO_LIST_LAST_UPDATE_TIME").toString();		
		
		// Today's local midnight; milliseconds are left as they are, but the day arithmetic below
		// does not depend on them.
		Calendar cal = Calendar.getInstance();
        cal.setTime(new Date());
        cal.set(Calendar.HOUR_OF_DAY,0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
		
        // The stored update time is in seconds, hence the later multiplication by 1000.
        Long OrinalServerTime = Long.parseLong(GET_MEMO_LIST_LAST_UPDATE_TIME);
		
        Date LocalDate = new Date(cal.getTimeInMillis());
        LocalDate.setHours(0);
    	LocalDate.setMinutes(0);
    	LocalDate.setSeconds(0);
		
		Date ServerDate = new Date(Long.parseLong(GET_MEMO_LIST_LAST_UPDATE_TIME) * 1000L);
    	ServerDate.setHours(0);
    	ServerDate.setMinutes(0);
    	ServerDate.setSeconds(0);
    	
    	// Each date becomes its day number, so that one day before today is one less.
    	Long CacheLocalDate = Date.UTC(LocalDate.getYear(), LocalDate.getMonth(), LocalDate.getDate(),
    			LocalDate.getHours(), LocalDate.getMinutes(), LocalDate.getSeconds()) / 86400000L;
    	// Date.UTC reads the local calendar fields as if they were UTC, so local midnight maps to
    	// a whole multiple of 86400000 and the division gives an exact day count.
    	Long CacheServerDate = Date.UTC(ServerDate.getYear(), ServerDate.getMonth(), ServerDate.getDate(),
    			ServerDate.getHours(), ServerDate.getMinutes(), ServerDate.getSeconds()) / 86400000L;

    	Log.d(TAG, "CacheLocalDate =" + CacheLocalDate + " : CacheServerDate =" + CacheServerDate);
    	
		Date date = new Date(OrinalServerTime * 1000L);
		SimpleDateFormat dateformat=new SimpleDateFormat("yyyy/MM/dd");
		String dateString = dateformat.format(date); 
		
		// If today is day N, a memo on day N-1 shows the nickname plus 昨天, one on day N shows 今天,
		// and any other day, including a future one, shows e.g. "2020/03/05".
		if(CacheLocalDate - 1 == CacheServerDate ){
			// one day before today is yesterday
			mViewHolder.user_share_info.setText(GET_MEMO_LIST_NICKNAME + ",昨天");
		}else if(CacheLocalDate.longValue() == CacheServerDate.longValue()){
			//等於代表今天
			mViewHolder.user_share_info.setText(GET_MEMO_LIST_NICKNAME + ",今天");
		}else{
			mViewHolder.user_share_info.setText(GET_MEMO_LIST_NICKNAME + "," +  dateString);
		}

		mViewHolder.message_show_txt.setText(GET_MEMO_LIST_MEMO_TEXT);
		// Color.parseColor takes #AARRGGBB, so the ID colour must be six hex digits; "#ff" makes
		// it fully opaque.
		mViewHolder.IDColor.setBackgroundColor(Color.parseColor("#ff" + GET_MEMO_LIST_ID_COLOR));
		
		Log.d(TAG, "position :[" + position + "] GET_MEMO_LIST_ATTACH :" + GET_MEMO_LIST_ATTACH);
		
		// A non-empty attach value shows the thumbnail area, which needs bitmapList to have been
		// built by setPage for this same list.
		if (!GET_MEMO_LIST_ATTACH.equals("")) {

			Log.d(TAG, "isPic");

			// Only the "video" group shows the play overlay on the thumbnail.
			if (GET_MEMO_LIST_MIMITYPE_GROUP.equals("video")) {
				mViewHolder.play_button.setVisibility(View.VISIBLE);
			} else {
				mViewHolder.play_button.setVisibility(View.GONE);
			}

			mViewHolder.message_ContentViewLayout.setVisibility(View.VISIBLE);
			mViewHolder.message_view.setImageBitmap(bitmapList.get(position));
			mViewHolder.message_bg.setBackgroundDrawable(setPicMemoBgColor(GET_MEMO_LIST_ID_COLOR));
		}else{

			Log.d(TAG, "isText");

			if(mViewHolder.play_button.getVisibility() == View.VISIBLE)
				mViewHolder.play_button.setVisibility(View.GONE);

			// Text-only memos hide the whole image area.
			mViewHolder.message_ContentViewLayout.setVisibility(View.GONE);
			mViewHolder.message_bg.setBackgroundDrawable(setTextMemoBgColor(GET_MEMO_LIST_ID_COLOR));
		}
		
		final int memoPosition = position;

		// Tapping the memo currently only logs its position.
		mViewHolder.message_bg.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				Log.d(TAG, "memoPosition :" + memoPosition);
			}
		});
		view.setTag(mViewHolder);
		return (view);
	}

	/**
	 * Holds the row's child views; each getView call fills a new one and attaches it as the row's
	 * tag.
	 */
	class ViewHolder {
	    RelativeLayout message_bg;
	    RelativeLayout message_ContentViewLayout;
	    ImageView message_view;
	    ImageView play_button;
	    ImageView IDColor;
	    TextView message_show_txt;
	    TextView user_share_info;
	}
	
	/**
     * 設置與ID相對應的顏色
     */
    public Drawable setTextMemoBgColor(String color){
    	// Each colour resource string has its first three characters dropped before the
    	// comparison, so a resource "#ffaabbcc" matches an ID colour "aabbcc" and selects
    	// message_bg at the same index.
    	String colorStr = null;
    	
    	for(int i = 0; i < colorArray.length; i++)
    	{
    		colorStr = mResources.getString(colorArray[i]);
    		
    		if(colorStr.substring(3, colorStr.length()).equals(color))
    		{
    			drawable_bg = mResources.getDrawable(message_bg[i]);
    			break;
    		}
    	}
    	return drawable_bg;
    }
    
    /**
     * 設置與ID相對應的顏色
     */
    public Drawable setPicMemoBgColor(String color){
    	// The same lookup as setTextMemoBgColor, except that a match picks the attachment
    	// background from message_bgv.
    	String colorStr = null;
    	
    	for(int i = 0; i < colorArray.length; i++)
    	{
    		colorStr = mResources.getString(colorArray[i]);
    		
    		if(colorStr.substring(3, colorStr.length()).equals(color))
    		{
    			drawable_bg = mResources.getDrawable(message_bgv[i]);
    			break;
    		}
    	}
    	return drawable_bg;
    }
    
	// 設定OnPageChange的Listener介面
	public void setOnPageChangeListener(OnPageChangeListener l) {
		// Stores one listener; a new call replaces the previous one.
		mOnPageChangeListener = l;
	}

	// 換頁的介面
	public interface OnPageChangeListener {
		/**
		 * Receives the page number to switch to.
		 */
		void PageChange(int switchPage);
	}
}

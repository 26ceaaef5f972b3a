/*
 * Shows one month of family-board pictures as a grid of calendar cells, with previous and next
 * buttons and a date dialog to change the month. The host calls init after the child views are
 * inflated, then one of the initCalendar methods. Each month change goes through updateDate, which
 * turns the month into a start and end time in Unix seconds and runs LoadEventTask. That task
 * calls getEventList on a background thread to fetch the image list and queue missing thumbnails
 * for download, then rebuilds the grid adapter from fileList and hides the title's loading view.
 * Tapping a cell that has both a day and an image passes that cell's Stime to the registered
 * listener.
 */
package com.BraroVex.FAMImobile.Gallery;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.BraroVex.FAMImobile.FAMIScroll.DateDialog;
import com.BraroVex.FAMImobile.FAMIScroll.DateListener;
import com.BraroVex.FAMImobile.R;
import com.BraroVex.FAMImobile.api.ResultController;
import com.BraroVex.FAMImobile.api.event.ExecuteListener;
import com.BraroVex.FAMImobile.api.service.DownloadService;
import com.BraroVex.FAMImobile.common.BenQUser;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

public class GalleryCalendar extends LinearLayout {
	private Context mContext;
	private Calendar mCalendar;
	private Button btnAdd, btnSubtract;
	private LinearLayout ll_selector_show;
	private TextView tvMonthNum, tvYearNum;
    /**
     * The month runs from 1 to 12, unlike Calendar's 0 to 11, so it is converted with -1 and +1
     * wherever it meets Calendar or DateDialog.
     */
    private int currentMonth,currentYear;
    private OnCalendarItemClickListener itemClickListener=null;
    private GridView gvGalleryCalendar;
    private FamilyBoardGallery.TitleControl title;
    private GalleryCalendarAdapter adapter;
    /**
     * Replaced by the server list on each successful load; a failed load keeps the previous list.
     */
    private ArrayList<HashMap<String, Object>> fileList = null;
    private ResultController controller = null;
    /**
     * Set by the callback for any event other than 1 or 2; it suppresses one grid redraw and
     * toast, and LoadEventTask then resets it.
     */
    private boolean isNoNetwork = false;
    private boolean isSuccess;
    private DateDialog dd;
    private String TAG = "GalleryCalendar";
	
	public interface OnCalendarItemClickListener{
		/**
		 * dateTime is the cell's "Stime" value from the adapter item.
		 */
		public void onClick(int position,String dateTime);
	}

	public GalleryCalendar(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}

	public GalleryCalendar(Context context) {
		super(context);
		mContext = context;
	}

	/**
	 * Binds the child views by id, so it must run after inflation and before initCalendar, refresh
	 * or any click.
	 */
	public void init(FamilyBoardGallery.TitleControl title)
	{
		btnAdd = (Button) findViewById(R.id.btn_month_add);
		btnSubtract = (Button) findViewById(R.id.btn_month_subtract);
		btnAdd.setOnClickListener(pickerClickListener);
		btnSubtract.setOnClickListener(pickerClickListener);
		tvMonthNum = (TextView) findViewById(R.id.tv_month_num);
		tvYearNum = (TextView) findViewById(R.id.tv_year_num);
		ll_selector_show = (LinearLayout) findViewById(R.id.linearLayout_selector_show);
		ll_selector_show.setOnClickListener(dateSelectorListener);
		gvGalleryCalendar = (GridView) findViewById(R.id.gv_gallery_calendar_content);
		fileList = new ArrayList<HashMap<String, Object>>();
		this.title = title;
	}

	public void initCalendar() {
		mCalendar = Calendar.getInstance(Locale.getDefault());
		// Calendar.MONTH is zero-based, so adding 1 gives the 1-based month this class uses.
		currentMonth = mCalendar.get(Calendar.MONTH) +1 ;
		currentYear = mCalendar.get(Calendar.YEAR);
		setMonthYearPicker(currentMonth, currentYear);
		updateDate( currentMonth, currentYear);
	}
    
	/**
	 * date is in milliseconds since the epoch.
	 */
	public void initCalendar(long date) {
		mCalendar = Calendar.getInstance();
		mCalendar.setTimeInMillis(date);
		currentMonth = mCalendar.get(Calendar.MONTH) +1 ;
		currentYear = mCalendar.get(Calendar.YEAR);
		setMonthYearPicker(currentMonth, currentYear);
		updateDate( currentMonth, currentYear);
	}

    public void updateDate(int currentMonth,int currentYear) {
    	// Sets the calendar to midnight on the 1st of the month; dividing by 1000 gives Unix
    	// seconds.
    	mCalendar.set(currentYear, currentMonth-1, 1, 0, 0, 0);
        String sTime = String.valueOf(mCalendar.getTimeInMillis()/1000);
        Log.d(TAG, "GalleryCalendar sTime = " + sTime);
        
    	// Moves to the 1st of the following month, so 12 wraps to January of currentYear+1.
    	if (currentMonth == 12)
    		mCalendar.set(currentYear+1, 0, 1, 0, 0, 0);
    	else
    		mCalendar.set(currentYear, currentMonth, 1, 0, 0, 0);

        // Subtracting one second makes the range end at the month's last second, so the range
        // includes that second and excludes the next month.
        String eTime = String.valueOf(mCalendar.getTimeInMillis()/1000 - 1);
        Log.d(TAG, "GalleryCalendar eTime = " + eTime);
        	
    	LoadEventTask mlLoadEventTask = new LoadEventTask();
    	mlLoadEventTask.execute(new String[] { BenQUser.getFamilyboardID(), sTime, eTime });
    }
    
    class LoadEventTask extends AsyncTask<String, Void, Boolean> {
    	@Override
    	protected Boolean doInBackground(String... params) {
    		return getEventList(params[0], params[1], params[2]);
    	}    	

    	@Override
    	protected void onPostExecute(Boolean result) {
    		// A failed load that is not a network failure still redraws the grid with the previous
    		// fileList and shows a toast.
    		if (result)
    			setCaledar(currentMonth, currentYear);
    		else {
    			if (isNoNetwork) {
    				isNoNetwork = false;
    			} else {
    		        setCaledar(currentMonth, currentYear);				
    				Toast.makeText(mContext, R.string.failed_to_get_event_data,Toast.LENGTH_SHORT).show();
    			}
    		}
			// The loading view is hidden in every case, ending the showLoading(true) that the
			// month pickers started.
			title.showLoading(false);
    		super.onPostExecute(result);
    	}    	
    }
    
    private void setCaledar(int currentMonth,int currentYear) {
        // A new adapter is built for each load from the current month, year and fileList.
        adapter = new GalleryCalendarAdapter(mContext,R.layout.cell_gallery_calendar, currentMonth, currentYear, fileList);
   	    adapter.notifyDataSetChanged();
   	    gvGalleryCalendar.setAdapter(adapter);
   	    gvGalleryCalendar.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View mView, int position, long id) {
        	   HashMap<String, Object> itemHashMap = new HashMap<String, Object>();
               itemHashMap = (HashMap<String, Object>) adapter.getItem(position);                
                    int day_color = Integer.parseInt(itemHashMap.get("day").toString());
                    int ImageID = Integer.parseInt(itemHashMap.get("image").toString());
                    // Cells whose day or image value is 0 ignore taps.
                    if (day_color!=0&&ImageID!=0) {
                    	String dateTime = (String) itemHashMap.get("Stime");
                		itemClickListener.onClick(position,dateTime);
                		Log.d(TAG, "GalleryCalendar  dateTime : " + dateTime );
                	}
            }
        });
    }
	
	private void setMonthYearPicker(int currentMonth, int currentYear) {
	    	tvYearNum.setText(String.valueOf(currentYear));
	    	// Zero-pads the month, so 3 shows as "03/" and 11 as "11/".
	    	if(currentMonth < 10)
	    		tvMonthNum.setText("0" + String.valueOf(currentMonth) + "/");
	    	else
	    		tvMonthNum.setText(String.valueOf(currentMonth) + "/");
	}
	
	public void setOnCalendarItemClickListener(OnCalendarItemClickListener listener)
	{
		itemClickListener=listener;
	}
	
	private View.OnClickListener dateSelectorListener = new View.OnClickListener() {

		public void onClick(View v) {
			// Any earlier dialog is dismissed and dropped before a new one opens on the current
			// month.
			if (dd!=null) {
				if (dd.isShowing())
					dd.dismiss();
				dd=null;
			}
			dd = new DateDialog(mContext,currentYear,currentMonth-1,0);
			dd.setDateListener(new DateListener() {
				public void onDate(int year, int month, int day) {
					// The listener's month is zero-based; the data is reloaded only when the year
					// or month actually changed.
					if ((currentYear!=year)||(currentMonth!=month+1)){
						title.showLoading(true);
						currentMonth = month+1;
						currentYear = year;
						Log.e(TAG, "day" + day);		
						Log.e(TAG, "currentMonth = " + month+"1");		
						Log.e(TAG, "currentYear" + year);	
						
				        setMonthYearPicker(currentMonth, currentYear);
						updateDate(currentMonth, currentYear);
					}
				}
			});
			dd.show();
		};
	};
	
	private View.OnClickListener pickerClickListener = new View.OnClickListener() {

		public void onClick(View v) {
			// The loading view shown here stays up until LoadEventTask.onPostExecute hides it.
			title.showLoading(true);
			switch (v.getId()) {
			case R.id.btn_month_subtract:
				// Stepping back from January goes to December of the previous year.
				if (currentMonth==1) {
					currentMonth = 12;
					currentYear = currentYear - 1;
				}else
					currentMonth = currentMonth - 1;
				break;
			case R.id.btn_month_add:
				// Stepping forward from December goes to January of the next year.
				if (currentMonth==12) {
					currentMonth = 1;
					currentYear = currentYear + 1;
				}else
					currentMonth = currentMonth + 1;
				break;
			}
			
	        setMonthYearPicker(currentMonth, currentYear);
			updateDate(currentMonth, currentYear);
		}
	};
	
    /**
     * Runs on the LoadEventTask worker thread and returns isSuccess as the listener left it when
     * getImgInEvent returned.
     */
    private boolean getEventList(String fbid,String sTime,String eTime) {
    	isSuccess = false;
    	controller = new ResultController(mContext,"http://service.example/tvservice_api/api/response.php");
    	// When checkAccessToken returns true, the token is updated before the image query.
    	if (ResultController.checkAccessToken())
    		controller.updateFBToken(mContext, "http://service.example/tvservice_api/api/response.php");
    	
   	    controller.getImgInEvent(fbid, sTime, eTime, new ExecuteListener() {
   	        public void executeFinished(int eventId, HashMap<String, Object> result) {
   	        	if(eventId == 1) {
   					fileList = (ArrayList<HashMap<String, Object>>) result.get("result");
   					
   					for(int i=0;i<fileList.size();i++) {
						// Each thumbnail's cache name is its ThumbnailPath with "200-200.jpg"
						// appended, stored under BenQUser.CacheDataPath.
						String name = fileList.get(i).get("ThumbnailPath").toString() + "200-200.jpg";	
						String CachePath = BenQUser.CacheDataPath + name;
						// Entries whose resolved path falls outside the cache directory are logged
						// and skipped, so nothing is downloaded for them.
						if (!isInsideCacheDir(CachePath)) {
							Log.e(TAG, "getImgInEvent , invalid ThumbnailPath = " + name);
							continue;
						}
						File cacheCheck = new File(CachePath);
						// Only thumbnails missing from the cache are queued, and the service is
						// started once for each queued item.
						if (!cacheCheck.exists()) {
	                		DownloadService.addDownloadItem("", name, CachePath, "0", 0);
	                		Intent intent = new Intent(mContext, com.BraroVex.FAMImobile.api.service.DownloadService.class);
	                		mContext.startService(intent);
						}						
   					}

   					isSuccess = true;
   					
   	        	} else if(eventId == 2) {
   	        		Log.e(TAG, "getImgInEvent , Error Code = " + result.get("ResultCode").toString());
   	        		isSuccess = false;
   	        	}else {
   	        		isSuccess = false;   	        		
   	        		isNoNetwork = true;
   	        	}
   	    	}
   	    });
   	    controller = null;
        return isSuccess;
	}
    
    private static boolean isInsideCacheDir(String path) {
    	try {
    		String base = new File(BenQUser.CacheDataPath).getCanonicalPath();
    		String target = new File(path).getCanonicalPath();
    		// Adding the separator stops a sibling directory from matching: with a base of
    		// /a/cache, the path /a/cache2/x does not start with "/a/cache/".
    		String prefix = base.endsWith(File.separator) ? base : base + File.separator;
    		return target.startsWith(prefix);
    	} catch (IOException e) {
    		return false;
    	}
    }
    
    /**
     * Reloads the month already shown, for example after the pictures have changed.
     */
    public void refresh() {
        setMonthYearPicker(currentMonth, currentYear);
		updateDate(currentMonth, currentYear);
    	Log.e(TAG, "Reflesh Calendar data!!!!!!!!!!!!!!!!!!!!!");
    }
    
    public boolean isDateSelectorFocused() {
    	return btnAdd.isFocused() || btnSubtract.isFocused() || ll_selector_show.isFocused();
    }
    
    /**
     * Empties the shared list in place and lets the adapter clear its own data.
     */
    public void toClear() {
    	if (fileList!=null)
    		fileList.clear();
    	controller = null;
    	if ( adapter!=null )
    		adapter.toClear();
    }
}

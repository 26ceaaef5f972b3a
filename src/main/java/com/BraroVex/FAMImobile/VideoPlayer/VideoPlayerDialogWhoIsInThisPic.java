/*
 * A dialog that lets the user mark which family members appear in one picture, named by a relative
 * path. On creation it shows a blocking overlay, sets the grid's column count from the display
 * rotation and fetches attendees in a background task. The listener builds memberList with a
 * leading select-all row and, below a member limit, a trailing add-virtual row, and the task's
 * post-execute step then hands that list to the adapter. Grid clicks flip "Y"/"N" flags in each
 * row's map, and OK sends the selected member IDs in a second task. The path is read when
 * memberCheck runs, so setFoucs has to be called before the dialog is created.
 */
package com.BraroVex.FAMImobile.VideoPlayer;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.RelativeLayout;

import com.BraroVex.FAMImobile.R;
import com.BraroVex.FAMImobile.api.ResultController;
import com.BraroVex.FAMImobile.api.event.ExecuteListener;
import com.BraroVex.FAMImobile.common.BenQUser;

import java.util.ArrayList;
import java.util.HashMap;

public class VideoPlayerDialogWhoIsInThisPic extends Dialog{

	private final String TAG = VideoPlayerDialogWhoIsInThisPic.class.getSimpleName();
	
	private final int LANDSCAPE = 5;
	private final int PORTRAIT = 3;
	private final int MAX_COUNT = 6;
	/**
	 * Member count at or above which the trailing add-virtual row is left out.
	 */
	private final int FULL = 20;
	/**
	 * True when the list has no trailing add-virtual row; the loops subtract 1 from the row count
	 * when this is false, so that row is skipped.
	 */
	private boolean isFull = false;
	/**
	 * While true, onKeyDown swallows every key, including Back.
	 */
	private boolean lock = false;
	
	private Context context;
	private Button cancel;
	private Button ok;
	private GridView gridView;
	private RelativeLayout loading;
	
	private ArrayList<HashMap<String, Object>> memberList;
	private VideoPlayerDialogWhoIsInThisPicAdapter adapter;
	private VideoPlayerDialogAddVirtualMember addVirtualMemberDialog;
	private ResultController resultController;
	private String path;
	
	protected VideoPlayerDialogWhoIsInThisPic(Context context, int theme) {
		super(context, theme);
		this.context = context; 
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.widget_video_player_dialog_who_in_pic);
		
		cancel = (Button)findViewById(R.id.btn_dialog_who_in_pic_cancel);
		ok = (Button)findViewById(R.id.btn_dialog_who_in_pic_ok);
		gridView = (GridView)findViewById(R.id.gv_dialog_who_in_pic);
		loading = (RelativeLayout)findViewById(R.id.who_in_pic_dialog_progressbar);
		// Swallow touches while the progress overlay is shown
		loading.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		
		resultController = new ResultController(context, "http://vod.example/tvservice_api/api/response.php");
		memberCheck();
        gridView.setOnItemClickListener(itemClick);
        cancel.setOnClickListener(click);
        ok.setOnClickListener(click);
	}
	
	public void setFoucs(final String foucs){
		// Removes every occurrence of admin login ID + "/familyboard/" + familyboard ID, so
		// "A/familyboard/B/x.jpg" becomes "/x.jpg".
		path = foucs.replace((BenQUser.getAdminLoginID() + "/familyboard/" + BenQUser.getFamilyboardID()), "");
		Log.i(TAG, foucs);
	}
	
	public void memberCheck(){
		loading(true);
		WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		Display disp = wm.getDefaultDisplay();
		// This is a rotation constant, not a Configuration orientation; any value other than the
		// four listed leaves the column count unchanged.
		final int orientation = disp.getOrientation();
		
		switch(orientation){
		case Surface.ROTATION_0:
		case Surface.ROTATION_180:
			gridView.setNumColumns(PORTRAIT);
			break;
		case Surface.ROTATION_90:
		case Surface.ROTATION_270:
			gridView.setNumColumns(LANDSCAPE);
			break;
		}
		
		AttendeesTask mAttendeesTask = new AttendeesTask();
		mAttendeesTask.execute(BenQUser.getFamilyboardID(), path);
	}

	private View.OnClickListener click = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch(v.getId()){
			case R.id.btn_dialog_who_in_pic_cancel:
				dismiss();
				break;
			case R.id.btn_dialog_who_in_pic_ok:
				// With no adapter or no rows, there is nothing to send, so the dialog just closes.
				if(adapter == null || adapter.getCount() == 0)
				{
					dismiss();
					break;
				}
				loading(true);
				int full = 0;
				String attendees = "";
				if(isFull)
					full = 0;
				else
					full = 1;
				// Starting at 1 skips the select-all row, and the bound drops the add row. For
				// example, 4 members plus both extra rows gives 6 rows, full = 1, so i runs from 1
				// to 4.
				for(int i = 1; i < (adapter.getCount()-full); i++)
				{
					if(adapter.getItem(i).get("IsAttendees").toString().equals("Y"))
					{
						// A comma goes only between IDs, so one selection yields "id" with no
						// trailing comma; no selection sends an empty string.
						if(!attendees.trim().equals(""))
							attendees += ",";
						attendees += (String)adapter.getItem(i).get("MemberID");
					}
				}
				Log.i(TAG, attendees + " in this pic.");
				SetAttendeesTask mSetAttendeesTask = new SetAttendeesTask();
				mSetAttendeesTask.execute(BenQUser.getFamilyboardID(), path, attendees);
				break;
			}
		}
	};
	
	private AdapterView.OnItemClickListener itemClick = new AdapterView.OnItemClickListener(){

        @Override
        public void onItemClick(AdapterView<?> arg0, View arg1, int position,long arg3) {
        	int full;
			if(isFull)
				full = 0;
			else
				full = 1;
        	
			// Row 0 acts as select-all. Toggling it sets every row except the add row, row 0
			// included, to the opposite of row 0's current flag.
			if(position == 0)
			{
				//如果第一列(全選)為選取狀態，將整個圖片中的人物去掉選取，反之狀態全選
				if(adapter.getItem(0).get("IsAttendees").toString().equals("Y"))
				{
					for(int i = 0; i < (adapter.getCount()-full); i++)
						adapter.getItem(i).put("IsAttendees", "N");
				}
				else
				{
					for(int i = 0; i < (adapter.getCount()-full); i++)
						adapter.getItem(i).put("IsAttendees", "Y");
				}
				adapter.notifyDataSetChanged();
			}
			else if(!isFull && (position == memberList.size()-1))
			{
				// When not full, the last row is the add-virtual entry; setAddDialog must have
				// been called first or this dialog is null.
				addVirtualMemberDialog.show();
				addVirtualMemberDialog.init();
			}
			else
			{
				if(adapter.getItem(position).get("IsAttendees").toString().equals("Y"))
				{
					//如果被選取的所在列不為全選，將其背景改為非選取狀態，並檢查全選設定是否被選取
					adapter.getItem(position).put("IsAttendees", "N");
					// Any member being cleared means not everyone is selected, so the select-all
					// flag is dropped.
					if(adapter.getItem(0).get("IsAttendees").toString().equals("Y"))
						adapter.getItem(0).put("IsAttendees", "N");
				}
				else
				{
					//如果被選取的所在列不為全選，將其背景改為選取狀態，並檢查是否全選，並將全選設定為被選取
					adapter.getItem(position).put("IsAttendees", "Y");
					if(adapter.getItem(0).get("IsAttendees").toString().equals("N"))
					{
						// Counts the selected real members. Row 0 turns on only when all of them
						// are selected: with 6 rows and an add row, full + 1 = 2, so all 4 members
						// are needed.
						int mainssallselect = 0;
						for(int i = 1; i < (adapter.getCount()-full); i++)
						{
							if(adapter.getItem(i).get("IsAttendees").toString().equals("Y"))
								mainssallselect++;
						}
						if(mainssallselect==(adapter.getCount()-(full+1)))
							adapter.getItem(0).put("IsAttendees", "Y");
					}
				}
				adapter.notifyDataSetChanged();
			}
        }
    };
    
    class AttendeesTask extends AsyncTask<String, Void, Boolean>{
		@Override
		protected Boolean doInBackground(String... params) {
			AttendeesV2Listener attendees = new AttendeesV2Listener();
			// The listener's flag is read as soon as this call returns, so only a callback made
			// during the call can make the result true.
			resultController.getImgAttendeesV2(params[0], params[1], attendees);
			return attendees.getEventCode();
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			
			if(result)
			{
				// The first successful fetch creates the adapter; later fetches pass the new list
				// to the existing adapter.
				if(adapter == null)
				{
					if(memberList == null)
						memberList = new ArrayList<HashMap<String, Object>>();
					adapter = new VideoPlayerDialogWhoIsInThisPicAdapter(context, memberList);
					gridView.setAdapter(adapter);
				}
				else
					adapter.setList(memberList);
			}
			// The overlay is hidden whether or not the fetch succeeded.
			loading(false);
		}
	}
    
    class AttendeesV2Listener implements ExecuteListener{

		private boolean event = false;
		
		@SuppressWarnings("unchecked")
		@Override
		public void executeFinished(int eventCode, HashMap<String, Object> result) {
			if(eventCode == 1)
			{
				Log.i(TAG, "AttendeesV2Listener = EVENT_RESULT_OK");
				if(result != null)
				{
					if((Integer)result.get("ResultCode") == 1)
					{
						// The server's list is used and changed in place: the select-all row is
						// inserted at index 0 and the add row is appended.
						memberList = (ArrayList<HashMap<String, Object>>)result.get("result");
						HashMap<String, Object> member = new HashMap<String, Object>();
						member.put("IDpic", (BenQUser.getAdminLoginID() + "/familyboard-thumbnail/" + BenQUser.getFamilyboardID() + "/family.jpg"));
						member.put("NickName", BenQUser.getFBName());
						// The select-all row starts checked only when the attendee count equals
						// the member count.
						if((Integer)result.get("MemberCount") == ((Integer)result.get("AttendeesCount")))
							member.put("IsAttendees", "Y");
						else
							member.put("IsAttendees", "N");
						memberList.add(0, member);
						
						// The add row's IsAttendees is null; every toggle loop stops before it
						// when isFull is false.
						if((Integer)result.get("MemberCount") < FULL)
						{
							HashMap<String, Object> virtual_member = new HashMap<String, Object>();
							virtual_member.put("IDpic", "");
							virtual_member.put("NickName", context.getResources().getString(R.string.who_is_in_this_pic_add_virtual));
							virtual_member.put("IsAttendees", null);
							memberList.add(virtual_member);
							isFull = false;
						}
						else
							isFull = true;
						// Success requires both eventCode 1 and ResultCode 1; any other outcome
						// leaves the flag false.
						event = true;
					}
				}
			}
			else if(eventCode == 2)
				Log.i(TAG, "AttendeesV2Listener = EVENT_RESULT_ERROR");
			else if(eventCode == 4)
				Log.i(TAG, "AttendeesV2Listener = EVENT_RESULT_JSON_PARSING_ERROR");
			else if(eventCode == 5)
				Log.i(TAG, "AttendeesV2Listener = EVENT_RESULT_NO_JSON_DATA_ERROR");
		}
		
		public boolean getEventCode(){
			return event;
		}
    }
    
    class SetAttendeesTask extends AsyncTask<String, Void, Boolean>{
		@Override
		protected Boolean doInBackground(String... params) {
    		SetAttendeesListener setAttendees = new SetAttendeesListener();
    		resultController.setImgAttendees(params[0], params[1], params[2], setAttendees);
    		// As with the fetch, only a callback made before setImgAttendees returns affects this
    		// result.
    		return setAttendees.getEventCode();
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// On failure the dialog stays open with the user's selection kept, so OK can be
			// pressed again.
			loading(false);
			if(result)
				dismiss();
		}
	}
    
    class SetAttendeesListener implements ExecuteListener{

    	private boolean event = false;
		
		@Override
		public void executeFinished(int eventCode, HashMap<String, Object> result) {
			if(eventCode == 1)
			{
				Log.i(TAG, "SetAttendeesListener = EVENT_RESULT_OK");
				if(result != null)
				{
					if((Integer)result.get("ResultCode") == 1)
					{
						// Set only when eventCode is 1, the result is non-null and ResultCode is
						// 1.
						event = true;
					}
				}
			}
			else if(eventCode == 2)
				Log.i(TAG, "SetAttendeesListener = EVENT_RESULT_ERROR");
			else if(eventCode == 4)
				Log.i(TAG, "SetAttendeesListener = EVENT_RESULT_JSON_PARSING_ERROR");
			else if(eventCode == 5)
				Log.i(TAG, "SetAttendeesListener = EVENT_RESULT_NO_JSON_DATA_ERROR");
		}
		
		public boolean getEventCode(){
			return event;
		}
    }
    
    /**
     * Besides showing the overlay, this turns off dismissal by an outside tap and, through lock,
     * blocks key presses until it is called with false.
     */
    private void loading(boolean b){
    	lock = b;
    	setCanceledOnTouchOutside(!b);
    	if(b)
    		loading.setVisibility(View.VISIBLE);
    	else
    		loading.setVisibility(View.GONE);
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	if(lock)
    		return true;
        return super.onKeyDown(keyCode, event);
    }
    
    @Override
	public void dismiss() {
		// Runs on both the cancel and the successful-save paths, then calls the adapter's toClear
		// when an adapter exists.
		super.dismiss();
		if(adapter != null)
			adapter.toClear();
	}
    
    public void setAddDialog(FamilyBoardVideoPlayerController.callAddVirtualMemberDialog callAddMember){
		// The add-virtual dialog is taken from the supplied callback once and reused for each
		// later click on the add row.
		addVirtualMemberDialog = callAddMember.call();
	}
    
    public void configurationChanged(final int orientation){
    	// Takes a Configuration orientation, unlike memberCheck's rotation value;
    	// ORIENTATION_UNDEFINED and other values change nothing.
    	switch(orientation){
		case Configuration.ORIENTATION_PORTRAIT:
			gridView.setNumColumns(PORTRAIT);
			adapter.notifyDataSetChanged();
			break;
		case Configuration.ORIENTATION_LANDSCAPE:
			gridView.setNumColumns(LANDSCAPE);
			adapter.notifyDataSetChanged();
			break;
		}
    }
}

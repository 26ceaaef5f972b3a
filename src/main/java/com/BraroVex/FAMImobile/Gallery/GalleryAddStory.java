/*
 * Shows a full-screen dialog on a transparent background, where the user can read and edit the
 * text story attached to one gallery picture. The caller shows the dialog first, so that onCreate
 * binds the views, and then calls setpicStory with the picture path. setpicStory strips a prefix
 * from the path and starts GetShowStoryTask, which loads the saved story, nickname and update time
 * into the views. OK runs SetShowStoryTask, which saves the trimmed text, changes the icon of the
 * button given to setStory, and then cancels the dialog.
 */
package com.BraroVex.FAMImobile.Gallery;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.BraroVex.FAMImobile.R;
import com.BraroVex.FAMImobile.api.ResultController;
import com.BraroVex.FAMImobile.api.event.ExecuteListener;
import com.BraroVex.FAMImobile.common.BenQUser;
import com.BraroVex.FAMImobile.common.CenterToast;
import com.BraroVex.FAMImobile.common.FamilyBoardEditText;

import java.text.SimpleDateFormat;
import java.util.HashMap;

public class GalleryAddStory extends Dialog {
	private final String TAG="GalleryAddStoryMember";
	private ResultController rCtrl;
	private FamilyBoardEditText et_story;
	private TextView tv_admin;
	private TextView tv_date;
	private Button btn_cancel;
	private Button btn_ok;
	/**
	 * Written by the fetch callback, then copied into the get* fields in
	 * GetShowStoryTask.onPostExecute before they reach the views.
	 */
	private String picStory;
	private String picNickname;    
	private String picDate;
    private String Combination;
    private ImageButton add;
	
	/**
	 * Stays null until setpicStory runs; it is the picture key that both server calls use.
	 */
	private String picname=null;
	private Context mContext;
	private String fbid=BenQUser.getNickname();
	RelativeLayout setLandlatout;	
	private String getStory;
	private String getNickname;
	private String getDate;
	SimpleDateFormat dateformat;
	
	public GalleryAddStory(Context context){
		super(context,R.style.Fullscreen);
		mContext = context;
	}
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.widget_gallery_addstory);
		// Only the inflated layout stays visible over the screen behind the dialog.
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
	         			
		rCtrl = new ResultController(mContext, "http://service.example/tvservice_api/api/response.php");
		et_story=(FamilyBoardEditText)findViewById(R.id.gallery_addstory_et_addstory);
		btn_cancel=(Button)findViewById(R.id.gallery_addstory_btn_cancel);
		btn_ok=(Button)findViewById(R.id.gallery_addstory_btn_ok);
		tv_admin=(TextView)findViewById(R.id.gallery_addstory_tv_admin);
		tv_date=(TextView)findViewById(R.id.gallery_addstory_tv_date);

	 	setLandlatout = (RelativeLayout)findViewById(R.id.gallery_addstory_rl_context);
		
		((Activity) mContext).getRequestedOrientation();
		setLandlatout.setPadding(0, 0, 0, 0);
	}
	
	private void setView()
	{
		// Clears the previous picture's text at once, since the fetched story only arrives after
		// the background task.
		et_story.setText("");
		
		Log.v(TAG,"picnamepicname" + picname);
		GetShowStoryTask mgetshowstorytask = new GetShowStoryTask();
		// doInBackground ignores these arguments and reads BenQUser and picname directly.
		mgetshowstorytask.execute(BenQUser.getFamilyboardID(),picname);
		
		btn_cancel.setOnClickListener(CancelEvent);
		btn_ok.setOnClickListener(OkEvent);
		et_story.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager)mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(et_story, 0);
			}
		});
	}
	
	private View.OnClickListener CancelEvent = new View.OnClickListener() {
		public void onClick(View v) {
            dismiss();
		}
	};
	
	private View.OnClickListener OkEvent = new View.OnClickListener() {
		public void onClick(View v) {
			SetShowStoryTask msetshowstorytask = new SetShowStoryTask();
			// As with the fetch, the task reads its values itself and takes the text again from
			// et_story at run time.
			msetshowstorytask.execute(BenQUser.getFamilyboardID(),picname,et_story.getText(),BenQUser.getMemberId());
		}
	};
	
		
	public void setpicStory(String path){
		// Every occurrence of the admin login ID, "/familyboard/" and the familyboard ID is
		// removed, so with IDs "adm" and "7" the path "adm/familyboard/7/p.jpg" becomes "/p.jpg".
		this.picname=path.replace(BenQUser.getAdminLoginID()+"/familyboard/"+BenQUser.getFamilyboardID(), "");
		Log.i(TAG,"picpath ="+picname);
		// setView uses the views bound in onCreate, so this needs the dialog to have been created
		// first.
		this.setView();
	}
	
	public void setStory(ImageButton add){
		// SetShowStoryTask changes this button's icon after a successful save, so it must be set
		// before OK is pressed.
		this.add = add;
	}
	
	
	
	
	class GetShowStoryTask extends AsyncTask<String, String, Boolean> {
		/**
		 * Set only when the listener reports event 1, even if ResultCode is not 1; in that case
		 * the pic* fields keep their earlier values.
		 */
		boolean isOK = false;
		@Override
		protected Boolean doInBackground(String... params) {
			rCtrl.getImgStory(BenQUser.getFamilyboardID(), picname,new ExecuteListener() {
		        public void executeFinished(int eventId, HashMap<String, Object> result) {
		        	if(eventId == 1) {
		        		if (result != null) {
		        			if ( ((Integer)result.get("ResultCode")).intValue()==1 ) {
		        				picStory=result.get("StoryEditor").toString();
		        				picDate= result.get("StoryUpdateTime").toString();
		        				picNickname = result.get("NickName").toString();
		        			}
		        		}
		        		isOK = true;
		        	}else if(eventId == 2) {
		        		Log.i(TAG,"ERROR1  EVENT_RESULT_ERROR");
		        	}else if(eventId == 4) {
		        		Log.i(TAG,"ERROR2   EVENT_RESULT_JSON_PARSING_ERROR");
		        	}else if(eventId == 5) {
		        		Log.i(TAG,"ERROR3  EVENT_RESULT_NO_JSON_DATA_ERROR");
		        	}else if(eventId == 6) {
		        		Log.d(TAG, "EVENT_UNEXCEPTED_EXCEPTION");		
		        	}
		        }
		    });
			// Returns whatever the listener has set by the time getImgStory returns.
			return isOK;
		}
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if ( result ) {
				Log.v(TAG,"picStorypicStory" + picStory);
				Log.v(TAG,"picNicknamepicNickname" + picNickname);
				Log.v(TAG,"picDatepicDate" + picDate);
				getStory=picStory;
				getNickname = picNickname;
				getDate = picDate;
				
					// StoryUpdateTime is in seconds; an empty value goes to the view as it is.
					if(!getDate.equals("")){//如果不為空

						// Seconds become milliseconds, for example "1000" gives 1000000, which is
						// then formatted in the device's default time zone.
						Long getDateLong = Long.parseLong(getDate) * 1000;
						dateformat = new SimpleDateFormat("yyyy/MM/dd   HH:mm");
						dateformat.format( getDateLong );				
						tv_date.setText(dateformat.format(getDateLong));	}
					else
						tv_date.setText(getDate);
				
				
			}
			// Runs even when the fetch failed, so the views show the last stored values, which are
			// null before any successful fetch.
			tv_admin.setText(getNickname);
			et_story.setText(getStory);
		}
	}
	
	class SetShowStoryTask extends AsyncTask<String, Void, Boolean>{
		private boolean event=false;
		
		@Override
		protected Boolean doInBackground(String... params) {			
			
			rCtrl.setImgStory(BenQUser.getFamilyboardID(), picname,et_story.getText().trim(),BenQUser.getMemberId() ,new ExecuteListener() {
		        public void executeFinished(int eventId, HashMap<String, Object> result) {
		        	if(eventId == 1) {
		        		Log.i(TAG,"SetShowStoryTask = EVENT_RESULT_OK");
		        		if (result != null) {
		        			// Only ResultCode 1 counts as saved; a failed save shows no toast and
		        			// leaves the icon as it is.
		        			if ( ((Integer)result.get("ResultCode")).intValue()==1 ) {
			        			event=true;
		        			}
		        		}	        		
		        	}else if(eventId == 2) {
		        		Log.i(TAG,"SetShowStoryTask = EVENT_RESULT_ERROR");
		        	}else if(eventId == 4) {
		        		Log.i(TAG,"SetShowStoryTask = EVENT_RESULT_JSON_PARSING_ERROR");
		        	}else if(eventId == 5) {
		        		Log.i(TAG,"SetShowStoryTask = EVENT_RESULT_NO_JSON_DATA_ERROR");
		        	}else if(eventId == 6) {
		        		Log.d(TAG, "SetShowStoryTask = EVENT_UNEXCEPTED_EXCEPTION");		
		        	}
		        }
			});
			
			return event;
		}
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if ( result ) {
				// Saving blank text marks the picture as having no story and shows the addstory
				// icon; any other text shows the story icon.
				if (et_story.getText().trim().equals("")) {
					CenterToast.makeText(mContext,mContext.getResources().getString(R.string.string_addStory_edittextNull));
					add.setImageResource(R.drawable.addstory);
				} else {
					CenterToast.makeText(mContext,mContext.getResources().getString(R.string.string_addStory_Ok));
					add.setImageResource(R.drawable.story);
				}
			}
			// Closes the dialog whether or not the save succeeded.
			GalleryAddStory.this.cancel();
		}
		
	}
}

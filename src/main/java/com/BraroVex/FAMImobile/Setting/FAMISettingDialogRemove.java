/*
 * Shows a confirmation dialog for removing one member, named in its text, from the family board
 * currently chosen in FamilyBoardSelect. onCreate reads the board id and the logged-in user, then
 * wires OK to start RemoveFBMemberTask and dismiss the dialog, and Cancel to only dismiss. The
 * task calls ResultController.removeFBMember and, when it reports success, notifies the
 * RemoveListener given to setRemoveListener, so that listener has to be set before OK is pressed.
 */
package com.BraroVex.FAMImobile.Setting;

import android.app.AlertDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.BraroVex.FAMImobile.R;
import com.BraroVex.FAMImobile.api.ResultController;
import com.BraroVex.FAMImobile.api.event.ExecuteListener;
import com.BraroVex.FAMImobile.common.BenQUser;

import java.util.ArrayList;
import java.util.HashMap;

public class FAMISettingDialogRemove extends AlertDialog {
	
	private TextView tv_userName;
	private Button ok;
	private Button cencel;	
	
	private ResultController control;
	private RemoveFBMemberTask mRemoveFBMemberTask = null;

	private String fbId = null;
	private String loginId = null;
	private String userName = null;
	private String memberId = null;
	
	private ArrayList<HashMap<String, Object>> resultList = new ArrayList<HashMap<String, Object>>();
	
	private FAMISettingDialogMembersInfo mFAMIBoardSettingDialogMembersInfo;
	
	public interface RemoveListener{
		public void gotoMembersInfoFromRemove();
		public void gotoEditProfile();
	}
	
	private RemoveListener mRemoveListener = null;
	private Context context;
	
	/**
	 * userName fills the confirmation text and memberId is the member the task removes; both are
	 * kept until OK is pressed.
	 */
	protected FAMISettingDialogRemove(Context context, String userName, String memberId) {
		super(context);
		this.context = context;
		this.userName = userName;
		this.memberId = memberId;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.widget_setting_dialog_remove);
		
		// Board id and login id are read here rather than in the constructor, so they reflect
		// FamilyBoardSelect and BenQUser as they stand when the dialog is first shown.
		control = new ResultController(this.context,
				"http://api.example/tvservice_api/api/response.php");
		
		resultList   = FamilyBoardSelect.getResultList();
		fbId         = FamilyBoardSelect.getFBId();
		loginId      = BenQUser.getUsername();
		processView();
	}
	
	public void processView(){
		tv_userName = (TextView)findViewById(R.id.remove_user_name);
		// The resource string is a format pattern, and userName is substituted into it with
		// String.format.
		tv_userName.setText(String.format(this.context.getResources().getString(R.string.remove_describe_one), userName));
		ok = (Button)findViewById(R.id.btn_remove_ok);
		cencel = (Button)findViewById(R.id.btn_remove_cancel);
		ok.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				// A new task is made on each press because an AsyncTask instance can run only
				// once; the dialog is dismissed right away and the task keeps running without it.
				mRemoveFBMemberTask = new RemoveFBMemberTask();
				mRemoveFBMemberTask.execute();
				dismiss();
			}
			
		});
		
		cencel.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				dismiss();
			}
			
		});
	}
	
    public void setRemoveListener(RemoveListener Listener){
        mRemoveListener = Listener;
    }
	
	public class RemoveFBMemberTask extends AsyncTask<String, Void, Boolean> {
			
			boolean success = false;
			
			@Override
			protected Boolean doInBackground(String... params){
			
				Log.d("RemoveFBMemberTask","RemoveFBMemberTaskTest!!");
				Log.d("RemoveFBMemberTask",loginId);
				Log.d("RemoveFBMemberTask",memberId);
			
				// The listener records eventCode 1 as success and any other code as failure in the
				// task's success field, and this method returns that field once removeFBMember
				// returns.
				control.removeFBMember(fbId, loginId, memberId, new ExecuteListener() {
					@Override
	                public void executeFinished(int eventCode, HashMap<String, Object> result) {
	                if (eventCode == 1){
						success = true;
						Log.d("RemoveFBMemberTask","Remove Success!!");
					}else{
						Log.d("RemoveFBMemberTask","Remove Fail!!");
						success = false;
					}
					}
				});
				
				return success;
			
			}
			
			@Override
			protected void onPostExecute(final Boolean success){
				super.onPostExecute(success);
				// On success the listener is told to return to the members info and then to open
				// the profile editor, in that order; on failure nothing further happens.
				if (success){				
					mRemoveListener.gotoMembersInfoFromRemove();
					mRemoveListener.gotoEditProfile();
				}
			}
				
	}

}

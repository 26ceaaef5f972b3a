/*
 * Confirmation dialog for deleting the selected family board, showing the board's name in
 * brackets. On confirm it starts a DeleteTask that asks the server to freeze the board for the
 * current login, then dismisses itself at once. On success the task calls the DeleteListener's
 * gotoDialogSetting and shows a toast. On failure it only logs the result code.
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
import android.widget.Toast;

import com.BraroVex.FAMImobile.R;
import com.BraroVex.FAMImobile.api.ResultController;
import com.BraroVex.FAMImobile.api.event.ExecuteListener;
import com.BraroVex.FAMImobile.common.BenQUser;

import java.util.HashMap;

public class FAMISettingDialogDelete extends AlertDialog {

	private String TAG = "FamilyBoardSettingDialogDelete";
	private Context context;
	private TextView fbName;
	private Button cancel;
	private Button delete;
	
	private ResultController control;
	private DeleteTask mDeleteTask = null;

	public interface DeleteListener{
		abstract void gotoDialogSetting();
	}
	
	private DeleteListener mDeleteListener = null;
	

	protected FAMISettingDialogDelete(Context context) {
		super(context);
		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.widget_setting_dialog_delete);		
		control = new ResultController(this.context, "http://api.example/tvservice_api/api/response.php");
		processView();

	}
	
	public void processView()
	{
		fbName = (TextView) findViewById(R.id.familyboard_name);
		fbName.setText("[ " + FamilyBoardSelect.getFBName() + " ]");
		cancel = (Button) findViewById(R.id.cancel);
		cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
				
			}
		});
		
		delete = (Button) findViewById(R.id.ok);
		delete.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The dialog closes right after starting the task; the task still uses the outer
				// control, context and listener afterwards.
				mDeleteTask = new DeleteTask();
				mDeleteTask.execute();
				dismiss();
			}
		});
	}
	
	public void setDeleteListener(DeleteListener Listener)
	{
		this.mDeleteListener = Listener;
	}


	public class DeleteTask extends AsyncTask<String, Void, Boolean>{

		boolean sucess = false;
		/**
		 * Board id and login id are captured when the task object is built on the tap, not when
		 * the background work runs.
		 */
		private String fbId = FamilyBoardSelect.getFBId();
		private String loginId = BenQUser.getUsername();
		private String resultCode = null;
		@Override
		protected Boolean doInBackground(String... params) {
			// The third argument is always an empty string here.
			control.freezeFB(fbId, loginId,"", new ExecuteListener() {
				
				@Override
				public void executeFinished(int eventCode,  HashMap<String,Object> result) {
					// A non-null result must contain "ResultCode", or toString throws inside the
					// callback.
					if (result != null)
						resultCode = result.get("ResultCode").toString();
					if (eventCode == 1) {
						sucess = true;
						Log.d(TAG,String.valueOf(resultCode));
						
					} else {
						Log.d(TAG,String.valueOf(resultCode));
						sucess = false;
					}
				}
			});
			
			// Returns whatever the callback has set by the time freezeFB returns; false if it has
			// not run.
			return sucess;
		}
		protected void onPostExecute(Boolean result)
		{
			super.onPostExecute(result);
			if(result)
			{
				// setDeleteListener must have been called before a successful delete reaches this
				// line.
				mDeleteListener.gotoDialogSetting();
				Toast.makeText(context, context.getResources().getString(R.string.setting_delete_success), Toast.LENGTH_SHORT).show();
			}
		}
		
	}


}

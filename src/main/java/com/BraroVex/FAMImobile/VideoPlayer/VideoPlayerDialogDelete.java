/*
 * A confirmation dialog that deletes one family-board file on the server and its cached local
 * copies. On confirm, it works out the server path from the focused thumbnail path, refreshes the
 * token in the background, then runs the delete. On success it reports the index to the
 * controller, then closes itself and the menu dialog. setFoucs, setReset and setRewind must all
 * run before the delete button is pressed. lock() blocks buttons, outside taps and keys while the
 * network work runs.
 */
package com.BraroVex.FAMImobile.VideoPlayer;

import android.app.AlertDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.BraroVex.FAMImobile.R;
import com.BraroVex.FAMImobile.api.ResultController;
import com.BraroVex.FAMImobile.api.event.ExecuteListener;
import com.BraroVex.FAMImobile.common.BenQUser;

import java.util.HashMap;

public class VideoPlayerDialogDelete extends AlertDialog{
	
	private final String TAG = "VideoPlayerDialogDelete";
	
	
	private Context context;
	private final String SDCARD_PATH = BenQUser.CacheDataPath;
	
	private Button btnCancel,btnDelete;

	private RelativeLayout loading;
	
	private ResultController resultController;
	
	private VideoPlayerDialogMenu menuDialog;
	
	private FamilyBoardVideoPlayerController.ResetList reset;
	
	private String foucs,path,fileName;
	private int foucsI;
	
	/**
	 * True while a delete is in flight; onKeyDown uses it to swallow every key.
	 */
	private boolean lock;
	
	public VideoPlayerDialogDelete(Context context) {
		super(context);
		this.context = context;
		lock = false;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.widget_video_player_dialog_delete);
		// The controller is bound to the service endpoint used by both the token refresh and the
		// delete call.
		resultController = new ResultController(context, "http://vod.example/tvservice_api/api/response.php");
		btnCancel = (Button) findViewById(R.id.btn_dialog_delete_cancel);
		btnDelete = (Button) findViewById(R.id.btn_dialog_delete_enter);
		
		loading = (RelativeLayout) findViewById(R.id.delete_dialog_progressbar);
		
		btnCancel.setOnClickListener(cancelEvent);
		btnDelete.setOnClickListener(deleteEvent);
		
	}

	public void setReset(FamilyBoardVideoPlayerController.ResetList reset) {
		this.reset = reset;
	}

	public void setFoucs(String foucs, int foucsI) {
		this.foucs = foucs;
		this.foucsI = foucsI;
	}
	
	private View.OnClickListener cancelEvent = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			dismiss();
		}
	};

	
	private View.OnClickListener deleteEvent = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Example: SDCARD_PATH+"u1/familyboard-thumbnail/f9/clip/1280-720.jpg" becomes
			// "u1/familyboard/f9/clip". With admin id u1 and board id f9, fileName then becomes
			// "/clip". replace() removes every occurrence of each piece, not just the first.
			path = foucs.replace(SDCARD_PATH, "").replace("familyboard-thumbnail", "familyboard").replace("/1280-720.jpg", "");
			fileName = path.replace(BenQUser.getAdminLoginID() + "/familyboard/" + BenQUser.getFamilyboardID(), "");
			// Locking before the task starts prevents a second tap from starting a second delete.
			lock(true);
			
			UpdateFBTokenTask mUpdateFBTokenTask = new UpdateFBTokenTask();
			mUpdateFBTokenTask.execute();
			
		}
	};

	private void lock(boolean boo){
		lock = boo;
		btnCancel.setEnabled(!boo);
		btnDelete.setEnabled(!boo);
		setCanceledOnTouchOutside(!boo);
		if (boo){
			loading.setVisibility(View.VISIBLE);
		}else{
			loading.setVisibility(View.GONE);
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (lock){
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * The listener's flag is read right after deleteFBFile returns, so the result is true only if
	 * the listener has already seen ResultCode 1 by then.
	 */
	class DeleteFileTask extends AsyncTask<String, Void, Boolean>{

		@Override
		protected Boolean doInBackground(String... param) {
			
			DeleteListener deleteListener = new DeleteListener();
			resultController.deleteFBFile(param[0], param[1], param[2], param[3], param[4], param[5], deleteListener);
			
			return deleteListener.getEventCode();
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// On failure the dialog stays open and is unlocked, so the user can retry or cancel.
			if (result){
				reset.setImage(foucsI);
				dismiss();
				menuDialog.dismiss();
			}
			lock(false);
		}

	}
	
	class DeleteListener implements ExecuteListener{
		
		private boolean event = false;

		@Override
		public void executeFinished(int eventCode, HashMap<String, Object> result) {
			// Code 1 with ResultCode 1 clears both the full-size folder and its thumbnail
			// counterpart. Codes 2, 4 and 5 are only logged, and the flag stays false.
			if (eventCode == 1) {
				Log.i(TAG, "DeleteListener=EVENT_RESULT_OK");
				if (result != null) {
					if(((Integer)result.get("ResultCode")).intValue() == 1){
						FolderDelete.delAllFile(SDCARD_PATH + path);
						FolderDelete.delAllFile(SDCARD_PATH + path.replace("familyboard", "familyboard-thumbnail"));
						event = true;
					}
					
				}
			}else if (eventCode == 2) {
				Log.i(TAG, "DeleteListener=EVENT_RESULT_ERROR");
			}else if (eventCode == 4) {
				Log.i(TAG, "DeleteListener=EVENT_RESULT_JSON_PARSING_ERROR");
			}else if (eventCode == 5) {
				Log.i(TAG, "DeleteListener=EVENT_RESULT_NO_JSON_DATA_ERROR");
			}
			
		}

		public boolean getEventCode(){
			return event;
		}
		
	};
	
	class UpdateFBTokenTask extends AsyncTask<Void, Void, Void>{

		@Override
		protected Void doInBackground(Void... params) {
			// The refresh runs only when checkAccessToken() returns true. Either way,
			// onPostExecute then starts the delete.
			if(ResultController.checkAccessToken()){
				resultController.updateFBToken(context, "http://vod.example/tvservice_api/api/response.php");       
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			DeleteFileTask mDeleteFileTask = new DeleteFileTask();
			// Chaining from onPostExecute means the credentials are read after any refresh has
			// finished. The argument order matches param[0] to param[5] in DeleteFileTask.
			mDeleteFileTask.execute(BenQUser.getFamilyboardID(), BenQUser.getMemberId(), fileName, BenQUser.getAccessKeyId(), BenQUser.getSecretAccessKey(), BenQUser.getSessionToken());
		}
		
	}

	public void setRewind(VideoPlayerDialogMenu menuDialog) {
		this.menuDialog = menuDialog;
	}
	
}

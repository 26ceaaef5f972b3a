/*
 * Dialog offering sources for an audio attachment: recording, choosing from storage, and cloud,
 * plus cancel. onCreate looks up the buttons before attaching the shared click listener, so
 * processControllers depends on processView running first.
 */
package com.BraroVex.FAMImobile.Message;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.BraroVex.FAMImobile.R;
import com.BraroVex.FAMImobile.common.CenterToast;

public class FamilyBoardMessageAddAudioDialog extends AlertDialog {

	private Context context;
	private Button Recorder;
	private Button Gallery;
	private Button BenQCloud;
	private Button cancel;
	private Resources resources = getContext().getResources();
	private String ColorWhite = null;
	private String ColorDefault = null;
	private FamilyBoardMessageRecorder RecorderDialog;
	
	private FamilyBoardMessage.CallMemo callMemo ;
	private FamilyBoardMessage.CallAddMemo callAddMemo ;
	private String TAG = "FamilyBoardMessageAddAudioDialog";
	

	
	/**
	 * Both callbacks come from the activity. callMemo is passed on to the recorder, and
	 * callAddMemo is used to reach the music chooser.
	 */
	protected FamilyBoardMessageAddAudioDialog(Context context,FamilyBoardMessage.CallMemo callMemo,FamilyBoardMessage.CallAddMemo callAddMemo) {
		super(context);
		this.context = context;
		this.callMemo = callMemo;
		this.callAddMemo = callAddMemo;
		
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.widget_message_add_audio_from);
        // Touching outside does not close this dialog; only its buttons do.
        setCanceledOnTouchOutside(false);
		processView();
		processControllers();
	
	}

	public void processView() {
		Recorder = (Button) findViewById(R.id.recorder);
		Gallery = (Button) findViewById(R.id.gallery);
		BenQCloud = (Button) findViewById(R.id.benq_cloud);
		cancel = (Button) findViewById(R.id.message_add_audio_cancel);
	}

	public void processControllers() {
		Recorder.setOnClickListener(ButtonClick);
		Gallery.setOnClickListener(ButtonClick);
		BenQCloud.setOnClickListener(ButtonClick);
		cancel.setOnClickListener(ButtonClick);
		
	}
	private View.OnClickListener ButtonClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch(v.getId()){
			case R.id.recorder:
				Log.d(TAG, "recorder");

				// Each tap makes a new recorder dialog, and this dialog closes once the recorder
				// is shown.
				RecorderDialog = new FamilyBoardMessageRecorder(context,callMemo);
				RecorderDialog.show();
       	   	    dismiss();
				break;
			case R.id.gallery:
				// The chooser opens only while external storage is mounted; otherwise a toast
				// explains why. callMusic returns the same cached instance both times, so show and
				// setView act on one dialog.
				if (Environment.getExternalStorageState().equals( Environment.MEDIA_MOUNTED)) {
					callAddMemo.callMusic().show();
					callAddMemo.callMusic().setView();
					dismiss();
				}else{
					CenterToast.makeText(context, context.getResources().getString(R.string.sdcare_unmount));
				}
				
				Log.d(TAG, "gallery");
				break;
			case R.id.benq_cloud:
				// The cloud button only logs and leaves this dialog open.
				Log.d(TAG, "benq_cloud");
				break;
			case R.id.message_add_audio_cancel:
           	   	dismiss();
				break;
			}
			
		}
	};

}

/*
 * Asks for a folder name and, on Enter, queues a folder-creation item with UploadService and
 * starts that service. The dialog hands its handler to the service; a message with code 1 triggers
 * the optional refresh listener, and a message with code 4 is only logged. init must run after the
 * dialog is shown, because the edit text and buttons are looked up in onCreate.
 */
package com.BraroVex.FAMImobile.Gallery;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.BraroVex.FAMImobile.R;
import com.BraroVex.FAMImobile.api.service.UploadService;
import com.BraroVex.FAMImobile.common.BenQUser;
import com.BraroVex.FAMImobile.common.FamilyBoardEditText;

public class AddNewFolderDialog extends Dialog implements View.OnClickListener{

	private FamilyBoardEditText editText;
	private Button enter;
	private Button cancel;
	
	private Context context;
	private OnRefreshListener refreshListener;
	
	private final String TAG = "AddNewFolderDialog";
	
	public AddNewFolderDialog(Context context) {
		super(context);
		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.widget_gallery_add_folder_dialog);
		setCanceledOnTouchOutside(false);
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		
		editText = (FamilyBoardEditText) findViewById(R.id.et_add_folder_dialog);
		enter = (Button) findViewById(R.id.btn_add_folder_dialog_enter);
		cancel = (Button) findViewById(R.id.btn_add_folder_dialog_cancel);
		
		enter.setOnClickListener(this);
		cancel.setOnClickListener(this);
	}
	
	/**
	 * Runs the edit text's own setup and hands it the Enter button; it uses fields set in
	 * onCreate, so it cannot run before the first show.
	 */
	public void init(){
		editText.init();
		editText.chageAlpha(new Button[]{enter});
	}
	
	public interface CallAddNewFolderDialog{
		public AddNewFolderDialog call();
	}
	
	public void setOnRefreshListener(OnRefreshListener listener){
		refreshListener = listener;
	}
	
	public interface OnRefreshListener{
		public void refresh();
	}

	@Override
	public void dismiss() {
		super.dismiss();
	}

	/**
	 * Bound to the looper of the thread that creates the dialog; message codes other than 1 and 4
	 * are ignored, and the refresh listener may be null.
	 */
	private Handler newFolderHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			if(msg.what==1){
				Log.e(TAG, msg.toString());
				if(refreshListener!=null)
					refreshListener.refresh();
			}
			else if(msg.what==4)
			{
				Log.d(TAG, "New Folder is Failed!!");
			}
		
		}
		
	};
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_add_folder_dialog_enter:
		{
			String strTmp = editText.getText().trim();
			// A blank or all-space name returns early and leaves the dialog open for another try.
			if(strTmp.length()==0)
				return;
			
			// The folder path is the user's prefix path plus the trimmed name and a trailing
			// slash; a name "Trip" also yields "/Trip/" as the second path.
			UploadService.addFBUploadItem(BenQUser.getFamilyboardID(), "0", BenQUser.getMemberId(), "", "", "", "", BenQUser.getPrefixPath()+strTmp+"/", "folder", "/"+strTmp+"/", "folder", false,0);
			Intent intent2 = new Intent();
			intent2.setClass(context, UploadService.class);
			context.startService(intent2);
			// The handler is registered after startService is called; the handler above acts on
			// the codes it receives.
			UploadService.setFolderHandler(newFolderHandler);
		}
			break;
		case R.id.btn_add_folder_dialog_cancel:
			break;
		default:
			break;
		}
		
		// Both Cancel and a valid Enter close the dialog here.
		if(isShowing())
			dismiss();
	}
	
}

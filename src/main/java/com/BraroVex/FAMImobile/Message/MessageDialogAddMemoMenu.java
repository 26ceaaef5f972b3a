/*
 * Dialog offering three sources for a new memo (camera, cloud or local storage), plus a cancel
 * button. Camera starts the system capture activity and has it write into a fixed cache file.
 * Cloud and local ask the CallAddMemo given to setCall for the next dialog, show it, call init on
 * it and then dismiss this menu, so setCall must run before either of those is tapped.
 */
package com.BraroVex.FAMImobile.Message;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.BraroVex.FAMImobile.R;
import com.BraroVex.FAMImobile.common.BenQUser;
import com.BraroVex.FAMImobile.common.CenterToast;

import java.io.File;

/**
 * 新增memo的選單
 */
public class MessageDialogAddMemoMenu extends AlertDialog implements View.OnClickListener{
	
	private RelativeLayout camera;
	private RelativeLayout cloud;
	private RelativeLayout local;
	private Button cancel;
	private Context context;
	private FamilyBoardMessage.CallAddMemo callAddMemo;

	public MessageDialogAddMemoMenu(Context context) {
		super(context);
		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.widget_gallery_add_from_dialog);
		// Touches outside the dialog do not close it; only cancel or a successful choice dismisses
		// it.
		setCanceledOnTouchOutside(false);
		
		camera = (RelativeLayout) findViewById(R.id.rl_add_from_dialog_camera);
		cloud = (RelativeLayout) findViewById(R.id.rl_add_from_dialog_cloud);
		local = (RelativeLayout) findViewById(R.id.rl_add_from_dialog_local);
		cancel = (Button) findViewById(R.id.btn_add_from_dialog_cancel);
		
		camera.setOnClickListener(this);
		cloud.setOnClickListener(this);
		local.setOnClickListener(this);
		cancel.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.rl_add_from_dialog_camera:
			Intent intent_camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);  
            // The photo goes to camera.jpg under the app's cache data path, replacing any earlier
            // capture.
            File tmpFile = new File(BenQUser.CacheDataPath+"/camera.jpg"); 
            Uri outputFileUri = Uri.fromFile(tmpFile);
            intent_camera.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);  
            ((Activity) context).startActivityForResult(intent_camera, 2816);
			dismiss();
			break;
		case R.id.rl_add_from_dialog_cloud:
			MessageDialogAddMemoCloud cloudAddMemo = callAddMemo.callCloud();
			cloudAddMemo.show();
			cloudAddMemo.init();
			dismiss();
			break;
		case R.id.rl_add_from_dialog_local:
			// Local browsing needs mounted external storage; otherwise a toast is shown and the
			// menu stays open.
			if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
				MessageDialogAddMemoLocal localAddMemo = callAddMemo.callLocal();
				localAddMemo.show();
				localAddMemo.init();
				dismiss();
			}else{
				CenterToast.makeText(context, context.getResources().getString(R.string.sdcare_unmount));  
			}
			break;
		case R.id.btn_add_from_dialog_cancel:
			dismiss();
			break;
		}
	}
	
	public void setCall(FamilyBoardMessage.CallAddMemo call){
		callAddMemo = call;
	}
}

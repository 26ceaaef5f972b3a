/*
 * Offers a choice of adding a picture from the camera or from local storage, with the cloud option
 * hidden. A camera pick starts an image-capture request from the host activity that writes to a
 * fixed cache file. A local pick builds an upload dialog through the callback given to setDialog.
 * Every button click closes this dialog.
 */
package com.BraroVex.FAMImobile.Gallery;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.BraroVex.FAMImobile.R;
import com.BraroVex.FAMImobile.common.BenQUser;

import java.io.File;

public class AddFromDialog extends AlertDialog implements View.OnClickListener{

	private RelativeLayout camera;
	private RelativeLayout local;
	private Button cancel;
	
	private Context context;
	
	private UploadDialog.CallUploadDialog callUpload;
	
	public AddFromDialog(Context context) {
		super(context);
		this.context = context;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.widget_gallery_add_from_dialog);
		setCanceledOnTouchOutside(false);
		
		camera = (RelativeLayout) findViewById(R.id.rl_add_from_dialog_camera);
		local = (RelativeLayout) findViewById(R.id.rl_add_from_dialog_local);
		((RelativeLayout) findViewById(R.id.rl_add_from_dialog_cloud)).setVisibility(View.GONE);
		((RelativeLayout.LayoutParams) camera.getLayoutParams()).setMargins(0, 0, 0, 0);
		cancel = (Button) findViewById(R.id.btn_add_from_dialog_cancel);
		
		camera.setOnClickListener(this);
		local.setOnClickListener(this);
		cancel.setOnClickListener(this);
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_add_from_dialog_camera:
			Intent intent_camera = new Intent("android.media.action.IMAGE_CAPTURE"); 
			// The camera app writes its photo to camera.jpg in the cached-data folder, replacing
			// any earlier one; the result returns to the host activity under request code 0xa00,
			// so the context must be an Activity.
			File tmpFile = new File(BenQUser.CacheDataPath + "/camera.jpg");
			Uri outputFileUri = Uri.fromFile(tmpFile);
			intent_camera.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
			((Activity) context).startActivityForResult(intent_camera, 0xa00);
			break;
		case R.id.rl_add_from_dialog_local:
			// callUpload is set only by setDialog, which must be called before the local option is
			// tapped.
			UploadDialog uploadDialog = this.callUpload.call();
			uploadDialog.show();
			uploadDialog.init();
			break;

		default:
			break;
		}
		// Reached for every click, including Cancel, so the dialog always closes after a choice.
		AddFromDialog.this.dismiss();
	}
	
	public void setDialog(UploadDialog.CallUploadDialog callUpload){
		this.callUpload = callUpload;
	}
	
}

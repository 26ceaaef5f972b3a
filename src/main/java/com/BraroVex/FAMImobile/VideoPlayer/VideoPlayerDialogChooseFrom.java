/*
 * A dialog that offers three sources for a picture: the camera, a local photo browser, or a
 * gallery dialog supplied by the controller. The camera row starts an image-capture intent on the
 * hosting Activity, and the result comes back there. The other two rows only open dialogs handed
 * in through setChoosePhotoDialog and setIDGallery, so both setters must run before those rows are
 * tapped. The constructor's Context must be an Activity.
 */
package com.BraroVex.FAMImobile.VideoPlayer;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.BraroVex.FAMImobile.R;
import com.BraroVex.FAMImobile.common.BenQUser;

import java.io.File;
import java.util.ArrayList;

public class VideoPlayerDialogChooseFrom extends AlertDialog implements View.OnClickListener{
	private Context context;

    
    private RelativeLayout camera,local,id_gallery;
    private Button cancel;
    
    private VideoPlayerDialogChoosePhoto choosePhotoDialog;
    private FamilyBoardVideoPlayerController.callIDGalleryDialog callIDGallery;
    
    private ArrayList<String> list;
    
	public VideoPlayerDialogChooseFrom(Context context) {
		super(context);
		this.context = context;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.widget_video_player_add_form);
		
		// Taps outside the dialog do not close it; only the cancel button or the back key can
		// close it.
		setCanceledOnTouchOutside(false);
		
		camera = (RelativeLayout) findViewById(R.id.rl_add_from_dialog_camera);
		local = (RelativeLayout) findViewById(R.id.rl_add_from_dialog_local);
		id_gallery = (RelativeLayout) findViewById(R.id.rl_add_from_dialog_idgallery);
		cancel = (Button) findViewById(R.id.btn_add_from_dialog_cancel);
		
		
		
		camera.setOnClickListener(this);
		local.setOnClickListener(this);
		id_gallery.setOnClickListener(this);
		cancel.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_add_from_dialog_camera:
			Log.e("VideoPlayerDialogChooseFrom", "R.id.rl_add_from_dialog_camera");
			// The photo is written to the cache path as camera.jpg, and the host Activity receives
			// the outcome in onActivityResult with request code 3; the cast fails unless the
			// context is an Activity.
			Intent intent_camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			/* save camera.jpg in the cache dir */   
			File tmpFile = new File(BenQUser.CacheDataPath + "camera.jpg");
			/* uri of camera.jpg */
			Uri outputFileUri = Uri.fromFile(tmpFile);
			//保存照片
			intent_camera.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
			((Activity)context).startActivityForResult(intent_camera, 3);
			break;
		case R.id.rl_add_from_dialog_local:
			// show() must come before init(), because the photo dialog builds its grid in
			// onCreate, which runs on the first show; init() then attaches an adapter to that
			// grid.
			choosePhotoDialog.show();
			choosePhotoDialog.init();
			break;
		case R.id.btn_add_from_dialog_cancel:
			dismiss();
			break;
		case R.id.rl_add_from_dialog_idgallery:
			// call() runs once for show() and again for memberCheck(); both act on whatever the
			// callback returns each time.
			callIDGallery.call().show();
			callIDGallery.call().memberCheck();
			break;
		}
	}
	
	public void setIDGallery(FamilyBoardVideoPlayerController.callIDGalleryDialog callIDGallery){
		this.callIDGallery = callIDGallery;
	}
	/**
	 * The photo dialog is fetched from the callback once and kept, unlike the gallery callback,
	 * which is kept and called on every tap.
	 */
	public void setChoosePhotoDialog(FamilyBoardVideoPlayerController.callIChoosePhotoDialog callChoosePhoto){
		this.choosePhotoDialog = callChoosePhoto.call();
	}
	

}

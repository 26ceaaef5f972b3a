/*
 * Lets the user name a new virtual member and pick a photo for it, then registers the member on
 * the server and uploads the photo. setPic decodes the chosen image in a background SetPicTask,
 * with retries, and keeps OK disabled until that finishes. OK starts AddVirtualTask. Its
 * AddVirtualListener writes the bitmap to a JPEG, queues it with UploadService and records a flow
 * code: 0 when only the who-is-in-this-pic dialog is set, 1 when only the add-families dialog is
 * set, 2 otherwise. The setters that inject those dialogs therefore decide which flow runs. When
 * the upload finishes, a Handler refreshes the calling dialog or forwards to VideoListener.
 */
package com.BraroVex.FAMImobile.VideoPlayer;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.BraroVex.FAMImobile.Calendar.SelectAttendeesDialog;
import com.BraroVex.FAMImobile.R;
import com.BraroVex.FAMImobile.Setting.FAMISetting;
import com.BraroVex.FAMImobile.Setting.FAMISettingDialogAddFamilies;
import com.BraroVex.FAMImobile.Setting.FamilyBoardSelect;
import com.BraroVex.FAMImobile.api.ResultController;
import com.BraroVex.FAMImobile.api.event.ExecuteListener;
import com.BraroVex.FAMImobile.api.service.UploadService;
import com.BraroVex.FAMImobile.common.BenQUser;
import com.BraroVex.FAMImobile.common.FamilyBoardEditText;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.HashMap;

public class VideoPlayerDialogAddVirtualMember extends Dialog {
	private final String TAG = "VideoPlayerDialogAddVirtualMember";
	private Context context;
	private FamilyBoardEditText rl; // name edittext
	private Button cancel;
	private Button ok;
	private ImageView photo_bg; // photo border
	private ImageView photo; // photo=> default picture also
	private ImageView photoEdit;
	private VideoPlayerDialogWhoIsInThisPic whoIsInThisPicDialog;
	private FAMISettingDialogAddFamilies mFAMISettingDialogAddFamilies;
	private SelectAttendeesDialog selectAttendeesDialog;
	/**
	 * Decoded photo owned by this dialog. It is recycled whenever it is replaced or on init, and
	 * compressed to JPEG once the server accepts the member.
	 */
	private Bitmap bitmap;
	private FamilyBoardVideoPlayerController.callChooseFromDialog callChooseForm;
	private VideoPlayerDialogChooseFrom chooseFromDialog;
	private FAMISetting.SetPhoto setPhoto;
	/**
	 * camera.jpg is appended without adding a separator, so this value must end with one for the
	 * file to land inside that directory.
	 */
	private final String SDCARD_PATH = BenQUser.CacheDataPath;
	private GetFBAccessTokenTask mGetFBAccessTokenTask = null;
	private ResultController control;

	/**
	 * One options object shared by every SetPicTask attempt, configured once in onCreate.
	 */
	private BitmapFactory.Options options = new BitmapFactory.Options();

	/**
	 * The first four are filled by GetFBAccessTokenTask and also copied into the shared user
	 * settings. ERROR becomes non-null when saving or queuing the photo throws, and
	 * processAddVirtualMember resets it.
	 */
	private String AccessKeyId = null, SecretAccessKey = null,
			SessionToken = null, BucketName = null,ERROR=null;
	/**
	 * Picture id returned by the server under IDpic, later handed to gotoSelectAttendees together
	 * with Login_ID and Member_ID.
	 */
	private String VirtualPicPath=null;
	private String Login_ID =null;
	private String Member_ID=null;
	
	public VideoPlayerDialogAddVirtualMember(Context context) {
		super(context);

		this.context = context;
		
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.widget_video_player_dialog_add_virtual_member);
		rl = (FamilyBoardEditText) findViewById(R.id.et_dialog_add_virtual_member);
		cancel = (Button) findViewById(R.id.btn_dialog_add_virtual_member_cancel);
		ok = (Button) findViewById(R.id.btn_dialog_add_virtual_member_ok);
		photo_bg = (ImageView) findViewById(R.id.rl_dialog_add_virtual_member_bg);
		photo = (ImageView) findViewById(R.id.img_dialog_add_virtual_member);

		photo_bg.setOnClickListener(photoClick);
		cancel.setOnClickListener(click);
		ok.setOnClickListener(click);

		// mutate gives OK its own drawable state, so alpha changes made to it later do not affect
		// other views sharing the same background.
		android.graphics.drawable.Drawable tempOk = ok.getBackground();
		tempOk.mutate();

		
		// A sample size of 1 decodes at full resolution, and purgeable pixels may be reclaimed by
		// the system under memory pressure.
		options.inPurgeable = true;
		options.inJustDecodeBounds = false;
		options.inSampleSize = 1;
		
		
		
		try{
			// inNativeAlloc is a hidden field, so it is set via reflection
			Field native_alloc=BitmapFactory.Options.class.getField("inNativeAlloc");
			native_alloc.setBoolean(options, true);
			
			
		}catch(Exception e) {
			e.printStackTrace();
		}
		

		
		
		
		// This controller is shared by the token check in AddVirtualListener and by
		// GetFBAccessTokenTask.
		control = new ResultController(
				context,
				"http://vod.benq.com/tvservice_api/api/response.php");

	}

	/**
	 * Resets the dialog for reuse: clears the name field, links OK's alpha to it, restores the
	 * default picture and frees any previous bitmap.
	 */
	public void init() {
		rl.init();
		rl.chageAlpha(new Button[] { ok });
		photo.setImageResource(R.drawable.gallery_people_user_pic_default);
		if (bitmap != null) {
			bitmap.recycle();
		}
		bitmap = null;
	}
	public void dismiss(){
		
		super.dismiss();
	}

	/**
	 * Resets the retry counter and disables OK until SetPicTask delivers a bitmap or gives up, so
	 * a member cannot be added while the photo is still decoding.
	 */
	public void setPic(String path) {
		if(bitmap!=null){
			photo.setImageResource(R.drawable.gallery_people_user_pic_default);
			bitmap.recycle();
			bitmap = null;
		}
		number = 0;
		ok.setEnabled(false);
		SetPicTask mSetPicTask = new SetPicTask();
		mSetPicTask.execute(path);
	}

	/**
	 * Takes ownership of the given bitmap and recycles the previous one. setImage below only
	 * displays a bitmap without storing it, so that bitmap is never uploaded.
	 */
	public void setPicBitmap(Bitmap bitmap) {
		if(this.bitmap!=null)
			this.bitmap.recycle();
		this.bitmap = bitmap;
		Log.i(TAG, "bitmap is null??" + (bitmap == null ? "Y" : "N"));
		photo.setImageBitmap(bitmap);
	}

	public void setWhoDialog(VideoPlayerDialogWhoIsInThisPic whoIsDialog) {
		whoIsInThisPicDialog = whoIsDialog;
	}

	/**
	 * Calls the callback at once and keeps the dialog it returns, not the callback itself.
	 */
	public void setChooseDialog(FamilyBoardVideoPlayerController.callChooseFromDialog call) {
		chooseFromDialog = call.call();
	}

	public void setImage(Bitmap bitmap) {
		photo.setImageBitmap(bitmap);
	}

	private android.view.View.OnClickListener photoClick = new android.view.View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Choosing a photo needs mounted external storage. The photo output target is set to 2
			// before the chooser is shown.
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				if (setPhoto != null)
					setPhoto.outputTo(2);
				chooseFromDialog.show();
			} else {
				Toast.makeText(context,
						context.getResources().getString(R.string.sdcare_unmount),
						Toast.LENGTH_SHORT).show();
			}
		}
	};
	private android.view.View.OnClickListener click = new android.view.View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The board id depends on which dialogs were injected: the user's board for the
			// who/attendees flows, and FamilyBoardSelect's board for the add-families flow. If
			// both conditions hold, two add requests are sent. This dialog closes right away, and
			// the rest finishes asynchronously.
			if (v.getId() == R.id.btn_dialog_add_virtual_member_ok) {
				if(whoIsInThisPicDialog!=null||selectAttendeesDialog!=null)
					processAddVirtualMember(BenQUser.getFamilyboardID());
				
				if(mFAMISettingDialogAddFamilies!=null){
					mFAMISettingDialogAddFamilies.dismiss();
					processAddVirtualMember(FamilyBoardSelect.getFBId());
				}
					

				dismiss();
			}
			
			else if (v.getId() == R.id.btn_dialog_add_virtual_member_cancel) {
				dismiss();
			}
		}
	};

	/**
	 * Takes the board id and the member name, and returns the listener's flow code to
	 * onPostExecute on the UI thread.
	 */
	class AddVirtualTask extends AsyncTask<String, Void, Integer> {

		@Override
		protected Integer doInBackground(String... arg0) {
			ResultController control = new ResultController(
					context,
					"http://vod.benq.com/tvservice_api/api/response.php");
			String fbID = arg0[0];
			String name = arg0[1];
			AddVirtualListener mAddVirtualListener = new AddVirtualListener();
			control.addVirtualMember(fbID, name,mAddVirtualListener);
			
			return mAddVirtualListener.getSelect();
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			// A non-null ERROR means the photo upload was never queued, so the upload handler will
			// not fire. The follow-up it would have done runs here instead; for example, flow 0
			// calls memberCheck directly.
			switch(result){
			case 0 :
	
				dismiss();
				if (ERROR != null){ 
					whoIsInThisPicDialog.memberCheck();
	
				}
				
				break;
			case 1 :
				dismiss();
				mFAMISettingDialogAddFamilies.dismiss();

				if (ERROR != null) {
					if(mFAMISettingDialogAddFamilies!=null&&whoIsInThisPicDialog==null){
				
						if(FAMISettingDialogAddFamilies.isFromCalendar()){
							mVideoListener.gotoSelectAttendees(
									VirtualPicPath,rl.getText(),Login_ID,Member_ID,bitmap);
							FAMISettingDialogAddFamilies.setFromCalendar(false);
						}else{
							mVideoListener.gotoAddFamilies();
						}
					}
				}
				break;
			case 2 :
				dismiss();
				if(selectAttendeesDialog!=null)
					selectAttendeesDialog.refreshAttendees();
				
				break;
			}
		}
	}
	
	/**
	 * Message what 1 means the upload has finished. It refreshes whichever caller dialog exists,
	 * detaches from UploadService and closes the dialog.
	 */
	Handler uploadDoneHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (msg.what == 1) {

				Log.d(TAG, "Upload Success!!");

				
				if (whoIsInThisPicDialog != null) {
					whoIsInThisPicDialog.memberCheck();
				}else if(selectAttendeesDialog!=null){
					selectAttendeesDialog.refreshAttendees();

				}
				UploadService.setService_Handler(null);
				dismiss();

			}
			;

			super.handleMessage(msg);
		}
	};
	/**
	 * select holds the flow code (0, 1 or 2) read by AddVirtualTask. event is set only after a
	 * response with ResultCode 1 has been handled.
	 */
	class AddVirtualListener implements ExecuteListener {
		private boolean event=false;
		private int select;
		@Override
		public void executeFinished(int eventCode, HashMap<String, Object> result) {
			if (eventCode==EVENT_RESULT_OK) {
				Log.i(TAG, "AddVirtualListener=EVENT_RESULT_OK");
				if(result!=null){
					
					// Any other ResultCode leaves select at its default 0 and event false.
					if(((Integer)result.get("ResultCode")==1)){
						Login_ID =result.get("LoginID").toString();
						Member_ID=result.get("MemberID").toString();
						String path= SDCARD_PATH+"camera.jpg";
						File f=new File(path);
						// An old camera.jpg is deleted first, so the compressed output always
						// replaces it.
						if(f.exists()){
							f.delete();
						}
						try{
							FileOutputStream out = new FileOutputStream(path);
							if(out != null){
								try{
									bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);  
									out.flush();  
								}finally{
									out.close();
								}
							}
							
							String f_path=f.getAbsolutePath();
							String Login_ID_f=(String) result.get("IDpic");
							VirtualPicPath=Login_ID_f;
							
							if(mFAMISettingDialogAddFamilies!=null&&whoIsInThisPicDialog==null){
								

								// Flow 1 fetches upload credentials first. GetFBAccessTokenTask
								// starts UploadService only if that fetch succeeds.
								select=1;
							
	
								// Derives the MIME type from the extension. For ".../camera.jpg",
								// filetype is ".jpg" and lowercasing leaves it unchanged.
								// getFileExtensionFromUrl then gives "jpg", which maps to
								// "image/jpeg".
								String filetype = f_path.substring(f_path.lastIndexOf("."),f_path.length());
								String mime_type = f_path.replace(filetype, filetype.toLowerCase());
								mime_type = MimeTypeMap.getFileExtensionFromUrl(mime_type);
								if(mime_type != null)
									mime_type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(mime_type);
								
								UploadService.addFBUploadItem(String.valueOf(f.length()), 
										f_path, Login_ID_f, "file", mime_type, true ,1);
								mGetFBAccessTokenTask = new GetFBAccessTokenTask();
								mGetFBAccessTokenTask.execute();
								
							}else if(mFAMISettingDialogAddFamilies==null
									&&(whoIsInThisPicDialog!=null)){
									select=0;
	
									// When checkAccessToken returns true, a fresh controller calls
									// updateFBToken before the item is queued.
									if(control.checkAccessToken()){
										ResultController control = new ResultController(
												context,
												"http://vod.benq.com/tvservice_api/api/response.php");
										control.updateFBToken(context, "http://vod.benq.com/tvservice_api/api/response.php");
									}	
									
									String pathTemp = String.valueOf(f.length());
									Log.i(TAG, "ready upload "+f_path);
									String filetype = f_path.substring(f_path.lastIndexOf("."),f_path.length());
									String mime_type = f_path.replace(filetype, filetype.toLowerCase());
									mime_type = MimeTypeMap.getFileExtensionFromUrl(mime_type);
									if(mime_type != null)
										mime_type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(mime_type);
									
									UploadService.addFBUploadItem(pathTemp, 
											f_path, Login_ID_f, "file", mime_type, true ,1);
									Intent intent=new Intent();
									intent.setClass(context, UploadService.class);
									context.startService(intent);
									// The completion handler is registered with UploadService
									// right after the service is started.
									UploadService.setNotMedia_Handler(uploadDoneHandler);
								}else{
									select=2;

									if(control.checkAccessToken()){
										ResultController control = new ResultController(
												context,
												"http://vod.benq.com/tvservice_api/api/response.php");
										control.updateFBToken(context, "http://vod.benq.com/tvservice_api/api/response.php");
									}	
									
									String pathTemp = String.valueOf(f.length());
									Log.i(TAG, "ready upload "+f_path);
									String filetype = f_path.substring(f_path.lastIndexOf("."),f_path.length());
									String mime_type = f_path.replace(filetype, filetype.toLowerCase());
									mime_type = MimeTypeMap.getFileExtensionFromUrl(mime_type);
									if(mime_type != null)
										mime_type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(mime_type);
									
									UploadService.addFBUploadItem(pathTemp, 
											f_path, Login_ID_f, "file", mime_type, true ,1);
									Intent intent=new Intent();
									intent.setClass(context, UploadService.class);
									context.startService(intent);
									UploadService.setNotMedia_Handler(uploadDoneHandler);
									
									
								}
						}catch(Exception e){
							
							e.printStackTrace();
							UploadService.setNotMedia_Handler(null);
							if(mFAMISettingDialogAddFamilies!=null&&whoIsInThisPicDialog==null){
								select=1;
							}else if(mFAMISettingDialogAddFamilies==null
									&&(whoIsInThisPicDialog!=null)){
									select=0;	
							}else{
							
								select=2;
							}
							ERROR="error";
							
						}finally{
							event=true;	
							
						}
						
						

					}
				}
			} else if (eventCode == EVENT_RESULT_ERROR) {
				Log.i(TAG, "AddVirtualListener=EVENT_RESULT_ERROR");
				
			} else if (eventCode == EVENT_RESULT_JSON_PARSING_ERROR) {
				Log.i(TAG, "AddVirtualListener=EVENT_RESULT_JSON_PARSING_ERROR");
			} else if (eventCode == EVENT_RESULT_NO_JSON_DATA_ERROR) {
				Log.i(TAG, "AddVirtualListener=EVENT_RESULT_NO_JSON_DATA_ERROR");
			}
		}
		/**
		 * Reports whether the ResultCode 1 branch has completed, whether or not it threw.
		 */
		public boolean getEventCode(){
			return event;
		}
		public int getSelect(){
			return select;
		}
	}//class AddVirtualListener implements ExecuteListener
	
	
		
	/**
	 * Requests upload credentials for the board chosen in FamilyBoardSelect, using the stored
	 * username, password and expiry date. The result is kept in the fields and the user settings.
	 */
	public class GetFBAccessTokenTask extends AsyncTask<String, Void, Boolean> {

		boolean success = false;

		protected Boolean doInBackground(String... params) {

			Log.d("getFBAccessTokenTask", "getFBAccessTokenTaskTest!!");
			String key = FamilyBoardSelect.getFBId();
			control.getFBAccessToken(key, BenQUser.getUsername(),
					BenQUser.getPassword(), BenQUser.getExpiredate(),
					new ExecuteListener() {

						@SuppressWarnings("unchecked")
						@Override
						public void executeFinished(int eventCode,
								HashMap<String, Object> result) {

							if (eventCode == EVENT_RESULT_OK) {
								success = true;
								Log.d("getFBAccessTokenTask",
										"getFBAccessTokenTask Success!!");
								Log.d(TAG, "AccessKeyId: "+result.get("AccessKeyId").toString());
								
								AccessKeyId = result.get("AccessKeyId")
										.toString();
								SecretAccessKey = result.get(
										"SecretAccessKey").toString();
								SessionToken = result.get("SessionToken")
										.toString();
								BucketName = result.get("BucketName")
										.toString();
								BenQUser.setAccessKeyId(AccessKeyId);
								BenQUser.setSecretAccessKey(SecretAccessKey);
								BenQUser.setSessionToken(SessionToken);
								BenQUser.setBucket(BucketName);
							} else {
								success = false;
								Log.d("getFBAccessTokenTask",
										"getFBAccessTokenTask Fail!!");
							}
						}

					});

			return success;
		}// doInBackground

		protected void onPostExecute(Boolean success) {
			super.onPostExecute(success);
			// Only after credentials succeed is the service started and a completion handler
			// installed. That handler continues to the calendar or add-families screen.
			if (success) {
				Intent intent=new Intent();                          
				intent.setClass(context, UploadService.class);
				context.startService(intent);
				
				Handler temp = new Handler() {
					public void handleMessage(android.os.Message msg) {
						if(msg.what == 1){
							
							Log.d("VideoPlayerDialogAddVirtualMember", "Upload Success!!");

							// The calendar flag picks gotoSelectAttendees, which receives the
							// picture id, typed name, login id, member id and bitmap. The flag is
							// then cleared so the next add starts outside calendar mode.
							if(((FAMISettingDialogAddFamilies.isFromCalendar()
							))){
								Log.d("VideoPlayerDialogAddVirtualMember", "mFAMISettingDialogAddFamilies.isFromCalendar():"+
							FAMISettingDialogAddFamilies.isFromCalendar());
							mVideoListener.gotoSelectAttendees(
									VirtualPicPath,rl.getText(),Login_ID,Member_ID,bitmap);
							FAMISettingDialogAddFamilies.setFromCalendar(false);
							
							}else{
								mVideoListener.gotoAddFamilies();
							}
						};
						
						super.handleMessage(msg);
					}
				};
				UploadService.setNotMedia_Handler(temp);

			}

			
		}
	}
	/**
	 * Set through setVideoListener. It is used only when flow 1 finishes, so it must be set before
	 * OK is pressed in that flow.
	 */
	private VideoListener mVideoListener=null;

	public  interface VideoListener{
		public void gotoSelectAttendees(String VirtualPicPath,String editText,String Login_ID,String Member_ID,android.graphics.Bitmap bitmap);
		public void gotoAddFamilies();
	}
	public void setVideoListener(VideoListener mListener){
		mVideoListener=mListener;
	}
	/**
	 * number counts decode attempts since the last setPic. With MAX_try 20, a failed attempt k
	 * retries while k <= 20, so there are at most 21 attempts.
	 */
	private int MAX_try=20;
	private int number=0;
	public void setAddFamilies(FAMISetting.callAddFamiliesDialog call){
		mFAMISettingDialogAddFamilies = call.call();
	}
	public void setPhotoOutputTo(FAMISetting.SetPhoto setPhoto){
		this.setPhoto = setPhoto;
	}
	
	public void setSelectAttendeesDialog(SelectAttendeesDialog selectAttendeesDialog){
		this.selectAttendeesDialog = selectAttendeesDialog;
	}
	/**
	 * Clears ERROR from any earlier run and sends the current text of the name field.
	 */
	public void processAddVirtualMember(String fbid){
		ERROR = null;
		AddVirtualTask mAddVirtualTask = new AddVirtualTask();
		mAddVirtualTask.execute(fbid, rl.getText());
	
	}
	
	class SetPicTask extends AsyncTask<String, Void, Bitmap> {
		private String path;

		@Override
		protected Bitmap doInBackground(String... arg0) {

			try {
				// Each attempt waits 100 ms first, so 21 failed attempts take at least about 2.1
				// seconds before OK is re-enabled.
				Thread.sleep(100);
			} catch (Exception e) {
				e.printStackTrace();
			}
			number++;
			// The path is kept so a retry can decode the same file again.
			path = arg0[0];
			return BitmapFactory.decodeFile(arg0[0], options);

		}

		@Override
		protected void onPostExecute(Bitmap result) {
			super.onPostExecute(result);
			if (result != null) {
				bitmap = result;
				photo.setImageBitmap(bitmap);
				ok.setEnabled(true);

			} else {
				// retry decoding until MAX_try attempts have been made
				if (number <= MAX_try) {
					SetPicTask mSetPicTask = new SetPicTask();
					mSetPicTask.execute(path);
				}else{
					// Once retries run out, OK is re-enabled anyway, with no new bitmap and the
					// default picture still shown.
					ok.setEnabled(true);
				}

			}
		}
	}
}

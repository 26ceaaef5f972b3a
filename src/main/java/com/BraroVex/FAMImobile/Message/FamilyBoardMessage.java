/*
 * Shows the family board memo list and acts as the hub that builds and links the dialogs for
 * adding memos. Three callback interfaces each create their dialog once, on first request, and
 * then hand back that same instance, so the dialogs reach one another through the activity rather
 * than holding direct references. One broadcast receiver is registered for the activity's whole
 * life and a second only while it is resumed. onActivityResult returns the outcomes of other
 * activities to the right place: voice search text, camera photos to rotate and crop, and camera
 * files attached to a memo.
 */
package com.BraroVex.FAMImobile.Message;

import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.speech.RecognizerIntent;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

import cn.jpush.android.api.InstrumentedActivity;

import com.BraroVex.FAMImobile.FAMImobileMenu;
import com.BraroVex.FAMImobile.Gallery.CreateBitmapThumbnail;
import com.BraroVex.FAMImobile.R;
import com.BraroVex.FAMImobile.api.ResultController;
import com.BraroVex.FAMImobile.common.BenQUser;
import com.BraroVex.FAMImobile.common.IntentController;
import com.BraroVex.FAMImobile.common.NotificationReceiver;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.ArrayList;

@SuppressWarnings("deprecation")
public class FamilyBoardMessage extends InstrumentedActivity {

    /**
     * A result under this code attaches camera.jpg from the cache path to the add-memo dialog, if
     * that file exists.
     */
    public static final int REQUEST_CODE_UPDATE_CAMEAR = 2816;

    private final String TAG = "FamilyBoardMessage";
    private final String SDCARD_PATH = BenQUser.CacheDataPath;
    private ImageButton btnShowMenu;
    private FAMImobileMenu menuDialog = null;
    /**
     * Recognized speech returned under this code is joined and put into the menu's search box.
     */
    private final int VOICE_RECOGNITION_REQUEST_CODE_SEARCH = 4105;

    private ImageButton add_message_btn;
    
    private FamilyBoardMessageAddObjectDialog messageAddDialog;
    private FamilyBoardMessageContenteEdit fbEdit;
    private NotificationReceiver notificationReceiver;
    private NotificationReceiver closeReceiver;
    private FamilyBoardMessageContent FBMessageContent;

    

    
    private FamilyBoardMessageAddMemoDialog AddMemoDialog;
    
    private MessageDialogAddMemoMenu addMenu;
    private MessageDialogAddMemoLocal localAddMemo;
    private MessageDialogAddMemoCloud cloudAddMemo;
    private FamilyBoardMessageChooseMusic musicAddMemo;
    private ResultController controller;

    private FamilyBoardMessageAddAudioDialog mAudioDialog;
    private FamilyBoardMessageRecorder mRecorder;
    
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_family_board_messenger);
		
    	// Registered in onCreate and unregistered in onDestroy, so this receiver listens for the
    	// activity's entire lifetime.
    	closeReceiver = new NotificationReceiver();
    	IntentFilter filter2 = new IntentFilter();
    	filter2.addAction("com.BraroVex.OldActivityClose");
    	registerReceiver(closeReceiver, filter2);
		
		processMenuAndPhotoBar();
		init();
	}

	@Override
	protected void onResume() {
	    // A new receiver is made on every resume and unregistered in onPause. These two calls must
	    // stay paired, because unregistering a receiver that is not registered throws
	    // IllegalArgumentException.
	    notificationReceiver = new NotificationReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.BraroVex.NotificationOpen");
        registerReceiver(notificationReceiver, filter);		
        super.onResume();
        // The login check runs on every return to the foreground, not just at first launch.
        BenQUser.checkLogin(this);

	}

	@Override
	protected void onPause() {
	    unregisterReceiver(notificationReceiver);
		super.onPause();

	}
	@Override
	protected void onDestroy() {

        unregisterReceiver(closeReceiver);
        super.onDestroy();
    }
    public void processMenuAndPhotoBar() {
        btnShowMenu = (ImageButton) findViewById(R.id.btn_show_menu);
        btnShowMenu.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Any existing menu is closed and dropped, so each tap shows a fresh menu with the
                // memo view marked as current.
                if (menuDialog != null) {
                    if (menuDialog.isShowing()) {
                        menuDialog.dismiss();
                    }
                    menuDialog =  null;
                }
                menuDialog = new FAMImobileMenu(FamilyBoardMessage.this);
                menuDialog.setCurrentViewID(FAMImobileMenu.MENU_MEMO);
                menuDialog.show();
            }
        });
    }

    public void init(){
        add_message_btn = (ImageButton) findViewById(R.id.add_message_btn);
        add_message_btn.setOnClickListener(messagebar_listener);
        // In view-only mode the add button and its divider are hidden with INVISIBLE, which keeps
        // their layout space. The click listener stays attached.
        if(BenQUser.getViewOnlyMode()){
        	add_message_btn.setVisibility(View.INVISIBLE);
        	findViewById(R.id.tv_message_add_line).setVisibility(View.INVISIBLE);
        }
        messageAddDialog = new FamilyBoardMessageAddObjectDialog(FamilyBoardMessage.this);
        fbEdit = new FamilyBoardMessageContenteEdit(this, R.style.Fullscreen);
        FBMessageContent = (FamilyBoardMessageContent) findViewById(R.id.MessageView);
        // The content view is initialized before the edit dialog is attached and before the list
        // is requested. The launch intent's extras go into the first request and may be null when
        // the activity was started without extras.
        FBMessageContent.init();
        FBMessageContent.setFamilyBoardMessageContenteEdit(fbEdit);
        FBMessageContent.getMemoListRsp(1,(this.getIntent().getExtras()));
        fbEdit.setFamilyBoardMessageContente(FBMessageContent);
    }    
    
	View.OnClickListener messagebar_listener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {

			switch(v.getId()){
			case R.id.add_message_btn:
				Log.d(TAG, "add_message_btn");
				// callMeno creates the add-memo dialog on first use and returns the cached one
				// after that, so state set on it carries over between shows.
				callMemo.callMeno().show();
				break;
			}
			
		}
	};
	
	/**
	 * The dialogs receive these interfaces instead of direct references. Each implementation below
	 * follows a create-once, reuse-after pattern.
	 */
	public interface CallMemo{
		public FamilyBoardMessageAddMemoDialog callMeno();
	}
	public interface CallAddMemoMenu{
		public MessageDialogAddMemoMenu callMenu();
	}
	public interface CallAddMemo{
		public MessageDialogAddMemoLocal callLocal();
		public MessageDialogAddMemoCloud callCloud();
		public FamilyBoardMessageChooseMusic callMusic();
		public FamilyBoardMessageAddAudioDialog callAddAudioDialog();
	}
	
	private CallMemo callMemo = new CallMemo() {
		
		@Override
		public FamilyBoardMessageAddMemoDialog callMeno() {
			// Wiring happens only on creation. The add-memo dialog and messageAddDialog are linked
			// in both directions so each can reach the other.
			if (AddMemoDialog == null) {
				AddMemoDialog = new FamilyBoardMessageAddMemoDialog(FamilyBoardMessage.this);
				AddMemoDialog.setCallAddMemoMenu(callAddMemoMenu);
				AddMemoDialog.setCallAddMemo(callAddMemo);
        		AddMemoDialog.setRefreshMemo(FBMessageContent);
				AddMemoDialog.setSeletorActionDialog(messageAddDialog);
          			messageAddDialog.setFamilyBoardMessageAddMemoDialog(AddMemoDialog);
			}
			
			return AddMemoDialog;
		}
	};
	private CallAddMemoMenu callAddMemoMenu = new CallAddMemoMenu() {
		
		@Override
		public MessageDialogAddMemoMenu callMenu() {
			if (addMenu == null) {
				// The menu gets callAddMemo so it can open the local, cloud, music and audio
				// dialogs from one shared set of instances.
				addMenu = new MessageDialogAddMemoMenu(FamilyBoardMessage.this);
				addMenu.setCall(callAddMemo);
			}
        return addMenu;

		}
	};
	private CallAddMemo callAddMemo = new CallAddMemo() {
		
		@Override
		public MessageDialogAddMemoLocal callLocal() {
			if (localAddMemo == null) {
				// The local and cloud dialogs get both callMemo and callAddMemoMenu so they can go
				// back to the add-memo dialog or its menu.
				localAddMemo = new MessageDialogAddMemoLocal(FamilyBoardMessage.this,R.style.Fullscreen,callMemo,callAddMemoMenu);
			}
			return localAddMemo;
			
		}
		
		@Override
		public MessageDialogAddMemoCloud callCloud() {
			if (cloudAddMemo == null) {
				cloudAddMemo = new MessageDialogAddMemoCloud(FamilyBoardMessage.this,R.style.Fullscreen,callMemo,callAddMemoMenu);
			}
			return cloudAddMemo;
			
		}
		
		@Override
		public FamilyBoardMessageChooseMusic callMusic() {
			if (musicAddMemo == null) {
				// The music chooser and the audio dialog get callAddMemo so they can open their
				// sibling dialogs.
				musicAddMemo = new FamilyBoardMessageChooseMusic(FamilyBoardMessage.this,callMemo,callAddMemo);
			}
			return musicAddMemo;
			
		}

        @Override
        public FamilyBoardMessageAddAudioDialog callAddAudioDialog() {
            if (mAudioDialog == null) {
                mAudioDialog = new FamilyBoardMessageAddAudioDialog(FamilyBoardMessage.this,callMemo,callAddMemo);
            }
            return mAudioDialog;
        }
	};
	
	
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The local request codes 2 and 3 differ from 2816 and 4105, so each switch case is
        // reached by exactly one request. Any result other than RESULT_OK is ignored.
        final int RESULT_CODE_CROP_PHOTO = 2;
        final int RESULT_CODE_CAMERA = 3;        

        if (resultCode == RESULT_OK) {
            switch (requestCode) {
            case VOICE_RECOGNITION_REQUEST_CODE_SEARCH:
                String strRet = "";
                // The candidates are joined with no separator, so ["good","morning"] becomes
                // "goodmorning". An empty list produces an empty string and a toast instead.
                ArrayList<String> results = data
                        .getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                for (int i = 0; i < results.size(); i++) {
                    strRet += results.get(i);
                }

                if (strRet.length() > 0) {
                    // The text reaches the search box only if a menu dialog currently exists.
                    if (menuDialog != null) {
                        menuDialog.setSearchText(strRet);
                    }
                } else {
                    Toast.makeText(this, getResources().getString(R.string.Can_not_recognize), Toast.LENGTH_LONG).show();
                }
                break;
            case RESULT_CODE_CAMERA:
                Log.d(TAG, "onActivityResult  RESULT_CODE_CAMERA");
                // The screen size limits the decoded bitmap size, which keeps large camera images
                // from being decoded at full resolution.
                DisplayMetrics dm = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(dm);
                Bitmap bmps;
                int rotate = 0;

                try {
                    // If reading EXIF fails, rotate stays 0 and the photo is used unrotated.
                    File imageFile = new File(SDCARD_PATH + "camera.jpg");
                    ExifInterface exif = new ExifInterface(imageFile.getAbsolutePath());
                    int orientaion = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
                    // Only the 90, 180 and 270 degree orientations change rotate. Any other tag
                    // value, including mirrored ones, leaves it at 0.
                    switch (orientaion) {
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        rotate = 90;
                        break;

                    case ExifInterface.ORIENTATION_ROTATE_180:
                        rotate = 180;
                        break;

                    case ExifInterface.ORIENTATION_ROTATE_270:
                        rotate = 270;
                        break;
                    }
                } catch (Exception e) {
                   e.printStackTrace();
                }
                // Without rotation, the decoded bitmap goes straight to MediaStore. With rotation,
                // a rotated copy is made: for ROTATE_90, a 1080x1920 decode becomes 1920x1080. A
                // null decode aborts only the rotated path.
                if(rotate == 0) {
					bmps = CreateBitmapThumbnail.autoSimpleSize(SDCARD_PATH + "camera.jpg", dm.widthPixels,dm.heightPixels);
                    SoftReference<Bitmap> srbm = new SoftReference<Bitmap>(bmps);
                }else {
                	Matrix mtx = new Matrix();
                	mtx.postRotate(rotate);
                	Bitmap bmp = CreateBitmapThumbnail.autoSimpleSize(SDCARD_PATH + "camera.jpg", dm.widthPixels,dm.heightPixels);
                	if (bmp == null)
                		break;
					SoftReference<Bitmap> srbm = new SoftReference<Bitmap>(bmp);
					bmps = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), mtx, true);
					srbm = new SoftReference<Bitmap>(bmps);
                }
				// The image is saved to the system gallery. A null URI string ends handling here;
				// otherwise the crop activity is started on that URI and its result comes back as
				// RESULT_CODE_CROP_PHOTO.
				String path = MediaStore.Images.Media.insertImage(getContentResolver(), bmps, null, null);
				if (path == null)
					break;
				Uri uriTempFile = Uri.parse(path);
                startActivityForResult(IntentController.cropIntent(uriTempFile), RESULT_CODE_CROP_PHOTO);
                break;

            case REQUEST_CODE_UPDATE_CAMEAR:
                File f = new File(BenQUser.CacheDataPath + "/" +"camera.jpg");
                if(f.exists()){
                	// This creates the add-memo dialog if needed and passes the photo's absolute
                	// path with false.
                	callMemo.callMeno().setMemoPath(f.getAbsolutePath(), false);
                }
                break;
             
            case RESULT_CODE_CROP_PHOTO:
				Log.w(TAG, "onActivityResult RESULT_CODE_CROP_PHOTO");
				// The crop result is used only while the menu is showing. The file becomes a
				// 173x173 thumbnail and is then deleted. If the file is missing, null is passed to
				// setCropImage.
				if (menuDialog != null && menuDialog.isShowing()) {
					File file = new File(SDCARD_PATH + "camera.jpg");
					Bitmap bmps2 = null;
					if (file.exists()) {
						bmps2 = (Bitmap) new SoftReference<Bitmap> (CreateBitmapThumbnail.create(
								file.getAbsolutePath(), 173, 173, 3)).get();
						file.delete();
					}
					menuDialog.setCropImage(bmps2);
				}
            default:

                break;
            }
        }
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        return super.onKeyDown(keyCode, event);
    }

}

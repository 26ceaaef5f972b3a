/*
 * Shows one family board's settings: its name, invite code, QR image, photo, storage use and a
 * grid of members, and lets the board's admin rename it or change its photo. init shows the
 * loading dialog, then runs processView, setFamilyPic and processControl; setFamilyPic queues the
 * photo download and chains into setFBQRCode and then getFBMemberList. The member-list task fills
 * resultList and builds a grid with default pictures, then queues member picture downloads and
 * fetches credentials before it starts DownloadService. The Handler temp gets download messages
 * and, when the download list is almost empty, rebuilds the grid with the cached pictures.
 * resultList, FBMemberListItem and the local-path fields are shared by these steps, so they must
 * run in this order.
 */
package com.BraroVex.FAMImobile.Setting;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.BraroVex.FAMImobile.R;
import com.BraroVex.FAMImobile.VideoPlayer.FamilyBoardVideoPlayerController;
import com.BraroVex.FAMImobile.api.ResultController;
import com.BraroVex.FAMImobile.api.event.ExecuteListener;
import com.BraroVex.FAMImobile.api.service.DownloadService;
import com.BraroVex.FAMImobile.api.service.UploadService;
import com.BraroVex.FAMImobile.common.BenQUser;
import com.BraroVex.FAMImobile.common.FamilyBoardEditText;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * A RelativeLayout subclass built from layout XML; every child view is looked up with
 * findViewById, so processView and anything that touches those views only works after inflation.
 */
public class FAMISettingMultiFamily extends RelativeLayout 
{
	private String TAG = "FAMISettingMultiFamily";
	
	private Context context;
	/**
	 * Prefix for every local cache path; remote paths are appended to it as they are, so a remote
	 * path "x/y.png" is cached at SDCARD_PATH + "x/y.png", and isInCacheFolder checks that the
	 * joined path stays under this folder.
	 */
	private final String  SDCARD_PATH = BenQUser.CacheDataPath;

	
	private ImageButton 			qrCode;
	private FamilyBoardEditText 	FBName;
	private TextView FBName_noHost;
	private TextView 				FBCode;
	private ImageView 				familyPic;
	private FAMISettingGridView 	FBMemberGridView;
	private TextView 				memoryCapacityText;
	private TextView 				totalMemory;
	private ProgressBar				memoryProgressBar;
	
	private RelativeLayout add;
	private Handler h;

	/**
	 * Field initializers run after the super constructor, so getContext() already returns the
	 * context passed to it here.
	 */
	private Resources resources = getContext().getResources();
	
	private ArrayList<HashMap<String, Object>> FBListResultList = new ArrayList<HashMap<String, Object>>();
	/**
	 * Member rows from the server, each read for its "IDpic" and "NickName" keys; row i is shown
	 * at grid position i + 1 because position 0 is the add tile.
	 */
	private ArrayList<HashMap<String, Object>> resultList = new ArrayList<HashMap<String, Object>>();
	/**
	 * Rows handed to the SimpleAdapter; it is cleared and refilled in place on each rebuild, and
	 * element 0 is always the add tile.
	 */
	private ArrayList<HashMap<String, Object>> FBMemberListItem = new ArrayList<HashMap<String, Object>>();

	private SimpleAdapter 			FBMemberListItems;
	
	private FamilyBoardVideoPlayerController.callChooseFromDialog 	callChooseForm;
	private FAMISetting.callAddFamiliesDialog 						callAddFamilies;
	private FAMISetting.callMembersInfoDialog 						callMembersInfo;
	private FAMISettingQRCode 			mFAMISettingQRCode;
	
	private ResultController 	control;
	
	private String fbId = null;
	private String loginId = null;		
	private String FBPicPath = null;
	/**
	 * Set by setFamilyPic; processUpload and the handler temp read it, so init must have run
	 * before a photo is changed.
	 */
	private String FBPicLocalPath = null;
	private String QRLocalPath = null;
	private String QRPath = null;
	
	private int membersItemSelect = 0;
	private Bitmap Idbitmap;
	/**
	 * Label text placed before the board code; processControl starts the colored span at its
	 * length.
	 */
	private final String INVITE_CODE;
	private FAMISetting.SetPhoto setPhoto;
	private FAMISetting.LoadingDialog loadingDialog;
	private Bitmap bm;
	private Bitmap bmp;
		
	public FAMISettingMultiFamily(Context context) {
		super(context);
		this.context = context;
		INVITE_CODE = context.getResources().getString(R.string.invite_code);
	}
	
	public FAMISettingMultiFamily(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		INVITE_CODE = context.getResources().getString(R.string.invite_code);
	}
	
	/**
	 * Needs setDialog to have been called before the user taps the photo or the grid, because the
	 * click listeners call the stored dialog factories. The loading dialog shown here is dismissed
	 * later by setFBNameList, setFBMemberList or one of the failure branches.
	 */
	public void init(ArrayList<HashMap<String, Object>> r, FAMISetting.SetPhoto t, FAMISetting.LoadingDialog l){
		FBListResultList = r;
		setPhoto = t;
		loadingDialog = l;
		loadingDialog.show(R.string.setting_multifamily_loading);
		Log.d(TAG, "FAMISettingMultiFamily init()!!");
		control = new ResultController(context, "http://vod.service.example/tvservice_api/api/response.php");
		loginId = BenQUser.getUsername();
		if (FBMemberListItem != null) {
			FBMemberListItem.clear();
        }
		// Registers temp before any download is queued, so completion messages for the photo, QR
		// and member pictures reach this view.
		DownloadService.setThumbnail_Service_Handler(temp);
		processView();
		setFamilyPic();
		processControl();
	}
	
	/**
	 * Binds the child views and picks the name widget by role: the editable field is visible only
	 * when the logged-in user is the board's admin, otherwise a plain TextView is shown.
	 */
	public void processView(){
		qrCode 					= (ImageButton)findViewById(R.id.multifamily_family_qrcode);
        FBName 					= (FamilyBoardEditText)findViewById(R.id.multifamily_family_name);
        FBName_noHost 			= (TextView)findViewById(R.id.multifamily_family_name_tv);
        FBName.setBackgroundResource(R.drawable.nor_text_field, R.drawable.typing_text_field, R.drawable.typing_text_field);
        FBName.setLimitTextSize(10.0f);
        if(BenQUser.getUsername().equals(FamilyBoardSelect.getAdminLoginId())){
        	FBName.setVisibility(VISIBLE);
        	FBName_noHost.setVisibility(INVISIBLE);
        }
        else{
        	FBName.setVisibility(INVISIBLE);
        	FBName_noHost.setVisibility(VISIBLE);
        }
        FBCode 					= (TextView)findViewById(R.id.multifamily_family_code);
        familyPic 				= (ImageView)findViewById(R.id.multifamily_photo);
		FBMemberGridView 		= (FAMISettingGridView)findViewById(R.id.multifamily_member_list);
		FBMemberGridView.setExpanded(true);
		memoryCapacityText 		= (TextView)findViewById(R.id.multifamily_capacity);
		totalMemory 			= (TextView)findViewById(R.id.multifamily_capacity_back);
		memoryProgressBar		= (ProgressBar)findViewById(R.id.multi_family_memory_progressbar);
		
		setMemoryCapacity();
	}

	
	/**
	 * Converts the byte counts by dividing by 1024 at each step. Example: total 8589934592 bytes
	 * (8 GiB) and free 2147483648 bytes gives a bar max of 8388608 KB and progress 8388608 -
	 * 2097152 = 6291456, the text "6.0GB" and "/8GB)".
	 */
	public void setMemoryCapacity(){
		
		Log.d(TAG, "freeSpace: " + FamilyBoardSelect.getFreeSpace());
		double freeSpaceKB = (FamilyBoardSelect.getFreeSpace() / (double)1024);
		double freeSpaceMB = (freeSpaceKB / (double)1024);
		double freeSpaceGB = (freeSpaceMB / (double)1024);
		Log.d(TAG, "freeSpace(KB): " + freeSpaceKB);
		Log.d(TAG, "freeSpace(MB): " + freeSpaceMB );
		Log.d(TAG, "freeSpace(GB): " + freeSpaceGB);
		
		Log.d(TAG, "totalSpace: " + FamilyBoardSelect.getTotalSpace());
		double totalSpaceKB = (FamilyBoardSelect.getTotalSpace() / (double)1024);
		double totalSpaceMB = (totalSpaceKB / (double)1024);
		double totalSpaceGB = (totalSpaceMB / (double)1024);
		Log.d(TAG, "totalSpace(KB): " + totalSpaceKB);
		Log.d(TAG, "totalSpace(MB): " + totalSpaceMB );
		Log.d(TAG, "totalSpace(GB): " + totalSpaceGB);
		
		// The bar works in KB so that its int range covers large disks; a double above
		// Integer.MAX_VALUE casts to Integer.MAX_VALUE, which happens above about 2 TiB.
		memoryProgressBar.setMax((int)totalSpaceKB);
		Log.d(TAG, "AlreadyUse: " + (totalSpaceKB - freeSpaceKB) + "KB");
		Log.d(TAG, "AlreadyUse: " + (totalSpaceMB - freeSpaceMB) + "MB");
		Log.d(TAG, "AlreadyUse: " + (totalSpaceGB - freeSpaceGB) + "GB");
		memoryCapacityText.setText(round(totalSpaceGB - freeSpaceGB, 2) + "GB");
		memoryProgressBar.setProgress((int)(memoryProgressBar.getMax() - freeSpaceKB));
		// Whole gigabytes, truncated by the int cast, so a 7.9 GiB total shows as 7.
		int totalSpaceGB0 = (int)(FamilyBoardSelect.getTotalSpace()/(Math.pow(1024, 3)));
		Log.d(TAG, "totalSpaceGB: " + totalSpaceGB0 + "GB");
		totalMemory.setText("/" + totalSpaceGB0 + "GB)");
	}
	
	// Rounds half-up to the given number of decimal places.
	public static double round(double v,int scale){
		 if(scale<0){
		  throw new IllegalArgumentException("The scale must be a positive integer or zero");
		 }
		 BigDecimal b = new BigDecimal(Double.toString(v));
		 BigDecimal one = new BigDecimal("1");
		 
		 return b.divide(one,scale,BigDecimal.ROUND_HALF_UP).doubleValue();
		}

	
	/**
	 * Fills the name and invite-code views from FamilyBoardSelect and wires the listeners. The
	 * rename listeners are attached only for the admin; non-admins also get a disabled photo and a
	 * name field with input type TYPE_NULL.
	 */
	public void processControl(){
		FBName.setText(FamilyBoardSelect.getFBName());
		FBName_noHost.setText(FamilyBoardSelect.getFBName());
		String inviteCodeStr = INVITE_CODE  + "\n" + FamilyBoardSelect.getFBCode();
		SpannableStringBuilder spannable = new SpannableStringBuilder(inviteCodeStr);
		// The span starts at INVITE_CODE.length(), which is the newline, so the newline and the
		// whole board code are colored and the label keeps its default color.
		spannable.setSpan(new ForegroundColorSpan(Color.parseColor("#ff38427c")), INVITE_CODE.length(), inviteCodeStr.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		FBCode.setText(spannable);
		
		
		
		if(FamilyBoardSelect.getAdminLoginId().equals(BenQUser.getUsername())){
			FBName.setCursorVisible(false);
			FBName.setEnabled(true);
			FBName.setOnFBEditorActionListener(editorListener);
			FBName.setOnFBFocusChangeListener(editTextFocusChangeListener);
		}else{
			FBName.setEnabled(false);
			FBName.setClickable(false);
		}
		
		
        if(BenQUser.getUsername().equals(FamilyBoardSelect.getAdminLoginId())){
        	familyPic.setEnabled(true);
        	FBName.setEnabled(true);
        }else{
        	familyPic.setEnabled(false);
        	FBName.setCursorVisible(false);
			FBName.setEnabled(false);
			FBName.setClickable(false);
			FBName.setInputType(InputType.TYPE_NULL);
        }
        familyPic.setBackgroundDrawable(resources.getDrawable(R.drawable.family_default));
		// setPhoto.outputTo(0) is called before the chooser is shown; callChooseForm comes from
		// setDialog, so that must have run first.
		familyPic.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				setPhoto.outputTo(0);
				callChooseForm.call().show();
			}   
		});
		qrCode.setBackgroundColor(Color.parseColor("#00000000"));
		
		qrCode.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				// A new QR dialog is built on every click with QRLocalPath, so it shows whatever
				// file is cached at that moment.
				mFAMISettingQRCode = new FAMISettingQRCode(context, FamilyBoardSelect.getFBCode(), QRLocalPath);
				mFAMISettingQRCode.show();
			}
		});
	}
	
	
	/**
	 * Deletes any stale cached photo before queuing a fresh download, so the handler later shows
	 * the new file. A path outside the cache folder is neither deleted nor queued, and setFBQRCode
	 * runs in every case.
	 */
	public void setFamilyPic(){
        FBPicPath = FamilyBoardSelect.getFBPath();
        FBPicLocalPath = (SDCARD_PATH + FBPicPath);
        if(isInCacheFolder(FBPicLocalPath)){
	        File f = new File(FBPicLocalPath);
		    if(f.exists()){
		    	f.delete();
		     }
		    DownloadService.addDownloadItem(FBPicPath, FBPicLocalPath, "0", 0, FamilyBoardSelect.getFBId());
        }
	    setFBQRCode();
	}
	
	// a refresh that comes before the last one's downloads are done leaves their items to finish
	private boolean isQueued(String localPath){
		for(Object item : DownloadService.downloadList.toArray()){
			if(item != null && localPath.equals(((HashMap<?, ?>) item).get("localPath"))){
				return true;
			}
		}
		return false;
	}

	/**
	 * Canonical paths resolve ".." and symbolic links before the prefix check, so SDCARD_PATH +
	 * "../x" fails. The trailing separator keeps a sibling such as "/cache2/a" from matching the
	 * base "/cache", and the base folder itself also fails. An IOException counts as outside, and
	 * every caller then skips the file.
	 */
	private boolean isInCacheFolder(String localPath){
		try{
			String base = new File(SDCARD_PATH).getCanonicalPath();
			String target = new File(localPath).getCanonicalPath();
			String prefix = base.endsWith(File.separator) ? base : base + File.separator;
			return target.startsWith(prefix);
		}catch(IOException e){
			return false;
		}
	}
	
	/**
	 * Same delete-then-queue step as setFamilyPic, for the QR image; it always goes on to fetch
	 * the member list.
	 */
	public void setFBQRCode(){
		QRPath = FamilyBoardSelect.getQRPath();
        QRLocalPath = (SDCARD_PATH + QRPath);
        if(isInCacheFolder(QRLocalPath)){
	        File f = new File(QRLocalPath);
		    if(f.exists()){
		    	f.delete();
		     }
		    DownloadService.addDownloadItem(QRPath, QRLocalPath, "0", 0, FamilyBoardSelect.getFBId());
        }
		getFBMemberList();
	}
	
	
	public void getFBMemberList(){
		new GetFBMemberListTask().execute();
	}
	
	/**
	 * Loads the board's member list on a background thread; onPostExecute then builds the grid or
	 * dismisses the loading dialog.
	 */
	public class GetFBMemberListTask extends AsyncTask<String, Void, Boolean>
	{		
		boolean success = false;
	
		@Override
		protected Boolean doInBackground(String... params){
			Log.d(TAG, "getFBMemberListTaskTest!!");
			fbId = FamilyBoardSelect.getFBId();

			control.getFBMemberList(fbId, new ExecuteListener(){
				@SuppressWarnings("unchecked")
				@Override
				public void executeFinished(int eventCode, HashMap<String, Object> result){
					if(eventCode == 1){
						success = true;
						resultList = (ArrayList<HashMap<String, Object>>) result.get("result");
						FamilyBoardSelect.setResultList(resultList);
						Log.d("getFBMemberListTask", "getFBMemberList Success!!");
					}else if(eventCode == 2){
						success = false;
						Log.d(TAG, "EVENT_RESULT_ERROR");				//失敗
					}else if(eventCode == 4){
						success = false;
						Log.d(TAG, "EVENT_RESULT_JSON_PARSING_ERROR");	//失敗
					}else if(eventCode == 5){
						success = false;
						Log.d(TAG, "EVENT_RESULT_NO_JSON_DATA_ERROR");	//失敗
					}
				}
			});
			return success;
		}
		@Override
		protected void onPostExecute(Boolean result)	{
			super.onPostExecute(result);
			if (result){
				setFBNameList();
				downloadMemberPics();
			} else {
				loadingDialog.dismiss();
			}
		}
	}
	
	/**
	 * Queues each member's "IDpic" file, skipping paths outside the cache folder or already queued
	 * and deleting any stale copy first. processToken then fetches credentials and starts
	 * DownloadService, which works through the queue.
	 */
	public void downloadMemberPics(){
		Log.d(TAG, "downloadMemberPics");
		for(int i = 0; i < resultList.size(); i++){
			String MemberPicPath = resultList.get(i).get("IDpic").toString();
			String localPath = SDCARD_PATH + MemberPicPath;
			if(!isInCacheFolder(localPath) || isQueued(localPath)){
				continue;
			}
			File f = new File(localPath);
       		if(f.exists()){
       			f.delete();
       		}
       		DownloadService.addDownloadItem(MemberPicPath, localPath, "0", 0, FamilyBoardSelect.getFBId());
		}
        processToken();
	}
	
   
	
	
	/**
	 * Rebuilds the grid with each member's cached picture where the file exists and the default
	 * picture otherwise. The handler temp calls it once the download list is almost empty, and it
	 * dismisses the loading dialog.
	 */
	public void setFBMemberList(){
		if (FBMemberListItem != null) {
			FBMemberListItem.clear();
        }
		HashMap<String, Object> firstmap = new HashMap<String, Object>();
		// Position 0 is the add tile with an empty name; GridViewClick depends on it being first.
		firstmap.put("FBMemberPhoto", Uri.parse("android.resource://com.BraroVex.FAMImobile/" + R.drawable.setting_familyboard_add));
		firstmap.put("FBMemberName", "");
		FBMemberListItem.add(firstmap);
		
        for (int i = 0; i < resultList.size(); i++) {
        	Map<String, Object> list = resultList.get(i);
        	String bigPic = (SDCARD_PATH + list.get("IDpic").toString());
        	File f = new File(bigPic);
        	HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("FBMemberName", list.get("NickName").toString());
            if( f.exists()){
            	map.put("FBMemberPhoto", Uri.parse(bigPic));
        	}else{
        		map.put("FBMemberPhoto", Uri.parse("android.resource://com.BraroVex.FAMImobile/" + R.drawable.default_pic));
        	}
            FBMemberListItem.add(map);
        }
        // The adapter maps "FBMemberName" to member_name and "FBMemberPhoto" to member_photo; a
        // new adapter is set each time rather than updating the old one.
        FBMemberListItems = new SimpleAdapter(context, FBMemberListItem, R.layout.widget_setting_member_list, new String[] {"FBMemberName", "FBMemberPhoto" }, new int[] { R.id.member_name, R.id.member_photo});
        FBMemberListItems.notifyDataSetChanged();
        FBMemberGridView.setAdapter(FBMemberListItems);
        FBMemberGridView.setOnItemClickListener(GridViewClick);
        loadingDialog.dismiss();
	}
	
	/**
	 * Builds the grid from resultList using only the default picture for every member, so names
	 * appear before any download finishes; setFBMemberList later swaps in the cached pictures.
	 */
	private void setFBNameList(){
		if (FBMemberListItem != null) {
			FBMemberListItem.clear();
        }
		HashMap<String, Object> firstmap = new HashMap<String, Object>();
		firstmap.put("FBMemberPhoto",Uri.parse("android.resource://com.BraroVex.FAMImobile/" + R.drawable.setting_familyboard_add));
		firstmap.put("FBMemberName", "");
		FBMemberListItem.add(firstmap);
        for (int i = 0; i < resultList.size(); i++) {
        	Map<String, Object> list = resultList.get(i);
        	HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("FBMemberPhoto", Uri.parse("android.resource://com.BraroVex.FAMImobile/" + R.drawable.default_pic));
            map.put("FBMemberName", list.get("NickName").toString());
            FBMemberListItem.add(map);
        }
        FBMemberListItems = new SimpleAdapter(context, FBMemberListItem, R.layout.widget_setting_member_list, new String[] {"FBMemberName", "FBMemberPhoto" }, new int[] { R.id.member_name, R.id.member_photo });
        FBMemberListItems.notifyDataSetChanged(); 
        FBMemberGridView.setAdapter(FBMemberListItems);
        FBMemberGridView.setOnItemClickListener(GridViewClick);
        loadingDialog.dismiss();
	}
	
	
	//**************************************************************************************************
	//********************************************refresh***********************************************
	//**************************************************************************************************
	public void resetMemberList(){
		loadingDialog.show(R.string.setting_multifamily_updating);
		File bigPic = new File(SDCARD_PATH);
		for(int i = 0; i < resultList.size(); i++){
			String localPath = bigPic + "/" + resultList.get(i).get("IDpic");
			Log.d(TAG, "deletePath: " + localPath);
			if(!isInCacheFolder(localPath)){
				continue;
			}
			File f = new File(localPath);
       		if(f.exists()){
       			f.delete();
       		}
		}
		DownloadService.setThumbnail_Service_Handler(temp);
		getFBMemberList();
	}
	
	
	//**************************************************************************************************
	//******************************************UPDATE FB IDpic*****************************************
	//**************************************************************************************************
	public void changeFamilyPic(Bitmap bitmap){
		Log.d(TAG, "arrived!!!");
		if(Idbitmap != null){
			Idbitmap.recycle();
		}
		
		Idbitmap = bitmap;
		Log.i(TAG, "bitmap is null??" + (Idbitmap == null ? "Y" : "N"));
		familyPic.setImageBitmap(Idbitmap);
		
		processUpload(bitmap);
	}
	
	/**
	 * Shows the image at the given URI and uploads the bitmap decoded from that URI's file path.
	 */
	public void changeFamilyPicFromIDGallery(String TempPath){
		familyPic.setImageURI(Uri.parse(TempPath));
		processUpload(BitmapFactory.decodeFile(Uri.parse(TempPath).getPath()));
	}
	
	
	
	//**************************************************************************************************
	//***********************************************UPLOAD*********************************************
	//**************************************************************************************************
	public void processUpload(Bitmap bitmap){

		FileOutputStream fos = null;
		if(!isInCacheFolder(FBPicLocalPath)){
			return;
		}
		File f = new File(FBPicLocalPath);
	    if(f.exists()){
	    	f.delete();
	     }
		try{
			fos = new FileOutputStream(FBPicLocalPath);
			if (fos != null){
				try {
					bitmap.compress(Bitmap.CompressFormat.PNG, 90, fos);
					fos.flush();
				} finally {
					// The stream is closed in finally, so f.length() below reads the size of the
					// finished file.
					fos.close();
				}
			}
			String uploadPath = FBPicPath;
			
			String fileLength = String.valueOf(f.length());
			String filePath = FBPicLocalPath;
			String uploadServerPath = uploadPath;
			String uploadType = "file";
			String fileName = f.getName();
			boolean isTime = false;
			int acc = 1;
			
			UploadService.addFBUploadItem(fileLength, filePath, uploadServerPath, uploadType, fileName, isTime, acc);
			// Also fetches download credentials, then UploadService is started to process the
			// queued item.
			processToken();
			Intent intent = new Intent();
			intent.setClass(context, UploadService.class);
			context.startService(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	
	//**************************************************************************************************
	//********************************************Download**********************************************
	//**************************************************************************************************
	public void processToken(){
		new GetFBAccessTokenTask().execute();
	}
	
	
	/**
	 * Holds the credentials from the server in its fields between doInBackground and
	 * onPostExecute.
	 */
	public class GetFBAccessTokenTask extends AsyncTask<String, Void, Boolean>{		
		boolean success = false;
		private String AccessKeyId = null;
		private String SecretAccessKey = null;
		private String SessionToken = null;
		private String BucketName = null;
		
		
		@Override
		protected Boolean doInBackground(String... params){
			Log.d("getFBAccessTokenTask", "getFBAccessTokenTaskTest!!");
			fbId = FamilyBoardSelect.getFBId();
			control.getFBAccessToken(fbId, BenQUser.getUsername(), BenQUser.getPassword(), BenQUser.getExpiredate(), new ExecuteListener(){
				@Override
				public void executeFinished(int eventCode, HashMap<String, Object> result){
					if(eventCode == 1){
						success = true;
						Log.d("getFBAccessTokenTask", "getFBAccessTokenTask Success!!");
						AccessKeyId = result.get("AccessKeyId").toString();
						SecretAccessKey = result.get("SecretAccessKey").toString();
						SessionToken = result.get("SessionToken").toString();
						BucketName = result.get("BucketName").toString();
					}else{
						success =  false;
						Log.d("getFBAccessTokenTask", "getFBAccessTokenTask Fail!!");
					}
				}
			});
			return success;
		}
		@Override
		protected void onPostExecute(Boolean result){
			super.onPostExecute(result);
			if(result){				
				// Credentials are handed to DownloadService before it is started, so the queued
				// items use them.
				DownloadService.setAccesToken(AccessKeyId, SecretAccessKey, SessionToken, BucketName);
				Intent intent = new Intent();
				intent.setClass(context, DownloadService.class);
				context.startService(intent);
			} else {
				loadingDialog.dismiss();
			}
		}
	}
	
	/**
	 * Queues one file and starts DownloadService at once, without fetching new credentials.
	 */
	public void downloadPics(String downloadPath, String localPath){
		DownloadService.addDownloadItem(downloadPath, localPath, "0", 0, FamilyBoardSelect.getFBId());
		Intent intent = new Intent();
		intent.setClass(context, DownloadService.class);
		context.startService(intent);
	}
	
	
	//**************************************************************************************************
	//*********************************************Temp*************************************************
	//**************************************************************************************************
	Runnable run2 = new Runnable() {
		
		@Override
		public void run() {
			if(bm != null){
				familyPic.setImageURI(Uri.parse(FBPicLocalPath));
			}else{
				temp.postDelayed(run2, 1000);
			}
		}
	};
	
	/**
	 * Receives DownloadService messages. A message with what 2 whose obj equals the photo or QR
	 * local path loads that file into its view after 500 ms. Messages with what 2 or 4 rebuild the
	 * member grid only when the download list holds zero or one item.
	 */
	private Handler temp = new Handler()
	{
		@Override 
		public void handleMessage(Message msg)
		{
			Log.d(TAG, "msg.what: " + msg.what);
			if(msg.what == 2){
				if(msg.obj != null){
					if(msg.obj.toString().equals(FBPicLocalPath)){
						temp.postDelayed(new Runnable() {
							@Override
							public void run() {
								familyPic.setImageURI(Uri.parse(FBPicLocalPath));
							}
						}, 500);
					}else if(msg.obj.toString().equals(QRLocalPath)){
						temp.postDelayed(new Runnable() {
							
							@Override
							public void run() {
								qrCode.setImageURI(Uri.parse(QRLocalPath));
							}
						}, 500);
					}
				}
				// Checking the list size keeps earlier messages from rebuilding the grid after
				// each single file.
				if(DownloadService.getDownloadListSize() == 1 || DownloadService.getDownloadListSize() == 0)
					setFBMemberList();       
			}else if(msg.what == 4 && (DownloadService.getDownloadListSize() == 1 || DownloadService.getDownloadListSize() == 0)){
				setFBMemberList();
			}
			super.handleMessage(msg);
		}
	};
	
	/**
	 * Sends the text in the name field to the server for this board. On success it shows a toast,
	 * and when this board is the user's current board it also updates the cached board names,
	 * catching and logging a NullPointerException from those updates.
	 */
	public class UpdateFBNameTask extends AsyncTask<String, Void, Boolean>
	{	
		boolean success = false;
		String fbName = null;
		
		@Override
		protected Boolean doInBackground(String... params)
		{
			Log.d(TAG, "UpdateFBNameTaskTest!!");
			fbId = FamilyBoardSelect.getFBId();
			// The name is read when the task runs, so edits made after the listener fired are
			// included.
			fbName = FBName.getText().toString();
			control.updateFBName(fbId, loginId, fbName, new ExecuteListener() {
				
				@Override
				public void executeFinished(int eventCode, HashMap<String, Object> result) {
					if(eventCode == 1){
						success = true;
						Log.d(TAG, "UpdateFBName Success!!");
					}else{
						success = false;
						Log.d(TAG, "UpdateFBName Fail!!");
					}
				}
			});
			
			return success;
		}
		@Override
		protected void onPostExecute(Boolean result){
			super.onPostExecute(result);
			if (result){
				String UpdateSuccess = resources.getString(R.string.setting_multifamily_update_fbname_success);
				Toast.makeText(context, UpdateSuccess, Toast.LENGTH_SHORT).show();
				if(BenQUser.getFamilyboardID().equals(FamilyBoardSelect.getFBId())){
					try {
						FamilyBoardSelect.setFBName(fbName);
						BenQUser.setFBName(fbName);
					} catch (NullPointerException e) {
						Log.e(TAG, "Null exception message:" + e.getMessage());
						e.printStackTrace();
					}
				}
			} else {
				String UpdateFailed = resources.getString(R.string.setting_multifamily_update_fbname_failed);
				Toast.makeText(context, UpdateFailed, Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	private UpdateFBNameTask mUpdateFBNameTask = null;
	
	/**
	 * When the input method is active, shows the cursor and the typing background on the clicked
	 * view.
	 */
	View.OnClickListener editTextClickListener =new View.OnClickListener() {
   	 
        @Override
        public void onClick(View v) {
        	InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
        	if (imm.isActive()) {
        		FBName.setCursorVisible(true);
        		v.setBackgroundDrawable(resources.getDrawable(R.drawable.typing_text_field));
        	}
        }
	};
	
	/**
	 * Starts UpdateFBNameTask when getText() is not equal to the stored board name, hides the
	 * keyboard and returns true so the editor action counts as handled.
	 */
	FamilyBoardEditText.OnFBEditorActionListener editorListener = new FamilyBoardEditText.OnFBEditorActionListener() {
		
		@Override
		public boolean onEditorAction(FamilyBoardEditText v, int actionId, KeyEvent event) {
			
			if(!FBName.getText().equals(BenQUser.getFBName())){
				mUpdateFBNameTask = new UpdateFBNameTask();
				mUpdateFBNameTask.execute();
			}
			InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			return true;
		}
	};
	
	/**
	 * On focus loss it does the same check as the editor action and may start a rename task of its
	 * own.
	 */
	FamilyBoardEditText.OnFBFocusChangeListener editTextFocusChangeListener = new FamilyBoardEditText.OnFBFocusChangeListener() {
		
		@Override
		public void onFocusChange(FamilyBoardEditText v, boolean hasFocus) {
			
			if(hasFocus == false){
				if(!FBName.getText().equals(BenQUser.getFBName())){
					mUpdateFBNameTask = new UpdateFBNameTask();
					mUpdateFBNameTask.execute();
				}
			}
		}
	};
	
	
	
	//**************************************************************************************************
	//*****************************************GridViewClick********************************************
	//**************************************************************************************************
	private AdapterView.OnItemClickListener GridViewClick = new AdapterView.OnItemClickListener(){
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,long id){
			if(position == 0){
				callAddFamilies.call().setAddFamiliesListener(mAddListener);
				callAddFamilies.call().show();
			}
			else{
				Map<String, Object> list = resultList.get(position - 1);
				Log.d(TAG, "Member's nickname: " + list.get("NickName").toString());
				membersItemSelect = position - 1;
				FamilyBoardSelect.setMembersItemSelect(membersItemSelect);
			
				callMembersInfo.call().setMembersInfoListener(mMembersInfoListener);
				callMembersInfo.call().show();
				callMembersInfo.call().processView();
			}
		}
	};
	
	/**
	 * Either way of leaving the member-info dialog reloads the member list so changes show up.
	 */
	FAMISettingDialogMembersInfo.MembersInfoListener mMembersInfoListener = new FAMISettingDialogMembersInfo.MembersInfoListener(){
		@Override
		public void gotoMore(){
			resetMemberList();
		}
		
		@Override
		public void gotoMoreFromRemove() {
			resetMemberList();
			
		}
	};
	
	FAMISettingDialogAddFamilies.AddFamiliesListener mAddListener = new FAMISettingDialogAddFamilies.AddFamiliesListener() {
		
		@Override
		public void gotoSelectAttendees(String VirtualPicPath,
										String name,
										String Login_ID,
										String Member_ID,
										Bitmap bitmap) {
			
		}
		
		@Override
		public void gotoMultiFamilies() {
			resetMemberList();
		}
	};
	
	/**
	 * Delegates to the member-info dialog, so setDialog must have been called first.
	 */
	public FAMISettingDialogEditProfile getFamilyBoardSettingDialogEditProfile(){
		Log.e(TAG, "callMembersInfo = " + callMembersInfo);
		return callMembersInfo.call().getFamilyBoardSettingDialogEditProfile();
	}
		
	//**************************************************************************************************
	//********************************************SETTER************************************************
	//**************************************************************************************************
	
	public void setDialog(FamilyBoardVideoPlayerController.callChooseFromDialog callChooseForm, FAMISetting.callAddFamiliesDialog callAddFamilies, FAMISetting.callMembersInfoDialog callMembersInfo){
		this.callChooseForm = callChooseForm;
		this.callAddFamilies = callAddFamilies;
		this.callMembersInfo = callMembersInfo;
	}

}

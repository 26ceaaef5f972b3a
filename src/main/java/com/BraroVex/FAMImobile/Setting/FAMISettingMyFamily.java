/*
 * Fills a grid with the family boards the logged-in user belongs to. init shows a loading dialog
 * and starts GetFBBoardList, whose background call fetches the board list and storage credentials,
 * orders it with resetFBList, and queues thumbnail and QR downloads for files not yet cached. Back
 * on the UI thread a name-only grid appears first through setFamilyDefaultPic, then setFBBoardList
 * rebuilds it with decoded thumbnails once DownloadService reports its queue at 0 or 1 items, or
 * at once if nothing was queued. Tapping a board copies its fields into FamilyBoardSelect and
 * passes the position to the OnGoToNextPageListener. resultList and newResultList are static, so
 * all instances share them.
 */
package com.BraroVex.FAMImobile.Setting;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;

import com.BraroVex.FAMImobile.R;
import com.BraroVex.FAMImobile.api.ResultController;
import com.BraroVex.FAMImobile.api.event.ExecuteListener;
import com.BraroVex.FAMImobile.api.service.DownloadService;
import com.BraroVex.FAMImobile.common.BenQUser;

import java.io.File;
import java.lang.ref.SoftReference;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class FAMISettingMyFamily extends RelativeLayout {
	
	private String TAG = "FAMISettingMyFamily";
	/**
	 * Local cache root; each server thumbnail path is appended to it to form the file that is
	 * checked, downloaded to and decoded.
	 */
	private final String SDCARD_PATH     = BenQUser.CacheDataPath;
	private GetFBBoardList mGetFBBoardList = null;
	private FAMISetting.LoadingDialog loadingDialog;

	private String loginId = null;
	
	private ResultController control;
	/**
	 * resultList holds the boards as returned by the server, while newResultList is the ordered,
	 * filtered copy that both grid adapters and the click handler index into.
	 */
	private static ArrayList<HashMap<String, Object>> resultList = new ArrayList<HashMap<String, Object>>();
	private static ArrayList<HashMap<String, Object>> newResultList = new ArrayList<HashMap<String, Object>>();
	
	private String AccessKeyId = null;
	private String SecretAccessKey = null;
	private String SessionToken = null;
	private String BucketName = null;
	
	private Bitmap bmp;
	private GridView FBBoardGridView;
	private SimpleAdapter FBBoardListItems;
	private ArrayList<HashMap<String, Object>> FBBoardListItem = new ArrayList<HashMap<String, Object>>();
	private ArrayList<HashMap<String, Object>> defaultFBList = new ArrayList<HashMap<String, Object>>();
        
    public interface OnGoToNextPageListener{
        public void next(int index);
    }
    
    private OnGoToNextPageListener mOnGoToNextPageListener = null;
    
    private ArrayList<SoftReference<Bitmap>> refreshBitmap = new ArrayList<SoftReference<Bitmap>>();
    
	private Context context;
	
	public FAMISettingMyFamily(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	/**
	 * Has to be called before the other methods: it sets the loading dialog, the controller and
	 * loginId that the task and display methods use, and the dialog stays up until
	 * setFamilyDefaultPic or a failed fetch dismisses it.
	 */
	public void init(FAMISetting.LoadingDialog loadingDialog) {
		this.loadingDialog = loadingDialog;
		this.loadingDialog.show(R.string.setting_myinfo_loading);
		control = new ResultController(this.context,
				"http://api.example/tvservice_api/api/response.php");
		if (FBBoardListItem != null) {
			FBBoardListItem.clear();
		}
		// processView runs before the fetch starts so FBBoardGridView is found before
		// onPostExecute fills it.
		processView();
		loginId = BenQUser.getUsername();
		getFBBoardList();
	}
	
	public void processView(){
		FBBoardGridView = (GridView)findViewById(R.id.families_list);
	}
	
	public void getFBBoardList(){
	    
		mGetFBBoardList = new GetFBBoardList();
		mGetFBBoardList.execute();
	    
	}
	
	/**
	 * Puts the current family board first, then every other board whose FreezeStatus is not Y. For
	 * example, with current board B and entries A (frozen), B, C, the result is B, C. The current
	 * board is added even if frozen, and only its first match is taken.
	 */
	public void resetFBList(){
	    
	    if (newResultList != null){
	        newResultList.clear();
	    }
	    
	    for (int i = 0; i < resultList.size(); i++){
	        HashMap<String, Object> list = resultList.get(i);
	        if (list.get("FBID").toString().equals(BenQUser.getFamilyboardID())){
	            newResultList.add(list);
	            break;
	        }
	        
	    }
	    
	    for (int i = 0; i < resultList.size(); i++){
	        HashMap<String, Object> list = resultList.get(i);
	        if (!list.get("FBID").toString().equals(BenQUser.getFamilyboardID())){
	        	if (list.get("FreezeStatus").toString().equals("Y")){
	        		continue;
	        	}
	            newResultList.add(list);
	        }
	    }
	    
	}
	
	/**
	 * Builds the first grid from board names only, so the list is visible before any thumbnail is
	 * decoded; it also closes the loading dialog.
	 */
	public void setFamilyDefaultPic(){	
	
		if (defaultFBList != null) {
			defaultFBList.clear();
		}
		
		for (int i = 0; i < newResultList.size(); i++) {
			Map list = (Map) newResultList.get(i);
			HashMap<String, Object> map = new HashMap<String, Object>();

			map.put("FBBoardName", list.get("FBName").toString());	

			defaultFBList.add(map);
		}

		FBBoardListItems = new SimpleAdapter(this.context, defaultFBList,
				R.layout.widget_setting_fb_list, new String[] { "FBBoardName"},
				new int[] { R.id.families_name});
		
		FBBoardGridView.setAdapter(FBBoardListItems);
		FBBoardGridView.setOnItemClickListener(new ItemClickListener());
		FBBoardListItems.notifyDataSetChanged();
		this.loadingDialog.dismiss();
	
	}
	
	/**
	 * Rebuilds the grid with names and cached thumbnails. For a file that is missing or cannot be
	 * decoded, BitmapFactory returns null, and that null is stored in the row map.
	 */
	public void setFBBoardList(){
		
		if (FBBoardListItem != null) {
			FBBoardListItem.clear();
		}
		
		for (int i = 0; i < newResultList.size(); i++) {
			Map list = (Map) newResultList.get(i);

			String bigPic = SDCARD_PATH + list.get("FBThumbnailPath").toString();

            Options options = new Options();
            options.inPurgeable = true;
            options.inJustDecodeBounds = false;
            options.inSampleSize = 1;

            // inNativeAlloc is set by reflection because Options may not declare it; if the lookup
            // fails the exception is printed and decoding goes on with the other options.
            try {
	              Field f = Options.class.getField("inNativeAlloc");
	              f.setBoolean(options, true);
            }catch (Exception e) {
	              e.printStackTrace();
            }

			bmp = BitmapFactory.decodeFile(bigPic, options);	
			refreshBitmap.add(new SoftReference<Bitmap>(bmp));
			
			HashMap<String, Object> map = new HashMap<String, Object>();

			map.put("FBBoardName", list.get("FBName").toString());
			map.put("FBBoardPhoto", bmp);

			FBBoardListItem.add(map);
		}

		FBBoardListItems = new SimpleAdapter(this.context, FBBoardListItem,
				R.layout.widget_setting_fb_list, new String[] { "FBBoardName", "FBBoardPhoto"},
				new int[] { R.id.families_name, R.id.families_photo });
		
		FBBoardGridView.setAdapter(FBBoardListItems);
		FBBoardGridView.setOnItemClickListener(new ItemClickListener());
		FBBoardListItems.notifyDataSetChanged();
		
		// SimpleAdapter does not bind a Bitmap to an ImageView by itself, so this binder does it
		// and returns false for other values to keep the default text binding.
		FBBoardListItems.setViewBinder(new SimpleAdapter.ViewBinder() {        	
            	
			@Override
			public boolean setViewValue(View view, Object data, String textRepresentation) {
				if((view instanceof ImageView) & (data instanceof Bitmap)) {
                	ImageView i = (ImageView) view;
                	i.setImageBitmap((Bitmap) data);
                	return true;
				}
				return false;
			}
                
		});
		
	}
	
	public class GetFBBoardList extends AsyncTask<String, Void, Boolean> {
		
		boolean success = false;
		
		@Override
		protected Boolean doInBackground(String... params){
		
			Log.d("getFBBoardList","getFBBoardListTest!!");

			// The listener sets success and the storage credentials, and doInBackground returns
			// success once getMyFBList returns.
			control.getMyFBList(loginId, new ExecuteListener() {
				@Override
				public void executeFinished(int eventCode, HashMap<String, Object> result) {
                if (eventCode == 1){
					
					success = true;
					AccessKeyId = result.get("AccessKeyId").toString();
					SecretAccessKey = result.get("SecretAccessKey").toString();
					SessionToken = result.get("SessionToken").toString();
					BucketName = result.get("BucketName").toString();
						
					// Credentials reach DownloadService before any item is queued below, so the
					// queued downloads can use them.
					DownloadService.setAccesToken(AccessKeyId,
						SecretAccessKey, SessionToken,
						BucketName);
						
					resultList = (ArrayList<HashMap<String, Object>>) result.get("result");
					
					// resetFBList runs right after resultList is replaced, so newResultList
					// matches the fresh data.
					resetFBList();
						
					// Loops over resultList rather than the filtered list, so frozen boards'
					// images are cached too. A file is queued only if it is not already on disk
					// and its path has no .. segment.
					for (int i = 0; i < resultList.size(); i++) {
						String downloadPath = ((HashMap) resultList.get(i)).get(
							"FBThumbnailPath").toString();
						String localPath = SDCARD_PATH + downloadPath;
						String FBID = ((HashMap) resultList.get(i)).get("FBID").toString().toString();

						File file = new File(localPath);
						if (!file.exists() && !hasParentSegment(downloadPath)) {
							Log.d(TAG, "downloadPath :" + downloadPath);
							DownloadService.addDownloadItem(downloadPath,
								localPath, "0", 0, FBID);
						}
						
						String QRdownloadPath = ((HashMap) resultList.get(i)).get(
							"QRThumbnailPath").toString();
						String QRlocalPath = SDCARD_PATH + QRdownloadPath;
						File QRfile = new File(QRlocalPath);
						if (!QRfile.exists() && !hasParentSegment(QRdownloadPath)) {
							Log.d(TAG, "QRdownloadPath :" + QRdownloadPath);
							DownloadService.addDownloadItem(QRdownloadPath,
								QRlocalPath, "0", 0, FBID);
						}
					}
				}else{
					success = false;
				}
				}
			});
			return success;
		}
		
		@Override
		protected void onPostExecute(final Boolean success){
			super.onPostExecute(success);
			if (success){
				Log.d(TAG, "getFBBoardList Success!!");
				
				setFamilyDefaultPic();

				// Rebuilds the grid only when the queue size is 0 or 1, so earlier completion or
				// failure messages leave the name-only grid in place.
				Handler temp = new Handler() {
					public void handleMessage(Message msg) {
						// what: 2 = download completed, 4 = download failed
						if (msg.what == 2) {
							Log.d(TAG, "DownLoadListSize: "
									+ DownloadService.getDownloadListSize());
							Log.d(TAG, "DownLoadList: " + msg.obj);
							if (DownloadService.getDownloadListSize() == 1
									|| DownloadService.getDownloadListSize() == 0) {
								Log.d(TAG, "Download COMPLETED_EVENT");	

								setFBBoardList();
							}
						} else if (msg.what == 4) {
							if (DownloadService.getDownloadListSize() == 1
									|| DownloadService.getDownloadListSize() == 0) {
								Log.d(TAG, "Download FAILED_EVENT");		

								setFBBoardList();
							}
						}

						super.handleMessage(msg);
					}
				};
				// The handler is registered before the service is started below, so it is in place
				// for the first download result.
				DownloadService.setThumbnail_Service_Handler(temp);
				
				// An empty queue means every image is already cached, so the thumbnails are shown
				// at once without starting the service.
				if (DownloadService.getDownloadListSize() == 0) {
					Log.d(TAG,
							"DownloadService.getDownloadListSize() == 0 go to setFBBoardList()");	

					setFBBoardList();
				} else {
					Log.d(TAG, "DownloadService start!!");
					Intent intent = new Intent(context,
							DownloadService.class);
					context.startService(intent);
				}	
			}else{
				Log.d(TAG, "getFBBoardList Fail!!");
				loadingDialog.dismiss();
			}
		}
	}
	
	public void setOnGoToNextPageListener(OnGoToNextPageListener Listener){
        mOnGoToNextPageListener = Listener;
    }
	
	/**
	 * Splits on forward or back slashes and reports whether any segment is exactly two dots; for
	 * example a/../b gives true and a/..b gives false. This keeps a server path from resolving
	 * above SDCARD_PATH.
	 */
	private static boolean hasParentSegment(String path) {
		for (String part : path.split("[/\\\\]")) {
			if (part.equals("..")) {
				return true;
			}
		}
		return false;
	}
	
	public class ItemClickListener implements AdapterView.OnItemClickListener {
			
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// position indexes newResultList directly, which holds because both adapters were
			// built from it in the same order.
			Map list = (Map)newResultList.get((int) position);		
				
			FamilyBoardSelect.setSelectFBItemId(position);
			FamilyBoardSelect.setFBTotalCount(newResultList.size());
			FamilyBoardSelect.setFBId(list.get("FBID").toString());
			FamilyBoardSelect.setFBName(list.get("FBName").toString());
			FamilyBoardSelect.setAdminLoginId(list.get("AdminLoginID").toString());
			FamilyBoardSelect.setFBPath(list.get("FBThumbnailPath").toString());
			// The space values go through Double.parseDouble, which throws NumberFormatException
			// if the stored text is not a number.
			FamilyBoardSelect.setTotalSpace(Double.parseDouble(list.get("TotalSpace").toString()));
			FamilyBoardSelect.setFreeSpace(Double.parseDouble(list.get("FreeSpace").toString()));
			FamilyBoardSelect.setFBCode(list.get("FBCode").toString());
			FamilyBoardSelect.setQRPath(list.get("QRThumbnailPath").toString());
			// The page listener is called only after FamilyBoardSelect is filled, and it must have
			// been set through setOnGoToNextPageListener before any tap.
			mOnGoToNextPageListener.next(position);	
				
		}
			
	}
	
}

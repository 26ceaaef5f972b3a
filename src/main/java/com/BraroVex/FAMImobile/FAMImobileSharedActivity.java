/*
 * Takes a file shared from another app, or handed back after sign-in, shows the family board's
 * folders in a grid, and queues the file for upload into the one folder the user picks. onCreate
 * turns the intent into a local path in filePath. If the user is not logged in, it forwards that
 * path to SignInActivity with ACTION_FAMI_SHARED; otherwise it builds the grid and lists the board
 * root through FileListTask. FileListListener keeps only folder entries and replaces resultList on
 * the UI thread. A worker thread then asks for cover images of folders that have no thumbnail, and
 * FolderPicListener writes them back through folderPosition. itemClick keeps a single selection
 * index in select, which okClick turns into a target path before handing the file, with EXIF GPS
 * for images, to UploadService.
 */
package com.BraroVex.FAMImobile;

import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import cn.jpush.android.api.InstrumentedActivity;

import com.BraroVex.FAMImobile.SignInActivity.SignInActivity;
import com.BraroVex.FAMImobile.api.ResultController;
import com.BraroVex.FAMImobile.api.event.ExecuteListener;
import com.BraroVex.FAMImobile.api.service.UploadService;
import com.BraroVex.FAMImobile.common.BenQUser;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

public class FAMImobileSharedActivity extends InstrumentedActivity {

	/**
	 * Read back in onCreate: an intent with this action carries the local file path in its "path"
	 * extra, which is how the sign-in redirect returns the path here.
	 */
	public final static String ACTION_FAMI_SHARED = "com.benq.fami.shared";
	
	private final String TAG = "FAMImobileSharedActivity";
	
	private Intent imageReturnedIntent = null;
	
	private RelativeLayout loading;
	
	/**
	 * Local filesystem path of the shared file as resolved in onCreate; stays null when the
	 * content query yields no row, and okClick then does nothing beyond finishing.
	 */
	private String filePath;

	private FAMImobileSharedAdapter adapter;
	
	private ResultController resultController;
	
	private Resources resources;
	
	private GridView gv;
	
	private ImageButton back, ok;
	
	/**
	 * Backing list shared with the grid adapter, holding only folder records from the server
	 * ("Path", "ThumbnailPath", "InnerCount" and so on); "check_key" marks the selected row.
	 */
	private ArrayList<HashMap<String, Object>> resultList;
	
	/**
	 * Maps a folder's full "Path" to its row index so thumbnail replies can be placed in the right
	 * row; cleared and rebuilt on every listing.
	 */
	private HashMap<String, Integer> folderPosition;
	
	/**
	 * Joins several relative folder paths into the single string sent to getFBFolderImg.
	 */
	private final String divide = "::";
	
	private final String N = "N", E = "E", NEGATIVE = "-", NULL = "", COMMA = ",";
	
	private final String IMAGE = "image", CONTENT = "content://", FILE = "file://";
	
	/**
	 * Evaluated once per activity instance from the user state at that moment; it is cut out of
	 * folder paths to make them relative to the board.
	 */
	private final String BoardLoc = BenQUser.getAdminLoginID() + "/familyboard/" + BenQUser.getFamilyboardID();
	
	private final String FOLDER = "_folder";
	
	private View.OnClickListener backClick = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			finish();
		}
	};
	
	private View.OnClickListener okClick = new View.OnClickListener() {
		
		@Override
		public void onClick(View paramView) {
			// With nothing selected the button is ignored; otherwise the activity finishes first
			// and the upload carries on in UploadService.
			if (select != NO_SELECT) {
				finish();
				if (filePath == null) {
					return;
				}
				File file = new File(filePath);
				
				// Files under the app's own data directory are never queued.
				if(file.exists() && !isInsideAppData(file)) {
					
					try {
						final String source = file.getAbsolutePath();
						// The selected folder's "Path" ends with "/", so the file name is appended
						// directly.
						String targe = adapter.getItem(select).get("Path") + file.getName();
						String filesize = String.valueOf(file.length());
						String familyBoardID = BenQUser.getFamilyboardID();
						String memberID = BenQUser.getMemberId();
						String latitude = NULL, longitude = NULL; 
						// lastModified is in milliseconds and the capture date is sent in seconds,
						// e.g. 1500000000123 becomes "1500000000".
						String CaptureDate = String.valueOf(file.lastModified()/1000L); 
						String localPath = source;
						String filePath = targe;
						String filename = "file";
						String desFullPath;
						boolean owner = true;
						int upload_way = 0;
						Log.i(TAG, "ready upload " + source);
						// Extension including the dot, e.g. ".JPG" for "/sdcard/DCIM/a.JPG". A
						// name with no dot makes substring throw, and the outer catch then drops
						// the upload.
						String extention = source.substring(source.lastIndexOf(".") , source.length());
						String mimeType = MimeTypeMap.getFileExtensionFromUrl(source.replace(extention, extention.toLowerCase()));
						Log.e(TAG, "mimetype = " + mimeType);
						if (mimeType == null || mimeType.equals(NULL)) {
							mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(source.substring(source.lastIndexOf(".") + 1 , source.length()).replace(extention, extention.toLowerCase()));
						} else {
							mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(mimeType);
						}
						// Keeps only the last folder segment, e.g. "a/b/photos/" becomes
						// "/a/b/photos/", then "/a/b/photos", then "/photos/", so desFullPath is
						// "/photos/a.JPG".
						String displayname =  "/" + adapter.getItem(select).get("Path");
						displayname = displayname.substring(0, displayname.length() - 1);
						displayname = displayname.substring(displayname.lastIndexOf("/"), displayname.length()) + "/";
						desFullPath = displayname + file.getName();
						
						// Only image types are searched for GPS; any other type is uploaded with
						// empty coordinates.
						if (mimeType.contains(IMAGE)) {
							try {
							ExifInterface exif = new ExifInterface(source);
							String[] exif_gps = new String[4];
							exif_gps[0] = exif.getAttribute(ExifInterface.TAG_GPS_LATITUDE);
							exif_gps[1] = exif.getAttribute(ExifInterface.TAG_GPS_LATITUDE_REF);
							exif_gps[2] = exif.getAttribute(ExifInterface.TAG_GPS_LONGITUDE);
							exif_gps[3] = exif.getAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF);
							if (exif_gps[0] != null && exif_gps[1] != null && 
									exif_gps[2] != null && exif_gps[3] != null) {
								// EXIF stores degrees, minutes and seconds as "num/den" rationals
								String[] latitude_ = exif_gps[0].split(COMMA);
								String[] longitude_ = exif_gps[2].split(COMMA);
								double[] latitude_d = new double[3];
								double[] longitude_d = new double[3];
								// Each rational is split on "/" and divided, e.g.
								// "25/1,2/1,3000/100" gives 25, 2 and 30, so 25 + 2/60 + 30/3600 =
								// 25.041666…
								String[] latitude_0 = latitude_[0].split("/");
								String[] latitude_1 = latitude_[1].split("/");
								String[] latitude_2 = latitude_[2].split("/");
								latitude_d[0] = Double.valueOf(latitude_0[0]) / Double.valueOf(latitude_0[1]);
								latitude_d[1] = Double.valueOf(latitude_1[0]) / Double.valueOf(latitude_1[1]);
								latitude_d[2] = Double.valueOf(latitude_2[0]) / Double.valueOf(latitude_2[1]);
								
								String[] longitude_0 = longitude_[0].split("/");
								String[] longitude_1 = longitude_[1].split("/");
								String[] longitude_2 = longitude_[2].split("/");
								longitude_d[0] = Double.valueOf(longitude_0[0]) / Double.valueOf(longitude_0[1]);
								longitude_d[1] = Double.valueOf(longitude_1[0]) / Double.valueOf(longitude_1[1]);
								longitude_d[2] = Double.valueOf(longitude_2[0]) / Double.valueOf(longitude_2[1]);
								
								// Any reference other than "N" (for longitude, other than "E") is
								// taken as south or west and gets a leading minus sign.
								if (exif_gps[1].equals(N)) {
									latitude = String.valueOf(latitude_d[0] + latitude_d[1] / 60 + latitude_d[2] / 3600);
								} else {
									latitude = NEGATIVE + String.valueOf(latitude_d[0] + latitude_d[1] / 60 + latitude_d[2] / 3600);
								}
								if (exif_gps[3].equals(E)) {
									longitude = String.valueOf(longitude_d[0] + longitude_d[1] / 60 + longitude_d[2] / 3600);
								} else {
									longitude = NEGATIVE + String.valueOf(longitude_d[0] + longitude_d[1] / 60 + longitude_d[2] / 3600);
								}
								Log.e(TAG, latitude + COMMA + longitude);
							}
							} catch (Exception ex) {
								// A malformed tag, such as fewer than three parts or a non-numeric
								// value, resets both coordinates so the upload still goes ahead
								// without a location.
								Log.w(TAG, "GPS data unreadable for " + source, ex);
								latitude = NULL;
								longitude = NULL;
							}
						}
						// addFBUploadItem is static, so the item is queued on the class right
						// after the service start is requested.
						Intent intent = new Intent();
				        intent.setClass(FAMImobileSharedActivity.this, UploadService.class);
				        startService(intent);
				        UploadService.addFBUploadItem(familyBoardID, filesize, memberID, latitude, longitude, CaptureDate, localPath, filePath, filename, desFullPath, mimeType, owner, upload_way);
					} catch (Exception e) {
						e.printStackTrace();
						return ;
					}
				}
			}
		}
	};
	
	/**
	 * Canonical paths resolve ".." and symbolic links before the prefix test, and the trailing
	 * separator stops a sibling directory whose name merely begins with the data directory's name
	 * from matching; if resolution fails the file counts as inside and is skipped.
	 */
	private boolean isInsideAppData(File file) {
		try {
			String dataDir = new File(getApplicationInfo().dataDir).getCanonicalPath() + File.separator;
			return file.getCanonicalPath().startsWith(dataDir);
		} catch (IOException e) {
			return true;
		}
	}
	
	private final int NO_SELECT = -1;
	private int select = NO_SELECT;
	/**
	 * Single-choice toggle: tapping the selected row clears it, and tapping another row unchecks
	 * the previous one and marks the new one. cbCacth and select are set and cleared together.
	 */
	private AdapterView.OnItemClickListener itemClick = new AdapterView.OnItemClickListener() {
		
		private CheckBox cbCacth;
		
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Log.i(TAG, "select=" + select + " position=" + position);
			
			if (select == position) {
				HashMap<String, Object> hash_all_map = resultList.get(select);
				FAMImobileSharedActivity.this.adapter.getClass();
				hash_all_map.remove("check_key");
				cbCacth.setChecked(false);
				cbCacth = null;
				select = NO_SELECT;
				return;
			} else {
				if (cbCacth != null) {
					HashMap<String, Object> hash_all_map = resultList.get(select);
					FAMImobileSharedActivity.this.adapter.getClass();
					hash_all_map.remove("check_key");
					cbCacth.setChecked(false);
				}
				HashMap<String, Object> hash_map = resultList.get(position);
				FAMImobileSharedActivity.this.adapter.getClass();
				hash_map.put("check_key", true);
				CheckBox nowCheck = (CheckBox) view.findViewById(R.id.cb_share_item);
				nowCheck.setChecked(true);
				cbCacth = nowCheck;
				select = position;
			}
			
		}
	};
	   
	/**
	 * ACTION_SEND reads EXTRA_STREAM: content URIs are resolved through the MediaStore DATA
	 * column, file URIs through getPath, and any other scheme finishes the activity.
	 * ACTION_FAMI_SHARED reads the "path" extra directly.
	 */
	@Override
	public void onCreate(final Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    imageReturnedIntent = getIntent();
	    if (imageReturnedIntent != null) {
	    	if (imageReturnedIntent.getAction().equals(Intent.ACTION_SEND)) {
	        	Uri selectedImage = (Uri)imageReturnedIntent.getParcelableExtra(Intent.EXTRA_STREAM);
				Log.e(TAG, "URI = " + selectedImage);
				if (selectedImage.toString().startsWith(CONTENT)) {
					String[] filePathColumn = { MediaStore.Images.Media.DATA };

					Cursor cursor = null;
					try {
						// Only the first column of the first row is used, and the cursor is closed
						// in finally even if the query throws.
						cursor = getContentResolver().query(selectedImage,
								filePathColumn, null, null, null);
						if (cursor != null && cursor.getCount() > 0) {
							cursor.moveToFirst();
							filePath = cursor.getString(0);
						}
					} catch (RuntimeException e) {
						Log.e(TAG, "query failed", e);
					} finally {
						if (cursor != null) {
							cursor.close();
						}
					}
				} else if (selectedImage.toString().startsWith(FILE)) {
					filePath = selectedImage.getPath();
				} else {
					
					// finish() does not end this method, so the login check below still runs with
					// filePath null.
					finish();
				}
			} else if (imageReturnedIntent.getAction().equals(ACTION_FAMI_SHARED)) {
				filePath = imageReturnedIntent.getStringExtra("path");
				Log.d(TAG, "filePath = " + filePath);
			}
	    }
	    Log.d(TAG, "BenQUser.isLogin() = " + BenQUser.isLogin());
	    if (BenQUser.isLogin()) {	
		      setContentView(R.layout.layout_family_board_shared);
		      init();
		      adapter.getClass();
			  chagePath("/");
	    } else {
	    	Intent intent = new Intent();
	    	intent.setAction(ACTION_FAMI_SHARED);
	    	intent.setClass(this, SignInActivity.class);
			intent.putExtra("path", filePath);
			startActivity(intent);
			finish();
	    }
  }
  
  /**
   * Must run before chagePath and before any listener can fire, since they all use loading,
   * adapter and resultList.
   */
  private void init() {
	  View view = findViewById(R.id.include_share_photo);
	  back = (ImageButton) findViewById(R.id.imgbtn_share_action_bar_back);
	  ok = (ImageButton) findViewById(R.id.cb_share_action_bar_ok);
	  gv = (GridView) view.findViewById(R.id.gallery_gridView);
	  loading = (RelativeLayout) findViewById(R.id.share_progressbar);
	  resources = getResources();
	  resultController = new ResultController(this, "http://media-service.example/tvservice_api/api/response.php");
	  resultList = new ArrayList<HashMap<String,Object>>();
	  adapter = new FAMImobileSharedAdapter(this, resultList);
	  back.setOnClickListener(backClick);
	  ok.setOnClickListener(okClick);
	  gv.setOnItemClickListener(itemClick);
	  gv.setAdapter(adapter);
  }
  
  /**
   * Shows the spinner, makes the path end with "/" (so "/photos" becomes "/photos/"), and starts a
   * listing with the board id, the path and the fixed "2" and "-1" arguments.
   */
  private void chagePath(String path) {
	  showLoading(true);
	  adapter.getClass();
	  if (!path.endsWith("/")) {
	  	adapter.getClass();
	  	path = String.valueOf(path) + "/";
	  }
	  new FileListTask().execute(new String[] {BenQUser.getFamilyboardID(), path, "2", "-1"});
  }
  
  @Override
  public void onStop() {
  	super.onStop();
  	if (adapter != null) {
  		adapter.onStop();
  	} 
  }
  
  
	private void showLoading(boolean flag) {
		if (flag) {
			loading.setVisibility(View.VISIBLE);
		} else {
			loading.setVisibility(View.GONE);
		}
	}
	
	
	/**
	 * Back is swallowed while the spinner shows; otherwise it goes through the back button, which
	 * finishes the activity.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Log.i(TAG, "keyCode=" + keyCode);
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			if (loading.getVisibility() == View.GONE) {
				back.performClick();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * getFBFileList runs on the background thread, and the flag is read as soon as it returns, so
	 * the task reports success only if the listener has already run by then.
	 */
	class FileListTask extends AsyncTask<String, Void, Boolean> {
		
		private FileListListener fileList; 

		@Override
		protected Boolean doInBackground(String... params) {
			resultController.getFBFileList(params[0], params[1], params[2], params[3], fileList = new FileListListener());
			return fileList.getEventCode(); 
		}
		
		@Override
	    protected void onPostExecute(Boolean result) {
			// The adapter is refreshed only on success, but the spinner is hidden either way.
			super.onPostExecute(result);
			if (result) {
				adapter.notifyDataSetChanged();
			}
			showLoading(false);
		}
	}
	
	class FileListListener implements ExecuteListener {

		private boolean event = false;
		@SuppressWarnings("unchecked")
		@Override
		public void executeFinished(int eventCode, HashMap<String, Object> hash_map) {
			// Success needs both eventCode 1 and a "ResultCode" of 1; every other outcome falls
			// through to clearing the grid.
			if (eventCode == 1) {
				Log.i(TAG, "FileListListener=EVENT_RESULT_OK");
				if (hash_map != null) {
					int result = (Integer) hash_map.get("ResultCode");
					if (result == 1) {
						final ArrayList<HashMap<String, Object>> folders = new ArrayList<HashMap<String, Object>>();
						ArrayList<HashMap<String, Object>> tmp = (ArrayList<HashMap<String, Object>>) hash_map.get("result");
						for (HashMap<String, Object> hash : tmp) {
							// Only entries whose MimetypeGroup is "_folder" are kept, so plain
							// files never show up in the grid.
							if (hash.get("MimetypeGroup").toString().equals(FOLDER)) {
								folders.add(hash);
							}
						}
						// resultList is changed only on the UI thread because the adapter reads it
						// there.
						runOnUiThread(new Runnable() {
							public void run() {
								resultList.clear();
								resultList.addAll(folders);
								adapter.notifyDataSetChanged();
							}
						});
						
						new Thread(new Runnable() {
							
							@Override
							public void run() {
								String folderPic = null;
								// This local list shadows the field, so the loop reads the same
								// folders list that was copied into resultList, with the same
								// order and indices.
								ArrayList<HashMap<String, Object>> resultList = folders;
								if (folderPosition == null) {
									folderPosition = new HashMap<String, Integer>();
								} else {
									folderPosition.clear();
								}

								// Collect folders without a thumbnail so their cover images can be requested
								for(int i = 0 ; i < resultList.size() ; i++){
									String originPath = (String) resultList.get(i).get("ThumbnailPath");
									// Only folders with no thumbnail and a positive "InnerCount"
									// (a numeric string) need a cover image requested.
									if(originPath.equals("") 
											&& Integer.valueOf((String) resultList.get(i).get("InnerCount")) > 0  ){										
										
										String Path = (String) resultList.get(i).get("Path");
										// With Path set to BoardLoc + "/trip/", the slash is cut
										// and BoardLoc removed, giving "/trip/"; two such folders
										// make "/trip/::/party/".
										Path =  Path.substring(0, Path.length() - 1);
										Path = String.valueOf(Path.replace(BoardLoc, "")) + "/";
										// Keyed by the full original Path, which FolderPicListener
										// matches against "FolderPath" in the reply.
										folderPosition.put((String)resultList.get(i).get("Path"), i);
										if (folderPic != null) {
											folderPic += divide + Path;
										} else {
											folderPic = Path;	
										}
										
									}
								}
								
								if ( folderPic != null ){
									resultController.getFBFolderImg(BenQUser.getFamilyboardID(), folderPic, new FolderPicListener());
								}
							}
						}).start();
						// The flag is set before the UI update and thumbnail thread finish, since
						// both run asynchronously.
						event = true;
						return;
					} 
					
				}
				return;
			} else if (eventCode == 2) {
				Log.i(TAG, "FileListListener=EVENT_RESULT_ERROR");
			} else if (eventCode == 4) {
				Log.i(TAG, "FileListListener=EVENT_RESULT_JSON_PARSING_ERROR");
			} else if (eventCode == 5) {
				Log.i(TAG, "FileListListener=EVENT_RESULT_NO_JSON_DATA_ERROR");
			} else {
				Log.i(TAG, "FileListListener=ERROR");
			}

			// Any failure empties the grid on the UI thread; resultList is only created here if
			// init never ran.
			if (resultList == null) {
				resultList = new ArrayList<HashMap<String, Object>>();
			} else {
				runOnUiThread(new Runnable() {
					public void run() {
						resultList.clear();
						adapter.notifyDataSetChanged();
					}
				});
			}
			
		}
		
		public boolean getEventCode() {
			return event;
		}
		
	}

	/**
	 * Each reply entry with a non-empty thumbnail whose "FolderPath" is in folderPosition updates
	 * that row of resultList, and the grid is refreshed once afterwards. Error codes are only
	 * logged, leaving the grid as it was.
	 */
	class FolderPicListener implements ExecuteListener{

		@SuppressWarnings("unchecked")
		@Override
		public void executeFinished(int eventCode, HashMap<String, Object> result) {
			if (eventCode == 1) {
				Log.i(TAG, "FolderPicListener=EVENT_RESULT_OK");
				if (result != null) {
					int result_code = (Integer) result.get("ResultCode");
					if (result_code == 1) {
						final ArrayList<HashMap<String, Object>> tmp = (ArrayList<HashMap<String, Object>>) result.get("result");
						runOnUiThread(new Runnable() {
							public void run() {
								for (int i = 0; i < tmp.size(); i++) {
									String imgPath = (String) tmp.get(i).get("ThumbnailPath");
									if(!imgPath.equals("") && imgPath.length() != 0){
										if(folderPosition.get((String)tmp.get(i).get("FolderPath")) != null){
												resultList.get(folderPosition.get((String)tmp.get(i).get("FolderPath"))).put("ThumbnailPath", imgPath);
										}
									}
								}
								adapter.notifyDataSetChanged();
							}
						});
						return;
					}
				}
			} else if (eventCode == 2) {
				Log.i(TAG, "FolderPicListener=EVENT_RESULT_ERROR");
			} else if (eventCode == 4) {
				Log.i(TAG, "FolderPicListener=EVENT_RESULT_JSON_PARSING_ERROR");
			} else if (eventCode == 5) {
				Log.i(TAG, "FolderPicListener=EVENT_RESULT_NO_JSON_DATA_ERROR");
			}
		}		
	}
}

/*
 * Routes a tapped push notification to the screen it names, switching the active board first when
 * the notification belongs to another one. onReceive stores the notification's board id in
 * changeFB_ID, which the login listener later matches against. A switch runs three tasks in turn,
 * each started from the previous one's onPostExecute: board login, then access token fetch with
 * credential save, then a photo-bar fetch that queues thumbnails. Every path ends in
 * toNotificationDetail, which picks the activity from the content type.
 */
package com.BraroVex.FAMImobile.common;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.BraroVex.FAMImobile.Message.FamilyBoardMessage;
import com.BraroVex.FAMImobile.R;
import com.BraroVex.FAMImobile.VideoPlayer.FamilyBoardVideoPlayer;
import com.BraroVex.FAMImobile.api.ResultController;
import com.BraroVex.FAMImobile.api.event.ExecuteListener;
import com.BraroVex.FAMImobile.api.service.DownloadService;
import com.BraroVex.FAMImobile.push.PushReceiver;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationReceiver extends BroadcastReceiver 
{
	private static final String TAG = "NotificationReceiver";
	/**
	 * Board id from the opened notification; set in onReceive before ChangeBoard runs, and read by
	 * both ChangeBoard and LoginBoard.
	 */
	private String changeFB_ID;

	@Override
	public void onReceive(Context context, Intent intent) 
	{
	        Bundle extras = intent.getExtras();
	        Log.d(TAG, "onReceive - " + intent.getAction() + ", extras: " + PushReceiver.printBundle(extras));
		
	        if (intent.getAction().equals("com.BraroVex.NotificationOpen")) 
	        {
	    		JSONObject json;
				// The JSON under JPush's extra key must hold a "fid" string; any failure, a
				// missing key included, drops the broadcast without opening anything.
				try {
					json = new JSONObject(extras.getString(JPushInterface.EXTRA_EXTRA));
					changeFB_ID = json.getString("fid");
				} catch (Exception e) {
					e.printStackTrace();
					return;
				}

				if (changeFB_ID.equals(BenQUser.getFamilyboardID()))
				{
					toNotificationDetail(context, extras, false);
				}
				else  // 点选不同 Familyboard 通知导致 App 切换 Familyboard
				{
					ChangeBoard mChangeBoard = new ChangeBoard();
					mChangeBoard.execute(context, extras);
				}
		
	        }
	        else if(intent.getAction().equals("com.BraroVex.OldActivityClose"))
	        {
				// The context is cast to Activity, so this action works only when it arrives with
				// an Activity context.
				Activity a=(Activity) context;
				a.finish();
	        }
	}
	
	
	/**
	 * First step of a board switch; params are the Context and the notification bundle. It logs
	 * into changeFB_ID with the stored credentials, and on success hands the same controller to
	 * AccessTokenTask.
	 */
	class ChangeBoard extends AsyncTask<Object, Void, Boolean> 
	{
		private Context context;
		private Bundle bundle;
		private ResultController controller;

		@Override
		protected Boolean doInBackground(Object... params) 
		{
			context = (Context) params[0];
			bundle = (Bundle) params[1];
			controller = new ResultController(context, "http://vod.example/tvservice_api/api/response.php");
			LoginBoard loginBoard = new LoginBoard();
			// The flag is read as soon as FBlogin returns, so it reflects the reply only if the
			// controller has called executeFinished by then.
			controller.FBlogin(BenQUser.getUsername(), BenQUser.getPassword(), changeFB_ID, loginBoard);
			return loginBoard.getEventCode();
		}

		@Override
		protected void onPostExecute(Boolean result) 
		{
			super.onPostExecute(result);
			
			// On failure only a toast is shown, and the notification's target never opens.
			if (result)
				new AccessTokenTask().execute(context, bundle, controller);
			else
			{
				CenterToast.makeText(context, context.getResources().getString(R.string.fb_change_fb_fail));
			}
		}
	}


	/**
	 * Login reply listener; event becomes true only when the reply lists an entry whose FBID
	 * equals changeFB_ID, and that entry is copied into the user state.
	 */
	class LoginBoard implements ExecuteListener
	{
		private boolean event = false;

		@Override
		public void executeFinished(int eventCode, HashMap<String, Object> result) 
		{
			HashMap<String, Object> hash;
			ArrayList<HashMap<String, Object>> fileList;

			// Code 1 is the OK result; 2, 4 and 5 are only logged by name, and every code but 1
			// leaves event false.
			if (eventCode == 1) 
			{
				Log.i(TAG, "LoginBoard = EVENT_RESULT_OK");

				if (result != null &&
					(Integer)result.get("ResultCode") == 1)
				{
					// FBCount bounds the loop, so the "result" list must hold at least that many
					// entries; a count of 0 logs an error and leaves event false.
					int FBCount = Integer.parseInt(result.get("FBCount").toString());
					if (FBCount > 0)
					{
						fileList = (ArrayList<HashMap<String, Object>>) result.get("result");

						for (int i=0 ; i<FBCount ; i++)
						{
							hash = fileList.get(i);
							if (changeFB_ID.equals(hash.get("FBID").toString()))
							{
								BenQUser.setAdminLoginID(hash.get("AdminLoginID").toString());
								BenQUser.setFBName(hash.get("FBName").toString());
								BenQUser.setIsAdmin(hash.get("IsAdmin").toString());
								BenQUser.setFBFreeSpace(hash.get("FreeSpace").toString());
								BenQUser.setFBTotalSpace(hash.get("TotalSpace").toString());
								// The active board id changes here, and the later steps read it
								// through getFamilyboardID.
								BenQUser.setFamilyboardID(hash.get("FBID").toString());

								// Only an exact "Y" turns on both view-only and frozen mode; any
								// other value, lowercase "y" included, turns both off.
								String freezeStatus = hash.get("FreezeStatus").toString();
								BenQUser.setViewOnlyMode(
									(freezeStatus.equals("Y") ? true : false));
								BenQUser.setFreeze(freezeStatus.equals("Y"));
								Log.d(TAG, "freezeStatus = " + (freezeStatus.equals("Y") ? "True" : "false"));

								event = true;
								break;
							}
						}
					}
					else Log.i(TAG, "LoginBoard = ERROR");
					
				}
			} 
			else if (eventCode == 2) 
			{
				Log.i(TAG, "LoginBoard = EVENT_RESULT_ERROR");
			} 
			else if (eventCode == 4) 
			{
				Log.i(TAG, "LoginBoard = EVENT_RESULT_JSON_PARSING_ERROR");
			} 
			else if (eventCode == 5) 
			{
				Log.i(TAG, "LoginBoard = EVENT_RESULT_NO_JSON_DATA_ERROR");
			}
			else Log.i(TAG, "LoginBoard = ERROR");
		}

		public boolean getEventCode() {
			return event;
		}
	}


	/**
	 * Second step; params are the Context, the bundle and ChangeBoard's controller, and the token
	 * is requested for the board LoginBoard just made active.
	 */
	public class AccessTokenTask extends AsyncTask<Object, Void, Boolean>
	{		
		private Bundle bundle;
		private Context context;
		private ResultController controller;

		@Override
		protected Boolean doInBackground(Object... params) 
		{
			context = (Context) params[0];
			bundle = (Bundle) params[1];
			controller = (ResultController) params[2];

			AccessToken accessToken = new AccessToken();
			controller.getFBAccessToken(BenQUser.getFamilyboardID(), BenQUser.getUsername(), 
					BenQUser.getPassword(), "5400", accessToken);

			return accessToken.getEventCode();
		}

		@Override
		protected void onPostExecute(Boolean result) 
		{
			super.onPostExecute(result);
			if (result) //AccessToken Sucessed
			{
				SharedPreferences SaveAccuntData = context.getSharedPreferences("SaveAccount", 0);
				SharedPreferences.Editor SaveAccuntEditor = SaveAccuntData.edit();
				// Credentials are rewritten only when a non-empty "SaveAccount" entry exists;
				// username, password and the new board id are joined with "&&&", passed through
				// AESEncryptor.encrypt and stored under two keys.
				if (!SaveAccuntData.getString("SaveAccount" , "").equals(""))
				{
					String tempAESRebootStr = BenQUser.getUsername() + "&&&" + BenQUser.getPassword() + "&&&" + BenQUser.getFamilyboardID();
					String setAESRebootStr = "";
					try {setAESRebootStr = AESEncryptor.encrypt("AES_KEY_PLACEHOLDER", tempAESRebootStr);} catch (Exception e) {Log.v(TAG, "setAESRebootStr   ERROR");}

					SaveAccuntEditor.putString("SaveAccount", setAESRebootStr);
					SaveAccuntEditor.putString("LastUseUser", setAESRebootStr);
					SaveAccuntEditor.commit();
				}

				// The last argument is the current time in whole seconds, e.g. 12345678 ms becomes
				// "12345", used as the end date of the photo-bar query.
				GetPhotobarTask mGetPhotobarTask = new GetPhotobarTask();
				mGetPhotobarTask.execute(
						context,
						bundle,
						controller,
						BenQUser.getFamilyboardID(), 
						String.valueOf(System.currentTimeMillis() / 1000)
					);
			} 
			else  //AccessToken Fail
			{
				CenterToast.makeText(context,context.getResources().getString(R.string.fb_change_fb_fail));
			}
		}
	}

	/**
	 * Token reply listener; on ResultCode 1 it passes seven reply fields to setFBAccessToken in
	 * one call and sets event.
	 */
	class AccessToken implements ExecuteListener
	{
		private boolean event = false;

		@Override
		public void executeFinished(int eventCode, HashMap<String, Object> result) 
		{
			if (eventCode == 1) 
			{
				Log.i(TAG, "AccessToken = EVENT_RESULT_OK");
				
				if (result != null &&
						(Integer)result.get("ResultCode") == 1)
				{
					String MemberId = result.get("MemberId").toString();
					String IsAdmin = result.get("IsAdmin").toString();
					
					String SessionToken = result.get("SessionToken").toString();
					String AccessKeyId = result.get("AccessKeyId").toString();
					String SecretAccessKey = result.get("SecretAccessKey").toString();
					String Expiredate = result.get("Expiredate").toString();
					String PrefixPath = result.get("PrefixPath").toString();

					BenQUser.setFBAccessToken(MemberId, IsAdmin, SessionToken, AccessKeyId, SecretAccessKey, Expiredate, PrefixPath);

					event = true;
				}
			} 
			else if (eventCode == 2) 
			{
				Log.i(TAG, "AccessToken = EVENT_RESULT_ERROR");
			} 
			else if (eventCode == 4) 
			{
				Log.i(TAG, "AccessToken = EVENT_RESULT_JSON_PARSING_ERROR");
			} 
			else if (eventCode == 5) 
			{
				Log.i(TAG, "AccessToken = EVENT_RESULT_NO_JSON_DATA_ERROR");
			}
			else Log.i(TAG, "AccessToken = ERROR");
		}

		public boolean getEventCode() {
			return event;
		}
	}



	/**
	 * Third step; params are Context, bundle, controller, board id and end date in that order, and
	 * the notification target opens afterwards whatever the fetch returned.
	 */
	public class GetPhotobarTask extends AsyncTask<Object, Void, Boolean>
	{		
		private Bundle bundle;
		private Context context;
		private String edate;
		private String familyboardID;
		private ResultController controller;

		@Override
		protected Boolean doInBackground(Object... params) 
		{
			context = (Context) params[0];
			bundle = (Bundle) params[1];
			controller = (ResultController) params[2];
			familyboardID = (String) params[3];
			edate = (String) params[4];

			GetPhotobarListener mGetPhotobarListener = new GetPhotobarListener(context);
			controller.getPhotoBar(familyboardID, edate, mGetPhotobarListener);
			return mGetPhotobarListener.getEventCode();
		}

		@Override
		protected void onPostExecute(Boolean result) 
		{
			super.onPostExecute(result);

			toNotificationDetail(context, bundle, true);
		}
	}

	/**
	 * Photo-bar reply listener: queues a thumbnail download for each history entry inside the
	 * cache folder, starts DownloadService when the count is positive, and stores the list in the
	 * user state.
	 */
	class GetPhotobarListener implements ExecuteListener
	{	
		private boolean event = false;
		private Context context;

		public GetPhotobarListener(Context context)
		{
			this.context = context;
		}

		@Override
		public void executeFinished(int eventCode, HashMap<String, Object> result) 
		{
			boolean isNeedDownload = false;
			HashMap<String, Object> hash;
			ArrayList<HashMap<String, Object>> HistoryList;
			int HistoryListCount;

			if (eventCode == 1) 
			{
				Log.i(TAG, "GetPhotobarListener EVENT_RESULT_OK");

				// Any code-1 reply counts as success, set before the count is read, so an empty
				// history is still a success.
				isNeedDownload = false;
				event = true;
				HistoryList = new ArrayList<HashMap<String,Object>>();

				// With a count of 0 the empty list made above is what gets stored, clearing the
				// previous board's list.
				HistoryListCount = Integer.parseInt(result.get("HistoryCount").toString());
				if (HistoryListCount > 0)
				{
					HistoryList = (ArrayList<HashMap<String, Object>>) result.get("historyResult");

					for (int i=0 ; i<HistoryListCount ; i++)
					{
						hash = HistoryList.get(i);

						String size  = hash.get("FileSize").toString();
						// The fixed "600-337.jpg" suffix is appended to the server's
						// ThumbnailPath, and the same relative path joined onto the cache folder
						// gives the local file.
						String downloadthumbnailPath  = hash.get("ThumbnailPath") + "600-337.jpg";
						String localPath = BenQUser.CacheDataPath + downloadthumbnailPath;	

						// An entry that resolves outside the cache folder, for example through
						// "../" segments, is skipped and never queued.
						if (!isInsideFolder(BenQUser.CacheDataPath, localPath))
						{
							Log.i(TAG, "GetPhotobarListener skip path: " + downloadthumbnailPath);
							continue;
						}

						DownloadService.addDownloadItem(
								"",
								downloadthumbnailPath,
								localPath,
								size,
								2
							);
					}
					isNeedDownload = true;
				} 

				if (isNeedDownload)
				{
					Log.i(TAG, "Start Intent to get photoBar pics !!!!");

					Intent intent = new Intent();
					intent.setClass(context, DownloadService.class);
					context.startService(intent);
				}

				BenQUser.setListData(HistoryList);
			} 
			else 
			{
				Log.i(TAG, "GetPhotobarListener EVENT_RESULT_ERROR");
			}
		}
		public boolean getEventCode() {
			return event;
		}
	}

	/**
	 * Canonical paths resolve ".." segments and symlinks first; the target must then start with
	 * the base plus a separator, which rejects /cache2/x for base /cache as well as the base
	 * itself. An I/O error counts as outside.
	 */
	private static boolean isInsideFolder(String base, String path)
	{
		try {
			String basePath = new File(base).getCanonicalPath();
			String targetPath = new File(path).getCanonicalPath();
			String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
			return targetPath.startsWith(prefix);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Chooses the next screen from the JPush content type; every type but "PFF" opens its screen
	 * at once with the whole notification bundle and finishes the receiving Activity.
	 */
	private void toNotificationDetail(Context context, Bundle bundle, boolean isChangeBoard)
	{
		// A missing content type becomes "", which falls through to the live-board branch.
		String type = bundle.getString(JPushInterface.EXTRA_CONTENT_TYPE, "");
		Intent intent;

		if (type.equals("PFF"))  //为影音获取 File List
		{
			NotificationFileListTask fileListTask = new NotificationFileListTask();
			fileListTask.execute(context, bundle);
		}
		else
		{
			if (type.equals("PMF")) //消息
			{
				intent = new Intent(context, FamilyBoardMessage.class);
			}
			else if (type.equals("PEF") || type.equals("PTF")) //行事曆
			{
				// Calendar and live-board targets go through NotificationActivity, which is handed
				// the target class name in the "class" extra.
				intent = new Intent(context, NotificationActivity.class);
				intent.putExtra("class", "com.BraroVex.FAMImobile.Calendar.CalendarActivity");
			}
			else //直播板
			{
				intent = new Intent(context, NotificationActivity.class);
				intent.putExtra("class", "com.BraroVex.FAMImobile.LiveBoard.LiveBoardActivity");
			}

			intent.putExtras(bundle);
			context.startActivity(intent);

			Activity a=(Activity) context;
			a.finish();
		}
	}

	/**
	 * Loads the files attached to the notification's "nid" and, when at least one returns, builds
	 * a video player intent that starts on the first file and carries parallel lists for all
	 * files.
	 */
	class NotificationFileListTask extends AsyncTask<Object, Void, Boolean>
	{
		private Context context;
		private Intent intent;
		private Bundle bundle;

		@Override
		protected Boolean doInBackground(Object... params) 
		{
			// Stays 0 when the extra JSON can't be parsed or has no "nid", and the request then
			// goes out with id 0.
			int notifycationID = 0;
			
			context = (Context) params[0];
			bundle = (Bundle) params[1];
			
			JSONObject json;
			try {
				json = new JSONObject(bundle.getString(JPushInterface.EXTRA_EXTRA));
				notifycationID = json.getInt("nid");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			ResultController controller = new ResultController(context,"http://vod.example/tvservice_api/api/response.php");
			NotificationFileListListener notificationFile = new NotificationFileListListener();
			controller.getFBNotificationFileList(
					BenQUser.getFamilyboardID(), String.valueOf(notifycationID),
					notificationFile);

			ArrayList<HashMap<String, Object>> fileList = notificationFile.getFileList();

			// Testing event first keeps size() off a null list, as fileList stays unset when
			// ResultCode isn't 1.
			if (notificationFile.getEventCode()
				&& fileList.size() > 0)
			{
				ArrayList<String> allPath = new ArrayList<String>();
				ArrayList<String> allThumbnailPath = new ArrayList<String>();
				ArrayList<String> allFileSize = new ArrayList<String>();
				ArrayList<String> allMDate = new ArrayList<String>();

				String playPath = (String) fileList.get(0).get("FilePath");
				String playSize = (String) fileList.get(0).get("FileSize");

				for (HashMap<String, Object> hash:fileList)
				{
					allPath.add((String)hash.get("FilePath"));
					allThumbnailPath.add((String)hash.get("ThumbnailPath"));
					allFileSize.add((String)hash.get("FileSize"));
					allMDate.add((String)hash.get("MDate"));
				}

				BenQUser.setGoToPlayer(true);
				intent = new Intent(context, FamilyBoardVideoPlayer.class);
				// This local Bundle shadows the task's field, so the player gets only these keys
				// and none of the notification extras.
				Bundle bundle = new Bundle();
				bundle.putString("PlayPath", playPath);
				bundle.putString("PlaySize", playSize);
				bundle.putStringArrayList("Path", allPath);
				bundle.putStringArrayList("ThumbnailPath", allThumbnailPath);
				bundle.putStringArrayList("Size", allFileSize);
				bundle.putStringArrayList("MDate", allMDate);
				bundle.putBoolean("IsMemo", true);
				intent.putExtra("class", "com.BraroVex.FAMImobile.Gallery.FamilyBoardGallery");
				intent.putExtras(bundle);
				return true;
			}
			else
				return false;
		}

		@Override
		protected void onPostExecute(Boolean result) 
		{
			super.onPostExecute(result);
			
			if (result)
			{
				context.startActivity(intent);
				
				Activity a=(Activity) context;
				a.finish();
			}
		}

	}


	/**
	 * File-list reply listener; on any non-1 code it leaves fileList as an empty list, so a later
	 * size() check sees 0.
	 */
	class NotificationFileListListener implements ExecuteListener
	{
		private boolean event = false;
		private ArrayList<HashMap<String, Object>> fileList;
		private int fileSize;

		@Override
		public void executeFinished(int eventCode, HashMap<String, Object> result) 
		{
			if (eventCode == 1) 
			{
				Log.i(TAG,"NotificationListListener=EVENT_RESULT_OK");

				if (result != null &&
					(Integer)result.get("ResultCode") == 1)
				{
					fileSize = (Integer)result.get("ReturnCount");
					fileList = (ArrayList<HashMap<String, Object>>)result.get("result");
					event = true;
				} 
			}
			else
			{
				Log.i(TAG,"NotificationListListener=result is not OK");

				if (fileList == null)
					fileList = new ArrayList<HashMap<String, Object>>();
				else
					fileList.clear();
			}
		}

		public boolean getEventCode() {
			return event;
		}

		public int getFileSize() {
			return fileSize;
		}
		public ArrayList<HashMap<String, Object>> getFileList() {
			return fileList;
		}
	}
}

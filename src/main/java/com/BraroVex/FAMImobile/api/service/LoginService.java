/*
 * Logs a user back in automatically after the device boots, using an account saved encrypted in
 * the "SaveAccount" preferences. The decrypted user name, password and board id feed a chain of
 * AsyncTasks: login, then profile, then access token, then photo bar, then push and alarm setup.
 * Each task calls the shared controller with a fresh listener and returns that listener's success
 * flag, and each onPostExecute starts the next task only on success. Shared static user state
 * collects the results along the way. Any failure, and the end of the chain, stops the service.
 */
package com.BraroVex.FAMImobile.api.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.IBinder;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.BraroVex.FAMImobile.Notification.CalandarAlarmSetup;
import com.BraroVex.FAMImobile.api.FAMIErrorMessage;
import com.BraroVex.FAMImobile.api.ResultController;
import com.BraroVex.FAMImobile.api.event.ExecuteListener;
import com.BraroVex.FAMImobile.common.AESEncryptor;
import com.BraroVex.FAMImobile.common.BenQUser;
import com.BraroVex.FAMImobile.common.SharedPreferencesManager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;

public class LoginService extends Service {
	
	private static final String TAG = "LoginService";
	/**
	 * Created in onStart only for boot intents, and read by every task below through
	 * LoginService.this.controller.
	 */
	private ResultController controller;
	/**
	 * Set from the decrypted saved account; the Login listener later reads password and fbid from
	 * these fields rather than from the response.
	 */
	private String username, password, fbid;
	private SharedPreferencesManager mySharedPreferencesManager;
	private SharedPreferences SaveAccuntData;
	private SharedPreferences.Editor SaveAccuntEditor;
	

	@Override
    public void onStart(Intent intent, int startId) {
		// Only a boot-completed intent starts the auto-login chain; any other start only reaches
		// super.onStart.
		if(intent != null && Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())){
			
			// Init SharePerferences
			SaveAccuntData = getSharedPreferences( "SaveAccount", Context.MODE_PRIVATE);
			SaveAccuntEditor = SaveAccuntData.edit();
			// Init userName Manager
			mySharedPreferencesManager = new SharedPreferencesManager(this);
			
			// Init ResultController(This is main Controller)
			controller = new ResultController(this,"http://vod.service.example/tvservice_api/api/response.php");
			controller.setIsShowError(false);
			
			// An absent or empty saved account leaves nothing to log in with, so the service stops
			// at once.
			if( SaveAccuntData.getString("SaveAccount", "").equals("") == false ){
				String getAES = SaveAccuntData.getString("SaveAccount", "");
				try {
					// The regex escapes the first ampersand and matches the literal "&&&", so
					// "u&&&p&&&f" gives the parts u, p and f.
					String[] loginData = AESEncryptor.decrypt("AES_KEY_PLACEHOLDER", getAES).split("\\&&&");
					Log.e(TAG, "loginData.length = " + loginData.length);

					// Any other part count is handled as corrupt data, such as four parts when a
					// value itself contains "&&&".
					if( loginData.length == 3 ){
						username = loginData[0];
						password = loginData[1];
						fbid = loginData[2];
						
						// Login FB
						LoginTask mLoginTask = new LoginTask();
						mLoginTask.execute(username,password, fbid);
						
					}else{
						
						// Clears both the saved account and the last user so the next boot does
						// not retry the same bad data.
						SaveAccuntEditor.putString("SaveAccount", "");
				    	SaveAccuntEditor.putString("LastUseUser", "");
						SaveAccuntEditor.commit();
						Log.v("AESEncryptor", "Decrypt error!!!");
						stopService();
					}
					
				} catch (Exception ex) {
					// A decryption failure gets the same handling as malformed data: clear the
					// saved values and stop.
					ex.printStackTrace();
					SaveAccuntEditor.putString("SaveAccount", "");
			    	SaveAccuntEditor.putString("LastUseUser", "");
					SaveAccuntEditor.commit();
					Log.v("AESEncryptor", "Decrypt error!!!");
					stopService();
				}
				
			}else{
				stopService();
			}
		}
        super.onStart(intent, startId);
    }
	
	@Override
    public void onDestroy() {
		Log.e(TAG, "onDestroy");
		super.onDestroy();
	}
	
	/**
	 * Stops this service by its class. It is the single exit for every failure and for the end of
	 * the chain.
	 */
	private void stopService()
	{
		Intent i = new Intent(this, LoginService.class);
		stopService(i);
	}
	
	@Override
	public IBinder onBind(Intent intent)
	{
		return null;
	}
	
	/**
	 * Listener for the board login. On success it fills the user state and chooses which family
	 * board to use.
	 */
	class Login implements ExecuteListener{
		private boolean result_success = false;

		@Override
		public void executeFinished(int eventCode,
				HashMap<String, Object> result) {
			// eventCode 1 is treated as success and 2 as an error result; any other code leaves
			// result_success false.
			if(eventCode == 1){
				result_success = true;
					

				BenQUser.setMemberId(result.get("MemberID").toString());
				BenQUser.setUsername(result.get("LoginID").toString());
				BenQUser.setPassword(password);

				String famiID = null;
				// A board count of zero reports error 10002 and turns the login into a failure
				// even though eventCode was 1.
				if( Integer.parseInt(result.get("FBCount").toString()) > 0 ){
					ArrayList<HashMap<String, Object>> FBList = (ArrayList<HashMap<String, Object>>) result.get("result");
					// Selection has three tiers: the saved fbid, then the first board whose
					// IsAdmin is "Y", then entry 0. For example, a saved fbid of 7 checked against
					// [{FBID 3, IsAdmin N}, {FBID 5, IsAdmin Y}] picks board 5.
					if( fbid != null && !fbid.equals("") ){
						int i=0;
						for(i=0;i<FBList.size();i++){
							if( FBList.get(i).get("FBID").toString().equals(fbid) ){
								
								//----- Freeze Status -----//
								if(FBList.get(i).get("FreezeStatus").toString().equals("Y")){
									BenQUser.setFreeze(true);
									BenQUser.setViewOnlyMode(true);
								}
								else{
									BenQUser.setFreeze(false);
									BenQUser.setViewOnlyMode(false);
								}
								
								mySharedPreferencesManager.setfamilyboardID(FBList.get(i).get("FBID").toString(), BenQUser.getUsername());

								BenQUser.setFamilyboardID(FBList.get(i).get("FBID").toString());
								BenQUser.setAdminLoginID(FBList.get(i).get("AdminLoginID").toString());
								BenQUser.setFBName(FBList.get(i).get("FBName").toString());
								BenQUser.setIsAdmin(FBList.get(i).get("IsAdmin").toString());
								famiID = BenQUser.getFamilyboardID();
								break;
							}
						}
					}
					
					// famiID is still null here only when there was no saved fbid or it matched no
					// board.
					if( famiID == null ){
						int i=0;
						for(i=0;i<FBList.size();i++){
							if( FBList.get(i).get("IsAdmin").toString().equals("Y") ){
								//----- Freeze Status -----//
								if(FBList.get(i).get("FreezeStatus").toString().equals("Y")){
									BenQUser.setFreeze(true);
									BenQUser.setViewOnlyMode(true);
								}
								else{
									BenQUser.setFreeze(false);
									BenQUser.setViewOnlyMode(false);
								}
								
								mySharedPreferencesManager.setfamilyboardID(FBList.get(i).get("FBID").toString(), BenQUser.getUsername());

								BenQUser.setFamilyboardID(FBList.get(i).get("FBID").toString());
								BenQUser.setAdminLoginID(FBList.get(i).get("AdminLoginID").toString());
								BenQUser.setFBName(FBList.get(i).get("FBName").toString());
								BenQUser.setIsAdmin(FBList.get(i).get("IsAdmin").toString());
								famiID = BenQUser.getFamilyboardID();
								break;
							}
						}
					}
					
					// This fallback does not set famiID; it fills the user state straight from the
					// first list entry.
					if(famiID == null || famiID.equals("")){
						mySharedPreferencesManager.setfamilyboardID(FBList.get(0).get("FBID").toString(), BenQUser.getUsername());
						if(FBList.get(0).get("FreezeStatus").toString().equals("Y")){
							BenQUser.setFreeze(true);
							BenQUser.setViewOnlyMode(true);
						}
						else{
							BenQUser.setFreeze(false);
							BenQUser.setViewOnlyMode(false);
						}
						
						BenQUser.setFamilyboardID(FBList.get(0).get("FBID").toString());
						BenQUser.setAdminLoginID(FBList.get(0).get("AdminLoginID").toString());
						BenQUser.setFBName(FBList.get(0).get("FBName").toString());
						BenQUser.setIsAdmin(FBList.get(0).get("IsAdmin").toString());
					}
				}else{
					FAMIErrorMessage.showErrorCode(LoginService.this, true, false, 10002, "No FB");
					result_success = false;
				}
			}else if(eventCode == 2){
				// Only ResultCode 9901 shows an error (10001); other error codes fail silently.
				if( Integer.parseInt(result.get("ResultCode").toString()) == 9901 ){
					FAMIErrorMessage.showErrorCode(LoginService.this, true, false, 10001, "No FB");
				}
			}
		}

		/**
		 * Read right after FBlogin returns, so success counts only if the listener was called
		 * before that return.
		 */
		private boolean getEventCode(){
			return result_success;
		}
	}
	
	/**
	 * First step of the chain: the login runs off the main thread, and the result is handled on
	 * the main thread.
	 */
	public class LoginTask extends AsyncTask<String, Void, Boolean>{
		@Override
		protected Boolean doInBackground(String... params) {
									
			ResultController controller = LoginService.this.controller;
			String username = params[0];
			String password = params[1];
			String fbid = params[2];
			
			Login login = new Login();
			controller.FBlogin(username, password, fbid, login);

			return login.getEventCode();
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			
			if( result ){
				
				// A successful login that left the board id empty still ends the chain.
				if(!BenQUser.getFamilyboardID().equals("")){
					
					GetProfileTask mGetProfileTask = new GetProfileTask();
					mGetProfileTask.execute(BenQUser.getUsername());
				}else{
					//Fail
					stopService();
				}
			}else{
				//Fail
				stopService();
			}
		}
	}
	
	/**
	 * Listener for the profile call. It copies the profile fields and the storage credentials into
	 * the user state.
	 */
	class GetProfile implements ExecuteListener{
		private boolean result_success = false;

		@Override
		public void executeFinished(int eventCode, HashMap<String, Object> result) {
			if( eventCode == 1 ){
				result_success = true;
				
				BenQUser.setNickname(result.get("NickName").toString());
				BenQUser.setBirthday(result.get("Birthday").toString());
				BenQUser.setEmail(result.get("Email").toString());
				BenQUser.setIDcolor(result.get("IDcolor").toString());
				BenQUser.setTotalSpace(result.get("TotalSpace").toString());
				BenQUser.setFreeSpace(result.get("FreeSpace").toString());
				BenQUser.setIDpic(result.get("IDpic").toString());
				BenQUser.setSessionToken(result.get("SessionToken").toString());
				BenQUser.setAccessKeyId(result.get("AccessKeyId").toString());
				BenQUser.setSecretAccessKey(result.get("SecretAccessKey").toString());
				BenQUser.setExpiredate(result.get("Expiredate").toString());
				BenQUser.setBucket(result.get("BucketName").toString());
				
			}else if(eventCode == 2){
				// As in Login, only ResultCode 9901 shows an error, here with code 1018.
				if( Integer.parseInt(result.get("ResultCode").toString()) == 9901 ){
					FAMIErrorMessage.showErrorCode(LoginService.this, true, false, 1018, "No FB");
				}
			}
		}

		private boolean getEventCode(){
			return result_success;
		}
	}
	
	public class GetProfileTask extends AsyncTask<String, Void, Boolean>{
		@Override
		protected Boolean doInBackground(String... params) {
							
			ResultController controller = LoginService.this.controller;
			
			String username = params[0];
			
			GetProfile getProfile = new GetProfile();
			controller.getProfile(username,getProfile);

			return getProfile.getEventCode();
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			
			if( result ){
				GetFBAccessTokenTask mGetFBAccessTokenTask = new GetFBAccessTokenTask();
				// Arguments are passed positionally as board id, user name, password and the
				// expire value, matching params[0..3] in doInBackground.
				mGetFBAccessTokenTask.execute(BenQUser.getFamilyboardID(),
											  BenQUser.getUsername(),
											  BenQUser.getPassword(),
											  "86400");
			}else{
				stopService();
			}
		}
	}

	/**
	 * Listener for the access-token call. It stores the bucket, then all token fields in a single
	 * call.
	 */
	class GetFBAccessToken implements ExecuteListener{
		private boolean result_success = false;

		@Override
		public void executeFinished(int eventCode,
				HashMap<String, Object> result) {
			if(eventCode == 1 ){
				result_success = true;
				
				String MemberId = result.get("MemberId").toString();
				String IsAdmin = result.get("IsAdmin").toString();
				String SessionToken = result.get("SessionToken").toString();
				String AccessKeyId = result.get("AccessKeyId").toString();
				String SecretAccessKey = result.get("SecretAccessKey").toString();
				String Expiredate = result.get("Expiredate").toString();
				String PrefixPath = result.get("PrefixPath").toString();

				BenQUser.setBucket(result.get("BucketName").toString());
				BenQUser.setFBAccessToken(MemberId, IsAdmin, SessionToken, AccessKeyId, SecretAccessKey, Expiredate, PrefixPath);
				
			}else if(eventCode == 2){
				// ResultCode 1018 wipes the saved account, so later boots skip auto-login; the
				// task still returns false.
				if( Integer.parseInt(result.get("ResultCode").toString()) == 1018 ){
					SaveAccuntEditor.putString("SaveAccount", "");
					SaveAccuntEditor.putString("LastUseUser", "");
					SaveAccuntEditor.commit();
				}
			}
		}

		public boolean getEventCode(){
			return result_success;
		}
	}
	
	public class GetFBAccessTokenTask extends AsyncTask<String, Void, Boolean>{
		@Override
		protected Boolean doInBackground(String... params) {
							
			ResultController controller = LoginService.this.controller;
			
			String familyboardID = params[0];
			String username = params[1];
			String password = params[2];
			String expire = params[3];
			
			GetFBAccessToken getFBAccessToken = new GetFBAccessToken();
			controller.getFBAccessToken(familyboardID, username, password, expire, getFBAccessToken);
				
			return getFBAccessToken.getEventCode();
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			
			if( result ){

				GetPhotobarTask mGetPhotobarTask = new GetPhotobarTask();
				// The timestamp is in whole seconds; for example, 12345678 ms becomes "12345".
				mGetPhotobarTask.execute(BenQUser.getFamilyboardID(),
										 String.valueOf(System.currentTimeMillis()/1000));
			}else{
				//Fail
				stopService();
			}
		}
	}
	/**
	 * Listener for the photo bar. It queues a thumbnail download for each history entry and
	 * publishes the history list.
	 */
	class GetPhotobarListener implements ExecuteListener {
		
		private boolean event = false;

		@Override
		public void executeFinished(int eventCode,
				HashMap<String, Object> result) {
			if(eventCode == 1 ){
				Log.i(TAG,"GetPhotobarListener EVENT_RESULT_OK");
				event = true;
				
				boolean isNeedDownload = false;
				
				ArrayList<HashMap<String, Object>> HistoryList =  new ArrayList<HashMap<String, Object>>();
				
				// HistoryCount, not the list's size, bounds the loop below, so a count larger than
				// the list would overrun it.
				int HistoryListCount =  Integer.parseInt(result.get("HistoryCount").toString());
		
				if(HistoryListCount > 0)
				{
					HistoryList = (ArrayList<HashMap<String, Object>>) result.get("historyResult");
					
					for(int i=0 ;i<HistoryListCount;i++){
						HashMap<String, Object> hash = HistoryList.get(i);
						
						// Download
						String size = hash.get("FileSize").toString();
						// The "600-337.jpg" suffix is appended to the server path, and the local
						// copy mirrors that path under the cache directory.
						String downloadthumbnailPath = hash.get("ThumbnailPath")+"600-337.jpg";
						String localPath = BenQUser.CacheDataPath + downloadthumbnailPath;
						// An entry whose resolved path leaves the cache directory is skipped, for
						// example a path with "../" segments.
						if (!isInsideCacheDir(localPath)) {
							Log.w(TAG, "Skip thumbnail outside cache folder: " + downloadthumbnailPath);
							continue;
						}
						DownloadService.addDownloadItem("", downloadthumbnailPath, localPath, size, 2);
					}
					
					// Set whenever the count is above zero, even if every entry was skipped, so
					// the download service still starts.
					isNeedDownload = true;
				}
				
				if(isNeedDownload)
				{
					Log.i(TAG,"Start Intent to get photoBar pics !!!!");
					//Notify Download pictures
					Intent intent = new Intent();
					intent.setClass( LoginService.this,  DownloadService.class);
					startService(intent);
				}
				
				// With a count of zero, the published list is the empty list created above.
				BenQUser.setListData(HistoryList);
			
				
			}else{
				Log.i(TAG,"GetPhotobarListener EVENT_RESULT_ERROR");
			}
			
		}
		
		public boolean getEventCode(){
			return event;
		}

		/**
		 * Compares canonical paths, which resolves "..". It requires a separator after the base,
		 * so "/cache2/x" does not pass for base "/cache". Any IOException counts as outside.
		 */
		private boolean isInsideCacheDir(String localPath) {
			try {
				String base = new File(BenQUser.CacheDataPath).getCanonicalPath();
				String target = new File(localPath).getCanonicalPath();
				return target.equals(base) || target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
			} catch (IOException e) {
				return false;
			}
		}

	}

	public class GetPhotobarTask extends AsyncTask<String, Void, Boolean>{
		@Override
		protected Boolean doInBackground(String... params) {
							
			ResultController controller = LoginService.this.controller;
			
			String familyboardID = params[0];
			String timestamp = params[1];
			
			GetPhotobarListener mGetPhotobarListener = new GetPhotobarListener();
			controller.getPhotoBar(familyboardID,timestamp,mGetPhotobarListener);

			return mGetPhotobarListener.getEventCode();
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// The result is ignored, so push registration, the login flag and the alarm update
			// happen here even when the photo bar fetch failed.
			super.onPostExecute(result);
			
			//Login & setting finish
			//Login notification jpush
			JPushInterface.setDebugMode(true); 	//Set debug mode for jpush
			JPushInterface.init(getApplicationContext());
			BenQUser.registrationNotification(LoginService.this, true);
			// The member id is used as the push alias, with an empty tag set.
			JPushInterface.setAliasAndTags(LoginService.this, BenQUser.getMemberId(), new LinkedHashSet<String>());

			BenQUser.setLogin(true);
	    	Log.d(TAG, "Login success");
	    	CalandarAlarmSetup calandarAlarm = new CalandarAlarmSetup(LoginService.this);
	    	calandarAlarm.UpdateAlarm();
	    	stopService();
		}

	}
}

/*
 * A background thread that asks an update server whether a newer build exists, and if so offers
 * it, downloads it and installs it. run calls bCheckServer on the worker thread and posts
 * vShowUpdateDlg to the handler's thread. If the user accepts, the APK is queued with
 * DownloadManager and its id is kept in m_nID. DownloadCompleteReceiver matches that id, runs the
 * checksum and signer checks, and then opens the installer. The owner receives messages 1111 and
 * 2222 through the handler, and UnRegisterUpdate detaches the receiver and stops any later dialog.
 */
package com.BraroVex.FAMImobile.common;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Toast;

import com.BraroVex.FAMImobile.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.HashSet;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckUpdate extends Thread {

	public static final int UPDATEAPK_DLG		= 5000;
	
	private static final String TAG			= "CheckUpdate";
	private static final String REVISION    = "1.0.3";
	private static final String mServer 	= "https://updates.example/tvservice_api/api/response.php";
	private static final String TAG_downloadLink = "downloadLink";
	private static final String TAG_getUpdateList = "getUpdateList";
	
	/**
	 * These values are compared with the server's ResultCode field.
	 */
	private static final int NOUPDATERESULT	= 1;
	private static final int UPDATERESULT	= 9906;
	
	private static final String GOOGLEMARKET= "com.google.market";
	private static final String GOOGLEPLAY	= "com.android.vending";
	/**
	 * While false, bMD5checksum accepts every file without reading it.
	 */
	private static boolean mEnableChecksum 	= false;
	
	private Context m_context 				= null;
	private Handler m_handler;
	private String m_szLink					= "https://downloads.example/update.apk";
	private String m_szName					= "";
	/**
	 * It stays -1 if the package lookup fails, so any versionCode from the server counts as newer.
	 */
	private int m_nCode						= -1;
	private String m_szPKG					= "";
	private String m_szMD5					= "1213456";
	private boolean m_bBreak				= false;
	private DownloadManager manager;
	private DownloadCompleteReceiver receiver= null;
	/**
	 * DownloadManager gives this id when the request is queued. The receiver uses it to pick this
	 * download out of the completion broadcasts for all downloads.
	 */
	private long m_nID						= -1;
	
	// verifies the host name with the platform's default verifier
	public static final HostnameVerifier DO_NOT_VERIFY	= new HostnameVerifier() {
		public boolean verify(String hostname, SSLSession session) {
			return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
		}
	};
	
	public CheckUpdate(Context context,Handler handler) {
		Log.d(TAG,"CheckUpdate:"+REVISION); 
		m_context 	= context;
		m_handler	= handler;
		try {
			m_szPKG		= m_context.getPackageName();
			m_szName 	= context.getPackageManager().getPackageInfo(m_szPKG, 0).versionName;
			m_nCode	 	= context.getPackageManager().getPackageInfo(m_szPKG, 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			Log.v(TAG, e.getMessage());
		}
	}
	
	/**
	 * Must run on a thread with a looper, because it builds and shows a dialog; run posts it
	 * through the handler for that reason.
	 */
	private void vShowUpdateDlg(){
		manager = (DownloadManager)m_context.getSystemService(Context.DOWNLOAD_SERVICE);
		AlertDialog.Builder builder = new AlertDialog.Builder(m_context);
		builder.setMessage(R.string.new_update)
		       .setCancelable(false)
		       .setOnKeyListener(new DialogInterface.OnKeyListener(){

				@Override
				public boolean onKey(DialogInterface dialog,
						int keyCode, KeyEvent event) {
					// Returning false leaves key handling to the dialog, and setCancelable(false)
					// stops the back key from closing it.
					return false;
				}
		    	   
		       })
		       .setPositiveButton(R.string.UPDATE, new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {
		        	   // The receiver is registered only once, even if the dialog is accepted
		        	   // again, and it unregisters itself after the matching download finishes.
		        	   if( null == receiver ) {
		        		   receiver = new DownloadCompleteReceiver();
		        		   m_context.registerReceiver(receiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
		        	   }
		        	   // The link is decoded before parsing, so a percent-encoded link from the
		        	   // server becomes a plain URI.
		        	   String szLink = Uri.decode(m_szLink);
		        	   Log.d(TAG,"download:"+szLink);
		        	   DownloadManager.Request down = new DownloadManager.Request(Uri.parse(szLink));
		        	   down.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);
		        	   // notification visibility is set by reflection, the method is missing on older platforms
		        	   try{
		        		   Method method = DownloadManager.Request.class.getMethod("setNotificationVisibility", int.class);
		        		   method.invoke(down, DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
		        	   }
		        	   catch(Exception e){
		        		   
		        	   }
		        	   // The file is named after the package, for example
		        	   // com.BraroVex.FAMImobile.apk, in the public Downloads folder.
		        	   down.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, m_szPKG+".apk");
		        	   m_nID = manager.enqueue(down);
		        	   dialog.dismiss();
		        	   m_handler.sendEmptyMessage(2222);
		           }
		       })
		       .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {
		        	   dialog.cancel();
		        	   m_handler.sendEmptyMessage(1111);
		           }
		       });
		// After UnRegisterUpdate the builder is still made but nothing is shown.
		if( !m_bBreak ){
			AlertDialog alert = builder.create();
		
			alert.show();
		}
	}
	
	/**
	 * Returns true only when the server reports a higher versionCode, and in that case it replaces
	 * m_szLink with the server's link. The network request happens only when the installer package
	 * name is null. Any other installer, Google's or another, leaves the result false.
	 */
	private boolean bCheckServer(){
		boolean bReturn = false;
		String szMarket = m_context.getPackageManager().getInstallerPackageName(m_szPKG);
		Log.d(TAG,"Market:"+szMarket);
		
		if( null != szMarket ){
			if( szMarket.equals(GOOGLEMARKET) || 
				szMarket.equals(GOOGLEPLAY) ){
				Log.d(TAG,"Installed from Google Market");
				bReturn = false;				
			}
			else{
				Log.d(TAG,"Not Google!!!"+szMarket);
			}
		}
		else{
			try{
				// The installed package name and versionCode go into the query string, and the
				// header names the action for the server.
				URL url = new URL(mServer+"?packageName="+m_szPKG+"&versionCode="+m_nCode);
                
                HttpURLConnection mHttpsClient = (HttpURLConnection)url.openConnection();
				try {
                mHttpsClient.setRequestProperty("Action", "CheckAndroidVerInfo");
				mHttpsClient.connect();
				int result_code= mHttpsClient.getResponseCode();
				Log.d(TAG,"Http Response Code:"+result_code);
				if( HttpURLConnection.HTTP_OK == result_code )
	            { 

					BufferedReader bufferedreader = new BufferedReader(new InputStreamReader(mHttpsClient.getInputStream()));                     

					StringBuilder builder = new StringBuilder();
					try {
					for (String s = bufferedreader.readLine(); s != null; s = bufferedreader.readLine())
					{

						builder.append(s);

					}
					} finally {
						bufferedreader.close();
					}
					JSONObject jsonObject = new JSONObject(builder.toString());
					// Expected body shape: ResultCode, plus for 9906 a getUpdateList object
					// holding downloadLink, versionName and versionCode. A missing field throws
					// JSONException, which is caught below and gives false.
					int ResultCode = jsonObject.getInt("ResultCode");
					if( UPDATERESULT == ResultCode )
					{
						JSONObject jsonObjectmain = jsonObject.getJSONObject("getUpdateList");
						String downLink	= jsonObjectmain.getString(TAG_downloadLink);
						String vName	= jsonObjectmain.getString("versionName");
						int nCode		= jsonObjectmain.getInt("versionCode");
						Log.d(TAG,"versionName:"+vName+",versionCode:"+nCode);
						// For example, with installed code 12, a server code of 13 gives true and
						// 12 gives false.
						if( bIsNeedUpdate(nCode) ){
							m_szLink = downLink;
							bReturn = true;
						}
					}
					else if( NOUPDATERESULT == ResultCode )
					{
						Log.d(TAG,"There is no new revision");
					}
					else
					{
						Log.d(TAG,"ResultCode:"+ResultCode);
						bReturn = false;
					}
	                
					
	            } 
	            else
	            {
	            	 Log.d(TAG,"unexcepted result code:"+result_code);
	            	 bReturn = false;
	            }
				} finally {
					mHttpsClient.disconnect();
				}
			}
			catch (MalformedURLException e){
				bReturn = false;
				e.printStackTrace();
			} 
			catch (IOException e){
				bReturn = false;
				e.printStackTrace();
			} catch (JSONException e) {
				bReturn = false;
				e.printStackTrace();
			}
		}
			
		return bReturn;
	}
	
	/**
	 * Strictly greater, so a server code equal to the installed one gives no update.
	 */
	private boolean bIsNeedUpdate(int nCode){
		boolean bReturn = false;
		if( nCode > m_nCode ){
			bReturn = true;
		}
		return bReturn;
	}
	
	/**
	 * Runs on this thread, so the blocking network call stays off the handler's thread. The dialog
	 * is posted back to the handler's thread, and the no-update case is reported with message
	 * 1111.
	 */
	public void run()  
	{
		if( bCheckServer() ){
			m_handler.post(new Runnable() {
				public void run() {
					vShowUpdateDlg();
				}
			});
		}
		else{
			m_handler.sendEmptyMessage(1111);
		}
	}
	
	/**
	 * Hands the APK to whichever app handles the package-archive MIME type, which is normally the
	 * system installer.
	 */
	protected void openFile(String fileName) {   
        Intent install = new Intent(Intent.ACTION_VIEW);   
        install.setDataAndType(Uri.fromFile(new File(fileName)),   
                "application/vnd.android.package-archive");   
        m_context.startActivity(install);   
	}
	
	class DownloadCompleteReceiver extends BroadcastReceiver {
		@Override public void onReceive(Context context, Intent intent) {
		  // Broadcasts for other downloads fall through. Only the id saved at enqueue is handled,
		  // and only that case unregisters the receiver.
		  if (intent.getAction().equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {
		    long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
		    Log.d(TAG,"DownloadComplete:" + id);
		    if( id == m_nID ){
		    	DownloadManager.Query dQuery = new DownloadManager.Query();
		    	Cursor aCursor=manager.query(dQuery.setFilterById(id));
		    	aCursor.moveToFirst();
		    	int nIndex = aCursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI);
		    	String uri = aCursor.getString(nIndex);
		    	aCursor.close();
		    	// With no local file the download entry is removed. Without both checks passing,
		    	// nothing is installed.
		    	if( null != uri ){
			    	File mFile = new File(Uri.parse(uri).getPath());
			    	if( bMD5checksum(mFile) && bSameSigner(mFile) ){
			    		openFile(mFile.toString());
				    	Log.v(TAG," download complete! id : "+id);
				        Toast.makeText(context, intent.getAction() + "id : "+id,
				                Toast.LENGTH_SHORT).show();
			    	}
		    	}
		    	else{
		    		manager.remove(id);
		    	}
		    	if( null != receiver ){
		    		m_context.unregisterReceiver(receiver);
		    		receiver = null;
		    	}
		    }
		  }
		}
	}
	
	private boolean bMD5checksum(File file)
	{
		boolean bReturn = true;
		if( !mEnableChecksum ){
			bReturn = true;
		}
		else{
			MessageDigest digest;
			InputStream   is;
						
			try{
				digest = MessageDigest.getInstance("MD5");
				int	  byteCount;
			    byte[] bytes = new byte[1024];
			    try{
			    	is = new FileInputStream(file);
			
				    // The file is read in 1 KB chunks into the digest. The hex text is compared
				    // with m_szMD5 ignoring case.
				    while ( ( byteCount = is.read(bytes) ) > 0)
				    {
				    	digest.update(bytes, 0, byteCount);
				    }
				    
				    byte[] digest_bytes = digest.digest();
				    StringBuffer md5 = new StringBuffer(digest_bytes.length);
			
				    for(byte digest_byte : digest_bytes){
				      md5.append(Integer.toHexString(0xFF & digest_byte));
				    }
			
				    if( 0 == md5.toString().compareToIgnoreCase(m_szMD5)){
				    	Log.d(TAG,"md5 pass");
				    }
				    else{
				    	bReturn = false;
				    }
			    }  
			    catch(FileNotFoundException e)  
			    {  
			        e.printStackTrace(); 
			    }
			    catch(IOException e){
			    	
			    }
			}
			catch(NoSuchAlgorithmException e){
				e.printStackTrace();
			}
		}
		return bReturn;
	}
	
	/**
	 * Accepts the downloaded APK only if it has this app's package name and exactly the same set
	 * of signing certificates as the installed copy. Comparing sets makes the order of the
	 * certificates irrelevant.
	 */
	private boolean bSameSigner(File file)
	{
		PackageManager pm = m_context.getPackageManager();
		PackageInfo archive = pm.getPackageArchiveInfo(file.getPath(), PackageManager.GET_SIGNATURES);
		if( null == archive || !m_szPKG.equals(archive.packageName) || null == archive.signatures ){
			return false;
		}
		try{
			Signature[] installed = pm.getPackageInfo(m_szPKG, PackageManager.GET_SIGNATURES).signatures;
			return null != installed && new HashSet<Signature>(Arrays.asList(installed)).equals(new HashSet<Signature>(Arrays.asList(archive.signatures)));
		}
		catch(PackageManager.NameNotFoundException e){
			return false;
		}
	}
	
	/**
	 * Safe to call more than once, because receiver is cleared. Setting m_bBreak stops the dialog
	 * from showing if the check finishes later.
	 */
	public void UnRegisterUpdate(){
		if( null != m_context && null != receiver ){
			m_context.unregisterReceiver(receiver);
		}
		receiver = null;
		m_bBreak = true;
	}
}

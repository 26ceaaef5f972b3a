/*
 * Downloads queued files from Amazon S3 to local paths in the background, one queue item per
 * handled intent. Callers enqueue items through the static addDownloadItem overloads and start the
 * service. onHandleIntent takes the head of notMediaDownloadList if it has one, otherwise the head
 * of downloadList, and fetches it with downLoadFile. It then removes that item and starts itself
 * again until both queues are empty. Progress and completion are reported through three static
 * Handlers that callers register and, for original files, through an ongoing status-bar
 * notification. The queues, counters, credentials and abort flag are static, so caller threads,
 * the worker thread and the S3 progress callbacks all share them.
 */
package com.BraroVex.FAMImobile.api.service;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.util.Log;
import android.widget.RemoteViews;

import com.BraroVex.FAMImobile.R;
import com.BraroVex.FAMImobile.api.ResultController;
import com.BraroVex.FAMImobile.common.BenQUser;
import com.amazonaws.auth.BasicSessionCredentials;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.model.GetObjectRequest;
import com.amazonaws.services.s3.model.ProgressEvent;
import com.amazonaws.services.s3.model.ProgressListener;
import com.amazonaws.services.s3.model.S3Object;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * As an IntentService, it runs onHandleIntent on a single worker thread and handles one intent at
 * a time, so queue items are processed strictly one after another.
 */
public class DownloadService extends IntentService{
	
	//=============================================================================================
	// MACRO
	//=============================================================================================
	public static final String SERVICE_NAME					= "DownloadService";
	private static String TAG								= "BneQFamilyBoard_" + SERVICE_NAME;
	
	//Image type
	public static final int isFBThumbnail					= 0; // FB thumbnail
	public static final int isOriginalFile				    = 1; // Original
	public static final int isNotMediaThumbnail			    = 2; // Not media thumbnail

	//=============================================================================================
	// FIELD ATTRIBUTE
	//=============================================================================================
	private static TransportNotification downloadMediaNotification;
	private Message download_message;
	private Message thumbnail_message;
	private AmazonS3Client s3Client = null;
	private AmazonS3Client s3Client_default = null;
	private AmazonS3Client s3Client_fbid = null;
	/**
	 * Completed original-file downloads in the current batch. It is shown as the (n/m) position
	 * and reset to 0 whenever both queues drain.
	 */
	private static int downloadCurrentCount = 0;
	/**
	 * Raised only when an original file is enqueued, so thumbnails never count toward the
	 * displayed total.
	 */
	private static int downloadTotalCount = 0;
	/**
	 * Holds FB thumbnails and original files in arrival order; the head entry stays in the list
	 * while it downloads.
	 */
	public static ArrayList<HashMap<String, Object>> downloadList	    = new ArrayList<HashMap<String,Object>>();//DownLoad items
	/**
	 * Always served before downloadList, so non-media thumbnails jump ahead of pending media.
	 */
	public static ArrayList<HashMap<String, Object>> notMediaDownloadList	= new ArrayList<HashMap<String,Object>>();//Not Media DownLoad items
	public static ArrayList<HashMap<String, Object>> downloadfailedList	= new ArrayList<HashMap<String,Object>>();//DownLoad failed
	public static HashMap<String, HashMap<String, Object>> accessTokenHash = new HashMap<String, HashMap<String, Object>>();
	private static Handler download_service_handler;
	private static Handler thumbnail_service_handler;
	private static Handler notMediaThumbnail_service_handler;
	/**
	 * Percent of the current original file received so far, recomputed on every progress event.
	 */
	private static int progressRate = 0;
	private static String mAccessKeyId = "";
	private static String mSecretAccessKey = "";
	private static String mSessionToken = "";
	private static String mBucketName = "";
	/**
	 * Set by setAccesToken; the next download rebuilds s3Client_fbid from the stored keys once and
	 * then clears it.
	 */
	private static boolean isSetToken = false;
	/**
	 * Read by the original-file progress listener, which clears it again when it acts on it.
	 */
	public static boolean aborted = false;
	/**
	 * Running byte count of the current original file, reset to 0 on completion.
	 */
	private double totalDownloadNum = 0;
	/**
	 * Set by the non-media listener on completion; onHandleIntent turns it into a delayed message
	 * and clears it.
	 */
	private boolean isNotMediaNeedUpdate = false;
	
	//=============================================================================================
	// SETTING METHODS
	//=============================================================================================
	public DownloadService( ) {
		super("DownloadService");
	}

	public void onCreate(){
		super.onCreate();
	}
	
	public void onDestroy(){
		super.onDestroy();
	}
	
	public int onStartCommand(Intent intent,int flags, int startId){
		return super.onStartCommand(intent, flags, startId);
	}
	
	protected void onHandleIntent(Intent intent){
		// Refreshes the access token through ResultController with error display turned off, so
		// the refresh stays silent in the background.
		if(ResultController.checkAccessToken()){
			ResultController controller = new ResultController(this, "http://vod.example/tvservice_api/api/response.php");
			controller.setIsShowError(false);
			controller.updateFBToken(this, "http://vod.example/tvservice_api/api/response.php");
			Log.e(TAG, TAG + " Update AccessToken !!!");
		}
		
		Log.d(TAG, "notMediaList count = " + notMediaDownloadList.size());
		Log.d(TAG, "List count = " + downloadList.size());
		if(notMediaDownloadList.size() > 0 || downloadList.size() > 0){
			try {
				Thread.sleep(100);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
			String localPath;
			String downPath;
			int isThumbnail;
			String fbId;
			String mDate;
			double size = 0;
			// The non-media queue takes priority; only when it is empty is the head of
			// downloadList used.
			if( notMediaDownloadList.size() > 0 ){
				Log.d(TAG, " notMediaDownloadList.get(0) = " + notMediaDownloadList.get(0).toString());
				localPath  = (String) notMediaDownloadList.get(0).get("localPath");
				downPath   = (String) notMediaDownloadList.get(0).get("downloadPath");
				isThumbnail= Integer.parseInt(notMediaDownloadList.get(0).get("isThumbnail").toString());
				fbId       = notMediaDownloadList.get(0).get("FBID").toString();
				mDate	   = notMediaDownloadList.get(0).get("MDate").toString();
			}else{
				localPath  = (String) downloadList.get(0).get("localPath");
				downPath   = (String) downloadList.get(0).get("downloadPath");
				isThumbnail= Integer.parseInt(downloadList.get(0).get("isThumbnail").toString());
				fbId       = downloadList.get(0).get("FBID").toString();
				mDate	   = downloadList.get(0).get("MDate").toString();
			}
			
			// Only original files carry a meaningful size, parsed from the string stored by
			// addDownloadItem. Thumbnails keep 0, which is never compared against free space.
			if( isThumbnail != isNotMediaThumbnail && isThumbnail != isFBThumbnail){
				size = Double.parseDouble(downloadList.get(0).get("size").toString());
			}
				
			
			// On success the head entry is still queued, so the queue check below runs before that
			// entry is removed.
			if(downLoadFile(mDate, localPath, downPath, size, isThumbnail, fbId)){
				if(notMediaDownloadList.size() <= 0 && downloadList.size() <= 0){
					if(isNotMediaNeedUpdate){
						Log.e(TAG,"isNotMediaNeedUpdate = " + (isNotMediaNeedUpdate ? "True" : "False"));
						thumbnail_message = new Message();
						thumbnail_message.what = 2;
						thumbnail_message.obj = localPath;
						if(notMediaThumbnail_service_handler != null)
							notMediaThumbnail_service_handler.sendMessageDelayed(thumbnail_message,1000);
						isNotMediaNeedUpdate = false;
					}
					stopSelf();
					//=======================================
					downloadTotalCount = 0;
					downloadCurrentCount = 0;
					cancelNotification();
					//=======================================	
				}else{
					// The finished item is removed only here, after the download, because
					// onHandleIntent always reads index 0.
					if(notMediaDownloadList.size() > 0){
						notMediaDownloadList.remove(0);//remove this item from the queue
					}else if( downloadList.size() > 0){
						downloadList.remove(0);//remove this item from the queue
					}
					
					if(isNotMediaNeedUpdate){
						Log.e(TAG,"isNotMediaNeedUpdate = " + (isNotMediaNeedUpdate ? "True" : "False"));
						thumbnail_message = new Message();
						thumbnail_message.what = 2;
						thumbnail_message.obj = localPath;
						if(notMediaThumbnail_service_handler != null)
							notMediaThumbnail_service_handler.sendMessageDelayed(thumbnail_message,1000);
						isNotMediaNeedUpdate = false;
					}
					
					// Re-starts the service so the next queued item is handled by a fresh
					// onHandleIntent call.
					Intent it = new Intent(this,DownloadService.class);
					startService(it);
				}
				
				if(isNotMediaNeedUpdate){
					Log.e(TAG,"isNotMediaNeedUpdate = " + (isNotMediaNeedUpdate ? "True" : "False"));
					thumbnail_message = new Message();
					thumbnail_message.what = 2;
					thumbnail_message.obj = localPath;
					if(notMediaThumbnail_service_handler != null)
						notMediaThumbnail_service_handler.sendMessageDelayed(thumbnail_message,1000);
					isNotMediaNeedUpdate = false;
				}
				
			}else{
				// A failed item is dropped from the queue its type belongs to, so a failing entry
				// is not retried.
				if(isThumbnail == isNotMediaThumbnail){
					if(notMediaDownloadList.size() > 0){
						notMediaDownloadList.remove(0);//remove this item from the queue
					}
				} else if(isThumbnail == isFBThumbnail){
					if(downloadList.size() > 0){
						downloadList.remove(0);//remove this item from the queue
					}
				} else if( isThumbnail == isOriginalFile ){
					if(downloadList.size() > 0){
						downloadList.remove(0);//remove this item from the queue
					}
				}
				
				if(notMediaDownloadList.size() <= 0 && downloadList.size() <= 0){
					stopSelf();
					//=======================================
					downloadTotalCount = 0;
					downloadCurrentCount = 0;
					cancelNotification();
					//=======================================	
				}else{
					Intent it = new Intent(this,DownloadService.class);
					startService(it);
				}
			}
		}else{
			//=======================================
			stopSelf();
			downloadTotalCount = 0;
			downloadCurrentCount = 0;
			cancelNotification();
			//=======================================	
		}
	}

	//=======================================
	//Methods
	//=======================================
	
	
	public static void stop(){
		// Has effect only while downloadList has items. The abort happens at the next progress
		// event of an original-file download.
		if(downloadList.size() > 0 ){
			aborted = true;
		}
	}
	
	private void cancelNotification(){
		if(downloadMediaNotification != null){
			Context context = getApplicationContext();
			NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			// Id 11 is the same id used by notify in the progress listener.
			notificationManager.cancel(11);
			downloadMediaNotification = null;
		}
	}
	
	private boolean  downLoadFile(final String mDate, final String localPath, final String downloadPath, final double size, int isThumbnail, final String fbId){
		File file = null;
		boolean result = true;
		try{
			// The default client is built once, from the user's stored session credentials, and
			// reused afterward.
			if( s3Client_default == null )
				s3Client_default = new AmazonS3Client(new BasicSessionCredentials(BenQUser.getAccessKeyId() ,BenQUser.getSecretAccessKey(),BenQUser.getSessionToken()));
			
			if( isSetToken ){
				s3Client_fbid = new AmazonS3Client(new BasicSessionCredentials(mAccessKeyId ,mSecretAccessKey,mSessionToken));
				isSetToken = false;
			}
			
			// Items whose FBID matches the user's own board use the default client and bucket; any
			// other FBID uses the client and bucket given to setAccesToken.
			if(fbId.equals(BenQUser.getFamilyboardID())){
				s3Client = s3Client_default;
			}else{
				s3Client = s3Client_fbid;
			}
			
			// Strips the file name, e.g. "/sdcard/a/b.jpg" gives "/sdcard/a". A path without "/"
			// makes substring throw, which the catch turns into a false result.
			String targetPath = localPath.substring(0, localPath.lastIndexOf("/"));
        	File dir = new File(targetPath);
        	if( !dir.exists() ){
        		dir.mkdirs();
        	}
        	
        	Log.d(TAG, "downLoadFile-isThumbnail = " + isThumbnail);
			Log.d(TAG, "downLoadFile-DownLoad dir : " + dir.getAbsolutePath() );
			Log.d(TAG, "downLoadFile-downloadPath = " + downloadPath);
			Log.d(TAG, "downLoadFile-localPath = " + localPath);
			
			 file = new File(localPath);
			 String strlocalPath = localPath;
			 // The object is fetched only when the file did not exist yet; an existing file leaves
			 // result true without downloading.
			 if(file.createNewFile()){
				GetObjectRequest mGetObjectRequest; 
				if(fbId.equals(BenQUser.getFamilyboardID())){
					mGetObjectRequest = new GetObjectRequest(BenQUser.getBucket(), downloadPath);
				}else{
					mGetObjectRequest = new GetObjectRequest(mBucketName, downloadPath);
				}
			 	

				if( isThumbnail == isOriginalFile){
					StatFs fileStats = new StatFs(Environment.getExternalStorageDirectory().toString());
					fileStats.restat(Environment.getExternalStorageDirectory().toString());   
					// Free bytes equal free blocks times block size; the double cast keeps large
					// volumes from overflowing int arithmetic.
					double freeSize = fileStats.getFreeBlocks() * (double)fileStats.getBlockSize(); 
					Log.d(TAG, "freeSize = " + freeSize);
					Log.d(TAG, "Size = " + size);
					
					// When space is short, the empty file just created is deleted so a later retry
					// can create it again.
					if(freeSize < size){
						Log.e(TAG, "No enough available space!!!");
						if(file != null && file.exists()){
						 file.delete();
						}
						
						return false;
					}
					
					mGetObjectRequest
						.setProgressListener(new ProgressListener(){
						// The time field holds the last notification refresh and throttles
						// updates.
						private NotificationManager notificationManager = (NotificationManager)getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
						private Long time = 0L;
						public void progressChanged(ProgressEvent pEvent){
							
							// Clears the queue, resets the counters and removes the notification
							// before throwing a RuntimeException out of the listener.
							if(aborted){
								aborted = false;
								downloadList.clear();
								
								downloadTotalCount = 0;
								downloadCurrentCount = 0;
								cancelNotification();
								throw new RuntimeException("Aborted");
							}else{
								Log.d(TAG, "ProgressListener!!");
							}
							
							//==================Status Bar====================
							if( downloadMediaNotification == null && downloadList.size() > 0){
								//Create NEW Notification Object
								downloadMediaNotification = new TransportNotification(getApplicationContext(), R.string.lisveboard_progress_download_title);
								//Construct notification View
								downloadMediaNotification.contentView =  new RemoteViews(getApplicationContext().getPackageName(), R.layout.widget_notification_proressagebat_item);
								downloadMediaNotification.contentView.setImageViewResource(R.id.notification_progressagebar_icon, R.drawable.ic_launcher);
								downloadMediaNotification.contentView.setTextViewText(R.id.notification_progressagebar_message, getApplicationContext().getResources().getString(R.string.lisveboard_progress_download_title));
								downloadMediaNotification.contentView.setProgressBar(R.id.notification_progressagebar_pb, 100, 0, false);
								Intent intent = new Intent("com.BraroVex.CancelDownload");
								downloadMediaNotification.contentIntent = PendingIntent.getBroadcast(getApplicationContext(), 11, intent, PendingIntent.FLAG_UPDATE_CURRENT);
								downloadMediaNotification.flags = Notification.FLAG_ONGOING_EVENT;			
							}
							
							//Update
							if(System.currentTimeMillis() - time > 200 && downloadList.size() > 0){
								time = System.currentTimeMillis();
								
								// With more than one file the title gets a position, e.g. current
								// count 1 of total 3 shows "(2/3)".
								if( downloadTotalCount <= 1 ){
									downloadMediaNotification.contentView.setTextViewText(R.id.notification_progressagebar_message, getApplicationContext().getResources().getString(R.string.lisveboard_progress_download_title));
								}else{
									downloadMediaNotification.contentView.setTextViewText(R.id.notification_progressagebar_message, String.format(getApplicationContext().getResources().getString(R.string.lisveboard_progress_download_title)+"(%d/%d)", (downloadCurrentCount+1) ,downloadTotalCount ));
								}
								
								// At 100 percent or more the bar switches to indeterminate mode.
								downloadMediaNotification.contentView.setProgressBar(R.id.notification_progressagebar_pb, 100, progressRate, progressRate >= 100);

								notificationManager.notify(11, downloadMediaNotification);
								
							}
							
							if( download_service_handler != null){
								// Bytes accumulate per event. For example, 500,000 of a
								// 2,000,000-byte file gives progressRate 25.
								totalDownloadNum += pEvent.getBytesTransfered();
								
								progressRate = (int)((totalDownloadNum/size )*100);
								download_message = new Message();
								// download_service_handler receives what 1 on completion (arg1
								// done, arg2 total), what 2 on failure, and what 0 for progress
								// (arg1 percent, obj current count).
								if(pEvent.getEventCode() == ProgressEvent.COMPLETED_EVENT_CODE){//Completed
									downloadCurrentCount+=1;
									totalDownloadNum = 0;
									progressRate = 0;
									download_message.what = 1;
									download_message.arg1 = downloadCurrentCount;
									download_message.arg2 = downloadTotalCount;
									download_message.obj = strlocalPath;
									
									download_service_handler.sendMessage(download_message);
									Log.d(TAG, "message.arg1 :"+download_message.arg1+"====message.arg2 :"+download_message.arg2);
								}else if(pEvent.getEventCode() == ProgressEvent.FAILED_EVENT_CODE){//Failed
									download_message.what = 2;
									download_message.obj = strlocalPath;
									
									download_service_handler.sendMessage(download_message);
								}else{
								    Log.d(TAG, "progressRate = " + progressRate);    
									download_message.what = 0;
									download_message.arg1 = progressRate;
									download_message.obj = downloadCurrentCount;
									download_message.arg2 = downloadTotalCount;
								   
									download_service_handler.sendMessage(download_message);
								}
							}
						}
					});
				}else if( isThumbnail == isNotMediaThumbnail || isThumbnail == isFBThumbnail){
					
					// Thumbnails are checked against the /data volume instead of external storage.
					StatFs fileStats = new StatFs("/data");
					fileStats.restat("/data");   
					double freeSize = fileStats.getFreeBlocks() * (double)fileStats.getBlockSize(); 
					Log.d(TAG, "freeSize = " + freeSize);
					Log.d(TAG, "Limit = 53477376");
					
					// Requires 51 MiB, that is 51 × 1024 × 1024 = 53,477,376 bytes, the same
					// figure as in the log line above.
					if(freeSize < 51.0*1024*1024){
						Log.e(TAG, "No enough available space!!!");
						if(file != null && file.exists()){
						 file.delete();
						}
						
						return false;
					}

					
					// This listener only raises isNotMediaNeedUpdate; onHandleIntent sends the
					// actual message later.
					if( isThumbnail == isNotMediaThumbnail){
						mGetObjectRequest
						.setProgressListener(new ProgressListener(){
						public void progressChanged(ProgressEvent pEvent){	
							if( notMediaThumbnail_service_handler != null){
								if(pEvent.getEventCode() == ProgressEvent.COMPLETED_EVENT_CODE){//Completed
									isNotMediaNeedUpdate = true;
								}
							}
						}
					});
					}
					
					if( isThumbnail == isFBThumbnail){
						mGetObjectRequest
						.setProgressListener(new ProgressListener(){
						public void progressChanged(ProgressEvent pEvent){	
							
							
							// thumbnail_service_handler receives what 2 on completion and what 4
							// on failure, with the local path in obj.
							thumbnail_message = new Message();
							if( thumbnail_service_handler != null){
								if(pEvent.getEventCode() == ProgressEvent.COMPLETED_EVENT_CODE){//Completed
									Log.d(TAG, "COMPLETED_EVENT_CODE :2");
									totalDownloadNum = 0;
									progressRate = 0;
									thumbnail_message.what = 2;
									thumbnail_message.arg1 = downloadCurrentCount;
									thumbnail_message.arg2 = downloadTotalCount;
									thumbnail_message.obj = strlocalPath;
									thumbnail_service_handler.sendMessage(thumbnail_message);
									Log.d(TAG, "message.arg1 :"+thumbnail_message.arg1+"====message.arg2 :"+thumbnail_message.arg2);
								}else if(pEvent.getEventCode() == ProgressEvent.FAILED_EVENT_CODE){//Failed
									Log.d(TAG, "FAILED_EVENT_CODE :4");
									thumbnail_message.what = 4;
									thumbnail_message.arg1 = downloadCurrentCount;
									thumbnail_message.arg2 = downloadTotalCount;
									thumbnail_message.obj = strlocalPath;
									thumbnail_service_handler.sendMessage(thumbnail_message);
								}
							}
						}
					});
					}
					
				}
				
				// The progress listener attached above fires during this call.
				S3Object object = s3Client.getObject(mGetObjectRequest);
				
				if(file.exists()){
					InputStream reader = new BufferedInputStream(
							object.getObjectContent());
					try {
						OutputStream writer = new BufferedOutputStream(
						      new FileOutputStream(file));
						try {
							int read = -1;
						   // Copies the object body one byte at a time through buffered streams.
						   // The nested finally blocks close the writer and then the reader even
						   // when an error occurs.
						   while ((read = reader.read()) != -1) {
						      writer.write(read);
						   }
						   writer.flush();
						} finally {
						   writer.close();
						}
					} finally {
					   reader.close();
					}
				}
				
				
				// MDate is in seconds, and appending "000" turns it into milliseconds, e.g. "1234"
				// becomes 1234000. An empty MDate leaves the timestamp unchanged.
				if(!mDate.equals("")){
					Log.e(TAG, file.setLastModified(Long.valueOf(mDate+"000"))+"");
				}
			 }
			
		}catch(Exception e){
			// Any failure deletes the partial file and reports false, which makes onHandleIntent
			// drop the item.
			Log.d(TAG, "Download error Exception!!!!!!!!!!!!!!!");
			if(file != null && file.exists()){
				 file.delete();
				}
			 e.printStackTrace();
			 result = false;
		}
		return result;
	}
	
	//=======================================
	//MESSAGE
	//=======================================
	public static void setService_Handler(Handler handle){
		download_service_handler = handle;
	}
	public static void setThumbnail_Service_Handler(Handler handle){
		thumbnail_service_handler = handle;
	}
	public static void setNotMediaThumbnail_Service_Handler(Handler handle){
		notMediaThumbnail_service_handler = handle;
	}
	
	//=======================================
	//Set / Get
	//=======================================
	public static int getDownloadCurrentCount(){
		return downloadCurrentCount;
	}
	
	public static int getDownloadTotalCount(){
		return downloadTotalCount;
	}
	
	public static void addDownloadItem(String mDate, String downloadPath, String localPath, String size, int downloadType){
		// An empty path and "200-200.jpg" are silently ignored, and nothing is queued for them.
		if(!downloadPath.equals("200-200.jpg") && !downloadPath.equals("")){
			if(downloadType == isOriginalFile )
				downloadTotalCount++;
			
			if( downloadType == isNotMediaThumbnail  ){
				HashMap<String, Object> hash = new HashMap<String, Object>();
				hash.put("downloadPath", downloadPath);
	        	hash.put("localPath", localPath);
	        	hash.put("size", size);
	        	hash.put("isThumbnail", downloadType);
	        	hash.put("FBID", BenQUser.getFamilyboardID());
	        	hash.put("MDate", mDate);
	        	notMediaDownloadList.add(hash);
			}else if( downloadType == isFBThumbnail  || downloadType == isOriginalFile ){
				HashMap<String, Object> hash = new HashMap<String, Object>();
				hash.put("downloadPath", downloadPath);
	        	hash.put("localPath", localPath);
	        	hash.put("size", size);
	        	hash.put("isThumbnail", downloadType);
	        	hash.put("FBID", BenQUser.getFamilyboardID());
				hash.put("MDate", mDate);
	        	downloadList.add(hash);
			}
		}
	}
	
	/**
	 * Same queueing as the overload above, but with the caller's FBID and an empty MDate, so no
	 * file timestamp is set.
	 */
	public static void addDownloadItem(String downloadPath, String localPath, String size, int downloadType, String FBID){
		if(!downloadPath.equals("200-200.jpg") && !downloadPath.equals("")){
			if(downloadType == isOriginalFile )
				downloadTotalCount++;
			
			if( downloadType == isNotMediaThumbnail  ){
				HashMap<String, Object> hash = new HashMap<String, Object>();
				hash.put("downloadPath", downloadPath);
	        	hash.put("localPath", localPath);
	        	hash.put("size", size);
	        	hash.put("isThumbnail", downloadType);
	        	hash.put("FBID", FBID);
	        	hash.put("MDate", "");
	        	notMediaDownloadList.add(hash);
			}else if( downloadType == isFBThumbnail  || downloadType == isOriginalFile ){
				HashMap<String, Object> hash = new HashMap<String, Object>();
				hash.put("downloadPath", downloadPath);
	        	hash.put("localPath", localPath);
	        	hash.put("size", size);
	        	hash.put("isThumbnail", downloadType);
	        	hash.put("FBID", FBID);
	        	hash.put("MDate", "");
	        	downloadList.add(hash);
			}
		}
	}
	
	
	/**
	 * Stores credentials for boards other than the user's own; they take effect at the next
	 * downLoadFile call.
	 */
	public static void setAccesToken(  String AccessKeyId, String SecretAccessKey, String SessionToken, String BucketName){
		mAccessKeyId = AccessKeyId;
		mSecretAccessKey = SecretAccessKey;
		mSessionToken = SessionToken;
		mBucketName = BucketName;
		isSetToken = true;
	}
	
	/**
	 * Returns the live shared list, not a copy.
	 */
	public static ArrayList<HashMap<String, Object>> getDownloadList(){
		return downloadList;
	}
	
	public static int getDownloadListSize(){
		return downloadList.size();
	}
	
	public static int getNotMediaDownloadListSize(){
		return notMediaDownloadList.size();
	}
	
	/**
	 * Clears only downloadList; notMediaDownloadList and the counters are left as they are.
	 */
	public static void cellClearDownloadService(){
		downloadList.clear();
	}
}

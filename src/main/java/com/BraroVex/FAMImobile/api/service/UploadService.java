/*
 * Queues file and folder uploads to an Amazon S3 bucket and works through them one at a time on
 * the IntentService worker thread. Callers first register Handlers, then add entries with
 * addFBUploadItem to one of two static queues (memo entries, and all other entries), then start
 * the service. Each onHandleIntent call takes the head of the memo queue if it has one, otherwise
 * the head of uploadList, and uploads it with uploadCurrentFile. When the entry has a board id,
 * the call then asks ResultController to register the file on the server. Once an entry is
 * dequeued, the service restarts itself with a new Intent while either queue is non-empty;
 * otherwise it resets the counters and cancels the progress notification. Results reach the caller
 * only as Message objects sent to whichever static Handlers are registered at that moment.
 */
package com.BraroVex.FAMImobile.api.service;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.RemoteViews;

import com.BraroVex.FAMImobile.R;
import com.BraroVex.FAMImobile.api.ResultController;
import com.BraroVex.FAMImobile.api.event.ExecuteListener;
import com.BraroVex.FAMImobile.common.BenQUser;
import com.amazonaws.auth.BasicSessionCredentials;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.model.ObjectMetadata;
import com.amazonaws.services.s3.model.ProgressEvent;
import com.amazonaws.services.s3.model.ProgressListener;
import com.amazonaws.services.s3.model.PutObjectRequest;
import com.amazonaws.services.s3.model.Region;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * An {@link android.app.IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class UploadService extends IntentService {
	
	private final static String TAG = "BneQFamilyBoard_UploadService";
	public final static String SERVICE_NAME = "UploadService";
	/**
	 * Upload type codes, stored under "uploadType" in each entry. isMedia drives the progress
	 * notification, isNotMedia skips server registration and reports to the NotMedia handler, and
	 * isMemo entries use the memo queue and MemoHandler.
	 */
	public final static int isMedia = 0 ;
	public final static int isNotMedia = 1 ;
	public final static int isMemo = 2 ;
	
	//S3
	private AmazonS3Client s3Client = null;
	/**
	 * Bytes of the current file sent so far, summed from progress events. It is reset when a media
	 * or memo transfer completes and when an upload throws.
	 */
	private double totalUploadNum = 0;
	/**
	 * Percent of the current file, computed as totalUploadNum / size * 100. For example, a size of
	 * 4,000,000 with 1,000,000 bytes sent gives 25.
	 */
	private static int progressRate = 0;
	/**
	 * Written by the getFBDetail listener in isFullSpace and read back by that method.
	 */
	private boolean isFull;
	/**
	 * Set by stop(). The media progress listener clears it, empties uploadList and throws, which
	 * interrupts the transfer.
	 */
	private static boolean aborted = false;
	
	//NOTIFICATION
	private static int uploadCurrentCount;
	/**
	 * uploadTotalCount grows when a non-memo entry of type "file" is added with
	 * addUploadTotalCount. uploadCurrentCount grows on each completed media transfer. Both feed
	 * the "(n/m)" notification text and return to zero when the batch ends.
	 */
	private static int uploadTotalCount;
	
	/**
	 * Queue of non-memo entries; index 0 is the entry being processed. Each entry maps the keys
	 * fbid, size, memberid, latitude, longitude, takepictime, localPath, uploadPath, type,
	 * createFilePath, mimetype and uploadType.
	 */
	public static ArrayList<HashMap<String, Object>> uploadList = new ArrayList<HashMap<String, Object>>();
	/**
	 * Non-memo entries whose upload or server registration failed are appended here before they
	 * leave uploadList; this class never removes them.
	 */
	public static ArrayList<HashMap<String, Object>> uploadfailedList = new ArrayList<HashMap<String, Object>>();
	/**
	 * Memo entries, same map layout as uploadList. onHandleIntent serves this queue before
	 * uploadList.
	 */
	private static ArrayList<HashMap<String, Object>> memoUploadList = new ArrayList<HashMap<String, Object>>();
	
	/**
	 * Set true while progress events arrive, and set false when the batch ends or an upload
	 * throws.
	 */
	public static boolean UPLOAD_SERVICE_SATRT = false;
	
	/**
	 * Progress notification shown under id 10. It is built lazily on the first media progress
	 * event and dropped by cancelNotification.
	 */
	private static TransportNotification uploadMediaNotification;
	/**
	 * Receivers of status messages. Each is static and stays registered until replaced; a null
	 * handler means that message is not sent.
	 */
	private static Handler upload_NotMedia_handler;
	private static Handler upload_service_handler;
	private static Handler MemoHandler;
	private static Handler FolderHandler;
	private static Handler MemoFolderHandler;
	private static Handler RefreshHandler;
	
	//S3
	private Message upload_message;
	/**
	 * Set true when a folder marker upload completes. The next successful file registration then
	 * sends what=1 to FolderHandler instead of the completion messages, and clears this flag.
	 */
	private boolean isAddFolder = false;
	private Message FolderMessage;
	private Message CompleteEventMessage;
	private Message memoMessage;
	
    /**
     * The name is passed to IntentService, which uses it for its worker thread.
     */
    public UploadService() {
        super(SERVICE_NAME);
    }
    
    @Override
    public void onCreate(){
    	super.onCreate();
    }
    
    @Override
    public void onDestroy() {
    	super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
    	return super.onStartCommand(intent, flags, startId);
    }
    
    /**
     * Runs on the worker thread for one queued Intent and handles exactly one queue entry. The
     * entry stays at the head of its queue until its upload fails, it is dequeued directly, or the
     * createFBFile listener removes it; the next entry is processed only after a further
     * startService call.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
    	// With both queues empty, the else branch at the end stops the service and resets all
    	// batch state.
    	if(getUploadListSize() > 0 || memoUploadList.size() > 0){
    		// The access token is refreshed through ResultController before any upload whenever
    		// checkAccessToken returns true.
    		if(ResultController.checkAccessToken()){
				ResultController result = new ResultController(this, "http://vod.example/tvservice_api/api/response.php");
				result.setIsShowError(false);
				result.updateFBToken(this, "http://vod.example/tvservice_api/api/response.php");
				Log.e(TAG,TAG+" Update AccessToken !!!");
			}
    		
    		final String type ;
    		final String localPath ;
    		final String uploadPath ;
    		final String createFilePath ;
    		final int uploadType ;
    		final double size ;
    		final String mimetype ;
    		
    		// Fields come from the head entry of the memo queue if it is non-empty. uploadType and
    		// size are parsed via toString, so they work whether they were stored as Integer or
    		// String; for example, size "1048576" becomes 1048576.0.
    		if(memoUploadList.size() > 0){
    			type = (String) memoUploadList.get(0).get("type");
        		localPath = (String) memoUploadList.get(0).get("localPath");
        		uploadPath = (String) memoUploadList.get(0).get("uploadPath");
        		createFilePath = (String) memoUploadList.get(0).get("createFilePath");
        		uploadType = Integer.valueOf(memoUploadList.get(0).get("uploadType").toString());
        		size = Double.parseDouble(memoUploadList.get(0).get("size").toString());
        		mimetype = memoUploadList.get(0).get("mimetype").toString();
    		}else{
    			type = (String) uploadList.get(0).get("type");
        		localPath = (String) uploadList.get(0).get("localPath");
        		uploadPath = (String) uploadList.get(0).get("uploadPath");
        		createFilePath = (String) uploadList.get(0).get("createFilePath");
        		uploadType = Integer.valueOf(uploadList.get(0).get("uploadType").toString());
        		size = Double.parseDouble(uploadList.get(0).get("size").toString());
        		mimetype = uploadList.get(0).get("mimetype").toString();
    		}
    		
    		Log.e(TAG,"type HandleIntent: "+type);
			Log.e(TAG,"localPath HandleIntent: "+localPath);
			Log.e(TAG,"uploadPath HandleIntent: "+uploadPath);
			Log.e(TAG,"createFilePath HandleIntent: "+createFilePath);
    		
    		// uploadCurrentFile returns only after the S3 put ends. A true result means the object
    		// was written.
    		if(uploadCurrentFile(type, localPath, uploadPath, size, uploadType)){
        		Log.e(TAG,"type="+type+" localPath="+localPath+" uploadType="+uploadType);
        		String fbid;
    			// If the matching queue is already empty here, there is nothing to register, so
    			// the service either restarts for the other queue or stops and returns.
    			if(uploadType == isMemo){
    				if(memoUploadList.size() > 0){
    					fbid = memoUploadList.get(0).get("fbid").toString();
    				}else{
    					if(getUploadListSize() > 0){
    						Intent upload = new Intent(this, UploadService.class);
    						startService(upload);
    					}else{
    						Log.e(TAG, "stopSelf");
    						stopSelf();
    						UPLOAD_SERVICE_SATRT = false;
    						UploadService.uploadTotalCount = 0;
    						UploadService.uploadCurrentCount = 0;
    					}
    					return;
    				}
    			}else{
    				if(getUploadListSize() > 0){
    					fbid = uploadList.get(0).get("fbid").toString();
    				}else{
    					UploadService.uploadTotalCount = 0;
    					UploadService.uploadCurrentCount = 0;
    					if(memoUploadList.size() > 0){
    						Intent upload = new Intent(this, UploadService.class);
    						startService(upload);
    					}else{
    						Log.e(TAG, "stopSelf");
    						stopSelf();
    						UPLOAD_SERVICE_SATRT = false;
    					}
    					return;
    				}
    			}
    			
        		// The short addFBUploadItem overload stores an empty fbid, so those entries skip
        		// registration and are just dequeued in the else branch further down.
        		if(fbid != null && !fbid.equals("")){
    				if(uploadType == isMemo){
    					Log.e(TAG, "createFile : "+memoUploadList.get(0).get("createFilePath").toString());
    				}else{
    					Log.e(TAG, "createFile : "+uploadList.get(0).get("createFilePath").toString());
    				}
    				
    				ResultController result = new ResultController(this, "http://vod.example/tvservice_api/api/response.php");
    				result.setIsShowError(false);
    				// createFBFile registers the uploaded file with the head entry's metadata.
    				// Dequeuing and the restart-or-stop decision happen inside its listener, so
    				// the head entry must still be in place when the call is made.
    				if(uploadType == isMemo){
    					// Captured so RefreshHandler messages can carry the uploaded object's path
    					// as obj.
    					final String s = uploadPath;
    					result.createFBFile(fbid, memoUploadList.get(0).get("createFilePath").toString(), 
    							memoUploadList.get(0).get("size").toString(), memoUploadList.get(0).get("memberid").toString(), 
    							memoUploadList.get(0).get("latitude").toString(), memoUploadList.get(0).get("longitude").toString(), 
    							memoUploadList.get(0).get("takepictime").toString(), new ExecuteListener() {
							public void executeFinished(int eventCode, HashMap<String, Object> output) {
								
								// eventCode 1 means the file was registered. The entry is removed,
								// then either the folder notice or a what=2 message with
								// ResultCode in arg1 is sent.
								if(eventCode == 1){
									Log.d(TAG, "createFBFile evennt : " + eventCode);
									if(memoUploadList.size() > 0){
										Log.d(TAG, "Create File success isRemove!!");
										memoUploadList.remove(0);
										if(isAddFolder){
											FolderMessage = new Message();
									    	FolderMessage.what = 1 ;
									    	if(FolderHandler != null){
									    		FolderHandler.sendMessage(FolderMessage);
									    	}
											isAddFolder = false;
										}else{
											if(upload_service_handler != null){
												CompleteEventMessage = new Message();
												CompleteEventMessage.what = 2 ;
												CompleteEventMessage.arg1 = ((Integer)output.get("ResultCode"));
										    	upload_service_handler.sendMessage(CompleteEventMessage);
											}
											if(RefreshHandler != null){
												CompleteEventMessage = new Message();
												CompleteEventMessage.what = 2 ;
												CompleteEventMessage.arg1 = ((Integer)output.get("ResultCode"));
												CompleteEventMessage.obj = s;
												RefreshHandler.sendMessage(CompleteEventMessage);
											}
										}
									}
								}else{
									// On any other event the memo entry is dropped without being
									// added to uploadfailedList.
									if(memoUploadList.size() > 0){
										Log.d(TAG, "create file failed isRemove!!");
										memoUploadList.remove(0);
									}
									// Only eventCode 2 with the ResultCode checked below is
									// forwarded to the handlers; other failures send no message.
									if(eventCode == 2){
										// 10000: the family board has no free space left
										if(((Integer)output.get("ResultCode"))==10000){
											if(upload_service_handler != null){
												CompleteEventMessage = new Message();
												CompleteEventMessage.what = 2 ;
												CompleteEventMessage.arg1 = ((Integer)output.get("ResultCode"));
												upload_service_handler.sendMessage(CompleteEventMessage);
											}
											if(RefreshHandler != null){
												CompleteEventMessage = new Message();
												CompleteEventMessage.what = 2 ;
												CompleteEventMessage.arg1 = ((Integer)output.get("ResultCode"));
												CompleteEventMessage.obj = s;
												RefreshHandler.sendMessage(CompleteEventMessage);
											}
										}
									}
								}
								// The chain continues from inside the callback: another entry
								// triggers a new startService, otherwise the service stops and
								// clears its counters.
								if(uploadList.size() > 0 || memoUploadList.size() > 0){
									Intent upload = new Intent(UploadService.this, UploadService.class);
									startService(upload);
								}else{
									stopSelf();
									UPLOAD_SERVICE_SATRT = false;
									UploadService.uploadTotalCount = 0;
									UploadService.uploadCurrentCount = 0;
								}
							}
						});
    				}else{
    					// isNotMedia entries skip server registration and go to the else branch at
    					// the end.
    					if(uploadType != isNotMedia){
        					final String s = uploadPath;
        					result.createFBFile(fbid, uploadList.get(0).get("createFilePath").toString(), 
	    							uploadList.get(0).get("size").toString(), uploadList.get(0).get("memberid").toString(), 
	    							uploadList.get(0).get("latitude").toString(), uploadList.get(0).get("longitude").toString(), 
	    							uploadList.get(0).get("takepictime").toString(), new ExecuteListener() {
								public void executeFinished(int eventCode, HashMap<String, Object> output) {
									
									if(eventCode == 1){
										Log.d(TAG, "createFBFile evennt : " + eventCode);
										if(uploadList.size() > 0){
											Log.d(TAG, "Create File success isRemove!!");
											uploadList.remove(0);
											if(isAddFolder){
												FolderMessage = new Message();
										    	FolderMessage.what = 1 ;
										    	// For folder notices the current and total file
										    	// counts travel in arg1 and arg2.
										    	FolderMessage.arg1 = uploadCurrentCount;
										    	FolderMessage.arg2 = uploadTotalCount;
										    	if(FolderHandler != null){
										    		FolderHandler.sendMessage(FolderMessage);
										    	}
												isAddFolder = false;
											}else{
												if(upload_service_handler != null){
													CompleteEventMessage = new Message();
													CompleteEventMessage.what = 2 ;
													CompleteEventMessage.arg1 = ((Integer)output.get("ResultCode"));
													CompleteEventMessage.arg2 = uploadTotalCount;
											    	upload_service_handler.sendMessage(CompleteEventMessage);
												}
												if(RefreshHandler != null){
													CompleteEventMessage = new Message();
													CompleteEventMessage.what = 2 ;
													CompleteEventMessage.arg1 = ((Integer)output.get("ResultCode"));
													CompleteEventMessage.arg2 = uploadTotalCount;
													CompleteEventMessage.obj = s;
									    			RefreshHandler.sendMessage(CompleteEventMessage);
												}
											}
										}
									}else{
										if(uploadList.size() > 0){
											Log.d(TAG, "create file failed isRemove!!");
											// Kept in uploadfailedList before removal so callers
											// can see which entries failed.
											uploadfailedList.add(uploadList.get(0));
											uploadList.remove(0);
										}
										if(eventCode == 2){
											// 10000: the family board has no free space left
											if(((Integer)output.get("ResultCode"))==10000){
												if(upload_service_handler != null){
													CompleteEventMessage = new Message();
													CompleteEventMessage.what = 2 ;
													CompleteEventMessage.arg1 = ((Integer)output.get("ResultCode"));
													CompleteEventMessage.arg2 = uploadTotalCount;
											    	upload_service_handler.sendMessage(CompleteEventMessage);
												}
												if(RefreshHandler != null){
													CompleteEventMessage = new Message();
													CompleteEventMessage.what = 2 ;
													CompleteEventMessage.arg1 = ((Integer)output.get("ResultCode"));
													CompleteEventMessage.arg2 = uploadTotalCount;
													CompleteEventMessage.obj = s;
									    			RefreshHandler.sendMessage(CompleteEventMessage);
												}
											}
										}
									}
									// If only memo entries remain, the media counters and
									// notification are cleared before the service restarts for the
									// memo queue.
									if(uploadList.size() > 0 || memoUploadList.size() > 0){
										if(uploadList.size() <= 0){
											UploadService.uploadTotalCount = 0;
											UploadService.uploadCurrentCount = 0;
											cancelNotification();
										}
										Intent upload = new Intent(UploadService.this, UploadService.class);
										startService(upload);
									}else{
										stopSelf();
										UPLOAD_SERVICE_SATRT = false;
										UploadService.uploadTotalCount = 0;
										UploadService.uploadCurrentCount = 0;
										cancelNotification();
									}
								}
							});
        				}else{
							// isNotMedia entry: dequeued as soon as its upload succeeds, with no
							// server call.
							if(uploadList.size() > 0){
								Log.d(TAG, "upload success isRemove!!");
								uploadList.remove(0);
							}
        					if(uploadList.size() > 0 || memoUploadList.size() > 0){
            					Log.d(TAG, "uploadList.size()="+uploadList.size()+" memoUploadList.size()="+memoUploadList.size());
        						Intent upload = new Intent(this, UploadService.class);
        						startService(upload);
        					}else{
        						stopSelf();
        						UPLOAD_SERVICE_SATRT = false;
        						UploadService.uploadTotalCount = 0;
        						UploadService.uploadCurrentCount = 0;
        						cancelNotification();
        					}
        				}
    				}
    			}else{
    				// An empty or null fbid means the upload alone completes the entry.
    				if(uploadType == isMemo){
    					if(memoUploadList.size() > 0){
        					Log.d(TAG, "memo upload success isRemove!!");
        					memoUploadList.remove(0);
        				}
    				}else{
    					if(uploadList.size() > 0){
        					Log.d(TAG, "upload success isRemove!!");
        					uploadList.remove(0);
        				}
    				}
    				
    				Log.d(TAG, "uploadList.size()="+uploadList.size()+" memoUploadList.size()="+memoUploadList.size());
    				continueOrFinish();
    			}
        	}else{
        		// Upload failed or the space check reported full: memo entries are dropped, while
        		// non-memo entries are recorded in uploadfailedList first.
        		if(uploadType == isMemo){
        			if(memoUploadList.size() > 0){
    					Log.d(TAG, "memo upload failed isRemove!!");
    					memoUploadList.remove(0);
    				}
    			}else{
    				if(uploadList.size() > 0){
    					Log.d(TAG, "upload failed isRemove!!");
    					uploadfailedList.add(uploadList.get(0));
    					uploadList.remove(0);
    				}
    			}
        		continueOrFinish();
        	}
    	}else{
    		// Nothing queued: stop and reset the counters, the flag and the notification.
    		stopSelf();
    		UploadService.uploadTotalCount = 0;
			UploadService.uploadCurrentCount = 0;
			UPLOAD_SERVICE_SATRT = false;
			cancelNotification();
    	}
    }
    
    /**
     * Only flags an abort when uploadList has entries. The flag takes effect at the next progress
     * event of an isMedia transfer.
     */
    public static void stop(){
		if(uploadList.size() > 0){
			aborted = true;
		}
	}
    
    /**
     * Starts the service again while anything is queued, else ends the batch. There is no
     * stopSelf() here: a memo folder's file may be queued from the main thread right now.
     */
    private void continueOrFinish(){
    	// For example, after the last media file with one memo still queued, this restarts the
    	// service rather than ending the batch.
    	if(uploadList.size() > 0 || memoUploadList.size() > 0){
    		Intent upload = new Intent(this, UploadService.class);
    		startService(upload);
    	}else{
    		UPLOAD_SERVICE_SATRT = false;
    		UploadService.uploadTotalCount = 0;
    		UploadService.uploadCurrentCount = 0;
    		cancelNotification();
    	}
    }
    
    /**
     * Does nothing unless a notification was built. It cancels id 10, the same id used by notify
     * in the media listener.
     */
    private void cancelNotification(){
    	if(uploadMediaNotification != null){
			NotificationManager notificationManager = (NotificationManager) getApplicationContext().getSystemService(getApplicationContext().NOTIFICATION_SERVICE);
			notificationManager.cancel(10);
			uploadMediaNotification = null;
		}
    }
    
    /**
     * Uploads one entry to the bucket and returns true when the put completes. It returns false
     * when isFullSpace reports full or anything throws. The content type is read from the head of
     * the queue matching uploadType, so that head must be the entry being uploaded.
     */
    public boolean uploadCurrentFile(final String type, final String localPath, final String uploadPath, final double size, final int uploadType){
    	
    	try{
    		// The client is built once per service instance from the stored session credentials
    		// and reused for later entries.
    		if(s3Client == null){
    			s3Client = new AmazonS3Client(new BasicSessionCredentials(
    				BenQUser.getAccessKeyId(),
    				BenQUser.getSecretAccessKey(),
    				BenQUser.getSessionToken()));
    		}
    		
    		Log.d(TAG,"BenQUser.getAccessKeyId() = "+BenQUser.getAccessKeyId());
    		
    		// The bucket is checked before every upload and created in the AP_Tokyo region if it
    		// is missing.
    		if(!s3Client.doesBucketExist(BenQUser.getBucket()))
    	    {
    			s3Client.createBucket(BenQUser.getBucket(), Region.AP_Tokyo);
    	    }
    		Log.i(TAG,"Bucket : "+BenQUser.getBucket());
    		Log.i(TAG,"type : "+type);
    		Log.i(TAG,"localPath : "+localPath);
    		Log.i(TAG,"uploadPath : "+uploadPath);
    		
    		// Any type other than "folder" is uploaded as a local file.
    		if(!type.equals("folder")){//file
                File file = new File(localPath);
                Log.d(TAG, "File is exist? " + (file.exists() ? "True" : "False"));
                
                // In view-only mode isFullSpace returns true, so no file is uploaded and the entry
                // goes down the failure path.
                if(isFullSpace(file.length())){   //如果容量不足
                	
                	return false;
                }else{
                	
                	ObjectMetadata om = new ObjectMetadata();
                	if(uploadType == isMemo){
                		om.setContentType(memoUploadList.get(0).get("mimetype").toString());
                	}else{
                		om.setContentType(uploadList.get(0).get("mimetype").toString());
                	}
                	// The object key is the entry's uploadPath and the body is read from
                	// localPath.
                	PutObjectRequest por = new PutObjectRequest(BenQUser.getBucket(), uploadPath, file);
                	por.setMetadata(om);
                	
                    // The progress listener chosen here decides which Handler hears about this
                    // transfer.
                    if(uploadType == isMedia){
                    	por.setProgressListener(new ProgressListener() {
                    	private NotificationManager notificationManager = (NotificationManager) getApplicationContext().getSystemService(getApplicationContext().NOTIFICATION_SERVICE);
                    	private Long time = 0L ;
                    	
                    	@Override
                    	public void progressChanged(ProgressEvent pEvent) {
                    		// The abort empties uploadList, resets the counts and removes the
                    		// notification before throwing.
                    		if(aborted){
        						aborted = false;
        						UploadService.uploadList.clear();
        						UploadService.uploadTotalCount = 0;
        						UploadService.uploadCurrentCount = 0;
        						cancelNotification();
    							throw new RuntimeException("Aborted");
    						}else{
    							// On completion the byte counters reset and uploadCurrentCount
    							// advances before this event's bytes are added.
    							if(pEvent.getEventCode() == ProgressEvent.COMPLETED_EVENT_CODE){
                        			progressRate = 0;
                        			totalUploadNum = 0;
                        			uploadCurrentCount++; 
                        		}
                        		totalUploadNum += pEvent.getBytesTransfered() ;
                        		progressRate = (int)(totalUploadNum / size * 100);
                        		
                        		upload_message = new Message();
            		
                        		// The notification is built only while uploadList has entries. It
                        		// is ongoing, and tapping it fires a broadcast PendingIntent with
                        		// request code 10.
                        		if(uploadMediaNotification == null && uploadList.size()>0){
                        			uploadMediaNotification = new TransportNotification(getApplicationContext(), R.string.lisveboard_progress_upload_title);
                        			uploadMediaNotification.contentView = new RemoteViews(getApplicationContext().getPackageName(), R.layout.widget_notification_proressagebat_item);
                        			uploadMediaNotification.contentView.setImageViewResource(R.id.notification_progressagebar_icon, R.drawable.ic_launcher);
                        			uploadMediaNotification.contentView.setTextViewText(R.id.notification_progressagebar_message, getApplicationContext().getResources().getString(R.string.lisveboard_progress_upload_title));
                        			uploadMediaNotification.contentView.setProgressBar(R.id.notification_progressagebar_pb, 100, 0, false);
                        			
                        			Intent intent = new Intent("com.BraroVex.CancelUpload");
                        			uploadMediaNotification.contentIntent = PendingIntent.getBroadcast(getApplicationContext(), 10, intent , PendingIntent.FLAG_UPDATE_CURRENT);
                        			uploadMediaNotification.flags = uploadMediaNotification.FLAG_ONGOING_EVENT;
                        		}
                        		// The notification is redrawn at most once per 200 ms. With
                        		// several files it shows uploadCurrentCount + 1 over the total, so
                        		// the second of three files shows "(2/3)". The bar becomes
                        		// indeterminate once progressRate reaches 100.
                        		if(System.currentTimeMillis() - time > 200 && uploadList.size()>0){
                            		time = System.currentTimeMillis() ;
                            		if(uploadTotalCount <= 1){
                            			uploadMediaNotification.contentView.setTextViewText(R.id.notification_progressagebar_message, getApplicationContext().getResources().getString(R.string.lisveboard_progress_upload_title));
                            		}else{
                            			uploadMediaNotification.contentView.setTextViewText(R.id.notification_progressagebar_message, String.format(getApplicationContext().getResources().getString(R.string.lisveboard_progress_upload_title)+"(%d/%d)",uploadCurrentCount+1,uploadTotalCount));
                            		}
                            		uploadMediaNotification.contentView.setProgressBar(R.id.notification_progressagebar_pb, 100, progressRate, progressRate>=100);
                        			notificationManager.notify(10,uploadMediaNotification);
                            	}
                        		
                        		// Completion sends what=1 with arg1 the current count and arg2 the
                        		// total. Other events send what=0 with arg1 the percent, arg2 the
                        		// total and obj the current count.
                        		if(upload_service_handler != null){
                        			if(pEvent.getEventCode() == ProgressEvent.COMPLETED_EVENT_CODE){
                            			upload_message.what = 1 ;
                            			upload_message.arg1 = uploadCurrentCount;
                                    	upload_message.arg2 = uploadTotalCount;
                            			upload_service_handler.sendMessage(upload_message);
                            			Log.d(TAG,"uploadCurrentCount :"+upload_message.arg1+"===="+"uploadTotalCount :"+upload_message.arg2);
                            		}else{
                            			UPLOAD_SERVICE_SATRT = true;
                            			upload_message.what = 0 ;
                            			upload_message.arg1 = progressRate;
                                    	upload_message.arg2 = uploadTotalCount;
                                    	upload_message.obj = uploadCurrentCount;
                            			upload_service_handler.sendMessage(upload_message);
                            			Log.d(TAG,"progressRate = "+progressRate);
                            		}
                        		}
    						}
                    	}
                	});
                    }else if(uploadType == isNotMedia){
                    	// No payload here: what=1 on completion, what=0 for any other event.
                    	por.setProgressListener(new ProgressListener() {
                    		@Override
                    		public void progressChanged(ProgressEvent pEvent) {
							Log.d(TAG, "Upload Error Code = " + pEvent.getEventCode() + " isNotMedia");
							
							upload_message = new Message();
		                    
	                    	if(upload_NotMedia_handler != null){
	                    		if(pEvent.getEventCode() == ProgressEvent.COMPLETED_EVENT_CODE){
	                    			upload_message.what = 1 ;
	                    			upload_NotMedia_handler.sendMessage(upload_message);
	                    		}else{
	                    			UPLOAD_SERVICE_SATRT = true;
	                    			upload_message.what = 0 ;
	                    			upload_NotMedia_handler.sendMessage(upload_message);
	                    		}
	                    	}
							
							}
						});
                    }else if(uploadType == isMemo){
                    	// Sends what=2 with the path on completion and what=4096 with the path on
                    	// a part failure; other events send nothing.
                    	por.setProgressListener(new ProgressListener() {
                    		@Override
                    		public void progressChanged(ProgressEvent pEvent) {

							memoMessage = new Message();
							if(pEvent.getEventCode() == ProgressEvent.COMPLETED_EVENT_CODE){
                    			progressRate = 0;
                    			totalUploadNum = 0;
                    		}
							
							if(MemoHandler != null){
								if(pEvent.getEventCode() == ProgressEvent.COMPLETED_EVENT_CODE){
	                    			memoMessage.what = 2 ;
	                    			memoMessage.obj = uploadPath;
	                    			MemoHandler.sendMessage(memoMessage);
	                    			Log.d(TAG,"Memo = ProgressEvent.COMPLETED_EVENT_CODE");
	                    		}else if(pEvent.getEventCode() == ProgressEvent.PART_FAILED_EVENT_CODE){
	                    			memoMessage.what = 4096 ;
	                    			memoMessage.obj = uploadPath;
	                    			MemoHandler.sendMessage(memoMessage);
	                    			Log.d(TAG,"Memo = ProgressEvent.PART_FAILED_EVENT_CODE");
	                    		}
							}
							}
						});
                    }
            		// putObject blocks this worker thread until the transfer ends, and the
            		// listener above is called during it.
            		s3Client.putObject(por);
                }
    		}else{//folder
    			Log.d(TAG,"upload folder");
    			// A folder is an object with an empty body at uploadPath, with its length set
    			// explicitly in the metadata.
    			ByteArrayInputStream bais = new ByteArrayInputStream("".getBytes());
    			ObjectMetadata metadata = new ObjectMetadata();
            	metadata.setContentLength("".getBytes().length);
            	metadata.setContentType("binary/octet-stream");
            	PutObjectRequest por = new PutObjectRequest(BenQUser.getBucket(),uploadPath,bais,metadata);
            	// A listener is attached only if a folder handler exists. It sends what=2 with the
            	// path on completion, 4096 on a part failure and 0 otherwise, to each registered
            	// handler.
            	if(FolderHandler != null || MemoFolderHandler != null){
            		por.setProgressListener(new ProgressListener() {
						@Override
						public void progressChanged(ProgressEvent pEvent) {
							if(pEvent.getEventCode() == ProgressEvent.COMPLETED_EVENT_CODE){
								if(FolderHandler != null){
									FolderMessage = new Message();
					            	FolderMessage.what = 2 ;
					            	FolderMessage.obj = uploadPath;
					            	FolderHandler.sendMessage(FolderMessage);
								}
								if(MemoFolderHandler != null){
									FolderMessage = new Message();
					            	FolderMessage.what = 2 ;
					            	FolderMessage.obj = uploadPath;
					            	MemoFolderHandler.sendMessage(FolderMessage);
								}
				            	Log.d(TAG,"folder = ProgressEvent.COMPLETED_EVENT_CODE");
				            	// Marks that a folder was just created, so the next file
				            	// registration reports to FolderHandler.
				            	isAddFolder = true;
	                    	}else if(pEvent.getEventCode() == ProgressEvent.PART_FAILED_EVENT_CODE){
	                    		if(FolderHandler != null){
	                    			FolderMessage = new Message();
					            	FolderMessage.what = 4096 ;
					            	FolderHandler.sendMessage(FolderMessage);
									}
									if(MemoFolderHandler != null){
										FolderMessage = new Message();
						            	FolderMessage.what = 4096 ;
						            	MemoFolderHandler.sendMessage(FolderMessage);
									}
	                			Log.d(TAG,"folder = ProgressEvent.PART_FAILED_EVENT_CODE");
							}else{
								UPLOAD_SERVICE_SATRT = true;
								if(FolderHandler != null){
									FolderMessage = new Message();
					            	FolderMessage.what = 0 ;
					            	FolderHandler.sendMessage(FolderMessage);
									}
									if(MemoFolderHandler != null){
										FolderMessage = new Message();
						            	FolderMessage.what = 0 ;
						            	MemoFolderHandler.sendMessage(FolderMessage);
									}
							}
						}
					});
            	}
        		s3Client.putObject(por);
        		bais.close();
    		}
        	
        	return true;
        	
    	}catch(Exception e){
    		Log.d(TAG,"Upload Failed : ");
    		totalUploadNum = 0;
    		e.printStackTrace();
    		UPLOAD_SERVICE_SATRT = false;
    		return false;
    	}
    	
    }
    
    /**
     * Reads the local file of the head of uploadList. The file length is cast from long to int.
     */
    public static int getCurrenUploadFileLength(){
    	File f = new File(uploadList.get(0).get("localPath").toString());
        return (int)f.length();
    }
    
    /**
     * In view-only mode this returns true without asking the server. Otherwise it resets isFull,
     * asks getFBDetail for the board's FreeSpace, and returns whatever isFull holds once
     * getFBDetail returns.
     */
    private boolean isFullSpace(final double length){            	
    	//check free space
    	boolean isFullSpace ;
    	if(BenQUser.getViewOnlyMode()){
    		isFullSpace = true;
    	}else{
    		isFull = false;
    		ResultController result = new ResultController(this, "http://vod.example/tvservice_api/api/response.php");
    		result.getFBDetail(BenQUser.getFamilyboardID(), new ExecuteListener() {
    			@Override
    			public void executeFinished(int eventCode, HashMap<String, Object> output) {
    				// Only eventCode 1 updates isFull. FreeSpace is compared with length in the
    				// same units, so a free space of 500 against a length of 1000 marks the board
    				// full.
    				if(eventCode == 1){
    					double freeSpace = Double.parseDouble(output.get("FreeSpace").toString());
    					Log.d(TAG,"freeSpace = "+freeSpace);
    					Log.d(TAG,"length = "+length);
    					if(freeSpace < length){
    						isFull = true;
    					}else{
    						isFull = false;
    					}
    					Log.d(TAG,"isFull = "+(isFull ? "True" : "False"));
    					
    				}
    			}
    		});
    		isFullSpace = isFull;
    	}
    	return isFullSpace;
    }
    
    /**
     * Builds an entry map and appends it to the queue chosen by uploadType. Memo entries never
     * change the counts; non-memo entries raise uploadTotalCount only when type is "file" and
     * addUploadTotalCount is true. All values are stored as given, and uploadType is boxed as an
     * Integer.
     */
    public static void addFBUploadItem(String fbid,
			String size,
			String memberid,
			String latitude,
			String longitude,
			String takepictime,
			String localPath,
			String uploadPath,
			String type,
			String createFilePath,
			String mimetype,
			boolean addUploadTotalCount,
			int uploadType){
		if(uploadType == isMemo){
			HashMap<String, Object> hash = new HashMap<String, Object>();
			hash.put("fbid", fbid);
			hash.put("size", size);
			hash.put("memberid", memberid);
			hash.put("latitude", latitude);
			hash.put("longitude", longitude);
			hash.put("takepictime", takepictime);
			hash.put("localPath", localPath);
			hash.put("uploadPath", uploadPath);
			hash.put("type", type);
			hash.put("createFilePath", createFilePath);
			hash.put("mimetype", mimetype);
			hash.put("uploadType", uploadType);
			memoUploadList.add(hash);
		}else{
			HashMap<String, Object> hash = new HashMap<String, Object>();
			hash.put("fbid", fbid);
			hash.put("size", size);
			hash.put("memberid", memberid);
			hash.put("latitude", latitude);
			hash.put("longitude", longitude);
			hash.put("takepictime", takepictime);
			hash.put("localPath", localPath);
			hash.put("uploadPath", uploadPath);
			hash.put("type", type);
			hash.put("createFilePath", createFilePath);
			hash.put("mimetype", mimetype);
			hash.put("uploadType", uploadType);
			uploadList.add(hash);
			if(type.equals("file")){
				if(addUploadTotalCount)
					uploadTotalCount++;
			}
		}
		
		Log.d(TAG, "UploadService.uploadTotalCount :"+uploadTotalCount);
		Log.d(TAG, "fbid :"+fbid);
		Log.d(TAG, "size :"+size);
		Log.d(TAG, "memberid :"+memberid);
		Log.d(TAG, "takepictime :"+takepictime);
		Log.d(TAG, "latitude :"+latitude);
		Log.d(TAG, "longitude :"+longitude);
		Log.d(TAG, "takepictime :"+takepictime);
		Log.d(TAG, "localPath :"+localPath);
		Log.d(TAG, "uploadPath :"+uploadPath);
		Log.d(TAG, "createFilePath :"+createFilePath);
		Log.d(TAG, "mimetype :"+mimetype);
	}
	
	/**
	 * Same as the full overload, but fbid, memberid, location, time and createFilePath are empty
	 * strings. onHandleIntent therefore uploads these entries without registering them on the
	 * server.
	 */
	public static void addFBUploadItem(String size,
			String localPath,
			String uploadPath,
			String type,
			String mimetype,
			boolean addUploadTotalCount,
			int uploadType){
		if(uploadType == isMemo){
			HashMap<String, Object> hash = new HashMap<String, Object>();
			hash.put("fbid", "");
			hash.put("size", size);
			hash.put("memberid", "");
			hash.put("latitude", "");
			hash.put("longitude", "");
			hash.put("takepictime", "");
			hash.put("localPath", localPath);
			hash.put("uploadPath", uploadPath);
			hash.put("type", type);
			hash.put("createFilePath", "");
			hash.put("mimetype", mimetype);
			hash.put("uploadType", uploadType);
			memoUploadList.add(hash);
		}else{
			HashMap<String, Object> hash = new HashMap<String, Object>();
			hash.put("fbid", "");
			hash.put("size", size);
			hash.put("memberid", "");
			hash.put("latitude", "");
			hash.put("longitude", "");
			hash.put("takepictime", "");
			hash.put("localPath", localPath);
			hash.put("uploadPath", uploadPath);
			hash.put("type", type);
			hash.put("createFilePath", "");
			hash.put("mimetype", mimetype);
			hash.put("uploadType", uploadType);
			uploadList.add(hash);
			if(type.equals("file")){
				if(addUploadTotalCount)
					uploadTotalCount++;
			}
		}
		
		Log.d(TAG, "UploadService.uploadTotalCount :"+uploadTotalCount);
		Log.d(TAG, "size :"+size);
		Log.d(TAG, "localPath :"+localPath);
		Log.d(TAG, "uploadPath :"+uploadPath);
		Log.d(TAG, "type :"+type);
		Log.d(TAG, "mimetype :"+mimetype);
	}
	
	/**
	 * Handlers are held statically, so a registration outlives the component that made it until it
	 * is replaced or set to null.
	 */
	public static void setNotMedia_Handler(Handler handler){
		upload_NotMedia_handler = handler;
	}
	
	public static Handler getNotMedia_Handler(){
		return upload_NotMedia_handler;
	}
	
	public static void setService_Handler(Handler handler){
		upload_service_handler = handler;
	}
	
	public static Handler getService_Handler(){
		return upload_service_handler;
	}
	
	public static void setMemoHandler(Handler handler){
		MemoHandler = handler;
	}
	
	public static Handler getMemoHandler(){
		return MemoHandler;
	}
	
	public static void setFolderHandler(Handler handler){
		FolderHandler = handler;
	}
	
	public static Handler getFolderHandler(){
		return FolderHandler;
	}
	
	public static void setMemoFolderHandler(Handler handler){
		MemoFolderHandler = handler;
	}
	
	public static Handler getMemoFolderHandler(){
		return MemoFolderHandler;
	}
	
	public static int getUploadCurrentCount(){
		return uploadCurrentCount;
	}
	
	public static int getUploadTotalCount(){
		return uploadTotalCount;
	}
	
	/**
	 * Returns the live static list itself, so changes made by the caller affect the service's
	 * queue.
	 */
	public static ArrayList<HashMap<String, Object>> getUploadList(){
		return uploadList;
	}
	
	public static int getUploadListSize(){
		return uploadList.size();
	}
	
	/**
	 * Clears only the non-memo queue; the counts, the failed list and the memo queue are left as
	 * they are.
	 */
	public static void cellClearUploadService(){
		uploadList.clear();
	}
	
	public static ArrayList<HashMap<String, Object>> getMemoUploadList(){
		return memoUploadList;
	}
	
	/**
	 * RefreshHandler receives the what=2 result messages, with the uploaded path as obj.
	 */
	public static void setRefresh_Handler(Handler handler){
		RefreshHandler = handler;
	}
}

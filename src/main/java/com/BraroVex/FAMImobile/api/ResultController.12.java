package com.BraroVex.FAMImobile.api;

import android.content.Context;
import android.util.Log;

import com.BraroVex.FAMImobile.api.event.ExecuteListener;
import com.BraroVex.FAMImobile.common.BenQUser;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ResultController {

	private Context context;
	private boolean isShowError = true;							//是否要跳出對話框提示訊息
	private boolean isNeedIntent = true;						//錯誤時是否需要導頁
	private String TAG = "BneQAPI";
	private int timeout;

	/**
     * 取得家庭開啟的FBID的通知檔案列表
     * **/
	private void getFBNotificationFileList(String fbid, String notifyid, final ExecuteListener mExecuteListener,int timeout) {
		
		try {
			String _fbid 		= URLEncoder.encode(fbid, "utf-8");
			String _notifyid 	= URLEncoder.encode(notifyid, "utf-8");
			
			String commandURL = String.format("http://media.example/tvservice_api/api/response.php?fbid=%s&notifyid=%s",_fbid, _notifyid);

			Log.d(TAG, commandURL);
			
			String[] result = commandExecute(commandURL, "getFBNotificationFileList");
			
			JSONObject json;
			JSONObject getFBNotificationFileListRsp;	//取得家庭開啟的FBID的通知檔案列表
			JSONArray FilesListArray;			//FBNotificationFileList的陣列
			
			int ResultCode = 0;
			int returnCount = 0;
			
			ArrayList<HashMap<String,Object>> fileList = new ArrayList<HashMap<String,Object>>();
			HashMap<String,Object> mHashMap = new HashMap<String,Object>();
			
			if (result != null) {
				
				String ResponseCode = result[0];
				if(ResponseCode.equals("0x0001")) 				//判斷是否有結果回傳
				{
					if (result[1] != null){
						try {
							//取得Json回傳值
							json 							= new JSONObject(result[1]);
							//傳回參數
							ResultCode 						= json.getInt("ResultCode");
							if(ResultCode == 1) {
								getFBNotificationFileListRsp= json.getJSONObject("getFBNotificationFileListRsp");
								returnCount 				= getFBNotificationFileListRsp.getInt("ReturnCount");
																// ReturnCount(int):檔案數量
								if(returnCount>0){
									JSONObject FBNotificationFileList	= getFBNotificationFileListRsp.getJSONObject("FBNotificationFileList");
																		//FBNotificationFileList(JSONObject)
									FilesListArray						= FBNotificationFileList.getJSONArray("FilesList");
									JSONObject FilesList;
									
									for(int i=0;i<returnCount;i++)
									{
										FilesList						=(JSONObject)FilesListArray.get(i);
										
										HashMap<String,Object> hash 	= new HashMap<String, Object>();
										hash.put("MimeTypeGroup", 		FilesList.getString("MimeTypeGroup"));
																		//MimeTypeGroup(String):檔案種類
										hash.put("FilePath", 			FilesList.getString("FilePath"));
																		//FilePath(String):檔案路徑
										hash.put("FileSize", 			FilesList.getString("FileSize"));
																		//FileSize(String):檔案大小
										hash.put("MDate", 				FilesList.getString("MDate"));
																		//MDate(String):檔案更新時間
										hash.put("ThumbnailPath", 		FilesList.getString("ThumbnailPath"));
																		//ThumbnailPath(String):縮圖檔案路徑
										fileList.add(hash);//將解析之內容放入ArrayList中
										
									}//end for loop
								}
								
								mHashMap.put("ResultCode", 				ResultCode);
								mHashMap.put("ReturnCount", 			returnCount);
								mHashMap.put("result", 					fileList);
								
								//執行結束
								mExecuteListener.executeFinished(1, mHashMap);
							}
							else {
								mHashMap.put("ResultCode", 				ResultCode);
								mExecuteListener.executeFinished(2, mHashMap);
								FAMIErrorMessage.showErrorCode(context,isShowError,isNeedIntent,ResultCode,"getFBNotificationFileList");
							}

						} catch (JSONException e) {
							mExecuteListener.executeFinished(4, null);
							e.printStackTrace();
						}
					}
					else
						mExecuteListener.executeFinished(5, null);
				}
				else
					mExecuteListener.executeFinished(5, null);
			}
			else
				mExecuteListener.executeFinished(5, null);
		} catch (UnsupportedEncodingException e1) {
			mExecuteListener.executeFinished(6, null);
			e1.printStackTrace();
		}
		
	}
	
	/**
     * 取得家庭進行中時間
     * **/
	public void getIncomingEvent(String fbid, String memberid,String querytime,  final ExecuteListener mExecuteListener) {
		getIncomingEvent(fbid, memberid, querytime, mExecuteListener, timeout);
	}

	private void getIncomingEvent(String fbid, String memberid,String querytime, final ExecuteListener mExecuteListener,int timeout) {
		
		try {
			String _fbid 		= URLEncoder.encode(fbid, "utf-8");
			String _memberid 	= URLEncoder.encode(memberid, "utf-8");
			String _querytime 	= URLEncoder.encode(querytime, "utf-8");
			
			String commandURL = String.format("http://media.example/tvservice_api/api/response.php?fbid=%s&memberid=%s&querytime=%s",_fbid, _memberid,_querytime);

			Log.d(TAG, commandURL);
			
			String[] result = commandExecute(commandURL, "getIncomingEvent");
			
			JSONObject json;
			JSONObject getIncomingEventRsp;				//接收參數
			JSONObject OngoingEventList;
			JSONArray OngoingEventArray;				//OngoingEvent
			
			JSONObject IncomingEventList;
			JSONArray IncomingEventArray;				//IncomingEvent
			
			JSONArray AttendeesArray;					//AttendeesArray
			
			int ResultCode = 0;
			int onGoingCount = 0;						// OngoingCount(int):　進行中事件的數量
			int inComingCount = 0;						// IncomingCount
			ArrayList<HashMap<String,Object>> fileList = new ArrayList<HashMap<String,Object>>();
			HashMap<String,Object> mHashMap = new HashMap<String,Object>();
			
			if (result != null) {
				String ResponseCode = result[0];
				if(ResponseCode.equals("0x0001")) 		//判斷是否有結果回傳
				{
					
					if (result[1] != null){
						try {
							//取得Json回傳值
							json 					= new JSONObject(result[1]);
							//傳回參數
							ResultCode 				= json.getInt("ResultCode");
							if(ResultCode == 1) {
								getIncomingEventRsp	= json.getJSONObject("getIncomingEventRsp");
								
								onGoingCount 		= getIncomingEventRsp.getInt("OngoingCount");
															// OngoingCount(int):　進行中事件的數量
								
								//進行中
								if(onGoingCount>0){
									
									OngoingEventList	= getIncomingEventRsp.getJSONObject("OngoingEventList");//OngoingEventList(JSONObject)
									
									OngoingEventArray						= OngoingEventList.getJSONArray("OngoingEvent");//取出EventList Array
									JSONObject OngoingEvent;

									for(int i=0;i<onGoingCount;i++)
									{
										OngoingEvent					=(JSONObject)OngoingEventArray.get(i);
										
										HashMap<String,Object> hash 	= new HashMap<String, Object>();
										hash.put("IDpic", 				OngoingEvent.getString("IDpic"));
																		//事件發起人ID Pict
										hash.put("NickName", 			OngoingEvent.getString("NickName"));
																		//事件發起人暱稱
										hash.put("EventID", 			OngoingEvent.getString("EventID"));
																		//事件ID
										hash.put("Title", 				OngoingEvent.getString("Title"));
																		//事件標題
										hash.put("Location", 			OngoingEvent.getString("Location"));
																		//地點
										hash.put("StartTime", 			OngoingEvent.getString("StartTime"));
																		//開始時間
										hash.put("EndTime", 			OngoingEvent.getString("EndTime"));
																		//結束時間
										
										//參加人員
										AttendeesArray 					= OngoingEvent.getJSONArray("Attendees");
										ArrayList<HashMap<String,Object>> AttendeesList 	= new ArrayList<HashMap<String,Object>>();
										for(int j=0;j<AttendeesArray.length();j++)
										{
											HashMap<String,Object> AttendeesHash = new HashMap<String, Object>(); 
											JSONObject attendees			=(JSONObject)AttendeesArray.get(j);
											AttendeesHash.put("AttendeesMemberID", attendees.getString("AttendeesMemberID"));
																			//參加人員MemberID
											AttendeesHash.put("AttendeesIDcolor", attendees.getString("AttendeesIDcolor"));
																			//參加人員聊天室顯示顏色
											AttendeesList.add(AttendeesHash);//將解析之內容放入ArrayList中
										}
										
										hash.put("Attendees", AttendeesList);//參加人員
										fileList.add(hash);//將解析之內容放入ArrayList中
									}//end for loop
								}
								
								//即將開始
								inComingCount 					= getIncomingEventRsp.getInt("IncomingCount");
																	// IncomingCount(int):　即將開始事件的數量
								if(inComingCount>0){
									IncomingEventList				= getIncomingEventRsp.getJSONObject("IncomingEventList");//IncomingEventList(JSONObject)
									
									IncomingEventArray				= IncomingEventList.getJSONArray("IncomingEvent");//取出EventList Array
									JSONObject IncomingEvent;

									for(int i=0;i<inComingCount;i++)
									{
										IncomingEvent 				=(JSONObject)IncomingEventArray.get(i);
										
										HashMap<String,Object> hash 	= new HashMap<String, Object>();
										hash.put("IDpic", 				IncomingEvent.getString("IDpic"));
																		//事件發起人ID Pict
										hash.put("NickName", 			IncomingEvent.getString("NickName"));
																		//事件發起人暱稱
										hash.put("EventID", 			IncomingEvent.getString("EventID"));
																		//事件ID
										hash.put("Title", 				IncomingEvent.getString("Title"));
																		//事件標題
										hash.put("Location", 			IncomingEvent.getString("Location"));
																		//地點
										hash.put("StartTime", 			IncomingEvent.getString("StartTime"));
																		//開始時間
										hash.put("EndTime", 			IncomingEvent.getString("EndTime"));
																		//結束時間
										
										//參加人員
										AttendeesArray 					= IncomingEvent.getJSONArray("Attendees");
										ArrayList<HashMap<String,Object>> AttendeesList 	= new ArrayList<HashMap<String,Object>>();
										for(int j=0;j<AttendeesArray.length();j++)
										{
											HashMap<String,Object> AttendeesHash = new HashMap<String, Object>(); 
											JSONObject attendees			=(JSONObject)AttendeesArray.get(j);
											AttendeesHash.put("AttendeesMemberID", attendees.getString("AttendeesMemberID"));
																			//參加人員MemberID
											AttendeesHash.put("AttendeesIDcolor", attendees.getString("AttendeesIDcolor"));
																			//參加人員聊天室顯示顏色
											AttendeesList.add(AttendeesHash);//將解析之內容放入ArrayList中
										}
										
										hash.put("Attendees", AttendeesList);//參加人員
										fileList.add(hash);//將解析之內容放入ArrayList中
									}//end for loop
								
								}//end if inComingCount>0
								mHashMap.put("ResultCode", 				ResultCode);
								mHashMap.put("OngoingCount", 			onGoingCount);
								mHashMap.put("IncomingCount", 			inComingCount);
								mHashMap.put("result", 					fileList);
								
								//執行結束
								mExecuteListener.executeFinished(1, mHashMap);

							}//ResultCode ==1
							else {
								mHashMap.put("ResultCode", 				ResultCode);
								mExecuteListener.executeFinished(2, mHashMap);
								FAMIErrorMessage.showErrorCode(context,isShowError,isNeedIntent,ResultCode,"getIncomingEvent");
							}

						} catch (JSONException e) {
							mExecuteListener.executeFinished(4, null);
							e.printStackTrace();
						}
					}//end if result[1] != null
					else
						mExecuteListener.executeFinished(5, null);
				}
				else
					mExecuteListener.executeFinished(5, null);
			}
			else
				mExecuteListener.executeFinished(5, null);
		} catch (UnsupportedEncodingException e1) {
			mExecuteListener.executeFinished(6, null);
			e1.printStackTrace();
		}
		
	}
		
    /**
     * 取得相簿中故事列表
     * **/
	public void getImgStorys(String fbid, String path,  final ExecuteListener mExecuteListener) {
		getImgStorys(fbid, path, mExecuteListener, timeout);
	}

	private void getImgStorys(String fbid, String path, final ExecuteListener mExecuteListener,int timeout) {
		
		try {
			String _fbid = URLEncoder.encode(fbid, "utf-8");
			String _path = URLEncoder.encode(path, "utf-8");
			
			String commandURL = String.format("http://media.example/tvservice_api/api/response.php?fbid=%s&path=%s",_fbid, _path);

			Log.d(TAG, commandURL);
			
			String[] result = commandExecute(commandURL, "getImgStorys");
			
			JSONObject json;
			JSONObject getImgStorysRsp;
			JSONObject StoryList;						//StoryList
			JSONArray StorysArray;
			
			int ResultCode = 0;
			int returnCount = 0;						// ReturnCount(int):　件數
			ArrayList<HashMap<String,Object>> fileList = new ArrayList<HashMap<String,Object>>();
			HashMap<String,Object> mHashMap = new HashMap<String,Object>();
			
			if (result != null) {
				String ResponseCode = result[0];
				if(ResponseCode.equals("0x0001")) 		//判斷是否有結果回傳
				{
					
					if (result[1] != null){
						try {
							//取得Json回傳值
							json 					= new JSONObject(result[1]);
							//傳回參數
							ResultCode 				= json.getInt("ResultCode");
							if(ResultCode == 1) {
								getImgStorysRsp		= json.getJSONObject("getImgStorysRsp");
								returnCount 		= getImgStorysRsp.getInt("ReturnCount");
															// ReturnCount(int):　件數
								if(returnCount>0){
									StoryList		= getImgStorysRsp.getJSONObject("StoryList");//StoryList
									
									StorysArray						= StoryList.getJSONArray("Storys");
									JSONObject Storys;

									for(int i=0;i<returnCount;i++)
									{
										Storys 						=(JSONObject)StorysArray.get(i);
										
										HashMap<String,Object> hash 	= new HashMap<String, Object>();
										hash.put("FileID", 				Storys.getString("FileID"));
										hash.put("FilePath", 			Storys.getString("FilePath"));
										hash.put("Story", 				Storys.getString("Story"));
										hash.put("StoryEditor", 		Storys.getString("StoryEditor"));
										hash.put("NickName", 			Storys.getString("NickName"));
										hash.put("StoryUpdateTime", 	Storys.getString("StoryUpdateTime"));

										fileList.add(hash);//將解析之內容放入ArrayList中
									}//end for loop
								
								}//end if returnCount>0
								mHashMap.put("ResultCode", 				ResultCode);
								mHashMap.put("ReturnCount", 			returnCount);
								mHashMap.put("result", 					fileList);
								
								//執行結束
								mExecuteListener.executeFinished(1, mHashMap);

							}//ResultCode ==1
							else {
								mHashMap.put("ResultCode", 				ResultCode);
								mExecuteListener.executeFinished(2, mHashMap);
								FAMIErrorMessage.showErrorCode(context,isShowError,isNeedIntent,ResultCode,"getImgStorys");
							}

						} catch (JSONException e) {
							mExecuteListener.executeFinished(4, null);
							e.printStackTrace();
						}
					}//end if result[1] != null
					else
						mExecuteListener.executeFinished(5, null);
				}
				else
					mExecuteListener.executeFinished(5, null);
			}
			else
				mExecuteListener.executeFinished(5, null);
		} catch (UnsupportedEncodingException e1) {
			mExecuteListener.executeFinished(6, null);
			e1.printStackTrace();
		}
		
	}
	
	
    /**
     * 取得相簿中參加人員列表
     * **/
	public void getImgAttendeesV2(String fbid, String path,  final ExecuteListener mExecuteListener) {
		getImgAttendeesV2(fbid, path, mExecuteListener, timeout);
	}

	private void getImgAttendeesV2(String fbid, String path, final ExecuteListener mExecuteListener,int timeout) {
		
		try {
			String _fbid = URLEncoder.encode(fbid, "utf-8");
			String _path = URLEncoder.encode(path, "utf-8");
			
			String commandURL = String.format("http://media.example/tvservice_api/api/response.php?fbid=%s&path=%s",_fbid, _path);

			Log.d(TAG, commandURL);
			
			String[] result = commandExecute(commandURL, "getImgAttendeesV2");
			
			JSONObject json;
			JSONObject getImgAttendeesRsp;
			JSONObject AttendeesList;					//AttendeesList
			JSONArray AttendeesArray;
			
			int ResultCode = 0;
			int MemberCount = 0;						// MemberCount
			int AttendeesCount = 0;						// AttendeesCount
			ArrayList<HashMap<String,Object>> fileList = new ArrayList<HashMap<String,Object>>();
			HashMap<String,Object> mHashMap = new HashMap<String,Object>();
			
			if (result != null) {
				String ResponseCode = result[0];
				if(ResponseCode.equals("0x0001")) 		//判斷是否有結果回傳
				{
					
					if (result[1] != null){
						try {
							//取得Json回傳值
							json 					= new JSONObject(result[1]);
							//傳回參數
							ResultCode 				= json.getInt("ResultCode");
							if(ResultCode == 1) {
								getImgAttendeesRsp		= json.getJSONObject("getImgAttendeesRsp");
								MemberCount 			= getImgAttendeesRsp.getInt("MemberCount");
								AttendeesCount			= getImgAttendeesRsp.getInt("AttendeesCount");
								if(MemberCount>0){
									AttendeesList			= getImgAttendeesRsp.getJSONObject("AttendeesList");//AttendeesList
									
									AttendeesArray						= AttendeesList.getJSONArray("Attendees");
									JSONObject Attendees;

									for(int i=0;i<MemberCount;i++)
									{
										Attendees 						=(JSONObject)AttendeesArray.get(i);
										
										HashMap<String,Object> hash 	= new HashMap<String, Object>();
										hash.put("MemberID", 				Attendees.getString("MemberID"));
										hash.put("NickName", 			Attendees.getString("NickName"));
										hash.put("IsAttendees", 				Attendees.getString("IsAttendees"));
										hash.put("IDpic", 		Attendees.getString("IDpic"));

										fileList.add(hash);//將解析之內容放入ArrayList中
									}//end for loop
								
								}//end if MemberCount>0
								mHashMap.put("ResultCode", 				ResultCode);
								mHashMap.put("MemberCount", 			MemberCount);
								mHashMap.put("AttendeesCount", 			AttendeesCount);
								mHashMap.put("result", 					fileList);
								
								//執行結束
								mExecuteListener.executeFinished(1, mHashMap);

							}//ResultCode ==1
							else {
								mHashMap.put("ResultCode", 				ResultCode);
								mExecuteListener.executeFinished(2, mHashMap);
								FAMIErrorMessage.showErrorCode(context,isShowError,isNeedIntent,ResultCode,"getImgAttendeesV2");
							}

						} catch (JSONException e) {
							mExecuteListener.executeFinished(4, null);
							e.printStackTrace();
						}
					}//end if result[1] != null
					else
						mExecuteListener.executeFinished(5, null);
				}
				else
					mExecuteListener.executeFinished(5, null);
			}
			else
				mExecuteListener.executeFinished(5, null);
		} catch (UnsupportedEncodingException e1) {
			mExecuteListener.executeFinished(6, null);
			e1.printStackTrace();
		}
		
	}

    /**
     * 註冊推播設定
     * **/
	public void registerNotificationDevice(String memberid, String act, String deviceid, final ExecuteListener mExecuteListener) {
		registerNotificationDevice(memberid, act, deviceid, mExecuteListener, timeout);
	}

	private void registerNotificationDevice(String memberid, String act, String deviceid, final ExecuteListener mExecuteListener,int timeout) {
		
		try {
			String _memberid = URLEncoder.encode(memberid, "utf-8");
			String _act = URLEncoder.encode(act, "utf-8");
			String _deviceid = URLEncoder.encode(deviceid, "utf-8");

			String commandURL = String.format("http://media.example/tvservice_api/api/response.php?memberid=%s&act=%s&os=A&type=P&deviceid=%s",_memberid, _act, _deviceid);

			Log.d(TAG, commandURL);
			
			String[] result = commandExecute(commandURL, "registerNotificationDevice");
			
			JSONObject json;
			
			int ResultCode;
			HashMap<String,Object> mHashMap = new HashMap<String,Object>();
			
			if (result != null) {
				String ResponseCode = result[0];
				if(ResponseCode.equals("0x0001")) 		//判斷是否有結果回傳
				{
					
					if (result[1] != null){
						try {
							//取得Json回傳值
							json = new JSONObject(result[1]);
							//傳回參數
							ResultCode = json.getInt("ResultCode");
							if(ResultCode == 1) {
								mHashMap.put("ResultCode", 				ResultCode);
								//執行結束
								mExecuteListener.executeFinished(1, mHashMap);

							}//ResultCode ==1
							else {
								mHashMap.put("ResultCode", 				ResultCode);
								mExecuteListener.executeFinished(2, mHashMap);

							}

						} catch (JSONException e) {
							mExecuteListener.executeFinished(4, null);
							e.printStackTrace();
						}
					}//end if result[1] != null
					else
						mExecuteListener.executeFinished(5, null);
				}
				else
					mExecuteListener.executeFinished(5, null);
			}
			else
				mExecuteListener.executeFinished(5, null);
		} catch (UnsupportedEncodingException e1) {
			mExecuteListener.executeFinished(6, null);
			e1.printStackTrace();
		}
		
	}
	
	
	/**
	 * update for User's data in BenQUser
	 * return isUpdate
	 * **/
	private boolean isUpdate;
	public boolean updateFBToken(Context context, String hostURL) {
		isUpdate = false;
		
		getFBAccessToken(BenQUser.getFamilyboardID(), 
				BenQUser.getUsername(), 
				BenQUser.getPassword(), 
				"86400",//Expired second default 1 day 
				new ExecuteListener() {
					
					@Override
					public void executeFinished(int eventCode, 
							HashMap<String, Object> result) {
						if (eventCode == 1) {

							String MemberId = result.get("MemberId").toString();
							String IsAdmin = result.get("IsAdmin").toString();
							String SessionToken = result.get("SessionToken").toString();
							String AccessKeyId = result.get("AccessKeyId").toString();
							String SecretAccessKey = result.get("SecretAccessKey").toString();
							String Expiredate = result.get("Expiredate").toString();
							String PrefixPath = result.get("PrefixPath").toString();
							
							//Update them into BenQUser
							
							BenQUser.setFBAccessToken(MemberId,IsAdmin,SessionToken,AccessKeyId,SecretAccessKey, Expiredate,PrefixPath);
							
							BenQUser.setBucket(result.get("BucketName").toString());
							
							isUpdate = true;
							
						} else {
							isUpdate = false;
						}
					}
				});
		
		return isUpdate;
	}

	private String[] commandExecute(String commandURL, String action)
	{
		Command auth = new Command(context, commandURL, action);

		Log.i(TAG, "command   result:"+auth.getCommand()+"\naction:"+action);

		return auth.execute();
	}
	
	private String[] commandExecute(String commandURL, String action, String language)
	{
		Command auth = new Command(context, commandURL, action);

		Log.i(TAG, "command  result:"+auth.getCommand()+"\naction:"+action);
		Log.i(TAG, "command  isNeedAccessToken:"+true);
		Log.i(TAG, "command  language:"+language);

		return auth.execute(language,false);
	}
	
	private String[] commandExecute(String commandURL, String action, String AccessKeyId, String SecretAccessKey, String SessionToken)
	{
		Command auth = new Command(context, commandURL, action);

		Log.i(TAG, "command  result:"+auth.getCommand()+"\naction:"+action);
		Log.i(TAG, "command  AccessKeyId:"+AccessKeyId);
		Log.i(TAG, "command  isNeedAccessToken:"+true);

		return auth.execute(AccessKeyId, SecretAccessKey, SessionToken,"",true);
	}
	
	private String[] commandExecute(String commandURL, String action, int timeout, String AccessKeyId, String SecretAccessKey, String SessionToken)
	{
		Command auth = new Command(context, commandURL, action, timeout);

		Log.i(TAG, "command  result:"+auth.getCommand()+"\naction:"+action+"\ntimeout:"+timeout);
		Log.i(TAG, "command  AccessKeyId:"+AccessKeyId);
		Log.i(TAG, "command  isNeedAccessToken:"+true);

		return auth.execute(AccessKeyId, SecretAccessKey, SessionToken,"",true);
	}
}

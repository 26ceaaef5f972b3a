package com.BraroVex.FAMImobile.api;

import android.content.Context;
import android.util.Log;

import com.BraroVex.FAMImobile.api.event.ExecuteListener;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ResultController {
	private Context context;
	private String hostURL = "";
	private boolean isShowError = true;
	private boolean isNeedIntent = true;
	private boolean isUpdate;
	private String TAG = "VendorAPI";
	private int timeout;

	public static final int RESULT_CODE_OK = 1;
	public static final int RESULT_CODE_NOUSE_PASSWORD = 1006;
	public static final int RESULT_CODE_NOUSE_ACCOUNT = 1009;

	public ResultController(Context context, String host) {
		if (context != null)
			this.context = context;
		if (context != null)
			this.hostURL = host;
	}

	public ResultController(Context context, String host, int connectTimeout) {
		this(context, host);
		if (connectTimeout > 0)
			this.timeout = connectTimeout;
		else
			this.timeout = 60000;
	}

	public void setIsShowError(boolean isShowError) {
		this.isShowError = isShowError;
	}

	public void setIsNeedIntent(boolean isNeedIntent) {
		this.isNeedIntent = isNeedIntent;
	}

	
	public void createAccount(String loginid , String loginpwd , String logintype , String mac , String nickname , String birthday  
			, String email , ExecuteListener mExecuteListener) {
		createAccount(loginid,loginpwd,logintype,mac,nickname,birthday,email, mExecuteListener,
				timeout);
	}
	private void createAccount(String loginid , String loginpwd , String logintype , String mac , String nickname , String birthday  
			, String email , ExecuteListener mExecuteListener,
			int connectTimeout) {
		try {
			String commandURL=String.format("http://media-host.example/tvservice_api/api/response.php?loginid=%s&loginpwd=%s&logintype=%s&mac=%s&nickname=%s&birthday=%s&email=%s",
					URLEncoder.encode(loginid,"utf-8"),
					URLEncoder.encode(loginpwd,"utf-8"),
					URLEncoder.encode(logintype,"utf-8"),
					URLEncoder.encode(mac,"utf-8"),
					URLEncoder.encode(nickname,"utf-8"),
					URLEncoder.encode(birthday,"utf-8"),
					URLEncoder.encode(email,"utf-8"));
	
			// result[0] is the request status, result[1] the response body
			String[] result = commandExecute(commandURL, "createAccount");
			HashMap<String , Object> mHashMap = new HashMap<String, Object>();
			if (result != null) {
				if (result[0].equals("0x0001")) {
					if(result[1] != null) {
						try {
							String resultFeedback = result[1];
							JSONObject json = new JSONObject(resultFeedback);
							int ResultCode = json.getInt( "ResultCode" );
							
							if(ResultCode == RESULT_CODE_OK) {
								int MemberId = json.getInt( "MemberId" );
								String OptionalEmail = json.getString("OptionalEmail");
								double TotalSpace = json.getDouble("TotalSpace");
								double FreeSpace = json.getDouble("FreeSpace");
								String AccessKeyId = json.getString("AccessKeyId");
								String SecretAccessKey = json.getString("SecretAccessKey");
								String SessionToken = json.getString("SessionToken");
								long Expiredate = json.getLong("Expiredate");
								String BucketName = json.getString("BucketName");
								mHashMap.put("ResultCode", ResultCode);
								mHashMap.put("MemberId", MemberId);
								mHashMap.put("OptionalEmail", OptionalEmail);
								mHashMap.put("TotalSpace", TotalSpace);
								mHashMap.put("FreeSpace", FreeSpace);
								mHashMap.put("AccessKeyId", AccessKeyId);
								mHashMap.put("SecretAccessKey", SecretAccessKey);
								mHashMap.put("SessionToken", SessionToken);
								mHashMap.put("Expiredate", Expiredate);
								mHashMap.put("BucketName", BucketName);

								mExecuteListener.executeFinished(1, mHashMap);
							}
							else {
								mHashMap.put("ResultCode", ResultCode);
								mExecuteListener.executeFinished(2, mHashMap);
								
								FAMIErrorMessage.showErrorCode(context, isShowError, isNeedIntent, ResultCode , "createAccount");
							}
						} catch (JSONException e) {
							mExecuteListener.executeFinished(4, null);
							e.printStackTrace();
						}
					} else {
						mExecuteListener.executeFinished(5, null);
					}
				} else {
					mExecuteListener.executeFinished(5, null);
				}
			} else {
				mExecuteListener.executeFinished(5, null);
			}
		} catch (UnsupportedEncodingException e1) {
			mExecuteListener.executeFinished(6, null);
			e1.printStackTrace();
		}
	
	}
	
	public void getAccessToken(String apptype , String logintype , String username , String password , ExecuteListener mExecuteListener) {
		getAccessToken(apptype,logintype,username,password, mExecuteListener,
				timeout);
	}
	private void getAccessToken(String apptype , String logintype , String username , String password 
			, ExecuteListener mExecuteListener,
			int connectTimeout) {
		try {
			String commandURL=String.format("http://media-host.example/tvservice_api/api/response.php?apptype=%s&logintype=%s&loginid=%s&loginpwd=%s",
					URLEncoder.encode(apptype,"utf-8"),
					URLEncoder.encode(logintype,"utf-8"),
					URLEncoder.encode(username,"utf-8"),
					URLEncoder.encode(password,"utf-8"));
		
			String[] result = commandExecute(commandURL , "getAccessToken");
			HashMap<String , Object> mHashMap = new HashMap<String, Object>();
			if (result != null) {
				if (result[0].equals("0x0001")) {
					if(result[1] != null) {
						try {
							String resultFeedback = result[1];
							JSONObject json = new JSONObject(resultFeedback);
							int ResultCode = json.getInt( "ResultCode" );
							
							if(ResultCode == RESULT_CODE_OK) {
								JSONObject GetAccessTokenRsp = json.getJSONObject( "GetAccessTokenRsp" );
								String MemberId = GetAccessTokenRsp.getString( "MemberId" );
								String SessionToken = GetAccessTokenRsp.getString("SessionToken");
								String AccessKeyId = GetAccessTokenRsp.getString("AccessKeyId");
								String SecretAccessKey = GetAccessTokenRsp.getString("SecretAccessKey");
								String Expiredate = GetAccessTokenRsp.getString("Expiredate");
								String BucketName = GetAccessTokenRsp.getString("BucketName");
								String Fullpath = GetAccessTokenRsp.getString("Fullpath");

								mHashMap.put("ResultCode", ResultCode);
								mHashMap.put("MemberId", MemberId);
								mHashMap.put("SessionToken", SessionToken);
								mHashMap.put("AccessKeyId", AccessKeyId);
								mHashMap.put("SecretAccessKey", SecretAccessKey);
								mHashMap.put("Expiredate", Expiredate);
								mHashMap.put("BucketName", BucketName);
								mHashMap.put("Fullpath", Fullpath);
								
								mExecuteListener.executeFinished(1, mHashMap);
							}
							else {
								mHashMap.put("ResultCode", ResultCode);
								mExecuteListener.executeFinished(2, mHashMap);
								
								FAMIErrorMessage.showErrorCode(context, isShowError, isNeedIntent, ResultCode , "getAccessToken");
							}
						} catch (JSONException e) {
							mExecuteListener.executeFinished(4, null);
							e.printStackTrace();
						}
					} else {
						mExecuteListener.executeFinished(5, null);
					}
				} else {
					mExecuteListener.executeFinished(5, null);
				}
			} else {
				mExecuteListener.executeFinished(5, null);
			}
		} catch (UnsupportedEncodingException e1) {
			mExecuteListener.executeFinished(6, null);
			e1.printStackTrace();
		}
	}
	
	public void updateAccount(String logintype , String loginid , String loginpwd , String npwd , String nickname
			, String birthday , String Email , String color , ExecuteListener mExecuteListener) {
		updateAccount(logintype,loginid,loginpwd,npwd,nickname,birthday,Email,color, mExecuteListener,
				timeout);
	}
	private void updateAccount(String logintype , String loginid , String loginpwd , String npwd , String nickname
			, String birthday , String Email , String color , ExecuteListener mExecuteListener,
			int connectTimeout) {
		
		try {
			String commandURL=String.format("http://media-host.example/tvservice_api/api/response.php?logintype=%s&loginid=%s&loginpwd=%s&npwd=%s&nickname=%s&birthday=%s&email=%s&color=%s",
					URLEncoder.encode(logintype,"utf-8"),
					URLEncoder.encode(loginid,"utf-8"),
					URLEncoder.encode(loginpwd,"utf-8"),
					URLEncoder.encode(npwd,"utf-8"),
					URLEncoder.encode(nickname,"utf-8"),
					URLEncoder.encode(birthday,"utf-8"),
					URLEncoder.encode(Email,"utf-8"),
					URLEncoder.encode(color,"utf-8"));
		
			String[] result = commandExecute(commandURL, "updateAccount");
			HashMap<String , Object> mHashMap = new HashMap<String, Object>();
			if (result != null) {
				if (result[0].equals("0x0001")) {
					if(result[1] != null) {
						try {
							String resultFeedback = result[1];
							JSONObject json = new JSONObject(resultFeedback);
							int ResultCode = json.getInt( "ResultCode" );
							
							if(ResultCode == RESULT_CODE_OK) {
								mHashMap.put("ResultCode", ResultCode);
								mExecuteListener.executeFinished(1, mHashMap);
							}
							else {
								mHashMap.put("ResultCode", ResultCode);
								mExecuteListener.executeFinished(2, mHashMap);
								
								FAMIErrorMessage.showErrorCode(context, isShowError, isNeedIntent, ResultCode , "updateAccount");
							}
						} catch (JSONException e) {
							mExecuteListener.executeFinished(4, null);
							e.printStackTrace();
						}
					} else {
						mExecuteListener.executeFinished(5, null);
					}
				} else {
					mExecuteListener.executeFinished(5, null);
				}
			} else {
				mExecuteListener.executeFinished(5, null);
			}
		} catch (UnsupportedEncodingException e1) {
			mExecuteListener.executeFinished(6, null);
			e1.printStackTrace();
		}
		
	}
	
	
	public void getFreeSpace(String mMemberid , ExecuteListener mExecuteListener) {
		getFreeSpace(mMemberid,mExecuteListener,
				timeout);
	}
	private void getFreeSpace(String mMemberid , ExecuteListener mExecuteListener,
			int connectTimeout) {
		try {
			String commandURL=String.format("http://media-host.example/tvservice_api/api/response.php?memberid=%s",
					URLEncoder.encode(mMemberid,"utf-8"));
			Log.d(TAG, commandURL);
		
			String[] result = commandExecute(commandURL, "getFreeSpace");
			HashMap<String , Object> mHashMap = new HashMap<String, Object>();
			if (result != null) {
				if (result[0].equals("0x0001")) {
					if(result[1] != null) {
						try {
							String resultFeedback = result[1];
							JSONObject json = new JSONObject(resultFeedback);
							int ResultCode = json.getInt( "ResultCode" );
							
							if(ResultCode == RESULT_CODE_OK) {
								String FreeSpace = json.getString("FreeSpace");
								mHashMap.put("ResultCode", ResultCode);
								mHashMap.put("FreeSpace", FreeSpace);
								mExecuteListener.executeFinished(1, mHashMap);
							}
							else {
								mHashMap.put("ResultCode", ResultCode);
								mExecuteListener.executeFinished(2, mHashMap);
								
								FAMIErrorMessage.showErrorCode(context, isShowError, isNeedIntent, ResultCode , "getFreeSpace");
							}
						} catch (JSONException e) {
							mExecuteListener.executeFinished(4, null);
							e.printStackTrace();
						}
					} else {
						mExecuteListener.executeFinished(5, null);
					}
				} else {
					mExecuteListener.executeFinished(5, null);
				}
			} else {
				mExecuteListener.executeFinished(5, null);
			}
		} catch (UnsupportedEncodingException e1) {
			mExecuteListener.executeFinished(6, null);
			e1.printStackTrace();
		}
	
	}
	
	
	public void getFileList(String mMemberid , String apptype , String mPath , ExecuteListener mExecuteListener) {
		getFileList(mMemberid,apptype,mPath,mExecuteListener,
				timeout);
	}
	private void getFileList(String mMemberid 
			, String apptype 
			, String mPath , ExecuteListener mExecuteListener,
			int connectTimeout) {
		
		try {
			String commandURL=String.format("http://media-host.example/tvservice_api/api/response.php?memberid=%s&apptype=%s&path=%s&tree=0",
					URLEncoder.encode(mMemberid,"utf-8"),
					URLEncoder.encode(apptype,"utf-8"),
					URLEncoder.encode(mPath,"utf-8"));
			Log.d(TAG, commandURL);
		
			String[] result = commandExecute(commandURL, "getFileList");
			ArrayList<HashMap<String , Object>> fileList = new ArrayList<HashMap<String , Object>>();
			HashMap<String , Object> mHashMap = new HashMap<String, Object>();
			if (result != null) {
				if (result[0].equals("0x0001")) {
					if(result[1] != null) {
						try {
							String resultFeedback = result[1];
							JSONObject json = new JSONObject(resultFeedback);
							int ResultCode = json.getInt( "ResultCode" );
							if(ResultCode == RESULT_CODE_OK) {
								JSONObject getFileListRsp = json.getJSONObject( "getFileListRsp" );
								int totalCount = getFileListRsp.getInt("totalCount");
								if(totalCount > 0) {
									JSONObject FileList = getFileListRsp.getJSONObject("FileList");
									JSONArray fileArray = FileList.getJSONArray( "File" );
									for(int i=0;i<totalCount;i++) {
										JSONObject file = (JSONObject) fileArray.get(i);
										HashMap<String , Object> hash = new HashMap<String , Object>();
										String path = file.getString("Path");
										Log.d("VendorCloud" , "filepath = "+path);
										String[] paths = path.split("/");
										Log.d("VendorCloud" , "filepath = "+paths[paths.length-1]);
										String name = paths[paths.length-1];
										hash.put("name", name);
										hash.put("Path", path);
										hash.put("Size", file.getString("Size"));
										hash.put("MDate", file.getString("MDate"));
										hash.put("ContentType", file.getString("ContentType"));
										hash.put("MimetypeGroup", file.getString("MimetypeGroup"));
										JSONObject MetaData = file.getJSONObject("MetaData");
										hash.put("Tag", MetaData.getString("Tag"));
										hash.put("Color", MetaData.getString("Color"));
										hash.put("Lat", MetaData.getString("Lat"));
										hash.put("Lng", MetaData.getString("Lng"));
										hash.put("TakePicTime", MetaData.getString("TakePicTime"));
										hash.put("ThumbnailPath", file.getString("ThumbnailPath"));
										
										fileList.add(hash);
									}
								}
								mHashMap.put("ResultCode", ResultCode);
								mHashMap.put("totalCount", totalCount);
								mHashMap.put("result", fileList);
								mExecuteListener.executeFinished(1, mHashMap);
							}
							else {
								mHashMap.put("ResultCode", ResultCode);
								mExecuteListener.executeFinished(2, mHashMap);
								
								FAMIErrorMessage.showErrorCode(context, isShowError, isNeedIntent, ResultCode , "getFileList");
							}
						} catch (JSONException e) {
							mExecuteListener.executeFinished(4, null);
							e.printStackTrace();
						}
					} else {
						mExecuteListener.executeFinished(5, null);
					}
				} else {
					mExecuteListener.executeFinished(5, null);
				}
			} else {
				mExecuteListener.executeFinished(5, null);
			}
		} catch (UnsupportedEncodingException e1) {
			mExecuteListener.executeFinished(6, null);
			e1.printStackTrace();
		}
		
	}
	
	public void moveFile(String mMemberid, String apptype, String source, String des, ExecuteListener mExecuteListener) {
		moveFile(mMemberid,apptype,source,des, mExecuteListener,
				timeout);
	}
	private void moveFile(String mMemberid, String apptype, String source, String des, ExecuteListener mExecuteListener,
			int connectTimeout) {
		try {
			String commandURL=String.format("http://media-host.example/tvservice_api/api/response.php?memberid=%s&apptype=%s&source=%s&des=%s",
					URLEncoder.encode(mMemberid,"utf-8"),
					URLEncoder.encode(apptype,"utf-8"),
					URLEncoder.encode(source,"utf-8"),
					URLEncoder.encode(des,"utf-8"));
			Log.d(TAG, commandURL);
		
			String[] result = commandExecute(commandURL, "moveFile");
			HashMap<String , Object> mHashMap = new HashMap<String, Object>();
			if (result != null) {
				if (result[0].equals("0x0001")) {
					if(result[1] != null) {
						try {
							String resultFeedback = result[1];
							JSONObject json = new JSONObject(resultFeedback);
							int ResultCode = json.getInt( "ResultCode" );
							
							if(ResultCode == RESULT_CODE_OK) {
								
								mHashMap.put("ResultCode", ResultCode);
								mExecuteListener.executeFinished(1, mHashMap);
							}
							else {
								mHashMap.put("ResultCode", ResultCode);
								mExecuteListener.executeFinished(2, mHashMap);
								
								FAMIErrorMessage.showErrorCode(context, isShowError, isNeedIntent, ResultCode , "moveFile");
							}
						} catch (JSONException e) {
							mExecuteListener.executeFinished(4, null);
							e.printStackTrace();
						}
					} else {
						mExecuteListener.executeFinished(5, null);
					}
				} else {
					mExecuteListener.executeFinished(5, null);
				}
			} else {
				mExecuteListener.executeFinished(5, null);
			}
		} catch (UnsupportedEncodingException e1) {
			mExecuteListener.executeFinished(6, null);
			e1.printStackTrace();
		}
		
	}
	
	public void copyFile(String mMemberid, String apptype, String source, String des, ExecuteListener mExecuteListener) {
		copyFile(mMemberid,apptype,source,des, mExecuteListener,
				timeout);
	}
	private void copyFile(String mMemberid, String apptype, String source, String des, ExecuteListener mExecuteListener,
			int connectTimeout) {
		try {
			String commandURL=String.format("http://media-host.example/tvservice_api/api/response.php?memberid=%s&apptype=%s&source=%s&des=%s",
					URLEncoder.encode(mMemberid,"utf-8"),
					URLEncoder.encode(apptype,"utf-8"),
					URLEncoder.encode(source,"utf-8"),
					URLEncoder.encode(des,"utf-8"));
			Log.d(TAG, commandURL);
		
			String[] result = commandExecute(commandURL, "copyFile");
			HashMap<String , Object> mHashMap = new HashMap<String, Object>();
			if (result != null) {
				if (result[0].equals("0x0001")) {
					if(result[1] != null) {
						try {
							String resultFeedback = result[1];
							JSONObject json = new JSONObject(resultFeedback);
							int ResultCode = json.getInt( "ResultCode" );
							
							if(ResultCode == RESULT_CODE_OK) {
								
								mHashMap.put("ResultCode", ResultCode);
								mExecuteListener.executeFinished(1, mHashMap);
							}
							else {
								mHashMap.put("ResultCode", ResultCode);
								mExecuteListener.executeFinished(2, mHashMap);
								
								FAMIErrorMessage.showErrorCode(context, isShowError, isNeedIntent, ResultCode , "copyFile");
							}
						} catch (JSONException e) {
							mExecuteListener.executeFinished(4, null);
							e.printStackTrace();
						}
					} else {
						mExecuteListener.executeFinished(5, null);
					}
				} else {
					mExecuteListener.executeFinished(5, null);
				}
			} else {
				mExecuteListener.executeFinished(5, null);
			}
		} catch (UnsupportedEncodingException e1) {
			mExecuteListener.executeFinished(6, null);
			e1.printStackTrace();
		}
		
	}
	
	public void deleteFile(String mMemberid, String apptype, String path, ExecuteListener mExecuteListener) {
		deleteFile(mMemberid,apptype,path, mExecuteListener,
				timeout);
	}
	private void deleteFile(String mMemberid, String apptype, String path, ExecuteListener mExecuteListener,
			int connectTimeout) {
		try {
			String commandURL=String.format("http://media-host.example/tvservice_api/api/response.php?memberid=%s&apptype=%s&path=%s",
					URLEncoder.encode(mMemberid,"utf-8"),
					URLEncoder.encode(apptype,"utf-8"),
					URLEncoder.encode(path,"utf-8"));
			Log.d(TAG, commandURL);
		
			String[] result = commandExecute(commandURL, "deleteFile");
			HashMap<String , Object> mHashMap = new HashMap<String, Object>();
			if (result != null) {
				if (result[0].equals("0x0001")) {
					if(result[1] != null) {
						try {
							String resultFeedback = result[1];
							JSONObject json = new JSONObject(resultFeedback);
							int ResultCode = json.getInt( "ResultCode" );
							
							if(ResultCode == RESULT_CODE_OK) {
								
								mHashMap.put("ResultCode", ResultCode);
								mExecuteListener.executeFinished(1, mHashMap);
							}
							else {
								mHashMap.put("ResultCode", ResultCode);
								mExecuteListener.executeFinished(2, mHashMap);
								
								FAMIErrorMessage.showErrorCode(context, isShowError, isNeedIntent, ResultCode , "deleteFile");
							}
						} catch (JSONException e) {
							mExecuteListener.executeFinished(4, null);
							e.printStackTrace();
						}
					} else {
						mExecuteListener.executeFinished(5, null);
					}
				} else {
					mExecuteListener.executeFinished(5, null);
				}
			} else {
				mExecuteListener.executeFinished(5, null);
			}
		} catch (UnsupportedEncodingException e1) {
			mExecuteListener.executeFinished(6, null);
			e1.printStackTrace();
		}
		
	}
	
	public void getSearchByTime(String mMemberid, String apptype, String sDate , String eDate, ExecuteListener mExecuteListener) {
		getSearchByTime(mMemberid,apptype,sDate,eDate, mExecuteListener,
				timeout);
	}
}

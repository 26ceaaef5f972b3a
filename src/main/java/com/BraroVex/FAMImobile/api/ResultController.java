/*
 * Builds query-string requests for account, family-board, calendar, to-do, memo, photo and
 * notification commands. Each request is sent synchronously through Command by one of the
 * commandExecute helpers, and the JSON reply is turned into HashMaps for an ExecuteListener. Most
 * public methods forward to a private overload together with the timeout field. That overload
 * URL-encodes every value as UTF-8, runs the request, and reports one numeric outcome to the
 * listener, with a map only on success or on a server refusal. A refusal usually also goes to the
 * error helper, steered by isShowError and isNeedIntent. checkAccessToken and updateFBToken work
 * on the static user store rather than on arguments.
 */
package com.BraroVex.FAMImobile.api;

import android.content.Context;
import android.util.Log;

import com.BraroVex.FAMImobile.api.event.ExecuteListener;
import com.BraroVex.FAMImobile.common.BenQUser;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ResultController {
	/**
	 * Non-null only when the constructor receives a non-null Context. It is handed to every
	 * Command built in commandExecute and to the error helper on code 2, so both see null if the
	 * object was made without one.
	 */
	private Context context;
	/**
	 * Keeps its empty starting value when the constructor's context is null, because the host is
	 * copied only inside that null check.
	 */
	private String hostURL = "";
	/**
	 * Read at each code-2 result and passed to the error helper. Starts true and changes only
	 * through setIsShowError.
	 */
	private boolean isShowError = true;
	/**
	 * Passed to the error helper together with isShowError. Starts true and changes only through
	 * setIsNeedIntent.
	 */
	private boolean isNeedIntent = true;
	/**
	 * Written by the listener created inside updateFBToken and returned from that method. Because
	 * it is a field, every call on this instance shares it.
	 */
	private boolean isUpdate;
	/**
	 * Log tag for the URL and command logs. A few debug lines in getFileList use a literal tag of
	 * their own instead.
	 */
	private String TAG = "VendorAPI";
	/**
	 * Stays 0 after the two-argument constructor, since nothing assigns it there. The
	 * three-argument constructor sets it to the given value, or to 60000. Every public wrapper
	 * without a timeout argument of its own forwards this value to its private overload.
	 */
	private int timeout;

	public static final int RESULT_CODE_OK = 1;
	public static final int RESULT_CODE_NOUSE_PASSWORD = 1006;
	public static final int RESULT_CODE_NOUSE_ACCOUNT = 1009;

	/**
	 * Both assignments depend only on context. With a null context and host "x", context stays
	 * null and hostURL stays empty.
	 */
	public ResultController(Context context, String host) {
		if (context != null)
			this.context = context;
		if (context != null)
			this.hostURL = host;
	}

	/**
	 * Runs the two-argument constructor first and then sets the timeout. For example, 30000 stays
	 * 30000, while 0 or -5 becomes 60000.
	 */
	public ResultController(Context context, String host, int connectTimeout) {
		this(context, host);
		if (connectTimeout > 0)
			this.timeout = connectTimeout;
		else
			this.timeout = 60000;
	}

	/**
	 * Affects only results that arrive later, because the value is read at the moment a code-2
	 * result is handed to the error helper.
	 */
	public void setIsShowError(boolean isShowError) {
		this.isShowError = isShowError;
	}

	/**
	 * Read together with isShowError whenever a code-2 result is handed to the error helper. A
	 * change affects only later results.
	 */
	public void setIsNeedIntent(boolean isNeedIntent) {
		this.isNeedIntent = isNeedIntent;
	}

	
	/**
	 * Forwards the seven account strings with the stored timeout. Each string is URL-encoded
	 * later, so a null in any of them throws NullPointerException before a request is made.
	 */
	public void createAccount(String loginid , String loginpwd , String logintype , String mac , String nickname , String birthday  
			, String email , ExecuteListener mExecuteListener) {
		createAccount(loginid,loginpwd,logintype,mac,nickname,birthday,email, mExecuteListener,
				timeout);
	}
	/**
	 * Registers an account from seven caller strings and returns member, storage and credential
	 * fields. The request runs inside commandExecute and the listener is called before this method
	 * returns, so the caller's thread waits for the whole exchange.
	 */
	private void createAccount(String loginid , String loginpwd , String logintype , String mac , String nickname , String birthday  
			, String email , ExecuteListener mExecuteListener,
			int connectTimeout) {
		try {
			String commandURL=String.format("https://media-host.example/tvservice_api/api/response.php?loginid=%s&loginpwd=%s&logintype=%s&mac=%s&nickname=%s&birthday=%s&email=%s",
					URLEncoder.encode(loginid,"utf-8"),
					URLEncoder.encode(loginpwd,"utf-8"),
					URLEncoder.encode(logintype,"utf-8"),
					URLEncoder.encode(mac,"utf-8"),
					URLEncoder.encode(nickname,"utf-8"),
					URLEncoder.encode(birthday,"utf-8"),
					URLEncoder.encode(email,"utf-8"));
	
			// result[0] is the request status, result[1] the response body
			String[] result = commandExecute(commandURL, "createAccount");
			// Created before any check, but handed to the listener only on codes 1 and 2. Codes 4,
			// 5 and 6 pass null instead.
			HashMap<String , Object> mHashMap = new HashMap<String, Object>();
			if (result != null) {
				// The status must equal "0x0001" exactly. Any other string, including the same
				// digits in a different case, is reported as code 5 without parsing.
				if (result[0].equals("0x0001")) {
					if(result[1] != null) {
						try {
							String resultFeedback = result[1];
							// A body that is not a JSON object throws JSONException here and is
							// reported as code 4.
							JSONObject json = new JSONObject(resultFeedback);
							// A missing ResultCode, or one that cannot be read as an int, also
							// throws and ends as code 4.
							int ResultCode = json.getInt( "ResultCode" );
							
							if(ResultCode == RESULT_CODE_OK) {
								// Every field is read into a local before the first put. A missing
								// key therefore throws while the map is still empty, and the
								// listener gets code 4 with null rather than a partial map.
								int MemberId = json.getInt( "MemberId" );
								String OptionalEmail = json.getString("OptionalEmail");
								// TotalSpace and FreeSpace are stored as Double, and Expiredate as
								// Long. getFreeSpace and cloudServiceLogin put Strings under the
								// same names, so listeners cast according to the method they
								// called.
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

								// Code 1 here carries ResultCode plus the nine account fields read
								// above.
								mExecuteListener.executeFinished(1, mHashMap);
							}
							else {
								mHashMap.put("ResultCode", ResultCode);
								// The listener receives code 2 first. The error helper runs
								// afterwards with the action name "createAccount", so listener
								// code cannot prevent the message.
								mExecuteListener.executeFinished(2, mHashMap);
								
								FAMIErrorMessage.showErrorCode(context, isShowError, isNeedIntent, ResultCode , "createAccount");
							}
						} catch (JSONException e) {
							// Any JSONException from parsing or from a missing field ends here.
							// The stack trace is printed only after the listener has returned.
							mExecuteListener.executeFinished(4, null);
							e.printStackTrace();
						}
					} else {
						// A "0x0001" status with a null body is reported the same way as no
						// response at all.
						mExecuteListener.executeFinished(5, null);
					}
				} else {
					// Any status string other than "0x0001" is reported without the body being
					// looked at.
					mExecuteListener.executeFinished(5, null);
				}
			} else {
				// commandExecute returned null, so there was no status to read.
				mExecuteListener.executeFinished(5, null);
			}
		} catch (UnsupportedEncodingException e1) {
			// Only an UnsupportedEncodingException from URLEncoder reaches this catch. A null
			// argument instead throws NullPointerException out of URLEncoder, which this catch
			// does not cover, so the listener is not called at all.
			mExecuteListener.executeFinished(6, null);
			e1.printStackTrace();
		}
	
	}
	
	/**
	 * Forwards the four login strings with the stored timeout.
	 */
	public void getAccessToken(String apptype , String logintype , String username , String password , ExecuteListener mExecuteListener) {
		getAccessToken(apptype,logintype,username,password, mExecuteListener,
				timeout);
	}
	/**
	 * Exchanges an app type, login type, user name and password for storage credentials. username
	 * is sent under the loginid key and password under loginpwd.
	 */
	private void getAccessToken(String apptype , String logintype , String username , String password 
			, ExecuteListener mExecuteListener,
			int connectTimeout) {
		try {
			// The password is part of the query string handed to Command. This method writes no
			// log line of its own.
			String commandURL=String.format("https://media-host.example/tvservice_api/api/response.php?apptype=%s&logintype=%s&loginid=%s&loginpwd=%s",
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
							// A missing ResultCode ends as code 4 before any token field is read.
							int ResultCode = json.getInt( "ResultCode" );
							
							if(ResultCode == RESULT_CODE_OK) {
								// All token fields sit in the nested GetAccessTokenRsp object.
								// Without that object, the call ends as code 4.
								JSONObject GetAccessTokenRsp = json.getJSONObject( "GetAccessTokenRsp" );
								// Every field here is read with getString, so MemberId and
								// Expiredate arrive as Strings. createAccount stores an Integer
								// and a Long under the same keys.
								String MemberId = GetAccessTokenRsp.getString( "MemberId" );
								String SessionToken = GetAccessTokenRsp.getString("SessionToken");
								String AccessKeyId = GetAccessTokenRsp.getString("AccessKeyId");
								String SecretAccessKey = GetAccessTokenRsp.getString("SecretAccessKey");
								String Expiredate = GetAccessTokenRsp.getString("Expiredate");
								String BucketName = GetAccessTokenRsp.getString("BucketName");
								// Fullpath belongs to this reply only. getFBAccessToken reads
								// PrefixPath at the same level instead.
								String Fullpath = GetAccessTokenRsp.getString("Fullpath");

								mHashMap.put("ResultCode", ResultCode);
								mHashMap.put("MemberId", MemberId);
								mHashMap.put("SessionToken", SessionToken);
								mHashMap.put("AccessKeyId", AccessKeyId);
								mHashMap.put("SecretAccessKey", SecretAccessKey);
								mHashMap.put("Expiredate", Expiredate);
								mHashMap.put("BucketName", BucketName);
								mHashMap.put("Fullpath", Fullpath);
								
								// Code 1 carries ResultCode and the seven token fields.
								mExecuteListener.executeFinished(1, mHashMap);
							}
							else {
								mHashMap.put("ResultCode", ResultCode);
								mExecuteListener.executeFinished(2, mHashMap);
								
								// Runs after the listener, with the action name "getAccessToken".
								FAMIErrorMessage.showErrorCode(context, isShowError, isNeedIntent, ResultCode , "getAccessToken");
							}
						} catch (JSONException e) {
							// Covers both a malformed body and a missing nested object or field.
							// The listener gets null.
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
	
	/**
	 * Forwards the eight profile strings with the stored timeout. None of them may be null.
	 */
	public void updateAccount(String logintype , String loginid , String loginpwd , String npwd , String nickname
			, String birthday , String Email , String color , ExecuteListener mExecuteListener) {
		updateAccount(logintype,loginid,loginpwd,npwd,nickname,birthday,Email,color, mExecuteListener,
				timeout);
	}
	/**
	 * Updates an account. loginpwd carries the current password and npwd the new one, together
	 * with nickname, birthday, email and color. Only ResultCode comes back.
	 */
	private void updateAccount(String logintype , String loginid , String loginpwd , String npwd , String nickname
			, String birthday , String Email , String color , ExecuteListener mExecuteListener,
			int connectTimeout) {
		
		try {
			// Eight values fill eight slots in order. The parameter named Email goes to the
			// lowercase email key, and swapping loginpwd and npwd would send each under the other
			// key.
			String commandURL=String.format("https://media-host.example/tvservice_api/api/response.php?logintype=%s&loginid=%s&loginpwd=%s&npwd=%s&nickname=%s&birthday=%s&email=%s&color=%s",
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
								// Code 1 carries ResultCode only. No profile fields are echoed
								// back.
								mExecuteListener.executeFinished(1, mHashMap);
							}
							else {
								mHashMap.put("ResultCode", ResultCode);
								mExecuteListener.executeFinished(2, mHashMap);
								
								// The error helper receives "updateAccount" after the listener has
								// seen code 2.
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
	
	
	/**
	 * Forwards the member ID with the stored timeout.
	 */
	public void getFreeSpace(String mMemberid , ExecuteListener mExecuteListener) {
		getFreeSpace(mMemberid,mExecuteListener,
				timeout);
	}
	/**
	 * Asks for a member's free space, identified by member ID alone.
	 */
	private void getFreeSpace(String mMemberid , ExecuteListener mExecuteListener,
			int connectTimeout) {
		try {
			String commandURL=String.format("https://media-host.example/tvservice_api/api/response.php?memberid=%s",
					URLEncoder.encode(mMemberid,"utf-8"));
			// The debug log shows the whole encoded URL, including the member ID.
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
								// FreeSpace is kept as a String here. createAccount and getProfile
								// store a Double under the same key.
								String FreeSpace = json.getString("FreeSpace");
								mHashMap.put("ResultCode", ResultCode);
								mHashMap.put("FreeSpace", FreeSpace);
								// Code 1 carries ResultCode and FreeSpace only.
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
	
	
	/**
	 * Forwards member ID, app type and folder path with the stored timeout.
	 */
	public void getFileList(String mMemberid , String apptype , String mPath , ExecuteListener mExecuteListener) {
		getFileList(mMemberid,apptype,mPath,mExecuteListener,
				timeout);
	}
	/**
	 * Lists the files in one folder for a member and app type. Each entry becomes a map of strings
	 * with a derived name, and the list goes under "result" next to totalCount.
	 */
	private void getFileList(String mMemberid 
			, String apptype 
			, String mPath , ExecuteListener mExecuteListener,
			int connectTimeout) {
		
		try {
			// tree=0 is fixed. The three caller values are encoded, so a path "/a b/" is sent as
			// %2Fa+b%2F.
			String commandURL=String.format("https://media-host.example/tvservice_api/api/response.php?memberid=%s&apptype=%s&path=%s&tree=0",
					URLEncoder.encode(mMemberid,"utf-8"),
					URLEncoder.encode(apptype,"utf-8"),
					URLEncoder.encode(mPath,"utf-8"));
			Log.d(TAG, commandURL);
		
			String[] result = commandExecute(commandURL, "getFileList");
			// Created before the request. On success it is delivered even when empty.
			ArrayList<HashMap<String , Object>> fileList = new ArrayList<HashMap<String , Object>>();
			HashMap<String , Object> mHashMap = new HashMap<String, Object>();
			if (result != null) {
				if (result[0].equals("0x0001")) {
					if(result[1] != null) {
						try {
							String resultFeedback = result[1];
							JSONObject json = new JSONObject(resultFeedback);
							// A missing ResultCode ends as code 4, and so does any later missing
							// key, because the whole block shares one catch.
							int ResultCode = json.getInt( "ResultCode" );
							if(ResultCode == RESULT_CODE_OK) {
								JSONObject getFileListRsp = json.getJSONObject( "getFileListRsp" );
								// totalCount, not the array length, drives the loop. With
								// totalCount 3 and only two File entries, get(2) throws
								// JSONException and the whole call reports code 4. Entries beyond
								// totalCount are ignored.
								int totalCount = getFileListRsp.getInt("totalCount");
								if(totalCount > 0) {
									// Read only when totalCount is above 0, so a reply for an
									// empty folder may leave FileList out.
									JSONObject FileList = getFileListRsp.getJSONObject("FileList");
									JSONArray fileArray = FileList.getJSONArray( "File" );
									for(int i=0;i<totalCount;i++) {
										JSONObject file = (JSONObject) fileArray.get(i);
										HashMap<String , Object> hash = new HashMap<String , Object>();
										String path = file.getString("Path");
										// Both debug lines use the literal tag "VendorCloud", not
										// TAG, so filtering on TAG hides them.
										Log.d("VendorCloud" , "filepath = "+path);
										// Keeps the last segment as the display name.
										// "/photos/2015/a.jpg" splits into "", "photos", "2015"
										// and "a.jpg", giving "a.jpg". split drops trailing empty
										// strings, so "/photos/" gives "photos".
										String[] paths = path.split("/");
										Log.d("VendorCloud" , "filepath = "+paths[paths.length-1]);
										String name = paths[paths.length-1];
										hash.put("name", name);
										hash.put("Path", path);
										// File attributes are kept as the Strings that getString
										// returns, Size included.
										hash.put("Size", file.getString("Size"));
										hash.put("MDate", file.getString("MDate"));
										hash.put("ContentType", file.getString("ContentType"));
										hash.put("MimetypeGroup", file.getString("MimetypeGroup"));
										// MetaData is a nested object for each file. If any file
										// lacks it or one of its five keys, the call ends as code
										// 4 and no files are delivered.
										JSONObject MetaData = file.getJSONObject("MetaData");
										hash.put("Tag", MetaData.getString("Tag"));
										hash.put("Color", MetaData.getString("Color"));
										hash.put("Lat", MetaData.getString("Lat"));
										hash.put("Lng", MetaData.getString("Lng"));
										hash.put("TakePicTime", MetaData.getString("TakePicTime"));
										// ThumbnailPath is read from the file object itself, not
										// from MetaData.
										hash.put("ThumbnailPath", file.getString("ThumbnailPath"));
										
										fileList.add(hash);
									}
								}
								mHashMap.put("ResultCode", ResultCode);
								// totalCount is passed on exactly as sent. A value of 0 or less
								// sits beside an empty result list.
								mHashMap.put("totalCount", totalCount);
								mHashMap.put("result", fileList);
								// Code 1 carries ResultCode, totalCount and result.
								mExecuteListener.executeFinished(1, mHashMap);
							}
							else {
								mHashMap.put("ResultCode", ResultCode);
								mExecuteListener.executeFinished(2, mHashMap);
								
								// The error helper gets "getFileList" after the listener has seen
								// code 2.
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
	
	/**
	 * Forwards member, app type, source and destination with the stored timeout.
	 */
	public void moveFile(String mMemberid, String apptype, String source, String des, ExecuteListener mExecuteListener) {
		moveFile(mMemberid,apptype,source,des, mExecuteListener,
				timeout);
	}
	/**
	 * Moves a file from source to des within a member's app space. Only ResultCode comes back.
	 */
	private void moveFile(String mMemberid, String apptype, String source, String des, ExecuteListener mExecuteListener,
			int connectTimeout) {
		try {
			// Paths are encoded whole, so "/a/b.jpg" is sent as %2Fa%2Fb.jpg.
			String commandURL=String.format("https://media-host.example/tvservice_api/api/response.php?memberid=%s&apptype=%s&source=%s&des=%s",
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
								
								// The error helper receives "moveFile" after the listener.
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
	
	/**
	 * Forwards the same four values as moveFile, in the same order.
	 */
	public void copyFile(String mMemberid, String apptype, String source, String des, ExecuteListener mExecuteListener) {
		copyFile(mMemberid,apptype,source,des, mExecuteListener,
				timeout);
	}
	/**
	 * Builds the same query keys on the same host as moveFile. Only the action name given to
	 * commandExecute and to the error helper differs.
	 */
	private void copyFile(String mMemberid, String apptype, String source, String des, ExecuteListener mExecuteListener,
			int connectTimeout) {
		try {
			String commandURL=String.format("https://media-host.example/tvservice_api/api/response.php?memberid=%s&apptype=%s&source=%s&des=%s",
					URLEncoder.encode(mMemberid,"utf-8"),
					URLEncoder.encode(apptype,"utf-8"),
					URLEncoder.encode(source,"utf-8"),
					URLEncoder.encode(des,"utf-8"));
			// Logs the encoded source and destination.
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
								
								// The error helper receives "copyFile" after the listener.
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
	
	/**
	 * Forwards member ID, app type and path with the stored timeout.
	 */
	public void deleteFile(String mMemberid, String apptype, String path, ExecuteListener mExecuteListener) {
		deleteFile(mMemberid,apptype,path, mExecuteListener,
				timeout);
	}
	/**
	 * Deletes one path for a member and app type. Only ResultCode comes back.
	 */
	private void deleteFile(String mMemberid, String apptype, String path, ExecuteListener mExecuteListener,
			int connectTimeout) {
		try {
			// The path key is shared with getFileList. Here it names the item to delete, not a
			// folder to list.
			String commandURL=String.format("https://media-host.example/tvservice_api/api/response.php?memberid=%s&apptype=%s&path=%s",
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
								
								// The error helper receives "deleteFile" after the listener.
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
	
	/**
	 * Forwards member, app type and the two date strings with the stored timeout.
	 */
	public void getSearchByTime(String mMemberid, String apptype, String sDate , String eDate, ExecuteListener mExecuteListener) {
		getSearchByTime(mMemberid,apptype,sDate,eDate, mExecuteListener,
				timeout);
	}

	/**
	 * Searches a member's files between a start date and an end date. The dates are sent as given,
	 * with no format check here. The reply is parsed the same way as in getFileList.
	 */
	private void getSearchByTime(String mMemberid, String apptype,
			String sDate, String eDate,ExecuteListener mExecuteListener, int timeout){
		try {
			String commandURL = String.format("https://vod.example/tvservice_api/api/response.php?memberid=%s&apptype=%s&sdate=%s&edate=%s",
					URLEncoder.encode(mMemberid, "utf-8"),
					URLEncoder.encode(apptype, "utf-8"),
					URLEncoder.encode(sDate, "utf-8"),
					URLEncoder.encode(eDate, "utf-8")
					);
			Log.d(TAG, commandURL);
			// The action name is "SearchByTime", not the method name, and the same text goes to
			// the error helper.
			String[] result = commandExecute(commandURL,
					"SearchByTime");
			ArrayList<HashMap<String, Object>> fileList = new ArrayList<HashMap<String, Object>>();
			HashMap<String, Object> mHashMap = new HashMap<String, Object>();
			if (result != null) {
				if (result[0].equals("0x0001")) {
					// Here the try also wraps the null-body check. The outcomes do not change: a
					// null body gives 5 and any parsing failure gives 4.
					try {
						if (result[1] != null) {
							JSONObject json = new JSONObject(result[1]);
							int ResultCode = json.getInt("ResultCode");
							// Compares with the literal 1, which is the same value as
							// RESULT_CODE_OK.
							if (ResultCode == 1) {
								JSONObject SearchByTimeRsp = json
										.getJSONObject("SearchByTimeRsp");
								// As in getFileList, totalCount drives the loop, and an array
								// shorter than that count ends the call as code 4.
								int totalCount=SearchByTimeRsp.getInt("totalCount");
								if(totalCount>0){
									JSONObject FileList = SearchByTimeRsp
											.getJSONObject("FileList");
									JSONArray fileArray = FileList
											.getJSONArray("File");
									for (int i = 0; i < totalCount; i++) {
										JSONObject file = (JSONObject) fileArray
												.get(i);
										HashMap<String, Object> hash = new HashMap<String, Object>();
										String path=file.getString("Path");
										// Uses the same last-segment naming as getFileList,
										// without the debug logging.
										String[] paths=path.split("/");
										String fileName=paths[paths.length-1];
										hash.put("name",fileName);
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
										hash.put("ThumbnailPath",file.getString("ThumbnailPath"));
										fileList.add(hash);
									}
								}
								// Code 1 carries ResultCode, totalCount and the list.
								mHashMap.put("ResultCode", ResultCode);
								mHashMap.put("totalCount", totalCount);
								mHashMap.put("result", fileList);
								mExecuteListener.executeFinished(
										1, mHashMap);
							} else {
								mHashMap.put("ResultCode", ResultCode);
								mExecuteListener
								.executeFinished(
										2,
										mHashMap);
								FAMIErrorMessage.showErrorCode(context, isShowError,
										isNeedIntent, ResultCode, "SearchByTime");
							}
						} else {
							mExecuteListener
							.executeFinished(
									5,
									null);
						}

					} catch (JSONException e) {
						mExecuteListener.executeFinished(
								4, null);
						e.printStackTrace();
					}

				} else {
					mExecuteListener.executeFinished(
							5, null);
				}
			} else {
				mExecuteListener.executeFinished(
						5, null);
			}

		} catch (UnsupportedEncodingException e) {
			mExecuteListener.executeFinished(
					6, null);

			e.printStackTrace();
		}
	}


	/**
	 * Forwards member ID, app type and name with the stored timeout.
	 */
	public void getSearchByName(String mMemberid, String apptype,
			String name,ExecuteListener mExecuteListener){
		getSearchByName(mMemberid, apptype, name, mExecuteListener, timeout);
	}

	/**
	 * Searches a member's files by a name string. The reply object is SearchByNameRsp, held in a
	 * local that is still named SearchByTimeRsp.
	 */
	private void getSearchByName(String mMemberid, String apptype,
			String name,ExecuteListener mExecuteListener, int timeout){
		try {
			// Only the name value differs from the other searches. memberid and apptype are sent
			// the same way.
			String commandURL = String.format("https://vod.example/tvservice_api/api/response.php?memberid=%s&apptype=%s&name=%s",
					URLEncoder.encode(mMemberid, "utf-8"),
					URLEncoder.encode(apptype, "utf-8"),
					URLEncoder.encode(name, "utf-8")
					);
			Log.d(TAG, commandURL);
			String[] result = commandExecute(commandURL,
					"SearchByName");
			ArrayList<HashMap<String, Object>> fileList = new ArrayList<HashMap<String, Object>>();
			HashMap<String, Object> mHashMap = new HashMap<String, Object>();
			if (result != null) {
				if (result[0].equals("0x0001")) {
					try {
						if (result[1] != null) {
							JSONObject json = new JSONObject(result[1]);
							int ResultCode = json.getInt("ResultCode");
							if (ResultCode == 1) {
								// The key read is "SearchByNameRsp". A reply stored under any
								// other key ends as code 4.
								JSONObject SearchByTimeRsp = json
										.getJSONObject("SearchByNameRsp");
								int totalCount=SearchByTimeRsp.getInt("totalCount");
								if(totalCount>0){
									JSONObject FileList = SearchByTimeRsp
											.getJSONObject("FileList");
									JSONArray fileArray = FileList
											.getJSONArray("File");
									for (int i = 0; i < totalCount; i++) {
										JSONObject file = (JSONObject) fileArray
												.get(i);
										HashMap<String, Object> hash = new HashMap<String, Object>();
										String path=file.getString("Path");
										String[] paths=path.split("/");
										String fileName=paths[paths.length-1];
										hash.put("name",fileName);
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
										hash.put("ThumbnailPath",file.getString("ThumbnailPath"));
										fileList.add(hash);
									}
								}
								mHashMap.put("ResultCode", ResultCode);
								mHashMap.put("totalCount", totalCount);
								mHashMap.put("result", fileList);
								mExecuteListener.executeFinished(
										1, mHashMap);
							} else {
								mHashMap.put("ResultCode", ResultCode);
								mExecuteListener
								.executeFinished(
										2,
										mHashMap);
								// The error helper gets "SearchByName", matching the action name
								// given to commandExecute.
								FAMIErrorMessage.showErrorCode(context, isShowError,
										isNeedIntent, ResultCode, "SearchByName");
							}
						} else {
							mExecuteListener
							.executeFinished(
									5,
									null);
						}

					} catch (JSONException e) {
						mExecuteListener.executeFinished(
								4, null);
						e.printStackTrace();
					}

				} else {
					mExecuteListener.executeFinished(
							5, null);
				}
			} else {
				mExecuteListener.executeFinished(
						5, null);
			}

		} catch (UnsupportedEncodingException e) {
			mExecuteListener.executeFinished(
					6, null);

			e.printStackTrace();
		}
	}

	/**
	 * Forwards member ID, app type and type with the stored timeout.
	 */
	public void getSearchByType(String mMemberid, String apptype,
			String type,ExecuteListener mExecuteListener){
		getSearchByType(mMemberid, apptype, type, mExecuteListener, timeout);
	}

	/**
	 * Searches a member's files by a type string. The reply key is SearchByTypeRsp, read into a
	 * local named SearchByTimeRsp, and entries are parsed as in getFileList.
	 */
	private void getSearchByType(String mMemberid, String apptype,
			String type,ExecuteListener mExecuteListener, int timeout){
		try {
			String commandURL = String.format("https://vod.example/tvservice_api/api/response.php?memberid=%s&apptype=%s&type=%s",
					URLEncoder.encode(mMemberid, "utf-8"),
					URLEncoder.encode(apptype, "utf-8"),
					URLEncoder.encode(type, "utf-8")
					);
			Log.d(TAG, commandURL);
			String[] result = commandExecute(commandURL,
					"SearchByType");
			ArrayList<HashMap<String, Object>> fileList = new ArrayList<HashMap<String, Object>>();
			HashMap<String, Object> mHashMap = new HashMap<String, Object>();
			if (result != null) {
				if (result[0].equals("0x0001")) {
					try {
						if (result[1] != null) {
							JSONObject json = new JSONObject(result[1]);
							int ResultCode = json.getInt("ResultCode");
							if (ResultCode == 1) {
								// A reply without "SearchByTypeRsp" ends as code 4 before any
								// entry is read.
								JSONObject SearchByTimeRsp = json
										.getJSONObject("SearchByTypeRsp");
								int totalCount=SearchByTimeRsp.getInt("totalCount");
								if(totalCount>0){
									JSONObject FileList = SearchByTimeRsp
											.getJSONObject("FileList");
									JSONArray fileArray = FileList
											.getJSONArray("File");
									for (int i = 0; i < totalCount; i++) {
										JSONObject file = (JSONObject) fileArray
												.get(i);
										HashMap<String, Object> hash = new HashMap<String, Object>();
										String path=file.getString("Path");
										String[] paths=path.split("/");
										String fileName=paths[paths.length-1];
										hash.put("name",fileName);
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
										hash.put("ThumbnailPath",file.getString("ThumbnailPath"));
										fileList.add(hash);
									}
								}
								mHashMap.put("ResultCode", ResultCode);
								mHashMap.put("totalCount", totalCount);
								mHashMap.put("result", fileList);
								mExecuteListener.executeFinished(
										1, mHashMap);
							} else {
								mHashMap.put("ResultCode", ResultCode);
								mExecuteListener
								.executeFinished(
										2,
										mHashMap);
								// The error helper receives "SearchByType".
								FAMIErrorMessage.showErrorCode(context, isShowError,
										isNeedIntent, ResultCode, "SearchByType");
							}
						} else {
							mExecuteListener
							.executeFinished(
									5,
									null);
						}

					} catch (JSONException e) {
						mExecuteListener.executeFinished(
								4, null);
						e.printStackTrace();
					}

				} else {
					mExecuteListener.executeFinished(
							5, null);
				}
			} else {
				mExecuteListener.executeFinished(
						5, null);
			}

		} catch (UnsupportedEncodingException e) {
			mExecuteListener.executeFinished(
					6, null);

			e.printStackTrace();
		}
	}

	/**
	 * Forwards member ID and app type. This command takes no tag argument.
	 */
	public void getSearchByTag(String mMemberid, String apptype,
			ExecuteListener mExecuteListener){
		getSearchByTag(mMemberid, apptype, mExecuteListener, timeout);
	}

	/**
	 * Fetches tagged files. tag=1 is fixed in the query, so no tag text is sent. Parsing matches
	 * the other searches, with SearchByTagRsp as the reply object.
	 */
	private void getSearchByTag(String mMemberid, String apptype,
			ExecuteListener mExecuteListener, int timeout){
		try {
			String commandURL = String.format("https://vod.example/tvservice_api/api/response.php?memberid=%s&apptype=%s&tag=1",
					URLEncoder.encode(mMemberid, "utf-8"),
					URLEncoder.encode(apptype, "utf-8")
					);
			Log.d(TAG, commandURL);
			String[] result = commandExecute(commandURL,
					"SearchByTag");
			ArrayList<HashMap<String, Object>> fileList = new ArrayList<HashMap<String, Object>>();
			HashMap<String, Object> mHashMap = new HashMap<String, Object>();
			if (result != null) {
				if (result[0].equals("0x0001")) {
					try {
						if (result[1] != null) {
							JSONObject json = new JSONObject(result[1]);
							int ResultCode = json.getInt("ResultCode");
							if (ResultCode == 1) {
								JSONObject SearchByTagRsp = json
										.getJSONObject("SearchByTagRsp");
								// totalCount drives the loop over FileList.File, as in the other
								// searches.
								int totalCount=SearchByTagRsp.getInt("totalCount");
								if(totalCount>0){
									JSONObject FileList = SearchByTagRsp
											.getJSONObject("FileList");
									JSONArray fileArray = FileList
											.getJSONArray("File");
									for (int i = 0; i < totalCount; i++) {
										JSONObject file = (JSONObject) fileArray
												.get(i);
										HashMap<String, Object> hash = new HashMap<String, Object>();
										String path=file.getString("Path");
										String[] paths=path.split("/");
										String fileName=paths[paths.length-1];
										hash.put("name",fileName);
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
										hash.put("ThumbnailPath",file.getString("ThumbnailPath"));
										fileList.add(hash);
									}
								}	
								mHashMap.put("ResultCode", ResultCode);
								mHashMap.put("totalCount", totalCount);
								mHashMap.put("result", fileList);
								mExecuteListener.executeFinished(
										1, mHashMap);
							} else {
								mHashMap.put("ResultCode", ResultCode);
								mExecuteListener
								.executeFinished(
										2,
										mHashMap);
								// The error helper receives "SearchByTag".
								FAMIErrorMessage.showErrorCode(context, isShowError,
										isNeedIntent, ResultCode, "SearchByTag");
							}
						} else {
							mExecuteListener
							.executeFinished(
									5,
									null);
						}

					} catch (JSONException e) {
						mExecuteListener.executeFinished(
								4, null);
						e.printStackTrace();
					}

				} else {
					mExecuteListener.executeFinished(
							5, null);
				}
			} else {
				mExecuteListener.executeFinished(
						5, null);
			}

		} catch (UnsupportedEncodingException e) {
			mExecuteListener.executeFinished(
					6, null);

			e.printStackTrace();
		}
	}

	/**
	 * Forwards member ID, app type, path and tag with the stored timeout.
	 */
	public void updateMetadata(String mMemberid, String apptype,
			String path,String tag,ExecuteListener mExecuteListener){
		updateMetadata(mMemberid, apptype, path, tag,mExecuteListener, timeout);
	}

	/**
	 * Sets the tag on one path and returns the file's metadata as a nested map under "result".
	 */
	private void updateMetadata(String mMemberid, String apptype,
			String path,String tag,ExecuteListener mExecuteListener, int timeout){
		try {

			// The tag text is URL-encoded like every other value, so a tag "a,b" is sent as a%2Cb.
			String commandURL = String.format("https://vod.example/tvservice_api/api/response.php?memberid=%s&apptype=%s&path=%s&tag=%s",
					URLEncoder.encode(mMemberid, "utf-8"),
					URLEncoder.encode(apptype, "utf-8"),
					URLEncoder.encode(path, "utf-8"),
					URLEncoder.encode(tag, "utf-8")
					);
			Log.d(TAG, commandURL);
			String[] result = commandExecute(commandURL,
					"updateMetadata");
			HashMap<String, Object> mHashMap = new HashMap<String, Object>();
			if (result != null) {
				if (result[0].equals("0x0001")) {
					try {
						if (result[1] != null) {
							JSONObject json = new JSONObject(result[1]);
							int ResultCode = json.getInt("ResultCode");
							if (ResultCode == 1) {
								// Fails with a JSONException when the response object is missing
								json.getJSONObject("UpdateMetadataRsp");
								// MetaData is read from the top level of the reply, beside
								// UpdateMetadataRsp rather than inside it.
								JSONObject MetaData = json.getJSONObject("MetaData");
								HashMap<String, Object> hash = new HashMap<String, Object>();
								hash.put("Tag", MetaData.getString("Tag"));
								hash.put("Color", MetaData.getString("Color"));
								hash.put("Lat", MetaData.getString("Lat"));
								hash.put("Lng", MetaData.getString("Lng"));
								hash.put("TakePicTime", MetaData.getString("TakePicTime"));
								mHashMap.put("ResultCode", ResultCode);
								// The five metadata strings go in as a nested HashMap, so
								// listeners read result first and then Tag, Color and the other
								// keys.
								mHashMap.put("result", hash);
								mExecuteListener.executeFinished(
										1, mHashMap);
							} else {
								mHashMap.put("ResultCode", ResultCode);
								mExecuteListener
								.executeFinished(
										2,
										mHashMap);
								FAMIErrorMessage.showErrorCode(context, isShowError,
										isNeedIntent, ResultCode, "updateMetadata");
							}
						} else {
							mExecuteListener
							.executeFinished(
									5,
									null);
						}

					} catch (JSONException e) {
						mExecuteListener.executeFinished(
								4, null);
						e.printStackTrace();
					}

				} else {
					mExecuteListener.executeFinished(
							5, null);
				}
			} else {
				mExecuteListener.executeFinished(
						5, null);
			}

		} catch (UnsupportedEncodingException e) {
			mExecuteListener.executeFinished(
					6, null);

			e.printStackTrace();
		}
	}

	/**
	 * Forwards the login ID with the stored timeout.
	 */
	public void sendPassword(String loginId,ExecuteListener mExecuteListener){
		sendPassword(loginId,mExecuteListener, timeout);
	}

	/**
	 * Sends a login ID alone. Only ResultCode comes back.
	 */
	private void sendPassword(String loginId,ExecuteListener mExecuteListener, int timeout){
		try {
			String commandURL = String.format("https://vod.example/tvservice_api/api/response.php?loginid=%s",
					URLEncoder.encode(loginId, "utf-8"));

			Log.d(TAG, commandURL);
			// The action name is "sendPassWord" with a capital W, and the same spelling goes to
			// the error helper.
			String[] result = commandExecute(commandURL,
					"sendPassWord");
			HashMap<String, Object> mHashMap = new HashMap<String, Object>();
			if (result != null) {
				if (result[0].equals("0x0001")) {
					try {
						if (result[1] != null) {
							JSONObject json = new JSONObject(result[1]);
							int ResultCode = json
									.getInt("ResultCode");
							if (ResultCode == 1) {
								mHashMap.put("ResultCode", ResultCode);
								mExecuteListener.executeFinished(
										1, mHashMap);
							} else {
								mHashMap.put("ResultCode", ResultCode);
								mExecuteListener
								.executeFinished(
										2,
										mHashMap);
								FAMIErrorMessage.showErrorCode(context, isShowError,
										isNeedIntent, ResultCode, "sendPassWord");
							}
						} else {
							mExecuteListener
							.executeFinished(
									5,
									null);
						}

					} catch (JSONException e) {
						mExecuteListener.executeFinished(
								4, null);
						e.printStackTrace();
					}

				} else {
					mExecuteListener.executeFinished(
							5, null);
				}
			} else {
				mExecuteListener.executeFinished(
						5, null);
			}

		} catch (UnsupportedEncodingException e) {
			mExecuteListener.executeFinished(
					6, null);

			e.printStackTrace();
		}
	}

	/**
	 * Forwards login type, ID and password with the stored timeout.
	 */
	public void cloudServiceLogin(String Logintype,String loginid,String loginpwd,ExecuteListener mExecuteListener){
		cloudServiceLogin(Logintype, loginid, loginpwd, mExecuteListener, timeout);
	}
	/**
	 * Logs in with a login type, ID and password, and returns the member ID, optional email and
	 * storage figures.
	 */
	private void cloudServiceLogin(String Logintype,String loginid,String loginpwd,ExecuteListener mExecuteListener, int timeout){
		try {
			// The first key is "Logintype" with a capital L, unlike the lowercase logintype used
			// by createAccount and getAccessToken.
			String commandURL = String.format("https://vod.example/tvservice_api/api/response.php?Logintype=%s&loginid=%s&loginpwd=%s",
					URLEncoder.encode(Logintype, "utf-8"),
					URLEncoder.encode(loginid, "utf-8"),
					URLEncoder.encode(loginpwd, "utf-8")
					);
			// The URL carries the password, so only the action is logged
			Log.d(TAG, "cloudServiceLogin");
			String[] result = commandExecute(commandURL,
					"cloudServiceLogin");
			HashMap<String, Object> mHashMap = new HashMap<String, Object>();
			if (result != null) {
				if (result[0].equals("0x0001")) {
					try {
						if (result[1] != null) {
							JSONObject json = new JSONObject(result[1]);
							int ResultCode = json
									.getInt("ResultCode");
							if (ResultCode == 1) {
								mHashMap.put("ResultCode", ResultCode);
								mHashMap.put("MemberId", json.getString("MemberId"));
								mHashMap.put("OptionalEmail", json.getString("OptionalEmail"));
								// TotalSpace and FreeSpace are read with getString here, so they
								// arrive as Strings.
								mHashMap.put("TotalSpace",json.getString("TotalSpace"));
								mHashMap.put("FreeSpace",json.getString("FreeSpace"));
								// Code 1 carries ResultCode, MemberId, OptionalEmail, TotalSpace
								// and FreeSpace.
								mExecuteListener.executeFinished(
										1, mHashMap);
							} else {
								mHashMap.put("ResultCode", ResultCode);
								mExecuteListener
								.executeFinished(
										2,
										mHashMap);
								FAMIErrorMessage.showErrorCode(context, isShowError,
										isNeedIntent, ResultCode, "cloudServiceLogin");
							}
						} else {
							mExecuteListener
							.executeFinished(
									5,
									null);
						}

					} catch (JSONException e) {
						mExecuteListener.executeFinished(
								4, null);
						e.printStackTrace();
					}

				} else {
					mExecuteListener.executeFinished(
							5, null);
				}
			} else {
				mExecuteListener.executeFinished(
						5, null);
			}

		} catch (UnsupportedEncodingException e) {
			mExecuteListener.executeFinished(
					6, null);

			e.printStackTrace();
		}
	}
	

	/**
	 * Forwards login ID and MAC with the stored timeout.
	 */
	public void FBsignin(String loginId,String mac,ExecuteListener mExecuteListener){
		FBsignin(loginId, mac, mExecuteListener, timeout);
	}

	/**
	 * Sends a login ID and a MAC. Only ResultCode comes back.
	 */
	private void FBsignin(String loginId,String mac,ExecuteListener mExecuteListener, int timeout){
		try {
			String commandURL = String.format("https://vod.example/tvservice_api/api/response.php?loginid=%s&mac=%s",
					URLEncoder.encode(loginId, "utf-8"),
					URLEncoder.encode(mac, "utf-8")
					);
			// The debug log includes the encoded MAC value.
			Log.d(TAG, commandURL);
			String[] result = commandExecute(commandURL,
					"FBsignin");
			HashMap<String, Object> mHashMap = new HashMap<String, Object>();
			if (result != null) {
				if (result[0].equals("0x0001")) {
					try {
						if (result[1] != null) {
							JSONObject json = new JSONObject(result[1]);
							int ResultCode = json
									.getInt("ResultCode");
							if (ResultCode == 1) {
								mHashMap.put("ResultCode", ResultCode);
								mExecuteListener.executeFinished(
										1, mHashMap);
							} else {
								mHashMap.put("ResultCode", ResultCode);
								mExecuteListener
								.executeFinished(
										2,
										mHashMap);
								FAMIErrorMessage.showErrorCode(context, isShowError,
										isNeedIntent, ResultCode, "FBsignin");
							}
						} else {
							mExecuteListener
							.executeFinished(
									5,
									null);
						}

					} catch (JSONException e) {
						mExecuteListener.executeFinished(
								4, null);
						e.printStackTrace();
					}

				} else {
					mExecuteListener.executeFinished(
							5, null);
				}
			} else {
				mExecuteListener.executeFinished(
						5, null);
			}

		} catch (UnsupportedEncodingException e) {
			mExecuteListener.executeFinished(
					6, null);

			e.printStackTrace();
		}
	}

	/**
	 * 建立家庭佈告欄
	 * @param fbname : 家庭名稱
	 * @param loginid : 家庭管理者帳號
	 * @param mac : 電視MAC
	 * @param mExecuteListener : ExecuteListener Callback
	 */
	public void createFB (String fbname, String loginid, String mac, ExecuteListener mExecuteListener) {
		// Passes the field timeout on. The private overload takes it as a parameter but never
		// reads it.
		createFB(fbname, loginid, mac, mExecuteListener, timeout);
	}
	
	/**
	 * 建立家庭佈告欄
	 * @param fbname : 家庭名稱
	 * @param loginid : 家庭管理者帳號
	 * @param mac : 電視MAC
	 * @param mExecuteListener : ExecuteListener Callback
	 * @param timeout : 逾時時間
	 */
	private void createFB (String fbname, String loginid, String mac, ExecuteListener mExecuteListener, int timeout) {
		// Only the URL encoding is inside this try. Any UnsupportedEncodingException becomes
		// callback code 6 with a null map.
		try {
			// Every value goes through URLEncoder, so spaces become '+' and '&' becomes %26. For
			// example, "Family A" is sent as fbname=Family+A. A null argument makes URLEncoder
			// throw NullPointerException, and nothing here catches it.
			String commandURL = String.format("https://tvservice.example/tvservice_api/api/response.php?fbname=%s&loginid=%s&mac=%s",
					URLEncoder.encode(fbname, "utf-8"),
					URLEncoder.encode(loginid, "utf-8"),
					URLEncoder.encode(mac, "utf-8"));
			// The log line holds the fully encoded query string, including the account and MAC
			// values.
			Log.d(TAG, commandURL);
			// The second argument names the command. The same name is passed to showErrorCode on
			// failure.
			String response[] = commandExecute(commandURL, "createFB");
			HashMap<String, Object> mHashMap = new HashMap<String, Object>();
			// Codes 1, 2, 4 and 5 each reach the listener exactly once. A null response, a status
			// other than "0x0001" and a null body all end as code 5.
			if (response != null) {
				// Only this exact status string leads on to JSON parsing. Any other value is
				// treated as having no data.
				if (response[0].equals("0x0001")) {
					if (response[1] != null) {
						try {
							//return data
							JSONObject json = new JSONObject(response[1]);
							// A missing or non-numeric ResultCode throws JSONException and ends as
							// code 4.
							int responseCode = json.getInt("ResultCode");
							// Only ResultCode 1 counts as success. Every other server code is
							// reported as 2, with the server code kept under "ResultCode".
							if (responseCode == 1) {
								mHashMap.put("ResultCode", responseCode);
								mHashMap.put("FBCode", json.getString("FBCode"));
								// FBID is read with getInt here, so listeners get an Integer.
								// joinFB reads the same key as a String.
								mHashMap.put("FBID", json.getInt("FBID"));
								mHashMap.put("FBPath", json.getString("FBPath"));
								mHashMap.put("AdminLoginID", json.getString("AdminLoginID"));
								mHashMap.put("FBThumbnailPath", json.getString("FBThumbnailPath"));
								
								// The map is filled completely before the callback. A missing
								// field throws before this line and ends as code 4, so code 1
								// always comes with every key.
								mExecuteListener.executeFinished(1, mHashMap);
							} else {
								mHashMap.put("ResultCode", responseCode);
								// The listener is notified before the error message is shown.
								// Listener code runs first and cannot stop the message from
								// appearing.
								mExecuteListener.executeFinished(2, mHashMap);
								
								// Whether a message or a page is opened depends on isShowError and
								// isNeedIntent. Both are true unless changed elsewhere.
								FAMIErrorMessage.showErrorCode(context, isShowError, isNeedIntent, responseCode, "createFB");
							}
						} catch (JSONException e) {
							// Code 4 passes a null map, so listeners must not read from it.
							mExecuteListener.executeFinished(4, null);
							e.printStackTrace();
						}
					} else {
						// No body after a "0x0001" status is reported the same way as no response
						// at all.
						mExecuteListener.executeFinished(5, null);
					}
				} else {
					mExecuteListener.executeFinished(5, null);
				}
			} else {
				mExecuteListener.executeFinished(5, null);
			}
		} catch (UnsupportedEncodingException e) {
			// Every Java platform must support UTF-8, so this path is reached only if encoding
			// throws.
			mExecuteListener.executeFinished(6, null);
			e.printStackTrace();
		}
	}
	
	/**
	 * 加入現有家庭佈告欄
	 * @param loginid : 使用者帳號
	 * @param fbcode : 家庭成員代碼
	 * @param mExecuteListener : ExecuteListener Callback
	 */
	public void joinFB (String loginid, String fbcode, ExecuteListener mExecuteListener) {
		// Forwards the field timeout to the private overload.
		joinFB(loginid, fbcode, mExecuteListener, timeout);
	}
	
	/**
	 * 加入現有家庭佈告欄
	 * @param loginid : 使用者帳號
	 * @param fbcode : 家庭成員代碼
	 * @param mExecuteListener : ExecuteListener Callback
	 * @param timeout : 逾時時間
	 */
	private void joinFB (String loginid, String fbcode, ExecuteListener mExecuteListener, int timeout) {
		try {
			// Both values are URL-encoded, and a null value throws NullPointerException before any
			// request is made.
			String commandURL = String.format("https://tvservice.example/tvservice_api/api/response.php?loginid=%s&fbcode=%s",
					URLEncoder.encode(loginid, "utf-8"),
					URLEncoder.encode(fbcode, "utf-8"));
			Log.d(TAG, commandURL);
			String response[] = commandExecute(commandURL, "joinFB");
			HashMap<String, Object> mHashMap = new HashMap<String, Object>();
			if (response != null) {
				if (response[0].equals("0x0001")) {
					if (response[1] != null) {
						try {
							//return data
							JSONObject json = new JSONObject(response[1]);
							int responseCode = json.getInt("ResultCode");
							if (responseCode == 1) {
								mHashMap.put("ResultCode", responseCode);
								// FBID is read with getString here, which gives a String. createFB
								// puts an Integer under the same key.
								mHashMap.put("FBID", json.getString("FBID"));
								mHashMap.put("FBName", json.getString("FBName"));
								mHashMap.put("FBPath", json.getString("FBPath"));
								mHashMap.put("FBThumbnailPath", json.getString("FBThumbnailPath"));
								
								mExecuteListener.executeFinished(1, mHashMap);
							} else {
								mHashMap.put("ResultCode", responseCode);
								mExecuteListener.executeFinished(2, mHashMap);
								
								// Runs after the listener has already received code 2.
								FAMIErrorMessage.showErrorCode(context, isShowError, isNeedIntent, responseCode, "joinFB");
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
		} catch (UnsupportedEncodingException e) {
			mExecuteListener.executeFinished(6, null);
			e.printStackTrace();
		}
	}
	
	/**
	 * 邀請家庭成員
	 * @param fbid : 家庭代碼
	 * @param invitor : 邀請者帳號
	 * @param mail : 被邀請者 Email
	 * @param language : 語言代碼
	 * @param mExecuteListener : ExecuteListener Callback
	 */
	public void inviteFBMember (String fbid, String invitor, String mail, String language, ExecuteListener mExecuteListener) {
		// Forwards the field timeout to the private overload.
		inviteFBMember(fbid, invitor, mail, language, mExecuteListener, timeout);
	}
	
	/**
	 * 邀請家庭成員
	 * @param fbid : 家庭代碼
	 * @param invitor : 邀請者帳號
	 * @param mail : 被邀請者 Email
	 * @param language : 語言代碼
	 * @param mExecuteListener : ExecuteListener Callback
	 * @param timeout : 逾時時間
	 */
	private void inviteFBMember (String fbid, String invitor, String mail, String language, ExecuteListener mExecuteListener, int timeout) {
		try {
			// The language code is not placed in the query string. It goes to commandExecute as a
			// separate argument.
			String commandURL = String.format("https://tvservice.example/tvservice_api/api/response.php?fbid=%s&invitor=%s&mail=%s",
					URLEncoder.encode(fbid, "utf-8"),
					URLEncoder.encode(invitor, "utf-8"),
					URLEncoder.encode(mail, "utf-8"));
			Log.d(TAG, commandURL);
			// Uses the three-argument commandExecute, which runs Command.execute(language, false)
			// and logs the language.
			String response[] = commandExecute(commandURL, "inviteFBMember", language);
			HashMap<String, Object> mHashMap = new HashMap<String, Object>();
			if (response != null) {
				if (response[0].equals("0x0001")) {
					if (response[1] != null) {
						try {
							//return data
							JSONObject json = new JSONObject(response[1]);
							int responseCode = json.getInt("ResultCode");
							if (responseCode == 1) {
								mHashMap.put("ResultCode", responseCode);
								
								// On success the map holds only ResultCode.
								mExecuteListener.executeFinished(1, mHashMap);
							} else {
								mHashMap.put("ResultCode", responseCode);
								mExecuteListener.executeFinished(2, mHashMap);
								
								FAMIErrorMessage.showErrorCode(context, isShowError, isNeedIntent, responseCode, "inviteFBMember");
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
		} catch (UnsupportedEncodingException e) {
			mExecuteListener.executeFinished(6, null);
			e.printStackTrace();
		}
	}
	
	/**
	 * 取得家庭成員列表
	 * @param fbid : 家庭代碼
	 * @param mExecuteListener : ExecuteListener Callback
	 */
	public void getFBMemberList (String fbid, ExecuteListener mExecuteListener) {
		// Forwards the field timeout to the private overload.
		getFBMemberList(fbid, mExecuteListener, timeout);
	}
	/**
	 * 取得家庭成員列表
	 * @param fbid : 家庭代碼
	 * @param mExecuteListener : ExecuteListener Callback
	 * @param timeout : 逾時時間
	 */
	private void getFBMemberList (String fbid, ExecuteListener mExecuteListener, int timeout) {
		try {
			// fbid is the only query value, and it is URL-encoded.
			String commandURL = String.format("https://tvservice.example/tvservice_api/api/response.php?fbid=%s",
					URLEncoder.encode(fbid, "utf-8"));
			Log.d(TAG, commandURL);
			String response[] = commandExecute(commandURL, "getFBMemberList");
			// The list is built before parsing. On success it is always put in the map, even when
			// it is empty.
			ArrayList<HashMap<String,Object>> fileList = new ArrayList<HashMap<String,Object>>();
			HashMap<String, Object> mHashMap = new HashMap<String, Object>();
			if (response != null) {
				if (response[0].equals("0x0001")) {
					if (response[1] != null) {
						try {
							//return data
							JSONObject json = new JSONObject(response[1]);
							int responseCode = json.getInt("ResultCode");
							if (responseCode == 1) {
								JSONObject getFBMemberListRsp = json.getJSONObject("getFBMemberListRsp");
								// The keys here are "FBname" and "FBpic", with a lowercase n and
								// p, unlike "FBName" in joinFB. Listeners must use this exact
								// spelling.
								mHashMap.put("FBname", getFBMemberListRsp.getString("FBname"));
								mHashMap.put("FBpic", getFBMemberListRsp.getString("FBpic"));
								// The loop runs from totalCount, not from the array length. If the
								// array has fewer entries than totalCount, get(i) throws
								// JSONException and the result is code 4. Extra entries beyond
								// totalCount are ignored.
								int totalCount = getFBMemberListRsp.getInt("totalCount");
								// With totalCount 0 or less, FBMemberList is never read and may be
								// absent from the JSON.
								if (totalCount > 0) {
									JSONObject FBMemberList = getFBMemberListRsp.getJSONObject("FBMemberList");
									JSONArray FBMemberArray = FBMemberList.getJSONArray("FBMember");
									for (int i = 0; i < totalCount; i++) {
										JSONObject fileFBMember = (JSONObject) FBMemberArray.get(i);
										HashMap<String, Object> hash = new HashMap<String,Object>();
										hash.put("MemberID", fileFBMember.getString("MemberID"));
										hash.put("LoginType", fileFBMember.getString("LoginType"));
										hash.put("LoginID", fileFBMember.getString("LoginID"));
										hash.put("NickName", fileFBMember.getString("NickName"));
										hash.put("IDcolor", fileFBMember.getString("IDcolor"));
										hash.put("IDpic", fileFBMember.getString("IDpic"));
										hash.put("Birthday", fileFBMember.getString("Birthday"));
										hash.put("Email", fileFBMember.getString("Email"));
										
										// List order follows the order of the server's array. For
										// example, totalCount 2 gives a result list of two maps,
										// in that order.
										fileList.add(hash);
									}
								}
								// On success the map holds FBname, FBpic, ResultCode, totalCount
								// and result.
								mHashMap.put("ResultCode", responseCode);
								mHashMap.put("totalCount", totalCount);
								mHashMap.put("result", fileList);
								
								mExecuteListener.executeFinished(1, mHashMap);
							} else {
								mHashMap.put("ResultCode", responseCode);
								mExecuteListener.executeFinished(2, mHashMap);
								
								FAMIErrorMessage.showErrorCode(context, isShowError, isNeedIntent, responseCode, "getFBMemberList");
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
		} catch (UnsupportedEncodingException e) {
			mExecuteListener.executeFinished(6, null);
			e.printStackTrace();
		}
	}
	
	/**
	 * 新增行事曆Event
	 * @param fbid : 家庭代碼
	 * @param title : 行程標題
	 * @param location : 行程地點
	 * @param start : 行程開始
	 * @param end : 行程結束
	 * @param repeat : 重複方式
	 * @param repeatend : 重複結束
	 * @param notify : 是否提醒
	 * @param creator : 建立者帳號
	 * @param attendees : 出席者帳號
	 * @param allday : 全天行程
	 * @param allfamily : 全家行程
	 * @param mExecuteListener : ExecuteListener Callback
	 */
	public void addEvent (String fbid, String title, String location, String start, String end, String repeat,
			String repeatend, String notify, String creator, String attendees, String allday, String allfamily,
			ExecuteListener mExecuteListener) {
		// Forwards the field timeout. The arguments are passed in the same order as the
		// parameters.
		addEvent(fbid, title, location, start, end, repeat, repeatend, notify, 
				creator, attendees, allday, allfamily, mExecuteListener, timeout);
	}
	
	/**
	 * 新增行事曆Event
	 * @param fbid : 家庭代碼
	 * @param title : 行程標題
	 * @param location : 行程地點
	 * @param start : 行程開始
	 * @param end : 行程結束
	 * @param repeat : 重複方式
	 * @param repeatend : 重複結束
	 * @param notify : 是否提醒
	 * @param creator : 建立者帳號
	 * @param attendees : 出席者帳號
	 * @param allday : 全天行程
	 * @param allfamily : 全家行程
	 * @param mExecuteListener : ExecuteListener Callback
	 * @param timeout : 逾時時間
	 */
	private void addEvent (String fbid, String title, String location, String start, String end, String repeat,
			String repeatend, String notify, String creator, String attendees, String allday, String allfamily,
			ExecuteListener mExecuteListener, int timeout) {
		try {
			// The twelve values fill the format slots in parameter order. Swapping two arguments
			// sends each value under the wrong query key. A null in any of them throws
			// NullPointerException.
			String commandURL = String.format("https://tvservice.example/tvservice_api/api/response.php?fbid=%s&title=%s&location=%s"
					+ "&start=%s&end=%s&repeat=%s&repeatend=%s&notify=%s&creator=%s&attendees=%s&allday=%s&allfamily=%s",
					URLEncoder.encode(fbid, "utf-8"),
					URLEncoder.encode(title, "utf-8"),
					URLEncoder.encode(location, "utf-8"),
					URLEncoder.encode(start, "utf-8"),
					URLEncoder.encode(end, "utf-8"),
					URLEncoder.encode(repeat, "utf-8"),
					URLEncoder.encode(repeatend, "utf-8"),
					URLEncoder.encode(notify, "utf-8"),
					URLEncoder.encode(creator, "utf-8"),
					URLEncoder.encode(attendees, "utf-8"),
					URLEncoder.encode(allday, "utf-8"),
					URLEncoder.encode(allfamily, "utf-8"));
			Log.d(TAG, commandURL);
			// Plain two-argument commandExecute. No language or credential values go with this
			// request.
			String response[] = commandExecute(commandURL, "addEvent");
			HashMap<String, Object> mHashMap = new HashMap<String, Object>();
			if (response != null) {
				if (response[0].equals("0x0001")) {
					if (response[1] != null) {
						try {
							//return data
							JSONObject json = new JSONObject(response[1]);
							int responseCode = json.getInt("ResultCode");
							if (responseCode == 1) {
								mHashMap.put("ResultCode", responseCode);
								// EventID is read as an int, so a non-numeric value ends as code
								// 4.
								mHashMap.put("EventID", json.getInt("EventID"));
								
								mExecuteListener.executeFinished(1, mHashMap);
							} else {
								mHashMap.put("ResultCode", responseCode);
								mExecuteListener.executeFinished(2, mHashMap);
								
								FAMIErrorMessage.showErrorCode(context, isShowError, isNeedIntent, responseCode, "addEvent");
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
		} catch (UnsupportedEncodingException e) {
			mExecuteListener.executeFinished(6, null);
			e.printStackTrace();
		}
	}
	
	/**
	 * 取得行事曆Event
	 * @param fbid : 家庭代碼
	 * @param eventid : EventID
	 * @param mExecuteListener : ExecuteListener Callback
	 */
	public void getEvent (String fbid, String eventid, ExecuteListener mExecuteListener) {
		// Forwards the field timeout to the private overload.
		getEvent(fbid, eventid, mExecuteListener, timeout);
	}
	
	/**
	 * 取得行事曆 Event
	 * @param fbid : 家庭代碼
	 * @param eventid : EventID
	 * @param mExecuteListener : ExecuteListener Callback
	 * @param timeout : 逾時時間
	 */
	private void getEvent (String fbid, String eventid, ExecuteListener mExecuteListener, int timeout) {
		try {
			String commandURL = String.format("https://tvservice.example/tvservice_api/api/response.php?fbid=%s&eventid=%s",
					URLEncoder.encode(fbid, "utf-8"),
					URLEncoder.encode(eventid, "utf-8"));
			Log.d(TAG, commandURL);
			String response[] = commandExecute(commandURL, "getEvent");
			ArrayList<HashMap<String,Object>> fileList = new ArrayList<HashMap<String,Object>>();
			HashMap<String, Object> mHashMap = new HashMap<String, Object>();
			if (response != null) {
				if (response[0].equals("0x0001")) {
					if (response[1] != null) {
						try {
							//return data
							JSONObject json = new JSONObject(response[1]);
							int responseCode = json.getInt("ResultCode");
							if (responseCode == 1) {
								// The event fields are read from the nested "getEventRsp" object,
								// not from the top level.
								JSONObject getEventRsp = json.getJSONObject("getEventRsp");
								// All event fields are read with getString, so Start and End reach
								// listeners as Strings in the server's own format.
								mHashMap.put("Title", getEventRsp.getString("Title"));
								mHashMap.put("Location", getEventRsp.getString("Location"));
								mHashMap.put("Start", getEventRsp.getString("Start"));
								mHashMap.put("End", getEventRsp.getString("End"));
								mHashMap.put("Repeat", getEventRsp.getString("Repeat"));
								mHashMap.put("RepeatEnd", getEventRsp.getString("RepeatEnd"));
								mHashMap.put("Notify", getEventRsp.getString("Notify"));
								mHashMap.put("NotificationTime", getEventRsp.getString("NotificationTime"));
								mHashMap.put("CreatedUser", getEventRsp.getString("CreatedUser"));
								mHashMap.put("Allday", getEventRsp.getString("Allday"));
								mHashMap.put("AllFamily", getEventRsp.getString("AllFamily"));
								
								
								// Attendees are parsed the same way as family members. totalCount
								// drives the loop, and an array shorter than totalCount ends as
								// code 4.
								int totalCount = getEventRsp.getInt("totalCount");
								if (totalCount > 0) {
									// Read only when totalCount is above 0.
									JSONObject AttendeesList = getEventRsp.getJSONObject("AttendeesList");
									JSONArray AttendeesArray = AttendeesList.getJSONArray("Attendees");
									for (int i = 0; i < totalCount; i++) {
										JSONObject Attendee = (JSONObject) AttendeesArray.get(i);
										HashMap<String, Object> hash = new HashMap<String,Object>();
										hash.put("MemberID", Attendee.getString("MemberID"));
										hash.put("LoginID", Attendee.getString("LoginID"));
										hash.put("NickName", Attendee.getString("NickName"));
										hash.put("IsAttendees", Attendee.getString("IsAttendees"));
										hash.put("IDcolor", Attendee.getString("IDcolor"));
										hash.put("IDpic", Attendee.getString("IDpic"));
										
										fileList.add(hash);
									}
								}
								// On success the map holds the event fields plus ResultCode,
								// totalCount and the attendee list under "result".
								mHashMap.put("ResultCode", responseCode);
								mHashMap.put("totalCount", totalCount);
								mHashMap.put("result", fileList);
								
								mExecuteListener.executeFinished(1, mHashMap);
							} else {
								mHashMap.put("ResultCode", responseCode);
								mExecuteListener.executeFinished(2, mHashMap);
								
								FAMIErrorMessage.showErrorCode(context, isShowError, isNeedIntent, responseCode, "getEvent");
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
		} catch (UnsupportedEncodingException e) {
			mExecuteListener.executeFinished(6, null);
			e.printStackTrace();
		}
	}
	
	/**
	 * 新增個人待辦項目(To-do)
	 * @param fbid : 家庭代碼
	 * @param task : Task文字描述
	 * @param duedate : Due Date待辦事項日期時間
	 * @param notify : 是否提醒(Y: 是 / N: 否)
	 * @param creator : 建立者LoginID
	 * @param attendees : 參與者LoginID
	 * @param mExecuteListener : ExecuteListener Callback
	 */
	public void addTodo (String fbid, String task, String duedate, String notify, String creator, String attendees,
			ExecuteListener mExecuteListener) {
		// The public overload always sends allfamily "N". Only the private overload can send any
		// other value.
		addTodo(fbid, task, duedate, notify, creator, attendees, "N", mExecuteListener, timeout);
	}
	
	/**
	 * 新增個人待辦項目(To-do)
	 * @param fbid : 家庭代碼
	 * @param task : Task文字描述
	 * @param duedate : Due Date待辦事項日期時間
	 * @param notify : 是否提醒(Y: 是 / N: 否)
	 * @param creator : 建立者LoginID
	 * @param attendees : 參與者LoginID
	 * @param allfamily : 全家待辦
	 * @param mExecuteListener : ExecuteListener Callback
	 * @param timeout : 逾時時間
	 */
	private void addTodo (String fbid, String task, String duedate, String notify, String creator, String attendees,
			String allfamily, ExecuteListener mExecuteListener, int timeout) {
		try {
			// Seven values are URL-encoded in parameter order, and a null in any of them throws
			// NullPointerException.
			String commandURL = String.format("https://tvservice.example/tvservice_api/api/response.php?fbid=%s&task=%s&duedate=%s&notify=%s&creator=%s&attendees=%s&allfamily=%s",
					URLEncoder.encode(fbid, "utf-8"),
					URLEncoder.encode(task, "utf-8"),
					URLEncoder.encode(duedate, "utf-8"),
					URLEncoder.encode(notify, "utf-8"),
					URLEncoder.encode(creator, "utf-8"),
					URLEncoder.encode(attendees, "utf-8"),
					URLEncoder.encode(allfamily, "utf-8"));
			Log.d(TAG, commandURL);
			String response[] = commandExecute(commandURL, "addTodo");
			HashMap<String, Object> mHashMap = new HashMap<String, Object>();
			if (response != null) {
				if (response[0].equals("0x0001")) {
					if (response[1] != null) {
						try {
							//return data
							JSONObject json = new JSONObject(response[1]);
							int responseCode = json.getInt("ResultCode");
							if (responseCode == 1) {
								mHashMap.put("ResultCode", responseCode);
								mHashMap.put("TodoID", json.getInt("TodoID"));
								
								mExecuteListener.executeFinished(1, mHashMap);
							} else {
								mHashMap.put("ResultCode", responseCode);
								mExecuteListener.executeFinished(2, mHashMap);
								
								FAMIErrorMessage.showErrorCode(context, isShowError, isNeedIntent, responseCode, "addTodo");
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
		} catch (UnsupportedEncodingException e) {
			mExecuteListener.executeFinished(6, null);
			e.printStackTrace();
		}
	}
	
	/**
	 * 取得個人待辦事項(To-do Item)
	 * @param fbid : 家庭代碼
	 * @param todoid : ToDoID
	 * @param mExecuteListener : ExecuteListener Callback
	 */
	public void getTodo (String fbid, String todoid, ExecuteListener mExecuteListener) {
		// Forwards the field timeout to the private overload.
		getTodo(fbid, todoid, mExecuteListener, timeout);
	}
	
	/**
	 * 取得個人待辦事項(To-do Item)
	 * @param fbid : 家庭代碼
	 * @param todoid : ToDoID
	 * @param mExecuteListener : ExecuteListener Callback
	 * @param timeout : 逾時時間
	 */
	private void getTodo (String fbid, String todoid, ExecuteListener mExecuteListener, int timeout) {
		try {
			String commandURL = String.format("https://tvservice.example/tvservice_api/api/response.php?fbid=%s&todoid=%s",
					URLEncoder.encode(fbid, "utf-8"),
					URLEncoder.encode(todoid, "utf-8"));
			Log.d(TAG, commandURL);
			String response[] = commandExecute(commandURL, "getTodo");
			ArrayList<HashMap<String,Object>> fileList = new ArrayList<HashMap<String,Object>>();
			HashMap<String, Object> mHashMap = new HashMap<String, Object>();
			if (response != null) {
				if (response[0].equals("0x0001")) {
					if (response[1] != null) {
						try {
							//return data
							JSONObject json = new JSONObject(response[1]);
							int responseCode = json.getInt("ResultCode");
							if (responseCode == 1) {
								// The local is named getEventRsp, but it holds the "getTodoRsp"
								// object.
								JSONObject getEventRsp = json.getJSONObject("getTodoRsp");
								// To-do fields are read with getString from the nested object and
								// stored as Strings.
								mHashMap.put("Task", getEventRsp.getString("Task"));
								mHashMap.put("DueDate", getEventRsp.getString("DueDate"));
								mHashMap.put("Notify", getEventRsp.getString("Notify"));
								mHashMap.put("NotificationTime", getEventRsp.getString("NotificationTime"));
								mHashMap.put("Checked", getEventRsp.getString("Checked"));
								mHashMap.put("AllFamily", getEventRsp.getString("AllFamily"));
								
								// totalCount drives the loop here as well. AttendeesList is read
								// only when totalCount is above 0.
								int totalCount = getEventRsp.getInt("totalCount");
								if (totalCount > 0) {
									JSONObject AttendeesList = getEventRsp.getJSONObject("AttendeesList");
									JSONArray AttendeesArray = AttendeesList.getJSONArray("Attendees");
									for (int i = 0; i < totalCount; i++) {
										JSONObject Attendee = (JSONObject) AttendeesArray.get(i);
										HashMap<String, Object> hash = new HashMap<String,Object>();
										hash.put("MemberID", Attendee.getString("MemberID"));
										hash.put("LoginID", Attendee.getString("LoginID"));
										hash.put("NickName", Attendee.getString("NickName"));
										hash.put("IDcolor", Attendee.getString("IDcolor"));
										hash.put("IsAttendees", Attendee.getString("IsAttendees"));
										hash.put("IDpic", Attendee.getString("IDpic"));
										
										fileList.add(hash);
									}
								}
								// On success the map holds the to-do fields plus ResultCode,
								// totalCount and the attendee list under "result".
								mHashMap.put("ResultCode", responseCode);
								mHashMap.put("totalCount", totalCount);
								mHashMap.put("result", fileList);
								
								mExecuteListener.executeFinished(1, mHashMap);
							} else {
								mHashMap.put("ResultCode", responseCode);
								mExecuteListener.executeFinished(2, mHashMap);
								
								FAMIErrorMessage.showErrorCode(context, isShowError, isNeedIntent, responseCode, "getTodo");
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
		} catch (UnsupportedEncodingException e) {
			mExecuteListener.executeFinished(6, null);
			e.printStackTrace();
		}
	}
	
	/**
	 * 編輯行事曆Event
	 * @param fbid : 家庭代碼
	 * @param eventid : EventID
	 * @param edittype : 編輯方式
	 * @param title : 行程標題
	 * @param location : 行程地點
	 * @param start : 行程開始
	 * @param end : 行程結束
	 * @param repeat : 重複方式
	 * @param repeatend : 重複結束
	 * @param notify : 是否提醒
	 * @param creator : 建立者LoginID
	 * @param attendees : 參與者LoginID
	 * @param allday : 全天行程
	 * @param allfamily : 全家行程
	 * @param mExecuteListener : ExecuteListener Callback
	 */
	public void editEvent (String fbid, String eventid, String edittype, String title, String location, String start,
			String end, String repeat, String repeatend, String notify, String creator, String attendees, String allday,
			String allfamily, ExecuteListener mExecuteListener) {
		// Forwards the field timeout. The argument order must match the overload that takes it.
		editEvent(fbid, eventid, edittype, title, location, start, end, repeat, repeatend, notify, 
				creator, attendees, allday, allfamily, mExecuteListener, timeout);
	}

	//--------------------- Event Part ----------------------------
	private void editEvent(String fbid, String eventid, String edittype, String title, String location, String start, String end, String repeat, String repeatend, String notify, String creator, String attendees, String allday, String allfamily, 
			ExecuteListener mExecuteListener, int timeout) {
		try {
			// Fourteen values are encoded in parameter order, with eventid and edittype right
			// after fbid. A null in any one of them throws NullPointerException before the request
			// is made.
			String commandURL = String.format("https://vod.example/tvservice_api/api/response.php?"
					+ "fbid=%s&eventid=%s&edittype=%s&title=%s&location=%s&start=%s&end=%s&"
					+ "repeat=%s&repeatend=%s&notify=%s&creator=%s&attendees=%s&allday=%s&allfamily=%s",
					URLEncoder.encode(fbid, "utf-8"),
					URLEncoder.encode(eventid, "utf-8"),
					URLEncoder.encode(edittype, "utf-8"),
					URLEncoder.encode(title, "utf-8"),
					URLEncoder.encode(location, "utf-8"),
					URLEncoder.encode(start, "utf-8"),
					URLEncoder.encode(end, "utf-8"),
					URLEncoder.encode(repeat, "utf-8"),
					URLEncoder.encode(repeatend, "utf-8"),
					URLEncoder.encode(notify, "utf-8"),
					URLEncoder.encode(creator, "utf-8"),
					URLEncoder.encode(attendees, "utf-8"),
					URLEncoder.encode(allday, "utf-8"),
					URLEncoder.encode(allfamily, "utf-8"));
			Log.d(TAG, commandURL);

			// Plain two-argument commandExecute. On success only ResultCode comes back.
			String[] result = commandExecute(commandURL, "editEvent");
			HashMap<String, Object> mHashMap = new HashMap<String, Object>();

			if (result != null) {
				if (result[0].equals("0x0001")) {
					if (result[1] != null) {
						try {
							JSONObject json = new JSONObject(result[1]);
							int ResultCode = json.getInt("ResultCode");
							if (ResultCode == 1) {
								mHashMap.put("ResultCode", ResultCode);
								mExecuteListener.executeFinished(1, mHashMap);
							} else {
								mHashMap.put("ResultCode", ResultCode);
								mExecuteListener.executeFinished(2, mHashMap);
								// The error helper gets "editEvent" after the listener has seen
								// code 2.
								FAMIErrorMessage.showErrorCode(context, isShowError, isNeedIntent, ResultCode, "editEvent");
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
		} catch (UnsupportedEncodingException e) {
			mExecuteListener.executeFinished(6, null);
			e.printStackTrace();
		}
	}

	/**
	 * @param fbid
	 * @param todoid
	 * @param checked 0為未完成 1為已完成 2為刪除
	 * @param mExecuteListener
	 */
	public void editTodo(String fbid, String todoid, String checked, ExecuteListener mExecuteListener) {
		editTodo(fbid, todoid, "", "", "", checked, "", "", "", mExecuteListener, timeout, 2);
	}

	/**
	 * Mode 1 sends notify and allfamily along with checked. task, duedate, creator and attendees
	 * are passed as empty strings that mode 1 leaves out.
	 */
	public void editTodo(String fbid, String todoid, String checked, String notify, String allfamily, ExecuteListener mExecuteListener) {
		editTodo(fbid, todoid, "", "", notify, checked, "", "", allfamily, mExecuteListener, timeout, 1);
	}

	/**
	 * Mode 0 sends every to-do field. A null in any of the nine strings throws
	 * NullPointerException during encoding.
	 */
	public void editTodo(String fbid, String todoid, String task, String duedate, String notify, String checked,
			String creator, String attendees, String allfamily, ExecuteListener mExecuteListener) {
		editTodo(fbid, todoid, task, duedate, notify, checked, creator, attendees, allfamily, mExecuteListener, timeout, 0);
	}

	/**
	 * @param fbid
	 * @param todoid
	 * @param task
	 * @param duedate
	 * @param notify 0為不提醒 1為提醒
	 * @param checked 0為未完成 1為已完成 2為刪除
	 * @param creator
	 * @param attendees
	 * @param allfamily 0為不發給全家人 1為發給全家人
	 * @param mExecuteListener
	 */
	private void editTodo(String fbid, String todoid, String task, String duedate, String notify, String checked, String creator, String attendees, 
			String allfamily, ExecuteListener mExecuteListener, int timeout, int mode) {

		try {
			// Each public overload passes a fixed mode of 0, 1 or 2, so one of the cases below
			// always replaces this empty value.
			String commandURL = "";
			switch (mode) {
			case 0:
				commandURL = String.format("https://vod.example/tvservice_api/api/response.php?"
						+ "fbid=%s&todoid=%s&task=%s&duedate=%s&notify=%s&checked=%s&creator=%s&attendees=%s&allfamily=%s", 
						URLEncoder.encode(fbid, "utf-8"),
						URLEncoder.encode(todoid, "utf-8"),
						URLEncoder.encode(task, "utf-8"),
						URLEncoder.encode(duedate, "utf-8"),
						URLEncoder.encode(notify, "utf-8"),
						URLEncoder.encode(checked, "utf-8"),
						URLEncoder.encode(creator, "utf-8"),
						URLEncoder.encode(attendees, "utf-8"),
						URLEncoder.encode(allfamily, "utf-8"));
				break;
			case 1:
				// Mode 1 sends its keys in the order checked, notify, allfamily, which differs
				// from the parameter order. Each value is picked by name, so every key still
				// carries its own value.
				commandURL = String.format("https://vod.example/tvservice_api/api/response.php?fbid=%s&todoid=%s&checked=%s&notify=%s&allfamily=%s", 
						URLEncoder.encode(fbid, "utf-8"),
						URLEncoder.encode(todoid, "utf-8"),
						URLEncoder.encode(checked, "utf-8"),
						URLEncoder.encode(notify, "utf-8"),
						URLEncoder.encode(allfamily, "utf-8"));
				break;
			case 2:
				// Mode 2 sends checked and allfamily after the two IDs.
				commandURL = String.format("https://vod.example/tvservice_api/api/response.php?fbid=%s&todoid=%s&checked=%s&allfamily=%s", 
						URLEncoder.encode(fbid, "utf-8"),
						URLEncoder.encode(todoid, "utf-8"),
						URLEncoder.encode(checked, "utf-8"),
						URLEncoder.encode(allfamily, "utf-8"));
				break;
			}
			Log.d(TAG, commandURL);

			// All three modes share the action name "editTodo", which also goes to the error
			// helper.
			String[] result = commandExecute(commandURL, "editTodo");
			HashMap<String, Object> mHashMap = new HashMap<String, Object>();

			if (result != null) {
				if (result[0].equals("0x0001")) {
					if (result[1] != null) {
						try {
							JSONObject json = new JSONObject(result[1]);
							int ResultCode = json.getInt("ResultCode");
							if (ResultCode == 1) {
								mHashMap.put("ResultCode", ResultCode);
								mExecuteListener.executeFinished(1, mHashMap);
							} else {
								mHashMap.put("ResultCode", ResultCode);
								mExecuteListener.executeFinished(2, mHashMap);
								FAMIErrorMessage.showErrorCode(context, isShowError, isNeedIntent, ResultCode, "editTodo");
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
		} catch (UnsupportedEncodingException e) {
			mExecuteListener.executeFinished(6, null);
			e.printStackTrace();
		}
	}

	/**
	 * 刪除行事曆廠程式
	 * @param fbid
	 * @param eventid
	 * @param deltype 0為單一事件 1為週期事件
	 * @param mExecuteListener
	 */
	public void delEvent(String fbid, String eventid, String deltype, ExecuteListener mExecuteListener) {
		// Forwards board ID, event ID and delete type with the stored timeout.
		delEvent(fbid, eventid, deltype, mExecuteListener, timeout);
	}

	/**
	 * Deletes an event by fbid and eventid, sending deltype as given. Only ResultCode comes back.
	 */
	private void delEvent(String fbid, String eventid, String deltype, ExecuteListener mExecuteListener, int timeout) {
		try {
			String commandURL = String.format("https://vod.example/tvservice_api/api/response.php?"
					+ "fbid=%s&eventid=%s&deltype=%s",
					URLEncoder.encode(fbid, "utf-8"),
					URLEncoder.encode(eventid, "utf-8"),
					URLEncoder.encode(deltype, "utf-8"));
			Log.d(TAG, commandURL);

			String[] result = commandExecute(commandURL, "delEvent");
			HashMap<String, Object> mHashMap = new HashMap<String, Object>();

			if (result != null) {
				if (result[0].equals("0x0001")) {
					if (result[1] != null) {
						try {
							JSONObject json = new JSONObject(result[1]);
							int ResultCode = json.getInt("ResultCode");
							if (ResultCode == 1) {
								mHashMap.put("ResultCode", ResultCode);
								mExecuteListener.executeFinished(1, mHashMap);
							} else {
								mHashMap.put("ResultCode", ResultCode);
								mExecuteListener.executeFinished(2, mHashMap);
								FAMIErrorMessage.showErrorCode(context, isShowError, isNeedIntent, ResultCode, "delEvent");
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
		} catch (UnsupportedEncodingException e) {
			mExecuteListener.executeFinished(6, null);
			e.printStackTrace();
		}
	}

	/**
	 * 刪除待辦事項程式
	 * @param fbid
	 * @param todoid
	 * @param mExecuteListener
	 */
	public void delTodo(String fbid, String todoid, ExecuteListener mExecuteListener) {
		// Forwards board ID and to-do ID with the stored timeout.
		delTodo(fbid, todoid, mExecuteListener, timeout);
	}

	private void delTodo(String fbid, String todoid, ExecuteListener mExecuteListener, int timeout) {
		try {
			String commandURL = String.format("https://vod.example/tvservice_api/api/response.php?fbid=%s&todoid=%s",
					URLEncoder.encode(fbid, "utf-8"),
					URLEncoder.encode(todoid, "utf-8"));

			Log.d(TAG, commandURL);

			String[] result = commandExecute(commandURL, "delTodo");
			HashMap<String, Object> mHashMap = new HashMap<String, Object>();

			if (result != null) {
				if (result[0].equals("0x0001")) {
					if (result[1] != null) {
						try {
							JSONObject json = new JSONObject(result[1]);
							int ResultCode = json.getInt("ResultCode");
							if (ResultCode == 1) {
								mHashMap.put("ResultCode", ResultCode);
								mExecuteListener.executeFinished(1, mHashMap);
							} else {
								mHashMap.put("ResultCode", ResultCode);
								mExecuteListener.executeFinished(2, mHashMap);
								FAMIErrorMessage.showErrorCode(context, isShowError, isNeedIntent, ResultCode, "delTodo");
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
		} catch (UnsupportedEncodingException e) {
			mExecuteListener.executeFinished(6, null);
			e.printStackTrace();
		}
	}

	/**
	 * 取得行事曆廠程式
	 * @param fbid
	 * @param range 篩選條件，D為日視圖，M為月視圖
	 * @param memberid 多個ID用,隔開
	 * @param sdate searchdate
	 * @param edate enddate
	 * @param limit
	 * @param type 回傳類型，default:時間附近的事件 all:取得全部事件 today:取得當天 week: 取得一週個 month : 取得一個月
	 * @param mExecuteListener
	 */
	public void getCalendarList(String fbid, String range, String memberid, String sdate, String edate, String limit, String type, ExecuteListener mExecuteListener) {
		// Forwards the seven filters with the stored timeout.
		getCalendarList(fbid, range, memberid, sdate, edate, limit, type, mExecuteListener, timeout);
	}

	/**
	 * Lists calendar entries for a board, members and date range. All seven filters are always in
	 * the query, even when empty. getAlarmClockList, by contrast, leaves out an empty limit or
	 * type.
	 */
	private void getCalendarList(String fbid, String range, String memberid, String sdate, String edate, String limit, String type, ExecuteListener mExecuteListener, int timeout) {
		try {
			String commandURL = String.format("https://vod.example/tvservice_api/api/response.php?"
					+ "fbid=%s&range=%s&memberid=%s&sdate=%s&edate=%s&limit=%s&type=%s",
					URLEncoder.encode(fbid, "utf-8"),
					URLEncoder.encode(range, "utf-8"),
					URLEncoder.encode(memberid, "utf-8"),
					URLEncoder.encode(sdate, "utf-8"),
					URLEncoder.encode(edate, "utf-8"),
					URLEncoder.encode(limit, "utf-8"),
					URLEncoder.encode(type, "utf-8"));
			Log.d(TAG, commandURL);

			String[] result = commandExecute(commandURL, "getCalendarList");
			ArrayList<HashMap<String, Object>> fileList = new ArrayList<HashMap<String, Object>>();
			HashMap<String, Object> mHashMap = new HashMap<String, Object>();

			if (result != null) {
				if (result[0].equals("0x0001")) {
					if (result[1] != null) {
						try {
							JSONObject json = new JSONObject(result[1]);
							int ResultCode = json.getInt("ResultCode");
							if (ResultCode == 1) {
								JSONObject getCalendarListRsp = json.getJSONObject("getCalendarListRsp");
								// totalCount drives the entry loop, and a Calendar array shorter
								// than that count ends the call as code 4.
								int totalCount = getCalendarListRsp.getInt("totalCount");
								if (totalCount > 0) {
									JSONObject CalendarList = getCalendarListRsp.getJSONObject("CalendarList");
									JSONArray CalendarArray = CalendarList.getJSONArray("Calendar");
									for(int i=0; i<totalCount; i++){
										JSONObject CalendarFile = (JSONObject) CalendarArray.get(i);
										HashMap<String, Object> hash = new HashMap<String, Object>();
										// Each entry keeps fifteen String fields, including the
										// TSM forms of the list and end times.
										hash.put("Type", CalendarFile.getString("Type"));
										hash.put("IDcolor", CalendarFile.getString("IDcolor"));
										hash.put("IDpic", CalendarFile.getString("IDpic"));
										hash.put("NickName", CalendarFile.getString("NickName"));
										hash.put("ID", CalendarFile.getString("ID"));
										hash.put("Title", CalendarFile.getString("Title"));
										hash.put("Location", CalendarFile.getString("Location"));
										hash.put("Checked", CalendarFile.getString("Checked"));
										hash.put("ListTime", CalendarFile.getString("ListTime"));
										hash.put("EndTime", CalendarFile.getString("EndTime"));
										hash.put("ListTimeTSM", CalendarFile.getString("ListTimeTSM"));
										hash.put("EndTimeTSM", CalendarFile.getString("EndTimeTSM"));
										hash.put("IsBirthday", CalendarFile.getString("IsBirthday"));
										hash.put("NotificationTime", CalendarFile.getString("NotificationTime"));
										hash.put("IsAllFamily", CalendarFile.getString("IsAllFamily"));
										
										// Attendees is walked by its own length(), not by a count
										// field. An entry without this array ends the whole call
										// as code 4.
										JSONArray AttendeesArray = CalendarFile.getJSONArray("Attendees");
										ArrayList<HashMap<String, Object>> AttendeesList = new ArrayList<HashMap<String, Object>>();
										for(int j=0; j<AttendeesArray.length(); j++){
											HashMap<String, Object> AttendeesHash = new HashMap<String, Object>();
											JSONObject attendees = (JSONObject) AttendeesArray.get(j);
											// Only the attendee's color is kept, so each attendee
											// becomes a one-key map in the entry's Attendees list.
											AttendeesHash.put("AttendeesIDcolor", attendees.getString("AttendeesIDcolor"));
											AttendeesList.add(AttendeesHash);
										}
										hash.put("Attendees", AttendeesList);
										fileList.add(hash);
									}
								}
								mHashMap.put("ResultCode", ResultCode);
								mHashMap.put("totalCount", totalCount);
								mHashMap.put("result", fileList);
								mExecuteListener.executeFinished(1, mHashMap);
							} else {
								mHashMap.put("ResultCode", ResultCode);
								mExecuteListener.executeFinished(2, mHashMap);
								FAMIErrorMessage.showErrorCode(context, isShowError, isNeedIntent, ResultCode, "getCalendarList");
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
		} catch (UnsupportedEncodingException e) {
			mExecuteListener.executeFinished(6, null);
			e.printStackTrace();
		}
	}

	//--------------------- Main API Part ----------------------------
	
	public void getFBAccessToken(String fbid, String loginid, String loginpwd, String expiretime, ExecuteListener mExecuteListener) {
		// Forwards with the stored timeout. updateFBToken calls this method with the saved
		// credentials.
		getFBAccessToken(fbid, loginid, loginpwd, expiretime, mExecuteListener, timeout);
	}

	/**
	 * Requests board-level storage credentials for a login. The listener gets every field as a
	 * String, which updateFBToken relies on when it calls toString.
	 */
	private void getFBAccessToken(String fbid, String loginid, String loginpwd, String expiretime, ExecuteListener mExecuteListener, int timeout) {
		try {
			String commandURL = String.format("https://vod.example/tvservice_api/api/response.php?"
					+ "fbid=%s&loginid=%s&loginpwd=%s&expiretime=%s", 
					URLEncoder.encode(fbid, "utf-8"),
					URLEncoder.encode(loginid, "utf-8"),
					URLEncoder.encode(loginpwd, "utf-8"),
					URLEncoder.encode(expiretime, "utf-8"));
			// A fixed marker at error level, so each refresh stands out in the log.
			Log.e(TAG, TAG + " Update AccessToken !!!");
			// the request URL carries the password, so it is not logged

			String[] result = commandExecute(commandURL, "getFBAccessToken");
			HashMap<String, Object> mHashMap = new HashMap<String, Object>();

			if (result != null) {
				if (result[0].equals("0x0001")) {
					if (result[1] != null) {
						try {
							JSONObject json = new JSONObject(result[1]);
							int ResultCode = json.getInt("ResultCode");
							if (ResultCode == 1) {
								// Fields come from the nested GetAccessTokenRsp. A missing field
								// ends as code 4 before the listener sees anything.
								JSONObject GetAccessTokenRsp = json.getJSONObject("GetAccessTokenRsp");
								mHashMap.put("ResultCode", ResultCode);
								mHashMap.put("MemberId", GetAccessTokenRsp.getString("MemberId"));
								mHashMap.put("IsAdmin", GetAccessTokenRsp.getString("IsAdmin"));
								mHashMap.put("SessionToken", GetAccessTokenRsp.getString("SessionToken"));
								mHashMap.put("AccessKeyId", GetAccessTokenRsp.getString("AccessKeyId"));
								mHashMap.put("SecretAccessKey", GetAccessTokenRsp.getString("SecretAccessKey"));
								mHashMap.put("Expiredate", GetAccessTokenRsp.getString("Expiredate"));
								mHashMap.put("BucketName", GetAccessTokenRsp.getString("BucketName"));
								mHashMap.put("PrefixPath", GetAccessTokenRsp.getString("PrefixPath"));
								// Code 1 carries ResultCode and eight token fields, IsAdmin and
								// PrefixPath among them.
								mExecuteListener.executeFinished(1, mHashMap);
							} else {
								mHashMap.put("ResultCode", ResultCode);
								mExecuteListener.executeFinished(2, mHashMap);
								// The error helper receives "getFBAccessToken" after the listener.
								FAMIErrorMessage.showErrorCode(context, isShowError, isNeedIntent, ResultCode, "getFBAccessToken");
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
		} catch (UnsupportedEncodingException e) {
			mExecuteListener.executeFinished(6, null);
			e.printStackTrace();
		}
	}
	
	/**
	 * Forwards the MAC with the stored timeout.
	 */
	public void checkMacFBRegister(String mac, ExecuteListener mExecuteListener) {
		checkMacFBRegister(mac, mExecuteListener, timeout);
	}

	/**
	 * Sends a MAC alone. Only ResultCode comes back, so code 1, or code 2 with its ResultCode, is
	 * the whole answer.
	 */
	private void checkMacFBRegister(String mac, ExecuteListener mExecuteListener, int timeout) {
		try {
			String commandURL = String.format("https://vod.example/tvservice_api/api/response.php?"
					+ "mac=%s", URLEncoder.encode(mac, "utf-8"));
			Log.d(TAG, commandURL);

			String[] result = commandExecute(commandURL, "checkMacFBRegister");
			HashMap<String, Object> mHashMap = new HashMap<String, Object>();

			if (result != null) {
				if (result[0].equals("0x0001")) {
					if (result[1] != null) {
						try {
							JSONObject json = new JSONObject(result[1]);
							int ResultCode = json.getInt("ResultCode");
							if (ResultCode == 1) {
								mHashMap.put("ResultCode", ResultCode);
								mExecuteListener.executeFinished(1, mHashMap);
							} else {
								mHashMap.put("ResultCode", ResultCode);
								mExecuteListener.executeFinished(2, mHashMap);
								FAMIErrorMessage.showErrorCode(context, isShowError, isNeedIntent, ResultCode, "checkMacFBRegister");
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
		} catch (UnsupportedEncodingException e) {
			mExecuteListener.executeFinished(6, null);
			e.printStackTrace();
		}
	}
	
	// 根據 loginid 取得 PROFILE [getProfile]
	// parameters	loginid
	public void getProfile(String loginid, ExecuteListener mExecuteListener) {
		getProfile(loginid, mExecuteListener, timeout);
	}

	/**
	 * Looks up a profile by login ID. TotalSpace and FreeSpace are stored as Double and every
	 * other field as a String.
	 */
	private void getProfile(String loginid, ExecuteListener mExecuteListener, int timeout) {
		try {
			String commandURL = String.format("https://vod.example/tvservice_api/api/response.php?"
					+ "loginid=%s", URLEncoder.encode(loginid, "utf-8"));
			Log.d(TAG, commandURL);

			String[] result = commandExecute(commandURL, "getProfile");
			HashMap<String, Object> mHashMap = new HashMap<String, Object>();

			if (result != null) {
				if (result[0].equals("0x0001")) {
					if (result[1] != null) {
						try {
							JSONObject json = new JSONObject(result[1]);
							int ResultCode = json.getInt("ResultCode");
							if (ResultCode == 1) {
								mHashMap.put("ResultCode", ResultCode);
								mHashMap.put("MemberID", json.getString("MemberID"));
								mHashMap.put("LoginType", json.getString("LoginType"));
								mHashMap.put("NickName", json.getString("NickName"));
								mHashMap.put("Birthday", json.getString("Birthday"));
								mHashMap.put("Email", json.getString("Email"));
								mHashMap.put("IDcolor", json.getString("IDcolor"));
								mHashMap.put("TotalSpace", json.getDouble("TotalSpace"));
								mHashMap.put("FreeSpace", json.getDouble("FreeSpace"));
								mHashMap.put("IDpic", json.getString("IDpic"));
								mHashMap.put("AccessKeyId", json.getString("AccessKeyId"));
								mHashMap.put("SecretAccessKey", json.getString("SecretAccessKey"));
								mHashMap.put("SessionToken", json.getString("SessionToken"));
								mHashMap.put("Expiredate", json.getString("Expiredate"));
								mHashMap.put("BucketName", json.getString("BucketName"));
								// Code 1 carries ResultCode and fourteen profile and credential
								// fields.
								mExecuteListener.executeFinished(1, mHashMap);
							} else {
								mHashMap.put("ResultCode", ResultCode);
								mExecuteListener.executeFinished(2, mHashMap);
								FAMIErrorMessage.showErrorCode(context, isShowError, isNeedIntent, ResultCode, "getProfile");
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
		} catch (UnsupportedEncodingException e) {
			mExecuteListener.executeFinished(6, null);
			e.printStackTrace();
		}
	}

    /**
     * Forwards seven file values with the stored timeout.
     */
    public void createFBFile(String fbid, String path, String size, String memberid, String latitude, String longitude,
                             String takepictime, ExecuteListener mExecuteListener) {
        createFBFile(fbid, path, size, memberid, latitude, longitude, takepictime, mExecuteListener, timeout);
    }

    // Listener codes: 1 success, 2 API error, 4 JSON error, 5 no valid response, 6 encoding error
    private void createFBFile(String fbid, String path, String size, String memberid, String latitude, String longitude,
                              String takepictime, ExecuteListener mExecuteListener, int timeout) {
        try {
            // Seven values describe one path: size, member, latitude, longitude and take-picture
            // time. All are Strings, so numbers are sent in whatever text form the caller gives.
            String commandURL = String.format("https://media.service.example/tvservice_api/api/response.php?fbid=%s&path=%s&size=%s&memberid=%s&latitude=%s&longitude=%s&takepictime=%s",
                    URLEncoder.encode(fbid, "utf-8"),
                    URLEncoder.encode(path, "utf-8"),
                    URLEncoder.encode(size, "utf-8"),
                    URLEncoder.encode(memberid, "utf-8"),
                    URLEncoder.encode(latitude, "utf-8"),
                    URLEncoder.encode(longitude, "utf-8"),
                    URLEncoder.encode(takepictime, "utf-8")
            );
            Log.d(TAG, commandURL);
            String[] result = commandExecute(commandURL, "createFBFile");
            HashMap<String, Object> mHashMap = new HashMap<String, Object>();
            if (result != null) {
                if (result[0].equals("0x0001")) {
                    if (result[1] != null) {
                        try {
                            JSONObject json = new JSONObject(result[1]);
                            int ResultCode = json.getInt("ResultCode");
                            if (ResultCode == 1) {
                                mHashMap.put("ResultCode", ResultCode);
                                mExecuteListener.executeFinished(1, mHashMap);
                            } else {
                                mHashMap.put("ResultCode", ResultCode);
                                mExecuteListener.executeFinished(2, mHashMap);
                                // The error helper receives "createFBFile" after the listener.
                                FAMIErrorMessage.showErrorCode(context, isShowError, isNeedIntent, ResultCode, "createFBFile");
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

    /**
     * Forwards board ID, path and the paging values with the stored timeout.
     */
    public void getFBFileList(String fbid, String path, String start, String count, ExecuteListener mExecuteListener) {
        getFBFileList(fbid, path, start, count, mExecuteListener, timeout);
    }

    /**
     * Lists one page of a board folder. start and count go in the query, and tree=0 is fixed.
     * ReturnCount drives the loop and TotalFileCount is only passed on, so the two can differ.
     */
    private void getFBFileList(String fbid, String path, String start, String count, ExecuteListener mExecuteListener, int timeout) {
        try {
            String commandURL = String.format("https://media.service.example/tvservice_api/api/response.php?fbid=%s&path=%s&tree=0&start=%s&count=%s",
                    URLEncoder.encode(fbid, "utf-8"),
                    URLEncoder.encode(path, "utf-8"),
                    URLEncoder.encode(start, "utf-8"),
                    URLEncoder.encode(count, "utf-8")
            );
            Log.d(TAG, commandURL);

            String[] result = commandExecute(commandURL, "getFBFileList");
            ArrayList<HashMap<String, Object>> fileList = new ArrayList<HashMap<String, Object>>();
            HashMap<String, Object> mHashMap = new HashMap<String, Object>();
            if (result != null) {
                if (result[0].equals("0x0001")) {
                    if (result[1] != null) {
                        try {
                            JSONObject json = new JSONObject(result[1]);
                            int ResultCode = json.getInt("ResultCode");
                            if (ResultCode == 1) {
                                JSONObject getFileListRsp = json.getJSONObject("getFileListRsp");
                                int totalFileCount = getFileListRsp.getInt("TotalFileCount");
                                // For example, TotalFileCount 120 with ReturnCount 20 gives a
                                // result list of 20 maps, with both numbers in the map for paging.
                                int return_count = getFileListRsp.getInt("ReturnCount");
                                JSONObject File;
                                if (return_count > 0) {
                                    JSONObject FileList = getFileListRsp.getJSONObject("FileList");
                                    JSONArray FileArray = FileList.getJSONArray("File");
                                    for (int i = 0; i < return_count; i++) {
                                        File = (JSONObject) FileArray.get(i);
                                        HashMap<String, Object> hash = new HashMap<String, Object>();

                                        // No name is derived from Path here, unlike in
                                        // getFileList. Favorite, InnerCount and EditFlag are added
                                        // instead.
                                        hash.put("Path", File.getString("Path"));
                                        hash.put("Size", File.getString("Size"));
                                        hash.put("MDate", File.getString("MDate"));
                                        hash.put("Favorite", File.getString("Favorite"));
                                        hash.put("MimetypeGroup", File.getString("MimetypeGroup"));
                                        hash.put("InnerCount", File.getString("InnerCount"));
                                        hash.put("ThumbnailPath", File.getString("ThumbnailPath"));
                                        hash.put("EditFlag", File.getString("EditFlag"));
                                        fileList.add(hash);
                                    }
                                }
                                mHashMap.put("ResultCode", ResultCode);
                                mHashMap.put("TotalFileCount", totalFileCount);
                                mHashMap.put("ReturnCount", return_count);
                                mHashMap.put("result", fileList);
                                // Code 1 carries ResultCode, TotalFileCount, ReturnCount and the
                                // page.
                                mExecuteListener.executeFinished(1, mHashMap);
                            } else {
                                mHashMap.put("ResultCode", ResultCode);
                                mExecuteListener.executeFinished(2, mHashMap);
                                FAMIErrorMessage.showErrorCode(context, isShowError, isNeedIntent, ResultCode, "getFBFileList");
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

    /**
     * Forwards the login ID with the stored timeout.
     */
    public void getMyFBList(String loginid, ExecuteListener mExecuteListener) {
        getMyFBList(loginid, mExecuteListener, timeout);
    }

    /**
     * Lists the boards a login belongs to, and copies the reply's storage credentials to the top
     * level of the map.
     */
    private void getMyFBList(String loginid, ExecuteListener mExecuteListener, int timeout) {
        try {
            String commandURL = String.format("https://media.service.example/tvservice_api/api/response.php?loginid=%s",
                    URLEncoder.encode(loginid, "utf-8")
            );
            Log.d(TAG, commandURL);

            String[] result = commandExecute(commandURL, "getMyFBList");
            ArrayList<HashMap<String, Object>> fileList = new ArrayList<HashMap<String, Object>>();
            HashMap<String, Object> mHashMap = new HashMap<String, Object>();
            if (result != null) {
                if (result[0].equals("0x0001")) {
                    if (result[1] != null) {
                        try {
                            JSONObject json = new JSONObject(result[1]);
                            int ResultCode = json.getInt("ResultCode");
                            if (ResultCode == 1) {
                                JSONObject getMyFBListRsp = json.getJSONObject("getMyFBListRsp");
                                // totalCount drives the loop over FBList.FB.
                                int totalCount = getMyFBListRsp.getInt("totalCount");
                                JSONObject FB;
                                if (totalCount > 0) {
                                    JSONObject FBList = getMyFBListRsp.getJSONObject("FBList");
                                    JSONArray FBArray = FBList.getJSONArray("FB");
                                    for (int i = 0; i < totalCount; i++) {
                                        FB = (JSONObject) FBArray.get(i);
                                        HashMap<String, Object> hash = new HashMap<String, Object>();

                                        hash.put("FBID", FB.getString("FBID"));
                                        hash.put("FreezeStatus", FB.getString("FreezeStatus"));
                                        hash.put("FBName", FB.getString("FBName"));
                                        hash.put("AdminLoginID", FB.getString("AdminLoginID"));
                                        hash.put("FBThumbnailPath", FB.getString("FBThumbnailPath"));
                                        // Each board's TotalSpace and FreeSpace are stored as
                                        // Double.
                                        hash.put("TotalSpace", FB.getDouble("TotalSpace"));
                                        hash.put("FreeSpace", FB.getDouble("FreeSpace"));
                                        hash.put("FBCode", FB.getString("FBCode"));
                                        hash.put("QRThumbnailPath", FB.getString("QRThumbnailPath"));
                                        fileList.add(hash);
                                    }
                                }
                                // Read after the loop. A missing credential field therefore throws
                                // even after the list is built, and the call ends as code 4.
                                mHashMap.put("AccessKeyId", getMyFBListRsp.getString("AccessKeyId"));
                                mHashMap.put("SecretAccessKey", getMyFBListRsp.getString("SecretAccessKey"));
                                mHashMap.put("SessionToken", getMyFBListRsp.getString("SessionToken"));
                                mHashMap.put("Expiredate", getMyFBListRsp.getString("Expiredate"));
                                mHashMap.put("BucketName", getMyFBListRsp.getString("BucketName"));

                                mHashMap.put("ResultCode", ResultCode);
                                mHashMap.put("totalCount", totalCount);
                                mHashMap.put("result", fileList);
                                mExecuteListener.executeFinished(1, mHashMap);
                            } else {
                                mHashMap.put("ResultCode", ResultCode);
                                mExecuteListener.executeFinished(2, mHashMap);
                                FAMIErrorMessage.showErrorCode(context, isShowError, isNeedIntent, ResultCode, "getMyFBList");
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

    /**
     * Forwards board ID, range and member ID with the stored timeout.
     */
    public void getTodoList(String fbid, String range, String memberid, ExecuteListener mExecuteListener) {
        getTodoList(fbid, range, memberid, mExecuteListener, timeout);
    }

    /**
     * Lists to-dos for a board, range and member. totalCount drives the outer loop, and each
     * to-do's Attendees array is walked by its own length.
     */
    private void getTodoList(String fbid, String range, String memberid, ExecuteListener mExecuteListener, int timeout) {
        try {
            String commandURL = String.format("https://media.service.example/tvservice_api/api/response.php?fbid=%s&range=%s&memberid=%s",
                    URLEncoder.encode(fbid, "utf-8"),
                    URLEncoder.encode(range, "utf-8"),
                    URLEncoder.encode(memberid, "utf-8")
            );
            Log.d(TAG, commandURL);

            String[] result = commandExecute(commandURL, "getTodoList");
            ArrayList<HashMap<String, Object>> fileList = new ArrayList<HashMap<String, Object>>();
            HashMap<String, Object> mHashMap = new HashMap<String, Object>();
            if (result != null) {
                if (result[0].equals("0x0001")) {
                    if (result[1] != null) {
                        try {
                            JSONObject json = new JSONObject(result[1]);
                            int ResultCode = json.getInt("ResultCode");
                            if (ResultCode == 1) {
                                JSONObject getTodoListRsp = json.getJSONObject("getTodoListRsp");
                                int totalCount = getTodoListRsp.getInt("totalCount");
                                JSONObject Todo;
                                if (totalCount > 0) {
                                    JSONObject TodoList = getTodoListRsp.getJSONObject("TodoList");
                                    JSONArray TodoArray = TodoList.getJSONArray("Todo");
                                    for (int i = 0; i < totalCount; i++) {
                                        Todo = (JSONObject) TodoArray.get(i);
                                        HashMap<String, Object> hash = new HashMap<String, Object>();

                                        hash.put("TodoID", Todo.getString("TodoID"));
                                        hash.put("Checked", Todo.getString("Checked"));
                                        hash.put("IDcolor", Todo.getString("IDcolor"));
                                        hash.put("Task", Todo.getString("Task"));
                                        hash.put("DueDate", Todo.getString("DueDate"));
                                        hash.put("NotificationTime", Todo.getString("NotificationTime"));
                                        hash.put("IsAllFamily", Todo.getString("IsAllFamily"));

                                        // An empty Attendees array gives an empty list. A missing
                                        // one ends the whole call as code 4.
                                        JSONArray AttendeesArray = Todo.getJSONArray("Attendees");
                                        ArrayList<HashMap<String, Object>> AttendeesList = new ArrayList<HashMap<String, Object>>();
                                        for (int j = 0; j < AttendeesArray.length(); j++) {
                                            HashMap<String, Object> AttendeesHash = new HashMap<String, Object>();
                                            JSONObject attendees = (JSONObject) AttendeesArray.get(j);
                                            AttendeesHash.put("AttendeesIDcolor", attendees.getString("AttendeesIDcolor"));

                                            AttendeesList.add(AttendeesHash); //儲存Attendees
                                        }
                                        hash.put("Attendees", AttendeesList);

                                        fileList.add(hash);
                                    }
                                }
                                mHashMap.put("ResultCode", ResultCode);
                                mHashMap.put("totalCount", totalCount);
                                mHashMap.put("result", fileList);
                                mExecuteListener.executeFinished(1, mHashMap);
                            } else {
                                mHashMap.put("ResultCode", ResultCode);
                                mExecuteListener.executeFinished(2, mHashMap);
                                FAMIErrorMessage.showErrorCode(context, isShowError, isNeedIntent, ResultCode, "getTodoList");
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

    /**
     * Forwards board ID and login ID with the stored timeout.
     */
    public void resetFBCode(String fbid, String loginid, ExecuteListener mExecuteListener) {
        resetFBCode(fbid, loginid, mExecuteListener, timeout);
    }

    /**
     * Replaces a board's join code. Code 1 carries the new FBCode and QRThumbnailPath as Strings.
     */
    private void resetFBCode(String fbid, String loginid, ExecuteListener mExecuteListener, int timeout) {
        try {
            String commandURL = String.format("https://media.service.example/tvservice_api/api/response.php?fbid=%s&loginid=%s",
                    URLEncoder.encode(fbid, "utf-8"),
                    URLEncoder.encode(loginid, "utf-8")
            );
            Log.d(TAG, commandURL);

            String[] result = commandExecute(commandURL, "resetFBCode");
            HashMap<String, Object> mHashMap = new HashMap<String, Object>();
            if (result != null) {
                if (result[0].equals("0x0001")) {
                    if (result[1] != null) {
                        try {
                            JSONObject json = new JSONObject(result[1]);
                            int ResultCode = json.getInt("ResultCode");
                            if (ResultCode == 1) {
                                mHashMap.put("ResultCode", ResultCode);
                                mHashMap.put("FBCode", json.getString("FBCode"));
                                mHashMap.put("QRThumbnailPath", json.getString("QRThumbnailPath"));
                                mExecuteListener.executeFinished(1, mHashMap);
                            } else {
                                mHashMap.put("ResultCode", ResultCode);
                                mExecuteListener.executeFinished(2, mHashMap);
                                FAMIErrorMessage.showErrorCode(context, isShowError, isNeedIntent, ResultCode, "resetFBCode");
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

    /**
     * Forwards the board ID with the stored timeout.
     */
    public void getPicLocaGroup(String fbid, ExecuteListener mExecuteListener) {
        getPicLocaGroup(fbid, mExecuteListener, timeout);
    }

    /**
     * Groups a board's photos by place. The reply object is "getPicLocaListRsp", which differs
     * from the action name.
     */
    private void getPicLocaGroup(String fbid, ExecuteListener mExecuteListener, int timeout) {
        try {
            String commandURL = String.format("https://media.service.example/tvservice_api/api/response.php?fbid=%s",
                    URLEncoder.encode(fbid, "utf-8")
            );
            Log.d(TAG, commandURL);

            String[] result = commandExecute(commandURL, "getPicLocaGroup");
            ArrayList<HashMap<String, Object>> fileList = new ArrayList<HashMap<String, Object>>();
            HashMap<String, Object> mHashMap = new HashMap<String, Object>();
            if (result != null) {
                if (result[0].equals("0x0001")) {
                    if (result[1] != null) {
                        try {
                            JSONObject json = new JSONObject(result[1]);
                            int ResultCode = json.getInt("ResultCode");
                            if (ResultCode == 1) {
                                JSONObject getPicLocaListRsp = json.getJSONObject("getPicLocaListRsp");
                                int totalCount = getPicLocaListRsp.getInt("totalCount");
                                JSONObject PicLocaGroup;
                                if (totalCount > 0) {
                                    JSONObject PicLocaGroupList = getPicLocaListRsp.getJSONObject("PicLocaGroupList");
                                    JSONArray PicLocaGroupArray = PicLocaGroupList.getJSONArray("PicLocaGroup");
                                    for (int i = 0; i < totalCount; i++) {
                                        PicLocaGroup = (JSONObject) PicLocaGroupArray.get(i);
                                        HashMap<String, Object> hash = new HashMap<String, Object>();

                                        // Each group keeps Country, City and their LatLng strings
                                        // exactly as sent.
                                        hash.put("Country", PicLocaGroup.getString("Country"));
                                        hash.put("CountryLatLng", PicLocaGroup.getString("CountryLatLng"));
                                        hash.put("City", PicLocaGroup.getString("City"));
                                        hash.put("CityLatLng", PicLocaGroup.getString("CityLatLng"));

                                        fileList.add(hash);
                                    }
                                }

                                mHashMap.put("ResultCode", ResultCode);
                                mHashMap.put("totalCount", totalCount);
                                mHashMap.put("result", fileList);
                                mExecuteListener.executeFinished(1, mHashMap);
                            } else {
                                mHashMap.put("ResultCode", ResultCode);
                                mExecuteListener.executeFinished(2, mHashMap);
                                FAMIErrorMessage.showErrorCode(context, isShowError, isNeedIntent, ResultCode, "getPicLocaGroup");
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

    /**
     * Forwards board ID and country with the stored timeout.
     */
    public void getPicListByCountry(String fbid, String country, ExecuteListener mExecuteListener) {
        getPicListByCountry(fbid, country, mExecuteListener, timeout);
    }

    /**
     * Lists the city groups within one country. Groups come from PicCityGroupList, with totalCount
     * driving the loop.
     */
    private void getPicListByCountry(String fbid, String country, ExecuteListener mExecuteListener, int timeout) {
        try {
            String commandURL = String.format("https://media.service.example/tvservice_api/api/response.php?fbid=%s&country=%s",
                    URLEncoder.encode(fbid, "utf-8"),
                    URLEncoder.encode(country, "utf-8")
            );
            Log.d(TAG, commandURL);

            String[] result = commandExecute(commandURL, "getPicListByCountry");
            ArrayList<HashMap<String, Object>> fileList = new ArrayList<HashMap<String, Object>>();
            HashMap<String, Object> mHashMap = new HashMap<String, Object>();
            if (result != null) {
                if (result[0].equals("0x0001")) {
                    if (result[1] != null) {
                        try {
                            JSONObject json = new JSONObject(result[1]);
                            int ResultCode = json.getInt("ResultCode");
                            if (ResultCode == 1) {
                                JSONObject getPicListByCountryRsp = json.getJSONObject("getPicListByCountryRsp");
                                int totalCount = getPicListByCountryRsp.getInt("totalCount");
                                JSONObject PicCityGroup;
                                if (totalCount > 0) {
                                    JSONObject PicCityGroupList = getPicListByCountryRsp.getJSONObject("PicCityGroupList");
                                    JSONArray PicCityGroupArray = PicCityGroupList.getJSONArray("PicCityGroup");
                                    for (int i = 0; i < totalCount; i++) {
                                        PicCityGroup = (JSONObject) PicCityGroupArray.get(i);
                                        HashMap<String, Object> hash = new HashMap<String, Object>();

                                        hash.put("City", PicCityGroup.getString("City"));
                                        // PicNums stays a String, like every field in this loop.
                                        hash.put("PicNums", PicCityGroup.getString("PicNums"));
                                        hash.put("FilePath", PicCityGroup.getString("FilePath"));
                                        hash.put("ThumbnailPath", PicCityGroup.getString("ThumbnailPath"));
                                        hash.put("TakePicTime", PicCityGroup.getString("TakePicTime"));
                                        hash.put("FileSize", PicCityGroup.getString("FileSize"));
                                        hash.put("MDate", PicCityGroup.getString("MDate"));

                                        fileList.add(hash);
                                    }
                                }

                                mHashMap.put("ResultCode", ResultCode);
                                mHashMap.put("totalCount", totalCount);
                                mHashMap.put("result", fileList);
                                mExecuteListener.executeFinished(1, mHashMap);
                            } else {
                                mHashMap.put("ResultCode", ResultCode);
                                mExecuteListener.executeFinished(2, mHashMap);
                                FAMIErrorMessage.showErrorCode(context, isShowError, isNeedIntent, ResultCode, "getPicListByCountry");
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

    /**
     * Forwards board ID, country and city with the stored timeout.
     */
    public void getPicListByCity(String fbid, String country, String city, ExecuteListener mExecuteListener) {
        getPicListByCity(fbid, country, city, mExecuteListener, timeout);
    }

	/**
	 * Lists photos for a country and city. totalList and totalHash play the roles that fileList
	 * and mHashMap play elsewhere.
	 */
	private void getPicListByCity(String fbid, String country, String city,
			final ExecuteListener mExecuteListener, int timeout) {
		try {
			String commandURL = String.format("https://api.example/tvservice_api/api/response.php?"
					+ "fbid=%s&country=%s&city=%s",
					URLEncoder.encode(fbid, "utf-8"),
					URLEncoder.encode(country, "utf-8"),
					URLEncoder.encode(city, "utf-8"));
			Log.d(TAG, commandURL);
			String[] result = commandExecute(commandURL, "getPicListByCity");
			ArrayList<HashMap<String, Object>> totalList = new ArrayList<HashMap<String, Object>>();
			HashMap<String, Object> totalHash = new HashMap<String, Object>();
			if (result != null) {
				if (result[0].equals("0x0001")) {
					if (result[1] != null) {
						try {
							JSONObject json = new JSONObject(result[1]);
							int ResultCode = json.getInt("ResultCode");
							if (ResultCode == 1) {
								JSONObject getPicListByCityRsp = json
										.getJSONObject("getPicListByCityRsp");
								int totalCount = getPicListByCityRsp
										.getInt("totalCount");
								if (totalCount > 0) {
									JSONObject PicList = getPicListByCityRsp
											.getJSONObject("PicList");
									JSONArray PicArray = PicList
											.getJSONArray("Pic");
									for (int i = 0; i < totalCount; i++) {
										JSONObject Pic = (JSONObject) PicArray
												.get(i);
										HashMap<String, Object> hash = new HashMap<String, Object>();
										// Each photo keeps four Strings: file path, thumbnail
										// path, size and modification date.
										hash.put("FilePath",
												Pic.getString("FilePath"));
										hash.put("ThumbnailPath",
												Pic.getString("ThumbnailPath"));
										hash.put("FileSize",
												Pic.getString("FileSize"));
										hash.put("MDate",
												Pic.getString("MDate"));
										totalList.add(hash);
									}
								}
								totalHash.put("ResultCode", ResultCode);
								totalHash.put("totalCount", totalCount);
								totalHash.put("result", totalList);
								mExecuteListener.executeFinished(1, totalHash);
							} else {
								totalHash.put("ResultCode", ResultCode);
								mExecuteListener.executeFinished(2, totalHash);
								FAMIErrorMessage.showErrorCode(context,
										isShowError, isNeedIntent, ResultCode,
										"getPicListByCity");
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

	/**
	 * Forwards board ID and the two time strings with the stored timeout.
	 */
	public void getImgInEvent(final String fbid, final String stime,
			final String etime, final ExecuteListener mExecuteListener) {
		getImgInEvent(fbid, stime, etime, mExecuteListener, timeout);
	}

	/**
	 * Lists images between stime and etime. Stime and ImgCount are read with getInt and stored as
	 * Integer, while the paths stay Strings.
	 */
	private void getImgInEvent(final String fbid, final String stime,
			final String etime, final ExecuteListener mExecuteListener,
			int timeout) {
		try {
			String commandURL = String.format("https://api.example/tvservice_api/api/response.php?"
					+ "fbid=%s&stime=%s&etime=%s",
					URLEncoder.encode(fbid, "utf-8"),
					URLEncoder.encode(stime, "utf-8"),
					URLEncoder.encode(etime, "utf-8"));
			Log.d(TAG, commandURL);
			String[] result = commandExecute(commandURL, "getImgInEvent");
			ArrayList<HashMap<String, Object>> totalList = new ArrayList<HashMap<String, Object>>();
			HashMap<String, Object> totalHash = new HashMap<String, Object>();
			if (result != null) {
				if (result[0].equals("0x0001")) {
					if (result[1] != null) {
						try {
							JSONObject json = new JSONObject(result[1]);
							int ResultCode = json.getInt("ResultCode");
							if (ResultCode == 1) {
								JSONObject getImgInEventRsp = json
										.getJSONObject("getImgInEventRsp");
								int totalCount = getImgInEventRsp
										.getInt("totalCount");
								if (totalCount > 0) {
									JSONObject ImgInEventList = getImgInEventRsp
											.getJSONObject("ImgInEventList");
									JSONArray ImgArray = ImgInEventList
											.getJSONArray("Img");
									for (int i = 0; i < totalCount; i++) {
										JSONObject Img = (JSONObject) ImgArray
												.get(i);
										HashMap<String, Object> hash = new HashMap<String, Object>();
										// A Stime that cannot be read as an int ends the whole
										// call as code 4.
										hash.put("Stime", Img.getInt("Stime"));
										hash.put("ImgCount",
												Img.getInt("ImgCount"));
										hash.put("FilePath",
												Img.getString("FilePath"));
										hash.put("ThumbnailPath",
												Img.getString("ThumbnailPath"));
										totalList.add(hash);
									}
								}
								totalHash.put("ResultCode", ResultCode);
								totalHash.put("totalCount", totalCount);
								totalHash.put("result", totalList);
								mExecuteListener.executeFinished(1, totalHash);
							} else {
								totalHash.put("ResultCode", ResultCode);
								mExecuteListener.executeFinished(2, totalHash);
								FAMIErrorMessage.showErrorCode(context,
										isShowError, isNeedIntent, ResultCode,
										"getImgInEvent");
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

	/**
	 * Forwards board ID and date with the stored timeout.
	 */
	public void getImgByDay(final String fbid, final String datetime,
			final ExecuteListener mExecuteListener) {
		getImgByDay(fbid, datetime, mExecuteListener, timeout);
	}

	/**
	 * Returns two separate lists for one day: events under resultEvent and loose files under
	 * resultFiles, each with its own count.
	 */
	private void getImgByDay(final String fbid, final String datetime,
			final ExecuteListener mExecuteListener, int timeout) {
		try {
			String commandURL = String.format("https://api.example/tvservice_api/api/response.php?"
					+ "fbid=%s&datetime=%s", URLEncoder.encode(fbid, "utf-8"),
					URLEncoder.encode(datetime, "utf-8"));
			Log.d(TAG, commandURL);
			String[] result = commandExecute(commandURL, "getImgByDay");
			ArrayList<HashMap<String, Object>> totalList = new ArrayList<HashMap<String, Object>>();
			ArrayList<HashMap<String, Object>> totalListFiles = new ArrayList<HashMap<String, Object>>();
			HashMap<String, Object> totalHash = new HashMap<String, Object>();
			if (result != null) {
				if (result[0].equals("0x0001")) {
					if (result[1] != null) {
						try {
							JSONObject json = new JSONObject(result[1]);
							int ResultCode = json.getInt("ResultCode");
							if (ResultCode == 1) {
								JSONObject getImgByDayRsp = json
										.getJSONObject("getImgByDayRsp");
								// ImgByDayList is required even when both counts are 0, because
								// EventCount and FilesCount are read from it.
								JSONObject ImgByDayList = getImgByDayRsp
										.getJSONObject("ImgByDayList");
								int EventCount = ImgByDayList
										.getInt("EventCount");
								if (EventCount > 0) {
									// Event is an array placed directly under ImgByDayList,
									// without the wrapper object that lists use elsewhere.
									JSONArray EventArray = ImgByDayList
											.getJSONArray("Event");
									for (int i = 0; i < EventCount; i++) {
										JSONObject Event = (JSONObject) EventArray
												.get(i);
										HashMap<String, Object> hash = new HashMap<String, Object>();
										hash.put("EventID",
												Event.getString("EventID"));
										hash.put("Title",
												Event.getString("Title"));
										// EventImgNums is stored as an Integer. The other event
										// fields are Strings.
										hash.put("EventImgNums",
												Event.getInt("EventImgNums"));
										hash.put("FilePath",
												Event.getString("FilePath"));
										hash.put("ThumbnailPath", Event
												.getString("ThumbnailPath"));
										hash.put("FileSize",
												Event.getString("FileSize"));
										hash.put("MDate",
												Event.getString("MDate"));
										totalList.add(hash);
									}
								}
								// FilesCount is read only after every event has parsed, so a bad
								// event ends the call before the files are looked at.
								int FilesCount = ImgByDayList
										.getInt("FilesCount");
								if (FilesCount > 0) {
									JSONArray FilesArray = ImgByDayList
											.getJSONArray("Files");
									for (int i = 0; i < FilesCount; i++) {
										JSONObject Files = (JSONObject) FilesArray
												.get(i);
										HashMap<String, Object> hash = new HashMap<String, Object>();
										// The key is spelled MineTypeGroup in both the JSON and
										// the map, and listeners must use that spelling.
										hash.put("MineTypeGroup",
												Files.getString("MineTypeGroup"));
										hash.put("FilePath",
												Files.getString("FilePath"));
										hash.put("FileSize",
												Files.getString("FileSize"));
										hash.put("MDate",
												Files.getString("MDate"));
										hash.put("Favorite",
												Files.getString("Favorite"));
										hash.put("ThumbnailPath", Files
												.getString("ThumbnailPath"));
										totalListFiles.add(hash);
									}
								}
								totalHash.put("ResultCode", ResultCode);
								totalHash.put("EventCount", EventCount);
								totalHash.put("FilesCount", FilesCount);
								totalHash.put("resultEvent", totalList);
								totalHash.put("resultFiles", totalListFiles);
								// Code 1 carries ResultCode, both counts and both lists.
								mExecuteListener.executeFinished(1, totalHash);
							} else {
								totalHash.put("ResultCode", ResultCode);
								mExecuteListener.executeFinished(2, totalHash);
								FAMIErrorMessage.showErrorCode(context,
										isShowError, isNeedIntent, ResultCode,
										"getImgByDay");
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

	/**
	 * Forwards board ID and event ID with the stored timeout.
	 */
	public void getImgByEvent(final String fbid, final String eventid,
			final ExecuteListener mExecuteListener) {
		getImgByEvent(fbid, eventid, mExecuteListener, timeout);
	}

	/**
	 * Lists the files of one event. totalCount drives the loop over ImgByEventList.Files.
	 */
	private void getImgByEvent(final String fbid, final String eventid,
			final ExecuteListener mExecuteListener, int timeout) {
		try {
			String commandURL = String.format("https://api.example/tvservice_api/api/response.php?"
					+ "fbid=%s&eventid=%s", URLEncoder.encode(fbid, "utf-8"),
					URLEncoder.encode(eventid, "utf-8"));
			Log.d(TAG, commandURL);
			String[] result = commandExecute(commandURL, "getImgByEvent");
			ArrayList<HashMap<String, Object>> totalList = new ArrayList<HashMap<String, Object>>();
			HashMap<String, Object> totalHash = new HashMap<String, Object>();
			if (result != null) {
				if (result[0].equals("0x0001")) {
					if (result[1] != null) {
						try {
							JSONObject json = new JSONObject(result[1]);
							int ResultCode = json.getInt("ResultCode");
							if (ResultCode == 1) {
								JSONObject getImgByEventRsp = json
										.getJSONObject("getImgByEventRsp");
								int totalCount = getImgByEventRsp
										.getInt("totalCount");
								if (totalCount > 0) {
									JSONObject ImgByEventList = getImgByEventRsp
											.getJSONObject("ImgByEventList");
									JSONArray FilesArray = ImgByEventList
											.getJSONArray("Files");
									for (int i = 0; i < totalCount; i++) {
										JSONObject Files = (JSONObject) FilesArray
												.get(i);
										HashMap<String, Object> hash = new HashMap<String, Object>();
										// Uses the same MineTypeGroup spelling as getImgByDay.
										hash.put("MineTypeGroup",
												Files.getString("MineTypeGroup"));
										hash.put("FilePath",
												Files.getString("FilePath"));
										hash.put("Favorite",
												Files.getString("Favorite"));
										hash.put("ThumbnailPath",
												Files.getString("ThumbnailPath"));
										hash.put("FileSize",
												Files.getString("FileSize"));
										hash.put("MDate",
												Files.getString("MDate"));
										totalList.add(hash);
									}
								}
								totalHash.put("ResultCode", ResultCode);
								totalHash.put("totalCount", totalCount);
								totalHash.put("result", totalList);
								mExecuteListener.executeFinished(1, totalHash);
							} else {
								totalHash.put("ResultCode", ResultCode);
								mExecuteListener.executeFinished(2, totalHash);
								FAMIErrorMessage.showErrorCode(context,
										isShowError, isNeedIntent, ResultCode,
										"getImgByEvent");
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

	/**
	 * Forwards login ID, password and board ID with the stored timeout.
	 */
	public void FBlogin(final String loginid, final String loginpwd,
			final String fbid, final ExecuteListener mExecuteListener) {
		FBlogin(loginid, loginpwd, fbid, mExecuteListener, timeout);
	}

	/**
	 * Logs a member into a board and returns the boards that member belongs to.
	 */
	private void FBlogin(final String loginid, final String loginpwd,
			final String fbid, final ExecuteListener mExecuteListener,
			int timeout) {
		try {
			// URLEncoder turns an '&' in the password into %26, so the masking pattern below stops
			// at the real separator. For example, "loginpwd=a%26b&fbid=7" is logged as
			// "loginpwd=***&fbid=7".
			String commandURL = String.format("https://api.example/tvservice_api/api/response.php?"
					+ "loginid=%s&loginpwd=%s&fbid=%s",
					URLEncoder.encode(loginid, "utf-8"),
					URLEncoder.encode(loginpwd, "utf-8"),
					URLEncoder.encode(fbid, "utf-8"));
			// the password is masked before the URL is logged
			Log.d(TAG, commandURL.replaceFirst("loginpwd=[^&]*", "loginpwd=***"));
			String[] result = commandExecute(commandURL, "FBlogin");
			ArrayList<HashMap<String, Object>> totalList = new ArrayList<HashMap<String, Object>>();
			HashMap<String, Object> totalHash = new HashMap<String, Object>();
			if (result != null) {
				if (result[0].equals("0x0001")) {
					if (result[1] != null) {
						try {
							JSONObject json = new JSONObject(result[1]);
							int ResultCode = json.getInt("ResultCode");
							if (ResultCode == 1) {
								JSONObject getFBLoginRsp = json
										.getJSONObject("getFBLoginRsp");
								// MemberID and LoginID go into the map before the board list is
								// parsed, but the map reaches the listener only on success.
								totalHash.put("MemberID",
										getFBLoginRsp.getString("MemberID"));
								totalHash.put("LoginID",
										getFBLoginRsp.getString("LoginID"));
								// FBCount drives the board loop. Each board keeps FreeSpace and
								// TotalSpace as Double.
								int FBCount = getFBLoginRsp.getInt("FBCount");
								if (FBCount > 0) {
									JSONObject FBList = getFBLoginRsp
											.getJSONObject("FBList");
									JSONArray FBArray = FBList
											.getJSONArray("FB");
									for (int i = 0; i < FBCount; i++) {
										JSONObject FB = (JSONObject) FBArray
												.get(i);
										HashMap<String, Object> hash = new HashMap<String, Object>();
										hash.put("FBID", FB.getString("FBID"));
										hash.put("AdminLoginID",
												FB.getString("AdminLoginID"));
										hash.put("FBName",
												FB.getString("FBName"));
										hash.put("IsAdmin",
												FB.getString("IsAdmin"));
										hash.put("FreeSpace",
												FB.getDouble("FreeSpace"));
										hash.put("TotalSpace",
												FB.getDouble("TotalSpace"));
										hash.put("FreezeStatus",
												FB.getString("FreezeStatus"));
										totalList.add(hash);
									}
								}
								totalHash.put("ResultCode", ResultCode);
								totalHash.put("FBCount", FBCount);
								totalHash.put("result", totalList);
								// Code 1 carries MemberID, LoginID, ResultCode, FBCount and the
								// board list.
								mExecuteListener.executeFinished(1, totalHash);
							} else {
								totalHash.put("ResultCode", ResultCode);
								mExecuteListener.executeFinished(2, totalHash);
								FAMIErrorMessage.showErrorCode(context,
										isShowError, isNeedIntent, ResultCode,
										"FBlogin");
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

	/**
	 * Forwards board ID, path, story and member ID with the stored timeout.
	 */
	public void setImgStory(final String fbid, final String path,
			final String story, final String memberid,
			final ExecuteListener mExecuteListener) {
		setImgStory(fbid, path, story, memberid, mExecuteListener, timeout);
	}

	/**
	 * Saves a story text for one photo path, along with the editing member's ID. Only ResultCode
	 * comes back.
	 */
	private void setImgStory(final String fbid, final String path,
			final String story, final String memberid,
			final ExecuteListener mExecuteListener, int timeout) {
		try {
			// The story text is URL-encoded, so line breaks and spaces survive in the query as %0A
			// and '+'.
			String commandURL = String.format("https://api.example/tvservice_api/api/response.php?"
					+ "fbid=%s&path=%s&story=%s&memberid=%s",
					URLEncoder.encode(fbid, "utf-8"),
					URLEncoder.encode(path, "utf-8"),
					URLEncoder.encode(story, "utf-8"),
					URLEncoder.encode(memberid, "utf-8"));
			Log.d(TAG, commandURL);
			String[] result = commandExecute(commandURL, "setImgStory");
			HashMap<String, Object> totalHash = new HashMap<String, Object>();
			if (result != null) {
				if (result[0].equals("0x0001")) {
					if (result[1] != null) {
						try {
							JSONObject json = new JSONObject(result[1]);
							int ResultCode = json.getInt("ResultCode");
							if (ResultCode == 1) {
								totalHash.put("ResultCode", ResultCode);
								mExecuteListener.executeFinished(1, totalHash);
							} else {
								totalHash.put("ResultCode", ResultCode);
								mExecuteListener.executeFinished(2, totalHash);
								FAMIErrorMessage.showErrorCode(context,
										isShowError, isNeedIntent, ResultCode,
										"setImgStory");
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

	/**
	 * Forwards board ID and path with the stored timeout.
	 */
	public void getImgStory(final String fbid, final String path,
			final ExecuteListener mExecuteListener) {
		getImgStory(fbid, path, mExecuteListener, timeout);
	}

	/**
	 * Reads the story for one photo path. On code 1 the map holds ResultCode, Story, StoryEditor,
	 * NickName and StoryUpdateTime, all Strings.
	 */
	private void getImgStory(final String fbid, final String path,
			final ExecuteListener mExecuteListener, int timeout) {
		try {
			String commandURL = String.format("https://api.example/tvservice_api/api/response.php?"
					+ "fbid=%s&path=%s", URLEncoder.encode(fbid, "utf-8"),
					URLEncoder.encode(path, "utf-8"));
			Log.d(TAG, commandURL);
			String[] result = commandExecute(commandURL, "getImgStory");
			HashMap<String, Object> totalHash = new HashMap<String, Object>();
			if (result != null) {
				if (result[0].equals("0x0001")) {
					if (result[1] != null) {
						try {
							JSONObject json = new JSONObject(result[1]);
							int ResultCode = json.getInt("ResultCode");
							if (ResultCode == 1) {
								totalHash.put("ResultCode", ResultCode);
								totalHash.put("Story", json.getString("Story"));
								totalHash.put("StoryEditor",
										json.getString("Story"));
								totalHash.put("NickName",
										json.getString("NickName"));
								totalHash.put("StoryUpdateTime",
										json.getString("StoryUpdateTime"));
								mExecuteListener.executeFinished(1, totalHash);
							} else {
								totalHash.put("ResultCode", ResultCode);
								mExecuteListener.executeFinished(2, totalHash);
								FAMIErrorMessage.showErrorCode(context,
										isShowError, isNeedIntent, ResultCode,
										"getImgStory");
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

	/**
	 * Forwards board ID, path and attendees with the stored timeout.
	 */
	public void setImgAttendees(final String fbid, final String path,
			final String attendees, final ExecuteListener mExecuteListener) {
		setImgAttendees(fbid, path, attendees, mExecuteListener, timeout);
	}

	/**
	 * Sets the attendees of one photo. attendees is a single string, sent as given.
	 */
	private void setImgAttendees(final String fbid, final String path,
			final String attendees, final ExecuteListener mExecuteListener,
			int timeout) {
		try {
			String commandURL = String.format("https://api.example/tvservice_api/api/response.php?"
					+ "fbid=%s&path=%s&attendees=%s",
					URLEncoder.encode(fbid, "utf-8"),
					URLEncoder.encode(path, "utf-8"),
					URLEncoder.encode(attendees, "utf-8"));
			Log.d(TAG, commandURL);
			String[] result = commandExecute(commandURL, "setImgAttendees");
			HashMap<String, Object> totalHash = new HashMap<String, Object>();
			if (result != null) {
				if (result[0].equals("0x0001")) {
					if (result[1] != null) {
						try {
							JSONObject json = new JSONObject(result[1]);
							int ResultCode = json.getInt("ResultCode");
							if (ResultCode == 1) {
								totalHash.put("ResultCode", ResultCode);
								mExecuteListener.executeFinished(1, totalHash);
							} else {
								totalHash.put("ResultCode", ResultCode);
								mExecuteListener.executeFinished(2, totalHash);
								FAMIErrorMessage.showErrorCode(context,
										isShowError, isNeedIntent, ResultCode,
										"setImgAttendees");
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

	/**
	 * Forwards board ID and path with the stored timeout.
	 */
	public void getImgAttendees(final String fbid, final String path,
			final ExecuteListener mExecuteListener) {
		getImgAttendees(fbid, path, mExecuteListener, timeout);
	}

	/**
	* 取得指定相片中的人物資訊
	* @param  fbid 相框ID.
	* @param  path 欲取得人物資訊的相片.
	* @param  mExecuteListener 執行指令監聽器.
	*/
	private void getImgAttendees(String fbid, String path, ExecuteListener mExecuteListener, int timeout){
		try {
			String commandURL = String.format("https://api.photoframe.example/tvservice_api/api/response.php?fbid=%s&path=%s"
				, URLEncoder.encode(fbid,"utf-8")
				, URLEncoder.encode(path,"utf-8"));
			Log.d(TAG, commandURL);
			String[] result = commandExecute(commandURL, "getImgAttendees");
			ArrayList<HashMap<String, Object>> fileList = new ArrayList<HashMap<String, Object>>();
			HashMap<String,Object> mHashMap = new HashMap<String,Object>();
			if(result != null){
				if(result[0].equals("0x0001")){
					if(result[1] != null){
						JSONObject json;
						try {
							json = new JSONObject(result[1]);
							int ResultCode = json.getInt("ResultCode");
							if(ResultCode == 1){
								JSONObject getImgAttendeesRsp = json.getJSONObject("getImgAttendeesRsp");
								// AttendeesCount drives the loop, and each attendee becomes a map
								// holding MemberID only.
								int AttendeesCount = getImgAttendeesRsp.getInt("AttendeesCount");
								if(AttendeesCount > 0){
									JSONObject AttendeesList = getImgAttendeesRsp.getJSONObject("AttendeesList");
									JSONArray AttendeesArray = AttendeesList.getJSONArray("Attendees");
									for (int i = 0; i < AttendeesCount; i++) {
										JSONObject Attendees = (JSONObject) AttendeesArray.get(i);
										HashMap<String,Object> hash = new HashMap<String,Object>();
										hash.put("MemberID", Attendees.getString("MemberID"));
										fileList.add(hash);
									}
								}
								mHashMap.put("ResultCode", ResultCode);
								mHashMap.put("AttendeesCount", AttendeesCount);
								mHashMap.put("result", fileList);
								mExecuteListener.executeFinished(1, mHashMap);
							}else{
								// error handling
								mHashMap.put("ResultCode", ResultCode);
								mExecuteListener.executeFinished(2, mHashMap);
								FAMIErrorMessage.showErrorCode(context, isShowError, isNeedIntent, ResultCode, "getImgAttendees");
							}
						} catch (JSONException e) {
							mExecuteListener.executeFinished(4, null);
							e.printStackTrace();
						}						
					}else{
						mExecuteListener.executeFinished(5, null);
					}
				}else{
					mExecuteListener.executeFinished(5, null);
				}
			}else{
				mExecuteListener.executeFinished(5, null);
			}
		} catch (UnsupportedEncodingException e) {
			mExecuteListener.executeFinished(6, null);
			e.printStackTrace();
		}
	}
	
	/**
	 * Forwards board ID, login ID and member ID with the stored timeout.
	 */
	public void removeFBMember(String fbid, String loginid, String memberid, ExecuteListener mExecuteListener){
		removeFBMember(fbid, loginid, memberid, mExecuteListener, timeout);
	}
	
	/**
	* 移除法米家人或虛擬家人成員.
	* @param  fbid 相框ID.
	* @param  loginid 相框管理者ID.
	* @param  memberid 將宣告移除之法米家人或虛擬家人成員的ID.
	* @param  mExecuteListener 執行指令監聽器.
	*/
	private void removeFBMember(String fbid, String loginid, String memberid, ExecuteListener mExecuteListener, int timeout){
		// Sends three IDs. Only ResultCode comes back.
		try {
			String commandURL = String.format("https://api.photoframe.example/tvservice_api/api/response.php?fbid=%s&loginid=%s&memberid=%s"
											, URLEncoder.encode(fbid,"utf-8")
											, URLEncoder.encode(loginid,"utf-8")
											, URLEncoder.encode(memberid,"utf-8"));
			Log.d(TAG, commandURL);
			String[] result = commandExecute(commandURL, "removeFBMember");
			HashMap<String,Object> mHashMap = new HashMap<String,Object>();
			if(result != null){
				if(result[0].equals("0x0001")){
					if(result[1] != null){
						JSONObject json;
						try {
							json = new JSONObject(result[1]);
							int ResultCode = json.getInt("ResultCode");
							if(ResultCode == 1){
								mHashMap.put("ResultCode", ResultCode);
								mExecuteListener.executeFinished(1, mHashMap);
							}else{
								mHashMap.put("ResultCode", ResultCode);
								mExecuteListener.executeFinished(2, mHashMap);
								FAMIErrorMessage.showErrorCode(context, isShowError, isNeedIntent, ResultCode, "removeFBMember");
							}
						} catch (JSONException e) {
							mExecuteListener.executeFinished(4, null);
							e.printStackTrace();
						}						
					}else{
						mExecuteListener.executeFinished(5, null);
					}
				}else{
					mExecuteListener.executeFinished(5, null);
				}
			}else{
				mExecuteListener.executeFinished(5, null);
			}
		} catch (UnsupportedEncodingException e) {
			mExecuteListener.executeFinished(6, null);
			e.printStackTrace();
		}
	}
	
	/**
	 * Forwards the board ID with the stored timeout.
	 */
	public void listMemberInImg(String fbid, ExecuteListener mExecuteListener){
		listMemberInImg(fbid, mExecuteListener, timeout);
	}
	
	/**
	* 列出家庭成員的列表.
	* @param  fbid 相框ID.
	* @param  mExecuteListener 執行指令監聽器.
	*/
	private void listMemberInImg(String fbid, ExecuteListener mExecuteListener, int timeout){
		try {
			String commandURL = String.format("https://api.photoframe.example/tvservice_api/api/response.php?fbid=%s"
				, URLEncoder.encode(fbid,"utf-8"));
			Log.d(TAG, commandURL);
			String[] result = commandExecute(commandURL, "listMemberInImg");
			ArrayList<HashMap<String, Object>> fileList = new ArrayList<HashMap<String, Object>>();
			HashMap<String,Object> mHashMap = new HashMap<String,Object>();
			if(result != null){
				if(result[0].equals("0x0001")){
					if(result[1] != null){
						JSONObject json;
						try {
							json = new JSONObject(result[1]);
							int ResultCode = json.getInt("ResultCode");
							if(ResultCode == 1){
								JSONObject listMemberInImgRsp = json.getJSONObject("listMemberInImgRsp");
								// FamilyName, FamilyFileCount, FamilyPicture and AnonymousCount
								// are stored as Strings, while MemberCount below is an int that
								// drives the member loop.
								mHashMap.put("FamilyName", listMemberInImgRsp.getString("FamilyName"));
								mHashMap.put("FamilyFileCount", listMemberInImgRsp.getString("FamilyFileCount"));
								mHashMap.put("FamilyPicture", listMemberInImgRsp.getString("FamilyPicture"));
								mHashMap.put("AnonymousCount", listMemberInImgRsp.getString("AnonymousCount"));
								int MemberCount = listMemberInImgRsp.getInt("MemberCount");
								if(MemberCount > 0){
									JSONObject MemberList = listMemberInImgRsp.getJSONObject("MemberList");
									JSONArray MemberArray = MemberList.getJSONArray("Member");
									for (int i = 0; i < MemberCount; i++) {
										JSONObject Member = (JSONObject) MemberArray.get(i);
										HashMap<String,Object> hash = new HashMap<String,Object>();
										hash.put("MemberID", Member.getString("MemberID"));
										hash.put("NickName", Member.getString("NickName"));
										hash.put("LoginID", Member.getString("LoginID"));
										hash.put("FileCount", Member.getString("FileCount"));
										hash.put("IDpic", Member.getString("IDpic"));
										hash.put("IDcolor", Member.getString("IDcolor"));
										fileList.add(hash);
									}
								}
								mHashMap.put("ResultCode", ResultCode);
								mHashMap.put("MemberCount", MemberCount);
								mHashMap.put("result", fileList);
								mExecuteListener.executeFinished(1, mHashMap);
							}else{
								// error handling
								mHashMap.put("ResultCode", ResultCode);
								mExecuteListener.executeFinished(2, mHashMap);
								FAMIErrorMessage.showErrorCode(context, isShowError, isNeedIntent, ResultCode, "listMemberInImg");
							}
						} catch (JSONException e) {
							mExecuteListener.executeFinished(4, null);
							e.printStackTrace();
						}						
					}else{
						mExecuteListener.executeFinished(5, null);
					}
				}else{
					mExecuteListener.executeFinished(5, null);
				}
			}else{
				mExecuteListener.executeFinished(5, null);
			}
		} catch (UnsupportedEncodingException e) {
			mExecuteListener.executeFinished(6, null);
			e.printStackTrace();
		}
	}
	
	/**
	 * Forwards board ID and member ID with the stored timeout.
	 */
	public void getImgListbyMember(String fbid, String memberid, ExecuteListener mExecuteListener){
		getImgListbyMember(fbid, memberid, mExecuteListener, timeout);
	}
	
	/**
	* 取得指定人物相片檔案列表.
	* @param  fbid 相框ID.
	* @param  memberid 法米成員ID.
	* @param  mExecuteListener 執行指令監聽器.
	*/
	private void getImgListbyMember(String fbid, String memberid, ExecuteListener mExecuteListener, int timeout){
		try {
			String commandURL = String.format("https://api.photoframe.example/tvservice_api/api/response.php?fbid=%s&memberid=%s"
				, URLEncoder.encode(fbid,"utf-8")
				, URLEncoder.encode(memberid,"utf-8"));
			Log.d(TAG, commandURL);
			String[] result = commandExecute(commandURL, "getImgListbyMember");
			ArrayList<HashMap<String, Object>> fileList = new ArrayList<HashMap<String, Object>>();
			HashMap<String,Object> mHashMap = new HashMap<String,Object>();
			if(result != null){
				if(result[0].equals("0x0001")){
					if(result[1] != null){
						JSONObject json;
						try {
							json = new JSONObject(result[1]);
							int ResultCode = json.getInt("ResultCode");
							if(ResultCode == 1){
								// The reply object is "getImgListByMemberRsp" with a capital B,
								// while the action name is "getImgListbyMember".
								JSONObject getImgListByMemberRsp = json.getJSONObject("getImgListByMemberRsp");
								// FileCount drives the loop, and each file keeps five Strings.
								int FileCount = getImgListByMemberRsp.getInt("FileCount");
								if(FileCount > 0){
									JSONObject FileList = getImgListByMemberRsp.getJSONObject("FileList");
									JSONArray FileArray = FileList.getJSONArray("File");
									for (int i = 0; i < FileCount; i++) {
										JSONObject File = (JSONObject) FileArray.get(i);
										HashMap<String,Object> hash = new HashMap<String,Object>();
										hash.put("MineTypeGroup", File.getString("MineTypeGroup"));
										hash.put("FilePath", File.getString("FilePath"));
										hash.put("ThumbnailPath", File.getString("ThumbnailPath"));
										hash.put("FileSize", File.getString("FileSize"));
										hash.put("MDate", File.getString("MDate"));
										fileList.add(hash);
									}
								}
								mHashMap.put("ResultCode", ResultCode);
								mHashMap.put("FileCount", FileCount);
								mHashMap.put("result", fileList);
								mExecuteListener.executeFinished(1, mHashMap);
							}else{
								// error handling
								mHashMap.put("ResultCode", ResultCode);
								mExecuteListener.executeFinished(2, mHashMap);
								FAMIErrorMessage.showErrorCode(context, isShowError, isNeedIntent, ResultCode, "getImgListbyMember");
							}
						} catch (JSONException e) {
							mExecuteListener.executeFinished(4, null);
							e.printStackTrace();
						}						
					}else{
						mExecuteListener.executeFinished(5, null);
					}
				}else{
					mExecuteListener.executeFinished(5, null);
				}
			}else{
				mExecuteListener.executeFinished(5, null);
			}
		} catch (UnsupportedEncodingException e) {
			mExecuteListener.executeFinished(6, null);
			e.printStackTrace();
		}
	}
	
	/**
	 * Forwards board ID and nickname with the stored timeout.
	 */
	public void addVirtualMember(String fbid, String nickname, ExecuteListener mExecuteListener){
		addVirtualMember(fbid, nickname, mExecuteListener, timeout);
	}
	
	/**
	* 增加虛擬家人成員.
	* @param  fbid 法米相框ID.
	* @param  nickname 指定欲加入之虛擬家人暱稱.
	* @param  mExecuteListener 執行指令監聽器.
	*/
	private void addVirtualMember(String fbid, String nickname, ExecuteListener mExecuteListener, int timeout){
		try {
			String commandURL = String.format("https://api.photoframe.example/tvservice_api/api/response.php?fbid=%s&nickname=%s"
												, URLEncoder.encode(fbid,"utf-8")
												, URLEncoder.encode(nickname,"utf-8"));
			Log.d(TAG, commandURL);
			String[] result = commandExecute(commandURL, "addVirtualMember");
			HashMap<String,Object> mHashMap = new HashMap<String,Object>();
			if(result != null){
				if(result[0].equals("0x0001")){
					if(result[1] != null){
						JSONObject json;
						try {
							json = new JSONObject(result[1]);
							int ResultCode = json.getInt("ResultCode");
							if(ResultCode == 1){
								// Code 1 carries the new member's MemberID, LoginID and IDpic, all
								// as Strings.
								mHashMap.put("MemberID", json.getString("MemberID"));
								mHashMap.put("LoginID", json.getString("LoginID"));
								mHashMap.put("IDpic", json.getString("IDpic"));
								mHashMap.put("ResultCode", ResultCode);
								mExecuteListener.executeFinished(1, mHashMap);
							}else{
								// error handling
								mHashMap.put("ResultCode", ResultCode);
								mExecuteListener.executeFinished(2, mHashMap);
								FAMIErrorMessage.showErrorCode(context, isShowError, isNeedIntent, ResultCode, "addVirtualMember");
							}
						} catch (JSONException e) {
							mExecuteListener.executeFinished(4, null);
							e.printStackTrace();
						}						
					}else{
						mExecuteListener.executeFinished(5, null);
					}
				}else{
					mExecuteListener.executeFinished(5, null);
				}
			}else{
				mExecuteListener.executeFinished(5, null);
			}
		} catch (UnsupportedEncodingException e) {
			mExecuteListener.executeFinished(6, null);
			e.printStackTrace();
		}
	}
	
	/**
	 * Overload with an explicit timeout placed before the listener. The private call moves it to
	 * the end of the argument list.
	 */
	public void deleteFBFile(String fbid, String memberid, String path, String AccessKeyId, String SecretAccessKey, String SessionToken, int timeout, ExecuteListener mExecuteListener){
		deleteFBFile(fbid, memberid, path, AccessKeyId, SecretAccessKey, SessionToken, mExecuteListener, timeout);
	}
	
	/**
	* 刪除法米照片
	* @param  fbid 法米ID.
	* @param  memberid 指定法米成員ID（用於指定影像所屬）
	* @param  path 欲刪除的照片檔路徑.
	* @param  AccessKeyId AccessKeyId in FAMI List
	* @param  SecretAccessKey SecretAccessKey in FAMI List
	* @param  SessionToken SessionToken in FAMI List
	* @param  mExecuteListener 執行指令監聽器.
	*/
	public void deleteFBFile(String fbid, String memberid, String path, String AccessKeyId, String SecretAccessKey, String SessionToken, ExecuteListener mExecuteListener){
		// Passes 0, which makes the private overload take the commandExecute without a timeout.
		deleteFBFile(fbid, memberid, path, AccessKeyId, SecretAccessKey, SessionToken, mExecuteListener, 0);
	}
	
	/**
	 * Deletes a board file, handing the caller's access key, secret and session token to Command.
	 * A timeout above 0 selects the timed commandExecute.
	 */
	private void deleteFBFile(String fbid, String memberid, String path, String AccessKeyId, String SecretAccessKey, String SessionToken, ExecuteListener mExecuteListener, int timeout){
		try {
			String commandURL = String.format("https://api.photoframe.example/tvservice_api/api/response.php?fbid=%s&memberid=%s&path=%s"
											, URLEncoder.encode(fbid,"utf-8")
											, URLEncoder.encode(memberid,"utf-8")
											, URLEncoder.encode(path,"utf-8"));
			Log.d(TAG, commandURL);
			String[] result;
			// For example, 15000 builds a Command with that timeout, while 0 or -1 uses the
			// constructor without one. Both paths pass the three credential values.
			if(timeout > 0)
				result = commandExecute(commandURL, "deleteFBFile", timeout, AccessKeyId,SecretAccessKey, SessionToken);
			else
				result = commandExecute(commandURL, "deleteFBFile", AccessKeyId,SecretAccessKey, SessionToken);
			HashMap<String,Object> mHashMap = new HashMap<String,Object>();
			if(result != null){
				if(result[0].equals("0x0001")){
					if(result[1] != null){
						JSONObject json;
						try {
							json = new JSONObject(result[1]);
							int ResultCode = json.getInt("ResultCode");
							if(ResultCode == 1){
								mHashMap.put("ResultCode", ResultCode);
								mExecuteListener.executeFinished(1, mHashMap);
							}else{
								mHashMap.put("ResultCode", ResultCode);
								mExecuteListener.executeFinished(2, mHashMap);
								FAMIErrorMessage.showErrorCode(context, isShowError, isNeedIntent, ResultCode, "deleteFBFile");
							}
						} catch (JSONException e) {
							mExecuteListener.executeFinished(4, null);
							e.printStackTrace();
						}						
					}else{
						mExecuteListener.executeFinished(5, null);
					}
				}else{
					mExecuteListener.executeFinished(5, null);
				}
			}else{
				mExecuteListener.executeFinished(5, null);
			}
		} catch (UnsupportedEncodingException e) {
			mExecuteListener.executeFinished(6, null);
			e.printStackTrace();
		}
	}
	
	/**
	 * Forwards board ID and MAC with the stored timeout.
	 */
	public void enlargeFBSpace(String fbid, String mac, ExecuteListener mExecuteListener){
		enlargeFBSpace(fbid, mac, mExecuteListener, timeout);
	}
	
	/**
	* 增加法米空間存儲量.
	* @param  fbid 相框ID.
	* @param  mac mac address.
	* @param  mExecuteListener 執行指令監聽器.
	*/
	private void enlargeFBSpace(String fbid, String mac, ExecuteListener mExecuteListener, int timeout){
		try {
			String commandURL = String.format("https://api.photoframe.example/tvservice_api/api/response.php?fbid=%s&mac=%s"
											, URLEncoder.encode(fbid,"utf-8")
											, URLEncoder.encode(mac,"utf-8"));
			Log.d(TAG, commandURL);
			String[] result = commandExecute(commandURL, "enlargeFBSpace");
			HashMap<String,Object> mHashMap = new HashMap<String,Object>();
			if(result != null){
				if(result[0].equals("0x0001")){
					if(result[1] != null){
						JSONObject json;
						try {
							json = new JSONObject(result[1]);
							int ResultCode = json.getInt("ResultCode");
							if(ResultCode == 1){
								// Code 1 carries the new TotalSpace as a String.
								mHashMap.put("TotalSpace", json.getString("TotalSpace"));
								mHashMap.put("ResultCode", ResultCode);
								mExecuteListener.executeFinished(1, mHashMap);
							}else{
								mHashMap.put("ResultCode", ResultCode);
								mExecuteListener.executeFinished(2, mHashMap);
								FAMIErrorMessage.showErrorCode(context, isShowError, isNeedIntent, ResultCode, "enlargeFBSpace");
							}
						} catch (JSONException e) {
							mExecuteListener.executeFinished(4, null);
							e.printStackTrace();
						}						
					}else{
						mExecuteListener.executeFinished(5, null);
					}
				}else{
					mExecuteListener.executeFinished(5, null);
				}
			}else{
				mExecuteListener.executeFinished(5, null);
			}
		} catch (UnsupportedEncodingException e) {
			mExecuteListener.executeFinished(6, null);
			e.printStackTrace();
		}
	}
	
	/**
	 * Forwards board ID, login ID and next ID with the stored timeout.
	 */
	public void quitFB(String fbid, String loginid, String nextid, ExecuteListener mExecuteListener){
		quitFB(fbid, loginid, nextid, mExecuteListener, timeout);
	}
	
	/**
	* 退出法米家庭成員關係
	* @param  fbid 相框ID.
	* @param  loginid 相框管理者ID.
	* @param  nextid 指定接手本相框管理會員的ID.
	* @param  mExecuteListener 執行指令監聽器.
	*/
	private void quitFB(String fbid, String loginid, String nextid, ExecuteListener mExecuteListener, int timeout){
		try {
			String commandURL = String.format("https://api.photoframe.example/tvservice_api/api/response.php?fbid=%s&loginid=%s&nextid=%s"
											, URLEncoder.encode(fbid,"utf-8")
											, URLEncoder.encode(loginid,"utf-8")
											, URLEncoder.encode(nextid,"utf-8"));
			Log.d(TAG, commandURL);
			String[] result = commandExecute(commandURL, "quitFB");
			HashMap<String,Object> mHashMap = new HashMap<String,Object>();
			if(result != null){
				if(result[0].equals("0x0001")){
					if(result[1] != null){
						JSONObject json;
						try {
							json = new JSONObject(result[1]);
							int ResultCode = json.getInt("ResultCode");
							if(ResultCode == 1){
								// BoardCount is read with getInt, so it reaches listeners as an
								// Integer.
								mHashMap.put("BoardCount", json.getInt("BoardCount"));
								mHashMap.put("ResultCode", ResultCode);
								mExecuteListener.executeFinished(1, mHashMap);
							}else{
								mHashMap.put("ResultCode", ResultCode);
								mExecuteListener.executeFinished(2, mHashMap);
								FAMIErrorMessage.showErrorCode(context, isShowError, isNeedIntent, ResultCode, "quitFB");
							}
						} catch (JSONException e) {
							mExecuteListener.executeFinished(4, null);
							e.printStackTrace();
						}						
					}else{
						mExecuteListener.executeFinished(5, null);
					}
				}else{
					mExecuteListener.executeFinished(5, null);
				}
			}else{
				mExecuteListener.executeFinished(5, null);
			}
		} catch (UnsupportedEncodingException e) {
			mExecuteListener.executeFinished(6, null);
			e.printStackTrace();
		}
	}
	
	/**
	 * Forwards the board ID with the stored timeout.
	 */
	public void getPicListCountryGroup(String fbid, ExecuteListener mExecuteListener){
		getPicListCountryGroup(fbid, mExecuteListener, timeout);
	}
	
	/**
	* 取得指定法米照片旅遊拜訪過的國家列表.
	* @param  fbid 相框ID.
	* @param  mExecuteListener 執行指令監聽器.
	*/
	private void getPicListCountryGroup(String fbid, ExecuteListener mExecuteListener, int timeout){
		try {
			String commandURL = String.format("https://api.photoframe.example/tvservice_api/api/response.php?fbid=%s"
				, URLEncoder.encode(fbid,"utf-8"));
			Log.d(TAG, commandURL);
			String[] result = commandExecute(commandURL, "getPicListCountryGroup");
			ArrayList<HashMap<String, Object>> fileList = new ArrayList<HashMap<String, Object>>();
			HashMap<String,Object> mHashMap = new HashMap<String,Object>();
			if(result != null){
				if(result[0].equals("0x0001")){
					if(result[1] != null){
						JSONObject json;
						try {
							json = new JSONObject(result[1]);
							int ResultCode = json.getInt("ResultCode");
							if(ResultCode == 1){
								JSONObject getPicListCountryGroupRsp = json.getJSONObject("getPicListCountryGroupRsp");
								// CountryCount drives the loop over
								// PicCountryGroupList.PicCountryGroup, and each country keeps
								// seven Strings.
								int CountryCount = getPicListCountryGroupRsp.getInt("CountryCount");
								if(CountryCount > 0){
									JSONObject PicCountryGroupList = getPicListCountryGroupRsp.getJSONObject("PicCountryGroupList");
									JSONArray PicCountryGroupArray = PicCountryGroupList.getJSONArray("PicCountryGroup");
									for (int i = 0; i < CountryCount; i++) {
										JSONObject PicCountryGroup = (JSONObject) PicCountryGroupArray.get(i);
										HashMap<String,Object> hash = new HashMap<String,Object>();
										hash.put("Country", PicCountryGroup.getString("Country"));
										hash.put("PicNums", PicCountryGroup.getString("PicNums"));
										hash.put("FilePath", PicCountryGroup.getString("FilePath"));
										hash.put("ThumbnailPath", PicCountryGroup.getString("ThumbnailPath"));
										hash.put("TakePicTime", PicCountryGroup.getString("TakePicTime"));
										hash.put("FileSize", PicCountryGroup.getString("FileSize"));
										hash.put("MDate", PicCountryGroup.getString("MDate"));
										fileList.add(hash);
									}
								}
								mHashMap.put("ResultCode", ResultCode);
								mHashMap.put("CountryCount", CountryCount);
								mHashMap.put("result", fileList);
								mExecuteListener.executeFinished(1, mHashMap);
							}else{
								// error handling
								mHashMap.put("ResultCode", ResultCode);
								mExecuteListener.executeFinished(2, mHashMap);
								FAMIErrorMessage.showErrorCode(context, isShowError, isNeedIntent, ResultCode, "getPicListCountryGroup");
							}
						} catch (JSONException e) {
							mExecuteListener.executeFinished(4, null);
							e.printStackTrace();
						}						
					}else{
						mExecuteListener.executeFinished(5, null);
					}
				}else{
					mExecuteListener.executeFinished(5, null);
				}
			}else{
				mExecuteListener.executeFinished(5, null);
			}
		} catch (UnsupportedEncodingException e) {
			mExecuteListener.executeFinished(6, null);
			e.printStackTrace();
		}
	}

	/**
	 * Uses this.timeout explicitly. It is the same field the other wrappers read without the
	 * prefix.
	 */
	public void getPicListByTaiwanCity(final String fbid,
			final String city, final ExecuteListener mExecuteListener) {
		getPicListByTaiwanCity(fbid, city, mExecuteListener, this.timeout);
	}

	/**
	 * Lists the region groups within one city. Each group carries City and Region plus the picture
	 * fields.
	 */
	private void getPicListByTaiwanCity(final String fbid,
			final String city, final ExecuteListener mExecuteListener, int timeout) {
		try {
			String commandURL = String.format(
					"https://media-service.example/tvservice_api/api/response.php?fbid=%s&city=%s",
					URLEncoder.encode(fbid, "utf-8"), URLEncoder.encode(city,
							"utf-8"));

			Log.d(TAG, commandURL);

			String[] result = commandExecute(commandURL, "getPicListByTaiwanCity");

			ArrayList<HashMap<String, Object>> fileList;
			fileList = new ArrayList<HashMap<String, Object>>();

			HashMap<String, Object> mHashMap = new HashMap<String, Object>();

			if (result != null) {
				if (result[0].equals("0x0001")) {
					if (result[1] != null) {
						try {
							JSONObject json = new JSONObject(result[1]);
							int ResultCode = json.getInt("ResultCode");
							if (ResultCode == 1) {
								JSONObject getPicListByTaiwanCityRsp = json
										.getJSONObject("getPicListByTaiwanCityRsp");
								// totalCount drives the loop over
								// PicRegionGroupList.PicRegionGroup.
								int totalCount = getPicListByTaiwanCityRsp.getInt("totalCount");
								if (totalCount > 0){
									JSONObject PicRegionGroupList = getPicListByTaiwanCityRsp
											.getJSONObject("PicRegionGroupList");
									JSONArray PicRegionGroupArray = PicRegionGroupList
											.getJSONArray("PicRegionGroup");
									for (int i = 0; i < totalCount; i++) {
										JSONObject PicRegionGroup = (JSONObject) PicRegionGroupArray.get(i);
										HashMap<String, Object> hash = new HashMap<String, Object>();
										hash.put("City", PicRegionGroup.getString("City"));
										hash.put("Region", PicRegionGroup.getString("Region"));
										hash.put("PicNums", PicRegionGroup.getString("PicNums"));
										hash.put("FilePath", PicRegionGroup.getString("FilePath"));
										hash.put("ThumbnailPath", PicRegionGroup.getString("ThumbnailPath"));
										hash.put("TakePicTime", PicRegionGroup.getString("TakePicTime"));
										hash.put("FileSize", PicRegionGroup.getString("FileSize"));
										hash.put("MDate", PicRegionGroup.getString("MDate"));
										fileList.add(hash);
									}
								}
								mHashMap.put("ResultCode", ResultCode);
								mHashMap.put("totalCount", totalCount);
								mHashMap.put("result", fileList);
								mExecuteListener.executeFinished(1,
										mHashMap);
							} else {
								mHashMap.put("ResultCode", ResultCode);
								mExecuteListener.executeFinished(2,
										mHashMap);
								FAMIErrorMessage.showErrorCode(
										context, isShowError, isNeedIntent,
										ResultCode, "getPicListByTaiwanCity");
							}
						} catch (JSONException e) {
							mExecuteListener.executeFinished(
									4, null);
							e.printStackTrace();
						}
					} else {
						mExecuteListener.executeFinished(
								5, null);
					}
				} else {
					mExecuteListener.executeFinished(5,
							null);
				}
			} else {
				mExecuteListener.executeFinished(5, null);
			}
		} catch (UnsupportedEncodingException e1) {
			mExecuteListener.executeFinished(6,
					null);
			e1.printStackTrace();
		}
	}
	
	/**
	 * Forwards board ID, city and region with the stored timeout.
	 */
	public void getPicListByRegion(final String fbid,
			final String city, final String region,
			final ExecuteListener mExecuteListener) {
		getPicListByRegion(fbid, city, region, mExecuteListener, this.timeout);
	}

	/**
	 * Lists photos for a city and region. totalCount drives the loop over PicList.Pic.
	 */
	private void getPicListByRegion(final String fbid,
			final String city, final String region,
			final ExecuteListener mExecuteListener, int timeout) {
		try {
			String commandURL = String.format(
					"https://media-service.example/tvservice_api/api/response.php?fbid=%s&city=%s&region=%s",
					URLEncoder.encode(fbid, "utf-8"), URLEncoder.encode(city,
							"utf-8"), URLEncoder.encode(region, "utf-8"));

			Log.d(TAG, commandURL);

			String[] result = commandExecute(commandURL, "getPicListByRegion");

			ArrayList<HashMap<String, Object>> fileList;
			fileList = new ArrayList<HashMap<String, Object>>();

			HashMap<String, Object> mHashMap = new HashMap<String, Object>();

			if (result != null) {
				if (result[0].equals("0x0001")) {
					if (result[1] != null) {
						try {
							JSONObject json = new JSONObject(result[1]);
							int ResultCode = json.getInt("ResultCode");
							if (ResultCode == 1) {
								JSONObject getPicListByRegionRsp = json
										.getJSONObject("getPicListByRegionRsp");
								int totalCount = getPicListByRegionRsp.getInt("totalCount");
								if (totalCount > 0){
									JSONObject PicList = getPicListByRegionRsp
											.getJSONObject("PicList");
									JSONArray PicArray = PicList
											.getJSONArray("Pic");
									for (int i = 0; i < totalCount; i++) {
										JSONObject Pic = (JSONObject) PicArray.get(i);
										HashMap<String, Object> hash = new HashMap<String, Object>();
										hash.put("FilePath", Pic.getString("FilePath"));
										hash.put("ThumbnailPath", Pic.getString("ThumbnailPath"));
										hash.put("FileSize", Pic.getString("FileSize"));
										hash.put("MDate", Pic.getString("MDate"));
										fileList.add(hash);
									}
								}
								mHashMap.put("ResultCode", ResultCode);
								mHashMap.put("totalCount", totalCount);
								mHashMap.put("result", fileList);
								mExecuteListener.executeFinished(1,
										mHashMap);
							} else {
								mHashMap.put("ResultCode", ResultCode);
								mExecuteListener.executeFinished(2,
										mHashMap);
								FAMIErrorMessage.showErrorCode(
										context, isShowError, isNeedIntent,
										ResultCode, "getPicListByRegion");
							}
						} catch (JSONException e) {
							mExecuteListener.executeFinished(
									4, null);
							e.printStackTrace();
						}
					} else {
						mExecuteListener.executeFinished(
								5, null);
					}
				} else {
					mExecuteListener.executeFinished(5,
							null);
				}
			} else {
				mExecuteListener.executeFinished(5, null);
			}
		} catch (UnsupportedEncodingException e1) {
			mExecuteListener.executeFinished(6,
					null);
			e1.printStackTrace();
		}
	}
	
	/**
	 * Forwards board ID, path and favorite flag with the stored timeout.
	 */
	public void setImgFavorite(final String fbid,
			final String path, final String favorite,
			final ExecuteListener mExecuteListener) {
		setImgFavorite(fbid, path, favorite, mExecuteListener, this.timeout);
	}

	/**
	 * Sets the favorite flag of one path to the given string. Only ResultCode comes back.
	 */
	private void setImgFavorite(final String fbid,
			final String path, final String favorite,
			final ExecuteListener mExecuteListener, int timeout) {
		try {
			String commandURL = String.format(
					"https://media-service.example/tvservice_api/api/response.php?fbid=%s&path=%s&favorite=%s",
					URLEncoder.encode(fbid, "utf-8"), URLEncoder.encode(path,
							"utf-8"), URLEncoder.encode(favorite, "utf-8"));

			Log.d(TAG, commandURL);

			String[] result = commandExecute(commandURL, "setImgFavorite");
			HashMap<String, Object> mHashMap = new HashMap<String, Object>();

			if (result != null) {
				if (result[0].equals("0x0001")) {
					if (result[1] != null) {
						try {
							JSONObject json = new JSONObject(result[1]);
							int ResultCode = json.getInt("ResultCode");
							if (ResultCode == 1) {
								mHashMap.put("ResultCode", ResultCode);
								mExecuteListener.executeFinished(1,
										mHashMap);
							} else {
								mHashMap.put("ResultCode", ResultCode);
								mExecuteListener.executeFinished(2,
										mHashMap);
								FAMIErrorMessage.showErrorCode(
										context, isShowError, isNeedIntent,
										ResultCode, "setImgFavorite");
							}
						} catch (JSONException e) {
							mExecuteListener.executeFinished(
									4, null);
							e.printStackTrace();
						}
					} else {
						mExecuteListener.executeFinished(
								5, null);
					}
				} else {
					mExecuteListener.executeFinished(5,
							null);
				}
			} else {
				mExecuteListener.executeFinished(5, null);
			}
		} catch (UnsupportedEncodingException e1) {
			mExecuteListener.executeFinished(6,
					null);
			e1.printStackTrace();
		}
	}
	
	/**
	 * Forwards board ID and date with the stored timeout.
	 */
	public void getImgEventMemory(final String fbid,
			final String datetime, final ExecuteListener mExecuteListener) {
		getImgEventMemory(fbid, datetime, mExecuteListener, this.timeout);
	}

	/**
	 * Puts folders and events into one list, folders first, with FolderCount and EventCount
	 * marking the split. For example, FolderCount 2 and EventCount 3 give five maps: indexes 0 to
	 * 1 are folders and 2 to 4 are events.
	 */
	private void getImgEventMemory(final String fbid,
			final String datetime, final ExecuteListener mExecuteListener, int timeout) {
		try {
			String commandURL = String.format(
					"https://media-service.example/tvservice_api/api/response.php?fbid=%s&datetime=%s",
					URLEncoder.encode(fbid, "utf-8"), URLEncoder.encode(datetime,
							"utf-8"));

			Log.d(TAG, commandURL);

			String[] result = commandExecute(commandURL, "getImgEventMemory");

			ArrayList<HashMap<String, Object>> fileList;
			fileList = new ArrayList<HashMap<String, Object>>();

			HashMap<String, Object> mHashMap = new HashMap<String, Object>();

			if (result != null) {
				if (result[0].equals("0x0001")) {
					if (result[1] != null) {
						try {
							JSONObject json = new JSONObject(result[1]);
							int ResultCode = json.getInt("ResultCode");
							if (ResultCode == 1) {
								JSONObject getImgEventMemoryRsp = json
										.getJSONObject("getImgEventMemoryRsp");
								JSONObject ImgEventMemoryList = getImgEventMemoryRsp
										.getJSONObject("ImgEventMemoryList");
								// Both counts live in ImgEventMemoryList, and Folder and Event are
								// arrays placed directly under it.
								int FolderCount = ImgEventMemoryList.getInt("FolderCount");
								if (FolderCount > 0){
									JSONArray FolderArray = ImgEventMemoryList
											.getJSONArray("Folder");
									for (int i = 0; i < FolderCount; i++) {
										JSONObject Folder = (JSONObject) FolderArray.get(i);
										HashMap<String, Object> hash = new HashMap<String, Object>();
										hash.put("FolderName", Folder.getString("FolderName"));
										hash.put("FolderPath", Folder.getString("FolderPath"));
										hash.put("FolderImgNums", Folder.getString("FolderImgNums"));
										hash.put("ImgPath", Folder.getString("ImgPath"));
										hash.put("ThumbnailPath", Folder.getString("ThumbnailPath"));
										fileList.add(hash);
									}
								}
								int EventCount = ImgEventMemoryList.getInt("EventCount");
								if (EventCount > 0){
									JSONArray EventArray = ImgEventMemoryList
											.getJSONArray("Event");
									for (int i = 0; i < EventCount; i++) {
										JSONObject Event = (JSONObject) EventArray.get(i);
										HashMap<String, Object> hash = new HashMap<String, Object>();
										// Event maps use different keys from folder maps, which is
										// a second way to tell the two kinds apart.
										hash.put("EventID", Event.getString("EventID"));
										hash.put("EventName", Event.getString("EventName"));
										hash.put("EventStartTime", Event.getString("EventStartTime"));
										hash.put("EventImgNums", Event.getString("EventImgNums"));
										hash.put("FilePath", Event.getString("FilePath"));
										hash.put("ThumbnailPath", Event.getString("ThumbnailPath"));
										fileList.add(hash);
									}
								}
								mHashMap.put("ResultCode", ResultCode);
								mHashMap.put("FolderCount", FolderCount);
								mHashMap.put("EventCount", EventCount);
								mHashMap.put("result", fileList);
								mExecuteListener.executeFinished(1,
										mHashMap);
							} else {
								mHashMap.put("ResultCode", ResultCode);
								mExecuteListener.executeFinished(2,
										mHashMap);
								FAMIErrorMessage.showErrorCode(
										context, isShowError, isNeedIntent,
										ResultCode, "getImgEventMemory");
							}
						} catch (JSONException e) {
							mExecuteListener.executeFinished(
									4, null);
							e.printStackTrace();
						}
					} else {
						mExecuteListener.executeFinished(
								5, null);
					}
				} else {
					mExecuteListener.executeFinished(5,
							null);
				}
			} else {
				mExecuteListener.executeFinished(5, null);
			}
		} catch (UnsupportedEncodingException e1) {
			mExecuteListener.executeFinished(6,
					null);
			e1.printStackTrace();
		}
	}

	/**
	 * Forwards the login ID with the stored timeout.
	 */
	public void refreshIDPic(final String loginid, final ExecuteListener mExecuteListener) {
		refreshIDPic(loginid, mExecuteListener, this.timeout);
	}

	/**
	 * Sends a login ID alone. Only ResultCode comes back.
	 */
	private void refreshIDPic(final String loginid, final ExecuteListener mExecuteListener, int timeout) {
		try {
			String commandURL = String.format(
					"https://media-service.example/tvservice_api/api/response.php?loginid=%s",
					URLEncoder.encode(loginid, "utf-8"));

			Log.d(TAG, commandURL);

			String[] result = commandExecute(commandURL, "refreshIDPic");

			HashMap<String, Object> mHashMap = new HashMap<String, Object>();

			if (result != null) {
				if (result[0].equals("0x0001")) {
					if (result[1] != null) {
						try {
							JSONObject json = new JSONObject(result[1]);
							int ResultCode = json.getInt("ResultCode");
							if (ResultCode == 1) {
								mHashMap.put("ResultCode", ResultCode);
								mExecuteListener.executeFinished(1,
										mHashMap);
							} else {
								mHashMap.put("ResultCode", ResultCode);
								mExecuteListener.executeFinished(2,
										mHashMap);
								FAMIErrorMessage.showErrorCode(
										context, isShowError, isNeedIntent,
										ResultCode, "refreshIDPic");
							}
						} catch (JSONException e) {
							mExecuteListener.executeFinished(
									4, null);
							e.printStackTrace();
						}
					} else {
						mExecuteListener.executeFinished(
								5, null);
					}
				} else {
					mExecuteListener.executeFinished(5,
							null);
				}
			} else {
				mExecuteListener.executeFinished(5, null);
			}
		} catch (UnsupportedEncodingException e1) {
			mExecuteListener.executeFinished(6,
					null);
			e1.printStackTrace();
		}
	}
	
	/**
	 * Forwards board ID and date with the stored timeout.
	 */
	public void getPhotoBar(final String fbid,
			final String datetime, final ExecuteListener mExecuteListener) {
		getPhotoBar(fbid, datetime, mExecuteListener, this.timeout);
	}

	/**
	 * Returns three independent photo lists for a date: history, today and random. Each is counted
	 * and parsed the same way.
	 */
	private void getPhotoBar(final String fbid,
			final String datetime, final ExecuteListener mExecuteListener, int timeout) {
		try {
			String commandURL = String.format(
					"https://media-service.example/tvservice_api/api/response.php?fbid=%s&datetime=%s",
					URLEncoder.encode(fbid, "utf-8"), URLEncoder.encode(datetime, "utf-8"));

			Log.d(TAG, commandURL);

			String[] result = commandExecute(commandURL, "getPhotoBar");

			ArrayList<HashMap<String, Object>> historyFileList;
			historyFileList = new ArrayList<HashMap<String, Object>>();
			ArrayList<HashMap<String, Object>> todayFileList;
			todayFileList = new ArrayList<HashMap<String, Object>>();
			ArrayList<HashMap<String, Object>> randomFileList;
			randomFileList = new ArrayList<HashMap<String, Object>>();

			HashMap<String, Object> mHashMap = new HashMap<String, Object>();

			if (result != null) {
				if (result[0].equals("0x0001")) {
					if (result[1] != null) {
						try {
							JSONObject json = new JSONObject(result[1]);
							int ResultCode = json.getInt("ResultCode");
							if (ResultCode == 1) {
								JSONObject getPhotoBarRsp = json
										.getJSONObject("getPhotoBarRsp");
								JSONObject PhotoBarList = getPhotoBarRsp
										.getJSONObject("PhotoBarList");
								// Each count drives its own loop, and an array shorter than its
								// count ends the whole call as code 4.
								int historyCount = PhotoBarList.getInt("HistoryCount");
								if (historyCount > 0){
									JSONArray HistoryPhotoArray = PhotoBarList
											.getJSONArray("HistoryPhoto");
									for (int i = 0; i < historyCount; i++) {
										JSONObject HistoryPhoto = (JSONObject) HistoryPhotoArray.get(i);
										HashMap<String, Object> hash = new HashMap<String, Object>();
										hash.put("FilePath", HistoryPhoto.getString("FilePath"));
										hash.put("FileSize", HistoryPhoto.getString("FileSize"));
										hash.put("MDate", HistoryPhoto.getString("MDate"));
										hash.put("TakePicTime", HistoryPhoto.getString("TakePicTime"));
										hash.put("ThumbnailPath", HistoryPhoto.getString("ThumbnailPath"));
										historyFileList.add(hash);
									}
								}
								int todayCount = PhotoBarList.getInt("TodayCount");
								if (todayCount > 0){
									JSONArray TodayPhotoArray = PhotoBarList
											.getJSONArray("TodayPhoto");
									for (int i = 0; i < todayCount; i++) {
										JSONObject TodayPhoto = (JSONObject) TodayPhotoArray.get(i);
										HashMap<String, Object> hash = new HashMap<String, Object>();
										hash.put("FilePath", TodayPhoto.getString("FilePath"));
										hash.put("FileSize", TodayPhoto.getString("FileSize"));
										hash.put("MDate", TodayPhoto.getString("MDate"));
										hash.put("TakePicTime", TodayPhoto.getString("TakePicTime"));
										hash.put("ThumbnailPath", TodayPhoto.getString("ThumbnailPath"));
										todayFileList.add(hash);
									}
								}
								int randomCount = PhotoBarList.getInt("RandomCount");
								if (randomCount > 0){
									JSONArray RandomPhotoArray = PhotoBarList
											.getJSONArray("RandomPhoto");
									for (int i = 0; i < randomCount; i++) {
										JSONObject RandomPhoto = (JSONObject) RandomPhotoArray.get(i);
										HashMap<String, Object> hash = new HashMap<String, Object>();
										hash.put("FilePath", RandomPhoto.getString("FilePath"));
										hash.put("FileSize", RandomPhoto.getString("FileSize"));
										hash.put("MDate", RandomPhoto.getString("MDate"));
										hash.put("TakePicTime", RandomPhoto.getString("TakePicTime"));
										hash.put("ThumbnailPath", RandomPhoto.getString("ThumbnailPath"));
										randomFileList.add(hash);
									}
								}
								// Code 1 carries ResultCode, the three counts and the three lists.
								mHashMap.put("ResultCode", ResultCode);
								mHashMap.put("HistoryCount", historyCount);
								mHashMap.put("TodayCount", todayCount);
								mHashMap.put("RandomCount", randomCount);
								mHashMap.put("historyResult", historyFileList);
								mHashMap.put("todayResult", todayFileList);
								mHashMap.put("randomResult", randomFileList);
								mExecuteListener.executeFinished(1,
										mHashMap);
							} else {
								mHashMap.put("ResultCode", ResultCode);
								mExecuteListener.executeFinished(2,
										mHashMap);
								FAMIErrorMessage.showErrorCode(
										context, isShowError, isNeedIntent,
										ResultCode, "getPhotoBar");
							}
						} catch (JSONException e) {
							mExecuteListener.executeFinished(
									4, null);
							e.printStackTrace();
						}
					} else {
						mExecuteListener.executeFinished(
								5, null);
					}
				} else {
					mExecuteListener.executeFinished(5,
							null);
				}
			} else {
				mExecuteListener.executeFinished(5, null);
			}
		} catch (UnsupportedEncodingException e1) {
			mExecuteListener.executeFinished(6,
					null);
			e1.printStackTrace();
		}
	}
	
	/**
	 * Forwards board ID, last sync time and range with the stored timeout.
	 */
	public void getFBSyncList(final String fbid,
			final String lastsynctime, final String listrange,
			final ExecuteListener mExecuteListener) {
		getFBSyncList(fbid, lastsynctime, listrange, mExecuteListener, this.timeout);
	}

	/**
	 * 取得雲端最新資料的通報清單
	 * @param fbid   String 機器識別碼
	 * @param lastsynctime  String 最後同步時間
	 * @param listrange  String 可不填，為所有資料
	 * @param mExecuteListener  動作完成通知
	 * 
	 */
	private void getFBSyncList(String fbid, String lastsynctime, String listrange, ExecuteListener mExecuteListener, int timeout){
		// Declared before the try because either branch below assigns it.
		String commandURL;
		// An empty listrange leaves that key out of the query. A null one throws
		// NullPointerException at equals before any request is made.
		try {
			/** 準備api網址**/
			if (listrange.equals(""))
				commandURL = String.format("https://service.example/tvservice_api/api/response.php?fbid=%s&lastsynctime=%s",
						URLEncoder.encode(fbid,"utf-8"), 
						URLEncoder.encode(lastsynctime,"utf-8"));
			else
				commandURL = String.format("https://service.example/tvservice_api/api/response.php?fbid=%s&lastsynctime=%s&listrange=%s",
						URLEncoder.encode(fbid,"utf-8"),
						URLEncoder.encode(lastsynctime,"utf-8"),
						URLEncoder.encode(listrange,"utf-8"));

			Log.d(TAG, commandURL);

			/** api執行開始**/
			String[] result = commandExecute(commandURL, "getFBSyncList");
			// Declared up front and assigned inside the loop. Each pass makes a fresh map, so list
			// entries share no state.
			int ResultCode;
			int FileCount;
			String Type;
			String FilePath;
			String FileSize;
			String MDate;
			String ThumbnailPath;
			HashMap<String, Object> hash;
			ArrayList<HashMap<String, Object>> fileList = new ArrayList<HashMap<String, Object>>();
			HashMap<String, Object> mHashMap = new HashMap<String, Object>();
			/** 得到回應**/
			if (result != null){
				if (result[0].equals("0x0001")){
					if (result[1] != null){
						try {
							JSONObject json = new JSONObject(result[1]); 
							// 取出ResultCode資料
							ResultCode = json.getInt("ResultCode");
							// 用ResultCode分類讀取
							switch (ResultCode) {
							// Case 1 is success. Every other ResultCode falls to default and is
							// reported as code 2.
							case 1:
								/** success 處理回應結果**/
								JSONObject getFBSyncListRsp = json.getJSONObject("getFBSyncListRsp");
								FileCount = getFBSyncListRsp.getInt("FileCount");
								JSONArray FileArray;
								JSONObject File;
								// FileCount drives the loop over FileList.File, and each file
								// keeps five Strings.
								if (FileCount > 0){
									JSONObject FileList = getFBSyncListRsp.getJSONObject("FileList");
									FileArray = FileList.getJSONArray("File");
									for (int i = 0; i < FileCount; i++){
										File = (JSONObject)FileArray.get(i);
										hash = new HashMap<String, Object>();
										Type = File.getString("Type");
										FilePath = File.getString("FilePath");
										FileSize = File.getString("FileSize");
										MDate = File.getString("MDate");
										ThumbnailPath = File.getString("ThumbnailPath");
										hash.put("Type", Type);
										hash.put("FilePath", FilePath);
										hash.put("FileSize", FileSize);
										hash.put("MDate", MDate);
										hash.put("ThumbnailPath", ThumbnailPath);
										fileList.add(hash);
									}
								}
								mHashMap.put("ResultCode", ResultCode);
								mHashMap.put("FileCount", FileCount);
								mHashMap.put("result", fileList);
								mExecuteListener.executeFinished(1, mHashMap);
								break;
							default:
								/** failure 處理回應失敗**/
								mHashMap.put("ResultCode", ResultCode);
								mExecuteListener.executeFinished(2, mHashMap);
								FAMIErrorMessage.showErrorCode(context, isShowError, isNeedIntent, ResultCode, "getFBSyncList");
								break;
							} 
						} catch (JSONException e){
							mExecuteListener.executeFinished(4, null);
							e.printStackTrace();
						}
					}	
					else{
						/** error 伺服器回應空資料**/
						mExecuteListener.executeFinished(5, null);
					}
				}
				else{
					/** error 伺服器回應代碼錯誤**/
					mExecuteListener.executeFinished(5, null);
				}
			}
			else{
				/** error 伺服器沒有回應**/
				mExecuteListener.executeFinished(5, null);
			}
		} catch (UnsupportedEncodingException e1) {
			/** error 編碼錯誤**/
			mExecuteListener.executeFinished(6, null);
			e1.printStackTrace();
		}
	}

	/**
	 * Forwards the message type with the stored timeout.
	 */
	public void getFAMINotification(String type, ExecuteListener mExecuteListener){
	getFAMINotification(type, mExecuteListener, timeout);
}

	/**
	 * 取得FAMI Mobile公告或版本訊息 
	 * @param type  String 訊息類型
	 * @param mExecuteListener  動作完成通知
	 */
	private void getFAMINotification(String type, ExecuteListener mExecuteListener, int timeout){
		// Fetches a message of the given type. Code 1 carries only the Info string next to
		// ResultCode.
		String commandURL;
		try {
			/** 準備api網址**/
			commandURL = String.format("https://service.example/tvservice_api/api/response.php?type=%s",
							URLEncoder.encode(type,"utf-8"));

			Log.d(TAG, commandURL);

			/** api執行開始**/
			String[] result = commandExecute(commandURL, "getFAMINotification");
			int ResultCode;
			HashMap<String, Object> mHashMap = new HashMap<String, Object>();
			/** 得到回應**/
			if (result != null){
				if (result[0].equals("0x0001")){
					if (result[1] != null){
						try {
							JSONObject json = new JSONObject(result[1]); 
							// 取出ResultCode資料
							ResultCode = json.getInt("ResultCode");
							// 用ResultCode分類讀取
							switch (ResultCode) {
							case 1:
								/** success 處理回應結果**/
								mHashMap.put("Info", json.getString("Info"));
								mHashMap.put("ResultCode", ResultCode);
								mExecuteListener.executeFinished(1, mHashMap);
								break;
							default:
								/** failure 處理回應失敗**/
								mHashMap.put("ResultCode", ResultCode);
								mExecuteListener.executeFinished(2, mHashMap);
								FAMIErrorMessage.showErrorCode(context, isShowError, isNeedIntent, ResultCode, "getFAMINotification");
								break;
							} 
						} catch (JSONException e){
							mExecuteListener.executeFinished(4, null);
							e.printStackTrace();
						}
					}	
					else{
						/** error 伺服器回應空資料**/
						mExecuteListener.executeFinished(5, null);
					}
				}
				else{
					/** error 伺服器回應代碼錯誤**/
					mExecuteListener.executeFinished(5, null);
				}
			}
			else{
				/** error 伺服器沒有回應**/
				mExecuteListener.executeFinished(5, null);
			}
		} catch (UnsupportedEncodingException e1) {
			/** error 編碼錯誤**/
			mExecuteListener.executeFinished(6, null);
			e1.printStackTrace();
		}
	}

	/**
	 * Forwards the board ID with the stored timeout.
	 */
	public void getFBDetail(String fbid, ExecuteListener mExecuteListener){
	getFBDetail(fbid, mExecuteListener, timeout);
}

	/**
	 * 取得單一FaceBox的資料 
	 * @param fbid  String 機器識別碼
	 * @param mExecuteListener  動作完成通知
	 */
	private void getFBDetail(String fbid, ExecuteListener mExecuteListener, int timeout){
		// Fetches one board's details. FBID is read with getInt and stored as an Integer,
		// TotalSpace and FreeSpace as Double, and the rest as Strings.
		String commandURL;
		try {
			/** 準備api網址**/
			commandURL = String.format("https://service.example/tvservice_api/api/response.php?fbid=%s",
							URLEncoder.encode(fbid,"utf-8"));

			Log.d(TAG, commandURL);

			/** api執行開始**/
			String[] result = commandExecute(commandURL, "getFBDetail");
			int ResultCode;
			HashMap<String, Object> mHashMap = new HashMap<String, Object>();
			/** 得到回應**/
			if (result != null){
				if (result[0].equals("0x0001")){
					if (result[1] != null){
						try {
							JSONObject json = new JSONObject(result[1]); 
							// 取出ResultCode資料
							ResultCode = json.getInt("ResultCode");
							// 用ResultCode分類讀取
							switch (ResultCode) {
							case 1:
								/** success 處理回應結果**/
								JSONObject getFBDetailRsp = json.getJSONObject("getFBDetailRsp"); 
								mHashMap.put("FBID", getFBDetailRsp.getInt("FBID"));
								mHashMap.put("FBName", getFBDetailRsp.getString("FBName"));
								mHashMap.put("FBCode", getFBDetailRsp.getString("FBCode"));
								mHashMap.put("PrefixPath", getFBDetailRsp.getString("PrefixPath"));
								mHashMap.put("FBAdminLoginID", getFBDetailRsp.getString("FBAdminLoginID")); 
								mHashMap.put("TotalSpace", getFBDetailRsp.getDouble("TotalSpace")); 
								mHashMap.put("FreeSpace", getFBDetailRsp.getDouble("FreeSpace")); 
								mHashMap.put("FBThumbnailPath", getFBDetailRsp.getString("FBThumbnailPath")); 
								mHashMap.put("QRThumbnailPath", getFBDetailRsp.getString("QRThumbnailPath")); 
								mHashMap.put("ResultCode", ResultCode);
								mExecuteListener.executeFinished(1, mHashMap);
								break;
							default:
								/** failure 處理回應失敗**/
								mHashMap.put("ResultCode", ResultCode);
								mExecuteListener.executeFinished(2, mHashMap);
								FAMIErrorMessage.showErrorCode(context, isShowError, isNeedIntent, ResultCode, "getFBDetail");
								break;
							} 
						} catch (JSONException e){
							mExecuteListener.executeFinished(4, null);
							e.printStackTrace();
						}
					}	
					else{
						/** error 伺服器回應空資料**/
						mExecuteListener.executeFinished(5, null);
					}
				}
				else{
					/** error 伺服器回應代碼錯誤**/
					mExecuteListener.executeFinished(5, null);
				}
			}
			else{
				/** error 伺服器沒有回應**/
				mExecuteListener.executeFinished(5, null);
			}
		} catch (UnsupportedEncodingException e1) {
			/** error 編碼錯誤**/
			mExecuteListener.executeFinished(6, null);
			e1.printStackTrace();
		}
	}


	/**
	 * Forwards board ID and the paging values with the stored timeout.
	 */
	public void getFBFavoriteList(
			String fbid, String start, String count, ExecuteListener mExecuteListener){
	getFBFavoriteList(fbid, start, count, mExecuteListener, timeout);
}

	private void getFBFavoriteList(
			String fbid, String start, String count, ExecuteListener mExecuteListener, int timeout){
		// Pages through a board's favorites with start and count. ReturnCount drives the loop and
		// TotalFileCount is passed on. The reply object is getFileListRsp, the same key
		// getFBFileList reads.
		String commandURL;
		try {
			/** 準備api網址**/
			commandURL = String.format(
					"https://service.example/tvservice_api/api/response.php?fbid=%s&start=%s&count=%s",
					URLEncoder.encode(fbid,"utf-8"), URLEncoder.encode(start,"utf-8"),URLEncoder.encode(count,"utf-8"));
			Log.d(TAG, commandURL);

			/** api執行開始**/
			String[] result = commandExecute(commandURL, "getFBFavoriteList");
			int ResultCode;
			int totalCount;
			int returnCount;
			String Path;
			String Size;
			String MDate;
			String MimetypeGroup;
			String Favorite;
			String ThumbnailPath;
			HashMap<String, Object> hash;
			ArrayList<HashMap<String, Object>> fileList = new ArrayList<HashMap<String, Object>>();
			HashMap<String, Object> mHashMap = new HashMap<String, Object>();
			/** 得到回應**/
			if (result != null){
				if (result[0].equals("0x0001")){
					if (result[1] != null){
						try {
							JSONObject json = new JSONObject(result[1]); 
							// 取出ResultCode資料
							ResultCode = json.getInt("ResultCode");
							// 用ResultCode分類讀取
							switch (ResultCode) {
							case 1:
								/** success 處理回應結果**/
								JSONObject getFileListRsp = json.getJSONObject("getFileListRsp");
								totalCount = getFileListRsp.getInt("TotalFileCount");
								returnCount = getFileListRsp.getInt("ReturnCount");
								JSONArray FileArray;
								JSONObject File;
								if (returnCount > 0){
									JSONObject FileList = getFileListRsp.getJSONObject("FileList");
									FileArray = FileList.getJSONArray("File");
									for (int i = 0; i < returnCount; i++){
										File = (JSONObject)FileArray.get(i);
										hash = new HashMap<String, Object>();
										Path = File.getString("Path");
										Size = File.getString("Size");
										MDate = File.getString("MDate");
										MimetypeGroup = File.getString("MimetypeGroup");
										Favorite = File.getString("Favorite");
										ThumbnailPath = File.getString("ThumbnailPath");
										hash.put("Path", Path);
										hash.put("Size", Size);
										hash.put("MDate", MDate);
										hash.put("MimetypeGroup", MimetypeGroup);
										hash.put("Favorite", Favorite);
										hash.put("ThumbnailPath", ThumbnailPath);
										fileList.add(hash);
									}
								}
								mHashMap.put("ResultCode", ResultCode);
								mHashMap.put("TotalFileCount", totalCount);
								mHashMap.put("ReturnCount", returnCount);
								mHashMap.put("result", fileList);
								mExecuteListener.executeFinished(1, mHashMap);
								break;
							default:
								/** failure 處理回應失敗**/
								mHashMap.put("ResultCode", ResultCode);
								mExecuteListener.executeFinished(2, mHashMap);
								FAMIErrorMessage.showErrorCode(context, isShowError, isNeedIntent, ResultCode, "getFBFavoriteList");
								break;
							} 
						} catch (JSONException e){
							mExecuteListener.executeFinished(4, null);
							e.printStackTrace();
						}
					}	
					else{
						/** error 伺服器回應空資料**/
						mExecuteListener.executeFinished(5, null);
					}
				}
				else{
					/** error 伺服器回應代碼錯誤**/
					mExecuteListener.executeFinished(5, null);
				}
			}
			else{
				/** error 伺服器沒有回應**/
				mExecuteListener.executeFinished(5, null);
			}
		} catch (UnsupportedEncodingException e1) {
			/** error 編碼錯誤**/
			mExecuteListener.executeFinished(6, null);
			e1.printStackTrace();
		}
	}

	/**
	 * Forwards board ID and path with the stored timeout.
	 */
	public void getFBFileDetail(String fbid, String path, ExecuteListener mExecuteListener){
	getFBFileDetail(fbid, path, mExecuteListener,timeout);
}
	/**
	 * 取得FaceBox檔案(影音圖理文件)的詳細資料 
	 * @param fbid  String 機器識別碼
	 * @param path   String 檔案路徑
	 * @param mExecuteListener  動作完成通知
	 * @param timeout   時間大小
	 */
	private void getFBFileDetail(String fbid, String path, ExecuteListener mExecuteListener, int timeout){
		// Fetches one file's details. The nested reply object is named getFBDetailRsp, the same
		// key getFBDetail reads, and AttendeesCount stays a String.
		String commandURL;
		try {
			/** 準備api網址**/
			commandURL = String.format("https://service.example/tvservice_api/api/response.php?fbid=%s&path=%s",
							URLEncoder.encode(fbid,"utf-8"), URLEncoder.encode(path,"utf-8"));

			Log.d(TAG, commandURL);

			/** api執行開始**/
			String[] result = commandExecute(commandURL, "getFBFileDetail");
			int ResultCode;
			HashMap<String, Object> mHashMap = new HashMap<String, Object>();
			/** 得到回應**/
			if (result != null){
				if (result[0].equals("0x0001")){
					if (result[1] != null){
						try {
							JSONObject json = new JSONObject(result[1]); 
							// 取出ResultCode資料
							ResultCode = json.getInt("ResultCode");
							// 用ResultCode分類讀取
							switch (ResultCode) {
							case 1:
								/** success 處理回應結果**/
								JSONObject getFBDetailRsp = json.getJSONObject("getFBDetailRsp"); 
								mHashMap.put("Path", getFBDetailRsp.getString("Path"));
								mHashMap.put("Size", getFBDetailRsp.getString("Size"));
								mHashMap.put("MDate", getFBDetailRsp.getString("MDate"));
								mHashMap.put("MineTypeGroup", getFBDetailRsp.getString("MineTypeGroup")); 
								mHashMap.put("Favorite", getFBDetailRsp.getString("Favorite")); 
								mHashMap.put("Story", getFBDetailRsp.getString("Story")); 
								mHashMap.put("AttendeesCount", getFBDetailRsp.getString("AttendeesCount")); 
								mHashMap.put("CreatedUser", getFBDetailRsp.getString("CreatedUser"));
								mHashMap.put("Latitude", getFBDetailRsp.getString("Latitude"));
								mHashMap.put("Longitude", getFBDetailRsp.getString("Longitude"));
								mHashMap.put("ThumbnailPath", getFBDetailRsp.getString("ThumbnailPath"));                               
								mHashMap.put("ResultCode", ResultCode);
								mExecuteListener.executeFinished(1, mHashMap);
								break;
							default:
								/** failure 處理回應失敗**/
								mHashMap.put("ResultCode", ResultCode);
								mExecuteListener.executeFinished(2, mHashMap);
								FAMIErrorMessage.showErrorCode(context, isShowError, isNeedIntent, ResultCode, "getFBFileDetail");
								break;
							} 
						} catch (JSONException e){
							mExecuteListener.executeFinished(4, null);
							e.printStackTrace();
						}
					}	
					else{
						/** error 伺服器回應空資料**/
						mExecuteListener.executeFinished(5, null);
					}
				}
				else{
					/** error 伺服器回應代碼錯誤**/
					mExecuteListener.executeFinished(5, null);
				}
			}
			else{
				/** error 伺服器沒有回應**/
				mExecuteListener.executeFinished(5, null);
			}
		} catch (UnsupportedEncodingException e1) {
			/** error 編碼錯誤**/
			mExecuteListener.executeFinished(6, null);
			e1.printStackTrace();
		}
	}
	
	/**
	 * Forwards board ID, login ID and new name with the stored timeout.
	 */
	public void updateFBName(String fbid, String loginid, String fbname, ExecuteListener mExecuteListener){
	updateFBName(fbid, loginid, fbname, mExecuteListener, timeout);
}

	/**
	 * 更改FaceBox的名字 
	 * @param fbid  String 機器識別碼
	 * @param loginid  String 登入ID
	 * @param fbname  String 名稱
	 * @param mExecuteListener  動作完成通知
	 * @param timeout  時間長短
	 */
	private void updateFBName(String fbid, String loginid, String fbname, ExecuteListener mExecuteListener, int timeout){
		// Renames a board. Only ResultCode comes back.
		String commandURL;
		try {
			/** 準備api網址**/
			commandURL = String.format("https://service.example/tvservice_api/api/response.php?fbid=%s&loginid=%s&fbname=%s",
					URLEncoder.encode(fbid,"utf-8"), 
					URLEncoder.encode(loginid,"utf-8"), 
					URLEncoder.encode(fbname,"utf-8"));

			Log.d(TAG, commandURL);

			/** api執行開始**/
			String[] result = commandExecute(commandURL, "updateFBName");
			int ResultCode;
			HashMap<String, Object> mHashMap = new HashMap<String, Object>();
			/** 得到回應**/
			if (result != null){
				if (result[0].equals("0x0001")){
					if (result[1] != null){
						try {
							JSONObject json = new JSONObject(result[1]);
							// 取出ResultCode資料
							ResultCode = json.getInt("ResultCode");
							// 用ResultCode分類讀取
							switch (ResultCode) {
							case 1:
								/** success 處理回應結果**/
								mHashMap.put("ResultCode", ResultCode);
								mExecuteListener.executeFinished(1, mHashMap);
								break;
							default:
								/** failure 處理回應失敗**/
								mHashMap.put("ResultCode", ResultCode);
								mExecuteListener.executeFinished(2, mHashMap);
								FAMIErrorMessage.showErrorCode(context, isShowError, isNeedIntent, ResultCode, "updateFBName");
								break;

							} 
						} catch (JSONException e){
							mExecuteListener.executeFinished(4, null);
							e.printStackTrace();
						}
					}	
					else{
						/** error 伺服器回應空資料**/
						mExecuteListener.executeFinished(5, null);
					}
				}
				else{
					/** error 伺服器回應代碼錯誤**/
					mExecuteListener.executeFinished(5, null);
				}
			}
			else{
				/** error 伺服器沒有回應**/
				mExecuteListener.executeFinished(5, null);
			}
		} catch (UnsupportedEncodingException e1) {
			/** error 編碼錯誤**/
			mExecuteListener.executeFinished(6, null);
			e1.printStackTrace();
		}
	}

	/**
	 * Forwards the six memo values with the stored timeout. Only text and attach may be null.
	 */
	public void createMemo(
			String fbid, String fno, String text, String source,
			String attach, String creator, ExecuteListener mExecuteListener){
	createMemo(fbid, fno, text, source, attach, creator, mExecuteListener,timeout);
}
	/**
	 * 在指定的目錄新增筆記
	 * @param fbid  String 機器識別碼
	 * @param fno  String 資料夾編號
	 * @param text  String 筆記內容
	 * @param source  String 筆記來源
	 * @param attach  String  附件內容
	 * @param creator  String 建立者
	 * @param mExecuteListener   動作完成通知
	 * @param timeout  時間長短
	 */
	private void createMemo(
			String fbid, String fno, String text, String source,
			String attach, String creator, ExecuteListener mExecuteListener, int timeout){
		String commandURL;
		// When both text and attach are present, the full six-key query is built. Otherwise only
		// the non-null ones are appended after fbid, fno and creator, and source is always added.
		// For example, text "hi" with a null attach gives "...&creator=c&text=hi&source=s". The
		// single & evaluates both null checks.
		try {
			/** 準備api網址**/
			if ((text != null)&(attach != null)) {
				commandURL = String.format("https://service.example/tvservice_api/api/response.php?fbid=%s&fno=%s&text=%s&source=%s&attach=%s&creator=%s",
						URLEncoder.encode(fbid,"utf-8"),
						URLEncoder.encode(fno,"utf-8"),
						URLEncoder.encode(text,"utf-8"),
						URLEncoder.encode(source,"utf-8"),
						URLEncoder.encode(attach,"utf-8"),
						URLEncoder.encode(creator,"utf-8"));
			} else {
				commandURL = String.format("https://service.example/tvservice_api/api/response.php?fbid=%s&fno=%s&creator=%s",
						URLEncoder.encode(fbid,"utf-8"),
						URLEncoder.encode(fno,"utf-8"),
						URLEncoder.encode(creator,"utf-8"));
				// A null source, fbid, fno or creator still throws NullPointerException during
				// encoding.
				commandURL += (text == null ? "" : "&text="+URLEncoder.encode(text,"utf-8")) +
						"&source="+URLEncoder.encode(source,"utf-8") +
						(attach == null ? "" : "&attach="+URLEncoder.encode(attach,"utf-8"));
			}

			Log.d(TAG, commandURL);

			/** api執行開始**/
			String[] result = commandExecute(commandURL, "createMemo");
			int ResultCode;
			HashMap<String, Object> mHashMap = new HashMap<String, Object>();
			/** 得到回應**/
			if (result != null){
				if (result[0].equals("0x0001")){
					if (result[1] != null){
						try {
							JSONObject json = new JSONObject(result[1]);
							// 取出ResultCode資料
							ResultCode = json.getInt("ResultCode");
							// 用ResultCode分類讀取
							switch (ResultCode) {
							case 1:
								/** success 處理回應結果**/
								mHashMap.put("MemoID", json.getString("MemoID"));
								mHashMap.put("MemoFolderPath", json.getString("MemoFolderPath")); 
								mHashMap.put("ThumbnailMemoFolderPath", json.getString("ThumbnailMemoFolderPath"));
								mHashMap.put("ResultCode", ResultCode);
								mExecuteListener.executeFinished(1, mHashMap);
								break;
							default:
								/** failure 處理回應失敗**/
								mHashMap.put("ResultCode", ResultCode);
								mExecuteListener.executeFinished(2, mHashMap);
								FAMIErrorMessage.showErrorCode(context, isShowError, isNeedIntent, ResultCode, "createMemo");
								break;
							} 
						} catch (JSONException e){
							mExecuteListener.executeFinished(4, null);
							e.printStackTrace();
						}
					}	
					else{
						/** error 伺服器回應空資料**/
						mExecuteListener.executeFinished(5, null);
					}
				}
				else{
					/** error 伺服器回應代碼錯誤**/
					mExecuteListener.executeFinished(5, null);
				}
			}
			else{
				/** error 伺服器沒有回應**/
				mExecuteListener.executeFinished(5, null);
			}
		} catch (UnsupportedEncodingException e1) {
			/** error 編碼錯誤**/
			mExecuteListener.executeFinished(6, null);
			e1.printStackTrace();
		}
	}

	/**
	 * Forwards board ID and the paging values with the stored timeout.
	 */
	public void getMemoList(String fbid, String start, String count, ExecuteListener mExecuteListener){
	getMemoList(fbid, start, count, mExecuteListener,timeout);
}
	/**
	 * 取得FaceBox筆記的清單
	 * @param fbid  String 機器識別碼
	 * @param start  String 起始清單
	 * @param count   String 清單總數
	 * @param mExecuteListener  動作完成通知
	 * @param timeout  時間長短
	 */
	private void getMemoList(String fbid, String start, String count, ExecuteListener mExecuteListener, int timeout){
		// Pages through memos with start and count. ReturnCount drives the loop and TotalCount is
		// passed on. Each memo keeps twelve Strings.
		String commandURL;
		try {
			/** 準備api網址**/
			commandURL = String.format("https://service.example/tvservice_api/api/response.php?fbid=%s&start=%s&count=%s",
					URLEncoder.encode(fbid,"utf-8"),
					URLEncoder.encode(start,"utf-8"),
					URLEncoder.encode(count,"utf-8"));

			Log.d(TAG, commandURL);

			/** api執行開始**/
			String[] result = commandExecute(commandURL, "getMemoList");
			int ResultCode;
			int totalCount;
			int returnCount;
			String MemoID;
			String FolderNo; 
			String MemoText;
			String Attach;
			String FileSize;
			String ThumbnailPath;
			String CreateUser;
			String NickName;
			String IDcolor;
			String IDpic;
			String LastUpdateTime;
			String MimeTypeGroup;
			HashMap<String, Object> hash;
			ArrayList<HashMap<String, Object>> fileList = new ArrayList<HashMap<String, Object>>();
			HashMap<String, Object> mHashMap = new HashMap<String, Object>();
			/** 得到回應**/
			if (result != null){
				if (result[0].equals("0x0001")){
					if (result[1] != null){
						try {
							JSONObject json = new JSONObject(result[1]); 
							// 取出ResultCode資料
							ResultCode = json.getInt("ResultCode");
							// 用ResultCode分類讀取
							switch (ResultCode) {
							case 1:
								/** success 處理回應結果**/
								JSONObject getMemoListRsp = json.getJSONObject("getMemoListRsp");
								totalCount = getMemoListRsp.getInt("TotalCount");
								returnCount = getMemoListRsp.getInt("ReturnCount"); 
								JSONArray MemoArray;
								JSONObject Memo;
								if (returnCount > 0){
									JSONObject MemoList = getMemoListRsp.getJSONObject("MemoList");
									MemoArray = MemoList.getJSONArray("Memo");
									for (int i = 0; i < returnCount; i++){
										Memo = (JSONObject)MemoArray.get(i);
										hash = new HashMap<String, Object>();
										MemoID = Memo.getString("MemoID");
										FolderNo = Memo.getString("FolderNo");
										MemoText = Memo.getString("MemoText");
										Attach = Memo.getString("Attach");
										FileSize = Memo.getString("FileSize");
										ThumbnailPath = Memo.getString("ThumbnailPath");
										CreateUser = Memo.getString("CreateUser");
										NickName = Memo.getString("NickName");
										IDcolor = Memo.getString("IDcolor");
										IDpic = Memo.getString("IDpic");
										LastUpdateTime = Memo.getString("LastUpdateTime");
										MimeTypeGroup = Memo.getString("MimeTypeGroup");
										hash.put("MemoID", MemoID);
										hash.put("FolderNo", FolderNo);
										hash.put("MemoText", MemoText);
										hash.put("Attach", Attach);
										hash.put("FileSize", FileSize);
										hash.put("ThumbnailPath", ThumbnailPath);
										hash.put("CreateUser", CreateUser);
										hash.put("NickName", NickName);
										hash.put("IDcolor", IDcolor);
										hash.put("IDpic", IDpic);
										hash.put("LastUpdateTime", LastUpdateTime);
										hash.put("MimeTypeGroup", MimeTypeGroup);
										fileList.add(hash);
									}
								}
								mHashMap.put("ResultCode", ResultCode);
								mHashMap.put("TotalCount", totalCount);
								mHashMap.put("ReturnCount", returnCount);
								mHashMap.put("result", fileList);
								mExecuteListener.executeFinished(1, mHashMap);
								break;
							default:
								/** failure 處理回應失敗**/
								mHashMap.put("ResultCode", ResultCode);
								mExecuteListener.executeFinished(2, mHashMap);
								FAMIErrorMessage.showErrorCode(context, isShowError, isNeedIntent, ResultCode, "getMemoList");
								break;
							} 
						} catch (JSONException e){
							mExecuteListener.executeFinished(4, null);
							e.printStackTrace();
						}
					}	
					else{
						/** error 伺服器回應空資料**/
						mExecuteListener.executeFinished(5, null);
					}
				}
				else{
					/** error 伺服器回應代碼錯誤**/
					mExecuteListener.executeFinished(5, null);
				}
			}
			else{
				/** error 伺服器沒有回應**/
				mExecuteListener.executeFinished(5, null);
			}
		} catch (UnsupportedEncodingException e1) {
			/** error 編碼錯誤**/
			mExecuteListener.executeFinished(6, null);
			e1.printStackTrace();
		}
	}

	/**
	 * Forwards board ID, memo ID and the three credential values with the stored timeout.
	 */
	public void delMemo(String fbid, String memoid, String AccessKeyId, String SecretAccessKey, String SessionToken, 
			ExecuteListener mExecuteListener) {
		delMemo(fbid, memoid, AccessKeyId, SecretAccessKey, SessionToken, mExecuteListener, timeout);
	}

	/**
	 * Deletes a memo using caller-supplied credentials, which go to the credential-carrying
	 * commandExecute without a timeout.
	 */
	private void delMemo(String fbid, String memoid, String AccessKeyId, String SecretAccessKey, String SessionToken, 
			ExecuteListener mExecuteListener, int timeout) {
		try {
			String commandURL = String.format(
					"https://vod.mediaportal.example/tvservice_api/api/response.php?fbid=%s&memoid=%s",
					URLEncoder.encode(fbid,"utf-8"),
					URLEncoder.encode(memoid,"utf-8"));
			Log.d(TAG, commandURL);
			String[] result = commandExecute(commandURL, "delMemo", AccessKeyId, SecretAccessKey, SessionToken);
			// 建立map紀錄結果
			HashMap<String, Object> mHashMap = new HashMap<String, Object>();

			if (result != null) {
				// The status and body are copied to locals before the checks. The outcomes match
				// the other methods.
				String resultBasis = result[0];
				String commandParams = result[1];
				
				if (resultBasis.equals("0x0001")) {
					if (commandParams != null) {
						try {
							JSONObject json = new JSONObject(commandParams);
							int ResultCode = json.getInt("ResultCode");
							if (ResultCode == 1)
							{
								mHashMap.put("ResultCode", ResultCode);
								mExecuteListener.executeFinished(1, mHashMap);
							} else {

								mHashMap.put("ResultCode", ResultCode);
								mExecuteListener.executeFinished(2, mHashMap);
								
								FAMIErrorMessage.showErrorCode(context,isShowError,isNeedIntent,ResultCode,"delMemo"); 
								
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
		} catch (UnsupportedEncodingException e) {
			mExecuteListener.executeFinished(6, null);
			e.printStackTrace();
		}
	}
	
	/**
	 * Forwards the six memo values with the stored timeout.
	 */
	public void updateMemo(String fbid,String memoid,String text,String source,String attach,String creator,
			ExecuteListener mExecuteListener) {
		updateMemo(fbid,memoid,text,source,attach,creator,mExecuteListener, timeout);
	}
	
	/**
	 * All six values are required here. Unlike createMemo, there is no way to leave text or attach
	 * out.
	 */
	private void updateMemo(String fbid,String memoid,String text,String source,String attach,String creator,
			ExecuteListener mExecuteListener, int timeout){
		
		try {
			String commandURL = String.format("https://vod.mediaportal.example/tvservice_api/api/response.php?fbid=%s&memoid=%s&text=%s"
							+ "&source=%s&attach=%s&creator=%s", URLEncoder.encode(fbid,"utf-8"),
							URLEncoder.encode(memoid,"utf-8"),URLEncoder.encode(text,"utf-8"),URLEncoder.encode(source,"utf-8"),
							URLEncoder.encode(attach,"utf-8"),URLEncoder.encode(creator,"utf-8"));
			Log.d(TAG, commandURL);
			String[] result = commandExecute(commandURL, "updateMemo");
			// 建立map紀錄結果
			HashMap<String, Object> mHashMap = new HashMap<String, Object>();

			if (result != null) {
				String resultBasis = result[0];
				String commandParams = result[1];
				if (resultBasis.equals("0x0001")) {
					if (commandParams != null) {

						try {
							JSONObject json = new JSONObject(commandParams);
							int ResultCode = json.getInt("ResultCode");
							if (ResultCode == 1)
							{
								mHashMap.put("ResultCode", ResultCode);
								mExecuteListener.executeFinished(1, mHashMap);
							} else {

								mHashMap.put("ResultCode", ResultCode);
								mExecuteListener.executeFinished(2, mHashMap);
								FAMIErrorMessage.showErrorCode(context,isShowError,isNeedIntent,ResultCode,"updateMemo"); 
								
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
		
		} catch (UnsupportedEncodingException e) {
			
			mExecuteListener.executeFinished(6, null);
			e.printStackTrace();
		}
	}
	
	/**
	 * Forwards the board code and expiry with the stored timeout.
	 */
	public void FBCodeLogin(String fbcode,String expiretime,
			ExecuteListener mExecuteListener) {
		FBCodeLogin(fbcode,expiretime,mExecuteListener, timeout);
	}
	
	/**
	 * Logs in to a board by its code, with an expiry sent as given. It returns board fields and
	 * storage credentials, all as Strings.
	 */
	private void FBCodeLogin(String fbcode,String expiretime,
			ExecuteListener mExecuteListener, int timeout){
		
		try {
			String commandURL = String.format("https://vod.mediaportal.example/tvservice_api/api/response.php?fbcode=%s&expiretime=%s",
							URLEncoder.encode(fbcode,"utf-8"),URLEncoder.encode(expiretime,"utf-8"));
			Log.d(TAG, commandURL);
			String[] result = commandExecute(commandURL, "FBCodeLogin");
			// 建立map紀錄結果
			HashMap<String, Object> mHashMap = new HashMap<String, Object>();

			if (result != null) {
				String resultBasis = result[0];
				String commandParams = result[1];
				if (resultBasis.equals("0x0001")) {
					if (commandParams != null) {

						try {
							JSONObject json = new JSONObject(commandParams);
							int ResultCode = json.getInt("ResultCode");
							if (ResultCode == 1)
							{
								
								JSONObject getFBCodeLoginRsp = json.getJSONObject("getFBCodeLoginRsp");
								
								mHashMap.put("FBID", getFBCodeLoginRsp.getString("FBID"));
								mHashMap.put("FBName", getFBCodeLoginRsp.getString("FBName"));
								mHashMap.put("FBCode", getFBCodeLoginRsp.getString("FBCode"));
								mHashMap.put("PrefixPath", getFBCodeLoginRsp.getString("PrefixPath"));
								// FBTotalSpace and FBFreeSpace are Strings here, while getFBDetail
								// stores Double under TotalSpace and FreeSpace.
								mHashMap.put("FBTotalSpace", getFBCodeLoginRsp.getString("FBTotalSpace"));
								mHashMap.put("FBFreeSpace", getFBCodeLoginRsp.getString("FBFreeSpace"));
								
								mHashMap.put("SessionToken", getFBCodeLoginRsp.getString("SessionToken"));
								mHashMap.put("AccessKeyId", getFBCodeLoginRsp.getString("AccessKeyId"));
								mHashMap.put("SecretAccessKey", getFBCodeLoginRsp.getString("SecretAccessKey"));
								mHashMap.put("BucketName", getFBCodeLoginRsp.getString("BucketName"));
								mHashMap.put("Expiredate", getFBCodeLoginRsp.getString("Expiredate"));
								mHashMap.put("ResultCode", ResultCode);
								mExecuteListener.executeFinished(1, mHashMap);
								
								
							} else {

								mHashMap.put("ResultCode", ResultCode);
								mExecuteListener.executeFinished(2, mHashMap);
								FAMIErrorMessage.showErrorCode(context,isShowError,isNeedIntent,ResultCode,"FBCodeLogin"); 
								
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
		
		} catch (UnsupportedEncodingException e) {
			
			mExecuteListener.executeFinished(6, null);
			e.printStackTrace();
		}
	}
	
	/**
	 * Forwards the six link values with the stored timeout.
	 */
	public void renewLinked(String fbid,String loginid,String linktype,String account,String pwd,String albumid,
			ExecuteListener mExecuteListener) {
		renewLinked(fbid,loginid,linktype,account,pwd,albumid,mExecuteListener, timeout);
	}
	
	/**
	 * Renews an external album link for a board and login, using an account, password and album
	 * ID. Only ResultCode comes back.
	 */
	private void renewLinked(String fbid,String loginid,String linktype,String account,String pwd,String albumid,
			ExecuteListener mExecuteListener, int timeout){
		
		try {
			// The logged text ends just before "&pwd=". Encoding turns any '&' inside earlier
			// values into %26, so the first "&pwd=" is the real key. For example,
			// "...&account=me&pwd=x&albumid=3" is logged as "...&account=me".
			String commandURL = String.format("https://vod.mediaportal.example/tvservice_api/api/response.php?fbid=%s&loginid=%s&linktype=%s"
							+ "&account=%s&pwd=%s&albumid=%s", URLEncoder.encode(fbid,"utf-8"),
							URLEncoder.encode(loginid,"utf-8"),URLEncoder.encode(linktype,"utf-8"),URLEncoder.encode(account,"utf-8"),
							URLEncoder.encode(pwd,"utf-8"),URLEncoder.encode(albumid,"utf-8"));
			// 記錄時不輸出密碼
			Log.d(TAG, commandURL.substring(0, commandURL.indexOf("&pwd=")));
			String[] result = commandExecute(commandURL, "renewLinked");
			// 建立map紀錄結果
			HashMap<String, Object> mHashMap = new HashMap<String, Object>();

			if (result != null) {
				String resultBasis = result[0];
				String commandParams = result[1];
				
				if (resultBasis.equals("0x0001")) {
					if (commandParams != null) {

						try {
							JSONObject json = new JSONObject(commandParams);
							int ResultCode = json.getInt("ResultCode");
							if (ResultCode == 1)
							{
								mHashMap.put("ResultCode", ResultCode);
								mExecuteListener.executeFinished(1, mHashMap);
							} else {

								mHashMap.put("ResultCode", ResultCode);
								mExecuteListener.executeFinished(2, mHashMap);
								FAMIErrorMessage.showErrorCode(context,isShowError,isNeedIntent,ResultCode,"renewLinked"); 
								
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
		
		} catch (UnsupportedEncodingException e) {
			
			mExecuteListener.executeFinished(6, null);
			e.printStackTrace();
		}
	}
	
	/**
	 * Forwards board ID, login ID, link type and account with the stored timeout.
	 */
	public void getOuterAlbumList(String fbid,String loginid,String linktype,String account, 
			ExecuteListener mExecuteListener) {
		getOuterAlbumList(fbid,loginid,linktype,account,mExecuteListener, timeout);
	}
	
	/**
	 * Lists the albums on a linked account. The nested reply key is "getOuterAlbumList", with no
	 * Rsp suffix, and each album becomes a map holding AlbumID only.
	 */
	private void getOuterAlbumList(String fbid,String loginid,String linktype,String account, 
			ExecuteListener mExecuteListener, int timeout){
		
		try {
			String commandURL = String.format("https://vod.mediaportal.example/tvservice_api/api/response.php?fbid=%s&loginid=%s&linktype=%s"
							+ "&account=%s", URLEncoder.encode(fbid,"utf-8"),
							URLEncoder.encode(loginid,"utf-8"),URLEncoder.encode(linktype,"utf-8"),URLEncoder.encode(account,"utf-8"));
			Log.d(TAG, commandURL);
			String[] result = commandExecute(commandURL, "getOuterAlbumList");
			// 建立map紀錄結果
			HashMap<String, Object> mHashMap = new HashMap<String, Object>();
			// 建立ArrayList紀錄結果
			ArrayList<HashMap<String, Object>> fileList = new ArrayList<HashMap<String, Object>>();

			if (result != null) {
				String resultBasis = result[0];
				String commandParams = result[1];
				
				if (resultBasis.equals("0x0001")) {
					if (commandParams != null) {

						try {
							JSONObject json = new JSONObject(commandParams);
							int ResultCode = json.getInt("ResultCode");
							if (ResultCode == 1)
							{
								
								JSONObject getOuterAlbumList = json.getJSONObject("getOuterAlbumList");
								mHashMap.put("LinkType", getOuterAlbumList.getString("LinkType"));
								mHashMap.put("LinkAccount", getOuterAlbumList.getString("LinkAccount"));

								int AlbumCount = getOuterAlbumList.getInt("AlbumCount");
								
								if(AlbumCount>0){
									JSONObject AlbumList = getOuterAlbumList.getJSONObject("AlbumList");
									
									JSONArray AlbumsArray = AlbumList.getJSONArray("Albums");
									
									for(int i=0;i<AlbumCount;i++){
										JSONObject Albums = (JSONObject) AlbumsArray.get(i);
										
										HashMap<String, Object> hash = new HashMap<String, Object>();
										hash.put("AlbumID", Albums.getString("AlbumID"));
										
										fileList.add(hash);
									}
								}
								mHashMap.put("AlbumCount", AlbumCount);
								
								mHashMap.put("result", fileList);
								mHashMap.put("ResultCode", ResultCode);
								mExecuteListener.executeFinished(1, mHashMap);
							} else {

								mHashMap.put("ResultCode", ResultCode);
								mExecuteListener.executeFinished(2, mHashMap);
								
								FAMIErrorMessage.showErrorCode(context,isShowError,isNeedIntent,ResultCode,"getOuterAlbumList"); 
								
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
		
		} catch (UnsupportedEncodingException e) {
			
			mExecuteListener.executeFinished(6, null);
			e.printStackTrace();
		}
	}
	
	/**
	 * Forwards board ID and search text with the stored timeout.
	 */
	public void getFBSearchResult(String fbid,String search,
			ExecuteListener mExecuteListener) {
		getFBSearchResult(fbid,search,mExecuteListener, timeout);
	}
	
	/**
	 * Searches a board for a string. ReturnCount drives the loop, and each hit keeps seven
	 * Strings, including Type and ID.
	 */
	private void getFBSearchResult(String fbid,String search,
			ExecuteListener mExecuteListener, int timeout){
		
		try {
			String commandURL = String.format(
					"https://vod.mediaportal.example/tvservice_api/api/response.php?fbid=%s&search=%s",
					URLEncoder.encode(fbid,"utf-8"),
					URLEncoder.encode(search,"utf-8"));
			Log.d(TAG, commandURL);
			String[] result = commandExecute(commandURL, "getFBSearchResult");

			// 建立ArrayList紀錄結果
			ArrayList<HashMap<String, Object>> fileList = new ArrayList<HashMap<String, Object>>();
			// 建立map紀錄結果
			HashMap<String, Object> mHashMap = new HashMap<String, Object>();

			if (result != null) {
				String resultBasis = result[0];
				String commandParams = result[1];
				
				if (resultBasis.equals("0x0001")) {
					if (commandParams != null) {

						try {
							JSONObject json = new JSONObject(commandParams);
							int ResultCode = json.getInt("ResultCode");
							if (ResultCode == 1)
							{
								JSONObject getFBSearchResultRsp = json.getJSONObject("getFBSearchResultRsp");
								
								int returnCount = getFBSearchResultRsp.getInt("ReturnCount");
								
								if(returnCount>0){
									JSONObject SearchResultList = getFBSearchResultRsp.getJSONObject("SearchResultList");
									
									JSONArray SearchResultArray = SearchResultList.getJSONArray("SearchResult");
								
									for(int i=0;i<returnCount;i++){
										JSONObject SearchResult = (JSONObject) SearchResultArray.get(i);
										
										HashMap<String, Object> hash = new HashMap<String, Object>();
										hash.put("Type", SearchResult.getString("Type"));
										hash.put("ID", SearchResult.getString("ID"));
										hash.put("Title", SearchResult.getString("Title"));
										hash.put("Content", SearchResult.getString("Content"));
										hash.put("LastUpdateDate", SearchResult.getString("LastUpdateDate"));
										hash.put("Size", SearchResult.getString("Size"));
										hash.put("ThumbnailPath", SearchResult.getString("ThumbnailPath"));
										fileList.add(hash);
									}
								}
								mHashMap.put("ResultCode", ResultCode);
								mHashMap.put("ReturnCount", returnCount);
								mHashMap.put("result", fileList);
								mExecuteListener.executeFinished(1, mHashMap);
							} else {

								mHashMap.put("ResultCode", ResultCode);
								mExecuteListener.executeFinished(2, mHashMap);
								FAMIErrorMessage.showErrorCode(context,isShowError,isNeedIntent,ResultCode,"getFBSearchResult"); 
								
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
		
		} catch (UnsupportedEncodingException e) {
			
			mExecuteListener.executeFinished(6, null);
			e.printStackTrace();
		}
	}
	
	/**
	 * Forwards the board ID with the stored timeout.
	 */
	public void getOnlineLinkedList(String fbid,
			ExecuteListener mExecuteListener) {
		getOnlineLinkedList(fbid,mExecuteListener, timeout);
	}
	
	/**
	 * Lists a board's linked accounts. The wrapper key is spelled "OnlineLinkedist", and each
	 * entry's LinkPassword is passed to listeners as received.
	 */
	private void getOnlineLinkedList(String fbid,
			ExecuteListener mExecuteListener, int timeout){
		
		try {
			String commandURL = String.format(
					"https://vod.mediaportal.example/tvservice_api/api/response.php?fbid=%s",
					URLEncoder.encode(fbid,"utf-8"));
			Log.d(TAG, commandURL);
			String[] result = commandExecute(commandURL, "getOnlineLinkedList");

			// 建立ArrayList紀錄結果
			ArrayList<HashMap<String, Object>> fileList = new ArrayList<HashMap<String, Object>>();
			// 建立map紀錄結果
			HashMap<String, Object> mHashMap = new HashMap<String, Object>();

			if (result != null) {
				String resultBasis = result[0];
				String commandParams = result[1];
				
				if (resultBasis.equals("0x0001")) {
					if (commandParams != null) {

						try {
							JSONObject json = new JSONObject(commandParams);
							int ResultCode = json.getInt("ResultCode");
							if (ResultCode == 1)
							{
								JSONObject getOnlineLinkedListRsp = json.getJSONObject("getOnlineLinkedListRsp");
								
								int returnCount = getOnlineLinkedListRsp.getInt("ReturnCount");
								
								if(returnCount>0){
									JSONObject OnlineLinkedist = getOnlineLinkedListRsp.getJSONObject("OnlineLinkedist");
									
									JSONArray OnlineLinkedArray = OnlineLinkedist.getJSONArray("OnlineLinked");
								
									for(int i=0;i<returnCount;i++){
										JSONObject SearchResult = (JSONObject) OnlineLinkedArray.get(i);
										
										HashMap<String, Object> hash = new HashMap<String, Object>();
										hash.put("LoginID", SearchResult.getString("LoginID"));
										hash.put("LinkAccount", SearchResult.getString("LinkAccount"));
										hash.put("LinkType", SearchResult.getString("LinkType"));
										hash.put("LinkPassword", SearchResult.getString("LinkPassword"));
										
										fileList.add(hash);
									}
								}
								mHashMap.put("ResultCode", ResultCode);
								mHashMap.put("ReturnCount", returnCount);
								mHashMap.put("result", fileList);
								mExecuteListener.executeFinished(1, mHashMap);
							} else {

								mHashMap.put("ResultCode", ResultCode);
								mExecuteListener.executeFinished(2, mHashMap);
								FAMIErrorMessage.showErrorCode(context,isShowError,isNeedIntent,ResultCode,"getOnlineLinkedList"); 
								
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
		
		} catch (UnsupportedEncodingException e) {
			
			mExecuteListener.executeFinished(6, null);
			e.printStackTrace();
		}
	}
	
	/**
	 * Forwards board ID, login ID and language with the stored timeout.
	 */
	public void freezeFB(String fbid,String loginid,String language,
			ExecuteListener mExecuteListener) {
		freezeFB(fbid,loginid,language,mExecuteListener, timeout);
	}
	
	/**
	 * Sends fbid and loginid in the query. language goes to the language-taking commandExecute
	 * instead.
	 */
	private void freezeFB(String fbid,String loginid,String language,
			ExecuteListener mExecuteListener, int timeout){
		
		try {
			String commandURL = String.format("https://vod.mediaportal.example/tvservice_api/api/response.php?fbid=%s&loginid=%s",
					URLEncoder.encode(fbid,"utf-8"),URLEncoder.encode(loginid,"utf-8"));
			Log.d(TAG, commandURL);
			String[] result = commandExecute(commandURL, "freezeFB", language);
			// 建立map紀錄結果
			HashMap<String, Object> mHashMap = new HashMap<String, Object>();

			if (result != null) {
				String resultBasis = result[0];
				String commandParams = result[1];
				
				if (resultBasis.equals("0x0001")) {
					if (commandParams != null) {

						try {
							JSONObject json = new JSONObject(commandParams);
							int ResultCode = json.getInt("ResultCode");
							if (ResultCode == 1)
							{
								mHashMap.put("ResultCode", ResultCode);
								mExecuteListener.executeFinished(1, mHashMap);
							} else {

								mHashMap.put("ResultCode", ResultCode);
								mExecuteListener.executeFinished(2, mHashMap);
								FAMIErrorMessage.showErrorCode(context,isShowError,isNeedIntent,ResultCode,"freezeFB"); 
								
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
		
		} catch (UnsupportedEncodingException e) {
			mExecuteListener.executeFinished(6, null);
			e.printStackTrace();
		}
	}
	
	/**
	 * 用fbid與memoid取得備忘錄資料<br>
	 * 
	 * @param fbid
	 * @param memoid
	 * @param mExecuteListener
	 */
	public void getMemo(String fbid,String memoid,
			ExecuteListener mExecuteListener) {
		getMemo(fbid,memoid,mExecuteListener, timeout);
	}

	/**
	 * getMemo API
	 *
	 * @param fbid group id
	 * @param memoid memo id
	 * @param mExecuteListener ExecuteListener
	 */
	private void getMemo(String fbid, String memoid,
			final ExecuteListener mExecuteListener, int timeout) {
		// Fetches one memo. Its fields sit two levels deep, under getMemoRsp and then Memo.
		try {
			String commandURL = String
					.format(
							"https://tv.example/tvservice_api/api/response.php?fbid=%s&memoid=%s",
							URLEncoder.encode(fbid, "utf-8"), URLEncoder.encode(
									memoid, "utf-8"));
			Log.d(TAG, commandURL);
			String[] result = this.commandExecute(commandURL, "getMemo");

			HashMap<String, Object> mHashMap = new HashMap<String, Object>();
			if (null != result) {
				if (result[0].equals("0x0001")) {
					if (result[1] != null) {
						try {
							JSONObject json = new JSONObject(result[1]);
							int ResultCode = json.getInt("ResultCode");
							if (ResultCode == 1) { // success

								JSONObject getMemoRsp = json
										.getJSONObject("getMemoRsp");
								JSONObject Memo = getMemoRsp
										.getJSONObject("Memo");

								mHashMap.put("MemoID", Memo.getString("MemoID"));
								mHashMap.put("MemoText", Memo
										.getString("MemoText"));
								mHashMap.put("Attach",
										Memo.getString("Attach"));
								mHashMap.put("MimeTypeGroup", Memo
										.getString("MimeTypeGroup"));
								mHashMap.put("ThumbnailPath", Memo
										.getString("ThumbnailPath"));
								mHashMap.put("CreateUser", Memo
										.getString("CreateUser"));
								mHashMap.put("LastUpdateTime", Memo
										.getString("LastUpdateTime"));
								mHashMap.put("FileSize", Memo
										.getString("FileSize"));
								// Code 1 carries the eight memo Strings and ResultCode.
								mHashMap.put("ResultCode", ResultCode);

								mExecuteListener.executeFinished(1, mHashMap);

							} else {

								mHashMap.put("ResultCode", ResultCode);
								mExecuteListener.executeFinished(2, mHashMap);

								// showErrorCode
								FAMIErrorMessage.showErrorCode(context,
										isShowError, isNeedIntent, ResultCode,
										"getMemo");

							}
						} catch (JSONException e) {
							mExecuteListener.executeFinished(4, null);
							e.printStackTrace();
						}
					} else {
						// error - cant get result
						mExecuteListener.executeFinished(5, null);
					}
				} else {
					// error - cant get result
					mExecuteListener.executeFinished(5, null);
				}
			} else {
				// error - cant get result
				mExecuteListener.executeFinished(5, null);
			}
		} catch (UnsupportedEncodingException e) {
			mExecuteListener.executeFinished(6, null);
			e.printStackTrace();
		}

	}

	/**
	 * CalendarCounter API
	 *
	 */
	public void CalendarCounter(String fbid, String range, String memberid,
			String sdate, String edate, final ExecuteListener mExecuteListener) {
		// Forwards the five range values with the stored timeout.
		CalendarCounter(fbid, range, memberid, sdate, edate,
				mExecuteListener, timeout);
	}

	/**
	 * Counts calendar entries over a range. It reads the same getCalendarListRsp key as
	 * getCalendarList, but uses ReturnCount and keeps only Summary and Date for each entry.
	 */
	private void CalendarCounter(String fbid, String range, String memberid,
			String sdate, String edate,
			final ExecuteListener mExecuteListener, int timeout) {
		try {
			String commandURL = String
					.format(
							"https://tv.example/tvservice_api/api/response.php?fbid=%s&range=%s&memberid=%s&sdate=%s&edate=%s",
							URLEncoder.encode(fbid, "utf-8"), URLEncoder.encode(
									range, "utf-8"), URLEncoder.encode(memberid,
									"utf-8"), URLEncoder.encode(sdate, "utf-8"),
							URLEncoder.encode(edate, "utf-8"));
			Log.d(TAG, commandURL);

			String[] result = this
					.commandExecute(commandURL, "CalendarCounter");
			ArrayList<HashMap<String, Object>> fileList = new ArrayList<HashMap<String, Object>>();
			HashMap<String, Object> mHashMap = new HashMap<String, Object>();
			if (null != result) {
				if (result[0].equals("0x0001")) {
					if (result[1] != null) {
						try {
							JSONObject json = new JSONObject(result[1]);
							int ResultCode = json.getInt("ResultCode");
							if (ResultCode == 1) { // success

								JSONObject getCalendarListRsp = json
										.getJSONObject("getCalendarListRsp");
								int returnCount = getCalendarListRsp
										.getInt("ReturnCount");
								if (returnCount > 0) {
									JSONObject CalendarList = getCalendarListRsp
											.getJSONObject("CalendarList");

									JSONArray CalendarArray = CalendarList
											.getJSONArray("Calendar");
									// Get Calendar
									for (int i = 0; i < returnCount; i++) {
										JSONObject Calendar = (JSONObject) CalendarArray
												.get(i);
										HashMap<String, Object> hash = new HashMap<String, Object>();
										hash.put("Summary", Calendar
												.getString("Summary"));
										hash.put("Date", Calendar
												.getString("Date"));
										// Add to arraylist
										fileList.add(hash);
									}
								}
								mHashMap.put("ResultCode", ResultCode);
								mHashMap.put("ReturnCount", returnCount);
								mHashMap.put("result", fileList);
								mExecuteListener.executeFinished(1, mHashMap);

							} else {

								mHashMap.put("ResultCode", ResultCode);
								mExecuteListener.executeFinished(2, mHashMap);

								// showErrorCode
								FAMIErrorMessage.showErrorCode(context,
										isShowError, isNeedIntent, ResultCode,
										"CalendarCounter");

							}
						} catch (JSONException e) {
							mExecuteListener.executeFinished(4, null);
							e.printStackTrace();
						}
					} else {
						// error - cant get result
						mExecuteListener.executeFinished(5, null);
					}
				} else {
					// error - cant get result
					mExecuteListener.executeFinished(5, null);
				}
			} else {
				// error - cant get result
				mExecuteListener.executeFinished(5, null);
			}
		} catch (UnsupportedEncodingException e) {
			mExecuteListener.executeFinished(6, null);
			e.printStackTrace();
		}

	}

	/**
	 * getFBFolderImg API
	 *
	 */
	public void getFBFolderImg(String fbid, String folders,
			final ExecuteListener mExecuteListener) {
		// Forwards board ID and folders with the stored timeout.
		getFBFolderImg(fbid, folders, mExecuteListener, timeout);
	}

	/**
	 * Lists image folders. folders is one string, sent as given. ReturnCount drives the loop over
	 * FolderList.Folder.
	 */
	private void getFBFolderImg(String fbid, String folders,
			final ExecuteListener mExecuteListener, int timeout) {
		try {
			String commandURL = String
					.format(
							"https://tv.example/tvservice_api/api/response.php?fbid=%s&folders=%s",
							URLEncoder.encode(fbid, "utf-8"), URLEncoder
									.encode(folders, "utf-8"));
			Log.d(TAG, commandURL);

			String[] result = this
					.commandExecute(commandURL, "getFBFolderImg");
			ArrayList<HashMap<String, Object>> fileList = new ArrayList<HashMap<String, Object>>();
			HashMap<String, Object> mHashMap = new HashMap<String, Object>();
			if (null != result) {
				if (result[0].equals("0x0001")) {
					if (result[1] != null) {
						try {
							JSONObject json = new JSONObject(result[1]);
							int ResultCode = json.getInt("ResultCode");
							if (ResultCode == 1) { // success

								JSONObject getFBFolderImgRsp = json
										.getJSONObject("getFBFolderImgRsp");
								int returnCount = getFBFolderImgRsp
										.getInt("ReturnCount");
								if (returnCount > 0) {
									JSONObject FolderList = getFBFolderImgRsp
											.getJSONObject("FolderList");

									JSONArray FolderArray = FolderList
											.getJSONArray("Folder");
									// Get Folder
									for (int i = 0; i < returnCount; i++) {
										JSONObject Folder = (JSONObject) FolderArray
												.get(i);
										HashMap<String, Object> hash = new HashMap<String, Object>();
										hash.put("FolderName", Folder
												.getString("FolderName"));
										hash.put("FolderPath", Folder
												.getString("FolderPath"));
										hash.put("ImgCount", Folder
												.getString("ImgCount"));
										hash.put("ThumbnailPath", Folder
												.getString("ThumbnailPath"));
										hash.put("MDate", Folder
												.getString("MDate"));

										// Add to arraylist
										fileList.add(hash);
									}
								}
								mHashMap.put("ResultCode", ResultCode);
								mHashMap.put("ReturnCount", returnCount);
								mHashMap.put("result", fileList);
								mExecuteListener.executeFinished(1, mHashMap);

							} else {

								mHashMap.put("ResultCode", ResultCode);
								mExecuteListener.executeFinished(2, mHashMap);

								// showErrorCode
								FAMIErrorMessage.showErrorCode(context,
										isShowError, isNeedIntent, ResultCode,
										"getFBFolderImg");
							}
						} catch (JSONException e) {
							mExecuteListener.executeFinished(4, null);
							e.printStackTrace();
						}
					} else {
						// error - cant get result
						mExecuteListener.executeFinished(5, null);
					}
				} else {
					// error - cant get result
					mExecuteListener.executeFinished(5, null);
				}
			} else {
				// error - cant get result
				mExecuteListener.executeFinished(5, null);
			}
		} catch (UnsupportedEncodingException e) {
			mExecuteListener.executeFinished(6, null);
			e.printStackTrace();
		}
	}

	/**
	 * getFBNotificationList API
	 *
	 */
	public void getFBNotificationList(String fbid, String reqtime,
			final ExecuteListener mExecuteListener) {
		// Forwards board ID and request time with the stored timeout.
		getFBNotificationList(fbid, reqtime, mExecuteListener, timeout);
	}

	/**
	 * Lists board notifications for reqtime. Each notification keeps thirteen Strings plus a
	 * parsed FilesList.
	 */
	private void getFBNotificationList(String fbid, String reqtime,
			final ExecuteListener mExecuteListener, int timeout) {
		try {
			String commandURL = String
					.format(
							"https://tv.example/tvservice_api/api/response.php?fbid=%s&reqtime=%s",
							URLEncoder.encode(fbid, "utf-8"), URLEncoder
									.encode(reqtime, "utf-8"));
			Log.d(TAG, commandURL);

			String[] result = this.commandExecute(commandURL,
					"getFBNotificationList");
			ArrayList<HashMap<String, Object>> fileList = new ArrayList<HashMap<String, Object>>();
			HashMap<String, Object> mHashMap = new HashMap<String, Object>();
			if (null != result) {
				if (result[0].equals("0x0001")) {
					if (result[1] != null) {
						try {
							JSONObject json = new JSONObject(result[1]);
							int ResultCode = json.getInt("ResultCode");
							if (ResultCode == 1) { // success

								JSONObject getFBNotificationListRsp = json
										.getJSONObject("getFBNotificationListRsp");
								int ReturnCount = getFBNotificationListRsp
										.getInt("ReturnCount");
								if (ReturnCount > 0) {
									JSONObject FBNotificationList = getFBNotificationListRsp
											.getJSONObject("FBNotificationList");

									JSONArray NotificationArray = FBNotificationList
											.getJSONArray("Notification");
									// Get Notification
									for (int i = 0; i < ReturnCount; i++) {
										JSONObject Notification = (JSONObject) NotificationArray
												.get(i);
										HashMap<String, Object> hash = new HashMap<String, Object>();
										hash.put("NotifyID", Notification
												.getString("NotifyID"));
										hash.put("NotifyType", Notification
												.getString("NotifyType"));
										hash.put("Title", Notification
												.getString("Title"));
										hash.put("LinkID", Notification
												.getString("LinkID"));
										hash.put("StartTime", Notification
												.getString("StartTime"));
										hash.put("EndTime", Notification
												.getString("EndTime"));
										hash.put("DueDate", Notification
												.getString("DueDate"));
										hash.put("CreateTime", Notification
												.getString("CreateTime"));
										hash.put("NickName", Notification
												.getString("NickName"));
										hash.put("CreateUser", Notification
												.getString("CreateUser"));
										hash.put("IDcolor", Notification
												.getString("IDcolor"));
										hash.put("FBIDpic", Notification
												.getString("FBIDpic"));
										hash.put("CombineTime", Notification
												.getString("CombineTime"));

										// FilesList is first stored as the text that getString
										// gives, then replaced by the parsed list below. On
										// success, listeners therefore find an ArrayList under
										// this key.
										hash.put("FilesList", Notification
												.getString("FilesList"));

										JSONArray FilesListArray = Notification
												.getJSONArray("FilesList");
										ArrayList<HashMap<String, Object>> FileList = new ArrayList<HashMap<String, Object>>();

										if (null != FilesListArray) {
											// The inner files loop follows the array's own length,
											// not a count field.
											for (int j = 0; j < FilesListArray
													.length(); j++) {
												HashMap<String, Object> FileListHash = new HashMap<String, Object>();
												JSONObject File = (JSONObject) FilesListArray
														.get(j);
												FileListHash.put(
														"MimeTypeGroup", File
																.getString("MimeTypeGroup"));
												FileListHash.put("FilePath",
														File
																.getString("FilePath"));
												FileListHash
														.put("ThumbnailPath",
																File
																		.getString("ThumbnailPath"));
												FileListHash.put("MDate", File
														.getString("MDate"));
												FileListHash.put("FileSize",
														File
																.getString("FileSize"));
												FileList.add(FileListHash);
											}
										}
										hash.put("FilesList", FileList);
										// Add to arraylist
										fileList.add(hash);
									}
								}
								mHashMap.put("ResultCode", ResultCode);
								mHashMap.put("ReturnCount", ReturnCount);
								mHashMap.put("result", fileList);
								mExecuteListener.executeFinished(1, mHashMap);

							} else {

								mHashMap.put("ResultCode", ResultCode);
								mExecuteListener.executeFinished(2, mHashMap);

								// showErrorCode
								FAMIErrorMessage.showErrorCode(context,
										isShowError, isNeedIntent, ResultCode,
										"getFBNotificationList");
							}
						} catch (JSONException e) {
							mExecuteListener.executeFinished(4, null);
							e.printStackTrace();
						}
					} else {
						// error - cant get result
						mExecuteListener.executeFinished(5, null);
					}
				} else {
					// error - cant get result
					mExecuteListener.executeFinished(5, null);
				}
			} else {
				// error - cant get result
				mExecuteListener.executeFinished(5, null);
			}
		} catch (UnsupportedEncodingException e) {
			mExecuteListener.executeFinished(6, null);
			e.printStackTrace();
		}
	}

	/**
	 * getFBWidget API
	 *
	 */
	public void getFBWidget(String fbid,
			final ExecuteListener mExecuteListener) {
		// Forwards the board ID with the stored timeout.
		getFBWidget(fbid, mExecuteListener, timeout);
	}

	/**
	 * Lists widgets. ReturnCount drives the loop, and each widget keeps nine Strings.
	 */
	private void getFBWidget(String fbid,
			final ExecuteListener mExecuteListener, int timeout) {
		try {
			String commandURL = String.format(
					"https://tv.example/tvservice_api/api/response.php?fbid=%s",
					URLEncoder.encode(fbid, "utf-8"));
			Log.d(TAG, commandURL);

			String[] result = this.commandExecute(commandURL, "getFBWidget");
			ArrayList<HashMap<String, Object>> fileList = new ArrayList<HashMap<String, Object>>();
			HashMap<String, Object> mHashMap = new HashMap<String, Object>();
			if (null != result) {
				if (result[0].equals("0x0001")) {
					if (result[1] != null) {
						try {
							JSONObject json = new JSONObject(result[1]);
							int ResultCode = json.getInt("ResultCode");
							if (ResultCode == 1) { // success

								JSONObject getFBWidgetRsp = json
										.getJSONObject("getFBWidgetRsp");
								int returnCount = getFBWidgetRsp
										.getInt("ReturnCount");
								if (returnCount > 0) {
									JSONObject FBWidgetList = getFBWidgetRsp
											.getJSONObject("FBWidgetList");

									JSONArray FBWidgetArray = FBWidgetList
											.getJSONArray("FBWidget");
									// Get FBwidget
									for (int i = 0; i < returnCount; i++) {
										JSONObject FBWidget = (JSONObject) FBWidgetArray
												.get(i);
										HashMap<String, Object> hash = new HashMap<String, Object>();
										hash.put("Type", FBWidget
												.getString("Type"));
										hash.put("MimeTypeGroup", FBWidget
												.getString("MimeTypeGroup"));
										hash.put("ID", FBWidget
												.getString("ID"));
										hash.put("Content", FBWidget
												.getString("Content"));
										hash.put("FilePath", FBWidget
												.getString("FilePath"));
										hash.put("FileSize", FBWidget
												.getString("FileSize"));
										hash.put("LastUpdateDate", FBWidget
												.getString("LastUpdateDate"));
										hash.put("NickName", FBWidget
												.getString("NickName"));
										hash.put("ThumbnailPath", FBWidget
												.getString("ThumbnailPath"));

										// Add to arraylist
										fileList.add(hash);
									}
								}
								mHashMap.put("ResultCode", ResultCode);
								mHashMap.put("ReturnCount", returnCount);
								mHashMap.put("result", fileList);
								mExecuteListener.executeFinished(1, mHashMap);

							} else {

								mHashMap.put("ResultCode", ResultCode);
								mExecuteListener.executeFinished(2, mHashMap);

								// showErrorCode
								FAMIErrorMessage.showErrorCode(context,
										isShowError, isNeedIntent, ResultCode,
										"getFBWidget");
							}
						} catch (JSONException e) {
							mExecuteListener.executeFinished(4, null);
							e.printStackTrace();
						}
					} else {
						// error - cant get result
						mExecuteListener.executeFinished(5, null);
					}
				} else {
					// error - cant get result
					mExecuteListener.executeFinished(5, null);
				}
			} else {
				// error - cant get result
				mExecuteListener.executeFinished(5, null);
			}
		} catch (UnsupportedEncodingException e) {
			mExecuteListener.executeFinished(6, null);
			e.printStackTrace();
		}
	}

	/**
	 * getAlarmClockList API
	 *
	 */
	public void getAlarmClockList(String fbid, String range, String memberid,
			String sdate, String edate, String limit, String type,
			final ExecuteListener mExecuteListener) {
		// Forwards the seven filters with the stored timeout.
		getAlarmClockList(fbid, range, memberid, sdate, edate, limit,
				type, mExecuteListener, timeout);
	}

	/**
	 * Lists alarm entries over a range. It reads the getCalendarListRsp key, with totalCount
	 * driving the loop.
	 */
	private void getAlarmClockList(String fbid, String range, String memberid,
			String sdate, String edate, String limit, String type,
			final ExecuteListener mExecuteListener, int timeout) {
		try {
			// Five filters are always sent, and below, limit and type are appended only when
			// non-empty. For example, limit "" with type "all" adds just "&type=all", while a null
			// limit throws NullPointerException at equals.
			String commandURL = String
					.format(
							"https://tv.example/tvservice_api/api/response.php?fbid=%s&range=%s&memberid=%s&sdate=%s&edate=%s",
							URLEncoder.encode(fbid, "utf-8"), URLEncoder.encode(
									range, "utf-8"), URLEncoder.encode(memberid,
									"utf-8"), URLEncoder.encode(sdate, "utf-8"),
							URLEncoder.encode(edate, "utf-8"));
			// optional parameters are only appended when not empty
			commandURL = commandURL
					+ (limit.equals("") ? "" : "&limit="
							+ URLEncoder.encode(limit, "utf-8"))
					+ (type.equals("") ? "" : "&type="
							+ URLEncoder.encode(type, "utf-8"));

			Log.d(TAG, commandURL);

			String[] result = this.commandExecute(commandURL,
					"getAlarmClockList");
			ArrayList<HashMap<String, Object>> fileList = new ArrayList<HashMap<String, Object>>();
			HashMap<String, Object> mHashMap = new HashMap<String, Object>();
			if (null != result) {
				if (result[0].equals("0x0001")) {
					if (result[1] != null) {
						try {
							JSONObject json = new JSONObject(result[1]);
							int ResultCode = json.getInt("ResultCode");
							if (ResultCode == 1) { // success

								JSONObject getCalendarListRsp = json
										.getJSONObject("getCalendarListRsp");
								int totalCount = getCalendarListRsp
										.getInt("totalCount");
								if (totalCount > 0) {
									JSONObject CalendarList = getCalendarListRsp
											.getJSONObject("CalendarList");

									JSONArray CalendarArray = CalendarList
											.getJSONArray("Calendar");
									// Get Calendar
									for (int i = 0; i < totalCount; i++) {
										JSONObject CalendarFile = (JSONObject) CalendarArray
												.get(i);
										HashMap<String, Object> hash = new HashMap<String, Object>();
										hash.put("Type", CalendarFile
												.getString("Type"));
										hash.put("IDcolor", CalendarFile
												.getString("IDcolor"));
										hash.put("IDpic", CalendarFile
												.getString("IDpic"));
										hash.put("NickName", CalendarFile
												.getString("NickName"));
										hash.put("ID", CalendarFile
												.getString("ID"));
										hash.put("Title", CalendarFile
												.getString("Title"));
										hash.put("Location", CalendarFile
												.getString("Location"));
										hash.put("Checked", CalendarFile
												.getString("Checked"));
										hash.put("ListTime", CalendarFile
												.getString("ListTime"));
										hash.put("EndTime", CalendarFile
												.getString("EndTime"));
										hash.put("NotificationTime",
												CalendarFile
														.getString("NotificationTime"));
										hash.put("IsBirthday", CalendarFile
												.getString("IsBirthday"));
										hash.put("RepeatFrequency",
												CalendarFile
														.getString("RepeatFrequency"));
										hash.put("RepeatEnd", CalendarFile
												.getString("RepeatEnd"));
										hash.put("NotificationType",
												CalendarFile
														.getString("NotificationType"));
										hash.put("AllDay", CalendarFile
												.getString("AllDay"));

										// Attendee keys carry an Attendees_ prefix here, except
										// for IsAttendees.
										JSONArray AttendeesArray = CalendarFile
												.getJSONArray("Attendees");
										ArrayList<HashMap<String, Object>> AttendeesList = new ArrayList<HashMap<String, Object>>();
										for (int j = 0; j < AttendeesArray
												.length(); j++) {
											HashMap<String, Object> AttendeesHash = new HashMap<String, Object>();
											JSONObject attendees = (JSONObject) AttendeesArray
													.get(j);
											AttendeesHash.put(
													"Attendees_MemberID",
													attendees
															.getString("Attendees_MemberID"));
											AttendeesHash.put(
													"Attendees_LoginID",
													attendees
															.getString("Attendees_LoginID"));
											AttendeesHash.put(
													"Attendees_IDcolor",
													attendees
															.getString("Attendees_IDcolor"));
											AttendeesHash.put(
													"Attendees_NickName",
													attendees
															.getString("Attendees_NickName"));
											AttendeesHash.put("IsAttendees",
													attendees
															.getString("IsAttendees"));
											AttendeesHash
													.put("Attendees_IDpic",
															attendees
																	.getString("Attendees_IDpic"));
											AttendeesList.add(AttendeesHash);
										}
										hash.put("Attendees", AttendeesList);

										// Add to arraylist
										fileList.add(hash);
									}
								}
								mHashMap.put("ResultCode", ResultCode);
								mHashMap.put("totalCount", totalCount);
								mHashMap.put("result", fileList);
								mExecuteListener.executeFinished(1, mHashMap);

							} else {

								mHashMap.put("ResultCode", ResultCode);
								mExecuteListener.executeFinished(2, mHashMap);

								// showErrorCode
								FAMIErrorMessage.showErrorCode(context,
										isShowError, isNeedIntent, ResultCode,
										"getAlarmClockList");
							}
						} catch (JSONException e) {
							mExecuteListener.executeFinished(4, null);
							e.printStackTrace();
						}
					} else {
						// error - cant get result
						mExecuteListener.executeFinished(5, null);
					}
				} else {
					// error - cant get result
					mExecuteListener.executeFinished(5, null);
				}
			} else {
				// error - cant get result
				mExecuteListener.executeFinished(5, null);
			}
		} catch (UnsupportedEncodingException e) {
			mExecuteListener.executeFinished(6, null);
			e.printStackTrace();
		}
	}

	/**
	 * Checks whether the access token expires within the next 15 minutes.
	 *
	 * @return true if the token is expired, about to expire or unknown
	 */

	public static boolean checkAccessToken() {

		boolean isbeExpired = false;
		// Moves the current time 15 minutes ahead, in seconds. For example, now 1000000 gives
		// 1000900. An expiry of 1000800 is not greater, so it counts as expired, while 1001000
		// does not.
		long now_time = (Calendar.getInstance().getTimeInMillis() / 1000) + 15 * 60;

		// An empty stored expiry counts as expired. A non-numeric one makes Long.parseLong throw
		// NumberFormatException out of this method.
		if (!BenQUser.getExpiredate().equals("")) {
			long expireDate = Long.parseLong(BenQUser.getExpiredate());

			// The comparison is strict, so an expiry exactly equal to now_time also counts as
			// expired.
			if (now_time < expireDate) {
				isbeExpired = false;
			} else {
				isbeExpired = true;
			}
		} else {

			isbeExpired = true;
		}
		return isbeExpired;
	}

	/**
	 * getFBNotificationFileList API
	 *
	 */
	public void getFBNotificationFileList(String fbid, String notifyid,
										  final ExecuteListener mExecuteListener) {
		// Forwards board ID and notification ID with the stored timeout.
		getFBNotificationFileList(fbid, notifyid, mExecuteListener, timeout);
	}

	/**
     * 取得家庭開啟的FBID的通知檔案列表
     * **/
	private void getFBNotificationFileList(String fbid, String notifyid, final ExecuteListener mExecuteListener,int timeout) {
		
		try {
			// Both values are encoded before formatting, so a null throws NullPointerException
			// before any request.
			String _fbid 		= URLEncoder.encode(fbid, "utf-8");
			String _notifyid 	= URLEncoder.encode(notifyid, "utf-8");
			
			String commandURL = String.format("https://media.example/tvservice_api/api/response.php?fbid=%s&notifyid=%s",_fbid, _notifyid);

			Log.d(TAG, commandURL);
			
			String[] result = commandExecute(commandURL, "getFBNotificationFileList");
			
			JSONObject json;
			JSONObject getFBNotificationFileListRsp;	//取得家庭開啟的FBID的通知檔案列表
			JSONArray FilesListArray;			//FBNotificationFileList的陣列
			
			// The starting zeros are overwritten before use, and the map is filled only on code 1
			// or 2.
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
								// ReturnCount drives the loop over
								// FBNotificationFileList.FilesList, and each file keeps five
								// Strings.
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
		// Forwards board ID, member ID and query time with the stored timeout.
		getIncomingEvent(fbid, memberid, querytime, mExecuteListener, timeout);
	}

	/**
	 * Ongoing and incoming events share one result list, ongoing first, and OngoingCount and
	 * IncomingCount mark the split. For example, counts of 1 and 2 give three maps: index 0 is
	 * ongoing and 1 to 2 are incoming.
	 */
	private void getIncomingEvent(String fbid, String memberid,String querytime, final ExecuteListener mExecuteListener,int timeout) {
		
		try {
			String _fbid 		= URLEncoder.encode(fbid, "utf-8");
			String _memberid 	= URLEncoder.encode(memberid, "utf-8");
			String _querytime 	= URLEncoder.encode(querytime, "utf-8");
			
			String commandURL = String.format("https://media.example/tvservice_api/api/response.php?fbid=%s&memberid=%s&querytime=%s",_fbid, _memberid,_querytime);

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
										// Each event's attendees are walked by the array's length,
										// and each attendee keeps a member ID and a color.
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
									// IncomingCount is read only after every ongoing event has
									// parsed. Both kinds share one map shape, so list position is
									// the only way to tell them apart.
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
		// Forwards board ID and path with the stored timeout.
		getImgStorys(fbid, path, mExecuteListener, timeout);
	}

	/**
	 * Lists photo stories under a path. ReturnCount drives the loop over StoryList.Storys, and
	 * each entry keeps six Strings.
	 */
	private void getImgStorys(String fbid, String path, final ExecuteListener mExecuteListener,int timeout) {
		
		try {
			String _fbid = URLEncoder.encode(fbid, "utf-8");
			String _path = URLEncoder.encode(path, "utf-8");
			
			String commandURL = String.format("https://media.example/tvservice_api/api/response.php?fbid=%s&path=%s",_fbid, _path);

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
		// Forwards board ID and path with the stored timeout.
		getImgAttendeesV2(fbid, path, mExecuteListener, timeout);
	}

	/**
	 * MemberCount drives the loop over AttendeesList.Attendees. AttendeesCount is only passed on,
	 * so the list length follows MemberCount.
	 */
	private void getImgAttendeesV2(String fbid, String path, final ExecuteListener mExecuteListener,int timeout) {
		
		try {
			String _fbid = URLEncoder.encode(fbid, "utf-8");
			String _path = URLEncoder.encode(path, "utf-8");
			
			String commandURL = String.format("https://media.example/tvservice_api/api/response.php?fbid=%s&path=%s",_fbid, _path);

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
		// Forwards member ID, action and device ID with the stored timeout.
		registerNotificationDevice(memberid, act, deviceid, mExecuteListener, timeout);
	}

	/**
	 * Sends memberid, act and deviceid, with os=A and type=P fixed in the query. Only ResultCode
	 * comes back.
	 */
	private void registerNotificationDevice(String memberid, String act, String deviceid, final ExecuteListener mExecuteListener,int timeout) {
		
		try {
			String _memberid = URLEncoder.encode(memberid, "utf-8");
			String _act = URLEncoder.encode(act, "utf-8");
			String _deviceid = URLEncoder.encode(deviceid, "utf-8");

			String commandURL = String.format("https://media.example/tvservice_api/api/response.php?memberid=%s&act=%s&os=A&type=P&deviceid=%s",_memberid, _act, _deviceid);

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
								// A code-2 result here does not reach the error helper, so
								// isShowError and isNeedIntent have no effect on this command.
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
	public boolean updateFBToken(Context context, String hostURL) {
		// Reset first, so the return value reflects only this refresh.
		isUpdate = false;
		
		// Uses the stored board ID, user name and password. getFBAccessToken calls the listener
		// before it returns, so isUpdate already holds its final value at the return below.
		getFBAccessToken(BenQUser.getFamilyboardID(), 
				BenQUser.getUsername(), 
				BenQUser.getPassword(), 
				"86400",//Expired second default 1 day 
				new ExecuteListener() {
					
					@Override
					public void executeFinished(int eventCode, 
							HashMap<String, Object> result) {
						// Code 1 guarantees all eight keys read below, because getFBAccessToken
						// fills them before calling. toString works on each because they are all
						// Strings.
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
							
							// The bucket name is stored through its own setter, after the token
							// fields.
							BenQUser.setBucket(result.get("BucketName").toString());
							
							isUpdate = true;
							
						} else {
							isUpdate = false;
						}
					}
				});
		
		// true only if this refresh reported code 1. Codes 2, 4, 5 and 6 all give false.
		return isUpdate;
	}

	/**
	 * Plain request: a Command built from the context, URL and action, run with execute(). Most
	 * commands use this overload.
	 */
	private String[] commandExecute(String commandURL, String action)
	{
		Command auth = new Command(context, commandURL, action);

		// Logs only the action name, not the URL.
		Log.i(TAG, "command   action:"+action);

		return auth.execute();
	}
	
	/**
	 * Used by inviteFBMember and freezeFB. It runs execute(language, false) and logs the command
	 * text, the action and the language.
	 */
	private String[] commandExecute(String commandURL, String action, String language)
	{
		Command auth = new Command(context, commandURL, action);

		Log.i(TAG, "command  result:"+auth.getCommand()+"\naction:"+action);
		Log.i(TAG, "command  isNeedAccessToken:"+true);
		Log.i(TAG, "command  language:"+language);

		return auth.execute(language,false);
	}
	
	/**
	 * Used by delMemo, and by deleteFBFile when no timeout is given. It runs execute with the
	 * three credential values, an empty string and true, and writes the access key ID to the info
	 * log.
	 */
	private String[] commandExecute(String commandURL, String action, String AccessKeyId, String SecretAccessKey, String SessionToken)
	{
		Command auth = new Command(context, commandURL, action);

		Log.i(TAG, "command  result:"+auth.getCommand()+"\naction:"+action);
		Log.i(TAG, "command  AccessKeyId:"+AccessKeyId);
		Log.i(TAG, "command  isNeedAccessToken:"+true);

		return auth.execute(AccessKeyId, SecretAccessKey, SessionToken,"",true);
	}
	
	/**
	 * Same as the credential overload, except that the Command is built with a timeout.
	 * deleteFBFile uses it when its timeout is above 0.
	 */
	private String[] commandExecute(String commandURL, String action, int timeout, String AccessKeyId, String SecretAccessKey, String SessionToken)
	{
		Command auth = new Command(context, commandURL, action, timeout);

		Log.i(TAG, "command  result:"+auth.getCommand()+"\naction:"+action+"\ntimeout:"+timeout);
		Log.i(TAG, "command  AccessKeyId:"+AccessKeyId);
		Log.i(TAG, "command  isNeedAccessToken:"+true);

		return auth.execute(AccessKeyId, SecretAccessKey, SessionToken,"",true);
	}
}

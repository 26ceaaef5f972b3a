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
	
	private int timeout;
	private boolean isShowError = true;
	private boolean isNeedIntent = true;
	private String TAG = "FrameAPI";
	
	private Context context;
	
	
	/**
	* 取得指定相片中的人物資訊
	* @param  fbid 相框ID.
	* @param  path 欲取得人物資訊的相片.
	* @param  mExecuteListener 執行指令監聽器.
	*/
	private void getImgAttendees(String fbid, String path, ExecuteListener mExecuteListener, int timeout){
		try {
			String commandURL = String.format("http://api.photoframe.example/tvservice_api/api/response.php?fbid=%s&path=%s"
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
		try {
			String commandURL = String.format("http://api.photoframe.example/tvservice_api/api/response.php?fbid=%s&loginid=%s&memberid=%s"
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
			String commandURL = String.format("http://api.photoframe.example/tvservice_api/api/response.php?fbid=%s"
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
			String commandURL = String.format("http://api.photoframe.example/tvservice_api/api/response.php?fbid=%s&memberid=%s"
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
								JSONObject getImgListByMemberRsp = json.getJSONObject("getImgListByMemberRsp");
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
			String commandURL = String.format("http://api.photoframe.example/tvservice_api/api/response.php?fbid=%s&nickname=%s"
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
		deleteFBFile(fbid, memberid, path, AccessKeyId, SecretAccessKey, SessionToken, mExecuteListener, 0);
	}
	
	private void deleteFBFile(String fbid, String memberid, String path, String AccessKeyId, String SecretAccessKey, String SessionToken, ExecuteListener mExecuteListener, int timeout){
		try {
			String commandURL = String.format("http://api.photoframe.example/tvservice_api/api/response.php?fbid=%s&memberid=%s&path=%s"
											, URLEncoder.encode(fbid,"utf-8")
											, URLEncoder.encode(memberid,"utf-8")
											, URLEncoder.encode(path,"utf-8"));
			Log.d(TAG, commandURL);
			String[] result;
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
			String commandURL = String.format("http://api.photoframe.example/tvservice_api/api/response.php?fbid=%s&mac=%s"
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
			String commandURL = String.format("http://api.photoframe.example/tvservice_api/api/response.php?fbid=%s&loginid=%s&nextid=%s"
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
			String commandURL = String.format("http://api.photoframe.example/tvservice_api/api/response.php?fbid=%s"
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
}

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

/** JSON 解析  
 * ResultController
 * 回傳碼: 1 成功, 2 失敗, 4 JSON 錯誤, 5 無資料, 6 編碼錯誤
 */
public class ResultController {
	/** 顯示錯誤訊息 */
	private boolean isShowError = true;
    /** 是否需要開啟頁面 */
    private boolean isNeedIntent = true;
	/** Debug Tag */
	private String TAG = "TvServiceAPI";
	/**
	 * Handed to FAMIErrorMessage.showErrorCode whenever the server returns a ResultCode other than
	 * 1.
	 */
	private Context context;
	/** Timeout Time */
	private int timeout;
	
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
			String commandURL = String.format("http://tvservice.example/tvservice_api/api/response.php?fbname=%s&loginid=%s&mac=%s",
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
			String commandURL = String.format("http://tvservice.example/tvservice_api/api/response.php?loginid=%s&fbcode=%s",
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
			String commandURL = String.format("http://tvservice.example/tvservice_api/api/response.php?fbid=%s&invitor=%s&mail=%s",
					URLEncoder.encode(fbid, "utf-8"),
					URLEncoder.encode(invitor, "utf-8"),
					URLEncoder.encode(mail, "utf-8"));
			Log.d(TAG, commandURL);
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
			String commandURL = String.format("http://tvservice.example/tvservice_api/api/response.php?fbid=%s",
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
			String commandURL = String.format("http://tvservice.example/tvservice_api/api/response.php?fbid=%s&title=%s&location=%s"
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
			String commandURL = String.format("http://tvservice.example/tvservice_api/api/response.php?fbid=%s&eventid=%s",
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
			String commandURL = String.format("http://tvservice.example/tvservice_api/api/response.php?fbid=%s&task=%s&duedate=%s&notify=%s&creator=%s&attendees=%s&allfamily=%s",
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
			String commandURL = String.format("http://tvservice.example/tvservice_api/api/response.php?fbid=%s&todoid=%s",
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
}

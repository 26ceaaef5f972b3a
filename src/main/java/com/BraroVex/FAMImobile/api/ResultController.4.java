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
	private boolean isShowError = true;
	private boolean isNeedIntent = true;
	private String TAG = "BneQAPI";
	private Context context;
	private int timeout;

	//--------------------- Event Part ----------------------------
	private void editEvent(String fbid, String eventid, String edittype, String title, String location, String start, String end, String repeat, String repeatend, String notify, String creator, String attendees, String allday, String allfamily, 
			ExecuteListener mExecuteListener, int timeout) {
		try {
			String commandURL = String.format("http://vod.example/tvservice_api/api/response.php?"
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

	public void editTodo(String fbid, String todoid, String checked, String notify, String allfamily, ExecuteListener mExecuteListener) {
		editTodo(fbid, todoid, "", "", notify, checked, "", "", allfamily, mExecuteListener, timeout, 1);
	}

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
			String commandURL = "";
			switch (mode) {
			case 0:
				commandURL = String.format("http://vod.example/tvservice_api/api/response.php?"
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
				commandURL = String.format("http://vod.example/tvservice_api/api/response.php?fbid=%s&todoid=%s&checked=%s&notify=%s&allfamily=%s", 
						URLEncoder.encode(fbid, "utf-8"),
						URLEncoder.encode(todoid, "utf-8"),
						URLEncoder.encode(checked, "utf-8"),
						URLEncoder.encode(notify, "utf-8"),
						URLEncoder.encode(allfamily, "utf-8"));
				break;
			case 2:
				commandURL = String.format("http://vod.example/tvservice_api/api/response.php?fbid=%s&todoid=%s&checked=%s&allfamily=%s", 
						URLEncoder.encode(fbid, "utf-8"),
						URLEncoder.encode(todoid, "utf-8"),
						URLEncoder.encode(checked, "utf-8"),
						URLEncoder.encode(allfamily, "utf-8"));
				break;
			}
			Log.d(TAG, commandURL);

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
		delEvent(fbid, eventid, deltype, mExecuteListener, timeout);
	}

	private void delEvent(String fbid, String eventid, String deltype, ExecuteListener mExecuteListener, int timeout) {
		try {
			String commandURL = String.format("http://vod.example/tvservice_api/api/response.php?"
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
		delTodo(fbid, todoid, mExecuteListener, timeout);
	}

	private void delTodo(String fbid, String todoid, ExecuteListener mExecuteListener, int timeout) {
		try {
			String commandURL = String.format("http://vod.example/tvservice_api/api/response.php?fbid=%s&todoid=%s",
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
		getCalendarList(fbid, range, memberid, sdate, edate, limit, type, mExecuteListener, timeout);
	}

	private void getCalendarList(String fbid, String range, String memberid, String sdate, String edate, String limit, String type, ExecuteListener mExecuteListener, int timeout) {
		try {
			String commandURL = String.format("http://vod.example/tvservice_api/api/response.php?"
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
								int totalCount = getCalendarListRsp.getInt("totalCount");
								if (totalCount > 0) {
									JSONObject CalendarList = getCalendarListRsp.getJSONObject("CalendarList");
									JSONArray CalendarArray = CalendarList.getJSONArray("Calendar");
									for(int i=0; i<totalCount; i++){
										JSONObject CalendarFile = (JSONObject) CalendarArray.get(i);
										HashMap<String, Object> hash = new HashMap<String, Object>();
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
										
										JSONArray AttendeesArray = CalendarFile.getJSONArray("Attendees");
										ArrayList<HashMap<String, Object>> AttendeesList = new ArrayList<HashMap<String, Object>>();
										for(int j=0; j<AttendeesArray.length(); j++){
											HashMap<String, Object> AttendeesHash = new HashMap<String, Object>();
											JSONObject attendees = (JSONObject) AttendeesArray.get(j);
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
		getFBAccessToken(fbid, loginid, loginpwd, expiretime, mExecuteListener, timeout);
	}

	private void getFBAccessToken(String fbid, String loginid, String loginpwd, String expiretime, ExecuteListener mExecuteListener, int timeout) {
		try {
			String commandURL = String.format("http://vod.example/tvservice_api/api/response.php?"
					+ "fbid=%s&loginid=%s&loginpwd=%s&expiretime=%s", 
					URLEncoder.encode(fbid, "utf-8"),
					URLEncoder.encode(loginid, "utf-8"),
					URLEncoder.encode(loginpwd, "utf-8"),
					URLEncoder.encode(expiretime, "utf-8"));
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
								mExecuteListener.executeFinished(1, mHashMap);
							} else {
								mHashMap.put("ResultCode", ResultCode);
								mExecuteListener.executeFinished(2, mHashMap);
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
	
	public void checkMacFBRegister(String mac, ExecuteListener mExecuteListener) {
		checkMacFBRegister(mac, mExecuteListener, timeout);
	}

	private void checkMacFBRegister(String mac, ExecuteListener mExecuteListener, int timeout) {
		try {
			String commandURL = String.format("http://vod.example/tvservice_api/api/response.php?"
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

	private void getProfile(String loginid, ExecuteListener mExecuteListener, int timeout) {
		try {
			String commandURL = String.format("http://vod.example/tvservice_api/api/response.php?"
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
}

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
	private int timeout;

	private Context context;

	private boolean isShowError = true;

	private boolean isNeedIntent = true;

	private String TAG = "FamiAPI";

	/**
	 * getMemo API
	 *
	 * @param fbid group id
	 * @param memoid memo id
	 * @param mExecuteListener ExecuteListener
	 */
	private void getMemo(String fbid, String memoid,
			final ExecuteListener mExecuteListener, int timeout) {
		try {
			String commandURL = String
					.format(
							"http://tv.example/tvservice_api/api/response.php?fbid=%s&memoid=%s",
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
		CalendarCounter(fbid, range, memberid, sdate, edate,
				mExecuteListener, timeout);
	}

	private void CalendarCounter(String fbid, String range, String memberid,
			String sdate, String edate,
			final ExecuteListener mExecuteListener, int timeout) {
		try {
			String commandURL = String
					.format(
							"http://tv.example/tvservice_api/api/response.php?fbid=%s&range=%s&memberid=%s&sdate=%s&edate=%s",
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
		getFBFolderImg(fbid, folders, mExecuteListener, timeout);
	}

	private void getFBFolderImg(String fbid, String folders,
			final ExecuteListener mExecuteListener, int timeout) {
		try {
			String commandURL = String
					.format(
							"http://tv.example/tvservice_api/api/response.php?fbid=%s&folders=%s",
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
		getFBNotificationList(fbid, reqtime, mExecuteListener, timeout);
	}

	private void getFBNotificationList(String fbid, String reqtime,
			final ExecuteListener mExecuteListener, int timeout) {
		try {
			String commandURL = String
					.format(
							"http://tv.example/tvservice_api/api/response.php?fbid=%s&reqtime=%s",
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

										hash.put("FilesList", Notification
												.getString("FilesList"));

										JSONArray FilesListArray = Notification
												.getJSONArray("FilesList");
										ArrayList<HashMap<String, Object>> FileList = new ArrayList<HashMap<String, Object>>();

										if (null != FilesListArray) {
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
		getFBWidget(fbid, mExecuteListener, timeout);
	}

	private void getFBWidget(String fbid,
			final ExecuteListener mExecuteListener, int timeout) {
		try {
			String commandURL = String.format(
					"http://tv.example/tvservice_api/api/response.php?fbid=%s",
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
		getAlarmClockList(fbid, range, memberid, sdate, edate, limit,
				type, mExecuteListener, timeout);
	}

	private void getAlarmClockList(String fbid, String range, String memberid,
			String sdate, String edate, String limit, String type,
			final ExecuteListener mExecuteListener, int timeout) {
		try {
			String commandURL = String
					.format(
							"http://tv.example/tvservice_api/api/response.php?fbid=%s&range=%s&memberid=%s&sdate=%s&edate=%s",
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
		long now_time = (Calendar.getInstance().getTimeInMillis() / 1000) + 15 * 60;

		if (!BenQUser.getExpiredate().equals("")) {
			long expireDate = Long.parseLong(BenQUser.getExpiredate());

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
		getFBNotificationFileList(fbid, notifyid, mExecuteListener, timeout);
	}

}

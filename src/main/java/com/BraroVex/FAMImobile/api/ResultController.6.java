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

/*
 * Request methods that build a server URL, send it, parse the JSON reply and
 * report the outcome to an ExecuteListener. Status codes passed to the listener:
 * 1 success, 2 server answered with an error ResultCode, 4 reply could not be
 * parsed, 5 no usable reply, 6 parameters could not be URL-encoded.
 */
public class ResultController {
	private boolean isShowError = true, isNeedIntent = true;
	private String TAG = "BneQAPI";
	private Context context;
	private int timeout;

	private void getPicListByCity(String fbid, String country, String city,
			final ExecuteListener mExecuteListener, int timeout) {
		try {
			String commandURL = String.format("http://api.example/tvservice_api/api/response.php?"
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

	public void getImgInEvent(final String fbid, final String stime,
			final String etime, final ExecuteListener mExecuteListener) {
		getImgInEvent(fbid, stime, etime, mExecuteListener, timeout);
	}

	private void getImgInEvent(final String fbid, final String stime,
			final String etime, final ExecuteListener mExecuteListener,
			int timeout) {
		try {
			String commandURL = String.format("http://api.example/tvservice_api/api/response.php?"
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

	public void getImgByDay(final String fbid, final String datetime,
			final ExecuteListener mExecuteListener) {
		getImgByDay(fbid, datetime, mExecuteListener, timeout);
	}

	private void getImgByDay(final String fbid, final String datetime,
			final ExecuteListener mExecuteListener, int timeout) {
		try {
			String commandURL = String.format("http://api.example/tvservice_api/api/response.php?"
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
								JSONObject ImgByDayList = getImgByDayRsp
										.getJSONObject("ImgByDayList");
								int EventCount = ImgByDayList
										.getInt("EventCount");
								if (EventCount > 0) {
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
								int FilesCount = ImgByDayList
										.getInt("FilesCount");
								if (FilesCount > 0) {
									JSONArray FilesArray = ImgByDayList
											.getJSONArray("Files");
									for (int i = 0; i < FilesCount; i++) {
										JSONObject Files = (JSONObject) FilesArray
												.get(i);
										HashMap<String, Object> hash = new HashMap<String, Object>();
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

	public void getImgByEvent(final String fbid, final String eventid,
			final ExecuteListener mExecuteListener) {
		getImgByEvent(fbid, eventid, mExecuteListener, timeout);
	}

	private void getImgByEvent(final String fbid, final String eventid,
			final ExecuteListener mExecuteListener, int timeout) {
		try {
			String commandURL = String.format("http://api.example/tvservice_api/api/response.php?"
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

	public void FBlogin(final String loginid, final String loginpwd,
			final String fbid, final ExecuteListener mExecuteListener) {
		FBlogin(loginid, loginpwd, fbid, mExecuteListener, timeout);
	}

	private void FBlogin(final String loginid, final String loginpwd,
			final String fbid, final ExecuteListener mExecuteListener,
			int timeout) {
		try {
			String commandURL = String.format("http://api.example/tvservice_api/api/response.php?"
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
								totalHash.put("MemberID",
										getFBLoginRsp.getString("MemberID"));
								totalHash.put("LoginID",
										getFBLoginRsp.getString("LoginID"));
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

	public void setImgStory(final String fbid, final String path,
			final String story, final String memberid,
			final ExecuteListener mExecuteListener) {
		setImgStory(fbid, path, story, memberid, mExecuteListener, timeout);
	}

	private void setImgStory(final String fbid, final String path,
			final String story, final String memberid,
			final ExecuteListener mExecuteListener, int timeout) {
		try {
			String commandURL = String.format("http://api.example/tvservice_api/api/response.php?"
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

	public void getImgStory(final String fbid, final String path,
			final ExecuteListener mExecuteListener) {
		getImgStory(fbid, path, mExecuteListener, timeout);
	}

	private void getImgStory(final String fbid, final String path,
			final ExecuteListener mExecuteListener, int timeout) {
		try {
			String commandURL = String.format("http://api.example/tvservice_api/api/response.php?"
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

	public void setImgAttendees(final String fbid, final String path,
			final String attendees, final ExecuteListener mExecuteListener) {
		setImgAttendees(fbid, path, attendees, mExecuteListener, timeout);
	}

	private void setImgAttendees(final String fbid, final String path,
			final String attendees, final ExecuteListener mExecuteListener,
			int timeout) {
		try {
			String commandURL = String.format("http://api.example/tvservice_api/api/response.php?"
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

	public void getImgAttendees(final String fbid, final String path,
			final ExecuteListener mExecuteListener) {
		getImgAttendees(fbid, path, mExecuteListener, timeout);
	}

}

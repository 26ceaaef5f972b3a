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

	private String TAG = "VodAPI";

	private int timeout;

	private boolean isShowError = true;

	private boolean isNeedIntent = true;

	private Context context;

	private void getSearchByTime(String mMemberid, String apptype,
			String sDate, String eDate,ExecuteListener mExecuteListener, int timeout){
		try {
			String commandURL = String.format("http://vod.example/tvservice_api/api/response.php?memberid=%s&apptype=%s&sdate=%s&edate=%s",
					URLEncoder.encode(mMemberid, "utf-8"),
					URLEncoder.encode(apptype, "utf-8"),
					URLEncoder.encode(sDate, "utf-8"),
					URLEncoder.encode(eDate, "utf-8")
					);
			Log.d(TAG, commandURL);
			String[] result = commandExecute(commandURL,
					"SearchByTime");
			ArrayList<HashMap<String, Object>> fileList = new ArrayList<HashMap<String, Object>>();
			HashMap<String, Object> mHashMap = new HashMap<String, Object>();
			if (result != null) {
				if (result[0].equals("0x0001")) {
					try {
						if (result[1] != null) {
							JSONObject json = new JSONObject(result[1]);
							int ResultCode = json.getInt("ResultCode");
							if (ResultCode == 1) {
								JSONObject SearchByTimeRsp = json
										.getJSONObject("SearchByTimeRsp");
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


	public void getSearchByName(String mMemberid, String apptype,
			String name,ExecuteListener mExecuteListener){
		getSearchByName(mMemberid, apptype, name, mExecuteListener, timeout);
	}

	private void getSearchByName(String mMemberid, String apptype,
			String name,ExecuteListener mExecuteListener, int timeout){
		try {
			String commandURL = String.format("http://vod.example/tvservice_api/api/response.php?memberid=%s&apptype=%s&name=%s",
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

	public void getSearchByType(String mMemberid, String apptype,
			String type,ExecuteListener mExecuteListener){
		getSearchByType(mMemberid, apptype, type, mExecuteListener, timeout);
	}

	private void getSearchByType(String mMemberid, String apptype,
			String type,ExecuteListener mExecuteListener, int timeout){
		try {
			String commandURL = String.format("http://vod.example/tvservice_api/api/response.php?memberid=%s&apptype=%s&type=%s",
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

	public void getSearchByTag(String mMemberid, String apptype,
			ExecuteListener mExecuteListener){
		getSearchByTag(mMemberid, apptype, mExecuteListener, timeout);
	}

	private void getSearchByTag(String mMemberid, String apptype,
			ExecuteListener mExecuteListener, int timeout){
		try {
			String commandURL = String.format("http://vod.example/tvservice_api/api/response.php?memberid=%s&apptype=%s&tag=1",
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

	public void updateMetadata(String mMemberid, String apptype,
			String path,String tag,ExecuteListener mExecuteListener){
		updateMetadata(mMemberid, apptype, path, tag,mExecuteListener, timeout);
	}

	private void updateMetadata(String mMemberid, String apptype,
			String path,String tag,ExecuteListener mExecuteListener, int timeout){
		try {

			String commandURL = String.format("http://vod.example/tvservice_api/api/response.php?memberid=%s&apptype=%s&path=%s&tag=%s",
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
								JSONObject MetaData = json.getJSONObject("MetaData");
								HashMap<String, Object> hash = new HashMap<String, Object>();
								hash.put("Tag", MetaData.getString("Tag"));
								hash.put("Color", MetaData.getString("Color"));
								hash.put("Lat", MetaData.getString("Lat"));
								hash.put("Lng", MetaData.getString("Lng"));
								hash.put("TakePicTime", MetaData.getString("TakePicTime"));
								mHashMap.put("ResultCode", ResultCode);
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

	public void sendPassword(String loginId,ExecuteListener mExecuteListener){
		sendPassword(loginId,mExecuteListener, timeout);
	}

	private void sendPassword(String loginId,ExecuteListener mExecuteListener, int timeout){
		try {
			String commandURL = String.format("http://vod.example/tvservice_api/api/response.php?loginid=%s",
					URLEncoder.encode(loginId, "utf-8"));

			Log.d(TAG, commandURL);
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

	public void cloudServiceLogin(String Logintype,String loginid,String loginpwd,ExecuteListener mExecuteListener){
		cloudServiceLogin(Logintype, loginid, loginpwd, mExecuteListener, timeout);
	}
	private void cloudServiceLogin(String Logintype,String loginid,String loginpwd,ExecuteListener mExecuteListener, int timeout){
		try {
			String commandURL = String.format("http://vod.example/tvservice_api/api/response.php?Logintype=%s&loginid=%s&loginpwd=%s",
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
								mHashMap.put("TotalSpace",json.getString("TotalSpace"));
								mHashMap.put("FreeSpace",json.getString("FreeSpace"));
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
	

	public void FBsignin(String loginId,String mac,ExecuteListener mExecuteListener){
		FBsignin(loginId, mac, mExecuteListener, timeout);
	}

	private void FBsignin(String loginId,String mac,ExecuteListener mExecuteListener, int timeout){
		try {
			String commandURL = String.format("http://vod.example/tvservice_api/api/response.php?loginid=%s&mac=%s",
					URLEncoder.encode(loginId, "utf-8"),
					URLEncoder.encode(mac, "utf-8")
					);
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

}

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

	private boolean isShowError = true;
	private boolean isNeedIntent = true;
	private String TAG = "BneQAPI";
	
	private int timeout;
	
	public void getPicListByTaiwanCity(final String fbid,
			final String city, final ExecuteListener mExecuteListener) {
		getPicListByTaiwanCity(fbid, city, mExecuteListener, this.timeout);
	}

	private void getPicListByTaiwanCity(final String fbid,
			final String city, final ExecuteListener mExecuteListener, int timeout) {
		try {
			String commandURL = String.format(
					"http://media-service.example/tvservice_api/api/response.php?fbid=%s&city=%s",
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
	
	public void getPicListByRegion(final String fbid,
			final String city, final String region,
			final ExecuteListener mExecuteListener) {
		getPicListByRegion(fbid, city, region, mExecuteListener, this.timeout);
	}

	private void getPicListByRegion(final String fbid,
			final String city, final String region,
			final ExecuteListener mExecuteListener, int timeout) {
		try {
			String commandURL = String.format(
					"http://media-service.example/tvservice_api/api/response.php?fbid=%s&city=%s&region=%s",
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
	
	public void setImgFavorite(final String fbid,
			final String path, final String favorite,
			final ExecuteListener mExecuteListener) {
		setImgFavorite(fbid, path, favorite, mExecuteListener, this.timeout);
	}

	private void setImgFavorite(final String fbid,
			final String path, final String favorite,
			final ExecuteListener mExecuteListener, int timeout) {
		try {
			String commandURL = String.format(
					"http://media-service.example/tvservice_api/api/response.php?fbid=%s&path=%s&favorite=%s",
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
	
	public void getImgEventMemory(final String fbid,
			final String datetime, final ExecuteListener mExecuteListener) {
		getImgEventMemory(fbid, datetime, mExecuteListener, this.timeout);
	}

	private void getImgEventMemory(final String fbid,
			final String datetime, final ExecuteListener mExecuteListener, int timeout) {
		try {
			String commandURL = String.format(
					"http://media-service.example/tvservice_api/api/response.php?fbid=%s&datetime=%s",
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

	public void refreshIDPic(final String loginid, final ExecuteListener mExecuteListener) {
		refreshIDPic(loginid, mExecuteListener, this.timeout);
	}

	private void refreshIDPic(final String loginid, final ExecuteListener mExecuteListener, int timeout) {
		try {
			String commandURL = String.format(
					"http://media-service.example/tvservice_api/api/response.php?loginid=%s",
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
	
	public void getPhotoBar(final String fbid,
			final String datetime, final ExecuteListener mExecuteListener) {
		getPhotoBar(fbid, datetime, mExecuteListener, this.timeout);
	}

	private void getPhotoBar(final String fbid,
			final String datetime, final ExecuteListener mExecuteListener, int timeout) {
		try {
			String commandURL = String.format(
					"http://media-service.example/tvservice_api/api/response.php?fbid=%s&datetime=%s",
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
	
	public void getFBSyncList(final String fbid,
			final String lastsynctime, final String listrange,
			final ExecuteListener mExecuteListener) {
		getFBSyncList(fbid, lastsynctime, listrange, mExecuteListener, this.timeout);
	}

}

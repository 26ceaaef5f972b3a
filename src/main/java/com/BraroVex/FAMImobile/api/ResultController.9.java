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
	
	private String TAG = "FAMIAPI";
	private Context context;
	private int timeout;

	/**
	 * 取得雲端最新資料的通報清單
	 * @param fbid   String 機器識別碼
	 * @param lastsynctime  String 最後同步時間
	 * @param listrange  String 可不填，為所有資料
	 * @param mExecuteListener  動作完成通知
	 * 
	 */
	private void getFBSyncList(String fbid, String lastsynctime, String listrange, ExecuteListener mExecuteListener, int timeout){
		String commandURL;
		try {
			/** 準備api網址**/
			if (listrange.equals(""))
				commandURL = String.format("http://service.example/tvservice_api/api/response.php?fbid=%s&lastsynctime=%s",
						URLEncoder.encode(fbid,"utf-8"), 
						URLEncoder.encode(lastsynctime,"utf-8"));
			else
				commandURL = String.format("http://service.example/tvservice_api/api/response.php?fbid=%s&lastsynctime=%s&listrange=%s",
						URLEncoder.encode(fbid,"utf-8"),
						URLEncoder.encode(lastsynctime,"utf-8"),
						URLEncoder.encode(listrange,"utf-8"));

			Log.d(TAG, commandURL);

			/** api執行開始**/
			String[] result = commandExecute(commandURL, "getFBSyncList");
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
							case 1:
								/** success 處理回應結果**/
								JSONObject getFBSyncListRsp = json.getJSONObject("getFBSyncListRsp");
								FileCount = getFBSyncListRsp.getInt("FileCount");
								JSONArray FileArray;
								JSONObject File;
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

	public void getFAMINotification(String type, ExecuteListener mExecuteListener){
	getFAMINotification(type, mExecuteListener, timeout);
}

	/**
	 * 取得FAMI Mobile公告或版本訊息 
	 * @param type  String 訊息類型
	 * @param mExecuteListener  動作完成通知
	 */
	private void getFAMINotification(String type, ExecuteListener mExecuteListener, int timeout){
		String commandURL;
		try {
			/** 準備api網址**/
			commandURL = String.format("http://service.example/tvservice_api/api/response.php?type=%s",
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

	public void getFBDetail(String fbid, ExecuteListener mExecuteListener){
	getFBDetail(fbid, mExecuteListener, timeout);
}

	/**
	 * 取得單一FaceBox的資料 
	 * @param fbid  String 機器識別碼
	 * @param mExecuteListener  動作完成通知
	 */
	private void getFBDetail(String fbid, ExecuteListener mExecuteListener, int timeout){
		String commandURL;
		try {
			/** 準備api網址**/
			commandURL = String.format("http://service.example/tvservice_api/api/response.php?fbid=%s",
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


	public void getFBFavoriteList(
			String fbid, String start, String count, ExecuteListener mExecuteListener){
	getFBFavoriteList(fbid, start, count, mExecuteListener, timeout);
}

	private void getFBFavoriteList(
			String fbid, String start, String count, ExecuteListener mExecuteListener, int timeout){
		String commandURL;
		try {
			/** 準備api網址**/
			commandURL = String.format(
					"http://service.example/tvservice_api/api/response.php?fbid=%s&start=%s&count=%s",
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
		String commandURL;
		try {
			/** 準備api網址**/
			commandURL = String.format("http://service.example/tvservice_api/api/response.php?fbid=%s&path=%s",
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
		String commandURL;
		try {
			/** 準備api網址**/
			commandURL = String.format("http://service.example/tvservice_api/api/response.php?fbid=%s&loginid=%s&fbname=%s",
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
		try {
			/** 準備api網址**/
			if ((text != null)&(attach != null)) {
				commandURL = String.format("http://service.example/tvservice_api/api/response.php?fbid=%s&fno=%s&text=%s&source=%s&attach=%s&creator=%s",
						URLEncoder.encode(fbid,"utf-8"),
						URLEncoder.encode(fno,"utf-8"),
						URLEncoder.encode(text,"utf-8"),
						URLEncoder.encode(source,"utf-8"),
						URLEncoder.encode(attach,"utf-8"),
						URLEncoder.encode(creator,"utf-8"));
			} else {
				commandURL = String.format("http://service.example/tvservice_api/api/response.php?fbid=%s&fno=%s&creator=%s",
						URLEncoder.encode(fbid,"utf-8"),
						URLEncoder.encode(fno,"utf-8"),
						URLEncoder.encode(creator,"utf-8"));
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
		String commandURL;
		try {
			/** 準備api網址**/
			commandURL = String.format("http://service.example/tvservice_api/api/response.php?fbid=%s&start=%s&count=%s",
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

}

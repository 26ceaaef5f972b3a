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
	private String TAG = "TvServiceAPI";
	private Context context;
	private int timeout;

	public void delMemo(String fbid, String memoid, String AccessKeyId, String SecretAccessKey, String SessionToken, 
			ExecuteListener mExecuteListener) {
		delMemo(fbid, memoid, AccessKeyId, SecretAccessKey, SessionToken, mExecuteListener, timeout);
	}

	private void delMemo(String fbid, String memoid, String AccessKeyId, String SecretAccessKey, String SessionToken, 
			ExecuteListener mExecuteListener, int timeout) {
		try {
			String commandURL = String.format(
					"http://vod.mediaportal.example/tvservice_api/api/response.php?fbid=%s&memoid=%s",
					URLEncoder.encode(fbid,"utf-8"),
					URLEncoder.encode(memoid,"utf-8"));
			Log.d(TAG, commandURL);
			String[] result = commandExecute(commandURL, "delMemo", AccessKeyId, SecretAccessKey, SessionToken);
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
	
	public void updateMemo(String fbid,String memoid,String text,String source,String attach,String creator,
			ExecuteListener mExecuteListener) {
		updateMemo(fbid,memoid,text,source,attach,creator,mExecuteListener, timeout);
	}
	
	private void updateMemo(String fbid,String memoid,String text,String source,String attach,String creator,
			ExecuteListener mExecuteListener, int timeout){
		
		try {
			String commandURL = String.format("http://vod.mediaportal.example/tvservice_api/api/response.php?fbid=%s&memoid=%s&text=%s"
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
	
	public void FBCodeLogin(String fbcode,String expiretime,
			ExecuteListener mExecuteListener) {
		FBCodeLogin(fbcode,expiretime,mExecuteListener, timeout);
	}
	
	private void FBCodeLogin(String fbcode,String expiretime,
			ExecuteListener mExecuteListener, int timeout){
		
		try {
			String commandURL = String.format("http://vod.mediaportal.example/tvservice_api/api/response.php?fbcode=%s&expiretime=%s",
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
	
	public void renewLinked(String fbid,String loginid,String linktype,String account,String pwd,String albumid,
			ExecuteListener mExecuteListener) {
		renewLinked(fbid,loginid,linktype,account,pwd,albumid,mExecuteListener, timeout);
	}
	
	private void renewLinked(String fbid,String loginid,String linktype,String account,String pwd,String albumid,
			ExecuteListener mExecuteListener, int timeout){
		
		try {
			String commandURL = String.format("http://vod.mediaportal.example/tvservice_api/api/response.php?fbid=%s&loginid=%s&linktype=%s"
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
	
	public void getOuterAlbumList(String fbid,String loginid,String linktype,String account, 
			ExecuteListener mExecuteListener) {
		getOuterAlbumList(fbid,loginid,linktype,account,mExecuteListener, timeout);
	}
	
	private void getOuterAlbumList(String fbid,String loginid,String linktype,String account, 
			ExecuteListener mExecuteListener, int timeout){
		
		try {
			String commandURL = String.format("http://vod.mediaportal.example/tvservice_api/api/response.php?fbid=%s&loginid=%s&linktype=%s"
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
	
	public void getFBSearchResult(String fbid,String search,
			ExecuteListener mExecuteListener) {
		getFBSearchResult(fbid,search,mExecuteListener, timeout);
	}
	
	private void getFBSearchResult(String fbid,String search,
			ExecuteListener mExecuteListener, int timeout){
		
		try {
			String commandURL = String.format(
					"http://vod.mediaportal.example/tvservice_api/api/response.php?fbid=%s&search=%s",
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
	
	public void getOnlineLinkedList(String fbid,
			ExecuteListener mExecuteListener) {
		getOnlineLinkedList(fbid,mExecuteListener, timeout);
	}
	
	private void getOnlineLinkedList(String fbid,
			ExecuteListener mExecuteListener, int timeout){
		
		try {
			String commandURL = String.format(
					"http://vod.mediaportal.example/tvservice_api/api/response.php?fbid=%s",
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
	
	public void freezeFB(String fbid,String loginid,String language,
			ExecuteListener mExecuteListener) {
		freezeFB(fbid,loginid,language,mExecuteListener, timeout);
	}
	
	private void freezeFB(String fbid,String loginid,String language,
			ExecuteListener mExecuteListener, int timeout){
		
		try {
			String commandURL = String.format("http://vod.mediaportal.example/tvservice_api/api/response.php?fbid=%s&loginid=%s",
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
}

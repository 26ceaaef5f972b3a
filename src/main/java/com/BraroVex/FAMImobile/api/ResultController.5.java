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

    public void createFBFile(String fbid, String path, String size, String memberid, String latitude, String longitude,
                             String takepictime, ExecuteListener mExecuteListener) {
        createFBFile(fbid, path, size, memberid, latitude, longitude, takepictime, mExecuteListener, timeout);
    }

    // Listener codes: 1 success, 2 API error, 4 JSON error, 5 no valid response, 6 encoding error
    private void createFBFile(String fbid, String path, String size, String memberid, String latitude, String longitude,
                              String takepictime, ExecuteListener mExecuteListener, int timeout) {
        try {
            String commandURL = String.format("http://media.service.example/tvservice_api/api/response.php?fbid=%s&path=%s&size=%s&memberid=%s&latitude=%s&longitude=%s&takepictime=%s",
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

    public void getFBFileList(String fbid, String path, String start, String count, ExecuteListener mExecuteListener) {
        getFBFileList(fbid, path, start, count, mExecuteListener, timeout);
    }

    private void getFBFileList(String fbid, String path, String start, String count, ExecuteListener mExecuteListener, int timeout) {
        try {
            String commandURL = String.format("http://media.service.example/tvservice_api/api/response.php?fbid=%s&path=%s&tree=0&start=%s&count=%s",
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
                                int return_count = getFileListRsp.getInt("ReturnCount");
                                JSONObject File;
                                if (return_count > 0) {
                                    JSONObject FileList = getFileListRsp.getJSONObject("FileList");
                                    JSONArray FileArray = FileList.getJSONArray("File");
                                    for (int i = 0; i < return_count; i++) {
                                        File = (JSONObject) FileArray.get(i);
                                        HashMap<String, Object> hash = new HashMap<String, Object>();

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

    public void getMyFBList(String loginid, ExecuteListener mExecuteListener) {
        getMyFBList(loginid, mExecuteListener, timeout);
    }

    private void getMyFBList(String loginid, ExecuteListener mExecuteListener, int timeout) {
        try {
            String commandURL = String.format("http://media.service.example/tvservice_api/api/response.php?loginid=%s",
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
                                        hash.put("TotalSpace", FB.getDouble("TotalSpace"));
                                        hash.put("FreeSpace", FB.getDouble("FreeSpace"));
                                        hash.put("FBCode", FB.getString("FBCode"));
                                        hash.put("QRThumbnailPath", FB.getString("QRThumbnailPath"));
                                        fileList.add(hash);
                                    }
                                }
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

    public void getTodoList(String fbid, String range, String memberid, ExecuteListener mExecuteListener) {
        getTodoList(fbid, range, memberid, mExecuteListener, timeout);
    }

    private void getTodoList(String fbid, String range, String memberid, ExecuteListener mExecuteListener, int timeout) {
        try {
            String commandURL = String.format("http://media.service.example/tvservice_api/api/response.php?fbid=%s&range=%s&memberid=%s",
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

    public void resetFBCode(String fbid, String loginid, ExecuteListener mExecuteListener) {
        resetFBCode(fbid, loginid, mExecuteListener, timeout);
    }

    private void resetFBCode(String fbid, String loginid, ExecuteListener mExecuteListener, int timeout) {
        try {
            String commandURL = String.format("http://media.service.example/tvservice_api/api/response.php?fbid=%s&loginid=%s",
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

    public void getPicLocaGroup(String fbid, ExecuteListener mExecuteListener) {
        getPicLocaGroup(fbid, mExecuteListener, timeout);
    }

    private void getPicLocaGroup(String fbid, ExecuteListener mExecuteListener, int timeout) {
        try {
            String commandURL = String.format("http://media.service.example/tvservice_api/api/response.php?fbid=%s",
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

    public void getPicListByCountry(String fbid, String country, ExecuteListener mExecuteListener) {
        getPicListByCountry(fbid, country, mExecuteListener, timeout);
    }

    private void getPicListByCountry(String fbid, String country, ExecuteListener mExecuteListener, int timeout) {
        try {
            String commandURL = String.format("http://media.service.example/tvservice_api/api/response.php?fbid=%s&country=%s",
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

    public void getPicListByCity(String fbid, String country, String city, ExecuteListener mExecuteListener) {
        getPicListByCity(fbid, country, city, mExecuteListener, timeout);
    }

}

/*
 * Holds action names as plain string constants, grouped loosely by feature; nothing here builds or
 * sends a request. The value, not the constant name, is the exact text a caller passes on, so the
 * case and spelling of each value matter. Command accepts such a string as its api argument and
 * sends it unchanged in the Action header.
 */
package com.BraroVex.FAMImobile.api.request;

public class RequestAction {
	
	/**
	 * Values in this first group are lower camel case, starting with a verb.
	 */
	public static final String ACTION_RENEW_LINKED = "renewLinked";
	public static final String ACTION_GET_FILE_LIST = "getFileList";
	public static final String ACTION_COPY_FILE = "copyFile";
	public static final String ACTION_MOVE_FILE = "moveFile";
	public static final String ACTION_DELETE_FILE = "deleteFile";
	public static final String ACTION_CREATE_FB_FILE = "createFBFile";
	public static final String ACTION_DELETE_FB_FILE = "deleteFBFile";
	public static final String ACTION_CREATE_FB = "createFB";
	public static final String ACTION_JOIN_FB = "joinFB";
	public static final String ACTION_GET_ACCESS_TOKEN = "getAccessToken";
	public static final String ACTION_GET_FB_ACCESS_TOKEN = "getFBAccessToken";
	public static final String ACTION_ENLARGE_FB_SPACE = "enlargeFBSpace";
	public static final String ACTION_INVITE_FB_MEMBER = "inviteFBMember";
	public static final String ACTION_REMOVE_FB_MEMBER = "removeFBMember";
	public static final String ACTION_RESET_FB_CODE = "resetFBCode";
	public static final String ACTION_FREEZE_FB = "freezeFB";
	public static final String ACTION_QUIT_FB = "quitFB";
	public static final String ACTION_GET_FB_DETAIL = "getFBDetail";
	/**
	 * The value carries an FB infix that the constant name lacks: "getFBMemberList".
	 */
	public static final String ACTION_GET_MEMBER_LIST = "getFBMemberList";
	public static final String ACTION_GET_FB_FILE_LIST = "getFBFileList";

	/**
	 * Each value keeps the FB or FAMI part exactly as written, in capitals.
	 */
	public static final String ACTION_GET_FB_NOTIFICATION_FILE_LIST = "getFBNotificationFileList";
	public static final String ACTION_GET_FB_FILE_DETAIL = "getFBFileDetail";
	public static final String ACTION_GET_FB_FOLDER_IMG = "getFBFolderImg";
	public static final String ACTION_CHECK_MAC_FB_REGISTER = "checkMacFBRegister";
	public static final String ACTION_GET_FB_NOTIFICATION_LIST = "getFBNotificationList";
	public static final String ACTION_REGISTER_NOTIFICATION_DEVICE = "registerNotificationDevice";
	public static final String ACTION_GET_FAMI_NOTIFICATION = "getFAMINotification";
	public static final String ACTION_GET_FREE_SPACE = "getFreeSpace";
	
	
	/**
	 * "CalendarCounter" starts with a capital, unlike its neighbours, so values cannot be derived
	 * from constant names by one rule.
	 */
	public static final String ACTION_ADD_EVENT = "addEvent";
	public static final String ACTION_DEL_EVENT = "delEvent";
	public static final String ACTION_GET_EVENT = "getEvent";
	public static final String ACTION_EDIT_EVENT = "editEvent";
	public static final String ACTION_CALENDAR_COUNTER = "CalendarCounter";
	public static final String ACTION_GET_CALENDAR_LIST = "getCalendarList";
	public static final String ACTION_GET_INCOMING_EVENT = "getIncomingEvent";
	public static final String ACTION_CREATE_MEMO = "createMemo";
	public static final String ACTION_DEL_MEMO = "delMemo";
	public static final String ACTION_GET_MEMO_LIST = "getMemoList";
	public static final String ACTION_GET_MEMO = "getMemo";
	public static final String ACTION_UPDATE_MEMO = "updateMemo";
	
	public static final String ACTION_ADD_TODO = "addTodo";
	public static final String ACTION_DEL_TODO = "delTodo";
	public static final String ACTION_GET_TODO_LIST = "getTodoList";
	public static final String ACTION_GET_TODO = "getTodo";
	public static final String ACTION_EDIT_TODO = "editTodo";
	
	public static final String ACTION_REFRESH_ID_PIC = "refreshIDPic";
	public static final String ACTION_CREATE_ACCOUNT = "createAccount";
	public static final String ACTION_GET_MY_FB_LIST = "getMyFBList";
	/**
	 * The value has an inner capital W: "sendPassWord".
	 */
	public static final String ACTION_SEND_PASSWORD = "sendPassWord";
	public static final String ACTION_UPDATE_ACCOUNT = "updateAccount";
	public static final String ACTION_CLOUD_SERVICE_LOGIN = "cloudServiceLogin";
	/**
	 * "FBlogin" and "FBsignin" use a lowercase l and s, while "FBCodeLogin" capitalises Login.
	 */
	public static final String ACTION_FB_LOGIN = "FBlogin";
	public static final String ACTION_FB_SIGNIN = "FBsignin";
	public static final String ACTION_FB_CODE_LOGIN = "FBCodeLogin";
	/**
	 * The name has a GET_FB prefix, but the value is "updateFBName".
	 */
	public static final String ACTION_GET_FB_UPDATE_FB_NAME = "updateFBName";
	public static final String ACTION_GET_PROFILE = "getProfile";
	/**
	 * The constant is spelled METADETA while its value is "updateMetadata".
	 */
	public static final String ACTION_UPDATE_METADETA = "updateMetadata";
	public static final String ACTION_GET_FB_WIDGET = "getFBWidget";
	/**
	 * All four search values begin with a capital "Search".
	 */
	public static final String ACTION_GET_SEARCH_BY_TAG = "SearchByTag";
	public static final String ACTION_GET_SEARCH_BY_TYPE = "SearchByType";
	public static final String ACTION_GET_SEARCH_BY_NAME = "SearchByName";
	public static final String ACTION_GET_SEARCH_BY_TIME = "SearchByTime";
	public static final String ACTION_LIST_MEMBER_IN_IMG = "listMemberInImg";
	public static final String ACTION_ADD_VIRTUAL_MEMBER = "addVirtualMember";
	public static final String ACTION_SET_IMG_ATTENDEES = "setImgAttendees";
	public static final String ACTION_GET_IMG_ATTENDEES = "getImgAttendees";
	/**
	 * The V2 value is a separate action that exists alongside "getImgAttendees"; neither replaces
	 * the other.
	 */
	public static final String ACTION_GET_IMG_ATTENDEES_V2 = "getImgAttendeesV2";
	public static final String ACTION_GET_IMG_STORY = "getImgStory";
	public static final String ACTION_GET_IMG_STORYS = "getImgStorys";
	public static final String ACTION_GET_IMG_BY_DAY = "getImgByDay";
	public static final String ACTION_GET_IMG_BY_EVENT = "getImgByEvent";
	public static final String ACTION_GET_FB_FAVORITE_LIST = "getFBFavoriteList";
	public static final String ACTION_GET_IMG_EVENT_MEMORY = "getImgEventMemory";
	/**
	 * The value uses a lowercase "by", as in "getImgListbyMember", unlike the other By values
	 * here.
	 */
	public static final String ACTION_GET_IMG_LIST_BY_MEMBER = "getImgListbyMember";
	public static final String ACTION_SET_IMG_FAVORITE = "setImgFavorite";
	
	public static final String ACTION_GET_FB_SYNC_LIST = "getFBSyncList";
	
	public static final String ACTION_GET_PHOTO_BAR = "getPhotoBar";
	public static final String ACTION_GET_IMG_IN_EVENT = "getImgInEvent";
	public static final String ACTION_SET_IMG_STORY = "setImgStory";
	public static final String ACTION_GET_FB_SEARCH_RESULT = "getFBSearchResult";
	/**
	 * Each picture-list value differs only by its suffix, so a wrong suffix selects a different
	 * action.
	 */
	public static final String ACTION_GET_PIC_LIST_BY_REGION = "getPicListByRegion";
	public static final String ACTION_GET_PIC_LIST_COUNTRY_GROUP = "getPicListCountryGroup";
	public static final String ACTION_GET_PIC_LIST_BY_COUNTRY = "getPicListByCountry";
	public static final String ACTION_GET_PIC_LIST_BY_CITY = "getPicListByCity";
	public static final String ACTION_GET_PIC_LIST_BY_TAIWAN_CITY = "getPicListByTaiwanCity";
	public static final String ACTION_GET_PIC_LOCA_GROUP = "getPicLocaGroup";
	
	public static final String ACTION_GET_ONLINE_LINKED_LIST = "getOnlineLinkedList";
	/**
	 * The name says ALBUN while the value says "getOuterAlbumList".
	 */
	public static final String ACTION_GET_OUTER_ALBUN_LIST = "getOuterAlbumList";
	
	
	/**
	 * The only alarm clock action defined here.
	 */
	public static final String ACTION_GET_ALARM_CLOCK_LIST = "getAlarmClockList";
	
	
}

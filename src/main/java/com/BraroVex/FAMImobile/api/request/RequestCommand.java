/*
 * Collects the request templates and response key names for one remote service: each command
 * constant is the shared base address followed by a query string whose %s slots are filled
 * positionally with String.format, and the strings declared after it name the values read from
 * that command's reply. A caller picks a command, formats it with its arguments in the order the
 * template lists them, sends the resulting address, and then looks up the reply with the keys from
 * the same group. No state is held and no call order is imposed; every member is a compile-time
 * String constant.
 */
package com.BraroVex.FAMImobile.api.request;

/**
 * Holds only public static final String fields and no methods or instance state, so it is read
 * purely through static references; because every field is a constant expression, each class that
 * reads one gets the value copied in at its own build, and a change here reaches only classes
 * built again with it.
 */
public class RequestCommand {

	/**
	 * Every command template below is this base with a query string appended, so changing it moves
	 * every request at once; the templates already carry the leading "?", so any extra parameter a
	 * caller adds must start with "&".
	 */
	public static final String COMMAND_BASE = "http://service.example/tvservice_api/api/response.php";

	/**
	 * Takes one argument, the member id; for example String.format(GET_FREE_SPACE, "42") yields
	 * the base followed by "?memberid=42". String.format inserts values as given, so a null
	 * argument becomes the four letters "null" in the query.
	 */
	public static final String GET_FREE_SPACE = COMMAND_BASE
			+ "?memberid=%s";
	/**
	 * Most groups below repeat this same "ResultCode" key and the "result" and "error" strings;
	 * they are equal text, so mixing one group's constant into another's code gives the same
	 * lookup, but keeping each command's own constant keeps the pairing readable when one group
	 * changes.
	 */
	public static final String GET_FREE_SPACE_RESULT_CODE = "ResultCode";
	/**
	 * The success and error strings are lowercase, while several groups also declare a "Result"
	 * key with a capital R; the two differ only by case, so any comparison must be exact and
	 * case-sensitive to tell them apart.
	 */
	public static final String GET_FREE_SPACE_RESULT_SUCCESS = "result";
	public static final String GET_FREE_SPACE_RESULT_ERROR = "error";
	/**
	 * Carries the same text as the FreeSpace keys declared for account creation, profile, family
	 * listing and login replies.
	 */
	public static final String GET_FREE_SPACE_FREE_SPACE = "FreeSpace";

	/**
	 * Needs seven arguments in this exact order: login id, password, login type, device address,
	 * nickname, birthday, email. Passing six throws MissingFormatArgumentException; passing eight
	 * silently drops the last. Values go into the query unencoded, so a nickname such as "A&B"
	 * splits into nickname=A plus a stray parameter named B.
	 */
	public static final String CREATE_ACCOUNT = COMMAND_BASE
			+ "?loginid=%s&loginpwd=%s&logintype=%s&mac=%s&nickname=%s&birthday=%s&email=%s";
	public static final String CREATE_ACCOUNT_RESULT_CODE = "ResultCode";
	public static final String CREATE_ACCOUNT_RESULT_SUCCESS = "result";
	public static final String CREATE_ACCOUNT_RESULT_ERROR = "error";
	/**
	 * The session token, access key id, secret access key, expiry and bucket name keys form a
	 * credential set that recurs with identical text in the access-token, profile, family-list,
	 * code-login and family-token groups below.
	 */
	public static final String CREATE_ACCOUNT_SESSION_TOKEN = "SessionToken";
	public static final String CREATE_ACCOUNT_ACCESS_KEY_ID = "AccessKeyId";
	/**
	 * Its value is the same "SecretAccessKey" text used by the other credential groups, whatever
	 * spelling the constant's own name carries.
	 */
	public static final String CREATE_ACCOUNT_SECRET_ACCRSS_KEY = "SecretAccessKey";
	/**
	 * The value is "Expiredate" with a lowercase d, matching every other expiry key here; a lookup
	 * spelled "ExpireDate" would not match it.
	 */
	public static final String CREATE_ACCOUNT_EXPIRE_DATE = "Expiredate";
	/**
	 * Spelled "MemberId" with a lowercase d, unlike the "MemberID" keys used by member-list,
	 * profile and event groups, so the two spellings are not interchangeable.
	 */
	public static final String CREATE_ACCOUNT_MEMBER_ID = "MemberId";
	public static final String CREATE_ACCOUNT_TOTAL_SPACE = "TotalSpace";
	public static final String CREATE_ACCOUNT_FREE_SPACE = "FreeSpace";
	public static final String CREATE_ACCOUNT_BUCKET_NAME = "BucketName";
	public static final String CREATE_ACCOUNT_OPTIONAL_EMAIL = "OptionalEmail";

	/**
	 * Takes three arguments: the family board name, the login id and the device address, in that
	 * order.
	 */
	public static final String CREATE_FB = COMMAND_BASE
			+ "?fbname=%s&loginid=%s&mac=%s";
	/**
	 * Unlike account creation, this group also declares a "Result" key alongside "ResultCode"; the
	 * two differ in text and must not be swapped.
	 */
	public static final String CREATE_FB_RESULT = "Result";
	public static final String CREATE_FB_RESULT_CODE = "ResultCode";
	public static final String CREATE_FB_RESULT_SUCCESS = "result";
	public static final String CREATE_FB_RESULT_ERROR = "error";
	public static final String CREATE_FB_ID = "FBID";
	public static final String CREATE_FB_CODE = "FBCode";
	public static final String CREATE_FB_PATH = "FBPath";
	public static final String CREATE_FB_ADMIN_LOGIN_ID = "AdminLoginID";
	/**
	 * Value is "FBThumbnailPath", the same text as the family-detail, family-list and join
	 * thumbnail keys further down.
	 */
	public static final String CREATE_FB_THUMBAL_PATH = "FBThumbnailPath";
	/**
	 * The "ErrMessage" key recurs with the same text in many later groups.
	 */
	public static final String CREATE_FB_ERROR_MESSAGE = "ErrMessage";

	/**
	 * Takes four arguments in order: member id, app type, path and tag. The path is inserted as
	 * given, so any "&", "=", "#" or space inside it changes how the query is split unless the
	 * caller encodes it first.
	 */
	public static final String UPDATE_METADETA = COMMAND_BASE
			+ "?memberid=%s&apptype=%s&path=%s&tag=%s";
	/**
	 * These metadata keys share text with the file-list keys: "Lat" and "Lng" here match the
	 * latitude and longitude keys of the file and search lists, not the spelled-out "Latitude" and
	 * "Longitude" of the file-detail group.
	 */
	public static final String UPDATE_METADETA_TAKE_PIC_TIME = "TakePicTime";
	public static final String UPDATE_METADETA_LAT = "Lat";
	public static final String UPDATE_METADETA_LNG = "Lng";
	public static final String UPDATE_METADETA_TAG = "Tag";
	public static final String UPDATE_METADETA_COLOR = "Color";
	public static final String UPDATE_METADETA_ERROR_MESSAGE = "ErrMessage";
	public static final String UPDATE_METADETA_RESULT = "Result";
	/**
	 * The constant name here spells its prefix differently from the neighbouring UPDATE_METADETA
	 * keys, so a text search for the common prefix will not find it; its value is still the shared
	 * "error" string.
	 */
	public static final String UPDATE_METADETAE_RESULT_ERROR = "error";
	public static final String UPDATE_METADETA_RESULT_CODE = "ResultCode";
	public static final String UPDATE_METADETA_RESULT_SUCCESS = "result";

	/**
	 * Takes seven arguments: board id, path, size, member id, latitude, longitude and picture
	 * time. Numbers must be converted by the caller or passed as objects; %s uses String.valueOf,
	 * so a Double 25.03 prints as "25.03" and null prints as "null".
	 */
	public static final String CREATE_FB_FILE = COMMAND_BASE
			+ "?fbid=%s&path=%s&size=%s&memberid=%s&latitude=%s&longitude=%s&takepictime=%s";
	public static final String CREATE_FB_FILE_RESULT = "Result";
	public static final String CREATE_FB_FILE_RESULT_CODE = "ResultCode";
	public static final String CREATE_FB_FILE_RESULT_SUCCESS = "result";
	public static final String CREATE_FB_FILE_RESULT_ERROR = "error";

	/**
	 * Takes member id, app type, source and destination. This template has exactly the same text
	 * as MOVE_FILE, so the address alone does not tell a copy from a move.
	 */
	public static final String COPY_FILE = COMMAND_BASE
			+ "?memberid=%s&apptype=%s&source=%s&des=%s";
	public static final String COPY_FILE_RESULT = "Result";
	public static final String COPY_FILE_RESULT_CODE = "ResultCode";
	public static final String COPY_FILE_RESULT_SUCCESS = "result";
	public static final String COPY_FILE_RESULT_ERROR = "error";
	public static final String COPY_FILE_ERROR_MESSAGE = "ErrMessage";

	/**
	 * Because this equals COPY_FILE character for character and both are constant expressions,
	 * Java interns them to the same String object: == between them is true, and a switch over
	 * strings cannot list both as separate cases.
	 */
	public static final String MOVE_FILE = COMMAND_BASE
			+ "?memberid=%s&apptype=%s&source=%s&des=%s";
	public static final String MOVE_FILE_RESULT = "Result";
	public static final String MOVE_FILE_RESULT_CODE = "ResultCode";
	public static final String MOVE_FILE_RESULT_SUCCESS = "result";
	public static final String MOVE_FILE_RESULT_ERROR = "error";
	public static final String MOVE_FILE_ERROR_MESSAGE = "ErrMessage";

	/**
	 * Takes three arguments: member id, app type and the path to remove.
	 */
	public static final String DELETE_FILE = COMMAND_BASE
			+ "?memberid=%s&apptype=%s&path=%s";
	public static final String DELETE_FILE_RESULT = "Result";
	public static final String DELETE_FILE_RESULT_CODE = "ResultCode";
	public static final String DELETE_FILE_RESULT_SUCCESS = "result";
	public static final String DELETE_FILE_RESULT_ERROR = "error";
	public static final String DELETE_FILE_ERROR_MESSAGE = "ErrMessage";

	/**
	 * Argument order is board id, member id, path, which differs from DELETE_FILE where member id
	 * comes first; swapping the templates without reordering arguments sends the ids in the wrong
	 * slots.
	 */
	public static final String DELETE_FB_FILE = COMMAND_BASE
			+ "?fbid=%s&memberid=%s&path=%s";
	public static final String DELETE_FB_FILE_RESULT = "Result";
	public static final String DELETE_FB_FILE_RESULT_CODE = "ResultCode";
	public static final String DELETE_FB_FILE_RESULT_SUCCESS = "result";
	public static final String DELETE_FB_FILE_RESULT_ERROR = "error";

	/**
	 * Takes five arguments: board id, range, member id, start date and end date. The same
	 * five-slot query appears again as CALENDAR_COUNTER, and GET_CALENDAR_LIST extends it with two
	 * more slots.
	 */
	public static final String GET_ALARM_CLOCK_LIST = COMMAND_BASE
			+ "?fbid=%s&range=%s&memberid=%s&sdate=%s&edate=%s";
	public static final String GET_ALARM_CLOCK_LIST_RESULT = "Result";
	public static final String GET_ALARM_CLOCK_LIST_RESULT_CODE = "ResultCode";
	public static final String GET_ALARM_CLOCK_LIST_RESULT_SUCCESS = "result";
	public static final String GET_ALARM_CLOCK_LIST_RESULT_ERROR = "error";
	/**
	 * The keys from here on describe one listed entry; "ID", "Title" and "Type" are plain text
	 * shared with the calendar and search groups.
	 */
	public static final String GET_ALARM_CLOCK_LIST_ID = "ID";
	public static final String GET_ALARM_CLOCK_LIST_TITLE = "Title";
	public static final String GET_ALARM_CLOCK_LIST_LIST_TIME = "ListTime";
	public static final String GET_ALARM_CLOCK_LIST_TYPE = "Type";
	public static final String GET_ALARM_CLOCK_LIST_END_TIME = "EndTime";
	public static final String GET_ALARM_CLOCK_LIST_LOCATION = "Location";
	public static final String GET_ALARM_CLOCK_LIST_ISATTENDEES = "IsAttendees";
	public static final String GET_ALARM_CLOCK_LIST_CHECKED = "Checked";
	public static final String GET_ALARM_CLOCK_LIST_ALL_DAY = "AllDay";
	public static final String GET_ALARM_CLOCK_LIST_REPEAT_FREQUENCY = "RepeatFrequency";
	public static final String GET_ALARM_CLOCK_LIST_REPEAT_END = "RepeatEnd";
	public static final String GET_ALARM_CLOCK_LIST_NOTIFICATION_TYPE = "NotificationType";
	public static final String GET_ALARM_CLOCK_LIST_NOTIFICATION_TIME = "NotificationTime";
	public static final String GET_ALARM_CLOCK_LIST_IS_BIRTHDAY = "IsBirthday";
	/**
	 * Attendee keys in this group use an underscore, such as "Attendees_IDcolor", whereas the
	 * calendar and to-do groups use "AttendeesIDcolor" without one; each group's reply must be
	 * read with its own constants.
	 */
	public static final String GET_ALARM_CLOCK_LIST_ATTENDEES_ID_COLOR = "Attendees_IDcolor";
	public static final String GET_ALARM_CLOCK_LIST_ATTENDEES_ID_PIC = "Attendees_IDpic";
	public static final String GET_ALARM_CLOCK_LIST_ATTENDEES_NICKNAME = "Attendees_NickName";
	public static final String GET_ALARM_CLOCK_LIST_ATTENDEES_LOGIN_ID = "Attendees_LoginID";
	public static final String GET_ALARM_CLOCK_LIST_ATTENDEES_MEMBER_ID = "Attendees_MemberID";
	/**
	 * "IDcolor", "IDpic" and "NickName" recur with this exact capitalisation across member, event,
	 * memo and notification groups.
	 */
	public static final String GET_ALARM_CLOCK_LIST_ID_COLOR = "IDcolor";
	public static final String GET_ALARM_CLOCK_LIST_ID_PIC = "IDpic";
	public static final String GET_ALARM_CLOCK_LIST_NICKNAME = "NickName";
	public static final String GET_ALARM_CLOCK_LIST_ATTENDEES = "Attendees";
	/**
	 * Lowercase "totalCount"; the memo list group uses "TotalCount" with a capital T, so these
	 * keys are not interchangeable.
	 */
	public static final String GET_ALARM_CLOCK_LIST_TOTAL_COUNT = "totalCount";

	/**
	 * Takes seven arguments: the five of the alarm-clock list in the same order, then limit and
	 * type. Reusing an alarm-clock call site with this template needs two more arguments or
	 * String.format throws.
	 */
	public static final String GET_CALENDAR_LIST = COMMAND_BASE
			+ "?fbid=%s&range=%s&memberid=%s&sdate=%s&edate=%s&limit=%s&type=%s";
	public static final String GET_CALENDAR_LIST_RESULT = "Result";
	public static final String GET_CALENDAR_LIST_RESULT_CODE = "ResultCode";
	public static final String GET_CALENDAR_LIST_RESULT_SUCCESS = "result";
	public static final String GET_CALENDAR_LIST_RESULT_ERROR = "error";
	public static final String GET_CALENDAR_LIST_ID = "ID";
	public static final String GET_CALENDAR_LIST_TITLE = "Title";
	public static final String GET_CALENDAR_LIST_LIST_TIME = "ListTime";
	/**
	 * The TSM variants are separate keys from "ListTime" and "EndTime"; each key is looked up on
	 * its own.
	 */
	public static final String GET_CALENDAR_LIST_LIST_TIME_TSM = "ListTimeTSM";
	public static final String GET_CALENDAR_LIST_TYPE = "Type";
	public static final String GET_CALENDAR_LIST_END_TIME = "EndTime";
	public static final String GET_CALENDAR_LIST_END_TIME_TSM = "EndTimeTSM";
	public static final String GET_CALENDAR_LIST_LOCATION = "Location";
	public static final String GET_CALENDAR_LIST_CHECKED = "Checked";
	public static final String GET_CALENDAR_LIST_NOTIFICATION_TIME = "NotificationTime";
	/**
	 * "IsAllFamily" here differs from "AllFamily" in the event and to-do detail groups.
	 */
	public static final String GET_CALENDAR_LIST_IS_ALL_FAMILY = "IsAllFamily";
	public static final String GET_CALENDAR_LIST_IS_BIRTHDAY = "IsBirthday";
	public static final String GET_CALENDAR_LIST_ATTENDEES = "Attendees";
	public static final String GET_CALENDAR_LIST_ID_COLOR = "IDcolor";
	public static final String GET_CALENDAR_LIST_ID_PIC = "IDpic";
	public static final String GET_CALENDAR_LIST_NICKNAME = "NickName";
	/**
	 * Joined form "AttendeesIDcolor", the same text as the to-do list key, unlike the underscored
	 * alarm-clock form.
	 */
	public static final String GET_CALENDAR_LIST_ATTENDEES_ID_COLORS = "AttendeesIDcolor";
	public static final String GET_CALENDAR_LIST_TOTAL_COUNT = "totalCount";
	public static final String GET_CALENDAR_LIST_ERROR_MESSAGE = "ErrMessage";

	/**
	 * Takes only the board id. The identical "?fbid=%s" query is shared by the family detail,
	 * members-in-image, linked-account, location-group, country-group and widget templates, so
	 * these addresses cannot be told apart by text.
	 */
	public static final String GET_MEMBER_LIST = COMMAND_BASE + "?fbid=%s";
	public static final String GET_MEMBER_LIST_TOTAL_COUNT = "totalCount";
	public static final String GET_MEMBER_LIST_RESULT = "Result";
	public static final String GET_MEMBER_LIST_RESULT_CODE = "ResultCode";
	public static final String GET_MEMBER_LIST_RESULT_SUCCESS = "result";
	public static final String GET_MEMBER_LIST_RESULT_ERROR = "error";
	public static final String GET_MEMBER_LIST_LOGIN_ID = "LoginID";
	public static final String GET_MEMBER_LIST_MEMBER_ID = "MemberID";
	public static final String GET_MEMBER_LIST_NICK_NAME = "NickName";
	/**
	 * "FBname" has a lowercase n, while the family detail, family list, join and login groups use
	 * "FBName"; a lookup must match the exact case.
	 */
	public static final String GET_MEMBER_LIST_FB_NAME = "FBname";
	public static final String GET_MEMBER_LIST_LOGIN_TYPE = "LoginType";
	public static final String GET_MEMBER_LIST_BIRTHDAY = "Birthday";
	public static final String GET_MEMBER_LIST_EMAIL = "Email";
	public static final String GET_MEMBER_LIST_ID_COLOR = "IDcolor";
	public static final String GET_MEMBER_LIST_ID_PIC = "IDpic";
	/**
	 * "FBpic" differs from the "FBIDpic" key used in the notification list group.
	 */
	public static final String GET_MEMBER_LIST_FB_PIC = "FBpic";

	/**
	 * Same text as GET_MEMBER_LIST; reference equality between the two is true for the same
	 * interning reason as the copy and move templates.
	 */
	public static final String GET_FB_DETAIL = COMMAND_BASE + "?fbid=%s";
	public static final String GET_FB_DETAIL_RESULT = "Result";
	public static final String GET_FB_DETAIL_RESULT_CODE = "ResultCode";
	public static final String GET_FB_DETAIL_RESULT_SUCCESS = "result";
	public static final String GET_FB_DETAIL_RESULT_ERROR = "error";
	public static final String GET_FB_DETAIL_FB_NAME = "FBName";
	public static final String GET_FB_DETAIL_FB_THUMBNAIL_PATH = "FBThumbnailPath";
	public static final String GET_FB_DETAIL_FB_CODE = "FBCode";
	public static final String GET_FB_DETAIL_TOTAL_SPACE = "TotalSpace";
	public static final String GET_FB_DETAIL_FREE_SPACE = "FreeSpace";
	public static final String GET_FB_DETAIL_FBID = "FBID";
	/**
	 * "FBAdminLoginID" is a longer key than the "AdminLoginID" used by creation, family-list and
	 * login replies.
	 */
	public static final String GET_FB_DETAIL_FB_ADMIN_LOGIN_ID = "FBAdminLoginID";
	public static final String GET_FB_DETAIL_QR_THUMBNAIL_PATH = "QRThumbnailPath";
	/**
	 * The "PrefixPath" key recurs in the code-login and family-token groups.
	 */
	public static final String GET_FB_DETAIL_PREFIX_PATH = "PrefixPath";

	/**
	 * Takes three arguments: member id, app type and path. The "tree=0" part is fixed text and
	 * consumes no argument, so callers never pass a value for it.
	 */
	public static final String GET_FILE_LIST = COMMAND_BASE
			+ "?memberid=%s&apptype=%s&path=%s&tree=0";
	public static final String GET_FILE_LIST_RESULT_CODE = "ResultCode";
	public static final String GET_FILE_LIST_RESULT_SUCCESS = "result";
	public static final String GET_FILE_LIST_RESULT_ERROR = "error";
	/**
	 * Lowercase "name" while "Path" is capitalised; both spellings must be kept exactly.
	 */
	public static final String GET_FILE_LIST_NAME = "name";
	public static final String GET_FILE_LIST_PATH = "Path";
	public static final String GET_FILE_LIST_TOTAL_COUNT = "totalCount";
	public static final String GET_FILE_LIST_CONTENT_TYPE = "ContentType";
	public static final String GET_FILE_LIST_SIZE = "Size";
	public static final String GET_FILE_LIST_MDATE = "MDate";
	/**
	 * Value is "ThumbnailPath", the same text as the thumbnail keys of most groups, whatever
	 * spelling the constant's name uses.
	 */
	public static final String GET_FILE_LIST_THUMBNIAL_PATH = "ThumbnailPath";
	public static final String GET_FILE_LIST_MIMETYPE_GROUP = "MimetypeGroup";
	/**
	 * Short "Lat" and "Lng" keys, matching the metadata and search groups.
	 */
	public static final String GET_FILE_LIST_LATITUDE = "Lat";
	public static final String GET_FILE_LIST_LONGITUDE = "Lng";
	public static final String GET_FILE_LIST_TAG = "Tag";
	public static final String GET_FILE_LIST_COLOR = "Color";
	public static final String GET_FILE_LIST_TAKE_PIC_TIME = "TakePicTime";

	/**
	 * Takes four arguments: board id, path, start and count. The fixed "tree=0" sits between path
	 * and start but takes no argument, so the third and fourth values still land in start and
	 * count; for example ("9", "/", "0", "20") asks from offset 0 for 20 entries.
	 */
	public static final String GET_FB_FILE_LIST = COMMAND_BASE
			+ "?fbid=%s&path=%s&tree=0&start=%s&count=%s";
	public static final String GET_FB_FILE_LIST_RESULT = "Result";
	public static final String GET_FB_FILE_LIST_RESULT_CODE = "ResultCode";
	public static final String GET_FB_FILE_LIST_RESULT_SUCCESS = "result";
	public static final String GET_FB_FILE_LIST_RESULT_ERROR = "error";
	public static final String GET_FB_FILE_LIST_PATH = "Path";
	/**
	 * Both "TotalFileCount" and "ReturnCount" are declared, separate keys with distinct text.
	 */
	public static final String GET_FB_FILE_LIST_TOTAL_FILE_COUNT = "TotalFileCount";
	public static final String GET_FB_FILE_LIST_INNER_COUNT = "InnerCount";
	public static final String GET_FB_FILE_LIST_MDATE = "MDate";
	public static final String GET_FB_FILE_LIST_SIZE = "Size";
	public static final String GET_FB_FILE_LIST_FAVORITE = "Favorite";
	public static final String GET_FB_FILE_LIST_THUMBNAIL_PATH = "ThumbnailPath";
	public static final String GET_FB_FILE_LIST_MIMETYPE_GROUP = "MimetypeGroup";
	public static final String GET_FB_FILE_LIST_RETURN_COUNT = "ReturnCount";
	 /**
	  * Leading whitespace on this and the following group has no effect; they are ordinary members
	  * of the class.
	  */
	 public static final String GET_FB_FILE_LIST_EDIT_FLAG = "EditFlag";
	 
		/**
		 * Takes three arguments: board id, start and count, the same paging pair as the board file
		 * list but with no path.
		 */
		public static final String GET_FB_FAVORITE_LIST = COMMAND_BASE
				+ "?fbid=%s&start=%s&count=%s";
		public static final String GET_FB_FAVORITE_LIST_RESULT = "Result";
		public static final String GET_FB_FAVORITE_LIST_RESULT_CODE = "ResultCode";
		public static final String GET_FB_FAVORITE_LIST_RESULT_SUCCESS = "result";
		public static final String GET_FB_FAVORITE_LIST_RESULT_ERROR = "error";
		public static final String GET_FB_FAVORITE_LIST_PATH = "Path";
		public static final String GET_FB_FAVORITE_LIST_TOTAL_FILE_COUNT = "TotalFileCount";
		public static final String GET_FB_FAVORITE_LIST_MDATE = "MDate";
		public static final String GET_FB_FAVORITE_LIST_SIZE = "Size";
		public static final String GET_FB_FAVORITE_LIST_FAVORITE = "Favorite";
		public static final String GET_FB_FAVORITE_LIST_THUMBNAIL_PATH = "ThumbnailPath";
		public static final String GET_FB_FAVORITE_LIST_MIMETYPE_GROUP = "MimetypeGroup";
		public static final String GET_FB_FAVORITE_LIST_RETURN_COUNT = "ReturnCount";

	/**
	 * Argument order is app type, login type, login id, password, which differs from
	 * CREATE_ACCOUNT where the login id comes first; copying arguments between the two calls
	 * without reordering puts values in the wrong slots.
	 */
	public static final String GET_ACCESS_TOKEN = COMMAND_BASE
			+ "?apptype=%s&logintype=%s&loginid=%s&loginpwd=%s";
	public static final String GET_ACCESS_TOKEN_RESULT_CODE = "ResultCode";
	public static final String GET_ACCESS_TOKEN_RESULT_SUCCESS = "result";
	public static final String GET_ACCESS_TOKEN_RESULT_ERROR = "error";
	public static final String GET_ACCESS_TOKEN_SESSION_TOKEN = "SessionToken";
	public static final String GET_ACCESS_TOKEN_ACCESS_KEY_ID = "AccessKeyId";
	public static final String GET_ACCESS_TOKEN_SECRET_ACCESS_KEY = "SecretAccessKey";
	public static final String GET_ACCESS_TOKEN_EXPIRE_DATE = "Expiredate";
	public static final String GET_ACCESS_TOKEN_BUCKET_NAME = "BucketName";
	/**
	 * "Fullpath" has a lowercase p and appears only in this group.
	 */
	public static final String GET_ACCESS_TOKEN_FULL_PATH = "Fullpath";
	public static final String GET_ACCESS_TOKEN_MEMBER_ID = "MemberId";

	/**
	 * Takes the login id alone; the identical "?loginid=%s" query is used by GET_MY_FB_LIST,
	 * REFRESH_ID_PIC and SEND_PASSWORD.
	 */
	public static final String GET_PROFILE = COMMAND_BASE + "?loginid=%s";
	public static final String GET_PROFILE_RESULT = "Result";
	public static final String GET_PROFILE_RESULT_CODE = "ResultCode";
	public static final String GET_PROFILE_RESULT_SUCCESS = "result";
	public static final String GET_PROFILE_RESULT_ERROR = "error";
	/**
	 * The constant's name lacks the separator its neighbours use; its value is the shared
	 * "LoginType" key.
	 */
	public static final String GET_PROFILELOGIN_TYPE = "LoginType";
	public static final String GET_PROFILE_NICK_Name = "NickName";
	public static final String GET_PROFILE_ID_PIC = "IDpic";
	public static final String GET_PROFILE_ID_COLOR = "IDcolor";
	public static final String GET_PROFILE_BIRTHDAY = "Birthday";
	public static final String GET_PROFILE_EMAIL = "Email";
	public static final String GET_PROFILE_MEMBER_ID = "MemberID";
	public static final String GET_PROFILE_SESSION_TOKEN = "SessionToken";
	public static final String GET_PROFILE_ACCESS_KEY_ID = "AccessKeyId";
	public static final String GET_PROFILE_SECRET_ACCESS_KEY = "SecretAccessKey";
	public static final String GET_PROFILE_BUCKET_NAME = "BucketName";
	public static final String GET_PROFILE_TOTAL_SPACE = "TotalSpace";
	public static final String GET_PROFILE_FREE_SPACE = "FreeSpace";
	/**
	 * Expiry key with the same "Expiredate" spelling as the other credential groups.
	 */
	public static final String GET_PROFILE_EXPIRE_DATE = "Expiredate";

	/**
	 * Takes eight arguments: login type, login id, current password, new password, nickname,
	 * birthday, email and color, in that order.
	 */
	public static final String UPDATE_ACCOUNT = COMMAND_BASE
			+ "?logintype=%s&loginid=%s&loginpwd=%s&npwd=%s&nickname=%s&birthday=%s&email=%s&color=%s";
	public static final String UPDATE_ACCOUNT_RESULT_CODE = "ResultCode";
	public static final String UPDATE_ACCOUNT_RESULT_SUCCESS = "result";
	public static final String UPDATE_ACCOUNT_RESULT_ERROR = "error";

	/**
	 * Takes the board id and the nickname of the member to add.
	 */
	public static final String ADD_VIRTUAL_MEMBER = COMMAND_BASE
			+ "?fbid=%s&nickname=%s";
	public static final String ADD_VIRTUAL_MEMBER_LOGIN_ID = "LoginID";
	public static final String ADD_VIRTUAL_MEMBER_MEMBER_ID = "MemberID";
	public static final String ADD_VIRTUAL_MEMBER_ID_PIC = "IDpic";
	public static final String ADD_VIRTUAL_MEMBER_RESULT = "Result";
	public static final String ADD_VIRTUAL_MEMBER_RESULT_CODE = "ResultCode";
	public static final String ADD_VIRTUAL_MEMBER_RESULT_SUCCESS = "result";
	public static final String ADD_VIRTUAL_MEMBER_RESULT_ERROR = "error";

	/**
	 * Same one-slot board query as the member list; the reply keys that follow are distinct,
	 * including the family-level counts.
	 */
	public static final String LIST_MEMBER_IN_IMG = COMMAND_BASE
			+ "?fbid=%s";
	public static final String LIST_MEMBER_IN_IMG_RESULT = "Result";
	public static final String LIST_MEMBER_IN_IMG_RESULT_CODE = "ResultCode";
	public static final String LIST_MEMBER_IN_IMG_RESULT_SUCCESS = "result";
	public static final String LIST_MEMBER_IN_IMG_RESULT_ERROR = "error";
	public static final String LIST_MEMBER_IN_IMG_LOGIN_ID = "LoginID";
	public static final String LIST_MEMBER_IN_IMG_MEMBER_ID = "MemberID";
	public static final String LIST_MEMBER_IN_IMG_NICK_NAME = "NickName";
	public static final String LIST_MEMBER_IN_IMG_ID_COLOR = "IDcolor";
	public static final String LIST_MEMBER_IN_IMG_ID_PIC = "IDpic";
	public static final String LIST_MEMBER_IN_IMG_FILE_COUNT = "FileCount";
	public static final String LIST_MEMBER_IN_IMG_FAMILY_NAME = "FamilyName";
	public static final String LIST_MEMBER_IN_IMG_FAMILY_PICTURE = "FamilyPicture";
	public static final String LIST_MEMBER_IN_IMG_MEMBER_COUNT = "MemberCount";
	public static final String LIST_MEMBER_IN_IMG_ANONYMOUS_COUNT = "AnonymousCount";
	/**
	 * "FamilyFileCount" is separate from "FileCount" above; each count key is read on its own.
	 */
	public static final String LIST_MEMBER_IN_IMG_FAMILY_FILE_COUNT = "FamilyFileCount";

	/**
	 * Takes six arguments: board id, login id, link type, account, password and album id.
	 */
	public static final String RENEW_LINKED = COMMAND_BASE
			+ "?fbid=%s&loginid=%s&linktype=%s&account=%s&pwd=%s&albumid=%s";
	public static final String RENEW_LINKED_RESULT = "Result";
	public static final String RENEW_LINKED_RESULT_CODE = "ResultCode";
	public static final String RENEW_LINKED_RESULT_SUCCESS = "result";
	public static final String RENEW_LINKED_RESULT_ERROR = "error";

	/**
	 * One-slot board query identical in text to the member list and family detail templates.
	 */
	public static final String GET_ONLINE_LINKED_LIST = COMMAND_BASE
			+ "?fbid=%s";
	public static final String GET_ONLINE_LINKED_LIST_RESULT = "Result";
	public static final String GET_ONLINE_LINKED_LIST_RESULT_CODE = "ResultCode";
	public static final String GET_ONLINE_LINKED_LIST_RESULT_SUCCESS = "result";
	public static final String GET_ONLINE_LINKED_LIST_RESULT_ERROR = "error";
	public static final String GET_ONLINE_LINKED_LIST_RETURN_COUNT = "ReturnCount";
	public static final String GET_ONLINE_LINKED_LIST_LINK_ACCOUNT = "LinkAccount";
	/**
	 * The reply key for the linked password is a plain name; its text is "LinkPassword".
	 */
	public static final String GET_ONLINE_LINKED_LIST_LINK_PASSWORD = "LinkPassword";
	public static final String GET_ONLINE_LINKED_LIST_LOGIN_ID = "LoginID";
	public static final String GET_ONLINE_LINKED_LIST_LINK_TYPE = "LinkType";

	/**
	 * Takes four arguments: board id, login id, link type and account, the first four slots of
	 * RENEW_LINKED in the same order.
	 */
	public static final String GET_OUTER_ALBUN_LIST = COMMAND_BASE
			+ "?fbid=%s&loginid=%s&linktype=%s&account=%s";
	public static final String GET_OUTER_ALBUN_LIST_RESULT = "Result";
	public static final String GET_OUTER_ALBUN_LIST_RESULT_CODE = "ResultCode";
	public static final String GET_OUTER_ALBUN_LIST_RESULT_SUCCESS = "result";
	public static final String GET_OUTER_ALBUN_LIST_RESULT_ERROR = "error";
	public static final String GET_OUTER_ALBUN_LIST_LINK_ACCOUNT = "LinkAccount";
	public static final String GET_OUTER_ALBUN_LIST_LINK_TYPE = "LinkType";
	public static final String GET_OUTER_ALBUN_LIST_ALBUM_COUNT = "AlbumCount";
	public static final String GET_OUTER_ALBUN_LIST_ALBUM_LIST = "AlbumList";
	public static final String GET_OUTER_ALBUN_LIST_ALBUM_ID = "AlbumID";

	/**
	 * Takes the board id and the search text. The text goes in unencoded, so a term containing a
	 * space, "&" or "#" must be encoded by the caller to survive as one value.
	 */
	public static final String GET_FB_SEARCH_RESULT = COMMAND_BASE
			+ "?fbid=%s&search=%s";
	public static final String GET_FB_SEARCH_RESULT_RESULT = "Result";
	public static final String GET_FB_SEARCH_RESULT_RESULT_CODE = "ResultCode";
	public static final String GET_FB_SEARCH_RESULT_RESULT_SUCCESS = "result";
	public static final String GET_FB_SEARCH_RESULT_RESULT_ERROR = "error";
	public static final String GET_FB_SEARCH_RESULT_RETURN_COUNT = "ReturnCount";
	public static final String GET_FB_SEARCH_RESULT_TYPE = "Type";
	public static final String GET_FB_SEARCH_RESULT_ID = "ID";
	public static final String GET_FB_SEARCH_RESULT_TITLE = "Title";
	public static final String GET_FB_SEARCH_RESULT_SIZE = "Size";
	public static final String GET_FB_SEARCH_RESULT_THUMBNAIL_PATH = "ThumbnailPath";
	public static final String GET_FB_SEARCH_RESULT_CONTENT = "Content";
	public static final String GET_FB_SEARCH_RESULT_LAST_UPDATE_DATE = "LastUpdateDate";

	/**
	 * Takes board id and login id; RESET_FB_CODE has exactly the same query text.
	 */
	public static final String FREEZE_FB = COMMAND_BASE
			+ "?fbid=%s&loginid=%s";
	public static final String FREEZE_FB_RESULT = "Result";
	public static final String FREEZE_FB_RESULT_CODE = "ResultCode";
	public static final String FREEZE_FB_RESULT_SUCCESS = "result";
	public static final String FREEZE_FB_RESULT_ERROR = "error";

	/**
	 * Same single-slot login id query as GET_PROFILE; the reply keys here describe a list of
	 * boards plus a credential set.
	 */
	public static final String GET_MY_FB_LIST = COMMAND_BASE
			+ "?loginid=%s";
	public static final String GET_MY_FB_LIST_RESULT = "Result";
	public static final String GET_MY_FB_LIST_RESULT_CODE = "ResultCode";
	public static final String GET_MY_FB_LIST_RESULT_SUCCESS = "result";
	public static final String GET_MY_FB_LIST_RESULT_ERROR = "error";
	public static final String GET_MY_FB_LIST_FB_ID = "FBID";
	public static final String GET_MY_FB_LIST_FB_CODE = "FBCode";
	public static final String GET_MY_FB_LIST_ADMIN_LOGIN_ID = "AdminLoginID";
	public static final String GET_MY_FB_LIST_FB_NAME = "FBName";
	public static final String GET_MY_FB_LIST_FB_THUMBNAIL_PATH = "FBThumbnailPath";
	public static final String GET_MY_FB_LIST_SESSION_TOKEN = "SessionToken";
	public static final String GET_MY_FB_LIST_ACCESS_KEY_ID = "AccessKeyId";
	public static final String GET_MY_FB_LIST_SECRET_ACCESS_KEY = "SecretAccessKey";
	public static final String GET_MY_FB_LIST_EXPIRE_DATE = "Expiredate";
	public static final String GET_MY_FB_LIST_BUCKET_NAME = "BucketName";
	public static final String GET_MY_FB_LIST_TOTAL_SPACE = "TotalSpace";
	public static final String GET_MY_FB_LIST_FREE_SPACE = "FreeSpace";
	public static final String GET_MY_FB_LIST_QR_THUMBNAIL_PATH = "QRThumbnailPath";
	/**
	 * "FreezeStatus" is also read in the board login group.
	 */
	public static final String GET_MY_FB_LIST_FREEZE_STATUS = "FreezeStatus";
	public static final String GET_MY_FB_LIST_TOTAL_COUNT = "totalCount";


	/**
	 * Same text as FREEZE_FB, so the two are one interned object.
	 */
	public static final String RESET_FB_CODE = COMMAND_BASE
			+ "?fbid=%s&loginid=%s";
	public static final String RESET_FB_CODE_RESULT = "Result";
	public static final String RESET_FB_CODE_RESULT_CODE = "ResultCode";
	public static final String RESET_FB_CODE_RESULT_SUCCESS = "result";
	public static final String RESET_FB_CODE_RESULT_ERROR = "error";
	public static final String RESET_FB_CODE_FB_CODE = "FBCode";
	public static final String RESET_FB_CODE_QR_THUMBNAIL_PATH = "QRThumbnailPath";

	/**
	 * Takes board id and device address.
	 */
	public static final String ENLARGE_FB_SPACE = COMMAND_BASE
			+ "?fbid=%s&mac=%s";
	public static final String ENLARGE_FB_SPACE_RESULT = "Result";
	public static final String ENLARGE_FB_SPACE_RESULT_CODE = "ResultCode";
	public static final String ENLARGE_FB_SPACE_RESULT_SUCCESS = "result";
	public static final String ENLARGE_FB_SPACE_RESULT_ERROR = "error";
	public static final String ENLARGE_FB_SPACE_TOTAL_SPACE = "TotalSpace";

	/**
	 * One-slot board query; the reply carries country and city names with separate lat-lng keys.
	 */
	public static final String GET_PIC_LOCA_GROUP = COMMAND_BASE
			+ "?fbid=%s";
	public static final String GET_PIC_LOCA_GROUP_RESULT = "Result";
	public static final String GET_PIC_LOCA_GROUP_RESULT_CODE = "ResultCode";
	public static final String GET_PIC_LOCA_GROUP_RESULT_SUCCESS = "result";
	public static final String GET_PIC_LOCA_GROUP_RESULT_ERROR = "error";
	public static final String GET_PIC_LOCA_GROUP_TOTAL_COUNT = "totalCount";
	public static final String GET_PIC_LOCA_GROUP_COUNTRY = "Country";
	public static final String GET_PIC_LOCA_GROUP_COUNTRY_LATLNG = "CountryLatLng";
	public static final String GET_PIC_LOCA_GROUP_CITY = "City";
	public static final String GET_PIC_LOCA_GROUP_CITY_LATLNG = "CityLatLng";

	public static final String GET_PIC_LIST_COUNTRY_GROUP = COMMAND_BASE
			+ "?fbid=%s";
	public static final String GET_PIC_LIST_COUNTRY_GROUP_RESULT = "Result";
	public static final String GET_PIC_LIST_COUNTRY_GROUP_RESULT_CODE = "ResultCode";
	public static final String GET_PIC_LIST_COUNTRY_GROUP_RESULT_SUCCESS = "result";
	public static final String GET_PIC_LIST_COUNTRY_GROUP_RESULT_ERROR = "error";
	public static final String GET_PIC_LIST_COUNTRY_GROUP_COUNTRY_COUNT = "CountryCount";
	public static final String GET_PIC_LIST_COUNTRY_GROUP_COUNTRY = "Country";
	/**
	 * The constant's name says name but its value is "PicNums", the same text as the count keys of
	 * the country and city groups.
	 */
	public static final String GET_PIC_LIST_COUNTRY_GROUP_PIC_NAME = "PicNums";
	public static final String GET_PIC_LIST_COUNTRY_GROUP_FILE_PATH = "FilePath";
	public static final String GET_PIC_LIST_COUNTRY_GROUP_FILE_SIZE = "FileSize";
	public static final String GET_PIC_LIST_COUNTRY_GROUP_TAKE_PIC = "TakePicTime";
	public static final String GET_PIC_LIST_COUNTRY_GROUP_MDATE = "MDate";
	public static final String GET_PIC_LIST_COUNTRY_GROUP_THUMBNAIL_PATH = "ThumbnailPath";

	/**
	 * Takes board id and country.
	 */
	public static final String GET_PIC_LIST_BY_COUNTRY = COMMAND_BASE
			+ "?fbid=%s&country=%s";
	public static final String GET_PIC_LIST_BY_COUNTRY_RESULT = "Result";
	public static final String GET_PIC_LIST_BY_COUNTRY_RESULT_CODE = "ResultCode";
	public static final String GET_PIC_LIST_BY_COUNTRY_RESULT_SUCCESS = "result";
	public static final String GET_PIC_LIST_BY_COUNTRY_RESULT_ERROR = "error";
	public static final String GET_PIC_LIST_BY_COUNTRY_TOTAL_COUNT = "totalCount";
	public static final String GET_PIC_LIST_BY_COUNTRY_CITY = "City";
	public static final String GET_PIC_LIST_BY_COUNTRY_PIC_NUMS = "PicNums";
	public static final String GET_PIC_LIST_BY_COUNTRY_FILE_PATH = "FilePath";
	public static final String GET_PIC_LIST_BY_COUNTRY_FILE_SIZE = "FileSize";
	public static final String GET_PIC_LIST_BY_COUNTRY_MDATE = "MDate";
	public static final String GET_PIC_LIST_BY_COUNTRY_THUMBNAIL_PATH = "ThumbnailPath";

	/**
	 * Takes board id and city; the reply adds "Region" to the usual file keys.
	 */
	public static final String GET_PIC_LIST_BY_TAIWAN_CITY = COMMAND_BASE
			+ "?fbid=%s&city=%s";
	public static final String GET_PIC_LIST_BY_TAIWAN_CITY_RESULT = "Result";
	public static final String GET_PIC_LIST_BY_TAIWAN_CITY_RESULT_CODE = "ResultCode";
	public static final String GET_PIC_LIST_BY_TAIWAN_CITY_RESULT_SUCCESS = "result";
	public static final String GET_PIC_LIST_BY_TAIWAN_CITY_RESULT_ERROR = "error";
	public static final String GET_PIC_LIST_BY_TAIWAN_CITY_TOTAL_COUNT = "totalCount";
	public static final String GET_PIC_LIST_BY_TAIWAN_CITY_REGION = "Region";
	public static final String GET_PIC_LIST_BY_TAIWAN_CITY_CITY = "City";
	public static final String GET_PIC_LIST_BY_TAIWAN_CITY_PIC_NUMS = "PicNums";
	public static final String GET_PIC_LIST_BY_TAIWAN_CITY_FILE_PATH = "FilePath";
	public static final String GET_PIC_LIST_BY_TAIWAN_CITY_FILE_SIZE = "FileSize";
	public static final String GET_PIC_LIST_BY_TAIWAN_CITY_TAKE_PIC_TIME = "TakePicTime";
	public static final String GET_PIC_LIST_BY_TAIWAN_CITY_MDATE = "MDate";
	public static final String GET_PIC_LIST_BY_TAIWAN_CITY_THUMBNAIL_PATH = "ThumbnailPath";

	/**
	 * Takes three arguments: board id, country and city.
	 */
	public static final String GET_PIC_LIST_BY_CITY = COMMAND_BASE
			+ "?fbid=%s&country=%s&city=%s";
	public static final String GET_PIC_LIST_BY_CITY_RESULT = "Result";
	public static final String GET_PIC_LIST_BY_CITY_RESULT_CODE = "ResultCode";
	public static final String GET_PIC_LIST_BY_CITY_RESULT_SUCCESS = "result";
	public static final String GET_PIC_LIST_BY_CITY_RESULT_ERROR = "error";
	public static final String GET_PIC_LIST_BY_CITY_TOTAL_COUNT = "totalCount";
	public static final String GET_PIC_LIST_BY_CITY_FILE_PATH = "FilePath";
	public static final String GET_PIC_LIST_BY_CITY_FILE_SIZE = "FileSize";
	public static final String GET_PIC_LIST_BY_CITY_TAKE_PIC_TIME = "TakePicTime";
	public static final String GET_PIC_LIST_BY_CITY_MDATE = "MDate";
	public static final String GET_PIC_LIST_BY_CITY_THUMBNAIL_PATH = "ThumbnailPath";

	/**
	 * Argument order is board id, city, region; the city comes before the region.
	 */
	public static final String GET_PIC_LIST_BY_REGION = COMMAND_BASE
			+ "?fbid=%s&city=%s&region=%s";
	public static final String GET_PIC_LIST_BY_REGION_RESULT = "Result";
	public static final String GET_PIC_LIST_BY_REGION_RESULT_CODE = "ResultCode";
	public static final String GET_PIC_LIST_BY_REGION_RESULT_SUCCESS = "result";
	public static final String GET_PIC_LIST_BY_REGION_RESULT_ERROR = "error";
	public static final String GET_PIC_LIST_BY_REGION_TOTAL_COUNT = "totalCount";
	public static final String GET_PIC_LIST_BY_REGION_FILE_PATH = "FilePath";
	public static final String GET_PIC_LIST_BY_REGION_FILE_SIZE = "FileSize";
	public static final String GET_PIC_LIST_BY_REGION_MDATE = "MDate";
	public static final String GET_PIC_LIST_BY_REGION_THUMBNAIL_PATH = "ThumbnailPath";

	/**
	 * Takes board id, start time and end time.
	 */
	public static final String GET_IMG_IN_EVENT = COMMAND_BASE
			+ "?fbid=%s&stime=%s&etime=%s";
	public static final String GET_IMG_IN_EVENT_RESULT = "Result";
	public static final String GET_IMG_IN_EVENT_RESULT_CODE = "ResultCode";
	public static final String GET_IMG_IN_EVENT_RESULT_SUCCESS = "result";
	public static final String GET_IMG_IN_EVENT_RESULT_ERROR = "error";
	public static final String GET_IMG_IN_EVENT_TOTAL_COUNT = "totalCount";
	public static final String GET_IMG_IN_EVENT_STIME = "Stime";
	public static final String GET_IMG_IN_EVENT_IMG_COUNT = "ImgCount";
	public static final String GET_IMG_IN_EVENT_FILE_PATH = "FilePath";
	public static final String GET_IMG_IN_EVENT_THUMBNAIL_PATH = "ThumbnailPath";

	/**
	 * Takes only the device address; no board id is sent.
	 */
	public static final String CHECK_MAC_FB_REGISTER = COMMAND_BASE
			+ "?mac=%s";
	public static final String CHECK_MAC_FB_REGISTER_RESULT = "Result";
	public static final String CHECK_MAC_FB_REGISTER_RESULT_CODE = "ResultCode";
	public static final String CHECK_MAC_FB_REGISTER_RESULT_SUCCESS = "result";
	public static final String CHECK_MAC_FB_REGISTER_RESULT_ERROR = "error";

	/**
	 * Takes board id and member id.
	 */
	public static final String GET_IMG_LIST_BY_MEMBER = COMMAND_BASE
			+ "?fbid=%s&memberid=%s";
	public static final String GET_IMG_LIST_BY_MEMBER_RESULT = "Result";
	public static final String GET_IMG_LIST_BY_MEMBER_RESULT_CODE = "ResultCode";
	public static final String GET_IMG_LIST_BY_MEMBER_RESULT_SUCCESS = "result";
	public static final String GET_IMG_LIST_BY_MEMBER_RESULT_ERROR = "error";
	public static final String GET_IMG_LIST_BY_MEMBER_FILE_COUNT = "FileCount";
	public static final String GET_IMG_LIST_BY_MEMBER_FILE_PATH = "FilePath";
	public static final String GET_IMG_LIST_BY_MEMBER_MDATE = "MDate";
	/**
	 * Value is "MineTypeGroup", a different string from the "MimetypeGroup" of the file lists and
	 * the "MimeTypeGroup" of memo and notification groups; each group's constant must be used only
	 * with its own reply.
	 */
	public static final String GET_IMG_LIST_BY_MEMBER_MIMETYPE_GROUP = "MineTypeGroup";
	public static final String GET_IMG_LIST_BY_MEMBER_FILE_SIZE = "FileSize";
	public static final String GET_IMG_LIST_BY_MEMBER_THUMBNAIL_PATH = "ThumbnailPath";

	/**
	 * Takes twelve arguments: board id, title, location, start, end, repeat, repeat end, notify,
	 * creator, attendees, all day and all family. With String.format(ADD_EVENT, ...) the first
	 * value fills fbid and the twelfth fills allfamily; a call with eleven values throws before
	 * any request is built.
	 */
	public static final String ADD_EVENT = COMMAND_BASE
			+ "?fbid=%s&title=%s&location=%s&start=%s&end=%s&repeat=%s&repeatend=%s&notify=%s&creator=%s&attendees=%s&allday=%s&allfamily=%s";
	public static final String ADD_EVENT_RESULT = "Result";
	public static final String ADD_EVENT_RESULT_CODE = "ResultCode";
	public static final String ADD_EVENT_RESULT_SUCCESS = "result";
	public static final String ADD_EVENT_RESULT_ERROR = "error";
	public static final String ADD_EVENT_EVENT_ID = "EventID";
	public static final String ADD_EVENT_ERROR_MESSAGE = "ErrMessage";

	/**
	 * Takes fourteen arguments: the board id, then event id and edit type, then the same eleven
	 * fields as ADD_EVENT from title to allfamily in the same order.
	 */
	public static final String EDIT_EVENT = COMMAND_BASE
			+ "?fbid=%s&eventid=%s&edittype=%s&title=%s&location=%s&start=%s&end=%s&repeat=%s&repeatend=%s&notify=%s&creator=%s&attendees=%s&allday=%s&allfamily=%s";
	public static final String EDIT_EVENT_RESULT = "Result";
	public static final String EDIT_EVENT_RESULT_CODE = "ResultCode";
	public static final String EDIT_EVENT_RESULT_SUCCESS = "result";
	public static final String EDIT_EVENT_RESULT_ERROR = "error";

	/**
	 * Takes board id, event id and delete type.
	 */
	public static final String DEL_EVENT = COMMAND_BASE
			+ "?fbid=%s&eventid=%s&deltype=%s";
	public static final String DEL_EVENT_RESULT = "Result";
	public static final String DEL_EVENT_RESULT_CODE = "ResultCode";
	public static final String DEL_EVENT_RESULT_SUCCESS = "result";
	public static final String DEL_EVENT_RESULT_ERROR = "error";

	/**
	 * Takes board id and event id; GET_IMG_BY_EVENT has identical query text.
	 */
	public static final String GET_EVENT = COMMAND_BASE
			+ "?fbid=%s&eventid=%s";
	public static final String GET_EVENT_RESULT = "Result";
	public static final String GET_EVENT_RESULT_CODE = "ResultCode";
	public static final String GET_EVENT_RESULT_SUCCESS = "result";
	public static final String GET_EVENT_RESULT_ERROR = "error";
	public static final String GET_EVENT_TITLE = "Title";
	public static final String GET_EVENT_START = "Start";
	public static final String GET_EVENT_END = "End";
	public static final String GET_EVENT_LOCATION = "Location";
	public static final String GET_EVENT_REPEAT = "Repeat";
	public static final String GET_EVENT_REPEAT_END = "RepeatEnd";
	public static final String GET_EVENT_NOTIFICATION_TIME = "NotificationTime";
	public static final String GET_EVENT_NOTIFY = "Notify";
	/**
	 * "Allday" with a lowercase d differs from the "AllDay" key of the alarm-clock list.
	 */
	public static final String GET_EVENT_ALL_DAY = "Allday";
	public static final String GET_EVENT_ALL_FAMILY = "AllFamily";
	public static final String GET_EVENT_IS_ATTENDEES = "IsAttendees";
	public static final String GET_EVENT_LOGIN_ID = "LoginID";
	public static final String GET_EVENT_MEMBER_ID = "MemberID";
	public static final String GET_EVENT_NICK_NAME = "NickName";
	public static final String GET_EVENT_ID_COLOR = "IDcolor";
	public static final String GET_EVENT_ID_PIC = "IDpic";
	/**
	 * "CreatedUser" also appears in the file-detail group, while memo and notification groups use
	 * "CreateUser".
	 */
	public static final String GET_EVENT_CREATED_USER = "CreatedUser";
	public static final String GET_EVENT_TOTAL_COUNT = "totalCount";
	public static final String GET_EVENT_ERROR_MESSAGE = "ErrMessage";

	/**
	 * Same text as GET_EVENT, so the two are one interned object.
	 */
	public static final String GET_IMG_BY_EVENT = COMMAND_BASE
			+ "?fbid=%s&eventid=%s";
	public static final String GET_IMG_BY_EVENT_RESULT = "Result";
	public static final String GET_IMG_BY_EVENT_RESULT_CODE = "ResultCode";
	public static final String GET_IMG_BY_EVENT_RESULT_SUCCESS = "result";
	public static final String GET_IMG_BY_EVENT_RESULT_ERROR = "error";
	public static final String GET_IMG_BY_EVENT_MDATE = "MDate";
	public static final String GET_IMG_BY_EVENT_FILE_PATH = "FilePath";
	public static final String GET_IMG_BY_EVENT_THUMBNAIL_PATH = "ThumbnailPath";
	/**
	 * Another "MineTypeGroup" key, matching the per-member and by-day image groups.
	 */
	public static final String GET_IMG_BY_EVENT_MIMETYPE_GROUP = "MineTypeGroup";
	public static final String GET_IMG_BY_EVENT_FILE_SIZE = "FileSize";
	public static final String GET_IMG_BY_EVENT_TOTAL_COUNT = "totalCount";
	public static final String GET_IMG_BY_EVENT_FAVORITE = "Favorite";

	/**
	 * Same single-slot login id query as GET_PROFILE.
	 */
	public static final String REFRESH_ID_PIC = COMMAND_BASE
			+ "?loginid=%s";
	public static final String REFRESH_ID_PIC_RESULT = "Result";
	public static final String REFRESH_ID_PIC_RESULT_CODE = "ResultCode";
	public static final String REFRESH_ID_PIC_RESULT_SUCCESS = "result";
	public static final String REFRESH_ID_PIC_RESULT_ERROR = "error";

	/**
	 * Takes board id, path and attendees.
	 */
	public static final String SET_IMG_ATTENDEES = COMMAND_BASE
			+ "?fbid=%s&path=%s&attendees=%s";
	public static final String SET_IMG_ATTENDEES_RESULT = "Result";
	public static final String SET_IMG_ATTENDEES_RESULT_CODE = "ResultCode";
	public static final String SET_IMG_ATTENDEES_RESULT_SUCCESS = "result";
	public static final String SET_IMG_ATTENDEES_RESULT_ERROR = "error";

	/**
	 * Takes board id, path and the favorite value.
	 */
	public static final String SET_IMG_FAVORITE = COMMAND_BASE
			+ "?fbid=%s&path=%s&favorite=%s";
	public static final String SET_IMG_FAVORITE_RESULT = "Result";
	public static final String SET_IMG_FAVORITE_RESULT_CODE = "ResultCode";
	public static final String SET_IMG_FAVORITE_RESULT_SUCCESS = "result";
	public static final String SET_IMG_FAVORITE_RESULT_ERROR = "error";

	/**
	 * Takes board id and path; the V2 template below has identical text and only its reply keys
	 * differ.
	 */
	public static final String GET_IMG_ATTENDEES = COMMAND_BASE
			+ "?fbid=%s&path=%s";
	public static final String GET_IMG_ATTENDEES_RESULT = "Result";
	public static final String GET_IMG_ATTENDEES_RESULT_CODE = "ResultCode";
	public static final String GET_IMG_ATTENDEES_RESULT_SUCCESS = "result";
	public static final String GET_IMG_ATTENDEES_RESULT_ERROR = "error";
	public static final String GET_IMG_ATTENDEES_MEMBER_ID = "MemberID";
	public static final String GET_IMG_ATTENDEES_ATTENDEES_COUNT = "AttendeesCount";

	/**
	 * Same query text as GET_IMG_ATTENDEES; the V2 keys add attendee flags, pictures, names and a
	 * member count.
	 */
	public static final String GET_IMG_ATTENDEES_V2 = COMMAND_BASE
			+ "?fbid=%s&path=%s";
	public static final String GET_IMG_ATTENDEES_V2_RESULT = "Result";
	public static final String GET_IMG_ATTENDEES_V2_RESULT_CODE = "ResultCode";
	public static final String GET_IMG_ATTENDEES_V2_RESULT_SUCCESS = "result";
	public static final String GET_IMG_ATTENDEES_V2_RESULT_ERROR = "error";
	public static final String GET_IMG_ATTENDEES_V2_MEMBER_ID = "MemberID";
	public static final String GET_IMG_ATTENDEES_V2_IS_ATTENDEES = "IsAttendees";
	public static final String GET_IMG_ATTENDEES_V2_ID_PIC = "IDpic";
	public static final String GET_IMG_ATTENDEES_V2_NICK_NAME = "NickName";
	public static final String GET_IMG_ATTENDEES_V2_ATTENDEES_COUNT = "AttendeesCount";
	public static final String GET_IMG_ATTENDEES_V2_MEMBER_COUNT = "MemberCount";


	/**
	 * Takes board id and a date-time. This reply declares no plain "result" string; it splits into
	 * history, random and today sections, each with its own success key and count key.
	 */
	public static final String GET_PHOTO_BAR = COMMAND_BASE
			+ "?fbid=%s&datetime=%s";
	public static final String GET_PHOTO_BAR_RESULT = "Result";
	public static final String GET_PHOTO_BAR_RESULT_CODE = "ResultCode";
	public static final String GET_PHOTO_BAR_RESULT_ERROR = "error";
	
	/**
	 * Keys for the history section; the file, size, time and thumbnail keys that follow are shared
	 * text used inside each section.
	 */
	public static final String GET_PHOTO_BAR_HISTORY_RESULT_SUCCESS = "historyResult";
	public static final String GET_PHOTO_BAR_HISTORY_COUNT = "HistoryCount";
	public static final String GET_PHOTO_BAR_TAKE_PIC_TIME = "TakePicTime";
	public static final String GET_PHOTO_BAR_MDATE = "MDate";
	public static final String GET_PHOTO_BAR_FILE_PATH = "FilePath";
	public static final String GET_PHOTO_BAR_FILE_SIZE = "FileSize";
	public static final String GET_PHOTO_BAR_THUMBNAIL_PATH = "ThumbnailPath";
	
	/**
	 * Random section key and its count; the file keys above apply here too.
	 */
	public static final String GET_PHOTO_BAR_RANDOM_RESULT_SUCCESS = "randomResult";
	public static final String GET_PHOTO_BAR_RANDOM_COUNT = "RandomCount";
	
	/**
	 * Today section key and its count.
	 */
	public static final String GET_PHOTO_BAR_TODAY_RESULT_SUCCESS = "todayResult";
	public static final String GET_PHOTO_BAR_TODAY_COUNT = "TodayCount";

	/**
	 * Same query text as GET_PHOTO_BAR and GET_IMG_EVENT_MEMORY; the reply splits into an events
	 * part and a files part.
	 */
	public static final String GET_IMG_BY_DAY = COMMAND_BASE
			+ "?fbid=%s&datetime=%s";
	public static final String GET_IMG_BY_DAY_RESULT = "Result";
	public static final String GET_IMG_BY_DAY_RESULT_CODE = "ResultCode";
	public static final String GET_IMG_BY_DAY_RESULT_ERROR = "error";
	/**
	 * "resultEvent" and "resultFiles" below are two separate success keys, each with its own
	 * count.
	 */
	public static final String GET_IMG_BY_DAY_RESULT_SUCCESS_EVENT = "resultEvent";
	public static final String GET_IMG_BY_DAY_EVENT_COUNT = "EventCount";
	public static final String GET_IMG_BY_DAY_RESULT_SUCCESS_FILES = "resultFiles";
	public static final String GET_IMG_BY_DAY_FILES_COUNT = "FilesCount";
	public static final String GET_IMG_BY_DAY_EVENT_ID = "EventID";
	public static final String GET_IMG_BY_DAY_TITLE = "Title";
	public static final String GET_IMG_BY_DAY_EVENT_IMG_NUMS = "EventImgNums";
	public static final String GET_IMG_BY_DAY_FILE_PATH = "FilePath";
	public static final String GET_IMG_BY_DAY_FILE_SIZE = "FileSize";
	public static final String GET_IMG_BY_DAY_MDATE = "MDate";
	public static final String GET_IMG_BY_DAY_THUMBNAIL_PATH = "ThumbnailPath";
	public static final String GET_IMG_BY_DAY_MIMETYPE_GROUP = "MineTypeGroup";
	public static final String GET_IMG_BY_DAY_FAVORITE = "Favorite";

	/**
	 * Takes board id and date-time; reply describes events and folders with their image counts.
	 */
	public static final String GET_IMG_EVENT_MEMORY = COMMAND_BASE
			+ "?fbid=%s&datetime=%s";
	public static final String GET_IMG_EVENT_MEMORY_RESULT = "Result";
	public static final String GET_IMG_EVENT_MEMORY_RESULT_CODE = "ResultCode";
	public static final String GET_IMG_EVENT_MEMORY_RESULT_SUCCESS = "result";
	public static final String GET_IMG_EVENT_MEMORY_RESULT_ERROR = "error";
	public static final String GET_IMG_EVENT_MEMORY_EVENT_COUNT = "EventCount";
	public static final String GET_IMG_EVENT_MEMORY_EVENT_ID = "EventID";
	public static final String GET_IMG_EVENT_MEMORY_EVENT_NAME = "EventName";
	public static final String GET_IMG_EVENT_MEMORY_EVENT_START_TIME = "EventStartTime";
	public static final String GET_IMG_EVENT_MEMORY_EVENT_IMG_NUMS = "EventImgNums";
	public static final String GET_IMG_EVENT_MEMORY_IMG_PATH = "ImgPath";
	public static final String GET_IMG_EVENT_MEMORY_THUMBNAIL_PATH = "ThumbnailPath";
	public static final String GET_IMG_EVENT_MEMORY_FILE_PATH = "FilePath";
	public static final String GET_IMG_EVENT_MEMORY_FOLDER_COUNT = "FolderCount";
	public static final String GET_IMG_EVENT_MEMORY_FOLDER_PATH = "FolderPath";
	public static final String GET_IMG_EVENT_MEMORY_FOLDER_NAME = "FolderName";
	public static final String GET_IMG_EVENT_MEMORY_FOLDER_IMG_NUMS = "FolderImgNums";

	/**
	 * Takes board id and to-do id.
	 */
	public static final String DEL_TODO = COMMAND_BASE
			+ "?fbid=%s&todoid=%s";
	public static final String DEL_TODO_RESULT = "Result";
	public static final String DEL_TODO_RESULT_CODE = "ResultCode";
	public static final String DEL_TODO_RESULT_SUCCESS = "result";
	public static final String DEL_TODO_RESULT_ERROR = "error";

	/**
	 * Takes seven arguments: board id, task, due date, notify, creator, attendees and all family.
	 */
	public static final String ADD_TODO = COMMAND_BASE + "?fbid=%s&task=%s&duedate=%s&notify=%s&creator=%s&attendees=%s&allfamily=%s";
	public static final String ADD_TODO_RESULT = "Result";
	public static final String ADD_TODO_RESULT_CODE = "ResultCode";
	public static final String ADD_TODO_RESULT_SUCCESS = "result";
	public static final String ADD_TODO_RESULT_ERROR = "error";
	public static final String ADD_TODO_TODO_ID = "TodoID";
	public static final String ADD_TODO_ERROR_MESSAGE = "ErrMessage";

	/**
	 * Takes nine arguments: board id, to-do id, task, due date, notify, checked, creator,
	 * attendees and all family, in that order.
	 */
	public static final String EDIT_TODO = COMMAND_BASE + "?fbid=%s&todoid=%s&task=%s&duedate=%s&notify=%s&checked=%s&creator=%s&attendees=%s&allfamily=%s";
	public static final String EDIT_TODO_RESULT = "Result";
	public static final String EDIT_TODO_RESULT_CODE = "ResultCode";
	public static final String EDIT_TODO_RESULT_SUCCESS = "result";
	public static final String EDIT_TODO_RESULT_ERROR = "error";
	
	/**
	 * A shorter edit taking four arguments: board id, to-do id, checked and all family.
	 */
	public static final String EDIT_TODO_WITH_CHECKED = COMMAND_BASE
			+ "?fbid=%s&todoid=%s&checked=%s&allfamily=%s";
	
	/**
	 * Takes five arguments: the four of EDIT_TODO_WITH_CHECKED with notify inserted between
	 * checked and all family, so the fourth value means notify here, not all family.
	 */
	public static final String EDIT_TODO_WITH_CHECKED_NOTIFY = COMMAND_BASE 
			+ "?fbid=%s&todoid=%s&checked=%s&notify=%s&allfamily=%s";

	/**
	 * Takes board id, range and member id.
	 */
	public static final String GET_TODO_LIST = COMMAND_BASE
			+ "?fbid=%s&range=%s&memberid=%s";
	public static final String GET_TODO_LIST_RESULT = "Result";
	public static final String GET_TODO_LIST_RESULT_CODE = "ResultCode";
	public static final String GET_TODO_LIST_RESULT_SUCCESS = "result";
	public static final String GET_TODO_LIST_RESULT_ERROR = "error";
	public static final String GET_TODO_LIST_TODO_ID = "TodoID";
	public static final String GET_TODO_LIST_TASK = "Task";
	public static final String GET_TODO_LIST_DUE_DATE = "DueDate";
	public static final String GET_TODO_LIST_CHECKED = "Checked";
	public static final String GET_TODO_LIST_IS_ALL_FAMILY = "IsAllFamily";
	public static final String GET_TODO_LIST_ATTENDEES = "Attendees";
	/**
	 * Joined "AttendeesIDcolor" text, the same as the calendar list key.
	 */
	public static final String GET_TODO_LIST_ATTENDEES_ID_COLORS = "AttendeesIDcolor";
	public static final String GET_TODO_LIST_NOTIFICATION_TIME = "NotificationTime";
	public static final String GET_TODO_LIST_ID_COLOR = "IDcolor";
	public static final String GET_TODO_LIST_TOTAL_COUNT = "totalCount";

	/**
	 * Takes board id and to-do id.
	 */
	public static final String GET_TODO = COMMAND_BASE + "?fbid=%s&todoid=%s";
	public static final String GET_TODO_RESULT = "Result";
	public static final String GET_TODO_RESULT_CODE = "ResultCode";
	public static final String GET_TODO_RESULT_SUCCESS = "result";
	public static final String GET_TODO_RESULT_ERROR = "error";
	public static final String GET_TODO_TASK = "Task";
	public static final String GET_TODO_DUE_DATE = "DueDate";
	public static final String GET_TODO_NOTIFY = "Notify";
	public static final String GET_TODO_LOGIN_ID = "LoginID";
	public static final String GET_TODO_IS_ATTENDEES = "IsAttendees";
	public static final String GET_TODO_ALL_FAMILY = "AllFamily";
	public static final String GET_TODO_NOTIFICATION_TIME = "NotificationTime";
	public static final String GET_TODO_CHECKED = "Checked";
	public static final String GET_TODO_MEMBER_ID = "MemberID";
	public static final String GET_TODO_NICK_NAME = "NickName";
	public static final String GET_TODO_ID_COLOR = "IDcolor";
	public static final String GET_TODO_ID_PIC = "IDpic";
	public static final String GET_TODO_TOTAL_COUNT = "totalCount";
	public static final String GET_TODO_ERROR_MESSAGE = "ErrMessage";

	/**
	 * Takes board id, inviter and mail address.
	 */
	public static final String INVITE_FB_MEMBER = COMMAND_BASE
			+ "?fbid=%s&invitor=%s&mail=%s";
	public static final String INVITE_FB_MEMBER_RESULT = "Result";
	public static final String INVITE_FB_MEMBER_RESULT_CODE = "ResultCode";
	public static final String INVITE_FB_MEMBER_RESULT_SUCCESS = "result";
	public static final String INVITE_FB_MEMBER_RESULT_ERROR = "error";

	/**
	 * Takes board id, login id and the member id to remove.
	 */
	public static final String REMOVE_FB_MEMBER = COMMAND_BASE
			+ "?fbid=%s&loginid=%s&memberid=%s";
	public static final String REMOVE_FB_MEMBER_RESULT = "Result";
	public static final String REMOVE_FB_MEMBER_RESULT_CODE = "ResultCode";
	public static final String REMOVE_FB_MEMBER_RESULT_SUCCESS = "result";
	public static final String REMOVE_FB_MEMBER_RESULT_ERROR = "error";

	/**
	 * Takes board id, login id and next id; the reply adds a "BoardCount" key.
	 */
	public static final String QUIT_FB = COMMAND_BASE
			+ "?fbid=%s&loginid=%s&nextid=%s";
	public static final String QUIT_FB_RESULT = "Result";
	public static final String QUIT_FB_RESULT_CODE = "ResultCode";
	public static final String QUIT_FB_RESULT_SUCCESS = "result";
	public static final String QUIT_FB_RESULT_ERROR = "error";
	public static final String QUIT_FB_BOARD_COUNT = "BoardCount";

	/**
	 * Same single-slot login id query as GET_PROFILE.
	 */
	public static final String SEND_PASSWORD = COMMAND_BASE
			+ "?loginid=%s";
	public static final String SEND_PASSWORD_RESULT = "Result";
	public static final String SEND_PASSWORD_RESULT_CODE = "ResultCode";
	public static final String SEND_PASSWORD_RESULT_SUCCESS = "result";
	public static final String SEND_PASSWORD_RESULT_ERROR = "error";
	public static final String SEND_PASSWORD_ERROR_MESSAGE = "ErrMessage";

	/**
	 * Takes board id and path; GET_IMG_STORYS has identical query text.
	 */
	public static final String GET_IMG_STORY = COMMAND_BASE
			+ "?fbid=%s&path=%s";
	public static final String GET_IMG_STORY_RESULT = "Result";
	public static final String GET_IMG_STORY_RESULT_CODE = "ResultCode";
	public static final String GET_IMG_STORY_RESULT_SUCCESS = "result";
	public static final String GET_IMG_STORY_RESULT_ERROR = "error";
	public static final String GET_IMG_STORY_STORY = "Story";
	public static final String GET_IMG_STORY_STORY_UPDATE_TIME = "StoryUpdateTime";
	public static final String GET_IMG_STORY_STORY_EDITOR = "StoryEditor";
	public static final String GET_IMG_STORY_NICK_NAME = "NickName";

	/**
	 * Takes four arguments: board id, path, story text and member id. The story is free text
	 * placed in the query unencoded, so line breaks, "&" or "#" in it alter the query unless
	 * encoded first.
	 */
	public static final String SET_IMG_STORY = COMMAND_BASE
			+ "?fbid=%s&path=%s&story=%s&memberid=%s";
	public static final String SET_IMG_STORY_RESULT = "Result";
	public static final String SET_IMG_STORY_RESULT_CODE = "ResultCode";
	public static final String SET_IMG_STORY_RESULT_SUCCESS = "result";
	public static final String SET_IMG_STORY_RESULT_ERROR = "error";
	public static final String SET_IMG_STORY_TOTAL_COUNT = "totalCount";

	/**
	 * The parameter name starts with a capital L, "Logintype", unlike the lowercase "logintype" in
	 * the other login templates; query parameter names are case-sensitive text.
	 */
	public static final String CLOUD_SERVICE_LOGIN = COMMAND_BASE
			+ "?Logintype=%s&loginid=%s&loginpwd=%s";
	public static final String CLOUD_SERVICE_LOGIN_RESULT = "Result";
	public static final String CLOUD_SERVICE_LOGIN_RESULT_CODE = "ResultCode";
	public static final String CLOUD_SERVICE_LOGIN_RESULT_SUCCESS = "result";
	public static final String CLOUD_SERVICE_LOGIN_RESULT_ERROR = "error";
	/**
	 * Value is "MemberId", whatever the constant's name spells.
	 */
	public static final String CLOUD_SERVICE_LOGIN_MENBER_ID = "MemberId";
	public static final String CLOUD_SERVICE_LOGIN_FREE_SPACE = "FreeSpace";
	public static final String CLOUD_SERVICE_LOGIN_TOTAL_SPACE = "TotalSpace";
	public static final String CLOUD_SERVICE_LOGIN_OPTIONAL_EMAIL = "OptionalEmail";
	public static final String CLOUD_SERVICE_LOGIN_ERROR_MESSAGE = "ErrMessage";

	/**
	 * Same five-slot query text as GET_ALARM_CLOCK_LIST, in the same order, so the two are one
	 * interned object.
	 */
	public static final String CALENDAR_COUNTER = COMMAND_BASE
			+ "?fbid=%s&range=%s&memberid=%s&sdate=%s&edate=%s";
	public static final String CALENDAR_COUNTER_RESULT = "Result";
	public static final String CALENDAR_COUNTER_RESULT_CODE = "ResultCode";
	public static final String CALENDAR_COUNTER_RESULT_SUCCESS = "result";
	public static final String CALENDAR_COUNTER_RESULT_ERROR = "error";
	public static final String CALENDAR_COUNTER_SUMMARY = "Summary";
	public static final String CALENDAR_COUNTER_RETURN_COUNT = "ReturnCount";
	public static final String CALENDAR_COUNTER_DATE = "Date";

	/**
	 * Takes six arguments: board id, memo id, text, source, attach and creator.
	 */
	public static final String UPDATE_MEMO = COMMAND_BASE
			+ "?fbid=%s&memoid=%s&text=%s&source=%s&attach=%s&creator=%s";
	public static final String UPDATE_MEMO_RESULT = "Result";
	public static final String UPDATE_MEMO_RESULT_CODE = "ResultCode";
	public static final String UPDATE_MEMO_RESULT_SUCCESS = "result";
	public static final String UPDATE_MEMO_RESULT_ERROR = "error";

	/**
	 * Takes board id and memo id; DEL_MEMO has identical query text.
	 */
	public static final String GET_MEMO = COMMAND_BASE
			+ "?fbid=%s&memoid=%s";
	public static final String GET_MEMO_RESULT = "Result";
	public static final String GET_MEMO_RESULT_CODE = "ResultCode";
	public static final String GET_MEMO_RESULT_SUCCESS = "result";
	public static final String GET_MEMO_RESULT_ERROR = "error";
	public static final String GET_MEMO_MEMO_ID = "MemoID";
	public static final String GET_MEMO_MEMO_TEXT = "MemoText";
	public static final String GET_MEMO_MIMETYPE_GROUP = "MimeTypeGroup";
	public static final String GET_MEMO_ATTACH = "Attach";
	public static final String GET_MEMO_LAST_UPDATE_TIME = "LastUpdateTime";
	public static final String GET_MEMO_THUMBNAIL_PATH = "ThumbnailPath";
	public static final String GET_MEMO_FILESIZE = "FileSize";
	/**
	 * Value is "CreateUser", whatever the constant's name spells.
	 */
	public static final String GET_MEMO_CRAETE_USER = "CreateUser";

	/**
	 * Takes board id, start and count.
	 */
	public static final String GET_MEMO_LIST = COMMAND_BASE
			+ "?fbid=%s&start=%s&count=%s";
	public static final String GET_MEMO_LIST_RESULT = "Result";
	public static final String GET_MEMO_LIST_RESULT_CODE = "ResultCode";
	public static final String GET_MEMO_LIST_RESULT_SUCCESS = "result";
	public static final String GET_MEMO_LIST_RESULT_ERROR = "error";
	/**
	 * Capital T "TotalCount", unlike the "totalCount" of most other list groups.
	 */
	public static final String GET_MEMO_LIST_TOTAL_COUNT = "TotalCount";
	public static final String GET_MEMO_LIST_RETURN_COUNT = "ReturnCount";
	public static final String GET_MEMO_LIST_MEMO_ID = "MemoID";
	public static final String GET_MEMO_LIST_MEMO_TEXT = "MemoText";
	/**
	 * Value is "MimeTypeGroup", matching the single memo key above.
	 */
	public static final String GET_MEMO_LIST_MIMITYPE_GROUP = "MimeTypeGroup";
	public static final String GET_MEMO_LIST_ATTACH = "Attach";
	public static final String GET_MEMO_LIST_LAST_UPDATE_TIME = "LastUpdateTime";
	public static final String GET_MEMO_LIST_FOLDER_NO = "FolderNo";
	public static final String GET_MEMO_LIST_ID_PIC = "IDpic";
	public static final String GET_MEMO_LIST_ID_COLOR = "IDcolor";
	public static final String GET_MEMO_LIST_NICKNAME = "NickName";
	public static final String GET_MEMO_LIST_CREATE_USER = "CreateUser";
	public static final String GET_MEMO_LIST_THUMBNAIL_PATH = "ThumbnailPath";
	public static final String GET_MEMO_LIST_FILESIZE = "FileSize";

	/**
	 * Same text as GET_MEMO.
	 */
	public static final String DEL_MEMO = COMMAND_BASE
			+ "?fbid=%s&memoid=%s";
	public static final String DEL_MEMO_RESULT = "Result";
	public static final String DEL_MEMO_RESULT_CODE = "ResultCode";
	public static final String DEL_MEMO_RESULT_SUCCESS = "result";
	public static final String DEL_MEMO_RESULT_ERROR = "error";

	/**
	 * Two creation templates: this one takes three arguments (board id, folder number, creator),
	 * while the default form takes six (board id, folder number, text, source, attach, creator).
	 * Both share the result keys below.
	 */
	public static final String CREATE_MEMO = COMMAND_BASE
			+ "?fbid=%s&fno=%s&creator=%s";
	public static final String CREATE_MEMO_DEFAULT = COMMAND_BASE
			+ "?fbid=%s&fno=%s&text=%s&source=%s&attach=%s&creator=%s";
	public static final String CREATE_MEMO_RESULT = "Result";
	public static final String CREATE_MEMO_RESULT_CODE = "ResultCode";
	public static final String CREATE_MEMO_RESULT_SUCCESS = "result";
	public static final String CREATE_MEMO_RESULT_ERROR = "error";
	public static final String CREATE_MEMO_MEMO_ID = "MemoID";
	public static final String CREATE_MEMO_MEMO_FOLDER_PATH = "MemoFolderPath";
	public static final String CREATE_MEMO_THUMBNAIL_MEMO_FOLDER_PATH = "ThumbnailMemoFolderPath";

	/**
	 * Takes board id, member id and query time.
	 */
	public static final String GET_INCOMING_EVENT = COMMAND_BASE
			+ "?fbid=%s&memberid=%s&querytime=%s";
	public static final String GET_INCOMING_EVENT_RESULT = "Result";
	public static final String GET_INCOMING_EVENT_RESULT_CODE = "ResultCode";
	public static final String GET_INCOMING_EVENT_RESULT_SUCCESS = "result";
	public static final String GET_INCOMING_EVENT_RESULT_ERROR = "error";
	public static final String GET_INCOMING_EVENT_EVENT_ID = "EventID";
	public static final String GET_INCOMING_EVENT_ATTENDEES = "Attendees";
	public static final String GET_INCOMING_EVENT_ATTENDEES_MEMBET_ID = "AttendeesMemberID";
	public static final String GET_INCOMING_EVENT_ATTENDEES_ID_COLOR = "AttendeesIDcolor";
	public static final String GET_INCOMING_EVENT_END_TIME = "EndTime";
	public static final String GET_INCOMING_EVENT_ID_PIC = "IDpic";
	public static final String GET_INCOMING_EVENT_NICKNAME = "NickName";
	public static final String GET_INCOMING_EVENT_LOCATION = "Location";
	public static final String GET_INCOMING_EVENT_TITLE = "Title";
	public static final String GET_INCOMING_EVENT_START_TIME = "StartTime";
	/**
	 * Separate counts for ongoing and incoming entries.
	 */
	public static final String GET_INCOMING_EVENT_ONGOING_COUNT = "OngoingCount";
	public static final String GET_INCOMING_EVENT_INCOMING_COUNT = "IncomingCount";

	/**
	 * Takes login id and board code.
	 */
	public static final String JOIN_FB = COMMAND_BASE + "?loginid=%s&fbcode=%s";
	public static final String JOIN_FB_RESULT = "Result";
	public static final String JOIN_FB_RESULT_CODE = "ResultCode";
	public static final String JOIN_FB_RESULT_SUCCESS = "result";
	public static final String JOIN_FB_RESULT_ERROR = "error";
	public static final String JOIN_FB_FB_NAME = "FBName";
	public static final String JOIN_FB_FB_PATH = "FBPath";
	public static final String JOIN_FB_FB_ID = "FBID";
	public static final String JOIN_FB_FB_THUMBNAIL_PATH = "FBThumbnailPath";

	/**
	 * Takes login id, password and board id.
	 */
	public static final String FB_LOGIN = COMMAND_BASE + "?loginid=%s&loginpwd=%s&fbid=%s";
	public static final String FB_LOGIN_RESULT = "Result";
	public static final String FB_LOGIN_RESULT_CODE = "ResultCode";
	public static final String FB_LOGIN_RESULT_SUCCESS = "result";
	public static final String FB_LOGIN_RESULT_ERROR = "error";
	public static final String FB_LOGIN_FREEZE_STATUS = "FreezeStatus";
	public static final String FB_LOGIN_TOTAL_SPACE = "TotalSpace";
	public static final String FB_LOGIN_FREE_SPACE = "FreeSpace";
	public static final String FB_LOGIN_FB_COUNT = "FBCount";
	public static final String FB_LOGIN_FB_ID = "FBID";
	public static final String FB_LOGIN_FB_NAME = "FBName";
	public static final String FB_LOGIN_MEMBER_ID = "MemberID";
	public static final String FB_LOGIN_LOGIN_ID = "LoginID";
	public static final String FB_LOGIN_ADMIN_LOGIN_ID = "AdminLoginID";
	/**
	 * "IsAdmin" also appears in the board access-token group.
	 */
	public static final String FB_LOGIN_IS_ADMIN = "IsAdmin";

	/**
	 * Takes login id and device address.
	 */
	public static final String FB_SIGNIN = COMMAND_BASE + "?loginid=%s&mac=%s";
	public static final String FB_SIGNIN_RESULT = "Result";
	public static final String FB_SIGNIN_RESULT_CODE = "ResultCode";
	public static final String FB_SIGNIN_RESULT_SUCCESS = "result";
	public static final String FB_SIGNIN_RESULT_ERROR = "error";
	public static final String FB_SIGNIN_ERROR_MESSAGE = "ErrMessage";

	/**
	 * Takes board code and expiry time; no login id is sent.
	 */
	public static final String FB_CODE_LOGIN = COMMAND_BASE + "?fbcode=%s&expiretime=%s";
	public static final String FB_CODE_LOGIN_RESULT = "Result";
	public static final String FB_CODE_LOGIN_RESULT_CODE = "ResultCode";
	public static final String FB_CODE_LOGIN_RESULT_SUCCESS = "result";
	public static final String FB_CODE_LOGIN_RESULT_ERROR = "error";
	public static final String FB_CODE_LOGIN_FB_ID = "FBID";
	public static final String FB_CODE_LOGIN_FB_CODE = "FBCode";
	public static final String FB_CODE_LOGIN_FB_NAME = "FBName";
	/**
	 * "FBTotalSpace" and "FBFreeSpace" are distinct keys from the plain "TotalSpace" and
	 * "FreeSpace" of other groups.
	 */
	public static final String FB_CODE_LOGIN_FB_TOTAL_SPACE = "FBTotalSpace";
	public static final String FB_CODE_LOGIN_FB_FREE_SPACE = "FBFreeSpace";
	public static final String FB_CODE_LOGIN_SESSION_TOKEN = "SessionToken";
	public static final String FB_CODE_LOGIN_ACCESS_KEY_ID = "AccessKeyId";
	public static final String FB_CODE_LOGIN_SECRET_ACCESS_KEY = "SecretAccessKey";
	public static final String FB_CODE_LOGIN_EXPIRE_DATE = "Expiredate";
	public static final String FB_CODE_LOGIN_BUCKET_NAME = "BucketName";
	public static final String FB_CODE_LOGIN_PREFIX_PATH = "PrefixPath";

	/**
	 * Takes four arguments: board id, login id, password and expiry time.
	 */
	public static final String GET_FB_ACCESS_TOKEN = COMMAND_BASE + "?fbid=%s&loginid=%s&loginpwd=%s&expiretime=%s";
	public static final String GET_FB_ACCESS_TOKEN_RESULT = "Result";
	public static final String GET_FB_ACCESS_TOKEN_RESULT_CODE = "ResultCode";
	public static final String GET_FB_ACCESS_TOKEN_RESULT_SUCCESS = "result";
	public static final String GET_FB_ACCESS_TOKEN_RESULT_ERROR = "error";
	public static final String GET_FB_ACCESS_TOKEN_MEMBER_ID = "MemberId";
	public static final String GET_FB_ACCESS_TOKEN_SESSION_TOKEN = "SessionToken";
	public static final String GET_FB_ACCESS_TOKEN_ACCESS_KEY = "AccessKeyId";
	public static final String GET_FB_ACCESS_TOKEN_SECRET_ACCESS_KEY = "SecretAccessKey";
	public static final String GET_FB_ACCESS_TOKEN_EXPIRE_DATE = "Expiredate";
	public static final String GET_FB_ACCESS_TOKEN_BUCKET_NAME = "BucketName";
	public static final String GET_FB_ACCESS_TOKEN_IS_ADMIN = "IsAdmin";
	public static final String GET_FB_ACCESS_TOKEN_PREFIX_PATH = "PrefixPath";

	/**
	 * Takes board id and a folders value.
	 */
	public static final String GET_FB_FOLDER_IMG = COMMAND_BASE + "?fbid=%s&folders=%s";
	public static final String GET_FB_FOLDER_IMG_RESULT = "Result";
	public static final String GET_FB_FOLDER_IMG_RESULT_CODE = "ResultCode";
	public static final String GET_FB_FOLDER_IMG_RESULT_SUCCESS = "result";
	public static final String GET_FB_FOLDER_IMG_RESULT_ERROR = "error";
	public static final String GET_FB_FOLDER_IMG_RETURN_COUNT = "ReturnCount";
	public static final String GET_FB_FOLDER_IMG_IMG_COUNT = "ImgCount";
	public static final String GET_FB_FOLDER_IMG_MDATE = "MDate";
	/**
	 * Value is "ThumbnailPath", whatever the constant's name spells.
	 */
	public static final String GET_FB_FOLDER_IMG_THUMANAIL_PATH = "ThumbnailPath";
	public static final String GET_FB_FOLDER_IMG_FOLDER_NAME = "FolderName";
	public static final String GET_FB_FOLDER_IMG_FOLDER_PATH = "FolderPath";

	/**
	 * Takes board id and path.
	 */
	public static final String GET_FB_FILE_DETAIL = COMMAND_BASE + "?fbid=%s&path=%s";
	public static final String GET_FB_FILE_DETAIL_RESULT = "Result";
	public static final String GET_FB_FILE_DETAIL_RESULT_CODE = "ResultCode";
	public static final String GET_FB_FILE_DETAIL_RESULT_SUCCESS = "result";
	public static final String GET_FB_FILE_DETAIL_RESULT_ERROR = "error";
	public static final String GET_FB_FILE_DETAIL_CREATED_USER = "CreatedUser";
	/**
	 * Another "MineTypeGroup" key.
	 */
	public static final String GET_FB_FILE_DETAIL_MIMETYPE_GROUP = "MineTypeGroup";
	public static final String GET_FB_FILE_DETAIL_MDATE = "MDate";
	public static final String GET_FB_FILE_DETAIL_SIZE = "Size";
	public static final String GET_FB_FILE_DETAIL_THUMBNAIL_PATH = "ThumbnailPath";
	public static final String GET_FB_FILE_DETAIL_PATH = "Path";
	public static final String GET_FB_FILE_DETAIL_FAVORITE = "Favorite";
	public static final String GET_FB_FILE_DETAIL_STORY = "Story";
	public static final String GET_FB_FILE_DETAIL_ARRENDEES_COUNT = "AttendeesCount";
	/**
	 * Spelled-out "Latitude" and "Longitude", unlike the "Lat" and "Lng" keys of the file and
	 * search lists.
	 */
	public static final String GET_FB_FILE_DETAIL_LATITUDE = "Latitude";
	public static final String GET_FB_FILE_DETAIL_LONGITUDE = "Longitude";
	
	/**
	 * Same query text as GET_IMG_STORY; the reply keys here describe a list of stories with a
	 * return count.
	 */
	public static final String GET_IMG_STORYS = COMMAND_BASE + "?fbid=%s&path=%s";
	public static final String GET_IMG_STORYS_RESULT = "Result";
	public static final String GET_IMG_STORYS_RESULT_CODE = "ResultCode";
	public static final String GET_IMG_STORYS_RESULT_SUCCESS = "result";
	public static final String GET_IMG_STORYS_RESULT_ERROR = "error";
	public static final String GET_IMG_STORYS_RETURN_COUNT = "ReturnCount";
	public static final String GET_IMG_STORYS_FILE_PATH = "FilePath";
	public static final String GET_IMG_STORYS_FILE_ID = "FileID";
	public static final String GET_IMG_STORYS_STORY_UPDATE_TIME = "StoryUpdateTime";
	public static final String GET_IMG_STORYS_STORY = "Story";
	public static final String GET_IMG_STORYS_NICK_NAME = "NickName";
	public static final String GET_IMG_STORYS_STORY_EDITOR = "StoryEditor";
	
	/**
	 * Takes board id and request time.
	 */
	public static final String GET_FB_NOTIFICATION_LIST = COMMAND_BASE + "?fbid=%s&reqtime=%s";
	public static final String GET_FB_NOTIFICATION_LIST_RESULT = "Result";
	public static final String GET_FB_NOTIFICATION_LIST_RESULT_CODE = "ResultCode";
	public static final String GET_FB_NOTIFICATION_LIST_RESULT_SUCCESS = "result";
	public static final String GET_FB_NOTIFICATION_LIST_RESULT_ERROR = "error";
	public static final String GET_FB_NOTIFICATION_LIST_ID_COLOR = "IDcolor";
	/**
	 * "FBIDpic" is a distinct key from "IDpic".
	 */
	public static final String GET_FB_NOTIFICATION_LIST_FB_ID_PIC = "FBIDpic";
	public static final String GET_FB_NOTIFICATION_LIST_NICK_NAME = "NickName";
	public static final String GET_FB_NOTIFICATION_LIST_CREATE_TIME = "CreateTime";
	public static final String GET_FB_NOTIFICATION_LIST_TITLE = "Title";
	public static final String GET_FB_NOTIFICATION_LIST_END_TIME = "EndTime";
	public static final String GET_FB_NOTIFICATION_LIST_NOTIFY_TYPE = "NotifyType";
	public static final String GET_FB_NOTIFICATION_LIST_FILE_PATH = "FilePath";
	public static final String GET_FB_NOTIFICATION_LIST_START_TIME = "StartTime";
	public static final String GET_FB_NOTIFICATION_LIST_COMBINE_TIME = "CombineTime";
	public static final String GET_FB_NOTIFICATION_LIST_MDATE = "MDate";
	public static final String GET_FB_NOTIFICATION_LIST_DUE_DATE = "DueDate";
	public static final String GET_FB_NOTIFICATION_LIST_LINK_ID = "LinkID";
	public static final String GET_FB_NOTIFICATION_LIST_NOTIFY_ID = "NotifyID";
	public static final String GET_FB_NOTIFICATION_LIST_FILES_LIST = "FilesList";
	public static final String GET_FB_NOTIFICATION_LIST_CREATE_USER = "CreateUser";
	public static final String GET_FB_NOTIFICATION_LIST_RETURN_COUNT = "ReturnCount";
	public static final String GET_FB_NOTIFICATION_LIST_FILE_SIZE = "FileSize";
	public static final String GET_FB_NOTIFICATION_LIST_MIMETYPE_GROUP = "MimeTypeGroup";
	public static final String GET_FB_NOTIFICATION_LIST_THUMBNAIL_PATH = "ThumbnailPath";
	
	/**
	 * Takes board id and notification id.
	 */
	public static final String GET_FB_NOTIFICATION_FILE_LIST = COMMAND_BASE + "?fbid=%s&notifyid=%s";
	public static final String GET_FB_NOTIFICATION_FILE_LIST_RESULT = "Result";
	public static final String GET_FB_NOTIFICATION_FILE_LIST_RESULT_CODE = "ResultCode";
	public static final String GET_FB_NOTIFICATION_FILE_LIST_RESULT_SUCCESS = "result";
	public static final String GET_FB_NOTIFICATION_FILE_LIST_RESULT_ERROR = "error";
	public static final String GET_FB_NOTIFICATION_FILE_LIST_FILE_PATH = "FilePath";
	public static final String GET_FB_NOTIFICATION_FILE_LIST_MDATE = "MDate";
	public static final String GET_FB_NOTIFICATION_FILE_LIST_RETURN_COUNT = "ReturnCount";
	public static final String GET_FB_NOTIFICATION_FILE_LIST_FILE_SIZE = "FileSize";
	public static final String GET_FB_NOTIFICATION_FILE_LIST_MIMETYPE_GROUP = "MimeTypeGroup";
	public static final String GET_FB_NOTIFICATION_FILE_LIST_THUMBNAIL_PATH = "ThumbnailPath";
	
	/**
	 * Takes board id, login id and the new board name.
	 */
	public static final String GET_FB_UPDATE_FB_NAME = COMMAND_BASE + "?fbid=%s&loginid=%s&fbname=%s";
	public static final String GET_FB_UPDATE_FB_NAME_RESULT = "Result";
	public static final String GET_FB_UPDATE_FB_NAME_RESULT_CODE = "ResultCode";
	public static final String GET_FB_UPDATE_FB_NAME_RESULT_SUCCESS = "result";
	public static final String GET_FB_UPDATE_FB_NAME_RESULT_ERROR = "error";
	
	/**
	 * Takes only a type value.
	 */
	public static final String GET_FAMI_NOTIFICATION = COMMAND_BASE + "?type=%s";
	public static final String GET_FAMI_NOTIFICATION_RESULT = "Result";
	public static final String GET_FAMI_NOTIFICATION_RESULT_CODE = "ResultCode";
	public static final String GET_FAMI_NOTIFICATION_RESULT_SUCCESS = "result";
	public static final String GET_FAMI_NOTIFICATION_RESULT_ERROR = "error";
	public static final String GET_FAMI_NOTIFICATION_INFO = "Info";
	
	/**
	 * One-slot board query identical in text to the member list.
	 */
	public static final String GET_FB_WIDGET = COMMAND_BASE + "?fbid=%s";
	public static final String GET_FB_WIDGET_RESULT = "Result";
	public static final String GET_FB_WIDGET_RESULT_CODE = "ResultCode";
	public static final String GET_FB_WIDGET_RESULT_SUCCESS = "result";
	public static final String GET_FB_WIDGET_RESULT_ERROR = "error";
	public static final String GET_FB_WIDGET_THUMBNAIL_PATH = "ThumbnailPath";
	public static final String GET_FB_WIDGET_FILE_PATH = "FilePath";
	public static final String GET_FB_WIDGET_RETURN_COUNT= "ReturnCount";
	public static final String GET_FB_WIDGET_ID= "ID";
	public static final String GET_FB_WIDGET_FILE_SIZE= "FileSize";
	public static final String GET_FB_WIDGET_MIMETYPE_GROUP= "MimeTypeGroup";
	public static final String GET_FB_WIDGET_LAST_UPDATE_DATE= "LastUpdateDate";
	public static final String GET_FB_WIDGET_NICK_NAME= "NickName";
	public static final String GET_FB_WIDGET_TYPE= "Type";
	public static final String GET_FB_WIDGET_CONTENT= "Content";
	
	/**
	 * Two sync templates: this one takes board id and last sync time, the other adds a list range
	 * as a third argument. Both share the reply keys below.
	 */
	public static final String GET_FB_SYNC_LIST_ALL = COMMAND_BASE + "?fbid=%s&lastsynctime=%s";
	public static final String GET_FB_SYNC_LIST = COMMAND_BASE + "?fbid=%s&lastsynctime=%s&listrange=%s";
	public static final String GET_FB_SYNC_LIST_RESULT = "Result";
	public static final String GET_FB_SYNC_LIST_RESULT_CODE = "ResultCode";
	public static final String GET_FB_SYNC_LIST_RESULT_SUCCESS = "result";
	public static final String GET_FB_SYNC_LIST_RESULT_ERROR = "error";
	public static final String GET_FB_SYNC_LIST_FILE_COUNT = "FileCount";
	public static final String GET_FB_SYNC_LIST_TYPE = "Type";
	public static final String GET_FB_SYNC_LIST_MDATE = "MDate";
	/**
	 * Value is "FileSize" even though the constant is named for size; it differs from the "Size"
	 * key of other lists.
	 */
	public static final String GET_FB_SYNC_LIST_SIZE = "FileSize";
	public static final String GET_FB_SYNC_LIST_PATH = "FilePath";
	public static final String GET_FB_SYNC_LIST_THUMBNAIL_PATH = "ThumbnailPath";
	
	/**
	 * Takes three arguments: member id, act and device id. The os and type parameters are fixed
	 * text and take no argument, so the third value fills deviceid.
	 */
	public static final String REGISTER_NOTIFICATION_DEVICE = COMMAND_BASE + "?memberid=%s&act=%s&os=A&type=P&deviceid=%s";
	public static final String REGISTER_NOTIFICATION_DEVICE_RESULT_CODE = "ResultCode";
	public static final String REGISTER_NOTIFICATION_DEVICE_RESULT_SUCCESS = "result";
	public static final String REGISTER_NOTIFICATION_DEVICE_RESULT_ERROR = "error";
	
	/**
	 * Takes member id, app type and name; the search groups below share this reply key set with
	 * the file list.
	 */
	public static final String GET_SEARCH_BY_NAME = COMMAND_BASE + "?memberid=%s&apptype=%s&name=%s";
	public static final String GET_SEARCH_BY_NAME_COLOR = "Color";
	public static final String GET_SEARCH_BY_NAME_PATH = "Path";
	public static final String GET_SEARCH_BY_NAME_THUMBNIAL_PATH = "ThumbnailPath";
	public static final String GET_SEARCH_BY_NAME_CONTENT_TYPE = "ContentType";
	public static final String GET_SEARCH_BY_NAME_TAKE_PIC_TIME = "TakePicTime";
	public static final String GET_SEARCH_BY_NAME_MDATE = "MDate";
	public static final String GET_SEARCH_BY_NAME_TOTAL_COUNT = "totalCount";
	public static final String GET_SEARCH_BY_NAME_NAME = "name";
	public static final String GET_SEARCH_BY_NAME_LATITUDE = "Lat";
	public static final String GET_SEARCH_BY_NAME_LONGITUDE = "Lng";
	public static final String GET_SEARCH_BY_NAME_MIMETYPE_GROUP = "MimetypeGroup";
	public static final String GET_SEARCH_BY_NAME_TAG = "Tag";
	public static final String GET_SEARCH_BY_NAME_SIZE = "Size";
	public static final String GET_SEARCH_BY_NAME_RESULT_CODE = "ResultCode";
	public static final String GET_SEARCH_BY_NAME_RESULT_SUCCESS = "result";
	public static final String GET_SEARCH_BY_NAME_RESULT_ERROR = "error";
	
	/**
	 * Takes member id, app type and type.
	 */
	public static final String GET_SEARCH_BY_TYPE = COMMAND_BASE + "?memberid=%s&apptype=%s&type=%s";
	public static final String GET_SEARCH_BY_TYPE_COLOR = "Color";
	public static final String GET_SEARCH_BY_TYPE_PATH = "Path";
	public static final String GET_SEARCH_BY_TYPE_THUMBNIAL_PATH = "ThumbnailPath";
	public static final String GET_SEARCH_BY_TYPE_CONTENT_TYPE = "ContentType";
	public static final String GET_SEARCH_BY_TYPE_TAKE_PIC_TIME = "TakePicTime";
	public static final String GET_SEARCH_BY_TYPE_MDATE = "MDate";
	public static final String GET_SEARCH_BY_TYPE_TOTAL_COUNT = "totalCount";
	public static final String GET_SEARCH_BY_TYPE_NAME = "name";
	public static final String GET_SEARCH_BY_TYPE_LATITUDE = "Lat";
	public static final String GET_SEARCH_BY_TYPE_LONGITUDE = "Lng";
	public static final String GET_SEARCH_BY_TYPE_MIMETYPE_GROUP = "MimetypeGroup";
	public static final String GET_SEARCH_BY_TYPE_TAG = "Tag";
	public static final String GET_SEARCH_BY_TYPE_SIZE = "Size";
	public static final String GET_SEARCH_BY_TYPE_RESULT_CODE = "ResultCode";
	public static final String GET_SEARCH_BY_TYPE_RESULT_SUCCESS = "result";
	public static final String GET_SEARCH_BY_TYPE_RESULT_ERROR = "error";
	
	/**
	 * Takes only two arguments, member id and app type; the tag parameter is fixed text and
	 * consumes none, so passing a third value has no effect.
	 */
	public static final String GET_SEARCH_BY_TAG = COMMAND_BASE + "?memberid=%s&apptype=%s&tag=1";
	public static final String GET_SEARCH_BY_TAG_COLOR = "Color";
	public static final String GET_SEARCH_BY_TAG_PATH = "Path";
	public static final String GET_SEARCH_BY_TAG_THUMBNIAL_PATH = "ThumbnailPath";
	public static final String GET_SEARCH_BY_TAG_CONTENT_TYPE = "ContentType";
	public static final String GET_SEARCH_BY_TAG_TAKE_PIC_TIME = "TakePicTime";
	public static final String GET_SEARCH_BY_TAG_MDATE = "MDate";
	public static final String GET_SEARCH_BY_TAG_TOTAL_COUNT = "totalCount";
	public static final String GET_SEARCH_BY_TAG_NAME = "name";
	public static final String GET_SEARCH_BY_TAG_LATITUDE = "Lat";
	public static final String GET_SEARCH_BY_TAG_LONGITUDE = "Lng";
	public static final String GET_SEARCH_BY_TAG_MIMETYPE_GROUP = "MimetypeGroup";
	public static final String GET_SEARCH_BY_TAG_TAG = "Tag";
	public static final String GET_SEARCH_BY_TAG_SIZE = "Size";
	public static final String GET_SEARCH_BY_TAG_RESULT_CODE = "ResultCode";
	public static final String GET_SEARCH_BY_TAG_RESULT_SUCCESS = "result";
	public static final String GET_SEARCH_BY_TAG_RESULT_ERROR = "error";
	
	/**
	 * Takes four arguments: member id, app type, start date and end date.
	 */
	public static final String GET_SEARCH_BY_TIME = COMMAND_BASE + "?memberid=%s&apptype=%s&sdate=%s&edate=%s";
	public static final String GET_SEARCH_BY_TIME_COLOR = "Color";
	public static final String GET_SEARCH_BY_TIME_PATH = "Path";
	public static final String GET_SEARCH_BY_TIME_THUMBNIAL_PATH = "ThumbnailPath";
	public static final String GET_SEARCH_BY_TIME_CONTENT_TYPE = "ContentType";
	public static final String GET_SEARCH_BY_TIME_TAKE_PIC_TIME = "TakePicTime";
	public static final String GET_SEARCH_BY_TIME_MDATE = "MDate";
	public static final String GET_SEARCH_BY_TIME_TOTAL_COUNT = "totalCount";
	public static final String GET_SEARCH_BY_TIME_NAME = "name";
	public static final String GET_SEARCH_BY_TIME_LATITUDE = "Lat";
	public static final String GET_SEARCH_BY_TIME_LONGITUDE = "Lng";
	public static final String GET_SEARCH_BY_TIME_MIMETYPE_GROUP = "MimetypeGroup";
	public static final String GET_SEARCH_BY_TIME_TAG = "Tag";
	public static final String GET_SEARCH_BY_TIME_SIZE = "Size";
	public static final String GET_SEARCH_BY_TIME_RESULT_CODE = "ResultCode";
	public static final String GET_SEARCH_BY_TIME_RESULT_SUCCESS = "result";
	public static final String GET_SEARCH_BY_TIME_RESULT_ERROR = "error";
}

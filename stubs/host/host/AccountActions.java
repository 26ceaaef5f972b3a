/*
 * Part of the replacement API server: accounts, sign-in, S3 tokens, the boards an account belongs
 * to, the sync list and photo bar over the board's files, push-device registration, and the app's
 * update check.
 */
package host;

import static host.ApiServer.counted;
import static host.ApiServer.obj;
import static host.ApiServer.pick;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;

final class AccountActions {
	static final int WRONG_PASSWORD = 1006;
	static final int NO_ACCOUNT = 1009;
	static final int NOT_IN_BOARD = 1018;
	static final int NO_UPDATE = 1;
	static final int UPDATE = 9906;

	static void register(Map<String, ApiServer.Action> actions) {
		actions.put("FBlogin", AccountActions::fbLogin);
		actions.put("getProfile", r -> profile(account(r.p("loginid"))));
		actions.put("getFBAccessToken", AccountActions::fbAccessToken);
		actions.put("getMyFBList", AccountActions::myFBList);
		actions.put("getFBMemberList", AccountActions::fbMemberList);
		actions.put("getFBDetail", AccountActions::fbDetail);
		actions.put("getFBSyncList", AccountActions::fbSyncList);
		actions.put("getPhotoBar", AccountActions::photoBar);
		actions.put("registerNotificationDevice", AccountActions::registerDevice);
		actions.put("CheckAndroidVerInfo", AccountActions::checkVersion);
	}

	/** The account of that login id; NO_ACCOUNT when there is none. */
	static JSONObject account(String loginId) throws Exception {
		JSONObject account = Store.find("accounts", "LoginID", loginId);
		if (account == null)
			throw new ApiServer.Fail(NO_ACCOUNT);
		return account;
	}

	/** The account, if the password is its own. */
	static JSONObject signIn(String loginId, String password) throws Exception {
		JSONObject account = account(loginId);
		if (!account.getString("Password").equals(password))
			throw new ApiServer.Fail(WRONG_PASSWORD);
		return account;
	}

	static JSONObject board(String fbid) throws Exception {
		JSONObject board = Store.find("boards", "FBID", fbid);
		if (board == null)
			throw new ApiServer.Fail(NOT_IN_BOARD);
		return board;
	}

	static boolean isMember(JSONObject board, String memberId) throws JSONException {
		JSONArray members = board.getJSONArray("Members");
		for (int i = 0; i < members.length(); i++)
			if (members.getString(i).equals(memberId))
				return true;
		return false;
	}

	/** The boards the member belongs to, in the order they were made. */
	static List<JSONObject> boardsOf(String memberId) throws JSONException {
		List<JSONObject> boards = new ArrayList<JSONObject>();
		JSONArray all = Store.list("boards");
		for (int i = 0; i < all.length(); i++)
			if (isMember(all.getJSONObject(i), memberId))
				boards.add(all.getJSONObject(i));
		return boards;
	}

	/** The board's S3 folder: every key of its files starts so. */
	static String prefixPath(JSONObject board) throws JSONException {
		return board.getString("AdminLoginID") + "/familyboard/" + board.getString("FBID") + "/";
	}

	/** The files (not deleted) of the board: the list the gallery keeps. */
	static List<JSONObject> files(String fbid) throws JSONException {
		List<JSONObject> files = new ArrayList<JSONObject>();
		JSONArray all = Store.list("files");
		for (int i = 0; i < all.length(); i++) {
			JSONObject file = all.getJSONObject(i);
			if (file.getString("FBID").equals(fbid) && !file.has("DeletedTime"))
				files.add(file);
		}
		return files;
	}

	static long usedSpace(String fbid) throws JSONException {
		long used = 0;
		for (JSONObject file : files(fbid))
			used += file.optLong("Size");
		return used;
	}

	/** A new S3 token for the member, lasting that many seconds. */
	static JSONObject token(String memberId, long seconds) throws JSONException {
		JSONObject token = obj("MemberID", memberId, "SessionToken", UUID.randomUUID().toString(),
				"AccessKeyId", "AK" + UUID.randomUUID().toString().replace("-", "").substring(0, 18).toUpperCase(),
				"SecretAccessKey", UUID.randomUUID().toString().replace("-", ""),
				"Expiredate", System.currentTimeMillis() / 1000 + seconds);
		Store.list("tokens").put(token);
		return token;
	}

	/** The token's keys as the app reads them, with the bucket, put into the reply. */
	static JSONObject withToken(JSONObject reply, JSONObject token) throws JSONException {
		return reply.put("AccessKeyId", token.getString("AccessKeyId"))
				.put("SecretAccessKey", token.getString("SecretAccessKey"))
				.put("SessionToken", token.getString("SessionToken"))
				.put("Expiredate", String.valueOf(token.getLong("Expiredate")))
				.put("BucketName", Store.config().getString("BucketName"));
	}

	private static JSONObject fbLogin(ApiServer.Request r) throws Exception {
		JSONObject account = signIn(r.p("loginid"), r.p("loginpwd"));
		JSONArray list = new JSONArray();
		for (JSONObject board : boardsOf(account.getString("MemberID")))
			list.put(pick(board, "FBID", "AdminLoginID", "FBName", "FreezeStatus")
					.put("IsAdmin", board.getString("AdminLoginID").equals(account.getString("LoginID")) ? "Y" : "N")
					.put("TotalSpace", board.getLong("TotalSpace"))
					.put("FreeSpace", board.getLong("TotalSpace") - usedSpace(board.getString("FBID"))));
		JSONObject rsp = counted(pick(account, "MemberID", "LoginID"), "FBCount", "FBList", "FB", list);
		return obj("getFBLoginRsp", rsp);
	}

	static JSONObject profile(JSONObject account) throws Exception {
		long total = account.optLong("TotalSpace"), used = 0;
		for (JSONObject board : boardsOf(account.getString("MemberID")))
			if (board.getString("AdminLoginID").equals(account.getString("LoginID")))
				used += usedSpace(board.getString("FBID"));
		JSONObject reply = pick(account, "MemberID", "LoginType", "NickName", "Birthday", "Email", "IDcolor")
				.put("IDpic", idPic(account)).put("TotalSpace", total).put("FreeSpace", total - used);
		return withToken(reply, token(account.getString("MemberID"), 86400));
	}

	/** The S3 key of the member's ID picture. */
	static String idPic(JSONObject account) throws JSONException {
		return account.getString("LoginID") + "/system/" + account.getString("LoginID") + ".jpg";
	}

	private static JSONObject fbAccessToken(ApiServer.Request r) throws Exception {
		JSONObject account = signIn(r.p("loginid"), r.p("loginpwd"));
		JSONObject board = board(r.p("fbid"));
		if (!isMember(board, account.getString("MemberID")))
			throw new ApiServer.Fail(NOT_IN_BOARD);
		long seconds;
		try {
			seconds = Long.parseLong(r.p("expiretime"));
		} catch (NumberFormatException e) {
			throw new ApiServer.Fail(9999);
		}
		JSONObject rsp = withToken(obj("MemberId", account.getString("MemberID"),
				"IsAdmin", board.getString("AdminLoginID").equals(account.getString("LoginID")) ? "Y" : "N",
				"PrefixPath", prefixPath(board)), token(account.getString("MemberID"), seconds));
		return obj("GetAccessTokenRsp", rsp);
	}

	private static JSONObject myFBList(ApiServer.Request r) throws Exception {
		JSONObject account = account(r.p("loginid"));
		JSONArray list = new JSONArray();
		for (JSONObject board : boardsOf(account.getString("MemberID"))) {
			String thumbnails = thumbnailFolder(board);
			list.put(pick(board, "FBID", "FreezeStatus", "FBName", "AdminLoginID", "FBCode")
					.put("FBThumbnailPath", thumbnails + "family.jpg").put("QRThumbnailPath", thumbnails + "qrcode.jpg")
					.put("TotalSpace", board.getLong("TotalSpace"))
					.put("FreeSpace", board.getLong("TotalSpace") - usedSpace(board.getString("FBID"))));
		}
		JSONObject rsp = counted(new JSONObject(), "totalCount", "FBList", "FB", list);
		return obj("getMyFBListRsp", withToken(rsp, token(account.getString("MemberID"), 86400)));
	}

	/** The board's folder of thumbnails: its picture and QR code are there. */
	static String thumbnailFolder(JSONObject board) throws JSONException {
		return board.getString("AdminLoginID") + "/familyboard-thumbnail/" + board.getString("FBID") + "/";
	}

	/** The board's members, in the order they joined. */
	private static JSONObject fbMemberList(ApiServer.Request r) throws Exception {
		JSONObject board = board(r.p("fbid"));
		JSONArray list = new JSONArray();
		JSONArray members = board.getJSONArray("Members");
		for (int i = 0; i < members.length(); i++) {
			JSONObject member = Store.find("accounts", "MemberID", members.getString(i));
			list.put(pick(member, "MemberID", "LoginType", "LoginID", "NickName", "IDcolor", "Birthday", "Email")
					.put("IDpic", idPic(member)));
		}
		JSONObject rsp = obj("FBname", board.getString("FBName"), "FBpic", thumbnailFolder(board) + "family.jpg");
		return obj("getFBMemberListRsp", counted(rsp, "totalCount", "FBMemberList", "FBMember", list));
	}

	private static JSONObject fbDetail(ApiServer.Request r) throws Exception {
		JSONObject board = board(r.p("fbid"));
		return obj("getFBDetailRsp", pick(board, "FBName", "FBCode").put("FBID", board.getInt("FBID"))
				.put("PrefixPath", prefixPath(board)).put("FBAdminLoginID", board.getString("AdminLoginID"))
				.put("TotalSpace", board.getLong("TotalSpace"))
				.put("FreeSpace", board.getLong("TotalSpace") - usedSpace(board.getString("FBID")))
				.put("FBThumbnailPath", thumbnailFolder(board) + "family.jpg")
				.put("QRThumbnailPath", thumbnailFolder(board) + "qrcode.jpg"));
	}

	/** Files added (Type A) or deleted (Type D) since lastsynctime. */
	private static JSONObject fbSyncList(ApiServer.Request r) throws Exception {
		long since = r.p("lastsynctime").isEmpty() ? 0 : Long.parseLong(r.p("lastsynctime"));
		JSONArray list = new JSONArray();
		JSONArray all = Store.list("files");
		for (int i = 0; i < all.length(); i++) {
			JSONObject file = all.getJSONObject(i);
			if (!file.getString("FBID").equals(r.p("fbid")) || file.getString("MimetypeGroup").equals("_folder"))
				continue;
			String type = file.has("DeletedTime") ? (file.getLong("DeletedTime") > since ? "D" : null)
					: (file.getLong("MDate") > since ? "A" : null);
			if (type != null)
				list.put(photo(file).put("Type", type));
		}
		return obj("getFBSyncListRsp", counted(new JSONObject(), "FileCount", "FileList", "File", list));
	}

	/** A file as the sync list and the photo bar give it. */
	static JSONObject photo(JSONObject file) throws JSONException {
		return obj("FilePath", file.getString("Key"), "FileSize", file.optString("Size"), "MDate", file.optString("MDate"),
				"TakePicTime", file.optString("TakePicTime"), "ThumbnailPath", file.getString("ThumbnailPath"));
	}

	/**
	 * History: the board's pictures, newest first; today: those added on the day of datetime;
	 * random: the pictures in a shuffled order.
	 */
	private static JSONObject photoBar(ApiServer.Request r) throws Exception {
		List<JSONObject> pictures = new ArrayList<JSONObject>();
		for (JSONObject file : files(r.p("fbid")))
			if (file.getString("MimetypeGroup").equals("image"))
				pictures.add(file);
		pictures.sort((a, b) -> Long.compare(b.optLong("MDate"), a.optLong("MDate")));
		Calendar day = Calendar.getInstance();
		day.setTimeInMillis(Long.parseLong(r.p("datetime")) * 1000);
		JSONArray history = new JSONArray(), today = new JSONArray(), random = new JSONArray();
		for (JSONObject picture : pictures) {
			history.put(photo(picture));
			Calendar added = Calendar.getInstance();
			added.setTimeInMillis(picture.getLong("MDate") * 1000);
			if (added.get(Calendar.YEAR) == day.get(Calendar.YEAR) && added.get(Calendar.DAY_OF_YEAR) == day.get(Calendar.DAY_OF_YEAR))
				today.put(photo(picture));
		}
		Collections.shuffle(pictures);
		for (JSONObject picture : pictures)
			random.put(photo(picture));
		JSONObject bar = obj("HistoryCount", history.length(), "HistoryPhoto", history, "TodayCount", today.length(),
				"TodayPhoto", today, "RandomCount", random.length(), "RandomPhoto", random);
		return obj("getPhotoBarRsp", obj("PhotoBarList", bar));
	}

	/** act 1 registers the device for the member's pushes, 0 takes it off. */
	private static JSONObject registerDevice(ApiServer.Request r) throws Exception {
		JSONArray devices = Store.list("devices");
		for (int i = devices.length() - 1; i >= 0; i--)
			if (devices.getJSONObject(i).getString("DeviceID").equals(r.p("deviceid")))
				devices.remove(i);
		if (r.p("act").equals("1"))
			devices.put(obj("MemberID", r.p("memberid"), "DeviceID", r.p("deviceid"), "OS", r.p("os"), "Type", r.p("type")));
		return new JSONObject();
	}

	/** UPDATE with the newer version's details when the server has one above versionCode. */
	private static JSONObject checkVersion(ApiServer.Request r) throws Exception {
		JSONObject latest = Store.config().getJSONObject("AndroidVersion");
		int installed = Integer.parseInt(r.p("versionCode"));
		if (!latest.getString("packageName").equals(r.p("packageName")) || latest.getInt("versionCode") <= installed)
			return obj("ResultCode", NO_UPDATE);
		return obj("ResultCode", UPDATE, "getUpdateList", obj("downloadLink", latest.getString("downloadLink"),
				"versionName", latest.getString("versionName"), "versionCode", latest.getInt("versionCode")));
	}
}

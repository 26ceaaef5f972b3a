/*
 * Holds the signed-in account, its cloud access keys and the current family board in static fields
 * that live as long as the process. init fills them with empty or default values and runs once
 * when the class loads. Sign-in code fills them through the setters and setFBAccessToken. exit
 * clears them and the saved login and returns to the sign-in screen; checkLogin makes the same
 * return when the login flag is false.
 */
package com.BraroVex.FAMImobile.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;

import com.BraroVex.FAMImobile.SignInActivity.SignInActivity;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * The signed-in account and the current family board, kept for the whole process.
 */
public class BenQUser {
	public static final String TAG = "BenQUser";
	/** Local copies of the cloud files, under the same keys as in the bucket. */
	public static String CacheDataPath = Environment.getExternalStorageDirectory()
			+ "/Android/data/com.BraroVex.FamilyBoard/cache/";

	/**
	 * Set only through setLogin and cleared by init; checkLogin reads it.
	 */
	private static boolean login;
	private static String Username, Password, MemberId, FamilyboardID, AdminLoginID, FBName, Nickname,
			Birthday, Email, IDpic, IDcolor, AccessKeyId, SecretAccessKey, SessionToken, Bucket, Expiredate,
			PrefixPath, IsAdmin, TotalSpace, FreeSpace, FBTotalSpace, FBFreeSpace, FamilyMode;
	/**
	 * IsGoogleAvailable is not reset by init, so it keeps its value across exit and a new sign-in.
	 */
	private static boolean Freeze, ViewOnlyMode, IsGoogleAvailable, GoToPlayer;
	private static ArrayList<HashMap<String, Object>> HistoryList;

	static {
		// Runs init so every field has a value before first use rather than null.
		init();
	}

	/** Forgets the account and the board. */
	public static void init() {
		login = false;
		// Empty strings, not null, so the getters return "" before sign-in.
		Username = Password = MemberId = FamilyboardID = AdminLoginID = FBName = Nickname = Birthday = Email = "";
		IDpic = IDcolor = AccessKeyId = SecretAccessKey = SessionToken = Bucket = Expiredate = PrefixPath = "";
		// Defaults: not an admin ("N"), FamilyMode "1", and a new empty history list on each call.
		IsAdmin = "N";
		TotalSpace = FreeSpace = FBTotalSpace = FBFreeSpace = "";
		FamilyMode = "1";
		Freeze = ViewOnlyMode = GoToPlayer = false;
		HistoryList = new ArrayList<HashMap<String, Object>>();
	}

	/** Signs out: forgets the session and the saved login, then shows the sign-in screen. */
	public static void exit(Context context) {
		init();
		// Both keys in the private "SaveAccount" preferences are blanked, and commit writes them
		// synchronously before the screen changes.
		SharedPreferences.Editor editor = context.getSharedPreferences("SaveAccount", Context.MODE_PRIVATE).edit();
		editor.putString("SaveAccount", "");
		editor.putString("LastUseUser", "");
		editor.commit();
		toSignIn(context);
	}

	/** Sends a screen that needs a session back to sign-in when there is none. */
	public static void checkLogin(Activity activity) {
		// Does nothing when signed in; otherwise the given activity is finished after sign-in
		// starts.
		if (!login)
			toSignIn(activity);
	}

	private static void toSignIn(Context context) {
		Intent intent = new Intent(context, SignInActivity.class);
		// NEW_TASK lets a non-Activity context start the screen; CLEAR_TOP drops activities above
		// an existing sign-in screen in the task.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		context.startActivity(intent);
		// Only an Activity can be finished; with another context the caller's screen stays.
		if (context instanceof Activity)
			((Activity) context).finish();
	}

	/** Registers (true) or unregisters this device for the member's push notifications. */
	public static void registrationNotification(Context context, boolean register) {
		// The task gets MemberId as it stands now, "1" or "0", and the context; after exit
		// MemberId is already "", so unregistering must come first.
		new RegisterNotificationDevice().execute(MemberId, register ? "1" : "0", context);
	}

	/**
	 * Each byte is masked to 0..255 and printed as two digits, so the result is always 32
	 * characters.
	 */
	public static String getMD5Str(String str) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8")))
				hex.append(String.format("%02x", b & 0xff));
			return hex.toString();
		} catch (Exception e) {
			// MD5 and UTF-8 are required on every Java platform, so these checked exceptions
			// become unchecked.
			throw new RuntimeException(e);
		}
	}

	/**
	 * Stores seven session values together; Bucket, the board id and the login flag are set
	 * through their own setters.
	 */
	public static void setFBAccessToken(String memberId, String isAdmin, String sessionToken, String accessKeyId,
			String secretAccessKey, String expiredate, String prefixPath) {
		MemberId = memberId;
		IsAdmin = isAdmin;
		SessionToken = sessionToken;
		AccessKeyId = accessKeyId;
		SecretAccessKey = secretAccessKey;
		Expiredate = expiredate;
		PrefixPath = prefixPath;
	}

	public static boolean isLogin() { return login; }
	public static void setLogin(boolean isLogin) { login = isLogin; }
	public static String getUsername() { return Username; }
	public static void setUsername(String username) { Username = username; }
	public static String getPassword() { return Password; }
	public static void setPassword(String password) { Password = password; }
	public static String getMemberId() { return MemberId; }
	public static void setMemberId(String memberId) { MemberId = memberId; }
	public static String getFamilyboardID() { return FamilyboardID; }
	public static void setFamilyboardID(String familyboardID) { FamilyboardID = familyboardID; }
	public static String getAdminLoginID() { return AdminLoginID; }
	public static void setAdminLoginID(String adminLoginID) { AdminLoginID = adminLoginID; }
	public static String getFBName() { return FBName; }
	public static void setFBName(String fbName) { FBName = fbName; }
	public static String getNickname() { return Nickname; }
	public static void setNickname(String nickname) { Nickname = nickname; }
	public static String getBirthday() { return Birthday; }
	public static void setBirthday(String birthday) { Birthday = birthday; }
	public static String getEmail() { return Email; }
	public static void setEmail(String email) { Email = email; }
	public static String getIDpic() { return IDpic; }
	public static void setIDpic(String iDpic) { IDpic = iDpic; }
	public static void setIDcolor(String iDcolor) { IDcolor = iDcolor; }
	public static String getAccessKeyId() { return AccessKeyId; }
	public static void setAccessKeyId(String accessKeyId) { AccessKeyId = accessKeyId; }
	public static String getSecretAccessKey() { return SecretAccessKey; }
	public static void setSecretAccessKey(String secretAccessKey) { SecretAccessKey = secretAccessKey; }
	public static String getSessionToken() { return SessionToken; }
	public static void setSessionToken(String sessionToken) { SessionToken = sessionToken; }
	public static String getBucket() { return Bucket; }
	public static void setBucket(String bucket) { Bucket = bucket; }
	public static String getExpiredate() { return Expiredate; }
	public static void setExpiredate(String expiredate) { Expiredate = expiredate; }
	public static String getPrefixPath() { return PrefixPath; }
	public static void setIsAdmin(String isAdmin) { IsAdmin = isAdmin; }
	public static void setTotalSpace(String totalSpace) { TotalSpace = totalSpace; }
	public static void setFreeSpace(String freeSpace) { FreeSpace = freeSpace; }
	public static void setFBTotalSpace(String fbTotalSpace) { FBTotalSpace = fbTotalSpace; }
	public static void setFBFreeSpace(String fbFreeSpace) { FBFreeSpace = fbFreeSpace; }
	public static String getFamilyMode() { return FamilyMode; }
	public static void setFamilyMode(String familyMode) { FamilyMode = familyMode; }
	public static boolean getFreeze() { return Freeze; }
	public static void setFreeze(boolean freeze) { Freeze = freeze; }
	public static boolean getViewOnlyMode() { return ViewOnlyMode; }
	public static void setViewOnlyMode(boolean viewOnlyMode) { ViewOnlyMode = viewOnlyMode; }
	public static boolean getIsGoogleAvailable() { return IsGoogleAvailable; }
	public static void setIsGoogleAvailable(boolean isGoogleAvailable) { IsGoogleAvailable = isGoogleAvailable; }
	public static void setGoToPlayer(boolean goToPlayer) { GoToPlayer = goToPlayer; }
	/**
	 * Returns the live list, so changes made by a caller show in the shared history.
	 */
	public static ArrayList<HashMap<String, Object>> getHistoryList() { return HistoryList; }
	/**
	 * Replaces the list wholesale; a later init swaps in a new empty one.
	 */
	public static void setListData(ArrayList<HashMap<String, Object>> historyList) { HistoryList = historyList; }
}

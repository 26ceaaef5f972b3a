/*
 * Holds the currently selected family board and related values in static fields, so every screen
 * in the process reads and writes one shared copy. The static getters and setters are one way in;
 * the public fields can also be assigned directly. init clears the selection index, both space
 * values, the board strings and the result list. It leaves FBTotalCount, membersItemSelect and the
 * four private fields for access key, secret key, session token and bucket name as they were.
 */
package com.BraroVex.FAMImobile.Setting;

import java.util.ArrayList;
import java.util.HashMap;

public class FamilyBoardSelect 
{
	/**
	 * Index of the selected board item; it starts at 0 and init sets it back to 0.
	 */
	public static int selectFBItemId = 0;
	public static int FBTotalCount = 0;
	/**
	 * No unit is applied to these space values here; init resets both to 0.
	 */
	public static double TotalSpace = 0;
	public static double FreeSpace = 0;
	public static int membersItemSelect = 0;
	
	public static String FBId = null;
	public static String FBName = null;
	public static String AdminLoginId = null;
	public static String FBPath = null;
	public static String FBCode = null;
	public static String QRPath = null;
	/**
	 * These four fields are private, so they are reachable only through their own getters and
	 * setters, and nothing in this class resets them.
	 */
	private static String AccessKeyId = null;
	private static String SecretAccessKey = null;
	private static String SessionToken = null;
	private static String BucketName = null;
	
	/**
	 * Starts as an empty list, so getResultList returns null only after setResultList is given
	 * null.
	 */
	public static ArrayList<HashMap<String, Object>> resultList = new ArrayList<HashMap<String, Object>>();
	
	
	/**
	 * Swaps in a new empty list instead of clearing the old one, so a caller still holding the old
	 * list keeps its contents.
	 */
	public static void init()
	{
		selectFBItemId = 0;
		TotalSpace = 0;
		FreeSpace = 0;
		FBId = null;
		FBName = null;
		AdminLoginId = null;
		FBPath = null;
		FBCode = null;
		QRPath = null;
		resultList = new ArrayList<HashMap<String, Object>>();
	}
	
	
	public static ArrayList<HashMap<String, Object>> getResultList() {
		return resultList;
	}

	/**
	 * Stores the caller's list object itself, so later changes the caller makes to that list are
	 * seen through getResultList too.
	 */
	public static void setResultList(
			ArrayList<HashMap<String, Object>> resultList) {
		FamilyBoardSelect.resultList = resultList;
	}
	
	public static double getTotalSpace() {
		return TotalSpace;
	}
	public static void setTotalSpace(double totalSpace) {
		TotalSpace = totalSpace;
	}
	public static double getFreeSpace() {
		return FreeSpace;
	}
	public static void setFreeSpace(double freeSpace) {
		FreeSpace = freeSpace;
	}
	public static String getFBId() {
		return FBId;
	}
	public static void setFBId(String fBId) {
		FBId = fBId;
	}
	public static String getFBName() {
		return FBName;
	}
	public static void setFBName(String fBName) {
		FBName = fBName;
	}
	public static String getAdminLoginId() {
		return AdminLoginId;
	}
	public static void setAdminLoginId(String adminLoginId) {
		AdminLoginId = adminLoginId;
	}
	public static String getFBPath() {
		return FBPath;
	}
	public static void setFBPath(String fBPath) {
		FBPath = fBPath;
	}
	public static String getFBCode() {
		return FBCode;
	}
	public static void setFBCode(String fBCode) {
		FBCode = fBCode;
	}
	public static String getQRPath() {
		return QRPath;
	}
	public static void setQRPath(String qRPath) {
		QRPath = qRPath;
	}
	
	public static int getSelectFBItemId() {
		return selectFBItemId;
	}

	public static void setSelectFBItemId(int selectFBItemId) {
		FamilyBoardSelect.selectFBItemId = selectFBItemId;
	}

	public static int getMembersItemSelect() {
		return membersItemSelect;
	}

	public static void setMembersItemSelect(int membersItemSelect) {
		FamilyBoardSelect.membersItemSelect = membersItemSelect;
	}

	public static int getFBTotalCount() {
		return FBTotalCount;
	}

	public static void setFBTotalCount(int fBTotalCount) {
		FBTotalCount = fBTotalCount;
	}

	public static String getAccessKeyId() {
		return AccessKeyId;
	}

	public static void setAccessKeyId(String accessKeyId) {
		AccessKeyId = accessKeyId;
	}

	public static String getSecretAccessKey() {
		return SecretAccessKey;
	}

	public static void setSecretAccessKey(String secretAccessKey) {
		SecretAccessKey = secretAccessKey;
	}

	public static String getSessionToken() {
		return SessionToken;
	}

	public static void setSessionToken(String sessionToken) {
		SessionToken = sessionToken;
	}

	public static String getBucketName() {
		return BucketName;
	}

	public static void setBucketName(String bucketName) {
		BucketName = bucketName;
	}
	

}

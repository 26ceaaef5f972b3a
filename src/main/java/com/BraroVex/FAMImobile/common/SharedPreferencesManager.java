/*
 * Wraps two kinds of private SharedPreferences files. "FamilyBoard", keyed by user, holds each
 * user's board id, and a file named after each user account, keyed by board id, holds its sync
 * time. Every call reopens the file, and setters commit synchronously.
 */
package com.BraroVex.FAMImobile.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

public class SharedPreferencesManager {

	Context mContext;
	String TAG="SharedPreferencesManager";
	private  SharedPreferences settings;
	  private  SharedPreferences.Editor myPreferencesEditor;
	
		public SharedPreferencesManager(Context context) {
			mContext=context;
		}
		
		public  void setfamilyboardID(String familyboardID,String user) {
		  settings = mContext.getSharedPreferences("FamilyBoard", 0);
		  myPreferencesEditor = settings.edit();
		  // The "" prefix stores a null id as the text "null".
		  myPreferencesEditor.putString(user, ""+familyboardID);
		  Log.d(TAG, "setfamilyboardID:familyboardID:"+familyboardID+",user:"+user);
		  myPreferencesEditor.commit();
		}
		
		public String getfamilyboardID(String user) {
			settings = mContext.getSharedPreferences("FamilyBoard", 0);
			Log.d(TAG, "getfamilyboardID,user:"+user);
			// A user with no stored id gets "0"; getSyncTime uses the same default.
			return ""+settings.getString(user, "0");
		}
		
		public  void setSyncTime(String userAccount, String familyboardID, String SyncTime) 
		{
		  settings = mContext.getSharedPreferences(userAccount, 0);
		  myPreferencesEditor = settings.edit();
		  myPreferencesEditor.putString(familyboardID, SyncTime);
		  Log.d(TAG, "userAccount= "+userAccount+" ,familyboardID= "+familyboardID+
				  						" ,SyncTime= "+SyncTime);
		  myPreferencesEditor.commit();
		}
		
		public String getSyncTime(String userAccount, String familyboardID) 
		{
			settings = mContext.getSharedPreferences(userAccount, 0);
			String SyncTime = settings.getString(familyboardID, "0");
			Log.d(TAG, "userAccount= "+userAccount+" ,familyboardID= "+familyboardID+
					" ,SyncTime= "+SyncTime);
			return SyncTime;
		}
}

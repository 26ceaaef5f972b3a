/*
 * Creates and upgrades a SQLite database named setting.db with four tables: login_info,
 * alarm_info, album_info and notification_settings. It also reads whole tables and inserts rows
 * into three of those tables. The public string constants are the column and table names shared by
 * the create statements, the inserts and callers that build ContentValues or read cursors.
 * SQLiteOpenHelper calls onCreate on a fresh install and onUpgrade when the stored version is
 * below DATABASE_VERSION. onUpgrade advances one version per step. Each insert opens the writable
 * database and returns the row id from SQLiteDatabase.insert, which is -1 on failure.
 */
package com.BraroVex.FAMImobile.Setting;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class ToDoDB extends SQLiteOpenHelper {
	 
    private static final String DATABASE_NAME = "setting.db";
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade on existing installs. Add a case
     * for the previous version there, and put the same column into the create statement so fresh
     * and upgraded databases match.
     */
    private static final int DATABASE_VERSION = 3;
    /**
     * The login_info and notification_settings create statements spell this column as a literal
     * instead of using the constant, so the literal and the constant must stay equal.
     */
    public static final String BOARD_ID ="board_id";
    
    private static int TABLE_ID=0;
    private String sql;
	private String TABLE_NAME = null;
	public static final String LOGIN_KEY = "login_key";
	public static final String USER_NAME = "user_name";
	public static final String LOGIN_ID =  "login_id";     
	public static final String LOGIN_PW =  "login_pw"; 
	public static final String WEB =  "web";     
	public static final String LOGIN_STATUS =  "login_status";    
	public static final String NICK_NAME =  "nick_name"; 
	public static final String REQUEST_CODE="request_code";
	public static final String REPEAT_FREQUENCY="repeat_frequency";
	public static final String NOTIFICATION_TIME="notification_time";
	public static final String EVENT_START="event_start";
	public static final String EVENT_END="event_end";
	public static final String ALL_DAY="all_day";
	public static final String EVENT_TYPE="event_type";
	public static final String TITLE="title";
	public static final String LOCATION="location";	
	public static final String CHECKED="checked";    
	public static final String NOTIFY_FREQUENCY="notify_frequency";
	public static final String ATTENDEES1="attendees1";	
	public static final String ATTENDEES2="attendees2";
	public static final String ATTENDEES3="attendees3";
	public static final String ATTENDEES4="attendees4";
	public static final String ATTENDEES5="attendees5";
	public static final String ATTENDEES6="attendees6";
	public static final String ATTENDEES7="attendees7";
	public static final String ATTENDEES8="attendees8";
	public static final String ATTENDEES9="attendees9";
	public static final String ATTENDEES10="attendees10";

	public static final String ATTENDEES11="attendees11";
	public static final String ATTENDEES12="attendees12";
	public static final String ATTENDEES13="attendees13";
	public static final String ATTENDEES14="attendees14";
	public static final String ATTENDEES15="attendees15";
	public static final String ATTENDEES16="attendees16";
	public static final String ATTENDEES17="attendees17";
	public static final String ATTENDEES18="attendees18";
	public static final String ATTENDEES19="attendees19";
	public static final String ATTENDEES20="attendees20";
	public static final String PIC1="pic1";
	public static final String PIC2="pic2";
	public static final String PIC3="pic3";
	public static final String PIC4="pic4";
	public static final String PIC5="pic5";
	public static final String PIC6="pic6";
	public static final String PIC7="pic7";
	public static final String PIC8="pic8";
	public static final String PIC9="pic9";
	public static final String PIC10="pic10";

	public static final String PIC11="pic11";
	public static final String PIC12="pic12";
	public static final String PIC13="pic13";
	public static final String PIC14="pic14";
	public static final String PIC15="pic15";
	public static final String PIC16="pic16";
	public static final String PIC17="pic17";
	public static final String PIC18="pic18";
	public static final String PIC19="pic19";
	public static final String PIC20="pic20";
	public static final String FB_ID="familyboard_id";
	public static final String Delay="delay";

	
	
	public static final String TABLE_ALARM_INFO="alarm_info";
	public static final String TABLE_NOTIFICATION_SETTINGS="notification_settings";
	
	public static final String CALENDAR_STATUS="calendar_status";
	
	public static final String TODO_STATUS="todo_status";
	
	public static final String PUSH_STATUS="push_status";
	
	

	public static final String ALBUM_NAME = "album_name";
	public static final String ALBUM_ID =  "album_id";
	
	public static final String ALARM_CANCAL = "alarm_cancal"; 
	
    /**
     * login_key is the autoincrement primary key, so each inserted login row gets a new key; every
     * other column is text.
     */
    private static  String CreateLoginInfoSql= "CREATE TABLE login_info ("
			+ LOGIN_KEY + " INTEGER primary key autoincrement, "
			+ " board_id text,"+USER_NAME +" text,"+LOGIN_ID +" text,"
			+LOGIN_PW+" text,"+WEB+" text,"+LOGIN_STATUS+" text,"
			+NICK_NAME+" text)";
    
    /**
     * Includes delay, which onUpgrade also appends by ALTER TABLE for databases at version 2.
     * ALTER TABLE adds the column at the end, so fresh and upgraded tables end up with the same
     * columns in the same order.
     */
    private static  String CreateAlarmInfoSql= "CREATE TABLE alarm_info ("
			+ LOGIN_KEY + " INTEGER primary key autoincrement, "
			+ REQUEST_CODE + " text,"+REPEAT_FREQUENCY+" text,"
			+NOTIFICATION_TIME+" text,"+EVENT_START+" text,"
			+EVENT_END+" text,"+ALL_DAY+" text,"+EVENT_TYPE+" text,"
			+TITLE+" text,"+LOCATION+" text,"+CHECKED+" text,"+NOTIFY_FREQUENCY
			+" text,"+ATTENDEES1+" text,"
			+ATTENDEES2+" text,"+ATTENDEES3+" text,"+ATTENDEES4+" text,"
			+ATTENDEES5+" text,"+ATTENDEES6+" text,"+ATTENDEES7+" text,"
			+ATTENDEES8+" text,"+ATTENDEES9+" text,"+ATTENDEES10+" text,"

			+ATTENDEES11+" text,"+ATTENDEES12+" text,"+ATTENDEES13+" text,"
			+ATTENDEES14+" text,"+ATTENDEES15+" text,"+ATTENDEES16+" text,"
			+ATTENDEES17+" text,"+ATTENDEES18+" text,"+ATTENDEES19+" text,"
			+ATTENDEES20+" text,"
			+PIC1+" text,"
			+PIC2+" text,"+PIC3+" text,"+PIC4+" text,"
			+PIC5+" text,"+PIC6+" text,"+PIC7+" text,"
			+PIC8+" text,"+PIC9+" text,"+PIC10+" text,"

			+PIC11+" text,"
			+PIC12+" text,"+PIC13+" text,"+PIC14+" text,"
			+PIC15+" text,"+PIC16+" text,"+PIC17+" text,"
			+PIC18+" text,"+PIC19+" text,"+PIC20+" text,"
			+FB_ID+" text,"
			+Delay +" text)";
    
    
    /**
     * login_key is a plain integer here with no primary key or uniqueness, so many album rows can
     * share one login key and duplicate rows are accepted.
     */
    private static  String CreateAlbumInfoSql= "CREATE TABLE album_info ("
			+ LOGIN_KEY + " integer, "
			+ALBUM_NAME+" text,"+ALBUM_ID+" text)";
    
    /**
     * push_status is part of the fresh schema and is also added by the version-1 upgrade step, so
     * both paths end with this column.
     */
    private static  String CreateNotificationSettingsSql= "CREATE TABLE notification_settings ("
    		+ LOGIN_KEY + " INTEGER primary key autoincrement, "
			+ " board_id text,"+LOGIN_ID+" text,"
			+CALENDAR_STATUS+" text,"
			+TODO_STATUS+" text, "
			+PUSH_STATUS+" text)";
    

    public ToDoDB(Context context) {
        // A null CursorFactory selects the default cursors; the file itself is opened on the first
        // getReadableDatabase or getWritableDatabase call.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }
    
 //创建资料库表
    @Override
    public void onCreate(SQLiteDatabase db) {
    	// Runs only when setting.db doesn't exist yet and builds the schema at the current
    	// version, so onUpgrade is not called for that install.
    	db.execSQL(CreateLoginInfoSql); 
    	db.execSQL(CreateAlarmInfoSql);
    	db.execSQL(CreateAlbumInfoSql);
    	db.execSQL(CreateNotificationSettingsSql);    	
    }
    

// Upgrades one version per transaction, then recurses until newVersion is reached
@Override
public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    if(newVersion>oldVersion)
    {
		boolean isSuccessful = false;
		db.beginTransaction();
		
        // Example upgrade from 1 to 3: case 1 adds push_status, sets it to on for login_key 1 and
        // makes oldVersion 2. The recursive call then runs case 2, which adds delay, blanks it in
        // every alarm_info row and makes oldVersion 3, and the recursion stops there. Each case
        // ends in break, so one call runs exactly one step.
        switch(oldVersion){
        
        case 1:  
	   			 db.execSQL("ALTER TABLE notification_settings ADD COLUMN push_status text");
	             
	   			 ContentValues p_values = new ContentValues();
	   			 // Only the row whose login_key is 1 gets push_status on; other rows keep the null
	   			 // that a newly added column starts with.
	   			 p_values.put(PUSH_STATUS, "on");
	             db.update(TABLE_NOTIFICATION_SETTINGS, p_values, "login_key=1", null);
	             
	   			 // Advancing oldVersion is what lets the recursive call below pick the next case.
	   			 oldVersion=oldVersion+1;
	   			 isSuccessful = true;
	   			 break;
	   			 
        case 2: 

        	 db.execSQL("ALTER TABLE alarm_info ADD COLUMN delay text");
        	 
        	 ContentValues c_values = new ContentValues();
        	 c_values.put(Delay, "");
             // A null where clause updates every alarm_info row, replacing the column's initial
             // null with an empty string.
             db.update(TABLE_ALARM_INFO, c_values, null, null);
             
        	 oldVersion=oldVersion+1;
			 isSuccessful = true;
			 break;
        }   
        // The transaction is marked successful only when a case ran; otherwise endTransaction
        // rolls back.
        if (isSuccessful)
        {
			db.setTransactionSuccessful();			
		}
        db.endTransaction();        
        
        if (oldVersion < newVersion) {
        	onUpgrade(db,oldVersion,newVersion);
        }
        
	}
}

public Cursor select() {
  SQLiteDatabase db = this.getReadableDatabase();
  Cursor cursor = db.query(TABLE_NAME, null,null, null, null, null, null);
  return cursor;
}

/**
 * The parameter shadows the TABLE_NAME field, so only the given name is queried. The method
 * returns every row and column of that table in a cursor that the caller has to close.
 */
public  Cursor select(String TABLE_NAME) 
{
		
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.query(TABLE_NAME, null,null, null, null, null, null);
		return cursor;
}


/**
 * login_key is left out so SQLite assigns the next autoincrement value; because that column is the
 * integer primary key, the returned row id equals the new login_key.
 */
public long insertLoginInfo(String board_id,String user_name,String login_id,String login_pw,String web,String login_status, String nick_name) 
{

    SQLiteDatabase db = this.getWritableDatabase();
    ContentValues cv = new ContentValues();                       
	                                    
	cv.put(BOARD_ID, board_id); 
	cv.put(USER_NAME, user_name);
	cv.put(LOGIN_ID, login_id);
	cv.put(LOGIN_PW, login_pw);
	cv.put(WEB, web);
	cv.put(LOGIN_STATUS, login_status);  
	cv.put(NICK_NAME, nick_name);    
	

	return db.insert("login_info", null, cv);
}


/**
 * login_key is stored explicitly because album_info has no key of its own; the returned value is
 * SQLite's internal rowid, not login_key.
 */
public long insertAlbumInfo(int login_key,String album_name,String album_id) 
{

  SQLiteDatabase db = this.getWritableDatabase();
  ContentValues cv = new ContentValues();                       
	                                    
	cv.put(LOGIN_KEY, login_key); 
	cv.put(ALBUM_NAME, album_name);
	cv.put(ALBUM_ID, album_id);
		

	return db.insert("album_info", null, cv);
}



/**
 * Every argument is a String matched by position, so callers must keep the exact parameter order,
 * because a swap still compiles. delay is not set, so new rows hold null there, unlike the
 * existing rows that the version-2 upgrade set to an empty string.
 */
public long insertAlarmInfo(String request_code,String repeat_frequency,String notification_time,String event_start,String event_end,
							String all_day,String event_type,String title, String location,String checked,
							String notify_frequency,
							String attendees1, String attendees2, String attendees3, String attendees4, String attendees5,
							String attendees6, String attendees7, String attendees8, String attendees9, String attendees10,
							String attendees11, String attendees12, String attendees13, String attendees14, String attendees15,
							String attendees16, String attendees17, String attendees18, String attendees19, String attendees20,
							String pic1, String pic2, String pic3, String pic4, String pic5,
							String pic6, String pic7, String pic8, String pic9, String pic10,
							String pic11, String pic12, String pic13, String pic14, String pic15,
							String pic16, String pic17, String pic18, String pic19, String pic20,
							String familyboard_id) 
{

   SQLiteDatabase db = this.getWritableDatabase();
   ContentValues cv = new ContentValues();                        
    
	cv.put(REQUEST_CODE, request_code);
	cv.put(REPEAT_FREQUENCY, repeat_frequency);  
	cv.put(NOTIFICATION_TIME, notification_time);
	cv.put(EVENT_START,event_start);
	cv.put(EVENT_END,event_end);
	cv.put(ALL_DAY,all_day);
	cv.put(EVENT_TYPE,event_type);	
	cv.put(TITLE,title);
	cv.put(LOCATION,location);  
	cv.put(CHECKED,checked);	
	cv.put(NOTIFY_FREQUENCY,notify_frequency);
	cv.put(FB_ID,familyboard_id);
	
	cv.put(ATTENDEES1,attendees1); 
	cv.put(ATTENDEES2,attendees2);
	cv.put(ATTENDEES3,attendees3);  
	cv.put(ATTENDEES4,attendees4);
	cv.put(ATTENDEES5,attendees5);
	cv.put(ATTENDEES6,attendees6);
	cv.put(ATTENDEES7,attendees7);	
	cv.put(ATTENDEES8,attendees8);
	cv.put(ATTENDEES9,attendees9);  
	cv.put(ATTENDEES10,attendees10);
	
	cv.put(ATTENDEES11,attendees11);
	cv.put(ATTENDEES12,attendees12);
	cv.put(ATTENDEES13,attendees13);
	cv.put(ATTENDEES14,attendees14);
	cv.put(ATTENDEES15,attendees15);
	cv.put(ATTENDEES16,attendees16);
	cv.put(ATTENDEES17,attendees17);
	cv.put(ATTENDEES18,attendees18);
	cv.put(ATTENDEES19,attendees19);  
	cv.put(ATTENDEES20,attendees20);
	
	
	cv.put(PIC1,pic1);  
	cv.put(PIC2,pic2);
	cv.put(PIC3,pic3);
	cv.put(PIC4,pic4);
	cv.put(PIC5,pic5);
	cv.put(PIC6,pic6);
	cv.put(PIC7,pic7);
	cv.put(PIC8,pic8);
	cv.put(PIC9,pic9);
	cv.put(PIC10,pic10);
	
	cv.put(PIC11,pic11);  
	cv.put(PIC12,pic12);
	cv.put(PIC13,pic13);
	cv.put(PIC14,pic14);
	cv.put(PIC15,pic15);
	cv.put(PIC16,pic16);
	cv.put(PIC17,pic17);
	cv.put(PIC18,pic18);
	cv.put(PIC19,pic19);
	cv.put(PIC20,pic20);
		
	return db.insert("alarm_info", null, cv);
}


}

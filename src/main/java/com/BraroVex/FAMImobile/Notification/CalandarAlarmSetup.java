/*
 * Rebuilds scheduled alarms for calendar and to-do items fetched from a remote service and keeps
 * the local alarm_info table in step with them. UpdateAlarm first drops stored rows that have no
 * delay, then runs GetAlarmClockList off the main thread, which calls getAlarmClockList; its
 * listener compares each fetched item with the stored row of the same request code, replaces
 * changed rows and schedules an RTC wake-up broadcast to AlarmReceiver. Checked states of to-dos
 * flow the other way: updateToDoCheckedStatus sends each stored checked value through
 * EditToDoTask, and a shared-preferences flag records when a send failed. The db, mToDoDB, sender,
 * control and result_success fields are reassigned by each call rather than handed between
 * methods.
 */
package com.BraroVex.FAMImobile.Notification;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.util.Log;

import com.BraroVex.FAMImobile.Setting.ToDoDB;
import com.BraroVex.FAMImobile.api.ResultController;
import com.BraroVex.FAMImobile.api.event.ExecuteListener;
import com.BraroVex.FAMImobile.common.BenQUser;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

public class CalandarAlarmSetup {
	private SQLiteDatabase db;
	private AlarmManager am;
	private PendingIntent sender;
	private ToDoDB mToDoDB;
	private Context mContext;
	private ArrayList<HashMap<String, Object>> currentFileList;
	/**
	 * Set when UpdateAlarm starts and again when a fetch result arrives; serves as "now" for the
	 * query window and for skipping alarms whose time has passed.
	 */
	private Calendar CalendarNow;
	private final String TAG = "CalandarAlarmSetup";
	/**
	 * Extra keys put on every alarm Intent sent to AlarmReceiver; TYPE carries either the item's
	 * own type or "E&T".
	 */
	public final static String TYPE = "type";
	public final static String NOTIFICATION_TIME = "NOTIFICATION_TIME";
	public final static String REQUEST_CODE = "REQUEST_CODE";
	public final static String BOARD_ID = "BOARD_ID";
	public final static String MEMBER_ID = "MEMBER_ID";
	public final static String USER_NAME = "UserName";
	public final static String ToDoCheckedStatus = "TODO_CHECKED_STATUS";
	private ResultController control;
	/**
	 * Written by the ExecuteListener callbacks and returned by editToDoTask and getAlarmClockList,
	 * which reset it to false before each request.
	 */
	private boolean result_success = false;
	/**
	 * Read from static user getters once, when the object is created; range stays "0" and is sent
	 * as the range argument of every fetch.
	 */
	private String fbid = BenQUser.getFamilyboardID(),
			memberId = BenQUser.getMemberId(), range = "0",
			loginId = BenQUser.getUsername();

	/**
	 * Keeps the application context, which lives as long as the process, and looks up AlarmManager
	 * once for all later scheduling.
	 */
	public CalandarAlarmSetup(Context context) {

		mContext = context.getApplicationContext();
		am = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
	}

	/**
	 * Order matters: rows without a delay are deleted before the fetch so they are re-inserted
	 * from fresh data, while delayed rows survive for the comparison in getAlarmClockList. Example
	 * window: if now is 1000000 s, start is "1000000" and end is "3592000". Arguments go in the
	 * order getAlarmClockList expects: board id, range, member id, start, end, limit "0", empty
	 * type.
	 */
	public void UpdateAlarm() {
		Log.d(TAG, " UpdateAlarm()");
		CalendarNow = Calendar.getInstance();
		deleteAllAlarmInfoFromDB(mContext);
		GetAlarmClockList mGetAlarmClockList = new GetAlarmClockList();
		// query window: from now until 30 days ahead (in seconds)
		mGetAlarmClockList.execute(fbid, range, memberId, ""
				+ (CalendarNow.getTimeInMillis() / 1000), ""
				+ ((CalendarNow.getTimeInMillis() / 1000) + 2592000), "0", "");
	}

	/**
	 * Sends one to-do's checked value to the service. The method returns whatever result_success
	 * holds when editTodo returns, so it is true only if the listener has already run with event
	 * code 1.
	 */
	public boolean editToDoTask(String fbid, String todoid, String checked) {

		result_success = false;
		control = new ResultController(mContext,
				"http://vod.service.example/tvservice_api/api/response.php");
		control.editTodo(fbid, todoid, checked, new ExecuteListener() {

			@Override
			public void executeFinished(int eventCode,
					HashMap<String, Object> result) {
				if (eventCode == 1) {
					Log.d(TAG, "editToDoTask()  edit to do success");
					result_success = true;
				} else {
					Log.d(TAG, "editToDoTask()  edit to do fail");
					result_success = false;
				}
			}
		});
		return result_success;
	}

	/**
	 * Fetches the items between sdate and edate (epoch seconds as strings) and, inside the
	 * listener, syncs alarm_info and schedules alarms. The return value follows the same rule as
	 * editToDoTask.
	 */
	public boolean getAlarmClockList(String fbid, String range,
			String memberid, String sdate, String edate, String limit,
			String type) {
		result_success = false;
		control = new ResultController(mContext,
				"http://vod.service.example/tvservice_api/api/response.php");
		control.getAlarmClockList(fbid, range, memberid, sdate, edate, limit,
				type, new ExecuteListener() {

					@Override
					public void executeFinished(int eventCode,
							HashMap<String, Object> result) {
						// Event code 1 counts as success; the "result" entry is expected to hold a
						// list of item maps.
						if (eventCode == 1) {
							CalendarNow = Calendar.getInstance();
							currentFileList = (ArrayList<HashMap<String, Object>>) result
									.get("result");

							// These locals shadow the db and mToDoDB fields, so closing them at
							// the end leaves the fields untouched.
							ToDoDB mToDoDB = new ToDoDB(mContext);
							SQLiteDatabase db = mToDoDB.getReadableDatabase();
							String LIST_ID, NOTIFICATION_TIME, // 通知時間
									LIST_TYPE,
									LIST_TIME, 
									END_TIME, 
									LIST_TITLE, 
									LIST_LOCATION, 
									LIST_CHECK, 
									LIST_REPEAT,
									LIST_NOTIFY,
									ALL_DAY;
							ArrayList<HashMap<String, Object>> LIST_ATTENDEES;
							// Every item must carry all the keys read below; a missing key makes
							// toString throw a NullPointerException and stops the remaining items.
							for (int i = 0; i < currentFileList.size(); i++) {
								LIST_ID = currentFileList.get(i).get("ID")
										.toString();
								NOTIFICATION_TIME = currentFileList.get(i)
										.get("NotificationTime").toString();
								LIST_TYPE = currentFileList.get(i).get("Type")
										.toString();
								LIST_TIME = currentFileList.get(i)
										.get("ListTime").toString();
								END_TIME = currentFileList.get(i).get("EndTime")
										.toString();
								LIST_TITLE = currentFileList.get(i)
										.get("Title").toString();
								LIST_LOCATION = currentFileList.get(i)
										.get("Location").toString();
								LIST_CHECK = currentFileList.get(i)
										.get("Checked").toString();
								LIST_REPEAT = currentFileList.get(i)
										.get("RepeatFrequency").toString();
								LIST_NOTIFY = currentFileList.get(i)
										.get("NotificationType").toString();
								ALL_DAY = currentFileList.get(i).get("AllDay")
										.toString();
								LIST_ATTENDEES = (ArrayList<HashMap<String, Object>>) currentFileList
										.get(i).get("Attendees");
								Log.d(TAG, "getAlarmClockList()"
										+ "  LIST_ID:" + LIST_ID
										+ " LIST_TITLE:" + LIST_TITLE
										+ " LIST_CHECK:" + LIST_CHECK);
								Log.d(TAG, "getAlarmClockList()"
										+ "  NOTIFICATION_TIME :"
										+ NOTIFICATION_TIME
										+ " CalendarNow.getTimeInMillis()/1000):"
										+ (CalendarNow.getTimeInMillis() / 1000));
								// Up to 20 attendee slots, indexed by position in the attendee
								// list, so entries not marked "Y" leave null gaps. Example:
								// attendees [N, Y, Y] give NICK_NAME = [null, name1, name2, null,
								// ...].
								String NICK_NAME[] = new String[20], // IsAttendees Y
										ID_PIC[] = new String[20]; // Attendees_IDpic
								for (int j = 0; j < LIST_ATTENDEES.size()
										&& j < NICK_NAME.length; j++) {
									if (LIST_ATTENDEES.get(j)
											.get("IsAttendees").toString()
											.equals("Y")) {
										NICK_NAME[j] = LIST_ATTENDEES.get(j)
												.get("Attendees_NickName")
												.toString();
										ID_PIC[j] = LIST_ATTENDEES.get(j).get(
												"Attendees_IDpic").toString();
									}
								}
								// 如果欄位都一樣 false，如果欄位有一個不一樣 true
								boolean boolUpdate = false;
								// True once a stored row with this item's ID as request code is
								// found; decides, together with boolUpdate, whether a row is
								// inserted at the end.
								boolean haveData_requestCode = false;
								Cursor getRequestCodeCursor = db.query(
										"alarm_info",
										null,
										"request_code=?",
										new String[] { LIST_ID }, null, null, null);
								// A stored row counts as changed when column 53 is null, when
								// column 53 differs from the fetched notification time, or when
								// any of type, start, end, title, location, checked, repeat,
								// notify type or all-day differs from the column it is compared
								// with.
								if (getRequestCodeCursor.getCount() > 0) {
									getRequestCodeCursor.moveToFirst();
									haveData_requestCode = true; // 已經有該 LIST_ID
									Log.e(TAG, "Delay="
											+ getRequestCodeCursor
													.getString(53));
									// Delay
									if (getRequestCodeCursor.getString(53) == null
											|| !NOTIFICATION_TIME
													.equals(getRequestCodeCursor
															.getString(53))
											|| (!LIST_TYPE
													.equals(getRequestCodeCursor
															.getString(7))
													|| !LIST_TIME
															.equals(getRequestCodeCursor
																	.getString(4)) || !END_TIME
														.equals(getRequestCodeCursor
																.getString(5)))
											|| (!LIST_TITLE
													.equals(getRequestCodeCursor
															.getString(8)) || !LIST_LOCATION
													.equals(getRequestCodeCursor
															.getString(9)))
											|| (!LIST_CHECK
													.equals(getRequestCodeCursor
															.getString(10)) || !LIST_REPEAT
													.equals(getRequestCodeCursor
															.getString(2)))
											|| (!LIST_NOTIFY
													.equals(getRequestCodeCursor
															.getString(11)) || !ALL_DAY
													.equals(getRequestCodeCursor
															.getString(6)))) {
										boolUpdate = true;
									} else {
										// Attendee slots are compared pair by pair: names against
										// columns 12 to 31, pictures against columns 32 to 51. A
										// name that differs, or is null on one side only, marks a
										// change; when both names are null the picture slot is not
										// checked; a picture is checked only when its name
										// matches.
										for (int j = 0; j < 20; j++) {
											if (NICK_NAME[j] == null) {
												if (getRequestCodeCursor
														.getString(j + 12) != null) {
													boolUpdate = true;
													break;
												}
											} else if (NICK_NAME[j]
													.equals(getRequestCodeCursor
															.getString(j + 12))) {
												if (ID_PIC[j] == null) {
													if (getRequestCodeCursor
															.getString(j + 32) != null) {
														boolUpdate = true;
														break;
													}
												} else if (!ID_PIC[j]
														.equals(getRequestCodeCursor
																.getString(j + 32))) {
													boolUpdate = true;
													break;
												}
											} else {
												boolUpdate = true;
												break;
											}
										}
										// unchanged item keeps its delayed notification time
										if (!boolUpdate) {
											// Column 53 cannot be null here, since a null already
											// set boolUpdate, so trim() is reached only with a
											// value. When it is non-blank the stored column 3
											// value replaces the fetched time for the status
											// lookup and alarm below; the row itself is not
											// rewritten.
											if (!getRequestCodeCursor
													.getString(53).trim()
													.equals(""))
												NOTIFICATION_TIME = getRequestCodeCursor
														.getString(3).trim();
										}
									}

								} // end if(getRequestCodeCursor.getCount() >
									// 0){
								getRequestCodeCursor.close();
								// Changed rows are removed so the insert at the end writes a fresh
								// row; unchanged rows stay, keeping their stored delay.
								if (boolUpdate)
									db.delete("alarm_info", "request_code=?",
											new String[] { LIST_ID });
								// Looks for any row, this item's own or another item's, whose
								// notification time or delay equals this time. A changed item's
								// old row is already gone, so only other rows can match it.
								Cursor getStatusCursor = db.query(
										"alarm_info",
										new String[] { "event_type", "checked" },
										"notification_time=?"
												+ " or delay=?",
										new String[] { NOTIFICATION_TIME,
												NOTIFICATION_TIME },
										null, null, null);
								if (getStatusCursor.getCount() > 0) {
									getStatusCursor.moveToFirst();
									for (int j = 0; j < getStatusCursor
											.getCount(); j++) {
										// Every path through this loop body ends in break, so only
										// the first matching row decides. If that row is checked
										// "1" or its event_type contains this item's type, no
										// alarm is set; otherwise an alarm of type "E&T" is
										// scheduled for the shared time.
										if ((getStatusCursor.getString(1)
												.equals("1") || getStatusCursor
												.getString(0).contains(
														LIST_TYPE))) {
											break;
										}
										Calendar Temp = Calendar.getInstance(); // 闹钟的时间
										Intent intent = new Intent(mContext,
												AlarmReceiver.class); // 创建Intent对象，广播的意思
										intent.putExtra(TYPE, "E&T");
										intent.putExtra(CalandarAlarmSetup.NOTIFICATION_TIME,
												Integer.valueOf(NOTIFICATION_TIME));
										intent.putExtra(REQUEST_CODE, LIST_ID);
										intent.putExtra(BOARD_ID, fbid);
										intent.putExtra(MEMBER_ID, memberid);
										intent.putExtra(USER_NAME, loginId);
                                        // The time is in seconds; appending "000" turns it into
                                        // milliseconds, e.g. "1234" becomes 1234000, and the
                                        // seconds field is then zeroed.
                                        Temp.setTimeInMillis(Long.valueOf(NOTIFICATION_TIME + "000"));

										Temp.set(Calendar.SECOND, 0);
										// The request code is the notification time itself, so
										// items firing at the same second share one PendingIntent:
										// FLAG_UPDATE_CURRENT swaps in the latest extras and
										// am.set replaces the earlier alarm. A time too large for
										// an int makes Integer.valueOf throw.
										sender = PendingIntent
												.getBroadcast(
														mContext,
														Integer.valueOf(NOTIFICATION_TIME),
														intent,
														PendingIntent.FLAG_UPDATE_CURRENT); // 把intent对象包装成pendingintent对象广播
										am.set(AlarmManager.RTC_WAKEUP,
												Temp.getTimeInMillis(), sender);
										Log.d(TAG,
												"getAlarmClockList():"
														+ " age AlarmManager am sendTime :"
														+ Temp.getTimeInMillis());
										break;
									} // end for(int j=0; j < getStatusCursor.getCount(); j++){
								} else {
									// 沒有DELAY 啟動鬧鐘
									if (!(LIST_CHECK.equals("1"))) {

										Log.d(TAG,
												"getAlarmClockList():"
														+ "  !((LIST_TYPE.equals(T) && LIST_CHECK.equals(1))");
										Log.d(TAG, "getAlarmClockList():"
												+ "  LIST_TYPE:" + LIST_TYPE
												+ " LIST_CHECK:" + LIST_CHECK);
										if (Long.valueOf(NOTIFICATION_TIME) > CalendarNow
												.getTimeInMillis() / 1000) {
											Calendar Temp = Calendar
													.getInstance(); // 闹钟的时间
											Intent intent = new Intent(
													mContext, AlarmReceiver.class); // 创建Intent对象，广播的意思
											// Here the item's own type is sent, unlike the "E&T"
											// case above.
											intent.putExtra(TYPE, LIST_TYPE);
											intent.putExtra(CalandarAlarmSetup.NOTIFICATION_TIME,
													Integer.valueOf(NOTIFICATION_TIME));
											intent.putExtra(REQUEST_CODE,
													LIST_ID);
											intent.putExtra(BOARD_ID, fbid);
											intent.putExtra(MEMBER_ID, memberid);
											intent.putExtra(USER_NAME, loginId);
                                            Temp.setTimeInMillis(Long.valueOf(NOTIFICATION_TIME + "000"));

											Temp.set(Calendar.SECOND, 0);
											sender = PendingIntent
													.getBroadcast(
															mContext,Integer.valueOf(NOTIFICATION_TIME),
															intent,
															PendingIntent.FLAG_UPDATE_CURRENT); // 把intent对象包装成pendingintent对象广播
											am.set(AlarmManager.RTC_WAKEUP,
													Temp.getTimeInMillis(),
													sender);
											Log.d(TAG,
													"getAlarmClockList():"
															+ " AlarmManager am sendTime :"
															+ Temp.getTimeInMillis());
										}
									}
								}
								getStatusCursor.close();
								// Inserts when the item is new or its old row was deleted. In both
								// cases NOTIFICATION_TIME still holds the fetched value, since it
								// is replaced only for unchanged rows, which are never reinserted.
								if (!haveData_requestCode || boolUpdate)
									db.insert(
											"alarm_info",
											null,
											CalandarAlarmSetup.insertAlarmData(
													LIST_ID, LIST_REPEAT,
													NOTIFICATION_TIME,
													LIST_TIME, END_TIME,
													ALL_DAY, LIST_TYPE,
													LIST_TITLE, LIST_LOCATION,
													LIST_CHECK, LIST_NOTIFY,
													NICK_NAME[0], NICK_NAME[1],
													NICK_NAME[2], NICK_NAME[3],
													NICK_NAME[4], NICK_NAME[5],
													NICK_NAME[6], NICK_NAME[7],
													NICK_NAME[8], NICK_NAME[9],
													NICK_NAME[10],
													NICK_NAME[11],
													NICK_NAME[12],
													NICK_NAME[13],
													NICK_NAME[14],
													NICK_NAME[15],
													NICK_NAME[16],
													NICK_NAME[17],
													NICK_NAME[18],
													NICK_NAME[19], ID_PIC[0],
													ID_PIC[1], ID_PIC[2],
													ID_PIC[3], ID_PIC[4],
													ID_PIC[5], ID_PIC[6],
													ID_PIC[7], ID_PIC[8],
													ID_PIC[9], ID_PIC[10],
													ID_PIC[11], ID_PIC[12],
													ID_PIC[13], ID_PIC[14],
													ID_PIC[15], ID_PIC[16],
													ID_PIC[17], ID_PIC[18],
													ID_PIC[19], fbid));
							} // for(int i = 0; i < currentFileList.size();
								// i++){
							db.close();
							mToDoDB.close();
							// Set only after every item has been processed; an exception in the
							// loop leaves it false.
							result_success = true;
						} else {
							result_success = false;
						}
					}
				});
		return result_success;
	}

	/**
	 * Maps each argument one-to-one to its alarm_info column; null arguments, such as empty
	 * attendee slots, are stored as SQL NULL. The delay column is not set here.
	 */
	public static ContentValues insertAlarmData(String request_code,
			String repeat_frequency, String notification_time,
			String event_start, String event_end, String all_day,
			String event_type, String title, String location, String checked,
			String notify_frequency, String attendees1, String attendees2,
			String attendees3, String attendees4, String attendees5,
			String attendees6, String attendees7, String attendees8,
			String attendees9, String attendees10, String attendees11,
			String attendees12, String attendees13, String attendees14,
			String attendees15, String attendees16, String attendees17,
			String attendees18, String attendees19, String attendees20,
			String pic1, String pic2, String pic3, String pic4, String pic5,
			String pic6, String pic7, String pic8, String pic9, String pic10,
			String pic11, String pic12, String pic13, String pic14,
			String pic15, String pic16, String pic17, String pic18,
			String pic19, String pic20, String familyboard_id) {
		ContentValues cv = new ContentValues();
		cv.put("request_code", request_code);
		cv.put("repeat_frequency", repeat_frequency);
		cv.put("notification_time", notification_time);
		cv.put("event_start", event_start);
		cv.put("event_end", event_end);
		cv.put("all_day", all_day);
		cv.put("event_type", event_type);
		cv.put("title", title);
		cv.put("location", location);
		cv.put("checked", checked);
		cv.put("notify_frequency", notify_frequency);
		cv.put("familyboard_id", familyboard_id);

		cv.put("attendees1", attendees1);
		cv.put("attendees2", attendees2);
		cv.put("attendees3", attendees3);
		cv.put("attendees4", attendees4);
		cv.put("attendees5", attendees5);
		cv.put("attendees6", attendees6);
		cv.put("attendees7", attendees7);
		cv.put("attendees8", attendees8);
		cv.put("attendees9", attendees9);
		cv.put("attendees10", attendees10);
		cv.put("attendees11", attendees11);
		cv.put("attendees12", attendees12);
		cv.put("attendees13", attendees13);
		cv.put("attendees14", attendees14);
		cv.put("attendees15", attendees15);
		cv.put("attendees16", attendees16);
		cv.put("attendees17", attendees17);
		cv.put("attendees18", attendees18);
		cv.put("attendees19", attendees19);
		cv.put("attendees20", attendees20);

		cv.put("pic1", pic1);
		cv.put("pic2", pic2);
		cv.put("pic3", pic3);
		cv.put("pic4", pic4);
		cv.put("pic5", pic5);
		cv.put("pic6", pic6);
		cv.put("pic7", pic7);
		cv.put("pic8", pic8);
		cv.put("pic9", pic9);
		cv.put("pic10", pic10);
		cv.put("pic11", pic11);
		cv.put("pic12", pic12);
		cv.put("pic13", pic13);
		cv.put("pic14", pic14);
		cv.put("pic15", pic15);
		cv.put("pic16", pic16);
		cv.put("pic17", pic17);
		cv.put("pic18", pic18);
		cv.put("pic19", pic19);
		cv.put("pic20", pic20);

		return cv;
	}

	/**
	 * Upserts one item keyed by request code, building the same 20 attendee name and picture slots
	 * as getAlarmClockList.
	 */
	public void writeToDB(String mListID, String NOTIFICATION_TIME,
			String LIST_TITLE, String LIST_TIME, String END_TIME,
			String ALL_DAY, String LIST_TYPE, String LIST_LOCATION,
			String LIST_CHECK, String LIST_REPEAT, String LIST_NOTIFY,
			ArrayList<HashMap<String, Object>> LIST_ATTENDEES) {

		mToDoDB = new ToDoDB(mContext);
		db = mToDoDB.getReadableDatabase();
		Cursor getRequestCodeCursor = db.query("alarm_info",
				new String[] { "request_code" },
				"request_code=?", new String[] { String.valueOf(mListID) },
				null, null, null);

		String NICK_NAME[] = new String[20], // IsAttendees Y
				ID_PIC[] = new String[20]; // Attendees_IDpic
		for (int i = 0; i < LIST_ATTENDEES.size() && i < NICK_NAME.length; i++) {
			if (LIST_ATTENDEES.get(i).get("IsAttendees").toString()
					.equals("Y")) {
				NICK_NAME[i] = LIST_ATTENDEES.get(i).get("Attendees_NickName")
						.toString();
				ID_PIC[i] = LIST_ATTENDEES.get(i).get("Attendees_IDpic")
						.toString();
			}
		}

		Long insertError;
		// The UPDATE takes 51 positional values: nine item fields, 20 names, 20 pictures, board id
		// and finally the request code for the WHERE clause, so the array order must follow the
		// placeholder order exactly. The update leaves event_type unchanged; only the insert path
		// writes it.
		if (getRequestCodeCursor.getCount() != 0) {// 更新資料

			// Reassigns db to a writable handle before running the UPDATE.
			db = mToDoDB.getWritableDatabase();
			db.execSQL("update alarm_info set "

			+ "NOTIFICATION_TIME= ?,"
					+ "REPEAT_FREQUENCY= ?,"
					+ "TITLE= ?,"
					+ "EVENT_START= ?,"
					+ "EVENT_END= ?,"
					+ "ALL_DAY= ?,"
					+ "CHECKED= ?,"
					+ "LOCATION= ?,"
					+ "NOTIFY_FREQUENCY= ?,"

					+ "ATTENDEES1= ?,"
					+ "ATTENDEES2= ?,"
					+ "ATTENDEES3= ?,"
					+ "ATTENDEES4= ?,"
					+ "ATTENDEES5= ?,"
					+ "ATTENDEES6= ?,"
					+ "ATTENDEES7= ?,"
					+ "ATTENDEES8= ?,"
					+ "ATTENDEES9= ?,"
					+ "ATTENDEES10= ?,"
					+ "ATTENDEES11= ?,"
					+ "ATTENDEES12= ?,"
					+ "ATTENDEES13= ?,"
					+ "ATTENDEES14= ?,"
					+ "ATTENDEES15= ?,"
					+ "ATTENDEES16= ?,"
					+ "ATTENDEES17= ?,"
					+ "ATTENDEES18= ?,"
					+ "ATTENDEES19= ?,"
					+ "ATTENDEES20= ?,"
					+ "PIC1= ?,"
					+ "PIC2= ?,"
					+ "PIC3= ?,"
					+ "PIC4= ?,"
					+ "PIC5= ?,"
					+ "PIC6= ?,"
					+ "PIC7= ?,"
					+ "PIC8= ?,"
					+ "PIC9= ?,"
					+ "PIC10= ?,"
					+ "PIC11= ?,"
					+ "PIC12= ?,"
					+ "PIC13= ?,"
					+ "PIC14= ?,"
					+ "PIC15= ?,"
					+ "PIC16= ?,"
					+ "PIC17= ?,"
					+ "PIC18= ?,"
					+ "PIC19= ?,"
					+ "PIC20= ?,"
					+ "familyboard_id=? where request_code=?",
					new Object[] { String.valueOf(NOTIFICATION_TIME),
							String.valueOf(LIST_REPEAT), LIST_TITLE,
							String.valueOf(LIST_TIME), String.valueOf(END_TIME),
							String.valueOf(ALL_DAY), String.valueOf(LIST_CHECK),
							LIST_LOCATION, String.valueOf(LIST_NOTIFY),
							NICK_NAME[0], NICK_NAME[1],
							NICK_NAME[2], NICK_NAME[3],
							NICK_NAME[4], NICK_NAME[5],
							NICK_NAME[6], NICK_NAME[7],
							NICK_NAME[8], NICK_NAME[9],
							NICK_NAME[10], NICK_NAME[11],
							NICK_NAME[12], NICK_NAME[13],
							NICK_NAME[14], NICK_NAME[15],
							NICK_NAME[16], NICK_NAME[17],
							NICK_NAME[18], NICK_NAME[19],
							ID_PIC[0], ID_PIC[1],
							ID_PIC[2], ID_PIC[3],
							ID_PIC[4], ID_PIC[5],
							ID_PIC[6], ID_PIC[7],
							ID_PIC[8], ID_PIC[9],
							ID_PIC[10], ID_PIC[11],
							ID_PIC[12], ID_PIC[13],
							ID_PIC[14], ID_PIC[15],
							ID_PIC[16], ID_PIC[17],
							ID_PIC[18], ID_PIC[19],
							String.valueOf(fbid), String.valueOf(mListID) });
			Log.d(TAG, "update alarm_info" + " fbid:" + fbid + " LIST_TITLE:"
					+ LIST_TITLE + " LIST_TIME:" + LIST_TIME
					+ " NOTIFICATION_TIME:" + NOTIFICATION_TIME
					+ " LIST_CHECK:" + LIST_CHECK + " NICK_NAME:" + NICK_NAME);
		} else {// 插入

			// A result of -1 is only logged; no retry is made and the caller is not told.
			insertError = 0L;
			insertError = mToDoDB.insertAlarmInfo(mListID, LIST_REPEAT,
					NOTIFICATION_TIME, LIST_TIME, END_TIME, ALL_DAY,
					LIST_TYPE, LIST_TITLE, LIST_LOCATION, LIST_CHECK,
					LIST_NOTIFY, NICK_NAME[0], NICK_NAME[1], NICK_NAME[2],
					NICK_NAME[3], NICK_NAME[4], NICK_NAME[5], NICK_NAME[6],
					NICK_NAME[7], NICK_NAME[8], NICK_NAME[9], NICK_NAME[10],
					NICK_NAME[11], NICK_NAME[12], NICK_NAME[13], NICK_NAME[14],
					NICK_NAME[15], NICK_NAME[16], NICK_NAME[17], NICK_NAME[18],
					NICK_NAME[19], ID_PIC[0], ID_PIC[1], ID_PIC[2], ID_PIC[3],
					ID_PIC[4], ID_PIC[5], ID_PIC[6], ID_PIC[7], ID_PIC[8],
					ID_PIC[9], ID_PIC[10], ID_PIC[11], ID_PIC[12], ID_PIC[13],
					ID_PIC[14], ID_PIC[15], ID_PIC[16], ID_PIC[17], ID_PIC[18],
					ID_PIC[19], fbid);
			Log.d(TAG, "mToDoDB.insertAlarmInfo" + " fbid:" + fbid
					+ " LIST_TITLE:" + LIST_TITLE + " LIST_TIME:" + LIST_TIME
					+ " NOTIFICATION_TIME:" + NOTIFICATION_TIME);

			if (insertError == -1L) {
				Log.e(TAG, "ToDoDB insert error !!!");
			}
		}
		getRequestCodeCursor.close();
		db.close();
		mToDoDB.close();
	}

	/**
	 * Resends the checked state of every stored row for this board whose checked value is "1" or
	 * "0", reading the checked value from column 10 and the list id from column 1. The dirty flag
	 * is cleared to "N" before any send, and each EditToDoTask sets it back to "Y" if its send
	 * fails, so one failure among many leaves it "Y".
	 */
	public void updateToDoCheckedStatus(Context mContext, String fb_id) {
		Log.e("", "updateToDoCheckedStatus fb_id:" + fb_id);
		mToDoDB = new ToDoDB(mContext);
		db = mToDoDB.getReadableDatabase();
		Cursor getCheckedStatusCursor = db.rawQuery(
				"select * from alarm_info where familyboard_id=?"
						+ " and (CHECKED='1' or CHECKED='0')",
				new String[] { String.valueOf(fb_id) });

		setToDoCheckedStatusDirty(mContext, "N");
		if (getCheckedStatusCursor.getCount() > 0) {
			getCheckedStatusCursor.moveToFirst();
			for (int i = 0; i < getCheckedStatusCursor.getCount(); i++) {
				String CheckedStatus = getCheckedStatusCursor.getString(10);
				String ListId = getCheckedStatusCursor.getString(1);
				EditToDoTask mEditToDoTask = new EditToDoTask();
				mEditToDoTask.execute(fb_id, ListId, CheckedStatus);
				// Guarded by isLast so the cursor never moves past the final row; the loop runs
				// once per row.
				if (!getCheckedStatusCursor.isLast())
					getCheckedStatusCursor.moveToNext();
			}
		}
		getCheckedStatusCursor.close();
		db.close();
		mToDoDB.close();
	}

	/**
	 * Removes every row with this request code; deleteSuccess only feeds the log and is true when
	 * at least one row went.
	 */
	public void deleteFromDB(Context mContext, String mListID) {
		mToDoDB = new ToDoDB(mContext);
		db = mToDoDB.getReadableDatabase();
		boolean deleteSuccess = false;

		if (db.delete("alarm_info", "request_code = ?",
				new String[] { String.valueOf(mListID) }) > 0) {
			deleteSuccess = true;
		}
		db.close();
		mToDoDB.close();
		Log.d(TAG, " deleteFromDB :" + mListID + " deleteSuccess:"
				+ deleteSuccess);
	}

	/**
	 * Deletes only rows whose delay is null or empty; rows with a delay are kept for UpdateAlarm's
	 * later comparison.
	 */
	public void deleteAllAlarmInfoFromDB(Context mContext) {
		mToDoDB = new ToDoDB(mContext);
		db = mToDoDB.getReadableDatabase();
		boolean deleteSuccess = false;

		if (db.delete("alarm_info", "delay is null" + " or delay=''", null) > 0) {
			deleteSuccess = true;
		}
		db.close();
		mToDoDB.close();
		Log.d(TAG, "deleteAllAlarmInfoFromDB()" + " deleteSuccess:"
				+ deleteSuccess);
	}

	/**
	 * Expects exactly seven string parameters in getAlarmClockList's order; fewer make params
	 * indexing throw.
	 */
	public class GetAlarmClockList extends AsyncTask<String, Void, Boolean> {

		@Override
		protected Boolean doInBackground(String... params) {
			Log.d(TAG, "doInBackground()  Start Update Calendar Alarm File List!");
			return getAlarmClockList(params[0], params[1], params[2],
					params[3], params[4], params[5], params[6]);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			Log.e(TAG, "GetAlarmClockList:  setAlarm   onPostExecute");
			if (result) {
				Log.d(TAG, "GetAlarmClockList:  updateCalendarAlarmFinish sucess!");
			} else {
				Log.d(TAG, "GetAlarmClockList:  updateCalendarAlarmFinish fail!");
			}
		}
	}

	/**
	 * Parameters are board id, list id and checked value, in that order.
	 */
	public class EditToDoTask extends AsyncTask<String, Void, Boolean> {

		@Override
		protected Boolean doInBackground(String... params) {
			return editToDoTask(params[0], params[1], params[2]);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if (result) {
				Log.d(TAG, "onPostExecute() success!");
			} else {
				Log.d(TAG, "onPostExecute() fail!");
				// A failed send marks the flag "Y", which isToDoCheckedStatusDirty then reports.
				setToDoCheckedStatusDirty(mContext, "Y");
			}
		}
	}

	/**
	 * True only when an active network exists, is connected and is available; a null NetworkInfo
	 * means no network.
	 */
	public boolean haveInternet(Context mContext) {
		boolean result = false;

		ConnectivityManager connManager = (ConnectivityManager) mContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = connManager.getActiveNetworkInfo();

		if (info == null || !info.isConnected()) {
			result = false;
		} else {
			if (!info.isAvailable()) {
				result = false;
			} else {
				result = true;
			}
		}

		return result;
	}

	/**
	 * Mode 0 is Context.MODE_PRIVATE; commit writes synchronously and its boolean result is
	 * ignored.
	 */
	public void setToDoCheckedStatusDirty(Context mContext, String dirty) {
		Log.e(TAG, "setToDoCheckedStatusDirty()=" + dirty);
		SharedPreferences settings = mContext.getSharedPreferences(
				ToDoCheckedStatus, 0);
		settings.edit().putString("ToDoCheckedStatus", dirty).commit();
	}

	/**
	 * Returns "" if the flag was never written, otherwise the last value stored, which this class
	 * sets to "Y" or "N".
	 */
	public String isToDoCheckedStatusDirty(Context mContext) {
		SharedPreferences settings = mContext.getSharedPreferences(
				ToDoCheckedStatus, 0);
		String ToDoCheckedStatusDirty = settings.getString("ToDoCheckedStatus",
				"");
		return ToDoCheckedStatusDirty;
	}
}

package com.BraroVex.FAMImobile.Calendar;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.BraroVex.FAMImobile.FAMIScroll.DateDialog;
import com.BraroVex.FAMImobile.FAMIScroll.DateListener;
import com.BraroVex.FAMImobile.FAMIScroll.TimerDialog;
import com.BraroVex.FAMImobile.FAMIScroll.TimerListener;
import com.BraroVex.FAMImobile.Notification.CalandarAlarmSetup;
import com.BraroVex.FAMImobile.R;
import com.BraroVex.FAMImobile.VideoPlayer.FamilyBoardVideoPlayerController;
import com.BraroVex.FAMImobile.api.ResultController;
import com.BraroVex.FAMImobile.api.event.ExecuteListener;
import com.BraroVex.FAMImobile.api.service.DownloadService;
import com.BraroVex.FAMImobile.common.BenQUser;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedList;

public class NewToDoDialog extends Dialog {

	private String TAG = "NewToDoDialog";
	private Context context;
	private TextView dialog_button_cancel;
	private TextView dialog_button_ok;
	private EditText inputMassageEditText;
	private TextView titleRemaining;
	private RelativeLayout titleLayout;
	private RelativeLayout dueDateLayout;
	private ImageView notificationClearAll;
	private TextView textDueDateContent;
	private TextView textDueTimeContent;
	private TextView textNotificationContent;
	private int CharSequenceLength = 0;
	/**
	 * Working copy of the title while afterTextChanged trims it down to the byte limit.
	 */
	private String full;
	private boolean show = false;
	/**
	 * When true at OK time, the due date is sent as an empty string with notify code "00". It is
	 * set by clear-all or by an unset date label, and reset to false by the date, time and
	 * notification pickers.
	 */
	private boolean clearDate = false;
	/**
	 * Set by beforeTextChanged when the text before an edit already exceeds 70 GBK bytes;
	 * afterTextChanged then skips all limit handling for that edit.
	 */
	private boolean limitMax = false;
	private String am_pm;
	/**
	 * Starts at the current time and holds the chosen due moment across all pickers; OK zeroes its
	 * seconds and sends it as epoch seconds.
	 */
	private Calendar mCalendar = Calendar.getInstance();
	/**
	 * Set through setRefreshHandler and sent message 111 after a successful save; a null handler
	 * is absorbed by the catch in onPostExecute.
	 */
	private Handler refreshHandler = null;
	/**
	 * An empty ID makes the grid show only the current user and fetch the member list from the
	 * server on the first tap.
	 */
	private String ToDoId;
	/**
	 * onCreate reassigns this from the shared user getter, so the creator value sent is the
	 * current user's ID, not the constructor's member argument.
	 */
	private String memberId = BenQUser.getMemberId();
	private String taskTitle;
	private String dueDate;
	/**
	 * Two-character code such as "00" or "30": the notification list position followed by "0";
	 * getNotification maps it to a label.
	 */
	private String todoNotify;
	private String notifyTime;
	private String checked;
	private String AllDay = "N";
	/**
	 * Recomputed on OK: "Y" only when every entry in currentEventList is marked as an attendee.
	 */
	private String allFamily = "N";
	private GridView FBMemberGridView;
	private String fbid = BenQUser.getFamilyboardID();
	/**
	 * Member maps read through the keys IsAttendees, MemberID, NickName and IDpic; replaced by
	 * whatever list the selection dialog hands back.
	 */
	private ArrayList<HashMap<String, Object>> currentEventList;
	/**
	 * Non-null only while a selection dialog is open; the null checks stop a second dialog
	 * opening, and the dismiss listener clears it.
	 */
	private SelectAttendeesDialog SelectDialog;
	private ArrayList<HashMap<String, Object>> fBMemberList;
	/**
	 * Written by the ExecuteListener callbacks and returned by both request methods, so the two
	 * requests share this flag.
	 */
	private boolean result_success;
	/**
	 * Set after the first fetch so that later grid taps build the dialog from currentEventList
	 * instead of fetching again.
	 */
	private boolean membersRequested = false;

	AdapterView.OnItemClickListener selectAttendeesListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			if (ToDoId.equals("") && !membersRequested) {
				GetFBMemberList mGetFBMemberList = new GetFBMemberList();
				mGetFBMemberList.execute(fbid);
				membersRequested = true;
			} else {
				// With a null currentEventList or a dialog already open, the tap does nothing.
				if (currentEventList != null && SelectDialog == null) {
					SelectDialog = new SelectAttendeesDialog(context,
							currentEventList, attendeesFamily());
					SelectDialog
							.setOnSelectAttendeesClickListener(new SelectAttendeesDialog.OnSelectAttendeesClickListener() {

								// OK stores the returned list and rebuilds the grid; cancel stores
								// the list but leaves the grid as it was.
								public void onOk(
										ArrayList<HashMap<String, Object>> list) {
									currentEventList = list;
									setAttendeesMember();
								}

								public void onCancel(
										ArrayList<HashMap<String, Object>> list) {
									currentEventList = list;
								}

							});
					SelectDialog
							.setOnDismissListener(new DialogInterface.OnDismissListener() {
								// Clearing the reference lets the next grid tap open a fresh
								// dialog.
								public void onDismiss(DialogInterface dialog) {
									if (SelectDialog != null) {
										SelectDialog = null;
									}
								}
							});
					SelectDialog.show();
				}
			}
		}
	};

	/**
	 * doInBackground runs the member request off the main thread, and onPostExecute builds the
	 * dialog on the main thread. attendeesFamily() may still see a null currentEventList here,
	 * giving an empty preselection.
	 */
	public class GetFBMemberList extends AsyncTask<String, Void, Boolean> {

		@Override
		protected Boolean doInBackground(String... params) {
			return getFBMemberList(params[0]);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// On failure no dialog opens; because membersRequested is already true, the next tap
			// takes the listener's else branch, which needs a non-null currentEventList.
			if (result) {
				if (fBMemberList != null && SelectDialog == null) {
					Log.d(TAG, "fBMemberList:" + String.valueOf(fBMemberList));
					SelectDialog = new SelectAttendeesDialog(context,
							fBMemberList, attendeesFamily());
					SelectDialog
							.setOnSelectAttendeesClickListener(new SelectAttendeesDialog.OnSelectAttendeesClickListener() {

								public void onOk(
										ArrayList<HashMap<String, Object>> list) {
									currentEventList = list;
									setAttendeesMember();
								}

								public void onCancel(
										ArrayList<HashMap<String, Object>> list) {
									currentEventList = list;
								}

							});
					SelectDialog
							.setOnDismissListener(new DialogInterface.OnDismissListener() {
								public void onDismiss(DialogInterface dialog) {
									if (SelectDialog != null) {
										SelectDialog = null;
									}
								}
							});
					SelectDialog.show();
				}
				Log.d(TAG, "getFBMemberList success!");
			} else {
				Log.d(TAG, "getFBMemberList fail!");
			}
		}
	}

	/**
	 * Expects nine parameters in the order of editToDoTask: family board ID, to-do ID, title, due
	 * seconds, notify code, checked, creator, attendee list, all-family flag.
	 */
	public class EditToDoTask extends AsyncTask<String, Void, Boolean> {
		@Override
		protected Boolean doInBackground(String... params) {
			return editToDoTask(params[0], params[1], params[2], params[3],
					params[4], params[5], params[6], params[7], params[8]);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// On success, message 111 goes to the refresh handler, then a new CalandarAlarmSetup
			// runs UpdateAlarm.
			if (result) {
				try {
					refreshHandler.sendEmptyMessage(111);
				} catch (NullPointerException e) {
				}
				;
				CalandarAlarmSetup mCalandarAlarmSetup = new CalandarAlarmSetup(
						context);
				mCalandarAlarmSetup.UpdateAlarm();
				Log.d(TAG, "EditToDoTask success!");
			} else {
				Log.d(TAG, "EditToDoTask fail!");
			}
		}
	}

	public NewToDoDialog(Context context) {
		super(context);
		this.context = context;
	}

	public NewToDoDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}

	/**
	 * Date is epoch seconds as a string, or "0" for no due date. Notify is the two-character code,
	 * and currentToDoList supplies the member maps for the attendee grid.
	 */
	public NewToDoDialog(Context context, int theme, String ID, int member,
			String Task, String Date, String Notify, String Time, String check,
			ArrayList<HashMap<String, Object>> currentToDoList, String allFamily) {
		super(context, theme);
		this.context = context;
		currentEventList = currentToDoList;
		ToDoId = ID;
		memberId = String.valueOf(member);
		taskTitle = Task;
		dueDate = Date;
		todoNotify = Notify;
		notifyTime = Time;
		checked = check;
		this.allFamily = allFamily;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.widget_calendar_dialog_todo);
		fbid = BenQUser.getFamilyboardID();
		memberId = BenQUser.getMemberId();
		dialog_button_cancel = (TextView) findViewById(R.id.dialog_button_cancel);
		dialog_button_ok = (TextView) findViewById(R.id.dialog_button_ok);
		titleLayout = (RelativeLayout) findViewById(R.id.titleLayout);
		dueDateLayout = (RelativeLayout) findViewById(R.id.due_date_layout);
		inputMassageEditText = (EditText) findViewById(R.id.inputMessageEditText);
		titleRemaining = (TextView) findViewById(R.id.title_remaining);
		textDueDateContent = (TextView) findViewById(R.id.date);
		textDueTimeContent = (TextView) findViewById(R.id.times);
		notificationClearAll = (ImageView) findViewById(R.id.notification_clear_all);
		textNotificationContent = (TextView) findViewById(R.id.notify);
		FBMemberGridView = (GridView) findViewById(R.id.gridView1);
		// Registers DownloadPicHandler with DownloadService so that a finished download rebuilds
		// the attendee grid.
		DownloadService
				.setNotMediaThumbnail_Service_Handler(DownloadPicHandler);
		inputMassageEditText.setText(taskTitle);
		// A dueDate of "0" means no due date. Otherwise the remaining count is 70 minus the
		// title's GBK bytes: the title "abc" uses 3 bytes, so 67 is shown, and each Chinese
		// character takes 2 bytes.
		if (!dueDate.equals("0")) {
			try {
				titleRemaining.setText(String.valueOf(70
						- taskTitle.getBytes("GBK").length));
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
			// Appending "000" turns epoch seconds into milliseconds; for example "86400" becomes
			// 86400000.
			mCalendar.setTimeInMillis(Long.valueOf(dueDate + "000"));
			int mHour = mCalendar.get(Calendar.HOUR_OF_DAY);
			// am_pm is computed here, but this branch shows the time in 24-hour form without it.
			if (mCalendar.get(Calendar.AM_PM) == Calendar.AM) {
				am_pm = context.getResources().getString(R.string.halfday1);
			} else {
				am_pm = context.getResources().getString(R.string.halfday2);
			}
			// Shows the date as year/MM/dd; MONTH is 0-based, so 1 is added, and the month and day
			// are zero-padded.
			textDueDateContent
					.setText(mCalendar.get(Calendar.YEAR)
							+ "/"
							+ String.format("%02d",
									mCalendar.get(Calendar.MONTH) + 1)
							+ "/"
							+ String.format("%02d",
									mCalendar.get(Calendar.DAY_OF_MONTH)));
			textDueTimeContent
					.setText(String.format("%02d", mHour)
							+ ":"
							+ String.format("%02d",
									mCalendar.get(Calendar.MINUTE)));
			notificationClearAll.setVisibility(View.VISIBLE);
			textNotificationContent.setVisibility(View.VISIBLE);
		} else {
			textDueDateContent.setText(R.string.no_set_date);
			;
			textDueTimeContent.setText(R.string.no_set_time);
			;
		}
		// 通知
		getNotification();
		dialog_button_cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismiss();
			}
		});
		// OK handler: reads the title, due moment and attendees and starts the save;
		// currentEventList must be non-null here.
		dialog_button_ok.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				taskTitle = inputMassageEditText.getText().toString();
				// Zeroing seconds sends whole minutes; dividing milliseconds by 1000 gives epoch
				// seconds. This local dueDate shadows the field.
				mCalendar.set(Calendar.SECOND, 0);
				String dueDate = mCalendar.getTimeInMillis() / 1000 + "";
				String memberList = "";
				// Each attendee adds ",ID", and any non-attendee turns allFamily to "N". For
				// example, IDs 5 and 9 attending with 7 not attending gives "5,9" after the
				// leading comma is cut, with allFamily "N".
				allFamily = "Y";
				for (int i = 0; i < currentEventList.size(); i++) {
					if (currentEventList.get(i).get("IsAttendees").toString()
							.equals("Y")) {
						memberList += ","
								+ currentEventList.get(i).get("MemberID");
					} else {
						allFamily = "N";
					}
				}
				if (memberList.length() > 0)
					memberList = memberList.substring(1);
				// An unset date label forces clearDate, so OK then sends an empty due date and
				// notify "00" whatever the pickers hold.
				if (textDueDateContent.getText().toString()
						.equals(context.getResources()
								.getString(R.string.no_set_date))) {
					clearDate = true;
				}
				Log.e(TAG, "onClick  clearDate:" + clearDate);
				if (!clearDate) {
					EditToDoTask mEditToDoTask = new EditToDoTask();
					mEditToDoTask.execute(fbid, ToDoId, taskTitle, dueDate,
							todoNotify, checked, memberId, memberList,
							allFamily);
				} else {
					EditToDoTask mEditToDoTask = new EditToDoTask();
					mEditToDoTask.execute(fbid, ToDoId, taskTitle, "", "00",
							checked, memberId, memberList, allFamily);
				}
				// The dialog closes as soon as the task starts; the outcome is handled later in
				// onPostExecute.
				dismiss();
			}
		});
		// Switches the field to its typing style and shows the keyboard. It also installs an
		// editor-action listener that hides the keyboard and consumes the action. Returning false
		// lets the EditText still handle the touch for focus and cursor.
		inputMassageEditText.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				titleLayout
						.setBackgroundResource(R.drawable.setting_textfield_bg_typing);
				inputMassageEditText.setTextColor(Color.rgb(71, 56, 48));
				inputMassageEditText.setCursorVisible(true);
				titleRemaining.setVisibility(View.VISIBLE);
				InputMethodManager imm = (InputMethodManager) context
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(inputMassageEditText, 0);
				inputMassageEditText
						.setOnEditorActionListener(new TextView.OnEditorActionListener() {
							public boolean onEditorAction(TextView v,
									int keycode, KeyEvent event) {
								Log.e(TAG, "onEditorAction");
								InputMethodManager imm = (InputMethodManager) context
										.getSystemService(Context.INPUT_METHOD_SERVICE);
								imm.hideSoftInputFromWindow(v.getWindowToken(),
										0); // 隐藏键盘
								return true;
							}
						});
				return false;
			}

		});
		// Keeps the title within 70 GBK bytes and dims and disables OK when the title is empty.
		inputMassageEditText.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable s) {
				try {

					full = inputMassageEditText.getText().toString();
					if (!limitMax) {

						// Empty text resets the count to 70 and passes 102 to chageAlpha, which
						// disables OK.
						if (s.toString().getBytes("GBK").length == 0) {
							titleRemaining.setText(String.valueOf(70));
							chageAlpha(102);
						} else if (s.toString().getBytes("GBK").length > 70) {
							// 超过70字节时截断文字
							while (full.getBytes("GBK").length > 70) {
								// Drops one character at a time from the end: 69 bytes plus a
								// 2-byte character is 71, so that character is removed and 1 is
								// shown. The setText below re-enters this watcher, but
								// beforeTextChanged then sees the 71-byte text and sets limitMax,
								// so the nested pass does nothing.
								full = full.substring(0, full.length() - 1);
							}
							titleRemaining.setText(String.valueOf(70
									- full.getBytes("GBK").length));

							inputMassageEditText.setText(full);
							// Puts the cursor back at the end after the text is replaced.
							inputMassageEditText.setSelection(inputMassageEditText.getText().toString().length());
							// Skips the alpha update, so the OK state stays as the previous edit
							// left it.
							return;
						} else {
							titleRemaining.setText(String.valueOf(70
									- s.toString().getBytes("GBK").length));
							chageAlpha(255);
						}
					}
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				try {
					// Measures the text before the change; this is the only place that sets or
					// clears limitMax.
					if (s.toString().getBytes("GBK").length > 70) {
						Log.i(TAG, "beforeTextChanged limitMax=true");

						limitMax = true;

					} else {
						limitMax = false;

					}
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Only a focused field gets black text and a visible cursor.
				if (inputMassageEditText.isFocused()) {
					inputMassageEditText.setTextColor(0xff000000);
					inputMassageEditText.setCursorVisible(true);
				}
			}

		});
		// Opens a list of the SetNotification_cn entries, ticking the one that matches the current
		// label.
		textNotificationContent.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				String[] SetNotification = context.getResources()
						.getStringArray(R.array.SetNotification_cn);
				final Dialog notificationDialog = new Dialog(context,
						R.style.Setting_Dialog);
				notificationDialog
						.setContentView(R.layout.widget_calendar_title_dialog);
				final ListView itemList = (ListView) notificationDialog
						.findViewById(R.id.items_list);
				final TextView title = (TextView) notificationDialog
						.findViewById(R.id.title);
				title.setText(context.getResources().getString(
						R.string.Notification_Title));
				ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
				for (int i = 0; i < SetNotification.length; i++) {
					HashMap<String, Object> map = new HashMap<String, Object>();
					if (textNotificationContent.getText().equals(
							SetNotification[i])) {
						map.put("ItemImage", R.drawable.settings_tick);
					} else {
						map.put("ItemImage", 0);
					}
					map.put("ItemTitle", SetNotification[i]);
					listItem.add(map);
				}

				SimpleAdapter adapter = new SimpleAdapter(context, listItem,
						R.layout.widget_calendar_popup_dialog_item, new String[] {
								"ItemTitle", "ItemImage" }, new int[] {
								R.id.item, R.id.item_check });
				itemList.setAdapter(adapter);
				itemList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View v,
							int position, long id) {
						// Position n becomes code n followed by "0": position 3 gives "30", which
						// getNotification shows as entry 3.
						todoNotify = position + "0";
						getNotification();
						// If no time has been chosen, picking a notification also fills the date
						// and time labels from mCalendar and clears clearDate, so the date will be
						// sent. The time is shown in 12-hour form with the am/pm prefix; HOUR 0 is
						// shown as 12, so 00:05 becomes 12:05 after the halfday1 prefix.
						if (textDueTimeContent
								.getText()
								.toString()
								.equals(context.getResources().getString(
										R.string.no_set_time))) {
							clearDate = false;

							if (mCalendar.get(Calendar.AM_PM) == Calendar.AM) {
								am_pm = context.getResources().getString(
										R.string.halfday1);
							} else {
								am_pm = context.getResources().getString(
										R.string.halfday2);
							}
							String mHour = String.format("%02d",
									mCalendar.get(Calendar.HOUR));
							if (mHour.equals("00"))
								mHour = "12";

							// This date label is not zero-padded, unlike the one onCreate builds.
							textDueDateContent
									.setText(mCalendar.get(Calendar.YEAR)
											+ "/"
											+ (mCalendar.get(Calendar.MONTH) + 1)
											+ "/"
											+ mCalendar
													.get(Calendar.DAY_OF_MONTH));
							textDueTimeContent.setText(am_pm + mHour
									+ ":"
									+ String.format("%02d",
											mCalendar.get(Calendar.MINUTE)));

						}
						notificationDialog.dismiss();
					}
				});

				if (!notificationDialog.isShowing())
					notificationDialog.show();
			}
		});
		// The date picker opens on mCalendar's fields, with month 0-based. onDate writes the
		// label, sets year, month and day while keeping the time, and fills an unset time label in
		// 12-hour form. It then shows the clear and notification views.
		textDueDateContent.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				clearDate = false;
				DateDialog myDateDialog = new DateDialog(context,
						mCalendar.get(Calendar.YEAR),
						mCalendar.get(Calendar.MONTH),
						mCalendar.get(Calendar.DAY_OF_MONTH));
				myDateDialog.setDialogTitle(context.getResources().getString(
						R.string.string_date));
				myDateDialog.show();
				myDateDialog.setDateListener(new DateListener() {

					@Override
					public void onDate(int year, int month, int day) {
						Log.d(TAG, year + "," + (month + 1) + "," + day);
						textDueDateContent.setText(year + "/" + (month + 1)
								+ "/" + day);
						mCalendar.set(year, month, day);
						if (textDueTimeContent
								.getText()
								.toString()
								.equals(context.getResources().getString(
										R.string.no_set_time))) {
							if (mCalendar.get(Calendar.AM_PM) == Calendar.AM) {
								am_pm = context.getResources().getString(
										R.string.halfday1);
							} else {
								am_pm = context.getResources().getString(
										R.string.halfday2);
							}
							String mHour = String.format("%02d",
									mCalendar.get(Calendar.HOUR));
							if (mHour.equals("00"))
								mHour = "12";
							textDueTimeContent.setText(am_pm + mHour
									+ ":"
									+ String.format("%02d",
											mCalendar.get(Calendar.MINUTE)));
						}
						notificationClearAll.setVisibility(View.VISIBLE);
						textNotificationContent.setVisibility(View.VISIBLE);
					}
				});
			}
		});
		textDueTimeContent.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				clearDate = false;
				// Preset with the 24-hour hour. onTime sets the hour and minute while keeping the
				// date and seconds, shows the time zero-padded in 24-hour form, and fills an unset
				// date label from mCalendar.
				TimerDialog myTimerDialog = new TimerDialog(context,
						mCalendar.get(Calendar.HOUR_OF_DAY),
						mCalendar.get(Calendar.MINUTE));
				myTimerDialog.show();
				myTimerDialog.setTimerListener(new TimerListener() {

					@Override
					public void onTime(int hour, int minute) {
						textDueTimeContent.setText(String.format("%02d", hour)
								+ ":" + String.format("%02d", minute));
						mCalendar.set(mCalendar.get(Calendar.YEAR),
								mCalendar.get(Calendar.MONTH),
								mCalendar.get(Calendar.DAY_OF_MONTH), hour,
								minute, mCalendar.get(Calendar.SECOND));
						if (textDueDateContent
								.getText()
								.toString()
								.equals(context.getResources().getString(
										R.string.no_set_date))) {
							textDueDateContent.setText(mCalendar
									.get(Calendar.YEAR)
									+ "/"
									+ (mCalendar.get(Calendar.MONTH) + 1)
									+ "/"
									+ mCalendar.get(Calendar.DAY_OF_MONTH));

						}
						notificationClearAll.setVisibility(View.VISIBLE);
						textNotificationContent.setVisibility(View.VISIBLE);

					}
				});
				Log.e(TAG, "NewToDoDialog");
			}
		});
		// Clear-all resets the notify code and marks the date cleared. mCalendar is untouched, so
		// the next pick starts from the previous value. The last setText overwrites the label that
		// getNotification just set.
		notificationClearAll.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				todoNotify = "00";
				getNotification();
				clearDate = true;
				dueDate = "0";
				textDueDateContent.setText(R.string.no_set_date);
				textDueTimeContent.setText(R.string.no_set_time);
				textNotificationContent.setText(R.string.no_notification);
			}
		});

		setAttendeesMember();
	}

	/**
	 * Only 255 enables OK, and any other value (102 is used) dims and disables it. mutate() keeps
	 * the alpha change from reaching other views that share the background drawable.
	 */
	private void chageAlpha(int alpha) {
		boolean enabled = false;
		if (alpha == 255) {
			enabled = true;
		}
		dialog_button_ok.getBackground().mutate();
		dialog_button_ok.getBackground().setAlpha(alpha);
		dialog_button_ok.setEnabled(enabled);
		dialog_button_ok.setFocusable(enabled);
	}

	private void setAttendeesMember() {
		ArrayList<HashMap<String, Object>> FBMemberListItem = new ArrayList<HashMap<String, Object>>();
		String bigPic = Environment.getExternalStorageDirectory()
				+ "/Android/data/com.BraroVex.FamilyBoard/cache/";
		// 添加
		HashMap<String, Object> select = new HashMap<String, Object>();
		select.put("FBMemberName", "");
		select.put("FBMemberPhoto", R.drawable.test_11);
		FBMemberListItem.add(select);
		if (ToDoId.equals("") && !membersRequested) {
			// 创建人
			String Creater = BenQUser.getNickname();
			String FBPicPath = BenQUser.getIDpic();
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("FBMemberName", Creater);
			map.put("FBMemberPhoto", FBPicPath);
			FBMemberListItem.add(map);
		} else {
			for (int i = 0; i < currentEventList.size(); i++) {
				if (currentEventList.get(i).get("IsAttendees") != null
						&& currentEventList.get(i).get("IsAttendees")
								.equals("Y")) {
					HashMap<String, Object> list = currentEventList.get(i);
					HashMap<String, Object> map = new HashMap<String, Object>();
					map.put("FBMemberName", list.get("NickName").toString());
					map.put("FBMemberPhoto", bigPic + "/"
							+ list.get("IDpic").toString());
					FBMemberListItem.add(map);
				}
			}
		}

		Log.e(TAG, "FBMemberListItem = " + FBMemberListItem);
		SimpleAdapter MultiFamilyAdapter = new SimpleAdapter(
				context,
				FBMemberListItem,
				R.layout.widget_setting_member_list,
				new String[] { "FBMemberName", "FBMemberPhoto" },
				new int[] { R.id.member_name, R.id.member_photo });
		FBMemberGridView.setAdapter(MultiFamilyAdapter);
		// Every rebuild reattaches the same tap listener.
		FBMemberGridView.setOnItemClickListener(selectAttendeesListener);

	}

	/**
	 * 返回参与成员的ID列表
	 */

	private LinkedList<String> attendeesFamily() {
		// Returns the MemberID strings of entries marked "Y", in list order, for preselection in
		// the dialog; the list is empty when currentEventList is null.
		LinkedList<String> attendees = new LinkedList<String>();
		if (currentEventList != null) {
			for (int i = 0; i < currentEventList.size(); i++) {
				if (currentEventList.get(i).get("IsAttendees").equals("Y")) {
					String memberID = currentEventList.get(i).get("MemberID")
							.toString();
					attendees.add(memberID);
				}

				Log.e(TAG,
						"IsAllFamily  mEventList.get(" + i
								+ ").get(RequestCommand.GET_EVENT_IS_ATTENDEES)"
								+ currentEventList.get(i).get("IsAttendees"));
			}
		}

		return attendees;
	}

	/**
	 * Maps codes "00" through "80" to entries 0 through 8 of the array, and an unknown code leaves
	 * the label unchanged. A null code shows entry 0 and returns that label text instead of a
	 * code; the calls shown here ignore the return value.
	 */
	public String getNotification() {

		String notify = todoNotify;
		String[] SetNotification = context.getResources().getStringArray(
				R.array.SetNotification_cn);
		if (notify == null) {
			notify = SetNotification[0];
			textNotificationContent.setText(SetNotification[0]);
		}
		if (notify.equals("00")) {
			textNotificationContent.setText(SetNotification[0]);

		}
		if (notify.equals("10")) {
			textNotificationContent.setText(SetNotification[1]);

		}
		if (notify.equals("20")) {
			textNotificationContent.setText(SetNotification[2]);

		}
		if (notify.equals("30")) {
			textNotificationContent.setText(SetNotification[3]);

		}
		if (notify.equals("40")) {
			textNotificationContent.setText(SetNotification[4]);

		}
		if (notify.equals("50")) {
			textNotificationContent.setText(SetNotification[5]);

		}
		if (notify.equals("60")) {
			textNotificationContent.setText(SetNotification[6]);

		}
		if (notify.equals("70")) {
			textNotificationContent.setText(SetNotification[7]);

		}
		if (notify.equals("80")) {
			textNotificationContent.setText(SetNotification[8]);

		}
		return notify;
	}

	/**
	 * 取得家庭成员列表.
	 */
	public boolean getFBMemberList(String fbid) {
		// Returns result_success as it stands when control.getFBMemberList returns, so the result
		// is true only if the listener has already run with event code 1 by then.
		result_success = false;
		ResultController control = new ResultController(context,
				"http://media.example/tvservice_api/api/response.php");
		// On event code 1, the "result" entry is cast unchecked to the member map list.
		control.getFBMemberList(fbid, new ExecuteListener() {
			public void executeFinished(int eventCode,
					HashMap<String, Object> result) {
				Log.d(TAG, "eventCode :" + eventCode);
				if (eventCode == 1) {
					Log.d(TAG, "get FBMemberList success");
					// Success
					fBMemberList = (ArrayList<HashMap<String, Object>>) result
							.get("result");
					result_success = true;
				} else {
					Log.d(TAG, "get FBMemberList fail");
					// Fail
					result_success = false;
				}
			}
		});
		return result_success;
	}

	public boolean editToDoTask(String fbid, String todoid, String task,
			String duedate, String notify, String checked, String creator,
			String attendees, String allfamily) {
		// Follows the same pattern as getFBMemberList: the flag is reset, then returned as the
		// listener left it when editTodo returns.
		result_success = false;
		ResultController control = new ResultController(context,
				"http://media.example/tvservice_api/api/response.php");
		control.editTodo(fbid, todoid, task, duedate, notify, checked,
				creator, attendees, allfamily, new ExecuteListener() {
					public void executeFinished(int eventCode,
							HashMap<String, Object> result) {
						Log.d(TAG, "eventCode :" + eventCode);
						if (eventCode == 1) {
							// Success
							result_success = true;
						} else {
							// Fail
							result_success = false;
						}
					}
				});
		return result_success;
	}

	/**
	 * Message what 2 rebuilds the grid so that downloaded photos show; any other value is only
	 * logged.
	 */
	Handler DownloadPicHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 2) {
				Log.d(TAG,
						"downloadMemberPics msg.arg1 == ProgressEvent.COMPLETED_EVENT_CODE");
				setAttendeesMember();
			} else {
				Log.d(TAG, "downloadMemberPics Error");
			}
		}
	};

	/**
	 * 下載家人圖片
	 */
	public void downloadMemberPics(String VirtualPicPath) {
		// The local path is the cache data path with the virtual path appended; "p.jpg" added to
		// "cache/" gives "cache/p.jpg".
		String MemberPicPath = VirtualPicPath;
		String SDCARD_PATH = BenQUser.CacheDataPath;
		String localPath = SDCARD_PATH + MemberPicPath;
		downloadPics(MemberPicPath, localPath);
	}

	/**
	 * Queues the item with DownloadService and then starts the service, whose completion reaches
	 * DownloadPicHandler once registered in onCreate.
	 */
	public void downloadPics(String downloadPath, String localPath) {

		DownloadService.addDownloadItem("", downloadPath, localPath, "0", 2);
		Intent intent = new Intent();
		intent.setClass(context, DownloadService.class);
		context.startService(intent);
	}

	/**
	 * Must be called before OK for message 111 to arrive after a save.
	 */
	public void setRefreshHandler(Handler refreshHandler) {
		Log.e(TAG, "NewToDoDialog  refreshHandler=" + refreshHandler);
		this.refreshHandler = refreshHandler;
	}

	/**
	 * Delegates to the open selection dialog; SelectDialog is null when none is open.
	 */
	public FamilyBoardVideoPlayerController.callAddVirtualMemberDialog getcallAddVirtualMemberDialog() {
		return SelectDialog.getcallAddVirtualMemberDialog();
	}

	/**
	 * Also needs an open selection dialog, since it calls SelectDialog directly.
	 */
	public void dialogDismiss() {
		SelectDialog.dialogDismiss();
	}
}

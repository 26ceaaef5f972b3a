/*
 * Confirms leaving the current family board and runs the quit request as a background task.
 * onCreate opens the account preferences, the result controller and a separate member-picker
 * dialog, then finds the views and wires the buttons. When the current user is the board's admin,
 * Quit first fills a grid of the board's non-virtual members and shows it, so a tap picks the next
 * admin before QuitFBTask runs. Other users start QuitFBTask directly. On success the dialog
 * closes and, based on the remaining board count, either calls the QuitListener or clears saved
 * account data and returns to sign-in.
 */
package com.BraroVex.FAMImobile.Setting;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.BraroVex.FAMImobile.R;
import com.BraroVex.FAMImobile.SignInActivity.SignInActivity;
import com.BraroVex.FAMImobile.api.ResultController;
import com.BraroVex.FAMImobile.api.event.ExecuteListener;
import com.BraroVex.FAMImobile.common.BenQUser;
import com.BraroVex.FAMImobile.common.CenterToast;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
* @Title: Quit Dialog for Quiting from a Family Board.
*/
public class FAMISettingDialogQuit extends AlertDialog {

	//	Constant
	private String TAG = "FamilyBoardSettingDialogQuit";
	/**
	 * Folder under which each member's picture file name is joined to form the image path shown in
	 * the grid.
	 */
	private final String SDCARD_PATH = BenQUser.CacheDataPath;
	private QuitFBTask mQuitFBTask = null;
	//	basic
	private Button cancel;
	private Button quit;
	private TextView quitDescription;
	private ResultController control;
	private SharedPreferences SaveAccuntData;
	private SharedPreferences.Editor SaveAccuntEditor;
	private Dialog familyMemberListDialog;
	private SimpleAdapter FamilyMemberItems;
	private ToDoDB mToDoDB;
	private SQLiteDatabase db; 
	private TextView fbName;
	private GridView FamilyMemberGridView;
	private Context context;
	private ArrayList<HashMap<String, Object>> FamilyMemberItem = new ArrayList<HashMap<String, Object>>();
	/**
	 * Index into FamilyBoardSelect's result list of the chosen next admin. The grid never offers
	 * entry 0, so 0 means no choice was made.
	 */
	private int nextAdminChoosePosition = 0;
	private static int moreSpace = 0;
	/**
	 * Boards the user still belongs to after quitting, taken from the BoardCount result; zero
	 * sends the user back to sign-in.
	 */
	private int FBLeftNum = 0;
	private QuitListener mQuitListener = null;
	
	/*  GridView Click Listener
	 *  get the Next Admin ID and quit the family board
	 */
	private AdapterView.OnItemClickListener GridViewClick = new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The stored NextAdminId is the result-list index, not the grid position, because
				// virtual members are skipped; e.g. if entry 1 is virtual, grid position 0 holds
				// index 2.
				nextAdminChoosePosition = (Integer)FamilyMemberItem.get(position).get("NextAdminId");
				mQuitFBTask = new QuitFBTask();
				mQuitFBTask.execute();
			}
	};
	
	public interface QuitListener {
		abstract void gotoMyFamily();
	}
	
	protected FAMISettingDialogQuit(Context context) {
		super(context);
		this.context = context;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView( R.layout.widget_setting_dialog_quit );
		
		SaveAccuntData = context.getSharedPreferences("SaveAccount", 0);
		SaveAccuntEditor = SaveAccuntData.edit();
		control =new ResultController(context,"http://vod.service.example/tvservice_api/api/response.php");
		
		// Order matters: processController uses the views that processView finds, and the admin
		// branch uses the member dialog that processDialog builds.
		processDialog();
		processView();
		processController();
	}
	
	public void processDialog()
	{
		familyMemberListDialog = new Dialog(context,R.style.Setting_Dialog);
		familyMemberListDialog.setContentView(R.layout.widget_setting_dialog_families);
	}
	
	public void processView()
	{
		//	description
		quitDescription = (TextView)findViewById(R.id.quit_describe);
		//	button
		cancel = (Button)findViewById(R.id.btn_quit_cancel);
		quit = (Button)findViewById(R.id.btn_quit);
		//	will quit family board
		fbName = (TextView)findViewById(R.id.quit_family_board);
	}
	
	public void processController()
	{
		fbName.setText(String.format(context.getResources()
				.getString(R.string.question_mark), FamilyBoardSelect.getFBName()));
		
		//  if the user is admin or general
		if(FamilyBoardSelect.getAdminLoginId().equals(BenQUser.getUsername()))
		{
			// An admin needs a successor, so the member grid is built on each press. With no
			// eligible member a toast is shown and the quit task does not start.
			quitDescription.setVisibility(View.VISIBLE);
			quit.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					setFamilyMemberListDialog();
					if (FamilyMemberItem.size() == 0) {
						if (familyMemberListDialog.isShowing()) {
							familyMemberListDialog.dismiss();
						}
						String NoOtherMembers =  context.getResources().getString(R.string.setting_no_other_members);
						CenterToast.makeText(context, NoOtherMembers);
					} else if (FamilyMemberItem.size() > 0) {
						familyMemberListDialog.show();
					}
				}
			});
		}else{
			quit.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Quit Family Board
					mQuitFBTask = new QuitFBTask();
					mQuitFBTask.execute();
				}
			});
		}
		
		cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}
	
	public void setFamilyMemberListDialog() {	
		FamilyMemberGridView = (GridView) familyMemberListDialog.findViewById(R.id.family_member_list);
		setFamilyMemberGridView();
	}
	
	public void setFamilyMemberGridView() {
		// The list is rebuilt on each Quit press, so repeated presses do not duplicate members.
		if (FamilyMemberItem != null)
		FamilyMemberItem.clear();
		File memberPic = new File(SDCARD_PATH);
		// Starts at index 1, so entry 0 of the result list is never listed, and entries whose
		// LoginType is "virtual" are skipped.
		for (int i = 1; i < FamilyBoardSelect.getResultList().size(); i++)
		{
			Map list = FamilyBoardSelect.getResultList().get(i);
			if(!(list.get("LoginType").toString().equals("virtual")))
			{
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("FBMemberName", list.get("NickName").toString());
				map.put("FBMemberPhoto", memberPic + "/" + list.get("IDpic").toString());
				map.put("NextAdminId", i);
				FamilyMemberItem.add(map);
			}
			
		}
		FamilyMemberItems = new SimpleAdapter(context, FamilyMemberItem,
				R.layout.widget_setting_member_list, new String[] {
						"FBMemberName", "FBMemberPhoto" }, new int[] {
						R.id.member_name, R.id.member_photo });
		FamilyMemberGridView.setAdapter(FamilyMemberItems);
		FamilyMemberGridView.setOnItemClickListener(GridViewClick);
		FamilyMemberItems.notifyDataSetChanged();
	}
	
	
	public void setQuitListener(QuitListener Listener)
	{
		mQuitListener = Listener;
	}
	
	/**
	 * Runs when no boards remain. It resets the user state, blanks the saved account and last-user
	 * preferences, closes this dialog, starts the sign-in activity and finishes the host, whose
	 * context must be an Activity for the cast to hold.
	 */
	private void processSettingLinkDB() {
		BenQUser.init();
		
		SaveAccuntEditor.putString("SaveAccount", "");
		SaveAccuntEditor.putString("LastUseUser", "");
		SaveAccuntEditor.commit();
		
		cancel();
		Intent intent = new Intent();
		intent.setClass(context,
				com.BraroVex.FAMImobile.SignInActivity.SignInActivity.class);		
		context.startActivity(intent);
		((Activity) context).finish();
	}
	public class QuitFBTask extends AsyncTask<String, Void, Boolean> {

		boolean success = false;
		private String fbId = null;
		private String loginId = null;
		private String nextAdmin =null;

		/**
		 * Board id and username are captured when the task is created on the UI thread, before
		 * doInBackground runs.
		 */
		public QuitFBTask() {
			this.fbId =  FamilyBoardSelect.getFBId();
			this.loginId = BenQUser.getUsername();
		}
		@Override
		protected Boolean doInBackground(String... params) {

			// Position 0 sends an empty next-admin string; this is always the case for a non-admin
			// quit, which never sets the position.
			if(nextAdminChoosePosition != 0)
					nextAdmin = FamilyBoardSelect.getResultList().get(nextAdminChoosePosition).get("LoginID").toString();
			else
					nextAdmin = "";
			
			// doInBackground returns the success flag as it stands when quitFB returns. The
			// listener sets it, and sets FBLeftNum from BoardCount, only when eventCode is 1.
			control.quitFB(fbId, loginId, nextAdmin,
					new ExecuteListener() {

						@Override
						public void executeFinished(int eventCode,
								HashMap<String, Object> result) {

							if (eventCode == 1) {
								success = true;
								FBLeftNum= Integer.parseInt(result.get("BoardCount").toString());
							} else {
								success = false;
							}
						}
					});
			return success;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);

			// On failure nothing is shown and both dialogs stay as they are.
			if (result) {
				Toast.makeText(
						context,
						context.getResources().getString(R.string.setting_quit)
						+ FamilyBoardSelect.getFBName()
						+ context.getResources().getString(R.string.success),
						Toast.LENGTH_SHORT).show();
				dismiss();
				
				if (familyMemberListDialog.isShowing())
					familyMemberListDialog.dismiss();
				
				if (FBLeftNum > 0) {
					if (mQuitListener != null)
						mQuitListener.gotoMyFamily();
				} else {
					processSettingLinkDB();
				}
				
			}
		}
	}
}

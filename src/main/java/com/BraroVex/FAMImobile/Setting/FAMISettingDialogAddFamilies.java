/*
 * Dialog offering two ways to add members to the selected family board, listed from a string-array
 * resource. Row 0 opens the add-by-email dialog. Row 1 opens the virtual-member dialog obtained
 * from the callAddMember holder, unless the board's result list already holds 20 entries. That
 * dialog reports back through mVideoListener, which forwards each callback to the owner's
 * AddFamiliesListener. Callers must call setDialog and setAddFamiliesListener before the user
 * picks row 1, because that path and the callbacks use both directly.
 */
package com.BraroVex.FAMImobile.Setting;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.BraroVex.FAMImobile.R;
import com.BraroVex.FAMImobile.VideoPlayer.FamilyBoardVideoPlayerController;
import com.BraroVex.FAMImobile.VideoPlayer.VideoPlayerDialogAddVirtualMember;
import com.BraroVex.FAMImobile.api.ResultController;

public class FAMISettingDialogAddFamilies extends AlertDialog{

	private String TAG = "FAMISettingDialogAddFamilies";
	private Context context;
	private FAMISettingDialogAddByEmail mFAMISettingDialogAddByEmail;
	private Handler setRefreshHandler = null;
	private ResultController control;
	private String QRLocalPath = null;
	private String FBCode = null;
	/**
	 * Static, so one value is shared by every instance; the last constructor or setFromCalendar
	 * call wins.
	 */
	private static boolean fromCalendar = false;

	public interface AddFamiliesListener{
		abstract void gotoSelectAttendees(String VirtualPicPath , String name , String Login_ID , String Member_ID ,Bitmap bitmap);
		abstract void gotoMultiFamilies();
	}
	private AddFamiliesListener mAddFamiliesListener = null;
	private FamilyBoardVideoPlayerController.callAddVirtualMemberDialog callAddMember;
	private FAMISetting.LoadingDialog loadingDialog;
	
	private Handler h;
	
	public FAMISettingDialogAddFamilies(Context context)
	{
		super(context);
		this.context = context;
	}
	
	/**
	 * Touches outside do not dismiss this variant; the single-argument constructor keeps the
	 * default.
	 */
	public FAMISettingDialogAddFamilies(Context context, String QRLocalPath, boolean fromCalendar, String FBCode) {
		super(context);
		setCanceledOnTouchOutside(false);
		this.context = context;
		this.QRLocalPath = QRLocalPath;
		FAMISettingDialogAddFamilies.fromCalendar = fromCalendar;
		this.FBCode = FBCode;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.widget_setting_dialog_add_families);
		control = new ResultController(this.context, "http://api.example/tvservice_api/api/response.php");

		processView();
		
	}
	public void processView()
	{
		Button cancel = (Button) findViewById(R.id.btn_cancel);
		cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				dismiss();
				
			}
		});
		
		ListView addType = (ListView) findViewById(R.id.setting_listview);
		
		// The order of the add_families_type array must match the switch cases below: row 0 is
		// email, row 1 is virtual member.
		String[] list_content = getContext().getResources().getStringArray(R.array.add_families_type);
		ArrayAdapter<String> lvAdap = new ArrayAdapter<String>(context, R.layout.widget_setting_listview_item, list_content);
		addType.setAdapter(lvAdap);
		
		addType.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v,
					int position, long id) {
				// Any position other than 0 or 1 matches no case and does nothing.
				switch(position)
				{
					
					case 0:
					{
						mFAMISettingDialogAddByEmail = new FAMISettingDialogAddByEmail(context);
						mFAMISettingDialogAddByEmail.show();
						Log.d(TAG ,  parent.getItemAtPosition(position).toString() + "Clicked!!");
						
						break;
					}
					case 1:
					{
						// The board holds at most 20 members
						if( FamilyBoardSelect.getResultList().size()== 20 )
						{
							Toast.makeText(context, context.getResources().getString(R.string.setting_add_virtual_member), Toast.LENGTH_SHORT).show();
						} 	
						else
						{
							// The result listener is wired before the dialog is shown and
							// initialised, so its callbacks reach mVideoListener.
							callAddMember.call().setVideoListener(mVideoListener);
							callAddMember.call().show();
							callAddMember.call().init();
						}
					
						
										
						Log.d(TAG ,  parent.getItemAtPosition(position).toString() + "Clicked!!");
						break;
					}
				}
				
			}
		});
		
	}

	public FamilyBoardVideoPlayerController.callAddVirtualMemberDialog getcallAddVirtualMemberDialog()
	{
		return callAddMember;
	}
	
	public static boolean isFromCalendar() {
		return fromCalendar;
	}

	public static void setFromCalendar(boolean fromCalendar) {
		FAMISettingDialogAddFamilies.fromCalendar = fromCalendar;
	}

	
	public void setAddFamiliesListener(AddFamiliesListener Listener)
	{
		this.mAddFamiliesListener = Listener;
	}
	public void setRefreshHandler(Handler refreshHandler)
	{
		setRefreshHandler = refreshHandler;
	}

	/**
	 * Both objects come from the owner; callAddMember drives row 1, and loadingDialog is only
	 * stored here.
	 */
	public void setDialog(
			FamilyBoardVideoPlayerController.callAddVirtualMemberDialog callAddMember,FAMISetting.LoadingDialog loadingDialog) {
		this.callAddMember = callAddMember;
		this.loadingDialog = loadingDialog;
	}
	
	/**
	 * Adapts the virtual-member dialog's callbacks to AddFamiliesListener; gotoAddFamilies maps to
	 * gotoMultiFamilies.
	 */
	VideoPlayerDialogAddVirtualMember.VideoListener mVideoListener = new VideoPlayerDialogAddVirtualMember.VideoListener() {
		
		@Override
		public void gotoSelectAttendees(String VirtualPicPath, String name,
				String Login_ID, String Member_ID, Bitmap bitmap) {
			mAddFamiliesListener.gotoSelectAttendees(VirtualPicPath, name, Login_ID, Member_ID, bitmap);
			
		}

		@Override
		public void gotoAddFamilies() {
			mAddFamiliesListener.gotoMultiFamilies();
			
		}
	}; 
	
}

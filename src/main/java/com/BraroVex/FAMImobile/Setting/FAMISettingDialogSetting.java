/*
 * Shows a settings menu dialog whose entries depend on the user's role: listType 0 loads the admin
 * string array with three actions, 1 loads the non-admin array with two, and any other value
 * leaves the list without an adapter. Tapping an entry opens the matching notification, quit or
 * delete dialog and closes this one. Quit and delete report back through listeners that forward to
 * the SettingListener given to setSettingListener, so the caller can reopen its settings view.
 */
package com.BraroVex.FAMImobile.Setting;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import com.BraroVex.FAMImobile.R;

public class FAMISettingDialogSetting extends AlertDialog {
	private String TAG = "FAMISettingDialogSetting";
	private Button cancel;
	
	private int listType = 0;
	private String listContent[] = null;
	
	private Handler handler;
	
	private FAMISettingDialogNotification mFAMISettingDialogNotification;
	private FAMISettingDialogQuit mFAMISettingDialogQuit;
	private FAMISettingDialogDelete mFAMISettingDialogDelete;
	
	public interface SettingListener{
		public void gotoSetting();
	}
	
	private SettingListener mSettingListener = null;

	private Context context;
	
	/**
	 * listType is read only in processListType and is fixed for the dialog's life.
	 */
	protected FAMISettingDialogSetting(Context context, int listType) {
		super(context);
		this.context = context;
		this.listType = listType;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.widget_setting_dialog_setting);
		processView();
		// processListType runs after setContentView because both list setups look up setting_list
		// in the inflated layout.
		processListType();
	}

	public void processView() {
		cancel = (Button) findViewById(R.id.btn_cancel);
		cancel.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				dismiss();
			}			
		});
	}
	
	public void processListType(){
		switch (listType){
			case 0:
				listContent = getContext().getResources().getStringArray(R.array.setting_list_admin);
				setAdminList();
				break;
			case 1:
				listContent = getContext().getResources().getStringArray(R.array.setting_list_unadmin);
				setUnadminList();
			    break;
			default:
				break;
		}
	}
	
	/**
	 * Shared by every delete dialog this menu opens; it only forwards to mSettingListener, so that
	 * listener has to be set before a delete completes.
	 */
	FAMISettingDialogDelete.DeleteListener mDeleteListener = new FAMISettingDialogDelete.DeleteListener(){	
			
			public void gotoDialogSetting(){			
			
				mSettingListener.gotoSetting();
	
			}

	};
	
	/**
	 * Same forwarding as the delete listener, and used by the quit dialogs opened from both menus.
	 */
	FAMISettingDialogQuit.QuitListener mQuitListener = new FAMISettingDialogQuit.QuitListener(){
		
			@Override
			public void gotoMyFamily() {
				mSettingListener.gotoSetting();
			}
	};	

	public void setAdminList(){
		
		ListView settingList = (ListView)findViewById(R.id.setting_list);
		// Each row shows one string from listContent, so click positions line up with the order of
		// the admin string array.
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, R.layout.widget_setting_listview_item, listContent);
		settingList.setAdapter(adapter);
		settingList.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// Position 0 opens notification, 1 quit and 2 delete, and other positions do
				// nothing. The new dialog is shown before this one is dismissed, both built on the
				// same context.
				switch (position){
					case 0:
						mFAMISettingDialogNotification = new FAMISettingDialogNotification(context);		
						mFAMISettingDialogNotification.show();
						dismiss();
						break;
					case 1:
						mFAMISettingDialogQuit = new FAMISettingDialogQuit(context);
						mFAMISettingDialogQuit.setQuitListener(mQuitListener);
						mFAMISettingDialogQuit.show();
						dismiss();
						break;
					case 2:
						mFAMISettingDialogDelete = new FAMISettingDialogDelete(context); 
						mFAMISettingDialogDelete.setDeleteListener(mDeleteListener);
						mFAMISettingDialogDelete.show();
						dismiss();
						break;
					default:
						break;
				}
			}
			
		});
	}
	
	public void setUnadminList(){
		
		ListView settingList = (ListView)findViewById(R.id.setting_list);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, R.layout.widget_setting_listview_item, listContent);
		settingList.setAdapter(adapter);
		settingList.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// The non-admin menu has no delete entry, so only positions 0 and 1 act; any other
				// position falls to default and leaves the dialog open.
				switch (position){
					case 0:
						mFAMISettingDialogNotification = new FAMISettingDialogNotification(context);		
						mFAMISettingDialogNotification.show();
						dismiss();
						break;
					case 1:
						mFAMISettingDialogQuit = new FAMISettingDialogQuit(context);
						mFAMISettingDialogQuit.setQuitListener(mQuitListener);
						mFAMISettingDialogQuit.show();
						dismiss();
						break;
					default:
						break;
				}
			}
			
		});
	}
	
    public void setSettingListener(SettingListener Listener){
        mSettingListener = Listener;
    }

}

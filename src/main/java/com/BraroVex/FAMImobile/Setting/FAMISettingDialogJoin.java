/*
 * Full-screen dialog for joining a family board by code, either typed or prefilled from the
 * constructor. OK starts a JoinFBTask and dismisses the dialog. The task sends the current login
 * id and the trimmed code, then shows a toast with the board's name on success, a distinct message
 * for result code 1017, or a generic error. The scanner button checks whether any activity handles
 * the barcode scan intent. If none does, it offers a market search to install one; otherwise it
 * dismisses and calls the listener's no-argument gotoSetting, leaving the scan to the listener.
 */
package com.BraroVex.FAMImobile.Setting;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.BraroVex.FAMImobile.R;
import com.BraroVex.FAMImobile.api.ResultController;
import com.BraroVex.FAMImobile.api.event.ExecuteListener;
import com.BraroVex.FAMImobile.common.BenQUser;

import java.util.HashMap;
import java.util.List;

public class FAMISettingDialogJoin extends Dialog {

	private String TAG = "FAMISettingDialogJoin";
	private EditText familyboardCode;
	private Button ok;
	private ImageButton back;
	private ImageButton scanner;
	private Context context;
	/**
	 * Runs during field initialisation, after the superclass constructor, so getContext is already
	 * usable.
	 */
	private Resources res =  getContext().getResources();
	private ResultController control;
	private String fbCode = null;
	private String FBName = null;
	
	private JoinFBTask mJoinFBTask = null;

	public interface JoinListener{
		void gotoSetting(boolean JoinSuccess);
		void gotoSetting();
	}
	
	private JoinListener mJoinListener = null;
	

	public FAMISettingDialogJoin(Context context) {
		// Only this constructor applies the full-screen style; the code-taking one uses the
		// default theme.
		super(context, R.style.Dialog_Fullscreen);
		this.context = context;
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
	}
	
	public FAMISettingDialogJoin(Context context,String fbCode) {
		super(context);
		this.context = context;
		this.fbCode = fbCode;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.widget_setting_dialog_join);
		control = new ResultController(this.context, "http://api.example/tvservice_api/api/response.php");

		processView();
		processControllers();
	}
	
	
	public void processView()
	{
		ok = (Button) findViewById(R.id.join_ok);
		back = (ImageButton) findViewById(R.id.join_back);
		scanner = (ImageButton) findViewById(R.id.join_scanner);
		familyboardCode = (EditText) findViewById(R.id.join_familyboard_code);
	}
	
	public void processControllers()
	{
		// A supplied code is shown for the user to confirm; otherwise focus goes to the empty
		// field.
		if(fbCode != null)
			familyboardCode.setText(fbCode);

		else{
			familyboardCode.requestFocus();
		}
		
		ok.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// The task reads the field when it is constructed, so the code is captured before
				// the dialog is dismissed.
				setJoinFBTask();
				dismiss();
			}
		});
		
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
				
	
			}
		});
		
		scanner.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent i= new Intent("com.google.zxing.client.android.SCAN");
	
				PackageManager pm = context.getPackageManager();
				// MATCH_DEFAULT_ONLY counts only activities that accept the intent as a default
				// action, which is what startActivity would resolve.
				List<ResolveInfo> resList = pm.queryIntentActivities(i , PackageManager.MATCH_DEFAULT_ONLY);

				// No barcode scanner installed: offer to open the market to install one
				if(resList.size() == 0){
					AlertDialog.Builder Downdg = new AlertDialog.Builder(context);
		    		Downdg.setTitle(context.getResources().getString(R.string.install_BarcodeScanner));
		    		Downdg.setMessage(context.getResources().getString(R.string.User_Whether_install));
		    		Downdg.setPositiveButton(context.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
					    	Uri uri = Uri.parse("market://search?q=pname:" + "com.google.zxing.client.android");
							Intent it = new Intent(Intent.ACTION_VIEW, uri);
							// If no app can open the market link, the exception is swallowed and
							// nothing else happens.
							try {
								context.startActivity(it);
							} catch (ActivityNotFoundException e) {
								return;
							}
						}
					});
		    		Downdg.setNegativeButton(context.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							return ;
						}
					});
		    		Downdg.show();
		    		
				}
				else
				{
					dismiss();
					mJoinListener.gotoSetting();
				}
	
				
				
			}
		});
	}


	
	public void setJoinFBTask()
	{
		mJoinFBTask = new JoinFBTask();
		mJoinFBTask.execute();
	}

	public class JoinFBTask extends AsyncTask<String, Void, Boolean>{


		boolean success = false;
		/**
		 * These fields are initialised when setJoinFBTask constructs the task on the UI thread,
		 * before execute runs.
		 */
		String joinSuccess = res.getString(R.string.join_success);
		String loginId = BenQUser.getUsername();
		String FBBoardCode = familyboardCode.getText().toString().trim();
		String resultCode = null;
		@Override
		protected Boolean doInBackground(String... params) {

			Log.d("JoinFBTask", "JoinFBTaskTest!!");
			Log.d("loginId", loginId);
			control.joinFB(loginId, FBBoardCode,new ExecuteListener() {
				
				@Override
				public void executeFinished(int eventCode,  HashMap<String,Object> result) {
					// resultCode is kept even on failure, so onPostExecute can single out 1017.
					if (result != null)
						resultCode = result.get("ResultCode").toString();
					if (eventCode == 1) {
						// On event 1 the result must carry "FBName"; it is appended to the success
						// toast.
						FBName = result.get("FBName").toString();
						Log.d("JoinFBTask", "JoinSuccess!!");
						success = true;
					} else if (eventCode == 2) {
						Log.d(TAG, "EVENT_RESULT_ERROR");
					} else if (eventCode == 4) {
						Log.d(TAG, "EVENT_RESULT_JSON_PARSING_ERROR");
					} else if (eventCode == 5) {
						Log.d(TAG, "EVENT_RESULT_NO_JSON_DATA_ERROR");
					}

					
					
				}
			});
			
			return success;
		}
		
		protected void onPostExecute(Boolean result)
		{
			super.onPostExecute(result);
			// For example, a failed join with ResultCode "1017" gives the already-member toast;
			// any other code, or null, gives the generic error toast.
			if(result)
			{
				Toast.makeText(context, joinSuccess + FBName, Toast.LENGTH_SHORT).show();
				dismiss();
				boolean JoinSuccess = true;
				// setJoinListener must have been called before a successful join reaches this
				// line.
				mJoinListener.gotoSetting(JoinSuccess);
				
			} else if("1017".equals(resultCode))
			{
				// 1017: already a member of this board
				String isFBMember = res.getString(R.string.join_already_infb);
				Toast.makeText(context, isFBMember, Toast.LENGTH_SHORT).show();
				
			}else
			{
				Toast.makeText(context, context.getResources().getString(R.string.setting_error_code), Toast.LENGTH_SHORT).show();
			}
			
			
		}
		
	}
	
	public void setJoinListener(JoinListener Listener)
	{
		this.mJoinListener = Listener;
	}


}

/*
 * Full-screen dialog for inviting someone by email: it loads every device contact email in the
 * background into a list the user can filter, and sends the address typed in the invite field to
 * the remote service for the currently selected board. A loading overlay swallows touches from
 * onCreate until the contact load's onPostExecute has attached the adapter. Each invite runs in
 * its own AsyncTask and reports the outcome with a toast. Dismissing cancels a contact load that
 * is still running.
 */
package com.BraroVex.FAMImobile.Setting;

import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.BraroVex.FAMImobile.R;
import com.BraroVex.FAMImobile.api.ResultController;
import com.BraroVex.FAMImobile.api.event.ExecuteListener;
import com.BraroVex.FAMImobile.common.BenQUser;
import com.BraroVex.FAMImobile.common.CenterToast;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public class FAMISettingDialogAddByEmail extends Dialog{
	private String TAG = "FAMISettingDialogAddByEmail";
	private InputMethodManager imm;
	private SetContactList setContactTask;
	private InviteFBMemberTask mInviteFBMemberTask = null;
	private Context context;	
	private ResultController control;
	private FAMISettingDialogAddByEmailAdapter inviteAdapter;
	private EditText InviteEmail,SearchEdit;
	private ImageView SearchText; 
	private Button Invite;
	private ListView contactList;
	/**
	 * One map per contact email with keys Name, Email and Photo; this is the full list that
	 * searches filter, and it is never itself reduced.
	 */
	private ArrayList<HashMap<String, Object>> data;
	/**
	 * Working fields overwritten for each row while getContactInfo walks the contacts.
	 */
	private String contactId = null;
	private String contactName = null;
	private String contactEmail = null;
	private String contactPhotoId = null;
	private RelativeLayout loading;
	
	public FAMISettingDialogAddByEmail(Context context) {
		super(context,R.style.Dialog_Fullscreen);
		this.context=context;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.widget_setting_dialog_invite);
		control = new ResultController(context, "http://service.example/tvservice_api/api/response.php");
		loading = (RelativeLayout)findViewById(R.id.invite_email_loading);
		loading.setVisibility(View.VISIBLE);
		// Returning true consumes every touch, so nothing under the overlay reacts while contacts
		// load.
		loading.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
		processView();
		processControllers();
	}	
	public void processView(){
		contactList = (ListView)findViewById(R.id.invite_contacts_list);		
		SearchText = (ImageView)findViewById(R.id.invite_search_image);
		SearchEdit = (EditText)findViewById(R.id.invite);
		SearchText.setOnClickListener(SearchEvent);
		SearchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener(){

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// The keyboard's search action runs the same filter as the search icon; returning
				// false lets the editor's default handling continue.
				switch(actionId){
					case EditorInfo.IME_ACTION_SEARCH:
					 setEditTextSearch();					 
				}
				return false;
			}
			
		});
		// Its onPostExecute runs later on the UI thread, by which time InviteEmail below has also
		// been looked up.
		setContactTask = new SetContactList();
		setContactTask.execute();
		Invite = (Button)findViewById(R.id.invite_btn);
		
		InviteEmail = (EditText)findViewById(R.id.invite_email);
		InviteEmail.requestFocus();
	}	
	public void processControllers(){
		Invite.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
		        mInviteFBMemberTask = new InviteFBMemberTask();
		        // Sends the selected board id and the invite field's text exactly as typed.
		        mInviteFBMemberTask.execute(FamilyBoardSelect.getFBId()
		        		, InviteEmail.getText().toString()
		        		);
			}
		});
	}
	View.OnClickListener SearchEvent = new View.OnClickListener() {		
		@Override
		 public void onClick(View v) {		
			setEditTextSearch();
			System.gc();
		}
	};

	/**
	 * Runs on the background thread: for each contact it queries that contact's email rows, and
	 * each non-empty email becomes one entry, so a contact with two addresses appears twice and
	 * one with none not at all.
	 */
	public void getContactInfo(){
        ContentResolver cr = context.getContentResolver();
        Cursor cur = cr.query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null);
        data = new ArrayList<HashMap<String, Object>>();
        while(cur.moveToNext()){
            contactId = cur.getString(cur.getColumnIndex(ContactsContract.Contacts._ID));
            long contactIdLong = cur.getLong(cur.getColumnIndex(ContactsContract.Contacts._ID));
            contactName = cur.getString(cur.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
            
            Cursor emailCur = cr.query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, 
                    null, 
                    ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = ?", 
                    new String[]{contactId}, null);

		    while (emailCur.moveToNext()) { 
		    	contactEmail = emailCur.getString(emailCur.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA)).toString();		    	
		        if (!contactEmail.equals("")){
	                Uri uri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactIdLong);		
	                // The stream only tests whether the contact has a photo; if so it is closed
	                // and the entry points at the contact's photo sub-URI, otherwise at the app's
	                // bundled default picture.
	                InputStream is = ContactsContract.Contacts.openContactPhotoInputStream(getContext().getContentResolver(), uri);
	                if (is == null) {
	                    uri = Uri.parse("android.resource://com.BraroVex.FAMImobile/"+ R.drawable.man);
	                }
	                else{
	                    try { is.close(); } catch (IOException e) { }
	                    uri = Uri.withAppendedPath(uri, ContactsContract.Contacts.Photo.CONTENT_DIRECTORY);
	                }
			        HashMap<String, Object> hash = new HashMap<String, Object>();
			        hash.put("Name", contactName);
			        hash.put("Email", contactEmail);
			        hash.put("Photo", uri);
			        data.add(hash);		        	
		        }
		        
		    }
		    emailCur.close();
        }
        cur.close();
	}
	
	public String getLocaleLanguage() {
	    Locale l = Locale.getDefault();

	    // Joins language and country with an underscore, for example "en_US"; a locale with no
	    // country yields "en_".
	    return String.format("%s_%s", l.getLanguage() , l.getCountry() );
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {	

		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			dismiss();		
			break;
		default:
	    	break;
		}
		// dismiss has already run for the back key, and the event is still passed on to the base
		// handler.
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void dismiss() {	
		// cancel(true) also requests interruption of the background thread.
		if(setContactTask!=null&&setContactTask.getStatus()==AsyncTask.Status.RUNNING){
			setContactTask.cancel(true);
		}
		System.gc();
		super.dismiss();
	}

	class SetContactList extends AsyncTask<Void, Void, Void>{
		
		@Override
		protected Void doInBackground(Void... params) {
			getContactInfo();
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);			
			// Built on the UI thread from the full list; the overlay is hidden only after the
			// adapter is attached.
			inviteAdapter = new FAMISettingDialogAddByEmailAdapter(context ,data, SearchEdit,InviteEmail);
			contactList.setAdapter(inviteAdapter);
			loading.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Filters the full list by case-sensitive substring match on name or email, and an empty query
	 * restores the whole list; a query "ab" matches a name "xaby" but not "XABY". Detaching the
	 * adapter before setData and reattaching it afterwards makes the list rebuild its rows from
	 * the new data.
	 */
	private void setEditTextSearch(){		
		String strSearch=SearchEdit.getText().toString();
		contactList.setAdapter(null);
		if(strSearch==null||strSearch.equals("")){
		   inviteAdapter.setData(data);
		}else{
			ArrayList<HashMap<String, Object>> newData=new ArrayList<HashMap<String, Object>>();
			for(int i=0;i<data.size();i++){
				if(data.get(i).get("Name").toString().indexOf(strSearch)>-1||data.get(i).get("Email").toString().indexOf(strSearch)>-1){
					newData.add(data.get(i));
				}
			}	
			inviteAdapter.setData(newData);
		}
		inviteAdapter.notifyDataSetChanged();
		contactList.setAdapter(inviteAdapter);
		if(imm.isActive()) imm.toggleSoftInput(1, InputMethodManager.HIDE_NOT_ALWAYS);				
	}
	
	public class InviteFBMemberTask extends AsyncTask<String, Void, Boolean>{
    	
        /**
         * Set by the listener and returned from doInBackground; it holds the outcome only if the
         * listener runs before inviteFBMember returns, and otherwise stays false.
         */
        boolean success = false;
		@Override
		protected Boolean doInBackground(String... params) {
			Log.d("InviteFBMember","InviteFBMemberTest!!");
    		control.inviteFBMember(params[0], BenQUser.getMemberId(), params[1]
    				, getLocaleLanguage()
    				, new ExecuteListener() {
				
				@Override
				public void executeFinished(int eventCode, HashMap<String, Object> result) {
					// Only event code 1 counts as success; any other code logs the returned
					// ResultCode and reports failure.
					if(eventCode == 1){
						success = true;
					}else{
						Log.d("InviteDialog", "resultCode : " + result.get("ResultCode"));
						success = false;

					}
				}
			});
    		return success;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if(result){
				CenterToast.makeText(context, context.getResources().getString(R.string.setting_invite_success));
			}
			else{
				CenterToast.makeText(context, context.getResources().getString(R.string.setting_invite_failed));
			}
			// Hides the keyboard for whichever field holds it, and clears the invite field only
			// when that field was active, whether the invite succeeded or not.
			InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
			if(imm.isActive(InviteEmail)){
				imm.hideSoftInputFromWindow(InviteEmail.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				InviteEmail.setText("");
			}
			else
				if(imm.isActive(SearchEdit)){
					imm.hideSoftInputFromWindow(SearchEdit.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				}			
		}		
	}
}

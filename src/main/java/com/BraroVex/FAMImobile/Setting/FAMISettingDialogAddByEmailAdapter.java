/*
 * Backs the contact list in the add-by-email invite dialog. Each row shows a photo, name and email
 * taken from a list of maps keyed "Photo", "Name" and "Email", plus an invite button. Tapping the
 * button starts an InviteFBMemberTask. That task sends the selected board's id and the row's email
 * through a ResultController, shows a success or failure toast, and hides the keyboard from
 * whichever of the two EditTexts passed in is active. setData swaps the list and toClear empties
 * it in place, but neither refreshes the list view, so the caller must do that.
 */
package com.BraroVex.FAMImobile.Setting;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.BraroVex.FAMImobile.R;
import com.BraroVex.FAMImobile.api.ResultController;
import com.BraroVex.FAMImobile.api.event.ExecuteListener;
import com.BraroVex.FAMImobile.common.BenQUser;
import com.BraroVex.FAMImobile.common.CenterToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public class FAMISettingDialogAddByEmailAdapter extends BaseAdapter{
	
	private static final String TAG = "FAMISettingDialogAddByEmailAdapter";
	/**
	 * Rows backing the list; may be null, and getCount then reports zero rows.
	 */
	private ArrayList<HashMap<String,Object>> data;
	private Resources r = null;
	private LayoutInflater factory = null;
	private ResultController control;
	private Context context;

	
	/**
	 * Only the latest invite task is kept; a new tap replaces the reference without cancelling an
	 * earlier task.
	 */
	private InviteFBMemberTask mInviteFBMemberTask = null;
	private EditText searchEdit;
	private EditText inviteEmail;
	
	public FAMISettingDialogAddByEmailAdapter(Context context,
			ArrayList<HashMap<String,Object>> data,EditText searchEdit,EditText inviteEmail)
	{
		// Construction throws ClassCastException unless the context is an Activity, although the
		// field is typed as Context.
		this.context = (Activity) context;
		this.data = data;
		this.searchEdit = searchEdit;
		this.inviteEmail = inviteEmail;
		factory = LayoutInflater.from(context);
		r = this.context.getResources();
		// One controller per adapter, shared by every invite task it starts.
		control = new ResultController(this.context, "http://api.example/tvservice_api/api/response.php");
	}
	
	public void setData(ArrayList<HashMap<String,Object>> data)
	{
		this.data = data;
		
	}
	@Override
	public int getCount() {
		return data != null ? data.size() : 0;
	}

	@Override
	public HashMap<String,Object> getItem(int position) {
		// A position at or past the end, or any position when data is null, gets a fresh empty map
		// instead of an exception.
		return (data!=null && data.size()>position) ? data.get(position) : new HashMap<String,Object>();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// View-holder recycling: child views are looked up once per inflated row and reused
		// through the view's tag.
		if(convertView == null)
		{
			convertView = factory.inflate(R.layout.widget_setting_invite_list,
					null);
			holder = new ViewHolder();
			holder.contact_pic = (ImageView) convertView.findViewById(R.id.contact_pic);
			holder.contact_name = (TextView) convertView.findViewById(R.id.contact_name);
			holder.contact_email = (TextView) convertView.findViewById(R.id.contact_email);
			holder.invite_btn = (Button) convertView.findViewById(R.id.invite_btn);
			convertView.setTag(holder);

		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		
		holder.contact_pic.setImageURI((Uri) data.get(position).get("Photo"));
		// Each row map must hold non-null "Name" and "Email" values, or toString throws; "Photo"
		// must be a Uri.
		holder.contact_name.setText(data.get(position).get("Name").toString());
		holder.contact_email.setText(data.get(position).get("Email").toString());

		// The listener is reattached on every bind, so a recycled row invites the email at its
		// current position.
		setClickListener(holder,position);
		return convertView;
	}
	
	/**
	 * The email is read from data at click time, so if the list changes between bind and click,
	 * whatever sits at that index is sent.
	 */
	public void setClickListener(final ViewHolder h,final int position)
	{
		h.invite_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Log.d(TAG, "email: " + data.get(position).get("Email").toString());
				mInviteFBMemberTask = new InviteFBMemberTask();
				mInviteFBMemberTask.execute(FamilyBoardSelect.getFBId() ,data.get(position).get("Email").toString());
				
			}
		});
	}
	
	class ViewHolder{
		ImageView contact_pic;
		TextView contact_name;
		TextView contact_email;
		Button invite_btn;
	}
	


	public String getLocaleLanguage()
	{
		Locale l = Locale.getDefault();
		// Gives tags such as "en_US"; if the default locale has no country, the result ends with
		// an underscore, e.g. "en_".
		return String.format("%s_%s", l.getLanguage(),l.getCountry());
	}
	
	


	public class InviteFBMemberTask extends AsyncTask<String, Void, Boolean>{

		/**
		 * Set from inside the listener; doInBackground returns whatever it holds once
		 * inviteFBMember returns, so it stays false if the callback has not run by then.
		 */
		boolean success = false;
		@Override
		protected Boolean doInBackground(String... params) {

			Log.d("InviteFBMember", "InviteFBMemberTest!!");

			// params[0] is the board id and params[1] the email, in the order setClickListener
			// passes them.
			control.inviteFBMember(params[0], BenQUser.getMemberId(), params[1], getLocaleLanguage(), new ExecuteListener() {
				
				@Override
				public void executeFinished(int eventCode,  HashMap<String,Object> result) {
					// Only event code 1 counts as success; every other code logs the server's
					// ResultCode and reports failure.
					if (eventCode == 1) {
						
						success = true;
					} else {
						
						Log.d("InviteDialog", "resultCode : " + result.get("ResultCode") );
						success = false;
					}
				}
			});
			
		
			return success;
			
		}
		
		protected void onPostExecute(Boolean result)
		{
			super.onPostExecute(result);
			if (result) {

				CenterToast.makeText(context, context.getResources().getString(R.string.setting_invite_success));
				
			} else {
				CenterToast.makeText(context, context.getResources().getString(R.string.setting_invite_failed));
			}
			
			InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
			
			// Only one field is handled. The invite email field takes priority and is also
			// cleared; otherwise the search field only loses the keyboard and keeps its text.
			if(imm.isActive(inviteEmail)){
				imm.hideSoftInputFromWindow(inviteEmail.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				inviteEmail.setText("");
			}else if(imm.isActive(searchEdit)){
				imm.hideSoftInputFromWindow(searchEdit.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
			
		
		}
		
	}
	
	public void toClear()
	{
		// Clears the list shared with the caller in place, so the caller's own reference is
		// emptied too.
		if(data!=null)
		{
			data.clear();
		}
	}


}

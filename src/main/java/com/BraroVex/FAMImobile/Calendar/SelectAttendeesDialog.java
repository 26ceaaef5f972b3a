/*
 * Shows a full-screen grid for picking which family members attend a calendar event, and returns
 * the choice through a listener. The caller's list is extended in place with two header slots: an
 * add-member tile at index 0 and a whole-family entry at index 1. Every member map carries an
 * "IsAttendees" flag of "Y" or "N". Cancel hands back a shallow copy taken when the grid is built,
 * while OK hands back the edited list, and both lose the header slots first. Adding a virtual
 * member goes through a lazily built chain of helper dialogs, and refreshAttendees reloads the
 * member list from the server and merges it with the current flags.
 */
package com.BraroVex.FAMImobile.Calendar;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.BraroVex.FAMImobile.R;
import com.BraroVex.FAMImobile.VideoPlayer.FamilyBoardVideoPlayerController.callAddVirtualMemberDialog;
import com.BraroVex.FAMImobile.VideoPlayer.FamilyBoardVideoPlayerController.callChooseFromDialog;
import com.BraroVex.FAMImobile.VideoPlayer.FamilyBoardVideoPlayerController.callIChoosePhotoDialog;
import com.BraroVex.FAMImobile.VideoPlayer.FamilyBoardVideoPlayerController.callIDGalleryDialog;
import com.BraroVex.FAMImobile.VideoPlayer.VideoPlayerDialogAddVirtualMember;
import com.BraroVex.FAMImobile.VideoPlayer.VideoPlayerDialogChooseFrom;
import com.BraroVex.FAMImobile.VideoPlayer.VideoPlayerDialogChoosePhoto;
import com.BraroVex.FAMImobile.VideoPlayer.VideoPlayerDialogIDGallery;
import com.BraroVex.FAMImobile.api.ResultController;
import com.BraroVex.FAMImobile.api.event.ExecuteListener;
import com.BraroVex.FAMImobile.common.BenQUser;
import com.BraroVex.FAMImobile.common.CenterToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;

public class SelectAttendeesDialog extends Dialog {
	
	private String TAG ="SelectAttendeesDialog";
	
	private OnSelectAttendeesClickListener clickListener;
	private Context mContext;
	private TextView ok, cancel;
	/**
	 * mEventList is the live list shown in the grid, and it is the caller's own list until a
	 * refresh replaces it. mEventListSave is the snapshot built once the header slots exist, and
	 * it stays null until then.
	 */
	private ArrayList<HashMap<String, Object>> mEventList, mEventListSave;
	/**
	 * Member IDs already attending, matched against each entry's "MemberID".
	 */
	private LinkedList<String> attendeesFamily;
	private GridView attendeesGridView;
	private View.OnClickListener click = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Until SetAdapter has finished there are no header slots to strip, so the buttons do
			// nothing and the dialog stays open.
			if (mEventListSave == null) {
				return;
			}
			// Drop the add-member and whole-family entries before handing the lists back
			mEventList.remove(1);
			// Index 1 is removed first, because removing 0 first would shift the family entry down
			// and leave it in the list.
			mEventList.remove(0);
			mEventListSave.remove(1);
			mEventListSave.remove(0);
			switch (v.getId()) {
			case R.id.dialog_button_cancel:
				if (clickListener != null) {
					clickListener.onCancel(mEventListSave);
				}
				break;

			case R.id.dialog_button_ok:
				if (clickListener != null) {
					clickListener.onOk(mEventList);
				}
				break;

			}
			dismiss();
		}
	};

	private OnItemClickListener itemClick = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The limit of 22 counts the two header slots, so up to 20 members can be listed. With
			// 20 members the size is 22, and a toast is shown instead of the dialog.
			if (position == 0) {
				if (mEventList.size() < 22) {
					callAddMember.call().show();
					callAddMember.call().init();
				} else {
					CenterToast.makeText(mContext, mContext.getResources()
							.getString(R.string.setting_add_virtual_member));
				}
			} else if (position == 1) {
				ImageView img = (ImageView) view.findViewById(R.id.imageView1);
				// Toggling the whole-family entry sets every member from index 2 on to the same
				// flag, then redraws the grid.
				if ("Y".equals(mEventList.get(position).get("IsAttendees").toString())){
					mEventList.get(position).put("IsAttendees", "N");
					img.setImageResource(R.drawable.check_box);
					for (int i = 2; i < mEventList.size(); i++) {
						if ("Y".equals(mEventList.get(i).get("IsAttendees").toString())) {
							mEventList.get(i).put("IsAttendees", "N");
						}
					}
				}else{
					mEventList.get(position).put("IsAttendees", "Y");
					img.setImageResource(R.drawable.check_icon2);
					for (int i = 2; i < mEventList.size(); i++) {
						if ("N".equals(mEventList.get(i).get("IsAttendees").toString())) {
							mEventList.get(i).put("IsAttendees", "Y");
						}
					}
				}
				((CalendarSelectAttendeesAdapter) attendeesGridView.getAdapter()).notifyDataSetChanged();
				new CheckAttendees().execute();
			} else {
				ImageView img = (ImageView) view.findViewById(R.id.imageView1);
				// Unchecking one member also clears the whole-family flag, since not everyone
				// attends any more.
				if ("Y".equals(mEventList.get(position).get("IsAttendees").toString())) {
					mEventList.get(position).put("IsAttendees", "N");
					img.setImageResource(R.drawable.checkbox_60x60_off);
					if ("Y".equals(mEventList.get(1).get("IsAttendees").toString())) {
						mEventList.get(1).put("IsAttendees", "N");
						((CalendarSelectAttendeesAdapter) attendeesGridView.getAdapter()).notifyDataSetChanged();
					}		
				} else {
					mEventList.get(position).put("IsAttendees", "Y");
					img.setImageResource(R.drawable.checkbox_60x60_on);
					// Checking a member sets the whole-family flag only when no member is left at
					// "N". The return skips the final check, so CheckAttendees runs once per tap.
					for (int i = 2; i < mEventList.size(); i++) {
						if ("N".equals(mEventList.get(i).get("IsAttendees").toString())) {
							new CheckAttendees().execute();
							return;
						}
					}
					mEventList.get(1).put("IsAttendees", "Y");
					((CalendarSelectAttendeesAdapter) attendeesGridView.getAdapter()).notifyDataSetChanged();
				}
				new CheckAttendees().execute();
			}
		}
	};

	/**
	 * The given list is kept by reference, so the header slots added later appear in the caller's
	 * list too.
	 */
	public SelectAttendeesDialog(Context context, ArrayList<HashMap<String, Object>> EventList, LinkedList<String> attendeesFamily) {
		super(context, R.style.Fullscreen);
		mContext = context;
		mEventList = EventList;
		this.attendeesFamily = attendeesFamily;
	}

	private VideoPlayerDialogIDGallery mVideoPlayerDialogIDGallery;
	private VideoPlayerDialogAddVirtualMember addVirtualMemberDialog;
	private VideoPlayerDialogChooseFrom chooseFromDialog;
	private VideoPlayerDialogChoosePhoto choosePhotoDialog;
	private ResultController control;
	/**
	 * Each helper dialog is built on its first call and reused afterwards. The add-member,
	 * choose-from and ID-gallery dialogs are wired to one another through these callbacks, so any
	 * of them can open the next.
	 */
	private callAddVirtualMemberDialog callAddMember = new callAddVirtualMemberDialog(){

		@Override
		public VideoPlayerDialogAddVirtualMember call() {
			if (addVirtualMemberDialog == null) {
				addVirtualMemberDialog = new VideoPlayerDialogAddVirtualMember(mContext);
				addVirtualMemberDialog.setSelectAttendeesDialog(SelectAttendeesDialog.this);
				addVirtualMemberDialog.setChooseDialog(callChooseForm);
				addVirtualMemberDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
			}
			return addVirtualMemberDialog;
		}
		
	};
	private callChooseFromDialog callChooseForm = new callChooseFromDialog(){

		@Override
		public VideoPlayerDialogChooseFrom call() {
			if (chooseFromDialog == null) {
				chooseFromDialog = new VideoPlayerDialogChooseFrom(mContext);
				chooseFromDialog.setIDGallery(callIDGallery);
				chooseFromDialog.setChoosePhotoDialog(callChoosePhoto);
			}
			return chooseFromDialog;
		}
		
	};
	private callIDGalleryDialog callIDGallery = new callIDGalleryDialog(){

		@Override
		public VideoPlayerDialogIDGallery call() {
			if (mVideoPlayerDialogIDGallery == null) {
				mVideoPlayerDialogIDGallery = new VideoPlayerDialogIDGallery(mContext, R.style.Dialog_Full);
				mVideoPlayerDialogIDGallery.callDialog(callChooseForm, callAddMember);
			}
			return mVideoPlayerDialogIDGallery;
		}
		
	};
	private callIChoosePhotoDialog callChoosePhoto= new callIChoosePhotoDialog(){
		@Override
		public VideoPlayerDialogChoosePhoto call() {
			if (choosePhotoDialog == null) {
				choosePhotoDialog = new VideoPlayerDialogChoosePhoto(mContext, R.style.Dialog_Full);
			}
			return choosePhotoDialog;
		}
		
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.widget_calendar_select_attendees_dialog);
		// The controller is created here, so refreshAttendees needs the dialog to have been
		// created first.
		control = new ResultController(mContext, "http://tvservice.example/tvservice_api/api/response.php");
		ok = (TextView) findViewById(R.id.dialog_button_ok);
		cancel = (TextView) findViewById(R.id.dialog_button_cancel);
		attendeesGridView = (GridView) findViewById(R.id.attendeesGridView);
		cancel.setOnClickListener(click);
		ok.setOnClickListener(click);
		attendeesGridView.setOnItemClickListener(itemClick);
		new SetAdapter().execute();
	}
	
	class SetAdapter extends
			AsyncTask<Void, Void, ArrayList<HashMap<String, Object>>> {
		@Override
		protected ArrayList<HashMap<String, Object>> doInBackground(Void... params) {
			// Slot 0 is the add-member tile, slot 1 the whole-family entry
			mEventList.add(0, new HashMap<String, Object>());
			HashMap<String, Object> family = new HashMap<String, Object>();
			family.put("IDpic", BenQUser.getAdminLoginID() + "/familyboard-thumbnail/"+BenQUser.getFamilyboardID()+"/family.jpg");
			family.put("NickName", BenQUser.getFBName());
			// After the blank tile is added at index 0, size minus one is the member count. If it
			// equals the number of attendee IDs, for example three members and three attendees,
			// everyone including the family entry is marked "Y" without looking up IDs.
			if ((mEventList.size()-1) == attendeesFamily.size()) {
				family.put("IsAttendees", "Y");
				mEventList.add(1,family);
				for (int i = 2; i < mEventList.size(); i++) {
					mEventList.get(i).put("IsAttendees", "Y");
				}
			} else {
				family.put("IsAttendees", "N");
				mEventList.add(1,family);
				for (int i = 2; i < mEventList.size(); i++) {
					if (attendeesFamily.contains(mEventList.get(i).get("MemberID").toString())){
						mEventList.get(i).put("IsAttendees", "Y");
					}else{
						mEventList.get(i).put("IsAttendees", "N");
					}
				}

			}
			// HashMap.clone copies each map shallowly, so later flag changes on the live maps do
			// not reach the snapshot that cancel returns.
			mEventListSave = new ArrayList<HashMap<String, Object>>();
			for (HashMap<String, Object> item : mEventList)
				mEventListSave.add((HashMap<String, Object>) item.clone());
			return mEventList;
		}

		@Override
		protected void onPostExecute(ArrayList<HashMap<String, Object>> result) {
			super.onPostExecute(result);
			attendeesGridView
					.setAdapter(new CalendarSelectAttendeesAdapter(mContext,
							result));
		}
	}
	
	@Override
	public void dismiss() {
		if (attendeesGridView.getAdapter() != null) {
			((CalendarSelectAttendeesAdapter) attendeesGridView.getAdapter()).clear();
		}
		super.dismiss();
	}
	
	/**
	 * Closes the photo and choose-from helper dialogs if they are showing, and leaves the other
	 * helpers as they are.
	 */
	public void dialogDismiss(){
		if (choosePhotoDialog != null && choosePhotoDialog.isShowing()) {
			choosePhotoDialog.dismiss();
		}
		if (chooseFromDialog != null && chooseFromDialog.isShowing()) {
			chooseFromDialog.dismiss();
		}
	}
	
	public callAddVirtualMemberDialog getcallAddVirtualMemberDialog() {
		return callAddMember;
	}

	/**
	 * onOk gets the edited list and onCancel gets the snapshot, and both arrive without the two
	 * header slots.
	 */
	public interface OnSelectAttendeesClickListener {
		void onOk(ArrayList<HashMap<String, Object>> eventList);

		void onCancel(ArrayList<HashMap<String, Object>> eventList);
	}

	public void refreshAttendees() {
		new RefreshAttendees().execute();
	}

	public void setOnSelectAttendeesClickListener(
			OnSelectAttendeesClickListener clickListener) {
		this.clickListener = clickListener;
	}

	class RefreshAttendees extends
			AsyncTask<Void, Void, ArrayList<HashMap<String, Object>>> {
		@Override
		protected ArrayList<HashMap<String, Object>> doInBackground(Void... params) {
			// The list returned is whatever the listener has stored when getFBMemberList returns.
			// It is null if the request reported failure or has not reported yet.
			GetMemberList execte = new GetMemberList();
			control.getFBMemberList(BenQUser.getFamilyboardID(), execte);
			return execte.getList();
		}

		private ArrayList<HashMap<String, Object>> merge(ArrayList<HashMap<String, Object>> mlist) {
			if (mlist == null) {
				// A failed fetch keeps the current list unchanged.
				return mEventList;
			}
			// The fetched list gets the current header slots, so its member indices line up with
			// mEventList from index 2.
			mlist.add(0, mEventList.get(0));
			mlist.add(1, mEventList.get(1));
	
			// Members already known keep their current flag, found by matching MemberID. Members
			// not found take the whole-family flag, so a member added while "whole family" is
			// checked is marked as attending.
			for (int i = 2; i < mlist.size(); i++) {
				boolean isNew = true;
				for (int j = 2; j < mEventList.size(); j++) {
					if (mlist.get(i).get("MemberID").toString().equals(mEventList.get(j).get("MemberID").toString())) {
						isNew = false;
						if ("Y".equals(mEventList.get(j).get("IsAttendees").toString())){
							mlist.get(i).put("IsAttendees", "Y");
						}else{
							mlist.get(i).put("IsAttendees", "N");
						}
						break;
					}
				}
				if (isNew) {
					if ("Y".equals(mlist.get(1).get("IsAttendees").toString())){
						mlist.get(i).put("IsAttendees", "Y");
					}else{
						mlist.get(i).put("IsAttendees", "N");
					}
					// New members are also inserted into the snapshot at the same index, using the
					// snapshot's own whole-family flag, so cancel returns them too.
					mEventListSave.add(i, (HashMap<String, Object>) mlist.get(i).clone());
					if ("Y".equals(mEventListSave.get(1).get("IsAttendees").toString())) {
						mEventListSave.get(i).put("IsAttendees", "Y");
					}else{
						mEventListSave.get(i).put("IsAttendees", "N");
					}
				}
			}
			// From here on the fetched list, not the caller's, is the live list.
			mEventList = mlist;
			return mEventList;
		}

		@Override
		protected void onPostExecute(ArrayList<HashMap<String, Object>> fetched) {
			super.onPostExecute(fetched);
			ArrayList<HashMap<String, Object>> result = merge(fetched);
			// If the initial SetAdapter has not set an adapter yet, this sets one; otherwise the
			// existing adapter gets the merged list.
			if (attendeesGridView.getAdapter() == null) {
				attendeesGridView
						.setAdapter(new CalendarSelectAttendeesAdapter(
								mContext, result));
			} else {
				((CalendarSelectAttendeesAdapter) attendeesGridView
						.getAdapter()).setList(result);
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Back acts exactly like cancel: it strips the header slots, returns the snapshot and
			// dismisses.
			cancel.performClick();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	class CheckAttendees extends AsyncTask<Void, Void, Boolean>{
		@Override
		protected Boolean doInBackground(Void... params) {
			// OK is enabled only while at least one member from index 2 on is marked "Y"; the
			// header slots are ignored.
			for (int i = 2; i < mEventList.size(); i++) {
				if ("Y".equals(mEventList.get(i).get("IsAttendees").toString())) {
					return true;
				}
			}
			return false;
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if (result != ok.isEnabled()) {
				ok.setEnabled(result);
			}
		}
	}
	
	class GetMemberList implements ExecuteListener{
		
		private ArrayList<HashMap<String,Object>> newList;

		@Override
		public void executeFinished(int eventCode, HashMap<String, Object> result) {
			Log.d(TAG, "RefreshAttendees eventCode :" + eventCode);
			// Only event code 1 stores the member list, read from the "result" key; any other code
			// leaves the list null.
			if (eventCode == 1) {
				Log.d(TAG, "get FBMemberList success");
				newList = (ArrayList<HashMap<String, Object>>)result.get("result");
			} else {
				Log.d(TAG, "get FBMemberList fail");
			}
		}
		
		public ArrayList<HashMap<String,Object>> getList(){
			return newList;
		}
	}
}

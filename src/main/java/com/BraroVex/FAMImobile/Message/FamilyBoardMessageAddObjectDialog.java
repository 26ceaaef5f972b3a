/*
 * Dialog of actions for a memo's current attachment. Callers set the attachment's MIME type and
 * path, then call setList, which fills the list and chooses the click handler. Audio types get
 * Play, Replace and Delete; any other type gets Replace and Delete. Replace goes to the registered
 * AddObjectDialogListener, Delete calls the add-memo dialog's SeletoAction, and Play opens an
 * audio player on the stored path. Every item click dismisses the dialog.
 */
package com.BraroVex.FAMImobile.Message;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.BraroVex.FAMImobile.R;
import com.BraroVex.FAMImobile.api.ResultController;
import com.BraroVex.FAMImobile.api.event.ExecuteListener;

import java.util.ArrayList;
import java.util.HashMap;

public class FamilyBoardMessageAddObjectDialog extends Dialog  {

	private static final String TAG = "FamilyBoardMessageAddObjectDialog";
	private Context context;
	private Resources resources = getContext().getResources();
	private Button cancel;
	private TextView title;
	private String AttachType =null;
	private String AttachPath = null;
	private ListView listView;
	private ArrayList<String> list;
	private ArrayAdapter<String> adapter;

	private FamilyBoardMessageAddMemoDialog AddMemoDialog;
	private FamilyBoardMessageContenteEdit fbEdit;
	private AddObjectDialogListener mAddObjectDialogListener = null;
	

	private ResultController controller;
	
	private FamilyBoardMessageAudioPlayerDialog mAudioPlayer;
	
	
	/**
	 * This constructor and the next do not store context, which the adapter in setList uses. Only
	 * the one-argument constructor sets it and removes the title.
	 */
	public FamilyBoardMessageAddObjectDialog(Context context, int theme) {
		super(context, theme);
	}

	public FamilyBoardMessageAddObjectDialog(Context context,
			boolean cancelable, OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}

	public FamilyBoardMessageAddObjectDialog(Context context) {
		super(context);
		this.context = context;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // ColorDrawable(0) is fully transparent, so only the layout's own background shows.
        getWindow().setBackgroundDrawable(new ColorDrawable(0));
	}
	
	public void setFamilyBoardMessageContenteEdit (
			FamilyBoardMessageContenteEdit FamilyBoardMessageContenteEdit) {
		this.fbEdit = FamilyBoardMessageContenteEdit;
	}
	public void setFamilyBoardMessageAddMemoDialog (
			FamilyBoardMessageAddMemoDialog FamilyBoardMessageAddMemoDialog) {
		this.AddMemoDialog = FamilyBoardMessageAddMemoDialog;
	}
	
	/**
	 * setList compares this type exactly against the four audio MIME strings. A null type leaves
	 * the list empty.
	 */
	public void setAttachType(String AttachType){
		this.AttachType = AttachType;
	}
	public void setAttachPath(String AttachPath){
		this.AttachPath = AttachPath;
	}
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.widget_gallery_albums_select_devices);
        title = (TextView) findViewById(R.id.select_device_title);
        cancel = (Button) findViewById(R.id.select_device_cancel_btn);
        listView = (ListView) findViewById(R.id.select_device_list);
        String titleText = resources.getString(R.string.message_add_object_title);
        title.setText(titleText);
        cancel.setOnClickListener(new View.OnClickListener() {
	        public void onClick(View v) {
	            dismiss();
	        }
        });
		

    }
    
    public void setList(){
    	
    	// The list is reused. It is cleared, and the adapter notified, before being rebuilt. The
    	// adapter is created once around this same list, so later calls refresh that adapter.
    	if(list == null){
    		list = new ArrayList<String>();
    	}else{
    		list.clear();
    		if(adapter != null){
    			adapter.notifyDataSetChanged();
    		}
    	}
    	
    	String View = resources.getString(R.string.message_add_object_view);
    	String Replace = resources.getString(R.string.message_add_object_replace);
    	String Delete = resources.getString(R.string.message_add_object_delete);
    	String Cancle = resources.getString(R.string.message_add_object_cancle);
    	String Play = resources.getString( R.string.message_add_object_play);
    	
    	
    	// A null type adds nothing and leaves the cleared list in place.
    	if(AttachType != null){
	    	if(AttachType.equals("audio/amr") ||AttachType.equals("audio/mpeg")||AttachType.equals("audio/aac" )
	    			||AttachType.equals("audio/wma")){
	    		list.add(Play);
	    		list.add(Replace);
	    		list.add(Delete);
	        	if(adapter == null){
	        		adapter =  new ArrayAdapter<String>(context, 
		        			R.layout.widget_video_player_dialog_menu_item, R.id.tv_dialog_menu_item, list);
		        }
		        listView.setAdapter(adapter);
		 		listView.setOnItemClickListener(chooseFromclickAudio);
	    	}else{
	    		list.add(Replace);
	    		list.add(Delete);
	        	if(adapter == null){
	        		adapter =  new ArrayAdapter<String>(context, 
		        			R.layout.widget_video_player_dialog_menu_item, R.id.tv_dialog_menu_item, list);
		        }
		        listView.setAdapter(adapter);
		 		listView.setOnItemClickListener(chooseFromclick);
	    	}
    }

    }
    
    private AdapterView.OnItemClickListener chooseFromclick = new AdapterView.OnItemClickListener() {
		
		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
			// For non-audio types, position 0 is Replace and position 1 is Delete, and that index
			// goes straight to SeletoAction.
			switch (position) {
			case 0:
				mAddObjectDialogListener.gotoAddMemoDialog();
				break;
			case 1:
				AddMemoDialog.SeletoAction(position);
				break;
				

			default:
				break;
			}
			// The dialog closes after any choice, including positions with no action.
			if (FamilyBoardMessageAddObjectDialog.this.isShowing()) {
				dismiss();
			}		
		}
	};

	
	    private AdapterView.OnItemClickListener chooseFromclickAudio = new AdapterView.OnItemClickListener() {
		
		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
			// For audio, Play takes position 0 and moves the others down by one. Delete at
			// position 2 therefore sends 2-1=1, the same index as the non-audio Delete.
			switch (position) {
			case 0:
			    // A new player is made on each Play tap, using whatever path was set most recently
			    // through setAttachPath.
			    mAudioPlayer = new FamilyBoardMessageAudioPlayerDialog(context ,AttachPath);
                mAudioPlayer.show();
			
				break;
			case 1:

				// The listener must be registered before Replace is tapped; otherwise this call
				// throws a NullPointerException.
				mAddObjectDialogListener.gotoAddMemoDialog();
				break;
			case 2:
				AddMemoDialog.SeletoAction(position-1);
				break;
				

			default:
				break;
			}
			if (FamilyBoardMessageAddObjectDialog.this.isShowing()) {
				dismiss();
			}		
		}
	};

	 
	 ExecuteListener DeleteExecuteListener = new ExecuteListener() {

		@Override
		public void executeFinished(int eventCode, HashMap<String, Object> result) {
			
		}
		};
		
		public void setAddObjectDialogListener (AddObjectDialogListener Listener) {
	        mAddObjectDialogListener = Listener;
	    }
		/**
		 * Callers implement this to go back to the add-memo dialog when the user picks Replace.
		 */
		public interface AddObjectDialogListener {
	        public void gotoAddMemoDialog();
	    }
}

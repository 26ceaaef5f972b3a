/*
 * Asks the user to confirm a deletion: Cancel closes the dialog, and Delete runs a click listener
 * supplied by the caller. That listener is attached to the button in onCreate, so setDeleteEvent
 * must be called before the dialog is first shown.
 */
package com.BraroVex.FAMImobile.Gallery;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.BraroVex.FAMImobile.R;

public class FamilyBoardAlbumsDeleteCheckDialog extends AlertDialog {

	private final String TAG = "FamilyBoardAlbumsDeleteCheckDialog";
	private Context context;
	
	private Button btnCancel;
	private Button btnDelete;
	private TextView title;
	
	private View.OnClickListener cancelEvent = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			dismiss();
		}
	};
	
	/**
	 * Set through setDeleteEvent; the dialog does not dismiss itself on Delete, so this listener
	 * must close it if needed.
	 */
	private View.OnClickListener deleteEvent;
	
	public FamilyBoardAlbumsDeleteCheckDialog(Context context) {
		super(context);
		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.widget_video_player_dialog_delete);

		btnCancel = (Button)findViewById(R.id.btn_dialog_delete_cancel);
		btnDelete = (Button)findViewById(R.id.btn_dialog_delete_enter);
		title = (TextView)findViewById(R.id.tv_dialog_delete);
		
		// change title
		title.setText("     " + context.getResources().getString(R.string.player_delete_ok) + "?      ");
		
		btnCancel.setOnClickListener(cancelEvent);
		// Only the listener held at this moment is attached; a later setDeleteEvent does not reach
		// the button.
		btnDelete.setOnClickListener(deleteEvent);
		
	}
	
	public void setDeleteEvent(View.OnClickListener deleteEvent) {
		this.deleteEvent = deleteEvent;
	}
}

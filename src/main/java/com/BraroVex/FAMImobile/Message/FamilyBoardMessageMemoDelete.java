/*
 * Shows a confirm-delete dialog: the cancel button dismisses it and the delete button runs the
 * listener given to setDeleteEvent.
 */
package com.BraroVex.FAMImobile.Message;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.BraroVex.FAMImobile.R;

public class FamilyBoardMessageMemoDelete extends AlertDialog {

	private final String TAG = "FamilyBoardMessageMemoDelete";
	private Button btnCancel,btnDelete;
	private View.OnClickListener deleteEvent;
	private TextView title;
	private Context context;

	/**
	 * Protected, so only subclasses and classes in this package can create the dialog.
	 */
	protected FamilyBoardMessageMemoDelete(Context context) {
		super(context);
		
		this.context = context;

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.widget_video_player_dialog_delete);
		
		btnCancel = (Button) findViewById(R.id.btn_dialog_delete_cancel);
		btnDelete = (Button) findViewById(R.id.btn_dialog_delete_enter);
		title = (TextView) findViewById(R.id.tv_dialog_delete);
		
		title.setText(context.getResources().getString(R.string.message_content_edit_delete_confirm));
		
		btnCancel.setOnClickListener(cancelEvent);
		// The listener is attached once here, so setDeleteEvent must be called before the dialog
		// is first shown; with no listener set, clicking delete does nothing.
		btnDelete.setOnClickListener(deleteEvent);
	}
	
	private View.OnClickListener cancelEvent = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			FamilyBoardMessageMemoDelete.this.dismiss();
		}
	};
	
	public void setDeleteEvent(View.OnClickListener deleteEvent) {
		this.deleteEvent = deleteEvent;
	}
	
}

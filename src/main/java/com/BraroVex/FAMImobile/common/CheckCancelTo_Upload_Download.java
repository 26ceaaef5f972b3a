/*
 * A two-button confirmation dialog that asks whether to cancel a download or an upload. The caller
 * picks the case with setType, which loads the matching message text, and registers a listener.
 * After the dialog has been shown, init puts that text into the view. The confirm button calls the
 * listener's download or upload cancel method for the stored type, then closes the dialog. The
 * other button and the back key close it and call cancel().
 */
package com.BraroVex.FAMImobile.common;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.BraroVex.FAMImobile.R;

public class CheckCancelTo_Upload_Download extends AlertDialog {

	private Context context;
	private OnCanceClickListener cancelClick;
	private TextView message;
	/**
	 * The type codes are checked against the stored type in setType and in the confirm handler;
	 * any other value loads no message and makes the confirm button only dismiss.
	 */
	public static final int CHECK_CANCEL_DOWNLOAD = 0x10;
	public static final int CHECK_CANCEL_UPLOAD = 0x100;

	private Button btnCancel;
	private Button btnEnter;
	private int type;
	private String cancel_message;
	private final String TAG = "CheckCancelTo_Upload_Download";

	public CheckCancelTo_Upload_Download(Context context) {
		super(context);
		this.context = context;
	}

	/**
	 * Call this before init, because init copies the message chosen here into the view.
	 */
	public void setType(int type) {
		this.type = type;

		switch (type) {
		case CHECK_CANCEL_DOWNLOAD:
			cancel_message = context.getResources().getString(R.string.cancel_message_download);
			break;
		case CHECK_CANCEL_UPLOAD:
			cancel_message = context.getResources().getString(R.string.cancel_message_upload);
			break;
		}
	}

	public void setOnCancelClickListener(OnCanceClickListener cancelClick) {
		this.cancelClick = cancelClick;
	}

	/**
	 * The views are looked up only here, so init and the back-key handler need the dialog to have
	 * been shown first.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.widget_video_player_dialog_delete);
		setCanceledOnTouchOutside(false);

		message = (TextView) findViewById(R.id.tv_dialog_delete);
		btnCancel = (Button) findViewById(R.id.btn_dialog_delete_cancel);
		btnEnter = (Button) findViewById(R.id.btn_dialog_delete_enter);
		btnEnter.setText(R.string.ok);

		btnCancel.setOnClickListener(cancelEvent);
		btnEnter.setOnClickListener(enterEvent);
	}

	/**
	 * message is null until onCreate has run, so this must follow show().
	 */
	public void init() {
		message.setText(cancel_message);
	}

	public interface OnCanceClickListener {

		public void cancel();

		public void cancelDownload();

		public void cancelUpload();
	}

	private android.view.View.OnClickListener cancelEvent = new android.view.View.OnClickListener() {
		@Override
		public void onClick(View v) {
			CheckCancelTo_Upload_Download.this.dismiss();

			if (cancelClick != null) {
				cancelClick.cancel();
			}
		}
	};

	private android.view.View.OnClickListener enterEvent = new android.view.View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// With no listener there is nothing to notify, so the dialog only closes.
			if (cancelClick == null) {
				CheckCancelTo_Upload_Download.this.dismiss();
			} else {
				switch (type) {
				case CHECK_CANCEL_DOWNLOAD:
					cancelClick.cancelDownload();
					break;
				case CHECK_CANCEL_UPLOAD:
					cancelClick.cancelUpload();
					break;
				}

				CheckCancelTo_Upload_Download.this.dismiss();
			}

		}
	};

	/**
	 * The back key is sent to the cancel button, so it dismisses the dialog and notifies the
	 * listener just as a tap would, and the event is consumed.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			btnCancel.performClick();
			return true;
		default:
			return super.onKeyDown(keyCode, event);
		}
	}
}

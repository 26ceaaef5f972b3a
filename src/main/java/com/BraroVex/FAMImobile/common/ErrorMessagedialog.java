/*
 * An error dialog with a transparent window, a text line and one confirm button that only
 * dismisses it. Its views are found in onCreate, so setErrorText works only after show(). Closing
 * the dialog runs any dismiss listener the caller set.
 */
package com.BraroVex.FAMImobile.common;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.BraroVex.FAMImobile.R;

public class ErrorMessagedialog extends AlertDialog {

	private Button btnConfirm = null;
	private TextView tvErrorContent = null;

	public ErrorMessagedialog(Context context){

		super(context);
	}

	public ErrorMessagedialog(Context context, int theme) {
		super(context, theme);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.widget_family_board_error_dialog);
		// The transparent window lets the layout's own background show as the dialog's shape.
		getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		findView();
	}

	private void findView() {

		btnConfirm = (Button) findViewById(R.id.btn_confirm);
		btnConfirm.setOnClickListener(listener);
		tvErrorContent = (TextView) findViewById(R.id.tv_error_content);
	}

	private android.view.View.OnClickListener listener = new android.view.View.OnClickListener() {

		@Override
		public void onClick(View v) {
			ErrorMessagedialog.this.dismiss();
		}
	};

	/**
	 * tvErrorContent is null until show() has run onCreate.
	 */
	public void setErrorText(String text) {
		tvErrorContent.setText(text);
	}
}

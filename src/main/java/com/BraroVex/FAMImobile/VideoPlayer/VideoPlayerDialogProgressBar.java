/*
 * Shows a loading dialog whose one text view is filled from two string resources read when the
 * dialog is built. The views are looked up in onCreate, so init, setMessage and setText work only
 * after the dialog has been shown; before that tv is null.
 */
package com.BraroVex.FAMImobile.VideoPlayer;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.BraroVex.FAMImobile.R;

public class VideoPlayerDialogProgressBar extends AlertDialog {
	
	private final String TAG = "VideoPlayerDialogProgressBar";
	private ProgressBar pb;
	private TextView tv;
	private Context context;
	private final String LOADING;
	private final String MESSAGE;
	
	public VideoPlayerDialogProgressBar(Context context) {
		super(context);
		this.context = context;
		// Both strings are resolved once here, so later text reflects the resources as they were
		// at construction.
		LOADING = context.getResources().getString(R.string.progressbar_loading);
		MESSAGE = context.getResources().getString(R.string.progressbar_message);
	}

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.widget_video_player_dialog_progress);
		this.pb = (ProgressBar)findViewById(R.id.video_player_progressbar);
		this.tv = (TextView)findViewById(R.id.tv_video_player_progressbar);
	}
	
	public void init() {
		this.tv.setText(LOADING);
	}
	
	/**
	 * MESSAGE is used as a format string with a single double argument, so the resource needs a
	 * placeholder that accepts a floating-point value.
	 */
	public void setMessage(double cachepercent) {
		this.tv.setText(String.format(MESSAGE, cachepercent));
	}
	
	public void setText(String text) {
		this.tv.setText(text);
	}

}

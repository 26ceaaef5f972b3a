/*
 * Builds a notification from the launcher icon, ticker text read from the given string resource
 * id, and the current time. The constants supply the upload and download kind codes, their title
 * resources, and the action strings for cancelling each transfer.
 */
package com.BraroVex.FAMImobile.api.service;

import android.app.Notification;
import android.content.Context;

import com.BraroVex.FAMImobile.R;

public class TransportNotification extends Notification{
	private final String TAG="TransportNotification";
	public static final int UPLOAD=10;
	public static final int DOWNLOAD=11;
	public static final int UPLOAD_STRING=R.string.lisveboard_progress_upload_title;
	public static final int DOWNLOAD_STRING=R.string.lisveboard_progress_download_title;
	public static final String CHECK_CANCEL_UPLOAD = "com.BraroVex.CancelUpload";
	public static final String CHECK_CANCEL_DOWNLOAD = "com.BraroVex.CancelDownload";

	public TransportNotification(Context context,int message) {
		super(R.drawable.ic_launcher, context.getResources().getString(message), System.currentTimeMillis());
	}
}

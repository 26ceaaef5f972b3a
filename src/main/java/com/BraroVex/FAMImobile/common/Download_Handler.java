/*
 * A Handler that updates a download progress panel from messages. Message 0 reports progress and
 * message 1 reports completion. arg2 carries the total file count and arg1 the percent or the
 * finished count. The panel is hidden whenever DownloadService.aborted is set.
 */
package com.BraroVex.FAMImobile.common;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.BraroVex.FAMImobile.R;
import com.BraroVex.FAMImobile.api.service.DownloadService;

public class Download_Handler extends Handler {

	private RelativeLayout downloadView;
	private ProgressBar download_pb;
	private TextView download_massage;
	private final String TAG = "Upload_Handler";
	/**
	 * Localised title used as the prefix of every progress line.
	 */
	private final String DOWNLOADING;

	public Download_Handler(Context context, RelativeLayout downloadView, ProgressBar download_pb, TextView download_massage) {
		this.downloadView = downloadView;
		this.download_pb = download_pb;
		this.download_massage = download_massage;
		DOWNLOADING = context.getResources().getString(R.string.lisveboard_progress_download_title);
	}

	@Override
	public void handleMessage(Message msg) {
		int progress;

		// When arg2 is not 1, a count is shown. For example, arg1=40, arg2=3 and a list size of 2
		// give the title followed by (2/3)...40%. When arg2 is 1, only the title and the percent
		// are shown.
		switch (msg.what) {
		case 0:
			// downloading
			if( DownloadService.aborted ) {
				downloadView.setVisibility(View.GONE);
			}
			else{
				downloadView.setVisibility(View.VISIBLE);
			}
			progress = msg.arg1;
			download_pb.setProgress(progress);
			if (msg.arg2 != 1) {
				// During progress, the first count comes from
				// DownloadService.getNotMediaDownloadListSize(), not from the message.
				download_massage.setText(String.format(DOWNLOADING + "(%d/%d)...%d%%", DownloadService.getNotMediaDownloadListSize(),
						msg.arg2, progress));
			} else {
				download_massage.setText(String.format(DOWNLOADING + "...%d%%", progress));
			}
			break;
		case 1:
			// download finished
			if( DownloadService.aborted ) {
				downloadView.setVisibility(View.GONE);
			}
			else{
				downloadView.setVisibility(View.VISIBLE);
			}
			// Completion always shows 100%, and arg1 is used as the count of finished files.
			progress = 100;
			download_pb.setProgress(progress);
			if (msg.arg2 != 1) {
				download_massage.setText(String.format(DOWNLOADING + "(%d/%d)...%d%%", msg.arg1, msg.arg2, progress));
			} else {
				download_massage.setText(String.format(DOWNLOADING + "...%d%%", progress));
			}
			break;
		default:
			break;
		}
	}
}

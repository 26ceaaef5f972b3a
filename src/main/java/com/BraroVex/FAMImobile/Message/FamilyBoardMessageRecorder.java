/*
 * Records microphone audio into a temporary .amr file in a per-user, per-board cache folder, while
 * showing a blinking icon and an mm:ss timer. onCreate binds the views, then processController
 * starts the blink, wires Stop, picks the folder in CheckSDCard and starts recording in
 * StartRecord, in that order, because StartRecord uses the folder and sdCardExit set just before
 * it. Stop halts the recorder and the timer, then hands the file path to callMemo with the flag
 * false before dismissing. onStop ends a recording that is still running but does not pass its
 * path on.
 */
package com.BraroVex.FAMImobile.Message;

import android.app.AlertDialog;
import android.content.Context;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.BraroVex.FAMImobile.R;
import com.BraroVex.FAMImobile.common.BenQUser;

import java.io.File;
import java.io.IOException;
import java.util.Calendar;

public class FamilyBoardMessageRecorder extends AlertDialog {

	private String TAG = FamilyBoardMessageRecorder.class.getSimpleName();
	private final String SDCARD_PATH = BenQUser.CacheDataPath;
	private Context context;
	private FamilyBoardMessage.CallMemo callMemo;

	private MediaRecorder mMediaRecorder;
	private Long StartTime;
	private boolean isStopRecord;
	private File myRecAudioDir;
	private File myRecAudioFile;
	private boolean sdCardExit;
	private String strTempFile = "FAMI_RECORD_";

	private ImageView RecorderIcon;
	private Button Stop;
	private TextView minutes;
	private TextView seconds;
	private Handler handler = new Handler();
	/**
	 * Ticks once a second from StartTime and splits the elapsed whole seconds into zero-padded
	 * minutes and seconds; for example, 75000 ms gives 1 and 15, shown as "01" and "15". It
	 * reposts itself, so only removeCallbacks ends it.
	 */
	private Runnable updateTimer = new Runnable() {
		public void run() {

			String strMinutes;
			String strSeconds;
			Long time = System.currentTimeMillis() - StartTime;

			Long min = (time / 1000) / 60;
			Long sec = (time / 1000) % 60;
			if (min < 10)
				strMinutes = "0" + min;
			else
				strMinutes = Long.toString(min);
			if (sec < 10)
				strSeconds = "0" + sec;
			else
				strSeconds = Long.toString(sec);

			minutes.setText(strMinutes);
			seconds.setText(strSeconds);

			handler.postDelayed(this, 1000);
		}
	};

	protected FamilyBoardMessageRecorder(Context context,
			FamilyBoardMessage.CallMemo callMemo) {
		super(context);

		this.context = context;
		this.callMemo = callMemo;

		// A stray tap outside the dialog cannot close it in the middle of a recording.
		this.setCanceledOnTouchOutside(false);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.widget_message_recorder);

		processView();
		processController();
	}

	public void processView() {
		RecorderIcon = (ImageView) this.findViewById(R.id.recorder_icon);
		Stop = (Button) this.findViewById(R.id.recorder_btn_stop);
		minutes = (TextView) this.findViewById(R.id.recorder_timer_minute);
		seconds = (TextView) this.findViewById(R.id.recorder_timer_second);
	}

	public void processController() {
		processRecorderIconBlinking();
		Stop.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// myRecAudioFile is null when StartRecord failed and had already released the
				// recorder, so in that case the dialog just closes.
				if (myRecAudioFile != null) {
					mMediaRecorder.stop();
					mMediaRecorder.release();
					mMediaRecorder = null;

					Log.d(TAG, "Record File Name: " + myRecAudioFile.getName());
					Log.d(TAG, "Record File Path: " + myRecAudioFile.getPath());

					isStopRecord = true;
					handler.removeCallbacks(updateTimer);

					// Passes the recorded path on with false; the cloud picker passes true for its
					// chosen file.
					callMemo.callMeno().setMemoPath(myRecAudioFile.getPath(),
							false);

				}
				dismiss();
			}
		});

		CheckSDCard();
		StartRecord();
	}

	public void processRecorderIconBlinking() {
		AlphaAnimation alphaAnimation1 = new AlphaAnimation(0.5f, 1.0f);
		alphaAnimation1.setDuration(500);
		// -1 repeats forever and mode 2 reverses each pass, so the alpha swings from 0.5 to 1.0
		// and back every 500 ms.
		alphaAnimation1.setRepeatCount(-1);
		alphaAnimation1.setRepeatMode(2);
		RecorderIcon.setAnimation(alphaAnimation1);
		alphaAnimation1.start();
	}

	public void CheckSDCard() {
		// 檢查SD卡
		sdCardExit = Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);

		// The folder path is the cache root, then the admin login ID, "familyboard-thumbnail", the
		// board ID and "_Memo/_Record/". The folder is created even when storage is not mounted.
		String myRecAudioDirStr = SDCARD_PATH + BenQUser.getAdminLoginID()
				+ "/familyboard-thumbnail/" + BenQUser.getFamilyboardID()
				+ "/_Memo/_Record/";
		Log.d(TAG, "recordFilePath: " + myRecAudioDirStr);
		File myRecAudioDir = new File(myRecAudioDirStr);
		Log.d(TAG,
				"RecordFile.exists(): "
						+ (myRecAudioDir.exists() ? "true" : "false"));
		if (!myRecAudioDir.exists()) {
			myRecAudioDir.mkdirs();
		}

		// 如果SD卡存在則取得錄音目錄
		if (sdCardExit) {
			this.myRecAudioDir = myRecAudioDir;
		}
	}

	public void StartRecord() {
		// 開始錄音
		try {
			// 創建音訊檔
			Calendar c = Calendar.getInstance();
			int year = c.get(Calendar.YEAR);
			int month = c.get(Calendar.MONTH) + 1;
			int date = c.get(Calendar.DATE);
			// Year, month and day are joined without padding, so the prefix length varies; it is
			// always at least the three characters createTempFile requires.
			String fileName = "" + year + month + date;

			Log.d(TAG, "fileName: " + fileName);

			if (!sdCardExit) {
				Toast.makeText(context, "請插入 SD Card", Toast.LENGTH_LONG).show();
			}

            // createTempFile inserts a unique part between the date prefix and ".amr", so several
            // recordings on one day do not collide.
            myRecAudioFile = File.createTempFile(fileName,
                    ".amr", myRecAudioDir);

			mMediaRecorder = new MediaRecorder();
			mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);

			// 設定錄音輸出格式與編碼
			mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.DEFAULT);
			mMediaRecorder
					.setAudioEncoder(MediaRecorder.AudioEncoder.DEFAULT);

			mMediaRecorder.setOutputFile(myRecAudioFile.getAbsolutePath());
			mMediaRecorder.prepare();
			mMediaRecorder.start();
			isStopRecord = false;
			StartTime = System.currentTimeMillis();
			// Dropping any pending tick first means a repeated start never runs two timers.
			handler.removeCallbacks(updateTimer);
			handler.postDelayed(updateTimer, 1000);
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure, from file creation through start, leaves no recorder and a null file,
			// which the Stop handler checks.
			if (mMediaRecorder != null) {
				mMediaRecorder.release();
				mMediaRecorder = null;
			}
			myRecAudioFile = null;
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// 停止錄音
		if (mMediaRecorder != null) {
			// Ends a recording that Stop has not already ended and halts the timer, but this path
			// never reports the file to callMemo.
			if (!isStopRecord) {
				mMediaRecorder.stop();
				mMediaRecorder.release();
				mMediaRecorder = null;

				Log.d(TAG, "Record File Name: " + myRecAudioFile.getName());
				Log.d(TAG, "Record File Path: " + myRecAudioFile.getPath());

				isStopRecord = true;
				handler.removeCallbacks(updateTimer);

			}
		}
	}

	public File getMyRecAudioFile() {
		return myRecAudioFile;
	}

}

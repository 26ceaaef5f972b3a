/*
 * Plays a local audio file in a dialog, starting as soon as the dialog is created. onCreate binds
 * the views, then GoPlay loads the file into a MediaPlayer, starts it, and schedules updateTimer
 * to refresh the progress bar and elapsed label once per second. The play button toggles pause and
 * resume through the IsPaused and IsPlaying flags, and dismiss() reads the same flags to decide
 * whether stop() is needed. On completion the listener releases the player, resets the display and
 * dismisses the dialog.
 */
package com.BraroVex.FAMImobile.Message;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.BraroVex.FAMImobile.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class FamilyBoardMessageAudioPlayerDialog extends
		android.app.AlertDialog {

	private String TAG = FamilyBoardMessageAudioPlayerDialog.class.getSimpleName();
	private Context context;

	private String AttachPath = null;
	private MediaPlayer mMediaPlayer = null;

	private Button playIcon;
	private boolean IsPaused = false; // check isPaused condition
	private boolean IsPlaying = false; // check media is playing or not

	private TextView totalTimeText;
	private TextView alreadyRunTimeText;
	private int totalTime = 0;
	private int currentTime = 0;

	private ProgressBar mProgressBar;

	/**
	 * Created with no looper argument, so it binds to the looper of the thread that constructs the
	 * dialog, and updateTimer runs on that thread.
	 */
	private Handler handler = new Handler();
	
	protected FamilyBoardMessageAudioPlayerDialog(Context context,
			String AttachPath) {
		super(context);
		this.context = context;
		this.AttachPath = AttachPath;
		this.setCanceledOnTouchOutside(false);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.widget_message_audio_player);
		processView();
		// Must follow processView, because GoPlay writes to playIcon, totalTimeText and
		// mProgressBar.
		processControllers();
	}

	public void processView() {
		playIcon = (Button) findViewById(R.id.message_audio_player_play_icon);
		totalTimeText = (TextView) findViewById(R.id.message_audio_total_time);
		alreadyRunTimeText = (TextView) findViewById(R.id.message_audio_already_run);
		mProgressBar = (ProgressBar) findViewById(R.id.message_audio_progressbar);
	}

	public void processControllers() {
		GoPlay();
		playIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// If GoPlay failed or playback already completed, the player is null and clicks do
				// nothing.
				if (mMediaPlayer != null) {
					// Pausing does not remove updateTimer, so while paused it keeps posting every
					// second and shows the same position.
					if (!IsPaused) {
						mMediaPlayer.pause();
						IsPaused = true;
						IsPlaying = false;
						playIcon.setBackgroundResource(R.drawable.player_play_big);
						
					}else if (IsPaused) {
						mMediaPlayer.start();
						IsPaused = false;
						IsPlaying = true;
						playIcon.setBackgroundResource(R.drawable.player_pause);

					}
				}
			}
		});

	}

	@SuppressWarnings("unused")
	public void GoPlay() {
		mMediaPlayer = new MediaPlayer();
		try {
			File file = new File(AttachPath);
			FileInputStream Fis = new FileInputStream(file);
			try {
				// MediaPlayer keeps its own reference to the descriptor, so the stream can be
				// closed in finally as soon as setDataSource returns.
				mMediaPlayer.setDataSource(Fis.getFD());
			} finally {
				Fis.close();
			}
			// Synchronous prepare blocks until the file is ready; getDuration is only valid after
			// it.
			mMediaPlayer.prepare();

			// For a 125000 ms file the max is 124000, so the bar fills one second early, in line
			// with the elapsed label's added 1000 ms.
			mProgressBar.setMax(mMediaPlayer.getDuration() - 1000);
			mProgressBar.setProgress(0);

			totalTime = mMediaPlayer.getDuration();
			Log.d(TAG, "mMediaPlayer.getDuration(): "
					+ mMediaPlayer.getDuration());
			Log.d(TAG, "processTime(totalTime): " + processTime(totalTime));

			totalTimeText.setText(processTime(totalTime));

			mMediaPlayer.start();

			IsPlaying = true;
			// Removing first keeps at most one updateTimer chain pending; the first tick comes one
			// second after start.
			handler.removeCallbacks(updateTimer);
			handler.postDelayed(updateTimer, 1000);
			IsPaused = false;
			playIcon.setBackgroundResource(R.drawable.player_pause);

		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (!IsPlaying) {
			// Preparing or starting failed; an unprepared player must not reach pause() or stop().
			mMediaPlayer.release();
			mMediaPlayer = null;
			return;
		}
		// Only reached after a successful start, because the failure path above returns early.
		mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				try {
					mMediaPlayer.release();
					Log.d(TAG, "Stop!!");
					playIcon.setBackgroundResource(R.drawable.player_play);
					mMediaPlayer = null;
					IsPlaying = false;
					handler.removeCallbacks(updateTimer);
					mProgressBar.setProgress(0);
					alreadyRunTimeText.setText("00:00");
					
					// mMediaPlayer is already null here, so dismiss() skips its own player
					// cleanup.
					dismiss();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

	}

	private Runnable updateTimer = new Runnable() {
		public void run() {

			currentTime = mMediaPlayer.getCurrentPosition();
			mProgressBar.setProgress(currentTime);
			// Adds one second before formatting, so a position of 4300 ms shows 5300 / 1000 = 5,
			// i.e. "00:05".
			alreadyRunTimeText.setText(processTime(currentTime + 1000));
			handler.postDelayed(this, 1000); // 設定Delay的時間

		}
	};

	/**
	 * Truncates to whole seconds and never wraps into hours: 125999 ms gives 125 s, "02:05";
	 * 6000000 ms gives "100:00".
	 */
	private String processTime(int millionTime) {
		String second, minute;
		int totalSecond = millionTime / 1000;
		int Second = totalSecond % 60;
		int Minute = totalSecond / 60;

		if (Minute < 10) {
			minute = "0" + Minute;
		} else {
			minute = Long.toString(Minute);
		}
		if (Second < 10) {
			second = "0" + Second;
		} else {
			second = Long.toString(Second);
		}
		return minute + ":" + second;
	}

	@Override
	public void dismiss() {
		super.dismiss();
		if (mMediaPlayer != null) {
			// stop() is called only once playback has been started; removing the callback
			// afterwards stops run() from reading the nulled player.
			if (IsPlaying || IsPaused) {
				mMediaPlayer.stop();
			}
			mMediaPlayer.release();
			mMediaPlayer = null;
			IsPlaying = false;
			IsPaused = false;
			handler.removeCallbacks(updateTimer);
		}
	}
}

/*
 * An Android list adapter that builds the item views of an editable message board: one big view
 * for the centred record and small views for the others, with a list of decoded thumbnails kept in
 * step with the records. setCurrentViewList inflates the views and setPage decodes the thumbnails,
 * and both must run before getView, which only fills the prepared view at a position from that
 * record's map fields. setCurrentSelectView moves the centre, swapping big and small views and
 * reloading or downloading thumbnails through DownloadService. PlayAudio plays the current
 * record's audio attachment with a MediaPlayer, downloading it first when it is not cached, while
 * a repeating Runnable updates that item's progress bar and elapsed time each second.
 */
package com.BraroVex.FAMImobile.Message;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.BraroVex.FAMImobile.R;
import com.BraroVex.FAMImobile.api.ResultController;
import com.BraroVex.FAMImobile.api.service.DownloadService;
import com.BraroVex.FAMImobile.common.BenQUser;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

/**
 * 
 *         This adapter provides the item views of the editable family board message list
 * 
 */
public class FamilyBoardMessageContentEditAdapter extends BaseAdapter {

	private final String	TAG						= "FamilyBoardMessageContentEditAdapter";									// debug

	/**
	 * Used to inflate layouts, show the download progress dialog and start DownloadService.
	 */
	private Context			mContext;																									// activity
																																		// context
	private Resources		mResources;																									// get
																																		// context
																																		// resource
																																		// object
	private LayoutInflater	inflater;																									// xml
																																		// resource
																																		// inflater

	private final String	slash					= "/";																						// _slash
	/**
	 * Each size name is appended after a slash to a record's ThumbnailPath directory, so a small
	 * thumbnail is read from CacheDataPath + ThumbnailPath + "/184-96.jpg". The divisors 96/184
	 * and 342/606 in setChangeCenterContent match these two sizes.
	 */
	private final String	PicSize_s				= "184-96.jpg";																			// thumbnail
																																		// small
																																		// size
																																		// file
																																		// name
	private final String	PicSize_b				= "606-342.jpg";																			// thumbnail
																																		// big
																																		// size
																																		// file
																																		// name
	private BitmapFactory.Options	options;

	/**
	 * Held by reference from the caller, so getCount follows its size. Every entry is read through
	 * toString on keys such as ThumbnailPath, MimeTypeGroup, Attach, FileSize, MemoText, NickName,
	 * IDcolor and LastUpdateTime, so each of these keys must be present and non-null.
	 * CurrentListView and bitmapList are indexed by the same positions.
	 */
	private ArrayList<HashMap<String, Object>>	memo_list					= null;														// pass
																																		// famitag list
																																		// record
																																		// info
																																		// array
	private ArrayList<HashMap<Integer, View>>	CurrentListView				= null;														// current
																																		// item
																																		// content
																																		// view
																																		// info
																																		// array
	private ArrayList<Bitmap>					bitmapList					= null;														// all
																																		// record
																																		// thumbnail
																																		// collect
																																		// bitmap
																																		// array
	private HashMap<Integer, Bitmap>			BmpHash						= null;														// hash
																																		// map
																																		// pair
																																		// thumbnail
																																		// bitmap
	private ViewHolder						mViewHolder;																				// item
																																		// content
																																		// view
																																		// holder

	private ImageButton						btn_memo_left, btn_memo_right;																// gallery
																																		// were
																																		// left
																																		// slash,
																																		// right
																																		// slash
																																		// button
	private TextView						page_show;																					// thumbnail
																																		// page
																																		// number
	private String							downloadthumbnailPath		= null;
	/**
	 * Set by processDownloadRecord to the cache path of the record being fetched, and read again
	 * by its download handler when the download ends.
	 */
	private String							localPath					= null;														// download
																																		// file
																																		// local
																																		// path
	private ProgressDialog					mProgressDialog;																			// download
																																		// file
																																		// dialog
	private ResultController				controller;
	private Gallery							gallery;
	
	/**
	 * Only stored and returned by setFocus and getFocus in this class.
	 */
	private boolean							isFocus;																					// ico_view
																																		// on
																																		// item
																																		// selected
																																		// event
																																		// run
																																		// condition
	
	private SimpleDateFormat				dateformat					= new SimpleDateFormat("yyyy/MM/dd");

	/**
	 * Scratch reference to the most recently inflated item view; it is assigned just before the
	 * view is stored in CurrentListView.
	 */
	private View							CurrentView					= null;														// get
																																		// current
																																		// record
																																		// view

	private Drawable						drawable_bg;																				// get
																																		// textview
																																		// background
																																		// drawable
	// memo background color
	private int[]							colorArray					= new int[] { R.color.light_yellow, R.color.orange, R.color.red,
			R.color.fuchsia, R.color.tomato, R.color.medium_blue, R.color.dodger_blue, R.color.sky_blue, R.color.lawngreen,
			R.color.medium_aquamarine, R.color.violet, R.color.pink, R.color.green, R.color.tan, R.color.mdnight_blue, R.color.brown,
			R.color.dim_gray, R.color.light_gray, R.color.goldenrod, R.color.pale_green			};

	// memo textview background drawable
	private int[]							message_bg					= new int[] { R.drawable.light_yellow, R.drawable.orange, R.drawable.red,
			R.drawable.fuchsia, R.drawable.tomato, R.drawable.medium_blue, R.drawable.dodger_blue, R.drawable.sky_blue, R.drawable.lawngreen,
			R.drawable.medium_aquamarine, R.drawable.violet, R.drawable.pink, R.drawable.green, R.drawable.tan, R.drawable.mdnight_blue,
			R.drawable.brown, R.drawable.dim_gray, R.drawable.light_gray, R.drawable.goldenrod, R.drawable.pale_green						};

	// memo imageview background drawable

	private int[]						message_bgv							= new int[] { R.drawable.light_yellow_v, R.drawable.orange_v, R.drawable.red_v,
			R.drawable.fuchsia_v, R.drawable.tomato_v, R.drawable.medium_blue_v, R.drawable.dodger_blue_v, R.drawable.sky_blue_v, R.drawable.lawngreen_v,
			R.drawable.medium_aquamarine_v, R.drawable.violet_v, R.drawable.pink_v, R.drawable.green_v, R.drawable.tan_v,
			R.drawable.mdnight_blue_v, R.drawable.brown_v, R.drawable.dim_gray_v, R.drawable.light_gray_v, R.drawable.goldenrod_v, R.drawable.pale_green_v};

	/**
	 * Last player position in milliseconds, read by updateTimer.
	 */
	private int								currentTime;																				// run
																																		// time
	private int								totalTime;																					// total
																																		// play
																																		// time
	private String							PlayPath					= null;															// current
																																		// play
																																		// media
																																		// file
																																		// object
																																		// path

	private Long							StartTime;

	private int								playid;

	/**
	 * Together with mMediaPlayer being non-null, decides whether PlayAudio pauses or resumes.
	 * releasePlayer resets both flags to false.
	 */
	private boolean							IsPaused					= false;														// player
																																		// is
																																		// stop
																																		// condition

	private boolean							IsPlaying					= false;														// player
																																		// is
																																		// playing
																																		// condition

	private MediaPlayer						mMediaPlayer;																				// record
																																		// play
																																		// streaming
																																		// (stripe)
																																		// player

	private Handler							handler						= new Handler();											// main
																																		// thread
																																		// handler
																																		// object

	private Handler							playMusichandler			= new Handler();											// record
																																		// audio
																																		// handle
																																		// thread
																																		// connect
																																		// main
																																		// thread
																																		// queue
																																		// thread

	private Handler							thumbnail_handler;

	/**
	 * The cached audio file for the current record; the download handler plays this object once a
	 * fresh File on localPath (the same path) exists and is non-empty.
	 */
	private File file;
	public OnSelectedListener mOnSelectedListener;

	/**
	 * Posted on playMusichandler by showVideoPreview. Each run reads the player position, updates
	 * the progress bar and elapsed text of the view at CurrentPosition, then reposts itself one
	 * second later. It dereferences mMediaPlayer, so releasePlayer and onCompletion remove its
	 * callbacks when the player is dropped.
	 */
	private Runnable						updateTimer					= new Runnable() {
																		// run
																		// nonblock
																		// thread

																		// update
																		// play
																		// audio
																		// timer
																		// sign
																		// runing
																		// thread

																		public void run() {
																			// Position in milliseconds, on the same scale as the
																			// bar's max set from getDuration.
																			currentTime = mMediaPlayer.getCurrentPosition(); // get
																																// play
																																// audio
																																// play
																																// run
																																// time

																			mViewHolder.message_audio_progressbar = (ProgressBar)CurrentListView.get(CurrentPosition).get(CurrentPosition).findViewById(R.id.message_audio_progressbar);
																			// Adds 1000 ms, so the bar and the text lead the
																			// player by one second; at position 0 the text
																			// already reads processTime(1000) = "00:01".
																			mViewHolder.message_audio_progressbar.setProgress(currentTime+1000);
																			
																			Log.e(TAG,"有取得毫秒嗎？我需要知道那有取得的直是？"+currentTime);
																			// The views are looked up again on every tick
																			// because mViewHolder is replaced on each getView
																			// call and may by then point at another item.
																			mViewHolder.message_audio_already_run = (TextView)CurrentListView.get(CurrentPosition).get(CurrentPosition).findViewById(R.id.message_audio_already_run);
																			mViewHolder.message_audio_already_run.setText(processTime(currentTime+1000));
																			
																			Log.e(TAG,"應該是總秒數："+mMediaPlayer.getDuration());
																			
																			// The chain stops only when the position equals the
																			// duration exactly; otherwise it reposts every 1000
																			// ms. onCompletion also removes the callbacks when
																			// playback ends.
																			if (currentTime == mMediaPlayer.getDuration()) // play
																															// completed
																				playMusichandler
																						.removeCallbacks(updateTimer); // remove
																														// thread
																														// queue
																														// runing
																														// thread

																			else
																				playMusichandler.postDelayed(this, 1000); // postDelayed
																															// this
																															// runing
																															// thread
																															// to
																															// queue
																															// run

																		}
																	};																						// UpdateTimer=
																																		// runing

	private View		ContentView;

	/**
	 * Recycles every decoded thumbnail, empties the list and releases the player. bitmapList must
	 * already exist, so setPage must have run at least once; setPage must run again before
	 * getView, which reads bitmapList by position.
	 */
	public void ClearCache() { // vew release cache bitmap
		if (bitmapList.size() > 0) {
			for (int i = 0; i < bitmapList.size(); i++) {
				// Null entries come from text memos and thumbnails that are missing or still
				// downloading.
				if (bitmapList.get(i) != null)
					bitmapList.get(i).recycle();
			}
		}
		bitmapList.clear();
		
		mediaClear();
		
		// Requests a collection after the bitmaps are recycled and the player is released.
		System.gc();
	}

	/**
	 * Stops and releases the player and its timer, so the next PlayAudio goes through the cache
	 * or download path again.
	 */
	public void mediaClear() {
		// sign release vidoe
		if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
			// stop then reset return a playing player to the idle state before releasePlayer frees
			// it; a paused player only needs reset.
			mMediaPlayer.stop();
			mMediaPlayer.reset();
		} else if (mMediaPlayer != null && IsPaused)
			mMediaPlayer.reset();
		// Runs in every case, even with no player, so the timer and play flags are always cleared.
		releasePlayer();
	}

	// release the player, stop the timer and clear the play state
	private void releasePlayer() {
		// The timer is removed before release, so a pending tick never reads a released player.
		playMusichandler.removeCallbacks(updateTimer);
		if (mMediaPlayer != null) {
			mMediaPlayer.release();
			// A null player makes the next PlayAudio go through the cache or download path instead
			// of toggling pause.
			mMediaPlayer = null;
		}
		IsPaused = false;
		IsPlaying = false;
	}

	/**
	 * Keeps memoList by reference and registers thumbnail_handler with DownloadService as a static
	 * handler. The caller must still call setCurrentViewList and setPage before the list draws.
	 */
	public FamilyBoardMessageContentEditAdapter(Context context, ArrayList<HashMap<String, Object>> memoList) {
		super();

		mContext = context;

		inflater = LayoutInflater.from(mContext);

		mResources = mContext.getResources();

		// One Options object is shared by every decode in this adapter; each decode site sets the
		// inJustDecodeBounds and inSampleSize it needs, and any field it leaves alone keeps the
		// value from the previous decode.
		options = new BitmapFactory.Options();

		memo_list = memoList;

		// Handles DownloadService progress for thumbnail downloads; what == 2 marks a finished
		// thumbnail.
		thumbnail_handler = new Handler() {
			@Override
			public void handleMessage(final Message msg) {

				// Only what == 2 is handled; other messages go straight to the superclass.
				if (msg.what == 2) {

					Log.d(TAG, "DownloadListSiz :" + DownloadService.getDownloadListSize());
					// Acts only when the service's download list size is exactly one at the time
					// of the message.
					if (DownloadService.getDownloadListSize() == 1) {
						// The old bitmaps are copied before setPage clears bitmapList, then
						// recycled only after notifyDataSetChanged has rebound the views to the
						// new ones, so no view is left drawing a recycled bitmap.
						ArrayList<Bitmap> oldBitmaps = bitmapList != null ? new ArrayList<Bitmap>(bitmapList) : new ArrayList<Bitmap>();
						// currenPage, set through setPosition, chooses which record gets the big
						// thumbnail.
						setPage(currenPage);
						notifyDataSetChanged();
						for (Bitmap oldBitmap : oldBitmaps) {
							if (oldBitmap != null)
								oldBitmap.recycle();
						}
						// Unregisters the handler, so later thumbnail messages no longer reach
						// this adapter.
						DownloadService.setThumbnail_Service_Handler(null);
					}

				}

				super.handleMessage(msg);
			}
		};
		DownloadService.setThumbnail_Service_Handler(thumbnail_handler);
	}

	/**
	 * Sub item views.
	 */

	class ViewHolder {
		RelativeLayout message_bg; // background
																													// picture
		RelativeLayout contentViewLayout; // content
																													// layout
		ImageView message_view; // thumbnail
		TextView message_show_txt; // Text memo content show textview
		TextView message_show_content_txt; // Text
																							// memo
																							// content
																							// with
																							// file
																							// show
																							// textview
		ImageView play_button; // play button UI object

		/**
		 * Filled with the member colour parsed as "#ff" + IDcolor in getView.
		 */
		ImageView IDColor; // ID
																							// Color
		TextView user_share_info; // show
																			// family
																			// member
																			// name
		LinearLayout message_show_content_txt_layout; // message
																														// list
																														// Item
																														// UI
																														// object
																														// memo
																														// content
																														// Text and
																														// memo
																														// view
																														// Linear
																														// layout
		LinearLayout message_show_txt_layout; // message list item
																					// UI object memo content Text only Linear
																					// layout

		TextView message_audio_total_time; // audio
																												// recored
																												// total
																												// play
																												// time
		RelativeLayout rl_message_audio_progressbar;
		/**
		 * Its max is set to the duration in milliseconds, so progress values are milliseconds too.
		 */
		ProgressBar message_audio_progressbar; // audio
																													// recored
																													// play
																													// streaming
																													// (stripe)
																													// animator
																													// progressbar
		TextView message_audio_already_run; // audio
																													// recored
																													// play
																													// run
																													// time
		RelativeLayout message_audio_timer; // audio
																													// recored
																													// timer
																													// UI
																													// Relative
																													// layout
	}

	/**
	 * CurrentPosition selects both the record and its view in CurrentListView for PlayAudio,
	 * processDownloadRecord, updateTimer and onCompletion. Changing it during playback makes the
	 * timer update the newly chosen item's view.
	 */
	public void setCurrentPosition(int position) {
		Log.d(TAG, "setCurrentPosition :" + position);
		CurrentPosition = position;
	}

	private int	CurrentPosition;

	/**
	 * Rebuilds bitmapList with exactly one entry per record, aligned by index with memo_list. The
	 * record at page gets its big thumbnail; others get the small one, or null when MimeTypeGroup
	 * is empty. A missing or undecodable file also yields null, because decodeFile returns null
	 * then.
	 */
	public void setPage(int page) {
		Log.i(TAG, "setPage :" + page);

		if (bitmapList != null)
			bitmapList.clear();
		else
			bitmapList = new ArrayList<Bitmap>();

		// getCount is memo_list.size(), so bitmapList ends with the same size.
		for (int i1 = 0; i1 < getCount(); i1++) {

			String GET_MEMO_LIST_THUMBNAIL_LOCAL_PATH = BenQUser.CacheDataPath + memo_list.get(i1).get("ThumbnailPath").toString();
			String GET_MEMO_LIST_MIMITYPE_GROUP = memo_list.get(i1).get("MimeTypeGroup").toString();

			// Reset for every record because the previous iteration left inJustDecodeBounds false;
			// the first decode of each pair only reads bounds into outWidth and outHeight.
			options.inJustDecodeBounds = true;
			options.inSampleSize = 1;
			options.inPurgeable = true;
			options.inInputShareable = true;

			Bitmap mBitmap = null;

			File f = new File(GET_MEMO_LIST_THUMBNAIL_LOCAL_PATH);

			// The page record takes the big file whatever its MimeTypeGroup, so a text memo at
			// page tries the big file and gets null if it is absent.
			if (page == i1) {

				BitmapFactory.decodeFile(GET_MEMO_LIST_THUMBNAIL_LOCAL_PATH + slash + PicSize_b, options);
				options.inJustDecodeBounds = false;
				mBitmap = BitmapFactory.decodeFile(f.getAbsolutePath() + slash + PicSize_b, options);

			} else {

				if (GET_MEMO_LIST_MIMITYPE_GROUP.equals("")) {
					// text memo: no thumbnail
				} else {

					BitmapFactory.decodeFile(GET_MEMO_LIST_THUMBNAIL_LOCAL_PATH + slash + PicSize_s, options);
					options.inJustDecodeBounds = false;

					mBitmap = BitmapFactory.decodeFile(f.getAbsolutePath() + slash + PicSize_s, options);

				}
			}

			// Nulls are added too, to keep indexes aligned; getView reads
			// bitmapList.get(position).
			bitmapList.add(mBitmap);

		}

	}

	// play or pause the audio record of the current item, downloading it first if needed
	public void PlayAudio() {

		// Attach holds the cloud path of the audio file, which also names its local cache file
		// under CacheDataPath.
		PlayPath = memo_list.get(CurrentPosition).get("Attach").toString();

		Log.d(TAG, "showPlayerListener");
		Log.d(TAG, "CurrentPosition: " + CurrentPosition);
		Log.d(TAG, "PlayPath: " + PlayPath);

		// With a player, each call toggles it: playing to paused, paused to playing. Without one,
		// the file is loaded, from cache or after a download.
		if (mMediaPlayer != null) {

			mViewHolder.play_button = (ImageView) CurrentListView.get(CurrentPosition).get(CurrentPosition).findViewById(R.id.play_small);

			// The icon shows the action the next tap performs: the play icon while paused, the
			// pause icon while playing.
			if (!IsPaused) {
				mMediaPlayer.pause();
				IsPaused = true;
				IsPlaying = false;
				mViewHolder.play_button.setImageResource(R.drawable.player_play_big);
			} else if (IsPaused) {
				mMediaPlayer.start();
				IsPaused = false;
				IsPlaying = true;
				mViewHolder.play_button.setImageResource(R.drawable.player_pause);
			}

		} else if (mMediaPlayer == null) {
			Log.d(TAG, "mMediaPlayer==null go to download record~~");
			processDownloadRecord(PlayPath);
		}
	}

	/**
	 * The local path is CacheDataPath + CloudPath. A cached file plays at once; otherwise the
	 * download is queued, an indeterminate dialog is shown, a progress handler is registered and
	 * DownloadService is started.
	 */
	public void processDownloadRecord(String CloudPath) {

		localPath = BenQUser.CacheDataPath + CloudPath;
		file = new File(localPath);

		if (file.exists()) {

			showVideoPreview(file);

		} else {

			// FileSize is read from the record at CurrentPosition, so CloudPath must belong to
			// that same record.
			String FileSize = memo_list.get(CurrentPosition).get("FileSize").toString();
			DownloadService.addDownloadItem(CloudPath, localPath, FileSize, 1, BenQUser.getFamilyboardID());

			mProgressDialog = new ProgressDialog(mContext);
			mProgressDialog = ProgressDialog.show(mContext, "", mResources.getString(R.string.message_downloading_please_wait), true);

			// download progress handler, plays the record when the download is finished
			Handler temp = new Handler() {
				@Override
				public void handleMessage(Message msg) {

					// Any message other than 1 shows arg1 as a percentage, so arg1 = 42 reads "...
					// 42 %"; message 1 always shows 100.
					if (msg.what != 1) {
						mProgressDialog.setMessage(mResources.getString(R.string.message_downloading_please_wait) + "  " + String.valueOf(msg.arg1) + " %");
					} else {
						mProgressDialog.setMessage(mResources.getString(R.string.message_downloading_please_wait) + "  " + String.valueOf(100) + " %");
					}

					// The progress handler is unregistered when the download ends (1) or fails (2),
					// so only one record download can report to this adapter at a time.
					if (msg.what == 1 || msg.what == 2) {

						mProgressDialog.dismiss();
						DownloadService.setService_Handler(null);

						File f = new File(localPath);
						// The file must exist and be non-empty, so a failed or empty download only
						// logs and starts no player.
						if (f.exists() && f.length() > 0L) {
							showVideoPreview(file);
						} else {
							Log.d(TAG, "no File");
						}
					}

					super.handleMessage(msg);
				}
			};

			// Replaces whatever progress handler was registered with the service before.
			DownloadService.setService_Handler(temp);

			Intent intent = new Intent();
			intent.setClass(mContext, DownloadService.class);
			// The service is started only after the item is queued and the handler is set.
			mContext.startService(intent);
		}
	}

	/**
	 * Creates a player, sets its data source from the file descriptor, prepares it synchronously,
	 * sets the bar max and the total time from the duration, starts playback and the timer, and
	 * shows the pause icon. Any of the four caught exceptions releases the player, leaving
	 * mMediaPlayer null so the next PlayAudio tries again.
	 */
	public void showVideoPreview(File file) {

		if (file.exists()) {

			Log.d(TAG, "PlayPath: " + PlayPath);

			// Assigned without releasing a previous player; PlayAudio reaches this only when
			// mMediaPlayer is null.
			mMediaPlayer = new MediaPlayer();

			try {

				FileInputStream Fis = new FileInputStream(file);
				try {
					// The player keeps its own reference to the descriptor, so closing the stream
					// right after setDataSource returns is allowed.
					mMediaPlayer.setDataSource(Fis.getFD());
				} finally {
					Fis.close();
				}
				// Synchronous prepare on the calling thread; the duration is valid only after
				// this.
				mMediaPlayer.prepare();

				mViewHolder.message_audio_progressbar = (ProgressBar) CurrentListView.get(CurrentPosition).get(CurrentPosition).findViewById(R.id.message_audio_progressbar);
				mViewHolder.message_audio_progressbar.setMax(mMediaPlayer.getDuration());
				mViewHolder.message_audio_progressbar.setProgress(0);

				// For example, 75000 ms is shown as "01:15".
				totalTime = mMediaPlayer.getDuration();

				Log.e(TAG, "111  mMediaPlayer.getDuration(): " + mMediaPlayer.getDuration());
				Log.e(TAG, "222  processTime(totalTime): " + processTime(totalTime));

				mViewHolder.message_audio_total_time = (TextView) CurrentListView.get(CurrentPosition).get(CurrentPosition).findViewById(R.id.message_audio_total_time);
				mViewHolder.message_audio_total_time.setText(processTime(totalTime));

				mMediaPlayer.start();
				IsPlaying = true;

				// Removing before posting keeps at most one timer chain running.
				playMusichandler.removeCallbacks(updateTimer);
				playMusichandler.post(updateTimer);

				IsPaused = false;

				mViewHolder.play_button = (ImageView) CurrentListView.get(CurrentPosition).get(CurrentPosition).findViewById(R.id.play_small);
				mViewHolder.play_button.setImageResource(R.drawable.player_pause);

			} catch (IllegalArgumentException e1) {
				e1.printStackTrace();
				releasePlayer();
			} catch (SecurityException e1) {
				e1.printStackTrace();
				releasePlayer();
			} catch (IllegalStateException e1) {
				e1.printStackTrace();
				releasePlayer();
			} catch (IOException e1) {
				e1.printStackTrace();
				releasePlayer();
			}

			// reset the player UI when the record is finished
			if (mMediaPlayer != null)
			mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				// Releases the player, restores the play icon, zeroes the bar and the elapsed
				// text, and stops the timer. Setting mMediaPlayer to null makes the next PlayAudio
				// load the file again. Any exception from the view lookups is caught and printed.
				@Override
				public void onCompletion(MediaPlayer mp) {
					try {
						mMediaPlayer.release();
						Log.d(TAG, "Stop!!");

						mViewHolder.play_button = (ImageView) CurrentListView.get(CurrentPosition).get(CurrentPosition).findViewById(R.id.play_small);
						mViewHolder.play_button.setImageResource(R.drawable.player_play_big);

						mMediaPlayer = null;
						IsPlaying = false;

						playMusichandler.removeCallbacks(updateTimer);

						mViewHolder.message_audio_progressbar = (ProgressBar) CurrentListView.get(CurrentPosition).get(CurrentPosition).findViewById(R.id.message_audio_progressbar);
						mViewHolder.message_audio_progressbar.setProgress(0);

						mViewHolder.message_audio_already_run = (TextView) CurrentListView.get(CurrentPosition).get(CurrentPosition).findViewById(R.id.message_audio_already_run);
						mViewHolder.message_audio_already_run.setText("00:00");

					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		}
	}

	/**
	 * Discards all stored views and inflates a fresh one per record: the big layout at position,
	 * the small layout elsewhere. Each list entry is a one-key map keyed by its own index, so
	 * every lookup is CurrentListView.get(i).get(i). It must run again whenever memo_list changes
	 * size, because getView indexes by position.
	 */
	public void setCurrentViewList(int position) {

		if (CurrentListView != null) {
			CurrentListView.clear();
		} else {
			CurrentListView = new ArrayList<HashMap<Integer, View>>();
		}

		for (int i = 0; i < memo_list.size(); i++) {

			HashMap<Integer, View> CurrentViewHash = new HashMap<Integer, View>();

			if (position == i) {
				CurrentView = inflater.inflate(R.layout.widget_message_list_edit_item_big, null);
				final int BIG = 1;
				// Id 1 marks a big view and id 2 a small view, readable through getId.
				CurrentView.setId(BIG);
				CurrentViewHash.put(i, CurrentView);
			} else {
				CurrentView = inflater.inflate(R.layout.widget_message_list_edit_item_small, null);
				final int SMALL = 2;
				CurrentView.setId(SMALL);
				CurrentViewHash.put(i, CurrentView);
			}

			CurrentListView.add(CurrentViewHash);
		}

	}

	public interface OnSelectedListener {

		public void setSelect(View view, int position);
	}

	/**
	 * Centre index of the current window, updated through setSelectRange.
	 */
	private int selectPosition;

	/**
	 * Puts a freshly inflated big view at newCenter and a small view at oldCenter. For image
	 * records (MimeTypeGroup neither empty nor "audio"), it reloads the bitmap at the matching
	 * size, or starts a download and leaves a null entry.
	 */
	public void setChangeCenterContent(int oldCenter, int newCenter) {

		Log.d(TAG, "itemTo bitmapList size :" + bitmapList.size());
		Log.d(TAG, "itemTo memo_list size :" + memo_list.size());
		Log.d(TAG, "itemTo newCenter :" + newCenter);
		Log.d(TAG, "itemTo oldCenter :" + oldCenter);

		CurrentView = inflater.inflate(R.layout.widget_message_list_edit_item_big, null);
		final int BIG = 1;
		CurrentView.setId(BIG);

		// put on the one-key map replaces the stored view at that index.
		CurrentListView.get(newCenter).put(newCenter, CurrentView);

		if (!memo_list.get(newCenter).get("MimeTypeGroup").equals("") && !memo_list.get(newCenter).get("MimeTypeGroup").equals("audio")) {

			File BigMemoFile = new File(BenQUser.CacheDataPath + memo_list.get(newCenter).get("ThumbnailPath") + "/" + PicSize_b);

			// The big reload runs only when an entry already exists at newCenter; a null entry is
			// left as it is.
			if (bitmapList.get(newCenter) != null) {

				if (BigMemoFile.exists()) {

					// outHeight and outWidth are whatever the last decode through options left
					// there, not BigMemoFile's size. After a 96x184 small decode this gives 96/342
					// + 184/606 = 0, and BitmapFactory treats values below 1 as 1.
					options.inSampleSize = options.outHeight / 342 + options.outWidth / 606;
					options.inJustDecodeBounds = false;

					final Bitmap bmp = BitmapFactory.decodeFile(BigMemoFile.getAbsolutePath(), options);

					bitmapList.set(newCenter, bmp);

				} else {

					Log.i(TAG, BigMemoFile.getAbsolutePath() + " isn't exists!");

					if (!memo_list.get(newCenter).get("MimeTypeGroup").toString().equals("audio")) {

						// The old bitmap is recycled and the entry set to null, so getView shows
						// no image until a download refresh.
						if (bitmapList.get(newCenter) != null)
							bitmapList.get(newCenter).recycle();

						downloadPic(newCenter, PicSize_b);

						bitmapList.set(newCenter, null);
					}

				}

			}

		}

		// small image set

		CurrentView = inflater.inflate(R.layout.widget_message_list_edit_item_small, null);
		final int SMALL = 2;
		CurrentView.setId(SMALL);

		// Clamps oldCenter to the last stored index; for example, 7 with 6 views becomes 5.
		if (oldCenter >= CurrentListView.size()) {
			oldCenter = CurrentListView.size() - 1;

		}

		CurrentListView.get(oldCenter).put(oldCenter, CurrentView);

		if (!memo_list.get(oldCenter).get("MimeTypeGroup").equals("") && !memo_list.get(oldCenter).get("MimeTypeGroup").equals("audio")) {

			File SmallMemoFile = new File(BenQUser.CacheDataPath + memo_list.get(oldCenter).get("ThumbnailPath") + "/" + PicSize_s);

			if (SmallMemoFile.exists()) {

				// The bounds are read from this small file first, so a 184x96 file gives
				// max(96/96, 184/184) = 1.
				options.inSampleSize = 1;
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(SmallMemoFile.getAbsolutePath(), options);
				// A 368x192 file gives max(192/96, 368/184) = 2, decoding it at half size.
				options.inSampleSize = Math.max(options.outHeight / 96, options.outWidth / 184);
				options.inJustDecodeBounds = false;

				Bitmap bmp = BitmapFactory.decodeFile(SmallMemoFile.getAbsolutePath(), options);
				bitmapList.set(oldCenter, bmp);

			} else {

				Log.i(TAG, SmallMemoFile.getAbsolutePath() + " isn't exists!");
				if (bitmapList.get(oldCenter) != null)
					bitmapList.get(oldCenter).recycle();

				// The small thumbnail is fetched into the cache and the entry stays null until a
				// refresh.
				downloadPic(oldCenter, PicSize_s);

				bitmapList.set(oldCenter, null);

			}

		}

	}

	/**
	 * Sets a window of CurrentListTotalCount / 2 = 2 items on each side of position, clamped to
	 * [0, size - 1]. With 10 records, position 1 gives (0, 3) and position 9 gives (7, 9). Its
	 * result is always true, so it can be called inside a condition.
	 */
	public boolean setSelectRange(int position) {

		selectPosition = position;
		selectStart = selectPosition - (CurrentListTotalCount / 2);    
		if (selectStart < 0)
			selectStart = 0;

		selectEnd = selectPosition + (CurrentListTotalCount / 2);
		if (selectEnd >= memo_list.size())
			selectEnd = (memo_list.size() - 1);

		Log.d(TAG, "setSelectRange (" + selectStart + ", " + selectEnd + ")");

		return true;
	}

	public void setGallery(Gallery gallery) {
		this.gallery = gallery;
	}

	private int	selectStart;

	private int	selectEnd;

	// number of items kept around the selected center
	private int	CurrentListTotalCount	= 5;

	/**
	 * Moves the centre from selectPosition to position: it swaps the big and small views, drops
	 * bitmaps from BmpHash on the side being left, advances the window, then decodes or downloads
	 * small thumbnails on the side entered, and finally refreshes the list.
	 */
	public void setCurrentSelectView(int position) {

		boolean rangeSwitch = false;
		int start = 0;
		int end = 0;
		// For example, selectPosition 3 and position 5 give range 2, a forward move.
		int range = position - selectPosition; // 中心點的移動範圍 正數:往後 負數:往前 0:不動

		Log.d(TAG, "setCurrentSelectView :" + position);
		Log.i(TAG, "itemTo :" + range + " 舊的中心點 :" + selectPosition + " 新的中心點 :" + position);

		// A new empty map on each call, so it holds only bitmaps decoded during this call.
		BmpHash = new HashMap<Integer, Bitmap>();

		if (range > 0) {

			Log.i(TAG, "itemTo range = " + range);
			
			// Views are swapped using the old centre, before the window moves.
			setChangeCenterContent(selectPosition, position);

			// release bitmaps before the select range
			for (int i2 = 0; i2 < range; i2++) {

				// start walks back from the old selectStart; selectStart 1 with range 2 gives 1,
				// then 0.
				start = selectStart - i2;

				// Only image records at least two places behind the old centre are dropped.
				if (start >= 0 && (!memo_list.get(start).get("MimeTypeGroup").equals("") && !memo_list.get(start).get("MimeTypeGroup").equals("audio"))
						&& selectPosition - start >= CurrentListTotalCount / 2) {

					if (BmpHash.get(start) != null) {
						// vew release cache bitmap
						BmpHash.get(start).recycle();
					}

					BmpHash.remove(start);

					Log.i(TAG, "itemTo remove(" + start + ")");

				}
			}

			// select範圍更移
			Log.i(TAG, "selectEnd :" + selectEnd + " < memo_list.size()-1 :" + (memo_list.size() - 1));
			// The single & evaluates both sides, so setSelectRange(selectPosition += range) always
			// runs and moves the centre; only the loading loop depends on the old selectEnd being
			// below the last index.
			if (selectEnd < memo_list.size() - 1 & setSelectRange(selectPosition += range)) {

				for (int i2 = 0; i2 < range; i2++) {

					// end walks forward from the new selectEnd; with a new selectEnd of 7, range 2
					// and 9 records it visits 7 and 8, and breaks once end reaches the size.
					end = selectEnd + i2;

					if (end >= memo_list.size())
						break;

					if (!memo_list.get(end).get("MimeTypeGroup").equals("") && !memo_list.get(end).get("MimeTypeGroup").equals("audio")) {

						File tmpFile = new File(BenQUser.CacheDataPath + memo_list.get(end).get("ThumbnailPath") + "/" + PicSize_s);

						if (tmpFile.exists()) {

							// Decodes with whatever options state the previous decode left.
							Bitmap bmp = BitmapFactory.decodeFile(tmpFile.getAbsolutePath(), options);
							BmpHash.put(end, bmp);

						} else {
							Log.i(TAG, tmpFile.getAbsolutePath() + " isn't exists!");

							if (!memo_list.get(end).get("MimeTypeGroup").toString().equals("audio")) {
								downloadPic(end, PicSize_s);
								// Null marks a thumbnail whose download is in progress.
								BmpHash.put(end, null);
							}
						}

						Log.i(TAG, "itemTo add(" + end + ")");
					}
				}

			}

		} else if (range < 0) {

			Log.i(TAG, "itemTo range=" + range);
			
			setChangeCenterContent(selectPosition, position);

			// release bitmaps after the select range
			for (int i2 = 0; i2 < Math.abs(range); i2++) {

				end = selectEnd + i2;

				// memo_list.get(end) past the last index throws IndexOutOfBoundsException, which
				// is caught so the loop continues; end is recomputed at the top of each iteration.
				try {

					if ((!memo_list.get(end).get("MimeTypeGroup").equals("") && !memo_list.get(end).get("MimeTypeGroup").equals("audio"))
							&& end - selectPosition >= (CurrentListTotalCount / 2)) {

						if (BmpHash.get(end) != null) {
							// vew release cache bitmap
							BmpHash.get(end).recycle();
						}

						BmpHash.remove(end);

						Log.i(TAG, "itemTo remove(" + end + ")");

					}

				} catch (IndexOutOfBoundsException e) {
					end = selectEnd + i2 - 1;
				}
			}

			Log.i(TAG, "itemTo- remove for over");

			// Records whether the window started above 0 before the centre moves back.
			if (selectStart > 0)
				rangeSwitch = true;

			// The single & again makes setSelectRange run in every case, lowering the centre by
			// |range| before the loading loop is considered.
			if (setSelectRange(selectPosition -= Math.abs(range)) & rangeSwitch == true) {

				for (int i2 = 0; i2 < Math.abs(range); i2++) {

					// start walks back from the new selectStart and stops below 0.
					start = selectStart - i2;

					if (start < 0)
						break;

					if (!memo_list.get(start).get("MimeTypeGroup").equals("") && !memo_list.get(start).get("MimeTypeGroup").equals("audio")) {

						File tmpFile = new File(BenQUser.CacheDataPath + memo_list.get(start).get("ThumbnailPath") + "/" + PicSize_s);

						if (tmpFile.exists()) {

							Bitmap bmp = BitmapFactory.decodeFile(tmpFile.getAbsolutePath(), options);
							BmpHash.put(start, bmp);

						} else {

							if (!memo_list.get(start).get("MimeTypeGroup").toString().equals("audio")) {
								downloadPic(start, PicSize_s);
								BmpHash.put(start, null);
							}
						}

						Log.i(TAG, "itemTo add(" + start + ")");
					}
				}

			}

		}

		// Triggers getView for the visible items, which reads the swapped views and bitmapList.
		notifyDataSetChanged();
	}

	private int			Count				= 0;

	/**
	 * Returns true when the service's download list is empty. Otherwise it bumps Count and calls
	 * itself until Count reaches 10, then resets Count to 0. The nested results are not used, so
	 * the value returned reflects only the first check, and the checks run back to back without
	 * waiting.
	 */
	public boolean downloadSuccess() {

		if (DownloadService.getDownloadListSize() == 0) {

			return true;

		} else {
			Count++;
			if (Count < 10)
				downloadSuccess();
			else
				Count = 0;
		}

		return false;

	}

	/**
	 * Starts a DownLoadTask whose cloud path is ThumbnailPath/picSize and whose local path is
	 * CacheDataPath + ThumbnailPath/picSize.
	 */
	private void downloadPic(int position, String picSize) {

		Log.i(TAG, "--downloadPic--");

		DownLoadTask dTask = new DownLoadTask();
		dTask.execute(memo_list.get(position).get("ThumbnailPath") + "/" + picSize, BenQUser.CacheDataPath + memo_list.get(position).get("ThumbnailPath") + "/"
				+ picSize);

	}

	public void setFocus(boolean isFocus) {
		this.isFocus = isFocus;
	}

	public boolean getFocus() {
		return isFocus;
	}

	private int	currenPage;

	/**
	 * Stored for thumbnail_handler, which passes it to setPage.
	 */
	public void setPosition(int position) {
		currenPage = position;
	}

	@Override
	public int getCount() {
		return memo_list.size();
	}

	@Override
	public Object getItem(final int position) {
		return memo_list.get(position);
	}

	@Override
	public long getItemId(final int position) {
		return position;
	}

	/**
	 * convertView is not used; the view prepared for this position in CurrentListView is filled
	 * and returned. mViewHolder is replaced on every call and is also read by the playback code.
	 */
	@Override
	public View getView(final int position, final View convertView, final ViewGroup parent) {

		mViewHolder = new ViewHolder();
		// Requires setCurrentViewList to have run for the current number of records.
		ContentView = CurrentListView.get(position).get(position);

		mViewHolder.message_bg = (RelativeLayout) ContentView.findViewById(R.id.message_bg);
		mViewHolder.contentViewLayout = (RelativeLayout) ContentView.findViewById(R.id.contentViewLayout);
		mViewHolder.message_view = (ImageView) ContentView.findViewById(R.id.content_view);
		mViewHolder.message_show_txt = (TextView) ContentView.findViewById(R.id.message_show_txt);
		mViewHolder.message_show_content_txt = (TextView) ContentView.findViewById(R.id.message_show_content_txt);
		mViewHolder.play_button = (ImageView) ContentView.findViewById(R.id.play_small);
		mViewHolder.IDColor = (ImageView) ContentView.findViewById(R.id.id_color);
		mViewHolder.user_share_info = (TextView) ContentView.findViewById(R.id.user_share_info);
		mViewHolder.message_show_content_txt_layout = (LinearLayout) ContentView.findViewById(R.id.message_show_content_txt_layout);
		mViewHolder.message_show_txt_layout = (LinearLayout) ContentView.findViewById(R.id.message_show_txt_layout);
		
		mViewHolder.message_audio_total_time = (TextView) ContentView.findViewById(R.id.message_audio_total_time);
		mViewHolder.rl_message_audio_progressbar = (RelativeLayout)ContentView.findViewById(R.id.rl_message_audio_progressbar);
		mViewHolder.message_audio_progressbar = (ProgressBar) ContentView.findViewById(R.id.message_audio_progressbar);
		mViewHolder.message_audio_timer = (RelativeLayout) ContentView.findViewById(R.id.message_audio_timer);
		
		// ====================================每筆record各欄位屬性取得使用變數(開始)
		final String GET_MEMO_LIST_MEMO_TEXT = memo_list.get(position).get("MemoText").toString(); // 取得Text
																							// memo
																							// 內容
																							// 或
																							// 附Title
		final String GET_MEMO_LIST_ATTACH = memo_list.get(position).get("Attach").toString(); // 取得record附件
		final String GET_MEMO_LIST_NICKNAME = memo_list.get(position).get("NickName").toString();
		final String GET_MEMO_LIST_ID_COLOR = memo_list.get(position).get("IDcolor").toString(); // 取得成員
																									// IDColor
		final String GET_MEMO_LIST_MIMITYPE_GROUP = memo_list.get(position).get("MimeTypeGroup").toString(); // 取得附件
																												// MimeType群組
		final String GET_MEMO_LIST_LAST_UPDATE_TIME = memo_list.get(position).get("LastUpdateTime").toString(); // 取得最後更新時間
		
		memo_list.get(position).get("ThumbnailPath").toString(); // 縮圖存放路徑

		final Calendar cal = Calendar.getInstance();
		cal.setTime(new Date());
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		// LastUpdateTime is in seconds and multiplied by 1000 for Date; 86400 becomes 86400000 ms,
		// one day after the epoch, formatted as yyyy/MM/dd in the device time zone.
		final Long OrinalServerTime = Long.parseLong(GET_MEMO_LIST_LAST_UPDATE_TIME);

		final Date date = new Date(OrinalServerTime * 1000L);

		final String dateString = dateformat.format(date);
		// 成員姓名與上動日期

		mViewHolder.user_share_info.setText(GET_MEMO_LIST_NICKNAME + "\n" + dateString); 
		// IDcolor is expected as six hex digits; the "#ff" prefix makes it opaque, so "336699"
		// becomes #ff336699. Color.parseColor throws IllegalArgumentException on any other form.
		mViewHolder.IDColor.setBackgroundColor(Color.parseColor("#ff" + GET_MEMO_LIST_ID_COLOR));
		
		
		// 判断record附件是否为空
		if (!GET_MEMO_LIST_ATTACH.equals("")) {

			// Records with an attachment use the text-with-file layout instead of the text-only
			// one.
			mViewHolder.message_show_txt.setVisibility(View.GONE); // text_only_layout不显示
			mViewHolder.message_show_content_txt.setVisibility(View.VISIBLE); // text_file_layout显示
			
			mViewHolder.message_show_content_txt.setText(GET_MEMO_LIST_MEMO_TEXT); // 设置内容文字

			// 判断有显示thumbnail或显示视频帧数图示
			if (GET_MEMO_LIST_MIMITYPE_GROUP.equals("video")) {

				// The null check lets layouts without the audio timer skip it;
				// rl_message_audio_progressbar is assumed present whenever the timer is.
				if(mViewHolder.message_audio_timer !=null){
					mViewHolder.message_audio_timer.setVisibility(View.GONE);
					mViewHolder.rl_message_audio_progressbar.setVisibility(View.GONE);
				}
				mViewHolder.play_button.setVisibility(View.VISIBLE);
				// The bitmap can be null for a missing or downloading thumbnail, which leaves the
				// image empty.
				mViewHolder.message_view.setImageBitmap(bitmapList.get(position));

			} else if (GET_MEMO_LIST_MIMITYPE_GROUP.equals("audio")) {

				if(mViewHolder.message_audio_timer !=null){
					mViewHolder.message_audio_timer.setVisibility(View.VISIBLE);
					mViewHolder.rl_message_audio_progressbar.setVisibility(View.VISIBLE);
				}
				
				mViewHolder.play_button.setVisibility(View.VISIBLE);
				// Audio records show a fixed wave image instead of a thumbnail.
				mViewHolder.message_view.setImageResource(R.drawable.voice_wave); // 如果是audio，設置波型圖
																					// R.drawable.voice_wave

				Log.e(TAG,"ContentView.getId(): "+ContentView.getId());


			} else {
				if(mViewHolder.message_audio_timer !=null) {
					mViewHolder.message_audio_timer.setVisibility(View.GONE);
					mViewHolder.rl_message_audio_progressbar.setVisibility(View.GONE);
				}
				
				mViewHolder.play_button.setVisibility(View.GONE);
				mViewHolder.message_view.setImageBitmap(bitmapList.get(position));
			}
			
			mViewHolder.message_show_content_txt_layout.setVisibility(View.VISIBLE); // text_file_layout显示
			mViewHolder.message_show_txt_layout.setVisibility(View.GONE); 
			mViewHolder.contentViewLayout.setVisibility(View.VISIBLE);
		

		
			// Attachment records use the _v drawables, chosen by the uploader's colour.
			mViewHolder.message_bg.setBackgroundDrawable(setPicMemoBgColor(GET_MEMO_LIST_ID_COLOR));  // background顯示上傳者的color


		} else {

			
			mViewHolder.message_show_content_txt.setVisibility(View.GONE); // text_file_layout隐藏
			mViewHolder.message_show_txt.setVisibility(View.VISIBLE); // text_only_layout显示
			mViewHolder.message_show_txt.setText(GET_MEMO_LIST_MEMO_TEXT); // 设置内容文字
						
			mViewHolder.message_show_content_txt_layout.setVisibility(View.GONE); // text_file_layout隐藏
			mViewHolder.message_show_txt_layout.setVisibility(View.VISIBLE); 
			mViewHolder.play_button.setVisibility(View.GONE);
			mViewHolder.contentViewLayout.setVisibility(View.GONE);
		
		
			// Text-only records use the plain drawables for the same colour.
			mViewHolder.message_bg.setBackgroundDrawable(setTextMemoBgColor(GET_MEMO_LIST_ID_COLOR)); // background顯示上傳者的color
		}
		
		ContentView.setTag(mViewHolder);

		return ContentView;
	}

	// pass member's id color parse back ground drawable color
	public Drawable setTextMemoBgColor(String color) {

		for (int i = 0; i < colorArray.length; i++) {

			String colorString = mResources.getString(colorArray[i]);

			if (colorString.substring(3, colorString.length()).equals(color)) {

				drawable_bg = mResources.getDrawable(message_bg[i]);
				break;

			}
		}

		// With no match, the drawable from the previous successful call is returned, or null if
		// none has matched yet.
		return drawable_bg;

	}

	/**
	 * Same lookup as setTextMemoBgColor, but picks from message_bgv.
	 */
	public Drawable setPicMemoBgColor(String color) {

		for (int i = 0; i < colorArray.length; i++) {

			String colorString = mResources.getString(colorArray[i]);

			if (colorString.substring(3, colorString.length()).equals(color)) {

				drawable_bg = mResources.getDrawable(message_bgv[i]);
				break;

			}
		}

		return drawable_bg;

	}


	/**
	 * Async task for downloading a thumbnail from its cloud path to its local path.
	 */
	class DownLoadTask extends AsyncTask<String, String, Boolean> {

		/**
		 * Queues the thumbnail with type 2, starts DownloadService and returns downloadSuccess.
		 * That check runs immediately after the service is started.
		 */
		@Override
		protected Boolean doInBackground(String... params) {

			Boolean downloadsuccess = true;

			DownloadService.addDownloadItem("", params[0], params[1], "0", 2);

			Intent intent = new Intent();
			intent.setClass(mContext, DownloadService.class);
			mContext.startService(intent);

			downloadsuccess = downloadSuccess();

			return downloadsuccess;
		}

		@Override
		protected void onPostExecute(Boolean result) {

			super.onPostExecute(result);

			// Refreshes only when the download list was empty at that check; otherwise
			// thumbnail_handler's message drives the refresh.
			if (result) {

				notifyDataSetChanged();
			}

		}

	}

	public void setOnSelectedListener(OnSelectedListener listener) {
		this.mOnSelectedListener = listener;
	}

	// Time formate
	private String processTime(int millionTime) {

		// Truncates to whole seconds. 75000 ms gives 75 s, so Minute 1 and Second 15, shown as
		// "01:15". Minutes are not capped at 60, so 3725000 ms gives "62:05".
		int totalSecond = millionTime / 1000;
		int Second = totalSecond % 60;
		int Minute = (int) (totalSecond / 60);

		String minute = null;
		String second = null;
		// Values below 10 get a leading zero to keep two digits.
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

}

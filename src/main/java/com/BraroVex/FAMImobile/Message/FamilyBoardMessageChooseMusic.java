/*
 * Shows a full-screen dialog for browsing external storage, previewing an audio file and passing
 * the chosen file's path back to the caller. setView checks that storage is present and lists the
 * storage root. setListData and inflateListView then start a GetDataTask, which builds the grid
 * rows through audioPath off the UI thread and hides the loading overlay when it finishes. Tapping
 * a folder moves into it, tapping an audio file plays it and records setSDmusic, and Cancel or
 * Back moves up a level or closes the dialog. currentParent, root, load_path and sdDir together
 * describe the shown folder and must be changed together.
 */
package com.BraroVex.FAMImobile.Message;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.ParcelFileDescriptor;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.BraroVex.FAMImobile.Gallery.GalleryChooseMusicSet;
import com.BraroVex.FAMImobile.Gallery.GalleryMusicJumpPageDialog;
import com.BraroVex.FAMImobile.Gallery.Rotate3d;
import com.BraroVex.FAMImobile.R;
import com.BraroVex.FAMImobile.common.CenterToast;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FamilyBoardMessageChooseMusic extends Dialog {
	private final String TAG = "FamilyBoardMessageChooseMusic";
	/**
	 * These extensions are compared with lower-cased names in playMusicEvent, audioPath and
	 * getFolderFirstPic, so they must stay lower case.
	 */
	private final String MP3 = ".mp3";
	private final String M4A = ".m4a";
	private final String MID = ".mid";
	private final String WMA = ".wma";
	private final String WAV = ".wav";
	private final String AAC = ".aac";
	private final String OGG = ".ogg";
	private final String AMR = ".amr";
	private final String _3GPP = ".3gpp";
	private final String POINT = ".";
	private final String ANDROID = "android";
	private TextView tv_showtime;
	private TextView tv_showAlltime;
	/**
	 * The one player shared by item taps, the play/pause button, the seek bar, the progress
	 * runnable and dismiss, which resets it so a later showing can reuse it.
	 */
	private MediaPlayer mp = new MediaPlayer();
	private SeekBar br;
	private Cursor cursor;
	private BitmapFactory.Options opts;
	private File sdDir = null;
	private GridView musicItem;
	private RelativeLayout musicplayerlayout;
	private List<String> songs2 = new ArrayList<String>();
	private List<String> songs = new ArrayList<String>();
	private List<String> AllList = new ArrayList<String>();
	GalleryChooseMusicSet GCMSdialog;
	GalleryMusicJumpPageDialog GMJPdialog;
	private File root;
	private String load_path;
	private Button btnCancel;
	private Button btnOk;
	private Button btnMusicPlayer;
	private File[] currentFiles;
	private File[] currentFiles2;
	private TextView tv;
	private String[] _titles;
	private String[] _artists;
	private int[] _ids;
	private Long[] _album_id;
	private String[] _path;
	private String DIR;
	Runnable run;
	ProcessBarListener pb = new ProcessBarListener();
	private int mCenterX = 160;
	private int mCenterY = 0;
	private String path = Environment.getExternalStorageDirectory() + "";
	private Animation ani = new TranslateAnimation(500, -500, 0, 0);// 只能將顯示元件位移的Animation
	private Rotate3d leftAnimation = new Rotate3d(0, 90, 0, 0, mCenterX,
			mCenterY);
	private Rotate3d rightAnimation = new Rotate3d(-90, 0, 0, 0, mCenterX,
			mCenterY);
	/**
	 * The folder whose contents the grid shows; CancelEvent climbs from here.
	 */
	private File currentParent;// 當前路徑
	private RelativeLayout loading;
	private String musicItemkey;// 點選的檔名
	/**
	 * Holds the last bitmap that getArtworkFromFile decoded successfully.
	 */
	private static Bitmap mCachedBit = null;
	/**
	 * Appending an album id gives that album's art entry, e.g. album 7 becomes .../albumart/7.
	 */
	private static final Uri sArtworkUri = Uri
			.parse("content://media/external/audio/albumart");
	/**
	 * Filled by GetDataTask; playMusicEvent indexes it by grid position, and each map holds a
	 * drawable id under ICON and a name under FILENAME.
	 */
	private ArrayList<HashMap<String, Object>> listItems;// 存放文字、圖片資訊

	private Context mContext;

	private static File[] back;

	private FamilyBoardMessage.CallMemo callmemo;
	private FamilyBoardMessage.CallAddMemo calladdmemo;

	/**
	 * Full path of the last tapped audio file; OkEvent hands it over and dismiss clears it. Being
	 * static, it is shared by every instance.
	 */
	private static String setSDmusic = null;
	private String MusicPath = null;

	/**
	 * Ends with a slash, which CancelEvent strips off by dropping the last character before
	 * comparing with a canonical path.
	 */
	private final String SD_PATH = Environment.getExternalStorageDirectory()
			+ "/";
	String ICON = "icon";
	String FILENAME = "fileName";
	String slash = "/";

	/**
	 * This works in a field initializer because the Dialog constructor has already run when field
	 * initializers execute.
	 */
	private Resources resources = getContext().getResources();

	private List<File> setfodler = new ArrayList<File>();
	private List<File> setmusic = new ArrayList<File>();

	private String[] projection = new String[] {

	android.provider.MediaStore.Audio.Media.TITLE,
			android.provider.MediaStore.Audio.Media.DURATION,
			android.provider.MediaStore.Audio.Media.ARTIST,
			android.provider.MediaStore.Audio.Media._ID,
			android.provider.MediaStore.Audio.Media.DISPLAY_NAME,
			android.provider.MediaStore.Audio.Media.DATA,
			android.provider.MediaStore.Audio.Media.ALBUM_ID };

	/**
	 * True while the overlay is up; the Back key is then swallowed without action.
	 */
	private boolean isLoading = false;
	/**
	 * Tells a pause apart from a stop, so Play resumes without prepare and the progress runnable
	 * leaves a paused player alone.
	 */
	private boolean isPaused = false;

	public FamilyBoardMessageChooseMusic(Context context) {
		super(context, R.style.Dialog_Fullscreen);
		this.mContext = context;
	}

	public FamilyBoardMessageChooseMusic(Context context,
			FamilyBoardMessage.CallMemo callmemo,
			FamilyBoardMessage.CallAddMemo calladdmemo) {
		super(context, R.style.Dialog_Fullscreen);
		this.mContext = context;
		this.callmemo = callmemo;
		this.calladdmemo = calladdmemo;
	}

	/**
	 * Back is always consumed; unless loading, it acts as the Cancel button (moving up one folder
	 * or closing).
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		boolean result;

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (!isLoading)
				btnCancel.performClick();
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}

		return result;
	}

	/**
	 * Only finds views and wires buttons; setView needs these views, so it must be called after
	 * the dialog has been created or shown.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.widget_message_choose_music_dialog);

		btnMusicPlayer = (Button) findViewById(R.id.btn_player);
		musicItem = (GridView) findViewById(R.id.message_choosemusic_gridview);
		musicplayerlayout = (RelativeLayout) findViewById(R.id.message_choosemusic_musicplayer_layout);
		this.tv_showtime = (TextView) findViewById(R.id.message_choosemusic_runtime);
		br = (SeekBar) findViewById(R.id.message_choosemusic_preview_sb);
		tv_showAlltime = (TextView) findViewById(R.id.message_choosemusic_alltime);
		tv = (TextView) findViewById(R.id.tv_music_item);
		loading = (RelativeLayout) findViewById(R.id.choose_music_progressbar);
		btnCancel = (Button) findViewById(R.id.message_choosemusic_cancel_btn);
		btnOk = (Button) findViewById(R.id.Btn_message_choosemusic_Start);

		btnCancel.setOnClickListener(CancelEvent);
		btnOk.setOnClickListener(OkEvent);
		// Consuming every touch keeps the grid and buttons behind the overlay from reacting while
		// a listing loads.
		loading.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// 載入中時攔截所有觸控
				return true;
			}
		});

		btnMusicPlayer.setOnClickListener(btnMusicPlayerEvent);

	}

	/**
	 * Keeps the isLoading flag in step with the overlay; GetDataTask.onPostExecute is what clears
	 * it after a listing.
	 */
	private void loading(boolean isLoading) {
		this.isLoading = isLoading;
		if (isLoading) {
			loading.setVisibility(View.VISIBLE);
		} else {
			loading.setVisibility(View.GONE);
		}
	}

	public void setView() {
		// "removed" is the MEDIA_REMOVED state string; without storage the dialog cancels at once.
		if(Environment.getExternalStorageState().equals("removed")){
			CenterToast.makeText(mContext, mContext.getResources().getString(R.string.string_choose_music_nousb));
			cancel();
		}else{
			loading(true);
			// Resets navigation to the storage root each time the dialog is set up, so it always
			// opens at the top.
			this.load_path = SD_PATH;
			DIR = Environment.getExternalStorageDirectory().getPath();
			sdDir = new File(SD_PATH);
			root = new File(load_path);
			ani.setDuration(10000);
			ani.setRepeatCount(500);
			ani.setRepeatMode(Animation.RESTART);

			br.setOnSeekBarChangeListener(pb);
			musicItem.setOnItemClickListener(playMusicEvent);
			musicItem.setFocusable(true);
			// mp3read only fills name lists or hides the grid; the grid contents come from
			// setListData.
			mp3read(sdDir);
			setListData();
		}
	}

	View.OnClickListener CancelEvent = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			try {

				// Any open preview bar is hidden first, whichever branch follows.
				if (musicplayerlayout.getVisibility() == View.VISIBLE) {
					musicplayerlayout.setVisibility(View.GONE);
				}
				if (Environment.getExternalStorageState().equals("removed")) {
					cancel();
					System.gc();
				} else {
					Log.e(TAG, "1. DIR is:" + DIR);
					// At the storage root (DIR has no trailing slash) Cancel closes the dialog
					// rather than climbing higher.
					if (currentParent.getPath().equals(DIR)) {
						dismiss();// 目前路徑等於根目錄
					} else {
						// For SD_PATH this compares against the root without its trailing slash;
						// while unequal, Cancel moves up one level.
						if (!(currentParent.getCanonicalPath()
								.equals(load_path.substring(0,
										load_path.length() - 1)))) {
							// getParentFile gives null above the file-system root, and the
							// NullPointerException that follows closes the dialog.
							currentParent = currentParent.getParentFile();
							try {
								loading(true);
								currentFiles = currentParent.listFiles();
								Log.e(TAG, "1" + currentFiles);
								// sdDir, root and load_path all move to the parent's canonical
								// path so later taps build child paths from the new folder.
								sdDir = new File(currentParent
										.getCanonicalPath());
								Log.e(TAG,
										"2 currentParent.getCanonicalPath()111111:"
												+ currentParent
														.getCanonicalPath());
								root = new File(currentParent.getCanonicalPath());
								Log.e(TAG, "3" + String.valueOf(root));
								load_path = currentParent.getCanonicalPath();
								Log.e(TAG, "4" + load_path);
								inflateListView(currentFiles);
							} catch (NullPointerException e) {
								dismiss();
							}
						} else {
							if (currentParent.getCanonicalPath().equals("/mnt")) {
								CenterToast.makeText(
										mContext,
										mContext.getResources().getString(
												R.string.string_choose_music_usberror));
								cancel();
								System.gc();
							} else {
								dismiss();
							}
						}
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				// Playback stops whenever Cancel runs, even when it only moved up a folder.
				if (mp != null && mp.isPlaying()) {
					mp.stop();
				}
				System.gc();
			}

		}
	};

	/**
	 * setMemoPath must read setSDmusic before dismiss, because dismiss sets it to null.
	 */
	@SuppressLint("ParserError")
	View.OnClickListener OkEvent = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			
			loading(true);
			
			if (mp.isPlaying())
				mp.stop();
				
			// With no file tapped, only a toast is shown, and the dialog still closes.
			if(setSDmusic != null){
				callmemo.callMeno().setMemoPath(setSDmusic, false);
				// Also closes the music dialog held by the add-memo callback, so both layers close
				// together.
				calladdmemo.callMusic().dismiss();
			}else{
				String ChooseMusicNotSelectSongs = resources.getString(R.string.string_choose_music_not_select_songs);
				CenterToast.makeText(mContext, ChooseMusicNotSelectSongs);
			}
			System.gc();
			dismiss();
			
			loading(false);
		}

	};

	/**
	 * Any page request just redraws the current folder through a new GetDataTask.
	 */
	public GalleryMusicJumpPageDialog.SetMusicPage sp = new GalleryMusicJumpPageDialog.SetMusicPage() {
		@Override
		public void setMusicPage(int page) {
			inflateListView(currentFiles);
		}
	};

	/**
	 * Scans one level only. Names with an audio extension go to songs2, others and folders to
	 * AllList, then songs2 is appended, so AllList lists non-audio names first. Only ".wma" is
	 * matched case-insensitively here, e.g. "a.MP3" lands in AllList. An empty or unreadable
	 * folder hides the grid.
	 */
	private void mp3read(File f) {
		File[] file = f.listFiles();
		if (file != null && file.length > 0) {
			for (File ff : file) {
				if (ff.getName().endsWith(".mp3")
						|| ff.getName().toLowerCase().endsWith(".wma")
						|| ff.getName().endsWith(".mid")
						|| ff.getName().endsWith(".wav")
						|| ff.getName().endsWith(".m4a")
						|| ff.getName().endsWith(".aac")
						|| ff.getName().endsWith(".ogg")
						|| ff.getName().endsWith(".amr")
						|| ff.getName().endsWith(".3gpp")) {
					songs2.add(ff.getName());
				} else {
					AllList.add(ff.getName());// 非音樂檔或是資料夾檔名都會放進去

				}
			}
			AllList.addAll(songs2);
		} else {
			musicItem.setVisibility(View.GONE);
		}
	}

	/**
	 * Two lookups: the track's row gives its album_id (0 when no row matches), then that album's
	 * row gives the album_art path, or null when it has none.
	 */
	private String getAlbumArt(int trackId) {

		String mUriTrack = "content://media/external/audio/media/#";
		String[] projection = new String[] { "album_id" };
		String selection = "_id = ?";
		String[] selectionArgs = new String[] { Integer.toString(trackId) };
		Cursor cur = mContext.getContentResolver().query(
				Uri.parse(mUriTrack), projection, selection, selectionArgs,
				null);
		int album_id = 0;
		if (cur.getCount() > 0 && cur.getColumnCount() > 0) {
			cur.moveToNext();
			album_id = cur.getInt(0);
		}
		cur.close();
		cur = null;

		// A negative album id means no album, so the second query is skipped.
		if (album_id < 0) {
			return null;
		}

		String mUriAlbums = "content://media/external/audio/albums";

		String[] projection1 = new String[] { "album_art" };
		cur = mContext.getContentResolver().query(
				Uri.parse(mUriAlbums + "/" + Integer.toString(album_id)),
				projection1, null, null, null);
		String album_art = null;
		if (cur.getCount() > 0 && cur.getColumnCount() > 0) {
			cur.moveToNext();
			album_art = cur.getString(0);
		}
		cur.close();
		cur = null;
		return album_art;
	}

	/**
	 * Listens to the seek bar and also owns the Handler and Runnable that keep the time labels and
	 * bar in step with the player.
	 */
	class ProcessBarListener implements SeekBar.OnSeekBarChangeListener {
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {

			// Only user drags seek; progress set by the polling runnable must not loop back into
			// seekTo.
			if (fromUser == true) {
				mp.seekTo(progress);
				tv_showtime.setText(ShowTime(progress));
			}
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
		}

		Handler handler = new Handler();

		/**
		 * While playing, refreshes labels and bar and reposts itself every 100 ms. Once not
		 * playing it stops the player unless paused and removes pending posts, ending the loop.
		 * Exceptions from the player are swallowed.
		 */
		Runnable r = new Runnable() {
			@Override
			public void run() {
				if (mp != null) {
					try {

						if (mp.isPlaying()) {
							int CurrentPosition = mp.getCurrentPosition();
							tv_showtime.setText(ShowTime(CurrentPosition));

							tv_showAlltime.setText("/  "
									+ ShowTime(mp.getDuration()));

							int mMax = mp.getDuration();
							br.setMax(mMax);
							br.setProgress(CurrentPosition);
							handler.postDelayed(r, 100); // 每100ms更新一次

						} else {
							if (!isPaused)
								mp.stop();
							synchronized (r) {
								handler.removeCallbacks(r);
							}
							Log.i("MusicStop", "=");
						}
					} catch (Exception e) {

					}
				} else {
					Log.i("Music", "=null");
				}
			}
		};

		// 將毫秒轉為分:秒
		public String ShowTime(int time) {
			// Example: 3,725,000 ms gives 3725 s, 62 minutes, 1 hour, 5 seconds, then 2 minutes,
			// so "1:02:05"; 65,000 ms gives "01:05".
			time = time / 1000;
			int minute = time / 60;
			int hours = minute / 60;
			int second = time % 60;
			minute %= 60;
			if (hours > 0) {
				return String.format("%d:%02d:%02d", hours, minute, second);
			}
			return String.format("%02d:%02d", minute, second);
		}

		/**
		 * Posts the runnable at once; each start of playback calls this to begin polling.
		 */
		public void StrartbarUpdate() {
			handler.post(r);
		}
	}

	/**
	 * After a stop the player needs prepare before start; after a pause it resumes directly, which
	 * is why isPaused skips prepare.
	 */
	View.OnClickListener btnMusicPlayerEvent = new View.OnClickListener() {
		public void onClick(View v) {
			if (mp.isPlaying()) {
				mp.pause();
				isPaused = true;
				btnMusicPlayer.setBackgroundResource(R.drawable.player_pause);
			} else {
				try {

					if (!isPaused)
						mp.prepare();
					isPaused = false;
					mp.start();
					pb.StrartbarUpdate();
					btnMusicPlayer.setBackgroundResource(R.drawable.player_play);
				} catch (IllegalStateException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

		}
	};

	/**
	 * arg2 is the tapped grid position, which indexes listItems in the same order the adapter
	 * shows.
	 */
	private AdapterView.OnItemClickListener playMusicEvent = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			musicItemkey = (String) listItems.get(arg2).get(FILENAME);

			String lowerKey = musicItemkey.toLowerCase();
			if (lowerKey.endsWith(MP3) || lowerKey.endsWith(M4A)
					|| lowerKey.endsWith(MID) || lowerKey.endsWith(WMA) 
					|| lowerKey.endsWith(WAV) || lowerKey.endsWith(AAC)
					|| lowerKey.endsWith(OGG) || lowerKey.endsWith(AMR)
					|| lowerKey.endsWith(_3GPP)) {

					// Audio file: stop and reset the player, then load the file from sdDir joined
					// with the tapped name.
					musicplayerlayout.setVisibility(View.VISIBLE);
			
					if (mp != null) {
						mp.stop();
						try {
							mp.reset();
							File file = new File(sdDir + "/"+musicItemkey);
							// The stream is closed right after setDataSource, since the player no
							// longer needs it once that call returns.
							FileInputStream fis = new FileInputStream(file);
							try {
								mp.setDataSource(fis.getFD());
							} finally {
								fis.close();
							}
							// prepare is synchronous, so large files delay the UI thread until
							// decoding is ready.
							mp.prepare();
							mp.start();
							pb.StrartbarUpdate();
						} catch (IllegalArgumentException e) {
							e.printStackTrace();
						} catch (IllegalStateException e) {
							e.printStackTrace();
						} catch (IOException e) {
							Log.e(TAG, "IOException :" + e.getMessage());
							// Unreadable files only raise a toast; the path is still recorded
							// below.
							CenterToast.makeText(mContext, mContext.getResources().getString(R.string.music_error_change_next));
						}

					}
					
					// Recorded after the try, so a file that failed to play can still be chosen
					// with OK.
					setSDmusic = sdDir + "/" + musicItemkey;
					System.gc();
				
			} else {
				
				loading(true);
				
				// Folder: descend into it. With load_path "/storage/emulated/0/" and a tap on
				// "Music", sdDir becomes "/storage/emulated/0/Music", since File drops the doubled
				// slash.
				sdDir = new File(load_path, "/" + musicItemkey);
				MusicPath = "/" + musicItemkey;
				root = new File(root, musicItemkey);
				load_path = sdDir.toString();
				root = new File(load_path);
				setListData();
			}

		}

	};

	/**
	 * Points currentParent at root and lists it; an unreadable folder (null listing) shows a toast
	 * and closes the dialog.
	 */
	private void setListData() {
		currentParent = root;
		Log.e(TAG, "root=" + root);
		currentFiles = root.listFiles();
		Log.e(TAG, "出現的檔案："+currentFiles);
		if (currentFiles != null) {
			inflateListView(currentFiles);
		} else {
			CenterToast.makeText(mContext, "No music");
			dismiss();
		}
	}

	/**
	 * doInBackground rebuilds rows from the root field, not from the files passed in, so root must
	 * be set before execute. It clears setfodler and setmusic first.
	 */
	class GetDataTask extends AsyncTask<File[], Void, SimpleAdapter> {
		@Override
		protected SimpleAdapter doInBackground(File[]... params) {
			if (setfodler != null) {
				setfodler.clear();
				Log.v("setfodler.clear()", "=" + String.valueOf(setfodler));
			}
			if (setmusic != null) {
				setmusic.clear();
				Log.v("setmusic.clear()", "=" + String.valueOf(setmusic));
			}
			listItems = audioPath(root);
			SimpleAdapter simpleAdapter = new SimpleAdapter(mContext,
					listItems, R.layout.widget_gallery_choosemusic_item,
					new String[] { ICON, FILENAME }, new int[] {
							R.id.sbv_music, R.id.tv_music_item });
			// Integer data on an ImageView becomes a drawable resource; returning false leaves
			// other views, such as the name TextView, to SimpleAdapter's default binding.
			simpleAdapter.setViewBinder(new SimpleAdapter.ViewBinder() {
				@Override
				public boolean setViewValue(View view, Object data,
						String textRepresentation) {
					boolean result = false;
					if ((view instanceof ImageView) && (data instanceof Integer)) {
						ImageView iv = (ImageView) view;
						iv.setImageResource((Integer) data);
						result = true;
					}
					return result;
				}
			});
			return simpleAdapter;
		}

		/**
		 * Runs on the UI thread, where swapping the adapter and hiding the overlay are allowed.
		 */
		@Override
		protected void onPostExecute(SimpleAdapter simpleAdapter) {
			super.onPostExecute(simpleAdapter);
			musicItem.setAdapter(simpleAdapter);
			loading(false);
		}

	}

	/**
	 * An AsyncTask can execute only once, so each listing creates a new task.
	 */
	public void inflateListView(File[] files) {
		GetDataTask mGetDataTask = new GetDataTask();
		mGetDataTask.execute(files);
	}

	/**
	 * A negative album id tries the song's own art, then the default if allowed. Otherwise album
	 * art is decoded in two passes, bounds first, then pixels at a sample size aimed at 175 px. A
	 * missing album entry falls back to getArtworkFromFile and then to the default.
	 */
	public static Bitmap getArtwork(Context context, long song_id,
			long album_id, boolean allowdefault) {
		if (album_id < 0) {
			if (song_id >= 0) {
				Bitmap bm = getArtworkFromFile(context, song_id, -1);
				if (bm != null) {
					return bm;
				}
			}
			if (allowdefault) {
				return getDefaultArtwork(context);
			}
			return null;
		}
		ContentResolver res = context.getContentResolver();
		Uri uri = ContentUris.withAppendedId(sArtworkUri, album_id); // 表示content路徑;
		if (uri != null) {
			InputStream in = null;
			try {
				in = res.openInputStream(uri);
				BitmapFactory.Options options = new BitmapFactory.Options();

				// This value is overwritten once the bounds pass gives the real size.
				options.inSampleSize = 4;
				// 只進行大小判斷
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeStream(in, null, options);
				// 調整大小為目標大小
				options.inSampleSize = computeSampleSize(options, 175);

				options.inJustDecodeBounds = false;
				options.inDither = false;
				options.inPreferredConfig = Bitmap.Config.ARGB_4444;
				// The bounds pass used up the stream, so it is closed and reopened before the real
				// decode.
				try {
					in.close();
				} catch (IOException ex) {
				}
				in = res.openInputStream(uri);
				return BitmapFactory.decodeStream(in, null, options);
			} catch (FileNotFoundException ex) {
				Bitmap bm = getArtworkFromFile(context, song_id, album_id);
				if (bm != null) {
					// A bitmap without a known config is copied to ARGB_4444; if the copy fails,
					// the default is used when allowed.
					if (bm.getConfig() == null) {
						bm = bm.copy(Bitmap.Config.ARGB_4444, false);
						if (bm == null && allowdefault) {
							return getDefaultArtwork(context);
						}
					}
				} else if (allowdefault) {
					bm = getDefaultArtwork(context);
				}
				return bm;
			} finally {
				try {
					if (in != null) {
						in.close();
					}
				} catch (IOException ex) {
				}
			}
		}

		return null;
	}

	/**
	 * Throws when both ids are negative. Song-only art comes from the song's albumart entry, else
	 * from the album entry. It decodes twice through one descriptor, bounds and then pixels, and
	 * returns null when the entry is missing.
	 */
	private static Bitmap getArtworkFromFile(Context context, long songid,
			long albumid) {
		Bitmap bm = null;

		if (albumid < 0 && songid < 0) {
			throw new IllegalArgumentException(
					"Must specify an album or a song id");
		}

		ParcelFileDescriptor pfd = null;
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			FileDescriptor fd = null;
			if (albumid < 0) {
				Uri uri = Uri.parse("content://media/external/audio/media/"
						+ songid + "/albumart");
				pfd = context.getContentResolver()
						.openFileDescriptor(uri, "r");
				if (pfd != null) {
					fd = pfd.getFileDescriptor();
				}
			} else {
				Uri uri = ContentUris.withAppendedId(sArtworkUri, albumid);
				pfd = context.getContentResolver()
						.openFileDescriptor(uri, "r");
				if (pfd != null) {
					fd = pfd.getFileDescriptor();
				}
			}

			// Overwritten by computeSampleSize after the bounds pass.
			options.inSampleSize = 10;
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFileDescriptor(fd, null, options);

			options.inSampleSize = computeSampleSize(options, 175);
			options.inJustDecodeBounds = false;
			options.inDither = false;
			options.inPreferredConfig = Bitmap.Config.ARGB_4444;
			bm = BitmapFactory.decodeFileDescriptor(fd, null, options);

		} catch (FileNotFoundException ex) {

		} finally {
			try {
				if (pfd != null) {
					pfd.close();
				}
			} catch (IOException ex) {
			}
		}
		if (bm != null) {
			mCachedBit = bm;
		}
		return bm;
	}

	/**
	 * Decodes the bundled cd drawable as ARGB_4444 to match the other artwork paths.
	 */
	private static Bitmap getDefaultArtwork(Context context) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inPreferredConfig = Bitmap.Config.ARGB_4444;
		return BitmapFactory.decodeStream(
				context.getResources().openRawResource(R.drawable.cd), null,
				opts);
	}

	/**
	 * Picks the largest sample size that keeps both sides near or above target. Example: 800x600
	 * at 175 gives 4 and 3, so 4; 800/4 = 200 stays, 600/4 = 150 is below 175, so 3 is returned.
	 * Images smaller than target return 1.
	 */
	static int computeSampleSize(BitmapFactory.Options options, int target) {
		int w = options.outWidth;
		int h = options.outHeight;
		int candidateW = w / target;
		int candidateH = h / target;
		int candidate = Math.max(candidateW, candidateH);

		if (candidate == 0) {
			return 1;
		}

		if (candidate > 1) {
			if ((w > target) && (w / candidate) < target) {
				candidate -= 1;
			}
		}

		if (candidate > 1) {
			if ((h > target) && (h / candidate) < target) {
				candidate -= 1;
			}
		}

		return candidate;
	}

	/**
	 * Cancel, OK and failed listings all end here, so the player is always stopped and reset and
	 * the static selection cleared before the next showing.
	 */
	@Override
	public void dismiss() {
		if (mp.isPlaying()) {
			mp.stop();
		}
		musicplayerlayout.setVisibility(View.GONE);
		mp.reset();
		back = null;
		setSDmusic = null;
		super.dismiss();
	}

	/**
	 * Sets both rotations to 300 ms holding their final frame; it starts neither animation.
	 */
	public void rightMoveHandle(Bitmap bmp) {
		leftAnimation.setFillAfter(true);
		leftAnimation.setDuration(300);

		rightAnimation.setFillAfter(true);
		rightAnimation.setDuration(300);

		System.gc();

	}

	/**
	 * Builds one row per audio file (cd icon) and one per folder that holds audio somewhere below
	 * (folder icon), in listFiles order, unsorted.
	 */
	private ArrayList<HashMap<String, Object>> audioPath(File file) {
		// 生成圖片與檔名資訊
		Log.i(TAG, "load paht");
		ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();

		File[] files = file.listFiles();
		if (files != null) {

			for (File f : files) {

				// Files, hidden entries and a folder named "android" in any case go this way, so
				// the latter two never appear as folders.
				if (!f.isDirectory() || f.getName().startsWith(".")
						|| f.getName().toLowerCase().equals(ANDROID)) {
					if (f.getName().toLowerCase().endsWith(MP3)
							|| f.getName().toLowerCase().endsWith(M4A)
							|| f.getName().toLowerCase().endsWith(MID)
							|| f.getName().toLowerCase().endsWith(WMA)
							|| f.getName().toLowerCase().endsWith(WAV)
							|| f.getName().toLowerCase().endsWith(AAC)
							|| f.getName().toLowerCase().endsWith(OGG)
							|| f.getName().toLowerCase().endsWith(AMR)
							|| f.getName().toLowerCase().endsWith(_3GPP)) {

						// Hidden files such as ".a.mp3" are skipped even with an audio extension.
						if (!f.getName().startsWith(".")) {
							HashMap<String, Object> maps = new HashMap<String, Object>();
							maps.put(ICON, R.drawable.cd);
							maps.put(FILENAME, f.getName());
							list.add(maps);
						}
					}
				} else {
					// 將資料夾檔傳入判斷式內

					if (getFolderFirstPic(f)) {
						HashMap<String, Object> maps = new HashMap<String, Object>();

						maps.put(ICON, R.drawable.cd_folder);
						maps.put(FILENAME, f.getName());
						list.add(maps);
					}
				}
			}
			return list;
		}
		return list;
	}

	/**
	 * Depth-first search that returns true at the first non-hidden audio file anywhere below the
	 * folder. Hidden folders are not entered, and a folder with no audio is walked completely,
	 * which is why it runs inside GetDataTask.
	 */
	private boolean getFolderFirstPic(File folder) {
		if (folder != null && folder.exists()) {
			File[] fileList = folder.listFiles();
			if (fileList != null && fileList.length > 0) {
				File[] files = folder.listFiles();
				for (File f : files) {
					if (!f.isDirectory() || f.getName().startsWith(".")) {
						// 如果是音樂檔則回傳 true
						if (f.getName().toLowerCase().endsWith(MP3)
								|| f.getName().toLowerCase().endsWith(M4A)
								|| f.getName().toLowerCase().endsWith(MID)
								|| f.getName().toLowerCase().endsWith(WMA)
								|| f.getName().toLowerCase().endsWith(WAV)
								|| f.getName().toLowerCase().endsWith(AAC)
								|| f.getName().toLowerCase().endsWith(OGG)
								|| f.getName().toLowerCase().endsWith(AMR)
								|| f.getName().toLowerCase().endsWith(_3GPP)) {

							if (!f.getName().startsWith(".")) {
								return true;
							}
						}
					} else if (getFolderFirstPic(f)) {
						return true;
					}
				}
			}
		}
		return false;

	}

}

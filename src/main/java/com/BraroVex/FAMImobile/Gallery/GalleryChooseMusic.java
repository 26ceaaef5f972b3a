/*
 * A dialog that browses folders on external storage ten entries per page, plays a preview of a
 * tapped audio file with a seek bar and album art, and stores the chosen file's path under
 * "SDMusic" in the "slideshowSetting" preferences. onCreate checks storage and calls setView,
 * which binds views and calls setListData; setListData lists root, and inflateListView builds the
 * grid page picked by the static nowNumber. Tapping a folder moves root and sdDir down and
 * reloads; tapping an audio file plays it through the shared MediaPlayer while ProcessBarListener
 * polls it every 100 ms. Cancel steps up one folder and OK saves setSDmusic, both then opening
 * GalleryChooseMusicSet. nowNumber, callback and setSDmusic are static, so they carry over to
 * later dialog instances.
 */
package com.BraroVex.FAMImobile.Gallery;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;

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
import java.util.Map;
import java.util.regex.Pattern;

public class GalleryChooseMusic extends AlertDialog {
	private static final String TAG = "GalleryChooseMusic";

	private TextView tv_showMusicName;
	private ImageView img_show_pics;
	private SeekBar br;
	private TextView tv_showtime;
	private TextView tv_showAlltime;

	private GridView musicItem;
	private Context mContext;
	/**
	 * One player serves the item click, the progress runnable, OK and dismiss; dismiss releases
	 * it, so it must not be reused after the dialog closes.
	 */
	private MediaPlayer mp = new MediaPlayer();

	/**
	 * Folder used to build the path of a tapped audio file; folder taps move it down and cancel
	 * moves it up, separately from root.
	 */
	private File sdDir = null;
	/**
	 * Filled by mp3read: non-audio names go into AllList first and audio names are collected here
	 * and appended after them; neither list is cleared, so each call appends again.
	 */
	private List<String> songs2 = new ArrayList<String>();
	private List<String> AllList = new ArrayList<String>();

	ProcessBarListener pb = new ProcessBarListener();

	/**
	 * Slides the song-name text from x +500 to x -500; setView gives it a 10 s duration and 500
	 * restarts.
	 */
	private Animation ani = new TranslateAnimation(500, -500, 0, 0);

	private int mCenterX = 160;
	private int mCenterY = 0;
	/**
	 * Both rotations pivot on (mCenterX, mCenterY), that is 160 px across and 0 down; only
	 * rightAnimation is started, in rightMoveHandle.
	 */
	private Rotate3d leftAnimation = new Rotate3d(0f, +90f, 0, 0, mCenterX, mCenterY);
	private Rotate3d rightAnimation = new Rotate3d(-90f, 0, 0, 0, mCenterX, mCenterY);
	private String MusicPath = null;

	private ImageButton btnCancel;
	private ImageButton btnUp;
	private ImageButton btnDown;
	private Button btnOk;

	private TextView pageNow;
	private TextView pageTotal;

	/**
	 * Entries per grid page; the page count and the index of every shown entry are derived from
	 * it.
	 */
	private final int SHOW_SIZE = 10;

	/**
	 * The folder whose listing is in currentFiles; setListData sets it to root and cancel walks it
	 * up toward the storage root.
	 */
	private File currentParent;
	private File[] currentFiles;
	private List<Map<String, Object>> listItems;

	private File root;

	private SharedPreferences.Editor editor;

	/**
	 * Zero-based page index, static so it survives into the next dialog; it is reset to 0 whenever
	 * a folder is entered.
	 */
	public static int nowNumber = 0;

	/**
	 * This is set to 1 by the back button. The next folder click then rebuilds root from the
	 * folder shown after the back step and sets it back to 0.
	 */
	private static int callback = 0;

	private TextView tv;
	/**
	 * Parallel arrays sized to the MediaStore audio row count; each audio entry on a page
	 * reallocates and refills them.
	 */
	private Long _album_id[];
	private int _ids[];
	private String _titles[];
	private String _path[];
	private String _artists[];

	private static final Uri sArtworkUri = Uri
			.parse("content://media/external/audio/albumart");
	/**
	 * Holds the last non-null bitmap produced by getArtworkFromFile.
	 */
	private static Bitmap mCachedBit = null;
	private TextView tv_nodata;

	public GalleryChooseMusic(Context context) {
		super(context);
		mContext = context;
	}

	/***************************************************************************
	 * first setting method when creating
	 **************************************************************************/
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.layout_family_board_choosemusic_dialog);

		btnCancel = (ImageButton) findViewById(R.id.choosemusic_cancel_btn);
		btnOk = (Button) findViewById(R.id.Btn_choosemusic_Start);
		btnCancel.setOnClickListener(CancelEvent);
		btnOk.setOnClickListener(OkEvent);
		getWindow();
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		// A dim amount of 1.0 together with FLAG_DIM_BEHIND fully darkens whatever lies behind the
		// dialog.
		lp.dimAmount = 1.0f;
		this.getWindow().setAttributes(lp);
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		// With the storage removed the dialog shows a toast and cancels before setView runs, so
		// none of the list views or listeners get bound.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_REMOVED)) {
			CenterToast.makeText(this.mContext, this.mContext
					.getResources().getString(R.string.string_choose_music_nousb));
			this.cancel();
		} else {
			setView();
		}
	}

	/***************************************************************************
	 * bind views and listeners, then load the file list
	 **************************************************************************/
	public void setView() {
		musicItem = (GridView) findViewById(R.id.choosemusic_gridview);
		btnUp = (ImageButton) findViewById(R.id.choosemusic_page_btn_up);
		btnDown = (ImageButton) findViewById(R.id.choosemusic_page_btn_down);
		tv_showtime = (TextView) findViewById(R.id.choosemusic_runtime);
		br = (SeekBar) findViewById(R.id.choosemusic_preview_sb);
		tv_showAlltime = (TextView) findViewById(R.id.choosemusic_alltime);
		tv_showMusicName = (TextView) findViewById(R.id.choosemusic_preview_name);
		tv_nodata = (TextView) findViewById(R.id.tv_no_data);
		img_show_pics = (ImageView) findViewById(R.id.choosemusic_preview);

		tv = (TextView) findViewById(R.id.tv_music_item);

		sdDir = new File(Environment.getExternalStorageDirectory(), "");

		btnUp.setOnClickListener(pageUpEvent);
		btnDown.setOnClickListener(pageDownEvent);
		
		// mutate gives each button its own drawable state, so the alpha changes in inflateListView
		// stay off other views that share the same background.
		btnUp.getBackground().mutate();
		btnDown.getBackground().mutate();

		pageNow = (TextView) findViewById(R.id.choosemusic_page);

		pageTotal = (TextView) findViewById(R.id.choosemusic_all_page_count);

		SharedPreferences SSS = mContext.getSharedPreferences(
				"slideshowSetting", Context.MODE_PRIVATE);
		editor = SSS.edit();
		// root drives the grid listing and currentParent, while sdDir drives the path used for
		// playback; folder taps and cancel update both.
		root = new File("/mnt/sdcard/");

		ani.setDuration(10000);
		ani.setRepeatCount(500);
		ani.setRepeatMode(Animation.RESTART);

		br.setOnSeekBarChangeListener(pb);
		musicItem.setOnItemClickListener(playMusicEvent);
		musicItem.setFocusable(true);

		// mp3read on an empty or unreadable folder shows the no-data text and hides the grid.
		mp3read(sdDir);

		setListData();
	}

	/***************************************************************************
	 * read the folder's file names, music files last; show the no-data text
	 * when the folder is empty
	 **************************************************************************/
	private void mp3read(File f) {
		File[] file = f.listFiles();

		// listFiles returns null for a missing or unreadable folder, so null and an empty array
		// both count as no data.
		if (null == file || file.length <= 0) {
			tv_nodata.setVisibility(View.VISIBLE);
			musicItem.setVisibility(View.GONE);
		} else {
			for (File ff : file) {
				// The extension test is case-sensitive, so a name ending in ".MP3" is filed with
				// the non-audio names.
				if (ff.getName().endsWith(".mp3")
						|| ff.getName().endsWith(".wma")
						|| ff.getName().endsWith(".mid")
						|| ff.getName().endsWith(".wav")
						|| ff.getName().endsWith(".m4a")
						|| ff.getName().endsWith(".aac")
						|| ff.getName().endsWith(".ogg")) {
					songs2.add(ff.getName());
				} else {
					AllList.add(ff.getName());
				}
			}
			AllList.addAll(songs2);
		}
	}

	/***************************************************************************
	 * look up the album art path of a track
	 **************************************************************************/
	private String getAlbumArt(int trackId) {
		// Two lookups: the track's album_id from the media table, then the album_art column of
		// that album's row.
		String mUriTrack = "content://media/external/audio/media/#";
		String[] projection = new String[] { "album_id" };
		String selection = "_id = ?";
		String[] selectionArgs = new String[] { Integer.toString(trackId) };
		Cursor cur = this.mContext.getContentResolver().query(
				Uri.parse(mUriTrack), projection, selection, selectionArgs,
				null);
		// With no matching track row album_id stays 0, and the second query is made for album 0.
		int album_id = 0;
		if (cur.getCount() > 0 && cur.getColumnCount() > 0) {
			cur.moveToNext();
			album_id = cur.getInt(0);
		}
		cur.close();
		cur = null;
		if (album_id < 0) {
			return null;
		}
		String mUriAlbums = "content://media/external/audio/albums";
		projection = new String[] { "album_art" };
		cur = this.mContext.getContentResolver().query(
				Uri.parse(mUriAlbums + "/" + Integer.toString(album_id)),
				projection, null, null, null);
		String album_art = null;
		// Returns null when the album query yields no row or no column.
		if (cur.getCount() > 0 && cur.getColumnCount() > 0) {
			cur.moveToNext();
			album_art = cur.getString(0);
		}
		cur.close();
		cur = null;
		return album_art;
	}

	/***************************************************************************
	 * set list data
	 **************************************************************************/
	private void setListData() {
		// currentParent follows root here, which is the reference cancel uses to step back up.
		currentParent = root;
		Log.v(TAG, "setListData()  root=" + root);
		currentFiles = root.listFiles();
		Log.v(TAG, "setListData()  資料夾路徑 =" + currentFiles);
		inflateListView(currentFiles);
	}

	/***************************************************************************
	 * inflate list view
	 **************************************************************************/
	@SuppressWarnings("null")
	public void inflateListView(File[] files) {
		listItems = new ArrayList<Map<String, Object>>();
		Log.v(TAG, "inflateListView()   files==null ="
				+ (files == null ? true : false));
		int page;
		if (files == null) {
			files = new File[0];
		}
		// A non-zero remainder adds one extra page; with 23 entries the remainder is 3, so page
		// becomes 1 before the whole pages are added.
		float remainder = files.length % SHOW_SIZE;
		if ((float) Math.ceil(remainder) <= 0) {
			page = 0;
		} else {
			page = 1;
		}

		// The page count is the whole pages plus one for any remainder. For example, 23 entries
		// give 23 / 10 = 2 plus 1, so 3 pages; 20 give 2; 0 give 0. A null files array is
		// handled as an empty folder.
		page = (int) Math.floor(Math.ceil(files.length / SHOW_SIZE) + page);

		// True only while nowNumber names an existing page; with page 0 for an empty folder, or an
		// index past the end, the else branch dims the down button instead.
		if (nowNumber + 1 < page + 1) {

			// set total pages
			pageTotal.setText(page + "");
			pageNow.setText("      " + (nowNumber + 1) + " /"); // page now

			if (nowNumber + 1 > 0) {
				for (int i = 0; i < SHOW_SIZE; i++) {
					Map<String, Object> listItem = new HashMap<String, Object>();

					// Stops early on a part-filled last page: with 23 entries page index 2 shows
					// only i = 0..2, which are entries 20..22.
					if (nowNumber * SHOW_SIZE + i >= files.length) {
						break;
					}
					// setting file name on bottom
					if (files[nowNumber * SHOW_SIZE + i].isDirectory()) {
						listItem.put("icon", R.drawable.cd_folder);
						listItem.put("fileName", files[nowNumber * SHOW_SIZE
								+ i].getName());
						listItems.add(listItem);
					} else if (files[nowNumber * SHOW_SIZE + i].toString()
							.endsWith(".mp3")
							|| files[nowNumber * SHOW_SIZE + i].toString()
									.endsWith(".m4a")
							|| files[nowNumber * SHOW_SIZE + i].toString()
									.endsWith(".mid")
							|| files[nowNumber * SHOW_SIZE + i].toString()
									.endsWith(".wma")
							|| files[nowNumber * SHOW_SIZE + i].toString()
									.endsWith(".wav")
							|| files[nowNumber * SHOW_SIZE + i].toString()
									.endsWith(".aac")
							|| files[nowNumber * SHOW_SIZE + i].toString()
									.endsWith(".ogg")) {
						// setting music icon
						String musicpath = files[nowNumber * SHOW_SIZE + i]
								.getAbsolutePath();

						Log.v(TAG,
								"圖片是否為空111 ="
										+ musicpath
										+ "="
										+ files[nowNumber * SHOW_SIZE + i]
												.getAbsolutePath());

						// The whole external audio table is queried once for each audio entry on
						// the page, and every row is scanned for one whose file name matches.
						Cursor cursor = mContext
								.getContentResolver()
								.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
										new String[] { MediaStore.Audio.Media.TITLE,
												MediaStore.Audio.Media.DURATION,
												MediaStore.Audio.Media.ARTIST,
												MediaStore.Audio.Media._ID,
												MediaStore.Audio.Media.DISPLAY_NAME,
												MediaStore.Audio.Media.DATA,
												MediaStore.Audio.Media.ALBUM_ID }, null,
										null, null);

						Log.v(TAG, "圖片是否為2222 =" + cursor.getCount());

						_ids = new int[cursor.getCount()];
						_titles = new String[cursor.getCount()];
						_path = new String[cursor.getCount()];
						_artists = new String[cursor.getCount()];
						_album_id = new Long[cursor.getCount()];
						Log.i(TAG, "cursor.getCount()=" + cursor.getCount());
						// If the table is empty, the entry is still added with its name but no
						// icon key.
						if (cursor.getCount() > 0) {
							cursor.moveToFirst();
							Bitmap bm;
							if (MusicPath == null) {
								MusicPath = "";
							}
							int r;
							for (r = 0; r < cursor.getCount(); r++) {

								Log.i(TAG,
										"path="
												+ cursor.getString(cursor
														.getColumnIndex(MediaStore.Audio.Media.DATA)));
								cursor.getString(
										cursor.getColumnIndex(MediaStore.Audio.Media.DATA)).matches(
										"/storage/sdcard/" + Pattern.quote(MusicPath)
												+ ".*/.*");
								Log.i(TAG, "r=" + r);

								_ids[r] = cursor.getInt(cursor
										.getColumnIndex(MediaStore.Audio.Media._ID));
								_titles[r] = cursor
										.getString(cursor
												.getColumnIndex(MediaStore.Audio.Media.TITLE));
								_path[r] = cursor.getString(cursor
										.getColumnIndex(MediaStore.Audio.Media.DATA));
								_artists[r] = cursor
										.getString(cursor
												.getColumnIndex(MediaStore.Audio.Media.ARTIST));
								Log.i(TAG, " _ids[" + r + "] ="
										+ cursor.getInt(cursor
												.getColumnIndex(MediaStore.Audio.Media._ID)));
								Log.i(TAG, "_titles[" + r + "] ="
										+ cursor.getString(cursor
												.getColumnIndex(MediaStore.Audio.Media.TITLE)));
								Log.i(TAG, " _path[" + r + "] ="
										+ cursor.getString(cursor
												.getColumnIndex(MediaStore.Audio.Media.DATA)));
								Log.i(TAG, "_artists[" + r + "] ="
										+ cursor.getString(cursor
												.getColumnIndex(MediaStore.Audio.Media.ARTIST)));

								// retrieve album art when the file name matches
								String stt22 = (files[nowNumber * SHOW_SIZE + i]
										.toString());
								// Keeps the name from the last "/" on, slash included:
								// "/mnt/sdcard/a/song.mp3" gives "/song.mp3", which is compared
								// with the same tail of the row's DATA path.
								String sttr = stt22
										.substring(stt22.lastIndexOf("/"),
												stt22.length());

								Log.i(TAG,
										"path111="
												+ cursor.getString(cursor
														.getColumnIndex(MediaStore.Audio.Media.DATA)));
								if (sttr == cursor.getString(
										cursor.getColumnIndex(MediaStore.Audio.Media.DATA))
										.substring(
												cursor.getString(
														cursor.getColumnIndex(MediaStore.Audio.Media.DATA))
														.lastIndexOf("/"),
												cursor.getString(
														cursor.getColumnIndex(MediaStore.Audio.Media.DATA))
														.length())
										|| sttr.equals(cursor
												.getString(
														cursor.getColumnIndex(MediaStore.Audio.Media.DATA))
												.substring(
														cursor.getString(
																cursor.getColumnIndex(MediaStore.Audio.Media.DATA))
																.lastIndexOf("/"),
														cursor.getString(
																cursor.getColumnIndex(MediaStore.Audio.Media.DATA))
																.length()))) {
									// allowdefault is true, so the default disc artwork is used
									// when the row has none; a later matching row overwrites the
									// icon, so the last match wins.
									bm = getArtwork(
											mContext,
											cursor.getInt(cursor
													.getColumnIndex(MediaStore.Audio.Media._ID)),
											cursor.getInt(cursor
													.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID)),
											true);
									new BitmapDrawable(bm);
									listItem.put("icon", bm);
								}
								// Moving only while not on the last row keeps the cursor valid, so
								// the loop reads exactly getCount rows.
								if (!cursor.isLast()) {
									cursor.moveToNext();
								}
							}
						}

						listItem.put("fileName",
								files[nowNumber * SHOW_SIZE + i].getName());
						listItems.add(listItem);
						cursor.close();
						cursor = null;

					}

				}
				Log.v(TAG, "btnUp=focus(true)");
				// 255 is full opacity; the disabled state below uses 102 of 255 and also drops
				// focus.
				btnUp.setAlpha(255);
				btnUp.getBackground().setAlpha(255);
				btnUp.setFocusable(true);
				Log.v(TAG, "btnDown=focus(true)");
				btnDown.setAlpha(255);
				btnDown.getBackground().setAlpha(255);
				btnDown.setFocusable(true);
			} else {
				Log.v(TAG, "btnUp=focus(false)");
				nowNumber = 0;
				btnUp.setAlpha(102);
				btnUp.getBackground().setAlpha(102);
				btnUp.setFocusable(false);
			}
		} else {
			// Reached when nowNumber is past the last page, or when the folder is empty: page up
			// stays usable and page down is dimmed.
			Log.v(TAG, "btnUp=focus(true)");
			btnUp.setAlpha(255);
			btnUp.getBackground().setAlpha(255);
			btnUp.setFocusable(true);

			Log.v(TAG, "btnDown=focus(false)");
			CenterToast.makeText(this.mContext, this.mContext
					.getResources().getString(R.string.string_choose_music_last_page));
			btnDown.setAlpha(102);
			btnDown.getBackground().setAlpha(102);
			btnDown.setFocusable(false);
		}

		SimpleAdapter simpleAdapter = new SimpleAdapter(mContext, listItems,
				R.layout.widget_gallery_choosemusic_item, new String[] { "icon",
						"fileName" }, new int[] { R.id.sbv_music,
						R.id.tv_music_item });
		// Bitmap artwork is bound directly; returning false lets SimpleAdapter bind the
		// resource-id icon and the file-name text its usual way.
		simpleAdapter.setViewBinder(new SimpleAdapter.ViewBinder() {
			@Override
			public boolean setViewValue(View view, Object data,
					String textRepresentation) {
				if ((view instanceof ImageView) & (data instanceof Bitmap)) {
					ImageView iv = (ImageView) view;
					iv.setImageBitmap((Bitmap) data);
					return true;
				} else {
					return false;
				}
			}
		});

		musicItem.setAdapter(simpleAdapter);
	}

	View.OnClickListener pageUpEvent = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Log.v(TAG, "pageUp =" + nowNumber);
			// Page 0 is the first page, so there it only shows a toast and leaves the grid as it
			// is.
			if (nowNumber == 0) {
				CenterToast.makeText(GalleryChooseMusic.this.mContext,
						GalleryChooseMusic.this.mContext.getResources()
								.getString(R.string.string_choose_music_first_page));
			} else if (nowNumber != 0) {
				nowNumber--;
				inflateListView(currentFiles);
			}
		}
	};

	View.OnClickListener pageDownEvent = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Log.v(TAG,
					"pageDown ="
							+ Integer.parseInt(pageTotal.getText().toString()));

			// This compares the next zero-based index with the page total, so nowNumber stays
			// within the last page.
			if (nowNumber + 1 < Integer
					.parseInt(pageTotal.getText().toString())) {
				nowNumber++;
				inflateListView(currentFiles);
			} else {
				CenterToast.makeText(GalleryChooseMusic.this.mContext,
						GalleryChooseMusic.this.mContext.getResources()
								.getString(R.string.string_choose_music_last_page));
			}
		}
	};

	/**
	 * A negative album_id tries per-song art, then the default if allowed; otherwise the album-art
	 * URI is decoded, falling back to file art and then the default when that URI has no file.
	 */
	public static Bitmap getArtwork(Context context, long song_id,
			long album_id, boolean allowdefault) {
		Log.v(TAG, "ADW  getArtwork()");
		Log.v(TAG, "getArtwork()  song_id=" + song_id);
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
		} else {
			ContentResolver res = context.getContentResolver();
			Uri uri = ContentUris.withAppendedId(sArtworkUri, album_id);
			if (uri != null) {
				InputStream in = null;
				try {
					in = res.openInputStream(uri);
					BitmapFactory.Options options = new BitmapFactory.Options();
					// first decode the bitmap dimensions
					options.inSampleSize = 5;
					options.inJustDecodeBounds = true;
					// The bounds pass fills outWidth and outHeight for computeSampleSize and
					// consumes the stream, which is why it is closed and reopened before the real
					// decode.
					BitmapFactory.decodeStream(in, null, options);
					// We want bitmaps that will look good scaled to about 175px
					options.inSampleSize = computeSampleSize(options, 175);
					options.inJustDecodeBounds = false;
					options.inDither = false;
					// ARGB_4444 uses two bytes per pixel, half the memory of ARGB_8888.
					options.inPreferredConfig = Bitmap.Config.ARGB_4444;
					// reopen the stream, the first one was read by the bounds decode
					if (in != null) {
						try {
							in.close();
						} catch (IOException e) {
						}
					}
					in = res.openInputStream(uri);
					Bitmap bitmap = BitmapFactory
							.decodeStream(in, null, options);
					return bitmap;
				} catch (FileNotFoundException ex) {
					Bitmap bm = getArtworkFromFile(context, song_id, album_id);
					if (bm != null) {
						// A bitmap with an unknown config is copied into ARGB_4444; if that copy
						// fails, the default artwork is used when allowed.
						if (bm.getConfig() == null) {
							bm = bm.copy(Bitmap.Config.ARGB_4444, false);
							if (bm == null && allowdefault) {
								bm = getDefaultArtwork(context);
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
		}
		// Reached only when the artwork URI is null.
		return null;

	}

	private static Bitmap getArtworkFromFile(Context context, long songid,
			long albumid) {
		Bitmap bm = null;

		// At least one id must be non-negative; with both negative it throws before any stream is
		// opened.
		if (albumid < 0 && songid < 0) {
			throw new IllegalArgumentException(
					"Must specify an album or a song id");
		}

		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			FileDescriptor fd = null;
			ParcelFileDescriptor pfd;
			// A negative albumid selects the per-song "albumart" URI; otherwise the album-art URI
			// with the album id appended.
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
			Log.v(TAG, "getArtworkFromFile()");
			// decode the bounds first, then a strongly downsampled bitmap
			options.inSampleSize = 10;
			options.inJustDecodeBounds = true;
			// The same descriptor is decoded twice: first for the bounds only, then with the
			// sample size computed from them.
			BitmapFactory.decodeFileDescriptor(fd, null, options);
			// The second decode scales the cover to about 175px, as getArtwork does.
			options.inSampleSize = computeSampleSize(options, 175);
			options.inJustDecodeBounds = false;
			options.inDither = false;
			options.inPreferredConfig = Bitmap.Config.ARGB_4444;
			bm = BitmapFactory.decodeFileDescriptor(fd, null, options);
			if (pfd != null) {
				try {
					pfd.close();
				} catch (IOException e) {
				}
			}
		} catch (FileNotFoundException ex) {

		}
		if (bm != null) {
			mCachedBit = bm;
		}
		return bm;
	}

	private static Bitmap getDefaultArtwork(Context context) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// Decodes the bundled disc image at one fifth of its width and height in ARGB_4444.
		opts.inSampleSize = 5;
		opts.inPreferredConfig = Bitmap.Config.ARGB_4444;
		return BitmapFactory.decodeStream(context.getResources()
				.openRawResource(R.drawable.cd_big), null, opts);
	}

	/***************************************************************************
	 * music list click listener from Gallery "Choose Music" Dialog::关于音乐选择
	 **************************************************************************/
	private AdapterView.OnItemClickListener playMusicEvent = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, final View view,
				int position, long id) {
			Log.v(TAG, "playMusicEvent  song ==" + view);
			Log.v(TAG, "playMusicEvent  pic==" + position);
			Log.v(TAG, "playMusicEvent  pic3333==" + listItems.get(position));
			// The grid position indexes listItems directly, because the adapter was built from
			// that same list.
			String musicItemkey = (String) listItems.get(position).get(
					"fileName");

			// audio file
			if (musicItemkey.endsWith(".mp3") || musicItemkey.endsWith(".m4a")
					|| musicItemkey.endsWith(".mid")
					|| musicItemkey.endsWith(".wma")
					|| musicItemkey.endsWith(".wav")
					|| musicItemkey.endsWith(".aac")
					|| musicItemkey.endsWith(".ogg")) {
				Log.v(TAG, "pic4444 ==" + (musicItemkey));
				// Null when no MediaStore row matched, so the preview image is cleared instead of
				// showing artwork.
				Bitmap musicItemvalue = (Bitmap) listItems.get(position).get(
						"icon");
				if (mp != null) {
					mp.stop();
				}
				try {
					// reset returns the player to its idle state so a new data source can be set
					// after the previous track.
					mp.reset();
					Log.v(TAG, "playMusicEvent  路徑!!!!! =" + (musicItemkey));
					File file = new File(sdDir + "/" + musicItemkey);
					Log.v(TAG,
							"playMusicEvent   sdDirsdDirsdDir =" + sdDir + "---"
									+ musicItemkey);
					// The stream is closed once setDataSource returns; MediaPlayer lets the caller
					// close the descriptor at that point.
					FileInputStream fis = new FileInputStream(file);
					try {
						mp.setDataSource(fis.getFD());
					} finally {
						fis.close();
					}
					// prepare is synchronous, so start runs only after the file has been opened
					// and parsed; the progress polling begins after that.
					mp.prepare();
					mp.start();
					pb.StrartbarUpdate();
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (IllegalStateException e) {
					e.printStackTrace();
				} catch (IOException e) {
					Log.e(TAG,
							"playMusicEvent   IOException :" + e.getMessage());
					CenterToast.makeText(GalleryChooseMusic.this.mContext,"Music Error \n  Change Next!!");
				}
				// The name, setSDmusic and the preview image are updated even when playback
				// failed, so OK can still save a file that did not play.
				tv_showMusicName.setText(musicItemkey);
				tv_showMusicName.startAnimation(ani);
				setSDmusic = sdDir + "/" + musicItemkey;
				rightMoveHandle(musicItemvalue);
				System.gc();
			} else// is folder
			{
				Log.v(TAG, "playMusicEvent  sdDir/musicItemkey11 ="
						+ sdDir);
				// Not an audio name is taken as a folder: sdDir and MusicPath step into it before
				// the grid is rebuilt.
				sdDir = new File(sdDir, "/" + musicItemkey);
				MusicPath = "/" + musicItemkey;
				Log.v(TAG, "playMusicEvent  MusicPath/musicItemkey : " + root
						+ "=" + musicItemkey);
				// Normally root just moves down one level. After a back step, callback is 1 and
				// root is rebuilt from currentParent, the folder shown after cancel, since cancel
				// leaves root itself unchanged.
				if (callback == 0) {
					Log.v(TAG,
							"playMusicEvent    File--root11 ="
									+ root.length()
									+ "=========="
									+ root.getAbsolutePath());
					root = new File(root, musicItemkey);
					nowNumber = 0;
				} else if (callback == 1) {
					// ss, sss, pt and sss1 feed only the log line; the new root comes from
					// currentParent and the tapped name.
					String ss = root.toURI().toString();
					String sss[] = ss.split("/");
					String pt = "";
					for (int ff = 0; ff < sss.length - 1; ff++) {
						pt = pt + "/" + sss[ff];
					}
					Log.v(TAG,
							"playMusicEvent  File--root22="
									+ root.toURI().toString() + "=========="
									+ root.getAbsolutePath() + "_____" + pt);
					String sss1[] = pt.split(":");

					root = new File(currentParent, musicItemkey);
					Log.v(TAG, "playMusicEvent  File--sss[1]=" + sss1[1]);
					callback = 0;
					nowNumber = 0;

				}
				// setListData relists root and makes it the new currentParent, with nowNumber
				// already back at page 0.
				setListData();
			}
		}
	};

	/***************************************************************************
	 * sample size that keeps the decoded image close to the target size
	 **************************************************************************/
	static int computeSampleSize(BitmapFactory.Options options,
			int target) {
		int w = options.outWidth;
		int h = options.outHeight;
		// Picks the larger per-axis ratio, then lowers it by one if that would shrink a side that
		// is above the target to below it. For 400x300 with target 175: ratios 2 and 1 give 2;
		// 400/2 = 200 is fine, but 300/2 = 150 < 175, so 1 is returned.
		int candidateW = w / target;
		int candidateH = h / target;
		int candidate = Math.max(candidateW, candidateH);
		// An image smaller than the target on both sides gets 1, which means no downsampling.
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
		Log.v(TAG, "computeSampleSize():  candidate:" + candidate);

		return candidate;
	}

	/***************************************************************************
	 * set music page jump
	 **************************************************************************/
	GalleryMusicJumpPageDialog GMJPdialog;

	View.OnClickListener PageJumpEvent = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The jump dialog receives the zero-based nowNumber and the page-total text, and
			// reports back through sp.
			GMJPdialog = new GalleryMusicJumpPageDialog(mContext);
			
			GMJPdialog.show();
			GMJPdialog.init(String.valueOf(nowNumber), pageTotal.getText().toString());
			GMJPdialog.setSetMusicPage(sp);
		}
	};
	/***************************************************************************
	 * GalleryMusicJumpPageDialog implements
	 **************************************************************************/
	public GalleryMusicJumpPageDialog.SetMusicPage sp = new GalleryMusicJumpPageDialog.SetMusicPage() {

		@Override
		public void setMusicPage(int page) {
			// Redraws the current listing at whatever page nowNumber now holds.
			inflateListView(currentFiles);
		}

	};

	/***************************************************************************
	 * music cancel button
	 **************************************************************************/
	GalleryChooseMusicSet GCMSdialog;
	View.OnClickListener CancelEvent = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			try {
				// Set before anything else so the next folder tap rebuilds root from
				// currentParent.
				callback = 1;
				if (Environment.getExternalStorageState().equals(
						Environment.MEDIA_REMOVED)) {
					cancel();
					System.gc();
				} else {
					// Below the storage root this steps up one folder and relists it; sdDir
					// follows, while nowNumber is kept, so a shorter parent listing can land past
					// its last page.
					if (!currentParent.getCanonicalPath().equals("/mnt/sdcard")) {
						currentParent = currentParent.getParentFile();
						currentFiles = currentParent.listFiles();
						inflateListView(currentFiles);
						sdDir = new File(currentParent.getCanonicalPath());
					} else if (currentParent.getCanonicalPath().equals("/mnt")) {
						CenterToast
								.makeText(
										GalleryChooseMusic.this.mContext,
										GalleryChooseMusic.this.mContext
												.getResources()
												.getString(
														R.string.string_choose_music_usberror));
						cancel();
						System.gc();
					} else {
						// At the storage root cancel closes this dialog, which stops and releases
						// the player, and opens GalleryChooseMusicSet.
						dismiss();
						GCMSdialog = new GalleryChooseMusicSet(mContext);
						GCMSdialog.show();
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
				if (mp != null) {
					mp.stop();
				}
			}
			System.gc();
		}
	};

	/***************************************************************************
	 * music ok button
	 **************************************************************************/
	private static String setSDmusic = null;
	View.OnClickListener OkEvent = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (mp != null) {
				mp.stop();
			}
			if (setSDmusic != null) {
				Log.v("setSDmusic", "" + setSDmusic);
				// commit writes synchronously before the dialog is dismissed.
				editor.putString("SDMusic", setSDmusic);
				editor.commit();
			} else {
				CenterToast.makeText(GalleryChooseMusic.this.mContext,
						GalleryChooseMusic.this.mContext.getResources()
								.getString(R.string.string_choose_music_not_select_songs));
			}
			System.gc();
			// dismiss releases the player before the next dialog is shown.
			dismiss();
			GCMSdialog = new GalleryChooseMusicSet(mContext);
			GalleryChooseMusicSet.y = 4;
			GCMSdialog.show();
		}
	};

	/***************************************************************************
	 * ProcessBar execution
	 **************************************************************************/
	class ProcessBarListener implements SeekBar.OnSeekBarChangeListener {
		Handler handler = new Handler();
		Runnable r = new Runnable() {
			@Override
			public void run() {
				if (mp != null) {
					try {
						// Reposting itself keeps the loop going only while playback runs; once it
						// ends the player is stopped and the pending posts are removed. Calls on a
						// released player throw into the empty catch, which ends the loop since
						// nothing reposts.
						if (mp.isPlaying()) {
							int CurrentPosition = mp.getCurrentPosition();// 获取当前音乐播放的位置
							tv_showtime
									.setText(ShowTime(CurrentPosition));
							tv_showAlltime
									.setText("/  " + ShowTime(mp.getDuration()));
							int mMax = mp.getDuration();
							// The max is reset from the duration on each tick, so the bar's
							// progress is in milliseconds.
							br.setMax(mMax);
							br.setProgress(CurrentPosition);
							handler.postDelayed(r, 100);
						} else {
							mp.stop();
							synchronized (r) {
								handler.removeCallbacks(r);
							}
							Log.i(TAG, "ProcessBarListener()   MusicStop=");
						}
					} catch (Exception e) {
					}

				} else {
					Log.i(TAG, "ProcessBarListener()  Music=null");
				}
			}
		};

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			// Only drags by the user seek; setProgress from the polling runnable also fires this
			// with fromUser false and is ignored here.
			if (fromUser) {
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

		public String ShowTime(int time) {
			// Milliseconds to "mm:ss" with whole hours dropped: 3725000 ms is 3725 s, 62 minutes
			// and 5 seconds, and prints as "02:05".
			time /= 1000;
			int minute = time / 60;
			int hour = minute / 60;
			int second = time % 60;
			minute %= 60;
			return String.format("%02d:%02d", minute, second);
		}

		public void StrartbarUpdate() {
			// post starts the polling loop right away on the handler's thread.
			handler.post(r);
		}
	}

	@Override
	public void dismiss() {
		if (mp != null) {
			mp.stop();
		}
		// After release the shared player can no longer be used, so the dialog must not play again
		// once dismissed.
		mp.release();
		super.dismiss();
	}

	/***************************************************************************
	 * image change animation
	 **************************************************************************/
	public void rightMoveHandle(Bitmap bmp) {
		// Both rotations are set to 300 ms and to keep their final state; only rightAnimation is
		// started, while the new bitmap is set at once.
		leftAnimation.setFillAfter(true);
		leftAnimation.setDuration(300);
		rightAnimation.setFillAfter(true);
		rightAnimation.setDuration(300);
		img_show_pics.startAnimation(rightAnimation);
		img_show_pics.setImageBitmap(bmp);
		System.gc();
	}
}

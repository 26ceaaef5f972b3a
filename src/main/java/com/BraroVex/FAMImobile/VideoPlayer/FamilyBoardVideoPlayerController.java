/*
 * A control overlay for a family-board media viewer that tracks which file in a list is focused
 * and switches between image and video modes. The overlay holds parallel lists of paths,
 * thumbnails, modification times and sizes. When the focus changes, getPaths resolves the cached
 * file for the new item and starts a background detail fetch. That fetch sets the like and story
 * icons, and it fills in the date and location that the add-story and menu buttons require. Menu
 * actions open dialogs that are created on first use and then read the focused path and index. The
 * host must call setView, then init, then reset.setImage, because each step uses views or objects
 * the previous one set.
 */
package com.BraroVex.FAMImobile.VideoPlayer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.BraroVex.FAMImobile.Gallery.GalleryAddStory;
import com.BraroVex.FAMImobile.Gallery.GallerySlideshowOptions;
import com.BraroVex.FAMImobile.R;
import com.BraroVex.FAMImobile.api.ResultController;
import com.BraroVex.FAMImobile.api.event.ExecuteListener;
import com.BraroVex.FAMImobile.common.BenQUser;
import com.BraroVex.FAMImobile.common.CenterToast;
import com.BraroVex.FAMImobile.common.CustomOnePageGallery;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * This view's own visibility is the on-screen menu: getPaths, shiftMenu, openMenu and closeMenu
 * all work by showing or hiding the whole overlay.
 */
public class FamilyBoardVideoPlayerController extends RelativeLayout {
	private final String TAG = "FamilyBoardVideoPlayerController";

	/**
	 * getPaths compares these against the lower-cased extension of the focused path, so "CLIP.MP4"
	 * and "clip.3gp" both count as video.
	 */
	private final String MP4 = ".mp4";
	private final String _3GP = ".3gp";
	
	/**
	 * The type values are passed to the adapter and dialogs, and they also choose the MIME type in
	 * share.
	 */
	private final int VIDEO = 0;
	private final int IMAGE = 1;
	/**
	 * Each relative path and thumbnail path is appended to this root to form the local file path.
	 */
	private final String SDCARD_PATH = BenQUser.CacheDataPath;
	private int type;
	private Button rewind;
	private Button fast_forward;
	private Button start_pause;
	private SeekBar seekBar;
	private VideoView mVideoView;
	private TextView show_time_now;
	private TextView show_time_total;
	public ImageButton back;
	private ImageButton slideshow, add, like, menu;

	/**
	 * Holds the absolute local path of the focused item, either the video file or the cached
	 * full-size image, and is handed to the share, save, delete, info and ID-photo actions.
	 */
	private String foucs;
	private String PATH;
	private CustomOnePageGallery mImageView;
	private RelativeLayout timeBar;
	private ImageView playing;

	private Gallery videoGallery;
	public VideoPlayerGalleryPicAdapter adapter;
	private ArrayList<String> path;
	private ArrayList<String> thumbnailPath;

	public VideoPlayerDialogAddVirtualMember addVirtualMemberDialog;
	public VideoPlayerDialogChooseFrom chooseFromDialog;
	private VideoPlayerDialogIDGallery idGalleryDialog;
	public VideoPlayerDialogChoosePhoto choosePhotoDialog;

	private VideoPlayerDialogMenu menuDialog;
	private VideoPlayerDialogWhoIsInThisPic whoIsInThisPicDialog;
	private VideoPlayerDialogSetAsIDPhoto setIDPhoto;
	private VideoPlayerDialogInfo info;
	private FamilyBoardVideoPlayer.videoGalleryOnKeyDown click;
	private VideoPlayerDialogSaveTo saveTo;
	private VideoPlayerDialogDelete delete;
	/**
	 * Holds the last gallery index selected or clicked; galleryItemClick uses the gap between it
	 * and the new position to decide how many step clicks to send.
	 */
	private int focusTo = -1;
	private ArrayList<String> MDate;
	private ArrayList<String> Size;

	/**
	 * The index of the focused item, shared by all four parallel lists and by the slideshow, like,
	 * add and info actions.
	 */
	private int foucsI;
	private FamilyBoardVideoPlayer.Remove remove;

	private FamilyBoardVideoPlayer.UploadUserPath uploadUserPath;
	private GallerySlideshowOptions slideshowDialog;

	/**
	 * These three fields stay null until a detail fetch succeeds, and while any of them is null
	 * the add and menu buttons only show an error toast.
	 */
	private String lastDate;
	private String latitude;
	private String longitude;
	private String _class;
	/**
	 * Appended to the thumbnail path to name the cached full-size image, for example thumbnail
	 * "t/42_" becomes root + "t/42_1280-720.jpg".
	 */
	private String picSize = "1280-720.jpg";
	private GalleryAddStory AddStoryDialog;
	private FamilyBoardVideoPlayer.VideoBack videoBack;

	/**
	 * Only the context is kept here because the child views are looked up in init, which must run
	 * after the layout has been inflated.
	 */
	public FamilyBoardVideoPlayerController(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;

	}

	/**
	 * The rewind, fast-forward and start/pause buttons share menuClick, so the host tells them
	 * apart by view; view-only mode hides the add and like buttons.
	 */
	public void init(android.view.View.OnClickListener menuClick, SeekBar.OnSeekBarChangeListener seekBarListener,
			FamilyBoardVideoPlayer.VideoBack videoBack, String _class) {
		this._class = _class;
		this.videoBack = videoBack;
		videoGallery = (Gallery) findViewById(R.id.gallery_video);
		timeBar = (RelativeLayout) findViewById(R.id.rl_player_info);
		rewind = (Button) findViewById(R.id.rewind);
		fast_forward = (Button) findViewById(R.id.fast_forward);
		start_pause = (Button) findViewById(R.id.start_pause);
		seekBar = (SeekBar) findViewById(R.id.seekBar);
		show_time_now = (TextView) findViewById(R.id.show_time_now);
		show_time_total = (TextView) findViewById(R.id.show_time_total);
		back = (ImageButton) findViewById(R.id.back);
		slideshow = (ImageButton) findViewById(R.id.slideshow);
		add = (ImageButton) findViewById(R.id.add);
		like = (ImageButton) findViewById(R.id.like);
		menu = (ImageButton) findViewById(R.id.menu);

		if (BenQUser.getViewOnlyMode() == true) {
			add.setVisibility(View.GONE);
			like.setVisibility(View.GONE);
		}
		videoGallery.setOnItemSelectedListener(videoGallerySelect);
		videoGallery.setOnItemClickListener(galleryItemClick);
		videoGallery.setOnTouchListener(galleryTouch);
		rewind.setOnClickListener(menuClick);
		fast_forward.setOnClickListener(menuClick);
		start_pause.setOnClickListener(menuClick);
		slideshow.setOnClickListener(slideshowEvent);
		add.setOnClickListener(addEvent);
		like.setOnClickListener(likeClickListener);
		menu.setOnClickListener(menuClickListener);
		back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// A gone image view means a video is showing, so the first back press returns to
				// image mode, stops the download and pauses through the host's start/pause
				// handler. Otherwise the press leaves the viewer, reopening _class with CLEAR_TOP
				// when it is given; mContext must be an Activity for the finish cast.
				if (mImageView.getVisibility() == View.GONE) {
					closeVideo();
					mImageView.setVisibility(View.VISIBLE);
					mVideoView.setVisibility(View.GONE);
					videoBack.videoDownloadStop();
					if (mVideoView.isPlaying()) {
						start_pause.performClick();
					}

				} else {
					videoBack.videoDownloadStop();
					if (_class != null) {
						Intent intent = new Intent();
						intent.setClassName(mContext, _class);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						mContext.startActivity(intent);
					}
					((Activity) mContext).finish();

				}
			}
		});
		seekBar.setOnSeekBarChangeListener(seekBarListener);
		// getPaths and the like button use resultController, so init must run before either of
		// them.
		resultController = new ResultController(mContext, "http://vod.example/tvservice_api/api/response.php");
	}

	/**
	 * Simulates a tap so galleryItemClick runs the same mode switch and step clicks as a real
	 * touch.
	 */
	public void setSelection(int position) {
		videoGallery.performItemClick(null, position, -1);

	}

	public void setRemove(FamilyBoardVideoPlayer.Remove remove) {
		this.remove = remove;
	}

	public int getPosition() {
		return foucsI;

	}

	public void setCrop(FamilyBoardVideoPlayer.UploadUserPath uploadUserPath) {
		this.uploadUserPath = uploadUserPath;
	}

	private Context mContext;

	public void setView(CustomOnePageGallery mImageView, VideoView mVideoView) {
		this.mImageView = mImageView;
		this.mVideoView = mVideoView;
	}

	/**
	 * Hides the overlay and records the new focus. Unless the item is a memo, it starts a detail
	 * fetch using the path with the admin/familyboard prefix stripped. It then classifies the item
	 * by the text after the last '.', so every path must contain a dot. The method returns the
	 * local path that the host should load.
	 */
	public String getPaths(int position, boolean isMemo) {
		this.setVisibility(View.GONE);
		foucsI = position;

		String pathSplit = path.get(position).replace(
				BenQUser.getAdminLoginID() + "/familyboard/" + BenQUser.getFamilyboardID(), "");

		if (!isMemo) {
			GetFBFileDetailTask mGetFBFileDetailTask = new GetFBFileDetailTask();
			mGetFBFileDetailTask.execute(new String[] { BenQUser.getFamilyboardID(), pathSplit });
		}
		Log.i(TAG, "getPaths focus = " + path.get(position));
		String foucsTemp = path.get(position).substring(path.get(position).lastIndexOf("."), path.get(position).length())
				.toLowerCase();

		if (foucsTemp.equals(MP4) || foucsTemp.equals(_3GP)) {
			start_pause.setVisibility(View.GONE);
			timeBar.setVisibility(View.GONE);
			slideshow.setVisibility(View.GONE);
			type = VIDEO;
			// A video is addressed by its own path under the cache root, with no size suffix.
			PATH = SDCARD_PATH;
			foucs = PATH + path.get(position);

		} else {
			start_pause.setVisibility(View.GONE);
			timeBar.setVisibility(View.GONE);
			if (isMemo) {
				slideshow.setVisibility(View.GONE);
			} else
				slideshow.setVisibility(View.VISIBLE);
			type = IMAGE;
			PATH = SDCARD_PATH;
			// An image is addressed by its thumbnail path plus picSize, so an item with thumbnail
			// "x/" resolves to root + "x/1280-720.jpg".
			foucs = PATH + thumbnailPath.get(position) + picSize;
			Log.e(TAG, foucs + "  !@@!!");
			// MDate holds seconds while lastModified is in milliseconds, hence the division. For
			// example, MDate "1000" against a file modified at 900000 ms (900 s) deletes the file.
			File file = new File(foucs);
			// drop the cached image when the server copy is newer
			if (file.exists() && Integer.valueOf(MDate.get(position)) > (int) (file.lastModified() / 1000)) {
				Log.i(TAG, "file is old");
				file.delete();
			}

		}

		// On the first call from reset.setImage the adapter is still null, so the adapter is built
		// afterwards with the resulting index and type.
		if (adapter != null) {
			adapter.setPlaying(foucsI);
			adapter.setType(type);
		}
		this.closeMenu();
		return foucs;
	}

	public void openVideo() {
		start_pause.setVisibility(View.VISIBLE);
		timeBar.setVisibility(View.VISIBLE);
	}

	public void closeVideo() {
		start_pause.setVisibility(View.GONE);
		timeBar.setVisibility(View.GONE);
	}

	/**
	 * Toggles the overlay; when it is shown, focus moves to the back button so key navigation
	 * starts there.
	 */
	public void shiftMenu() {
		if (this.getVisibility() == View.GONE) {
			this.setVisibility(View.VISIBLE);
			back.requestFocus();
		} else
			this.setVisibility(View.GONE);

	}

	/**
	 * The adapter exists only after reset.setImage has run, so this must not be called before
	 * that.
	 */
	public void setPlaying(boolean isPlaying) {
		adapter.setPlayPause(isPlaying);

	}

	public void openMenu() {
		this.setVisibility(View.VISIBLE);
	}

	public void closeMenu() {
		this.setVisibility(View.GONE);
	}

	public void setProgress(int num) {
		seekBar.setProgress(num);
	}

	public void setSecondaryProgress(int secNum) {
		seekBar.setSecondaryProgress(secNum);
	}

	public void setTime(String now, String total) {
		show_time_now.setText(now);
		show_time_total.setText(total);
	}

	public int getType() {
		return type;
	}

	/**
	 * Routes the hardware back key through the same handler as the on-screen back button, and
	 * returns true only for that key so other keys pass on.
	 */
	public boolean goBack(int keyCode) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			back.performClick();
			return true;
		}

		return false;

	}

	/**
	 * Only a selection made during a drag scrolls the adapter via itemTo and extends the 500 ms
	 * touch window. A selection caused by a removal or by code only clears isRemove. focusTo is
	 * updated in every case.
	 */
	private AdapterView.OnItemSelectedListener videoGallerySelect = new AdapterView.OnItemSelectedListener() {

		@Override
		public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long arg3) {
			Log.i(TAG, "videoGallerySelect=" + position);

			if (isRemove == true || galleryIsTouch == false) {
				isRemove = false;
			} else {

				adapter.itemTo(position);
				uiHandler.removeCallbacks(galleryTouchResetTask);
				uiHandler.postDelayed(galleryTouchResetTask, 500);
			}
			focusTo = position;

		}

		@Override
		public void onNothingSelected(AdapterView<?> arg0) {

		}
	};

	/**
	 * Set by the removal path just before it changes the selection, so the resulting selection
	 * event is not treated as a user drag.
	 */
	private boolean isRemove = false;

	private boolean galleryIsTouch = false;
	/**
	 * ACTION_MOVE marks a drag, and any other action schedules galleryIsTouch to clear after 500
	 * ms. Returning false lets the gallery still handle the touch itself.
	 */
	private View.OnTouchListener galleryTouch = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {

			if (event.getAction() == MotionEvent.ACTION_MOVE) {
				galleryIsTouch = true;

			} else {
				uiHandler.postDelayed(galleryTouchResetTask, 500);
			}

			return false;
		}
	};

	private Handler uiHandler = new Handler();

	/**
	 * Ends the drag window that videoGallerySelect checks; the removeCallbacks in that listener
	 * keeps only the most recent timer alive.
	 */
	private Runnable galleryTouchResetTask = new Runnable() {

		@Override
		public void run() {
			Log.i(TAG, "gallery touch over");
			galleryIsTouch = false;

		}
	};

	/**
	 * Clicking the item already playing does nothing. Otherwise the listener leaves video mode if
	 * needed, then sends one rewind or fast-forward click per step of distance from focusTo before
	 * syncing the image view and notifying the host. For example, focusTo 5 and a click on 2 gives
	 * three rewind clicks.
	 */
	private AdapterView.OnItemClickListener galleryItemClick = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
			Log.i(TAG, "galleryItemClick=" + position);
			if (position != adapter.getPlaying()) {

				if (mImageView.getVisibility() == View.GONE) {
					closeVideo();
					mImageView.setVisibility(View.VISIBLE);
					mVideoView.setVisibility(View.GONE);
					videoBack.videoDownloadStop();
					if (mVideoView.isPlaying()) {
						start_pause.performClick();
					}
				}

				adapter.setPlaying(position);

				for (int i = 0; i < Math.abs(focusTo - position); i++) {
					Log.i(TAG, "galleryItemClick for=" + i);
					if (focusTo > position)
						rewind.performClick();

					else
						fast_forward.performClick();
				}
				focusTo = position;
				mImageView.setSelection(position);
				click.videoGalleryClick();

			}

		}
	};

	/**
	 * Provides two entry points: one loads a new list, and the other drops one item after a
	 * delete.
	 */
	public ResetList reset = new ResetList() {

		// Stores the caller's lists by reference, so the later removals also change the caller's
		// lists. When several paths equal playPath the last match wins, and when none match
		// getPaths is never called and foucsI keeps its previous value.
		@Override
		public void setImage(String playPath, ArrayList<String> path, ArrayList<String> thumbnailPath,
				ArrayList<String> MDate, ArrayList<String> Size,
				FamilyBoardVideoPlayer.videoGalleryOnKeyDown click, boolean isMemo) {
			FamilyBoardVideoPlayerController.this.path = path;
			FamilyBoardVideoPlayerController.this.thumbnailPath = thumbnailPath;
			FamilyBoardVideoPlayerController.this.MDate = MDate;
			FamilyBoardVideoPlayerController.this.Size = Size;

			FamilyBoardVideoPlayerController.this.click = click;
			if (isMemo) {
				slideshow.setVisibility(View.GONE);
				add.setVisibility(View.GONE);
				like.setVisibility(View.GONE);
				menu.setVisibility(View.GONE);
			}

			// With a single item there is nothing to scroll through, so the thumbnail strip is
			// hidden.
			if (path.size() == 1) {
				videoGallery.setVisibility(View.GONE);
			}

			for (int i = 0; i < path.size(); i++) {
				if (path.get(i).equals(playPath)) {

					foucs = FamilyBoardVideoPlayerController.this.getPaths(i, isMemo);
					focusTo = i;

				}
			}
			mImageView.setSelection(foucsI);
			// The adapter is built only once; later calls keep the existing adapter and only move
			// the selection.
			if (adapter == null) {
				adapter = new VideoPlayerGalleryPicAdapter(mContext, thumbnailPath, MDate, foucsI);
				videoGallery.setAdapter(adapter);
				adapter.setType(type);
			}

			Log.i(TAG, "ready setSelection1 " + foucsI);
			videoGallery.setSelection(foucsI);

			Log.i(TAG, "init focus=" + foucs);
		}

		// Removes the item at postion from path first, and if the list becomes empty, exits
		// through the back handler and leaves the other lists untouched. Otherwise it trims MDate,
		// sizes through remove (which setRemove must have supplied) and thumbnails. When the
		// removed item was last, the focus steps back, for example from 2 to 1 when three items
		// become two.
		@Override
		public void setImage(int postion) {
			FamilyBoardVideoPlayerController.this.path.remove(postion);
			if (FamilyBoardVideoPlayerController.this.path.size() <= 0) {
				back.performClick();
			} else {
				FamilyBoardVideoPlayerController.this.MDate.remove(postion);
				remove.removeSize(postion);
				FamilyBoardVideoPlayerController.this.thumbnailPath.remove(postion);

				if (foucsI == thumbnailPath.size()) {

					isRemove = true;
					adapter.setPlaying(--foucsI);
					adapter.setListAll(thumbnailPath, foucsI);
					((ImageGalleryAdapter) mImageView.getAdapter()).notifyDataSetChanged(thumbnailPath);
					Log.i(TAG, "ready setSelection2 " + foucsI);
					videoGallery.setSelection(foucsI);
				} else {
					adapter.setListAll(thumbnailPath, foucsI);
					((ImageGalleryAdapter) mImageView.getAdapter()).notifyDataSetChanged(thumbnailPath);
				}

				click.videoGalleryClick();

				Log.i(TAG, "init focus = " + foucs);

			}

		}

	};

	/**
	 * Lets the save dialog read the focused item's size when it needs it rather than at the moment
	 * the dialog is set up.
	 */
	interface SaveTo {
		String getVideoSize();
	}

	interface ResetList {
		void setImage(String playPath, ArrayList<String> path, ArrayList<String> thumbnailPath,
				ArrayList<String> MDate, ArrayList<String> Size,
				FamilyBoardVideoPlayer.videoGalleryOnKeyDown click, boolean isMemo);

		void setImage(int postion);
	}

	/**
	 * Any open slideshow dialog is cancelled and replaced, so each press starts a fresh one; the
	 * picture list and start index are passed after show.
	 */
	private View.OnClickListener slideshowEvent = new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {
			if (slideshowDialog == null) {
				slideshowDialog = new GallerySlideshowOptions(mContext);
			} else {
				slideshowDialog.cancel();
				slideshowDialog = new GallerySlideshowOptions(mContext);
			}
			slideshowDialog.show();
			slideshowDialog.setpiclist(thumbnailPath);
			slideshowDialog.setpicnumber(foucsI);
		}
	};

	/**
	 * Requires the detail fetch to have filled in the date and location. The story dialog is built
	 * once, and each press points it at the full path of the focused item.
	 */
	private View.OnClickListener addEvent = new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {

			if (lastDate == null || latitude == null || longitude == null) {
				CenterToast.makeText(mContext, mContext.getResources().getString(R.string.error_code_3002));
			} else {

				if (AddStoryDialog == null) {
					AddStoryDialog = new GalleryAddStory(mContext);
					AddStoryDialog.setStory(add);
				}

				AddStoryDialog.show();
				Log.i("pathpathpath", "=" + path);
				Log.i("foucsIfoucsIfoucsI", "=" + foucsI);
				AddStoryDialog.setpicStory(path.get(foucsI));
			}
		}
	};

	public interface callAddVirtualMemberDialog {
		public VideoPlayerDialogAddVirtualMember call();
	}

	/**
	 * Each factory below creates its dialog once and then returns the same instance. The factories
	 * link the dialogs into a chain: who-is-in-picture leads to add member, add member to choose
	 * from, and choose from to the ID gallery or the photo picker. Passing factories instead of
	 * instances means a dialog is built only when the chain first reaches it.
	 */
	private callAddVirtualMemberDialog callAddMember = new callAddVirtualMemberDialog() {

		@Override
		public VideoPlayerDialogAddVirtualMember call() {
			if (addVirtualMemberDialog == null) {
				addVirtualMemberDialog = new VideoPlayerDialogAddVirtualMember(mContext);
				// Whatever whoIsInThisPicDialog holds when this factory first runs is the value
				// passed on to the add-member dialog.
				addVirtualMemberDialog.setWhoDialog(whoIsInThisPicDialog);
				addVirtualMemberDialog.setChooseDialog(callChooseForm);
				addVirtualMemberDialog.getWindow().setBackgroundDrawableResource(
						android.R.color.transparent);
			}
			return addVirtualMemberDialog;
		}
	};

	public interface callChooseFromDialog {
		public VideoPlayerDialogChooseFrom call();
	}

	private callChooseFromDialog callChooseForm = new callChooseFromDialog() {

		@Override
		public VideoPlayerDialogChooseFrom call() {
			if (chooseFromDialog == null) {
				chooseFromDialog = new VideoPlayerDialogChooseFrom(mContext);
				chooseFromDialog.setIDGallery(callIDGallery);
				chooseFromDialog.setChoosePhotoDialog(callChoosePhoto);
			}
			return chooseFromDialog;
		}
	};

	public interface callIDGalleryDialog {
		public VideoPlayerDialogIDGallery call();
	}

	private callIDGalleryDialog callIDGallery = new callIDGalleryDialog() {

		@Override
		public VideoPlayerDialogIDGallery call() {
			if (idGalleryDialog == null) {
				idGalleryDialog = new VideoPlayerDialogIDGallery(mContext, R.style.Dialog_Full);
				idGalleryDialog.callDialog(callChooseForm, callAddMember);
			}
			return idGalleryDialog;
		}
	};

	public interface callIChoosePhotoDialog {
		public VideoPlayerDialogChoosePhoto call();
	}

	private callIChoosePhotoDialog callChoosePhoto = new callIChoosePhotoDialog() {

		@Override
		public VideoPlayerDialogChoosePhoto call() {
			if (choosePhotoDialog == null) {
				choosePhotoDialog = new VideoPlayerDialogChoosePhoto(mContext, R.style.Dialog_Full);
			}

			return choosePhotoDialog;
		}
	};

	/**
	 * Seeded by GetDetailListener and flipped by SetImgFavoriteTask only after the server accepts
	 * a change.
	 */
	private boolean favorite = false;
	private ResultController resultController;

	/**
	 * Sends "N" when the item is currently a favorite and "Y" otherwise; the icon and the flag
	 * change only in onPostExecute, after a successful reply.
	 */
	private View.OnClickListener likeClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Log.i(TAG,
					"like path="
							+ path.get(foucsI).replace(
									BenQUser.getAdminLoginID() + "/familyboard/" + BenQUser.getFamilyboardID(), ""));
			SetImgFavoriteTask mSetImgFavoriteTask = new SetImgFavoriteTask();
			if (favorite) {

				mSetImgFavoriteTask.execute(new String[] { BenQUser.getFamilyboardID(), path.get(foucsI).replace(
						BenQUser.getAdminLoginID() + "/familyboard/" + BenQUser.getFamilyboardID(), ""), "N" });

			} else {

				mSetImgFavoriteTask.execute(new String[] { BenQUser.getFamilyboardID(), path.get(foucsI).replace(
						BenQUser.getAdminLoginID() + "/familyboard/" + BenQUser.getFamilyboardID(), ""), "Y" });

			}

		}

	};
	/**
	 * Uses the same gate as add, and refreshes the dialog type on every show so its items match
	 * the current image or video mode.
	 */
	private View.OnClickListener menuClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			if (lastDate == null || latitude == null || longitude == null) {
				CenterToast.makeText(mContext, mContext.getResources().getString(R.string.error_code_3002));
			} else {
				if (menuDialog == null) {
					menuDialog = new VideoPlayerDialogMenu(mContext);
					menuDialog.setItemClick(menuDialogItemClick);
				}

				menuDialog.setType(type);
				menuDialog.show();
			}
		}
	};
	/**
	 * Chooses the action by comparing the tapped row's text with the dialog's label fields, so a
	 * row whose text matches none of them does nothing.
	 */
	private AdapterView.OnItemClickListener menuDialogItemClick = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {

			if (((TextView) arg1.findViewById(R.id.tv_dialog_menu_item)).getText().toString()
					.equals(menuDialog.WHO_IN_PIC)) {
				whoIsInThisPic();

			} else if (((TextView) arg1.findViewById(R.id.tv_dialog_menu_item)).getText().toString()
					.equals(menuDialog.DELETE)) {
				delete();

			} else if (((TextView) arg1.findViewById(R.id.tv_dialog_menu_item)).getText().toString()
					.equals(menuDialog.SHARE)) {
				share();

			} else if (((TextView) arg1.findViewById(R.id.tv_dialog_menu_item)).getText().toString()
					.equals(menuDialog.SAVE_TO)) {
				save_to();

			} else if (((TextView) arg1.findViewById(R.id.tv_dialog_menu_item)).getText().toString()
					.equals(menuDialog.INFO)) {
				info();

			} else if (((TextView) arg1.findViewById(R.id.tv_dialog_menu_item)).getText().toString()
					.equals(menuDialog.SET_AD_ID_PHOTO)) {
				set_as_id_photo();
			} else if (((TextView) arg1.findViewById(R.id.tv_dialog_menu_item)).getText().toString()
					.equals(menuDialog.CANCEL)) {
				menuDialog.dismiss();
			}

		}
	};

	/**
	 * Reads Size at call time, so the value follows whatever foucsI is when the dialog asks for
	 * it.
	 */
	private SaveTo getImage = new SaveTo() {

		@Override
		public String getVideoSize() {

			return Size.get(foucsI);
		}
	};

	/**
	 * The dialog is built once, but its focus is refreshed on every call, and memberLoad runs
	 * after show.
	 */
	private void set_as_id_photo() {
		if (setIDPhoto == null) {
			setIDPhoto = new VideoPlayerDialogSetAsIDPhoto(mContext, R.style.Dialog_Fullscreen);
			setIDPhoto.callUploadUserPath(uploadUserPath);
			setIDPhoto.setRewind(menuDialog);
		}

		setIDPhoto.setFocus(foucs);
		setIDPhoto.show();
		setIDPhoto.memberLoad();

	}

	/**
	 * The info dialog is built once, and each call hands it the current path, size, location, type
	 * and date.
	 */
	private void info() {

		if (info == null)
			info = new VideoPlayerDialogInfo(mContext);
		info.show();
		info.setFoucs(foucs, Size.get(foucsI), latitude, longitude, type, lastDate);

	}

	/**
	 * Shows a toast when external storage is not mounted. Otherwise it offers a single destination
	 * entry and gives the dialog the current path and the size provider.
	 */
	private void save_to() {
		if (!Environment.getExternalStorageState()
				.equals(Environment.MEDIA_MOUNTED))
			Toast.makeText(mContext, this.getResources().getString(R.string.sdcare_unmount)
					, Toast.LENGTH_LONG).show();
		else {
			if (saveTo == null) {
				saveTo = new VideoPlayerDialogSaveTo(mContext);
				saveTo.setRewind(menuDialog);
			}

			ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
			HashMap<String, Object> hash = new HashMap<String, Object>();
			hash.put("name", mContext.getResources().getString(R.string.player_save_to_local_gallery));
			list.add(hash);

			saveTo.setBitmap(getImage);
			saveTo.setFoucs(foucs);
			saveTo.setList(list);
			saveTo.show();
		}
	}

	/**
	 * Shares the focused local file as a file URI, with a MIME type chosen by the current mode.
	 */
	private void share() {
		Intent intent = new Intent(Intent.ACTION_SEND);

		intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(foucs)));
		if (type == VIDEO)
			intent.setType("video/mp4");
		else
			intent.setType("image/png");

		mContext.startActivity(intent);

	}

	/**
	 * Hands the dialog the reset callbacks and the focused index so that a confirmed delete can
	 * call setImage(int).
	 */
	private void delete() {
		if (delete == null) {
			delete = new VideoPlayerDialogDelete(mContext);
			delete.setRewind(menuDialog);
		}
		delete.setReset(reset);
		delete.setFoucs(foucs, foucsI);
		delete.show();

	}

	/**
	 * The first use creates the dialog and sets its focus; later uses update the focus and call
	 * memberCheck before showing it again.
	 */
	private void whoIsInThisPic() {
		if (whoIsInThisPicDialog == null) {
			whoIsInThisPicDialog = new VideoPlayerDialogWhoIsInThisPic(mContext, R.style.Dialog_Full);
			whoIsInThisPicDialog.setAddDialog(callAddMember);
			whoIsInThisPicDialog.setFoucs(path.get(foucsI));
		} else {
			whoIsInThisPicDialog.setFoucs(path.get(foucsI));
			whoIsInThisPicDialog.memberCheck();
		}
		whoIsInThisPicDialog.show();
	}

	/**
	 * Forwards the change only to those dialogs that exist and are currently showing.
	 */
	public void configurationChanged(int newConfig) {
		if (whoIsInThisPicDialog != null && whoIsInThisPicDialog.isShowing())
			whoIsInThisPicDialog.configurationChanged(newConfig);
		if (setIDPhoto != null && setIDPhoto.isShowing())
			setIDPhoto.configurationChanged(newConfig);
		if (choosePhotoDialog != null && choosePhotoDialog.isShowing())
			choosePhotoDialog.configurationChanged(newConfig);
		if (idGalleryDialog != null && idGalleryDialog.isShowing())
			idGalleryDialog.configurationChanged(newConfig);
	}

	/**
	 * doInBackground reads the listener's flag right after getFBFileDetail returns, so the result
	 * is true only if executeFinished has run by then. onPostExecute then updates the icons on the
	 * UI thread.
	 */
	class GetFBFileDetailTask extends AsyncTask<String, Void, Boolean> {

		GetDetailListener getDetail;

		@Override
		protected Boolean doInBackground(String... params) {
			resultController.getFBFileDetail(params[0], params[1], getDetail = new GetDetailListener());

			return getDetail.getEventCode();

		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if (result) {
				if (getDetail.getFavorite())
					like.setImageResource(R.drawable.like);
				else
					like.setImageResource(R.drawable.unlike);

				if (getDetail.getStroy())
					add.setImageResource(R.drawable.story);
				else
					add.setImageResource(R.drawable.addstory);

			}

		}
	}

	/**
	 * The favorite flag and the date and location are written to the controller itself, while the
	 * story and attendee values stay in the listener for the task to read.
	 */
	class GetDetailListener implements ExecuteListener {

		private boolean event = false;
		private boolean stroy = false;
		private String attendees;

		@Override
		public void executeFinished(int eventCode, HashMap<String, Object> result) {
			if (eventCode == 1) {
				Log.i(TAG, "GetFavoriteListener = EVENT_RESULT_OK");

				if (result != null) {
					// Only eventCode 1 with ResultCode 1 changes any state. The other codes just
					// log, so on failure the date and location keep whatever an earlier item set.
					if ((Integer) result.get("ResultCode") == 1) {
						if (((String) result.get("Favorite")).equals("Y")) {
							FamilyBoardVideoPlayerController.this.favorite = true;
							Log.i(TAG, "GetDetailListener favorite=Y");
						} else {
							FamilyBoardVideoPlayerController.this.favorite = false;
							Log.i(TAG, "GetDetailListener favorite=N");
						}

						// Any Story value other than "0" counts as having a story.
						if (!result.get("Story").toString().equals("0")) {
							stroy = true;
							Log.i(TAG, "GetDetailListener stroy=Y");
						} else {
							stroy = false;
							Log.i(TAG, "GetDetailListener stroy=N");
						}

						if (result.get("AttendeesCount") != null)
							attendees = result.get("AttendeesCount").toString();

						lastDate = result.get("MDate").toString();
						latitude = (String) result.get("Latitude");
						longitude = (String) result.get("Longitude");

						event = true;
					}
				}

			} else if (eventCode == 2) {
				Log.i(TAG, "GetDetailListener = EVENT_RESULT_ERROR");
			} else if (eventCode == 4) {
				Log.i(TAG, "GetDetailListener = EVENT_RESULT_JSON_PARSING_ERROR");
			} else if (eventCode == 5) {
				Log.i(TAG, "GetDetailListener = EVENT_RESULT_NO_JSON_DATA_ERROR");
			}
		}

		public boolean getEventCode() {
			return event;
		}

		public boolean getFavorite() {
			return FamilyBoardVideoPlayerController.this.favorite;
		}

		public boolean getStroy() {
			return stroy;
		}

		public String getAttendees() {
			return attendees;
		}

	}

	/**
	 * The parameters are the board id, the stripped relative path and "Y" or "N". On success the
	 * icon and flag flip together, keeping them consistent with the value the next click will
	 * send.
	 */
	class SetImgFavoriteTask extends AsyncTask<String, Void, Boolean> {

		@Override
		protected Boolean doInBackground(String... params) {
			SetFavoriteListener setFavorite = new SetFavoriteListener();
			resultController.setImgFavorite(params[0], params[1], params[2], setFavorite);

			return setFavorite.getEventCode();
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if (result) {
				if (favorite) {
					like.setImageResource(R.drawable.unlike);
					favorite = false;
				} else {
					like.setImageResource(R.drawable.like);
					favorite = true;
				}
			}

		}
	}

	/**
	 * Like GetDetailListener, this sets its flag only for eventCode 1 with ResultCode 1.
	 */
	class SetFavoriteListener implements ExecuteListener {

		private boolean event = false;

		@Override
		public void executeFinished(int eventCode, HashMap<String, Object> result) {
			if (eventCode == 1) {
				Log.i(TAG, "SetFavoriteListener = EVENT_RESULT_OK");

				if (result != null) {
					if ((Integer) result.get("ResultCode") == 1) {
						event = true;

					}
				}

			} else if (eventCode == 2) {
				Log.i(TAG, "SetFavoriteListener = EVENT_RESULT_ERROR");
			} else if (eventCode == 4) {
				Log.i(TAG, "SetFavoriteListener = EVENT_RESULT_JSON_PARSING_ERROR");
			} else if (eventCode == 5) {
				Log.i(TAG, "SetFavoriteListener = EVENT_RESULT_NO_JSON_DATA_ERROR");
			}
		}

		public boolean getEventCode() {
			return event;
		}

	}

}

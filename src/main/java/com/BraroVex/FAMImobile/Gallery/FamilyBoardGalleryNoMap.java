/*
 * Hosts a photo gallery whose tabs (albums, calendar, places, people) share one ViewFlipper and
 * are switched through showWindow.showView, which clears the previous tab and lazily builds the
 * next one. The tab objects get the title TitleControl and use it to toggle root-page mode, the
 * loading overlay and the add and slideshow buttons. A camera result goes through uploadCamera,
 * which queues the file in UploadService and starts the service. UploadService then reports
 * progress to upload_handler, which refreshes the albums at once or batches refreshes through a
 * RefreshRunnable thread that sleeps for a minute. The batch state (refresh_off, totalData, t and
 * the runnable's counters) is guarded by the upload_handler monitor.
 */
package com.BraroVex.FAMImobile.Gallery;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.speech.RecognizerIntent;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.MimeTypeMap;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import cn.jpush.android.api.InstrumentedActivity;

import com.BraroVex.FAMImobile.FAMImobileMenu;
import com.BraroVex.FAMImobile.R;
import com.BraroVex.FAMImobile.Gallery.AddNewFolderDialog.OnRefreshListener;
import com.BraroVex.FAMImobile.Gallery.FamilyBoardGallery.TitleControl;
import com.BraroVex.FAMImobile.api.ResultController;
import com.BraroVex.FAMImobile.api.service.UploadService;
import com.BraroVex.FAMImobile.common.BenQUser;
import com.BraroVex.FAMImobile.common.CenterToast;
import com.BraroVex.FAMImobile.common.NotificationReceiver;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class FamilyBoardGalleryNoMap extends InstrumentedActivity 
{
	private final String TAG = "FamilyBoardGalleryNoMap";
	/**
	 * Directory where uploadCamera expects the captured camera.jpg.
	 */
	private final String SDCARD_PATH = BenQUser.CacheDataPath;
	
	/**
	 * Child indices of viewFlipper; PHOTO is shared by the albums, people and places-photo grids.
	 */
	private final int PHOTO = 0;
	private final int CALENDER = 1;
	private final int MAP = 2;

	/**
	 * Values kept in view_position; the first four also index the Liked_item string array for the
	 * tab labels.
	 */
	private final int ALBUMS = 0;
	private final int CALENDAR = 1;
	private final int PLACES_MAP = 2;
    private final int PEOPLE = 3;	
    private final int PLACES_PHOTO = 4;
    
	// gallery title
	private final int tab_press_textcolor = Color.parseColor("#efeacb");
	private ImageButton menu_back;
	private ImageButton add;
	private ImageButton slideShow;
	private Button albumsBtn;
	private Button calendarBtn;
	private Button placesBtn;
	private Button peopleBtn;
	private ImageView albumsArrow;
	private ImageView calendarArrow;
	private ImageView placesArrow;
	private ImageView peopleArrow;
	private TextView title_name;
	private ViewFlipper viewFlipper;
	private RelativeLayout loading;
	private LinearLayout tabBar;
	private LinearLayout tabArrow;
	private TextView tabLine;
	
	/**
	 * Starts at -1 so the first showView(ALBUMS) is not short-circuited as a reselect, and
	 * clear(-1) matches no case.
	 */
	private int view_position = -1;
	
	// gallery variable
	private GridView gv;
	private FamilyBoardGalleryAlbums albums;
	private FamilyBoardGalleryPeople people;
	private FamilyBoardGalleryPlacesMap placesMap;
	private FamilyBoardGalleryPlacesPhoto placesPhoto;
	private GallerySlideshowOptions slideshowDialog;
	private GalleryCalendarIncludeView GalleryCalendarInclude;
	private AddFromDialog addFromdialog;
	
	private ResultController resultController;

	private FAMImobileMenu menuDialog = null;
	private final int VOICE_RECOGNITION_REQUEST_CODE_SEARCH = 4105; // search

	/**
	 * closeReceiver lives from onCreate to onDestroy; notificationReceiver from onResume to
	 * onPause, so each unregister matches a register.
	 */
	private NotificationReceiver closeReceiver;
	private NotificationReceiver notificationReceiver;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_family_board_gallery_no_map);
		
		closeReceiver = new NotificationReceiver();
		IntentFilter filter2 = new IntentFilter();
		filter2.addAction("com.BraroVex.OldActivityClose");
		registerReceiver(closeReceiver, filter2);
		
		menu_back = (ImageButton) findViewById(R.id.btn_show_menu);
		add = (ImageButton) findViewById(R.id.img_gallery_add);
		slideShow = (ImageButton) findViewById(R.id.img_gallery_slideshow);
		albumsBtn = (Button) findViewById(R.id.btn_gallery_action_bar_tab_albums);
		calendarBtn = (Button) findViewById(R.id.btn_gallery_action_bar_tab_calendar);
		placesBtn = (Button) findViewById(R.id.btn_gallery_action_bar_tab_places);
		peopleBtn = (Button) findViewById(R.id.btn_gallery_action_bar_tab_people);
		albumsArrow = (ImageView) findViewById(R.id.img_gallery_action_bar_tab_albums_arrow);
		calendarArrow = (ImageView) findViewById(R.id.img_gallery_action_bar_tab_calendar_arrow);
		placesArrow = (ImageView) findViewById(R.id.img_gallery_action_bar_tab_places_arrow);
		peopleArrow = (ImageView) findViewById(R.id.img_gallery_action_bar_tab_people_arrow);
		title_name = (TextView) findViewById(R.id.tv_gallery_action_bar_title);
		viewFlipper = (ViewFlipper) findViewById(R.id.vf_gallery_down);
		loading = (RelativeLayout) findViewById(R.id.gallery_progressbar);
		tabBar = (LinearLayout) findViewById(R.id.ll_gallery_action_bar_tab);
		tabArrow = (LinearLayout) findViewById(R.id.ll_gallery_action_bar_tab_arrow);
		tabLine = (TextView) findViewById(R.id.tv_gallery_action_bar_tab_brlow_line);
		
		// The array must hold at least four entries, one per tab constant used below.
		String[] btnsName = getResources().getStringArray(R.array.Liked_item);		
		albumsBtn.setText(btnsName[ALBUMS]);
		calendarBtn.setText(btnsName[CALENDAR]);
		placesBtn.setText(btnsName[PLACES_MAP]);
		peopleBtn.setText(btnsName[PEOPLE]);
		
		menu_back.setOnClickListener(menuClick);
		add.setOnClickListener(addClick);
		
		// View-only users never see the add button; addControl keeps that rule later.
		if (BenQUser.getViewOnlyMode())
		{
			add.setVisibility(View.GONE);
		}
		slideShow.setOnClickListener(slideShowClick);
		albumsBtn.setOnClickListener(arrowClick);
		calendarBtn.setOnClickListener(arrowClick);
		placesBtn.setOnClickListener(arrowClick);
		peopleBtn.setOnClickListener(arrowClick);
		// swallow touches while the loading overlay is shown
		loading.setOnTouchListener(new View.OnTouchListener()
		{
			public boolean onTouch(View v, MotionEvent event)
			{
				return true;
			}
		});
				
		resultController = new ResultController(this, "https://api.example/tvservice_api/api/response.php");
		
		// Showing albums first also registers upload_handler with UploadService.
		showWindow.showView(ALBUMS);
	}
	
	/**
	 * A new receiver is registered on every resume because onPause unregisters the previous one.
	 */
	protected void onResume() 
	{
		// on notification
		notificationReceiver = new NotificationReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.BraroVex.NotificationOpen");
		registerReceiver(notificationReceiver, filter);

		super.onResume();
		
		BenQUser.checkLogin(this);
	};

	/**
	 * Detaches the handler so UploadService stops posting progress, then cancels the timer under
	 * the same monitor that handleMessage and RefreshRunnable use. setCancel makes a sleeping
	 * runnable skip its refresh, the interrupt wakes it early, and removeCallbacksAndMessages
	 * drops any queued albumsRefresh or progress message.
	 */
	protected void onDestroy() 
	{
		unregisterReceiver(closeReceiver);
		handler_clear();
		synchronized (upload_handler)
		{
			refreshRunnable.setCancel(true);
			if (t != null)
			{
				t.interrupt();
			}
		}
		upload_handler.removeCallbacksAndMessages(null);

		super.onDestroy();
	};

	protected void onPause() 
	{
		unregisterReceiver(notificationReceiver);

		super.onPause();
	};
	
	public void onStop()
	{
		if (menuDialog != null)
		{
			if (menuDialog.isShowing())
			{
				menuDialog.dismiss();
			}
			menuDialog = null;
		}
		
		super.onStop();
	}
	
	/**
	 * Reloads the visible tab when the activity comes back; both places views are left as they
	 * are.
	 */
	protected void onRestart() 
	{
		switch (view_position) 
		{
		case ALBUMS:
			albums.refresh();
			break;
		case PEOPLE:
			people.refresh();
			break;
		case CALENDAR:
			GalleryCalendarInclude.refresh();
			break;

		default:
			break;
		}
		
		super.onRestart();
	}
	
	/**
	 * Returns null for the calendar and places-map tabs; slideShowClick treats null as nothing to
	 * show.
	 */
	private ArrayList<String> getPicList()
	{
		ArrayList<String> slideList = null;
		switch (view_position) 
		{
		case ALBUMS:
			slideList = albums.getSlideList();
			break;
		case PEOPLE:
			slideList = people.getSlideList();
			break;
		case PLACES_PHOTO:
			slideList = placesPhoto.getSlideList();
			break;
		}
		return slideList;
	}
	
	private void handler_clear() 
	{
		UploadService.setRefresh_Handler(null);
	}

	/**
	 * Posts instead of calling because RefreshRunnable calls this from its own thread, and
	 * upload_handler runs on the thread that built the activity.
	 */
	private void refresAlbums(){
		upload_handler.post(albumsRefresh);		
	}
	
	/**
	 * Uploads camera.jpg under a time-based name into the album folder now open. For example,
	 * admin "a", board "7", albums path "/trip/" and name "12345.jpg" give the remote path
	 * "a/familyboard/7/trip/12345.jpg". The modification time is sent in seconds, so 1500 ms
	 * becomes "1".
	 */
	private void uploadCamera() 
	{
		File f = new File(SDCARD_PATH + "/camera.jpg");
		ContentResolver resolver = this.getContentResolver();
		if (f.exists()) 
		{
			String fileName = System.currentTimeMillis() + ".jpg";
			try 
			{
				String localPath = f.getAbsolutePath();
				String uploadPath = BenQUser.getAdminLoginID()
						+ "/familyboard/" + BenQUser.getFamilyboardID() + albums.getPath() + fileName;
				String size = String.valueOf(f.length());
				String time = String.valueOf(f.lastModified() / 1000);

				Log.i(TAG, "ready upload " + localPath);

				// The suffix from the last dot, e.g. ".JPG", is lower-cased in the path so the
				// extension lookup yields "jpg". That extension then becomes a MIME type such as
				// "image/jpeg".
				String type = localPath.substring(localPath.lastIndexOf("."), localPath.length());

				String mimetype = MimeTypeMap.getFileExtensionFromUrl(localPath.replace(type, type.toLowerCase()));
				if (mimetype != null) {
					mimetype = MimeTypeMap.getSingleton().getMimeTypeFromExtension(mimetype);
				}

				String createFilePath = albums.getPath() + fileName;
				
				// Coordinates fall back to the NULL field and are kept only when the media store
				// row has both latitude and longitude; a latitude without a longitude resets both.
				String Latitude = NULL;
				String Longitude = NULL;
				// Looks up the media store row whose _data column equals the local path.
				Cursor mediaCursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, "_data=?", new String[] { localPath },null);
				if (mediaCursor.getCount() > 0) {
					mediaCursor.moveToFirst();
					int index = mediaCursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.LATITUDE);
					if (mediaCursor.getString(index) != null) {
						Latitude = mediaCursor.getString(index);
						index = mediaCursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.LONGITUDE);
						if (mediaCursor.getString(index) != null) {
							Longitude = mediaCursor.getString(index);
						} else {
							Latitude = NULL;
							Longitude = NULL;
						}
					}
				}
				mediaCursor.close();
				
				UploadService.addFBUploadItem(BenQUser.getFamilyboardID(), size,
						BenQUser.getMemberId(), Latitude, Longitude, time, localPath, uploadPath, 
						"file", createFilePath, mimetype, true, 0);
				
				// The item is queued before the service starts so the service finds it.
				Intent intent = new Intent();
				intent.setClass(this, UploadService.class);
				startService(intent);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Voice search and the camera capture (0xA00) are handled; other results are not uploaded.
		if (resultCode == Activity.RESULT_OK) 
		{
			// All recognition candidates are joined without separators, e.g. ["hi","high"] gives
			// "hihigh". The result goes to the menu's search box only if a menu exists.
			if (requestCode == VOICE_RECOGNITION_REQUEST_CODE_SEARCH) 
			{
				String strRet = "";
				ArrayList<String> matches = data
						.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
				for (int i = 0; i < matches.size(); i++) {
					strRet += matches.get(i);
				}
				if (strRet.length() > 0) 
				{
					if (menuDialog != null) 
					{
						menuDialog.setSearchText(strRet);
					}
				} 
				else 
				{
					Toast.makeText(
							this,
							this.getResources().getString(
									R.string.Can_not_recognize),
							Toast.LENGTH_LONG).show();
				}
			} 
			else if (requestCode == FamilyBoardGallery.REQUEST_CODE_UPDATE_CAMEAR)
			{
				uploadCamera();
			}
		}
	}
	
	/**
	 * Dismisses any earlier menu and builds a new one on each click. The WeakReference returns the
	 * same object because menuDialog still holds it strongly.
	 */
	private View.OnClickListener menuClick = new OnClickListener() 
	{
		public void onClick(View arg0) 
		{
			if (menuDialog != null) 
			{
				if (menuDialog.isShowing()) 
				{
					menuDialog.dismiss();
				}
				menuDialog = null;
			}
			menuDialog = new FAMImobileMenu(FamilyBoardGalleryNoMap.this);
			menuDialog.setCurrentViewID(FAMImobileMenu.MENU_GALLERY);
			WeakReference<FAMImobileMenu> weakMenu = new WeakReference<FAMImobileMenu>(
					menuDialog);
			menuDialog = weakMenu.get();
			menuDialog.show();
		}
	};

	/**
	 * Asks the visible tab whether back should leave the activity; a tab returns false while it
	 * can step back inside itself. The places map always finishes, and the places-photo result is
	 * ignored, so back never finishes the activity there.
	 */
	private OnClickListener backClick = new OnClickListener() 
	{
		public void onClick(View v) 
		{
			Log.i(TAG, "back");
			boolean finish = false;
			
			switch (view_position) 
			{
			case ALBUMS:
				finish = albums.onKeyDown();
				break;
			case CALENDAR:
				finish = GalleryCalendarInclude.onKeyDown();
				break;				
			case PLACES_MAP:
				finish = true;
				break;
			case PEOPLE:
				finish = people.onKeyDown();
				break;
			case PLACES_PHOTO:				
				placesPhoto.onKeyDown();
				break;
			}
			
			if (finish) 
			{
				FamilyBoardGalleryNoMap.this.finish();
			}
		}
	};

	/**
	 * On the root page this opens the new-folder dialog; inside an album it offers upload sources,
	 * and only when external storage is mounted. Both call() invocations return the same cached
	 * dialog, so show precedes init on one instance.
	 */
	private OnClickListener addClick = new OnClickListener() 
	{
		public void onClick(View arg0) 
		{
			if (title.getIsFristPage())
			{
				callAddNewFolder.call().show();
				callAddNewFolder.call().init();
			}
			else
			{
				if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) 
				{
					if (addFromdialog == null)
					{
						addFromdialog = new AddFromDialog(FamilyBoardGalleryNoMap.this);
						addFromdialog.setDialog(callUpload);						
					}
					addFromdialog.show();
				} 
				else 
				{
					CenterToast.makeText(FamilyBoardGalleryNoMap.this, getResources().getString(R.string.sdcare_unmount));
				}
			}
		}
	};
	
	/**
	 * Cancels any earlier slideshow dialog and builds a fresh one; the picture list is handed over
	 * after show.
	 */
	private OnClickListener slideShowClick = new OnClickListener() 
	{
		
		public void onClick(View v) 
		{
			ArrayList<String> picList = getPicList();
			if (picList != null && (picList.size()) > 0) {
				if (slideshowDialog == null) {
					slideshowDialog = new GallerySlideshowOptions(FamilyBoardGalleryNoMap.this);
				} 
				else 
				{
					slideshowDialog.cancel();
					slideshowDialog = new GallerySlideshowOptions(FamilyBoardGalleryNoMap.this);								
				}				
				slideshowDialog.show();	
				
				slideshowDialog.setpiclist(picList);					
			}		
		} 
	};
	

	/**
	 * Maps each tab button to its view; reselecting the current tab does nothing because showView
	 * returns early.
	 */
	private OnClickListener arrowClick = new OnClickListener() 
	{
		public void onClick(View v) 
		{
			switch (v.getId()) 
			{
			case R.id.btn_gallery_action_bar_tab_albums:
				showWindow.showView(ALBUMS);
				break;
			case R.id.btn_gallery_action_bar_tab_calendar:
				showWindow.showView(CALENDAR);
				break;
			case R.id.btn_gallery_action_bar_tab_places:
				showWindow.showView(PLACES_MAP);
				break;
			case R.id.btn_gallery_action_bar_tab_people:
				showWindow.showView(PEOPLE);				
				break;
			}
		}
	};

	/**
	 * Keeps one UploadDialog and resets its path on each call, so uploads target the albums folder
	 * open at that moment.
	 */
	private UploadDialog.CallUploadDialog callUpload = new UploadDialog.CallUploadDialog() {

		private UploadDialog uploadDialog;

		@Override
		public UploadDialog call() {
			if (uploadDialog == null) {
				uploadDialog = new UploadDialog(FamilyBoardGalleryNoMap.this,
						R.style.Dialog_Full);
			}
			uploadDialog.setPath(albums.getPath());
			return uploadDialog;
		}
	};

	/**
	 * Creates the dialog once. Its refresh listener reloads albums only when the albums tab is
	 * visible and at path "/".
	 */
	private AddNewFolderDialog.CallAddNewFolderDialog callAddNewFolder = new AddNewFolderDialog.CallAddNewFolderDialog() 
	{

		private AddNewFolderDialog addNewFolderDialog;

		@Override
		public AddNewFolderDialog call() 
		{
			if (addNewFolderDialog == null) 
			{
				addNewFolderDialog = new AddNewFolderDialog(FamilyBoardGalleryNoMap.this);
				addNewFolderDialog.setOnRefreshListener(new OnRefreshListener() {

					@Override
					public void refresh() {
						if (view_position == ALBUMS) {
							if (albums.getPath().equals("/")) {
								albums.refresh();
							}
						}
					}
				});
			}
			return addNewFolderDialog;
		}
	};
	
	/**
	 * Title-bar control handed to every tab object. Non-root mode hides the tabs and rebinds the
	 * left button to backClick; root mode restores the tabs and menuClick. getIsFristPage steers
	 * addClick and onKeyDown.
	 */
	private TitleControl title = new TitleControl()
	{
		private final String Brackets = "(%s)";
		private final String NULL = "";
		private boolean isFrist = false;
		
		@Override
		public void isFristPage(boolean isFrist) 
		{
			this.isFrist = isFrist;

			if(!isFrist)
			{
				add.setImageResource(R.drawable.action_bar_add);
				tabLine.setVisibility(View.GONE);
				tabBar.setVisibility(View.GONE);
				tabArrow.setVisibility(View.GONE);
				menu_back.setImageResource(R.drawable.action_bar_back);
				menu_back.setOnClickListener(backClick);
			}
			else
			{
				title_name.setText(getResources().getString(R.string.menu_gallery));
				add.setImageResource(R.drawable.action_bar_add_folder);
				tabLine.setVisibility(View.VISIBLE);
				tabBar.setVisibility(View.VISIBLE);
				tabArrow.setVisibility(View.VISIBLE);
				menu_back.setImageResource(R.drawable.action_bar_menu_more);
				menu_back.setOnClickListener(menuClick);
			}
		}

		public boolean getIsFristPage()
		{
			return isFrist;
		}
		
		// Adds the count in brackets when it is positive: ("Trip","12") shows "Trip(12)" and
		// ("Trip","0") shows "Trip". A count that is not an integer makes Integer.valueOf throw
		// NumberFormatException.
		@Override
		public void setTitle(String title, String photosCount) 
		{
			if (Integer.valueOf(photosCount)>0)
			{
				title_name.setText(title + String.format(Brackets, photosCount));
			}
			else
			{
				title_name.setText(title);
			}
		}


		@Override
		public void slideShowControl(int visibility) {
			
			slideShow.setVisibility(visibility);
		}

		// Ignored in view-only mode so tabs cannot reveal the hidden add button.
		@Override
		public void addControl(int visibility) 
		{
			if (!BenQUser.getViewOnlyMode())
			{
				add.setVisibility(visibility);
			}
		}

		@Override
		public void showLoading(boolean show) 
		{
			if (show)
			{
				loading.setVisibility(View.VISIBLE);
			}
			else
			{
				loading.setVisibility(View.GONE);
			}
		}

		// onKeyDown uses this to ignore keys while loading.
		@Override
		public boolean loadingIsShow() {
			return loading.getVisibility()==View.VISIBLE;
		}

	};
	
	/**
	 * Implements the tab switching that the tab objects and arrowClick drive.
	 */
	private FamilyBoardGallery.ShowWindow showWindow = new FamilyBoardGallery.ShowWindow() 
	{
		@Override
		public void clear(int view_position) 
		{
			Log.i(TAG,"clear "+view_position);
			handler_clear();
			switch (view_position) 
			{
			case ALBUMS:
				if (albums != null) 
				{
					albums.clear();
				}
				albumsArrow.setVisibility(View.INVISIBLE);
				albumsBtn.setBackgroundResource(R.drawable.action_bar_tab_bg);
				albumsBtn.setTextColor(getResources().getColorStateList(R.drawable.action_bar_tab_text_color));
				break;
			case CALENDAR:
				if(GalleryCalendarInclude!=null)
				{
					GalleryCalendarInclude.toClear();					
				}
				calendarArrow.setVisibility(View.INVISIBLE);
				calendarBtn.setBackgroundResource(R.drawable.action_bar_tab_bg);
				calendarBtn.setTextColor(getResources().getColorStateList(R.drawable.action_bar_tab_text_color));
				break;
			case PLACES_MAP:
				if(placesMap != null)
				{
					placesMap.clear();
				}
				placesArrow.setVisibility(View.INVISIBLE);
				placesBtn.setBackgroundResource(R.drawable.action_bar_tab_bg);
				placesBtn.setTextColor(getResources().getColorStateList(R.drawable.action_bar_tab_text_color));
				break;	
			case PEOPLE:
				if(people != null)
				{
					people.clear();
				}
				peopleArrow.setVisibility(View.INVISIBLE);
				peopleBtn.setBackgroundResource(R.drawable.action_bar_tab_bg);
				peopleBtn.setTextColor(getResources().getColorStateList(R.drawable.action_bar_tab_text_color));
				break;
			}
		}
		
		@Override
		public void showView(int view) 
		{
			Log.i(TAG,"showView "+view);
			
			if (view_position == view) 
			{
				return;
			}
			else if (view_position == PLACES_PHOTO && view == PLACES_MAP)
			{
			}
				
			clear(view_position);
			view_position = view;
			
			switch (view_position) 
			{
			case ALBUMS:
				albumsArrow.setVisibility(View.VISIBLE);
				albumsBtn.setBackgroundResource(R.drawable.action_bar_tab_bg_select);
				albumsBtn.setTextColor(tab_press_textcolor);
				viewFlipper.setDisplayedChild(PHOTO);
				// Only the albums tab receives upload progress, since the handler refreshes
				// albums.
				UploadService.setRefresh_Handler(upload_handler);
				
				// Tab objects are built once and reused; create is called on every visit to reload
				// content.
				if (albums == null) 
				{
					if (gv == null) 
					{
						gv = (GridView) findViewById(R.id.include_gallery_photo).findViewById(R.id.gallery_gridView);
						gv.setOnScrollListener(gvListener);
					}
					albums = new FamilyBoardGalleryAlbums(FamilyBoardGalleryNoMap.this, gv, resultController, title);
				}				
				albums.create();				
				break;
			case CALENDAR:				
				// Calendar has no add or slideshow action, so both buttons are hidden.
				title.addControl(View.GONE);
				title.slideShowControl(View.GONE);
				calendarArrow.setVisibility(View.VISIBLE);
				calendarBtn.setBackgroundResource(R.drawable.action_bar_tab_bg_select);
				calendarBtn.setTextColor(tab_press_textcolor);
				viewFlipper.setDisplayedChild(CALENDER);
				if(GalleryCalendarInclude==null){
					GalleryCalendarInclude = (GalleryCalendarIncludeView) findViewById(R.id.include_gallery_calendar);
					GalleryCalendarInclude.setTitlecontrol(title);
				}
				GalleryCalendarInclude.init();
				break;
			case PLACES_MAP:
				break;
			case PEOPLE:
				peopleArrow.setVisibility(View.VISIBLE);
				peopleBtn.setBackgroundResource(R.drawable.action_bar_tab_bg_select);
				peopleBtn.setTextColor(tab_press_textcolor);
				viewFlipper.setDisplayedChild(PHOTO);
				
				if (people == null) 
				{
					if (gv == null) {
						gv = (GridView) findViewById(R.id.include_gallery_photo).findViewById(R.id.gallery_gridView);
						gv.setOnScrollListener(gvListener);
					}
					people = new FamilyBoardGalleryPeople(FamilyBoardGalleryNoMap.this, gv, resultController, title);
				}
				people.create();
				break;	
			// The tab buttons are left unchanged, and non-root mode is forced so the left button
			// routes back through backClick.
			case PLACES_PHOTO:
				viewFlipper.setDisplayedChild(PHOTO);
				
				if (placesPhoto == null) 
				{
					if (gv == null) 
					{
						gv = (GridView) findViewById(R.id.include_gallery_photo).findViewById(R.id.gallery_gridView);
						gv.setOnScrollListener(gvListener);
					}
					placesPhoto = new FamilyBoardGalleryPlacesPhoto(FamilyBoardGalleryNoMap.this, gv, resultController, showWindow, title); 						
				}
				title.isFristPage(false);
				break;
			}
		}

		@Override
		public void showView(String local) 
		{
			showView(PLACES_PHOTO);
			
			placesPhoto.create(local);
		}
		
	};
	
	/**
	 * Handles upload progress (what == 2) on the activity's thread, synchronized on this handler.
	 * When arg2 is 1, arg1 == 1 refreshes at once and arg1 == 10000 starts a one-minute timer.
	 * When arg2 > 1, totalData counts messages until it reaches arg2. For example, with arg1 == 1
	 * and arg2 == 3, the first message starts the timer, the second only marks a wait, and the
	 * third cancels the timer and refreshes.
	 */
	private Handler upload_handler = new Handler()
	{
		@Override
		public synchronized void handleMessage(Message msg)
		{
			switch (msg.what) 
			{
			case 2:
				if (msg.arg1 == 1 && msg.arg2 == 1)
				{
					albums.refresh();
				}
				else if (msg.arg1 == 1 && msg.arg2 > 1)
				{
					// refresh_off true means no timer thread is running, so the first message of a
					// batch starts one.
					totalData++;
					if (refresh_off)
					{
						if (msg.arg2 == totalData)
						{
							totalData = 0;
							albums.refresh();
						}
						else
						{
							refreshRunnable.setWait();
							refresh_off = false;
							t = new Thread(refreshRunnable);
							t.start();
						}
					}
					else
					{
						if (msg.arg2 == totalData)
						{
							// The batch is complete; setCancel also zeroes totalData, and the
							// sleeping thread later only resets cancel.
							refreshRunnable.setCancel(true);
							albums.refresh();
						}
						else
						{
							refreshRunnable.setWait();
						}
					}
				}
				else if (msg.arg1 == 10000 &&
						msg.arg2 == 1)
				{
					if (refresh_off)
					{
						refresh_off = false;
						t = new Thread(refreshRunnable);
						t.start();
					}
				}
				else if (msg.arg1 == 10000 &&
						msg.arg2 > 1)
				{
					totalData++;
					if (refresh_off)
					{
						if (msg.arg2 == totalData)
						{
							totalData = 0;
							albums.refresh();
						}
						else
						{
							// setFail marks a failure, so the timer waits another full period
							// before refreshing unless a wait is also pending.
							refreshRunnable.setFail();
							refresh_off = false;
							t = new Thread(refreshRunnable);
							t.start();
						}
					}
					else
					{
						if (msg.arg2 == totalData)
						{
							refreshRunnable.setCancel(true);
							albums.refresh();
						}
						else
						{
							refreshRunnable.setFail();
						}
					}
				}
				break;
			}
		}
	};
	
	private Runnable albumsRefresh = new Runnable() 
	{
		public void run() 
		{
			albums.refresh();
		}
	};
	
	/**
	 * Latest timer thread, kept so onDestroy can interrupt it.
	 */
	private Thread t;
	/**
	 * True when no timer thread is running; cleared before each start and set again after the
	 * sleep.
	 */
	private boolean refresh_off = true;
	/**
	 * Messages counted in the current batch; compared with arg2 and reset to 0 on completion or
	 * cancel.
	 */
	private int totalData = 0;
	private RefreshRunnable refreshRunnable = new RefreshRunnable();

	/**
	 * One instance is reused by every timer thread, so its counters carry over between runs.
	 */
	class RefreshRunnable implements Runnable
	{
		private int waitData = 0;
		private int failData = 0;
		private boolean failClear = false;
		private boolean cancel = false;

		public void setWait()
		{
			waitData++;
		}
		
		public void setFail()
		{
			failData++;
		}
		
		/**
		 * Cancels the pending refresh and zeroes the batch counters. Pending failures turn into
		 * failClear, which makes the next run refresh.
		 */
		public void setCancel(boolean cancel)
		{
			this.cancel = cancel;
			totalData = 0;
			waitData = 0;
			if (failData != 0)
			{
				failData = 0;
				failClear = true;
			}
		}
		
		@Override
		public void run()
		{
			Log.i(TAG, "RefreshRunnable run()");
			refresh_off = false;
			try 
			{
				// An interrupt from onDestroy ends the sleep early; execution still continues into
				// the locked block.
				Thread.sleep(60 * 1000);
			} 
			catch (InterruptedException e) 
			{
				e.printStackTrace();
			}
			
			// Same monitor as handleMessage, so counter updates and the timer's decision never
			// interleave.
			synchronized (upload_handler)
			{
			refresh_off = true;
			if (!cancel)
			{
				// Waits or a cleared failure refresh now. Fresh failures only start one more
				// minute with failClear set, so the next run refreshes. With no marks at all, as
				// after a single arg1 == 10000 message, the albums refresh directly.
				if (waitData != 0 || failClear)
				{
					Log.i(TAG, "RefreshRunnable run() ref");
					waitData = 0;
					failClear = false;
					refresAlbums();
				}
				else if (failData != 0)
				{
					Log.i(TAG, "RefreshRunnable run() wait");
					failData = 0;
					failClear = true;
					refresh_off = false;
					t = new Thread(refreshRunnable);
					t.start();
				}
				else
				{
					refresAlbums();
				}
			}
			else
			{
				cancel = false;
			}
			}
		}
	}
	
	/**
	 * Skips thumbnail loading during a fling and resumes when scrolling slows or stops. The
	 * adapter is cast to FamilyBoardGalleryPhotoAdapter, so every tab must give gv that adapter
	 * type.
	 */
	private OnScrollListener gvListener = new OnScrollListener() 
	{
		private boolean isScroll = true;
		
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) 
		{
			if (isScroll)
			{
				if ((gv.getAdapter() != null) 
						&& (totalItemCount != 0)) 
				{
					FamilyBoardGalleryPhotoAdapter adapter = (FamilyBoardGalleryPhotoAdapter) gv.getAdapter();
					adapter.itemTo(firstVisibleItem, visibleItemCount);
				}
			}
		}
		
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) 
		{
			if (scrollState == OnScrollListener.SCROLL_STATE_FLING)
			{
				isScroll = false;
			}
			else
			{
				isScroll = true;
			}
		}
	};

	/**
	 * Default coordinate value used by uploadCamera.
	 */
	private String NULL = "";
	
	/**
	 * Consumes every key, since keyCode is not checked, and ignores keys while the loading overlay
	 * shows. Inside a folder it runs the back button's listener; on the root page it finishes.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		if(!title.loadingIsShow())
		{
			if (!title.getIsFristPage())
			{
				menu_back.performClick();
			}
			else if (title.getIsFristPage())
			{
				finish();
			}
		}
		
		return true;
	}
}

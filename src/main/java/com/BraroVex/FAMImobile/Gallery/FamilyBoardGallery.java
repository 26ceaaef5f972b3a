/*
 * Runs the family board gallery screen, which switches among albums, calendar, places map, people
 * and a places-photo grid inside one ViewFlipper. Tab buttons and the places map call showView,
 * which clears the previous position, records the new one in view_position and builds each
 * section's controller on first use; albums, people and places-photo share one GridView. Sections
 * report back through the TitleControl implementation to toggle the action bar, the loading
 * overlay and the add and slideshow buttons. Camera uploads are queued with UploadService, whose
 * refresh messages reach upload_handler and either refresh albums at once or after a 60-second
 * RefreshRunnable delay thread. Activity results handle camera capture, crop output for the menu
 * dialog and voice search text.
 */
package com.BraroVex.FAMImobile.Gallery;

import android.content.ContentResolver;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.speech.RecognizerIntent;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import cn.jpush.android.api.JPushInterface;

import com.BraroVex.FAMImobile.FAMImobileMenu;
import com.BraroVex.FAMImobile.R;
import com.BraroVex.FAMImobile.api.ResultController;
import com.BraroVex.FAMImobile.api.service.UploadService;
import com.BraroVex.FAMImobile.common.BenQUser;
import com.BraroVex.FAMImobile.common.CenterToast;
import com.BraroVex.FAMImobile.common.IntentController;
import com.BraroVex.FAMImobile.common.NotificationReceiver;
import com.google.android.maps.MapActivity;

import java.io.File;
import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class FamilyBoardGallery extends MapActivity{
	private final String TAG = "FamilyBoardGallery";
	private final String SDCARD_PATH = BenQUser.CacheDataPath;
	/**
	 * A result with this request code and RESULT_OK makes onActivityResult queue the captured
	 * camera photo for upload.
	 */
	public static final int REQUEST_CODE_UPDATE_CAMEAR = 0xA00;
    /**
     * Child indices of viewFlipper; albums, people and places-photo all show child PHOTO, so they
     * share its grid.
     */
    private final int PHOTO = 0;
    private final int CALENDER = 1;
    private final int MAP = 2;
	/**
	 * Section positions stored in view_position and passed to showView; view_position holds -1
	 * before any section is shown.
	 */
	private final int ALBUMS = 0;
	private final int CALENDAR = 1;
	private final int PLACES_MAP = 2;
	private final int PEOPLE = 3;
	private final int PLACES_PHOTO = 4;

    /**
     * Text color of the selected tab; clear gives unselected tabs the color state list resource
     * again.
     */
    private int  tab_press_textcolor = Color.parseColor("#efeacb");
	
	private GalleryCalendarIncludeView GalleryCalendarInclude;

	private FamilyBoardGalleryAlbums albums;
	private FamilyBoardGalleryPlacesMap placesMap;
	private FamilyBoardGalleryPeople people;
	private FamilyBoardGalleryPlacesPhoto placesPhoto;
	
	/**
	 * Looked up once by whichever of albums, people or places-photo is built first, given
	 * gvListener, then handed to each of those controllers.
	 */
	private GridView gv;
	private RelativeLayout loading;
	
	private ImageButton menu_back, add, slideShow;

	private Button albumsBtn, calendarBtn, placesBtn, peopleBtn;
	private LinearLayout tabBar, tabArrow;
	private ImageView albumsArrow, calendarArrow, placesArrow, peopleArrow;
	private TextView title_name, tabLine;
	private ViewFlipper viewFlipper;
	
	/**
	 * Starts at -1 so the first showView(0) from onCreate is not skipped as a repeat.
	 */
	private int view_position = -1;
	
	/**
	 * Remote path of the camera photo last queued by uploadCamera; while non-null the add button
	 * on a sub-page does nothing, and a refresh message whose obj equals it sets it back to null.
	 */
	private String lockFilePath;

	/**
	 * Registered in onResume and unregistered in onPause, so it listens only while the screen is
	 * in the foreground; closeReceiver lives from onCreate to onDestroy.
	 */
	private NotificationReceiver notificationReceiver;
	private NotificationReceiver closeReceiver;
	
	private GallerySlideshowOptions slideshowDialog;
	private ResultController resultController;
	
	private FAMImobileMenu menuDialog = null;
	/**
	 * Request code whose result carries speech recognizer output for the menu dialog's search box.
	 */
	private final int VOICE_RECOGNITION_REQUEST_CODE_SEARCH=4105;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState); 
		setContentView(R.layout.layout_family_board_gallery);
		
		closeReceiver = new NotificationReceiver();
		IntentFilter closeFilter = new IntentFilter();
		closeFilter.addAction("com.BraroVex.OldActivityClose");
		// Unregistered only in onDestroy, which pairs with this single registration.
		registerReceiver(closeReceiver, closeFilter);
		

        menu_back = (ImageButton)findViewById(R.id.btn_show_menu);
        add = (ImageButton)findViewById(R.id.img_gallery_add);
        slideShow= (ImageButton)findViewById(R.id.img_gallery_slideshow);
		
		albumsBtn = (Button)findViewById(R.id.btn_gallery_action_bar_tab_albums);
		calendarBtn = (Button)findViewById(R.id.btn_gallery_action_bar_tab_calendar);
		placesBtn = (Button)findViewById(R.id.btn_gallery_action_bar_tab_places);
		peopleBtn = (Button)findViewById(R.id.btn_gallery_action_bar_tab_people);
		albumsArrow = (ImageView)findViewById(R.id.img_gallery_action_bar_tab_albums_arrow);
		calendarArrow = (ImageView)findViewById(R.id.img_gallery_action_bar_tab_calendar_arrow);
		placesArrow = (ImageView)findViewById(R.id.img_gallery_action_bar_tab_places_arrow);
		peopleArrow = (ImageView)findViewById(R.id.img_gallery_action_bar_tab_people_arrow);
		title_name = (TextView)findViewById(R.id.tv_gallery_action_bar_title);
		viewFlipper = (ViewFlipper)findViewById(R.id.vf_gallery_down);
		loading = (RelativeLayout)findViewById(R.id.gallery_progressbar);
		tabBar = (LinearLayout)findViewById(R.id.ll_gallery_action_bar_tab);
		tabArrow = (LinearLayout)findViewById(R.id.ll_gallery_action_bar_tab_arrow);
		tabLine= (TextView)findViewById(R.id.tv_gallery_action_bar_tab_brlow_line);
		String[] btnsName = getResources().getStringArray(R.array.Liked_item);
		albumsBtn.setText(btnsName[0]);
		calendarBtn.setText(btnsName[1]);
		placesBtn.setText(btnsName[2]);
		peopleBtn.setText(btnsName[3]);
		
		menu_back.setOnClickListener(menuClick);
		add.setOnClickListener(addClick);
		// In view-only mode the add button stays hidden, and TitleControl.addControl refuses to
		// show it again.
		if(BenQUser.getViewOnlyMode())
		{
			add.setVisibility(View.GONE);
		}
		slideShow.setOnClickListener(slideShowClick);
		
		albumsBtn.setOnClickListener(arrowClick);
		calendarBtn.setOnClickListener(arrowClick);
		placesBtn.setOnClickListener(arrowClick);
		peopleBtn.setOnClickListener(arrowClick);
		
		//prevent touch screen when show loading.
		loading.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		
		// Shared by every section controller built in showView.
		resultController = new ResultController(this, "https://api.vendor.example/tvservice_api/api/response.php");

		
		// Opens albums; with view_position at -1, clear(-1) matches no case and only detaches the
		// upload handler before the albums case registers it again.
		showWindow.showView(0);
	}
	@Override
	protected void onResume() {
        // A new receiver is made on each resume because onPause unregisters the previous one.
        notificationReceiver = new NotificationReceiver();
        IntentFilter notificationFilter = new IntentFilter();
        notificationFilter.addAction("com.BraroVex.NotificationOpen");
        registerReceiver(notificationReceiver, notificationFilter);
		
		super.onResume();
		
		BenQUser.checkLogin(this);
		
	}
	@Override
	protected void onDestroy() {
		unregisterReceiver(closeReceiver);
		// Detaches the refresh handler, cancels a pending delayed refresh, wakes a sleeping delay
		// thread and drops queued messages and posted refreshes, so a pending delay does not
		// refresh albums later.
		handler_clear();
		refreshRunnable.setCancel(true);
		if(t != null)
			t.interrupt();
		upload_handler.removeCallbacksAndMessages(null);
		
		super.onDestroy();
	}
	
	@Override
	protected void onPause() {

		unregisterReceiver(notificationReceiver);
		
		super.onPause();
	}
	
	@Override
	public void onStop()
	{
		super.onStop();
	    JPushInterface.activityStopped(this);
	}
	
	@Override
	protected void onRestart() {
		// Returning from another activity refreshes albums, calendar or people if it is current;
		// the places sections are left as they were.
		switch (view_position) {
		case ALBUMS:
			albums.refresh();
			break;
		case CALENDAR:
			GalleryCalendarInclude.refresh();
			break;
		case PEOPLE:
			people.refresh();
			break;
		}
		super.onRestart();
	}	
	
	@Override
	public void onStart()
	{
		super.onStart();
	    JPushInterface.activityStarted(this);
	}
	
	private View.OnClickListener menuClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Each click replaces any existing menu dialog with a new one marked as the gallery
			// entry.
			if(menuDialog!=null)
    		{
    			if(menuDialog.isShowing())
    			{
    				menuDialog.dismiss();
    			}
    			menuDialog = null;
    		}
			menuDialog = new FAMImobileMenu(FamilyBoardGallery.this);
			menuDialog.setCurrentViewID(FAMImobileMenu.MENU_GALLERY);
        	WeakReference<FAMImobileMenu> mryMenuDialog = new WeakReference<FAMImobileMenu>(menuDialog);
    		menuDialog.show();
    		
	    	}
    };
    
	/**
	 * Installed on menu_back by TitleControl.isFristPage(false) and also reached from the hardware
	 * back key via performClick.
	 */
	private View.OnClickListener backClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Log.i(TAG, "back");
			boolean goToHomePage = false;
			// A true result from the current section's onKeyDown finishes the activity; the places
			// map always finishes, while the places-photo result is ignored, so back from there
			// never finishes the activity here.
			switch (view_position) {
			case ALBUMS:
				goToHomePage = albums.onKeyDown();
				break;
			case CALENDAR:
				goToHomePage = GalleryCalendarInclude.onKeyDown();
				break;
			case PLACES_MAP:
				goToHomePage = true;
				break;
			case PEOPLE:
				goToHomePage = people.onKeyDown();
				break;
			case PLACES_PHOTO:
				placesPhoto.onKeyDown();
				break;
			}
			if (goToHomePage) {
				finish();
			}
		}
	};
	
	
	private View.OnClickListener addClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// On the first page the button adds a folder; call() builds that dialog once and
			// reuses it.
			if(title.getIsFristPage())
			{
				callAddNewFolder.call().show();
				callAddNewFolder.call().init();
			}else{
				// Inside an album, adding waits until the last queued camera upload has reported
				// back and cleared lockFilePath, and it also needs mounted external storage.
				if(lockFilePath == null)
				{
					if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
					{
						// The add-from dialog is built once and gets callUpload for reaching the
						// upload dialog.
						if(addFromdialog == null)
						{
							addFromdialog = new AddFromDialog(FamilyBoardGallery.this);
							addFromdialog.setDialog(callUpload);
						}
						addFromdialog.show();
					}else{
						CenterToast.makeText(FamilyBoardGallery.this, getResources().getString(R.string.sdcare_unmount));
					}
				}
			}
	    	}
    };
    
	private AddFromDialog addFromdialog;
    private View.OnClickListener slideShowClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
	    	// Only albums, people and places-photo supply a list; on calendar or places map
	    	// getPicList returns null and no dialog opens.
	    	ArrayList<String> picList = getPicList();
			if(picList != null && picList.size()>0){
				// An existing slideshow dialog is cancelled and replaced, so each click starts a
				// new dialog with the current list.
				if(slideshowDialog == null)
					slideshowDialog = new GallerySlideshowOptions(FamilyBoardGallery.this);
				else{
	    			slideshowDialog.cancel();
	    			slideshowDialog = new GallerySlideshowOptions(FamilyBoardGallery.this);
	    		}
				slideshowDialog.show();
				slideshowDialog.setpiclist(picList);
			}
    	}
    };
    
    private View.OnClickListener arrowClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Tapping the tab already shown does nothing, because showView returns early for the
			// same position.
			switch (v.getId()) {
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
    
    private UploadDialog.CallUploadDialog callUpload = new UploadDialog.CallUploadDialog() {
    	private UploadDialog uploadDialog;
		@Override
		public UploadDialog call() {
			// One dialog is reused, but its path is reset to the current album path on every call,
			// so uploads target the folder being viewed.
			if(uploadDialog == null)
				uploadDialog = new UploadDialog(FamilyBoardGallery.this, R.style.Dialog_Full);
    	    uploadDialog.setPath(albums.getPath());
			return uploadDialog;
		}
    };
    
    private AddNewFolderDialog.CallAddNewFolderDialog callAddNewFolder = new AddNewFolderDialog.CallAddNewFolderDialog() {
    	private AddNewFolderDialog addNewFolderDialog;
		@Override
		public AddNewFolderDialog call() {
			if(addNewFolderDialog == null)
			{
    			addNewFolderDialog = new AddNewFolderDialog(FamilyBoardGallery.this);
    			addNewFolderDialog.setOnRefreshListener(new AddNewFolderDialog.OnRefreshListener() {
					@Override
					public void refresh() {
        	    		// After a folder is created, the list refreshes only when albums is
        	    		// current and showing the root path "/".
        	    		if(view_position == ALBUMS && albums.getPath().equals("/"))
        	    			albums.refresh();
					}
				});
			}
			return addNewFolderDialog;
		}
    };
	
    /**
     * Action bar control passed to each section so it can switch between the tabbed first page and
     * a sub-page, set the title and toggle buttons and the loading overlay.
     */
    private TitleControl title = new TitleControl() {
    	private final String Brackets = "(%s)";
    	private final String NULL = "";
    	private boolean isFrist = false;
		@Override
		public void isFristPage(boolean b) {
			isFrist = b;
			// A sub-page hides the tab bar and turns the menu button into a back button wired to
			// backClick; the first page restores the gallery title, tabs and menu button.
			if(!b)
			{
				add.setImageResource(R.drawable.action_bar_add);
				tabLine.setVisibility(View.GONE);
				tabBar.setVisibility(View.GONE);
				tabArrow.setVisibility(View.GONE);
				menu_back.setImageResource(R.drawable.action_bar_back);
				menu_back.setOnClickListener(backClick);
			}else{
				title_name.setText(getResources().getString(R.string.menu_gallery));
				add.setImageResource(R.drawable.action_bar_add_folder);
				tabLine.setVisibility(View.VISIBLE);
				tabBar.setVisibility(View.VISIBLE);
				tabArrow.setVisibility(View.VISIBLE);
				menu_back.setImageResource(R.drawable.action_bar_menu_more);
				menu_back.setOnClickListener(menuClick);
			}
		}

		@Override
		public boolean getIsFristPage() {
			return isFrist;
		}
		
		@Override
		public void setTitle(String name, String number) {
			// The count is parsed as an int, so non-numeric text throws; name "Trip" with number
			// "3" shows Trip(3), and with "0" just Trip.
			if(Integer.valueOf(number) > 0)
				title_name.setText(name + String.format(Brackets, number));
			else
				title_name.setText(name);
		}

		@Override
		public void slideShowControl(int visibility) {
			slideShow.setVisibility(visibility);
		}

		@Override
		public void addControl(int visibility) {
			// Ignored in view-only mode so the hidden add button cannot come back.
			if(!BenQUser.getViewOnlyMode())
			{
				add.setVisibility(visibility);
			}
		}

		@Override
		public void showLoading(boolean b) {
			if(b)
				loading.setVisibility(View.VISIBLE);
			else
				loading.setVisibility(View.GONE);
		}

		@Override
		public boolean loadingIsShow() {
			// onKeyDown checks this to swallow the back key while loading is shown.
			return loading.getVisibility() == View.VISIBLE;
		}
    };
    
    private ShowWindow showWindow = new ShowWindow() {
		@Override
		public void clear(int position) {
			Log.i(TAG, "clear " + position);
			handler_clear();
			switch (position) {
			case ALBUMS:
				if(albums != null)
					albums.clear();
				albumsArrow.setVisibility(View.INVISIBLE);

				albumsBtn.setBackgroundResource(R.drawable.action_bar_tab_bg);
				albumsBtn.setTextColor(getResources().getColorStateList(R.drawable.action_bar_tab_text_color));
				break;
			case CALENDAR:
				if(GalleryCalendarInclude != null)
					GalleryCalendarInclude.toClear();
				
				calendarArrow.setVisibility(View.INVISIBLE);

				calendarBtn.setBackgroundResource(R.drawable.action_bar_tab_bg);
				calendarBtn.setTextColor(getResources().getColorStateList(R.drawable.action_bar_tab_text_color));
				break;
	
			case PLACES_MAP:
				if(placesMap != null)
					placesMap.clear();
				placesArrow.setVisibility(View.INVISIBLE);

				placesBtn.setBackgroundResource(R.drawable.action_bar_tab_bg);
				placesBtn.setTextColor(getResources().getColorStateList(R.drawable.action_bar_tab_text_color));
				break;
			case PEOPLE:
				if(people != null)
					people.clear();
				peopleArrow.setVisibility(View.INVISIBLE);
				
				peopleBtn.setBackgroundResource(R.drawable.action_bar_tab_bg);
				peopleBtn.setTextColor(getResources().getColorStateList(R.drawable.action_bar_tab_text_color));
				break;
			}

		}
		@Override
		public void showView(String country) {
			// Switching first makes sure placesPhoto exists before create(country); if
			// places-photo is already showing, showView returns early and the existing instance
			// gets the new country.
			showView(4);
			placesPhoto.create(country);
		}
		@Override
		public void showView(int position){
			Log.i(TAG, "showView " + position);
			boolean isBackToMap = false;
			// Re-selecting the current position does nothing; going from places-photo back to the
			// map is flagged so placesMap.create can tell a return from a fresh open.
			if (view_position == position){
				return;
			} else if (view_position == PLACES_PHOTO && position == PLACES_MAP)
				isBackToMap = true;
			// Clearing runs before view_position changes, so the old position is the one torn
			// down.
			clear(view_position);
			view_position = position;
			switch (view_position) {
			case ALBUMS:
				albumsArrow.setVisibility(View.VISIBLE);
				albumsBtn.setBackgroundResource(R.drawable.action_bar_tab_bg_select);
				albumsBtn.setTextColor(tab_press_textcolor);
				viewFlipper.setDisplayedChild(PHOTO);
				// Only albums receives upload refresh messages, because clear detached the handler
				// just before.
				UploadService.setRefresh_Handler(upload_handler);
				if(albums == null)
				{
					// The grid is looked up once and shared; the people and places-photo cases
					// repeat this block.
					if(gv == null){
						gv=(GridView) findViewById(R.id.include_gallery_photo).findViewById(R.id.gallery_gridView);
						gv.setOnScrollListener(gvListener);
					}
					albums = new FamilyBoardGalleryAlbums(FamilyBoardGallery.this, gv, resultController, title);
			    }
				albums.create();
				break;
			case CALENDAR:
				title.addControl(View.GONE);
				title.slideShowControl(View.GONE);
				calendarArrow.setVisibility(View.VISIBLE);
				calendarBtn.setBackgroundResource(R.drawable.action_bar_tab_bg_select);
				calendarBtn.setTextColor(tab_press_textcolor);
				viewFlipper.setDisplayedChild(CALENDER);
				if(GalleryCalendarInclude == null)
				{
					GalleryCalendarInclude=((GalleryCalendarIncludeView) findViewById(R.id.include_gallery_calendar));
					GalleryCalendarInclude.setTitlecontrol(title);
				}
				GalleryCalendarInclude.init();
				break;
			case PLACES_MAP:
				title.addControl(View.GONE);
				title.slideShowControl(View.GONE);
				// The overlay blocks all touches until showLoading(false) is called through title.
				title.showLoading(true);
				placesArrow.setVisibility(View.VISIBLE);
				placesBtn.setBackgroundResource(R.drawable.action_bar_tab_bg_select);
				placesBtn.setTextColor(tab_press_textcolor);
				viewFlipper.setDisplayedChild(MAP);
				if(placesMap == null)
				{
					placesMap=(FamilyBoardGalleryPlacesMap) findViewById(R.id.include_gallery_map).findViewById(R.id.gallery_places);
			    	placesMap.init(resultController, showWindow, title);
				}
				// The map counts as a first page, so returning to it from places-photo restores
				// the tabs and the menu button.
				title.isFristPage(true);
				placesMap.create(isBackToMap);
				break;
			case PEOPLE:
				peopleArrow.setVisibility(View.VISIBLE);
				peopleBtn.setBackgroundResource(R.drawable.action_bar_tab_bg_select);
				peopleBtn.setTextColor(tab_press_textcolor);
				viewFlipper.setDisplayedChild(PHOTO);
				if(people == null)
				{
					if(gv == null){
						gv=(GridView) findViewById(R.id.include_gallery_photo).findViewById(R.id.gallery_gridView);
						gv.setOnScrollListener(gvListener);
					}
					people = new FamilyBoardGalleryPeople(FamilyBoardGallery.this, gv, resultController, title);
				}
				people.create();
				break;
			case PLACES_PHOTO:
				viewFlipper.setDisplayedChild(PHOTO);
				if(placesPhoto == null)
				{
					if(gv == null){
						gv=(GridView) findViewById(R.id.include_gallery_photo).findViewById(R.id.gallery_gridView);
						gv.setOnScrollListener(gvListener);
					}
					placesPhoto = new FamilyBoardGalleryPlacesPhoto(FamilyBoardGallery.this, gv, resultController, showWindow, title);
				}
				// Places-photo is a sub-page: tabs are hidden and the menu button becomes back.
				title.isFristPage(false);
				break;
			}
		}
	};

    /**
     * Handles refresh messages from UploadService while albums is current; arg2 is compared with a
     * running count in totalData, and arg1 values 1 and 10000 take separate paths that bump
     * RefreshRunnable's wait or fail counter.
     */
    private Handler upload_handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 2: // refresh
				int val1 = msg.arg1;
				int val2 = msg.arg2;
				// The message for the locked camera upload unlocks the add button whatever its arg
				// values.
				if(msg.obj != null && msg.obj.toString().equals(lockFilePath))
					lockFilePath = null;
				// One item (arg2 of 1) with arg1 of 1 refreshes at once.
				if(val1 == 1 && val2 == 1)
					albums.refresh();
				else if(val1 == 1 && val2 > 1)
				{
					// Each batch message bumps totalData, and the album refreshes when it reaches
					// arg2; with arg2 of 3 and no delay thread sleeping, the first message starts
					// a delay thread with one wait, the second adds a wait, and the third matches,
					// cancels the delay and refreshes.
					totalData++;
					if(refresh_off)
					{
						if(val2 == totalData)
						{
							totalData = 0;
							albums.refresh();
						}else{
							refreshRunnable.setWait();
							refresh_off = false;
							t = new Thread(refreshRunnable);
							t.start();
						}
					}else{
						if(val2 == totalData)
						{
							refreshRunnable.setCancel(true);
							albums.refresh();
						}else{
							refreshRunnable.setWait();
						}
					}
				}else if(val1 == 10000 && val2 == 1)
				{
					if(refresh_off){
						refresh_off = false;
						t = new Thread(refreshRunnable);
						t.start();
					}
				}else if(val1 == 10000 && val2 > 1){
					// Same counting as the arg1 of 1 batch path, but an unfinished batch records a
					// fail instead of a wait, which changes what RefreshRunnable does after its
					// sleep.
					totalData++;
					if(refresh_off)
					{
						if(val2 == totalData)
						{
							totalData = 0;
							albums.refresh();
						}else{
							refreshRunnable.setFail();
							refresh_off = false;
							t = new Thread(refreshRunnable);
							t.start();
						}
					}else{
						if(val2 == totalData)
						{
							refreshRunnable.setCancel(true);
							albums.refresh();
						}else{
							refreshRunnable.setFail();
						}
					}
				}
				break;
			} 
		}
    };
    
    /**
     * True while no delay thread is sleeping; it is set false before a delay thread starts and
     * stays false during its 60-second sleep, so at most one delay thread is started from the handler.
     */
    private volatile boolean refresh_off = true;
    /**
     * Messages counted for the current batch; set to 0 when a batch completes or by setCancel.
     */
    private int totalData = 0;
    /**
     * The delay thread most recently started; onDestroy interrupts it.
     */
    private Thread t;
    private RefreshRunnable refreshRunnable = new RefreshRunnable();
    
    /**
     * Posted onto upload_handler by refresAlbums, so the refresh runs on the handler's thread
     * instead of the delay thread.
     */
    private Runnable albumsRefresh = new Runnable() {
		@Override
		public void run() {
			albums.refresh();
		}
	};
    
	/**
	 * One instance is shared by every delay thread; each run sleeps 60 seconds, then uses the
	 * counters to refresh albums, wait another round or do nothing.
	 */
	class RefreshRunnable implements Runnable{
		private int waitData = 0;
		private int failData = 0;
		private boolean failClear = false;
		private boolean cancel = false;
		

		public void setWait() {
			waitData++;
		}
		public void setFail() {
			failData++;
		}
		/**
		 * Zeroes the batch counters; if fails were recorded, failClear is set so the next
		 * uncancelled run takes the refresh branch.
		 */
		public void setCancel(boolean cancel) {
			this.cancel = cancel;
			totalData = 0;
			waitData  = 0;
			if(failData != 0)
			{
				failData  = 0;
				failClear = true;
			}
		}

		@Override
		public void run() {
			Log.i(TAG, "RefreshRunnable run()");
			// refresh_off stays false for the whole sleep, so the handler adds to this delay
			// instead of starting another thread.
			refresh_off = false;
			try {
				Thread.sleep(60 * 1000); // 60 seconds
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			refresh_off = true;
			
			// Recorded waits or a fail round already passed lead to a refresh; fails alone are
			// cleared, failClear is set and a new thread sleeps one more round before refreshing,
			// so two fail messages followed by silence refresh after about 120 seconds. With
			// nothing recorded it refreshes, and a cancelled run refreshes nothing and resets
			// cancel.
			if(!cancel)
			{
				if(waitData == 0 && !failClear)
				{
					if(failData != 0)
					{
						Log.i(TAG, "RefreshRunnable run() wait");
						failData  = 0;
						failClear = true;
						refresh_off = false;
						t = new Thread(refreshRunnable);
						t.start();
					}else{
						refresAlbums();
					}
				}else{
					Log.i(TAG, "RefreshRunnable run() ref");
					waitData  = 0;
					failClear = false;
					refresAlbums();
				}
			}else
				cancel = false;
			
		}
		
	}
	
	private AbsListView.OnScrollListener gvListener = new AbsListView.OnScrollListener() {
		private boolean isScroll = true;
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// While flinging, onScroll skips adapter updates; they resume on idle or touch
			// scrolling.
			if(SCROLL_STATE_FLING == scrollState)
				isScroll = false;
			else
				isScroll = true;
		}
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			if(isScroll){
				// The adapter is cast to FamilyBoardGalleryPhotoAdapter and given the visible
				// range; a missing adapter or an empty grid is skipped.
				if(gv.getAdapter() != null && totalItemCount != 0)
				((FamilyBoardGalleryPhotoAdapter)gv.getAdapter()).itemTo(firstVisibleItem, visibleItemCount);
			}
		}
	};
	
	/**
	 * Lets the map and places controllers switch sections; showView(String) opens places-photo for
	 * a country.
	 */
	interface ShowWindow{
		public void clear(int position);
		public void showView(int position);
		public void showView(String country);
	}

    interface TitleControl{
    	public void isFristPage(boolean b);
		public boolean getIsFristPage();
    	public void setTitle(String name, String number);
    	public void slideShowControl(int visibility);
    	public void addControl(int visibility);
    	public void showLoading(boolean b);
    	public boolean loadingIsShow();
    }
    
    /**
     * Returns null for calendar, places map and the initial -1, which slideShowClick treats as no
     * slideshow.
     */
    private ArrayList<String> getPicList(){
    	ArrayList<String> piclist = null;
		switch (view_position) {
		case ALBUMS:
			piclist = albums.getSlideList();
			break;
		case PEOPLE:
			piclist = people.getSlideList();
			break;
		case PLACES_PHOTO:
			piclist = placesPhoto.getSlideList();
			break;
		}
		return piclist;
    }
	
    private void handler_clear()
    {
    	UploadService.setRefresh_Handler(null);
    }
    /**
     * Called from the delay thread; posting moves the refresh onto upload_handler's thread.
     */
    private void refresAlbums()
    {
    	upload_handler.post(albumsRefresh);
    }
    
    private void lockAddFile(String filePath)
    {
    	lockFilePath = filePath;
    }
    @Override
	protected boolean isRouteDisplayed() {
		return false;
	}

    private final String NULL = "";
    /**
     * Queues SDCARD_PATH/camera.jpg for upload into the current album under a
     * millisecond-timestamp name, starts UploadService and locks the add button; nothing happens
     * if the file is missing.
     */
    private void uploadCamera(){
		//add camera photo
  		File f = new File(SDCARD_PATH + "/camera.jpg");
		ContentResolver cr = getContentResolver();
	  	if(f.exists()){
			String File_Name = System.currentTimeMillis() + ".jpg";
    		try{
    			String mLocalPath 	= f.getAbsolutePath();
    			// Admin login id, "/familyboard/", board id, album path and file name are joined,
    			// so with album path "/" the result is <admin>/familyboard/<board>/<millis>.jpg.
    			String mRemotePath 	= BenQUser.getAdminLoginID() +"/familyboard/" + BenQUser.getFamilyboardID() + albums.getPath() + File_Name;
    			String file_size  	= String.valueOf(f.length());
    			// Modification time is sent in seconds.
    			String file_time	= String.valueOf(f.lastModified() / 1000);
    			String file_type	= "file";
    			

    			Log.i(TAG, "ready upload " + mLocalPath);
    			// The extension is lowercased before lookup: for camera.jpg it is ".jpg",
    			// getFileExtensionFromUrl gives "jpg", and MimeTypeMap maps that to image/jpeg.
    			String extension = mLocalPath.substring(mLocalPath.lastIndexOf("."), mLocalPath.length());
    			String lExtension = mLocalPath.replace(extension, extension.toLowerCase());
    			String mimetype = MimeTypeMap.getFileExtensionFromUrl(lExtension);
    			if (mimetype != null)
    				mimetype = MimeTypeMap.getSingleton().getMimeTypeFromExtension(mimetype);
    			String fileName = albums.getPath() + File_Name;
    			String Latitude = NULL;
    			String Longitude = NULL;
    			
    			// Finds the file in MediaStore by path to reuse stored coordinates; both stay
    			// empty unless latitude and longitude are both non-null.
    			Cursor cursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, "_data=?", new String[]{mLocalPath}, null);
    			int column_index;
        		if(cursor.getCount()>0)
        		{
        			cursor.moveToFirst();
        			column_index=cursor.getColumnIndexOrThrow(MediaStore.Images.Media.LATITUDE);
            		if(cursor.getString(column_index)!=null)
            		{
	            		Latitude = cursor.getString(column_index);
		    			column_index=cursor.getColumnIndexOrThrow(MediaStore.Images.Media.LONGITUDE);
	            		if(cursor.getString(column_index)!=null)
	            		{
	        	    		Longitude = cursor.getString(column_index);
	            		}else{
		    				Latitude = NULL;
		            		Longitude = NULL;
	            		}
	            	}
        		}
        		
        		cursor.close();
        		
    			UploadService.addFBUploadItem(BenQUser.getFamilyboardID(), file_size, BenQUser.getMemberId(), Latitude, Longitude, file_time, mLocalPath, mRemotePath, file_type, fileName, mimetype, true, 0);
    			
				Intent intent = new Intent();
				intent.setClass(this, UploadService.class);
				startService(intent);
    			
    			lockAddFile(mRemotePath);
    		}catch(Exception e)
    		{
    			// A failure before addFBUploadItem leaves the photo unqueued and the add button
    			// unlocked; it is only logged.
    			e.printStackTrace();
    		}
  		}
    }
    

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
    	super.onActivityResult(requestCode, resultCode, data);  
    	// Cancelled or failed results are ignored for every request code.
    	if(resultCode == RESULT_OK)
    	{
    		switch(requestCode)
    		{
    		case REQUEST_CODE_UPDATE_CAMEAR:
    			uploadCamera();
    			break;
    		// Camera capture: correct the EXIF rotation, save the image to MediaStore and open the
    		// crop intent with request code 2.
    		case 3: // camera result
    			Log.d(TAG, "onActivityResult  RESULT_CODE_CAMERA");
    			
    			DisplayMetrics dm = new DisplayMetrics();
    			getWindowManager().getDefaultDisplay().getMetrics(dm);
    			
    			int rotate = 0;
            	try 
            	{
            		File sfile = new File(SDCARD_PATH +"camera.jpg");
            		ExifInterface exifInterface = new ExifInterface(sfile.getAbsolutePath());
            		int orientation = exifInterface.getAttributeInt(
            									ExifInterface.TAG_ORIENTATION, 
            									ExifInterface.ORIENTATION_NORMAL);

            		// EXIF orientation maps to degrees for postRotate; any other value or a read
            		// error leaves 0.
            		switch(orientation) 
            		{  
            			case ExifInterface.ORIENTATION_ROTATE_90:  
         
            				rotate = 90;   
            				break;
            			case ExifInterface.ORIENTATION_ROTATE_180:
            				rotate = 180;    
            				break;
            			case ExifInterface.ORIENTATION_ROTATE_270:      
            				rotate = 270;
            				break;  
            			default:
            				break;
            		}
            	} catch (Exception e) {
            		e.printStackTrace();  
            	}
            	
            	
            	Bitmap bitmap;
            	// The photo is decoded scaled to the screen size and, when needed, rotated with
            	// filtering; a null decode in the rotated branch or a null insertImage result ends
            	// handling without cropping.
            	if(rotate == 0)
            	{
            		bitmap = CreateBitmapThumbnail.autoSimpleSize(
            				SDCARD_PATH +"camera.jpg",
            				dm.widthPixels, dm.heightPixels);
            		
            		SoftReference<Bitmap> bitmapTemp = new SoftReference<Bitmap>(bitmap);
            	}else{
            		Matrix mtx = new Matrix();
            		mtx.postRotate(rotate);
            		
            		Bitmap bitmap2 = CreateBitmapThumbnail.autoSimpleSize(
    							SDCARD_PATH + "camera.jpg",
    							dm.widthPixels, dm.heightPixels);
            		if(bitmap2 == null)
            			break;

            		SoftReference<Bitmap> bitmapTemp2 = new SoftReference<Bitmap>(bitmap2);
            		
            		bitmap = Bitmap.createBitmap(bitmap2, 0, 0, 
            				bitmap2.getWidth(), bitmap2.getHeight(), 
            				mtx, true);

            		SoftReference<Bitmap> bitmapTemp = new SoftReference<Bitmap>(bitmap);
            	}
            	String path = MediaStore.Images.Media.insertImage(
            			FamilyBoardGallery.this.getContentResolver(),  
            			bitmap, null,null);
            	if (path == null)
            		break;
            	Uri uri = Uri.parse(path);
    			startActivityForResult(IntentController.cropIntent(uri), 2);
    			break;
    		// Crop result: only while the menu dialog is open, camera.jpg becomes a 173 by 173
    		// thumbnail for it and is deleted; if the file is missing the dialog gets null.
    		case 2: // crop result
    			Log.w(TAG, "onActivityResult RESULT_CODE_CROP_PHOTO");
				if(menuDialog!=null)
				{
					if(menuDialog.isShowing()){
						File outFile = new File(SDCARD_PATH + "camera.jpg");
    	    			Bitmap bmp = null; 
        	    		if(outFile.exists()){

        	    			Bitmap bitmapThumbnail = CreateBitmapThumbnail.create(outFile.getAbsolutePath(), 173, 173, 3);
        	    			bmp = new SoftReference<Bitmap>(bitmapThumbnail).get();
        	    			
        	    			outFile.delete();
        	    		}
        	    		menuDialog.setCropImage(bmp);
					}
				}
    			break;
    		case VOICE_RECOGNITION_REQUEST_CODE_SEARCH:
    			// All recognizer results are joined with no separator, so "hello" and "hallo" give
    			// "hellohallo"; empty text shows a toast instead.
    			String strRet = "";
				ArrayList<String> results = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
				for (int i = 0; i <results.size(); i++) {
					strRet += results.get(i);
				}
				if(strRet.length() > 0)
				{
					if(menuDialog!=null)
					{
						menuDialog.setSearchText(strRet);
					}
				}else{
					Toast.makeText(FamilyBoardGallery.this, getResources().getString(R.string.Can_not_recognize), Toast.LENGTH_LONG).show();
				}
				break;
    		}
    		
    	}
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is swallowed while loading shows; on a sub-page it clicks menu_back, which is
        // backClick there, and on the first page the default handling runs.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
            	if(!title.loadingIsShow())
            	{
            		if(!title.getIsFristPage())
            		{
            			menu_back.performClick();
            			return true;
            		}
            	}else
            		return true;
                break;
        }

        return (super.onKeyDown(keyCode, event));
    }

}

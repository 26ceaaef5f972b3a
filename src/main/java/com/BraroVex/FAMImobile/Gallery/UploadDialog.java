/*
 * Shows a picker of the device's media for upload. It first lists folders that hold JPEG/PNG
 * images or MP4/3GPP videos, each with its newest file, and after a folder is tapped it lists
 * every image and video in that folder for multi-selection. Background AsyncTasks query the
 * MediaStore, sort the rows newest first and hand them to the grid adapter, while a loading
 * overlay swallows input. Selected paths collect in addMap across folder switches, and the title
 * text doubles as the mode flag: it equals SELECT while folders are shown. The add button queues
 * each selected file that still exists with UploadService, with EXIF GPS coordinates for images.
 * init reads views bound in onCreate, so it must run after the dialog has been created.
 */
package com.BraroVex.FAMImobile.Gallery;

import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.ExifInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.MediaStore.Images.Media;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.BraroVex.FAMImobile.R;
import com.BraroVex.FAMImobile.api.service.UploadService;
import com.BraroVex.FAMImobile.common.BenQUser;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Upload file dialog.
 */
public class UploadDialog extends Dialog
{
	private final String	TAG	= "UploadDialog";

	private final String	IMAGE      = "image";

	/**
	 * Empty value used for latitude and longitude when an image has no readable GPS data.
	 */
	private final String	NULL       = "";
	private final String	COMMA      = ",";
	private final String	slash      = "/";
	private final String	N          = "N";
	private final String	E          = "E";
	private final String	NEGATIVE   = "-";

	private GridView					gv;
	private ImageButton				back;
	private Button						add;
	private RelativeLayout		bottom;
	private ImageView					checkAll;

	private TextView					title;

	private RelativeLayout		loading;

	private UploadDialogAdapter	adapter;

	/**
	 * Destination folder prefix set through setPath; it is joined to the file name with no
	 * separator added, so it must carry its own slashes.
	 */
	private String						addFolder;

	/**
	 * Selected files, keyed and valued by the same absolute path, so toggling a file twice leaves
	 * a single entry. It is kept while the user switches folders and is only emptied by init or by
	 * the per-item and select-all toggles.
	 */
	private HashMap<String, String>	addMap;
	private Context					context;
	private TextView					line_right;

	private final String	ADD;
	private final String	SELECT;

	/**
	 * Constructor of this dialog.
	 * @param context
	 * @param theme
	 */
	public UploadDialog(Context context, int theme)
	{
		super(context, theme);

		this.context = context;

		// Format for the add button label; for example, three selected files give the resource
		// text followed by "(3)".
		ADD = context.getResources().getString(R.string.upload_dialog_add) + "(%d)";
		// Also written to the title and compared against it, so it marks the folder-list mode for
		// chagePath, the back button and onKeyDown.
		SELECT = context.getResources().getString(R.string.choose_from_title);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.component_gallery_upload_dialog);

		gv = (GridView) findViewById(R.id.gv_upload_dialog);
		back = (ImageButton) findViewById(R.id.imgbtn_upload_dialog_action_bar_back);
		add = (Button) findViewById(R.id.btn_upload_dialog_add);
		bottom = (RelativeLayout) findViewById(R.id.rl_upload_dialog_bottom);
		checkAll = (ImageView) findViewById(R.id.cb_upload_dialog_action_bar_check_all);
		line_right = (TextView) findViewById(R.id.tv_gallery_menu_line_right);
		title = (TextView) findViewById(R.id.tv_upload_dialog_action_bar_title);
		loading = (RelativeLayout) findViewById(R.id.upload_dialog_progressbar);

		// Consuming every touch on the overlay keeps the grid underneath from being tapped while a
		// query is running.
		loading.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				return true;
			}
		});

		back.setOnClickListener(Click);
		add.setOnClickListener(Click);
		gv.setOnItemClickListener(itemClick);
		checkAll.setOnClickListener(chageClick);
		gv.setOnScrollListener(gvListener);
	}

	/**
	 * Set the path of upload file.
	 * @param path Upload file path.
	 */
	public void setPath(String path)
	{
		this.addFolder = path;
	}

	/**
	 * Initialization.
	 */
	public void init()
	{
		// Reuses the selection map when one exists, so each init starts with nothing selected.
		if (addMap == null)
		{
			addMap = new HashMap<String, String>();
		}
		else
		{
			addMap.clear();
		}

		// A fresh adapter each time drops any list left over from an earlier use of the dialog.
		adapter = new UploadDialogAdapter(context);
		gv.setAdapter(adapter);

		chagePath(SELECT);
	}

	/**
	 * Dismiss this dialog.
	 */
	@Override
	public void dismiss()
	{
		// Resets the add label to zero and hides the bottom bar before closing. addMap itself is
		// left filled until the next init.
		checkAdd(0);
		super.dismiss();
	}

	/**
	 * Set checkbox be checked or not.
	 * @param check Check box status.
	 */
	private void checkAll(boolean check)
	{
		// checkAllBl mirrors the icon state and decides, in chageClick, whether the next tap
		// selects or clears everything.
		checkAllBl = check;

		if (check)
		{
			// When everything is selected, the button shows the unselect icon, offering the
			// opposite action.
			checkAll.setImageResource(R.drawable.action_bar_unselect_all);
		}
		else
		{
			checkAll.setImageResource(R.drawable.action_bar_select_all);
		}
	}

	/**
	 * Check whether every checkable item is selected.
	 * @return True if no checkable item is left unselected.
	 */
	private boolean checkIsAll()
	{
		// File rows always carry a "Check" key, while folder rows never do, so folder rows are
		// skipped. With no file rows at all, the result stays true.
		boolean bl = true;

		for (int i = 0; i < adapter.getCount(); i++)
		{
			if (adapter.getItem(i).get("Check") != null)
			{
				if (addMap.get(adapter.getItem(i).get("path").toString()) == null)
				{
					bl = false;

					break;
				}
			}
		}

		return bl;
	}

	/**
	 * Check button change.
	 * @param i Number of selected items.
	 */
	private void checkAdd(int i)
	{
		// Zero hides the bottom bar. Any other count relabels the button and reveals the bar if it
		// was hidden.
		switch (i)
		{
			case 0 :
				add.setText(String.format(ADD, 0));
				bottom.setVisibility(View.GONE);
				break;

			default :
				add.setText(String.format(ADD, i));

				if (bottom.getVisibility() == View.GONE)
				{
					bottom.setVisibility(View.VISIBLE);
				}
				break;
		}
	}

	/**
	 * Change path and get files.
	 * @param path
	 */
	private void chagePath(String path)
	{
		showLoading(true);
		Log.i(TAG, "chagePath = " + path);
		title.setText(path);

		// Any other value is taken as a bucket display name that came from a tapped folder row.
		if (path.equals(SELECT))
		{
			new GetFolderTask().execute();
		}
		else
		{
			new GetPhotoTask().execute(path);
		}
	}

	/**
	 * Progress bar show or hide.
	 * @param show If true then show progress bar, otherwise not show.
	 */
	private void showLoading(boolean show)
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

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// While the loading overlay is visible, every key is consumed and ignored. Otherwise the
		// back key acts like the on-screen back button: it closes the dialog on the folder list
		// and returns to the folder list from inside a folder.
		boolean bl = true;

		if (loading.getVisibility() != View.VISIBLE)
		{
			if (keyCode == event.KEYCODE_BACK)
			{
				back.performClick();
			}
			else
			{
				bl = super.onKeyDown(keyCode, event);
			}
		}

		return bl;
	}

	/**
	 * Get all folders that contain images or videos, each with its newest file.
	 */
	class GetFolderTask extends AsyncTask<Void, Void, ArrayList<HashMap<String, Object>>>
	{
		@Override
		protected ArrayList<HashMap<String, Object>> doInBackground(Void... params)
		{
			// Runs onProgressUpdate on the UI thread right away, so the check-all button and
			// divider are hidden before the queries finish.
			publishProgress();

			ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();

			HashMap<String, Object> hash;
			ContentResolver cr = context.getContentResolver();
			Cursor mCursor = cr.query(Media.EXTERNAL_CONTENT_URI, new String[]
			{ Media.DATA, Media.BUCKET_DISPLAY_NAME, Media.DATE_MODIFIED, Media.MIME_TYPE }, Media.MIME_TYPE + "=? or " + Media.MIME_TYPE + "=?", new String[]
			{ "image/jpeg", "image/png" }, null);

			// The cursor walk reads the current row once per pass and then moves on unless it is
			// on the last row. After getCount passes, each row has been seen exactly once.
			if (mCursor.getCount() > 0)
			{
				mCursor.moveToFirst();

				for (int i = 0; i < mCursor.getCount(); i++)
				{
					// A missing date counts as "0" so Long.valueOf never sees null, and such files
					// lose to any dated file.
					String modifyDate = ((mCursor.getString(2)) == null) ? "0" : mCursor.getString(2);

					boolean isNew = true;
					// Linear search by bucket name. For example, rows in "Camera" dated 100 then
					// 300 leave one entry whose path is the 300 file. A tie keeps the first row,
					// because the test is a strict less-than.
					for (HashMap<String, Object> l_hash : list)
					{
						if (l_hash.get("folder").equals(mCursor.getString(1)))
						{
							isNew = false;

							if (Long.valueOf(l_hash.get("lastModify").toString()) < Long.valueOf(modifyDate))
							{
								l_hash.put("path", mCursor.getString(0));
								l_hash.put("lastModify", modifyDate);
								l_hash.put("memiType", mCursor.getString(3));
							}

							if (!mCursor.isLast())
							{
								mCursor.moveToNext();
							}

							break;
						}
					}

					if (isNew)
					{
						hash = new HashMap<String, Object>();
						hash.put("path", mCursor.getString(0));
						hash.put("folder", mCursor.getString(1));
						hash.put("lastModify", modifyDate);
						hash.put("memiType", mCursor.getString(3));
						list.add(hash);

						if (!mCursor.isLast())
						{
							mCursor.moveToNext();
						}
					}
				}
			}
			mCursor.close();

			// Videos merge into the same list by bucket name, so a folder holding both images and
			// videos gets one entry whose path and memiType come from its newest file of either
			// kind.
			mCursor = cr.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, new String[]
			{ Media.DATA, Media.BUCKET_DISPLAY_NAME, Media.DATE_MODIFIED, Media.MIME_TYPE }, Media.MIME_TYPE + "=? or " + Media.MIME_TYPE + "=?", new String[]
			{ "video/mp4", "video/3gpp" }, null);

			if (mCursor.getCount() > 0)
			{
				mCursor.moveToFirst();

				for (int i = 0; i < mCursor.getCount(); i++)
				{
					String modifyDate = ((mCursor.getString(2)) == null) ? "0" : mCursor.getString(2);
					boolean isNew = true;

					for (HashMap<String, Object> l_hash : list)
					{
						if (l_hash.get("folder").equals(mCursor.getString(1)))
						{
							isNew = false;

							if (Long.valueOf(l_hash.get("lastModify").toString()) < Long.valueOf(modifyDate))
							{
								l_hash.put("path", mCursor.getString(0));
								l_hash.put("lastModify", modifyDate);
								l_hash.put("memiType", mCursor.getString(3));
							}

							if (!mCursor.isLast())
							{
								mCursor.moveToNext();
							}

							break;
						}
					}

					if (isNew)
					{
						hash = new HashMap<String, Object>();
						hash.put("path", mCursor.getString(0));
						hash.put("folder", mCursor.getString(1));
						hash.put("lastModify", modifyDate);
						hash.put("memiType", mCursor.getString(3));
						list.add(hash);

						if (!mCursor.isLast())
						{
							mCursor.moveToNext();
						}
					}
				}
			}
			mCursor.close();

			// Folders are ordered by their newest file, newest folder first.
			Collections.sort(list, comparatorLastTime);

			return list;
		}

		@Override
		protected void onProgressUpdate(Void... values)
		{
			super.onProgressUpdate(values);

			checkAll.setVisibility(Button.INVISIBLE);
			line_right.setVisibility(View.GONE);
		}

		@Override
		protected void onPostExecute(ArrayList<HashMap<String, Object>> result)
		{
			super.onPostExecute(result);

			if (result != null)
			{
				// Folder rows have a "folder" key and no "Check" key; itemClick and the select-all
				// logic tell the two kinds of row apart this way.
				adapter.setList(result);
			}

			showLoading(false);
		}
	}

	/**
	 * Get all files from a folder.
	 */
	class GetPhotoTask extends AsyncTask<String, Void, ArrayList<HashMap<String, Object>>>
	{
		@Override
		protected ArrayList<HashMap<String, Object>> doInBackground(String... params)
		{
			publishProgress();

			ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
			HashMap<String, Object> hash;

			ContentResolver cr = context.getContentResolver();
			// Unlike the folder query, this one has no MIME filter: every image and video row in
			// the named bucket is listed.
			Cursor mCursor = cr.query(Media.EXTERNAL_CONTENT_URI, new String[] { Media.DATA, Media.DATE_MODIFIED, Media.MIME_TYPE }, Media.BUCKET_DISPLAY_NAME + "=?", new String[]
			{ params[0] }, null);

			if (mCursor.getCount() > 0)
			{
				mCursor.moveToFirst();

				for (int i = 0; i < mCursor.getCount(); i++)
				{
					String modifyDate = ((mCursor.getString(1)) == null) ? "0" : mCursor.getString(1);

					hash = new HashMap<String, Object>();
					hash.put("path", mCursor.getString(0));
					hash.put("lastModify", modifyDate);
					hash.put("memiType", mCursor.getString(2));

					// Rows already in addMap come back checked, so a selection made earlier
					// survives leaving the folder and returning to it.
					if (addMap.size() != 0)
					{
						if (addMap.get(mCursor.getString(0)) != null)
						{
							hash.put("Check", true);
						}
						else
						{
							hash.put("Check", false);
						}
					}
					else
					{
						hash.put("Check", false);
					}

					list.add(hash);

					if (!mCursor.isLast())
					{
						mCursor.moveToNext();
					}
				}
			}
			mCursor.close();

			mCursor = cr.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, new String[] { Media.DATA, Media.DATE_MODIFIED, Media.MIME_TYPE }, Media.BUCKET_DISPLAY_NAME + "=?", new String[]
			{ params[0] }, null);

			if (mCursor.getCount() > 0)
			{
				mCursor.moveToFirst();

				for (int i = 0; i < mCursor.getCount(); i++)
				{
					String modifyDate = ((mCursor.getString(1)) == null) ? "0" : mCursor.getString(1);

					hash = new HashMap<String, Object>();
					hash.put("path", mCursor.getString(0));
					hash.put("lastModify", modifyDate);
					hash.put("memiType", mCursor.getString(2));

					if (addMap.size() != 0)
					{
						if (addMap.get(mCursor.getString(0)) != null)
						{
							hash.put("Check", true);
						}
						else
						{
							hash.put("Check", false);
						}
					}
					else
					{
						hash.put("Check", false);
					}

					list.add(hash);

					if (!mCursor.isLast())
					{
						mCursor.moveToNext();
					}
				}

			}
			mCursor.close();

			// Images and videos are sorted together by modification date, newest first.
			Collections.sort(list, comparatorLastTime);

			return list;
		}

		@Override
		protected void onProgressUpdate(Void... values)
		{
			super.onProgressUpdate(values);

			checkAll.setVisibility(Button.VISIBLE);
			line_right.setVisibility(View.VISIBLE);
		}

		@Override
		protected void onPostExecute(ArrayList<HashMap<String, Object>> result)
		{
			super.onPostExecute(result);

			if (result != null)
			{
				adapter.setList(result);
			}

			// Syncs the select-all icon with the restored selection. An empty folder counts as all
			// selected, because checkIsAll finds nothing unselected.
			if (checkIsAll())
			{
				checkAll(true);
			}
			else
			{
				checkAll(false);
			}

			showLoading(false);
		}
	}

	/**
	 * File list order by modify date(new -> old).
	 */
	Comparator<Map<String, Object>>	comparatorLastTime	= new Comparator<Map<String, Object>>()
	                                                      {
		                                                      @Override
		                                                      public int compare(Map<String, Object> map1, Map<String, Object> map2)
		                                                      {
			                                                      int ret = 0;

			                                                      // Sorts in descending order: lastModify 200 against
			                                                      // 100 returns -1, so the 200 entry comes first. Both
			                                                      // values must be numeric strings, which the tasks
			                                                      // ensure by turning null dates into "0".
			                                                      if ( Long.valueOf(map1.get("lastModify").toString()) > Long.valueOf(map2.get("lastModify").toString()))
			                                                      {
				                                                      ret = -1;
			                                                      }
			                                                      else if ( Long.valueOf(map1.get("lastModify").toString()) < Long.valueOf(map2.get("lastModify").toString()))
			                                                      {
				                                                      ret = 1;
			                                                      }

			                                                      return ret;
		                                                      }
	                                                      };

	private View.OnClickListener	Click	   = new View.OnClickListener()
	                                         {
		                                         @Override
		                                         public void onClick(View v)
		                                         {
			                                         switch (v.getId())
			                                         {
				                                         case R.id.imgbtn_upload_dialog_action_bar_back :
					                                         // The title shows SELECT only on the folder list, so
					                                         // back closes the dialog there and returns to the
					                                         // folder list from inside a folder.
					                                         if (title.getText().toString().equals(SELECT))
					                                         {
						                                         dismiss();
					                                         }
					                                         else
					                                         {
						                                         chagePath(SELECT);
					                                         }
					                                         break;

				                                         case R.id.btn_upload_dialog_add :
					                                         Set<String> keys = addMap.keySet();

					                                         // Each selected path is checked on disk again; files
					                                         // that have vanished since selection are skipped
					                                         // silently.
					                                         for (Iterator<String> keyIter = keys.iterator(); keyIter.hasNext();)
					                                         {
						                                         String key = keyIter.next();
						                                         File f = new File(addMap.get(key));
						                                         if ( f.exists() )
						                                         {
							                                         try
							                                         {
								                                         String localPath = f.getAbsolutePath();
								                                         // For addFolder "/x/" and name "a.jpg", the remote
								                                         // path ends in familyboard ID + "/x/a.jpg", and
								                                         // createFilePath below is "/x/a.jpg".
								                                         String uploadPath = BenQUser.getAdminLoginID() + "/familyboard/"
								                                         		+ BenQUser.getFamilyboardID() + addFolder + f.getName();
								                                         String size = String.valueOf(f.length());
								                                         // File.lastModified is in milliseconds; dividing by
								                                         // 1000 gives whole seconds.
								                                         String time = String.valueOf(f.lastModified() / 1000);
								                                         Log.i(TAG, "ready upload " + localPath);
								                                         // The extension is the text after the last dot. A
								                                         // path with no dot makes lastIndexOf return -1, so
								                                         // the whole path becomes the lookup key.
								                                         String type = localPath.substring(localPath.lastIndexOf(".") + 1, localPath.length());
								                                         String mimetype = MimeTypeMap.getSingleton().getMimeTypeFromExtension(type.toLowerCase());
								                                         // UploadService cannot take a file without a type, so such a file is left out.
								                                         if (mimetype == null)
								                                         {
									                                         Log.w(TAG, "unknown type, not uploaded: " + localPath);
									                                         continue;
								                                         }
								                                         String createFilePath = addFolder + f.getName();
								                                         String latitude = NULL;
								                                         String longitude = NULL;

								                                         // Images carry their GPS position as degree/minute/second rationals in EXIF
								                                         if (mimetype.contains(IMAGE))
								                                         {
									                                         try
									                                         {
									                                         ExifInterface exif = new ExifInterface(localPath);
									                                         String latValue = exif.getAttribute(ExifInterface.TAG_GPS_LATITUDE);
									                                         String latRef = exif.getAttribute(ExifInterface.TAG_GPS_LATITUDE_REF);
									                                         String lonValue = exif.getAttribute(ExifInterface.TAG_GPS_LONGITUDE);
									                                         String lonRef = exif.getAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF);

									                                         if (latValue != null && latRef != null && lonValue != null && lonRef != null)
									                                         {
										                                         String[] latParts = latValue.split(COMMA);
										                                         String[] lonParts = lonValue.split(COMMA);
										                                         double[] latD = new double[3];
										                                         double[] lonD = new double[3];

										                                         // Each part is a rational such as "30/1"; the three
										                                         // parts are degrees, minutes and seconds in that
										                                         // order.
										                                         for (int j = 0; j < 3; j++)
										                                         {
											                                         String[] fraction = latParts[j].split(slash);
											                                         latD[j] = Double.valueOf(fraction[0]) / Double.valueOf(fraction[1]);
										                                         }

										                                         for (int j = 0; j < 3; j++)
										                                         {
											                                         String[] fraction = lonParts[j].split(slash);
											                                         lonD[j] = Double.valueOf(fraction[0]) / Double.valueOf(fraction[1]);
										                                         }

										                                         // Converts to decimal degrees; for example, 51/1,
										                                         // 30/1 and 3600/100 give 51 + 30/60 + 36/3600 =
										                                         // 51.51.
										                                         String latDegrees = String.valueOf(latD[0] + latD[1] / 60.0 + latD[2] / 3600.0);
										                                         String lonDegrees = String.valueOf(lonD[0] + lonD[1] / 60.0 + lonD[2] / 3600.0);

										                                         // Any reference other than N or E (that is, S or W)
										                                         // makes the value negative, as in -51.51.
										                                         latitude = latRef.equals(N) ? latDegrees : NEGATIVE + latDegrees;
										                                         longitude = lonRef.equals(E) ? lonDegrees : NEGATIVE + lonDegrees;

										                                         Log.e(TAG, latitude + COMMA + longitude);
									                                         }
									                                         }
									                                         catch (Exception ex)
									                                         {
										                                         // A malformed rational, such as a missing slash or
										                                         // fewer than three parts, lands here. The file is
										                                         // still uploaded, but with empty coordinates.
										                                         Log.w(TAG, "GPS data unreadable for " + localPath, ex);
										                                         latitude = NULL;
										                                         longitude = NULL;
									                                         }
								                                         }

								                                         // Queues one entry per file; the service is started
								                                         // after each add, and those repeated start requests
								                                         // go to the one running service instance.
								                                         UploadService.addFBUploadItem(
								                                         		BenQUser.getFamilyboardID(),
								                                         		size,
								                                         		BenQUser.getMemberId(), latitude, longitude,
								                                         		time,
								                                         		localPath,
								                                         		uploadPath,
								                                         		"file",
								                                         		createFilePath,
								                                         		mimetype, true, 0);
								                                         Intent intent = new Intent();
								                                         intent.setClass(context, UploadService.class);
								                                         context.startService(intent);
							                                         }
							                                         catch (Exception e)
							                                         {
								                                         e.printStackTrace();
							                                         }
						                                         }
					                                         }
					                                         // Closing also resets the add label; addMap keeps
					                                         // its entries until the next init.
					                                         dismiss();
					                                         break;
			                                         }
		                                         }
	                                         };

	private AdapterView.OnItemClickListener		itemClick	= new AdapterView.OnItemClickListener()
	                                             {
		                                             @Override
		                                             public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		                                             {
			                                             // Only folder rows carry a "folder" key, so a tap
			                                             // either opens that bucket or toggles a file.
			                                             if (adapter.getItem(position).get("folder") != null)
			                                             {
				                                             chagePath(adapter.getItem(position).get("folder").toString());
			                                             }
			                                             else
			                                             {
				                                             if ((Boolean) adapter.getItem(position).get("Check"))
				                                             {
					                                             addMap.remove(adapter.getItem(position).get("path").toString());
					                                             adapter.getItem(position).put("Check", false);

					                                             // Removing any file from the selection means not
					                                             // everything is selected, so the icon can be reset
					                                             // without a full scan.
					                                             checkAll(false);
				                                             }
				                                             else
				                                             {
					                                             addMap.put(adapter.getItem(position).get("path").toString(), adapter.getItem(position).get("path").toString());
					                                             adapter.getItem(position).put("Check", true);

					                                             // Adding a file may complete the set, so a full scan
					                                             // decides whether to switch the icon to the unselect
					                                             // state.
					                                             if (checkIsAll())
					                                             {
						                                             checkAll(true);
					                                             }
				                                             }

				                                             // The button label always shows the total selected
				                                             // across all folders, not just the current one.
				                                             checkAdd(addMap.size());
				                                             adapter.notifyDataSetChanged();
			                                             }
		                                             }
	                                             };

	/**
	 * Starts false, matching the select-all icon that checkAll(false) sets after an incomplete
	 * load.
	 */
	private boolean					checkAllBl	= false;

	private View.OnClickListener			chageClick	= new View.OnClickListener()
	                                             {
		                                             @Override
		                                             public void onClick(View v)
		                                             {
			                                             // Only rows that carry a "Check" key (file rows) are
			                                             // touched, so on the folder list neither branch
			                                             // changes any row.
			                                             if (!checkAllBl)
			                                             {
				                                             for (int i = 0; i < adapter.getCount(); i++)
				                                             {
					                                             if (adapter.getItem(i).get("Check") != null)
					                                             {
						                                             adapter.getItem(i).put("Check", true);
					                                             }
				                                             }

				                                             for (int i = 0; i < adapter.getCount(); i++)
				                                             {
					                                             if (adapter.getItem(i).get("Check") != null)
					                                             {
						                                             adapter.getItem(i).put("Check", true);
						                                             addMap.put(adapter.getItem(i).get("path").toString(), adapter.getItem(i).get("path").toString());
					                                             }
				                                             }

				                                             checkAll(true);
			                                             }
			                                             else
			                                             {
				                                             for (int i = 0; i < adapter.getCount(); i++)
				                                             {
					                                             if (adapter.getItem(i).get("Check") != null)
					                                             {
						                                             adapter.getItem(i).put("Check", false);
					                                             }
				                                             }

				                                             // Deselecting clears only the files in the current
				                                             // folder; selections made in other folders stay in
				                                             // addMap.
				                                             for (int i = 0; i < adapter.getCount(); i++)
				                                             {
					                                             if (adapter.getItem(i).get("Check") != null)
					                                             {
						                                             adapter.getItem(i).put("Check", false);

						                                             if (addMap.get(adapter.getItem(i).get("path").toString()) != null)
						                                             {
							                                             addMap.remove(adapter.getItem(i).get("path").toString());
						                                             }
					                                             }
				                                             }

				                                             checkAll(false);
			                                             }

			                                             // The label counts the whole of addMap, so it can
			                                             // stay above zero after clearing the current folder.
			                                             checkAdd(addMap.size());
			                                             adapter.notifyDataSetChanged();
		                                             }
	                                             };

	private GridView.OnScrollListener	gvListener	= new AbsListView.OnScrollListener()
  {
	  @Override
	  public void onScrollStateChanged(AbsListView view, int scrollState)
	  {
		  // Passes every scroll-state change to the adapter; when scrolling stops, the adapter's
		  // image list is cleared and the grid redrawn.
		  Log.e(TAG, "onScrollStateChanged scrollState=" + scrollState);
		  ((UploadDialogAdapter) gv.getAdapter()).setScrollState(scrollState);
		  // 判断是否滚动
		  if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE)
		  {
			  // 强制刷新
			  ((UploadDialogAdapter) gv.getAdapter()).clearImageList();
			  ((UploadDialogAdapter) gv.getAdapter()).notifyDataSetChanged();
		  }
	  }

	  // No per-scroll work is done; only state changes matter here.
	  @Override
	  public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
	  {

	  }
  };

	/**
	 * Lets another component hand out an UploadDialog instance through call().
	 */
	public interface CallUploadDialog
	{
		public UploadDialog call();
	}
}

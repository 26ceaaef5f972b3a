/*
 * Lets the user browse a family board's cloud folders in a grid and pick a file as a memo. init
 * needs the grid that onCreate sets up and starts browsing at the root. Each chagePath shows the
 * loading overlay and runs a FileListTask, whose FileListListener stores resultList;
 * SetListToAdapterTask then loads that list into the adapter and hides the overlay. For folders
 * that have content but no thumbnail, a background thread asks for folder images, and
 * FolderPicListener patches them into the adapter items. Tapping a folder descends into it;
 * tapping a file passes its thumbnail path to callMemo with true and closes both this dialog and
 * the add-memo menu.
 */
package com.BraroVex.FAMImobile.Message;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.BraroVex.FAMImobile.Gallery.FamilyBoardGalleryPhotoAdapter;
import com.BraroVex.FAMImobile.R;
import com.BraroVex.FAMImobile.api.ResultController;
import com.BraroVex.FAMImobile.api.event.ExecuteListener;
import com.BraroVex.FAMImobile.common.BenQUser;

import java.util.ArrayList;
import java.util.HashMap;

public class MessageDialogAddMemoCloud extends Dialog {
	private Context context;

	private GridView gv;
	private TextView title;
	private ImageButton back;
	private ImageView checkAll;
	private RelativeLayout loading;
	private FamilyBoardGalleryPhotoAdapter adapter;
	private ResultController resultController;
	private ArrayList<HashMap<String, Object>> resultList;
	private HashMap<String, Integer> folderPosition;
	private final String TAG = "FamilyBoardGalleryAlbums";

	/**
	 * Root title text, read from resources in the constructor.
	 */
	private final String SELECT;
	private String nowPath;

	private final String divide = "::";
	/**
	 * Prefix of the board's own folder paths, built from BenQUser when the dialog is constructed
	 * and stripped from folder paths before they are sent for thumbnails.
	 */
	private final String BoardLoc = BenQUser.getAdminLoginID() + "/familyboard/"
			+ BenQUser.getFamilyboardID();

	private FamilyBoardMessage.CallMemo callMemo;
	private FamilyBoardMessage.CallAddMemoMenu callAddMemoMenu;

	public MessageDialogAddMemoCloud(Context context, int theme,
			FamilyBoardMessage.CallMemo callMemo,
			FamilyBoardMessage.CallAddMemoMenu callAddMemoMenu) {
		super(context, theme);
		this.context = context;
		this.callMemo = callMemo;
		this.callAddMemoMenu = callAddMemoMenu;
		SELECT = context.getResources().getString(
				R.string.message_add_menu_cloud);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.component_gallery_upload_dialog);

		gv = (GridView) findViewById(R.id.gv_upload_dialog);
		gv.setOnScrollListener(gvListener);
		title = (TextView) findViewById(R.id.tv_upload_dialog_action_bar_title);
		back = (ImageButton) findViewById(R.id.imgbtn_upload_dialog_action_bar_back);
		back.setOnClickListener(onKeyDown);
		checkAll = (ImageView) findViewById(R.id.cb_upload_dialog_action_bar_check_all);
		checkAll.setVisibility(View.GONE);
		loading = (RelativeLayout) findViewById(R.id.upload_dialog_progressbar);
		// 載入中時攔截所有觸控
		loading.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});

		gv.setOnItemClickListener(itemClick);
	}

	private void showLoading(boolean show) {
		if (show) {
			loading.setVisibility(View.VISIBLE);
		} else {
			loading.setVisibility(View.GONE);
		}
	}

	public void init() {
		// Reuses the grid's adapter when it already has one, so its state survives repeated init
		// calls.
		if (gv.getAdapter() == null) {
			adapter = new FamilyBoardGalleryPhotoAdapter(context);
		} else {
			adapter = (FamilyBoardGalleryPhotoAdapter) gv.getAdapter();
		}

		resultController = new ResultController(context,
				"http://vod.example/tvservice_api/api/response.php");
		chagePath("/");
	}

	private void chagePath(String path) {
		showLoading(true);

		// Non-root paths arrive without a trailing slash: "/Photos" sets the title to "Photos" and
		// becomes "/Photos/", so a folder "Trip" tapped there builds "/Photos/Trip". A "!Gallery"
		// folder is titled with the adapter's GALLERY_local label instead.
		if (!path.equals("/")) {
			String titleName = path.substring(1, path.length());
			if (titleName.equals("!Gallery")) {
				title.setText(adapter.GALLERY_local);
			} else {
				title.setText(titleName);
			}
			path += "/";

		} else {
			title.setText(SELECT);
		}

		nowPath = path;
		// The root listing is requested with "2" as the third argument and every deeper listing
		// with "1"; the last argument is "-1" in both cases.
		if (path.equals("/")) {
			FileListTask mFileListTask = new FileListTask();
			mFileListTask.execute(BenQUser.getFamilyboardID(), path, "2", "-1");
		} else {
			FileListTask mFileListTask = new FileListTask();
			mFileListTask.execute(BenQUser.getFamilyboardID(), path, "1", "-1");
		}
	}

	public String getPath() {
		return nowPath;
	}

	/**
	 * Keeps the thumbnail paths of items typed "image", in grid order; items with a null type are
	 * skipped.
	 */
	public ArrayList<String> getSlideList() {
		ArrayList<String> slideListPath = new ArrayList<String>();

		for (int i = 0; i < adapter.getCount(); i++) {
			if (adapter.getType(i) != null) {
				if (adapter.getType(i).equals("image")) {
					slideListPath.add(adapter.getThPath(i));
				}
			}
		}
		return slideListPath;
	}

	private AbsListView.OnScrollListener gvListener = new AbsListView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// Tells the adapter which positions are on screen, but only once the grid has items.
			if (gv.getAdapter() != null && totalItemCount != 0) {
				((FamilyBoardGalleryPhotoAdapter) gv.getAdapter()).itemTo(
						firstVisibleItem, visibleItemCount);
			}
		}

	};

	private AdapterView.OnItemClickListener itemClick = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position,
				long id) {

			// Type "_folder" descends into that folder; any other type is picked as the memo, and
			// both this dialog and the add-menu dialog are closed.
			if (adapter.getType(position).equals("_folder")) {
				String path = nowPath + adapter.getTitle(position);
				chagePath(path);
			} else {
				Log.d(TAG, "nowPath :" + adapter.getPath(position));
				callMemo.callMeno().setMemoPath(adapter.getThPath(position),
						true);

				dismiss();
				callAddMemoMenu.callMenu().dismiss();

			}
		}

	};

	View.OnClickListener onKeyDown = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			// Back from any depth returns straight to the root rather than one level up; at the
			// root it closes the dialog.
			if (nowPath.equals("/")) {
				dismiss();

			} else {
				nowPath = "/";
				chagePath(nowPath);
			}
		}
	};

	private Handler refreshHandler = new Handler();
	private Runnable refreshTask = new Runnable() {
		@Override
		public void run() {
			adapter.notifyDataSetChanged();
		}
	};

	/**
	 * Empties both the adapter and the last listing.
	 */
	public void clear() {
		adapter.toClear();
		resultList.clear();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// While the overlay is shown, every key, Back included, is swallowed; otherwise Back acts
		// like the bar's back button.
		if (loading.getVisibility() != View.VISIBLE) {
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				back.performClick();
				return true;
			}
			return super.onKeyDown(keyCode, event);
		}
		return true;

	}

	/**
	 * Fetches one folder listing. doInBackground returns the listener's flag as it stands when
	 * getFBFileList returns, so the result is true only if ResultCode 1 was already reported by
	 * then.
	 */
	class FileListTask extends AsyncTask<String, Void, Boolean> {
		private FileListListener fileList;
		private String path;

		@Override
		protected Boolean doInBackground(String... params) {
			path = params[1];
			resultController.getFBFileList(params[0], params[1], params[2],
					params[3], fileList = new FileListListener());
			return fileList.getEventCode();
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);

			if (result) {
				// Detaching the adapter before setKey and setList keeps the grid from drawing it
				// while it changes; SetListToAdapterTask attaches it again.
				gv.setAdapter(null);
				adapter.setKey(null, "InnerCount", "Path",
						"ThumbnailPath", "Size", "MDate",
						"MimetypeGroup", "Favorite", false);

				SetListToAdapterTask mSetListToAdapterTask = new SetListToAdapterTask();
				// Passing 0 makes the follow-up task re-enable item clicks.
				mSetListToAdapterTask.execute(0);

				if (!path.equals("/")) {
					path = path.substring(0, path.length() - 1);
				}

			} else {
				// On failure the grid keeps its old contents, and only the overlay is hidden.
				MessageDialogAddMemoCloud.this.showLoading(false);
			}
		}

	}

	class SetListToAdapterTask extends AsyncTask<Integer, Void, Integer> {

		@Override
		protected Integer doInBackground(Integer... params) {
			adapter.setList(resultList);
			return params[0];
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			// This class passes only 0, so clicks are re-enabled here; 1 would leave the grid
			// unclickable.
			switch (result) {
			case 0:
				gv.setOnItemClickListener(itemClick);
				break;

			case 1:
				gv.setOnItemClickListener(null);
				break;
			}
			gv.setAdapter(adapter);
			MessageDialogAddMemoCloud.this.showLoading(false);
		}

	}

	class FileListListener implements ExecuteListener {
		private String number;
		private boolean event = false;

		@Override
		public void executeFinished(int status,
				HashMap<String, Object> resultMap) {

			// Status 1 with ResultCode 1 stores the listing and sets event. Statuses 2, 4 and 5
			// leave an empty resultList with event still false, and any other status changes
			// nothing.
			if (status == 1) {
				Log.i(TAG, "FileListListener=EVENT_RESULT_OK");
				if (resultMap != null) {
					if (((Integer) resultMap.get("ResultCode"))
							.intValue() == 1) {
						number = String.valueOf(((Integer) resultMap
								.get("ReturnCount")));
						resultList = (ArrayList<HashMap<String, Object>>) resultMap
								.get("result");
						final ArrayList<HashMap<String, Object>> files = resultList;
						new Thread(new Runnable() {

							@Override
							public void run() {
								final HashMap<String, Integer> positions = new HashMap<String, Integer>();
								// Each listing gets a fresh map and publishes it as
								// folderPosition, so FolderPicListener can tell whether its answer
								// still belongs to the grid on screen.
								folderPosition = positions;
								// 收集有內容但沒有縮圖的資料夾，以 "::" 串接
								String path = null;
								for (int i = 0; i < files.size(); i++) {
									// Picks folders with an empty ThumbnailPath and an InnerCount
									// above 0. A Path such as "A/familyboard/B/Trip/", where
									// BoardLoc is "A/familyboard/B", loses its last character and
									// the BoardLoc prefix and gets "/" appended, giving "/Trip/";
									// several such folders are joined as "/Trip/::/Party/".
									// positions maps each untrimmed Path to its list index.
									if (((String) files
											.get(i)
											.get("ThumbnailPath"))
											.equals("")
											&& Integer
													.valueOf(
															(String) files
																	.get(i)
																	.get("InnerCount"))
													.intValue() > 0) {
										String temp = (String) files
												.get(i).get("Path");
										temp = temp.substring(0,
												temp.length() - 1);

										temp = temp.replace(BoardLoc, "");
										temp += "/";
										positions.put(
												(String) files.get(i).get(
														"Path"), i);
										if (path != null) {
											path += divide + temp;
										} else {
											path = temp;
										}
									}
								}

								if (path != null) {
									// The request is sent only when at least one folder qualified.
									resultController.getFBFolderImg(
											BenQUser.getFamilyboardID(), path,
											new FolderPicListener(positions));
								}
							}
						}).start();

						// Set as soon as the thread starts, without waiting for thumbnail results.
						event = true;
					}
				}
			} else if (status == 2) {
				Log.i(TAG, "FileListListener=EVENT_RESULT_ERROR");

				if (resultList == null) {
					resultList = new ArrayList<HashMap<String, Object>>();
				} else {
					resultList.clear();
				}
			} else if (status == 4) {
				Log.i(TAG, "FileListListener=EVENT_RESULT_JSON_PARSING_ERROR");

				if (resultList == null) {
					resultList = new ArrayList<HashMap<String, Object>>();
				} else {
					resultList.clear();
				}
			} else if (status == 5) {
				Log.i(TAG, "FileListListener=EVENT_RESULT_NO_JSON_DATA_ERROR");

				if (resultList == null) {
					resultList = new ArrayList<HashMap<String, Object>>();
				} else {
					resultList.clear();
				}
			}
		}

		public boolean getEventCode() {
			return event;
		}

		public String getNumber() {
			return number;
		}

	}

	class FolderPicListener implements ExecuteListener {
		private final HashMap<String, Integer> positions;

		FolderPicListener(HashMap<String, Integer> positions) {
			this.positions = positions;
		}

		@Override
		public void executeFinished(int status,
				HashMap<String, Object> resultMap) {

			if (status == 1) {
				Log.i(TAG, "FolderPicListener=EVENT_RESULT_OK");
				if (resultMap != null) {
					if (((Integer) resultMap.get("ResultCode"))
							.intValue() == 1) {
						ArrayList<HashMap<String, Object>> list = (ArrayList<HashMap<String, Object>>) resultMap
								.get("result");
						for (int i = 0; i < list.size(); i++) {
							String imgPath = (String) list.get(i).get(
									"ThumbnailPath");
							String imgMDate = (String) list.get(i).get(
									"MDate");

							// Results are applied only while this listener's map is still
							// folderPosition, so an answer arriving after the user has moved to
							// another folder is dropped. Each FolderPath must match a Path stored
							// in positions.
							if (!imgPath.equals("") && imgPath.length() != 0
									&& positions == folderPosition) {

								adapter.getItem(
										positions.get((String) list.get(i)
												.get("FolderPath")))
										.put("ThumbnailPath", imgPath);

								// Requests the 200-200 size by appending it to the thumbnail path,
								// with MDate passed along.
								adapter.downloadPic(imgPath + "200-200.jpg",
										imgMDate);
							}

						}
						// Redraws once, 1500 ms later, for all patched items, whether or not any
						// item was changed.
						refreshHandler.postDelayed(refreshTask, 1500);
					}
				}
			} else if (status == 2) {
				Log.i(TAG, "FolderPicListener=EVENT_RESULT_ERROR");

			} else if (status == 4) {
				Log.i(TAG, "FolderPicListener=EVENT_RESULT_JSON_PARSING_ERROR");

			} else if (status == 5) {
				Log.i(TAG, "FolderPicListener=EVENT_RESULT_NO_JSON_DATA_ERROR");

			}
		}

	}

}

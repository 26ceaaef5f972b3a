/*
 * Shows a grid of the user's FB list and reports which entry is tapped. onCreate starts a
 * LoadImageTask with the username. Its background step calls getList, whose listener replaces
 * contentList with the server's list, passes the response's access fields to DownloadService and
 * queues any thumbnail that is not yet cached. onPostExecute then either binds the grid, or shows
 * a failure toast and dismisses the dialog. A tap passes the chosen entry to the FBSelectListener
 * and closes the dialog.
 */
package com.BraroVex.FAMImobile;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.BraroVex.FAMImobile.api.ResultController;
import com.BraroVex.FAMImobile.api.event.ExecuteListener;
import com.BraroVex.FAMImobile.api.service.DownloadService;
import com.BraroVex.FAMImobile.common.BenQUser;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

public class FAMImobileSelectDialog extends AlertDialog {

	private String TAG = "FAMImobileSelectDialog";
	private Context mContext = null;
	private GridView gvFBList = null;
	private ArrayList<HashMap<String, Object>> contentList = null;
	private LoadImageTask mLoadImageTask = null;
	private FAMImobileSelectDialogAdapter adpater = null;
	private FBSelectListener selectListener;
	private boolean isgetListSuccess;

	/**
	 * Only subclasses and classes in this package can use this constructor; other callers must use
	 * the themed one.
	 */
	protected FAMImobileSelectDialog(Context context) {
		super(context);
		mContext = context;
	}

	public FAMImobileSelectDialog(Context context, int theme) {
		super(context, theme);
		mContext = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.widget_fami_mobile_selection_dialog);
		contentList = new ArrayList<HashMap<String, Object>>();
		init();
		// Loading begins as soon as the dialog is created, and nothing else in the dialog triggers
		// it again.
		loadData();
	}

	private void init() {
		gvFBList = (GridView) findViewById(R.id.gv_fb_list);
	}

	private void loadData() {
		mLoadImageTask = new LoadImageTask();
		mLoadImageTask
				.execute(new String[] { BenQUser.getUsername() });
	}

	/**
	 * Returns whatever the listener has set by the time getMyFBList returns. Event code 1 is the
	 * only code that counts as success.
	 */
	private boolean getList(String loginId) {
		isgetListSuccess = false;
		ResultController ctrl = new ResultController(mContext,
				"http://vod.service.example/tvservice_api/api/response.php");
		ctrl.getMyFBList(loginId, new ExecuteListener() {

			@Override
			public void executeFinished(int eventCode,
					HashMap<String, Object> result) {
				if (eventCode == 1) {
					// clear() empties the previous list object before the field is pointed at the
					// list from the response.
					contentList.clear();
					contentList = (ArrayList<HashMap<String, Object>>) result
							.get("result");
					
					// Passes four response fields to DownloadService before any thumbnail is
					// queued. A missing key throws here, before the success flag is set.
					DownloadService.setAccesToken(result.get("AccessKeyId").toString(), result.get("SecretAccessKey").toString(),result.get("SessionToken").toString(), result.get("BucketName").toString());
					
					
					// Each thumbnail's cache path is CacheDataPath plus its FBThumbnailPath. A
					// download tagged with the entry's FBID is queued only if that path stays
					// inside the cache directory and the file is missing.
					for (int i = 0; i < contentList.size(); i++) {
						String downloadPath = contentList.get(i)
								.get("FBThumbnailPath").toString();
						String localPath = BenQUser.CacheDataPath
								+ downloadPath;

						String FBID = contentList.get(i).get("FBID")
								.toString();

						File file = new File(localPath);
						if (isInCacheDir(localPath) && !file.exists()) {
							DownloadService.addDownloadItem(downloadPath,
									localPath, "0", 0, FBID);
							Intent intent = new Intent(mContext,
									DownloadService.class);
							mContext.startService(intent);
						}
					}

					isgetListSuccess = true;
				} else if (eventCode == 2) {
					isgetListSuccess = false;
				} else {
					isgetListSuccess = false;
				}
			}
		});
		return isgetListSuccess;
	}

	/**
	 * Uses the same check as the search dialog: returns true only if the canonical path lies
	 * strictly below the canonical cache directory. An IOException counts as outside.
	 */
	private static boolean isInCacheDir(String localPath) {
		try {
			String base = new File(BenQUser.CacheDataPath).getCanonicalPath();
			String target = new File(localPath).getCanonicalPath();
			String prefix = base.endsWith(File.separator) ? base : base + File.separator;
			return target.startsWith(prefix);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Binds the grid to contentList. A tap passes the entry at that position to selectListener,
	 * which must already be set through setOnFBSelectListener because it is called without a null
	 * check; the dialog is then dismissed.
	 */
	private void setContentData() {
		adpater = new FAMImobileSelectDialogAdapter(mContext,
				R.layout.widget_fami_mobile_dialog_item, contentList);
		gvFBList.setAdapter(adpater);
		gvFBList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				selectListener.onFBSelected(contentList.get(position));
				FAMImobileSelectDialog.this.dismiss();
			}
		});
	}

	/**
	 * Runs getList off the UI thread and applies the outcome on it.
	 */
	class LoadImageTask extends AsyncTask<String, Void, Boolean> {
		@Override
		protected Boolean doInBackground(String... params) {
			return getList(params[0]);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (result) {
				setContentData();
			} else {
				// On failure the dialog closes at once, so the user never sees an empty grid.
				Toast.makeText(mContext, R.string.failed_to_get_event_data,
						Toast.LENGTH_SHORT).show();
				FAMImobileSelectDialog.this.dismiss();
			}
			super.onPostExecute(result);
		}
	}
	
	public void setOnFBSelectListener(FBSelectListener listener) {
		selectListener = listener;
	}

	public interface FBSelectListener {
		void onFBSelected(HashMap<String, Object> content);
	}

}

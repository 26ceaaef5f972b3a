/*
 * Shows a search dialog that sends the typed or spoken query to a remote search on a background
 * task and lists the matches with thumbnails. loadData starts a SearchResultTask that calls
 * geSearchResult. Its listener stores the matches in searchResultList and queues missing image and
 * video thumbnails with DownloadService. onPostExecute then moves the matches into contentList and
 * rebuilds the list adapter. The isSearching flag is set before a task starts and cleared when it
 * posts, so only one search runs at a time.
 */
package com.BraroVex.FAMImobile;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.BraroVex.FAMImobile.api.ResultController;
import com.BraroVex.FAMImobile.api.event.ExecuteListener;
import com.BraroVex.FAMImobile.api.service.DownloadService;
import com.BraroVex.FAMImobile.common.BenQUser;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * View references are only filled in by onCreate, so update and setSearchText must not be called
 * before the dialog has been created.
 */
public class FAMImobileSearchDialog extends Dialog {
	private String TAG = "FamilyBoardSearchDialog";
	private Context mContext = null;

	/**
	 * Rows shown in the list. A successful search replaces this with searchResultList, and the
	 * item click handler indexes into it by position.
	 */
	private ArrayList<HashMap<String, Object>> contentList = null;
	/**
	 * Written by the search listener and read only by onPostExecute, which swaps it into
	 * contentList on the UI thread.
	 */
	private ArrayList<HashMap<String, Object>> searchResultList = null;
	private SearchResultTask mSearchResultTask = null;

	private ImageButton btnBack = null;
	private Button btnDeleteText = null;
	private Button btnOk = null;
	private Button btnSpeakSearch = null;
	private EditText etSearchText = null;
	private TextView tvNoData = null;
	private ListView lvSearchResult = null;

	private FAMImobileSearchDialogAdapter adpater;
	private boolean isGetSearchResultSuccess;
	/**
	 * True while a SearchResultTask is running. loadData ignores every request until onPostExecute
	 * resets it.
	 */
	private boolean isSearching = false;
	
	private SearchClickListener clickListener = null;
	
	/**
	 * Request code passed to startActivityForResult for voice search, so the host Activity can
	 * recognise this result among its own requests.
	 */
	public final int VOICE_RECOGNITION_REQUEST_CODE_SEARCH = 4105;

	public FAMImobileSearchDialog(Context context) {
		super(context);
		mContext = context;
	}

	public FAMImobileSearchDialog(Context context, int theme) {
		super(context, theme);
		mContext = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.widget_liveboard_search);

		contentList = new ArrayList<HashMap<String, Object>>();
		init();
	}

	private void init() {
		btnBack = (ImageButton) findViewById(R.id.btn_search_back);
		btnDeleteText =(Button) findViewById(R.id.btn_search_delete);
		btnOk = (Button) findViewById(R.id.btn_search_ok);
		btnSpeakSearch = (Button)findViewById(R.id.btn_search_speaksearch);
		etSearchText = (EditText) findViewById(R.id.et_search_edit);
		tvNoData = (TextView) findViewById(R.id.tv_no_data);
		lvSearchResult = (ListView) findViewById(R.id.lv_search_result);

		btnBack.setOnClickListener(mClickListener);
		btnDeleteText.setOnClickListener(mClickListener);
		btnOk.setOnClickListener(mClickListener);
		btnSpeakSearch.setOnClickListener(mClickListener);
		
		etSearchText.setOnEditorActionListener(editorListener);
	}

	/**
	 * Starts a search only when none is running and the field holds at least one character; an
	 * empty field shows a prompt toast instead. The task gets two parameters in the order
	 * geSearchResult reads them: the ID from getFamilyboardID, then the text.
	 */
	private void loadData() {
		if(!isSearching){
			String searchText = etSearchText.getText().toString();
			if (searchText.length() > 0 && !isSearching) {
				isSearching = true;
				mSearchResultTask = new SearchResultTask();
				mSearchResultTask.execute(new String[] {
						BenQUser.getFamilyboardID(), searchText });
			} else {
				Toast.makeText(mContext, R.string.fb_please_enter_search_text,
						Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * Resets the success flag, then asks the controller for results; the listener sets the flag
	 * again and fills searchResultList.
	 */
	private boolean geSearchResult(String fbid, String searchText) {
		isGetSearchResultSuccess = false;

		ResultController controller = new ResultController(mContext,
				"http://vod.service.example/tvservice_api/api/response.php");

		controller.getFBSearchResult(fbid, searchText, new ExecuteListener() {

			@Override
			public void executeFinished(int eventCode,
					HashMap<String, Object> result) {
				// Event code 1 is the only code treated as success; 2 and any other code leave the
				// flag false.
				if (eventCode == 1) {
					ArrayList<HashMap<String, Object>> contentList = (ArrayList<HashMap<String, Object>>) result
							.get("result");
					searchResultList = contentList;

					for (int i = 0; i < contentList.size(); i++) {

						String type = contentList.get(i).get("Type")
								.toString();

						// For each image or video match with a non-empty ThumbnailPath, a suffix
						// is appended to build the remote path, and the cache root is prefixed for
						// the local path. For example, ThumbnailPath "a/b" gives "a/b200-200.jpg"
						// and CacheDataPath + "a/b200-200.jpg".
						if (type.equals("image") || type.equals("video")) {
							String cloudPath = contentList.get(i)
									.get("ThumbnailPath").toString();

							if (!cloudPath.equals("") && cloudPath != null) {
								// 200X200
								String downloadPath = cloudPath + "200-200.jpg";
								String localPath = BenQUser.CacheDataPath
										+ downloadPath;

								File file = new File(localPath);
								// A download is queued only when the resolved path stays inside
								// the cache directory and the file is not there yet, so thumbnails
								// that are already cached are not fetched again.
								if (isInCacheDir(localPath) && !file.exists()) {
									DownloadService.addDownloadItem("",
											downloadPath, localPath, "0", 0);
									Intent intent = new Intent(mContext,
											DownloadService.class);
									mContext.startService(intent);
								}
							}
						}

					}
					isGetSearchResultSuccess = true;
				} else if (eventCode == 2) {
					isGetSearchResultSuccess = false;
				} else {
					isGetSearchResultSuccess = false;
				}
			}
		});
		// Returns whatever the listener has stored in the flag by the time getFBSearchResult
		// returns.
		return isGetSearchResultSuccess;
	}

	/**
	 * Resolves both paths canonically, which collapses ".." and links, and then requires the
	 * target to lie strictly below the cache root. For example, with base /data/cache, the path
	 * /data/cache/../x resolves to /data/x and gives false. An IOException also gives false.
	 */
	private static boolean isInCacheDir(String localPath) {
		try {
			String base = new File(BenQUser.CacheDataPath).getCanonicalPath();
			String target = new File(localPath).getCanonicalPath();
			// The trailing separator stops a sibling such as /data/cache2/x from matching the base
			// /data/cache.
			String prefix = base.endsWith(File.separator) ? base : base + File.separator;
			return target.startsWith(prefix);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Shows the no-data label only when contentList is empty. It then builds a fresh adapter over
	 * contentList and installs a click handler that passes the tapped row's map to clickListener,
	 * if one is set.
	 */
	private void setContentData() {
		if (contentList.size() > 0) {
			tvNoData.setVisibility(View.GONE);
		} else {
			tvNoData.setVisibility(View.VISIBLE);
		}
		adpater = null;
		adpater = new FAMImobileSearchDialogAdapter(mContext, contentList);
		adpater.notifyDataSetChanged();
		lvSearchResult.setAdapter(adpater);

		lvSearchResult
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int position, long arg3) {
						
						Log.d(TAG, contentList.get(position).toString() + "is Clicked!!");
						if(clickListener != null){
							clickListener.onClick(contentList.get(position));
						}
					}
				});
	}

	/**
	 * One listener shared by all four buttons, which dispatches on the view id.
	 */
	private View.OnClickListener mClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_search_back:
				FAMImobileSearchDialog.this.dismiss();
				break;
			case R.id.btn_search_ok:
				loadData();
				break;
			case R.id.btn_search_speaksearch:
					  // Checks that some installed activity handles speech recognition before
					  // launching one; if none does, it shows a toast and returns without
					  // launching.
					  PackageManager pm = mContext.getPackageManager();
				      List<ResolveInfo> activities = pm.queryIntentActivities(
				              new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), 0);
				      if (activities.size() == 0)
				      {
				              Toast.makeText(mContext, "RecognizerIntent NOT Found!",
				                          Toast.LENGTH_LONG).show();
				              return;
				      }
				      
				      try
				      {
				          // Asks for free-form speech and a single result. The cast requires the
				          // dialog to have been built with an Activity context; a
				          // ClassCastException, like any launch failure, is caught below and its
				          // message is shown as a toast.
				          Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
				          intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
				                  RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
				          intent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 1);
				          intent.putExtra(RecognizerIntent.EXTRA_PROMPT, mContext.getResources().getString(R.string.prompt));
				          
				          ((Activity)mContext).startActivityForResult(intent, VOICE_RECOGNITION_REQUEST_CODE_SEARCH);
				      }
				      catch (Exception e)
				      {
				              Toast.makeText(mContext, e.getMessage(), Toast.LENGTH_LONG).show();
				      }	
				
				break;
			case R.id.btn_search_delete:
				// Only clears the field; the listed results stay as they are.
				etSearchText.setText("");
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Re-runs the search with the current field text, subject to the same running and empty-text
	 * guard as the OK button.
	 */
	public void update() {
		loadData();
	}
	
	/**
	 * Set to null to stop forwarding row clicks; the click handler checks for null.
	 */
	public void setOnSearchClickListener(SearchClickListener listener) {
		clickListener = listener;
	}

	/**
	 * Runs geSearchResult off the UI thread and applies the outcome on it.
	 */
	class SearchResultTask extends AsyncTask<String, Void, Boolean> {
		@Override
		protected Boolean doInBackground(String... params) {
			return geSearchResult(params[0], params[1]);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (result) {
				contentList = searchResultList;
				setContentData();
			} else {
				// On failure the previous rows stay in the list, and the no-data label is made
				// visible next to a toast.
				tvNoData.setVisibility(View.VISIBLE);
				Toast.makeText(mContext, R.string.failed_to_get_search_result,
						Toast.LENGTH_SHORT).show();
			}
			// Cleared on both paths so that the next search can start.
			isSearching = false;
			super.onPostExecute(result);
		}

	}
	
	public interface SearchClickListener {
		void onClick(HashMap<String,Object> item);
	}
	
	/**
	 * Any editor action, whatever the actionId, starts a search and hides the soft keyboard.
	 * Returning true marks the action as handled.
	 */
	private TextView.OnEditorActionListener editorListener = new TextView.OnEditorActionListener(){

		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			loadData();
			InputMethodManager imm = (InputMethodManager)mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
			  imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			return true;
		}
		
	};
	
	/**
	 * Only fills the field; it does not start a search, so the caller must call update afterwards
	 * to run one.
	 */
	public void setSearchText(String strRet){
		etSearchText.setText(strRet);
	}
}

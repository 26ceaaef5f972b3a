/*
 * Offers a save-to menu for the video currently in foucs and copies it to external storage in the
 * background. Callers first set the menu rows with setList, the source with setFoucs or
 * setHttpFoucs, the size source with setBitmap and optionally the parent menu with setRewind, then
 * show the dialog. A local source is handed to DownloadService, whose results come back as
 * messages to downloadHandler. A URL source is copied here with an HTTP range request and reported
 * through the same handler. Choosing any row dismisses this dialog and the parent menu.
 */
package com.BraroVex.FAMImobile.VideoPlayer;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.BraroVex.FAMImobile.R;
import com.BraroVex.FAMImobile.api.service.DownloadService;
import com.BraroVex.FAMImobile.common.BenQUser;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

public class VideoPlayerDialogSaveTo extends AlertDialog {

	private final String TAG = "ideoPlayerDialogSaveTo";
	private SimpleAdapter adapter;
	private String foucs;
	private FamilyBoardVideoPlayerController.SaveTo saveTo;
	private ListView listView;
	private TextView title;
	private ArrayList<HashMap<String, Object>> list;
	private VideoPlayerDialogMenu menuDialog;
	private final String RootDirectory = Environment
			.getExternalStorageDirectory().getAbsolutePath();
	/**
	 * Prefix stripped from a local foucs to turn the cached thumbnail path into a download path.
	 */
	private final String SDCARD_PATH = BenQUser.CacheDataPath;
	private Context context;
	private String fileName;
	private String downloadPath;
	private boolean isHttp = false;
	/**
	 * Handler() binds to the looper of the thread that builds the dialog, so the toasts run there.
	 * A message is reported only when obj equals the target path RootDirectory + fileName; what 1
	 * is success, what 2 is failure, and other values are ignored.
	 */
	private Handler downloadHandler = new Handler() {
		@Override
		public void handleMessage(Message message) {
			Log.i(TAG, "message.obj=" + message.obj.toString()
					+ " message.what=" + message.what);
			String str = message.obj.toString();
			
			if (str != null && str.equals(RootDirectory + fileName)) {
				if (message.what == 1) {
					Toast.makeText(
							context,
							String.format(
									context.getResources().getString(
											R.string.save_to_success),
									fileName), Toast.LENGTH_SHORT).show();
				} else if (message.what == 2) {
					Toast.makeText(
							context,
							String.format(
									context.getResources().getString(
											R.string.save_to_failed),
									fileName), Toast.LENGTH_SHORT).show();
				}
			}
			super.handleMessage(message);
		};
	};
	/**
	 * Posted through downloadHandler from the HTTP copy's finally block. The toast therefore shows
	 * on the handler's thread, never the download thread, and it appears only when the copy
	 * completed.
	 */
	private Runnable r = new Runnable() {
		@Override
		public void run() {
			Toast.makeText(
					context,
					context.getResources().getString(
							R.string.save_to_family_success),
					Toast.LENGTH_SHORT).show();
		}
	};

	protected VideoPlayerDialogSaveTo(Context context) {
		super(context);
		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.widget_video_player_dialog_menu);
		title = (TextView) findViewById(R.id.menu_title);
		listView = (ListView) findViewById(R.id.dialog_listview);
		title.setText(R.string.save_to_title);
		// adapter is null unless setList ran before the first show, in which case the list stays
		// empty.
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(saveClick);
	}

	/**
	 * The first call keeps the caller's list itself as the adapter's data; later calls clear that
	 * same list and copy the new entries into it, so the adapter's data reference never changes.
	 */
	public void setList(ArrayList<HashMap<String, Object>> list) {
		if (adapter != null) {
			this.list.clear();
			for (HashMap<String, Object> hash : list) {
				this.list.add(hash);
			}
			adapter.notifyDataSetChanged();
		} else {
			this.list = list;
			this.adapter = new SimpleAdapter(context, this.list,
					R.layout.widget_video_player_dialog_menu_item,
					new String[] { "name" },
					new int[] { R.id.tv_dialog_menu_item });
		}

	}

	/**
	 * Only row 0 starts a save; every row, including row 0 after it starts its thread, ends by
	 * dismissing the dialogs.
	 */
	private AdapterView.OnItemClickListener saveClick = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			switch (position) {
			case 0:
				if (!isHttp) {
					// Example: SDCARD_PATH + "a/familyboard-thumbnail/b/1280-720.jpg" becomes
					// "a/familyboard/b". If that is "A/familyboard/F/v.mp4" with admin ID "A" and
					// board ID "F", fileName is "/v.mp4".
					downloadPath = foucs
							.replace(SDCARD_PATH, "")
							.replace("familyboard-thumbnail", "familyboard")
							.replace("/1280-720.jpg", "");
					fileName = downloadPath.replace(BenQUser.getAdminLoginID()
							+ "/familyboard/" + BenQUser.getFamilyboardID(),
							"");
					new Thread(new Runnable() {
						@Override
						public void run() {
							// The handler is registered before the item is queued and the service
							// started, so result messages reach this dialog. saveTo must be set
							// through setBitmap, or getVideoSize throws on this thread.
							DownloadService
									.setService_Handler(downloadHandler);
							DownloadService.addDownloadItem("", downloadPath,
									RootDirectory + fileName,
									saveTo.getVideoSize(), 1);
							Intent service = new Intent();
							service.setClass(context, DownloadService.class);
							context.startService(service);
						}
					}).start();
				} else {
					new Thread(new Runnable() {
						@Override
						public void run() {
							InputStream inputStream = null;
							FileOutputStream fileOutputStream = null;
							boolean saved = false;
							try {
								URL url = new URL(foucs);
								HttpURLConnection httpConnection = (HttpURLConnection) url
										.openConnection();
								
								// The file name is the URL's last segment with its leading slash,
								// e.g. ".../clip.mp4" saves to RootDirectory + "/clip.mp4".
								File videoTempFile = new File(RootDirectory + foucs
										.substring(foucs.lastIndexOf("/"), foucs.length()));
								if(!videoTempFile.exists()){	
									videoTempFile.getParentFile().mkdirs();
									videoTempFile.createNewFile();
								}
								
								// The existing length is the resume offset. For example, 4096
								// bytes on disk sends "bytes=4096-", and new data is appended
								// when the server returns a partial response.
								long nPos = videoTempFile.length();

								httpConnection.setRequestProperty("User-Agent", "NetFox");
								String szProperty = "bytes=" + nPos + "-";
								httpConnection.setRequestProperty("RANGE", szProperty);

								int code = httpConnection.getResponseCode();
								// 416 means the range starts at or past the end of the resource.
								// The retry has no Range header, so a 200 reply rewrites the file
								// from the start, because append is false.
								if (code == 416) {
									httpConnection.disconnect();
									httpConnection = (HttpURLConnection) url.openConnection();
									httpConnection.setRequestProperty("User-Agent", "NetFox");
									code = httpConnection.getResponseCode();
								}
								// Any other status aborts before the file is opened for writing,
								// so saved stays false and no toast appears.
								if (code != HttpURLConnection.HTTP_OK
										&& code != HttpURLConnection.HTTP_PARTIAL) {
									throw new IOException("HTTP " + code);
								}

								// resume from nPos only for a partial response
								fileOutputStream = new FileOutputStream(videoTempFile,
										code == HttpURLConnection.HTTP_PARTIAL);

								inputStream = httpConnection.getInputStream();
								byte[] b = new byte[4096];

								int readByte = -1;
								while ((readByte = inputStream.read(b)) != -1) {
									try{
										fileOutputStream.write(b, 0, readByte);
										nPos += readByte;
									}catch (Exception e) {
										e.printStackTrace();
										// The write error is rethrown to the outer catch so saved
										// is never set after a partial copy.
										throw e;
									}
								}
								saved = true;
							} catch (Exception e) {
								e.printStackTrace();
							} finally {
								// Both streams are closed before the toast is posted; a failure
								// while closing does not change saved.
								if (fileOutputStream != null) {
									try {
										fileOutputStream.close();
									} catch (IOException e) {
										e.printStackTrace();
									}
								}
								if (inputStream != null) {
									try {
										inputStream.close();
									} catch (IOException e) {
										e.printStackTrace();
									}
								}
								if (saved) {
									downloadHandler.post(r);
								}
							}
						}
					}).start();
				}

			 default:
				 break;
			}
			dismiss();
			if((menuDialog != null) && (menuDialog.isShowing())){
				menuDialog.dismiss();
			}
		}
	};

	/**
	 * Keeps the parent menu dialog so it is dismissed together with this one after a choice.
	 */
	public void setRewind(VideoPlayerDialogMenu menuDialog) {
		this.menuDialog = menuDialog;
	}

	/**
	 * Selects the DownloadService path; whichever of the two setters ran last decides the branch.
	 */
	public void setFoucs(String foucs) {
		this.isHttp = false;
		this.foucs = foucs;
	}
	public void setHttpFoucs(String foucs) {
		this.isHttp = true;
		this.foucs = foucs;
	}
	/**
	 * Supplies the video size that the DownloadService path reads.
	 */
	public void setBitmap(FamilyBoardVideoPlayerController.SaveTo saveTo) {
		this.saveTo = saveTo;
	}

}

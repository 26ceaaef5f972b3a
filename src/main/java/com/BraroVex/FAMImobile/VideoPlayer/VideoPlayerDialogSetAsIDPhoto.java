/*
 * Dialog that lets the user pick the target of a crop: their own ID photo or one of the virtual
 * members of a family board. memberLoad sets the grid's column count for the screen rotation and
 * runs GetFBMemberListTask, whose listener parses the member list, records names and photo paths,
 * and queues photos to download. onPostExecute fills the family section and calls startDownload,
 * which starts the download service and a once-a-second poll (repeatRunnable) that puts cached
 * files into the image views as they appear. notRe and isDownload are parallel lists shared by
 * these steps. A caller must call setFocus, callUploadUserPath and setRewind before any click,
 * because crop and the click listeners use all three.
 */
package com.BraroVex.FAMImobile.VideoPlayer;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.BraroVex.FAMImobile.R;
import com.BraroVex.FAMImobile.api.ResultController;
import com.BraroVex.FAMImobile.api.event.ExecuteListener;
import com.BraroVex.FAMImobile.api.service.DownloadService;
import com.BraroVex.FAMImobile.common.BenQUser;
import com.BraroVex.FAMImobile.common.IntentController;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;

public class VideoPlayerDialogSetAsIDPhoto extends Dialog {
    private final String TAG = "VideoPlayerDialogSetAsIDPhoto";
    private Context context;
    private View myInclude, familyInclude;
    private TextView myName, familyName;
    private ImageView myPhoto, familyPhoto;
    private GridView virtualUser;
    private ArrayList<HashMap<String, Object>> userList;
    /**
     * Slot codes (MYPHOTO or FAMILYPHOTO) of photos still waiting for download; entry i matches
     * the cache file path at isDownload index i.
     */
    private ArrayList<Integer> notRe;
    /**
     * Full cache paths, SDCARD_PATH plus the server path, polled for each pending slot in notRe;
     * created and cleared together with notRe.
     */
    private ArrayList<String> isDownload;
    private VideoPlayerDialogMenu menuDialog;
    /**
     * focus is the image file path to crop; familyNameS and familyPhotoPath are filled by the
     * listener only when the member is the board's host.
     */
    private String focus, familyNameS, familyPhotoPath;
    private FamilyBoardVideoPlayer.UploadUserPath uploadUserPath;
    private final int LANDSCAPE = 5, PORTRAIT = 3;
    private final int MYPHOTO = 1, FAMILYPHOTO = 2;
    private VideoPlayerDialogSetAsIDPhotoAdapter adapter;
    private final String SDCARD_PATH = BenQUser.CacheDataPath;
    /**
     * Shared decode options for every bitmap this dialog loads, set up once in onCreate.
     */
    private BitmapFactory.Options options = new BitmapFactory.Options();

    protected VideoPlayerDialogSetAsIDPhoto(Context context, int theme) {
        super(context, theme);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.widget_video_player_dialog_idphoto);
        myInclude = findViewById(R.id.include_my_photo);
        myName = (TextView) myInclude.findViewById(R.id.tv_id_photo_name);
        myPhoto = (ImageView) myInclude.findViewById(R.id.img_id_photo);
        familyInclude = findViewById(R.id.include_family_photo);
        familyName = (TextView) familyInclude.findViewById(R.id.tv_id_photo_name);
        familyPhoto = (ImageView) familyInclude.findViewById(R.id.img_id_photo);
        virtualUser = (GridView) findViewById(R.id.gv_dialog_other_photo);
        familyInclude.setOnClickListener(familyClick);
        myInclude.setOnClickListener(photoCrop);
        virtualUser.setOnItemClickListener(photoItemCrop);

        // Purgeable decoding lets the system reclaim bitmap memory when needed
        options.inPurgeable = true;
        options.inJustDecodeBounds = false;
        options.inSampleSize = 1;
        try {
            // Sets the inNativeAlloc field only if the platform's Options class exposes it
            // publicly; otherwise getField throws and the exception is printed, and decoding still
            // works with the other options.
            Field field = BitmapFactory.Options.class.getField("inNativeAlloc");
            field.setBoolean(options, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void memberLoad() {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display disp = wm.getDefaultDisplay();
        // getOrientation returns the rotation: 0 and 2 are the natural and upside-down positions
        // and get 3 columns, while 1 and 3 are the quarter turns and get 5 columns, matching
        // PORTRAIT and LANDSCAPE.
        int orientation = disp.getOrientation();
        switch (orientation) {
        case 0:
        case 2:
            virtualUser.setNumColumns(3);
            break;
        case 1:
        case 3:
            virtualUser.setNumColumns(5);
            break;
        }
        GetFBMemberListTask mGetFBMemberListTask = new GetFBMemberListTask();
        mGetFBMemberListTask.execute(BenQUser.getFamilyboardID());
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Stops the poll so it cannot write into the reset image views after the dialog is closed.
        handler.removeCallbacks(repeatRunnable);
        findViewById(R.id.tv_dialog_set_as_id_photo_line2).setVisibility(View.GONE);
        findViewById(R.id.gv_dialog_other_photo).setVisibility(View.GONE);
        myPhoto.setImageResource(R.drawable.gallery_people_user_pic_default);
        familyPhoto.setImageResource(R.drawable.gallery_people_user_pic_default);
        if (adapter != null) {
            adapter.toClear();
        }
        // notRe and isDownload are always created together, so checking one is enough before
        // clearing both.
        if (notRe != null) {
            notRe.clear();
            isDownload.clear();
        }
    }

    public void setRewind(VideoPlayerDialogMenu VideoPlayerDialogMenu) {
        this.menuDialog = VideoPlayerDialogMenu;
    }

    private View.OnClickListener familyClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Toggles the virtual-member grid only when the listener found at least one virtual
            // member; otherwise a toast is shown.
            if (userList != null && userList.size() != 0) {
                operVirtual();
            } else {
                Toast.makeText(context, R.string.set_id_photo_no_virtual, Toast.LENGTH_SHORT).show();
            }
        }
    };
    private final int REPEAT_MAX = 6;
    private int repeat = 0;

    // Polls the cache every second and shows the downloaded photos once they exist
    private Runnable repeatRunnable = new Runnable() {
        @Override
        public void run() {
            if (notRe == null || notRe.size() <= 0) {
                handler.removeCallbacks(repeatRunnable);
                return;
            }
            repeat++;
            // When a photo is shown, its entry is removed from both lists and i is decremented, so
            // the next entry, now at the same index, is not skipped and the lists stay aligned.
            for (int i = 0; i < notRe.size(); i++) {
                File tmpFile = new File(isDownload.get(i));
                if (tmpFile.exists()) {
                    // A file that exists but does not decode yet (null bitmap) stays queued and is
                    // retried on the next poll.
                    Bitmap bmp = BitmapFactory.decodeFile(tmpFile.getAbsolutePath(), options);
                    if (bmp != null) {
                        switch (notRe.get(i)) {
                        case MYPHOTO:
                            myPhoto.setImageBitmap(bmp);
                            break;
                        case FAMILYPHOTO:
                            familyPhoto.setImageBitmap(bmp);
                            break;
                        }
                        notRe.remove(i);
                        isDownload.remove(i);
                        i--;
                    }
                }
            }
            Log.i(TAG, "Runnable: Reset Image");
            // Reposts one second later while any photo is pending or while repeat is at most
            // REPEAT_MAX (6); an empty or null list ends the poll at the check at the start of
            // run.
            if (notRe != null && notRe.size() != 0 || repeat <= REPEAT_MAX) {
                handler.postDelayed(repeatRunnable, 1000);
            }
        }
    };

    private Handler handler = new Handler();

    private View.OnClickListener photoCrop = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Log.e(TAG,
                    BenQUser.getUsername() + "/system/" + BenQUser.getUsername()
                            + ".jpg");
            // Own-photo choice: for username "amy" the upload path is "amy/system/amy.jpg", and
            // the crop uses request code 0.
            uploadUserPath.setPath(BenQUser.getUsername() + "/system/"
                    + BenQUser.getUsername() + ".jpg");
            crop(0);
        }
    };

    private AdapterView.OnItemClickListener photoItemCrop = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Virtual-member choice: the upload path is read from the hidden path text of the
            // tapped grid cell, and the crop uses request code 1.
            uploadUserPath.setPath(((TextView) view.findViewById(R.id.tv_id_photo_path)).getText().toString());
            crop(1);
        }
    };

    /**
     * Used for members who are not the host: hides the family row, the second caption and the
     * virtual grid.
     */
    private void closeFamily() {
        findViewById(R.id.ll_family_photo).setVisibility(View.GONE);
        findViewById(R.id.tv_dialog_set_as_id_photo_line2).setVisibility(View.GONE);
        findViewById(R.id.gv_dialog_other_photo).setVisibility(View.GONE);
    }

    private void operVirtual() {
        if (findViewById(R.id.tv_dialog_set_as_id_photo_line2).getVisibility() == View.GONE) {
            findViewById(R.id.tv_dialog_set_as_id_photo_line2).setVisibility(View.VISIBLE);
            findViewById(R.id.gv_dialog_other_photo).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.tv_dialog_set_as_id_photo_line2).setVisibility(View.GONE);
            findViewById(R.id.gv_dialog_other_photo).setVisibility(View.GONE);
        }
    }

    /**
     * doInBackground runs off the main thread; onPostExecute runs on the main thread and is the
     * only place the family views and the adapter are filled.
     */
    class GetFBMemberListTask extends AsyncTask<String, Void, Boolean> {
        private SetAsIDPhotoListener setID;

        @Override
        protected Boolean doInBackground(String... arg0) {
            ResultController resultController = new ResultController(context,
                    "http://vod.example/tvservice_api/api/response.php");
            resultController.getFBMemberList(arg0[0], (setID = new SetAsIDPhotoListener()));
            // Reads the listener's flag right after getFBMemberList returns, so the result is true
            // only if the listener saw the host case before that call returned.
            return setID.getEventCode();
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // name_pic holds the nickname at index 0 and the server ID photo path at index 1; the
            // path is kept in the hidden path view of the own-photo section.
            if (setID.getName_pic() != null) {
                myName.setText(setID.getName_pic()[0]);
                ((TextView) myInclude.findViewById(R.id.tv_id_photo_path)).setText(setID.getName_pic()[1]);
            }
            if (result && findViewById(R.id.ll_family_photo).getVisibility() == View.VISIBLE) {
                familyName.setText(familyNameS);
                // A stale cached copy is deleted first, so the poll only shows a file that the new
                // download writes.
                if (isInCacheDir(familyPhotoPath)) {
                    File tmpFile = new File(SDCARD_PATH + familyPhotoPath);
                    if (tmpFile.exists()) {
                        tmpFile.delete();
                    }
                    if (notRe == null) {
                        notRe = new ArrayList<Integer>();
                        isDownload = new ArrayList<String>();
                    }
                    notRe.add(FAMILYPHOTO);
                    isDownload.add(SDCARD_PATH + familyPhotoPath);
                    downloadPic(familyPhotoPath);
                }

                if (userList != null && userList.size() != 0) {
                    if (adapter == null) {
                        adapter = new VideoPlayerDialogSetAsIDPhotoAdapter(context, userList);
                        virtualUser.setAdapter(adapter);
                    } else {
                        adapter.setList(userList);
                    }
                }
            }
            // Runs in every case, so the poll and the service start even when the list request
            // failed.
            startDownload();
        }
    }

    class SetAsIDPhotoListener implements ExecuteListener {
        private boolean event = false;
        private String[] name_pic;

        @Override
        public void executeFinished(int eventcode, HashMap<String, Object> result) {
            // Only event code 1 carries data; 2, 4 and 5 are logged and ignored, and any other
            // code is ignored silently.
            if (eventcode == 1) {
                Log.i(TAG, "SetAsIDPhotoListener=EVENT_RESULT_OK");
            } else if (eventcode == 2) {
                Log.i(TAG, "SetAsIDPhotoListener=EVENT_RESULT_ERROR");
                return;
            } else if (eventcode == 4) {
                Log.i(TAG, "SetAsIDPhotoListener=EVENT_RESULT_JSON_PARSING_ERROR");
                return;
            } else if (eventcode == 5) {
                Log.i(TAG, "SetAsIDPhotoListener=EVENT_RESULT_NO_JSON_DATA_ERROR");
                return;
            } else {
                return;
            }
            // The response must also carry ResultCode 1, and its result list is assumed to have at
            // least one entry.
            if (result == null || ((Integer) result.get("ResultCode")).intValue() != 1) {
                return;
            }
            ArrayList<?> resultList = (ArrayList<?>) result.get("result");
            // The first list entry decides the role: if its MemberID is the current member's, the
            // member is treated as the host and the family name, family photo and virtual members
            // are collected.
            if (((HashMap<?, ?>) resultList.get(0)).get("MemberID").equals(BenQUser.getMemberId())) {
                Log.i(TAG, "memberID=" + BenQUser.getMemberId() + ", it's host");
                event = true;
                familyNameS = (String) result.get("FBname");
                familyPhotoPath = (String) result.get("FBpic");
                userList = new ArrayList<HashMap<String, Object>>();
                for (int i = 0; i < resultList.size(); i++) {
                    // LoginType "virtual" is matched ignoring case; the other login type is
                    // matched exactly, and within it only the entry with the current MemberID
                    // becomes name_pic.
                    if (((String) ((HashMap<?, ?>) resultList.get(i)).get("LoginType"))
                            .toLowerCase().equals("virtual")) {
                        userList.add((HashMap<String, Object>) resultList.get(i));
                    } else if (((String) ((HashMap<?, ?>) resultList.get(i)).get("LoginType"))
                            .equals("benq")) {
                        if (((String) ((HashMap<?, ?>) resultList.get(i)).get("MemberID"))
                                .equals(BenQUser.getMemberId())) {
                            name_pic = new String[] {
                                    (String) ((HashMap<?, ?>) resultList.get(i)).get("NickName"),
                                    (String) ((HashMap<?, ?>) resultList.get(i)).get("IDpic") };
                            if (isInCacheDir((String) ((HashMap<?, ?>) resultList.get(i)).get("IDpic"))) {
                                File tmpFile = new File(SDCARD_PATH
                                        + (String) ((HashMap<?, ?>) resultList.get(i)).get("IDpic"));
                                if (tmpFile.exists()) {
                                    tmpFile.delete();
                                }
                                queueMyPhoto((String) ((HashMap<?, ?>) resultList.get(i)).get("IDpic"));
                            }
                        }
                    }
                }
            } else {
                Log.i(TAG, "memberID=" + BenQUser.getMemberId() + ", it's not host");
                for (int i = 0; i < resultList.size(); i++) {
                    if (((String) ((HashMap<?, ?>) resultList.get(i)).get("LoginType"))
                            .equals("benq")) {
                        if (((String) ((HashMap<?, ?>) resultList.get(i)).get("MemberID"))
                                .equals(BenQUser.getMemberId())) {
                            name_pic = new String[] {
                                    (String) ((HashMap<?, ?>) resultList.get(i)).get("NickName"),
                                    (String) ((HashMap<?, ?>) resultList.get(i)).get("IDpic") };
                            if (isInCacheDir((String) ((HashMap<?, ?>) resultList.get(i)).get("IDpic"))) {
                                File tmpFile = new File(SDCARD_PATH
                                        + (String) ((HashMap<?, ?>) resultList.get(i)).get("IDpic"));
                                if (tmpFile.exists()) {
                                    tmpFile.delete();
                                }
                                queueMyPhoto((String) ((HashMap<?, ?>) resultList.get(i)).get("IDpic"));
                            }
                        }
                    }
                }
                // View changes are posted to the main thread because this callback may run on the
                // task's background thread.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        closeFamily();
                    }
                });
            }
        }

        /**
         * True only after the host case has run.
         */
        public boolean getEventCode() {
            return event;
        }

        public String[] getName_pic() {
            return name_pic;
        }
    }

    /**
     * Resolves both paths canonically so a server path such as "../x.jpg" that leaves the cache is
     * rejected; the separator is appended so that a base of "/data/cache" does not also accept
     * "/data/cache2/x".
     */
    private boolean isInCacheDir(String path) {
        try {
            String base = new File(SDCARD_PATH).getCanonicalPath();
            if (!base.endsWith(File.separator)) {
                base = base + File.separator;
            }
            return new File(SDCARD_PATH + path).getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            // A path that cannot be resolved is treated as outside the cache, so nothing is
            // deleted or downloaded for it.
            return false;
        }
    }

    /**
     * Queues the member's own photo for the polling on the main thread, which owns notRe and
     * isDownload, and starts its download.
     */
    private void queueMyPhoto(final String idPic) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (notRe == null) {
                    notRe = new ArrayList<Integer>();
                    isDownload = new ArrayList<String>();
                }
                notRe.add(MYPHOTO);
                isDownload.add(SDCARD_PATH + idPic);
            }
        });
        // The download is queued at once, while the list entries are added later on the main
        // thread, so both lists are only changed on the main thread.
        downloadPic(idPic);
    }

    private void downloadPic(String path) {
        Log.i(TAG, "--downloadPic--");
        // Queues the server path to be saved at SDCARD_PATH plus that path, the same file the poll
        // checks in isDownload.
        DownloadService.addDownloadItem("", path, new StringBuilder(String.valueOf(SDCARD_PATH))
                .append(path).toString(), "0", 2);
    }

    private void startDownload() {
        // The first poll runs one second after the service is started.
        handler.postDelayed(repeatRunnable, 1000);
        Intent intent = new Intent();
        intent.setClass(context, DownloadService.class);
        context.startService(intent);
    }

    public void callUploadUserPath(FamilyBoardVideoPlayer.UploadUserPath uploadUserPath) {
        this.uploadUserPath = uploadUserPath;
    }

    /**
     * code is the request code returned to the Activity: 0 for the member's own photo, 1 for a
     * virtual member. focus must be set first, since new File(null) throws a NullPointerException,
     * and context must be an Activity.
     */
    private void crop(int code) {
        File file = new File(focus);
        final Uri uri = Uri.fromFile(file);

        ((Activity) context).startActivityForResult(
                IntentController.cropIntent(uri), code);
        // Both this dialog and the menu dialog from setRewind close once the crop starts, and
        // dismiss also stops the poll.
        dismiss();
        menuDialog.dismiss();
    }

    public void setFocus(String absolutePath) {
        focus = absolutePath;
    }

    /**
     * Takes a Configuration orientation value: portrait gives 3 columns and landscape 5, and the
     * adapter is refreshed so cells are laid out again; any other value leaves the grid unchanged.
     */
    public void configurationChanged(int orientation) {
        switch (orientation) {
        case Configuration.ORIENTATION_PORTRAIT:
            virtualUser.setNumColumns(3);
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
            break;
        case Configuration.ORIENTATION_LANDSCAPE:
            virtualUser.setNumColumns(5);
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
            break;
        }
    }
}

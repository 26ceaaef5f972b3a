/*
 * Shows a list of family board files one at a time. Images appear in a paging gallery, and videos
 * play in a VideoView from a local cache that a background thread fills from S3. Tapping the play
 * icon either plays a complete cached file or starts video_download, which streams the object to
 * disk and posts messages to mHandler. The handler starts playback once enough bytes have arrived,
 * reloads after errors, and ticks the progress and time shown by the controller bar. Fields such
 * as readSize, mediaLength, isready, iserror and chageVideo are written by both the download
 * thread and the UI thread, and they coordinate the two. The activity also handles camera and crop
 * results, scaling the picture and queuing it for upload.
 */
package com.BraroVex.FAMImobile.VideoPlayer;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.Toast;
import android.widget.VideoView;

import cn.jpush.android.api.InstrumentedActivity;

import com.BraroVex.FAMImobile.Gallery.CreateBitmapThumbnail;
import com.BraroVex.FAMImobile.R;
import com.BraroVex.FAMImobile.api.ResultController;
import com.BraroVex.FAMImobile.api.event.ExecuteListener;
import com.BraroVex.FAMImobile.api.service.DownloadService;
import com.BraroVex.FAMImobile.api.service.UploadService;
import com.BraroVex.FAMImobile.common.BenQUser;
import com.BraroVex.FAMImobile.common.CustomOnePageGallery;
import com.BraroVex.FAMImobile.common.IntentController;
import com.BraroVex.FAMImobile.common.NotificationReceiver;
import com.amazonaws.AmazonClientException;
import com.amazonaws.auth.BasicSessionCredentials;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.model.GetObjectRequest;
import com.amazonaws.services.s3.model.S3Object;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;

public class FamilyBoardVideoPlayer extends InstrumentedActivity{
    
    public static final String TAG = "FamilyBoardVideoPlayer";
    
    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult; the two crop
     * codes differ only in whether a finished upload triggers refreshIdPic.
     */
    public static final int RESULT_CODE_CROP_TO_ADMIN = 0;
    public static final int RESULT_CODE_CROP_TO_MEMBER = 1;
    public static final int RESULT_CODE_CROP_PHOTO = 2;
    public static final int RESULT_CODE_CAMERA = 3;
    
    /**
     * Screen size in pixels.
     */
    private int windowWidth;
    private int windowheight;

    /**
     * The following 2 private variables are the main Widgets of the class.
     */
    private CustomOnePageGallery mImageView;
    private VideoView mVideoView;

    private RelativeLayout menu_controll;
    private FamilyBoardVideoPlayerController video_item_list;

    /**
     * The mHandler variable is used to handle messages in the UI thread.
     */
    private final Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case VIDEO_STATE_UPDATE:
            {
                Log.i(TAG,"VIDEO_STATE_UPDATE");
                // Cached share of the file in percent, e.g. readSize 1536000 of mediaLength
                // 3072000 gives 50.0.
                double cachepercent = (readSize*100/(double)mediaLength)*1.0;
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.setMessage(cachepercent);
                }
                // The bar works on a 0 to 10000 scale (seekBarTouch divides by 10000.0), so 50.0
                // percent becomes 5000.
                video_item_list.setSecondaryProgress((int)(cachepercent*100));
                if (mVideoView.isPlaying()) {
                    curPosition = mVideoView.getCurrentPosition();
                    setTime();
                }
                // Reschedules itself once a second; the loop ends when chageVideo is set by
                // CACHE_VIDEO_END, a gallery switch, videoBack or a write failure.
                if (chageVideo != true) {
                    this.sendEmptyMessageDelayed(VIDEO_STATE_UPDATE, 1000);
                }
                break;
            }
            case CACHE_VIDEO_READY:
            {
                Log.i(TAG,"CACHE_VIDEO_READY");
                // Only the first READY message starts playback of the partly written file; isready
                // then switches video_download to the smaller CACHE_BUFF step.
                if (isready != true) {
                    isready = true;
                    mVideoView.setVideoPath(localUrl);
                    mVideoView.start();
                }
                
                break;
            }
            case CACHE_VIDEO_UPDATE:
            {
                Log.i(TAG,"CACHE_VIDEO_UPDATE");
                // Reopens the growing file only after onError paused playback and opened the
                // dialog; onPrepared then seeks back to the saved curPosition.
                if (iserror == true && progressDialog != null && progressDialog.isShowing()) {
                    mVideoView.setVideoPath(localUrl);
                    mVideoView.start();
                    iserror = false;
                }
                break;
            }
            case CACHE_VIDEO_END:
            {
                Log.i(TAG,"CACHE_VIDEO_END");
                // Setting chageVideo here stops the one-second VIDEO_STATE_UPDATE loop and lets
                // onError tell that no download is running.
                chageVideo = true;
                if (iserror == true) {
                    mVideoView.setVideoPath(localUrl);
                    mVideoView.start();
                    iserror = false;
                }
                // Covers files that finished downloading before the READY threshold was ever
                // crossed, so playback still starts once.
                if (isready != true) {
                    isready = true;
                    mVideoView.setVideoPath(localUrl);
                    mVideoView.start();
                }
                if (progressDialog !=null && progressDialog.isShowing()) {
                    dismissProgressDialog();
                }
                break;
            }
            default:
                // DEFAULT is the 100 ms playback tick; it only reposts while the video is playing,
                // so pausing ends it.
                double cachepercent = (readSize*100/(double)mediaLength)*1.0;
                video_item_list.setSecondaryProgress((int)(cachepercent*100));
                if (mVideoView.isPlaying()) {
                    curPosition = mVideoView.getCurrentPosition();
                    setTime();
                    this.sendEmptyMessageDelayed(DEFAULT, 100);
                }
                break;
            }

            super.handleMessage(msg);
        }
    };

    /**
     * Message codes for mHandler; video_download sends the CACHE codes from its thread, and the UI
     * sends VIDEO_STATE_UPDATE and DEFAULT.
     */
    private static final int VIDEO_STATE_UPDATE = 0;
    private static final int CACHE_VIDEO_READY = 1;
    private static final int CACHE_VIDEO_UPDATE = 2;
    private static final int CACHE_VIDEO_END = 3;
    private static final int DEFAULT = 4;

    /**
     * <p>Name : videoGalleryOnKeyDown</p>
     * Usage : Called back from the video gallery when an item is chosen; loads the chosen file.<br>
     */
    public videoGalleryOnKeyDown click = new videoGalleryOnKeyDown() {

        @Override
        public void videoGalleryClick() {
            // Clicking the button runs the same pause path as the user would, which saves
            // curPosition and stops the DEFAULT tick.
            if (mVideoView.isPlaying()) {
                start_pause.performClick();
            }

            // Makes a running video_download leave its read loop before the new file is chosen.
            chageVideo = true;
            mHandler.removeMessages(VIDEO_STATE_UPDATE);
            createVideo();
            VideoPlayerGalleryPicAdapter v = (VideoPlayerGalleryPicAdapter)videoGallery.getAdapter();
            showVideo = v.getFocus();
            Log.i(TAG, "list click = "+showVideo);
            localUrl = video_item_list.getPaths(showVideo,isMemo);
            // The S3 key is the local path with the cache prefix removed; String.replace removes
            // each occurrence, not only a leading one.
            remoteUrl = localUrl.replace(SDCARD_PATH, "");
            // Only updates mediaLength and shows the image view; the download starts later through
            // iconClick.
            playvideo(showVideo);
        }
    };

    /**
     * Gallery of videos in the controller menu bar.
     */
    private Gallery videoGallery;

    /**
     * Used to record total time.
     */
    private String totalTime;

    //play file extension
    private final String JPG = ".jpg";

    private final String JPEG = ".jpeg";

    private final String PNG = ".png";

    //set text time format
    private final String SET_VIDEO_TIME = "%02d:%02d:%02d";

    private final String SET_ZERO_TIME = "00:00:00";

    private final String slash = "/";

    /**
     * File name of the large thumbnail looked up inside a file's thumbnail folder when the first
     * file is an image.
     */
    private String picSize = "1280-720" +JPG;

    /**
     * Lower bound, in bytes, for the amount cached before playback may start.
     */
    private final int READY_BUFF_MIN = 3072000;

    /**
     * True once playback of the cached file has been started; reset by iconClick before each
     * download.
     */
    private boolean isready = false;

    /**
     * Set when playback failed, so the next CACHE_VIDEO_UPDATE or CACHE_VIDEO_END reloads the
     * file.
     */
    private boolean iserror = false;

    /**
     * Set once an error on a fully downloaded file has been answered by a reload, so an unplayable
     * file is not reloaded again and again. iconClick clears it.
     */
    private boolean endReloaded = false;

    /**
     * Counts playback errors during a download; each one widens the CACHE_VIDEO_UPDATE step by
     * another CACHE_BUFF.
     */
    private int errorCnt = 0;

    /**
     * Playback position in milliseconds, kept so a reload or seek can resume at the same place.
     */
    private int curPosition = 0;

    /**
     * Expected file size in bytes, parsed from the Size or PlaySize extras; a cached file counts
     * as complete only when its length equals this.
     */
    private long mediaLength = 0;

    /**
     * Bytes written so far by video_download; read by the UI thread for the secondary progress.
     */
    private long readSize = 0;

    private int advance = 0;

    private int retreat = 0;

    //s3 download and cache path
    private final String SDCARD_PATH = BenQUser.CacheDataPath;

    private String temporaryFile;

    /**
     * Bytes that must arrive before the first CACHE_VIDEO_READY; set in iconClick.
     */
    private int READY_BUFF;

    /**
     * Step, in bytes, between CACHE_VIDEO_UPDATE messages once playback runs, and the minimum
     * cached size for the play button.
     */
    private int CACHE_BUFF;

    /**
     * Cache file of the current item, set by iconClick and checked by the play button and onError.
     */
    private File file;

    private VideoPlayerDialogProgressBar progressDialog;

    /**
     * Created on the first download with the stored session credentials and reused after that.
     */
    private AmazonS3Client s3Client = null;

    private ImageGalleryAdapter adapter;

    /**
     * Asks the server to refresh the user's ID picture off the UI thread, with the username as the
     * only parameter.
     */
    class RefreshIDPicTask extends AsyncTask <String, Void, Boolean>{

        @Override
        protected Boolean doInBackground(String... params)
        {
            ResultController resultController = new ResultController(FamilyBoardVideoPlayer.this,"http://media-host.example/tvservice_api/api/response.php");
            String username = params[0];
            refreshIDPicExecuteListener idPic = new refreshIDPicExecuteListener();
            resultController.refreshIDPic(username,idPic);
            // Returns whatever flag the listener holds once refreshIDPic returns; it is true only
            // if eventCode 1 was reported.
            return idPic.getEventCode();
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // Clears the upload result handler installed in onActivityResult once the refresh has
            // run.
            UploadService.setNotMedia_Handler(null);
        }
    }

    /**
     * To display preview images for the user's Familyboard.
     */
    private ArrayList<String> thumbnailPath;

    /**
     * Paths of the files of the user's Familyboard.
     */
    private ArrayList<String> path;

    /**
     * File sizes of the files of the user's Familyboard.
     */
    private ArrayList<String> Size;

    private ArrayList<String> MDate;

    /**
     * The following member-level variable is used to implement the Bundle interface.<br>
     * <b>Notice:</b> The Bundle provides a mapping from String values to various Parcelable types.
     */
    private Bundle bundle;

    /**
     * <p>Name: imageHandler</p>
     * Usage: Be used for {@link Handler} to pass a downloaded thumbnail path to the image gallery adapter.
     */
    private Handler imageHandler = new Handler(){
        public void handleMessage(android.os.Message msg) {
            switch(msg.what){
            // Message 2 carries a downloaded thumbnail path in obj.
            case 2:
                if(adapter != null){
                                        final String path = msg.obj.toString();
                    // Hands the path to the adapter after 500 ms instead of at once.
                    postDelayed(new Runnable(){

                        @Override
                        public void run() {
                            adapter.sendDownloadPath(path);
                        }
                    }, 500);
                }
                break;
            }
        };
    };

    private Button start_pause;
    private NotificationReceiver closeReceiver;
    private NotificationReceiver notificationReceiver;

    private String localUrl;

    private String remoteUrl;

    /**
     * Callback given to the controller so a choice in its video gallery reaches this activity.
     */
    interface videoGalleryOnKeyDown{
        void videoGalleryClick();
    }

    interface Remove{
        void removeSize(int size);
    }

    /**
     * Lets the controller drop an entry from Size; ArrayList.remove(int) removes by index, so the
     * argument is a position, not a size value.
     */
    private Remove remove = new Remove() {

        @Override
        public void removeSize(int size) {
            Size.remove(size);
        }
    };

    /**
     * Index of the file in focus; playvideo reads its size from Size at this index.
     */
    private int showVideo;

    interface VideoBack{
        void videoDownloadStop();
    }

    /**
     * Given to the controller; stops the download loop and the one-second progress loop the same
     * way a gallery switch does.
     */
    private VideoBack videoBack = new VideoBack() {

        @Override
        public void videoDownloadStop() {
            chageVideo = true;
            mHandler.removeMessages(VIDEO_STATE_UPDATE);
        }
    };
    private Uri outputFileUri;

    /**
     * Read from the IsMemo extra and passed to the controller when it resolves paths.
     */
    private boolean isMemo = false;

    private OnPreparedListener prepared = new OnPreparedListener() {
        public void onPrepared(MediaPlayer mp) {
            dismissProgressDialog();
            Log.i(TAG, "onPrepared - curPosition "+curPosition);
            // Resumes at the saved position, so a reload after an error or pause does not restart
            // from zero.
            mVideoView.seekTo(curPosition);
            // Duration in whole seconds split into h:m:s, e.g. 3725000 ms gives 3725 s, which is
            // 01:02:05.
            int csec = mVideoView.getDuration()/ 1000;
            int hour = csec / 3600;
            int minute = csec / 60 % 60;
            int second = csec % 60;
            totalTime = String.format(SET_VIDEO_TIME, hour, minute, second);
            mp.start();
            start_pause.setBackgroundResource(R.drawable.player_pause);
            video_item_list.setPlaying(true);
            // Starts the 100 ms DEFAULT tick that keeps the bar and time in step.
            mHandler.sendEmptyMessage(DEFAULT);
        }
    };

    private OnCompletionListener completion = new OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            Log.d(TAG, "load video - onCompletion");
            // Resets to the start, shows the play icon and sets the time to zero over the known
            // total.
            curPosition = 0;
            mVideoView.pause();
            start_pause.setBackgroundResource(R.drawable.player_play_big);
            video_item_list.setPlaying(false);
            mVideoView.seekTo(0);
            video_item_list.setProgress(0);
            video_item_list.setTime(SET_ZERO_TIME, totalTime);
        }
    };

    private OnErrorListener error = new OnErrorListener() {
        public boolean onError(MediaPlayer mp, int what, int extra) {
            Log.d(TAG, "load video - onError");
            // With no download running, a complete file gets one reload through CACHE_VIDEO_END;
            // endReloaded stops it from being reloaded again for the same file.
            if (chageVideo) {
                if (!endReloaded && file != null && file.length() == mediaLength) {
                    endReloaded = true;
                    iserror = true;
                }
                mHandler.sendEmptyMessage(CACHE_VIDEO_END);
            } else {
                // While still downloading, the error is taken as playback reaching the end of the
                // cached data, so playback pauses until more bytes arrive.
                iserror = true;
                errorCnt++;
                mVideoView.pause();
                start_pause.setBackgroundResource(R.drawable.player_play_big);
                video_item_list.setPlaying(false);
                showProgressDialog();
            }
            
            // Returning true marks the error as handled, so the VideoView does not show its own
            // error dialog or call onCompletion.
            return true;
        }
    };

    /**
     * True when no download should be running; video_download clears it at start, and its read
     * loop breaks as soon as it is set.
     */
    private boolean chageVideo = false;

    private OnClickListener iconClick = new OnClickListener() {
        public void onClick(View v) {
            mImageView.setVisibility(View.GONE);
            mVideoView.setVisibility(View.VISIBLE);
            video_item_list.openVideo();
            if (mVideoView.isPlaying()) {
                mVideoView.pause();
            }
            Log.e(TAG, "localUrl = "+localUrl);
            // A new play request allows one more reload after an end error.
            endReloaded = false;
            file = new File(localUrl);
            mVideoView.setVideoPath(localUrl);
            // A cached file whose length equals mediaLength is complete and plays without a
            // download.
            if (file.exists() && file.length() == mediaLength) {
                mVideoView.start();
            } else {
                if (file.exists()) {
                    Log.e(TAG, "download delete true");
                    // A partial file is deleted because video_download only writes when
                    // createNewFile succeeds, that is, into a new file.
                    file.delete();
                }
                showProgressDialog();
                isready = false;
                // 0*mediaLength is 0, so READY_BUFF becomes READY_BUFF_MIN (3072000) and
                // CACHE_BUFF becomes 1024000 bytes.
                READY_BUFF = ((int)(0*mediaLength) >= READY_BUFF_MIN)?(int)(0*mediaLength):READY_BUFF_MIN;
                CACHE_BUFF = READY_BUFF/3;
                // The network read runs on its own thread; results come back through mHandler.
                new Thread(new Runnable() {

                    @Override
                    public void run() {
                        video_download();
                    }
                }).start();
            }
        }
    };

    /**
     * Path of the file shown first.
     */
    private String playPath;

    /**
     * File size of the file shown first.
     */
    private String playSize;

    private OnClickListener menuClick = new OnClickListener() {
        public void onClick(View v) {
            int id = v.getId();
            switch (id) {
            case R.id.rewind:
                Log.i(TAG,"rewind");
                VideoPlayerGalleryPicAdapter adapter1 = (VideoPlayerGalleryPicAdapter)videoGallery.getAdapter();
                showVideo = adapter1.getFocus();
                // Stops at the first item; otherwise moves the selection one step back.
                if ((showVideo-1) < 0) {
                    Log.i(TAG, "showVideo-1="+(showVideo-1));
                    break;
                } else {
                    showVideo = showVideo - 1;
                }
                videoGallery.setSelection(showVideo);
                adapter1 = (VideoPlayerGalleryPicAdapter)videoGallery.getAdapter();
                adapter1.itemR();
                break;
            case R.id.fast_forward:
                Log.i(TAG,"fast_forward");
                VideoPlayerGalleryPicAdapter adapter2 = (VideoPlayerGalleryPicAdapter)videoGallery.getAdapter();
                showVideo = adapter2.getFocus();
                // Stops at the last item of the adapter; otherwise moves one step forward.
                if ((showVideo+1) >= videoGallery.getAdapter().getCount()) {
                    Log.i(TAG, "showVideo+1="+(showVideo+1)+" videoGallery.getAdapter().getCount()="+videoGallery.getAdapter().getCount());
                    break;
                } else {
                    showVideo = showVideo + 1;
                }
                videoGallery.setSelection(showVideo);
                adapter2 = (VideoPlayerGalleryPicAdapter)videoGallery.getAdapter();
                adapter2.itemF();
                break;
            case R.id.start_pause:
                Log.i(TAG,"start_stop");
                
                if (mVideoView.isPlaying()) {
                    // Stops the 100 ms tick before pausing and keeps the position for a later
                    // reload.
                    mHandler.removeMessages(DEFAULT);
                    start_pause.setBackgroundResource(R.drawable.player_play_big);
                    video_item_list.setPlaying(false);
                    curPosition = mVideoView.getCurrentPosition();
                    // If the file is still downloading, the dialog shows the cache progress while
                    // paused.
                    if (file.length() != mediaLength && mVideoView.getVisibility() == View.VISIBLE) {
                        showProgressDialog();
                    }
                    mVideoView.pause();
                } else {
                    // Playback is allowed only when more than CACHE_BUFF bytes are on disk;
                    // otherwise the wait dialog opens.
                    if(file != null && file.length() > CACHE_BUFF)
                    {    
                        isready = true;
                        // The button's drawable bitmap is compared with the play icon to tell
                        // whether it currently shows play.
                        if (((BitmapDrawable)start_pause.getBackground()).getBitmap() == ((BitmapDrawable)getResources().getDrawable(R.drawable.player_play_big))
                                .getBitmap())
                        {// play
                            // After a download has written data, the path is set again so the
                            // player reopens the grown file; onPrepared then seeks to curPosition.
                            if(readSize != 0){
                                mVideoView.setVideoPath(localUrl);
                            }
                            start_pause.setBackgroundResource(R.drawable.player_pause);
                            video_item_list.setPlaying(true);
                            video_item_list.shiftMenu();
                            mVideoView.start();
                            mHandler.sendEmptyMessage(DEFAULT);
                        }
                    }else{
                        showProgressDialog();
                    }
                }
                break;
            }
        }

    };

    /**
     * Whether playback was paused for seeking and has to resume afterwards.
     */
    private boolean isPlay = false;

    /**
     * <p>Name: seekBarListener</p>
     * Usage: Handle the event of the drag progress bar of the playing vedio. 
     */
    private OnSeekBarChangeListener seekBarListener = new OnSeekBarChangeListener() {

        @Override
        public void onStopTrackingTouch(SeekBar seekbar) {
            Log.i(TAG, "seekBar - onStopTrackingTouch "+ seekbar.getProgress());
            // A duration of 0 means nothing is loaded, so seeking is skipped.
            if (mVideoView.getDuration() !=0) {
                seekBarTouch(seekbar.getProgress());
                // Resumes only if onStartTrackingTouch paused a playing video.
                if (isPlay) {
                    mVideoView.start();
                    mHandler.sendEmptyMessage(DEFAULT);
                    isPlay= false;
                }
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            Log.i(TAG, "seekBar - onStartTrackingTouch");
            if (mVideoView.getDuration() !=0) {
                if (mVideoView.isPlaying()) {
                    mVideoView.pause();
                    // Remembers that playback must resume when the drag ends.
                    isPlay = true;
                }
                seekBarTouch(seekBar.getProgress());
            }
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress,
                boolean fromUser) {
            // Only user drags seek; the progress set by setTime does not seek again.
            if(fromUser){
                if (mVideoView.getDuration() !=0) {
                    seekBarTouch(progress);
                }
            }
        }
    };

    /**
     * <p>Name: imgClick</p>
     * Usage: Shows or hides the menu bar when the view is clicked. 
     */
    private OnClickListener imgClick = new OnClickListener() {

        @Override
        public void onClick(View v) {
            video_item_list.shiftMenu();
        }
    };

    /**
     * <p>Name: imgItemClick</p>
     * Usage: Shows or hides the menu bar when a picture is clicked. 
     */
    private OnItemClickListener imgItemClick = new OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                long id) {
            video_item_list.shiftMenu();
        }
    };

    /**
     * Keeps the controller's selection in step with the picture shown in the gallery.
     */
    private OnItemSelectedListener imgItemSelect = new OnItemSelectedListener() {

        @Override
        public void onItemSelected(AdapterView<?> parent, View view,
                int position, long id) {
            // Keeps the controller's selection in step with the picture shown.
            video_item_list.setSelection(position);
        }

        @Override
        public void onNothingSelected(AdapterView<?> arg0) {}
    };

    /**
     * <p>Name: uploadUserPath</p>
     * Usage: Holds the upload path of the user's picture. 
     * 
     */
    private UploadUserPath uploadUserPath = new UploadUserPath() {
        // Null until the controller calls setPath; onActivityResult reads it as the upload target.
        private String upload_path;

        @Override
        public void setPath(String path) {
            upload_path = path;
        }

        @Override
        public String getPath() {
            return upload_path;
        }
    };

    /**
     * <p>Name: onCreate</p>
     * Usage: To initialize the player and read the file lists passed in the intent extras:<br>
     *  <b>class:</b> the calling screen.<br>
     *  <b>IsMemo:</b> whether the files are memos.<br>
     *  <b>Path:</b> All file paths in the given gallery.<br>
     *  <b>ThumbnailPath:</b> All thumbnail names of these files.<br>
     *  <b>PlayPath / PlaySize:</b> path and size of the file shown first.<br>
     *  <b>Size:</b> Each file size.<br>
     *  <b>MDate:</b> Each file's time-stamp.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_family_board_video_palyer);

        closeReceiver = new NotificationReceiver();
        IntentFilter filterClose = new IntentFilter();
        filterClose.addAction("com.BraroVex.OldActivityClose");
        // Registered here and unregistered in onDestroy.
        registerReceiver(this.closeReceiver, filterClose);

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        windowWidth = dm.widthPixels;
        windowheight = dm.heightPixels;
        findViews();
        // Check the parent UI from where.
        if (getIntent().getExtras() != null) {

            // Expected extras: class, IsMemo, Path, ThumbnailPath, PlayPath, PlaySize, Size and
            // MDate; PlayPath and PlaySize are used directly in init.
            bundle = getIntent().getExtras();
            _class = bundle.getString("class");
            if (bundle.getBoolean("IsMemo")) {
                isMemo = true;
            } else {
                isMemo = false;
            }
            Log.d(TAG, "IsMemo = "+isMemo);
            path = bundle.getStringArrayList("Path");
            thumbnailPath = bundle.getStringArrayList("ThumbnailPath");
            playPath = bundle.getString("PlayPath");
            playSize =  bundle.getString("PlaySize");
            Size = bundle.getStringArrayList("Size");
            MDate = bundle.getStringArrayList("MDate");
        } else {// or close.
            Toast.makeText(this, getResources().getString(R.string.player_play_error), Toast.LENGTH_LONG)
                    .show();
            // Without extras there is nothing to show, so the activity closes before init runs.
            finish();
            return;
        }

        // Thumbnail downloads report to imageHandler until onDestroy clears it.
        DownloadService.setThumbnail_Service_Handler(imageHandler);
        init();
    }

    private void findViews() {
        mImageView = (CustomOnePageGallery)findViewById(R.id.gv_videoplayer);
        mVideoView = (VideoView)findViewById(R.id.videoview_videoplayer);
        menu_controll = (RelativeLayout)findViewById(R.id.rl_videoplayer);
        // The controller lives inside the included menu bar layout, and the play button and
        // gallery are found inside it.
        video_item_list = (FamilyBoardVideoPlayerController)findViewById(R.id.include_videoplayer_menu_bar).findViewById(R.id.video_menu);
        start_pause = (Button)video_item_list.findViewById(R.id.start_pause);
        videoGallery = (Gallery)video_item_list.findViewById(R.id.gallery_video);
        mImageView.setCallbackDuringFling(false);
    }

    @Override
    protected void onResume() {

        // Registered on each resume and unregistered in onPause, so the pair stays balanced.
        notificationReceiver = new NotificationReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.BraroVex.NotificationOpen");
        this.registerReceiver(this.notificationReceiver, filter);

        super.onResume();

        // Closes the player when no username, password or family board ID is stored.
        if(BenQUser.getUsername()==null || BenQUser.getUsername().equals("")
                ||BenQUser.getPassword()==null || BenQUser.getPassword().equals("")){
            finish();

        }else if(BenQUser.getFamilyboardID()==null || BenQUser.getFamilyboardID().equals(""))
            finish();
    }

    @Override
    protected void onDestroy() {
        // Makes a running download loop break and stops the progress loop before the activity is
        // destroyed.
        videoBack.videoDownloadStop();
        unregisterReceiver(closeReceiver);
        DownloadService.setThumbnail_Service_Handler(null);
        super.onDestroy();
    }

    private void init()
    {
        // The adapter shows the thumbnails at screen size and routes play icon taps to iconClick.
        adapter = new ImageGalleryAdapter(this, thumbnailPath,windowWidth, windowheight);
        adapter.setOnPlayIconClick(iconClick);
        mImageView.setAdapter(adapter);
        mImageView.setOnItemClickListener(imgItemClick);
        mImageView.setOnItemSelectedListener(imgItemSelect);
        mVideoView.setOnPreparedListener(prepared);
        mVideoView.setOnCompletionListener(completion);
        mVideoView.setOnErrorListener(error);
        menu_controll.setOnClickListener(imgClick);
        // The controller receives the button, seek and stop callbacks before setImage, which is
        // given the file lists.
        video_item_list.init(menuClick,seekBarListener,videoBack,_class);
        video_item_list.setCrop(uploadUserPath);
        video_item_list.setView(mImageView,mVideoView);
        video_item_list.reset.setImage(playPath,path,thumbnailPath,MDate,Size,click,isMemo);
        video_item_list.setRemove(remove);
        // Position of the first file in the controller's list.
        showVideo = video_item_list.getPosition();
        remoteUrl = playPath;
        // Extension from the last dot, lowercased; PlayPath must contain a dot, or substring
        // fails.
        String type=playPath.substring(playPath.lastIndexOf("."), playPath.length()).toLowerCase();
        if(type.toLowerCase().equals(JPG) || type.toLowerCase().equals(PNG) || type.toLowerCase().equals(JPEG)) {
            // For an image, e.g. familyboard/a/b.png becomes the cache path
            // familyboard-thumbnail/a/b.png/1280-720.jpg.
            localUrl = SDCARD_PATH+playPath.replace("familyboard", "familyboard-thumbnail")+slash+picSize;
        } else {
            localUrl = SDCARD_PATH+playPath;
        }
        // -1 makes playvideo take the size from PlaySize instead of the Size list.
        playvideo(-1);
        video_item_list.closeMenu();
    }

    /**
     * Reuses one dialog; an open one is dismissed and shown again so init resets it.
     */
    private void showProgressDialog() {
        if(progressDialog == null){
            progressDialog = new VideoPlayerDialogProgressBar(this);
        }else{
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
        progressDialog.show();
        progressDialog.init();
    }

    private void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    private void showDownloadError() {
        // Posted to the UI thread because video_download calls this from its own thread.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                dismissProgressDialog();
                Toast.makeText(FamilyBoardVideoPlayer.this, getResources().getString(R.string.player_play_error), Toast.LENGTH_LONG).show();
            }
        });
    }
    
    /**
     * Sets mediaLength for the chosen file and switches back to the image view; loc -1 means the
     * file from PlayPath.
     */
    private void playvideo(int loc) {
        Log.i(TAG,"playImage = "+localUrl.substring(localUrl.lastIndexOf("."), localUrl.length()));
        if (loc == -1) {
            // Integer.valueOf throws NumberFormatException for text that is not a whole number.
            mediaLength = Integer.valueOf(playSize);
        } else {
            mediaLength = Integer.valueOf(Size.get(loc));
        }
//      イメージを表示する場合
        mVideoView.setVisibility(View.GONE);
        mImageView.setVisibility(View.VISIBLE);
    }

    /*
     * S3 ダウンロードを行う
     */
    private synchronized void video_download() {
        // synchronized keeps two downloads on this activity from running at once; the second waits
        // for the first to return.
        Log.i(TAG,"video_download");
        // This local file shadows the field; both point to localUrl.
        File file = new File(localUrl);
        long Length = mediaLength;
        InputStream reader;//输入
        OutputStream writer;//输出
        try {
            // Cleared before the request so the read loop runs until something sets it again.
            chageVideo = false;
            if(s3Client == null){
                s3Client = new  AmazonS3Client(new BasicSessionCredentials(BenQUser.getAccessKeyId(),BenQUser.getSecretAccessKey(),BenQUser.getSessionToken()));
            }
            // The object key is remoteUrl in the stored bucket; a failed request raises
            // AmazonClientException, handled below.
            S3Object object =s3Client.getObject(new GetObjectRequest(BenQUser.getBucket(),remoteUrl));
            File dir = new File(localUrl.substring(0, localUrl.lastIndexOf("/")));
            // If the folder cannot be made, a back click is posted; the code still goes on to
            // create the file.
            if (!dir.exists())
                if (!dir.mkdirs()) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            video_item_list.back.performClick();
                        }
                    });
                };
            // createNewFile returns false for an existing file, in which case nothing is
            // downloaded and no message is sent.
            if (file.createNewFile()) {
                readSize = file.length();
                if (file.exists()) {
                    reader = new BufferedInputStream(object.getObjectContent());
                    // Opened in append mode on the new, empty file, so readSize starts at 0.
                    writer = new BufferedOutputStream(new FileOutputStream(file,true));
                    byte b[] = new byte[1024];
                    long lastReadSize = 0;
                    int m=0;
                    // Starts the one-second progress loop on the UI thread.
                    mHandler.sendEmptyMessage(VIDEO_STATE_UPDATE);
                    while ((m = reader.read(b)) != -1) {
                        // A switch or stop ends the download here; the partial file is then
                        // deleted below because its length is short.
                        if (chageVideo) {
                            Log.e(TAG,"chageVideo=true break");
                            break;
                        }
                        try {
                            writer.write(b, 0, m);
                            readSize += m;
                        } catch (Exception e) {
                            e.printStackTrace();
                            // A write failure ends the loop at the next read.
                            chageVideo = true;
                        }
                        // Before playback, READY fires after more than READY_BUFF new bytes, e.g.
                        // past 3072000. After that, UPDATE fires every CACHE_BUFF*(errorCnt+1)
                        // bytes, e.g. 2048000 after one error.
                        if (!isready) {
                            if (((readSize - lastReadSize) > READY_BUFF)) {
                                lastReadSize = readSize;
                                mHandler.sendEmptyMessage(CACHE_VIDEO_READY);
                            }
                        } else {
                            if (((readSize - lastReadSize) > (CACHE_BUFF*(errorCnt+1)))) {
                                lastReadSize = readSize;
                                mHandler.sendEmptyMessage(CACHE_VIDEO_UPDATE);
                            }
                        }
                    }
                    // The flush is skipped on a stop; close still writes out what is buffered.
                    if (!chageVideo) {
                        writer.flush();
                    }
                    reader.close();
                    writer.close();
                    Log.i(TAG, "i/o close");
                }
                // Only a file of the full expected length is kept and reported as finished.
                if(file.length() == Length)
                {
                    mHandler.sendEmptyMessage(CACHE_VIDEO_END);
                } else
                {
                Log.e(TAG,"download delete false");
                    // Incomplete files are removed, so the completeness check in iconClick only
                    // ever sees whole files or nothing.
                    file.delete();
                }
                Log.i(TAG, "download over");
            }
        } catch (NullPointerException e) {
            // Each failure path posts the same error toast and closes the dialog.
            e.printStackTrace();
            showDownloadError();
        } catch (IOException e) {
            e.printStackTrace();
            showDownloadError();
        } catch (AmazonClientException e) {
            e.printStackTrace();
            showDownloadError();
        }
    }

    private void setTime() {
        // A duration of 0 is replaced by 1 to avoid dividing by zero.
        int time = (mVideoView.getDuration()==0)?1:mVideoView.getDuration();
        // E.g. 90500 ms of 181000 is 50.0 percent, giving progress 5000 and the time 00:01:30.
        double playpercent = (curPosition*100.0/time)*1.0;
        int csec = curPosition/ 1000;
        int hour = csec / 3600;
        int minute = csec / 60 % 60;
        int second = csec % 60;
        video_item_list.setProgress((int)(playpercent*100));
        video_item_list.setTime(String.format(SET_VIDEO_TIME, hour, minute, second), totalTime);
    }

    /**
     * Resets position, bar, times and play icon before another file is loaded.
     */
    private void createVideo() {
        retreat = 0;
        curPosition = 0;
        isPlay = false;
        mVideoView.seekTo(0);
        video_item_list.setProgress(0);
        video_item_list.setTime(SET_ZERO_TIME, SET_ZERO_TIME);
        start_pause.setBackgroundResource(R.drawable.player_play_big);
        video_item_list.setPlaying(false);
    }

    private void seekBarTouch(int progress) {
        // Maps progress 0 to 10000 onto the duration, e.g. 2500 of a 200000 ms video seeks to
        // 50000 ms.
        mVideoView.seekTo((int) (mVideoView.getDuration() * (progress / 10000.0)));
        curPosition = mVideoView.getCurrentPosition();
        Log.i(TAG, "seekBarTouch - curPosition "+curPosition);
        setTime();
    }
    
    /**
     * <p>Name: refreshIdPic</p>
     * Usage: To refresh the ID photo of the user. 
     */
    public void refreshIdPic(){
        Log.d(TAG, "arrived!!!refreshIdPic()");
        // Runs RefreshIDPicTask with the stored username.
        RefreshIDPicTask mRefreshIDPicTask = new RefreshIDPicTask();
        mRefreshIDPicTask.execute(new String[]{BenQUser.getUsername()});
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Screen size is read again because the new orientation swaps width and height; the
        // controller relayouts itself.
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        windowWidth = dm.widthPixels;
        windowheight = dm.heightPixels;
        video_item_list.configurationChanged(newConfig.orientation);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            Log.e(TAG, "landscape");
        } else if(newConfig.orientation == Configuration.ORIENTATION_PORTRAIT){
            Log.e(TAG, "portrait");
        } else if (newConfig.orientation == Configuration.ORIENTATION_SQUARE) {
            Log.e(TAG, "ORIENTATION_SQUARE");
        } else {
            Log.e(TAG, newConfig.orientation+"  !!");
        }
    }
    
    @Override
    protected void onPause() {
        // Pairs with the registration in onResume.
        unregisterReceiver(this.notificationReceiver);
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.i(TAG, "Stop");
        // Clears the stored flag that the player is being opened.
        BenQUser.setGoToPlayer(false);
    }

     @Override
        protected void onActivityResult(int requestCode, int resultCode, Intent data) {
            // Cancelled or failed results skip all handling and only reach super.
            if (resultCode == Activity.RESULT_OK)
            {
                if (requestCode == RESULT_CODE_CROP_TO_ADMIN || requestCode == RESULT_CODE_CROP_TO_MEMBER)
                {
                    // The crop result is read from camera.jpg in the cache folder, scaled with
                    // 173, 173 and 3, and the file is deleted.
                    File file = new File(SDCARD_PATH +"camera.jpg");
                    Bitmap bmp = null;
                    if (file != null && file.exists())
                    {
                        SoftReference<Bitmap> reference = new SoftReference<Bitmap>(CreateBitmapThumbnail.create(file
                                .getAbsolutePath(), 173, 173, 3));
                        bmp = (Bitmap)reference.get();
                        file.delete();
                    }
                    
                    try {
                        // Writes the scaled bitmap back to the same path as a JPEG at quality 100,
                        // replacing the original.
                        FileOutputStream fos = new   FileOutputStream(SDCARD_PATH +"camera.jpg");
                        if (fos != null) { 
                            try {
                                bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos); 
                                fos.flush();
                            } finally {
                                fos.close();
                            }
                        } 
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    
                    try
                    {
                        String localPath = file.getAbsolutePath();
                        String uploadPath = uploadUserPath.getPath();
                        String size = String.valueOf(file.length());
                        Log.i(TAG, "ready upload "+localPath);
                        // The extension is lowercased before the lookup so that e.g. .JPG still
                        // maps to image/jpeg.
                        String type = localPath.substring(localPath.lastIndexOf("."), localPath.length());
                        String mimetype = MimeTypeMap.getFileExtensionFromUrl(localPath.replace(type, type.toLowerCase()));
                        if (mimetype != null) {
                            mimetype = MimeTypeMap.getSingleton().getMimeTypeFromExtension(mimetype);
                        }
                        // Queues the file for upload to the path the controller set through
                        // uploadUserPath.
                        UploadService.addFBUploadItem(size,localPath,uploadPath,"file",mimetype,true,1); 
                        // On upload result 1, only the admin crop also refreshes the ID picture;
                        // RefreshIDPicTask removes this handler afterwards.
                        UploadService.setNotMedia_Handler(new Handler(){
                            @Override
                            public void handleMessage(Message msg)
                            {
                                if(msg.what == 1)
                                {
                                    Log.d(TAG, "Upload Success!!");
                                    if (requestCode == RESULT_CODE_CROP_TO_ADMIN) {
                                        refreshIdPic();
                                    }
                                }
                                super.handleMessage(msg);
                            }
                        });
                        // Starting UploadService processes the queued item.
                        Intent intent = new Intent();
                        intent.setClass(this, UploadService.class);
                        this.startService(intent);
                    } catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                    Log.i(TAG,uploadUserPath.getPath()+" !!");
                } else if(requestCode == RESULT_CODE_CAMERA) {
                    DisplayMetrics dm = new DisplayMetrics();
                    getWindowManager().getDefaultDisplay().getMetrics(dm);
                    Bitmap resizePic = null;
                    int degree = 0;
                    try {
                        File imageFile = new File(SDCARD_PATH+"camera.jpg");
                        ExifInterface exif = new ExifInterface(imageFile.getAbsolutePath());
                        // EXIF orientation is turned into a rotation; values other than 90, 180
                        // and 270 leave degree at 0.
                        int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                        switch (orientation) {
                        case ExifInterface.ORIENTATION_ROTATE_270:
                            degree = 270;
                            break;
                        case ExifInterface.ORIENTATION_ROTATE_180:
                            degree = 180;
                            break;
                        case ExifInterface.ORIENTATION_ROTATE_90:
                            degree = 90;
                            break;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Without rotation, the picture is only scaled to the screen size; otherwise
                    // the scaled copy is rotated with a matrix.
                    if(degree == 0) {
                        resizePic = CreateBitmapThumbnail.autoSimpleSize(SDCARD_PATH+"camera.jpg", dm.widthPixels, dm.heightPixels);
                        SoftReference<Bitmap> sbmp = new SoftReference<Bitmap>(resizePic);
                    } else {
                        Matrix mtx = new Matrix();
                        mtx.postRotate(degree); //It's the degree you set
                        Bitmap cbmp = CreateBitmapThumbnail.autoSimpleSize(SDCARD_PATH+"camera.jpg", dm.widthPixels, dm.heightPixels);
                        // If scaling fails, the method returns here without calling
                        // super.onActivityResult.
                        if (cbmp == null)
                            return;
                        SoftReference<Bitmap> sbmp = new SoftReference<Bitmap>(cbmp);
                        resizePic = Bitmap.createBitmap(cbmp, 0, 0, cbmp.getWidth(), cbmp.getHeight(), mtx, true);
                        SoftReference<Bitmap> smp = new SoftReference<Bitmap>(resizePic);
                    }
                    // The image is saved to the media store so the crop screen can open it by URI,
                    // and the crop reports back as RESULT_CODE_CROP_PHOTO.
                    String path = MediaStore.Images.Media.insertImage(this.getContentResolver(), resizePic, null, null);
                    if (path != null)
                        startActivityForResult(IntentController.cropIntent(Uri.parse(path)), RESULT_CODE_CROP_PHOTO);
                } else if (requestCode == RESULT_CODE_CROP_PHOTO) {
                    // Both photo choice dialogs close before the cropped picture is handed over.
                    video_item_list.choosePhotoDialog.dismiss();
                    video_item_list.chooseFromDialog.dismiss();
                    File file = new File(SDCARD_PATH +"camera.jpg");
                    Bitmap bmp = null;
                    if (file != null && file.exists())
                    {
                        SoftReference<Bitmap> reference = new SoftReference<Bitmap>(CreateBitmapThumbnail.create(file
                                .getAbsolutePath(), 173, 173, 3));
                        bmp = (Bitmap)reference.get();
                        file.delete();
                    }
                    // Passes the 173 by 173 bitmap to the member dialog; it is null if camera.jpg
                    // was missing.
                    video_item_list.addVirtualMemberDialog.setPicBitmap(bmp);
                }
            }
            super.onActivityResult(requestCode, resultCode, data);
        }

    /**
     * <p>Name: refreshIDPicExecuteListener</p>
     * Usage: Handle the event of the creating ID photo. 
     */
    class refreshIDPicExecuteListener implements ExecuteListener
    {
        /**
         * Becomes true only when executeFinished reports eventCode 1; codes 2, 4 and 5 are only
         * logged.
         */
        private boolean event = false;
        public void executeFinished(int eventCode, HashMap<String, Object> result)
        {
            if (eventCode == 1)
            {
                event = true;
                Log.d(TAG, result.get("ResultCode").toString()+" Refresh ID Pic Success!!");
            } else if (eventCode == 2)
            {
                Log.d(TAG, "EVENT_RESULT_ERROR");
            } else if (eventCode == 4)
            {
                Log.d(TAG, "EVENT_RESULT_JSON_PARSING_ERROR");
            } else if (eventCode == 5)
            {
                Log.d(TAG, "EVENT_RESULT_NO_JSON_DATA_ERROR");
            }

        }
        
        public boolean getEventCode()
        {
            return event;
        }
    }

    /**
     * The following member-level variable is used to store the class of the calling screen.
     */
    private String _class;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        Log.i(TAG, "keyCode="+keyCode);
        // The menu key toggles the menu bar, and the back key goes to the controller first; both
        // are consumed unless the controller declines.
        boolean isControl = true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_MENU:
                video_item_list.shiftMenu();
                break;
            case KeyEvent.KEYCODE_BACK:
                // When goBack returns false, the default back handling runs and closes the
                // activity.
                isControl = video_item_list.goBack(keyCode);
                if (!isControl) {
                    return super.onKeyDown(keyCode, event);
                }
                break;
            default:
                return super.onKeyDown(keyCode, event);
        }
        return true;
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.i(TAG, "Start");
    }

    /**
     * <p>
     * Name: UploadUserPath
     * <p>
     * Usage: Holds the upload path of the user's picture.
     * 
     * @see FamilyBoardVideoPlayer#uploadUserPath FamilyBoardVideoPlayer:uploadUserPath
     */
    interface UploadUserPath{
        void setPath(String path);
        String getPath();
    }
}

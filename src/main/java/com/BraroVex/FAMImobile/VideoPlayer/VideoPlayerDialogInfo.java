/*
 * An info dialog whose button simply dismisses it. setFoucs composes the message from formatted
 * string resources. For type 0 it looks the path up in MediaStore and adds title, size, duration,
 * date and type. For any other type it takes the title from the path and adds coordinates when
 * both are present, along with size, date and type. infoMessage is only assigned in onCreate, so
 * setFoucs must be called after the dialog is shown.
 */
package com.BraroVex.FAMImobile.VideoPlayer;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.BraroVex.FAMImobile.R;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 詳細資訊dialog
*/
public class VideoPlayerDialogInfo extends AlertDialog {
	/****************常數宣告**********************/
	private final String TAG = "VideoPlayerDialogInfo";//查log tag
	
	/*********變數宣告***********/
	private Context context = null;
	/**
	 * Null until onCreate runs; setFoucs writes the composed text here.
	 */
	private TextView infoMessage;
	private Button infoBack;
	
	/*========================*/
	protected VideoPlayerDialogInfo(Context context) {
		super(context);
		this.context = context;
	}
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.widget_video_player_dialog_info);
		
		infoMessage = (TextView)findViewById(R.id.tv_dialog_info_message);
		
		infoBack = (Button)findViewById(R.id.btn_dialog_info);
		infoBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		
	}

	
	/**
	 * 設置詳細資訊內容
	 * @param foucs 檔案路徑
	 * @param size 檔案大小
	 * @param type 檔案種類 0:影片 1:圖片
	 * */
	public void setFoucs(String foucs, String size, String m_latitude, String m_longitude, int type, String mLastDate ){
		// Only the exact text "BraroVex.com" is replaced; other casings pass through unchanged.
		foucs = foucs.replace("BraroVex.com", "benq.com");
		Log.i( TAG, "setFoucs = " + foucs );
        SimpleDateFormat df = new SimpleDateFormat("yyyy/MM/dd");
        // mLastDate holds seconds, and appending "000" turns it into milliseconds; for example
        // "12" becomes 12000. It must parse as a long, and formatting uses the default time zone.
        Date mDate = new Date(Long.valueOf(mLastDate+"000")); 
        String date = df.format(mDate);
		String dispStr = "";
		if (0 == type) {
			//video
			ContentResolver resolver = context.getContentResolver();
			// Matches rows whose DATA column equals foucs exactly, after the replacement above.
			Cursor mediaCursor = resolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, MediaStore.Video.Media.DATA + "=?", new String[]{foucs}, null);
			// With no matching row, a toast is shown and dispStr stays empty, so the message text
			// is cleared.
			if(mediaCursor.getCount()>0){	
				mediaCursor.moveToFirst();
				int columnIndex = mediaCursor.getColumnIndexOrThrow(MediaStore.Video.Media.TITLE);
				String src = mediaCursor.getString(columnIndex);
				dispStr = String.format(context.getResources().getString(R.string.info_content_title), src);
				// Integer division truncates to whole kilobytes; for example "2047" gives 1. size
				// must parse as a long.
				String sizeStr = String.valueOf(Long.valueOf( size ) / 1024);
				dispStr += String.format(context.getResources().getString(R.string.info_content_size), sizeStr);
				
				columnIndex = mediaCursor.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION);
				// Example: 3725000 ms gives 3725 s, which is 1 hour, 2 minutes (62 % 60) and 5
				// seconds.
				long milliseconds = mediaCursor.getInt(columnIndex);
				int signs = 1000;
				int totalSeconds = (int) (milliseconds / signs);
				int hour = totalSeconds / 3600;
				int minute = (int) (totalSeconds / 60 % 60);
				int seconds = (int) (totalSeconds % 60);
				dispStr += String.format(context.getResources().getString(R.string.info_content_duration), hour, minute, seconds);		
				dispStr += String.format(context.getResources().getString(R.string.info_content_last_modify_date), date);
				dispStr += String.format(context.getResources().getString(R.string.info_content_data_type), context.getResources().getString(R.string.info_content_video));
			}else{
				Toast.makeText(context, context.getResources().getString(R.string.info_content_video_no_info), Toast.LENGTH_LONG).show();				
			}
			// The cursor is closed whether or not a row matched.
			mediaCursor.close();	
		} else {
			//image
			String imgfoucs = foucs.replace("/1280-720.jpg", "");
			// Example: ".../abc/1280-720.jpg" becomes ".../abc" and then "abc". With no slash,
			// lastIndexOf returns -1, so the whole string is kept.
			imgfoucs = imgfoucs.substring(imgfoucs.lastIndexOf("/")+1, imgfoucs.length());
			dispStr = String.format(context.getResources().getString(R.string.info_content_title), imgfoucs);
			// Both coordinates must be non-null, and they are shown only when neither is empty.
			if (!m_latitude.equals("") && !m_longitude.equals("")) {
				dispStr += String.format(context.getResources().getString(R.string.info_content_latitude), m_latitude);
				dispStr += String.format(context.getResources().getString(R.string.info_content_longitude), m_longitude);
			}
			// Here size is parsed as an int, so values above Integer.MAX_VALUE throw
			// NumberFormatException; the result truncates to whole kilobytes.
			String sizeStr = String.valueOf(Integer.valueOf( size ) / 1024);
			dispStr += String.format(context.getResources().getString(R.string.info_content_size), sizeStr);		
			dispStr += String.format(context.getResources().getString(R.string.info_content_last_modify_date), date);
			dispStr += String.format(context.getResources().getString(R.string.info_content_data_type), context.getResources().getString(R.string.info_content_image));
		}
		infoMessage.setText( dispStr );
		
	}

}
